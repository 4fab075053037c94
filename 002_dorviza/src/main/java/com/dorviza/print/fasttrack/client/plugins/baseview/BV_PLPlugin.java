/*
 * Provides the base for view plugins, tying a view panel to a frame context and to JM_Manager. The
 * constructor subscribes to server start and stop notices, and init stores the context and adds a
 * listener for its events. The first show registers the frame with JM_Manager; every show pushes
 * the context's current job through updateJob, which job selection events and server restarts also
 * call. Menu actions come from the view panel for refresh and columns and from the frame's task
 * launcher client otherwise. destroy undoes the registrations and frees the view panel, and init
 * must run before show because show reads iContext.
 */
package com.dorviza.print.fasttrack.client.plugins.baseview;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.general.BGUtilities;
import com.barco.bg.core.server.ui.general.BG_IFreeable;
import com.barco.bg.core.server.ui.general.BG_TAction;
import com.barco.bg.core.server.ui.general.BG_TFree;
import com.barco.bg.core.server.ui.pilot2.PL_IFrameContext;
import com.barco.bg.core.server.ui.pilot2.PL_IPlugin;
import com.barco.bg.core.server.ui.pilot2.PL_TFrame;
import com.barco.bg.core.server.ui.pilot2.eb.PL_IHandler;
import com.barco.bg.core.server.ui.pilot2.jobs.PL_TJobElement;
import com.dorviza.print.fasttrack.client.JobModel.JM_Log;
import com.dorviza.print.fasttrack.client.JobModel.JM_Manager;
import com.dorviza.print.fasttrack.client.task.FastTrackServerListener;
import com.dorviza.print.fasttrack.client.task.FastTrackServerNotifier;
import com.dorviza.print.fasttrack.client.task.TaskLauncherClient;

import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * Abstract base class for the plugins of this project.
 */
public abstract class BV_PLPlugin extends PL_IPlugin {
	
	static {
		// Loaded once when the class is initialized, before any plugin instance exists.
		Loc.addDatabase("fasttrack_plugins");
		Loc.addDatabase("fasttrack_task");
		Loc.addDatabase("fileinfo");
	}

    /** the framecontext that owns this plugin */
	protected PL_IFrameContext iContext;
    
    /** The viewPanel used in this plugin */
    protected BV_MainPanel iViewPanel = null;

    /** Actions */
    private static BG_TAction[] sActions = null;
    
    /**
     * Static, so only the very first show of any plugin in the process schedules the deferred
     * refresh.
     */
    private static boolean sFirstInit = true;
    
	private PL_TFrame iMainFrame = null;

	/**
	 * Focusability saved by show and restored by hide.
	 */
	private boolean iRootFocusable;
    
    private boolean iInitialized = false;
    
    private PL_TJobElement iCurrentJob = null;
    
    private EventBrokerHandler iEventBrokerHandler = new EventBrokerHandler();
    private FastTrackServerHandler iFastTrackServerHandler = new FastTrackServerHandler();
    
    public BV_PLPlugin() {
    	// Added at construction and removed in destroy.
    	FastTrackServerNotifier.getInstance().addListener(iFastTrackServerHandler);
    }
    
    public void init(PL_IFrameContext aContext) {
    	JM_Log.debug("init");
    	iContext = aContext;
        try {
        	// A failure is logged; the plugin then gets no job selection events.
        	iContext.AddListener(iEventBrokerHandler);
      } catch (Exception e) {
            JM_Log.error("pl_ihandler problem: ", e);
      }
    }
    
    public TaskLauncherClient getTaskLauncherClient() {
      return JM_Manager.getInstance().getTaskLauncherClient(getMainFrame());
    }
	
	/**
	 * returns the view type of this plugin
	 */
	public abstract int getViewType();
    	
	/**
	 * registers the frame on the first show and updates the current job
	 */
	public void show() {
		/**
		 * do this only the first time
		 */
		if(!iInitialized){
		  // The panel must already be inside a frame by the first show, since the frame is found
		  // from it and kept for later JM_Manager calls.
		  iMainFrame = (PL_TFrame) BGUtilities.FrameForComponent(getPanel());
		  try {
			JM_Manager.getInstance().addFrame(iContext,iMainFrame);
		  } catch (Exception e) {
			JM_Log.error(e.getMessage(), e);
		  }
		  
		  iInitialized = true;
		}
		// Runs on every show, so the frame's job follows the context even if it changed while
		// hidden.
		updateJob((PL_TJobElement)iContext.GetJob());
		
		/**
		 * keep the root pane from taking the keyboard focus while this plugin
		 * is shown; the previous value is restored in hide()
		 */
		JRootPane lRoot = getPanel().getRootPane();
		if(lRoot != null) {
			// The old value is saved before clearing so hide can put it back.
			iRootFocusable = lRoot.isFocusable();
			lRoot.setFocusable(false);
		}
		if(sFirstInit) {
			sFirstInit = false;
			refreshLater();
		}
	}
	
	public void hide() {   
		((BV_MainPanel)getPanel()).taskId2Clipboard();
        JRootPane lRoot = getPanel().getRootPane();
        if(lRoot != null) 
        	lRoot.setFocusable(iRootFocusable);
	}

	/**
	 * this method destroys this plugin
	 */
	public void destroy() {
		JM_Log.debug("destroy() [" + this.getClass().getName() + "]");
		FastTrackServerNotifier.getInstance().removeListener(iFastTrackServerHandler);
		try {
			// Each cleanup step catches and logs its own error so the remaining steps still run.
			JM_Manager.getInstance().removeFrame(iMainFrame);
		} catch (Exception e) {
			JM_Log.error(e.getMessage(), e);
		}
		
		try {
			iContext.RemoveListener(iEventBrokerHandler);
		} catch (Exception e) {
			JM_Log.error("pl_ihandler problem: ", e);
		}
		
		if(iViewPanel != null) {
			// After the generic free, the panel's own BGFree takes it out of the shared event
			// handler's panel set.
			BG_TFree.BGFree(iViewPanel);
			((BG_IFreeable)iViewPanel).BGFree();
		}
	}
	
	/**
	 * returns the actions that this plugin requires (or null)
	 */
	public BG_TAction[] getActions() {
		return sActions;
	}
	

	/** Returns the action for a menu item. 
	 * 
	 * */
	public Action GetActionForMenuItem(String aIdentifier) {

		// Without a view panel, "refresh" falls through to the task launcher client; "columns"
		// gives no action because its menu item comes from getMenuItem instead.
		if ("refresh".equals(aIdentifier) && iViewPanel != null) {
			return iViewPanel.getRefreshAction();
		} else if("columns".equals(aIdentifier)) {
			return null;
		} else {
			return JM_Manager.getInstance().getTaskLauncherClient(getMainFrame()).getAction(aIdentifier);
		}
	}
	
	public JMenuItem getMenuItem(String aIdentifier) {
		if("columns".equals(aIdentifier) && iViewPanel != null) {
			return iViewPanel.getMenuColumns();
		} else {
			return super.getMenuItem(aIdentifier);
		}
	}
		
	/**
	 * Defines which menu items will be hidden in this plugin.
	 */
	public ArrayList<String> GetHiddenMenuItems() {
		// The list from the task launcher client is extended in place with three more ids.
		ArrayList<String> result = getTaskLauncherClient().getHiddenMenuItems(getViewType());
		result.add("viewtasks");
		result.add("viewfavorites");
		result.add("orgfav");
		
		return result;
	}
	
	public PL_TFrame getMainFrame() {
		return iMainFrame;
	}
	
	/**
	 * Sets a new current job that may have been selected
	 */
	private void updateJob(PL_TJobElement aJob){
		iCurrentJob = aJob;
		// A null job passes a null job id to setJob for this frame.
		String lJobId = aJob==null?null:aJob.GetWrapper().getJID();
		PL_TFrame lFrame = getMainFrame();
		JM_Manager.getInstance().setJob(lFrame, lJobId);
	}
	
	private void refreshLater() {
    	SwingUtilities.invokeLater(new Runnable() {
    		public void run() {
    			// Runs later on the event dispatch thread; the panel is refreshed only when
    			// initStatic returns false.
    			if(!TaskLauncherClient.initStatic(true, iMainFrame)) {
    				((BV_MainPanel)getPanel()).refresh();
    			}    			
    		}
    	});
    }
		
	private class EventBrokerHandler extends PL_IHandler {
        public EventBrokerHandler() {
            super(null);
        }

        public void HandleCEEvent(Hashtable<?,?> aHashtable) {
        	JM_Log.debug("HandleCEEvent");
            // Context events are expected to carry an Operation entry.
            if (aHashtable.get("Operation").equals("JobSelected")) {
            	PL_TJobElement lJob = null;
            	// A JobSelected event without a Job entry clears the current job.
            	if(aHashtable.containsKey("Job")){
                    lJob = (PL_TJobElement)aHashtable.get("Job");
            	}
				updateJob(lJob);
			}else if(aHashtable.get("Operation").equals("WindowClosing")){
				try {
					// On window closing, this handler removes itself from the context.
					iContext.RemoveListener(this);
				} catch (Exception e) {
					JM_Log.error("pl_ihandler problem: ", e);
				}
			}
		}
        
        public void HandleEBEvent(Hashtable<?,?> aHashtable) {
        	
        }
	}
	
	/**
	 * When the server is started/stopped, the current job is set again
	 */
	private class FastTrackServerHandler implements FastTrackServerListener {

		public void serverStarted() {
			// Pushes the same job again so JM_Manager resets it after the server starts or stops.
			if(iCurrentJob != null) {
				updateJob(iCurrentJob);
			}
		}

		public void serverStopped() {
			if(iCurrentJob != null) {
				updateJob(iCurrentJob);
			}
		}
		
	}
}
