/*
 * Builds the option panel for an action-list processing task: an action-list field with a
 * description and an options button, a page-range field, a report-file field and a footer. A
 * change to the action-list option fires a listener that clears the stored parameters and calls
 * update(). update() refreshes the fields, asks the model to reload the action-list details, then
 * refreshes the description, the options button, the validator and revealer, and the parameters
 * panel. The options button opens a modal dialog on the parameters panel. Edits made in the dialog
 * are committed through a transactional adapter when the user confirms and rolled back otherwise.
 */
package com.dorviza.server.palprocessor.panel;

import com.barco.bg.core.server.ui.general.BG_TBottomBorderScrollPane;
import com.barco.bg.core.server.ui.general.BG_TButton;
import com.barco.bg.core.server.ui.general.BG_TInfoTextArea;
import com.barco.bg.core.server.ui.general.BG_TOptionDialog;
import com.barco.bg.core.server.ui.general.BG_TOptionPane;
import com.barco.bg.core.server.ui.general.BG_TSwingUtilities;
import com.barco.bg.core.server.ui.general.BG_TSystem;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.borders.BG_TEmptyBorder;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBoxLayout;
import com.barco.bg.core.server.ui.general.panel.BG_TParameterBox;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextField;
import com.barco.bg.core.server.ui.tgc.panel.TGC_IRevealer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_IValidator;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TTransactionalOptionsAdapter;

import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;

import javax.swing.Box;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

public class PALProcessorPanel extends TGF_TAbstractOptionsPanel {

	/**
	 * Option keys shared with the model, which also reads them in update() and OKToLaunch().
	 */
	public static final String OPTION_ACTION_LIST = "ActionList";
	public static final String OPTION_PAGE_RANGE = "PageRange";
	public static final String OPTION_PARAMETERS = "ActionListParameters";
	public static final String OPTION_REPORT_FILE = "ReportFile";

	/**
	 * Location and extension values handed to the action-list edit field.
	 */
	private static final String ACTION_LISTS_SHARE = "bg_data_custom";
	private static final String ACTION_LISTS_SUBFOLDER =  "dat/PDF Action Lists";
	private static final String ACTION_LISTS_EXTENSION = ".pal";

	public boolean isPackable() {
		return true;
	}

	public PALProcessorPanel() {
		super(new PALProcessorModel());

		// createPanel must run first, because the action-list listener calls update(), which uses
		// the fields created there.
		createPanel();
		registerPropertyListeners((PALProcessorModel)getModel());
	}

	private void createPanel() {
		setOpaque(false);
		setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));
		setLayout(new BG_TPageBoxLayout());

		mTemplateModel = new SN_TModel(getModel().getTemplateNames());
		// Limits transactions to the parameters option, so cancelling the dialog cannot undo edits
		// to the other fields.
		mParametersTransactionalModel = new TGF_TTransactionalOptionsAdapter(getModel(), OPTION_PARAMETERS);

		// Action List controls
		mActionListEdit = new ActionListEditField(
				getModel(), OPTION_ACTION_LIST, mTemplateModel,
				ACTION_LISTS_SHARE, ACTION_LISTS_SUBFOLDER, ACTION_LISTS_EXTENSION);
		mActionListEdit.setColumns(15);
		mActionListEdit.setDisplayName(Msg.getString("PALProcessor.public.ActionList"));

		mActionListDescription = new BG_TInfoTextArea();
		mActionListDescription.setText(Msg.getString("PALProcessor.DescriptionLabel"));
		mActionListOptionsButton = new BG_TButton(Msg.getString("PALProcessor.OptionsButton"));
		BG_TParameterBox actionListDescriptionBox = new BG_TParameterBox();
		actionListDescriptionBox.add(mActionListDescription);
		actionListDescriptionBox.add(Box.createHorizontalStrut(20));
		actionListDescriptionBox.add(mActionListOptionsButton);

		// Page Range controls
		mPageRangeEdit = new TGC_TTemplateTextField(getModel(), OPTION_PAGE_RANGE, mTemplateModel, true);

		mPageRangeEdit.setColumns(15);
		mPageRangeEdit.setDisplayName(Msg.getString("PALProcessor.public.PageRange"));
		BG_TInfoTextArea pageRangeDescription = new BG_TInfoTextArea();
		pageRangeDescription.setText(Msg.getString("PALProcessor.PageRangeDescription"));

		// Report File controls
		mReportFileEdit = new TGC_TTemplateTextField(getModel(), OPTION_REPORT_FILE, mTemplateModel, true);
		mReportFileEdit.setColumns(15);
		mReportFileEdit.setDisplayName(Msg.getString("PALProcessor.public.ReportFile"));

		// Footer
		BG_TInfoTextArea poweredByPAL = new BG_TInfoTextArea(Msg.getString("PALProcessor.PoweredByPAL"));
		poweredByPAL.setEnabled(false); // light grey font

		// Layout
		TGC_TParameterGroup paramGroup = new TGC_TParameterGroup(true);
		// Kept in a local so its label can receive the action-list validator further down.
		TGC_TParameterContainer actionListContainer = new TGC_TParameterContainer(paramGroup, mActionListEdit.getScrollPane(),
				Msg.getString("PALProcessor.label.ActionList"), true);
		TGC_TParameterSeparator separator = TGC_TParameterSeparator.createGradientSeparator();
		TGC_TParameterContainer reportFileContainer = new TGC_TParameterContainer(paramGroup, mReportFileEdit.getScrollPane(),
				Msg.getString("PALProcessor.label.ReportFile"), true);
		// Public parameter support on the report field is switched on only while its container is
		// shown; the revealer decides when that is.
		reportFileContainer.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				mReportFileEdit.setAllowPublicParameterSupport(true);
			}
			@Override
			public void componentHidden(ComponentEvent e) {
				mReportFileEdit.setAllowPublicParameterSupport(false);
			}
		});

		add(actionListContainer);
		add(new TGC_TParameterContainer(paramGroup, actionListDescriptionBox, null, true));
		add(TGC_TParameterSeparator.createGradientSeparator());
		add(new TGC_TParameterContainer(paramGroup, mPageRangeEdit.getScrollPane(),
				Msg.getString("PALProcessor.label.PageRange"), true));
		add(new TGC_TParameterContainer(paramGroup, pageRangeDescription, null, true));
		// This separator is the one tied to the report-file revealer, so it hides together with
		// the report field, while the one added earlier is always shown.
		add(separator);
		add(reportFileContainer);
		add(Box.createGlue());
		add(Box.createVerticalStrut(16));
		add(poweredByPAL, "Horizontal");

		mActionListOptionsButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ev) {
				// The parameters panel is null when the list has no usable parameters; the button
				// is also disabled in that case by update().
				if (mParametersPanel == null) {
					return;
				}
				mParametersPanel.setBorder(new BG_TEmptyBorder(BG_TOptionDialog.getDefaultContentInsets()));
                if (BG_TSystem.MAC_OS_X) {
					mParametersPanel.setOpaque(false);
				}
				BG_TBottomBorderScrollPane scrollPane = new BG_TBottomBorderScrollPane(mParametersPanel);
				scrollPane.setBottomContentBorder(BG_TBorderFactory.createDefaultBottomContentBorder());
				scrollPane.setHorizontalScrollBarPolicy(
						ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
				scrollPane.setVerticalScrollBarPolicy(
						ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

				// The panel's window becomes the owner of the modal dialog.
				Window parent = SwingUtilities.getWindowAncestor(PALProcessorPanel.this);
				BG_TOptionDialog dialog = new BG_TOptionDialog(parent);
				dialog.setModal(true);
				dialog.setTitle(Msg.getString("PALProcessor.OptionsTitle"));
				dialog.setContentInsets(new Insets(0, 0, 0, 0));
				dialog.setContent(scrollPane);
				dialog.getYesButton().setVisible(true);
				dialog.getCancelButton().setVisible(true);
				BG_TSwingUtilities.packScrollableWindow(dialog);
				dialog.setLocationRelativeTo(null);

				// The transaction must begin before the dialog is shown; setVisible blocks until
				// the modal dialog closes. Confirming commits the changes, and any other way of
				// closing rolls them back.
				mParametersTransactionalModel.beginTransaction();
				dialog.setVisible(true);
				if (BG_TOptionPane.Option.YES.equals(dialog.getOption())) {
					mParametersTransactionalModel.commit();
				} else {
					mParametersTransactionalModel.rollback();
				}

				// Drop the scroll pane reference.
				scrollPane = null;
			}
		});

		// Parameter conditions
		mParameterManager = new TGC_TParameterManager();
		// Marks the action-list label invalid whenever the model holds a warning, with the warning
		// as its tooltip.
		mParameterManager.addValidator(actionListContainer.getLabel(),
				new ActionListEditValidator((PALProcessorModel)getModel()));
		ReportFileEditRevealer reportFileRevealer = new ReportFileEditRevealer(((PALProcessorModel)getModel()));
		// The separator and the container share one revealer, so its cached visibility applies to
		// both.
		mParameterManager.addRevealer(separator, reportFileRevealer);
		mParameterManager.addRevealer(reportFileContainer, reportFileRevealer);
	}

	private static class ActionListEditValidator implements TGC_IValidator {
		public ActionListEditValidator(PALProcessorModel model) {
			this.model = model;
		}
		@Override
		public boolean isValid() {
			// Valid exactly when the model's last update left no warning.
			return model.getActionListWarning() == null;
		}
		@Override
		public String getToolTipText() {
			return model.getActionListWarning();
		}
		private PALProcessorModel model;
	}

	private static class ReportFileEditRevealer implements TGC_IRevealer {
		public ReportFileEditRevealer(PALProcessorModel model) {
			this.model = model;
		}
		@Override
		public boolean isVisible() {
			// Computed on the first call only and cached for the life of this revealer.
			if (mEnableReportFileEdit == null) {
				Object enableReportFileEdit = null;
				try {
					String taskName = model.getTaskName();
					// Reads a per-task configuration entry; any failure leaves the value null,
					// which counts as disabled.
					enableReportFileEdit = model.GetProxyProvider().GetConfigServerProxy().Get("Resources/Tasks/" + taskName + "/" + "EnableReportFileEdit");
				} catch (Throwable t) {
				}

				// The field is shown if the configuration value is Boolean.TRUE or a report file
				// is already stored in the options. For example, a missing configuration entry
				// with a stored report file still shows the field.
				mEnableReportFileEdit = Boolean.TRUE.equals(enableReportFileEdit) ||  model.getOptions().containsKey(PALProcessorPanel.OPTION_REPORT_FILE);
			}
			return mEnableReportFileEdit.booleanValue();
		}
		private PALProcessorModel model;
		private Boolean mEnableReportFileEdit = null;
	}

	private static class DebugChangeListener implements PropertyChangeListener {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Prints every model property change, with old and new values, to standard output.
			System.out.println("propertyChange: " + evt.getPropertyName() + " " + evt.getOldValue() + " -> " + evt.getNewValue());
		}
	}

	private void registerPropertyListeners(final PALProcessorModel model) {
		model.addPropertyChangeListener(new DebugChangeListener());
		// Stored parameters belong to the previously selected list, so they and the public
		// parameters are cleared before the panel is rebuilt.
		model.addPropertyChangeListener(OPTION_ACTION_LIST, new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				resetPALParameters();
				model.getPublicParametersModel().clearPublicParameters();
				update();
			}
		});
	}

	private void resetPALParameters() {
		// This fires an event only for the parameters key, so the action-list listener is not
		// triggered again.
		getModel().setOption(OPTION_PARAMETERS, new Hashtable<String, Object>());
	}

	public void update() {
		mActionListEdit.update();
		mPageRangeEdit.update();
		mReportFileEdit.update();

		PALProcessorModel model = (PALProcessorModel)getModel();
		// Uses the field text after the field refresh above, so the model checks the current path.
		model.updateActionListInfo(mActionListEdit.getText());
		// When the list is invalid the description is empty, which leaves the plain label followed
		// by a space.
		mActionListDescription.setText(Msg.getString("PALProcessor.DescriptionLabel") + " " + model.getActionListDescription());
		// Enabled only for a readable list whose parameters are all of a supported version and
		// that has at least one parameter.
		mActionListOptionsButton.setEnabled(model.getActionListHasParameters() && model.getActionListParametersValid());

		// Runs after the model refresh, so the validator sees the new warning.
		mParameterManager.update();

		if (mParametersPanel != null) {
			// The old panel is freed and rebuilt on every update, so it always matches the current
			// parameter list.
			mParametersPanel.BGFree();
			mParametersPanel = null;
		}
		if (model.getActionListHasParameters() && model.getActionListParametersValid()) {
			mParametersPanel = new PALParametersPanel(
					mParametersTransactionalModel, mTemplateModel,
					model.getActionListParameters(), model);
		}

		// The description and the report-file visibility can change the panel's size.
		requestResize();
	}

	private ActionListEditField mActionListEdit;
	private TGC_TTemplateTextField mPageRangeEdit;
	private BG_TInfoTextArea mActionListDescription;
	private BG_TButton mActionListOptionsButton;
	private TGC_TTemplateTextField mReportFileEdit;
	private TGC_TParameterManager mParameterManager;

	// Smart name support
	private SN_TModel mTemplateModel;

	// Parameters dialog
	private TGF_TTransactionalOptionsAdapter mParametersTransactionalModel;
	/**
	 * Null whenever the current action list has no usable parameters.
	 */
	private PALParametersPanel mParametersPanel;
}
