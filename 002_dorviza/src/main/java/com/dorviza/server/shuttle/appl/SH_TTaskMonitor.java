/*
 * Shows the current user's tasks in a table inside a Swing panel, optionally narrowed by a
 * predicate, and publishes a localized count of shown and selected tasks as the "status" property.
 * A predicate passed to setPredicate goes through a debouncer. When the debouncer fires,
 * FilterChangeHandler copies the latest predicate into ShuttleFilterContext and refreshes the
 * model. That context supplies both the database filter set for the query and the in-memory
 * isFiltered check. Column action plugins are only installed once setProxyProvider has been
 * called. BGFree detaches the listeners registered in the constructor.
 */
package com.dorviza.server.shuttle.appl;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.elm.job.J_TJobWrapper;
import com.barco.bg.core.server.filter.sql.SQL_TQueryBuilder;
import com.barco.bg.core.server.gen.db.DB_TFilter;
import com.barco.bg.core.server.gen.db.DB_TFilterSet;
import com.barco.bg.core.server.monitor.application.TM_TTask;
import com.barco.bg.core.server.monitor.application.table.TM_IColActionPlugIn;
import com.barco.bg.core.server.monitor.application.table.TM_IColActionPlugInFactory;
import com.barco.bg.core.server.monitor.application.table.TM_ITablePopupListener;
import com.barco.bg.core.server.monitor.application.table.TM_TScrollDataReader;
import com.barco.bg.core.server.monitor.application.table.TM_TSimpleFilterContext;
import com.barco.bg.core.server.monitor.application.table.TM_TTable;
import com.barco.bg.core.server.monitor.application.table.TM_TTableModel;
import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ui.Security.Authentication.UserInfo.UserInfo;
import com.barco.bg.core.server.ui.general.BG_TPopupMenu;
import com.barco.bg.core.server.ui.general.BG_TScrollPane;
import com.barco.bg.core.server.ui.general.predicate.BG_TPredicateDebouncer;
import com.barco.bg.core.server.ui.pilot2.fw.PL_TProxyProvider;
import com.barco.bg.core.server.ui.pilot2.plugins.tasks.PL_TTasksFilter;
import com.dorviza.core.predicate.BG_IPredicate;
import com.dorviza.core.predicate.BG_TPredicateEvaluator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class SH_TTaskMonitor extends JPanel {
	/**
	 * Property name used by setStatus; listeners registered under it receive texts such as the
	 * task count built in updateStatus.
	 */
	public static final String STATUS_PROPERTY_NAME = "status";

	static {
		// Loads the localization databases once, when the class is initialized; a failure is
		// printed and not rethrown, so class loading still succeeds.
		try {
			Loc.addDatabase("monitor");
			Loc.addDatabase("todolist");
			Loc.addDatabase("todo_utl");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// Instance variables
	// ------------------
	private TM_TTableModel iTableModel;
	private TM_TTable iTable;
    /**
     * Holds the fixed user filter, the job id and the applied predicate; the table model consults
     * it for both queries and row filtering.
     */
    private ShuttleFilterContext iTableContext;
	private Hashtable<String, Object> iUserSettings;
	private PL_TProxyProvider iProxyProvider;
	/**
	 * Used by ShuttleFilterContext.isFiltered to test a loaded task against the predicate in
	 * memory.
	 */
	private BG_TPredicateEvaluator<TM_TTask> iPredicateEvaluator;
	/**
	 * Turns the predicate into a DB_TFilterSet in ShuttleFilterContext.getFilterSet, so the query
	 * itself is narrowed.
	 */
	private SQL_TQueryBuilder iFilterSetFactory;
	private BG_TPredicateDebouncer iPredicateDebouncer;
	/**
	 * Latest predicate from setPredicate; it reaches the table context only when the debouncer
	 * fires.
	 */
	private BG_IPredicate iPredicate;
    private ListSelectionHandler iListSelectionHandler = new ListSelectionHandler();
	private TablePopupHandler iTablePopupHandler;
	private TableModelHandler iTableModelHandler;
	private String iStatus;
	
	// Constructor and initialization
	// ------------------------------
	public SH_TTaskMonitor() {
        iTable = new TM_TTable(true);
        iTable.setOpenTasks(false);
		// The popup handler receives the table's own action map, so its menu items trigger the
		// same actions as the table.
		iTablePopupHandler = new TablePopupHandler(iTable.getTableActions());
		iTable.setTablePopupListener(iTablePopupHandler);

        // Create and initialize the table context
        // ---------------------------------------
        iTableContext = new ShuttleFilterContext();
		// The context needs the table before the model that reads through it is built.
		iTableContext.setTable(iTable);
	
        // Create predicate and set up debouncing
        // --------------------------------------
        iPredicateEvaluator = PL_TTasksFilter.getPredicateEvaluator(null);
        iFilterSetFactory = PL_TTasksFilter.getQueryBuilder(null);
        iPredicateDebouncer = new BG_TPredicateDebouncer();
        // Every "predicate" change from the debouncer reapplies iPredicate and refreshes the
        // table.
        iPredicateDebouncer.addPropertyChangeListener("predicate", new FilterChangeHandler());

        // Create the table model
        // ----------------------
        TM_TScrollDataReader reader = new TM_TScrollDataReader(null);
        // The reader has no proxy provider yet; setProxyProvider attaches one later.
        iTableModel = new TM_TTableModel(reader,iTableContext);
		iTableModelHandler = new TableModelHandler();
		// Model changes recompute the status text, so row counts stay current after each refresh.
		iTableModel.addTableModelListener(iTableModelHandler);
		iTable.setTableModel(iTableModel);

        // Create a scroll pane 
        // --------------------
		BG_TScrollPane pane = new BG_TScrollPane(iTable);
		// No border for the scroll pane
		pane.setBorder(BorderFactory.createEmptyBorder());

        // Layout
        // ------
        setLayout(new BorderLayout());
        add(pane,BorderLayout.CENTER);

        // Column setttings 
        // ----------------
        iTable.setColumnSettings(getDefaultTableColumnsWithJob());
		iTable.setSortingEnabled(false);
		iTable.setHideColumnEnabled(false);

		// Registers the table's delete action under the "delete" key of the action map, where key
		// bindings using that name look it up.
		iTable.getActionMap().put("delete", iTable.getAction("delete"));
		// Selection changes also recompute the status text.
		iTable.getSelectionModel().addListSelectionListener(iListSelectionHandler);
	}

	// Class specific methods
	// ----------------------
	public void setProxyProvider(PL_TProxyProvider pProxyProvider) {
		// Must be stored first: createColumnActionPlugin returns null while iProxyProvider is
		// null, so without it no plugins would be installed.
		iProxyProvider = pProxyProvider;
	    ((TM_TScrollDataReader)iTableModel.getTableDataReader()).setProxyProvider(iProxyProvider);
		installStageColumnActionPlugins(iTable);

		iTable.groupWorkflows();
    }

	public void update()
	{
        // Reloads rows through the reader, using the context's current filter set, job id and
        // predicate.
        iTableModel.refreshModel();
	}
	
	public void updateLater()
    {
        // Queues the refresh on the Swing event thread, so callers on other threads can request
        // it.
        SwingUtilities.invokeLater(
            new Runnable() {
                public void run() {
                    update();
                }
            }
        );
    }
	
    public void setStatus(String pValue)
    {
        Object old = iStatus;
        iStatus = pValue;
        // Swing skips the event when old and new values are equal and non-null, so an unchanged
        // status text notifies no one.
        firePropertyChange(STATUS_PROPERTY_NAME,old,iStatus);
    }

    public String getStatus()
    {
        return iStatus;
    }

    /**
     * Get the task menu actions for the table
     * @return the task menu actions. 
     */
    public Hashtable<?,?> getTaskMenuActions() {
        return iTable.getTableActions();
    }
    
    public Hashtable<String, Object> getUserSettings() {
        // The same Hashtable is returned on every call, so entries supplied through
        // setUserSettings are kept; only "TableColumns2" is overwritten with the live column
        // settings.
        if (iUserSettings==null) {
            iUserSettings = new Hashtable<String, Object>(); 
        }
        iUserSettings.put("TableColumns2", iTable.getColumnSettings());
        return iUserSettings;
    }

    public void setUserSettings(Hashtable<String, Object> pUserSettings) {
        iUserSettings = pUserSettings;
        // Without the key, the current column layout stays as it is.
        if (iUserSettings.containsKey("TableColumns2")) {
            iTable.setColumnSettings(iUserSettings.get("TableColumns2"));
        }
    }

    public void setPredicate(BG_IPredicate pPredicate) {
        iPredicate = pPredicate;
        // The table context is not updated here; the change is applied when the debouncer fires
        // its "predicate" event.
        iPredicateDebouncer.setPredicate(pPredicate);
    }

    public void setJob(J_TJobWrapper pJob) {
        // A null job clears the job id; the refresh is immediate rather than debounced.
        iTableContext.setJID(pJob==null?null:pJob.getJID());
        update();
    }

	public void selectTask(String taskId)
	{
		iTable.selectTask(taskId);
	}
		
	public void BGFree() {
		// Removes the three listeners added in the constructor.
		iTable.getSelectionModel().removeListSelectionListener(iListSelectionHandler);
		iTableModel.removeTableModelListener(iTableModelHandler);
		iTable.removeTablePopupListener(iTablePopupHandler);
	}
	
	private static Hashtable getDefaultTableColumnsWithJob() {
		Hashtable hashtable = new Hashtable(2);
		// Builds 38 column slots whose column id defaults to -1 and whose width defaults to 50.
		// The first eight slots are then set, e.g. slot 1 shows column 28 and slot 7 shows column
		// 10.
		Vector<Integer> cols = new Vector<Integer>(38);
		Vector<Integer> sizes = new Vector<Integer>(38);
		int i, NrOfCols = 38;
	    for (i=0;i<NrOfCols;i++) {
	    	cols.addElement(-1);
	    	sizes.addElement(50);
	    }
	    
	    cols.setElementAt(0,   8);
	    cols.setElementAt(1,  28);
	    cols.setElementAt(2,   6);
	    cols.setElementAt(3,   7);
	    cols.setElementAt(4,  14);
	    cols.setElementAt(5,  15);
	    cols.setElementAt(6,  20);
	    cols.setElementAt(7,  10);
	    
	    hashtable.put("Cols", cols);
	    hashtable.put("Sizes", sizes);
	    return hashtable;
	}

	private TM_IColActionPlugIn createColumnActionPlugin(String className) {
		TM_IColActionPlugIn result=null;
		try {
			// Any failure, such as a missing class or a failed cast, is printed and yields null.
			TM_IColActionPlugInFactory colActionPlugInFactory = (TM_IColActionPlugInFactory) Class.forName(className).newInstance();
			// Without a proxy provider the factory is created but no plugin is requested, so null
			// is returned.
			if(iProxyProvider != null) {
				colActionPlugInFactory.SetProxyProvider(iProxyProvider);
				result= colActionPlugInFactory.GetColActionPlugIn(15);
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		return result;
	}

	private void installStageColumnActionPlugins(TM_TTable table) {
		List<TM_IColActionPlugIn> pluginList = new ArrayList<TM_IColActionPlugIn>();
		// Each factory that yields a plugin is collected; the array installed on column 15 may
		// hold zero, one or two plugins.
		TM_IColActionPlugIn colActionPlugIn = createColumnActionPlugin("com.barco.bg.core.server.todo.todolist.TD_TTMColActionPlugInFactory");
		if (colActionPlugIn != null)
			pluginList.add(colActionPlugIn);
		colActionPlugIn = createColumnActionPlugin("com.dorviza.wfs.bs.pilot.WFS_TTMColActionPlugInFactory");
		if(colActionPlugIn != null)
			pluginList.add(colActionPlugIn);
		TM_IColActionPlugIn[] colActionPlugInArray = new TM_IColActionPlugIn[pluginList.size()];
		pluginList.toArray(colActionPlugInArray);
		table.setColumnActionPlugIns(15, colActionPlugInArray);
	}

    private class FilterChangeHandler implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
            // Reads the outer iPredicate, not the event value, so the refresh reflects the most
            // recent setPredicate call.
            iTableContext.setPredicate(iPredicate);
            update();
        }
    }

    private class ShuttleFilterContext extends TM_TSimpleFilterContext {
        /**
         * Separate from the outer field; set only by FilterChangeHandler, after debouncing.
         */
        private BG_IPredicate iPredicate;

        public ShuttleFilterContext() {
            // Only show tasks of the current user
            DB_TFilterSet filterSet = new DB_TFilterSet();
            // Restricts the query to rows whose column 6 equals the current user's string,
            // captured once when the context is built.
            filterSet.Add(new DB_TFilter(TM_TProxy.ColumnName((short) 6), " = ", UserInfo.Who().toString2()));
            setFilterSet(filterSet);
        }

        public void setPredicate(BG_IPredicate pPredicate) {
            iPredicate = pPredicate;
        }

        public DB_TFilterSet getFilterSet() {
            // Add the predicate filter if one is set.
            DB_TFilterSet filterSet = super.getFilterSet();
            if (iPredicate != null) {
                DB_TFilterSet dbFilterSet = iFilterSetFactory.createFilterSet(iPredicate);
                if (dbFilterSet!=null) {
                    // The predicate's filter set is appended to the base set. When the base set
                    // now holds more than one entry, AddAnd joins them, so both conditions must
                    // hold.
                    filterSet.Add(dbFilterSet);
                    if (filterSet.Size()>1) {
                        filterSet.AddAnd();
                    }
                }
            }
            return filterSet;
        }

        /**
         * A task is kept only if it passes the base filter, its column 6 (the user) equals the current user,
         * and it matches any predicate set.
         */
        public boolean isFiltered(Object pObject) {
            if (!super.isFiltered(pObject))
                return false;
            TM_TTask task = (TM_TTask) pObject;
            if (!UserInfo.Who().toString2().equals(task.GetDataInColumn(6)))
                return false;
            // With no predicate set, every task of the current user that passes the base filter is
            // kept.
            if (iPredicate!=null && !iPredicateEvaluator.evaluate(task, iPredicate))
                return false;
            return true;
        }
    }

    private class ListSelectionHandler implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent event) {
            // Intermediate events during a drag are ignored, so the status is recomputed once the
            // selection settles.
            if (!event.getValueIsAdjusting()) {
                updateStatus();
            }
        }
	}	

	private class TablePopupHandler implements TM_ITablePopupListener {
		private Hashtable<?,?> iTableActions;
		private BG_TPopupMenu iPopupMenu;

		public TablePopupHandler(Hashtable<?, ?> pTableActions) {
			iTableActions = pTableActions;
		}

		public void ShowPopup(Component component, int x, int y) {
			// The menu is built on first use and then reused for later popups.
			if (iPopupMenu == null) {
				createPopupMenu();
			}
			iPopupMenu.show(component,x,y);
		}
		
		private void createPopupMenu() {
			iPopupMenu = new BG_TPopupMenu();	
			iPopupMenu.setAutoSelect(true);
			
			// Each item wraps the table action stored under that name; separators group the
			// output, release/cancel, delete and annotation/details items.
			JMenuItem outputsItem = createPopupMenuItem("openoutputs");
						JMenuItem showInFinderItem = createPopupMenuItem("showoutputinfinder");
						
			JMenuItem releaseItem = createPopupMenuItem("release");
			JMenuItem cancelItem = createPopupMenuItem("cancel");
			
			JMenuItem removeItem = createPopupMenuItem("delete");
					
			JMenuItem annotationItem = createPopupMenuItem("annotation");
			JMenuItem detailsItem = createPopupMenuItem("details");
			
					
						iPopupMenu.add(outputsItem);
						iPopupMenu.add(showInFinderItem);
			iPopupMenu.addSeparator();
			iPopupMenu.add(releaseItem);
			iPopupMenu.add(cancelItem);
			iPopupMenu.addSeparator();
			iPopupMenu.add(removeItem);
			iPopupMenu.addSeparator();
			iPopupMenu.add(annotationItem);
			iPopupMenu.add(detailsItem);								
		}
	
		private JMenuItem createPopupMenuItem(String pAction) {
			JMenuItem menuItem = new JMenuItem((Action)iTableActions.get(pAction));
			// Don't show any accelerator....
			menuItem.setAccelerator(null);
			// ...and no icon either.
			menuItem.setIcon(null);
			return menuItem;
		}

	}
	
	private class TableModelHandler implements TableModelListener {
		public void tableChanged(TableModelEvent e) {
			updateStatus();
		}
	}

	private void updateStatus() {
		// Example: with no selection, 1 row gives the single-task text, while 0 or 5 rows give the
		// multiple-tasks text with that count. With 3 of 10 rows selected, the selected-tasks text
		// receives 3 and 10.
		if (iTable.getSelectedRowCount()==0) {
			if (iTableModel.getRowCount()==1) {
				setStatus(Loc.translate("s.tm.status.onetask"));
			} else {
				setStatus(Loc.translate("s.tm.status.multipletasks",Integer.valueOf(iTableModel.getRowCount())));
			}
		} else {
			setStatus(Loc.translate("s.tm.status.selectedtasks",Integer.valueOf(iTable.getSelectedRowCount()),Integer.valueOf(iTableModel.getRowCount())));
		}
	}
}

// Eof SH_TTaskMonitor.java
