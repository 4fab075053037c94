/*
 * Shows a checkbox list of inks in a scrollable Swing table and turns the user's choice into an
 * ink-name filter predicate stored on the options model. setInks stores the ink hashtables and
 * rebuilds the rows through updateInks. A checkbox edit reaches the model listener, which writes
 * the flag back into the hashtables, mirrors it to rows with the same name, recomputes the
 * all-selected state and calls updateRules. A click on the first column header flips every ink at
 * once. mForcedUpdate is held true around programmatic table writes so the listener skips them,
 * and table row i must match index i of mInks.
 */
package com.dorviza.server.palprocessor.exportgravure;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.general.BG_IFreeable;
import com.barco.bg.core.server.ui.general.BG_TTable;
import com.barco.bg.core.server.ui.tgc.TGC_TPredicateEditor;
import com.dorviza.core.predicate.BG_IPredicate;
import com.dorviza.core.predicate.BG_TComparisonPredicate;
import com.dorviza.core.predicate.BG_TCompoundPredicate;
import com.dorviza.core.predicate.BG_TStringRule;
import com.dorviza.server.palprocessor.exportgravure.PALExportGravureSimpleInkTable.InkTableHeader;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class PALExportGravureSelectableInkTable extends JPanel implements BG_IFreeable {

    private static final long serialVersionUID = 1L;

    /**
     * Key in each ink hashtable for the ink's active flag; it has no column of its own and is
     * combined with PrintingUnit by isInkActive.
     */
    static final String sActive = "ActiveState"; // boolean, hidden
    /**
     * Key for the per-ink selection flag, which also backs the checkbox in model column 0.
     */
    static final String sSelected = "Selected"; // boolean, column 0
    private static final String sInkName = "ColorUI";
    private static final String sInkBook = "BookUI";
    private static final String sAttribute = "Attribute";

    private static final int sSelectionColumn = 0;
    /**
     * Each model column is the header enum's ordinal plus one, because the constructor adds the
     * unnamed selection column before the enum headers; an ordinal of 0 maps to model column 1.
     */
    private static final int sInkNameColumn = InkTableHeader.INKNAME.ordinal() + 1;
    private static final int sInkBookColumn = InkTableHeader.INKBOOK.ordinal() + 1;
    private static final int sPrintingUnitColumn = InkTableHeader.PRINTINGUNIT.ordinal() + 1;
    private static final int sInkTypeColumn = InkTableHeader.INKTYPE.ordinal() + 1;
    private static final int sPrintingMethodColumn = InkTableHeader.PRINTINGMETHOD.ordinal() + 1;

    private DefaultTableModel mInkTableModel;
    private BG_TTable mInkTable;
    /**
     * Kept in table-row order; the listener and isInkActive(int) index it directly by row number.
     */
    private Vector<Hashtable<String, Object>> mInks = null;
    /**
     * True when every active ink is selected; inactive inks are ignored, so a list holding only
     * inactive inks counts as all selected.
     */
    private boolean mAllSelected = false;
    private PALExportGravureCheckBoxIcon mCheckBoxIcon;
    /**
     * Set while this class rewrites the table itself, so SelectableInkTableModelListener ignores
     * those events instead of treating them as user clicks.
     */
    private boolean mForcedUpdate = false;
    private PALExportGravureOptionsModel iModel;
    private TGC_TPredicateEditor mInkRules;

    private PALExportGravureInkSelectionPublishable mPublishable;


    public PALExportGravureSelectableInkTable(PALExportGravureOptionsModel model, TGC_TPredicateEditor inkrules) {
        iModel = model;
        mInkRules = inkrules;

        mInkTableModel = new SelectableInkTableModel();
        // The empty-titled column is added first so it becomes model column 0, matching
        // sSelectionColumn.
        mInkTableModel.addColumn("");
        for (InkTableHeader header : InkTableHeader.values()) {
            mInkTableModel.addColumn(header.localizedName);
        }

        mInkTable = new BG_TTable(mInkTableModel) {
            private static final long serialVersionUID = 1L;

            @Override
            public Component prepareRenderer(TableCellRenderer renderer, int row, int col) {
                Component c = super.prepareRenderer(renderer, row, col);
                // Cells of inactive inks render disabled; the same check locks their checkbox in
                // SelectableInkTableModel.
                c.setEnabled(isInkActive(row));
                return c;
            }
        };
        mInkTable.setDefaultRenderer(JLabel.class, new LabelRenderer());
        mInkTable.setFocusable(false);
        mInkTable.setRowSelectionAllowed(false);
        // Sorting stays off because prepareRenderer passes the view row straight to isInkActive,
        // so view order must equal mInks order.
        mInkTable.setAutoCreateRowSorter(false);
        int nbrCol = mInkTable.getColumnCount();
        for (int col = 0; col < nbrCol; col++) {
            mInkTable.setSortable(col, false);
        }

        TableColumn col = mInkTable.getColumnModel().getColumn(sSelectionColumn);
        col.setMaxWidth(30);
        col.setResizable(false);
        mInkTable.setColumnHeaderAlignment(sSelectionColumn, SwingConstants.CENTER);
        mCheckBoxIcon = new PALExportGravureCheckBoxIcon();
        // The selection column's header shows a checkbox icon that mirrors mAllSelected; clicks on
        // it are handled by SelectableHeaderListener.
        mInkTable.setColumnHeaderIcon(sSelectionColumn, mCheckBoxIcon);
        mInkTable.getTableHeader().addMouseListener(new SelectableHeaderListener());
        mInkTableModel.addTableModelListener(new SelectableInkTableModelListener());

        StringCellRenderer strRenderer = new StringCellRenderer();
        // A separate renderer instance so the centered alignment applies only to the printing-unit
        // column.
        StringCellRenderer numberRenderer = new StringCellRenderer();
        numberRenderer.setHorizontalAlignment(SwingConstants.CENTER);

        // The ink-name column keeps the JLabel default renderer set above, chosen through
        // getColumnClass.
        mInkTable.getColumnModel().getColumn(sInkNameColumn).setMinWidth(60);
        mInkTable.getColumnModel().getColumn(sInkNameColumn).setPreferredWidth(500);

        mInkTable.getColumnModel().getColumn(sInkBookColumn).setCellRenderer(strRenderer);
        mInkTable.getColumnModel().getColumn(sInkBookColumn).setMinWidth(60);
        mInkTable.getColumnModel().getColumn(sInkBookColumn).setPreferredWidth(500);

        mInkTable.getColumnModel().getColumn(sPrintingUnitColumn).setCellRenderer(numberRenderer);
        mInkTable.getColumnModel().getColumn(sPrintingUnitColumn).setMinWidth(85);
        mInkTable.setColumnHeaderAlignment(sPrintingUnitColumn, SwingConstants.CENTER);

        mInkTable.getColumnModel().getColumn(sInkTypeColumn).setCellRenderer(strRenderer);
        mInkTable.getColumnModel().getColumn(sInkTypeColumn).setMinWidth(60);

        mInkTable.getColumnModel().getColumn(sPrintingMethodColumn).setCellRenderer(strRenderer);
        mInkTable.getColumnModel().getColumn(sPrintingMethodColumn).setMinWidth(85);

        mPublishable = new PALExportGravureInkSelectionPublishable(mInkTable, model);

        JScrollPane scrollPane = new JScrollPane(mInkTable);
        this.setOpaque(false);
        this.setLayout(new BorderLayout());
        this.add(scrollPane, BorderLayout.CENTER);

    }

    /**
     * Deactivates the publishable and drops the reference; the null check makes a second call do
     * nothing.
     */
    @Override
    public void BGFree() {
    	if (mPublishable != null) {
    		mPublishable.deactivate(false);
    		mPublishable = null;
    	}
    }

    /**
     * Replaces the ink list and rebuilds all rows with mForcedUpdate held true, so the row inserts
     * never reach the listener. The stored predicate is not rebuilt here, only on user edits.
     */
    public void setInks(Vector<Hashtable<String, Object>> inks) {
        mForcedUpdate = true;
        mInks = inks;
        updateInks();
        mForcedUpdate = false;
    }

    /**
     * Only the checkbox of an active ink row is editable; every other cell is read-only.
     */
    private class SelectableInkTableModel extends DefaultTableModel {

        private static final long serialVersionUID = 1L;

        @Override
        public boolean isCellEditable(int row, int col) {
            if (col == sSelectionColumn) {
                return isInkActive(row);
            } else {
                return false;
            }
        }

        @Override
        public Class<?> getColumnClass(int col) {
            if (col == sSelectionColumn) {
                return Boolean.class;
            }
            // Reports the class of row 0's ink-name value, a JLabel built by updateInks, so the
            // JLabel renderer registered in the constructor draws ink names.
            if (col == sInkNameColumn) {
                return getValueAt(0, col).getClass();
            }
            return super.getColumnClass(col);
        }
    }

    private class SelectableInkTableModelListener implements TableModelListener {

        @Override
        public void tableChanged(TableModelEvent e) {
            if (!mForcedUpdate) {
                // A single checkbox edit fires an update for just one row, so the first row is the
                // edited one.
                int row = e.getFirstRow();
                Object selected = mInkTableModel.getValueAt(row, sSelectionColumn);
                Hashtable<String, Object> ink = mInks.get(row);
                ink.put(sSelected, selected);

                // Multiple ink rows may share the same ink name
                String inkName = (String) ink.get(sInkName);
                // otherRow counts along mInks so it equals the table row of other. Names match
                // case-insensitively, so ticking "Cyan" also ticks "CYAN"; mirrored rows show true
                // only when they are active too.
                int otherRow = -1;
                for (Hashtable<String, Object> other : mInks) {
                    otherRow++;
                    String name = (String) other.get(sInkName);
                    if (inkName.equalsIgnoreCase(name)) {
                        other.put(sSelected, selected);
                        // The edited row already holds the new value in its cell, so only the
                        // other rows are written.
                        if (otherRow != row) {
                            // Guards the setValueAt below so its own change event does not
                            // re-enter this handler.
                            mForcedUpdate = true;
                            mInkTableModel.setValueAt(((Boolean) selected).booleanValue() && isInkActive(other), otherRow, sSelectionColumn);
                            mForcedUpdate = false;
                        }
                    }
                }
                // Starts true and turns false at the first ink that is active but unselected.
                mAllSelected = true;
                for (Hashtable<String, Object> other : mInks) {
                    boolean active = isInkActive(other);
                    boolean isSelected = ((Boolean) other.get(sSelected)).booleanValue();
                    if (active && !isSelected) {
                        mAllSelected = false;
                        break;
                    }
                }
                mCheckBoxIcon.setSelected(mAllSelected);
                mInkTable.getTableHeader().repaint();
                updateRules();
            }
        }
    }

    /**
     * Active means the ActiveState flag is true and PrintingUnit is absent or not negative; an
     * active ink with PrintingUnit -1 is inactive, one with PrintingUnit 0 is active.
     */
    private static boolean isInkActive(Hashtable<String, Object> ink) {
        boolean active = (Boolean) ink.get(sActive);
        Integer sequence = (Integer) ink.get("PrintingUnit");
        int seq = 1;
        if(sequence != null && sequence < 0){
            seq = 0;
        }

        return (active && seq != 0);
    }

    /**
     * Relies on the table row index equalling the index in mInks.
     */
    private boolean isInkActive(int row) {
        return isInkActive(mInks.get(row));
    }

    private class SelectableHeaderListener implements MouseListener {

        @Override
        public void mousePressed(MouseEvent e) {
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            JTableHeader header = (JTableHeader) (e.getSource());
            JTable table = header.getTable();
            TableColumnModel colModel = table.getColumnModel();
            int vColIndex = colModel.getColumnIndexAtX(e.getX());
            int mColIndex = table.convertColumnIndexToModel(vColIndex);
            // Only a single click on the first model column toggles the selection.
            if (mColIndex == sSelectionColumn && e.getClickCount() == 1 && mColIndex != -1) {
                if (mInks != null) {
                    mAllSelected = !mAllSelected;
                    for (Hashtable<String, Object> ink : mInks) {
                        // Inactive inks get the flag as well, but their cells still show false
                        // because updateInks displays selected && active.
                        ink.put(sSelected, mAllSelected);
                    }
                    mForcedUpdate = true;
                    // updateInks recomputes mAllSelected from the flags: after selecting all it
                    // comes back true; after clearing it is false unless no ink is active.
                    updateInks();
                    updateRules();
                    mForcedUpdate = false;
                }
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
        }

        @Override
        public void mouseEntered(MouseEvent e) {
        }

        @Override
        public void mouseExited(MouseEvent e) {
        }
    }

    /**
     * Clears and refills the table from mInks, computing mAllSelected along the way; with null
     * mInks the table stays empty and the header icon shows all selected.
     */
    private void updateInks() {
        mInkTableModel.setRowCount(0);
        mAllSelected = true;
        if (mInks != null) {
            for (Hashtable<String, Object> ink : mInks) {
                boolean selected = ((Boolean) ink.get(sSelected)).booleanValue();
                boolean active = isInkActive(ink);
                // An inactive ink never makes this false, whatever its selection flag.
                mAllSelected &= selected || !active;

                String inkName = (String) ink.get(sInkName);
                Double r = (Double) ink.get("R");
                Double g = (Double) ink.get("G");
                Double b = (Double) ink.get("B");
                String refCol = (String) ink.get(sAttribute);
                PALExportGravureColorIcon icon = new PALExportGravureColorIcon(r, g, b);
                // Inks whose attribute is Technical or Varnish draw their swatch with
                // setCircle(true).
                icon.setCircle(refCol.equalsIgnoreCase("Technical") || refCol.equalsIgnoreCase("Varnish"));
                JLabel colorLabel = new JLabel(" " + inkName);
                colorLabel.setIcon(icon);
                // The same icon serves as the disabled icon so inactive rows, which
                // prepareRenderer disables, still show their color.
                colorLabel.setDisabledIcon(icon);

                // The ink book is shown only for registered inks; other inks leave the cell blank.
                String inkBook = ((Boolean) ink.get("Registered")).booleanValue() ? (String) ink.get(sInkBook) : "";
                // The type label is a localization key built from the lower-cased attribute, so
                // "Varnish" looks up "tgc.inktype.varnish"; an empty attribute leaves the cell
                // blank.
                String inkType = refCol.isEmpty() ? "" : Loc.translate("tgc.inktype." + refCol.toLowerCase());

                String ditherMethod = (String) ink.get("PrintingMethod");
                ditherMethod = PALExportGravureSimpleInkTable.getPrintingMethodName(ditherMethod);

                // The printing unit is stored zero-based and shown one-based, so 0 displays as
                // "1"; null or negative shows blank.
                Integer seq = (Integer) ink.get("PrintingUnit");
                String sequence = "";
                if(seq != null && seq >= 0) {
                    sequence = String.valueOf(seq + 1);
                }

                Object[] values = new Object[InkTableHeader.values().length + 1];  // Column selection is added !
                values[sSelectionColumn] = (Boolean) (selected && active);
                values[sInkNameColumn] = colorLabel;
                values[sInkBookColumn] = inkBook;
                values[sPrintingUnitColumn] = sequence;
                values[sInkTypeColumn] = inkType;
                values[sPrintingMethodColumn] = ditherMethod;

                mInkTableModel.addRow(values);
            }
        }
        // At least one visible row, so an empty list still gives the table some height.
        mInkTable.setVisibleRowCount(Math.max(1, mInkTableModel.getRowCount()));
        mCheckBoxIcon.setSelected(mAllSelected);
        updateUI();
    }

    /**
     * Builds the EGR_InkSelectionCriteria predicate. With everything selected it is
     * AND(NOT(INK_NAME EMPTY)), matching any non-empty name. Otherwise it is an INK_NAME IS rule
     * over the names of selected active inks, or an INK_NAME EMPTY rule when none are selected.
     * The predicate editor is refreshed afterwards.
     */
    private void updateRules() {
        BG_TCompoundPredicate rule = null;

        String inkNameField = "INK_NAME";

        if (mAllSelected) {
            // NOT INK_NAME EMPTY rule
            BG_IPredicate[] innerRule = { new BG_TComparisonPredicate(inkNameField,
                    new BG_TStringRule(BG_TStringRule.Operator.EMPTY, "")) };
            BG_IPredicate[] rules = { new BG_TCompoundPredicate(BG_TCompoundPredicate.Operator.NOT, innerRule) };
            rule = new BG_TCompoundPredicate(BG_TCompoundPredicate.Operator.AND, rules);
        } else {
            Vector<BG_IPredicate> rulesVector = new Vector<BG_IPredicate>();
            // INK_NAME IS ... rule
            Vector<String> inkNames = new Vector<String>();
            for (Hashtable<String, Object> ink : mInks) {
                boolean selected = (Boolean) ink.get(sSelected);
                boolean active = isInkActive(ink);
                if (selected && active) {
                    // Names are escaped first and de-duplicated after escaping; unlike the
                    // listener, this duplicate check is case-sensitive.
                    String name = BG_TStringRule.escape((String) ink.get(sInkName));
                    if (!inkNames.contains(name)) {
                        inkNames.add(name);
                    }
                }
            }
            if (inkNames.size() > 0) {
                // Names are joined with ';', and any name containing a space or ';' is wrapped in
                // double quotes, so Cyan and Pantone 185 become Cyan;"Pantone 185".
                String values = "";
                for (int i = 0; i < inkNames.size(); i++) {
                    if (i != 0) {
                        values += ";";
                    }

                    String inkName = inkNames.elementAt(i);

                    if (inkName.contains(" ") || inkName.contains(";")) {
                        inkName = "\"" + inkName + "\"";
                    }

                    values += inkName;
                }
                BG_TStringRule ink_exactly = new BG_TStringRule(BG_TStringRule.Operator.IS, values);
                rulesVector.add(new BG_TComparisonPredicate(inkNameField, ink_exactly));
            }

            // rulesVector holds at most one rule, so this branch runs exactly when some ink name
            // was collected.
            if (rulesVector.size() > 0) {
                BG_IPredicate[] rules = new BG_IPredicate[rulesVector.size()];
                rules = rulesVector.toArray(rules);
                BG_IPredicate[] rules2 = { new BG_TCompoundPredicate(BG_TCompoundPredicate.Operator.AND, rules) };
                rule = new BG_TCompoundPredicate(BG_TCompoundPredicate.Operator.AND, rules2);
            } else {
                BG_IPredicate[] innerRule = { new BG_TComparisonPredicate(inkNameField, new BG_TStringRule(
                        BG_TStringRule.Operator.EMPTY, "")) };
                BG_IPredicate[] rules = { new BG_TCompoundPredicate(BG_TCompoundPredicate.Operator.AND, innerRule) };
                rule = new BG_TCompoundPredicate(BG_TCompoundPredicate.Operator.AND, rules);
            }
        }
        iModel.setOption("EGR_InkSelectionCriteria", rule);
        mInkRules.update();
    }
}
