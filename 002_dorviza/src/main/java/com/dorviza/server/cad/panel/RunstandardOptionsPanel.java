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
import com.barco.bg.core.server.ticket.AT_TSimpleType;
import com.barco.bg.core.server.ui.GenChooser.IResource;
import com.barco.bg.core.server.ui.GenChooser.ResourceFilter;
import com.barco.bg.core.server.ui.Message.Msg;
import com.barco.bg.core.server.ui.cfsedt.CFS_TManager;
import com.barco.bg.core.server.ui.general.BG_TButton;
import com.barco.bg.core.server.ui.general.BG_TInfoPane;
import com.barco.bg.core.server.ui.general.BG_TOptionDialog;
import com.barco.bg.core.server.ui.general.BG_TPackedBorderLayout;
import com.barco.bg.core.server.ui.general.BG_TSwingUtilities;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.smartnames.SN_TLabel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TTextField;
import com.barco.bg.core.server.ui.general.smartnames.SN_TTextTableCellRenderer;
import com.barco.bg.core.server.ui.tgc.TGC_TComboBox;
import com.barco.bg.core.server.ui.tgc.TGC_TListTable;
import com.barco.bg.core.server.ui.tgc.TGC_TRadioGroup2;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartDestinationSelector;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextField;
import com.barco.bg.core.server.ui.tgc.format.TGC_THashtableFormatterAdapter;
import com.barco.bg.core.server.ui.tgc.format.TGC_TTextFieldFormatter;
import com.barco.bg.core.server.ui.tgc.panel.TGC_ILocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TComboBoxValidator;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterBox;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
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
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

/**
 * Most widget fields stay null until the first update() runs initialize(). The model is created
 * once in the constructor and shared by the panel, its dialogs and its listeners.
 */
public class RunstandardOptionsPanel extends TGF_TAbstractOptionsPanel
{
	// configuration server.
	private static final String CFS_CAD_SERVERS_KEY = "/Resources/CAD/Servers";

	// option keys.
	public static final String sServer = "SERVER";
	/**
	 * Each key below is the string under which a value is stored in the options model. The widgets
	 * bind to the model by these exact strings, so renaming one moves where the value is stored.
	 * OKToLaunch requires the board code to be non-blank.
	 */
	public static final String sBoardCode = "BOARD_CODE";
	public static final String sBoardDescription = "BOARD_DESC";
	public static final String sGrainDirection = "GRAIN_DIRECTION";
	public static final String sUnits = "UNITS";
	public static final String sPrintSide = "PRINT_SIDE";
	public static final String sCommandScript = "COMMAND_SCRIPT";
	/**
	 * Holds "xpath" or "smartname", written by the standard variables radio group. The revealers
	 * set up in initialize() show the matching widgets, and TPCL sets "xpath" when the option is
	 * unset.
	 */
	public static final String sSelectType = "selectType";
	public static final String sProjectName = "PROJECT_NAME";
	public static final String sVersion = "VERSION";
	public static final String sDocumentName = "ENT_STD_NAME";
	/**
	 * Holds "styleCatalog" or "nonStyleCatalog", written by the radio group in either option
	 * dialog. It picks the card shown in that dialog and which option setStandardNameLabel reads.
	 * Any other value, including null, is handled like "nonStyleCatalog".
	 */
	public static final String sStyleCatalog = "STYLE_CATALOG";
	public static final String sEnterpriseStyleCatalogName = "ENTERPRISE_STYLE_CATALOG_NAME";
	public static final String sStandardStyleCatalogName = "STANDARD_STYLE_CATALOG_NAME";
	/**
	 * Path chosen in TStandardEditionPathPanel. It becomes the label text for a Conventional
	 * server when the style catalog is not used.
	 */
	public static final String sStandardPath = "STANDARD_PATH";	
	
	// database info option keys.
	public static final String sDescription = "DESIGN_DESC";
	/**
	 * These keys, together with DESIGN_DESC above, are edited by DatabaseInfoDialog. None of them
	 * is checked by OKToLaunch.
	 */
	public static final String sCustomerName = "CUSTOMER_NAME";
	public static final String sCustomerLocation = "CUSTOMER_LOCATION";
	public static final String sOwnerName = "OWNER_NAME";
	public static final String sOwnerLocation = "OWNER_LOCATION";
	public static final String sSalespersonFirstName = "SALESPERSON_FIRST_NAME";
	public static final String sSalespersonLastName = "SALESPERSON_LAST_NAME";
	public static final String sDesignerFirstName = "DESIGNER_FIRST_NAME";
	public static final String sDesignerLastName = "DESIGNER_LAST_NAME";

	// model.
	private RunstandardOptionsModel iOptions;

	// tree to keep the config file in.
	private BG_TTree mCfsServers = null;

	// cad server selection combo.
	private TGC_TComboBox mServer;

	// smart name model.
	private SN_TModel mTemplateModel;

	// standard name label.
	private SN_TLabel mStandardNameLabel;

	// board code field.
	private TGC_TTemplateTextField mBoardCode;

	// board description field.
	private TGC_TTemplateTextField mBoardDesc;

	// grain direction field.
	private TGC_TSmartCombo mGrainDirection;

	// units field.
	private TGC_TSmartCombo mUnits;

	// print side combo.
	private TGC_TSmartCombo mPrintSide;

	// command script field.
	private TGC_TTemplateTextField mCommandScript;
	
	// xpath / table selection for the standard variables.
	private TGC_TRadioGroup2 iRadioGrp;

	// event broker handler that detects server-side changes in the
	// configuration settings for CAD servers
	private EventBrokerHandler mEventBrokerHandler = new EventBrokerHandler();

	/**
	 * Select button that opens the option dialog matching the server's type. It starts disabled,
	 * and AttachInputFilesLocker in the parameter manager then decides when it is usable.
	 */
	private BG_TButton mEditOptionsButton;

	// parameter manager.
	private TGC_TParameterManager mParameterManager;

	// standard variables names, text field.
	private TGC_TTemplateTextField mNames;

	// standard variables values, text field.
	private TGC_TTemplateTextField mValues;

	// standard variables parameter table.
	private TGC_TListTable mParameters;

	// edit database info button.
	private BG_TButton mDatabaseInfoButton;

	// initialized flag.
	private boolean mInitialized = false;

	/**
	 * Runs once when the class is loaded, before any constructor. This adds the "cadpanel"
	 * localization database ahead of the first Loc.translate call in this class, including the one
	 * in ConfigureAction's constructor.
	 */
	static
	{
		Loc.addDatabase("cadpanel");
	}

	/**
	 * Creates a new <code>RunstandardOptionsPanel</code>.
	 */
	public RunstandardOptionsPanel()
	{
		// The model is created here and handed to the superclass. The next line casts it back, so
		// iOptions and getModel() refer to the same object throughout.
		super(new RunstandardOptionsModel());
		this.iOptions = (RunstandardOptionsModel) getModel();
	}		


	/**
	 * {@inheritDoc}
	 */
	public void update()
	{
		// Widgets are built lazily on the first call only. After that the flag stops initialize()
		// from adding a second set of components to the panel.
		if (!this.mInitialized)
		{
			this.initialize();
			this.mInitialized = true;
		}
		// The server list is re-read from the configuration server on each update, so servers
		// added or removed since the last call show up here.
		this.updateCadServers();
		this.mBoardCode.update();
		this.mBoardDesc.update();
		this.mGrainDirection.update();
		this.mUnits.update();
		this.iRadioGrp.update();
		this.mPrintSide.update();
		this.mCommandScript.update();
		this.mNames.update();
		this.mValues.update();
		this.mParameters.update();
		// The parameter manager runs after the widgets have reloaded, so its revealers, locker and
		// validator judge the current model values.
		this.mParameterManager.update();
		// The label needs the server type, which getServerType reads from the configuration
		// server. When that read fails it gets "", and setStandardNameLabel then leaves the label
		// text as it is.
		setStandardNameLabel(getServerType());
	}

	/**
	 * {@inheritDoc}
	 */
	public Dimension getPreferredSize()
	{
		// Enforces a minimum of 640 by 500 pixels while keeping anything larger; for example a
		// computed 500 by 700 becomes 640 by 700.
		Dimension preferredSize = super.getPreferredSize();
		preferredSize.width = Math.max(preferredSize.width, 640);
		preferredSize.height = Math.max(preferredSize.height, 500);
		return preferredSize;
	}

	/**
	 * Returns whether this option panel is packable or not.	
	 *
	 * @return <code>true</code>
	 */
	public boolean isPackable()
	{
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public void addNotify()
	{
		try
		{
			// removeNotify clears the handler, so a panel that is removed and added again needs a
			// fresh handler before it can register.
			if (this.mEventBrokerHandler == null)
			{
				this.mEventBrokerHandler = new EventBrokerHandler();
			}
			// Registers with the event broker so configuration changes under the server key
			// refresh the combo. Any failure is printed and swallowed, so super.addNotify still
			// runs.
			BG_TEBListener.GetInstance().AddEBListener(this.mEventBrokerHandler);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		super.addNotify();
	}

	/**
	 * {@inheritDoc}
	 */
	public void removeNotify()
	{
		// The superclass is told first, then the handler is taken off the event broker. A failure
		// there is printed, and the handler is still dropped.
		super.removeNotify();
		if (this.mEventBrokerHandler != null)
		{
			try
			{
				BG_TEBListener.GetInstance().RemoveEBListener(this.mEventBrokerHandler);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// Clearing the handler makes the unregister run at most once per registration.
			this.mEventBrokerHandler = null;
		}
	}

	/**
	 * Initializes the swing components for this option panel.
	 */
	private void initialize()
	{
		this.setOpaque(false);
		// One smart name model, built from the model's template names, is shared by every template
		// field, the label, the table renderers and the dialogs created later.
		this.mTemplateModel = new SN_TModel(this.iOptions.getTemplateNames());
		// The server combo starts with no choices; updateCadServers fills it on each update from
		// the configuration server.
		this.mServer = new TGC_TComboBox(this.iOptions, sServer, new Vector<String>(), new String[0]);
		this.mServer.setEditable(false);
		this.mServer.setDisplayName(Loc.translate("cadpanel.publishable.SERVER"));
		// These settings govern how the combo treats a stored value missing from its list and
		// whether it picks an entry by itself. The two texts after them are shown when nothing is
		// selected and when no servers are configured.
		this.mServer.setUnavailableChoiceAllowed(true);
		this.mServer.setAutoSelectAllowed(false);
		this.mServer.setPlaceholderText(Loc.translate("cadpanel.tab.nocadserselctd"));
		this.mServer.setEmptyListText(Loc.translate("cadpanel.tab.nocadsercngfd"));
		
		// Server row: the combo, then glue that pushes the Configure button to the right edge,
		// then the button.
		TGC_TParameterBox serverBox = new TGC_TParameterBox();
		serverBox.add(this.mServer, "None");
		serverBox.add(Box.createHorizontalGlue());
		serverBox.add(new BG_TButton(new ConfigureAction()));

		// Disabled at first; from then on the locker registered in the parameter manager decides
		// whether it is enabled.
		this.mEditOptionsButton = new BG_TButton(Loc.translate("cadpanel.button.SELECT"));
		this.mEditOptionsButton.addActionListener(new EditOptionsHandler());
		this.mEditOptionsButton.setEnabled(false);
		
		// Starts with the grey placeholder text. setStandardNameLabel and the dialogs' yes()
		// methods replace it with the chosen standard's name.
		this.mStandardNameLabel = new SN_TLabel(this.mTemplateModel);
		this.mStandardNameLabel.setMinimumWidth(0);
		this.mStandardNameLabel.setAutoCreateDefaultToolTipText(true);
		this.mStandardNameLabel.setText(Loc.translate("cadpanel.label.standardName.VALUE"));
		this.mStandardNameLabel.setForeground(Color.GRAY);		
		
		TGC_TParameterBox boxStandardName = new TGC_TParameterBox();
		boxStandardName.add(this.mStandardNameLabel);
		boxStandardName.add(Box.createHorizontalGlue());
		boxStandardName.add(this.mEditOptionsButton);		

		// Each template field from here on accepts literal text or an "xpath:" expression with its
		// editor. Each is handed the job inputs from getInputs.
		this.mBoardCode = new TGC_TTemplateTextField(this.iOptions, sBoardCode, this.mTemplateModel);
		this.mBoardCode.setDisplayName(Loc.translate("cadpanel.publishable.BOARD_CODE"));
		this.mBoardCode.setSupportedSchemes(new String[]
																		{ "xpath:" });
		this.mBoardCode.installXPathEditor();
		this.mBoardCode.setInputs(getInputs());
		this.mBoardCode.setToolTipText(Loc.translate("cadpanel.ttip.BOARD_CODE"));

		this.mBoardDesc = new TGC_TTemplateTextField(this.iOptions, sBoardDescription, this.mTemplateModel);
		this.mBoardDesc.setDisplayName(Loc.translate("cadpanel.publishable.BOARD_DESC"));
		this.mBoardDesc.setSupportedSchemes(new String[]
		{ "xpath:" });
		this.mBoardDesc.installXPathEditor();
		this.mBoardDesc.setInputs(getInputs());
		this.mBoardDesc.setToolTipText(Loc.translate("cadpanel.ttip.BOARD_DESC"));

		// The localized texts line up, position by position, with the values "", "Vertical" and
		// "Horizontal", so the empty entry comes first. Being editable, the combo also takes other
		// text or an xpath expression.
		String[] keys = new String[]
		{ Loc.translate("cadpanel.graindirection.fromstandardordesign"), Loc.translate("cadpanel.graindirection.vertical"), Loc.translate("cadpanel.graindirection.horizontal") };
		this.mGrainDirection = new TGC_TSmartCombo(this.iOptions, sGrainDirection, new Vector<String>(Arrays.asList("","Vertical", "Horizontal")), keys, this.mTemplateModel.GetTName());
		this.mGrainDirection.setEditable(true);
		this.mGrainDirection.setDisplayName(Loc.translate("cadpanel.publishable.GRAIN_DIRECTION"));
		this.mGrainDirection.setSupportedSchemes(new String[]
	  { "xpath:" });
		this.mGrainDirection.installXPathEditor();
		this.mGrainDirection.setInputs(getInputs());
		this.mGrainDirection.setToolTipText(Loc.translate("cadpanel.ttip.GRAIN_DIRECTION"));

		// Choices are "", "mm" and "inch", used for both values and texts. The editable combo also
		// takes other text or an xpath expression, and OKToLaunch rejects a blank value.
		this.mUnits = new TGC_TSmartCombo(this.iOptions, sUnits, new Vector<String>(Arrays.asList("", "mm", "inch")), new String[]
		{ "", "mm", "inch" }, this.mTemplateModel.GetTName());
		this.mUnits.setEditable(true);
		this.mUnits.setDisplayName(Loc.translate("cadpanel.publishable.UNITS"));
		this.mUnits.setSupportedSchemes(new String[]
	   
		{ "xpath:" });
		this.mUnits.installXPathEditor();
		this.mUnits.setInputs(getInputs());
		this.mUnits.setToolTipText(Loc.translate("cadpanel.ttip.UNITS"));

		// Same pattern as units with "", "Inside" and "Outside"; a blank print side also blocks
		// launch.
		this.mPrintSide = new TGC_TSmartCombo(this.iOptions, sPrintSide, new Vector<String>(Arrays.asList("","Inside", "Outside")), new String[]
		{"", "Inside", "Outside" }, this.mTemplateModel.GetTName());
		this.mPrintSide.setEditable(true);
		this.mPrintSide.setDisplayName(Loc.translate("cadpanel.publishable.PRINT_SIDE"));
		this.mPrintSide.setSupportedSchemes(new String[]
	  { "xpath:" });
		this.mPrintSide.installXPathEditor();
		this.mPrintSide.setInputs(getInputs());
		this.mPrintSide.setToolTipText(Loc.translate("cadpanel.ttip.PRINT_SIDE"));

		// Command script field; unlike board code, units and print side, it is not checked by
		// OKToLaunch.
		this.mCommandScript = new TGC_TTemplateTextField(this.iOptions, sCommandScript, this.mTemplateModel);
		this.mCommandScript.setDisplayName(Loc.translate("cadpanel.publishable.COMMAND_SCRIPT"));
		this.mCommandScript.setSupportedSchemes(new String[]
		{ "xpath:" });
		this.mCommandScript.installXPathEditor();
		this.mCommandScript.setInputs(getInputs());
		this.mCommandScript.setToolTipText(Loc.translate("cadpanel.ttip.COMMAND_SCRIPT"));
	
		// Stores "xpath" or "smartname" under sSelectType, and the parameter manager shows the
		// matching set of containers.
		this.iRadioGrp = new TGC_TRadioGroup2(this.iOptions, sSelectType, 
				new Object[] {"xpath", "smartname"}, 
				new String[] {Loc.translate("cadpanel.label.XPATH"), Loc.translate("cadpanel.label.TABLE")});
		this.iRadioGrp.setDisplayName(Loc.translate("cadpanel.publishable.STD_VARIABLES"));

		// The two buttons are laid out side by side in one row, which is placed under the standard
		// variables heading below.
		JRadioButton[] buttons = this.iRadioGrp.GetRadioButtons();
		
		TGC_TParameterBox boxXPathTable = new TGC_TParameterBox();
		boxXPathTable.add(buttons[0]);
		boxXPathTable.add(buttons[1]);
		
		// Constructing TPCL sets sSelectType to "xpath" when it is unset, before update() first
		// reloads the radio group and revealers. The listener then resets the label to its
		// placeholder whenever the server option changes.
		this.iOptions.addPropertyChangeListener(new TPCL(this.iOptions));

		// Names and values are stored under VARIABLE_NAMES and VARIABLE_VALUES. Their containers
		// are revealed only for the "xpath" selection.
		this.mNames = new TGC_TTemplateTextField(this.iOptions, "VARIABLE_NAMES", this.mTemplateModel);
		this.mNames.setDisplayName(Loc.translate("cadpanel.publishable.VARIABLE_NAMES"));
		this.mNames.setSupportedSchemes(new String[]
		{ "xpath:" });
		this.mNames.installXPathEditor();
		this.mNames.setInputs(getInputs());
		
		this.mValues = new TGC_TTemplateTextField(this.iOptions, "VARIABLE_VALUES", this.mTemplateModel);
		this.mValues.setDisplayName(Loc.translate("cadpanel.publishable.VARIABLE_VALUES"));
		this.mValues.setSupportedSchemes(new String[]
		{ "xpath:" });
		this.mValues.installXPathEditor();
		this.mValues.setInputs(getInputs());
		
		// The table stores a list of hashtables under STANDARD_VARIABLES, each with KEY and VALUE,
		// and edits rows through ParameterEditor. Duplicates are disallowed, and
		// StandardVariableEqualityComparator treats two rows whose keys differ only in case as
		// duplicates.
		this.mParameters = new TGC_TListTable(this.iOptions, "STANDARD_VARIABLES");
		this.mParameters.setInnerDragAndDropEnabled(true);
		this.mParameters.setEditor(new ParameterEditor());
		this.mParameters.setColumnCount(2);
		this.mParameters.setColumnName(0, Loc.translate("cadpanel.stand.var.NAME"));
		this.mParameters.setColumnName(1, Loc.translate("cadpanel.stand.var.VALUE"));
		this.mParameters.setDuplicatesAllowed(false);
		this.mParameters.setEqualityComparator(new StandardVariableEqualityComparator());
		// Both columns render through the shared smart name model: column 0 from each row's KEY
		// entry and column 1 from its VALUE entry.
		this.mParameters.setCellRenderer(0, new SN_TTextTableCellRenderer(this.mTemplateModel, new TGC_THashtableFormatterAdapter("KEY", new TGC_TTextFieldFormatter())));
		this.mParameters.setCellRenderer(1, new SN_TTextTableCellRenderer(this.mTemplateModel, new TGC_THashtableFormatterAdapter("VALUE", new TGC_TTextFieldFormatter())));
		// Describes each list item as two SmartText fields, KEY and VALUE, with the same localized
		// captions as the columns.
		this.mParameters.setTypeInfo(new AT_TListType(new Vector<String>(Arrays.asList("KEY", "VALUE")), new Vector<String>(Arrays.asList(Loc.translate("cadpanel.stand.var.NAME"),
				Loc.translate("cadpanel.stand.var.VALUE"))), new Vector<AT_ITypeInfo>(Arrays.asList(new AT_ITypeInfo[]
		{ new AT_TSimpleType(AT_TSimpleType.Type.SmartText), new AT_TSimpleType(AT_TSimpleType.Type.SmartText) }))));
		this.mParameters.setDisplayName(Loc.translate("cadpanel.publishable.PARAMETERS"));

		// Opens DatabaseInfoDialog. The button sits in an unlabelled container at the bottom of
		// the panel.
		this.mDatabaseInfoButton = new BG_TButton(Loc.translate("cadpanel.button.database.info"));
		
		this.mDatabaseInfoButton.addActionListener(new DatabaseInfoHandler());

		// One group shared by every container of the main panel.
		TGC_TParameterGroup group = new TGC_TParameterGroup(true);

		// Three info panes with headings, each revealed in one mode only by the revealers below.
		// The first and the third share the SET_CAD_DIMENSIONS heading and serve the xpath and
		// table modes. The XML element pane belongs to the xpath mode.
		BG_TInfoPane standardVariables = new BG_TInfoPane(boxXPathTable, Loc.translate("cadpanel.label.SET_CAD_DIMENSIONS"));
		BG_TInfoPane xmlElementPane = new BG_TInfoPane(boxXPathTable, Loc.translate("cadpanel.label.XML_ELEMENT"));
		BG_TInfoPane cDim = new BG_TInfoPane(boxXPathTable, Loc.translate("cadpanel.label.SET_CAD_DIMENSIONS"));

		this.setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		this.setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));
		
		// Containers are kept in locals because the revealers and the server validator below must
		// refer to the same instances that are added to the panel.
		TGC_TParameterContainer namesContainer = new TGC_TParameterContainer(group, this.mNames.getScrollPane(), Loc.translate("cadpanel.label.VARIABLE_NAMES"), true);
		TGC_TParameterContainer valuesContainer = new TGC_TParameterContainer(group, this.mValues.getScrollPane(), Loc.translate("cadpanel.label.VARIABLE_VALUES"), true);
		TGC_TParameterContainer xpathInfoContainer = new TGC_TParameterContainer(group, standardVariables, "", true);
		TGC_TParameterContainer xmlElementContainer = new TGC_TParameterContainer(group, xmlElementPane, "", true);
		TGC_TParameterContainer tableInfoContainer = new TGC_TParameterContainer(group, cDim, "", true);
		TGC_TParameterContainer parametersContainer = new TGC_TParameterContainer(group, this.mParameters, "", true);
		TGC_TParameterContainer serverContainer = new TGC_TParameterContainer(group, serverBox, Loc.translate("cadpanel.label.CAD_SERVER"), true);
		TGC_TParameterContainer databaseButtonContainer = new TGC_TParameterContainer(group, this.mDatabaseInfoButton, "", false);

		// The order of these adds is the top-to-bottom order on screen: server, standard name,
		// board fields, format options, command script, standard variables, then the database info
		// button.
		this.add(serverContainer);
		this.add(TGC_TParameterSeparator.createGradientSeparator());
		this.add(new TGC_TParameterContainer(group, boxStandardName, Loc.translate("cadpanel.label.STANDARD_NAME"),
			true));
		this.add(new TGC_TParameterContainer(group, this.mBoardCode.getScrollPane(), Loc.translate("cadpanel.label.BOARD_CODE"), true));
		this.add(new TGC_TParameterContainer(group, this.mBoardDesc.getScrollPane(), Loc.translate("cadpanel.label.BOARD_DESC"), true));
		this.add(TGC_TParameterSeparator.createGradientSeparator());
		this.add(new TGC_TParameterContainer(group, this.mGrainDirection, Loc.translate("cadpanel.label.GRAIN_DIRECTION"), true));
		this.add(new TGC_TParameterContainer(group, this.mUnits, Loc.translate("cadpanel.label.UNITS"), true));
		this.add(new TGC_TParameterContainer(group, this.mPrintSide, Loc.translate("cadpanel.label.PRINT_SIDE"), true));
		this.add(new TGC_TParameterContainer(group, this.mCommandScript.getScrollPane(), Loc.translate("cadpanel.label.COMMAND_SCRIPT"), true));
		this.add(TGC_TParameterSeparator.createGradientSeparator());
		// Both standard variable groups are added here. The revealers below hide the group that
		// does not match sSelectType.
		this.add(new TGC_TParameterContainer(group, boxXPathTable, Loc.translate("cadpanel.label.STANDARD_VARIABLES"), true));
		this.add(tableInfoContainer);
		this.add(parametersContainer);
		this.add(xpathInfoContainer);
		this.add(namesContainer);
		this.add(valuesContainer);		
		this.add(xmlElementContainer);	
		this.add(Box.createRigidArea(new Dimension(0, 10)));
		this.add(databaseButtonContainer);
		
		// Holds the revealers, the locker and the validator. update() and OptionChangeHandler
		// rerun it so they follow the model.
		this.mParameterManager = new TGC_TParameterManager();

	  // Table mode ("smartname") reveals the table heading and the table. XPath mode reveals the
	  // XPath heading, the names and values fields, and the XML element pane.
	  this.mParameterManager.addRevealer(tableInfoContainer, new TGC_TParameterRevealer(getModel(), sSelectType, "smartname"));	  	  	  
	  this.mParameterManager.addRevealer(parametersContainer, new TGC_TParameterRevealer(getModel(), sSelectType, "smartname"));		 
	  this.mParameterManager.addRevealer(xpathInfoContainer, new TGC_TParameterRevealer(getModel(), sSelectType, "xpath"));	  
	  this.mParameterManager.addRevealer(namesContainer, new TGC_TParameterRevealer(getModel(), sSelectType, "xpath"));	  
	  this.mParameterManager.addRevealer(valuesContainer, new TGC_TParameterRevealer(getModel(), sSelectType, "xpath"));	  	
	  this.mParameterManager.addRevealer(xmlElementContainer, new TGC_TParameterRevealer(getModel(), sSelectType, "xpath"));
		// Locks the Select button while no server, or the server named "None", is selected.
		this.mParameterManager.addLocker(this.mEditOptionsButton, new AttachInputFilesLocker());
		// Ties the server heading to the combo's validity, so an unusable server choice is flagged
		// next to its heading.
		this.mParameterManager.addValidator(serverContainer.getLabel(), new TGC_TComboBoxValidator(this.mServer));
		
		((TGF_TDefaultOptionsModel) this.getModel()).addOptionChangeListener(new OptionChangeHandler());
		
	}
	
	/**
	 * The <code>DatabaseInfoHandler</code> should handle the editting of the database info options.
	 */
	private class DatabaseInfoHandler implements ActionListener
	{
		/**
		 * Opens DatabaseInfoDialog modally and centered on the screen; the call blocks until the
		 * dialog closes.
		 */
		public void actionPerformed(ActionEvent e)
		{
			Window parent = SwingUtilities.getWindowAncestor(RunstandardOptionsPanel.this);
			DatabaseInfoDialog dialog = new DatabaseInfoDialog(parent, RunstandardOptionsPanel.this.getModel());
			dialog.pack();
			dialog.setModal(true);
			dialog.setLocationRelativeTo(null);				
			dialog.setVisible(true);
		}
	}
	
	/**
	 * The <code>DatabaseInfoDialog</code> contains database info options to be edited
	 */
	private class DatabaseInfoDialog extends BG_TOptionDialog
	{
		/**
		 * Every field is bound to the panel's model iOptions and the shared smart name model, so
		 * edits are written into the job's options.
		 */
		private TGC_TTemplateTextField mDescription, mCustomerName, mCustomerLocation, mOwnerName, 
		mOwnerLocation, mSalespersonFirstName, mSalespersonLastName, mDesignerFirstName, mDesignerLastName;
		
		private JLabel mCustomerLabel, mOwnerLabel, mSalespersonLabel, mDesignerLabel;

		/**
		 * Builds nine template fields that accept xpath schemes and carry the panel's inputs, plus
		 * four section headings, in one vertical layout. It then loads the fields from the model
		 * and sizes the dialog.
		 */
		public DatabaseInfoDialog(Window owner, TGF_IOptions options)
		{
			super(owner);
			setTitle(Loc.translate("cadpanel.label.DATABASE_DIALOG_TITLE"));
			this.setResizable(false);
			
			mDescription = new TGC_TTemplateTextField(iOptions, sDescription, mTemplateModel);
			mDescription.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
			mDescription.installXPathEditor();
			mDescription.setInputs(getInputs());
			mDescription.setDisplayName(Loc.translate("cadpanel.ttip.description"));
			
			mCustomerName = new TGC_TTemplateTextField(iOptions, sCustomerName, mTemplateModel);
			mCustomerName.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
			mCustomerName.installXPathEditor();
			mCustomerName.setInputs(getInputs());
			mCustomerName.setDisplayName(Loc.translate("cadpanel.ttip.customername"));
			
			mCustomerLocation = new TGC_TTemplateTextField(iOptions, sCustomerLocation, mTemplateModel);
			mCustomerLocation.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
			mCustomerLocation.installXPathEditor();
			mCustomerLocation.setInputs(getInputs());
			mCustomerLocation.setDisplayName(Loc.translate("cadpanel.ttip.customerlocation"));

			mOwnerName = new TGC_TTemplateTextField(iOptions, sOwnerName, mTemplateModel);
			mOwnerName.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
			mOwnerName.installXPathEditor();
			mOwnerName.setInputs(getInputs());
			mOwnerName.setDisplayName(Loc.translate("cadpanel.ttip.ownername"));

			mOwnerLocation = new TGC_TTemplateTextField(iOptions, sOwnerLocation, mTemplateModel);
			mOwnerLocation.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
			mOwnerLocation.installXPathEditor();
			mOwnerLocation.setInputs(getInputs());
			mOwnerLocation.setDisplayName(Loc.translate("cadpanel.ttip.ownerlocation"));

			mSalespersonFirstName = new TGC_TTemplateTextField(iOptions, sSalespersonFirstName, mTemplateModel);
			mSalespersonFirstName.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
			mSalespersonFirstName.installXPathEditor();
			mSalespersonFirstName.setInputs(getInputs());
			mSalespersonFirstName.setDisplayName(Loc.translate("cadpanel.ttip.salespersonfirstname"));

			mSalespersonLastName = new TGC_TTemplateTextField(iOptions, sSalespersonLastName, mTemplateModel);
			mSalespersonLastName.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
			mSalespersonLastName.installXPathEditor();
			mSalespersonLastName.setInputs(getInputs());
			mSalespersonLastName.setDisplayName(Loc.translate("cadpanel.ttip.salespersonlastname"));

			mDesignerFirstName = new TGC_TTemplateTextField(iOptions, sDesignerFirstName, mTemplateModel);
			mDesignerFirstName.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
			mDesignerFirstName.installXPathEditor();
			mDesignerFirstName.setInputs(getInputs());
			mDesignerFirstName.setDisplayName(Loc.translate("cadpanel.ttip.designerfirstname"));
			
			mDesignerLastName = new TGC_TTemplateTextField(iOptions, sDesignerLastName, mTemplateModel);
			mDesignerLastName.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
			mDesignerLastName.installXPathEditor();
			mDesignerLastName.setInputs(getInputs());
			mDesignerLastName.setDisplayName(Loc.translate("cadpanel.ttip.designerlastname"));
			
			// Section headings are bold 14-point labels, placed in containers with empty captions.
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
					
			// Layout: the description comes first, then the customer, owner, salesperson and
			// designer sections, each headed by its label and separated by 18-pixel gaps.
			TGC_TParameterGroup group = new TGC_TParameterGroup(true);
			JPanel m_optionsPanel = new JPanel();
			m_optionsPanel.setOpaque(false);
			m_optionsPanel.setLayout(new BoxLayout(m_optionsPanel, BoxLayout.PAGE_AXIS));
			
			m_optionsPanel.add(new TGC_TParameterContainer(group, mDescription.getScrollPane(), Loc.translate("cadpanel.database.description"), true));
			m_optionsPanel.add(Box.createRigidArea(new Dimension(0, 18)));			
			m_optionsPanel.add(new TGC_TParameterContainer(group, mCustomerLabel, "", true));					
			m_optionsPanel.add(new TGC_TParameterContainer(group, mCustomerName.getScrollPane(), Loc.translate("cadpanel.database.name"), true));
			m_optionsPanel.add(new TGC_TParameterContainer(group, mCustomerLocation.getScrollPane(), Loc.translate("cadpanel.database.location"), true));		
			m_optionsPanel.add(Box.createRigidArea(new Dimension(0, 18)));			
			m_optionsPanel.add(new TGC_TParameterContainer(group, mOwnerLabel, "", true));					
			m_optionsPanel.add(new TGC_TParameterContainer(group, mOwnerName.getScrollPane(), Loc.translate("cadpanel.database.name"), true));
			m_optionsPanel.add(new TGC_TParameterContainer(group, mOwnerLocation.getScrollPane(), Loc.translate("cadpanel.database.location"), true));		
			m_optionsPanel.add(Box.createRigidArea(new Dimension(0, 18)));			
			m_optionsPanel.add(new TGC_TParameterContainer(group, mSalespersonLabel, "", true));					
			m_optionsPanel.add(new TGC_TParameterContainer(group, mSalespersonFirstName.getScrollPane(), Loc.translate("cadpanel.database.firstname"), true));		
			m_optionsPanel.add(new TGC_TParameterContainer(group, mSalespersonLastName.getScrollPane(), Loc.translate("cadpanel.database.lastname"), true));	
			m_optionsPanel.add(Box.createRigidArea(new Dimension(0, 18)));			
			m_optionsPanel.add(new TGC_TParameterContainer(group, mDesignerLabel, "", true));					
			m_optionsPanel.add(new TGC_TParameterContainer(group, mDesignerFirstName.getScrollPane(), Loc.translate("cadpanel.database.firstname"), true));		
			m_optionsPanel.add(new TGC_TParameterContainer(group, mDesignerLastName.getScrollPane(), Loc.translate("cadpanel.database.lastname"), true));				
			
			// Fields are loaded only after the content is set. The dialog is then packed, and its
			// packed size becomes its minimum.
			this.setContent(m_optionsPanel);
			this.update();
			this.getYesButton().setVisible(true);
			this.getCancelButton().setVisible(true);
			
			pack();
			setMinimumSize(getSize());			
			setLocationRelativeTo(null);			
		}
		
		/**
		 * Keeps the dialog at least 550 by 530 pixels.
		 */
		public Dimension getPreferredSize()
		{
			Dimension preferredSize = super.getPreferredSize();
			preferredSize.width = Math.max(preferredSize.width, 550);
			preferredSize.height = Math.max(preferredSize.height, 530);
			return preferredSize;
		}		
		
		/**
		 * One try block covers all nine fields. An exception from one field is printed and the
		 * fields after it are not reloaded, but construction still completes.
		 */
		private void update()
		{
			try{
				this.mDescription.update();
				this.mCustomerName.update();
				this.mCustomerLocation.update();
				this.mOwnerName.update();
				this.mOwnerLocation.update();
				this.mSalespersonFirstName.update();
				this.mSalespersonLastName.update();
				this.mDesignerFirstName.update();
				this.mDesignerLastName.update();				
			}catch( Exception e )
			{
				e.printStackTrace();
			}
		}
		
		/**
		 * Both overrides only delegate to the base dialog.
		 */
		public void cancel()
		{
			super.cancel();		
		}
		
		public void yes()
		{			
			super.yes();						
		}
	}	

	/**
	 * Returns the configuration server proxy object.
	 *
	 * @return the configuration server proxy object.
	 * @throws Exception
	 *           when the configuration server proxy object could not be returned.
	 */
	private CFS_TProxy getConfigServerProxy() throws Exception
	{
		// Fetches the configuration server proxy from the model's proxy provider. Any failure
		// propagates to the caller, and both callers catch it.
		return (CFS_TProxy) this.iOptions.GetProxyProvider().getResource(CFS_TProxy.class);
	}

	/**
	 * Updates the CAD server combo box.
	 */
	private void updateCadServers()
	{
		// Stays null when the configuration read fails, which leaves the combo with an empty list.
		String[] childrenNames = null;
		try
		{
			// The tree is kept in mCfsServers, which getServerType also overwrites with a single
			// server's subtree.
			this.mCfsServers = (BG_TTree) this.getConfigServerProxy().Get(CFS_CAD_SERVERS_KEY);
			childrenNames = this.mCfsServers.GetChildrenList();
		}
		catch (Throwable e)
		{
			// Any failure, errors included, is printed and otherwise ignored.
			e.printStackTrace();
		}

		// sort in case insensitive way.
		String[] keys = new String[0];
		if (childrenNames != null && childrenNames.length > 0)
		{
			// Arrays.asList is backed by the array, so sorting the list reorders childrenNames
			// itself; for example {"beta", "Alpha", "gamma"} becomes {"Alpha", "beta", "gamma"}.
			Collections.sort(Arrays.asList(childrenNames), String.CASE_INSENSITIVE_ORDER);
			// The sorted names are copied into keys, which then serves as both the list of values
			// and the displayed texts.
			keys = new String[childrenNames.length];
			System.arraycopy(childrenNames, 0, keys, 0, childrenNames.length);
		}
		Vector<String> vector = new Vector<String>(Arrays.asList(keys));
		// Replaces the choices, then reloads the selection from the model.
		this.mServer.SetChoices(vector, keys);
		this.mServer.update();
	}

	/**
	 * This class listens to events on the event broker.
	 */
	private class EventBrokerHandler implements EB_IHandler
	{
		/**
		 * {@inheritDoc}
		 */
		public void HandleEvent(Hashtable<?, ?> hashtable)
		{
			// Reacts only to configuration server events; other event types are ignored.
			if ("CFS".equals(hashtable.get("Type")))
			{
				Object object = hashtable.get("Key");
				// The key must be a String starting with the servers path. A change to
				// "/Resources/CAD/Servers/Cad1/Type" triggers a refresh, as does any other key
				// with that prefix.
				if (object instanceof String && ((String) object).startsWith(CFS_CAD_SERVERS_KEY))
				{
					// Refills the combo, then reads the selected server's type again and rewrites
					// the label, since the type may have changed.
					RunstandardOptionsPanel.this.updateCadServers();
					String serverType = getServerType();
					setStandardNameLabel(serverType);				
				}
			}
		}
	}


	/**
	 * Edits the server configuration.
	 */
	private class ConfigureAction extends AbstractAction
	{
		/**
		 * The button caption is localized through the cadpanel database added in the static block.
		 */
		public ConfigureAction()
		{
			super(Loc.translate("cadpanel.button.CONFIGURE"));
		}

		/**
		 * {@inheritDoc}
		 */
		public void actionPerformed(ActionEvent e)
		{
			Window parent = SwingUtilities.getWindowAncestor(RunstandardOptionsPanel.this);
			// Opens the configuration editor for the named CAD editor class, passing the currently
			// stored server option.
			CFS_TManager.getInstance().openConfig(parent, "com.dorviza.server.cad.cfsedt.CFS_TCad", (String) RunstandardOptionsPanel.this.iOptions.getOption(sServer));
		}
	}

	/**
	 * The <code>ParameterEditor</code> performs editing on the parameter values. It creates a parameter
	 * dialog instance to display the parameter values.
	 */
	private class ParameterEditor implements TGC_TListTable.Editor
	{

		/**
		 * Blocks in the modal dialog and returns its value. That is null after Cancel; otherwise
		 * it is the edited table, which is the one passed in, or a new one when value was null.
		 */
		@Override
		public Hashtable<String, Object> editValue(Window window, Hashtable<String, Object> value)
		{
			ParameterDialog dialog = new ParameterDialog(window, value);
			dialog.setModal(true);
			dialog.setVisible(true);
			return dialog.getValue();
		}
	}

	/**
	 * The <code>ParameterDialog</code> display the parameter values for editing.
	 */
	private class ParameterDialog extends BG_TOptionDialog
	{
		/** The model value. */
		private Hashtable<String, Object> mValue;

		/** The original value. */
		private Hashtable<String, Object> iOriginalValue;

		/** The parameter key. */
		private TGC_TTemplateTextField mParameterKey;

		/** The parameter value. */
		private TGC_TTemplateTextField mParameterValue;

		/**
		 * Creates a new <code>ParameterDialog</code>.
		 * 
		 * @param owner
		 *          the parent window.
		 * @param value
		 *          the parameter values.
		 */
		public ParameterDialog(Window owner, Hashtable<String, Object> value)
		{
			// The base dialog is built first; initialize then fills it.
			super(owner);
			this.initialize(value);
		}

		/**
		 * {@inheritDoc}
		 */
		public void cancel()
		{
			// Clearing the value makes getValue, and so editValue, return null.
			this.mValue = null;
			super.cancel();
		}

		/**
		 * {@inheritDoc}
		 */
		public void yes()
		{
			// The window is committed first, so the duplicate check below sees the text that was
			// typed.
			BG_TSwingUtilities.commitWindow(this);
			StandardVariableEqualityComparator comparator = new StandardVariableEqualityComparator();

			// The check runs for a new entry, or when the key changed other than in case. Renaming
			// "Width" to "WIDTH" counts as unchanged and skips the check.
			if (this.iOriginalValue == null || !comparator.equals(this.iOriginalValue, this.mValue))
			{
				Vector<Hashtable<String, Object>> vector = (Vector<Hashtable<String, Object>>) RunstandardOptionsPanel.this.iOptions.getOption("STANDARD_VARIABLES");
				if (vector != null)
				{
					for (int i = 0; i < vector.size(); i++)
					{
						Hashtable<String, Object> hashtable = vector.get(i);
						// Skips a row that is the very object being edited; every other row is
						// compared by key, ignoring case.
						if (hashtable != this.mValue && comparator.equals(this.mValue, hashtable))
						{
							String key = (String) this.mValue.get("KEY");
							// An identical key gets the first message. A key that differs only in
							// case gets the second, which names both keys; for example "width"
							// against "Width".
							int choice = Msg.yesc(this, key.equals(hashtable.get("KEY")) ? Loc.translate("cadpanel.stand.var.alreadyexists.message1", key) : Loc.translate(
									"cadpanel.stand.var.alreadyexists.message2", key, hashtable.get("KEY")), Loc.translate("cadpanel.stand.var.alreadyexists.info"), Loc
									.translate("cadpanel.stand.var.alreadyexists.replace"));
							// 2: the user cancelled the replacement
							if (choice == 2)
							{
								return;
							}
						}
					}
				}
			}
			// Reached when no clash was found, or when every clash was answered with something
			// other than cancel. The base class then accepts the dialog with mValue kept as the
			// result.
			super.yes();
		}

		/**
		 * Initializes this parameter dialog with the parameter values.
		 * 
		 * @param value
		 *          the parameter value.
		 */
		private void initialize(Hashtable<String, Object> value)
		{
			// Modal, so ParameterEditor's setVisible call blocks until the dialog closes.
			this.setModal(true);
			this.setTitle(Loc.translate("cadpanel.dialog.title.STANDARD_VARIABLES"));
			// mValue is the caller's table, edited in place through the adapter below.
			this.mValue = value;
			// Remembers a copy of what the caller passed in, since the fields below edit that table
			// in place. Null means a new entry is being added, which
			// both the Add caption and the duplicate check in yes() depend on.
			this.iOriginalValue = (value == null) ? null : new Hashtable<String, Object>(value);

			// A new entry starts with empty KEY and VALUE strings, so the fields and the
			// comparator find strings rather than null.
			if (this.mValue == null)
			{
				this.mValue = new Hashtable<String, Object>();
				this.mValue.put("KEY", "");
				this.mValue.put("VALUE", "");
			}

			// The adapter presents the hashtable as options, so the two fields read and write its
			// KEY and VALUE entries.
			TGF_TOptionsAdapter adapter = new TGF_TOptionsAdapter(this.mValue);

			this.mParameterKey = new TGC_TTemplateTextField(adapter, "KEY", mTemplateModel);
			// Both fields are 25 columns wide.
			this.mParameterKey.setColumns(25);
			this.mParameterValue = new TGC_TTemplateTextField(adapter, "VALUE", mTemplateModel);
			this.mParameterValue.setColumns(25);

			TGC_TParameterGroup group = new TGC_TParameterGroup(true);
			JPanel optionsPanel = new JPanel(true);
			optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.PAGE_AXIS));

			optionsPanel.add(new TGC_TParameterContainer(group, this.mParameterKey.getScrollPane(), Loc.translate("cadpanel.label.stand.var.NAME"), true));
			optionsPanel.add(new TGC_TParameterContainer(group, this.mParameterValue.getScrollPane(), Loc.translate("cadpanel.label.stand.var.VALUE"), true));
			optionsPanel.add(Box.createVerticalGlue());

			this.setContent(optionsPanel);
			// update() loads the fields, then hands them the panel's inputs.
			this.update();
			// Tests the original argument rather than mValue, so only a new entry gets the Add
			// caption.
			if (value == null)
			{
				this.getYesButton().setText(Loc.translate("applications.caption.ADD"));
			}
			this.getYesButton().setVisible(true);
			this.getCancelButton().setVisible(true);
			// The packed size becomes the minimum size, and the dialog is centered on the screen.
			this.pack();
			this.setMinimumSize(this.getSize());
			this.setLocationRelativeTo(null);
		}

		/**
		 * Gets the parameter value.
		 * 
		 * @return the parameter value.
		 */
		private Hashtable<String, Object> getValue()
		{
			// Null after Cancel; otherwise the table the fields wrote into.
			return this.mValue;
		}

		/**
		 * Updates this parameter dialog.
		 */
		private void update()
		{
			// Reloads both fields from mValue and refreshes their inputs from the panel.
			this.mParameterKey.update();
			this.mParameterValue.update();
			this.mParameterKey.setInputs(RunstandardOptionsPanel.this.getInputs());
			this.mParameterValue.setInputs(RunstandardOptionsPanel.this.getInputs());
		}
	}

	/**
	 * The <code>StandardVariableEqualityComparator</code> is used to compare standard variables.
	 */
	static private class StandardVariableEqualityComparator implements TGC_TListTable.EqualityComparator
	{
		/**
		 * {@inheritDoc}
		 */
		public boolean equals(Hashtable<String, Object> value1, Hashtable<String, Object> value2)
		{
			// Both tables must hold a String under KEY, and value1's key must not be null. For
			// example, "Width" and "WIDTH" are equal, but "Width" and "Widths" are not.
			return ((String) value1.get("KEY")).equalsIgnoreCase((String) value2.get("KEY"));
		}
	}

	/**
	 * The <code>TPCL</code> defaults the standard variables selection to xpath and resets the
	 * standard name label when the server option changes.
	 */
	private class TPCL implements PropertyChangeListener
	{
		/**
		 * Construction sets sSelectType to "xpath" when it is unset. This happens in initialize()
		 * before the radio group and the revealers first read it.
		 */
		public TPCL(TGF_TAbstractOptionsModel model)
    {
	    if (model.getOption(sSelectType) == null)
	    {
	    	model.setOption(sSelectType, "xpath");
	    }
    }
		
		/**
		 * {@inheritDoc}
		 */
		public void propertyChange(PropertyChangeEvent event)
		{
			// The model fires the option name as the new value. This therefore matches a change of
			// the server option and puts the label back to its placeholder until a standard is
			// chosen for the new server.
			if (event.getNewValue().equals(sServer)) 
			{
				mStandardNameLabel.setText(Loc.translate("cadpanel.label.standardName.VALUE"));	
			}
			
		}
	}
	
	/**
	 * The <code>RunstandardOptionsModel</code> holds the runstandard
	 * document builder options.
	 */
	static public class RunstandardOptionsModel extends TGF_TDefaultOptionsModel
	{
		/** The default constructor. */
		public RunstandardOptionsModel()
		{
			// Builds an empty model that allows public parameters.
			super();
			this.setAllowPublicParameters(true);
		}
		
		/**
		 * Sets the value of the option with the specified name
		 * to the specified value.
		 *
		 * @param name
		 *          the option name.
		 * @param value
		 *          the option value.
		 * @return the old value.
		 */
		public Object setOption(String name, Object value)
		{
			// Fires with the option's previous value as the old value, and the option name, not
			// the new value, as the new value. Every listener in this file reads getNewValue() as
			// the key that changed.
			Object old = super.setOption(name, value);
			firePropertyChange("iOptions", old, name);
			return old;
		}

		/**
		 * Indicates whether adequate objects, or valid conditions, exist for a successful launch.
		 * 
		 * @return the result of the default check.
		 * @throws TGFS_ELaunchException
		 *           when the server, board code, units or print side option is blank.
		 */
		public boolean OKToLaunch() throws Exception
		{
			// The base check runs first, and its result is what gets returned. The four required
			// options are then tested in order and the first blank one throws, so a blank server
			// is reported even when other fields are also blank.
			boolean okLaunch = super.OKToLaunch();

			// Each option is cast to String, so the model must hold strings under these keys. For
			// example, a server of "   " counts as blank and throws the server message.
			if ( isBlank((String) getOption(sServer)))
			{
				throw new TGFS_ELaunchException(Loc.translate("cadpanel.err.msg.SERVER"));
			}  
			
			if ( isBlank((String) getOption(sBoardCode)))
			{
				throw new TGFS_ELaunchException(Loc.translate("cadpanel.err.msg.BOARD_CODE"));
			}			

			
			if ( isBlank((String) getOption(sUnits)))
			{
				throw new TGFS_ELaunchException(Loc.translate("cadpanel.err.msg.UNITS"));
			}
			

			if ( isBlank((String) getOption(sPrintSide)))
			{
				throw new TGFS_ELaunchException(Loc.translate("cadpanel.err.msg.PRINT_SIDE"));
			}
			
			return okLaunch;
		}
		
		/**
		 * True for null, "" or whitespace only, otherwise false. For example, " \t" trims to
		 * length 0 and is blank, while " mm " is not.
		 */
		private boolean isBlank(String value)
		{
			boolean blank = false;
			
			if (value == null || value.equals("") || value.trim().length() == 0)
				return true;
			
			return blank;
		}
	}


	/**
	 * A <code>TStandardStyleCatalogPanel</code> editor panel.
	 */
	private class TStandardStyleCatalogPanel extends JPanel
	{
		/** The standard style catalog option. */
		private TGC_TTemplateTextField mStandardStyleCatalogName;

		/**
		 * Card shown under "styleCatalog" in StandardOptionsDialog. Its one field edits the
		 * standard style catalog name, which becomes the label text.
		 */
		TStandardStyleCatalogPanel(TGC_TParameterGroup group)
		{
			super(new BorderLayout());
			
			this.mStandardStyleCatalogName = new TGC_TTemplateTextField(iOptions, sStandardStyleCatalogName, mTemplateModel);
			this.mStandardStyleCatalogName.setSupportedSchemes(new String[] {"xpath:"}); 
			this.mStandardStyleCatalogName.installXPathEditor(); 
			this.mStandardStyleCatalogName.setToolTipText(Loc.translate("cadpanel.ttip.standard.WORKSPACE_NAME"));
			
			JPanel fields = new JPanel();
			fields.setLayout(new BoxLayout(fields, BoxLayout.PAGE_AXIS));
			
			fields.add( new TGC_TParameterContainer(group, this.mStandardStyleCatalogName.getScrollPane(), Loc.translate("cadpanel.label.WORKSPACE_NAME"), true) );
			
			// Placing the fields in the north area keeps them at the top when the card is taller
			// than they are.
			this.add(fields, BorderLayout.NORTH);
		}	
		
		/**
		 * Reloads the field from the model; called from the owning dialog's update().
		 */
		void update()
		{
			this.mStandardStyleCatalogName.update();
		}

	}

	/**
	 * A <code>TEnterpriseStyleCatalogPanel</code> editor panel.
	 */
	private class TEnterpriseStyleCatalogPanel extends JPanel
	{
		/** The enterprise style catalog option. */
		private TGC_TTemplateTextField mEnterpriseStyleCatalogName;

		/**
		 * Card shown under "styleCatalog" in EnterpriseOptionsDialog. It edits the enterprise
		 * style catalog name, which setStandardNameLabel and the dialog's yes() use as the label
		 * text.
		 */
		TEnterpriseStyleCatalogPanel(TGC_TParameterGroup group)
		{
			super(new BorderLayout());

			this.mEnterpriseStyleCatalogName = new TGC_TTemplateTextField(iOptions, sEnterpriseStyleCatalogName, mTemplateModel);
			this.mEnterpriseStyleCatalogName.setSupportedSchemes(new String[] {"xpath:"}); 
			this.mEnterpriseStyleCatalogName.installXPathEditor();
			this.mEnterpriseStyleCatalogName.setToolTipText(Loc.translate("cadpanel.ttip.enterprise.WORKSPACE_NAME"));
			
			JPanel fields = new JPanel();
			fields.setLayout(new BoxLayout(fields, BoxLayout.PAGE_AXIS));
			
			fields.add(new TGC_TParameterContainer(group, this.mEnterpriseStyleCatalogName.getScrollPane(), Loc.translate("cadpanel.label.WORKSPACE_NAME"), true) );

			this.add(fields, BorderLayout.NORTH);	
		}

		void update()
		{
			this.mEnterpriseStyleCatalogName.update();
		}

	}

	/**
	 * The <code>TEnterpriseEditionPanel</code> manages the UI for the enterprise edition options.
	 * 
	 */
	private class TEnterpriseEditionPanel extends JPanel
	{
		/** project name text box */
		private TGC_TTemplateTextField mProjectName;

		/** version text box */
		private TGC_TTemplateTextField mVersion;

		/** document name text box */
		private TGC_TTemplateTextField mEntStandardName;

		/**
		 * Card shown under "nonStyleCatalog" in EnterpriseOptionsDialog. The project, document
		 * name and version it edits are combined into the label text.
		 */
		TEnterpriseEditionPanel(TGC_TParameterGroup group)
		{
			super(new BorderLayout());

			this.mProjectName = new TGC_TTemplateTextField(iOptions, sProjectName, mTemplateModel);
			this.mProjectName.setDisplayName(Loc.translate("cadpanel.label.PROJECT_NAME"));
			this.mProjectName.setSupportedSchemes(new String[] { "xpath:" });
			this.mProjectName.installXPathEditor();
			this.mProjectName.setToolTipText(Loc.translate("cadpanel.ttip.PROJECT_NAME"));

			this.mVersion = new TGC_TTemplateTextField(iOptions, sVersion, mTemplateModel);
			this.mVersion.setDisplayName(Loc.translate("cadpanel.label.VERSION"));
			this.mVersion.setSupportedSchemes(new String[] { "xpath:" });
			this.mVersion.installXPathEditor();
			this.mVersion.setToolTipText(Loc.translate("cadpanel.ttip.VERSION"));

			this.mEntStandardName = new TGC_TTemplateTextField(iOptions, sDocumentName, mTemplateModel);
			this.mEntStandardName.setDisplayName(Loc.translate("cadpanel.label.DOCUMENT_NAME"));
			this.mEntStandardName.setSupportedSchemes(new String[] { "xpath:" });
			this.mEntStandardName.installXPathEditor();
			this.mEntStandardName.setToolTipText(Loc.translate("cadpanel.ttip.DOCUMENT_NAME"));

			JPanel fields = new JPanel();
			fields.setLayout(new BoxLayout(fields, BoxLayout.PAGE_AXIS));

			// Fields appear in the order project, document name, version, which differs from the
			// order they were created in.
			fields.add(new TGC_TParameterContainer(group, this.mProjectName.getScrollPane(), Loc.translate("cadpanel.label.PROJECT_NAME"),
					true));		
			fields.add(new TGC_TParameterContainer(group, this.mEntStandardName.getScrollPane(), Loc.translate("cadpanel.label.DOCUMENT_NAME"),
					true));	
			fields.add(new TGC_TParameterContainer(group, this.mVersion.getScrollPane(), Loc.translate("cadpanel.label.VERSION"), true));

			this.add(fields, BorderLayout.NORTH);
		}

		/**
		 * Reloads all three fields; called from EnterpriseOptionsDialog.update().
		 */
		void update()
		{
			this.mProjectName.update();
			this.mVersion.update();
			this.mEntStandardName.update();
		}

	}

	/**
	 * The <code>EditOptionsHandler</code> should handle the editting of the standard options.
	 */
	private class EditOptionsHandler implements ActionListener
	{
		/**
		 * {@inheritDoc}
		 */
		public void actionPerformed(ActionEvent e)
		{			
			// The dialog depends on the selected server's type, compared ignoring case.
			// "Conventional" opens StandardOptionsDialog, "Enterprise" opens
			// EnterpriseOptionsDialog, and any other value, including the "" returned after a
			// failed read, opens nothing.
			Window parent = SwingUtilities.getWindowAncestor(RunstandardOptionsPanel.this);		
			String serverType = getServerType();
			if (serverType != null && serverType.equalsIgnoreCase("Conventional"))
			{				
			// Modal, so the click handler waits here until the dialog closes.
			StandardOptionsDialog dialog = new StandardOptionsDialog(parent, RunstandardOptionsPanel.this.getModel());
			dialog.pack();
			dialog.setModal(true);
			dialog.setLocationRelativeTo(null);
			dialog.setVisible(true);
			}
			else if(serverType != null && serverType.equalsIgnoreCase("Enterprise"))
			{				
				EnterpriseOptionsDialog dialog = new EnterpriseOptionsDialog(parent, RunstandardOptionsPanel.this.getModel());
				dialog.pack();
				dialog.setModal(true);
				dialog.setLocationRelativeTo(null);				
				dialog.setVisible(true);
			}
		}
	}

	/**
   	  * Returns the selected servertype of the selected server
   	  *
   	  * @return the type of the selected server for example Enterprise or Conventional.  
   	  */   
	private String getServerType() 
	{		
		// Returned as is when the configuration read fails before the type is read.
		String serverType = "";		
		String selectedServer = (String) this.getModel().getOption("SERVER");
		try
		{						
			// Reads the subtree of the selected server, for example "/Resources/CAD/Servers/Cad1"
			// for server "Cad1". It is kept in mCfsServers in place of the server list tree.
			this.mCfsServers = (BG_TTree) this.getConfigServerProxy().Get(CFS_CAD_SERVERS_KEY + '/' + selectedServer);			
			// Takes the data of the first "Type" child, which must be a String. A null result is
			// passed on, and the callers test for null.
			serverType =(String) this.mCfsServers.GetDataOfChild("Type", 0);
		}catch (Throwable e)
		{
			e.printStackTrace();
		}			   				
		
		return serverType;		
	}

	/**
   	  * Sets the name of the selected standard here.
   	  */   
	private void setStandardNameLabel(String serverType)
	{
		// Left unused unless the Enterprise project branch builds a composite name.
		String newStandardName = "";				
		// Same test as in the dialogs: only the exact value "styleCatalog" selects the catalog
		// name.
		boolean useStyleCatalog = "styleCatalog".equals(this.iOptions.getOption(RunstandardOptionsPanel.sStyleCatalog));
		
		// Conventional servers show the standard catalog name or the standard path. Enterprise
		// servers show the enterprise catalog name or a composite of document, project and
		// version. Any other type leaves the label unchanged.
		if (serverType != null && serverType.equalsIgnoreCase("Conventional"))		
		{							
			if (useStyleCatalog)
			{				
				String styleCatalogName = (String) iOptions.getOption(sStandardStyleCatalogName);					
				// The placeholder is used only for a non-null, whitespace-only name. A null name
				// reaches the else branch and is passed to setText as is.
				if (styleCatalogName != null && styleCatalogName.trim().isEmpty())
				{					
					this.mStandardNameLabel.setText(Loc.translate("cadpanel.label.standardName.VALUE"));
				}
				else
				{					
					this.mStandardNameLabel.setText((String) iOptions.getOption(sStandardStyleCatalogName));
				}				
			}
			else
			{		
				// Holds the standard path; the same whitespace-only placeholder rule applies.
				String styleCatalogName = (String) iOptions.getOption(sStandardPath);
				if (styleCatalogName != null && styleCatalogName.trim().isEmpty())
				{					
					this.mStandardNameLabel.setText(Loc.translate("cadpanel.label.standardName.VALUE"));
				}
				else
				{					
					this.mStandardNameLabel.setText((String) iOptions.getOption(sStandardPath));
				}											
			}					
		}
		else if (serverType != null && serverType.equalsIgnoreCase("Enterprise"))
		{
			
			if (useStyleCatalog)
			{				
				String styleCatalogName = (String) iOptions.getOption(sEnterpriseStyleCatalogName);					
				// Same placeholder rule as the Conventional branch, applied to the enterprise
				// catalog name.
				if (styleCatalogName != null && styleCatalogName.trim().isEmpty() )
				{					
					this.mStandardNameLabel.setText(Loc.translate("cadpanel.label.standardName.VALUE"));
				}
				else
				{						
					this.mStandardNameLabel.setText((String) iOptions.getOption(sEnterpriseStyleCatalogName));
				}				
			}
			else
			{						
				String projectName = (String) iOptions.getOption(sProjectName);
				String projectVersion = (String) iOptions.getOption(sVersion);				
				String documentName = (String) iOptions.getOption(sDocumentName);			
				// All three options must be non-null; if any is null, the label is left unchanged.
				if (projectName != null && projectVersion != null && documentName != null)
				{
					// Emptiness is tested without trimming here, so a value of "  " counts as
					// present and produces a composite name.
					if (projectName.isEmpty() && projectVersion.isEmpty() && documentName.isEmpty())
					{						
						this.mStandardNameLabel.setText(Loc.translate("cadpanel.label.standardName.VALUE"));
					}
					else
					{						
						// For example, document "Box", project "P1" and version "2" give "Box  ("
						// + PROJECT text + "P1" + DOCUMENT_VERSION text + "2)".
						newStandardName = documentName + "  " + "(" + Loc.translate("cadpanel.label.PROJECT") + projectName + Loc.translate("cadpanel.label.DOCUMENT_VERSION") + projectVersion + ")";
						this.mStandardNameLabel.setText(newStandardName);
					}
					
				}				
			}				
		}
		
	}
	
	/**
	 * The <code>StandardOptionsDialog</code> contains standard options to be edited
	 */
	private class StandardOptionsDialog extends BG_TOptionDialog
	{
		/** The standard style catalog option panel. */
		private TStandardStyleCatalogPanel mStandardStyleCatalogPanel;

		/** the standard path panel */
		private TStandardEditionPathPanel mStandardPathPanel;

		/** the panel holding the two ways to choose a standard */
		private JPanel iContent3;

		/**
		 * The dialog's own radio group, bound to sStyleCatalog. Inside this class it hides the
		 * panel's field of the same name.
		 */
		private TGC_TRadioGroup2 iRadioGrp;
		
		/** The style catalog listener registered on the model while this dialog is open. */
		private PropertyChangeListener iStyleCatalogListener;

		/**
		 * Builds the style catalog radio row above a card panel holding the catalog card and the
		 * ARD path card. It then registers the style catalog listener on the panel's model, loads
		 * everything and sizes the dialog.
		 */
		public StandardOptionsDialog(Window owner, TGF_IOptions options)
		{
			super(owner);
			setTitle(Loc.translate("cadpanel.label.OPTION_DIALOG_TITLE"));
			this.setResizable(false);			
			this.iRadioGrp = new TGC_TRadioGroup2(iOptions, sStyleCatalog, new Object[]
					{ "styleCatalog", "nonStyleCatalog" }, new String[]
					{ Loc.translate("cadpanel.label.FROM_STYLE_CATALOG"), Loc.translate("cadpanel.label.ARD_FILE") });
			
			TGC_TParameterGroup group = new TGC_TParameterGroup(true);		
			JRadioButton[] buttons = this.iRadioGrp.GetRadioButtons();
	
			TGC_TParameterBox box = new TGC_TParameterBox();
			box.add(buttons[0]);
			box.add(buttons[1]);
			
			JPanel m_optionsPanel = new JPanel();
			m_optionsPanel.setOpaque(false);
			m_optionsPanel.setLayout(new BG_TPackedBorderLayout(false, true));
			m_optionsPanel.add(new TGC_TParameterContainer(group, box, Loc.translate("cadpanel.label.STYLE_CATALOG"), false), BorderLayout.LINE_START);
			// Creating the listener sets sStyleCatalog to "styleCatalog" when unset, before
			// update() reads it. The listener stays registered on the panel's model until yes() or
			// cancel() removes it.
			this.iStyleCatalogListener = new StandardStyleCatalogPropertyChangeListener(iOptions);
			iOptions.addPropertyChangeListener(this.iStyleCatalogListener);
			
			JPanel iContent2 = new JPanel();			
			iContent2.setLayout(new BoxLayout(iContent2, BoxLayout.PAGE_AXIS));
			this.mStandardStyleCatalogPanel = new TStandardStyleCatalogPanel(group);
			this.mStandardPathPanel = new TStandardEditionPathPanel(group);
			// Card names equal the option values, so RecallStandardStyleCatalogPanels can show a
			// card straight from the stored value.
			this.iContent3 = new JPanel(new CardLayout());
	
			this.iContent3.add("styleCatalog", this.mStandardStyleCatalogPanel);
			this.iContent3.add("nonStyleCatalog", this.mStandardPathPanel);
			iContent2.add(m_optionsPanel);				
			iContent2.add(this.iContent3, true);
			
			this.setContent(iContent2);
			// update() must run after iContent3 is filled, because it shows the card for the
			// current value.
			this.update();
			this.getYesButton().setVisible(true);
			this.getCancelButton().setVisible(true);
			
			pack();
			setMinimumSize(getSize());
			setLocationRelativeTo(null);
		}
		
		/**
		 * Keeps the dialog at least 400 pixels wide; the height is left as computed.
		 */
		public Dimension getPreferredSize()
		{
			Dimension preferredSize = super.getPreferredSize();
			preferredSize.width = Math.max(400, preferredSize.width);			
			return preferredSize;
		}		
		
		/**
		 * Reloads the radio group and both cards, then shows the card that matches the stored
		 * choice.
		 */
		private void update()
		{		
			this.iRadioGrp.update();			
			this.mStandardStyleCatalogPanel.update();
			this.mStandardPathPanel.update();		
			RecallStandardStyleCatalogPanels();
		}
		
		/**
		 * Removes the listener added in the constructor once the base cancel has run.
		 */
		public void cancel()
		{
			super.cancel();		
			iOptions.removePropertyChangeListener(this.iStyleCatalogListener);
		}
		
		/**
		 * Commits the window, lets the base class accept, and removes the listener. It then writes
		 * the label directly from the catalog name or the standard path. Unlike
		 * setStandardNameLabel this has no placeholder fallback, so an empty name is written to
		 * the label as is.
		 */
		public void yes()
		{		
			BG_TSwingUtilities.commitWindow(this);
			super.yes();			
			iOptions.removePropertyChangeListener(this.iStyleCatalogListener);
			if ("styleCatalog".equals(iOptions.getOption(sStyleCatalog)))
			{				
				mStandardNameLabel.setText((String) iOptions.getOption(sStandardStyleCatalogName));
			}	
			else 			
				mStandardNameLabel.setText((String) iOptions.getOption(sStandardPath));			 
		}
		
		
		/**
		 * Handles the style catalog option change event.
		 */
		private class StandardStyleCatalogPropertyChangeListener implements PropertyChangeListener
		{
			/**
			 * Sets "styleCatalog" when the option is unset, so a job without a choice opens on the
			 * catalog card.
			 */
			public StandardStyleCatalogPropertyChangeListener(TGF_TAbstractOptionsModel model)
	    {
		    if (model.getOption(sStyleCatalog) == null)
		    {
		    	model.setOption(sStyleCatalog, "styleCatalog");
		    }
	    }
			
			/**
			 * {@inheritDoc}
			 */
			public void propertyChange(PropertyChangeEvent event)
			{
				// Matches the option name carried as the new value; only a change of sStyleCatalog
				// switches the card.
				if (event.getNewValue().equals(sStyleCatalog))
				{
					RecallStandardStyleCatalogPanels();
				}
				
			}
		}
		
		private void RecallStandardStyleCatalogPanels()
		{
			// Any value other than "styleCatalog", including null, shows the "nonStyleCatalog"
			// card.
			boolean useStyleCatalog = "styleCatalog".equals(iOptions.getOption(sStyleCatalog));
			
			CardLayout layout = (CardLayout) this.iContent3.getLayout();

			if (useStyleCatalog)
			{
				layout.show(this.iContent3, "styleCatalog");
			}
			else
			{
				layout.show(this.iContent3, "nonStyleCatalog");
			}
		}
	}	

	/**
	 * The <code>EnterpriseOptionsDialog</code> contains standard options to be edited
	 */
	private class EnterpriseOptionsDialog extends BG_TOptionDialog
	{
		/** The enterprise style catalog option panel. */
		private TEnterpriseStyleCatalogPanel mEnterpriseStyleCatalogPanel;

		/** the enterprise edition panel */
		private TEnterpriseEditionPanel mEnterprisePanel;

		/** the panel holding the two ways to choose an enterprise catalog */
		private JPanel iContent3;

		/**
		 * Same role as in StandardOptionsDialog, with the second choice labelled for a project
		 * instead of an ARD file.
		 */
		private TGC_TRadioGroup2 iRadioGrp;
		
		/** The style catalog listener registered on the model while this dialog is open. */
		private PropertyChangeListener iStyleCatalogListener;

		/**
		 * Mirrors StandardOptionsDialog with the enterprise catalog card and the project card.
		 * Both dialogs use the same sStyleCatalog option, so a choice made in one is what the
		 * other reads.
		 */
		public EnterpriseOptionsDialog(Window owner, TGF_IOptions options)
		{
			super(owner);
			setTitle(Loc.translate("cadpanel.label.OPTION_DIALOG_TITLE"));
			this.setResizable(false);			
			this.iRadioGrp = new TGC_TRadioGroup2(iOptions, sStyleCatalog, new Object[]
					{ "styleCatalog", "nonStyleCatalog" }, new String[]
					{ Loc.translate("cadpanel.label.FROM_STYLE_CATALOG"), Loc.translate("cadpanel.label.FROM_PROJECT") });
			
			TGC_TParameterGroup outerGroup = new TGC_TParameterGroup(true);		
			JRadioButton[] buttons = this.iRadioGrp.GetRadioButtons();
	
			TGC_TParameterBox outerRadioBox = new TGC_TParameterBox();
			outerRadioBox.add(buttons[0]);
			outerRadioBox.add(buttons[1]);
			
			JPanel m_optionsPanel = new JPanel();
			m_optionsPanel.setOpaque(false);
			m_optionsPanel.setLayout(new BG_TPackedBorderLayout(false, true));
			m_optionsPanel.add(new TGC_TParameterContainer(outerGroup, outerRadioBox, Loc.translate("cadpanel.label.STYLE_CATALOG"), false), BorderLayout.LINE_START);
			// Registered on the panel's model while the dialog is open; yes() and cancel() remove
			// it.
			this.iStyleCatalogListener = new EnterpriseStyleCatalogPropertyChangeListener(iOptions);
			iOptions.addPropertyChangeListener(this.iStyleCatalogListener);
			
			JPanel iContent2 = new JPanel();			
			iContent2.setLayout(new BoxLayout(iContent2, BoxLayout.PAGE_AXIS));
			this.mEnterpriseStyleCatalogPanel = new TEnterpriseStyleCatalogPanel(outerGroup);
			this.mEnterprisePanel = new TEnterpriseEditionPanel(outerGroup);
			this.iContent3 = new JPanel(new CardLayout());
	
			this.iContent3.add("styleCatalog", this.mEnterpriseStyleCatalogPanel);
			this.iContent3.add("nonStyleCatalog", this.mEnterprisePanel);
			iContent2.add(m_optionsPanel);				
			iContent2.add(this.iContent3, true);
			
			this.setContent(iContent2);
			this.update();
			this.getYesButton().setVisible(true);
			this.getCancelButton().setVisible(true);
			
			pack();
			setMinimumSize(getSize());
			setLocationRelativeTo(null);
		}
		
		public Dimension getPreferredSize()
		{
			Dimension preferredSize = super.getPreferredSize();
			preferredSize.width = Math.max(400, preferredSize.width);			
			return preferredSize;
		}		
		
		private void update()
		{		
			this.iRadioGrp.update();			
			this.mEnterpriseStyleCatalogPanel.update();
			this.mEnterprisePanel.update();		
			RecallEnterpriseStyleCatalogPanels();
		}
		
		public void cancel()
		{
			super.cancel();		
			iOptions.removePropertyChangeListener(this.iStyleCatalogListener);
		}
		
		/**
		 * Commits, accepts and removes the listener, then writes the label by the same rules as
		 * setStandardNameLabel's Enterprise branch. The difference is that here the project,
		 * version and document name are trimmed before the emptiness test.
		 */
		public void yes()
		{		
			BG_TSwingUtilities.commitWindow(this);
			super.yes();			
			iOptions.removePropertyChangeListener(this.iStyleCatalogListener);
			if ("styleCatalog".equals(iOptions.getOption(sStyleCatalog)))
			{
				String styleCatalogName = (String) iOptions.getOption(sEnterpriseStyleCatalogName);					
				if (styleCatalogName != null && styleCatalogName.trim().isEmpty())
				{					
					mStandardNameLabel.setText(Loc.translate("cadpanel.label.standardName.VALUE"));
				}
				else
				{					
					mStandardNameLabel.setText((String) iOptions.getOption(sEnterpriseStyleCatalogName));				
				}										
			}
			else
			{				
				String projectName = (String) iOptions.getOption(sProjectName);
				String projectVersion = (String) iOptions.getOption(sVersion);				
				String documentName = (String) iOptions.getOption(sDocumentName);
				// If any of the three is null, the label is left unchanged.
				if (projectName != null && projectVersion != null && documentName != null)
				{
					if(projectName.trim().isEmpty() && projectVersion.trim().isEmpty() && documentName.trim().isEmpty())
					{						
						mStandardNameLabel.setText(Loc.translate("cadpanel.label.standardName.VALUE"));						
					}					
					else
					{						
						String newStandardName = documentName + "  " + "(" + Loc.translate("cadpanel.label.PROJECT") + projectName + Loc.translate("cadpanel.label.DOCUMENT_VERSION") + projectVersion + ")";
						mStandardNameLabel.setText(newStandardName);
					}
				}				
			}		 
		}
		
		
		/**
		 * Handles the style catalog option change event.
		 */
		private class EnterpriseStyleCatalogPropertyChangeListener implements PropertyChangeListener
		{
			/**
			 * Sets "styleCatalog" when the option is unset, as the Conventional dialog's listener
			 * does.
			 */
			public EnterpriseStyleCatalogPropertyChangeListener(TGF_TAbstractOptionsModel model)
	    {
		    if (model.getOption(sStyleCatalog) == null)
		    {
		    	model.setOption(sStyleCatalog, "styleCatalog");
		    }
	    }
			
			/**
			 * {@inheritDoc}
			 */
			public void propertyChange(PropertyChangeEvent event)
			{
				// Only a change of sStyleCatalog, identified by the option name in the new value,
				// switches the card.
				if (event.getNewValue().equals(sStyleCatalog))
				{
					RecallEnterpriseStyleCatalogPanels();
				}
				
			}
		}
		
		/**
		 * Same card choice as in StandardOptionsDialog: anything but "styleCatalog" shows the
		 * project card.
		 */
		private void RecallEnterpriseStyleCatalogPanels()
		{
			boolean useStyleCatalog = "styleCatalog".equals(iOptions.getOption(sStyleCatalog));
			
			CardLayout layout = (CardLayout) this.iContent3.getLayout();

			if (useStyleCatalog)
			{
				layout.show(this.iContent3, "styleCatalog");
			}
			else
			{
				layout.show(this.iContent3, "nonStyleCatalog");
			}
		}
	}

	/**
	 * A <code>TStandardEditionPathPanel</code> editor panel.
	 */	
	private class TStandardEditionPathPanel extends JPanel
	{
		/** standard path option */
		private TGC_TSmartDestinationSelector pathSelector;

		/**
		 * Card shown under "nonStyleCatalog" in StandardOptionsDialog. Its path selector writes
		 * the chosen path or xpath expression into sStandardPath.
		 */
		TStandardEditionPathPanel(TGC_TParameterGroup group)
		{
			super(new BorderLayout());
			T_TName templateNames = RunstandardOptionsPanel.this.getModel().getTemplateNames();
			this.pathSelector = new TGC_TSmartDestinationSelector(iOptions, sStandardPath, true, true);
			this.pathSelector.setColumns(10);
			// The ARD filter is added and preselected, while the accept-all filter stays available
			// for other files.
			FileExtensionFilter filter = new FileExtensionFilter("ARD", "ARD(*.ard)");
			this.pathSelector.setAcceptAllFileFilterUsed(true);
			this.pathSelector.addFilter(filter);
			this.pathSelector.setSelectedFilter(filter);
			this.pathSelector.setSupportedSchemes(new String[] { "xpath:" });
			this.pathSelector.installXPathEditor();
			this.pathSelector.setToolTipText(Loc.translate("cadpanel.ttip.standard.ARD_PATH"));
			// Gives the selector the model's template names.
			this.pathSelector.setTemplate(templateNames);
			
			JPanel fields = new JPanel();
			fields.setLayout(new BoxLayout(fields, BoxLayout.PAGE_AXIS));

			fields.add(new TGC_TParameterContainer(group, this.pathSelector, Loc.translate("cadpanel.label.PATH"), true) );
			
			this.add(fields, BorderLayout.NORTH);
		}

		void update()
		{
			this.pathSelector.update();
		}
	}

	/**
	 * A <code>FileExtensionFilter</code> filters resources bases on there file extension. Note: only case
	 * in-sensitive checks can be made.
	 */
	static private class FileExtensionFilter extends ResourceFilter
	{
		/** The extension. */
		private String iExtension;

		/** The description. */
		private String iDescription;

		/**
		 * Creates a new file extension filter using the given extension for accepting resources and the given
		 * description for display in a dialog.
		 * 
		 * @param extension
		 *          the extension.
		 * @param description
		 *          the description.
		 */
		public FileExtensionFilter(String extension, String description)
		{
			// Stores the extension upper-cased with a leading dot; for example "ARD" becomes
			// ".ARD". This way accept needs only one upper-cased comparison.
			this.iExtension = "." + extension.toUpperCase();
			this.iDescription = description;
		}

		/**
		 * {@inheritDoc}
		 */
		public boolean accept(IResource resource)
		{
			// Directories always pass, so they can be browsed into. Files pass when the
			// upper-cased name ends with the extension: "box.Ard" becomes "BOX.ARD" and is
			// accepted, while "box.ardx" is not.
			return resource.isDirectory() || resource.getName().toUpperCase().endsWith(this.iExtension);
		}

		/**
		 * {@inheritDoc}
		 */
		public String getDescription()
		{
			// Text shown for this filter, here "ARD(*.ard)".
			return this.iDescription;
		}
	}

	/**
	 * An <code>AttachInputFilesLocker</code> knows the circumstances under which the component it locks
	 * should be locked.
	 */
	private class AttachInputFilesLocker implements TGC_ILocker
	{
		/**
		 * {@inheritDoc}
		 */
		public boolean isLocked()
		{
			// Reads the server option straight from the model, so the lock follows the stored
			// value.
			String selectedServer = (String) RunstandardOptionsPanel.this.getModel().getOption(sServer);
			
			// Unlocked only for a non-empty name other than "None" in any case. Null, "", "None"
			// and "none" all keep the Select button locked.
			if (selectedServer != null && !selectedServer.isEmpty())
			{							
				if (!selectedServer.equalsIgnoreCase("None"))
				{				
					return false;
				}
				
			}
			return true;
		}
	}

	/**
	 * The <code>OptionChangeHandler</code> is notified by the model when some options change.
	 */
	private class OptionChangeHandler implements TGF_IOptionChangeListener
	{
		/**
		 * {@inheritDoc}
		 */
		public void optionChange(TGF_TOptionChangeEvent event)
		{
			// Any option change reruns the whole parameter manager, so the revealers, locker and
			// validator are re-evaluated after each edit.
			RunstandardOptionsPanel.this.mParameterManager.update();
		}
	}
	
	/**
	 * Returns the inputs of the SWFT model of the options, or the inputs of the
	 * options themselves when there is no SWFT model.
	 *
	 * @return the inputs.
	 */
	private BG_TFileInfo[] getInputs()
    {
	    // Prefers the inputs of the SWFT model when the options have one; otherwise falls back to
	    // the options' own inputs.
	    if (this.iOptions.getSWFTModel() != null)
	    {
	    	return this.iOptions.getSWFTModel().getInputs();
	    }
	    return this.iOptions.getInputs();
    }

}
