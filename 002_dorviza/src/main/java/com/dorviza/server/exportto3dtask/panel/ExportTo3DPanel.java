/*
 * Builds and drives the option panel for a 3D export task: a scene file chooser, an export-type
 * combo, and per-format fields that are shown, hidden or locked according to the current export
 * type and other options. Widgets are created lazily on the first update() call, each bound to a
 * named option in an ExportTo3DModel. Their visibility rules are registered with one shared
 * parameter manager through list-based revealers and lockers defined here. Once built, the panel
 * listens to the model: changes to the type, unit or transparency options re-run the parameter
 * manager, while edits to size or resolution rewrite the paired millimetre or pixel value. A flag
 * makes optionChange ignore calls that arrive while it is already handling one, and a file filter
 * limits the scene chooser to three extensions.
 */
package com.dorviza.server.exportto3dtask.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ticket.AT_TSimpleType;
import com.barco.bg.core.server.ticket.AT_TUnitType;
import com.barco.bg.core.server.ui.GenChooser.IResource;
import com.barco.bg.core.server.ui.GenChooser.ResourceFilter;
import com.barco.bg.core.server.ui.general.BG_TImageIcon;
import com.barco.bg.core.server.ui.general.BG_TInfoTextArea;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgc.TGC_TComboBox;
import com.barco.bg.core.server.ui.tgc.TGC_TFormattedTemplateTextField;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartDestinationSelector;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateText;
import com.barco.bg.core.server.ui.tgc.TGC_TToggleGroup2;
import com.barco.bg.core.server.ui.tgc.panel.TGC_ILocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_IRevealer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TCompoundLocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TCompoundRevealer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterBox;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterLocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterRevealer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.Icon;

/**
 * Extends the options panel base with an ExportTo3DModel created in the constructor; createPanel
 * and updateImageSize cast getModel() back to that type.
 */
public class ExportTo3DPanel extends TGF_TAbstractOptionsPanel implements TGF_IOptionChangeListener
{

	/**
	 * False until the first update(), which builds all widgets; every widget field stays null
	 * before then.
	 */
	private boolean mInitialized = false;

	/**
	 * Holds every revealer and locker registered in createPanel. Its update() re-evaluates them,
	 * so it runs last in update() and again whenever a visibility-driving option changes.
	 */
	private TGC_TParameterManager mParameterMgr = new TGC_TParameterManager();

	private TGC_TComboBox mExportType;

	/**
	 * Width is held in two options, ImageWidthMM and ImageWidthPX, and ImageWidthUnit picks which
	 * field is revealed; updateImageSize keeps the two in step through ImageResolution.
	 */
	private TGC_TFormattedTemplateTextField mImageWidthMM;
	private TGC_TFormattedTemplateTextField mImageWidthPX;
	private TGC_TToggleGroup2 mImageWidthUnit;

	/**
	 * Height follows the same two-field and unit pattern as width, with the same sync rules.
	 */
	private TGC_TFormattedTemplateTextField mImageHeightMM;
	private TGC_TFormattedTemplateTextField mImageHeightPX;
	private TGC_TToggleGroup2 mImageHeightUnit;

	private TGC_TFormattedTemplateTextField mImageResolution;
	private TGC_TSmartCombo mImageQuality;

	private TGC_TFormattedTemplateTextField mPageWidth;
	private TGC_TFormattedTemplateTextField mPageHeight;
	private TGC_TTemplateText mPageFooter;

	private TGC_TTemplateCheckBox mOptimizeForOffice;
	private TGC_TFormattedTemplateTextField mArtworkResolution;
	private TGC_TTemplateCheckBox mAvoidTextureSlicing;

	private TGC_TSmartDestinationSelector mScene;

	private TGC_TTemplateCheckBox mFloorShadow;
	private TGC_TSmartCombo mBackgroundColor;
	private TGC_TTemplateCheckBox mBackgroundTransparent;
	private TGC_TTemplateCheckBox mAvoidArtefacts;

	private TGC_TFormattedTemplateTextField mViewHeading;
	private TGC_TFormattedTemplateTextField mViewTilt;
	private TGC_TFormattedTemplateTextField mViewPerspective;

	public ExportTo3DPanel()
	{
		// Only the model, opacity and border are set here; no widget exists until the first
		// update().
		super(new ExportTo3DModel());
		setOpaque(false);
		setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));
	}

	@Override
	public void update()
	{
		// Lazy build: createPanel runs once and also registers this panel as a model listener, so
		// that registration cannot deliver events before the widgets exist.
		if (!mInitialized)
		{
			createPanel();
			mInitialized = true;
		}

		// Each widget is refreshed first; the parameter manager runs last, so visibility and locks
		// are evaluated after every widget has been refreshed.
		mExportType.update();
		
		mImageWidthMM.update();
		mImageWidthPX.update();
		mImageWidthUnit.update();
		
		mImageHeightMM.update();
		mImageHeightPX.update();
		mImageHeightUnit.update();
		
		mImageResolution.update();
		mImageQuality.update();

		mPageWidth.update();
		mPageHeight.update();
		mPageFooter.update();

		mArtworkResolution.update();
		mAvoidTextureSlicing.update();

		mScene.update();
		mFloorShadow.update();
		mBackgroundColor.update();
		mBackgroundTransparent.update();
		mAvoidArtefacts.update();
		mOptimizeForOffice.update();

		mViewHeading.update();
		mViewTilt.update();
		mViewPerspective.update();

		mParameterMgr.update();
	}

	private void createPanel()
	{
		// The cast relies on the constructor having passed an ExportTo3DModel.
		ExportTo3DModel model = (ExportTo3DModel)getModel();
		T_TName templateNames = model.getTemplateNames();

		// One smart-name model built from the template names is shared by the text fields, check
		// boxes and unit selectors below.
		SN_TModel smartNameModel = new SN_TModel(templateNames);
		
		mScene = new TGC_TSmartDestinationSelector(model, "Scene", true, true);
		
		// FileExtensionFilter upper-cases the extensions and prefixes each with a dot, so matching
		// is case-insensitive.
		FileExtensionFilter sceneFilter = new FileExtensionFilter(Loc.translate("ExportTo3DTask.panel.SceneFiles"), "ARD", "ZAE", "DAE");

		mScene.setTemplate(templateNames);
		mScene.setDisplayName(Loc.translate("ExportTo3DTask.public.Scene"));
		// The accept-all filter is turned off, and sceneFilter is then added and preselected.
		mScene.setAcceptAllFileFilterUsed(false);
		mScene.addFilter(sceneFilter);
		mScene.setSelectedFilter(sceneFilter);

		BG_TInfoTextArea sceneInfoArea = new BG_TInfoTextArea(Loc.translate("ExportTo3DTask.panel.SceneInfo"));
		
		
		// Every parameter container below is created with this one group.
		TGC_TParameterGroup parameterGroup = new TGC_TParameterGroup(true);
		
		TGC_TParameterContainer sceneContainer = new TGC_TParameterContainer(parameterGroup, mScene, Loc.translate("ExportTo3DTask.panel.Scene"), true);
		TGC_TParameterContainer sceneInfoContainer = new TGC_TParameterContainer(parameterGroup, sceneInfoArea,null,1);
		
		// The combo's option values (tiff, png, jpeg, pdf, collada, u3d, glb) are the strings
		// every ExportType revealer and locker below compares against. Renaming one means updating
		// every list that names it.
		mExportType = createExportTypeCombo(model, "ExportType", templateNames);
		mExportType.setDisplayName(Loc.translate("ExportTo3DTask.public.ExportType"));
		mExportType.setEditable(false);
		
		mImageWidthMM = new TGC_TFormattedTemplateTextField(model, "ImageWidthMM", smartNameModel);
		mImageWidthMM.setDisplayName(Loc.translate("ExportTo3DTask.public.ImageWidth"));
		// The millimetre field is typed as an MM unit value and the pixel field as UInt32, so each
		// side of the pair carries its own unit type and format.
		mImageWidthMM.setTypeInfo(new AT_TUnitType(AT_TUnitType.Unit.MM,true));
		mImageWidthMM.setFormat(Formatters.createSizeFormat());
		mImageWidthMM.setColumns(26);

		mImageWidthPX = new TGC_TFormattedTemplateTextField(model, "ImageWidthPX", smartNameModel);
		mImageWidthPX.setDisplayName(Loc.translate("ExportTo3DTask.public.ImageWidthPX"));
		mImageWidthPX.setTypeInfo(new AT_TSimpleType(AT_TSimpleType.Type.UInt32,true));
		mImageWidthPX.setFormat(Formatters.createPixelFormat());
		mImageWidthPX.setColumns(26);
		
		mImageWidthUnit = createSizeUnitSelector(model, "ImageWidthUnit", smartNameModel);
		mImageWidthUnit.setDisplayName(Loc.translate("ExportTo3DTask.public.ImageWidthUnit"));

		// The MM field is tied to ImageWidthUnit value mm and the PX field to px, so the unit
		// toggle decides which of the two width fields is revealed.
		mParameterMgr.addRevealer(mImageWidthMM, new TGC_TParameterRevealer(model, "ImageWidthUnit", "mm"));
		mParameterMgr.addRevealer(mImageWidthPX, new TGC_TParameterRevealer(model, "ImageWidthUnit", "px"));

		mImageHeightMM = new TGC_TFormattedTemplateTextField(model, "ImageHeightMM", smartNameModel);
		mImageHeightMM.setDisplayName(Loc.translate("ExportTo3DTask.public.ImageHeight"));
		mImageHeightMM.setTypeInfo(new AT_TUnitType(AT_TUnitType.Unit.MM,true));
		mImageHeightMM.setFormat(Formatters.createSizeFormat());
		mImageHeightMM.setColumns(26);
		
		mImageHeightPX = new TGC_TFormattedTemplateTextField(model, "ImageHeightPX", smartNameModel);
		mImageHeightPX.setDisplayName(Loc.translate("ExportTo3DTask.public.ImageHeightPX"));
		mImageHeightPX.setTypeInfo(new AT_TSimpleType(AT_TSimpleType.Type.UInt32,true));
		mImageHeightPX.setFormat(Formatters.createPixelFormat());
		mImageHeightPX.setColumns(26);
		
		mImageHeightUnit = createSizeUnitSelector(model, "ImageHeightUnit", smartNameModel);
		mImageHeightUnit.setDisplayName(Loc.translate("ExportTo3DTask.public.ImageHeightUnit"));

		mParameterMgr.addRevealer(mImageHeightMM, new TGC_TParameterRevealer(model, "ImageHeightUnit", "mm"));
		mParameterMgr.addRevealer(mImageHeightPX, new TGC_TParameterRevealer(model, "ImageHeightUnit", "px"));

		mImageResolution = new TGC_TFormattedTemplateTextField(model, "ImageResolution", smartNameModel);
		mImageResolution.setDisplayName(Loc.translate("ExportTo3DTask.public.ImageResolution"));
		mImageResolution.setTypeInfo(new AT_TUnitType(AT_TUnitType.Unit.PPI,true));
		mImageResolution.setFormat(Formatters.createResolutionFormat());
		mImageResolution.setColumns(26);
		
		// The box puts both width fields and the unit toggle under one container, so the raster
		// revealer on that container governs all three together.
		TGC_TParameterBox widthBox = new TGC_TParameterBox();
		widthBox.add(mImageWidthMM);
		widthBox.add(mImageWidthPX);
		widthBox.add(mImageWidthUnit);
		
		TGC_TParameterBox heightBox = new TGC_TParameterBox();
		heightBox.add(mImageHeightMM);
		heightBox.add(mImageHeightPX);
		heightBox.add(mImageHeightUnit);

		TGC_TParameterContainer exportTypeContainer = new TGC_TParameterContainer(parameterGroup, mExportType, Loc.translate("ExportTo3DTask.panel.ExportType"));
		TGC_TParameterContainer imageWidthContainer = new TGC_TParameterContainer(parameterGroup, widthBox, Loc.translate("ExportTo3DTask.panel.ImageWidth"));
		TGC_TParameterContainer imageHeightContainer = new TGC_TParameterContainer(parameterGroup, heightBox, Loc.translate("ExportTo3DTask.panel.ImageHeight"));
		TGC_TParameterContainer imageResolutionContainer = new TGC_TParameterContainer(parameterGroup, mImageResolution, Loc.translate("ExportTo3DTask.panel.ImageResolution"));

		// Shared by width, height and resolution, and later by the floor-shadow container. When
		// ExportType is unset this revealer reports visible, so all of them show.
		ParameterListRevealer rasterFormatRevealer = new ParameterListRevealer(model, "ExportType", Arrays.asList(new String[]{"tiff","jpeg","png"}));

		mParameterMgr.addRevealer(imageWidthContainer, rasterFormatRevealer);
		mParameterMgr.addRevealer(imageHeightContainer, rasterFormatRevealer);
		mParameterMgr.addRevealer(imageResolutionContainer,rasterFormatRevealer);
		
		mImageQuality = createImageQualitySelector(model, "ImageQuality", templateNames);
		mImageQuality.setDisplayName(Loc.translate("ExportTo3DTask.public.ImageQuality"));
		mImageQuality.setEditable(false);

		TGC_TParameterContainer imageQualityContainer = new TGC_TParameterContainer(parameterGroup, mImageQuality, Loc.translate("ExportTo3DTask.panel.ImageQuality"));
		// Quality applies to jpeg alone, so a single-value revealer is used instead of a list.
		mParameterMgr.addRevealer(imageQualityContainer, new TGC_TParameterRevealer(model, "ExportType", "jpeg"));

		mPageWidth = new TGC_TFormattedTemplateTextField(model, "PageWidth", smartNameModel);
		mPageWidth.setDisplayName(Loc.translate("ExportTo3DTask.public.PageWidth"));
		mPageWidth.setTypeInfo(new AT_TUnitType(AT_TUnitType.Unit.MM,true));
		mPageWidth.setFormat(Formatters.createSizeFormat());
		mPageWidth.setColumns(26);
		
		mPageHeight = new TGC_TFormattedTemplateTextField(model, "PageHeight", smartNameModel);
		mPageHeight.setDisplayName(Loc.translate("ExportTo3DTask.public.PageHeight"));
		mPageHeight.setTypeInfo(new AT_TUnitType(AT_TUnitType.Unit.MM,true));
		mPageHeight.setFormat(Formatters.createSizeFormat());
		mPageHeight.setColumns(26);
		
		mPageFooter = new TGC_TTemplateText(model, "PageFooter", smartNameModel);
		mPageFooter.setDisplayName(Loc.translate("ExportTo3DTask.public.PageFooter"));
		
		TGC_TParameterContainer pageWidthContainer = new TGC_TParameterContainer(parameterGroup, mPageWidth, Loc.translate("ExportTo3DTask.panel.PageWidth"));
		TGC_TParameterContainer pageHeightContainer = new TGC_TParameterContainer(parameterGroup, mPageHeight, Loc.translate("ExportTo3DTask.panel.PageHeight"));
		TGC_TParameterContainer pageFooterContainer = new TGC_TParameterContainer(parameterGroup, mPageFooter, Loc.translate("ExportTo3DTask.panel.PageFooter"),true);

		// One pdf revealer instance serves page width, page height and footer alike.
		TGC_TParameterRevealer pdfRevealer = new TGC_TParameterRevealer(model, "ExportType", "pdf");
		mParameterMgr.addRevealer(pageWidthContainer, pdfRevealer);
		mParameterMgr.addRevealer(pageHeightContainer, pdfRevealer);
		mParameterMgr.addRevealer(pageFooterContainer, pdfRevealer);

		mArtworkResolution = new TGC_TFormattedTemplateTextField(model, "ArtworkResolution", smartNameModel);
		mArtworkResolution.setDisplayName(Loc.translate("ExportTo3DTask.public.ArtworkResolution"));
		mArtworkResolution.setTypeInfo(new AT_TUnitType(AT_TUnitType.Unit.PPI,true));
		mArtworkResolution.setFormat(Formatters.createResolutionFormat());
		mArtworkResolution.setColumns(26);

		TGC_TParameterContainer artworkResolutionContainer = new TGC_TParameterContainer(parameterGroup, mArtworkResolution, Loc.translate("ExportTo3DTask.panel.ArtworkResolution"));

		// Artwork resolution shows for pdf, collada, u3d and glb, which are exactly the combo
		// values missing from the raster list.
		ParameterListRevealer artworkResolutionRevealer = new ParameterListRevealer(model, "ExportType", Arrays.asList(new String[]{"pdf","collada","u3d","glb"}));

		mParameterMgr.addRevealer(artworkResolutionContainer, artworkResolutionRevealer);

		mAvoidTextureSlicing = new TGC_TTemplateCheckBox(model, "AvoidTextureSlicing", Loc.translate("ExportTo3DTask.panel.AvoidTextureSlicing"), smartNameModel);

		TGC_TParameterContainer avoidTextureSlicingContainer = new TGC_TParameterContainer(parameterGroup, mAvoidTextureSlicing);

		// Texture slicing shows only for collada and glb.
		mParameterMgr.addRevealer(avoidTextureSlicingContainer, new ParameterListRevealer(model, "ExportType", Arrays.asList(new String[]{"collada", "glb"} )));

		mAvoidArtefacts = new TGC_TTemplateCheckBox(model, "AvoidArtefacts", Loc.translate("ExportTo3DTask.panel.AvoidArtefacts"), smartNameModel);

		TGC_TParameterContainer avoidArtefactsContainer = new TGC_TParameterContainer(parameterGroup, mAvoidArtefacts);

		// Artefact avoidance shows for pdf, u3d and glb.
		ParameterListRevealer avoidArtefactsRevealer = new ParameterListRevealer(model, "ExportType", Arrays.asList(new String[]{"pdf", "u3d", "glb"}));
		mParameterMgr.addRevealer(avoidArtefactsContainer, avoidArtefactsRevealer);

		mBackgroundTransparent = new TGC_TTemplateCheckBox(model, "BackgroundTransparent", Loc.translate("ExportTo3DTask.panel.TransparentBackground"), smartNameModel);

		TGC_TParameterContainer backgroundTransparentContainer = new TGC_TParameterContainer(parameterGroup, mBackgroundTransparent);

		// Transparency is offered only for tiff and png; the background-color locker below uses
		// the same two types.
		ParameterListRevealer backgroundTransparentRevealer = new ParameterListRevealer(model, "ExportType", Arrays.asList(new String[]{"tiff", "png"}));
		mParameterMgr.addRevealer(backgroundTransparentContainer, backgroundTransparentRevealer);

		mOptimizeForOffice = new TGC_TTemplateCheckBox(model, "OptimizeForOffice", Loc.translate("ExportTo3DTask.panel.OptimizeForOffice"), smartNameModel);

		TGC_TParameterContainer optimizeForOfficeContainer = new TGC_TParameterContainer(parameterGroup, mOptimizeForOffice);
		  // Office optimisation shows only for glb.
		  mParameterMgr.addRevealer(optimizeForOfficeContainer, new TGC_TParameterRevealer(model, "ExportType", "glb"));
        
        // All three angle fields use the degree unit type. The bounds passed to createAngleFormat
        // are -360 to 360 for heading, -180 to 180 for tilt and 0 to 180 for perspective.
        mViewHeading = new TGC_TFormattedTemplateTextField(model, "ViewHeading", smartNameModel);
        mViewHeading.setDisplayName(Loc.translate("ExportTo3DTask.public.ViewHeading"));
        mViewHeading.setTypeInfo(new AT_TUnitType(AT_TUnitType.Unit.DEG, true));
        mViewHeading.setFormat(Formatters.createAngleFormat(-360.0, 360.0));
        mViewHeading.setColumns(26);
        
        mViewTilt = new TGC_TFormattedTemplateTextField(model, "ViewTilt", smartNameModel);
        mViewTilt.setDisplayName(Loc.translate("ExportTo3DTask.public.ViewTilt"));
        mViewTilt.setTypeInfo(new AT_TUnitType(AT_TUnitType.Unit.DEG, true));
        mViewTilt.setFormat(Formatters.createAngleFormat(-180.0, 180.0));
        mViewTilt.setColumns(26);
        
        mViewPerspective = new TGC_TFormattedTemplateTextField(model, "ViewPerspective", smartNameModel);
        mViewPerspective.setDisplayName(Loc.translate("ExportTo3DTask.public.ViewPerspective"));
        mViewPerspective.setTypeInfo(new AT_TUnitType(AT_TUnitType.Unit.DEG, true));
        mViewPerspective.setFormat(Formatters.createAngleFormat(0.0, 180.0));
        mViewPerspective.setColumns(26);

		TGC_TParameterContainer viewHeadingContainer = new TGC_TParameterContainer(parameterGroup, mViewHeading, Loc.translate("ExportTo3DTask.panel.ViewHeading"));
		TGC_TParameterContainer viewTiltContainer = new TGC_TParameterContainer(parameterGroup, mViewTilt, Loc.translate("ExportTo3DTask.panel.ViewTilt"));
		TGC_TParameterContainer viewPerspectiveContainer = new TGC_TParameterContainer(parameterGroup, mViewPerspective, Loc.translate("ExportTo3DTask.panel.ViewPerspective"));

		// The list repeats every combo value except glb, so the view fields show for all types but
		// glb.
		ParameterListRevealer viewRevealer = new ParameterListRevealer(model, "ExportType", Arrays.asList(new String[]{"tiff","png","jpeg","pdf","collada","u3d"}));
		mParameterMgr.addRevealer(viewHeadingContainer, viewRevealer);
		mParameterMgr.addRevealer(viewTiltContainer, viewRevealer);
		mParameterMgr.addRevealer(viewPerspectiveContainer, viewRevealer);
		
		mFloorShadow = new TGC_TTemplateCheckBox(model, "FloorShadow", Loc.translate("ExportTo3DTask.panel.FloorShadow"), smartNameModel);
		
		TGC_TParameterContainer floorShadowContainer = new TGC_TParameterContainer(parameterGroup, mFloorShadow);

		mParameterMgr.addRevealer(floorShadowContainer, rasterFormatRevealer);
		
		mBackgroundColor = createBackgroundColorCombo(model, "BackgroundColor", templateNames);
		mBackgroundColor.setDisplayName(Loc.translate("ExportTo3DTask.public.BackgroundColor"));
		mBackgroundColor.setEditable(false);

		TGC_TParameterContainer backgroundColorContainer = new TGC_TParameterContainer(parameterGroup, mBackgroundColor, Loc.translate("ExportTo3DTask.panel.BackgroundColor"));

		// Background color shows for every type except u3d and glb.
		ParameterListRevealer backgroundColorRevealer = new ParameterListRevealer(model, "ExportType", Arrays.asList(new String[]{"tiff","png","jpeg","pdf","collada"}));
		
		mParameterMgr.addRevealer(backgroundColorContainer, backgroundColorRevealer);

		// Background color is locked when a transparent background is chosen for a format that supports it
		TGC_TCompoundLocker bgColorAndTransparent = new TGC_TCompoundLocker(new TGC_TParameterLocker(model, "BackgroundTransparent", "true"), new ParameterListLocker(model, "ExportType", Arrays.asList(new String[]{"tiff","png"})));

		// This container carries both a revealer and a locker in the same manager.
		// ParameterListLocker counts an unset ExportType as matching.
		mParameterMgr.addLocker(backgroundColorContainer, bgColorAndTransparent);
        
		// Unlike the fixed separator above exportTypeContainer, this one is shown through the
		// manager. Every value in the raster and background-color lists also appears in
		// viewRevealer's list.
		TGC_TParameterSeparator separator = TGC_TParameterSeparator.createGradientSeparator();
		TGC_TCompoundRevealer imageParamsAndFlooorShadow = new TGC_TCompoundRevealer(viewRevealer, rasterFormatRevealer, TGC_TCompoundRevealer.Operator.OR);
		mParameterMgr.addRevealer(separator, new TGC_TCompoundRevealer(imageParamsAndFlooorShadow, backgroundColorRevealer, TGC_TCompoundRevealer.Operator.OR));
		
		// PAGE_AXIS stacks components top to bottom, so the add order below is the on-screen
		// order.
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

		add(sceneContainer);
		add(sceneInfoContainer);

		add(TGC_TParameterSeparator.createGradientSeparator());
		add(exportTypeContainer);
		add(imageWidthContainer);
		add(imageHeightContainer);
		add(imageResolutionContainer);
		add(imageQualityContainer);
		add(pageWidthContainer);
		add(pageHeightContainer);
		add(pageFooterContainer);
		add(artworkResolutionContainer);
		add(avoidTextureSlicingContainer);
		add(avoidArtefactsContainer);
		add(backgroundTransparentContainer);
		add(optimizeForOfficeContainer);
		
		add(separator);
		add(viewHeadingContainer);
		add(viewTiltContainer);
		add(viewPerspectiveContainer);
        add(floorShadowContainer);
		add(backgroundColorContainer);
		
		// Registered last, after every widget field is assigned, since optionChange and
		// updateImageSize call update() on those fields.
		model.addOptionChangeListener(this);
	}

	/**
	 * Builds the combo from two parallel sequences: data holds the option values and texts holds
	 * the translated labels at the same index. Both must keep the same order and length of seven.
	 */
	private static TGC_TComboBox createExportTypeCombo(ExportTo3DModel model, String key, T_TName templateNames)
	{
		Vector data = new Vector(7);
		data.add("tiff");
		data.add("png");
		data.add("jpeg");
		data.add("pdf");
		data.add("collada");
		data.add("u3d");
		data.add("glb");

		String[] texts = new String[]
		{ Loc.translate("ExportTo3DTask.panel.ExportType.TIFF"),
				Loc.translate("ExportTo3DTask.panel.ExportType.PNG"),
				Loc.translate("ExportTo3DTask.panel.ExportType.JPEG"),
				Loc.translate("ExportTo3DTask.panel.ExportType.PDF"),
				Loc.translate("ExportTo3DTask.panel.ExportType.Collada"),
				Loc.translate("ExportTo3DTask.panel.ExportType.U3D"),
				Loc.translate("ExportTo3DTask.panel.ExportType.glTF")
                };

		return new TGC_TComboBox(model, key, data, texts);
	}

	/**
	 * Index 0 is px and index 1 is mm in values, icons and texts alike; these values are the
	 * strings the width and height revealers compare with. texts is passed for two arguments.
	 */
	private static TGC_TToggleGroup2 createSizeUnitSelector(TGF_IOptions model, String key, SN_TModel templateNames)
	{
		Object[] values = new Object[2];
		values[0] = "px";
		values[1] = "mm";

		Icon[] icons = new Icon[2];
		icons[0] = new BG_TImageIcon("exp3d_unit_pixels_template");
		icons[1] = new BG_TImageIcon("exp3d_unit_distance_template");

		String[] texts = new String[]
		{   Loc.translate("ExportTo3DTask.panel.SizeUnit.Pixels"), 
			Loc.translate("ExportTo3DTask.panel.SizeUnit.Length")
		};

		return new TGC_TToggleGroup2(model, key, values, icons, texts, texts);
	}

	/**
	 * Quality values run from maximum down to low, each paired by index with its translated label.
	 */
	private static TGC_TSmartCombo createImageQualitySelector(ExportTo3DModel model, String key, T_TName templateNames)
	{
		Vector data = new Vector(4);
		data.add("maximum");
		data.add("high");
		data.add("medium");
		data.add("low");

		String[] texts = new String[]
		{   Loc.translate("ExportTo3DTask.panel.ImageQuality.Maximum"),
			Loc.translate("ExportTo3DTask.panel.ImageQuality.High"),
			Loc.translate("ExportTo3DTask.panel.ImageQuality.Medium"),
			Loc.translate("ExportTo3DTask.panel.ImageQuality.Low")
        };

		return new TGC_TSmartCombo(model, key, data, texts, templateNames);
	}

	private TGC_TSmartCombo createBackgroundColorCombo(ExportTo3DModel model, String key, T_TName templateNames)
	{
		// Two option values, white and black, are paired by index with their labels.
		Vector data = new Vector(2);
		data.add("white");
		data.add("black");

		String[] texts = new String[]
		{   Loc.translate("ExportTo3DTask.panel.BackgroundColor.White"),
			Loc.translate("ExportTo3DTask.panel.BackgroundColor.Black")
        };

		return new TGC_TSmartCombo(model, key, data, texts, templateNames);
	}
	
	// Guards against re-entrant option changes caused by updating dependent options
	private boolean mProcessOptionChange = true;
	
	/**
	 * These options affect visibility or locking: ExportType and the unit options drive revealers,
	 * and BackgroundTransparent drives the background-color locker. A change to any of them
	 * re-runs the parameter manager.
	 */
	private static final Vector<String> sParamsMgrUpdateOptions;
	
	static 
	{
		// Runs at class load, so the translation database is registered before any constructor or
		// createPanel call translates a key.
		Loc.addDatabase("exportto3dtask");
		
		sParamsMgrUpdateOptions = new Vector<String>(Arrays.asList(new String[] {
				"ExportType", "ImageWidthUnit", "ImageHeightUnit",
				"BackgroundTransparent"
		}));
	}
	
	/**
	 * Options whose change triggers a millimetre/pixel recomputation in updateImageSize.
	 */
	private static final Vector<String> sImageSizeChangeOptions = new Vector<String>(Arrays.asList(new String[] {
			"ImageWidthMM", "ImageWidthPX", "ImageHeightMM",
			"ImageHeightPX", "ImageResolution"
	}));
	
	/**
	 * Handles one event at a time. The flag is cleared on entry and restored in finally, even if
	 * an update throws. If the setOption calls in updateImageSize notify listeners, those nested
	 * events return without doing anything. Options in neither list are ignored.
	 */
	@Override
	public void optionChange(TGF_TOptionChangeEvent event)
	{
		if (mProcessOptionChange)
		{
			try
			{
				mProcessOptionChange = false;
				
				// The two lists share no names, so at most one branch runs per event.
				if (sParamsMgrUpdateOptions.contains(event.getOptionName()))
				{
					mParameterMgr.update();
				}
				else if (sImageSizeChangeOptions.contains(event.getOptionName()))
				{
					updateImageSize(event.getOptionName());
				}
			}
			finally
			{
				mProcessOptionChange = true;
			}
		}
		
	}
	
	/**
	 * Returns a Double only when the option is present and T_TName.IsFullyResolved accepts it. An
	 * unset or unresolved value gives null, and callers then copy the raw value or skip the
	 * calculation.
	 */
	private Double getOptionDoubleValue(final String optionName)
	{
		String strValue = (String) getModel().getOption(optionName);
		if (strValue != null && T_TName.IsFullyResolved(strValue))
			return Double.valueOf(strValue);
		return null;
	}
	
	// Keeps the millimeter and pixel sizes in sync using the resolution (25.4 mm per inch)
	private void updateImageSize(final String optionName)
	{
		// Only the counterpart of the changed option is written, and then its widget is refreshed;
		// the changed option itself is never rewritten here.
		ExportTo3DModel model = (ExportTo3DModel) this.getModel();
		Double resolution = getOptionDoubleValue("ImageResolution");
		
		if ("ImageWidthMM".equals(optionName))
		{
			Double width = getOptionDoubleValue("ImageWidthMM");
			if (width != null)
			{
				// MM to PX rounds to the nearest pixel. At 300 ppi, 100 mm gives 300*100/25.4 =
				// 1181.1; adding 0.5 gives 1181.6, which the int cast truncates to 1181 px.
				if (resolution != null)
					model.setOption("ImageWidthPX", String.valueOf((int)(resolution*width/25.4 + .5)));
			}
			else
			{
				// A width that is not a resolved number, such as a template expression, is copied
				// verbatim into the pixel option, so both fields hold the same expression.
				model.setOption("ImageWidthPX", model.getOption("ImageWidthMM"));
			}
			// Refreshed even when nothing was written, as happens when the resolution is unset or
			// unresolved.
			mImageWidthPX.update();
		}
		else if ("ImageWidthPX".equals(optionName))
		{
			Double width = getOptionDoubleValue("ImageWidthPX");
			if (width != null)
			{
				// PX to MM is not rounded. 1181 px at 300 ppi gives 1181/300*25.4 = 99.991 mm, so
				// a round trip from 100 mm does not return exactly 100.
				if (resolution != null)
					model.setOption("ImageWidthMM", String.valueOf(width/resolution*25.4));
			}
			else
			{
				model.setOption("ImageWidthMM", model.getOption("ImageWidthPX"));
			}
			mImageWidthMM.update();
		}
		else if ("ImageHeightMM".equals(optionName))
		{
			// Height mirrors the width branches, with the same formulas, rounding and verbatim
			// copy for unresolved values.
			Double height = getOptionDoubleValue("ImageHeightMM");
			if (height != null)
			{
				if (resolution != null)
					model.setOption("ImageHeightPX", String.valueOf((int)(resolution*height/25.4 + .5)));
			}
			else
			{
				model.setOption("ImageHeightPX", model.getOption("ImageHeightMM"));
			}
			mImageHeightPX.update();
		}
		else if ("ImageHeightPX".equals(optionName))
		{
			Double height = getOptionDoubleValue("ImageHeightPX");
			if (height != null)
			{
				if (resolution != null)
					model.setOption("ImageHeightMM", String.valueOf(height/resolution*25.4));
			}
			else
			{
				model.setOption("ImageHeightMM", model.getOption("ImageHeightPX"));
			}
			mImageHeightMM.update();
		}
		else if ("ImageResolution".equals(optionName))
		{
			// A resolution change keeps the field of the selected unit and rewrites its
			// counterpart, separately for width and height. For example, with unit mm and 100 mm,
			// moving to 150 ppi gives 150*100/25.4 + 0.5 = 591.05, so 591 px. An unset or
			// unresolved resolution changes nothing.
			if (resolution != null)
			{
				// If ImageWidthUnit is neither px nor mm, for example when it is unset, width is
				// left untouched; the same holds for height below.
				if ("px".equals(model.getOption("ImageWidthUnit")))
				{
					Double width = getOptionDoubleValue("ImageWidthPX");
					if (width != null)
					{
						model.setOption("ImageWidthMM", String.valueOf(width/resolution*25.4));
						mImageWidthMM.update();
					}
				}
				else if ("mm".equals(model.getOption("ImageWidthUnit")))
				{
					Double width = getOptionDoubleValue("ImageWidthMM");
					if (width != null)
					{
						model.setOption("ImageWidthPX", String.valueOf((int)(resolution*width/25.4 + .5)));
						mImageWidthPX.update();
					}
				}
				
				if ("px".equals(model.getOption("ImageHeightUnit")))
				{
					Double height = getOptionDoubleValue("ImageHeightPX");
					if (height != null)
					{
						model.setOption("ImageHeightMM", String.valueOf(height/resolution*25.4));
						mImageHeightMM.update();
					}
				}
				else if ("mm".equals(model.getOption("ImageHeightUnit")))
				{
					Double height = getOptionDoubleValue("ImageHeightMM");
					if (height != null)
					{
						model.setOption("ImageHeightPX", String.valueOf((int)(resolution*height/25.4 + .5)));
						mImageHeightPX.update();
					}
				}
				
			}
		}
	}


	/**
	 * Reports visible when the option's value is one of the listed strings, and also when the
	 * option is unset. List.contains makes the match exact and case-sensitive against the combo
	 * values.
	 */
	public class ParameterListRevealer implements TGC_IRevealer
	{
		private TGF_IOptions mModel;
		private String mKey;
		private List<String> mValues;

		public ParameterListRevealer(TGF_IOptions model, String key, List<String> values)
		{
			mModel = model;
			mKey = key;
			mValues = values;
		}

		public boolean isVisible()
		{
			Object value = mModel.getOption(mKey);
			if (value == null)
			{
				return true;
			}
			else
			{
				return mValues.contains(value);
			}
		}
	}

	/**
	 * Reports locked when the option's value is in the list, and also when the option is unset. In
	 * createPanel it is combined with a BackgroundTransparent locker for tiff and png.
	 */
	public class ParameterListLocker implements TGC_ILocker
	{
		private TGF_IOptions mModel;
		private String mKey;
		private List<String> mValues;

		public ParameterListLocker(TGF_IOptions model, String key, List<String> values)
		{
			mModel = model;
			mKey = key;
			mValues = values;
		}

		public boolean isLocked()
		{
			Object value = mModel.getOption(mKey);
			if (value == null)
			{
				return true;
			}
			else
			{
				return mValues.contains(value);
			}
		}
	}
	
	/**
	 * Accepts directories, and resources whose upper-cased name ends with one of the dotted,
	 * upper-cased extensions. For example, scene.dae becomes SCENE.DAE and matches .DAE, while a
	 * name ending in DAE with no dot before it does not.
	 */
	private static class FileExtensionFilter extends ResourceFilter
	{
		private String[] iExtensions;
		private String iDescription;

		public FileExtensionFilter(String description, String... extensions)
		{
			// The array is sized to the varargs count; with no extensions given, only directories
			// pass.
			iExtensions = new String[extensions.length];
			int i=0;
			for (String extension : extensions)
			{
				iExtensions[i++] = "." + extension.toUpperCase();
			}

			iDescription = description;
		}

		@Override
		public boolean accept(IResource f)
		{
			// Directories pass regardless of name; other names are upper-cased before being
			// compared with the stored extensions.
			return f.isDirectory() || hasAcceptedExtension(f.getName().toUpperCase());
		}

		private boolean hasAcceptedExtension(String pPath)
		{
			for (String acceptedExtension: iExtensions)
			{
				if (pPath.endsWith(acceptedExtension)) return true;
			}
			return false;
		}

		@Override
		public String getDescription()
		{
			// Returns the translated description given to the constructor.
			return iDescription;
		}
	}

}
