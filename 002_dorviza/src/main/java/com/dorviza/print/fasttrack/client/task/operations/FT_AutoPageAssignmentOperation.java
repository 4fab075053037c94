/*
 * Offers a menu action that edits the page-assignment regular expression and offset of one
 * selected book and sends the edited values to the pagelist manager. A single handler serves two
 * paths. On a selection change it only decides whether the action is enabled. On invocation it
 * opens the dialog and starts a worker. The action is enabled only when the server is started,
 * exactly one Book is selected, and that book's imposition is not locked.
 */
package com.dorviza.print.fasttrack.client.task.operations;

import com.barco.bg.core.server.Localization.Loc;
import com.dorviza.print.fasttrack.client.task.dialogs.FT_PageAssignmentDialog;
import com.dorviza.print.fasttrack.server.entity.BookValueObject;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayerValueObject;

import java.awt.event.ActionEvent;

public class FT_AutoPageAssignmentOperation extends FT_Operation
{
    public FT_AutoPageAssignmentOperation(FT_Selection selection)
    {
        super(selection);
    }

    @Override
    public FT_MenuAction getAction()
    {
        // Created lazily once and then reused, so repeated calls return the same action instance.
        if (iAction == null)
            iAction = new FT_MenuAction(Loc.translate("ft_dialogs.pageassign"), this);
        return iAction;
    }

    @Override
    public void selectionChanged(boolean noSelection)
    {
        // A true flag makes the handler return early, which leaves the action disabled.
        handler(true, noSelection);
    }

    @Override
    public void actionPerformedImpl(ActionEvent event)
    {
        handler(false, false);
    }

    private void handler(boolean isSelectionChange, boolean noSelection)
    {
        // Starts false so that every early return in the try block disables the action through the
        // finally block.
        boolean on = false;
        try
        {
            if (!getJobManager().isServerStarted())
                return;

            if (isSelectionChange && noSelection)
                return;

            if (!isSingletonSelectionOfType("Book"))
                return;

            final BookValueObject book = (BookValueObject) getFirstSelectedElement(); // singleton selection of type Book, so the first element is the book
            // Computed before the invocation branch, so a selection change can enable the action
            // for an unlocked imposition.
            on = !book.getTheImposition().getLocked();

            if (!isSelectionChange)
            {
                // Reassignment is offered only when the imposition has more than one layer; for
                // example, a single layer gives false.
                final boolean allowReassignment = book.getTheImposition().getTheImpositionLayer().size() > 1;
                String regExp = book.getPageAssignmentRegExp();
                Integer offset = book.getPageAssignmentOffset();
                // A book with no stored offset opens the dialog with offset 0.
                final FT_PageAssignmentDialog dlg = new FT_PageAssignmentDialog(getFrame(), getJobId(), book.getId(), regExp, offset == null ? 0 : offset, allowReassignment);
                FT_Operation.Worker worker = new FT_Operation.Worker(dlg)
                {
                    public void runImpl() throws Exception
                    {
                        // Reads the values back from the dialog rather than using the locals
                        // captured above, so the user's edits are what reach the server.
                        String regExp = dlg.getPageAssignmentRE();
                        int offset = dlg.getPageAssignmentOffset();
                        getJobManager().getPagelistManager().setBookRegExp(getJobId(), book.getId(), regExp, offset, dlg.getAllowReassignment());
                    }
                };

                worker.addFeedback(book.getId(), "PageView.Impositions.Table.Action.Assigned");
                // notify all related elements as well
                worker.addFeedback(((ImpositionLayerValueObject.Collection) book.getTheImposition().getTheImpositionLayer()).getId(), "PageView.Impositions.Table.Action.Assigned");
                worker.addFeedback(book.getTheImposition().getId(), "PageView.Impositions.Table.Action.Assigned");
                worker.addFeedback(getSelectedElements("Plate").getId(), "PageView.Impositions.Table.Action.Assigned");
                worker.addFeedback(getSelectedElements("Separation").getId(), "PageView.Impositions.Table.Action.Assigned");
                worker.start();
            }
        }
        finally
        {
            // Only selection changes update the enabled state; invoking the action never changes
            // it.
            if (isSelectionChange)
                getAction().setEnabled(on);
        }
    }
}
