package com.dorviza.server.cad.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.bgtypes.BG_TTree;
import com.barco.bg.core.server.configserver.CFS_TProxy;
import com.barco.bg.core.server.eventbroker.EB_IHandler;
import com.barco.bg.core.server.gen.eb.BG_TEBListener;
import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ticket.AT_ITypeInfo;
import com.barco.bg.core.server.ticket.AT_TListType;
import com.barco.bg.core.server.ticket.AT_TPopupType;
import com.barco.bg.core.server.ticket.AT_TSimpleType;
import com.barco.bg.core.server.ui.GenChooser.IResource;
import com.barco.bg.core.server.ui.GenChooser.ResourceFilter;
import com.barco.bg.core.server.ui.Message.Msg;
import com.barco.bg.core.server.ui.Security.Authentication.UserInfo.UserInfo;
import com.barco.bg.core.server.ui.cfsedt.CFS_TManager;
import com.barco.bg.core.server.ui.general.BG_IFormatter;
import com.barco.bg.core.server.ui.general.BG_TBG_TURL;
import com.barco.bg.core.server.ui.general.BG_TButton;
import com.barco.bg.core.server.ui.general.BG_TImageIcon;
import com.barco.bg.core.server.ui.general.BG_TInfoPane;
import com.barco.bg.core.server.ui.general.BG_TJFRef;
import com.barco.bg.core.server.ui.general.BG_TOptionDialog;
import com.barco.bg.core.server.ui.general.BG_TPackedBorderLayout;
import com.barco.bg.core.server.ui.general.BG_TSwingUtilities;
import com.barco.bg.core.server.ui.general.BG_TTabbedPane;
import com.barco.bg.core.server.ui.general.BG_TTextField;
import com.barco.bg.core.server.ui.general.BG_TTextFieldButtonUI;
import com.barco.bg.core.server.ui.general.BG_TTextFieldPane;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.panel.BG_TLineBox;
import com.barco.bg.core.server.ui.general.panel.BG_TParameterContainer;
import com.barco.bg.core.server.ui.general.preferences.PL_TPreferenceModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TLabel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TTextField;
import com.barco.bg.core.server.ui.general.smartnames.SN_TTextTableCellRenderer;
import com.barco.bg.core.server.ui.general.smartnames.SN_TUnitFormat;
import com.barco.bg.core.server.ui.general.xml.BG_TXPathGeneratorDialog;
import com.barco.bg.core.server.ui.pilot2.fw.PL_TProxyProvider;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TComboBox;
import com.barco.bg.core.server.ui.tgc.TGC_TListTable;
import com.barco.bg.core.server.ui.tgc.TGC_TRadioGroup2;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartDestinationSelector;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextField;
import com.barco.bg.core.server.ui.tgc.TGC_TTextField;
import com.barco.bg.core.server.ui.tgc.format.TGC_THashtableFormatterAdapter;
import com.barco.bg.core.server.ui.tgc.format.TGC_TTextFieldFormatter;
import com.barco.bg.core.server.ui.tgc.panel.TGC_ILocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TComboBoxValidator;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterBox;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgf.TGFS_ELaunchException;
import com.barco.bg.core.server.ui.tgf.TGFS_ITicketProxy;
import com.barco.bg.core.server.ui.tgf.TGFS_TTicket;
import com.barco.bg.core.server.ui.tgf.TGFS_TTicketMonitor;
import com.barco.bg.core.server.ui.tgf.TGFS_TTicketPickDialog;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionsAdapter;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.JTextComponent;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RunLayoutOptionsPanel extends TGF_TAbstractOptionsPanel
{
  /**
   * Runs once when the class loads, before the constructor's first Loc.translate call, so the
   * panel's localization keys resolve when the nesting labels and tab titles are built.
   */
  static
  {
    Loc.addDatabase("cadpanel");
  }


  // CFS keys
  //
  private static final String CFS_CAD_SERVERS_KEY = "/Resources/CAD/Servers";


  // Option keys
  //
  public static final String sServer = "SERVER";
  /**
   * Each key below names an option in the shared options model. The widgets bind to these strings
   * and OKToLaunch reads several of them by their literal values, so renaming one breaks both the
   * binding and that check.
   */
  public static final String sUnits = "UNITS";
  public static final String sCommandScript = "COMMAND_SCRIPT";
  public static final String sGeneratePreview = "GENERATE_PREVIEW";

  public static final String sProjectName = "PROJECT_NAME";
  public static final String sVersion = "VERSION";
  public static final String sDocumentName = "ENT_STD_NAME";

  /**
   * Holds the enterprise design-source choice: the radio group stores either "path" or "project"
   * here, and only the exact value "path" selects the path card and the path form of the design
   * label.
   */
  public static final String sSelectDesign = "SELECT_DESIGN";
  public static final String sStandardPath = "STANDARD_PATH";

  public static final String sEnterprisePath = "ENTERPRISE_PATH";

  public static final String sNestingType = "NESTING_TYPE";
  /**
   * sNestingTypes holds a Vector of Hashtables, one per table row, and each row keeps its chosen
   * value under sNestingType.
   */
  public static final String sNestingTypes = "NESTING_TYPES";

  public static final String sMfgOutputFolder = "MFG_OUTPUT_FOLDER";
  public static final String sMfgOutputFile = "MFG_OUTPUT_FILE_NAME";

  public static final String sXMLOutputFolder = "XML_OUTPUT_FOLDER";
  public static final String sXMLOutputFile = "XML_OUTPUT_FILE_NAME";

  public static final String sPreviewOutputFolder = "PREVIEW_OUTPUT_FOLDER";
  public static final String sPreviewFileFormat = "PREVIEW_FILE_FORMAT";

  public static final String sIsLaunchWF = "IS_LAUNCH_WF";
  public static final String sLaunchWF = "LAUNCH_WF";

  /**
   * These three keys make up each row of the layout-parameter table and each Hashtable the
   * parameter dialogs edit: the parameter name, its XML element expression and its default value.
   */
  public static final String sLayoutParam = "LAYOUT_PARAM";
  public static final String sLayoutParamXMLElement = "LAYOUT_PARAM_XML_ELEMENT";
  public static final String sLayoutParamDefaultValue = "LAYOUT_PARAM_DEFAULT_VALUE";

  public static final String sLayoutForProduction = "IS_LAYOUT_FOR_PRODUCTION";

  public static final String sDescription = "DESIGN_DESC";
  public static final String sCustomerName = "CUSTOMER_NAME";
  public static final String sCustomerLocation = "CUSTOMER_LOCATION";
  public static final String sOwnerName = "OWNER_NAME";
  public static final String sOwnerLocation = "OWNER_LOCATION";
  public static final String sSalespersonFirstName = "SALESPERSON_FIRST_NAME";
  public static final String sSalespersonLastName = "SALESPERSON_LAST_NAME";
  public static final String sDesignerFirstName = "DESIGNER_FIRST_NAME";
  public static final String sDesignerLastName = "DESIGNER_LAST_NAME";

  public static final String sCrossGrain = "CROSS_GRAIN";
  public static final String sPosition = "POSITION";

  // Nesting values
  //
  public static final String sStraightNest = "Straight Nest";
  /**
   * These stored nesting values are matched by exact string in NestingTypeFormatter and
   * RecallNestingTypeIcons. Their order in nestingTypeKeys must stay in step with the translated
   * labels in nestingTypes, index 0 to 5.
   */
  public static final String sReverse2ndRowNest = "Reverse 2nd Row Nest";
  public static final String sReverse2ndRowAlignNest = "Reverse 2nd Row Align Nest";
  public static final String sReverse2ndColumnNest = "Reverse 2nd Column Nest";
  public static final String sReverse2ndColumnAlignNest = "Reverse 2nd Column Align Nest";
  public static final String sAll = "All";

  // Unit values
  //
  public static final String sUnitMM = "mm";
  /**
   * Stored unit values; the General tab's combo pairs them with translated labels, and OKToLaunch
   * rejects a blank units option.
   */
  public static final String sUnitInch = "inch";

  // Cross Grain values
  //
  public static final String sYes = "Yes";
  /**
   * Yes and No are the stored keys for the cross-grain combo and also for the Fill Sheet and Clip
   * To Minimum defaults, each combo listing them in its own order.
   */
  public static final String sNo = "No";

  // Grain Direction values
  //
  public static final String sVertical = "Vertical";
  /**
   * Shared by the Grain Direction and Shrink Sheet Size dialogs, which both offer a blank key
   * followed by these three values.
   */
  public static final String sHorizontal = "Horizontal";
  public static final String sBoth = "Both";
  
  // Position values
  //
  public static final String sLeftBottom = "Left Bottom";
  /**
   * Position keys; the Nesting tab lists them bottom row first, then centre row, then top row,
   * with a translated label at the same index.
   */
  public static final String sCenterBottom = "Center Bottom";
  public static final String sRightBottom = "Right Bottom";
  public static final String sLeftTop = "Left Top";
  public static final String sCenterTop = "Center Top";
  public static final String sRightTop = "Right Top";
  public static final String sLeftCenter = "Left Center";
  public static final String sCenterCenter = "Center Center";
  public static final String sRightCenter = "Right Center";

  // Localized nesting type labels
  //
  private static String[] nestingTypes;

  // Overall layout
  //
  private BG_TTabbedPane tabs;



  // Order of initialization
  //
  private SN_TModel mTemplateModel;
  /**
   * The tabs are built by initialize(), not by the constructor. mTemplateModel must be set before
   * them because their constructors pass it to their fields.
   */
  private GeneralTabPanel mGeneralTabPanel;
  private NestingTabPanel mNestingTabPanel;
  private OutputTabPanel mOutputTabPanel;
  private DatabaseTabPanel mDatabaseTabPanel;
  private VariablesTabPanel mVariablesTabPanel;

  // Common members
  //
  private RunLayoutOptionsModel iOptions;

  // Tab components
  //
  private TGC_TComboBox mServer;
  /**
   * Cached configuration tree of CAD servers. updateCadServers replaces it and getServerType reads
   * each server's Type from it, so it stays null until the first successful load.
   */
  private BG_TTree mCfsServers = null;
  private SN_TLabel mDesignNameLabel; 

  /**
   * Created by NestingTabPanel, and updated again from SelectNestingTypeDialog after that dialog
   * rewrites the nesting option directly.
   */
  private TGC_TListTable mNestingTypeList;

  // Local members
  //
  private EventBrokerHandler mEventBrokerHandler = new EventBrokerHandler();



  /**
   * Kept as a field so the listener stays referenced; it reacts each time the panel becomes
   * visible.
   */
  private ComponentListener iComponentHandler;
  private BG_TButton mSelectXMLElementsButton;
  /**
   * Created by LayoutParameterPanel inside each SelectXMLElementDialog, so every opening of that
   * dialog replaces it; SelectionHandler and the edit button act on whichever table was built
   * last.
   */
  private TGC_TListTable mLayoutParameters;
  /**
   * Starts disabled and is enabled by SelectionHandler once a row is selected.
   */
  private BG_TButton mTableEditButton;

  /**
   * Guards initialize() so the tabs are built only on the first update().
   */
  private boolean mInitialized = false;

  public RunLayoutOptionsPanel()
  {
    // The model is created here and handed to the base class; iOptions keeps a typed reference to
    // that same object for the nested classes.
    super(new RunLayoutOptionsModel());

    iOptions = (RunLayoutOptionsModel)getModel();

    // Registered in the constructor so componentShown also fires for the very first display.
    iComponentHandler = new ComponentHandler();
    addComponentListener(iComponentHandler);

    // The translated labels are static but rebuilt on every construction. Their order must match
    // nestingTypeKeys, because the formatter and the popup type map them by index.
    nestingTypes = new String[] {
      Loc.translate("cadpanel.layout.nesting.type1"),
      Loc.translate("cadpanel.layout.nesting.type2"),
      Loc.translate("cadpanel.layout.nesting.type3"),
      Loc.translate("cadpanel.layout.nesting.type4"),
      Loc.translate("cadpanel.layout.nesting.type5"),
      Loc.translate("cadpanel.layout.nesting.type_all")
    };
  }
  /**
   * Get called each time the property panel is activated
   * <p>
   * This function get called when the panel is activated for a new object, and also when the panel is
   * re-activated using the tabs on the top. Use this function to show up-to-date information
   * </p>
   * 
   * @see com.barco.bg.core.server.ui.tgf.TGF_IOptionsPanel#update()
   */
  public void update()
  {
    // initialize() must run before anything below, because updateCadServers writes to mServer,
    // which only exists once GeneralTabPanel has been built.
    if (!mInitialized) 
    {
      // On the very first activation, we need to make some
      // calls that we couldn't make in the constructor
      // (but that needs to be called at least once).
      //
      initialize();
      mInitialized = true;
    }
    // set the unit user preference for the panels
    String prefMeasurementDistUnit = (String) 
        PL_TPreferenceModel.getInstance().GetPreference(UserInfo.Who(), "DIST_UNIT");
    
    // The formatter instance is not kept, so any effect comes from its constructor. It pairs the
    // internal unit mm with the user's DIST_UNIT preference and that unit's translated name.
    new SN_TUnitFormat("mm", prefMeasurementDistUnit, Loc.translate("tgc.units."+prefMeasurementDistUnit));
    
    // Ensure the CAD servers list is up-to-date
    updateCadServers();

    // The sub-panels refresh after the server list, so the General tab's label and lockers read
    // the freshly loaded server tree.
    mGeneralTabPanel.update();
    mNestingTabPanel.update();
    mOutputTabPanel.update();
	mDatabaseTabPanel.update();
	mVariablesTabPanel.update();
  }
  /**
   * Initialize the components in this panel
   */
  private void initialize()
  {
    // Built from the model's template names before any tab, since every tab constructor reads
    // mTemplateModel.
    mTemplateModel = new SN_TModel(getModel().getTemplateNames());

    // Initialize the sub-panels
    mGeneralTabPanel = new GeneralTabPanel();
    mNestingTabPanel = new NestingTabPanel();
    mOutputTabPanel = new OutputTabPanel();
    mDatabaseTabPanel = new DatabaseTabPanel();
    mVariablesTabPanel = new VariablesTabPanel(iOptions, mTemplateModel, false);
    
    // Create the tabbed pane containing the sub-panels
    tabs = new BG_TTabbedPane();
    // Tabs are added in the order General, Nesting, Output, Variables, Database, so the tab order
    // differs from the order in which the panels were constructed.
    tabs.addTab(Loc.translate("cadpanel.layout.tab.GENERAL"), mGeneralTabPanel);
    tabs.addTab(Loc.translate("cadpanel.layout.tab.NESTED"), mNestingTabPanel);
    tabs.addTab(Loc.translate("cadpanel.layout.tab.OUTPUT"), mOutputTabPanel);
    tabs.addTab(Loc.translate("cadpanel.layout.tab.VARIABLES"), mVariablesTabPanel);
    tabs.addTab(Loc.translate("cadpanel.layout.tab.DATABASE"), mDatabaseTabPanel);

    setLayout(new BorderLayout());
    add(tabs, BorderLayout.CENTER);
  }

  /*
   * (non-Javadoc)
   * @see java.awt.Component#getPreferredSize()
   */
  @Override
  public Dimension getPreferredSize()
  {
    // Grows the base preferred size to at least 640 by 400. A larger size from the content is
    // kept, so 700 by 350 becomes 700 by 400.
    Dimension dim = super.getPreferredSize();

    dim.width = Math.max(dim.width, 640);
    dim.height = Math.max(dim.height, 400);

    return dim;
  }

  public boolean isPackable()
  {
    return ( true);
  }

  /*
   * (non-Javadoc)
   * @see java.awt.Container#addNotify()
   */
  @Override
  public void addNotify()
  {
    try
    {
      // removeNotify clears the handler, so a panel that is removed and added again gets a new
      // handler here before it registers.
      if (mEventBrokerHandler == null)
      {
        mEventBrokerHandler = new EventBrokerHandler();
      }
      // Registration failures are printed and ignored. super.addNotify still runs, so the panel
      // shows but gets no live server-list refreshes.
      BG_TEBListener.GetInstance().AddEBListener(mEventBrokerHandler);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    super.addNotify();
  }

  /*
   * (non-Javadoc)
   * @see java.awt.Container#removeNotify()
   */
  @Override
  public void removeNotify()
  {
    // Unregisters after the base removal and nulls the field, so a later addNotify creates and
    // registers a fresh handler instead of registering the same one twice.
    super.removeNotify();

    if (mEventBrokerHandler != null)
    {
      try
      {
        BG_TEBListener.GetInstance().RemoveEBListener(mEventBrokerHandler);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      mEventBrokerHandler = null;
    }
  }


  /**
   * When the panel is shown, switch to the output tab if the workflow to launch
   * no longer exists.
   */
  private class ComponentHandler implements ComponentListener
  {
    /**
     * Checks the saved workflow only when both preview and launch are true. isValidWorkflow shows
     * its warning before the tab test, so the warning appears even when the Output tab is already
     * selected.
     */
    public void componentShown(ComponentEvent e)
    {
      String launchWF = (String)getModel().getOption(sLaunchWF);
      Boolean generatePreview = (Boolean)getModel().getOption(sGeneratePreview);
      Boolean isLaunchWF = (Boolean)getModel().getOption(sIsLaunchWF);
      // The Boolean null checks come first because either option may be unset, and unboxing a null
      // would throw.
      if (generatePreview != null && generatePreview && isLaunchWF != null && isLaunchWF
          && !isValidWorkflow(launchWF, "cadpanel.warn.launchwf.doesnotexist")
          && tabs.getSelectedComponent() != mOutputTabPanel)
      {
        tabs.setSelectedComponent(mOutputTabPanel);
      }
    }

    public void componentMoved(ComponentEvent e)
    {
    }

    public void componentResized(ComponentEvent e)
    {
    }

    public void componentHidden(ComponentEvent e)
    {
    }

    /**
     * Looks the workflow name up through the registered ticket monitor for this model's proxy
     * provider. A null proxy means the workflow no longer exists: a warning with its short name is
     * shown and false is returned.
     */
    private boolean isValidWorkflow(String workflow, String messageKey)
    {
      if (TGFS_TTicketMonitor.getRegisteredInstance(getModel().GetProxyProvider()).getTicketProxy(workflow) == null)
      {
        Msg.warning(RunLayoutOptionsPanel.this, messageKey, new Object[] { TGFS_TTicket.ShortTicketName(workflow) });
        return false;
      }
      return true;
    }
  }


  // Event Broker handler
  //
  private class EventBrokerHandler implements EB_IHandler
  {
    @SuppressWarnings("unchecked")
    public void HandleEvent(Hashtable aEvent)
    {
      // Handles only configuration events whose Key starts with the servers path, including child
      // keys under it. The server list is reloaded and the design label is recomputed from the new
      // server Type.
      if ("CFS".equals(aEvent.get("Type"))) {
        Object key = aEvent.get("Key");
        if (key instanceof String && ((String)key).startsWith(CFS_CAD_SERVERS_KEY)) {
          updateCadServers();
          String serverType = getServerType();
          setStandardNameLabel(serverType);      
        }
      }
    }
  }

  /**
   * Update the list of CAD servers to select from
   */
  private void updateCadServers()
  {
    // Get the list of servers
    String[] list = null;
    try {
      // Any failure here, including a missing proxy or a value that is not a tree, is printed and
      // leaves list null, which empties the combo.
      mCfsServers  = (BG_TTree) getConfigServerProxy().Get(CFS_CAD_SERVERS_KEY);
      list = mCfsServers.GetChildrenList();
    }
    catch (Throwable e) {
      e.printStackTrace();
    }

    String[] labels = new String[0];
    // Arrays.asList is backed by the array, so sorting it sorts list in place; for example B, a, C
    // becomes a, B, C, because case is ignored.
    if (list != null && list.length > 0) {
      // Sort the labels
      Collections.sort(Arrays.asList(list), String.CASE_INSENSITIVE_ORDER);

      labels = new String[list.length];
      // Keys and labels are the same server names, so the stored SERVER option is the raw name
      // shown in the combo.
      System.arraycopy(list, 0, labels, 0, list.length);
    }
    // Update the combo box
    Vector<String> vKeys = new Vector<String>(Arrays.asList(labels));
    // With no servers the combo gets empty choices and shows the empty-list text set in
    // GeneralTabPanel.
    mServer.SetChoices(vKeys, labels);
    mServer.update();
  }

  /**
   * This functions returns the configuration data proxy.
   * 
   * @return CFS_TProxy
   * @throws Exception
   */
  private CFS_TProxy getConfigServerProxy() throws Exception
  {
    // Resolves the configuration proxy through the model's proxy provider on every call;
    // exceptions propagate to the caller.
    PL_TProxyProvider proxyProvider = iOptions.GetProxyProvider();
    return (CFS_TProxy) proxyProvider.getResource(CFS_TProxy.class);
  }

  /**
   *  This function returns stored server type with server description
   * @return String Returns Server type: Enterprise/Conventional/''(blank)
   */
  private String getServerType() {
    // Starts blank and stays blank when no server is chosen or when the lookup throws, for
    // instance while mCfsServers is still null.
    String currentServerType = "";
    String currentServer = (String)getModel().getOption("SERVER");
    try {
      if (StringUtils.isNotBlank(currentServer)) {
      // Reads the first Type value stored under the chosen server's node. Callers compare it,
      // ignoring case, with Conventional and Enterprise.
      currentServerType = (String)mCfsServers.GetChild(currentServer).GetDataOfChild("Type", 0 );
      }
    }
    catch (Throwable e) {
      e.printStackTrace();
    }
    return currentServerType;
  }

  /**
   * Function to set Display label for Standard name (Conventional) or Design name (Enterprise).
   * for corresponding edition according to Design name
   * @param serverType Server type: Enterprise/Conventional/''(blank)
   */
  private void setStandardNameLabel(String serverType) {
    // Read up front although only the Enterprise branch uses it. A server Type other than
    // Conventional or Enterprise, including blank, leaves the label unchanged.
    boolean pathSelection = "path".equals(iOptions.getOption(RunLayoutOptionsPanel.sSelectDesign));
    if (serverType != null && serverType.equalsIgnoreCase("Conventional")) {
      //if artios server is Convention type
      String sStandardPath = (String)iOptions.getOption(RunLayoutOptionsPanel.sStandardPath);
      // An empty or whitespace-only path shows the translated placeholder; otherwise the stored
      // path, which may be an xpath expression, is shown as is.
      if (sStandardPath != null && sStandardPath.trim().isEmpty()) {
        mDesignNameLabel.setText(Loc.translate("cadpanel.label.standardName.VALUE"));
      }
      else {
        //intialize Display label with stored value
        mDesignNameLabel.setText((String)iOptions.getOption(RunLayoutOptionsPanel.sStandardPath));
      }
    }
    else if (serverType != null && serverType.equalsIgnoreCase("Enterprise")) {
      //else if artios server is Enterprise type
       if (pathSelection) {
        // In path mode the Enterprise label follows the same rule as the Conventional one, but
        // reads the enterprise path option.
        String sEnterprisePath = (String) iOptions.getOption(RunLayoutOptionsPanel.sEnterprisePath);
        if (sEnterprisePath != null && sEnterprisePath.trim().isEmpty()) {
          mDesignNameLabel.setText(Loc.translate("cadpanel.label.standardName.VALUE"));
        } else {
          mDesignNameLabel.setText((String) iOptions.getOption(RunLayoutOptionsPanel.sEnterprisePath));
        }

      }
      else {
        String projectName = (String)iOptions.getOption(RunLayoutOptionsPanel.sProjectName);
        String versionName = (String)iOptions.getOption(RunLayoutOptionsPanel.sVersion);
        String designName = (String)iOptions.getOption(RunLayoutOptionsPanel.sDocumentName);
        // The project label is rewritten only when all three options are non-null. It shows the
        // placeholder only if all three are empty, and whitespace counts as content here, unlike
        // in EnterpriseOptionsDialog.yes.
        if (projectName != null && versionName != null && designName != null) {
          if (projectName.isEmpty() && versionName.isEmpty() && designName.isEmpty()) {
            mDesignNameLabel.setText(Loc.translate("cadpanel.label.standardName.VALUE"));
          }
          else {
            // For design Box1, project P1 and version 3 this builds Box1, two spaces, then an
            // opening parenthesis, the PROJECT label, P1, the DOCUMENT_VERSION label, 3 and a
            // closing parenthesis.
            mDesignNameLabel.setText(designName 
                                    + "  ("
                                    + Loc.translate("cadpanel.label.PROJECT")
                                    + projectName
                                    + Loc.translate("cadpanel.label.DOCUMENT_VERSION")
                                    + versionName
                                    + ")");
          }
        }
      }
    }      
  }

  /**
   * The general tab panel contains the CAD server, the layout XML parameters, the design name and the units.
   */

  private class GeneralTabPanel extends JPanel
  {
    // Tab components
    //
    private BG_TButton mEditOptionsButton;
    /**
     * Opens the Conventional or Enterprise design dialog; AttachInputFilesLocker keeps it locked
     * until a server is chosen.
     */
    private TGC_TSmartCombo mUnits;
    private TGC_TParameterManager mParameterManager;
    private TGC_TTextField mLayoutParameterKey;
    private TGC_TTemplateTextField mLayoutParameterValue;
    private TGC_TTemplateTextField mLayoutParameterDefaultValue;
    /**
     * These combos and the key and value fields above are reassigned by whichever layout-parameter
     * dialog was opened last, and enableLayoutParams reads them from here.
     */
    private TGC_TSmartCombo mGrainDirectionDefaultValue;
    private TGC_TSmartCombo mFillSheetDefaultValue;
    private TGC_TSmartCombo mClipToMinimumDefaultValue;
    private TGC_TSmartCombo mShrinkSheetDefaultValue;

    /**
     * Text editor of the last opened dialog's default-value combo; enableLayoutParams tests its
     * text for the four named parameters.
     */
    private JTextComponent textComponent;
    
    /**
     * The empty first key gives the units combo a blank choice, which OKToLaunch later rejects.
     */
    private String[] unitKeys = { "", sUnitMM, sUnitInch };
        
    /**
     * Construct the panel
     */
    public GeneralTabPanel()
    {
      setOpaque(false);

      // mServer is an outer-class field, created here because the server combo lives on this tab;
      // updateCadServers fills in its choices later.
      mServer = new TGC_TComboBox(iOptions, sServer, new Vector<String>(), new String[0]);
      mServer.setEditable(false);
      mServer.setDisplayName(Loc.translate("cadpanel.publishable.SERVER"));
      // Lets a saved server name that is missing from the current list stay selected, and stops
      // the combo from choosing a server by itself.
      mServer.setUnavailableChoiceAllowed(true);
      mServer.setAutoSelectAllowed(false);
      mServer.setPlaceholderText( Loc.translate("cadpanel.tab.nocadserselctd"));
      mServer.setEmptyListText( Loc.translate("cadpanel.tab.nocadsercngfd"));
      TGC_TParameterBox serverBox = new TGC_TParameterBox();

      serverBox.add(mServer, "None");
      serverBox.add(Box.createGlue());
      serverBox.add(new BG_TButton(new ConfigureAction()));

      // Opens SelectXMLElementDialog. The button sits in xmlButtonContainer, which
      // ArtiosCADServerLocker locks unless the server Type is known.
      mSelectXMLElementsButton = new BG_TButton(Loc.translate("cadpanel.button.SELECT_XML_ELEMENT"));
      mSelectXMLElementsButton.addActionListener(new SelectXMLElementHandler());

       mEditOptionsButton = new BG_TButton(Loc.translate("cadpanel.button.SELECT"));
       mEditOptionsButton.addActionListener(new EditOptionsHandler());
       // Starts disabled; mParameterManager.update() then applies AttachInputFilesLocker to it.
       mEditOptionsButton.setEnabled(false);

       mDesignNameLabel = new SN_TLabel(mTemplateModel);
       mDesignNameLabel.setMinimumWidth(0);
       mDesignNameLabel.setAutoCreateDefaultToolTipText(true);
       mDesignNameLabel.setText(Loc.translate("cadpanel.label.standardName.VALUE"));
       // Grey placeholder text until setStandardNameLabel or a dialog's yes() writes the chosen
       // design.
       mDesignNameLabel.setForeground(Color.GRAY);

       TGC_TParameterBox designNameBox = new TGC_TParameterBox();              
              
       designNameBox.add(mDesignNameLabel);
       designNameBox.add(Box.createGlue());
       designNameBox.add(mEditOptionsButton);

       // Added listener that listens for changes in the artios server option and to set the default
       // value of the design name label
       iOptions.addPropertyChangeListener(new ArtiosCADServerChangeListener());

      // Labels line up with unitKeys by index: blank, mm, inch.
      String[] choices = new String[] { "",
                                        Loc.translate("cadpanel.units.mm"),
                                        Loc.translate("cadpanel.units.inch") };
      // Editable and XPath-aware, so the stored units may be one of unitKeys or typed text such as
      // an xpath expression.
      mUnits = new TGC_TSmartCombo(iOptions, sUnits, new Vector<String> (Arrays.asList(unitKeys)), choices, mTemplateModel.GetTName());
      mUnits.setEditable(true);
      mUnits.setDisplayName(Loc.translate("cadpanel.publishable.UNITS"));
      mUnits.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
      mUnits.installXPathEditor();
      mUnits.setInputs(getInputs());
      mUnits.setToolTipText(Loc.translate("cadpanel.ttip.UNITS"));

      // Setup this tab.
      //
      TGC_TParameterGroup group = new TGC_TParameterGroup(true);
  
      TGC_TParameterContainer serverContainer = new TGC_TParameterContainer(group,serverBox,Loc.translate("cadpanel.label.CAD_SERVER"), true);
      
      BG_TInfoPane xmlParameterPane = new BG_TInfoPane(mSelectXMLElementsButton, Loc.translate("cadpanel.caption.LAYOUT_XML_PARAMETERS"), BG_TInfoPane.ComponentPlacementPolicy.LEADING);

                     
      TGC_TParameterContainer xmlButtonContainer = new TGC_TParameterContainer(group,xmlParameterPane, Loc.translate("cadpanel.label.LAYOUT_XML_PARAMETERS"), true);
                     
      setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
      setBorder(BG_TBorderFactory.createDefaultTabBorder());
      add(serverContainer);
      add(TGC_TParameterSeparator.createGradientSeparator());
      add(xmlButtonContainer);
      add(TGC_TParameterSeparator.createGradientSeparator());
      add(new TGC_TParameterContainer(group,designNameBox, Loc.translate("cadpanel.layout.label.DESIGN_NAME"), true));
      add(new TGC_TParameterContainer(group,mUnits, Loc.translate("cadpanel.label.UNITS"), true));

      // One manager per tab; its update() re-evaluates the lockers and the server validator
      // registered below.
      mParameterManager = new TGC_TParameterManager();    
      ArtiosCADServerLocker artiosCADServerLocker = new ArtiosCADServerLocker();
      // The edit button depends only on a server being chosen, while the XML section also needs a
      // known server Type.
      mParameterManager.addLocker(mEditOptionsButton, new AttachInputFilesLocker());
      mParameterManager.addLocker(xmlButtonContainer, artiosCADServerLocker);
      mParameterManager.addValidator(serverContainer.getLabel(), new TGC_TComboBoxValidator(mServer));

      // Every option change re-runs the lockers, so picking a server unlocks the edit button at
      // once.
      TGF_TDefaultOptionsModel model = (TGF_TDefaultOptionsModel) getModel();
      model.addOptionChangeListener(new OptionChangeHandler());     
    }

    /**
     * Units and lockers refresh first, then the label is derived from the current server Type.
     * Exceptions are printed, so a failure here does not stop the other tabs from updating.
     */
    public void update()
    {
      try
      {
        mUnits.update();
        mParameterManager.update();
        String serverType = getServerType();
        setStandardNameLabel(serverType);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }

    /**
     * This listener listens for the changes in the artios server option and 
     * sets the default value of the Standard Name label.
     */
    private class ArtiosCADServerChangeListener implements PropertyChangeListener
    { 
      /**
       * RunLayoutOptionsModel.setOption fires with the option name as the new value, so this
       * matches any write to SERVER, such as setOption("SERVER", "cad1"), and resets the label to
       * the placeholder.
       */
      public void propertyChange(PropertyChangeEvent evt) 
      {
        if (evt.getNewValue().equals(sServer))
        {
          //sets the default value of the Standard Name label.
          mDesignNameLabel.setText(Loc.translate("cadpanel.label.standardName.VALUE"));
        }
      }
    }

    /**
     * Opens the configuration editor for CAD servers in this tab's window, passing the currently
     * stored server name.
     */
    private class ConfigureAction extends AbstractAction {

      public ConfigureAction() {
        super(Loc.translate("cadpanel.button.CONFIGURE"));
      }

      public void actionPerformed(ActionEvent anEvent) {

        Window w = SwingUtilities.getWindowAncestor(GeneralTabPanel.this);
        CFS_TManager.getInstance().openConfig(w, "com.dorviza.server.cad.cfsedt.CFS_TCad", (String)iOptions.getOption(sServer));
      }
    }
    
    /**
     * Event handler for the design select button.
     */
    private class EditOptionsHandler implements ActionListener
    {
      /*
       * (non-Javadoc)
       * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
       */

      public void actionPerformed(ActionEvent ae)
      {
              
        // Use the SwingUtilities class to locate the parent window
        Window parentWindow = SwingUtilities.getWindowAncestor(RunLayoutOptionsPanel.this);
                
        // Reads the Type from the cached server tree at click time. Only Conventional or
        // Enterprise open a dialog; any other value, including blank, does nothing.
        String isStandardOrEnterprise = getServerType();
        
                
        if (isStandardOrEnterprise != null && isStandardOrEnterprise.equalsIgnoreCase("Conventional"))
        {
        	/* For Standard Edition */
        	StandardOptionsDialog standardOptionsDialog = new StandardOptionsDialog(parentWindow, getModel());
        	// setModal(true) comes before setVisible, so setVisible blocks here until the dialog
        	// closes.
        	standardOptionsDialog.pack();
        	standardOptionsDialog.setModal(true);
        	standardOptionsDialog.setLocationRelativeTo(null);
        	standardOptionsDialog.setVisible(true);        
        }
        else if (isStandardOrEnterprise != null && isStandardOrEnterprise.equalsIgnoreCase("Enterprise"))
        {
        	/* For Enterprise Edition */
        	EnterpriseOptionsDialog enterpriseOptionsDialog = new EnterpriseOptionsDialog(parentWindow, getModel());
        	enterpriseOptionsDialog.pack();
        	enterpriseOptionsDialog.setModal(true);
        	enterpriseOptionsDialog.setLocationRelativeTo(null);
        	enterpriseOptionsDialog.setVisible(true);
        }
      }
    }
    
    /**
     * Dialog :
     * Edit options for Standard Edition.
     */
    private class StandardOptionsDialog extends BG_TOptionDialog 
    {
    	// Tab Components
    	private TStandardEditionPathPanel mStandardPathPanel;
    	
    	// Constructor
    	public StandardOptionsDialog(Window parent, TGF_IOptions model)
    	{
    		// The path field binds to the shared options model itself rather than to a copy, and
    		// cancel() restores nothing.
    		super(parent);
    		
    	       setTitle(Loc.translate("cadpanel.label.OPTION_DESIGNDIALOG_TITLE"));
    	       setResizable(false);
    	       
    	       TGC_TParameterGroup pgroup = new TGC_TParameterGroup(true); 
    	       mStandardPathPanel = new TStandardEditionPathPanel(pgroup);
    	       JPanel p = new JPanel();
    	       p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
    	       p.add(mStandardPathPanel);
    	       setContent(p);
    	       // update() loads the stored path into the field after the content is set and before
    	       // pack, so the packed size fits the loaded text.
    	       update();
    	       
    	       getYesButton().setText(Loc.translate("cadpanel.ok"));
    	       getYesButton().setVisible(true);
    	       getCancelButton().setVisible(true);
    	       
    	       // The packed size becomes the minimum, so the dialog cannot shrink below its
    	       // content; getPreferredSize keeps the width at 400 or more.
    	       pack();
    	       
    	       // Get the "best" size for the dialog
    	       setMinimumSize(getSize());
    	       setLocationRelativeTo(null);
    	      }

      @Override
      public Dimension getPreferredSize()
      {
        Dimension dim = super.getPreferredSize();
        dim.width = Math.max(400, dim.width);

        return (dim);
      }

      private void update()
      {
    	  mStandardPathPanel.update();
      }

      
      public void cancel()
      {

        super.cancel();
      }

      public void yes()
      {
        // Commits pending edits in the window's fields to the model before super.yes closes the
        // dialog, so the label below reads the new path.
        BG_TSwingUtilities.commitWindow(this);

        super.yes();
        
        // Unlike setStandardNameLabel, this shows the stored path even when it is blank.
        mDesignNameLabel.setText((String)iOptions.getOption(sStandardPath));
      }
   }
    
    /**
     * Panel for standard edition of server.
     */
    private class TStandardEditionPathPanel extends JPanel
    {
    	// Tab components
    	private TGC_TSmartDestinationSelector pathSelector;
    	
    	/**
    	 * Builds a single path selector for sStandardPath that browses with the ARD filter
    	 * preselected and also accepts xpath text.
    	 */
    	TStandardEditionPathPanel(TGC_TParameterGroup group)
    	{
    		super(new BorderLayout());
    		
    		T_TName templateNames = getModel().getTemplateNames();
    		
    		// Make a user selector that supports schemes and variables
    		pathSelector = new TGC_TSmartDestinationSelector(iOptions, sStandardPath, true, true);
            pathSelector.setColumns(10);
            // FileExtensionFilter uppercases the extension, so files ending .ard, .Ard or .ARD all
            // match.
            FileExtensionFilter ARDfilter = new FileExtensionFilter("ARD", "ARD(*.ard)");
            pathSelector.setAcceptAllFileFilterUsed(true);
            pathSelector.addFilter(ARDfilter);
            pathSelector.setSelectedFilter(ARDfilter);
            pathSelector.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
            pathSelector.installXPathEditor();
            pathSelector.setInputs(getInputs());
            pathSelector.setToolTipText(Loc.translate("cadpanel.ttip.standard.ARD_PATH"));
            pathSelector.setTemplate(templateNames);
            
            // Construct the panel
    		JPanel aPanel = new JPanel();
            aPanel.setLayout(new BoxLayout(aPanel, BoxLayout.Y_AXIS));
            TGC_TParameterContainer c1 = new TGC_TParameterContainer(group, pathSelector, Loc.translate("cadpanel.label.PATH"), true);
            aPanel.add(c1);

            // Add the panel to this one
    		add(aPanel, BorderLayout.NORTH);
    		
    	}

    	void update()
        {
      	  pathSelector.update();
        }
    }
    
    /**
     * Dialog :
     * Edit options for Enterprise Edition of the Artios Server.
     */
    private class EnterpriseOptionsDialog extends BG_TOptionDialog
    {
      
      // Tab Components
      private TEnterpriseEditionPathPanel mEnterprisePathPanel;
      private TEnterpriseEditionPanel mEnterprisePanel;      
      private JPanel iContent3;
      private static final String OPTION_PATH = "path";
      private static final String OPTION_PROJECT = "project";
      private TGC_TRadioGroup2 iRadioGrp;
      
      /**
       * Builds a radio choice between path and project and a CardLayout whose card names equal the
       * radio values, so the stored choice can be shown directly.
       */
      public EnterpriseOptionsDialog(Window parent, TGF_IOptions model)
      {
        super(parent);
        
        setTitle(Loc.translate("cadpanel.label.OPTION_DESIGNDIALOG_TITLE"));
        setResizable(false);
        // The radio group writes "path" or "project" to SELECT_DESIGN in the shared model; the
        // label at the same position goes with each value.
        iRadioGrp = new TGC_TRadioGroup2(iOptions,RunLayoutOptionsPanel.sSelectDesign, new Object[]{OPTION_PATH, OPTION_PROJECT},new String[]{Loc.translate("cadpanel.label.FROM_ARD"), Loc.translate("cadpanel.label.FROM_PROJECT")});
        TGC_TParameterGroup pgroup = new TGC_TParameterGroup(true);
        JRadioButton[] buttons = iRadioGrp.GetRadioButtons();
        TGC_TParameterBox radioBox = new TGC_TParameterBox();
        // Only the two radio buttons are placed, in the order the values were given to the group.
        radioBox.add(buttons[0]);
        radioBox.add(buttons[1]);
        JPanel p3 = new JPanel();
        p3.setOpaque(false);
        p3.setLayout(new BG_TPackedBorderLayout(false, true));
        p3.add(new TGC_TParameterContainer(pgroup,radioBox,Loc.translate("cadpanel.label.SELECT_DESIGN"), false),BorderLayout.BEFORE_LINE_BEGINS);
        
        JPanel p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
        mEnterprisePathPanel = new TEnterpriseEditionPathPanel(pgroup);        
        mEnterprisePanel = new TEnterpriseEditionPanel(pgroup);
        //selected design panel
         iContent3 = new JPanel(new CardLayout());          
         // Card names must stay equal to OPTION_PATH and OPTION_PROJECT, because
         // RecallEnterpriseStyleCatalogPanels shows cards by those strings.
         iContent3.add(OPTION_PATH, mEnterprisePathPanel);
         iContent3.add(OPTION_PROJECT, mEnterprisePanel);
        p.add(p3);    
        p.add(iContent3,true);
        setContent(p);
        // Runs before pack, so the radio selection and the visible card match the stored option
        // when the size is measured.
        update();
        
        getYesButton().setVisible(true);
        getCancelButton().setVisible(true);
        
        pack();
        
        // Get the "best" size for the dialog
        setMinimumSize(getSize());
        setLocationRelativeTo(null);
        // Any option change, not only a radio click, picks the card again and re-runs the General
        // tab's lockers.
        iOptions.addOptionChangeListener(new EnterpriseStyleCatalogOptionChangeHandler());
      }

      @Override
      public Dimension getPreferredSize()
      {
        Dimension dim = super.getPreferredSize();
        dim.width = Math.max(400, dim.width);

        return (dim);
      }

      private void update()
      {
        iRadioGrp.update();
        mEnterprisePathPanel.update();
        mEnterprisePanel.update();
        RecallEnterpriseStyleCatalogPanels();
      }

      private class EnterpriseStyleCatalogOptionChangeHandler implements TGF_IOptionChangeListener
      {
        public void optionChange(TGF_TOptionChangeEvent inEvent) 
        {
          RecallEnterpriseStyleCatalogPanels();
          mParameterManager.update();
        }
      }
      
      public void cancel()
      { 
        super.cancel();
      }

      /**
       * Commits edits, closes the dialog, then rewrites the design label from the mode saved in
       * SELECT_DESIGN.
       */
      public void yes()
      {
        BG_TSwingUtilities.commitWindow(this);

        super.yes();

    	// Check for the path selection first.
        if (OPTION_PATH.equals(iOptions.getOption("SELECT_DESIGN")))
        {
			String sEnterprisePath = (String) iOptions.getOption(RunLayoutOptionsPanel.sEnterprisePath);
			if (sEnterprisePath != null && sEnterprisePath.trim().isEmpty()) {
				mDesignNameLabel.setText(Loc.translate("cadpanel.label.standardName.VALUE"));
			}
			else {
				mDesignNameLabel.setText((String)iOptions.getOption(RunLayoutOptionsPanel.sEnterprisePath));
			}

        }
        else
        {
        	String projName = (String)iOptions.getOption(RunLayoutOptionsPanel.sProjectName);
        	String verName = (String)iOptions.getOption(RunLayoutOptionsPanel.sVersion);
        	String desName = (String)iOptions.getOption(RunLayoutOptionsPanel.sDocumentName);
            if (projName != null && verName != null && desName != null) 
            {	
            	// Here whitespace-only project, version and design count as empty: three blanks
            	// give the placeholder, whereas setStandardNameLabel would show the formatted
            	// text.
            	if (projName.trim().isEmpty() && verName.trim().isEmpty() && desName.trim().isEmpty() ) 
            	{
            		mDesignNameLabel.setText(Loc.translate("cadpanel.label.standardName.VALUE"));
            	}
            	else 
            	{
            		mDesignNameLabel.setText(desName + "  ("+Loc.translate("cadpanel.label.PROJECT")+projName+Loc.translate("cadpanel.label.DOCUMENT_VERSION")+verName+")" );
            	}
            }
        }
      }
   
      
      private void RecallEnterpriseStyleCatalogPanels()
      {
      	boolean bPath = false;
        
      	// Any value other than "path", including null, shows the project card.
      	if(OPTION_PATH.equals(iOptions.getOption(RunLayoutOptionsPanel.sSelectDesign)))
          bPath = true;
        CardLayout cl = (CardLayout)iContent3.getLayout();   
        if (bPath)
          cl.show(iContent3, OPTION_PATH);
        else
          cl.show(iContent3, OPTION_PROJECT);            
      }
      
      
   }
    
    /**
     * Path panel for Enterprise edition of server.
     */
    private class TEnterpriseEditionPathPanel extends JPanel
    {
    	// Tab components
    	private TGC_TSmartDestinationSelector pathSelector;
    	
    	/**
    	 * Same selector set-up as the standard path panel, but bound to sEnterprisePath.
    	 */
    	TEnterpriseEditionPathPanel(TGC_TParameterGroup group)
    	{
    		super(new BorderLayout());
    		
    		T_TName templateNames = getModel().getTemplateNames();
            
    		// Make a user selector that supports schemes and variables
    		pathSelector = new TGC_TSmartDestinationSelector(iOptions, sEnterprisePath, true, true);
            pathSelector.setColumns(10);
            FileExtensionFilter ARDfilter = new FileExtensionFilter("ARD", "ARD(*.ard)");
            pathSelector.setAcceptAllFileFilterUsed(true);
            pathSelector.addFilter(ARDfilter);
            pathSelector.setSelectedFilter(ARDfilter);
            pathSelector.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
            pathSelector.installXPathEditor();
            pathSelector.setInputs(getInputs());
            pathSelector.setToolTipText(Loc.translate("cadpanel.ttip.standard.ARD_PATH"));
            pathSelector.setTemplate(templateNames);
           
            // Construct the panel
    		JPanel aPanel = new JPanel();
            aPanel.setLayout(new BoxLayout(aPanel, BoxLayout.Y_AXIS));
            TGC_TParameterContainer c1 = new TGC_TParameterContainer(group, pathSelector, Loc.translate("cadpanel.label.PATH"), true);
            aPanel.add(c1);

            // Add the panel to this one
    		add(aPanel, BorderLayout.NORTH);
    		
    	}

    	void update()
        {
      	  pathSelector.update();
        }
    }
    
    /**
     * Panel for Enterprise edition of server.
     */
    private class TEnterpriseEditionPanel extends JPanel
    {
    	// Tab components
    	//
    	
    	private TGC_TTemplateTextField mProjectName;
    	private TGC_TTemplateTextField mVersion;
    	private TGC_TTemplateTextField mEntDesignName;
    	
    	/**
    	 * Three template text fields bound to project, version and design name, each accepting
    	 * xpath text and using the job inputs.
    	 */
    	TEnterpriseEditionPanel(TGC_TParameterGroup group)
    	{
    		super(new BorderLayout());
    	           
    		mProjectName = new TGC_TTemplateTextField(iOptions, RunLayoutOptionsPanel.sProjectName, mTemplateModel);
            mProjectName.setDisplayName(Loc.translate("cadpanel.label.PROJECT_NAME"));
            mProjectName.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
            mProjectName.installXPathEditor();
            mProjectName.setInputs(getInputs());
            mProjectName.setToolTipText(Loc.translate("cadpanel.ttip.PROJECT_NAME"));
            
    		mVersion = new TGC_TTemplateTextField(iOptions, RunLayoutOptionsPanel.sVersion, mTemplateModel);
            mVersion.setDisplayName(Loc.translate("cadpanel.label.VERSION"));
            mVersion.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
            mVersion.installXPathEditor();
            mVersion.setInputs(getInputs());
            mVersion.setToolTipText(Loc.translate("cadpanel.ttip.VERSION"));
            
    		mEntDesignName = new TGC_TTemplateTextField(iOptions, RunLayoutOptionsPanel.sDocumentName, mTemplateModel);
            mEntDesignName.setDisplayName(Loc.translate("cadpanel.label.DOCUMENT_NAME"));
            mEntDesignName.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
            mEntDesignName.installXPathEditor();
            mEntDesignName.setInputs(getInputs());
            mEntDesignName.setToolTipText(Loc.translate("cadpanel.ttip.DOCUMENT_NAME"));
            
            // Construct the panel
    		JPanel aPanel = new JPanel();
            aPanel.setLayout(new BoxLayout(aPanel, BoxLayout.Y_AXIS));
            
            // The displayed order is project, design, version, which differs from the construction
            // order.
            aPanel.add(new TGC_TParameterContainer(group, mProjectName.getScrollPane(), Loc.translate("cadpanel.label.PROJECT_NAME"), true));
            aPanel.add(new TGC_TParameterContainer(group, mEntDesignName.getScrollPane(), Loc.translate("cadpanel.label.DOCUMENT_NAME"), true));
            aPanel.add(new TGC_TParameterContainer(group, mVersion.getScrollPane(), Loc.translate("cadpanel.label.VERSION"), true));
           
            // Add the panel to this one
    		add(aPanel, BorderLayout.NORTH);  		
    	}

    	void update()
        {
      	  mProjectName.update();
          mVersion.update();
          mEntDesignName.update();
        }
    }
    
    
    
    /**
     * To support File extensions for ARD file edition file chooser.
     */
    private class FileExtensionFilter extends ResourceFilter
    {
    	  private String iExtension, iDescription;
    	  /**
    	   * Stores the extension with a leading dot in upper case, so FileExtensionFilter("ARD",
    	   * ...) matches names ending in .ARD in any case.
    	   */
    	  public FileExtensionFilter(String extension, String description)
    	  {
    	    iExtension = "." + extension.toUpperCase();
    	    iDescription = description;
    	  }

    	  @Override
		public boolean accept(IResource resource)
    	  {
    	    // Directories always pass so the chooser can still navigate; box.ard becomes BOX.ARD,
    	    // which ends with .ARD and passes.
    	    return resource.isDirectory() || resource.getName().toUpperCase().endsWith(iExtension);
    	  }

    	  @Override
		public String getDescription()
    	  {
    	    return iDescription;
    	  }

   }
    
    
   /**
    * Unlocks only when a server is stored and it is not the translated None label, compared
    * ignoring case; null or empty stays locked.
    */
   private class AttachInputFilesLocker implements TGC_ILocker
    { 
      public boolean isLocked()
      { 
         String isArtiosServed = (String)getModel().getOption(sServer);
        if (isArtiosServed != null && !isArtiosServed.isEmpty() && !(isArtiosServed.equalsIgnoreCase(Loc.translate("cadpanel.NONE"))))
        { 
          return false;
        }
        return true;
      }
    }
    /**
     * This listener listens for the changes in all the parameters on this panel
     * and updates the edit button enable/disable state on change in
     *  Artios Server Combo box panel
     */
    private class OptionChangeHandler implements TGF_IOptionChangeListener
    {
      /**
       * Runs on every option change and re-evaluates this tab's lockers and validator.
       */
      public void optionChange(TGF_TOptionChangeEvent inEvent)
      {
        mParameterManager.update();
       }
    }
    
    /**
     * Event handler for XML Element button.
     */
    private class SelectXMLElementHandler implements ActionListener
    {
      /*
       * (non-Javadoc)
       * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
       */

      public void actionPerformed(ActionEvent ae)
      {
        
        // Use the SwingUtilities class to locate the parent window
        Window parentWindow = SwingUtilities.getWindowAncestor(GeneralTabPanel.this);
      
        
        // The dialog edits XML_ELEMENT_NAME and the layout-parameter rows; setVisible blocks until
        // it closes.
        SelectXMLElementDialog xmlDialog = new SelectXMLElementDialog(parentWindow, getModel());
        xmlDialog.pack();
        xmlDialog.setModal(true);
        xmlDialog.setLocationRelativeTo(null);
        xmlDialog.setVisible(true);
      }
      
    }


    /**
     * Dialog :
     * Select XML Element File Name.
     */
    private class SelectXMLElementDialog extends BG_TOptionDialog 
    {
      private TGC_TTemplateTextField mXMLElementName;
      /**
       * Snapshot taken at construction so cancel() can put the element name back; it is null when
       * the option was never set.
       */
      private String xmlElementName = "";
      private LayoutParameterPanel mLayoutParamPanel;
      
      // Constructor
      public SelectXMLElementDialog(Window parent, TGF_IOptions model)
      {
        super(parent);
        
        setTitle(Loc.translate("cadpanel.dialog.SELECT_XML_ELEMENT.title"));
        
        // Create the Template text field
        mXMLElementName = new TGC_TTemplateTextField(iOptions, "XML_ELEMENT_NAME", mTemplateModel);
        mXMLElementName.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
        mXMLElementName.setInputs(getInputs());
        mXMLElementName.installXPathEditor();
        mXMLElementName.setDisplayName(Loc.translate("cadpanel.publishable.XML_ELEMENT_NAME"));
        
        // Preserve the original xml element name
        xmlElementName = (String)iOptions.getOption("XML_ELEMENT_NAME");
        
        TGC_TParameterGroup group = new TGC_TParameterGroup(true);
        
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setOpaque(false);
        
        BG_TInfoPane xmlInfoPane = new BG_TInfoPane(mXMLElementName.getScrollPane(), Loc.translate("cadpanel.dialog.caption.XML_ELEMENT_NAME"));
        TGC_TParameterContainer c1 = new TGC_TParameterContainer(group, xmlInfoPane, Loc.translate("cadpanel.dialog.label.XML_ELEMENT_NAME"), true);
        // Constructing LayoutParameterPanel assigns mLayoutParameters, which the update() call
        // below needs, so this must come before update().
        mLayoutParamPanel = new LayoutParameterPanel(group); 
        
        panel.add(c1);
        panel.add(Box.createVerticalStrut(13)); 
        panel.add(Box.createVerticalStrut(13)); 
        panel.add(mLayoutParamPanel);
        panel.add(Box.createVerticalStrut(13)); 
        panel.add(Box.createVerticalStrut(13));
        
        setContent(panel);
        update();
        
        getYesButton().setVisible(true);
        getCancelButton().setVisible(true);
        
        pack();
        
        // Get the "best" size for the dialog
        setMinimumSize(getSize());
        setLocationRelativeTo(null);
      }

      @Override
      public Dimension getPreferredSize()
      {
        Dimension dim = super.getPreferredSize();
        dim.width = Math.max(dim.width, 550);
        dim.height = Math.max(dim.height, 450);
        return (dim);
      }

      private void update()
      {
        mXMLElementName.update(); 
        mLayoutParameters.update();
      }

      
      /**
       * Restores only the element name; layout-parameter rows changed through their own dialogs
       * stay changed.
       */
      public void cancel()
      {
        // Restore the original XML element name if applicable
        iOptions.setOption("XML_ELEMENT_NAME", xmlElementName);
        super.cancel();
      }

      public void yes()
      {
        super.yes();
      }
      
     }
    
    /**
     * Provide the element to be used when resolving relative XPath a specified node. 
     */
    private class RootNodesProvider implements BG_TXPathGeneratorDialog.RootNodesProvider
    {
      public RootNodesProvider()
      {
      }
      
      /**
       * Removes the first xpath: marker from XML_ELEMENT_NAME and evaluates the rest against the
       * document; for xpath:/job/layout the expression /job/layout is used.
       */
      @SuppressWarnings("unchecked")
      public List<Node> getRootNodes(Document document)
      {
        // Target template
        String sLayoutParamXMLElement = (String) getModel().getOption("XML_ELEMENT_NAME"); 
        // An unset element name yields an empty list rather than null.
        if (sLayoutParamXMLElement == null)
          return Collections.emptyList();
        sLayoutParamXMLElement = sLayoutParamXMLElement.replaceFirst("xpath:", "");
       
        // Retrieve the root nodes
        List roots = getRootNodes(document,sLayoutParamXMLElement);
        // An empty result and a failed evaluation both end as an empty list.
        if (!roots.isEmpty())
          return roots;
        
        // List empty, or unable to retrieve root elements
        return Collections.emptyList();
      }
      
      /**
       * Compile and evaluation errors are printed and give an empty or partial list. Only element
       * nodes are kept, so text or attribute matches are dropped.
       */
      @SuppressWarnings("unchecked")
      private List getRootNodes(Document document, String xpath)
      {
        List nodes = new ArrayList();
        XPathFactory xpFactory = XPathFactory.newInstance();
        XPath xp = xpFactory.newXPath();

        // Compile the XPath
        XPathExpression expr;
        try
        {
          expr = xp.compile(xpath);
        }
        catch (Exception e)
        {
          e.printStackTrace();
          return(nodes);
        }

        try
        {
          // Extract all found elements
          Object xpathNodes = expr.evaluate(document, XPathConstants.NODESET);
          // A NODESET result comes back as a NodeList; the instanceof check keeps any other result
          // from being cast.
          if (xpathNodes instanceof NodeList)
          {
            NodeList list = (NodeList)xpathNodes;
            for (int i=0; i<list.getLength(); i++)
            {
              Node n = list.item(i);
              if (n.getNodeType() == Node.ELEMENT_NODE)
              {
                nodes.add(n);
              } // Node type is element
            } // Loop all nodes in result set
          } // Xpath result is a node set
        } // xpath sucessful
        catch (Exception e)
        {
          e.printStackTrace();
        }
        return (nodes);
      }
      
    }
  
    /**
     * Edits one layout-parameter row named Shrink Sheet Size. The name is read-only, and only one
     * of the XML element and the default value may be filled.
     */
    private class LayoutShrinkSheetParameterDialog extends BG_TOptionDialog
    {
      private Hashtable<String,Object> mValue;
      /**
       * The blank first key lets the default stay unset; the label at the same index comes from
       * the shrink localization keys.
       */
      private String[] shrinkSheetKeys = { "", sVertical, sHorizontal, sBoth };

      // Constructors
      //
      public LayoutShrinkSheetParameterDialog(Window parentWindow, Hashtable<String, Object> inValue)
      {
        super(parentWindow);
        initialize(inValue);
      }

      /**
       * Clearing mValue makes getValue return null after a cancel.
       */
      public void cancel()
      {
        mValue = null;
        super.cancel();
      }

      private void initialize(Hashtable<String, Object> inValue)
      {
        setModal(true);
     
        mValue = inValue;
        // A null row means Add: a fresh row with the three keys set to empty strings is edited,
        // and the yes button reads Add.
        if (mValue == null)
        {
          mValue = new Hashtable<String,Object>();
          mValue.put(sLayoutParam, "");
          mValue.put(sLayoutParamXMLElement, "");
          mValue.put(sLayoutParamDefaultValue, "");
        }
  
        setTitle((String)mValue.get(RunLayoutOptionsPanel.sLayoutParam));
        
        // The fields bind to this adapter over the row's Hashtable, not to the panel's model, so
        // their keys are sLayoutParam and its two neighbours.
        TGF_TOptionsAdapter inAdapter = new TGF_TOptionsAdapter(mValue);
        
        // Construct the panel
        mLayoutParameterKey = new TGC_TTextField(inAdapter, sLayoutParam);
        mLayoutParameterKey.setColumns(25);
        // The parameter name cannot be edited; it only shows which row is open.
        mLayoutParameterKey.setEditable(false);
        mLayoutParameterKey.setForeground(Color.GRAY);
  
        // Assigning the outer mLayoutParameterValue lets enableLayoutParams and
        // enableLayoutParamsMethod reach this dialog's element field.
        mLayoutParameterValue = new TGC_TTemplateTextField(inAdapter, sLayoutParamXMLElement, mTemplateModel);
        mLayoutParameterValue.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
        mLayoutParameterValue.installXPathEditor();
        mLayoutParameterValue.setColumns(25);
        // Each key release checks again which of element and default is filled.
        mLayoutParameterValue.addKeyListener(new LayoutParameterKeyAdapter(mValue));
        mLayoutParameterValue.setInputs(getInputs());
        // The XPath editor resolves relative paths from the nodes matched by the XML_ELEMENT_NAME
        // option.
        mLayoutParameterValue.getXPathEditor().setRootNodesProvider(new RootNodesProvider());
      
        TGC_TParameterGroup group = new TGC_TParameterGroup(true);
        JPanel p = new JPanel(true);
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
        
        p.add(new TGC_TParameterContainer(group, mLayoutParameterKey, Loc.translate("cadpanel.dialog.LAYOUT_FIELD1"), true));
        p.add(new TGC_TParameterContainer(group, mLayoutParameterValue.getScrollPane(), Loc.translate("cadpanel.dialog.LAYOUT_FIELD2"), true));
        
        String[] shrinkSheetLabels = new String[] {
            "", 
            Loc.translate("cadpanel.shrink.vertical"), 
            Loc.translate("cadpanel.shrink.horizontal"), 
            Loc.translate("cadpanel.shrink.both") 
          };
    
        mShrinkSheetDefaultValue = new TGC_TSmartCombo(inAdapter, sLayoutParamDefaultValue,
                              new Vector<String> (Arrays.asList(shrinkSheetKeys)),
                              shrinkSheetLabels, mTemplateModel.GetTName());
        mShrinkSheetDefaultValue.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
        mShrinkSheetDefaultValue.installXPathEditor();
        mShrinkSheetDefaultValue.setColumns(25);
        
        // The smart combo's editor is a scroll pane whose viewport view is the text component. A
        // document listener on it catches changes to the default's text however they are made.
        editorComponent = (JScrollPane)mShrinkSheetDefaultValue.getCombo().getEditor().getEditorComponent();
        textComponent = ((JTextComponent)editorComponent.getViewport().getView());
        textComponent.getDocument().addDocumentListener(new DocumentHandler(mValue));
        
        p.add(new TGC_TParameterContainer(group, mShrinkSheetDefaultValue, Loc.translate("cadpanel.dialog.LAYOUT_FIELD3"), true));
    
        p.add(Box.createVerticalGlue());
        
  
        setContent(p);
        update();
        
        if (inValue == null)
          getYesButton().setText((Loc.translate("applications.caption.ADD")));
  
        getYesButton().setVisible(true);
        getCancelButton().setVisible(true);
  
        pack();
  
        // Get the "best" size for the dialog
        setMinimumSize(getSize());
  
        // Center the dialog
        setLocationRelativeTo(null);
        
        // Applies the exclusion once at open, after pack, so a row that already has one of the two
        // values opens with the other field disabled.
        enableLayoutParams(mValue);
        
      }

      /**
       * Returns the edited row, or null after cancel; an existing row comes back as the same
       * Hashtable that was passed in.
       */
      private Hashtable<String, Object> getValue()
      {
        return (mValue);
      }

      private void update()
      {
        mLayoutParameterKey.update();
        mLayoutParameterValue.update();
        mShrinkSheetDefaultValue.update();
      }
    }

    /**
     * Same structure as the shrink dialog, for the Fill Sheet row, offering Yes before No.
     */
    private class LayoutFillSheetParameterDialog extends BG_TOptionDialog
    {
      private Hashtable<String,Object> mValue;
      private String[] fillSheetKeys = { "", sYes, sNo };

      // Constructors
      //
      public LayoutFillSheetParameterDialog(Window parentWindow, Hashtable<String, Object> inValue)
      {
        super(parentWindow);
        initialize(inValue);
      }

      public void cancel()
      {
        mValue = null;
        super.cancel();
      }

      private void initialize(Hashtable<String, Object> inValue)
      {
        setModal(true);
     
        mValue = inValue;
        if (mValue == null)
        {
          mValue = new Hashtable<String,Object>();
          mValue.put(sLayoutParam, "");
          mValue.put(sLayoutParamXMLElement, "");
          mValue.put(sLayoutParamDefaultValue, "");
         }
  
        setTitle((String)mValue.get(RunLayoutOptionsPanel.sLayoutParam));
        
        TGF_TOptionsAdapter inAdapter = new TGF_TOptionsAdapter(mValue);
        
        // Construct the panel
        mLayoutParameterKey = new TGC_TTextField(inAdapter, sLayoutParam);
        mLayoutParameterKey.setColumns(25);
        mLayoutParameterKey.setEditable(false);
        mLayoutParameterKey.setForeground(Color.GRAY);
  
        mLayoutParameterValue = new TGC_TTemplateTextField(inAdapter, sLayoutParamXMLElement, mTemplateModel);
        mLayoutParameterValue.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
        mLayoutParameterValue.installXPathEditor();
        mLayoutParameterValue.setColumns(25);
        mLayoutParameterValue.addKeyListener(new LayoutParameterKeyAdapter(mValue));
        mLayoutParameterValue.setInputs(getInputs());
        mLayoutParameterValue.getXPathEditor().setRootNodesProvider(new RootNodesProvider());
      
        TGC_TParameterGroup group = new TGC_TParameterGroup(true);
        JPanel p = new JPanel(true);
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
        
        p.add(new TGC_TParameterContainer(group, mLayoutParameterKey, Loc.translate("cadpanel.dialog.LAYOUT_FIELD1"), true));
        p.add(new TGC_TParameterContainer(group, mLayoutParameterValue.getScrollPane(), Loc.translate("cadpanel.dialog.LAYOUT_FIELD2"), true));
        
        String[] fillSheetLabels = new String[] {
            "", 
            Loc.translate("cadpanel.fillsheet.yes"),
            Loc.translate("cadpanel.fillsheet.no") 
          };
    
        mFillSheetDefaultValue = new TGC_TSmartCombo(inAdapter, sLayoutParamDefaultValue,
                              new Vector<String> (Arrays.asList(fillSheetKeys)),
                              fillSheetLabels, mTemplateModel.GetTName());
        mFillSheetDefaultValue.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
        mFillSheetDefaultValue.installXPathEditor();
        mFillSheetDefaultValue.setColumns(25);
        
        // Replaces textComponent with this dialog's default editor, which enableLayoutParams uses
        // for Fill Sheet.
        editorComponent = (JScrollPane)mFillSheetDefaultValue.getCombo().getEditor().getEditorComponent();
        textComponent = ((JTextComponent)editorComponent.getViewport().getView());
        textComponent.getDocument().addDocumentListener(new DocumentHandler(mValue));
        
        p.add(new TGC_TParameterContainer(group, mFillSheetDefaultValue, Loc.translate("cadpanel.dialog.LAYOUT_FIELD3"), true));
    
        p.add(Box.createVerticalGlue());
        
  
        setContent(p);
        update();
        
        if (inValue == null)
          getYesButton().setText((Loc.translate("applications.caption.ADD")));
  
        getYesButton().setVisible(true);
        getCancelButton().setVisible(true);
  
        pack();
  
        // Get the "best" size for the dialog
        setMinimumSize(getSize());
  
        // Center the dialog
        setLocationRelativeTo(null);
       
        enableLayoutParams(mValue);
      }

      private Hashtable<String, Object> getValue()
      {
        return (mValue);
      }

      private void update()
      {
        mLayoutParameterKey.update();
        mLayoutParameterValue.update();
        mFillSheetDefaultValue.update();
      }
    }
    
    /**
     * Same structure for the Clip To Minimum row, where No is listed before Yes.
     */
    private class LayoutClipToMinimumParameterDialog extends BG_TOptionDialog
    {
      private Hashtable<String,Object> mValue;
      /**
       * The order differs from fillSheetKeys, and the labels below must follow this order: blank,
       * no, yes.
       */
      private String[] clipToMinimumKeys = { "", sNo, sYes };

      // Constructors
      //
      public LayoutClipToMinimumParameterDialog(Window parentWindow, Hashtable<String, Object> inValue)
      {
        super(parentWindow);
        initialize(inValue);
      }

      public void cancel()
      {
        mValue = null;
        super.cancel();
      }

      private void initialize(Hashtable<String, Object> inValue)
      {
        setModal(true);
     
        mValue = inValue;
        if (mValue == null)
        {
          mValue = new Hashtable<String,Object>();
          mValue.put(sLayoutParam, "");
          mValue.put(sLayoutParamXMLElement, "");
          mValue.put(sLayoutParamDefaultValue, "");
        }
  
        setTitle((String)mValue.get(RunLayoutOptionsPanel.sLayoutParam));
        
        TGF_TOptionsAdapter inAdapter = new TGF_TOptionsAdapter(mValue);
        
        // Construct the panel
        mLayoutParameterKey = new TGC_TTextField(inAdapter, sLayoutParam);
        mLayoutParameterKey.setColumns(25);
        mLayoutParameterKey.setEditable(false);
        mLayoutParameterKey.setForeground(Color.GRAY);
  
        mLayoutParameterValue = new TGC_TTemplateTextField(inAdapter, sLayoutParamXMLElement, mTemplateModel);
        mLayoutParameterValue.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
        mLayoutParameterValue.installXPathEditor();
        mLayoutParameterValue.setColumns(25);
        mLayoutParameterValue.addKeyListener(new LayoutParameterKeyAdapter(mValue));
        mLayoutParameterValue.setInputs(getInputs());
        mLayoutParameterValue.getXPathEditor().setRootNodesProvider(new RootNodesProvider());
      
        TGC_TParameterGroup group = new TGC_TParameterGroup(true);
        JPanel p = new JPanel(true);
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
        
        p.add(new TGC_TParameterContainer(group, mLayoutParameterKey, Loc.translate("cadpanel.dialog.LAYOUT_FIELD1"), true));
        p.add(new TGC_TParameterContainer(group, mLayoutParameterValue.getScrollPane(), Loc.translate("cadpanel.dialog.LAYOUT_FIELD2"), true));
        
        String[] clipToMinimumLabel = new String[] {
            "", 
            Loc.translate("cadpanel.cliptominimum.no"),
            Loc.translate("cadpanel.cliptominimum.yes") 
          };
    
        mClipToMinimumDefaultValue = new TGC_TSmartCombo(inAdapter, sLayoutParamDefaultValue,
                              new Vector<String> (Arrays.asList(clipToMinimumKeys)),
                              clipToMinimumLabel, mTemplateModel.GetTName());
        mClipToMinimumDefaultValue.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
        mClipToMinimumDefaultValue.installXPathEditor();
        mClipToMinimumDefaultValue.setColumns(25);
        
        editorComponent = (JScrollPane)mClipToMinimumDefaultValue.getCombo().getEditor().getEditorComponent();
        textComponent = ((JTextComponent)editorComponent.getViewport().getView());
        textComponent.getDocument().addDocumentListener(new DocumentHandler(mValue));
        
        p.add(new TGC_TParameterContainer(group, mClipToMinimumDefaultValue, Loc.translate("cadpanel.dialog.LAYOUT_FIELD3"), true));
    
        p.add(Box.createVerticalGlue());
        
  
        setContent(p);
        update();
        
        if (inValue == null)
          getYesButton().setText((Loc.translate("applications.caption.ADD")));
  
        getYesButton().setVisible(true);
        getCancelButton().setVisible(true);
  
        pack();
  
        // Get the "best" size for the dialog
        setMinimumSize(getSize());
  
        // Center the dialog
        setLocationRelativeTo(null);
        
        enableLayoutParams(mValue);
        
      }

      private Hashtable<String, Object> getValue()
      {
        return (mValue);
      }

      private void update()
      {
        mLayoutParameterKey.update();
        mLayoutParameterValue.update();
        mClipToMinimumDefaultValue.update();
      }
    }

    /**
     * Same structure for the Grain Direction row, with vertical, horizontal and both.
     */
    private class LayoutGrainDirectionParameterDialog extends BG_TOptionDialog
    {
      private Hashtable<String,Object> mValue;
      private String[] grainDirectionKeys = { "", sVertical, sHorizontal, sBoth };

      // Constructors
      //
      public LayoutGrainDirectionParameterDialog(Window parentWindow, Hashtable<String, Object> inValue)
      {
        super(parentWindow);
        initialize(inValue);
      }

      public void cancel()
      {
        mValue = null;
        super.cancel();
      }

      private void initialize(Hashtable<String, Object> inValue)
      {
        setModal(true);
     
        mValue = inValue;
        if (mValue == null)
        {
          mValue = new Hashtable<String,Object>();
          mValue.put(sLayoutParam, "");
          mValue.put(sLayoutParamXMLElement, "");
          mValue.put(sLayoutParamDefaultValue, "");
        }
  
        setTitle((String)mValue.get(RunLayoutOptionsPanel.sLayoutParam));
        
        TGF_TOptionsAdapter inAdapter = new TGF_TOptionsAdapter(mValue);
        
        // Construct the panel
        mLayoutParameterKey = new TGC_TTextField(inAdapter, sLayoutParam);
        mLayoutParameterKey.setColumns(25);
        mLayoutParameterKey.setEditable(false);
        mLayoutParameterKey.setForeground(Color.GRAY);
  
        mLayoutParameterValue = new TGC_TTemplateTextField(inAdapter, sLayoutParamXMLElement, mTemplateModel);
        mLayoutParameterValue.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
        mLayoutParameterValue.installXPathEditor();
        mLayoutParameterValue.setColumns(25);
        mLayoutParameterValue.addKeyListener(new LayoutParameterKeyAdapter(mValue));
        mLayoutParameterValue.setInputs(getInputs());
        mLayoutParameterValue.getXPathEditor().setRootNodesProvider(new RootNodesProvider());
  
        TGC_TParameterGroup group = new TGC_TParameterGroup(true);
        JPanel p = new JPanel(true);
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
        
        p.add(new TGC_TParameterContainer(group, mLayoutParameterKey, Loc.translate("cadpanel.dialog.LAYOUT_FIELD1"), true));
        p.add(new TGC_TParameterContainer(group, mLayoutParameterValue.getScrollPane(), Loc.translate("cadpanel.dialog.LAYOUT_FIELD2"), true));
    
        String[] grainDirectionLabels = new String[] {
            "", 
            Loc.translate("cadpanel.graindirection.vertical"), 
            Loc.translate("cadpanel.graindirection.horizontal"), 
            Loc.translate("cadpanel.graindirection.both") 
          };
        mGrainDirectionDefaultValue = new TGC_TSmartCombo(inAdapter, sLayoutParamDefaultValue,
                              new Vector<String> (Arrays.asList(grainDirectionKeys)),
                              grainDirectionLabels, mTemplateModel.GetTName());
        mGrainDirectionDefaultValue.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
        mGrainDirectionDefaultValue.installXPathEditor();
        mGrainDirectionDefaultValue.setColumns(25);
        
        // textComponent now points at this dialog's default editor.
        editorComponent = (JScrollPane)mGrainDirectionDefaultValue.getCombo().getEditor().getEditorComponent();
        textComponent = ((JTextComponent)editorComponent.getViewport().getView());
        textComponent.getDocument().addDocumentListener(new DocumentHandler(mValue));
        
        p.add(new TGC_TParameterContainer(group, mGrainDirectionDefaultValue, Loc.translate("cadpanel.dialog.LAYOUT_FIELD3"), true));
    
        p.add(Box.createVerticalGlue());
        
  
        setContent(p);
        update();
        
        if (inValue == null)
          getYesButton().setText((Loc.translate("applications.caption.ADD")));
  
        getYesButton().setVisible(true);
        getCancelButton().setVisible(true);
  
        pack();
  
        // Get the "best" size for the dialog
        setMinimumSize(getSize());
  
        // Center the dialog
        setLocationRelativeTo(null);
        
        enableLayoutParams(mValue);
        
      }

      private Hashtable<String, Object> getValue()
      {
        return (mValue);
      }

      private void update()
      {
        mLayoutParameterKey.update();
        mLayoutParameterValue.update();
        mGrainDirectionDefaultValue.update();
      }
    }

    /**
     * Generic row editor for any parameter name that has no dedicated dialog; its default value is
     * a free template text field instead of a combo.
     */
    private class LayoutXMLParameterDialog extends BG_TOptionDialog
    {
      // Members
      //
      private Hashtable<String,Object> mValue;

      // Constructors
      //
      public LayoutXMLParameterDialog(Window parentWindow, Hashtable<String, Object> inValue)
      {
        super(parentWindow);
        initialize(inValue);
      }

      public void cancel()
      {
        mValue = null;
        super.cancel();
      }

      private void initialize(Hashtable<String, Object> inValue)
      {
        setModal(true);
     
        mValue = inValue;
  
        if (mValue == null)
        {
          mValue = new Hashtable<String,Object>();
          mValue.put(sLayoutParam, "");
          mValue.put(sLayoutParamXMLElement, "");
          mValue.put(sLayoutParamDefaultValue, "");
        }
  
        setTitle((String)mValue.get(RunLayoutOptionsPanel.sLayoutParam));
        
        TGF_TOptionsAdapter inAdapter = new TGF_TOptionsAdapter(mValue);
        
        // Construct the panel
        mLayoutParameterKey = new TGC_TTextField(inAdapter, sLayoutParam);
        mLayoutParameterKey.setColumns(25);
        mLayoutParameterKey.setEditable(false);
        mLayoutParameterKey.setForeground(Color.GRAY);
  
        mLayoutParameterValue = new TGC_TTemplateTextField(inAdapter, sLayoutParamXMLElement, mTemplateModel);
        mLayoutParameterValue.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
        mLayoutParameterValue.installXPathEditor();
        mLayoutParameterValue.setColumns(25);
        mLayoutParameterValue.addKeyListener(new LayoutParameterKeyAdapter(mValue));
        mLayoutParameterValue.setInputs(getInputs());
        mLayoutParameterValue.getXPathEditor().setRootNodesProvider(new RootNodesProvider());
  
        // mLayoutParameterDefaultValue is only built here, and enableLayoutParams uses it for
        // every parameter outside the four named ones.
        mLayoutParameterDefaultValue = new TGC_TTemplateTextField(inAdapter, sLayoutParamDefaultValue, mTemplateModel);
        mLayoutParameterDefaultValue.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
        mLayoutParameterDefaultValue.installXPathEditor();
        mLayoutParameterDefaultValue.setColumns(25);
        // Key listeners on both fields re-run the exclusion as the user types in either one.
        mLayoutParameterDefaultValue.addKeyListener(new LayoutParameterKeyAdapter(mValue));
        
        
  
        TGC_TParameterGroup group = new TGC_TParameterGroup(true);
        JPanel p = new JPanel(true);
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
        
        p.add(new TGC_TParameterContainer(group, mLayoutParameterKey, Loc.translate("cadpanel.dialog.LAYOUT_FIELD1"), true));
        p.add(new TGC_TParameterContainer(group, mLayoutParameterValue.getScrollPane(), Loc.translate("cadpanel.dialog.LAYOUT_FIELD2"), true));
        p.add(new TGC_TParameterContainer(group, mLayoutParameterDefaultValue.getScrollPane(), Loc.translate("cadpanel.dialog.LAYOUT_FIELD3"), true));

        p.add(Box.createVerticalGlue());
        
  
        setContent(p);
        update();
        
        if (inValue == null)
          getYesButton().setText((Loc.translate("applications.caption.ADD")));
  
        getYesButton().setVisible(true);
        getCancelButton().setVisible(true);
  
        pack();
  
        // Get the "best" size for the dialog
        setMinimumSize(getSize());
  
        // Center the dialog
        setLocationRelativeTo(null);
        
        enableLayoutParams(mValue);
        
      }

      private Hashtable<String, Object> getValue()
      {
        return (mValue);
      }

      private void update()
      {
        mLayoutParameterKey.update();
        mLayoutParameterValue.update();
        mLayoutParameterDefaultValue.update();
      }
    }
    
    /**
     * Re-runs the element-or-default exclusion on every insert, removal or attribute change in a
     * default combo's text.
     */
    private class DocumentHandler implements DocumentListener
    {

      Hashtable<String, Object> inValue;
      
      DocumentHandler(Hashtable<String,Object> inValue) {
        this.inValue = inValue;
      }
      
      public void changedUpdate(DocumentEvent e)
      { 
        update(e);
      }
      
      public void removeUpdate(DocumentEvent e)
      {
        update(e);
      }
      
      public void insertUpdate(DocumentEvent e)
      {
        update(e);
      }
      
      private void update(DocumentEvent e) {
        
        enableLayoutParams(inValue);
      } 
    }
    
    /**
     * Re-runs the exclusion after each key release in a field.
     */
    private class LayoutParameterKeyAdapter extends KeyAdapter
    {

      Hashtable<String, Object> inValue;
      
      public LayoutParameterKeyAdapter(Hashtable<String,Object> inValue)
      {
        this.inValue = inValue;
      }
      @Override
      public void keyReleased(KeyEvent e)
      {
        enableLayoutParams(inValue);
      }
    }    
    
    /**
     * Routes by the row's parameter name: the four combo-based parameters test textComponent, and
     * anything else tests mLayoutParameterDefaultValue.
     */
    private void enableLayoutParams(Hashtable<String,Object> inValue) {
      
      // A null row is replaced by a local blank one; the caller's reference stays null, and the
      // blank row is dropped after the call.
      if (inValue == null)
      {
        inValue = new Hashtable<String,Object>();
        inValue.put(sLayoutParam, "");
        inValue.put(sLayoutParamXMLElement, "");
        inValue.put(sLayoutParamDefaultValue, "");
      }
      
      // Names are compared exactly and case-sensitively, so a lower-case grain direction falls
      // through to the generic branch.
      if (inValue.get(RunLayoutOptionsPanel.sLayoutParam).equals("Grain Direction")) {
        enableLayoutParamsMethod(textComponent, inValue);
      }  
      else if (inValue.get(RunLayoutOptionsPanel.sLayoutParam).equals("Fill Sheet")) {
        enableLayoutParamsMethod(textComponent, inValue);
      }
      else if (inValue.get(RunLayoutOptionsPanel.sLayoutParam).equals("Clip To Minimum")) {
        enableLayoutParamsMethod(textComponent, inValue);
      }
      else if (inValue.get(RunLayoutOptionsPanel.sLayoutParam).equals("Shrink Sheet Size")) {
        enableLayoutParamsMethod(textComponent, inValue);
      }
      else {
        enableLayoutParamsMethod(mLayoutParameterDefaultValue, inValue);
      }
    }
    
    /**
     * The default wins: if the default text is not blank, the element field is disabled and the
     * row's element value is set to empty.
     */
    private void enableLayoutParamsMethod(JTextComponent textComponent, Hashtable<String,Object> inValue) {
      // Check if default value and XML element is entered by user or not.
       
      if (StringUtils.isNotBlank(textComponent.getText()))
      {
          mLayoutParameterValue.setEnabled(false);
          // Clears the value in the row Hashtable, not the text in the field.
          inValue.put(sLayoutParamXMLElement, "");
      }
      else if(StringUtils.isNotBlank(mLayoutParameterValue.getText()))
      {
          // With the default blank and the element filled, for example element /job/grain and an
          // empty default, the default editor is disabled and its row value is cleared.
          textComponent.setEnabled(false);
          inValue.put(sLayoutParamDefaultValue, "");
      }
      
      else {
          // When both are blank, both are enabled again, so clearing one field frees the other.
          textComponent.setEnabled(true);
          mLayoutParameterValue.setEnabled(true);
      }
    }
      
    /**
     * Scroll pane of the last built default-combo editor, kept only to reach its text component.
     */
    private JScrollPane editorComponent;    

/**
 * Unlocks the XML parameter section only for a server Type of Conventional or Enterprise, ignoring
 * case; a blank or any other Type keeps it locked.
 */
private class ArtiosCADServerLocker implements TGC_ILocker
{ 
  public boolean isLocked()
  {
    String isStandardOrEnterprise = getServerType();
    if (isStandardOrEnterprise != null && isStandardOrEnterprise.equalsIgnoreCase("Conventional")) {
      return false;
    }
    else if (isStandardOrEnterprise != null && isStandardOrEnterprise.equalsIgnoreCase("Enterprise")) {
      return false;
    }
    else {
      return true;
    }
  }
}
/**
 * Builds the three-column table of layout parameters bound to LAYOUT_XML_ELEMENT, with an Edit
 * button below it.
 */
private class LayoutParameterPanel extends JPanel {
  
  public LayoutParameterPanel(TGC_TParameterGroup group) {    
  // Reassigns the outer mLayoutParameters, so SelectionHandler and the Edit button act on the
  // table of the dialog built most recently.
  mLayoutParameters = new TGC_TListTable(iOptions, "LAYOUT_XML_ELEMENT");
    mLayoutParameters.setAllowPublicParameterSupport(false);
    mLayoutParameters.setInnerDragAndDropEnabled(true);
    mLayoutParameters.setEditor(new LayoutXMLParameterEditor());
    mLayoutParameters.setColumnCount(3);
    mLayoutParameters.setColumnName(0, Loc.translate("cadpanel.dialog.table.LAYOUT_COLUMN1"));
    mLayoutParameters.setColumnName(1, Loc.translate("cadpanel.dialog.table.LAYOUT_COLUMN2"));
    mLayoutParameters.setColumnName(2, Loc.translate("cadpanel.dialog.table.LAYOUT_COLUMN3"));
    // Each column renders one key of the row Hashtable through a formatter adapter: name, element,
    // default.
    mLayoutParameters.setCellRenderer(0, new SN_TTextTableCellRenderer(mTemplateModel, new TGC_THashtableFormatterAdapter(sLayoutParam, new TGC_TTextFieldFormatter())));
    mLayoutParameters.setCellRenderer(1, new SN_TTextTableCellRenderer(mTemplateModel, new TGC_THashtableFormatterAdapter(sLayoutParamXMLElement, new TGC_TTextFieldFormatter())));
    mLayoutParameters.setCellRenderer(2, new SN_TTextTableCellRenderer(mTemplateModel, new TGC_THashtableFormatterAdapter(sLayoutParamDefaultValue, new TGC_TTextFieldFormatter()))); 
    // The type info lists the same three keys and column names, all as smart text, in the same
    // order as the renderers.
    mLayoutParameters.setTypeInfo(new AT_TListType 
    ( 
      new Vector<String>(Arrays.asList(new String[] { sLayoutParam, sLayoutParamXMLElement, sLayoutParamDefaultValue})),  
      new Vector<String>(Arrays.asList(new String[] { Loc.translate("cadpanel.dialog.table.LAYOUT_COLUMN1"), Loc.translate("cadpanel.dialog.table.LAYOUT_COLUMN2"),Loc.translate("cadpanel.dialog.table.LAYOUT_COLUMN3")})),  
      new Vector<AT_ITypeInfo>(Arrays.asList(new AT_ITypeInfo[] {new AT_TSimpleType(AT_TSimpleType.Type.SmartText), new AT_TSimpleType(AT_TSimpleType.Type.SmartText),new AT_TSimpleType(AT_TSimpleType.Type.SmartText) }))
    ));

    mLayoutParameters.setVisibleRowCount(15);
    // Rows cannot be removed and the table's own buttons are hidden, so rows change only through
    // the Edit button or the table's editor.
    mLayoutParameters.setRemoveAllowed(false);
    mLayoutParameters.setButtonContainerVisible(false);
    mLayoutParameters.getTable().getSelectionModel().addListSelectionListener(new SelectionHandler());

    
    mTableEditButton = new BG_TButton(Loc.translate("cadpanel.dialog.button.EDIT"));
    // A second editor instance serves as the button's action, which calls the table's edit().
    mTableEditButton.addActionListener(new LayoutXMLParameterEditor());
    mTableEditButton.setEnabled(false);

    TGC_TParameterBox applicationsButtons = new TGC_TParameterBox();
    applicationsButtons.setLayout(new BorderLayout());
    applicationsButtons.add(mTableEditButton, BorderLayout.WEST);

    setBorder(new EmptyBorder(0,12,0,12));
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    setOpaque(false);
    
    TGC_TParameterGroup pg = new TGC_TParameterGroup(true);
    BG_TInfoPane appInfo = new BG_TInfoPane(mLayoutParameters, Loc.translate("cadpanel.layout.dialog.table.caption"));
    TGC_TParameterContainer c1 = new TGC_TParameterContainer(pg, appInfo, "", true);
    TGC_TParameterGroup pg2 = new TGC_TParameterGroup(true);
    TGC_TParameterContainer c2 = new TGC_TParameterContainer(pg2, applicationsButtons, "", true);
    
    add(c1);
    add(Box.createVerticalStrut(13));
    add(c2);
    add(Box.createVerticalStrut(13));  
    
  }
}

    /**
     * Enables Edit when at least one row is selected.
     */
    private class SelectionHandler implements ListSelectionListener
    {
      public void valueChanged(ListSelectionEvent e)
      {

        if (mLayoutParameters.getTable().getSelectedRowCount() > 0) {
          mTableEditButton.setEnabled(true);
        }
      }
    }
    
    /**
     * Chooses the row dialog by the row's parameter name and returns that dialog's result, which
     * is null after a cancel.
     */
    private class LayoutXMLParameterEditor implements TGC_TListTable.Editor, ActionListener
    {

     
      public Hashtable<String, Object> editValue(Window parent, Hashtable<String, Object> inValue)
      {        
        // A null row becomes a blank one, and its empty name selects the generic XML dialog.
        if (inValue == null)
        {
          inValue = new Hashtable<String,Object>();
          inValue.put(sLayoutParam, "");
          inValue.put(sLayoutParamXMLElement, "");
          inValue.put(sLayoutParamDefaultValue, "");
        }
        // Exact names select the dedicated dialogs: Grain Direction, Fill Sheet, Clip To Minimum
        // and Shrink Sheet Size.
        if (inValue.get(RunLayoutOptionsPanel.sLayoutParam).equals("Grain Direction")) {
          LayoutGrainDirectionParameterDialog dg = new LayoutGrainDirectionParameterDialog(parent, inValue); 
          dg.setModal(true);
          dg.setVisible(true);
          
          return (dg.getValue());
        }
       else if (inValue.get(RunLayoutOptionsPanel.sLayoutParam).equals("Fill Sheet")) {
         LayoutFillSheetParameterDialog dg = new LayoutFillSheetParameterDialog(parent, inValue);
         dg.setModal(true);
         dg.setVisible(true);
      
         return (dg.getValue());
       } 
       else if (inValue.get(RunLayoutOptionsPanel.sLayoutParam).equals("Clip To Minimum")) {
         LayoutClipToMinimumParameterDialog dg = new LayoutClipToMinimumParameterDialog(parent, inValue);
         dg.setModal(true);
         dg.setVisible(true);
      
         return (dg.getValue());
       }
       else if (inValue.get(RunLayoutOptionsPanel.sLayoutParam).equals("Shrink Sheet Size")) {
          LayoutShrinkSheetParameterDialog dg = new LayoutShrinkSheetParameterDialog(parent, inValue);
          dg.setModal(true);
          dg.setVisible(true);
       
          return (dg.getValue());
        }
        else {
          LayoutXMLParameterDialog dg = new LayoutXMLParameterDialog(parent, inValue);
          dg.setModal(true);
          dg.setVisible(true);
       
          return (dg.getValue());
        }        
      }

      /**
       * Handler for the Edit button; it delegates to the table's edit().
       */
      public void actionPerformed(ActionEvent e)
      { 
        mLayoutParameters.edit();
      }
    
    }
    
  }
  // ==================END OF GENERAL TAB PANEL==================================================================   
   
  
  
  // ==================STARTING OF NESTING TAB PANEL==================================================================   

  private class NestingTabPanel extends JPanel
  {
 
    /**
     * Five icon labels, one for each concrete nesting type, plus a text label;
     * RecallNestingTypeIcons swaps their icons and text.
     */
    private SN_TLabel nestType1, nestType2, nestType3, nestType4, nestType5, nestTypeLabel;
    private TGC_TTemplateTextField mCommandScript;
    private TGC_TParameterManager mParameterManager;
    private TGC_TCheckBox mGenerateLeastWasteLayout;
    private TGC_TSmartCombo mCrossGrain;
    private TGC_TSmartCombo mPosition;
    /**
     * Stored nesting keys; index i here must match index i in the translated nestingTypes.
     */
    private String[] nestingTypeKeys = {sStraightNest, sReverse2ndRowNest, sReverse2ndRowAlignNest, 
                                        sReverse2ndColumnNest, sReverse2ndColumnAlignNest, sAll};
    private String[] crossGrainKeys = {sNo, sYes};
    /**
     * Bottom, centre and top rows, each listed left to right.
     */
    private String[] positionKeys = {sLeftBottom, sCenterBottom, sRightBottom, sLeftCenter,sCenterCenter,sRightCenter,sLeftTop,sCenterTop,sRightTop};  
    /**
     * Builds the least-waste checkbox, nesting list, cross grain, position, icon strip and command
     * script, all bound to the shared model.
     */
    public NestingTabPanel()
    {
      setOpaque(false);

      // Construct the 'generate least waste layout' checkbox
      mGenerateLeastWasteLayout = new TGC_TCheckBox(iOptions, Loc.translate("cadpanel.layout.label.GENERATE_LEAST_WASTE_LAYOUT"),sLayoutForProduction);
      mGenerateLeastWasteLayout.setDisplayName(Loc.translate("cadpanel.publishable.GENERATE_LEAST_WASTE_LAYOUT"));
      
      // Construct the table for storing nesting layout types
      mNestingTypeList = new TGC_TListTable(iOptions, sNestingTypes);
      // Rows are added and edited through SelectNestingTypeDialog, which checks for duplicates and
      // applies the All rule.
      mNestingTypeList.setEditor(new NestingTypeEditor());
      mNestingTypeList.setColumnCount(1);
      mNestingTypeList.setColumnName(0, Loc.translate("cadpanel.layout.table.NESTING_TYPE"));
      mNestingTypeList.setDisplayName(Loc.translate("cadpanel.publishable.NESTING_TYPE"));
      // A cell shows the translated label for a known key, or else the stored text itself.
      mNestingTypeList.setCellRenderer(0, new SN_TTextTableCellRenderer(mTemplateModel, new NestingTypeFormatter()));
      
      // A single popup column: the keys from nestingTypeKeys, shown with the translated labels at
      // the same indexes.
      mNestingTypeList.setTypeInfo(new AT_TListType 
      ( 
          new Vector<String>(Arrays.asList(new String[]{sNestingType})),
          new Vector<String>(Arrays.asList(new String[] { Loc.translate("cadpanel.layout.table.NESTING_TYPE") })),  
          new Vector<AT_ITypeInfo>(Arrays.asList(new AT_ITypeInfo[] {
                                      new AT_TPopupType (nestingTypeKeys,
                                      new Vector<String>(Arrays.asList(nestingTypes))) })) 
      ));
      
      // Construct the cross grain values that can be used
      String[] choices = new String[] { Loc.translate("cadpanel.crossgrain.no"),
                                        Loc.translate("cadpanel.crossgrain.yes") };
      // Cross grain stores No or Yes, but the combo is editable, so typed or xpath text is kept
      // too.
      mCrossGrain = new TGC_TSmartCombo(iOptions, sCrossGrain, new Vector<String> (Arrays.asList(crossGrainKeys)), choices, mTemplateModel.GetTName());
      mCrossGrain.setEditable(true);
      mCrossGrain.setDisplayName(Loc.translate("cadpanel.publishable.CROSS_GRAIN"));
      mCrossGrain.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
      mCrossGrain.installXPathEditor();
      mCrossGrain.setInputs(getInputs());
      mCrossGrain.setToolTipText(Loc.translate("cadpanel.ttip.CROSS_GRAIN"));
      
      // Construct the position values that can be used
      choices = new String[] { Loc.translate("cadpanel.position.LeftBottom"),
                               Loc.translate("cadpanel.position.CenterBottom"),
                               Loc.translate("cadpanel.position.RightBottom"),
                               Loc.translate("cadpanel.position.LeftCenter"),
                               Loc.translate("cadpanel.position.CenterCenter"),
                               Loc.translate("cadpanel.position.RightCenter"),
                               Loc.translate("cadpanel.position.LeftTop"),
                               Loc.translate("cadpanel.position.CenterTop"),
                               Loc.translate("cadpanel.position.RightTop") };
      mPosition = new TGC_TSmartCombo(iOptions, sPosition, new Vector<String> (Arrays.asList(positionKeys)), choices, mTemplateModel.GetTName());
      mPosition.setEditable(true);
      mPosition.setDisplayName(Loc.translate("cadpanel.publishable.POSITION"));
      mPosition.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
      mPosition.installXPathEditor();
      mPosition.setInputs(getInputs());
      mPosition.setToolTipText(Loc.translate("cadpanel.ttip.POSITION"));
      
      // Nesting label
      nestType1 = new SN_TLabel(mTemplateModel);
      // The initial icons are the enabled ones; the first update() replaces them based on the
      // stored list.
      nestType1.setIcon(new BG_TImageIcon("nesting_straight"));
     
      nestType2 = new SN_TLabel(mTemplateModel);
      nestType2.setIcon(new BG_TImageIcon("nesting_reverse_2nd_row"));
    
      nestType3 = new SN_TLabel(mTemplateModel);
      nestType3.setIcon(new BG_TImageIcon("nesting_reverse_2nd_row_align"));
    
      nestType4 = new SN_TLabel(mTemplateModel);
      nestType4.setIcon(new BG_TImageIcon("nesting_reverse_2nd_column"));
  
      nestType5 = new SN_TLabel(mTemplateModel);
      nestType5.setIcon(new BG_TImageIcon("nesting_reverse_2nd_column_align"));

      nestTypeLabel = new SN_TLabel(mTemplateModel);
      
      nestTypeLabel.setAlignmentY(Component.BOTTOM_ALIGNMENT);
      
      // Icons flow left to right, with the text label last.
      JPanel p= new JPanel();    
      p.setOpaque(false);  
      p.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 2));
      p.setBackground(Color.WHITE);    
      p.add(nestType1);
      p.add(nestType2);
      p.add(nestType3);
      p.add(nestType4); 
      p.add(nestType5); 
      p.add(nestTypeLabel);
 
      // Construct the 'Command Script' to be used
      mCommandScript = new TGC_TTemplateTextField(iOptions, RunLayoutOptionsPanel.sCommandScript, mTemplateModel);
      mCommandScript.setDisplayName(Loc.translate("cadpanel.publishable.COMMAND_SCRIPT"));
      mCommandScript.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
      mCommandScript.installXPathEditor();
      mCommandScript.setInputs(getInputs());
      mCommandScript.setToolTipText(Loc.translate("cadpanel.ttip.COMMAND_SCRIPT"));

      // Setup this tab.
      //
      TGC_TParameterGroup group = new TGC_TParameterGroup(true);
      setBorder(BG_TBorderFactory.createDefaultTabBorder());
      setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
      
      // The checkbox container gets a null label.
      TGC_TParameterContainer c1 = new TGC_TParameterContainer(group, mGenerateLeastWasteLayout, null);
      add(c1);
      add(new TGC_TParameterContainer(group, mNestingTypeList, Loc.translate("cadpanel.layout.label.NESTING_TYPE"), true));
      add(new TGC_TParameterContainer(group, p, "", true));
      add(new TGC_TParameterContainer(group, mCrossGrain, Loc.translate("cadpanel.label.CROSS_GRAIN"), true));
      add(new TGC_TParameterContainer(group, mPosition, Loc.translate("cadpanel.label.POSITION"), true));  
      add(TGC_TParameterSeparator.createGradientSeparator());
      add(new TGC_TParameterContainer(group, mCommandScript.getScrollPane(), Loc.translate("cadpanel.label.COMMAND_SCRIPT"), true));
   
      // No lockers are registered on this manager.
      mParameterManager = new TGC_TParameterManager();
      
      TGF_TDefaultOptionsModel model = (TGF_TDefaultOptionsModel) getModel();
      // Every option change refreshes the icons, so edits from the nesting dialog show at once.
      model.addOptionChangeListener(new NestedTabOptionChangeHandler());     
    }

    /**
     * Maps a row to its translated label using the fixed index order. A null row shows as empty,
     * and a value outside the six keys, such as an xpath expression, is shown unchanged.
     */
    @SuppressWarnings("unchecked")
    private class NestingTypeFormatter implements BG_IFormatter 
    {
      public String getString(Object inValue)
      {
        if(inValue == null)
        {
          return "";
        }

        Hashtable h = (Hashtable)inValue;
        String nestingType = (String)h.get(RunLayoutOptionsPanel.sNestingType);
        // Compared exactly, so all typed in lower case is not translated and displays as typed.
        if (nestingType.equals(sStraightNest))
          return nestingTypes[0];
        else if (nestingType.equals(sReverse2ndRowNest))
          return nestingTypes[1];
        else if (nestingType.equals(sReverse2ndRowAlignNest))
          return nestingTypes[2];
        else if (nestingType.equals(sReverse2ndColumnNest))
          return nestingTypes[3];
        else if (nestingType.equals(sReverse2ndColumnAlignNest))
          return nestingTypes[4];
        else if (nestingType.equals(sAll))
          return nestingTypes[5];
        else
          return nestingType;
      }
    }
    
    /**
     * Fields refresh first, then the icons are set from the stored list; an exception is printed
     * and skips the remaining refreshes of this tab.
     */
    public void update()
    {
    	try{      	
        mGenerateLeastWasteLayout.update();
        mNestingTypeList.update();
        mCrossGrain.update();
        mPosition.update();
        mCommandScript.update();       
        mParameterManager.update();
        RecallNestingTypeIcons();
     }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    }
    
    /**
     * Opens the nesting dialog for the row being edited or added and returns getValue(), which may
     * be null.
     */
    private class NestingTypeEditor implements TGC_TListTable.Editor
    {
      public Hashtable<String, Object> editValue(Window parent, Hashtable<String, Object> inValue)
      {  
          SelectNestingTypeDialog dg = new SelectNestingTypeDialog(parent, inValue);
          dg.setModal(true);
          dg.setVisible(true);
          return (dg.getValue());
        }    
      }


     /**
     * Dialog : Select Nesting Type.
     */
     @SuppressWarnings("unchecked")
     private class SelectNestingTypeDialog extends BG_TOptionDialog 
     {
       private Hashtable<String,Object> mValue;
       /**
        * The row passed in, or null when adding; yes() and getValue() use it to tell Add from
        * Edit.
        */
       private Hashtable<String, Object> iOriginalValue;
       private TGC_TSmartCombo mNestingType;
             
       public SelectNestingTypeDialog(Window parent, Hashtable<String, Object> inValue)
       {     
         super(parent);
         
         initialize(inValue);
       }  
      
       public void cancel()
       {
         mValue = null;
         super.cancel();
       }

       /**
        * Checks the choice against the stored list before closing. Several branches return without
        * calling super.yes, which keeps the dialog open.
        */
       @SuppressWarnings("deprecation")
       public void yes()
       {
         // Commits the combo's text into mValue before it is read.
         BG_TSwingUtilities.commitWindow(this);
         boolean duplicateNestingTypeExists = false;
         
         String selectedNVal = (String)mValue.get(sNestingType);
       
         // A blank selection asks for confirmation: answers 0 and 2 keep the dialog open, and any
         // other answer continues.
         if (selectedNVal != null && selectedNVal.trim().isEmpty())
         {
           int inputFromUser =  Msg.yesc(this, Loc.translate("cadpanel.layout.nesting.type.blank",selectedNVal),""); 
          
           if (inputFromUser == 2 || inputFromUser == 0)
             return;
         }
         // Duplicates are found case-insensitively through the comparator, so all matches All.
         NestingTypeEqualityComparator eq = new NestingTypeEqualityComparator();
         Vector aNVal = (Vector)iOptions.getOption(sNestingTypes);      
         // The size is taken before any rewrite below, so the All checks use the list as it was
         // when OK was pressed.
         int aNValSize = aNVal != null ? aNVal.size() : 0;
         
         // Check if duplicate nesting type exists
         if (aNVal != null)
         {
           for (int i=0; i<aNVal.size();i++)
           {
             Hashtable otherValue = (Hashtable)aNVal.get(i);
             if (eq.equals(mValue, otherValue)) {
               String msg1 = Loc.translate("cadpanel.layout.nesting.alreadyexists.message1",selectedNVal);
               // Each duplicate found asks again; answer 2 keeps the dialog open, otherwise the
               // loop goes on and the All handling below is skipped.
               duplicateNestingTypeExists = true; 
               int answer =  Msg.yesc(this, msg1 ,""); 
               if (answer == 2)
                 return;            
             }           
           } 
         } 
         
         // Add/update the nesting type value even if None(blank value) is selected
         if (!duplicateNestingTypeExists)
         {
           // This branch compares with All exactly, while isAllOptionSelected ignores case.
           if(((String)mValue.get(sNestingType)).equals(sAll)) 
           {
             // Choosing All over a non-empty list asks before the list is replaced.
             if(aNValSize > 0) // Nesting type values exists
             { 
               String msg1 = Loc.translate("cadpanel.layout.nesting.alreadyexists.message2", nestingTypes[5]);
               int answer =  Msg.yesc(this, msg1, ""); 
               if (answer == 2)
                 return; 
              
               // When adding, the list is emptied and getValue then returns the All row; for
               // example, adding All to Straight Nest and Reverse 2nd Row Nest leaves All as the
               // only new entry.
               if (iOriginalValue == null)
               {   
                 iOptions.setOption(sNestingTypes,new Vector());
                 mNestingTypeList.update();
               }
               else
               {
                 // When editing, the list is replaced by a single new All row.
                 Vector updateValue = new Vector();
                 Hashtable<String, Object> hValue = new Hashtable<String, Object>();
                 hValue.put(sNestingType, sAll);
                 updateValue.add(hValue);                          
                 iOptions.setOption(sNestingTypes,updateValue);
                 mNestingTypeList.update();
               }
             }
           }
           else
           {
             // Adding a specific type while All is stored asks for confirmation; editing skips the
             // question.
             if(isAllOptionSelected() && aNValSize > 0)
             { 
               if (iOriginalValue == null)
               {            
                 String msg2 = Loc.translate("cadpanel.layout.nesting.alreadyexists.info",nestingTypes[5], ((String)mValue.get(sNestingType))); 
                 int answer =  Msg.yesc(this, msg2, "");          
                 if (answer == 2)
                   return;  
               }
             } 
             
           }
           
         }
                 
         // Reached when every check passes or the user confirms.
         super.yes();
       }

       /**
        * Sets the title, edits a blank row when adding, and binds the nesting combo to that row.
        */
       private void initialize(Hashtable<String, Object> inValue)
       {
         setModal(true);
         //set title for 'Add-Nesting  Type' dialog
         setTitle(Loc.translate("cadpanel.layout.nesting.dialog.header"));
                      
         mValue = inValue;      
         
         // Stores the caller's row before a blank one replaces null, so null here always means
         // Add.
         iOriginalValue = mValue;
         
         if (mValue == null)
         {
           mValue = new Hashtable<String,Object>();
           mValue.put(RunLayoutOptionsPanel.sNestingType, "");
         }
         
         TGF_TOptionsAdapter inAdapter = new TGF_TOptionsAdapter(mValue);
         
         // Offers the six keys with translated labels; the combo is editable, so other text or
         // xpath may be entered.
         mNestingType = new TGC_TSmartCombo(inAdapter, RunLayoutOptionsPanel.sNestingType, 
                                            new Vector<String> (Arrays.asList(nestingTypeKeys)), 
                                            nestingTypes, mTemplateModel.GetTName());
         mNestingType.setEditable(true);
         mNestingType.setDisplayName(Loc.translate("cadpanel.layout.label.NESTING_TYPE"));
         mNestingType.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
         mNestingType.installXPathEditor();
         mNestingType.setInputs(getInputs());
         mNestingType.setToolTipText(Loc.translate("cadpanel.layout.ttip.NESTING_TYPE"));
         
         TGC_TParameterGroup group = new TGC_TParameterGroup(true);
         JPanel p = new JPanel(true);
         p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
         
         p.add(new TGC_TParameterContainer(group, mNestingType, Loc.translate("cadpanel.layout.label.NESTING_TYPE"), true));
         p.add(Box.createVerticalGlue());
        
         setContent(p);
         update();

         // Only adding renames the yes button to Add.
         if (inValue == null)
           getYesButton().setText((Loc.translate("applications.caption.ADD")));

         getYesButton().setVisible(true);
         getCancelButton().setVisible(true);

         pack();

         // Get the "best" size for the dialog
         setMinimumSize(getSize());

         // Center the dialog
         setLocationRelativeTo(null);
      }
      
      /**
        * Returns the edited value, or null if it duplicates an existing entry.
        */
       private Hashtable<String, Object> getValue()
       {
         // Runs the duplicate scan again after the dialog closes: a row that is equal ignoring
         // case and also exactly equal in value makes the result null.
         NestingTypeEqualityComparator eq = new NestingTypeEqualityComparator();
         Vector aNVal = (Vector)iOptions.getOption(sNestingTypes);      
         
         // Check if duplicate nesting type exists
         if (aNVal != null)
         {
           for (int i=0; i<aNVal.size();i++)
           {
             Hashtable otherValue = (Hashtable)aNVal.get(i);
             if (eq.equals(mValue, otherValue)) {
               // A match that differs only in case, such as straight nest against Straight Nest,
               // fails this exact test, and the row is returned.
               if (((String)mValue.get(sNestingType)).equals(otherValue.get(sNestingType)))
                  return null;
               
             }           
           } 
         } 
         //return null if All option is already selected and we are trying to add duplicate entry
         if (iOriginalValue == null && isAllOptionSelected())
         {
           // Adding while All is stored returns null, even if the user confirmed in yes().
           return null;
         }
         return (mValue);
       }
       
       private void update()
       {
         mNestingType.update();
         // After the combo refreshes, its inputs are set again from iOptions.getInputs().
         mNestingType.setInputs(iOptions.getInputs());
       }
       
       /**
        * True when any stored row's value equals All ignoring case; a null or empty list gives
        * false.
        */
       private boolean isAllOptionSelected()
       {
         Vector aNVal = (Vector)iOptions.getOption(sNestingTypes);
         if (aNVal != null)
         {
           for (int i=0; i<aNVal.size();i++)
           {
             Hashtable otherValue = (Hashtable)aNVal.get(i);
             //User input text is case insensitive
             if (((String)otherValue.get(sNestingType)).equalsIgnoreCase(sAll)) {              
                return true;             
             }           
           } 
         }
         return false;
       }
     }
        
     /**
      * Compares rows by nesting value ignoring case, and a null row counts as an empty value, so
      * null against a row with an empty value is equal.
      */
     private class NestingTypeEqualityComparator implements TGC_TListTable.EqualityComparator
     {
       @SuppressWarnings("unchecked")
      public boolean equals(Hashtable inLhs, Hashtable inRhs)
       {
         String lhsNestingType = "";
         String rhsNestingType = "";
         
         if (inLhs != null)
           lhsNestingType = (String)inLhs.get(RunLayoutOptionsPanel.sNestingType);
         
         if (inRhs != null)
           rhsNestingType = (String)inRhs.get(RunLayoutOptionsPanel.sNestingType);
         
         // User input text is case insensitive
         return (lhsNestingType.equalsIgnoreCase(rhsNestingType));
       }
     }
     
    private class NestedTabOptionChangeHandler implements TGF_IOptionChangeListener
    {
      public void optionChange(TGF_TOptionChangeEvent inEvent)
      {
        RecallNestingTypeIcons();
        mParameterManager.update();
       }
    }


    /**
     * Starts with every icon disabled, enables those whose key is stored, and enables all five
     * when All, an xpath value or text containing << is stored; the label then describes the list.
     */
    @SuppressWarnings("unchecked")
    private void RecallNestingTypeIcons() {
      
      Vector aNVal = (Vector)iOptions.getOption(RunLayoutOptionsPanel.sNestingTypes);
      if (aNVal == null)
        aNVal = new Vector();
      // Resetting first means a removed type turns grey again.
      nestType1.setIcon(new BG_TImageIcon("nesting_straight_disabled"));      
      nestType2.setIcon(new BG_TImageIcon("nesting_reverse_2nd_row_disabled"));
      nestType3.setIcon(new BG_TImageIcon("nesting_reverse_2nd_row_align_disabled"));
      nestType4.setIcon(new BG_TImageIcon("nesting_reverse_2nd_column_disabled"));
      nestType5.setIcon(new BG_TImageIcon("nesting_reverse_2nd_column_align_disabled"));
      
      // Expression values cannot be matched to a single type, so they enable every icon.
      boolean containsXpath = false;
      boolean containsArrow = false;
      Set<String> aNValSet = new HashSet<String>();
      for (Iterator i = aNVal.iterator(); i.hasNext();)
      {
        Hashtable hVal = (Hashtable)i.next();
        String value = (String)hVal.get(sNestingType);
        
        if (value.contains("xpath:")) {
          containsXpath = true;
        }
        
        if (value.contains("<<")) {
          containsArrow = true;
        }
        
        // A set is used, so a type listed twice enables its icon once; the counts below still use
        // the list size.
        aNValSet.add(value);
      }
      
      if (aNValSet.contains(sStraightNest)) 
         nestType1.setIcon(new BG_TImageIcon("nesting_straight"));        
        
      if (aNValSet.contains(sReverse2ndRowNest)) 
         nestType2.setIcon(new BG_TImageIcon("nesting_reverse_2nd_row"));
      
      if (aNValSet.contains(sReverse2ndRowAlignNest)) 
         nestType3.setIcon(new BG_TImageIcon("nesting_reverse_2nd_row_align"));
      
      if (aNValSet.contains(sReverse2ndColumnNest)) 
        nestType4.setIcon(new BG_TImageIcon("nesting_reverse_2nd_column"));
      
      if (aNValSet.contains(sReverse2ndColumnAlignNest)) 
        nestType5.setIcon(new BG_TImageIcon("nesting_reverse_2nd_column_align"));    
      
      if (aNValSet.contains(sAll) || containsXpath || containsArrow)
      {
        nestType1.setIcon(new BG_TImageIcon("nesting_straight"));
        nestType2.setIcon(new BG_TImageIcon("nesting_reverse_2nd_row"));
        nestType3.setIcon(new BG_TImageIcon("nesting_reverse_2nd_row_align"));
        nestType4.setIcon(new BG_TImageIcon("nesting_reverse_2nd_column"));
        nestType5.setIcon(new BG_TImageIcon("nesting_reverse_2nd_column_align"));
        
        // The All text overrides the expression text when both apply.
        if (containsXpath || containsArrow) {
          nestTypeLabel.setText(Loc.translate("cadpanel.layout.info.FILL_SHEET2"));
        }
        
        if (aNValSet.contains(sAll)) 
          nestTypeLabel.setText(Loc.translate("cadpanel.layout.info.FILL_SHEET3"));
      } 
      else 
      {
        // Counts come from the list size, duplicates included; for example, two specific types
        // give FILL_SHEET4 with the count 2.
        if (aNVal.size() == 1){         
          nestTypeLabel.setText(Loc.translate("cadpanel.layout.info.FILL_SHEET1", aNVal.size()));      
        }
        else if (aNVal.size() > 1){        
          nestTypeLabel.setText(Loc.translate("cadpanel.layout.info.FILL_SHEET4", aNVal.size())); 
        }
      } 
      // An empty list clears the text and overrides anything set above.
      if (aNVal.size() == 0) {      
        nestTypeLabel.setText(""); 
      }  
    }
  }

 // ==================END OF NESTING TAB PANEL==================================================================   
   

  // ==================STARTING OF OUTPUT TAB PANEL==================================================================   
  
  private class OutputTabPanel extends JPanel
  {
   
    /**
     * Manufacturing output folder and file name; the folder selector accepts directories only.
     */
    private TGC_TSmartDestinationSelector mMFGOutputFolder;
    private TGC_TTemplateTextField mMFGOutputFileName;

    /**
     * XML report output folder and file name.
     */
    private TGC_TSmartDestinationSelector mReportOutputFolder;
    private TGC_TTemplateTextField mReportOutputFileName;

    /**
     * The preview checkbox unlocks the preview folder, the format, the info pane and the launch
     * checkbox.
     */
    private TGC_TCheckBox mGeneratePreview;
    private TGC_TSmartDestinationSelector mPreviewOutputFolder;
    private TGC_TSmartCombo mPreviewOutputType;

    private TGC_TParameterManager mParameterManager;

    /**
     * Shows the chosen workflow; AttachWorkflowLocker locks it unless preview and launch are both
     * on.
     */
    private WorkflowSelector mWorkflow;

    /**
     * Label beside the workflow field; WorkflowSelector puts a warning icon on it when the stored
     * workflow cannot be found.
     */
    private JLabel mLaunchWFLabel;
    private TGC_TCheckBox mIsLaunchWF;
    
    public OutputTabPanel()
    {
      setOpaque(false);

      // Folder selectors bind through getModel() and text fields through iOptions, which are the
      // same model object.
      mMFGOutputFolder = new TGC_TSmartDestinationSelector(getModel(), RunLayoutOptionsPanel.sMfgOutputFolder, true, false);
      mMFGOutputFolder.setBrowseMode(BG_TBG_TURL.BrowseMode.DIRECTORIES_ONLY);
      mMFGOutputFolder.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
      mMFGOutputFolder.installXPathEditor();
      mMFGOutputFolder.setInputs(getInputs());
      mMFGOutputFolder.setDisplayName(Loc.translate("cadpanel.layout.ttip.mfg.output.folder"));
      mMFGOutputFolder.setTemplate(mTemplateModel.GetTName());

      mMFGOutputFileName = new TGC_TTemplateTextField(iOptions, RunLayoutOptionsPanel.sMfgOutputFile, mTemplateModel);
      mMFGOutputFileName.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
      mMFGOutputFileName.installXPathEditor();
      mMFGOutputFileName.setInputs(getInputs());
      mMFGOutputFileName.setDisplayName(Loc.translate("cadpanel.layout.ttip.mfg.output.file"));
      
      mReportOutputFolder = new TGC_TSmartDestinationSelector(getModel(), RunLayoutOptionsPanel.sXMLOutputFolder, true, false);
      mReportOutputFolder.setBrowseMode(BG_TBG_TURL.BrowseMode.DIRECTORIES_ONLY);
      mReportOutputFolder.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
      mReportOutputFolder.installXPathEditor();
      mReportOutputFolder.setInputs(getInputs());
      mReportOutputFolder.setDisplayName(Loc.translate("cadpanel.layout.ttip.xml.output.folder"));
      mReportOutputFolder.setTemplate(mTemplateModel.GetTName());

      mReportOutputFileName = new TGC_TTemplateTextField(iOptions, RunLayoutOptionsPanel.sXMLOutputFile, mTemplateModel);
      mReportOutputFileName.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
      mReportOutputFileName.installXPathEditor();
      mReportOutputFileName.setInputs(getInputs());
      mReportOutputFileName.setDisplayName(Loc.translate("cadpanel.layout.ttip.xml.output.file"));

      mGeneratePreview = new TGC_TCheckBox(iOptions, Loc.translate("cadpanel.layout.label.GENERATE_PREVIEW"), RunLayoutOptionsPanel.sGeneratePreview);
      mGeneratePreview.setDisplayName(Loc.translate("cadpanel.publishable.GENERATE_PREVIEW"));
      
      mPreviewOutputFolder = new TGC_TSmartDestinationSelector(getModel(), RunLayoutOptionsPanel.sPreviewOutputFolder, true, false);
      mPreviewOutputFolder.setBrowseMode(BG_TBG_TURL.BrowseMode.DIRECTORIES_ONLY);
      mPreviewOutputFolder.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
      mPreviewOutputFolder.installXPathEditor();
      mPreviewOutputFolder.setInputs(getInputs());
      mPreviewOutputFolder.setDisplayName(Loc.translate("cadpanel.layout.ttip.preview.output.file"));
      mPreviewOutputFolder.setTemplate(mTemplateModel.GetTName());
      
      // Add the default file extensions
      String[] choices = new String[] { Loc.translate("cadpanel.preview.type1"),
                                        Loc.translate("cadpanel.preview.type2") };
            
      // Keys and labels are both the translated choices, so the stored format is the translated
      // text itself.
      mPreviewOutputType = new TGC_TSmartCombo(iOptions, RunLayoutOptionsPanel.sPreviewFileFormat, new Vector<String> (Arrays.asList(choices)), choices, mTemplateModel.GetTName());
      mPreviewOutputType.setEditable(true);
      mPreviewOutputType.setDisplayName(Loc.translate("cadpanel.layout.ttip.preview.file.format"));
      mPreviewOutputType.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
      mPreviewOutputType.installXPathEditor();
      mPreviewOutputType.setInputs(getInputs());
      mPreviewOutputType.setToolTipText(Loc.translate("cadpanel.layout.ttip.preview.file.format"));
      
      // The info pane wraps the format combo and shows the launch-workflow caption with it.
      BG_TInfoPane infoPane = new BG_TInfoPane(mPreviewOutputType, Loc.translate("cadpanel.layout.caption.launchwfinfo"));
      
      mIsLaunchWF = new TGC_TCheckBox(iOptions, Loc.translate("cadpanel.layout.label.LAUNCH_WORKFLOW"), RunLayoutOptionsPanel.sIsLaunchWF);
      mLaunchWFLabel = new JLabel(Loc.translate("cadpanel.layout.preview.output.launchwf"));
      mLaunchWFLabel.setIconTextGap(6);
      
     // Workflow selection
      mWorkflow = new WorkflowSelector(iOptions, RunLayoutOptionsPanel.sLaunchWF, iOptions.GetProxyProvider(), iOptions.GetJobFolder());
      
      // Setup this tab.
      //
      TGC_TParameterGroup group = new TGC_TParameterGroup(true);
      setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
      setBorder(BG_TBorderFactory.createDefaultTabBorder());
      
      add(new TGC_TParameterContainer(group, mMFGOutputFolder, Loc.translate("cadpanel.layout.mfg.output.folder"), true));
      add(new TGC_TParameterContainer(group, mMFGOutputFileName.getScrollPane(), Loc.translate("cadpanel.layout.mfg.output.file"), true));
      add(TGC_TParameterSeparator.createGradientSeparator());

      add(new TGC_TParameterContainer(group, mReportOutputFolder, Loc.translate("cadpanel.layout.xml.output.folder"), true));
      add(new TGC_TParameterContainer(group, mReportOutputFileName.getScrollPane(), Loc.translate("cadpanel.layout.xml.output.file"), true));
      add(TGC_TParameterSeparator.createGradientSeparator());
      
      add(new TGC_TParameterContainer(group, mGeneratePreview, null));
      
      TGC_TParameterContainer c1 = null;
      TGC_TParameterContainer c2 = null;
      // c2 and c1 are kept so AttachPreviewLocker can lock them; the folder is added before the
      // format.
      c2 = new TGC_TParameterContainer(group,mPreviewOutputFolder, Loc.translate("cadpanel.layout.preview.output.file"), true);
      add(c2);
      c1 = new TGC_TParameterContainer(group,mPreviewOutputType, Loc.translate("cadpanel.layout.preview.file.format"), true);
      add(c1);

      TGC_TParameterContainer infoContainer = new TGC_TParameterContainer(group, infoPane, null, true);            
      add(infoContainer);

      TGC_TParameterContainer c4 = null;
      c4 = new TGC_TParameterContainer(group,mIsLaunchWF, null);
      add(c4);

      BG_TParameterContainer workflowContainer = new BG_TParameterContainer(group, mWorkflow, mLaunchWFLabel, 1);
      add(workflowContainer);

      mParameterManager = new TGC_TParameterManager();

      // Separate locker instances, all testing GENERATE_PREVIEW.
      mParameterManager.addLocker(c1, new AttachPreviewLocker());
      mParameterManager.addLocker(c2, new AttachPreviewLocker());
      mParameterManager.addLocker(infoContainer, new AttachPreviewLocker());
      
      mParameterManager.addLocker(c4, new AttachPreviewLocker());
      // The workflow container also needs IS_LAUNCH_WF, so unchecking preview locks it too.
      mParameterManager.addLocker(workflowContainer, new AttachWorkflowLocker());
           
      TGF_TDefaultOptionsModel model = (TGF_TDefaultOptionsModel) getModel();
      // The lockers re-run on every option change.
      model.addOptionChangeListener(new OptionChangeHandler());      
      
    }

    /**
     * Fields refresh before the manager, so locking reflects current values; mWorkflow.update also
     * resets the warning label.
     */
    public void update()
    {
      try
      {
        mMFGOutputFolder.update();
        mMFGOutputFileName.update();
        mReportOutputFolder.update();
        mReportOutputFileName.update();
        mPreviewOutputFolder.update();
        mGeneratePreview.update();
        mPreviewOutputType.update();
        mWorkflow.update();
        
        mIsLaunchWF.update();
        
        mParameterManager.update();
        
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }

    private class OptionChangeHandler implements TGF_IOptionChangeListener
    {
      public void optionChange(TGF_TOptionChangeEvent inEvent)
      {
        mParameterManager.update();
       }
    }

    // Attach Preview Locker
    private class AttachPreviewLocker implements TGC_ILocker
    { 
      public boolean isLocked()
      {
        // Only Boolean.TRUE unlocks; null and false lock.
        Boolean previewGen = (Boolean)getModel().getOption(RunLayoutOptionsPanel.sGeneratePreview); 
        if (Boolean.TRUE.equals(previewGen))
        {
          return false;
        }
        return true;
      } 
    
    }

    // Attach Workflow Locker
    private class AttachWorkflowLocker implements TGC_ILocker
    { 
      public boolean isLocked()
      {
        Boolean previewGen = (Boolean)getModel().getOption(RunLayoutOptionsPanel.sGeneratePreview);
        Boolean launchWF = (Boolean)getModel().getOption(RunLayoutOptionsPanel.sIsLaunchWF); 
        

        // Both flags must be TRUE; either one unset or false locks.
        if (Boolean.TRUE.equals(previewGen) && Boolean.TRUE.equals(launchWF))
        {
          return false;
        }
        return true;
      } 
     
    } 
   
    /**
     * Simple panel that displays a textfield with a button next to it
     * that allows the user to choose a workflow.
     */
    private class WorkflowSelector extends BG_TLineBox
    {
      /**
       * Model and option key that the field reads and writes; both are set once.
       */
      private final TGF_IOptions iModel; 
      private final String iOption;
      private BG_TTextField iWorkflow;
     
      private BG_TTextFieldPane iWorkflowContainer;
      
      private com.barco.bg.core.server.ui.pilot2.fw.PL_TProxyProvider iProxyProvider;
      private BG_TJFRef iJobFolder;

      /**
       * Keeps the proxy provider for ticket lookups and the job folder for the picker.
       */
      public WorkflowSelector(TGF_IOptions aModel, String anOption, com.barco.bg.core.server.ui.pilot2.fw.PL_TProxyProvider aProxyProvider, BG_TJFRef aJobFolder)
      {
        super();
                
        iModel = aModel;
        iOption = anOption;
        iProxyProvider = aProxyProvider;
        iJobFolder = aJobFolder;
        
        iWorkflow = new BG_TTextField();
        // Read-only: the workflow changes only through the Select button.
        iWorkflow.setEditable(false);
        
        JButton chooseButton = new JButton(Loc.translate("applications.caption.SELECT"));
        chooseButton.setUI(new BG_TTextFieldButtonUI());
        chooseButton.addActionListener(new SelectWorkflowHandler());
        
        // TextFieldPane passes setEnabled on to the text field and the button.
        iWorkflowContainer = new TextFieldPane(iWorkflow);        
        iWorkflowContainer.addButton(chooseButton);
        
        add(iWorkflowContainer);
      } 
      
      /**
       * Locking the container reaches the text field and the button through iWorkflowContainer.
       */
      @Override
      /**
       * Enable/disable the workflow field
       */
      public void setEnabled(boolean aEnabled)
      {
        super.setEnabled(aEnabled);
        iWorkflowContainer.setEnabled(aEnabled);
      }
      
      /**
       * Shows the workflow's name in normal colour if it resolves, otherwise its short name in red
       * with a warning; an empty option then shows the grey placeholder.
       */
      public void update()
      {
        String option = (String) iModel.getOption(iOption);
        
        if (option != null && option != "")
        {
          // Retrieve the ticket for this workflow name          
          com.barco.bg.core.server.ui.tgf.TGFS_ITicketProxy ticketProxy = com.barco.bg.core.server.ui.tgf.TGFS_TTicketMonitor.getRegisteredInstance(iProxyProvider).getTicketProxy(option);
        
          // A found ticket clears any warning left by an earlier lookup.
          if (ticketProxy != null)
          {
            iWorkflow.setText(ticketProxy.getName());
            iWorkflow.setForeground(UIManager.getColor("TextField.foreground"));
            
            mLaunchWFLabel.setIcon(null);
            mLaunchWFLabel.setToolTipText(null);
          }
          else
          {
            // The workflow is not available any more
            iWorkflow.setText(com.barco.bg.core.server.ui.tgf.TGFS_TTicket.ShortTicketName(option));
            iWorkflow.setForeground(Color.RED);
            
           // The icon and tooltip mark the stored workflow as unavailable; ComponentHandler warns
           // separately when the panel is shown.
           mLaunchWFLabel.setIcon(BG_TImageIcon.LoadImageFor("rule-warning"));
           mLaunchWFLabel.setToolTipText(Loc.translate("cadpanel.warning.launchwf.unavailable"));
          }
        }
        else
        {
          String defaultWorkflow = "swft/Default";
        }
        
       // Runs last, so for a null or empty LAUNCH_WF the grey placeholder replaces whatever was
       // set above.
       if (StringUtils.isEmpty((String) getModel().getOption(RunLayoutOptionsPanel.sLaunchWF)))
       {
         iWorkflow.setText(Loc.translate("cadpanel.label.selectworkflow.VALUE"));
         iWorkflow.setForeground(Color.GRAY);
         mLaunchWFLabel.setIcon(null);
         mLaunchWFLabel.setToolTipText(null);           
       }
        
      }
           
      /**
       * Opens the ticket picker, limited to one task type, and stores the chosen name; a cancelled
       * pick returns null and changes nothing.
       */
      private class SelectWorkflowHandler implements ActionListener
      {
        public void actionPerformed(ActionEvent ae)
        {
          Vector<String> taskTypes = new Vector<String>();
          taskTypes.add("swft");
          
          String workflow = TGFS_TTicketPickDialog.PickTicket(SwingUtilities.getWindowAncestor(WorkflowSelector.this),
            Loc.translate("upl.point.selectworkflow"), iJobFolder, null, taskTypes, true, false, false, false);
          if (workflow != null)
          {     
            // setOption also fires the model's iOptions property change before update() redraws
            // the field.
            iModel.setOption(iOption, workflow);
            
            mLaunchWFLabel.setIcon(null);
            mLaunchWFLabel.setToolTipText(null);

            // Refresh afterwards
            update();
          }
        }
      }
      /**
       * Text-field pane whose setEnabled also reaches every child component.
       */
      private class TextFieldPane extends BG_TTextFieldPane  {

        public TextFieldPane(JTextComponent component)
        {
          super(component);
        }
        
        @Override
        /**
         * Enable/disable the textfield and button, based on the buttons state
         */
        public void setEnabled(boolean aEnabled)
        {
          // Children are switched first, then the pane itself.
          Component children[] = getComponents();
          for (Component cmp : children)
          {
            cmp.setEnabled(aEnabled);
          }

          super.setEnabled(aEnabled);
        }
     }
   }
 }
 // ==================END OF OUTPUT TAB PANEL==================================================================   

  // ==================STARTING OF DATABASE TAB PANELS==========================================================
  
  private class DatabaseTabPanel extends JPanel
  {
    /**
     * Nine template text fields, each bound to one database option key and accepting xpath text.
     */
    private TGC_TTemplateTextField mDescription;
    private TGC_TTemplateTextField mCustomerName;
    private TGC_TTemplateTextField mCustomerLocation;
    private TGC_TTemplateTextField mOwnerName;
    private TGC_TTemplateTextField mOwnerLocation;
    private TGC_TTemplateTextField mSalespersonFirstName;
    private TGC_TTemplateTextField mSalespersonLastName;
    private TGC_TTemplateTextField mDesignerFirstName;
    private TGC_TTemplateTextField mDesignerLastName;
    private TGC_TParameterManager mParameterManager;
    /**
     * Bold section headers, placed as rows with empty labels.
     */
    private JLabel mCustomerLabel;
    private JLabel mOwnerLabel;
    private JLabel mSalespersonLabel;
    private JLabel mDesignerLabel;
    
    public DatabaseTabPanel()
    {
      setOpaque(false);
      
      mDescription = new TGC_TTemplateTextField(iOptions, RunLayoutOptionsPanel.sDescription, mTemplateModel);
      mDescription.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
      mDescription.installXPathEditor();
      mDescription.setInputs(getInputs());
      mDescription.setDisplayName(Loc.translate("cadpanel.ttip.description")); 
      
      mCustomerName = new TGC_TTemplateTextField(iOptions, RunLayoutOptionsPanel.sCustomerName, mTemplateModel);
      mCustomerName.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
      mCustomerName.installXPathEditor();
      mCustomerName.setInputs(getInputs());
      mCustomerName.setDisplayName(Loc.translate("cadpanel.ttip.customername")); 
      
      mCustomerLocation = new TGC_TTemplateTextField(iOptions, RunLayoutOptionsPanel.sCustomerLocation, mTemplateModel);
      mCustomerLocation.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
      mCustomerLocation.installXPathEditor();
      mCustomerLocation.setInputs(getInputs());
      mCustomerLocation.setDisplayName(Loc.translate("cadpanel.ttip.customerlocation")); 
      
      mOwnerName = new TGC_TTemplateTextField(iOptions, RunLayoutOptionsPanel.sOwnerName, mTemplateModel);
      mOwnerName.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
      mOwnerName.installXPathEditor();
      mOwnerName.setInputs(getInputs());
      mOwnerName.setDisplayName(Loc.translate("cadpanel.ttip.ownername")); 
      
      mOwnerLocation = new TGC_TTemplateTextField(iOptions, RunLayoutOptionsPanel.sOwnerLocation, mTemplateModel);
      mOwnerLocation.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
      mOwnerLocation.installXPathEditor();
      mOwnerLocation.setInputs(getInputs());
      mOwnerLocation.setDisplayName(Loc.translate("cadpanel.ttip.ownerlocation")); 
      
      mSalespersonFirstName = new TGC_TTemplateTextField(iOptions, RunLayoutOptionsPanel.sSalespersonFirstName, mTemplateModel);
      mSalespersonFirstName.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
      mSalespersonFirstName.installXPathEditor();
      mSalespersonFirstName.setInputs(getInputs());
      mSalespersonFirstName.setDisplayName(Loc.translate("cadpanel.ttip.salespersonfirstname")); 
      
      mSalespersonLastName = new TGC_TTemplateTextField(iOptions, RunLayoutOptionsPanel.sSalespersonLastName, mTemplateModel);
      mSalespersonLastName.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
      mSalespersonLastName.installXPathEditor();
      mSalespersonLastName.setInputs(getInputs());
      mSalespersonLastName.setDisplayName(Loc.translate("cadpanel.ttip.salespersonlastname")); 
      
      mDesignerFirstName = new TGC_TTemplateTextField(iOptions, RunLayoutOptionsPanel.sDesignerFirstName, mTemplateModel);
      mDesignerFirstName.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
      mDesignerFirstName.installXPathEditor();
      mDesignerFirstName.setInputs(getInputs());
      mDesignerFirstName.setDisplayName(Loc.translate("cadpanel.ttip.designerfirstname")); 
      
      mDesignerLastName = new TGC_TTemplateTextField(iOptions, RunLayoutOptionsPanel.sDesignerLastName, mTemplateModel);
      mDesignerLastName.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
      mDesignerLastName.installXPathEditor();
      mDesignerLastName.setInputs(getInputs());
      mDesignerLastName.setDisplayName(Loc.translate("cadpanel.ttip.designerlastname")); 
      
      mCustomerLabel = new JLabel();
      mCustomerLabel.setText(Loc.translate("cadpanel.database.customer"));
      mCustomerLabel.setFont(new Font("", Font.BOLD, 14));
      
      mOwnerLabel = new JLabel();
      mOwnerLabel.setText(Loc.translate("cadpanel.database.owner"));
      mOwnerLabel.setFont(new Font("", Font.BOLD, 14));
      
      mSalespersonLabel = new JLabel();
      mSalespersonLabel.setText(Loc.translate("cadpanel.database.salesperson"));
      mSalespersonLabel.setFont(new Font("", Font.BOLD, 14));
      
      mDesignerLabel = new JLabel();
      mDesignerLabel.setText(Loc.translate("cadpanel.database.designer"));
      mDesignerLabel.setFont(new Font("", Font.BOLD, 14));
      
      // Setup this tab.
      //
      TGC_TParameterGroup group = new TGC_TParameterGroup(true);
      setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
      setBorder(BG_TBorderFactory.createDefaultTabBorder());
      add(new TGC_TParameterContainer(group, mDescription.getScrollPane(), Loc.translate("cadpanel.database.description"), true));
      // 18-pixel vertical gaps separate the description from each section.
      add(Box.createRigidArea(new Dimension(0,18))); 
      add(new TGC_TParameterContainer(group, mCustomerLabel, "", true));
      add(new TGC_TParameterContainer(group, mCustomerName.getScrollPane(), Loc.translate("cadpanel.database.name"), true));
      add(new TGC_TParameterContainer(group, mCustomerLocation.getScrollPane(), Loc.translate("cadpanel.database.location"), true));
      
      add(Box.createRigidArea(new Dimension(0,18))); 
      add(new TGC_TParameterContainer(group, mOwnerLabel, "", true));
      add(new TGC_TParameterContainer(group, mOwnerName.getScrollPane(), Loc.translate("cadpanel.database.name"), true));
      add(new TGC_TParameterContainer(group, mOwnerLocation.getScrollPane(), Loc.translate("cadpanel.database.location"), true));
      
      add(Box.createRigidArea(new Dimension(0,18))); 
      add(new TGC_TParameterContainer(group, mSalespersonLabel, "", true));
      add(new TGC_TParameterContainer(group, mSalespersonFirstName.getScrollPane(), Loc.translate("cadpanel.database.firstname"), true));
      add(new TGC_TParameterContainer(group, mSalespersonLastName.getScrollPane(), Loc.translate("cadpanel.database.lastname"), true));
     
      add(Box.createRigidArea(new Dimension(0,18))); 
      add(new TGC_TParameterContainer(group, mDesignerLabel, "", true));
      add(new TGC_TParameterContainer(group, mDesignerFirstName.getScrollPane(), Loc.translate("cadpanel.database.firstname"), true));
      add(new TGC_TParameterContainer(group, mDesignerLastName.getScrollPane(), Loc.translate("cadpanel.database.lastname"), true));
    
      // No lockers are added to this manager.
      mParameterManager = new TGC_TParameterManager();
          
      TGF_TDefaultOptionsModel model = (TGF_TDefaultOptionsModel) getModel();
      model.addOptionChangeListener(new OptionChangeHandler()); 
      
    }
    /**
     * Refreshes every field from the model; an exception is printed and skips the remaining
     * fields.
     */
    public void update()
    {
 
    try{
      mDescription.update();
      mCustomerName.update();
      mCustomerLocation.update();
      mOwnerName.update();
      mOwnerLocation.update();
      mSalespersonFirstName.update();
      mSalespersonLastName.update();
      mDesignerFirstName.update();
      mDesignerLastName.update();
      mParameterManager.update();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    }
    
    private class OptionChangeHandler implements TGF_IOptionChangeListener
    {
      public void optionChange(TGF_TOptionChangeEvent inEvent)
      {
        mParameterManager.update();
       }
    }
  
  }
// ==================END OF DATABASE TAB PANEL==================================================================   
 
  
   
  
  /**
   * Model representing options used by the run layout panel.
   */
  @SuppressWarnings("deprecation")
  public static class RunLayoutOptionsModel extends TGF_TDefaultOptionsModel
  {

    /**
     * Public constructor.
     */
    public RunLayoutOptionsModel()
    {
      // IsOutputSectionDisabled below always returns true, so the base's default output section
      // stays off and OutputTabPanel takes its place.
      super();
   
      // Enable the use of public parameters
      //
      setAllowPublicParameters(true);

  
    }

   
    /**
     * Tells whether the default output section is disabled.
     * 
     * @return true
     */
    public boolean IsOutputSectionDisabled()
    {
      // Do not use the default handling of the output section, as we have our own output panel
      return true;
    }
       

   /**
    * Stores the value through the base model, then fires a property change named iOptions with the
    * base's return value as the old value and the option name as the new value. For example,
    * setOption("SERVER", "cad1") reports SERVER, which ArtiosCADServerChangeListener relies on.
    */
   public Object setOption(String name, Object value)
   {
       
     Object result = super.setOption(name, value);

     firePropertyChange("iOptions", result, name);  
     return (result);
   }
   
   /**
    * Called before the option is validated.
    */
   public boolean OKToLaunch() throws Exception
   {
     // The base checks run first and any exception they throw propagates. The checks below then
     // throw on the first missing value, in the order server, units, position, nesting types,
     // workflow.
     boolean res = super.OKToLaunch();
     

    // Check server type is set or not to the artios CAD
    if (isBlank((String)getOption("SERVER")))
    {
      throw new TGFS_ELaunchException(Loc.translate("cadpanel.err.msg.SERVER"));
    }

    // Check measurement units .
    if (isBlank((String)getOption("UNITS")))
    {
      throw new TGFS_ELaunchException(Loc.translate("cadpanel.err.msg.UNITS"));      
    }
  
    // Check measurement Position.
    if (isBlank((String)getOption("POSITION")))
    {
      throw new TGFS_ELaunchException(Loc.translate("cadpanel.err.msg.POSITION"));      
    }
    
    // A null or empty nesting list blocks the launch; blank rows inside it are not checked.
    Vector layoutTypes = (Vector)getOption("NESTING_TYPES");
    if (layoutTypes == null || layoutTypes.size() == 0)
    {
      throw new TGFS_ELaunchException(Loc.translate("cadpanel.err.msg.NESTING_TYPE"));      
    }
      
    // Check launch workflow.
    Boolean isLaunchWF = (Boolean)getOption("IS_LAUNCH_WF");
    // The workflow is required only when launching is explicitly TRUE.
    if (Boolean.TRUE.equals(isLaunchWF) && isBlank((String)getOption("LAUNCH_WF")))
    {
      throw new TGFS_ELaunchException(Loc.translate("cadpanel.err.msg.LAUNCHWF"));      
    }
    
    // Returns the base result unchanged when every check passes.
    return (res);
   }
   
  /**
   * True for null, empty or whitespace-only text; despite the parameter name, it is used for every
   * required option.
   */
  private boolean isBlank(String serverType)
  {
    boolean res = false; 
    if (serverType == null || serverType.equals("") || serverType.trim().length() == 0)
    {
      res = true;
    }
    return res;
  }
   
  }  
  
  /**
   * The xpath-aware fields take their inputs from the model returned by getSWFTModel when there is
   * one, otherwise from the options model itself.
   */
  private BG_TFileInfo[] getInputs()
  {
    // If launched from SWFT, we have the SWFT model
    // available, use that one for the input files property,
    // otherwise, use the options.
    //
    if (iOptions.getSWFTModel() != null)
    {
      return (iOptions.getSWFTModel().getInputs());
    }
    
    return (iOptions.getInputs());
  }

 }
