/*
 * Builds the "new task" and "launch with" actions and menus for the current job-model selection,
 * and launches tasks from the ticket the user picks. selectionChanged must run first. It turns the
 * selection into iElemSelection, collects the TaskCategory entries in iTaskCategories, records
 * file types in iFileSelectionTypes and enables the two actions. createPopupMenus, called lazily
 * by the popup getters, reads those fields plus the user's recently used tickets and fills two
 * parallel menus. Every menu item, action and dialog choice ends in launchTask, which either opens
 * a task frame (NT, SW) or launches at once (LW). Preference and ticket-filter listeners null the
 * cached menus so the next request rebuilds them, and stub files created for a launch are deleted
 * when its frame closes unless the task was launched.
 */
package com.dorviza.print.fasttrack.client.task.operations;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.bgtypes.BG_TList;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.bgtypes.BG_TUserInfo;
import com.barco.bg.core.server.configserver.CFS_TProxy;
import com.barco.bg.core.server.elm.job.J_TJobWrapper;
import com.barco.bg.core.server.fileserver.FS_TProxy;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.ticket.AT_TPublicParameterHelper;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.Message.Msg;
import com.barco.bg.core.server.ui.Security.Authentication.UserInfo.UserInfo;
import com.barco.bg.core.server.ui.general.BG_TAction;
import com.barco.bg.core.server.ui.general.BG_TImageIcon;
import com.barco.bg.core.server.ui.general.BG_TJFRef;
import com.barco.bg.core.server.ui.general.BG_TResourceContainer;
import com.barco.bg.core.server.ui.general.preferences.PL_IPreferenceListener;
import com.barco.bg.core.server.ui.general.preferences.PL_TPreferenceModel;
import com.barco.bg.core.server.ui.pilot2.PL_IFrameContext;
import com.barco.bg.core.server.ui.pilot2.fw.PL_TProxyProvider;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLauncher;
import com.barco.bg.core.server.ui.tgf.TGFS_ITicketProxy;
import com.barco.bg.core.server.ui.tgf.TGFS_TActions;
import com.barco.bg.core.server.ui.tgf.TGFS_TNewTaskFrame;
import com.barco.bg.core.server.ui.tgf.TGFS_TPublicParametersHistory;
import com.barco.bg.core.server.ui.tgf.TGFS_TSWFTHelperFactory;
import com.barco.bg.core.server.ui.tgf.TGFS_TSWFTTaskFrame;
import com.barco.bg.core.server.ui.tgf.TGFS_TTicket;
import com.barco.bg.core.server.ui.tgf.TGFS_TTicketFilterModel;
import com.barco.bg.core.server.ui.tgf.TGFS_TTicketMonitor;
import com.barco.bg.core.server.ui.tgf.TGFS_TTicketPickDialog;
import com.barco.bg.core.server.ui.tgf.TGFS_TUtl;
import com.dorviza.print.fasttrack.client.JobModel.JM_Log;
import com.dorviza.print.fasttrack.client.JobModel.JM_Manager;
import com.dorviza.print.fasttrack.client.task.ExceptionHandler;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.IncomingFile;
import com.dorviza.print.fasttrack.server.entity.NormalizedFile;
import com.dorviza.print.fasttrack.server.entity.Page;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayer;
import com.dorviza.print.fasttrack.server.entity.ProofFileSet;
import com.dorviza.print.fasttrack.server.entity.ValueObject;
import com.dorviza.print.fasttrack.server.interfaces.ElementSelection;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackToolBox;
import com.dorviza.print.fasttrack.server.interfaces.Task;
import com.dorviza.print.fasttrack.server.interfaces.TaskCategory;
import com.dorviza.print.fasttrack.server.lib.PagelistLib;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class FT_TaskLaunchOperation extends FT_Operation implements ActionListener {

    /**
     * Config-server key read by isReusePublicParametersEnabled; a missing, non-Boolean or failing
     * value counts as disabled.
     */
    private final static String CFS_PARAMETER_ASSISTANT_KEY = "/Resources/Shuttle/Server/ParameterAssistant";
    /**
     * Number of top-level entries after which a nested "More" submenu is opened, so 25 items fit
     * in one level and the 26th starts a submenu.
     */
    private static final int MENU_COUNTER_LIMIT = 25;

    private BG_TAction  iActionNewTask;
    private BG_TAction  iActionLaunchWith;
    private JMenu iNewTaskPopupMenu;
    private JMenu iLaunchWithPopupMenu;
    /**
     * Task names the task retriever reports as controlled for the job, plus ADD2PROOFVIEW;
     * selectionChanged removes them from file-derived actions. Stays null until updateJob gets a
     * non-null set.
     */
    private Set<String> iControlledTaskNames;
    /**
     * Task categories for the current selection, replaced by selectionChanged; null until the
     * first selection that reaches the retriever call.
     */
    private Collection<TaskCategory> iTaskCategories;
    /**
     * Selection passed to the task retriever; selectionChanged does not reset it, so an early
     * return there keeps the previous selection.
     */
    private ElementSelection iElemSelection;
    private BG_TImageIcon iJobTicketIcon;
    private BG_TImageIcon iGlobalTicketIcon;
    /**
     * Cache from raw task name to localized name, filled lazily by getLocalizedTaskName and never
     * cleared.
     */
    private Hashtable<String, String> iLocalizedTaskNames;
    
    /**
     * Preference SHOW_DEFTIC: whether default tickets appear in the menus and are allowed in the
     * pick dialogs.
     */
    private boolean iIsDefaultTickets;
    /**
     * Preference UseBoldTicNames: whether menu titles render the ticket part in bold through HTML.
     */
    private boolean iIsBoldTicketNames;
    
    /**
     * Stub files created for the latest NT or SW launch; launchTask assigns a fresh Vector each
     * time, so the TaskLauncher and WindowCloseHandler made for one launch share that launch's
     * list only.
     */
    private Vector<BG_TURL> iCreatedFiles;

    /**
     * File type of each entry in the file selection, in the same order; null when the selection
     * has no files. Fed to TGFS_TActions.CalculateAvailableActions.
     */
    private String[] iFileSelectionTypes;

    /**
     * Preferences are read before the listeners are registered, so the flags hold values before
     * any menu is built; both listeners only invalidate the cached menus.
     */
    public FT_TaskLaunchOperation(FT_Selection selection) {
        super(selection);
        iLocalizedTaskNames = new Hashtable<String, String>();
        iCreatedFiles = new Vector<BG_TURL>();

        fillPreferences();
        PL_TPreferenceModel.getInstance().addPreferenceListener(new PreferenceListener());
        TGFS_TTicketFilterModel.GetInstance().addPropertyChangeListener(new TicketsChangeListener());

        iJobTicketIcon = new BG_TImageIcon("f_jtick");
        iGlobalTicketIcon = new BG_TImageIcon("f_ticket_global");
    }

    /**
     * Refreshes the controlled task names for the current job and adds ADD2PROOFVIEW so that task
     * never appears among file-derived actions. Any exception is logged and the previous set is
     * kept.
     */
    public void updateJob() {
    	try {
    		iControlledTaskNames = getJobManager().getTaskRetriever().getControlledTaskNames(getJobId());
    		if(null != iControlledTaskNames) {
    			// to not show ADD2PROOFVIEW ticket in menu
    			iControlledTaskNames.add("ADD2PROOFVIEW");
    		}
    	} catch (Exception e) {
            JM_Log.error("Exception during updateJob of TaskLaunchOperation. ", e);
    	}
    }

    public FT_MenuAction getAction(){
        return null;
    }

    /**
     * Created once and disabled until selectionChanged finds a category; its command NT reaches
     * launchTask with no category or ticket, so the ticket dialog opens.
     */
    public BG_TAction getActionNewTask() {
	    if (iActionNewTask == null) {
	        iActionNewTask = new BG_TAction(Loc.translate("ft_task.menu.newtask"), "task_new_button", this);
	        iActionNewTask.setEnabled(false);
	        iActionNewTask.setActionCommand("NT");
	    }
	    return iActionNewTask;
	}

    /**
     * Same as the new-task action, but command LW makes launchTask use the plain ticket pick
     * dialog and then launch directly.
     */
    public BG_TAction getActionLaunchWith() {
        if (iActionLaunchWith == null) {
            iActionLaunchWith = new BG_TAction(Loc.translate("ft_task.menu.launchwith"), "launch_with_menu", this);
            iActionLaunchWith.setEnabled(false);
            iActionLaunchWith.setActionCommand("LW");
        }
        return iActionLaunchWith;
    }
    
    /**
     * Each call makes a new item bound to the shared action, so enabling the action enables every
     * such item; the icon is removed for the item only.
     */
    public JMenuItem getMenuItemNewTask() {
        JMenuItem result = new JMenuItem(getActionNewTask());
        result.setIcon(null);
        return result;
    }

    public JMenuItem getMenuItemLaunchWith() {
        JMenuItem result = new JMenuItem(getActionLaunchWith());
        result.setIcon(null);
        return result;
    }

    /**
     * The menu is null after selectionChanged or a listener event, and both menus are then rebuilt
     * together.
     */
    public JMenu getPopupMenuNewTask() throws Exception {
        if (iNewTaskPopupMenu == null) {
            createPopupMenus();
        }
        return iNewTaskPopupMenu;    
    }

    public JMenu getPopupMenuLaunchWith() throws Exception {
        if (iLaunchWithPopupMenu == null) {
            createPopupMenus();
        }
        return iLaunchWithPopupMenu;
    }

	/**
	 * Builds both menus in one pass so they always hold matching entries: a ticket entry or
	 * grouped submenu per usable recent ticket, a disabled placeholder when there are none, then a
	 * separator and a final item that opens the ticket dialog. The fields are repointed to nested
	 * "More" submenus as items pile up, so later adds land in the deepest one.
	 */
	public void createPopupMenus() throws Exception {
		iNewTaskPopupMenu = new JMenu(Loc.translate("tgf.cap.newtask"));
	    iLaunchWithPopupMenu = new JMenu(Loc.translate("tgf.cap.launchwith"));

	    // Without a running server both menus are left empty and disabled.
	    if (!getJobManager().isServerStarted()) {
	        iNewTaskPopupMenu.setEnabled(false);
	        iLaunchWithPopupMenu.setEnabled(false);
	        return;
	    }

	    // Union of file-derived action names and category names; an empty result means no ticket
	    // could match, so both menus are disabled.
	    Vector<String> taskNames = getTaskNames();
	    if (taskNames == null || taskNames.isEmpty()) {
	        iNewTaskPopupMenu.setEnabled(false);
	        iLaunchWithPopupMenu.setEnabled(false);
	        return;
	    }

	    int numItems = 0;
	    boolean isNewTaskLaunched = false;

	    // Asks the job server for the current user's recently used tickets, passing 10 as the
	    // count argument.
	    String[] tickets = Finder.getJobServer().GetTicRecentlyUsed(UserInfo.Who().toString2(), 10);
	    //filter tickets
	    tickets = getFilteredTickets(tickets, taskNames, getJobId(),
	                                 TGFS_TTicketFilterModel.GetInstance().IsIncludeJobT(),
	                                 TGFS_TTicketFilterModel.GetInstance().IsIncludeGlobalT());

	    if (tickets != null && tickets.length > 0) {

	        String prevTicket = null;
	        boolean isTheFirstTicket = true;
	        JMenuItem prevNewTaskMenuItem = null;
	        JMenuItem prevLaunchWithMenuItem = null;

	        TaskCategory taskCategory;

	        // Consecutive tickets of the same task and same chain kind are gathered into one
	        // submenu named after the task; a ticket that breaks the run starts a new top-level
	        // entry.
	        for (String ticket : tickets) {
	            //check if default ticket is allowed for displaying in a menu
	            if (!iIsDefaultTickets && TGFS_TTicket.IsDefaultTicketName(ticket)) {
	                continue;
	            }

	            String taskName = TGFS_TTicket.TaskNameFromTicketName(ticket);
	            String newNameTicket;
	            // A leading slash is dropped so the name compares like others in isSameGroup and
	            // becomes the item's action command; launchTask restores it when marking the
	            // ticket used.
	            if (ticket.startsWith("/"))
	                newNameTicket = ticket.substring(1);
	            else
	                newNameTicket = ticket;
	            //check the availability of the task with this ticket
	            taskCategory = getTaskCategory(taskName);
	            // Tickets whose task has no category for the current selection are left out.
	            if (taskCategory == null)
	                continue;

	            //prepare menu item
	            if (isSameGroup(prevTicket, newNameTicket)) {
	                // On the second ticket of a group the single item already added is replaced by
	                // a submenu that holds it; later tickets of that group see a JMenu and skip
	                // this. Both menus are converted together so the two prev variables stay
	                // parallel.
	                if (!(prevNewTaskMenuItem instanceof JMenu)) {
	                    iNewTaskPopupMenu.remove(prevNewTaskMenuItem);
	                    iLaunchWithPopupMenu.remove(prevLaunchWithMenuItem);

	                    String localName = getLocalizedTaskName(TGFS_TTicket.TaskNameFromTicketName(prevTicket),
	                                                            isTaskChain(prevTicket));
	                    JMenu taskNameMenu = new JMenu(localName);
	                    taskNameMenu.add(prevNewTaskMenuItem);
	                    iNewTaskPopupMenu.add(taskNameMenu);
	                    prevNewTaskMenuItem = taskNameMenu;

	                    taskNameMenu = new JMenu(localName);
	                    taskNameMenu.add(prevLaunchWithMenuItem);
	                    iLaunchWithPopupMenu.add(taskNameMenu);
	                    prevLaunchWithMenuItem = taskNameMenu;
	                }
	                // add menu item to subMenu
	                Action a = getMenuItem(taskCategory, iElemSelection, newNameTicket);
	                JMenuItem mi = new JMenuItem(a);
	                ((JMenu) prevNewTaskMenuItem).add(mi);
	                mi.addActionListener(new NewTaskActionListener(taskCategory));

	                a = getMenuItem(taskCategory, iElemSelection, newNameTicket);
	                mi = new JMenuItem(a);
	                ((JMenu) prevLaunchWithMenuItem).add(mi);
	                mi.addActionListener(new LaunchWithActionListener(taskCategory));
	            } else {
	                // isTheFirstTicket keeps a "More" menu from opening before any entry. Example:
	                // after 25 entries numItems is 25, 25 % 25 == 0, so entry 26 goes into a new
	                // "More" submenu; after 50, a further one is nested inside it.
	                if (!isTheFirstTicket && numItems % MENU_COUNTER_LIMIT == 0) {
	                    // chop the each Popup menu after MENU_COUNTER_LIMIT item and add the 'More..' item for next Popup menu
	                    // be aware the {@param numItems} is ensured to add at least 1 additional item
	                    JMenu moreMenu = new JMenu(Loc.translate("tgf.men.more"));
	                    iNewTaskPopupMenu.add(moreMenu);
	                    iNewTaskPopupMenu = moreMenu;

	                    moreMenu = new JMenu(Loc.translate("tgf.men.more"));
	                    iLaunchWithPopupMenu.add(moreMenu);
	                    iLaunchWithPopupMenu = moreMenu;
	                }
	                // add menu item
	                Action a = getMenuItem(taskCategory, iElemSelection, newNameTicket);
	                JMenuItem mi = new JMenuItem(a);
	                iNewTaskPopupMenu.add(mi);
	                mi.addActionListener(new NewTaskActionListener(taskCategory));
	                prevNewTaskMenuItem = mi;

	                a = getMenuItem(taskCategory, iElemSelection, newNameTicket);
	                mi = new JMenuItem(a);
	                iLaunchWithPopupMenu.add(mi);
	                mi.addActionListener(new LaunchWithActionListener(taskCategory));
	                prevLaunchWithMenuItem = mi;

	                numItems++;
	                // Records that at least one ticket entry exists, which suppresses the
	                // placeholder below.
	                isNewTaskLaunched = true;
	                isTheFirstTicket = false;
	                prevTicket = newNameTicket;
	            }
	        }
	    }

	    if (!isNewTaskLaunched) {
	        String title = Loc.translate("tgf.men.nrt");
	        // A disabled placeholder; the same Action is added to both menus, each getting its own
	        // item, and it counts as an entry.
	        Action a = new TaskAction(title, null, title, title, null);
	        a.setEnabled(false);
	        iNewTaskPopupMenu.add(a);
	        iLaunchWithPopupMenu.add(a);
	        numItems++;
	    }

	    iNewTaskPopupMenu.addSeparator();
	    iLaunchWithPopupMenu.addSeparator();
	    // The last entry opens the ticket dialog through this object with NT or LW, and is added
	    // only if the current selection has categories.
	    if (!iTaskCategories.isEmpty()) {

	        // When the ticket entries fill a level exactly, for example 25 of them, the last entry
	        // goes into a new "More" submenu instead of overflowing the level.
	        if (isNewTaskLaunched && numItems % MENU_COUNTER_LIMIT == 0) {
	            // chop the each Popup menu after MENU_COUNTER_LIMIT item and add the 'More..' item for next Popup menu
	            // be aware the {@param numItems} is ensured to add at least 1 additional item
	            JMenu moreMenu = new JMenu(Loc.translate("tgf.men.more"));
	            iNewTaskPopupMenu.add(moreMenu);
	            iNewTaskPopupMenu = moreMenu;

	            moreMenu = new JMenu(Loc.translate("tgf.men.more"));
	            iLaunchWithPopupMenu.add(moreMenu);
	            iLaunchWithPopupMenu = moreMenu;
	        }

	        JMenuItem mi = new JMenuItem(Loc.translate("tgf.men.mt"));
	        iNewTaskPopupMenu.add(mi);
	        mi.addActionListener(this);
	        mi.setActionCommand("NT");

	        mi = new JMenuItem(Loc.translate("tgf.men.mt"));
	        mi.addActionListener(this);
	        mi.setActionCommand("LW");
	        iLaunchWithPopupMenu.add(mi);
	        numItems++;
	    }

	    if (numItems == 0) {
	        iNewTaskPopupMenu.setEnabled(false);
	        iLaunchWithPopupMenu.setEnabled(false);
	    }
	}

    /**
     * With popupBuild true this only drops the cached menus and disables the actions. Otherwise it
     * picks an ElementSelection by selection kind, loads task categories, gathers the related file
     * infos, stores their URLs and types as the file selection, adds file-derived actions as
     * categories and enables both actions only if some category exists.
     */
    public void selectionChanged(boolean popupBuild) throws Exception {
        iNewTaskPopupMenu = null;
        iLaunchWithPopupMenu = null;
        getActionLaunchWith().setEnabled(false);
        getActionNewTask().setEnabled(false);

        //do nothing if this method is invoked to force rebuild of pop up menus
        if(popupBuild)
            return;

        if (!getJobManager().isServerStarted())
            return;

        // The old categories are cleared first, so a selection that matches no branch below leaves
        // none and launchTask finds no category.
        if (iTaskCategories != null)
            iTaskCategories.clear();

        // A single-type selection uses the ids and type of the first selected collection.
        if (isSingleTypeSelection()) {
            iElemSelection = new ElementSelection(getJobId(), getSelectedElements()[0].getId(), getSelectedElements()[0].getElementType());
        }
        else if (isPageSlotSelection()) {
            ValueObject.Collection elements = getSelectedElements("PageSlotLayer");
            if (elements.isEmpty())
                return;
            iElemSelection = new ElementSelection(getJobId(), elements.getId(), elements.getElementType());
        }
        else if(isFlatSelection()) {
            ValueObject.Collection seps = getSelectedElements("Separation");
            if (seps.isEmpty())
                return;
            iElemSelection = new ElementSelection(getJobId(), seps.getId(), seps.getElementType());
        }
        else if (isSelectionOfType(new String[]{"Separation", "Plate"})) {
            Hashtable<String, Boolean> excludeDerived = new Hashtable<String, Boolean>();
            excludeDerived.put("Merge", Boolean.FALSE);
            ValueObject.Collection seps = getSelectedElements("Separation", excludeDerived);
            if (seps.isEmpty())
                return;
            ValueObject.Collection[] elements = getSelectedElements();
            if (elements.length == 2) {
                Collection[] elemIds = new Collection[]{elements[0].getId(), elements[1].getId()};
                String[] elemTypes = new String[]{elements[0].getElementType(), elements[1].getElementType()};
                iElemSelection = new ElementSelection(getJobId(), elemIds, elemTypes);
            } else
                iElemSelection = new ElementSelection(getJobId(), seps.getId(), seps.getElementType());
        }
        else
            return;

        Vector<BG_TFileInfo> fileInfos = new Vector<BG_TFileInfo>();
        Vector<BG_TFileInfo> plateFileInfos = new Vector<BG_TFileInfo>();

        // from tasks stored at imp level in database
        iTaskCategories = JM_Manager.getInstance().getTaskRetriever().getTaskCategories(getJobModel().getJobId(), iElemSelection);
        if (iTaskCategories == null)
            iTaskCategories = new Vector<TaskCategory>(); 

        // Normalized files are preferred and incoming files are the fallback; each file proxy URL
        // becomes a file info, and URLs with no info are skipped.
        if (isSelectionOfType("IncomingFile")) {

            ValueObject.Collection years = getSelectedElements("NormalizedFile");
            if (years == null || years.isEmpty())
                years = getSelectedElements("IncomingFile");

            for (Iterator iter = years.iterator(); iter.hasNext();) {
                ValueObject element = (ValueObject) iter.next();
                BG_TURL url;

                if (element instanceof NormalizedFile)
                    url = new BG_TURL(((NormalizedFile) element).getTheFileProxy().getUrl());
                else
                    url = new BG_TURL(((IncomingFile) element).getTheFileProxy().getUrl());

                BG_TFileInfo fInfo = FT_FileUtils.getFileInfo(url);

                if (fInfo != null) {
                    fileInfos.addElement(fInfo);
                }
            }
        }
        else if (isSelectionOfType("Page")) {

            ValueObject.Collection years = getSelectedElements("NormalizedFile");
            boolean all = true;
            if (years == null || years.isEmpty())
                years = getSelectedElements("IncomingFile");

            for (Iterator iter = years.iterator(); iter.hasNext();) {
                ValueObject element = (ValueObject) iter.next();
                all &= getJobModel().isInProductJob(element);
            }

            if (all) {
                for (Iterator iter = years.iterator(); iter.hasNext();) {
                    ValueObject element = (ValueObject) iter.next();
                    BG_TURL url;

                    if (element instanceof NormalizedFile)
                        url = new BG_TURL(((NormalizedFile) element).getTheFileProxy().getUrl());
                    else
                        url = new BG_TURL(((IncomingFile) element).getTheFileProxy().getUrl());

                    BG_TFileInfo fInfo = FT_FileUtils.getFileInfo(url);
                    if (fInfo != null)
                        fileInfos.addElement(fInfo);
                }
            }
        }
        else if (isSelectionOfType(
                new String[]{"Imposition",
                "Book",
                "PageSlotLayer"}
                )
                ) {

            ValueObject.Collection years = getSelectedElements("Imposition");
            for (Iterator iter = years.iterator(); iter.hasNext();) {
                Imposition imp = (Imposition) iter.next();
                String url =
                        imp.getTheFileProxy() != null ?
                            imp.getTheFileProxy().getUrl() :
                            null;

                if (url != null) {
                    BG_TFileInfo fInfo = FT_FileUtils.getFileInfo(new BG_TURL(url));
                    if (fInfo != null && fInfo.GetFileType().toLowerCase().equals("imp"))
                        fileInfos.addElement(fInfo);
                }
            }

            // When a page slot selection yielded no imposition file, the normalized files of the
            // pages behind the slots are used instead; slots without a page or normalized file are
            // skipped.
            if (isSelectionOfType("PageSlotLayer") && fileInfos.isEmpty()) {

                ValueObject.Collection psls = getSelectedElements("PageSlotLayer");
                for (Iterator iter = psls.iterator(); iter.hasNext();) {
                    PageSlotLayer psl = (PageSlotLayer) iter.next();
                    Page page = psl.getThePageAssignment().getThePage();
                    NormalizedFile nf =
                            page != null
                            ? page.getTheNormalizedFile() : null;

                    String url =
                            nf != null
                            ? nf.getTheFileProxy().getUrl() : null;

                    if (url != null) {
                        BG_TFileInfo fInfo = FT_FileUtils.getFileInfo(new BG_TURL(url));
                        if (fInfo != null)
                            fileInfos.addElement(fInfo);
                    }
                }
            }
        } else if (isSelectionOfType("Plate")) {

            ValueObject.Collection years = getSelectedElements("Imposition");
            for (Iterator iter = years.iterator(); iter.hasNext();) {
                Imposition imp = (Imposition) iter.next();
                BG_TURL url = PagelistLib.getImpositionFile(getJobModel(),imp);
                if (url != null) {
                    BG_TFileInfo fInfo = FT_FileUtils.getFileInfo(url);
                    if (fInfo != null && fInfo.GetFileType().contains("imp")) {
                        plateFileInfos.addElement(fInfo);
                    }
                }
            }

        } else if (isSelectionOfType(
                new String[]{"ProofSet",
                "ProofFileSet"}
                )
                ) {

            ValueObject.Collection years = getSelectedElements("ProofFileSet");
            for (Iterator iter = years.iterator(); iter.hasNext();) {
                ProofFileSet pf = (ProofFileSet) iter.next();
                BG_TURL url = new BG_TURL(pf.getTheFileProxy().getUrl());
                BG_TFileInfo fInfo = FT_FileUtils.getFileInfo(url);
                if (fInfo != null) fileInfos.addElement(fInfo);
            }
        }

        // When no plate file was found the general files are used, so plateFileInfos is the file
        // selection in every case.
        if (plateFileInfos.isEmpty()) {
            plateFileInfos.addAll(fileInfos);
        }

        // from selection of files
        if ( !plateFileInfos.isEmpty() ) {

            // Types and URLs are filled in the same order; two imposition files give two types and
            // two URLs at matching indexes.
            iFileSelectionTypes = new String[plateFileInfos.size()];
            Vector<BG_TURL> files = new Vector<BG_TURL>();

            Enumeration elems = plateFileInfos.elements();
            int i = 0;
            BG_TFileInfo fInfo;

            while (elems.hasMoreElements()) {
                fInfo = (BG_TFileInfo) elems.nextElement();
                iFileSelectionTypes[i++] = fInfo.GetFileType();
                files.addElement(fInfo.GetURL());
            }

            // set the file selection for launch, will now be used for the plate too
            iElemSelection.setFileSelection(files);


        } else {
        	// No files, so getTaskNames and the action calculation ignore file types.
        	iFileSelectionTypes = null;
        }
        // Runs only when general files exist. Actions available for the file types, minus
        // controlled task names, become categories with a null second argument.
        if ( !fileInfos.isEmpty() ) {
            Vector<String> availableActions = new Vector<String>();
            TGFS_TActions.CalculateAvailableActions(iFileSelectionTypes, availableActions);

            // Null until updateJob has succeeded, in which case nothing is removed.
            if (iControlledTaskNames != null)
                availableActions.removeAll(iControlledTaskNames);

            if (!availableActions.isEmpty()) {
            	for (String taskName : availableActions) {
            		iTaskCategories.add(new TaskCategory(taskName, null));
            	}
            }
        }

        // The actions were disabled at the top and stay so when no category exists.
        if (iTaskCategories.isEmpty())
            return;

        getActionNewTask().setEnabled(true);
        getActionLaunchWith().setEnabled(true);
    }

    /**
     * The localized name is cached per raw task name; the chain suffix is appended on every call,
     * so a chain gives the localized name, a space and the translated tgf.cap.wf text.
     */
    public String getLocalizedTaskName(String taskName, boolean isTaskChain) {
        String localTaskName;
        if (iLocalizedTaskNames.containsKey(taskName)) {
            localTaskName = iLocalizedTaskNames.get(taskName);
        } else {
            localTaskName = TGFS_TActions.GetApplication(taskName).getLocalizedTaskName();
            iLocalizedTaskNames.put(taskName, localTaskName);
        }

        return localTaskName + (isTaskChain ? " " + Loc.translate("tgf.cap.wf") : "");
    }


    /**
     * Receives NT or LW from the two actions and the final menu items; with no category or ticket,
     * launchTask asks the user for a ticket.
     */
    public void actionPerformedImpl(ActionEvent e) {
        launchTask(e.getActionCommand(), null, null);
    }

    /**
     * Commands: NT opens a task frame, SW opens it in submit mode, LW launches at once. A menu
     * item supplies category and ticket, so no dialog opens; otherwise a dialog picks the ticket,
     * which may change the command. Any exception goes to ExceptionHandler.
     */
    public void launchTask(String iActionCommand, TaskCategory iSelectedTaskCategory, String iSelectedGlobalTicketName){
        try {
            if (iActionCommand == null)
                return;

            // Nothing can launch before selectionChanged has set both fields.
            if (iTaskCategories == null || iElemSelection == null) return;

            String command = iActionCommand;

            String globalTicketName = iSelectedGlobalTicketName;

            TaskCategory selectedTaskCategory = iSelectedTaskCategory;

            // A missing ticket opens a dialog; a category passed in is kept unless the loop below
            // finds a match for the picked ticket.
            if( iSelectedTaskCategory == null || iSelectedGlobalTicketName == null) {
                Vector taskNames = getTaskNames();
                BG_TJFRef jobRef = getJobRef();

                // NT uses the open-or-launch dialog, whose choice maps OPEN to NT, SUBMIT to SW
                // and LAUNCH to LW; a null choice cancels. The dialogs take the global flag before
                // the job flag, the reverse of getFilteredTickets.
                if (command.equals("NT")) {
                    TGFS_TTicketPickDialog.Choice choice = TGFS_TTicketPickDialog.OpenOrLaunchTicket(getFrame(),
                                                                                             Loc.translate("tgf.tit.seltic"),
                                                                                             jobRef,
                                                                                             null,
                                                                                             taskNames,
                                                                                             TGFS_TTicketFilterModel.GetInstance().IsIncludeGlobalT(),
                                                                                             TGFS_TTicketFilterModel.GetInstance().IsIncludeJobT(),
                                                                                             iIsDefaultTickets,
                                                                                             false);
                    if (choice == null) {
                        return;
                    }
                    globalTicketName = choice.getTicketName();
                    switch (choice.getOption()) {
                    case OPEN:
                        command = "NT";
                        break;
                    case SUBMIT:
                        command = "SW";
                        break;
                    case LAUNCH:
                        command = "LW";
                        break;
                    }
                } else {
                    globalTicketName = TGFS_TTicketPickDialog.PickTicket(getFrame(),
                                                                            Loc.translate("tgf.tit.seltic"),
                                                                            jobRef,
                                                                            null,
                                                                            taskNames,
                                                                            TGFS_TTicketFilterModel.GetInstance().IsIncludeGlobalT(),
                                                                            TGFS_TTicketFilterModel.GetInstance().IsIncludeJobT(),
                                                                            iIsDefaultTickets,
                                                                            false);
                }

                // A cancelled pick returns; the leading slash is removed to match the names the
                // menus use.
                if (globalTicketName == null)
                    return;
                if (globalTicketName.startsWith("/")) {
                    globalTicketName = globalTicketName.substring(1);
                }

                // The first category whose task name equals the ticket's task name is used.
                for (TaskCategory category : iTaskCategories) {
                    if (TGFS_TTicket.TaskNameFromTicketName(globalTicketName).equals(category.getTaskName())) {
                        selectedTaskCategory = category;
                        break;
                    }
                }
            }
            else {
                // For menu items in shuttle mode a plain open becomes a submit.
                if ("NT".equals(command)) {
                    if (TGFS_TUtl.isShuttleMode()) {
                        command = "SW";
                    }
                }
            }

            if (selectedTaskCategory == null)
                return;

            // The retriever resolves the task for this job, selection, category and ticket; null
            // ends the launch silently.
            Task task = JM_Manager.getInstance().getTaskRetriever().getTask(getJobModel().getJobId(), iElemSelection, selectedTaskCategory, globalTicketName);

            if (task == null)
                return;

            // A fresh list per launch; the TaskLauncher and WindowCloseHandler created below
            // capture this instance when they are constructed.
            iCreatedFiles = new Vector<BG_TURL>();

            if ("NT".equals(command) || "SW".equals(command)) {
                boolean isSubmint = "SW".equals(command);
                Vector info = new Vector();
                FS_TProxy fileServer = Finder.getFileServer();
                // Each input file that does not exist yet gets a stub, recorded so it can be
                // deleted later. A file whose info query fails is logged and skipped, so vFileInfo
                // can hold fewer entries than inputs.
                if (null != task.getInputFiles()) {
                    for (BG_TURL url : (Vector<BG_TURL>) task.getInputFiles()) {
                        // create download stub to launch <sub>not yet existing</sub> file
                        if (FT_FileUtils.createIfNotExists(getJobId(), url)) {
                            iCreatedFiles.addElement(url);
                        }
                        try {
                            // The request map names the wanted entry "Info", and the reply's
                            // "Info" value is read as the file info.
                            Hashtable tmp = new Hashtable();
                            tmp.put("Info", "");
                            BG_TFileInfo fileinfo = (BG_TFileInfo) fileServer.Query(url, tmp).get("Info");
                            info.add(fileinfo);
                        } catch (Exception e) {
                            JM_Log.error(e.getMessage(),e);
                        }
                    }
                }
                BG_TFileInfo[] vFileInfo = new BG_TFileInfo[info.size()];
                info.toArray(vFileInfo);
                PL_IFrameContext context = getJobManager().getFrameContext(getFrame());

                Frame useFrame = null;
                // An swft ticket that is not being submitted opens the SWFT task frame; every
                // other case opens the new-task frame with the submit flag.
                if (TGFS_TTicket.TaskNameFromTicketName(globalTicketName).equals("swft") && !isSubmint) {
                    TGFS_TSWFTTaskFrame swftTaskFrame = new TGFS_TSWFTTaskFrame(context.GetProxyProvider());
                    swftTaskFrame.SetTaskLauncher(new TaskLauncher(task));
                    swftTaskFrame.Set(getJobRef(), vFileInfo, globalTicketName, task.getTicket());

                    useFrame = swftTaskFrame;
                } else {
                    AT_TTicket ticket = task.getTicket();
                    // Offered only when submitting, the config key is true and the ticket has
                    // public parameters. If the history holds an earlier ticket for these inputs,
                    // the user chooses: cancel ends the launch, reuse copies the earlier values
                    // into the ticket, don't reuse continues unchanged.
                    if (isSubmint && isReusePublicParametersEnabled(context.GetProxyProvider()) && ticket != null && AT_TPublicParameterHelper.hasPublicParameters(ticket)) {
                        TGFS_TPublicParametersHistory publicParametersHistory = new TGFS_TPublicParametersHistory(context.GetProxyProvider());
                        AT_TTicket historyTicket =
                                publicParametersHistory.getTicketFromHistory(getJobRef(), vFileInfo, globalTicketName, null);
                        if (historyTicket != null) {
                            String userName = ((BG_TUserInfo) historyTicket.TaskInfo().get("UserName")).toString2();
                            Object date = historyTicket.TicketInfo().get("CreationTime");
                            String inputName = vFileInfo[0].GetURL().FileName();

                            String title = Loc.translate("tgf.message.reusepublicparameters");
                            String message = Loc.translate("tgf.info.reusepublicparameters", new Object[]{inputName, date, userName});
                            int option = Msg.yesnocancel(getFrame(), title, message, Loc.translate("tgf.button.reuse"), Loc.translate("tgf.button.dontreuse"));
                            if (option == JOptionPane.CANCEL_OPTION) {
                                return;
                            }
                            if (option == JOptionPane.YES_OPTION) {
                                AT_TPublicParameterHelper.takeoverPublicParameterValues(ticket, historyTicket, new TGFS_TSWFTHelperFactory(context.GetProxyProvider()));
                            }
                        }
                    }

                    JFrame parentFrame = getFrame();

                    TGFS_TNewTaskFrame newTaskFrame = new TGFS_TNewTaskFrame(parentFrame, true, context.GetProxyProvider(), isSubmint);
                    newTaskFrame.SetTaskLauncher(new TaskLauncher(task));
                    newTaskFrame.Set(getJobRef(), vFileInfo, globalTicketName, task.getTicket());
                    newTaskFrame.pack();
                    useFrame = newTaskFrame;
                }
                // Passing null centers the frame on the screen.
                useFrame.setLocationRelativeTo(null);
                useFrame.setVisible(true);

                // The close handler is attached only when stubs were created for this launch.
                if (!iCreatedFiles.isEmpty()) {
                    // add listener to remove created files
                    useFrame.addWindowListener(new WindowCloseHandler());
                }

            }
            else {
            	Finder.getJobServer().MarkTicUsed(UserInfo.Who().toString2(),
            			task.getTicketName().startsWith("jft://") ? task.getTicketName() : "/"+task.getTicketName());
                getJobManager().getTaskLauncher().launch(getJobId(), task, UserInfo.Who(), 0, false, null);
            }

        } catch (Exception e) {
            ExceptionHandler.handleException(null, e);
        }
    }


    
    protected boolean lockOnActionPerformed() {
        return false;
    }
    
    /**
     * Keeps tickets whose task is in taskNames, in their original order. A ticket with no job
     * folder is kept if includeGlobalT is set; one whose job folder equals filter, the current job
     * id, is kept if includeJobT is set; tickets of other jobs are dropped. Example: with only
     * includeGlobalT set, a global ticket stays and a current-job ticket is dropped.
     */
    private String[] getFilteredTickets(String[] sourceTickets, List<String> taskNames, String filter, boolean includeJobT, boolean includeGlobalT) {
        // filter out tickets
        Vector<String> resultTickets = new Vector<String>();
        for (String ticket : sourceTickets) {
            boolean match = false;
            String jobTicketName = TGFS_TTicket.JobFolderFromTicketName(ticket);
            if (taskNames.contains(TGFS_TTicket.TaskNameFromTicketName(ticket))) {
                //check global tickets
                if (jobTicketName == null) {
                    match = includeGlobalT;
                }
                //check job tickets
                if (filter != null && filter.equals(jobTicketName)) {
                    match = includeJobT;
                }
                if (match) {
                    resultTickets.add(ticket);
                }
            }
        }

        String[] afterFilter = new String[resultTickets.size()];
        return resultTickets.toArray(afterFilter);
    }

    /**
     * Reference layout: index 0 job name, 1 job URL, 2 the job-folder type constant, 3 job id, 4
     * left null. Without a job id there is no reference.
     */
    private BG_TJFRef getJobRef() throws Exception {
        if (getJobId() == null)
            return null;
        J_TJobWrapper wrapper = Finder.getJobServer().GetJob(getJobId());
        Object[] refData = new Object[5];
        refData[2] = BG_TJFRef.sTypeJF;
        refData[3] = getJobId();
        refData[0] = wrapper.getName();
        refData[1] = wrapper.getUrl();
        return new BG_TJFRef(refData);
    }

    /**
     * Returns the first category with that task name, or null; iTaskCategories must be set.
     */
    private TaskCategory getTaskCategory(String taskName) {
        for (TaskCategory category : iTaskCategories) {
            if (taskName.equals(category.getTaskName())) {
                return category;
            }
        }
        return null;
    }
    
    /**
     * File-derived action names come first, then category names not already in the list.
     */
    private Vector<String> getTaskNames() {
        Vector<String> taskNames = new Vector<String>();

        //from selection of files
        if (iFileSelectionTypes != null) {
            Vector<String> tmpList = new Vector<String>();
            TGFS_TActions.CalculateAvailableActions(iFileSelectionTypes, tmpList);
            taskNames.addAll(tmpList);
        }

        // from task stored at imp level in database
        if (iTaskCategories != null) {
            for (TaskCategory tc : iTaskCategories) {
                String taskName = tc.getTaskName();
                if (!taskNames.contains(taskName)) {
                    taskNames.add(taskName);
                }
            }
        }
        return taskNames;
    }    

    private AT_TTicket loadTicket(String ticketName)
    {
        try {
            if (ticketName.startsWith("jft://")) {
                int indexOfSep = ticketName.indexOf('/', "jft://".length());
                String jobId = ticketName.substring("jft://".length(), indexOfSep);
                String ticket = ticketName.substring(indexOfSep + 1);
                return Finder.getJobServer().LoadJobTicket(jobId, ticket);
            }
            else {
                return Finder.getTicketServer().Load(ticketName);
            }
        } catch (Exception e) {
            JM_Log.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Uses the registered ticket monitor; with no monitor or no proxy for the name the ticket
     * counts as not a chain.
     */
    private boolean isTaskChain(String ticketName)
    {
        TGFS_TTicketMonitor monitor = TGFS_TTicketMonitor.getRegisteredInstance(BG_TResourceContainer.getInstance());
        if (monitor == null)
            return false;
        TGFS_ITicketProxy proxy = monitor.getTicketProxy(ticketName);
        if (proxy == null) {
            return false;
        }
        return proxy.isChain();
    }

    /**
     * Same task name and both chains or both not; a null name never matches, so the first ticket
     * always starts a new entry.
     */
    private boolean isSameGroup(String ticketName1, String ticketName2)
    {
        if (ticketName1 == null || ticketName2 == null)
            return false;

        if (!TGFS_TTicket.TaskNameFromTicketName(ticketName1).equals(TGFS_TTicket.TaskNameFromTicketName(ticketName2))) {
            return false;
        }

        boolean t1 = isTaskChain(ticketName1);
        boolean t2 = isTaskChain(ticketName2);
        return t1 == t2;
    }

    private TaskAction getMenuItem(TaskCategory taskCategory, ElementSelection elemSelection, String ticketName) {

        String taskName = getLocalizedTaskName(TGFS_TTicket.TaskNameFromTicketName(ticketName),
                                               isTaskChain(ticketName));
        String shortTicketName = ticketName.substring(ticketName.lastIndexOf('/') + 1);
        // show task name - ticketName
        String title = taskName + " - " + shortTicketName;
        String boldTitle = title;
        if (iIsBoldTicketNames) {
            boldTitle = "<html><body>" + taskName + " - " + "<strong>" + shortTicketName + "</strong></body></html>";
        }
        return new TaskAction(taskName, ticketName, boldTitle, title, ticketName.startsWith("jft://") ? iJobTicketIcon : iGlobalTicketIcon);
    }

    /**
     * Both preferences are read for the current user and unboxed as Boolean.
     */
    private void fillPreferences()
    {
        iIsDefaultTickets = (Boolean) PL_TPreferenceModel.getInstance().GetPreference(UserInfo.Who(), "SHOW_DEFTIC");
        iIsBoldTicketNames = (Boolean) PL_TPreferenceModel.getInstance().GetPreference(UserInfo.Who(), "UseBoldTicNames");
    }
    
    /**
     * Only a Boolean value counts; anything else, or a failing lookup, disables public parameter
     * reuse.
     */
    private boolean isReusePublicParametersEnabled(PL_TProxyProvider proxyProvider) {
        CFS_TProxy configServerProxy = proxyProvider.GetConfigServerProxy();
        try {
            Object value = configServerProxy.Get(CFS_PARAMETER_ASSISTANT_KEY);
            if (!(value instanceof Boolean)) {
                return false;
            }
            return (Boolean) value;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Binds a menu item to its category; the item's action command, set by TaskAction to the
     * ticket name, selects the ticket.
     */
    private class LaunchWithActionListener implements ActionListener {

        private TaskCategory iTaskCategory;

        private LaunchWithActionListener( TaskCategory category) {
            iTaskCategory = category;
        }

        public void actionPerformed(ActionEvent e) {
            launchTask("LW", iTaskCategory, e.getActionCommand());
        }
    }

    /**
     * Same as LaunchWithActionListener but with NT, so the task frame opens, or submits in shuttle
     * mode.
     */
    private class NewTaskActionListener implements ActionListener {

        private TaskCategory iTaskCategory;

        private NewTaskActionListener(TaskCategory category) {
            iTaskCategory = category;
        }

        public void actionPerformed(ActionEvent e) {
            launchTask("NT", iTaskCategory, e.getActionCommand());
        }
    }

    /**
     * Only the two ticket display preferences reload the flags and drop the cached menus; other
     * preference changes are ignored.
     */
    private class PreferenceListener implements PL_IPreferenceListener
    {
        public void preferenceChanged(String name, Object oldValue, Object newValue)
        {
            if (name.equals("SHOW_DEFTIC") || name.equals("UseBoldTicNames")) {
                fillPreferences();
                iNewTaskPopupMenu = null;
                iLaunchWithPopupMenu = null;
            }
        }
    }

    /**
     * Any filter-model change drops the cached menus; the include flags are read again at the next
     * rebuild.
     */
    private class TicketsChangeListener implements PropertyChangeListener {
        public void propertyChange (PropertyChangeEvent evt) {
            // cleanup tickets menus
            iNewTaskPopupMenu = null;
            iLaunchWithPopupMenu = null;
        }
    }

    /**
     * Given to a task frame so it can launch this task once.
     */
    private class TaskLauncher implements TGFS_ITaskLauncher {

        private Task iTask;
        private Vector iInputFiles;
        private boolean iLaunched;
        /**
         * Captures this launch's created-file list, the same one the launch's WindowCloseHandler
         * holds.
         */
        private Vector<BG_TURL> iLauncherFiles = iCreatedFiles;

        public TaskLauncher(Task task) {
            iLaunched = false;
            iTask = task;
            iInputFiles = iTask.getInputFiles();
        }

        /**
         * A second call returns null without launching. Clearing the shared list means the close
         * handler of this launch finds nothing to delete, so stubs stay once the task is launched.
         */
        public String LaunchTask(AT_TTicket ticket, BG_TList inputFiles, boolean exclusive, String group, Hashtable outputs) throws Exception {

            if (iLaunched) {
                return null;
            }

            iLauncherFiles.clear();

            // set right order of input files dependings from the task ticket
            if (ticket.Inputs().size() == 1 && iInputFiles.size() > 1 && iInputFiles.indexOf(ticket.Inputs().firstElement()) == 0) {
                ticket.SetInputs(iInputFiles);
            }

            JM_Log.debug(FastTrackToolBox.toString(ticket));

            // The edited ticket is copied into the task's own ticket before launching.
            iTask.getTicket().Assign(ticket);
            String ticketName = iTask.getTicketName().startsWith("jft://") ? iTask.getTicketName() : "/"+iTask.getTicketName();

            // A trailing asterisk is stripped before marking the ticket used: "/proof/std*"
            // becomes "/proof/std".
            if (ticketName.endsWith("*")) {
            	ticketName = ticketName.substring(0, ticketName.length() - 1);
            }
            Finder.getJobServer().MarkTicUsed(UserInfo.Who().toString2(), ticketName);
            // The priority comes from the ticket. iLaunched is set only after launch returns, so a
            // throwing launch leaves the launcher usable; the first returned id is returned when
            // it is a String.
            Collection taskIds = getJobManager().getTaskLauncher().launch(getJobId(), iTask, UserInfo.Who(), ticket.Priority(), exclusive, group);
            iLaunched = true;
            if (taskIds != null && !taskIds.isEmpty()) {
                Object obj = taskIds.iterator().next();
                if (obj instanceof String)
                    return (String) obj;
            }
            return null;
        }

        public boolean isLaunched() {
            return iLaunched;
        }
    }

    /**
     * Carries only display data and the ticket name as action command; its own actionPerformed
     * does nothing, so listeners added to the menu items do the work.
     */
    static private class TaskAction extends AbstractAction {

        public TaskAction(String taskName, String ticketName, String boldTicketName, String toolTip, BG_TImageIcon icon) {
            if (ticketName != null) {
                putValue(Action.ACTION_COMMAND_KEY, ticketName);
            }

            putValue(Action.LONG_DESCRIPTION, toolTip);
            putValue(Action.SHORT_DESCRIPTION, toolTip);
            putValue(Action.SMALL_ICON, icon);
            // The name may be the HTML bold title, while both descriptions keep the plain text.
            putValue(Action.NAME, boldTicketName);
        }

        public void actionPerformed(ActionEvent e) {
            // do nothing
        }
    }

    //Window listener that removes files created by the task launcher.
    private class WindowCloseHandler extends WindowAdapter {
        /**
         * Captured at construction, so it is the list of the launch that added this handler.
         */
        private final Vector<BG_TURL> iFrameFiles = iCreatedFiles;

        /**
         * Fires after the frame is disposed and deletes each stub still listed for that launch.
         */
        public void windowClosed(WindowEvent e) {
            for(BG_TURL file : iFrameFiles) {
                FT_FileUtils.deleteFile(getJobId(), file);
            }
        }
    }
}
