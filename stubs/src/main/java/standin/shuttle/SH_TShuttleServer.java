// Stand-in for the platform's Shuttle server ("ShuttleServer" BGM service) and its launcher ("ServerLauncher"): in-process, state in memory.
package standin.shuttle;

import com.barco.bg.core.server.bgmware.BGM_IHandler;
import com.barco.bg.core.server.bgmware.BGM_TServer;
import com.barco.bg.core.server.bgtypes.BG_TUInt32;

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

	/** Binds the launcher, and the Shuttle server when it is not running. */
	public static synchronized SH_TShuttleServer Start()
	{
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

	public void Publish(String pId, boolean pQueue, Object pWhat)
	{
		(pQueue ? iQueues : iJobs).put(pId, pWhat);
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
