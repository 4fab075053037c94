/*
 * Builds the options panel for a verification job: a check box for using a printing condition,
 * plus two smart combo boxes for the printing condition and the curve strategy, all bound to a
 * Verification_TOptionsModel. The constructor creates the model, components and layout, then
 * registers a listener. The first update() call binds the model's template names into the
 * smart-name model and both combos and fills in missing defaults. Every update() call re-applies
 * which combos are visible and enabled. The combos get their choices from two inner providers,
 * which ask the model once, sort the result and cache it.
 */
package com.dorviza.server.verification.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ui.Message.Msg;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.general.smartnames.SmartName;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateCheckBox;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;

import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BoxLayout;

/**
 * 
 * Verification work panel
 * 
 */
public class VerificationPanel extends TGF_TAbstractOptionsPanel
{
  //Member Variables
  private boolean mInitialized = false;

  //Model
  private Verification_TOptionsModel iModel =
    (Verification_TOptionsModel)getModel();

  //Smart Names
  private SN_TModel iSNModel = new SN_TModel();
  private T_TName iSNTemplate;

  //Components
  private TGC_TTemplateCheckBox iUsePrintingCondition;
  private TGC_TParameterContainer iUsePrintingConditionContainer;
  private TGC_TSmartCombo iPrintingConditionCombo;
  private TGC_TParameterContainer iPrintingConditionContainer;
  private TGC_TSmartCombo iCurveStrategyCombo;
  private TGC_TParameterContainer iCurveStrategyContainer;

  static
  {
    try
    {
      Loc.addDatabase("verification");
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  //Constructor
  public VerificationPanel()
   {
    // The model is handed to the superclass here, and the iModel field initializer casts
    // getModel() only after this call returns, because Java runs field initializers after the
    // superclass constructor.
    super(new Verification_TOptionsModel());

    // Must come before buildOnPanel, which adds the containers created here.
    initializeComponents();
    buildOnPanel();

    //Add Listener
    iModel.addOptionChangeListener(new PanelListener());
  }

  /**
   * Update - Initialization of the panel
   */
  public void update()
  {
    // Template binding and defaults run only on the first update; later calls only refresh state.
    if (!mInitialized)
    {
      // iSNTemplate was read from the model in initializeComponents, so that method must already
      // have run.
      iSNModel.SetTName(iSNTemplate);
      iPrintingConditionCombo.setSNTemplate(iSNTemplate);
      iCurveStrategyCombo.setSNTemplate(iSNTemplate);
      // Defaults are written after the combos have their template, because the printing-condition
      // default is applied by selecting an item in the combo.
      setDefaultValues();
      mInitialized = true;
    }
    enableComponents();
    iUsePrintingCondition.update();
    iPrintingConditionCombo.update();
    iCurveStrategyCombo.update();
  }

  public void launch()
  {
  }

  public boolean isPackable()
  {
    return true;
  }

  private void initializeComponents()
  {
    //TNames
    iSNTemplate = iModel.getTemplateNames();

    //Initialize Component Groups
    TGC_TParameterGroup group = new TGC_TParameterGroup(true);

    //UsePrintingCondition       
    iUsePrintingCondition =
      new TGC_TTemplateCheckBox(iModel,
                                Verification_IOptionNames.sUsePrintingCondition,
                                Loc.translate("verification.label.useprintingcondition"),
                                iSNModel);
    // The label text is empty because the check box carries its own translated text.
    iUsePrintingConditionContainer =
        new TGC_TParameterContainer(group, iUsePrintingCondition, "", true);

    //PrintingCondition
    try
    {
      // If building this combo throws, a translated warning is shown instead of the exception
      // propagating.
      iPrintingConditionCombo =
      new TGC_TSmartCombo(iModel,
                          Verification_IOptionNames.sPrintingCondition,
                          new PrintingConditionProvider(),
                          iSNTemplate);
      iPrintingConditionCombo.setAllowPublicParameterSupport(true);
      iPrintingConditionContainer =
          new TGC_TParameterContainer(group, iPrintingConditionCombo,
                                       Loc.translate("verification.label.printingcondition") + ":",
                                       true);
      // Ties the container's label to the combo it describes.
      iPrintingConditionContainer.getLabel().setLabelFor(
          iPrintingConditionCombo);
    }
    catch (Exception e)
    {
      Msg.error(iPrintingConditionCombo,
                Loc.translate("verification.warning.printingconditions"),
                new Object[0]);
    }

    //CurveStrategy
    try
    {
      iCurveStrategyCombo =
      new TGC_TSmartCombo(iModel,
                          Verification_IOptionNames.sCurveStrategy,
                          new CurveProvider(),
                          iSNTemplate);
      iCurveStrategyCombo.setAllowPublicParameterSupport(true);
      iCurveStrategyContainer =
          new TGC_TParameterContainer(group, iCurveStrategyCombo,
                                               Loc.translate("verification.label.curvestrategy") + ":",
                                               true);
      iCurveStrategyContainer.getLabel().setLabelFor(iCurveStrategyCombo);
    }
    catch (Exception e)
    {
      Msg.error(iCurveStrategyCombo,
                Loc.translate("verification.warning.curvestrategy"),
                new Object[0]);
    }
  }

  private void buildOnPanel()
  {
    setOpaque(false);
    setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));
    // Page-axis layout stacks the three containers vertically, in the order they are added.
    setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
    add(iUsePrintingConditionContainer);
    add(iPrintingConditionContainer);
    add(iCurveStrategyContainer);
  }

  /**
   * Any value of UsePrintingCondition that is not a String, including a missing one, is replaced
   * with "TRUE".
   */
  private void setDefaultValues()
  {
    //UsePrintingCondition
    if (! (iModel.getOption(Verification_IOptionNames.sUsePrintingCondition) instanceof String))
    {
      iModel.setOption(Verification_IOptionNames.sUsePrintingCondition,
                        "TRUE");
    }

    //PrintingCondition
    String pc = "";
    // A printing condition that is absent, not a String or empty gets a pre-selection.
    Object o = iModel.getOption(Verification_IOptionNames.sPrintingCondition);
    if (o instanceof String)
    {
      pc = (String) o;
    }
    if (pc.isEmpty())
    {
      try
      {
        // This list is unsorted, so the default is the model's first entry rather than the first
        // entry the provider shows after sorting.
        Vector<String> pcList = iModel.getFinishedPrintingConditions();
        //default pc is the first one of the list, pre-selection
        iPrintingConditionCombo.getCombo().setSelectedItem(pcList.get(0));
      }
      catch (Exception e)
      {
        // With no printing conditions, get(0) throws and the feature is switched off. For example,
        // an empty list leads to "FALSE", so enableComponents hides the printing-condition combo
        // and shows the curve combo.
        iModel.setOption(Verification_IOptionNames.sUsePrintingCondition,
                          "FALSE");
      }
    }

    //CurveStrategy
    String cs = "";
    o = iModel.getOption(Verification_IOptionNames.sCurveStrategy);
    if (o instanceof String)
    {
      cs = (String) o;
    }
    if (cs.isEmpty())
    {
      // An empty curve strategy selects the first entry in the combo.
      iCurveStrategyCombo.getCombo().setSelectedIndex(0);
    }

  }

  private void enableComponents()
  {
    //Variable
    String usePC = (String) iModel.getOption(Verification_IOptionNames.
                                             sUsePrintingCondition);
    // The value is read back as a String, which setDefaultValues and the model's registered
    // default both ensure.
    Boolean containsTemplates = SmartName.ContainsTemplates(usePC);
    Boolean useTrue = usePC.equalsIgnoreCase("TRUE");

    //Visibility of the components
    iPrintingConditionContainer.setVisible(useTrue || containsTemplates);
    iCurveStrategyContainer.setVisible(!useTrue || containsTemplates);

    //Grey out comboboxes if empty
    if (((Vector) iPrintingConditionCombo.getCombo().GetChoices()[0]).isEmpty())
    {
      iPrintingConditionCombo.setEnabled(false);
    }
    if (((Vector) iCurveStrategyCombo.getCombo().GetChoices()[0]).isEmpty())
    {
      iCurveStrategyCombo.setEnabled(false);
    }

  }

  //Options Listener
  private class PanelListener implements TGF_IOptionChangeListener
  {
    public PanelListener()
    {
    }

    /**
     * Only changes to UsePrintingCondition cause a refresh, and every other option is ignored.
     */
    public void optionChange(TGF_TOptionChangeEvent event)
    {
      if (event.getOptionName().equals(Verification_IOptionNames.
                                       sUsePrintingCondition))
      {
        enableComponents();
      }
    }
  }

  //Data Providers
  private class PrintingConditionProvider extends TGC_TSmartCombo.TAbstractDataProvider
  {
    /**
     * Both fields stay null until the first localized request, and they also stay null if that
     * load fails.
     */
    Vector<String> iPcList;
    String[] iPcArray;

    private boolean iInitialized = false;

    /**
     * The list is sorted in place, and the array is built from the sorted list so both share one
     * order.
     */
    private void initializePrintingCondition()
    {
      try
      {
        iPcList = iModel.getFinishedPrintingConditions();
        Collections.sort(iPcList);
        iPcArray = iPcList.toArray(new String[iPcList.size()]);
      }
      catch (Exception e)
      {
        Msg.error(iPrintingConditionCombo,
                  Loc.translate("verification.warning.printingconditions"),
                  new Object[0]);
      }
      // The provider is marked as initialized even after a failure, so a failed load is not tried
      // again.
      iInitialized = true;
    }

    //Implement interface
    public Vector<String> getChoices(boolean Localized)
    {
      // The non-short-circuit & still evaluates both operands, and loading happens only for a
      // localized request.
      if (Localized & !iInitialized)
      {
        initializePrintingCondition();
      }
      return iPcList;
    }

    /**
     * Uses the same single load as getChoices, so the two always return data from the same fetch.
     */
    public String[] getLocalizedChoices(boolean Localized)
    {
      if (Localized & !iInitialized)
      {
        initializePrintingCondition();
      }
      return iPcArray;
    }

    public boolean isRPC()
    {
      return true;
    }

    /**
     * Fixed server and method names that the smart combo uses when isRPC is true.
     */
    public String getRPCServer()
    {
      return "BGCMS";
    }

    public String getRPCMethod()
    {
      return "GetPrintingConditions";
    }

  }

  private class CurveProvider extends TGC_TSmartCombo.TAbstractDataProvider
  {
    /**
     * Filled from the model's array, with the list copied from that array after sorting.
     */
    Vector<String> iCurveList;
    String[] iCurveArray;

    private boolean iInitialized = false;

    private void initializeCurves()
    {
      try
      {
        // getCurveStrategies returns null on failure. Arrays.sort then throws, an error message
        // is shown, and both fields stay null.
        iCurveArray = iModel.getCurveStrategies();
        Arrays.sort(iCurveArray);
        iCurveList = new Vector<String>(Arrays.asList(iCurveArray));
      }
      catch (Exception ex)
      {
        Msg.error(iCurveStrategyCombo,
                  Loc.translate("verification.warning.curvestrategy"),
                  new Object[0]);
      }
      // The provider is marked as initialized whether or not the load succeeded.
      iInitialized = true;
    }

    //Implement interface
    public Vector<String> getChoices(boolean Localized)
    {
      // Before the first localized request this returns null.
      if (Localized & !iInitialized)
      {
        initializeCurves();
      }
      return iCurveList;
    }

    public boolean isRPC()
    {
      return true;
    }

    public String getRPCServer()
    {
      return "DGCServer";
    }

    public String getRPCMethod()
    {
      return "List";
    }

    /**
     * The first two values, short 5 and TRUE, match the first two arguments that
     * getCurveStrategies passes to List.
     */
    public Hashtable<String, Object> getRPCParameters()
    {
      Hashtable<String, Object> params = new Hashtable<String, Object> ();
      params.put("P1", (short) 5);
      params.put("P2", Boolean.TRUE);
      return params;
    }
  }

}
