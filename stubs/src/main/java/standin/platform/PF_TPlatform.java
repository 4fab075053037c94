// Stand-in for the platform host of the load monitor's services: binds the load server and the auth server as BGM services of this JVM, then starts the program named on the command line; signs a client host's user in on that auth server.
package standin.platform;

import com.barco.bg.core.server.bgmware.BGM_IHandler;
import com.barco.bg.core.server.bgmware.BGM_TServer;
import com.barco.bg.core.server.bgtypes.BG_TUserInfo;
import com.barco.bg.core.server.logonsrv.Logon_TProxy;
import com.barco.bg.core.server.ui.Security.Authentication.UserInfo.UserInfo;

import java.util.Hashtable;

public final class PF_TPlatform
{
    private static PF_TLoadServer sLoadServer;
    private static PF_TAAServer sAAServer;

    private PF_TPlatform() { }

    /** Binds "LoadServer" and "AAServer" once; later calls keep the bound ones. */
    public static synchronized void Start() throws Exception
    {
        if (sLoadServer == null) {
            sLoadServer = new PF_TLoadServer("localhost");
            new BGM_TServer("LoadServer", handler(sLoadServer::Handle));
        }
        if (sAAServer == null) {
            sAAServer = new PF_TAAServer();
            new BGM_TServer("AAServer", handler(sAAServer::Handle));
        }
    }

    /**
     * Binds the services (Start) and signs the user in on the auth server as a client host does: UserInfo
     * holds the user and the session's proxy, the project's A_TProxy made by name (the stand-ins are built before the project).
     */
    public static void SignIn(String pUser, String pPassword) throws Exception
    {
        Start();
        Class<?> c = Class.forName("com.dorviza.server.auth.clt.A_TProxy");
        Object proxy = c.getConstructor(String.class, boolean.class).newInstance("localhost", false);
        c.getMethod("login", String.class, char[].class).invoke(proxy, pUser, pPassword.toCharArray());
        UserInfo.SetUser(new BG_TUserInfo(pUser, "localhost", null, null), new Logon_TProxy("localhost"), proxy);
    }

    public static PF_TAAServer GetAAServer()
    {
        return sAAServer;
    }

    private interface TCall
    {
        Object Handle(String pMethod, Object[] pArgs) throws Exception;
    }

    /** Unpacks a BGM request ("M" the method, "P1".."Pn" the arguments, absent when null). */
    private static BGM_IHandler handler(final TCall pCall)
    {
        return new BGM_IHandler() {
            public Object Process(BGM_TServer pServer, Hashtable pRequest) throws Exception
            {
                int n = 0;
                for (Object key : pRequest.keySet()) {
                    String k = key.toString();
                    if (k.startsWith("P")) n = Math.max(n, Integer.parseInt(k.substring(1)));
                }
                Object[] args = new Object[n];
                for (int i = 0; i < n; i++) {
                    args[i] = pRequest.get("P" + (i + 1));
                }
                return pCall.Handle((String)pRequest.get("M"), args);
            }
        };
    }

    /** Usage: PF_TPlatform <main class> [its arguments]. */
    public static void main(String[] pArgs) throws Exception
    {
        Start();
        String[] rest = new String[pArgs.length - 1];
        System.arraycopy(pArgs, 1, rest, 0, rest.length);
        Class.forName(pArgs[0]).getMethod("main", String[].class).invoke(null, (Object)rest);
    }
}
