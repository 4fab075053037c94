/*
 * Builds the Swing options panel for a merge task: a tabbed view with general settings, an
 * optional order tab and five custom fields, where each control is bound to an option key in the
 * shared options model. Construction is deferred to the first update(), which fills in missing
 * defaults, calls initialize() to build the tabs, and then refreshes every control from the model
 * and re-runs the parameter manager's lockers and validators. While the panel is displayed, an
 * event-broker handler listens for merge-queue configuration changes and relabels the custom
 * fields on the Swing event thread. Launching is handed to OptionsModel, which returns the tickets
 * from GroupedLaunching.
 */
package com.dorviza.dfs.mt.pnl;

import com.barco.bg.core.expose.Frip2JDF.fph.PL_TProxy;
import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.bgtypes.BG_TTree;
import com.barco.bg.core.server.configserver.CFS_TProxy;
import com.barco.bg.core.server.eventbroker.EB_IHandler;
import com.barco.bg.core.server.gen.eb.BG_TEBListener;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.cfsedt.CFS_TManager;
import com.barco.bg.core.server.ui.general.BG_TButton;
import com.barco.bg.core.server.ui.general.BG_TPerm;
import com.barco.bg.core.server.ui.general.BG_TTabbedPane;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TCustomSettingFileDataProvider;
import com.barco.bg.core.server.ui.tgc.TGC_TCustomSettingFileTransferHandler;
import com.barco.bg.core.server.ui.tgc.TGC_TDateSelector5;
import com.barco.bg.core.server.ui.tgc.TGC_TLabel;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextField;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextFieldContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TComboBoxValidator;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterBox;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterLocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class MT_TMergeOptionsPanel extends TGF_TAbstractOptionsPanel
{
	/** path to the configuration tree for imgsetmq */
	private static final String		CFS_MERGE_QUEUE_SETUP_PATH	= "Resources/PilotPlus/MergeQueueSetup";

	/**
	 * Option key shared by the default set in update() and the text-alignment combo in
	 * GeneralPanel.
	 */
	private static final String		OPTION_TEXT_ALIGNMENT		= "TextAlignment";
	/**
	 * Option key shared by the default "0" set in update() and the plate-id check box in
	 * GeneralPanel.
	 */
	private static final String		OPTION_PLATE_ID_ENABLED		= "PlateIdEnabled";
	/**
	 * Key formed by appending "Enabled" to the column name PL_TProxy gives for 25; the
	 * cut-workflow check box stores "0" or "1" under it and the parameter locker reads it.
	 */
	private static final String		OPTION_CUT_WORKFLOW_ENABLED	= PL_TProxy.MQImgsColumnName((short) 25) + "Enabled";

	/**
	 * to trigger the update for the first time, the value of some more options must be set
	 */
	private boolean					iInitialized				= false;
	/**
	 * Built from the model's template names in initialize() before any sub-panel, because every
	 * template field and smart combo in the sub-panels is given this model or its GetTName().
	 */
	private SN_TModel				iTemplateModel;
	/**
	 * Cache filled on the first call to getCustomFieldNames(); configuration events relabel the
	 * fields without changing this array.
	 */
	private String[]				iCustomFieldNames;
	private GeneralPanel			iGeneralPanel;
	private OrderPanel				iOrderPanel;
	private CustomFieldsPanel		iCustomFieldsPanel;
	/**
	 * Cleared in removeNotify() and recreated in addNotify(), so a panel that is removed and shown
	 * again registers a fresh listener.
	 */
	private EventBrokerHandler		mEventBrokerHandler			= new EventBrokerHandler();

	/**
	 * Created first in initialize() because the GeneralPanel constructor registers its locker and
	 * validators on it.
	 */
	private TGC_TParameterManager	iParameterManager;

	/**
	 * Runs once when the class loads: registers the localization databases behind the "imgset."
	 * and "mergequeues." keys, and adds a filter for "MQPlugIn" events to the broker; failures are
	 * only printed, so the class still loads.
	 */
	static
	{
		try
		{
			Loc.addDatabase("imgset"); //$NON-NLS-1$
			Loc.addDatabase("mergequeues"); //$NON-NLS-1$
			try
			{
				Hashtable<String, String> filter = new Hashtable<String, String>(1);
				filter.put("Type", "MQPlugIn"); //$NON-NLS-1$ //$NON-NLS-2$
				BG_TEBListener.GetInstance().AddFilter(filter);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}

	public MT_TMergeOptionsPanel()
	{
		// The model is a private OptionsModel, which is why initialize() can cast getModel() back
		// to it.
		super(new OptionsModel());
	}

	public void update()
	{
		// Defaults are written only when an option is absent, so stored values survive, and before
		// initialize() so the new controls read them; e.g. a model without GroupRotation gets "1",
		// the first of that check box's {"1","0"} string pair.
		if (!iInitialized)
		{
			if (getModel().getOption("GroupRotation") == null)
			{
				getModel().setOption("GroupRotation", "1");
			}
			if (getModel().getOption(OPTION_TEXT_ALIGNMENT) == null)
				getModel().setOption(OPTION_TEXT_ALIGNMENT, "l");
			if (getModel().getOption(OPTION_PLATE_ID_ENABLED) == null)
				getModel().setOption(OPTION_PLATE_ID_ENABLED, "0");
			initialize();
			iInitialized = true;
		}
		// Any throwable is printed and swallowed; a failure in one panel skips the refreshes that
		// follow it in this call.
		try
		{
			iGeneralPanel.update();
			// Null when the "fljobenabled" flex flag was true at initialization, since then no
			// order tab exists.
			if (iOrderPanel != null)
			{
				iOrderPanel.update();
			}
			iCustomFieldsPanel.update();
			// Runs after all controls are refreshed, so lockers and validators are evaluated
			// against the current values.
			iParameterManager.update();
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}

	public boolean isPackable()
	{
		return true;
	}

	/**
	 * Registers the broker listener before the component becomes displayable; a registration
	 * failure is printed and the panel is shown without live relabeling.
	 */
	public void addNotify()
	{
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

	/**
	 * Unregisters and drops the handler after the superclass detaches, so no configuration events
	 * reach a panel that is no longer displayed.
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

	/**
	 * Order matters: the parameter manager and template model must exist before the sub-panels,
	 * whose constructors use both; the option listener is added last, once iParameterManager is
	 * set.
	 */
	private void initialize()
	{
		iParameterManager = new TGC_TParameterManager();

		iTemplateModel = new SN_TModel(getModel().getTemplateNames());
		iGeneralPanel = new GeneralPanel();

		// The order tab is built only when this flex flag is false; tabs are added as general,
		// order (if present), custom fields.
		if (BG_TPerm.FlexInfo("fljobenabled") == false)
		{
			iOrderPanel = new OrderPanel();
		}
		iCustomFieldsPanel = new CustomFieldsPanel();
		BG_TTabbedPane tabs = new BG_TTabbedPane();
		tabs.addTab(Loc.translate("imgset.tabtitle.general"), iGeneralPanel);
		if (iOrderPanel != null)
			tabs.addTab(Loc.translate("imgset.tabtitle.order"), iOrderPanel);
		tabs.addTab(Loc.translate("imgset.tabtitle.customfields"), iCustomFieldsPanel);
		this.setLayout(new BorderLayout());
		this.add(BorderLayout.CENTER, tabs);
		((OptionsModel) getModel()).addOptionChangeListener(new OptionChangeHandler());
	}

	/**
	 * Fetches the merge-queue setup tree from the config server once and caches the resulting
	 * names; if there is no proxy provider or the Get throws, config stays null and all five names
	 * fall back to translated defaults.
	 */
	private String[] getCustomFieldNames()
	{
		if (iCustomFieldNames == null)
		{
			BG_TTree config = null;
			if (getModel().GetProxyProvider() != null)
			{
				CFS_TProxy configServerProxy = getModel().GetProxyProvider().GetConfigServerProxy();
				try
				{
					config = (BG_TTree) configServerProxy.Get(CFS_MERGE_QUEUE_SETUP_PATH);
				}
				catch (Throwable t)
				{
					t.printStackTrace();
				}
			}
			iCustomFieldNames = getCustomFieldNames(config);
		}
		return iCustomFieldNames;
	}

	/**
	 * Always returns five names, one per CustomField1 to CustomField5 child; e.g. if CustomField3
	 * is missing, entry 2 becomes the "mergequeues.header.CUSTOM_FIELD" text translated with the
	 * number 3.
	 */
	private String[] getCustomFieldNames(BG_TTree aMQConfig)
	{
		String[] result = new String[5];
		for (int i = 0; i < result.length; i++)
		{
			String fieldName = null;
			if (aMQConfig != null)
				fieldName = (String) aMQConfig.GetDataOfChild("CustomField" + (i + 1)); //$NON-NLS-1$;
			if (fieldName != null)
			{
				result[i] = fieldName;
			}
			else
			{
				result[i] = Loc.translate("mergequeues.header.CUSTOM_FIELD", i + 1); //$NON-NLS-1$
			}
		}
		return result;
	}

	/**
	 * Defers the relabeling to the Swing event thread, because HandleEvent can be called from the
	 * broker's thread and Swing components must only be changed on the event thread.
	 */
	private void updateCustomFieldsLater(final String[] aFieldNames)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				iCustomFieldsPanel.updateCustomFieldNames(aFieldNames);
			}
		});
	}

	/**
	 * Reacts only to events whose Type is "MQPlugIn" and Operation is "MQConfigChanged", reading
	 * the new tree from the "Config" entry; a missing tree yields the default names.
	 */
	private class EventBrokerHandler implements EB_IHandler
	{
		public void HandleEvent(Hashtable<?, ?> aEvent)
		{
			if (!"MQPlugIn".equals(aEvent.get("Type"))) //$NON-NLS-1$ //$NON-NLS-2$
				return;
			if (!"MQConfigChanged".equals(aEvent.get("Operation"))) //$NON-NLS-1$ //$NON-NLS-2$
				return;
			BG_TTree config = (BG_TTree) aEvent.get("Config"); //$NON-NLS-1$
			String[] fieldNames = getCustomFieldNames(config);
			updateCustomFieldsLater(fieldNames);
		}
	}

	/**
	 * Opens the merge-queue plugin of the configuration editor, parented to the window that
	 * contains this panel, so the custom field names can be changed there.
	 */
	private class ConfigureAction extends AbstractAction
	{
		public ConfigureAction()
		{
			super(Loc.translate("imgset.button.CONFIGURE")); //$NON-NLS-1$
		}

		public void actionPerformed(ActionEvent e)
		{
			Window parentWindow = SwingUtilities.getWindowAncestor(MT_TMergeOptionsPanel.this);
			CFS_TManager cfsmgr = CFS_TManager.getInstance();
			cfsmgr.openConfig(parentWindow, "com.barco.bg.core.server.ui.cfsedt_plugins.mergequeues.CFS_TMQPlugin", null);
		}
	}

	/**
	 * Tab with four template fields bound to OrderId, CustomerId, CustomerName and JobDesc, all
	 * placed in one parameter group.
	 */
	private class OrderPanel extends JPanel
	{
		private TGC_TTemplateTextField	iOrderID;
		private TGC_TTemplateTextField	iCustomerID;
		private TGC_TTemplateTextField	iCustomerName;
		private TGC_TTemplateTextField	iDescription;

		public OrderPanel()
		{
			setOpaque(false);
			setBorder(BG_TBorderFactory.createDefaultTabBorder());
			iOrderID = new TGC_TTemplateTextField(getModel(), "OrderId", iTemplateModel);
			iOrderID.setDisplayName(Loc.translate("imgset.publishable.orderid"));
			iOrderID.setColumns(15);
			iCustomerID = new TGC_TTemplateTextField(getModel(), "CustomerId", iTemplateModel);
			iCustomerID.setDisplayName(Loc.translate("imgset.publishable.customerid"));
			iCustomerID.setColumns(15);
			iCustomerName = new TGC_TTemplateTextField(getModel(), "CustomerName", iTemplateModel);
			iCustomerName.setDisplayName(Loc.translate("imgset.publishable.customername"));
			iCustomerName.setColumns(15);

			// The description is a five-row field and is wrapped in a
			// TGC_TTemplateTextFieldContainer instead of being added through its scroll pane like
			// the other three.
			iDescription = new TGC_TTemplateTextField(getModel(), "JobDesc", iTemplateModel, false);
			iDescription.setDisplayName(Loc.translate("imgset.publishable.jobdesc"));
			iDescription.setColumns(15);
			iDescription.setRows(5);
			TGC_TTemplateTextFieldContainer descriptionContainer = new TGC_TTemplateTextFieldContainer(iDescription);
			TGC_TParameterGroup group = new TGC_TParameterGroup(true);

			setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
			add(new TGC_TParameterContainer(group, iOrderID.getScrollPane(), Loc.translate("imgset.label.orderid"), true));
			add(new TGC_TParameterContainer(group, iCustomerID.getScrollPane(), Loc.translate("imgset.label.customerid"), true));
			add(new TGC_TParameterContainer(group, iCustomerName.getScrollPane(), Loc.translate("imgset.label.customername"), true));
			add(new TGC_TParameterContainer(group, descriptionContainer, Loc.translate("imgset.label.jobdesc"), true));

		}

		/**
		 * Errors are printed and swallowed, so one failing field stops the refresh of the fields
		 * after it.
		 */
		public void update()
		{
			try
			{
				iOrderID.update();
				iCustomerID.update();
				iCustomerName.update();
				iDescription.update();
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
		}
	}

	/**
	 * General tab: merge queue, rotation, imaging technology, due date, label and label position,
	 * the group-rotation check box, and, when the "aecuttingworkflow" flex flag is set, a
	 * cut-workflow check box and file combo.
	 */
	private class GeneralPanel extends JPanel
	{
		private TGC_TSmartCombo			iMergeQueue;
		private TGC_TSmartCombo			iRotation;
		private TGC_TSmartCombo			iImagingTechnology;
		private TGC_TDateSelector5		iDueDate;
		private TGC_TTemplateTextField	iLabel;
		private TGC_TSmartCombo			iLabelPosition;
		private TGC_TSmartCombo			iTextAlignment;
		private TGC_TCheckBox			iPlateIdEnabled;
		private TGC_TCheckBox			iGroupRotation;
		/** cut workflow for AE platform */
		private TGC_TCheckBox			iCutWorkflowEnabled;
		private TGC_TSmartCombo			iCutWorkflow;												/* dialog option */

		public GeneralPanel()
		{
			setOpaque(false);
			setBorder(BG_TBorderFactory.createDefaultTabBorder());
			// text alignment and plate id options are currently switched off
			boolean useTextAlignment = false;
			boolean usePlateId = false;
			boolean useCutWorkflow = false;
			// The flag list is passed to FlexInfos before the single flag is read with FlexInfo.
			Vector<String> perms = new Vector<String>(Arrays.asList(new String[]{"aecuttingworkflow"}));
			BG_TPerm.FlexInfos(perms);
			useCutWorkflow = BG_TPerm.FlexInfo("aecuttingworkflow");
			// The merge-queue choices come from MQNameProvider, and a validator on its label is
			// registered below.
			iMergeQueue = new TGC_TSmartCombo(getModel(), "MQName", new MQNameProvider(), iTemplateModel.GetTName());
			iMergeQueue.setDisplayName(Loc.translate("is.pub.mqname"));
			iMergeQueue.setUnavailableChoiceAllowed(true);
			iMergeQueue.setEditable(false);
			iMergeQueue.setPlaceholderText(Loc.translate("imgset.placeholder.mqname"));
			iMergeQueue.setEmptyListText(Loc.translate("imgset.emptylist.mqname"));
			iMergeQueue.setAutoSelectAllowed(false);
			// Stored values pair by position with the translated names; choosing the second entry
			// stores "0", the first stores "mq".
			Vector<String> rotationValues = new Vector<String>(Arrays.asList(new String[]{"mq", "0", "90"}));
			String[] rotationNames = new String[]{Loc.translate("imgset.rotation.bymergequeue"), Loc.translate("imgset.rotation.forceangle", "0\u00b0"),
					Loc.translate("imgset.rotation.forceangle", "90\u00b0")};
			iRotation = new TGC_TSmartCombo(getModel(), "Rotation", rotationValues, rotationNames, iTemplateModel.GetTName());
			iRotation.setDisplayName(Loc.translate("imgset.publishable.rotation"));
			iRotation.setEditable(false);
			// The same eleven strings serve as stored values and display names, since the names
			// array is copied from this vector; the value goes under the column name for 24.
			Vector<String> imgTechValues = new Vector<String>(Arrays.asList(new String[]{"Standard", "Pixel+", "Full-HD", "Round Top", "XPS Crystal UV", "Speed", "Speed UV",
					"Speed XPS", "Standard XPS", "Quartz Pixel+", "Quartz Pixel+ with XPS"}));
			String[] imagingTechnologyNames = new String[imgTechValues.size()];
			imgTechValues.toArray(imagingTechnologyNames);

			iImagingTechnology = new TGC_TSmartCombo(getModel(), PL_TProxy.MQImgsColumnName((short) 24), imgTechValues, imagingTechnologyNames,
					iTemplateModel.GetTName());
			iImagingTechnology.setDisplayName(Loc.translate("imgset.publishable.imagingtechnology"));
			iImagingTechnology.setEditable(false);
			// Twenty rows exceed the eleven entries, so the whole list can show at once.
			iImagingTechnology.setMaximumRowCount(20);
			iLabel = new TGC_TTemplateTextField(getModel(), "Label", iTemplateModel);
			iLabel.setDisplayName(Loc.translate("imgset.publishable.label"));
			iLabel.setColumns(15);
			// Stored values "t" and "l" pair with the top and left names.
			Vector<String> labelPositionValues = new Vector<String>(Arrays.asList(new String[]{"t", "l"}));
			String[] labelPositionNames = new String[]{Loc.translate("imgset.labelposition.top"), Loc.translate("imgset.labelposition.left")};
			Vector<String> textAlignmentValues = new Vector<String>(Arrays.asList(new String[]{"l", "c", "r"}));
			String[] textAlignmentNames = new String[]{Loc.translate("imgset.textalignment.left"), Loc.translate("imgset.textalignment.center"),
					Loc.translate("imgset.textalignment.right")};

			iLabelPosition = new TGC_TSmartCombo(getModel(), "LabelPosition", labelPositionValues, labelPositionNames, iTemplateModel.GetTName());
			iLabelPosition.setDisplayName(Loc.translate("imgset.publishable.labelposition"));
			iLabelPosition.setEditable(false);
			if (useTextAlignment)
			{
				iTextAlignment = new TGC_TSmartCombo(getModel(), OPTION_TEXT_ALIGNMENT, textAlignmentValues, textAlignmentNames, iTemplateModel.GetTName());
				iTextAlignment.setDisplayName(Loc.translate("imgset.publishable.textalignment"));
				iTextAlignment.setEditable(false);
			}

			if (usePlateId)
			{
				iPlateIdEnabled = new TGC_TCheckBox(getModel(), Loc.translate("imgset.chb.applyplateid"), OPTION_PLATE_ID_ENABLED);
				iPlateIdEnabled.setUseStringValues(new String[]{"0", "1"});
			}
			iGroupRotation = new TGC_TCheckBox(getModel(), Loc.translate("imgset.chb.allowdifferentdevicesandrotations"), "GroupRotation");
			// Unlike the other check boxes, which use {"0","1"}, this one uses the reversed pair
			// {"1","0"}.
			iGroupRotation.setUseStringValues(new String[]{"1", "0"});

			/** AE platform */
			if (useCutWorkflow)
			{
				iCutWorkflowEnabled = new TGC_TCheckBox(getModel(), Loc.translate("imgset.chb.applycutworkflow"), OPTION_CUT_WORKFLOW_ENABLED);
				iCutWorkflowEnabled.setUseStringValues(new String[]{"0", "1"});
				// Lists the ".xwf" files under "dat/dfs/merger/template" of "bg_data_custom" as
				// the choices of the cut-workflow combo.
				TGC_TCustomSettingFileDataProvider cutWorkflowDataProvider = new TGC_TCustomSettingFileDataProvider("bg_data_custom", "dat/dfs/merger/template", ".xwf", null,
						false); //$NON-NLS-1$
				TGC_TCustomSettingFileTransferHandler cutDataTransferHandler = new TGC_TCustomSettingFileTransferHandler(cutWorkflowDataProvider);
				iCutWorkflow = new TGC_TSmartCombo(getModel(), PL_TProxy.MQImgsColumnName((short) 25), cutWorkflowDataProvider, iTemplateModel.GetTName());
				iCutWorkflow.setDisplayName(Loc.translate("imgset.publishable.cutworkflow"));
				iCutWorkflow.setUnavailableChoiceAllowed(true);
				iCutWorkflow.setEditable(false);
				iCutWorkflow.setPlaceholderText(Loc.translate("imgset.placeholder.cutworkflow"));
				iCutWorkflow.setEmptyListText(Loc.translate("imgset.emptylist.cutworkflow"));
				iCutWorkflow.setAutoSelectAllowed(false);
				// Only administrators get the file transfer handler on the cut-workflow combo.
				if (BG_TPerm.IsAdministrator())
				{
					iCutWorkflow.setFileTransferHandler(cutDataTransferHandler);
				}
			}

			// due date
			iDueDate = new TGC_TDateSelector5(getModel(), "DueDate", iTemplateModel, true);
			// The display name is derived from the same translated text that labels the due-date
			// container below.
			iDueDate.setDisplayName(TGC_TLabel.getDisplayNameFromLabelText(Loc.translate("is.cap.due")));

			// One group is shared by every container on this tab.
			TGC_TParameterGroup group = new TGC_TParameterGroup(true);
			setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
			TGC_TParameterContainer mergeQueue = new TGC_TParameterContainer(group, iMergeQueue, Loc.translate("is.cap.mqname"));
			// Created before the layout so the same container can be added after the check box and
			// handed to the parameter manager below; it stays null without the cut-workflow flag.
			TGC_TParameterContainer cutWorkflowParameterContainer = null;
			if (useCutWorkflow)
			{
				cutWorkflowParameterContainer = new TGC_TParameterContainer(group, iCutWorkflow, Loc.translate("imgset.label.cutworkflow"));
			}
			add(mergeQueue);
			add(TGC_TParameterSeparator.createGradientSeparator());

			add(new TGC_TParameterContainer(group, iRotation, Loc.translate("imgset.label.rotation")));
			add(new TGC_TParameterContainer(group, iImagingTechnology, Loc.translate("imgset.label.imagingtechnology")));
			add(new TGC_TParameterContainer(group, iDueDate, Loc.translate("is.cap.due"), true));

			add(TGC_TParameterSeparator.createGradientSeparator());
			add(new TGC_TParameterContainer(group, iLabel.getScrollPane(), Loc.translate("imgset.label.label"), true));
			add(new TGC_TParameterContainer(group, iLabelPosition, Loc.translate("imgset.label.position")));
			if (useTextAlignment)
			{
				add(new TGC_TParameterContainer(group, iTextAlignment, Loc.translate("imgset.label.textalignment")));
			}
			if (usePlateId)
			{
				add(new TGC_TParameterContainer(group, iPlateIdEnabled));
			}
			add(TGC_TParameterSeparator.createGradientSeparator());
			add(new TGC_TParameterContainer(group, iGroupRotation));
			if (useCutWorkflow)
			{
				add(TGC_TParameterSeparator.createGradientSeparator());
				add(new TGC_TParameterContainer(group, iCutWorkflowEnabled));
				add(cutWorkflowParameterContainer);
			}
			// An 80-pixel strut ends the column of parameters.
			add(Box.createVerticalStrut(80));

			if (useCutWorkflow)
			{
				// The locker watches the cut-workflow option for "0", and the validator checks the
				// cut-workflow combo; both are re-evaluated on each parameter manager update.
				iParameterManager.addLocker(cutWorkflowParameterContainer, new TGC_TParameterLocker(getModel(), OPTION_CUT_WORKFLOW_ENABLED, "0"));
				iParameterManager.addValidator(cutWorkflowParameterContainer.getLabel(), new TGC_TComboBoxValidator(iCutWorkflow.getCombo()));
			}
			// The merge-queue validator is registered in every case, unlike the cut-workflow one.
			iParameterManager.addValidator(mergeQueue.getLabel(), new TGC_TComboBoxValidator(iMergeQueue.getCombo()));

		}

		/**
		 * Optional controls are null when their feature is off, hence the null checks; errors are
		 * printed and skip the remaining controls.
		 */
		public void update()
		{
			try
			{
				iMergeQueue.update();
				iRotation.update();
				iImagingTechnology.update();
				iLabel.update();
				iLabelPosition.update();
				if (iTextAlignment != null)
				{
					iTextAlignment.update();
				}
				if (iPlateIdEnabled != null)
				{
					iPlateIdEnabled.update();
				}
				iGroupRotation.update();
				iDueDate.update();

				if (iCutWorkflowEnabled != null)
				{
					iCutWorkflowEnabled.update();
				}
				if (iCutWorkflow != null)
				{
					iCutWorkflow.update();
				}
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
		}

		/**
		 * Loads the merge-queue names once through the PL_TProxy resource and caches them; on any
		 * failure it returns an empty vector without caching, so the next call tries again.
		 */
		private class MQNameProvider extends TGC_TSmartCombo.TAbstractDataProvider
		{
			private Vector<String>	iMQNames;

			public Vector<String> getChoices(boolean aSynchronous)
			{
				if (iMQNames == null)
				{
					PL_TProxy mergeProxy = null;
					try
					{
						mergeProxy = (PL_TProxy) getModel().GetProxyProvider().getResource(PL_TProxy.class);
						iMQNames = mergeProxy.ListMQNames();
					}
					catch (Throwable t)
					{
						t.printStackTrace();
						return new Vector<String>(1);
					}
				}
				return iMQNames;
			}
		}
	}

	/**
	 * Tab with five template fields bound to GroupingKey1 to GroupingKey5, labelled with the
	 * configured names, plus a Configure button pushed right by glue.
	 */
	private class CustomFieldsPanel extends JPanel
	{
		private TGC_TTemplateTextField[]	iCustomFields;
		private TGC_TParameterGroup			iCustomFieldsGroup;
		private TGC_TParameterContainer[]	iCustomFieldsContainers;

		public CustomFieldsPanel()
		{
			setOpaque(false);
			setBorder(BG_TBorderFactory.createDefaultTabBorder());

			// Always five names, matching the five fields created next.
			String[] fieldNames = getCustomFieldNames();
			iCustomFields = new TGC_TTemplateTextField[5];
			for (int i = 0; i < iCustomFields.length; i++)
			{
				iCustomFields[i] = new TGC_TTemplateTextField(getModel(), "GroupingKey" + (i + 1), iTemplateModel);
				iCustomFields[i].setDisplayName(fieldNames[i]);
			}

			TGC_TParameterBox buttonsBox = new TGC_TParameterBox();
			buttonsBox.add(Box.createGlue());
			buttonsBox.add(new BG_TButton(new ConfigureAction()));
			TGC_TParameterGroup group = new TGC_TParameterGroup(true);
			this.iCustomFieldsGroup = group;
			setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
			// The containers are kept so updateCustomFieldNames can replace their label text
			// later.
			iCustomFieldsContainers = new TGC_TParameterContainer[iCustomFields.length];
			for (int i = 0; i < iCustomFields.length; i++)
			{
				TGC_TTemplateTextField customField = iCustomFields[i];
				TGC_TParameterContainer container = new TGC_TParameterContainer(group, customField.getScrollPane(), fieldNames[i] + ":", true);
				iCustomFieldsContainers[i] = container;
				add(container);
			}
			add(Box.createVerticalStrut(13));
			add(new TGC_TParameterContainer(group, buttonsBox, null, true));
		}

		/**
		 * Refreshes the five fields; an error is printed and skips the remaining fields.
		 */
		public void update()
		{
			try
			{
				for (TGC_TTemplateTextField customField : iCustomFields)
				{
					customField.update();
				}
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
		}

		/**
		 * custom field names can change when updating the configuration. in this case, we have to update labels containing the custom field names.
		 * 
		 * @param aFieldNames
		 *            names of the 5 custom fields
		 */
		public void updateCustomFieldNames(String[] aFieldNames)
		{
			// update the containers
			for (int i = 0; i < iCustomFieldsContainers.length; i++)
			{
				// Requires at least as many names as containers; getCustomFieldNames always
				// supplies five.
				iCustomFieldsContainers[i].getLabel().setText(aFieldNames[i] + ':');
			}
			// The group and every child are invalidated, then a resize is requested, so the layout
			// is recomputed for the new label widths.
			iCustomFieldsGroup.invalidate();
			Component[] children = getComponents();
			for (Component element : children)
			{
				element.invalidate();
			}
			requestResize();
		}
	}

	/**
	 * Any option change re-runs the parameter manager, so e.g. toggling the cut-workflow check box
	 * re-evaluates its locker and validator.
	 */
	private class OptionChangeHandler implements TGF_IOptionChangeListener
	{
		public void optionChange(TGF_TOptionChangeEvent e)
		{
			iParameterManager.update();
		}
	}

	/**
	 * Allows public parameters, disables the output section, and launches tickets via
	 * GroupedLaunching over the selected files and base ticket.
	 */
	private static class OptionsModel extends TGF_TDefaultOptionsModel
	{
		public OptionsModel()
		{
			setAllowPublicParameters(true);
		}
		public boolean IsOutputSectionDisabled()
		{
			return true;
		}

		public AT_TTicket[] TicketsToLaunch(BG_TFileInfo[] aFiles, AT_TTicket aBaseTicket, TGFS_ITaskLaunchOptionsModel aModel)
		{
			return GroupedLaunching(aFiles, aBaseTicket, aModel);
		}
	}
}
