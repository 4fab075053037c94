/*
 * Drives two menu actions that create plates or plate previews for the selected plates. On
 * selection changes the handler only decides whether each action is enabled. When an action fires,
 * the handler collects the ids of the selected plates that qualify, and a Worker asks the plate
 * manager to create each one, stopping at the first failure. Both actions use this instance as
 * their listener and are told apart by their command string.
 */
package com.dorviza.print.fasttrack.client.task.operations;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.Message.Msg;
import com.dorviza.print.fasttrack.server.entity.Plate;
import com.dorviza.print.fasttrack.server.lib.PlateLib;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JMenuItem;

public class FT_PlatePreviewOperation extends FT_Operation implements ActionListener {

    public FT_PlatePreviewOperation(FT_Selection iSelection) {
        super(iSelection);
    }


    /**
     * Returns no single action; callers use getActionCreatePlate and getActionCreatePlatePreview
     * instead.
     */
    public FT_MenuAction getAction() {
        return null;
    }

    /**
     * Created on first request and reused, so the handler's setEnabled calls reach the action that
     * every menu item wraps.
     */
    private FT_MenuAction iActionCreatePlatePreview = null;

    private FT_MenuAction iActionCreatePlate = null;

    public FT_MenuAction getActionCreatePlate() {
        if (iActionCreatePlate == null) {
            iActionCreatePlate = new FT_MenuAction(Loc.translate("ft_task.plate.create"), sActionCodeCreate, this);
        }
        return iActionCreatePlate;
    }


    public FT_MenuAction getActionCreatePlatePreview() {
        if (iActionCreatePlatePreview == null) {
            iActionCreatePlatePreview = new FT_MenuAction(Loc.translate("ft_task.platepreview.create"), sActionCodePreview, this);
        }
        return iActionCreatePlatePreview;
    }


    public JMenuItem getMenuItemCreatePlate() {
        return new JMenuItem(getActionCreatePlate());
    }

    public JMenuItem getMenuItemCreatePlatePreview() {
        return new JMenuItem(getActionCreatePlatePreview());
    }


    public void selectionChanged(boolean wasChanging) {
        handler(null, true, wasChanging);
    }


    public void actionPerformedImpl(ActionEvent aE) {
        handler(aE.getActionCommand(), false, false);
    }


    private static final String sActionCodeCreate = "create";
    private static final String sActionCodePreview = "preview";

    /**
     * The id list exists only on the action path. On the selection path it stays null and is never
     * touched, because every add and the final check are guarded by !aFromSelection.
     */
    private void handler(String aActionCode, boolean aFromSelection, boolean aSectionIsSelecting) {
        boolean lCreatePlateEnabled = false;
        boolean lCreatePlatePreviewEnabled = false;

        try {
            if (!getJobManager().isServerStarted() || (aFromSelection && aSectionIsSelecting)) {
                return;
            }

            final LinkedList lPlateIdList;
            // At most one of doPreview and doCreate is true, so on the action path each plate is
            // checked, and added to the list, only for the requested kind.
            final boolean doPreview = !aFromSelection && FT_PlatePreviewOperation.sActionCodePreview.equals(aActionCode);
            final boolean doCreate = !aFromSelection && FT_PlatePreviewOperation.sActionCodeCreate.equals(aActionCode);
            if (aFromSelection) {
                lPlateIdList = null;
            } else {
                lPlateIdList = new LinkedList();
            }
            if (isSingleTypeSelectionOfType("Plate")) {
                for (Iterator iPlates = getSelectedElements("Plate").iterator(); iPlates.hasNext();) {
                    Plate lPlate = (Plate) iPlates.next();
                    // On selection, once a flag is true, further canCreatePlatePreview calls for
                    // that kind are skipped. The third argument picks preview (true) or plate
                    // (false).
                    if ((aFromSelection && !lCreatePlatePreviewEnabled || doPreview)
                            && PlateLib.canCreatePlatePreview(getJobModel(), lPlate, true)) {
                        lCreatePlatePreviewEnabled = true;
                        if (!aFromSelection) {
                            lPlateIdList.add(lPlate.getId());
                        }
                    }
                    if ((aFromSelection && !lCreatePlateEnabled || doCreate)
                            && PlateLib.canCreatePlatePreview(getJobModel(), lPlate, false)) {
                        lCreatePlateEnabled = true;
                        if (!aFromSelection) {
                            lPlateIdList.add(lPlate.getId());
                        }
                    }
                    // Example: with three plates where the first allows a preview and the second
                    // allows a plate, the loop stops after the second, since both actions are
                    // already enabled.
                    if (lCreatePlatePreviewEnabled && lCreatePlateEnabled && aFromSelection) {
                        break;
                    }
                }
            }
            // If no selected plate qualifies, no Worker is started and nothing happens.
            if (!aFromSelection && !lPlateIdList.isEmpty()) {
                Worker lWorker = new Worker() {
                    public void runImpl() throws Exception {
                        for (Iterator iPlateIds = lPlateIdList.iterator(); iPlateIds.hasNext();) {
                            String lPlateId = (String) iPlateIds.next();
                            // doPreview is passed through, so the same manager call creates a
                            // preview when it is true and a plate when it is false.
                            int lRetCode = getJobManager().getPlateManager().createPlatePreview(getJobId(),
                                    lPlateId, doPreview);
                            // A nonzero code shows an error whose text key ends in that code, and
                            // the remaining plates are not processed.
                            if (lRetCode != 0) {
                                Msg.error(getFrame(), Loc.translate("ft_task.platepreview.create.error." + lRetCode));
                                return;
                            }
                        }
                    }
                };
                lWorker.start();
            }
        } finally {
            // Enabled state is written only on selection events.
            if (aFromSelection) {
                getActionCreatePlatePreview().setEnabled(lCreatePlatePreviewEnabled);
                getActionCreatePlate().setEnabled(lCreatePlateEnabled);
            }
        }
    }

}
