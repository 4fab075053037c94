/*
 * Drives approval and rejection of proof file sets, plates, ripped plates, exposed plates and
 * pages. Three actions use this object as their listener: approve and reject set a fixed status
 * directly, while any other command opens an approval dialog. handler checks the selection against
 * each kind in a fixed order. The first matching block decides whether the actions are enabled
 * (state mode) and what update goes to the proof, plate or page manager on a Worker. Separation
 * selections, or selections with no matching elements, leave the actions disabled.
 */
package com.dorviza.print.fasttrack.client.task.operations;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.Security.Authentication.UserInfo.UserInfo;
import com.barco.bg.core.server.ui.general.BG_TAction;
import com.dorviza.print.fasttrack.client.task.dialogs.FT_ApproveDialog;
import com.dorviza.print.fasttrack.server.entity.ExposedPlateValueObject;
import com.dorviza.print.fasttrack.server.entity.Page;
import com.dorviza.print.fasttrack.server.entity.Plate;
import com.dorviza.print.fasttrack.server.entity.ProofFileSet;
import com.dorviza.print.fasttrack.server.entity.RippedPlateValueObject;
import com.dorviza.print.fasttrack.server.entity.ValueObject;
import com.dorviza.print.fasttrack.server.interfaces.Status;
import com.dorviza.print.fasttrack.server.lib.PageLib;
import com.dorviza.print.fasttrack.server.lib.PlateLib;
import com.dorviza.print.fasttrack.server.lib.ProofLib;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.Action;

public class FT_ManualApprovalOperation extends FT_Operation implements ActionListener {

    private BG_TAction          iActionApprove        = null;
    private BG_TAction          iActionReject         = null;

    /**
     * Commands matched in handler: approve sends status 21 and reject sends 34 directly. Any other
     * command, including one from iAction, which is built without one, leads to the approval
     * dialog.
     */
    private final static String ACTION_COMMAND_APPROVE= "approve";
    private final static String ACTION_COMMAND_REJECT = "reject";

    public FT_ManualApprovalOperation(FT_Selection selection) {
        super(selection);
    }

    public FT_MenuAction getAction() {
        if (iAction == null) {
            iAction = new FT_MenuAction(Loc.translate("ft_task.approve"), this);
        }
        return iAction;
    }

    /**
     * Each toolbar action starts disabled until a state-mode handler call enables it. Its name and
     * tooltip come from keys built from the command, e.g. "approve" gives
     * "ft_task.approval.approve" and "ft_task.tooltip.approve".
     */
    private BG_TAction createAction(String p_actionCommand) {
        BG_TAction action = new BG_TAction(null, p_actionCommand, this);
        action.setEnabled(false);
        action.setAdd2Toolbar(true);
        action.setActionCommand(p_actionCommand);
        action.putValue(Action.SHORT_DESCRIPTION, Loc.translate("ft_task.tooltip." + p_actionCommand));
        action.putValue(Action.NAME, Loc.translate("ft_task.approval." + p_actionCommand));
        return action;

    }

    public BG_TAction getActionApprove() {
        if (iActionApprove == null) {
            iActionApprove = createAction(ACTION_COMMAND_APPROVE);
        }
        return iActionApprove;
    }

    public BG_TAction getActionReject() {
        if (iActionReject == null) {
            iActionReject = createAction(ACTION_COMMAND_REJECT);
        }
        return iActionReject;
    }

    public void selectionChanged(boolean inWorkerThread) {
        handler(null, true, inWorkerThread);
    }

    public void actionPerformedImpl(ActionEvent p_ae) {
        handler(p_ae.getActionCommand(), false, false);
    }

    /**
     * Dispatches on the element's info type to the matching library; any type other than
     * ProofFileSet, Page or Plate yields null.
     */
    private Status getProperStatus(ValueObject object) {
        if (object.getInfoElementType().equals("ProofFileSet")) {
            return ProofLib.getProperStatus(getJobModel(), (ProofFileSet) object);
        } else if (object.getInfoElementType().equals("Page")) {
            return PageLib.getProperStatus(getJobModel(), (Page) object);
        } else if (object.getInfoElementType().equals("Plate")) {
            return PlateLib.getProperStatus(getJobModel(), (Plate) object);
        } else {
            return null;
        }
    }

    /**
     * Returns {highest status value, comment} over the elements, starting from 0 with no comment.
     * A higher status replaces the comment, even with null; an equal status fills in the comment
     * only while none is held. E.g. statuses (5, null), (5, "a"), (3, "b") give {5, "a"}. An empty
     * collection gives {0, null}, and negative statuses never raise the value.
     */
    private Object[] getMaxStatus(ValueObject.Collection p_elements) {
        int maxStatusVal = 0;
        String maxStatusComment = null;
        Iterator it = p_elements.iterator();
        while (it.hasNext()) {
            ValueObject pvo = (ValueObject) it.next();
            Status status = getProperStatus(pvo);
            if (status.getStatus() > maxStatusVal) {
                maxStatusVal = status.getStatus();
                maxStatusComment = status.getComment();
            } else if (status.getStatus() == maxStatusVal) {
                if (maxStatusComment == null) {
                    maxStatusComment = status.getComment();
                }
            } 
        }
        return new Object[] { maxStatusVal, maxStatusComment };
    }

    /**
     * State mode only enables or disables the three actions, while action mode performs
     * actionCommand. Each labeled block below handles one selection kind and returns once it
     * matches, so the first matching kind wins. The finally block then applies isActionValid.
     */
    private void handler(String actionCommand, boolean getStateMode, boolean inWorkerThread) {
        boolean isActionValid = false;
        try {
            // Only work on the job if the server has started
            if (!getJobManager().isServerStarted() || (getStateMode && inWorkerThread)) {
                // A state-mode call from a worker thread also returns with isActionValid false, so
                // the finally block disables the actions.
                return;
            }
            // Both stay false in state mode. In action mode, when neither is set, each branch
            // shows the approval dialog instead.
            final boolean approve = !getStateMode && ACTION_COMMAND_APPROVE.equals(actionCommand);
            final boolean reject = !getStateMode && ACTION_COMMAND_REJECT.equals(actionCommand);

            // handle the selected item(s) if they are proof file sets
            isProofSelection: {
                if (!isProofSelection()) {
                    break isProofSelection;
                }
                final ValueObject.Collection proofs = getSelectedElements("ProofFileSet");
                if (proofs.isEmpty()) {
                    // An empty proof selection returns with isActionValid still false, which
                    // disables the actions.
                    return;
                }
                isActionValid = true;
                if (getStateMode) {
                    return;
                }
                if (approve || reject) {
                    // approve or reject
                    new Worker() {
                        public void runImpl() throws Exception {
                            // set status according to the chosen action
                            getJobManager().getProofManager().updateStatus(getJobId(), proofs.getId(), approve ? 21 : 34, null, UserInfo.Who().toString2());
                        }
                    }.start();
                } else {
                    // show approval dialog
                    Object[] maxStatus = getMaxStatus(proofs);
                    // The dialog opens with the highest current status and its comment. The worker
                    // then sends the status and comment chosen in the dialog for the collection's
                    // id.
                    final FT_ApproveDialog dlg = new FT_ApproveDialog(getFrame(), Loc.translate("ft_dialogs.approve.title"),
                            new String[] { Loc.translate("ft_task.ok"), Loc.translate("ft_task.cancel") }, ((Integer) maxStatus[0]).intValue(), (String) maxStatus[1], true);
                    new Worker(dlg) {
                        public void runImpl() throws Exception {
                            getJobManager().getProofManager().updateStatus(getJobId(), proofs.getId(), dlg.getStatus(), dlg.getComment(), 
                                    UserInfo.Who().toString2());
                        }
                    }.start();
                }
                return;
            }

            // handle the selected item(s) if they are plates
            isPlateSelection: {
                if (!isSingleTypeSelectionOfType("Plate")) {
                    break isPlateSelection;
                }

                // If a plate has no ripped plates, the approval operation is disabled
                Hashtable searchOptions = new Hashtable();
                searchOptions.put("Merge", Boolean.FALSE);
                final ValueObject.Collection plates = getSelectedElements("Plate", searchOptions);
                if (plates.isEmpty()) {
                    return;
                }
                // A single selected plate without ripped plates returns before isActionValid is
                // set, so the actions stay disabled for the whole selection.
                Iterator it = plates.iterator();
                while (it.hasNext()) {
                    Plate p = (Plate) it.next();
                    if (!PlateLib.hasRippedPlates(getJobModel(), p)) {
                        return;
                    }
                }

                isActionValid = true;
                if (getStateMode) {
                    return;
                }
                if (approve || reject) {
                    // approve or reject
                    new Worker() {
                        public void runImpl() throws Exception {
                            // set status according to the chosen action
                            getJobManager().getPlateManager().updateStatus(getJobId(), plates.getId(), 
                            		approve ? 21 : 34, null, UserInfo.Who().toString2(), false);
                        }
                    }.start();
                } else {
                    // show approval dialog
                    Object[] maxStatus = getMaxStatus(plates);
                    // Unlike the proof and page dialogs, this one gets false as its last argument.
                    // The worker skips the update when the dialog returns STATUS_NO_STATUS;
                    // otherwise the final flag passed to updateStatus is the dialog's check value.
                    final FT_ApproveDialog dlg = new FT_ApproveDialog(getFrame(), Loc.translate("ft_dialogs.approve.title"),
                            new String[] { Loc.translate("ft_task.ok"), Loc.translate("ft_task.cancel") }, ((Integer) maxStatus[0]).intValue(), (String) maxStatus[1], false);
                    new Worker(dlg) {
                        public void runImpl() throws Exception {
                        	// set status according button of plate approval dialog
                        	// only update when the dialog returned a status
                        	if (dlg.getStatus() != FT_ApproveDialog.STATUS_NO_STATUS) {
                        		getJobManager().getPlateManager().updateStatus(getJobId(), plates.getId(), dlg.getStatus(), dlg.getComment(),
                        				UserInfo.Who().toString2(), dlg.getStatus() != FT_ApproveDialog.STATUS_NO_STATUS && dlg.getCheck());
                        	}
                        }
                    }.start();
                }
                return;
            }

            // handle the selected item(s) if they are ripped plates
            isRippedPlateSelection: {
                // Only a single selected ripped plate enables the actions. Approve and reject
                // update its id through the same plate manager call used for plates.
                if (!(isSingletonSelectionOfType("RippedPlate"))) {
                    break isRippedPlateSelection;
                }
                isActionValid = true;
                if (getStateMode) {
                    return;
                }

                final RippedPlateValueObject rp = (RippedPlateValueObject) getFirstSelectedElement();
                if (approve || reject) {
                	new Worker() {
                        public void runImpl() throws Exception {
                            // set status according to the chosen action
                            getJobManager().getPlateManager().updateStatus(getJobId(), rp.getId(), approve ? 21 : 34, null, UserInfo.Who().toString2(), false);
                        }
                    }.start();
                } else {                	
                    // A null status means the dialog command does nothing for this ripped plate:
                    // no dialog and no update.
                    Status status = PlateLib.getProperStatusOfRippedPlate(getJobModel(), rp);
                    if (status != null) {
                    	// The dialog is seeded from status.getStatus(Status.TYPE_APPROVAL), not from
                    	// the top-level status.
                    	status = status.getStatus(Status.TYPE_APPROVAL);
	                    final FT_ApproveDialog dlg = new FT_ApproveDialog(getFrame(), Loc.translate("ft_dialogs.approve.title"),
	                            new String[] { Loc.translate("ft_task.ok"), Loc.translate("ft_task.cancel") }, status.getStatus(), status.getComment(), false);
	                    new Worker(dlg) {
	                        public void runImpl() throws Exception {
	                        	// set status according button of plate approval dialog
	                        	// only update when the dialog returned a status
	                        	if (dlg.getStatus() != FT_ApproveDialog.STATUS_NO_STATUS) {
	                        		getJobManager().getPlateManager().updateStatus(getJobId(), rp.getId(), dlg.getStatus(), dlg.getComment(),
	                        				UserInfo.Who().toString2(), dlg.getStatus() != FT_ApproveDialog.STATUS_NO_STATUS && dlg.getCheck());
	                        	}
	                        }
	                    }.start();
                    }
                }
                return;
            }

            // handle the selected item(s) if they are exposed plates
            isExposedPlateSelection: {
                // Mirrors the ripped plate block for a single exposed plate, using PlateLib's
                // exposed-plate status and the same approval sub-status.
                if (!(isSingletonSelectionOfType("ExposedPlate"))) {
                    break isExposedPlateSelection;
                }
                isActionValid = true;
                if (getStateMode) {
                    return;
                }

                final ExposedPlateValueObject ep = (ExposedPlateValueObject) getFirstSelectedElement();
                if (approve || reject) {
                	new Worker() {
                        public void runImpl() throws Exception {
                            // set status according to the chosen action
                            getJobManager().getPlateManager().updateStatus(getJobId(), ep.getId(), approve ? 21 : 34, null, UserInfo.Who().toString2(), false);
                        }
                    }.start();
                } else {                	
                    Status status = PlateLib.getProperStatusOfExposedPlate(getJobModel(), ep);
                    if (status != null) {
                    	status = status.getStatus(Status.TYPE_APPROVAL);
	                    final FT_ApproveDialog dlg = new FT_ApproveDialog(getFrame(), Loc.translate("ft_dialogs.approve.title"),
	                            new String[] { Loc.translate("ft_task.ok"), Loc.translate("ft_task.cancel") }, status.getStatus(), status.getComment(), false);
	                    new Worker(dlg) {
	                        public void runImpl() throws Exception {
	                        	// set status according button of plate approval dialog
	                        	// only update when the dialog returned a status
	                        	if (dlg.getStatus() != FT_ApproveDialog.STATUS_NO_STATUS) {
	                        		getJobManager().getPlateManager().updateStatus(getJobId(), ep.getId(), dlg.getStatus(), dlg.getComment(),
	                        				UserInfo.Who().toString2(), dlg.getStatus() != FT_ApproveDialog.STATUS_NO_STATUS && dlg.getCheck());
	                        	}
	                        }
	                    }.start();
                    }
                }
                return;
            }

            // separations can't be approved
            if (isSelectionOfType("Separation")) {
                // A separation selection returns with isActionValid false, so it disables the
                // actions instead of falling through to the page block.
                return;
            }

            // handle the selected item(s) if they are pages
            isSingleTypeSelectionOfTypePage: {
                // Reached for any selection not matched above; the actions are enabled only when
                // at least one page is found in it.
                final ValueObject.Collection pages = getSelectedElements("Page");
                if (pages.isEmpty()) {
                    return;
                }
                isActionValid = true;
                if (getStateMode) {
                    return;
                }

                if (approve || reject) {
                    // approve or reject
                    new Worker() {
                        public void runImpl() throws Exception {
                            // set status according to the chosen action
                            getJobManager().getPageManager().updateStatus(getJobId(), pages.getId(), approve ? 21 : 34, null, UserInfo.Who().toString2());
                        }
                    }.start();
                } else {
                    // show approval dialog
                    Object[] maxStatus = getMaxStatus(pages);
                    // As for proofs, the dialog starts from the highest page status and its
                    // comment, and the worker sends the dialog's status and comment for the page
                    // collection's id.
                    final FT_ApproveDialog dlg = new FT_ApproveDialog(getFrame(), Loc.translate("ft_dialogs.approve.title"),
                            new String[] { Loc.translate("ft_task.ok"), Loc.translate("ft_task.cancel") }, ((Integer) maxStatus[0]).intValue(), (String) maxStatus[1], true);
                    new Worker(dlg) {
                        public void runImpl() throws Exception {
                            getJobManager().getPageManager().updateStatus(getJobId(), pages.getId(), dlg.getStatus(), dlg.getComment(), 
                                    UserInfo.Who().toString2());
                        }
                    }.start();
                }
                return;
            }
        } finally {
            // Runs after every return above, so a state-mode call always gives the menu, approve
            // and reject actions one shared enabled state.
            if (getStateMode) {
                getAction().setEnabled(isActionValid);
                getActionApprove().setEnabled(isActionValid);
                getActionReject().setEnabled(isActionValid);
            }
        }
    }


}
