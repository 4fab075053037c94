/*
 * Drives the single "remove" menu action. Its label, enabled state and effect depend on what kind
 * of element is selected: impositions or books, incoming files, imposition layers, layers, proof
 * sets or plates. On selection changes the handler picks the branch, renames the action and
 * decides whether it is enabled. When the action fires, it asks for confirmation and starts a
 * Worker that calls the matching manager and registers table feedback for the removed or modified
 * rows. Confirmation prompts release the job model's read lock while they are open.
 */
package com.dorviza.print.fasttrack.client.task.operations;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.Message.Msg;
import com.dorviza.print.fasttrack.client.task.dialogs.FT_MessageDialog;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.Plate;
import com.dorviza.print.fasttrack.server.entity.ValueObject;
import com.dorviza.print.fasttrack.server.lib.PlateLib;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

public class FT_RemoveOperation extends FT_Operation implements ActionListener {

    public FT_RemoveOperation(FT_Selection iSelection) {
        super(iSelection);
    }


    /**
     * Created on first request and reused. The handler renames it on each selection, so one action
     * serves all element types.
     */
    public FT_MenuAction getAction() {
        if (iAction == null) {
            iAction = new FT_MenuAction(Loc.translate("ft_task.remove"), this);
        }
        return iAction;
    }


    public void selectionChanged(boolean wasChanging) {
        handler(true, wasChanging);
    }


    public void actionPerformedImpl(ActionEvent aE) {
        handler(false, false);
    }


    /**
     * Returns true when no selected imposition has a file proxy, which includes the case where
     * none is selected. This is the check that lets a book selection be removed as a page list.
     */
    private boolean booksOnly() {
        Iterator iIds = getSelectedElements("Imposition").iterator();

        while(iIds.hasNext()) {
            Imposition imp = (Imposition)iIds.next();

            if(imp.getTheFileProxy() != null) {
                return(false);
            }
        }

        return(true);
    }


    /**
     * Releases the job model's read lock while the modal prompt is open and takes it again in
     * finally, so the lock is back on return even if the prompt throws. Callers treat an answer of
     * 0 as confirmation.
     */
    private int yesno(String aMsg) {
        try {
            getJobModel().unlockRead();

            return Msg.yesno(getFrame(), aMsg);
        } finally {
            getJobModel().lockRead();
        }
    }


    /**
     * Uses the same lock handling as yesno, with a three-way prompt titled by the action's current
     * name. The worker below reads answer 1 as skip, 2 as remove this and all further locked ones,
     * and 3 as stop.
     */
    private int yesnoall(String aMsg) {
        try {
            getJobModel().unlockRead();

            return Msg.yesnoallc(getFrame(), getAction().getName(), aMsg);
        } finally {
            getJobModel().lockRead();
        }
    }


    /**
     * Only a single-type selection is considered, and the first matching type branch wins. enabled
     * starts false, so any early return on the selection path leaves the action disabled through
     * the finally block.
     */
    private void handler(boolean aFromSelection, boolean aSectionIsSelecting) {
        boolean enabled = false;

        try {
            if (!getJobManager().isServerStarted() || (aFromSelection && aSectionIsSelecting)) {
                return;
            }

            if (!isSingleTypeSelection()) {
                return;
            }
            // A book selection qualifies only if no selected imposition has a file proxy.
            if (isSelectionOfType("Imposition") || (isSelectionOfType("Book") && booksOnly())) {
                // Captured before the prompt, so the worker removes exactly the impositions that
                // were selected when the user confirmed.
                ValueObject.Collection impositions = getSelectedElements("Imposition");
                String confirmKey;

                if (isSelectionOfType("Imposition")) {
                    confirmKey = "ft_task.remove.imposition.confirm";
                    getAction().setName(Loc.translate("ft_task.remove.imposition"));
                    enabled = true;
                } else {
                    confirmKey = "ft_task.remove.pagelist.confirm";
                    getAction().setName(Loc.translate("ft_task.remove.pagelist"));
                    enabled = true;
                }
                // remove impositions
                if (!aFromSelection && yesno(Loc.translate(confirmKey)) == 0) {
                    Worker worker = new Worker() {
                        @Override
                        public void runImpl() throws Exception {
                            try {
                                // The read lock is held for the whole loop so that yesnoall, which
                                // unlocks and relocks, stays balanced. The finally releases it
                                // even on the early return when the user chooses stop.
                                iSelection.jobModel().lockRead();
                                boolean lRemove = true;
                                boolean lRemoveAll = false;
                                for (Iterator iter = impositions.iterator(); iter.hasNext();) {
                                    Imposition imp = (Imposition) iter.next();
                                    String id = imp.getId();
                                    // Reset for each imposition, so a "no" answer skips only the
                                    // current locked imposition.
                                    lRemove = true;
                                    // Once the user answers "all", further locked impositions are
                                    // removed without asking. Example: with three locked
                                    // impositions, answering 1 then 2 skips the first, removes the
                                    // second, and removes the third with no prompt.
                                    if (imp.getLocked() && !lRemoveAll) {
                                        int answer = yesnoall(Loc.translate("ft_task.remove.locked.imposition.confirm"));
                                        if (answer == 3) {
                                            return;
                                        }
                                        lRemove = answer != 1;
                                        lRemoveAll = answer == 2;
                                    }
                                    if (lRemove) {
                                        getJobManager().getPagelistManager().removeImposition(getJobId(), id);
                                    }
                                }
                            } finally {
                                iSelection.jobModel().unlockRead();
                            }
                        }
                    };
                    // Feedback is registered for impositions, books and imposition layers, so all
                    // affected rows are marked deleted.
                    worker.addFeedback(impositions.getId(), "PageView.Impositions.Table.Action.Deleted");
                    worker.addFeedback(getSelectedElements("Book").getId(),
                            "PageView.Impositions.Table.Action.Deleted");
                    worker.addFeedback(getSelectedElements("ImpositionLayer").getId(),
                            "PageView.Impositions.Table.Action.Deleted");
                    worker.start();
                }
            } else if (isSelectionOfType("IncomingFile")) {

                getAction().setName(Loc.translate("ft_task.remove.incommingfile"));
                enabled = true;
                if (!aFromSelection && yesno(Loc.translate("ft_task.remove.incommingfile.confirm")) == 0) {
                    final ValueObject.Collection files = getSelectedElements("IncomingFile");

                    Worker worker = new Worker() {
                        public void runImpl() throws Exception {
                            getJobManager().getFileManager().removeIncomingFileStructure(getJobId(),
                                    files.getId());
                        }
                    };
                    worker.addFeedback(files.getId(), "PageView.Impositions.Table.Action.Deleted");
                    // The "AllLayers" criterion widens the layer lookup, so the selection's layers
                    // are also marked deleted.
                    Hashtable layerCriteria = new Hashtable();
                    layerCriteria.put("AllLayers", Boolean.TRUE);
                    worker.addFeedback(getSelectedElements("Layer", layerCriteria).getId(),
                            "PageView.Impositions.Table.Action.Deleted");
                    worker.start();
                }
            } else if (isSelectionOfType("ImpositionLayer")) {
                // An imposition layer can be removed only when exactly one imposition is behind
                // the selection and that imposition has no file proxy and is not locked. Otherwise
                // the early return disables the action.
                ValueObject.Collection impositions = getSelectedElements("Imposition");
                if (impositions.size() != 1) {
                    return;
                }
                Imposition imp = (Imposition) impositions.iterator().next();
                if (imp.getTheFileProxy() != null || imp.getLocked()) {
                    return;
                }
                getAction().setName(Loc.translate("ft_task.remove.pagelistlayer"));
                enabled = true;
                if (!aFromSelection && yesno(Loc.translate("ft_task.remove.pagelistlayer.confirm")) == 0) {
                    final ValueObject.Collection ilyrs = getSelectedElements("ImpositionLayer");
                    Worker worker = new Worker() {
                        public void runImpl() throws Exception {
                            // Each layer is removed by its own manager call, one id at a time.
                            for (Iterator iter = ilyrs.getId().iterator(); iter.hasNext();) {
                                String id = (String) iter.next();
                                getJobManager().getPagelistManager().removeImpositionLayer(getJobId(), id);
                            }
                        }
                    };
                    worker.addFeedback(ilyrs.getId(), "PageView.Impositions.Table.Action.Deleted");
                    // The selected books are marked modified rather than deleted.
                    worker.addFeedback(getSelectedElements("Book").getId(),
                            "PageView.Impositions.Table.Action.Modified");
                    worker.start();
                }
            } else if (isSelectionOfType("Layer")) {
                getAction().setName(Loc.translate("ft_task.remove.layer"));
                enabled = true;
                if (!aFromSelection && yesno(Loc.translate("ft_task.remove.layer.confirm")) == 0) {
                    final ValueObject.Collection layers = getSelectedElements("Layer");
                    Worker worker = new Worker() {
                        public void runImpl() throws Exception {
                            for (Iterator iter = layers.getId().iterator(); iter.hasNext();) {
                                String id = (String) iter.next();
                                getJobManager().getPageManager().removeLayer(getJobId(), id);
                            }
                        }
                    };
                    worker.addFeedback(layers.getId(), "PageView.Impositions.Table.Action.Deleted");
                    // Selected incoming files are marked modified rather than deleted.
                    worker.addFeedback(getSelectedElements("IncomingFile").getId(),
                            "PageView.Impositions.Table.Action.Modified");
                    worker.start();
                }
            } else if (isSelectionOfType("ProofSet")) {
                getAction().setName(Loc.translate("ft_task.remove.proofset"));
                enabled = true;
                if (!aFromSelection && yesno(Loc.translate("ft_task.remove.proofset.confirm")) == 0) {
                    final ValueObject.Collection proofs = getSelectedElements("ProofSet");
                    Worker worker = new Worker() {
                        public void runImpl() throws Exception {
                            for (Iterator iter = proofs.getId().iterator(); iter.hasNext();) {
                                String id = (String) iter.next();
                                getJobManager().getProofManager().removeProof(getJobId(), id);
                            }
                        }
                    };
                    worker.addFeedback(proofs.getId(), "PageView.Impositions.Table.Action.Deleted");
                    worker.start();
                }
            } else if (isSelectionOfType("Plate")) {
                final ValueObject.Collection lPlates = getSelectedElements("Plate");

                boolean lDoRemove = true;
                // Every selected plate must pass canRemovePlate. One failure disables the action,
                // while an empty collection leaves removal allowed.
                for (Iterator iPlates = lPlates.iterator(); iPlates.hasNext();) {
                    Plate lPlate = (Plate) iPlates.next();
                    if (!PlateLib.canRemovePlate(getJobModel(), lPlate, true, true)) {
                        lDoRemove = false;
                        break;
                    }
                }
                if (lDoRemove) {
                    getAction().setName(Loc.translate("ft_task.plates.remove"));
                    enabled = true;
                    if (!aFromSelection) {
                        // check if sheetside is selected
                        boolean hasSheetSide = false;
                        // The "do the same" option appears only when exactly one sheet side is
                        // also selected; otherwise its label is null.
                        Collection lSheetForLayout = getSelectedElements("SheetSide");
                        if (lSheetForLayout != null && lSheetForLayout.size() == 1)
                            hasSheetSide = true;

                        // show dialog with "do the same" checkbox
                        final FT_MessageDialog dialog = new FT_MessageDialog(getFrame(),
                                Loc.translate("ft_task.plates.remove.title"),
                                new String[]{Loc.translate("ft_task.plates.remove.action"),
                                        Loc.translate("ft_dialogs.cancel")},
                                Loc.translate("ft_task.plates.remove.question"),
                                hasSheetSide ? Loc.translate("ft_task.plates.remove.dothesame") : null);
                        Worker worker = new Worker(dialog) {
                            @Override
                            public void runImpl() throws Exception {
                                // All selected plate ids go in one call, with the dialog's "do the
                                // same" choice and the same two true flags used in the
                                // canRemovePlate check.
                                getJobManager().getPlateManager().removePlates(
                                        getJobId(), lPlates.getId(), dialog.getDoTheSame(), true, true);
                            }
                        };
                        worker.addFeedback(lPlates.getId(),
                                "PageView.Impositions.Table.Action.Deleted");
                        worker.start();
                    }
                }
            }

        } finally {
            // Enabled state is written only on selection events, never when the action fires.
            if (aFromSelection) {
                getAction().setEnabled(enabled);
            }
        }
    }


}
