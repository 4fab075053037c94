/*
 * Backs a layer selection table whose column 0 is a Boolean checkbox and whose column 1 holds
 * indented JLabels naming processing steps. setLayers copies the incoming layer rows into
 * mLayerRows and inserts a grouping row from the options model before each run of rows that share
 * a group. It then preselects rows with the stored EGR_LayerSelectionCriteria predicate and
 * rebuilds the Swing rows from mLayerRows. Checkbox changes go through setSelection or selectAll,
 * which update the Selected flags, keep a group row and its children consistent, write a new
 * predicate back to the options and rebuild the rows. Table row indices are used directly as
 * indices into mLayerRows.
 */
package com.dorviza.server.palprocessor.exportgravure;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.tgc.TGC_TLayerUtilities;
import com.dorviza.core.predicate.BG_IPredicate;
import com.dorviza.core.predicate.BG_TComparisonPredicate;
import com.dorviza.core.predicate.BG_TCompoundPredicate;
import com.dorviza.core.predicate.BG_TPredicateEvaluator;
import com.dorviza.core.predicate.BG_TStringRule;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.lang.StringUtils;

public class PALExportGravureSelectableLayerTableModel extends DefaultTableModel {

    private static final long serialVersionUID = 1L;
    /**
     * Keys read from each layer row; Selected is also written back by this model.
     */
    public static final String sPrintable = "Printable";
    public static final String sSelected = "Selected";
    public static final String sProcStep = "ProcStep";

    /**
     * Attribute name compared by the predicates that updateOption builds.
     */
    public static final String sProcessingStep = "PROCESSING_STEP";

    /**
     * Supplies grouping rows, the stored predicate and the layer dictionary, and receives each
     * rebuilt predicate.
     */
    private PALExportGravureOptionsModel mOptions = null;
    /**
     * Column names in table column order: addTableColumn appends here and to the model together,
     * so index i names model column i.
     */
    private Vector<String> mDefinedColumns = new Vector<String>();
    /**
     * One row per table row, in table order, including inserted grouping rows; null until
     * setLayers runs.
     */
    private Vector<Hashtable<String, Object>> mLayerRows = null;

    private static String sBase = "exportgravurepanel.layers.column.";

    /**
     * Pairs a key with the value shown in a cell; addTableRow uses only the value.
     */
    public static class DataEntry extends AbstractMap.SimpleEntry<Object, Object> {
        public DataEntry(Object key, Object value) {
            super(key, value);
        }
    }

    public enum LayerTableHeader {
        TYPE("ProcStep");
        String localizedName;

        private LayerTableHeader(String desc) {
            // The translation key is sBase plus the description, e.g.
            // exportgravurepanel.layers.column.ProcStep.
            localizedName = Loc.translate(sBase + desc);
        }
    }

    public PALExportGravureSelectableLayerTableModel(PALExportGravureOptionsModel _options) {
        mOptions = _options;
    }

    /**
     * Case-insensitive linear search over the defined column names; returns -1 when none matches.
     */
    public int getColumnIndex(String _Name) {
        int i = 0;
        for (String name : mDefinedColumns) {
            if (name.equalsIgnoreCase(_Name)) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * Name and header are added together so the name list and the model columns stay aligned; the
     * name must be a key produced by convertLayerToDataRow.
     */
    public void addTableColumn(String _Name, String _Description) {
        mDefinedColumns.add(_Name);
        this.addColumn(_Description);
    }

    /**
     * Example: children in groups A, A, B give grouping A, A child, A child, grouping B, B child;
     * groups A, B, A would insert a second grouping row for A.
     */
    public void setLayers(Vector<Hashtable<String, Object>> _Rows) {
        // insert GroupingLayers if needed
        mLayerRows = new Vector<Hashtable<String, Object>>();
        String currentGroup = null;
        for (int i = 0; i < _Rows.size(); i++) {
            Hashtable<String, Object> row = _Rows.get(i);
            String group = (String) row.get("ProcStepsGroup");
            String type = (String) row.get("ProcStepsType");
            // Only an empty-string type marks a grouping row here; a null type is handled as a
            // child.
            if (type != null && type.isEmpty()) {
                // add the Grouping layer itself
                mLayerRows.add(row);
                // The group of this grouping layer becomes current, so its own children do not get
                // another grouping row inserted before them.
                currentGroup = group;
            } else {
                // Groups are compared ignoring case, so "Print" and "print" share one grouping
                // row.
                if (!StringUtils.equalsIgnoreCase(group, currentGroup)) {
                    // The inserted grouping row is printable when any input row of that group is
                    // printable.
                    Hashtable<String, Object> groupingLayer = mOptions.addGroupingLayer(group, isGroupPrintable(_Rows, group));
                    mLayerRows.add(groupingLayer);
                    currentGroup = group;
                }
                mLayerRows.add(row);
            }
        }

        BG_TPredicateEvaluator evaluator = new BG_TPredicateEvaluator();
        // Use the stored layer selection criteria if set, to preselect the matching rows
        BG_IPredicate predicate = (BG_IPredicate) mOptions.getOption("EGR_LayerSelectionCriteria");
        // When the stored option cannot be evaluated, the Selected flags from the input rows are
        // kept unchanged.
        if (evaluator.canEvaluate(predicate)) {
            evaluator.setDictionary(mOptions.getLayersDictionary());

            // Inserted grouping rows are evaluated as well, so they get a Selected flag too.
            for (Hashtable<String, Object> row : mLayerRows) {
                row.put(sSelected, evaluator.evaluate(row, predicate));
            }
        }
        updateRows();
    }

    /**
     * Every row whose group matches, ignoring case, must carry a non-null Printable Boolean; rows
     * after the first printable match are not read.
     */
    private boolean isGroupPrintable(Vector<Hashtable<String, Object>> layers, String group) {
        for (Hashtable<String, Object> layer : layers) {
            String layerGroup = (String) layer.get("ProcStepsGroup");
            if (group.equalsIgnoreCase(layerGroup)) {
                Boolean layerPrintable = (Boolean) layer.get(sPrintable);
                if (layerPrintable.booleanValue()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * row indexes mLayerRows, so it equals a table row only while every layer converted without
     * error.
     */
    public boolean isRowPrintable(int row) {
        Hashtable<String, Object> rowLay = mLayerRows.get(row);
        return (Boolean) rowLay.get(sPrintable);
    }

    private void updateRows() {
        // Clears the Swing rows first; mLayerRows is the source and is not changed here.
        removeAllRows();
        for (Hashtable<String, Object> layer : mLayerRows) {
            try {
                HashMap<String, DataEntry> datarow = convertLayerToDataRow(layer);
                // A layer whose conversion or row building throws gets no table row, and the loop
                // continues.
                addTableRow(datarow);
            } catch (Exception e) {
            }
        }
    }

    private void addTableRow(HashMap<String, DataEntry> _Row) {
        // Cells are filled in defined-column order; a column name with no key in the map leaves
        // entry null, which throws into the catch in updateRows.
        final int cSize = mDefinedColumns.size();
        Object[] _data = new Object[cSize];

        int col = 0;
        for (String colDescriptor : mDefinedColumns) {
            DataEntry entry = _Row.get(colDescriptor);
            _data[col++] = entry.getValue();
        }
        this.addRow(_data);
    }

    private void removeAllRows() {
        // The count is read once because each removeRow(0) shrinks getRowCount.
        final int cRowCount = getRowCount();
        for (int _RowCount = 0; _RowCount < cRowCount; _RowCount++) {
            removeRow(0);
        }
    }

    /**
     * A row shows as selected only when both "Selected" and "Printable" are true. A null
     * ProcStepsType counts as a child. Grouping rows show the group name with a 5 px inset, and children show
     * their type with a 25 px inset so they sit under the group.
     */
    public HashMap<String, DataEntry> convertLayerToDataRow(Hashtable<String, Object> _Layer) {
        boolean selected = ((Boolean) _Layer.get(sSelected)) && ((Boolean) _Layer.get(sPrintable));
        JLabel label = new JLabel();
        String group = (String) _Layer.get("ProcStepsGroup");
        String type = (String) _Layer.get("ProcStepsType");
        if (type != null && type.isEmpty()) {
            label.setText(localizedProcessingStep(group));
            label.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        } else {
            label.setText(localizedProcessingStep(type));
            label.setBorder(BorderFactory.createEmptyBorder(0, 25, 0, 0));
        }

        HashMap<String, DataEntry> result = new HashMap<String, DataEntry>();
        // Key and value are both the displayed flag, which is what column 0 shows.
        result.put(sSelected, new DataEntry(selected, selected));
        // The key is TYPE, the enum constant name, not its localized text; the entry keeps the
        // processing step as key and the label as shown value.
        result.put(LayerTableHeader.TYPE.toString(), new DataEntry(getProcessingStep(_Layer), label));

        return result;
    }

    /**
     * Examples: group "" gives Name; group Print with type Cyan gives Cyan; group Print with type
     * "" gives Print.
     */
    private static String getProcessingStep(Hashtable<String, Object> _Layer) {
        try {
            String procStepsGroup = (String) _Layer.get("ProcStepsGroup");
            // If one layer has no group, it is a real layer and the name is the procstep
            if (procStepsGroup.isEmpty())
                return (String) _Layer.get("Name");
            // If procstepsType is filled, this is the procstep, otherwise the group is the procstep (grouping layers)
            String procStepsType = (String) _Layer.get("ProcStepsType");
            if (!procStepsType.isEmpty())
                return procStepsType;
            return procStepsGroup;
        } catch (Exception e) {
            // A null group, or a null type with a non-empty group, lands here and yields null,
            // which getSelectedProcessingSteps skips.
            return null;
        }
    }

    private String localizedProcessingStep(String _ProcStep) {
        // translate the processing step to the current locale
        String[] locProcSteps = TGC_TLayerUtilities.getLocalizedProcessingSteps();
        // Matching is exact and case-sensitive; the localized array is read at the same index, and
        // an unknown step is returned untranslated.
        int i = Arrays.asList(TGC_TLayerUtilities.getProcessingSteps()).indexOf(_ProcStep);
        if (i >= 0) {
            _ProcStep = locProcSteps[i];
        }
        return _ProcStep;
    }

    /**
     * Non-printable rows are ignored, so an empty list or one with only non-printable rows gives
     * true.
     */
    public boolean allSelected() {
        for (Hashtable<String, Object> layer : mLayerRows) {
            Boolean printable = (Boolean) layer.get(sPrintable);
            if (printable.booleanValue()) {
                if (!(Boolean) layer.get(sSelected)) {
                    return false;
                }
            }
        }
        return true;
    }

    public void selectAll(boolean state) {
        for (Hashtable<String, Object> layer : mLayerRows) {
            // A non-printable row is always cleared, even when state is true.
            layer.put(sSelected, state && (Boolean) layer.get(sPrintable));
        }
        updateOption();
        updateRows();
    }

    /**
     * Applies the checkbox value of a table row to its layer and to the related group rows, then
     * stores a new predicate and rebuilds the table.
     */
    public void setSelection(int intRow) {
        // check consistency tree-table
        boolean allChildrenOk = true;

        // A value that is not Boolean leaves everything unchanged.
        Object value = getValueAt(intRow, 0);

        if (value instanceof Boolean) {
            boolean selected = ((Boolean) value).booleanValue();
            Hashtable<String, Object> layer = mLayerRows.elementAt(intRow);
            String group = (String) layer.get("ProcStepsGroup");
            String type = (String) layer.get("ProcStepsType");
            // Child branch: its own flag changes, then its grouping row is set to whether the
            // group is complete.
            if (type != null && !type.isEmpty()) {
                // set selection on grouping layers
                layer.put(sSelected, selected && (Boolean) layer.get(sPrintable));
                Hashtable<String, Object> groupingLayer = null;

                for (Hashtable<String, Object> row : mLayerRows) {
                    String rowGroup = (String) row.get("ProcStepsGroup");
                    String rowType = (String) row.get("ProcStepsType");
                    if (group.equalsIgnoreCase(rowGroup)) {
                        // Here both a null and an empty type count as the grouping row; if several
                        // rows match, the last one wins.
                        if (rowType == null || rowType.isEmpty()) {
                            // this is a grouping layer
                            groupingLayer = row;
                        } else {
                            // check if all children are ok
                            allChildrenOk = allChildrenOk && (((Boolean) row.get(sSelected)) || !(Boolean) row.get(sPrintable));
                        }
                    }
                }
                if (groupingLayer != null) {
                    groupingLayer.put(sSelected, allChildrenOk);
                }
            } else {
                // set selection on children of grouping layers
                for (Hashtable<String, Object> row : mLayerRows) {
                    String rowGroup = (String) row.get("ProcStepsGroup");
                    if (group.equalsIgnoreCase(rowGroup)) {
                        // The clicked row's Printable is used for every row, so a non-printable
                        // child may be flagged; convertLayerToDataRow and
                        // getSelectedProcessingSteps still treat it as unselected.
                        row.put(sSelected, selected && (Boolean) layer.get(sPrintable));
                    }
                }
            }
            // The option is rebuilt from mLayerRows before the rows are redrawn.
            updateOption();
            updateRows();
        }
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        if (column == 0) {
            // Only printable rows can toggle their checkbox; Printable must be present or equals
            // throws.
            return mLayerRows.elementAt(row).get(sPrintable).equals(Boolean.TRUE);
        }
        return false;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        if (columnIndex == 0) {
            return Boolean.class;
        }
        // column Layers must return the class of what it holds (icon and name)
        if (columnIndex == 1) {
            return getValueAt(0, columnIndex).getClass();
        }
        return super.getColumnClass(columnIndex);
    }

    /**
     * Turns the selected steps into a predicate and stores it under the key setLayers reads to
     * preselect rows.
     */
    private void updateOption() {
        // go through all rows, for a selected one set the processing step in options
        Object predicate = null;
        Vector<String> processingSteps = getSelectedProcessingSteps();

        // Build the predicate list
        Vector<BG_IPredicate> predicates = new Vector<BG_IPredicate>();

        // First we verify for processing step conditions
        String prs = "";
        for (int i = 0; i < processingSteps.size(); i++) {
            if (i != 0)
                prs += ";";
            String aPrs = processingSteps.elementAt(i);
            // Example: Cyan and Spot Red give Cyan;"Spot Red", since quoting keeps a space or
            // semicolon inside one step.
            if (aPrs.contains(" ") || aPrs.contains(";"))
                aPrs = "\"" + aPrs + "\"";
            prs += aPrs;
        }
        if (!prs.isEmpty()) {
            predicates.add(new BG_TComparisonPredicate(sProcessingStep, new BG_TStringRule(BG_TStringRule.Operator.IS, prs)));
        }

        // Without any selected step, match only layers with an empty processing step
        if (predicates.size() > 0) {
            BG_IPredicate predicateTable[] = new BG_IPredicate[predicates.size()];
            predicateTable = predicates.toArray(predicateTable);
            // The single IS comparison is wrapped in two AND compounds.
            predicate = new BG_TCompoundPredicate(BG_TCompoundPredicate.Operator.AND, //
                    new BG_IPredicate[] { //
                            new BG_TCompoundPredicate(BG_TCompoundPredicate.Operator.AND, predicateTable) });
        } else {
            predicate = new BG_TCompoundPredicate(BG_TCompoundPredicate.Operator.AND, //
                    new BG_IPredicate[] { //
                            new BG_TCompoundPredicate(BG_TCompoundPredicate.Operator.OR, //
                                    new BG_IPredicate[] { //
                                            new BG_TComparisonPredicate(sProcessingStep, new BG_TStringRule(BG_TStringRule.Operator.EMPTY, "")) }) });
        }

        // Replaces any earlier criteria for this option key.
        mOptions.setOption("EGR_LayerSelectionCriteria", predicate);
    }

    /**
     * Steps follow mLayerRows order and duplicates are kept; a selected grouping row adds its
     * group name next to its children's types.
     */
    private Vector<String> getSelectedProcessingSteps() {
        Vector<String> stepsVector = new Vector<String>();
        for (Hashtable<String, Object> row : mLayerRows) {
            if ((Boolean) row.get(sPrintable) && (Boolean) row.get(sSelected)) {
                String step = getProcessingStep(row);
                if (!StringUtils.isEmpty(step))
                    stepsVector.add(step);
            }
        }
        return stepsVector;
    }

}
