/*
 * Builds and drives a Swing options panel for a download task: a remote approval site, project and
 * document names, a lock flag, authentication through stored credentials or a user name and
 * password, and an add-to-products flag. Widgets are created lazily on the first update(), and
 * each one reads and writes a named option in the shared options model. A parameter manager shows
 * or hides groups of fields based on the AUTH_MODE and PASSWORD_MODE options and is refreshed on
 * every option change. While the panel is displayed, an event broker listener reloads the site
 * list when configuration under the remote approval sites key changes. Two Configure buttons open
 * the configuration editors for sites and for credentials.
 */
package com.dorviza.server.wcrtasks.download.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TDataBlock;
import com.barco.bg.core.server.bgtypes.BG_TTree;
import com.barco.bg.core.server.configserver.CFS_TProxy;
import com.barco.bg.core.server.eventbroker.EB_IHandler;
import com.barco.bg.core.server.gen.eb.BG_TEBListener;
import com.barco.bg.core.server.ui.cfsedt.CFS_TManager;
import com.barco.bg.core.server.ui.general.BG_TButton;
import com.barco.bg.core.server.ui.general.BG_TInsetablePanel;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.panel.BG_TLineBox;
import com.barco.bg.core.server.ui.general.panel.BG_TOverlayLayout;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBox;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TComboBox;
import com.barco.bg.core.server.ui.tgc.TGC_TCredentialsDataProvider;
import com.barco.bg.core.server.ui.tgc.TGC_TEncryptedPasswordField;
import com.barco.bg.core.server.ui.tgc.TGC_TRadioGroup2;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextField;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TComboBoxValidator;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterBox;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterRevealer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;
import com.dorviza.utl.crypto.secdc;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

public class WCR_TDownloadOptionsPanel extends TGF_TAbstractOptionsPanel
{
	static
	{
		// Registers the localization database in a static block so it is loaded before any
		// Loc.translate call in this class runs.
		Loc.addDatabase("wcrdownloadpanel"); 
	}
	
	/**
	 * Configuration server key whose child names are the selectable sites. It is also the prefix
	 * that events must match to trigger a reload.
	 */
	private static final String CFS_REMOTE_APPROVAL_SITES_KEY = "Remote Approval Sites/Instances";
	
	/**
	 * Guards the one-time call to initialize(). All widget fields stay null until the first
	 * update().
	 */
	private boolean mInitialized = false;

	// UI Widgets
	private TGC_TTemplateTextField mProject;
	private TGC_TTemplateTextField mDocument;
	private TGC_TCheckBox mLockDocument;	
	
	private TGC_TSmartCombo mRemoteApprovalSite;
	private TGC_TComboBox mAuthenticationMode;
	private TGC_TSmartCombo mCredentials;
	private TGC_TTemplateTextField mUserName;
	private TGC_TRadioGroup2 mPasswordMode;
	private TGC_TEncryptedPasswordField mEncryptedPassword;
	private TGC_TTemplateTextField mSmartNamePassword;
	private TGC_TCheckBox mAddToProducts;
	
	/**
	 * Owns the revealers and validator set up in initialize(). Its update() re-evaluates which
	 * containers are visible.
	 */
	private TGC_TParameterManager mParameterManager = new TGC_TParameterManager();
	
	// Event Broker
	private EventBrokerHandler mEventBrokerHandler = new EventBrokerHandler();

	/**
	 * Constructor.
	 */
	public WCR_TDownloadOptionsPanel()
	{
		// The model is an OptionsModel, so public parameters are allowed and the password option
		// can be encrypted by its update().
		super(new OptionsModel());
	}

	/**
	 * The first call builds the whole UI. Every call then pulls current option values into each
	 * widget.
	 */
	public void update()
	{
		if (!mInitialized)
		{
			initialize();
			mInitialized = true;
		}

		mProject.update();
		mDocument.update();
		mLockDocument.update();		
		
		mRemoteApprovalSite.update();
		mAuthenticationMode.update();
		mCredentials.update();
		mUserName.update();
		mPasswordMode.update();
		mEncryptedPassword.update();
		mSmartNamePassword.update();		
		mAddToProducts.update();
		
		// Runs last so that revealers and validators see the values just refreshed above.
		mParameterManager.update();
	}

	@Override
	public void addNotify()
	{
		try
		{
			// removeNotify() clears the handler, so a panel that is added again gets a fresh one
			// here.
			if (mEventBrokerHandler == null)
				mEventBrokerHandler = new EventBrokerHandler();

			BG_TEBListener.GetInstance().AddEBListener(mEventBrokerHandler);
		}
		catch (Exception e)
		{
			// Failures are printed and swallowed, so super.addNotify() still runs and the panel
			// shows even without live site updates.
			e.printStackTrace();
		}

		super.addNotify();
	}

	@Override
	public void removeNotify()
	{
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

			// Dropping the reference makes a later addNotify() create and register a new handler.
			mEventBrokerHandler = null;
		}
	}

	private void initialize()
	{
		setOpaque(false);
		setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));
		// Defaults authentication to BASIC before any widget reads it, so the user name and
		// password fields are the ones revealed at first.
		getModel().setOptionIfAbsent("AUTH_MODE", "BASIC");

		// Shared smart-name model that all template text fields and smart combos build their
		// naming from.
		final SN_TModel model = new SN_TModel(getModel().getTemplateNames());

		mProject = new TGC_TTemplateTextField(getModel(), "PROJECT", model);
		mProject.setDisplayName(Loc.translate("wcrdownloadpanel.publishable.PROJECT"));

		mDocument = new TGC_TTemplateTextField(getModel(), "DOCUMENT", model);
		mDocument.setDisplayName(Loc.translate("wcrdownloadpanel.publishable.DOCUMENT"));
		
		mLockDocument = new TGC_TCheckBox(getModel(), Loc.translate("wcrdownloadpanel.checkbox.LOCK_DOCUMENT"), "LOCK_DOCUMENT");
		// The checkbox is given the string values "0" and "1" as its off and on values.
		mLockDocument.setUseStringValues(new String[] {"0", "1"});

		// The choice list starts empty and is filled right after by updateRemoteApprovalSites().
		mRemoteApprovalSite = new TGC_TSmartCombo(getModel(), "SITE", new Vector<String>(), new String[]{}, model.GetTName());
		mRemoteApprovalSite.setEditable(false);
		mRemoteApprovalSite.setDisplayName(Loc.translate("wcrdownloadpanel.publishable.SITE"));
		mRemoteApprovalSite.getCombo().setMaximumRowCount(30);

		updateRemoteApprovalSites();

		TGC_TParameterBox remoteApprovalSiteBox = new TGC_TParameterBox();
		// Site combo, stretching glue and a Configure button sit on one row.
		remoteApprovalSiteBox.add(mRemoteApprovalSite, "None");
		remoteApprovalSiteBox.add(Box.createGlue());
		remoteApprovalSiteBox.add(new BG_TButton(new ConfigureAction()));

		Vector<String> authenticationOptions = new Vector<String>();
		authenticationOptions.add("CREDENTIALS");
		authenticationOptions.add("BASIC");

		String[] authenticationLabels = new String[]{
				Loc.translate("wcrdownloadpanel.authmode.CREDENTIALS"),
				Loc.translate("wcrdownloadpanel.authmode.BASIC")
		};

		mAuthenticationMode = new TGC_TComboBox(getModel(), "AUTH_MODE", authenticationOptions, authenticationLabels);
		mAuthenticationMode.setDisplayName(Loc.translate("wcrdownloadpanel.publishable.AUTH_MODE"));

		mCredentials = new TGC_TSmartCombo(getModel(), "CREDENTIALS", new TGC_TCredentialsDataProvider(), model.GetTName());
		mCredentials.setDisplayName(Loc.translate("wcrdownloadpanel.publishable.CREDENTIALS"));
		mCredentials.setEditable(false);
		mCredentials.setEmptyListText(Loc.translate("wcrdownloadpanel.menuitem.NO_CREDENTIALS_CONFIGURED"));
		mCredentials.setPlaceholderText(Loc.translate("wcrdownloadpanel.menuitem.NO_CREDENTIALS_SELECTED"));
		mCredentials.setAutoSelectAllowed(false);
		// Lets a saved credential that is no longer configured stay selected instead of being
		// dropped.
		mCredentials.setUnavailableChoiceAllowed(true);

		BG_TLineBox panel = new BG_TLineBox();
		panel.add(mCredentials, "None");
		panel.add(new JLabel(" "));
		panel.add(Box.createHorizontalGlue());
		panel.add(new BG_TButton(new ConfigureCredentialAction()));

		mUserName = new TGC_TTemplateTextField(getModel(), "USER_NAME", model);
		mUserName.setDisplayName(Loc.translate("wcrdownloadpanel.publishable.USER_NAME"));

		Object[] passwordModeUserValues = new Object[]{"ENCRYPTED", "SMARTNAME"};
		String[] passwordModeUserLabels = new String[]{
				Loc.translate("wcrdownloadpanel.radiobutton.ENCRYPTED"),
				Loc.translate("wcrdownloadpanel.radiobutton.SMARTNAME")
		};

		mPasswordMode = new TGC_TRadioGroup2(getModel(), "PASSWORD_MODE", passwordModeUserValues, passwordModeUserLabels);
		mPasswordMode.setDisplayName(Loc.translate("wcrdownloadpanel.publishable.PASSWORD_MODE"));

		TGC_TParameterBox passwordModePanel = new TGC_TParameterBox();

		// The radio buttons are laid out individually in their own box rather than through the
		// group widget.
		JRadioButton[] passwordModeRadios = mPasswordMode.GetRadioButtons();

		for (JRadioButton radio : passwordModeRadios)
			passwordModePanel.add(radio);

		mEncryptedPassword = new TGC_TEncryptedPasswordField(getModel(), "ENCRYPTED_PASSWORD");
		mEncryptedPassword.setDisplayName(Loc.translate("wcrdownloadpanel.publishable.ENCRYPTED_PASSWORD"));

		mSmartNamePassword = new TGC_TTemplateTextField(getModel(), "SMARTNAME_PASSWORD", model);
		mSmartNamePassword.setDisplayName(Loc.translate("wcrdownloadpanel.publishable.SMARTNAME_PASSWORD"));

		mAddToProducts = new TGC_TCheckBox(getModel(), Loc.translate("wcrdownloadpanel.checkbox.ADD_TO_PRODUCTS"), "ADD_TO_PRODUCTS");
		mAddToProducts.setUseStringValues(new String[] {"0", "1"});

		// Parameter machine
		TGC_TParameterGroup group = new TGC_TParameterGroup(true);
		// Holds the encrypted password field, revealed when PASSWORD_MODE is ENCRYPTED.
		TGC_TParameterContainer passwordContainer = new TGC_TParameterContainer(group, mEncryptedPassword, "", true);
		// Holds the smart-name password field, revealed when PASSWORD_MODE is SMARTNAME.
		TGC_TParameterContainer encryptedContainer = new TGC_TParameterContainer(group, mSmartNamePassword.getScrollPane(), "", true);
		TGC_TParameterContainer credentialsContainer = new TGC_TParameterContainer(group, panel, Loc.translate("wcrdownloadpanel.label.CREDENTIALS"), true);

		BG_TPageBox credentialsBox = new BG_TPageBox();
		credentialsBox.add(credentialsContainer);

		BG_TPageBox basicBox = new BG_TPageBox();
		basicBox.add(new TGC_TParameterContainer(group, mUserName.getScrollPane(), Loc.translate("wcrdownloadpanel.label.USER_NAME"), true));
		basicBox.add(new TGC_TParameterContainer(group, passwordModePanel, Loc.translate("wcrdownloadpanel.label.PASSWORD")));
		basicBox.add(passwordContainer);
		basicBox.add(encryptedContainer);

		// The overlay layout stacks the credentials box and the basic box in the same area. The
		// AUTH_MODE revealers below decide which of them is shown.
		BG_TInsetablePanel basicCredentialPanel = new BG_TInsetablePanel();
		basicCredentialPanel.setOpaque(false);
		basicCredentialPanel.setLayout(new BG_TOverlayLayout());
		basicCredentialPanel.add(credentialsBox);
		basicCredentialPanel.add(basicBox);

		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
			
		add(new TGC_TParameterContainer(group, remoteApprovalSiteBox, Loc.translate("wcrdownloadpanel.label.SITE"), true));		
		add(new TGC_TParameterContainer(group, mProject.getScrollPane(), Loc.translate("wcrdownloadpanel.label.PROJECT_NAME"), true));
		add(new TGC_TParameterContainer(group, mDocument.getScrollPane(), Loc.translate("wcrdownloadpanel.label.DOCUMENT_NAME"), true));
		add(new TGC_TParameterContainer(group, mLockDocument));
		add(TGC_TParameterSeparator.createGradientSeparator());
		
		add(new TGC_TParameterContainer(group, mAuthenticationMode, Loc.translate("wcrdownloadpanel.label.AUTHENTICATION")));
		add(basicCredentialPanel);
		add(TGC_TParameterSeparator.createGradientSeparator());
		add(new TGC_TParameterContainer(group, mAddToProducts));

		// Each revealer ties a container to one option value. For example, AUTH_MODE = CREDENTIALS
		// shows credentialsBox, and BASIC shows basicBox.
		mParameterManager.addRevealer(passwordContainer, new TGC_TParameterRevealer(getModel(), "PASSWORD_MODE", "ENCRYPTED"));
		mParameterManager.addRevealer(encryptedContainer, new TGC_TParameterRevealer(getModel(), "PASSWORD_MODE", "SMARTNAME"));
		mParameterManager.addRevealer(credentialsBox, new TGC_TParameterRevealer(getModel(), "AUTH_MODE", "CREDENTIALS"));
		mParameterManager.addRevealer(basicBox, new TGC_TParameterRevealer(getModel(), "AUTH_MODE", "BASIC"));

		// The validator watches the credentials combo and reports through the container's label.
		mParameterManager.addValidator(credentialsContainer.getLabel(), new TGC_TComboBoxValidator(mCredentials.getCombo()));

		((TGF_TDefaultOptionsModel)getModel()).addOptionChangeListener(new OptionChangedHandler());
	}

	private CFS_TProxy getConfigServerProxy() throws Exception
	{
		// Fetches the configuration server proxy from the model's proxy provider. Any exception
		// propagates to the caller.
		return (CFS_TProxy)getModel().GetProxyProvider().getResource(CFS_TProxy.class);
	}

	/**
	 * Rebuilds the site combo from the children of the remote approval sites key. A leading None
	 * entry with an empty stored value is always included.
	 */
	private void updateRemoteApprovalSites()
	{
		String[] remoteApprovalSites = null;

		try
		{
			// A failed lookup leaves the array null, which falls through to the branch that sets
			// only None.
			remoteApprovalSites  = ((BG_TTree)getConfigServerProxy().Get(CFS_REMOTE_APPROVAL_SITES_KEY)).GetChildrenList();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		} 

		// If we have remote approval sites
		if (remoteApprovalSites != null && remoteApprovalSites.length > 0)
		{
			// Sort the strings without case sensitivity
			Collections.sort(Arrays.asList(remoteApprovalSites), String.CASE_INSENSITIVE_ORDER);

			// The translated None label goes first. Example: children {"b", "A"} are sorted to
			// {"A", "b"}, giving labels {None, "A", "b"} and values {"", "A", "b"}.
			remoteApprovalSites = prepend(remoteApprovalSites, Loc.translate("wcrdownloadpanel.NONE"));
			Vector<String> names = new Vector<String>(Arrays.asList(remoteApprovalSites));
			// Choosing None therefore stores an empty SITE value while the combo still shows the
			// translated label.
			names.set(0, "");
			mRemoteApprovalSite.setChoices(names, remoteApprovalSites);
			mRemoteApprovalSite.update();
		}
		// If we have no remote approval sites
		else
		{
			// With no sites, the combo gets the single None entry, value "" and label None.
			remoteApprovalSites = prepend(new String[0], Loc.translate("wcrdownloadpanel.NONE"));
			Vector<String> names = new Vector<String>(Arrays.asList(remoteApprovalSites));
			names.set(0, "");
			mRemoteApprovalSite.setChoices(names, remoteApprovalSites);
			mRemoteApprovalSite.update();
		}
	}

	/**
	 * Returns a new array one longer than the input, with extra at index 0 followed by the input
	 * in order. Example: ({"A"}, "x") gives {"x", "A"}.
	 */
	private static String[] prepend(String[] strings, String extra)
	{
		String[] newStrings = new String[strings.length + 1];

		newStrings[0] = extra;

		for (int i = 0; i < strings.length; i++)
			newStrings[i + 1] = strings[i];

		return newStrings;
	}

	/**
	 * Options model for this panel. It turns a plain-text password option into an encrypted data
	 * block.
	 */
	private static class OptionsModel extends TGF_TDefaultOptionsModel
	{
		public OptionsModel()
		{
			setAllowPublicParameters(true);
		}

		/**
		 * A null password is treated as "". A String value is replaced by a BG_TDataBlock holding
		 * secdc.encrypt of it. A value that is already not a String is left as is, so repeated
		 * calls do not encrypt twice.
		 */
		public void update() {

			// Encrypt a plain password value
			Object rawPassword = getOption("ENCRYPTED_PASSWORD");	
			
			if(rawPassword == null)			
				rawPassword = "";				
			
			if(rawPassword instanceof String)
				setOption("ENCRYPTED_PASSWORD", new BG_TDataBlock(secdc.encrypt((String)rawPassword)));
		}			
	}

	private class OptionChangedHandler implements TGF_IOptionChangeListener
	{
		public void optionChange(TGF_TOptionChangeEvent parEvent)
		{
			// Any option change re-evaluates visibility. For example, switching AUTH_MODE swaps
			// the credentials box and the basic box.
			mParameterManager.update();
		}
	}

	private class EventBrokerHandler implements EB_IHandler
	{
		/**
		 * Only events whose Type is CFS and whose Key is a String starting with the sites key
		 * trigger a reload. Edits to a single site's subkey therefore refresh the list too.
		 */
		public void HandleEvent(Hashtable<?, ?> parEvent)
		{
			final String CFS_EVENT_TYPE = "CFS";

			if (!CFS_EVENT_TYPE.equals(parEvent.get("Type")))
				return;

			Object o = parEvent.get("Key");

			if (o instanceof String)
			{
				String key = (String)o;

				if (key.startsWith(CFS_REMOTE_APPROVAL_SITES_KEY))
					updateRemoteApprovalSites();
			}
		}
	}

	/**
	 * Opens the site configuration editor, preselecting the site currently stored in the SITE
	 * option (empty when None is chosen).
	 */
	private class ConfigureAction extends AbstractAction {
		public ConfigureAction() {
			super(Loc.translate("wcrdownloadpanel.button.CONFIGURE"));
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			// The editor is parented to the window containing this panel. That is null if the
			// panel is not inside a window.
			Window parent = SwingUtilities.getWindowAncestor(WCR_TDownloadOptionsPanel.this);
			CFS_TManager.getInstance().openConfig(parent, "com.barco.bg.print.publish.webcenter.cfsedt.CFS_TWebCenterSite",
					(String)getModel().getOption("SITE"));
		}
	}  

	/**
	 * Opens the credentials configuration editor with nothing preselected.
	 */
	private class ConfigureCredentialAction extends AbstractAction {
		public ConfigureCredentialAction() {
			super(Loc.translate("wcrdownloadpanel.button.CONFIGURE"));
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			Window parent = SwingUtilities.getWindowAncestor(WCR_TDownloadOptionsPanel.this);
			CFS_TManager.getInstance().openConfig(parent, "com.dorviza.server.auth.cfsedt.CFS_TCredentials", null);
		}
	}
}
