package com.dorviza.server.load.utl;

import com.dorviza.server.load.srv.LD_TProxy;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Polls the load server of one host (its "MonitorInfo": nodes with their load, queues, the tasks
 * of the task manager and the concurrency counters) and the user info provider (active users per
 * application), and turns the differences between two polls into the LD_TEvent stream that
 * LD_TSummary, the recorder and the data panel consume. All events are delivered on the
 * capturer's own thread, in order.
 */
public class LD_TDataCapturer {

    private static Logger sLogger = LoggerFactory.getLogger(LD_TDataCapturer.class);

    /** Task states as the load server reports them. */
    static final String sWaiting = "W";
    static final String sRunning = "R";
    static final String sEnded = "E";

    private static final String[] sCounters = {
        LD_TEvent.sLicFlconctasks, LD_TEvent.sLicFlbspilot, LD_TEvent.sTMFlconctasks,
        LD_TEvent.sQFlconctasks, LD_TEvent.sSDQFlconctasks
    };

    private String iHost;
    private static final long sInterval = 2000L;
    private List<LD_IEventListener> iListeners = new CopyOnWriteArrayList<LD_IEventListener>();
    private LD_IUserInfoProvider iUserInfoProvider;

    private Thread iThread;
    private volatile boolean iContinue;
    /** Set by Reset; the poll thread answers it with rs or sync, a full count and rd. */
    private volatile Boolean iResetRequested;

    private LD_TProxy iProxy;
    /** Null until the first poll: the first poll reports counts, later polls report changes. */
    private Map<String, TTask> iTasks;
    private Map<String, Long> iCounters = new HashMap<String, Long>();
    private Map<String, Long> iRunLimits = new HashMap<String, Long>();
    private Map<String, Number> iUsers;
    /** Time of the load server at the current poll. */
    private long iNow;

    public LD_TDataCapturer(String aHost) {
        iHost = aHost;
    }

    public String getHost() {
        return iHost;
    }

    public void addEventListener(LD_IEventListener aListener) {
        iListeners.add(aListener);
    }

    public void setUserInfoProvider(LD_IUserInfoProvider aProvider) {
        iUserInfoProvider = aProvider;
    }

    public synchronized void Start() {
        if (iThread != null) {
            return;
        }
        iContinue = true;
        iThread = new Thread(new Runnable() {
            public void run() {
                runLoop();
            }
        }, "LD_TDataCapturer-" + iHost);
        iThread.setDaemon(true);
        iThread.start();
    }

    public synchronized void Stop() {
        iContinue = false;
        if (iThread != null) {
            iThread.interrupt();
            iThread = null;
        }
    }

    /**
     * A hard reset (true) clears the totals and peaks of the listeners ("rs"), a sync (false) only
     * their peaks ("sync"); both are followed by the current counts and "rd".
     */
    public void Reset(boolean aHard) {
        iResetRequested = Boolean.valueOf(aHard);
        Thread t = iThread;
        if (t == null) {
            poll();
        } else {
            t.interrupt();
        }
    }

    private void runLoop() {
        while (iContinue) {
            poll();
            try {
                Thread.sleep(sInterval);
            } catch (InterruptedException ex) {
                // Stop or Reset
            }
        }
        if (iProxy != null) {
            iProxy.CancelConnection();
            iProxy = null;
        }
        sLogger.info("LD_TDataCapturer stopped.");
    }

    /**
     * One poll: asks the load server and the user info provider, and fires what changed. A failed
     * call is logged and the connection is made again at the next poll.
     */
    synchronized void poll() {
        Hashtable<String, Object> info;
        try {
            if (iProxy == null) {
                iProxy = new LD_TProxy(iHost);
            }
            info = (Hashtable<String, Object>) iProxy.getBGMClient().RPC(20000, "MonitorInfo");
        } catch (Exception ex) {
            sLogger.error("Problem polling the load server on {}", iHost, ex);
            if (iProxy != null) {
                iProxy.CancelConnection();
                iProxy = null;
            }
            return;
        }
        long now = ((Number)info.get("Time")).longValue();
        iNow = now;
        Boolean reset = iResetRequested;
        iResetRequested = null;
        if (reset != null) {
            fire(new LD_TEvent(now, reset ? LD_TEvent.sReset : LD_TEvent.sSync, null));
        }
        handleNodes(now, (List<Map<String, Object>>)info.get("Nodes"));
        handleQueues(now, (List<Map<String, Object>>)info.get("Queues"));
        List<Map<String, Object>> tasks = (List<Map<String, Object>>)info.get("Tasks");
        if (iTasks == null || reset != null) {
            fireCounts(now, tasks);
            fire(new LD_TEvent(now, LD_TEvent.sResetDone, null));
        } else {
            handleTasks(tasks);
        }
        handleCounters(now, (Map<String, Number>)info.get("Counters"), reset != null);
        handleUsers(now, reset != null);
    }

    private void handleNodes(long aNow, List<Map<String, Object>> aNodes) {
        for (Map<String, Object> node : aNodes) {
            String name = (String)node.get("Name");
            fire(new LD_TEvent(LD_TEvent.sLoad, name, toDouble(node.get("CPU")), toDouble(node.get("Load")),
                    toDouble(node.get("Threshold")), aNow));
            fire(new LD_TEvent(LD_TEvent.sLoadEx, name, toDouble(node.get("BaseLoad")),
                    toDouble(node.get("DQTasksMax")), null, aNow));
        }
    }

    private void handleQueues(long aNow, List<Map<String, Object>> aQueues) {
        for (Map<String, Object> queue : aQueues) {
            String name = (String)queue.get("Name");
            Long limit = ((Number)queue.get("RunLimit")).longValue();
            if (limit.equals(iRunLimits.put(name, limit))) {
                continue;
            }
            if (limit > 0) {
                fire(new LD_TEvent(aNow, LD_TEvent.sQueueStaticRunLimit, name, limit.intValue()));
            } else {
                fire(new LD_TEvent(LD_TEvent.sQueueDynamicLoad, name, new Date(aNow)));
            }
        }
    }

    /**
     * Full counts: running tasks per node, waiting entries per queue, and the oldest waiting
     * entry. The tasks seen become the base of the next differences.
     */
    private void fireCounts(long aNow, List<Map<String, Object>> aTasks) {
        Map<String, Integer> perNode = new HashMap<String, Integer>();
        Map<String, Integer> perQueue = new HashMap<String, Integer>();
        iTasks = new HashMap<String, TTask>();
        for (Map<String, Object> m : aTasks) {
            TTask task = new TTask(m);
            iTasks.put(task.iId, task);
            if (sRunning.equals(task.iState) && task.iNode != null) {
                perNode.merge(task.iNode, 1, Integer::sum);
            }
            if (task.iQueue != null) {
                perQueue.merge(task.iQueue, sWaiting.equals(task.iState) ? 1 : 0, Integer::sum);
            }
        }
        for (String queue : iRunLimits.keySet()) {
            perQueue.putIfAbsent(queue, 0);
        }
        for (Map.Entry<String, Integer> e : perNode.entrySet()) {
            fire(new LD_TEvent(aNow, LD_TEvent.sTasksPerNode, e.getKey(), e.getValue()));
        }
        for (Map.Entry<String, Integer> e : perQueue.entrySet()) {
            fire(new LD_TEvent(aNow, LD_TEvent.sEntriesPerQueue, e.getKey(), e.getValue()));
        }
        fireOldestWaiting(aNow);
    }

    /**
     * Differences against the previous poll. A task goes through tc (queued), qer and ts (taken
     * from its queue and started on a node) and te (ended, with its duration, negative when it
     * failed); a task that disappears while waiting gives tr, while running te without duration.
     */
    private void handleTasks(List<Map<String, Object>> aTasks) {
        Set<String> seen = new HashSet<String>();
        for (Map<String, Object> m : aTasks) {
            TTask task = new TTask(m);
            seen.add(task.iId);
            TTask old = iTasks.put(task.iId, task);
            if (old == null) {
                fire(new LD_TEvent(LD_TEvent.sTaskCreated, task.iQueue, new Date(task.iCreated)));
                old = new TTask(task.iId, task.iQueue);
            }
            if (!sWaiting.equals(task.iState) && sWaiting.equals(old.iState)) {
                long started = task.iStarted != null ? task.iStarted : task.iEnded;
                fire(new LD_TEvent(LD_TEvent.sQueueEntryRemoved, task.iQueue, new Date(started)));
                if (task.iNode != null) {
                    fire(new LD_TEvent(Long.valueOf(started), LD_TEvent.sTaskStarted, task.iNode));
                }
            }
            if (sEnded.equals(task.iState) && !sEnded.equals(old.iState) && task.iNode != null) {
                LD_TEvent e = new LD_TEvent(task.iEnded, LD_TEvent.sTaskEnded, task.iNode);
                if (task.iStarted != null) {
                    long duration = task.iEnded - task.iStarted;
                    e.iLoad = (double)(task.iOk ? duration : -duration);
                }
                fire(e);
            }
        }
        for (TTask gone : new ArrayList<TTask>(iTasks.values())) {
            if (seen.contains(gone.iId)) {
                continue;
            }
            iTasks.remove(gone.iId);
            long now = iNow;
            if (sWaiting.equals(gone.iState)) {
                fire(new LD_TEvent(LD_TEvent.sTaskRemoved, gone.iQueue, new Date(now)));
            } else if (sRunning.equals(gone.iState) && gone.iNode != null) {
                fire(new LD_TEvent(Long.valueOf(now), LD_TEvent.sTaskEnded, gone.iNode));
            }
        }
        fireOldestWaiting(iNow);
    }

    private void fireOldestWaiting(long aNow) {
        long oldest = 0;
        for (TTask task : iTasks.values()) {
            if (sWaiting.equals(task.iState)) {
                oldest = Math.max(oldest, aNow - task.iCreated);
            }
        }
        fire(new LD_TEvent(aNow, LD_TEvent.sOWQE, Long.valueOf(oldest)));
    }

    private void handleCounters(long aNow, Map<String, Number> aCounters, boolean aAll) {
        if (aCounters == null) {
            return;
        }
        for (String code : sCounters) {
            Number n = aCounters.get(code);
            if (n == null) {
                continue;
            }
            Long value = n.longValue();
            if (!value.equals(iCounters.put(code, value)) || aAll) {
                fire(new LD_TEvent(aNow, code, iHost, value.intValue()));
            }
        }
    }

    private void handleUsers(long aNow, boolean aAll) {
        if (iUserInfoProvider == null) {
            return;
        }
        Map<String, Number> users;
        try {
            users = iUserInfoProvider.listActiveUsers();
        } catch (Exception ex) {
            sLogger.error("Problem listing the active users on {}", iHost, ex);
            return;
        }
        if (aAll || !sameCounts(users, iUsers)) {
            iUsers = users;
            fire(new LD_TEvent(aNow, LD_TEvent.sAEUsersPerApp, users));
        }
    }

    private static boolean sameCounts(Map<String, Number> aA, Map<String, Number> aB) {
        if (aB == null || aA.size() != aB.size()) {
            return false;
        }
        for (Map.Entry<String, Number> e : aA.entrySet()) {
            Number n = aB.get(e.getKey());
            if (n == null || n.longValue() != e.getValue().longValue()) {
                return false;
            }
        }
        return true;
    }

    private void fire(LD_TEvent aEvent) {
        for (LD_IEventListener listener : iListeners) {
            try {
                listener.handleEvent(aEvent);
            } catch (Exception ex) {
                sLogger.error("Problem handling event in {}", listener, ex);
            }
        }
    }

    private static Double toDouble(Object aNumber) {
        return aNumber != null ? ((Number)aNumber).doubleValue() : null;
    }

    /**
     * One task as the load server reports it: "Id", "Queue", "Node", "State" (W, R or E),
     * "Created", "Started" and "Ended" in ms, and "Ok".
     */
    private static class TTask {
        String iId;
        String iQueue;
        String iNode;
        String iState;
        long iCreated;
        Long iStarted;
        Long iEnded;
        boolean iOk;

        TTask(String aId, String aQueue) {
            iId = aId;
            iQueue = aQueue;
            iState = sWaiting;
        }

        TTask(Map<String, Object> aTask) {
            iId = aTask.get("Id").toString();
            iQueue = (String)aTask.get("Queue");
            iNode = (String)aTask.get("Node");
            iState = (String)aTask.get("State");
            iCreated = ((Number)aTask.get("Created")).longValue();
            iStarted = aTask.get("Started") != null ? ((Number)aTask.get("Started")).longValue() : null;
            iEnded = aTask.get("Ended") != null ? ((Number)aTask.get("Ended")).longValue() : null;
            iOk = Boolean.TRUE.equals(aTask.get("Ok"));
        }
    }

}
