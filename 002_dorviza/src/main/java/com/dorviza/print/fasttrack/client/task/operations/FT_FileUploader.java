/*
 * Copies local files into a destination folder on a background thread and then registers each
 * copied file with the job server. pushFiles stores the files, the destination and an optional
 * ticket, then starts run on a daemon thread. run lists placeholder entries in the client model,
 * reuses files already present in the job folder, and pushes the rest through a notification
 * upload link. The link reports back through update, and each finished upload, like each reused
 * file, goes to whenFilePushed. With no ticket, whenFilePushed creates pages in the slot the job
 * server reports. With a ticket, it creates or finds incoming files, assigns pages to a page slot
 * layer, and launches a task. Errors raised while registering files are collected in an
 * ExceptionMutex, not thrown.
 */
package com.dorviza.print.fasttrack.client.task.operations;

import com.barco.bg.core.server.bgtypes.BG_TAnyNull;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.fileserver.FS_TProxy;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.notify.server.NTF_IUploadLink;
import com.barco.bg.core.server.notify.server.NTF_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.Security.Authentication.UserInfo.UserInfo;
import com.dorviza.print.fasttrack.client.JobModel.JM_Client;
import com.dorviza.print.fasttrack.client.JobModel.JM_FileInCreation;
import com.dorviza.print.fasttrack.client.JobModel.JM_Log;
import com.dorviza.print.fasttrack.client.JobModel.JM_Manager;
import com.dorviza.print.fasttrack.client.JobModel.Stub.EntityConvertorStub;
import com.dorviza.print.fasttrack.client.task.ExceptionHandler;
import com.dorviza.print.fasttrack.client.task.ExceptionMutex;
import com.dorviza.print.fasttrack.server.interfaces.ElementSelection;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackTicket;
import com.dorviza.print.fasttrack.server.interfaces.ReassignException;
import com.dorviza.print.fasttrack.server.interfaces.Task;
import com.dorviza.print.fasttrack.server.interfaces.TaskCategory;
import com.dorviza.print.fasttrack.server.session.task.TaskLauncherService;
import com.dorviza.print.fasttrack.server.session.task.TaskLauncherServiceUtil;
import com.dorviza.print.fasttrack.server.session.task.controller.DummyControllerServiceUtil;
import com.dorviza.print.fasttrack.server.session.warehouse.FileManagerService;
import com.dorviza.print.fasttrack.server.session.warehouse.FileManagerServiceUtil;
import com.dorviza.print.fasttrack.server.session.warehouse.PageAssignerServiceUtil;
import com.dorviza.print.fasttrack.server.session.warehouse.PageManagerService;
import com.dorviza.print.fasttrack.server.session.warehouse.PageManagerServiceUtil;

import java.awt.Component;
import java.io.File;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

/**
 * It observes its own upload link, which is how per-file and link-state notifications reach
 * update.
 */
public class FT_FileUploader implements Runnable, Observer {

    /**
     * One notification proxy is shared by all uploaders and created once at class load. If
     * creation fails it stays null; the error is logged and kept for the constructor to throw.
     */
    private static NTF_TProxy sNTFProxy = null;
    private static Exception sNTFProxyError = null;

    static {
        try {
            sNTFProxy = new NTF_TProxy(Finder.getHost());
        } catch (Exception e) {
            sNTFProxyError = e;
            JM_Log.error(e.getMessage(), e); // TODO: how do we handle this error?
        }
    }

    /**
     * Each uploader gets its own link from the shared proxy, and this uploader is registered as
     * its observer.
     */
    private NTF_IUploadLink iLnk;
    private JM_Client iModel;
    /**
     * The destination folder. Upload targets and the existing-file probe are both built under it.
     */
    private BG_TURL iDest;
    private File [] iFiles;
    /**
     * May be null, and that switches whenFilePushed between creating pages directly and going
     * through the task launcher. Its inputs and parameters are changed for each file.
     */
    private AT_TTicket iTicket;
    private Thread iThread;

    /**
     * Collects exceptions from whenFilePushed so that one failing file does not stop the upload
     * loop. It is reset at the start of every run.
     */
    private ExceptionMutex iMutex = new ExceptionMutex();

    /**
     * Throws the exception saved at class load when the shared proxy could not be created. With no
     * proxy there is no link to upload through.
     */
    public FT_FileUploader(Component iListener, JM_Client iModel) throws Exception {
        if (sNTFProxy == null) {
            throw sNTFProxyError;
        }
        this.iLnk = sNTFProxy.GetUploadLink(this);
        this.iLnk.SetUserId("FastTrackViews");
        this.iModel = iModel;
    }

    @Override
    public void run() {
        // Holds the placeholders shown in the model while the upload runs. fileEntries is
        // index-aligned with iFiles.
        Vector newFiles;
        int nrOfFilesPushed = 0;

        newFiles = new Vector<>(iFiles.length);
        JM_FileInCreation[] fileEntries = new JM_FileInCreation[iFiles.length];
        for (int i = 0; i < iFiles.length; i++) {
            try {
                // The placeholder URL is the destination plus the bare file name. If building it
                // fails, that slot in fileEntries stays null, which is why it is checked below.
                fileEntries[i] = new JM_FileInCreation(new BG_TURL(iDest, iFiles[i].getName()));
                newFiles.add(fileEntries[i]);
            } catch (Exception e) {
                JM_Log.error(e.getMessage(), e);
            }
        }

        // Placeholders are added before any upload starts, and the finally block removes them even
        // if pushing throws.
        iModel.addCreating(newFiles);

        try	{
            iMutex.reset();
            for (int i = 0; i < iFiles.length; i++) {
                // A file already in the job folder with the same size and modification time is not
                // uploaded again. Its found URL goes straight to registration, and the placeholder
                // is pointed at it.
                BG_TURL alreadyExistingFile = fileAlreadyExistsInJobFolder(iFiles[i]);
                if (alreadyExistingFile != null) {
                    if (fileEntries[i] != null) {
                        fileEntries[i].setIncomingUrl(alreadyExistingFile);
                    }
                    whenFilePushed(iFiles[i], alreadyExistingFile);
                } else {
                    // The count reported afterwards is the sum of what PushFile returns, so reused
                    // files are not included.
                    nrOfFilesPushed += iLnk.PushFile(iFiles[i], iDest);
                }
            }

            // The link's monitor is told about completion twice: first with a short code, then
            // with a text summary.
            iLnk.GetMonitor().update(null, (short) 1);

            iLnk.GetMonitor().update(null, "Uploaded files:" + nrOfFilesPushed);

        }
        finally {
            // Removing the placeholders and closing the link happen on every exit from the loop,
            // including when PushFile throws.
            iModel.removeCreating(newFiles);
            iLnk.Close();
        }

        iThread = null;
    }

    @Override
    public void update(Observable o, Object msg) {
        String txt;
        File file;
        Integer obj1;

        if (msg == null)
            return;

        if (msg instanceof Object [])	{
            Object [] params = (Object []) msg;

            obj1 = (Integer) params[0];
            file = (File) params[1];

            txt = null;

            // The codes are compared with equals, so an unknown code leaves txt null and "UP:null"
            // is logged.
            if (NTF_IUploadLink.sStateUploading.equals(obj1))	{
                txt = "Uploading file " + file.getName();
            }
            else if (NTF_IUploadLink.sStateUploaded.equals(obj1))	{
                // A finished upload triggers registration with a null URL, so whenFilePushed
                // rebuilds the URL from the destination and the file name.
                txt = "Uploaded file " + file.getName() + (String) params[2];

                whenFilePushed(file, null);
            }
            else if (NTF_IUploadLink.sErrUplSrvExc.equals(obj1))	{
                txt = "Upload failed for file " + file.getName();
            }
            else if (NTF_IUploadLink.sErrSourceUnAccessible.equals(obj1))	{
                // This state is the only one that tolerates a null file, and then it logs only the
                // prefix.
                txt = "Upload ignored for file ";

                if (file != null)	{
                    txt += file.getName();
                    txt += " : not accessible.";
                }
            }
            else if (NTF_IUploadLink.sErrUplNoLock.equals(obj1))	{
                txt = "Upload failed for file " + file.getName() + " : cannot obtain lock on file.";
            }
            else if (NTF_IUploadLink.sErrUploading.equals(obj1))	{
                txt = "Upload failed ";
                if (file != null)
                    txt += file.getName();
            }
            else if (NTF_IUploadLink.sErrClosing.equals(obj1))	{
                txt = "Closing upload link failed.";
            }

            JM_Log.debug("UP:" + txt);

        }
        else if (msg instanceof Throwable) {
            JM_Log.error(((Throwable) msg).getMessage(), (Throwable) msg);

        }
        else if (msg instanceof Integer) {
            Integer p = (Integer) msg;

            txt = null;

            if (NTF_IUploadLink.sStateConnected.equals(p)) {
                txt = "Link for uploading established.";
            }
            else if (NTF_IUploadLink.sStateClosing.equals(p)) {
                txt = "Closing link for uploading ...";
            }
            else if (NTF_IUploadLink.sStateClosed.equals(p)) {
                txt = "Link for uploading closed.";
            }
            else if (NTF_IUploadLink.sStateCompleted.equals(p)) {
                txt = "Uploading completed.";
            }
            else if (NTF_IUploadLink.sErrIsClosed.equals(p)) {
                txt = "Upload link is already closed.";
            }

            JM_Log.debug("UP:" + txt);
        } else if (!(msg instanceof Short)) {
            JM_Log.debug("UP:" + msg.toString());
        }
    }

    /**
     * Stores the job before starting the thread, so run sees all three values. The daemon flag
     * keeps this thread from holding the JVM open on exit.
     */
    public void pushFiles(File[] oFiles, BG_TURL oDestBg, AT_TTicket ticket) {
        iFiles = oFiles;
        iDest = oDestBg;
        iTicket = ticket;
        iThread = new Thread(this, "FilePusher");
        iThread.setDaemon(true);
        iThread.start();
    }

    /**
     * Failures are handed to iMutex rather than thrown, so the loop in run and the link's
     * callbacks keep going after one bad file.
     */
    private void whenFilePushed(File file, BG_TURL oFileUrl) {
        Vector result;

        try {
            FastTrackTicket ticket;
            TaskLauncherService launcher;
            FileManagerService fileman;
            PageManagerService pageman;
            ElementSelection selection;
            Collection started;
            Vector tasks;
            String incomingFile;
            Vector incomingFiles;
            Task task;
            // The URL comes either from an existing file found in the job folder or from the
            // destination plus the file name.
            BG_TURL url = (oFileUrl == null) ? new BG_TURL(iDest, file.getName()) : oFileUrl;

            if (iTicket == null)	{
                String slotId;
                // Here the type decides whether the URL is passed again as the second argument to
                // createPages. That only happens when the type matches "GRS" or "PDFSC", ignoring
                // case.
                String type = FT_FileUtils.getFileType(url);

                result = (Vector) Finder.getJobServer().InsideJob(url, true);
                // The job server's answer is used only when it has more than two elements, and its
                // third element is taken as the slot id. Otherwise nothing is created for this
                // file.
                if ((result != null) && (result.size() > 2))	{
                    slotId = (String) result.elementAt(2);
                    PageManagerServiceUtil.getHome().create().createPages(slotId, url,
                            (!"GRS".equalsIgnoreCase(type) && !"PDFSC".equalsIgnoreCase(type)) ? null : url,
                            true);
                }
            }
            else	{
                Collection pages;

                // The ticket's inputs are replaced by just this file, so each launch below works
                // on the current upload only.
                iTicket.Inputs().clear();
                iTicket.Inputs().addElement(url);

                launcher = TaskLauncherServiceUtil.getHome().create();
                fileman = FileManagerServiceUtil.getHome().create();
                pageman = PageManagerServiceUtil.getHome().create();
                // If the job already knows an incoming file for this URL, pages are converted from
                // it. Otherwise new pages are created first.
                incomingFile = fileman.getIncomingFile(iTicket.JID(), url);
                incomingFiles = new Vector();
                if (incomingFile == null) {
                    pages = pageman.createPages(iTicket.JID(), url, (BG_TURL) null, false);
                    // now we have to be sure that the model has 'synced' up with the
                    // server for the pages to be visible
                    JM_Manager.getInstance().waitSync(iTicket.JID());

                    // if pages were created, assign them to the default page slot layer given in the ticket
                    if ((pages != null) && (!pages.isEmpty()))	{
                        // The new pages are converted into their incoming files, and those become
                        // the task's selection below.
                        incomingFiles.addAll(EntityConvertorStub.convert(iTicket.JID(), pages, "Page", "IncomingFile", null));

                        String defaultPageSlotLayerName = (String) iTicket.Parameters().get("FastTrack.AssignToPageSlotLayer");
                        Boolean assignmentModeReplace = (Boolean) iTicket.Parameters().get("FastTrack.AssignmentModeReplace");
                        if (defaultPageSlotLayerName != null) {
                            try {
                                // A missing assignment-mode parameter means no replace. On a
                                // reassignment infringement, the call is repeated with an extra
                                // true argument, but only if
                                // ExceptionHandler.handleReassignmentInfringement returns true.
                                // Any other ReassignException is swallowed.
                                PageAssignerServiceUtil.getHome().create().assignPages(iTicket.JID(), pages, defaultPageSlotLayerName, (assignmentModeReplace == null) ? false : assignmentModeReplace.booleanValue());
                            } catch (ReassignException e) {
                                if (ExceptionHandler.isReassignmentInfringement(e)) {
                                    if (ExceptionHandler.handleReassignmentInfringement(null, e)) {
                                        PageAssignerServiceUtil.getHome().create().assignPages(iTicket.JID(), pages, defaultPageSlotLayerName, (assignmentModeReplace == null) ? false : assignmentModeReplace.booleanValue(), true);
                                    }
                                }
                            }
                            // Removing both keys from the shared ticket means the task launched
                            // below does not carry them, and later files pushed with the same
                            // ticket skip the assignment.
                            iTicket.Parameters().remove("FastTrack.AssignToPageSlotLayer");
                            iTicket.Parameters().remove("FastTrack.AssignmentModeReplace");
                        }

                    } else	{
                        // When no pages came out, an incoming file is looked up again and created
                        // if still missing, so the task still has one element to select.
                        incomingFile = fileman.getIncomingFile(iTicket.JID(), url);
                        if (incomingFile == null) {
                            incomingFile = fileman.createIncomingFile(iTicket.JID(), null, url);
                        }
                        incomingFiles.addElement(incomingFile);
                    }
                }
                else	{
                    incomingFiles.addElement(incomingFile);

                    String defaultPageSlotLayerName = (String) iTicket.Parameters().get("FastTrack.AssignToPageSlotLayer");
                    Boolean assignmentModeReplace = (Boolean) iTicket.Parameters().get("FastTrack.AssignmentModeReplace");
                    if (defaultPageSlotLayerName != null) {
                        // For a file that was already registered, its pages are derived from the
                        // incoming file, so the same layer assignment can be applied.
                        pages = EntityConvertorStub.convert(iTicket.JID(), incomingFile, "IncomingFile", "Page", null);
                        if ((pages != null) && (!pages.isEmpty())) {
                            try {
                                PageAssignerServiceUtil.getHome().create().assignPages(iTicket.JID(), pages, defaultPageSlotLayerName, (assignmentModeReplace == null) ? false : assignmentModeReplace.booleanValue());
                            } catch (ReassignException e) {
                                if (ExceptionHandler.isReassignmentInfringement(e)) {
                                    if (ExceptionHandler.handleReassignmentInfringement(null, e)) {
                                        PageAssignerServiceUtil.getHome().create().assignPages(iTicket.JID(), pages, defaultPageSlotLayerName, (assignmentModeReplace == null) ? false : assignmentModeReplace.booleanValue(), true);
                                    }
                                }
                            }
                            iTicket.Parameters().remove("FastTrack.AssignToPageSlotLayer");
                            iTicket.Parameters().remove("FastTrack.AssignmentModeReplace");
                        }
                    }
                }

                started = null;
                tasks = null;
                task =  null;

                if (! incomingFiles.isEmpty()) {
                    selection = new ElementSelection(iTicket.JID(), incomingFiles, "IncomingFile");
                    // The task is chosen by the ticket's task name for the selected incoming
                    // files. An empty selection leaves task null and goes to the Normalize path.
                    task = DummyControllerServiceUtil.getHome().create().getTask(iTicket.JID(), selection, new TaskCategory(iTicket.TaskName(), null), iTicket.Name());
                }

                if (task != null) {
                    String defaultPageSlotLayerName = (String) iTicket.Parameters().get("FastTrack.AssignToPageSlotLayer");
                    Boolean assignmentModeReplace = (Boolean) iTicket.Parameters().get("FastTrack.AssignmentModeReplace");
                    if (defaultPageSlotLayerName != null) {
                        // Keys still on the ticket, because no assignment used them, are copied
                        // onto the launched task's own ticket.
                        task.getTicket().Parameters().put("FastTrack.AssignToPageSlotLayer", defaultPageSlotLayerName);
                    }
                    if (assignmentModeReplace != null) {
                        task.getTicket().Parameters().put("FastTrack.AssignmentModeReplace", assignmentModeReplace);
                    }

                    started = launcher.launch(iTicket.JID(), task, UserInfo.Who());
                }
                else	{
                    // Without a matching task, a "Normalize" ticket built from the caller's ticket
                    // is launched. When incomingFile is null, as after new pages were created, it
                    // has no elements.
                    ticket = new FastTrackTicket("Normalize");
                    ticket.setTicket(iTicket);
                    if (incomingFile != null) {
                        ticket.addElement("IncomingFile", incomingFile);
                        ticket.addElements("Page", EntityConvertorStub.convert(iTicket.JID(), incomingFile, "IncomingFile", "Page", null));
                    }

                    tasks = new Vector(1);
                    tasks.addElement(ticket);

                    started = launcher.launchTickets(iTicket.JID(), tasks, UserInfo.Who());

                }

                if (started != null)	{
                    JM_Log.debug("UP: Task " + started + " started.");
                }
            }

        }
        catch (Exception ex) {
            iMutex.handleException(null, ex);
        }
    }

    /**
     * Looks for the file under the destination, first with its whole parent path and then with
     * fewer leading folders each time. It returns the first copy with the same size and
     * millisecond modification time, or null if none matches.
     */
    private BG_TURL fileAlreadyExistsInJobFolder(File file) {

        BG_TURL destination;
        FS_TProxy fileServer = Finder.getFileServer();

        Vector parentFolders = new Vector(16);
        File parent = file.getParentFile();

        // Parent names are collected from the nearest folder outward, stopping at the root, whose
        // name is empty.
        while (parent != null && !parent.getName().equals("")) {
            parentFolders.add(parent.getName());
            parent = parent.getParentFile();
        }

        // For /a/b/c.pdf, parentFolders is [b, a], and the probes are dest/a/b/c.pdf, then
        // dest/b/c.pdf, then dest/c.pdf. With i = 0 only the bare name is tried.
        for (int i = parentFolders.size(); i >= 0; i--) {
            destination = iDest;
            for (int j = i - 1; j >= 0; j--) {
                destination = destination.Child((String) parentFolders.get(j));
            }
            destination = destination.Child(file.getName());
            Hashtable lstJobInfo = new Hashtable();
            lstJobInfo.put("Info", BG_TAnyNull.sInstance);
            // A query that throws, such as for a missing file, just moves on to the next shorter
            // path.
            try	{
                BG_TFileInfo fi = (BG_TFileInfo) fileServer.Query(destination, lstJobInfo).get("Info");
                double length1 = fi.GetSize();
                long time1 = fi.GetModificationTime().getTime();
                double length2 = file.length();
                long time2 = file.lastModified();
                if (length1 == length2 && time1 == time2) {
                    return destination;
                }
            }
            catch (Exception ee) {
            }
        }
        return null;
    }
}
