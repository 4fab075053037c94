// Stand-in for the task monitor's table (TM_TTable): a table of tasks whose visible columns follow the column settings, with the task actions (open outputs, show in folder, release, cancel, delete, annotation, details) on the selected tasks.
package com.barco.bg.core.server.monitor.application.table;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.monitor.application.TM_TTask;
import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ui.Message.Msg;

import java.awt.Desktop;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

public class TM_TTable extends JTable
{
	private final Hashtable<String, Action> iActions = new Hashtable<String, Action>();
	private TM_TTableModel iModel;
	private TM_ITablePopupListener iPopupListener;
	private Object iColumnSettings;
	private boolean iOpenTasks = true;
	private final Hashtable<Integer, TM_IColActionPlugIn[]> iColumnPlugIns = new Hashtable<Integer, TM_IColActionPlugIn[]>();

	public TM_TTable(boolean pMultipleSelection)
	{
		setSelectionMode(pMultipleSelection ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
		setAutoCreateColumnsFromModel(false);
		putTaskAction("openoutputs", "Open Outputs", t -> open(t, false));
		putTaskAction("showoutputinfinder", "Show in Folder", t -> open(t, true));
		putTaskAction("release", "Release", t -> Proxy().ReleaseTask(t.GetTaskID()));
		putTaskAction("cancel", "Cancel", t -> Proxy().CancelTask(t.GetTaskID()));
		putTaskAction("delete", "Delete", t -> Proxy().DeleteTask(t.GetTaskID()));
		putTaskAction("annotation", "Annotation...", t -> {
			Object lText = JOptionPane.showInputDialog(this, "Annotation", t.GetDataInColumn(16));
			if (lText != null)
				Proxy().SetAnnotation(t.GetTaskID(), lText.toString());
		});
		putTaskAction("details", "Details...", t -> TM_TDetailsDialog.ShowDialog((Frame) SwingUtilities.getAncestorOfClass(Frame.class, this), t, Proxy()));
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) { popup(e); }
			public void mouseReleased(MouseEvent e) { popup(e); }
			public void mouseClicked(MouseEvent e)
			{
				int lRow = rowAtPoint(e.getPoint());
				int lCol = columnAtPoint(e.getPoint());
				if (lRow < 0 || lCol < 0 || iModel == null)
					return;
				TM_IColActionPlugIn[] lPlugIns = iColumnPlugIns.get(getColumnModel().getColumn(lCol).getModelIndex());
				if (lPlugIns != null)
					for (TM_IColActionPlugIn lPlugIn : lPlugIns)
						if (lPlugIn.Clicked(iModel.getTask(convertRowIndexToModel(lRow)), e))
							return;
				if (e.getClickCount() == 2 && iOpenTasks)
					iActions.get("openoutputs").actionPerformed(new ActionEvent(TM_TTable.this, 0, "openoutputs"));
			}
		});
	}

	private interface TaskCall
	{
		void Run(TM_TTask pTask) throws Exception;
	}

	private void putTaskAction(final String pName, String pTitle, final TaskCall pCall)
	{
		iActions.put(pName, new AbstractAction(pTitle) {
			public void actionPerformed(ActionEvent e)
			{
				for (TM_TTask lTask : getSelectedTasks()) {
					try {
						pCall.Run(lTask);
					} catch (Exception ex) {
						Msg.err(TM_TTable.this, String.valueOf(getValue(NAME)), ex.getMessage());
					}
				}
				if (iModel != null)
					iModel.refreshModel();
			}
		});
	}

	private TM_TProxy Proxy()
	{
		return iModel.getTableDataReader().getTaskManager();
	}

	private void open(TM_TTask pTask, boolean pFolder) throws Exception
	{
		for (Object lOutput : Proxy().GetTaskTicket(pTask.GetTaskID()).Outputs()) {
			File lFile = new File(lOutput instanceof BG_TURL ? ((BG_TURL) lOutput).LocalName() : String.valueOf(lOutput));
			Desktop.getDesktop().open(pFolder ? lFile.getParentFile() : lFile);
		}
	}

	private void popup(MouseEvent e)
	{
		if (e.isPopupTrigger() && iPopupListener != null) {
			int lRow = rowAtPoint(e.getPoint());
			if (lRow >= 0 && !isRowSelected(lRow))
				setRowSelectionInterval(lRow, lRow);
			iPopupListener.ShowPopup(this, e.getX(), e.getY());
		}
	}

	public List<TM_TTask> getSelectedTasks()
	{
		List<TM_TTask> lTasks = new ArrayList<TM_TTask>();
		for (int lRow : getSelectedRows())
			lTasks.add(iModel.getTask(convertRowIndexToModel(lRow)));
		return lTasks;
	}

	public void setOpenTasks(boolean pOpen)
	{
		iOpenTasks = pOpen;
	}

	public Hashtable getTableActions()
	{
		return iActions;
	}

	public Action getAction(String pName)
	{
		return iActions.get(pName);
	}

	public void setTablePopupListener(TM_ITablePopupListener pListener)
	{
		iPopupListener = pListener;
	}

	public void removeTablePopupListener(TM_ITablePopupListener pListener)
	{
		if (iPopupListener == pListener)
			iPopupListener = null;
	}

	public void setTableModel(TM_TTableModel pModel)
	{
		iModel = pModel;
		setModel(pModel);
		if (iColumnSettings != null)
			setColumnSettings(iColumnSettings);
	}

	/** "Cols": for each model column its position among the shown columns (-1 hidden); "Sizes": each model column's width */
	public void setColumnSettings(Object pSettings)
	{
		iColumnSettings = pSettings;
		Vector lCols = (Vector) ((Hashtable) pSettings).get("Cols");
		Vector lSizes = (Vector) ((Hashtable) pSettings).get("Sizes");
		while (getColumnModel().getColumnCount() > 0)
			getColumnModel().removeColumn(getColumnModel().getColumn(0));
		int lCount = Math.min(lCols.size(), getModel().getColumnCount());
		java.util.TreeMap<Integer, Integer> lByPosition = new java.util.TreeMap<Integer, Integer>();
		for (int lCol = 0; lCol < lCount; lCol++) {
			int lPosition = ((Number) lCols.get(lCol)).intValue();
			if (lPosition >= 0)
				lByPosition.put(lPosition, lCol);
		}
		for (int lCol : lByPosition.values()) {
			TableColumn lColumn = new TableColumn(lCol, lSizes != null && lCol < lSizes.size() ? ((Number) lSizes.get(lCol)).intValue() * 2 : 100);
			lColumn.setHeaderValue(getModel().getColumnName(lCol));
			getColumnModel().addColumn(lColumn);
		}
	}

	/** the shown columns and their widths, in the form setColumnSettings reads */
	public Object getColumnSettings()
	{
		Hashtable<String, Vector<Integer>> lSettings = new Hashtable<String, Vector<Integer>>();
		Vector<Integer> lCols = new Vector<Integer>();
		Vector<Integer> lSizes = new Vector<Integer>();
		for (int i = 0; i < getModel().getColumnCount(); i++) {
			lCols.add(-1);
			lSizes.add(50);
		}
		for (int i = 0; i < getColumnModel().getColumnCount(); i++) {
			TableColumn lColumn = getColumnModel().getColumn(i);
			lCols.set(lColumn.getModelIndex(), i);
			lSizes.set(lColumn.getModelIndex(), lColumn.getWidth() / 2);
		}
		lSettings.put("Cols", lCols);
		lSettings.put("Sizes", lSizes);
		return lSettings;
	}

	public void setSortingEnabled(boolean pEnabled)
	{
		setAutoCreateRowSorter(pEnabled);
	}

	public void setHideColumnEnabled(boolean pEnabled)
	{
		getTableHeader().setReorderingAllowed(pEnabled);
	}

	/** subtasks are listed under their workflow in task order already; nothing to regroup */
	public void groupWorkflows()
	{
	}

	public void setColumnActionPlugIns(int pColumn, TM_IColActionPlugIn[] pPlugIns)
	{
		iColumnPlugIns.put(pColumn, pPlugIns);
	}

	public void selectTask(String pTaskId)
	{
		for (int i = 0; i < getRowCount(); i++) {
			if (pTaskId.equals(iModel.getTask(convertRowIndexToModel(i)).GetTaskID())) {
				setRowSelectionInterval(i, i);
				scrollRectToVisible(getCellRect(i, 0, true));
				return;
			}
		}
	}
}
