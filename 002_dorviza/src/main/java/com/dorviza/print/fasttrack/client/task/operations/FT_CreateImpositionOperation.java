/*
 * Opens a new-imposition dialog and, on confirmation, builds the imposition on the server in a
 * fixed order. It creates the imposition, then each layer, then each book, then runs
 * auto-imposition with the chosen template, and finally applies the chosen use case. The id
 * returned by the first call feeds every later call, so the order cannot be changed. The menu
 * entry also gets an N accelerator using the platform's menu shortcut modifier.
 */
package com.dorviza.print.fasttrack.client.task.operations;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.Message.Msg;
import com.dorviza.print.fasttrack.client.task.dialogs.FT_NewImpositionDialog;
import com.dorviza.print.fasttrack.server.lib.JobParameterLib;
import com.dorviza.print.fasttrack.server.lib.PagelistLib;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class FT_CreateImpositionOperation extends FT_Operation implements ActionListener
{
    public FT_CreateImpositionOperation(FT_Selection selection)
    {
        super(selection);
    }

    @Override
    public FT_MenuAction getAction()
    {
        // getMenuShortcutKeyMask returns the platform's menu modifier, so the accelerator follows
        // each platform's convention.
        if (iAction == null)
            iAction = new FT_MenuAction(Loc.translate("ft_task.add.imposition"), KeyStroke.getKeyStroke(KeyEvent.VK_N, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), this);
        return iAction;
    }

    @Override
    public void selectionChanged(boolean isSelectionChange)
    {
        // Enabled whenever the server is started, whatever is selected.
        getAction().setEnabled(getJobManager().isServerStarted());
    }

    @Override
    public void actionPerformedImpl(ActionEvent event)
    {
        // Uses the same job-parameter defaults as book creation; they prefill the dialog's
        // per-book page assignment.
        String jobParaDefPageAssignRegExp = JobParameterLib.getJobParameterAsString(getJobModel(), "Book.DefaultPageAssignmentRegExp");
        String jobParaDefPageAssignOffset = JobParameterLib.getJobParameterAsString(getJobModel(), "Book.DefaultPageAssignmentOffset");
        // Only the imposition name is suggested from the job model; the remaining arguments are
        // left null or -1.
        final FT_NewImpositionDialog dlg = new FT_NewImpositionDialog(getFrame(), getJobId(),
                Loc.translate("ft_dialogs.imposition.new"),
                new String[] {Loc.translate("ft_dialogs.create"), Loc.translate("ft_dialogs.cancel")},
                PagelistLib.suggestNewImpositionName(getJobModel()), null,
                true, 297.0, 210.0,
                null, null, -1, null,
                null, null);
        dlg.setDefaultPageAssignmentRegExp(jobParaDefPageAssignRegExp);
        // A missing offset becomes 0, and a non-numeric one makes parseInt throw before the dialog
        // is used.
        if (jobParaDefPageAssignOffset == null)
        {
            dlg.setDefaultPageAssignmentOffset(0);
        }
        else
        {
            dlg.setDefaultPageAssignmentOffset(Integer.parseInt(jobParaDefPageAssignOffset));
        }      
        FT_Operation.Worker worker = new FT_Operation.Worker(dlg)
        {
            public void runImpl() throws Exception
            {
                // check if template is selected
                if (dlg.getTemplateUrl() == null)
                {
                    // Without a template nothing is created on the server; the user only sees an
                    // error message.
                    Msg.error(getFrame(), Loc.translate("ft_dialogs.imposition.error.notemplate"));
                    return;
                }
                else
                {
                    // create the imposition
                    String impId = getJobManager().getPagelistManager().createImposition(getJobId(), null, null, dlg.getImpositionName(), null, 2, 0);

                    // create ImpositionLayers
                    for (int i = 0; i < dlg.getNumberOfLayers(); i++)
                        getJobManager().getPagelistManager().createImpositionLayer(getJobId(), impId, dlg.getLayerName(i));

                    // create Books
                    for (int i = 0; i < dlg.getNumberOfBooks(); i++)

                        getJobManager().getPagelistManager().createBook(getJobId(), impId, 
                                dlg.getVTrim(i), dlg.getHTrim(i),
                                dlg.getBookName(i),  
                                null, 
                                dlg.getNumberOfPages(i), 
                                dlg.getPageAssignmentRE(i), 
                                dlg.getPageAssignmentOffset(i), null, null, null);

                    // run auto imposition 
                    getJobManager().getAutoImposeController().executeDefault(getJobId(), impId, dlg.getTemplateUrl(), false, !dlg.getUseTemplateTrimSizes());

                    // apply Use Case
                    getJobManager().getUseCaseManager().applyUseCase(getJobId(), impId, dlg.getUseCase(), dlg.getVariantInk());
                }
            }
        };

        worker.start();
    }
}
