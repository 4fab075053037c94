/*
 * A top-level Swing window that shows a task monitor above a launch panel in a vertical splitter,
 * with a menu bar, a toolbar with a search field, a scope bar and a status bar around them. The
 * constructor builds and lays out all components. The owner then wires the frame through
 * setParent, setProxyProvider and setUserInfo, because menu actions, window closing and job
 * lookups read iParent and iProxyProvider. Window and view state round-trips through one
 * Hashtable: getUserSettings writes it and setUserSettings restores it and picks job or container
 * mode. Private inner handlers route events from child components back into the frame.
 */
package com.dorviza.server.shuttle.appl;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TUserInfo;
import com.barco.bg.core.server.elm.ELM_ENoPermException;
import com.barco.bg.core.server.elm.job.J_TJobWrapper;
import com.barco.bg.core.server.elm.job.J_TProxy;
import com.barco.bg.core.server.monitor.application.table.TM_TDetailsDialog;
import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ui.Message.Msg;
import com.barco.bg.core.server.ui.Security.Authentication.UserInfo.UserInfo;
import com.barco.bg.core.server.ui.general.BGUtilities;
import com.barco.bg.core.server.ui.general.BG_TAppletFrame;
import com.barco.bg.core.server.ui.general.BG_TBottomBarContainer;
import com.barco.bg.core.server.ui.general.BG_TFrame;
import com.barco.bg.core.server.ui.general.BG_TGradientSplitPaneUI;
import com.barco.bg.core.server.ui.general.BG_TPerm;
import com.barco.bg.core.server.ui.general.BG_TSearchField;
import com.barco.bg.core.server.ui.general.BG_TSplitPane;
import com.barco.bg.core.server.ui.general.BG_TSwingUtilities;
import com.barco.bg.core.server.ui.general.BG_TSystem;
import com.barco.bg.core.server.ui.general.BG_TTheme;
import com.barco.bg.core.server.ui.general.BG_TToolbarContainer;
import com.barco.bg.core.server.ui.general.BG_TZeroWidthSplitPaneUI;
import com.barco.bg.core.server.ui.general.predicate.BG_TPredicateEditor;
import com.barco.bg.core.server.ui.general.predicate.BG_TScopeEditor;
import com.barco.bg.core.server.ui.general.predicate.BG_TTemplate;
import com.barco.bg.core.server.ui.pilot2.filters.PL_TScopeBar;
import com.barco.bg.core.server.ui.pilot2.fw.PL_TProxyProvider;
import com.barco.bg.core.server.ui.pilot2.jobs.PL_IJSelectorListener;
import com.barco.bg.core.server.ui.pilot2.jobs.PL_TJSelectorModel;
import com.barco.bg.core.server.ui.pilot2.jobs.PL_TJobElement;
import com.barco.bg.core.server.ui.pilot2.plugins.tasks.PL_TTasksFilter;
import com.barco.bg.core.server.ui.tgf.TGFS_TTicket;
import com.dorviza.core.predicate.BG_IPredicate;
import com.dorviza.core.predicate.BG_IRule;
import com.dorviza.core.predicate.BG_TComparisonPredicate;
import com.dorviza.core.predicate.BG_TCompoundPredicate;
import com.dorviza.core.predicate.BG_TDateRule;
import com.dorviza.server.shuttle.appl.menus.SH_TMenuBar;
import com.dorviza.server.shuttle.appl.menus.SH_TViewMenu;
import com.dorviza.server.shuttle.pilot.SH_TLaunchPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Hashtable;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

/**
 * A frame whose layout and selection state can be saved to and restored from a settings table, and
 * which defers closing, new windows and exit to its SH_TApplication parent.
 */
public class SH_TFrame extends BG_TFrame {
    private SH_TApplication iParent;
    /**
     * Settings table that is kept between calls: getUserSettings refreshes it in place and returns
     * this same instance, and setUserSettings adopts the caller's table as it is.
     */
    private Hashtable<String, Object> iUserSettings;
    /**
     * Latest ticket reported by the launch panel; null means none, and the title then falls back
     * to the default.
     */
    private String iSelectedTicket;
    private boolean iAlone;
    /**
     * Set only from the "Active" settings entry in setUserSettings; window activation does not
     * change it.
     */
    private boolean iMarkedAsActive;
    
	/**
	 * Job/container selection model; build passes it to the toolbar and listens to it, and
	 * setUserSettings picks its mode.
	 */
	private PL_TJSelectorModel iSelectorModel;

	// View
	private PL_TProxyProvider iProxyProvider;

	private BG_TSearchField iSearchField;
	private PL_TScopeBar iScopeBar;

	private SH_TMenuBar iMenuBar;
	private SH_TToolBar iToolbar;
	private BG_TSplitPane iSplitter;

	private SH_TTaskMonitor iTaskMonitor;
	private SH_TLaunchPanel iLaunchPanel;

	private SH_TStatusBar iStatusBar;
	private BG_TBottomBarContainer iStatusBarContainer;

	// Handlers
	private WindowHandler iWindowHandler;
	private TicketChangeHandler iTicketChangeHandler;
	private PropertyChangeHandler iPropertyChangeHandler;

	
	// Constructor
    public SH_TFrame() {
        // The handlers are created before build(), which registers iPropertyChangeHandler and
        // iTicketChangeHandler on child components; built later, those registrations would receive
        // null.
        iWindowHandler = new WindowHandler();
        iTicketChangeHandler = new TicketChangeHandler();
        iPropertyChangeHandler = new PropertyChangeHandler();
        
        setTitle(Loc.translate("sh.title"));
        // Matched by the "UnRegister" call in dispose.
        BG_TAppletFrame.CallMacLinkMethod("Register", this);
        build();
        // Closing does not dispose the frame directly; WindowHandler asks the parent to close it.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(iWindowHandler);
        
        // pack() realizes the preferred layout first, so there is a normal size to return to when
        // the window leaves the maximized state.
        pack();
        setExtendedState(Frame.MAXIMIZED_BOTH);
        	
        if(BG_TSystem.WINDOWS) {
        	setIconImages(BGUtilities.GetIconsForOrphanWindows());
        }
        
        setMinimumSize(new Dimension(280, 300));
    }

    public void setParent(SH_TApplication pParent) {
        iParent = pParent;
    }
    
    /**
     * The launch panel, task monitor and status bar receive the provider first, because the menu
     * actions and scope-bar templates that follow are read from those components and the provider.
     */
    public void setProxyProvider(PL_TProxyProvider pProxyProvider) {
        iLaunchPanel.setProxyProvider(pProxyProvider);
        iTaskMonitor.setProxyProvider(pProxyProvider);
        iStatusBar.setProxyProvider(pProxyProvider);

        iMenuBar.getFileMenu().setLaunchAction(iLaunchPanel.getLaunchAction());
        iMenuBar.getTaskMenu().setActions(iTaskMonitor.getTaskMenuActions());

        // Task templates from the provider are copied into an array, the form the predicate editor
        // takes.
        Collection<BG_TTemplate> pTemplates = PL_TTasksFilter.getTemplates(pProxyProvider);
        BG_TTemplate[] pArray = new BG_TTemplate[pTemplates.size()];
        pTemplates.toArray(pArray);
        iScopeBar.getPredicateEditor().setTemplates(pArray);

        // Stored last; getJob and setJobUsed read it, so a job selection needs this call first.
        iProxyProvider = pProxyProvider;
    }

    public PL_TProxyProvider getProxyProvider() {
    	return iProxyProvider;
    }

    public void setServerName(String pServerName) {
        iStatusBar.setServerName(pServerName);
    }
    
    public void setUserInfo(BG_TUserInfo pUserInfo) {
        iStatusBar.setUserInfo(pUserInfo);
        // The selector model is initialized with the user, so job selections reflect who is logged
        // in.
        iSelectorModel.init(pUserInfo);
    }

    public void setAlone(boolean pAlone) {
        iAlone = pAlone;

        // On Mac OS X the close-window item keeps its state; elsewhere it is disabled while this
        // frame is the only one.
        if (!BG_TSystem.MAC_OS_X) {
        	// Enable Close Window everywhere except on Mac OS X
        	iMenuBar.getFileMenu().setEnabled("closewindow", !pAlone);
        }
    }

    public boolean isAlone() {
        return iAlone;
    }
    
    public boolean isMarkedAsActive() {
        return iMarkedAsActive;
    }

    /**
     * Hiding the task monitor disables the view menu's launch-panel toggle, so the user cannot
     * also hide the launch panel and leave both panes empty; setLaunchPanelVisible mirrors this.
     */
    public void setTaskMonitorVisible(boolean pVisible) {
        iMenuBar.getViewMenu().setTaskMonitorVisible(pVisible);
        iMenuBar.getViewMenu().setEnabled(SH_TViewMenu.VIEW_LAUNCH_PANEL_ACTION, pVisible);
        iSplitter.setTopComponentVisible(pVisible);
        iSearchField.setVisible(pVisible);
        // The scope bar is shown only while a predicate is set, even if the monitor is visible.
        iScopeBar.setVisible(pVisible && iScopeBar.getPredicate() != null);

        iToolbar.validate();
        iStatusBar.setStatusVisible(pVisible);

        iMenuBar.getFileMenu().setEnabled("find", pVisible);
        iMenuBar.getFileMenu().setEnabled("search", pVisible);

        // Handle the Details action if it exists:
        Action action = (Action) iTaskMonitor.getTaskMenuActions().get("details");
        // The task menu actions may not hold a "details" entry, hence the null check.
        if (action != null) {
            action.setEnabled(pVisible);
        }
    }
    
    /**
     * Visibility is read back from the splitter, not from the menu, so saved settings match what
     * is shown.
     */
    public boolean isTaskMonitorVisible() {
    	return iSplitter.isTopComponentVisible();
    }

    public void setLaunchPanelVisible(boolean pVisible) {
        iMenuBar.getViewMenu().setLaunchPanelVisible(pVisible);
        iMenuBar.getViewMenu().setEnabled(SH_TViewMenu.VIEW_TASK_MONITOR_ACTION, pVisible);
        iSplitter.setBottomComponentVisible(pVisible);
    }
    
    public boolean isLaunchPanelVisible() {
    	return iSplitter.isBottomComponentVisible();
    }

    public void setStatusBarVisible(boolean pVisible) { 
        iMenuBar.getViewMenu().setStatusBarVisible(pVisible);
        iStatusBarContainer.setVisible(pVisible);
    }
    
    public boolean isStatusBarVisible() {
    	return iStatusBarContainer.isVisible();
    }

    /**
     * The new frame starts from a copy of this frame's current settings, so it opens with the same
     * layout.
     */
    public void openNewWindow() {
        Hashtable<String, Object> pFrameSettings = new Hashtable<String, Object>(getUserSettings());
        iParent.addFrame(pFrameSettings);
    }

    public void openNewLaunchWindow() {
        Hashtable<String, Object> pFrameSettings = new Hashtable<String, Object>(getUserSettings());
        // Forces a launch-only layout: task monitor hidden, launch panel shown.
        pFrameSettings.put("ViewTaskMonitor", Boolean.FALSE);
        pFrameSettings.put("ViewLaunchPanel", Boolean.TRUE);
        iParent.addFrame(pFrameSettings);
    }

    public void openAboutWindow() {
    	// The frame is shown first so the about window opens over a visible owner.
    	if(!isVisible()) {
    		setVisible(true);
    	}
        iParent.openAboutWindow(this);
    }

    public void openPreferencesDialog() {
    	try {
	    	if(!isVisible()) {
	    		setVisible(true);
	    	}
	        iParent.openPreferencesDialog(this);
    	} catch (Exception ex) {
			ex.printStackTrace();
    	}
    }

    /**
     * Builds a separate menu bar with close-window disabled; unlike build(), it does not install
     * it on this frame.
     */
    public SH_TMenuBar createDefaultMenuBar() {
        SH_TMenuBar pMenuBar = new SH_TMenuBar(this);
        pMenuBar.getFileMenu().setEnabled("closewindow", false);
        return pMenuBar;
    }
    
    public void find(ActionEvent pEvent) {
    	iScopeBar.getFindAction().actionPerformed(pEvent);
    }
    
    public void search(ActionEvent pEvent) {
        iScopeBar.getSearchAction().actionPerformed(pEvent);
    }

    public void selectTask(String pLogFileName) {
        iTaskMonitor.selectTask(pLogFileName);
    }
    
    public void exit() {
    	iParent.exit();
    }
    
    /**
     * The live window state is written into the cached table and that same table is returned.
     * Example: when the frame is maximized, SizeX/SizeY are removed, so a later setUserSettings
     * finds no size and restores the preferred size packed.
     */
    public Hashtable<String, Object> getUserSettings() {
    	if(iUserSettings == null) {
    		iUserSettings = new Hashtable<String, Object>();
    	}

        Point pPoint = getLocation();
    	iUserSettings.put("PosX", pPoint.x);
    	iUserSettings.put("PosY", pPoint.y);
    	if(getExtendedState() != Frame.MAXIMIZED_BOTH) {
    		Dimension pDimension = getSize();
    		iUserSettings.put("SizeX", pDimension.width);
    		iUserSettings.put("SizeY", pDimension.height);
    	} else {
            iUserSettings.remove("SizeX");
            iUserSettings.remove("SizeY");
    	}

    	iUserSettings.put("Active", isActive());
    	iUserSettings.put("Visible", isVisible());

        iUserSettings.put("ViewTaskMonitor", isTaskMonitorVisible());
        iUserSettings.put("ViewLaunchPanel", isLaunchPanelVisible());
        iUserSettings.put("SplitterPosition", iSplitter.getDividerLocation());
        iUserSettings.put("ViewStatusBar", isStatusBarVisible());
        // The task monitor settings are copied into a new table, so later changes in the monitor
        // do not show up in the saved entry.
        iUserSettings.put("TaskMonitorSettings", new Hashtable<String, Object>(iTaskMonitor.getUserSettings()));
        // The details dialog may have no saved state for this frame; the entry is then left as it
        // was.
        Hashtable<String, Object> pSettings = TM_TDetailsDialog.getUserSettings(this);
        if (pSettings != null) {
            iUserSettings.put("DetailsDialogSettings", new Hashtable<String, Object>(pSettings));
        }

        Object pLaunchPanelPreferences = iLaunchPanel.GetUserPreferences();
        if (pLaunchPanelPreferences != null)
            iUserSettings.put("LaunchPanelSettings", pLaunchPanelPreferences);

    	// The entry is left as it was when the selector model has no mode, and setUserSettings
    	// then falls back to container mode.
    	String mode = iSelectorModel.GetMode();
        if (mode != null)
        	iUserSettings.put("Mode", mode);
    	
    	return iUserSettings;
    }

    /**
     * Entries must hold the types getUserSettings writes (Integer positions and sizes, Boolean
     * flags, String mode); another type throws ClassCastException. A missing key leaves that
     * aspect unchanged.
     */
    public void setUserSettings(Hashtable<String, Object> pUserSettings) {
        iUserSettings = pUserSettings;
        Point pLocation = null;
    	// A location is restored only when both coordinates exist; otherwise null goes to the
    	// restore helper.
    	if(iUserSettings.containsKey("PosX") && iUserSettings.containsKey("PosY")) {
    		int pPosX = ((Integer)iUserSettings.get("PosX")).intValue();
    		int pPosY = ((Integer)iUserSettings.get("PosY")).intValue();
    		pLocation = new Point(pPosX, pPosY);
    	}

    	Dimension pDimension;
    	boolean pPacked;
    	// Example: with SizeX=800 and SizeY=600 the frame is restored to 800x600 unpacked; if
    	// either is missing, the preferred size is used and the frame counts as packed.
    	if(iUserSettings.containsKey("SizeX") && iUserSettings.containsKey("SizeY")) {
    		pDimension = new Dimension(((Integer)iUserSettings.get("SizeX")).intValue(),
    								   ((Integer)iUserSettings.get("SizeY")).intValue());
    		pPacked = false;
    	} else {
    		pDimension = getPreferredSize();
    		pPacked = true;
    	}

        BG_TSwingUtilities.restoreFrameLocationAndSize(this, pLocation, pDimension, pPacked);

    	if(iUserSettings.containsKey("Active")) {
    		iMarkedAsActive = ((Boolean)iUserSettings.get("Active")).booleanValue();
    	}
    	
    	// Pane visibility is applied before the divider location, so the divider is placed with
    	// the panes already shown or hidden.
    	if(iUserSettings.containsKey("ViewTaskMonitor")) {
            setTaskMonitorVisible(((Boolean)iUserSettings.get("ViewTaskMonitor")).booleanValue());
    	}
    	if(iUserSettings.containsKey("ViewLaunchPanel")) {
            setLaunchPanelVisible(((Boolean)iUserSettings.get("ViewLaunchPanel")).booleanValue());
    	}
        if(iUserSettings.containsKey("SplitterPosition")) {
            int pSplitterLocation = ((Integer)iUserSettings.get("SplitterPosition")).intValue();
            iSplitter.setDividerLocation(pSplitterLocation);
        }
        if(iUserSettings.containsKey("ViewStatusBar")) {
            setStatusBarVisible(((Boolean)iUserSettings.get("ViewStatusBar")).booleanValue());
        }
        if(iUserSettings.containsKey("TaskMonitorSettings")) {
            Hashtable<String, Object> pTaskMonitorSettings = (Hashtable<String, Object>)iUserSettings.get("TaskMonitorSettings");
            iTaskMonitor.setUserSettings(pTaskMonitorSettings);
        }
        if (iUserSettings.containsKey("DetailsDialogSettings")) {
            TM_TDetailsDialog.setUserSettings(this, (Hashtable<String, Object>) iUserSettings.get("DetailsDialogSettings"));
        }

        if (iUserSettings.containsKey("LaunchPanelSettings")) {
            Object pObj = iUserSettings.get("LaunchPanelSettings");
            iLaunchPanel.SetUserPreferences(pObj);
        }
        
        // Container mode ("CM") is the default when no mode was saved.
        String mode = "CM";
        if (iUserSettings.containsKey("Mode")) {
        	mode = (String)iUserSettings.get("Mode");
        }
        
    	// Job mode also needs the "fljobenabled" flex permission.
    	Boolean zOptionEnabled = true;
    	if (!BG_TPerm.FlexInfo("fljobenabled")) {
    		zOptionEnabled = false;
    	}

        // Example: Mode "JM" with the permission restores the last used job; Mode "JM" without it,
        // or any other value, selects container mode.
        if (mode.equals("JM") && zOptionEnabled) {
        	iSelectorModel.SelectLastUsedJob();
        } else {
            iSelectorModel.SelectContainerMode();
        }
    }
    
    // MAC OS X application menu handlers
	public void About() {
    	// Entry points for the Mac OS X application menu, forwarded to the same handlers as the
    	// regular menus.
    	openAboutWindow();
    }
    
	public void Preferences() {
    	openPreferencesDialog();
    }
    
	public void OnQuit() {
    	iParent.exit();
    }

    @Override
	public void dispose() {
        // Undoes the constructor's registration before the children are freed.
        BG_TAppletFrame.CallMacLinkMethod("UnRegister", this);
    	// Each child first loses its listener, then is freed and nulled, so a second dispose skips
    	// it.
    	if(iTaskMonitor != null) {
    		iTaskMonitor.removePropertyChangeListener(iPropertyChangeHandler);
            iTaskMonitor.BGFree();
            iTaskMonitor = null;
    	}
    	if(iLaunchPanel != null) {
    		iLaunchPanel.removeTicketChangeListener(iTicketChangeHandler);
            iLaunchPanel.BGFree();
            iLaunchPanel = null;
    	}
    	if(iStatusBar != null) {
    		iStatusBar.dispose();
    		iStatusBar = null;
    	}
        if (iSelectorModel != null)
            iSelectorModel.dispose();

    	// After dispose, any method that reaches iParent (exit, window closing, new windows) can
    	// no longer be used.
    	iParent = null;
    	super.dispose();
    }

    private void build() {
    	// Created first because the toolbar constructor takes it; the search field likewise exists
    	// before the scope bar and toolbar that share it.
    	iSelectorModel = new PL_TJSelectorModel();
    	
        iSearchField = new BG_TSearchField();
        iScopeBar = createScopeBar(iSearchField);
        // Hidden until a predicate is set; setTaskMonitorVisible shows it only while one exists.
        iScopeBar.setVisible(false);

        iMenuBar = new SH_TMenuBar(this);
        setJMenuBar(iMenuBar);

        iToolbar = new SH_TToolBar(iSelectorModel, iSearchField);

        iStatusBar = new SH_TStatusBar();
        iStatusBar.setBorder(new EmptyBorder(5, 6, 11, 6));
        iStatusBarContainer = new BG_TBottomBarContainer(this, iStatusBar);

        iTaskMonitor = new SH_TTaskMonitor();
        iTaskMonitor.addPropertyChangeListener(iPropertyChangeHandler);

        JPanel pTaskMonitorPanel = new JPanel(new BorderLayout());
        pTaskMonitorPanel.add(iTaskMonitor, BorderLayout.CENTER);

        JPanel pLaunchPanel = new JPanel(new BorderLayout());
        iLaunchPanel = new SH_TLaunchPanel();
        iLaunchPanel.addTicketChangeListener(iTicketChangeHandler);
        pLaunchPanel.add(iLaunchPanel, BorderLayout.CENTER);

        //Now create a new splitter component with taskmonitor panel and
        //launchpanel panel as it components
        iSplitter = new BG_TSplitPane(JSplitPane.VERTICAL_SPLIT);
        iSplitter.setTopComponent(pTaskMonitorPanel);
        iSplitter.setBottomComponent(pLaunchPanel);
        // A resize weight of 1.0 gives all extra height to the top component, the task monitor, so
        // the launch panel keeps its size.
        iSplitter.setResizeWeight(1.0);
        iSplitter.setContinuousLayout(true);
        iSplitter.setBorder(BorderFactory.createEmptyBorder());

        // Mac OS X gets a gradient divider; other systems get a zero-width divider and draw a
        // border on top of the launch panel in its place.
        if (BG_TSystem.MAC_OS_X) {
            iSplitter.setUI(new BG_TGradientSplitPaneUI());
        } else {
        	iSplitter.setUI(new BG_TZeroWidthSplitPaneUI());
        	pLaunchPanel.setBorder(BG_TTheme.createZeroWidthDividerBorder(SwingConstants.NORTH));
        }

        JPanel pCenter = new JPanel();
        pCenter.setLayout(new BorderLayout());
        pCenter.add(iScopeBar, BorderLayout.NORTH);
        pCenter.add(iSplitter, BorderLayout.CENTER);

        BG_TToolbarContainer pToolbarContainer = new BG_TToolbarContainer(this, iToolbar);
        
        JPanel pContentPanel = new JPanel(new BorderLayout());
        pContentPanel.add(pToolbarContainer, BorderLayout.NORTH);
        pContentPanel.add(pCenter, BorderLayout.CENTER);
        pContentPanel.add(iStatusBarContainer, BorderLayout.PAGE_END);
        
        setContentPane(pContentPanel);

        // The selection listener is added last, once the launch panel and task monitor it updates
        // exist.
        iSelectorModel.addSelectionListener(new JobSelectorHandler());
    }
    
	/**
	 * Looks up the named job through the provider's job proxy and wraps it; any failure propagates
	 * to the caller.
	 */
	private PL_TJobElement getJob(String pJobName) throws Exception {
		J_TProxy pJobProxy = iProxyProvider.GetJobProxy();
		J_TJobWrapper pJobWrapper = pJobProxy.GetJob(pJobName);
        return new PL_TJobElement(pJobWrapper);
	}
	
	/**
	 * Marks the job as used by the current user. A missing name or proxy does nothing, and a
	 * permission failure gets its own message rather than the general one.
	 */
	private void setJobUsed(String pJobName) {
		J_TProxy pJobProxy = iProxyProvider.GetJobProxy();
		if (pJobName != null && pJobProxy != null) {
			try {
				pJobProxy.UseElem("job", pJobName, UserInfo.Who().toString2());
			} catch (ELM_ENoPermException ex) {
				ex.printStackTrace();
                Msg.error(this, Loc.translate("p.err.NOPERM", ex.getMessage()), ex);
			} catch (Exception ex) {
				ex.printStackTrace();
                Msg.error(this, Loc.translate("p.err.SET_USE", ex.getMessage()), ex);
			}
		}
	}

    /**
     * Builds the scope bar shared with the search field: the scope editor searches the two task
     * columns it is given with their translated labels, and the default predicate is an AND of one
     * date rule on a third task column.
     */
    private PL_TScopeBar createScopeBar(BG_TSearchField pSearchField) {
        // Create the predicate editor
        BG_TPredicateEditor pPredicateEditor = new BG_TPredicateEditor();

        // Create BG_TScopeEditor for the 'File Name' and 'Task Type' properties
        BG_TScopeEditor pScopeEditor = new BG_TScopeEditor(
                new String[]{TM_TProxy.ColumnName((short) 7),
                			 TM_TProxy.ColumnName((short) 4) },
                new String[]{Loc.translate("tasksplugin.scopebutton.FILE_NAME"),
                			Loc.translate("tasksplugin.scopebutton.TASK_TYPE")});
        pScopeEditor.setSearchField(pSearchField);

        // Configure default predicate rule
        BG_TCompoundPredicate pPredicate = new BG_TCompoundPredicate(BG_TCompoundPredicate.Operator.AND, new BG_IPredicate[]{
                new BG_TComparisonPredicate(TM_TProxy.ColumnName((short) 9), 
                		BG_IRule.createDefaultRule(
                				BG_TDateRule.class))});

        // Build scope bar
        PL_TScopeBar pBar = new PL_TScopeBar();
        pBar.setScopeEditor(pScopeEditor);
        pBar.setPredicateEditor(pPredicateEditor);
        pBar.setDefaultPredicate(pPredicate);
        pBar.setSearchField(pSearchField);

        // Only "predicate" changes are forwarded to the task monitor.
        pBar.addPropertyChangeListener("predicate", new PredicateChangeHandler());
        return pBar;
    }

	private class PredicateChangeHandler implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {
			// The predicate has changed, forward it to the task monitor.
			BG_IPredicate pPredicate = (BG_IPredicate)evt.getNewValue();
			iTaskMonitor.setPredicate(pPredicate);
		}
	}

	private class JobSelectorHandler implements PL_IJSelectorListener
	{
		/**
		 * "JM" with a job gives that job to the launch panel and task monitor and marks it used;
		 * "JM" without a job does nothing; "CM" clears the job from both; any other mode is
		 * ignored. Failures are only printed, and one partway through can leave the two components
		 * with different jobs.
		 */
		public void selectionChanged(String mode, String job)
		{
			if("JM".equals(mode)) {
				if (job != null) {
					try {
						PL_TJobElement theJobElement = getJob(job);
						iLaunchPanel.setJob(theJobElement.GetWrapper());
						iTaskMonitor.setJob(theJobElement.GetWrapper());
						setJobUsed(job);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			} else if("CM".equals(mode)) {
				iLaunchPanel.setJob(null);
				iTaskMonitor.setJob(null);
			}
		}
	}

	private class WindowHandler extends WindowAdapter {
        @Override
		public void windowClosing(WindowEvent e) {
        	// Closing goes through the parent, which decides whether and how this frame is
        	// disposed.
        	iParent.closeFrame(SH_TFrame.this);
        }
    }

    private class TicketChangeHandler implements SH_TLaunchPanel.TicketChangeListener {
    	public void ticketChanged(SH_TLaunchPanel.TicketChangeEvent pEvent) {
            // The title shows the short ticket name while a ticket is selected and the translated
            // default title otherwise.
            iSelectedTicket =  pEvent.getSelectedTicket();
            if (iSelectedTicket != null) {
                setTitle(TGFS_TTicket.ShortTicketName(iSelectedTicket));
            } else {
                setTitle(Loc.translate("sh.title"));
            }
        }
    }
    
    private class PropertyChangeHandler implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent pEvent) {
            // Only "status" changes go to the status bar; the new value must be a String.
            if ("status".equals(pEvent.getPropertyName())) {
                iStatusBar.setStatus((String) pEvent.getNewValue());
            }
        }
    }
}
