/*
 * Provides a menu entry that does nothing when invoked; it only follows the selection, becoming
 * enabled and relabelled when something is selected.
 */
package com.dorviza.print.fasttrack.client.task.operations;

import com.barco.bg.core.server.Localization.Loc;

import java.awt.event.ActionEvent;

public class FT_BusyOperation extends FT_Operation
{
    public FT_BusyOperation(FT_Selection selection)
    {
        super(selection);
    }

    @Override
    public void actionPerformedImpl(ActionEvent event) throws Exception
    {
        // Do nothing
    }

    @Override
    public FT_MenuAction getAction()
    {
        if (iAction == null)
            iAction = new FT_MenuAction(Loc.translate("ft_task.plate.busy"), this);
        return iAction;
    }

    @Override
    public void selectionChanged(boolean isSelection) throws Exception
    {
        // When a plate is selected its label wins over a separation label; if neither is selected,
        // the entry stays enabled with whatever name it last had.
        if (isSelection)
        {
            getAction().setEnabled(true);

            // check if a plate is selected
            if (!getSelectedElementsNoConversion("Plate").isEmpty())
                getAction().setName(Loc.translate("ft_task.plate.busy"));

            // or check if a separation is selected
            else if (!getSelectedElementsNoConversion("Separation").isEmpty())
                getAction().setName(Loc.translate("ft_task.separation.busy"));
        }
        else getAction().setEnabled(false);
    }
}
