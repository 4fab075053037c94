/*
 * Builds the Optimize PDF document card: six checkboxes and a minimum line width field, each bound
 * by option key to the model it reads and writes. The constructor lays out the widgets and
 * registers a locker that ties the width box to the increase-line-width option. It also adds a
 * model listener that re-runs that locker whenever any option changes. update() refreshes every
 * widget from the model and then the locker. hasSettings() reports whether any checkbox option is
 * on.
 */
package com.dorviza.server.palprocessor.optimizepdf;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.Security.Authentication.UserInfo.UserInfo;
import com.barco.bg.core.server.ui.general.preferences.PL_TPreferenceModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TUnitFormat;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TFormattedTemplateTextField;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterBox;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterLocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

/**
 * Optimize PDF document setup panel
 */
public class OptimizeDocumentPanel extends ICardPanel {

	/**
	 * Option keys shared with OptimizePDFModel, whose update() defaults the six checkbox options
	 * to Boolean.FALSE and the minimum line width to the string "0.1".
	 */
	static final String OPTION_MERGE_PATH_TEXT = "OPTPDF_MERGE_PATH_TEXT"; //$NON-NLS-1$
	static final String OPTION_CONTOURIZE_TEXT = "OPTPDF_CONTOURIZE_TEXT"; //$NON-NLS-1$
	static final String OPTION_OUTLINE_STROKES = "OPTPDF_OUTLINE_STROKES"; //$NON-NLS-1$
	static final String OPTION_APPLY_CLIPPING_MASKS = "OPTPDF_APPLY_CLIPPING_MASKS"; //$NON-NLS-1$
	static final String OPTION_CLEAN_GROUPS_MASKS = "OPTPDF_CLEAN_GROUPS_MASKS"; //$NON-NLS-1$
	static final String OPTION_INCREASE_LINE_WIDTH = "OPTPDF_INCREASE_LINE_WIDTH"; //$NON-NLS-1$
	static final String OPTION_MINIMUM_LINE_WIDTH = "OPTPDF_MINIMUM_LINE_WIDTH"; //$NON-NLS-1$

	private TGC_TCheckBox mContourizeText;
	private TGC_TCheckBox mMergePathText;
	private TGC_TCheckBox mOutlineStrokes;
	private TGC_TCheckBox mApplyClips;
	private TGC_TCheckBox mCleanGroupsMasks;

	private TGC_TCheckBox mIncreaseLineWidth;
	private TGC_TFormattedTemplateTextField mMinimumLineWidth;

	/**
	 * Holds the locker registered at the end of the constructor and re-evaluates it on each
	 * update() call.
	 */
	private TGC_TParameterManager mParameterManager = new TGC_TParameterManager();

	/**
	 * Constructor
	 * 
	 * @param model Model
	 * @param snModel SN model
	 */
	public OptimizeDocumentPanel(OptimizePDFModel model, SN_TModel snModel) {
		super(model, snModel);

		// Text
		mMergePathText = new TGC_TCheckBox(getModel(),
										   Loc.translate("optpdf.checkbox.MERGE_PATH_TEXT"),
										   OPTION_MERGE_PATH_TEXT);
		mContourizeText = new TGC_TCheckBox(getModel(), 
											Loc.translate("optpdf.checkbox.CONTOURIZE_TEXT"),
											OPTION_CONTOURIZE_TEXT);
		
		// Vectors
		mOutlineStrokes = new TGC_TCheckBox(getModel(),
											Loc.translate("optpdf.checkbox.OUTLINE_STROKES"),
											OPTION_OUTLINE_STROKES);
		mApplyClips = new TGC_TCheckBox(getModel(),
										Loc.translate("optpdf.checkbox.APPLY_CLIPS"),
										OPTION_APPLY_CLIPPING_MASKS);
		mCleanGroupsMasks = new TGC_TCheckBox(getModel(),
											Loc.translate("optpdf.checkbox.CLEAN_GROUPS_MASKS"),
											OPTION_CLEAN_GROUPS_MASKS);
		
		// Line Width
		mIncreaseLineWidth = new TGC_TCheckBox(getModel(),
											   Loc.translate("optpdf.checkbox.INCREASE_LINE_WIDTH"),
											   OPTION_INCREASE_LINE_WIDTH);

		// Reads the current user's distance unit preference; the cast fails if the stored
		// preference is not a String.
		String distUnit = (String)PL_TPreferenceModel.getInstance().GetPreference(UserInfo.Who(), "DIST_UNIT");
		// Pairs the fixed "mm" with the user's unit; the unit label comes from the key
		// "tgc.units." followed by that unit.
		SN_TUnitFormat unitFormat = new SN_TUnitFormat("mm", distUnit, Loc.translate("tgc.units." + distUnit));

		mMinimumLineWidth = new TGC_TFormattedTemplateTextField(getModel(), OPTION_MINIMUM_LINE_WIDTH, getSNModel(), 0);
		mMinimumLineWidth.setDisplayName(Loc.translate("optpdf.publishable.MINIMUM_LINE_WIDTH"));
		mMinimumLineWidth.setFormat(unitFormat);
		mMinimumLineWidth.setColumns(25);

		TGC_TParameterBox minimumLineWidthBox = new TGC_TParameterBox();
		minimumLineWidthBox.add(new JLabel(Loc.translate("optpdf.label.MINIMUM_LINE_WIDTH")));
		minimumLineWidthBox.add(Box.createHorizontalStrut(5));
		minimumLineWidthBox.add(mMinimumLineWidth);

		TGC_TParameterBox lineWidthBox = new TGC_TParameterBox();
		lineWidthBox.add(mIncreaseLineWidth);
		// The 25-pixel strut (5 * 5) is five times the gap used inside the minimum width box.
		lineWidthBox.add(Box.createHorizontalStrut(5 * 5));
		lineWidthBox.add(minimumLineWidthBox);

		// Gather everything in one parameter group
		TGC_TParameterGroup group = new TGC_TParameterGroup(true);
		// Every container shares one group, so all rows belong to one parameter group.
		TGC_TParameterContainer container = new TGC_TParameterContainer(group, mContourizeText);

		// Rows stack top to bottom in add order: merge, contourize, line width, outline strokes,
		// clean groups, clips. This order differs from the field order.
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

		add(new TGC_TParameterContainer(group, mMergePathText));
		add(container);
		add(new TGC_TParameterContainer(group, lineWidthBox));
		add(new TGC_TParameterContainer(group, mOutlineStrokes));
		add(new TGC_TParameterContainer(group, mCleanGroupsMasks));
		add(new TGC_TParameterContainer(group, mApplyClips));

		((TGF_TDefaultOptionsModel)getModel()).addOptionChangeListener(new OptionChangedHandler());

		// Binds the minimum width box to OPTION_INCREASE_LINE_WIDTH with the value Boolean.FALSE;
		// the manager applies this binding on each update.
		mParameterManager.addLocker(minimumLineWidthBox, 
									new TGC_TParameterLocker(getModel(), OPTION_INCREASE_LINE_WIDTH, Boolean.FALSE));
	}

	/* (non-Javadoc)
	 * @see com.dorviza.server.palprocessor.optimizepdf.ICardPanel#update()
	 */
	@Override
	public void update() {
		// Widgets reload their values from the model first; the manager runs last so the lock
		// state uses current values.
		mMergePathText.update();
		mContourizeText.update();
		mApplyClips.update();
		mOutlineStrokes.update();
		mCleanGroupsMasks.update();
		mIncreaseLineWidth.update();
		mMinimumLineWidth.update();

		mParameterManager.update();
	}

	/* (non-Javadoc)
	 * @see com.dorviza.server.palprocessor.optimizepdf.ICardPanel#getTitle()
	 */
	@Override
	public String getTitle() {
		return Loc.translate("optpdf.list.DOCUMENT"); //$NON-NLS-1$
	}

	/**
	 * Returns true as soon as one of the six checkbox options is Boolean.TRUE. A missing or
	 * non-Boolean value counts as off. The minimum line width is not checked, so a changed width
	 * with the checkbox off still gives false.
	 */
	@Override
	public boolean hasSettings() {
		if( Boolean.TRUE.equals(getModel().getOption(OPTION_MERGE_PATH_TEXT))) {
			return true;
		}
		if( Boolean.TRUE.equals(getModel().getOption(OPTION_CONTOURIZE_TEXT))) {
			return true;
		}
		if( Boolean.TRUE.equals(getModel().getOption(OPTION_OUTLINE_STROKES))) {
			return true;
		}
		if( Boolean.TRUE.equals(getModel().getOption(OPTION_APPLY_CLIPPING_MASKS))) {
			return true;
		}
		if( Boolean.TRUE.equals(getModel().getOption(OPTION_CLEAN_GROUPS_MASKS))) {
			return true;
		}
		if( Boolean.TRUE.equals(getModel().getOption(OPTION_INCREASE_LINE_WIDTH))) {
			return true;
		}
		
		// Reached only when all six options are false, absent or not Boolean.
		return false;
	}

	/**
	 * Option handler.
	 */
	private class OptionChangedHandler implements TGF_IOptionChangeListener {

		/* (non-Javadoc)
		 * @see com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener#optionChange(com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent)
		 */
		public void optionChange(TGF_TOptionChangeEvent event) {
			// Only the locker is refreshed here, not the widgets.
			mParameterManager.update();
		}
	}
}
