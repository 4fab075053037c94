/*
 * Builds the Swing options panel for a split-design task, where the user picks a CAD server listed
 * under a config-server tree, then a design (an ARD file path, or an enterprise project, document
 * and version), a print item, a command script and a set of database description fields. Every
 * widget reads and writes its value in one RunSplitDesignOptionsModel under the string keys
 * declared below. update() builds the widgets the first time it is called, then refreshes the
 * server list, the fields, the parameter lockers and a summary label naming the chosen design. The
 * Select button opens a different dialog depending on the server's configured Type, and each
 * dialog rewrites the summary label on OK. An event-broker handler registered in addNotify and
 * removed in removeNotify reloads the server list when config entries under the servers path
 * change, and the model refuses to launch while the server or print item is blank.
 */
package com.dorviza.server.cad.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.bgtypes.BG_TTree;
import com.barco.bg.core.server.configserver.CFS_TProxy;
import com.barco.bg.core.server.eventbroker.EB_IHandler;
import com.barco.bg.core.server.gen.eb.BG_TEBListener;
import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ui.GenChooser.IResource;
import com.barco.bg.core.server.ui.GenChooser.ResourceFilter;
import com.barco.bg.core.server.ui.cfsedt.CFS_TManager;
import com.barco.bg.core.server.ui.general.BG_TButton;
import com.barco.bg.core.server.ui.general.BG_TOptionDialog;
import com.barco.bg.core.server.ui.general.BG_TPackedBorderLayout;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBox;
import com.barco.bg.core.server.ui.general.smartnames.SN_TLabel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TTextField;
import com.barco.bg.core.server.ui.tgc.TGC_TComboBox;
import com.barco.bg.core.server.ui.tgc.TGC_TRadioGroup2;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartDestinationSelector;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextField;
import com.barco.bg.core.server.ui.tgc.panel.TGC_ILocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TComboBoxValidator;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterBox;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgf.TGFS_ELaunchException;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;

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

@SuppressWarnings("serial")
public class RunSplitDesignPanel extends TGF_TAbstractOptionsPanel {
	/**
	 * Config-server tree whose child names are the selectable servers; each child holds a Type
	 * entry read by getServerType, and broker events whose key starts with this prefix trigger a
	 * reload.
	 */
	private static final String CFS_CAD_SERVERS_KEY = "/Resources/CAD/Servers";

	/**
	 * Option keys under which the model stores each parameter; the widgets bind to these keys, and
	 * OKToLaunch, the locker and the design-label logic read the values back by the same keys.
	 */
	public static final String sServer = "SERVER";

	public static final String sCommandScript = "COMMAND_SCRIPT";

	public static final String sProjectName = "PROJECT_NAME";

	public static final String sVersion = "VERSION";

	public static final String sEnterprisePath = "ENTERPRISE_PATH";

	public static final String sStandardPath = "STANDARD_PATH";

	public static final String sPrintItem = "PRINT_ITEM";
	
	/**
	 * Holds "path" or "project", the two values offered by the enterprise dialog's radio group,
	 * which are also the card names shown by RecallEnterpriseStyleCatalogPanels.
	 */
	public static final String sSelectDesign = "SELECT_DESIGN";
	
	public static final String sDocumentName = "ENT_DESIGN_NAME";
	
	public static final String sDescription = "DESIGN_DESC";
	
	public static final String sCustomerName = "CUSTOMER_NAME";
	
	public static final String sCustomerLocation = "CUSTOMER_LOCATION";
	
	public static final String sOwnerName = "OWNER_NAME";
	
	public static final String sOwnerLocation = "OWNER_LOCATION";
	
	public static final String sSalespersonFirstName = "SALESPERSON_FIRST_NAME";
	
	public static final String sSalespersonLastName = "SALESPERSON_LAST_NAME";
	
	public static final String sDesignerFirstName = "DESIGNER_FIRST_NAME";
	
	public static final String sDesignerLastName = "DESIGNER_LAST_NAME";
	
	
	/** options model of RunSplitDesign task **/
	private RunSplitDesignOptionsModel iOptions;
	/**
	 * Last tree fetched from the config server; both updateCadServers and getServerType overwrite
	 * it and use it straight away, so it carries no state between calls.
	 */
	private BG_TTree mcfsServers = null;

	/** artiosCAD server chooser **/
	private TGC_TComboBox mServer;

	/** SmartNames template model **/
	private SN_TModel mTemplateModel;

	/** publishable Print item field **/
	private TGC_TTemplateTextField mPrintItem;

	/** publishable Command Script field **/
	private TGC_TTemplateTextField mCommandScript;

	/**
	 * Created eagerly so the first addNotify can register it; removeNotify nulls it and addNotify
	 * creates a new one, so the panel can be removed and re-added.
	 */
	private EventBrokerHandler mEventBrokerHandler = new EventBrokerHandler();

	private BG_TButton mEditOptionsButton;

	private SN_TLabel mDesignNameLabel;

	/**
	 * Built in initialize; re-evaluates the Select button's locker and the server combo's
	 * validator each time update() or an option change calls its update().
	 */
	private TGC_TParameterManager mParameterManager;

	private BG_TButton mDatabaseInfoButton;

	static {
		// Initialize databases.
		Loc.addDatabase("cadpanel");
	}

	/** Determine whether panel has already been initialized. */
	private boolean mInitialized = false;

	/**
	 * RunSplitDesignPanel constructor.
	 */
	public RunSplitDesignPanel() {
		// The model must exist before the superclass is built, so it is created inline and then
		// read back through getModel() to keep a typed reference.
		super( new RunSplitDesignOptionsModel());
		this.iOptions = (RunSplitDesignOptionsModel)this.getModel();
	}

	/**
	 * Update the panel after the options have been loaded.
	 */
	public void update() {
		// Widgets are built on the first update rather than in the constructor, so that by then
		// the model has loaded its options, template names and inputs; later calls only refresh.
		if (!mInitialized) {
			initialize();
			mInitialized = true;
		}
		// Refresh order matters only in that initialize must run first, because every field used
		// here is created there.
		updateCadServers();
		mCommandScript.update();
		mPrintItem.update();
		mParameterManager.update();
		// The server type is looked up again from the config server here, so the label reflects
		// the current Type of the selected server even if its configuration changed.
		setDesignNameLabel(getServerType());
	}

	/*
	 * @see com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel#isPackable()
	 */
	public boolean isPackable() {
		return true;
	}

	/*
	 * @see java.awt.Component#getPreferredSize()
	 */
	public Dimension getPreferredSize() {
		Dimension size = super.getPreferredSize();
		// Enforces a 550 by 400 floor while keeping larger sizes; for example a super size of 300
		// by 600 becomes 550 by 600.
		size.width = Math.max(size.width, 550);
		size.height = Math.max(size.height, 400);
		return size;
	}

	/*
	 * @see java.awt.Component#addNotify()
	 */
	public void addNotify() {
		// removeNotify nulls the handler, so a panel that is removed and added again needs a fresh
		// one here.
		if (mEventBrokerHandler == null) {
			mEventBrokerHandler = new EventBrokerHandler();
		}
		try {
			// Registration happens before the peer is created; a failure is only printed, so the
			// panel still shows but will not react to config changes.
			BG_TEBListener.GetInstance().AddEBListener(mEventBrokerHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.addNotify();
	}

	/**
	 * Removes this component's peer. The peer allows the toolkit to modify this component without changing its
	 * functionality.
	 * 
	 * This method is intended for internal use only.
	 */
	public void removeNotify() {
		// The listener is removed after the peer is gone and then dropped, which is why addNotify
		// checks for null.
		super.removeNotify();
		if (mEventBrokerHandler != null) {
			try {
				BG_TEBListener.GetInstance().RemoveEBListener(mEventBrokerHandler);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mEventBrokerHandler = null;
		}
	}

	/**
	 * Initialize the panel.
	 */
	private void initialize() {
		setOpaque(false);

		// One template model is shared by the print item, command script, design label, enterprise
		// fields and database fields, so all of them offer the same SmartNames.
		mTemplateModel = new SN_TModel(iOptions.getTemplateNames());

		// The combo starts with no choices; updateCadServers fills it with the names read from the
		// config server each time the panel is updated or a matching broker event arrives.
		mServer = new TGC_TComboBox(iOptions, sServer, new Vector<String>(), new String[0]);
		mServer.setEditable(false);
		mServer.setDisplayName(Loc.translate("cadpanel.publishable.SERVER"));
		mServer.setUnavailableChoiceAllowed(true);
		mServer.setAutoSelectAllowed(false);
		mServer.setPlaceholderText(Loc.translate("cadpanel.tab.nocadserselctd"));
		mServer.setEmptyListText(Loc.translate("cadpanel.tab.nocadsercngfd"));

		TGC_TParameterBox serverBox = new TGC_TParameterBox();
		// The server combo and the Configure button share one row, with glue pushing the button to
		// the far end.
		serverBox.add(mServer, "None");
		serverBox.add(Box.createGlue());
		serverBox.add(new BG_TButton(new ConfigureAction()));

		/// button to open the dialog for setting the options of the ARD
		// parameters enclosed in the dialog
		mEditOptionsButton = new BG_TButton(Loc.translate("cadpanel.button.SELECT"));
		mEditOptionsButton.addActionListener(new EditOptionsHandler());
		// Starts disabled; the parameter manager's locker enables it once a server other than None
		// is stored in the model.
		mEditOptionsButton.setEnabled(false);

		mDesignNameLabel = new SN_TLabel(mTemplateModel);
		// set min wdith 0 so it can be as small as possible
		mDesignNameLabel.setMinimumWidth(0);
		mDesignNameLabel.setAutoCreateDefaultToolTipText(true);
		mDesignNameLabel.setForeground(Color.GRAY);
		// The placeholder text shown until a design is chosen; the same translation key is reused
		// wherever a design value is blank.
		mDesignNameLabel.setText(Loc.translate("cadpanel.label.designName.VALUE"));
		TGC_TParameterBox designNameBox = new TGC_TParameterBox();
		designNameBox.add(mDesignNameLabel, "Horizontal");
		designNameBox.add(mEditOptionsButton);

		// Resets the design label whenever the SERVER option is set, relying on setOption firing
		// the changed key as the event's new value.
		iOptions.addPropertyChangeListener(new ArtiosCADServerChangeListener());

		mPrintItem = new TGC_TTemplateTextField(iOptions, sPrintItem, mTemplateModel);
		mPrintItem.setDisplayName(Loc.translate("cadpanel.publishable.PRINT_ITEM"));
		// Only the xpath: scheme is offered, and the XPath editor uses the same inputs as the
		// other fields via getInputs.
		mPrintItem.setSupportedSchemes(new String[] { "xpath:" });
		mPrintItem.installXPathEditor();
		mPrintItem.setInputs(getInputs());
		mPrintItem.setToolTipText(Loc.translate("cadpanel.ttip.PRINT_ITEM"));

		mCommandScript = new TGC_TTemplateTextField(iOptions, sCommandScript, mTemplateModel);
		mCommandScript.setDisplayName(Loc.translate("cadpanel.publishable.COMMAND_SCRIPT"));
		mCommandScript.setSupportedSchemes(new String[] { "xpath:" });
		mCommandScript.installXPathEditor();
		mCommandScript.setInputs(getInputs());
		mCommandScript.setToolTipText(Loc.translate("cadpanel.ttip.COMMAND_SCRIPT"));
		
		mDatabaseInfoButton = new BG_TButton(Loc.translate("cadpanel.button.database.info"));
		mDatabaseInfoButton.addActionListener(new DatabaseInfoHandler());

		// A single parameter group is passed to every container so their label columns line up
		// across the panel.
		TGC_TParameterGroup group = new TGC_TParameterGroup(true);

		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));
		
		// Kept in a variable because its label is the target of the server validator registered
		// below.
		TGC_TParameterContainer cadServerGroup = new TGC_TParameterContainer(group, serverBox, Loc.translate("cadpanel.label.CAD_SERVER"), true);
		TGC_TParameterContainer databaseInfoGroup = new TGC_TParameterContainer(group, mDatabaseInfoButton, "", false); 
		add(cadServerGroup);
		add(TGC_TParameterSeparator.createGradientSeparator());
		add(new TGC_TParameterContainer(group, designNameBox, Loc.translate("cadpanel.label.DESIGN_NAME"), true));
		add(new TGC_TParameterContainer(group, mPrintItem.getScrollPane(), Loc.translate("cadpanel.label.PRINT_ITEM"),
				true));
		add(new TGC_TParameterContainer(group, mCommandScript.getScrollPane(),
				Loc.translate("cadpanel.label.COMMAND_SCRIPT"), true));
		// Fixed 10-pixel gap separating the database info button from the parameter rows above it.
		add(Box.createRigidArea(new Dimension(0, 10)));
		add(databaseInfoGroup);
		
		mParameterManager = new TGC_TParameterManager();
		// Ties the Select button's enabled state to AttachInputFilesLocker, and the server group's
		// label to a validator over the combo.
		mParameterManager.addLocker(mEditOptionsButton, new AttachInputFilesLocker());
		mParameterManager.addValidator(cadServerGroup.getLabel(), new TGC_TComboBoxValidator(mServer));

		// a handler to be notified of option changes
		TGF_TDefaultOptionsModel cadModel = (TGF_TDefaultOptionsModel) getModel();
		// Any option change re-runs the manager so the Select button follows the current server
		// value without waiting for a full update().
		cadModel.addOptionChangeListener(new OptionChangeHandler());
	}

	/**
	 * Opens the database info dialog modally; the call to setVisible blocks until the user presses
	 * OK or Cancel.
	 */
	private class DatabaseInfoHandler implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			// The owner window is found from this panel so the modal dialog belongs to the window
			// that contains it.
			Window window= SwingUtilities.getWindowAncestor(RunSplitDesignPanel.this);
			DatabaseInfoDialog opd = new DatabaseInfoDialog(window, getModel());
			opd.pack();
			opd.setModal(true);
			// show the dialog centered to main window
			opd.setLocationRelativeTo(null);
		
			opd.setVisible(true);
			
		}
		
	}
	
	/**
	 * Modal dialog with nine template fields, one per database key from sDescription to
	 * sDesignerLastName, grouped under bold Customer, Owner, Salesperson and Designer headings.
	 */
	private class DatabaseInfoDialog extends BG_TOptionDialog {
		
		private TGC_TTemplateTextField mDescription;
		private TGC_TTemplateTextField mCustomerName;
		private TGC_TTemplateTextField mCustomerLocation;
		private TGC_TTemplateTextField mOwnerName;
		private TGC_TTemplateTextField mOwnerLocation;
		private TGC_TTemplateTextField mSalespersonFirstName;
		private TGC_TTemplateTextField mSalespersonLastName;
		private TGC_TTemplateTextField mDesignerFirstName;
		private TGC_TTemplateTextField mDesignerLastName;
		
		private JLabel mCustomerLabel;
		private JLabel mOwnerLabel;
		private JLabel mSalespersonLabel;
		private JLabel mDesignerLabel;

		public DatabaseInfoDialog(Window parent,TGF_IOptions options) {
			super(parent);
			
			setTitle(Loc.translate("cadpanel.label.DATABASE_DIALOG_TITLE"));
			// Each field binds to the outer panel's model by a literal key equal to the matching
			// constant, so edits are written into the same options the task launches with.
			mDescription = new TGC_TTemplateTextField(iOptions, "DESIGN_DESC", mTemplateModel);
			mDescription.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
			mDescription.installXPathEditor();
			mDescription.setInputs(getInputs());
			mDescription.setDisplayName(Loc.translate("cadpanel.ttip.description"));
			
			mCustomerName = new TGC_TTemplateTextField(iOptions, "CUSTOMER_NAME", mTemplateModel);
			mCustomerName.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
			mCustomerName.installXPathEditor();
			mCustomerName.setInputs(getInputs());
			mCustomerName.setDisplayName(Loc.translate("cadpanel.ttip.customername"));
			
			mCustomerLocation = new TGC_TTemplateTextField(iOptions, "CUSTOMER_LOCATION", mTemplateModel);
			mCustomerLocation.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
			mCustomerLocation.installXPathEditor();
			mCustomerLocation.setInputs(getInputs());
			mCustomerLocation.setDisplayName(Loc.translate("cadpanel.ttip.customerlocation"));
			
			mOwnerName = new TGC_TTemplateTextField(iOptions, "OWNER_NAME", mTemplateModel);
			mOwnerName.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
			mOwnerName.installXPathEditor();
			mOwnerName.setInputs(getInputs());
			mOwnerName.setDisplayName(Loc.translate("cadpanel.ttip.ownername"));
			
			mOwnerLocation = new TGC_TTemplateTextField(iOptions, "OWNER_LOCATION", mTemplateModel);
			mOwnerLocation.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
			mOwnerLocation.installXPathEditor();
			mOwnerLocation.setInputs(getInputs());
			mOwnerLocation.setDisplayName(Loc.translate("cadpanel.ttip.ownerlocation"));
			
			mSalespersonFirstName = new TGC_TTemplateTextField(iOptions, "SALESPERSON_FIRST_NAME", mTemplateModel);
			mSalespersonFirstName.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
			mSalespersonFirstName.installXPathEditor();
			mSalespersonFirstName.setInputs(getInputs());
			mSalespersonFirstName.setDisplayName(Loc.translate("cadpanel.ttip.salespersonfirstname"));
			
			mSalespersonLastName = new TGC_TTemplateTextField(iOptions, "SALESPERSON_LAST_NAME", mTemplateModel);
			mSalespersonLastName.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
			mSalespersonLastName.installXPathEditor();
			mSalespersonLastName.setInputs(getInputs());
			mSalespersonLastName.setDisplayName(Loc.translate("cadpanel.ttip.salespersonlastname"));
			
			mDesignerFirstName = new TGC_TTemplateTextField(iOptions, "DESIGNER_FIRST_NAME", mTemplateModel);
			mDesignerFirstName.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
			mDesignerFirstName.installXPathEditor();
			mDesignerFirstName.setInputs(getInputs());
			mDesignerFirstName.setDisplayName(Loc.translate("cadpanel.ttip.designerfirstname"));
			
			mDesignerLastName = new TGC_TTemplateTextField(iOptions, "DESIGNER_LAST_NAME", mTemplateModel);
			mDesignerLastName.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
			mDesignerLastName.installXPathEditor();
			mDesignerLastName.setInputs(getInputs());
			mDesignerLastName.setDisplayName(Loc.translate("cadpanel.ttip.designerlastname"));
			
			mCustomerLabel = new JLabel();
			mCustomerLabel.setText(Loc.translate("cadpanel.database.customer"));
			// The empty family name lets Font fall back to the platform default face, shown bold
			// at 14 points for the section headings.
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
			
			TGC_TParameterGroup group = new TGC_TParameterGroup(true);

			// Description first, then four sections, each opened by an 18-pixel gap and a heading
			// container with an empty label, followed by its name or location fields.
			BG_TPageBox iContent2 = new BG_TPageBox();
			
			iContent2.add(new TGC_TParameterContainer(group, mDescription.getScrollPane(), Loc
					.translate("cadpanel.database.description"), true));
			iContent2.add(Box.createRigidArea(new Dimension(0, 18)));
			iContent2.add(new TGC_TParameterContainer(group, mCustomerLabel, "", true));
			iContent2.add(new TGC_TParameterContainer(group, mCustomerName.getScrollPane(), Loc
					.translate("cadpanel.database.name"), true));
			iContent2.add(new TGC_TParameterContainer(group, mCustomerLocation.getScrollPane(), Loc
					.translate("cadpanel.database.location"), true));
			iContent2.add(Box.createRigidArea(new Dimension(0, 18)));
			iContent2.add(new TGC_TParameterContainer(group, mOwnerLabel, "", true));
			iContent2.add(new TGC_TParameterContainer(group, mOwnerName.getScrollPane(), Loc
					.translate("cadpanel.database.name"), true));
			iContent2.add(new TGC_TParameterContainer(group, mOwnerLocation.getScrollPane(), Loc
					.translate("cadpanel.database.location"), true));
			iContent2.add(Box.createRigidArea(new Dimension(0, 18)));
			iContent2.add(new TGC_TParameterContainer(group, mSalespersonLabel, "", true));
			iContent2.add(new TGC_TParameterContainer(group, mSalespersonFirstName.getScrollPane(), Loc
					.translate("cadpanel.database.firstname"), true));
			iContent2.add(new TGC_TParameterContainer(group, mSalespersonLastName.getScrollPane(), Loc
					.translate("cadpanel.database.lastname"), true));
			iContent2.add(Box.createRigidArea(new Dimension(0, 18)));
			iContent2.add(new TGC_TParameterContainer(group, mDesignerLabel, "", true));
			iContent2.add(new TGC_TParameterContainer(group, mDesignerFirstName.getScrollPane(), Loc
					.translate("cadpanel.database.firstname"), true));
			iContent2.add(new TGC_TParameterContainer(group, mDesignerLastName.getScrollPane(), Loc
					.translate("cadpanel.database.lastname"), true));
			

			setContent(iContent2);
			// Fields load their current model values before pack so the preferred sizes account
			// for the text already present.
			update();
			getYesButton().setVisible(true);
			getCancelButton().setVisible(true);
			// pack the dialog so that its components are laid out
			// according to their preferred sizes
			pack();

			// ensure that the dialog will not be smaller than the minimum size
			setMinimumSize(getSize());

			// show the dialog centered to main window
			setLocationRelativeTo(null);
		}
		
		public Dimension getPreferredSize() {
			// Floor of 550 by 530 for the dialog; larger preferred sizes are kept.
			Dimension size = super.getPreferredSize();
			size.width = Math.max(size.width, 550);
			size.height = Math.max(size.height, 530);
			return size;
		}
		
		private void update() {
			// The updates run in sequence inside one try, so an exception from one field is
			// printed and the fields after it keep the values they had.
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
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		@Override
		public void cancel() {
			super.cancel();
		}
		
		@Override
		public void yes() {
			super.yes();
			
		}
	}
	
	/**
	 * Obtains a proxy to the Config server.
	 * 
	 * @return a proxy to the Config server.
	 * @throws Exception
	 *             if the Config server's proxy could not be obtained.
	 */
	private CFS_TProxy getConfigServerProxy() throws Exception {
		// Looks the proxy up through the model's proxy provider each time, so callers always use
		// whatever provider the model currently holds.
		return (CFS_TProxy) iOptions.GetProxyProvider().getResource(CFS_TProxy.class);
	}

	/**
	 * Rebuilds the server combo from the child names under CFS_CAD_SERVERS_KEY, sorted without
	 * regard to case.
	 */
	private void updateCadServers() {
		String children[] = null;
		try {
			// Any failure here is printed and leaves children null, which falls through to an
			// empty choice list rather than keeping the old one.
			mcfsServers = (BG_TTree) getConfigServerProxy().Get(CFS_CAD_SERVERS_KEY);
			children = mcfsServers.GetChildrenList();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		String label[] = new String[0];
		if (children != null && children.length > 0) {			
			// Arrays.asList is backed by the array, so this sorts children in place; for example
			// {"b","A","c"} becomes {"A","b","c"} before being copied.
			Collections.sort(Arrays.asList(children), String.CASE_INSENSITIVE_ORDER);
			label = new String[children.length];
			System.arraycopy(children, 0, label, 0, children.length);
		}
		// Values and display labels are the same strings, so the stored SERVER option is the
		// server's config name.
		Vector<String> choices = new Vector<String>(Arrays.asList(label));
		mServer.SetChoices(choices, label);
		// Re-reads the model after the choices change so the stored selection is shown against the
		// new list.
		mServer.update();
	}

	/**
	 * Listener that is notified of option changes.
	 */
	private class OptionChangeHandler implements TGF_IOptionChangeListener {
		public void optionChange(TGF_TOptionChangeEvent inEvent) {
			// Re-evaluates lockers and validators after any option change, which is what enables
			// the Select button once a server is picked.
			mParameterManager.update();
		}
	}

	/**
	 * Listener that is notified of CFS changes.
	 */
	private class EventBrokerHandler implements EB_IHandler {
		/**
		 * Filters broker events to config-server events whose Key is a string under the servers
		 * path, for example "/Resources/CAD/Servers/srv1"; anything else is ignored.
		 */
		public void HandleEvent(Hashtable<?,?> inInfo) {
			// only interested in CFS events
			if ("CFS".equals(inInfo.get("Type"))) {
				Object key = inInfo.get("Key");
				// only interested in changes under /Resources/CAD/Servers.
				if (key instanceof String && ((String) key).startsWith(CFS_CAD_SERVERS_KEY)) {
					// Refreshes the list first and then looks up the selected server's Type again,
					// since the change may have altered that server's Type.
					updateCadServers();
					String serverType=getServerType();
					setDesignNameLabel(serverType);
				}
			}
		}
	}

	private class AttachInputFilesLocker implements TGC_ILocker {
		/**
		 * Locked (Select disabled) when SERVER is null, empty, or equal, ignoring case, to the
		 * localized None text; any other value unlocks it.
		 */
		public boolean isLocked() {
			// locked if no server or the None server is chosen
			boolean locked=true;
			 String serverValue=(String)getModel().getOption(sServer); 			
			if((serverValue!=null)&&(!serverValue.isEmpty())) {
				if(!serverValue.equalsIgnoreCase(Loc.translate("cadpanel.NONE"))) {
					locked=false;
				}
			}			
			return locked;
		}	
	}

	/**
	 * Opens the configuration of the chosen server.
	 */
	private class ConfigureAction extends AbstractAction {
		public ConfigureAction() {
			// The button text is taken from the localized Configure label.
			super(Loc.translate("cadpanel.button.CONFIGURE"));
		}

		public void actionPerformed(ActionEvent event) {		
			// Opens the config editor for the currently stored server name, parented to the window
			// holding this panel; a null SERVER value is passed through as is.
			Window ownerDialog = SwingUtilities.getWindowAncestor(RunSplitDesignPanel.this);				
			CFS_TManager.getInstance().openConfig(ownerDialog, "com.dorviza.server.cad.cfsedt.CFS_TCad",
					(String) iOptions.getOption(sServer));
		}
	}

	/**
	 * The options model for the "Run Split Design" option panel.
	 */
	public static class RunSplitDesignOptionsModel extends TGF_TDefaultOptionsModel {

		/**
		 * Constructs a RunSplitDesignOptionsModel.
		 */
		public RunSplitDesignOptionsModel() {
			// Enabling public parameters here lets the panel's fields be published from this
			// model.
			this.setAllowPublicParameters(true);
		}

		/*
		 * @see com.barco.bg.core.server.ui.tgf.TGF_IOptions#setOption(java.lang.String,
		 *      java.lang.Object)
		 */
		public Object setOption(String key, Object value) {
			// Stores the value, then fires a property change named "iOptions" whose new value is
			// the key that was set, not the value; ArtiosCADServerChangeListener compares that key
			// against sServer.
			Object old = super.setOption(key, value);
			firePropertyChange("iOptions", old, key);
			return old;
		}

		/*
		 * @see com.barco.bg.core.server.ui.tgf.TGF_IOptions#OKToLaunch()
		 */
		public boolean OKToLaunch() throws Exception {
			// The superclass check runs first; its result is returned only when both checks below
			// pass, otherwise a launch exception carries the localized reason.
			boolean ret = super.OKToLaunch();			
			// Server is checked before print item, so when both are blank only the server message
			// is reported.
			if (isBlank((String) this.getOption(sServer))) {
				throw new TGFS_ELaunchException(Loc.translate("cadpanel.err.msg.SERVER"));
			}
			// validate the print item field
			if (isBlank((String) this.getOption(sPrintItem))) {
				throw new TGFS_ELaunchException(Loc.translate("cadpanel.err.msg.PRINT_ITEM"));
			}

			return ret;
		}

		/**
		 * True for null, the empty string, or whitespace only; for example "  " trims to length 0
		 * and counts as blank, while " a " does not.
		 */
		private boolean isBlank(String string) {
			boolean blank = false;
			if ((string == null) || string.equals("") ||
					(string.trim().length() == 0)) {
				blank = true;
			}
			return blank;
		}
	}

	/**
	 * Supplies the variable inputs offered by the XPath editors of every template field and path
	 * selector.
	 */
	private BG_TFileInfo[] getInputs() {
		// if we are in a switch or flow issued task, support vars from the SWFT model
		if(iOptions.getSWFTModel() != null){
			return iOptions.getSWFTModel().getInputs();
		}
		// Else, we are in a files-based workflow
		// -> the SWFT model will be null here
		else{
			return iOptions.getInputs();
		}		
	}

	/**
	 * Reads the Type entry of the selected server's config subtree; on any failure the trace is
	 * printed and the empty string is returned, which matches neither Conventional nor Enterprise,
	 * so callers then do nothing.
	 */
	private String getServerType(){
		String type = new String();	
		String key = (String) getModel().getOption(sServer);
		try {
			// The subtree path is the servers key, a slash and the stored SERVER value, for
			// example "/Resources/CAD/Servers/srv1".
			mcfsServers = (BG_TTree) getConfigServerProxy().Get(CFS_CAD_SERVERS_KEY+"/"+key);
			type=(String) (mcfsServers.GetDataOfChild("Type", 0));
		} catch (Throwable e) {
			e.printStackTrace();
		}	
		return type;
	}


	/**
	 * Chooses the design dialog by the selected server's Type, compared ignoring case:
	 * Conventional opens the standard path dialog, Enterprise the enterprise dialog, and any other
	 * value opens nothing.
	 */
	private class EditOptionsHandler implements ActionListener {
		public void actionPerformed(ActionEvent event) {

			/// get the window
			Window window = SwingUtilities.getWindowAncestor(RunSplitDesignPanel.this);
			// The Type is fetched fresh on every click, so a server reconfigured since the last
			// update opens the dialog matching its new Type.
			String key = getServerType();
			if(key!=null && key.equalsIgnoreCase("Conventional")){
				StandardOptionsDialog opd = new StandardOptionsDialog(window, getModel());				
				opd.pack();
				opd.setModal(true);
				// show the dialog centered to main window
				opd.setLocationRelativeTo(null);
				opd.setVisible(true);			
			}else if(key!=null && key.equalsIgnoreCase("Enterprise")){
				EnterpriseOptionsDialog opd = new EnterpriseOptionsDialog(window, getModel());
				opd.pack();
				opd.setModal(true);
				// show the dialog centered to main window
				opd.setLocationRelativeTo(null);
				opd.setVisible(true);
			}
		}
	}

	/**  Dialog for Standard design  **/
	private class StandardOptionsDialog extends BG_TOptionDialog {
		/**
		 * Single path selector bound to STANDARD_PATH, used only inside this dialog.
		 */
		private TStandardEditionPathPanel mStandardPathPanel;
		public StandardOptionsDialog(Window parent,TGF_IOptions options) {
			super(parent);		
			setTitle(Loc.translate("cadpanel.label.OPTION_DESIGNDIALOG_TITLE"));
			TGC_TParameterGroup group = new TGC_TParameterGroup(true);
			mStandardPathPanel = new TStandardEditionPathPanel(group);
			JPanel iContent2 = new JPanel();
			iContent2.setLayout(new BoxLayout(iContent2, BoxLayout.PAGE_AXIS));
			iContent2.add(mStandardPathPanel);
			setContent(iContent2);
			update();
			// The yes button text is replaced with the localized OK label.
			getYesButton().setText(Loc.translate("cadpanel.ok"));
			getYesButton().setVisible(true);
			getCancelButton().setVisible(true);
			// pack the dialog so that its components are laid out
			// according to their preferred sizes
			pack();
			// ensure that the dialog will not be smaller than the minimum size
			setMinimumSize(getSize());
			// show the dialog centered to main window
			setLocationRelativeTo(null);

		}

		public Dimension getPreferredSize() {					
			Dimension size = super.getPreferredSize();			
			// Only the width has a floor, 400 pixels; the height follows the content.
			size.width = Math.max(400, size.width);			
			return size;
		}
		private void update() {
			mStandardPathPanel.update();
		}

		public void cancel() {
			super.cancel();
		}
		public void yes() {
			// super.yes() runs first, so the label is computed from the options as they stand once
			// the dialog has finished.
			super.yes();			
			String standardPath = (String) iOptions.getOption(sStandardPath);
			// A whitespace-only path shows the placeholder; any other value, including null, is
			// written to the label as read.
			if(standardPath!=null && standardPath.trim().isEmpty()){
				mDesignNameLabel.setText(Loc.translate("cadpanel.label.designName.VALUE"));
			}else {
				mDesignNameLabel.setText((String)iOptions.getOption(sStandardPath));	
			}
		}

	}
	
	/**
	 * Path chooser bound to STANDARD_PATH for the Conventional server Type; it is built the same
	 * way as TEnterpriseEditionPathPanel, only the key and display name differ.
	 */
	private class TStandardEditionPathPanel extends JPanel{

		private TGC_TSmartDestinationSelector pathSelector;

		TStandardEditionPathPanel(TGC_TParameterGroup group) {
			super(new BorderLayout());			
			T_TName name = getModel().getTemplateNames();
			pathSelector = new TGC_TSmartDestinationSelector(iOptions, sStandardPath, true, true);			
			pathSelector.setDisplayName(Loc.translate("cadpanel.publishable.STANDARD_PATH"));
			pathSelector.setColumns(10);
			// "ARD" becomes the suffix ".ARD" and is matched ignoring case; the filter is
			// preselected while an accept-all filter is still offered.
			FileExtensionFilter extFilter = new FileExtensionFilter("ARD", "ARD(*.ard)");
			pathSelector.setAcceptAllFileFilterUsed(true);
			pathSelector.addFilter(extFilter);
			pathSelector.setSelectedFilter(extFilter);
			pathSelector.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
			pathSelector.installXPathEditor();
			pathSelector.setInputs(getInputs());
			pathSelector.setToolTipText(Loc.translate("cadpanel.ttip.standard.ARD_PATH"));
			// Gives the selector the model's template names so SmartNames can be used in the path.
			pathSelector.setTemplate(name);

			JPanel form = new JPanel();
			form.setLayout(new BoxLayout(form, BoxLayout.PAGE_AXIS));
			form.add(new TGC_TParameterContainer(group, pathSelector, Loc.translate("cadpanel.label.PATH"), true));

			// Placing the form at NORTH keeps the row at its preferred height instead of
			// stretching it over the dialog.
			add(form, BorderLayout.NORTH);
		}
		void update(){
			pathSelector.update();
		}
	}

	/**  Dialog for Design from Enterprise Server  **/
	private class EnterpriseOptionsDialog extends BG_TOptionDialog {
		/**
		 * Kept as fields so update() can reload both panels and RecallEnterpriseStyleCatalogPanels
		 * can switch between them.
		 */
		private TEnterpriseEditionPathPanel  mEnterprisePathPanel;
		private TEnterpriseEditionPanel mEnterprisePanel;
		private JPanel iContent3;
		private TGC_TRadioGroup2 iRadioGrp;
		public EnterpriseOptionsDialog(Window parent,TGF_IOptions options) {
			super(parent);	
			setTitle(Loc.translate("cadpanel.label.OPTION_DESIGNDIALOG_TITLE"));
			
			// setup the radio buttons at the beginning. 
			iRadioGrp = new TGC_TRadioGroup2(iOptions,sSelectDesign,new Object[] { "path" ,"project" },
					new String[] { Loc.translate("cadpanel.label.FROM_ARD"),Loc.translate("cadpanel.label.FROM_PROJECT")});
			
			iRadioGrp.setDisplayName(Loc.translate("cadpanel.publishable.SELECT_DESIGN"));
			
			TGC_TParameterGroup group = new TGC_TParameterGroup(true);			
			JRadioButton[] buttons=iRadioGrp.GetRadioButtons();			
			TGC_TParameterBox filesPathBox = new TGC_TParameterBox();
			// Both radio buttons sit side by side in a single row under the select-design label.
			filesPathBox.add(buttons[0]);		
			filesPathBox.add(buttons[1]);		

			//Layout manager code
			JPanel iContent2 = new JPanel();
			iContent2.setOpaque(false);
			iContent2.setLayout(new BG_TPackedBorderLayout(false, true));

			TGC_TParameterContainer filesPathContainer = new TGC_TParameterContainer(group, filesPathBox, Loc.translate("cadpanel.label.SELECT_DESIGN"), false);
			iContent2.add(filesPathContainer, BorderLayout.BEFORE_LINE_BEGINS);

			// This local iContent3 is the dialog's vertical content box and shadows the field; the
			// field, this.iContent3, is the card panel created next.
			JPanel iContent3 = new JPanel();
			iContent3.setLayout(new BoxLayout(iContent3, BoxLayout.PAGE_AXIS));
			mEnterprisePathPanel = new TEnterpriseEditionPathPanel(group);
			mEnterprisePanel = new TEnterpriseEditionPanel(group);

			// CardLayout shows one child at a time; RecallEnterpriseStyleCatalogPanels picks the
			// card matching SELECT_DESIGN.
			this.iContent3 = new JPanel(new CardLayout());

			// Add 2 cards: one for the ARD path and one for the project design
			this.iContent3.add("path", mEnterprisePathPanel);
			this.iContent3.add("project", mEnterprisePanel);

			iContent3.add(iContent2);
			iContent3.add(this.iContent3, true);

			setContent(iContent3);
			// Loads all bound widgets and shows the card matching the stored choice before
			// packing, so the initial size fits the visible card.
			update();		
			getYesButton().setVisible(true);
			getCancelButton().setVisible(true);
			// pack the dialog so that its components are laid out
			// according to their preferred sizes
			pack();

			// ensure that the dialog will not be smaller than the minimum size
			setMinimumSize(getSize());

			// show the dialog centered to main window
			setLocationRelativeTo(null);

			// a handler to be notified of design selection option changes
			TGF_TDefaultOptionsModel cadModel = (TGF_TDefaultOptionsModel) getModel();
			// Registered on the shared model so clicking a radio button, which sets SELECT_DESIGN,
			// swaps the visible card at once.
			cadModel.addOptionChangeListener(new EnterpriseStyleCatalogOptionChangeHandler());

		}
		public Dimension getPreferredSize() {					
			Dimension size = super.getPreferredSize();			
			size.width = Math.max(400, size.width);
			return size;
		}
		// This class handles changes of option values
		private class EnterpriseStyleCatalogOptionChangeHandler implements TGF_IOptionChangeListener {
			public void optionChange(TGF_TOptionChangeEvent inEvent) {
				/// recall the correct panels 
				RecallEnterpriseStyleCatalogPanels();
				// Also refreshes the outer panel's lockers, since the change came through the same
				// model they watch.
				mParameterManager.update();
			}
		}
		private void update() {
			iRadioGrp.update();
			mEnterprisePathPanel.update();
			mEnterprisePanel.update();
			RecallEnterpriseStyleCatalogPanels();
		}

		public void cancel() {
			super.cancel();
		}
		public void yes() {
			super.yes();
			// Label rules on OK: with "path" the ENTERPRISE_PATH value is shown, or the
			// placeholder if it is whitespace only; otherwise a project summary is built.
			if ("path".equals(iOptions.getOption(sSelectDesign))) {
				//Design from ARD path
				String enterprisePath = (String) iOptions.getOption(sEnterprisePath);			
				if(enterprisePath!=null && enterprisePath.trim().isEmpty()){
					mDesignNameLabel.setText(Loc.translate("cadpanel.label.designName.VALUE"));
				}else {
					mDesignNameLabel.setText((String) iOptions.getOption(sEnterprisePath));	
				}
			}else{
				//Design from Enterprise project
				String projectName=(String) iOptions.getOption(sProjectName);
				String version=(String) iOptions.getOption(sVersion);
				String docName=(String) iOptions.getOption(sDocumentName);
				// If any of the three project values is null the label is left as it was; the
				// placeholder is used only when all three are blank.
				if(projectName!=null && version!=null && docName!=null){
					if((projectName.trim().isEmpty()) && (version.trim().isEmpty()) && (docName.trim().isEmpty())){
						mDesignNameLabel.setText(Loc.translate("cadpanel.label.designName.VALUE"));
					}else {	
						// For document "box", project "P1" and version "2" the label reads box,
						// two spaces, an opening parenthesis, the localized project prefix, P1,
						// the localized version prefix, 2 and a closing parenthesis.
						String label=docName+"  (" +Loc.translate("cadpanel.label.PROJECT")+projectName+Loc.translate("cadpanel.label.DOCUMENT_VERSION")+ version+")";
						mDesignNameLabel.setText(label);			
					}
				}	
			}		
		}
		private void RecallEnterpriseStyleCatalogPanels() {
			// Show either panel depending on the design selection option. 
			boolean panel1 = "path".equals(iOptions.getOption(sSelectDesign));
			CardLayout layout = (CardLayout) this.iContent3.getLayout();
			if (panel1) {
				layout.show(this.iContent3, "path");    			
			} else {
				layout.show(this.iContent3, "project");            			
			}
		}

	}	
	/**
	 * Chooser filter that keeps directories, so the user can still navigate, and files whose name
	 * ends in the given extension regardless of case.
	 */
	private class FileExtensionFilter extends ResourceFilter {
		private String iExtension;

		private String iDescription;

		public FileExtensionFilter(String anExtension, String aDescription) {
			// The extension is stored uppercased with a leading dot, for example "ARD" becomes
			// ".ARD", so "box.ard" matches after its name is uppercased too.
			iExtension = "." + anExtension.toUpperCase();
			iDescription = aDescription;
		}

		/*
		 * @see com.barco.bg.core.server.ui.GenChooser.ResourceFilter#accept(IResource)
		 */
		public boolean accept(IResource anEntry) {
			return anEntry.isDirectory() || anEntry.getName().toUpperCase().endsWith(iExtension);
		}

		/*
		 * @see com.barco.bg.core.server.ui.GenChooser.ResourceFilter#getDescription()
		 */
		public String getDescription() {
			return iDescription;
		}

	}

	/**
	 * Path chooser bound to ENTERPRISE_PATH, shown as the "path" card of the enterprise dialog.
	 */
	private class TEnterpriseEditionPathPanel extends JPanel{
		private TGC_TSmartDestinationSelector pathSelector;
		TEnterpriseEditionPathPanel(TGC_TParameterGroup group) {
			super(new BorderLayout());			
			T_TName name = getModel().getTemplateNames();
			pathSelector = new TGC_TSmartDestinationSelector(iOptions, sEnterprisePath, true, true);			
			pathSelector.setDisplayName(Loc.translate("cadpanel.publishable.ENTERPRISE_PATH"));
			pathSelector.setColumns(10);
			FileExtensionFilter extFilter = new FileExtensionFilter("ARD", "ARD(*.ard)");
			pathSelector.setAcceptAllFileFilterUsed(true);
			pathSelector.addFilter(extFilter);
			pathSelector.setSelectedFilter(extFilter);
			pathSelector.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
			pathSelector.installXPathEditor();
			pathSelector.setInputs(getInputs());
			pathSelector.setToolTipText(Loc.translate("cadpanel.ttip.standard.ARD_PATH"));
			pathSelector.setTemplate(name);

			JPanel form = new JPanel();
			form.setLayout(new BoxLayout(form, BoxLayout.PAGE_AXIS));
			form.add(new TGC_TParameterContainer(group, pathSelector, Loc.translate("cadpanel.label.PATH"), true));
			add(form, BorderLayout.NORTH);
		}
		void update(){
			pathSelector.update();
		}
	}	
	/** set the label of the design name pane **/
	private void setDesignNameLabel(String serverType){
		// Read before the type check because only the Enterprise branch uses it.
		boolean isDesignFromArdPath = "path".equals(iOptions.getOption(sSelectDesign));
		// Server types other than Conventional and Enterprise, such as the empty string from a
		// failed lookup, leave the label untouched.
		if(serverType!=null && serverType.equalsIgnoreCase("Conventional")){
			String standardPath = (String) iOptions.getOption(sStandardPath);		
			if(standardPath!=null && standardPath.trim().isEmpty()){
				mDesignNameLabel.setText(Loc.translate("cadpanel.label.designName.VALUE"));
			}else {
				mDesignNameLabel.setText((String)iOptions.getOption(sStandardPath));	
			}
		}
		else if(serverType!=null && serverType.equalsIgnoreCase("Enterprise")){		
			if (isDesignFromArdPath){
				String enterprisePath = (String) iOptions.getOption(sEnterprisePath);			
				if(enterprisePath!=null && enterprisePath.trim().isEmpty()){
					mDesignNameLabel.setText(Loc.translate("cadpanel.label.designName.VALUE"));
				}else {
					mDesignNameLabel.setText((String) iOptions.getOption(sEnterprisePath));	
				}
			}else {
				String projectName=(String) iOptions.getOption(sProjectName);
				String version=(String) iOptions.getOption(sVersion);
				String docName=(String) iOptions.getOption(sDocumentName);
				if(projectName!=null && version!=null && docName!=null){
					// The values are trimmed, so whitespace-only fields show the placeholder.
					if((projectName.trim().isEmpty()) && (version.trim().isEmpty()) && (docName.trim().isEmpty())){
						mDesignNameLabel.setText(Loc.translate("cadpanel.label.designName.VALUE"));
					}else {	
						String label=docName+"  (" +Loc.translate("cadpanel.label.PROJECT")+projectName+Loc.translate("cadpanel.label.DOCUMENT_VERSION")+ version+")";
						mDesignNameLabel.setText(label);
						}
				}	
			}
		}
	}

	/**
	 * Three template fields for the enterprise project, document name and version, shown as the
	 * "project" card; they are displayed in the order project, document, version.
	 */
	private class TEnterpriseEditionPanel extends JPanel{
		private TGC_TTemplateTextField mProjectName;	
		private TGC_TTemplateTextField mVersion;
		private TGC_TTemplateTextField mEntDesignName;


		TEnterpriseEditionPanel(TGC_TParameterGroup group) {
			super(new BorderLayout());

			mProjectName = new TGC_TTemplateTextField(iOptions, sProjectName, mTemplateModel);
			mProjectName.setDisplayName(Loc.translate("cadpanel.publishable.PROJECT_NAME"));
			mProjectName.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
			mProjectName.installXPathEditor();
			mProjectName.setInputs(getInputs());
			mProjectName.setToolTipText(Loc.translate("cadpanel.ttip.PROJECT_NAME"));

			mVersion = new TGC_TTemplateTextField(iOptions, sVersion, mTemplateModel);
			mVersion.setDisplayName(Loc.translate("cadpanel.publishable.VERSION"));
			mVersion.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
			mVersion.installXPathEditor();
			mVersion.setInputs(getInputs());
			mVersion.setToolTipText(Loc.translate("cadpanel.ttip.VERSION"));

			mEntDesignName = new TGC_TTemplateTextField(iOptions, sDocumentName, mTemplateModel);
			mEntDesignName.setDisplayName(Loc.translate("cadpanel.publishable.DOCUMENT_NAME"));
			mEntDesignName.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
			mEntDesignName.installXPathEditor();
			mEntDesignName.setInputs(getInputs());
			mEntDesignName.setToolTipText(Loc.translate("cadpanel.ttip.DOCUMENT_NAME"));

			JPanel form = new JPanel();
			form.setLayout(new BoxLayout(form, BoxLayout.PAGE_AXIS));
			form.add(new TGC_TParameterContainer(group, mProjectName.getScrollPane(), Loc.translate("cadpanel.label.PROJECT_NAME"), true));
			form.add(new TGC_TParameterContainer(group, mEntDesignName.getScrollPane(), Loc.translate("cadpanel.label.DOCUMENT_NAME"), true));
			form.add(new TGC_TParameterContainer(group, mVersion.getScrollPane(), Loc.translate("cadpanel.label.VERSION"), true));
			add(form, BorderLayout.NORTH);
		}

		/**
		 * Reloads each field from the model so the card shows the stored values when the dialog
		 * opens.
		 */
		void update() {
			mProjectName.update();
			mVersion.update();
			mEntDesignName.update();
		}

	}

	/**
	 * when ArtiosCAD server changes from conventional to Enterprise or Enterprise from conventional set the label for design name to none.
	 *
	 */

	private class ArtiosCADServerChangeListener implements PropertyChangeListener{
		/**
		 * The event's new value is the option key passed by RunSplitDesignOptionsModel.setOption,
		 * so this fires whenever SERVER is set, whatever the value.
		 */
		public void propertyChange(PropertyChangeEvent evt){
			if(evt.getNewValue().equals(sServer)){
				// Resets the label to the placeholder because a design chosen for one server Type
				// does not carry over to another.
				mDesignNameLabel.setText(Loc.translate("cadpanel.label.designName.VALUE"));	
			}
		}
	}
}
