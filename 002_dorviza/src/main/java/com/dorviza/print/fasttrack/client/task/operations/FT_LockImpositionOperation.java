/*
 * Enables and runs lock and unlock actions for selected impositions. selectionChanged and
 * actionPerformedImpl both pass into handler. In state mode, handler scans the selection and
 * enables each action only when at least one selected imposition is in the state that action would
 * change. In action mode, it collects the ids whose state matches the chosen command and locks or
 * unlocks them on a Worker. Both lazily created actions use this object as their listener and are
 * told apart by action command.
 */
package com.dorviza.print.fasttrack.client.task.operations;

import com.barco.bg.core.server.Localization.Loc;
import com.dorviza.print.fasttrack.server.entity.Imposition;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JMenuItem;

/**
 *  Makes it possible to lock and unlock impositions
 */
public class FT_LockImpositionOperation extends FT_Operation implements ActionListener {

    /**
     * Commands that handler compares with the event's command to decide between locking and
     * unlocking.
     */
    private static final String       ACTION_COMMAND_LOCK   = "lock";
    private static final String       ACTION_COMMAND_UNLOCK = "unlock";

    private FT_MenuAction            iActionUnlock         = null;

    public FT_LockImpositionOperation(FT_Selection selection) {
        super(selection);
    }

    public FT_MenuAction getAction() {
        if (iAction == null) {
            iAction = new FT_MenuAction(Loc.translate("ft_task.imposition.lock"), ACTION_COMMAND_LOCK, this);
        }
        return iAction;
    }

    public FT_MenuAction getActionUnlockImposition() {
        if (iActionUnlock == null) {
            iActionUnlock = new FT_MenuAction(Loc.translate("ft_task.imposition.unlock"), ACTION_COMMAND_UNLOCK, this);
        }
        return iActionUnlock;
    }

    /**
     * Builds a new menu item on every call, but each item wraps the same cached unlock action, so
     * enabling or disabling that action affects all of them.
     */
    public JMenuItem getMenuItemUnlockImposition() {
        return new JMenuItem(getActionUnlockImposition());
    }

    public void selectionChanged(boolean inWorkerThread) {
        handler(null, true, inWorkerThread);
    }

    public void actionPerformedImpl(ActionEvent p_ae) {
        handler(p_ae.getActionCommand(), false, false);
    }

    /**
     * When getStateMode is true, it only refreshes the enabled state of both actions; when it is
     * false, it performs actionCommand. Every exit, including the early return, passes through the
     * finally block.
     */
    private void handler(String actionCommand, boolean getStateMode, boolean inWorkerThread) {
        boolean isLockActionValid = false;
        boolean isUnlockActionValid = false;
        try {
            // Only work on the job if the server has started
            if (!getJobManager().isServerStarted() || (getStateMode && inWorkerThread)) {
                // A state-mode call from a worker thread returns here with both flags false, so
                // the finally block disables both actions.
                return;
            }

            // handle the selected item(s) if they are Impositions
            isSingleTypeSelectionOfType: {
                if (!isSingleTypeSelection() || !isSelectionOfType("Imposition")) {
                    break isSingleTypeSelectionOfType;
                }

                // Selected impositions and the ids of those to lock or unlock
                Collection unLockableImpositions = getSelectedElements("Imposition");
                // Left null in state mode; the later add calls and the isEmpty check are guarded
                // by doLock, doUnlock and !getStateMode, so it is never touched then.
                Collection unLockableImpositionIds = getStateMode ? null : new LinkedList();

                boolean doLock = !getStateMode && ACTION_COMMAND_LOCK.equals(actionCommand);
                boolean doUnlock = !getStateMode && ACTION_COMMAND_UNLOCK.equals(actionCommand);

                Iterator it = unLockableImpositions.iterator();
                while (it.hasNext()) {
                    Imposition imp = (Imposition) it.next();

                    // Each imposition enables the action that would change it. For example,
                    // selecting one locked and one unlocked imposition enables both actions, and
                    // pressing lock then collects only the unlocked one's id.
                    if (imp.getLocked()) {
                        isUnlockActionValid = true;
                        if (doUnlock) {
                            unLockableImpositionIds.add(imp.getId());
                        }
                    } else {
                        isLockActionValid = true;
                        if (doLock) {
                            unLockableImpositionIds.add(imp.getId());
                        }
                    }
                }

                // Lock or unlock the impositions
                if (!getStateMode && !unLockableImpositionIds.isEmpty()) {
                    new Worker() {
                        public void runImpl() throws Exception {
                            Iterator it = unLockableImpositionIds.iterator();
                            while (it.hasNext()) {
                                String id = (String) it.next();
                                if (doLock) {
                                    getJobManager().getPagelistManager().lockImposition(getJobId(), id);
                                } else if (doUnlock) {
                                    getJobManager().getPagelistManager().unlockImposition(getJobId(), id);
                                }
                            }
                        }
                    }.start();
                }
            }
        } finally {
            if (getStateMode) {
                getAction().setEnabled(isLockActionValid);
                getActionUnlockImposition().setEnabled(isUnlockActionValid);
            }
        }
    }

}
