/*
 * Provides the "separations" card of the options panel. It holds a three-column table of rename
 * rules (old separation name, new name, new book), three ink lists for reorder, convert and
 * no-convert, and a combo box for the spot colour lookup mode. Each widget is bound to one
 * prefixed option key in the shared model. update() reloads every widget from the model and, when
 * there are chain input files, passes them to the ink lists. Rename rows are edited in a modal
 * RenameInksDialog that works on one Hashtable per row and returns null when cancelled.
 * hasSettings() drives the list checkmark and checks only the rename, reorder and convert options.
 */
package com.dorviza.server.palprocessor.optimizepdf;

import com.barco.bg.core.color.cms.javaproxy.CMS_TProxy;
import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_ITypeInfo;
import com.barco.bg.core.server.ticket.AT_TListType;
import com.barco.bg.core.server.ticket.AT_TSimpleType;
import com.barco.bg.core.server.ui.general.BG_IFormatter;
import com.barco.bg.core.server.ui.general.BG_TOptionDialog;
import com.barco.bg.core.server.ui.general.BG_TTitledContainer;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TTextTableCellRenderer;
import com.barco.bg.core.server.ui.tgc.TGC_TComboBox;
import com.barco.bg.core.server.ui.tgc.TGC_TInkList;
import com.barco.bg.core.server.ui.tgc.TGC_TListTable;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartInkCombo;
import com.barco.bg.core.server.ui.tgc.format.TGC_THashtableFormatterAdapter;
import com.barco.bg.core.server.ui.tgc.format.TGC_TTextFieldFormatter;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterBox;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionsAdapter;

import java.awt.Dimension;
import java.awt.Window;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class OptimizeSeparationPanel extends ICardPanel
{
    /**
     * Option keys are the shared prefix plus a suffix; this one becomes
     * "OPTPDF_RENAME_SEPARATIONS".
     */
    static final String        OPTION_RENAME_SEPARATIONS     = OptimizePDFPanel.sOptionPrefix + "RENAME_SEPARATIONS";
    static final String        OPTION_REORDER_SEPARATIONS    = OptimizePDFPanel.sOptionPrefix + "REORDER_SEPARATIONS";
    static final String        OPTION_CONVERT_INKS           = OptimizePDFPanel.sOptionPrefix + "CONVERT_INKS";
    static final String        OPTION_NOCONVERT_INKS         = OptimizePDFPanel.sOptionPrefix + "NOCONVERT_INKS";
    static final String        OPTION_SPOT_COLOR_LOOKUP_MODE = OptimizePDFPanel.sOptionPrefix
            + "SPOT_COLOR_LOOKUP_MODE";

    /**
     * These are the values stored under OPTION_SPOT_COLOR_LOOKUP_MODE; the combo's translated
     * labels are given in the same order, so index 0 maps to the ink-book mode and index 1 to the
     * job mode.
     */
    static final String        SPOT_COLOR_LOOKUP_MODE_INK_BOOK = "SPOTS_IN_INK_BOOK";
    static final String        SPOT_COLOR_LOOKUP_MODE_JOB      = "SPOTS_IN_JOB";

    /**
     * Field initializers run after the super constructor, so getModel() already returns the model
     * passed to ICardPanel here.
     */
    private TGC_TListTable    mRenameInks = new TGC_TListTable(
                                                      getModel(),
                                                      OPTION_RENAME_SEPARATIONS);

    private TGC_TInkList      mReorderInks;
    private TGC_TInkList      mConvertInks;
    private TGC_TInkList      mNoConvertInks;
    private TGC_TComboBox     mSpotColorLookupMode;

    public OptimizeSeparationPanel(TGF_TAbstractOptionsModel aModel, SN_TModel aSNModel)
    {
        super(aModel, aSNModel);

        // Each table row is a Hashtable keyed by RENAME_SEPARATION_FROM, RENAME_SEPARATION_TO and
        // RENAME_BOOK_TO, matching the three columns in order.
        mRenameInks.setInnerDragAndDropEnabled(true);
        mRenameInks.setEditor(new RenameInksEditor());
        mRenameInks.setColumnCount(3);
        mRenameInks.setColumnName(0, Loc.translate("optpdf.header.renameink.OLD_SEPARATION_NAME"));
        mRenameInks.setColumnName(1, Loc.translate("optpdf.header.renameink.NEW_SEPARATION_NAME"));
        mRenameInks.setColumnName(2, Loc.translate("optpdf.header.renameink.NEW_SEPARATION_BOOK"));
        // Each renderer pulls its column's key out of the row Hashtable and formats the value as
        // text resolved through the smart-name model.
        mRenameInks.setCellRenderer(0, new SN_TTextTableCellRenderer(aSNModel,
                new TGC_THashtableFormatterAdapter("RENAME_SEPARATION_FROM", new TGC_TTextFieldFormatter())));
        mRenameInks.setCellRenderer(1, new SN_TTextTableCellRenderer(aSNModel,
                new TGC_THashtableFormatterAdapter("RENAME_SEPARATION_TO", new TGC_TTextFieldFormatter())));
        mRenameInks.setCellRenderer(2, new SN_TTextTableCellRenderer(aSNModel,
                new TGC_THashtableFormatterAdapter("RENAME_BOOK_TO", new TGC_TTextFieldFormatter())));
        // The type info is three parallel vectors: keys, translated headers and value types. Entry
        // i in each vector describes column i, so the three must stay the same length and order.
        mRenameInks.setTypeInfo(new AT_TListType(
                new Vector<String>(Arrays
                        .asList(new String[] { "RENAME_SEPARATION_FROM", "RENAME_SEPARATION_TO", "RENAME_BOOK_TO" })),
                new Vector<String>(Arrays.asList(new String[] {
                        Loc.translate("optpdf.header.renameink.OLD_SEPARATION_NAME"),
                        Loc.translate("optpdf.header.renameink.NEW_SEPARATION_NAME"),
                        Loc.translate("optpdf.header.renameink.NEW_SEPARATION_BOOK") })),
                new Vector<AT_ITypeInfo>(Arrays.asList(new AT_ITypeInfo[] {
                        new AT_TSimpleType(AT_TSimpleType.Type.SeparationName, true),
                        new AT_TSimpleType(AT_TSimpleType.Type.SeparationName, true),
                        new AT_TSimpleType(AT_TSimpleType.Type.String, true)
                }))));
        mRenameInks.setDisplayName(Loc.translate("optpdf.publishable.RENAME_SEPARATIONS"));
        mRenameInks.setAllowPublicParameterSupport(true);

        // The ink lists use the template name from the shared smart-name model, like the rename
        // renderers.
        mReorderInks = new TGC_TInkList(getModel(), OPTION_REORDER_SEPARATIONS, aSNModel.GetTName());
        mReorderInks.setInnerDragAndDropEnabled(true);
        mReorderInks.setDisplayName(Loc.translate("optimizepdf.public.ReorderSeparations"));

        mConvertInks = new TGC_TInkList(getModel(), OPTION_CONVERT_INKS, aSNModel.GetTName());
        mConvertInks.setInnerDragAndDropEnabled(true);
        mConvertInks.setDisplayName(Loc.translate("optpdf.publishable.CONVERT_SEPARATIONS"));

        mNoConvertInks = new TGC_TInkList(getModel(), OPTION_NOCONVERT_INKS, aSNModel.GetTName());
        mNoConvertInks.setInnerDragAndDropEnabled(true);
        mNoConvertInks.setDisplayName(Loc.translate("optpdf.publishable.NOCONVERT_SEPARATIONS"));
        
        mSpotColorLookupMode = new TGC_TComboBox(getModel(), OPTION_SPOT_COLOR_LOOKUP_MODE, 
                new Vector<String>(Arrays.asList(new String[] { SPOT_COLOR_LOOKUP_MODE_INK_BOOK,  SPOT_COLOR_LOOKUP_MODE_JOB })), 
                new String[] { Loc.translate("optpdf.SPOTS_IN_INK_BOOK"), Loc.translate("optpdf.SPOTS_IN_JOB")});
        mSpotColorLookupMode.setDisplayName(Loc.translate("optpdf.publishable.SPOT_COLOR_LOOKUP_MODE"));

        Dimension lPreferredSize = mConvertInks.getPreferredSize();
        lPreferredSize.width *= 2;

        BG_TTitledContainer lRenameContainer = new BG_TTitledContainer(Loc.translate("optpdf.action.RENAME_SEPARATIONS"),
                mRenameInks);
        BG_TTitledContainer lReorderContainer = new BG_TTitledContainer(Loc.translate("optimizepdf.panel.ReorderSeparations"),
                mReorderInks);
        BG_TTitledContainer lConvertContainer = new BG_TTitledContainer(Loc.translate("optpdf.action.CONVERT_SEPARATIONS"),
                mConvertInks);
        BG_TTitledContainer lNoConvertContainer = new BG_TTitledContainer(
                Loc.translate("optpdf.action.NOCONVERT_SEPARATIONS"), mNoConvertInks);

        // The convert container takes the no-convert container's preferred size so the two lists
        // in the second row are laid out at the same size.
        lConvertContainer.setPreferredSize(lNoConvertContainer.getPreferredSize());

        // The first row pairs rename with reorder; the second row below pairs convert with
        // no-convert.
        JPanel lPanel1 = new JPanel();
        lPanel1.setOpaque(false);
        lPanel1.setLayout(new BoxLayout(lPanel1, BoxLayout.LINE_AXIS));
        lPanel1.add(lRenameContainer);
        lPanel1.add(Box.createHorizontalStrut(10));
        lPanel1.add(lReorderContainer);

        JPanel lPanel2 = new JPanel();
        lPanel2.setOpaque(false);
        lPanel2.setLayout(new BoxLayout(lPanel2, BoxLayout.LINE_AXIS));
        lPanel2.add(lConvertContainer);
        lPanel2.add(Box.createHorizontalStrut(10));
        lPanel2.add(lNoConvertContainer);

        TGC_TParameterBox lSpotColorLookupBox = new TGC_TParameterBox();
        lSpotColorLookupBox.add(new JLabel(Loc.translate("optpdf.label.SPOT_COLOR_LOOKUP_MODE")));
        lSpotColorLookupBox.add(Box.createHorizontalStrut(10));
        lSpotColorLookupBox.add(mSpotColorLookupMode);

        
        TGC_TParameterGroup lSpotColorLookupGroup = new  TGC_TParameterGroup(true);
        TGC_TParameterContainer lSpotColorLookupContainer = new TGC_TParameterContainer(lSpotColorLookupGroup, lSpotColorLookupBox, null, false);
        
        
        this.setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        this.add(lPanel1);
        this.add(TGC_TParameterSeparator.createGradientSeparator());
        this.add(lPanel2);
        this.add(Box.createVerticalStrut(5));
        this.add(lSpotColorLookupContainer);
        // Trailing glue takes the spare vertical space so the content stays at the top of the
        // card.
        this.add(Box.createVerticalGlue());
    }

    @Override
    public void update()
    {
        mRenameInks.update();
        mReorderInks.update();
        mConvertInks.update();
        mNoConvertInks.update();
        mSpotColorLookupMode.update();
        
        // Chain inputs are passed on only when present; a null or empty array leaves the ink lists
        // with whatever inputs they had before.
        BG_TFileInfo[] lChainInputs = getModel().getChainInputs();

        if (lChainInputs != null && lChainInputs.length > 0)
        {
            mReorderInks.setInputs(lChainInputs);
            mConvertInks.setInputs(lChainInputs);
            mNoConvertInks.setInputs(lChainInputs);
        }
    }

    @Override
    public String getTitle()
    {
        return Loc.translate("optpdf.list.SEPARATIONS");
    }

    @Override
    public boolean hasSettings()
    {
        // instanceof is false for null, so a missing option counts as no setting without a null
        // check.
        if (getModel().getOption(OPTION_RENAME_SEPARATIONS) instanceof Vector<?>)
        {
            Vector<?> lVec = (Vector<?>) getModel().getOption(OPTION_RENAME_SEPARATIONS);
            if (lVec.size() > 0)
                return true;
        }

        if (getModel().getOption(OPTION_REORDER_SEPARATIONS) instanceof Vector<?>)
        {
            Vector<?> lVec = (Vector<?>) getModel().getOption(OPTION_REORDER_SEPARATIONS);
            if (lVec.size() > 0)
                return true;
        }

        if (getModel().getOption(OPTION_CONVERT_INKS) instanceof Vector<?>)
        {
            Vector<?> lVec = (Vector<?>) getModel().getOption(OPTION_CONVERT_INKS);
            if (lVec.size() > 0)
                return true;
        }

        // The no-convert list and the lookup mode are not checked, so they alone never turn on the
        // checkmark.
        return false;
    }

    private class RenameInksEditor implements TGC_TListTable.Editor
    {
        @Override
        public Hashtable<String, Object> editValue(Window aParent, Hashtable<String, Object> aValue)
        {
            // The dialog is modal, so setVisible blocks until it closes. getValue then returns the
            // edited row, or null after cancel.
            RenameInksDialog lDialog = new RenameInksDialog(aParent, aValue);
            lDialog.setModal(true);
            lDialog.setVisible(true);
            return lDialog.getValue();
        }
    }

    private class RenameInksDialog extends BG_TOptionDialog
    {
        private Hashtable<String, Object> mValue;
        private TGC_TSmartInkCombo        mOldInkName;
        private TGC_TSmartInkCombo        mNewInkName;
        private TGC_TSmartCombo           mNewBookName;

        public RenameInksDialog(Window aParent, Hashtable<String, Object> aValue)
        {
            super(aParent);
            initialize(aValue);
        }

        @Override
        public void cancel()
        {
            // Clearing the value before the base cancel makes getValue return null, which tells
            // the caller to discard the edit.
            mValue = null;
            super.cancel();
        }

        private void initialize(Hashtable<String, Object> aValue)
        {
            this.setModal(true);
            this.setTitle(Loc.translate("optpdf.title.RENAME_SEPARATIONS"));

            // A null aValue means a new row is being added; it starts with empty strings for all
            // three keys, and the Yes button is relabelled "Add" further down.
            mValue = aValue;
            if (mValue == null)
            {
                mValue = new Hashtable<String, Object>();
                mValue.put("RENAME_SEPARATION_FROM", "");
                mValue.put("RENAME_SEPARATION_TO", "");
                mValue.put("RENAME_BOOK_TO", "");
            }

            // The combos are bound to the row's keys through this adapter over mValue, so the
            // returned mValue carries the edits.
            TGF_TOptionsAdapter lAdapter = new TGF_TOptionsAdapter(mValue);
            CMS_TProxy lCMSProxy = OptimizeSeparationPanel.this.getCMSProxy();
            mOldInkName = new TGC_TSmartInkCombo(lAdapter, "RENAME_SEPARATION_FROM",
                    OptimizeSeparationPanel.this.getSNModel().GetTName(), lCMSProxy);
            mOldInkName.setColumns(25);
            mNewInkName = new TGC_TSmartInkCombo(lAdapter, "RENAME_SEPARATION_TO",
                    OptimizeSeparationPanel.this.getSNModel().GetTName(), lCMSProxy);
            mNewInkName.setColumns(25);

            Vector<String> lBGNames = new Vector<String>();
            Vector<String> lGUINames = new Vector<String>();
            try
            {
                // If the book list cannot be fetched, the stack trace is printed and both vectors
                // stay empty, so only the blank entry added below is offered.
                Hashtable lListOfBooks = lCMSProxy.GetListOfBooksEx();
                lBGNames.addAll((Vector<String>) lListOfBooks.get("BGNames"));
                lGUINames.addAll((Vector<String>) lListOfBooks.get("GUINames"));
            }
            catch (Exception aEx)
            {
                aEx.printStackTrace();
            }
            // A blank first entry lets the user choose no book; the stored "" and the label " "
            // share index 0, which keeps the value and label vectors aligned.
            lBGNames.add(0, "");
            lGUINames.add(0, " ");
            String[] lGUINameCopy = new String[lGUINames.size()];
            lGUINames.toArray(lGUINameCopy);
            mNewBookName = new TGC_TSmartCombo(lAdapter, "RENAME_BOOK_TO", lBGNames, lGUINameCopy,
                    OptimizeSeparationPanel.this.getSNModel().GetTName());
            mNewBookName.setColumns(25);

            TGC_TParameterGroup lGroup = new TGC_TParameterGroup(true);

            JPanel lPanel = new JPanel();
            lPanel.setLayout(new BoxLayout(lPanel, BoxLayout.PAGE_AXIS));

            lPanel.add(new TGC_TParameterContainer(lGroup, mOldInkName, Loc
                    .translate("optpdf.label.OLD_SEPARATION_NAME"), true));
            lPanel.add(new TGC_TParameterContainer(lGroup, mNewInkName, Loc
                    .translate("optpdf.label.NEW_SEPARATION_NAME"), true));
            lPanel.add(new TGC_TParameterContainer(lGroup, mNewBookName, Loc
                    .translate("optpdf.label.NEW_SEPARATION_BOOK"), true));

            lPanel.add(Box.createVerticalGlue());

            this.setContent(lPanel);
            // The widgets are filled from mValue and the chain inputs before pack(), so the dialog
            // is sized to its content.
            update();

            if (aValue == null)
            {
                getYesButton().setText(Loc.translate("applications.caption.ADD"));
            }

            getYesButton().setVisible(true);
            getCancelButton().setVisible(true);

            this.pack();
            // The packed size becomes the minimum, so the dialog cannot be shrunk below its
            // content, and passing null to setLocationRelativeTo centres it on the screen.
            this.setMinimumSize(this.getSize());
            this.setLocationRelativeTo(null);
        }

        private Hashtable<String, Object> getValue()
        {
            return mValue;
        }

        private void update()
        {
            mOldInkName.update();
            mNewInkName.update();
            mNewBookName.update();
            // After each combo reloads its value from the adapter, both ink name combos are given
            // the model's chain input files.
            BG_TFileInfo[] lChainInputs = OptimizeSeparationPanel.this.getModel().getChainInputs();
            mOldInkName.update(lChainInputs);
            mNewInkName.update(lChainInputs);
        }
    }
}
