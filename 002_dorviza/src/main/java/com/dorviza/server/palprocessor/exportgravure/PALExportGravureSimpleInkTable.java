/*
 * Shows the inks of a document in a read-only, non-sortable table inside a scroll panel, with
 * columns for name, book, type, printing method and printing unit. Columns are added in enum
 * order, so each constant's ordinal is its model column index. setInks keeps the ink rows and
 * fills one table row per ink, translating ink types and printing methods. prepareRenderer then
 * reads the same row list by index to grey out inactive inks and inks with a negative printing
 * unit.
 */
package com.dorviza.server.palprocessor.exportgravure;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.general.BG_TTable;
import com.barco.bg.core.server.ui.tgc.TGC_TInkUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

public class PALExportGravureSimpleInkTable extends JPanel {

    private static final long serialVersionUID = 1L;

    private static final String sBase = "exportgravurepanel.documentInks.column.";

    public enum InkTableHeader {
        INKNAME("inkName"), //
        INKBOOK("inkBook"), //
        INKTYPE("inkType"), //
        PRINTINGMETHOD("printingMethod"), //
        PRINTINGUNIT("printingUnit");

        String localizedName;

        InkTableHeader(String inkHeader) {
            localizedName = Loc.translate(sBase + inkHeader);
        }
    }

    /**
     * Ordinals give 0 to 4 for name, book, type, method and unit, matching the order the columns
     * are added in the constructor.
     */
    private static final int sInkNameColumn = InkTableHeader.INKNAME.ordinal();
    private static final int sInkBookColumn = InkTableHeader.INKBOOK.ordinal();
    private static final int sPrintingUnitColumn = InkTableHeader.PRINTINGUNIT.ordinal();
    private static final int sInkTypeColumn = InkTableHeader.INKTYPE.ordinal();
    private static final int sPrintingMethodColumn = InkTableHeader.PRINTINGMETHOD.ordinal();

    /**
     * Lazily loaded parallel arrays shared by every instance: entry i of the localized array
     * translates entry i of sPrintingMethods.
     */
    private static String[] sPrintingMethods = null;
    private static String[] sLocalizedPrintingMethods = null;

    private DefaultTableModel mInkTableModel = new SimpleInkTableModel();
    private BG_TTable mInkTable;
    /**
     * Kept as given, not copied; prepareRenderer looks up an ink by its row index here, so rows
     * must stay in insertion order.
     */
    private Vector<Hashtable<String, Object>> mInks;

    public PALExportGravureSimpleInkTable() {
        super();

        // build table model
        for (InkTableHeader column : InkTableHeader.values()) {
            // Headers are the translated enum names, added in values() order.
            mInkTableModel.addColumn(column.localizedName);
        }

        mInkTable = new BG_TTable(mInkTableModel) {
            private static final long serialVersionUID = 1L;

            @Override
            public Component prepareRenderer(TableCellRenderer renderer, int rowIndex, int vColIndex) {
                Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);

                // disable the row if it represents an inactive or a free ink rather than a separation 
                c.setEnabled(isInkActive(rowIndex));
                return c;
            }
        };

        // The name column reports JLabel as its class through SimpleInkTableModel, so this
        // renderer draws it.
        mInkTable.setDefaultRenderer(JLabel.class, new LabelRenderer());
        mInkTable.setFocusable(false);
        // no sortering possible for this table
        mInkTable.setRowSelectionAllowed(false);
        int iColCount = mInkTable.getColumnCount();
        for (int i = 0; i < iColCount; i++) {
            // Keeps view rows in model order, which the mInks index lookup in prepareRenderer
            // needs.
            mInkTable.setSortable(i, false);
        }
        // Both renderers add a 5 px left inset; the center one also centres its text.
        StringCellRenderer leftRenderer = new StringCellRenderer();
        StringCellRenderer centerRenderer = new StringCellRenderer();
        centerRenderer.setHorizontalAlignment(SwingConstants.CENTER);

        mInkTable.getColumnModel().getColumn(sInkNameColumn).setMinWidth(60);
        mInkTable.getColumnModel().getColumn(sInkNameColumn).setPreferredWidth(500);

        mInkTable.getColumnModel().getColumn(sInkBookColumn).setMinWidth(60);
        mInkTable.getColumnModel().getColumn(sInkBookColumn).setPreferredWidth(500);
        mInkTable.getColumnModel().getColumn(sInkBookColumn).setCellRenderer(leftRenderer);

        mInkTable.getColumnModel().getColumn(sPrintingUnitColumn).setCellRenderer(centerRenderer);
        mInkTable.getColumnModel().getColumn(sPrintingUnitColumn).setMinWidth(85);
        // Printing unit header and cells are both centred.
        mInkTable.setColumnHeaderAlignment(sPrintingUnitColumn, SwingConstants.CENTER);

        mInkTable.getColumnModel().getColumn(sInkTypeColumn).setCellRenderer(leftRenderer);
        mInkTable.getColumnModel().getColumn(sInkTypeColumn).setMinWidth(60);
        mInkTable.getColumnModel().getColumn(sPrintingMethodColumn).setCellRenderer(leftRenderer);
        mInkTable.getColumnModel().getColumn(sPrintingMethodColumn).setMinWidth(85);

        JScrollPane scrollPane = new JScrollPane(mInkTable);

        //Setup panel
        setOpaque(false);

        setLayout(new BorderLayout());
        add(scrollPane, BorderLayout.CENTER);
    }

    public void setInks(Vector<Hashtable<String, Object>> inks) {
        mInks = inks;
        // Old rows are dropped before the new inks are added.
        mInkTableModel.setRowCount(0);
        for (Hashtable<String, Object> ink : inks) {
            String inkName = (String) ink.get("ColorUI");
            Double R = (Double) ink.get("R");
            Double G = (Double) ink.get("G");
            Double B = (Double) ink.get("B");
            PALExportGravureColorIcon colorIcon = new PALExportGravureColorIcon(R, G, B);

            // The leading space separates the colour icon from the name text.
            JLabel inkNameLbl = new JLabel(" " + inkName);

            // Attribute must be non-null; Technical and Varnish inks, compared ignoring case, get
            // setCircle(true) on their icon.
            String attr = ((String) ink.get("Attribute"));
            if (attr.equalsIgnoreCase("Technical") || //
                    attr.equalsIgnoreCase("Varnish")) {
                colorIcon.setCircle(true);
            }
            inkNameLbl.setIcon(colorIcon);
            // The same icon is used when disabled, so a row greyed by prepareRenderer still shows
            // its colour.
            inkNameLbl.setDisabledIcon(colorIcon);

            String inkBook = "";
            Boolean registered = (Boolean) ink.get("Registered");
            // Registered must be non-null; only registered inks show their book.
            if (registered.booleanValue()) {
                inkBook = (String) ink.get("BookUI");
            }
            String type = "";
            if (!attr.isEmpty()) {
                // The key uses the lowercase attribute, e.g. Varnish gives tgc.inktype.varnish.
                type = Loc.translate("tgc.inktype." + attr.toLowerCase());
            }
            String pm = (String) ink.get("PrintingMethod");
            String printingMethod = getPrintingMethodName(pm);

            Integer pu = (Integer) ink.get("PrintingUnit");
            String printingUnit = "";
            if (pu != null && pu.intValue() >= 0) {
                // The stored unit is zero-based and shown one-based: 0 shows 1, 2 shows 3; null or
                // negative shows nothing.
                printingUnit = String.valueOf(pu.intValue() + 1);
            }

            Object[] data = new Object[InkTableHeader.values().length];
            data[sInkNameColumn] = inkNameLbl;
            data[sInkBookColumn] = inkBook;
            data[sPrintingUnitColumn] = printingUnit;
            data[sInkTypeColumn] = type;
            data[sPrintingMethodColumn] = printingMethod;
            mInkTableModel.addRow(data);
        }
        // Requests at least one visible row so an empty table keeps one row of height.
        mInkTable.setVisibleRowCount(Math.max(1, mInkTableModel.getRowCount()));
    }

    /**
     * Returns "" for null, the localized name when pm matches a known method ignoring case, and pm
     * itself otherwise.
     */
    static String getPrintingMethodName(final String pm) {
        if (sPrintingMethods == null || sLocalizedPrintingMethods == null) {
            try {
                sPrintingMethods = TGC_TInkUtilities.getPrintingMethods();
                sLocalizedPrintingMethods = TGC_TInkUtilities.getLocalizedPrintingMethods();
            } catch (Exception e) {
                // Printing methods may be unavailable: fall back to the untranslated name
                sPrintingMethods = null;
                sLocalizedPrintingMethods = null;
            }
        }
        String printingMethodName = "";
        if (pm != null) {
            printingMethodName = pm;
            if (sPrintingMethods != null && sLocalizedPrintingMethods != null) {
                for (int i = 0; i < sPrintingMethods.length; i++) {
                    if (sPrintingMethods[i].equalsIgnoreCase(pm)) {
                        printingMethodName = sLocalizedPrintingMethods[i];
                        break;
                    }
                }
            }
        }
        return printingMethodName;
    }

    private boolean isInkActive(final int rowIndex) {
        Hashtable<String, Object> ink = mInks.get(rowIndex);
        boolean inkAS = ((Boolean) ink.get("ActiveState")).booleanValue();
        Integer inkPU = (Integer) ink.get("PrintingUnit");
        // Example: ActiveState true with unit 2 or null is active; with unit -1 it is disabled.
        boolean printingUnitNotForSeparation = (inkPU == null || inkPU.intValue() >= 0);
        return inkAS && printingUnitNotForSeparation;
    }

    public int getNumberOfInks() {
        return mInkTableModel.getRowCount();
    }

    @SuppressWarnings("serial")
    private class SimpleInkTableModel extends DefaultTableModel {
        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }

        @SuppressWarnings("rawtypes")
        @Override
        public Class<? extends Object> getColumnClass(int columnIndex) {
            if (columnIndex == sInkNameColumn) {
                // Taken from row 0, a JLabel after setInks, so the JLabel renderer applies to the
                // name column.
                return getValueAt(0, columnIndex).getClass();
            }
            return super.getColumnClass(columnIndex);
        }
    }

}
