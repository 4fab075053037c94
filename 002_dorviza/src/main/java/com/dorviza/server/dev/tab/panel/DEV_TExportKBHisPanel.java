/*
 * Builds an options panel that edits a filter predicate and a set of output settings (columns,
 * sort field, sort order, maximum records per file) held in one options model. The visible parts
 * are built lazily on the first update() from a fixed list of column templates over
 * DEV_IIF.TabJobCol. The same template list feeds the predicate editor, the column chooser, the
 * sort combo and ColumnsFormat. The advanced settings are edited through a transactional adapter
 * over the panel's model: the button begins a transaction, shows a modal dialog, then commits on
 * Yes or rolls back otherwise.
 */
package com.dorviza.server.dev.tab.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.general.BG_TButton;
import com.barco.bg.core.server.ui.general.BG_TChoiceFormat;
import com.barco.bg.core.server.ui.general.BG_TImageIcon;
import com.barco.bg.core.server.ui.general.BG_TInfoPane;
import com.barco.bg.core.server.ui.general.BG_TOptionDialog;
import com.barco.bg.core.server.ui.general.BG_TOptionPane;
import com.barco.bg.core.server.ui.general.BG_TTitledContainer;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBox;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBoxLayout;
import com.barco.bg.core.server.ui.general.predicate.BG_TCompoundChoiceRuleRenderer;
import com.barco.bg.core.server.ui.general.predicate.BG_TMeasureRuleRenderer;
import com.barco.bg.core.server.ui.general.predicate.BG_TTemplate;
import com.barco.bg.core.server.ui.general.smartnames.SN_TMeasureFormat;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgc.TGC_TAbstractSelectProviderAdapter;
import com.barco.bg.core.server.ui.tgc.TGC_TFormattedTemplateTextField;
import com.barco.bg.core.server.ui.tgc.TGC_TPredicateEditor;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextField;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterBox;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TTransactionalOptionsAdapter;
import com.dorviza.core.measure.Measure;
import com.dorviza.core.measure.Unit;
import com.dorviza.core.predicate.BG_IPredicate;
import com.dorviza.core.predicate.BG_IRule;
import com.dorviza.core.predicate.BG_TComparisonPredicate;
import com.dorviza.core.predicate.BG_TCompoundChoiceRule;
import com.dorviza.core.predicate.BG_TCompoundPredicate;
import com.dorviza.core.predicate.BG_TDateRule;
import com.dorviza.core.predicate.BG_TMeasureRule;
import com.dorviza.core.predicate.BG_TStringRule;
import com.dorviza.server.dev.clt.DEV_IIF;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.SwingUtilities;

public class DEV_TExportKBHisPanel extends TGF_TAbstractOptionsPanel
{
  /**
   * Bound to the model key "PREDICATE"; it stays null until the first update(), so nothing may
   * touch it before then.
   */
  private TGC_TPredicateEditor mPredicate;
  private AdvancedOptionsPanel mAdvancedPanel;
  /**
   * Built from the model's template names and passed to every advanced field; AdvancedOptionsPanel
   * needs it, so it must be assigned before any such panel is constructed.
   */
  private SN_TModel mTemplateModel;
  /**
   * Created lazily by getTransactionalModel() and then reused, so each dialog opening starts a new
   * transaction on the same adapter.
   */
  private TGF_TTransactionalOptionsAdapter mTransactionalModel;
  private boolean mInitialized = false;

  /**
   * Registers the localization databases when the class loads, before any Loc.translate call in
   * this class reads "tabpanel." or "devices." keys.
   */
  static
  {
    Loc.addDatabase("tabpanel");
    Loc.addDatabase("devices");
  }

  public DEV_TExportKBHisPanel()
  {
    super(new OptionsModel());
  }

  /**
   * The first call builds the whole UI and sets the flag so it is built only once; every call then
   * refreshes the predicate editor from the model.
   */
  public void update()
  {
    if (!mInitialized) {
      initialize();
      mInitialized = true;
    }

    mPredicate.update();
  }

  public boolean isPackable()
  {
    return true;
  }

  /**
   * Sets the background to non-opaque and adds a titled border with no title before the children
   * are added.
   */
  private void initialize()
  {
    this.setOpaque(false);
    this.setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));

    mTemplateModel = new SN_TModel(getModel().getTemplateNames());

    mPredicate = new TGC_TPredicateEditor(getModel(), "PREDICATE");
    mPredicate.setTemplates(getTemplates());
    mPredicate.setDefaultPredicate(getDefaultPredicate());

    // Must come after mTemplateModel is assigned, because the AdvancedOptionsPanel constructor
    // passes it to its fields and then calls its own update().
    mAdvancedPanel = new AdvancedOptionsPanel();

    BG_TTitledContainer predicatePanel = new BG_TTitledContainer(Loc.translate("tabpanel.title.predicate"), mPredicate.getScrollPane());
    BG_TButton advancedButton = new BG_TButton(new AdvancedAction());
    TGC_TParameterBox panel = new TGC_TParameterBox();
    panel.add(Box.createGlue());
    panel.add(advancedButton);

    this.setLayout(new BG_TPageBoxLayout());
    this.add(predicatePanel, "Horizontal");
    this.add(Box.createVerticalStrut(13));
    this.add(Box.createVerticalGlue(), "Vertical");
    this.add(panel, "Horizontal");
  }

  /**
   * An AND compound holding one comparison on the Name column with the default string rule, given
   * to the editor as its default predicate.
   */
  private BG_TCompoundPredicate getDefaultPredicate()
  {
    return new BG_TCompoundPredicate(BG_TCompoundPredicate.Operator.AND, new BG_IPredicate[]{
        new BG_TComparisonPredicate(DEV_IIF.TabJobCol.Name.toString(), BG_IRule.createDefaultRule(BG_TStringRule.class))});
  }

  private TGF_TTransactionalOptionsAdapter getTransactionalModel()
  {
    if (mTransactionalModel == null) {
      mTransactionalModel = new TGF_TTransactionalOptionsAdapter(getModel());
    }
    return mTransactionalModel;
  }

  /**
   * Returns a new array on each call, so callers never share one. The order here is the order of
   * choices in the predicate editor, the column chooser and the sort combo. Each template pairs an
   * attribute key (the enum's toString), a localized caption, an empty string and a rule class
   * that sets the kind of comparison: string, measure, date or compound choice.
   */
  private BG_TTemplate[] getTemplates()
  {
    ArrayList<BG_TTemplate> list = new ArrayList<BG_TTemplate>();

    list.add(new BG_TTemplate(DEV_IIF.TabJobCol.Name.toString(), Loc.translate("devices.attribute.NAME"), "", BG_TStringRule.class));
    list.add(new BG_TTemplate(DEV_IIF.TabJobCol.Material.toString(), Loc.translate("devices.attribute.PRODUCT_ID"), "", BG_TStringRule.class));
    list.add(new BG_TTemplate(DEV_IIF.TabJobCol.Copies.toString(), Loc.translate("devices.attribute.COPIES"), "", BG_TMeasureRule.class));
    list.add(new BG_TTemplate(DEV_IIF.TabJobCol.CreationDate.toString(), Loc.translate("devices.attribute.CREATED_DATE"), "", BG_TDateRule.class));
    list.add(new BG_TTemplate(DEV_IIF.TabJobCol.StartDate.toString(), Loc.translate("devices.attribute.STARTED_DATE"), "", BG_TDateRule.class));
    list.add(new BG_TTemplate(DEV_IIF.TabJobCol.FinishDate.toString(), Loc.translate("devices.attribute.FINISHED_DATE"), "", BG_TDateRule.class));

    list.add(new BG_TTemplate(DEV_IIF.TabJobCol.Operator.toString(), Loc.translate("devices.attribute.OPERATOR"), "", BG_TStringRule.class));

    // Media sizes are rendered in millimetres; the two duration columns below use seconds, and the
    // other measure columns have no unit renderer.
    list.add(new BG_TTemplate(DEV_IIF.TabJobCol.MediaX.toString(), Loc.translate("devices.attribute.MEDIA_X"), "", BG_TMeasureRule.class, new BG_TMeasureRuleRenderer(Unit.getMillimeterUnit())));
    list.add(new BG_TTemplate(DEV_IIF.TabJobCol.MediaY.toString(), Loc.translate("devices.attribute.MEDIA_Y"), "", BG_TMeasureRule.class, new BG_TMeasureRuleRenderer(Unit.getMillimeterUnit())));
    list.add(new BG_TTemplate(DEV_IIF.TabJobCol.CopiesProduced.toString(), Loc.translate("devices.attribute.COPIES_PRODUCED"), "", BG_TMeasureRule.class));
    list.add(new BG_TTemplate(DEV_IIF.TabJobCol.CopiesRejected.toString(), Loc.translate("devices.attribute.COPIES_REJECTED"), "", BG_TMeasureRule.class));
    // Status is compared by choice, with StateRenderer offering only FINISHED and ABORTED.
    list.add(new BG_TTemplate(DEV_IIF.TabJobCol.Status.toString(), Loc.translate("devices.attribute.STATUS"), "", BG_TCompoundChoiceRule.class, new StateRenderer()));
    list.add(new BG_TTemplate(DEV_IIF.TabJobCol.TableName.toString(), Loc.translate("devices.attribute.TABLE_NAME"), "", BG_TStringRule.class));
    list.add(new BG_TTemplate(DEV_IIF.TabJobCol.EstimatedCuttingTime.toString(), Loc.translate("devices.attribute.ESTIMATED_DURATION"), "", BG_TMeasureRule.class, new BG_TMeasureRuleRenderer(Unit.getSecondUnit())));
    list.add(new BG_TTemplate(DEV_IIF.TabJobCol.ActualCuttingTime.toString(), Loc.translate("devices.attribute.ACTUAL_DURATION"), "", BG_TMeasureRule.class,new BG_TMeasureRuleRenderer(Unit.getSecondUnit()) ));
    list.add(new BG_TTemplate(DEV_IIF.TabJobCol.CustomerID.toString(), Loc.translate("devices.attribute.CUSTOMER_ID"), "", BG_TStringRule.class));
    list.add(new BG_TTemplate(DEV_IIF.TabJobCol.CustomerName.toString(), Loc.translate("devices.attribute.CUSTOMER_NAME"), "", BG_TStringRule.class));
    list.add(new BG_TTemplate(DEV_IIF.TabJobCol.CuttingProfile.toString(), Loc.translate("devices.attribute.CUTTING_PROFILE"), "", BG_TStringRule.class));
    list.add(new BG_TTemplate(DEV_IIF.TabJobCol.ToolingPreset.toString(), Loc.translate("devices.attribute.TOOLING_PRESET"), "", BG_TStringRule.class));
    list.add(new BG_TTemplate(DEV_IIF.TabJobCol.Optimisation.toString(), Loc.translate("devices.attribute.OPTIMISATION"), "", BG_TStringRule.class));
    list.add(new BG_TTemplate(DEV_IIF.TabJobCol.ProductionSetup.toString(), Loc.translate("devices.attribute.PRODUCTION_SETUP"), "", BG_TStringRule.class));

    BG_TTemplate[] templates = new BG_TTemplate[list.size()];
    list.toArray(templates);

    return templates;
  }

  /**
   * Opens the advanced options as a modal dialog and keeps or discards the edits depending on
   * which button closed it.
   */
  private class AdvancedAction extends AbstractAction
  {
    public AdvancedAction()
    {
      super(Loc.translate("tabpanel.button.advanced"));
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
      // Show advanced options dialog
      Window window = SwingUtilities.getWindowAncestor(DEV_TExportKBHisPanel.this);

      // The transaction begins before the dialog content is built, so the new panel's fields read
      // and write the transactional view rather than the model directly.
      getTransactionalModel().beginTransaction();

      BG_TOptionDialog dialog = new BG_TOptionDialog(window);
      dialog.setModal(true);
      dialog.setTitle(Loc.translate("tabpanel.title.advancedoptions"));
      // A fresh panel is built for each opening, and its constructor loads the current values.
      dialog.setContent(new AdvancedOptionsPanel());
      dialog.getYesButton().setVisible(true);
      dialog.getCancelButton().setVisible(true);
      dialog.pack();
      dialog.pack();
      // Passing null centres the dialog on the screen.
      dialog.setLocationRelativeTo(null);
      // Because the dialog is modal, this call blocks until it closes, so getOption() below reads
      // the final choice.
      dialog.setVisible(true);

      // Commit or rollback transaction
      if (BG_TOptionPane.Option.YES.equals(dialog.getOption())) {
        getTransactionalModel().commit();
      }
      else {
        getTransactionalModel().rollback();
      }
    }
  }

  /**
   * Holds four fields bound to the transactional model under the keys COLUMNS, SORT_BY, SORT_ORDER
   * and MAX_RECORDS_PER_XML.
   */
  private class AdvancedOptionsPanel extends BG_TPageBox
  {
    private TGC_TSmartCombo mSortBy;
    private TGC_TSmartCombo mSortOrder;
    private TGC_TTemplateTextField mColumns;
    private TGC_TFormattedTemplateTextField mMaximumRecordsPerFile;

    public AdvancedOptionsPanel()
    {
      BG_TTemplate[] templates = getTemplates();

      // Multi-value field: the model stores comma-separated attribute keys and ColumnsFormat shows
      // them as captions; the placeholder text appears while it is empty.
      mColumns = new TGC_TTemplateTextField(getTransactionalModel(), "COLUMNS", mTemplateModel, true, new ColumnsSelectProvider(templates));
      mColumns.setDisplayName(Loc.translate("tabpanel.publishable.columns"));
      mColumns.setMultiValue(true);
      mColumns.setPlaceholderText(Loc.translate("tabpanel.placeholdertext.allcolumns"));
      mColumns.setFormat(new ColumnsFormat(templates));
      mColumns.setColumns(30);

      // Not editable, so only attribute keys listed by the data provider can be stored.
      mSortBy = new TGC_TSmartCombo(getTransactionalModel(), "SORT_BY", new ColumsDataProvider(templates), mTemplateModel.GetTName());
      mSortBy.setDisplayName(Loc.translate("tabpanel.publishable.sortby"));
      mSortBy.setEditable(false);
      // With the 21 templates above this allows 26 rows, so every choice fits without scrolling.
      mSortBy.setMaximumRowCount(templates.length + 5);

      // The stored values stay "Ascending" and "Descending" in every locale; the translated
      // captions are matched to them by index.
      Vector<String> orders = new Vector<String>(Arrays.asList(new String[]{"Ascending", "Descending"}));
      String[] localizedOrders = new String[]{Loc.translate("tabpanel.ascending"), Loc.translate("tabpanel.descending")};
      mSortOrder = new TGC_TSmartCombo(getTransactionalModel(), "SORT_ORDER", orders, localizedOrders, mTemplateModel.GetTName());
      mSortOrder.setDisplayName(Loc.translate("tabpanel.publishable.sortorder"));
      mSortOrder.setEditable(false);

      // Integer-only with a minimum of 1, so 0 or a fraction is rejected, while setAllowEmpty
      // below still lets the field be left blank.
      SN_TMeasureFormat format = new SN_TMeasureFormat(new Unit(), new Unit());
      format.setParseIntegerOnly(true);
      format.setMinimumValue(new Measure(1.0, new Unit()));
      mMaximumRecordsPerFile = new TGC_TFormattedTemplateTextField(getTransactionalModel(), "MAX_RECORDS_PER_XML", mTemplateModel);
      mMaximumRecordsPerFile.setDisplayName(Loc.translate("tabpanel.publishable.maximumrecordsperfile"));
      mMaximumRecordsPerFile.setFormat(format);
      mMaximumRecordsPerFile.setAllowEmpty(true);

      BG_TInfoPane columns = new BG_TInfoPane(mColumns.getScrollPane(), Loc.translate("tabpanel.info.columns"));
      BG_TInfoPane records = new BG_TInfoPane(mMaximumRecordsPerFile, Loc.translate("tabpanel.info.records"));

      TGC_TParameterGroup parameters = new TGC_TParameterGroup(true);

      this.add(new TGC_TParameterContainer(parameters, columns, Loc.translate("tabpanel.label.columns"), true));
      this.add(TGC_TParameterSeparator.createGradientSeparator());
      this.add(new TGC_TParameterContainer(parameters, mSortBy, Loc.translate("tabpanel.label.sortby")));
      this.add(new TGC_TParameterContainer(parameters, mSortOrder, Loc.translate("tabpanel.label.order")));
      this.add(TGC_TParameterSeparator.createGradientSeparator());
      this.add(new TGC_TParameterContainer(parameters, records, Loc.translate("tabpanel.label.maximumrecords"), true));

      // Loads the current model values into all four fields once the layout is in place.
      update();
    }

    public void update()
    {
      mSortBy.update();
      mSortOrder.update();
      mColumns.update();
      mMaximumRecordsPerFile.update();
    }
  }
  
  /**
   * The model behind the panel, with public parameters allowed.
   */
  private static class OptionsModel extends TGF_TDefaultOptionsModel
  {
    public OptionsModel()
    {
      this.setAllowPublicParameters(true);
    }
  }

  /**
   * Backs the column chooser with the same template list, showing one header, the column name.
   */
  private static class ColumnsSelectProvider extends TGC_TAbstractSelectProviderAdapter
  {
    public ColumnsSelectProvider(BG_TTemplate[] templates)
    {
      super(new ColumsDataProvider(templates));
    }

    public String getMessage()
    {
      return Loc.translate("tabpanel.message.selectoneoremorecolumns");
    }

    public String[] getAttributeNames()
    {
      return new String[]{Loc.translate("tabpanel.header.columnname")};
    }
  }

  /**
   * getChoices returns attribute keys and getLocalizedChoices returns captions, both in template
   * order, so index i of one matches index i of the other; the all flag is ignored.
   */
  private static class ColumsDataProvider extends TGC_TSmartCombo.TAbstractDataProvider
  {
    private BG_TTemplate[] mTemplates;

    public ColumsDataProvider(BG_TTemplate[] templates)
    {
      mTemplates = templates;
    }

    public Vector<?> getChoices(boolean all)
    {
      Vector<String> choices = new Vector<String>(mTemplates.length);

      for (BG_TTemplate template : mTemplates) {
        choices.add(template.getAttribute());
      }

      return choices;
    }

    public String[] getLocalizedChoices(boolean all)
    {
      String[] choices = new String[mTemplates.length];

      for (int i = 0; i < mTemplates.length; i++) {
        choices[i] = mTemplates[i].getName();
      }

      return choices;
    }
  }

  /**
   * Converts between the stored comma-separated attribute keys and the comma-separated captions
   * the user sees, one column at a time, through a BG_TChoiceFormat.
   */
  private class ColumnsFormat extends Format
  {
    private Format mDelegate;

    public ColumnsFormat(BG_TTemplate[] templates)
    {
      Object[] objects = new Object[templates.length];
      String[] captions = new String[templates.length];

      for (int i = 0; i < templates.length; i++) {
        BG_TTemplate template = templates[i];
        objects[i] = template.getAttribute();
        captions[i] = template.getName();
      }

      mDelegate = new BG_TChoiceFormat(objects, captions);
    }

    @Override
    public StringBuffer format(Object obj, StringBuffer buffer, FieldPosition pos)
    {
      // Anything other than a String, including null, leaves the buffer unchanged.
      if (!(obj instanceof String)) {
        return buffer;
      }

      // For example, "Name, Copies" splits into "Name" and " Copies", each is trimmed and mapped
      // to its caption, and the results are joined with commas. A comma is added whenever the
      // buffer is already non-empty, so text passed in the buffer beforehand also gets a comma
      // before the first column.
      String[] columns = obj.toString().split(",");

      for (String column : columns) {
        String text = column.trim();

        text = mDelegate.format(text);

        if (buffer.length() > 0) {
          buffer.append(",");
        }

        buffer.append(text);
      }

      return buffer;
    }

    @Override
    public Object parseObject(String str, ParsePosition pos)
    {
      // Each trimmed caption is parsed back to its attribute key; if parsing throws, the trimmed
      // text is kept as it is and the stack trace is printed, so one unknown name does not fail
      // the whole value.
      String[] columns = str.split(",");
      StringBuilder buffer = new StringBuilder();

      for (String column : columns) {
        String text = column.trim();
        Object obj = text;

        try {
          obj = mDelegate.parseObject(text);
        }
        catch (Throwable ex) {
          ex.printStackTrace();
        }

        if (buffer.length() > 0) {
          buffer.append(",");
        }

        buffer.append(obj.toString());
      }

      // Marks the whole string as consumed. For an empty string the index stays 0, which makes the
      // one-argument Format.parseObject throw ParseException.
      pos.setIndex(str.length());

      return buffer.toString();
    }
  }

  /**
   * Lists the two states with their icons and localized captions, matched by index.
   */
  private static class StateRenderer extends BG_TCompoundChoiceRuleRenderer
  {
    public StateRenderer()
    {
      super(new Object[]{"FINISHED", "ABORTED"},
          new Icon[]{
              BG_TImageIcon.LoadImageFor("status_successfully_done"),
              BG_TImageIcon.LoadImageFor("status_cancelled")},
          new String[]{Loc.translate("devices.tabjobhis.state.FINISHED"), Loc.translate("devices.tabjobhis.state.ABORTED")});
    }
  }
}
