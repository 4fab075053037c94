/*
 * Builds an admin-only configuration plug-in that links the server to a cloud account and edits
 * the cloud settings, in a tabbed Swing panel with tabs for the account, cloud-centric mode, job
 * sharing, job storage, product storage and color data. The host creates the panel lazily through
 * GetConfigPanel, reloads it through RecallConfigPanel, saves it through Consolidate and releases
 * it through BGFree. ConfigPanel reads account and setting values from the cloud proxy into
 * mConfiguration, fills the widgets from that map and tracks unsaved edits with a dirty flag, so
 * commit sends one settings map only when something changed. SwingWorkers fetch sites, the MIS
 * prefix and the color-data state off the event thread. An event-broker listener reacts to
 * CloudMapper, BGCMS and CRDServer events by posting refreshes back to the event thread.
 */
package com.dorviza.server.cloud.map.cfsedt;

import com.barco.bg.core.color.cms.javaproxy.CMS_TProxy;
import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TTree;
import com.barco.bg.core.server.bgtypes.BG_TUInt32;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.configserver.CFS_TProxy;
import com.barco.bg.core.server.eventbroker.EB_IHandler;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.gen.eb.BG_TEBListener;
import com.barco.bg.core.server.ui.Message.Msg;
import com.barco.bg.core.server.ui.Security.Authentication.UserInfo.UserInfo;
import com.barco.bg.core.server.ui.cfsedt.CFS_IPlugIn;
import com.barco.bg.core.server.ui.cfsedt.CFS_TDefaultDummyPlugIn;
import com.barco.bg.core.server.ui.cfsedt.CFS_TManager;
import com.barco.bg.core.server.ui.general.BGUtilities;
import com.barco.bg.core.server.ui.general.BG_IResourceContainer;
import com.barco.bg.core.server.ui.general.BG_TAlertDialog;
import com.barco.bg.core.server.ui.general.BG_TButton;
import com.barco.bg.core.server.ui.general.BG_TCheckBox;
import com.barco.bg.core.server.ui.general.BG_TFileDownloader;
import com.barco.bg.core.server.ui.general.BG_THelpButton;
import com.barco.bg.core.server.ui.general.BG_TImageIcon;
import com.barco.bg.core.server.ui.general.BG_TInfoPane;
import com.barco.bg.core.server.ui.general.BG_TInfoTextArea;
import com.barco.bg.core.server.ui.general.BG_TJFRef;
import com.barco.bg.core.server.ui.general.BG_TLabel;
import com.barco.bg.core.server.ui.general.BG_TLocalizedComboBox;
import com.barco.bg.core.server.ui.general.BG_TLocalizedValue;
import com.barco.bg.core.server.ui.general.BG_TOptionDialog;
import com.barco.bg.core.server.ui.general.BG_TOptionPane;
import com.barco.bg.core.server.ui.general.BG_TPasswordField;
import com.barco.bg.core.server.ui.general.BG_TPerm;
import com.barco.bg.core.server.ui.general.BG_TResourceContainer;
import com.barco.bg.core.server.ui.general.BG_TSoftLabel;
import com.barco.bg.core.server.ui.general.BG_TSwingUtilities;
import com.barco.bg.core.server.ui.general.BG_TSystem;
import com.barco.bg.core.server.ui.general.BG_TTabbedPane;
import com.barco.bg.core.server.ui.general.BG_TTextArea;
import com.barco.bg.core.server.ui.general.BG_TTextField;
import com.barco.bg.core.server.ui.general.BG_TTextFieldButtonUI;
import com.barco.bg.core.server.ui.general.BG_TTextFieldPane;
import com.barco.bg.core.server.ui.general.BG_TThrobber;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.help.BG_THelpManager;
import com.barco.bg.core.server.ui.general.panel.BG_TLineBox;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBox;
import com.barco.bg.core.server.ui.general.panel.BG_TParameterBox;
import com.barco.bg.core.server.ui.general.panel.BG_TParameterContainer;
import com.barco.bg.core.server.ui.general.panel.BG_TParameterGroup;
import com.barco.bg.core.server.ui.general.panel.BG_TParameterSeparator;
import com.barco.bg.core.server.ui.tgf.TGFS_ITicketProxy;
import com.barco.bg.core.server.ui.tgf.TGFS_TTicket;
import com.barco.bg.core.server.ui.tgf.TGFS_TTicketMonitor;
import com.barco.bg.core.server.ui.tgf.TGFS_TTicketPickDialog;
import com.dorviza.server.cloud.map.clt.CM_TProxy;
import com.dorviza.server.cloud.map.clt.CM_TSite;
import com.dorviza.server.crd.clt.CRD_TProxy;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonReader;
import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * Thin plug-in shell the configuration host drives: it owns at most one ConfigPanel and forwards
 * the host's load, save and free calls to it.
 */
public class CFS_TEskoCloudService extends CFS_TDefaultDummyPlugIn {
	/**
	 * Stays null until the first GetConfigPanel call, then the same panel is reused; BGFree
	 * disposes it only if it was ever created.
	 */
	private ConfigPanel iPanel;

	static {
		// Runs once when the class loads, so every "cfsmap." key used by the caption and the panel
		// can be translated; a failure is only printed, so class loading still succeeds.
		try {
			Loc.addDatabase("cfsmap");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public CFS_TEskoCloudService() {
		super(Loc.translate("cfsmap.caption.eskocloudservice"), new BG_TImageIcon("Config_Esko-Cloud"));
	}

	@Override
	public String GetLicense() {
		// Comma-separated license keys reported to the host; the panel itself checks these and
		// further keys one by one through BG_TPerm.FlexInfo to decide which tabs and options to
		// show.
		return "aecloudenable,aeps2";
	}

	@Override
	public CFS_IPlugIn.AccessLevel GetAccessLevel() {
		return CFS_IPlugIn.AccessLevel.ADMIN;
	}

	@Override
	public JPanel GetConfigPanel() {
		// Lazy creation means the config-server read and the event-listener installation in the
		// ConfigPanel constructor happen at most once per plug-in instance.
		if(iPanel == null) {
			iPanel = new ConfigPanel();
		}

		return iPanel;
	}

	@Override
	public void RecallConfigPanel(JPanel iPanel) {
		try {
			// Reloads from the server through the field, not the passed parameter, and clears the
			// dirty flag; exceptions are printed so the host's recall is not interrupted.
			this.iPanel.update();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String Consolidate() throws Exception {
		// Consolidate returns null after committing. Errors inside commit() are passed on to
		// this caller.
		iPanel.commit();
		return null;
	}

	@Override
	public void BGFree() {
		if(iPanel != null) {
			// Stops the status throbber and removes the event-broker listener before the
			// superclass frees its own resources.
			iPanel.dispose();
		}

		super.BGFree();
	}

	/**
	 * The tabbed settings panel; its widgets are filled from mConfiguration, mSites and
	 * mColorData, and user edits set mIsDirty so commit knows whether to write anything. The
	 * constructor builds the widgets but does not fetch configuration; update does that.
	 */
	private class ConfigPanel extends JPanel {
		private EventBrokerHandler iEventBrokerHandler;
		/**
		 * Account and setting values keyed by strings such as "connected", "configured",
		 * "nearline.site" and "jobcreation"; update, updateTokenDetails and the login worker
		 * replace the whole map, and the readers check it for null before use.
		 */
		private Map<String,Object> mConfiguration;
		/**
		 * Site list shown in the account tab and the two storage combos; update fills it with
		 * getAllSitesEx(false) and RefreshSitesWorker then replaces it with the
		 * getAllSitesEx(true) result.
		 */
		private List<CM_TSite> mSites;
		/**
		 * Color-data state with keys "CloudCentric", "SetCloudCentricStarted",
		 * "SetDCCentricStarted" and "PantoneLiveInfo"; GetPantoneLiveInfoWorker builds it as a
		 * mutable HashMap because the event handler and the sign-in action later put values into
		 * it in place.
		 */
		private Map<String,Object> mColorData;
		private GenerateNewTokenAction mGenerateNewTokenAction;
		private EskoCloudSignInAction mSignInAction;
		private ResetConnectionAction mResetConnectionAction;
		private BG_TTabbedPane mTabbedPane;
		private BG_TPageBox mAccountInfoPanel;
		private BG_TPageBox mMisPrefixPanel;
		private BG_TButton mGenerateNewTokenButton;
		private BG_TButton mResetConnectionButton;
		private JLabel mStatus;
		private BG_TThrobber mStatusThrobber;
		private BG_TLabel mLocation;
		private BG_TLabel mSASites;
		private BG_TLabel mOrganization;
		private BG_TLabel mAccountNumber;
		private BG_TLabel mDomain;
		private BG_TCheckBox mCloudCentricEnabled;
		private BG_TLabel mJobSharingSite;
		private JobCreationTicketSelector mJobCreatedTicket;
		private BG_TCheckBox mAutoImportCustomer;
		private BG_TCheckBox mRemoveFilesAndFolders;
		private BG_TCheckBox mJobStorageEnabled;
		private BG_TLabel mJobStorageSiteLabel;
		private BG_TLocalizedComboBox<CM_TSite> mJobStorageSite;
		/**
		 * Components that follow the job-storage checkbox; they are enabled only while it is
		 * selected, and the list holds just the site row.
		 */
		private List<JComponent> mJobStorageComponents;
		private BG_TCheckBox mProductStorageEnabled;
		private BG_TLabel mProductStorageSiteLabel;
		private BG_TLocalizedComboBox<CM_TSite> mProductStorageSite;
		private List<JComponent> mProductStorageComponents;
		private JPanel mColorDataSignInPanel;
		private JPanel mColorDataInfoPanel;
		private BG_TPageBox mColorDataPanel;
		private BG_TButton mCheckIntegrityButton;
		private JPanel mLoadingColorData;
		private JPanel mEnablingColorData;
		private JPanel mDisablingColorData;
		private JLabel mPantoneLiveUser;
		private BG_TCheckBox mEnableColorData;
		private BG_TInfoPane mEnableColorDataWithInfo;
		private JLabel mPantoneLiveStatus;
		private JLabel mSynchronizationStatus;
		/**
		 * Components enabled only while the database is cloud-centric and no switch back is
		 * running; it holds just the sign-in row.
		 */
		private List<JComponent> mPantoneLiveComponents;
		/**
		 * Set by the change handlers and cleared by update(), by a successful commit and by
		 * RefreshSitesWorker after it refills the widgets; while it is true, commit writes and
		 * RefreshSitesWorker leaves the settings widgets alone so pending edits survive.
		 */
		private boolean mIsDirty = false;
		/**
		 * True from a reset-connection request until the delayed "SystemStartup" handling calls
		 * restarted; while it is true, updateLater skips its refreshes so the "restarting" status
		 * stays on screen.
		 */
		private boolean mRestarting = false;
		/**
		 * Computed once in the constructor from the config-server tree and the "aesaas" license;
		 * when true the cloud-centric tab is never removed, and commit may send false for
		 * cloud-centric even under the "aeps2" license.
		 */
		private boolean mAllowCloudCentric = false;
		private BG_TPageBox mCloudCentricPanel; // tab that is only shown when cloud centric is allowed or enabled

		public ConfigPanel() {
			super();
			setOpaque(false);
			// The actions are created before their buttons because the buttons take their label
			// and enabled state from them; later code toggles the actions, not the buttons.
			mGenerateNewTokenAction = new GenerateNewTokenAction();
			mSignInAction = new EskoCloudSignInAction();
			mResetConnectionAction = new ResetConnectionAction();
			mGenerateNewTokenButton = new BG_TButton(mGenerateNewTokenAction);
			mResetConnectionButton = new BG_TButton(mResetConnectionAction);
			BG_TLineBox hbox = new BG_TLineBox();
			hbox.add(Box.createHorizontalGlue());
			hbox.add(mResetConnectionButton);
			BG_TButton signInButton = new BG_TButton(mSignInAction);

			JTextPane eskoCloudInfoText = new JTextPane();
			eskoCloudInfoText.setText(Loc.translate("cfsmap.info.eskocloud"));
			eskoCloudInfoText.setOpaque(false);
			eskoCloudInfoText.setEditable(false);
			eskoCloudInfoText.setFocusable(false);
			eskoCloudInfoText.setBorder(new EmptyBorder(0, 0, 0, 0));

			// Center alignment is applied to the whole text after setText, because
			// setParagraphAttributes only covers the document's current length, from 0 to
			// doc.getLength().
			SimpleAttributeSet attribs = new SimpleAttributeSet();
			StyleConstants.setAlignment(attribs, StyleConstants.ALIGN_CENTER);
			StyledDocument doc = eskoCloudInfoText.getStyledDocument();
			doc.setParagraphAttributes(0, doc.getLength(), attribs, false);

			JLabel heading = new JLabel();
			heading.setHorizontalTextPosition(SwingConstants.CENTER);
			heading.setText(Loc.translate("cfsmap.label.eskocloud"));
			heading.setFont(heading.getFont().deriveFont(Font.BOLD));

			BG_TParameterGroup pg = new BG_TParameterGroup(false);

			// Hidden until ResetConnectionAction shows it; update hides it again once fresh info
			// arrives.
			mStatusThrobber = new BG_TThrobber();
			mStatusThrobber.setVisible(false);
			mStatus = new JLabel();
			mJobSharingSite = new BG_TLabel();
			mJobSharingSite.setTextSelectable(true);
			mSASites = new BG_TLabel();
			mSASites.setTextSelectable(true);
			mSASites.setAutoCreateDefaultToolTipText(true);
			mLocation = new BG_TLabel();
			mLocation.setTextSelectable(true);
			mOrganization = new BG_TLabel();
			mOrganization.setTextSelectable(true);
			mAccountNumber = new BG_TLabel();
			mAccountNumber.setTextSelectable(true);
			mDomain = new BG_TLabel();
			mDomain.setTextSelectable(true);

			BG_TLineBox hstatus = new BG_TLineBox();
			hstatus.add(mStatusThrobber);
			hstatus.add(Box.createHorizontalStrut(5));
			hstatus.add(mStatus);

			mAccountInfoPanel = new BG_TPageBox();
			mAccountInfoPanel.add(BG_TParameterSeparator.createGradientSeparator());
			mAccountInfoPanel.add(new BG_TParameterContainer(pg, hstatus, new JLabel(Loc.translate("cfsmap.label.status"))));
			mAccountInfoPanel.add(new BG_TParameterContainer(pg, mOrganization, new JLabel(Loc.translate("cfsmap.label.organization"))));
			mAccountInfoPanel.add(new BG_TParameterContainer(pg, mAccountNumber, new JLabel(Loc.translate("cfsmap.label.accountnumber"))));
			mAccountInfoPanel.add(new BG_TParameterContainer(pg, mDomain, new JLabel(Loc.translate("cfsmap.label.domain"))));
			mAccountInfoPanel.add(new BG_TParameterContainer(pg, mLocation, new JLabel(Loc.translate("cfsmap.label.connectedas"))));
			mAccountInfoPanel.add(new BG_TParameterContainer(pg, mSASites, new JLabel(Loc.translate("cfsmap.label.sasites")), 1));

			// Warning row offering to open the MIS configuration; its panel stays hidden until
			// updateMisPrefix finds an empty or missing prefix.
			JLabel misAlert = new JLabel(Loc.translate("cfsmap.mis.notfilledin"));
			misAlert.setForeground(Color.GRAY);
			BG_TLineBox hmis = new BG_TLineBox();
			hmis.add(misAlert);
			hmis.add(Box.createHorizontalStrut(23));
			hmis.add(Box.createHorizontalGlue());
			hmis.add(new BG_TButton(new ConfigureMisAction()));

			BG_TLabel misPrefixLabel = new BG_TLabel(Loc.translate("cfsmap.label.misprefix"));
			misPrefixLabel.setWarningToolTipText(Loc.translate("cfsmap.tooltip.prefixrequired"));
			misPrefixLabel.setWarningVisible(true);

			mMisPrefixPanel = new BG_TPageBox();
			mMisPrefixPanel.setVisible(false); // hidden unless the MIS prefix turns out to be empty
			mMisPrefixPanel.add(BG_TParameterSeparator.createGradientSeparator());
			mMisPrefixPanel.add(new BG_TParameterContainer(pg, hmis,misPrefixLabel,  1));

			BG_TParameterGroup pg2 = new BG_TParameterGroup(true);
			BG_TPageBox accountPanel = new BG_TPageBox();
			accountPanel.setBorder(BG_TBorderFactory.createDefaultTabBorder());
			accountPanel.add(Box.createVerticalStrut(23));
			accountPanel.add(heading);
			accountPanel.add(Box.createVerticalStrut(5));
			accountPanel.add(new BG_TParameterContainer(pg2, eskoCloudInfoText, null, 1));
			accountPanel.add(Box.createVerticalStrut(23));
			accountPanel.add(mGenerateNewTokenButton);
			accountPanel.add(signInButton);
			accountPanel.add(mAccountInfoPanel);
			accountPanel.add(mMisPrefixPanel); //normally the mis prefix is filled in, in that case this "alternative" is not visible
			accountPanel.add(Box.createVerticalGlue());
			accountPanel.add(hbox);

			// from here on cloud centric settings
			mCloudCentricEnabled = new BG_TCheckBox(Loc.translate("cfsmap.checkbox.enablecloudcentric"));
			mCloudCentricEnabled.setOpaque(false);

			// The selector looks up ticket display names through the shared resource container.
			mJobCreatedTicket = new JobCreationTicketSelector(BG_TResourceContainer.getInstance());

			BG_TParameterGroup pg3 = new BG_TParameterGroup(true);
			mAutoImportCustomer = new BG_TCheckBox(Loc.translate("cfsmap.checkbox.autoimportcustomer"));
			mAutoImportCustomer.setOpaque(false);
			mRemoveFilesAndFolders = new BG_TCheckBox(Loc.translate("cfsmap.checkbox.deletefilesandfolders"));
			mRemoveFilesAndFolders.setOpaque(false);

			mJobStorageEnabled = new BG_TCheckBox(Loc.translate("cfsmap.checkbox.enablejobstorage"));
			mJobStorageEnabled.setOpaque(false);
			mJobStorageSiteLabel = new BG_TLabel(Loc.translate("cfsmap.label.sasite"));
			mJobStorageSiteLabel.setWarningToolTipText(Loc.translate("cfsmap.tooltip.sitenotavailable"));
			mJobStorageSite = new BG_TLocalizedComboBox<CM_TSite>();
			// Allows a stored site that is no longer in the site list to stay selected, shown
			// through a placeholder site from getLocalizedSiteFor, while the label's warning icon
			// marks it as unavailable.
			mJobStorageSite.setUnavailableValueAllowed(true);
			mJobStorageSite.setPlaceholderText(Loc.translate("cfsmap.site.nositeselected"));
			mJobStorageSite.setEmptyListText(Loc.translate("cfsmap.site.nositesavailable"));
			mJobStorageSite.setMinimumWidth(40);

			mProductStorageEnabled = new BG_TCheckBox(Loc.translate("cfsmap.checkbox.enableproductstorage"));
			mProductStorageEnabled.setOpaque(false);
			mProductStorageSiteLabel = new BG_TLabel(Loc.translate("cfsmap.label.sasite"));
			mProductStorageSiteLabel.setWarningToolTipText(Loc.translate("cfsmap.tooltip.sitenotavailable"));
			mProductStorageSite = new BG_TLocalizedComboBox<CM_TSite>();
			mProductStorageSite.setUnavailableValueAllowed(true);
			mProductStorageSite.setPlaceholderText(Loc.translate("cfsmap.site.nositeselected"));
			mProductStorageSite.setEmptyListText(Loc.translate("cfsmap.site.nositesavailable"));
			mProductStorageSite.setMinimumWidth(40);

			// The cloud-centric tab holds only this checkbox with its info text; the tab itself is
			// added or removed by the constructor and updateCloudCentricPanel.
			BG_TInfoPane enableCloudCentricLabel = new BG_TInfoPane(mCloudCentricEnabled, Loc.translate("cfsmap.info.enablecloudcentric"), BG_TInfoPane.ComponentPlacementPolicy.LEADING);
			mCloudCentricPanel = new BG_TPageBox();
			mCloudCentricPanel.setBorder(BG_TBorderFactory.createDefaultTabBorder());
			mCloudCentricPanel.add(new BG_TParameterContainer(pg3, enableCloudCentricLabel, null, 1));


			BG_TPageBox jobSharingPanel = new BG_TPageBox();
			jobSharingPanel.setBorder(BG_TBorderFactory.createDefaultTabBorder());
			jobSharingPanel.add(new BG_TParameterContainer(pg3, mJobSharingSite, new JLabel(Loc.translate("cfsmap.label.sasite"))));
			jobSharingPanel.add(BG_TParameterSeparator.createGradientSeparator());
			jobSharingPanel.add(new BG_TParameterContainer(pg3, mJobCreatedTicket, new JLabel(Loc.translate("cfsmap.label.createjob")), 1));
			jobSharingPanel.add(new BG_TParameterContainer(pg3, new BG_TInfoTextArea(Loc.translate("cfsmap.info.selectcreatejobticket")), null, 1));
			jobSharingPanel.add(Box.createVerticalStrut(23));
			jobSharingPanel.add(new BG_TParameterContainer(pg3, mAutoImportCustomer, new JLabel(Loc.translate("cfsmap.label.whenasharedjobiscreated"))));
			jobSharingPanel.add(Box.createVerticalStrut(23));
			jobSharingPanel.add(new BG_TParameterContainer(pg3, mRemoveFilesAndFolders, new JLabel(Loc.translate("cfsmap.label.whenasharedjobisremoved"))));

			BG_TInfoPane enableJobStorageLabel = new BG_TInfoPane(mJobStorageEnabled, Loc.translate("cfsmap.info.enablejobstorage"), BG_TInfoPane.ComponentPlacementPolicy.LEADING);
			BG_TParameterContainer jobStorageSitePanel = new BG_TParameterContainer(pg3, mJobStorageSite, mJobStorageSiteLabel);
			BG_TPageBox jobStoragePanel = new BG_TPageBox();
			jobStoragePanel.setBorder(BG_TBorderFactory.createDefaultTabBorder());
			jobStoragePanel.add(new BG_TParameterContainer(pg3, enableJobStorageLabel, null, 1));
			jobStoragePanel.add(BG_TParameterSeparator.createGradientSeparator());
			jobStoragePanel.add(jobStorageSitePanel);
			// The site row is collected so the job-storage handler and updateJobStoragePanel can
			// enable or disable it in one loop.
			mJobStorageComponents = new ArrayList<JComponent>();
			mJobStorageComponents.add(jobStorageSitePanel);

			BG_TInfoPane enableProductStorageLabel = new BG_TInfoPane(mProductStorageEnabled, Loc.translate("cfsmap.info.enableproductstorage"), BG_TInfoPane.ComponentPlacementPolicy.LEADING);
			BG_TParameterContainer productStorageSitePanel = new BG_TParameterContainer(pg3, mProductStorageSite, mProductStorageSiteLabel);
			BG_TPageBox productStoragePanel = new BG_TPageBox();
			productStoragePanel.setBorder(BG_TBorderFactory.createDefaultTabBorder());
			productStoragePanel.add(new BG_TParameterContainer(pg3, enableProductStorageLabel, null, 1));
			productStoragePanel.add(BG_TParameterSeparator.createGradientSeparator());
			productStoragePanel.add(productStorageSitePanel);
			mProductStorageComponents = new ArrayList<JComponent>();
			mProductStorageComponents.add(productStorageSitePanel);

			mEnableColorData = new BG_TCheckBox(Loc.translate("cfsmap.checkbox.enablecolordata"));
			mEnableColorData.setOpaque(false);

			// The text stays at "retrieving" until updateColorDataPanel sets the connected or
			// not-connected text and icon.
			mPantoneLiveStatus = new JLabel();
			mPantoneLiveStatus.setIcon(BG_TImageIcon.LoadImageFor("circle_green"));
			mPantoneLiveStatus.setText(Loc.translate("cfsmap.status.retrieving"));
			mSynchronizationStatus = new JLabel();
			mSynchronizationStatus.setText(Loc.translate("cfsmap.synchronization.retrieving"));

			mEnableColorDataWithInfo = new BG_TInfoPane(mEnableColorData, Loc.translate("cfsmap.info.enablecolordata"), BG_TInfoPane.ComponentPlacementPolicy.LEADING);

			BG_TLineBox forceSyncBox = new BG_TLineBox();
			forceSyncBox.add(mSynchronizationStatus);
			forceSyncBox.add(Box.createHorizontalGlue());
			forceSyncBox.add(new BG_TButton(new ForcePantoneLiveSynchronizationAction()));
			BG_TParameterContainer pantoneLiveStatusContainer = new BG_TParameterContainer(pg3, mPantoneLiveStatus, new JLabel(Loc.translate("cfsmap.label.pantonelivestatus")), 1);
			BG_TParameterContainer synchronizationContainer = new BG_TParameterContainer(pg3, forceSyncBox, new JLabel(Loc.translate("cfsmap.label.synchronizationstatus")), 1);

			BG_TLineBox hbox1 = new BG_TLineBox();
			hbox1.add(new JLabel(Loc.translate("cfsmap.message.startusingpantonelive")));
			hbox1.add(Box.createHorizontalGlue());
			hbox1.add(new BG_TButton(new PantoneLiveSignInAction()));
			BG_TParameterContainer pantoneLiveSignInContainer = new BG_TParameterContainer(pg3, hbox1, null, 1);

			mPantoneLiveUser = new JLabel("");
			BG_TLineBox hbox2 = new BG_TLineBox();
			hbox2.add(mPantoneLiveUser);
			hbox2.add(Box.createHorizontalGlue());
			hbox2.add(new BG_TButton(new PantoneLiveSignOutAction()));
			BG_TParameterContainer pantoneLiveUserNameContainer = new BG_TParameterContainer(pg3, hbox2, new JLabel(Loc.translate("cfsmap.label.username")), 1);

			// Loading overlay, visible from construction until GetPantoneLiveInfoWorker finishes,
			// when it is hidden and mColorDataPanel is shown in its place.
			BG_TLineBox loadingColorData = new BG_TLineBox();
			loadingColorData.add(new BG_TThrobber());
			loadingColorData.add(new JLabel(" "));
			loadingColorData.add(new JLabel(Loc.translate("cfsmap.message.loadingcolordata")));
			mLoadingColorData = new BG_TPageBox();
			mLoadingColorData.add(Box.createVerticalStrut(120));
			mLoadingColorData.add(loadingColorData);

			// Overlay shown by updateColorDataPanel while a switch to cloud-centric is in progress
			// ("SetCloudCentricStarted").
			BG_TLineBox enablingColorData = new BG_TLineBox();
			enablingColorData.add(new BG_TThrobber());
			enablingColorData.add(new JLabel(" "));
			enablingColorData.add(new JLabel(Loc.translate("cfsmap.message.switchingtocloudcentric")));
			mEnablingColorData = new BG_TPageBox();
			mEnablingColorData.add(Box.createVerticalStrut(120));
			mEnablingColorData.add(enablingColorData);
			mEnablingColorData.setVisible(false);

			// Overlay shown by updateColorDataPanel while a switch back to local data is in
			// progress ("SetDCCentricStarted").
			BG_TLineBox disablingColorData = new BG_TLineBox();
			disablingColorData.add(new BG_TThrobber());
			disablingColorData.add(new JLabel(" "));
			disablingColorData.add(new JLabel(Loc.translate("cfsmap.message.switchingtodccentric")));
			mDisablingColorData = new BG_TPageBox();
			mDisablingColorData.add(Box.createVerticalStrut(120));
			mDisablingColorData.add(disablingColorData);
			mDisablingColorData.setVisible(false);

			// Only one of the sign-in row and the user and status rows is visible at a time;
			// updateColorDataPanel and the sign-in and sign-out actions switch between them.
			mColorDataSignInPanel = new BG_TPageBox();
			mColorDataSignInPanel.add(pantoneLiveSignInContainer);
			mColorDataInfoPanel = new BG_TPageBox();
			mColorDataInfoPanel.setVisible(false);
			mColorDataInfoPanel.add(pantoneLiveUserNameContainer);
			mColorDataInfoPanel.add(Box.createVerticalStrut(-3));
			mColorDataInfoPanel.add(pantoneLiveStatusContainer);
			mColorDataInfoPanel.add(synchronizationContainer);


			BG_TSoftLabel pantoneLiveSynchronization = new BG_TSoftLabel();
			pantoneLiveSynchronization.setText(Loc.translate("cfsmap.header.pantonelivesynchronization"));

			mCheckIntegrityButton = new BG_TButton(new CheckIntegrityAction());
			BG_TLineBox checkIntegrityPanel = new BG_TLineBox();
			checkIntegrityPanel.add(Box.createHorizontalGlue());
			checkIntegrityPanel.add(mCheckIntegrityButton);

			mColorDataPanel = new BG_TPageBox();
			mColorDataPanel.add(new BG_TParameterContainer(pg3, mEnableColorDataWithInfo, null, 1));
			mColorDataPanel.add(new BG_TParameterContainer(pg3, checkIntegrityPanel, null, 1));
			mColorDataPanel.add(BG_TParameterSeparator.createGradientSeparator());
			mColorDataPanel.add(new BG_TParameterContainer(pg3, pantoneLiveSynchronization));
			mColorDataPanel.add(mColorDataSignInPanel);
			mColorDataPanel.add(mColorDataInfoPanel);
			mColorDataPanel.add(mEnablingColorData);
			mColorDataPanel.add(mDisablingColorData);
			// Hidden until the first color-data load completes, so half-filled controls are never
			// shown.
			mColorDataPanel.setVisible(false);

			BG_THelpButton helpButton = new BG_THelpButton();
			helpButton.addActionListener(new HelpAction("ConfigEskoCloudColorData"));
			BG_TLineBox helpPanel = new BG_TLineBox();
			helpPanel.add(Box.createHorizontalGlue());
			helpPanel.add(helpButton);

			BG_TPageBox colorDataPanel = new BG_TPageBox();
			colorDataPanel.setBorder(BG_TBorderFactory.createDefaultTabBorder());
			colorDataPanel.add(mColorDataPanel);
			colorDataPanel.add(mLoadingColorData);
			colorDataPanel.add(Box.createVerticalGlue());
			colorDataPanel.add(helpPanel);

			mPantoneLiveComponents = new ArrayList<JComponent>();
			mPantoneLiveComponents.add(pantoneLiveSignInContainer);

			mTabbedPane = new BG_TTabbedPane();
			mTabbedPane.addTab(Loc.translate("cfsmap.title.account"), accountPanel);
			// The config-server tree under getCloudBaseCFSKey decides whether the cloud-centric
			// tab may be offered; if the read fails the exception is printed and cloudBaseLocation
			// stays null.
			CFS_TProxy configServer = Finder.getConfigServer();
			BG_TTree cloudBaseLocation = null;
			try {
				cloudBaseLocation = (BG_TTree) configServer.Get(getCloudBaseCFSKey());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// A missing tree or a missing or non-Boolean "AllowCloudCentric" child gives null or
			// false, so the tab is added only when the child is Boolean TRUE and the "aesaas"
			// license check passes.
			Boolean allowCloudCentric = cloudBaseLocation == null ? null : (Boolean)cloudBaseLocation.GetDataOfChild("AllowCloudCentric");
			mAllowCloudCentric = false;
			if (Boolean.TRUE.equals(allowCloudCentric) && BG_TPerm.FlexInfo("aesaas"))
			{
				mTabbedPane.addTab(Loc.translate("cfsmap.title.cloudcentric"), mCloudCentricPanel);
				mAllowCloudCentric = true;
			}
			// Each remaining tab depends on its own license check, and tab order follows the
			// addTab order with the account tab always first; updateCloudCentricPanel later
			// inserts the cloud-centric tab at index 1 to keep it right after the account tab.
			if(BG_TPerm.FlexInfo("aecloudenable")) {
				mTabbedPane.addTab(Loc.translate("cfsmap.title.enterprise"), jobSharingPanel);
			}
			if(BG_TPerm.FlexInfo("aecloudjobs")) {
				mTabbedPane.addTab(Loc.translate("cfsmap.title.jobstorage"), jobStoragePanel);
			}
			if(BG_TPerm.FlexInfo("aecloudproducts")) {
				mTabbedPane.addTab(Loc.translate("cfsmap.title.productstorage"), productStoragePanel);
			}
			if(BG_TPerm.FlexInfo("aesaas") || BG_TPerm.FlexInfo("aeps2")) {
				mTabbedPane.addTab(Loc.translate("cfsmap.title.colordata"), colorDataPanel);
			}


			setLayout(new BorderLayout());
			add(mTabbedPane);

			// mConfiguration is still null here, so this only hides the account details and the
			// new-token button and names the sign-in action "sign in".
			updateAccountInfoPanel();

			// setup change handlers
			DefaultChangeHandler defaultChangeHandler = new DefaultChangeHandler();
			// Listeners are attached after the widgets are built. JCheckBox.setSelected fires no
			// ActionEvent, so filling checkboxes from the server does not mark the panel dirty.
			// setTicketId does fire the "ticketId" change, which is why update() clears the flag
			// after populating.
			mCloudCentricEnabled.addActionListener(new CloudCentricActionHandler());
			mAutoImportCustomer .addActionListener( defaultChangeHandler );
			mRemoveFilesAndFolders.addActionListener( defaultChangeHandler );
			mJobCreatedTicket .addPropertyChangeListener("ticketId", defaultChangeHandler );
			mJobStorageSite .addActionListener( defaultChangeHandler );
			mJobStorageEnabled.addActionListener( new JobStorageActionHandler() );
			mProductStorageSite.addActionListener( defaultChangeHandler );
			mProductStorageEnabled.addActionListener(new ProductStorageActionHandler() );

			//Color data
			mEnableColorData.addActionListener(new ColorDataActionHandler() );

			// Installed last, so broker events only reach a panel whose widgets all exist.
			installEventBrokerHandler();
		}

		/**
		 * Full reload that also refills the settings widgets; the dirty flag is cleared afterwards
		 * because populating the ticket selector fires a property change that marks the panel
		 * dirty.
		 */
		public void update() {
			update(true);
			setDirty(false);
		}

		/**
		 * Sends every setting in one setSettings call, and only when something changed. On failure
		 * it prints the error and rethrows it wrapped, so Consolidate's caller sees it; the dirty
		 * flag then stays set, so a later commit tries again.
		 */
		public void commit() {
			if(!isDirty()) {
				return; // nothing to commit
			}

			try {
				// The selector holds a full ticket id; an empty or missing id is stored as
				// "Default", otherwise only the short ticket name is sent, which
				// updateJobSharingPanel expands again with MakeFullTicketName.
				String jobCreated = mJobCreatedTicket.getTicketId();

				if(jobCreated == null || jobCreated.isEmpty()) {
					jobCreated = "Default";
				} else {
					jobCreated = TGFS_TTicket.ShortTicketName(jobCreated);
				}
				Boolean deljobfiles = mRemoveFilesAndFolders.isSelected();
				Boolean autodownlcustonji = mAutoImportCustomer.isSelected();

				Map<String,Object> settings = new HashMap<String,Object>();
				// Cloud-centric is sent as true when the "aeps2" license check passes or the
				// checkbox is selected. Example: with "aeps2" and the checkbox cleared this puts
				// true, and the next step changes it to false only if mAllowCloudCentric is true.
				settings
				.put("cloud.centric.enabled", (
						BG_TPerm.FlexInfo("aeps2")
						|| mCloudCentricEnabled.isSelected()));
				// With "aeps2", a cleared checkbox is honoured only when cloud-centric is allowed
				// by the config-server tree; without that permission "aeps2" forces true.
				if (mAllowCloudCentric && BG_TPerm.FlexInfo("aeps2") && !mCloudCentricEnabled.isSelected())
				{
					settings.put("cloud.centric.enabled",false);
				}
				settings.put("jobcreation", jobCreated);
				settings.put("deljobfiles", deljobfiles);
				settings.put("autodownlcustonji", autodownlcustonji);

				// When no site is selected the "nearline.site" key is left out of the map, while
				// the enabled flag is always sent.
				CM_TSite nearlineSite = (CM_TSite) mJobStorageSite.getSelectedValue();
				if(nearlineSite != null) {
					settings.put("nearline.site", nearlineSite.getName());
				}
				settings.put("nearline.enabled", mJobStorageEnabled.isSelected());

				// Same rule as the job-storage site: the site name is sent only when one is
				// selected.
				CM_TSite productStorageSite = (CM_TSite) mProductStorageSite.getSelectedValue();
				if(productStorageSite != null) {
					settings.put("product.storage.site", productStorageSite.getName());
				}
				settings.put("product.storage.enabled", mProductStorageEnabled.isSelected());

				// The proxy is looked up in the resource container on each call; all keys go to
				// the server in a single call.
				getCloudProxy().setSettings(settings);

				// Cleared only after setSettings returns, so an exception leaves the edits marked
				// as unsaved.
				setDirty(false);
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
		}

		public void dispose() {
			// Stops the throbber's animation and detaches the broker listener; the panel's widgets
			// are left as they are.
			mStatusThrobber.dispose();
			uninstallEventBrokerHandler();
		}

		/**
		 * Registers three event-type filters and then one listener. Each AddFilter has its own
		 * try, so one failure does not stop the others. The null check keeps a second call from
		 * adding a second listener.
		 */
		private void installEventBrokerHandler() {
			if(iEventBrokerHandler == null) {
				Map<String,String> filter = new HashMap<String,String>();
				filter.put("Type", "CloudMapper");

				try {
					BG_TEBListener.GetInstance().AddFilter(filter);
				} catch (Exception e) {
					e.printStackTrace();
				}

				Map<String,String> filterBGCMS = new HashMap<String,String>();
				filterBGCMS.put("Type", "BGCMS");

				try {
					BG_TEBListener.GetInstance().AddFilter(filterBGCMS);
				} catch (Exception e) {
					e.printStackTrace();
				}

				Map<String,String> filterCRDServer = new HashMap<String,String>();
				filterCRDServer.put("Type", "CRDServer");

				try {
					BG_TEBListener.GetInstance().AddFilter(filterCRDServer);
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					iEventBrokerHandler = new EventBrokerHandler();
					// The field is set before AddEBListener, so if registering fails the handler
					// is still remembered and a later install does not try again.
					BG_TEBListener.GetInstance().AddEBListener(iEventBrokerHandler);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * The field is cleared only when RemoveEBListener succeeds, so after a failed removal the
		 * handler is still referenced and dispose can be retried.
		 */
		private void uninstallEventBrokerHandler() {
			if(iEventBrokerHandler != null) {
				try {
					BG_TEBListener.GetInstance().RemoveEBListener(iEventBrokerHandler);
					iEventBrokerHandler = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		private void setDirty(boolean dirty) {
			mIsDirty = dirty;
		}

		private boolean isDirty() {
			return mIsDirty;
		}

		private boolean isRestarting() {
			return mRestarting;
		}

		/**
		 * The flag is cleared before update(false) so later updateLater calls are no longer
		 * skipped; populate false keeps any unsaved values in the settings widgets.
		 */
		private void restarted() {
			mRestarting = false;
			update(false);
		}

		/**
		 * Refreshes account info and sites, then starts the background site, color-data and
		 * MIS-prefix refreshes. With populate true it also refills the settings widgets from the
		 * new map; with false only the account tab is redrawn, so unsaved edits stay on screen.
		 */
		private void update(boolean populate) {
			try {
				// Both fields are cleared first, so if getInfo or getAllSitesEx throws they stay
				// null instead of holding values from the previous load.
				mConfiguration = null;
				mSites = null;

				mConfiguration = getCloudProxy().getInfo();
				mSites = getCloudProxy().getAllSitesEx(false);

				// Re-enabling the actions and hiding the throbber ends the "restarting" display
				// set by ResetConnectionAction; it is skipped when the fetch throws.
				mSignInAction.setEnabled(true);
				mResetConnectionAction.setEnabled(true);
				mGenerateNewTokenAction.setEnabled(true);
				mStatusThrobber.setVisible(false);

				(new RefreshSitesWorker()).execute();
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// Color data is loaded only when the "aesaas" or "aeps2" license check passes, the
				// same condition that adds the color-data tab.
				if(BG_TPerm.FlexInfo("aesaas") || BG_TPerm.FlexInfo("aeps2")) {
					// Set to null until GetPantoneLiveInfoWorker's done stores a fresh copy;
					// updateColorDataPanel does nothing while it is null.
					mColorData = null;

					(new GetPantoneLiveInfoWorker()).execute();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The MIS-prefix warning is checked only on a populating update, when the account is
			// connected or configured, and when the "AutomationEngine_Version" or "aesaas" license
			// check passes, the same licenses that make signIn require a prefix.
			if(populate && mConfiguration != null && (Boolean.TRUE.equals(mConfiguration.get("connected")) || Boolean.TRUE.equals(mConfiguration.get("configured"))) && (BG_TPerm.FlexInfo("AutomationEngine_Version") || BG_TPerm.FlexInfo("aesaas"))) {
				(new RefreshMisPrefixWorker()).execute();
			}

			if(populate) {
				updateCloudCentricPanel();
				updateJobSharingPanel();
				updateJobStoragePanel();
				updateProductStoragePanel();
			}

			// Runs on every update, so the status, the labels and the sign-in or sign-out caption
			// always follow the latest map.
			updateAccountInfoPanel();
		}

		/**
		 * Fills the job-sharing tab. The server stores a short ticket name and the selector needs
		 * a full id, so the name is expanded with MakeFullTicketName under type "jobcreation"; a
		 * missing or empty name is treated as "Default".
		 */
		private void updateJobSharingPanel() {
			if(mConfiguration != null) {
				String jobCreatedShort = (String) mConfiguration.get("jobcreation");
				String jobCreated;

				if(jobCreatedShort == null || jobCreatedShort.isEmpty()) {
					jobCreated = "Default";
					jobCreated = TGFS_TTicket.MakeFullTicketName(null, "jobcreation", jobCreated);
				} else {
					jobCreated = TGFS_TTicket.MakeFullTicketName(null, "jobcreation", jobCreatedShort);
				}
				Object deljobfiles = mConfiguration.get("deljobfiles");
				Object autodownlcustonji = mConfiguration.get("autodownlcustonji");

				mJobCreatedTicket.setTicketId(jobCreated);

				// Boolean.TRUE.equals means a missing, null or non-Boolean value shows as
				// unchecked.
				mRemoveFilesAndFolders.setSelected(Boolean.TRUE.equals(deljobfiles));
				mAutoImportCustomer.setSelected(Boolean.TRUE.equals(autodownlcustonji));
			}
		}

		/**
		 * signOut calls this with null. A null token unlinks the equipment. If the reply still
		 * reports connected or configured, an error is shown, but the reply is stored either way,
		 * so the panel shows the server's actual state.
		 */
		private void updateTokenDetails(String tokenDetails) throws Exception {
			Map<String,Object> newConfiguration;

			if(tokenDetails != null) {
				Map<String,Object> returnInfo = getCloudProxy().link2Equipment(UserInfo.Who().GetUserId(), tokenDetails, 10000);
				newConfiguration = new Hashtable<String,Object>(returnInfo);
			} else {
				Map<String,Object> returnInfo = getCloudProxy().link2Equipment(UserInfo.Who().GetUserId(), null, 10000);
				if(Boolean.TRUE.equals(returnInfo.get("connected")) || Boolean.TRUE.equals(returnInfo.get("configured")) ) {
					Msg.err(this, Loc.translate("cfsmap.message.failedtologout"),Loc.translate("cfsmap.info.failedtologout"));
				}
				newConfiguration = new HashMap<String,Object>(returnInfo);
			}

			mConfiguration = newConfiguration;
			updateAccountInfoPanel();
		}

		/**
		 * Reads the MIS name from the config server; any exception is printed and null is
		 * returned. RefreshMisPrefixWorker calls it on a worker thread and signIn calls it on the
		 * event thread.
		 */
		private String getMisPrefix() {
			try {
				CFS_TProxy proxy = (CFS_TProxy) BG_TResourceContainer.getInstance().getResource(CFS_TProxy.class);
				return (String)proxy.Get("Resources/MIS/Name");
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * Wraps each site with its name as display text; returns an empty list when mSites is
		 * null, so the combos then show their empty-list text.
		 */
		private List<BG_TLocalizedValue<CM_TSite>> getLocalizedSites() {
			List<BG_TLocalizedValue<CM_TSite>> sites = new ArrayList<BG_TLocalizedValue<CM_TSite>>();

			if(mSites != null) {
				for(CM_TSite site : mSites) {
					sites.add(new BG_TLocalizedValue<CM_TSite>(site, site.getName()));
				}
			}

			return sites;
		}

		/**
		 * Matches the stored name against the display texts. A null name gives null, which means
		 * no selection. A name not in the list gives a new placeholder site with that name.
		 * Example: stored "X" with sites "A" and "B" returns a placeholder for "X", which the
		 * combo marks as an unavailable value.
		 */
		private BG_TLocalizedValue<CM_TSite> getLocalizedSiteFor(List<BG_TLocalizedValue<CM_TSite>> sites, String value) {
			if(value == null) {
				return null;
			}

			for(BG_TLocalizedValue<CM_TSite> site : sites) {
				if(value.equals(site.getText())) {
					return site;
				}
			}

			CM_TSite site = new CM_TSite();
			site.setName(value);
			return new BG_TLocalizedValue<CM_TSite>(site, site.getName());
		}

		/**
		 * Fills the job-storage tab from mConfiguration. The enabled flag accepts Boolean TRUE or
		 * the string "1", so "1" checks the box and any other string leaves it cleared.
		 */
		private void updateJobStoragePanel() {
			if(mConfiguration != null) {
				Object nearlineEnabled = mConfiguration.get("nearline.enabled");
				String nearlineSite = (String) mConfiguration.get("nearline.site");

				List<BG_TLocalizedValue<CM_TSite>> localizedSites = getLocalizedSites();
				BG_TLocalizedValue<CM_TSite> localizedSite = getLocalizedSiteFor(localizedSites, nearlineSite);

				mJobStorageEnabled.setSelected(Boolean.TRUE.equals(nearlineEnabled) || "1".equals(nearlineEnabled));
				mJobStorageSite.setLocalizedValues(localizedSites);
				mJobStorageSite.setSelectedLocalizedValue(localizedSite);
				// Checked after the selection is set, so the warning reflects whether the chosen
				// site is a placeholder outside the current list.
				mJobStorageSiteLabel.setWarningVisible(mJobStorageSite.isUnavailableValueSelected());
				boolean enabled = mJobStorageEnabled.isSelected();

				// The site row follows the checkbox here as well, because setSelected fires no
				// ActionEvent and JobStorageActionHandler does not run.
				for(JComponent component : mJobStorageComponents) {
					component.setEnabled(enabled);
				}
			}
		}

		/**
		 * Same procedure as updateJobStoragePanel, using the product-storage keys and widgets.
		 */
		private void updateProductStoragePanel() {
			if(mConfiguration != null) {
				Object productStorageEnabled = mConfiguration.get("product.storage.enabled");
				String productStorageSite = (String) mConfiguration.get("product.storage.site");

				List<BG_TLocalizedValue<CM_TSite>> localizedSites = getLocalizedSites();
				BG_TLocalizedValue<CM_TSite> localizedSite = getLocalizedSiteFor(localizedSites, productStorageSite);

				mProductStorageEnabled.setSelected(Boolean.TRUE.equals(productStorageEnabled) || "1".equals(productStorageEnabled));
				mProductStorageSite.setLocalizedValues(localizedSites);
				mProductStorageSite.setSelectedLocalizedValue(localizedSite);
				mProductStorageSiteLabel.setWarningVisible(mProductStorageSite.isUnavailableValueSelected());
				boolean enabled = mProductStorageEnabled.isSelected();

				for(JComponent component : mProductStorageComponents) {
					component.setEnabled(enabled);
				}
			}
		}

		/**
		 * Sets the checkbox from the map, then shows or hides the cloud-centric tab. Tabs are
		 * found by their translated titles, so those titles must stay unique. Example: with
		 * mAllowCloudCentric false and the "aesaas" license, selecting cloud-centric inserts the
		 * tab at index 1, and clearing it later removes the tab again.
		 */
		private void updateCloudCentricPanel() {
			if(mConfiguration != null) {
				Object cloudCentricEnabled = mConfiguration.get("cloud.centric.enabled");
				mCloudCentricEnabled.setSelected(Boolean.TRUE.equals(cloudCentricEnabled) || "1".equals(cloudCentricEnabled));
			}
			int iCloudCentricTabIndex = mTabbedPane.indexOfTab(Loc.translate("cfsmap.title.cloudcentric"));
			// The tab is inserted only when it is missing, so repeated updates never add a
			// duplicate.
			if (BG_TPerm.FlexInfo("aesaas") && mCloudCentricEnabled.isSelected())
			{
				if (iCloudCentricTabIndex == -1)
				{
					mTabbedPane.insertTab(Loc.translate("cfsmap.title.cloudcentric"), null, mCloudCentricPanel, null, 1);
				}
			}
			else if (!mAllowCloudCentric)
			{
				if (iCloudCentricTabIndex != -1)
				{
					mTabbedPane.remove(iCloudCentricTabIndex);
				}
			}
			// The enterprise tab is disabled while cloud-centric is selected; indexOfTab returns
			// -1 when its license did not add it.
			int iEnterpriseTabIndex = mTabbedPane.indexOfTab(Loc.translate("cfsmap.title.enterprise"));
			if (iEnterpriseTabIndex != -1)
				mTabbedPane.setEnabledAt(iEnterpriseTabIndex, ! mCloudCentricEnabled.isSelected());
			// The job-storage tab follows the same rule, but here only when the enterprise tab is
			// also present.
			int iJobStorageTabIndex = mTabbedPane.indexOfTab(Loc.translate("cfsmap.title.jobstorage"));
			if (iEnterpriseTabIndex != -1 && iJobStorageTabIndex >= 0) {
				mTabbedPane.setEnabledAt(iJobStorageTabIndex, ! mCloudCentricEnabled.isSelected());
			}

		}

		/**
		 * Redraws the account tab from mConfiguration. Site names are joined with ", ", so sites
		 * "A" and "B" read "A, B". The status turns green only when "connected" is Boolean TRUE.
		 * The visibility steps run even when the map is null and then hide both the details and
		 * the token button.
		 */
		private void updateAccountInfoPanel() {
			if(mConfiguration != null) {

				StringBuilder sb = new StringBuilder();

				if(mSites != null) {
					for(CM_TSite site : mSites) {
						if(sb.length() > 0) {
							sb.append(", ");
						}

						sb.append(site.getName());
					}
				}

				if(Boolean.TRUE.equals(mConfiguration.get("connected"))) {
					mStatus.setText(Loc.translate("cfsmap.status.connected"));
					mStatus.setIcon(BG_TImageIcon.LoadImageFor("circle_green"));
				} else {
					mStatus.setText(Loc.translate("cfsmap.status.notconnected"));
					mStatus.setIcon(BG_TImageIcon.LoadImageFor("circle_red"));
				}

				mLocation.setText((String)mConfiguration.get("Location"));
				mSASites.setText(sb.toString());
				mDomain.setText((String) mConfiguration.get("Domain"));
				mJobSharingSite.setText((String) mConfiguration.get("DefaultSASite"));
				mOrganization.setText((String) mConfiguration.get("Organization.readableName"));
				mAccountNumber.setText((String) mConfiguration.get("Organization"));
			}

			mAccountInfoPanel.setVisible(mConfiguration != null && Boolean.TRUE.equals(mConfiguration.get("configured")));
			// The new-token button appears only when the account is configured but not connected,
			// offering a way to relink without signing out first.
			mGenerateNewTokenButton.setVisible(mConfiguration != null && Boolean.TRUE.equals(mConfiguration.get("configured")) && !Boolean.TRUE.equals(mConfiguration.get("connected")));

			// Relabels the shared sign-in action so the button reads "sign out" whenever the
			// account is connected or configured.
			mSignInAction.update();
		}

		/**
		 * Derives the color-data controls from mColorData. Example: CloudCentric true, no switch
		 * running and a non-empty "User ID" shows the user and status rows and hides the sign-in
		 * row. While either switch is running, the integrity check is disabled, and without the
		 * "aeps2" license so is the checkbox.
		 */
		private void updateColorDataPanel() {
			if(mColorData != null) {
				boolean setCloudCentricStarted = Boolean.TRUE.equals(mColorData.get("SetCloudCentricStarted"));
				boolean setDCCentricStarted = Boolean.TRUE.equals(mColorData.get("SetDCCentricStarted"));
				boolean cloudCentric = Boolean.TRUE.equals(mColorData.get("CloudCentric"));

				Map<String,Object> pantoneLiveInfo = (Map<String,Object>) mColorData.get("PantoneLiveInfo");
				String userName = null;
				boolean connected = false;
				boolean signedIn = false;

				if(pantoneLiveInfo != null) {
					userName = (String) pantoneLiveInfo.get("User ID");
					// A missing "Connected" entry counts as not connected.
					connected = Boolean.TRUE.equals(pantoneLiveInfo.getOrDefault("Connected", Boolean.FALSE));
					signedIn = (userName != null && !userName.isEmpty());
				}

				mEnablingColorData.setVisible(setCloudCentricStarted);
				mDisablingColorData.setVisible(setDCCentricStarted);

				// setSelected fires no ActionEvent, so this does not trigger
				// ColorDataActionHandler.
				mEnableColorData.setSelected(cloudCentric);
				// Under the "aeps2" license the checkbox with its info is disabled and the info
				// text cleared; otherwise the checkbox is usable only while no switch is in
				// progress.
				if (! BG_TPerm.FlexInfo("aeps2")) {
					mEnableColorDataWithInfo.setEnabled(true);
					mEnableColorDataWithInfo.setInfo(Loc.translate("cfsmap.info.enablecolordata"));
					mEnableColorData.setEnabled(!setCloudCentricStarted && !setDCCentricStarted);
				}
				else {
					mEnableColorDataWithInfo.setEnabled(false);
					mEnableColorDataWithInfo.setInfo("");
				}
				mCheckIntegrityButton.setEnabled(!setCloudCentricStarted && !setDCCentricStarted);
				mPantoneLiveUser.setText(userName);
				mPantoneLiveStatus.setText(connected ? Loc.translate("cfsmap.status.pantonelive.connected") : Loc.translate("cfsmap.status.pantonelive.notconnected"));
				mPantoneLiveStatus.setIcon(connected ? BG_TImageIcon.LoadImageFor("circle_green") : BG_TImageIcon.LoadImageFor("circle_red"));

				// The sign-in row is usable only when the database is cloud-centric and not being
				// switched back.
				boolean enabled = (cloudCentric && !setDCCentricStarted);

				for(JComponent component : mPantoneLiveComponents) {
					component.setEnabled(enabled);
				}

				boolean visible = (cloudCentric && !setDCCentricStarted && signedIn);

				mColorDataInfoPanel.setVisible(visible);
				mColorDataSignInPanel.setVisible(!visible);
			}
		}

		/**
		 * An empty or missing prefix shows the warning row that links to the MIS configuration.
		 */
		private void updateMisPrefix(String prefix) {
			mMisPrefixPanel.setVisible(prefix == null || prefix.isEmpty());
		}

		/**
		 * Fetches the synchronization status in the background, but only when the cached color
		 * info has a non-empty "User ID"; it does nothing while mColorData is null.
		 */
		private void refreshPantoneLiveStatus() {
			if(mColorData != null) {

				Map<String,Object> pantoneLiveInfo = (Map<String,Object>) mColorData.get("PantoneLiveInfo");

				boolean signedIn = false;

				if(pantoneLiveInfo != null) {
					String userName = (String) pantoneLiveInfo.get("User ID");
					signedIn = (userName != null && !userName.isEmpty());
				}

				if(signedIn) {
					mSynchronizationStatus.setText(Loc.translate("cfsmap.synchronization.retrieving"));

					(new GetPantoneLiveStatusWorker()).execute();
				}
			}
		}

		/**
		 * Msg.yesc must return 0, the sign-out button, for the unlink to go ahead. Afterwards the
		 * MIS warning row is hidden because it only concerns a linked account.
		 */
		private void signOut() {
			try {
				if(Msg.yesc(this, Loc.translate("cfsmap.message.areyousureyouwanttosignout"), Loc.translate("applications.info.ACTION_CANNOT_BE_UNDONE"), Loc.translate("cfsmap.button.signout"), null, true) != 0) {
					return;
				}

				updateTokenDetails(null);
				mMisPrefixPanel.setVisible(false);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Opens the modal login dialog only after two checks. The stored "Certificate" value must
		 * start with "0", otherwise an error is shown. Under the "AutomationEngine_Version" or
		 * "aesaas" license the MIS prefix must be non-empty, otherwise an alert offers to open the
		 * MIS configuration. Either failed check returns without signing in.
		 */
		private void signIn() {
			Window window = SwingUtilities.getWindowAncestor(this);
			String certificate = mConfiguration == null ? null : (String) mConfiguration.get("Certificate");

			if(certificate == null || !certificate.startsWith("0")) {
				Msg.err(window, Loc.translate("cfsmap.message.installcertificate"), Loc.translate("cfsmap.info.installcertificate"));
			} else {
				if (BG_TPerm.FlexInfo("AutomationEngine_Version") || BG_TPerm.FlexInfo("aesaas"))
				{
					String misPrefix = getMisPrefix();
					if (misPrefix == null || misPrefix.isEmpty())
					{
						BG_TAlertDialog d = new BG_TAlertDialog(window);
						d.setTitle(Loc.translate("applications.title.ERROR"));
						d.setIcon(UIManager.getIcon("OptionPane.errorIcon"));
						d.setMessage(Loc.translate("cfsmap.message.nomisprefix"));
						d.setInfo(Loc.translate("cfsmap.info.nomisprefix"));
						d.getYesButton().setVisible(true);
						d.getCancelButton().setVisible(true);
						d.pack();

						d.setLocationRelativeTo(null);
						d.setVisible(true);

						// Only the YES option opens the MIS configuration; the method returns in
						// both cases, so the user has to start sign-in again afterwards.
						if(BG_TOptionPane.Option.YES.equals(d.getOption())) {
							CFS_TManager.getInstance().openConfig(window, CFS_TMIS.class.getCanonicalName());
						}
						return;
					}
				}
				// The dialog is modal and handles linking itself, through UpdateTokenDetailsWorker
				// and its own yes().
				EskoCloudLoginDialog d = new EskoCloudLoginDialog(window, mConfiguration);
				d.pack();

				d.setLocationRelativeTo(null);
				d.setVisible(true);
			}
		}

		/**
		 * Picks the config-server key whose tree holds "AllowCloudCentric"; only the exact value
		 * "Y" selects the alternate key.
		 */
		private String getCloudBaseCFSKey()
		{
			String sEGECLDEV = System.getenv("EG_EC_LDEV"); // EG EskoCloud Local DEVelopment
			String cfsKey;
			if ("Y".equals(sEGECLDEV))
			{
				cfsKey = "Resources/EskoCloud-ldev";
			}
			else
			{
				cfsKey = "Resources/EskoCloud-v1";
			}
			return cfsKey;
		}

		/**
		 * Looked up in the shared resource container on each call; it is called on the event
		 * thread and from worker threads.
		 */
		private CM_TProxy getCloudProxy() throws Exception {
			BG_TResourceContainer rc = BG_TResourceContainer.getInstance();
			return (CM_TProxy) rc.getResource(CM_TProxy.class);
		}

		private CMS_TProxy getCmsProxy() throws Exception {
			BG_TResourceContainer rc = BG_TResourceContainer.getInstance();
			return (CMS_TProxy) rc.getResource(CMS_TProxy.class);
		}

		/**
		 * Receives broker events filtered by type and dispatches on "Type" and "Operation". Every
		 * widget change is posted through invokeLater or a Swing Timer, so widgets are only
		 * touched on the event thread.
		 */
		private class EventBrokerHandler implements EB_IHandler {
			@Override
			public void HandleEvent(Hashtable<?, ?> inData) {
				Object value = inData.get("Type");

				if("CloudMapper".equals(value)) {
					value = inData.get("Operation");

					// Both the success and the failure of the user-info lookup trigger a refresh
					// without populate, so unsaved edits stay on screen.
					if("WhengetCurrentUserInfoInitialized".equals(value)) {
						updateLater();
					}
					else if("WhengetCurrentUserInfoFailed".equals(value)) {
						updateLater();
					}
					else if("SystemStartup".equals(value)) {
						// Server start after a reset ends the restarting state through a delayed
						// refresh.
						restartedLater();
					}
				} else if("BGCMS".equals(value)) {
					value = inData.get("Operation");

					// A switch to cloud-centric has started: it is marked as running and
					// CloudCentric is set false until the matching finish event arrives.
					if("StartSetDatabaseCloudCentric".equals(value)) {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								mColorData.put("SetCloudCentricStarted", Boolean.TRUE);
								mColorData.put("CloudCentric", Boolean.FALSE);

								updateColorDataPanel();
							}
						});
					} else if("FinishSetDatabaseCloudCentric".equals(value)) {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								mColorData.put("SetCloudCentricStarted", Boolean.FALSE);
								mColorData.put("CloudCentric", Boolean.TRUE);

								Map<String,Object> pantoneLiveInfo = (Map<String,Object>) mColorData.get("PantoneLiveInfo");

								if(pantoneLiveInfo == null) {
									try {
										pantoneLiveInfo = getCmsProxy().GetPantoneLIVEInfo();
										mColorData.put("PantoneLiveInfo", pantoneLiveInfo);
										refreshPantoneLiveStatus();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								updateColorDataPanel();
							}
						});
					} else if("StartSetDatabaseDCCentric".equals(value)) {
						// A switch back to local data has started: CloudCentric stays true until
						// the finish event.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								mColorData.put("SetDCCentricStarted", Boolean.TRUE);
								mColorData.put("CloudCentric", Boolean.TRUE);

								updateColorDataPanel();
							}
						});
					} else if("FinishSetDatabaseDCCentric".equals(value)) {
						// The switch back is done: the running flag is cleared and CloudCentric
						// becomes false.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								mColorData.put("SetDCCentricStarted", Boolean.FALSE);
								mColorData.put("CloudCentric", Boolean.FALSE);

								updateColorDataPanel();
							}
						});
					}
				} else if("CRDServer".equals(value)) {
					value = inData.get("Operation");

					// The status text is appended to a localization key prefix; it is copied to a
					// final local so the runnable can use it.
					if("SyncStatusChanged".equals(value)) {
						value = inData.get("SyncStatus");
						final String status = (String) value;

						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								mSynchronizationStatus.setText(Loc.translate("cfsmap.synchronization.pantonelive." + status));
							}
						});
					}
				}
			}

			/**
			 * A single-shot Swing Timer fires once on the event thread after 3000 ms, and
			 * restarted runs only if a reset is still pending, so a startup event with no reset in
			 * progress changes nothing.
			 */
			private void restartedLater() {
				Timer timer = new Timer(3000, new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						try {
							if(isRestarting()) {
								restarted();
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				});

				timer.setRepeats(false);
				timer.start();
			}

			/**
			 * Refreshes without populate on the event thread, skipped while a reset is pending so
			 * the restarting status is not replaced early.
			 */
			private void updateLater() {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						try {
							if(!isRestarting()) {
								update(false);
							}
						} catch(Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}

		/**
		 * Marks the panel dirty and enables the site row only while job storage is checked.
		 */
		private class JobStorageActionHandler implements ActionListener {
			@Override
			public void actionPerformed(ActionEvent e) {
				setDirty(true);

				boolean enabled = mJobStorageEnabled.isSelected();

				for(JComponent component : mJobStorageComponents) {
					component.setEnabled(enabled);
				}
			}
		}

		/**
		 * Same as JobStorageActionHandler, for the product-storage checkbox and site row.
		 */
		private class ProductStorageActionHandler implements ActionListener {
			@Override
			public void actionPerformed(ActionEvent e) {
				setDirty(true);

				boolean enabled = mProductStorageEnabled.isSelected();

				for(JComponent component : mProductStorageComponents) {
					component.setEnabled(enabled);
				}
			}
		}

		/**
		 * Marks the panel dirty and disables the enterprise and job-storage tabs while
		 * cloud-centric is checked; unlike updateCloudCentricPanel it never adds or removes the
		 * cloud-centric tab, which happens on the next populating update.
		 */
		private class CloudCentricActionHandler implements ActionListener {
			@Override
			public void actionPerformed(ActionEvent e) {
				setDirty(true);

				boolean enabled = mCloudCentricEnabled.isSelected();
				int iEnterpriseTabIndex = mTabbedPane.indexOfTab(Loc.translate("cfsmap.title.enterprise"));
				if (iEnterpriseTabIndex >= 0) {
					mTabbedPane.setEnabledAt(iEnterpriseTabIndex, ! enabled);
				}
				int iJobStorageTabIndex = mTabbedPane.indexOfTab(Loc.translate("cfsmap.title.jobstorage"));
				if (iJobStorageTabIndex >= 0) {
					mTabbedPane.setEnabledAt(iJobStorageTabIndex, ! mCloudCentricEnabled.isSelected());
				}
			}
		}

		/**
		 * Color-data mode is changed on the server directly, not through commit, so the dirty flag
		 * is not touched. The click has already flipped the checkbox, so it is flipped back at
		 * once and only changes again once the switch is confirmed by the server reply or by
		 * broker events.
		 */
		private class ColorDataActionHandler implements ActionListener {
			@Override
			public void actionPerformed(ActionEvent e) {
				boolean enabled = mEnableColorData.isSelected();

				mEnableColorData.setSelected(!enabled);

				// A check asks for confirmation through ColorDataActivationDialog; a clear starts
				// the switch back with StartSetDatabaseCloudCentric(0).
				if(enabled) {
					new ColorDataActivationDialog(SwingUtilities.getWindowAncestor(ConfigPanel.this)).setVisible(true);
				} else {
					try {
						Map<String,Object> returnInfo = getCmsProxy().StartSetDatabaseCloudCentric(new BG_TUInt32(0L));
						Object result = returnInfo.get("Result");

						// Any result other than Boolean FALSE, including a missing one, counts as
						// success: the checkbox is cleared and the sign-in row is shown but
						// disabled.
						if(!Boolean.FALSE.equals(result)) {
							mEnableColorData.setSelected(false);
							mColorDataSignInPanel.setVisible(true);
							mColorDataInfoPanel.setVisible(false);
							mCheckIntegrityButton.setEnabled(false);

							for(JComponent component : mPantoneLiveComponents) {
								component.setEnabled(false);
							}
						} else {
							Msg.err(ConfigPanel.this, Loc.translate("cfsmap.message.failedtoswitchtolocal"), Loc.translate("cfsmap.info.failedtoswitchtolocal"));
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						Msg.err(ConfigPanel.this, Loc.translate("cfsmap.message.failedtoswitchtolocal"), ex.getLocalizedMessage());
					}
				}
			}
		}

		/**
		 * Shared listener for the checkboxes, combos and ticket selector that need no extra work;
		 * it marks the panel dirty and refreshes both site warnings, since the event may come from
		 * either combo.
		 */
		private class DefaultChangeHandler implements ActionListener, PropertyChangeListener {
			@Override
			public void actionPerformed(ActionEvent e) {
				setDirty(true);

				mJobStorageSiteLabel.setWarningVisible(mJobStorageSite.isUnavailableValueSelected());
				mProductStorageSiteLabel.setWarningVisible(mProductStorageSite.isUnavailableValueSelected());
			}

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				setDirty(true);
			}
		}

		/**
		 * Reads the MIS prefix off the event thread and shows or hides the warning row in done;
		 * failures are only printed.
		 */
		private class RefreshMisPrefixWorker extends SwingWorker<String,Void> {
			@Override
			protected String doInBackground() throws Exception {
				return getMisPrefix();
			}

			@Override
			protected void done() {
				try {
					String prefix = get();
					updateMisPrefix(prefix);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Replaces mSites with the getAllSitesEx(true) list and redraws the account tab and color
		 * data. The settings widgets are refilled only when nothing is unsaved, and the flag is
		 * then cleared again in case refilling the combos fired DefaultChangeHandler.
		 */
		private class RefreshSitesWorker extends SwingWorker<List<CM_TSite>,Void> {

			@Override
			protected List<CM_TSite> doInBackground() throws Exception {
				return getCloudProxy().getAllSitesEx(true);
			}

			@Override
			protected void done() {
				try {
					List<CM_TSite> sites = get();
					mSites = sites;

					updateAccountInfoPanel();
					if(!isDirty()) {
						updateCloudCentricPanel();
						updateJobStoragePanel();
						updateProductStoragePanel();
						setDirty(false);
					}
					updateColorDataPanel();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
			}
		}



		/**
		 * Read-only text field with a Select button that holds a full job-creation ticket id; it
		 * displays the ticket's name through the ticket monitor, or the short ticket name when the
		 * monitor has no proxy for it.
		 */
		private class JobCreationTicketSelector extends BG_TParameterBox {
			private BG_IResourceContainer iResourceContainer;
			private String iTicketId;
			private BG_TTextField iTicket;
			private BG_TTextFieldPane iTicketContainer;


			public JobCreationTicketSelector(BG_IResourceContainer aContainer) {
				iResourceContainer = aContainer;
				iTicket = new BG_TTextField(20);
				iTicket.setEditable(false);

				JButton iSelectButton = new JButton(Loc.translate("applications.caption.SELECT"));

				iSelectButton.setUI(new BG_TTextFieldButtonUI());
				iSelectButton.addActionListener(new SelectTicketHandler());

				iTicketContainer = new BG_TTextFieldPane(iTicket);
				iTicketContainer.addButton(iSelectButton);

				setOpaque(false);
				add(iTicketContainer);
			}

			/**
			 * Fires "ticketId" after each set; DefaultChangeHandler listens for it to mark the
			 * panel dirty. A null or empty id clears the text.
			 */
			public void setTicketId(String aTicketId) {
				String oldTicketId = iTicketId;
				iTicketId = aTicketId;

				if(iTicketId != null && !iTicketId.isEmpty()) {
					TGFS_TTicketMonitor monitor = TGFS_TTicketMonitor.getRegisteredInstance(iResourceContainer);
					TGFS_ITicketProxy proxy = monitor.getTicketProxy(aTicketId);

					if(proxy != null) {
						iTicket.setText(proxy.getName());
					} else {
						iTicket.setText(TGFS_TTicket.ShortTicketName(aTicketId));
					}
				} else {
					iTicket.setText("");
				}

				firePropertyChange("ticketId", oldTicketId, iTicketId);
			}

			public String getTicketId() {
				return iTicketId;
			}

			/**
			 * Offers only tickets of type "jobcreation"; a cancelled or empty pick leaves the
			 * current ticket unchanged.
			 */
			private class SelectTicketHandler implements ActionListener {
				public void actionPerformed(ActionEvent e) {
					BG_TJFRef ref = new BG_TJFRef(null);
					Vector<String> eligibleTypes = new Vector<String>();
			        eligibleTypes.add("jobcreation");

					String ticketId = TGFS_TTicketPickDialog.PickTicket(SwingUtilities.getWindowAncestor(JobCreationTicketSelector.this), Loc.translate("cfsmap.selectticket"), ref, null, eligibleTypes, true, false, true, false);
		            if(ticketId != null && !ticketId.isEmpty()) {
		            	setTicketId(ticketId);
		            }
				}
			}
		}

		/**
		 * Shown only when the account is configured but not connected; it runs the same checks and
		 * dialog as sign-in.
		 */
		private class GenerateNewTokenAction extends AbstractAction {
			public GenerateNewTokenAction() {
				putValue(NAME, Loc.translate("cfsmap.button.generatenewtoken"));
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				signIn();
			}
		}

		/**
		 * After confirmation it asks the server to reset the equipment link and shows a restarting
		 * state with the three account actions disabled; update re-enables them once fresh info is
		 * loaded.
		 */
		private class ResetConnectionAction extends AbstractAction {
			public ResetConnectionAction() {
				putValue(NAME, Loc.translate("cfsmap.button.resetconnection"));
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				// verify
				if(Msg.yesc(ConfigPanel.this, Loc.translate("cfsmap.message.resetconnection"), Loc.translate("cfsmap.info.resetconnection"), Loc.translate("cfsmap.button.resetconnection"), null, true) != 0) {
					return;
				}

				// update the state
				try {
					// Set before the server call so a "SystemStartup" event that arrives during or
					// right after the call still finds the reset pending; it is reset to false if
					// the call throws.
					mRestarting = true;
					getCloudProxy().resetEquipment(UserInfo.Who().toString2());
					mStatus.setText(Loc.translate("cfsmap.status.restarting"));
					mStatus.setIcon(null);
					mStatusThrobber.setVisible(true);

					mSignInAction.setEnabled(false);
					mResetConnectionAction.setEnabled(false);
					mGenerateNewTokenAction.setEnabled(false);
				} catch (Exception ex) {
					ex.printStackTrace();
					mRestarting = false;
					Msg.err(ConfigPanel.this, Loc.translate("cfsmap.message.failedtoresetconnection"), ex.getLocalizedMessage());
				}
			}
		}

		/**
		 * Runs the integrity check and reports the outcome. A status other than "success" becomes
		 * an exception carrying "errorMessage", shown in the error dialog.
		 */
		private class CheckIntegrityAction extends AbstractAction {
			public CheckIntegrityAction() {
				super(Loc.translate("cfsmap.button.checkintegrity"));
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					Map<String,Object> returnInfo = getCmsProxy().GetUriForListOfResourcesWithIntegrityIssues();
					Object status = returnInfo.get("status");

					if("success".equals(status)) {
						// Defaults to 1, so a missing or non-numeric "IssueCount" is reported as
						// issues. Example: 0 shows the OK message; 3 shows the warning.
						long issues = 1;

						Object o = returnInfo.get("IssueCount");

						if(o instanceof Number) {
							issues = ((Number) o).longValue();
						}

						if(issues == 0) {
							Msg.inf(ConfigPanel.this, Loc.translate("cfsmap.message.integrityofcolordata.ok"), null);
						} else {
							o = returnInfo.get("relativeUri");
							String relativeUri = (o instanceof String) ? (String) o : null;

							Window window = SwingUtilities.getWindowAncestor(ConfigPanel.this);
							BG_TAlertDialog dialog = new BG_TAlertDialog(window);
							dialog.setTitle(Loc.translate("applications.title.WARNING"));
							dialog.setIcon(UIManager.getIcon("OptionPane.warningIcon"));
							dialog.setMessage(Loc.translate("cfsmap.message.integrityofcolordata.notok"));
							dialog.setInfo(Loc.translate("cfsmap.info.integrityofcolordata.notok"));

							// The report download button is offered only when "relativeUri" is a
							// string.
							if(relativeUri != null) {
								dialog.addActionButton(new BG_TButton(new DownloadIntegrityReportAction(relativeUri)));
							}

							dialog.getYesButton().setVisible(true);
							dialog.pack();

							dialog.setLocationRelativeTo(null);
							dialog.setVisible(true);
						}
					} else {
						Object o = returnInfo.get("errorMessage");
						throw new Exception(String.valueOf(o));
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					Msg.err(ConfigPanel.this, Loc.translate("cfsmap.message.failedtocheckintegrity"), ex.getLocalizedMessage());
				}
			}
		}

		/**
		 * Downloads the integrity report asynchronously into the user's downloads folder; failures
		 * are only printed.
		 */
		private class DownloadIntegrityReportAction extends AbstractAction {
			private String mRelativeUri;

			public DownloadIntegrityReportAction(String relativeUri) {
				super(Loc.translate("cfsmap.button.downloadintegrityreport"));

				mRelativeUri = relativeUri;
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					Window window = SwingUtilities.getWindowAncestor(ConfigPanel.this);

					BG_TResourceContainer rc = BG_TResourceContainer.getInstance();
					String host = rc.GetHost();
					File targetFolder = BGUtilities.getDownloadsFolder();

					BG_TFileDownloader downloader = new BG_TFileDownloader(window, host);
					downloader.setDestinationFolder(targetFolder);
					String uri = "aeresource://" + host + "/" + BG_TURL.ToHex(mRelativeUri);
					downloader.downloadFileAsync(new BG_TURL(uri));
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		/**
		 * Opens context help for the id passed to the constructor.
		 */
		private class HelpAction extends AbstractAction {
			private String mContextId;

			public HelpAction(String contextId) {
				mContextId = contextId;
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				BG_THelpManager.getInstance().openContextHelp(mContextId);
			}
		}

		/**
		 * Opens the MIS configuration plug-in in the same window; signIn's MIS alert uses the same
		 * call.
		 */
		private class ConfigureMisAction extends AbstractAction {

			public ConfigureMisAction() {
				super(Loc.translate("applications.button.configure"));
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				Window window = SwingUtilities.getWindowAncestor(ConfigPanel.this);
				CFS_TManager.getInstance().openConfig(window, CFS_TMIS.class.getCanonicalName());
			}
		}


		/**
		 * One action serves as both sign-in and sign-out: when the account is connected or
		 * configured it signs out, otherwise it signs in. The constructor sets no name; update,
		 * called from updateAccountInfoPanel, sets the caption to match.
		 */
		private class EskoCloudSignInAction extends AbstractAction {
			public EskoCloudSignInAction() {
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				if(mConfiguration != null && (Boolean.TRUE.equals(mConfiguration.get("connected")) || Boolean.TRUE.equals(mConfiguration.get("configured")))) {
					signOut();
				} else {
					signIn();
				}
			}

			private void update() {
				if(mConfiguration != null) {
					if(Boolean.TRUE.equals(mConfiguration.get("connected")) || Boolean.TRUE.equals(mConfiguration.get("configured"))) {
						putValue(NAME, Loc.translate("cfsmap.button.signout"));
					} else {
						putValue(NAME, Loc.translate("cfsmap.button.signin"));
					}
				} else {
					putValue(NAME, Loc.translate("cfsmap.button.signin"));
				}
			}
		}

		/**
		 * Modal login dialog whose yes() runs in two phases. The first press validates the pasted
		 * code and starts UpdateTokenDetailsWorker with the buttons disabled. The worker's done
		 * sets mTokenDetailsUpdated and calls yes() again, which checks "connected" and either
		 * closes or shows the failure and resets the flag for another try.
		 */
		private class EskoCloudLoginDialog extends BG_TOptionDialog {
			private boolean mTokenDetailsUpdated;
			private AuthenticatePanel mAuthenticatePanel;

			public EskoCloudLoginDialog(Window owner, Map<String,Object> configuration) {
				super(owner);

				setModal(true);
				setTitle(Loc.translate("cfsmap.title.login"));
				setHeightForWidth(true);

				mTokenDetailsUpdated = false;
				mAuthenticatePanel = new AuthenticatePanel(configuration);
				JPanel panel = new JPanel();
				panel.setLayout(new BorderLayout());
				panel.add(mAuthenticatePanel, BorderLayout.CENTER);

				setContent(panel);
				getYesButton().setText(Loc.translate("applications.caption.CONTINUE"));
				getYesButton().setVisible(true);
				getCancelButton().setVisible(true);
				pack();

				// The packed size becomes the minimum size, so the dialog cannot be shrunk below
				// its content.
				Dimension preferredSize = getPreferredSize();
				setMinimumSize(preferredSize);
			}

			@Override
			public void yes() {
				String tokenDetails = mAuthenticatePanel.getTokenDetails();

				// Whitespace-only input counts as empty.
				if(tokenDetails == null || tokenDetails.trim().isEmpty()) {
					 Msg.err(this, Loc.translate("cfsmap.message.completecodefield"), Loc.translate("cfsmap.info.coderequired"));
					 return;
				}

				// The button text is reset to Continue on failure so the dialog stays ready for
				// another attempt.
				if(!mAuthenticatePanel.validateTokenDetails(tokenDetails)) {
					Msg.err(this, Loc.translate("cfsmap.message.codenotvalid"), Loc.translate("cfsmap.info.codenotvalid"));
					getYesButton().setText(Loc.translate("applications.caption.CONTINUE"));
					return;
				}


				if(!mTokenDetailsUpdated) {
					UpdateTokenDetailsWorker worker = new UpdateTokenDetailsWorker(tokenDetails);

					getYesButton().setEnabled(false);
					getCancelButton().setEnabled(false);
					getThrobber().setVisible(true);

					worker.execute();
				} else {
					// Second phase: mConfiguration already holds the worker's reply, so the
					// account tab is redrawn and the controls re-enabled before the result is
					// checked.
					updateAccountInfoPanel();

					getYesButton().setEnabled(true);
					getCancelButton().setEnabled(true);
					getThrobber().setVisible(false);

					if(mConfiguration != null && !Boolean.TRUE.equals(mConfiguration.get("connected"))) {
						mTokenDetailsUpdated = false;

						// An empty or missing "connectfailure" falls back to a generic translated
						// reason.
						String connectFailure = (String) mConfiguration.get("connectfailure");

						if(connectFailure == null || "".equals(connectFailure)) {
							connectFailure = Loc.translate("cfsmap.info.failedtoconnecttoeskocloud");
						}

						Msg.err(this, Loc.translate("cfsmap.message.failedtoconnecttoeskocloud"), connectFailure);
					} else {
						(new RefreshSitesWorker()).execute();

						// The sites are refreshed in the background and the dialog is closed
						// through the superclass.
						super.yes();
					}
				}
			}

			/**
			 * Form with a code field; a button that opens the equipment URL is added only when the
			 * configuration has a "URL-Equipment" value containing no "@".
			 */
			private class AuthenticatePanel extends BG_TPageBox {
				private BG_TTextField mTokenDetails;
				private boolean mTokenDetailsValidated;

				public AuthenticatePanel(Map<String,Object> configuration) {
					mTokenDetails = new BG_TTextField(32);
					mTokenDetails.setPlaceholderText(Loc.translate("applications.placeholder.REQUIRED"));
					mTokenDetailsValidated = false;

					BG_TParameterBox hbox = new BG_TParameterBox();
					hbox.add(Box.createHorizontalGlue());
					hbox.add(new JLabel(BG_TImageIcon.LoadImageFor("Import_from_cloud_button_mac")));
					hbox.add(Box.createHorizontalGlue());

					BG_TInfoPane urlInfoPane = new BG_TInfoPane(mTokenDetails, Loc.translate("cfsmap.message.entercodehere"));

					BG_TParameterBox hbox2 = null;

					if(configuration != null) {
						String url = (String) configuration.get("URL-Equipment");

						if(url != null && !url.contains("@")) {
							BG_TButton tokenButton = new BG_TButton(new GenerateNewTokenAction(url));
							hbox2 = new BG_TParameterBox();
							hbox2.add(Box.createHorizontalGlue());
							hbox2.add(tokenButton);
							hbox2.add(Box.createHorizontalGlue());
						}
					}

					BG_TTextArea tokenTextArea = new BG_TTextArea(Loc.translate("cfsmap.message.signin.copycode"));
					tokenTextArea.setOpaque(false);
					tokenTextArea.setEditable(false);
					tokenTextArea.setFocusable(false);
					tokenTextArea.setLineWrap(true);
					tokenTextArea.setWrapStyleWord(true);
					tokenTextArea.setBorder(new EmptyBorder(0, 0, 0, 0));

					BG_TParameterGroup pg1 = new BG_TParameterGroup(true);
					BG_TParameterGroup pg2 = new BG_TParameterGroup(true);

					add(new BG_TParameterContainer(pg1, hbox, null, 1));
					add(new BG_TParameterContainer(pg1, tokenTextArea, null, 1));
					add(Box.createVerticalStrut(23));
					if(hbox2 != null) {
						add(new BG_TParameterContainer(pg1, hbox2, null, 1));
						add(Box.createVerticalStrut(23));
					}
					add(new BG_TParameterContainer(pg2, urlInfoPane, new JLabel(Loc.translate("cfsmap.label.code")), 1));
				}

				public String getTokenDetails() {
					return mTokenDetails.getText();
				}

				/**
				 * Accepts the code only if it parses as a JSON object with string fields "token",
				 * "site", "domain" and "organization", for example
				 * {"token":"t","site":"s","domain":"d","organization":"o"}. Any parse or lookup
				 * exception is printed and gives false. After a success, later calls return true
				 * without parsing again.
				 */
				public boolean validateTokenDetails(String tokenDetails) {
					if(mTokenDetailsValidated) {
						return true;
					}

					try {
						JsonReader jsonReader = Json.createReader(new StringReader(tokenDetails));
						JsonObject jsonObject = jsonReader.readObject();
						Object value;

						// validate the token
						value = jsonObject.getString("token");
						if(value == null) {
							return false;
						}

						value = jsonObject.getString("site");
						if(value == null) {
							return false;
						}

						value = jsonObject.getString("domain");
						if(value == null) {
							return false;
						}

						value = jsonObject.getString("organization");
						if(value == null) {
							return false;
						}

						// everything looks good
						mTokenDetailsValidated = true;
					} catch(Exception e) {
						e.printStackTrace();
					}

					return mTokenDetailsValidated;
				}
			}

			/**
			 * Opens the given URL through BGUtilities.OpenURL so the user can get a new code;
			 * failures are only printed.
			 */
			private class GenerateNewTokenAction extends AbstractAction {
				private String mUrl;

				public GenerateNewTokenAction(String url) {
					super(Loc.translate("cfsmap.button.generatenewtoken"));

					mUrl = url;
				}

				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						BGUtilities.OpenURL(mUrl);
					} catch(Exception ex) {
						ex.printStackTrace();
					}
				}
			}

			/**
			 * Links the equipment with the pasted code off the event thread, then stores the reply
			 * and re-enters yes() only if the dialog is still visible.
			 */
			private class UpdateTokenDetailsWorker extends SwingWorker<Map<String,Object>,Void> {
				private String mTokenDetails;

				public UpdateTokenDetailsWorker(String tokenDetails) {
					mTokenDetails = tokenDetails;
				}

				@Override
				protected Map<String, Object> doInBackground() throws Exception {
					return getCloudProxy().link2Equipment(UserInfo.Who().GetUserId(), mTokenDetails, 60000);
				}

				@Override
				protected void done() {
					try {
						Map<String,Object> returnInfo = get();
						// The reply is stored even when the dialog has since been closed, so the
						// panel still reflects the new link state.
						mConfiguration = new Hashtable<String,Object>(returnInfo);
						mTokenDetailsUpdated = true;

						if(isVisible()) {
							yes();
						}
					} catch (Exception e) {
						e.printStackTrace();
						// On failure the buttons and throbber are restored so the user can retry
						// or cancel.
						getYesButton().setEnabled(true);
						getCancelButton().setEnabled(true);
						getThrobber().setVisible(false);
						Msg.err(EskoCloudLoginDialog.this, Loc.translate("cfsmap.message.failedtoupdatetokendetails"), e.getLocalizedMessage());
					}
				}
			}
		}

		/**
		 * First asks whether the color database is cloud-centric; the color account info is
		 * fetched only when "Result" is Boolean TRUE.
		 */
		private class GetPantoneLiveInfoWorker extends SwingWorker<Map<String,Object>,Void> {

			@Override
			protected Map<String,Object> doInBackground() throws Exception {
				Map<String,Object> returnInfo = getCmsProxy().DatabaseIsCloudCentric();
				Map<String,Object> colorData = new HashMap<String,Object>();

				colorData.put("CloudCentric", returnInfo.get("Result"));
				colorData.put("SetCloudCentricStarted", returnInfo.get("SetCloudCentricStarted"));
				colorData.put("SetDCCentricStarted", returnInfo.get("SetDCCentricStarted"));

				if(Boolean.TRUE.equals(colorData.get("CloudCentric"))) {
					returnInfo = getCmsProxy().GetPantoneLIVEInfo();
					colorData.put("PantoneLiveInfo", returnInfo);
				}

				return colorData;
			}

			@Override
			protected void done() {
				// The loading overlay is swapped for the real panel even when the fetch failed, so
				// the tab does not stay on the spinner.
				mLoadingColorData.setVisible(false);
				mColorDataPanel.setVisible(true);

				try {
					Map<String,Object> colorData = get();

					// Copied into a new HashMap because the broker handler and the sign-in action
					// later put values into it.
					mColorData = new HashMap<String,Object>(colorData);

					if(Boolean.TRUE.equals(colorData.get("CloudCentric"))) {
						refreshPantoneLiveStatus();
					}

					updateColorDataPanel();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Fetches the synchronization status off the event thread; the status is appended to a
		 * localization key prefix, and any failure shows the "retrievingFailed" text instead.
		 */
		private class GetPantoneLiveStatusWorker extends SwingWorker<String,Void> {

			@Override
			protected String doInBackground() throws Exception {
				BG_TResourceContainer rc = BG_TResourceContainer.getInstance();
				CRD_TProxy crdProxy = (CRD_TProxy) rc.getResource(CRD_TProxy.class);

				return crdProxy.getSynchronizationStatus();
			}

			@Override
			protected void done() {
				try {
					String synchronizationStatus = get();
					mSynchronizationStatus.setText(Loc.translate("cfsmap.synchronization.pantonelive." + synchronizationStatus));
				} catch (Exception e) {
					e.printStackTrace();
					mSynchronizationStatus.setText(Loc.translate("cfsmap.synchronization.retrievingFailed"));
				}
			}
		}

		/**
		 * Asks the CRD proxy to start a synchronization now; failures are shown in an error
		 * dialog.
		 */
		private class ForcePantoneLiveSynchronizationAction extends AbstractAction {
			public ForcePantoneLiveSynchronizationAction() {
				putValue(NAME, Loc.translate("cfsmap.button.pantonelive.forcesynchronization"));
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					BG_TResourceContainer rc = BG_TResourceContainer.getInstance();
					CRD_TProxy crdProxy = (CRD_TProxy) rc.getResource(CRD_TProxy.class);

					crdProxy.forceSynchronization();
				} catch(Exception ex) {
					ex.printStackTrace();
					Msg.err(ConfigPanel.this, Loc.translate("cfsmap.message.pantonelive.failedtoforcesynchronization"), ex.getLocalizedMessage());
				}
			}
		}

		/**
		 * Only a Boolean TRUE reply counts as signed out; anything else is turned into an error.
		 * On success only the rows are switched, and the cached info in mColorData is left
		 * unchanged.
		 */
		private class PantoneLiveSignOutAction extends AbstractAction {
			public PantoneLiveSignOutAction() {
				putValue(NAME, Loc.translate("cfsmap.button.signout"));
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					Boolean result = getCmsProxy().PantoneLIVESignout();

					if(Boolean.TRUE.equals(result)) {
						mColorDataSignInPanel.setVisible(true);
						mColorDataInfoPanel.setVisible(false);
					} else {
						throw new RuntimeException("Unknown error");
					}
				} catch(Exception ex) {
					ex.printStackTrace();
					Msg.err(ConfigPanel.this, Loc.translate("cfsmap.message.pantonelive.signoutfailed"), ex.getLocalizedMessage());
				}
			}
		}

		/**
		 * Uses the cached color account info, fetching it if none is cached; if that fetch fails,
		 * a map holding only a built-in default server name is used. After a YES the server, user
		 * and Connected TRUE are written into the cache locally before the panel and status are
		 * refreshed.
		 */
		private class PantoneLiveSignInAction extends AbstractAction {
			public PantoneLiveSignInAction() {
				putValue(NAME, Loc.translate("cfsmap.button.signin"));
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				Window window = SwingUtilities.getWindowAncestor(ConfigPanel.this);

				Map<String,Object> pantoneLiveInfo = (Map<String,Object>) mColorData.get("PantoneLiveInfo");

				if(pantoneLiveInfo == null) {
					try {
						pantoneLiveInfo = getCmsProxy().GetPantoneLIVEInfo();
					} catch(Exception ex) {
						ex.printStackTrace();
						pantoneLiveInfo = new HashMap<String,Object>();
						pantoneLiveInfo.put("PL Server Name", "https://ws.pantonelive.com");
					}
				}

				String server = (String) pantoneLiveInfo.get("PL Server Name");
				String userName = (String) pantoneLiveInfo.get("User ID");
				PantoneLiveSignInDialog dialog = new PantoneLiveSignInDialog(window, server, userName);

				dialog.setVisible(true);

				if(BG_TOptionPane.Option.YES.equals(dialog.getOption())) {
					server = dialog.getServer();
					userName = dialog.getUserName();

					pantoneLiveInfo.put("PL Server Name", server);
					pantoneLiveInfo.put("User ID", userName);
					pantoneLiveInfo.put("Connected", Boolean.TRUE);

					mColorData.put("PantoneLiveInfo", pantoneLiveInfo);

					updateColorDataPanel();
					refreshPantoneLiveStatus();
				}
			}
		}

		/**
		 * Credential dialog whose yes() does not close it. PantoneLiveSignInWorker sends the
		 * credentials and closes the dialog through signedIn only on success and only while it is
		 * still visible; on failure the dialog stays open with an error.
		 */
		private class PantoneLiveSignInDialog extends BG_TAlertDialog {
			private String mServer;
			private BG_TTextField mUserName;
			private BG_TPasswordField mPasswordField;

			public PantoneLiveSignInDialog(Window owner, String server, String userName) {
				super(owner);

				mServer = server;

				setTitle(Loc.translate("cfsmap.title.pantonelivelogin"));
				setMessage(Loc.translate("cfsmap.message.pantonelivelogin"));
				setInfo(Loc.translate("cfsmap.info.pantonelivelogin", mServer));

				mUserName = new BG_TTextField(20);
				mUserName.setText(userName);
				mPasswordField = new BG_TPasswordField(20);

				BG_TParameterGroup pg = new BG_TParameterGroup(true);

				BG_TParameterContainer userNameContainer = new BG_TParameterContainer(pg, mUserName, new JLabel(Loc.translate("cfsmap.label.username")), 1);
				userNameContainer.setLabelAlignment(SwingConstants.LEADING);

				BG_TParameterContainer passwordContainer = new BG_TParameterContainer(pg, mPasswordField, new JLabel(Loc.translate("cfsmap.label.password")), 1);
				passwordContainer.setLabelAlignment(SwingConstants.LEADING);

				if(BG_TSystem.MAC_OS_X) {
					userNameContainer.setBorder(BG_TParameterContainer.SMALL_BORDER);
					passwordContainer.setBorder(BG_TParameterContainer.SMALL_BORDER);
				}

				BG_TPageBox vbox = new BG_TPageBox();
				vbox.add(userNameContainer);
				vbox.add(passwordContainer);
				vbox.add(Box.createVerticalStrut((int)Math.round(40*0.5785)));

				setOptionalContent(vbox);
				getYesButton().setText(Loc.translate("cfsmap.button.signin"));
				getYesButton().setVisible(true);
				getCancelButton().setVisible(true);
				addActionButton(new BG_TButton(new ChangeServerAction()));
				pack();

				setLocationRelativeTo(null);
			}

			@Override
			public void yes() {
				String server = mServer;
				String userName = mUserName.getText();
				// The password is read as a char array and handed to the worker as it is.
				char[] password = mPasswordField.getPassword();

				getYesButton().setEnabled(false);
				getCancelButton().setEnabled(false);
				getThrobber().setVisible(true);

				(new PantoneLiveSignInWorker(server, userName, password)).execute();
			}

			public String getServer() {
				return mServer;
			}

			public String getUserName() {
				return mUserName.getText();
			}

			private void signedIn() {
				super.yes();
			}

			/**
			 * Sends the credentials off the event thread; a reply other than Boolean TRUE becomes
			 * an exception, so get() in done throws ExecutionException and the failure message is
			 * shown.
			 */
			private class PantoneLiveSignInWorker extends SwingWorker<Void,Void> {
				private String mServer;
				private String mUserName;
				private char[] mPassword;

				public PantoneLiveSignInWorker(String server, String userName, char[] password) {
					mServer = server;
					mUserName = userName;
					mPassword = password;
				}

				@Override
				protected Void doInBackground() throws Exception {
					Boolean result = getCmsProxy().SetPantoneLIVECredentials(mUserName, mPassword, mServer);

					if(!Boolean.TRUE.equals(result)) {
						throw new RuntimeException("Unknown error");
					}

					return null;
				}

				@Override
				protected void done() {
					try {
						getYesButton().setEnabled(true);
						getCancelButton().setEnabled(true);
						getThrobber().setVisible(false);

						get();

						if(isVisible()) {
							signedIn();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
						// If the wait for the result is interrupted, the dialog is cancelled.
						PantoneLiveSignInDialog.this.cancel();
					} catch (ExecutionException e) {
						e.printStackTrace();
						Msg.err(PantoneLiveSignInDialog.this, Loc.translate("cfsmap.message.pantonelive.signinfailed"), Loc.translate("cfsmap.info.pantonelive.signinfailed"));
					}
				}
			}

			/**
			 * Lets the user edit the server name in a nested dialog; the info text is refreshed in
			 * both outcomes, so it always names the current server.
			 */
			private class ChangeServerAction extends AbstractAction {
				public ChangeServerAction() {
					putValue(NAME, Loc.translate("cfsmap.button.changeserver"));
				}

				@Override
				public void actionPerformed(ActionEvent e) {
					ChangeServerDialog dialog = new ChangeServerDialog(PantoneLiveSignInDialog.this, mServer);
					dialog.setVisible(true);

					if(BG_TOptionPane.Option.YES.equals(dialog.getOption())) {
						mServer = dialog.getServer();
					}

					setInfo(Loc.translate("cfsmap.info.pantonelivelogin", mServer));
				}
			}

			/**
			 * Small modal dialog with a single server-name field.
			 */
			private class ChangeServerDialog extends BG_TOptionDialog {
				private BG_TTextField mServer;

				public ChangeServerDialog(Window owner, String server) {
					super(owner);
					setModal(true);
					setTitle(Loc.translate("cfsmap.title.changepantoneliveserver"));

					mServer = new BG_TTextField(20);
					mServer.setText(server);

					BG_TParameterGroup pg = new BG_TParameterGroup(true);
					BG_TPageBox vbox = new BG_TPageBox();
					vbox.add(new JLabel(Loc.translate("cfsmap.message.enterpantoneliveservername")), "Horizontal");
					vbox.add(new BG_TParameterContainer(pg, mServer, new JLabel(Loc.translate("cfsmap.label.server")), 1));

					setContent(vbox);

					getYesButton().setVisible(true);
					getCancelButton().setVisible(true);
					pack();

					setLocationRelativeTo(null);
				}

				public String getServer() {
					return mServer.getText();
				}

				@Override
				public void yes() {
					// Commits pending edits in the window before closing, so getServer reads the
					// final field value.
					BG_TSwingUtilities.commitWindow(this);
					super.yes();
				}
			}
		}

		/**
		 * Confirms the switch to cloud-centric color data in steps: yes runs
		 * ColorDataValidationWorker. That leads to confirmed, either directly or after a "continue
		 * anyway" prompt, which runs ColorDataActivationWorker. Its success closes the dialog
		 * through activated, while declined cancels it.
		 */
		private class ColorDataActivationDialog extends BG_TAlertDialog {
			public ColorDataActivationDialog(Window owner) {
				super(owner);

				setTitle(Loc.translate("applications.title.CONFIRM"));
				setMessage(Loc.translate("cfsmap.message.enableclouddata"));
				setInfo(Loc.translate("cfsmap.info.enableclouddata"));
				getYesButton().setText(Loc.translate("applications.caption.CONTINUE"));
				getYesButton().setVisible(true);
				getCancelButton().setVisible(true);
				getHelpButton().addActionListener(new ColorDataActivationHelpAction());
				getHelpButton().setVisible(true);
				pack();

				setLocationRelativeTo(null);
			}

			@Override
			public void yes() {
				getYesButton().setEnabled(false);
				getCancelButton().setEnabled(false);
				getThrobber().setVisible(true);

				(new ColorDataValidationWorker()).execute();
			}

			private void confirmed() {
				getYesButton().setEnabled(false);
				getCancelButton().setEnabled(false);
				getThrobber().setVisible(true);

				(new ColorDataActivationWorker()).execute();
			}

			private void declined() {
				super.cancel();
			}

			private void activated() {
				super.yes();
			}

			/**
			 * Checks whether local color data is ready to move, then confirms or asks the user.
			 */
			private class ColorDataValidationWorker extends SwingWorker<Map<String,Object>,Void> {
				@Override
				protected Map<String, Object> doInBackground() throws Exception {
					return getCmsProxy().DatabaseHasCustomData();
				}

				@Override
				protected void done() {
					try {
						getYesButton().setEnabled(true);
						getCancelButton().setEnabled(true);
						getThrobber().setVisible(false);

						Map<String,Object> returnInfo = null;

						try {
							returnInfo = get();
						} catch (InterruptedException e) {
							// The interrupt flag is restored, returnInfo stays null, and the user
							// is asked to confirm.
							Thread.currentThread().interrupt();
						} catch (Exception e) {
							e.printStackTrace();
						}

						boolean confirm = false;

						// Confirmation needs no prompt when "HasCustomData" is Boolean FALSE or
						// "CloudReady" is Boolean TRUE; a null or unclear reply leads to the
						// prompt.
						if(returnInfo != null) {
							if(Boolean.FALSE.equals(returnInfo.get("HasCustomData"))) {
								confirm = true;
							} else if(Boolean.TRUE.equals(returnInfo.get("CloudReady"))) {
								confirm = true;
							}
						}

						if(confirm) {
							confirmed();
						} else {
							BG_TAlertDialog dialog = new BG_TAlertDialog(ColorDataActivationDialog.this);
							dialog.setTitle(Loc.translate("applications.title.CONFIRM"));
							dialog.setMessage(Loc.translate("cfsmap.message.colordatanotcloudready"));
							dialog.setInfo(Loc.translate("cfsmap.info.colordatanotcloudready"));
							dialog.getYesButton().setText(Loc.translate("cfsmap.button.continueanyway"));
							dialog.getYesButton().setVisible(true);
							// Cancel is made the default button, so pressing Enter declines the
							// switch.
							dialog.setDefaultButton(dialog.getCancelButton());
							dialog.getCancelButton().setVisible(true);
							dialog.getHelpButton().addActionListener(new ColorDataActivationHelpAction());
							dialog.getHelpButton().setVisible(true);
							dialog.pack();

							dialog.setLocationRelativeTo(null);
							dialog.setVisible(true);

							if(BG_TOptionPane.Option.YES.equals(dialog.getOption())) {
								confirmed();
							} else {
								declined();
							}
						}
					} catch(Exception e) {
						e.printStackTrace();
						declined();
					}
				}
			}

			/**
			 * Starts the switch with StartSetDatabaseCloudCentric(1); ColorDataActionHandler
			 * passes 0 for the way back. Progress then reaches the panel through the BGCMS broker
			 * events.
			 */
			private class ColorDataActivationWorker extends SwingWorker<Map<String,Object>,Void> {
				@Override
				protected Map<String,Object> doInBackground() throws Exception {
					return getCmsProxy().StartSetDatabaseCloudCentric(new BG_TUInt32(1L));
				}

				@Override
				protected void done() {
					try {
						getYesButton().setEnabled(true);
						getCancelButton().setEnabled(true);
						getThrobber().setVisible(false);

						Map<String,Object> returnInfo = get();
						Object result = returnInfo.get("Result");

						// Only a Boolean FALSE result is a refusal, reported with the
						// database-being-edited text; the dialog stays open with its buttons
						// re-enabled.
						if(Boolean.FALSE.equals(result)) {
							String info = Loc.translate("cfsmap.info.databasebeingedited");
							Msg.err(ColorDataActivationDialog.this, Loc.translate("cfsmap.message.failedtoswitchtocloudcentric"), info);
						} else {
							activated();
						}
					} catch(Exception e) {
						e.printStackTrace();
						Msg.err(ColorDataActivationDialog.this, Loc.translate("cfsmap.message.failedtoswitchtocloudcentric"), e.getLocalizedMessage());
					}
				}
			}

			/**
			 * Opens the "CloudCentricColorData" help topic; both the activation dialog and its
			 * not-ready prompt use it.
			 */
			private class ColorDataActivationHelpAction extends AbstractAction {
				@Override
				public void actionPerformed(ActionEvent e) {
					BG_THelpManager.getInstance().openContextHelp("CloudCentricColorData");
				}
			}
		}
	}
}
