// Stand-in for the platform's Shuttle server ("ShuttleServer" BGM service) and its launcher ("ServerLauncher"): in-process, state in memory.
package standin.shuttle;

import com.barco.bg.core.server.bgmware.BGM_IHandler;
import com.barco.bg.core.server.bgmware.BGM_TServer;
import com.barco.bg.core.server.bgtypes.BG_TTree;
import com.barco.bg.core.server.bgtypes.BG_TUInt16;
import com.barco.bg.core.server.bgtypes.BG_TUInt32;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.configserver.CFS_TProxy;
import com.barco.bg.core.server.gen.Finder.Finder;

import java.io.File;

import java.util.Hashtable;

public final class SH_TShuttleServer implements BGM_IHandler
{
	private static SH_TShuttleServer sInstance;
	private static BGM_TServer sServer;

	/** Published jobs and queues, by id. */
	private final Hashtable<String, Object> iJobs = new Hashtable<String, Object>();
	private final Hashtable<String, Object> iQueues = new Hashtable<String, Object>();

	private SH_TShuttleServer()
	{
	}

	public static final String SHUTTLE_PATH = "Resources/Shuttle/Server";
	public static final String SERVER_PATH = "Servers/BGMD/Servers/ShuttleServer";

	/**
	 * The server's settings as installed, where the config server has none: port 5182, the spool
	 * folder ShuttleSpool in the home of the account the server runs under, no parameter assistant,
	 * not always running.
	 */
	static void InstallDefaults() throws Exception
	{
		CFS_TProxy lCfs = Finder.getConfigServer();
		BG_TTree lTree = Branch(lCfs, SHUTTLE_PATH);
		if (lTree.GetChild("Port") == null)
			lTree.Add("Port", new BG_TTree(new BG_TUInt16(5182)));
		if (lTree.GetChild("SpoolFolder") == null) {
			File lSpool = new File(System.getProperty("user.home"), "ShuttleSpool");
			lSpool.mkdirs();
			lTree.Add("SpoolFolder", new BG_TTree(BG_TURL.LocalToBG_TURL(lSpool.getAbsolutePath())));
		}
		if (lTree.GetChild("ParameterAssistant") == null)
			lTree.Add("ParameterAssistant", new BG_TTree(Boolean.FALSE));
		lCfs.SetAt(SHUTTLE_PATH, lTree);
		BG_TTree lServer = Branch(lCfs, SERVER_PATH);
		if (lServer.GetChild("AlwaysRunning") == null)
			lServer.Add("AlwaysRunning", new BG_TTree(Boolean.FALSE));
		lCfs.SetAt(SERVER_PATH, lServer);
	}

	private static BG_TTree Branch(CFS_TProxy pCfs, String pPath) throws Exception
	{
		try {
			Object lValue = pCfs.Get(pPath);
			return lValue instanceof BG_TTree ? (BG_TTree) lValue : new BG_TTree();
		} catch (CFS_TProxy.CFS_EValueNotSet e) {
			return new BG_TTree();
		}
	}

	/** Binds the launcher, and the Shuttle server when it is not running. */
	public static synchronized SH_TShuttleServer Start() throws Exception
	{
		InstallDefaults();
		if (!BGM_TServer.IsBound("ServerLauncher")) {
			new BGM_TServer("ServerLauncher", new BGM_IHandler() {
				public Object Process(BGM_TServer pServer, Hashtable pRequest) throws Exception
				{
					if ("Reconfigure".equals(pRequest.get("M"))) {
						Start();
						return null;
					}
					throw new Exception("ServerLauncher: unknown method " + pRequest.get("M"));
				}
			});
		}
		if (sInstance == null)
			sInstance = new SH_TShuttleServer();
		if (!BGM_TServer.IsBound("ShuttleServer"))
			sServer = new BGM_TServer("ShuttleServer", sInstance);
		return sInstance;
	}

	public synchronized Object Process(BGM_TServer pServer, Hashtable pRequest) throws Exception
	{
		String lMethod = (String) pRequest.get("M");
		if ("GetDatabaseStatistics".equals(lMethod)) {
			Hashtable<String, Object> lStats = new Hashtable<String, Object>();
			lStats.put("NumberOfJobs", new BG_TUInt32(iJobs.size()));
			lStats.put("NumberOfQueues", new BG_TUInt32(iQueues.size()));
			return lStats;
		}
		if ("ShutDown".equals(lMethod)) {
			pServer.Shutdown();
			return null;
		}
		throw new Exception("ShuttleServer: unknown method " + lMethod);
	}
}
