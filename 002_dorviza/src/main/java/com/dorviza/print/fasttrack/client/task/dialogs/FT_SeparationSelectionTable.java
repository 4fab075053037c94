/*
 * Shows a list of separations as a read-only Swing table and reports which ones the user picked.
 * Each row is a Hashtable of separation properties. setData hands the rows to the inner model,
 * which sorts them by sheet name, sheet side, layer index and ink, and keeps a filtered view that
 * the table displays. Columns run imposition, sheet, layer, ink, where the first three appear only
 * when their constructor flag is set and ink is always last. Selection queries read the filtered
 * view by row index, so they depend on the filter state the user saw.
 */
package com.dorviza.print.fasttrack.client.task.dialogs;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.general.BG_TTable;
import com.dorviza.print.fasttrack.server.interfaces.UnifiedInk;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

public class FT_SeparationSelectionTable extends BG_TTable {

    /**
     * Read by the model on every column lookup; the constructor assigns them before setModel, so
     * the first column count already reflects them.
     */
    private boolean iShowLayer = true;
    private boolean iShowSheet = true;
    private boolean iShowImpositions = false;

    public FT_SeparationSelectionTable(boolean aShowImpositions, boolean aShowLayer, boolean aShowSheet) {
        super();
        iShowLayer = aShowLayer;
        iShowSheet = aShowSheet;
        iShowImpositions = aShowImpositions;

        // The model is an inner class that reads the show flags, so it is created only after they
        // are assigned.
        this.setModel(new SeparationsModel());
        sizeColumnsToFit(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        setColumnSelectionAllowed(false);

        // Preferred widths come from the model for each column: 150 for ink and sheet, 100 for
        // layer, imposition and any other index.
        for (int i = 0; i < getColumnCount(); i++)
        {
            getColumnModel().getColumn(i).setPreferredWidth(((SeparationsModel) getModel()).getColumnWidth(i));
        }

        // Renderers are chosen by column class: the model reports UnifiedInk for the ink column
        // and String for every other column.
        this.setDefaultRenderer(UnifiedInk.class, new InkTableCellRenderer());
        this.setDefaultRenderer(String.class, new StringTableCellRenderer());
    }

    /**
     * Returns the row Hashtables of the selected rows in the filtered view, in the order
     * getSelectedRows gives them, or an empty Vector when nothing is selected.
     */
    public Collection selectedSeparations() {
        Vector separations = new Vector();
        int[] selected = this.getSelectedRows();
        if (selected == null) {
            return separations;
        }

        SeparationsModel model = (SeparationsModel) this.getModel();
        for (int i = 0; i < selected.length; i++) {
            separations.add(model.getSeparationInfo(selected[i]));
        }

        return separations;
    }

    /**
     * Replaces all rows; the model sorts them and reapplies the current filter, then updateUI
     * refreshes the view.
     */
    public void setData(Vector aSeparations) {
        ((SeparationsModel) this.getModel()).setData(aSeparations);
        this.updateUI();
    }

    /**
     * Maps the selection to the values stored under Separation.Id; a row without that key adds
     * null.
     */
    public Collection selectedSeparationIds() {
        Collection separations = this.selectedSeparations();
        Collection result = new Vector(separations.size());

        for (Iterator iterator = separations.iterator(); iterator.hasNext();) {
            Hashtable sepinfo = (Hashtable) iterator.next();
            result.add(sepinfo.get("Separation.Id"));
        }

        return result;
    }

    /**
     * True when every selected row has the same SheetSide.Id, and also when nothing is selected.
     * The first non-null id becomes the reference, so a later null id fails the equals test.
     * Example: ids A, A, B returns false at the third row.
     */
    public boolean sameSheetSide() {
        Collection iColl = selectedSeparations();
        String lSheet = null;

        for (Iterator it = iColl.iterator(); it.hasNext();) {
            Hashtable sep = (Hashtable) it.next();
            String t = (String) sep.get("SheetSide.Id");
            if (lSheet == null) {
                lSheet = t;
            }
            else if (!lSheet.equals(t)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same check as sameSheetSide(), applied to Imposition.Id.
     */
    private boolean sameImposition() {
        Collection iColl = selectedSeparations();
        String lImposition = null;

        for (Iterator it = iColl.iterator(); it.hasNext();) {
            Hashtable sep = (Hashtable) it.next();
            String t = (String) sep.get("Imposition.Id");
            if (lImposition == null) {
                lImposition = t;
            }
            else if (!lImposition.equals(t)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Like sameSheetSide(), but the given id is the reference from the start; with a null argument
     * it behaves exactly like the no-argument form. Example: aSheet S1 with selected rows S1, S2
     * returns false.
     */
    public boolean sameSheetSide(String aSheet) {
        Collection iColl = selectedSeparations();
        String lSheet = aSheet;

        for (Iterator it = iColl.iterator(); it.hasNext();) {
            Hashtable sep = (Hashtable) it.next();
            String t = (String) sep.get("SheetSide.Id");
            if (lSheet == null) {
                lSheet = t;
            }
            else if (!lSheet.equals(t)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when all selected rows on non-background layers share one ImpositionLayer.Id. Rows
     * whose IsBackground flag is true or missing are skipped, so a selection of only background
     * rows counts as true. Example: L1 foreground, BG background, L1 foreground returns true.
     */
    private boolean sameVariant() {
        Collection iColl = selectedSeparations();
        String lVariant = null;

        for (Iterator it = iColl.iterator(); it.hasNext();) {
            Hashtable sep = (Hashtable) it.next();
            String t = (String) sep.get("ImpositionLayer.Id");
            Boolean background = (Boolean) sep.get("ImpositionLayer.IsBackground");
            if (background != null && !background) {
                if (lVariant == null) {
                    lVariant = t;
                }
                else if (!lVariant.equals(t)) {
                    return false;
                }
            }
        }
        return true;
    }

    public void setFilter(String aSheetId, String aLayerId, UnifiedInk aInk) {

        // Selected ids are captured first because row indices refer to the filtered view and shift
        // once it is rebuilt.
        Collection selSeps = this.selectedSeparationIds();
        // Cleared before refiltering so no old index ends up pointing at a different row.
        this.getSelectionModel().clearSelection();
        ((SeparationsModel) this.getModel()).setFilter(aSheetId, aLayerId, aInk);
        // The model's setFilter fires no table event, so the table relies on updateUI to redraw
        // with the new rows.
        this.updateUI();

        // Reselects rows still visible after filtering, matched by Separation.Id; previously
        // selected rows that were filtered out stay unselected.
        for (int i = 0; i < this.getModel().getRowCount(); i++) {
            Hashtable sepinfo = ((SeparationsModel) this.getModel()).getSeparationInfo(i);

            if (sepinfo != null) {
                String sid = (String) sepinfo.get("Separation.Id");
                if (sid != null && selSeps.contains(sid)) {
                    this.getSelectionModel().addSelectionInterval(i, i);
                }
            }
        }
    }

    /**
     * Valid means at least one row selected, all on one sheet side, and all non-background rows on
     * one layer.
     */
    public boolean isSelectionValid() {
        return !this.selectedSeparations().isEmpty() && this.sameSheetSide() && this.sameVariant();
    }

    /**
     * Adds the first matching row to the selection without clearing rows already selected; does
     * nothing when no row matches.
     */
    public void select(String aLayer, String aInkName, String aInvisibleInkType) {

        int row = ((SeparationsModel) this.getModel()).getRowFor(aLayer, aInkName, aInvisibleInkType);
        if (row >= 0) {
            this.getSelectionModel().addSelectionInterval(row,row);
        }
    }

    /**
     * An ink with a preview gets a square in its RGB color; otherwise a blank icon of the same
     * size keeps the text aligned.
     */
    private static Icon getPreview(UnifiedInk aInk) {
        if (aInk != null && aInk.hasPreview()) {
            return new InkPreviewIcon(aInk.getR(), aInk.getG(), aInk.getB());
        }
        else {
            return new EmptyInkPreviewIcon();
        }
    }

    /**
     * Holds all rows plus the filtered subset the table shows; every index-based method works on
     * the filtered subset.
     */
    private class SeparationsModel extends AbstractTableModel {
        /**
         * Full sorted row set; filter() rebuilds iSeparations from it.
         */
        private Vector iAllSeparations = new Vector();
        private Vector iSeparations = new Vector();
        private String iLayerIdFilter = null;
        private UnifiedInk iInkFilter = null;
        private String iSheetSideIdFilter = null;

        public SeparationsModel() {
            super();
        }

        /**
         * The caller's Vector is kept, not copied, and is sorted in place, so the caller also sees
         * the new order.
         */
        public void setData(Vector aData) {
            iAllSeparations = aData;
            Collections.sort(iAllSeparations, new SeparationComparator());

            filter();
            fireTableDataChanged();
        }

        public void setFilter(String aSheetId, String aLayerId, UnifiedInk aInk) {
            iInkFilter = aInk;
            iLayerIdFilter = aLayerId;
            iSheetSideIdFilter = aSheetId;
            filter();
        }

        /**
         * A row is kept only if it matches every non-null filter, comparing layer id, sheet side
         * id and ink with equals; a null filter lets any value through. Example: layer filter L2
         * with no sheet or ink filter keeps every L2 row on every sheet.
         */
        public void filter() {
            iSeparations.clear();
            for (Iterator iterator = iAllSeparations.iterator(); iterator.hasNext();) {
                Hashtable sepinfo = (Hashtable) iterator.next();

                if (iLayerIdFilter != null) {
                    String id = (String) sepinfo.get("ImpositionLayer.Id");
                    if (!iLayerIdFilter.equals(id)) {
                        continue;
                    }
                }

                if (iSheetSideIdFilter != null) {
                    String id = (String) sepinfo.get("SheetSide.Id");
                    if (!iSheetSideIdFilter.equals(id)) {
                        continue;
                    }
                }

                if (iInkFilter != null) {
                    UnifiedInk ink = (UnifiedInk) sepinfo.get("Separation.Ink");
                    if (!iInkFilter.equals(ink)) {
                        continue;
                    }
                }

                iSeparations.add(sepinfo);
            }
        }

        public Vector getSeparations() {
            return iSeparations;
        }

        /**
         * The ink column is always present and each show flag adds one. Example: all three flags
         * set gives 4 columns.
         */
        public int getColumnCount() {
            return 1 + (iShowImpositions ? 1 : 0) + (iShowLayer ? 1 : 0) + (iShowSheet ? 1 : 0);
        }

        public int getRowCount() {
            return iSeparations.size();
        }

        protected Hashtable getSeparationInfo(int aIndex) {
            return (Hashtable) (iSeparations.elementAt(aIndex));
        }

        protected int getImpColumn() {
            return 0;
        }

        /**
         * Ink is the last column. Example: imposition and sheet shown with layer hidden puts ink
         * at index 2.
         */
        protected int getInkColumn() {
            return (iShowImpositions ? 1 : 0) + (iShowLayer ? 1 : 0) + (iShowSheet ? 1 : 0);
        }

        /**
         * Layer comes after imposition and sheet; the index matters only when iShowLayer is set,
         * which callers check first.
         */
        protected int getLayerColumn() {
            return (iShowImpositions ? 1 : 0) + (iShowSheet ? 1 : 0);
        }

        protected int getSheetColumn() {
            return (iShowImpositions ? 1 : 0);
        }

        /**
         * Branch order matters because with flags off several getters return the same index; with
         * only ink shown, the ink, sheet, layer and imposition getters all return 0, so ink must
         * be tested first.
         */
        public Object getValueAt(int aRowIndex, int aColumnIndex) {
            Hashtable separation = getSeparationInfo(aRowIndex);
            UnifiedInk ink = (UnifiedInk) separation.get("Separation.Ink");
            String imposition = (String) separation.get("Imposition.Name");
            String sheetName = (String) separation.get("Sheet.Name");
            Integer sheetSide = (Integer) separation.get("SheetSide.Side");
            String layername = (String) separation.get("ImpositionLayer.Name");

            if (aColumnIndex == getInkColumn()) {
                return ink;
            }
            else if (iShowLayer && aColumnIndex == getLayerColumn()) {
                return layername;
            }
            else if (iShowSheet && aColumnIndex == getSheetColumn()) {
                // Side 2 is labeled front and side 1 back; any other or missing side gets the
                // unknown label, each with the sheet name as argument.
                if (sheetSide != null && sheetSide.intValue() == 2) {
                    return Loc.translate("ft_dialogs.sheetside.front", sheetName);
                }
                else if (sheetSide != null && sheetSide.intValue() == 1) {
                    return Loc.translate("ft_dialogs.sheetside.back", sheetName);
                }
                else {
                    return Loc.translate("ft_dialogs.sheetside.unknown", sheetName);
                }
            }
            else if (iShowImpositions && aColumnIndex == getImpColumn()) {
                return imposition;
            }

            return null;
        }

        /**
         * Returns the filtered-view index of the first row that matches all given criteria, or -1.
         * A null argument matches anything, and a row with no ink matches any name and type.
         * Example: layerId L1, inkName null, inkType Spot returns the first L1 row whose ink type
         * is Spot.
         */
        public int getRowFor(String layerId, String inkName, String inkType)
        {
        	for (int i = 0, e = iSeparations.size(); i < e; i++) {
        		Hashtable hashTable = (Hashtable) iSeparations.elementAt(i);
        		if ((layerId == null) || layerId.equals(hashTable.get("ImpositionLayer.Id"))) {
        			UnifiedInk ink = (UnifiedInk) hashTable.get("Separation.Ink");

        			if ((inkName == null) ||
        					(ink == null) ||
        					inkName.equals(ink.getName())) {
        				if ((inkType == null) ||
        						(ink == null) ||
        						inkType.equals(ink.getType())) {
        					return i;
        				}
        			}
        		}
        	}

        	return -1;
        }

        public boolean isCellEditable(int aRowIndex, int aColumnIndex) {
            return false;
        }

        /**
         * The class returned here decides which renderer registered in the table constructor draws
         * the cell.
         */
        public Class getColumnClass(int aColumnIndex) {
            if (aColumnIndex == getInkColumn()) {
                return UnifiedInk.class;
            }
            else {
                return String.class;
            }
        }

        public String getColumnName(int aColumnIndex) {
            if (aColumnIndex == getInkColumn()) {
                return Loc.translate("ft_dialogs.separations.separation");
            }
            else if (iShowLayer && aColumnIndex == getLayerColumn()) {
                return Loc.translate("ft_dialogs.separations.layer");
            }
            else if (iShowSheet && aColumnIndex == getSheetColumn()) {
                return Loc.translate("ft_dialogs.separations.sheet");
            }
            else if (iShowImpositions && aColumnIndex == getImpColumn()) {
                return Loc.translate("ft_dialogs.separations.impositon");
            } else {
                return null;
            }
        }

        public int getColumnWidth(int aColumnIndex) {
            if (aColumnIndex == getInkColumn()) {
                return 150;
            } else if (iShowLayer && aColumnIndex == getLayerColumn()) {
                return 100;
            } else if (iShowSheet && aColumnIndex == getSheetColumn()) {
                return 150;
            } else if (iShowImpositions && aColumnIndex == getImpColumn()) {
                return 100;
            }
            return 100;
        }
    }

    private class InkTableCellRenderer extends DefaultTableCellRenderer {
        /**
         * Shows the ink's separation name, or the text null when there is no ink, beside its
         * preview icon. Focus is passed as false, so focused cells draw like unfocused ones.
         */
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            UnifiedInk ink = (UnifiedInk) value;

            super.getTableCellRendererComponent(table, ink == null ? "null" : ink.getSeparationName(), isSelected, false, row, column);

            setIcon(ink == null ? new EmptyInkPreviewIcon() : getPreview(ink));

            return this;
        }
    }

    private class StringTableCellRenderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // Indents the text by 5 pixels. The border is set after the super call because that
            // call assigns its own border each time; focus is suppressed here too.
            super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
            setBorder(new EmptyBorder(0, 5, 0, 0));
            return this;
        }
    }

    /**
     * Draws an 11-pixel square in the ink's color inside an 18-pixel icon. The components are cast
     * to float for Color, which accepts only 0.0 to 1.0 and throws IllegalArgumentException
     * outside that range.
     */
    private static class InkPreviewIcon implements Icon {
        private double iR;
        private double iG;
        private double iB;

        public InkPreviewIcon(double aR, double aG, double aB) {
            iR = aR;
            iG = aG;
            iB = aB;
        }

        public int getIconHeight() {
            return 18;
        }

        public int getIconWidth() {
            return 18;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            g.setColor(new Color((float) iR, (float) iG, (float) iB));
            g.fillRect(4, 4, 11, 11);
        }
    }

    /**
     * Blank icon with the same 18-pixel size, so rows with and without a preview keep their text
     * aligned.
     */
    private static class EmptyInkPreviewIcon implements Icon {
        public EmptyInkPreviewIcon() {}

        public int getIconHeight() {
            return 18;
        }

        public int getIconWidth() {
            return 18;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
        }
    }

    /**
     * Orders rows by sheet name, then sheet side number, then layer index, then the ink's own
     * ordering. Each of the first three keys decides only when both values are present and differ;
     * otherwise the next key is tried. Example: on the same sheet, side 1 sorts before side 2
     * whatever the layers.
     */
    private class SeparationComparator implements Comparator {
        private Vector iFirstInks = new Vector();

        private SeparationComparator() {
            iFirstInks.addElement(new UnifiedInk("C", "Process"));
            iFirstInks.addElement(new UnifiedInk("M", "Process"));
            iFirstInks.addElement(new UnifiedInk("Y", "Process"));
            iFirstInks.addElement(new UnifiedInk("K", "Process"));
        }

        public int compare(Object aObj1, Object aObj2) {
            Hashtable separation1 = (Hashtable) aObj1;
            Hashtable separation2 = (Hashtable) aObj2;

            String sheet1 = (String) separation1.get("Sheet.Name");
            String sheet2 = (String) separation2.get("Sheet.Name");

            if (sheet1 != null && sheet2 != null && !sheet1.equals(sheet2)) {
                return sheet1.compareTo(sheet2);
            }

            Integer sheetSide1 = (Integer) separation1.get("SheetSide.Side");
            Integer sheetSide2 = (Integer) separation2.get("SheetSide.Side");

            if (sheetSide1 != null && sheetSide2 != null && !sheetSide1.equals(sheetSide2)) {
                return sheetSide1.compareTo(sheetSide2);
            }

            Integer layer1 = (Integer) separation1.get("ImpositionLayer.Index");
            Integer layer2 = (Integer) separation2.get("ImpositionLayer.Index");

            if (layer1 != null && layer2 != null && !layer1.equals(layer2)) {
                return layer1.compareTo(layer2);
            }

            UnifiedInk ink1 = (UnifiedInk) separation1.get("Separation.Ink");
            UnifiedInk ink2 = (UnifiedInk) separation2.get("Separation.Ink");

            return ink1.compareTo(ink2);
        }
    }
}
