/*
 * Builds the Swing options form for the plate cutting path task, with each editor bound to one
 * option key in a single shared options model. The nested model's update migrates the old
 * gap-at-seam key and fills in defaults for missing options. The panel's own update builds all
 * components on its first call, then refreshes every editor from the model. It also re-evaluates
 * the parameter manager's lock and redraws the web direction preview. A change listener registered
 * during that first build repeats the lock and preview refresh on every option change, and the
 * plate circumference field is locked while the circumference option is FromGridOrPageBox.
 */
package com.dorviza.server.palprocessor.createplatecuttingpath;

import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ticket.AT_TUnitType;
import com.barco.bg.core.server.ui.Security.Authentication.UserInfo.UserInfo;
import com.barco.bg.core.server.ui.general.BG_TImageIcon;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.preferences.PL_TPreferenceModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TUnitFormat;
import com.barco.bg.core.server.ui.tgc.TGC_TComboBox;
import com.barco.bg.core.server.ui.tgc.TGC_TFormattedTemplateTextField;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateCheckBox;
import com.barco.bg.core.server.ui.tgc.panel.TGC_ILocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.border.Border;

/**
 * Panel that shows all parameters for the Create Plate Cutting Path task
 * to manipulate. Supports pack/unpack.
 */
public class PALCreatePlateCuttingPathOptionsPanel extends TGF_TAbstractOptionsPanel
{	
	// Panel initialized?
	private boolean						mInitialized		= false;
	
	// Panel options
	public static final String			WEB_DIRECTION						= "CPCP_WebDirection";
	/**
	 * Each key names an entry in the options model, and initialize binds one editor to each;
	 * changing a value changes which stored option the panel reads and writes.
	 */
	public static final String			PLATE_WIDTH							= "CPCP_PlateWidth";
	public static final String			PLATE_HEIGHT						= "CPCP_PlateHeight";
	public static final String			PLATE_CIRCUMFERENCE_OPTION			= "CPCP_PlateCircumferenceOption";
	public static final String			PLATE_CIRCUMFERENCE					= "CPCP_PlateCircumference";
	public static final String			CUTTING_PATHS_STRATEGY				= "CPCP_Strategy";
	public static final String			MINIMUM_KEEPAWAY_DISTANCE			= "CPCP_MinimumKeepAwayDistance";
	public static final String			PREFERRED_KEEPAWAY_DISTANCE			= "CPCP_PreferredKeepAwayDistance";
	public static final String			CORNER_RADIUS_MINIMUM				= "CPCP_MinimumCornerRadius";
	public static final String			CORNER_RADIUS_PREFERRED				= "CPCP_CornerRadius";
	public static final String			GAP_AT_SEAM_MINIMUM					= "CPCP_GapAtSeamMinimum";
	public static final String			GAP_AT_SEAM_PREFERRED				= "CPCP_GapAtSeamPreferred";
	public static final String			CLIP_BLEED_AT						= "CPCP_ClipBleedAt";
	public static final String			USE_THE_SAME_PATH_FOR_ALL_SEPARATIONS = "CPCP_UseTheSamePathForAllSeparations";

	/**
	 * The preview compares against VERTICAL_WEB_DIRECTION with equalsIgnoreCase, so "vertical"
	 * also counts; any other value, null included, shows the horizontal image.
	 */
	public static final String			VERTICAL_WEB_DIRECTION				= "Vertical";
	public static final String			HORIZONTAL_WEB_DIRECTION			= "Horizontal";

	/**
	 * Page box names offered as plate width choices; initialize lists them in this order in the
	 * combo.
	 */
	public static final String			MEDIABOX							= "MediaBox";
	public static final String			CROPBOX								= "CropBox";
	public static final String			BLEEDBOX							= "BleedBox";
	public static final String			TRIMBOX								= "TrimBox";
	public static final String			ARTBOX								= "ArtBox";

	/**
	 * The locker compares against FROM_GRID_OR_PAGEBOX with case-sensitive equals; CUSTOM or any
	 * other value leaves the circumference field unlocked.
	 */
	public static final String			FROM_GRID_OR_PAGEBOX				= "FromGridOrPageBox";
	public static final String			CUSTOM								= "Custom";
	
	/**
	 * CUTTING_PATHS_STRATEGY_OPTIMIZEPLATE is also the value the model's update stores when no
	 * strategy is present.
	 */
	public static final String			CUTTING_PATHS_STRATEGY_OPTIMIZEPLATE	= "OptimizePlate";
	public static final String			CUTTINGPATHSSTRATEGY_PREFERSTAGGER		= "PreferStagger";
	
	/**
	 * PLATE_HEIGHT_REPEAT_LENGTH is the default the model's update stores for PLATE_HEIGHT.
	 */
	public static final String			PLATE_HEIGHT_REPEAT_LENGTH				= "BasedOnRepeatLength";
	public static final String			PLATE_HEIGHT_OPTIMIZE					= "AsSmallAsPossible";

	/**
	 * Constant for the old gap at seam option name.
	 */
	public static final String			OLD_GAP_AT_SEAM							= "CPCP_GapAtSeam";

	// A single unit format for all lengths.
	private	SN_TUnitFormat				mSmartDistanceFormat;
	
	// The GUI
	private	TGC_TSmartCombo				mWebDirection;
	/**
	 * Not bound to any option; only updateWebDirectionPreview sets its icon.
	 */
	private	JLabel						mWebDirectionPreview;
	private TGC_TComboBox				mPlateWidth;
	private TGC_TComboBox				mPlateHeight;
	private	TGC_TComboBox				mPlateCircumferenceOption;
	/**
	 * Wrapped in boxContainer in initialize, and that container is what the parameter manager
	 * locks.
	 */
	private	TGC_TFormattedTemplateTextField	mPlateCircumference;
	private	TGC_TSmartCombo				mCuttingPathsStrategy;
	private TGC_TFormattedTemplateTextField	mMinimumKeepAwayDistance;
	private TGC_TFormattedTemplateTextField	mPreferredKeepAwayDistance;
	private TGC_TFormattedTemplateTextField	mCornerRadiusMinimum;
	private TGC_TFormattedTemplateTextField	mCornerRadiusPreferred;
	private TGC_TFormattedTemplateTextField	mGapAtSeamMinimum;
	private TGC_TFormattedTemplateTextField	mGapAtSeamPreferred;
	private TGC_TFormattedTemplateTextField	mClipBleedAt;
	private TGC_TTemplateCheckBox				mUseTheSamePathForAllSeparations;

	// Parameter manager
	private TGC_TParameterManager		mParameterManager;
	
	/**
	 * Private model class for creating publishable options; renames the old gap at seam
	 * option and fills in defaults for missing options.
	 */
	private static final class PALCreatePlateCuttingPathModel extends TGF_TDefaultOptionsModel
	{
		/**
		 * Works only on keys: values already present are never overwritten, so a stored option
		 * always wins over these defaults.
		 */
		@Override
		public void update()
		{
			// The rename must run before the GAP_AT_SEAM_PREFERRED default; if the default came
			// first, the key would already exist, the rename would be skipped and the old value
			// would stay under OLD_GAP_AT_SEAM.
			Hashtable<String, Object> options = getOptions();
			// Migrates only when the new key is absent; for example {CPCP_GapAtSeam: "3.5"}
			// becomes {CPCP_GapAtSeamPreferred: "3.5"}, while a table holding both keys keeps both
			// untouched.
			if ((!options.containsKey(GAP_AT_SEAM_PREFERRED)) &&
					(options.containsKey(OLD_GAP_AT_SEAM)))
			{
				options.put(GAP_AT_SEAM_PREFERRED, options.get(OLD_GAP_AT_SEAM));
				options.remove(OLD_GAP_AT_SEAM);
			}
			
			// Defaults are stored as strings; no default is filled here for web direction, plate
			// width, circumference option, circumference, the keep-away distances or the preferred
			// corner radius.
			if (!options.containsKey(CUTTING_PATHS_STRATEGY)){
				options.put(CUTTING_PATHS_STRATEGY, CUTTING_PATHS_STRATEGY_OPTIMIZEPLATE);
			}
			
			if (!options.containsKey(GAP_AT_SEAM_PREFERRED)){
				options.put(GAP_AT_SEAM_PREFERRED, "2.0");
			}
			
			if (!options.containsKey(GAP_AT_SEAM_MINIMUM)){
				options.put(GAP_AT_SEAM_MINIMUM, "0.0");
			}
			
			if (!options.containsKey(CORNER_RADIUS_MINIMUM)){
				options.put(CORNER_RADIUS_MINIMUM, "0.0");
			}
			
			if (!options.containsKey(CLIP_BLEED_AT)){
				options.put(CLIP_BLEED_AT, "0.0");
			}
			
			if (!options.containsKey(PLATE_HEIGHT)){
				options.put(PLATE_HEIGHT, PLATE_HEIGHT_REPEAT_LENGTH);
			}
		}

		/**
		 * Returns true unconditionally; the editors' display names are all set from publishable
		 * message keys.
		 */
		public boolean getAllowPublicParameters()
		{
			return true;
		}
	}

	/**
	 * Standard Constructor.
	 */
	public PALCreatePlateCuttingPathOptionsPanel()
	{
		// The model is created per panel instance, and every editor built in initialize receives
		// it through getModel.
		super(new PALCreatePlateCuttingPathModel());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isPackable()
	{
		return true;
	}

	/**
	 * Creates all the GUI components
	 */
	private void initialize()
	{
		// Runs only once, from update, under the mInitialized guard; a second run would add every
		// component again and register a second change listener.
		setOpaque(false);
		
		final TGF_TAbstractOptionsModel		model			= getModel();
		final T_TName						templateNames	= model.getTemplateNames();
		final SN_TModel						smartNames		= new SN_TModel(templateNames);
		final PL_TPreferenceModel			preferenceModel	= PL_TPreferenceModel.getInstance();
		final String						distFormat		= "mm";
		// Unit and precision come from the current user's preferences; both must be present, and
		// DIST_PREC must hold an Integer for the cast and intValue to succeed.
		final String						distUnit		= (String) preferenceModel.GetPreference( UserInfo.Who(), "DIST_UNIT"  );
		final int							distPrec		= ((Integer) preferenceModel.GetPreference(UserInfo.Who(), "DIST_PREC")).intValue();
		// One format instance is shared by all eight distance fields, so changing it here changes
		// how every distance is shown.
		mSmartDistanceFormat = new SN_TUnitFormat(distFormat, distUnit, Msg.getString("tgc.units."+distUnit));
		// Minimum and maximum both get distPrec, which pins the fraction digit count to that one
		// value.
		mSmartDistanceFormat.setMinimumFractionDigits(distPrec);
		mSmartDistanceFormat.setMaximumFractionDigits(distPrec);

		// Create the Web Direction combo box.
		mWebDirection = createWebDirectionCombo(model, WEB_DIRECTION, templateNames);
		// The display name uses a publishable key, separate from the label key passed when the
		// combo is added to its container.
		mWebDirection.setDisplayName(Msg.getString("createplatecuttingpathtask.publishable.webDirection"));

		// Create the web direction preview label with some spacing below it.
		mWebDirectionPreview = new JLabel();
		// Empty border of 4 pixels at the bottom only, with no visible line.
		Border border = BorderFactory.createEmptyBorder(0, 0, 4, 0);
		mWebDirectionPreview.setBorder(border);
		
		// Create the plate circumference combo box.
		Vector<String>	circumferenceOptions						= new Vector<String>(	Arrays.asList( new String[]{ FROM_GRID_OR_PAGEBOX, CUSTOM } ));
		// Values and labels are parallel by index, so a new circumference choice needs its label
		// at the same position or the combo will pair the wrong text with a value.
		String[]		circumferenceOptionsLocalized				= { Msg.getString( "createplatecuttingpathtask.label.plateCircumferenceOption.FromGridOrPageBox" ),
																		Msg.getString( "createplatecuttingpathtask.label.plateCircumferenceOption.custom" ) };
		mPlateCircumferenceOption = new TGC_TComboBox(model, PLATE_CIRCUMFERENCE_OPTION, circumferenceOptions, circumferenceOptionsLocalized);
		// Non-editable, so the option can only take one of the two listed values, which the locker
		// then compares against.
		mPlateCircumferenceOption.setEditable(false);
		mPlateCircumferenceOption.setDisplayName(Msg.getString("createplatecuttingpathtask.publishable.plateCircumferenceOption"));
		mPlateCircumferenceOption.setAutoSelectAllowed(false);

		// Create the plate circumference edit box.
		mPlateCircumference = new TGC_TFormattedTemplateTextField(model, PLATE_CIRCUMFERENCE, smartNames);
		// Same setup as the other distance fields: 30 columns, the shared distance format and a
		// millimetre unit type.
		mPlateCircumference.setColumns(30);
		mPlateCircumference.setFormat(mSmartDistanceFormat);
		mPlateCircumference.setTypeInfo(new AT_TUnitType(AT_TUnitType.Unit.MM, true));
		mPlateCircumference.setDisplayName(Msg.getString("createplatecuttingpathtask.publishable.plateCircumference"));

		// Create the cutting paths strategy combo box.
		mCuttingPathsStrategy = createCuttingPathsStrategyCombo(model, CUTTING_PATHS_STRATEGY, templateNames);
		mCuttingPathsStrategy.setDisplayName(Msg.getString("createplatecuttingpathtask.publishable.cuttingPathsStrategy"));

		
		// Create the plate width combo box.
		Vector<String>	plateWidthOptions					= new Vector<String>(	Arrays.asList( new String[]{ MEDIABOX, CROPBOX, BLEEDBOX, TRIMBOX, ARTBOX } ));
		// Parallel to plateWidthOptions by index: the first label belongs to MEDIABOX, the last to
		// ARTBOX.
		String[]		plateWidthOptionsLocalized			= { Msg.getString( "createplatecuttingpathtask.label.plateWidth.mediaBox" ),
																		Msg.getString( "createplatecuttingpathtask.label.plateWidth.cropBox" ),
																		Msg.getString( "createplatecuttingpathtask.label.plateWidth.bleedBox" ),
																		Msg.getString( "createplatecuttingpathtask.label.plateWidth.trimBox" ),
																		Msg.getString( "createplatecuttingpathtask.label.plateWidth.artBox" ) };
		mPlateWidth = new TGC_TComboBox(model, PLATE_WIDTH, plateWidthOptions, plateWidthOptionsLocalized);
		mPlateWidth.setEditable(false);
		mPlateWidth.setDisplayName(Msg.getString("createplatecuttingpathtask.publishable.plateWidth"));
		mPlateWidth.setAutoSelectAllowed(false);
				
		// Create the plate Height combo box.
		Vector<String>	plateHeightOptions					= new Vector<String>(	Arrays.asList( new String[]{ PLATE_HEIGHT_REPEAT_LENGTH, PLATE_HEIGHT_OPTIMIZE } ));
		// Parallel to plateHeightOptions; the first entry matches the default the model fills in
		// for PLATE_HEIGHT.
		String[]		plateHeightOptionsLocalized			= { Msg.getString( "createplatecuttingpathtask.label.PlateHeight.RepeatLength" ),
																		Msg.getString( "createplatecuttingpathtask.label.PlateHeight.Optimize" )
																		};
		mPlateHeight = new TGC_TComboBox(model, PLATE_HEIGHT, plateHeightOptions, plateHeightOptionsLocalized);
		mPlateHeight.setEditable(false);
		mPlateHeight.setDisplayName(Msg.getString("createplatecuttingpathtask.publishable.PlateHeight"));
		mPlateHeight.setAutoSelectAllowed(false);
		
		// Create the keepaway distance edit boxes.
		mMinimumKeepAwayDistance = new TGC_TFormattedTemplateTextField(model, MINIMUM_KEEPAWAY_DISTANCE, smartNames);
		// The remaining distance fields repeat the circumference field's setup, differing only in
		// option key and display name.
		mMinimumKeepAwayDistance.setColumns(30);
		mMinimumKeepAwayDistance.setFormat(mSmartDistanceFormat);
		mMinimumKeepAwayDistance.setTypeInfo(new AT_TUnitType(AT_TUnitType.Unit.MM, true));
		mMinimumKeepAwayDistance.setDisplayName(Msg.getString("createplatecuttingpathtask.publishable.minimumKeepAwayDistance"));

		mPreferredKeepAwayDistance = new TGC_TFormattedTemplateTextField(model, PREFERRED_KEEPAWAY_DISTANCE, smartNames);
		mPreferredKeepAwayDistance.setColumns(30);
		mPreferredKeepAwayDistance.setFormat(mSmartDistanceFormat);
		mPreferredKeepAwayDistance.setTypeInfo(new AT_TUnitType(AT_TUnitType.Unit.MM, true));
		mPreferredKeepAwayDistance.setDisplayName(Msg.getString("createplatecuttingpathtask.publishable.preferredKeepAwayDistance"));

		// Create the corner radius edit boxes.
		mCornerRadiusMinimum = new TGC_TFormattedTemplateTextField(model, CORNER_RADIUS_MINIMUM, smartNames);
		mCornerRadiusMinimum.setColumns(30);
		mCornerRadiusMinimum.setFormat(mSmartDistanceFormat);
		mCornerRadiusMinimum.setTypeInfo(new AT_TUnitType(AT_TUnitType.Unit.MM, true));
		mCornerRadiusMinimum.setDisplayName(Msg.getString("createplatecuttingpathtask.publishable.cornerRadiusMinimum"));

		mCornerRadiusPreferred = new TGC_TFormattedTemplateTextField(model, CORNER_RADIUS_PREFERRED, smartNames);
		mCornerRadiusPreferred.setColumns(30);
		mCornerRadiusPreferred.setFormat(mSmartDistanceFormat);
		mCornerRadiusPreferred.setTypeInfo(new AT_TUnitType(AT_TUnitType.Unit.MM, true));
		mCornerRadiusPreferred.setDisplayName(Msg.getString("createplatecuttingpathtask.publishable.cornerRadiusPreferred"));

		// Create the gap at seam edit boxes.
		mGapAtSeamMinimum = new TGC_TFormattedTemplateTextField(model, GAP_AT_SEAM_MINIMUM, smartNames);
		mGapAtSeamMinimum.setColumns(30);
		mGapAtSeamMinimum.setFormat(mSmartDistanceFormat);
		mGapAtSeamMinimum.setTypeInfo(new AT_TUnitType(AT_TUnitType.Unit.MM, true));
		mGapAtSeamMinimum.setDisplayName(Msg.getString("createplatecuttingpathtask.publishable.gapAtSeamMinimum"));

		mGapAtSeamPreferred = new TGC_TFormattedTemplateTextField(model, GAP_AT_SEAM_PREFERRED, smartNames);
		mGapAtSeamPreferred.setColumns(30);
		mGapAtSeamPreferred.setFormat(mSmartDistanceFormat);
		mGapAtSeamPreferred.setTypeInfo(new AT_TUnitType(AT_TUnitType.Unit.MM, true));
		mGapAtSeamPreferred.setDisplayName(Msg.getString("createplatecuttingpathtask.publishable.gapAtSeamPreferred"));
		
		// Create the clip bleed at edit box.
		mClipBleedAt = new TGC_TFormattedTemplateTextField(model, CLIP_BLEED_AT, smartNames);
		mClipBleedAt.setColumns(30);
		mClipBleedAt.setFormat(mSmartDistanceFormat);
		mClipBleedAt.setTypeInfo(new AT_TUnitType(AT_TUnitType.Unit.MM, true));
		mClipBleedAt.setDisplayName(Msg.getString("createplatecuttingpathtask.publishable.ClipBleedAt"));
				
		// Create the "Use the same path for all separations" checkbox.
		mUseTheSamePathForAllSeparations = new TGC_TTemplateCheckBox(
			model, 
			USE_THE_SAME_PATH_FOR_ALL_SEPARATIONS,
			Msg.getString("createplatecuttingpathtask.label.UseTheSamePathForAllSeparations"), 
			smartNames);

		// The label text was given to the constructor above; this sets only the publishable
		// display name.
		mUseTheSamePathForAllSeparations.setDisplayName(Msg.getString("createplatecuttingpathtask.publishable.UseTheSamePathForAllSeparations"));

		// The same group instance is passed to every container below, including boxContainer; an
		// editor placed in a different group would fall outside the shared alignment.
		TGC_TParameterGroup	boxGroup = new TGC_TParameterGroup( true );

		// Create the parameter container holding the plate circumference edit box,
		// so it can be locked by the parameter manager.
		TGC_TParameterContainer boxContainer = new TGC_TParameterContainer( boxGroup, mPlateCircumference, null, true );
		
		// Construct the UI and attach all editors to the same parameter group (see the calls
		// to TGC_TParameterContainer constructor). This will ensure that the labels
		// are nicely aligned.
		this.setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		// Default titled border with a null title.
		this.setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));

		// With BoxLayout on PAGE_AXIS, the order of these add calls is the top-to-bottom order of
		// rows in the panel.
		add(new TGC_TParameterContainer(boxGroup, mWebDirection, Msg.getString("createplatecuttingpathtask.label.webDirection"), true));
		// Preview row has no label, so the image sits under the web direction combo.
		add(new TGC_TParameterContainer(boxGroup, mWebDirectionPreview));
		add(new TGC_TParameterContainer(boxGroup, mPlateCircumferenceOption, Msg.getString("createplatecuttingpathtask.label.plateCircumference"), true));
		// The same container instance is registered with the parameter manager below, so locking
		// affects exactly the row shown here, under the circumference option combo.
		add(boxContainer);
		add(TGC_TParameterSeparator.createGradientSeparator());
		add(new TGC_TParameterContainer(boxGroup, mCuttingPathsStrategy, Msg.getString("createplatecuttingpathtask.panel.cuttingPathsStrategy"), true));
		add(new TGC_TParameterContainer(boxGroup, mPlateWidth, Msg.getString("createplatecuttingpathtask.label.plateWidth"), true));
		add(new TGC_TParameterContainer(boxGroup, mPlateHeight, Msg.getString("createplatecuttingpathtask.label.PlateHeight"), true));
		add(TGC_TParameterSeparator.createGradientSeparator());
		// Plain JLabel rows act as sub-headings for the minimum and preferred pairs that follow.
		add(new TGC_TParameterContainer(boxGroup, new JLabel(Msg.getString("createplatecuttingpathtask.panel.KeepAway"))));
		add(new TGC_TParameterContainer(boxGroup, mMinimumKeepAwayDistance, Msg.getString("createplatecuttingpathtask.panel.KeepAwayMinimum"), true));
		add(new TGC_TParameterContainer(boxGroup, mPreferredKeepAwayDistance, Msg.getString("createplatecuttingpathtask.panel.KeepAwayPreferred"), true));
		// Fixed 8-pixel gaps separate the keep-away, corner radius and gap-at-seam subgroups,
		// which share one section between gradient separators.
		add(Box.createVerticalStrut(8));
		add(new TGC_TParameterContainer(boxGroup, new JLabel(Msg.getString("createplatecuttingpathtask.panel.cornerRadius"))));
		add(new TGC_TParameterContainer(boxGroup, mCornerRadiusMinimum, Msg.getString("createplatecuttingpathtask.panel.cornerRadiusMinimum"), true));
		add(new TGC_TParameterContainer(boxGroup, mCornerRadiusPreferred, Msg.getString("createplatecuttingpathtask.panel.cornerRadiusPreferred"), true));
		add(Box.createVerticalStrut(8));
		add(new TGC_TParameterContainer(boxGroup, new JLabel(Msg.getString("createplatecuttingpathtask.panel.GapAtSeam"))));
		add(new TGC_TParameterContainer(boxGroup, mGapAtSeamMinimum, Msg.getString("createplatecuttingpathtask.panel.GapAtSeamMinimum"), true));
		add(new TGC_TParameterContainer(boxGroup, mGapAtSeamPreferred, Msg.getString("createplatecuttingpathtask.panel.GapAtSeamPreferred"), true));
		add(TGC_TParameterSeparator.createGradientSeparator());		
		add(new TGC_TParameterContainer(boxGroup, mClipBleedAt, Msg.getString("createplatecuttingpathtask.panel.ClipBleedAt"), true));
		// Null label, because the checkbox carries its own text from its constructor.
		add(new TGC_TParameterContainer(boxGroup, mUseTheSamePathForAllSeparations, null, true));

		// The plate circumference edit box is locked depending on the plate circumference option.
		mParameterManager = new TGC_TParameterManager();
		// Only the circumference container is registered, so mParameterManager.update re-checks
		// just this one lock.
		mParameterManager.addLocker(boxContainer, new AttachPlateCircumferenceLocker());
		
		// Add a change listener to the model.
        ((TGF_TDefaultOptionsModel)getModel()).addOptionChangeListener(new OptionChangeHandler());
	}
	
	/**
	 * Creates the combo box for the Web Direction option.
	 */
	private TGC_TSmartCombo createWebDirectionCombo(TGF_TAbstractOptionsModel model, String option, T_TName templateNames)
	{
		// Values are added in the same order as the labels array, Vertical first, so index pairs
		// stay matched.
		Vector<String>	webDirectionOptions		= new Vector<String>(2);
		webDirectionOptions.add(VERTICAL_WEB_DIRECTION);
		webDirectionOptions.add(HORIZONTAL_WEB_DIRECTION);
		String[]		labels					= new String[]{ 	Msg.getString("createplatecuttingpathtask.label.webDirection.vertical"),
																	Msg.getString("createplatecuttingpathtask.label.webDirection.horizontal")};
		TGC_TSmartCombo		webDirection 			= new TGC_TSmartCombo(model, option, webDirectionOptions, labels, templateNames);
		webDirection.setEditable(false); // Do not allow custom input.
		
		return webDirection;
	}

	/**
	 * Creates the combo box for the Cutting Paths Strategy option.
	 */
	private TGC_TSmartCombo createCuttingPathsStrategyCombo(TGF_TAbstractOptionsModel model, String option, T_TName templateNames)
	{
		// Strategy values pair by index with labels read from the panel message keys,
		// OptimizePlate first.
		Vector<String>	cuttingPathsStrategyOptions	= new Vector<String>(2);
		cuttingPathsStrategyOptions.add(CUTTING_PATHS_STRATEGY_OPTIMIZEPLATE);
		cuttingPathsStrategyOptions.add(CUTTINGPATHSSTRATEGY_PREFERSTAGGER);
		String[]		labels					= new String[]{	Msg.getString("createplatecuttingpathtask.panel.cuttingPathsStrategy.optimizePlate"),
																	Msg.getString("createplatecuttingpathtask.panel.cuttingPathsStrategy.preferStagger")};
		TGC_TSmartCombo		cuttingPathsStrategy 	= new TGC_TSmartCombo(model, option, cuttingPathsStrategyOptions, labels, templateNames);
		cuttingPathsStrategy.setEditable(false); // Do not allow custom input.
		
		return cuttingPathsStrategy;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void update()
	{
		// Lazy build: the first update creates all components, and the flag stops later calls from
		// rebuilding them; update must therefore run before any field is touched.
		if (mInitialized == false)
		{
			initialize();
			mInitialized = true;
		}

		// Each editor reloads its value from the model.
		mWebDirection.update();
		mPlateWidth.update();
		mPlateHeight.update();
		mPlateCircumferenceOption.update();
		mPlateCircumference.update();
		mCuttingPathsStrategy.update();
		mMinimumKeepAwayDistance.update();
		mPreferredKeepAwayDistance.update();
		mCornerRadiusMinimum.update();
		mCornerRadiusPreferred.update();
		mGapAtSeamMinimum.update();
		mGapAtSeamPreferred.update();
		mClipBleedAt.update();
		mUseTheSamePathForAllSeparations.update();
		// Runs after the editors, so the lock state reflects the option values just loaded; the
		// preview is redrawn last from the same model.
		mParameterManager.update();
		
		updateWebDirectionPreview();
	}
	
	/**
	 * Updates the preview image next to the web direction combo box.
	 */
	private void updateWebDirectionPreview()
	{
		// Reads the option from the model rather than from the combo, so it follows the model's
		// latest value; a null selection falls through to the horizontal image.
		final String	selection = (String)getModel().getOption(WEB_DIRECTION);
		
		// Display the correct preview image.
		if (VERTICAL_WEB_DIRECTION.equalsIgnoreCase(selection))
			mWebDirectionPreview.setIcon(new BG_TImageIcon("PlateCut_VerticalWeb"));
		else
			mWebDirectionPreview.setIcon(new BG_TImageIcon("PlateCut_HorizontalWeb"));		
	}

	/**
	 * The parameter manager locker for the plate circumference edit box.
	 */
	private class AttachPlateCircumferenceLocker
	implements TGC_ILocker
	{
		/**
		 * {@inheritDoc}
		 */
		public boolean isLocked()
		{
			// Evaluated on each parameter manager update, reading the option live; for example
			// "Custom" or a missing option gives false and leaves the field editable.
			final TGF_TAbstractOptionsModel model = (TGF_TAbstractOptionsModel)getModel();
			final String mode = (String)model.getOption(PLATE_CIRCUMFERENCE_OPTION);
			
			return FROM_GRID_OR_PAGEBOX.equals(mode);
		}
	}
	
	/**
	 * Registered once in initialize; it ignores which option changed and refreshes the lock and
	 * the preview for any event, but does not reload the editors.
	 */
	private class OptionChangeHandler implements TGF_IOptionChangeListener
    {
		public void optionChange(TGF_TOptionChangeEvent iOptionChangeEvent) 
        {
			// Lock first, then preview, matching the order at the end of update; both fields exist
			// because the listener is only added after they are created.
			mParameterManager.update();
			updateWebDirectionPreview();
		}
	}
}
