/*
 * Creates plates in one of two ways, chosen by the current selection. With nothing selected, a
 * dialog lets the user pick one separation. With only separations selected, a confirmation dialog
 * creates plates for all of them. Any other selection does nothing when invoked. In both cases the
 * "do the same" choice from the dialog is passed to the plate manager.
 */
package com.dorviza.print.fasttrack.client.task.operations;

import com.barco.bg.core.server.Localization.Loc;
import com.dorviza.print.fasttrack.client.task.dialogs.FT_MessageDialog;
import com.dorviza.print.fasttrack.client.task.dialogs.FT_SingleSeparationSelectionDialog;
import com.dorviza.print.fasttrack.server.entity.ValueObject;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

public class FT_CreatePlateOperation extends FT_Operation implements ActionListener
{
    public FT_CreatePlateOperation(FT_Selection selection)
    {
        super(selection);
    }

    @Override
    public FT_MenuAction getAction()
    {
        if (iAction == null)
            iAction = new FT_MenuAction(Loc.translate("ft_task.plates.create"), this);
        return iAction;
    }

    @Override
    public void selectionChanged(boolean isSelectionChange)
    {
        // && binds tighter than ||. With the server started and nothing selected this gives true;
        // with only separations selected it is true only when isSelectionChange is false.
        getAction().setEnabled(getJobManager().isServerStarted() && (!isSelection() || isSingleTypeSelectionOfType("Separation") && !isSelectionChange));
    }

    @Override
    public void actionPerformedImpl(ActionEvent event)
    {
        if (!isSelection())
        {
            final FT_SingleSeparationSelectionDialog dlg = new FT_SingleSeparationSelectionDialog(getFrame(), 
                    Loc.translate("ft_task.plates.create"),
                    new String[] {Loc.translate("ft_task.plates.create.action"), Loc.translate("ft_dialogs.cancel")},
                    getJobModel());
            FT_Operation.Worker worker = new FT_Operation.Worker(dlg)
            {
                public void runImpl() throws Exception
                {
                    // If the user picked no separation, no plate is created.
                    if(dlg.selectedSeparationId()!=null)
                    {
                        getJobManager().getPlateManager().createPlateOfSeparation(getJobId(), dlg.selectedSeparationId(), dlg.getDoTheSame());
                    }
                }
            };

            worker.start();
        
        }
        else if(isSingleTypeSelectionOfType("Separation"))
        {
            final ValueObject.Collection handles = getSelectedElements("Separation");
            Collection selSheetSides = getSelectedElements("SheetSide");
            // The "do the same" option text is passed only when exactly one sheet side is
            // selected; a null collection or any other count passes null instead.
            boolean useSideBox = (selSheetSides != null && selSheetSides.size() == 1);
            final FT_MessageDialog dialog = new FT_MessageDialog(getFrame(), 
                    Loc.translate("ft_task.plates.create"),
                    new String[] {Loc.translate("ft_task.plates.create.action"), Loc.translate("ft_dialogs.cancel")},
                    Loc.translate("ft_task.plates.create.question"), 
                    useSideBox ? Loc.translate("ft_task.plates.create.dothesame") : null);
            FT_Operation.Worker worker = new FT_Operation.Worker(dialog)
            {
                public void runImpl() throws Exception
                {
                    // A single call covers every selected separation through the collection's id.
                    getJobManager().getPlateManager().createPlatesOfSeparations(getJobId(), handles.getId(), dialog.getDoTheSame());
                }
            };

            worker.start();
        }
    }
}
