// Stand-in for the task monitor's task row (TM_TTask): one task of the task manager, its data by WIPTasks column index.
package com.barco.bg.core.server.monitor.application;

public class TM_TTask
{
	private final Object[] iData;

	/** pData holds the WIPTasks columns in their order (TM_IIF.sWIPCols). */
	public TM_TTask(Object[] pData)
	{
		iData = pData;
	}

	/** the data in WIPTasks column pColumn; null for a column the row does not hold */
	public Object GetDataInColumn(int pColumn)
	{
		return pColumn >= 0 && pColumn < iData.length ? iData[pColumn] : null;
	}

	public String GetTaskID()
	{
		return (String) GetDataInColumn(0);
	}

	public String toString()
	{
		return GetTaskID();
	}
}
