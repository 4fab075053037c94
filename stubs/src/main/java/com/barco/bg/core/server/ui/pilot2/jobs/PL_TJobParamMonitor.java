// Stand-in for the Pilot client's job parameter monitor (PL_TJobParamMonitor): one per proxy provider, reads a job's parameters from the job server.
package com.barco.bg.core.server.ui.pilot2.jobs;

import com.barco.bg.core.server.elm.job.J_TJobParamWrapper;
import com.barco.bg.core.server.ui.pilot2.fw.PL_TProxyProvider;

import java.util.Map;
import java.util.WeakHashMap;

public class PL_TJobParamMonitor
{
	private static final Map<PL_TProxyProvider, PL_TJobParamMonitor> sInstances = new WeakHashMap<PL_TProxyProvider, PL_TJobParamMonitor>();

	private final PL_TProxyProvider iProxyProvider;

	private PL_TJobParamMonitor(PL_TProxyProvider pProxyProvider)
	{
		iProxyProvider = pProxyProvider;
	}

	public static synchronized PL_TJobParamMonitor getInstance(PL_TProxyProvider pProxyProvider)
	{
		PL_TJobParamMonitor lMonitor = sInstances.get(pProxyProvider);
		if (lMonitor == null) {
			lMonitor = new PL_TJobParamMonitor(pProxyProvider);
			sInstances.put(pProxyProvider, lMonitor);
		}
		return lMonitor;
	}

	/** the parameters of the job, or null when the job server cannot give them */
	public J_TJobParamWrapper[] getJobParameters(String pJID)
	{
		try {
			return iProxyProvider.GetJobProxy().GetJobParameters(pJID);
		} catch (Exception e) {
			return null;
		}
	}
}
