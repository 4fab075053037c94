/*
 * Builds a Swing options panel whose controls read and write named parameters of a task options
 * model, laid out on three tabs for document, layer and image settings. Nothing is built in the
 * constructor. The first update() call reads the user's distance and resolution units from
 * preferences and creates the shared template model, unit formats and unit types. It then creates
 * the three tab panels, whose constructors read those shared fields, and later calls only refresh
 * the controls. The tabs register lockers and revealers with one shared TGC_TParameterManager,
 * which is re-evaluated after each update() and on every option change event. Three list tables
 * keep their rows as Hashtables and open modal dialogs to add or edit a row; each dialog edits the
 * row through a TGF_TOptionsAdapter and hands back null when cancelled, while formatter and icon
 * helper classes render the table cells from row values.
 */
package com.dorviza.server.prepress.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.fileserver.FS_TProxy;
import com.barco.bg.core.server.ticket.AT_ITypeInfo;
import com.barco.bg.core.server.ticket.AT_TListType;
import com.barco.bg.core.server.ticket.AT_TPopupType;
import com.barco.bg.core.server.ticket.AT_TSimpleType;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ticket.AT_TUnitType;
import com.barco.bg.core.server.ui.Security.Authentication.UserInfo.UserInfo;
import com.barco.bg.core.server.ui.general.BG_IFormatter;
import com.barco.bg.core.server.ui.general.BG_IIconProvider;
import com.barco.bg.core.server.ui.general.BG_TDefaultFormatter;
import com.barco.bg.core.server.ui.general.BG_TOptionDialog;
import com.barco.bg.core.server.ui.general.BG_TTabbedPane;
import com.barco.bg.core.server.ui.general.BG_TTextTableRenderer;
import com.barco.bg.core.server.ui.general.BG_TTitledContainer;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.preferences.PL_TPreferenceModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TTextTableCellRenderer;
import com.barco.bg.core.server.ui.general.smartnames.SN_TUnitFormat;
import com.barco.bg.core.server.ui.tgc.TGC_NumericUnitEditField;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TComboBox;
import com.barco.bg.core.server.ui.tgc.TGC_TDistance;
import com.barco.bg.core.server.ui.tgc.TGC_TFormattedTemplateTextField;
import com.barco.bg.core.server.ui.tgc.TGC_TLayerComboBox;
import com.barco.bg.core.server.ui.tgc.TGC_TLayerList;
import com.barco.bg.core.server.ui.tgc.TGC_TListTable;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateText;
import com.barco.bg.core.server.ui.tgc.format.TGC_THashtableFormatterAdapter;
import com.barco.bg.core.server.ui.tgc.format.TGC_TTextFieldFormatter;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterBox;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterConcealer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterLocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterRevealer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionsAdapter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/**
 * The constructor only passes an OptionsModel to the superclass. The component tree, the formats
 * and all tab fields exist only after the first update(), so nothing that touches them may run
 * before it.
 */
public class PrePress_Panel extends TGF_TAbstractOptionsPanel
{
  /**
   * Unit identifiers given to the combine-cropped-images threshold field; they are the same two
   * identifiers passed to the mPercentFormat constructor in initialize().
   */
  private static final String[] PERCENT_UNITS = { "percent_one", "percent" };
  /**
   * Formats a value by translating the key "prepress." plus the value, so a row value "MEDIA_BOX"
   * is shown as the text found for "prepress.MEDIA_BOX". Cell renderers for the box type and page
   * columns use it, and SetPageBoxesSizeFormatter uses it for reference box names.
   */
  private static class PrePressFormatter implements BG_IFormatter
  {
    /**
     * Cache from raw value to translated text, one per formatter instance. Each renderer and each
     * SetPageBoxesSizeFormatter creates its own PrePressFormatter, so the caches are separate, and
     * entries are never removed.
     */
    private HashMap<Object, String> mTranslations = new HashMap<Object, String>();

    /* (non-Javadoc)
     * @see com.barco.bg.core.server.ui.general.BG_IFormatter#getString(java.lang.Object)
     */
    public String getString(Object value)
    {
      // A null cell value is answered with an empty string before any lookup, and it is not added
      // to the cache.
      if (value == null)
      {
        return ""; //$NON-NLS-1$
      }
      // Untranslatable values are cached as empty strings further down, so a non-null hit here
      // covers both a real translation and an earlier miss.
      String cachedText = mTranslations.get(value);
      if (cachedText != null)
      {
        return cachedText;
      }
      StringBuilder key = new StringBuilder();
      key.append("prepress."); //$NON-NLS-1$
      key.append(value);
      // Loc.translate can return null for an unknown key. That result is turned into "" so callers
      // get a non-null string, and the miss is cached so it is not looked up again on each later
      // call for the same value.
      String text = Loc.translate(key.toString());
      if (text == null)
      {
        text = ""; //$NON-NLS-1$
      }
      mTranslations.put(value, text);
      return text;
    }
  }
  /**
   * Runs once when the class is initialized, before any instance is created, and adds the four
   * localization databases that the Loc.translate calls in this class and its nested classes look
   * keys up in.
   */
  static
  {
    Loc.addDatabase("prepress"); //$NON-NLS-1$
    Loc.addDatabase("prepresslib"); //$NON-NLS-1$
    Loc.addDatabase("pdfcolor"); //$NON-NLS-1$
    Loc.addDatabase("pdfpantonelive"); //$NON-NLS-1$
  }

  /**
   * Options model passed to the superclass. It turns on public parameters in its constructor and
   * sends ticket launching through the inherited GroupedLaunching.
   */
  private static class OptionsModel extends TGF_TDefaultOptionsModel
  {
    public OptionsModel()
    {
      setAllowPublicParameters(true);
    }
    /* (non-Javadoc)
     * @see com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel#TicketsToLaunch(com.barco.bg.core.server.bgtypes.BG_TFileInfo[], com.barco.bg.core.server.ticket.AT_TTicket, com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel)
     */
    public AT_TTicket[] TicketsToLaunch(
      BG_TFileInfo[] inputs, AT_TTicket ticket, TGFS_ITaskLaunchOptionsModel optionsModel)
    {
      // Hands the same three arguments straight to the inherited GroupedLaunching, in place of the
      // default TicketsToLaunch behaviour.
      return GroupedLaunching(inputs, ticket, optionsModel);
    }
  }

  /**
   * Shared by all three tabs. Lockers and revealers are added while the tabs are built in
   * initialize(), and update() on it is called from this panel's update() and from
   * OptionChangedHandler.
   */
  private TGC_TParameterManager mParameterManager = new TGC_TParameterManager();
  /**
   * Guards the one-time build in update(). It is set only after initialize() returns, so an
   * exception thrown during initialize() leaves it false and the next update() calls initialize()
   * again.
   */
  private boolean mInitialized = false;
  /**
   * The three tab panels are null until the first update(). update() calls methods on them right
   * after the initialize() check.
   */
  private DocumentTabPanel mDocumentTabPanel;
  private LayersTabPanel mLayersTabPanel;
  private ImagesTabPanel mImagesTabPanel;
  /**
   * Display format in the user's DIST_UNIT. Offsets and size increases use it because they may be
   * negative. mPositiveDistanceFormat is a clone of it with a minimum of 0, used for box width and
   * height and for stroke line width.
   */
  private SN_TUnitFormat mDistanceFormat;
  private SN_TUnitFormat mPositiveDistanceFormat;
  /**
   * Format in the user's RESOLUTION_UNIT. The four resolution fields on the images tab all share
   * it.
   */
  private SN_TUnitFormat mResolutionFormat;
  /**
   * Format bounded to 0.0 to 1.0. The stroke density field and its table column use it.
   */
  private SN_TUnitFormat mPercentFormat;
  /**
   * Unit types given to text fields through setTypeInfo. They are built once in initialize() and
   * shared by the images tab fields and the set-page-box dialog fields.
   */
  private AT_TUnitType mDistanceType;
  private AT_TUnitType mResolutionType;
  private AT_TUnitType mPercentType;
  /**
   * Built from the options model's template names. It goes to cell renderers and template text
   * fields, and through GetTName() to the layer lists and layer combo boxes.
   */
  private SN_TModel mTemplateModel;
  /**
   * Characters passed through setIllegalCharacterSet to the three layer lists on the layers tab
   * and to both layer combo boxes in RenameLayerDialog.
   */
  private char[] mTemplateIllegalCharacterSet = {'?', '"', '|', '\n', '\t'};

  /**
   * Constructor.
   */
  public PrePress_Panel()
  {
    // Only the model is set up here. The controls need mTemplateModel and the unit formats, and
    // those exist only after initialize().
    super(new OptionsModel());
  }

  /**
   * Whether the panel is packable.
   * {@inheritDoc}
   */
  public boolean isPackable()
  {
    // Returns true in every state, even before the first update() has built any content.
    return true;
  }

  /* (non-Javadoc)
   * @see com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel#update()
   */
  public void update()
  {
    // The first call builds the whole UI. The flag is set only afterwards, so each panel is built
    // once and later calls only refresh.
    if (!mInitialized)
    {
      initialize();
      mInitialized = true;
    }
    // Update child content.
    mDocumentTabPanel.update();
    mLayersTabPanel.update();
    mImagesTabPanel.update();

    // Called last, after every tab has refreshed its controls, so the lockers and revealers are
    // applied on top of the refreshed state rather than being overwritten by it.
    mParameterManager.update();
  }

  /**
   * Initialize the panel.
   */
  private void initialize()
  {
    // Get the user selected distance and resolution units.
    PL_TPreferenceModel prefs = PL_TPreferenceModel.getInstance();
    // Both preferences are read for the current user from UserInfo.Who() and cast to String. Each
    // value becomes the display unit of a format and part of the translation key for that unit's
    // label.
    String dUnit = (String) prefs.GetPreference(UserInfo.Who(), "DIST_UNIT"); //$NON-NLS-1$
    String rUnit = (String) prefs.GetPreference(UserInfo.Who(), "RESOLUTION_UNIT"); //$NON-NLS-1$

    // Create a model to support formatting and input assist.
    mTemplateModel = new SN_TModel(getModel().getTemplateNames());

    // Create the formats to use for percentages, distances and resolutions.
    StringBuilder buf = new StringBuilder();

    // The first two arguments, "percent_one" and "percent", repeat PERCENT_UNITS; the third is the
    // translated unit label.
    mPercentFormat = new SN_TUnitFormat("percent_one" //$NON-NLS-1$
      , "percent" //$NON-NLS-1$
      , Loc.translate("tgc.units.percent")); //$NON-NLS-1$ //$NON-NLS-2$
    // Bounds of 0.0 and 1.0. The stroke dialog's default density of "1.0" sits exactly at the
    // maximum.
    mPercentFormat.setMinimumValue(0.0);
    mPercentFormat.setMaximumValue(1.0);

    // buf is reused for both unit labels, and setLength(0) clears it before each build. A stored
    // unit U yields the key "tgc.units.U", which is then translated for the format's label.
    buf.setLength(0);
    buf.append("tgc.units."); //$NON-NLS-1$
    buf.append(dUnit);
    // Pairs the fixed identifier "mm" with the user's unit. The matching mDistanceType below is
    // also built on Unit.MM.
    mDistanceFormat = new SN_TUnitFormat("mm" //$NON-NLS-1$
      , dUnit
      , Loc.translate(buf.toString()));

    // The clone is made after mDistanceFormat is fully built, so it carries the same units and
    // label. Only the clone gets a minimum of 0, which leaves mDistanceFormat able to show
    // negative increases and offsets.
    mPositiveDistanceFormat = (SN_TUnitFormat) mDistanceFormat.clone();
    mPositiveDistanceFormat.setMinimumValue(0);

    buf.setLength(0);
    buf.append("tgc.units."); //$NON-NLS-1$
    buf.append(rUnit);
    // Same pattern as the distance format, with the fixed identifier "ppi" and the user's
    // RESOLUTION_UNIT. It matches mResolutionType, which is built on Unit.PPI.
    mResolutionFormat = new SN_TUnitFormat("ppi", rUnit, Loc.translate(buf.toString())); //$NON-NLS-1$

    // Create the types to use for percentages, distances and resolutions.
    mPercentType = new AT_TUnitType(AT_TUnitType.Unit.Fraction, true);
    // The unit types follow the identifiers of the formats above: Fraction for the percent format,
    // MM for distances and PPI for resolutions.
    mDistanceType = new AT_TUnitType(AT_TUnitType.Unit.MM, true);
    mResolutionType = new AT_TUnitType(AT_TUnitType.Unit.PPI, true);

    // The tabs are created only after the template model, formats and types exist, because their
    // constructors read those fields. Creating them earlier would hand null values to the
    // controls.
    mDocumentTabPanel = new DocumentTabPanel();
    mLayersTabPanel = new LayersTabPanel();
    mImagesTabPanel = new ImagesTabPanel();

    // Tab order follows the add calls: document, then layers, then images.
    JTabbedPane tabs = new BG_TTabbedPane();

    tabs.add(Loc.translate("prepress.tab.DOCUMENT"), mDocumentTabPanel);//$NON-NLS-1$
    tabs.add(Loc.translate("prepress.tab.LAYERS"), mLayersTabPanel);//$NON-NLS-1$
    tabs.add(Loc.translate("prepress.tab.IMAGES"), mImagesTabPanel);//$NON-NLS-1$

    setLayout(new BorderLayout());
    add(tabs, BorderLayout.CENTER);
    // Listen to any option changes.
    TGF_TDefaultOptionsModel model = (TGF_TDefaultOptionsModel) getModel();
    // Registered last, after all tabs have added their lockers and revealers, so each option
    // change re-evaluates the full set. The cast depends on getModel() returning the OptionsModel,
    // a TGF_TDefaultOptionsModel subclass, that the constructor gave to the superclass.
    model.addOptionChangeListener(new OptionChangedHandler());
  }

  /**
   * Handles option changes.
   */
  private class OptionChangedHandler implements TGF_IOptionChangeListener
  {
    /* (non-Javadoc)
     * @see com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener#optionChange(com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent)
     */
    public void optionChange(TGF_TOptionChangeEvent event)
    {
      // An option change only re-evaluates the manager. Control values are refreshed only through
      // PrePress_Panel.update().
      mParameterManager.update();
    }
  }

  /**
   * Tab containing document related parameters.
   */
  private class DocumentTabPanel extends JPanel
  {
    /**
     * Controls holding a parameter are kept as fields so update() can refresh them. Boxes built
     * only for layout, such as the minimum line width row, are local to the constructor.
     */
    private TGC_TCheckBox mPreserveFonts;
    private TGC_TComboBox mTextMode;
    private TGC_TCheckBox mOutlineStrokes;
    private TGC_TComboBox mOutlineMode;
    private TGC_TCheckBox mIncreaseLineWidth;
    private TGC_TDistance mMinimumLineWidth;
    private TGC_TCheckBox mRotatePage;
    private TGC_TComboBox mRotationAngle;
    private TGC_TListTable mSetPageBoxes;
    private TGC_TListTable mStrokePageBoxes;
    private TGC_TCheckBox mRemoveForms;

    /**
     * Constructor
     */
    public DocumentTabPanel()
    {
      // Not opaque, so the tab pane background shows through; the other two tabs do the same.
      setOpaque(false);

      mPreserveFonts = new TGC_TCheckBox(getModel()
        , Loc.translate("prepress.checkbox.PRESERVE_FONTS") //$NON-NLS-1$
        , "PRESERVE_FONTS"); //$NON-NLS-1$

      {
        // values and labels run in parallel: label i is the text shown for stored value i. Both
        // must keep the same order and length, and this holds for every combo box in the file.
        List<String> values = Arrays.asList("EMBED_FONTS" //$NON-NLS-1$
          , "EMBED_AND_RENAME" //$NON-NLS-1$
          , "VECTORIZE"); //$NON-NLS-1$

        String[] labels = {Loc.translate("prepress.EMBED_FONTS") //$NON-NLS-1$
          , Loc.translate("prepress.EMBED_AND_RENAME") //$NON-NLS-1$
          , Loc.translate("prepress.VECTORIZE") //$NON-NLS-1$
        };

        mTextMode = new TGC_TComboBox(getModel()
          , "TEXTMODE" //$NON-NLS-1$
          , new Vector<String>(values)
          , labels);
        mTextMode.setDisplayName(Loc.translate("prepress.publishable.TEXTMODE")); //$NON-NLS-1$
      }

      mOutlineStrokes = new TGC_TCheckBox(getModel()
        , Loc.translate("prepress.checkbox.OUTLINE_STROKES") //$NON-NLS-1$
        , "OUTLINE_STROKES"); //$NON-NLS-1$

      {
        List<String> values = Arrays.asList("OUTLINE_ALL" //$NON-NLS-1$
          , "DASH_ONLY"); //$NON-NLS-1$

        String[] labels = {Loc.translate("prepress.OUTLINE_ALL") //$NON-NLS-1$
          , Loc.translate("prepress.DASH_ONLY") //$NON-NLS-1$
        };

        mOutlineMode = new TGC_TComboBox(getModel()
          , "OUTLINE_MODE" //$NON-NLS-1$
          , new Vector<String>(values)
          , labels);
        mOutlineMode.setDisplayName(Loc.translate("prepress.publishable.OUTLINE_MODE")); //$NON-NLS-1$
      }

      mIncreaseLineWidth = new TGC_TCheckBox(getModel()
        , Loc.translate("prepress.checkbox.INCREASE_LINE_WIDTH") //$NON-NLS-1$
        , "INCREASE_LINE_WIDTH"); //$NON-NLS-1$

      mMinimumLineWidth = new TGC_TDistance(getModel()
        , "MINIMUM_LINE_WIDTH" //$NON-NLS-1$
        , false
        , true);
      mMinimumLineWidth.setDisplayName(Loc.translate("prepress.publishable.MINIMUM_LINE_WIDTH")); //$NON-NLS-1$

      mRotatePage = new TGC_TCheckBox(getModel()
        , Loc.translate("prepress.checkbox.ROTATE_PAGE") //$NON-NLS-1$
        , "ROTATE_PAGE"); //$NON-NLS-1$

      {
        // Angles are stored as Double rather than String. Each label translates
        // "prepress.NUMBER_OF_DEGREE" with the angle as its argument, for example 90 for the
        // second entry.
        List<Double> values = Arrays.asList(0.0, 90.0, 180.0, 270.0);

        String[] labels = {
          Loc.translate("prepress.NUMBER_OF_DEGREE", Integer.toString(0)), //$NON-NLS-1$
          Loc.translate("prepress.NUMBER_OF_DEGREE", Integer.toString(90)), //$NON-NLS-1$
          Loc.translate("prepress.NUMBER_OF_DEGREE", Integer.toString(180)), //$NON-NLS-1$
          Loc.translate("prepress.NUMBER_OF_DEGREE", Integer.toString(270)) //$NON-NLS-1$
        };

        mRotationAngle = new TGC_TComboBox(getModel()
          , "ROTATE_PAGE_ANGLE" //$NON-NLS-1$
          , new Vector<Double>(values)
          , labels);
        // Four rows match the four angles, so the popup lists all of them without scrolling.
        mRotationAngle.setMaximumRowCount(4);
        mRotationAngle.setDisplayName(Loc.translate("prepress.publishable.ROTATE_PAGE_ANGLE"));//$NON-NLS-1$
      }
      // The offset columns use the unbounded distance format, so negative offsets are shown. Each
      // renderer reads its own key from the row through the key adapter.
      SN_TTextTableCellRenderer cellRendererSetPageBoxHorizontalOffset = new SN_TTextTableCellRenderer(mTemplateModel,
                                                                             new TGC_THashtableFormatterAdapter("SET_PAGE_BOX_HORIZONTAL_OFFSET",//$NON-NLS-1$
                                                                                 new BG_TDefaultFormatter(mDistanceFormat)));
      SN_TTextTableCellRenderer cellRendererSetPageBoxVerticalOffset = new SN_TTextTableCellRenderer(mTemplateModel,
                                                                           new TGC_THashtableFormatterAdapter("SET_PAGE_BOX_VERTICAL_OFFSET",//$NON-NLS-1$
                                                                               new BG_TDefaultFormatter(mDistanceFormat)));
      // SET_PAGE_BOXES rows are Hashtables keyed by the SET_PAGE_BOX_* names in the type
      // information below. Inner drag and drop is turned on here, as it is for RENAME_LAYERS and
      // ADD_LAYERS but not for STROKE_PAGE_BOXES.
      mSetPageBoxes = new TGC_TListTable(getModel(), "SET_PAGE_BOXES"); //$NON-NLS-1$
      mSetPageBoxes.setInnerDragAndDropEnabled(true);
      mSetPageBoxes.setEditor(new SetPageBoxesEditor());
      // Five columns show ten stored attributes. The reference box, width, height and both
      // increases are folded into summary column 1, and alignment has no column.
      mSetPageBoxes.setColumnCount(5);
      mSetPageBoxes.setColumnName(0, Loc.translate("prepress.header.setpagebox.ADJUST_PAGE_BOX")); //$NON-NLS-1$
      mSetPageBoxes.setColumnName(1, Loc.translate("prepress.header.setpagebox.SUMMARY"));//$NON-NLS-1$
      mSetPageBoxes.setColumnName(2, Loc.translate("prepress.header.setpagebox.HORIZONTAL_OFFSET"));//$NON-NLS-1$
      mSetPageBoxes.setColumnName(3, Loc.translate("prepress.header.setpagebox.VERTICAL_OFFSET"));//$NON-NLS-1$
      mSetPageBoxes.setColumnName(4, Loc.translate("prepress.header.setpagebox.APPLY_TO"));//$NON-NLS-1$

      // Column indices passed to setCellRenderer must match those given to setColumnName above.
      // The box type is translated through PrePressFormatter behind the key adapter.
      mSetPageBoxes.setCellRenderer(0,
                                    new SN_TTextTableCellRenderer(mTemplateModel, new TGC_THashtableFormatterAdapter
                                      ("SET_PAGE_BOX_BOX_TYPE",
                                       new PrePressFormatter()))
        );
      // Column 1 gets no TGC_THashtableFormatterAdapter. SetPageBoxesSizeFormatter receives the
      // whole row and reads the reference box and size keys itself to choose absolute or relative
      // wording.
      mSetPageBoxes.setCellRenderer(1, new SN_TTextTableCellRenderer(mTemplateModel,
                                                                     new SetPageBoxesSizeFormatter((BG_IFormatter) new BG_TDefaultFormatter(mDistanceFormat))));
      mSetPageBoxes.setCellRenderer(2, cellRendererSetPageBoxHorizontalOffset);
      mSetPageBoxes.setCellRenderer(3, cellRendererSetPageBoxVerticalOffset);
      // The pages column uses BG_TTextTableRenderer with no template model, unlike columns 0 to 3,
      // and shows the translated ALL_PAGES, ODD or EVEN text.
      mSetPageBoxes.setCellRenderer(4,
                                    new BG_TTextTableRenderer(
                                      new TGC_THashtableFormatterAdapter
                                        ("SET_PAGE_BOX_PAGES",
                                         new PrePressFormatter())));

      // Type information
      Vector<String> attributes = new Vector<String>(Arrays.asList(
        "SET_PAGE_BOX_BOX_TYPE", //$NON-NLS-1$
        "SET_PAGE_BOX_REFERENCE_BOX", //$NON-NLS-1$
        "SET_PAGE_BOX_WIDTH", //$NON-NLS-1$
        "SET_PAGE_BOX_HEIGHT", //$NON-NLS-1$
        "SET_PAGE_BOX_INCREASED_WIDTH", //$NON-NLS-1$
        "SET_PAGE_BOX_INCREASED_HEIGHT", //$NON-NLS-1$
        "SET_PAGE_BOX_ALIGNMENT", //$NON-NLS-1$
        "SET_PAGE_BOX_HORIZONTAL_OFFSET", //$NON-NLS-1$
        "SET_PAGE_BOX_VERTICAL_OFFSET", //$NON-NLS-1$
        "SET_PAGE_BOX_PAGES")); //$NON-NLS-1$

      // headers and types run parallel to attributes: entry i of each describes the same key. All
      // three must stay ten entries long and in the same order as the keys SetPageBoxesDialog
      // writes.
      Vector<String> headers = new Vector<String>(Arrays.asList(
        Loc.translate("prepress.label.setpagebox.PAGE_BOX"),  //$NON-NLS-1$ 
        Loc.translate("prepress.label.setpagebox.REFERENCE_BOX"), //$NON-NLS-1$
        Loc.translate("prepress.label.setpagebox.WIDTH"),  //$NON-NLS-1$
        Loc.translate("prepress.label.setpagebox.HEIGHT"),  //$NON-NLS-1$
        Loc.translate("prepress.label.setpagebox.INCREASE_WIDTH"),  //$NON-NLS-1$
        Loc.translate("prepress.label.setpagebox.INCREASE_HEIGHT"),  //$NON-NLS-1$
        Loc.translate("prepress.label.setpagebox.ALIGNMENT"),  //$NON-NLS-1$
        Loc.translate("prepress.label.setpagebox.HORIZONTAL_OFFSET"),    //$NON-NLS-1$
        Loc.translate("prepress.label.setpagebox.VERTICAL_OFFSET"),  //$NON-NLS-1$
        Loc.translate("prepress.label.setpagebox.PAGES")));  //$NON-NLS-1$

      // Each popup type pairs translated labels with stored values index by index. The four size
      // entries and the two offset entries use Unit.MM types.
      Vector<AT_ITypeInfo> types = new Vector<AT_ITypeInfo>(Arrays.asList(
        new AT_TPopupType(
          new String[]{Loc.translate("prepress.MEDIA_BOX"),//$NON-NLS-1$
            Loc.translate("prepress.CROP_BOX"), //$NON-NLS-1$
            Loc.translate("prepress.TRIM_BOX"), //$NON-NLS-1$
            Loc.translate("prepress.BLEED_BOX"), //$NON-NLS-1$
            Loc.translate("prepress.ART_BOX")}, //$NON-NLS-1$
          new Vector<String>(Arrays.asList(
            "MEDIA_BOX", //$NON-NLS-1$
            "CROP_BOX",//$NON-NLS-1$
            "TRIM_BOX",//$NON-NLS-1$
            "BLEED_BOX",//$NON-NLS-1$
            "ART_BOX"))), //$NON-NLS-1$
        new AT_TPopupType(
          new String[]{Loc.translate("prepress.ABSOLUTE"), //$NON-NLS-1$ 
            Loc.translate("prepress.CONTENT"), //$NON-NLS-1$ 
            Loc.translate("prepress.MEDIA_BOX"), //$NON-NLS-1$ 
            Loc.translate("prepress.CROP_BOX"), //$NON-NLS-1$ 
            Loc.translate("prepress.TRIM_BOX"), //$NON-NLS-1$ 
            Loc.translate("prepress.BLEED_BOX"), //$NON-NLS-1$ 
            Loc.translate("prepress.ART_BOX")}, //$NON-NLS-1$  
          new Vector<String>(Arrays.asList(
            "ABSOLUTE", //$NON-NLS-1$
            "CONTENT", //$NON-NLS-1$
            "MEDIA_BOX", //$NON-NLS-1$
            "CROP_BOX", //$NON-NLS-1$ 
            "TRIM_BOX", //$NON-NLS-1$ 
            "BLEED_BOX", //$NON-NLS-1$ 
            "ART_BOX"))), //$NON-NLS-1$ 
        new AT_TUnitType
          (AT_TUnitType.Unit.MM, true),
        new AT_TUnitType
          (AT_TUnitType.Unit.MM, true),
        new AT_TUnitType
          (AT_TUnitType.Unit.MM, true),
        new AT_TUnitType
          (AT_TUnitType.Unit.MM, true),
        new AT_TPopupType(
          new String[]{Loc.translate("prepress.CENTER"),//$NON-NLS-1$ 
            Loc.translate("prepress.LOWER_LEFT"), //$NON-NLS-1$ 
            Loc.translate("prepress.UPPER_LEFT"), //$NON-NLS-1$ 
            Loc.translate("prepress.LOWER_RIGHT"), //$NON-NLS-1$ 
            Loc.translate("prepress.UPPER_RIGHT"), //$NON-NLS-1$ 
            Loc.translate("prepress.CENTER_LEFT"), //$NON-NLS-1$ 
            Loc.translate("prepress.CENTER_TOP"), //$NON-NLS-1$ 
            Loc.translate("prepress.CENTER_RIGHT"), //$NON-NLS-1$ 
            Loc.translate("prepress.CENTER_BOTTOM")}, //$NON-NLS-1$
          new Vector<String>(Arrays.asList(
            "CENTER",//$NON-NLS-1$
            "LOWER_LEFT", //$NON-NLS-1$ 
            "UPPER_LEFT", //$NON-NLS-1$
            "LOWER_RIGHT", //$NON-NLS-1$
            "UPPER_RIGHT", //$NON-NLS-1$ 
            "CENTER_LEFT", //$NON-NLS-1$
            "CENTER_TOP", //$NON-NLS-1$ 
            "CENTER_RIGHT", //$NON-NLS-1$
            "CENTER_BOTTOM"))), //$NON-NLS-1$ 
        new AT_TUnitType
          (AT_TUnitType.Unit.MM, true),
        new AT_TUnitType
          (AT_TUnitType.Unit.MM, true),
        new AT_TPopupType(
          new String[]{Loc.translate("prepress.ALL_PAGES"), //$NON-NLS-1$ 
            Loc.translate("prepress.ODD"), //$NON-NLS-1$ 
            Loc.translate("prepress.EVEN")}, //$NON-NLS-1$ 
          new Vector<String>(Arrays.asList(
            "ALL_PAGES", //$NON-NLS-1$ 
            "ODD", //$NON-NLS-1$ 
            "EVEN"))))); //$NON-NLS-1$ 

      // AT_TListType combines the three parallel vectors into the type information of this table.
      mSetPageBoxes.setTypeInfo(new AT_TListType(attributes, headers, types));
      mSetPageBoxes.setDisplayName(Loc.translate("prepress.publishable.SET_PAGE_BOXES")); //$NON-NLS-1$

      // Density is shown with the 0.0 to 1.0 percent format and line width with the non-negative
      // distance format, the same formats StrokePageBoxesDialog gives its fields.
      SN_TTextTableCellRenderer cellRendererStrokePageBoxValue = new SN_TTextTableCellRenderer(mTemplateModel,
                                                                     new TGC_THashtableFormatterAdapter("STROKE_PAGE_BOX_VALUE",//$NON-NLS-1$
                                                                        new BG_TDefaultFormatter(mPercentFormat)));

      SN_TTextTableCellRenderer cellRendererStrokePageBoxLineWidth = new SN_TTextTableCellRenderer(mTemplateModel,
                                                                         new TGC_THashtableFormatterAdapter("STROKE_PAGE_BOX_LINE_WIDTH",//$NON-NLS-1$
                                                                           new BG_TDefaultFormatter
                                                                             (mPositiveDistanceFormat)));
      // Unlike SET_PAGE_BOXES, this table does not turn on inner drag and drop.
      mStrokePageBoxes = new TGC_TListTable(getModel(), "STROKE_PAGE_BOXES"); //$NON-NLS-1$

      mStrokePageBoxes.setEditor(new StrokePageBoxesEditor());
      // Four columns show seven stored attributes. R, G and B have no columns of their own and
      // instead feed the color patch icon in column 1.
      mStrokePageBoxes.setColumnCount(4);
      mStrokePageBoxes.setColumnName(0, Loc.translate("prepress.header.strokepagebox.OUTLINE_PAGE_BOX"));//$NON-NLS-1$
      mStrokePageBoxes.setColumnName(1, Loc.translate("prepress.header.strokepagebox.INK"));//$NON-NLS-1$
      mStrokePageBoxes.setColumnName(2, Loc.translate("prepress.header.strokepagebox.DENSITY"));//$NON-NLS-1$
      mStrokePageBoxes.setColumnName(3, Loc.translate("prepress.header.strokepagebox.STROKE_WIDTH"));   //$NON-NLS-1$

      mStrokePageBoxes.setCellRenderer(0,
                                       new BG_TTextTableRenderer(
                                         new TGC_THashtableFormatterAdapter
                                           ("STROKE_PAGE_BOX_BOX_TYPE",
                                            new PrePressFormatter())));
      // The ink column shows the separation text with a default formatter, plus a color patch from
      // PageBoxStrokeColorIconProvider, which reads the row's R, G and B values.
      mStrokePageBoxes.setCellRenderer(1, new SN_TTextTableCellRenderer(mTemplateModel,
                                                                        new TGC_THashtableFormatterAdapter
                                                                          ("STROKE_PAGE_BOX_SEPARATION",//$NON-NLS-1$
                                                                           (BG_IFormatter) new BG_TDefaultFormatter()),
                                                                        new PageBoxStrokeColorIconProvider()));
        
      mStrokePageBoxes.setCellRenderer(2, cellRendererStrokePageBoxValue);
      mStrokePageBoxes.setCellRenderer(3, cellRendererStrokePageBoxLineWidth);

      // Type information
      attributes = new Vector<String>(Arrays.asList(
        "STROKE_PAGE_BOX_BOX_TYPE", //$NON-NLS-1$
        "STROKE_PAGE_BOX_SEPARATION", //$NON-NLS-1$
        "STROKE_PAGE_BOX_R_VALUE", //$NON-NLS-1$
        "STROKE_PAGE_BOX_G_VALUE", //$NON-NLS-1$
        "STROKE_PAGE_BOX_B_VALUE", //$NON-NLS-1$
        "STROKE_PAGE_BOX_VALUE", //$NON-NLS-1$
        "STROKE_PAGE_BOX_LINE_WIDTH")); //$NON-NLS-1$

      // The R, G and B headers are literal, untranslated text. The vectors run parallel again,
      // seven entries each.
      headers = new Vector<String>(Arrays.asList(
        Loc.translate("prepress.header.strokepagebox.OUTLINE_PAGE_BOX"), //$NON-NLS-1$
        Loc.translate("prepress.header.strokepagebox.INK"), //$NON-NLS-1$
        "R", //$NON-NLS-1$
        "G", //$NON-NLS-1$
        "B", //$NON-NLS-1$
        Loc.translate("prepress.header.strokepagebox.DENSITY"),//$NON-NLS-1$ 
        Loc.translate("prepress.header.strokepagebox.STROKE_WIDTH"))); //$NON-NLS-1$ 

      // R, G and B are plain Double types. This matches the Double defaults in
      // StrokePageBoxesDialog and the instanceof Double checks in the icon provider, which falls
      // back to the empty patch for any other type.
      types = new Vector<AT_ITypeInfo>(Arrays.asList(
        new AT_TPopupType(
          new String[]{
            Loc.translate("prepress.MEDIA_BOX"), //$NON-NLS-1$ 
            Loc.translate("prepress.CROP_BOX"),  //$NON-NLS-1$ 
            Loc.translate("prepress.TRIM_BOX"), //$NON-NLS-1$ 
            Loc.translate("prepress.BLEED_BOX"), //$NON-NLS-1$ 
            Loc.translate("prepress.ART_BOX")}, //$NON-NLS-1$ 
          new Vector<String>(Arrays.asList("MEDIA_BOX", //$NON-NLS-1$ 
                                 "CROP_BOX", //$NON-NLS-1$ 
                                 "TRIM_BOX", //$NON-NLS-1$ 
                                 "BLEED_BOX",//$NON-NLS-1$
                                 "ART_BOX"))), //$NON-NLS-1$ 
        new AT_TSimpleType(AT_TSimpleType.Type.SmartText), 
        new AT_TSimpleType(AT_TSimpleType.Type.Double), 
        new AT_TSimpleType(AT_TSimpleType.Type.Double), 
        new AT_TSimpleType(AT_TSimpleType.Type.Double), 
        new AT_TUnitType(AT_TUnitType.Unit.Fraction, true), 
        new AT_TUnitType
          (AT_TUnitType.Unit.MM, true)));

      mStrokePageBoxes.setTypeInfo(new AT_TListType(attributes, headers, types));
      mStrokePageBoxes.setDisplayName(Loc.translate("prepress.publishable.STROKE_PAGE_BOXES")); //$NON-NLS-1$

      mRemoveForms = new TGC_TCheckBox(getModel()
          , Loc.translate("prepress.checkbox.REMOVE_FORMS") //$NON-NLS-1$
          , "REMOVE_FORMS"); //$NON-NLS-1$

      // Create and initialize the tab.
      TGC_TParameterGroup paramGroup = new TGC_TParameterGroup();
      {
        // Font options: the text mode combo sits in one row with its checkbox.
        TGC_TParameterBox box = new TGC_TParameterBox();
        box.add(mPreserveFonts);
        box.add(mTextMode);

        TGC_TParameterBox stroke = new TGC_TParameterBox();
        stroke.add(mOutlineStrokes);
        stroke.add(mOutlineMode);

        // line holds the label, a 5 pixel strut and the minimum width field, so one locker below
        // can cover all three.
        TGC_TParameterBox line = new TGC_TParameterBox();
        line.add(new JLabel(Loc.translate("prepress.label.MINIMUM_LINE_WIDTH"))); //$NON-NLS-1$
        line.add(Box.createHorizontalStrut(5));
        line.add(mMinimumLineWidth);

        // stroke2 puts a 25 pixel gap between the increase-line-width checkbox and the line row.
        TGC_TParameterBox stroke2 = new TGC_TParameterBox();
        stroke2.add(mIncreaseLineWidth);
        stroke2.add(Box.createHorizontalStrut(25));
        stroke2.add(line);

        // The angle container joins paramGroup like the others and is added below as its own row
        // between two separators.
        TGC_TParameterContainer angle = new TGC_TParameterContainer(paramGroup
          , mRotationAngle
          , Loc.translate("prepress.label.ROTATE_PAGE_ANGLE")); //$NON-NLS-1$

        setBorder(BG_TBorderFactory.createDefaultTabBorder());

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        // Rows are added top to bottom in BoxLayout Y_AXIS order. The vertical glue at the end
        // takes the extra height, so the rows stay packed at the top.
        add(new TGC_TParameterContainer(paramGroup, box, Loc.translate("prepress.label.OPTIMIZE_DOCUMENT"))); //$NON-NLS-1$
        add(new TGC_TParameterContainer(paramGroup, mRotatePage));
        add(new TGC_TParameterContainer(paramGroup, stroke));
        add(new TGC_TParameterContainer(paramGroup, stroke2));
        add(TGC_TParameterSeparator.createGradientSeparator());
        add(angle);
        add(TGC_TParameterSeparator.createGradientSeparator());
        add(Box.createVerticalStrut(10));
        add(mSetPageBoxes);
        add(Box.createVerticalStrut(20));
        add(mStrokePageBoxes);
        add(Box.createVerticalGlue());

        // Each locker is tied to a model key and the value Boolean.FALSE, and mParameterManager
        // re-evaluates it on each manager update. TEXTMODE follows PRESERVE_FONTS, OUTLINE_MODE
        // follows OUTLINE_STROKES, and the whole minimum line width row follows
        // INCREASE_LINE_WIDTH.
        mParameterManager.addLocker(mTextMode
          , new TGC_TParameterLocker(getModel()
          , "PRESERVE_FONTS", //$NON-NLS-1$
          Boolean.FALSE));
        mParameterManager.addLocker(mOutlineMode
          , new TGC_TParameterLocker(getModel()
          , "OUTLINE_STROKES", //$NON-NLS-1$
          Boolean.FALSE));
        mParameterManager.addLocker(line
          , new TGC_TParameterLocker(getModel()
          , "INCREASE_LINE_WIDTH", //$NON-NLS-1$
          Boolean.FALSE));

      }
    }

    /**
     * Update this panel.
     */
    public void update()
    {
      // Refreshes each parameter control from the model. Lockers are evaluated afterwards, in the
      // outer update().
      mPreserveFonts.update();
      mTextMode.update();
      mOutlineStrokes.update();
      mOutlineMode.update();
      mIncreaseLineWidth.update();
      mMinimumLineWidth.update();
      mRotatePage.update();
      mRotationAngle.update();
      mSetPageBoxes.update();
      mStrokePageBoxes.update();
    }
  }

  /**
   * Tab containing layer related parameters.
   */
  private class LayersTabPanel extends JPanel
  {
    private TGC_TListTable mRenameLayers;
    private TGC_TLayerList mRemoveLayers;
    private TGC_TLayerList mKeepLayers;
    private TGC_TLayerList mAddLayers;
    private TGC_TComboBox mUpdateLayerPrintability;

    /**
     * Constructor
     */
    public LayersTabPanel()
    {
      // Transparent like the other tabs.
      setOpaque(false);

      // Explanatory text shown read-only: not editable, not focusable, transparent, borderless and
      // word-wrapped. It reads like a label that can span several lines.
      JTextArea layers = new JTextArea(Loc.translate("prepress.info.LAYER_ACTIONS")); //$NON-NLS-1$

      layers.setOpaque(false);
      layers.setEditable(false);
      layers.setFocusable(false);
      // A client property that some Swing look and feels use to draw a smaller size variant;
      // others ignore it.
      layers.putClientProperty("JComponent.sizeVariant", "small"); //$NON-NLS-1$ //$NON-NLS-2$
      layers.setLineWrap(true);
      layers.setWrapStyleWord(true);
      layers.setBorder(new EmptyBorder(0, 0, 0, 0));

      // Each RENAME_LAYERS row is a Hashtable holding RENAME_LAYER_FROM and RENAME_LAYER_TO,
      // created and edited through RenameLayerDialog.
      mRenameLayers = new TGC_TListTable(getModel(), "RENAME_LAYERS"); //$NON-NLS-1$
      mRenameLayers.setInnerDragAndDropEnabled(true);
      mRenameLayers.setEditor(new RenameLayerEditor());
      mRenameLayers.setColumnCount(2);
      mRenameLayers.setColumnName(0, Loc.translate("prepress.header.renamelayer.OLD_LAYER_NAME")); //$NON-NLS-1$
      mRenameLayers.setColumnName(1, Loc.translate("prepress.header.renamelayer.NEW_LAYER_NAME"));  //$NON-NLS-1$

      // Both columns use TGC_TTextFieldFormatter behind the key adapter, and each reads one of the
      // two row keys.
      mRenameLayers.setCellRenderer(0,
                                    new SN_TTextTableCellRenderer(mTemplateModel,
                                                                  new TGC_THashtableFormatterAdapter
                                                                    ("RENAME_LAYER_FROM", //$NON-NLS-1$
                                                                     (BG_IFormatter) new TGC_TTextFieldFormatter())));
      mRenameLayers.setCellRenderer(1,
                                    new SN_TTextTableCellRenderer(mTemplateModel,
                                                                  new TGC_THashtableFormatterAdapter
                                                                    ("RENAME_LAYER_TO", //$NON-NLS-1$
                                                                     (BG_IFormatter) new TGC_TTextFieldFormatter())));

      // Type information
      Vector<String> attributes = new Vector<String>(Arrays.asList(
        "RENAME_LAYER_FROM", //$NON-NLS-1$
        "RENAME_LAYER_TO")); //$NON-NLS-1$

      // Parallel to attributes: two headers and two SmartText types, in the same order.
      Vector<String> headers = new Vector<String>(Arrays.asList(
        Loc.translate("prepress.header.renamelayer.OLD_LAYER_NAME"),//$NON-NLS-1$ 
        Loc.translate("prepress.header.renamelayer.NEW_LAYER_NAME"))); //$NON-NLS-1$ 

      Vector<AT_ITypeInfo> types = new Vector<AT_ITypeInfo>(Arrays.asList(
        new AT_TSimpleType(AT_TSimpleType.Type.SmartText),
        new AT_TSimpleType(AT_TSimpleType.Type.SmartText)));

      mRenameLayers.setTypeInfo(new AT_TListType(attributes, headers, types));
      mRenameLayers.setDisplayName(Loc.translate("prepress.publishable.RENAME_LAYERS"));//$NON-NLS-1$ 

      // One file server proxy is fetched here and shared by the three layer lists.
      // RenameLayerDialog fetches its own each time it is built.
      FS_TProxy fsProxy = getModel().GetProxyProvider().GetFileServerProxy();

      // The three lists differ only in their parameter key and in ADD_LAYERS turning on inner drag
      // and drop. Each gets the template name, the proxy, a preferred width of 250 pixels and the
      // shared illegal character set.
      mRemoveLayers = new TGC_TLayerList(getModel()
        , "REMOVE_LAYERS" //$NON-NLS-1$
        , mTemplateModel.GetTName()
        , fsProxy);
      mRemoveLayers.setPreferredWidth(250);
      mRemoveLayers.setIllegalCharacterSet(mTemplateIllegalCharacterSet);
      mRemoveLayers.setDisplayName(Loc.translate("prepress.publishable.REMOVE_LAYERS")); //$NON-NLS-1$

      mKeepLayers = new TGC_TLayerList(getModel()
        , "KEEP_LAYERS" //$NON-NLS-1$
        , mTemplateModel.GetTName()
        , fsProxy);
      mKeepLayers.setPreferredWidth(250);
      mKeepLayers.setIllegalCharacterSet(mTemplateIllegalCharacterSet);
      mKeepLayers.setDisplayName(Loc.translate("prepress.publishable.KEEP_LAYERS")); //$NON-NLS-1$

      mAddLayers = new TGC_TLayerList(getModel()
        , "ADD_LAYERS" //$NON-NLS-1$
        , mTemplateModel.GetTName()
        , fsProxy);
      mAddLayers.setPreferredWidth(250);
      mAddLayers.setIllegalCharacterSet(mTemplateIllegalCharacterSet);
      mAddLayers.setInnerDragAndDropEnabled(true);
      mAddLayers.setDisplayName(Loc.translate("prepress.publishable.ADD_LAYERS")); //$NON-NLS-1$

      {
        // Three printability choices, with values and labels in the same order.
        List<String> values = Arrays.asList("DONT_CHANGE_LAYER_PRINTABILITY" //$NON-NLS-1$
          , "MAKE_ALL_LAYERS_PRINTABLE" //$NON-NLS-1$
          , "REMOVE_NON_PRINTABLE_LAYERS"); //$NON-NLS-1$

        String[] labels = {Loc.translate("prepress.DONT_CHANGE_LAYER_PRINTABILITY") //$NON-NLS-1$
          , Loc.translate("prepress.MAKE_ALL_LAYERS_PRINTABLE") //$NON-NLS-1$
          , Loc.translate("prepress.REMOVE_NON_PRINTABLE_LAYERS") //$NON-NLS-1$
        };

        mUpdateLayerPrintability = new TGC_TComboBox(getModel()
          , "UPDATE_LAYER_PRINTABILITY" //$NON-NLS-1$
          , new Vector<String>(values)
          , labels);
        mUpdateLayerPrintability.setDisplayName(Loc.translate("prepress.publishable.UPDATE_LAYER_PRINTABILITY")); //$NON-NLS-1$
      }

      // Each list sits in a titled container. Remove and keep share one row, with a 10 pixel strut
      // between them.
      BG_TTitledContainer renameLayers = new BG_TTitledContainer(
        Loc.translate("prepress.action.RENAME_LAYERS"), mRenameLayers); //$NON-NLS-1$
      BG_TTitledContainer removeLayers = new BG_TTitledContainer(
        Loc.translate("prepress.action.REMOVE_LAYERS"), mRemoveLayers); //$NON-NLS-1$
      BG_TTitledContainer keepLayers = new BG_TTitledContainer(
        Loc.translate("prepress.action.KEEP_LAYERS"), mKeepLayers); //$NON-NLS-1$
      TGC_TParameterBox removeKeep = new TGC_TParameterBox();
      removeKeep.add(removeLayers);
      removeKeep.add(Box.createHorizontalStrut(10));
      removeKeep.add(keepLayers);
      BG_TTitledContainer addLayers = new BG_TTitledContainer(
        Loc.translate("prepress.action.ADD_LAYERS"), mAddLayers); //$NON-NLS-1$


      TGC_TParameterGroup paramGroup = new TGC_TParameterGroup();
      // The three action containers join paramGroup and carry the ACTION_ONE to ACTION_THREE
      // labels. The rename container passes an extra true flag, as does the info text row.
      TGC_TParameterContainer renameContainer = new TGC_TParameterContainer(paramGroup
        , renameLayers
        , Loc.translate("prepress.label.ACTION_ONE")
        , true);
      TGC_TParameterContainer removeKeepContainer = new TGC_TParameterContainer(paramGroup
        , removeKeep
        , Loc.translate("prepress.label.ACTION_TWO")); //$NON-NLS-1$
      TGC_TParameterContainer addContainer = new TGC_TParameterContainer(paramGroup
        , addLayers
        , Loc.translate("prepress.label.ACTION_THREE")); //$NON-NLS-1$

      setBorder(BG_TBorderFactory.createDefaultTabBorder());
      setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

      // The info text gets its own container with a null label, ahead of the numbered action rows.
      add(new TGC_TParameterContainer(paramGroup, layers, null, true));
      add(renameContainer);
      add(removeKeepContainer);
      add(addContainer);
      add(TGC_TParameterSeparator.createGradientSeparator());
      add(new TGC_TParameterContainer(paramGroup, mUpdateLayerPrintability, Loc.translate("prepress.label.UPDATE_LAYER_PRINTABILITY"))); //$NON-NLS-1$
      add(Box.createVerticalGlue());
    }

    /**
     * Update method
     */
    public void update()
    {
      // Control values are refreshed first; the layer lists then receive the chain inputs.
      mRenameLayers.update();
      mRemoveLayers.update();
      mKeepLayers.update();
      mAddLayers.update();
      mUpdateLayerPrintability.update();
      BG_TFileInfo[] inputs = getModel().getChainInputs();
      // Inputs are passed on only when the model reports at least one chain input. For null or an
      // empty array, the lists keep whatever inputs they were given before.
      if (inputs != null && inputs.length > 0)
      {
        mRemoveLayers.setInputs(inputs);
        mKeepLayers.setInputs(inputs);
        mAddLayers.setInputs(inputs);
      }
    }
  }

  /**
   * Imaging parameters tab.
   */
  private class ImagesTabPanel extends JPanel
  {
    /**
     * Sixteen parameter controls, each refreshed in update(). Layout boxes and containers stay
     * local to the constructor.
     */
    private TGC_TCheckBox mDownSampleImages;
    private TGC_TFormattedTemplateTextField mMaxBitmapResolution;
    private TGC_TFormattedTemplateTextField mMaxContoneResolution;
    private TGC_TFormattedTemplateTextField mBitmapDownSampleResolution;
    private TGC_TFormattedTemplateTextField mContoneDownSampleResolution;
    private TGC_TCheckBox mCropImages;
    private TGC_NumericUnitEditField mCombineCroppedImagesThreshold;
    private TGC_TCheckBox mRecompressImageData;
    private TGC_TComboBox mCompressionForColorImages;
    private TGC_TComboBox mJPEGQualityForColorImages;
    private TGC_TComboBox mCompressionForDeviceNImages;
    private TGC_TComboBox mCompressionForGrayScaleImages;
    private TGC_TComboBox mJPEGQualityForGrayScaleImages;
    private TGC_TComboBox mCompressionForMaskImages;
    private TGC_TComboBox mJPEGQualityForMaskImages;
    private TGC_TComboBox mCompressionForBitmapImages;

    /**
     * Constructor
     */
    public ImagesTabPanel()
    {
      setOpaque(false);

      mDownSampleImages = new TGC_TCheckBox(getModel()
        , Loc.translate("prepress.checkbox.DOWNSAMPLE_IMAGES") //$NON-NLS-1$
        , "DOWNSAMPLE_IMAGES"); //$NON-NLS-1$

      // The four resolution fields share mResolutionFormat, mResolutionType and mTemplateModel,
      // and each is five columns wide.
      mMaxBitmapResolution = new TGC_TFormattedTemplateTextField(getModel()
        , "MAX_BITMAP_RESOLUTION" //$NON-NLS-1$
        , mTemplateModel);
      mMaxBitmapResolution.setDisplayName(Loc.translate("prepress.publishable.MAX_BITMAP_RESOLUTION")); //$NON-NLS-1$
      mMaxBitmapResolution.setFormat(mResolutionFormat);
      mMaxBitmapResolution.setTypeInfo(mResolutionType);
      mMaxBitmapResolution.setColumns(5);

      mMaxContoneResolution = new TGC_TFormattedTemplateTextField(getModel()
        , "MAX_CONTONE_RESOLUTION" //$NON-NLS-1$
        , mTemplateModel);
      mMaxContoneResolution.setDisplayName(Loc.translate("prepress.publishable.MAX_CONTONE_RESOLUTION")); //$NON-NLS-1$
      mMaxContoneResolution.setFormat(mResolutionFormat);
      mMaxContoneResolution.setTypeInfo(mResolutionType);
      mMaxContoneResolution.setColumns(5);

      mBitmapDownSampleResolution = new TGC_TFormattedTemplateTextField(getModel()
        , "BITMAP_DOWNSAMPLE_RESOLUTION" //$NON-NLS-1$
        , mTemplateModel);
      mBitmapDownSampleResolution.setDisplayName(Loc.translate("prepress.publishable.BITMAP_DOWNSAMPLE_RESOLUTION")); //$NON-NLS-1$
      mBitmapDownSampleResolution.setFormat(mResolutionFormat);
      mBitmapDownSampleResolution.setTypeInfo(mResolutionType);
      mBitmapDownSampleResolution.setColumns(5);

      mContoneDownSampleResolution = new TGC_TFormattedTemplateTextField(getModel()
        , "CONTONE_DOWNSAMPLE_RESOLUTION" //$NON-NLS-1$
        , mTemplateModel);
      mContoneDownSampleResolution.setDisplayName(Loc.translate("prepress.publishable.CONTONE_DOWNSAMPLE_RESOLUTION")); //$NON-NLS-1$
      mContoneDownSampleResolution.setFormat(mResolutionFormat);
      mContoneDownSampleResolution.setTypeInfo(mResolutionType);
      mContoneDownSampleResolution.setColumns(5);

      mCropImages = new TGC_TCheckBox(getModel()
        , Loc.translate("prepress.checkbox.CROP_IMAGES") //$NON-NLS-1$
        , "CROP_IMAGES"); //$NON-NLS-1$

      // The threshold field is built with a null third argument and the PERCENT_UNITS identifiers.
      mCombineCroppedImagesThreshold = new TGC_NumericUnitEditField(getModel(),
                                                                    "COMBINE_CROPPED_IMAGES_THRESHOLD" //$NON-NLS-1$
        , null
        , PERCENT_UNITS);
      mCombineCroppedImagesThreshold.setDisplayName(Loc.translate("prepress.publishable.COMBINE_CROPPED_IMAGES_THRESHOLD")); //$NON-NLS-1$

      mRecompressImageData = new TGC_TCheckBox(getModel()
        , Loc.translate("prepress.checkbox.RECOMPRESS_IMAGE_DATA") //$NON-NLS-1$
        , "RECOMPRESS_IMAGE_DATA"); //$NON-NLS-1$

      {
        // Color image compression offers JPEG and ZIP. The JPEG quality box beside it is tied by a
        // revealer to the stored value "JPEG".
        List<String> values = Arrays.asList("JPEG", "ZIP"); //$NON-NLS-1$ //$NON-NLS-2$

        String[] labels = {Loc.translate("prepress.JPEG"), Loc.translate("prepress.ZIP")}; //$NON-NLS-1$  //$NON-NLS-2$

        mCompressionForColorImages = new TGC_TComboBox(getModel()
          , "COMPRESSION_FOR_COLOR_IMAGES" //$NON-NLS-1$
          , new Vector<String>(values)
          , labels);
        mCompressionForColorImages.setDisplayName(Loc.translate("prepress.publishable.COMPRESSION_FOR_COLOR_IMAGES")); //$NON-NLS-1$
      }
      {
        // Five quality levels, with values and labels index-aligned. The same list is repeated for
        // grayscale and mask images.
        List<String> values = Arrays.asList("MINIMUM", "LOW", "MEDIUM", "HIGH", "MAXIMUM");//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

        String[] labels = {
          Loc.translate("prepress.MINIMUM"), Loc.translate("prepress.LOW"), Loc.translate("prepress.MEDIUM"), Loc.translate("prepress.HIGH"), Loc.translate("prepress.MAXIMUM") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        };

        mJPEGQualityForColorImages = new TGC_TComboBox(getModel()
          , "JPEG_QUALITY_FOR_COLOR_IMAGES" //$NON-NLS-1$
          , new Vector<String>(values)
          , labels);
        mJPEGQualityForColorImages.setDisplayName(Loc.translate("prepress.publishable.JPEG_QUALITY_FOR_COLOR_IMAGES")); //$NON-NLS-1$
      }
      {
        // DeviceN images have ZIP as their only choice.
        List<String> values = Arrays.asList("ZIP");//$NON-NLS-1$ 

        String[] labels = {Loc.translate("prepress.ZIP")};//$NON-NLS-1$ 

        mCompressionForDeviceNImages = new TGC_TComboBox(getModel(),
                                                         "COMPRESSION_FOR_DEVICE_N_IMAGES"//$NON-NLS-1$
                                                         , new Vector<String>(values)
                                                         , labels);
        mCompressionForDeviceNImages.setDisplayName(Loc.translate("prepress.publishable.COMPRESSION_FOR_DEVICE_N_IMAGES"));    //$NON-NLS-1$
      }
      {
        List<String> values = Arrays.asList("JPEG", "ZIP");//$NON-NLS-1$ //$NON-NLS-2$
        String[] labels = {Loc.translate("prepress.JPEG"), Loc.translate("prepress.ZIP")};//$NON-NLS-1$  //$NON-NLS-2$

        mCompressionForGrayScaleImages = new TGC_TComboBox(getModel()
          , "COMPRESSION_FOR_GRAYSCALE_IMAGES" //$NON-NLS-1$
          , new Vector<String>(values)
          , labels);
        mCompressionForGrayScaleImages.setDisplayName(Loc.translate("prepress.publishable.COMPRESSION_FOR_GRAYSCALE_IMAGES")); //$NON-NLS-1$
      }
      {
        List<String> values = Arrays.asList("MINIMUM", "LOW", "MEDIUM", "HIGH", "MAXIMUM"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

        String[] labels = {
          Loc.translate("prepress.MINIMUM"), Loc.translate("prepress.LOW"), Loc.translate("prepress.MEDIUM"), Loc.translate("prepress.HIGH"), Loc.translate("prepress.MAXIMUM")//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        };

        mJPEGQualityForGrayScaleImages = new TGC_TComboBox(getModel()
          , "JPEG_QUALITY_FOR_GRAYSCALE_IMAGES" //$NON-NLS-1$
          , new Vector<String>(values)
          , labels);
        mJPEGQualityForGrayScaleImages.setDisplayName(Loc.translate("prepress.publishable.JPEG_QUALITY_FOR_GRAYSCALE_IMAGES")); //$NON-NLS-1$
      }
      {
        List<String> values = Arrays.asList("JPEG", "ZIP"); //$NON-NLS-1$ //$NON-NLS-2$

        String[] labels = {Loc.translate("prepress.JPEG"), Loc.translate("prepress.ZIP")}; //$NON-NLS-1$ //$NON-NLS-2$

        mCompressionForMaskImages = new TGC_TComboBox(getModel(),
                                                      "COMPRESSION_FOR_MASK_IMAGES" //$NON-NLS-1$
          , new Vector<String>(values)
          , labels);
        mCompressionForMaskImages.setDisplayName(Loc.translate("prepress.publishable.COMPRESSION_FOR_MASK_IMAGES")); //$NON-NLS-1$
      }
      {
        List<String> values = Arrays.asList("MINIMUM", "LOW", "MEDIUM", "HIGH", "MAXIMUM");//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

        String[] labels = {
          Loc.translate("prepress.MINIMUM"), Loc.translate("prepress.LOW"), Loc.translate("prepress.MEDIUM"), Loc.translate("prepress.HIGH"), Loc.translate("prepress.MAXIMUM")//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        };

        mJPEGQualityForMaskImages = new TGC_TComboBox(getModel(),
                                                      "JPEG_QUALITY_FOR_MASK_IMAGES" //$NON-NLS-1$
          , new Vector<String>(values)
          , labels);
        mJPEGQualityForMaskImages.setDisplayName(Loc.translate("prepress.publishable.JPEG_QUALITY_FOR_MASK_IMAGES")); //$NON-NLS-1$
      }
      {
        // Bitmap images have four compression choices and no JPEG entry, so they get no quality
        // box and no revealer.
        List<String> values = Arrays.asList("CCITT_GROUP_3", "CCITT_GROUP_4", "ZIP", "RUN_LENGTH");//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

        String[] labels = {
          Loc.translate("prepress.CCITT_GROUP_3"), Loc.translate("prepress.CCITT_GROUP_4"), Loc.translate("prepress.ZIP"), Loc.translate("prepress.RUN_LENGTH") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        };

        mCompressionForBitmapImages = new TGC_TComboBox(getModel(),
                                                        "COMPRESSION_FOR_BITMAP_IMAGES" //$NON-NLS-1$
          , new Vector<String>(values)
          , labels);
        mCompressionForBitmapImages.setDisplayName(Loc.translate("prepress.publishable.COMPRESSION_FOR_BITMAP_IMAGES")); //$NON-NLS-1$
      }
      
      // The group is created with true here, as in the three dialogs; the other two tabs use the
      // no-argument constructor.
      TGC_TParameterGroup paramGroup = new TGC_TParameterGroup(true);
      {
        // Each downsample row reads as a sentence: target resolution field, the translated
        // IF_RESOLUTION_ABOVE text with a trailing space, then the threshold field.
        TGC_TParameterBox downsampleBitmap = new TGC_TParameterBox();
        downsampleBitmap.add(mBitmapDownSampleResolution);
        downsampleBitmap.add(new JLabel(Loc.translate("prepress.sentence.IF_RESOLUTION_ABOVE")+ " ")); 
        downsampleBitmap.add(mMaxBitmapResolution);

        TGC_TParameterBox downsampleTon = new TGC_TParameterBox();
        downsampleTon.add(mContoneDownSampleResolution);
        downsampleTon.add(new JLabel(Loc.translate("prepress.sentence.IF_RESOLUTION_ABOVE")+ " ")); 
        downsampleTon.add(mMaxContoneResolution);

        // Crop row: the threshold field, then the OF_IMAGES_IS_CLIPPED_AWAY text with a leading
        // space to keep it apart from the field.
        TGC_TParameterBox crop = new TGC_TParameterBox();
        crop.add(mCombineCroppedImagesThreshold);
        crop.add(new JLabel(" " +Loc.translate("prepress.sentence.OF_IMAGES_IS_CLIPPED_AWAY")));//$NON-NLS-1$

        // Each JPEG quality control sits in its own small box, so a revealer can target just that
        // box while the compression combo beside it stays in the row.
        TGC_TParameterBox colorQuality = new TGC_TParameterBox();
        colorQuality.add(new JLabel(Loc.translate("prepress.label.JPEG_QUALITY_FOR_COLOR_IMAGES"))); //$NON-NLS-1$
        colorQuality.add(Box.createHorizontalStrut(5));
        colorQuality.add(mJPEGQualityForColorImages);

        TGC_TParameterBox color = new TGC_TParameterBox();
        color.add(mCompressionForColorImages);
        color.add(Box.createHorizontalStrut(15));
        color.add(colorQuality);

        TGC_TParameterBox grayScaleQuality = new TGC_TParameterBox();
        grayScaleQuality.add(new JLabel(Loc.translate("prepress.label.JPEG_QUALITY_FOR_GRAYSCALE_IMAGES"))); //$NON-NLS-1$
        grayScaleQuality.add(Box.createHorizontalStrut(5));
        grayScaleQuality.add(mJPEGQualityForGrayScaleImages);

        TGC_TParameterBox grayScale = new TGC_TParameterBox();
        grayScale.add(mCompressionForGrayScaleImages);
        grayScale.add(Box.createHorizontalStrut(15));
        grayScale.add(grayScaleQuality);

        TGC_TParameterBox maskQuality = new TGC_TParameterBox();
        maskQuality.add(new JLabel(Loc.translate("prepress.label.JPEG_QUALITY_FOR_MASK_IMAGES"))); //$NON-NLS-1$
        maskQuality.add(Box.createHorizontalStrut(5));
        maskQuality.add(mJPEGQualityForMaskImages);

        TGC_TParameterBox mask = new TGC_TParameterBox();
        mask.add(mCompressionForMaskImages);
        mask.add(Box.createHorizontalStrut(15));
        mask.add(maskQuality);
       
        // Info label in the small size variant; its container below is built without a label text.
        JLabel deviceN = new JLabel(Loc.translate("prepress.info.QUALITY_FOR_DEVICE_N_IMAGES"));
        deviceN.putClientProperty("JComponent.sizeVariant", "small"); //$NON-NLS-1$ //$NON-NLS-2$

        // Both downsample containers pass true as a fourth argument, like the width and offset
        // containers in SetPageBoxesDialog.
        TGC_TParameterContainer down = new TGC_TParameterContainer(paramGroup
          , downsampleBitmap
          , Loc.translate("prepress.sentence.DOWNSAMPLE_BITMAP_IMAGES_TO")//$NON-NLS-1$
          , true);

        TGC_TParameterContainer contone = new TGC_TParameterContainer(paramGroup
          , downsampleTon
          , Loc.translate("prepress.sentence.DOWNSAMPLE_CONTONE_IMAGES_TO")//$NON-NLS-1$
          , true);

        TGC_TParameterContainer combine = new TGC_TParameterContainer(paramGroup
          , crop
          , Loc.translate("prepress.sentence.SPLIT_IMAGE_AREAS")); //$NON-NLS-1$

        TGC_TParameterContainer colorContainer = new TGC_TParameterContainer(paramGroup
          , color
          , Loc.translate("prepress.label.COMPRESSION_FOR_COLOR_IMAGES")); //$NON-NLS-1$

        TGC_TParameterContainer grayScaleContainer = new TGC_TParameterContainer(paramGroup
          , grayScale
          , Loc.translate("prepress.label.COMPRESSION_FOR_GRAYSCALE_IMAGES")); //$NON-NLS-1$

        TGC_TParameterContainer maskContainer = new TGC_TParameterContainer(paramGroup
          , mask
          , Loc.translate("prepress.label.COMPRESSION_FOR_MASK_IMAGES")); //$NON-NLS-1$

        TGC_TParameterContainer bitmapContainer = new TGC_TParameterContainer(paramGroup
          ,mCompressionForBitmapImages
          ,Loc.translate("prepress.label.COMPRESSION_FOR_BITMAP_IMAGES")); //$NON-NLS-1$
        
        TGC_TParameterContainer deviceNContainer = new TGC_TParameterContainer(paramGroup
          , deviceN);

        setBorder(BG_TBorderFactory.createDefaultTabBorder());
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        // Rows run in three sections split by gradient separators: downsampling, cropping, then
        // recompression. The vertical glue at the end takes the extra height.
        add(new TGC_TParameterContainer(paramGroup, mDownSampleImages));
        add(down);
        add(contone);
        add(TGC_TParameterSeparator.createGradientSeparator());
        add(new TGC_TParameterContainer(paramGroup, mCropImages));
        add(combine);
        add(TGC_TParameterSeparator.createGradientSeparator());
        add(new TGC_TParameterContainer(paramGroup, mRecompressImageData));
        add(colorContainer);
        add(grayScaleContainer);
        add(maskContainer);
        add(bitmapContainer);
        add(deviceNContainer);
        add(Box.createVerticalGlue());

        // Both downsample rows follow DOWNSAMPLE_IMAGES and the combine row follows CROP_IMAGES.
        // The four compression rows and the DeviceN info row follow RECOMPRESS_IMAGE_DATA. Every
        // locker uses Boolean.FALSE.
        mParameterManager.addLocker(down
          , new TGC_TParameterLocker(getModel(), "DOWNSAMPLE_IMAGES", Boolean.FALSE)); //$NON-NLS-1$
        mParameterManager.addLocker(contone
          , new TGC_TParameterLocker(getModel(), "DOWNSAMPLE_IMAGES", Boolean.FALSE)); //$NON-NLS-1$
        mParameterManager.addLocker(combine
          , new TGC_TParameterLocker(getModel(), "CROP_IMAGES", Boolean.FALSE)); //$NON-NLS-1$
        mParameterManager.addLocker(colorContainer
          , new TGC_TParameterLocker(getModel(), "RECOMPRESS_IMAGE_DATA", Boolean.FALSE)); //$NON-NLS-1$
        mParameterManager.addLocker(grayScaleContainer
          , new TGC_TParameterLocker(getModel(), "RECOMPRESS_IMAGE_DATA", Boolean.FALSE)); //$NON-NLS-1$
        mParameterManager.addLocker(maskContainer
          , new TGC_TParameterLocker(getModel(), "RECOMPRESS_IMAGE_DATA", Boolean.FALSE)); //$NON-NLS-1$
        mParameterManager.addLocker(bitmapContainer
          , new TGC_TParameterLocker(getModel(), "RECOMPRESS_IMAGE_DATA", Boolean.FALSE)); //$NON-NLS-1$
        mParameterManager.addLocker(deviceNContainer
          , new TGC_TParameterLocker(getModel(), "RECOMPRESS_IMAGE_DATA", Boolean.FALSE)); //$NON-NLS-1$
        
        
        // Each revealer ties a quality box to its compression key and the value "JPEG". Choosing
        // ZIP changes that key, and the option change handler then re-evaluates the box through
        // mParameterManager.
        mParameterManager.addRevealer(colorQuality
          , new TGC_TParameterRevealer(getModel(), "COMPRESSION_FOR_COLOR_IMAGES", "JPEG")); //$NON-NLS-1$ //$NON-NLS-2$
        mParameterManager.addRevealer(grayScaleQuality
          , new TGC_TParameterRevealer(getModel(), "COMPRESSION_FOR_GRAYSCALE_IMAGES", "JPEG")); //$NON-NLS-1$ //$NON-NLS-2$
        mParameterManager.addRevealer(maskQuality
          , new TGC_TParameterRevealer(getModel(), "COMPRESSION_FOR_MASK_IMAGES", "JPEG")); //$NON-NLS-1$ //$NON-NLS-2$
      }
    }

    /**
     * Update method
     */
    public void update()
    {
      // Refreshes all sixteen controls from the model, mCompressionForDeviceNImages included.
      mDownSampleImages.update();
      mMaxBitmapResolution.update();
      mMaxContoneResolution.update();
      mBitmapDownSampleResolution.update();
      mContoneDownSampleResolution.update();
      mCropImages.update();
      mCombineCroppedImagesThreshold.update();
      mRecompressImageData.update();
      mCompressionForColorImages.update();
      mJPEGQualityForColorImages.update();
      mCompressionForDeviceNImages.update();
      mCompressionForGrayScaleImages.update();
      mJPEGQualityForGrayScaleImages.update();
      mCompressionForMaskImages.update();
      mJPEGQualityForMaskImages.update();
      mCompressionForBitmapImages.update();
    }
  }

  /**
   * Editor to add or edit a page box to be set.
   */
  private class SetPageBoxesEditor implements TGC_TListTable.Editor
  {
    /**
     * setVisible(true) on a modal dialog blocks until the dialog closes, so getValue() is read
     * only after the user has finished. It returns null after a cancel, otherwise the dialog's
     * Hashtable. A null value argument makes the dialog start a new row with defaults.
     */
    public Hashtable<String, Object> editValue(Window ownerGui, Hashtable<String, Object> value)
    {
      SetPageBoxesDialog dialog = new SetPageBoxesDialog(ownerGui, value);
      dialog.setModal(true);
      dialog.setVisible(true);
      return dialog.getValue();
    }
  }

  /**
   * Dialog to configure a page box to be set.
   */
  private class SetPageBoxesDialog extends BG_TOptionDialog
  {
    /**
     * The row being edited: the caller's Hashtable, or a new one filled with defaults. cancel()
     * sets it to null.
     */
    private Hashtable<String, Object> mValue;
    /**
     * Local to the dialog and separate from mParameterManager, because its revealers read the
     * dialog's adapter model rather than the panel's options model.
     */
    private TGC_TParameterManager mSetPageBoxesManager = new TGC_TParameterManager();
    private TGC_TComboBox mSetPageBoxBoxType;
    private TGC_TComboBox mSetPageBoxReferenceBox;
    private TGC_TFormattedTemplateTextField mSetPageBoxWidth;
    private TGC_TFormattedTemplateTextField mSetPageBoxHeight;
    private TGC_TFormattedTemplateTextField mSetPageBoxIncreasedWidth;
    private TGC_TFormattedTemplateTextField mSetPageBoxIncreasedHeight;
    private TGC_TComboBox mSetPageBoxAlignment;
    private TGC_TFormattedTemplateTextField mSetPageBoxHorizontalOffset;
    private TGC_TFormattedTemplateTextField mSetPageBoxVerticalOffset;
    private TGC_TComboBox mSetPageBoxPages;

    /**
     * initialize() runs inside the constructor, so the dialog is fully built and packed before the
     * editor shows it.
     */
    public SetPageBoxesDialog(Window ownerGui, Hashtable<String, Object> value)
    {
      super(ownerGui);
      initialize(value);
    }

    /**
     * Clearing mValue before delegating makes getValue() return null, which the editor passes back
     * as the cancelled result.
     */
    public void cancel()
    {
      mValue = null;
      super.cancel();
    }

    private void initialize(Hashtable<String, Object> value)
    {
      // Modality is set here and again by SetPageBoxesEditor before the dialog is shown.
      setModal(true);
      setTitle(Loc.translate("prepress.setpagebox.TITLE")); //$NON-NLS-1$
      mValue = value;
      // A new row gets a default for every key in the table's type information: MEDIA_BOX with an
      // ABSOLUTE reference box, every size and offset "0", CENTER alignment and ALL_PAGES. Numbers
      // are stored as strings, which SetPageBoxesSizeFormatter relies on when it casts the
      // increases to String.
      if (mValue == null)
      {
        mValue = new Hashtable<String, Object>();
        mValue.put("SET_PAGE_BOX_BOX_TYPE", "MEDIA_BOX");  //$NON-NLS-1$
        mValue.put("SET_PAGE_BOX_REFERENCE_BOX", "ABSOLUTE");  //$NON-NLS-1$
        mValue.put("SET_PAGE_BOX_WIDTH", "0"); //$NON-NLS-1$
        mValue.put("SET_PAGE_BOX_HEIGHT", "0"); //$NON-NLS-1$
        mValue.put("SET_PAGE_BOX_INCREASED_WIDTH", "0"); //$NON-NLS-1$
        mValue.put("SET_PAGE_BOX_INCREASED_HEIGHT", "0"); //$NON-NLS-1$
        mValue.put("SET_PAGE_BOX_ALIGNMENT", "CENTER"); //$NON-NLS-1$
        mValue.put("SET_PAGE_BOX_HORIZONTAL_OFFSET", "0"); //$NON-NLS-1$
        mValue.put("SET_PAGE_BOX_VERTICAL_OFFSET", "0"); //$NON-NLS-1$
        mValue.put("SET_PAGE_BOX_PAGES", "ALL_PAGES"); //$NON-NLS-1$
      }

      // Every control in the dialog reads and writes the row through this adapter, not through the
      // panel's options model.
      TGF_TOptionsAdapter model = new TGF_TOptionsAdapter(mValue);

      // The value lists repeat those in the table's type information. Keeping both in step means
      // every stored value has a popup entry and a column text.
      mSetPageBoxBoxType = new TGC_TComboBox(model
        , "SET_PAGE_BOX_BOX_TYPE", //$NON-NLS-1$
        new Vector<String>(Arrays.asList(
        "MEDIA_BOX", //$NON-NLS-1$
          "CROP_BOX", //$NON-NLS-1$
          "TRIM_BOX", //$NON-NLS-1$
          "BLEED_BOX", //$NON-NLS-1$
          "ART_BOX")), //$NON-NLS-1$
        new String[]{Loc.translate("prepress.MEDIA_BOX"),//$NON-NLS-1$  
          Loc.translate("prepress.CROP_BOX"), //$NON-NLS-1$  
          Loc.translate("prepress.TRIM_BOX"), //$NON-NLS-1$  
          Loc.translate("prepress.BLEED_BOX"), //$NON-NLS-1$  
          Loc.translate("prepress.ART_BOX")});//$NON-NLS-1$  

      mSetPageBoxReferenceBox = new TGC_TComboBox(model
        , "SET_PAGE_BOX_REFERENCE_BOX", //$NON-NLS-1$
        new Vector<String>(Arrays.asList(
        "ABSOLUTE", //$NON-NLS-1$
          "CONTENT", //$NON-NLS-1$
          "MEDIA_BOX", //$NON-NLS-1$
          "CROP_BOX", //$NON-NLS-1$
          "TRIM_BOX", //$NON-NLS-1$
          "BLEED_BOX", //$NON-NLS-1$
          "ART_BOX")), //$NON-NLS-1$
        new String[]{
          Loc.translate("prepress.ABSOLUTE"), //$NON-NLS-1$  
          Loc.translate("prepress.CONTENT"), //$NON-NLS-1$  
          Loc.translate("prepress.MEDIA_BOX"), //$NON-NLS-1$  
          Loc.translate("prepress.CROP_BOX"), //$NON-NLS-1$  
          Loc.translate("prepress.TRIM_BOX"), //$NON-NLS-1$  
          Loc.translate("prepress.BLEED_BOX"), //$NON-NLS-1$  
          Loc.translate("prepress.ART_BOX")}); //$NON-NLS-1$  

      // Width and height use the non-negative distance format. All six distance fields are 25
      // columns wide, typed with mDistanceType and set not to allow empty input.
      mSetPageBoxWidth = new TGC_TFormattedTemplateTextField(model
        , "SET_PAGE_BOX_WIDTH" //$NON-NLS-1$
        , mTemplateModel);
      mSetPageBoxWidth.setColumns(25);
      mSetPageBoxWidth.setFormat(mPositiveDistanceFormat);
      mSetPageBoxWidth.setTypeInfo(mDistanceType);
      mSetPageBoxWidth.setAllowEmpty(false);

      mSetPageBoxHeight = new TGC_TFormattedTemplateTextField(model
        , "SET_PAGE_BOX_HEIGHT" //$NON-NLS-1$
        , mTemplateModel);
      mSetPageBoxHeight.setColumns(25);
      mSetPageBoxHeight.setFormat(mPositiveDistanceFormat);
      mSetPageBoxHeight.setTypeInfo(mDistanceType);
      mSetPageBoxHeight.setAllowEmpty(false);

      mSetPageBoxIncreasedWidth = new TGC_TFormattedTemplateTextField(model
        , "SET_PAGE_BOX_INCREASED_WIDTH" //$NON-NLS-1$
        , mTemplateModel);
      mSetPageBoxIncreasedWidth.setColumns(25);
      // Increases may be negative, so they keep mDistanceFormat. SetPageBoxesSizeFormatter shows a
      // pair of negative increases as a decrease.
      mSetPageBoxIncreasedWidth.setFormat(mDistanceFormat);
      mSetPageBoxIncreasedWidth.setTypeInfo(mDistanceType);
      mSetPageBoxIncreasedWidth.setAllowEmpty(false);

      mSetPageBoxIncreasedHeight = new TGC_TFormattedTemplateTextField(model
        , "SET_PAGE_BOX_INCREASED_HEIGHT" //$NON-NLS-1$
        , mTemplateModel);
      mSetPageBoxIncreasedHeight.setColumns(25);
      mSetPageBoxIncreasedHeight.setFormat(mDistanceFormat);
      mSetPageBoxIncreasedHeight.setTypeInfo(mDistanceType);
      mSetPageBoxIncreasedHeight.setAllowEmpty(false);

      mSetPageBoxAlignment = new TGC_TComboBox(model
          , "SET_PAGE_BOX_ALIGNMENT" //$NON-NLS-1$
          , new Vector<String>(Arrays.asList(
          "CENTER", //$NON-NLS-1$
            "LOWER_LEFT", //$NON-NLS-1$
            "UPPER_LEFT", //$NON-NLS-1$
            "LOWER_RIGHT", //$NON-NLS-1$
            "UPPER_RIGHT", //$NON-NLS-1$
            "CENTER_LEFT", //$NON-NLS-1$
            "CENTER_TOP", //$NON-NLS-1$
            "CENTER_RIGHT", //$NON-NLS-1$
            "CENTER_BOTTOM")), //$NON-NLS-1$
          new String[]{
            Loc.translate("prepress.CENTER"),//$NON-NLS-1$ 
            Loc.translate("prepress.LOWER_LEFT"), //$NON-NLS-1$ 
            Loc.translate("prepress.UPPER_LEFT"),  //$NON-NLS-1$ 
            Loc.translate("prepress.LOWER_RIGHT"),  //$NON-NLS-1$ 
            Loc.translate("prepress.UPPER_RIGHT"),  //$NON-NLS-1$ 
            Loc.translate("prepress.CENTER_LEFT"),   //$NON-NLS-1$ 
            Loc.translate("prepress.CENTER_TOP"),         //$NON-NLS-1$ 
            Loc.translate("prepress.CENTER_RIGHT"),     //$NON-NLS-1$ 
            Loc.translate("prepress.CENTER_BOTTOM")});  //$NON-NLS-1$ 

      mSetPageBoxHorizontalOffset = new TGC_TFormattedTemplateTextField(model
          , "SET_PAGE_BOX_HORIZONTAL_OFFSET" //$NON-NLS-1$
          , mTemplateModel);
      mSetPageBoxHorizontalOffset.setColumns(25);
      mSetPageBoxHorizontalOffset.setFormat(mDistanceFormat);
      mSetPageBoxHorizontalOffset.setTypeInfo(mDistanceType);
      mSetPageBoxHorizontalOffset.setAllowEmpty(false);

      mSetPageBoxVerticalOffset = new TGC_TFormattedTemplateTextField(model
          , "SET_PAGE_BOX_VERTICAL_OFFSET" //$NON-NLS-1$
          , mTemplateModel);
      mSetPageBoxVerticalOffset.setColumns(25);
      mSetPageBoxVerticalOffset.setFormat(mDistanceFormat);
      mSetPageBoxVerticalOffset.setTypeInfo(mDistanceType);
      mSetPageBoxVerticalOffset.setAllowEmpty(false);

      mSetPageBoxPages = new TGC_TComboBox(model
        , "SET_PAGE_BOX_PAGES" //$NON-NLS-1$
        , new Vector<String>(Arrays.asList(
        "ALL_PAGES", //$NON-NLS-1$
          "ODD", //$NON-NLS-1$
          "EVEN")), //$NON-NLS-1$
        new String[]{Loc.translate("prepress.ALL_PAGES"),  //$NON-NLS-1$  
          Loc.translate("prepress.ODD"), //$NON-NLS-1$   
          Loc.translate("prepress.EVEN")});//$NON-NLS-1$ 

      TGC_TParameterGroup paramGroup = new TGC_TParameterGroup(true);
      // The page box selector gets a null group, unlike every other container in the dialog, which
      // all join paramGroup.
      TGC_TParameterContainer pageBoxType = new TGC_TParameterContainer(null
        , mSetPageBoxBoxType
        , Loc.translate("prepress.label.setpagebox.PAGE_BOX")); //$NON-NLS-1$

      TGC_TParameterContainer referenceBox = new TGC_TParameterContainer(paramGroup
        , mSetPageBoxReferenceBox
        , Loc.translate("prepress.label.setpagebox.REFERENCE_BOX")); //$NON-NLS-1$

      TGC_TParameterContainer width = new TGC_TParameterContainer(paramGroup
        , mSetPageBoxWidth
        , Loc.translate("prepress.label.setpagebox.WIDTH"),  //$NON-NLS-1$
        true);

      TGC_TParameterContainer height = new TGC_TParameterContainer(paramGroup
        , mSetPageBoxHeight
        , Loc.translate("prepress.label.setpagebox.HEIGHT"),  //$NON-NLS-1$
        true);

      TGC_TParameterContainer increasedWidth = new TGC_TParameterContainer(paramGroup
        , mSetPageBoxIncreasedWidth
        , Loc.translate("prepress.label.setpagebox.INCREASE_WIDTH"),  //$NON-NLS-1$
        true);

      TGC_TParameterContainer increaseHeight = new TGC_TParameterContainer(paramGroup
        , mSetPageBoxIncreasedHeight
        , Loc.translate("prepress.label.setpagebox.INCREASE_HEIGHT"),  //$NON-NLS-1$
        true);

      TGC_TParameterContainer alignment = new TGC_TParameterContainer(paramGroup
        , mSetPageBoxAlignment
        , Loc.translate("prepress.label.setpagebox.ALIGNMENT")  //$NON-NLS-1$
        );

      TGC_TParameterContainer horizontalOffset = new TGC_TParameterContainer(paramGroup
        , mSetPageBoxHorizontalOffset
        , Loc.translate("prepress.label.setpagebox.HORIZONTAL_OFFSET")//$NON-NLS-1$
        , true);

      TGC_TParameterContainer verticalOffset = new TGC_TParameterContainer(paramGroup
        , mSetPageBoxVerticalOffset
        , Loc.translate("prepress.label.setpagebox.VERTICAL_OFFSET")  //$NON-NLS-1$
        , true);

      TGC_TParameterContainer pages = new TGC_TParameterContainer(paramGroup
        , mSetPageBoxPages
        , Loc.translate("prepress.label.setpagebox.PAGES"));  //$NON-NLS-1$

      // Size and position controls sit under a titled border. Alignment follows the offsets, and a
      // separator sets off the page selection.
      JPanel size = new JPanel();
      size.setBorder(BG_TBorderFactory.createDefaultTitledBorder(
        Loc.translate("prepress.titledborder.SIZE_AND_POSITION"))); //$NON-NLS-1$
      size.setOpaque(false);
      size.setLayout(new BoxLayout(size, BoxLayout.Y_AXIS));
      size.add(referenceBox);
      size.add(width);
      size.add(height);
      size.add(increasedWidth);
      size.add(increaseHeight);
      size.add(horizontalOffset);
      size.add(verticalOffset);
      size.add(alignment);
      size.add(TGC_TParameterSeparator.createGradientSeparator());
      size.add(pages);

      // Page box selector on top, then the titled size panel, then glue that takes the remaining
      // height.
      JPanel content = new JPanel();
      content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
      content.add(pageBoxType);
      content.add(size);
      content.add(Box.createVerticalGlue());

      // Show or hide parameters depending on the reference box
      mSetPageBoxesManager.addRevealer(width,
                                       new TGC_TParameterRevealer(model, "SET_PAGE_BOX_REFERENCE_BOX", "ABSOLUTE")); //$NON-NLS-1$ //$NON-NLS-2$
      mSetPageBoxesManager.addRevealer(height,
                                       new TGC_TParameterRevealer(model, "SET_PAGE_BOX_REFERENCE_BOX", "ABSOLUTE")); //$NON-NLS-1$ //$NON-NLS-2$
      // Width and height are revealed for ABSOLUTE, while the increases use a concealer on the
      // same key and value. This pairing matches SetPageBoxesSizeFormatter, which reads width and
      // height for ABSOLUTE and the increases otherwise.
      mSetPageBoxesManager.addRevealer(increasedWidth,
                                       new TGC_TParameterConcealer(model,
                                                                   "SET_PAGE_BOX_REFERENCE_BOX", "ABSOLUTE")); //$NON-NLS-1$ //$NON-NLS-2$
      mSetPageBoxesManager.addRevealer(increaseHeight,
                                       new TGC_TParameterConcealer(model,
                                                                   "SET_PAGE_BOX_REFERENCE_BOX", "ABSOLUTE")); //$NON-NLS-1$ //$NON-NLS-2$
                                     

      // update() runs after setContent and before pack, so the fields hold the row's values and
      // the revealers have been applied when the size is computed.
      setContent(content);
      update();
      // The yes caption changes only when adding; editing keeps the button's default text.
      if (value == null)
      {
        getYesButton().setText(Loc.translate("applications.caption.ADD")); //$NON-NLS-1$
      }
      getYesButton().setVisible(true);
      getCancelButton().setVisible(true);
      pack();
      // The packed size becomes the minimum, so the dialog cannot shrink below its content.
      // setLocationRelativeTo(null) centres it on the screen.
      this.setMinimumSize(this.getSize());
      this.setLocationRelativeTo(null);
      // Listen to any option changes.
      model.addOptionChangeListener(new SetPageBoxesOptiondChangeHandler());
    }

    /**
     * Added after the first update(), so the set-up refresh does not depend on it.
     */
    private class SetPageBoxesOptiondChangeHandler implements TGF_IOptionChangeListener
    {
      public void optionChange(TGF_TOptionChangeEvent event)
      {
        // Only visibility is re-evaluated on a change; the controls themselves are not refreshed
        // here.
        mSetPageBoxesManager.update();

      }
    }

    /**
     * Returns the edited Hashtable, or null once cancel() has run.
     */
    private Hashtable<String, Object> getValue()
    {
      return mValue;
    }

    /**
     * Refreshes all ten controls from the row, then applies the revealers.
     */
    private void update()
    {
      mSetPageBoxBoxType.update();
      mSetPageBoxReferenceBox.update();
      mSetPageBoxWidth.update();
      mSetPageBoxHeight.update();
      mSetPageBoxIncreasedWidth.update();
      mSetPageBoxIncreasedHeight.update();
      mSetPageBoxAlignment.update();
      mSetPageBoxHorizontalOffset.update();
      mSetPageBoxVerticalOffset.update();
      mSetPageBoxPages.update();
      mSetPageBoxesManager.update();
    }
  }

  /**
   * Editor to add or edit a page box to be stroked.
   */
  private class StrokePageBoxesEditor implements TGC_TListTable.Editor
  {
    /**
     * Blocks while the modal dialog is open and returns the row Hashtable, or null if the user
     * cancelled. A null value argument makes the dialog start a new row with defaults.
     */
    public Hashtable<String, Object> editValue(Window ownerGui, Hashtable<String, Object> value)
    {
      StrokePageBoxesDialog dialog = new StrokePageBoxesDialog(ownerGui, value);
      dialog.setModal(true);
      dialog.setVisible(true);
      return dialog.getValue();
    }
  }

  /**
   * Dialog to configure a page box to be stroked.
   */
  private class StrokePageBoxesDialog extends BG_TOptionDialog
  {
    /**
     * Same life cycle as in SetPageBoxesDialog: the caller's row or a new default one, set to null
     * by cancel().
     */
    private Hashtable<String, Object> mValue;
    private TGC_TComboBox mStrokePageBoxBoxType;
    private TGC_TTemplateText mStrokePageBoxSeparation;
    /**
     * Color patch bound to the R, G and B value keys of the row.
     */
    private TGC_TColorPatch mStrokePageBoxRGB;
    private TGC_TFormattedTemplateTextField mStrokePageBoxValue;
    private TGC_TFormattedTemplateTextField mStrokePageBoxLineWidth;

    public StrokePageBoxesDialog(Window ownerGui, Hashtable<String, Object> value)
    {
      super(ownerGui);
      initialize(value);
    }

    /**
     * Clearing mValue makes the editor return null for a cancelled dialog.
     */
    public void cancel()
    {
      mValue = null;
      super.cancel();
    }

    private void initialize(Hashtable<String, Object> value)
    {
      setModal(true);
      setTitle(Loc.translate("prepress.strokepagebox.TITLE")); //$NON-NLS-1$
      mValue = value;
      // R, G and B default to Double 0.0, so the icon provider draws a black patch rather than the
      // empty one. Density "1.0" and line width "2.0" are stored as strings, and the separation
      // defaults to "Black".
      if (mValue == null)
      {
        mValue = new Hashtable<String, Object>();
        mValue.put("STROKE_PAGE_BOX_BOX_TYPE", "MEDIA_BOX"); //$NON-NLS-1$
        mValue.put("STROKE_PAGE_BOX_SEPARATION", "Black"); //$NON-NLS-1$
        mValue.put("STROKE_PAGE_BOX_R_VALUE", 0.0); //$NON-NLS-1$
        mValue.put("STROKE_PAGE_BOX_G_VALUE", 0.0); //$NON-NLS-1$
        mValue.put("STROKE_PAGE_BOX_B_VALUE", 0.0);//$NON-NLS-1$
        mValue.put("STROKE_PAGE_BOX_VALUE", "1.0");//$NON-NLS-1$
        mValue.put("STROKE_PAGE_BOX_LINE_WIDTH", "2.0");//$NON-NLS-1$
      }

      // All controls read and write the row through this adapter.
      TGF_TOptionsAdapter model = new TGF_TOptionsAdapter(mValue);

      mStrokePageBoxRGB = new TGC_TColorPatch(model,
                                              "STROKE_PAGE_BOX_R_VALUE", //$NON-NLS-1$
                                              "STROKE_PAGE_BOX_G_VALUE", //$NON-NLS-1$
                                              "STROKE_PAGE_BOX_B_VALUE"); //$NON-NLS-1$

      mStrokePageBoxBoxType = new TGC_TComboBox(model
        , "STROKE_PAGE_BOX_BOX_TYPE", //$NON-NLS-1$
        new Vector<String>(Arrays.asList(
        "MEDIA_BOX", //$NON-NLS-1$
          "CROP_BOX", //$NON-NLS-1$
          "TRIM_BOX", //$NON-NLS-1$
          "BLEED_BOX", //$NON-NLS-1$
          "ART_BOX")), //$NON-NLS-1$
        new String[]{
          Loc.translate("prepress.MEDIA_BOX"), //$NON-NLS-1$  
          Loc.translate("prepress.CROP_BOX"), //$NON-NLS-1$  
          Loc.translate("prepress.TRIM_BOX"), //$NON-NLS-1$  
          Loc.translate("prepress.BLEED_BOX"), //$NON-NLS-1$  
          Loc.translate("prepress.ART_BOX")});//$NON-NLS-1$  

      mStrokePageBoxSeparation = new TGC_TTemplateText(model,
                                                       "STROKE_PAGE_BOX_SEPARATION",//$NON-NLS-1$
                                                       mTemplateModel
        );
      mStrokePageBoxSeparation.setColumns(20);

      // The separation text and the RGB patch share one row, kept to the left by the trailing
      // glue.
      TGC_TParameterBox box = new TGC_TParameterBox();
      box.add(mStrokePageBoxSeparation);
      box.add(Box.createHorizontalStrut(5));
      box.add(mStrokePageBoxRGB);
      box.add(Box.createHorizontalGlue());

      mStrokePageBoxValue = new TGC_TFormattedTemplateTextField(model
        , "STROKE_PAGE_BOX_VALUE", //$NON-NLS-1$
        mTemplateModel)
        ;
      mStrokePageBoxValue.setColumns(20);
      // Density uses the 0.0 to 1.0 percent format with mPercentType.
      mStrokePageBoxValue.setFormat(mPercentFormat);
      mStrokePageBoxValue.setTypeInfo(mPercentType);

      mStrokePageBoxLineWidth = new TGC_TFormattedTemplateTextField(model
        , "STROKE_PAGE_BOX_LINE_WIDTH", //$NON-NLS-1$
        mTemplateModel)
        ;
      mStrokePageBoxLineWidth.setColumns(20);
      // Line width uses the non-negative distance format.
      mStrokePageBoxLineWidth.setFormat(mPositiveDistanceFormat);

      TGC_TParameterGroup paramGroup = new TGC_TParameterGroup(true);
      // As in SetPageBoxesDialog, the box type container gets a null group, while the other three
      // join paramGroup.
      TGC_TParameterContainer pageBoxType = new TGC_TParameterContainer(null
        , mStrokePageBoxBoxType
        , Loc.translate("prepress.label.strokepagebox.PAGE_BOX")); //$NON-NLS-1$

      TGC_TParameterContainer separation = new TGC_TParameterContainer(paramGroup
        , box
        , Loc.translate("prepress.label.strokepagebox.SEPARATION"), //$NON-NLS-1$
        true);

      TGC_TParameterContainer valueContainer = new TGC_TParameterContainer(paramGroup
        , mStrokePageBoxValue
        , Loc.translate("prepress.label.strokepagebox.VALUE"), //$NON-NLS-1$
        true);

      TGC_TParameterContainer lineWidth = new TGC_TParameterContainer(paramGroup
        , mStrokePageBoxLineWidth
        , Loc.translate("prepress.label.strokepagebox.LINE_WIDTH"), //$NON-NLS-1$
        true);

      JPanel page = new JPanel();
      page.setOpaque(false);
      page.setBorder(BG_TBorderFactory.createDefaultTitledBorder(
        Loc.translate("prepress.titledborder.OUTLINE"))); //$NON-NLS-1$
      page.setLayout(new BoxLayout(page, BoxLayout.Y_AXIS));
      page.add(separation);
      page.add(valueContainer);
      page.add(lineWidth);

      JPanel content = new JPanel();
      content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
      content.add(pageBoxType);
      content.add(page);
      content.add(Box.createVerticalGlue());

      // Same closing sequence as SetPageBoxesDialog. There is no parameter manager or option
      // change listener here, so nothing is shown or hidden after an edit.
      setContent(content);
      update();
      if (value == null)
      {
        getYesButton().setText(Loc.translate("applications.caption.ADD")); //$NON-NLS-1$
      }
      getYesButton().setVisible(true);
      getCancelButton().setVisible(true);
      pack();
      this.setMinimumSize(this.getSize());
      this.setLocationRelativeTo(null);
    }

    private Hashtable<String, Object> getValue()
    {
      return mValue;
    }

    /**
     * Refreshes the five controls from the row.
     */
    private void update()
    {
      mStrokePageBoxBoxType.update();
      mStrokePageBoxSeparation.update();
      mStrokePageBoxRGB.update();
      mStrokePageBoxValue.update();
      mStrokePageBoxLineWidth.update();
    }
  }

  /**
   * Builds the summary column text from a whole row. An ABSOLUTE reference box gives "width x
   * height"; any other reference box gives a sentence about that box grown or shrunk by the
   * increases.
   */
  private static class SetPageBoxesSizeFormatter implements BG_IFormatter
  {
    private PrePressFormatter mPrePressFormatter;
    private BG_IFormatter mDistanceFormatter;

    /**
     * distanceFormatter formats single distance values. A PrePressFormatter of its own translates
     * the reference box name.
     */
    public SetPageBoxesSizeFormatter(BG_IFormatter distanceFormatter)
    {
      mPrePressFormatter = new PrePressFormatter();
      mDistanceFormatter = distanceFormatter;
    }

    public String getString(Object object)
    {
      // Anything that is not a Hashtable row, null included, is shown as an empty string.
      if (!(object instanceof Hashtable))
      {
        return ""; //$NON-NLS-1$
      }
      Hashtable<?, ?> setPageBox = (Hashtable<?, ?>) object;
      Object referenceBox = setPageBox.get("SET_PAGE_BOX_REFERENCE_BOX"); //$NON-NLS-1$
      // The literal is the receiver, so a missing (null) reference box does not throw and goes to
      // the relative branch.
      if ("ABSOLUTE".equals(referenceBox))
      {
        Object width = setPageBox.get("SET_PAGE_BOX_WIDTH"); //$NON-NLS-1$
        Object height = setPageBox.get("SET_PAGE_BOX_HEIGHT"); //$NON-NLS-1$
        // Example: width "210" and height "297" give the two formatted values joined by " x ".
        return mDistanceFormatter.getString(width) + " x " + mDistanceFormatter.getString(height); //$NON-NLS-1$
      } 
      else
      {
        // The increases are read as strings, as SetPageBoxesDialog stores them, and parsed only to
        // choose the wording.
        String incWidth = (String) setPageBox.get("SET_PAGE_BOX_INCREASED_WIDTH"); //$NON-NLS-1$
        String incHeight = (String) setPageBox.get("SET_PAGE_BOX_INCREASED_HEIGHT"); //$NON-NLS-1$
        try
        {
          Double width = Double.valueOf(incWidth);
          Double height = Double.valueOf(incHeight);
          // Both zero means the box equals its reference box, so only the translated name is
          // shown. With CROP_BOX, "0" and "0" give the text for "prepress.CROP_BOX".
          if (width.doubleValue() == 0 && height.doubleValue() == 0)
          {
            return mPrePressFormatter.getString(referenceBox);
          } 
          else if (width.doubleValue() <= 0 && height.doubleValue() <= 0)
          {
            // Both at most zero and not both zero means a decrease. The values are negated before
            // formatting so the sentence shows magnitudes: "-3" and "-2" become "3.0" and "2.0"
            // through String.valueOf.
            return Loc.translate("prepress.sentence.REFERENCE_BOX_DECREASED_BY_WIDTH_X_HEIGHT", new Object[] //$NON-NLS-1$
            {mPrePressFormatter.getString(referenceBox)
              , mDistanceFormatter.getString(String.valueOf(-width.doubleValue()))
              , mDistanceFormatter.getString(String.valueOf(-height.doubleValue()))
              });
          } 
          else
          {
            // Every other combination, including one positive and one negative value, uses the
            // increase sentence with the raw strings; "5" and "-2" are passed on as given.
            return Loc.translate("prepress.sentence.REFERENCE_BOX_INCREASED_BY_WIDTH_X_HEIGHT", new Object[]  //$NON-NLS-1$
            {mPrePressFormatter.getString(referenceBox)
              , mDistanceFormatter.getString(incWidth)
              , mDistanceFormatter.getString(incHeight)});
          }
        } 
        catch (NumberFormatException exception)
        {
          // When a value does not parse as a number, for example text entered through the
          // template-aware field, the increase sentence is used with the raw strings.
          return Loc.translate("prepress.sentence.REFERENCE_BOX_INCREASED_BY_WIDTH_X_HEIGHT", new Object[] //$NON-NLS-1$
            {mPrePressFormatter.getString(referenceBox)
              , mDistanceFormatter.getString(incWidth)
              , mDistanceFormatter.getString(incHeight)
              });
        }
      }
    }
  }

  /**
   * Supplies the 13 by 13 pixel color patches for the ink column of the stroke page box table.
   */
  private static class PageBoxStrokeColorIconProvider implements BG_IIconProvider
  {
    /**
     * Built once in the constructor. It is returned for rows that lack three Double values and as
     * the prototype icon.
     */
    private ImageIcon mEmptyPatch;
    /**
     * Cache keyed by a Vector of the three Double values. Vector equality and hash code follow the
     * elements, so equal RGB triples hit the same entry. It grows with each new color and is never
     * cleared.
     */
    private HashMap<Object, ImageIcon> mColorPatches = new HashMap<Object, ImageIcon>();
    
    public PageBoxStrokeColorIconProvider()
    {
      // The empty patch is built once and reused for every row without a usable color.
      mEmptyPatch = createEmptyPatchIcon();
    } // end of PageBoxStrokeColorIconProvider.PageBoxStrokeColorIconProvider()
    
    /**
     * Returns a color patch for the RGB values of the given stroke page box entry, the empty patch if a value is
     * missing, or null if the object is not a hashtable. Patches are cached per color.
     */
    public ImageIcon getIcon(Object object)
    {
      // Returns null, not the empty patch, for a value that is not a Hashtable.
      if (!(object instanceof Hashtable))
      {
        return null;
      }
      Hashtable<?, ?> markForInclusion = (Hashtable<?, ?>) object;
      Object rValue = markForInclusion.get("STROKE_PAGE_BOX_R_VALUE"); //$NON-NLS-1$
      // Each component must be a Double, checked in R, G, B order. A missing key or a String value
      // yields the empty patch.
      if (!(rValue instanceof Double))
      {
        return mEmptyPatch;
      }
      Object gValue = markForInclusion.get("STROKE_PAGE_BOX_G_VALUE"); //$NON-NLS-1$
      if (!(gValue instanceof Double))
      {
        return mEmptyPatch;
      }
      Object bValue = markForInclusion.get("STROKE_PAGE_BOX_B_VALUE"); //$NON-NLS-1$
      if (!(bValue instanceof Double))
      {
        return mEmptyPatch;
      }

      // Capacity 3, with elements in R, G, B order; createPatchIcon reads them back in that order.
      Vector<Double> colorDescription = new Vector<Double>(3);
      colorDescription.add((Double) rValue);
      colorDescription.add((Double) gValue);
      colorDescription.add((Double) bValue);

      // Example: R 1.0, G 0.0, B 0.0 builds a red patch once, and later rows with the same triple
      // get the cached icon.
      ImageIcon icon = mColorPatches.get(colorDescription);
      if (icon == null)
      {
        icon = createPatchIcon(colorDescription);
        mColorPatches.put(colorDescription, icon);
      }
      return icon;
    } // end of PageBoxStrokeColorIconProvider.getIcon()

    /**
     * Returns the prototype icon, which is the empty patch.
     */
    public ImageIcon getPrototypeIcon()
    {
      // Color patches have the same 13 by 13 size as this icon.
      return mEmptyPatch;
    } // end of PageBoxStrokeColorIconProvider.getPrototypeIcon()
    
    private ImageIcon createEmptyPatchIcon()
    {
      // Light grey fill, a red diagonal from bottom-left to top-right, and a white border, all
      // within 13 by 13 pixels.
      BufferedImage patch = new BufferedImage(13, 13, BufferedImage.TYPE_INT_RGB);
      Graphics2D graphics = patch.createGraphics();
      graphics.setColor(new Color(238, 238, 238));
      graphics.fillRect(0, 0, patch.getWidth(), patch.getHeight());
      // Antialiasing is turned on only after the fill, so it applies to the diagonal and the
      // border.
      graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      graphics.setColor(Color.RED);
      graphics.drawLine(0, patch.getHeight() - 1, patch.getWidth() - 1, 0);
      graphics.setColor(Color.WHITE);
      // Passing width and height minus one keeps the one-pixel border inside the image, from pixel
      // 0 to pixel 12.
      graphics.drawRect(0, 0, patch.getWidth() - 1, patch.getHeight() - 1);
      // The graphics context is released once drawing ends; the image stays held by the returned
      // icon.
      graphics.dispose();
      return new ImageIcon(patch);
    } // end of PageBoxStrokeColorIconProvider.createEmptyPatchIcon()

    private ImageIcon createPatchIcon(Vector<Double> colorDescription)
    {
      // Guard for a description that does not hold exactly three values; getIcon always builds
      // three.
      if (colorDescription.size() != 3)
      {
        return null;
      }
      // Color(float, float, float) takes each component from 0.0 to 1.0 and throws
      // IllegalArgumentException outside that range, so stored values must be fractions; 0.5 for
      // each gives a mid grey.
      Color color = new Color(colorDescription.get(0).floatValue()
        , colorDescription.get(1).floatValue()
        , colorDescription.get(2).floatValue());
      BufferedImage patch = new BufferedImage(13, 13, BufferedImage.TYPE_INT_RGB);
      Graphics2D graphics = patch.createGraphics();
      graphics.setColor(color);
      graphics.fillRect(0, 0, patch.getWidth(), patch.getHeight());
      // The same white border as the empty patch, without the diagonal.
      graphics.setColor(Color.WHITE);
      graphics.drawRect(0, 0, patch.getWidth() - 1, patch.getHeight() - 1);
      graphics.dispose();
      return new ImageIcon(patch);
    } // end of PageBoxStrokeColorIconProvider.createPatchIcon()
  } // end of PrePress_Panel.PageBoxStrokeColorIconProvider

  
  /**
   * Editor to edit a rename layer entry.
   */
  private class RenameLayerEditor implements TGC_TListTable.Editor
  {
    /**
     * Shows the modal rename dialog and returns its row once it closes, or null after a cancel. A
     * null value argument makes the dialog start a new entry.
     */
    public Hashtable<String, Object> editValue(Window ownerGui, Hashtable<String, Object> value)
    {
      RenameLayerDialog dialog = new RenameLayerDialog(ownerGui, value);
      dialog.setModal(true);
      dialog.setVisible(true);
      return dialog.getValue();
    }
  }

  /**
   * Dialog to configure a rename layer entry.
   */
  private class RenameLayerDialog extends BG_TOptionDialog
  {
    /**
     * The entry being edited, or null after cancel().
     */
    private Hashtable<String, Object> mValue;
    private TGC_TLayerComboBox mOldLayerName;
    private TGC_TLayerComboBox mNewLayerName;

    public RenameLayerDialog(Window ownerGui, Hashtable<String, Object> value)
    {
      super(ownerGui);
      initialize(value);
    }

    public void cancel()
    {
      // Clearing mValue makes the editor return null for a cancelled dialog.
      mValue = null;
      super.cancel();
    }

    private void initialize(Hashtable<String, Object> value)
    {
      setModal(true);
      setTitle(Loc.translate("prepress.renamelayer.TITLE")); //$NON-NLS-1$
      mValue = value;
      // A new entry starts with both layer names as empty strings.
      if (mValue == null)
      {
        mValue = new Hashtable<String, Object>();
        mValue.put("RENAME_LAYER_FROM", ""); //$NON-NLS-1$
        mValue.put("RENAME_LAYER_TO", ""); //$NON-NLS-1$
      }

      // Both combos read and write the entry through this adapter.
      TGF_TOptionsAdapter model = new TGF_TOptionsAdapter(mValue);

      // Both combos get the template name and a file server proxy fetched fresh from the options
      // model, and use the same illegal character set as the layer lists.
      mOldLayerName = new TGC_TLayerComboBox(model
        , "RENAME_LAYER_FROM" //$NON-NLS-1$
        , mTemplateModel.GetTName()
        , getModel().GetProxyProvider().GetFileServerProxy());
      mOldLayerName.setColumns(25);
      mOldLayerName.setIllegalCharacterSet(mTemplateIllegalCharacterSet);

      mNewLayerName = new TGC_TLayerComboBox(model
        , "RENAME_LAYER_TO" //$NON-NLS-1$
        , mTemplateModel.GetTName()
        , getModel().GetProxyProvider().GetFileServerProxy());
      mNewLayerName.setColumns(25);
      mNewLayerName.setIllegalCharacterSet(mTemplateIllegalCharacterSet);

      TGC_TParameterGroup paramGroup = new TGC_TParameterGroup(true);

      // JPanel(true) asks for double buffering.
      JPanel content = new JPanel(true);
      content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
      content.add(new TGC_TParameterContainer(paramGroup
        , mOldLayerName
        , Loc.translate("prepress.label.OLD_LAYER_NAME")  //$NON-NLS-1$
        , true));
      content.add(new TGC_TParameterContainer(paramGroup
        , mNewLayerName
        , Loc.translate("prepress.label.NEW_LAYER_NAME")  //$NON-NLS-1$
        , true));
      content.add(Box.createVerticalGlue());
      setContent(content);
      // Fills the combos and passes them the chain inputs before pack computes the size.
      update();

      if (value == null)
      {
        getYesButton().setText(Loc.translate("applications.caption.ADD")); //$NON-NLS-1$
      }
      getYesButton().setVisible(true);
      getCancelButton().setVisible(true);
      pack();
      this.setMinimumSize(this.getSize());
      this.setLocationRelativeTo(null);
    }

    private Hashtable<String, Object> getValue()
    {
      return mValue;
    }

    /**
     * As in LayersTabPanel.update(), the combos receive inputs only when the chain has at least
     * one; otherwise they keep what they had.
     */
    private void update()
    {
      mOldLayerName.update();
      mNewLayerName.update();
      BG_TFileInfo[] inputs = getModel().getChainInputs();
      if (inputs != null && inputs.length > 0)
      {
        mOldLayerName.setInputs(inputs);
        mNewLayerName.setInputs(inputs);
      }
    }
  }

}
