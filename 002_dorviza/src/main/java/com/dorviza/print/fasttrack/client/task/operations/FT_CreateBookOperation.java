/*
 * Opens a new-book dialog prefilled with suggested names and job-parameter defaults, then creates
 * the book through the pagelist manager. Book names and imposition names already pending in the
 * job model's in-creation list are passed to the name suggestions, so the suggestions account for
 * creations that are still running. While the server call runs, a JM_BookInCreation placeholder
 * sits in that same list, and it is removed afterwards whether the call succeeds or fails.
 */
package com.dorviza.print.fasttrack.client.task.operations;

import com.barco.bg.core.server.Localization.Loc;
import com.dorviza.print.fasttrack.client.JobModel.JM_BookInCreation;
import com.dorviza.print.fasttrack.client.JobModel.JM_ElementInCreation;
import com.dorviza.print.fasttrack.client.task.dialogs.FT_NewBookDialog;
import com.dorviza.print.fasttrack.server.lib.JobParameterLib;
import com.dorviza.print.fasttrack.server.lib.PagelistLib;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class FT_CreateBookOperation extends FT_Operation implements ActionListener
{
    public FT_CreateBookOperation(FT_Selection selection)
    {
        super(selection);
    }

    @Override
    public FT_MenuAction getAction()
    {
        if (iAction == null)
            iAction = new FT_MenuAction(Loc.translate("ft_task.add.pagelist"), this);
        return iAction;
    }

    @Override
    public void selectionChanged(boolean isSelectionChanged)
    {
        // Depends only on the server state; the current selection is ignored.
        getAction().setEnabled(getJobManager().isServerStarted());
    }

    @Override
    public void actionPerformedImpl(ActionEvent event)
    {
        Set<String> existingBooks = new HashSet<String>();
        Set<String> impositions = new HashSet<String>();
        Collection creatingList = getJobModel().getElementsInCreation();
        // Holds the collection's own monitor while iterating, because the worker below adds and
        // removes entries in it.
        synchronized(creatingList)
        {
            Iterator itr = creatingList.iterator();
            while (itr.hasNext())
            {
                JM_ElementInCreation eic = (JM_ElementInCreation) itr.next();
                // Only book placeholders contribute names; other elements still in creation are
                // skipped.
                if (eic instanceof JM_BookInCreation)
                {
                    JM_BookInCreation bic = (JM_BookInCreation) eic;
                    existingBooks.add(bic.getBookName());
                    impositions.add(bic.getImpositionName());
                }
            }
        }
        
        // The imposition name is fixed here, before the dialog opens, and is captured as a final
        // local for the worker.
        final String imposition = PagelistLib.suggestNewImpositionName(getJobModel(), impositions);
        final String bookName = PagelistLib.suggestNewBookName(getJobModel(), existingBooks);
        // Both job parameters are read as strings and may be null.
        String jobParaDefPageAssignRegExp = JobParameterLib.getJobParameterAsString(getJobModel(), "Book.DefaultPageAssignmentRegExp");
        String jobParaDefPageAssignOffset = JobParameterLib.getJobParameterAsString(getJobModel(), "Book.DefaultPageAssignmentOffset");
        final FT_NewBookDialog dlg = new FT_NewBookDialog(getFrame(), getJobId(),
                Loc.translate("ft_dialogs.book.new"),
                new String[] {Loc.translate("ft_dialogs.create"), Loc.translate("ft_dialogs.cancel")},
                bookName,  
                4, 
                297.0, 
                210.0, true, 
                "", false, "1-",
                "", 
                false);
        dlg.setPageAssignmentRE(jobParaDefPageAssignRegExp);
        // A missing offset parameter becomes 0. Any other value goes through Integer.parseInt,
        // which throws NumberFormatException on non-numeric text before the worker is ever
        // created.
        if (jobParaDefPageAssignOffset == null)
        {
            dlg.setPageAssignmentOffset(0);
        }
        else
        {
            dlg.setPageAssignmentOffset(Integer.parseInt(jobParaDefPageAssignOffset));
        }
        FT_Operation.Worker worker = new FT_Operation.Worker(dlg)
        {
            public void runImpl() throws Exception
            {
                // Initialised to null so the finally block can still run if the constructor
                // throws; in that case removeCreating receives null.
                JM_BookInCreation book = null;
                try
                {
                    book = new JM_BookInCreation(imposition, dlg.getBookName());
                    // The placeholder is registered before the server call, so a second create
                    // started meanwhile sees these names and suggests different ones.
                    getJobModel().addCreating(book);                 
                    // The imposition's first layer is always given the fixed name "Layer 1".
                    getJobManager().getPagelistManager().createBook(getJobId(), imposition, 
                            "Layer 1",
                            dlg.getBookName(), 
                            dlg.getVTrim(), dlg.getHTrim(), 
                            dlg.getNumberOfPages(), 
                            dlg.getPageAssignmentRE(), dlg.getPageAssignmentOffset(), 
                            dlg.getPrefix(), dlg.getFolio(), dlg.getSufix(), 
                            dlg.getUseCase(), dlg.getVariantInk());
                }
                finally
                {
                    // Runs even when createBook throws, so a failed creation leaves no stale
                    // placeholder that would skew later name suggestions.
                    getJobModel().removeCreating(book);
                }
            }
        };

        worker.start();
    }
}
