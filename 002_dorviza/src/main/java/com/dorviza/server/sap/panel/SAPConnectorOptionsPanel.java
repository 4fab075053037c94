package com.dorviza.server.sap.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgmware.BGM_TClient;
import com.barco.bg.core.server.bgtypes.BG_TTree;
import com.barco.bg.core.server.configserver.CFS_TProxy;
import com.barco.bg.core.server.eventbroker.EB_IHandler;
import com.barco.bg.core.server.gen.eb.BG_TEBListener;
import com.barco.bg.core.server.ticket.AT_ITypeInfo;
import com.barco.bg.core.server.ticket.AT_TListType;
import com.barco.bg.core.server.ticket.AT_TSimpleType;
import com.barco.bg.core.server.ui.Message.Msg;
import com.barco.bg.core.server.ui.cfsedt.CFS_TManager;
import com.barco.bg.core.server.ui.general.BG_TButton;
import com.barco.bg.core.server.ui.general.BG_TImageIcon;
import com.barco.bg.core.server.ui.general.BG_TInfoPane;
import com.barco.bg.core.server.ui.general.BG_TOptionDialog;
import com.barco.bg.core.server.ui.general.BG_TPackedBorderLayout;
import com.barco.bg.core.server.ui.general.BG_TScrollablePanel;
import com.barco.bg.core.server.ui.general.BG_TTextFieldButtonUI;
import com.barco.bg.core.server.ui.general.BG_TTextFieldPane;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.panel.BG_TParameterContainer;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TTextField;
import com.barco.bg.core.server.ui.general.smartnames.SN_TTextTableCellRenderer;
import com.barco.bg.core.server.ui.pilot2.fw.PL_TProxyProvider;
import com.barco.bg.core.server.ui.tgc.TGC_TComboBox;
import com.barco.bg.core.server.ui.tgc.TGC_TListTable;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextField;
import com.barco.bg.core.server.ui.tgc.TGC_TTextField;
import com.barco.bg.core.server.ui.tgc.format.TGC_THashtableFormatterAdapter;
import com.barco.bg.core.server.ui.tgc.format.TGC_TTextFieldFormatter;
import com.barco.bg.core.server.ui.tgc.panel.TGC_ILocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_IRevealer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TComboBoxValidator;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterBox;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionsAdapter;
import com.dorviza.server.sap.service.FunctionInfo;
import com.dorviza.server.sap.service.FunctionParameterInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.JTextComponent;

public class SAPConnectorOptionsPanel extends TGF_TAbstractOptionsPanel
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Config-server path whose child names are the configured servers. updateSapServers reads this
	 * tree, and EventBrokerHandler matches change keys against it as a prefix, so both must use
	 * the same path.
	 */
	private static final String CFS_SAP_SERVERS_KEY = "/Resources/SAP/Servers";
	
	
	// Supported resources
	public static final String SAP_SERVER = "SAPServer";

    // Supported options
	public static final String sServer = "SERVER";
	/**
	 * This and the following keys name the options the widgets are bound to in the model.
	 * OptionChangeHandler compares event option names against them ignoring case.
	 */
	public static final String sType = "TYPE";
	public static final String sRFC_Type = "RFC_TYPE";
	public static final String sQueue_Name = "QUEUE_NAME";
	public static final String sFunction_Name = "FUNCTION_NAME";
	public static final String sInputParameters = "INPUT_PARAMETERS";
	public static final String sOutputParameters = "OUTPUT_PARAMETERS";

	/**
	 * Registers the sapconnectorpanel localization database once, when the class loads, before any
	 * instance calls Loc.translate for the sappanel keys used below.
	 */
	static
	{
		Loc.addDatabase("sapconnectorpanel");
    }

	
	//--------------------------------------------------------------------------
	//
	// Strings for the connector
	//
	public static final String RFC = "Remote Function Call (RFC)";
	/**
	 * These untranslated strings are what the model stores as option values, while the combo boxes
	 * show translated labels at the same index. That is why updateRfcTypes, the revealers and the
	 * locker compare against these constants and never against labels.
	 */
	public static final String IDOC = "Intermediate Document (IDOC)";
	public static final String QUEUED_RFC = "Queued (qRFC)";
	public static final String SYNCHRONOUS_RFC = "Synchronous (sRFC)";
	public static final String TRANSACTIONAL_RFC = "Transactional (tRFC)";

	
	//--------------------------------------------------------------------------
	//
	// Model
	//
	private TGF_TAbstractOptionsModel iOptions;


	//--------------------------------------------------------------------------
	//
	// GUI
	//
	private BG_TTree mCfsServers = null;
	/**
	 * Its choices are rebuilt by updateSapServers, both on each update() and whenever a
	 * config-server event touches the servers path.
	 */
	private TGC_TComboBox mServer;						// contains al configured server	
	/**
	 * Template names are built once in initialize and shared by the queue field, every table cell
	 * renderer and the value fields of all dialogs opened later.
	 */
	private SN_TModel mTemplateModel;
	private TGC_TComboBox mType;
	private TGC_TComboBox mRFCType;
	/**
	 * This field is only revealed while the RFC type option equals QUEUED_RFC, as decided by
	 * SapIDocTypeRevealer.
	 */
	private TGC_TTemplateTextField mQueueName;
	
	/**
	 * Each row is a Hashtable with NAME, TYPE and VALUE keys, filled by updateParameters from the
	 * function metadata.
	 */
	private TGC_TListTable mInputParameters;			// contains input parameter name/value
	private TGC_TListTable mOutputParameters;			// contains output parameters name

	/**
	 * Maps a name to a list of structure keys for InputStructureDialog.updateParameterKeys.
	 * updateParameters replaces it with a new map each time it loads a function's parameters.
	 */
	private Map<String, List<String>> mParameterKeys;
	
	/**
	 * This is a panel-level field, and each InputParameterDialog overwrites it with its own value
	 * field when it is built.
	 */
	private TGC_TTemplateTextField mInputParameterValue; //used in InputParameterDialog

	/**
	 * Stays null until the first InputStructureDialog opens, and each later dialog overwrites it.
	 * SelectionHandler checks for null before reading it.
	 */
	private TGC_TListTable mInputStructureParameters; //used in StructureParameterDialog
	private BG_TButton mStructureParamEditButton;	// used to edit the values for input structure parameters
	/**
	 * Drives the visibility (revealers), locking and validation of the containers. Both update()
	 * and every option change call its update.
	 */
	private TGC_TParameterManager mParameterManager;
	private BG_TButton mInputParamEditButton;			// used to edit the values for input parameters
	/**
	 * Set by each InputTableDialog, and read by TableParameterEditor.actionPerformed to start an
	 * edit in the table that was opened most recently.
	 */
	private TGC_TListTable mInputTableParameters;
	
	/**
	 * A text field plus a Check button for the function name. InputTableDialog reads its current
	 * text, not the stored option.
	 */
	private FunctionSelector mFunction;
	/**
	 * After a failed function check this label gets a warning icon and tooltip, and a successful
	 * check clears both.
	 */
	private JLabel mFunctionNameLabel;

	
	//--------------------------------------------------------------------------
	//
	// Constructor
	//
	public SAPConnectorOptionsPanel()
	{
		// The model is created inline because super needs it. iOptions then refers to the same
		// instance that getModel() returns, so the inner classes can call its methods directly.
		super(new SAPConnectorOptionsModel());
		iOptions = (SAPConnectorOptionsModel) getModel();
	}
	
	
	//--------------------------------------------------------------------------
	//
	// Update
	//
	public void update()
	{
		// The widgets are built lazily on the first update() and not in the constructor. The flag
		// is set only after initialize returns, so if initialize throws, the next update() tries
		// again.
		if (!mInitialized)
		{
			initialize();
			mInitialized = true;
		}

		// update the SAP server configs
		updateSapServers();
	
		// update the type field
		updateCommunicationType();
		
		// update the other option fields
		mQueueName.update();
		// The list tables reread their rows from the options. The parameter manager is updated
		// after them, so visibility and locking reflect the refreshed values.
		mInputParameters.update();
		mOutputParameters.update();

		// update the parameter manager (used for the visibility of parameter fields)
		mParameterManager.update();
		
		// update the function name field
		mFunction.update();
	}

	/**
	 * Each dimension takes the larger of the laid-out size and 640x500, so a computed 520x610
	 * becomes 640x610.
	 */
	@Override
	/**
	 * Ensures a minimum preferred size for the panel.
	 */
	public Dimension getPreferredSize()
	{
		Dimension lSize = super.getPreferredSize();
		lSize.width = Math.max(lSize.width, 640);
		lSize.height = Math.max(lSize.height, 500);
		return lSize;
	}

	/**
	 * Have the container layout us.
	 */
	public boolean isPackable()
	{
		return true;
	}

	/**
	 * Registers the event-broker handler every time the panel joins a displayable hierarchy, and
	 * creates a new handler if removeNotify discarded the previous one. A registration error is
	 * printed and does not stop super.addNotify.
	 */
	@Override
	public void addNotify()
	{
		// Subsribe to CFS change notifications when adding us to the view.
		try
		{
			if (mEventBrokerHandler == null)
			{
				mEventBrokerHandler = new EventBrokerHandler();
			}
			BG_TEBListener.GetInstance().AddEBListener(mEventBrokerHandler);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		super.addNotify();
	}

	@Override
	public void removeNotify()
	{
		// Unregisters and drops the handler, so server-list refreshes happen only while the panel
		// is displayed. A later addNotify creates a fresh handler.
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
	
	// Offers RFC and IDOC as communication types
	private void updateCommunicationType() 
	{
		// The RFC and IDOC constants become the stored choice values, and the translated labels
		// are shown at the same positions: index 0 is RFC and index 1 is IDOC. This runs on every
		// update(), so the choices are rebuilt each time.
		Vector lChoices = new Vector();
		String[] labels;
		lChoices.add(RFC);
		lChoices.add(IDOC);
		labels = new String[]{Loc.translate("sappanel.tab.RFC"), Loc.translate("sappanel.tab.IDOC")};
		mType.SetChoices(lChoices, labels);
		mType.update();
	}
	
	/**
	 * Set only by update(), after initialize() has returned.
	 */
	private boolean mInitialized = false;
	/**
	 * Builds every widget, stacks them top to bottom, and wires the visibility rules, the
	 * validator and the option-change listener. It must run before any update or handler touches
	 * the fields, because all of them start out null.
	 */
	private void initialize()
	{
			
		setOpaque(false);

		setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));

		// Built once from the model's template names and reused by every template field and
		// renderer, including those in dialogs that open later.
		mTemplateModel = new SN_TModel(iOptions.getTemplateNames());
		
		// Collect the gui elements
		// SAP server configuration
		mServer = new TGC_TComboBox(iOptions, sServer, new Vector(1), new String[0]);
		// The box starts with no choices, and updateSapServers supplies them on each update().
		mServer.setEditable(false);
		mServer.setDisplayName(Loc.translate("sappanel.publishable.SAP_SERVER"));
		mServer.setUnavailableChoiceAllowed(true);
		mServer.setAutoSelectAllowed(false);
		mServer.setPlaceholderText(Loc.translate("sappanel.tab.nosapserselctd"));
		mServer.setEmptyListText(Loc.translate("sappanel.tab.nosapsercngfd"));
		
		// Add the SAP Configuration button
		TGC_TParameterBox serverBox = new TGC_TParameterBox();
		// The server combo, a glue spacer and the Configure button share one row.
		serverBox.add(mServer, "None");
		serverBox.add(Box.createHorizontalGlue());
		serverBox.add(new BG_TButton(new ConfigureAction()));
					
		// Type (IDOC or RFC)
		mType = new TGC_TComboBox(iOptions, sType, new Vector(1), new String[0]);
		// Its choices are filled by updateCommunicationType on each update().
		mType.setEditable(false);
		mType.setDisplayName(Loc.translate("sappanel.publishable.TYPE"));
		mType.setUnavailableChoiceAllowed(true);
		mType.setAutoSelectAllowed(false);
		mType.setPlaceholderText(Loc.translate("sappanel.tab.nocommtypeselected"));
		mType.setToolTipText(Loc.translate("sappanel.ttip.TYPE"));
		
		// RFC type (only mandatory for IDOC)
		mRFCType = new TGC_TComboBox(iOptions, sRFC_Type, new Vector(1), new String[0]);
		// Its choices depend on the TYPE option. updateRfcTypes fills them here and again on later
		// TYPE or SERVER changes.
		mRFCType.setEditable(false);
		mRFCType.setDisplayName(Loc.translate("sappanel.publishable.RFC_TYPE"));
		mRFCType.setToolTipText(Loc.translate("sappanel.ttip.RFC_TYPE"));
		mRFCType.setUnavailableChoiceAllowed(true);
		mRFCType.setAutoSelectAllowed(false);
		mRFCType.setPlaceholderText(Loc.translate("sappanel.tab.norfctypeselected"));
		mRFCType.setEmptyListText(Loc.translate("sappanel.tab.norfctypeselected"));
		// This runs before OptionChangeHandler is registered at the end of initialize, so forcing
		// QUEUED_RFC here for a stored IDOC type cannot reach that handler.
		updateRfcTypes();

		//Queue Name ...only mandatory for IDOC using a template textfield for XPATH options
		mQueueName = new TGC_TTemplateTextField(iOptions, sQueue_Name, mTemplateModel);
		// The queue name is a template field with the XPath schemes and editor, configured the
		// same way as the value fields in the dialogs.
		mQueueName.setDisplayName(Loc.translate("sappanel.publishable.QUEUE_NAME"));
		mQueueName.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
		mQueueName.installXPathEditor();
		mQueueName.setToolTipText(Loc.translate("sappanel.ttip.QUEUE_NAME"));
		
		// Function Name(only mandatory for RFC)
		mFunctionNameLabel = new JLabel(Loc.translate("sappanel.label.FUNCTION_NAME"));
		// Leaves a gap between the warning icon that the check listener may set and the label
		// text.
		mFunctionNameLabel.setIconTextGap(6);
		// The RPC client comes from getSAPServerProxy, so the Check button and getParameters use
		// the same registered client.
		mFunction = new FunctionSelector(iOptions, sFunction_Name, getSAPServerProxy());
		
		// Input Parameters
		JPanel inputParametersHeader = new JPanel();
		// A header row that the parameter manager shows or hides together with the table below it.
		inputParametersHeader.setOpaque(false);
		inputParametersHeader.setLayout(new BG_TPackedBorderLayout(false, true));
		inputParametersHeader.add(new JLabel(Loc.translate("sappanel.label.INPUT_PARAMETERS")), BorderLayout.BEFORE_LINE_BEGINS);
		
		// Edits go through InputParameterEditor, the same object that listens to the edit button,
		// so edits started from the table and from the button open the same dialogs.
		mInputParameters = new TGC_TListTable(iOptions, sInputParameters);
		mInputParameters.setAllowPublicParameterSupport(false);
		mInputParameters.setInnerDragAndDropEnabled(true);
		InputParameterEditor lInputParameterEditor = new InputParameterEditor();
		mInputParameters.setEditor(lInputParameterEditor);
		// Three columns, each rendered from the row-hashtable key of the same name: 0 is NAME, 1
		// is TYPE and 2 is VALUE.
		mInputParameters.setColumnCount(3);
		mInputParameters.setColumnName(0, Loc.translate("sappanel.iparam.var.NAME"));
		mInputParameters.setColumnName(1, Loc.translate("sappanel.iparam.var.TYPE"));
		mInputParameters.setColumnName(2, Loc.translate("sappanel.iparam.var.VALUE"));
		mInputParameters.setCellRenderer(0, new SN_TTextTableCellRenderer(mTemplateModel, new TGC_THashtableFormatterAdapter("NAME", new TGC_TTextFieldFormatter())));
		mInputParameters.setCellRenderer(1, new SN_TTextTableCellRenderer(mTemplateModel, new TGC_THashtableFormatterAdapter("TYPE", new TGC_TTextFieldFormatter())));
		mInputParameters.setCellRenderer(2, new SN_TTextTableCellRenderer(mTemplateModel, new TGC_THashtableFormatterAdapter("VALUE", new TGC_TTextFieldFormatter())));
		// Declares the row schema: the keys, their translated titles and a SmartText type for each
		// key, in the same order as the columns.
		mInputParameters.setTypeInfo(new AT_TListType(
				new Vector(Arrays.asList("NAME","TYPE","VALUE")),
				new Vector(Arrays.asList(Loc.translate("sappanel.iparam.var.NAME"),Loc.translate("sappanel.iparam.var.TYPE"),Loc.translate("sappanel.iparam.var.VALUE"))),
                new Vector(Arrays.asList(new AT_ITypeInfo[] { new AT_TSimpleType(AT_TSimpleType.Type.SmartText), new AT_TSimpleType(AT_TSimpleType.Type.SmartText), new AT_TSimpleType(AT_TSimpleType.Type.SmartText)}))
        ));
		mInputParameters.setDisplayName(Loc.translate("sappanel.label.INPUT_PARAMETERS"));
		mInputParameters.setVisibleRowCount(4);
		// The table's own buttons are hidden, so the edit button placed below is the visible
		// control for editing a row.
		mInputParameters.setButtonContainerVisible(false);

		//The edit button for the input parameter list table
		mInputParameters.getTable().getSelectionModel().addListSelectionListener(new SelectionHandler());
		mInputParamEditButton = new BG_TButton(Loc.translate("sappanel.iparam.button.EDIT"));
		mInputParamEditButton.addActionListener(lInputParameterEditor);
		mInputParamEditButton.setEnabled(false);
		
		TGC_TParameterBox inputParametersEditBox = new TGC_TParameterBox();
		inputParametersEditBox.setLayout(new BorderLayout());
		inputParametersEditBox.add(mInputParamEditButton, BorderLayout.WEST);
		
		// Output Parameters
		JPanel OutputParamtersHeader = new JPanel();
		OutputParamtersHeader.setOpaque(false);
		OutputParamtersHeader.setLayout(new BG_TPackedBorderLayout(false, true));
		OutputParamtersHeader.add(new JLabel(Loc.translate("sappanel.label.OUTPUT_PARAMETERS")), BorderLayout.BEFORE_LINE_BEGINS);

		// Output rows carry only NAME and TYPE. There is no editor, removal is disabled and the
		// buttons are hidden, so this table only displays what updateParameters puts into the
		// option.
		mOutputParameters = new TGC_TListTable(iOptions, sOutputParameters);
		mOutputParameters.setAllowPublicParameterSupport(false);
		mOutputParameters.setInnerDragAndDropEnabled(true);
		mOutputParameters.setColumnCount(2);
		mOutputParameters.setColumnName(0, Loc.translate("sappanel.oparam.var.NAME"));
		mOutputParameters.setColumnName(1, Loc.translate("sappanel.oparam.var.TYPE"));
		mOutputParameters.setCellRenderer(0, new SN_TTextTableCellRenderer(mTemplateModel, new TGC_THashtableFormatterAdapter("NAME", new TGC_TTextFieldFormatter())));
		mOutputParameters.setCellRenderer(1, new SN_TTextTableCellRenderer(mTemplateModel, new TGC_THashtableFormatterAdapter("TYPE", new TGC_TTextFieldFormatter())));
		mOutputParameters.setTypeInfo(new AT_TListType(
				new Vector(Arrays.asList("NAME","TYPE")),
				new Vector(Arrays.asList(Loc.translate("sappanel.oparam.var.NAME"),Loc.translate("sappanel.oparam.var.TYPE"))),
                new Vector(Arrays.asList(new AT_ITypeInfo[] { new AT_TSimpleType(AT_TSimpleType.Type.SmartText), new AT_TSimpleType(AT_TSimpleType.Type.SmartText)}))
        ));
		mOutputParameters.setRemoveAllowed(false);
		mOutputParameters.setButtonContainerVisible(false);
		
		// Add all gui elements to the fields panel
		TGC_TParameterGroup lCommonParameterGroup = new TGC_TParameterGroup(true);
		
        // Vertical stacking, so the order of the add calls below is the order on screen.
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        
		// Common parameters
        BG_TParameterContainer functionNameContainer = new BG_TParameterContainer(lCommonParameterGroup, mFunction, mFunctionNameLabel, 1);
		// The type, RFC type and queue containers share lCommonParameterGroup with the server and
		// function containers.
		TGC_TParameterContainer lTypeParameterContainer = new TGC_TParameterContainer(lCommonParameterGroup, mType, Loc.translate("sappanel.label.TYPE"), true);
		TGC_TParameterContainer lRFCTypeParameterContainer = new TGC_TParameterContainer(lCommonParameterGroup, mRFCType, Loc.translate("sappanel.label.RFC_TYPE"), true);
		TGC_TParameterContainer lQueueParameterContainer = new TGC_TParameterContainer(lCommonParameterGroup, mQueueName.getScrollPane(), Loc.translate("sappanel.label.QUEUE_NAME"), true);
				
		TGC_TParameterGroup lInputEditParameterGroup = new TGC_TParameterGroup(true);
		// The edit-button box gets a group of its own and an empty label.
		TGC_TParameterContainer inputParametersContainer = new TGC_TParameterContainer(lInputEditParameterGroup, inputParametersEditBox, "", true);
		
		// Select Server parameters
		TGC_TParameterContainer lServerParameterContainer = new TGC_TParameterContainer(lCommonParameterGroup, serverBox, Loc.translate("sappanel.label.SAP_SERVER"), true);
		
		// Screen order: server, type, RFC type, separator, queue, function, then the input block
		// and the output block, each separated by a 13-pixel strut.
		add(lServerParameterContainer);
		add(lTypeParameterContainer);
		add(lRFCTypeParameterContainer);
		add(TGC_TParameterSeparator.createGradientSeparator());
		add(lQueueParameterContainer);
		add(functionNameContainer);
		add(Box.createVerticalStrut(13));
		add(inputParametersHeader);
        add(mInputParameters);
		add(inputParametersContainer);
		add(Box.createVerticalStrut(13));
		add(OutputParamtersHeader);
        add(mOutputParameters);
	   

        // Parameter Manager (visibility management)
		mParameterManager = new TGC_TParameterManager();
		// QueuedLocker locks the RFC type row while TYPE is IDOC, the case in which updateRfcTypes
		// forces QUEUED_RFC.
		mParameterManager.addLocker(lRFCTypeParameterContainer, new QueuedLocker());
		// The queue row shows for QUEUED_RFC under either type. The function row and every input
		// and output widget show only for the RFC type, and each widget gets its own stateless
		// revealer.
		mParameterManager.addRevealer(lQueueParameterContainer, new SapIDocTypeRevealer());
		mParameterManager.addRevealer(functionNameContainer, new SapFunctionTypeRevealer());
		mParameterManager.addRevealer(inputParametersHeader, new SapFunctionTypeRevealer());
		mParameterManager.addRevealer(mInputParameters, new SapFunctionTypeRevealer());
		mParameterManager.addRevealer(inputParametersEditBox, new SapFunctionTypeRevealer());
		mParameterManager.addRevealer(OutputParamtersHeader, new SapFunctionTypeRevealer());
		mParameterManager.addRevealer(mOutputParameters, new SapFunctionTypeRevealer());
		
		// Validates the server combo and reports the result on the server row's label.
		TGC_TComboBoxValidator lVal1 = new TGC_TComboBoxValidator(mServer);
		mParameterManager.addValidator(lServerParameterContainer.getLabel(), lVal1);
		

		//Register the Option Change Handler, so that option changes can be dealt with properly
    	TGF_TDefaultOptionsModel lModel = (TGF_TDefaultOptionsModel) getModel();
		// Registered last because OptionChangeHandler uses mParameterManager, mRFCType and the
		// parameter tables, which only exist from this point on.
		lModel.addOptionChangeListener(new OptionChangeHandler());
	}
	
	/**
	 * Looks up the CFS_TProxy in the model's proxy provider under its class name, and registers a
	 * new one for the model's host when it is missing. This way, panels sharing a provider share
	 * one config-server proxy.
	 */
	private CFS_TProxy getConfigServerProxy() throws Exception
	{
		// check if we already have the proxy
		CFS_TProxy lProxy = null;
		PL_TProxyProvider lProxyProvider = iOptions.GetProxyProvider();
		lProxy = (CFS_TProxy) lProxyProvider.GetResource("com.barco.bg.core.server.configserver.CFS_TProxy");
		// if we don't, create it (which isn't blocking) and register it
		if (lProxy == null)
		{
			lProxy = new CFS_TProxy(iOptions.GetHost());
			lProxyProvider.RegisterResource("com.barco.bg.core.server.configserver.CFS_TProxy", lProxy);
		}
		return lProxy;
	}
	
	/**
	 * Reloads the server names from the config-server tree and puts them, sorted, into the server
	 * combo, as both values and labels.
	 */
	private void updateSapServers()
	{
		// Get the list of SAP servers
		String[] lServers = null;
		// Any failure, such as a missing proxy or tree, leaves lServers null, so the combo gets an
		// empty list instead of an error.
		try
		{
			CFS_TProxy lProxy = getConfigServerProxy();
			mCfsServers = (BG_TTree) lProxy.Get(CFS_SAP_SERVERS_KEY);
			lServers = mCfsServers.GetChildrenList();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}

		String[] labels = new String[0];
		if (lServers != null && lServers.length > 0)
		{
			// Sort the available servers.
			Collections.sort(Arrays.asList(lServers), String.CASE_INSENSITIVE_ORDER);
			labels = new String[lServers.length];
			System.arraycopy(lServers, 0, labels, 0, lServers.length);
		}

		// Put the server names in the connector section
		Vector lChoices = new Vector(Arrays.asList(labels));
		// The values and labels are the same raw server names.
		mServer.SetChoices(lChoices, labels);
		mServer.update();
	}

	/**
	 * A simple editor to edit the input Parameters of the SAP service
	 */
	private class InputParameterEditor implements TGC_TListTable.Editor, ActionListener
	{
		/**
		 * Opens the modal dialog that matches the row's TYPE and returns whatever that dialog's
		 * getValue gives back.
		 */
		public Hashtable<String, Object> editValue(Window pWindow,Hashtable<String, Object> pValue)
		{
			Hashtable<String, Object> lValue = pValue;
			
			// A null row becomes a blank NAME/TYPE/VALUE row, so the TYPE lookup below always has
			// a value to compare.
			if (lValue == null)
			{
				lValue =new Hashtable<String, Object>();
				lValue.put("NAME", "");
				lValue.put("TYPE", "");
				lValue.put("VALUE", "");
			}
			// Dispatches on the exact TYPE text: "STRUCTURE" and "TABLE" get dedicated dialogs,
			// and any other type gets the plain value dialog. Each dialog is modal, so setVisible
			// blocks until the dialog closes.
			if (lValue.get("TYPE").equals("STRUCTURE")){
				InputStructureDialog dlg = new InputStructureDialog(pWindow, lValue);
				dlg.setModal(true);
				dlg.setVisible(true);
				return dlg.getValue();
			}else if (lValue.get("TYPE").equals("TABLE")) {
				InputTableDialog dlg = new InputTableDialog(pWindow, lValue);
				dlg.setModal(true);
				dlg.setVisible(true);
				return dlg.getValue();
			}else{
				InputParameterDialog dlg = new InputParameterDialog(pWindow, lValue);
				dlg.setModal(true);
				dlg.setVisible(true);
				return dlg.getValue();
			}
				
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Delegates to the table's edit(), so pressing the button behaves like an edit started
			// from the table.
			mInputParameters.edit();
		}

	}
    
	/**
	 * A modal dialog for one plain input row: NAME and TYPE are shown read-only in grey, and VALUE
	 * is editable as a template field.
	 */
	private class InputParameterDialog extends BG_TOptionDialog
	{
		private Hashtable<String, Object> mValue;

		private TGC_TTextField mInputParameterKey;
		private TGC_TTextField mInputParameterType;
		
		
		public InputParameterDialog(Window owner, Hashtable<String, Object> pValue)
		{
			super(owner);
			initialize(pValue);
		}

		
		// the user cancelled the input parameter dialog, this results in a null return value which will be ignored
		@Override
		public void cancel()
		{
			mValue = null;
			super.cancel();
		}

	
		private void initialize(Hashtable<String, Object> pValue)
		{
			setModal(true);
			mValue = pValue;
			
			if (mValue == null)
			{
				mValue =new Hashtable<String, Object>();
				mValue.put("NAME", "");
				mValue.put("TYPE", "");
				mValue.put("VALUE", "");
			}
			
			setTitle(Loc.translate("sappanel.label.EDIT_INPUT_PARAMETER"));

			// The adapter wraps the row hashtable, and the fields below are bound to its NAME,
			// TYPE and VALUE keys.
			TGF_TOptionsAdapter lModelAdapter = new TGF_TOptionsAdapter(mValue);

			mInputParameterKey = new TGC_TTextField(lModelAdapter, "NAME");
			mInputParameterKey.setColumns(25);
			mInputParameterKey.setEditable(false);
			mInputParameterKey.setForeground(Color.GRAY);
			
			mInputParameterType = new TGC_TTextField(lModelAdapter, "TYPE");
			mInputParameterType.setColumns(25);
			mInputParameterType.setEditable(false);
			mInputParameterType.setForeground(Color.GRAY);
			
			// Stored in the panel field mInputParameterValue, replacing the field of any earlier
			// dialog.
			mInputParameterValue = new TGC_TTemplateTextField(lModelAdapter, "VALUE", mTemplateModel);
			mInputParameterValue.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
			mInputParameterValue.installXPathEditor();
			mInputParameterValue.setColumns(25);
			
			// Add all gui elements to the panel
			TGC_TParameterGroup lInputParams = new TGC_TParameterGroup(true);

			JPanel lMainPanel = new JPanel(true);
			lMainPanel.setLayout(new BoxLayout(lMainPanel, BoxLayout.PAGE_AXIS));

			lMainPanel.add(new TGC_TParameterContainer(lInputParams, mInputParameterKey, Loc.translate("sappanel.iparam.dialog.NAME"), true));
			lMainPanel.add(new TGC_TParameterContainer(lInputParams, mInputParameterType, Loc.translate("sappanel.iparam.dialog.TYPE"), true));
			lMainPanel.add(new TGC_TParameterContainer(lInputParams, mInputParameterValue.getScrollPane(), Loc.translate("sappanel.iparam.dialog.VALUE"), true));
			
			lMainPanel.add(Box.createVerticalGlue());
			setContent(lMainPanel);

			//
			// update the content
			//
			update();
			
			// Only a null argument switches the confirm button to the ADD caption. editValue
			// always passes a filled row.
			if (pValue == null)
			{
				getYesButton().setText(Loc.translate("applications.caption.ADD"));
			}
			getYesButton().setVisible(true);
			getCancelButton().setVisible(true);
			// The dialog is packed first, and then its minimum is set to the packed size so it
			// cannot shrink below its initial layout. Passing null centres it on the screen.
			pack();
			setMinimumSize(getSize());
			setLocationRelativeTo(null);
		}
		
		private Hashtable<String, Object> getValue()
		{
			return mValue;
		}
		
		/**
		 * Pushes the row values into the three fields. It is called once, after the content has
		 * been built.
		 */
		private void update()
		{
			mInputParameterKey.update();
			mInputParameterType.update();
			mInputParameterValue.update();
		}
			
	}
	
	
	//**************************************************************************
	//
	// STRUCTURE PARAMETER 
	//
	//**************************************************************************
	private class StructParameterEditor implements TGC_TListTable.Editor, ActionListener
	{
		/**
		 * A missing row gets blank KEY and VALUE entries. The modal dialog then returns the edited
		 * row, or null when it is cancelled.
		 */
		public Hashtable<String, Object> editValue(Window pWindow,Hashtable<String, Object> pValue)
		{
			Hashtable<String, Object> lValue = pValue;
			
			if (lValue == null)
			{
				lValue =new Hashtable<String, Object>();
				lValue.put("KEY", "");
				lValue.put("VALUE", "");
			}

			StructParameterDialog dlg = new StructParameterDialog(pWindow, lValue);
			dlg.setModal(true);
			dlg.setVisible(true);
			return dlg.getValue();
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Starts an edit in whichever structure table was created most recently, because each
			// InputStructureDialog overwrites mInputStructureParameters.
			mInputStructureParameters.edit();
		}

	}
	
    
	// a simple dialog to edit the input Structure Parameters for the user
	private class StructParameterDialog extends BG_TOptionDialog
	{
		private Hashtable<String, Object> mValue;
		private Hashtable<String, Object> iOriginalValue;

		private TGC_TTextField mParameterKey;
		private TGC_TTemplateTextField mParameterValue;

		
		public StructParameterDialog(Window owner, Hashtable<String, Object> pValue)
		{
			super(owner);
			initialize(pValue);
		}

		
		// the user cancelled the input parameter dialog, this results in a null return value which will be ignored
		@Override
		public void cancel()
		{
			mValue = null;
			super.cancel();
		}

	
		private void initialize(Hashtable<String, Object> pValue)
		{
			setModal(true);
			setTitle(Loc.translate("sappanel.label.EDIT_STRUCTURE_PARAMETER"));
			
			mValue = pValue;
			iOriginalValue = mValue;
			
			if (mValue == null)
			{
				mValue =new Hashtable<String, Object>();
				mValue.put("KEY", "");
				mValue.put("VALUE", "");
			}
	
			TGF_TOptionsAdapter lModelAdapter = new TGF_TOptionsAdapter(mValue);

			// KEY names a structure field and is read-only, so only VALUE can change.
			mParameterKey = new TGC_TTextField(lModelAdapter, "KEY");
			mParameterKey.setColumns(25);
			mParameterKey.setEditable(false);
			mParameterKey.setForeground(Color.GRAY);
		
			mParameterValue = new TGC_TTemplateTextField(lModelAdapter, "VALUE", mTemplateModel);
			mParameterValue.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
			mParameterValue.installXPathEditor();
			mParameterValue.setColumns(25);

			// Add all gui elements to the panel
			TGC_TParameterGroup lStructParamGroup = new TGC_TParameterGroup(true);

			JPanel lMainPanel = new JPanel(true);
			lMainPanel.setLayout(new BoxLayout(lMainPanel, BoxLayout.PAGE_AXIS));

			lMainPanel.add(new TGC_TParameterContainer(lStructParamGroup, mParameterKey, Loc.translate("sappanel.iparam.dialog.KEY"), true));
			lMainPanel.add(new TGC_TParameterContainer(lStructParamGroup, mParameterValue.getScrollPane(), Loc.translate("sappanel.iparam.dialog.VALUE"), true));
		
			lMainPanel.add(Box.createVerticalGlue());
			setContent(lMainPanel);

			//
			// update the content
			//
			update();
			
			if (pValue == null)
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
			mParameterKey.update();
			mParameterValue.update();
			// Besides refreshing both fields, it passes the panel model's inputs to the value
			// field.
			mParameterValue.setInputs(iOptions.getInputs());
		}	
	}
	
	//*************************************************************************
	//
	// STRUCTURE Table
	//
	//*************************************************************************
	private class InputStructureDialog extends BG_TOptionDialog
	{
		private Hashtable<String, Object> mValue;

		private TGC_TTextField mInputParameterKey;
		private TGC_TTextField mInputParameterType;
		/**
		 * Wraps mValue. updateParameterKeys writes the generated rows through it, and the
		 * KEY/VALUE table below is bound to its VALUE entry.
		 */
		private TGF_TOptionsAdapter modelAdapter;
		
		
		public InputStructureDialog(Window owner, Hashtable<String, Object> pValue)
		{
			super(owner);
			initialize(pValue);
		}

		
		// the user cancelled the input parameter dialog, this results in a null return value which will be ignored
		@Override
		public void cancel()
		{
			mValue = null;
			super.cancel();
		}

	
		private void initialize(Hashtable<String, Object> pValue)
		{
			setModal(true);
			
			mValue = pValue;

			// The adapter is created before the possible key refresh because updateParameterKeys
			// writes VALUE through it.
			modelAdapter = new TGF_TOptionsAdapter(mValue);

			// An empty-string VALUE means there are no structure rows yet, so the rows are rebuilt
			// from mParameterKeys using the row's NAME. Any failure is printed, and the dialog
			// then opens with VALUE unchanged, because the failure happens before the option is
			// written.
			if (mValue.get("VALUE").toString().isEmpty()){
				try
				{
					String functionName = (String)(mValue.get("NAME"));
					updateParameterKeys(functionName);
				}
				catch (UnknownHostException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				} catch (Exception e){
					e.printStackTrace();
				}
			}
			
			setTitle(Loc.translate("sappanel.label.EDIT_INPUT_PARAMETER"));

			

			mInputParameterKey = new TGC_TTextField(modelAdapter, "NAME");
			mInputParameterKey.setColumns(25);
			mInputParameterKey.setEditable(false);
			mInputParameterKey.setForeground(Color.GRAY);
			
			mInputParameterType = new TGC_TTextField(modelAdapter, "TYPE");
			mInputParameterType.setColumns(25);
			mInputParameterType.setEditable(false);
			mInputParameterType.setForeground(Color.GRAY);

			// Assigns the panel-wide field, so SelectionHandler and StructParameterEditor act on
			// this dialog's table.
			mInputStructureParameters = new TGC_TListTable(modelAdapter, "VALUE");
			mInputStructureParameters.setAllowPublicParameterSupport(false);
			mInputStructureParameters.setInnerDragAndDropEnabled(true);
			StructParameterEditor lStructParameterEditor = new StructParameterEditor();
			mInputStructureParameters.setEditor(lStructParameterEditor);
			mInputStructureParameters.setColumnCount(2);
			mInputStructureParameters.setColumnName(0, Loc.translate("sappanel.iparam.var.KEY"));	
			mInputStructureParameters.setColumnName(1, Loc.translate("sappanel.iparam.var.VALUE"));
			// This table refuses duplicate rows.
			mInputStructureParameters.setDuplicatesAllowed(false);
			mInputStructureParameters.setCellRenderer(0, new SN_TTextTableCellRenderer(mTemplateModel, new TGC_THashtableFormatterAdapter("KEY", new TGC_TTextFieldFormatter())));
			mInputStructureParameters.setCellRenderer(1, new SN_TTextTableCellRenderer(mTemplateModel, new TGC_THashtableFormatterAdapter("VALUE", new TGC_TTextFieldFormatter())));
			mInputStructureParameters.setTypeInfo(new AT_TListType(
					new Vector(Arrays.asList("KEY","VALUE")),
					new Vector(Arrays.asList(Loc.translate("sappanel.iparam.var.KEY"),Loc.translate("sappanel.iparam.var.VALUE"))),
	                new Vector(Arrays.asList(new AT_ITypeInfo[] { new AT_TSimpleType(AT_TSimpleType.Type.SmartText), new AT_TSimpleType(AT_TSimpleType.Type.SmartText)}))
	        ));
			mInputStructureParameters.setDisplayName(Loc.translate("sappanel.label.INPUT_PARAMETERS"));
			mInputStructureParameters.setVisibleRowCount(4);
			mInputStructureParameters.setButtonContainerVisible(false);
			
			//The edit button for the input parameter list table
			mInputStructureParameters.getTable().getSelectionModel().addListSelectionListener(new SelectionHandler());
			mStructureParamEditButton = new BG_TButton(Loc.translate("sappanel.iparam.button.EDIT"));
			mStructureParamEditButton.addActionListener(lStructParameterEditor);
			mStructureParamEditButton.setEnabled(false);
			TGC_TParameterBox inputStructureParametersEditBox = new TGC_TParameterBox();
			inputStructureParametersEditBox.setLayout(new BorderLayout());
			inputStructureParametersEditBox.add(mStructureParamEditButton, BorderLayout.WEST);

			TGC_TParameterBox inputInfoBox = new TGC_TParameterBox();
			
			// The info text is the translated message with the row's TYPE filled in.
			BG_TInfoPane inputInfo = new BG_TInfoPane(inputInfoBox, Loc.translate("sappanel.label.SET_STRUCTURE_VALUE",mValue.get("TYPE")));
			
			// Add all gui elements to the panel
			TGC_TParameterGroup lInputParams = new TGC_TParameterGroup(true);

			JPanel lMainPanel = new JPanel(true);
			lMainPanel.setLayout(new BoxLayout(lMainPanel, BoxLayout.PAGE_AXIS));

			lMainPanel.add(new TGC_TParameterContainer(lInputParams, mInputParameterKey, Loc.translate("sappanel.iparam.dialog.NAME"), true));
			lMainPanel.add(new TGC_TParameterContainer(lInputParams, mInputParameterType, Loc.translate("sappanel.iparam.dialog.TYPE"), true));
			
			lMainPanel.add(inputInfo);
			lMainPanel.add(mInputStructureParameters);
			
			TGC_TParameterGroup inputParameterEditGroup = new TGC_TParameterGroup(true);
			lMainPanel.add(new TGC_TParameterContainer(inputParameterEditGroup, inputStructureParametersEditBox));
			
			lMainPanel.add(Box.createVerticalGlue());
			setContent(lMainPanel);

			//
			// update the content
			//
			update();
			
			if (pValue == null)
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
			mInputParameterKey.update();
			mInputParameterType.update();
			mInputStructureParameters.update();
		}
		
		// fills the structure with all known keys, each with an empty value
		private void updateParameterKeys(String pFunction) throws UnknownHostException, IOException, Exception 
		{  
			Vector lStructureParameterVector = new Vector();
			
			// update the structure Parameters
    		List<String> lSpecialKeys = mParameterKeys.get(pFunction);
    		// Each key becomes a {KEY, VALUE=""} row, so keys [CITY, ZIP] give two rows with empty
    		// values. An empty list leaves the vector empty, and VALUE is still replaced.
    		if (lSpecialKeys.size() > 0)
    		{
    			Hashtable<String, Object> lStructureParameterHashTable = new Hashtable<String, Object>();
    			for (String lSpecialKey : lSpecialKeys)
    			{
    				lStructureParameterHashTable = new Hashtable<String, Object>();
    				lStructureParameterHashTable.put("KEY", lSpecialKey);
    				lStructureParameterHashTable.put("VALUE", "");
        			lStructureParameterVector.add(lStructureParameterHashTable);
        	    }
    		}
    		// Replaces the whole VALUE entry, dropping any rows that were there before.
    		modelAdapter.setOption("VALUE", lStructureParameterVector);
		}			
	}
	
	
	//**************************************************************************
	//
	// TABLE PARAMETER 
	//
	//**************************************************************************
	private class TableParameterEditor implements TGC_TListTable.Editor, ActionListener
	{
		/**
		 * The table's column keys, in the sorted order that InputTableDialog built them.
		 */
		private Vector<String> tableKeys;
			
		public TableParameterEditor(Vector<String> pKeys)
		{
			tableKeys = pKeys;
		}

		public Hashtable<String, Object> editValue(Window pWindow,Hashtable<String, Object> pValue)
		{
			Hashtable<String, Object> lValue = pValue;
			
			// New rows get one empty entry per key, so keys [ITEM, QTY] give {ITEM="", QTY=""}.
			if (lValue == null)
			{
				lValue =new Hashtable<String, Object>();
				for (String key : tableKeys){
					lValue.put(key, "");
				}
			}
			
			TableParameterDialog dlg = new TableParameterDialog(pWindow, lValue);
			dlg.setModal(true);
			dlg.setVisible(true);
			return dlg.getValue();
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Acts on the table of the InputTableDialog that was opened most recently.
			mInputTableParameters.edit();
		}

	}
	
	
	/**
	 * A modal dialog that edits one table row, with one template field for each key of the row
	 * hashtable.
	 */
	private class TableParameterDialog extends BG_TOptionDialog
	{
		private Hashtable<String, Object> mValue;

		private List<TGC_TTemplateTextField> mTableParameters;

		
		public TableParameterDialog(Window owner, Hashtable<String, Object> pValue)
		{
			super(owner);
			initialize(pValue);
		}

		
		// the user cancelled the input parameter dialog, this results in a null return value which will be ignored
		@Override
		public void cancel()
		{
			mValue = null;
			super.cancel();
		}

	
		private void initialize(Hashtable<String, Object> pValue)
		{
			setModal(true);
			
			setTitle(Loc.translate("sappanel.label.EDIT_TABLE_PARAMETER"));
			
			
			mValue = pValue;
			TGF_TOptionsAdapter lModelAdapter = new TGF_TOptionsAdapter(mValue);

			// Hashtable enumeration order is not defined, so the keys are sorted to give a stable
			// layout: keys {QTY, ITEM} appear as ITEM, then QTY.
			Enumeration keys = mValue.keys();

			mTableParameters = new ArrayList<TGC_TTemplateTextField>();
			
			List keyArray = Collections.list(keys);
			Collections.sort(keyArray);
			
			for (String key : (List<String>)keyArray){
				// Each field is bound to its key of the row through the shared adapter and uses
				// the same XPath setup as the other value fields.
				TGC_TTemplateTextField lTextField = new TGC_TTemplateTextField(lModelAdapter, key, mTemplateModel);
				lTextField.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
				lTextField.installXPathEditor();
				lTextField.setColumns(25);
				mTableParameters.add(lTextField);
			}
		
			// Add all gui elements to the panel
			TGC_TParameterGroup lTableParams = new TGC_TParameterGroup(true);

			BG_TScrollablePanel lMainPanel = new BG_TScrollablePanel();
			lMainPanel.setLayout(new BoxLayout(lMainPanel, BoxLayout.PAGE_AXIS));
			for (TGC_TTemplateTextField lParameter : mTableParameters){
				// The label is the raw key returned by getOptionName, not a translated string.
				TGC_TParameterContainer lContainer = new TGC_TParameterContainer(lTableParams, lParameter.getScrollPane(), lParameter.getOptionName(), true);
				lMainPanel.add(lContainer);
			}
			
			// Wrapped in a borderless scroll pane, so rows with many keys still fit the dialog.
			JScrollPane scrollPane = new JScrollPane(lMainPanel);
			scrollPane.setBorder(BorderFactory.createEmptyBorder());
			setContent(scrollPane);

			//
			// update the content
			//
			update();
			
			if (pValue == null)
			{
				getYesButton().setText(Loc.translate("applications.caption.ADD"));
			}
			getYesButton().setVisible(true);
			getCancelButton().setVisible(true);
			// Packed before the fixed 350x50 minimum is set. The other dialogs use their packed
			// size as the minimum instead.
			pack();
			setLocationRelativeTo(null);
			setMinimumSize(new Dimension(350,50));
		}
		
		private Hashtable<String, Object> getValue()
		{
			return mValue;
		}
		
		/**
		 * Refreshes every per-key field from the row.
		 */
		private void update()
		{
			for (TGC_TTemplateTextField lTextField : mTableParameters){
				lTextField.update();
			}
		}
			
	}
	
	//*************************************************************************
	//
	// TABLE
	//
	//*************************************************************************
	private class InputTableDialog extends BG_TOptionDialog
	{
		private Hashtable<String, Object> mValue;

		private TGC_TTextField mInputParameterKey;
		private TGC_TTextField mInputParameterType;
		private TGF_TOptionsAdapter modelAdapter;
		
		
		public InputTableDialog(Window owner, Hashtable<String, Object> pValue)
		{
			super(owner);
			initialize(pValue);
		}

		
		// the user cancelled the input parameter dialog, this results in a null return value which will be ignored
		@Override
		public void cancel()
		{
			mValue = null;
			super.cancel();
		}

	
		private void initialize(Hashtable<String, Object> pValue)
		{
			setModal(true);
			
			mValue = pValue;

			// The parameter name of the row being edited, matched against the metadata ignoring
			// case.
			String parameterName = mValue.get("NAME").toString();
			
			// Stays empty when the lookup fails or no parameter matches; the dialog then opens
			// without columns.
			Vector<String> lTableKeyVector = new Vector<String>();
			FunctionInfo lInfo = null;
			List<AT_TSimpleType> parameterTypes = new ArrayList<AT_TSimpleType>(); 
			
			try
			{
				// Asks the server for the function's metadata, using the currently selected server
				// and the function name as typed, then keeps the special keys of the matching
				// input parameter. When several parameters match, the last one wins.
				lInfo = getParameters(mServer.getSelectedItem().toString(), mFunction.getFunctionName());
				List<FunctionParameterInfo> lInputParameterInfo = lInfo.getInputParameterInfo();
				for (FunctionParameterInfo iLInputParameterInfo : lInputParameterInfo) {
					if (iLInputParameterInfo.getParameterName().equalsIgnoreCase(parameterName)){
						lTableKeyVector = new Vector<String>(iLInputParameterInfo.getSpecialParameterKeys());
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
					
			// Sorting fixes the column order, so keys [QTY, ITEM] become column 0 ITEM and column
			// 1 QTY. TableParameterEditor receives this same sorted vector.
			Collections.sort(lTableKeyVector);
			
			// If the row has no VALUE entry, mValue is replaced by a new hashtable holding one
			// empty entry per key.
			if (mValue.get("VALUE") == null){
				mValue =new Hashtable<String, Object>();
				for (String key : lTableKeyVector){
					mValue.put(key, "");
				}
			}
			
			// Adds one SmartText type per key, keeping the type list the same length as the key
			// list.
			for (String key : lTableKeyVector){
				parameterTypes.add( new AT_TSimpleType(AT_TSimpleType.Type.SmartText));
			}
			
			setTitle(Loc.translate("sappanel.label.EDIT_INPUT_PARAMETER"));

			
			modelAdapter= new TGF_TOptionsAdapter(mValue);

			mInputParameterKey = new TGC_TTextField(modelAdapter, "NAME");
			mInputParameterKey.setColumns(25);
			mInputParameterKey.setEditable(false);
			mInputParameterKey.setForeground(Color.GRAY);
			
			mInputParameterType = new TGC_TTextField(modelAdapter, "TYPE");
			mInputParameterType.setColumns(25);
			mInputParameterType.setEditable(false);
			mInputParameterType.setForeground(Color.GRAY);
			
			// Assigns the panel-wide field, so TableParameterEditor.actionPerformed edits this
			// table.
			mInputTableParameters = new TGC_TListTable(modelAdapter, "VALUE");
			mInputTableParameters.setAllowPublicParameterSupport(false);
			mInputTableParameters.setInnerDragAndDropEnabled(true);
			TableParameterEditor lTableParameterEditor = new TableParameterEditor(lTableKeyVector);
			mInputTableParameters.setEditor(lTableParameterEditor);
			// The column count equals the key count, so with no keys the table has no columns.
			mInputTableParameters.setColumnCount(lTableKeyVector.size());
			for (int i=0; i<lTableKeyVector.size(); i++){
				mInputTableParameters.setColumnName(i, lTableKeyVector.get(i));
				mInputTableParameters.setCellRenderer(i, new SN_TTextTableCellRenderer(mTemplateModel, new TGC_THashtableFormatterAdapter(lTableKeyVector.get(i), new TGC_TTextFieldFormatter())));
			}
			mInputTableParameters.setDuplicatesAllowed(false);
			// In the row schema the keys serve as both names and titles, and the result is wrapped
			// in an outer list type.
			mInputTableParameters.setTypeInfo(new AT_TListType(new AT_TListType(lTableKeyVector, lTableKeyVector, new Vector(parameterTypes))));
			
			mInputTableParameters.setDisplayName(Loc.translate("sappanel.label.INPUT_PARAMETERS"));
			mInputTableParameters.setVisibleRowCount(4);
			// Unlike the other tables, this one shows its own button container.
			mInputTableParameters.setButtonContainerVisible(true);

			TGC_TParameterBox tableInfoBox = new TGC_TParameterBox();
		
			BG_TInfoPane tableInfo = new BG_TInfoPane(tableInfoBox, Loc.translate("sappanel.label.SET_STRUCTURE_VALUE",mValue.get("TYPE")));
			
			// Add all gui elements to the panel
			TGC_TParameterGroup lInputParams = new TGC_TParameterGroup(true);

			JPanel lMainPanel = new JPanel(true);
			lMainPanel.setLayout(new BoxLayout(lMainPanel, BoxLayout.PAGE_AXIS));

			lMainPanel.add(new TGC_TParameterContainer(lInputParams, mInputParameterKey, Loc.translate("sappanel.iparam.dialog.NAME"), true));
			lMainPanel.add(new TGC_TParameterContainer(lInputParams, mInputParameterType, Loc.translate("sappanel.iparam.dialog.TYPE"), true));
			
			lMainPanel.add(tableInfo);
			lMainPanel.add(mInputTableParameters);
			
			lMainPanel.add(Box.createVerticalGlue());
			setContent(lMainPanel);

			//
			// update the content
			//
			update();
			
			if (pValue == null)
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
			mInputParameterKey.update();
			mInputParameterType.update();
			mInputTableParameters.update();
		}
			
	}
	

	//-------------------------------------------------------------------------
	//
	// listener to capture selection events of input parameter table
	//
	private class SelectionHandler implements ListSelectionListener
	{
		@Override
		public void valueChanged(ListSelectionEvent pEvent)
		{
			// Only switches buttons on: the input edit button when the top-level table has a
			// selected row, and the structure edit button when a structure table exists and has
			// one.
			if (mInputParameters.getTable().getSelectedRowCount() > 0)
			{
				mInputParamEditButton.setEnabled(true);
			}
			
			if (mInputStructureParameters != null && 
					(mInputStructureParameters.getTable().getSelectedRowCount() > 0))
			{
				mStructureParamEditButton.setEnabled(true);
			}
		}
    }


	/**
	 * Created eagerly here and registered in addNotify. removeNotify unregisters it and sets it to
	 * null.
	 */
	private EventBrokerHandler mEventBrokerHandler = new EventBrokerHandler();		  
	  private class EventBrokerHandler implements EB_IHandler
	  {
			
			public void HandleEvent(@SuppressWarnings("rawtypes") Hashtable pEvent)
		  {
			  // Only events whose Type is "CFS" and whose Key is a String starting with
			  // CFS_SAP_SERVERS_KEY refresh the server list. A key such as CFS_SAP_SERVERS_KEY +
			  // "/X" qualifies, and any other path is ignored.
			  if ("CFS".equals(pEvent.get("Type")))
			  {
	     	    Object key = pEvent.get("Key");
	       	   if (key instanceof String)
	       	   {
	       		   String tmpKey = (String) key;
	       		   if (tmpKey.startsWith(CFS_SAP_SERVERS_KEY))
	       		   {
	       			   updateSapServers();
	       		   }
	       	   }
	       	  
					  
			  }
		  }
		  
	  }

	
		/**
		 * Allows the user to configure the SAP servers
		 *
		 */
	  private class ConfigureAction extends AbstractAction 
		 {
	  		public ConfigureAction()
	  		{
	  			super(Loc.translate("sappanel.button.CONFIGURE"));
	  		}
	  	
				@Override
				public void actionPerformed(ActionEvent e)
				{
	        // Opens the config editor named by the class-name string, parented to the panel's
	        // window and given the server currently stored in the SERVER option.
	        Window lWindow = SwingUtilities.getWindowAncestor (SAPConnectorOptionsPanel.this);
	        CFS_TManager.getInstance().openConfig(lWindow, "com.dorviza.server.sap.cfsedt.CFS_TSap", (String) iOptions.getOption(sServer));
	        
				}
	  		
		}
	  	  

	
	  //
	  // A model that fires a property change for every option that is set
	  //
		public static class SAPConnectorOptionsModel extends TGF_TDefaultOptionsModel
		{
			public SAPConnectorOptionsModel()
			{
				// The only setup this model adds to the default model is turning public parameters
				// on.
				setAllowPublicParameters(true);
			}
			
			@Override
			public Object setOption(String key, Object value)
			{
				// Stores the value through the base model, then fires a property change named
				// "iOptions" that carries the base call's return value as the old value and the
				// key as the new value. The return value is passed back unchanged.
				Object lReturnValue = super.setOption(key, value);
				
				firePropertyChange("iOptions", lReturnValue, key);
				
				return lReturnValue;
			}
			
			private boolean isBlank(String s)
			{
				// Returns true for null, "", or text that is only whitespace, so "  " is blank and
				// " a " is not.
				boolean lReturnValue = false;
				if ((s == null) || (s.equals("")) || (s.trim().length() == 0))
				{
					lReturnValue = true;
				}
				return lReturnValue;
			}
		}
	
		
    
		//*************************************************************************
		//
		// Option Change Handler
		//
	 	private class OptionChangeHandler implements TGF_IOptionChangeListener
		{

		/**
		 * Refreshes visibility, locking and validation first on every change. Then a SERVER or
		 * TYPE change rebuilds the RFC type choices, and a FUNCTION_NAME change reloads the
		 * parameter tables. Names are compared ignoring case, and exceptions, such as those from
		 * the remote lookup, are printed and not rethrown.
		 */
		public void optionChange(TGF_TOptionChangeEvent pEvent)
	      {
			mParameterManager.update();

			try {
				if (pEvent.getOptionName().equalsIgnoreCase(sServer)){
					updateRfcTypes();
				}
				if (pEvent.getOptionName().equalsIgnoreCase(sType)){
					updateRfcTypes();
				}
				if (pEvent.getOptionName().equalsIgnoreCase(sFunction_Name)){
					updateParameters();
				}
			}catch (Exception e){
				e.printStackTrace();	
			}
			
		}
	       
		} 
		
		
 		/**
 		 * Rebuilds the RFC variant choices from the stored TYPE, and for IDOC also stores the
 		 * single allowed variant.
 		 */
 		private void updateRfcTypes()
		{
			// For the stored TYPE, RFC offers the synchronous, queued and transactional variants,
			// IDOC offers only queued, and anything else, including null, offers none.
			String type = ((String) getModel().getOption(sType));
			Vector lChoices = new Vector();
			String[] labels = null;
			if (type != null && type.equalsIgnoreCase(RFC))
			{
				lChoices.add(SYNCHRONOUS_RFC);
				lChoices.add(QUEUED_RFC);
				lChoices.add(TRANSACTIONAL_RFC);
				labels = new String[]{Loc.translate("sappanel.tab.SYNCHRONOUS_RFC"), Loc.translate("sappanel.tab.QUEUE_RFC"), Loc.translate("sappanel.tab.TRANSACTIONAL_RFC")};

			}
			else
			 {
				if (type != null && type.equalsIgnoreCase(IDOC))
				{
					lChoices.add(QUEUED_RFC);
				    labels = new String[]{Loc.translate("sappanel.tab.QUEUE_RFC")};
				}else{
					labels = new String[]{};
				}
			 }
			
			mRFCType.SetChoices(lChoices, labels);
			// For IDOC the RFC type option is also set to QUEUED_RFC, its only choice, which
			// QueuedLocker keeps locked.
			if (type != null && type.equalsIgnoreCase(IDOC)){
				iOptions.setOption(sRFC_Type, QUEUED_RFC);
			}
			mRFCType.update();
		}

 		/**
 		 * Fetches the metadata of one function from the server through an RPC on the shared
 		 * client.
 		 */
 		private FunctionInfo getParameters(String pServerConfig, String pFunctionName) throws Exception
 	{
 		FunctionInfo lInfo = new FunctionInfo();
 		
		// The request map holds the method name in "M", the server config in "P1" and the function
		// name in "P2". The CheckFunctionName call uses the same layout.
		Hashtable lParameter = new Hashtable();
		lParameter.put("M", "GetFunctionParams");  //$NON-NLS-1$
		lParameter.put("P1", pServerConfig);  //$NON-NLS-1$
		lParameter.put("P2", pFunctionName);  //$NON-NLS-1$
		
		// The timeout is 30000, the same value the Check button writes as 30 * 1000. The result
		// must be a FunctionInfo, otherwise the cast throws.
		Object lTempObject = getSAPServerProxy().RPC(30000, lParameter);

		lInfo = (FunctionInfo) lTempObject;
		
		return lInfo;	
 		
    	}
 		
    	/**
    	 * Rebuilds the input and output parameter options from the remote metadata of the stored
    	 * function. The TYPE must be RFC; for any other type nothing changes.
    	 */
    	private void updateParameters() throws UnknownHostException, IOException, Exception 
    	{	  
    		String type = ((String) getModel().getOption(sType));
    		String lServer = (String) iOptions.getOption(sServer);
    		if (type != null && type.equalsIgnoreCase(RFC))
    		{ 
    			String lFunction = (String) iOptions.getOption(sFunction_Name);
    			if ((lFunction == null) || (lFunction.equals("")))
    			{
    				// if no function is selected simply remove all parameters
    				iOptions.setOption(sInputParameters, "");
	        		mInputParameters.update();
    			   	iOptions.setOption(sOutputParameters, "");
    			   	mOutputParameters.update();
    			}
    			else
    			{
			        // update the input Parameters
    				Vector lInputParameters = new Vector();
    				Vector lOutputParameters = new Vector();
    				
    				FunctionInfo lInfo = new FunctionInfo();
    				List<String> lSpecialKeys = new ArrayList<String>();
    				List<String> lParameterKeys = new ArrayList<String>();
    				
    				// A fresh map replaces the previous one on every load.
    				mParameterKeys = new HashMap<String, List<String>>();
    				
    				// Remote errors propagate to OptionChangeHandler before any option has been
    				// changed here.
    				lInfo = getParameters(lServer, lFunction);
    				List<FunctionParameterInfo> lParameters = lInfo.getInputParameterInfo();
    				if (lParameters.size() > 0)
    				{
    					Hashtable lParameterHashTable = new Hashtable();
    					for (FunctionParameterInfo lParameter : lParameters)
    					{
    						lParameterHashTable = new Hashtable();
							lParameterHashTable.put("NAME", lParameter.getParameterName());
							lParameterHashTable.put("TYPE", lParameter.getParameterType());
							// For VALUE, a value supplied by the server is kept. Otherwise
							// STRUCTURE (in any case) gets one empty KEY/VALUE row per special
							// key, and every other type gets "". For example, a STRUCTURE with
							// keys [CITY, ZIP] gets [{KEY=CITY, VALUE=""}, {KEY=ZIP, VALUE=""}].
							if (lParameter.getParameterValue() != null){
								lParameterHashTable.put("VALUE", lParameter.getParameterValue());
							}else{
								if (lParameter.getParameterType().equalsIgnoreCase("STRUCTURE")){
									lSpecialKeys = lParameter.getSpecialParameterKeys();
						    		Vector lStructureParameterVector = new Vector();
						    		Hashtable<String, Object> lStructureParameterHashTable = new Hashtable<String, Object>();
						    		for (String lSpecialKey : lSpecialKeys)
						    		{
						    			lStructureParameterHashTable = new Hashtable<String, Object>();
						    			lStructureParameterHashTable.put("KEY", lSpecialKey);
						    			lStructureParameterHashTable.put("VALUE", "");
						    			lStructureParameterVector.add(lStructureParameterHashTable);
						    		}
						    		lParameterHashTable.put("VALUE", lStructureParameterVector);
						    	}else{
									lParameterHashTable.put("VALUE", "");
								}
							}
							lInputParameters.add(lParameterHashTable);
    					}
    				}
    				
    		    	// Replaces the whole input list, so values entered earlier under this option
    		    	// do not carry over to the newly loaded function.
    		    	iOptions.setOption(sInputParameters, lInputParameters);
            		mInputParameters.update();
            		
            		// update the output Parameters
                    List<FunctionParameterInfo> lOutputParams = lInfo.getOutputParameterInfo();
    				// Output rows get only NAME and TYPE, with no VALUE.
    				if (lOutputParams.size() > 0)
    				{
    					Hashtable lOutputParamHashTable = new Hashtable();
    					for (FunctionParameterInfo lParameter : lOutputParams)
    					{
    						lOutputParamHashTable = new Hashtable();
    						lOutputParamHashTable.put("NAME", lParameter.getParameterName());
    						lOutputParamHashTable.put("TYPE", lParameter.getParameterType());
    						lOutputParameters.add(lOutputParamHashTable);
                        }
    				}
    		    	iOptions.setOption(sOutputParameters, lOutputParameters);
            		mOutputParameters.update();
                }
    	    }
    	}
    	
    	// shows the queue name only when the queued RFC type is selected
		private class SapIDocTypeRevealer implements TGC_IRevealer
		{
		    public boolean isVisible()
		    {
		      // The RFC type is trimmed and compared ignoring case, so the queue row shows for the
		      // queued variant whether TYPE is RFC or IDOC.
		      String lRFCType = (String) getModel().getOption(sRFC_Type);
		      if (lRFCType != null && lRFCType.trim().equalsIgnoreCase(QUEUED_RFC))
		      {
		          return true;
		      }
		      return false;
		    }
		}
		
    	// shows the function related fields only when the RFC communication type is selected
		private class SapFunctionTypeRevealer implements TGC_IRevealer
		{
		    public boolean isVisible()
		    {
		      // A trimmed, case-insensitive match against the RFC constant; a null type keeps the
		      // widgets hidden.
		      String type = (String) getModel().getOption(sType);
		      if (type != null && type.trim().equalsIgnoreCase(RFC))
		      {
		    	  return true;
		      }
		      return false;
		    }
		}
		
    	// locks the RFC type when the IDOC communication type is selected
		private class QueuedLocker implements TGC_ILocker
		{
		    public boolean isLocked()
		    {
		      // A case-insensitive match against the IDOC constant; a null type leaves the row
		      // unlocked.
		      String type = (String) getModel().getOption(sType);
		      if (type != null && type.equalsIgnoreCase(IDOC))
		      {
		          return true;
		      }
		      return false;
		    }
		}

		/**
		 * Pairs a free text field with a Check button that asks the server whether the typed
		 * function exists. Only a successful check writes the name into the option, and a failed
		 * check clears it.
		 */
		public class FunctionSelector extends JPanel
		{
			private final TGF_IOptions iModel;
			private final String iOption;
			private BGM_TClient iSAPProxyProvider;
			private JTextField iFunctionName;
			private BG_TTextFieldPane iFunctionNameContainer;
			JButton icheckButton;
			
			/**
			 * 
			 * @return The entered function name
			 */
			public String getFunctionName()
			{
				// The raw typed text, which can differ from the stored option until a check
				// succeeds.
				return iFunctionName.getText();
			}
			
			
			public FunctionSelector(TGF_IOptions pModel, String pOption, BGM_TClient pSAPProxyProvider)
			{
				iModel = pModel;
				iOption = pOption;
				iSAPProxyProvider = pSAPProxyProvider;

				iFunctionName = new JTextField();
				iFunctionName.setEditable(true);
				iFunctionName.setToolTipText(Loc.translate("sappanel.ttip.FUNCTION_NAME"));
								
				icheckButton = new JButton(Loc.translate("applications.caption.Check"));
				icheckButton.setUI(new BG_TTextFieldButtonUI());
				icheckButton.addActionListener(new FunctionNameCheckListener());
			
				// The custom pane also passes its enabled state on to the Check button it holds.
				iFunctionNameContainer = new TextFieldPane(iFunctionName);

				iFunctionNameContainer.addButton(icheckButton);


				setOpaque(false);
				setBorder(new EmptyBorder(0, 0, 0, 0));
				setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
				add(iFunctionNameContainer);

			}

			/*
			 * Update the function name from the model.
			 */
			public void update()
			{
				// Copies a non-empty stored name into the field. When the option is null or empty,
				// the field keeps whatever the user typed.
				String resource = (String) iModel.getOption(iOption);
				if (resource != null && !resource.isEmpty())
				{
					iFunctionName.setText(resource);
				}
				else
				{
					iFunctionName.setText(iFunctionName.getText());
				}
			}

			@Override
			public void setEnabled(boolean pState)
			{
				// The enabled state is passed on to the pane, so the text field and the Check
				// button follow the selector.
				super.setEnabled(pState);
				iFunctionNameContainer.setEnabled(pState);
			}

			@Override
			public int getBaseline(int width, int height) 
			{
				// Reports the text pane's baseline, so baseline-aligned layouts line this selector
				// up with its label.
				return iFunctionNameContainer.getBaseline(width, height);
			}
			
			//******************************************************
			//
			// Supporting Classes
			//
			//******************************************************
			
			/**
			 * Allows to show disabled buttons nicely in disabled styling.
			 */
			private class TextFieldPane extends BG_TTextFieldPane
			{
				public TextFieldPane(JTextComponent pTextField)
				{
					super(pTextField);
				}
				
				@Override
				public void setEnabled(boolean pState)
				{
					// Enables or disables every child, including the Check button, before the pane
					// itself.
					Component[] components = getComponents();
					for (Component component : components)
					{
						component.setEnabled(pState);
					}
					super.setEnabled(pState);
				}
			}


			/**
			 * A ActionListener to listen to a press of the check button.
			 */
			private class FunctionNameCheckListener implements ActionListener
			{

				@Override
				public void actionPerformed(ActionEvent e)
				{
					// Does nothing unless the TYPE option is RFC and the field is not empty.
					String lServerConfig = (String) iOptions.getOption(sServer);
					String lType = ((String) getModel().getOption(sType));
		       		String lFunctionName = iFunctionName.getText();
		       		
		       		System.out.println("Function name to check:" + lFunctionName);
		       		
		       		TGF_TOptionsAdapter lAdapter = null;
		    		if ((lType != null) && (lType.equalsIgnoreCase(RFC)) && (!(lFunctionName.isEmpty())))
		    		{
    					Hashtable lParameters = new Hashtable(5);
    					lParameters.put("M", "CheckFunctionName");  //$NON-NLS-1$
    					lParameters.put("P1", lServerConfig);  //$NON-NLS-1$
    					lParameters.put("P2", lFunctionName);  //$NON-NLS-1$
    					
    					Object lTempObject;
						try
						{
							// Uses the same request layout as getParameters, with the method
							// "CheckFunctionName" and a 30 * 1000 timeout.
							lTempObject = iSAPProxyProvider.RPC(30 * 1000, lParameters);
							// Only Boolean.TRUE counts as success; any other result is shown as
							// text in the error message.
							if (Boolean.TRUE.equals(lTempObject))
							{
								Msg.info(SAPConnectorOptionsPanel.this, "sappanel.message.functionisok");
								// On success the name is stored in the option and the warning is
								// cleared from the label, then update() reloads the field from the
								// option.
								iModel.setOption(iOption, lFunctionName);
								mFunctionNameLabel.setIcon(null);
								mFunctionNameLabel.setToolTipText(null);
								update();
							}
							else
							{
								Msg.error(SAPConnectorOptionsPanel.this, "sappanel.error.functionnotfound", lFunctionName, lTempObject.toString());
								mFunctionNameLabel.setIcon(BG_TImageIcon.LoadImageFor("rule-warning"));
								mFunctionNameLabel.setToolTipText(Loc.translate("sappanel.message.functionnotavailable"));
								// On failure the stored name is cleared and the label gets the
								// rule-warning icon. update() leaves the typed text in place
								// because the option is now empty.
								iModel.setOption(iOption, "");
								update();
							}
						}
						catch (Exception exception)
						{
							// Exceptions are handled like a negative answer, with the exception
							// passed to the error message.
							exception.printStackTrace();
							Msg.error(SAPConnectorOptionsPanel.this,"sappanel.error.functionnotfound", lFunctionName, exception);
							mFunctionNameLabel.setIcon(BG_TImageIcon.LoadImageFor("rule-warning"));
							mFunctionNameLabel.setToolTipText(Loc.translate("sappanel.message.functionnotavailable"));
							iModel.setOption(iOption, "");
							update();
						}
    				}
				}
			}
}	
	  
		/**
		 * Returns the BGM_TClient registered under SAP_SERVER in the model's proxy provider. When
		 * there is none, it creates one connected to the model's host under that name and
		 * registers it, so every caller shares one client per provider.
		 */
		private BGM_TClient getSAPServerProxy()
		{
			// check if we already have the proxy
			BGM_TClient lProxy = null;
			PL_TProxyProvider lProxyProvider = iOptions.GetProxyProvider();
			lProxy = (BGM_TClient) lProxyProvider.GetResource(SAP_SERVER);
			// if we don't, create it (which isn't blocking) and register it
			if (lProxy == null)
			{
				lProxy = new BGM_TClient();
				lProxy.SetConnectionAddress(iOptions.GetHost(), SAP_SERVER);
				lProxyProvider.RegisterResource(SAP_SERVER, lProxy);
				}
			return lProxy;
		}
	

}
