/*
 * Builds a Swing options panel for choosing where a task uploads files: a cloud storage account
 * from a combo, plus region, bucket, folder and a create-folder choice, each bound by option name
 * to the shared options model. Widgets are built lazily on the first update() call; every update
 * then refreshes each widget, the bucket select provider and the region placeholder derived from
 * the selected account, and finally the parameter manager. The account list is queried through the
 * proxy and kept current by event-broker messages of type "BUC", which the panel receives only
 * while it is shown. A validator flags a vanished account or an S3 account without a default
 * region, and a revealer shows region and bucket only for S3 or templated accounts.
 */
package com.dorviza.server.buc.task.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.eventbroker.EB_IHandler;
import com.barco.bg.core.server.gen.db.DB_TFilterSet;
import com.barco.bg.core.server.gen.eb.BG_TEBListener;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.cfsedt.CFS_TManager;
import com.barco.bg.core.server.ui.general.BG_TButton;
import com.barco.bg.core.server.ui.general.BG_TInsetablePanel;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.panel.BG_TOverlayLayout;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBox;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.general.smartnames.SmartName;
import com.barco.bg.core.server.ui.tgc.TGC_TAwsRegionSelectProvider;
import com.barco.bg.core.server.ui.tgc.TGC_TS3BucketSelectProvider;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextField;
import com.barco.bg.core.server.ui.tgc.panel.TGC_IRevealer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_IValidator;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterBox;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;
import com.dorviza.server.buc.clt.BUC_TAuth;
import com.dorviza.server.buc.clt.BUC_TProxy;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * <p>Title: Upload Files Options Panel</p>
 * <p>Description: Specifiy the location to upload the files to</p>
 */
public class BUC_TUploadFilesOptionsPanel extends TGF_TAbstractOptionsPanel
{
	/**
	 * Event "Type" value used both as the broker filter registered below and to select messages in
	 * EventBrokerHandler.
	 */
	private static final String TICKET_ID_TYPE = "BUC";

	/**
	 * Runs once when the class loads; if adding the filter fails the error is only printed, so the
	 * panel still builds but may not receive account events.
	 */
	static
	{
		Loc.addDatabase("buc");
		try
		{
			Hashtable criteria = new Hashtable(1);
			criteria.put("Type", TICKET_ID_TYPE);
			BG_TEBListener.GetInstance().AddFilter(criteria);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	/**
	 * Every widget field and the parameter manager stay null until initialize runs, so update must
	 * be the first call that touches them.
	 */
	private boolean mInitialized = false;

	/**
	 * Accounts as returned by the query; lookups go by name, because the "Account" option stores
	 * the account name.
	 */
	private Vector<BUC_TAuth> mCloudServices;
	/**
	 * Names derived from mCloudServices; they become both the combo values and labels.
	 */
	private Vector<String> mCloudServiceNames;

	private TGC_TSmartCombo mAccount;
	private TGC_TTemplateTextField mRegion;
	private TGC_TTemplateTextField mBucket;

	private TGC_TTemplateTextField mFolder;
	private TGC_TSmartCombo mCreateFolder;

	/**
	 * Created eagerly and recreated in addNotify after removeNotify clears it, so a panel removed
	 * and added again subscribes again.
	 */
	private EventBrokerHandler mEventBrokerHandler = new EventBrokerHandler();


	private TGC_TParameterManager mParameterManager;


	public BUC_TUploadFilesOptionsPanel()
	{
		super(new OptionsModel());
	}


	/**
	 * The provider and placeholder helpers read the "Account" option, so they run after the
	 * widgets refresh; the parameter manager runs last so its validator and revealer see the
	 * current state.
	 */
	public void update()
	{
		if (!mInitialized)
		{
			initialize();
			mInitialized = true;
		}

		mAccount.update();
		mRegion.update();
		mBucket.update();
		mFolder.update();
		mCreateFolder.update();

		updateBucketProvider();
		updateDefaultRegion();

		mParameterManager.update();
	}

	public boolean isPackable()
	{
		return true;
	}

	/**
	 * Subscribes before the component becomes displayable; a failed subscription is printed and
	 * the panel shows without live account updates.
	 */
	public void addNotify()
	{
		if (mEventBrokerHandler == null)
		{
			mEventBrokerHandler = new EventBrokerHandler();
		}
		try
		{
			BG_TEBListener.GetInstance().AddEBListener(mEventBrokerHandler);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		super.addNotify();
	}

	/**
	 * Clearing the handler afterwards makes a second removeNotify skip the unsubscribe.
	 */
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
			mEventBrokerHandler = null;
		}
	}


	private void initialize()
	{
		setOpaque(false);
		setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));


		mParameterManager = new TGC_TParameterManager();


		// Built from the model's template names; the same model backs every template text field
		// and supplies the name passed to both combos.
		SN_TModel dummyModel = new SN_TModel(getModel().getTemplateNames());


		// Account
		{
			// The account query happens once here; any failure yields an empty list, so the combo
			// shows its empty-list text.
			mCloudServices = getCloudStorageAccounts();
			mCloudServiceNames = getCloudStorageAccountNames(mCloudServices);

			mAccount = new TGC_TSmartCombo(getModel(), "Account", new Vector<String>(), new String[0], dummyModel.GetTName());
			// Allowing an unavailable choice keeps a saved account that is no longer listed
			// selected, where AccountValidator flags it, instead of replacing it; auto-select is
			// off so an empty option is not filled with the first account.
			mAccount.setUnavailableChoiceAllowed(true);
			mAccount.setAutoSelectAllowed(false);
			mAccount.setEditable(false);
			mAccount.setPlaceholderText(Loc.translate("buc.mi.noaccountselected"));
			mAccount.setEmptyListText(Loc.translate("buc.mi.noaccountsconfigured"));
			mAccount.setDisplayName(Loc.translate("buc.publishable.account"));
			mAccount.getCombo().setMaximumRowCount(30);
			updateCloudService();
		}


		// Region
		{
			mRegion = new TGC_TTemplateTextField(getModel(), "Region", dummyModel);
			mRegion.setDisplayName(Loc.translate("buc.publishable.region"));

			// getBucProxy throws an unchecked exception when no proxy is available, which aborts
			// initialize before mInitialized is set.
			BUC_TProxy bucProxy = getBucProxy();
			TGC_TAwsRegionSelectProvider provider = new TGC_TAwsRegionSelectProvider(bucProxy);
			mRegion.setSelectProvider(provider);
		}


		// Bucket
		{
			mBucket = new TGC_TTemplateTextField(getModel(), "Bucket", dummyModel);
			mBucket.setDisplayName(Loc.translate("buc.publishable.bucket"));
		}

		// Folder
		{
			mFolder = new TGC_TTemplateTextField(getModel(), "Folder", dummyModel);
			mFolder.setDisplayName(Loc.translate("buc.publishable.folder"));
		}

		// CreateFolder
		{
			// Values map to labels by position: "1" shows the create-folder text and "0" the
			// task-fails text.
			Vector<String> choiceValues = new Vector(Arrays.asList("1", "0"));
			String[] choiceNames = {Loc.translate("buc.createfolder"), Loc.translate("buc.taskfails")};

			mCreateFolder = new TGC_TSmartCombo(getModel(), "CreateFolder", choiceValues, choiceNames, dummyModel.GetTName());
			mCreateFolder.setEditable(false);
			mCreateFolder.setDisplayName(Loc.translate("buc.publishable.createfolder"));
		}


		TGC_TParameterBox accountBox = new TGC_TParameterBox();
		accountBox.add(mAccount, "None");
		accountBox.add(Box.createGlue());
		// The button opens the account configuration editor for the currently selected account.
		accountBox.add(new BG_TButton(new ConfigureAction()));


		// Grouping
		TGC_TParameterGroup group = new TGC_TParameterGroup(true);


		BG_TPageBox bucketBox = new BG_TPageBox();
		bucketBox.add(new TGC_TParameterContainer(group, mRegion.getScrollPane(), Loc.translate("buc.label.region"), true));
		bucketBox.add(new TGC_TParameterContainer(group, mBucket.getScrollPane(), Loc.translate("buc.label.bucket"), true));

		BG_TInsetablePanel panel = new BG_TInsetablePanel();
		panel.setOpaque(false);
		panel.setLayout(new BG_TOverlayLayout());
		// bucketBox holds region and bucket; BucketRevealer toggles it as a unit.
		panel.add(bucketBox);

		TGC_TParameterContainer account = new TGC_TParameterContainer(group, accountBox, Loc.translate("buc.label.account"), true);


		// Panel
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		add(account);
		add(panel);
		add(TGC_TParameterSeparator.createGradientSeparator());
		add(new TGC_TParameterContainer(group, mFolder.getScrollPane(), Loc.translate("buc.label.folder"), true));
		add(new TGC_TParameterContainer(group, mCreateFolder, Loc.translate("buc.label.createfolder")));


		// The validator is attached to the account label, so its tooltip explains why the account
		// is invalid.
		mParameterManager.addValidator(account.getLabel(), new AccountValidator());
		mParameterManager.addRevealer(bucketBox, new BucketRevealer());


		((OptionsModel)getModel()).addOptionChangeListener(new OptionChangeHandler());
	}

	/**
	 * Keeps query order and any duplicate names.
	 */
	private Vector<String> getCloudStorageAccountNames(Vector<BUC_TAuth> cloudServices)
	{
		Vector<String> names = new Vector(cloudServices.size());

		for (BUC_TAuth authRec : cloudServices)
		{
			names.add(authRec.getName());
		}

		return names;
	}

	/**
	 * Queries all accounts with an empty filter set; any exception is printed rather than thrown.
	 */
	private Vector<BUC_TAuth> getCloudStorageAccounts()
	{
		try
		{
			DB_TFilterSet filterSet = new DB_TFilterSet();
			Vector<BUC_TAuth> cloudServices = getBucProxy().QueryAuthAll(filterSet, new short[]{0}, Integer.MAX_VALUE);

			return cloudServices;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		// Return an empty vector in case of an exception (so we don't get a null pointer and we don't have to throw an exception up)
		return new Vector<BUC_TAuth>();
	}

	/**
	 * Sorts a copy, so mCloudServiceNames keeps its own order; for example ["beta", "Alpha"]
	 * becomes ["Alpha", "beta"], and the same array serves as display names, so each label equals
	 * its stored value.
	 */
	private void updateCloudService()
	{
		Vector<String> list = new Vector(mCloudServiceNames);
		Collections.sort(list, String.CASE_INSENSITIVE_ORDER);

		String[] array = new String[list.size()];
		list.toArray(array);

		mAccount.setChoices(list, array);
		mAccount.update();
	}

	/**
	 * A null provider is passed on unchanged when the account is not a resolved S3 account.
	 */
	private void updateBucketProvider()
	{
		TGC_TS3BucketSelectProvider bucketSelectProvider = getBucketProvider();
		mBucket.setSelectProvider(bucketSelectProvider);
	}

	/**
	 * The placeholder shows which region applies when the region field is left empty.
	 */
	private void updateDefaultRegion()
	{
		String defaultRegion = getDefaultRegion();
		mRegion.setPlaceholderText(defaultRegion);
	}

	/**
	 * Returns null for an empty option, a templated name (it cannot match a stored account) or an
	 * empty list; otherwise the name lookup may still return null for an unknown name.
	 */
	private BUC_TAuth getCloudStorageAccount()
	{
		String accountID = (String)getModel().getOption("Account");
		if ((accountID == null)
				|| accountID.isEmpty())
		{
			return null;
		}

		boolean accountIDContainsTemplates = SmartName.ContainsTemplates(accountID);
		if (accountIDContainsTemplates)
		{
			return null;
		}

		if ((mCloudServices == null)
				|| mCloudServices.isEmpty())
		{
			return null;
		}

		return getCloudStorageAccountByName(accountID);
	}

	private BUC_TAuth getCloudStorageAccountByName(String name)
	{
		for (BUC_TAuth cloudStorageAccount : mCloudServices)
		{
			String cloudStorageAccountName = cloudStorageAccount.getName();
			if (name.equals(cloudStorageAccountName))
			{
				return cloudStorageAccount;
			}
		}

		return null;
	}

	private TGC_TS3BucketSelectProvider getBucketProvider()
	{
		BUC_TAuth cloudStorageAccount = getCloudStorageAccount();

		if (cloudStorageAccount == null)
		{
			return null;
		}

		// The protocol must equal "S3" exactly; a differently cased value is treated as non-S3.
		boolean S3 = "S3".equals(cloudStorageAccount.getProtocol());
		if (!S3)
		{
			return null;
		}

		BUC_TProxy bucProxy = getBucProxy();
		String accountId = cloudStorageAccount.getName();
		TGC_TS3BucketSelectProvider provider = new TGC_TS3BucketSelectProvider(bucProxy, accountId);

		return provider;
	}

	private String getDefaultRegion()
	{
		BUC_TAuth cloudStorageAccount = getCloudStorageAccount();

		if (cloudStorageAccount == null)
		{
			return null;
		}

		boolean S3 = "S3".equals(cloudStorageAccount.getProtocol());
		if (!S3)
		{
			return null;
		}

		// For S3 accounts the default region is held in the user field.
		return cloudStorageAccount.getUser();
	}


	/**
	 * Checked failures are wrapped in RuntimeException, so callers such as initialize and the
	 * worker see an unchecked exception.
	 */
	private BUC_TProxy getBucProxy()
	{
		try
		{
			return (BUC_TProxy)getModel().GetProxyProvider().getResource(BUC_TProxy.class);
		}
		catch (Exception ex)
		{
			RuntimeException runtimeException = new RuntimeException(ex);
			throw runtimeException;
		}
	}


	/**
	 * Reloads the account list off the event thread; used when an account changes.
	 */
	private void refreshCloudStorageAccounts()
	{
		RetrieveCloudStorageAccountsWorker worker = new RetrieveCloudStorageAccountsWorker();
		worker.execute();
	}


	/**
	 * doInBackground runs the query on a worker thread; done runs on the event thread, so
	 * replacing both lists and touching the widgets there does not race the combo.
	 */
	private class RetrieveCloudStorageAccountsWorker extends SwingWorker<Vector<BUC_TAuth>, Void>
	{
		protected Vector<BUC_TAuth> doInBackground() throws Exception
		{
			return getCloudStorageAccounts();
		}

		protected void done()
		{
			try
			{
				Vector<BUC_TAuth> cloudStorageAccounts = get();

				mCloudServices = cloudStorageAccounts;
				mCloudServiceNames = getCloudStorageAccountNames(mCloudServices);


				updateCloudService();

				// Revalidates against the new list, since a saved account may have appeared or
				// disappeared.
				mParameterManager.update();

				updateBucketProvider();
				updateDefaultRegion();
			}
			catch (InterruptedException ex)
			{
				ex.printStackTrace();
			}
			catch (ExecutionException ex)
			{
				ex.printStackTrace();
			}
		}
	}


	/**
	 * isValid and getToolTipText run the same two checks in the same order, so the tooltip always
	 * describes the first failing check.
	 */
	private class AccountValidator implements TGC_IValidator
	{
		public boolean isValid()
		{
			boolean selectedAccountAvailable = !mAccount.isUnavailableChoiceSelected();
			if (!selectedAccountAvailable)
			{
				return false;
			}

			boolean defaultRegionConfigured = isDefaultRegionConfigured();
			if (!defaultRegionConfigured)
			{
				return false;
			}

			return true;
		}

		public String getToolTipText()
		{
			boolean selectedAccountAvailable = !mAccount.isUnavailableChoiceSelected();
			if (!selectedAccountAvailable)
			{
				return Loc.translate("tgc.tooltip.COMBOBOX_CHOICE_NO_LONGER_AVAILABLE", mAccount.getCombo().getSelectedItem());
			}

			boolean defaultRegionConfigured = isDefaultRegionConfigured();
			if (!defaultRegionConfigured)
			{
				return Loc.translate("buc.tooltip.nodefaultregionfor", mAccount.getCombo().getSelectedItem());
			}

			// Valid state: no tooltip text.
			return "";
		}

		/**
		 * Fails only for a resolved S3 account whose user field, the default region, is null or
		 * empty.
		 */
		private boolean isDefaultRegionConfigured()
		{
			BUC_TAuth cloudStorageAccount = getCloudStorageAccount();

			if (cloudStorageAccount == null)
			{
				// If the account is a template or has not been saved yet -
				// it doesn't need a default region configured regardless
				return true;
			}

			boolean S3 = "S3".equals(cloudStorageAccount.getProtocol());

			if (!S3)
			{
				// For non-S3 accounts the region filed is not visible - so we don't need to check for a default region
				return true;
			}

			if ((cloudStorageAccount.getUser() == null) || cloudStorageAccount.getUser().isEmpty())
			{
				return false;
			}

			return true;
		}
	}


	/**
	 * Examples: empty option hides, a templated name shows, a known S3 account shows, and an
	 * unknown name or another protocol hides.
	 */
	private class BucketRevealer implements TGC_IRevealer
	{
		public boolean isVisible()
		{
			String accountID = (String)getModel().getOption("Account");
			if ((accountID == null)
					|| accountID.isEmpty())
			{
				return false;
			}

			// A templated value cannot be resolved yet, so region and bucket stay visible.
			boolean accountIDContainsTemplates = SmartName.ContainsTemplates(accountID);
			if (accountIDContainsTemplates)
			{
				return true;
			}

			if ((mCloudServices == null)
					|| mCloudServices.isEmpty())
			{
				return false;
			}

			boolean S3 = false;

			BUC_TAuth cloudStorageAccount = getCloudStorageAccountByName(accountID);
			if (cloudStorageAccount == null)
			{
				return false;
			}

			S3 = "S3".equals(cloudStorageAccount.getProtocol());

			return S3;
		}
	}


	private class EventBrokerHandler implements EB_IHandler
	{
		/**
		 * Ignores messages of other types; list changes are posted with invokeLater so they run on
		 * the Swing event thread with the combo.
		 */
		public void HandleEvent(Hashtable<?, ?> ht)
		{
			Object id = ht.get("Type");
			if (TICKET_ID_TYPE.equals(id))
			{
				Object operation = ht.get("Operation");
				if ("ACreated".equals(operation))
				{
					// The created account arrives in the "authinst" entry; the name check skips
					// accounts already loaded, such as after a reload.
					final BUC_TAuth account = (BUC_TAuth)ht.get("authinst");
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							// Only update if needed
							boolean containsAccount = mCloudServiceNames.contains(account.getName());
							if (!containsAccount)
							{
								// Both the account list and the name list grow here.
								mCloudServices.add(account);
								mCloudServiceNames.add(account.getName());
								// Sorting here keeps the name list ordered; updateCloudService
								// sorts its own copy as well.
								Collections.sort(mCloudServiceNames, String.CASE_INSENSITIVE_ORDER);

								updateCloudService();
							}
						}
					});
				}
				else if ("AUpdated".equals(operation))
				{
					// An update may change a name, protocol or user, so the whole list is queried
					// again in the background.
					refreshCloudStorageAccounts();
				}
				else if ("ADeleted".equals(operation))
				{
					// The deleted account's name comes from "authid"; Vector.remove drops the
					// first equal entry and does nothing if none matches.
					final String accountID = (String)ht.get("authid");
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							mCloudServiceNames.remove(accountID);
							updateCloudService();
						}
					});
				}
			}
		}
	}

	private class ConfigureAction extends AbstractAction
	{
		public ConfigureAction()
		{
			super(Loc.translate("buc.button.configure"));
		}

		public void actionPerformed(ActionEvent actionEvent)
		{
			// The raw option value, possibly empty or templated, is handed to the editor along
			// with the panel's window as parent.
			String selectedAccount = (String)getModel().getOption("Account");

			Window windowAncestor = SwingUtilities.getWindowAncestor(BUC_TUploadFilesOptionsPanel.this);
			CFS_TManager.getInstance().openConfig(windowAncestor, "com.dorviza.server.buc.cfsedt.CFS_TCloudStorageServices", null, selectedAccount);
		}
	}

	private class OptionChangeHandler implements TGF_IOptionChangeListener
	{
		/**
		 * Every option change reruns the validator and revealer, but only an account change
		 * rebuilds the bucket provider and region placeholder, since only they depend on the
		 * account.
		 */
		public void optionChange(TGF_TOptionChangeEvent evt)
		{
			mParameterManager.update();

			boolean accountChanged = "Account".equals(evt.getOptionName());
			if (accountChanged)
			{
				updateBucketProvider();
				updateDefaultRegion();
			}
		}
	}


	/**
	 * Allows public parameters, launches tickets through GroupedLaunching and disables the output
	 * section of the launch options.
	 */
	private static class OptionsModel extends TGF_TDefaultOptionsModel
	{
		public OptionsModel()
		{
			super();

			setAllowPublicParameters(true);
		}

		public AT_TTicket[] TicketsToLaunch(BG_TFileInfo[] files, AT_TTicket currentModel, TGFS_ITaskLaunchOptionsModel optionsModel)
		{
			return GroupedLaunching(files, currentModel, optionsModel);
		}

		public boolean IsOutputSectionDisabled()
		{
			return true;
		}
	}
}
