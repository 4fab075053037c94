/*
 * Connects a frame's job view to its set of item operations and builds the menus, popup items and
 * toolbar entries that expose them. A static part sets up the server connection once per process
 * and, if asked, offers a retry dialog when that fails. Each instance keeps one shared
 * FT_Selection: selection observers turn a table's selection into value-object collections,
 * updateSelection pushes them in, and recalculateOperations lets every operation recompute its
 * enabled state. Sync and feedback events from the frame's current job model client mark the
 * selection as changed. The code that touches the selection first takes the selection's monitor
 * and only then the job model's read lock, and new code should keep that order.
 */
package com.dorviza.print.fasttrack.client.task;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.ui.general.BG_IFreeable;
import com.barco.bg.core.server.ui.pilot2.PL_TFrame;
import com.dorviza.print.fasttrack.client.JobModel.JM_Client;
import com.dorviza.print.fasttrack.client.JobModel.JM_ClientMaster;
import com.dorviza.print.fasttrack.client.JobModel.JM_FeedbackListener;
import com.dorviza.print.fasttrack.client.JobModel.JM_JobListener;
import com.dorviza.print.fasttrack.client.JobModel.JM_Log;
import com.dorviza.print.fasttrack.client.JobModel.JM_Manager;
import com.dorviza.print.fasttrack.client.JobModel.JM_SyncListener;
import com.dorviza.print.fasttrack.client.plugins.pageview.IFP_TableFiles;
import com.dorviza.print.fasttrack.client.plugins.pageview.ISP_TableImpositions;
import com.dorviza.print.fasttrack.client.plugins.plateview.PLV_TablePlates;
import com.dorviza.print.fasttrack.client.task.operations.FT_AutoPageAssignmentOperation;
import com.dorviza.print.fasttrack.client.task.operations.FT_BusyOperation;
import com.dorviza.print.fasttrack.client.task.operations.FT_CreateBookOperation;
import com.dorviza.print.fasttrack.client.task.operations.FT_CreateImpositionOperation;
import com.dorviza.print.fasttrack.client.task.operations.FT_CreateOperation;
import com.dorviza.print.fasttrack.client.task.operations.FT_CreatePlateOperation;
import com.dorviza.print.fasttrack.client.task.operations.FT_LockImpositionOperation;
import com.dorviza.print.fasttrack.client.task.operations.FT_ManualApprovalOperation;
import com.dorviza.print.fasttrack.client.task.operations.FT_MergeSeparationOperation;
import com.dorviza.print.fasttrack.client.task.operations.FT_MoveLayerOperation;
import com.dorviza.print.fasttrack.client.task.operations.FT_OpenFileOperation;
import com.dorviza.print.fasttrack.client.task.operations.FT_OpenJobLogOperation;
import com.dorviza.print.fasttrack.client.task.operations.FT_OpenURLOperation;
import com.dorviza.print.fasttrack.client.task.operations.FT_Operation;
import com.dorviza.print.fasttrack.client.task.operations.FT_PageUnassignOperation;
import com.dorviza.print.fasttrack.client.task.operations.FT_PlateMappingOperation;
import com.dorviza.print.fasttrack.client.task.operations.FT_PlatePreviewOperation;
import com.dorviza.print.fasttrack.client.task.operations.FT_RemoveOperation;
import com.dorviza.print.fasttrack.client.task.operations.FT_RenameOperation;
import com.dorviza.print.fasttrack.client.task.operations.FT_Selection;
import com.dorviza.print.fasttrack.client.task.operations.FT_ShowHideSeparationOperation;
import com.dorviza.print.fasttrack.client.task.operations.FT_ShowInfoOperation;
import com.dorviza.print.fasttrack.client.task.operations.FT_ShowPreviewOperation;
import com.dorviza.print.fasttrack.client.task.operations.FT_TaskLaunchOperation;
import com.dorviza.print.fasttrack.client.task.operations.FT_UploadAndNormalizeOperation;
import com.dorviza.print.fasttrack.server.entity.ValueObject;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.ejb.FinderException;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

/**
 * Each client belongs to exactly one frame; it ignores job changes for any other frame and frees
 * its observers and operations in BGFree.
 */
public class TaskLauncherClient implements BG_IFreeable, JM_JobListener
{
  /**
   * View type codes chosen by the caller; they decide which extra, hidden and dedicated menu
   * entries are produced.
   */
  public static final int   VIEWTYPE_UNKNOWN     = -1;
  public static final int   VIEWTYPE_PAGES       = 0;
  public static final int   VIEWTYPE_PROOFS      = 1;
  public static final int   VIEWTYPE_PLATES      = 2;

  // item operations registry keys
  public static final String OP_SHOW_INFO        = "ShowInfo";
  public static final String OP_OPEN_FILE        = "OpenFile";
  public static final String OP_OPEN_URL         = "OpenURL";
  public static final String OP_SHOW_PREVIEW     = "ShowPreview";
  public static final String OP_OPEN_JOBLOG      = "OpenJobLog";
  public static final String OP_MANUAL_APPROVAL  = "ManualApproval";
  public static final String OP_UPLOAD           = "Upload";
  public static final String OP_RENAME           = "Rename";
  public static final String OP_REMOVE           = "Remove";
  public static final String OP_CREATE_IMPOSITION= "CreateImposition";
  public static final String OP_CREATE_BOOK      = "CreateBook";
  public static final String OP_CREATE           = "Create";
  public static final String OP_MOVE_LAYER       = "MoveLayer";
  public static final String OP_PAGE_UNASSIGN    = "PageUnassign";
  public static final String OP_TASK_LAUNCH      = "TaskLaunch";
  public static final String OP_SHOWHIDE_SEPARATION = "ShowHideSeparation";
  public static final String OP_CREATE_PLATE     = "CreatePlate";
  public static final String OP_MERGE_SEPARATION = "MergeSeparations";
  public static final String OP_PLATE_MAPPING    = "PlateMapping";
  public static final String OP_PLATE_PREVIEW    = "PlatePreview";
  public static final String OP_PAGEASSIGN       = "PageAssign";
  public static final String OP_LOCK_IMPOSITION  = "LockImposition";
  public static final String OP_BUSY_OPERATION   = "Busy";

  /**
   * Becomes true only after the task launcher has been fetched without throwing; it is never reset
   * here.
   */
  static boolean sIsServicing = false;
  /**
   * Set before the first task launcher fetch, so a later init call takes the short path even if
   * that first fetch threw.
   */
  private static boolean sInitialized = false;
  /**
   * Set in a finally block, so it reports that an init ran, whether or not it succeeded.
   */
  private static boolean sInitAttempted = false;

  /**
   * One retry dialog and its pane are created lazily and shared by every init attempt in the
   * process.
   */
  private static JDialog sRetryDialog = null;
  private static JOptionPane sRetryPane = null;

  /**
   * Maps the OP_ keys to their operations. Each getter below dereferences the lookup without a
   * null check, so asking for a key that was never registered, or asking after BGFree, throws
   * NullPointerException.
   */
  private Hashtable<String, FT_Operation> iRegisteredOperations = new Hashtable<String, FT_Operation>();
  /**
   * The single selection shared by every registered operation; its monitor also serializes
   * selection updates against sync events.
   */
  private FT_Selection iFtSelection = null;
  private PL_TFrame iFrame = null;
  /**
   * One observer per selection source, created on first request and reused after that.
   */
  private Hashtable<SelectionSource, SelectionObserver> iSelectionObservers = new Hashtable<SelectionSource, SelectionObserver>();
  /**
   * Cleared by SelectionHandler on every selection change and set again by recalculateOperations,
   * so the operations are recomputed at most once per change.
   */
  private boolean iOperationsClean = false;

  /**
   * These handlers are created once and moved between job model clients in jobChanged.
   */
  private SyncHandler iSyncHandler = new SyncHandler();
  private FeedbackHandler iFeedbackHandler = new FeedbackHandler();


  /**
   * With aRetry false, it makes one attempt, logs any failure and returns false. With aRetry true,
   * each failure opens the retry dialog: Retry, or a Check whose probe returns 0, runs the loop
   * again, while Cancel or closing the dialog logs the last exception and returns false.
   */
  public static boolean initStatic(boolean aRetry, Frame aParent)
  {
    boolean retry = true;

    // The flag is cleared at the top of each pass, so only an explicit retry request keeps the
    // loop going.
    while (retry)
    {
      retry = false;

      try
      {
        initStaticWithEx();
        return true;
      }
      catch (Exception ex)
      {
        if (aRetry)
        {
          String msg = Loc.translate("FT.Error.Init");
          if (retry(msg, aParent))
          {
            retry = true;
            continue;
          }
        }
        // Reached on the first failure when no retry is offered, or after the user declines to
        // retry.
        JM_Log.error(ex.getMessage(), ex);
        retry = false;
      }
    }

    return false;
  }

  /**
   * Single attempt with no dialog and no parent frame.
   */
  public static boolean initStatic()
  {
    return initStatic(false, null);
  }

  /**
   * The caller must handle exceptions. Services are flushed on every call. On a second or later
   * call only the task launcher is fetched again, and the naming setup is skipped.
   */
  public static void initStaticWithEx() throws Exception
  {
    try
    {
      // Flushed before either branch, so every attempt, retries included, fetches the services
      // fresh.
      JM_Manager.getInstance().flushServices ();

      // On a repeat call, a failed task launcher fetch is attempted a second time. If that second
      // call also throws, the exception propagates and sIsServicing keeps its old value.
      if (sInitialized)
      {
        try {JM_Manager.getInstance().getTaskLauncher();} catch (Exception ex) {JM_Manager.getInstance().getTaskLauncher();}
        sIsServicing = true;
      }
      else
      {
        // Localization databases and system properties are set only once, in this first-time
        // branch.
        Loc.addDatabase("fasttrack_task");
        Loc.addDatabase("tgf");

        // The JNDI provider URL is taken from the configured server host, and the naming context
        // factory classes are set as system properties, so the task launcher lookup below uses
        // them.
        final String JBossServer = Finder.getConfigServer().GetHost();
        JM_Log.info("JBossServer:" + JBossServer);
        // set system properties that point to the JBoss server
        System.setProperty("java.naming.factory.initial", "org.jnp.interfaces.NamingContextFactory");
        System.setProperty("java.naming.factory.url.pkgs", "org.jboss.naming:org.jnp.interfaces");
        System.setProperty("java.naming.provider.url", JBossServer);

        // Set before the lookup, so that if the lookup throws, the next call will not add the
        // localization databases or set the properties a second time.
        sInitialized = true;

        JM_Manager.getInstance().getTaskLauncher();
        sIsServicing = true;
      }
    }
    finally
    {
      // Runs on success and on failure alike.
      sInitAttempted = true;
    }
  }

  /**
   * Lets callers tell "never tried" apart from "tried and failed" when isServicing is false.
   */
  public static boolean wasInitAttempted()
  {
    return sInitAttempted;
  }

  public static boolean isServicing()
  {
    return sIsServicing;
  }

  /**
   * Does nothing if no init failure has yet created the dialog.
   */
  public static void hideRetry()
  {
    if (sRetryDialog != null) sRetryDialog.setVisible(false);
  }

  /**
   * Creates the client and registers all item operations for the given frame.
   * @param aFrame frame whose job model the operations work on
   */
  public TaskLauncherClient(PL_TFrame aFrame)
  {
    {
      // client initialization
      iFrame = aFrame;
      // All operations receive this same selection object, so one set() call updates every one of
      // them at once.
      iFtSelection = new FT_Selection (iFrame);

      // Twenty-three operations are registered under their OP_ keys. Registering a key again
      // replaces the earlier operation.
      registerOperation(OP_CREATE_IMPOSITION, new FT_CreateImpositionOperation (iFtSelection));
      registerOperation(OP_CREATE_BOOK,       new FT_CreateBookOperation (iFtSelection));
      registerOperation(OP_UPLOAD,            new FT_UploadAndNormalizeOperation (iFtSelection));
      registerOperation(OP_PAGEASSIGN,        new FT_AutoPageAssignmentOperation (iFtSelection));
      registerOperation(OP_LOCK_IMPOSITION,   new FT_LockImpositionOperation(iFtSelection));
      registerOperation(OP_SHOWHIDE_SEPARATION, new FT_ShowHideSeparationOperation(iFtSelection));
      registerOperation(OP_CREATE_PLATE,      new FT_CreatePlateOperation (iFtSelection));
      registerOperation(OP_MERGE_SEPARATION,  new FT_MergeSeparationOperation (iFtSelection));
      registerOperation(OP_PLATE_MAPPING,     new FT_PlateMappingOperation (iFtSelection));
      registerOperation(OP_PLATE_PREVIEW,     new FT_PlatePreviewOperation (iFtSelection));
      registerOperation(OP_SHOW_INFO,         new FT_ShowInfoOperation (iFtSelection));
      registerOperation(OP_OPEN_FILE,         new FT_OpenFileOperation (iFtSelection));
      registerOperation(OP_OPEN_URL,          new FT_OpenURLOperation (iFtSelection));
      registerOperation(OP_SHOW_PREVIEW,      new FT_ShowPreviewOperation (iFtSelection));
      registerOperation(OP_OPEN_JOBLOG,       new FT_OpenJobLogOperation (iFtSelection));
      registerOperation(OP_MANUAL_APPROVAL,   new FT_ManualApprovalOperation (iFtSelection));
      registerOperation(OP_RENAME,            new FT_RenameOperation (iFtSelection));
      registerOperation(OP_REMOVE,            new FT_RemoveOperation (iFtSelection));
      registerOperation(OP_CREATE,            new FT_CreateOperation (iFtSelection));
      registerOperation(OP_MOVE_LAYER,        new FT_MoveLayerOperation (iFtSelection));
      registerOperation(OP_PAGE_UNASSIGN,     new FT_PageUnassignOperation (iFtSelection));
      registerOperation(OP_TASK_LAUNCH,       new FT_TaskLaunchOperation (iFtSelection));
      registerOperation(OP_BUSY_OPERATION,    new FT_BusyOperation (iFtSelection));

      // Added after every operation is registered, because the handler looks up the manual
      // approval operation on each change.
      iFtSelection.addListener (new SelectionHandler ());
    }
  }

  /**
   * Hashtable rejects null keys and values, so both arguments must be non-null.
   */
  public void registerOperation(String aKey, FT_Operation aOperation)
  {
    iRegisteredOperations.put(aKey, aOperation);
  }

  public FT_Operation getOperation(String aKey)
  {
    return iRegisteredOperations.get(aKey);
  }

  /**
   * Returns the operation's shared Action itself, not a wrapper, so enable-state changes on the
   * operation show up directly on any button using it.
   */
  public Action getOperationAction(String aKey)
  {
   return getOperation(aKey).getAction();
  }

  public boolean isOperationEnabled(String aKey)
  {
    return getOperation(aKey).isEnabled();
  }

  // moves the sync and feedback handlers from the old to the new job model client
  public void jobChanged(PL_TFrame aFrame, JM_Client aOldClient, JM_Client aNewClient, boolean aIsContentChanged)
  {
    // Clients for other frames are ignored, because all job listeners receive every frame's
    // changes.
    if (!aFrame.equals(iFrame))
      return;

    // Listeners are taken off the old client only when the client really changed; the new client,
    // if any, is always given both handlers.
    if (aOldClient != aNewClient)
    {
      if (aOldClient != null)
      {
        aOldClient.removeSyncListener(iSyncHandler);
        aOldClient.removeFeedbackListener(iFeedbackHandler);
      }
    }

    if (aNewClient != null)
    {
      aNewClient.addSyncListener(iSyncHandler);
      aNewClient.addFeedbackListener(iFeedbackHandler);
    }
  }

  /**
   * Fires under the selection's monitor so it cannot interleave with SyncHandler. The listener it
   * triggers marks the operations dirty, and they are recomputed the next time a menu or wrapped
   * action asks.
   */
  public void selectionDirty()
  {
    synchronized (iFtSelection)
    {
      iFtSelection.fireSelectionChanged();
    }
  }

  /**
   * Get actions (swing.Action) that can be used for buttons, menu items... in the gui.<br/>
   * Currently the implemented 'service ids of often used operations' are:<br/>
   *  -- properties<br/>
   *  -- delete<br/>
   *  -- rename<br/>
   *  -- open<br/>
   *  -- upload<br/>
   *  -- summary
   *
   * @param aAction service id of the action
   * @return the action that belongs to the id (null if no action exists for this id)
   */
  public Action getAction (String aAction)
  {
    // Unknown service ids return null. Each known id gets a new ActionWrapper, which recomputes
    // the operations before it runs the real action.
    Action action = null;

    if ("properties".equals(aAction))
    {
      action = new ActionWrapper(getOperationAction(OP_SHOW_INFO));
    }
    else if ("delete".equals(aAction))
    {
      action = new ActionWrapper(getOperationAction(OP_REMOVE));
    }
    else if ("rename".equals(aAction))
    {
      action = new ActionWrapper(getOperationAction(OP_RENAME));
    }
    else if ("open".equals(aAction))
    {
      action = new ActionWrapper(getOperationAction(OP_OPEN_FILE));
    }
    else if ("upload".equals(aAction))
    {
      // Upload uses the operation's dedicated upload action rather than its generic getAction.
      FT_UploadAndNormalizeOperation op = (FT_UploadAndNormalizeOperation)getOperation(OP_UPLOAD);
      action = new ActionWrapper(op.getActionUpload());
    }
    else if ("summary".equals(aAction))
    {
      // "summary" and "properties" both wrap the show-info operation's main action.
      action = new ActionWrapper (((FT_ShowInfoOperation)getOperation(OP_SHOW_INFO)).getAction());
    }
    return action;
  }

  /**
   * Returns two lists under the keys "FileMenu" and "JobMenu"; each entry is a pair of an Integer
   * and a menu component. For an unknown view type the FileMenu list is empty, and JobMenu still
   * holds the job log item.
   */
  public Hashtable<String, List<Object[]>> getExtraMenuItems(int nViewType)
  {
    Hashtable<String, List<Object[]>> items = new Hashtable<String, List<Object[]>>();
    List<Object[]> itemList1 = new ArrayList<Object[]>();
    List<Object[]> itemList2 = new ArrayList<Object[]>();

    // Pages and plates share an "add" submenu with create-imposition and differ in the second
    // entry: book for pages, plate for plates.
    if (nViewType == VIEWTYPE_PAGES)
    {
      JMenu theAddMenu = new JMenu(Loc.translate("ft_task.add"));
      theAddMenu.add(getOperationAction(OP_CREATE_IMPOSITION));
      theAddMenu.add(getOperationAction(OP_CREATE_BOOK));

      itemList1.add(new Object[] {Integer.valueOf(0), theAddMenu});
      // Manual approval sits at 7 in the pages and plates views but at 6 in the proofs view.
      itemList1.add(new Object[] {Integer.valueOf(7), new JMenuItem(getOperationAction(OP_MANUAL_APPROVAL))});
    }
    else if (nViewType == VIEWTYPE_PLATES)
    {
      JMenu theAddMenu = new JMenu(Loc.translate("ft_task.add"));
      theAddMenu.add(getOperationAction(OP_CREATE_IMPOSITION));
      theAddMenu.add(getOperationAction(OP_CREATE_PLATE));
      itemList1.add(new Object[] {Integer.valueOf(0), theAddMenu});
      itemList1.add(new Object[] {Integer.valueOf(7), new JMenuItem(getOperationAction(OP_MANUAL_APPROVAL))});
    }
    else if (nViewType == VIEWTYPE_PROOFS)
    {
      itemList1.add(new Object[] {Integer.valueOf(6), new JMenuItem(getOperationAction(OP_MANUAL_APPROVAL))});
    }

    // The job log entry is added for every view type.
    itemList2.add(new Object[] {Integer.valueOf(5), new JMenuItem(getOperationAction(OP_OPEN_JOBLOG))});

    items.put("FileMenu", itemList1);
    items.put("JobMenu",  itemList2);
    return items;
  }

  /**
   * Three ids are hidden in every view; proofs also hide delete and upload, plates hide upload
   * only, and pages add nothing more.
   */
  public ArrayList<String> getHiddenMenuItems (int nViewType)
  {
    ArrayList<String> hideitems = new ArrayList<String>();

    hideitems.add("new");
    hideitems.add("newfolder");
    hideitems.add("changefiletype");
    if (nViewType == VIEWTYPE_PROOFS)
    {
      hideitems.add("delete");
      hideitems.add("upload");
    }
    else if (nViewType == VIEWTYPE_PLATES)
    {
      hideitems.add("upload");
    }

    return hideitems;
  }

  
  /**
   * The source is the Hashtable key, so lookups depend on the source's equals and hashCode.
   */
  public SelectionObserver getSelectionObserver(SelectionSource aSource)
  {
    if (iSelectionObservers.containsKey(aSource))
      return iSelectionObservers.get(aSource);
    
    SelectionObserver observer = new SelectionObserver(aSource);
    iSelectionObservers.put(aSource, observer);
    return observer;
  }

  /**
   * Same as the array version with no extra items.
   */
  public Object[] getToolBarItems()
  {
    return getToolBarItems (null);
  }

  /**
   * The info action always comes first. Given two extra items e1 and e2, the result is [info,
   * null, e1, e2, null, approve, reject], where null divides the groups. With no extras, the first
   * null and the extras are left out.
   */
  public Object[] getToolBarItems(Object[] aExtraItems)
  {
    List<Object> actions = new ArrayList<Object>();
    FT_ShowInfoOperation szOperation = (FT_ShowInfoOperation)getOperation(OP_SHOW_INFO);
    actions.add(szOperation.getActionInfo());

    if ( aExtraItems != null && aExtraItems.length > 0 )
    {
      actions.add(null);
      for ( int i=0; i<aExtraItems.length; i++ )
        actions.add(aExtraItems[i]);
    }

    FT_ManualApprovalOperation manAppOperation = (FT_ManualApprovalOperation)getOperation(OP_MANUAL_APPROVAL);

    // The lookup can be null only after BGFree has cleared the registry; in that case the approve
    // and reject pair is left out.
    if (manAppOperation != null)
    {
      actions.add(null);
      actions.add(manAppOperation.getActionApprove());
      actions.add(manAppOperation.getActionReject());
    }

    Object[] items = new Object[actions.size()];
    actions.toArray(items);

    return items;
  }
  /**
   * Returns the first observer whose source currently has focus, in Hashtable order, or null if
   * none has.
   */
  public SelectionObserver getFocusedObserver()
  {
    for ( SelectionObserver observer:iSelectionObservers.values() )
    {
      if ( !observer.hasFocus() )
        continue;
      
      return observer;
    }
    return null;
  }

  /**
   * A null observer clears the selection. Otherwise the observer first re-reads its source, and
   * its collections are handed over together with the frame's job model.
   */
  public void updateSelection(SelectionObserver aObserver)
  {
    JM_Log.debug("update selection");
    JM_ClientMaster jobModel = JM_Manager.getInstance().getJobModel(iFrame);

    if (aObserver != null)
    {
      aObserver.update();
      iFtSelection.set(jobModel, aObserver.getSelectedElements());
    }
    else
    {
    	iFtSelection.set(jobModel, null);
    }

    // Does real work only if a selection change has cleared iOperationsClean since the last run.
    recalculateOperations();
  }

  /**
   * Forwards the job update to every registered operation; their enabled states are not recomputed
   * here.
   */
  public void updateJob()
  {
    for (FT_Operation operation:iRegisteredOperations.values())
      operation.updateJob();
  }

  /**
   * The menu title is the translated aMenuName. Task launch entries always come first; pages add
   * page unassign and assign entries, plates add the plate, separation and mapping groups, and the
   * show-preview action always comes last.
   */
  public JMenu getDedicatedMenu(String aMenuName, int nViewType) 
  {
    JM_Log.debug("getDedicatedMenu(" + aMenuName + ")");
    // Overriding getPopupMenu recomputes the operations each time the menu is about to open, so
    // the shared actions show current enabled states.
    JMenu theMenu = new JMenu(Loc.translate(aMenuName))
    {
      public JPopupMenu getPopupMenu() {
        recalculateOperations();
        return super.getPopupMenu();
      }
    };
    FT_TaskLaunchOperation tlOperation = (FT_TaskLaunchOperation)getOperation(OP_TASK_LAUNCH);
    theMenu.add(tlOperation.getMenuItemNewTask());
    theMenu.add(tlOperation.getMenuItemLaunchWith());
    if (nViewType == VIEWTYPE_PAGES)
    {
      FT_PageUnassignOperation puOperation = (FT_PageUnassignOperation)getOperation(OP_PAGE_UNASSIGN);    	
      theMenu.addSeparator();
      theMenu.add(puOperation.getActionSetBlank());
      theMenu.add(puOperation.getActionSetEmpty());
      theMenu.add(getOperationAction(OP_PAGEASSIGN));
    }

    if (nViewType == VIEWTYPE_PLATES)
    {
      FT_PlatePreviewOperation ppOperation = (FT_PlatePreviewOperation)getOperation(OP_PLATE_PREVIEW);
      theMenu.add(ppOperation.getActionCreatePlatePreview());
      theMenu.add(ppOperation.getActionCreatePlate());

      FT_ShowHideSeparationOperation shsOperation = (FT_ShowHideSeparationOperation)getOperation(OP_SHOWHIDE_SEPARATION);
      theMenu.addSeparator();
      theMenu.add(shsOperation.getActionSeparationShow());
      theMenu.add(shsOperation.getActionSeparationHide());
      theMenu.add(shsOperation.getActionSeparationReplaceBy());

      FT_MergeSeparationOperation mpOperation = (FT_MergeSeparationOperation)getOperation(OP_MERGE_SEPARATION);
      theMenu.add(mpOperation.getActionMergeSeparationsWithPlate());
      theMenu.add(mpOperation.getActionJoinSeparationsToPlate());
      theMenu.add(mpOperation.getActionSplitSeparationsOfPlate());


      FT_PlateMappingOperation pmOperation = (FT_PlateMappingOperation)getOperation(OP_PLATE_MAPPING);
      theMenu.add(pmOperation.getActionLinkPlannedAndUnplanned());
      theMenu.add(pmOperation.getActionSeparatePlannedAndUnplanned());
    }

    theMenu.addSeparator();

    theMenu.add(getOperationAction(OP_SHOW_PREVIEW));
    JM_Log.debug("returned " + theMenu.getItemCount() + " menu items");
    return theMenu;
  }

  /**
   * Returns null when the frame has no job, when no entry is enabled, or when any exception is
   * caught. Otherwise it returns the menu items, with null entries marking separators.
   */
  public JMenuItem[] getPopupMenuItems(SelectionSource aSource) throws Exception 
  {
    JMenuItem[] items = null;
    try {
      JM_Log.debug("get popup menu");
      JM_Log.debug("  -- job id is " + JM_Manager.getInstance().getJobId(iFrame));
      JM_Log.debug("  -- source is " + aSource.getClass().getName());
      
      // Checked before the selection is touched, so a frame without a job leaves the shared
      // selection unchanged.
      if (JM_Manager.getInstance().getJobId(iFrame) == null)
      {
        JM_Log.debug("    -- no job");
        return null;
      }

      // Refreshes the selection from this source and recomputes the operations before any
      // isEnabled check below.
      SelectionObserver observer = getSelectionObserver(aSource);
      updateSelection(observer);
  
      if (!observer.isSelection())
      {
        JM_Log.debug("  -- no selection");
      }
      else
      {
        ValueObject.Collection[] selection = observer.getSelectedElements();
        for (int i = 0; i < selection.length; i++)
        {
          JM_Log.debug("  -- " + (i + 1) + ". selection:");
          JM_Log.debug("    -- type = " + selection[i].getElementType());
          JM_Log.debug("    -- ids = " + selection[i].getId());
        }
      }
  
      // null entries mark separators
      Vector<JMenuItem> theMenu = new Vector<JMenuItem>();
  
      synchronized (iFtSelection)
      {
        // In the plates table, a busy state is shown as a disabled first item that only informs.
        if (aSource instanceof PLV_TablePlates && getOperation(OP_BUSY_OPERATION).getAction().isEnabled())
        {
          JMenuItem busy = new JMenuItem(getOperation (OP_BUSY_OPERATION).getAction());
          busy.setEnabled(false);
          theMenu.addElement(busy);
        }

	    FT_TaskLaunchOperation tlOperation = (FT_TaskLaunchOperation)getOperation(OP_TASK_LAUNCH);
	    if (tlOperation.getActionNewTask().isEnabled()) theMenu.addElement(tlOperation.getPopupMenuNewTask());
	    if (tlOperation.getActionLaunchWith().isEnabled()) theMenu.addElement(tlOperation.getPopupMenuLaunchWith());
	    // A separator follows the task launch group only if at least one of its two entries was
	    // added.
	    if (tlOperation.getActionNewTask().isEnabled() || tlOperation.getActionLaunchWith().isEnabled()) theMenu.addElement(null);
    
	    // Entries offered only when nothing is selected: upload in the files table, and an "add"
	    // submenu in the impositions or plates table, which is added only if at least one of its
	    // entries is enabled.
	    if (!observer.isSelection())
	    {
	      if (aSource instanceof IFP_TableFiles)
	      {
	        FT_UploadAndNormalizeOperation uploadOperation = (FT_UploadAndNormalizeOperation)getOperation(OP_UPLOAD);
	        theMenu.addElement(new JMenuItem(uploadOperation.getActionUpload()));
	        theMenu.addElement(uploadOperation.getPopupMenuItem());
	      }
	      else if (aSource instanceof ISP_TableImpositions)
	      {
	        JMenu addMenu = new JMenu (Loc.translate("ft_task.add"));
	  
	        boolean enabled = false;
	        if (isOperationEnabled(OP_CREATE_IMPOSITION))
	        {
	          addMenu.add(getOperation(OP_CREATE_IMPOSITION).getPopupMenuItem());
	          enabled = true;
	        }
	        if (isOperationEnabled(OP_CREATE_BOOK))
	        {
	          addMenu.add(getOperation(OP_CREATE_BOOK).getPopupMenuItem());
	          enabled = true;
	        }
	  
	        if (enabled)
	          theMenu.add(addMenu);
	      }
	      else if (aSource instanceof PLV_TablePlates)
	      {
	        JMenu addMenu = new JMenu (Loc.translate("ft_task.add"));
	        boolean enabled = false;
	        if (isOperationEnabled(OP_CREATE_IMPOSITION))
	        {
	          addMenu.add(getOperation(OP_CREATE_IMPOSITION).getPopupMenuItem());
	          enabled = true;
	        }
	        if (isOperationEnabled(OP_CREATE_PLATE))
	        {
	          addMenu.add(getOperation(OP_CREATE_PLATE).getPopupMenuItem());
	          enabled = true;
	        }
	
	        if (enabled)
	          theMenu.add(addMenu);
	      }
	    }
	      
	    if (isOperationEnabled(OP_CREATE))
	      theMenu.addElement(getOperation(OP_CREATE).getPopupMenuItem());
	    FT_PlatePreviewOperation ppOperation = (FT_PlatePreviewOperation)getOperation(OP_PLATE_PREVIEW);    
	    if (ppOperation.getMenuItemCreatePlatePreview().isEnabled())
	      theMenu.addElement(ppOperation.getMenuItemCreatePlatePreview());
	    if (ppOperation.getMenuItemCreatePlate().isEnabled())
	      theMenu.addElement(ppOperation.getMenuItemCreatePlate());
	
	    if (isOperationEnabled(OP_OPEN_FILE))
	    {
	      FT_OpenFileOperation ofOperation = (FT_OpenFileOperation)getOperation(OP_OPEN_FILE);
	      theMenu.addElement(ofOperation.getPopupMenuItem());
	      theMenu.addElement(ofOperation.getMenuItemOpenWith());
	    }
	
	    if (isOperationEnabled(OP_OPEN_URL))
	      theMenu.addElement(((FT_OpenURLOperation)getOperation(OP_OPEN_URL)).getPopupMenuItem());
	      
	    FT_LockImpositionOperation lockOperation = (FT_LockImpositionOperation)getOperation(OP_LOCK_IMPOSITION);    
	    if (lockOperation.getPopupMenuItem().isEnabled())
	      theMenu.addElement(lockOperation.getPopupMenuItem());
	    if (lockOperation.getMenuItemUnlockImposition().isEnabled())
	      theMenu.addElement(lockOperation.getMenuItemUnlockImposition());
	
	    if (isOperationEnabled(OP_SHOW_PREVIEW))
	      theMenu.addElement(getOperation(OP_SHOW_PREVIEW).getPopupMenuItem());
	    if (isOperationEnabled(OP_MANUAL_APPROVAL))
	      theMenu.addElement(getOperation(OP_MANUAL_APPROVAL).getPopupMenuItem());
	  
	    if (isOperationEnabled(OP_RENAME))
	      theMenu.addElement(getOperation(OP_RENAME).getPopupMenuItem());
	
	    if (isOperationEnabled(OP_PAGEASSIGN))
	      theMenu.addElement(getOperation(OP_PAGEASSIGN).getPopupMenuItem());
	
	    // Each group closes with a separator only when the list is non-empty and its last element
	    // is not already a separator, so empty groups never produce two separators in a row.
	    if (!theMenu.isEmpty() && theMenu.lastElement() != null)
	      theMenu.addElement(null);
	
	    FT_MoveLayerOperation moveOperation = (FT_MoveLayerOperation)getOperation(OP_MOVE_LAYER);    
	    JMenuItem moveUp = moveOperation.getMenuItemMoveUp();
	    JMenuItem moveDown = moveOperation.getMenuItemMoveDown();
	    
	    if ( moveUp.isEnabled() )
	      theMenu.addElement(moveUp);
	    if ( moveDown.isEnabled() )
	    	theMenu.addElement(moveDown);
	
	    if (!theMenu.isEmpty() && theMenu.lastElement() != null)
	      theMenu.addElement(null);
	
	    FT_UploadAndNormalizeOperation normUpload = (FT_UploadAndNormalizeOperation)getOperation(OP_UPLOAD);
	    if (normUpload.getActionUploadNormInsert().isEnabled())
	      theMenu.addElement(new JMenuItem(normUpload.getActionUploadNormInsert()));
	    if (normUpload.getActionUploadNormReplace().isEnabled())
	      theMenu.addElement(new JMenuItem(normUpload.getActionUploadNormReplace()));
	
	    FT_PageUnassignOperation puOperation = (FT_PageUnassignOperation)getOperation(OP_PAGE_UNASSIGN);    
	    JMenuItem setblank = puOperation.getMenuItemSetBlank();
	    JMenuItem setempty = puOperation.getMenuItemSetEmpty();
	    if (setblank.isEnabled())
	      theMenu.addElement(setblank);
	    if (setempty.isEnabled())
	      theMenu.addElement(setempty);
	  
	    if (!theMenu.isEmpty() && theMenu.lastElement() != null)
	      theMenu.addElement (null);
	  
	    FT_ShowHideSeparationOperation shsOperation = (FT_ShowHideSeparationOperation)getOperation(OP_SHOWHIDE_SEPARATION);
	    if (shsOperation.getMenuItemSeparationShow().isEnabled())
	      theMenu.addElement(shsOperation.getMenuItemSeparationShow());
	    if (shsOperation.getMenuItemSeparationHide().isEnabled())
	      theMenu.addElement(shsOperation.getMenuItemSeparationHide());
	    if (shsOperation.getMenuItemSeparationReplaceBy().isEnabled())
	      theMenu.addElement(shsOperation.getMenuItemSeparationReplaceBy());
	  
	    FT_MergeSeparationOperation mpOperation = (FT_MergeSeparationOperation)getOperation(OP_MERGE_SEPARATION);
	    if (mpOperation.getMenuItemMergeSeparationsWithPlate().isEnabled())
	      theMenu.addElement(mpOperation.getMenuItemMergeSeparationsWithPlate());
	    if (mpOperation.getMenuItemJoinSeparationsToPlate().isEnabled())
	      theMenu.addElement(mpOperation.getMenuItemJoinSeparationsToPlate());
	    if (mpOperation.getMenuItemSplitSeparationsOfPlate().isEnabled())
	      theMenu.addElement(mpOperation.getMenuItemSplitSeparationsOfPlate());
	
	    // With a selection in the plates table, create-plate appears here; without a selection it
	    // appears inside the "add" submenu above.
	    if (observer.isSelection() && isOperationEnabled(OP_CREATE_PLATE) && (aSource instanceof PLV_TablePlates))
	    {
	      theMenu.addElement(getOperation(OP_CREATE_PLATE).getPopupMenuItem());
	    }
	
	    FT_PlateMappingOperation pmOperation = (FT_PlateMappingOperation)getOperation(OP_PLATE_MAPPING);
	    if (pmOperation.getMenuItemLinkPlannedAndUnplanned().isEnabled())
	      theMenu.addElement(pmOperation.getMenuItemLinkPlannedAndUnplanned());
	    if (pmOperation.getMenuItemSeparatePlannedAndUnplanned().isEnabled())
	    theMenu.addElement(pmOperation.getMenuItemSeparatePlannedAndUnplanned());
	
	    if (isOperationEnabled(OP_REMOVE))
	      theMenu.addElement(getOperation(OP_REMOVE).getPopupMenuItem());
	
	    if (!theMenu.isEmpty() && theMenu.lastElement() != null)
	      theMenu.addElement(null);
	
	    // Show info can add two items: its popup item and, if that action is enabled, a second
	    // item built from its main action.
	    if (isOperationEnabled(OP_SHOW_INFO))
	    {
	      FT_ShowInfoOperation ii = (FT_ShowInfoOperation)getOperation(OP_SHOW_INFO);
	      theMenu.addElement(ii.getPopupMenuItem());
	      if ( ii.getAction().isEnabled() )
		      theMenu.addElement(new JMenuItem(ii.getAction()));
	    }
    } 
    
      // A separator left at the very end is removed, so the returned array never ends with null.
      if ( !theMenu.isEmpty() && theMenu.lastElement() == null )
        theMenu.removeElementAt(theMenu.size()-1);

      if (theMenu.isEmpty())
      {
        JM_Log.debug("  -- no menu");
      }
      else
      {
        JM_Log.debug("  -- menu contains " + theMenu.size() + " elements");
        items = new JMenuItem[theMenu.size()];
        for (int i = 0; i < theMenu.size(); i++)
          items[i] = theMenu.elementAt(i);
      }
    }
    catch (Exception e)
    {
    	// Exceptions go to the handler and the method returns the null it started with, so the
    	// caller still receives a result.
    	ExceptionHandler.handleException(null, e);
    }

    return items;
  }

  /**
   * Adapts one selection source to the value-object collection array that FT_Selection expects;
   * update must be called before the getters show the current selection.
   */
  public class SelectionObserver implements BG_IFreeable
  {
    private ValueObject.Collection[] iSelectedElements = null;
    private SelectionSource iSelectionSource = null;

    protected SelectionObserver(SelectionSource aSource)
    {
      iSelectionSource = aSource;
    }
    
    public void BGFree()
    {
      iSelectionSource = null;
    }

    public void update()
    {
      // The source's result is normalized to an array: null or any other type gives null, one
      // collection gives an array of length 1, and an array is copied into a new array.
      Object source = iSelectionSource.getSelection();

      if (source == null)
      {
        iSelectedElements = null;
      }
      else if (source instanceof ValueObject.Collection)
      {
        iSelectedElements = new ValueObject.Collection[1];
        iSelectedElements[0] = (ValueObject.Collection)source;
      }
      else if (source instanceof ValueObject.Collection[])
      {
        // Copying the array keeps this snapshot unchanged if the source later changes its own
        // array; the collection objects themselves are shared.
        ValueObject.Collection[] data = (ValueObject.Collection[])source;
        iSelectedElements = new ValueObject.Collection[data.length];
        for (int i = 0; i < data.length; i++)
        {
          iSelectedElements[i] = data[i];
        }
      }
      else
      {
        iSelectedElements = null;
      }
    }

    public ValueObject.Collection[] getSelectedElements()
    {
      return iSelectedElements;
    }

    /**
     * Requires the source to be a JComponent; any other source makes this cast throw
     * ClassCastException.
     */
    public boolean hasFocus()
    {
      return ((JComponent)iSelectionSource).hasFocus();
    }

    public SelectionSource getSelectionSource()
    {
      return iSelectionSource;
    }
    
    /**
     * False both for null and for an empty array, so callers can test this instead of checking
     * both cases.
     */
    public boolean isSelection()
    {
      return iSelectedElements != null && iSelectedElements.length > 0;
    }
  }

  /**
   * Removes the selection listeners, frees every observer, then empties both maps. After this the
   * operation getters return null, and most methods here would throw.
   */
  @Override
  public void BGFree()
  {
    if (iFtSelection != null)
      iFtSelection.removeAllListeners();
    
    for (SelectionObserver sObserver:iSelectionObservers.values())
    {
      sObserver.BGFree();
    }
    iSelectionObservers.clear();
    iRegisteredOperations.clear();
  }
  
  public void dispose()
  {
    BGFree();
  }

  /**
   * The selection counts as busy when any selected id has a non-null feedback string in the job
   * model. The method returns on the first such id and returns false when nothing is selected.
   */
  private boolean selectionIsBusy()
  {
    ValueObject.Collection[] elements = iFtSelection.selectedElements();
    if (elements == null) return false;

    JM_Client jobModel = iFtSelection.jobModel();
    for (int i = 0; i < elements.length; i++)
    {
      // getId is treated as a collection of String ids; each id is looked up on its own.
      for (String id: (Collection<String>)elements[i].getId())
      {
        String feedback = jobModel.getFeedback(id);
        if ( feedback != null )
        {
          JM_Log.debug("selection is busy: element " + id + " " + feedback);
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Recomputes each operation's enabled state against the current selection, but only if a
   * selection change has marked it dirty.
   */
  private void recalculateOperations()
  {
    if (iOperationsClean)
      return;

    JM_Log.debug("recalculateOperations executed");

    // Marked clean before the work, so it stays clean even if the work below throws; only a later
    // selection change clears it.
    iOperationsClean = true;

    {
	    synchronized (iFtSelection)
	    {
	      JM_Client jobModel = iFtSelection.jobModel();
	
	      try
	      {
	        boolean busy = false;
	
	        // Without a job model the busy flag stays false and the selection is not purged, but
	        // every operation is still notified.
	        if (jobModel != null)
	        {
	          jobModel.lockRead();
	          purgeSelection();
	          busy = selectionIsBusy();
	        }
	
	        // Every registered operation gets the same busy flag, computed once for the whole
	        // selection.
	        for (FT_Operation operation:iRegisteredOperations.values())
	        {
	          operation.selectionChanged(busy);
	        }
	      }
	      catch (Exception e)
	      {
	        JM_Log.error(e.getMessage(), e);
	      }
	      finally
	      {
	        // The read lock is released only when it was taken, matching the null check above.
	        if (jobModel != null)
	          jobModel.unlockRead();
	      }
	    }
    }
  }

  /**
   * The table maps an element type to a HashSet of ids. It returns true as soon as any selected id
   * appears in the set for its collection's type, and false for an empty selection.
   */
  private boolean checkSelection(Hashtable t)
  {
    ValueObject.Collection[] selection = iFtSelection.selectedElements();
    if (selection == null || selection.length == 0) return false;

    for (int i = 0; i < selection.length; i++)
    {
      HashSet set = (HashSet)t.get(selection[i].getElementType());
      if (set == null) continue;

      for (String id: (Collection<String>)selection[i].getId())
      {
        if (set.contains(id)) return true;
      }
    }

    return false;
  }

  /**
   * Returns true to retry and false to give up. Check runs the server probe: a result of 0 means
   * retry, and any other result shows the dialog again.
   */
  private static boolean retry(String aMsg, Frame aParent)
  {
    // Built once with the message of the first failure; later calls reuse that pane and its
    // message.
    if (sRetryDialog == null)
    {
      Object[] options = new Object[3];
      options[0] = Loc.translate("ft_dialogs.jboss.init.check");
      options[1] = Loc.translate("ft_dialogs.jboss.init.retry");
      options[2] = Loc.translate("ft_dialogs.jboss.init.cancel");
      sRetryPane = new JOptionPane (aMsg, JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, null, options, options[0]);
      sRetryDialog = sRetryPane.createDialog(aParent, Loc.translate("ft_dialogs.jboss.init.title"));
    }

    try
    {
      // The loop only repeats after a Check whose probe did not return 0.
      for (;;)
      {
        sRetryPane.selectInitialValue();
        sRetryDialog.setVisible(true);

        Object val = sRetryPane.getValue();

        // cancelled
        if (val == null)
          return false;
        // cancel button pressed
        else if (val.equals(sRetryPane.getOptions()[2]))
          return false;
        // retry button pressed
        else if (val.equals(sRetryPane.getOptions()[1]))
          return true;
        // check button pressed: probe the server, ask again if that fails
        else if (val.equals(sRetryPane.getOptions()[0]))
        {
          // The probe is given the same parent frame, so any UI it shows is placed relative to it.
          int result = ServerProbe.probe(aParent);

          if (result == 0)
            return true;
        }
        else
          return true;
      }
    }
    finally
    {
      // Runs on every return; the static field keeps the same dialog object, which later calls
      // show again.
      sRetryDialog.dispose();
    }
  }

  /**
   * Removes elements from the selection that no longer exist in the job model.
   * @return true if at least one element was removed
   */
  private boolean purgeSelection()
  {
    // Callers hold the job model's read lock and check the job model for null, because it is
    // dereferenced below.
    ValueObject.Collection[] selection = iFtSelection.selectedElements();
    if (selection == null) return false;

    // Matching versions mean nothing changed since the selection was last synced, so no lookups
    // are needed.
    if (iFtSelection.getVersion() == iFtSelection.jobModel().getVersion()) return false;

    boolean purged = false;
    int emptyCount = 0;
    // Each slot is rebuilt only from ids that still resolve, so a slot stays null when every id of
    // that collection is gone.
    ValueObject.Collection[] remaining = new ValueObject.Collection[selection.length];
    for (int i = 0; i < selection.length; i++)
    {
      remaining[i] = null;
      String type = selection[i].getElementType();
      for (String id: (Collection<String>)selection[i].getId())
      {
        try
        {
          // A FinderException from getElement is the sign that the element was removed.
          ValueObject element = iFtSelection.jobModel().getElement(id, type);
          if (remaining[i] == null)
            remaining[i] = iFtSelection.jobModel().createEmptyCollection(type, new Vector<>());
          remaining[i].add(element);
        }
        catch (FinderException e)
        {
          // element no longer exists
          purged = true;
        }
      }
      if (remaining[i] == null)
        emptyCount++;
    }

    // The selection is replaced only if something was removed. For example, with 3 collections
    // where every id of one has gone, emptyCount is 1 and a compacted array of length 2 is set; if
    // all 3 are empty, the selection is cleared to null.
    if (purged)
    {
      if (emptyCount == selection.length)
      {
        iFtSelection.set(iFtSelection.jobModel(), null);
      }
      else if (emptyCount > 0)
      {
        ValueObject.Collection[] compacted = new ValueObject.Collection[selection.length - emptyCount];
        int j = 0;
        for (int i = 0; i < selection.length; i++)
        {
          if (remaining[i] != null)
            compacted[j++] = remaining[i];
        }
        iFtSelection.set(iFtSelection.jobModel(), compacted);
      }
      else
      {
        // Some ids were removed but no collection became empty, so the rebuilt array of the same
        // length is used as it is.
        iFtSelection.set(iFtSelection.jobModel(), remaining);
      }
    }
    return purged;
  }
  
  /**
   * Runs on every selection change. It marks all operations dirty but refreshes only the manual
   * approval operation at once; the other operations wait for recalculateOperations.
   */
  private class SelectionHandler implements FT_Selection.SelectionChangedListener
  {
    public void selectionChanged()
    {
      iOperationsClean = false;
      FT_ManualApprovalOperation manApprOperation = 
        (FT_ManualApprovalOperation)getOperation(TaskLauncherClient.OP_MANUAL_APPROVAL);
      
      synchronized (iFtSelection)
      {
        // The lock is taken on the approval operation's job model, in the same
        // monitor-then-read-lock order used elsewhere.
        JM_Client jobModel = manApprOperation.getJobModel();
        if (jobModel != null)
        {
          try
          {
            jobModel.lockRead();
            purgeSelection();
            boolean busy = selectionIsBusy();
            manApprOperation.selectionChanged(busy);
          }
          catch (Exception e)
          {
          	JM_Log.error(e.getMessage(), e);
          }
          finally
          {
            jobModel.unlockRead();
          }
        }
      }    	
    }
  }
  
  /**
   * Responds to job model syncs for the job model of the current selection and refreshes the
   * selection when synced changes touch selected elements.
   */
  private class SyncHandler implements JM_SyncListener
  {
    public void onSync(JM_Client aSource, Hashtable aCreated, Hashtable aUpdated, Hashtable aRemoved, Hashtable aClosure, int aVersion)
    {
      synchronized (iFtSelection)
      {
        // Syncs from any other job model are ignored, checked under the same monitor that guards
        // the selection.
        if (!aSource.equals(iFtSelection.jobModel()))
          return;
  
        try
        {
          aSource.lockRead();
  
          // The selection already reflects this version, so nothing has to be done.
          if (aSource.getVersion() == iFtSelection.getVersion())
            return;
  
          // a change consisting only of "*" and "CachedStatus" does not refresh the selection
          if (checkSelection(aClosure) && (aUpdated.size() != 2
					  || !aUpdated.containsKey("*")
					  || !aUpdated.containsKey("CachedStatus")))
          {
            // Purging happens before setVersion: purgeSelection skips all work when the two
            // versions match, so setting the version first would stop removed elements from being
            // dropped.
            iFtSelection.cache().clear();
            purgeSelection();
            iFtSelection.setVersion(aSource.getVersion());
            iFtSelection.fireSelectionChanged();
          }
          else
          {
              // The change does not touch the selection, or it updated only the "*" and
              // "CachedStatus" keys; for example, updated keys {"*", "CachedStatus"} land here,
              // while {"*", "CachedStatus", "Name"} take the refresh path.
              iFtSelection.setVersion(aSource.getVersion());
          }
        }
        finally
        {
          aSource.unlockRead();
        }
      }
    }
  }
  
  /**
   * Feedback changes can change the busy state of selected elements, so they mark the selection as
   * changed.
   */
  private class FeedbackHandler implements JM_FeedbackListener
  {
    public void onFeedback()
    {
      selectionDirty();
    }
  }

  
  /**
   * Gives callers their own Action object that shows the wrapped action's texts and key while
   * always recomputing the operations before it delegates.
   */
  private class ActionWrapper extends AbstractAction
  {
    private Action iAction = null;
    
    public ActionWrapper(Action aAction)
    {
      iAction = aAction;

      // Only NAME, ACTION_COMMAND_KEY, ACCELERATOR_KEY and the two descriptions are copied, and
      // only when non-null. They are copied once, so later changes to the wrapped action do not
      // show up here.
      Object value = aAction.getValue(Action.NAME);
      if (value != null)
        putValue(Action.NAME, value);

      value = aAction.getValue(Action.ACTION_COMMAND_KEY);
      if (value != null)
        putValue(Action.ACTION_COMMAND_KEY, value);

      value = aAction.getValue(Action.ACCELERATOR_KEY);
      if (value != null)
        putValue(Action.ACCELERATOR_KEY, value);

      value = aAction.getValue(Action.SHORT_DESCRIPTION);
      if (value != null)
        putValue(Action.SHORT_DESCRIPTION, value);

      value = aAction.getValue(Action.LONG_DESCRIPTION);
      if (value != null)
        putValue(Action.LONG_DESCRIPTION, value);
    }
    
    /**
     * Recomputing first lets the enabled check below see the current selection, even if no menu
     * has been opened since the selection changed.
     */
    public void actionPerformed(ActionEvent e)
    {
      recalculateOperations();
      
      // If the wrapped action is disabled after recomputing, the event is dropped without any
      // notice.
      if (iAction.isEnabled())
        iAction.actionPerformed(e);
    }
  }
}
