/*
 * Adds a new layer to the imposition of a single selected book, after asking for its name. One
 * handler serves both selection changes, which only set the enabled state, and invocation.
 * Reference impositions, meaning those with a file proxy or of type 1, keep the action disabled.
 */
package com.dorviza.print.fasttrack.client.task.operations;

import com.barco.bg.core.server.Localization.Loc;
import com.dorviza.print.fasttrack.client.task.dialogs.FT_InputLineDialog;
import com.dorviza.print.fasttrack.server.entity.Book;
import com.dorviza.print.fasttrack.server.entity.BookValueObject;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.lib.PagelistLib;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class FT_CreateOperation extends FT_Operation implements ActionListener
{
    public FT_CreateOperation(FT_Selection selection)
    {
        super(selection);
    }

    @Override
    public FT_MenuAction getAction()
    {
        if (iAction == null)
            iAction = new FT_MenuAction(Loc.translate("ft_task.add.pagelistlayer"), this);
        return iAction;
    }

    @Override
    public void selectionChanged(boolean noSelection)
    {
        // A true flag makes the handler return early, leaving the action disabled.
        handler(true, noSelection);
    }

    @Override
    public void actionPerformedImpl(ActionEvent event)
    {
        handler(false, false);
    }

    private void handler(boolean isSelectionChange, boolean noSelection)
    {
        // Starts false so that each early return disables the action through the finally block.
        boolean on = false;
        try
        {
            if (!getJobManager().isServerStarted())
                return;
            
            if (isSelectionChange && noSelection)
                return;

            if (!isSingletonSelectionOfType("Book"))
                return;

            Book book = (BookValueObject) getFirstSelectedElement();
            final Imposition imp = book.getTheImposition();
            // Reference impositions cannot be edited
            if (imp.getTheFileProxy() != null || imp.getType() == 1)
                return;
            
            on = true; // if we get here we can apply it
            if (!isSelectionChange)
            {
                // Prefilled with a layer name suggested for this imposition; the user may change
                // it before confirming.
                final FT_InputLineDialog dlg = new FT_InputLineDialog(getFrame(), 
                        Loc.translate("ft_task.add.pagelistlayer.title"),
                        new String[] {Loc.translate("ft_task.create"), Loc.translate("ft_task.cancel")},
                    Loc.translate("ft_task.add.pagelistlayer.name"), 
                    PagelistLib.suggestNewLayerName(getJobModel(), imp));
                FT_Operation.Worker worker = new FT_Operation.Worker(dlg)
                {
                    public void runImpl() throws Exception
                    {
                        // Uses the imposition captured when the action was invoked, not whatever
                        // is selected when the worker runs.
                        getJobManager().getPagelistManager().createImpositionLayer(getJobId(), imp.getId(), dlg.getInput());
                    }
                };
    
                // Only the book is registered for feedback, with the "Modified" key.
                worker.addFeedback(book.getId(), "PageView.Impositions.Table.Action.Modified");
                worker.start();
            }
        }
        finally
        {
            // Invocation leaves the enabled state untouched; only selection changes set it.
            if (isSelectionChange)
                getAction().setEnabled(on);
        }
    }
}
