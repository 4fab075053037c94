/*
 * Builds, on the first update, a Swing form of template-bound widgets for the PDF export options,
 * each tied to one option key in a PALExportPDFOptionsModel, and reloads them from the model on
 * every update. A TGC_TParameterManager holds rules that disable or hide rows depending on other
 * option values, chiefly the export flavor. An option change listener forces dependent options
 * when the flavor changes and then reapplies those rules. The public key and value constants are
 * also what the model uses to seed its defaults.
 */
package com.dorviza.server.palprocessor.exportpdf;

import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ui.Security.Authentication.UserInfo.UserInfo;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.preferences.PL_TPreferenceModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TUnitFormat;
import com.barco.bg.core.server.ui.tgc.TGC_TFormattedTemplateTextField;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateCheckBox;
import com.barco.bg.core.server.ui.tgc.panel.TGC_ILocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TCompoundConcealer;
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
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;
import com.dorviza.server.palprocessor.panel.ActionListEditField;

import java.awt.Dimension;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

public class PALExportPDFOptionsPanel extends TGF_TAbstractOptionsPanel
{
    /**
     * This is set once initialize has run. Because update builds the widgets lazily, every widget
     * field and the manager stay null until the first update.
     */
    private boolean mInitialized = false;
    /**
     * Holds the lock and reveal rules registered in initialize; its update reapplies them against
     * the current option values.
     */
    private TGC_TParameterManager mParameterManager;

    /**
     * These are the option keys under which the model stores each setting as a string.
     */
    public static final String EXPORT_FLAVOR                    = "EXPPDF_ExportFlavor";
    public static final String ACTIONLIST                       = "EXPPDF_ActionList";
    public static final String INCLUDE_PROCESSING_STEPS         = "EXPPDF_IncludeProcessingSteps";
    public static final String INCLUDE_NONPRINTING_LAYERS       = "EXPPDF_IncludeNonPrintingLayers";
    public static final String DOWNSAMPLE_IMAGES                = "EXPPDF_DownsampleImages";
    public static final String DOWNSAMPLE_RESOLUTION            = "EXPPDF_DownsampleResolution";
    public static final String IMAGE_COMPRESSION                = "EXPPDF_ImageCompression";
    public static final String CROP_IMAGES                      = "EXPPDF_CropImages";
    public static final String CONTOURIZE_TEXT                  = "EXPPDF_ContourizeText";
    public static final String APPLY_DISTORTION                 = "EXPPDF_ApplyDistortion";
    public static final String KEEP_DOCUMENT_PROFILE            = "EXPPDF_KeepDocumentProfile";
    public static final String GENERATE_SEPARATED_OUTPUT        = "EXPPDF_GenerateSeparatedOutput";
    public static final String SEPARATED_OUTPUT                 = "EXPPDF_SeparatedOutput";
    public static final String SEPARATED_OUTPUT_COLOR           = "EXPPDF_SeparatedOutputColor";

    /**
     * These are the stored values of EXPORT_FLAVOR, listed in the flavor combo in this order.
     */
    public static final String EXPORT_FLAVOR_PRESS              = "Press";
    public static final String EXPORT_FLAVOR_PRESS_PDF13        = "PressPdf1_3";
    public static final String EXPORT_FLAVOR_VIEWING            = "Viewing";
    public static final String EXPORT_FLAVOR_CUSTOM             = "Custom";

    /**
     * These are the stored values of IMAGE_COMPRESSION, listed in the compression combo in this
     * order.
     */
    public static final String LOSSLESS                         = "lossless";
    public static final String LOW                              = "low";
    public static final String MEDIUM                           = "medium";
    public static final String HIGH                             = "high";
    
    /**
     * These are the stored values of SEPARATED_OUTPUT_COLOR; the model defaults to color when no
     * string is set.
     */
    public static final String SEPARATED_OUTPUT_COLOR_BLACKWHITE   = "blackwhite";
    public static final String SEPARATED_OUTPUT_COLOR_COLOR         = "color";

    /**
     * The share, subfolder and extension are handed to the action list field to locate its files.
     */
    private static final String ACTION_LISTS_SHARE              = "bg_data_custom";
    private static final String ACTION_LISTS_SUBFOLDER          = "dat/PDF Action Lists";
    private static final String ACTION_LISTS_EXTENSION          = ".pal";

    private TGC_TSmartCombo                   mExportFlavor;
    private ActionListEditField               mActionListEdit;
    private TGC_TTemplateCheckBox             mIncludeProcessingSteps;
    private TGC_TTemplateCheckBox             mIncludeNonPrintingLayers;
    private TGC_TTemplateCheckBox             mDownsampleImages;
    private TGC_TFormattedTemplateTextField   mDownsampleResolution;
    private TGC_TSmartCombo                   mImageCompression;
    private TGC_TTemplateCheckBox             mCropImages;
    private TGC_TTemplateCheckBox             mContourizeText;
    private TGC_TTemplateCheckBox             mApplyDistortion;
    private TGC_TTemplateCheckBox             mKeepDocumentProfile;
    private TGC_TTemplateCheckBox             mGenerateSeparatedOutput;
    private TGC_TTemplateCheckBox             mSeparatedOutput;
    private TGC_TSmartCombo                   mSeparatedOutputColor;

    /**
     * The preferred size is measured once, after all rows are added and before any rule hides some
     * of them. It is then returned for good, so hiding rows does not change the size the panel
     * asks for.
     */
    private Dimension                         mFullPreferredSize;

    public PALExportPDFOptionsPanel()
    {
        // Each panel creates its own model; that model's update fills in the defaults the widgets
        // read.
        super(new PALExportPDFOptionsModel());
    }

    public boolean isPackable()
    {
        return true;
    }

    /**
     * The usual Swing size is used until initialize has cached the full size.
     */
    public Dimension getPreferredSize()
    {
        return mFullPreferredSize != null ? mFullPreferredSize : super.getPreferredSize();
    }

    /**
     * This must run only once: it creates every widget, adds all rows and registers a listener, so
     * a second run would add them again. update guards it with mInitialized.
     */
    private void initialize()
    {
        setOpaque(false);

        // Template name
        SN_TModel theModel = new SN_TModel(getModel().getTemplateNames());
        // The combos take this template name, while the checkboxes and fields take the smart-name
        // model itself.
        T_TName theName = theModel.GetTName();

        // Resolution unit
        String theResolutionUnit = (String)PL_TPreferenceModel.getInstance().GetPreference(UserInfo.Who(), "RESOLUTION_UNIT");
        // Preferences are read for the current user; DIST_PREC is cast and unboxed, so it must be
        // stored as an Integer.
        int theDistPrec = ((Integer)PL_TPreferenceModel.getInstance().GetPreference(UserInfo.Who(), "DIST_PREC")).intValue();
        
        // Values are held in ppi and shown in the user's chosen resolution unit. Input is bounded
        // from 10 to 25400 (254000/10), with up to DIST_PREC fraction digits.
        SN_TUnitFormat theResolutionUnitFormat = new SN_TUnitFormat("ppi", theResolutionUnit, Msg.getString("tgc.units." + theResolutionUnit)); //$NON-NLS-1$   //$NON-NLS-2$
        theResolutionUnitFormat.setMinimumValue(10);
        theResolutionUnitFormat.setMaximumValue(254000/10);
        theResolutionUnitFormat.setMaximumFractionDigits(theDistPrec);
        
        // Publish export flavor
        Vector<String> theExportFlavorValues = new Vector<String>(Arrays.asList(EXPORT_FLAVOR_PRESS, 
                                                                                EXPORT_FLAVOR_PRESS_PDF13, 
                                                                                EXPORT_FLAVOR_VIEWING,
                                                                                EXPORT_FLAVOR_CUSTOM));
        // The display names line up by position with the four values above, so both lists must
        // change together.
        String[] theExportFlavorNames = new String[] {Msg.getString("exportpdfpanel.label.flavor.press"),
                                                      Msg.getString("exportpdfpanel.label.flavor.press_pdf13"),
                                                      Msg.getString("exportpdfpanel.label.flavor.viewing"),
                                                      Msg.getString("exportpdfpanel.label.flavor.custom") };

        // The combo is not editable, so only the four listed flavors can be chosen.
        mExportFlavor = new TGC_TSmartCombo(getModel(), EXPORT_FLAVOR, theExportFlavorValues, theExportFlavorNames, theName);
        mExportFlavor.setEditable(false);
        mExportFlavor.setDisplayName(Msg.getString("exportpdfpanel.publishable.flavor"));
        
        // ActionList
        mActionListEdit = new ActionListEditField(getModel(), ACTIONLIST, theModel, ACTION_LISTS_SHARE, ACTION_LISTS_SUBFOLDER, ACTION_LISTS_EXTENSION);
        mActionListEdit.setColumns(15);
        mActionListEdit.setDisplayName(Msg.getString("exportpdfpanel.publishable.actionlist"));

        mIncludeProcessingSteps = new TGC_TTemplateCheckBox(getModel(), PALExportPDFOptionsPanel.INCLUDE_PROCESSING_STEPS, Msg.getString("exportpdfpanel.label.includeprocessingsteps"), theModel);
        mIncludeProcessingSteps.setDisplayName(Msg.getString("exportpdfpanel.publishable.includeprocessingsteps"));

        mIncludeNonPrintingLayers = new TGC_TTemplateCheckBox(getModel(), PALExportPDFOptionsPanel.INCLUDE_NONPRINTING_LAYERS, Msg.getString("exportpdfpanel.label.includenonprintinglayers"), theModel);
        mIncludeNonPrintingLayers.setDisplayName(Msg.getString("exportpdfpanel.publishable.includenonprintinglayers"));

        // Downsample images
        mDownsampleImages = new TGC_TTemplateCheckBox(getModel(), PALExportPDFOptionsPanel.DOWNSAMPLE_IMAGES, Msg.getString("exportpdfpanel.label.downsampleimages"), theModel);
        mDownsampleImages.setDisplayName(Msg.getString("exportpdfpanel.publishable.downsampleimages"));

        // The resolution uses the unit format above and does not accept an empty entry.
        mDownsampleResolution = new TGC_TFormattedTemplateTextField(getModel(), PALExportPDFOptionsPanel.DOWNSAMPLE_RESOLUTION, theModel);
        mDownsampleResolution.setFormat(theResolutionUnitFormat);
        mDownsampleResolution.setAllowEmpty(false);
        mDownsampleResolution.setDisplayName(Msg.getString("exportpdfpanel.publishable.downsampleResolution"));

        // Crop images
        mCropImages = new TGC_TTemplateCheckBox(getModel(), PALExportPDFOptionsPanel.CROP_IMAGES, Msg.getString("exportpdfpanel.label.cropimages"), theModel);
        mCropImages.setDisplayName(Msg.getString("exportpdfpanel.publishable.cropimages"));

        // Image compression
        String[] theImageCompressionNames = new String[] {Msg.getString("exportpdfpanel.label.imagecompression.lossless"),
                                                          Msg.getString("exportpdfpanel.label.imagecompression.low"),
                                                          Msg.getString("exportpdfpanel.label.imagecompression.medium"),
                                                          Msg.getString("exportpdfpanel.label.imagecompression.high") };
        // These values line up by position with the compression names above.
        Vector<String> theImageCompressionValues = new Vector<String>(Arrays.asList(LOSSLESS, LOW, MEDIUM, HIGH));
        
        mImageCompression = new TGC_TSmartCombo(getModel(), IMAGE_COMPRESSION, theImageCompressionValues, theImageCompressionNames, theName);
        mImageCompression.setEditable(false);
        mImageCompression.setDisplayName(Msg.getString("exportpdfpanel.publishable.imagecompression"));

        // Contourize Text
        mContourizeText = new TGC_TTemplateCheckBox(getModel(), PALExportPDFOptionsPanel.CONTOURIZE_TEXT, Msg.getString("exportpdfpanel.label.contourizetext"), theModel);
        mContourizeText.setDisplayName(Msg.getString("exportpdfpanel.publishable.contourizetext"));

        // Apply Distortion
        mApplyDistortion = new TGC_TTemplateCheckBox(getModel(), PALExportPDFOptionsPanel.APPLY_DISTORTION, Msg.getString("exportpdfpanel.label.applydistortion"), theModel);
        mApplyDistortion.setDisplayName(Msg.getString("exportpdfpanel.publishable.applydistortion"));

        // Keep Document Profile
        mKeepDocumentProfile = new TGC_TTemplateCheckBox(getModel(), PALExportPDFOptionsPanel.KEEP_DOCUMENT_PROFILE, Msg.getString("exportpdfpanel.label.keepdocumentprofile"), theModel);
        mKeepDocumentProfile.setDisplayName(Msg.getString("exportpdfpanel.publishable.keepdocumentprofile"));

        // Generate Separated Output
        mGenerateSeparatedOutput = new TGC_TTemplateCheckBox(getModel(), PALExportPDFOptionsPanel.GENERATE_SEPARATED_OUTPUT, Msg.getString("exportpdfpanel.label.generateseparatedoutput"), theModel);
        mGenerateSeparatedOutput.setDisplayName(Msg.getString("exportpdfpanel.publishable.generateseparatedoutput"));

        // Separated Output
        mSeparatedOutput = new TGC_TTemplateCheckBox(getModel(), PALExportPDFOptionsPanel.SEPARATED_OUTPUT, Msg.getString("exportpdfpanel.label.separatedoutput"), theModel);
        mSeparatedOutput.setDisplayName(Msg.getString("exportpdfpanel.publishable.separatedoutput"));

        String[] theSeparatedOutputColorNames = new String[] {Msg.getString("exportpdfpanel.label.separatedoutputcolor.blackwhite"),
                                                              Msg.getString("exportpdfpanel.label.separatedoutputcolor.color") };
        // These values line up by position with the two color names above.
        Vector<String> theSeparatedOutputColorValues = new Vector<String>(Arrays.asList(SEPARATED_OUTPUT_COLOR_BLACKWHITE, SEPARATED_OUTPUT_COLOR_COLOR));

        mSeparatedOutputColor = new TGC_TSmartCombo(getModel(), SEPARATED_OUTPUT_COLOR, theSeparatedOutputColorValues, theSeparatedOutputColorNames, theName);
        mSeparatedOutputColor.setEditable(false);
        mSeparatedOutputColor.setDisplayName(Msg.getString("exportpdfpanel.publishable.separatedoutputcolor"));

        JLabel             theSeparatedOutputColorLabel = new JLabel(Msg.getString("exportpdfpanel.label.separatedoutputcolor"));
        // This row holds the color label and combo that sit under the separated output checkbox.
        TGC_TParameterBox  theSeparatedOutputBox        = new TGC_TParameterBox();

        theSeparatedOutputBox.setLayout(new BoxLayout(theSeparatedOutputBox, BoxLayout.X_AXIS));
        // The label is indented by the checkbox icon width less 8 pixels, and the combo follows 8
        // pixels after the label. With a 16-pixel icon, for example, the indent is 8.
        theSeparatedOutputBox.add(Box.createHorizontalStrut(mSeparatedOutput.getIconWidth() - 8));
        theSeparatedOutputBox.add(theSeparatedOutputColorLabel);
        theSeparatedOutputBox.add(Box.createHorizontalStrut(8));
        theSeparatedOutputBox.add(mSeparatedOutputColor);

        // Layout
        TGC_TParameterGroup theTopSection = new TGC_TParameterGroup(true);
        
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        
        setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));

        // The downsample checkbox and its resolution field share one row under the images heading.
        TGC_TParameterBox theTop = new TGC_TParameterBox();
        
        theTop.add(mDownsampleImages);
        theTop.add(mDownsampleResolution);

        TGC_TParameterContainer theContainer = new TGC_TParameterContainer(theTopSection, mActionListEdit.getScrollPane(), Msg.getString("exportpdfpanel.label.actionlist"), true); //$NON-NLS-1$
        // Like the next two, this row is kept in a variable so the reveal and lock rules below can
        // target the whole row rather than a single widget.
        TGC_TParameterContainer theGenerateSeparatedOutput = new TGC_TParameterContainer(theTopSection, mGenerateSeparatedOutput, "", true); //$NON-NLS-1$
        TGC_TParameterContainer theSeparatedOutput = new TGC_TParameterContainer(theTopSection, mSeparatedOutput, "", true); //$NON-NLS-1$
        TGC_TParameterContainer theSeparatedOutputColor = new TGC_TParameterContainer(theTopSection, theSeparatedOutputBox, "", true); //$NON-NLS-1$

        // Rows are added top to bottom in display order, with gradient separators between the
        // flavor, action list, layers, images and export sections. Every container shares the one
        // top-section group.
        add(new TGC_TParameterContainer(theTopSection, mExportFlavor, Msg.getString("exportpdfpanel.label.flavor"), true)); //$NON-NLS-1$
        add(TGC_TParameterSeparator.createGradientSeparator());
        add(theContainer);
        add(TGC_TParameterSeparator.createGradientSeparator());
        add(new TGC_TParameterContainer(theTopSection, mIncludeProcessingSteps, Msg.getString("exportpdfpanel.label.layers"), true)); //$NON-NLS-1$
        add(new TGC_TParameterContainer(theTopSection, mIncludeNonPrintingLayers, "", true)); //$NON-NLS-1$
        add(TGC_TParameterSeparator.createGradientSeparator());
        add(new TGC_TParameterContainer(theTopSection, theTop, Msg.getString("exportpdfpanel.label.images"), true)); //$NON-NLS-1$
        add(new TGC_TParameterContainer(theTopSection, mCropImages, "", true)); //$NON-NLS-1$
        add(new TGC_TParameterContainer(theTopSection, mImageCompression, Msg.getString("exportpdfpanel.label.imagecompression"), true)); //$NON-NLS-1$
        add(TGC_TParameterSeparator.createGradientSeparator());
        add(new TGC_TParameterContainer(theTopSection, mContourizeText, Msg.getString("exportpdfpanel.label.applyonexport"), true)); //$NON-NLS-1$
        add(new TGC_TParameterContainer(theTopSection, mApplyDistortion, "", true)); //$NON-NLS-1$
        add(new TGC_TParameterContainer(theTopSection, mKeepDocumentProfile, "", true)); //$NON-NLS-1$
        add(theGenerateSeparatedOutput);
        add(theSeparatedOutput);
        add(theSeparatedOutputColor);

        // The size is measured here, after every row is added and before the manager first hides
        // any, so the cached size fits the complete form.
        mFullPreferredSize = getPreferredSize();
        
        // All that remains is to define which containers are
        // to be hidden or disabled when certain conditions are met.
        mParameterManager = new TGC_TParameterManager();

        // If DownsampleImages is off, the downsample resolution
        // must be disabled.
        mParameterManager.addLocker(mDownsampleResolution, new TGC_TParameterLocker(getModel(), DOWNSAMPLE_IMAGES, Boolean.FALSE.toString()));

        // For PDF1.3 and Viewing, contourize text must be enabled. For other flavours, it
        // may be turned on or off.
        mParameterManager.addLocker(mContourizeText, new TGC_TCompoundLocker(TGC_TCompoundLocker.Operator.OR, new TGC_ILocker[]
        {
            new TGC_TParameterLocker(getModel(), EXPORT_FLAVOR, EXPORT_FLAVOR_PRESS_PDF13),
            new TGC_TParameterLocker(getModel(), EXPORT_FLAVOR, EXPORT_FLAVOR_VIEWING) }));

        // Image compression is locked for Press PDF 1.3
        mParameterManager.addLocker(mImageCompression, new TGC_TParameterLocker(getModel(), EXPORT_FLAVOR, EXPORT_FLAVOR_PRESS_PDF13));

        // The color row is disabled while SEPARATED_OUTPUT is "false", following the same locker
        // convention as the downsample rule above.
        mParameterManager.addLocker(theSeparatedOutputColor, new TGC_TParameterLocker(getModel(), SEPARATED_OUTPUT, Boolean.FALSE.toString()));

        // Generating Separated Pdf option should only be visible for Viewing and Custom
        mParameterManager.addRevealer(theGenerateSeparatedOutput, new TGC_TCompoundConcealer(new TGC_TParameterRevealer(getModel(), EXPORT_FLAVOR, EXPORT_FLAVOR_VIEWING),
                                                                                            new TGC_TParameterRevealer(getModel(), EXPORT_FLAVOR, EXPORT_FLAVOR_CUSTOM),
                                                                                            TGC_TCompoundRevealer.Operator.OR));

        // Separated Pdf option should only be visible for Press and Press Pdf 1.3
        TGC_TCompoundConcealer theSeparatedPdfHider = new TGC_TCompoundConcealer(new TGC_TParameterRevealer(getModel(), EXPORT_FLAVOR, EXPORT_FLAVOR_PRESS),
                                                                                new TGC_TParameterRevealer(getModel(), EXPORT_FLAVOR, EXPORT_FLAVOR_PRESS_PDF13),
                                                                                TGC_TCompoundRevealer.Operator.OR);
        // One concealer drives both rows, so the separated output checkbox and its color row
        // always appear and disappear together.
        mParameterManager.addRevealer(theSeparatedOutput, theSeparatedPdfHider);
        mParameterManager.addRevealer(theSeparatedOutputColor, theSeparatedPdfHider);

        ((TGF_TDefaultOptionsModel)getModel()).addOptionChangeListener(new OptionChangeHandler());
    }

    /**
     * This keeps dependent options consistent with a newly chosen flavor. Each case writes the
     * forced values into the model, then refreshes the affected widgets so they show them.
     */
    private class OptionChangeHandler implements TGF_IOptionChangeListener
    {
        public void optionChange(TGF_TOptionChangeEvent inEvent)
        {
            // Other options skip the switch but still reach the manager update at the end, so any
            // option change reapplies every lock and reveal rule.
            if (EXPORT_FLAVOR.equals(inEvent.getOptionName()))
            {
                final TGF_TAbstractOptionsModel theModel = getModel();
                final String newValue = (String) inEvent.getNewValue();

                switch(newValue)
                {
                // Switching to Press resets separated output to false, even though its row stays
                // visible for this flavor.
                case EXPORT_FLAVOR_PRESS:
                {
                    theModel.setOption(SEPARATED_OUTPUT, Boolean.FALSE.toString());
                    mSeparatedOutput.update();
                    break;
                }

                // Viewing forces contourize text on, since the locker above disables that checkbox
                // for this flavor and the user could not turn it on otherwise.
                case EXPORT_FLAVOR_VIEWING:
                {
                    theModel.setOption(CONTOURIZE_TEXT, Boolean.TRUE.toString());
                    mContourizeText.update();
                    break;
                }

                // Press PDF 1.3 locks both compression and contourize text, so they are first set
                // to lossless and true; separated output is reset to false, as for Press.
                case EXPORT_FLAVOR_PRESS_PDF13:
                {
                    theModel.setOption(IMAGE_COMPRESSION, LOSSLESS);
                    theModel.setOption(CONTOURIZE_TEXT, Boolean.TRUE.toString());
                    theModel.setOption(SEPARATED_OUTPUT, Boolean.FALSE.toString());
                    mImageCompression.update();
                    mContourizeText.update();
                    mSeparatedOutput.update();
                    break;
                }

                // Custom and any unlisted value force nothing; only the rules are reapplied.
                default:
                    break;
                }
            }

            // This runs after the forced values are written, so the lock and reveal rules see the
            // updated model.
            mParameterManager.update();
        }
    }

    /**
     * The first call builds the form. Every call then reloads each widget from the model and
     * updates the manager last, so locks and visibility follow the refreshed values.
     */
    public void update()
    {
        if (!mInitialized)
        {
            initialize();
            mInitialized = true;
        }
        mExportFlavor.update();
        mActionListEdit.update();
        mIncludeProcessingSteps.update();
        mIncludeNonPrintingLayers.update();
        mDownsampleImages.update();
        mDownsampleResolution.update();
        mImageCompression.update();
        mCropImages.update();
        mContourizeText.update();
        mApplyDistortion.update();
        mKeepDocumentProfile.update();
        mGenerateSeparatedOutput.update();
        mSeparatedOutput.update();
        mSeparatedOutputColor.update();
        mParameterManager.update();
    }
}
