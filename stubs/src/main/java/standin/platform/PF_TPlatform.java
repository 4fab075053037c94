// Stand-in for the platform host of the load monitor's services: binds the load server and the auth server as BGM services of this JVM, then starts the program named on the command line.
package standin.platform;

import com.barco.bg.core.server.bgmware.BGM_IHandler;
import com.barco.bg.core.server.bgmware.BGM_TServer;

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
