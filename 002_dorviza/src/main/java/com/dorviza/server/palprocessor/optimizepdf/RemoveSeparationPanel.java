/*
 * Builds a settings card of four lists that pick separations to remove or keep, by ink name or by
 * printing method, each bound to its own option key in the shared options model. The name lists
 * are ink lists that receive the chain's input files on update. The printing-method lists are
 * one-column tables whose rows are edited in a modal dialog holding a single PRINTING_METHOD entry
 * in a Hashtable. Printing-method codes and their localized labels feed the table renderers, the
 * column type info and the dialog combo, paired by index. Remove lists sit in a row above keep
 * lists, and hasSettings() is true when any of the four options holds a non-empty Vector.
 */
package com.dorviza.server.palprocessor.optimizepdf;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_ITypeInfo;
import com.barco.bg.core.server.ticket.AT_TListType;
import com.barco.bg.core.server.ticket.AT_TPopupType;
import com.barco.bg.core.server.ui.general.BG_IFormatter;
import com.barco.bg.core.server.ui.general.BG_TChoiceFormat;
import com.barco.bg.core.server.ui.general.BG_TDefaultFormatter;
import com.barco.bg.core.server.ui.general.BG_TOptionDialog;
import com.barco.bg.core.server.ui.general.BG_TTitledContainer;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBoxLayout;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TTextTableCellRenderer;
import com.barco.bg.core.server.ui.tgc.TGC_TInkList;
import com.barco.bg.core.server.ui.tgc.TGC_TListTable;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.format.TGC_THashtableFormatterAdapter;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionsAdapter;

import java.awt.Window;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class RemoveSeparationPanel extends ICardPanel
{
    /**
     * Option keys, used both to bind the lists and to test them in hasSettings.
     */
    static final String OPTION_REMOVE_SEPARATIONS_BY_NAME = "OPTPDF_REMOVE_SEPARATIONS_BY_NAME";
    static final String OPTION_KEEP_SEPARATIONS_BY_NAME = "OPTPDF_KEEP_SEPARATIONS_BY_NAME";
    static final String OPTION_REMOVE_SEPARATIONS_BY_PRINTING_METHOD = "OPTPDF_REMOVE_SEPARATIONS_BY_PRINTING_METHOD";
    static final String OPTION_KEEP_SEPARATIONS_BY_PRINTING_METHOD = "OPTPDF_KEEP_SEPARATIONS_BY_PRINTING_METHOD";

    private TGC_TInkList mRemoveInksByName;
    private TGC_TInkList mKeepInksByName;
    private TGC_TListTable mRemoveInksByPrintingMethod;
    private TGC_TListTable mKeepInksByPrintingMethod;

    public RemoveSeparationPanel(TGF_TAbstractOptionsModel model, SN_TModel snModel)
    {
        super(model, snModel);

        // Both name lists get their names object from snModel, support drag-and-drop reordering
        // within the list, and show ten rows.
        mRemoveInksByName = new TGC_TInkList(getModel(), 
            OPTION_REMOVE_SEPARATIONS_BY_NAME, snModel.GetTName());
        mRemoveInksByName.setInnerDragAndDropEnabled(true);
        mRemoveInksByName.setDisplayName(Loc.translate("optpdf.publishable.REMOVE_SEPARATIONS_BY_NAME"));
        mRemoveInksByName.setVisibleRowCount(10);

        mKeepInksByName = new TGC_TInkList(getModel(), 
            OPTION_KEEP_SEPARATIONS_BY_NAME, snModel.GetTName());
        mKeepInksByName.setInnerDragAndDropEnabled(true);
        mKeepInksByName.setDisplayName(Loc.translate("optpdf.publishable.KEEP_SEPARATIONS_BY_NAME"));
        mKeepInksByName.setVisibleRowCount(10);

        // Each printing-method table gets its own editor, a hidden header and one column; the
        // titled container around it names the list instead.
        mRemoveInksByPrintingMethod = new TGC_TListTable(getModel(), 
            OPTION_REMOVE_SEPARATIONS_BY_PRINTING_METHOD);
        mRemoveInksByPrintingMethod.setInnerDragAndDropEnabled(true);
        mRemoveInksByPrintingMethod.setVisibleRowCount(10);
        mRemoveInksByPrintingMethod.setEditor(new ByPrintingMethodEditor(true));
        mRemoveInksByPrintingMethod.getTable().setTableHeader(null);
        mRemoveInksByPrintingMethod.setColumnCount(1);
        // getPrintingMethodFormatter declares Exception, so a failure is printed and construction
        // goes on without this renderer.
        try
        {
            // Renders each row's PRINTING_METHOD entry through a choice format that maps codes to
            // their localized labels.
            mRemoveInksByPrintingMethod.setCellRenderer(0, new SN_TTextTableCellRenderer(snModel, 
                new TGC_THashtableFormatterAdapter("PRINTING_METHOD", getPrintingMethodFormatter())));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            // Declares the single PRINTING_METHOD column with a translated header and a popup
            // whose labels and codes come from the same two lookups as the renderer.
            mRemoveInksByPrintingMethod.setTypeInfo(new AT_TListType(
                new Vector(Arrays.asList(new String[] { "PRINTING_METHOD" })),
                new Vector(Arrays.asList(new String[] { Loc.translate("optpdf.header.PRINTING_METHOD") })),
                new Vector(Arrays.asList(new AT_ITypeInfo[] {  new AT_TPopupType(
                    getLocalizedPrintingMethods(),
                    new Vector(Arrays.asList(getPrintingMethods())),
                    true)}))));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        mRemoveInksByPrintingMethod.setDisplayName(Loc.translate(
            "optpdf.publishable.REMOVE_SEPARATIONS_BY_PRINTING_METHOD"));

        // Set up like the remove table; the editor flag false only changes the dialog title, which
        // reads "keep" instead of "remove".
        mKeepInksByPrintingMethod = new TGC_TListTable(getModel(), 
            OPTION_KEEP_SEPARATIONS_BY_PRINTING_METHOD);
        mKeepInksByPrintingMethod.setInnerDragAndDropEnabled(true);
        mKeepInksByPrintingMethod.setVisibleRowCount(10);
        mKeepInksByPrintingMethod.setEditor(new ByPrintingMethodEditor(false));
        mKeepInksByPrintingMethod.getTable().setTableHeader(null);
        mKeepInksByPrintingMethod.setColumnCount(1);
        try
        {
            mKeepInksByPrintingMethod.setCellRenderer(0, new SN_TTextTableCellRenderer(snModel, 
                new TGC_THashtableFormatterAdapter("PRINTING_METHOD", getPrintingMethodFormatter())));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            mKeepInksByPrintingMethod.setTypeInfo(new AT_TListType(
                new Vector(Arrays.asList(new String[] { "PRINTING_METHOD" })),
                new Vector(Arrays.asList(new String[] { Loc.translate("optpdf.header.PRINTING_METHOD") })),
                new Vector(Arrays.asList(new AT_ITypeInfo[] {  new AT_TPopupType(
                    getLocalizedPrintingMethods(),
                    new Vector(Arrays.asList(getPrintingMethods())),
                    true)}))));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        mKeepInksByPrintingMethod.setDisplayName(Loc.translate(
            "optpdf.publishable.KEEP_SEPARATIONS_BY_PRINTING_METHOD"));

        //
        // layout panel
        //

        BG_TTitledContainer removeByNameContainer = new BG_TTitledContainer(Loc.translate(
            "optpdf.action.REMOVE_SEPARATIONS_BY_NAME"), mRemoveInksByName);
        BG_TTitledContainer removeByPrintingMethodContainer = new BG_TTitledContainer(Loc.translate(
            "optpdf.action.REMOVE_SEPARATIONS_BY_PRINTING_METHOD"), mRemoveInksByPrintingMethod);
        BG_TTitledContainer keepByNameContainer = new BG_TTitledContainer(Loc.translate(
            "optpdf.action.KEEP_SEPARATIONS_BY_NAME"), mKeepInksByName);
        BG_TTitledContainer keepByPrintingMethodContainer = new BG_TTitledContainer(Loc.translate(
            "optpdf.action.KEEP_SEPARATIONS_BY_PRINTING_METHOD"), mKeepInksByPrintingMethod);

        // Lays out the remove row horizontally, name list first, then a 10-pixel gap and the
        // method list; non-opaque so the parent's background shows through.
        JPanel removePanel = new JPanel();
        removePanel.setLayout(new BoxLayout(removePanel, BoxLayout.LINE_AXIS));
        removePanel.setOpaque(false);
        removePanel.add(removeByNameContainer);
        removePanel.add(Box.createHorizontalStrut(10));
        removePanel.add(removeByPrintingMethodContainer);

        JPanel keepPanel = new JPanel();
        keepPanel.setLayout(new BoxLayout(keepPanel, BoxLayout.LINE_AXIS));
        keepPanel.setOpaque(false);
        keepPanel.add(keepByNameContainer);
        keepPanel.add(Box.createHorizontalStrut(10));
        keepPanel.add(keepByPrintingMethodContainer);

        TGC_TParameterGroup group = new TGC_TParameterGroup(true);
        // Both rows share one parameter group and have no label.
        TGC_TParameterContainer removeGroupContainer = new TGC_TParameterContainer(group, 
            removePanel, null, 2);
        TGC_TParameterContainer keepGroupContainer = new TGC_TParameterContainer(group, 
            keepPanel, null, 2);

        BG_TPageBoxLayout layout = new BG_TPageBoxLayout();

        // Each row is registered with the layout under "Both" before it is added, and a 5-pixel
        // strut separates the remove row from the keep row.
        setLayout(layout);
        layout.addLayoutComponent(removeGroupContainer, "Both");
        add(removeGroupContainer);
        add(Box.createVerticalStrut(5));
        layout.addLayoutComponent(keepGroupContainer, "Both");
        add(keepGroupContainer);
    }

    /**
     * All four lists refresh from the model. Chain inputs are passed only to the name lists, and
     * only when inputs are present; a null or empty array passes nothing.
     */
    public void update()
    {
        mRemoveInksByName.update();
        mKeepInksByName.update();
        mRemoveInksByPrintingMethod.update();
        mKeepInksByPrintingMethod.update();

        BG_TFileInfo[] inputs = getModel().getChainInputs();
        if (inputs != null && inputs.length > 0)
        {
            mRemoveInksByName.setInputs(inputs);
            mKeepInksByName.setInputs(inputs);
        }
    }

    public String getTitle()
    {
        return Loc.translate("optpdf.list.REMOVE_SEPARATIONS");
    }

    /**
     * A missing option, or one that is not a Vector, counts as empty. Example: a remove-by-name
     * Vector of size 2 returns true without checking the other three.
     */
    public boolean hasSettings()
    {
        if (getModel().getOption(OPTION_REMOVE_SEPARATIONS_BY_NAME) instanceof Vector)
        {
            Vector v = (Vector)getModel().getOption(OPTION_REMOVE_SEPARATIONS_BY_NAME);
            if (v.size() > 0) return true;
        }
        if (getModel().getOption(OPTION_KEEP_SEPARATIONS_BY_NAME) instanceof Vector)
        {
            Vector v = (Vector)getModel().getOption(OPTION_KEEP_SEPARATIONS_BY_NAME);
            if (v.size() > 0) return true;
        }
        if (getModel().getOption(OPTION_REMOVE_SEPARATIONS_BY_PRINTING_METHOD) instanceof Vector)
        {
            Vector v = (Vector)getModel().getOption(OPTION_REMOVE_SEPARATIONS_BY_PRINTING_METHOD);
            if (v.size() > 0) return true;
        }
        if (getModel().getOption(OPTION_KEEP_SEPARATIONS_BY_PRINTING_METHOD) instanceof Vector)
        {
            Vector v = (Vector)getModel().getOption(OPTION_KEEP_SEPARATIONS_BY_PRINTING_METHOD);
            if (v.size() > 0) return true;
        }

        return false;
    }

    /**
     * editValue opens a modal dialog and returns its Hashtable after it closes, or null if it was
     * cancelled; a null input value is treated as a new entry.
     */
    private class ByPrintingMethodEditor implements TGC_TListTable.Editor 
    {
        boolean mIsRemove;
        ByPrintingMethodEditor(boolean isRemove)
        {
            mIsRemove = isRemove;
        }

        public Hashtable<String, Object> editValue(Window owner, Hashtable<String, Object> value)
        {
            ByPrintingMethodDialog dialog = new ByPrintingMethodDialog(owner, mIsRemove, value);
            // Because the dialog is modal, setVisible blocks until it is dismissed, so getValue
            // reads the final state.
            dialog.setModal(true);
            dialog.setVisible(true);

            return dialog.getValue();
        }
    }

    /**
     * Choices and labels are paired by index; an exception from either lookup propagates to the
     * caller.
     */
    private BG_IFormatter<Object> getPrintingMethodFormatter() throws Exception
    {
        String[] choices = getPrintingMethods();
        String[] labels = getLocalizedPrintingMethods();
        return new BG_TDefaultFormatter(
            new BG_TChoiceFormat(choices, labels));
    }

    /**
     * Edits one row: the combo is bound to mValue under PRINTING_METHOD through an options
     * adapter, and mValue is what the editor returns.
     */
    private class ByPrintingMethodDialog extends BG_TOptionDialog
    {
        private boolean mIsRemove;

        private Hashtable<String, Object> mValue;
        private TGC_TSmartCombo mPrintingMethod;

        public ByPrintingMethodDialog(
            Window window, boolean remove, Hashtable<String, Object> value)
        {
            super(window);
            mIsRemove = remove;
            initialize(value);
        }

        /**
         * Clearing mValue makes getValue return null, so the editor can tell a cancel from a
         * confirm.
         */
        public void cancel()
        {
            mValue = null;

            super.cancel();
        }

        private void initialize(Hashtable<String, Object> value)
        {
            setModal(true);
            setTitle(Loc.translate("optpdf.title." + 
                (mIsRemove ? "REMOVE_SEPARATION" : "KEEP_SEPARATION")));
            mValue = value;
            // A null value means a new entry, seeded with the code "unknown" so the combo has a
            // value to show.
            if (mValue == null)
            {
                mValue = new Hashtable<>();
                mValue.put("PRINTING_METHOD", "unknown");
            }
            TGF_TOptionsAdapter adapter = new TGF_TOptionsAdapter(mValue);
            try
            {
                mPrintingMethod = new TGC_TSmartCombo(adapter, 
                    "PRINTING_METHOD", new Vector(Arrays.asList(getPrintingMethods())), 
                    getLocalizedPrintingMethods(), getSNModel().GetTName());
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // Fallback with no choices, so the dialog still opens when the printing-method
                // lookup fails.
                mPrintingMethod = new TGC_TSmartCombo(adapter,
                    "PRINTING_METHOD", new Vector(), new String[0], getSNModel().GetTName());
            }

            TGC_TParameterGroup group = new TGC_TParameterGroup(true);
            JPanel content = new JPanel();
            content.setLayout(new BoxLayout(content, BoxLayout.PAGE_AXIS));
            content.add(new TGC_TParameterContainer(group, 
                mPrintingMethod, Loc.translate("optpdf.label.PRINTING_METHOD"), true));
            content.add(Box.createVerticalGlue());

            setContent(content);
            // Syncs the combo from mValue once the content is in place.
            update();

            // Replace Yes Button by Add Button
            if (value == null)
            {
                getYesButton().setText(Loc.translate("applications.caption.ADD"));
            }

            getYesButton().setVisible(true);
            getCancelButton().setVisible(true);

            // pack sizes the dialog to its content, which then becomes the minimum size; a null
            // reference centres the dialog on screen.
            pack();
            setMinimumSize(getSize());
            setLocationRelativeTo(null);
        }

        private Hashtable<String, Object> getValue()
        {
            return mValue;
        }

        private void update()
        {
            mPrintingMethod.update();
        }
    }
}
