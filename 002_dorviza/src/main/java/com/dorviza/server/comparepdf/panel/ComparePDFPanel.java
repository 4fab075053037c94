/*
 * Builds the options panel for a PDF comparison task and binds each control to a named option in
 * its model. The controls, value formats and layout are built lazily on the first update() call
 * rather than in the constructor. Each later update() refreshes every control and then the
 * parameter manager, which enables or disables three rows based on other option values. The nested
 * model announces each setOption call as an "option" property change, so the manager is also
 * re-run as soon as any option changes.
 */
package com.dorviza.server.comparepdf.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.Security.Authentication.UserInfo.UserInfo;
import com.barco.bg.core.server.ui.general.BG_TBG_TURL;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.preferences.PL_TPreferenceModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TUnitFormat;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TComboBox;
import com.barco.bg.core.server.ui.tgc.TGC_TFormattedTemplateTextField;
import com.barco.bg.core.server.ui.tgc.TGC_TInkList;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartDestinationSelector;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterUnlocker;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Registers the "comparepdfpanel" localization database once per class load, before any
 * Loc.translate key with that prefix is looked up.
 */
public class ComparePDFPanel extends TGF_TAbstractOptionsPanel {
  static {
    // Create and register a relevant database
    Loc.addDatabase("comparepdfpanel");
  }

  /**
   * Construct the options panel
   */
  public ComparePDFPanel() {
    // Each panel gets its own OptionsModel, so option values and "option" events are not shared
    // between panel instances.
    super(new OptionsModel());
  }

  /**
   * Unit formats that convert between stored option units and the user's preferred display units;
   * they are created in initialize() and handed to the text fields.
   */
  private SN_TUnitFormat mPositiveDistanceFormat;
  private SN_TUnitFormat mPercentFormat;
  private SN_TUnitFormat mResolutionFormat;
  /**
   * Template model built from the model's template names; its GetTName() result is passed to the
   * destination selectors and ink list.
   */
  private SN_TModel mTemplateModel;

  private TGC_TSmartDestinationSelector mExternalFile;
  private TGC_TComboBox mBoundingBox;
  private TGC_TFormattedTemplateTextField mCompareResolution;
  private TGC_TFormattedTemplateTextField mNoiseTolerance;
  private TGC_TComboBox mCompareContent;
  private TGC_TInkList mIgnoreSeparations;
  private TGC_TSmartDestinationSelector mOutputFolder;
  private TGC_TCheckBox mDifferenceLayer;
  private TGC_TSmartDestinationSelector mLayerFile;
  private TGC_TCheckBox mDifferenceReport;
  private TGC_TSmartDestinationSelector mReportFile;

  /**
   * Holds the lockers registered at the end of initialize(); update() re-evaluates them so
   * dependent rows follow the current option values.
   */
  private TGC_TParameterManager mParameterManager = new TGC_TParameterManager();
  /**
   * Guards the one-time initialize(); every control field stays null until the first update().
   */
  private boolean mInitialized = false;


  /**
   * Controls are refreshed first and the parameter manager last, so lock states are worked out
   * from values already loaded into the controls.
   */
  public void update() {
    if (!mInitialized) {
      initialize();
      mInitialized = true;
    }
    mExternalFile.update();
    mBoundingBox.update();
    mCompareResolution.update();
    mNoiseTolerance.update();
    mCompareContent.update();
    mIgnoreSeparations.update();
    mOutputFolder.update();
    mDifferenceLayer.update();
    mLayerFile.update();
    mDifferenceReport.update();
    mReportFile.update();

    BG_TFileInfo[] chainInputs = getModel().getChainInputs();
    // With null or empty chain inputs, setInputs is skipped and the ink list keeps whatever inputs
    // it had before.
    if (chainInputs != null && chainInputs.length > 0) {
      mIgnoreSeparations.setInputs(chainInputs);
    }

    mParameterManager.update();
  }


  /**
   * Always true, whatever the panel's state.
   */
  public boolean isPackable() {
    return true;
  }


  private void initialize() {
    setOpaque(false);
    // Preferences are read only on the first update(), so a later change to the distance or
    // resolution unit does not reach an already built panel.
    String distUnit = (String) PL_TPreferenceModel.getInstance().GetPreference(UserInfo.Who(), "DIST_UNIT");
    String resUnit = (String) PL_TPreferenceModel.getInstance().GetPreference(UserInfo.Who(), "RESOLUTION_UNIT");

    mTemplateModel = new SN_TModel(getModel().getTemplateNames());

    // Resolution is stored in "ppmm" and shown in the user's resolution unit, with the unit label
    // looked up under "tgc.units." plus that unit; negative values are refused.
    mResolutionFormat = new SN_TUnitFormat("ppmm", resUnit, com.barco.bg.core.server.Localization.Loc.translate("tgc.units." + resUnit));
    mResolutionFormat.setMinimumValue(0.0);

    // Percent values are limited to the range 0.0 to 1.0 in the stored "percent_one" unit, not 0
    // to 100.
    mPercentFormat = new SN_TUnitFormat("percent_one", "percent", com.barco.bg.core.server.Localization.Loc.translate("tgc.units.percent"));
    mPercentFormat.setMinimumValue(0.0);
    mPercentFormat.setMaximumValue(1.0);

    // Used for the noise tolerance, which is therefore a distance stored in millimetres and shown
    // in the user's distance unit.
    mPositiveDistanceFormat = new SN_TUnitFormat("mm", distUnit, com.barco.bg.core.server.Localization.Loc.translate("tgc.units." + distUnit));
    mPositiveDistanceFormat.setMinimumValue(0);

    // External file
    mExternalFile = new TGC_TSmartDestinationSelector(getModel(), "EXTERNAL_FILE", true, false);
    mExternalFile.setDisplayName(Loc.translate("comparepdfpanel.publishable.EXTERNAL_FILE"));
    // Giving the template name to the selector ties its value to the same template model as the
    // text fields below.
    mExternalFile.setTemplate(mTemplateModel.GetTName());

    // BOUNDING_BOX
    mBoundingBox = new TGC_TComboBox(getModel(), "BOUNDING_BOX", new Vector<String>(Arrays.asList(new String[]{"MEDIA_BOX", "CROP_BOX", "TRIM_BOX", "BLEED_BOX", "ART_BOX"})),
            new String[]{
                    Loc.translate("comparepdfpanel.MEDIA_BOX"),
                    Loc.translate("comparepdfpanel.CROP_BOX"),
                    Loc.translate("comparepdfpanel.TRIM_BOX"),
                    Loc.translate("comparepdfpanel.BLEED_BOX"),
                    Loc.translate("comparepdfpanel.ART_BOX")});

    // The option values and the translated labels passed above are matched by position, so both
    // arrays must keep the same length and order.
    mBoundingBox.setDisplayName(Loc.translate("comparepdfpanel.publishable.BOUNDING_BOX"));

    // COMPARE_RESOLUTION
    mCompareResolution = new TGC_TFormattedTemplateTextField(getModel(), "COMPARE_RESOLUTION", mTemplateModel);
    mCompareResolution.setDisplayName(Loc.translate("comparepdfpanel.publishable.COMPARE_RESOLUTION"));
    mCompareResolution.setColumns(25);
    mCompareResolution.setFormat(mResolutionFormat);
    // Resolution may not be left blank; together with the minimum of 0.0 this limits entries to
    // non-negative numbers.
    mCompareResolution.setAllowEmpty(false);

    // NOISE_TOLERANCE
    mNoiseTolerance = new TGC_TFormattedTemplateTextField(getModel(), "NOISE_TOLERANCE", mTemplateModel);
    mNoiseTolerance.setDisplayName(Loc.translate("comparepdfpanel.publishable.NOISE_TOLERANCE"));
    mNoiseTolerance.setColumns(25);
    // Uses the distance format, not the percent one, so tolerance is entered as a length of at
    // least 0.
    mNoiseTolerance.setFormat(mPositiveDistanceFormat);
    mNoiseTolerance.setAllowEmpty(false);

    // COMPARE_CONTENT
    mCompareContent = new TGC_TComboBox(getModel(), "COMPARE_CONTENT", new Vector<String>(Arrays.asList(new String[]{"XMP_VISUAL", "VISUAL", "XMP"})),
            new String[]{
                    Loc.translate("comparepdfpanel.XMP_VISUAL"),
                    Loc.translate("comparepdfpanel.VISUAL"),
                    Loc.translate("comparepdfpanel.XMP")});
    // As with the bounding box, the three values and three labels pair by index: XMP_VISUAL,
    // VISUAL, XMP.
    mCompareContent.setDisplayName(Loc.translate("comparepdfpanel.publishable.COMPARE_CONTENT"));

    // IGNORE_SEPARATIONS
    mIgnoreSeparations = new TGC_TInkList(getModel(), "IGNORE_SEPARATIONS", mTemplateModel.GetTName());
    mIgnoreSeparations.setPreferredWidth(250);
    // Its inputs come from the chain inputs set in update(), not from here.
    mIgnoreSeparations.setDisplayName(Loc.translate("comparepdfpanel.publishable.IGNORE_SEPARATIONS"));

    // OUTPUT_FOLDER
    mOutputFolder = new TGC_TSmartDestinationSelector(getModel(), "OUTPUT_FOLDER", true, false);
    // Limits browsing to directories, unlike the other destination selectors, which pick files.
    mOutputFolder.setBrowseMode(BG_TBG_TURL.BrowseMode.DIRECTORIES_ONLY);
    mOutputFolder.setDisplayName(Loc.translate("comparepdfpanel.publishable.OUTPUT_FOLDER"));
    mOutputFolder.setTemplate(mTemplateModel.GetTName());

    // DIFF_LAYER
    mDifferenceLayer = new TGC_TCheckBox(getModel(), Loc.translate("comparepdfpanel.checkbox.DIFF_LAYER"), "DIFF_LAYER");

    // LAYER_FILE
    mLayerFile = new TGC_TSmartDestinationSelector(getModel(), "LAYER_FILE", true, false);
    mLayerFile.setDisplayName(Loc.translate("comparepdfpanel.publishable.LAYER_FILE"));
    mLayerFile.setTemplate(mTemplateModel.GetTName());

    // DIFF_REPORT
    mDifferenceReport = new TGC_TCheckBox(getModel(), Loc.translate("comparepdfpanel.checkbox.DIFF_REPORT"), "DIFF_REPORT");

    // REPORT_FILE
    mReportFile = new TGC_TSmartDestinationSelector(getModel(), "REPORT_FILE", true, false);
    mReportFile.setDisplayName(Loc.translate("comparepdfpanel.publishable.REPORT_FILE"));
    mReportFile.setTemplate(mTemplateModel.GetTName());

    // One group is shared by every container in both panes.
    TGC_TParameterGroup group = new TGC_TParameterGroup(true);

    // The external file and ignore separations containers are kept in variables: the first is
    // registered with a locker below, and the second needs its label adjusted.
    TGC_TParameterContainer externalFileDestination = new TGC_TParameterContainer(group, mExternalFile, Loc.translate("comparepdfpanel.label.EXTERNAL_FILE"), true);
    TGC_TParameterContainer ignoreSeparations = new TGC_TParameterContainer(group, mIgnoreSeparations, Loc.translate("comparepdfpanel.label.IGNORE_SEPARATIONS"), true);
    // The ink list is taller than one line, so its label is pinned to the top instead of centred.
    ignoreSeparations.getLabel().setVerticalAlignment(SwingConstants.TOP);

    JPanel comparePane = new JPanel();
    comparePane.setLayout(new BoxLayout(comparePane, BoxLayout.PAGE_AXIS));
    comparePane.setBorder(BG_TBorderFactory.createDefaultTitledBorder(Loc.translate("comparepdfpanel.title.COMPARE")));
    comparePane.add(externalFileDestination);
    comparePane.add(new TGC_TParameterContainer(group, mBoundingBox, Loc.translate("comparepdfpanel.label.BOUNDING_BOX")));
    comparePane.add(new TGC_TParameterContainer(group, mCompareResolution, Loc.translate("comparepdfpanel.label.COMPARE_RESOLUTION"), true));
    comparePane.add(new TGC_TParameterContainer(group, mNoiseTolerance, Loc.translate("comparepdfpanel.label.NOISE_TOLERANCE"), true));
    comparePane.add(ignoreSeparations);

    // Kept separate from the add calls so that the same containers can be registered with the
    // DIFF_LAYER and DIFF_REPORT lockers at the end.
    TGC_TParameterContainer differenceLayer = new TGC_TParameterContainer(group, mLayerFile, Loc.translate("comparepdfpanel.label.LAYER_FILE"), true);
    TGC_TParameterContainer differenceReport = new TGC_TParameterContainer(group, mReportFile, Loc.translate("comparepdfpanel.label.REPORT_FILE"), true);

    JPanel differencesPane = new JPanel();
    differencesPane.setLayout(new BoxLayout(differencesPane, BoxLayout.PAGE_AXIS));
    differencesPane.setBorder(BG_TBorderFactory.createDefaultTitledBorder(Loc.translate("comparepdfpanel.title.DIFFERENCES")));
    differencesPane.add(new TGC_TParameterContainer(group, mOutputFolder, Loc.translate("comparepdfpanel.label.OUTPUT_FOLDER"), true));
    // Spacers split the output folder, layer and report rows into visual groups, and the glue at
    // the end takes any spare height.
    differencesPane.add(Box.createVerticalStrut(5));
    differencesPane.add(new TGC_TParameterContainer(group, mDifferenceLayer, null));
    differencesPane.add(differenceLayer);
    differencesPane.add(Box.createVerticalStrut(5));
    differencesPane.add(new TGC_TParameterContainer(group, mDifferenceReport, null));
    differencesPane.add(differenceReport);
    differencesPane.add(Box.createGlue());

    JPanel parameterPanel = new JPanel();
    parameterPanel.setOpaque(false);
    parameterPanel.setLayout(new BoxLayout(parameterPanel, BoxLayout.PAGE_AXIS));

    parameterPanel.add(comparePane);
    parameterPanel.add(Box.createVerticalStrut(7));
    parameterPanel.add(differencesPane);

    // The combined panel fills the centre, so both titled panes stretch with the panel width.
    setLayout(new BorderLayout(5, 5));
    add(parameterPanel, BorderLayout.CENTER);

    // Registered only after every control exists, because the handler's manager update would
    // otherwise run before the lockers are added.
    getModel().addPropertyChangeListener("option", new OptionChangedHandler());

    // Ties the external file row to COMPARE_MODE and the value EXTERNAL_LOCATION; no control on
    // this panel edits COMPARE_MODE.
    mParameterManager.addLocker(externalFileDestination, new TGC_TParameterUnlocker(getModel(), "COMPARE_MODE", "EXTERNAL_LOCATION"));
    // The layer and report file rows depend on their checkboxes, so for example clearing
    // DIFF_LAYER affects only the layer file row.
    mParameterManager.addLocker(differenceLayer, new TGC_TParameterUnlocker(getModel(), "DIFF_LAYER", Boolean.TRUE));
    mParameterManager.addLocker(differenceReport, new TGC_TParameterUnlocker(getModel(), "DIFF_REPORT", Boolean.TRUE));
  }

  /**
   * Re-runs every locker on any option change, whatever the option's name, so dependent rows
   * follow edits without waiting for the next update().
   */
  private class OptionChangedHandler implements PropertyChangeListener {
    public void propertyChange(PropertyChangeEvent event) {
      mParameterManager.update();
    }
  }


  /**
   * Static nested class, so it holds no reference to the panel; its only link back is the "option"
   * event.
   */
  private static class OptionsModel extends TGF_TDefaultOptionsModel {

    public OptionsModel() {
      setAllowPublicParameters(true);
    }

    /**
     * Always reports the output section as disabled; output locations come from this panel's own
     * folder and file selectors.
     */
    public boolean IsOutputSectionDisabled() {
      return true;
    }


    /**
     * Delegates to GroupedLaunching with all inputs, the template ticket and the launch options,
     * and returns its tickets unchanged.
     */
    public AT_TTicket[] TicketsToLaunch(BG_TFileInfo[] aInputs, AT_TTicket aTemplateTicket, TGFS_ITaskLaunchOptionsModel aLaunchOptions) {
      return GroupedLaunching(aInputs, aTemplateTicket, aLaunchOptions);
    }

    /**
     * The event fires after the value is stored, so listeners read the new value. The event's new
     * value is the option name, not the option's value, and its old value is null.
     */
    public Object setOption(String aName, Object aValue) {
      Object old = super.setOption(aName, aValue);
      firePropertyChange("option", (Object) null, aName);
      return old;
    }
  }
}
