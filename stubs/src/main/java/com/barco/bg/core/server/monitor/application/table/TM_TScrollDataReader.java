// Stand-in for the task monitor's data reader (TM_TScrollDataReader): reads the tasks matching a filter from the task manager of the client's host.
package com.barco.bg.core.server.monitor.application.table;

import com.barco.bg.core.server.gen.db.DB_TFilterSet;
import com.barco.bg.core.server.monitor.application.TM_TTask;
import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ui.pilot2.fw.PL_TProxyProvider;

import java.util.ArrayList;
import java.util.List;

public class TM_TScrollDataReader
{
	private PL_TProxyProvider iProxyProvider;

	public TM_TScrollDataReader(PL_TProxyProvider pProxyProvider)
	{
		iProxyProvider = pProxyProvider;
	}

	public void setProxyProvider(PL_TProxyProvider pProxyProvider)
	{
		iProxyProvider = pProxyProvider;
	}

	public PL_TProxyProvider getProxyProvider()
	{
		return iProxyProvider;
	}

	public TM_TProxy getTaskManager()
	{
		return iProxyProvider == null ? null : (TM_TProxy) iProxyProvider.getResource(TM_TProxy.class);
	}

	/** the tasks matching pFilter, every WIPTasks column; none without a proxy provider */
	public List<TM_TTask> Read(DB_TFilterSet pFilter) throws Exception
	{
		List<TM_TTask> lTasks = new ArrayList<TM_TTask>();
		TM_TProxy lProxy = getTaskManager();
		if (lProxy == null)
			return lTasks;
		synchronized (lProxy) {
			int lCount = lProxy.QueryTasksOpen(pFilter, null);
			try {
				if (lCount > 0) {
					Object[][] lRows = lProxy.Query(1, lCount);
					for (int i = 1; i < lRows.length; i++)
						lTasks.add(new TM_TTask(lRows[i]));
				}
			} finally {
				lProxy.QueryTasksClose();
			}
		}
		return lTasks;
	}
}
