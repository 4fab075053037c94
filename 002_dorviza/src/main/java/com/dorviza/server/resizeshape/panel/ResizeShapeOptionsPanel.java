/*
 * Builds, on the first call to update, a tabbed form of distance fields for dimensions, seals and
 * package content, plus a bag type combo box and an info text, all bound to option keys of the
 * panel's own options model. Each field shares one template model, one non-negative millimetre
 * format shown in the user's preferred distance unit, and one unit type. A parameter manager holds
 * one concealer per hideable container, and each concealer hides its container while the "BagType"
 * option matches one of its listed values. A listener on the model reruns the manager after every
 * option change, so visibility follows the combo box selection.
 */
package com.dorviza.server.resizeshape.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ticket.AT_TUnitType;
import com.barco.bg.core.server.ui.Security.Authentication.UserInfo.UserInfo;
import com.barco.bg.core.server.ui.general.BG_TInfoTextArea;
import com.barco.bg.core.server.ui.general.BG_TTabbedPane;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBox;
import com.barco.bg.core.server.ui.general.preferences.PL_TPreferenceModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TUnitFormat;
import com.barco.bg.core.server.ui.tgc.TGC_TComboBox;
import com.barco.bg.core.server.ui.tgc.TGC_TFormattedTemplateTextField;
import com.barco.bg.core.server.ui.tgc.panel.TGC_IRevealer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;

public class ResizeShapeOptionsPanel extends TGF_TAbstractOptionsPanel
{
	/**
	 * Guards the one-time build in update; it is set only after initialize returns, so an
	 * exception there leaves the panel to be rebuilt on the next call.
	 */
	private boolean                    mInitialized = false;
	private SN_TModel                  mTemplateModel;
	/**
	 * Shared by every distance field, so a change to it affects all thirteen fields at once.
	 */
	private SN_TUnitFormat             mPositiveDistanceFormat;
	private AT_TUnitType               mDistanceType;
	private TGC_TFormattedTemplateTextField mWidth;
	private TGC_TFormattedTemplateTextField mLength;
	private TGC_TFormattedTemplateTextField mSideLength;
	private TGC_TFormattedTemplateTextField mDepth;
	private TGC_TFormattedTemplateTextField mTopSeal;
	private TGC_TFormattedTemplateTextField mBottomSeal;
	private TGC_TFormattedTemplateTextField mSideSeal;
	private TGC_TFormattedTemplateTextField mLeftSeal;
	private TGC_TFormattedTemplateTextField mRightSeal;
	private TGC_TFormattedTemplateTextField mBackSeal;
	private TGC_TFormattedTemplateTextField mPackageContentWidth;
	private TGC_TFormattedTemplateTextField mPackageContentLength;
	private TGC_TFormattedTemplateTextField mPackageContentDepth;
	/**
	 * Stays null until the first update, so update and OptionChangeHandler must not run before
	 * initialize.
	 */
	private TGC_TParameterManager          mParameterManager;

	static { Loc.addDatabase("resizeshapepanel"); }

	public ResizeShapeOptionsPanel()
	{
		super(new OptionsModel());
	}

	/**
	 * The first call builds the components; every later call only refreshes the fields and
	 * reapplies visibility.
	 */
	public void update()
	{
		if (!mInitialized)
		{
			// BagType is reset to "" on every first build, which selects the "all bag types" entry
			// so no container starts hidden; SideLength is seeded only through setOptionIfAbsent.
			getModel().setOption("BagType", "");
			getModel().setOptionIfAbsent("SideLength", "");
			// Must precede the field updates below, because the field references are null until
			// initialize assigns them.
			initialize();
			mInitialized = true;
		}

		mWidth.update();
		mLength.update();
		mSideLength.update();
		mDepth.update();
		mTopSeal.update();
		mBottomSeal.update();
		mSideSeal.update();
		mLeftSeal.update();
		mRightSeal.update();
		mBackSeal.update();
		mPackageContentWidth.update();
		mPackageContentLength.update();
		mPackageContentDepth.update();

		// Runs after the fields are refreshed so hidden or shown containers reflect the current
		// BagType option.
		mParameterManager.update();
	}

	public boolean isPackable()
	{
		return true;
	}

	private void initialize()
	{
		String                    distanceUnit;
		TGC_TParameterGroup        dimensionGroup;
		TGC_TParameterGroup        sealGroup;
		TGC_TParameterGroup        packageContentGroup;
		TGC_TParameterContainer    widthContainer;
		TGC_TParameterContainer    lengthContainer;
		TGC_TParameterContainer    sideLengthContainer;
		TGC_TParameterContainer    depthContainer;
		TGC_TParameterContainer    topSealContainer;
		TGC_TParameterContainer    bottomSealContainer;
		TGC_TParameterContainer    sideSealContainer;
		TGC_TParameterContainer    leftSealContainer;
		TGC_TParameterContainer    rightSealContainer;
		TGC_TParameterContainer    backSealContainer;
		TGC_TParameterContainer    packageContentWidthContainer;
		TGC_TParameterContainer    packageContentLengthContainer;
		TGC_TParameterContainer    packageContentDepthContainer;
		BG_TPageBox dimensionsBox;
		BG_TPageBox sealsBox;
		BG_TPageBox packageContentBox;
		BG_TTabbedPane            pane;
		Vector                    bagTypeValues;
		String[]                   bagTypeNames;
		TGC_TComboBox              bagTypeBox;
		TGC_TParameterGroup        bagTypeGroup;
		TGC_TParameterContainer    bagTypeContainer;
		TGC_TParameterContainer    infoContainer;

		// The preference value serves both as the display unit code and as the suffix of the
		// "tgc.units." translation key for its label.
		distanceUnit = (String)PL_TPreferenceModel.getInstance().GetPreference(UserInfo.Who(), "DIST_UNIT");

		// Must be created before any call to createPositiveDistanceTextField, which passes it to
		// every field.
		mTemplateModel = new SN_TModel(getModel().getTemplateNames());

		mPositiveDistanceFormat = new SN_TUnitFormat("mm", distanceUnit, Loc.translate("tgc.units." + distanceUnit));
		// A minimum of 0 keeps each distance field from accepting negative values.
		mPositiveDistanceFormat.setMinimumValue(0);

		mDistanceType = new AT_TUnitType(AT_TUnitType.Unit.MM, true);

		// Field creation must follow the three assignments above, since each field reads the
		// template model, format and type fields at construction.
		mWidth       = createPositiveDistanceTextField("Width"          , Loc.translate("resizeshapepanel.publishable.Width"));
		mLength      = createPositiveDistanceTextField("Length"         , Loc.translate("resizeshapepanel.publishable.Length"));
		mSideLength  = createPositiveDistanceTextField("SideLength"     , Loc.translate("resizeshapepanel.publishable.SideLength"));
		mDepth       = createPositiveDistanceTextField("Depth"          , Loc.translate("resizeshapepanel.publishable.Depth"));
		mTopSeal     = createPositiveDistanceTextField("TopSeal"        , Loc.translate("resizeshapepanel.publishable.TopSeal"));
		mBottomSeal  = createPositiveDistanceTextField("BottomSeal"     , Loc.translate("resizeshapepanel.publishable.BottomSeal"));
		mSideSeal    = createPositiveDistanceTextField("SideSeal"       , Loc.translate("resizeshapepanel.publishable.SideSeal"));
		mLeftSeal    = createPositiveDistanceTextField("LeftSeal"       , Loc.translate("resizeshapepanel.publishable.LeftSeal"));
		mRightSeal   = createPositiveDistanceTextField("RightSeal"      , Loc.translate("resizeshapepanel.publishable.RightSeal"));
		mBackSeal    = createPositiveDistanceTextField("BackSeal"       , Loc.translate("resizeshapepanel.publishable.BackSeal"));
		mPackageContentWidth = createPositiveDistanceTextField("PackageContentWidth", Loc.translate("resizeshapepanel.publishable.PackageContentWidth"));
		mPackageContentLength= createPositiveDistanceTextField("PackageContentLength", Loc.translate("resizeshapepanel.publishable.PackageContentLength"));
		mPackageContentDepth = createPositiveDistanceTextField("PackageContentDepth", Loc.translate("resizeshapepanel.publishable.PackageContentDepth"));

		dimensionGroup = new TGC_TParameterGroup(true);
		sealGroup = new TGC_TParameterGroup(true);
		packageContentGroup = new TGC_TParameterGroup(true);
		// Each container pairs a field with its group and label; the containers, not the fields,
		// are what the parameter manager later shows or hides.
		widthContainer       = new TGC_TParameterContainer(dimensionGroup    , mWidth      , Loc.translate("resizeshapepanel.label.Width"          ), true);
		lengthContainer      = new TGC_TParameterContainer(dimensionGroup    , mLength     , Loc.translate("resizeshapepanel.label.Length"         ), true);
		sideLengthContainer  = new TGC_TParameterContainer(dimensionGroup    , mSideLength , Loc.translate("resizeshapepanel.label.SideLength"     ), true);
		depthContainer       = new TGC_TParameterContainer(dimensionGroup    , mDepth      , Loc.translate("resizeshapepanel.label.Depth"          ), true);
		topSealContainer     = new TGC_TParameterContainer(sealGroup, mTopSeal    , Loc.translate("resizeshapepanel.label.TopSeal"        ), true);
		bottomSealContainer  = new TGC_TParameterContainer(sealGroup, mBottomSeal , Loc.translate("resizeshapepanel.label.BottomSeal"     ), true);
		sideSealContainer    = new TGC_TParameterContainer(sealGroup, mSideSeal   , Loc.translate("resizeshapepanel.label.SideSeal"       ), true);
		leftSealContainer    = new TGC_TParameterContainer(sealGroup, mLeftSeal   , Loc.translate("resizeshapepanel.label.LeftSeal"       ), true);
		rightSealContainer   = new TGC_TParameterContainer(sealGroup, mRightSeal  , Loc.translate("resizeshapepanel.label.RightSeal"      ), true);
		backSealContainer    = new TGC_TParameterContainer(sealGroup, mBackSeal   , Loc.translate("resizeshapepanel.label.BackSeal"       ), true);
		packageContentWidthContainer    = new TGC_TParameterContainer(packageContentGroup, mPackageContentWidth   , Loc.translate("resizeshapepanel.label.PackageContentWidth"    ), true);
		packageContentLengthContainer   = new TGC_TParameterContainer(packageContentGroup, mPackageContentLength  , Loc.translate("resizeshapepanel.label.PackageContentLength"   ), true);
		packageContentDepthContainer    = new TGC_TParameterContainer(packageContentGroup, mPackageContentDepth   , Loc.translate("resizeshapepanel.label.PackageContentDepth"    ), true);

		// The three boxes below become the tab pages, each holding the containers of one group in
		// the order added.
		dimensionsBox = new BG_TPageBox();
        	dimensionsBox.setBorder(BG_TBorderFactory.createDefaultTabBorder());
		dimensionsBox.add(widthContainer);
		dimensionsBox.add(lengthContainer);
		dimensionsBox.add(sideLengthContainer);
		dimensionsBox.add(depthContainer);

		sealsBox = new BG_TPageBox();
        	sealsBox.setBorder(BG_TBorderFactory.createDefaultTabBorder());
		sealsBox.add(topSealContainer);
		sealsBox.add(bottomSealContainer);
		sealsBox.add(sideSealContainer);
		sealsBox.add(leftSealContainer);
		sealsBox.add(rightSealContainer);
		sealsBox.add(backSealContainer);

		packageContentBox = new BG_TPageBox();
        	packageContentBox.setBorder(BG_TBorderFactory.createDefaultTabBorder());
		packageContentBox.add(packageContentWidthContainer);
		packageContentBox.add(packageContentLengthContainer);
		packageContentBox.add(packageContentDepthContainer);

		pane = new BG_TTabbedPane();
		pane.add(Loc.translate("resizeshapepanel.tab.Dimensions"), dimensionsBox);
		pane.add(Loc.translate("resizeshapepanel.tab.Seals"), sealsBox);
		pane.add(Loc.translate("resizeshapepanel.tab.PackageContent"), packageContentBox);

		// Values and display names are parallel by index, so a new bag type must be inserted at
		// the same position in both arrays; for example, index 2 pairs "Plw" with the
		// "bagtype.Plw" text. Index 0 ("") is the "all bag types" entry, and index 1 is the
		// separator, which has an empty name.
		bagTypeValues = new Vector(Arrays.asList(new String[] { "", TGC_TComboBox.sSeparator, "Plw", "Guss", "Pch", "Tetra", "Q", "Qwb", "Sach", "2PSach", "Fbot", "Diap" }));
		bagTypeNames = new String[] {
			Loc.translate("resizeshapepanel.bagtype.AllBagTypes"),
			"",
			Loc.translate("resizeshapepanel.bagtype.Plw"),
			Loc.translate("resizeshapepanel.bagtype.Guss"),
			Loc.translate("resizeshapepanel.bagtype.Pch"),
			Loc.translate("resizeshapepanel.bagtype.Tetra"),
			Loc.translate("resizeshapepanel.bagtype.Q"),
			Loc.translate("resizeshapepanel.bagtype.Qwb"),
			Loc.translate("resizeshapepanel.bagtype.Sach"),
			Loc.translate("resizeshapepanel.bagtype.2PSach"),
			Loc.translate("resizeshapepanel.bagtype.Fbot"),
			Loc.translate("resizeshapepanel.bagtype.Diap") };
		// The combo box reads and writes its selection under the "BagType" key, which is the key
		// every ParameterConcealer queries.
		bagTypeBox = new TGC_TComboBox(getModel(), "BagType", bagTypeValues, bagTypeNames);
		// Public parameter support is switched off for this box, even though OptionsModel allows
		// public parameters for the panel.
		bagTypeBox.setAllowPublicParameterSupport(false);
		bagTypeGroup = new TGC_TParameterGroup(true);
		bagTypeContainer = new TGC_TParameterContainer(bagTypeGroup, bagTypeBox, Loc.translate("resizeshapepanel.label.ShowParametersFor"));
		// Passes a null label, so the info text occupies the container without a caption.
		infoContainer = new TGC_TParameterContainer(bagTypeGroup, new BG_TInfoTextArea(Loc.translate("resizeshapepanel.info.BagTypes")), null, true);
		infoContainer.setBorder(TGC_TParameterContainer.NO_BORDER);

		// Stacks the panel vertically: tabs, a 13-pixel gap, the bag type selector, then the info
		// text.
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		add(pane);
		add(Box.createVerticalStrut(13));
		add(bagTypeContainer);
		add(infoContainer);

		mParameterManager = new TGC_TParameterManager();

		// Width, length and bottom seal have no concealer and are always shown. For example,
		// BagType "Tetra" hides side length, depth, side seal, left and right seals and all three
		// package content fields, leaving width, length, top, bottom and back seals. BagType ""
		// matches no list and hides nothing.
		mParameterManager.addRevealer(sideLengthContainer      , new ParameterConcealer("Plw", "Guss", "Pch", "Tetra", "Q", "Qwb", "Sach", "2PSach", "Diap"));
		mParameterManager.addRevealer(depthContainer      , new ParameterConcealer("Plw", "Tetra", "Sach", "2PSach"));
		mParameterManager.addRevealer(topSealContainer    , new ParameterConcealer("Diap"));
		mParameterManager.addRevealer(sideSealContainer   , new ParameterConcealer("Plw", "Guss", "Tetra", "Sach", "2PSach", "Diap"));
		mParameterManager.addRevealer(leftSealContainer   , new ParameterConcealer("Plw", "Guss", "Pch", "Tetra", "Q", "Qwb", "Fbot", "Diap"));
		mParameterManager.addRevealer(rightSealContainer  , new ParameterConcealer("Plw", "Guss", "Pch", "Tetra", "Q", "Qwb", "Fbot", "Diap"));
		mParameterManager.addRevealer(backSealContainer   , new ParameterConcealer("Pch", "Q", "Sach", "2PSach", "Fbot", "Diap"));
		mParameterManager.addRevealer(packageContentWidthContainer , new ParameterConcealer("Pch", "Tetra"));
		mParameterManager.addRevealer(packageContentLengthContainer, new ParameterConcealer("Pch", "Tetra"));
		// After registration, an OptionChangeHandler is attached to the model so these concealers
		// are re-evaluated on each option change.
		mParameterManager.addRevealer(packageContentDepthContainer , new ParameterConcealer("Pch", "Tetra"));

		((TGF_TDefaultOptionsModel)getModel()).addOptionChangeListener(new OptionChangeHandler());
	}

	/**
	 * Depends on mTemplateModel, mPositiveDistanceFormat and mDistanceType already being set, so
	 * it may only be called from initialize after those assignments.
	 */
	private TGC_TFormattedTemplateTextField createPositiveDistanceTextField(String name, String displayName)
    {
		TGC_TFormattedTemplateTextField    field;

		field = new TGC_TFormattedTemplateTextField(getModel(), name, mTemplateModel);
		field.setColumns(25);
		field.setFormat(mPositiveDistanceFormat);
		field.setTypeInfo(mDistanceType);
		field.setDisplayName(displayName);
		// The placeholder text appears while the field has no value.
		field.setPlaceholderText(Loc.translate("resizeshapepanel.placeholder.FromInputFile"));

		return field;
	}

	// Hides a parameter while one of the given bag types is selected.
	private class ParameterConcealer implements TGC_IRevealer
	{
		/**
		 * Copied from the varargs array into a new list, so the concealer keeps its own list of
		 * bag types.
		 */
		private List mBagTypes;

		public ParameterConcealer(String ... bagTypes)
		{
			mBagTypes = new ArrayList(Arrays.asList(bagTypes));
		}

		/**
		 * Reads BagType on each call instead of caching it, so the result always matches the
		 * model's current selection.
		 */
		public boolean isVisible()
		{
			String    option;

			// A non-String option value would fail this cast with a ClassCastException, while a
			// null value passes the cast and is simply not found in the list.
			option = (String)getModel().getOption("BagType");

			// Matching uses equals, so the value must equal a listed bag type exactly, including
			// case.
			if (mBagTypes.contains(option))
			{
				return false;
			}
			else
			{
				return true;
			}
		}
	}

	/**
	 * Reacts to any option change, not only BagType, and reruns the whole parameter manager each
	 * time.
	 */
	private class OptionChangeHandler implements TGF_IOptionChangeListener
	{
		public void optionChange(TGF_TOptionChangeEvent event)
		{
			mParameterManager.update();
		}
	}

	private static class OptionsModel extends TGF_TDefaultOptionsModel
	{
		public OptionsModel()
		{
			super();

			// Allows public parameters for the whole model, while the bag type box alone opts out
			// of them in initialize.
			setAllowPublicParameters(true);
		}

		/**
		 * Passes the selected files, ticket and job options unchanged to the inherited
		 * GroupedLaunching and returns its tickets.
		 */
		public AT_TTicket[]    TicketsToLaunch(BG_TFileInfo[] selectedFiles, AT_TTicket ticket, TGFS_ITaskLaunchOptionsModel jobOptionsModel)
		{
			return GroupedLaunching(selectedFiles, ticket, jobOptionsModel);
		}
	}
}
