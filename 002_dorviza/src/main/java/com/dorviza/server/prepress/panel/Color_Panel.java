/*
 * Builds a four-tab Swing options panel for colors, inks, ink properties and overprint, where each
 * widget is bound to one named option of the panel's options model. Nothing is built at
 * construction time. The first update() call creates mTemplateModel and then the four tabs in
 * order, and every update() call refreshes each tab's widgets and then the shared parameter
 * manager. Each tab constructor registers lockers, revealers or validators with that one manager,
 * and a listener on the model calls the manager's update on every option change. Three list-table
 * editors open modal dialogs that edit one row as a Hashtable and return it, or return null after
 * cancel.
 */
package com.dorviza.server.prepress.panel;

import com.barco.bg.core.color.cms.javaproxy.CMS_TProxy;
import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.bgtypes.BG_TUInt32;
import com.barco.bg.core.server.ticket.AT_ITypeInfo;
import com.barco.bg.core.server.ticket.AT_TListType;
import com.barco.bg.core.server.ticket.AT_TPopupType;
import com.barco.bg.core.server.ticket.AT_TSimpleType;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.general.BG_IFormatter;
import com.barco.bg.core.server.ui.general.BG_TChoiceFormat;
import com.barco.bg.core.server.ui.general.BG_TDefaultFormatter;
import com.barco.bg.core.server.ui.general.BG_TOptionDialog;
import com.barco.bg.core.server.ui.general.BG_TTabbedPane;
import com.barco.bg.core.server.ui.general.BG_TTextTableRenderer;
import com.barco.bg.core.server.ui.general.BG_TTitledContainer;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TTextTableCellRenderer;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TComboBox;
import com.barco.bg.core.server.ui.tgc.TGC_TDistance;
import com.barco.bg.core.server.ui.tgc.TGC_TInkList;
import com.barco.bg.core.server.ui.tgc.TGC_TInkUtilities;
import com.barco.bg.core.server.ui.tgc.TGC_TListTable;
import com.barco.bg.core.server.ui.tgc.TGC_TProcessDataProvider;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartInkCombo;
import com.barco.bg.core.server.ui.tgc.format.TGC_THashtableFormatterAdapter;
import com.barco.bg.core.server.ui.tgc.format.TGC_TTextFieldFormatter;
import com.barco.bg.core.server.ui.tgc.panel.TGC_ILocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TComboBoxValidator;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TCompoundLocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterBox;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterConcealer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterLocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterPane;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterRevealer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionsAdapter;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class Color_Panel extends TGF_TAbstractOptionsPanel {
   /**
    * One manager is shared by all four tab panels and by OptionChangedHandler. Each tab
    * constructor adds its own entries to it. The field initializer creates it before initialize()
    * can run, so it always exists when the first tab registers.
    */
   private TGC_TParameterManager    mParameterManager = new TGC_TParameterManager();
   /**
    * Set to true after the first initialize() call. It keeps update() from building the tabs and
    * registering the listener a second time.
    */
   private boolean                  mInitialized = false;
   /**
    * The four tab panels stay null until the first update(). Any code that uses them before then
    * would fail on null.
    */
   private ColorsTabPanel           mColorsTabPanel;
   private InksTabPanel             mInksTabPanel;
   private InkPropertiesTabPanel    mInkPropertiesTabPanel;
   private OverprintTabPanel        mOverprintTabPanel;
   /**
    * Holds the model's template names, read once in initialize(). Its GetTName() result is passed
    * to the smart combos, ink lists, renderers and dialogs, so it must be assigned before any tab
    * or dialog is built.
    */
   private SN_TModel                mTemplateModel;

   static {
      // Runs once when the class loads, before any instance exists. The translate calls in the tab
      // constructors and dialogs can therefore find keys from these three databases.
      Loc.addDatabase("prepress");
      Loc.addDatabase("prepresslib");
      Loc.addDatabase("pdfcolor");
   }

   public Color_Panel() {
      // Hands a fresh OptionsModel to the superclass. No widgets are built here; that waits for
      // the first update().
      super(new OptionsModel());
   }

   /**
    * On the first call it builds everything and then continues into the refresh. On later calls it
    * only refreshes. NORMALIZATION_MODE is set to null on every call, before any widget reads the
    * model. The four tabs reload their widgets before mParameterManager.update() runs, so the
    * manager's update always comes after the widgets are refreshed.
    */
   public void update() {
      if (!mInitialized) {
         // The flag is set only after initialize() returns. If initialize() throws, the next
         // update() starts over and builds new tab panels.
         initialize();
         mInitialized = true;
      }
      getModel().setOption("NORMALIZATION_MODE", null);
      mColorsTabPanel.update();
      mInksTabPanel.update();
      mInkPropertiesTabPanel.update();
      mOverprintTabPanel.update();
      mParameterManager.update();
   }

   public boolean isPackable() {
      return true;
   }

   /**
    * Order matters here. mTemplateModel is assigned before the tab constructors, because each of
    * them calls its GetTName(). Each tab registers its own entries with mParameterManager while it
    * is constructed. The option-change listener is added only after every tab exists, so a change
    * event can never reach a manager whose tabs are half built.
    */
   private void initialize() {
      mTemplateModel = new SN_TModel(getModel().getTemplateNames());
      mColorsTabPanel = new ColorsTabPanel();
      mInksTabPanel = new InksTabPanel();
      mInkPropertiesTabPanel = new InkPropertiesTabPanel();
      mOverprintTabPanel = new OverprintTabPanel();
      // Tabs appear in the order of the add calls below: colors, inks, ink properties, overprint.
      // Each tab title is a translated key.
      JTabbedPane tabbedPane = new BG_TTabbedPane();
      tabbedPane.add(Loc.translate("prepress.tab.COLORS"), mColorsTabPanel);
      tabbedPane.add(Loc.translate("prepress.tab.INKS"), mInksTabPanel);
      tabbedPane.add(Loc.translate("prepress.tab.INK_PROPERTIES"), mInkPropertiesTabPanel);
      tabbedPane.add(Loc.translate("prepress.tab.OVERPRINT"), mOverprintTabPanel);
      // The whole panel holds only the tabbed pane, which fills the center of a BorderLayout.
      setLayout(new BorderLayout());
      add(tabbedPane, BorderLayout.CENTER);
      ((TGF_TDefaultOptionsModel)getModel()).addOptionChangeListener(new OptionChangedHandler());
   }

   /***************************************************************************
    * Returns the shared CMS proxy, creating and registering it on first use.
    */
   private CMS_TProxy getCMSProxy() {
      // The fully qualified class name string is the registry key for both the lookup and the
      // registration. Later calls with the same provider therefore get the proxy registered here,
      // not a new one.
      CMS_TProxy ret = (CMS_TProxy)getModel().GetProxyProvider().GetResource("com.barco.bg.core.color.cms.javaproxy.CMS_TProxy");
      if (ret == null) {
         try {
            // If the constructor throws, ret stays null, the trace is printed and null is
            // returned. Nothing was registered, so the next call tries again. If only the
            // registration throws, the new proxy is still returned but is not registered, and the
            // next call creates another one.
            ret = new CMS_TProxy(getModel().GetProxyProvider().GetHost());
            getModel().GetProxyProvider().RegisterResource("com.barco.bg.core.color.cms.javaproxy.CMS_TProxy", ret);
         }
         catch (Throwable x) {
            x.printStackTrace();
         }
      }
      return ret;
   }

   /**
    * First tab. It holds the embed-profile mode, two conversion checkboxes, four color-profile
    * combos, and the spot-color lookup, preferred ink book and conversion-method settings. Each
    * control is bound to the model key passed to its constructor.
    */
   private class ColorsTabPanel extends JPanel {
      private TGC_TComboBox         mEmbedProfilesMode;
      private TGC_TCheckBox         mConvertNonProcessToCMYK;
      private TGC_TCheckBox         mFailOnForcedColorSpaceConversions;
      private TGC_TSmartCombo       mDefaultCMYKColorProfile;
      private TGC_TSmartCombo       mDefaultRGBColorProfile;
      private TGC_TSmartCombo       mDefaultGrayColorProfile;
      private TGC_TSmartCombo       mTargetDeviceColorProfile;
      private TGC_TCheckBox         mUpdateSpotColorEquivalents;
      private TGC_TComboBox         mSpotColorLookupMode;
      private TGC_TComboBox         mPreferredInkBook;
      private TGC_TComboBox         mPantoneSpotColorMethod;

      public ColorsTabPanel() {
         /***********************************************************************
          * The GUI
          */
         setOpaque(false);
         // This border is replaced by the one set before the layout section below.
         setBorder(new EmptyBorder(10, 0, 0, 0));
         // This proxy is used for the conversion-table and ink-book queries below. The data
         // providers call getCMSProxy() again, and they get this same proxy whenever the first
         // call managed to register it.
         CMS_TProxy cmsProxy = getCMSProxy();
         // The key list and the translated label array are passed as parallel lists: the i-th
         // stored key goes with the i-th label. For example, index 2 pairs EMBED_AND_OVERWRITE
         // with its translated label.
         mEmbedProfilesMode = new TGC_TComboBox(getModel(), "EMBED_PROFILES_MODE",
                                                new Vector<String>(Arrays.asList(new String[]{"LEAVE_AS_IS",
                                                                                              "EMBED",
                                                                                              "EMBED_AND_OVERWRITE",
                                                                                              "REMOVE_ALL_EMBEDDED"})),
                                                new String[]{Loc.translate("prepress.LEAVE_AS_IS"),
                                                             Loc.translate("prepress.EMBED"),
                                                             Loc.translate("prepress.EMBED_AND_OVERWRITE"),
                                                             Loc.translate("prepress.REMOVE_ALL_EMBEDDED")});
         mEmbedProfilesMode.setDisplayName(Loc.translate("prepress.publishable.EMBED_PROFILES_MODE"));
         // Checkboxes take the translated label first and the model key second. This is the
         // reverse of the combo constructors, which take the key first.
         mConvertNonProcessToCMYK = new TGC_TCheckBox(getModel(), Loc.translate("prepress.checkbox.CONVERT_NON_PROCESS_TO_CMYK"),
                                                      "CONVERT_NON_PROCESS_TO_CMYK");
         mFailOnForcedColorSpaceConversions = new TGC_TCheckBox(getModel(),
                                                                Loc.translate("prepress.checkbox.FAIL_ON_FORCED_COLOR_SPACE_CONVERSIONS"),
                                                                "FAIL_ON_FORCED_COLOR_SPACE_CONVERSIONS");
         // One CMYK provider serves two combos: the default CMYK profile and the target-device
         // profile.
         TGC_TProcessDataProvider cmykDataProvider = new TGC_TProcessDataProvider(getCMSProxy(),
                                                                                  TGC_TProcessDataProvider.ProcessType.CMYK);
         TGC_TProcessDataProvider rgbDataProvider = new TGC_TProcessDataProvider(getCMSProxy(),
                                                                                 TGC_TProcessDataProvider.ProcessType.RGB);
         // This is the inner subclass. It adds a leading CONVERT_TO_BLACK_CHANNEL choice to the
         // gray profiles the superclass provides.
         GrayProcessDataProvider grayDataProvider = new GrayProcessDataProvider();
         mDefaultCMYKColorProfile = new TGC_TSmartCombo(getModel(), "DEFAULT_CMYK_COLOR_PROFILE", cmykDataProvider,
                                                        mTemplateModel.GetTName());
         // All four profile combos get the same three settings: not editable, unavailable choices
         // allowed, and a translated display name. Each one also gets a combo validator further
         // down.
         mDefaultCMYKColorProfile.setEditable(false);
         mDefaultCMYKColorProfile.getCombo().setUnavailableChoiceAllowed(true);
         mDefaultCMYKColorProfile.setDisplayName(Loc.translate("prepress.publishable.DEFAULT_CMYK_COLOR_PROFILE"));
         mDefaultRGBColorProfile = new TGC_TSmartCombo(getModel(), "DEFAULT_RGB_COLOR_PROFILE", rgbDataProvider,
                                                       mTemplateModel.GetTName());
         mDefaultRGBColorProfile.setEditable(false);
         mDefaultRGBColorProfile.getCombo().setUnavailableChoiceAllowed(true);
         mDefaultRGBColorProfile.setDisplayName(Loc.translate("prepress.publishable.DEFAULT_RGB_COLOR_PROFILE"));
         mDefaultGrayColorProfile = new TGC_TSmartCombo(getModel(), "DEFAULT_GRAY_COLOR_PROFILE", grayDataProvider,
                                                        mTemplateModel.GetTName());
         mDefaultGrayColorProfile.setEditable(false);
         mDefaultGrayColorProfile.getCombo().setUnavailableChoiceAllowed(true);
         mDefaultGrayColorProfile.setDisplayName(Loc.translate("prepress.publishable.DEFAULT_GRAY_COLOR_PROFILE"));
         mTargetDeviceColorProfile = new TGC_TSmartCombo(getModel(), "TARGET_DEVICE_COLOR_PROFILE", cmykDataProvider,
                                                         mTemplateModel.GetTName());
         mTargetDeviceColorProfile.setEditable(false);
         mTargetDeviceColorProfile.getCombo().setUnavailableChoiceAllowed(true);
         mTargetDeviceColorProfile.setDisplayName(Loc.translate("prepress.publishable.TARGET_DEVICE_COLOR_PROFILE"));
         mUpdateSpotColorEquivalents = new TGC_TCheckBox(getModel(), Loc.translate("prepress.checkbox.UPDATE_SPOT_COLOR_EQUIVALENTS"),
                                                         "UPDATE_SPOT_COLOR_EQUIVALENTS");
         // The lookup mode's stored values are referenced again at the end of the constructor.
         // SPOTS_IN_JOB is the value the two lockers are keyed to.
         mSpotColorLookupMode = new TGC_TComboBox(getModel(), "SPOT_COLOR_LOOKUP_MODE",
                                                  new Vector<String>(Arrays.asList(new String[]{"SPOTS_IN_INK_BOOK_AND_JOB",
                                                                                                "SPOTS_IN_INK_BOOK",
                                                                                                "SPOTS_IN_JOB"})),
                                                  new String[]{Loc.translate("prepress.SPOTS_IN_INK_BOOK_AND_JOB"),
                                                               Loc.translate("prepress.SPOTS_IN_INK_BOOK"),
                                                               Loc.translate("prepress.SPOTS_IN_JOB")});
         mSpotColorLookupMode.setDisplayName(Loc.translate("prepress.publishable.SPOT_COLOR_LOOKUP_MODE"));
         // Both vectors start empty. If the proxy calls below throw, the code after the try block
         // still runs with empty lists and ends up with just the default entry.
         Vector<String> notOfficialConvertionTable = new Vector<String>();
         Vector<String> notOfficialConvertionTableNames = new Vector<String>();
         try {
            // Both queries pass the same fixed arguments. The names supply the menu labels and the
            // processes supply the stored values. Their results are paired by index below, so both
            // lists are expected to have the same length.
            notOfficialConvertionTableNames = (Vector<String>)cmsProxy.GetConvertionTableNames(new BG_TUInt32(4L), "pms1000c");
            notOfficialConvertionTable = (Vector<String>)cmsProxy.GetConvertionTableProcesses(new BG_TUInt32(4L), "pms1000c");
         }
         catch (Exception ex) {
            ex.printStackTrace();
         }

         // A blank stored value at index 0 pairs with the translated default label at
         // notOfficialMenuNames[0]. Example: two tables with names n1, n2 and processes p1, p2
         // give values ["", p1, p2] and labels [default, n1, n2].
         notOfficialConvertionTable.insertElementAt("", 0);
         // The array is one longer than the names list, so the default label can come first.
         String[] notOfficialMenuNames = new String[notOfficialConvertionTableNames.size() + 1];

         notOfficialMenuNames[0] = Loc.translate("prepress.publishable.PANTONE_SPOT_COLOR_METHOD_DEFAULT");

         // Each table name is shifted up by one index. Label i+1 then lines up with process i+1
         // after the blank value was inserted at 0.
         for (int i = 0; i < notOfficialConvertionTableNames.size(); i++) {
            notOfficialMenuNames[i+1] = notOfficialConvertionTableNames.elementAt(i);
         }

         mPantoneSpotColorMethod = new TGC_TComboBox(getModel(), "PANTONE_SPOT_COLOR_METHOD", notOfficialConvertionTable,
                                                     notOfficialMenuNames);

         // Ink-book stored names and display names are filled in parallel, from the BGNames and
         // GUINames entries of the table returned by the proxy.
         Vector<String> inkBookNames = new Vector<String>();
         Vector<String> inkBookGUINames = new Vector<String>();
         try {
            // A null proxy or a missing table entry raises a NullPointerException, and the catch
            // below takes it as it would any other Exception.
            Hashtable<String, Vector<String>> listBooks = (Hashtable<String, Vector<String>>)cmsProxy.GetListOfBooksEx();
            inkBookNames.addAll(listBooks.get("BGNames"));
            inkBookGUINames.addAll(listBooks.get("GUINames"));
         }
         catch (Exception ex) {
            ex.printStackTrace();
         }
         // An empty stored value is paired with a single-space label. The pair goes into both
         // lists at index 0, so the later indexes stay aligned. If the query threw before adding
         // anything, this pair is the combo's only choice.
         inkBookNames.add(0, "");
         inkBookGUINames.add(0, " ");

         // The display names are copied into an array because the combo takes its labels as a
         // String[].
         String[] tmpArray = new String[inkBookGUINames.size()];
         inkBookGUINames.toArray(tmpArray);
         mPreferredInkBook = new TGC_TComboBox(getModel(), "PREFERRED_INK_BOOK", inkBookNames, tmpArray);
         mPreferredInkBook.setDisplayName(Loc.translate("prepress.publishable.PREFERRED_INK_BOOK"));


         /***********************************************************************
          * Parameter containers
          */
         TGC_TParameterGroup group = new TGC_TParameterGroup();
         // Every container in this tab is built with the same group object. Containers that wrap a
         // combo pass a translated label; the checkbox containers pass none.
         TGC_TParameterContainer embedContainer = new TGC_TParameterContainer(group, new TGC_TParameterPane(mEmbedProfilesMode),
                                                                              Loc.translate("prepress.label.EMBED_PROFILES_MODE"));
         TGC_TParameterContainer toCMYKContainer = new TGC_TParameterContainer(group, mConvertNonProcessToCMYK); // checkbox
         TGC_TParameterContainer failContainer = new TGC_TParameterContainer(group, mFailOnForcedColorSpaceConversions); // checkbox
         TGC_TParameterContainer defaultCMYKContainer = new TGC_TParameterContainer(group,
                                                                                    new TGC_TParameterPane(mDefaultCMYKColorProfile),
                                                                                    Loc.translate("prepress.label.DEFAULT_CMYK_COLOR_PROFILE"));
         TGC_TParameterContainer defaultRGBContainer = new TGC_TParameterContainer(group,
                                                                                   new TGC_TParameterPane(mDefaultRGBColorProfile),
                                                                                   Loc.translate("prepress.label.DEFAULT_RGB_COLOR_PROFILE"));
         TGC_TParameterContainer defaultGrayContainer = new TGC_TParameterContainer(group,
                                                                                    new TGC_TParameterPane(mDefaultGrayColorProfile),
                                                                                    Loc.translate("prepress.label.DEFAULT_GRAY_COLOR_PROFILE"));
         TGC_TParameterContainer defaultTargetContainer = new TGC_TParameterContainer(group,
                                                                                      new TGC_TParameterPane(mTargetDeviceColorProfile),
                                                                                      Loc.translate("prepress.label.TARGET_DEVICE_COLOR_PROFILE"));
         // Unlike the profile combos, the preferred-book combo and the method combo are passed to
         // their containers directly, without a TGC_TParameterPane around them.
         TGC_TParameterContainer preferredBookContainer = new TGC_TParameterContainer(group, mPreferredInkBook,
                                                                                      Loc.translate("prepress.label.PREFERRED_INK_BOOK"));
         TGC_TParameterContainer preferredDefaultSpotColorMethodContainer = new TGC_TParameterContainer(group,
                                                                                                        mPantoneSpotColorMethod,
                                                                                                        Loc.translate("prepress.label.PANTONE_SPOT_COLOR_METHOD"));

         /***********************************************************************
          * Layout
          */
         setBorder(new EmptyBorder(8, 20, 20, 20));
         // The border set just above replaces the one from the start of the constructor.
         // Components stack top to bottom in the order they are added. The glue added last takes
         // up any spare height below them.
         setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
         add(embedContainer);
         add(toCMYKContainer);
         add(failContainer);
         // Two gradient separators split the tab into three runs: embed and conversion options,
         // the four profiles, and the spot-color settings.
         add(TGC_TParameterSeparator.createGradientSeparator());
         add(defaultCMYKContainer);
         add(defaultRGBContainer);
         add(defaultGrayContainer);
         add(defaultTargetContainer);
         add(TGC_TParameterSeparator.createGradientSeparator());
         // These two containers are created inline, so no reference to them is kept and no manager
         // entry is registered for them.
         add(new TGC_TParameterContainer(group, mUpdateSpotColorEquivalents));
         add(new TGC_TParameterContainer(group, mSpotColorLookupMode, Loc.translate("prepress.label.SPOT_COLOR_LOOKUP_MODE")));
         add(preferredBookContainer);
         add(preferredDefaultSpotColorMethodContainer);
         add(Box.createVerticalGlue());

         /***********************************************************************
          * Parameter manager entries
          */
         mParameterManager.addLocker(preferredBookContainer, new TGC_TParameterLocker(getModel(), "SPOT_COLOR_LOOKUP_MODE",
                                                                                      "SPOTS_IN_JOB"));
         // Both the preferred-book container and the method container get a locker keyed to
         // SPOT_COLOR_LOOKUP_MODE with the value SPOTS_IN_JOB. Each container gets its own locker
         // instance.
         mParameterManager.addLocker(preferredDefaultSpotColorMethodContainer, new TGC_TParameterLocker(getModel(),
                                                                                                        "SPOT_COLOR_LOOKUP_MODE",
                                                                                                        "SPOTS_IN_JOB"));
         // Each validator watches one profile combo. It is registered against that combo's
         // container label, as returned by getLabel().
         mParameterManager.addValidator(defaultCMYKContainer.getLabel(), new TGC_TComboBoxValidator(mDefaultCMYKColorProfile.getCombo()));
         mParameterManager.addValidator(defaultRGBContainer.getLabel(), new TGC_TComboBoxValidator(mDefaultRGBColorProfile.getCombo()));
         mParameterManager.addValidator(defaultGrayContainer.getLabel(), new TGC_TComboBoxValidator(mDefaultGrayColorProfile.getCombo()));
         mParameterManager.addValidator(defaultTargetContainer.getLabel(),
                                        new TGC_TComboBoxValidator(mTargetDeviceColorProfile.getCombo()));
      }

      /**
       * Reloads each widget of this tab from the model. The parameter manager is not updated here;
       * Color_Panel.update() does that after all four tabs have reloaded.
       */
      public void update() {
         mEmbedProfilesMode.update();
         mConvertNonProcessToCMYK.update();
         mFailOnForcedColorSpaceConversions.update();
         mDefaultCMYKColorProfile.update();
         mDefaultRGBColorProfile.update();
         mDefaultGrayColorProfile.update();
         mTargetDeviceColorProfile.update();
         mUpdateSpotColorEquivalents.update();
         mSpotColorLookupMode.update();
         mPantoneSpotColorMethod.update();
         mPreferredInkBook.update();
      }
   }

   /**
    * Second tab. It holds the rename table, the suffix conversion row, three ink lists for
    * convert, remove and keep, the separation-interaction row, and the unused-separation checkbox.
    */
   private class InksTabPanel extends JPanel {
      private TGC_TListTable     mRenameInks;
      private TGC_TComboBox      mConvertPantoneSuffixMode;
      private TGC_TComboBox      mPantoneSuffix;
      private TGC_TInkList       mConvertInks;
      private TGC_TInkList       mRemoveInks;
      private TGC_TInkList       mKeepInks;
      private TGC_TComboBox      mKeepSeparationInteraction;
      private TGC_TCheckBox      mRemoveUnusedSeparations;

      public InksTabPanel() {
         /***********************************************************************
          * The GUI
          */
         setOpaque(false);
         setBorder(new EmptyBorder(10, 0, 0, 0));
         // Each row of the rename table is a Hashtable with RENAME_INK_FROM and RENAME_INK_TO
         // keys. Rows can be reordered by dragging, and they are edited through RenameInksEditor,
         // which opens a modal dialog.
         mRenameInks = new TGC_TListTable(getModel(), "RENAME_INKS");
         mRenameInks.setInnerDragAndDropEnabled(true);
         mRenameInks.setEditor(new RenameInksEditor());
         mRenameInks.setColumnCount(2);
         mRenameInks.setColumnName(0, Loc.translate("prepress.header.renameink.OLD_INK_NAME"));
         mRenameInks.setColumnName(1, Loc.translate("prepress.header.renameink.NEW_INK_NAME"));
         // Each column renderer reads one key of the row Hashtable: RENAME_INK_FROM for column 0
         // and RENAME_INK_TO for column 1. Each is wrapped in a smart-name renderer built on the
         // template model.
         BG_IFormatter columnZeroFormatter = new TGC_THashtableFormatterAdapter("RENAME_INK_FROM",
                                                                                new TGC_TTextFieldFormatter());
         columnZeroFormatter = new SN_TTextTableCellRenderer(mTemplateModel, columnZeroFormatter);
         mRenameInks.setCellRenderer(0, columnZeroFormatter);
         BG_IFormatter columnOneFormatter = new TGC_THashtableFormatterAdapter("RENAME_INK_TO", new TGC_TTextFieldFormatter());
         columnOneFormatter = new SN_TTextTableCellRenderer(mTemplateModel, columnOneFormatter);
         mRenameInks.setCellRenderer(1, columnOneFormatter);
         // The type info repeats the two row keys with their translated headers and types both
         // columns as separation names. Its three vectors are parallel by index.
         AT_TListType listType = new AT_TListType(new Vector<String>(Arrays.asList(new String[]{"RENAME_INK_FROM",
                                                                                                "RENAME_INK_TO"})),
                                                  new Vector<String>(Arrays.asList(new String[]{Loc.translate("prepress.header.renameink.OLD_INK_NAME"),
                                                                                                Loc.translate("prepress.header.renameink.NEW_INK_NAME")})),
                                                  new Vector<AT_ITypeInfo>(Arrays.asList(new AT_ITypeInfo[]{new AT_TSimpleType(AT_TSimpleType.Type.SeparationName),
                                                                                                            new AT_TSimpleType(AT_TSimpleType.Type.SeparationName)})));
         mRenameInks.setTypeInfo(listType);
         mRenameInks.setDisplayName(Loc.translate("prepress.action.RENAME_INKS"));
         // The suffix combo is created before the mode combo but placed after it, inside
         // suffixBox, which is nested in convertBox.
         mPantoneSuffix = new TGC_TComboBox(getModel(), "PANTONE_SUFFIX",
                                            new Vector<String>(Arrays.asList(new String[]{"C", "U", "M"})),
                                            new String[]{Loc.translate("prepress.C"), Loc.translate("prepress.U"),
                                                         Loc.translate("prepress.M")});
         mPantoneSuffix.setDisplayName(Loc.translate("prepress.publishable.PANTONE_SUFFIX"));
         mConvertPantoneSuffixMode = new TGC_TComboBox(getModel(), "CONVERT_PANTONE_SUFFIX_MODE",
                                                       new Vector<String>(Arrays.asList(new String[]{"DONT_CHANGE_PANTONE_SUFFIX",
                                                                                                     "CONVERT_PANTONE_SUFFIX",
                                                                                                     "CONVERT_PANTONE_SUFFIX_IF_FOUND_IN_INK_BOOKS"})),
                                                       new String[]{Loc.translate("prepress.LEAVE_AS_IS"),
                                                                    Loc.translate("prepress.CONVERT_PANTONE_SUFFIX"),
                                                                    Loc.translate("prepress.CONVERT_PANTONE_SUFFIX_IF_FOUND_IN_INK_BOOKS")});
         mConvertPantoneSuffixMode.setDisplayName(Loc.translate("prepress.publishable.CONVERT_PANTONE_SUFFIX_MODE"));
         // The three ink lists share the template name and a preferred width of 250. Their input
         // files are set later in update(), from the model's chain inputs.
         mConvertInks = new TGC_TInkList(getModel(), "CONVERT_INKS", mTemplateModel.GetTName());
         mConvertInks.setPreferredWidth(250);
         mConvertInks.setDisplayName(Loc.translate("prepress.publishable.CONVERT_INKS"));
         mRemoveInks = new TGC_TInkList(getModel(), "REMOVE_INKS", mTemplateModel.GetTName());
         mRemoveInks.setPreferredWidth(250);
         mRemoveInks.setDisplayName(Loc.translate("prepress.publishable.REMOVE_INKS"));
         mKeepInks = new TGC_TInkList(getModel(), "KEEP_INKS", mTemplateModel.GetTName());
         mKeepInks.setPreferredWidth(250);
         mKeepInks.setDisplayName(Loc.translate("prepress.publishable.KEEP_INKS"));
         mKeepSeparationInteraction = new TGC_TComboBox(getModel(), "KEEP_SEPARATION_INTERACTION",
                                                        new Vector<String>(Arrays.asList(new String[]{"BASIC",
                                                                                                      "OPTIMIZED",
                                                                                                      "KEEP_INTERACTION"})),
                                                        new String[]{Loc.translate("prepress.BASIC"),
                                                                     Loc.translate("prepress.OPTIMIZED"),
                                                                     Loc.translate("prepress.KEEP_INTERACTION")});
         mKeepSeparationInteraction.setDisplayName(Loc.translate("prepress.publishable.KEEP_SEPARATION_INTERACTION"));
         mRemoveUnusedSeparations = new TGC_TCheckBox(getModel(), Loc.translate("prepress.checkbox.REMOVE_UNUSED_SEPARATIONS"),
                                                      "REMOVE_UNUSED_SEPARATIONS");

         /***********************************************************************
          * Parameter containers
          */
         BG_TTitledContainer titledContainerOne = new BG_TTitledContainer(Loc.translate("prepress.action.RENAME_INKS"), mRenameInks);
         // titledContainerOne holds the rename table and titledContainerOne2 holds the convert
         // list. titledContainerTwo and titledContainerThree hold the remove and keep lists.
         BG_TTitledContainer titledContainerOne2 = new BG_TTitledContainer(Loc.translate("prepress.action.CONVERT_INKS"), mConvertInks);
         BG_TTitledContainer titledContainerTwo = new BG_TTitledContainer(Loc.translate("prepress.action.REMOVE_INKS"), mRemoveInks);
         BG_TTitledContainer titledContainerThree = new BG_TTitledContainer(Loc.translate("prepress.action.KEEP_INKS"), mKeepInks);

         // Remove inks and keep inks side by side
         TGC_TParameterBox boxExport = new TGC_TParameterBox();
         // A 10-pixel horizontal strut separates the two lists.
         boxExport.add(titledContainerTwo);
         boxExport.add(Box.createHorizontalStrut(10));
         boxExport.add(titledContainerThree);

         // suffixBox holds the translated "to" label and the suffix combo. This whole box is what
         // the concealer registered at the end of the constructor is attached to, so the label and
         // the combo are handled together.
         TGC_TParameterBox suffixBox = new TGC_TParameterBox();
         suffixBox.add(Box.createHorizontalStrut(5));
         suffixBox.add(new JLabel(Loc.translate("prepress.sentence.TO")));
         suffixBox.add(Box.createHorizontalStrut(5));
         suffixBox.add(mPantoneSuffix);
      
         TGC_TParameterBox convertBox = new TGC_TParameterBox();
         convertBox.add(new JLabel(Loc.translate("prepress.label.CONVERT_PANTONE_SUFFIX")));
         convertBox.add(Box.createHorizontalStrut(5));
         convertBox.add(mConvertPantoneSuffixMode);
         convertBox.add(suffixBox);

         // The label and the combo form one box. That box is the component the
         // SeparationInteractionLocker is registered against.
         TGC_TParameterBox keepSeparationInteractionBox = new TGC_TParameterBox();
         keepSeparationInteractionBox.add(new JLabel(Loc.translate("prepress.label.KEEP_SEPARATION_INTERACTION")));
         keepSeparationInteractionBox.add(Box.createHorizontalStrut(5));
         keepSeparationInteractionBox.add(mKeepSeparationInteraction);
         
         /***********************************************************************
          * Layout
          */
         TGC_TParameterGroup group = new TGC_TParameterGroup();
         
         // Whatever the variable names say, this first container holds the rename table, the next
         // one holds the convert list, and the third holds the side-by-side remove and keep box.
         // Only this first container passes true as its fourth argument.
         TGC_TParameterContainer convertInksContainer = new TGC_TParameterContainer(group, titledContainerOne, Loc.translate("prepress.label.ACTION_ONE"), true);
         // Each tall container has its label set to top vertical alignment, so the label lines up
         // with the first row of its list rather than the middle.
         convertInksContainer.getLabel().setVerticalAlignment(SwingConstants.TOP);         
         TGC_TParameterContainer removeContainer = new TGC_TParameterContainer(group, titledContainerOne2, Loc.translate("prepress.label.ACTION_TWO"));
         removeContainer.getLabel().setVerticalAlignment(SwingConstants.TOP);
         TGC_TParameterContainer keepContainer = new TGC_TParameterContainer(group, boxExport, Loc.translate("prepress.label.ACTION_THREE"));
         keepContainer.getLabel().setVerticalAlignment(SwingConstants.TOP);
                  
         setBorder(new EmptyBorder(8, 20, 20, 20));
         // The border set just above replaces the one from the start of the constructor. The
         // suffix conversion row sits between the rename and convert containers, and the
         // interaction row sits right after the remove and keep box.
         setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
         add(convertInksContainer);         
         add(new TGC_TParameterContainer(group, convertBox));
         add(removeContainer);
         add(keepContainer); 
         add(new TGC_TParameterContainer(group, keepSeparationInteractionBox));
         add(TGC_TParameterSeparator.createGradientSeparator());
         add(new TGC_TParameterContainer(group, mRemoveUnusedSeparations));
         add(Box.createVerticalGlue());

         /***********************************************************************
          * Parameter manager entries
          */
         mParameterManager.addRevealer(suffixBox, new TGC_TParameterConcealer(getModel(), "CONVERT_PANTONE_SUFFIX_MODE",
                                                                              "DONT_CHANGE_PANTONE_SUFFIX"));
         // The suffix box above is registered through addRevealer, but with a
         // TGC_TParameterConcealer keyed to the suffix-mode option and its first listed value. The
         // interaction box gets the inner SeparationInteractionLocker, which reads REMOVE_INKS
         // straight from the model.
         mParameterManager.addLocker(keepSeparationInteractionBox, new SeparationInteractionLocker());
      }

      /**
       * Widgets reload first. The three ink lists then get the model's chain inputs, but only when
       * at least one input is reported. A null or empty result leaves whatever inputs the lists
       * had before.
       */
      public void update() {
         mRenameInks.update();
         mConvertPantoneSuffixMode.update();
         mPantoneSuffix.update();
         mConvertInks.update();
         mRemoveInks.update();
         mKeepInks.update();
         mKeepSeparationInteraction.update();
         mRemoveUnusedSeparations.update();
         BG_TFileInfo[] inputs = getModel().getChainInputs();
         if (inputs != null && inputs.length > 0) {
            mConvertInks.setInputs(inputs);
            mRemoveInks.setInputs(inputs);
            mKeepInks.setInputs(inputs);
         }
      }
   }

   /**
    * Third tab. It holds two list tables that map an ink name to an ink type or to a printing
    * method. Both tables are set up in the same way.
    */
   private class InkPropertiesTabPanel extends JPanel {
      private TGC_TListTable     mApplyInkType;
      private TGC_TListTable     mApplyPrintingMethod;

      public InkPropertiesTabPanel() {
         /***********************************************************************
          * The GUI
          */
         setOpaque(false);
         setBorder(new EmptyBorder(10, 0, 0, 0));
         // The setup for each table is row dragging, ten visible rows, a dialog editor, two
         // columns, per-column renderers and type info.
         mApplyInkType = new TGC_TListTable(getModel(), "APPLY_INK_TYPE");
         mApplyInkType.setInnerDragAndDropEnabled(true);
         mApplyInkType.setVisibleRowCount(10);
         mApplyInkType.setEditor(new ApplyInksEditor());
         mApplyInkType.setColumnCount(2);
         mApplyInkType.setColumnName(0, Loc.translate("prepress.header.INK_NAME"));
         mApplyInkType.setColumnName(1, Loc.translate("prepress.header.INK_TYPE"));
         // Column 0 shows INK_NAME through the smart-name renderer. Column 1 turns the stored
         // INK_TYPE value into its localized name through getInkTypeFormatter() and a plain text
         // renderer.
         BG_IFormatter columnZeroFormatter = new TGC_THashtableFormatterAdapter("INK_NAME", new BG_TDefaultFormatter());
         columnZeroFormatter = new SN_TTextTableCellRenderer(mTemplateModel, columnZeroFormatter);
         mApplyInkType.setCellRenderer(0, columnZeroFormatter);
         BG_IFormatter columnOneFormatter = new TGC_THashtableFormatterAdapter("INK_TYPE", getInkTypeFormatter());
         columnOneFormatter = new BG_TTextTableRenderer(columnOneFormatter);
         mApplyInkType.setCellRenderer(1, columnOneFormatter);
         // INK_TYPE is typed as a popup. Its labels and values come from the same two
         // TGC_TInkUtilities arrays the formatter uses, so what the popup stores is what the
         // column can display.
         AT_TListType listType = new AT_TListType(new Vector<String>(Arrays.asList(new String[]{"INK_NAME",
                                                                                                "INK_TYPE"})),
                                                  new Vector<String>(Arrays.asList(new String[]{Loc.translate("prepress.header.INK_NAME"),
                                                                                                Loc.translate("prepress.header.INK_TYPE")})),
                                                  new Vector<AT_ITypeInfo>(Arrays.asList(new AT_ITypeInfo[]{new AT_TSimpleType(AT_TSimpleType.Type.SeparationName),
                                                                                                            new AT_TPopupType(TGC_TInkUtilities.getLocalizedInkTypes(),
                                                                                                                              new Vector<String>(Arrays.asList(TGC_TInkUtilities.getInkTypes())))})));
         mApplyInkType.setTypeInfo(listType);
         mApplyInkType.setDisplayName(Loc.translate("prepress.action.APPLY_INK_TYPE"));
         BG_TTitledContainer titledContainerOne = new BG_TTitledContainer(Loc.translate("prepress.action.APPLY_INK_TYPE"),
                                                                          mApplyInkType);

         mApplyPrintingMethod = new TGC_TListTable(getModel(), "APPLY_PRINTING_METHOD");
         mApplyPrintingMethod.setInnerDragAndDropEnabled(true);
         mApplyPrintingMethod.setVisibleRowCount(10);
         mApplyPrintingMethod.setEditor(new ApplyPrintingMethodEditor());
         mApplyPrintingMethod.setColumnCount(2);
         mApplyPrintingMethod.setColumnName(0, Loc.translate("prepress.header.INK_NAME"));
         mApplyPrintingMethod.setColumnName(1, Loc.translate("prepress.header.PRINTING_METHOD"));
         // The formatter and listType variables from the first table are reused for the second.
         columnZeroFormatter = new TGC_THashtableFormatterAdapter("INK_NAME", new BG_TDefaultFormatter());
         columnZeroFormatter = new SN_TTextTableCellRenderer(mTemplateModel, columnZeroFormatter);
         mApplyPrintingMethod.setCellRenderer(0, columnZeroFormatter);
         // getPrintingMethodFormatter() declares Exception, so this block is guarded. On failure
         // the trace is printed, column 1 gets no renderer from this code, and construction goes
         // on.
         try {
            columnOneFormatter = new TGC_THashtableFormatterAdapter("PRINTING_METHOD", getPrintingMethodFormatter());
            columnOneFormatter = new SN_TTextTableCellRenderer(mTemplateModel, columnOneFormatter);
            mApplyPrintingMethod.setCellRenderer(1, columnOneFormatter);
         }
         catch (Exception ex) {
            ex.printStackTrace();
         }
         // The same guard covers the printing-method type info. If reading the methods throws,
         // setTypeInfo is skipped for this table, but the display name and the layout are still
         // set.
         try {
            listType = new AT_TListType(new Vector<String>(Arrays.asList(new String[]{"INK_NAME",
                                                                                      "PRINTING_METHOD"})),
                                        new Vector<String>(Arrays.asList(new String[]{Loc.translate("prepress.header.INK_NAME"),
                                                                                      Loc.translate("prepress.header.PRINTING_METHOD")})),
                                        new Vector<AT_ITypeInfo>(Arrays.asList(new AT_ITypeInfo[]{new AT_TSimpleType(AT_TSimpleType.Type.SeparationName),
                                                                                                  new AT_TPopupType(TGC_TInkUtilities.getLocalizedPrintingMethods(),
                                                                                                                    new Vector<String>(Arrays.asList(TGC_TInkUtilities.getPrintingMethods())))})));
            mApplyPrintingMethod.setTypeInfo(listType);
         }
         catch (Exception ex) {
            ex.printStackTrace();
         }
         mApplyPrintingMethod.setDisplayName(Loc.translate("prepress.action.APPLY_PRINTING_METHOD"));
         BG_TTitledContainer titledContainerTwo = new BG_TTitledContainer(Loc.translate("prepress.action.APPLY_PRINTING_METHOD"),
                                                                          mApplyPrintingMethod);

         /***********************************************************************
          * Layout
          */
         setBorder(new EmptyBorder(8, 20, 20, 20));
         // The border set just above replaces the one from the start of the constructor. A
         // 23-pixel strut separates the two titled tables.
         setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
         add(titledContainerOne);
         add(Box.createVerticalStrut(23));
         add(titledContainerTwo);
      }

      /**
       * Reloads both tables from the model. This tab registers nothing with the parameter manager.
       */
      public void update() {
         mApplyInkType.update();
         mApplyPrintingMethod.update();
      }

      /***********************************************************************
       * Formatter that shows the localized name of an ink type.
       */
      private BG_IFormatter<Object> getInkTypeFormatter() {
         // The two arrays are parallel. BG_TChoiceFormat maps the stored type at index i to the
         // localized text at index i. Example: the second stored type is shown as the second
         // localized name.
         String[] types = TGC_TInkUtilities.getInkTypes();
         String[] localizedTypes = TGC_TInkUtilities.getLocalizedInkTypes();
         return new BG_TDefaultFormatter(new BG_TChoiceFormat(types, localizedTypes));
      }

      /***********************************************************************
       * Formatter that shows the localized name of a printing method.
       */
      private BG_IFormatter<Object> getPrintingMethodFormatter() throws Exception {
         // Built the same way as the ink-type formatter, from the parallel method and
         // localized-method arrays. This one declares Exception, which is why its caller wraps it
         // in a try block.
         String[] methods = TGC_TInkUtilities.getPrintingMethods();
         String[] localizedMethods = TGC_TInkUtilities.getLocalizedPrintingMethods();
         return new BG_TDefaultFormatter(new BG_TChoiceFormat(methods, localizedMethods));
      }
   }

   /**
    * Fourth tab. Its upper section holds knockout checkboxes and its lower section holds overprint
    * checkboxes, plus a black-text row with a mode and a size limit. Most of the constructor wires
    * up lockers between these options.
    */
   private class OverprintTabPanel extends JPanel {
      private TGC_TCheckBox      mDisableAllOverprint;
      private TGC_TCheckBox      mWhiteTextToKnockout;
      private TGC_TCheckBox      mWhiteVectorToKnockout;
      private TGC_TCheckBox      mTechnicalObjectsToKnockout;
      private TGC_TCheckBox      mVarnishObjectsToKnockout;
      private TGC_TCheckBox      mOpaqueInkVectorToKnockout;
      private TGC_TCheckBox      mOpaqueInkTextToKnockout;
      private TGC_TCheckBox      mSetOverprintForKnockoutObjects;
      private TGC_TCheckBox      mBlackTextToOverprint;
      private TGC_TComboBox      mBlackTextOverprintMode;
      private TGC_TDistance      mIgnoreTextLargerThan;
      private TGC_TCheckBox      mBlackVectorToOverprint;
      private TGC_TCheckBox      mTechnicalObjectsToOverprint;
      private TGC_TCheckBox      mVarnishObjectsToOverprint;
      private TGC_TCheckBox      mOpaqueInkVectorToOverprint;
      private TGC_TCheckBox      mOpaqueInkTextToOverprint;

      public OverprintTabPanel() {
         /***********************************************************************
          * The GUI
          */
         setOpaque(false);
         setBorder(new EmptyBorder(10, 0, 0, 0));
         // Each checkbox is bound to the model key that matches its field name and takes a
         // translated label.
         mDisableAllOverprint = new TGC_TCheckBox(getModel(), Loc.translate("prepress.checkbox.DISABLE_ALL_OVERPRINT"),
                                                  "DISABLE_ALL_OVERPRINT");
         mWhiteTextToKnockout = new TGC_TCheckBox(getModel(), Loc.translate("prepress.checkbox.WHITE_TEXT_TO_KNOCKOUT"),
                                                  "WHITE_TEXT_TO_KNOCKOUT");
         mWhiteVectorToKnockout = new TGC_TCheckBox(getModel(), Loc.translate("prepress.checkbox.WHITE_VECTOR_TO_KNOCKOUT"),
                                                    "WHITE_VECTOR_TO_KNOCKOUT");
         mTechnicalObjectsToKnockout = new TGC_TCheckBox(getModel(),
                                                         Loc.translate("prepress.checkbox.TECHNICAL_OBJECTS_TO_KNOCKOUT"),
                                                         "TECHNICAL_OBJECTS_TO_KNOCKOUT");
         mVarnishObjectsToKnockout = new TGC_TCheckBox(getModel(), Loc.translate("prepress.checkbox.VARNISH_OBJECTS_TO_KNOCKOUT"),
                                                       "VARNISH_OBJECTS_TO_KNOCKOUT");
         mOpaqueInkVectorToKnockout = new TGC_TCheckBox(getModel(),
                                                        Loc.translate("prepress.checkbox.OPAQUE_INK_VECTOR_TO_KNOCKOUT"),
                                                        "OPAQUE_INK_VECTOR_TO_KNOCKOUT");
         mOpaqueInkTextToKnockout = new TGC_TCheckBox(getModel(), Loc.translate("prepress.checkbox.OPAQUE_INK_TEXT_TO_KNOCKOUT"),
                                                      "OPAQUE_INK_TEXT_TO_KNOCKOUT");
         mSetOverprintForKnockoutObjects = new TGC_TCheckBox(getModel(),
                                                             Loc.translate("prepress.checkbox.SET_OVERPRINT_FOR_KNOCKOUT_OBJECTS"),
                                                             "SET_OVERPRINT_FOR_KNOCKOUT_OBJECTS");
         mBlackTextToOverprint = new TGC_TCheckBox(getModel(), Loc.translate("prepress.checkbox.BLACK_TEXT_TO_OVERPRINT"),
                                                   "BLACK_TEXT_TO_OVERPRINT");
         // The black-text mode offers ALL or SMALLER_THAN. At the end of the constructor a
         // revealer ties the size field to SMALLER_THAN.
         mBlackTextOverprintMode = new TGC_TComboBox(getModel(), "BLACK_TEXT_OVERPRINT_MODE",
                                                     new Vector<String>(Arrays.asList(new String[]{"ALL", "SMALLER_THAN"})),
                                                     new String[]{Loc.translate("prepress.ALL"),
                                                                  Loc.translate("prepress.SMALLER_THAN")});
         mBlackTextOverprintMode.setDisplayName(Loc.translate("prepress.publishable.BLACK_TEXT_OVERPRINT_MODE"));
         mIgnoreTextLargerThan = new TGC_TDistance(getModel(), "IGNORE_TEXT_LARGER_THAN", false, true);
         mIgnoreTextLargerThan.setDisplayName(Loc.translate("prepress.publishable.IGNORE_TEXT_LARGER_THAN"));
         mBlackVectorToOverprint = new TGC_TCheckBox(getModel(), Loc.translate("prepress.checkbox.BLACK_VECTOR_TO_OVERPRINT"),
                                                     "BLACK_VECTOR_TO_OVERPRINT");
         mTechnicalObjectsToOverprint = new TGC_TCheckBox(getModel(),
                                                          Loc.translate("prepress.checkbox.TECHNICAL_OBJECTS_TO_OVERPRINT"),
                                                          "TECHNICAL_OBJECTS_TO_OVERPRINT");
         mVarnishObjectsToOverprint = new TGC_TCheckBox(getModel(),
                                                        Loc.translate("prepress.checkbox.VARNISH_OBJECTS_TO_OVERPRINT"),
                                                        "VARNISH_OBJECTS_TO_OVERPRINT");
         mOpaqueInkVectorToOverprint = new TGC_TCheckBox(getModel(),
                                                         Loc.translate("prepress.checkbox.OPAQUE_INK_VECTOR_TO_OVERPRINT"),
                                                         "OPAQUE_INK_VECTOR_TO_OVERPRINT");
         mOpaqueInkTextToOverprint = new TGC_TCheckBox(getModel(),
                                                       Loc.translate("prepress.checkbox.OPAQUE_INK_TEXT_TO_OVERPRINT"),
                                                       "OPAQUE_INK_TEXT_TO_OVERPRINT");

         /***********************************************************************
          * Parameter containers
          */
         TGC_TParameterBox blackTextBox = new TGC_TParameterBox();
         // The black-text checkbox, its mode combo and its size field share one box, which goes
         // into a single container.
         blackTextBox.add(mBlackTextToOverprint);
         blackTextBox.add(mBlackTextOverprintMode);
         blackTextBox.add(mIgnoreTextLargerThan);
         TGC_TParameterGroup group = new TGC_TParameterGroup();
         // Only this container and the SET_OVERPRINT_FOR_KNOCKOUT_OBJECTS container get a label.
         // Those labels head the knockout section and the overprint section.
         TGC_TParameterContainer disableAllContainer = new TGC_TParameterContainer(group, mDisableAllOverprint,
                                                                                   Loc.translate("prepress.label.TO_KNOCKOUT"));
         TGC_TParameterContainer whiteTextContainer = new TGC_TParameterContainer(group, mWhiteTextToKnockout);
         TGC_TParameterContainer whiteVectorContainer = new TGC_TParameterContainer(group, mWhiteVectorToKnockout);
         TGC_TParameterContainer technicalKnockoutContainer = new TGC_TParameterContainer(group, mTechnicalObjectsToKnockout);
         TGC_TParameterContainer varnishKnockoutContainer = new TGC_TParameterContainer(group, mVarnishObjectsToKnockout);
         TGC_TParameterContainer opaqueInkVectorKnockoutContainer = new TGC_TParameterContainer(group, mOpaqueInkVectorToKnockout);
         TGC_TParameterContainer opaqueInkTextKnockoutContainer = new TGC_TParameterContainer(group, mOpaqueInkTextToKnockout);
         TGC_TParameterContainer setOverprintForKnockoutObjectsContainer = new TGC_TParameterContainer(group,
                                                                                                       mSetOverprintForKnockoutObjects,
                                                                                                       Loc.translate("prepress.label.TO_OVERPRINT"));
         TGC_TParameterContainer blackTextBoxContainer = new TGC_TParameterContainer(group, blackTextBox);
         TGC_TParameterContainer blackVectorContainer = new TGC_TParameterContainer(group, mBlackVectorToOverprint);
         TGC_TParameterContainer technicalOverprintContainer = new TGC_TParameterContainer(group, mTechnicalObjectsToOverprint);
         TGC_TParameterContainer varnishOverprintContainer = new TGC_TParameterContainer(group, mVarnishObjectsToOverprint);
         TGC_TParameterContainer opaqueInkVectorOverprintContainer = new TGC_TParameterContainer(group, mOpaqueInkVectorToOverprint);
         TGC_TParameterContainer opaqueInkTextOverprintContainer = new TGC_TParameterContainer(group, mOpaqueInkTextToOverprint);

         /***********************************************************************
          * Layout
          */
         setBorder(new EmptyBorder(8, 20, 20, 20));
         // The border set just above replaces the one from the start of the constructor. A
         // 12-pixel strut after the seven knockout containers separates them from the overprint
         // section.
         setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
         add(disableAllContainer);
         add(whiteTextContainer);
         add(whiteVectorContainer);
         add(technicalKnockoutContainer);
         add(varnishKnockoutContainer);
         add(opaqueInkVectorKnockoutContainer);
         add(opaqueInkTextKnockoutContainer);
         add(Box.createVerticalStrut(12));
         add(setOverprintForKnockoutObjectsContainer);
         add(blackTextBoxContainer);
         add(blackVectorContainer);
         add(technicalOverprintContainer);
         add(varnishOverprintContainer);
         add(opaqueInkVectorOverprintContainer);
         add(opaqueInkTextOverprintContainer);
         add(Box.createVerticalGlue());

         /***********************************************************************
          * Parameter manager entries
          */
         TGC_TCompoundLocker parameterDisableAllLocker = new TGC_TCompoundLocker(new TGC_TParameterLocker(getModel(),
                                                                                                          "DISABLE_ALL_OVERPRINT",
                                                                                                          Boolean.TRUE),
                                                                                 new TGC_TParameterLocker(getModel(),
                                                                                                          "SET_OVERPRINT_FOR_KNOCKOUT_OBJECTS",
                                                                                                          Boolean.TRUE),
                                                                                 TGC_TCompoundLocker.Operator.OR);
         // parameterDisableAllLocker, built just above, combines DISABLE_ALL_OVERPRINT TRUE OR
         // SET_OVERPRINT_FOR_KNOCKOUT_OBJECTS TRUE. Every compound locker below ORs that locker
         // with one more condition, so either of those two options being true sets a true branch
         // in all of them.
         TGC_TCompoundLocker tempLocker = new TGC_TCompoundLocker(parameterDisableAllLocker,
                                                                  new TGC_TParameterLocker(getModel(),
                                                                                           "BLACK_TEXT_TO_OVERPRINT", Boolean.FALSE),
                                                                  TGC_TCompoundLocker.Operator.OR);
         // This locker adds BLACK_TEXT_TO_OVERPRINT FALSE. It is registered for the mode combo and
         // the size field, not for the container that holds the black-text checkbox.
         TGC_TCompoundLocker parameterTextBoxLocker = tempLocker;

         // tempLocker is reassigned for each new condition. The named variable copied right after
         // each step keeps the locker built in that step.
         tempLocker = new TGC_TCompoundLocker(parameterDisableAllLocker,
                                              new TGC_TParameterLocker(getModel(), "TECHNICAL_OBJECTS_TO_OVERPRINT", Boolean.TRUE),
                                              TGC_TCompoundLocker.Operator.OR);
         TGC_TCompoundLocker parameterTechnicalOverprintLocker = tempLocker;

         tempLocker = new TGC_TCompoundLocker(parameterDisableAllLocker,
                                              new TGC_TParameterLocker(getModel(), "TECHNICAL_OBJECTS_TO_KNOCKOUT", Boolean.TRUE),
                                              TGC_TCompoundLocker.Operator.OR);
         TGC_TCompoundLocker parameterTechnicalKnockoutLocker = tempLocker;

         tempLocker = new TGC_TCompoundLocker(parameterDisableAllLocker,
                                              new TGC_TParameterLocker(getModel(), "VARNISH_OBJECTS_TO_OVERPRINT", Boolean.TRUE),
                                              TGC_TCompoundLocker.Operator.OR);
         TGC_TCompoundLocker parameterVarnishOverprintLocker = tempLocker;

         tempLocker = new TGC_TCompoundLocker(parameterDisableAllLocker,
                                              new TGC_TParameterLocker(getModel(), "VARNISH_OBJECTS_TO_KNOCKOUT", Boolean.TRUE),
                                              TGC_TCompoundLocker.Operator.OR);
         TGC_TCompoundLocker parameterVarnishKnockoutLocker = tempLocker;

         tempLocker = new TGC_TCompoundLocker(parameterDisableAllLocker,
                                              new TGC_TParameterLocker(getModel(),
                                                                       "OPAQUE_INK_VECTOR_TO_OVERPRINT",
                                                                       Boolean.TRUE), TGC_TCompoundLocker.Operator.OR);
         TGC_TCompoundLocker parameterOpaqueInkVectorOverprintLocker = tempLocker;

         tempLocker = new TGC_TCompoundLocker(parameterDisableAllLocker,
                                              new TGC_TParameterLocker(getModel(),
                                                                       "OPAQUE_INK_VECTOR_TO_KNOCKOUT",
                                                                       Boolean.TRUE), TGC_TCompoundLocker.Operator.OR);
         TGC_TCompoundLocker parameterOpaqueInkVectorKnockoutLocker = tempLocker;

         tempLocker = new TGC_TCompoundLocker(parameterDisableAllLocker,
                                              new TGC_TParameterLocker(getModel(),
                                                                       "OPAQUE_INK_TEXT_TO_OVERPRINT",
                                                                       Boolean.TRUE), TGC_TCompoundLocker.Operator.OR);
         TGC_TCompoundLocker parameterOpaqueInkTextOverprintLocker = tempLocker;

         tempLocker = new TGC_TCompoundLocker(parameterDisableAllLocker,
                                              new TGC_TParameterLocker(getModel(),
                                                                       "OPAQUE_INK_TEXT_TO_KNOCKOUT",
                                                                       Boolean.TRUE), TGC_TCompoundLocker.Operator.OR);
         TGC_TCompoundLocker parameterOpaqueInkTextKnockoutLocker = tempLocker;

         // The two section-heading options lock each other. The disable-all container is keyed to
         // SET_OVERPRINT_FOR_KNOCKOUT_OBJECTS TRUE, and further down the set-overprint container
         // is keyed to DISABLE_ALL_OVERPRINT TRUE.
         mParameterManager.addLocker(disableAllContainer,
                                     new TGC_TParameterLocker(getModel(), "SET_OVERPRINT_FOR_KNOCKOUT_OBJECTS",
                                                              Boolean.TRUE));
         mParameterManager.addLocker(whiteTextContainer, parameterDisableAllLocker);
         mParameterManager.addLocker(whiteVectorContainer, parameterDisableAllLocker);
         // Each knockout container gets the locker built on its overprint counterpart, and each
         // overprint container gets the one built on its knockout counterpart. Example: with
         // TECHNICAL_OBJECTS_TO_OVERPRINT true, the technical knockout container's locker has a
         // true OR branch, while the technical overprint container's locker depends on
         // TECHNICAL_OBJECTS_TO_KNOCKOUT.
         mParameterManager.addLocker(technicalKnockoutContainer, parameterTechnicalOverprintLocker);
         mParameterManager.addLocker(opaqueInkVectorKnockoutContainer, parameterOpaqueInkVectorOverprintLocker);
         mParameterManager.addLocker(opaqueInkTextKnockoutContainer, parameterOpaqueInkTextOverprintLocker);
         mParameterManager.addLocker(varnishKnockoutContainer, parameterVarnishOverprintLocker);
         mParameterManager.addLocker(setOverprintForKnockoutObjectsContainer,
                                     new TGC_TParameterLocker(getModel(), "DISABLE_ALL_OVERPRINT", Boolean.TRUE));
         mParameterManager.addLocker(blackTextBoxContainer, parameterDisableAllLocker);
         // The mode combo and the size field sit inside blackTextBoxContainer but are registered
         // on their own. Their locker also checks BLACK_TEXT_TO_OVERPRINT FALSE.
         mParameterManager.addLocker(mBlackTextOverprintMode, parameterTextBoxLocker);
         mParameterManager.addLocker(mIgnoreTextLargerThan, parameterTextBoxLocker);
         mParameterManager.addLocker(blackVectorContainer, parameterDisableAllLocker);
         mParameterManager.addLocker(technicalOverprintContainer, parameterTechnicalKnockoutLocker);
         mParameterManager.addLocker(varnishOverprintContainer, parameterVarnishKnockoutLocker);
         mParameterManager.addLocker(opaqueInkVectorOverprintContainer, parameterOpaqueInkVectorKnockoutLocker);
         mParameterManager.addLocker(opaqueInkTextOverprintContainer, parameterOpaqueInkTextKnockoutLocker);
         mParameterManager.addLocker(whiteTextContainer, parameterDisableAllLocker);
         // The size field has both a locker and a revealer. The revealer is keyed to
         // BLACK_TEXT_OVERPRINT_MODE with SMALLER_THAN.
         mParameterManager.addRevealer(mIgnoreTextLargerThan,
                                       new TGC_TParameterRevealer(getModel(), "BLACK_TEXT_OVERPRINT_MODE", "SMALLER_THAN"));
      }

      /**
       * Reloads all sixteen widgets from the model. The lockers above are handled only through the
       * shared manager.
       */
      public void update() {
         mDisableAllOverprint.update();
         mWhiteTextToKnockout.update();
         mWhiteVectorToKnockout.update();
         mTechnicalObjectsToKnockout.update();
         mVarnishObjectsToKnockout.update();
         mOpaqueInkVectorToKnockout.update();
         mOpaqueInkTextToKnockout.update();
         mSetOverprintForKnockoutObjects.update();
         mBlackTextToOverprint.update();
         mBlackTextOverprintMode.update();
         mIgnoreTextLargerThan.update();
         mBlackVectorToOverprint.update();
         mTechnicalObjectsToOverprint.update();
         mVarnishObjectsToOverprint.update();
         mOpaqueInkVectorToOverprint.update();
         mOpaqueInkTextToOverprint.update();
      }
   }

   /***************************************************************************
    * Gray profile choices with an extra leading "convert to black channel" entry.
    */
   private class GrayProcessDataProvider extends TGC_TProcessDataProvider {
      /**
       * Calls getCMSProxy() on the enclosing panel. A null result from a failed creation goes to
       * the superclass unchanged.
       */
      public GrayProcessDataProvider() {
         super(Color_Panel.this.getCMSProxy(), TGC_TProcessDataProvider.ProcessType.GRAY);
      }

      /***********************************************************************
       * @see com.barco.bg.core.server.ui.tgc.TGC_TProcessDataProvider#getChoices(boolean)
       */
      @Override
      public Vector<?> getChoices(boolean isComplete) {
         // new Vector(collection) copies the superclass choices, so the insert does not touch the
         // list the superclass returned. Example: choices [a, b] become [CONVERT_TO_BLACK_CHANNEL,
         // a, b].
         Vector<Object> ret = new Vector<Object>(super.getChoices(isComplete));
         ret.add(0, "CONVERT_TO_BLACK_CHANNEL");
         return ret;
      }

      /**
       * Builds on getChoices(), not on the superclass's localized list, and replaces only index 0
       * with the translated label. The other entries stay as the raw choice values. Example:
       * [CONVERT_TO_BLACK_CHANNEL, a, b] gives [translated label, a, b]. The set at index 0
       * changes only the new Vector returned for this call.
       */
      public String[] getLocalizedChoices(boolean isComplete) {
         Vector localizedChoices = getChoices(isComplete);
         localizedChoices.set(0, Loc.translate("prepress.CONVERT_TO_BLACK_CHANNEL"));
         String[] ret = new String[localizedChoices.size()];
         localizedChoices.toArray(ret);
         return ret;
      }

      public boolean isLocalized() {
         return true;
      }
   }

   private class RenameInksEditor implements TGC_TListTable.Editor {
      /***********************************************************************
       * @see com.barco.bg.core.server.ui.tgc.TGC_TListTable.Editor#editValue(java.awt.Window, java.util.Hashtable)
       */
      public Hashtable<String, Object> editValue(Window owner, Hashtable<String, Object> input) {
         // The dialog is modal, so setVisible(true) blocks until it closes. getValue() then
         // returns the row table, or null if the dialog was cancelled.
         RenameInksDialog ret = new RenameInksDialog(owner, input);
         ret.setModal(true);
         ret.setVisible(true);
         return ret.getValue();
      }
   }

   private class RenameInksDialog extends BG_TOptionDialog {
      /**
       * Holds the row being edited: the caller's own Hashtable when one is passed, a new table
       * with empty RENAME_INK_FROM and RENAME_INK_TO when the input is null, and null after
       * cancel().
       */
      private Hashtable<String, Object> mValue;
      private TGC_TSmartInkCombo        mOldInkName;
      private TGC_TSmartInkCombo        mNewInkName;

      public RenameInksDialog(Window owner, Hashtable<String, Object> value) {
         super(owner);
         initialize(value);
      }

      /***********************************************************************
       * @see com.barco.bg.core.server.ui.general.BG_TOptionDialog#cancel()
       */
      @Override
      public void cancel() {
         // The value is cleared before the superclass closes the dialog, so the editor's later
         // getValue() call returns null.
         mValue = null;
         super.cancel();
      }

      private void initialize(Hashtable<String, Object> value) {
         /***********************************************************************
          * General properties
          */
         setModal(true);
         setTitle(Loc.translate("prepress.renameink.TITLE"));

         /***********************************************************************
          * Model
          */
         mValue = value;
         // A null input means a new row, and both keys start as empty strings.
         if (mValue == null) {
            mValue = new Hashtable<String, Object>();
            mValue.put("RENAME_INK_FROM", "");
            mValue.put("RENAME_INK_TO", "");
         }
         // The two ink combos are bound to this adapter over mValue instead of the panel's options
         // model.
         TGF_TOptionsAdapter model = new TGF_TOptionsAdapter(mValue);

         /***********************************************************************
          * The GUI
          */
         CMS_TProxy cmsProxy = getCMSProxy();
         // Both combos use the panel's template name and its CMS proxy. Twenty-five columns sets
         // their text width.
         mOldInkName = new TGC_TSmartInkCombo(model, "RENAME_INK_FROM", mTemplateModel.GetTName(), cmsProxy);
         mOldInkName.setColumns(25);
         mNewInkName = new TGC_TSmartInkCombo(model, "RENAME_INK_TO", mTemplateModel.GetTName(), cmsProxy);
         mNewInkName.setColumns(25);

         /***********************************************************************
          * Parameter containers
          */
         TGC_TParameterGroup group = new TGC_TParameterGroup(true);
         JPanel content = new JPanel();
         content.setLayout(new BoxLayout(content, BoxLayout.PAGE_AXIS));
         TGC_TParameterContainer oldInkContainer = new TGC_TParameterContainer(group, mOldInkName,
                                                                               Loc.translate("prepress.label.OLD_INK_NAME"), true);
         content.add(oldInkContainer);
         TGC_TParameterContainer newInkContainer = new TGC_TParameterContainer(group, mNewInkName,
                                                                               Loc.translate("prepress.label.NEW_INK_NAME"), true);

         /***********************************************************************
          * Layout
          */
         content.add(newInkContainer);
         content.add(Box.createVerticalGlue());
         setContent(content);
         // Runs before pack(), so the dialog is sized with both combos already refreshed and given
         // the chain inputs.
         update();

         /***********************************************************************
          * Dialog buttons
          */
         if (value == null) {
            // Tests the original argument, not mValue, which was replaced above when the argument
            // was null. Only a new row renames the yes button to the translated Add caption.
            getYesButton().setText(Loc.translate("applications.caption.ADD"));
         }
         getYesButton().setVisible(true);
         getCancelButton().setVisible(true);
         // The packed size becomes the minimum size, so the dialog cannot be shrunk below its
         // laid-out size. Passing null to setLocationRelativeTo centers it on the screen.
         pack();
         setMinimumSize(getSize());
         setLocationRelativeTo(null);
      }

      private Hashtable<String, Object> getValue() {
         return mValue;
      }

      /**
       * Each combo reloads from the adapter and then gets the panel model's chain inputs. Unlike
       * the ink-list refresh in InksTabPanel, the inputs are passed here even when they are null
       * or empty.
       */
      private void update() {
         mOldInkName.update();
         mNewInkName.update();
         BG_TFileInfo[] inputs = Color_Panel.this.getModel().getChainInputs();
         mOldInkName.update(inputs);
         mNewInkName.update(inputs);
      }
   }

   private class ApplyInksEditor implements TGC_TListTable.Editor {
      public Hashtable<String, Object> editValue(Window primaryWindow, Hashtable<String, Object> value) {
         // Same modal pattern as the rename editor. The call returns after the dialog closes, with
         // the edited row or with null after cancel.
         ApplyInkTypeDialog ret = new ApplyInkTypeDialog(primaryWindow, value);
         ret.setModal(true);
         ret.setVisible(true);
         return ret.getValue();
      }
   }

   private class ApplyInkTypeDialog extends BG_TOptionDialog {
      private Hashtable<String, Object> mValue;
      private TGC_TSmartInkCombo        mInkName;
      private TGC_TComboBox             mInkType;

      public ApplyInkTypeDialog(Window owner, Hashtable<String, Object> value) {
         super(owner);
         initialize(value);
      }

      /***********************************************************************
       * @see com.barco.bg.core.server.ui.general.BG_TOptionDialog#cancel()
       */
      @Override
      public void cancel() {
         // Clearing mValue first makes getValue() return null once the superclass has closed the
         // dialog.
         mValue = null;
         super.cancel();
      }

      private void initialize(Hashtable<String, Object> value) {
         /***********************************************************************
          * General properties
          */
         setModal(true);
         setTitle(Loc.translate("prepress.applyinktype.TITLE"));

         /***********************************************************************
          * Model
          */
         mValue = value;
         // New rows start with an empty INK_NAME and the INK_TYPE value "Normal".
         if (mValue == null) {
            mValue = new Hashtable<String, Object>();
            mValue.put("INK_NAME", "");
            mValue.put("INK_TYPE", "Normal");
         }
         TGF_TOptionsAdapter model = new TGF_TOptionsAdapter(mValue);

         /***********************************************************************
          * The GUI
          */
         CMS_TProxy cmsProxy = getCMSProxy();
         mInkName = new TGC_TSmartInkCombo(model, "INK_NAME", mTemplateModel.GetTName(), cmsProxy);
         mInkName.setColumns(25);
         // The type values and their labels are the parallel arrays from TGC_TInkUtilities, the
         // same ones the ink-type column renders with.
         mInkType = new TGC_TComboBox(model, "INK_TYPE", new Vector<String>(Arrays.asList(TGC_TInkUtilities.getInkTypes())),
                                      TGC_TInkUtilities.getLocalizedInkTypes());

         /***********************************************************************
          * Parameter containers
          */
         TGC_TParameterGroup group = new TGC_TParameterGroup(true);
         JPanel content = new JPanel();
         content.setLayout(new BoxLayout(content, BoxLayout.PAGE_AXIS));
         TGC_TParameterContainer inkNameContainer = new TGC_TParameterContainer(group, mInkName,
                                                                                Loc.translate("prepress.label.INK_NAME"), true);
         content.add(inkNameContainer);
         // Unlike the ink-name container, this container passes false as its last argument.
         TGC_TParameterContainer inkTypeContainer = new TGC_TParameterContainer(group, mInkType,
                                                                                Loc.translate("prepress.label.INK_TYPE"), false);

         /***********************************************************************
          * Layout
          */
         content.add(inkTypeContainer);
         content.add(Box.createVerticalGlue());
         setContent(content);
         update();

         /***********************************************************************
          * Dialog buttons
          */
         if (value == null) {
            // Checks the original argument, so only a null input, meaning a new row, relabels the
            // yes button as Add.
            getYesButton().setText(Loc.translate("applications.caption.ADD"));
         }
         getYesButton().setVisible(true);
         getCancelButton().setVisible(true);
         pack();
         setMinimumSize(getSize());
         setLocationRelativeTo(null);
      }

      private Hashtable<String, Object> getValue() {
         return mValue;
      }

      /**
       * Only the ink-name combo receives the chain inputs; the type combo just reloads from the
       * adapter.
       */
      private void update() {
         mInkName.update();
         mInkType.update();
         BG_TFileInfo[] inputs = Color_Panel.this.getModel().getChainInputs();
         mInkName.update(inputs);
      }
   }

   private class ApplyPrintingMethodEditor implements TGC_TListTable.Editor {
      ApplyPrintingMethodEditor() {
      }

      public Hashtable<String, Object> editValue(Window primaryWindow, Hashtable<String, Object> value) {
         // Same modal pattern as the other editors. The edited row, or null after cancel, is read
         // only after setVisible returns.
         ApplyPrintingMethodDialog ret = new ApplyPrintingMethodDialog(primaryWindow, value);
         ret.setModal(true);
         ret.setVisible(true);
         return ret.getValue();
      }
   }

   private class ApplyPrintingMethodDialog extends BG_TOptionDialog {
      private Hashtable<String, Object> mValue;
      private TGC_TSmartInkCombo        mInkName;
      private TGC_TSmartCombo           mPrintingMethod;

      public ApplyPrintingMethodDialog(Window owner, Hashtable<String, Object> value) {
         super(owner);
         initialize(value);
      }

      /***********************************************************************
       * @see com.barco.bg.core.server.ui.general.BG_TOptionDialog#cancel()
       */
      @Override
      public void cancel() {
         // Clearing mValue first makes getValue() return null once the superclass has closed the
         // dialog.
         mValue = null;
         super.cancel();
      }

      private void initialize(Hashtable<String, Object> value) {
         /***********************************************************************
          * General properties
          */
         setModal(true);
         setTitle(Loc.translate("prepress.applyprintingmethod.TITLE"));

         /***********************************************************************
          * Model
          */
         mValue = value;
         if (mValue == null) {
            mValue = new Hashtable<String, Object>();
            mValue.put("INK_NAME", "");
            // New rows start with an empty INK_NAME and the PRINTING_METHOD value "unknown".
            mValue.put("PRINTING_METHOD", "unknown");
         }
         TGF_TOptionsAdapter model = new TGF_TOptionsAdapter(mValue);

         /***********************************************************************
          * The GUI
          */
         CMS_TProxy cmsProxy = getCMSProxy();
         mInkName = new TGC_TSmartInkCombo(model, "INK_NAME", mTemplateModel.GetTName(), cmsProxy);
         mInkName.setColumns(25);
         try {
            // If reading the printing methods throws, the fallback below builds the combo with
            // empty value and label lists. The layout and update() further down then still have a
            // combo to work with.
            mPrintingMethod = new TGC_TSmartCombo(model, "PRINTING_METHOD",
                                                  new Vector(Arrays.asList(TGC_TInkUtilities.getPrintingMethods())),
                                                  TGC_TInkUtilities.getLocalizedPrintingMethods(), mTemplateModel.GetTName());
         }
         catch (Exception e) {
            e.printStackTrace();
            mPrintingMethod = new TGC_TSmartCombo(model, "PRINTING_METHOD", new Vector<String>(), new String[0],
                                                  mTemplateModel.GetTName());
         }

         /***********************************************************************
          * Parameter containers
          */
         TGC_TParameterGroup group = new TGC_TParameterGroup(true);
         JPanel content = new JPanel();
         content.setLayout(new BoxLayout(content, BoxLayout.PAGE_AXIS));
         TGC_TParameterContainer inkNameContainer = new TGC_TParameterContainer(group, mInkName,
                                                                                Loc.translate("prepress.label.INK_NAME"), true);
         content.add(inkNameContainer);
         TGC_TParameterContainer printingMethodContainer = new TGC_TParameterContainer(
               group, mPrintingMethod, Loc.translate("prepress.label.PRINTING_METHOD"), true);

         /***********************************************************************
          * Layout
          */
         content.add(printingMethodContainer);
         content.add(Box.createVerticalGlue());
         setContent(content);
         update();

         /***********************************************************************
          * Dialog buttons
          */
         if (value == null) {
            getYesButton().setText(Loc.translate("applications.caption.ADD"));
         }
         getYesButton().setVisible(true);
         getCancelButton().setVisible(true);
         pack();
         setMinimumSize(getSize());
         setLocationRelativeTo(null);
      }

      private Hashtable<String, Object> getValue() {
         return mValue;
      }

      /**
       * Only the ink-name combo receives the chain inputs; the printing-method combo just reloads
       * from the adapter.
       */
      private void update() {
         mInkName.update();
         mPrintingMethod.update();
         BG_TFileInfo[] inputs = Color_Panel.this.getModel().getChainInputs();
         mInkName.update(inputs);
      }
   }

   private class OptionChangedHandler implements TGF_IOptionChangeListener {
      /***********************************************************************
       * @see com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener#optionChange(com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent)
       */
      public void optionChange(TGF_TOptionChangeEvent event) {
         // Every option change on the panel model runs the shared manager's update, whatever key
         // changed. The widgets themselves are not reloaded here.
         mParameterManager.update();
      }
   }

   /***************************************************************************
    * Locks the separation interaction setting while no inks are to be removed.
    */
   private class SeparationInteractionLocker implements TGC_ILocker {
      /***********************************************************************
       * @see com.barco.bg.core.server.ui.tgc.panel.TGC_ILocker#isLocked()
       */
      public boolean isLocked() {
         // The result is false only when REMOVE_INKS holds a non-empty Vector. A null value, any
         // value that is not a Vector, and an empty Vector all return true. Example: a Vector with
         // two ink names gives false, and an empty Vector gives true.
         boolean ret = false;
         Object value = getModel().getOption("REMOVE_INKS");
         if (value == null) {
            ret = true;
         }
         else if (value instanceof Vector) {
            ret = (((Vector<?>)value).size() == 0);
         }
         else {
            ret = true;
         }
         return ret;
      }
   }

   /**
    * This is a static nested class, so it can be created in the super(...) call of the Color_Panel
    * constructor, before the outer instance exists.
    */
   private static class OptionsModel extends TGF_TDefaultOptionsModel {
      public OptionsModel() {
         // Called once per model, when the Color_Panel constructor creates it.
         setAllowPublicParameters(true);
      }

	  public AT_TTicket[] TicketsToLaunch(BG_TFileInfo[] files, AT_TTicket ticket, TGFS_ITaskLaunchOptionsModel options) {
      	 // Passes the files, the ticket and the launch options unchanged to the inherited
      	 // GroupedLaunching and returns its tickets as they are.
      	 return GroupedLaunching(files,ticket,options);
      }
   }
}
