/*
 * Builds the options panel for a page-splitting step, binding each widget to a named parameter of
 * the options model. The first call to update() creates and lays out the widgets. It also wires a
 * parameter manager that shows mode-specific boxes and locks dependent controls according to
 * current parameter values. Each update() then refreshes every widget from the model, with the
 * manager last. A listener on the model re-runs the manager on every option change, so visibility
 * and locking follow user edits between updates.
 */
package com.dorviza.server.splitpages.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TUInt32;
import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ui.general.BG_TInsetablePanel;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.panel.BG_TOverlayLayout;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBox;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBoxLayout;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TComboBox;
import com.barco.bg.core.server.ui.tgc.TGC_TNumericField;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateText;
import com.barco.bg.core.server.ui.tgc.TGC_TTextField;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TCompoundLocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterLocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterRevealer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;

import java.util.Arrays;
import java.util.Vector;

/************************************************************************************
*
* Filename:     SplitPages_Panel.java
*
* Purpose:      Panel for Split Pages
*
*************************************************************************************/

public class SplitPages_Panel extends TGF_TAbstractOptionsPanel {
	// +=======================================================================

	static {
		// Runs once when the class loads, so the splitpages keys passed to Loc.translate in
		// initialize are registered before lookup; the prepress checkbox keys come from a
		// different prefix.
		Loc.addDatabase("splitpages");
	}

	/****************************************************************
	*
	* OptionsModel
	*
	*/
	private static class OptionsModel extends TGF_TDefaultOptionsModel {
		/**
		* Creates a new option set that allows public parameters
		*/
		public OptionsModel() {
			setAllowPublicParameters(true);
		}
	}

	// ---------------------------------------------------------------------------
	// Members

	private TGC_TParameterManager mParameterManager = new TGC_TParameterManager();
	/**
	 * The widget fields stay null until the first update() runs initialize, so nothing may touch
	 * them before that call.
	 */
	private TGC_TComboBox         mSplitModeForLists;
	private TGC_TNumericField     mGroupSize;
	private TGC_TTemplateText     mNewName;
	private TGC_TTextField        mPageRanges;
	private TGC_TCheckBox         mOutputAsSingleMultiPageDocument;
	private TGC_TCheckBox         mOutputRemainingPages;
	private TGC_TTemplateText     mNewRemainingPagesName;
	private TGC_TCheckBox         mCopyXMPBlob;

	/**
	 * Set only after initialize returns, so if initialize throws, the next update() tries again.
	 */
	private boolean mInitialized = false;

	// +=======================================================================
	/**
	* Constructor
	*/
	public SplitPages_Panel() {
		// OptionsModel extends TGF_TDefaultOptionsModel, which is why the cast on getModel() when
		// registering the change listener succeeds.
		super(new OptionsModel());
	}

	// +=======================================================================
	/**
	* Initialise panel on first call, then refresh all widgets
	*/
	public void update() {
		// Widgets and layout are built lazily here rather than in the constructor, and only once
		// per panel instance.
		if(!mInitialized) {
			initialize();
			mInitialized = true;
		}

		// Widgets refresh from the model first so that the parameter manager, updated last,
		// evaluates its revealers and lockers against the current values.
		mSplitModeForLists.update();
		mGroupSize.update();
		mNewName.update();
		mPageRanges.update();
		mOutputAsSingleMultiPageDocument.update();
		mOutputRemainingPages.update();
		mNewRemainingPagesName.update();
		mCopyXMPBlob.update();
		mParameterManager.update();
	}

	// +=======================================================================
	/**
	* Does this panel want packing?
	*/
	public boolean isPackable() {
		// Always true, so the panel is always reported as wanting packing.
		return true;
	}

	// +=======================================================================
	/**
	* Create controls
	*/

	private void initialize() {
		setOpaque(false);

		// This one template-names object is given to both template text fields, NEW_NAME and
		// NEW_REMAINING_NAME.
		T_TName tnTemplates = getModel().getTemplateNames();

		// --- Widgets

		mSplitModeForLists = new TGC_TComboBox(getModel(), "SPLIT_MODE_FOR_LISTS", new Vector<String>(Arrays.asList(new String[] {
			"SPLIT_PAGES", "SPLIT_IN_GROUPS", "EXTRACT_PAGES"
		})), new String[] {
			Loc.translate("splitpages.SPLIT_PAGES"),
			Loc.translate("splitpages.SPLIT_IN_GROUPS"),
			Loc.translate("splitpages.EXTRACT_PAGES")
		});
		// The combo stores the three constant strings and shows the translated text at the same
		// index. The revealers below compare the parameter against "SPLIT_IN_GROUPS" and
		// "EXTRACT_PAGES", so renaming a constant here requires the same change there;
		// "SPLIT_PAGES" matches neither revealer.
		mSplitModeForLists.setDisplayName(Loc.translate("splitpages.publishable.SPLIT_MODE_FOR_LISTS"));

		// The numeric field's value type is given as BG_TUInt32.class.
		mGroupSize = new TGC_TNumericField(getModel(), "GROUP_SIZE", 5, BG_TUInt32.class);
		mGroupSize.setDisplayName(Loc.translate("splitpages.publishable.GROUP_SIZE"));

		mNewName = new TGC_TTemplateText(getModel(), "NEW_NAME", 30);
		mNewName.setTemplate(tnTemplates);
		mNewName.setDisplayName(Loc.translate("splitpages.publishable.NEW_NAME"));

		mPageRanges = new TGC_TTextField(getModel(), "PAGE_RANGES");
		mPageRanges.setDisplayName(Loc.translate("splitpages.publishable.PAGE_RANGES"));

		// Checkboxes receive their visible label at construction instead of through setDisplayName
		// and a container label.
		mOutputAsSingleMultiPageDocument = new TGC_TCheckBox(getModel(), Loc.translate("prepress.checkbox.OUTPUT_AS_SINGLE_MULTI_PAGE_DOCUMENT"), "OUTPUT_AS_SINGLE_MULTI_PAGE_DOCUMENT");

		mOutputRemainingPages = new TGC_TCheckBox(getModel(), Loc.translate("prepress.checkbox.OUTPUT_REMAINING_PAGES"), "OUTPUT_REMAINING_PAGES");

		mNewRemainingPagesName = new TGC_TTemplateText(getModel(), "NEW_REMAINING_NAME", 30);
		mNewRemainingPagesName.setTemplate(tnTemplates);
		mNewRemainingPagesName.setDisplayName(Loc.translate("splitpages.publishable.NEW_REMAINING_NAME"));

		mCopyXMPBlob = new TGC_TCheckBox(getModel(), Loc.translate("prepress.checkbox.COPY_XMP_BLOB"), "COPY_XMP_BLOB");

		// --- Layout

		// layout hierarchy

		TGC_TParameterGroup group = new TGC_TParameterGroup(true); // All panels in the same group (labels are aligned)
		// Only these five containers are wrapped in page boxes, because only they take part in
		// revealing or locking; the others are added directly to the panel.
		TGC_TParameterContainer parameterGroupSize = new TGC_TParameterContainer(group, mGroupSize, Loc.translate("splitpages.label.GROUP_SIZE"));
		TGC_TParameterContainer parameterPageRanges = new TGC_TParameterContainer(group, mPageRanges, Loc.translate("splitpages.label.PAGE_RANGES"), true);
		TGC_TParameterContainer parameterMultiPageDocument = new TGC_TParameterContainer(group, mOutputAsSingleMultiPageDocument);
		TGC_TParameterContainer parameterRemainingPages = new TGC_TParameterContainer(group, mOutputRemainingPages);
		TGC_TParameterContainer parameterRemainingPagesName = new TGC_TParameterContainer(group, mNewRemainingPagesName, Loc.translate("splitpages.label.NEW_REMAINING_NAME"), true);

		// widgets that appear or disappear at runtime go into BG_TPageBoxes

		setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));
		// Top-level children are added in display order: mode selector, mode-specific overlay,
		// separator, new name, XMP checkbox.
		setLayout(new BG_TPageBoxLayout());

		BG_TPageBox groupSizePageBox = new BG_TPageBox();
		groupSizePageBox.add(parameterGroupSize);

		BG_TPageBox extractPagesPageBox = new BG_TPageBox();
		extractPagesPageBox.add(parameterPageRanges);
		extractPagesPageBox.add(parameterMultiPageDocument);
		extractPagesPageBox.add(parameterRemainingPages);
		extractPagesPageBox.add(parameterRemainingPagesName);

		BG_TInsetablePanel parameterModePanel = new BG_TInsetablePanel();
		parameterModePanel.setOpaque(false);
		// The overlay layout stacks both page boxes in the same area. Each box is revealed by a
		// different value of SPLIT_MODE_FOR_LISTS, so the mode picks which box the area shows.
		parameterModePanel.setLayout(new BG_TOverlayLayout());

		parameterModePanel.add(groupSizePageBox);
		parameterModePanel.add(extractPagesPageBox);

		// Kept outside the overlay so the mode selector stays visible whichever mode is chosen.
		add(new TGC_TParameterContainer(group, mSplitModeForLists, Loc.translate("splitpages.label.SPLIT_MODE_FOR_LISTS"))); // This doesn't go into the overlay pagebox
		add(parameterModePanel);
		add(TGC_TParameterSeparator.createGradientSeparator());
		add(new TGC_TParameterContainer(group, mNewName, Loc.translate("splitpages.label.NEW_NAME"), true));
		add(new TGC_TParameterContainer(group, mCopyXMPBlob));

		// Each revealer ties its page box to one value of SPLIT_MODE_FOR_LISTS. For example,
		// selecting EXTRACT_PAGES matches only the second revealer.
		TGC_TParameterRevealer groupSizePageBoxRevealer = new TGC_TParameterRevealer(getModel(), "SPLIT_MODE_FOR_LISTS", "SPLIT_IN_GROUPS");
		TGC_TParameterRevealer extractPagesPageBoxRevealer = new TGC_TParameterRevealer(getModel(), "SPLIT_MODE_FOR_LISTS", "EXTRACT_PAGES");
		mParameterManager.addRevealer(groupSizePageBox, groupSizePageBoxRevealer);
		mParameterManager.addRevealer(extractPagesPageBox, extractPagesPageBoxRevealer);
		// The remaining-pages checkbox depends on OUTPUT_AS_SINGLE_MULTI_PAGE_DOCUMENT alone. The
		// name field below joins that condition with OUTPUT_REMAINING_PAGES using OR, so either
		// condition applying is enough to lock it.
		mParameterManager.addLocker(parameterRemainingPages, new TGC_TParameterLocker(getModel(), "OUTPUT_AS_SINGLE_MULTI_PAGE_DOCUMENT", Boolean.FALSE));
		mParameterManager.addLocker(parameterRemainingPagesName,
		new TGC_TCompoundLocker(
		new TGC_TParameterLocker(getModel(), "OUTPUT_AS_SINGLE_MULTI_PAGE_DOCUMENT", Boolean.FALSE),
		new TGC_TParameterLocker(getModel(), "OUTPUT_REMAINING_PAGES", Boolean.FALSE),
		TGC_TCompoundLocker.Operator.OR));

		((TGF_TDefaultOptionsModel)getModel()).addOptionChangeListener(new OptionChangedHandler());
	}

	// +=======================================================================
	/**
	* handle events from related widgets
	*/
	private class OptionChangedHandler implements TGF_IOptionChangeListener {

		/**
		 * Only the manager re-runs here, not the widgets. The listener is registered once, because
		 * initialize runs once per panel.
		 */
		public void optionChange(TGF_TOptionChangeEvent e) {
			mParameterManager.update();
		}
	}

}
