// Stand-in for the Pilot client's job selector model (PL_TJSelectorModel): job mode with a selected job or container mode, the jobs used, and its listeners.
package com.barco.bg.core.server.ui.pilot2.jobs;

import com.barco.bg.core.server.bgtypes.BG_TUserInfo;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

public class PL_TJSelectorModel
{
	public static final String JOB_MODE = "JM";
	public static final String CONTAINER_MODE = "CM";

	private final List<PL_IJSelectorListener> iListeners = new CopyOnWriteArrayList<PL_IJSelectorListener>();
	private final Vector<String> iUsedJobs = new Vector<String>();
	private BG_TUserInfo iUser;
	private String iMode = CONTAINER_MODE;
	private String iJob;

	public void init(BG_TUserInfo pUser)
	{
		iUser = pUser;
	}

	public BG_TUserInfo GetUser()
	{
		return iUser;
	}

	public String GetMode()
	{
		return iMode;
	}

	public String GetJob()
	{
		return iJob;
	}

	/** the jobs selected so far, the last used first */
	public Vector<String> GetUsedJobs()
	{
		return new Vector<String>(iUsedJobs);
	}

	public void SelectJob(String pJob)
	{
		iMode = JOB_MODE;
		iJob = pJob;
		if (pJob != null) {
			iUsedJobs.remove(pJob);
			iUsedJobs.add(0, pJob);
		}
		Fire();
	}

	/** job mode on the last used job (none yet: no job) */
	public void SelectLastUsedJob()
	{
		SelectJob(iUsedJobs.isEmpty() ? null : iUsedJobs.get(0));
	}

	public void SelectContainerMode()
	{
		iMode = CONTAINER_MODE;
		iJob = null;
		Fire();
	}

	public void addSelectionListener(PL_IJSelectorListener pListener)
	{
		iListeners.add(pListener);
	}

	public void removeSelectionListener(PL_IJSelectorListener pListener)
	{
		iListeners.remove(pListener);
	}

	public void dispose()
	{
		iListeners.clear();
	}

	private void Fire()
	{
		for (PL_IJSelectorListener lListener : iListeners)
			lListener.selectionChanged(iMode, iJob);
	}
}
