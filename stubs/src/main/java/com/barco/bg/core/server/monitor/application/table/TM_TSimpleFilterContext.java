// Stand-in for the task monitor's filter context (TM_TSimpleFilterContext): the database filter of the tasks to list, optionally narrowed to one job, and the check each listed task must pass.
package com.barco.bg.core.server.monitor.application.table;

import com.barco.bg.core.server.gen.db.DB_TFilter;
import com.barco.bg.core.server.gen.db.DB_TFilterSet;
import com.barco.bg.core.server.monitor.application.TM_TTask;
import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;

public class TM_TSimpleFilterContext
{
	private DB_TFilterSet iFilterSet;
	private String iJID;
	private TM_TTable iTable;

	public void setTable(TM_TTable pTable)
	{
		iTable = pTable;
	}

	public TM_TTable getTable()
	{
		return iTable;
	}

	public void setFilterSet(DB_TFilterSet pFilterSet)
	{
		iFilterSet = pFilterSet;
	}

	/** a new filter set: the one set, and the job's tasks only when a job is set */
	public DB_TFilterSet getFilterSet()
	{
		DB_TFilterSet lSet = new DB_TFilterSet();
		if (iFilterSet != null)
			lSet.Add(iFilterSet);
		if (iJID != null) {
			lSet.Add(new DB_TFilter(TM_TProxy.ColumnName((short) 20), " = ", iJID));
			if (lSet.Size() > 1)
				lSet.AddAnd();
		}
		return lSet;
	}

	public void setJID(String pJID)
	{
		iJID = pJID;
	}

	public String getJID()
	{
		return iJID;
	}

	/** whether the task is to be listed: with a job set, only the job's tasks */
	public boolean isFiltered(Object pObject)
	{
		return iJID == null || iJID.equals(((TM_TTask) pObject).GetDataInColumn(20));
	}
}
