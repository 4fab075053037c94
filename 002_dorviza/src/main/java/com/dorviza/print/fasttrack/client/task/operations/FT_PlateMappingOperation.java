/*
 * Drives two context-menu actions: one links (maps) unplanned and planned plates, and the other
 * separates (unmaps) mapped plates. selectionChanged and actionPerformedImpl both go through one
 * handler. On the selection path the handler only works out whether each action is enabled, and
 * renames the link action to fit the selection. On the action path it runs the same checks, then
 * opens a dialog and starts a Worker that calls the plate mapping manager. Both actions use this
 * instance as their listener, so the command set on the link action decides which branch the
 * handler takes.
 */
package com.dorviza.print.fasttrack.client.task.operations;

import com.barco.bg.core.server.Localization.Loc;
import com.dorviza.print.fasttrack.client.task.dialogs.FT_MessageDialog;
import com.dorviza.print.fasttrack.client.task.dialogs.FT_SinglePlateSelectionDialog;
import com.dorviza.print.fasttrack.server.entity.Plate;
import com.dorviza.print.fasttrack.server.entity.ValueObject;
import com.dorviza.print.fasttrack.server.lib.PlateLib;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JMenuItem;

public class FT_PlateMappingOperation extends FT_Operation implements ActionListener {

    public FT_PlateMappingOperation(FT_Selection iSelection) {
        super(iSelection);
    }


    /**
     * Returns no single action: callers get the link and separate actions through their own
     * getters below.
     */
    public FT_MenuAction getAction() {
        return null;
    }

    /**
     * Both actions are created on first request and then reused, so every menu item wraps the same
     * object that the handler enables, renames and re-commands.
     */
    public FT_MenuAction iActionSeparatePlannedAndUnplanned = null;
    public FT_MenuAction iActionLinkPlannedAndUnplanned = null;

    public FT_MenuAction getActionLinkPlannedAndUnplanned() {
        if (iActionLinkPlannedAndUnplanned == null) {
            iActionLinkPlannedAndUnplanned = new FT_MenuAction(Loc.translate("ft_task.plates.link"), sActionCodeLink, this);
        }
        return iActionLinkPlannedAndUnplanned;
    }

    public FT_MenuAction getActionSeparatePlannedAndUnplanned() {
        if (iActionSeparatePlannedAndUnplanned == null) {
            iActionSeparatePlannedAndUnplanned = new FT_MenuAction(Loc.translate("ft_task.plates.separate"), sActionCodeSeparate, this);
        }
        return iActionSeparatePlannedAndUnplanned;
    }


    /**
     * Each call builds a fresh menu item over the shared action, so enabled state and name stay in
     * step across all items.
     */
    public JMenuItem getMenuItemLinkPlannedAndUnplanned() {
        return new JMenuItem(getActionLinkPlannedAndUnplanned());
    }

    public JMenuItem getMenuItemSeparatePlannedAndUnplanned() {
        return new JMenuItem(getActionSeparatePlannedAndUnplanned());
    }


    /**
     * wasChanging is passed as the "selecting" flag. While a change is still in progress the
     * handler returns early, and the finally block then disables both actions.
     */
    public void selectionChanged(boolean wasChanging) {
        handler(null, true, wasChanging);
    }


    /**
     * The command string picks the branch: "separate", "link", or the
     * "linkWithPlanned"/"linkWithUnplanned" commands set on the link action for a single plate.
     */
    public void actionPerformedImpl(ActionEvent aE) {
        handler(aE.getActionCommand(), false, false);
    }


    private static final String sActionCodeSeparate = "separate";
    private static final String sActionCodeLink = "link";

    /**
     * Three checks run in order: a single unmapped plate, any mapped plates to separate, and
     * exactly two plates to link. On the action path the first check that applies opens its dialog
     * and returns. The finally block writes lAtLeastOneMappedSelected and lLinkEnabled to the
     * actions only for selection events. Example: selecting an unplanned unmapped plate and a
     * planned unmapped plate leaves separate disabled and enables link under the
     * "ft_task.plates.link" text.
     */
    private void handler(String aActionCode, boolean aFromSelection, boolean aSectionIsSelecting) {

        boolean lAtLeastOneMappedSelected = false;
        boolean lLinkEnabled = false;
        try {
            // Here both flags are still false, so on the selection path the finally block disables
            // both actions.
            if (!getJobManager().isServerStarted() || (aFromSelection && aSectionIsSelecting)) {
                return;
            }

            // link or unlink when a single plate is selected
            if (isSingletonSelectionOfType("Plate")) {
                Plate lSelectedPlate = (Plate)getFirstSelectedElement();
                // check if planned and unplanned are both present
                if (PlateLib.isNotMappedPlate(getJobModel(), lSelectedPlate)) {
                    if (PlateLib.isUnplannedNotMappedPlate(getJobModel(), lSelectedPlate)) {
                        // link with planned
                        if (PlateLib.countPlannedNotMappedPlates(getJobModel()) > 0) {
                            // Name and command are set together, so a later trigger sends
                            // "linkWithPlanned" and the dialog title key becomes
                            // "ft_task.plates.linkWithPlanned.title".
                            getActionLinkPlannedAndUnplanned().setName(Loc.translate("ft_task.plates.linkWithPlanned"));
                            getActionLinkPlannedAndUnplanned().setActionCommand("linkWithPlanned");
                            lLinkEnabled = true;
                        }
                    } else if (PlateLib.isPlannedNotMappedPlate(getJobModel(), lSelectedPlate)) {
                        // link with unplanned
                        if (PlateLib.countUnplannedNotMappedPlates(getJobModel()) > 0) {
                            getActionLinkPlannedAndUnplanned().setName(Loc.translate("ft_task.plates.linkWithUnplanned"));
                            getActionLinkPlannedAndUnplanned().setActionCommand("linkWithUnplanned");
                            lLinkEnabled = true;
                        }
                    }
                }

                // Reached on the action path when the link command matches a single plate;
                // aActionCode is then the command set above and builds the title key.
                if (lLinkEnabled && !aFromSelection) {
                    // the action is enabled and the actionperformed was triggered, show the dialog
                    final FT_SinglePlateSelectionDialog dlg = new FT_SinglePlateSelectionDialog(getFrame(),
                            Loc.translate("ft_task.plates." + aActionCode + ".title"),
                            new String[]{Loc.translate("ft_dialogs.plates.actions.link"),
                                    Loc.translate("ft_dialogs.cancel")},
                            getJobModel(), lSelectedPlate);
                    Worker lWorker = new Worker(dlg) {
                        public void runImpl() throws Exception {
                            // A null selected id means no partner plate was chosen, so nothing is
                            // mapped.
                            if (dlg.selectedPlateId() != null) {
                                getJobManager().getPlateMappingManager().mapPlates(this.getJobId(),
                                        lSelectedPlate.getId(), dlg.selectedPlateId(), dlg.getDoTheSame());
                            }
                        }
                    };
                    lWorker.start();
                    return;
                }
            }


            // separate (unlink) mapped plates
            if ((aFromSelection || FT_PlateMappingOperation.sActionCodeSeparate.equals(aActionCode))
                    && isSingleTypeSelectionOfType("Plate"))
            {
                final ValueObject.Collection lMappedPlates = getSelectedElements("Plate");
                // One mapped plate is enough to enable separating, so the loop stops at the first
                // one found.
                for (Iterator iPlates = lMappedPlates.iterator(); iPlates.hasNext();) {
                    Plate lPlate = (Plate) iPlates.next();
                    if (PlateLib.isMappedPlate(getJobModel(), lPlate)) {
                        lAtLeastOneMappedSelected = true;
                        break;
                    }
                }
                if (!aFromSelection && lAtLeastOneMappedSelected) {
                    boolean hasSheetSide = false;
                    // The "do the same" option is offered only when exactly one sheet side is also
                    // selected; otherwise null is passed as its label.
                    Collection lSheetForLayout = getSelectedElements("SheetSide");
                    if (lSheetForLayout != null && lSheetForLayout.size() == 1)
                        hasSheetSide = true;
                    final FT_MessageDialog dialog = new FT_MessageDialog(getFrame(),
                            Loc.translate("ft_task.plates.separate"),
                            new String[]{Loc.translate("ft_task.plates.separate.action"),
                                    Loc.translate("ft_dialogs.cancel")},
                            Loc.translate("ft_task.plates.separate.question"),
                            hasSheetSide ? Loc.translate("ft_task.plates.separate.dothesame") : null);
                    Worker lWorker = new Worker(dialog) {
                        @Override
                        public void runImpl() throws Exception {
                            // The ids of the whole selected collection are passed, including any
                            // unmapped plates in it.
                            getJobManager().getPlateMappingManager().unmapPlates(
                                    getJobId(), lMappedPlates.getId(), dialog.getDoTheSame());
                        }
                    };
                    lWorker.start();
                    return;
                }
            }

            // Only a pair of plates can be linked directly. Both pairings are tested below, so the
            // order of the plates in the selection does not matter.
            if ((aFromSelection || FT_PlateMappingOperation.sActionCodeLink.equals(aActionCode))
                    && isSingleTypeSelectionOfType("Plate")
                    && getSelectedElements("Plate").size() == 2)
            {
                Iterator iPlates = getSelectedElements("Plate").iterator();
                final Plate lPlate1 = (Plate) iPlates.next();
                final Plate lPlate2 = (Plate) iPlates.next();
                if (((PlateLib.isUnplannedNotMappedPlate(getJobModel(), lPlate1)
                        && PlateLib.isPlannedNotMappedPlate(getJobModel(), lPlate2))
                    || (PlateLib.isUnplannedNotMappedPlate(getJobModel(), lPlate2)
                        && PlateLib.isPlannedNotMappedPlate(getJobModel(), lPlate1))))
                {
                    // Restores the generic name and "link" command, which the single-plate path
                    // may have replaced with a planned or unplanned variant.
                    getActionLinkPlannedAndUnplanned().setName(Loc.translate("ft_task.plates.link"));
                    getActionLinkPlannedAndUnplanned().setActionCommand(FT_PlateMappingOperation.sActionCodeLink);
                    lLinkEnabled = true;
                }
                if (!aFromSelection && lLinkEnabled) {
                    // "Do the same" is offered only when both plates belong to the same sheet.
                    boolean lDoTheSameAllowed = PlateLib.arePlatesOfSameSheet(getJobModel(), lPlate1, lPlate2);
                    final FT_MessageDialog dialog = new FT_MessageDialog(getFrame(),
                            Loc.translate("ft_task.plates.link"),
                            new String[]{Loc.translate("ft_dialogs.plates.actions.link"),
                                    Loc.translate("ft_dialogs.cancel")},
                            Loc.translate("ft_task.plates.link.question"),
                            lDoTheSameAllowed ? Loc.translate("ft_task.plates.link.dothesame") : null);
                    Worker lWorker = new Worker(dialog) {
                        @Override
                        public void runImpl() throws Exception {
                            getJobManager().getPlateMappingManager().mapPlates(
                                    getJobId(), lPlate1.getId(), lPlate2.getId(), dialog.getDoTheSame());
                        }
                    };
                    lWorker.start();
                    return;
                }
            }

        }
        finally {
            // Enabled state changes only on selection events, so the action path leaves the menu
            // as the last selection set it.
            if (aFromSelection) {
                getActionLinkPlannedAndUnplanned().setEnabled(lLinkEnabled);
                getActionSeparatePlannedAndUnplanned().setEnabled(lAtLeastOneMappedSelected);
            }
        }
    }

}
