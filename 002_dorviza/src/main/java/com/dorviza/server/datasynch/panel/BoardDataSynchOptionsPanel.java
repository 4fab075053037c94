/*
 * Builds the options panel for a board data synchronization task and keeps every control bound to
 * one shared options model, BoardSynchOptionsModel, so a user edit becomes an option value without
 * a separate save step. The first call to update() builds the controls. Each later call re-reads
 * the model, and the server list comes from the configuration server tree under
 * /Resources/CAD/Servers. An event broker listener, registered while the panel is displayed,
 * refreshes that list when the tree changes. A parameter manager shows or hides sections and locks
 * or unlocks them from the current option values, and it re-runs after every option change. Modal
 * dialogs edit the XML root node, the board, liner and medium parameter tables, and the selective
 * synchronization flags. Some dialogs snapshot an option and restore it when the user cancels.
 */
package com.dorviza.server.datasynch.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.bgtypes.BG_TTree;
import com.barco.bg.core.server.configserver.CFS_TProxy;
import com.barco.bg.core.server.eventbroker.EB_IHandler;
import com.barco.bg.core.server.gen.eb.BG_TEBListener;
import com.barco.bg.core.server.ticket.AT_ITypeInfo;
import com.barco.bg.core.server.ticket.AT_TListType;
import com.barco.bg.core.server.ticket.AT_TSimpleType;
import com.barco.bg.core.server.ui.cfsedt.CFS_TManager;
import com.barco.bg.core.server.ui.general.BG_IBooleanConverter;
import com.barco.bg.core.server.ui.general.BG_TButton;
import com.barco.bg.core.server.ui.general.BG_TCheckBoxCellEditor;
import com.barco.bg.core.server.ui.general.BG_TCheckBoxTableCellRenderer;
import com.barco.bg.core.server.ui.general.BG_TInfoPane;
import com.barco.bg.core.server.ui.general.BG_TListTable;
import com.barco.bg.core.server.ui.general.BG_TOptionDialog;
import com.barco.bg.core.server.ui.general.BG_TScrollPane;
import com.barco.bg.core.server.ui.general.BG_TTabbedPane;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.smartnames.SN_TLabel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TTextTableCellRenderer;
import com.barco.bg.core.server.ui.general.xml.BG_TXPathGeneratorDialog;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TComboBox;
import com.barco.bg.core.server.ui.tgc.TGC_TListTable;
import com.barco.bg.core.server.ui.tgc.TGC_TRadioGroup2;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextField;
import com.barco.bg.core.server.ui.tgc.TGC_TTextField;
import com.barco.bg.core.server.ui.tgc.format.TGC_THashtableFormatterAdapter;
import com.barco.bg.core.server.ui.tgc.format.TGC_TTextFieldFormatter;
import com.barco.bg.core.server.ui.tgc.panel.TGC_ILocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TComboBoxValidator;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterBox;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterLocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterRevealer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgf.TGFS_ELaunchException;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionsAdapter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Most state is option values held in iOptions. The component fields are created lazily in
 * initialize() or in the dialogs, and several fields are shared between the panel and whichever
 * dialog built them last.
 */
public class BoardDataSynchOptionsPanel extends TGF_TAbstractOptionsPanel {
	/**
	 * Configuration server path whose children are the selectable servers. EventBrokerHandler also
	 * uses it as a key prefix to decide when the list must be reloaded.
	 */
	private static final String CFS_CAD_SERVERS_KEY = "/Resources/CAD/Servers";
	
    /**
     * Option key for the action radio group. Its stored values are "noaction", "delete" and
     * "move", and the revealers and TPCL compare against those exact strings.
     */
    public static final String sActionType = "actionType";
    /**
     * Option key holding the selected server name. OKToLaunch requires it to be non-blank, and
     * getServerType uses it to look up the server's type.
     */
    public static final String sServer = "SERVER";

    /**
     * Option key for the selective synchronization checkbox. It holds a Boolean, which drives two
     * revealers and the locker on the Options button.
     */
    public static final String sSelectiveSynch = "SELECTIVE_SYNCH";
   
    /**
     * The same object as getModel(), kept with its concrete type so its model-specific methods can
     * be called without casting.
     */
    private BoardSynchOptionsModel iOptions;
    /**
     * Cached server tree from the last successful updateCadServers call. getServerType reads it,
     * so it stays null until the server list has been loaded once.
     */
    private BG_TTree mCfsServers = null;
    private TGC_TComboBox mServer;
    private SN_TModel mTemplateModel;
    private TGC_TTemplateTextField mRootFolder;
    private BG_TButton mSelectXMLElementsButton;
    private BG_TButton mSelectiveSynchButton;
    
    private TGC_TRadioGroup2 iRadioGrp;
    private TGC_TTemplateTextField mMoveToFolder;
    
    private TGC_TSmartCombo mKeepFolderStructure;
    private TGC_TParameterManager mParameterManager;
    private SN_TLabel mActionLabel;
    private TGC_TListTable mBoardParameters;
    private TGC_TListTable mBoardLinerParameters;
    private TGC_TListTable mBoardMediumParameters;
    private TGC_TCheckBox mSelectiveSynch;
    /**
     * Rebuilt each time SelectiveSynchDialog opens, so it only refers to the table of the most
     * recent dialog.
     */
    private BG_TListTable<Hashtable<String, Object>> mSelectiveSynchBoardParameters;
    private BG_TButton mTableEditButton;
    private BG_TButton mLinerTableEditButton;
    private BG_TButton mMediumTableEditButton;
    /**
     * Created eagerly so the first addNotify has a handler. removeNotify sets it to null, and
     * addNotify creates a new one if the panel is shown again.
     */
    private EventBrokerHandler mEventBrokerHandler = new EventBrokerHandler();
    /**
     * Shared by the XML parameter dialogs. Each dialog assigns its own field here, and
     * enableBoardParams reads whatever was assigned last.
     */
    private TGC_TTemplateTextField mBoardParameterValue;
    private TGC_TTemplateTextField mBoardParameterDefaultValue;
    /**
     * Rebuilt with each SelectXMLElementDialog, and each constructor also reassigns the matching
     * table field.
     */
    private BoardParameterTabPanel mBoardParamTabPanel;
    private BoardLinerParameterTabPanel mBoardLinerParamTabPanel;
    private BoardMediumParameterTabPanel mBoardMediumParamTabPanel;
    private BG_TTabbedPane tabbedPane;
    
    /**
     * Guards the one-time component construction in update(). initialize() adds children to this
     * panel, so a second run would duplicate the whole layout.
     */
    private boolean mInitialized = false;
    
    static {
        // Registers the localization database once when the class loads, before any Loc.translate
        // call in this class runs.
        Loc.addDatabase("datasynchpanel");
    }
    
    public BoardDataSynchOptionsPanel() {
        // The model must exist before super() returns, because the base class stores it and
        // getModel() returns that same instance.
        super(new BoardSynchOptionsModel());
        iOptions = (BoardSynchOptionsModel) getModel();

    }
    
    /**
     * Entry point the framework calls to sync the UI with the model. The first call builds every
     * component, and every call then refreshes the server choices and pushes the current option
     * values into each bound control.
     */
    public void update()
    {
        if ( !mInitialized ) {
            initialize();
            mInitialized = true;
        }
        // Reloads the server list before the parameter manager runs, so the locker sees the
        // current server tree when it evaluates the selected server's type.
        updateCadServers();
        mRootFolder.update();
        iRadioGrp.update();
        mMoveToFolder.update();
        mKeepFolderStructure.update();
        // Re-evaluates lockers, revealers and the server validator after all the fields have been
        // refreshed.
        mParameterManager.update();
        mSelectiveSynch.update();
    }
    
    /**
     * Enforces a floor of 550 by 450 pixels while keeping larger preferred sizes. For example, a
     * super size of 400 by 600 becomes 550 by 600.
     */
    @Override
    public Dimension getPreferredSize()
    {
        Dimension dim = super.getPreferredSize();
        dim.width = Math.max( dim.width, 550 );
        dim.height = Math.max( dim.height, 450 );
        return dim;
    }

    /**
     * Returning true lets the host window size itself to this panel's preferred size.
     */
    public boolean isPackable() {
        return true;
    }
    
    /**
     * Registers the broker listener when the panel becomes displayable. A registration failure is
     * only printed, so the panel still shows, but it will not receive server list updates.
     */
    @Override
    public void addNotify()
    {
        try
        {
            // removeNotify clears the handler, so re-attaching the panel needs a fresh instance
            // here.
            if ( mEventBrokerHandler == null )
            {
                mEventBrokerHandler = new EventBrokerHandler();
            }
            BG_TEBListener.GetInstance().AddEBListener( mEventBrokerHandler );
        }
        catch ( Exception ex )
        {
            ex.printStackTrace();
        }
        super.addNotify();
    }
    

    /**
     * Unregisters the broker listener when the panel leaves the display hierarchy, and drops the
     * handler so addNotify can start with a new one.
     */
    @Override
    public void removeNotify()
    {
        super.removeNotify();
        
        if ( mEventBrokerHandler != null )
        {
            try
            {
                BG_TEBListener.GetInstance().RemoveEBListener( mEventBrokerHandler );
            }
            catch ( Exception ex )
            {
                ex.printStackTrace();
            }
            mEventBrokerHandler = null;
        }
    }
    
    /**
     * Creates all main-panel controls bound to option keys, stacks their containers vertically,
     * and wires the parameter manager. update() calls it once through the mInitialized guard.
     */
    private void initialize()
    {
    	setOpaque( false );
    	setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));

        mTemplateModel = new SN_TModel( iOptions.getTemplateNames() );
        
        // The server combo starts with no choices. updateCadServers fills it right after
        // initialize() returns.
        Vector<String> emptyChocies = new Vector<String>();
        mServer = new TGC_TComboBox( iOptions, sServer, emptyChocies, new String[] { } );
        mServer.setEditable( false );
        mServer.setDisplayName( Loc.translate("datasynch.publishable.artioscadserver") );
        mServer.setUnavailableChoiceAllowed( true );
        mServer.setAutoSelectAllowed( false );
        mServer.setPlaceholderText( Loc.translate("datasynchpanel.tab.nocadserselctd") );
        mServer.setEmptyListText( Loc.translate("datasynchpanel.tab.nocadsercngfd") );
                 
        // Row holding the server combo, a horizontal glue that pushes the next item to the far
        // edge, and a button that opens the server configuration.
        TGC_TParameterBox boxServer = new TGC_TParameterBox(  );
    	boxServer.add( mServer, "None" );
    	boxServer.add( Box.createHorizontalGlue());
    	boxServer.add( new BG_TButton( new ConfigureAction() ) );
   
        
        // Root folder text bound to ROOT_FOLDER. It accepts xpath: expressions, and its XPath
        // editor works on the task's input files from getInputs().
        mRootFolder = new TGC_TTemplateTextField(iOptions, "ROOT_FOLDER", mTemplateModel);
        mRootFolder.setDisplayName(Loc.translate("datasynch.publishable.rootfolder"));
        mRootFolder.setSupportedSchemes(new String[] {"xpath:"});
        mRootFolder.installXPathEditor();
        mRootFolder.setInputs(getInputs());
        mRootFolder.setToolTipText(Loc.translate("datasynch.ttip.ROOT_FOLDER"));

        mSelectXMLElementsButton = new BG_TButton( Loc.translate("datasynch.button.SELECT_XML_ELEMENT") );
        mSelectXMLElementsButton.addActionListener( new SelectXMLElementHandler() );
        
        // Checkbox bound to SELECTIVE_SYNCH. It is set unselected here, and update() later shows
        // the stored value.
        mSelectiveSynch = new TGC_TCheckBox( iOptions, Loc.translate("datasynch.dialog.SELECTIVE_SYNCH.title"),sSelectiveSynch );
        mSelectiveSynch.setSelected(false);

        mSelectiveSynchButton = new BG_TButton( Loc.translate("datasynch.button.OPTIONS") );
        mSelectiveSynchButton.addActionListener( new SelectiveSynchHandler() );
        // Starts disabled. The locker registered on this button later in initialize() ties its
        // enabled state to the SELECTIVE_SYNCH option.
        mSelectiveSynchButton.setEnabled(false);
        
        TGC_TParameterBox boxXMLElements = new TGC_TParameterBox(  );
        boxXMLElements.add( mSelectiveSynch, "None" );
        boxXMLElements.add( Box.createHorizontalGlue());
        boxXMLElements.add( mSelectiveSynchButton );
        
        mActionLabel = new SN_TLabel(mTemplateModel);
        mActionLabel.setText(Loc.translate("datasynch.caption.ACTION_LABEL"));
   
        // The three stored values and the three localized labels are matched by index.
        // GetRadioButtons returns the buttons in that same order.
        iRadioGrp = new TGC_TRadioGroup2( iOptions, sActionType, new Object[] { "noaction", "delete", "move"}, new String[] { Loc.translate("datasynch.label.NO_ACTION"), Loc.translate("datasynch.label.DELETE"), Loc.translate("datasynch.label.MOVE")});
        iRadioGrp.setDisplayName(Loc.translate("datasynch.publishable.actiontype"));
        JRadioButton[] buttons = iRadioGrp.GetRadioButtons();

        
        TGC_TParameterBox boxActionType = new TGC_TParameterBox(  );
        // The buttons are placed by index, so buttons[0] is no action, buttons[1] delete and
        // buttons[2] move, following the value array.
        boxActionType.add( buttons[0] );
        boxActionType.add( buttons[1] );
        boxActionType.add( buttons[2]);
        
        
    	
        // Target folder bound to MOVE_INACTIVE_BOARDS. The revealer registered below shows it only
        // when the action is "move".
        mMoveToFolder = new TGC_TTemplateTextField(iOptions, "MOVE_INACTIVE_BOARDS", mTemplateModel);
        mMoveToFolder.setDisplayName(Loc.translate("datasynch.publishable.movetofolder"));
        mMoveToFolder.setSupportedSchemes(new String[] {"xpath:"});
        mMoveToFolder.installXPathEditor();
        mMoveToFolder.setInputs(getInputs());
        mMoveToFolder.setToolTipText(Loc.translate("datasynch.ttip.MOVE_TO_FOLDER"));
 
        // The same "No"/"Yes" strings serve both as stored option values and as displayed labels.
        String[] arrayYesNo = {"No", "Yes"};
        
        Vector vChoices = new Vector( Arrays.asList(arrayYesNo) );
        
        // Bound to CREATE_HIERARCHY_UNDER_INACTIVE. It also accepts xpath: expressions through its
        // installed XPath editor.
        mKeepFolderStructure = new TGC_TSmartCombo( iOptions, "CREATE_HIERARCHY_UNDER_INACTIVE", vChoices, arrayYesNo, mTemplateModel.GetTName() );
        mKeepFolderStructure.setDisplayName( Loc.translate("datasynch.publishable.keepfolderstructure") );
        mKeepFolderStructure.setSupportedSchemes(new String[] {"xpath:"});
        mKeepFolderStructure.setInputs(getInputs());
        mKeepFolderStructure.installXPathEditor();
        
        // Constructing TPCL writes default values for the action type and selective
        // synchronization when they are missing. This runs before the revealers and locker below
        // read those options.
        iOptions.addPropertyChangeListener( new TPCL( iOptions ) );

        // One group shared by all main-panel containers.
        TGC_TParameterGroup grp = new TGC_TParameterGroup( true );
        
        // The containers below are stacked top to bottom in the order they are added.
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        
        TGC_TParameterContainer overrideHostLayoutCon = new TGC_TParameterContainer( grp, boxServer, Loc.translate("datasynch.label.CAD_SERVER"), true );
        
        TGC_TParameterContainer moveToCon = new TGC_TParameterContainer( grp,  mMoveToFolder.getScrollPane(), Loc.translate("datasynch.label.MOVE_TO_FOLDER"), true );      
        TGC_TParameterContainer keepFolderStructureCon = new TGC_TParameterContainer( grp,  mKeepFolderStructure , Loc.translate("datasynch.label.KEEP_FOLDER_STRUCTURE"), true );
        
        BG_TInfoPane iRootFolderArea = new BG_TInfoPane( mRootFolder.getScrollPane() , Loc.translate("datasynch.caption.ROOT_FOLDER") );
        TGC_TParameterContainer rootFolderCon = new TGC_TParameterContainer(grp,iRootFolderArea,Loc.translate("datasynch.label.ROOT_FOLDER"), true);
        
        BG_TInfoPane iXMLElement = new BG_TInfoPane( mSelectXMLElementsButton, Loc.translate("datasynch.caption.BOARD_XML_PARAMETERS"),BG_TInfoPane.ComponentPlacementPolicy.LEADING );
        TGC_TParameterContainer xmlElementCon = new TGC_TParameterContainer(grp,iXMLElement,Loc.translate("datasynch.label.BOARD_XML_PARAMETERS"), true);

        BG_TInfoPane iSelectiveSynchArea1 = new BG_TInfoPane( boxXMLElements , Loc.translate("datasynch.dialog.caption.SELECTIVE_SYNCH1") );
        TGC_TParameterContainer selectiveSynchCon1 = new TGC_TParameterContainer( grp, iSelectiveSynchArea1, "", true );
        
        BG_TInfoPane iSelectiveSynchArea3 = new BG_TInfoPane( boxXMLElements  , Loc.translate("datasynch.dialog.caption.SELECTIVE_SYNCH3") );
        TGC_TParameterContainer selectiveSynchCon3 = new TGC_TParameterContainer( grp, iSelectiveSynchArea3, "", true );
       
        TGC_TParameterContainer selectiveSynchCon2 = new TGC_TParameterContainer( grp, boxXMLElements, "", true );
        
        TGC_TParameterContainer actionLabelCon = new TGC_TParameterContainer( grp, mActionLabel,"", true);
        
        BG_TInfoPane iActionTypeArea1 = new BG_TInfoPane( boxActionType, "" );
        TGC_TParameterContainer actionTypeCon1 = new TGC_TParameterContainer( grp, iActionTypeArea1,"", true);
        
        BG_TInfoPane iActionTypeArea2 = new BG_TInfoPane( boxActionType, Loc.translate("datasynch.dialog.caption.DELETE") );
        TGC_TParameterContainer actionTypeCon2 = new TGC_TParameterContainer( grp, iActionTypeArea2,"", true);
        
        TGC_TParameterContainer actionTypeCon = new TGC_TParameterContainer( grp, boxActionType, "", true);
        
    
        // Order of these add calls sets the visual order. The separators split the panel into
        // server and root, XML parameters, selective synchronization, and action sections.
        add( overrideHostLayoutCon );
        add( rootFolderCon );
        add( TGC_TParameterSeparator.createGradientSeparator() );
        add( xmlElementCon );
        add( TGC_TParameterSeparator.createGradientSeparator() );
        add( selectiveSynchCon2  );
        add( selectiveSynchCon1 );
        add( selectiveSynchCon3 );
        add( TGC_TParameterSeparator.createGradientSeparator() );
        add( actionLabelCon );
        add( actionTypeCon );
        add( moveToCon );
        add( keepFolderStructureCon );
        add( actionTypeCon1 );
        add( actionTypeCon2 );
        
        // Controls visibility and enablement from option values. It re-runs from update() and from
        // OptionChangeHandler.
        mParameterManager = new TGC_TParameterManager();
        // One locker instance is shared by every section below the server row, so all of them lock
        // and unlock together depending on the selected server's type.
        ArtiosCADServerLocker serverLocker = new ArtiosCADServerLocker();
 
        mParameterManager.addLocker( rootFolderCon, serverLocker );
        mParameterManager.addLocker( xmlElementCon, serverLocker );
        mParameterManager.addLocker( selectiveSynchCon2, serverLocker );
        mParameterManager.addLocker( selectiveSynchCon1, serverLocker );
        mParameterManager.addLocker( selectiveSynchCon3, serverLocker );
        mParameterManager.addLocker( actionLabelCon, serverLocker );
        mParameterManager.addLocker( actionTypeCon, serverLocker );
        mParameterManager.addLocker( moveToCon, serverLocker );
        mParameterManager.addLocker( keepFolderStructureCon, serverLocker );
        mParameterManager.addLocker( actionTypeCon1, serverLocker );
        mParameterManager.addLocker( actionTypeCon2, serverLocker );
        
        
        // Each revealer shows its container only when the option equals the given value. Choosing
        // "move" shows both the move-to folder and the keep-structure row, "delete" shows the
        // container with the delete caption, and "noaction" shows the empty-caption action row.
        mParameterManager.addRevealer( actionTypeCon1, new TGC_TParameterRevealer( getModel(), sActionType, "noaction" ) );
        mParameterManager.addRevealer( actionTypeCon2, new TGC_TParameterRevealer( getModel(), sActionType, "delete" ) );
        mParameterManager.addRevealer( moveToCon, new TGC_TParameterRevealer( getModel(), sActionType, "move" ) );
        mParameterManager.addRevealer( keepFolderStructureCon, new TGC_TParameterRevealer( getModel(), sActionType, "move" ) );
        // The two selective synchronization captions switch on the checkbox: selectiveSynchCon1
        // shows while it is false, and selectiveSynchCon3 shows while it is true.
        mParameterManager.addRevealer( selectiveSynchCon1, new TGC_TParameterRevealer( getModel(), sSelectiveSynch, false ) );
        mParameterManager.addRevealer( selectiveSynchCon3, new TGC_TParameterRevealer( getModel(), sSelectiveSynch, true ) );
        
        // Ties the selective synchronization Options button to the SELECTIVE_SYNCH option, with
        // FALSE as the locking value.
        mParameterManager.addLocker(mSelectiveSynchButton, new TGC_TParameterLocker(getModel(), sSelectiveSynch, Boolean.FALSE));
        
        // Validates the server combo and reports its state on the server row's label.
        mParameterManager.addValidator( overrideHostLayoutCon.getLabel() , new TGC_TComboBoxValidator( mServer  ) );
        
        ((TGF_TDefaultOptionsModel)getModel()).addOptionChangeListener( new OptionChangeHandler() );
    }
    
  
    
    /**
     * Looks up the configuration server proxy through the options model's provider. Callers handle
     * the thrown exceptions themselves.
     */
    private CFS_TProxy getConfigServerProxy() throws Exception
    {
        return (CFS_TProxy) iOptions.GetProxyProvider().getResource( CFS_TProxy.class );
    }
    
    /**
     * Reads the server names under CFS_CAD_SERVERS_KEY, sorts them, and installs them as both
     * values and labels in the server combo. If the lookup fails or the key has no children, the
     * combo gets an empty list.
     */
    private void updateCadServers()
    {
        String[] cadServers = null;
        try
        {
            // Also refreshes mCfsServers, so getServerType sees the same tree the choices came
            // from. If this throws, the previous tree stays cached.
            mCfsServers = (BG_TTree) getConfigServerProxy().Get( CFS_CAD_SERVERS_KEY );
            cadServers = mCfsServers.GetChildrenList();
        }
        catch ( Throwable exc )
        {
            exc.printStackTrace();
        }

        String[] nmChoices = new String[] { };
        if ( cadServers != null && cadServers.length > 0 )
        {
        	// Arrays.asList is backed by the array, so this sorts cadServers in place without
        	// regard to case. For example, beta, Alpha, gamma becomes Alpha, beta, gamma.
        	Collections.sort(Arrays.asList(cadServers), String.CASE_INSENSITIVE_ORDER );
            nmChoices = new String[ cadServers.length ];
            System.arraycopy( cadServers, 0, nmChoices, 0, cadServers.length);
        }
        
        // Choices and display names are the same strings, so the stored option value is the server
        // name itself.
        Vector choices = new Vector( Arrays.asList( nmChoices ) );
        mServer.SetChoices( choices, nmChoices );
        mServer.update();
    }
    
  
    /**
     * Reacts to configuration server change events from the event broker while the panel is
     * displayed.
     */
    private class EventBrokerHandler implements EB_IHandler
    {
        public void HandleEvent( Hashtable<?,?> event )
        {
            // Only events whose Type is "CFS" and whose Key is a String starting with the servers
            // path trigger a reload. That includes keys of child nodes, such as a path one or more
            // levels below the servers node.
            if ( "CFS".equals( event.get( "Type" ) ) )
            {
                Object key = event.get( "Key" );
                if ( key instanceof String )
                {
                    if ( ( (String) key ).startsWith( CFS_CAD_SERVERS_KEY ) )
                    {
                        updateCadServers();
                    }
                }
            }
        }
    }
    
    /**
     * Button action that opens the configuration editor for the currently selected server in the
     * window that holds this panel.
     */
    private class ConfigureAction extends AbstractAction {
        public ConfigureAction() {
            super( Loc.translate("datasynch.button.CONFIGURE") );
        }

        public void actionPerformed(ActionEvent event) {
            Window window = SwingUtilities.getWindowAncestor(BoardDataSynchOptionsPanel.this);
            // Passes a fixed editor class name and the current SERVER option. When no server is
            // selected, the option may be null.
            CFS_TManager.getInstance().openConfig( window, "com.dorviza.server.cad.cfsedt.CFS_TCad", (String) iOptions.getOption( sServer ) );
        }
    }
    
    /**
     * Opens the XML root node and parameter tables dialog modally, so setVisible blocks until the
     * user closes it.
     */
    private class SelectXMLElementHandler implements ActionListener {
        public void actionPerformed( ActionEvent event ) {

            Window window = SwingUtilities.getWindowAncestor( BoardDataSynchOptionsPanel.this );
            SelectXMLElementDialog dialog = new SelectXMLElementDialog( window ,getModel());
            dialog.pack();
            dialog.setModal( true );
            dialog.setLocationRelativeTo(null);
            dialog.setVisible(true);
        }
    }
    
    
	/**
	 * Edits ROOT_NODE and the three parameter tables directly in the panel's model. Only ROOT_NODE
	 * is snapshotted, so Cancel can restore it.
	 */
	private class SelectXMLElementDialog extends BG_TOptionDialog
	{

		private TGC_TTemplateTextField mXMLElementName;
		private String xmlElementName = "";

		public SelectXMLElementDialog(Window theParentWindow, TGF_IOptions options )
		{
			super(theParentWindow);
			setTitle(Loc.translate("datasynch.dialog.SELECT_XML_ELEMENT.title"));

			// Bound to the panel's model rather than to a copy, so typing changes ROOT_NODE
			// immediately. That is why the constructor keeps the value shown in xmlElementName.
			mXMLElementName = new TGC_TTemplateTextField(BoardDataSynchOptionsPanel.this.iOptions, "ROOT_NODE",mTemplateModel);
			mXMLElementName.setSupportedSchemes(new String[] {"xpath:"});
			mXMLElementName.setInputs(getInputs());
			mXMLElementName.installXPathEditor();
	        // Snapshot taken before any edit. cancel() writes it back.
	        xmlElementName = (String)BoardDataSynchOptionsPanel.this.iOptions.getOption("ROOT_NODE");
			TGC_TParameterGroup grp = new TGC_TParameterGroup( true );
			
			JPanel contentPanel = new JPanel();
			
			contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.PAGE_AXIS));
			contentPanel.setOpaque(false);
			
			BG_TInfoPane infoPaneXMLElements = new BG_TInfoPane( mXMLElementName.getScrollPane(), Loc.translate("datasynch.dialog.caption.XML_ELEMENT_NAME") );
	        TGC_TParameterContainer xmlParamCon = new TGC_TParameterContainer( grp, infoPaneXMLElements,  Loc.translate("datasynch.dialog.label.XML_ELEMENT_NAME"), true );
	        
	        // Each tab panel constructor assigns the matching outer table field and may rewrite or
	        // seed its option. They must run before update() below, which calls update() on those
	        // tables.
	        mBoardParamTabPanel = new BoardParameterTabPanel(grp);
	        mBoardLinerParamTabPanel = new BoardLinerParameterTabPanel(grp);
	        mBoardMediumParamTabPanel = new BoardMediumParameterTabPanel(grp);
	        
	        tabbedPane = new BG_TTabbedPane();
	        tabbedPane.addTab(Loc.translate("datasynch.board.parameter.tab"), mBoardParamTabPanel);
	        tabbedPane.addTab(Loc.translate("datasynch.liner.parameter.tab"), mBoardLinerParamTabPanel);
	        tabbedPane.addTab(Loc.translate("datasynch.medium.parameter.tab"), mBoardMediumParamTabPanel);
	      
	        contentPanel.add(xmlParamCon);
	        contentPanel.add(Box.createVerticalStrut(13));
	        contentPanel.add(Box.createVerticalStrut(13));
	        contentPanel.add(tabbedPane);
	        contentPanel.add(Box.createVerticalStrut(13));
	        contentPanel.add(Box.createVerticalStrut(13));
	            
	        setContent(contentPanel);
			// Pushes the model values into the name field and all three tables after they exist.
			update();

			getYesButton().setVisible(true);
			getCancelButton().setVisible(true);
			pack();
			// Sets the packed size as the minimum, so the dialog cannot be shrunk below its
			// initial layout.
			setMinimumSize(getSize());
			setLocationRelativeTo(null);
		}

	    @Override
	    public Dimension getPreferredSize()
	    {
	        Dimension dim = super.getPreferredSize();
	        dim.width = Math.max( dim.width, 550 );
	        dim.height = Math.max( dim.height, 450 );
	        return dim;
	    }

		/**
		 * Refreshes the XML element field and the three tables from the model. The tables are the
		 * outer fields that the tab panel constructors assigned.
		 */
		private void update()
		{
			mXMLElementName.update();
			mBoardParameters.update();
			mBoardLinerParameters.update();
			mBoardMediumParameters.update();
		}

		/**
		 * Restores ROOT_NODE to the value from when the dialog opened and then closes it. Changes
		 * made through the tables are not part of this snapshot.
		 */
		@Override
		public void cancel()
		{
            BoardSynchOptionsModel optionsModel = BoardDataSynchOptionsPanel.this.iOptions;
            optionsModel.setOption("ROOT_NODE", xmlElementName);
            super.cancel();
		}

		/**
		 * Nothing extra is committed here, because every control already writes through to the
		 * model.
		 */
		@Override
        public void yes()
        {
            super.yes();
        }

	}
	
	/**
	 * Opens the selective synchronization dialog modally for the current model.
	 */
	private class SelectiveSynchHandler implements ActionListener {
        public void actionPerformed( ActionEvent event ) {

            Window window = SwingUtilities.getWindowAncestor( BoardDataSynchOptionsPanel.this );
            SelectiveSynchDialog dialog = new SelectiveSynchDialog( window ,getModel() );
            dialog.pack();
            dialog.setModal( true );
            dialog.setLocationRelativeTo(null);
            dialog.setVisible(true);
        }
    }

	/**
	 * Edits BOARD_SELECTIVE_SYNCH_PARAMETERS as a table of rows. Each row is a Hashtable that
	 * carries insert and update flags and a parameter name. A deep copy made on entry lets Cancel
	 * put the original list back.
	 */
	private class SelectiveSynchDialog extends BG_TOptionDialog
	{
		private ListTableModel iModel;
		
		/**
		 * Snapshot of the option taken by copy(), so later in-place changes to the live rows
		 * cannot alter it.
		 */
		private Vector<Hashtable<String, Object>> inValue = new Vector();

		public SelectiveSynchDialog(Window theParentWindow, TGF_IOptions iOptions )
		{
			super(theParentWindow);
			setTitle(Loc.translate("datasynch.dialog.SELECTIVE_SYNCH.title"));
            setResizable(true);
            
            SelectiveInsertConverter converter = new SelectiveInsertConverter();
            SelectiveUpdateConverter converter1 = new SelectiveUpdateConverter();
            
            // The snapshot is taken before updateSelectiveSyncParameters renames codes in the live
            // Hashtables. A deep copy is needed because those renames mutate the row objects
            // themselves.
            inValue =(Vector)copy(BoardDataSynchOptionsPanel.this.iOptions.getOption( "BOARD_SELECTIVE_SYNCH_PARAMETERS" ));
            
            // ListTableModel returns the whole row Hashtable for every column. The converters and
            // formatter below each pull out their own key.
            iModel = new ListTableModel(BoardDataSynchOptionsPanel.this.iOptions, "BOARD_SELECTIVE_SYNCH_PARAMETERS");
            mSelectiveSynchBoardParameters = new BG_TListTable( iModel );
            mSelectiveSynchBoardParameters.setColumnCount( 3 );
                   
            	// Column 0 shows and edits the BOARD_SELECTIVE_INSERT flag as a checkbox, and it
            	// sorts by that flag through BG_TBooleanComparator.
            	TableColumn column0 = mSelectiveSynchBoardParameters.getColumnModel().getColumn( 0 );
                column0.setHeaderValue( Loc.translate("datasynch.dialog.tabel.SELECTIVE_SYNCH.COLUMN1"));
                column0.setCellRenderer( new BG_TCheckBoxTableCellRenderer( converter ) );
                column0.setCellEditor( new BG_TCheckBoxCellEditor( converter ) );
                mSelectiveSynchBoardParameters.setComparator( 0, new BG_TBooleanComparator( converter ) );
                // Min, max and preferred width are all set to the preferred width, so the checkbox
                // column keeps a fixed width when the table is resized.
                int column0Width = mSelectiveSynchBoardParameters.getPreferredColumnWidth( 0 );
                column0.setMinWidth( column0Width );
                column0.setMaxWidth( column0Width );
                column0.setPreferredWidth( column0Width );

	                // Column 1 works the same way for the BOARD_SELECTIVE_UPDATE flag, with its
	                // own fixed width.
	                TableColumn column1 = mSelectiveSynchBoardParameters.getColumnModel().getColumn( 1 );
	                column1.setHeaderValue(Loc.translate("datasynch.dialog.tabel.SELECTIVE_SYNCH.COLUMN2"));
	                column1.setCellRenderer( new BG_TCheckBoxTableCellRenderer( converter1 ) );
	                column1.setCellEditor( new BG_TCheckBoxCellEditor( converter1  ) );
	                mSelectiveSynchBoardParameters.setComparator( 1, new BG_TBooleanComparator( converter1 ) );
	                int column1Width = mSelectiveSynchBoardParameters.getPreferredColumnWidth( 1 );
	                column1.setMinWidth( column1Width );
	                column1.setMaxWidth( column1Width );
	                column1.setPreferredWidth( column1Width	 );
	                
	                TableColumn column2 = mSelectiveSynchBoardParameters.getColumnModel().getColumn( 2 );
		            column2.setHeaderValue(Loc.translate("datasynch.dialog.tabel.SELECTIVE_SYNCH.COLUMN3")); 
		            // Column 2 has no editor of its own here. It renders the BOARD_SELECTIVE_PARAM
		            // text from the row Hashtable.
		            column2.setCellRenderer( new SN_TTextTableCellRenderer( mTemplateModel, new TGC_THashtableFormatterAdapter( "BOARD_SELECTIVE_PARAM", new TGC_TTextFieldFormatter() ) ) );

	            mSelectiveSynchBoardParameters.setRowHeight(mSelectiveSynchBoardParameters.getPreferredRowHeight());
	            // The viewport is 350 pixels wide and five rows tall. For example, with a row
	            // height of 20 it is 100 pixels high.
	            mSelectiveSynchBoardParameters.setPreferredScrollableViewportSize( new Dimension( 350, 5 * mSelectiveSynchBoardParameters.getRowHeight() ) );
	           
	            mSelectiveSynchBoardParameters.selectColumnHeader( 2 );
	            mSelectiveSynchBoardParameters.setVisibleRowCount( 15 );
	            BG_TScrollPane scrollPane = new BG_TScrollPane( mSelectiveSynchBoardParameters );
	            
	            BG_TInfoPane iSelectiveSynchArea1 = new BG_TInfoPane( scrollPane , Loc.translate("datasynch.dialog.caption.SELECTIVE_SYNCH2") );
				TGC_TParameterGroup grp = new TGC_TParameterGroup( true );
				TGC_TParameterContainer ISelectiveSynchCon = new TGC_TParameterContainer( grp, iSelectiveSynchArea1  , "", true );
				
				JPanel contentPanel = new JPanel();
				contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.PAGE_AXIS));
				
				contentPanel.add( ISelectiveSynchCon );
				contentPanel.add( scrollPane );
				
				setContent(contentPanel);
				// Loads the rows into iModel before the dialog is packed, so the table's row count
				// affects the packed size.
				update();
				getYesButton().setVisible(true);
				getCancelButton().setVisible(true);
				pack();
				setMinimumSize(getSize());
				setLocationRelativeTo(null);
	            // Runs after the table has loaded the option. The renames change the same
	            // Hashtables the table already displays, and the final setOption stores that same
	            // Vector back.
	            updateSelectiveSyncParameters();
	          
		}

        /**
         * Replaces short codes in each row's BOARD_SELECTIVE_PARAM with display names, ignoring
         * case. For example, "l3a" becomes "Liner 3a" and "M2" becomes "Medium 2". Other values
         * and other keys stay as they are. The option is written back even when it was null.
         */
        private void updateSelectiveSyncParameters()
        {
            Vector boardParams = (Vector) iOptions.getOption( "BOARD_SELECTIVE_SYNCH_PARAMETERS" );
            if ( boardParams != null )
            {
                for ( Iterator<Hashtable> it = boardParams.iterator(); it.hasNext(); )
                {
                    Hashtable transformer = it.next();
                    // Map.Entry.setValue on a Hashtable entry set updates the Hashtable itself, so
                    // no row is replaced and the table model keeps the same objects.
                    Set<Map.Entry> set = transformer.entrySet();
                    for ( Iterator<Map.Entry> it1 = set.iterator(); it1.hasNext(); )
                    {
                        Map.Entry entry = it1.next();
                        String key = (String) entry.getKey();
                        String value = entry.getValue().toString();

                        if ( key.equalsIgnoreCase( "BOARD_SELECTIVE_PARAM" ) )
                        {
                            if ( value.equalsIgnoreCase( "L1" ) )
                                entry.setValue( "Liner 1" );

                            if ( value.equalsIgnoreCase( "L2" ) )
                                entry.setValue( "Liner 2" );

                            if ( value.equalsIgnoreCase( "L3A" ) )
                                entry.setValue( "Liner 3a" );

                            if ( value.equalsIgnoreCase( "L3B" ) )
                                entry.setValue( "Liner 3b" );

                            if ( value.equalsIgnoreCase( "L4" ) )
                                entry.setValue( "Liner 4" );

                            if ( value.equalsIgnoreCase( "L5" ) )
                                entry.setValue( "Liner 5" );

                            if ( value.equalsIgnoreCase( "M1" ) )
                                entry.setValue( "Medium 1" );

                            if ( value.equalsIgnoreCase( "M2" ) )
                                entry.setValue( "Medium 2" );

                            if ( value.equalsIgnoreCase( "M3" ) )
                                entry.setValue( "Medium 3" );

                            if ( value.equalsIgnoreCase( "M4" ) )
                                entry.setValue( "Medium 4" );
                        }

                    }

                }
            }
            iOptions.setOption( "BOARD_SELECTIVE_SYNCH_PARAMETERS", boardParams );
        }
		
		/**
		 * Width is at least 400 pixels, and the height stays whatever the layout asks for.
		 */
		public Dimension getPreferredSize()
		{
			Dimension dim = super.getPreferredSize();
			dim.width = Math.max( 400, dim.width );
			return dim;
		}


		/**
		 * Reloads the table rows from the option and fires a full data change.
		 */
		private void update()
		{
			iModel.update();
		}

		
		/**
		 * Puts back the deep copy taken on entry, which undoes both user edits and the code
		 * renames, and then closes the dialog.
		 */
		@Override
		public void cancel()
		{
			BoardSynchOptionsModel optionsModel = BoardDataSynchOptionsPanel.this.iOptions;
			optionsModel.setOption("BOARD_SELECTIVE_SYNCH_PARAMETERS", inValue);          
            super.cancel();
		}

		@Override
        public void yes()
        {
            super.yes();
        }

	}

	/**
	 * Re-runs the parameter manager on every option change, so lockers, revealers and the
	 * validator follow each edit at once.
	 */
	private class OptionChangeHandler implements TGF_IOptionChangeListener
    {

        public void optionChange( TGF_TOptionChangeEvent event )
        {
            mParameterManager.update();
        }

    }
  
    /**
     * Its propertyChange does nothing. The constructor writes defaults ("noaction", and false for
     * selective synchronization) only when those options are absent, so stored values are kept.
     */
    private class TPCL implements PropertyChangeListener
    {
        public void propertyChange( PropertyChangeEvent event )
        {
        }
        
        public TPCL( TGF_TAbstractOptionsModel theModel )
        {
            if ( theModel.getOption( sActionType ) == null )
            {
            	theModel.setOption(sActionType, "noaction");
            }
            
            if ( theModel.getOption( sSelectiveSynch ) == null )
            {
            	theModel.setOption(sSelectiveSynch, false);
            }
            
        }
    }
    
    /**
     * Row editor for the board parameter table. The table's Edit button also uses it as a
     * listener, and that routes back to mBoardParameters.edit().
     */
    private class BoardXMLParameterEditor implements TGC_TListTable.Editor, ActionListener
    {

        /**
         * Opens the three-field parameter dialog on the row. It returns the row on OK and null on
         * Cancel, because the dialog clears its value on cancel.
         */
        public Hashtable< String, Object> editValue( Window window, Hashtable< String, Object> inValue )
        {
        	Hashtable< String, Object > outValue;
            
            if ( inValue != null )
            {
                 // The row's own Hashtable is used, not a copy, so the dialog's adapter edits the
                 // row in place.
                 outValue = inValue;
            }
            else
            {
            	// A new row gets all three keys with empty strings, so the fields and renderers
            	// find every key present.
            	outValue = new Hashtable<String, Object>();
            	outValue.put( "BOARD_PARAM", "" );
            	outValue.put ("BOARD_PARAM_XML_ELEMENT", "");
            	outValue.put ("BOARD_PARAM_DEFAULT_VALUE", "");

            }

            // Open dialog.
            BoardXMLParameterDialog dialog = new BoardXMLParameterDialog(window, outValue, "board");
            dialog.setModal(true);
            dialog.setVisible(true);
            
           return dialog.getValue();
        }
        
		public void actionPerformed(ActionEvent event) {
			mBoardParameters.edit();
		}
    }
    
    /**
     * Dialog for one board parameter row. The name is shown read-only and grey, with editable XML
     * element and default value fields. It also assigns the outer shared field pair that
     * enableBoardParams reads.
     */
    private class BoardXMLParameterDialog extends BG_TOptionDialog
	{
        private Hashtable< String, Object > mValue;
		private TGC_TTextField mBoardParameterKey;
		private String parameterType;

		public BoardXMLParameterDialog(Window theParentWindow, Hashtable<String, Object > theValue, String parameterType)
		{
		    super(theParentWindow);
			this.parameterType = parameterType;
		    initialize(theValue);
		}
		
		@Override
		public void cancel()
		{
			// Clearing the value makes getValue() return null, which the editor passes back to the
			// table as a cancelled edit.
			mValue = null;
			super.cancel();
		}

		private void initialize(Hashtable<String, Object> theValue)
		{
			setModal(true);

			// The dialog keeps the caller's Hashtable, so the adapter-bound fields write straight
			// into it.
			mValue = theValue;

			if (mValue == null)
			{
	        	mValue = new Hashtable<String, Object>();
				mValue.put( "BOARD_PARAM", "" );
				mValue.put ("BOARD_PARAM_XML_ELEMENT", "");
				mValue.put ("BOARD_PARAM_DEFAULT_VALUE", "");
			}

			// The dialog title is the parameter's name.
			setTitle(((String)mValue.get( "BOARD_PARAM" )));
			
			// Adapter that exposes the row Hashtable as an options model, so the same bound text
			// field classes can edit its keys.
			TGF_TOptionsAdapter adapter = new TGF_TOptionsAdapter( mValue );
			
			mBoardParameterKey = new TGC_TTextField( adapter, "BOARD_PARAM" );
			mBoardParameterKey.setColumns(25);
			mBoardParameterKey.setEditable(false);
			mBoardParameterKey.setForeground(Color.GRAY);
			
			mBoardParameterValue = new TGC_TTemplateTextField(adapter, "BOARD_PARAM_XML_ELEMENT", mTemplateModel );
			mBoardParameterValue.setSupportedSchemes(new String[] { "xpath:" });
			mBoardParameterValue.installXPathEditor();
			mBoardParameterValue.setColumns(25);
			// After each key release, enableBoardParams re-evaluates which of the two fields may
			// be edited.
			mBoardParameterValue.addKeyListener(new BoardParameterKeyAdapter(mValue));
			mBoardParameterValue.setInputs(getInputs());
			// The XPath editor offers nodes chosen by the ROOT_NODE option instead of whole
			// documents.
			mBoardParameterValue.getXPathEditor().setRootNodesProvider(new RootNodesProvider());
			
			mBoardParameterDefaultValue = new  TGC_TTemplateTextField(adapter, "BOARD_PARAM_DEFAULT_VALUE",mTemplateModel);
			mBoardParameterDefaultValue.setSupportedSchemes(new String[] { "xpath:" });
			mBoardParameterDefaultValue.installXPathEditor();
			mBoardParameterDefaultValue.setColumns(25);
			mBoardParameterDefaultValue.addKeyListener(new BoardParameterKeyAdapter(mValue));
			
			TGC_TParameterGroup grp = new TGC_TParameterGroup( true );
			
			JPanel contentPanel = new JPanel(true);
			contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.PAGE_AXIS));
			
			contentPanel.add( new TGC_TParameterContainer( grp,  mBoardParameterKey, Loc.translate("datasynch.dialog.FIELD1"), true ) );
			contentPanel.add( new TGC_TParameterContainer( grp,  mBoardParameterValue.getScrollPane(), Loc.translate("datasynch.dialog.FIELD2"), true ));
			
			contentPanel.add( new TGC_TParameterContainer( grp,  mBoardParameterDefaultValue.getScrollPane(), Loc.translate("datasynch.dialog.FIELD3"), true ));
			
			contentPanel.add(Box.createVerticalGlue());
		
				setContent(contentPanel);

			update();

			if (theValue == null)
			{
				getYesButton().setText(Loc.translate("applications.caption.ADD"));
			}
			getYesButton().setVisible(true);
			getCancelButton().setVisible(true);

			pack();
			setMinimumSize(getSize());
			setLocationRelativeTo(null);
			// Sets the initial enabled state from the values loaded by update(). For example, a
			// row that already has an XML element opens with the default value field disabled.
			enableBoardParams(mValue);
		}

		private Hashtable<String, Object> getValue()
		{
			return mValue;
		}

		private void update()
		{
			mBoardParameterKey.update();
			mBoardParameterValue.update();
			mBoardParameterDefaultValue.update();
		}

	}
    
    /**
     * Reads and writes the BOARD_SELECTIVE_INSERT flag of a row Hashtable for checkbox cells. A
     * null row reads as FALSE, and a non-Hashtable object is ignored on write.
     */
    private static class SelectiveInsertConverter implements BG_IBooleanConverter {
        public Boolean getBoolean( Object value ) {
            if ( value != null ) {
                // A row without the key yields null here, not FALSE.
                return (Boolean) ((Hashtable) value).get( "BOARD_SELECTIVE_INSERT" );
            }
            return Boolean.FALSE;
        } 

        public void setBoolean( Object object, Boolean value ) {
            if ( object instanceof Hashtable ) {
                ( (Hashtable) object ).put( "BOARD_SELECTIVE_INSERT", value );
            }
        }
    }
    
    /**
     * Same conversion as the insert converter, but for the BOARD_SELECTIVE_UPDATE key.
     */
    private static class SelectiveUpdateConverter implements BG_IBooleanConverter {
        public Boolean getBoolean( Object value ) {
            if ( value != null ) {
                return (Boolean) ((Hashtable) value).get( "BOARD_SELECTIVE_UPDATE" );
            }
            return Boolean.FALSE;
        } 

        public void setBoolean( Object object, Boolean value ) {
            if ( object instanceof Hashtable ) {
                ( (Hashtable) object ).put( "BOARD_SELECTIVE_UPDATE", value );
            }
        }
    }
    
    /**
     * Orders rows by the Boolean the converter extracts, so false sorts before true. For example,
     * comparing a false row with a true row gives a negative result.
     */
    private static class BG_TBooleanComparator implements Comparator<Object> {

        private BG_IBooleanConverter mConverter;

        public BG_TBooleanComparator( BG_IBooleanConverter converter ) {
            mConverter = converter;
        }

        public int compare( Object object1, Object object2 ) {
            Boolean value1 = mConverter.getBoolean( object1 );
            Boolean value2 = mConverter.getBoolean( object2 );
            return value1.compareTo( value2 );
        }
    }
    
    /**
     * Options model that announces each change as a property change event. Its launch check also
     * requires a selected server.
     */
    public static class BoardSynchOptionsModel extends TGF_TDefaultOptionsModel {
		
		public BoardSynchOptionsModel() {
    	    setAllowPublicParameters(true);
            
        }

        public Object setOption( String pName, Object pOption ) {
            Object old = super.setOption( pName, pOption );
            // Listeners receive the previous value as the old value and the option name, not the
            // new value, as the new value.
            firePropertyChange( "iOptions", old, pName );
            return old;
        }
        

        /**
         * Runs the base launch check first, so its failure takes precedence. It then throws a
         * localized launch exception when SERVER is null, empty or whitespace only.
         */
        public boolean OKToLaunch() throws Exception
        {
            boolean bSuper = super.OKToLaunch();
            if ( isBlank( (String) getOption( sServer ) ) )
            {
                throw new TGFS_ELaunchException( Loc.translate("datasynch.err.msg.SERVER") );
            }

            return bSuper;
        }

        /**
         * Returns true for null, "" and whitespace-only text such as "   ", because each is
         * checked before trim is reached or by trim itself.
         */
        private boolean isBlank( String pStr )
        {
            boolean bBlank = false;
            if ( ( pStr == null ) || ( pStr != null && pStr.equals( "" ) ) || pStr.trim().length() == 0 )
            {
                bBlank = true;
            }
            return bBlank;
        }
        
    }
    
    
    /**
     * Deep copy by serializing to a byte array and reading it back. Every object in the graph must
     * be Serializable. Any I/O or class loading failure is printed and gives null, and copy(null)
     * returns null.
     */
    private Object copy(Object o) {
    	  try {
	    	    ByteArrayOutputStream bo = new ByteArrayOutputStream();
	    	    ObjectOutputStream so = new ObjectOutputStream(bo);
	    	    so.writeObject(o);
	    	    so.flush();
	    	    so.close();
	    	    ObjectInputStream input = new ObjectInputStream(new ByteArrayInputStream(
	    	        bo.toByteArray()));
	    	    o = input.readObject();
    	  } catch (IOException e) {
	    	    e.printStackTrace();
	    	    return null;
    	  } catch (ClassNotFoundException e) {
	    	    e.printStackTrace();
	    	    return null;
    	  }
    	  return o;
    	}

    
    
    /**
     * Tab that shows BOARD_XML_ELEMENT_PARAMS with name, XML element and default value columns.
     * Rows cannot be removed, and the built-in buttons are hidden, so editing goes through the
     * Edit button or the row editor.
     */
    private class BoardParameterTabPanel extends JPanel
    {        
		public BoardParameterTabPanel(TGC_TParameterGroup parentGroup)
		{
			
			// Assigns the outer mBoardParameters field, which SelectXMLElementDialog.update(),
			// BoardXMLParameterEditor and SelectionHandler rely on.
			mBoardParameters = new TGC_TListTable( BoardDataSynchOptionsPanel.this.iOptions, "BOARD_XML_ELEMENT_PARAMS" );
	        mBoardParameters.setAllowPublicParameterSupport( false );
	        mBoardParameters.setInnerDragAndDropEnabled( true );
	        mBoardParameters.setEditor( new BoardXMLParameterEditor() );
	        
	        mBoardParameters.setColumnCount( 3 );
			mBoardParameters.setColumnName( 0, Loc.translate("datasynch.dialog.tabel.COLUMN1") );
			mBoardParameters.setColumnName( 1, Loc.translate("datasynch.dialog.tabel.COLUMN2") );
			mBoardParameters.setColumnName( 2, Loc.translate("datasynch.dialog.tabel.COLUMN3") );
			mBoardParameters.setCellRenderer( 0, new SN_TTextTableCellRenderer( mTemplateModel, new TGC_THashtableFormatterAdapter( "BOARD_PARAM", new TGC_TTextFieldFormatter() ) ) );
			mBoardParameters.setCellRenderer( 1, new SN_TTextTableCellRenderer( mTemplateModel, new TGC_THashtableFormatterAdapter( "BOARD_PARAM_XML_ELEMENT", new TGC_TTextFieldFormatter() ) ) );
			mBoardParameters.setCellRenderer( 2, new SN_TTextTableCellRenderer( mTemplateModel, new TGC_THashtableFormatterAdapter( "BOARD_PARAM_DEFAULT_VALUE", new TGC_TTextFieldFormatter() ) ) );

			// Keys, localized labels and types are matched by index, so key i goes with label i
			// and type i.
			mBoardParameters.setTypeInfo( new AT_TListType( new Vector( Arrays.asList( new String[] {
					"BOARD_PARAM",
					"BOARD_PARAM_XML_ELEMENT",
					"BOARD_PARAM_DEFAULT_VALUE" } ) ), new Vector( Arrays.asList(
					new String[] { Loc.translate("datasynch.dialog.tabel.COLUMN1"),
							Loc.translate("datasynch.dialog.tabel.COLUMN2"),
							Loc.translate("datasynch.dialog.tabel.COLUMN3") } ) ), new Vector( Arrays.asList( new AT_ITypeInfo[] {
					new AT_TSimpleType( AT_TSimpleType.Type.SmartText ),
					new AT_TSimpleType( AT_TSimpleType.Type.SmartText ),
					new AT_TSimpleType( AT_TSimpleType.Type.SmartText )} ) ) ) );

			
			mBoardParameters.setVisibleRowCount( 15 );	       
			mBoardParameters.setRemoveAllowed( false );
			mBoardParameters.setButtonContainerVisible( false );
			// A shared SelectionHandler class enables this tab's Edit button once a row is
			// selected.
			mBoardParameters.getTable().getSelectionModel().addListSelectionListener(new SelectionHandler());
			
			BG_TInfoPane infoPaneValue = new BG_TInfoPane( mBoardParameters, Loc.translate("datasynch.dialog.button.caption.EDIT")  );		
			mTableEditButton = new BG_TButton(Loc.translate("datasynch.dialog.button.EDIT") );
	        mTableEditButton.addActionListener(new BoardXMLParameterEditor());
	        // Disabled until a row is selected, so edit() always has a target row.
	        mTableEditButton.setEnabled(false);
	        TGC_TParameterBox iValueBox = new TGC_TParameterBox();
	        iValueBox.setLayout(new BorderLayout());
	        iValueBox.add(mTableEditButton,BorderLayout.WEST);
	        iValueBox.add(infoPaneValue,BorderLayout.CENTER);
	        
			setBorder( new EmptyBorder( 0, 10, 0 , 10) );
	        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
	        setOpaque( false );
			
	        TGC_TParameterGroup grp = new TGC_TParameterGroup( true );
	        BG_TInfoPane infoPaneTable = new BG_TInfoPane( mBoardParameters, Loc.translate("datasynch.dialog.tabel.caption")  );
	        TGC_TParameterContainer tabelCon = new TGC_TParameterContainer( grp, infoPaneTable, "", true );
	      
	        TGC_TParameterGroup grp1 = new TGC_TParameterGroup( true );
	        TGC_TParameterContainer tabelCon1 = new TGC_TParameterContainer( grp1, iValueBox, "", true );
	        
	        add(tabelCon);
	        add(mBoardParameters);
	        add(Box.createVerticalStrut( 13));
	        add(tabelCon1);
	        add(Box.createVerticalStrut( 13));
	        
	        // Runs at every construction, so liner and medium rows stored in this option are
	        // removed each time the dialog opens.
	        updateBoardParameters();
		}
        
        // Drops rows whose values are liner or medium codes; those live in their own tabs.
        private void updateBoardParameters()
        {
        	// The loop walks the live Vector and removes only from the deep copy, so the Vector
        	// being iterated never changes under its iterator.
        	Vector<Hashtable<String,Object>> vLinerParamObj =  (Vector)iOptions.getOption("BOARD_XML_ELEMENT_PARAMS");
        	Vector<Hashtable<String,Object>> vDup =  (Vector)copy(iOptions.getOption("BOARD_XML_ELEMENT_PARAMS"));	
            String value = "";
        	
                                   
                		 if(vLinerParamObj!=null)
                		 {    
                			 for (Iterator<Hashtable<String, Object>> it = vLinerParamObj.iterator(); it
             						.hasNext();) {
             					Hashtable<String, Object> transformer = it
             							.next();
             					Set<Map.Entry<String, Object>> set = transformer
             							.entrySet();
             					for (Iterator<Map.Entry<String, Object>> it1 = set
             							.iterator(); it1.hasNext();) {
             						Map.Entry<String, Object> entry = it1.next();
             						// Every entry of the row is checked, not just one key. A row
             						// whose name, element or default equals a code, ignoring case,
             						// such as "l3b", is dropped.
             						value = (String) entry.getValue();

             						if (value.equalsIgnoreCase("L1") || value.equalsIgnoreCase("L2") || value.equalsIgnoreCase("L3A") || value.equalsIgnoreCase("L3B") || value.equalsIgnoreCase("L4") || value.equalsIgnoreCase("L5")
             								|| value.equalsIgnoreCase("M1") || value.equalsIgnoreCase("M2") || value.equalsIgnoreCase("M3") || value.equalsIgnoreCase("M4"))
             						{
             							// Vector.remove uses Hashtable.equals, so this drops the
             							// first row in the copy with the same contents. A row that
             							// matches on two entries removes a second equal row if one
             							// exists.
             							vDup.remove(transformer);
             						}
             						
             					}

                	        }	
                		
                		 }                  		
                 
            	       // Stores the filtered copy. When the option was null, the copy is null too
            	       // and null is stored.
            	       iOptions.setOption("BOARD_XML_ELEMENT_PARAMS", vDup);
                	}                         
        
        }
    
    /**
     * Tab for BOARD_LINERS_XML_ELEMENT_PARAMS with name and XML element columns. On first use it
     * seeds a fixed list of default rows.
     */
    private class BoardLinerParameterTabPanel extends JPanel
    {        
		public BoardLinerParameterTabPanel(TGC_TParameterGroup parentGroup)
		{
			
			// Assigns the outer mBoardLinerParameters field used by the liner editor,
			// SelectionHandler and the dialog's update().
			mBoardLinerParameters = new TGC_TListTable( BoardDataSynchOptionsPanel.this.iOptions, "BOARD_LINERS_XML_ELEMENT_PARAMS" );
	        mBoardLinerParameters.setAllowPublicParameterSupport( false );
	        mBoardLinerParameters.setInnerDragAndDropEnabled( true );
	        mBoardLinerParameters.setEditor( new BoardLinerXMLParameterEditor() );
	        
	        mBoardLinerParameters.setColumnCount( 2 );
			mBoardLinerParameters.setColumnName( 0, Loc.translate("datasynch.dialog.liner.tabel.COLUMN1") );
			mBoardLinerParameters.setColumnName( 1, Loc.translate("datasynch.dialog.tabel.COLUMN2") );
			mBoardLinerParameters.setCellRenderer( 0, new SN_TTextTableCellRenderer( mTemplateModel, new TGC_THashtableFormatterAdapter( "BOARD_PARAM", new TGC_TTextFieldFormatter() ) ) );
			mBoardLinerParameters.setCellRenderer( 1, new SN_TTextTableCellRenderer( mTemplateModel, new TGC_THashtableFormatterAdapter( "BOARD_PARAM_XML_ELEMENT", new TGC_TTextFieldFormatter() ) ) );

			mBoardLinerParameters.setTypeInfo( new AT_TListType( new Vector( Arrays.asList( new String[] {
					"BOARD_PARAM",
					"BOARD_PARAM_XML_ELEMENT"} ) ), new Vector( Arrays.asList(
					new String[] { Loc.translate("datasynch.dialog.liner.tabel.COLUMN1"),
							Loc.translate("datasynch.dialog.tabel.COLUMN2") } ) ), new Vector( Arrays.asList( new AT_ITypeInfo[] {
					new AT_TSimpleType( AT_TSimpleType.Type.SmartText ),
					new AT_TSimpleType( AT_TSimpleType.Type.SmartText )} ) ) ) );

			
			mBoardLinerParameters.setVisibleRowCount( 15 );	       
			mBoardLinerParameters.setRemoveAllowed( false );
			mBoardLinerParameters.setButtonContainerVisible( false );
			mBoardLinerParameters.getTable().getSelectionModel().addListSelectionListener(new SelectionHandler());
			
			BG_TInfoPane infoPaneValue = new BG_TInfoPane( mBoardLinerParameters, Loc.translate("datasynch.dialog.liner.button.caption.EDIT")  );		
			mLinerTableEditButton = new BG_TButton(Loc.translate("datasynch.dialog.button.EDIT") );
			mLinerTableEditButton.addActionListener(new BoardLinerXMLParameterEditor());
			mLinerTableEditButton.setEnabled(false);
	        TGC_TParameterBox iValueBox = new TGC_TParameterBox();
	        iValueBox.setLayout(new BorderLayout());
	        iValueBox.add(mLinerTableEditButton,BorderLayout.WEST);
	        iValueBox.add(infoPaneValue,BorderLayout.CENTER);
	        
			setBorder( new EmptyBorder( 0, 10, 0 , 10) );
	        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
	        setOpaque( false );
			
	        TGC_TParameterGroup grp = new TGC_TParameterGroup( true );
	        BG_TInfoPane infoPaneTable = new BG_TInfoPane( mBoardLinerParameters, Loc.translate("datasynch.dialog.liner.tabel.caption")  );
	        TGC_TParameterContainer tabelCon = new TGC_TParameterContainer( grp, infoPaneTable, "", true );
	      
	        TGC_TParameterGroup grp1 = new TGC_TParameterGroup( true );
	        TGC_TParameterContainer tabelCon1 = new TGC_TParameterContainer( grp1, iValueBox, "", true );
	        
	        add(tabelCon);
	        add(mBoardLinerParameters);
	        add(Box.createVerticalStrut( 13));
	        add(tabelCon1);
	        add(Box.createVerticalStrut( 13));
	        
	        updateLinerParameters();
		}
        
        /**
         * Seeds the option only when it is absent, so a stored list, even an empty one, is kept.
         * The seed has twelve rows: a board code and a board description for liners 1, 2, 3a, 3b,
         * 4 and 5.
         */
        private void updateLinerParameters()
        {
        	Vector<Hashtable<String,Object>> vLinerParamObj =  (Vector<Hashtable<String,Object>>)iOptions.getOption("BOARD_LINERS_XML_ELEMENT_PARAMS");
            
        	if(vLinerParamObj==null)
        	{

        	Vector v = new Vector();
	    			    			        
        	Hashtable<String, Object> l1BoardCode = new Hashtable<String, Object>();       	
        	l1BoardCode.put("BOARD_PARAM", "Liner 1 Board Code");
        	l1BoardCode.put("BOARD_PARAM_XML_ELEMENT", "liner1_board_code");
        	v.add(l1BoardCode);
        	
        	Hashtable<String, Object> l1BoardDes = new Hashtable<String, Object>();       	
        	l1BoardDes.put("BOARD_PARAM", "Liner 1 Board Description");
        	l1BoardDes.put("BOARD_PARAM_XML_ELEMENT", "liner1_board_desc");
        	v.add(l1BoardDes);
        	
        	Hashtable<String, Object> l2BoardCode = new Hashtable<String, Object>();       	
        	l2BoardCode.put("BOARD_PARAM", "Liner 2 Board Code");
        	l2BoardCode.put("BOARD_PARAM_XML_ELEMENT", "liner2_board_code");
        	v.add(l2BoardCode);
        	
        	Hashtable<String, Object> l2BoardDes = new Hashtable<String, Object>();       	
        	l2BoardDes.put("BOARD_PARAM", "Liner 2 Board Description");
        	l2BoardDes.put("BOARD_PARAM_XML_ELEMENT", "liner2_board_desc");
        	v.add(l2BoardDes);
        	
        	Hashtable<String, Object> l3aBoardCode = new Hashtable<String, Object>();       	
        	l3aBoardCode.put("BOARD_PARAM", "Liner 3a Board Code");
        	l3aBoardCode.put("BOARD_PARAM_XML_ELEMENT", "liner3a_board_code");
        	v.add(l3aBoardCode);
        	
        	Hashtable<String, Object> l3aBoardDes = new Hashtable<String, Object>();       	
        	l3aBoardDes.put("BOARD_PARAM", "Liner 3a Board Description");
        	l3aBoardDes.put("BOARD_PARAM_XML_ELEMENT", "liner3a_board_desc");
        	v.add(l3aBoardDes);
        	
        	Hashtable<String, Object> l3bBoardCode = new Hashtable<String, Object>();       	
        	l3bBoardCode.put("BOARD_PARAM", "Liner 3b Board Code");
        	l3bBoardCode.put("BOARD_PARAM_XML_ELEMENT", "liner3b_board_code");
        	v.add(l3bBoardCode);
        	
        	Hashtable<String, Object> l3bBoardDes = new Hashtable<String, Object>();       	
        	l3bBoardDes.put("BOARD_PARAM", "Liner 3b Board Description");
        	l3bBoardDes.put("BOARD_PARAM_XML_ELEMENT", "liner3b_board_desc");
        	v.add(l3bBoardDes);
        	
        	Hashtable<String, Object> l4BoardCode = new Hashtable<String, Object>();       	
        	l4BoardCode.put("BOARD_PARAM", "Liner 4 Board Code");
        	l4BoardCode.put("BOARD_PARAM_XML_ELEMENT", "liner4_board_code");
        	v.add(l4BoardCode);
        	
        	Hashtable<String, Object> l4BoardDes = new Hashtable<String, Object>();       	
        	l4BoardDes.put("BOARD_PARAM", "Liner 4 Board Description");
        	l4BoardDes.put("BOARD_PARAM_XML_ELEMENT", "liner4_board_desc");
        	v.add(l4BoardDes);
        	
        	Hashtable<String, Object> l5BoardCode = new Hashtable<String, Object>();       	
        	l5BoardCode.put("BOARD_PARAM", "Liner 5 Board Code");
        	l5BoardCode.put("BOARD_PARAM_XML_ELEMENT", "liner5_board_code");
        	v.add(l5BoardCode);
        	
        	Hashtable<String, Object> l5BoardDes = new Hashtable<String, Object>();       	
        	l5BoardDes.put("BOARD_PARAM", "Liner 5 Board Description");
        	l5BoardDes.put("BOARD_PARAM_XML_ELEMENT", "liner5_board_desc");
        	v.add(l5BoardDes);
        	
    	       // Written through the model, so the table shows the seed on the dialog's next
    	       // update() and it is saved with the other options.
    	       iOptions.setOption("BOARD_LINERS_XML_ELEMENT_PARAMS", v); 
    	           	
        	}
                	                
        }
    
    }
    
    /**
     * Tab for BOARD_MEDIUMS_XML_ELEMENT_PARAMS, laid out like the liner tab, including seeding
     * defaults when the option is absent.
     */
    private class BoardMediumParameterTabPanel extends JPanel
    {        
		public BoardMediumParameterTabPanel(TGC_TParameterGroup parentGroup)
		{
			
			// Assigns the outer mBoardMediumParameters field used by the medium editor,
			// SelectionHandler and the dialog's update().
			mBoardMediumParameters = new TGC_TListTable( BoardDataSynchOptionsPanel.this.iOptions, "BOARD_MEDIUMS_XML_ELEMENT_PARAMS" );
	        mBoardMediumParameters.setAllowPublicParameterSupport( false );
	        mBoardMediumParameters.setInnerDragAndDropEnabled( true );
	        mBoardMediumParameters.setEditor( new BoardMediumXMLParameterEditor() );
	        
	        mBoardMediumParameters.setColumnCount( 2 );
			mBoardMediumParameters.setColumnName( 0, Loc.translate("datasynch.dialog.medium.tabel.COLUMN1") );
			mBoardMediumParameters.setColumnName( 1, Loc.translate("datasynch.dialog.tabel.COLUMN2") );
			mBoardMediumParameters.setCellRenderer( 0, new SN_TTextTableCellRenderer( mTemplateModel, new TGC_THashtableFormatterAdapter( "BOARD_PARAM", new TGC_TTextFieldFormatter() ) ) );
			mBoardMediumParameters.setCellRenderer( 1, new SN_TTextTableCellRenderer( mTemplateModel, new TGC_THashtableFormatterAdapter( "BOARD_PARAM_XML_ELEMENT", new TGC_TTextFieldFormatter() ) ) );
		
			mBoardMediumParameters.setTypeInfo( new AT_TListType( new Vector( Arrays.asList( new String[] {
					"BOARD_PARAM",
					"BOARD_PARAM_XML_ELEMENT"} ) ), new Vector( Arrays.asList(
					new String[] { Loc.translate("datasynch.dialog.medium.tabel.COLUMN1"),
							Loc.translate("datasynch.dialog.tabel.COLUMN2") } ) ), new Vector( Arrays.asList( new AT_ITypeInfo[] {
					new AT_TSimpleType( AT_TSimpleType.Type.SmartText ),
					new AT_TSimpleType( AT_TSimpleType.Type.SmartText )} ) ) ) );

			
			mBoardMediumParameters.setVisibleRowCount( 15 );	       
			mBoardMediumParameters.setRemoveAllowed( false );
			mBoardMediumParameters.setButtonContainerVisible( false );
			mBoardMediumParameters.getTable().getSelectionModel().addListSelectionListener(new SelectionHandler());
			
			BG_TInfoPane infoPaneValue = new BG_TInfoPane( mBoardMediumParameters, Loc.translate("datasynch.dialog.medium.button.caption.EDIT")  );		
			mMediumTableEditButton = new BG_TButton(Loc.translate("datasynch.dialog.button.EDIT") );
			mMediumTableEditButton.addActionListener(new BoardMediumXMLParameterEditor());
			mMediumTableEditButton.setEnabled(false);
	        TGC_TParameterBox iValueBox = new TGC_TParameterBox();
	        iValueBox.setLayout(new BorderLayout());
	        iValueBox.add(mMediumTableEditButton,BorderLayout.WEST);
	        iValueBox.add(infoPaneValue,BorderLayout.CENTER);
	        
			setBorder( new EmptyBorder( 0, 10, 0 , 10) );
	        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
	        setOpaque( false );
			
	        TGC_TParameterGroup grp = new TGC_TParameterGroup( true );
	        BG_TInfoPane infoPaneTable = new BG_TInfoPane( mBoardMediumParameters, Loc.translate("datasynch.dialog.medium.tabel.caption")  );
	        TGC_TParameterContainer tabelCon = new TGC_TParameterContainer( grp, infoPaneTable, "", true );
	      
	        TGC_TParameterGroup grp1 = new TGC_TParameterGroup( true );
	        TGC_TParameterContainer tabelCon1 = new TGC_TParameterContainer( grp1, iValueBox, "", true );
	        
	        add(tabelCon);
	        add(mBoardMediumParameters);
	        add(Box.createVerticalStrut( 13));
	        add(tabelCon1);
	        add(Box.createVerticalStrut( 13));
	        
	        updateMediumParameters();
		}
        
        /**
         * Seeds twelve rows only when the option is absent: a flute code, a board code and a board
         * description for each of mediums 1 to 4.
         */
        private void updateMediumParameters()
        {
        	Vector<Hashtable<String,Object>> vLinerParamObj =  (Vector<Hashtable<String,Object>>)iOptions.getOption("BOARD_MEDIUMS_XML_ELEMENT_PARAMS");
            
        	if(vLinerParamObj==null)
        	{

        	Vector v = new Vector();
	    			    			        
        	Hashtable<String, Object> m1FluteCode = new Hashtable<String, Object>();       	
        	m1FluteCode.put("BOARD_PARAM", "Medium 1 Flute Code");
        	m1FluteCode.put("BOARD_PARAM_XML_ELEMENT", "medium1_flute_code");
        	v.add(m1FluteCode);
        	
        	Hashtable<String, Object> m1BoardCode = new Hashtable<String, Object>();       	
        	m1BoardCode.put("BOARD_PARAM", "Medium 1 Board Code");
        	m1BoardCode.put("BOARD_PARAM_XML_ELEMENT", "medium1_board_code");
        	v.add(m1BoardCode);
        	
        	Hashtable<String, Object> m1BoardDes = new Hashtable<String, Object>();       	
        	m1BoardDes.put("BOARD_PARAM", "Medium 1 Board Description");
        	m1BoardDes.put("BOARD_PARAM_XML_ELEMENT", "medium1_board_desc");
        	v.add(m1BoardDes);
        	
        	Hashtable<String, Object> m2FluteCode = new Hashtable<String, Object>();       	
           	m2FluteCode.put("BOARD_PARAM", "Medium 2 Flute Code");
           	m2FluteCode.put("BOARD_PARAM_XML_ELEMENT", "medium2_flute_code"); 	
        	v.add(m2FluteCode);
        	
        	Hashtable<String, Object> m2BoardCode = new Hashtable<String, Object>();       	
        	m2BoardCode.put("BOARD_PARAM", "Medium 2 Board Code");
        	m2BoardCode.put("BOARD_PARAM_XML_ELEMENT", "medium2_board_code"); 	
        	v.add(m2BoardCode);
        	
        	Hashtable<String, Object> m2BoardDes = new Hashtable<String, Object>();       	
           	m2BoardDes.put("BOARD_PARAM", "Medium 2 Board Description");
           	m2BoardDes.put("BOARD_PARAM_XML_ELEMENT", "medium2_board_desc"); 	
        	v.add(m2BoardDes);
        	
        	Hashtable<String, Object> m3FluteCode = new Hashtable<String, Object>();       	
           	m3FluteCode.put("BOARD_PARAM", "Medium 3 Flute Code");
           	m3FluteCode.put("BOARD_PARAM_XML_ELEMENT", "medium3_flute_code"); 	
        	v.add(m3FluteCode);
        	
        	Hashtable<String, Object> m3BoardCode = new Hashtable<String, Object>();       	
        	m3BoardCode.put("BOARD_PARAM", "Medium 3 Board Code");
        	m3BoardCode.put("BOARD_PARAM_XML_ELEMENT", "medium3_board_code"); 	
        	v.add(m3BoardCode);
    	
        	Hashtable<String, Object> m3BoardDes = new Hashtable<String, Object>();       	
           	m3BoardDes.put("BOARD_PARAM", "Medium 3 Board Description");
           	m3BoardDes.put("BOARD_PARAM_XML_ELEMENT", "medium3_board_desc"); 	
        	v.add(m3BoardDes);
        	
        	Hashtable<String, Object> m4FluteCode = new Hashtable<String, Object>();       	
           	m4FluteCode.put("BOARD_PARAM", "Medium 4 Flute Code");
           	m4FluteCode.put("BOARD_PARAM_XML_ELEMENT", "medium4_flute_code"); 	
        	v.add(m4FluteCode);
        	
        	Hashtable<String, Object> m4BoardCode = new Hashtable<String, Object>();       	
        	m4BoardCode.put("BOARD_PARAM", "Medium 4 Board Code");
        	m4BoardCode.put("BOARD_PARAM_XML_ELEMENT", "medium4_board_code"); 	
        	v.add(m4BoardCode);
    	
        	Hashtable<String, Object> m4BoardDes = new Hashtable<String, Object>();       	
           	m4BoardDes.put("BOARD_PARAM", "Medium 4 Board Description");
           	m4BoardDes.put("BOARD_PARAM_XML_ELEMENT", "medium4_board_desc"); 	
        	v.add(m4BoardDes);
    				
    	       iOptions.setOption("BOARD_MEDIUMS_XML_ELEMENT_PARAMS", v); 
    	           	
        	}
                	                
        }
    }
    
    
    /**
     * Row editor for liner rows. Like the board editor, it also serves as the Edit button's
     * listener.
     */
    private class BoardLinerXMLParameterEditor implements TGC_TListTable.Editor, ActionListener
    {

        public Hashtable< String, Object> editValue( Window window, Hashtable< String, Object> inValue )
        {
        	Hashtable< String, Object > outValue;
            
            if ( inValue != null )
            {
                 outValue = inValue;
            }
            else
            {
            	// Liner and medium rows use only two keys. They have no default value key, unlike
            	// board rows.
            	outValue = new Hashtable<String, Object>();
            	outValue.put( "BOARD_PARAM", "" );
            	outValue.put ("BOARD_PARAM_XML_ELEMENT", "");
            	
            }

            // Open dialog.
            BoardLinerXMLParameterDialog dialog = new BoardLinerXMLParameterDialog(window, outValue, "liner");
            dialog.setModal(true);
            dialog.setVisible(true);
            
           return dialog.getValue();
        }
        
		public void actionPerformed(ActionEvent event) {
			mBoardLinerParameters.edit();
		}
    }
    
    /**
     * Row editor for medium rows. It reuses the liner dialog class with the "medium" type to
     * choose the name label.
     */
    private class BoardMediumXMLParameterEditor implements TGC_TListTable.Editor, ActionListener
    {

        public Hashtable< String, Object> editValue( Window window, Hashtable< String, Object> inValue )
        {
        	Hashtable< String, Object > outValue;
            
            if ( inValue != null )
            {
                 outValue = inValue;
            }
            else
            {
            	outValue = new Hashtable<String, Object>();
            	outValue.put( "BOARD_PARAM", "" );
            	outValue.put ("BOARD_PARAM_XML_ELEMENT", "");
            	
            }

            // Open dialog.
            BoardLinerXMLParameterDialog dialog = new BoardLinerXMLParameterDialog(window, outValue, "medium");
            dialog.setModal(true);
            dialog.setVisible(true);
            
           return dialog.getValue();
        }
        
		public void actionPerformed(ActionEvent event) {
			mBoardMediumParameters.edit();
		}
    }
    
    /**
     * Two-field dialog used for both liner and medium rows. parameterType picks the name field
     * label, and a cancel makes getValue() return null.
     */
    private class  BoardLinerXMLParameterDialog extends BG_TOptionDialog
	{
        private Hashtable< String, Object > mValue;
		private TGC_TTextField mBoardParameterKey;
		private String parameterType;

		public BoardLinerXMLParameterDialog(Window theParentWindow, Hashtable<String, Object > theValue, String parameterType)
		{
		    super(theParentWindow);
			this.parameterType = parameterType;
		    initialize(theValue);
		}
		
		@Override
		public void cancel()
		{
			mValue = null;
			super.cancel();
		}

		private void initialize(Hashtable<String, Object> theValue)
		{
			setModal(true);

			mValue = theValue;

			if (mValue == null)
			{
	        	mValue = new Hashtable<String, Object>();
				mValue.put( "BOARD_PARAM", "" );
				mValue.put ("BOARD_PARAM_XML_ELEMENT", "");
			}

			setTitle(((String)mValue.get( "BOARD_PARAM" )));
			
			TGF_TOptionsAdapter adapter = new TGF_TOptionsAdapter( mValue );
			
			mBoardParameterKey = new TGC_TTextField( adapter, "BOARD_PARAM" );
			mBoardParameterKey.setColumns(25);
			mBoardParameterKey.setEditable(false);
			mBoardParameterKey.setForeground(Color.GRAY);
			
			// Reassigns the outer shared mBoardParameterValue field, as the board dialog does.
			// This dialog adds no key listener, so no enable logic runs here.
			mBoardParameterValue = new TGC_TTemplateTextField(adapter, "BOARD_PARAM_XML_ELEMENT", mTemplateModel);
			mBoardParameterValue.setSupportedSchemes(new String[] { "xpath:" });
			mBoardParameterValue.installXPathEditor();
			mBoardParameterValue.setColumns(25);
			mBoardParameterValue.setInputs(getInputs());
			mBoardParameterValue.getXPathEditor().setRootNodesProvider(new RootNodesProvider());
			
			
			TGC_TParameterGroup grp = new TGC_TParameterGroup( true );
			
			JPanel contentPanel = new JPanel(true);
			contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.PAGE_AXIS));
			String sFieldLbl ="";
			// The match ignores case. Any type other than "liner" or "medium" leaves the name
			// field label empty.
			if (parameterType.equalsIgnoreCase("liner"))
			{
				sFieldLbl = Loc.translate("datasynch.liner.dialog.FIELD1");
			}
			else if (parameterType.equalsIgnoreCase("medium"))
			{
				sFieldLbl = Loc.translate("datasynch.medium.dialog.FIELD1");
			}
			
			contentPanel.add( new TGC_TParameterContainer( grp,  mBoardParameterKey, sFieldLbl, true ) );
			contentPanel.add( new TGC_TParameterContainer( grp,  mBoardParameterValue.getScrollPane(),  Loc.translate("datasynch.dialog.FIELD2"), true ));
		
			contentPanel.add(Box.createVerticalGlue());
		
				setContent(contentPanel);

			update();

			if (theValue == null)
			{
				getYesButton().setText(Loc.translate("applications.caption.ADD"));
			}
			getYesButton().setVisible(true);
			getCancelButton().setVisible(true);

			pack();
			setMinimumSize(getSize());
			setLocationRelativeTo(null);
		}

		private Hashtable<String, Object> getValue()
		{
			return mValue;
		}

		private void update()
		{
			mBoardParameterKey.update();
			mBoardParameterValue.update();
		}

	}
    
    /**
     * One instance per table, but each checks all three tables, so it reads fields that must
     * already be assigned. It only ever enables buttons, so an Edit button stays enabled after its
     * table has had a selection.
     */
    private class SelectionHandler implements ListSelectionListener
    {
        public void valueChanged( ListSelectionEvent event )
        {
        	if (mBoardParameters.getTable().getSelectedRowCount() > 0)
        	{
        		mTableEditButton.setEnabled(true);
        	}
        	
        	if (mBoardLinerParameters.getTable().getSelectedRowCount() > 0)
        	{
        		mLinerTableEditButton.setEnabled(true);
        	}
        	
        	if (mBoardMediumParameters .getTable().getSelectedRowCount() > 0)
        	{
        		mMediumTableEditButton.setEnabled(true);
        	}
        }
    }
    
    
    /**
     * Supplies the XPath editor's root nodes by evaluating the ROOT_NODE option against the sample
     * document.
     */
    private class RootNodesProvider implements BG_TXPathGeneratorDialog.RootNodesProvider
    {

        public RootNodesProvider()
        {
        }

        public List<Node> getRootNodes( Document doc )
        {
            // Null ROOT_NODE means there are no root nodes. The editor then gets an empty list.
            String rootNode = (String)getModel().getOption("ROOT_NODE");
            if ( rootNode == null )
            {
                return Collections.emptyList();
            }
            List<Node> nodeList = getRootNodes( doc, rootNode.replaceFirst("xpath:", ""));
          
            if ( !nodeList.isEmpty() )
            {
                return nodeList;
            }

            return Collections.emptyList();
        }

        /**
         * Compiles and evaluates the expression as a node set and keeps only element nodes. A
         * compile failure returns an empty list right away, and an evaluation failure returns
         * whatever was collected before it.
         */
        @SuppressWarnings("unchecked")
		private List<Node> getRootNodes( Document doc, String expr )
        {
            List<Node> rootNodes = new ArrayList<Node>();

            XPathFactory factory = XPathFactory.newInstance();
            XPath xpath = factory.newXPath();
            XPathExpression xPathExpression;
            
            try
            {
                xPathExpression = xpath.compile( expr );
            }
            catch ( Exception ex )
            {
                ex.printStackTrace();
                return rootNodes;
            }
            
            try
            {
                Object result = xPathExpression.evaluate( doc, XPathConstants.NODESET );
                if ( result instanceof NodeList )
                {
                    NodeList nodeList = (NodeList) result;              
                    for ( int i=0; i < nodeList.getLength(); i++ )
                    {                       
                        Node node = nodeList.item( i );
                        if ( node.getNodeType() == Node.ELEMENT_NODE )
                        {
                        	rootNodes.add( node );         
                        }
                    }
                }
            }
            catch ( Exception ex )
            {
                ex.printStackTrace();
            }
            return rootNodes;
        }
    }

	/**
	 * Locks every section except the server row unless the selected server's type is Conventional
	 * or Enterprise, ignoring case. An empty type from no selection or a failed lookup locks them.
	 */
	private class ArtiosCADServerLocker implements TGC_ILocker {
		
		public boolean isLocked() {
			String serverType = getServerType();
					
	        if (serverType != null && serverType.equalsIgnoreCase("Conventional"))
	        {
	              return false;
	        }

	        if (serverType != null && serverType.equalsIgnoreCase("Enterprise"))
	        {
               return false;
	        }
	        
	        return true;

		}
	}
	
    /**
     * Returns the "Type" data of the selected server's node in the cached tree, or "" when no
     * server is selected. A lookup failure, including a tree not loaded yet, is printed and also
     * gives "".
     */
    private String getServerType()
    {
        String serverType = "";
        String serverName = (String) getModel().getOption( sServer );

        try 
        {
	        if ( StringUtils.isNotBlank( serverName ) )
	        {
	        	BG_TTree serverTree = mCfsServers.GetChild( serverName );	        		            
	            serverType = (String) serverTree.GetDataOfChild( "Type", 0 );
	        }
        }
        catch ( Throwable exc )
        {
            exc.printStackTrace();
        }
        return serverType;
    }
    
    /**
     * Input files given to XPath editors. The SWFT model's inputs take precedence when that model
     * is present, and otherwise the options model's own inputs are used.
     */
    private BG_TFileInfo[] getInputs() {
        if (iOptions.getSWFTModel() != null) {
            return iOptions.getSWFTModel().getInputs();
        }
        return iOptions.getInputs();
    }
    
    /**
     * Table model over a Vector option in which each row is one Hashtable. It reports a single
     * column and returns the whole row for any column, so renderers and converters pick the
     * fields.
     */
    private class ListTableModel extends AbstractTableModel
    {
        private TGF_IOptions mOptions;
        private String mOptionName;
        private Vector<Hashtable<String, Object>> mValues = new Vector<Hashtable<String, Object>>();

        public ListTableModel(TGF_IOptions options, String name)
        {
            mOptions = options;
            mOptionName = name;
        }
        
        public int getColumnCount()
        {
            return 1;
        }
        
        public int getRowCount()
        {
            return mValues.size();
        }
        
        @SuppressWarnings({ "unchecked" })
		public Object getValueAt(int row, int column)
        {
            return mValues.get( row );
        }
        
        @SuppressWarnings({ "unchecked", "rawtypes" })
        public void setValueAt( Object value, int row, int column)
        {
            // Works on a fresh Vector, so setOption receives a different instance from the one it
            // held before, while the row Hashtables stay shared.
            mValues = new Vector<Hashtable<String, Object>>( mValues );
            mValues.set(row, (Hashtable) value);
            mOptions.setOption( mOptionName, mValues );
            fireTableRowsUpdated( row, row );
        }
        
        public boolean isCellEditable(int row, int column)
        {
            return true;
        }
        
        @SuppressWarnings({ "unchecked", "unchecked" })
		private void update()
        {
            // Any non-Vector value, including null, shows as zero rows. A Vector is used directly,
            // without copying.
            Object values = mOptions.getOption( mOptionName );
            if (values instanceof Vector)
            {
                mValues = (Vector) values;
            }
            else
            {
                mValues = new Vector<Hashtable<String, Object>>();
            }
            this.fireTableDataChanged();
        }
    }
  
    
    /**
     * Key listener on the board dialog's two value fields. Each key release re-runs
     * enableBoardParams.
     */
    private class BoardParameterKeyAdapter extends KeyAdapter
    {
    	Hashtable<String,Object> inValue;
        public BoardParameterKeyAdapter(Hashtable<String,Object> inValue)
        {
        	this.inValue = inValue;
        }
        public void keyReleased(KeyEvent keyevent) {
        	enableBoardParams(this.inValue);
        }
    }

    // Only one of XML element and default value can be filled in at a time.
    private void enableBoardParams(Hashtable<String, Object> inValue)
    {
    	if ( inValue == null ) {
			Hashtable<String, Object> iValue = new Hashtable<String, Object>();
			iValue.put("BOARD_PARAM", "");
			iValue.put ("BOARD_PARAM_XML_ELEMENT", "");
			iValue.put ("BOARD_PARAM_DEFAULT_VALUE", "");
		}

    	// The XML element field takes precedence. If it has text, the default field is disabled
    	// even when the default also has text. The default text disables the XML field only when
    	// the XML field is blank. Clearing both enables both again, so typing "a" then deleting it
    	// restores both fields. These are the shared fields of the most recently built board
    	// dialog.
    	if ( StringUtils.isNotBlank( mBoardParameterValue.getText() ) )
		{
			mBoardParameterDefaultValue.setEnabled( false );
		}
		else if ( StringUtils.isNotBlank( mBoardParameterDefaultValue.getText() ) )
		{
			mBoardParameterValue.setEnabled( false );
		}
		else
		{
			mBoardParameterDefaultValue.setEnabled( true );
			mBoardParameterValue.setEnabled( true );
		}
    }
    
}
