/*
 * Builds a Swing options panel that edits PDF spread-processing settings, each bound by a string
 * key (PROCESS_MODE, BLEED_MODE, MIXED_SPREADS and others) to an options model. The controls are
 * not built in the constructor but on the first update() call. They are then placed in titled
 * groups. A parameter manager holds rules that reveal, conceal, lock or unlock containers
 * depending on the values of other keys. An option-change listener re-applies those rules and
 * requests a resize on every change. The nested model launches tickets through grouped launching.
 */
package com.dorviza.server.processpdfspreads.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ticket.AT_TUnitType;
import com.barco.bg.core.server.ui.Security.Authentication.UserInfo.UserInfo;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.preferences.PL_TPreferenceModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TUnitFormat;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TComboBox;
import com.barco.bg.core.server.ui.tgc.TGC_TFormattedTemplateTextField;
import com.barco.bg.core.server.ui.tgc.TGC_TNumericField;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TCompoundLocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterBox;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterConcealer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterLocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterRevealer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterUnlocker;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class ProcessPDFSpreadsPanel extends TGF_TAbstractOptionsPanel {
	static {
		// Runs once when the class loads, so the database is registered before initialize() calls
		// Loc.translate with keys under the processpdfspreadspanel prefix.
		Loc.addDatabase("processpdfspreadspanel");
	}

	/**
	 * Receives all reveal and lock rules at the end of initialize(). Its update() is called both
	 * from update() and from each option-change event.
	 */
	private TGC_TParameterManager mParameterManager = new TGC_TParameterManager();
	/**
	 * Guards one-time construction. Every control field below stays null until the first update()
	 * call.
	 */
	private boolean mInitialized = false;
	/**
	 * Shared by both distance fields. It is built from the fixed unit "mm" and the user's
	 * preferred distance unit.
	 */
	private SN_TUnitFormat mDistanceFormat;
	private AT_TUnitType mDistanceType;
	/**
	 * Wraps the model's template names and is shared by the two template text fields.
	 */
	private SN_TModel mTemplateModel;

	private TGC_TComboBox mProcessingMode;

	private TGC_TComboBox mReferenceBox;
	private TGC_TFormattedTemplateTextField mReferenceBoxOffset;
	private TGC_TComboBox mBleedMode;
	private TGC_TFormattedTemplateTextField mBleedDistance;

	private TGC_TComboBox mFlowDirection;
	private TGC_TComboBox mFirstSpreadContains;
	private TGC_TCheckBox mEvenNumberOfPages;

	private TGC_TCheckBox mMixedSpreads;
	private TGC_TComboBox mReferencePage;
	private TGC_TNumericField mReferencePageNumber;
	private TGC_TNumericField mNumberOfPagesOnReferencePage;

	/**
	 * The model exists before any control is built. initialize() later reaches it through
	 * getModel().
	 */
	public ProcessPDFSpreadsPanel() {
		super(new OptionsModel());
	}

	@Override
	public boolean isPackable() {
		return true;
	}

	@Override
	public void update() {
		if(!mInitialized) {
			initialize();
			mInitialized = true;
		}

		mProcessingMode.update();

		mReferenceBox.update();
		mReferenceBoxOffset.update();
		mBleedMode.update();
		mBleedDistance.update();

		mFlowDirection.update();
		mFirstSpreadContains.update();
		mEvenNumberOfPages.update();

		mMixedSpreads.update();
		mReferencePage.update();
		mReferencePageNumber.update();
		mNumberOfPagesOnReferencePage.update();

		mParameterManager.update();
	}

	private void initialize() {
		setOpaque(false);
		// Read per current user and cast to String. The same string is used as the format's unit
		// and inside the translation key tgc.units.<unit>.
		String distanceUnit = (String)PL_TPreferenceModel.getInstance().GetPreference(UserInfo.Who(), "DIST_UNIT");
		mTemplateModel = new SN_TModel(getModel().getTemplateNames());
		mDistanceFormat = new SN_TUnitFormat("mm", distanceUnit, Loc.translate("tgc.units."+distanceUnit));
		mDistanceType = new AT_TUnitType(AT_TUnitType.Unit.MM, true);

		// The stored-value vector and the display-string array are matched by index, so both must
		// keep the same order and length. For example, picking the third label stores
		// MAKE_PRINTER_SPREAD under PROCESS_MODE.
		mProcessingMode = new TGC_TComboBox(
			getModel(), "PROCESS_MODE",
			new Vector<String>(Arrays.asList(new String[] {"SPLIT_READER_SPREAD",
				"MAKE_READER_SPREAD", "MAKE_PRINTER_SPREAD"})),
			new String[]{Loc.translate("processpdfspreadspanel.SPLIT_READER_SPREAD"), 
				Loc.translate("processpdfspreadspanel.MAKE_READER_SPREAD"),
				Loc.translate("processpdfspreadspanel.MAKE_PRINTER_SPREAD")});
		// Only the processing mode turns public parameter support off. The other controls instead
		// get a display name from a publishable key.
		mProcessingMode.setAllowPublicParameterSupport(false);

		mReferenceBox = new TGC_TComboBox(
			getModel(), "REFERENCE_BOX",
			new Vector<String>(Arrays.asList(new String[] {"MEDIA_BOX", "CROP_BOX",
				"TRIM_BOX", "BLEED_BOX", "ART_BOX"})),
			new String[]{Loc.translate("processpdfspreadspanel.MEDIA_BOX"),
				Loc.translate("processpdfspreadspanel.CROP_BOX"),
				Loc.translate("processpdfspreadspanel.TRIM_BOX"),
				Loc.translate("processpdfspreadspanel.BLEED_BOX"),
				Loc.translate("processpdfspreadspanel.ART_BOX")});
		mReferenceBox.setDisplayName(Loc.translate("processpdfspreadspanel.publishable.REFERENCE_BOX"));

		mReferenceBoxOffset = new TGC_TFormattedTemplateTextField(
			getModel(), "REFERENCE_BOX_OFFSET", mTemplateModel);
		mReferenceBoxOffset.setDisplayName(Loc.translate("processpdfspreadspanel.publishable.REFERENCE_BOX_OFFSET"));
		mReferenceBoxOffset.setColumns(25);
		mReferenceBoxOffset.setFormat(mDistanceFormat);
		mReferenceBoxOffset.setTypeInfo(mDistanceType);
		// Both distance fields use the same format, type info and width, and both reject an empty
		// value.
		mReferenceBoxOffset.setAllowEmpty(false);

		mBleedMode = new TGC_TComboBox(
			getModel(), "BLEED_MODE",
			new Vector<String>(Arrays.asList(new String[] {"REMOVE", "BLEED_FROM_BLEED_BOX",
				"BLEED_FROM_BLEED_DISTANCE"})),
			new String[]{Loc.translate("processpdfspreadspanel.REMOVE"),
				Loc.translate("processpdfspreadspanel.BLEED_FROM_BLEED_BOX"), 
				Loc.translate("processpdfspreadspanel.BLEED_FROM_BLEED_DISTANCE")});
		mBleedMode.setDisplayName(Loc.translate("processpdfspreadspanel.publishable.BLEED_MODE"));

		mBleedDistance = new TGC_TFormattedTemplateTextField(
			getModel(), "BLEED_DISTANCE", mTemplateModel);
		mBleedDistance.setDisplayName(Loc.translate("processpdfspreadspanel.publishable.BLEED_DISTANCE"));
		mBleedDistance.setColumns(25);
		mBleedDistance.setFormat(mDistanceFormat);
		mBleedDistance.setTypeInfo(mDistanceType);
		mBleedDistance.setAllowEmpty(false);

		mFlowDirection = new TGC_TComboBox(
			getModel(), "FLOW_DIRECTION",
			new Vector<String>(Arrays.asList(new String[] {"LEFT_TO_RIGHT", "RIGHT_TO_LEFT"})),
			new String[]{Loc.translate("processpdfspreadspanel.LEFT_TO_RIGHT"),
				Loc.translate("processpdfspreadspanel.RIGHT_TO_LEFT")});
		mFlowDirection.setDisplayName(Loc.translate("processpdfspreadspanel.publishable.FLOW_DIRECTION"));

		mFirstSpreadContains = new TGC_TComboBox(
			getModel(), "FIRST_SPREAD_CONTAINS",
			new Vector<String>(Arrays.asList(new String[] {"PAGE_1_AND_2", "FIRST_PAGE_ONLY",
				"LAST_AND_FIRST_PAGE"})),
			new String[]{Loc.translate("processpdfspreadspanel.PAGE_1_AND_2"),
				Loc.translate("processpdfspreadspanel.FIRST_PAGE_ONLY"),
				Loc.translate("processpdfspreadspanel.LAST_AND_FIRST_PAGE")});
		mFirstSpreadContains.setDisplayName(Loc.translate("processpdfspreadspanel.publishable.FIRST_SPREAD_CONTAINS"));

		// Unlike the combo boxes, the checkbox constructor takes the translated label before the
		// model key.
		mEvenNumberOfPages = new TGC_TCheckBox(
			getModel(), Loc.translate("processpdfspreadspanel.checkbox.EVEN_NUMBER_OF_PAGES"),
			"EVEN_NUMBER_OF_PAGES");

		mMixedSpreads = new TGC_TCheckBox(
			getModel(), Loc.translate("processpdfspreadspanel.checkbox.MIXED_SPREADS"),
			"MIXED_SPREADS");

		mReferencePage = new TGC_TComboBox(
			getModel(), "REFERENCE_PAGE",
			new Vector<String>(Arrays.asList(new String[] {"AUTO_DETECT", "NUMBER"})),
			new String[]{Loc.translate("processpdfspreadspanel.AUTO_DETECT"),
				Loc.translate("processpdfspreadspanel.NUMBER")});
		mReferencePage.setDisplayName(Loc.translate("processpdfspreadspanel.publishable.REFERENCE_PAGE"));

		// Five columns wide and holds Integer values. Unlike the page-count field below, it gets
		// no minimum here.
		mReferencePageNumber = new TGC_TNumericField(
			getModel(), "REFERENCE_PAGE_NR", 5, Integer.class);
		mReferencePageNumber.setDisplayName(Loc.translate("processpdfspreadspanel.publishable.REFERENCE_PAGE_NR"));

		mNumberOfPagesOnReferencePage = new TGC_TNumericField(
			getModel(), "NR_OF_PAGES_ON_REFERENCE_PAGE", 5, Integer.class);
		mNumberOfPagesOnReferencePage.setDisplayName(Loc.translate("processpdfspreadspanel.publishable.NR_OF_PAGES_ON_REFERENCE_PAGE"));
		mNumberOfPagesOnReferencePage.setMin(1);

		// A single group is passed to every container except the processing-mode container, which
		// gets null.
		TGC_TParameterGroup group = new TGC_TParameterGroup(true);

		// Kept in a local because a lock rule later targets this container. The other containers
		// stored in locals are kept for the same reason.
		TGC_TParameterContainer bleedDistanceC = new TGC_TParameterContainer(group, mBleedDistance,
			Loc.translate("processpdfspreadspanel.label.BLEED_DISTANCE"), true);

		JPanel spreadPositionPanel = new JPanel();
		spreadPositionPanel.setLayout(new BoxLayout(spreadPositionPanel, BoxLayout.PAGE_AXIS));
		spreadPositionPanel.setBorder(BG_TBorderFactory.createDefaultTitledBorder(
			Loc.translate("processpdfspreadspanel.title.SPREAD_POSITION")));
		spreadPositionPanel.add(new TGC_TParameterContainer(group, mReferenceBox,
			Loc.translate("processpdfspreadspanel.label.REFERENCE_BOX")));
		spreadPositionPanel.add(new TGC_TParameterContainer(group, mReferenceBoxOffset,
			Loc.translate("processpdfspreadspanel.label.REFERENCE_BOX_OFFSET"), true));
		spreadPositionPanel.add(new TGC_TParameterContainer(group, mBleedMode,
			Loc.translate("processpdfspreadspanel.label.BLEED_MODE")));
		spreadPositionPanel.add(bleedDistanceC);

		TGC_TParameterContainer firstSpreadContainsC = new TGC_TParameterContainer(
			group, mFirstSpreadContains, Loc.translate("processpdfspreadspanel.label.FIRST_SPREAD_CONTAINS"));
		TGC_TParameterContainer evenNumberOfPagesC = new TGC_TParameterContainer(
			group, mEvenNumberOfPages);

		JPanel spreadStructurePanel = new JPanel();
		spreadStructurePanel.setLayout(new BoxLayout(spreadStructurePanel, BoxLayout.PAGE_AXIS));
		spreadStructurePanel.setBorder(BG_TBorderFactory.createDefaultTitledBorder(
			Loc.translate("processpdfspreadspanel.title.SPREAD_STRUCTURE")));
		spreadStructurePanel.add(new TGC_TParameterContainer(
			group, mFlowDirection, Loc.translate("processpdfspreadspanel.label.FLOW_DIRECTION")));
		spreadStructurePanel.add(firstSpreadContainsC);
		spreadStructurePanel.add(evenNumberOfPagesC);

		// A null label is passed because the checkbox carries its own text.
		TGC_TParameterContainer mixedSpreadsC = new TGC_TParameterContainer(
			group, mMixedSpreads, null);
		// This local is a parameter box that places the reference-page combo and its number field
		// side by side. It is not the mReferenceBox combo.
		TGC_TParameterBox referenceBox = new TGC_TParameterBox();
		referenceBox.add(mReferencePage);
		referenceBox.add(Box.createHorizontalStrut(5));
		referenceBox.add(mReferencePageNumber);
		TGC_TParameterContainer referencePageC = new TGC_TParameterContainer(
			group, referenceBox, Loc.translate("processpdfspreadspanel.label.REFERENCE_PAGE"));
		TGC_TParameterBox nrOfPagesBox = new TGC_TParameterBox();
		nrOfPagesBox.add(mNumberOfPagesOnReferencePage);
		nrOfPagesBox.add(Box.createHorizontalStrut(5));
		nrOfPagesBox.add(new JLabel(Loc.translate("processpdfspreadspanel.sentence.ONE_UPS")));
		TGC_TParameterContainer nrOfPagesOnReferencePageC = new TGC_TParameterContainer(
			group, nrOfPagesBox, Loc.translate("processpdfspreadspanel.label.NR_OF_PAGES_ON_REFERENCE_PAGE"));

		JPanel mixedSpreadsPanel = new JPanel();
		mixedSpreadsPanel.setLayout(new BoxLayout(mixedSpreadsPanel, BoxLayout.PAGE_AXIS));
		// The 7-pixel empty top border matches the 7-pixel strut that separates the position and
		// structure panels.
		mixedSpreadsPanel.setBorder(new CompoundBorder(new EmptyBorder(7, 0, 0, 0),
			BG_TBorderFactory.createDefaultTitledBorder(
				Loc.translate("processpdfspreadspanel.title.MIXED_SPREADS"))));
		mixedSpreadsPanel.add(mixedSpreadsC);
		mixedSpreadsPanel.add(referencePageC);
		mixedSpreadsPanel.add(nrOfPagesOnReferencePageC);

		JPanel mainPanel = new JPanel();
		mainPanel.setOpaque(false);
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.PAGE_AXIS));
		mainPanel.add(new TGC_TParameterContainer(null, mProcessingMode,
			Loc.translate("processpdfspreadspanel.label.PROCESS_MODE")));
		mainPanel.add(spreadPositionPanel);
		mainPanel.add(Box.createVerticalStrut(7));
		mainPanel.add(spreadStructurePanel);
		mainPanel.add(mixedSpreadsPanel);

		// Adding mainPanel at NORTH keeps it at its preferred height instead of stretching it to
		// fill the panel.
		this.setLayout(new BorderLayout(5, 5));
		this.add(mainPanel, BorderLayout.NORTH);

		((TGF_TDefaultOptionsModel)getModel()).addOptionChangeListener(new OptionChangedHandler());

		// The bleed distance container is tied to BLEED_MODE having the value
		// BLEED_FROM_BLEED_DISTANCE.
		mParameterManager.addLocker(bleedDistanceC,
			new TGC_TParameterUnlocker(getModel(), "BLEED_MODE", "BLEED_FROM_BLEED_DISTANCE"));

		// A concealer is registered through addRevealer. Its condition is PROCESS_MODE equal to
		// MAKE_PRINTER_SPREAD.
		mParameterManager.addRevealer(firstSpreadContainsC,
			new TGC_TParameterConcealer(getModel(), "PROCESS_MODE", "MAKE_PRINTER_SPREAD"));

		// This container carries two independent rules: a reveal rule on PROCESS_MODE and a lock
		// rule on FIRST_SPREAD_CONTAINS.
		mParameterManager.addRevealer(evenNumberOfPagesC,
			new TGC_TParameterRevealer(getModel(), "PROCESS_MODE", "SPLIT_READER_SPREAD"));
		mParameterManager.addLocker(evenNumberOfPagesC,
			new TGC_TParameterLocker(getModel(), "FIRST_SPREAD_CONTAINS", "PAGE_1_AND_2"));

		mParameterManager.addRevealer(mixedSpreadsC,
			new TGC_TParameterRevealer(getModel(), "PROCESS_MODE", "SPLIT_READER_SPREAD"));

		mParameterManager.addRevealer(referencePageC,
			new TGC_TParameterRevealer(getModel(), "PROCESS_MODE", "SPLIT_READER_SPREAD"));
		// Each of the two containers in the mixed-spreads group gets a reveal rule on the split
		// mode and a lock rule tied to MIXED_SPREADS being false.
		mParameterManager.addLocker(referencePageC,
			new TGC_TParameterLocker(getModel(), "MIXED_SPREADS", Boolean.FALSE));

		mParameterManager.addRevealer(nrOfPagesOnReferencePageC,
			new TGC_TParameterRevealer(getModel(), "PROCESS_MODE", "SPLIT_READER_SPREAD"));
		mParameterManager.addLocker(nrOfPagesOnReferencePageC,
			new TGC_TParameterLocker(getModel(), "MIXED_SPREADS", Boolean.FALSE));

		// Targets the number field itself rather than its container. The field therefore falls
		// under its container's rules and also under this OR combination of REFERENCE_PAGE equal
		// to NUMBER and MIXED_SPREADS equal to false.
		mParameterManager.addLocker(mReferencePageNumber,
			new TGC_TCompoundLocker(new TGC_TParameterUnlocker(getModel(), "REFERENCE_PAGE", "NUMBER"),
				new TGC_TParameterLocker(getModel(), "MIXED_SPREADS", Boolean.FALSE), TGC_TCompoundLocker.Operator.OR));

		// The whole mixed-spreads panel has the same reveal condition as the containers inside it.
		mParameterManager.addRevealer(mixedSpreadsPanel,
			new TGC_TParameterRevealer(getModel(), "PROCESS_MODE", "SPLIT_READER_SPREAD"));
	}

	/**
	 * Enables public parameters for all options in this model.
	 */
	private static class OptionsModel extends TGF_TDefaultOptionsModel {
		public OptionsModel() {
			setAllowPublicParameters(true);
		}

		@Override
		public AT_TTicket[] TicketsToLaunch(BG_TFileInfo[] infos, AT_TTicket ticket, TGFS_ITaskLaunchOptionsModel taskLaunchOptionsModel) {
			return GroupedLaunching(infos, ticket, taskLaunchOptionsModel);
		}
	}

	/**
	 * Non-static so it can reach the enclosing panel's parameter manager.
	 */
	private class OptionChangedHandler implements TGF_IOptionChangeListener {
		@Override
		public void optionChange(TGF_TOptionChangeEvent anEvent) {
			mParameterManager.update();
			// Revealing or concealing containers changes the panel's preferred size, so a resize
			// is requested after the rules run.
			requestResize();
		}
	}
}
