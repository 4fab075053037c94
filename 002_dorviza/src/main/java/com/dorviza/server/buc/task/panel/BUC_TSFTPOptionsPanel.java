/*
 * Builds an options panel where the user picks an SFTP account, a folder template and a
 * create-folder choice, each stored in the options model under the keys "Account", "Folder" and
 * "CreateFolder". The widgets are built lazily on the first update() call, and every update()
 * refreshes them. The account list comes from a proxy query for SFTP sites. While the panel is
 * displayed, an event broker handler keeps that list current as sites are created or deleted. A
 * configure button opens the site editor on the account currently selected in the model.
 */
package com.dorviza.server.buc.task.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.eventbroker.EB_IHandler;
import com.barco.bg.core.server.gen.db.DB_TFilter;
import com.barco.bg.core.server.gen.db.DB_TFilterSet;
import com.barco.bg.core.server.gen.eb.BG_TEBListener;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.cfsedt.CFS_TManager;
import com.barco.bg.core.server.ui.general.BG_TButton;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextField;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TComboBoxValidator;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterBox;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;
import com.dorviza.server.buc.clt.BUC_TProxy;
import com.dorviza.server.buc.clt.BUC_TSite;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.SwingUtilities;

public class BUC_TSFTPOptionsPanel extends TGF_TAbstractOptionsPanel
{
	/**
	 * Set by update() after initialize() has run; until then the widget fields and mServerNames
	 * below are null.
	 */
	private boolean					mInitialized	= false;
	private SN_TModel				mTemplateModel;
	
	/**
	 * Unsorted source of account names; updateSftpServer works on a sorted copy, so the combo
	 * never holds this vector itself.
	 */
	private Vector<String>			mServerNames;
	private TGC_TSmartCombo			mServer;
	private TGC_TTemplateTextField	mFolder;
	private TGC_TSmartCombo			mCreateFolder;
	
	/**
	 * removeNotify sets this to null and addNotify recreates it, so a panel that is removed and
	 * added again gets a fresh handler.
	 */
	private EventBrokerHandler		mEventBrokerHandler = new EventBrokerHandler();
	
	private TGC_TParameterManager	mParameterManager;

	static {
		// Runs once when the class loads, shared by every instance; a failure to add the filter is
		// only printed, and the panel is still usable.
		Loc.addDatabase("buc");
		
		// listen for relevant site changes for updating smart combo
		try {
			Hashtable<String, String> filter = new Hashtable<String, String>(1);
			// The filter value matches the "Type" check at the top of
			// EventBrokerHandler.HandleEvent.
			filter.put("Type", "BUC");
			BG_TEBListener.GetInstance().AddFilter(filter);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Constructor.
	 */
	public BUC_TSFTPOptionsPanel() {
		// OptionsModel fixes grouped launching, disables the output section and allows public
		// parameters for every panel of this type.
		super(new OptionsModel());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void update() {
		// Only the first call builds the widgets; later calls just refresh them from the model.
		if(!mInitialized) {
			initialize();
			mInitialized = true;
		}

		mServer.update();
		mFolder.update();
		mCreateFolder.update();
		// Refreshed last so its validators, such as the server combo validator, see the widgets'
		// current state.
		mParameterManager.update();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isPackable() {
		return true;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addNotify() {
		try {
			// The handler is null here only after an earlier removeNotify.
			if(mEventBrokerHandler == null) {
				mEventBrokerHandler = new EventBrokerHandler();
			}
			// The listener is registered before super.addNotify, and unregistered in removeNotify
			// only after super.removeNotify has run.
			BG_TEBListener.GetInstance().AddEBListener(mEventBrokerHandler);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		super.addNotify();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeNotify() {
		super.removeNotify();
		if(mEventBrokerHandler != null) {
			try {
				BG_TEBListener.GetInstance().RemoveEBListener(mEventBrokerHandler);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			mEventBrokerHandler = null;
		}
	}

	
	/**
	 * Initializes the panel
	 */
	private void initialize() {
		setOpaque(false);
		setBorder(BG_TBorderFactory.createDefaultTitledBorder((String)null));
		mParameterManager = new TGC_TParameterManager();
		mTemplateModel = new SN_TModel(getModel().getTemplateNames());

		// sftp account
		mServerNames = getSftpAccountNames();
		// Values and choices start empty; updateSftpServer below fills both from mServerNames.
		mServer = new TGC_TSmartCombo(getModel(), "Account", new Vector<String>(), new String[] {}, mTemplateModel.GetTName());
		mServer.setUnavailableChoiceAllowed(true);
		mServer.setAutoSelectAllowed(false);
		mServer.setEditable(false);
		mServer.setPlaceholderText(Loc.translate("buc.mi.noserverselected"));
		mServer.setEmptyListText(Loc.translate("buc.mi.noserversconfigured"));
		mServer.setDisplayName(Loc.translate("buc.publishable.server"));
		mServer.getCombo().setMaximumRowCount(30);
		updateSftpServer();

		// folder
		mFolder = new TGC_TTemplateTextField(getModel(), "Folder", mTemplateModel);
		mFolder.setDisplayName(Loc.translate("buc.publishable.folder"));

		// create folder
		Vector<String> cfValues= new Vector<String>(Arrays.asList(new String[]{"1", "0"}));
		String[] cfChoices= new String[] {
			Loc.translate("buc.createfolder"),
			Loc.translate("buc.taskfails")
		};
		mCreateFolder = new TGC_TSmartCombo(getModel(), "CreateFolder", cfValues, cfChoices, mTemplateModel.GetTName());
		mCreateFolder.setEditable(false);
		mCreateFolder.setDisplayName(Loc.translate("buc.publishable.createfolder"));		
		
		// setup parameter box for server combobox AND configure button
		TGC_TParameterBox box=new TGC_TParameterBox();
		// The combo and the configure button share one row, with glue between them, under the
		// server label.
		box.add(mServer,"None");
		box.add(Box.createGlue());
		box.add(new BG_TButton(new ConfigureAction()));
		
		TGC_TParameterGroup inputGroup = new TGC_TParameterGroup(true);
		TGC_TParameterContainer container = new TGC_TParameterContainer(inputGroup, box, Loc.translate("buc.label.server"), true);
		
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		add(container);
		add(new TGC_TParameterContainer(inputGroup, mFolder.getScrollPane(), Loc.translate("buc.label.folder"), true));		
		add(new TGC_TParameterContainer(inputGroup, mCreateFolder, Loc.translate("buc.label.createfolder")));
		
		// The option change listener re-runs the manager's update on every model change, so this
		// validator's result follows the current selection.
		mParameterManager.addValidator(container.getLabel(), new TGC_TComboBoxValidator(mServer.getCombo()));
		((OptionsModel)getModel()).addOptionChangeListener(new OptionChangeHandler());
	}
	
	// get all configured sftp accounts
	private Vector<String> getSftpAccountNames() {
		try {
			DB_TFilterSet filterset = new DB_TFilterSet();
			// Keeps only sites whose column 1 equals "SFTP"; the Integer.MAX_VALUE limit asks the
			// query for all matches.
			filterset.Add(new DB_TFilter(BUC_TProxy.UplSiteColumnName((short) 1), " = ", "SFTP"));
			Vector<?> sites = getBucProxy().QuerySiteAll(filterset, null, Integer.MAX_VALUE);
			
			Vector<String> names = new Vector<String>(sites.size());
			for(BUC_TSite site : (Vector<BUC_TSite>)sites) {
				names.add(site.getName());
			}
			return names;
		}
		catch(Exception e) {
			// On any failure, such as a missing proxy or a query error, an empty list is returned,
			// so the combo shows its empty-list text.
			e.printStackTrace();
		}
		return new Vector<String>();
	}
	
	// updates the combobox containing the sftp accounts
	private void updateSftpServer() {
		// The sort and setChoices act on a copy; each sorted name serves both as the stored value
		// and as its label.
		Vector<String> accounts = new Vector<String>(mServerNames);
		Collections.sort(accounts, String.CASE_INSENSITIVE_ORDER);
		String[] choices = new String[accounts.size()];
		accounts.toArray(choices);
		mServer.setChoices(accounts, choices);
		mServer.update();
	}
	
	private BUC_TProxy getBucProxy() throws Exception {
		return (BUC_TProxy)getModel().GetProxyProvider().getResource(BUC_TProxy.class);
	}
	
	
	/***************************************************************************
	 *  EB CHANGE HANDLER
	 **************************************************************************/
	
	private class EventBrokerHandler implements EB_IHandler
	{			
		@Override
		public void HandleEvent(Hashtable<?, ?> msg)
		{
			//-- check message type	
			if(!("BUC".equals(msg.get("Type")))) {
				return;
			}
			
			Object operation = msg.get("Operation");
			// A created message carries the site instance but says nothing about its protocol, so
			// the full SFTP query is run again to confirm it. For example, a new site "x" of
			// another protocol is missing from that result and is ignored, and a name already
			// listed is skipped as a duplicate.
			if("SCreated".equals(operation)) {
				BUC_TSite site = (BUC_TSite)msg.get("siteinst");
				if(!mServerNames.contains(site.getName()) && getSftpAccountNames().contains(site.getName())) {
					mServerNames.add(site.getName());
					Collections.sort(mServerNames, String.CASE_INSENSITIVE_ORDER);
					updateSftpServer();
				}
			}
			else if("SDeleted".equals(operation)) {
				// A deleted message carries only the site id, which is removed whatever its
				// protocol; if the name is absent the removal does nothing, but the combo is still
				// refreshed.
				String siteName = (String)msg.get("siteid");
				mServerNames.remove(siteName);
				updateSftpServer();
			}
		}
	}
	
	
	/***************************************************************************
	 *  LISTENERS
	 **************************************************************************/
	
	private class OptionChangeHandler implements TGF_IOptionChangeListener
	{		
		@Override
		public void optionChange(TGF_TOptionChangeEvent e) {
			mParameterManager.update();
		}	
	}
	
	private class ConfigureAction extends AbstractAction {
		
		public ConfigureAction() {
			super(Loc.translate("buc.button.configure"));
		}

		public void actionPerformed(ActionEvent e) {
			Window parentWindow = SwingUtilities.getWindowAncestor(BUC_TSFTPOptionsPanel.this);
			// Opens the editor at the account currently stored under the "Account" option, which
			// is the combo's value.
			String key = (String)getModel().getOption("Account");
			CFS_TManager.getInstance().openConfig(parentWindow, "com.dorviza.server.buc.cfsedt.CFS_TSFTPSites", key);
		}
	}
	
	
	/***************************************************************************
	 *  OPTION MODEL
	 **************************************************************************/
	
	private static class OptionsModel extends TGF_TDefaultOptionsModel
	{
		public OptionsModel() {
			setAllowPublicParameters(true);
		}
		public boolean IsOutputSectionDisabled() {
			return true;
		}
		public AT_TTicket[] TicketsToLaunch(BG_TFileInfo[] theFiles, AT_TTicket theTicketTemplate, TGFS_ITaskLaunchOptionsModel theOptionsModel) {
			// Hands the files, the ticket template and the options straight to the inherited
			// GroupedLaunching.
			return GroupedLaunching(theFiles, theTicketTemplate, theOptionsModel);
		}
	}
}
