/*
 * Shows plate records as a read-only Swing table whose columns can be switched on or off, and
 * reports which plates the user selected; each record is a Hashtable keyed by strings such as
 * "Plate.PID" and "Sheet.JdfSheetName". Callers pass the full list to setData, which sorts it,
 * loads separation details from the job model of the enclosing frame and applies the current
 * filter. setFilter narrows the visible rows by sheet, side, signature, separation or ink, and
 * keeps the selection of plates that stay visible. The private model holds both the complete list
 * and the filtered rows, and the selection queries map table rows straight onto the filtered rows.
 * Column classes pick one of three renderers, which draw ink colour swatches with the icon classes
 * and the static getPreview helpers.
 */
package com.dorviza.print.fasttrack.client.task.dialogs;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.general.BGUtilities;
import com.dorviza.print.fasttrack.client.JobModel.JM_ClientMaster;
import com.dorviza.print.fasttrack.client.JobModel.JM_Manager;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackToolBox;
import com.dorviza.print.fasttrack.server.interfaces.UnifiedInk;
import com.dorviza.print.fasttrack.server.lib.PlateLib;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.border.AbstractBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

public class FT_PlateSelectionTable  extends JTable {
    /**
     * Column visibility flags, read by PlatesModel's constructor to assign column indices, so they
     * must hold their final values before the model is created. iShowSeparations is not a
     * constructor parameter and keeps its initial true.
     */
    private boolean iShowImpositions = false;
    private boolean iShowSheet = true;
    private boolean iShowSeparations = true;
    private boolean iShowSignatureName = true;
    private boolean iShowPlateSeparation = true;
    private boolean iShowPlatePid = true;

    /**
     * Stores the flags first and only then creates the PlatesModel, because the model fixes its
     * column layout from them once, at construction.
     */
    public FT_PlateSelectionTable(String buttonTooltip, boolean iShowImpositions, boolean iShowSheet, boolean iShowSignatureName, boolean iShowPlateSeparation, boolean iShowPlatePid) {
        this.iShowImpositions = iShowImpositions;
        this.iShowSheet = iShowSheet;
        this.iShowSignatureName = iShowSignatureName;
        this.iShowPlateSeparation = iShowPlateSeparation;
        this.iShowPlatePid = iShowPlatePid;

        setModel(new PlatesModel());
        setShowGrid(false);
        setDragEnabled(false);
        setIntercellSpacing(new Dimension(0, 0));
        getTableHeader().setReorderingAllowed(false);
        getTableHeader().setResizingAllowed(true);
        sizeColumnsToFit(2);
        setColumnSelectionAllowed(false);
        setRowSelectionAllowed(true);
        setShowHorizontalLines(true);
        setShowVerticalLines(false);
        setRowHeight(18);
        
        getColumnModel().setColumnMargin(0);
        // Preferred widths come from the model's fixed per-column widths, so the columns start at
        // the same widths that getAllColumnsWidth adds up.
        for (int i = 0; i < getColumnCount(); i++) {
            getColumnModel().getColumn(i).setPreferredWidth(((PlatesModel) getModel()).getColumnWidth(i));
        }

        // Renderers per column class, see PlatesModel.getColumnClass
        setDefaultRenderer(UnifiedInk.class, new InkTableCellRenderer());
        setDefaultRenderer(String.class, new StringTableCellRenderer());
        setDefaultRenderer(Vector.class, new VectorTableCellRenderer());
        
    }

    /**
     * Returns the plate Hashtables of the selected rows in ascending row order. Row indices are
     * used directly as positions in the filtered list, so the view must not be sorted or reordered
     * apart from the model. An empty selection gives an empty Vector.
     */
    public Collection selectedPlates() {
        int selectedRows[] = getSelectedRows();
        Vector selectedPlates = new Vector();
        if (selectedRows == null)
            return selectedPlates;

        PlatesModel model = (PlatesModel) getModel();
        for (int i = 0; i < selectedRows.length; i++) {
            selectedPlates.add(model.getPlateInfo(selectedRows[i]));
        }
        return selectedPlates;
    }

    public int getAllColumnsWidth() {
        return ((PlatesModel) getModel()).getAllColumnsWidth();
    }
    
    /**
     * The model keeps the passed Vector itself and sorts it in place, so the caller's Vector is
     * reordered; updateUI then rebuilds the table with the new rows.
     */
    public void setData(Vector plates) {
        ((PlatesModel) getModel()).setData(plates);
        updateUI();
    }

    /**
     * Collects the "Plate.Id" value of each selected plate in selection order; a plate without
     * that key adds a null entry.
     */
    public Collection selectedPlateIds() {
        Collection selectedPlates = selectedPlates();
        Vector plateIds = new Vector(selectedPlates.size());
        for (Iterator iter = selectedPlates.iterator(); iter.hasNext();) {
            Hashtable plate = (Hashtable) iter.next();
            plateIds.add(plate.get("Plate.Id"));
        }
        return plateIds;
    }

    /**
     * Works like selectedPlateIds but collects "Plate.PID" values.
     */
    public Collection selectedPlatePids() {
        Collection selectedPlates = selectedPlates();
        Vector plateIds = new Vector(selectedPlates.size());
        for (Iterator iter = selectedPlates.iterator(); iter.hasNext();) {
            Hashtable plate = (Hashtable) iter.next();
            plateIds.add(plate.get("Plate.PID"));
        }
        return plateIds;
    }

    /**
     * Adds the first visible row with a matching PID to the current selection without clearing
     * earlier selections; nothing happens when no visible row matches. A null PID selects the
     * first visible row, because getRowFor treats null as matching any plate.
     */
    public void select(String aPlatePid) {
        int row = ((PlatesModel) getModel()).getRowFor(aPlatePid);
        if (row >= 0) {
            getSelectionModel().addSelectionInterval(row, row);
        }
    }

    /**
     * Refilters while keeping the user's choice: the ids of the selected plates are captured
     * first, the selection is cleared because row indices shift, the model is refiltered, and each
     * visible row whose "Plate.Id" was selected is selected again. Plates without an id, and
     * plates that are filtered out, lose their selection. Pass null, or a negative side, to turn a
     * criterion off.
     */
    public void setFilter(String aSheet, int aSide, String aSignature, String aSeparation, UnifiedInk aInkFilter) {
        Collection selectedIds = selectedPlateIds();
        getSelectionModel().clearSelection();
        ((PlatesModel) getModel()).setFilter(aSheet, aSide, aSignature, aSeparation, aInkFilter);
        updateUI();
        for (int i = 0; i < getModel().getRowCount(); i++) {
            Hashtable plate = ((PlatesModel) getModel()).getPlateInfo(i);
            if (plate == null) {
                continue;
            }
            String id = (String) plate.get("Plate.Id");
            if (id == null) {
                continue;
            }

            if (selectedIds.contains(id)) {
                getSelectionModel().addSelectionInterval(i, i);
            }
        }

    }

    /**
     * True only when exactly one plate is selected and its sheet name, signature name and side
     * each match the given values as judged by FastTrackToolBox.sameObject; no selection or
     * several selected plates give false.
     */
    public boolean sameSheetSide(String aSheet, String aSignature, Integer aSide) {

        Collection selectedPlates = selectedPlates();
        if (selectedPlates.size() != 1) {
            return false;
        }
        Hashtable aFirstPlate = (Hashtable) selectedPlates.iterator().next();
        if (!FastTrackToolBox.sameObject(aSheet, aFirstPlate.get("Sheet.JdfSheetName"))) {
            return false;
        }
        if (!FastTrackToolBox.sameObject(aSignature, aFirstPlate.get("Sheet.JdfSignatureName"))) {
            return false;
        }
        if (!FastTrackToolBox.sameObject(aSide, aFirstPlate.get("SheetSide.Side"))) {
            return false;
        }
        return true;
    }
    
    /**
     * Holds the complete plate list, the filtered rows shown and a cache of separation details by
     * id. Column indices are set once from the outer flags, and a hidden column keeps -1, which no
     * real column index equals, so the if chains in getValueAt, getColumnName and getColumnWidth
     * never choose it.
     */
    private class PlatesModel extends AbstractTableModel {


        /**
         * Rows currently shown, in the sorted order of iAllPlates; filter() rebuilds them.
         */
        Vector iPlates = new Vector();
        /**
         * The full list given to setData, kept as the very Vector the caller passed.
         */
        Vector iAllPlates = new Vector();

        /**
         * Separation details keyed by separation id; setData fills it and the separations column
         * reads it. Entries from earlier setData calls stay unless a new call overwrites them.
         */
        Hashtable iSeparations = new Hashtable();
        private int iImpColumn = -1;
        private int iSheetColumn = -1;
        private int iSignatureNameColumn = -1;
        private int iSeparationsColumn = -1;
        private int iPlatePidColumn = -1;
        private int iPlateNameColumn = -1;

        private int iNrColumns = 0;

        /**
         * Filter criteria; null, or -1 for the side, means the criterion is off.
         */
        private UnifiedInk iInkFilter = null;
        private String iSheetFilter = null;
        private int iSideFilter = -1;
        private String iSeparationFilter = null;
        private String iSignatureFilter = null;

        /**
         * Gives each shown column the next index in a fixed order. Example: with impositions
         * hidden and all else shown, sheet gets 0, signature 1, separations 2, plate PID 3 and
         * plate ink 4, and iNrColumns ends at 5, the same value getColumnCount computes.
         */
        public PlatesModel() {
            if (iShowImpositions) {
                this.iImpColumn = this.iNrColumns++;
            }
            if (iShowSheet) {
                this.iSheetColumn = this.iNrColumns++;
            }
            if (iShowSignatureName) {
                this.iSignatureNameColumn = this.iNrColumns++;
            }
            if (iShowSeparations) {
                this.iSeparationsColumn = this.iNrColumns++;
            }
            if (iShowPlatePid) {
            	this.iPlatePidColumn = this.iNrColumns++;
            }
            if (iShowPlateSeparation) {
                this.iPlateNameColumn = this.iNrColumns++;
            }
        }

        /**
         * Stores all criteria at once, replacing the earlier ones, then rebuilds the visible rows.
         */
        public void setFilter(String aSheetFilter, int aSideFilter, String aSignatureFilter, String aSeparationFilter, UnifiedInk aInkFilter) {
            this.iInkFilter = aInkFilter;
            this.iSheetFilter = aSheetFilter;
            this.iSideFilter = aSideFilter;
            this.iSeparationFilter = aSeparationFilter;
            this.iSignatureFilter = aSignatureFilter;
            filter();
        }

        /**
         * Copies each plate from iAllPlates into iPlates when it passes every active criterion, so
         * the sorted order is kept. An active criterion rejects a plate that lacks the compared
         * attribute: sheet and signature call equals on the filter string, and the side needs a
         * non-null Integer.
         */
        public void filter() {

            iPlates.clear();

            for (Iterator iterator = iAllPlates.iterator(); iterator.hasNext();) {
                Hashtable plate = (Hashtable) iterator.next();
                if (iSheetFilter != null) {
                    String sheetname = (String) plate.get("Sheet.JdfSheetName");
                    if (!iSheetFilter.equals(sheetname)) {
                        continue;
                    }
                }

                if (iSideFilter >= 0) {

                    Integer side = (Integer) plate.get("SheetSide.Side");
                    if ((side == null) || side.intValue() != iSideFilter) {
                        continue;
                    }
                }
                if (iSignatureFilter != null) {
                    String signame = (String) plate.get("Sheet.JdfSignatureName");
                    if (!iSignatureFilter.equals(signame)) {
                        continue;
                    }
                }
                // The ink filter checks the plate's "Plate.JdfSeparationName" as the full ink name
                // against the filter ink's name and type.
                if (iInkFilter != null) {
                    if (!matchInks((String) plate.get("Plate.JdfSeparationName"), iInkFilter.getName(), iInkFilter.getType())) {
                        continue;
                    }
                }

                if (iSeparationFilter != null) {
                    // Here we filter on inks. This can be a bit more complex in
                    // case of dotshapes.
                    UnifiedInk ink = (UnifiedInk) plate.get("Plate.Ink");
                    // Here the roles swap: the filter string is the full name, and the plate's own
                    // ink gives the separation and the dotshape. A plate without an ink never
                    // matches.
                    String separation = (ink == null) ? null : ink.getName();
                    String dotshape = (ink == null) ? null : ink.getType();
                    if (!matchInks(iSeparationFilter, separation, dotshape)) {
                        continue;
                    }
                }
                // All non matching entries have been skipped
                iPlates.add(plate);
                
            }
        }

        /**
         * Decides whether a full ink name stands for a separation, with or without a dotshape.
         * Comparisons ignore case, and a null name or separation never matches. Example:
         * separation "Cyan" with dotshape "Round" matches "Cyan", "cyan round" and "Round Cyan",
         * but not "Cyan Line".
         */
        public boolean matchInks(String aInkName, String aSeparation, String aDotshape) {
            boolean matches = false;

            if ((aSeparation == null) || (aInkName == null)) {
                return matches;
            }
            if (aSeparation.equalsIgnoreCase(aInkName)) {
                matches = true;
                return matches;
            }
            // Now, if I have a dotshape, I also filter on the dotshape
            // combination.
            if (aDotshape == null) {
                return false;
            }
            String dotshapedSeparation = aSeparation + " " + aDotshape;
            if (dotshapedSeparation.equalsIgnoreCase(aInkName)) {
                matches = true;
                return matches;
            }
            // Also try the reversed order: dotshape first, then separation
            dotshapedSeparation = aDotshape + " " + aSeparation;
            if (dotshapedSeparation.equalsIgnoreCase(aInkName)) {
                return true;
            }
            // For pms1000 dotshapes the ink name has the format
            // PANTONE <separation> ...
            if (aDotshape.startsWith("pms1000")) {
                // Example: separation "185" gives the prefix "PANTONE 185 ", which "Pantone 185 C"
                // matches after uppercasing; the trailing space keeps "PANTONE 1850 C" from
                // matching. The startsWith check on the dotshape is case-sensitive.
                String pmsSeparation = ("PANTONE " + aSeparation + " ").toUpperCase();
                matches = aInkName.toUpperCase().startsWith(pmsSeparation);
            }

            return matches;
        }

        /**
         * Sorts the given Vector in place with PlateComparator, so a null argument fails in the
         * sort. When the separations column is shown, a HashSet gathers the distinct separation
         * ids of all plates. Each id's details are then fetched once through PlateLib, using the
         * job model that JM_Manager returns for the frame holding this table.
         */
        public void setData(Vector someData) {

            iAllPlates = someData;
            Collections.sort(iAllPlates, new PlateComparator());

            if (iShowSeparations) {
                HashSet separationIds = new HashSet();

                for (Iterator iter = iAllPlates.iterator(); iter.hasNext();) {
                    Hashtable plateInfo = (Hashtable) iter.next();
                    Collection someSeparations = (Collection) plateInfo.get("Plate.SeparationIds");
                    if ((someSeparations != null)) {
                        separationIds.addAll(someSeparations);
                    }
                }
                JFrame mainFrame = (JFrame) BGUtilities.FrameForComponent(FT_PlateSelectionTable.this);
                JM_ClientMaster jm = (JM_Manager.getInstance()).getJobModel(mainFrame);

                for (Iterator iter = separationIds.iterator(); iter.hasNext();) {
                    String separationId = (String) iter.next();
                    iSeparations.put(separationId, PlateLib.getSeparationInfo(jm, separationId, false, true, true));
                }
            }
            // Refilters with the current criteria, so new data still honours an earlier setFilter
            // call.
            filter();
        }

        /**
         * Returns the model's own Vector of visible rows, not a copy, so changes to it change the
         * table content.
         */
        public Vector getPlates() {
            return iPlates;
        }

        /**
         * Counts the shown columns from the flags. This equals iNrColumns, because the constructor
         * increments it once for each shown flag.
         */
        public int getColumnCount() {
            return (iShowImpositions ? 1 : 0) + (iShowSheet ? 1 : 0) + (iShowSeparations ? 1 : 0) + (iShowSignatureName ? 1 : 0) 
                       + (iShowPlateSeparation ? 1 : 0) + (iShowPlatePid ? 1 : 0);
        }

        public int getRowCount() {
            return iPlates.size();
        }

        /**
         * Row indices are positions in the filtered list; an index outside it throws
         * ArrayIndexOutOfBoundsException from Vector.elementAt.
         */
        protected Hashtable getPlateInfo(int aRow) {
            return (Hashtable) iPlates.elementAt(aRow);
        }

        /**
         * Picks the value by which column index aCol equals. Each value must have the type
         * getColumnClass reports for that column, because each renderer casts to that type.
         */
        public Object getValueAt(int aRow, int aCol) {

            Hashtable info = getPlateInfo(aRow);

            if (aCol == iImpColumn) {
                return info.get("Imposition.Name");
            } else if (aCol == iSheetColumn) {
                String sheetName = (String) info.get("Sheet.JdfSheetName");
                Integer side = (Integer) info.get("SheetSide.Side");

                // Side 2 uses the ".front" key and side 1 the ".back" key; any other or missing
                // side uses the ".unknown" key. The sheet name is passed to Loc.translate as an
                // argument in every case.
                if ((side != null) && (side.intValue() == 2)) {
                    return Loc.translate("ft_dialogs.sheetside.front", sheetName);
                } else if ((side != null) && (side.intValue() == 1)) {
                    return Loc.translate("ft_dialogs.sheetside.back", sheetName);
                } else {
                    return Loc.translate("ft_dialogs.sheetside.unknown", sheetName);
                }
            } else if (aCol == iSignatureNameColumn) {
            	return info.get("Sheet.JdfSignatureName");
            } else if (aCol == iSeparationsColumn) {
                // Part versions, when present, take precedence; they are sorted in place inside
                // the plate's own map on every call and returned as stored.
                Vector partversions = (Vector) info.get("Plate.JdfPartVersions");
                if ((partversions != null) && (!partversions.isEmpty())) {
                    Collections.sort(partversions, new SeparationComparator());
                    return partversions;
                }
                Collection someSeparations = (Collection) info.get("Plate.SeparationIds");
                // Without cached separation details or without separation ids the cell is null,
                // which VectorTableCellRenderer draws as an empty cell.
                if (iSeparations == null || iSeparations.isEmpty() || 
                        someSeparations == null || someSeparations.isEmpty()) {
                    return null;
                }
                Vector inks = new Vector();

                // Builds one ink for each id that has cached details and skips the others. The
                // cached ink object itself gets its dotshape set, so every plate sharing that
                // separation sees the change.
                for (Iterator iter = someSeparations.iterator(); iter.hasNext();) {

                    String id = (String) iter.next();
                    Hashtable separationInfo = (Hashtable) iSeparations.get(id);
                    if (separationInfo == null)
                        continue;
                    UnifiedInk ink = (UnifiedInk) separationInfo.get("Separation.Ink");
                    // sets the dotShape type of the ink
                    ink.setDotshape((String) separationInfo.get("ImpositionLayer.Name"));
                    inks.add(ink);
                }
                // Sorting by dotshape first makes VectorTableCellRenderer list the dotshape names
                // in that order.
                Collections.sort(inks, new SeparationComparator());
                return inks;
            } else if (aCol == iPlatePidColumn) {
                return info.get("Plate.PID");
            } else if (aCol == iPlateNameColumn) {
                // The plate's ink gets the separation name as its attribute, which
                // InkTableCellRenderer shows instead of the ink's own name. Without an ink, the
                // bare separation String is returned and drawn without a swatch.
                String separation = (String) info.get("Plate.JdfSeparationName");
                // We need to present a UnifiedInk to the users if possible
                UnifiedInk ink = (UnifiedInk) info.get("Plate.Ink");
                if (ink != null) {// We use the separation name of the
                    // Plate as attribute of the ink
                    ink.setAttribute(separation);
                    return ink;
                } else if (separation != null) {
                    return separation;
                }
            }

            return null;
        }

        /**
         * Searches the visible rows in order for a PID; a null argument matches the first visible
         * row. Returns -1 when nothing matches or no rows are visible.
         */
        public int getRowFor(String aPlatePID) {
            for (int i = 0; i < iPlates.size(); i++) {
                Hashtable plate = (Hashtable) iPlates.elementAt(i);
                if ((aPlatePID == null) || aPlatePID.equals(plate.get("Plate.PID"))) {
                    return i;
                }
            }
            return -1;
        }

        public boolean isCellEditable(int aRow, int aCol) {
            return false;
        }

        /**
         * The class returned here chooses the renderer registered in the outer constructor: Vector
         * for separations, UnifiedInk for the plate ink column and String for all others.
         */
        public Class getColumnClass(int aCol) {
            if (aCol == iSeparationsColumn) {
                return Vector.class;
            }
            // I am using now the UnifiedInk renderer so
            // all i have to do is show the UnifiedInk objects
            if (aCol == iPlateNameColumn) {
                return UnifiedInk.class;
            }
            return String.class;
        }

        /**
         * Header labels come from localisation keys; an index that matches no shown column gives
         * null.
         */
        public String getColumnName(int aCol) {
            if (aCol == iImpColumn) {
                return Loc.translate("ft_dialogs.plates.imposition");
            } else if (aCol == iSheetColumn) {
                return Loc.translate("ft_dialogs.plates.sheet");
            } else if (aCol == iSignatureNameColumn) {
                return Loc.translate("ft_dialogs.plates.signature");
            } else if (aCol == iSeparationsColumn) {
                return Loc.translate("ft_dialogs.plates.separations");
            } else if (aCol == iPlatePidColumn) {
            	return Loc.translate("ft_dialogs.plates.platepid");
            } else if (aCol == iPlateNameColumn) {
                return Loc.translate("ft_dialogs.plates.plateink");
            }
            // Should not occur
            return null;
        }

        /**
         * Fixed preferred widths in pixels; any index that matches no column gets 100.
         */
        public int getColumnWidth(int aCol) {

            if (aCol == iImpColumn) {
                return 100;
            }
            if (aCol == iSheetColumn) {
                return 100;
            }
            if (aCol == iSignatureNameColumn) {
                return 75;
            }
            if (aCol == iSeparationsColumn) {
                return 150;
            }
            if (aCol == iPlatePidColumn) {
            	return 75;
            }
            if (aCol == iPlateNameColumn) {
                return 100;
            }

            return 100;
        }
        
        /**
         * Adds up the widths of the shown columns. Example: with all six shown, 100 + 100 + 75 +
         * 150 + 75 + 100 = 600.
         */
        public int getAllColumnsWidth() {
            int columnwidth = 0;
            for (int i = 0; i < this.getColumnCount(); i++) {
                columnwidth += this.getColumnWidth(i);
            }

            return columnwidth;
        }
    }

    /**
     * Orders separation entries that are either all Strings or all UnifiedInks; when the first
     * argument is a String the second is cast to String, so a mixed list throws
     * ClassCastException. The private constructor limits creation to the enclosing class.
     */
    public class SeparationComparator implements Comparator {

        private SeparationComparator() {}

        public int compare(Object separation1, Object separation2) {
            // A null on either side counts as equal to the other value.
            if ((separation1 == null) || (separation2 == null)) {
                return 0;
            }
            if (separation1 instanceof String) {
                return ((String) separation1).compareTo((String) separation2);
            }
            UnifiedInk s1 = (UnifiedInk) separation1;
            UnifiedInk s2 = (UnifiedInk) separation2;

            // Groups inks by dotshape, then orders them with UnifiedInk's own compareTo; both inks
            // need a non-null dotshape here.
            if (!(s1.getDotshape().equals(s2.getDotshape()))) {
                return s1.getDotshape().compareTo(s2.getDotshape());
            }

            return s1.compareTo(s2);
        }
    }
    
    /**
     * Sorts plates by sheet name, then side, then ink. A key missing from either plate is skipped,
     * and the next key decides.
     */
    public class PlateComparator implements Comparator {

        private PlateComparator() {}

        public int compare(Object o1, Object o2) {

            Hashtable plate1 = (Hashtable) o1;
            Hashtable plate2 = (Hashtable) o2;

            String name1 = (String)plate1.get("Sheet.JdfSheetName");
            String name2 = (String)plate2.get("Sheet.JdfSheetName");
            
            if ((name1 != null) && (name2 != null) && (!name1.equals(name2))) {
                return name1.compareTo(name2);
            }

            Integer s1 = (Integer)plate1.get("SheetSide.Side");
            Integer s2 = (Integer)plate2.get("SheetSide.Side");
            
            if ((s1 != null) && (s2 != null) && (!s1.equals(s2))) {
                return s1.compareTo(s2);
            }

            UnifiedInk i1 = (UnifiedInk)plate1.get("Plate.Ink");
            UnifiedInk i2 = (UnifiedInk)plate2.get("Plate.Ink");
            // Only the ink key orders missing values: a plate without an ink sorts before a plate
            // with one. Example: i1 null and i2 set give 0 - 1 = -1; both null give 0.
            if ((i1 == null) || (i2 == null)) {
                return (i1 == null ? 0 : 1) - (i2 == null ? 0 : 1);
            }
            
            return i1.compareTo(i2);
        }
    }

    /**
     * An 18 by 18 icon with one coloured square. The stored components are cast to float for
     * Color, which accepts only values from 0.0 to 1.0 and throws IllegalArgumentException for
     * others.
     */
    private static class InkPreviewIcon implements Icon {
        double iR, iG, iB;

        public InkPreviewIcon(double someR, double someG, double someB) {
            this.iR = someR;
            this.iG = someG;
            this.iB = someB;
        }

        public int getIconHeight() {
            return 18;
        }

        public int getIconWidth() {
            return 18;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            g.setColor(new Color((float) iR, (float) iG, (float) iB));
            // An 11 pixel square placed 4 pixels in leaves a margin inside the 18 pixel icon,
            // which matches the table's row height.
            g.fillRect(4, 4, 11, 11);
        }

    }

    /**
     * Draws one square per ink, 16 pixels apart, and paints inks without a preview colour white.
     * Example: three inks make the icon 2 + 16 * 3 = 50 pixels wide, with squares starting at 4,
     * 20 and 36; the last one reaches pixel 46.
     */
    private static class InksPreviewIcon implements Icon {

        Vector iInks = new Vector();

        public InksPreviewIcon(Vector anInkList) {
            // Keeps the caller's Vector, so later changes to it change both the width and the
            // painting.
            iInks = anInkList;
        }

        public int getIconHeight() {
            return 18;
        }

        public int getIconWidth() {
            return 2 + 16 * iInks.size();
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            for (int i = 0; i < iInks.size(); i++) {
                UnifiedInk ink = (UnifiedInk) iInks.elementAt(i);
                if (ink.hasPreview()) {
                    g.setColor(new Color((float) ink.getR(), (float) ink.getG(), (float) ink.getB()));
                } else {
                    g.setColor(Color.WHITE);
                }

                g.fillRect(16 * i + 4, 4, 11, 11);
            }
        }
    }

    /**
     * Takes the same 18 by 18 space as a swatch but paints nothing, so a cell without a colour
     * still lines up with swatched cells.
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
     * A border that draws one line along the bottom edge and reserves exactly one pixel of inset
     * there.
     */
    public static class BottomLineBorder extends AbstractBorder {

        Color iColor = null;

        public BottomLineBorder(Color aColor) {
            iColor = aColor;
        }

        public Insets getBorderInsets(Component c) {
            return getBorderInsets(c, new Insets(0, 0, 0, 0));
        }

        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            // The earlier colour is restored, so later painting with the same Graphics is not
            // affected.
            Color iOld = g.getColor();
            g.setColor(iColor);

            g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);

            g.setColor(iOld);
        }

        /**
         * Fills the given Insets object and returns it; the one-argument variant passes in a new
         * Insets.
         */
        public Insets getBorderInsets(Component c, Insets insets) {
            insets.left = insets.top = insets.right = 0;
            insets.bottom = 1;
            return insets;
        }
    }

    /**
     * Renders the plate ink column. For a UnifiedInk, the text is its attribute if set, otherwise
     * its name when it has no type, otherwise its separation name, and the icon is a colour swatch
     * or an empty placeholder. Any other non-null value must be a String and is drawn as text with
     * no icon.
     */
    private class InkTableCellRenderer extends DefaultTableCellRenderer {

        public Component getTableCellRendererComponent(JTable aTable, Object aValue, boolean aSelected, boolean aHasFocus, int aRow, int aColumn) {

            if ((aValue != null) && !(aValue instanceof String)) {
                UnifiedInk ink = (UnifiedInk) aValue;
                // The focus flag is passed as false, so cells never draw the focus border.
                super.getTableCellRendererComponent(aTable,
                        (ink == null) ? ("") : (ink.getAttribute() != null) ? ink.getAttribute() : ((ink.getType() == null) ? ink.getName()
                                : ink.getSeparationName()), aSelected, false, aRow, aColumn);

                setIcon((ink == null) ? new EmptyInkPreviewIcon() : getPreview(ink));

                return this;
            } else {
                super.getTableCellRendererComponent(aTable, (aValue == null) ? ("") : ((String) aValue), aSelected, false, aRow, aColumn);
                setIcon(null);
                return this;
            }
        }
    }

    /**
     * Draws String columns with 5 pixels of left padding. The value must be a String or null, and
     * null shows as empty text.
     */
    private class StringTableCellRenderer extends DefaultTableCellRenderer {

        public StringTableCellRenderer() {
            super();
        }

        public Component getTableCellRendererComponent(JTable aTable, Object aValue, boolean aSelected, boolean aHasFocus, int aRow, int aColumn) {
            super.getTableCellRendererComponent(aTable, (aValue == null) ? ("") : ((String) aValue), aSelected, false, aRow, aColumn);

            // Setting the border after the superclass call replaces the border the superclass
            // chose for this cell.
            setBorder(new EmptyBorder(0, 5, 0, 0));

            return this;
        }
    }

    /**
     * Turns a list of separation entries into comma-separated text of distinct names, plus one
     * swatch for each distinct ink that has a preview colour. A String entry adds its own text,
     * and an ink adds its dotshape. Example: inks with dotshapes A, A and B give the text "A, B".
     */
    private class VectorTableCellRenderer extends DefaultTableCellRenderer {

        public VectorTableCellRenderer() {
            super();
        }

        public Component getTableCellRendererComponent(JTable aTable, Object aValue, boolean aSelected, boolean aHasFocus, int aRow, int aColumn) {

            Vector value = (Vector) aValue;
            if ((value == null) || value.isEmpty()) {
                super.getTableCellRendererComponent(aTable, "", aSelected, false, aRow, aColumn);
                setIcon(null);
                return this;
            }

            // names records what has already been written, so duplicates are skipped; a comma goes
            // before every name except the first.
            Vector inks = new Vector();
            Vector names = new Vector();
            StringBuffer sb = new StringBuffer();

            for (Iterator iter = value.iterator(); iter.hasNext();) {
                Object entry = iter.next();
                if (entry instanceof String) {
                    String text = (String) entry;
                    if (!names.contains(text)) {
                        if (!names.isEmpty()) {
                            sb.append(", ");
                        }
                        names.add(text);
                        sb.append(text);
                    }

                } else if (entry instanceof UnifiedInk) {
                    UnifiedInk ink = (UnifiedInk) entry;
                    if (!names.contains(ink.getDotshape())) {
                        if (!names.isEmpty()) {
                            sb.append(", ");
                        }
                        names.add(ink.getDotshape());
                        sb.append(ink.getDotshape());
                    }
                    // Only inks with a preview are collected, so the combined icon here never
                    // paints a white square; duplicates are judged by UnifiedInk equality.
                    if (ink.hasPreview() && !inks.contains(ink)) {
                        inks.add(ink);
                    }
                }
            }

            super.getTableCellRendererComponent(aTable, sb.toString(), aSelected, false, aRow, aColumn);
            // When no ink has a preview, the cell gets no icon at all rather than an empty
            // placeholder.
            setIcon(inks.isEmpty() ? null : getPreview(inks));

            return this;

        }
    }

    /**
     * Returns a one-colour swatch for an ink that has a preview, and otherwise the empty
     * placeholder of the same size, so text stays aligned across rows.
     */
    public static Icon getPreview(UnifiedInk anInk) {

        if ((anInk != null) && anInk.hasPreview()) {
            return new FT_PlateSelectionTable.InkPreviewIcon(anInk.getR(), anInk.getG(), anInk.getB());
        }

        return new FT_PlateSelectionTable.EmptyInkPreviewIcon();
    }

    /**
     * A null or empty list gives the empty placeholder; otherwise one square is drawn per ink, in
     * list order.
     */
    public static Icon getPreview(Vector someInks) {
        if ((someInks == null) || someInks.isEmpty()) {
            return new FT_PlateSelectionTable.EmptyInkPreviewIcon();
        }
        return new FT_PlateSelectionTable.InksPreviewIcon(someInks);
    }
}
