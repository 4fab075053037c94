package com.dorviza.enterprise.product.part;

import com.barco.bg.core.server.bgtypes.BG_TURL;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The backstage side of a part: its file in the job folder and the task that made it. The sync
 * status (is the local copy there) is looked up by fillinStatus and cached per URL until
 * resetStatusCache.
 */
public class BSPart
{
	public static final String UNKNOWN = "BSPart.unknown";
	public static final String INSYNC = "BSPart.insync";
	public static final String OUTOFSYNC = "BSPart.outofsync";

	private static int sCacheLimit = 100;
	private static Map<String, String> sStatusCache = new LinkedHashMap<String, String>(16, 0.75f, true) {
		protected boolean removeEldestEntry(Map.Entry<String, String> eldest)
		{
			return size() > sCacheLimit;
		}
	};

	private BG_TURL iURL;
	private String iName;
	private String iJID;
	private String iTaskID;
	private String iJobName;
	private String iStatus = UNKNOWN;

	public static void resetStatusCache()
	{
		synchronized (sStatusCache) {
			sStatusCache.clear();
		}
	}

	public static void limitCache(int limit)
	{
		synchronized (sStatusCache) {
			sCacheLimit = limit;
			while (sStatusCache.size() > limit)
				sStatusCache.remove(sStatusCache.keySet().iterator().next());
		}
	}

	public BG_TURL getURL()
	{
		return iURL;
	}

	public void setURL(BG_TURL url)
	{
		iURL = url;
	}

	public String getName()
	{
		return iName;
	}

	public void setName(String name)
	{
		iName = name;
	}

	public String getJID()
	{
		return iJID;
	}

	public void setJID(String jid)
	{
		iJID = jid;
	}

	public String getTaskID()
	{
		return iTaskID;
	}

	public void setTaskID(String taskID)
	{
		iTaskID = taskID;
	}

	public String getJobName()
	{
		return iJobName;
	}

	public void setJobName(String jobName)
	{
		iJobName = jobName;
	}

	/**
	 * The local copy is the file of this part's name in the job folder (unless the part already
	 * has its URL); it is in sync when that file exists.
	 */
	public void fillinStatus(BG_TURL jobFolder)
	{
		if (iURL == null && jobFolder != null && iName != null)
			iURL = new BG_TURL(jobFolder, iName);
		if (iURL == null) {
			iStatus = UNKNOWN;
			return;
		}
		String key = iURL.toString();
		synchronized (sStatusCache) {
			String status = sStatusCache.get(key);
			if (status == null) {
				status = new File(iURL.LocalName()).isFile() ? INSYNC : OUTOFSYNC;
				sStatusCache.put(key, status);
			}
			iStatus = status;
		}
	}

	public boolean isInSync()
	{
		return INSYNC.equals(iStatus);
	}

	public boolean isOutOfSync()
	{
		return OUTOFSYNC.equals(iStatus);
	}

	public String getStatusString()
	{
		return iStatus;
	}
}
