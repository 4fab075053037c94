/*
 * A Swing options panel for a run-list creation task, with one widget for each named option of a
 * CreateRunList_TOptionsModel. The widgets are built on the first update() call, not in the
 * constructor, and every later update() refreshes them from the model. The folio-name list and the
 * page-box margins are edited in modal dialogs. Those dialogs write through one shared
 * transactional adapter, which is committed on Yes and rolled back otherwise. An option-change
 * listener keeps two things in step with the model: the page-count placeholder, which is the sum
 * of the folio page counts, and the parameter lockers that depend on the three *_MARGINS_SET
 * checkboxes.
 */
package com.dorviza.print.fasttrack.client.task.panels;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ticket.AT_ITypeInfo;
import com.barco.bg.core.server.ticket.AT_TListType;
import com.barco.bg.core.server.ticket.AT_TPopupType;
import com.barco.bg.core.server.ticket.AT_TSimpleType;
import com.barco.bg.core.server.ui.Security.Authentication.UserInfo.UserInfo;
import com.barco.bg.core.server.ui.general.BG_IFormatter;
import com.barco.bg.core.server.ui.general.BG_TButton;
import com.barco.bg.core.server.ui.general.BG_TImageIcon;
import com.barco.bg.core.server.ui.general.BG_TInfoTextArea;
import com.barco.bg.core.server.ui.general.BG_TOptionDialog;
import com.barco.bg.core.server.ui.general.BG_TOptionPane;
import com.barco.bg.core.server.ui.general.BG_TSystem;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.borders.BG_TDropShadowBorder;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBox;
import com.barco.bg.core.server.ui.general.preferences.PL_TPreferenceModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TMeasureFormat;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TTextTableCellRenderer;
import com.barco.bg.core.server.ui.general.smartnames.SN_TUnitFormat;
import com.barco.bg.core.server.ui.general.smartnames.SmartName;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TFormattedTemplateTextField;
import com.barco.bg.core.server.ui.tgc.TGC_TListTable;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextField;
import com.barco.bg.core.server.ui.tgc.panel.TGC_ILocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TCompoundLocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterBox;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterLocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionsAdapter;
import com.barco.bg.core.server.ui.tgf.TGF_TTransactionalOptionsAdapter;
import com.dorviza.core.measure.Unit;
import com.dorviza.print.fasttrack.server.interfaces.FolioGenerator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * Main options panel. Each TGC widget is given getModel() or the transactional adapter, together
 * with the option key it reads and writes, so the key strings here must match the model's option
 * names.
 */
public class CreateRunList_TOptionsPanel extends TGF_TAbstractOptionsPanel
{
  /**
   * Guards initialize(), so the widgets are built exactly once, on the first update() call.
   */
  private boolean                                         mInitialized          = false;
  
  /**
   * A single SN_TModel built from the model's template names. It is shared by every template field
   * and cell renderer, including the ones in the folio and margins dialogs.
   */
  private SN_TModel                                       mTemplateModel;
  
  /**
   * Created lazily by getTransactionalModel(). The folio table and the margin fields bind to it,
   * so the begin/commit/rollback calls in the dialog actions cover their edits.
   */
  private TGF_TTransactionalOptionsAdapter                mTransactionalModel;
  /**
   * Built in initialize() from "mm" and the user's DIST_UNIT preference. It is reused by the
   * width, height and all margin fields.
   */
  private SN_TUnitFormat                                  mDistanceFormat;
  /**
   * Created with two plain Units and restricted to integer parsing. It is used for the page count
   * here and in the folio dialog.
   */
  private SN_TMeasureFormat                               mIntegerFormat;
  
  private TGC_TTemplateTextField                          mRunList;
  private TGC_TFormattedTemplateTextField                 mPageCount;
  private FolioNamesPanel                                 mFolioNamesPanel;
  private TGC_TFormattedTemplateTextField                 mWidth;
  private TGC_TFormattedTemplateTextField                 mHeight;
  private TGC_TCheckBox                                   mUnfisishedPageBoxSet;
  private TGC_TCheckBox                                   mBleedBoxSet;
  private TGC_TCheckBox                                   mArtBoxSet;
  private MarginsPanel                                    mUnfinishedPageBoxMarginsPanel;
  private MarginsPanel                                    mBleedBoxMarginsPanel;
  private MarginsPanel                                    mArtBoxMarginsPanel;
  private TGC_TCheckBox                                   mMirrorOnVerso;
  private TGC_TTemplateTextField                          mLayers;
  
  /**
   * Holds the lockers registered at the end of initialize(). Its update() is called from update()
   * and after every option change.
   */
  private TGC_TParameterManager                           mParameterManager     = new TGC_TParameterManager();
  
  /**
   * Runs once, when the class is initialized, so the "fasttrack_task" database is registered
   * before any instance translates its ft_task keys.
   */
  static
  {
    Loc.addDatabase("fasttrack_task");
  }
  
  /**
   * Nothing is built here; the widgets wait for the first update() so that the model exists and
   * the translations are loaded.
   */
  public CreateRunList_TOptionsPanel()
  {
    super(new CreateRunList_TOptionsModel());
  }
  
  /**
   * On the first call, initialize() runs before anything is refreshed, because every field below
   * is still null until then. The placeholder is recomputed last, from the FOLIOS option.
   */
  public void update()
  {
    if (!mInitialized)
    {
      initialize();
      mInitialized = true;
    }
    
    mParameterManager.update();
    
    mRunList.update();
    mPageCount.update();
    mWidth.update();
    mHeight.update();
    mUnfisishedPageBoxSet.update();
    mBleedBoxSet.update();
    mArtBoxSet.update();
    mMirrorOnVerso.update();
    mLayers.update();
    
    updatePageCountPlaceholderText();
  }
  
  public boolean isPackable()
  {
    return true;
  }
  
  /**
   * Builds every widget, stacks them top to bottom in the order they are added, then registers the
   * lockers and the option listener. The order of the add() calls is the visual order of the rows.
   */
  private void initialize()
  {
    setOpaque(false);
    setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));
    
    mTemplateModel = new SN_TModel(getModel().getTemplateNames());
    mIntegerFormat = new SN_TMeasureFormat(new Unit(), new Unit());
    mIntegerFormat.setParseIntegerOnly(true);
    // The preferred unit name is used twice: as the display unit and as the suffix of the
    // translation key for its label. For example, "in" would look up "tgc.units.in".
    String distUnit = (String) PL_TPreferenceModel.getInstance().GetPreference(UserInfo.Who(), "DIST_UNIT");
    mDistanceFormat = new SN_TUnitFormat("mm", distUnit, Loc.translate("tgc.units." + distUnit));
    
    mRunList = new TGC_TTemplateTextField(getModel(), "RUNLIST", mTemplateModel);
    mRunList.setColumns(10);
    mRunList.setDisplayName(Loc.translate("ft_task.publishable.RUNLIST_NAME"));
    
    mPageCount = new TGC_TFormattedTemplateTextField(getModel(), "PAGE_COUNT", mTemplateModel, 10);
    mPageCount.setFormat(mIntegerFormat);
    // Empty input is allowed so that the field can fall back to the placeholder derived from the
    // folio counts.
    mPageCount.setAllowEmpty(true);
    mPageCount.setDisplayName(Loc.translate("ft_task.publishable.NUMBER_OF_PAGES"));
    
    mFolioNamesPanel = new FolioNamesPanel();
    
    mWidth = new TGC_TFormattedTemplateTextField(getModel(), "TRIM_BOX_WIDTH", mTemplateModel, 10);
    mWidth.setFormat(mDistanceFormat);
    mWidth.setDisplayName(Loc.translate("ft_task.publishable.FINISHED_PAGE_SIZE_WIDTH"));
    // Width and height show the same translated "required" placeholder while they are empty.
    mWidth.setPlaceholderText(Loc.translate("applications.placeholder.REQUIRED"));
    mHeight = new TGC_TFormattedTemplateTextField(getModel(), "TRIM_BOX_HEIGHT", mTemplateModel, 10);
    mHeight.setFormat(mDistanceFormat);
    mHeight.setDisplayName(Loc.translate("ft_task.publishable.FINISHED_PAGE_SIZE_HEIGHT"));
    mHeight.setPlaceholderText(Loc.translate("applications.placeholder.REQUIRED"));
    
    mUnfisishedPageBoxSet = new TGC_TCheckBox(getModel(), Loc.translate("ft_task.checkbox.SET_UNFINISHED_PAGE_BOX"), "UNFINISHED_PAGE_BOX_MARGINS_SET");
    // The checkbox stores the strings "0" and "1" instead of booleans. The lockers below compare
    // against "0", the first of these values.
    mUnfisishedPageBoxSet.setUseStringValues(new String[] { "0", "1" });
    
    mBleedBoxSet = new TGC_TCheckBox(getModel(), Loc.translate("ft_task.checkbox.SET_BLEED_BOX"), "BLEED_BOX_MARGINS_SET");
    mBleedBoxSet.setUseStringValues(new String[] { "0", "1" });
    
    mArtBoxSet = new TGC_TCheckBox(getModel(), Loc.translate("ft_task.checkbox.SET_ART_BOX"), "ART_BOX_MARGINS_SET");
    mArtBoxSet.setUseStringValues(new String[] { "0", "1" });
    
    mUnfinishedPageBoxMarginsPanel = new MarginsPanel("UNFINISHED_PAGE_BOX");
    mBleedBoxMarginsPanel = new MarginsPanel("BLEED_BOX");
    mArtBoxMarginsPanel = new MarginsPanel("ART_BOX");
    
    mLayers = new TGC_TTemplateTextField(getModel(), "LAYERS", mTemplateModel);
    mLayers.setColumns(10);
    mLayers.setDisplayName(Loc.translate("ft_task.publishable.LAYER_NAMES"));
    
    // One group is shared by all containers of this panel. It is invalidated once, after the last
    // container has been added.
    TGC_TParameterGroup group = new TGC_TParameterGroup(true);
    
    // A row with glue placed ahead of the Folio Names button; the row has no checkbox of its own.
    TGC_TParameterBox folioNamesBox = new TGC_TParameterBox();
    folioNamesBox.add(Box.createGlue());
    folioNamesBox.add(new BG_TButton(new FolioNamesAction()));
    
    // Each page-box row is built the same way: its checkbox, glue, then an Options button whose
    // MarginsAction opens the margins dialog for the matching prefix.
    BG_TButton unfinishedPageBoxSetAction = new BG_TButton(new MarginsAction("UNFINISHED_PAGE_BOX"));
    TGC_TParameterBox unfisishedPageBoxSetBox = new TGC_TParameterBox();
    unfisishedPageBoxSetBox.add(mUnfisishedPageBoxSet);
    unfisishedPageBoxSetBox.add(Box.createGlue());
    unfisishedPageBoxSetBox.add(unfinishedPageBoxSetAction);
    
    BG_TButton bleedBoxSetAction = new BG_TButton(new MarginsAction("BLEED_BOX"));
    TGC_TParameterBox bleedBoxSetBox = new TGC_TParameterBox();
    bleedBoxSetBox.add(mBleedBoxSet);
    bleedBoxSetBox.add(Box.createGlue());
    bleedBoxSetBox.add(bleedBoxSetAction);
    
    BG_TButton artBoxSetAction = new BG_TButton(new MarginsAction("ART_BOX"));
    TGC_TParameterBox artBoxSetBox = new TGC_TParameterBox();
    artBoxSetBox.add(mArtBoxSet);
    artBoxSetBox.add(Box.createGlue());
    artBoxSetBox.add(artBoxSetAction);
    
    mMirrorOnVerso = new TGC_TCheckBox(getModel(), Loc.translate("ft_task.checkbox.MIRROR_ON_VERSO"), "MIRROR_ON_VERSO");
    mMirrorOnVerso.setUseStringValues(new String[] { "0", "1" });
    
    // Only the width container gets the "finished page size" title. The height container has a
    // null title and its own icon, so it shows as the second half of the same setting.
    TGC_TParameterContainer finishedPageSizeWidthContainer = createParameterContainer(group, mWidth, Loc.translate("ft_task.label.FINISHED_PAGE_SIZE"), new BG_TImageIcon("size-horizontal"), true);
    TGC_TParameterContainer finishedPageSizeHeightContainer = createParameterContainer(group, mHeight, null, new BG_TImageIcon("size-vertical"), true);
    
    BG_TInfoTextArea layerNamesListLabel = new BG_TInfoTextArea(Loc.translate("ft_task.info.COMMA_SEPARATED_LIST_OF_LAYER_NAMES"));
    TGC_TParameterContainer layerNamesListLabelContainer = new TGC_TParameterContainer(group, layerNamesListLabel, null, true);
    // Removes the container border so the info text sits directly under the layer-names field.
    layerNamesListLabelContainer.setBorder(new EmptyBorder(0, 0, 0, 0));
    TGC_TParameterContainer mirrorOnVersoContainer = new TGC_TParameterContainer(group, mMirrorOnVerso);
    
    setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
    
    add(new TGC_TParameterContainer(group, mRunList.GetScrollPane(), Loc.translate("ft_task.label.RUNLIST_NAME"), true));
    
    add(TGC_TParameterSeparator.createGradientSeparator());
    
    add(new TGC_TParameterContainer(group, mPageCount, Loc.translate("ft_task.label.NUMBER_OF_PAGES"), true));
    add(new TGC_TParameterContainer(group, folioNamesBox, null, true));
    
    add(TGC_TParameterSeparator.createGradientSeparator());
    
    add(finishedPageSizeWidthContainer);
    add(finishedPageSizeHeightContainer);
    
    // A fixed 13-pixel gap between the page-size rows and the page-box rows.
    add(Box.createVerticalStrut(13));
    
    add(new TGC_TParameterContainer(group, unfisishedPageBoxSetBox, Loc.translate("ft_task.label.PAGE_BOXES"), true));
    add(new TGC_TParameterContainer(group, bleedBoxSetBox, null, true));
    add(new TGC_TParameterContainer(group, artBoxSetBox, null, true));
    
    add(mirrorOnVersoContainer);
    
    add(TGC_TParameterSeparator.createGradientSeparator());
    
    add(new TGC_TParameterContainer(group, mLayers.getScrollPane(), Loc.translate("ft_task.label.LAYER_NAMES"), true));
    add(layerNamesListLabelContainer);
    
    // Called only after all containers of the group have been created and added.
    group.invalidate();
    
    // The mirror-on-verso row gets a compound locker over the three *_MARGINS_SET options. Each
    // Options button gets a locker on its own checkbox option with the value "0".
    mParameterManager.addLocker(mirrorOnVersoContainer, createMirrorOnVersoLocker(getModel()));
    mParameterManager.addLocker(unfinishedPageBoxSetAction, new TGC_TParameterLocker(getModel(), "UNFINISHED_PAGE_BOX_MARGINS_SET", "0"));
    mParameterManager.addLocker(bleedBoxSetAction, new TGC_TParameterLocker(getModel(), "BLEED_BOX_MARGINS_SET", "0"));
    mParameterManager.addLocker(artBoxSetAction, new TGC_TParameterLocker(getModel(), "ART_BOX_MARGINS_SET", "0"));
    
    ((TGF_TDefaultOptionsModel) getModel()).addOptionChangeListener(new OptionChangedHandler());
  }
  
  /**
   * Sums NUMBER_OF_PAGES over all folios and shows the total as the page-count placeholder. For
   * example, counts "4" and "12" give "16". If any count is null, contains templates, or fails
   * Integer.valueOf (for example ""), the result is -1 and the placeholder is cleared. An empty
   * FOLIOS vector gives "0", and a null option clears it.
   */
  private void updatePageCountPlaceholderText()
  {
    Object option = getModel().getOption("FOLIOS");
    if (option == null)
    {
      mPageCount.setPlaceholderText(null);
      return;
    }
    
    // Assumes FOLIOS holds a Vector of Hashtables, the shape that the folio table's AT_TListType
    // describes.
    Vector<?> folios = (Vector<?>) option;
    int numberOfPages = 0;
    
    for (Hashtable<?,?> folio : (Vector<Hashtable<?,?>>) folios)
    {
      String numberOfPagesString = (String) folio.get("NUMBER_OF_PAGES");
      // A null or templated count has no fixed value while editing, so no total can be shown.
      if ((numberOfPagesString == null) || (SmartName.ContainsTemplates(numberOfPagesString)))
      {
        numberOfPages = -1;
        break;
      }
      else
      {
        try
        {
          numberOfPages += Integer.valueOf(numberOfPagesString);
          continue;
        }
        catch (Throwable exception)
        {
          numberOfPages = -1;
          break;
        }
      }
    }
    
    if (numberOfPages >= 0)
    {
      mPageCount.setPlaceholderText(String.valueOf(numberOfPages));
    }
    else
    {
      mPageCount.setPlaceholderText(null);
    }
  }
  
  /**
   * Lazily wraps getModel(). The FolioNamesPanel built in initialize() is the first caller, and
   * every later caller gets this same instance.
   */
  private TGF_TTransactionalOptionsAdapter getTransactionalModel()
  {
    if (mTransactionalModel == null)
    {
      mTransactionalModel = new TGF_TTransactionalOptionsAdapter(getModel());
    }
    
    return mTransactionalModel;
  }
  
  /**
   * Like the plain container constructor, but also puts the icon on the label and places the label
   * text to the left of it.
   */
  private TGC_TParameterContainer createParameterContainer(TGC_TParameterGroup group, Component content, String title, Icon icon, boolean variableHeight)
  {
    TGC_TParameterContainer container = new TGC_TParameterContainer(group, content, title, variableHeight);
    container.getLabel().setIcon(icon);
    container.getLabel().setHorizontalTextPosition(SwingConstants.LEFT);
    
    return container;
  }
  
  /**
   * Builds one locker per page-box option, each keyed on "0". They are combined by nesting two
   * TGC_TCompoundLockers, because each compound takes two lockers.
   */
  private TGC_ILocker createMirrorOnVersoLocker(TGF_IOptions model)
  {
    TGC_TParameterLocker unisishedLocker = new TGC_TParameterLocker(model, "UNFINISHED_PAGE_BOX_MARGINS_SET", "0");
    TGC_TParameterLocker bleedLocker = new TGC_TParameterLocker(model, "BLEED_BOX_MARGINS_SET", "0");
    TGC_TParameterLocker artLocker = new TGC_TParameterLocker(model, "ART_BOX_MARGINS_SET", "0");
    
    return new TGC_TCompoundLocker(unisishedLocker, new TGC_TCompoundLocker(bleedLocker, artLocker));
  }
  
  /**
   * Maps a NUMBER_FORMAT key to FolioGenerator's conversion and sets its case. Any other key,
   * including null, falls back to decimal. For example, ("NUMBERS", 12) gives "12", and
   * "UPPER_CASE_ROMAN" upper-cases dec2rom(number).
   */
  private String formatNumber(String format, int number)
  {
    if ("NUMBERS".equals(format))
    {
      return String.valueOf(number);
    }
    else if ("LOWER_CASE_LETTERS".equals(format))
    {
      return FolioGenerator.dec2alpha(number, 0).toLowerCase();
    }
    else if ("UPPER_CASE_LETTERS".equals(format))
    {
      return FolioGenerator.dec2alpha(number, 0).toUpperCase();
    }
    else if ("LOWER_CASE_ROMAN".equals(format))
    {
      return FolioGenerator.dec2rom(number).toLowerCase();
    }
    else if ("UPPER_CASE_ROMAN".equals(format))
    {
      return FolioGenerator.dec2rom(number).toUpperCase();
    }
    else 
    {
      return String.valueOf(number);
    }
  }
  
  /**
   * FolioGenerator.getMode classifies the text. A mode of 0 yields null, which callers treat as
   * unparsable; any other mode is passed on to toNumber.
   */
  private Integer parseNumber(String format, String string)
  {
    Integer number;
    
    int mode = FolioGenerator.getMode(string);
    if (mode != 0)
    {
      number = FolioGenerator.toNumber(string, mode);
    }
    else
    {
      number = null;
    }
    
    return number;
  }
  
  /**
   * Builds a preview of the first three folio names. If the format, prefix or postfix contains
   * templates the result is "--". A templated, empty or unparsable START_AT counts as 1. For
   * example, NUMBERS, START_AT "5", PREFIX "p", POSTFIX "" gives "p5, p6, p7, ...".
   */
  private String generateExample(Hashtable<String, Object> folioName)
  {
    String format = (String) folioName.get("NUMBER_FORMAT");
    String startAt = (String) folioName.get("START_AT");
    String prefix = (String) folioName.get("PREFIX");
    String postfix = (String) folioName.get("POSTFIX");
    
    if ((SmartName.ContainsTemplates(format) || (SmartName.ContainsTemplates(prefix)) || (SmartName.ContainsTemplates(postfix))))
    {
      return "--";
    }
    else
    {
      if (SmartName.ContainsTemplates(startAt))
      {
        startAt = "1";
      }
      
      // Stays 1 when START_AT is empty or Integer.valueOf throws, because the exception is
      // swallowed.
      int number = 1;
      if ((startAt != null) && (!startAt.isEmpty()))
      {
        try
        {
          number = Integer.valueOf(startAt);
        }
        catch (Throwable exception)
        {
        }
      }
      
      StringBuilder example = new StringBuilder();
      example.append(prefix);
      // The post-increment makes the three appended numbers consecutive, starting at the start
      // value.
      example.append(formatNumber(format, number++));
      example.append(postfix);
      example.append(", ");
      example.append(prefix);
      example.append(formatNumber(format, number++));
      example.append(postfix);
      example.append(", ");
      example.append(prefix);
      example.append(formatNumber(format, number++));
      example.append(postfix);
      example.append(", ...");
      
      return example.toString();
    }
  }
  
  /**
   * The folio list editor. Each row is a Hashtable holding the five keys declared in the type
   * info, and the table writes FOLIOS through the transactional adapter. One instance is built in
   * initialize(), and a fresh one is built each time FolioNamesAction runs.
   */
  private class FolioNamesPanel extends JPanel
  {
    private TGC_TListTable mFolioNames;
    
    public FolioNamesPanel()
    {
      mFolioNames = new TGC_TListTable(getTransactionalModel(), "FOLIOS");
      mFolioNames.setInnerDragAndDropEnabled(true);
      // Adding or editing a row goes through FolioNamesEditor, which opens the modal
      // FolioNamesDialog.
      mFolioNames.setEditor(new FolioNamesEditor());
      mFolioNames.setColumnCount(2);
      mFolioNames.setColumnName(0, Loc.translate("ft_task.header.NUMBER_OF_PAGES"));
      mFolioNames.setColumnName(1, Loc.translate("ft_task.header.EXAMPLE"));
      // Both visible columns render from the whole row Hashtable: column 0 shows the page count
      // and column 1 shows the generated example.
      mFolioNames.setCellRenderer(0, new SN_TTextTableCellRenderer(mTemplateModel, new NumberOfPagesFormatter()));
      mFolioNames.setCellRenderer(1, new SN_TTextTableCellRenderer(mTemplateModel, new ExampleFormatter()));
      
      // names, labels and infos are parallel vectors: index i in each describes the same key, so
      // all three must keep the same order. POSTFIX is labelled with the SUFFIX text.
      Vector<String> names  = new Vector<String>(Arrays.asList(new String[] { "NUMBER_FORMAT"    , "NUMBER_OF_PAGES"                          , "START_AT"                             , "PREFIX" , "POSTFIX"  }));
      Vector<String> labels = new Vector<String>(Arrays.asList(new String[] { Loc.translate("ft_task.publishable.NUMBER_FORMAT")         , Loc.translate("ft_task.publishable.NUMBER_OF_PAGES")                         , Loc.translate("ft_task.publishable.START_AT")                            , Loc.translate("ft_task.publishable.PREFIX")   , Loc.translate("ft_task.publishable.SUFFIX")   }));
      // In the popup, the translated texts and the stored keys are two parallel arrays in the same
      // order. The two Int32 types are for NUMBER_OF_PAGES and START_AT; the two SmartText types
      // are for PREFIX and POSTFIX.
      Vector<AT_ITypeInfo> infos = new Vector<AT_ITypeInfo>(Arrays.asList(new AT_ITypeInfo[] { new AT_TPopupType(new String[] { Loc.translate("ft_task.numberformat.NUMBERS"), Loc.translate("ft_task.numberformat.LOWER_CASE_LETTERS"), Loc.translate("ft_task.numberformat.UPPER_CASE_LETTERS"), Loc.translate("ft_task.numberformat.LOWER_CASE_ROMAN"), Loc.translate("ft_task.numberformat.UPPER_CASE_ROMAN") }, new Vector<String>(Arrays.asList(new String[] { "NUMBERS", "LOWER_CASE_LETTERS", "UPPER_CASE_LETTERS", "LOWER_CASE_ROMAN", "UPPER_CASE_ROMAN" })), true), new AT_TSimpleType(AT_TSimpleType.Type.Int32, true), new AT_TSimpleType(AT_TSimpleType.Type.Int32, true), new AT_TSimpleType(AT_TSimpleType.Type.SmartText), new AT_TSimpleType(AT_TSimpleType.Type.SmartText) }));
      mFolioNames.setTypeInfo(new AT_TListType(names, labels, infos));
      
      mFolioNames.setDisplayName(Loc.translate("ft_task.publishable.FOLIOS"));
      
      // Loads the current rows before the table is put into the layout.
      update();
      
      setLayout(new BorderLayout());
      add(mFolioNames, BorderLayout.CENTER);
    }
    
    public void update()
    {
      mFolioNames.update();
    }
    
    /**
     * Shows a templated count unchanged and a non-negative integer as a number. A null, empty,
     * unparsable or negative count shows the "all remaining pages" text; for example, "abc" maps
     * to that text.
     */
    private class NumberOfPagesFormatter implements BG_IFormatter<Hashtable<String, Object>>
    {
      public String getString(Hashtable<String, Object> folioName)
      {
        String numberOfPagesString = (String) folioName.get("NUMBER_OF_PAGES");
        if (SmartName.ContainsTemplates(numberOfPagesString))
        {
          return numberOfPagesString;
        }
        else
        {
          int numberOfPages = -1;
          
          if ((numberOfPagesString != null) && (!numberOfPagesString.isEmpty()))
          {
            try
            {
              numberOfPages = Integer.valueOf(numberOfPagesString);
            }
            catch (Throwable exception)
            {
            }
          }
          
          if (numberOfPages >= 0)
          {
            return String.valueOf(numberOfPages);
          }
          else
          {
            return Loc.translate("ft_task.placeholder.ALL_REMAINING_PAGES");
          }
        }
      }
    }
    
    /**
     * Delegates to the outer generateExample, so the table column and the dialog preview follow
     * the same rules.
     */
    private class ExampleFormatter implements BG_IFormatter<Hashtable<String, Object>>
    {
      public String getString(Hashtable<String, Object> folioName)
      {
        return generateExample(folioName);
      }
    }
  }
  
  /**
   * Formats START_AT for the folio's number style. START_AT is stored as a decimal string.
   * format() renders it in the style held in mNumberFormat, for example "4" with UPPER_CASE_ROMAN
   * becomes dec2rom(4) upper-cased, and parseObject() turns typed text back into a decimal string.
   * Template strings pass through unchanged in both directions.
   */
  private class FolioNumberFormat extends Format
  {
    private String mNumberFormat;
    
    public FolioNumberFormat(String format)
    {
      mNumberFormat = format;
    }
    
    /**
     * Non-String values, empty strings and strings that fail Integer.valueOf all append nothing
     * and return the buffer unchanged.
     */
    public StringBuffer format(Object object, StringBuffer buffer, FieldPosition pos)
    {
      if (object instanceof String)
      {
        String string = (String) object;
        if ((string == null) || (string.isEmpty()))
        {
          return buffer;
        }
        else if (SmartName.ContainsTemplates(string))
        {
          buffer.append(string);
          return buffer;
        }
        else
        {
          try
          {
            Integer number = Integer.valueOf(string);
            buffer.append(formatNumber(mNumberFormat, number));
          }
          catch (Throwable exception)
          {
          }
        }
      }
      
      return buffer;
    }
    
    /**
     * On success it clears the error index and moves the index to the end of the string. On
     * failure it returns null and leaves pos untouched, which java.text.Format's
     * parseObject(String) reports as a ParseException.
     */
    public Object parseObject(String string, ParsePosition pos)
    {
      if (SmartName.ContainsTemplates(string))
      {
        pos.setErrorIndex(-1);
        pos.setIndex(string.length());
        
        return string;
      }
      else
      {
        Integer number = parseNumber(null, string);
        if (number != null)
        {
          pos.setErrorIndex(-1);
          pos.setIndex(string.length());
          
          return String.valueOf(number);
        }
        else
        {
          return null;
        }
      }
    }
  }
  
  /**
   * The dialog is modal, so setVisible(true) blocks until it closes. A null value means a new row
   * is being added.
   */
  private class FolioNamesEditor implements TGC_TListTable.Editor
  {
    public Hashtable<String, Object> editValue(Window parent, Hashtable<String, Object> value)
    {
      FolioNamesDialog dialog = new FolioNamesDialog(parent, value);
      dialog.setModal(true);
      dialog.setVisible(true);
      
      // We return null if the user canceled the operation
      return dialog.getValue();
    }
  }
  
  /**
   * Edits a single folio Hashtable through a TGF_TOptionsAdapter built on mValue. A change to any
   * option refreshes the preview label, and a change to NUMBER_FORMAT also swaps the start-at
   * format.
   */
  private class FolioNamesDialog extends BG_TOptionDialog
  {
    private Hashtable<String, Object>       mValue;
    private TGC_TTemplateTextField          mPrefix;
    private TGC_TSmartCombo                 mNumberFormat;
    private TGC_TFormattedTemplateTextField mStartAt;
    private TGC_TFormattedTemplateTextField mNumberOfPages;
    private TGC_TTemplateTextField          mPostfix;
    private JLabel                          mExample;
    
    public FolioNamesDialog(Window parent, Hashtable<String, Object> value)
    {
      super(parent);
      
      initialize(value);
    }
    
    /**
     * mValue is cleared before the superclass closes the dialog, so that getValue() reports the
     * cancel to the editor.
     */
    public void cancel()
    {
      mValue = null;
      super.cancel();
    }
    
    private void initialize(Hashtable<String, Object> value)
    {
      setModal(true);
      setTitle(Loc.translate("ft_task.title.FOLIO_NAME"));
      
      mValue = value;
      
      // Defaults for a new row: decimal numbers, an empty page count (shown as "all remaining
      // pages"), a start of "1", and an empty prefix and suffix.
      if (mValue == null)
      {
        mValue = new Hashtable<String, Object>();
        mValue.put("NUMBER_FORMAT", "NUMBERS");
        mValue.put("NUMBER_OF_PAGES", "");
        mValue.put("START_AT", "1");
        mValue.put("PREFIX", "");
        mValue.put("POSTFIX", "");
      }
      
      TGF_TOptionsAdapter adapter = new TGF_TOptionsAdapter(mValue);
      
      Vector<String> values = new Vector<String>(Arrays.asList(new String[] { "NUMBERS", "LOWER_CASE_LETTERS", "UPPER_CASE_LETTERS", "LOWER_CASE_ROMAN", "UPPER_CASE_ROMAN" }));
      String[] texts = new String[] { Loc.translate("ft_task.numberformat.NUMBERS"), Loc.translate("ft_task.numberformat.LOWER_CASE_LETTERS"), Loc.translate("ft_task.numberformat.UPPER_CASE_LETTERS"), Loc.translate("ft_task.numberformat.LOWER_CASE_ROMAN"), Loc.translate("ft_task.numberformat.UPPER_CASE_ROMAN") };
      // Stored keys and their translated texts are passed in matching order. Because the combo is
      // not editable, only these five keys can be chosen.
      mNumberFormat = new TGC_TSmartCombo(adapter, "NUMBER_FORMAT", values, texts, mTemplateModel.GetTName());
      mNumberFormat.setEditable(false);
      mNumberFormat.setMaximumRowCount(30);
      
      mNumberOfPages = new TGC_TFormattedTemplateTextField(adapter, "NUMBER_OF_PAGES", mTemplateModel,10);
      mNumberOfPages.setFormat(mIntegerFormat);
      mNumberOfPages.setPlaceholderText(Loc.translate("ft_task.placeholder.ALL_REMAINING_PAGES"));
      
      mStartAt = new TGC_TFormattedTemplateTextField(adapter, "START_AT", mTemplateModel,10);
      // The initial format reflects the row's current NUMBER_FORMAT; updateNumberFormat() replaces
      // it when that option changes.
      mStartAt.setFormat(new FolioNumberFormat((String) adapter.getOption("NUMBER_FORMAT")));
      
      mPrefix = new TGC_TTemplateTextField(adapter, "PREFIX", mTemplateModel);
      mPrefix.setColumns(25);
      
      mPostfix = new TGC_TTemplateTextField(adapter, "POSTFIX", mTemplateModel);
      mPostfix.setColumns(25);
      
      mExample = new JLabel("--");
      mExample.putClientProperty("JComponent.sizeVariant", "small");
      mExample.setAlignmentX(0.5f);
      
      JLabel exampleLabel = new JLabel(Loc.translate("ft_task.label.EXAMPLE"));
      exampleLabel.putClientProperty("JComponent.sizeVariant", "small");
      
      TGC_TParameterBox exampleBox = new TGC_TParameterBox();
      exampleBox.add(exampleLabel);
      exampleBox.add(Box.createHorizontalStrut(4));
      exampleBox.add(mExample);
      exampleBox.add(Box.createGlue());
      
      TGC_TParameterGroup group = new TGC_TParameterGroup(true);
      
      JPanel panel = new JPanel(true);
      panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
      panel.add(new TGC_TParameterContainer(group, mNumberFormat, Loc.translate("ft_task.label.NUMBER_FORMAT")));
      panel.add(new TGC_TParameterContainer(group, mNumberOfPages, Loc.translate("ft_task.label.NUMBER_OF_PAGES"), true));
      panel.add(new TGC_TParameterContainer(group, mStartAt, Loc.translate("ft_task.label.START_AT"), true));
      panel.add(new TGC_TParameterContainer(group, mPrefix.GetScrollPane(), Loc.translate("ft_task.label.PREFIX"), true));
      panel.add(new TGC_TParameterContainer(group, mPostfix.GetScrollPane(), Loc.translate("ft_task.label.SUFFIX"), true));
      panel.add(Box.createVerticalStrut(23));
      panel.add(mExample);
      panel.add(Box.createVerticalGlue());
      
      setContent(panel);
      
      // Fills every field and the preview before pack(), so the packed size fits the loaded
      // contents.
      update();
      
      // The Yes button reads "Add" only when a new row is being created. When an existing row is
      // edited it keeps its default text.
      if (value == null)
      {
        getYesButton().setText(Loc.translate("applications.caption.ADD"));
      }
      
      getYesButton().setVisible(true);
      getCancelButton().setVisible(true);
      
      pack();
      // The packed size becomes the minimum, so the dialog cannot shrink below its initial layout.
      setMinimumSize(getSize());
      setLocationRelativeTo(null);
      
      // The listener is added last, after the adapter has already been used to load the fields.
      adapter.addOptionChangeListener(new FolioChangeHandler());
    }
    
    /**
     * Rebuilds the start-at format from mValue's NUMBER_FORMAT, so the same start value is
     * redisplayed in the newly chosen style.
     */
    private void updateNumberFormat()
    {
      String numberFormat = (String) mValue.get("NUMBER_FORMAT");
      mStartAt.setFormat(new FolioNumberFormat(numberFormat));
    }
    
    /**
     * The label combines the translated "Example" text and the generateExample result, for example
     * "<Example> 1, 2, 3, ...".
     */
    private void updateExample()
    {
      String example = generateExample(mValue);
      mExample.setText(Loc.translate("ft_task.label.EXAMPLE") + " " + example);
    }
    
    private Hashtable<String, Object> getValue()
    {
      return mValue;
    }
    
    /**
     * Fields first, then the start-at format and the preview, which both read NUMBER_FORMAT and
     * the other keys from mValue.
     */
    private void update()
    {
      mNumberFormat.update();
      mStartAt.update();
      mNumberOfPages.update();
      mPrefix.update();
      mPostfix.update();
      
      updateNumberFormat();
      updateExample();
    }
    
    private class FolioChangeHandler implements TGF_IOptionChangeListener
    {
      public void optionChange(TGF_TOptionChangeEvent event)
      {
        if ("NUMBER_FORMAT".equals(event.getOptionName()))
        {
          updateNumberFormat();
        }
        
        updateExample();
      }
    }
  }
  
  /**
   * Starts a transaction, shows a new FolioNamesPanel in a modal dialog, and commits only when the
   * chosen option is YES. Any other outcome, including closing the window, rolls back.
   */
  private class FolioNamesAction extends AbstractAction
  {
    public FolioNamesAction()
    {
      putValue(NAME, Loc.translate("ft_task.button.FOLIO_NAMES"));
    }
    
    public void actionPerformed(ActionEvent event)
    {
      Window parent = SwingUtilities.getWindowAncestor(CreateRunList_TOptionsPanel.this);
      getTransactionalModel().beginTransaction();
      BG_TOptionDialog dialog = new BG_TOptionDialog(parent);
      dialog.setModal(true);
      dialog.setTitle(Loc.translate("ft_task.title.FOLIO_NAMES"));
      dialog.setContent(new FolioNamesPanel());
      dialog.getYesButton().setVisible(true);
      dialog.getCancelButton().setVisible(true);
      dialog.pack();
      dialog.setLocationRelativeTo(null);
      dialog.setVisible(true);
      
      if (BG_TOptionPane.Option.YES.equals(dialog.getOption()))
      {
        getTransactionalModel().commit();
      }
      else
      {
        getTransactionalModel().rollback();
      }
    }
  }
  
  /**
   * Listens to the keyboard focus manager and reacts only to "permanentFocusOwner". The preview
   * mode follows whichever margin field contains the new focus owner. A null owner, or focus
   * anywhere else, selects NONE.
   */
  private static class MarginsPreviewController implements PropertyChangeListener
  {
    private MarginsPreviewPanel mPreviewPanel;
    private JComponent          mTopMargin;
    private JComponent          mBottomMargin;
    private JComponent          mLeftMargin;
    private JComponent          mRightMargin;
    
    public MarginsPreviewController(MarginsPreviewPanel previewPanel, JComponent topMargin, JComponent bottomMargin, JComponent leftMargin, JComponent rightMargin)
    {
      mPreviewPanel = previewPanel;
      mTopMargin = topMargin;
      mBottomMargin = bottomMargin;
      mLeftMargin = leftMargin;
      mRightMargin = rightMargin;
    }
    
    public void propertyChange(PropertyChangeEvent event)
    {
      if ("permanentFocusOwner".equals(event.getPropertyName()))
      {
        Component owner = (Component) event.getNewValue();
        if (owner == null)
        {
          mPreviewPanel.setMode(MarginsPreviewPanel.Mode.NONE);
        }
        else if (SwingUtilities.isDescendingFrom(owner, mTopMargin))
        {
          mPreviewPanel.setMode(MarginsPreviewPanel.Mode.MARGIN_TOP);
        }
        else if (SwingUtilities.isDescendingFrom(owner, mBottomMargin))
        {
          mPreviewPanel.setMode(MarginsPreviewPanel.Mode.MARGIN_BOTTOM);
        }
        else if (SwingUtilities.isDescendingFrom(owner, mLeftMargin))
        {
          mPreviewPanel.setMode(MarginsPreviewPanel.Mode.MARGIN_LEFT);
        }
        else if (SwingUtilities.isDescendingFrom(owner, mRightMargin))
        {
          mPreviewPanel.setMode(MarginsPreviewPanel.Mode.MARGIN_RIGHT);
        }
        else
        {
          mPreviewPanel.setMode(MarginsPreviewPanel.Mode.NONE);
        }
      }
    }
  }
  
  /**
   * A fixed-size page picture whose image depends on the mode. Drawing happens in paintBorder. The
   * mode starts as MARGIN_TOP, so the head image shows until focus first changes.
   */
  private static class MarginsPreviewPanel extends JPanel
  {
    private Mode      mMode          = Mode.MARGIN_TOP;
    private ImageIcon mPageBoxNone   = new BG_TImageIcon("pagebox-out-none");
    private ImageIcon mPageBoxHead   = new BG_TImageIcon("pagebox-out-head");
    private ImageIcon mPageBoxFoot   = new BG_TImageIcon("pagebox-out-foot");
    private ImageIcon mPageBoxFront  = new BG_TImageIcon("pagebox-out-front");
    private ImageIcon mPageBoxBack   = new BG_TImageIcon("pagebox-out-back");
    
    public static enum Mode
    {
      NONE, MARGIN_TOP, MARGIN_BOTTOM, MARGIN_LEFT, MARGIN_RIGHT;
    }
    
    public MarginsPreviewPanel()
    {
      setOpaque(false);
      
      if (BG_TSystem.MAC_OS_X)
      {
        setBorder(new BG_TDropShadowBorder());
      }
      else
      {
        setBorder(UIManager.getBorder("ScrollPane.border"));
      }
    }
    
    /**
     * The mode must be non-null. Setting the same mode again returns early, so no repaint is
     * queued.
     */
    public void setMode(Mode mode)
    {
      if (mode.equals(mMode))
      {
        return;
      }
      
      mMode = mode;
      
      repaint();
    }
    
    /**
     * true loads the "pagebox-in-" images and false the "pagebox-out-" images. There is no
     * repaint, so MarginsPanel calls this in its constructor, before the panel is shown.
     */
    public void setOuterPageCurl(boolean outerPageCurl)
    {
      if (outerPageCurl)
      {
        mPageBoxNone = new BG_TImageIcon("pagebox-in-none");
        mPageBoxHead = new BG_TImageIcon("pagebox-in-head");
        mPageBoxFront = new BG_TImageIcon("pagebox-in-front");
        mPageBoxFoot = new BG_TImageIcon("pagebox-in-foot");
        mPageBoxBack = new BG_TImageIcon("pagebox-in-back");
      }
      else
      {
        mPageBoxNone = new BG_TImageIcon("pagebox-out-none");
        mPageBoxHead = new BG_TImageIcon("pagebox-out-head");
        mPageBoxFront = new BG_TImageIcon("pagebox-out-front");
        mPageBoxFoot = new BG_TImageIcon("pagebox-out-foot");
        mPageBoxBack = new BG_TImageIcon("pagebox-out-back");
      }
    }
    
    /**
     * The size is the head icon's size plus the border insets. getMaximumSize returns the same
     * value, so layouts do not stretch the panel.
     */
    public Dimension getPreferredSize()
    {
      Insets insets = getInsets();
      
      int width = insets.left + mPageBoxHead.getIconWidth() + insets.right;
      int height = insets.top + mPageBoxHead.getIconHeight() + insets.bottom;
      
      return new Dimension(width, height);
    }
    
    public Dimension getMaximumSize()
    {
      return getPreferredSize();
    }
    
    /**
     * After the border is painted, the area inside the insets is filled white and the mode's image
     * is drawn at its top-left corner. It draws on a copy of the Graphics, disposed at the end, so
     * the added rendering hints do not reach later painting.
     */
    protected void paintBorder(Graphics g)
    {
      super.paintBorder(g);
      
      Graphics2D g2 = (Graphics2D) g.create();
      
      Map hints = (Map) Toolkit.getDefaultToolkit().getDesktopProperty("awt.font.desktophints");
      if (hints != null)
      {
        g2.addRenderingHints(hints);
      }
      
      Insets insets = getInsets();
      int x = insets.left;
      int y = insets.top;
      int width = getSize().width - insets.left - insets.right;
      int height = getSize().height - insets.top - insets.bottom;
      
      Rectangle rectangle = new Rectangle(x, y, width, height);
      
      g2.setColor(Color.WHITE);
      g2.fillRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
      
      paintImage(g2, rectangle);
      
      g2.dispose();
    }
    
    private void paintImage(Graphics2D g2, Rectangle rectangle)
    {
      int x = rectangle.x;
      int y = rectangle.y;
      
      switch (mMode)
      {
      case MARGIN_TOP:
        g2.drawImage(mPageBoxHead.getImage(), x, y, null);
        break;
      case MARGIN_BOTTOM:
        g2.drawImage(mPageBoxFoot.getImage(), x, y, null);
        break;
      case MARGIN_LEFT:
        g2.drawImage(mPageBoxBack.getImage(), x, y, null);
        break;
      case MARGIN_RIGHT:
        g2.drawImage(mPageBoxFront.getImage(), x, y, null);
        break;
      default:
        g2.drawImage(mPageBoxNone.getImage(), x, y, null);
        break;
      }
    }
  }
  
  /**
   * Margin editor for one page box. The optionName prefix selects four options; for example,
   * "BLEED_BOX" binds BLEED_BOX_HEAD, _FOOT, _FRONT and _BACK through the transactional adapter.
   * The translation keys are built the same way.
   */
  private class MarginsPanel extends JPanel
  {
    private MarginsPreviewController        mMarginsPreviewController;
    private MarginsPreviewPanel             mMarginsPreviewPanel = new MarginsPreviewPanel();
    private TGC_TFormattedTemplateTextField mHead;
    private TGC_TFormattedTemplateTextField mBack;
    private TGC_TFormattedTemplateTextField mFront;
    private TGC_TFormattedTemplateTextField mFoot;
    
    public MarginsPanel(String optionName)
    {
      // Only the art box uses the "pagebox-in-" image set.
      if ("ART_BOX".equals(optionName))
      {
        mMarginsPreviewPanel.setOuterPageCurl(true);
      }
      
      mHead = new TGC_TFormattedTemplateTextField(getTransactionalModel(), optionName + "_HEAD", mTemplateModel,25);
      mHead.setFormat(mDistanceFormat);
      mHead.setDisplayName(Loc.translate("ft_task.publishable."+optionName+"_HEAD"));
      mFoot = new TGC_TFormattedTemplateTextField(getTransactionalModel(), optionName + "_FOOT", mTemplateModel,25);
      mFoot.setFormat(mDistanceFormat);
      mFoot.setDisplayName(Loc.translate("ft_task.publishable."+optionName+"_FOOT"));
      mFront = new TGC_TFormattedTemplateTextField(getTransactionalModel(), optionName + "_FRONT", mTemplateModel,25);
      mFront.setFormat(mDistanceFormat);
      mFront.setDisplayName(Loc.translate("ft_task.publishable."+optionName+"_FRONT"));
      mBack = new TGC_TFormattedTemplateTextField(getTransactionalModel(), optionName + "_BACK", mTemplateModel,25);
      mBack.setFormat(mDistanceFormat);
      mBack.setDisplayName(Loc.translate("ft_task.publishable."+optionName+"_BACK"));
      
      // The argument order maps head to top, foot to bottom, back to left and front to right,
      // which matches the images paintImage draws for each mode.
      mMarginsPreviewController = new MarginsPreviewController(mMarginsPreviewPanel, mHead, mFoot, mBack, mFront);
      
      update();
      
      TGC_TParameterGroup group = new TGC_TParameterGroup(true);
      
      BG_TInfoTextArea infoLabel = new BG_TInfoTextArea(Loc.translate("ft_task.info." + optionName + "_OPTIONS"));
      infoLabel.setFont(UIManager.getFont("Label.font"));
      
      JPanel parametersPanel = new JPanel();
      parametersPanel.setOpaque(false);
      parametersPanel.setLayout(new BoxLayout(parametersPanel, BoxLayout.PAGE_AXIS));
      // The info text gets its own group, apart from the group of the four margin fields.
      parametersPanel.add(new TGC_TParameterContainer(new TGC_TParameterGroup(true), infoLabel, null, true));
      parametersPanel.add(Box.createVerticalStrut(23));
      
      parametersPanel.add(new TGC_TParameterContainer(group, mHead, Loc.translate("ft_task.label.HEAD"), true));
      parametersPanel.add(new TGC_TParameterContainer(group, mFoot, Loc.translate("ft_task.label.FOOT"), true));
      parametersPanel.add(new TGC_TParameterContainer(group, mFront, Loc.translate("ft_task.label.FRONT"), true));
      parametersPanel.add(new TGC_TParameterContainer(group, mBack, Loc.translate("ft_task.label.BACK"), true));
      
      BG_TPageBox pageBox = new BG_TPageBox();
      pageBox.add(mMarginsPreviewPanel);
      
      // The preview sits to the west, with a 23-pixel horizontal gap before the fields.
      setLayout(new BorderLayout(23, 0));
      
      add(pageBox, BorderLayout.WEST);
      add(parametersPanel, BorderLayout.CENTER);
    }
    
    /**
     * Revalidates only the direct JComponent children. MarginsAction calls it between its two
     * pack() calls.
     */
    public void revalidateComponents()
    {
      for (Component component : getComponents())
      {
        if (component instanceof JComponent)
        {
          ((JComponent) component).revalidate();
        }
      }
    }
    
    public void update()
    {
      mHead.update();
      mFront.update();
      mFoot.update();
      mBack.update();
    }
    
    /**
     * The focus listener is registered only while the panel is displayable. Because
     * KeyboardFocusManager is global, removeNotify must unregister it, or the manager would keep
     * notifying, and holding, a panel that has been closed.
     */
    public void addNotify()
    {
      super.addNotify();
      KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener(mMarginsPreviewController);
    }
    
    public void removeNotify()
    {
      KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener(mMarginsPreviewController);
      super.removeNotify();
    }
  }
  
  /**
   * Opens the margins dialog for one page-box prefix inside a transaction and commits only on YES.
   * The prefix also selects the dialog title key, for example "ft_task.title.ART_BOX_OPTIONS".
   */
  private class MarginsAction extends AbstractAction
  {
    private String mOptionNamePrefix;
    
    public MarginsAction(String optionNamePrefix)
    {
      putValue(NAME, Loc.translate("ft_task.button.OPTIONS"));
      mOptionNamePrefix = optionNamePrefix;
    }
    
    public void actionPerformed(ActionEvent event)
    {
      Window parent = SwingUtilities.getWindowAncestor(CreateRunList_TOptionsPanel.this);
      getTransactionalModel().beginTransaction();
      
      // A new MarginsPanel is built on every click, so its fields load the option values current
      // inside the transaction that just started.
      MarginsPanel panel = new MarginsPanel(mOptionNamePrefix);
      
      BG_TOptionDialog dialog = new BG_TOptionDialog(parent);
      dialog.setModal(true);
      dialog.setTitle(Loc.translate("ft_task.title." + mOptionNamePrefix + "_OPTIONS"));
      dialog.setContent(panel);
      dialog.getYesButton().setVisible(true);
      dialog.getCancelButton().setVisible(true);
      // The dialog is packed, the panel's children are revalidated, and the dialog is packed
      // again. The second pack's preferred size then becomes the minimum size.
      dialog.pack();
      panel.revalidateComponents();
      dialog.pack();
      dialog.setMinimumSize(dialog.getPreferredSize());
      dialog.setLocationRelativeTo(null);
      dialog.setVisible(true);
      
      if (BG_TOptionPane.Option.YES.equals(dialog.getOption()))
      {
        getTransactionalModel().commit();
      }
      else
      {
        getTransactionalModel().rollback();
      }
    }
  }
  
  /**
   * Listens to the main options model. Only a change to FOLIOS recomputes the page-count
   * placeholder.
   */
  private class OptionChangedHandler implements TGF_IOptionChangeListener
  {
    public void optionChange(TGF_TOptionChangeEvent event)
    {
      if ("FOLIOS".equals(event.getOptionName()))
      {
        updatePageCountPlaceholderText();
      }
      
      // Re-evaluate the parameter lockers on every option change
      mParameterManager.update();
    }
  }
}
