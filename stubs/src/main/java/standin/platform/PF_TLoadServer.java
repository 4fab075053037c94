// Stand-in for the platform's load server (BGM service "LoadServer"): reports this machine's nodes, their measured CPU and load, the queues and tasks the task manager stand-in holds, and keeps the disabled task, server and class lists.
package standin.platform;

import com.barco.bg.core.server.bgtypes.BG_TBuildInfo;
import com.barco.bg.core.server.bgtypes.BG_TUserInfo;
import com.barco.bg.core.server.taskmanager.jsrv.TM_IIF;
import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

public class PF_TLoadServer
{
    /** The queue of tasks no handler is registered for. */
    static final String sDefaultQueue = "TASKS";

    private final String iHost;
    private final Set<String> iDisabledTasks = new LinkedHashSet<String>();
    private final Set<String> iDisabledServers = new LinkedHashSet<String>();
    private final Set<String> iDisabledClasses = new LinkedHashSet<String>();
    private boolean iShutdownPrepared;

    public PF_TLoadServer(String pHost)
    {
        iHost = pHost;
    }

    static String LocalNode()
    {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (Exception ex) {
            return "localhost";
        }
    }

    public synchronized Object Handle(String pMethod, Object[] pArgs) throws Exception
    {
        switch (pMethod) {
        case "SysInfo":
            return sysInfo((String)pArgs[0], Boolean.TRUE.equals(pArgs[1]));
        case "PrepareShutdown":
            iShutdownPrepared = true;
            return null;
        case "UndoPrepareShutdown":
            iShutdownPrepared = false;
            return null;
        case "listDisabledTasks":
            return new Vector<String>(iDisabledTasks);
        case "addDisabledTasks":
            return add(iDisabledTasks, pArgs[0]);
        case "removeDisabledTasks":
            return remove(iDisabledTasks, pArgs[0]);
        case "listDisabledServers":
            return new Vector<String>(iDisabledServers);
        case "addDisabledServers":
            return add(iDisabledServers, pArgs[0]);
        case "removeDisabledServers":
            return remove(iDisabledServers, pArgs[0]);
        case "listDisabledClasses":
            return new Vector<String>(iDisabledClasses);
        case "addDisabledClasses":
            return add(iDisabledClasses, pArgs[0]);
        case "removeDisabledClasses":
            return remove(iDisabledClasses, pArgs[0]);
        case "MonitorInfo":
            return monitorInfo();
        default:
            throw new Exception("LoadServer: unknown method " + pMethod);
        }
    }

    private static Integer add(Set<String> pSet, Object pNames)
    {
        int n = 0;
        for (Object o : (List<?>)pNames) {
            if (pSet.add(String.valueOf(o))) n++;
        }
        return Integer.valueOf(n);
    }

    private static Integer remove(Set<String> pSet, Object pNames)
    {
        int n = 0;
        for (Object o : (List<?>)pNames) {
            if (pSet.remove(String.valueOf(o))) n++;
        }
        return Integer.valueOf(n);
    }

    /** "localhost" and the names of this machine mean the local node; the node must be known. */
    private Hashtable<String, Object> sysInfo(String pNode, boolean pAwsSection) throws Exception
    {
        String local = LocalNode();
        if (!"localhost".equalsIgnoreCase(pNode) && !local.equalsIgnoreCase(pNode) && !iHost.equalsIgnoreCase(pNode)) {
            throw new Exception("LoadServer: unknown node " + pNode);
        }
        Hashtable<String, Object> h = new Hashtable<String, Object>();
        if (pAwsSection) {
            // "Aws.*" entries exist only on a cloud instance
            return h;
        }
        h.put("Host", local);
        h.put("Role", "Master");
        h.put("StartTime", new Date(ManagementFactory.getRuntimeMXBean().getStartTime()));
        h.put("Account", BG_TUserInfo.FromString(System.getProperty("user.name")));
        h.put("Build", BG_TBuildInfo.GetBuildNumber());
        if (BG_TBuildInfo.GetDate() != null) h.put("BuildDate", BG_TBuildInfo.GetDate());
        h.put("Cpu.length", Integer.valueOf(Runtime.getRuntime().availableProcessors()));
        h.put("Mem.RAM", Long.valueOf(physicalMemory() / (1024L * 1024L)));
        h.put("ShutdownPrepared", Boolean.valueOf(iShutdownPrepared));
        return h;
    }

    private static long physicalMemory()
    {
        java.lang.management.OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
        if (os instanceof com.sun.management.OperatingSystemMXBean) {
            return ((com.sun.management.OperatingSystemMXBean)os).getTotalMemorySize();
        }
        return Runtime.getRuntime().maxMemory();
    }

    private static double cpuPercent()
    {
        java.lang.management.OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
        if (os instanceof com.sun.management.OperatingSystemMXBean) {
            double load = ((com.sun.management.OperatingSystemMXBean)os).getCpuLoad();
            if (load >= 0) return Math.round(load * 1000) / 10.0;
        }
        return Math.max(0, os.getSystemLoadAverage()) * 100.0 / Runtime.getRuntime().availableProcessors();
    }

    /**
     * What the load monitor polls: "Time", "Nodes" (Name, CPU, Load, Threshold, BaseLoad,
     * DQTasksMax), "Queues" (Name, RunLimit), "Tasks" (Id, Queue, Node, State W/R/E, Created,
     * Started, Ended, Ok) and "Counters" (concurrency limits by event code).
     */
    private Hashtable<String, Object> monitorInfo() throws Exception
    {
        long now = System.currentTimeMillis();
        int capacity = Runtime.getRuntime().availableProcessors();
        String local = LocalNode();

        Vector<Hashtable<String, Object>> tasks = new Vector<Hashtable<String, Object>>();
        Map<String, Integer> running = new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);
        Set<String> queues = new LinkedHashSet<String>();
        queues.add(sDefaultQueue);
        running.put(local, 0);
        TM_TProxy tm = new TM_TProxy(iHost);
        try {
            int n = tm.QueryTasksOpen(null, new short[0]);
            Object[][] rows = n > 0 ? tm.Query(1, n) : new Object[1][];
            List<String> cols = new ArrayList<String>();
            for (Object c : TM_IIF.sWIPCols) cols.add((String)c);
            for (int r = 1; r < rows.length; r++) {
                Object[] row = rows[r];
                Date queued = (Date)row[cols.indexOf("Queued")];
                if (queued == null) {
                    continue; // on hold: not in a queue yet
                }
                Date started = (Date)row[cols.indexOf("Started")];
                Date finished = (Date)row[cols.indexOf("Finished")];
                String node = (String)row[cols.indexOf("ExecutionNode")];
                String handler = (String)row[cols.indexOf("Handler")];
                String queue = handler != null ? handler : sDefaultQueue;
                queues.add(queue);
                Hashtable<String, Object> t = new Hashtable<String, Object>();
                t.put("Id", row[cols.indexOf("TaskID")]);
                t.put("Queue", queue);
                t.put("Created", Long.valueOf(queued.getTime()));
                if (node != null || started != null) {
                    node = node != null ? node : local;
                    t.put("Node", node);
                }
                if (started != null) t.put("Started", Long.valueOf(started.getTime()));
                if (finished != null) {
                    t.put("Ended", Long.valueOf(finished.getTime()));
                    String status = (String)row[cols.indexOf("ExecStatus")];
                    t.put("Ok", Boolean.valueOf(TM_IIF.sTESOK.equals(status) || TM_IIF.sTESWarning.equals(status)));
                    t.put("State", "E");
                } else {
                    t.put("State", started != null ? "R" : "W");
                }
                if (started != null && finished == null) {
                    running.merge(node, 1, Integer::sum);
                }
                tasks.add(t);
            }
        } finally {
            tm.CancelConnection();
        }

        Vector<Hashtable<String, Object>> nodes = new Vector<Hashtable<String, Object>>();
        int enabledCapacity = 0;
        for (Map.Entry<String, Integer> e : running.entrySet()) {
            boolean isLocal = e.getKey().equalsIgnoreCase(local);
            Hashtable<String, Object> m = new Hashtable<String, Object>();
            m.put("Name", e.getKey());
            m.put("CPU", Double.valueOf(isLocal ? cpuPercent() : 0.0));
            m.put("Load", Double.valueOf(100.0 * e.getValue() / capacity));
            m.put("Threshold", Double.valueOf(100.0));
            m.put("BaseLoad", Double.valueOf(isLocal ? Math.max(0, ManagementFactory.getOperatingSystemMXBean().getSystemLoadAverage()) : 0.0));
            m.put("DQTasksMax", Integer.valueOf(capacity));
            nodes.add(m);
            if (!iDisabledServers.contains(e.getKey()) && !iDisabledServers.contains(e.getKey().toUpperCase())) {
                enabledCapacity += capacity;
            }
        }
        Vector<Hashtable<String, Object>> queueList = new Vector<Hashtable<String, Object>>();
        for (String q : queues) {
            Hashtable<String, Object> m = new Hashtable<String, Object>();
            m.put("Name", q);
            m.put("RunLimit", Integer.valueOf(0));
            queueList.add(m);
        }
        Hashtable<String, Object> counters = new Hashtable<String, Object>();
        counters.put("lcota", Integer.valueOf(0));   // licences: never licensed
        counters.put("lbspilot", Integer.valueOf(0));
        counters.put("tmcota", Integer.valueOf(enabledCapacity));
        counters.put("qcota", Integer.valueOf(0));    // all queues are dynamic
        counters.put("sdqcota", Integer.valueOf(capacity * nodes.size()));

        Hashtable<String, Object> h = new Hashtable<String, Object>();
        h.put("Time", Long.valueOf(now));
        h.put("Nodes", nodes);
        h.put("Queues", queueList);
        h.put("Tasks", tasks);
        h.put("Counters", counters);
        return h;
    }
}
