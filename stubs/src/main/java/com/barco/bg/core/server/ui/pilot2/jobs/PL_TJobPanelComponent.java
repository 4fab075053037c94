// Stand-in for the Pilot client's job-setup tab base (PL_TJobPanelComponent): a panel the shell opens on a job (Init, Show) and saves (Save: error text or null).
package com.barco.bg.core.server.ui.pilot2.jobs;

import com.barco.bg.core.server.ui.pilot2.fw.PL_TProxyProvider;

import javax.swing.JPanel;

public abstract class PL_TJobPanelComponent extends JPanel
{
	private PL_TJobElement iJob;
	private PL_TProxyProvider iProxyProvider;

	public void SetJob(PL_TJobElement pJob)
	{
		iJob = pJob;
	}

	public PL_TJobElement GetJob()
	{
		return iJob;
	}

	public void SetProxyProvider(PL_TProxyProvider pProxyProvider)
	{
		iProxyProvider = pProxyProvider;
	}

	public PL_TProxyProvider getProxyProvider()
	{
		return iProxyProvider;
	}

	/** called once the job is set */
	public void Init()
	{
	}

	/** called each time the tab is shown */
	public void Show()
	{
	}

	/** stores the tab's values in the job; returns an error text, or null when saved */
	public String Save()
	{
		return null;
	}

	/** the job the new job is made from, when a job is made from a template */
	public void SetTemplateJob(PL_TJobElement pTemplateJob)
	{
	}

	/** An element of the Pilot's clipboard (shared with the frames' PL_IFrameContext), or null. */
	public Object GetClipBoardElement(String pKey)
	{
		return com.barco.bg.core.server.ui.pilot2.PL_IFrameContext.sClipboard.get(pKey);
	}
}
