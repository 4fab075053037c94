/*
 * Provides the base Swing panel for job views, laid out with a BorderLayout, and a static event
 * broker handler shared by all panels. The first panel constructed creates that handler and
 * registers its listener. Later panels only join the handler's panel set, and BGFree takes a panel
 * out of it. On a job event, the handler clears that job's entry in a static server-mode cache and
 * calls updateEventBroker on each registered panel showing that job. Other helpers resolve the
 * frame, job id and job model through JM_Manager, classify pages, and copy the selected item's
 * task id to the frame's clipboard while holding a read lock on the job model.
 */
package com.dorviza.print.fasttrack.client.plugins.baseview;

import com.barco.bg.core.server.bgtypes.BG_THumanReadableOutputStream;
import com.barco.bg.core.server.eventbroker.EB_IHandler;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.gen.eb.BG_TEBListener;
import com.barco.bg.core.server.ui.general.BGUtilities;
import com.barco.bg.core.server.ui.general.BG_IFreeable;
import com.barco.bg.core.server.ui.pilot2.PL_TFrame;
import com.dorviza.print.fasttrack.client.JobModel.JM_Client;
import com.dorviza.print.fasttrack.client.JobModel.JM_Log;
import com.dorviza.print.fasttrack.client.JobModel.JM_Manager;
import com.dorviza.print.fasttrack.client.task.SelectionSource;
import com.dorviza.print.fasttrack.client.task.TaskLauncherClient;
import com.dorviza.print.fasttrack.server.entity.Page;
import com.dorviza.print.fasttrack.server.entity.StatusEntity;
import com.dorviza.print.fasttrack.server.entity.ValueObject;
import com.dorviza.print.fasttrack.server.interfaces.MultipleStatus;
import com.dorviza.print.fasttrack.server.interfaces.Status;
import com.dorviza.print.fasttrack.server.lib.CommonLib;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

/**
 * Abstract base class for each main or table view in each plugin.
 */
public abstract class BV_MainPanel extends JPanel implements BG_IFreeable {
	
	/**
	 * Name of the configuration set that holds all view settings; both static property helpers
	 * read and write through it.
	 */
	public static final String cCfsProperties = "Views";

	/** A yes/no view setting kept in the config server under the views' properties. */
	public static boolean getBoolCfsProperty(String pKey, boolean pDefault) {
		Object lValue = BV_Configuration.getInstance(cCfsProperties).getProperty(pKey, Boolean.valueOf(pDefault));
		// A stored Boolean is returned as is; any other value is parsed from its string form, so
		// "TRUE" gives true while a missing or other value, such as "yes" or null (read as
		// "null"), gives false.
		return lValue instanceof Boolean ? ((Boolean) lValue).booleanValue() : Boolean.parseBoolean(String.valueOf(lValue));
	}

	public static void setBoolCfsProperty(String pKey, boolean pValue) {
		BV_Configuration.getInstance(cCfsProperties).setProperty(pKey, Boolean.valueOf(pValue));
	}
	
	protected final Integer iSynchroVar = 0;

	private Action iRefreshAction = null;

	private JMenuItem iColumnMenuItem = null;
		
    /**
     * Maps a job id to its cached server mode (1 for files, 2 for pages); it is shared by all
     * panels and emptied per job by the event handler.
     */
    private static Hashtable<String, Integer> sServerMode = new Hashtable<String, Integer>();
	
	private static BG_TEBListener sEBListener = null;
    private static EventBrokerHandler sEBHandler = null;
	
	
	public BV_MainPanel() {
		super();
		
		setLayout(new BorderLayout());
		
        // Only the first constructed panel creates the shared handler, passing itself so it is in
        // the panel set from the start; if registration throws, the warning is logged but
        // sEBHandler stays set, so later panels also skip registration.
        if (sEBHandler == null) {
        	sEBHandler = new EventBrokerHandler(this);
        	try { 
                // The filter limits delivered events to job updates coming from the element
                // server.
                Hashtable filter = new Hashtable();
                filter.put("ElemType", "job");
                filter.put("Operation", "JobUpdated");
                filter.put("Type", "ElemServer");
                sEBListener = Finder.getEBListener();
                sEBListener.AddFilter(filter);
                sEBListener.AddEBListener(sEBHandler);
        	} catch (Exception e) {
        		JM_Log.warn("Unable to register event broker listener: " + e.getMessage(), e);
        	};
        } else {
        	sEBHandler.addPanel(this);
        }
	}
	

	
	public abstract String getViewIdentifier();
	
	protected abstract void showColumnSelectionDialog(ActionEvent aEvent);
	
	protected abstract JMenuItem createColumnMenuItem();
	
	public JMenuItem getMenuColumns() {
		// The subclass factory runs once per panel; if it returns null, the next call tries again.
		if (iColumnMenuItem == null) {
			iColumnMenuItem = createColumnMenuItem();
		}
		return iColumnMenuItem;
	}
	

	public abstract void refresh();
	
	
	public void BGFree() {
		// Only removes this panel from the shared handler; the static listener itself stays
		// registered for the other panels.
		if (sEBHandler != null)
			sEBHandler.removePanel(this);
	}


	
	/**
	 * Walks up from the child's parent, not the child itself, and returns the nearest enclosing
	 * BV_MainPanel, or null when no ancestor is one.
	 */
	public static BV_MainPanel getViewPanel(Component aChild) {
		BV_MainPanel result;
		
		Container lParent = aChild.getParent();
		while (lParent != null && !(lParent instanceof BV_MainPanel)) {
			lParent = lParent.getParent();
		}
		result = (BV_MainPanel) lParent;
		
		return result;
	}

	
	/**
	 * return the jobId
	 */
	public String getJobId() {
		return JM_Manager.getInstance().getJobId(getFrame());
	}
	

	public PL_TFrame getFrame(){	
		// The cast requires the frame containing this panel to be a PL_TFrame.
		return (PL_TFrame) BGUtilities.FrameForComponent(this);
	}

	public JM_Client getJobModel() {
		return JM_Manager.getInstance().getJobModel(getFrame());
	}

	/**
	 * packs the window that holds the root pane of this panel, if any
	 */
	public void updateFrame() {
		Container lRoot = getRootPane();
		if(lRoot == null) return;
		// The root pane's parent is the enclosing window; nothing is packed while the panel is not
		// yet in a window.
		lRoot = lRoot.getParent();
		if(lRoot == null) return;
		if (lRoot instanceof Window) ((Window)lRoot).pack();
	}

	
	/**
	 * Returns the first element in iteration order and removes every other one, e.g. [a, b, c]
	 * returns a and leaves [a]; an empty collection throws NoSuchElementException, and the
	 * iterator must support remove.
	 */
	public static Object trimFirst(Collection<?> aCollection) {
		Object result;
		
		Iterator<?> lIterator = aCollection.iterator();
		result = lIterator.next();
		while (lIterator.hasNext()) {
			lIterator.next();
			lIterator.remove();
		}
		
		return result;
	}

	
	/**
	 * Suffix for localization keys, used only when the pack license is on and the CP license is
	 * off.
	 */
	public static String getLocPackStr() {
		if (JM_Manager.isLicensePack() && !JM_Manager.isLicenseCP())
			return ".Pack";
		else
			return "";
	}
	
	// return 0 for invalid page or unexpected error
	// return 1 for files
	// return 2 for pages within a PDF layer
	public static int getPageMode(JM_Client aJobModel, Page aPage) {
		int result = 0;	
		try {
			// The read lock covers both file lookups and is released in finally.
			aJobModel.lockRead();

			String lFileType = "";
			try {
				// Prefers the normalized file's type; if that chain throws, the page layer's
				// incoming file is used, and if that also throws the outer catch leaves the result
				// at 0.
				lFileType = aPage.getTheNormalizedFile().getTheFileProxy().getFileType();
			} catch (Exception e) {
				lFileType = aPage.getTheLayer().getTheIncomingFile().getTheFileProxy().getFileType();
			}

			// Any type starting with "PDF" gives 2; any other type, including an empty string,
			// gives 1.
			if (lFileType.startsWith("PDF"))
				result = 2;
			else
				result = 1;
		} catch (Exception e) {
			// do nothing
		} finally {
			aJobModel.unlockRead();
		}

		return result;
	}

	
	//returns 0 when error, returns 1 when files mode, 2 when pages mode
	public static int getServerMode(JM_Client aJobModel) {
		String lJobId = aJobModel.getJobId();
		// The job server is asked only on a cache miss; a failure returns 0 and is not cached, so
		// the next call asks again. Example: scope mode "PDF" caches and returns 2, any other mode
		// 1.
		Integer lMode = sServerMode.get(lJobId);
		if (lMode == null) {
			try {
				if ("PDF".equals(Finder.getJobServer().GetJob(lJobId).getScopeMode())) {
					lMode = 2;
				} else {
					lMode = 1;
				}
				sServerMode.put(lJobId, lMode);
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}			
		}
		return lMode;
	}

	
	/**
	 * Hook the shared event handler calls when a job update arrives for this panel's job; the
	 * default does nothing.
	 */
	protected void updateEventBroker() {
		
	}
	
	
	/**
	 * returns the popup menu items for the given component, or null
	 * @param aSource the component the popup menu is shown for.
	 */
	protected JMenuItem[] getPopupMenuItems(Component aSource) {
		return null;
	}
	

	public Action getRefreshAction() {
		if (iRefreshAction == null) {
			// Created once per panel with name "Refresh" and command "refresh", no icon or
			// tooltip; triggering it calls refresh().
			iRefreshAction = new RefreshAction( "Refresh", "refresh", null, null);
		}
		return iRefreshAction;
	}

	
	public static void updateTable(BV_Table aTable) {
		((BV_TableAdapter) aTable.getModel()).getWorker().resync();
	}
	public static void updateThumbs(BV_Thumbs aThumbs) {
		aThumbs.getModel().getWorker().resync();
	}
		
	public void taskId2Clipboard() {
		// Uses the selection observer that currently has focus in this frame's task launcher
		// client.
		taskId2Clipboard(JM_Manager.getInstance().getTaskLauncherClient(getFrame()).getFocusedObserver());
	}
	
	/**
	 * Finds the primary key of the first selected item, looks up its status and stores the normal
	 * status's task id in the frame clipboard; any missing piece ends the method silently.
	 */
	public void taskId2Clipboard(final TaskLauncherClient.SelectionObserver aSO) {
		if(aSO == null) return;
		
		SelectionSource lSelSource = aSO.getSelectionSource();
		
		ValueObject lLastPrimaryKey = null;
		
		final JM_Client lJobModel = getJobModel();
		// Checked before locking, so the finally block never unlocks a null model.
		if(lJobModel == null) {
			JM_Log.debug("No job model set for this = "+this);
			return;
		}
		try {
			lJobModel.lockRead();
			if(lSelSource instanceof BV_Table) {
				int lSelRow = ((BV_Table)lSelSource).getSelectedRow();
				// Guards against no selection (-1) and a row past the end before mapping the view
				// row through getIndexes to the model object.
				if (lSelRow < 0
						|| lSelRow >= ((BV_Table) lSelSource).getRowCount())
					return;
			    BV_TableAdapter lModel = (BV_TableAdapter)((BV_Table)lSelSource).getModel();
			    lLastPrimaryKey = lModel.getModelObject(lModel.getIndexes()[lSelRow]); //this is an entity object, not a BV_ListRow!
			}
			else if(lSelSource instanceof BV_Thumbs) {
				int[] lSelRows = ((BV_Thumbs)lSelSource).getSelectedIndices();
				// With several thumbnails selected, only the first selected index is used; keys
				// that are not ValueObjects are ignored.
				if(lSelRows.length == 0) return;
			    Object lKey = ((BV_Thumbs)lSelSource).getModel().getThumbAt(lSelRows[0]).getPrimaryKey();
			    if (!(lKey instanceof ValueObject))
			    	return;
			    lLastPrimaryKey = (ValueObject)lKey;
			}
			
			if (lLastPrimaryKey==null)
				return;

			// look in the cache for the real statusentity, but fallback on the datastatuses
			MultipleStatus lStatus = lJobModel.getMaxStatus(lLastPrimaryKey.getId());
			if (lStatus==null && lLastPrimaryKey instanceof StatusEntity) {
				lStatus = CommonLib.getCachedStatus(lJobModel, (StatusEntity)lLastPrimaryKey);
			}
			
			if (lStatus == null)
				return;
			JM_Manager
			.getInstance()
			.getFrameContext(getFrame())
			.addClipboardElement("Task", lStatus.getStatus(Status.TYPE_NORMAL).getTaskId());
			
		} catch(Exception e) {
			// Errors are logged and the read lock is still released in finally.
			JM_Log.error(e.getMessage(), e);
		} finally {
			lJobModel.unlockRead();
		}
	}

	/**
	 * Holds the panels in insertion order; adding a panel twice keeps one entry.
	 */
	private static class EventBrokerHandler implements EB_IHandler {
        
        private BG_THumanReadableOutputStream iCons;
        private LinkedHashSet<BV_MainPanel> iPanels = new LinkedHashSet<BV_MainPanel>();
        
        public EventBrokerHandler(BV_MainPanel aPanel) {
            super();
            
            // Writes event dumps to standard output when debug logging is on.
            iCons = new BG_THumanReadableOutputStream(System.out);
            addPanel(aPanel);
        }
        
        public void addPanel(BV_MainPanel aPanel) {
        	iPanels.add(aPanel);
        }
        
        public void removePanel(BV_MainPanel aPanel) {
        	iPanels.remove(aPanel);
        }
		
        @SuppressWarnings("rawtypes")
        public void HandleEvent(Hashtable aHashtable) {
        	// Type and element type are checked again here; the operation is not. The job's cached
        	// server mode is cleared even when no panel shows that job.
        	if ("ElemServer".equals((String) aHashtable.get("Type"))
    				&& "job".equals((String) aHashtable.get("ElemType"))) {
                String lJobId = (String) aHashtable.get("ID");
                if (lJobId != null) {
                    sServerMode.remove(lJobId);
                    
        			Iterator<BV_MainPanel> lIt = iPanels.iterator();
        			while (lIt.hasNext()) {
        				BV_MainPanel lPanel = lIt.next();
        				// Only panels whose current job id matches the event's ID are told to
        				// update.
        				if (lJobId.equals(lPanel.getJobId())) {
                            if (JM_Log.isDebug()) {
                                try {
                                    iCons.WriteObject(aHashtable);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                System.out.println();
                            }
        					lPanel.updateEventBroker();
        				}
        			}
                }
            }
        }
	}
	
	private class RefreshAction extends AbstractAction {
		public RefreshAction(String aName, String aCommand, Icon aIcon, String aToolTip) {
			super();
			if (aName != null) {
				putValue(NAME, aName);
			}
			putValue(ACTION_COMMAND_KEY, aCommand);
			if (aToolTip != null) {
				putValue(SHORT_DESCRIPTION, aToolTip);
			}
			if (aIcon != null) {
				putValue(SMALL_ICON, aIcon);
			}
		}
		
		public void actionPerformed(ActionEvent aEvent) {
			refresh();
		}
	}
	
}
