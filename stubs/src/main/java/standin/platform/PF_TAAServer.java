// Stand-in for the platform's auth server (BGM service "AAServer"): signs users of a settings file in and out, keeps their sessions and the attributes clients set on them, lists the active users, and keeps and lists the credentials it is given.
package standin.platform;

import com.barco.bg.core.server.gen.db.DB_TFilterSet;
import com.dorviza.server.auth.clt.A_IIF;
import com.dorviza.server.auth.clt.A_TCredential;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;

public class PF_TAAServer
{
    /** The users of the settings file: name -> {password, "Y" when admin}. */
    private final Map<String, String[]> iUsers = new LinkedHashMap<String, String[]>();
    private final Map<String, TSession> iSessions = new LinkedHashMap<String, TSession>();
    private final Map<String, A_TCredential> iCredentials = new LinkedHashMap<String, A_TCredential>();
    private final Date iCreated = new Date();

    static class TSession
    {
        String iId;
        String iUser;
        String iComputer;
        Date iSince = new Date();
        Map<String, String> iAttrs = new HashMap<String, String>();
    }

    /** Reads users "name=password[,Y]" from /standin/platform/aa-users.properties (or the file named by standin.aa.users). */
    public PF_TAAServer() throws Exception
    {
        Properties users = new Properties();
        String file = System.getProperty("standin.aa.users");
        try (InputStream in = file != null ? new java.io.FileInputStream(file)
                                           : PF_TAAServer.class.getResourceAsStream("aa-users.properties")) {
            if (in != null) {
                users.load(in);
            }
        }
        for (String name : users.stringPropertyNames()) {
            String[] v = users.getProperty(name).split(",", 2);
            iUsers.put(name, new String[] { v[0], v.length > 1 ? v[1].trim() : "N" });
        }
    }

    public synchronized Object Handle(String pMethod, Object[] pArgs) throws Exception
    {
        switch (pMethod) {
        case "aa.login":
            return login((String)pArgs[0], pArgs[1], pArgs.length > 4 ? (String)pArgs[4] : null);
        case "aa.getuser":
            return user(session((String)pArgs[0]).iUser);
        case "aa.getuserbyfqun": {
            String name = (String)pArgs[1];
            return iUsers.containsKey(name.startsWith("I::") ? name.substring(3) : name)
                ? user(name.startsWith("I::") ? name.substring(3) : name) : null;
        }
        case "aa.touch":
            return Boolean.valueOf(iSessions.containsKey(pArgs[0]));
        case "aa.setSessionAttr":
            session((String)pArgs[0]).iAttrs.put((String)pArgs[1], (String)pArgs[2]);
            return Boolean.TRUE;
        case "aa.logout":
            return iSessions.remove(pArgs[0]) != null ? new Hashtable<String, String>() : null;
        case "aa.getlogouturl":
            session((String)pArgs[0]);
            return null;
        case "aa.listActiveUsers":
            return listActiveUsers((String)pArgs[1], pArgs.length > 2 ? (String)pArgs[2] : null);
        case "aa.countActiveUsers":
            return Integer.valueOf(activeUsers().size());
        case "aa.countActiveConnections":
            return Integer.valueOf(iSessions.size());
        case "aa.listAuthMeths": {
            Vector<Hashtable<String, Object>> l = new Vector<Hashtable<String, Object>>();
            Hashtable<String, Object> m = new Hashtable<String, Object>();
            m.put("type", "aa");
            m.put("name", "Automation Engine");
            l.add(m);
            return l;
        }
        case "aa.addcred": {
            session((String)pArgs[0]);
            A_TCredential cred = ((A_TCredential)pArgs[1]).clone();
            cred.setId(UUID.randomUUID().toString());
            cred.setCreated(new Date());
            cred.ClearDirtyFlags();
            iCredentials.put(cred.getId(), cred);
            return cred.getId();
        }
        case "aa.listCredentials":
            session((String)pArgs[0]);
            return listCredentials(pArgs[1] instanceof DB_TFilterSet ? (DB_TFilterSet)pArgs[1] : null, (List<?>)pArgs[2],
                                   ((Number)pArgs[3]).intValue(), ((Number)pArgs[4]).intValue());
        case "GetServerVersionEx": {
            Hashtable<String, String> h = new Hashtable<String, String>();
            h.put("product", "AAServer (in-process stand-in)");
            h.put("since", iCreated.toString());
            return h;
        }
        default:
            throw new Exception("AAServer: unknown method " + pMethod);
        }
    }

    /** True when a session with that id is open (for other stand-ins in the JVM). */
    public synchronized boolean IsSession(String pSessionId)
    {
        return iSessions.containsKey(pSessionId);
    }

    private Hashtable<String, Object> login(String pId, Object pPassword, String pComputer) throws Exception
    {
        String pw = pPassword instanceof char[] ? new String((char[])pPassword) : String.valueOf(pPassword);
        String[] known = iUsers.get(pId);
        Hashtable<String, Object> h = new Hashtable<String, Object>();
        if (known == null || !known[0].equals(pw)) {
            h.put("err", "EXC-LOGINFAILED");
            h.put("status", Integer.valueOf(401));
            return h;
        }
        TSession s = new TSession();
        s.iId = UUID.randomUUID().toString();
        s.iUser = pId;
        s.iComputer = pComputer;
        iSessions.put(s.iId, s);
        h.put("session.id", s.iId);
        h.put("user", user(pId));
        return h;
    }

    private TSession session(String pSessionId) throws Exception
    {
        TSession s = pSessionId != null ? iSessions.get(pSessionId) : null;
        if (s == null) {
            throw new Exception("EXC-NOTLOGGEDIN");
        }
        return s;
    }

    private Set<String> activeUsers()
    {
        Set<String> users = new LinkedHashSet<String>();
        for (TSession s : iSessions.values()) {
            users.add(s.iUser);
        }
        return users;
    }

    /** "I": user ids, "N": user names, "E": one map per connection (optionally of one user). */
    private Object listActiveUsers(String pReturnAs, String pUserId)
    {
        if (!"E".equals(pReturnAs)) {
            return new Vector<String>(activeUsers());
        }
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
        for (TSession s : iSessions.values()) {
            if (pUserId != null && !pUserId.equals(s.iUser)) {
                continue;
            }
            Hashtable<String, Object> m = new Hashtable<String, Object>();
            m.put("user-id", s.iUser);
            m.put("user-name", s.iUser);
            m.put("since", s.iSince);
            if (s.iComputer != null) m.put("computer", s.iComputer);
            for (Map.Entry<String, String> e : s.iAttrs.entrySet()) {
                if (e.getValue() != null) m.put(e.getKey(), e.getValue());
            }
            l.add(m);
        }
        return l;
    }

    /**
     * "total": the number of credentials the filter lets through, "hits": those pFrom..pTo (1-based),
     * ordered on the column numbered by the first of pOrderBy (negative: descending).
     */
    private Hashtable<String, Object> listCredentials(DB_TFilterSet pFilter, List<?> pOrderBy, int pFrom, int pTo)
    {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (A_TCredential c : iCredentials.values()) {
            Map<String, Object> row = new HashMap<String, Object>();
            Object[] values = { c.getId(), c.getName(), c.getUserName(), c.getDescription(), c.getCreated(), c.getResetPwLast(),
                                c.getName().toUpperCase(), c.getUserName() == null ? null : c.getUserName().toUpperCase() };
            for (int i = 0; i < values.length; i++) {
                row.put(A_IIF.sAECredentialsCols[i], values[i]);
            }
            if (pFilter == null || pFilter.Matches(row)) {
                rows.add(row);
            }
        }
        if (pOrderBy != null && !pOrderBy.isEmpty()) {
            int col = ((Number)pOrderBy.get(0)).intValue();
            Comparator<Map<String, Object>> order = Comparator.comparing(r -> (Comparable)r.get(A_IIF.sAECredentialsCols[Math.abs(col)]),
                                                                         Comparator.nullsFirst(Comparator.naturalOrder()));
            rows.sort(col < 0 ? order.reversed() : order);
        }
        Vector<A_TCredential> hits = new Vector<A_TCredential>();
        for (Map<String, Object> row : rows.subList(Math.min(pFrom - 1, rows.size()), Math.min(pTo, rows.size()))) {
            hits.add(iCredentials.get(row.get(A_IIF.sAECredentialsCols[0])).clone());
        }
        Hashtable<String, Object> h = new Hashtable<String, Object>();
        h.put("total", Integer.valueOf(rows.size()));
        h.put("hits", hits);
        return h;
    }

    /** The project's A_TUser of a known user, made by name: the stand-ins are built before the project. */
    private Object user(String pName) throws Exception
    {
        Class<?> c = Class.forName("com.dorviza.server.auth.clt.A_TUser");
        Object u = c.getDeclaredConstructor().newInstance();
        call(c, u, "setId", String.class, pName);
        call(c, u, "setType", String.class, "I");
        call(c, u, "setName", String.class, pName);
        call(c, u, "setDisplayName", String.class, pName);
        call(c, u, "setCreated", Date.class, iCreated);
        Method admin = c.getMethod("setAdmin", boolean.class);
        admin.invoke(u, "Y".equals(iUsers.get(pName)[1]));
        c.getMethod("ClearDirtyFlags").invoke(u);
        return u;
    }

    private static void call(Class<?> pClass, Object pObject, String pName, Class<?> pType, Object pValue) throws Exception
    {
        pClass.getMethod(pName, pType).invoke(pObject, pValue);
    }
}
