/*
 * A panel for entering submit options: a device, a due date, a number of copies, a material, a
 * mapping preset and a cutting profile, each bound to a key in the options model. Its controls are
 * built lazily on the first update() call. After that, each update() refreshes them from the
 * model. The material, cutting-profile and mapping-preset fields get select providers that fetch
 * names through a device proxy. An option-change listener rebuilds those providers when DeviceID
 * or Material changes, so their lists follow the current device and material. The device list is
 * fetched once and cached, and getSelectedDevice reuses that cache to map the stored device name
 * back to a device.
 */
package com.dorviza.server.dev.tab.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ui.general.BG_IResourceContainer;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.smartnames.SN_TMeasureFormat;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgc.TGC_TDateSelector5;
import com.barco.bg.core.server.ui.tgc.TGC_TDefaultSelectProviderAdapter;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextField;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TComboBoxValidator;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;
import com.dorviza.core.measure.Measure;
import com.dorviza.core.measure.Unit;
import com.dorviza.server.dev.clt.DEV_TDevice;
import com.dorviza.server.dev.clt.DEV_TProxy;

import java.awt.BorderLayout;
import java.util.Collection;
import java.util.Collections;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class DEV_TSubmitPanel extends TGF_TAbstractOptionsPanel
{
  /**
   * Registers the "tabpanel" localization database when the class loads, before initialize()
   * translates any "tabpanel." keys.
   */
  static
  {
    Loc.addDatabase("tabpanel");
  }

  /**
   * Set only after initialize() returns, so the controls are built exactly once, on the first
   * update().
   */
  private boolean mInitialized = false;

  private TGC_TSmartCombo mDevice;

  private TGC_TDateSelector5 mDueDate;
  private TGC_TTemplateTextField mCopies;
  private TGC_TTemplateTextField mMaterial;
  private TGC_TTemplateTextField mCuttingProfile;
  private TGC_TTemplateTextField mMappingPreset;

  private TGC_TParameterManager mParameterManager;
  private SN_TModel mTemplateModel;
  /**
   * Shared by the device combo and getSelectedDevice; it stays null if building it throws inside
   * initialize().
   */
  private TableDeviceDataProvider mTableDeviceProvider;

  /**
   * Only the options model is created here; every control and the layout are deferred to the first
   * update().
   */
  public DEV_TSubmitPanel()
  {
    super(new OptionsModel());
  }

  /**
   * The first call builds the controls, then every call refreshes each one from the model and
   * reruns the parameter manager's validators.
   */
  public void update()
  {
    if (!mInitialized)
    {
      initialize();
      mInitialized = true;
    }

    mDevice.update();
    mDueDate.update();
    mCopies.update();
    mMaterial.update();
    mCuttingProfile.update();
    mMappingPreset.update();

    mParameterManager.update();
  }

  /**
   * Relies on update() having run at least once, because mDueDate is created in initialize().
   */
  public void launch()
  {
    mDueDate.launch();
  }

  private void initialize()
  {
    // One template model is shared by all template-aware controls, so they see the same template
    // names.
    mTemplateModel = new SN_TModel(getModel().getTemplateNames());

    setOpaque(false);
    setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));

    // If the proxy lookup or the provider construction throws, the stack trace is printed and the
    // field keeps this null.
    mTableDeviceProvider = null;
    try
    {
      mTableDeviceProvider = new TableDeviceDataProvider(getDeviceProxy());
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    // Unitless format for Copies, limited to integer parsing with a minimum of 0, so a count such
    // as 3 fits the rule and a negative value breaks it.
    SN_TMeasureFormat l_Format = new SN_TMeasureFormat(new Unit(), new Unit());
    l_Format.setParseIntegerOnly(true);
    l_Format.setMinimumValue(new Measure(0.0, new Unit()));

    // Bound to "DeviceID", with choices from the cached device provider. It is not editable and
    // does not auto-select, so the value comes from a pick in the list.
    mDevice = new TGC_TSmartCombo(getModel(), "DeviceID", mTableDeviceProvider, mTemplateModel.GetTName());

    mDevice.setEditable(false);
    mDevice.setDisplayName(Loc.translate("tabpanel.publishable.DEVICE"));
    mDevice.setUnavailableChoiceAllowed(true);
    mDevice.setAutoSelectAllowed(false);
    mDevice.setPlaceholderText(Loc.translate("tabpanel.nokbsel"));
    mDevice.setEmptyListText(Loc.translate("tabpanel.nokb"));

    // Shows up to 30 device rows before the combo list scrolls.
    mDevice.getCombo().setMaximumRowCount(30);

    mDueDate = new TGC_TDateSelector5(getModel(), "DueDate", mTemplateModel, true);
    mDueDate.setDisplayName(Loc.translate("tabpanel.publishable.DUEDATE"));
    // Adds a "FromInput" choice, shown under the translated FROM_INPUT label, beside the date
    // choices.
    mDueDate.setCustomChoices(Collections.singletonList("FromInput"),
                              Collections.singletonList(Loc.translate("tabpanel.placeholder.FROM_INPUT")));

    mCopies = new TGC_TTemplateTextField(getModel(), "Amount", mTemplateModel);
    mCopies.setFormat(l_Format);

    mCopies.setDisplayName(Loc.translate("tabpanel.publishable.COPIES"));
    mCopies.setPlaceholderText(Loc.translate("tabpanel.placeholder.FROM_INPUT"));

    mMaterial = new TGC_TTemplateTextField(getModel(), "Material", mTemplateModel);
    mMaterial.setColumns(30);
    mMaterial.setDisplayName(Loc.translate("tabpanel.publishable.MATERIAL"));
    mMaterial.setPlaceholderText(Loc.translate("tabpanel.placeholder.FROM_INPUT"));
    // The provider is built from the device stored in DeviceID at this moment; OptionChangeHandler
    // replaces it when DeviceID changes.
    mMaterial.setSelectProvider(new TGC_TDefaultSelectProviderAdapter(new MaterialDataProvider(getDeviceProxy(), getSelectedDevice()),
                                                                      Loc.translate("tabpanel.label.selectmaterial"),
                                                                      Loc.translate("tabpanel.column.material")));

    // The material currently stored is read once, so the cutting-profile list starts out filtered
    // by it.
    String l_Material = (String) getModel().getOption("Material");

    mCuttingProfile = new TGC_TTemplateTextField(getModel(), "CuttingProfile", mTemplateModel);
    mCuttingProfile.setColumns(30);
    mCuttingProfile.setDisplayName(Loc.translate("tabpanel.publishable.CUTTINGPROFILE"));
    mCuttingProfile.setPlaceholderText(Loc.translate("tabpanel.placeholder.FROM_INPUT"));
    mCuttingProfile.setSelectProvider(new TGC_TDefaultSelectProviderAdapter(new CuttingProfileDataProvider(getDeviceProxy(), getSelectedDevice(), l_Material),
                                                                            Loc.translate("tabpanel.label.selectcuttingprofile"),
                                                                            Loc.translate("tabpanel.column.cuttingprofile")));

    mMappingPreset = new TGC_TTemplateTextField(getModel(), "MappingPreset", mTemplateModel);
    mMappingPreset.setColumns(30);
    mMappingPreset.setDisplayName(Loc.translate("tabpanel.publishable.MAPPINGPRESET"));
    mMappingPreset.setPlaceholderText(Loc.translate("tabpanel.placeholder.FROM_INPUT"));
    mMappingPreset.setSelectProvider(new TGC_TDefaultSelectProviderAdapter(new MappingPresetDataProvider(getDeviceProxy(), getSelectedDevice()),
                                                                           Loc.translate("tabpanel.label.selectmappingpreset"),
                                                                           Loc.translate("tabpanel.column.mappingpreset")));

    // Layout:

    TGC_TParameterGroup l_PaperGroup = new TGC_TParameterGroup(true);

    // Kept in a variable because its label is later used to register the device validator.
    TGC_TParameterContainer l_CT = new TGC_TParameterContainer(l_PaperGroup, mDevice, Loc.translate("tabpanel.label.DEVICE"));

    JPanel l_ParameterPanel = new JPanel();
    l_ParameterPanel.setOpaque(false);
    // PAGE_AXIS stacks the rows top to bottom in the order they are added, with gradient
    // separators after the due date and after the copies rows.
    l_ParameterPanel.setLayout(new BoxLayout(l_ParameterPanel, BoxLayout.PAGE_AXIS));

    l_ParameterPanel.add(l_CT);

    l_ParameterPanel.add(new TGC_TParameterContainer(l_PaperGroup, mDueDate, Loc.translate("tabpanel.label.DUEDATE"), true));

    l_ParameterPanel.add(TGC_TParameterSeparator.createGradientSeparator());

    // Each text field is added through its scroll pane, not the bare field.
    l_ParameterPanel.add(new TGC_TParameterContainer(l_PaperGroup, mCopies.getScrollPane(), Loc.translate("tabpanel.label.COPIES"), true));

    l_ParameterPanel.add(TGC_TParameterSeparator.createGradientSeparator());

    l_ParameterPanel.add(new TGC_TParameterContainer(l_PaperGroup, mMaterial.getScrollPane(), Loc.translate("tabpanel.label.MATERIAL"), true));

    l_ParameterPanel.add(new TGC_TParameterContainer(l_PaperGroup, mMappingPreset.getScrollPane(), Loc.translate("tabpanel.label.MAPPINGPRESET"), true));

    l_ParameterPanel.add(new TGC_TParameterContainer(l_PaperGroup, mCuttingProfile.getScrollPane(), Loc.translate("tabpanel.label.CUTTINGPROFILE"), true));

    setLayout(new BorderLayout());

    add(l_ParameterPanel, BorderLayout.CENTER);

    // Created after all controls exist; update() and every option change call it, so the
    // option-change listener must be registered only after this line.
    mParameterManager = new TGC_TParameterManager();
    mParameterManager.addValidator(l_CT.getLabel(), new TGC_TComboBoxValidator(mDevice.getCombo()));

    ( (TGF_TDefaultOptionsModel) getModel()).addOptionChangeListener(new OptionChangeHandler());
  }

  /**
   * Scans the cached devices for an exact name match with the stored DeviceID. It returns null
   * when nothing matches, including when DeviceID is null, because equals(null) is false. After
   * the first fetch no further proxy call is made.
   */
  private DEV_TDevice getSelectedDevice()
  {
    String l_DeviceName = (String) getModel().getOption("DeviceID");

    for (DEV_TDevice l_Device : mTableDeviceProvider.getDevices())
    {
      if (l_Device.getName().equals(l_DeviceName))
      {
        return l_Device;
      }
    }

    return null;
  }

  /**
   * Casts the model's proxy provider to a resource container and looks up the DEV_TProxy resource.
   * Any exception, a failed cast included, is printed and gives null. It runs anew each time a
   * data provider is built.
   */
  private DEV_TProxy getDeviceProxy()
  {
    BG_IResourceContainer l_ResourceContainer = null;

    try
    {
      l_ResourceContainer = (BG_IResourceContainer) getModel().GetProxyProvider();

      return (DEV_TProxy) l_ResourceContainer.getResource(DEV_TProxy.class);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Allows public parameters and reports the output section as disabled for this panel.
   */
  private static class OptionsModel extends TGF_TDefaultOptionsModel
  {
    public OptionsModel()
    {
      setAllowPublicParameters(true);
    }

    @Override
    public boolean IsOutputSectionDisabled()
    {
      return true;
    }
  }

  /**
   * Every option change reruns the validators. A DeviceID change rebuilds all three select
   * providers; a Material change rebuilds only the cutting-profile provider, the only one that
   * takes the material. Other options touch nothing else.
   */
  private class OptionChangeHandler implements TGF_IOptionChangeListener
  {
    public void optionChange(TGF_TOptionChangeEvent e)
    {
      mParameterManager.update();

      if ("DeviceID".equals(e.getOptionName()))
      {
        DEV_TDevice l_SelectedDevice = getSelectedDevice();
        // Read again so the rebuilt cutting-profile provider keeps the current material filter for
        // the new device.
        String l_Material = (String) getModel().getOption("Material");

        mMaterial.setSelectProvider(new TGC_TDefaultSelectProviderAdapter(new MaterialDataProvider(getDeviceProxy(), l_SelectedDevice),
                                                                          Loc.translate("tabpanel.label.selectmaterial"),
                                                                          Loc.translate("tabpanel.column.material")));

        mCuttingProfile.setSelectProvider(new TGC_TDefaultSelectProviderAdapter(new CuttingProfileDataProvider(getDeviceProxy(), l_SelectedDevice, l_Material),
                                                                                Loc.translate("tabpanel.label.selectcuttingprofile"),
                                                                                Loc.translate("tabpanel.column.cuttingprofile")));

        mMappingPreset.setSelectProvider(new TGC_TDefaultSelectProviderAdapter(new MappingPresetDataProvider(getDeviceProxy(), l_SelectedDevice),
                                                                               Loc.translate("tabpanel.label.selectmappingpreset"),
                                                                               Loc.translate("tabpanel.column.mappingpreset")));
      }
      else if ("Material".equals(e.getOptionName()))
      {
        DEV_TDevice l_SelectedDevice = getSelectedDevice();
        String l_Material = (String) getModel().getOption("Material");

        mCuttingProfile.setSelectProvider(new TGC_TDefaultSelectProviderAdapter(new CuttingProfileDataProvider(getDeviceProxy(), l_SelectedDevice, l_Material),
                                                                                Loc.translate("tabpanel.label.selectcuttingprofile"),
                                                                                Loc.translate("tabpanel.column.cuttingprofile")));

      }

    }
  }

  /**
   * Holds the proxy and device fixed at construction. getChoices blocks on the async result with
   * get(). A null device asks for "material" names across all devices instead of one device.
   */
  private static class MaterialDataProvider extends TGC_TSmartCombo.TAbstractDataProvider
  {
    private DEV_TProxy mProxy;
    private DEV_TDevice mDevice;

    public MaterialDataProvider(DEV_TProxy pProxy, DEV_TDevice pDevice)
    {
      super();
      mProxy  = pProxy;
      mDevice = pDevice;
    }

    @Override
    public Vector<?> getChoices(boolean pIgnoreTimeout)
    {
      Collection l_Choices = null;

      try
      {
        if (mDevice == null)
        {
          l_Choices = mProxy.getAllTableResourceNamesAsync("material").get();
        }
        else
        {
          l_Choices = mProxy.getTableResourceNamesAsync(mDevice, "material").get();
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }

      // A failed or null result turns into an empty Vector, so the caller always receives a list.
      return l_Choices == null ? new Vector(0) : new Vector(l_Choices);
    }
  }
  /**
   * Same pattern as MaterialDataProvider, but for the "mappingpreset" kind.
   */
  private static class MappingPresetDataProvider extends TGC_TSmartCombo.TAbstractDataProvider
  {
    private DEV_TProxy mProxy;
    private DEV_TDevice mDevice;

    public MappingPresetDataProvider(DEV_TProxy pProxy, DEV_TDevice pDevice)
    {
      super();
      mProxy  = pProxy;
      mDevice = pDevice;
    }

    @Override
    public Vector<?> getChoices(boolean pIgnoreTimeout)
    {
      Collection l_Choices = null;

      try
      {
        if (mDevice == null)
        {
          l_Choices = mProxy.getAllTableResourceNamesAsync("mappingpreset").get();
        }
        else
        {
          l_Choices = mProxy.getTableResourceNamesAsync(mDevice, "mappingpreset").get();
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }

      return l_Choices == null ? new Vector(0) : new Vector(l_Choices);
    }
  }

  /**
   * Like the other providers, but it also takes the material so that cutting-profile names can be
   * narrowed to that material.
   */
  private static class CuttingProfileDataProvider extends TGC_TSmartCombo.TAbstractDataProvider
  {
    private DEV_TProxy mProxy;
    private DEV_TDevice mDevice;
    private String mMaterial;

    public CuttingProfileDataProvider(DEV_TProxy pProxy, DEV_TDevice pDevice, String pMaterial)
    {
      super();
      mProxy  = pProxy;
      mDevice = pDevice;
      mMaterial = pMaterial;
    }

    @Override
    public Vector<?> getChoices(boolean pIgnoreTimeout)
    {
      Collection l_Choices = null;

      try
      {
        // Only filter by material when it is a fully resolved name
        if ((mMaterial != null) &&
            !mMaterial.isEmpty() &&
            T_TName.IsFullyResolved(mMaterial))
        {
          // With a usable material, a null device queries all devices and a set device queries
          // only that device; both pass the material as an extra argument.
          if (mDevice == null)
          {
            l_Choices = mProxy.getAllTableResourceNamesAsync("cuttingprofile", mMaterial).get();
          }
          else
          {
            l_Choices = mProxy.getTableResourceNamesAsync(mDevice, "cuttingprofile", mMaterial).get();
          }
        }
        else
        {
          // Reached when the material is null, empty or not fully resolved; the profiles are then
          // listed without any material argument.
          if (mDevice == null)
          {
            l_Choices = mProxy.getAllTableResourceNamesAsync("cuttingprofile").get();
          }
          else
          {
            l_Choices = mProxy.getTableResourceNamesAsync(mDevice, "cuttingprofile").get();
          }
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }

      // Errors and null results give an empty Vector, as in the other providers.
      return l_Choices == null ? new Vector(0) : new Vector(l_Choices);
    }
  }

  /**
   * Lists the devices of kind "TAB" through the proxy on first use and caches them for the combo
   * and for getSelectedDevice.
   */
  private static class TableDeviceDataProvider extends TGC_TSmartCombo.TAbstractDataProvider
  {
    private DEV_TProxy mDeviceProxy;

    private Vector<DEV_TDevice> mDevices;

    public TableDeviceDataProvider(DEV_TProxy pDeviceProxy)
    {
      super();
      mDeviceProxy = pDeviceProxy;
    }

    @Override
    public Vector<?> getChoices(boolean pIgnoreTimeout)
    {
      Vector l_Devices = getDevices();
      // Sized to the device count, since it gets exactly one name per device.
      Vector l_Choices = new Vector(l_Devices.size());

      for (DEV_TDevice l_Device : (Vector<DEV_TDevice>) l_Devices)
      {
        l_Choices.add(l_Device.getName());
      }

      // Sorts ignoring case, so "alpha" comes before "Beta", whereas natural String order would
      // put "Beta" first.
      Collections.sort(l_Choices, String.CASE_INSENSITIVE_ORDER);

      return l_Choices;
    }

    /**
     * Lazy cache: the first call fetches the list. On an exception, a null proxy included, an
     * empty Vector is cached, so later calls return it without retrying.
     */
    private Vector<DEV_TDevice> getDevices()
    {
      if (mDevices == null)
      {
        try
        {
          mDevices = mDeviceProxy.listDevices("TAB", false);
        }
        catch (Exception e)
        {
          e.printStackTrace();
          mDevices = new Vector<>();
        }
      }
      return mDevices;
    }
  }
}
