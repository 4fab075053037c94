/*
 * Lets the user upload local files into the current job, either as they are or with a processing
 * ticket that is sent along with them. The constructor asks the task framework for three
 * applications. For each one found, it records the task name and merges the input types into one
 * extension list, which filters the file chooser and prefilters the ticket picker.
 * selectionChanged enables the menu actions and puts the selected page slot layer id into the
 * replace and insert commands; actionPerformedImpl dispatches on the command through chooseFiles,
 * then chooseTicket where needed, then upload.
 */
package com.dorviza.print.fasttrack.client.task.operations;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.elm.job.J_TJobWrapper;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.Security.Authentication.UserInfo.UserInfo;
import com.barco.bg.core.server.ui.general.BG_TJFRef;
import com.barco.bg.core.server.ui.tgf.TGFS_TActions;
import com.barco.bg.core.server.ui.tgf.TGFS_TTicketPickDialog;
import com.barco.bg.core.server.ui.tgf.TGF_TApplication;
import com.dorviza.print.fasttrack.client.JobModel.JM_Log;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayer;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Collection;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class FT_UploadAndNormalizeOperation extends FT_Operation {

    /**
     * Command strings; the replace and insert ones are prefixes to which selectionChanged appends
     * a page slot layer id, e.g. "R" plus id "42" gives "R42".
     */
    public static final String ACTION_COMMAND_UPLOAD = "U";
    public static final String ACTION_COMMAND_UPLOAD_NORMALIZE = "N";
    public static final String ACTION_COMMAND_UPLOAD_NORMALIZE_REPLACE = "R";
    public static final String ACTION_COMMAND_UPLOAD_NORMALIZE_INSERT = "I";

    /**
     * Task names looked up in the constructor; each one found is offered in the ticket picker and
     * adds its input types to the file filter.
     */
    private static final String TASK_NAME_NORMALIZE = "batchbrix.psin";
    private static final String TASK_NAME_PREFLIGHT = "PreflightTask";
    private static final String TASK_NAME_WORKFLOW = "swft";

    private FT_MenuAction iActionUpload = null;
    private FT_MenuAction iActionUploadNormReplace = null;
    private FT_MenuAction iActionUploadNormInsert = null;

    /**
     * Names of the tasks that were found, in lookup order; passed to the ticket picker to
     * prefilter it.
     */
    private Vector<String> iNormalizeTaskNames = new Vector<>();
    /**
     * Union of the found tasks' input types without duplicates, used as the allowed file
     * extensions.
     */
    private Vector<String> iAllFileTypes = new Vector<>();

    /**
     * Static, so the chooser reopens in the folder of the first file picked last time by any
     * instance; stays null until the first approved choice.
     */
    private static File sPreviousDirectory = null;

    public FT_UploadAndNormalizeOperation(FT_Selection aSelection) {
        super(aSelection);

        // Each application is optional: a missing one contributes neither its task name nor its
        // types.
        TGF_TApplication appn = TGFS_TActions.GetApplication(TASK_NAME_NORMALIZE);
        if (appn != null) {
            iNormalizeTaskNames.addElement(TASK_NAME_NORMALIZE);
            String[] types = appn.getInputTypes();
            for (int i = 0; i < types.length; i++) {
                // skip type PDFSC
                if (!"PDFSC".equals(types[i]) && !iAllFileTypes.contains(types[i])) {
                    iAllFileTypes.addElement(types[i]);
                }
            }
        }

        appn = TGFS_TActions.GetApplication(TASK_NAME_PREFLIGHT);
        if (appn != null) {
            iNormalizeTaskNames.addElement(TASK_NAME_PREFLIGHT);
            String[] types = appn.getInputTypes();
            for (int i = 0; i < types.length; i++) {
                // skip type PDFSC
                if (!"PDFSC".equals(types[i]) && !iAllFileTypes.contains(types[i])) {
                    iAllFileTypes.addElement(types[i]);
                }
            }
        }

        appn = TGFS_TActions.GetApplication(TASK_NAME_WORKFLOW);
        if (appn != null) {
            iNormalizeTaskNames.addElement(TASK_NAME_WORKFLOW);
            String[] types = appn.getInputTypes();
            for (int i = 0; i < types.length; i++) {
                // Unlike the two lookups above, this one takes every input type of the workflow
                // task, PDFSC included.
                if (!iAllFileTypes.contains(types[i])) {
                    iAllFileTypes.addElement(types[i]);
                }
            }
        }
    }

    @Override
    public FT_MenuAction getAction() {
        // Created once and cached, so every caller works with the same action instance and its
        // enabled state.
        if (iAction == null) {
            iAction = new FT_MenuAction(Loc.translate("ft_task.uploadandnormalize"), ACTION_COMMAND_UPLOAD_NORMALIZE, this); // $NON-NLS-1$
        }
        return iAction;
    }

    public FT_MenuAction getActionUpload() {
        if (iActionUpload == null) {
            iActionUpload = new FT_MenuAction(Loc.translate("ft_task.upload"), "U", this); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return iActionUpload;
    }

    public FT_MenuAction getActionUploadNormInsert() {
        if (iActionUploadNormInsert == null) {
            // selectionChanged sets the real command, with the layer id, before it enables this
            // action.
            iActionUploadNormInsert = new FT_MenuAction(Loc.translate("ft_task.uploadandnormalizeandinsert"), "N", this); // $NON-NLS-1$
        }
        return iActionUploadNormInsert;
    }

    public FT_MenuAction getActionUploadNormReplace() {
        if (iActionUploadNormReplace == null) {
            iActionUploadNormReplace = new FT_MenuAction(Loc.translate("ft_task.uploadandnormalizeandreplace"), "N", this);
        }
        return iActionUploadNormReplace;
    }

    @Override
    public void selectionChanged(boolean aSelecting) throws Exception {
        // enable action
        getAction().setEnabled(getJobManager().isServerStarted());
        // Plain upload follows the same server state as the main action, while replace and insert
        // start disabled and are re-enabled only if every check below passes.
        getActionUpload().setEnabled(getAction().isEnabled());
        getActionUploadNormReplace().setEnabled(false);
        getActionUploadNormInsert().setEnabled(false);

        // When aSelecting is true the targeted actions are left disabled.
        if (aSelecting)
            return;

        if (!getJobManager().isServerStarted())
            return;

        if (!isPageSlotSelection())
            return;

        // Takes the first selected Imposition; if it is locked, replace and insert stay disabled.
        Imposition imp = (Imposition) getSelectedElements("Imposition").iterator().next();
        if (imp.getLocked())
            return;
        Collection<?> col = getSelectedElements("PageSlotLayer");
        // Replace and insert need exactly one layer because its id goes into the command; zero or
        // several layers leave them disabled.
        if (col.size() != 1)
            return;
        PageSlotLayer psl = (PageSlotLayer) col.iterator().next();
        String id = psl.getId();

        // The id travels in the command string so actionPerformedImpl can recover it without
        // rereading the selection.
        getActionUploadNormReplace().setActionCommand(ACTION_COMMAND_UPLOAD_NORMALIZE_REPLACE + id);
        getActionUploadNormInsert().setActionCommand(ACTION_COMMAND_UPLOAD_NORMALIZE_INSERT + id);

        getActionUploadNormReplace().setEnabled(true);
        getActionUploadNormInsert().setEnabled(true);
    }

    @Override
    public void actionPerformedImpl(ActionEvent e) throws Exception {
        // Exact matches for U and N are tested before the prefix tests. Each branch ends without
        // uploading if the chooser or the picker is cancelled.
        String command = e.getActionCommand();
        if (command.equals(ACTION_COMMAND_UPLOAD)) {
            // select input file(s)
            File[] inputs = chooseFiles(Loc.translate("ft_task.upload.filechooser.add"), //$NON-NLS-1$
                    Loc.translate("ft_task.upload.filechooser.button"), //$NON-NLS-1$
                    iAllFileTypes);

            // A null ticket pushes the files without processing; a cancelled chooser yields null
            // and upload then does nothing.
            upload(inputs, null);

        } else if (command.equals(ACTION_COMMAND_UPLOAD_NORMALIZE)) {
            // select input file(s)
            File[] inputs = chooseFiles(Loc.translate("ft_task.upload.filechooser.addandnormalize"), //$NON-NLS-1$
                    Loc.translate("ft_task.upload.filechooser.button"), //$NON-NLS-1$
                    iAllFileTypes);

            // select batchbrix untility
            AT_TTicket psTicket = chooseTicket(inputs, iNormalizeTaskNames);
            // No ticket, whether from a cancel or from no files, means nothing is uploaded even if
            // files were chosen.
            if (psTicket != null) {
                upload(inputs, psTicket);
            }
        } else if (command.startsWith(ACTION_COMMAND_UPLOAD_NORMALIZE_INSERT)) {
            // Strips the one-letter prefix, e.g. "I42" gives layer id "42".
            String psid = command.substring(ACTION_COMMAND_UPLOAD_NORMALIZE_INSERT.length());
            // select input file(s)
            File[] inputs = chooseFiles(Loc.translate("ft_task.upload.filechooser.addandnormalize"), //$NON-NLS-1$
                    Loc.translate("ft_task.upload.filechooser.button"), //$NON-NLS-1$
                    iAllFileTypes);

            // select batchbrix untility
            AT_TTicket psTicket = chooseTicket(inputs, iNormalizeTaskNames);
            if (psTicket == null) {
                return;
            }
            // The layer id and a FALSE replace flag ride on the ticket; the replace branch below
            // is identical except that it sets TRUE.
            psTicket.Parameters().put("FastTrack.AssignToPageSlotLayer", psid);
            psTicket.Parameters().put("FastTrack.AssignmentModeReplace", Boolean.FALSE);
            upload(inputs, psTicket);
        } else if (command.startsWith(ACTION_COMMAND_UPLOAD_NORMALIZE_REPLACE)) {
            String psid = command.substring(ACTION_COMMAND_UPLOAD_NORMALIZE_REPLACE.length());
            // select input file(s)
            File[] inputs = chooseFiles(Loc.translate("ft_task.upload.filechooser.addandnormalize"), //$NON-NLS-1$
                    Loc.translate("ft_task.upload.filechooser.button"), //$NON-NLS-1$
                    iAllFileTypes);

            // select batchbrix untility
            AT_TTicket psTicket = chooseTicket(inputs, iNormalizeTaskNames);
            if (psTicket == null) {
                return;
            }
            psTicket.Parameters().put("FastTrack.AssignToPageSlotLayer", psid);
            psTicket.Parameters().put("FastTrack.AssignmentModeReplace", Boolean.TRUE);
            upload(inputs, psTicket);
        } else {
            // Any other command is only logged.
            JM_Log.warn("Unknown command:" + command); //$NON-NLS-1$
        }
    }

    /**
     * Shows a modal open dialog for one or more files, filtered by extension; returns the selected
     * files on approval, or null if the dialog is closed any other way.
     */
    private File[] chooseFiles(String aTitle, String aApproveButtonText, Vector<String> allowedTypes) {
        JFileChooser fc = new JFileChooser();
        fc.setDialogTitle(aTitle);
        fc.setApproveButtonText(aApproveButtonText);
        fc.setApproveButtonToolTipText(aTitle);
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setMultiSelectionEnabled(true);
        if (sPreviousDirectory != null)
            fc.setCurrentDirectory(sPreviousDirectory);

        // Adding the filter also selects it, but the chooser's accept-all filter stays available
        // in the list.
        fc.addChoosableFileFilter(new SimpleFileFilter(allowedTypes));

        int result = fc.showOpenDialog(null);
        if (result == JFileChooser.APPROVE_OPTION) {
            File[] files = fc.getSelectedFiles();
            if (files != null && files.length > 0) {
                // Remembers the folder of the first file for the next dialog.
                sPreviousDirectory = files[0].getParentFile();
            }
            return files;
        }
        return null;
    }

    /**
     * Needs at least one file; the target is the current job's URL as reported by the job server
     * proxy, and the ticket may be null.
     */
    private void upload(File[] files, AT_TTicket ticket) throws Exception {
        if (files == null || files.length == 0)
            return;
        FT_FileUploader uploader = new FT_FileUploader(getFrame(), getJobModel());
        com.barco.bg.core.server.bgtypes.BG_TURL url = getJobModel().getJobServerProxy().GetJob(getJobId()).getUrl();
        uploader.pushFiles(files, url, ticket);
    }

    /**
     * Choose ticket or utility using TGF ticket chooser.
     * 
     * @param files array of files to normalize or <code>null</code> if only upload.
     * @param taskNames a list of names of tasks to be suggested for the ticket to prefilter it.
     * @return the loaded ticket or <code>null</code> if there are no files or no ticket is selected.
     */
    private AT_TTicket chooseTicket(File[] files, Vector<String> taskNames) throws Exception {
        // if no files then not required to select ticket
        if (files == null || files.length == 0)
            return null;

        // show ticket chooser
        BG_TJFRef ref = null;
        // Without a job id the picker gets no job reference.
        if (getJobId() != null) {
            J_TJobWrapper jw = Finder.getJobServer().GetJob(getJobId());
            ref = new BG_TJFRef(new Object[] { jw.getName(), jw.getUrl(), BG_TJFRef.sTypeJF, getJobId(), null });
        }

        // The picker is prefiltered by the found task names; a null name means it was cancelled.
        String ticketName = TGFS_TTicketPickDialog.PickTicket(getFrame(), Loc.translate("tgf.tit.seltic"), ref, null, taskNames);
        if (ticketName == null) {
            return null; // no ticket
        }
        JM_Log.debug("Loading ticket " + ticketName + " ..."); //$NON-NLS-1$ //$NON-NLS-2$
        AT_TTicket result = null;
        if (ticketName.startsWith("jft://")) {
            int ix = ticketName.indexOf('/', "jft://".length());
            String jobServer = ticketName.substring("jft://".length(), ix);
            String path = ticketName.substring(ix + 1);
            result = Finder.getJobServer().LoadJobTicket(jobServer, path);
        } else {
            result = Finder.getTicketServer().Load(ticketName);
        }
        if (result != null) {
            // Stamps the loaded ticket with the current user and job id.
            result.SetUserName(UserInfo.Who());
            result.SetJID(getJobId());
        }
        return result;
    }

    /**
     * Accepts directories, so the user can navigate into them, and files whose name ends with a
     * dot plus one of the types, ignoring case.
     */
    private class SimpleFileFilter extends FileFilter {

        private String[] iTypes = null;
        private String iDescription = null;
        private AT_TTicket iTicket = null;

        /**
         * With a null list it falls back to iAllFileTypes; the description joins the types with a
         * comma, e.g. types a and b give "a, b".
         */
        public SimpleFileFilter(Vector<String> types) {
            StringBuffer descr = new StringBuffer();
            if (types != null) {
                iTypes = new String[types.size()];
                for (int i = 0; i < iTypes.length; i++) {
                    iTypes[i] = types.elementAt(i).toString();
                    descr.append((i == 0 ? "" : ", ")).append(iTypes[i]); //$NON-NLS-1$ //$NON-NLS-2$
                }
            } else {
                iTypes = new String[iAllFileTypes.size()];
                for (int i = 0; i < iTypes.length; i++) {
                    iTypes[i] = iAllFileTypes.elementAt(i).toString();
                    descr.append((i == 0 ? "" : ", ")).append(iTypes[i]); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
            iDescription = descr.toString();
        }

        @Override
        public boolean accept(File f) {
            if (f.isDirectory())
                return true;
            if (iTypes == null)
                return false;

            for (int i = 0; i < iTypes.length; i++) {
                // Example: type "pdf" accepts "Cover.PDF" but not a file named just "pdf" without
                // a dot.
                if (f.getName().toLowerCase().endsWith("." + iTypes[i].toLowerCase())) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public String getDescription() {
            return iDescription;
        }
    }

}
