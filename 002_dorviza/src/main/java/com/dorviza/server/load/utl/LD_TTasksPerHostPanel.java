/*
 * Builds a two-tab Swing panel that shows, for the master and each named VM host, how many
 * finished tasks of each kind ran there and which tasks each host can run. Each tab has its own
 * table model whose columns are fixed at construction from the master name and the sorted VM
 * names. Nothing is shown until recall() runs both calc methods, which query the master through a
 * TM_TProxy. It then hands the rows to the models and fires a table refresh. Cells are found by
 * matching each column name, upper-cased, against the host keys that the calc methods also store
 * upper-cased.
 */
package com.dorviza.server.load.utl;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ui.general.BG_TTabbedPane;
import com.barco.bg.core.server.ui.general.BG_TTable;
import com.barco.bg.core.server.ui.general.focusrenderers.BG_TDefaultTableCellRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings({"SynchronizationOnLocalVariableOrMethodParameter", "StringConcatenation"})
class LD_TTasksPerHostPanel extends JPanel {

	//region ===> DATA MEMBERS

	private static Logger sLogger = LoggerFactory.getLogger(LD_TTasksPerHostPanel.class);

	// Host that each TM_TProxy connects to in the calc methods.
	private String iMaster;
	private String iMasterLocalName;

	// Backs the "Tasks Per Host" tab.
	private TTasksPerHostTableModel iTableModel1;
	// Backs the "Task Capabilities Per Host" tab.
	private TTaskCapabilitiesPerHostTableModel iTableModel2;

	//endregion

	LD_TTasksPerHostPanel(String aMaster, String aMasterLocalName, List<String> aListOfNamesOfVMs) {
		super(new BorderLayout());

		iMaster = aMaster;
		iMasterLocalName = aMasterLocalName;
		// Both model constructors sort aListOfNamesOfVMs in place, so the caller's list order
		// changes here.
		iTableModel1 = new TTasksPerHostTableModel(aMasterLocalName, aListOfNamesOfVMs);
		iTableModel2 = new TTaskCapabilitiesPerHostTableModel(aMasterLocalName, aListOfNamesOfVMs);

		JScrollPane tasksPerHostPanel = buildTasksPerHostPanel();
		JScrollPane taskCapabilitiesPerHostPanel = buildTaskCapabilitiesPerHostPanel();

		BG_TTabbedPane tabbedPane = new BG_TTabbedPane();
		tabbedPane.addTab("Tasks Per Host", tasksPerHostPanel);
		tabbedPane.addTab("Task Capabilities Per Host", taskCapabilitiesPerHostPanel);
		// The tabbed pane fills the BorderLayout centre, so it takes whatever size the panel gets.
		add("Center", tabbedPane);
	}

	@Override
	public Dimension getPreferredSize() {
		return new Dimension(600, 800);
	}

	// Runs both queries and replaces the data in both models; before the first call both tables
	// report zero rows. The fire calls must follow setData so the tables re-read the new lists.
	void recall() {
		iTableModel1.setData(calcTasksPerHost());
		iTableModel1.fireTableDataChanged();
		iTableModel2.setData(calcTaskCapabilitiesPerHost());
		iTableModel2.fireTableDataChanged();
	}

	//region ===> TASKSPERHOST PANEL

	private JScrollPane buildTasksPerHostPanel() {
		// Build jTable
		BG_TTable jTable = new BG_TTable(iTableModel1);
		// Header text comes from the model's column names, in model order, so column i here
		// matches model index i.
		for (int i = 0; i < iTableModel1.iColumnNames.length; i++) {
			jTable.getColumnModel().getColumn(i).setHeaderValue(iTableModel1.iColumnNames[i]);
		}
		// .... Make numerical data right aligned
		BG_TDefaultTableCellRenderer aTableCellRenderer = new BG_TDefaultTableCellRenderer();
		aTableCellRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
		// Starts at 2 so the task name and localized name columns keep the default renderer; the
		// master, VM and Total count columns share one right-aligned renderer.
		for (int k = 2; k < iTableModel1.iColumnNames.length; k++) {
			TableColumn tableColumn = jTable.getColumnModel().getColumn(k);
			tableColumn.setCellRenderer(aTableCellRenderer);
			jTable.setColumnHeaderAlignment(tableColumn.getModelIndex(), 11);
		}

		// .... Fill ScrollPane
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane.getViewport().setView(jTable);

		return scrollPane;
	}

	private static class TTask {

		String iTaskName;
		String iLocalizedTaskName;

		/**
		 * The localized name is looked up under the key "tasks." plus the raw task name.
		 */
		TTask(String aTaskName) {
			iTaskName = aTaskName;
			iLocalizedTaskName = Loc.translate("tasks." + iTaskName);
		}
	}

	private static class TTaskCounters extends TTask {

		static final String sTotal = "TOTAL";

		/**
		 * Maps upper-cased host name to count, plus the "TOTAL" key, which is seeded to 0 so
		 * addCounter can always read it.
		 */
		private Map<String, Number> iCounters = new HashMap<String, Number>(4);

		TTaskCounters(String aTaskName) {
			super(aTaskName);
			iCounters.put(sTotal, 0);
		}

		/**
		 * Always adds the value to the "TOTAL" entry. For the per-host entry, an ordinary task
		 * overwrites any earlier value, and only a row whose task name equals "TOTAL" ignoring
		 * case sums per host. Example: the Total row fed A=3, B=5, then A=2 ends with A=5, B=5,
		 * TOTAL=10.
		 */
		void addCounter(String aHostName, Number aCounterValue) {
			int oldValue = iCounters.get(sTotal).intValue();
			iCounters.put(sTotal, aCounterValue.intValue() + oldValue);
			String hostNameUC = aHostName.toUpperCase();
			Number newValue = aCounterValue;
			if (iTaskName.equalsIgnoreCase(sTotal)) {
				Number oldValue1 = iCounters.get(hostNameUC);
				if (oldValue1 == null) {
					newValue = aCounterValue;
				} else {
					newValue = aCounterValue.intValue() + oldValue1.intValue();
				}
			}
			iCounters.put(hostNameUC, newValue);
		}
	}

	private static final class TTasksPerHostTableModel extends AbstractTableModel {

		//region ===> DATA MEMBERS

		String[] iColumnNames;
		private String[] iColumnNamesUC;
		
		private List<TTaskCounters> iData;

		//endregion

		TTasksPerHostTableModel(String aMasterLocalName, List<String> aListOfNamesOfVMs) {
			// Four fixed columns plus one per VM: task, localized name, master, the VMs, then
			// "Total" last.
			iColumnNames = new String[aListOfNamesOfVMs.size() + 4];
			iColumnNames[0] = "Task";
			iColumnNames[1] = "Localized TaskName";
			iColumnNames[2] = aMasterLocalName;
			iColumnNames[iColumnNames.length - 1] = "Total";
			// VM columns start at index 3, after the master column, in sorted order.
			Collections.sort(aListOfNamesOfVMs);
			int k = 0;
			for (String aName : aListOfNamesOfVMs) {
				iColumnNames[k + 3] = aName;
				k++;
			}
			// Upper-cased names are the keys getValueAt uses; "Total" becomes "TOTAL", which
			// matches TTaskCounters.sTotal, so the last column reads each row's sum.
			iColumnNamesUC = new String[iColumnNames.length];
			for (int i = 0; i < iColumnNames.length; i++) {
				iColumnNamesUC[i] = iColumnNames[i].toUpperCase();
			}
		}

		void setData(List<TTaskCounters> aData) {
			iData = aData;
		}

		//region ===> TTableModel

		@Override
		public int getColumnCount() {
			return iColumnNames.length;
		}

		@Override
		public int getRowCount() {
			return (iData != null) ? iData.size() : 0;
		}

		@SuppressWarnings("boxing")
		@Override
		public Object getValueAt(int aRowIdx, int aColumnIdx) {
			TTaskCounters rowData = iData.get(aRowIdx);
			if (aColumnIdx == 0) {
				return rowData.iTaskName;
			}
			if (aColumnIdx == 1) {
				return rowData.iLocalizedTaskName;
			}
			// Columns from 2 on are looked up by host name. A host with no count for this task
			// shows "-", not 0.
			Number value = rowData.iCounters.get(iColumnNamesUC[aColumnIdx]);
			return value != null ? value : "-";
		}

		//endregion
	}

	private static class TTaskComparator implements Comparator<TTask> {

		//region ===> IComparator

		@Override
		public int compare(TTask aT1, TTask aT2) {
			// Orders tasks by raw task name, in case-sensitive String order.
			return aT1.iTaskName.compareTo(aT2.iTaskName);
		}

		//endregion
	}

	private List<TTaskCounters> calcTasksPerHost() {
		TTaskCounters aTotal;
		List<List<Object>> rawData = new ArrayList<List<Object>>(300 + 5);
		Map<String, TTaskCounters> aTaskCounters = new HashMap<String, TTaskCounters>(20);
		// Summary row named "Total". Its name is matched ignoring case in addCounter, which makes
		// it sum per host across all tasks, and its localized name is blanked.
		aTotal = new TTaskCounters("Total");
		aTotal.iLocalizedTaskName = "";

		// get Tasks per host
		String aSQL_statement = "select TaskName, ExecutionNode, count(*) from WIPTasks " +
				"where ExecutionNode is not null AND Finished is not null " +
				"group by TaskName, ExecutionNode";
		TM_TProxy proxy = null;
		try {
			proxy = new TM_TProxy(iMaster);
			// The SQL groups finished WIP tasks by task and execution node, so each row is one
			// (task, host, count) triple.
			proxy.listQueryResults(rawData, aSQL_statement, 1, 300);

			for (List<Object> row : rawData) {
				String task = row.get(0).toString();
				String host = row.get(1).toString();
				// Rows with an empty host name are skipped and add to neither the task's row nor
				// the Total row.
				if (host != null && host.length() > 0) {
					TTaskCounters rowData;
					if ((rowData = aTaskCounters.get(task)) == null) {
						rowData = new TTaskCounters(task);
						aTaskCounters.put(task, rowData);
					}
					Number aCounterValue = (Number) row.get(2);
					// Each count goes to both the task's own row and the Total row, so the Total
					// row's host columns are column sums.
					rowData.addCounter(host, aCounterValue);
					aTotal.addCounter(host, aCounterValue);
				}
			}
		} catch (Exception e) {
			// On failure the rows gathered so far are still returned, so the table can be partial
			// or empty rather than absent.
			sLogger.error("Problem fetching info about tasks ", e);
		} finally {
			if (proxy != null) {
				// The connection is cancelled on both success and failure.
				proxy.CancelConnection();
			}
		}
		List<TTaskCounters> aData = new ArrayList<TTaskCounters>(aTaskCounters.values());
		// Task rows are sorted by name and the Total row is appended after the sort so it always
		// stays last.
		Collections.sort(aData, new TTaskComparator());
		aData.add(aTotal);
		return aData;

	}

	//endregion

	//region ===> TASKCAPABILITIESPERHOST PANEL

	private JScrollPane buildTaskCapabilitiesPerHostPanel() {
		// Build jTable
		BG_TTable jTable = new BG_TTable(iTableModel2);
		for (int i = 0; i < iTableModel2.iColumnNames.length; i++) {
			jTable.getColumnModel().getColumn(i).setHeaderValue(iTableModel2.iColumnNames[i]);
		}
		// .... Make data centered
		BG_TDefaultTableCellRenderer aTableCellRenderer = new BG_TDefaultTableCellRenderer();
		aTableCellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
		// Same column split as the counts table, but centred, since these cells hold short markers
		// rather than numbers.
		for (int k = 2; k < iTableModel2.iColumnNames.length; k++) {
			TableColumn tableColumn = jTable.getColumnModel().getColumn(k);
			tableColumn.setCellRenderer(aTableCellRenderer);
			jTable.setColumnHeaderAlignment(tableColumn.getModelIndex(), 0);
		}
		// ... Fill ScrollPane
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane.getViewport().setView(jTable);

		return scrollPane;
	}

	private static class TTaskInfo extends TTask {

		/**
		 * Maps upper-cased host name to a marker: "v" when the host lists the task, "np" when an
		 * MNP-Tasks entry for that host also names it.
		 */
		private Map<String, String> iInfo = new HashMap<String, String>(4);

		TTaskInfo(String aTaskName) {
			super(aTaskName);
		}
	}

	private static final class TTaskCapabilitiesPerHostTableModel extends AbstractTableModel {

		//region ===> DATA MEMBERS

		String[] iColumnNames;
		private String[] iColumnNamesUC;
		
		private List<TTaskInfo> iData;

		//endregion

		TTaskCapabilitiesPerHostTableModel(String aMasterLocalName, List<String> aListOfNamesOfVMs) {
			// One column fewer than the counts model: there is no Total column here.
			iColumnNames = new String[aListOfNamesOfVMs.size() + 3];
			iColumnNames[0] = "Task";
			iColumnNames[1] = "Localized TaskName";
			iColumnNames[2] = aMasterLocalName;
			Collections.sort(aListOfNamesOfVMs);
			int k = 0;
			for (String aName : aListOfNamesOfVMs) {
				iColumnNames[k + 3] = aName;
				k++;
			}
			iColumnNamesUC = new String[iColumnNames.length];
			for (int i = 0; i < iColumnNames.length; i++) {
				iColumnNamesUC[i] = iColumnNames[i].toUpperCase();
			}
		}

		void setData(List<TTaskInfo> aData) {
			iData = aData;
		}

		//region ===> TTableModel

		@Override
		public int getColumnCount() {
			return iColumnNames.length;
		}

		@Override
		public int getRowCount() {
			return (iData != null) ? iData.size() : 0;
		}

		@SuppressWarnings("boxing")
		@Override
		public Object getValueAt(int aRowIdx, int aColumnIdx) {
			TTaskInfo rowData = iData.get(aRowIdx);
			if (aColumnIdx == 0) {
				return rowData.iTaskName;
			}
			if (aColumnIdx == 1) {
				return rowData.iLocalizedTaskName;
			}
			// A host with no marker for this task shows "-".
			String value = rowData.iInfo.get(iColumnNamesUC[aColumnIdx]);
			return value != null ? value : "-";
		}

		//endregion
	}

	private List<TTaskInfo> calcTaskCapabilitiesPerHost() {
		Map<String, Object> aMetaInfo = null;
		Map<String, TTaskInfo> aTasks = new HashMap<String, TTaskInfo>(20);
		Map<String, List<String>> infoOnTasks = null;
		Map<String, List<String>> infoOnNPTasks = null;

		// ... Fetch info on Tasks and NPTasks
		TM_TProxy proxy = null;
		try {
			proxy = new TM_TProxy(iMaster);

			// Expected shape is host name to a list of strings, each a task name optionally
			// followed by a space and a trailing word.
			infoOnTasks = (Map<String, List<String>>) proxy.GetDebugInfo("impl2");

			aMetaInfo = (Map<String, Object>) proxy.GetDebugInfo("sat");
			// If this step fails, infoOnTasks may already be set, so the "v" markers are still
			// filled while the "np" pass is skipped.
			infoOnNPTasks = (Map<String, List<String>>) aMetaInfo.get("MNP-Tasks");
		} catch (Exception e) {
			sLogger.error("Problem fetching meta info about tasks ", e);
		} finally {
			if (proxy != null) {
				proxy.CancelConnection();
			}
		}

		// ... Add info on Tasks to our model
		if (infoOnTasks != null) {
			for (String host : infoOnTasks.keySet()) {
				String hostUC = host.toUpperCase();
				List<String> taskInfos = infoOnTasks.get(host);
				for (String taskInfo : taskInfos) {
					// The text before the last space is taken as the task name, so "Render 3"
					// gives "Render". A string with no space, or whose only space is at index 0,
					// is used whole.
					int lastSpaceIdx = taskInfo.lastIndexOf(' ');
					String taskName = lastSpaceIdx > 0 ?
							taskInfo.substring(0, lastSpaceIdx) :
							taskInfo;
					TTaskInfo rowData = aTasks.get(taskName);
					if (rowData == null) {
						rowData = new TTaskInfo(taskName);
						aTasks.put(taskName, rowData);
					}
					// Marks the host as able to run the task; a repeat entry just rewrites "v".
					rowData.iInfo.put(hostUC, "v");
				}
			}
		}

		// ... Adapt model to indicate NP Tasks
		if (infoOnNPTasks != null) {
			// Must run after the "v" pass, since it only upgrades cells already marked "v".
			for (String host : infoOnNPTasks.keySet()) {
				String hostUC = host.toUpperCase();
				List<String> taskNames = infoOnNPTasks.get(host);
				for (String taskName : taskNames) {
					TTaskInfo rowData = aTasks.get(taskName);
					// A task that appears only in the MNP-Tasks list still gets a row, but with no
					// markers, so all its host cells show "-".
					if (rowData == null) {
						rowData = new TTaskInfo(taskName);
						aTasks.put(taskName, rowData);
					}
					if ("v".equals(rowData.iInfo.get(hostUC))) {
						rowData.iInfo.put(hostUC, "np");
					}
				}
			}
		}

		// ... Copy TaskInfos to List
		TTaskInfo[] taskInfoArray = aTasks.values().toArray(new TTaskInfo[0]);
		// Copied into a new ArrayList so the sort below works on a list independent of the map.
		List<TTaskInfo> aData = new ArrayList<TTaskInfo>(Arrays.asList(taskInfoArray));

		// ... And return sorted data
		Collections.sort(aData, new TTaskComparator());
		return aData;
	}

	//endregion

}
