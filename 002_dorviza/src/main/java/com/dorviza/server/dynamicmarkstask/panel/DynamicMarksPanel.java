/*
 * Builds the options panel for a dynamic marks task. It holds up to three checkboxes tied to
 * ticket options, followed by a two-column table bound to the MarkSets option, where each row
 * holds a MarkSet name and an AddTo page choice. Rows are added and edited in a modal dialog,
 * which fetches the mark set list from the marks server each time it opens. The panel, its widgets
 * and the dialog share one options model and one template-name model, and the widgets reload their
 * values from the model when update is called. A static helper rewrites legacy ticket options into
 * string values and fills in missing defaults.
 */
package com.dorviza.server.dynamicmarkstask.panel;

import com.barco.bg.core.marks.server.MARKS_TProxy;
import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.ticket.AT_ITypeInfo;
import com.barco.bg.core.server.ticket.AT_TListType;
import com.barco.bg.core.server.ticket.AT_TPopupType;
import com.barco.bg.core.server.ticket.AT_TRPCType;
import com.barco.bg.core.server.ui.general.BG_IFormatter;
import com.barco.bg.core.server.ui.general.BG_IFreeable;
import com.barco.bg.core.server.ui.general.BG_TOptionDialog;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBox;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TTextTableCellRenderer;
import com.barco.bg.core.server.ui.tgc.TGC_TComboBox;
import com.barco.bg.core.server.ui.tgc.TGC_TListTable;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateCheckBox;
import com.barco.bg.core.server.ui.tgc.format.TGC_THashtableFormatterAdapter;
import com.barco.bg.core.server.ui.tgc.format.TGC_TTextFieldFormatter;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionsAdapter;

import java.awt.Dimension;
import java.awt.Window;
import java.text.Collator;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class DynamicMarksPanel extends BG_TPageBox implements BG_IFreeable {
    /**
     * Option keys under which the panel reads and writes values in the options model; sUpdateMarks
     * is only read and removed, by convertTicketParameters.
     */
    public static final String sMarkSets         = "MarkSets";
    public static final String sReplaceMarks     = "ReplaceMarks";
    public static final String sOptimizeOutput   = "OptimizeOutput";
    public static final String sAdjustMediaBox   = "AdjustMediaBox";
    public static final String sUpdateMarks      = "UpdateMarks"; // deprecated; replaced by sOptimizeOutput

    /**
     * True from construction, or from a rebuild in update, until BGFree; update runs initialize
     * again when it is false.
     */
    private boolean            mInitialized;
    /**
     * Each checkbox stays null unless its matching show flag was set, so update checks each one
     * for null before use.
     */
    private TGC_TTemplateCheckBox mReplaceMarks;
    private TGC_TTemplateCheckBox mOptimizeOutput;
    private TGC_TTemplateCheckBox mAdjustMediaBox;
    private TGC_TListTable        mMarkSets;
    /**
     * Template-name model built from the options model's template names and shared by the
     * checkboxes, the table renderers and the dialog's smart combo.
     */
    private SN_TModel             mTemplateModel;

    private TGF_TAbstractOptionsModel mModel;
    /**
     * Visibility flags fixed at construction; initialize reads them to decide which checkboxes to
     * create.
     */
    private boolean                   mShowReplaceMarks;
    private boolean                   mShowOptimizeOutput;
    private boolean                   mShowAdjustMediaBox;

    /**
     * Creates a new panel for the dynamic marks task 
     * @param showReplaceMarks replace mark set checkbox will be visible when this parameter is set
     * @param showOptimizeOutput optimize output checkbox will be visible when this parameter is set
     */
    public DynamicMarksPanel(TGF_TAbstractOptionsModel model, boolean showReplaceMarks, boolean showOptimizeOutput) {
        // Delegates with the adjust media box checkbox hidden.
        this(model, showReplaceMarks, showOptimizeOutput, false);
    }

    /**
     * Creates a new panel for the dynamic marks task 
     * @param showReplaceMarks replace mark set checkbox will be visible when this parameter is set
     * @param showOptimizeOutput optimize output checkbox will be visible when this parameter is set
     * @param showAdjustMediaBox adjust media box checkbox will be visible when this parameter is set
     */
    public DynamicMarksPanel(TGF_TAbstractOptionsModel model, boolean showReplaceMarks, boolean showOptimizeOutput,
            boolean showAdjustMediaBox) {
        mModel = model;
        mShowReplaceMarks = showReplaceMarks;
        mShowOptimizeOutput = showOptimizeOutput;
        mShowAdjustMediaBox = showAdjustMediaBox;
        // initialize must run after the fields above are set, because it reads the model and the
        // show flags.
        initialize();
        mInitialized = true;
    }

    /**
     * Drops references to the model and widgets and clears mInitialized, so a later update call
     * rebuilds them through initialize.
     */
    public void BGFree() {
        mInitialized = false;
        mModel = null;
        mTemplateModel = null;
        mReplaceMarks = null;
        mOptimizeOutput = null;
        mAdjustMediaBox = null;
        mMarkSets = null;
    }

    public void update() {
        if (!mInitialized) {
            initialize();
            mInitialized = true;
        }

        // mMarkSets is always created by initialize, so unlike the optional checkboxes it needs no
        // null check.
        mMarkSets.update();
        
        if (mReplaceMarks != null) {
            mReplaceMarks.update();
        }
        if (mOptimizeOutput != null) {
            mOptimizeOutput.update();
        }
        if (mAdjustMediaBox != null) {
            mAdjustMediaBox.update();
        }
    }

    /**
     * Normalizes a ticket's options in place. Example: a legacy ticket with UpdateMarks set to
     * Boolean.TRUE and no OptimizeOutput ends with OptimizeOutput "false" and no UpdateMarks, and
     * ReplaceMarks and AdjustMediaBox become "false" if they were absent.
     */
    public static void convertTicketParameters(TGF_TAbstractOptionsModel model) {
        // perform the following actions to handle legacy ticket parameters
        // - set 'OptimizeOutput' to inverted 'UpdateMarks' when 'OptimizeOutput' is not a string
        // - remove 'UpdateMarks'
        // - replace 'ReplaceMarks' when a boolean with 'true' or 'false'

        if (!(model.getOption(sOptimizeOutput) instanceof String)) {
            // Any non-string OptimizeOutput, including null, is overwritten. An UpdateMarks equal
            // to Boolean.TRUE gives "false"; anything else, even a missing UpdateMarks, gives
            // "true".
            Object option = model.getOption(sUpdateMarks);
            model.setOption(sOptimizeOutput, Boolean.TRUE.equals(option) ? "false" : "true");
            model.getOptions().remove(sUpdateMarks);
        }

        Object replaceMarks = model.getOption(sReplaceMarks);
        // Only Boolean values are rewritten; a ReplaceMarks that is already a string is left as it
        // is.
        if (replaceMarks instanceof Boolean) {
            model.setOption(sReplaceMarks, Boolean.TRUE.equals(replaceMarks) ? "true" : "false");
        }

        // add default ticket options that are missing
        if (model.getOption(sOptimizeOutput) == null) {
            model.setOption(sOptimizeOutput, "false");
        }
        // Missing options default to the string "false", the same form the conversions above
        // write.
        if (model.getOption(sReplaceMarks) == null) {
            model.setOption(sReplaceMarks, "false");
        }
        if (model.getOption(sAdjustMediaBox) == null) {
            model.setOption(sAdjustMediaBox, "false");
        }
    }

    /**
     * Initialize the panel. This method is also called from the update method when the panel
     * is not initialized.
     */
    private void initialize() {
        // Created first because every checkbox, the table renderers and the dialog's smart combo
        // use it.
        mTemplateModel = new SN_TModel(mModel.getTemplateNames());

        setOpaque(false);
        setBorder(null);

        // One parameter group is shared by all the checkbox containers.
        TGC_TParameterGroup group = new TGC_TParameterGroup(true);

        if (mShowReplaceMarks) {
            mReplaceMarks = new TGC_TTemplateCheckBox(mModel, sReplaceMarks, Loc.translate("DynamicMarksTask.panel.ReplaceMarks"),
                    mTemplateModel);
            mReplaceMarks.setDisplayName(Loc.translate("DynamicMarksTask.publishable.ReplaceMarks"));
            add(new TGC_TParameterContainer(group, mReplaceMarks, "", true));
        }

        if (mShowOptimizeOutput) {
            mOptimizeOutput = new TGC_TTemplateCheckBox(mModel, sOptimizeOutput, Loc.translate("DynamicMarksTask.panel.OptimizeOutput"),
                    mTemplateModel);
            mOptimizeOutput.setDisplayName(Loc.translate("DynamicMarksTask.publishable.OptimizeOutput"));
            add(new TGC_TParameterContainer(group, mOptimizeOutput, "", true));
        }

        if (mShowAdjustMediaBox) {
            mAdjustMediaBox = new TGC_TTemplateCheckBox(mModel, sAdjustMediaBox, Loc.translate("DynamicMarksTask.panel.AdjustMediaBox"),
                    mTemplateModel);
            mAdjustMediaBox.setDisplayName(Loc.translate("DynamicMarksTask.publishable.AdjustMediaBox"));
            add(new TGC_TParameterContainer(group, mAdjustMediaBox, "", true));
        }

        // The spacer is added only when at least one checkbox was added, to separate the
        // checkboxes from the table.
        if (mShowReplaceMarks || mShowOptimizeOutput || mShowAdjustMediaBox) {
            add(Box.createVerticalStrut(10));
        }

        // set up smart name ticket description from the mark sets
        Hashtable<String, String> params = new Hashtable<String, String>();
        // Describes the MarkSet column as a smart RPC value: a List call to MarksServer with the
        // single parameter P1, returning a list of strings.
        params.put("P1", "PDFDMK");
        AT_TRPCType markSetTypeInfo = new AT_TRPCType("MarksServer", "List");
        markSetTypeInfo.setSmart(true);
        markSetTypeInfo.setResultType(AT_TRPCType.TResultType.ListOfStrings);
        markSetTypeInfo.setParameters(params);

        // Bound to the MarkSets option. Each row is a Hashtable with the keys MarkSet and AddTo,
        // the same keys the renderers, the type info and the dialog use.
        mMarkSets = new TGC_TListTable(mModel, sMarkSets);
        // Adding or editing a row goes through MarkSetOptionsEditor, which opens
        // MarkSetOptionsDialog.
        mMarkSets.setEditor(new MarkSetOptionsEditor());
        mMarkSets.setColumnCount(2);
        mMarkSets.setColumnName(0, Loc.translate("DynamicMarksTask.panel.MarkSet"));
        mMarkSets.setColumnName(1, Loc.translate("DynamicMarksTask.panel.AddTo"));
        mMarkSets.setCellRenderer(0, new SN_TTextTableCellRenderer(mTemplateModel, new TGC_THashtableFormatterAdapter("MarkSet",
                new TGC_TTextFieldFormatter())));
        // AddTo stores a key such as Even; AddToFieldFormatter turns it into the translated label
        // for display.
        mMarkSets.setCellRenderer(1, new SN_TTextTableCellRenderer(mTemplateModel, new TGC_THashtableFormatterAdapter("AddTo",
                new AddToFieldFormatter())));
        // Type info gives the column keys, their translated captions and a type for each column.
        // The AddTo popup pairs five translated labels with the keys All, Even, Odd, Last and
        // First by position, so both lists must stay in the same order.
        mMarkSets.setTypeInfo(new AT_TListType(
                new Vector<String>(Arrays.asList(new String[] {"MarkSet", "AddTo"})),
                new Vector<String>(Arrays.asList(new String[] {Loc.translate("DynamicMarksTask.panel.MarkSet"),
                        Loc.translate("DynamicMarksTask.panel.AddTo")})),
                new Vector<AT_ITypeInfo>(Arrays.asList(new AT_ITypeInfo[] {
                        markSetTypeInfo,
                        new AT_TPopupType(new String[] {
                                Loc.translate("DynamicMarksTask.panel.AddTo.All"),
                                Loc.translate("DynamicMarksTask.panel.AddTo.Even"),
                                Loc.translate("DynamicMarksTask.panel.AddTo.Odd"),
                                Loc.translate("DynamicMarksTask.panel.AddTo.Last"),
                                Loc.translate("DynamicMarksTask.panel.AddTo.First")
                        }, new Vector<String>(Arrays.asList("All", "Even", "Odd", "Last", "First")))
                }))));
        mMarkSets.setDisplayName(Loc.translate("DynamicMarksTask.publishable.MarkSets"));
        add(mMarkSets);
    }

    /**
     * Returns dialog.getValue() once the dialog closes: null when it was cancelled, otherwise the
     * Hashtable passed in or a new default one.
     */
    private class MarkSetOptionsEditor implements TGC_TListTable.Editor {
        public Hashtable<String, Object> editValue(Window owner, Hashtable<String, Object> value) {
            MarkSetOptionsDialog dialog = new MarkSetOptionsDialog(owner, value);
            dialog.setModal(true);
            // getValue is read right after this call, which relies on the modal dialog blocking
            // until it closes.
            dialog.setVisible(true);
            return dialog.getValue();
        }
    }

    private class MarkSetOptionsDialog extends BG_TOptionDialog {
        /**
         * Row being edited; cancel sets it to null so the editor can tell that the edit was
         * cancelled.
         */
        private Hashtable<String, Object> mValue;

        private TGC_TComboBox   mAddTo;
        private TGC_TSmartCombo mMarkSet;

        public MarkSetOptionsDialog(Window owner, Hashtable<String, Object> value) {
            super(owner);
            initialize(value);
        }

        @Override
        public void cancel() {
            // Clearing before super.cancel makes getValue return null.
            mValue = null;
            super.cancel();
        }

        private void initialize(Hashtable<String, Object> value) {
            setMinimumSize(new Dimension(400, 100));
            setModal(true);
            setTitle(Loc.translate("DynamicMarksTask.panel.MarkSets.Edit"));

            mValue = value;

            // A null value means a new row: it starts with an empty MarkSet and AddTo set to All,
            // and further down the Yes button and title switch to Add.
            if (mValue == null) {
                // create default value
                mValue = new Hashtable<String, Object>();
                mValue.put("MarkSet", "");
                mValue.put("AddTo", "All");
            }

            // mAddTo and mMarkSet share this one adapter, so both edit the same row.
            TGF_TOptionsAdapter opts = new TGF_TOptionsAdapter(mValue);
            // Keys and translated labels are parallel lists in the same order as the table's popup
            // type.
            mAddTo = new TGC_TComboBox(opts, "AddTo", new Vector<String>(Arrays.asList(new String[] {"All", "Even", "Odd",
                    "Last", "First"})), new String[] {Loc.translate("DynamicMarksTask.panel.AddTo.All"),
                    Loc.translate("DynamicMarksTask.panel.AddTo.Even"),
                    Loc.translate("DynamicMarksTask.panel.AddTo.Odd"),
                    Loc.translate("DynamicMarksTask.panel.AddTo.Last"),
                    Loc.translate("DynamicMarksTask.panel.AddTo.First")});
            mAddTo.setDisplayName(Loc.translate("DynamicMarksTask.publishable.MarkSets.AddTo"));

            // set up combo box containing available mark sets
            MARKS_TProxy marks = null;
            String[] markSets = null;
            Vector<String> availableMarkSets = null;
            // The mark list comes from the marks server. On any failure, markSets and
            // availableMarkSets stay null, the combo is built with nulls, and the error is printed
            // and shown to the user.
            try {
                marks = new MARKS_TProxy(Finder.getHost());
                // Uses the same fixed argument the table's type info passes as P1. The result is
                // sorted with the default locale's Collator, so the order follows locale rules
                // rather than raw character codes.
                markSets = marks.List("PDFDMK");
                Arrays.sort(markSets, Collator.getInstance());
                availableMarkSets = new Vector<String>(Arrays.asList(markSets));
            } catch (Exception e) {
                System.out.println(e.toString());
                JOptionPane.showMessageDialog(getOwner(), e.toString(), getTitle(), JOptionPane.ERROR_MESSAGE);
            } finally {
                if (marks != null) {
                    // The connection is cancelled whether or not listing succeeded.
                    marks.CancelConnection();
                }
            }

            // The TGF_TOptionsAdapter wraps our Hashtable as the options model of the combo.
            mMarkSet = new TGC_TSmartCombo(opts, "MarkSet", availableMarkSets, markSets, mTemplateModel.GetTName());
            mMarkSet.setDisplayName(Loc.translate("DynamicMarksTask.publishable.MarkSets.MarkSet"));

            TGC_TParameterGroup group = new TGC_TParameterGroup(true);
            TGC_TParameterContainer markSetContainer = new TGC_TParameterContainer(group, mMarkSet, Loc
                    .translate("DynamicMarksTask.panel.MarkSet")
                    + ":", true);

            TGC_TParameterContainer addToContainer = new TGC_TParameterContainer(group, mAddTo, Loc
                    .translate("DynamicMarksTask.panel.AddTo")
                    + ":", false);

            JPanel content = new JPanel();
            content.setLayout(new BoxLayout(content, BoxLayout.PAGE_AXIS));
            content.add(markSetContainer);
            content.add(addToContainer);

            setContent(content);

            // Loads the current values from mValue into both combos before the dialog is packed.
            update();

            // Checks the original argument, not mValue, because mValue has already been replaced
            // by a default.
            if (value == null) {
                getYesButton().setText(Loc.translate("applications.caption.ADD"));
                setTitle(Loc.translate("DynamicMarksTask.panel.MarkSets.Add"));
            }

            getYesButton().setVisible(true);
            getCancelButton().setVisible(true);

            pack();
            // The packed size becomes the minimum, replacing the 400 by 100 minimum set at the
            // start.
            setMinimumSize(getSize());
            // A null argument centers the dialog on the screen.
            setLocationRelativeTo(null);
        }

        private Hashtable<String, Object> getValue() {
            return mValue;
        }

        /**
         * Called once from initialize, after both combos exist.
         */
        private void update() {
            mAddTo.update();
            mMarkSet.update();
        }
    }

    /**
     * Shows the AddTo key as a translated label by appending it to a fixed localization prefix;
     * for example, Odd becomes the translation of DynamicMarksTask.panel.AddTo.Odd.
     */
    private static final class AddToFieldFormatter implements BG_IFormatter<Object> {
        @SuppressWarnings("synthetic-access")
        public String getString(Object value) {
            return Loc.translate("DynamicMarksTask.panel.AddTo." + value.toString());
        }
    }
}
