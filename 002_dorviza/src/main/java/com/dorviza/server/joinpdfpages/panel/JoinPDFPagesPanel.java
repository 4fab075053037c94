/*
 * Options panel for a PDF page-joining task that builds its controls lazily on the first update()
 * and refreshes them on each later call. The controls are bound by key to the panel's options
 * model: a combo box choosing between ABSOLUTE and EXTERNAL_FOLDER, a destination folder selector,
 * and a wildcard replacement pattern text. The folder selector sits in its own section, which is
 * registered with a parameter manager through a revealer keyed on ONE_UP_LOCATION. A listener on
 * the model calls the manager's update on every option change, so the section follows the combo
 * selection between full updates.
 */
package com.dorviza.server.joinpdfpages.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.general.BG_TBG_TURL;
import com.barco.bg.core.server.ui.general.BG_TInfoTextArea;
import com.barco.bg.core.server.ui.general.BG_TInsetablePanel;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.panel.BG_TOverlayLayout;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBox;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBoxLayout;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgc.TGC_TComboBox;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartDestinationSelector;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateText;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterRevealer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;

import java.util.Arrays;
import java.util.Vector;

public class JoinPDFPagesPanel extends TGF_TAbstractOptionsPanel
{
  /**
   * Holds the revealer for the external folder section; it is refreshed both at the end of
   * update() and by each option change event.
   */
  private         TGC_TParameterManager mParameterManager = new TGC_TParameterManager();
  /**
   * Set only after initialize() returns, so the controls below are built exactly once, by the
   * first update().
   */
  private                       boolean mInitialized      = false;
  private                     SN_TModel mTemplateModel;
  private                 TGC_TComboBox mOneUpLocation;
  private                TGC_TTemplateText mWildcardReplacementPattern;
  private TGC_TSmartDestinationSelector mExternalFolderLocation;

  static
  {
    // Runs once at class load, so the "joinpdfpagespanel." keys looked up in initialize() resolve.
    // MergePDFFilesPanel registers the same database.
    Loc.addDatabase("joinpdfpagespanel");
  }


  public JoinPDFPagesPanel()
  {
    // initialize() later casts getModel() to TGF_TDefaultOptionsModel to attach its listener,
    // which holds because OptionsModel extends that class.
    super(new OptionsModel());
  }


  /**
   * The first call builds the controls, so the three fields are non-null before they are
   * refreshed. The parameter manager updates last, after the combo it depends on.
   */
  public void update()
  {
    if (!mInitialized)
    {
      initialize();
      mInitialized = true;
    }

    mOneUpLocation.update();
    mWildcardReplacementPattern.update();
    mExternalFolderLocation.update();
    mParameterManager.update();
  }


  public boolean isPackable()
  {
    return true;
  }


  private void initialize()
  {
    TGC_TParameterRevealer          revealer;
    TGC_TParameterContainer         container, container2;
    TGC_TParameterGroup             group;
    BG_TInsetablePanel              groupPanel;
    BG_TInfoTextArea                noBorderTextArea;
    BG_TPageBox                     section;

    setOpaque(false);
    setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));

    // Built from the model's template names; its GetTName() is given to both the pattern text and
    // the folder selector.
    mTemplateModel =  new SN_TModel(getModel().getTemplateNames());

    // The stored values and the translated labels are paired by position. "EXTERNAL_FOLDER" must
    // match the value the revealer checks below.
    mOneUpLocation = new TGC_TComboBox(getModel(),
                                  OptionsModel.ONE_UP_LOCATION,
                                  new Vector<String>(Arrays.asList(
                                     "ABSOLUTE",
                                     "EXTERNAL_FOLDER"
                                  )),
                                  new String[] { Loc.translate("joinpdfpagespanel.ABSOLUTE"),
                                                 Loc.translate("joinpdfpagespanel.EXTERNAL_FOLDER")});
    // Public parameters stay off for this combo, although the model enables them in its
    // constructor.
    mOneUpLocation.setAllowPublicParameterSupport(false);

    mWildcardReplacementPattern = new TGC_TTemplateText(getModel(), OptionsModel.WILDCARD_REPLACEMENT_PATTERN, 20);
    mWildcardReplacementPattern.setDisplayName(Loc.translate("joinpdfpagespanel.publishable." + OptionsModel.WILDCARD_REPLACEMENT_PATTERN));
    mWildcardReplacementPattern.setTemplate(mTemplateModel.GetTName());

    mExternalFolderLocation = new TGC_TSmartDestinationSelector(getModel(), OptionsModel.EXTERNAL_FOLDER_LOCATION, true, true);
    mExternalFolderLocation.setBrowseMode(BG_TBG_TURL.BrowseMode.DIRECTORIES_ONLY);
    mExternalFolderLocation.setDisplayName(Loc.translate("joinpdfpagespanel.publishable." + OptionsModel.EXTERNAL_FOLDER_LOCATION));
    mExternalFolderLocation.setTemplate(mTemplateModel.GetTName());

    // A single group is shared by every container added to this panel.
    group    = new TGC_TParameterGroup(true);
    container      = new TGC_TParameterContainer(group,
                                                 mExternalFolderLocation,
                                                 Loc.translate("joinpdfpagespanel.label." + OptionsModel.EXTERNAL_FOLDER_LOCATION),
                                                 true);
    // Explanatory text for the pattern, shown in a borderless container right under the pattern
    // field.
    noBorderTextArea = new BG_TInfoTextArea(Loc.translate("joinpdfpagespanel.info." + OptionsModel.WILDCARD_REPLACEMENT_PATTERN));
    container2       = new TGC_TParameterContainer(group, noBorderTextArea, null, true);
    container2.setBorder(TGC_TParameterContainer.NO_BORDER);

    // The section holds only the folder container. The section itself, not the outer groupPanel,
    // is what the revealer controls.
    section = new BG_TPageBox();
    section.add(container);

    groupPanel = new BG_TInsetablePanel();
    groupPanel.setOpaque(false);
    groupPanel.setLayout(new BG_TOverlayLayout());
    groupPanel.add(section);

    // Children are added in this order: combo, folder section, separator, pattern field, pattern
    // info.
    setLayout(new BG_TPageBoxLayout());

    add(new TGC_TParameterContainer(group, mOneUpLocation, Loc.translate("joinpdfpagespanel.label." + OptionsModel.ONE_UP_LOCATION)));
    add(groupPanel);
    add(TGC_TParameterSeparator.createGradientSeparator());
    add(new TGC_TParameterContainer(group, mWildcardReplacementPattern, Loc.translate("joinpdfpagespanel.label." + OptionsModel.WILDCARD_REPLACEMENT_PATTERN), true));
    add(container2);

    ((TGF_TDefaultOptionsModel)getModel()).addOptionChangeListener(new OptionChangedHandler());

    // The external folder section is only shown when EXTERNAL_FOLDER is selected
    revealer = new TGC_TParameterRevealer(getModel(), OptionsModel.ONE_UP_LOCATION, "EXTERNAL_FOLDER");
    mParameterManager.addRevealer(section, revealer);
  }


  /**
   * Re-runs only the parameter manager on a model change; the individual controls are refreshed
   * only by update().
   */
  private class OptionChangedHandler implements TGF_IOptionChangeListener
  {
    public void optionChange(TGF_TOptionChangeEvent event)
    {
      mParameterManager.update();
    }
  }


  /**
   * The key constants serve as model keys and also as suffixes of the localization keys, e.g.
   * "joinpdfpagespanel.label.ONE_UP_LOCATION".
   */
  private static class OptionsModel extends TGF_TDefaultOptionsModel
  {
    protected static final String       ONE_UP_LOCATION = "ONE_UP_LOCATION";
    protected static final String WILDCARD_REPLACEMENT_PATTERN = "WILDCARD_REPLACEMENT_PATTERN";
    protected static final String EXTERNAL_FOLDER_LOCATION = "EXTERNAL_FOLDER_LOCATION";

    public OptionsModel()
    {
      setAllowPublicParameters(true);
    }

    public AT_TTicket[] TicketsToLaunch(BG_TFileInfo fileInfos[], AT_TTicket newTicket, TGFS_ITaskLaunchOptionsModel fromModel)
    {
      // Delegates to the inherited GroupedLaunching with the same arguments.
      return GroupedLaunching(fileInfos, newTicket, fromModel);
    }


  }
}
