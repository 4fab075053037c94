/*
 * Embeds a plugin view in the host frame that shows the parts of the selected job's remote
 * project, either as a thumbnail grid or as a table. `init` reads config-server properties for the
 * repository address and job space, and `resolve` fills the configured templates from the current
 * job. `show` and `load` hand loading to a background thread, and `showDataKeepSelection` then
 * switches the card layout to grid, table, config or message. Frame events, view-type property
 * changes, the reload key and clicks on the header link all drive this same resolve-load-show
 * cycle. The current instance and the thumbnail height are held in static fields.
 */
package com.dorviza.enterprise.client.pilot.plugins.productview;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TUtils;
import com.barco.bg.core.server.elm.job.J_TCustomerWrapper;
import com.barco.bg.core.server.elm.job.J_TJobWrapper;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ui.general.BG_TNavigationBar;
import com.barco.bg.core.server.ui.general.BG_TNavigationBarLabel;
import com.barco.bg.core.server.ui.general.BG_TSystem;
import com.barco.bg.core.server.ui.pilot2.PL_IFrameContext;
import com.barco.bg.core.server.ui.pilot2.PL_IPlugin;
import com.barco.bg.core.server.ui.pilot2.eb.PL_IHandler;
import com.barco.bg.core.server.ui.pilot2.jobs.PL_TJobElement;
import com.barco.bg.core.server.ui.pilot2.utl.PL_TTName;
import com.barco.bg.core.server.ui.tgf.smarttasks.ST_TicketTableModel;
import com.dorviza.enterprise.WCCaller.WCCaller;
import com.dorviza.enterprise.WCCaller.WCSession;
import com.dorviza.enterprise.backstagebridge.ProxyFactory;
import com.dorviza.enterprise.exception.WCRProjectNotFoundException;
import com.dorviza.enterprise.product.part.BSPart;
import com.dorviza.enterprise.product.part.Part;
import com.dorviza.enterprise.product.part.PartFactory;
import com.dorviza.print.fasttrack.client.plugins.pageview.ISP_PageListTypeModel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class ProductView extends PL_IPlugin {

   private static final String JOB_WEB_SPACE_CFS_KEY = "Resources/PilotPlus/JobWebSpace";
   private static final String JOB_WEB_SPACE_SEPARATOR = "/projectdetailsdocs.jsp?projectName=";
   private static final int MIN_HEIGHT = 100;
   /**
    * Current thumbnail height, shared by every instance and read through `getMaxHeight`. It starts
    * at `MIN_HEIGHT` and is replaced from the config panel in `getPanel` and on each view-type
    * change.
    */
   private static Integer sThumbnailSize = MIN_HEIGHT;

   static {
      Loc.addDatabase("wcrview");
   }

   public static Integer getMaxHeight() {
      return sThumbnailSize;
   }

   /**
    * Cached remote caller, fetched once from `ProxyFactory` by `getCaller` and reused for the life
    * of the class.
    */
   private static WCCaller sWebCenterHandler;
   /**
    * Set by `init`, so `getInstance` returns null until the first `init` call and afterwards
    * returns the most recently initialised view.
    */
   private static ProductView sInstance;
   private ProductTableModel iModel = new ProductTableModel();
   private JPanel iMainPanel;
   private NavigationBar iHeader;
   private ProductTablePanel iNodeTable;
   private ProductGridPanel iNodeGrid;
   private boolean iShowGrid = true;
   private ProductConfigPanel iConfig;
   private ProductMessagePanel iMessage;
   private String iJobWebSpace;
   private String iRepositoryUrl;
   private String iJobSpace;
   private String iUser;
   private String iPassword;
   private PL_IFrameContext iContext;
   private PilotEventHandler iPilotEventHandler;
   private ProductActionManager iActions;
   private ViewTypePanel iSlotViewPanel;
   private ViewTypePropertyChangeHandler iSlotViewListener;
   private JRadioButtonMenuItem iMenuItemSlotViewThumbs;
   private JRadioButtonMenuItem iMenuItemSlotViewTable;
   private JRadioButtonMenuItem iMenuItemSlotViewLargeThumbs;
   /**
    * Built once by `getToolbarItems` and returned unchanged on later calls.
    */
   private Object[] iToolbarItems;
   private CardLayout iCardLayout;
   private JPanel iAssetPanel;
   /**
    * Holds the most recent background loader. `load` and `stop` detach and interrupt it before it
    * is replaced or cleared.
    */
   private UpdateThread iUpdaterThread;

   public static ProductView getInstance() {
      return sInstance;
   }

   /**
    * Derives the repository address and job space from the configured job web-space value, falls
    * back to a second property when that fails, then registers the instance and builds the action
    * manager. `getPanel` must run later, because `resolve` and `updateToolbarItems` need the
    * panels it creates.
    */
   public void init(PL_IFrameContext iContext) {
      this.iContext = iContext;
      this.iPilotEventHandler = new PilotEventHandler();
      try {
         this.iJobWebSpace = loadProperty(JOB_WEB_SPACE_CFS_KEY);
      } catch (Exception e) {
         e.printStackTrace();
      }

      if (this.iJobWebSpace != null) {
         try {
            // The value is expected to look like repository + separator + job space. Because the
            // check is `val > 0`, a separator at index 0 or a missing separator leaves both fields
            // unset.
            int val = this.iJobWebSpace.indexOf(JOB_WEB_SPACE_SEPARATOR);
            if (val > 0) {
               iRepositoryUrl = this.iJobWebSpace.substring(0, val);
               // The end index is one less than the length, so the last character of the value is
               // always dropped. For repository + separator + "J1/", this gives "J1".
               iJobSpace = this.iJobWebSpace.substring(val + JOB_WEB_SPACE_SEPARATOR.length(), this.iJobWebSpace.length() - 1);
               // A trailing slash is stripped only when the first slash in the remaining text is
               // its last character.
               if (iJobSpace.indexOf("/") == iJobSpace.length() - 1) {
                  iJobSpace = iJobSpace.substring(0, iJobSpace.length() - 1);
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      // Fallback when no job space could be derived: the repository comes from the remote-approval
      // site property, and the job space becomes a template placeholder.
      if (this.iJobSpace == null) {
         try {
            iRepositoryUrl = this.loadProperty("Remote Approval Sites/Instances/WebCenter1/Website");
            this.iJobSpace = "<job/>";
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      sInstance = this;
      this.iActions = new ProductActionManager(this);
      ((ProductAction) this.iActions.getAction("openinfilesview")).SetEventConsumer(this.iContext.GetTaskMonitorEventConsumer());
   }

   /**
    * Builds the component tree on the first call and returns the same panel after that. The
    * thumbnail size, grid flag and view type are read from the config panel before the table and
    * grid panels are constructed.
    */
   public JPanel getPanel() {
      if (this.iMainPanel == null) {
         this.iHeader = new NavigationBar();
         this.iConfig = new ProductConfigPanel(this.iModel);
         sThumbnailSize = this.iConfig.getThumbNailSize();
         this.iShowGrid = this.iConfig.isShowGrid();
         ViewTypeModel.getInstance().setCurrStatusType(this.iConfig.getViewType());
         this.iNodeTable = new ProductTablePanel(this.iModel);
         this.iNodeGrid = new ProductGridPanel(this.iModel);
         this.iMessage = new ProductMessagePanel(this.iModel);
         this.iMessage.setMessage("Starting up ...");
         this.iMessage.setBackground(UIManager.getColor("Table.background"));
         this.iNodeGrid.setBackground(UIManager.getColor("Table.background"));
         this.iCardLayout = new CardLayout();
         this.iAssetPanel = new JPanel(this.iCardLayout);
         this.iAssetPanel.setBackground(UIManager.getColor("Table.background"));
         this.iAssetPanel.add(this.iNodeGrid, "grid");
         this.iAssetPanel.add(this.iNodeTable, "table");
         this.iAssetPanel.add(this.iConfig, "config");
         // The four cards are named "grid", "table", "config" and "message".
         // `showDataKeepSelection`, `showConfig` and `resolve` switch between them by these names.
         this.iAssetPanel.add(this.iMessage, "message");
         this.iMainPanel = new JPanel(new BorderLayout(0, 0));
         this.iMainPanel.add(this.iHeader, "North");
         this.iMainPanel.add(this.iAssetPanel, "Center");
         ProductView.ActionHandler handler = new ProductView.ActionHandler();
         // Reload shortcut: Cmd+R on Mac, F5 elsewhere
         KeyStroke key = null;
         if (BG_TUtils.RunningOnMac()) {
            key = KeyStroke.getKeyStroke(82, 4);
         } else {
            key = KeyStroke.getKeyStroke(116, 0);
         }

         // Condition 2 is `WHEN_IN_FOCUSED_WINDOW`, so the reload key fires whenever the panel's
         // window has focus. The command string "F5" is what `ActionHandler` checks, on every
         // platform.
         this.iAssetPanel.registerKeyboardAction(handler, "F5", key, 2);
         // Starts on the message card; the real content is shown only after a load completes.
         this.iCardLayout.show(this.iAssetPanel, "message");
         this.updateToolbarItems();
      }

      return this.iMainPanel;
   }

   public Object[] getToolbarItems() {
      if (this.iToolbarItems == null) {
         ArrayList list = new ArrayList();
         ViewTypePanel panel = this.getSlotViewPanel();
         if (panel != null) {
            list.addAll(Arrays.asList(panel.getToolbarItems()));
         }

         this.iToolbarItems = new Object[list.size()];
         list.toArray(this.iToolbarItems);
      }

      return this.iToolbarItems;
   }

   public Action GetActionForMenuItem(String string) {
      if ("selectall".equals(string)) {
         return this.iActions.getAction("selectall");
      }
      return null;
   }

   /**
    * Adds the frame listener, resolves the job's addresses, shows a loading message, then starts
    * the background load. `paint` is called directly on the message panel so the text is drawn at
    * once instead of waiting for a queued repaint.
    */
   public void show() {
      try {
         this.iContext.AddListener(this.iPilotEventHandler);
      } catch (Exception e) {
         e.printStackTrace();
      }

      // `getPanel` is called here, so the component tree exists even if the host never asked for
      // it first.
      this.getPanel().getParent().setBackground(UIManager.getColor("Table.background"));
      this.resolve();
      this.iMessage.setMessage(Loc.translate("ProductView.loadingjob") + this.iJobWebSpace + "...");
      this.iMainPanel.setVisible(true);
      this.iCardLayout.show(this.iAssetPanel, "message");
      this.iMessage.paint(this.iMessage.getGraphics());
      this.load();
      this.updateToolbarItems();
   }

   public void hide() {
      this.stop();
   }

   /**
    * Clears the main panel after stopping, so a later `getPanel` call builds a fresh component
    * tree.
    */
   public void destroy() {
      this.stop();
      this.iMainPanel = null;
   }

   public JPanel getMainPanel() {
      return this.iMainPanel;
   }

   /**
    * Follows the current view mode, so callers get the grid's or the table's selection depending
    * on the last view-type change.
    */
   public ListSelectionModel getSelectionModel() {
      return this.iShowGrid ? this.iNodeGrid.getSelectionModel() : this.iNodeTable.getSelectionModel();
   }

   public void showData() {
      this.resetSelection();
      this.showDataKeepSelection();
   }

   /**
    * Loads the project synchronously without switching to the data cards. With no job it shows the
    * config card. With a job it builds the root part from the job web space, opens a session, and
    * fetches children only if the session becomes active. Any failure is stored on the root's
    * remote wrapper, so the model is set either way and `showDataKeepSelection` can later pick the
    * error branch.
    */
   public PL_TJobElement loadNoView() {
      // Registers the cached caller back with the proxy factory before any parts are created.
      ProxyFactory.setHandler(this.getCaller());
      PL_TJobElement job = (PL_TJobElement)this.iContext.GetJob();
      if (job == null) {
         new Part();
         this.iHeader.setProjectName(Loc.translate("ProductView.noprojectselected"));
         this.iHeader.setURL(this.iRepositoryUrl);
         this.iCardLayout.show(this.iAssetPanel, "config");
         this.updateToolbarItems();
      } else {
         this.iHeader.setProjectName(this.iJobWebSpace);
         this.iHeader.setURL(this.iRepositoryUrl);
         Part root = PartFactory.projectFromBS(this.iJobWebSpace, null, null);
         WCSession.startSession(this.iRepositoryUrl, this.iUser, this.iPassword);
         if (WCSession.ACTIVE.equals(WCSession.getInstance().getStatus())) {
            try {
               root.setMaxItems(this.iConfig.getMaxItems());
               root.updateChildren();
            } catch (Throwable e) {
               e.printStackTrace();
               root.getWC().setException(e);
            }
         }

         this.iModel.setModel(root);
      }

      return job;
   }

   /**
    * Replaces any running loader: the old thread is detached from the view and interrupted before
    * a new one starts. The new thread runs at one priority step below its creator.
    */
   public void load() {
      if (this.iUpdaterThread != null) {
         this.iUpdaterThread.setView(null);
         this.iUpdaterThread.interrupt();
      }

      this.iUpdaterThread = new UpdateThread();
      this.iUpdaterThread.setPriority(this.iUpdaterThread.getPriority() - 1);
      this.iUpdaterThread.setName("Loading from WebCenter");
      this.iUpdaterThread.setView(this);
      this.iUpdaterThread.start();
   }

   public JPopupMenu getPopup() {
      return this.iActions.GetPopupMenu();
   }

   public JPopupMenu getConfigPopup() {
      return this.iActions.getConfigPopup();
   }

   public PL_TJobElement getJob() {
      return (PL_TJobElement)this.iContext.GetJob();
   }

   public ProductTableModel getModel() {
      return this.iModel;
   }

   public ProductConfigPanel getConfig() {
      return this.iConfig;
   }

   public void resolve() {
      this.resolve((PL_TJobElement)this.iContext.GetJob());
   }

   /**
    * Shared by `hide` and `destroy`: ends background loading, hides the panel, removes the frame
    * listener, trims the caches and closes the session. The part caches get twice the configured
    * limit; a max cache of 50 lets the thumbnail cache hold 50 and each part cache 100. If
    * removing the listener fails, the cache limits are skipped, but the session is still stopped.
    */
   private void stop() {
      if (this.iUpdaterThread != null) {
         this.iUpdaterThread.setView(null);
         this.iUpdaterThread.interrupt();
         this.iUpdaterThread = null;
      }

      if (this.iMainPanel != null) {
         this.iMainPanel.setVisible(false);
      }

      try {
         this.iContext.RemoveListener(this.iPilotEventHandler);
         Integer val = this.iConfig.getMaxCache();
         ThumbPanel.limitCache(val);
         BSPart.limitCache(2 * val);
         Part.limitCache(2 * val);
      } catch (Exception e) {
         e.printStackTrace();
      }

      WCSession.stopSession();
   }

   /**
    * Returns null when the config server lookup throws. The error is only printed, so callers must
    * handle a missing value.
    */
   private String loadProperty(String aKey) {
      String val = null;

      try {
         val = (String)Finder.getConfigServer().Get(aKey);
      } catch (Exception e) {
         e.printStackTrace();
      }

      return val;
   }

   private WCCaller getCaller() {
      if (sWebCenterHandler == null) {
         sWebCenterHandler = (WCCaller)ProxyFactory.getHandler();
      }

      return sWebCenterHandler;
   }

   /**
    * Triggered by a mouse release on the header link, and opens the current job web space through
    * the remote caller. Failures are only printed.
    */
   private void openProject() {
      try {
         this.getCaller().openProject(this.iJobWebSpace);
      } catch (Throwable e) {
         e.printStackTrace();
      }

   }

   /**
    * Clears both views' selections, not just the visible one, so switching modes never brings back
    * a stale selection.
    */
   private void resetSelection() {
      this.iNodeGrid.getSelectionModel().clearSelection();
      this.iNodeTable.getSelectionModel().clearSelection();
   }

   /**
    * The three menu-item getters share one pattern: each is created lazily from the view-type
    * panel's action, drops the action's icon, and starts with the selection state of the shared
    * view-type model.
    */
   private JRadioButtonMenuItem getMenuItemSlotViewTable() {
      if (this.iMenuItemSlotViewTable == null) {
         this.iMenuItemSlotViewTable = new JRadioButtonMenuItem(this.getSlotViewPanel().getActionSlotViewTable());
         this.iMenuItemSlotViewTable.setIcon(null);
         this.iMenuItemSlotViewTable.setSelected(ViewTypeModel.getInstance().isSlotViewTable());
      }

      return this.iMenuItemSlotViewTable;
   }

   private JRadioButtonMenuItem getMenuItemSlotViewThumbs() {
      if (this.iMenuItemSlotViewThumbs == null) {
         this.iMenuItemSlotViewThumbs = new JRadioButtonMenuItem(this.getSlotViewPanel().getActionSlotViewThumbs());
         this.iMenuItemSlotViewThumbs.setIcon(null);
         this.iMenuItemSlotViewThumbs.setSelected(ViewTypeModel.getInstance().isSlotViewThumbs());
      }

      return this.iMenuItemSlotViewThumbs;
   }

   private JRadioButtonMenuItem getMenuItemSlotViewLargeThumbs() {
      if (this.iMenuItemSlotViewLargeThumbs == null) {
         this.iMenuItemSlotViewLargeThumbs = new JRadioButtonMenuItem(this.getSlotViewPanel().getActionSlotViewLargeThumbs());
         this.iMenuItemSlotViewLargeThumbs.setIcon(null);
         this.iMenuItemSlotViewLargeThumbs.setSelected(ViewTypeModel.getInstance().isSlotViewLargeThumbs());
      }

      return this.iMenuItemSlotViewLargeThumbs;
   }

   private ViewTypePropertyChangeHandler getSlotViewListener() {
      if (this.iSlotViewListener == null) {
         this.iSlotViewListener = new ViewTypePropertyChangeHandler();
      }

      return this.iSlotViewListener;
   }

   /**
    * Creating the panel also registers the property listener with the shared view-type model, and
    * that happens only once per instance.
    */
   private ViewTypePanel getSlotViewPanel() {
      if (this.iSlotViewPanel == null) {
         this.iSlotViewPanel = new ViewTypePanel();
         ViewTypeModel.getInstance().addPropertyChangeListener(this.getSlotViewListener());
      }

      return this.iSlotViewPanel;
   }

   private void showConfig() {
      this.iCardLayout.show(this.iAssetPanel, "config");
      this.updateToolbarItems();
   }

   /**
    * Picks the card from the model state. With no error, an empty model shows the no-documents
    * message, and otherwise the data is refreshed and the grid or table is shown. The not-found
    * case matches the exact exception class, so its subclasses fall through to the config card
    * like any other error.
    */
   private void showDataKeepSelection() {
      if (this.iModel.getException() == null) {
         if (this.iModel.getRowCount() == 0) {
            this.iMessage.setMessage(Loc.translate("ProductView.nodocuments"));
            this.iCardLayout.show(this.iAssetPanel, "message");
         } else {
            this.iModel.fireTableDataChanged();
            if (this.iShowGrid) {
               this.iNodeGrid.updateFromModel();
            }

            this.iCardLayout.show(this.iAssetPanel, this.iShowGrid ? "grid" : "table");
         }

         this.iConfig.toConfigWhenEmpty();
      } else if (this.iModel.getException().getClass() == WCRProjectNotFoundException.class) {
         this.iMessage.setMessage(Loc.translate("ProductView.noproject"));
         this.iCardLayout.show(this.iAssetPanel, "message");
      } else {
         this.iConfig.update();
         this.iCardLayout.show(this.iAssetPanel, "config");
      }

      this.updateToolbarItems();
   }

   /**
    * Replaces the repository address and job web space from the config panel's templates, filled
    * with the job's smart names and its customer data if any, and also copies the credentials from
    * the config panel. A runtime failure switches to the config card and leaves the previous
    * values in place.
    */
   private void resolve(PL_TJobElement aJob) {
      try {
         String repository = this.iConfig.getRepositoryUrl();
         String pathTpl = this.iConfig.getProjectSpace();
         if (aJob == null) {
            this.iMessage.setMessage(Loc.translate("ProductView.noproject"));
            this.iCardLayout.show(this.iAssetPanel, "message");
            this.updateToolbarItems();
            return;
         }

         J_TJobWrapper jw = aJob.GetWrapper();
         J_TCustomerWrapper cw = aJob.GetCustomerWrapper();
         // The returned name is not used here.
         PL_TTName.GetFilledJobWebSpaceTName(jw);
         T_TName smartTemplate = ST_TicketTableModel.getSmartNames((String)aJob.GetUniqueID());
         if (cw != null) {
            cw.FillTemplate(smartTemplate);
         }

         this.iRepositoryUrl = smartTemplate.Resolve(repository);
         this.iJobWebSpace = smartTemplate.Resolve(pathTpl);
         this.iUser = this.iConfig.getUser();
         this.iPassword = this.iConfig.getStringPassword();
      } catch (RuntimeException e) {
         e.printStackTrace();
         this.showConfig();
      }

   }

   /**
    * Used by the reload key. When there is no job, `loadNoView` has already switched to the config
    * card, so only a loaded job has its grid selection normalised and its data shown without
    * clearing the selection.
    */
   private void loadKeepSelection() {
      PL_TJobElement job = this.loadNoView();
      if (job != null) {
         this.iNodeGrid.normalizeSelection();
         this.showDataKeepSelection();
      }

   }

   /**
    * Disables the three view-type actions while the config or message card is visible, since
    * visibility follows the card that is showing. They are enabled only when the grid or the table
    * is on screen.
    */
   private void updateToolbarItems() {
      boolean enabled = true;
      if (this.iConfig.isVisible() || this.iMessage.isVisible()) {
         enabled = false;
      }

      ViewTypePanel panel = this.getSlotViewPanel();
      panel.getActionSlotViewThumbs().setEnabled(enabled);
      panel.getActionSlotViewLargeThumbs().setEnabled(enabled);
      panel.getActionSlotViewTable().setEnabled(enabled);
   }

   /**
    * The redisplay is queued on the event thread, while the grid update for an errored model runs
    * right away in the current call.
    */
   private void setShowGrid(boolean aFlag) {
      this.iShowGrid = aFlag;
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            ProductView.getInstance().showData();
         }
      });
      if (this.iShowGrid && this.iModel.getException() != null) {
         this.iNodeGrid.updateFromModel();
      }

   }

   private class PilotEventHandler extends PL_IHandler {
      public PilotEventHandler() {
         super(null);
      }

      /**
       * Reacts only to "JobSelected" operations. The job is re-resolved only when one is supplied,
       * but the header, message and reload run even for a null job, using the previous addresses.
       * Toolbar items are updated both before and after `load`, because the load itself runs on
       * another thread.
       */
      public void HandleCEEvent(Hashtable<?, ?> info) {
         String type = (String)info.get("Operation");
         PL_TJobElement job = null;
         if ("JobSelected".equals(type)) {
            if (info.containsKey("Job")) {
               job = (PL_TJobElement)info.get("Job");
            }

            if (job != null) {
               ProductView.this.resolve();
            }

            ProductView.this.iHeader.setProjectName(ProductView.this.iJobWebSpace);
            ProductView.this.iHeader.setURL(ProductView.this.iRepositoryUrl);
            ProductView.this.iMessage.setMessage(Loc.translate("ProductView.loadingjob") + ProductView.this.iJobWebSpace + "...");
            ProductView.this.iCardLayout.show(ProductView.this.iAssetPanel, "message");
            ProductView.this.updateToolbarItems();
            ProductView.this.load();
            ProductView.this.updateToolbarItems();
         }

      }

      public void HandleEBEvent(Hashtable<?, ?> info) {
      }
   }

   private class ViewTypePropertyChangeHandler implements PropertyChangeListener {
      /**
       * Handles three property names. A view-type change moves the radio items, the grid flag and
       * the thumbnail size together. The translated "Reload" and "Config" names trigger a reload
       * and a queued switch to the config card.
       */
      public void propertyChange(PropertyChangeEvent evt) {
         if (ISP_PageListTypeModel.getPropertyName().equals(evt.getPropertyName())) {
            String newType = (String)evt.getNewValue();
            boolean table_selected = false;
            // Thumbs is the default, so an unrecognised type selects thumbnails but keeps the
            // current thumbnail height.
            boolean thumbs_selected = true;
            boolean largeThumbs_selected = false;
            Integer oldThumbnailSize = ProductView.sThumbnailSize;
            if ("SV_Thumbs".equals(newType)) {
               ProductView.sThumbnailSize = ProductView.this.iConfig.getMaxHeight();
            } else if ("SV_LargeThumbs".equals(newType)) {
               largeThumbs_selected = true;
               thumbs_selected = false;
               ProductView.sThumbnailSize = ProductView.this.iConfig.getLargeMaxHeight();
            } else if ("SV_Table".equals(newType)) {
               table_selected = true;
               thumbs_selected = false;
            }

            ProductView.this.getMenuItemSlotViewLargeThumbs().setSelected(largeThumbs_selected);
            ProductView.this.getMenuItemSlotViewThumbs().setSelected(thumbs_selected);
            ProductView.this.getMenuItemSlotViewTable().setSelected(table_selected);
            // The grid is shown for both thumbnail sizes; only "SV_Table" selects the table.
            ProductView.this.setShowGrid(thumbs_selected | largeThumbs_selected);
            // The grid is rebuilt only when the height actually changed. For example, switching
            // from the table to thumbs when thumbs' max height already equals the stored size
            // skips the rebuild.
            if (!oldThumbnailSize.equals(ProductView.sThumbnailSize)) {
               ProductView.this.iNodeGrid.reset();
               ProductView.this.iNodeGrid.updateFromModel();
               ProductView.this.iNodeGrid.revalidateScroll();
               ProductView.this.iNodeGrid.updateUI();
            }

            ProductView.this.iConfig.Change();
         }

         if (Loc.translate("Reload").equals(evt.getPropertyName())) {
            ProductView.this.resolve();
            ProductView.this.load();
         }

         if (Loc.translate("Config").equals(evt.getPropertyName())) {
            SwingUtilities.invokeLater(new Runnable() {
               public void run() {
                  ProductView.getInstance().showConfig();
               }
            });
         }

      }
   }

   private class ActionHandler implements ActionListener {
      public void actionPerformed(ActionEvent evt) {
         // Clears the thumbnail and part-status caches before reloading, so the reload fetches
         // fresh images and status instead of reusing cached ones.
         if ("F5".equals(evt.getActionCommand())) {
            ThumbPanel.resetCache();
            BSPart.resetStatusCache();
            ProductView.this.loadKeepSelection();
         }

      }
   }

   /**
    * Header strip that shows the project name above a clickable link label for the repository
    * address.
    */
   private class NavigationBar extends BG_TNavigationBar {
      private JLabel mProjectName;
      private JLinkLabel mURL;

      public NavigationBar() {
         this.mProjectName = new BG_TNavigationBarLabel();
         this.mURL = new JLinkLabel("", "");
         if (BG_TSystem.MAC_OS_X) {
            this.mURL.setFont(this.mURL.getFont().deriveFont(10.0F));
         }

         // Axis 3 is `BoxLayout.PAGE_AXIS`, which stacks the name label above the link.
         this.setLayout(new BoxLayout(this, 3));
         this.add(this.mProjectName);
         this.add(this.mURL);
         this.mURL.addMouseListener(new MouseHandler());
      }

      public void setProjectName(String aName) {
         this.mProjectName.setText(aName);
         // `validate` is called after each text change so the bar's layout fits the new label
         // width.
         this.validate();
      }

      public void setURL(String aURL) {
         this.mURL.setText(aURL);
         this.validate();
      }


      private class MouseHandler implements MouseListener {
         public void mouseClicked(MouseEvent e) {
         }

         public void mousePressed(MouseEvent e) {
         }

         /**
          * Only the release opens the project. Clicks, presses and hover events are ignored.
          */
         public void mouseReleased(MouseEvent e) {
            ProductView.getInstance().openProject();
         }

         public void mouseEntered(MouseEvent e) {
         }

         public void mouseExited(MouseEvent e) {
         }
      }
   }
}
