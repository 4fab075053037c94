// Stand-in for the task monitor's table model (TM_TTableModel): the tasks the reader finds for the context's filter that pass its check, one column per WIPTasks column; read again on each task manager event.
package com.barco.bg.core.server.monitor.application.table;

import com.barco.bg.core.server.monitor.application.TM_TTask;
import com.barco.bg.core.server.taskmanager.jsrv.TM_IIF;

import com.barco.bg.core.server.eventbroker.EB_IHandler;
import com.barco.bg.core.server.gen.eb.BG_TEBListener;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class TM_TTableModel extends AbstractTableModel
{
	private final TM_TScrollDataReader iReader;
	private final TM_TSimpleFilterContext iContext;
	private List<TM_TTask> iTasks = new ArrayList<TM_TTask>();

	public TM_TTableModel(TM_TScrollDataReader pReader, TM_TSimpleFilterContext pContext)
	{
		iReader = pReader;
		iContext = pContext;
		try {
			Hashtable<String, String> lFilter = new Hashtable<String, String>();
			lFilter.put("Type", "TaskManager");
			BG_TEBListener.GetInstance().AddFilter(lFilter);
			BG_TEBListener.GetInstance().AddEBListener(new EB_IHandler() {
				public void HandleEvent(Hashtable<?, ?> pEvent)
				{
					if ("TaskManager".equals(pEvent.get("Type")))
						SwingUtilities.invokeLater(() -> refreshModel());
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public TM_TScrollDataReader getTableDataReader()
	{
		return iReader;
	}

	public TM_TSimpleFilterContext getFilterContext()
	{
		return iContext;
	}

	/** reads the tasks again */
	public void refreshModel()
	{
		List<TM_TTask> lTasks = new ArrayList<TM_TTask>();
		try {
			for (TM_TTask lTask : iReader.Read(iContext.getFilterSet()))
				if (iContext.isFiltered(lTask))
					lTasks.add(lTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
		iTasks = lTasks;
		fireTableDataChanged();
	}

	public TM_TTask getTask(int pRow)
	{
		return iTasks.get(pRow);
	}

	public int getRowCount()
	{
		return iTasks.size();
	}

	public int getColumnCount()
	{
		return TM_IIF.sWIPCols.length;
	}

	public String getColumnName(int pColumn)
	{
		return TM_IIF.sWIPCols[pColumn];
	}

	public Object getValueAt(int pRow, int pColumn)
	{
		return iTasks.get(pRow).GetDataInColumn(pColumn);
	}
}
