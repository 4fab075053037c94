/*
 * Builds a page view from an impositions table and a layers table stacked in a left split pane,
 * with a slots area on the right that shows one slot model either as a table or as thumbnails. The
 * tables form a chain: the layers adapter receives the impositions table, and the slots adapter
 * receives both, so the constructor must create them in that order. The layers pane stays hidden
 * while the current imposition has one layer or none, and the slots are then fed straight from
 * that layer. Each time the panel becomes showing, the focused task selection is mapped onto the
 * three levels under a read lock on the job model. Divider positions and table settings round-trip
 * through a Hashtable, and BGFree undoes the listener and worker registrations made during
 * construction.
 */
package com.dorviza.print.fasttrack.client.plugins.pageview;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.general.BG_IFreeable;
import com.barco.bg.core.server.ui.general.BG_TGradientSplitPaneUI;
import com.barco.bg.core.server.ui.general.BG_TScrollPane;
import com.barco.bg.core.server.ui.general.BG_TSplitPane;
import com.barco.bg.core.server.ui.general.BG_TSystem;
import com.barco.bg.core.server.ui.general.BG_TTheme;
import com.barco.bg.core.server.ui.general.BG_TZeroWidthSplitPaneUI;
import com.barco.bg.core.server.ui.general.preferences.PL_IPreferenceListener;
import com.barco.bg.core.server.ui.general.preferences.PL_TPreferenceModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TLabel;
import com.dorviza.print.fasttrack.client.JobModel.JM_Client;
import com.dorviza.print.fasttrack.client.JobModel.JM_Log;
import com.dorviza.print.fasttrack.client.JobModel.JM_Manager;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_Convert;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_HeadedPanel;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_MainPanel;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_RoundedHeader;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_Table;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_TableAdapter;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_Thumbs;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_ThumbsLayout;
import com.dorviza.print.fasttrack.client.task.TaskLauncherClient;
import com.dorviza.print.fasttrack.client.task.operations.FT_Selection;
import com.dorviza.print.fasttrack.server.entity.BookValueObject;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayerValueObject;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayer;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayerValueObject;
import com.dorviza.print.fasttrack.server.entity.ValueObject;
import com.dorviza.print.fasttrack.server.lib.EntityConvertorLib;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class ISP_MainPanel extends BV_MainPanel implements BG_IFreeable
{
  /**
   * Action command value that showColumnSelectionDialog routes to the layers table's column
   * chooser; set on EditLayersTableColumns.
   */
  public static final String			LAYERS					= "Layers";
  /**
   * Action command value that showColumnSelectionDialog routes to the slots table's column
   * chooser; set on EditPageSlotsTableColumns.
   */
  public static final String			PAGE_SLOTS				= "PageSlots";

  /**
   * Returned by getViewIdentifier as the key for this view.
   */
  private final String					cViewImposeSlots		= "ImposeSlotsView";

  private JLabel						iLabelLayersTitle		= null;
  private JLabel						iLabelDescription		= null;
  private JLabel						iLabelPageAssignment	= null;
  private JPanel						iPanelLayers			= null;
  private BG_TSplitPane					iSplitPane				= null;
  private BG_TSplitPane					iSplitPaneLeft			= null;
  /**
   * Divider location of the left split, kept while the layers pane is hidden so it can be restored
   * when the pane reappears; it is -1 until a position has been recorded or loaded from
   * preferences.
   */
  private int							iSplitPaneLeftDividerPosition	= -1;
  private JScrollPane					iScrollPanePages		= null;

  private ISP_TableImpositions			iTableImpositions		= null;

  private ISP_TableLayers				iTableLayers			= null;
  private ISP_TableSlots				iTableSlots				= null;
  private ISP_ThumbsSlots				iThumbsSlots			= null;
  /**
   * Component placed in the scroll pane while thumbnails are shown: the thumbs themselves, or on
   * Mac OS X a headed panel wrapping them.
   */
  private JPanel						iThumbsSlotsContainer	= null;
  /**
   * Chooses which view of the slot model fills iScrollPanePages; false at start, so thumbnails
   * show first.
   */
  private boolean						iShowTableSlots			= false;

  private PGV_DNDPageAssigner			iDnDPageAssigner		= null;
  private Action						iEditTableLayersColumns	= null;
  private Action						iEditPageSlotsTableColumns;
  /**
   * Created once so the same instance can be registered in the constructor and removed again in
   * BGFree.
   */
  private PreferenceHandler iPreferenceListener = new PreferenceHandler();

  public ISP_MainPanel( PGV_DNDPageAssigner theDnDPageAssigner )
  {
    // Must be stored before createPagesPanel runs, because that method hands it to the slots table
    // and thumbs for drag and drop.
    iDnDPageAssigner = theDnDPageAssigner;

    // Order matters: the impositions table created here is passed into the layers adapter, and
    // both tables are passed into the slots adapter in createPagesPanel, so reordering these calls
    // would pass null tables on.
    JPanel lImpositionsPanel = createImpositionsPanel();
    iPanelLayers = createLayersPanel();
    iEditTableLayersColumns = new EditLayersTableColumns();
    iEditPageSlotsTableColumns = new EditPageSlotsTableColumns();

    iSplitPaneLeft = new BG_TSplitPane( JSplitPane.VERTICAL_SPLIT, lImpositionsPanel, iPanelLayers );
    if( BG_TSystem.MAC_OS_X )
      iSplitPaneLeft.setUI( new BG_TGradientSplitPaneUI() );
    iSplitPaneLeft.setResizeWeight( .5 );
    iSplitPaneLeft.setContinuousLayout( true );
    iSplitPaneLeft.setPreserveDividerLocation( true );
    // The layers pane starts hidden; setVisibleTableLayers shows it once the layers table holds
    // more than one row.
    iSplitPaneLeft.setBottomComponentVisible( false );
    iSplitPaneLeft.setBorder( BorderFactory.createEmptyBorder() );

    JPanel lRightPanel = createPagesPanel();

    iSplitPane = new BG_TSplitPane( JSplitPane.HORIZONTAL_SPLIT, iSplitPaneLeft, lRightPanel );
    iSplitPane.setContinuousLayout( true );
    iSplitPane.setPreserveDividerLocation( true );
    // The left side starts at 280 pixels unless setUserPreferences later restores a stored
    // splitpos.
    iSplitPane.setPreferredDividerLocation( 280 );
    if( BG_TSystem.MAC_OS_X )
      iSplitPane.setUI( new BG_TZeroWidthSplitPaneUI() );
    else
      iSplitPane.setUI( new BG_TZeroWidthSplitPaneUI() );
    iSplitPane.setBorder( BorderFactory.createEmptyBorder() );

    // The layers table runs this hook to decide again whether the layers pane should be shown and
    // which layer feeds the slots.
    iTableLayers.setDataHook( new Runnable()
    {
      public void run()
      {
        setVisibleTableLayers();
      }
    } );

    add( iSplitPane );
    addHierarchyListener( new ImposeHierarchyHandler() );

    // Registered with the shared preference model; BGFree removes it again.
    PL_TPreferenceModel.getInstance().addPreferenceListener( iPreferenceListener );
  }

  public BV_Table getTableImpositions()
  {
    return iTableImpositions;
  }

  public BV_Table getTableLayers()
  {
    return iTableLayers;
  }

  public Action getEditLayersTableColumnsAction()
  {
    return iEditTableLayersColumns;
  }

  public Action getEditPageSlotsTableColumnsAction()
  {
    return iEditPageSlotsTableColumns;
  }

  public BV_Table getTablePageSlots()
  {
    return iTableSlots;
  }

  public String getViewIdentifier()
  {
    return cViewImposeSlots;
  }

  /**
   * Builds the Hashtable that setUserPreferences reads back, holding integer divider positions and
   * each table's own preference object.
   */
  public Object getUserPreferences()
  {
    Hashtable lPref = new Hashtable();

    lPref.put( "splitpos", iSplitPane.getPreferredDividerLocation() );

    // While the layers pane is hidden its live divider has no meaning, so the remembered position
    // is saved instead, for example -1 if the pane has never been shown or restored.
    int lPosition = iSplitPaneLeftDividerPosition;
    if( iSplitPaneLeft.isBottomComponentVisible() )
        lPosition = iSplitPaneLeft.getPreferredDividerLocation();
    lPref.put( "detailsDividerLocation", lPosition );

    lPref.put( "impositionsTable", iTableImpositions.getPreferences() );
    lPref.put( "slotsTable", iTableSlots.getPreferences() );
    lPref.put( "layersTable", iTableLayers.getPreferences() );

    return lPref;
  }

  public void setUserPreferences( Object theSettings )
  {
    // Anything other than a Hashtable, including null, is ignored; missing divider keys leave the
    // current positions unchanged, and divider values are expected as Integer, as
    // getUserPreferences writes them.
    if( theSettings instanceof Hashtable )
    {
      Hashtable lPref = (Hashtable)theSettings;

      if( lPref.containsKey( "splitpos" ) )
      {
        int lPosition = ( (Integer)lPref.get( "splitpos" ) ).intValue();
        iSplitPane.setPreferredDividerLocation( lPosition );
      }

      Integer lPosition = (Integer)lPref.get( "detailsDividerLocation" );
      if( lPosition != null )
      {
          // A hidden layers pane only stores the value, which setVisibleTableLayers applies when
          // the pane is next shown.
          if( iSplitPaneLeft.isBottomComponentVisible() )
            iSplitPaneLeft.setPreferredDividerLocation( lPosition );
          else
            iSplitPaneLeftDividerPosition = lPosition;
      }
      // Each table receives the object it produced in getUserPreferences, or null when that key is
      // absent.
      iTableImpositions.setPreferences( lPref.get( "impositionsTable" ) );
      iTableSlots.setPreferences( lPref.get( "slotsTable" ) );
      iTableLayers.setPreferences( lPref.get( "layersTable" ) );
    }
  }

  /**
   * Both views share one slot model, so switching only swaps the viewport component; the slots
   * column action is enabled only for the table view.
   */
  public void setShowTableSlots( boolean theEnable )
  {
    iShowTableSlots = theEnable;
    iScrollPanePages.setViewportView( theEnable ? (Component)iTableSlots : (Component)iThumbsSlotsContainer );
    iEditPageSlotsTableColumns.setEnabled( theEnable );
  }

  public boolean isShowTableSlots()
  {
    return iShowTableSlots;
  }

  public void setStatusType( int theType )
  {
    iTableImpositions.repaint();
    iTableLayers.repaint();
    iTableSlots.repaint();
    iThumbsSlots.repaint();
  }

  // impl BG_IFreeable
  public void BGFree()
  {
    ( (BV_TableAdapter)iTableImpositions.getModel() ).getWorker().stopThread();
    ( (BV_TableAdapter)iTableLayers.getModel() ).getWorker().stopThread();
    ( (BV_TableAdapter)iTableSlots.getModel() ).getWorker().stopThread();
    // After the three table workers are stopped, this removes the job listeners added in the
    // create methods and the preference listener added in the constructor, then disposes the
    // thumbs.
    JM_Manager.getInstance().removeJobListener( iTableImpositions );
    JM_Manager.getInstance().removeJobListener( iTableLayers );
    JM_Manager.getInstance().removeJobListener( iTableSlots );
    PL_TPreferenceModel.getInstance().removePreferenceListener( iPreferenceListener );
    iThumbsSlots.dispose();
  }

  /**
   * Asks each table model's worker to resync; the thumbnails are built on the same slots model as
   * iTableSlots.
   */
  public void refresh()
  {
    ( (BV_TableAdapter)iTableImpositions.getModel() ).getWorker().resync();
    ( (BV_TableAdapter)iTableLayers.getModel() ).getWorker().resync();
    ( (BV_TableAdapter)iTableSlots.getModel() ).getWorker().resync();
  }

  public void taskId2Clipboard()
  {
  }

  /*
   *  Assumed action command keys:
   *
   *  Layers -> displays the column chooser for the layers tables
   *  PageSlots -> displays the column chooser for the slots list
   */
  protected void showColumnSelectionDialog( ActionEvent theEvent )
  {
    //get the action command
    String lActionCommand = theEvent.getActionCommand();

    //depending on the action call the corresponding column model
    //respectivly dialog
    if( LAYERS.equals( lActionCommand ) )
      getTableLayers().showColumnSelectionDialog();
    else if( PAGE_SLOTS.equals( lActionCommand ) )
      getTablePageSlots().showColumnSelectionDialog();
  }

  protected JMenuItem createColumnMenuItem()
  {
    return null;
  }

  /**
   * Maps the focused task selection onto the three levels: the first selected book picks the
   * imposition row, the first selected layer picks the layer row, and every selected page slot
   * layer found in the slots model is selected in both slot views. The walk stops at the first
   * level whose selection has no element of that type or whose element is not in the table.
   */
  protected void updateSelection() {
	  TaskLauncherClient.SelectionObserver currentSelection = JM_Manager.getInstance().getTaskLauncherClient(getFrame()).getFocusedObserver();
	    // Without a focused observer there is no selection to mirror.
	    if (currentSelection == null) return;
	    JM_Client jobModel = getJobModel();
	    ValueObject.Collection[] lCollection = currentSelection.getSelectedElements();
	    // Checked before the try block, so a missing job model returns without reaching the unlock
	    // in the finally block.
	    if (jobModel == null) {
	      JM_Log.debug("JobModel is not set for this = " + this);
	      return;
	    }
	    try {
	      // Each return below leaves through the finally block, which releases this read lock.
	      jobModel.lockRead();

	      // now we try to check and modify the selection of level1 tables. 
	      // so first convert whatever is currently selected into a collection of value objects of type BookValueObject
	      // if nothing is selected, simply do nothing. we are done!
	      Hashtable prefs = new Hashtable();
	      // The same preference table is passed to each of the three conversions below.
	      prefs.put("PlateMode", "realizationPref");
	      BookValueObject.Collection books = BookValueObject.Collection.create(EntityConvertorLib.convertLocal(jobModel, lCollection,
	          FT_Selection.getTypes(lCollection), "Book", prefs), new Vector(), jobModel);
	      // A selection that holds no books ends the sync with nothing changed.
	      if (books.size() == 0) return;
	      // if we have more than one selected, for the moment the system can directly select only the first: we assume it is still useful. 
	      // on the last step it will select all.
	      BookValueObject firstBook = (BookValueObject) books.iterator().next();
	      
	      // A negative row means the book is not listed in the impositions model.
	      int selectedRow = ((BV_TableAdapter) iTableImpositions.getModel()).getRowForId(firstBook);
	      if (selectedRow < 0) {
	        // selected element is not related to the object currently within the table:
	        // we have nothing to show and we return immediately
	        return;
	      }

	      
	      //first set the level1 to the one containing the elements we want to select
	      boolean refreshLevel2 = false;
	      // Parents are compared by reference; only when the layers or slots model shows a
	      // different parent is it re-pointed to the book and the imposition row reselected. For
	      // example, if the layers already show the book's imposition but the slots show another
	      // book, only the slots model is updated, and the row is still reselected.
	      if (((ISP_TableAdapterLayers)iTableLayers.getModel()).getParentImposition() != firstBook.getTheImposition() ) {
	        ((BV_TableAdapter) iTableLayers.getModel()).setParentValueObj(firstBook, iTableImpositions.getClass() , true);
	        refreshLevel2 = true;
	      }
	      if (((ISP_TableAdapterSlots)iTableSlots.getModel()).getParentBook() != firstBook) {
	        ((BV_TableAdapter) iTableSlots.getModel()).setParentValueObj(firstBook, iTableImpositions.getClass() , true);
	        refreshLevel2 = true;
	      }
	      if (refreshLevel2 ) {
	        //now we are sure that everything is in place to select the first row.
	        iTableImpositions.setColumnSelectionInterval(0, 0);
	        iTableImpositions.setRowSelectionInterval(selectedRow, selectedRow);
	      }
	            
	      // now we try to check and modify the selection of the level2 tables
	      // if nothing is selected, simply do nothing. we are done!
	      ImpositionLayerValueObject.Collection layers = ImpositionLayerValueObject.Collection.create(EntityConvertorLib.convertLocal(jobModel, lCollection,
	          FT_Selection.getTypes(lCollection), "ImpositionLayer", prefs), new Vector(), jobModel);
	      if (layers.size() == 0) return;
	      // if we have more than one selected, for the moment the system can directly select only the first: we assume it is still useful. 
	      // on the last step it will select all.
	      ImpositionLayerValueObject firstlayer = (ImpositionLayerValueObject) layers.iterator().next();
	      
	      // The layer is looked up in the layers model as it was set up above, so it is found only
	      // if it is listed under the current imposition.
	      selectedRow = ((BV_TableAdapter) iTableLayers.getModel()).getRowForId(firstlayer);
	      if (selectedRow < 0) {
	        // selected element is not related to the object currently within the table:
	        // we have nothing to show and we return immediately
	        return;
	      }
	      // The slots model is re-pointed from the book to this layer only when it does not
	      // already show it, and only then is the layer row reselected.
	      if (((ISP_TableAdapterSlots)iTableSlots.getModel()).getParentImpositionLayer() != firstlayer ) {
	        //if the parent of the slots differs from the selected layer, we need to update level 2
	        ((BV_TableAdapter) iTableSlots.getModel()).setParentValueObj(firstlayer, iTableLayers .getClass() , true);
	        iTableLayers.setColumnSelectionInterval(0, 0);
	        iTableLayers.setRowSelectionInterval(selectedRow, selectedRow);
	      }

	      // Unlike the two levels above, every converted slot layer is used here, not just the
	      // first.
	      PageSlotLayerValueObject.Collection slotlayers = PageSlotLayerValueObject.Collection.create(EntityConvertorLib.convertLocal(jobModel, lCollection,
          FT_Selection.getTypes(lCollection), "PageSlotLayer", prefs), new Vector(), jobModel);
	      if (slotlayers.size() == 0) return;

	      // Focus goes to whichever slot view is in the viewport, as set by setShowTableSlots.
	      if (iShowTableSlots) {
	        iTableSlots.requestFocus();
	      } else {
	        iThumbsSlots.requestFocus();
	      }
	      // Adjusting mode batches the clear and the additions so listeners can treat them as one
	      // change; the inner finally turns it off even if a lookup throws.
	      iTableSlots.getSelectionModel().setValueIsAdjusting(true);
	      iThumbsSlots.getSelectionModel().setValueIsAdjusting(true);
	      try {
	        iTableSlots.clearSelection();
	        iThumbsSlots.getSelectionModel().clearSelection();

	      // now select all the elements
	      BV_TableAdapter tableAdapter = ((BV_TableAdapter) iTableSlots.getModel());
	        // Rows come from iTableSlots' model, which iThumbsSlots shares, so one row index
	        // selects the same slot in both views; slots missing from the model are skipped
	        // without stopping the loop.
	        for (Iterator iterator = slotlayers.iterator(); iterator.hasNext();) {
	          PageSlotLayer slotlayer = (PageSlotLayer) iterator.next();
	          selectedRow = tableAdapter.getRowForId(slotlayer);
	          if (selectedRow < 0) {
	            // selected element is not related to the object currently within the table:
	            // jump to the next one
	            continue;
	          }
	          iTableSlots.getSelectionModel().addSelectionInterval(selectedRow, selectedRow);
	          iThumbsSlots.getSelectionModel().addSelectionInterval(selectedRow, selectedRow);
	        }
	      }
	      finally {
	        iTableSlots.getSelectionModel().setValueIsAdjusting(false);
	        iThumbsSlots.getSelectionModel().setValueIsAdjusting(false);
	      }
	    } catch (Exception e) {
	  	  // Any failure is logged and swallowed, so the selection may be left partly applied.
	  	  JM_Log.error(e.getMessage(), e);
	    } finally {
	      jobModel.unlockRead();
	    }
  }


  /**
   * Returns a View submenu for choosing thumbnails or list, only for a right click on a slot view
   * with nothing selected; otherwise, or when no PGV_MainPanel encloses this panel, it returns
   * null.
   */
  protected JMenuItem[] getPopupMenuItems( Component theComponent )
  {
    JMenuItem[] lPopup = null;

    // Only the nearest enclosing PGV_MainPanel is used; the break ends the walk once one is found,
    // whether or not a menu was built.
    for( Container pv = getParent(); pv != null; pv = pv.getParent() )
      if( pv instanceof PGV_MainPanel )
      {
        JMenuItem lMenuItem = null;
        // && binds tighter than ||, so this reads as an empty thumbs selection or a table with no
        // selected rows.
        if( theComponent instanceof BV_Thumbs && ( (BV_Thumbs)theComponent ).getSelectedIndices().length == 0 ||
            theComponent instanceof BV_Table && ( (BV_Table)theComponent ).getSelectedRowCount() == 0 )
        {
          PGV_MainPanel lMainPanel = (PGV_MainPanel)pv;

          //	LOCALIZATION	Menus
          JMenu lMenuView = new JMenu( Loc.translate( "PageView.ImpositionView.PopupMenu.View" ) );

          //	LOCALIZATION	Menus
          lMenuItem = new JRadioButtonMenuItem( lMainPanel.getSlotViewPanel().getActionSlotViewThumbs() );
          // The action's icon is dropped and its text replaced with a popup label; the radio state
          // mirrors the shared page list type model.
          lMenuItem.setIcon( null );
          lMenuItem.setText( Loc.translate( "PageView.ImpositionView.PopupMenu.View.Thumbs" ) );
          lMenuItem.setSelected( ISP_PageListTypeModel.getInstance().isSlotViewThumbs() );
          lMenuView.add( lMenuItem );

          //	LOCALIZATION	Menus
          lMenuItem = new JRadioButtonMenuItem( lMainPanel.getSlotViewPanel().getActionSlotViewTable() );
          lMenuItem.setIcon( null );
          lMenuItem.setText( Loc.translate( "PageView.ImpositionView.PopupMenu.View.List" ) );
          lMenuItem.setSelected( ISP_PageListTypeModel.getInstance().isSlotViewTable() );
          lMenuView.add( lMenuItem );

          // The menu is built for any thumbs or table with no selection, but returned only for the
          // slot views; for the impositions or layers tables the result stays null.
          if( theComponent instanceof ISP_ThumbsSlots || theComponent instanceof ISP_TableSlots )
            lPopup = new JMenuItem[]{lMenuView};
        }
        break;
      }
    return lPopup;

  }

  /**
   * Only the impositions table, the head of the table chain, is handed to updateTable.
   */
  protected void updateEventBroker()
  {
    updateTable( iTableImpositions );
  }

  private JPanel createImpositionsPanel()
  {
    JPanel lPanel = new JPanel();

    lPanel.setLayout( new GridBagLayout() );

    final ISP_TableAdapterImpositions lModelImpositions = new ISP_TableAdapterImpositions();
    // The impositions table must exist before createLayersPanel and createPagesPanel run, since
    // both pass it to their adapters and tables; its job listener is removed again in BGFree.
    iTableImpositions = new ISP_TableImpositions( lModelImpositions );
    JM_Manager.getInstance().addJobListener( iTableImpositions );

    GridBagConstraints lConstraints = new GridBagConstraints();

    // On Mac OS X there is no title row; the scroll pane fills the panel, with gridx left at its
    // default.
    if( BG_TSystem.MAC_OS_X )
    {
      JScrollPane lScrollPaneLayers = new BG_TScrollPane( iTableImpositions );
      lScrollPaneLayers.setBorder( BorderFactory.createEmptyBorder() );
      lScrollPaneLayers.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_ALWAYS );

      lConstraints.gridy = 1;
      lConstraints.weightx = 1;
      lConstraints.weighty = 1;
      lConstraints.fill = GridBagConstraints.BOTH;
      lPanel.add( lScrollPaneLayers, lConstraints );
    }
    else
    {
      // create and add imposition title
      JPanel lPanelTitle = new JPanel( new BorderLayout() );
      // The title row at gridy 0 stretches only horizontally, while the table below takes all
      // extra height through weighty 1.
      lPanelTitle.setBorder( new CompoundBorder( BG_TTheme.createTitleBorder(), new EmptyBorder( 0, 5, 0, 0 ) ) );
      //	LOCALIZATION	Title
      lPanelTitle.add( new JLabel( Loc.translate( "PageView.ImpositionView.Title.Impositions" ) ), BorderLayout.CENTER );

      lConstraints.gridx = 0;
      lConstraints.gridy = 0;
      lConstraints.weightx = 1;
      lConstraints.fill = GridBagConstraints.HORIZONTAL;
      lPanel.add( lPanelTitle, lConstraints );

      // create and add imposition table
      JScrollPane lScrollPaneImpositions = new BG_TScrollPane( iTableImpositions );
      lScrollPaneImpositions.setBorder( BorderFactory.createEmptyBorder() );
      lScrollPaneImpositions.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_ALWAYS );

      lConstraints.gridx = 0;
      lConstraints.gridy = 1;
      lConstraints.weightx = 1;
      lConstraints.weighty = 1;
      lConstraints.fill = GridBagConstraints.BOTH;

      lPanel.add( lScrollPaneImpositions, lConstraints );
    }
    return lPanel;
  }

  /**
   * Hides the layers pane when the current imposition has at most one layer and feeds the slots
   * from that layer, or from null when there is none. For example, with one row the layer in row 0
   * becomes the slots parent; with three rows the pane is shown at the remembered divider.
   */
  private void setVisibleTableLayers()
  {
    if( iTableLayers.getModel().getRowCount() <= 1 )
    {
      if( iSplitPaneLeft.isBottomComponentVisible() )
      {
        // The divider is saved before hiding, so a later show or getUserPreferences gets the
        // user's position back.
        iSplitPaneLeftDividerPosition = iSplitPaneLeft.getPreferredDividerLocation();
        iSplitPaneLeft.setBottomComponentVisible( false );
      }
      ImpositionLayerValueObject lLayer = null;
      if( iTableLayers.getModel().getRowCount() == 1 )
        lLayer = (ImpositionLayerValueObject)( (BV_TableAdapter)iTableLayers.getModel() ).getModelObject( 0 );
      ( (ISP_TableAdapterSlots)iTableSlots.getModel() ).setParentValueObj( lLayer, iTableLayers.getClass() );
    }
    else if( !iSplitPaneLeft.isBottomComponentVisible() )
    {
      iSplitPaneLeft.setBottomComponentVisible( true );
      // Restores the saved position, which is still -1 if none was ever recorded.
      iSplitPaneLeft.setPreferredDividerLocation( iSplitPaneLeftDividerPosition );
    }
    // The layers column chooser is usable only while its table is visible.
    iEditTableLayersColumns.setEnabled( iSplitPaneLeft.isBottomComponentVisible() );
  }

  private JPanel createLayersPanel()
  {
    JPanel lPanelLayers = new JPanel();

    //	LOCALIZATION	Title
    iLabelLayersTitle = new JLabel( Loc.translate( "PageView.ImpositionView.Title.Layers" ) );
    JPanel lPanel = new JPanel();

    lPanel.setBorder( new CompoundBorder( BG_TTheme.createTitleBorder(), new EmptyBorder( 0, 5, 0, 5 ) ) );
    lPanel.setLayout( new BorderLayout() );
    lPanel.add( iLabelLayersTitle, BorderLayout.CENTER );

    // The layers adapter receives the impositions table and the title label, so
    // createImpositionsPanel must already have set iTableImpositions.
    iTableLayers = new ISP_TableLayers( new ISP_TableAdapterLayers( iTableImpositions, iLabelLayersTitle ), iTableImpositions );
    JM_Manager.getInstance().addJobListener( iTableLayers );

    JScrollPane lScrollPaneLayers = new BG_TScrollPane( iTableLayers );
    lScrollPaneLayers.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_ALWAYS );
    lScrollPaneLayers.setBorder( BorderFactory.createEmptyBorder() );
    // On Mac OS X the title panel built above is not added, so only the table shows.
    if( BG_TSystem.MAC_OS_X )
    {
      lPanelLayers.setLayout( new BorderLayout() );
      lPanelLayers.add( lScrollPaneLayers, BorderLayout.CENTER );
    }
    else
    {
      lPanelLayers.setLayout( new GridBagLayout() );

      GridBagConstraints lConstraints = new GridBagConstraints();
      lConstraints.gridx = 0;
      lConstraints.gridy = 0;
      lConstraints.weightx = 1;
      lConstraints.anchor = GridBagConstraints.WEST;
      lConstraints.fill = GridBagConstraints.HORIZONTAL;
      lPanelLayers.add( lPanel, lConstraints );

      lConstraints.gridx = 0;
      lConstraints.gridy = 1;
      lConstraints.weightx = 1;
      lConstraints.weighty = 1;
      lConstraints.anchor = GridBagConstraints.WEST;
      lConstraints.fill = GridBagConstraints.BOTH;
      lPanelLayers.add( lScrollPaneLayers, lConstraints );
    }
    return lPanelLayers;
  }

  private JPanel createPagesPanel()
  {
    JPanel lPanel = new JPanel();

    GridBagConstraints lConstraints = new GridBagConstraints();
    lPanel.setLayout( new GridBagLayout() );

    // create and add page assignment control panel

    iLabelDescription = new JLabel();
    if( BG_TSystem.MAC_OS_X )
    {
      // On Mac OS X the header around the description shows only while the description text is
      // non-empty; the label's parent is lLeft, and the next parent up is the component holding
      // lLeft, so this relies on the layout built below.
      iLabelDescription.addPropertyChangeListener( "text", new PropertyChangeListener()
      {
        public void propertyChange( PropertyChangeEvent theEvent )
        {
          if( theEvent.getNewValue() != null && ( (String)theEvent.getNewValue() ).length() != 0 )
            iLabelDescription.getParent().getParent().setVisible( true );
          else
            iLabelDescription.getParent().getParent().setVisible( false );
        }
      } );
    }
    // Built with BV_Convert.sTemplateModel; both labels are handed to the slots adapter.
    iLabelPageAssignment = new SN_TLabel( BV_Convert.sTemplateModel );

    // create and add slots table
    ISP_TableAdapterSlots lModelSlots = new ISP_TableAdapterSlots( new BV_Table[]
    { iTableLayers, iTableImpositions }, iLabelDescription, iLabelPageAssignment );
    // One slots model serves both this table and the thumbnails below, which is why one row index
    // works in both and setShowTableSlots can swap views freely.
    iTableSlots = new ISP_TableSlots( lModelSlots, iTableImpositions );
    iTableSlots.applyDnD( iDnDPageAssigner );
    JM_Manager.getInstance().addJobListener( iTableSlots );

    // Shares lModelSlots with iTableSlots, together with the same drag and drop assigner and
    // impositions table.
    iThumbsSlots = new ISP_ThumbsSlots( lModelSlots, iDnDPageAssigner, iTableImpositions );
    iThumbsSlots.setLayout( new BV_ThumbsLayout( true ) );

    // create and add page list

    if( BG_TSystem.MAC_OS_X )
    {
      JPanel lLeft = new JPanel();
      lLeft.setOpaque( false );
      BoxLayout lBoxLayout = new BoxLayout( lLeft, BoxLayout.LINE_AXIS );
      lLeft.setLayout( lBoxLayout );
      lLeft.add( iLabelDescription );
      lLeft.add( Box.createHorizontalStrut( 5 ) );
      lLeft.add( Box.createHorizontalGlue() );
      lLeft.add( iLabelPageAssignment );

      BV_HeadedPanel lContainer = new BV_HeadedPanel( new BV_RoundedHeader( lLeft ), iThumbsSlots );
      lContainer.setFillsViewportHeight( true );

      iThumbsSlotsContainer = lContainer;
      // The starting viewport follows iShowTableSlots, which is still false here, so thumbnails
      // show first.
      iScrollPanePages = new BG_TScrollPane( iShowTableSlots ? iTableSlots : iThumbsSlotsContainer );
      iScrollPanePages.setBorder( BorderFactory.createEmptyBorder() );

      lConstraints.weightx = 1;
      lConstraints.weighty = 1;
      lConstraints.fill = GridBagConstraints.BOTH;
      lPanel.add( iScrollPanePages, lConstraints );

      // the header is only visible if the description is not empty
      iLabelDescription.getParent().getParent().setVisible( false );
    }
    else
    {
      // Outside Mac OS X the thumbs go straight into the scroll pane, and the description and
      // assignment labels sit in a title row above it.
      iThumbsSlotsContainer = iThumbsSlots;

      iScrollPanePages = new BG_TScrollPane( iShowTableSlots ? iTableSlots : iThumbsSlotsContainer );
      iScrollPanePages.setBorder( BorderFactory.createEmptyBorder() );

      //	LOCALIZATION	Title
      JLabel lTitle = new JLabel( Loc.translate( "PageView.ImpositionView.Title.Pagelist" ) );
      iLabelDescription.setHorizontalAlignment( JLabel.RIGHT );

      JPanel lTitlePane = new JPanel( new BorderLayout() );
      lTitlePane.add( lTitle, BorderLayout.WEST );
      lTitlePane.add( iLabelDescription, BorderLayout.CENTER );
      lTitlePane.add( iLabelPageAssignment, BorderLayout.EAST );
      lTitlePane.setBorder( new CompoundBorder( BG_TTheme.createTitleBorder(), new EmptyBorder( 0, 5, 0, 5 ) ) );
      // A zero minimum width lets the title row shrink with the split pane instead of forcing a
      // wider right side.
      lTitlePane.setMinimumSize( new Dimension( 0, lTitlePane.getPreferredSize().height ) );

      lConstraints.gridx = 0;
      lConstraints.gridy = 0;
      lConstraints.fill = GridBagConstraints.HORIZONTAL;
      lPanel.add( lTitlePane, lConstraints );

      lConstraints.gridy = 1;
      lConstraints.weightx = 1;
      lConstraints.weighty = 1;
      lConstraints.fill = GridBagConstraints.BOTH;
      lPanel.add( iScrollPanePages, lConstraints );
    }
    return lPanel;
  }

  /**
   * Links the task selection to this view: each time the panel is shown again, updateSelection
   * brings the three levels in line with whatever is focused at that moment.
   */
  private class ImposeHierarchyHandler implements HierarchyListener
  {
    public void hierarchyChanged( HierarchyEvent e )
    {
      // React only when the panel becomes showing, not when it is hidden. The selection sync then
      // is queued on the event dispatch thread each time.
      if( ( e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED ) != 0 && e.getComponent().isShowing() )
      {
        SwingUtilities.invokeLater( new Runnable()
        {
          public void run()
          {
            updateSelection();
          }
        } );
      }
    }
  }

  /**
   * Any preference change, whatever its key, makes the slots model check its preferences; the null
   * checks skip the call when the slots table or its model is absent.
   */
  private class PreferenceHandler implements PL_IPreferenceListener
  {
    public void preferenceChanged( String theKey, Object theOldValue, Object theNewValue )
    {
      if( iTableSlots != null && iTableSlots.getModel() != null )
        ( (ISP_TableAdapterSlots)iTableSlots.getModel() ).checkPreferences();
    }
  }

  /**
   * Column chooser action for the layers table; it starts disabled and is enabled by
   * setVisibleTableLayers while the layers pane is shown, and its LAYERS command is what
   * showColumnSelectionDialog dispatches on.
   */
  private class EditLayersTableColumns extends AbstractAction
  {
    public EditLayersTableColumns()
    {
      putValue( Action.ACTION_COMMAND_KEY, LAYERS );
      //	LOCALIZATION
      putValue( Action.NAME, Loc.translate( "PageView.Menu.Columns.Layers" ) );
      setEnabled( false );
    }

    public void actionPerformed( ActionEvent theEvent )
    {
      showColumnSelectionDialog( theEvent );
    }
  }

  /**
   * Column chooser action for the slots table; it starts disabled and is enabled by
   * setShowTableSlots only while the table view fills the viewport.
   */
  private class EditPageSlotsTableColumns extends AbstractAction
  {
    public EditPageSlotsTableColumns()
    {
      putValue( Action.ACTION_COMMAND_KEY, PAGE_SLOTS );
      //	LOCALIZATION
      putValue( Action.NAME, Loc.translate( "PageView.Menu.Columns.PageSlots" ) );
      setEnabled( false );
    }

    public void actionPerformed( ActionEvent theEvent )
    {
      showColumnSelectionDialog( theEvent );
    }
  }

}
