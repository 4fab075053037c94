/*
 * Runs a modal dialog in which the user picks one plate of the job against a given reference
 * plate. The constructor reads the reference plate's info, loads the candidate plates into a
 * single-selection table, and applies filters that narrow the list to plates sharing the
 * reference's sheet and side, signature, or separation, according to three checkboxes. The first
 * button is enabled only while one plate is selected. A do-the-same checkbox is enabled only while
 * the selection matches the reference plate's sheet side. Checkbox states are copied into static
 * defaults when the dialog is hidden, so the next dialog opens with the same filters.
 */
package com.dorviza.print.fasttrack.client.task.dialogs;

import com.barco.bg.core.server.Localization.Loc;
import com.dorviza.print.fasttrack.client.JobModel.JM_Client;
import com.dorviza.print.fasttrack.client.JobModel.JM_Log;
import com.dorviza.print.fasttrack.server.entity.Plate;
import com.dorviza.print.fasttrack.server.entity.PlateValueObject;
import com.dorviza.print.fasttrack.server.interfaces.UnifiedInk;
import com.dorviza.print.fasttrack.server.lib.PlateLib;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FT_SinglePlateSelectionDialog extends FT_Dialog {

    private FT_PlateSelectionTable iPlatesTable = null;
    private Collection iPlates = null;
    private JCheckBox iDoTheSameCh = null;

    /**
     * Current filter values passed to the table; null, or -1 for the side, means no filtering on
     * that key.
     */
    private UnifiedInk iInkFilter = null;
    private String iSheetFilter = null;
    private int iSideFilter = -1;
    private String iSeparationFilter = null;
    private String iSignatureFilter = null;

    private JCheckBox iFilterSheetCh = null;
    private JCheckBox iFilterSignatureCh = null;
    private JCheckBox iFilterSeparationCh = null;

    /**
     * Shared by all instances; written when the dialog is hidden and used as the initial checkbox
     * states.
     */
    private static boolean sFilterSheetDefault = false;
    private static boolean sFilterSignatureDefault = false;
    private static boolean sFilterSeparationDefault = false;

    /**
     * Info of the reference plate; filter() and canDoTheSame() read its sheet, side, signature,
     * separation and ink entries.
     */
    private Hashtable iPlateInfo = null;

    public FT_SinglePlateSelectionDialog(Frame aParent, String aTitle,
            String[] aButtonCaptions, JM_Client aClient, Plate aPlate) {
        super(aParent, aTitle, aButtonCaptions, true);

        JPanel cont = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(3, 3, 3, 3);
        c.fill = GridBagConstraints.BOTH;
        c.gridwidth = GridBagConstraints.REMAINDER;

        iPlateInfo = PlateLib.getPlateInfo(aClient, aPlate, true, true, true, true);
        // A plate with no planned copies, or zero, counts as a planning plate. This flag and
        // whether it links to a planned-by or realized-by plate are passed to PlateLib to choose
        // the candidate plate ids.
        boolean isPlanningPlate = (iPlateInfo.get("Plate.NrPlannedCopies") == null) || ((Integer) iPlateInfo
                .get("Plate.NrPlannedCopies")).intValue() == 0;
        boolean hasPreviousPlates = (iPlateInfo.get("Plate.PlannedByPlateId") != null) || (iPlateInfo
                .get("Plate.RealizedByPlateId") != null);
        iPlates = new PlateValueObject.Collection(PlateLib.getPlateIds(aClient, isPlanningPlate, hasPreviousPlates),
                aClient);
        iPlatesTable = new FT_PlateSelectionTable(aClient.getJobId(), true, true,
                true, true, true);
        iPlatesTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        JScrollPane scroll = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scroll.setViewportView(iPlatesTable);
        cont.add(scroll, c);

        // The width follows the table's total column width plus extra room, since horizontal
        // scrolling is turned off.
        scroll.setPreferredSize(new Dimension(iPlatesTable.getAllColumnsWidth() + 30, 250));

        // Also fires when setData or filtering changes the selection. It uses iDoTheSameCh, which
        // is assigned further down but before any of those calls.
        iPlatesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                iButtons[0].setEnabled(iPlatesTable.selectedPlateIds().size() == 1);
                iDoTheSameCh.setEnabled(canDoTheSame());
            }
        });

        JPanel filterPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 3));

        iFilterSheetCh = new JCheckBox(Loc.translate("ft_dialogs.plates.filter.sheet"), sFilterSheetDefault);
        // Each filter checkbox rebuilds all filters from the reference plate, and errors are
        // logged instead of being thrown out of the Swing event.
        iFilterSheetCh.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                try {
                    filter();
                } catch (Exception ex) {
                    JM_Log.error(ex.getMessage(), ex);
                }
            }
        });
        filterPanel.add(iFilterSheetCh);

        iFilterSignatureCh = new JCheckBox(Loc.translate("ft_dialogs.plates.filter.signature"),
                sFilterSignatureDefault);
        iFilterSignatureCh.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                try {
                    filter();
                } catch (Exception ex) {
                    JM_Log.error(ex.getMessage(), ex);
                }
            }
        });
        filterPanel.add(iFilterSignatureCh);

        iFilterSeparationCh = new JCheckBox(Loc.translate("ft_dialogs.plates.filter.separation"),
                sFilterSeparationDefault);
        iFilterSeparationCh.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                try {
                    filter();
                } catch (Exception ex) {
                    JM_Log.error(ex.getMessage(), ex);
                }
            }
        });
        filterPanel.add(iFilterSeparationCh);
        cont.add(filterPanel, c);

        c.insets = new Insets(3, 3, 3, 0);
        c.fill = GridBagConstraints.HORIZONTAL;
        cont.add(new JSeparator(javax.swing.SwingConstants.HORIZONTAL), c);
        c.insets = new Insets(3, 3, 3, 3);
        c.fill = GridBagConstraints.NONE;

        iDoTheSameCh = new JCheckBox(Loc.translate("ft_dialogs.plates.dothesame"));
        cont.add(iDoTheSameCh, c);

        this.setTheSameCheckBox(iDoTheSameCh);

        setContent(cont);

        // Rows are loaded only after all checkboxes exist, because filter() below reads every one
        // of them.
        Vector data = new Vector();
        for (Iterator it = iPlates.iterator(); it.hasNext();) {
            Plate pl = (Plate) it.next();
            data.add(PlateLib.getPlateInfo(aClient, pl, true, true, true, true));
        }
        iPlatesTable.setData(data);

        // Applies the restored checkbox defaults before the first button state is computed.
        filter();

        iButtons[0].setEnabled(iPlatesTable.selectedPlateIds().size() == 1);
    }

    /**
     * In single-selection mode the first id is the only one; returns null when nothing is
     * selected.
     */
    public String selectedPlateId() {
        Collection sel = iPlatesTable.selectedPlateIds();
        if (sel.isEmpty()) {
            return null;
        }

        return (String) sel.iterator().next();
    }

    public String selectedPlatePid() {
        Collection sel = iPlatesTable.selectedPlatePids();
        if (sel.isEmpty()) {
            return null;
        }
        return (String) sel.iterator().next();
    }

    /**
     * Derives each filter from the reference plate only when its checkbox is ticked. The sheet
     * filter also fixes the side, which is unboxed, so SheetSide.Side must be present. For
     * separation, a plate with planned copies above zero is matched by JDF separation name and any
     * other plate by ink, and only one of the two is set. Example: a reference with 2 planned
     * copies and the separation box ticked filters on its separation name, with ink null.
     */
    public void filter() {
        if (iFilterSheetCh.isSelected()) {
            iSheetFilter = (String) iPlateInfo.get("Sheet.JdfSheetName");
            iSideFilter = ((Integer) iPlateInfo.get("SheetSide.Side")).intValue();
        } else {
            iSheetFilter = null;
            iSideFilter = -1;
        }

        if (iFilterSignatureCh.isSelected()) {
            iSignatureFilter = (String) iPlateInfo.get("Sheet.JdfSignatureName");
        } else {
            iSignatureFilter = null;
        }

        if (iFilterSeparationCh.isSelected()) {
            boolean isPlan = iPlateInfo.get("Plate.NrPlannedCopies") != null && ((Integer) iPlateInfo
                    .get("Plate.NrPlannedCopies")).intValue() > 0;
            if (isPlan) {
                iSeparationFilter = (String) iPlateInfo.get("Plate.JdfSeparationName");
                iInkFilter = null;
            } else {
                iSeparationFilter = null;
                iInkFilter = (UnifiedInk) iPlateInfo.get("Plate.Ink");
            }
        } else {
            iSeparationFilter = null;
            iInkFilter = null;
        }

        iPlatesTable.setFilter(iSheetFilter, iSideFilter, iSignatureFilter,
                iSeparationFilter, iInkFilter);

        iDoTheSameCh.setEnabled(canDoTheSame());
    }

    /**
     * Hiding the dialog saves the checkbox states for the next instance; showing it leaves them
     * unchanged.
     */
    @Override
    public void setVisible(boolean aFlag) {
        super.setVisible(aFlag);
        if (aFlag == false) {
            sFilterSheetDefault = iFilterSheetCh.isSelected();
            sFilterSignatureDefault = iFilterSignatureCh.isSelected();
            sFilterSeparationDefault = iFilterSeparationCh.isSelected();
        }
    }

    /**
     * The table decides whether the selection shares the reference plate's sheet name, signature
     * and side.
     */
    private boolean canDoTheSame() {
        return iPlatesTable.sameSheetSide((String) iPlateInfo.get("Sheet.JdfSheetName"),
                (String) iPlateInfo.get("Sheet.JdfSignatureName"),
                (Integer) iPlateInfo.get("SheetSide.Side"));
    }
}
