// Stand-in for the task widgets' job location select provider (TGC_TJobLocationSelectProvider): lets a field pick a location in a job, listed through the job server proxy.
package com.barco.bg.core.server.ui.tgc;

public class TGC_TJobLocationSelectProvider
{
	private final Object iJobProxy;

	public TGC_TJobLocationSelectProvider(Object pJobProxy)
	{
		iJobProxy = pJobProxy;
	}
}
