/*
 * Provides three menu actions for separations (show, hide and replace by) that share one handler.
 * On a selection change, the handler only works out which actions apply and sets their enabled
 * state in its finally block. On a menu command, it gathers the matching separations, builds a
 * confirmation or selection dialog, and hands the plate-manager call to a Worker built around that
 * dialog. The actions are created lazily and all use this object as listener, so the action
 * command string picks the branch.
 */
package com.dorviza.print.fasttrack.client.task.operations;

import com.barco.bg.core.server.Localization.Loc;
import com.dorviza.print.fasttrack.client.task.dialogs.FT_MessageDialog;
import com.dorviza.print.fasttrack.client.task.dialogs.FT_ReplaceBySeparationSelectionDialog;
import com.dorviza.print.fasttrack.server.entity.Separation;
import com.dorviza.print.fasttrack.server.entity.SeparationValueObject;
import com.dorviza.print.fasttrack.server.lib.PlateLib;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Vector;

import javax.swing.JMenuItem;

public class FT_ShowHideSeparationOperation extends FT_Operation implements ActionListener {

    public FT_MenuAction iActionSeparationHide = null;
    public FT_MenuAction iActionSeparationShow = null;
    public FT_MenuAction iActionSeparationReplaceBy = null;


    private static final String sActionCodeHide = "hide";
    private static final String sActionCodeShow = "show";
    private static final String sActionCodeReplaceBy = "replaceby";


    public FT_ShowHideSeparationOperation(FT_Selection selection) {
        super(selection);
    }

    /**
     * Exposes no single default action; callers get the three separation actions from their own
     * getters.
     */
    public FT_MenuAction getAction() {
        return null;
    }

    /**
     * Created once and then reused, so the enabled state set by the handler reaches every menu
     * item built from this action.
     */
    public FT_MenuAction getActionSeparationShow() {
        if (iActionSeparationShow == null) {
            iActionSeparationShow = new FT_MenuAction(Loc.translate("ft_task.separations.show"), sActionCodeShow, this);
        }
        return iActionSeparationShow;
    }
    public FT_MenuAction getActionSeparationHide() {
        if (iActionSeparationHide == null) {
            iActionSeparationHide = new FT_MenuAction(Loc.translate("ft_task.separations.hide"), sActionCodeHide, this);
        }
        return iActionSeparationHide;
    }
    public FT_MenuAction getActionSeparationReplaceBy() {
        if (iActionSeparationReplaceBy == null) {
            iActionSeparationReplaceBy = new FT_MenuAction(Loc.translate("ft_task.separations.replaceby"), sActionCodeReplaceBy, this);
        }
        return iActionSeparationReplaceBy;
    }

    /**
     * Each call builds a new menu item, but the item is bound to the shared action, so enabling or
     * disabling the action affects all such items.
     */
    public JMenuItem getMenuItemSeparationShow() {
        return new JMenuItem(getActionSeparationShow());
    }
    public JMenuItem getMenuItemSeparationHide() {
        return new JMenuItem(getActionSeparationHide());
    }
    public JMenuItem getMenuItemSeparationReplaceBy() {
        return new JMenuItem(getActionSeparationReplaceBy());
    }

    /**
     * State-only pass: no command is given, so nothing is collected or executed.
     */
    public void selectionChanged(boolean multiLineSelection) {
        handler(null, true, multiLineSelection);
    }

    /**
     * Command pass: the action command ("show", "hide" or "replaceby") selects what to do.
     */
    public void actionPerformedImpl(ActionEvent e) {
        handler(e.getActionCommand(), false, false);
    }

    /**
     * With updateActionState true, only the can* flags are computed and applied in finally;
     * otherwise those flags guide which separations go into targetSeparations.
     */
    private void handler(String actionCommand, boolean updateActionState, boolean multiLineSelection) {

        boolean canShow    = false;
        boolean canHide    = false;
        boolean canReplace = false;
        boolean someNotHideable = false;

        try {
            // An early return in state mode leaves every flag false, so finally disables all three
            // actions.
            if (!(getJobManager().isServerStarted()))
                return;

            // Multi-line selections never enable any of these actions.
            if (updateActionState && multiLineSelection)
                return;

            // Only selections made purely of separations are handled.
            if (!isSingleTypeSelectionOfType("Separation"))
                return;

            Collection selectedSeparations = getSelectedElements("Separation");

            // Null in state mode; every add below is guarded by a do* flag, and those flags are
            // always false in state mode.
            SeparationValueObject.Collection targetSeparations = updateActionState ?
                    null :
                    SeparationValueObject.Collection.create(
                            (Collection) null,
                            (Collection<SeparationValueObject>)(new Vector<SeparationValueObject>()), // new separations
                            getJobModel());

            // The "do the same" option is offered only when exactly one sheet side is selected.
            boolean doTheSameCandidate = !updateActionState && getSelectedElements("SheetSide").size() == 1;

            boolean doShow = !updateActionState && sActionCodeShow.equals(actionCommand);
            boolean doHide = !updateActionState && sActionCodeHide.equals(actionCommand);
            boolean doReplace = !updateActionState && sActionCodeReplaceBy.equals(actionCommand);

            // Each separation falls into one class: hidden (can show), visible and hideable (can
            // hide), or visible but not hideable.
            for (Object o :selectedSeparations) {
                Separation s = (Separation)o;
                if (!s.getVisible()) {
                    canShow = true;
                    if (doShow)
                        targetSeparations.add(s);
                }
                else {
                    if (PlateLib.canHideSeparation(getJobModel(), s)) {
                        canHide = true;
                        if (doHide)
                            targetSeparations.add(s);
                    }
                    else {
                        someNotHideable = true;
                    }
                }
                // In state mode, scanning can stop once Show is enabled and Hide is already ruled
                // out. For example, with [hidden, visible-not-hideable, hideable], the loop stops
                // after the second element.
                if (updateActionState && canShow && someNotHideable)
                    break;
            }

            // Replace needs exactly one selected element that can be hidden; that element is the
            // one to replace.
            if (canHide && isSingletonSelection()) {
                canReplace = true;
                if (doReplace) {
                    // Its the only one
                    targetSeparations.add((Separation) selectedSeparations.iterator().next());
                }
            }

            // State mode ends here. A command that matched nothing, such as "show" on only visible
            // separations, also does nothing.
            if (updateActionState || targetSeparations.isEmpty())
                return;

            // We have a valid action to perform SHOW / HIDE / REPLACE

            // Show
            if (doShow) {
                final FT_MessageDialog  dlg = new FT_MessageDialog (
                        getFrame(),
                        Loc.translate("ft_task.separations.show"),
                        new String[] { Loc.translate("ft_task.separations.show.action"), Loc.translate("ft_dialogs.cancel") },
                        Loc.translate("ft_task.separations.show.question"),
                        doTheSameCandidate ? Loc.translate("ft_task.separations.show.dothesame") : null);

                // The dialog's "do the same" choice is read inside runImpl, together with the
                // collected separation ids.
                new Worker(dlg) {
                    public void runImpl() throws Exception {
                        FT_ShowHideSeparationOperation.this.getJobManager().getPlateManager().showSeparations(getJobId(), targetSeparations.getId(), dlg.getDoTheSame());
                    }
                }.start();
                return; // done here
            }

            // Hide
            if (doHide) {
                final FT_MessageDialog  dialog = new FT_MessageDialog (
                        getFrame(),
                        Loc.translate("ft_task.separations.hide"),
                        new String[] { Loc.translate("ft_task.separations.hide.action"), Loc.translate("ft_dialogs.cancel") },
                        Loc.translate("ft_task.separations.hide.question"),
                        doTheSameCandidate ? Loc.translate("ft_task.separations.hide.dothesame") : null);

                new Worker(dialog) {
                    public void runImpl() throws Exception {
                        FT_ShowHideSeparationOperation.this.getJobManager().getPlateManager().hideSeparations(getJobId(), targetSeparations.getId(), dialog.getDoTheSame());
                    }
                }.start();
                return; // done here
            }

            // Replace
            if (doReplace) {
                // For replace, the target set holds exactly the single separation added above.
                final Separation separationToHide = (Separation)targetSeparations.iterator().next();
                final FT_ReplaceBySeparationSelectionDialog dialog = new FT_ReplaceBySeparationSelectionDialog(
                        getFrame(),
                        Loc.translate("ft_dialogs.separations.title.replaceby"),
                        new String[] { Loc.translate("ft_dialogs.separations.actions.replace"), Loc.translate("ft_dialogs.cancel") },
                        getJobModel(),
                        separationToHide);

                new Worker(dialog) {
                    public void runImpl() throws Exception {
                        // Only the first separation id chosen in the dialog is used as the
                        // replacement.
                        final String targetSep = (String) dialog.selectedSeparationIds().iterator().next();
                        FT_ShowHideSeparationOperation.this.getJobManager().getPlateManager().hideSeparation(getJobId(), separationToHide.getId(), targetSep, dialog.getDoTheSame());
                    }
                }.start();
            }

        } finally {
            if (updateActionState) {
                getActionSeparationShow().setEnabled(canShow);
                // Hide needs at least one hideable separation and no visible separation that
                // cannot be hidden. For example, one hideable plus one non-hideable disables Hide.
                getActionSeparationHide().setEnabled(canHide && !someNotHideable);
                getActionSeparationReplaceBy().setEnabled(canReplace);
            }
        }
    }
}
