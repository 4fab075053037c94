/*
 * Builds and drives a Swing options panel for synchronizing company data from a chosen CAD server,
 * storing every setting in a shared options model that the launcher validates before running. The
 * first update() builds the components, then each update refreshes the server list from the
 * configuration server and re-evaluates lockers and revealers. Most rules depend on the selected
 * server's "Type" child, which getServerType() re-reads on each call: "Conventional" and
 * "Enterprise" pick different option keys and company-key choices, and any other type locks every
 * section below the server choice. Three modal dialogs edit the selective-synch rows, the XML
 * element mapping and one mapping row. Model changes reach the panel both through a
 * property-change listener and an option-change listener, and configuration-server events refresh
 * the server list.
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
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TTextTableCellRenderer;
import com.barco.bg.core.server.ui.general.xml.BG_TXPathGeneratorDialog;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TComboBox;
import com.barco.bg.core.server.ui.tgc.TGC_TListTable;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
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
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CompanyDataSynchOptionsPanel extends TGF_TAbstractOptionsPanel
{
	/**
	 * Configuration-server path whose children are the selectable server names; events with a key
	 * under this prefix trigger a server list refresh, and getServerType() appends "/" plus the
	 * server name to read its "Type".
	 */
	private static final String		 CFS_CAD_SERVERS_KEY			= "/Resources/CAD/Servers";
	static
	{
		// Runs once at class load, so the "datasynchpanel" texts are registered before any
		// constructor or static Loc.translate call in this class uses them.
		Loc.addDatabase("datasynchpanel");
	}
	
	public static final String						sServer							= "SERVER";
	public static final String						sSelectiveSynch					= "SELECTIVE_SYNCH";
	public static final String 						sCompanyKey						= "COMPANY_KEY";
	
	/**
	 * The panel's own model, typed as the abstract model so the shared setOption/getOption, proxy
	 * provider, template names and inputs are reachable; every component and dialog reads and
	 * writes through this one instance.
	 */
	private TGF_TAbstractOptionsModel				iOptions;

	/**
	 * Shared scratch field written by both updateCadServers() and getServerType(), so it holds
	 * whichever tree was fetched last, the server list root or one server's node.
	 */
	private BG_TTree mCfsServers								= null;
	private TGC_TComboBox							mServer;
	private TGC_TSmartCombo 						mCompanyKey;
	private BG_TButton								mSelectXMLElementsButton;
	private BG_TButton								mSelectiveSynchButton;
	private TGC_TListTable							mCompanyParameters;
	private TGC_TCheckBox							mSelectiveSynch;
	private BG_TListTable<Hashtable<String, Object>>	mSelectiveSynchCompanyParameters;
	private BG_TButton                              mTableEditButton;
	private TGC_TSmartCombo 						mDeleteInactiveCompany;
	private TGC_TSmartCombo 						mCreateCompanyType;

	private EventBrokerHandler		                mEventBrokerHandler = new EventBrokerHandler ();
	private SN_TModel								mTemplateModel;
	
	private TGC_TParameterContainer					deleteInactiveCompanyContainer;
	private TGC_TParameterContainer					createCompanyTypeContainer;
	private TGC_TParameterSeparator					seperator;
	private TGC_TParameterManager					mParameterManager;

	/**
	 * Guards the one-time build in update(); the components are created lazily there instead of in
	 * the constructor.
	 */
	private boolean									mInitialized = false;
	
	public CompanyDataSynchOptionsPanel() 
	{
		// The model is created here and passed to the superclass, then read back through
		// getModel() so the field and the superclass refer to the same instance.
		super(new CompanyDataSynchOptionsModel());
		iOptions = (CompanyDataSynchOptionsModel) getModel();
	}
	
	public void update()
	{
		// The first call builds every component; the later calls below would fail on null fields
		// if initialize() had not run.
		if(!mInitialized)
		{
			initialize();
			mInitialized = true;
		}
		// Server choices are refreshed before the dependent combos and before the parameter
		// manager, so lockers and revealers see the current server list.
		updateCadServers();
		mCompanyKey.update();
		mSelectiveSynch.update();
		mDeleteInactiveCompany.update();
		mCreateCompanyType.update();
		
		// Re-evaluates every locker, revealer and validator registered in initialize(), which in
		// turn re-query the server type.
		mParameterManager.update();
	}
	
	public Dimension getPreferredSize()
	{
	  	// Each dimension is raised to a floor and never lowered; for example a preferred size of
	  	// 400x500 becomes 550x500.
	  	Dimension minSize = super.getPreferredSize();
	  	minSize.width = Math.max(minSize.width, 550);
	  	minSize.height = Math.max(minSize.height, 450);
	  	return minSize;
	}
	
	public boolean isPackable()
    {
		return true;
	}

   @Override
   public void addNotify ()
   {
      try
      {
         // removeNotify() nulls the handler, so a panel added again after removal gets a fresh
         // handler here.
         if (mEventBrokerHandler == null)
         {
            mEventBrokerHandler = new EventBrokerHandler ();
         }
         // Registration happens before super.addNotify(); a failure is only printed, so the panel
         // still shows but will not react to configuration changes.
         BG_TEBListener.GetInstance().AddEBListener(mEventBrokerHandler);
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }

      super.addNotify();
   }

   @Override
   public void removeNotify ()
   {
      // Unregisters after the superclass detaches, then drops the handler so a second
      // removeNotify() does nothing.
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

   private CFS_TProxy getConfigServerProxy() throws Exception
   {
      // Looks the configuration-server proxy up through the model's proxy provider on every call
      // instead of caching it; any lookup failure propagates to the caller, which all catch it.
      return (CFS_TProxy) iOptions.GetProxyProvider().getResource(
         CFS_TProxy.class);
   }
   

	private void initialize()
	{
		setOpaque(false);
		setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));
		
		// Must exist before the smart combos and template fields below, which all receive its
		// template name, and before the dialogs that render through it.
		mTemplateModel = new SN_TModel(iOptions.getTemplateNames());
		
		mServer = new TGC_TComboBox(iOptions, sServer, new Vector<String>(), new String[0]);
		// The server is picked only from the configuration list; unavailable choices are allowed
		// so a stored server that no longer exists can still be shown, and auto-select is off so
		// nothing is chosen for the user.
		mServer.setEditable(false);
		mServer.setDisplayName(Loc.translate("datasynch.publishable.artioscadserver"));
		mServer.setUnavailableChoiceAllowed(true);
		mServer.setAutoSelectAllowed(false);
		mServer.setPlaceholderText(Loc.translate("datasynchpanel.tab.nocadserselctd"));
		mServer.setEmptyListText(Loc.translate("datasynchpanel.tab.nocadsercngfd"));
		
		TGC_TParameterBox box = new TGC_TParameterBox();
		box.add(mServer,"None");
		box.add(Box.createHorizontalGlue());
		box.add(new BG_TButton(new ConfigureAction()));
		
		// Starts with no choices; updatePrimaryKeys() below fills them according to the current
		// server type, and the "xpath:" scheme allows an XPath key instead of a fixed field name.
		mCompanyKey = new TGC_TSmartCombo(iOptions, sCompanyKey, new Vector<String>(), new String[0], mTemplateModel.GetTName ());
		mCompanyKey.setDisplayName(Loc
         .translate ("datasynch.publishable.companykey"));
		mCompanyKey.setSupportedSchemes(new String[] { "xpath:" });
		mCompanyKey.setInputs (getInputs ());
		mCompanyKey.installXPathEditor();
		mCompanyKey.setToolTipText(Loc.translate("datasynch.ttip."+sCompanyKey));
		// Runs after mCompanyKey exists; it also reads the server type, so on a fresh model with
		// no server it installs the single empty choice.
		updatePrimaryKeys();
		
		mSelectXMLElementsButton = new BG_TButton(Loc.translate("datasynch.button.SELECT_XML_ELEMENT"));
		mSelectXMLElementsButton.addActionListener(new SelectXMLElementHandler());
		
		mSelectiveSynch = new TGC_TCheckBox(iOptions, Loc.translate("datasynch.dialog."+sSelectiveSynch+".title"), sSelectiveSynch);
		mSelectiveSynch.setSelected(false);
		
		mSelectiveSynchButton = new BG_TButton(Loc.translate("datasynch.button.OPTIONS"));
		mSelectiveSynchButton.addActionListener(new SelectiveSynchHandler());
		mSelectiveSynchButton.setEnabled(false);
		
		TGC_TParameterBox selectiveSynchBox = new TGC_TParameterBox();
		selectiveSynchBox.add(mSelectiveSynch,"None");
		selectiveSynchBox.add(Box.createHorizontalGlue());
		selectiveSynchBox.add(mSelectiveSynchButton);
		
		// Shared choice list for both smart combos below; each stores "No" or "Yes" under its own
		// option name unless an xpath: expression is entered.
		String[] list = new String[] {"No","Yes"};
		mDeleteInactiveCompany = new TGC_TSmartCombo(iOptions, "DELETE_INACTIVE_COMPANYS", new Vector(Arrays.asList(list)), list, mTemplateModel.GetTName ());
		mDeleteInactiveCompany.setDisplayName(Loc
         .translate ("datasynch.publishable.deleteinactivecompanies"));
		mDeleteInactiveCompany.setSupportedSchemes(new String[] { "xpath:" });
		mDeleteInactiveCompany.setInputs (getInputs ());
		mDeleteInactiveCompany.installXPathEditor();
		
		mCreateCompanyType = new TGC_TSmartCombo(iOptions, "CREATE_COMPANY_TYPES", new Vector(Arrays.asList(list)), list, mTemplateModel.GetTName ());
		mCreateCompanyType.setDisplayName(Loc
         .translate ("datasynch.publishable.createcompanytype"));
		mCreateCompanyType.setSupportedSchemes(new String[] { "xpath:" });
		mCreateCompanyType.setInputs (getInputs ());
		mCreateCompanyType.installXPathEditor();
		
		// Added only after every combo exists, because TPCL's constructor seeds default options
		// and each later property change calls updatePrimaryKeys(), which uses mCompanyKey.
		iOptions.addPropertyChangeListener(new TPCL(iOptions));

		TGC_TParameterGroup parameterGroup = new TGC_TParameterGroup(true);
		setLayout(new BoxLayout(this,BoxLayout.PAGE_AXIS));
		
		// The server container is the only section without the server locker, so it stays editable
		// while everything else is locked until a server with a known type is chosen.
		TGC_TParameterContainer sServerContainer = new TGC_TParameterContainer(parameterGroup, box,Loc.translate("datasynch.label.CAD_SERVER"), true);
		BG_TInfoPane companyKeyPane = new BG_TInfoPane(mCompanyKey, Loc.translate("datasynch.caption."+sCompanyKey));
		TGC_TParameterContainer companyKeyContainer = new TGC_TParameterContainer(parameterGroup, companyKeyPane, Loc.translate("datasynch.label."+sCompanyKey), true);
		BG_TInfoPane companyXMLParametersPane = new BG_TInfoPane(mSelectXMLElementsButton, Loc.translate("datasynch.caption.COMPANY_XML_PARAMETERS"),BG_TInfoPane.ComponentPlacementPolicy.LEADING);
		TGC_TParameterContainer companyXMLParametersContainer = new TGC_TParameterContainer(parameterGroup, companyXMLParametersPane, Loc.translate("datasynch.label.COMPANY_XML_PARAMETERS"), true);
		
		
		// The same selectiveSynchBox instance is handed to this pane, to the next pane and to the
		// plain container below.
		BG_TInfoPane selectiveSynchPane1 = new BG_TInfoPane(selectiveSynchBox, Loc.translate("datasynch.dialog.caption.COMPANY_SELECTIVE_SYNCH1"));
		
		TGC_TParameterContainer selectiveSynchContainer1 = new TGC_TParameterContainer(parameterGroup, selectiveSynchPane1, "", true);
		
		BG_TInfoPane selectiveSynchPane2 = new BG_TInfoPane(selectiveSynchBox, Loc.translate("datasynch.dialog.caption.COMPANY_SELECTIVE_SYNCH3"));
		
		TGC_TParameterContainer selectiveSynchContainer2 = new TGC_TParameterContainer(parameterGroup, selectiveSynchPane2, "", true);
		
		// This container, not its two captioned siblings, is the one without a revealer.
		TGC_TParameterContainer selectiveSynchContainer = new TGC_TParameterContainer(parameterGroup, selectiveSynchBox, "", true);
		
		add(sServerContainer);
		add(companyKeyContainer);
		add(TGC_TParameterSeparator.createGradientSeparator());
		add(companyXMLParametersContainer);
		add(TGC_TParameterSeparator.createGradientSeparator());
		
		add(selectiveSynchContainer);
		add(selectiveSynchContainer1);
		add(selectiveSynchContainer2);
		
		seperator = TGC_TParameterSeparator.createGradientSeparator();
		add(seperator);
		
		BG_TInfoPane deleteInactiveCompanyPane = new BG_TInfoPane(mDeleteInactiveCompany, Loc.translate("datasynch.caption.DELETE_INACTIVE_COMPANYS"));
		deleteInactiveCompanyContainer = new TGC_TParameterContainer(parameterGroup, deleteInactiveCompanyPane, Loc.translate("datasynch.label.DELETE_INACTIVE_COMPANY"), true);

		BG_TInfoPane createCompanyTypePane = new BG_TInfoPane(mCreateCompanyType, Loc.translate("datasynch.caption.CREATE_COMPANY_TYPES"));
		createCompanyTypeContainer = new TGC_TParameterContainer(parameterGroup, createCompanyTypePane, Loc.translate("datasynch.label.CREATE_COMPANY_TYPE"), true);
		
		add (deleteInactiveCompanyContainer);
		add (Box.createVerticalStrut (13));
		add (createCompanyTypeContainer);
		
		mParameterManager	= new TGC_TParameterManager();
		
		// One shared locker instance serves every section below; it answers from the live server
		// type on each update.
		ArtiosCADServerLocker artiosCADServerLocker = new ArtiosCADServerLocker();
		mParameterManager.addLocker(companyKeyContainer, artiosCADServerLocker);
		mParameterManager.addLocker(companyXMLParametersContainer, artiosCADServerLocker);
		mParameterManager.addLocker(selectiveSynchContainer, artiosCADServerLocker);
		mParameterManager.addLocker(selectiveSynchContainer1, artiosCADServerLocker);
		mParameterManager.addLocker(selectiveSynchContainer2, artiosCADServerLocker);
		
		mParameterManager.addLocker(deleteInactiveCompanyContainer, artiosCADServerLocker);
		mParameterManager.addLocker(createCompanyTypeContainer, artiosCADServerLocker);
		
		// Both captioned containers are keyed on SELECTIVE_SYNCH with opposite flags, so which
		// caption shows follows the checkbox state.
		mParameterManager.addRevealer(selectiveSynchContainer1, new TGC_TParameterRevealer(getModel(),
										sSelectiveSynch, false));
		mParameterManager.addRevealer(selectiveSynchContainer2, new TGC_TParameterRevealer(getModel(),
										sSelectiveSynch, true));
		// The Options button is governed by a locker on SELECTIVE_SYNCH with Boolean.FALSE, so its
		// state follows the checkbox after the manager's first update rather than the
		// setEnabled(false) above.
		mParameterManager.addLocker(mSelectiveSynchButton, new TGC_TParameterLocker(getModel(),
										sSelectiveSynch, Boolean.FALSE));
		
		// The delete and create sections and their separator share the Enterprise rule, so they
		// appear and disappear together.
		mParameterManager.addRevealer(deleteInactiveCompanyContainer, new DeleteInactiveCompanyTypeRevealer());
		mParameterManager.addRevealer(createCompanyTypeContainer, new DeleteInactiveCompanyTypeRevealer());
		mParameterManager.addRevealer(seperator, new DeleteInactiveCompanyTypeRevealer());
		
		// Validates the server combo against its choice list and attaches the result to the server
		// label.
		mParameterManager.addValidator(sServerContainer.getLabel(),new TGC_TComboBoxValidator(mServer));
		
		((TGF_TDefaultOptionsModel) getModel()).addOptionChangeListener(new OptionChangeHandler());
	}
	
	private class OptionChangeHandler implements TGF_IOptionChangeListener
	{
		public void optionChange(TGF_TOptionChangeEvent event)
		{
			// Any option change re-runs all lockers and revealers; only a change of the server
			// option also adjusts the company key.
			mParameterManager.update();
			// The literal equals sServer, the option name the server combo writes.
			if(event.getOptionName().equals("SERVER")) {
				modifyPrimaryKeys();
			}
		}
	}

	private void updateCadServers ()
	{
		// Stays null if the proxy lookup or tree read fails, which yields an empty choice list
		// below.
		String[] keys = null;
		
		try
		{
			mCfsServers = (BG_TTree) getConfigServerProxy ().Get (
			                                                      CFS_CAD_SERVERS_KEY);
			keys = mCfsServers.GetChildrenList ();
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		
		String[] servers = new String[0];
		
		if (keys != null && keys.length > 0)
		{
			// Arrays.asList is backed by keys, so this sorts the array itself case-insensitively;
			// for example {"b","A","c"} becomes {"A","b","c"}.
			Collections.sort (Arrays.asList (keys), String.CASE_INSENSITIVE_ORDER);
			servers = new String[keys.length];
			System.arraycopy (keys, 0, servers, 0, keys.length);
		}

		// Display choices and stored values are the same strings, so the option holds the plain
		// server name later used in the configuration path.
		Vector<String> choices = new Vector<String>(Arrays.asList(servers));
		mServer.SetChoices(choices, servers);
		mServer.update();
	}
	
	private class ConfigureAction extends AbstractAction
	{
		public ConfigureAction()
		{
			super(Loc.translate("datasynch.button.CONFIGURE"));
		}
		
		public void actionPerformed(ActionEvent e)
		{
			Window owner = SwingUtilities.getWindowAncestor(CompanyDataSynchOptionsPanel.this);
			// Opens the configuration editor named by the class-name string on the currently
			// stored server, owned by this panel's window.
			CFS_TManager.getInstance().openConfig(owner, "com.dorviza.server.cad.cfsedt.CFS_TCad", (String)iOptions.getOption(sServer));
		}
		
	}

	private class SelectiveSynchHandler implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			Window owner = SwingUtilities.getWindowAncestor(CompanyDataSynchOptionsPanel.this);
			// The dialog's option name depends on the server type at the moment the dialog opens.
			SelectiveSynchDialog dialog = new SelectiveSynchDialog(owner, getModel());
			dialog.pack();
			// setModal must precede setVisible so the call blocks until the dialog closes; the
			// constructor has already packed and positioned it.
			dialog.setModal(true);
			dialog.setLocationRelativeTo(null);
			dialog.setVisible(true);
		}
	}
	
	private class SelectiveSynchDialog extends BG_TOptionDialog
	{
		private ListTableModel	iModel;
		/**
		 * Snapshot of the rows taken when the dialog opens; cancel() writes it back to the option.
		 */
		private Vector<Hashtable<String, Object>> inValue = new Vector<Hashtable<String, Object>>();
		
		public SelectiveSynchDialog(Window owner, TGF_IOptions options)
		{
			super(owner);
			setTitle(Loc.translate("datasynch.dialog."+sSelectiveSynch+".title"));
			
			// One converter instance per column serves the renderer, the editor and the sort
			// comparator, so all three read and write the same hashtable key.
			SelectiveInsertConverter selectiveInsertConverter = new SelectiveInsertConverter();
			
			SelectiveUpdateConverter selectiveUpdateConverter = new SelectiveUpdateConverter();
			
			// deep copy so that cancel can restore the original rows
			inValue = (Vector<Hashtable<String, Object>>) copy(iOptions.getOption(getSelectiveSynchName()));
			
			// The table model reads and writes the option whose name matches the server type,
			// "COMPANY_STANDARD_SELECTIVE_SYNCH" for Conventional or
			// "COMPANY_ENTERPRISE_SELECTIVE_SYNCH" for Enterprise.
			iModel = new ListTableModel(iOptions, getSelectiveSynchName());
			// Assigns the outer panel field, so each opened dialog replaces the table the panel
			// refers to.
			mSelectiveSynchCompanyParameters = new BG_TListTable<Hashtable<String, Object>>(iModel);
			mSelectiveSynchCompanyParameters.setColumnCount(3);
			
			TableColumn column = mSelectiveSynchCompanyParameters.getColumnModel().getColumn(0);
			column.setHeaderValue(Loc.translate("datasynch.dialog.tabel.COMPANY_SELECTIVE_SYNCH.COLUMN1"));
			column.setCellRenderer(new BG_TCheckBoxTableCellRenderer(selectiveInsertConverter));
			column.setCellEditor(new BG_TCheckBoxCellEditor(selectiveInsertConverter));
			mSelectiveSynchCompanyParameters.setComparator(0, new BG_TBooleanComparator(selectiveInsertConverter ));

			// Min, max and preferred widths are pinned to the preferred width for both checkbox
			// columns, so only the parameter column absorbs extra width.
			int width = mSelectiveSynchCompanyParameters.getPreferredColumnWidth(0);
			column.setMinWidth(width);
			column.setMaxWidth(width);
			column.setPreferredWidth(width);
			
			column = mSelectiveSynchCompanyParameters.getColumnModel().getColumn(1);
			column.setHeaderValue(Loc.translate("datasynch.dialog.tabel.COMPANY_SELECTIVE_SYNCH.COLUMN2"));
			column.setCellRenderer(new BG_TCheckBoxTableCellRenderer(selectiveUpdateConverter));
			column.setCellEditor(new BG_TCheckBoxCellEditor(selectiveUpdateConverter));
			mSelectiveSynchCompanyParameters.setComparator(1, new BG_TBooleanComparator(selectiveUpdateConverter));

			width = mSelectiveSynchCompanyParameters.getPreferredColumnWidth(1);
			column.setMinWidth(width);
			column.setMaxWidth(width);
			column.setPreferredWidth(width);

			column = mSelectiveSynchCompanyParameters.getColumnModel().getColumn(2);
			column.setHeaderValue(Loc.translate("datasynch.dialog.tabel.COMPANY_SELECTIVE_SYNCH.COLUMN3"));
			// The third column shows each row's COMPANY_SELECTIVE_PARAM value, rendered through
			// the template model so smart names display as names.
			column.setCellRenderer(new SN_TTextTableCellRenderer(mTemplateModel, new TGC_THashtableFormatterAdapter("COMPANY_SELECTIVE_PARAM", new TGC_TTextFieldFormatter())));
			
			mSelectiveSynchCompanyParameters.setRowHeight(mSelectiveSynchCompanyParameters.getPreferredRowHeight());
			// The viewport asks for 350 pixels by five rows, while the visible row count below is
			// set to 15.
			mSelectiveSynchCompanyParameters.setPreferredScrollableViewportSize(new Dimension(350,5 * mSelectiveSynchCompanyParameters.getRowHeight()));
			mSelectiveSynchCompanyParameters.selectColumnHeader(2);
			mSelectiveSynchCompanyParameters.setVisibleRowCount(15);

			BG_TScrollPane pane = new BG_TScrollPane(mSelectiveSynchCompanyParameters);
			BG_TInfoPane tablePane = new BG_TInfoPane(pane,Loc.translate("datasynch.dialog.caption.COMPANY_SELECTIVE_SYNCH2"));
			
			TGC_TParameterGroup group = new TGC_TParameterGroup(true);
			TGC_TParameterContainer tableContainer = new TGC_TParameterContainer(group, tablePane, "", true);

			JPanel panel = new JPanel();
			panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
			panel.add(tableContainer);
			panel.add(pane);
			
			setContent(panel);

			// Loads the rows from the option so the table is filled before pack() measures it.
			update();

			getYesButton().setText("OK");
			getYesButton().setVisible(true);
			getCancelButton().setVisible(true);
			pack();
			// Pins the packed size as the minimum so the dialog cannot shrink below its content.
			setMinimumSize(getSize());
			setLocationRelativeTo(null);
		}
		
		public Dimension getPreferredSize()
		{
			Dimension minSize = super.getPreferredSize();
			// Only the width has a floor, 400 pixels; the height stays as computed.
			minSize.width = Math.max((400), minSize.width);
			return minSize;
		}
		
		private void update()
		{
			iModel.update();
		}
		
		@Override
		public void cancel()
		{
			// Restores the snapshot taken at open time; checkbox edits may already have been
			// written to the option through setValueAt.
			iOptions.setOption(getSelectiveSynchName(), inValue);
			super.cancel();
		}
		
		@Override
		public void yes()
		{
			// No extra work: accepted edits are already in the option through the table model.
			super.yes();
		}
	}
	
	private class EventBrokerHandler implements EB_IHandler
	{
    	public void HandleEvent(Hashtable<?, ?> inHashTable)
		{
			// Only configuration-server events are considered; the type and key are read from the
			// event table, and anything else is ignored.
			Object type = inHashTable.get("Type");
			if ("CFS".equals(type))
			{
				Object key = inHashTable.get("Key");
				// Prefix match covers the servers node and any descendant, such as
				// "/Resources/CAD/Servers/X/Type", so editing one server also refreshes the list.
				if ((key instanceof String) && ((String) key).startsWith(CFS_CAD_SERVERS_KEY))
				{
					updateCadServers();
				}
			}
		}
	}

	private class TPCL implements PropertyChangeListener 
	{
		public TPCL (TGF_TAbstractOptionsModel iModel)
		{
			// Seeds Boolean false for SELECTIVE_SYNCH and SERVER_TYPE only when they are absent,
			// so stored values survive; these setOption calls run before the listener is
			// registered.
			if (iModel.getOption(sSelectiveSynch)==null) {
				iModel.setOption(sSelectiveSynch, false); 
			} 
			if (iModel.getOption("SERVER_TYPE") == null) {
				iModel.setOption("SERVER_TYPE", false);
			}
		}
		
		public void propertyChange (PropertyChangeEvent pce)
		{
			// Any model property change rebuilds the company-key choices from the current server
			// type.
			updatePrimaryKeys();
		}
       
     }
	
	private class SelectXMLElementHandler implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			Window owner = SwingUtilities.getWindowAncestor(CompanyDataSynchOptionsPanel.this);
			SelectXMLElementDialog dialog = new SelectXMLElementDialog(owner, getModel());
			dialog.pack();
			dialog.setModal(true);
			dialog.setLocationRelativeTo(null);
			dialog.setVisible(true);
		}
	}
	
	private class SelectXMLElementDialog extends BG_TOptionDialog
	{
		private TGC_TTemplateTextField mXMLElementName;
		private String xmlElementName = "";
		public SelectXMLElementDialog(Window owner, TGF_IOptions options)
		{
			super(owner);
			
			setTitle(Loc.translate("datasynch.dialog.SELECT_XML_ELEMENT.title"));
			
			// Binds the field to the XML_ELEMENT_NAME option, which the root-nodes provider later
			// reads to anchor the XPath editor.
			mXMLElementName = new TGC_TTemplateTextField(iOptions, "XML_ELEMENT_NAME", mTemplateModel);
			mXMLElementName.setSupportedSchemes(new String[] { "xpath:" });
			mXMLElementName.setInputs(getInputs ());
			mXMLElementName.installXPathEditor();
			// Remembered so cancel() can put the element name back.
			xmlElementName = (String) iOptions.getOption("XML_ELEMENT_NAME");
			
			// The table edits the option chosen by server type, "COMPANY_STANDARD_XML_ELEMENT" or
			// "COMPANY_ENTERPRISE_XML_ELEMENT", or the empty name for any other type; the table is
			// stored in the outer field that the editor and selection handler use.
			mCompanyParameters = new TGC_TListTable(iOptions, getXMLElementName());
			mCompanyParameters.setAllowPublicParameterSupport(false);
			mCompanyParameters.setInnerDragAndDropEnabled(true);
			// Rows are edited through CompanyXMLParameterDialog, and removal and the built-in
			// buttons are turned off, so the table only reorders and edits existing rows.
			mCompanyParameters.setEditor(new CompanyXMLParameterEditor());
			mCompanyParameters.setColumnCount(2);
			mCompanyParameters.setColumnName(0, Loc.translate("datasynch.dialog.tabel.COMPANY_COLUMN1"));
			mCompanyParameters.setColumnName(1, Loc.translate("datasynch.dialog.tabel.COMPANY_COLUMN2"));
			mCompanyParameters.setCellRenderer(0, new SN_TTextTableCellRenderer(mTemplateModel, new TGC_THashtableFormatterAdapter("COMPANY_PARAM", new TGC_TTextFieldFormatter())));
			mCompanyParameters.setCellRenderer(1, new SN_TTextTableCellRenderer(mTemplateModel, new TGC_THashtableFormatterAdapter("COMPANY_PARAM_XML_ELEMENT", new TGC_TTextFieldFormatter())));
			// Declares each row as a hashtable with two smart-text fields, COMPANY_PARAM and
			// COMPANY_PARAM_XML_ELEMENT, matching the two renderers above.
			mCompanyParameters.setTypeInfo(new AT_TListType(new Vector<String>(Arrays.asList(new String[] { "COMPANY_PARAM", "COMPANY_PARAM_XML_ELEMENT" })), new Vector<String>(Arrays.asList(new String[] { Loc.translate("datasynch.dialog.tabel.COMPANY_COLUMN1"), Loc.translate("datasynch.dialog.tabel.COMPANY_COLUMN2") })), new Vector<AT_ITypeInfo>(Arrays.asList(new AT_ITypeInfo[] {	new AT_TSimpleType(AT_TSimpleType.Type.SmartText),	new AT_TSimpleType(AT_TSimpleType.Type.SmartText) }))));
			mCompanyParameters.setVisibleRowCount(15);
			mCompanyParameters.setRemoveAllowed(false);
			mCompanyParameters.setButtonContainerVisible(false);
			// Row selection enables the Edit button, which starts disabled.
			mCompanyParameters.getTable().getSelectionModel().addListSelectionListener(new SelectionHandler());
			
			BG_TInfoPane firstPane = new BG_TInfoPane(mCompanyParameters, Loc.translate("datasynch.dialog.button.caption.COMPANY_EDIT"));
			
			mTableEditButton = new BG_TButton(Loc.translate("datasynch.dialog.button.EDIT"));
			// A separate editor instance whose actionPerformed starts editing of the selected row.
			mTableEditButton.addActionListener(new CompanyXMLParameterEditor());
			mTableEditButton.setEnabled(false);

			TGC_TParameterBox addBox = new TGC_TParameterBox();
			addBox.setLayout(new BorderLayout());
			addBox.add(mTableEditButton, BorderLayout.WEST);
			addBox.add(firstPane, BorderLayout.CENTER);
			
			TGC_TParameterGroup group = new TGC_TParameterGroup(true);
			JPanel panel = new JPanel();
			panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
			
			BG_TInfoPane xmlElementPane = new BG_TInfoPane(mXMLElementName.getScrollPane(), Loc.translate("datasynch.dialog.caption."+ "COMPANY_XML_ELEMENT_NAME"));
			TGC_TParameterContainer xmlElementContainer = new TGC_TParameterContainer(group, xmlElementPane, Loc.translate("datasynch.dialog.label.XML_ELEMENT_NAME"), true);
			
			TGC_TParameterGroup parameterGroup = new TGC_TParameterGroup(true);
			BG_TInfoPane companyParamPane = new BG_TInfoPane(mCompanyParameters, Loc.translate("datasynch.company.dialog.tabel.caption"));
			TGC_TParameterContainer companyContainer = new TGC_TParameterContainer(parameterGroup, companyParamPane, "",
																				true);

			TGC_TParameterGroup propertiesGroup = new TGC_TParameterGroup(true);
			TGC_TParameterContainer propertiesContainer = new TGC_TParameterContainer(propertiesGroup,
																				addBox, "", true);
			
			panel.add(xmlElementContainer);
			panel.add(Box.createVerticalStrut(13));
			panel.add(companyContainer);
			// The table is added to the panel directly after being wrapped in companyParamPane
			// above.
			panel.add(mCompanyParameters);
			panel.add(Box.createVerticalStrut(13));
			panel.add(propertiesContainer);
			 
			setContent(panel);
			update();
			
			getYesButton().setText("OK");
			getYesButton().setVisible(true);
			getCancelButton().setVisible(true);
			pack();
			setMinimumSize(getSize());
			setLocationRelativeTo(null);
		}
		
		public Dimension getPreferredSize()
		{
			Dimension minSize = super.getPreferredSize();
			// Same floors as the panel: at least 550 by 450.
			minSize.width = Math.max(minSize.width, 550);
			minSize.height = Math.max(minSize.height, 450);
			return minSize;
		}
		
		private void update()
		{
			mXMLElementName.update();
			mCompanyParameters.update();
		}
		
		@Override
		public void cancel()
		{
			// Only the element name is written back; the mapping rows keep whatever the table has
			// stored.
			iOptions.setOption("XML_ELEMENT_NAME", xmlElementName);
			super.cancel();
		}
		
		@Override
		public void yes()
		{
			super.yes();
		}
	}

	private static class SelectiveInsertConverter implements BG_IBooleanConverter
	{
	    public Boolean getBoolean(Object param)
		{
			if(param != null)
			{
				Hashtable<?, ?> t = (Hashtable<?, ?>) param;
				// Returns whatever Boolean is stored under the key; a null row reads as FALSE.
				return (Boolean) t.get("COMPANY_SELECTIVE_INSERT");
			}
			return Boolean.FALSE;
		}

		public void setBoolean(Object inParam, Boolean outParam)
		{
			Hashtable<Object, Object> t;
			// Anything that is not a hashtable is ignored, so no value is stored for it.
			if(inParam instanceof Hashtable)
			{
				t = (Hashtable<Object, Object>) inParam;
				t.put("COMPANY_SELECTIVE_INSERT", outParam);
			}
		}
	}

	private static class SelectiveUpdateConverter implements BG_IBooleanConverter
	{
	    public Boolean getBoolean(Object param)
		{
			if(param != null)
			{
				Hashtable<?, ?> t = (Hashtable<?, ?>) param;
				// Same contract as the insert converter, for the update flag key.
				return (Boolean) t.get("COMPANY_SELECTIVE_UPDATE");
			}
			return Boolean.FALSE;
		}

		public void setBoolean(Object inParam, Boolean outParam)
		{
			Hashtable<Object, Object> t;
			if(inParam instanceof Hashtable)
			{
				t = (Hashtable<Object, Object>) inParam;
				t.put("COMPANY_SELECTIVE_UPDATE", outParam);
			}
		}
	}

	private static class BG_TBooleanComparator implements Comparator<Object>
	{
		private BG_IBooleanConverter	mConverter;

		public BG_TBooleanComparator(BG_IBooleanConverter converter)
		{
			mConverter = converter;
		}

		public int compare(Object key1, Object key2)
		{
			// Orders rows by the converted flag; Boolean.compareTo puts false before true, so an
			// ascending sort lists unchecked rows first.
			return mConverter.getBoolean(key1).compareTo(mConverter.getBoolean(key2));
		}
	}

	private class ListTableModel extends AbstractTableModel
	{
		private TGF_IOptions mOptions;
		private String mOptionName;
		/**
		 * Holds the vector last read from the option; it starts empty until update() runs.
		 */
		private Vector<Hashtable<String, Object>> mValues = new Vector<Hashtable<String, Object>>();

		public ListTableModel(TGF_IOptions options, String optionName)
		{
			mOptions = options;
			mOptionName = optionName;
		}

		@Override
		public int getColumnCount()
		{
			// Reports a single column although the table is set to three; every column's renderer
			// gets the whole row from getValueAt.
			return 1;
		}

		@Override
		public int getRowCount()
		{
			return mValues.size();
		}

		@Override
		public Object getValueAt(int row, int column)
		{
			// Returns the full row hashtable whatever the column, so renderers and converters pick
			// their own key from it.
			return mValues.get(row);
		}

		@Override
		public void setValueAt(Object value, int row, int column)
		{
			// Copies the vector before replacing the row so a new vector object is handed to
			// setOption instead of the one the model already holds.
			mValues = new Vector<Hashtable<String, Object>>(mValues);
			mValues.set(row, (Hashtable<String, Object>) value);
			// Writing the option also fires the model's property change, which rebuilds the
			// company-key choices.
			mOptions.setOption(mOptionName, mValues);
			fireTableRowsUpdated(row, row);
		}

		@Override
		public boolean isCellEditable(int row, int column)
		{
			return true;
		}

		private void update()
		{
			Object option = mOptions.getOption(mOptionName);
			// A missing or non-vector option shows as an empty table instead of failing.
			if (option instanceof Vector)
			{
				// Takes the option's vector itself, not a copy, so later reads see that same
				// object.
				mValues = (Vector<Hashtable<String, Object>>) option;
			}
			else
			{
				mValues = new Vector<Hashtable<String, Object>>();
			}
			fireTableDataChanged();
		}
	}

	public static class CompanyDataSynchOptionsModel extends TGF_TDefaultOptionsModel
	{

		public CompanyDataSynchOptionsModel()
		{
			// Lets parameters be taken from public parameters; the panel's tables turn this off
			// for themselves.
			setAllowPublicParameters(true);
		}
		
		@Override 
		public Object setOption(String name, Object value)
		{
			Object inValue = super.setOption(name, value);
			// Every setOption fires a property change named "iOptions" carrying the old value and
			// the option name; TPCL reacts to each one.
			firePropertyChange("iOptions", inValue, name);
			return inValue;
		}
		
		@Override
		public boolean OKToLaunch() throws Exception
		{
			// The superclass check runs first, so its failure is reported before the checks below.
			boolean bOkToLaunch = super.OKToLaunch();
			
			// A null, empty or whitespace-only server fails the launch with a translated message.
			if (isBlank((String)getOption(CompanyDataSynchOptionsPanel.sServer))) 
			{
				throw new TGFS_ELaunchException(Loc.translate("datasynch.err.msg." + CompanyDataSynchOptionsPanel.sServer));
			}
			
			String sCompanyKey = (String)getOption(CompanyDataSynchOptionsPanel.sCompanyKey);
			// Empty and missing keys fail here; a whitespace key such as "  " passes this test but
			// fails the next one.
			if(sCompanyKey == null || sCompanyKey.isEmpty()) {
				throw new TGFS_ELaunchException(Loc.translate("datasynchpanel.err.msg." + CompanyDataSynchOptionsPanel.sCompanyKey));
			}
			
			// Accepts the three fixed field names, any "xpath:" expression, or a template
			// reference such as "<<Job/Company/>>"; for example "Company" alone fails.
			if(!sCompanyKey.equals("Company Name") && !sCompanyKey.equals("Company Number")
					&& !sCompanyKey.equals("Location Code") && !sCompanyKey.startsWith("xpath:")
					&& !(sCompanyKey.startsWith("<<") && sCompanyKey.endsWith("/>>"))) {
				throw new TGFS_ELaunchException(Loc.translate("datasynchpanel.err.msg." + CompanyDataSynchOptionsPanel.sCompanyKey));
			}
			
			return bOkToLaunch;
		}
		
		private boolean isBlank(String a_sField) {
			boolean bRet = false;
			// Covers null, the empty string and whitespace only; for example "  " trims to length
			// 0 and counts as blank.
			if (a_sField == null || a_sField.equals("") || a_sField.trim().length() == 0) 
			{
				bRet = true;
			}
			return bRet;
		}
	}
	
	private class CompanyXMLParameterEditor implements  TGC_TListTable.Editor, ActionListener
	{
		public Hashtable<String, Object> editValue(Window owner, Hashtable<String, Object> value)
		{
			// Blocks until the modal dialog closes; the result is the edited row, a new row for a
			// null input, or null after cancel.
			CompanyXMLParameterDialog dialog = new CompanyXMLParameterDialog(owner, value);
			dialog.setModal(true);
			dialog.setVisible(true);
			return dialog.getValue();
		}

		public void actionPerformed(ActionEvent e)
		{
			// Routes the Edit button through the table's own edit path.
			mCompanyParameters.edit();
		}
	}
	
	private class CompanyXMLParameterDialog extends BG_TOptionDialog
	{
		private Hashtable<String, Object>	mValue;
		private TGC_TTextField mCompanyParameterKey;
		private TGC_TTemplateTextField mCompanyParameterValue;

		public CompanyXMLParameterDialog(Window owner, Hashtable<String, Object> value)
		{
			super(owner);
			initialize(value);
		}

		public void cancel()
		{
         // Clearing the value makes getValue() report null, so the caller sees a cancel instead of
         // a partially edited row.
         mValue = null;
			super.cancel();
		}

		private void initialize(Hashtable<String, Object> value)
		{
			setModal(true);
			mValue = value;

			if (mValue == null)
			{
				// A null input means a new row, seeded with empty key and element strings so both
				// fields bind to existing entries.
				mValue = new Hashtable<String, Object>();
				mValue.put("COMPANY_PARAM", "");
				mValue.put("COMPANY_PARAM_XML_ELEMENT", "");
			}

			// The title is the parameter name, empty for a new row.
			setTitle((String)mValue.get("COMPANY_PARAM"));
			// Both fields below read and write through this adapter over mValue, the hashtable
			// returned by getValue().
			TGF_TOptionsAdapter options = new TGF_TOptionsAdapter(mValue);

			mCompanyParameterKey = new TGC_TTextField(options, "COMPANY_PARAM");
			mCompanyParameterKey.setColumns(25);
			// The parameter name is read-only and grayed; only its XML element mapping is edited
			// here.
			mCompanyParameterKey.setEditable(false);
			mCompanyParameterKey.setForeground(Color.GRAY);
			
			mCompanyParameterValue = new TGC_TTemplateTextField(options, "COMPANY_PARAM_XML_ELEMENT", mTemplateModel);
			mCompanyParameterValue.setSupportedSchemes(new String[] { "xpath:" });
			mCompanyParameterValue.installXPathEditor();
			mCompanyParameterValue.setColumns(25);
			mCompanyParameterValue.setInputs(getInputs());
			
			// Anchors the XPath generator at the nodes matched by the dialog's XML element name,
			// so generated paths are relative to the company element.
			mCompanyParameterValue.getXPathEditor().setRootNodesProvider(new RootNodesProvider());

			TGC_TParameterGroup group = new TGC_TParameterGroup(true);
			JPanel panel = new JPanel(true);
			panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));

			TGC_TParameterContainer firstParameterContainer = new TGC_TParameterContainer(group,mCompanyParameterKey, Loc.translate("datasynch.dialog.COMPANY_FIELD1"), true);
			TGC_TParameterContainer secondParameterContainer = new TGC_TParameterContainer(group,mCompanyParameterValue.getScrollPane(),Loc.translate("datasynch.dialog.COMPANY_FIELD2"), true);

			panel.add(firstParameterContainer);
			panel.add(secondParameterContainer);
			panel.add(Box.createVerticalGlue());
			
			setContent(panel);
			update();
			
			// Only a new row relabels the confirm button as "Add"; an existing row keeps the
			// button's default text.
			if (value == null) getYesButton().setText(Loc.translate("applications.caption.ADD"));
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
			mCompanyParameterKey.update();
			mCompanyParameterValue.update();
		}

	}
	
	private BG_TFileInfo[] getInputs()
	{
		BG_TFileInfo [] inputs;
		// A workflow model's inputs take precedence over the options' own inputs when one is
		// attached.
		if (iOptions.getSWFTModel() != null)
			inputs = iOptions.getSWFTModel().getInputs ();
		else
			inputs = iOptions.getInputs ();
		return inputs;
	}
	
	private class SelectionHandler implements ListSelectionListener
	{
		public void valueChanged(ListSelectionEvent e)
		{
			// The button is switched on when at least one row is selected; this handler never
			// turns it off.
			if (mCompanyParameters.getTable().getSelectedRowCount() > 0) 
			{
				mTableEditButton.setEnabled(true);
			}
		}
	}
	
	private class RootNodesProvider implements BG_TXPathGeneratorDialog.RootNodesProvider
	{

		@Override
		public List<Node> getRootNodes(Document document) {
			
			// Without an element name the editor gets no root nodes.
			String xmlElementName = (String)getModel().getOption("XML_ELEMENT_NAME");
			if (xmlElementName == null) {
				return Collections.emptyList();
			}
			// Removes the first occurrence of "xpath:", so "xpath:/Root/Company" becomes
			// "/Root/Company".
			xmlElementName = xmlElementName.replaceFirst("xpath:", "");
			
			List<Node> nodes = getRootNodes(document, xmlElementName);
			
			if (!nodes.isEmpty()) {
				return nodes;
			} else {
				return Collections.emptyList();
			}
		}
		
		private List<Node> getRootNodes(Document document, String aExpressionText) {

			List<Node> nodes = new ArrayList<Node>();

			// A new XPath object is made per call; compile errors are printed and yield an empty
			// list.
			XPath xpath = XPathFactory.newInstance().newXPath();
			XPathExpression expr;

			try {
				expr = xpath.compile(aExpressionText);
			} catch (Exception e) {
				e.printStackTrace();
				return nodes;
			}

			try {
				Object result = expr.evaluate(document, XPathConstants.NODESET);
				if (result instanceof NodeList) {
					NodeList nl = (NodeList) result;
					for (int i = 0, len = nl.getLength(); i < len; i++) {
						Node node = nl.item(i);
						// Only element nodes are kept; for example an expression matching
						// attributes or text yields an empty list.
						if (node.getNodeType() == Node.ELEMENT_NODE) {
							nodes.add(node);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return nodes;
		}

	}
	
	private String getServerType() {
		
		// Stays the empty string when the lookup fails, which every caller treats like an unknown
		// type.
		String serverType = "";
		String artiosCadServer = (String)getModel().getOption(sServer);
		
		try {
			// Reads the server's node from the configuration server on every call, and all lockers
			// and revealers call this on each update; it also overwrites the shared mCfsServers
			// field.
			mCfsServers = (BG_TTree) getConfigServerProxy()
					 								.Get(CFS_CAD_SERVERS_KEY +"/"+ artiosCadServer);
			
			// Takes the first data entry of the "Type" child; the callers compare it
			// case-insensitively against "Conventional" and "Enterprise".
			serverType = (String) mCfsServers.GetDataOfChild("Type", 0);

		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return serverType;
	}
	
	private String getXMLElementName() {
		String serverType = getServerType();
		String xmlElementName = "";
		
		// Any other type, including a failed lookup, yields the empty option name.
		if (serverType != null && serverType.equalsIgnoreCase("Conventional")) {
			xmlElementName = "COMPANY_STANDARD_XML_ELEMENT";
		} else if (serverType != null && serverType.equalsIgnoreCase("Enterprise")) {
			xmlElementName = "COMPANY_ENTERPRISE_XML_ELEMENT";
		}
		return xmlElementName;
	}
	
	private String getSelectiveSynchName() {
		String serverType = getServerType();
		String selectiveSynchName = "";
		
		// Same mapping as getXMLElementName(), selecting the option that holds the selective-synch
		// rows.
		if (serverType != null && serverType.equalsIgnoreCase("Conventional")) {
			selectiveSynchName = "COMPANY_STANDARD_SELECTIVE_SYNCH";
		} else if (serverType != null && serverType.equalsIgnoreCase("Enterprise")) {
			selectiveSynchName = "COMPANY_ENTERPRISE_SELECTIVE_SYNCH";
		}
		return selectiveSynchName;
	}
	
	private void updatePrimaryKeys() {
		String list[] = null; 
		String serverType = getServerType();
		
		// Conventional offers "Company Name" and "Company Number", Enterprise offers "Company
		// Name" and "Location Code"; any other type leaves a single empty choice, which OKToLaunch
		// rejects.
		if (serverType != null && serverType.equalsIgnoreCase("Conventional")) {
			list = new String[] {"Company Name","Company Number"};
		} else if (serverType != null && serverType.equalsIgnoreCase("Enterprise")) {
			list = new String[] {"Company Name","Location Code"};
		} else {
			list = new String[] {""};
		}
		Vector<String> choices = new Vector<String>(Arrays.asList(list));
		// Display and stored values are the same strings, and OKToLaunch compares against these
		// literals.
		mCompanyKey.setChoices(choices, list);
		mCompanyKey.update();
	}
	
	// After a server change, server specific keys fall back to "Company Name"
	private void modifyPrimaryKeys() {
		
		// No company key chosen counts as an empty one.
		Object lCompanyKey = mCompanyKey.getCombo().getSelectedItem();
		// An empty key is left untouched, so nothing is forced before a key is chosen.
		String sCompanyKey = lCompanyKey == null ? "" : lCompanyKey.toString();
		
		if(!sCompanyKey.isEmpty()) {
			// "Company Name", xpath: expressions and "<<...\/>>" templates pass every server
			// type's check and stay; any other key, such as "Company Number" or "Location Code",
			// is replaced.
			if(sCompanyKey.equals("Company Name")) {
				
			} else if(sCompanyKey.startsWith("xpath:")) {
				
			} else if(sCompanyKey.startsWith("<<") && sCompanyKey.endsWith("/>>")) {
				
			} else {
				mCompanyKey.getCombo().setSelectedItem("Company Name");
				// The option is set directly as well as the combo selection, which also fires a
				// property change and rebuilds the choices.
				iOptions.setOption("COMPANY_KEY", "Company Name");
				mCompanyKey.update();
			}
		}
	}
	
	private class ArtiosCADServerLocker implements TGC_ILocker
	{
		public boolean isLocked() 
		{
			// Locked by default; only a server whose type is Conventional or Enterprise, in any
			// letter case, unlocks the sections, so an empty or failed lookup keeps them locked.
			boolean bIsLocked = true;
			String serverType = getServerType();
			
			if (serverType != null && serverType.equalsIgnoreCase("Conventional")) {
				bIsLocked = false;
			} else if (serverType != null && serverType.equalsIgnoreCase("Enterprise")) {
				bIsLocked = false;
			}
			
			return bIsLocked;
		}
	}
	
	private class DeleteInactiveCompanyTypeRevealer implements TGC_IRevealer {
		
		public boolean isVisible()
		{
			// Visible by default; only an Enterprise server hides the delete and create sections
			// and their separator.
			boolean bIsVisible = true;
			String serverType = getServerType();
			if (serverType != null && serverType.equalsIgnoreCase("Enterprise")) {
				bIsVisible = false;
			} 
			return bIsVisible;
		}
	}
	
	private Object copy(Object sourceObject) {

		Object targetObject = null;
		
		try {

			// Serializes into memory and reads back, giving a deep copy whose nested hashtables
			// are independent of the source.
			ByteArrayOutputStream boas = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(boas);
			// Every element must be serializable; a failure is printed and the method returns
			// null, and a null source also comes back as null.
			oos.writeObject(sourceObject);
			oos.flush();
			oos.close();

			ByteArrayInputStream bais = new ByteArrayInputStream( boas.toByteArray());
			ObjectInputStream ois = new ObjectInputStream(bais);
			targetObject = ois.readObject();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		return targetObject;
	}
}
