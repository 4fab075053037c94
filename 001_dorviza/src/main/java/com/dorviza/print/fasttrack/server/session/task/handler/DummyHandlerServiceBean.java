/*
 * Records in a job's task history which job elements each task works on, driven by task start and
 * finish events. On start, the ticket's input URLs are resolved to file proxies, and the ids found
 * there are attached to a new history entry marked running: incoming files and default-layer pages
 * for preflight tasks, or pages, page-slot-layers and proof-file-sets for other tasks. On finish,
 * the file proxies behind the ticket's URLs are refreshed, and for preflight tasks the existing
 * entry's status is updated or a new entry is built from pages found through the top parent task's
 * inputs and the ticket's own inputs. The configuration service fetched in ejbCreate is needed
 * before parentTicket can run, and every failure is wrapped into a FastTrackException together
 * with the session context.
 */
package com.dorviza.print.fasttrack.server.session.task.handler;

import com.barco.bg.core.server.bgtypes.BG_TList;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.entity.FileProxy;
import com.dorviza.print.fasttrack.server.entity.FileProxyUtil;
import com.dorviza.print.fasttrack.server.entity.IncomingFile;
import com.dorviza.print.fasttrack.server.entity.Layer;
import com.dorviza.print.fasttrack.server.entity.Page;
import com.dorviza.print.fasttrack.server.entity.ProofFileSet;
import com.dorviza.print.fasttrack.server.entity.TaskHistory;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;
import com.dorviza.print.fasttrack.server.services.ConfigurationService;
import com.dorviza.print.fasttrack.server.services.ConfigurationServiceMBean;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.jboss.logging.Logger;

public class DummyHandlerServiceBean implements SessionBean {

    /**
     * The logger is keyed by the name of DummyHandlerService, not of this bean class.
     */
    protected Logger logger = Logger.getLogger(DummyHandlerService.class.getName());
    /**
     * Stays null until ejbCreate runs; parentTicket dereferences it, so a finish event reaching
     * that walk before creation would throw NullPointerException.
     */
    private ConfigurationServiceMBean iConfiguration = null;
    /**
     * Set by the container through setSessionContext and handed to rollbackAndCreateException on
     * every failure path.
     */
    protected SessionContext iSessionContext = null;

    /**
     * The task name that selects the preflight branch in both taskStarted and taskFinished; it is
     * matched against TaskName() with equals, so only an exact, case-sensitive match counts.
     */
    private String getPreflightTicket() throws Exception {
        return "PreflightTask";
    }

    /**
     * Climbs the task tree by following the first id in the "Parents" list and recursing, so it
     * returns the topmost ancestor's ticket. For example, if C's parent is B and B's parent is A
     * with no parents, the result is A's ticket. The given ticket comes back unchanged when the
     * task manager has no info, no "Parents" key, an empty list or a null first id.
     */
    private AT_TTicket parentTicket(AT_TTicket theTicket) throws Exception {
        Hashtable aTaskInfo;

        aTaskInfo = iConfiguration.getTaskManager().GetTaskInfo(theTicket.TaskID());
        if (aTaskInfo != null && aTaskInfo.containsKey("Parents")) {
            String aParentId;
            BG_TList aParents = (BG_TList) aTaskInfo.get("Parents");

            // Only the first parent is followed; any further parents in the list are ignored.
            if (aParents.isEmpty())
                return theTicket;
            aParentId = (String) aParents.firstElement();
            if (aParentId == null)
                return theTicket;
            try {
                if (aParentId != null)
                    iConfiguration.getTaskManager().WaitForTask(aParentId);
            } catch (Exception anException) {
                // A failed wait is only logged, so the parent's ticket is still fetched and the
                // walk continues upward.
                logger.error("Unable to wait for task " + aParentId + "(" + anException.getMessage() + ")");
            }

            return parentTicket(iConfiguration.getTaskManager().GetTaskTicket(aParentId));
        }

        return theTicket;
    }

    /**
     * Returns two id sets for the given URLs: index 0 holds incoming-file ids and index 1 holds
     * page ids from those files' default-type layers. It returns null when the URL list is null or
     * empty. One URL may match several proxies, and the sets drop duplicates when several URLs
     * lead to the same file.
     */
    private HashSet[] getPageIds(String theJID, Vector theUrls) throws Exception {
        if (theUrls == null || theUrls.isEmpty())
            return null;

        HashSet aFileIds = new HashSet();
        HashSet aPageIds = new HashSet();
        for (Enumeration anEnum = theUrls.elements(); anEnum.hasMoreElements(); ) {
            BG_TURL aUrl = (BG_TURL) anEnum.nextElement();
            Collection aFiles = FileProxyUtil.getLocalHome().findByJidUrl(theJID, aUrl.toString());

            FileProxy aFile;
            for (Iterator anIter = aFiles.iterator(); anIter.hasNext();) {
                aFile = (FileProxy) anIter.next();
                IncomingFile anIncoming = aFile.getTheIncomingFile();
                // Proxies without an incoming file contribute neither a file id nor pages.
                if (anIncoming == null) {
                    continue;
                }

                aFileIds.add(anIncoming.getId());
                Collection aLayers = anIncoming.getTheLayer();
                for (Iterator aLayerIter = aLayers.iterator(); aLayerIter.hasNext();) {
                    Layer aLayer = (Layer) aLayerIter.next();
                    // Pages on layers of any other type are skipped.
                    if (aLayer.getType() != FastTrackConstants.LAYER_TYPE_DEFAULT)
                        continue;

                    Collection aPages = aLayer.getThePage();
                    for (Iterator aPageIter = aPages.iterator(); aPageIter.hasNext();) {
                        Page aPage = (Page) aPageIter.next();
                        aPageIds.add(aPage.getId());
                    }
                }
            }
        }
        // The result is positional, and taskStarted reads element 0 as file ids and element 1 as
        // page ids.
        return new HashSet[]{aFileIds, aPageIds};
    }

    /**
     * Records a task start at most once per job and task id: if a history entry already exists,
     * the method returns, so repeated start events add nothing.
     */
    public void taskStarted(String theJID, AT_TTicket theTicket) throws FastTrackException {
        try {

            if (LookupMgr.getTaskHistoryManagerLocal().getTaskHistoryLocal(theJID, theTicket.TaskID()) != null) {
                return;
            }

            if (getPreflightTicket().equals(theTicket.TaskName())) {
                HashSet[] aHash = getPageIds(theJID, theTicket.Inputs());
                // Null means the ticket has no inputs, so no history entry is created.
                if (aHash == null)
                    return;
                HashSet aFileIds = aHash[0];
                HashSet aPageIds = aHash[1];
                // If nothing could be resolved, the task is not tracked at all.
                if (aFileIds.isEmpty() && aPageIds.isEmpty())
                    return;

                // The entry is named "Preflight" and starts in running status; each non-empty id
                // set is then attached under its element type.
                TaskHistory aTaskHistory = LookupMgr.getTaskHistoryManagerLocal().addTaskLocal(theJID, theTicket.TaskID(), "Preflight", FastTrackConstants.TASK_STATUS_RUNNING, theTicket.UserName());

                if (!aFileIds.isEmpty()) {
                    LookupMgr.getTaskHistoryManagerLocal().addElementsLocal(theJID, aTaskHistory, "IncomingFile", aFileIds, false);
                }

                if (!aPageIds.isEmpty()) {
                    LookupMgr.getTaskHistoryManagerLocal().addElementsLocal(theJID, aTaskHistory, "Page", aPageIds, false);
                }
            } else {
                // For non-preflight tasks, ids are gathered into three sets that are keyed by the
                // entity the file proxy points to.
                HashSet aPageIds = new HashSet();
                HashSet aPageSlotLayerIds = new HashSet();
                HashSet aProofFileSetIds = new HashSet();

                //the logic is to extract the incoming files from the ticket and to determine the pages from the file.
                if (theTicket.Inputs() != null && !theTicket.Inputs().isEmpty()) {
                    for (Enumeration anEnum = theTicket.Inputs().elements(); anEnum.hasMoreElements(); ) {
                        BG_TURL aUrl = (BG_TURL) anEnum.nextElement();
                        Collection aFiles = FileProxyUtil.getLocalHome().findByJidUrl(theJID, aUrl.toString());

                        FileProxy aFile;
                        for (Iterator anIter = aFiles.iterator(); anIter.hasNext();) {
                            aFile = (FileProxy) anIter.next();

                            // This else-if chain lets each proxy contribute only through its first
                            // non-null link, in the order incoming, normalized, imposition, proof
                            // file sets. Incoming and normalized files are converted to pages,
                            // impositions are converted to page-slot-layers, and proof file set
                            // ids are added directly.
                            if (aFile.getTheIncomingFile() != null) {
                                Collection aPages = LookupMgr.getEntityConvertorLocal().convert(theJID, aFile.getTheIncomingFile().getId(), "IncomingFile", "Page", null);
                                aPageIds.addAll(aPages);
                            } else if (aFile.getTheNormalizedFile() != null) {
                                Collection aPages = LookupMgr.getEntityConvertorLocal().convert(theJID, aFile.getTheNormalizedFile().getId(), "NormalizedFile", "Page", null);
                                aPageIds.addAll(aPages);
                            } else if (aFile.getTheImposition() != null) {
                                Collection aLayers = LookupMgr.getEntityConvertorLocal().convert(theJID, aFile.getTheImposition().getId(), "Imposition", "PageSlotLayer", null);
                                aPageSlotLayerIds.addAll(aLayers);
                            } else if (aFile.getTheProofFileSet() != null) {
                                for (Iterator aProofIter = aFile.getTheProofFileSet().iterator(); aProofIter.hasNext();) {
                                    ProofFileSet aProofFileSet = (ProofFileSet) aProofIter.next();
                                    aProofFileSetIds.add(aProofFileSet.getId());
                                }
                            }
                        }
                    }
                }

                // A "Task" entry is created only when at least one of the three sets has ids;
                // otherwise the start leaves no trace.
                if (!aPageIds.isEmpty() || !aPageSlotLayerIds.isEmpty() || !aProofFileSetIds.isEmpty()) {

                    TaskHistory aTaskHistory = LookupMgr.getTaskHistoryManagerLocal().addTaskLocal(theJID, theTicket.TaskID(), "Task", FastTrackConstants.TASK_STATUS_RUNNING, theTicket.UserName());

                    if (!aPageIds.isEmpty()) {
                        LookupMgr.getTaskHistoryManagerLocal().addElementsLocal(theJID, aTaskHistory, "Page", aPageIds, false);
                    }

                    if (!aPageSlotLayerIds.isEmpty()) {
                        LookupMgr.getTaskHistoryManagerLocal().addElementsLocal(theJID, aTaskHistory, "PageSlotLayer", aPageSlotLayerIds, false);
                    }

                    if (!aProofFileSetIds.isEmpty()) {
                        LookupMgr.getTaskHistoryManagerLocal().addElementsLocal(theJID, aTaskHistory, "ProofFileSet", aProofFileSetIds, false);
                    }
                }

            }
        } catch (Exception aException) {
            // Any exception from the lookups, finders or converters is wrapped with the job id.
            throw FastTrackException.rollbackAndCreateException(theJID, "Unable to handle dummy event.", aException, getSessionContext());
        }
    }

    /**
     * Refreshes the file proxies for the finished task and, for preflight, records its outcome. It
     * returns true on every normal exit, including the early one, and reports errors only by
     * throwing.
     */
    public boolean taskFinished(String theSJID, AT_TTicket theTicket, boolean theSuccess) throws FastTrackException {
        // Initialised before the try so that the catch block has a job id even if Outputs() throws
        // before the fallback below is assigned.
        String aJID = theSJID;

        try {
            Collection someBgTURls;

            someBgTURls = theTicket.Outputs();
            // When no job id is passed in, the one carried by the ticket is used for all later
            // lookups.
            aJID = theSJID == null ? theTicket.JID() : theSJID;
            // Outputs are preferred, and inputs are used only when there are no outputs. With
            // neither, the method returns before any preflight history handling.
            if (someBgTURls == null || someBgTURls.isEmpty())
                someBgTURls = theTicket.Inputs();
            if (someBgTURls == null || someBgTURls.isEmpty())
                return true;
            for (Iterator anIt = someBgTURls.iterator(); anIt.hasNext();) {
                Object anObj = anIt.next();
                // Entries that are not BG_TURL are skipped rather than cast.
                if (!(anObj instanceof BG_TURL))
                    continue;
                BG_TURL aUrl = (BG_TURL) anObj;
                LookupMgr.getFileManagerLocal().updateFileProxy(aJID, aUrl);
            }

            if (getPreflightTicket().equals(theTicket.TaskName())) {
                TaskHistory aTaskHistory = LookupMgr.getTaskHistoryManagerLocal().getTaskHistoryLocal(aJID, theTicket.TaskID());

                if (aTaskHistory != null) {
                    // The stored status is overwritten only while it is still running or when the
                    // ticket's execution status compares greater, so a lower incoming status never
                    // replaces a higher stored one. The task name is reset to "Preflight" at the
                    // same time.
                    if (aTaskHistory.getStatus() == FastTrackConstants.TASK_STATUS_RUNNING || aTaskHistory.getStatus() < theTicket.ExecutionStatus()) {
                        aTaskHistory.setTaskName("Preflight");
                        LookupMgr.getTaskHistoryManagerLocal().updateStatusLocal(aJID, aTaskHistory, theTicket.ExecutionStatus());
                    }
                } else {
                    // With no entry from taskStarted, one is built from pages reachable through
                    // incoming files. The top ancestor's inputs are used first, but only when that
                    // ancestor is a different ticket, and the ticket's own inputs follow. The
                    // parent walk may block while it waits for parent tasks.
                    AT_TTicket aParentTicket = parentTicket(theTicket);
                    if (aParentTicket != null && !aParentTicket.equals(theTicket) && aParentTicket.Inputs() != null) {
                        Enumeration anEnumerator;
                        for (anEnumerator = aParentTicket.Inputs().elements(); anEnumerator.hasMoreElements();) {
                            BG_TURL aUrl = (BG_TURL) anEnumerator.nextElement();
                            Collection aFiles = FileProxyUtil.getLocalHome().findByJidUrl(aJID, aUrl.toString());

                            FileProxy aFile;
                            for (Iterator anIter = aFiles.iterator(); anIter.hasNext();) {
                                aFile = (FileProxy) anIter.next();
                                IncomingFile anIncoming = aFile.getTheIncomingFile();
                                if (anIncoming == null)
                                    continue;
                                Collection aCol = LookupMgr.getEntityConvertorLocal().convert(aJID, anIncoming.getId(), "IncomingFile", "Page", null);
                                if (aCol == null || aCol.isEmpty()) {
                                    continue;
                                }
                                // The entry is created lazily, with the ticket's final execution
                                // status instead of running, on the first file that yields pages.
                                // Later files reuse it, and if no file yields pages, no entry is
                                // created.
                                if (aTaskHistory == null) {
                                    aTaskHistory = LookupMgr.getTaskHistoryManagerLocal().addTaskLocal(aJID, theTicket.TaskID(), "Preflight", theTicket.ExecutionStatus(), theTicket.UserName());
                                }

                                LookupMgr.getTaskHistoryManagerLocal().addElementsLocal(aJID, aTaskHistory, "Page", aCol, true);
                            }
                        }
                    }
                    // This pass shares aTaskHistory with the parent pass above, so pages from both
                    // sources go into one entry instead of creating a second.
                    if (theTicket.Inputs() != null) {
                        Enumeration anEnumerator;

                        for (anEnumerator = theTicket.Inputs().elements(); anEnumerator.hasMoreElements();) {
                            BG_TURL aUrl = (BG_TURL) anEnumerator.nextElement();
                            Collection aFiles = FileProxyUtil.getLocalHome().findByJidUrl(aJID, aUrl.toString());

                            FileProxy aFile;
                            for (Iterator anIter = aFiles.iterator(); anIter.hasNext();) {
                                aFile = (FileProxy) anIter.next();
                                IncomingFile anIncoming = aFile.getTheIncomingFile();
                                if (anIncoming == null)
                                    continue;
                                Collection aCol = LookupMgr.getEntityConvertorLocal().convert(aJID, anIncoming.getId(), "IncomingFile", "Page", null);
                                if (aCol == null || aCol.isEmpty()) {
                                    continue;
                                }
                                if (aTaskHistory == null) {
                                    aTaskHistory = LookupMgr.getTaskHistoryManagerLocal().addTaskLocal(aJID, theTicket.TaskID(), "Preflight", theTicket.ExecutionStatus(), theTicket.UserName());
                                }

                                LookupMgr.getTaskHistoryManagerLocal().addElementsLocal(aJID, aTaskHistory, "Page", aCol, true);
                            }
                        }
                    }
                }
            }
        } catch (Exception aException) {
            // Uses the resolved job id when the fallback has already run, otherwise the id that
            // was passed in.
            throw FastTrackException.rollbackAndCreateException(aJID, "Unable to handle dummy event.", aException, getSessionContext());
        }

        return true;
    }

    /**
     * Nothing is prepared at init; all work happens in the start and finish callbacks.
     */
    public void taskInit(String theSJID, AT_TTicket theTicket, TM_TProxy theProxy) throws FastTrackException {
    }

    public AT_TTicket taskExecute(String theJID, FastTrackContext theTaskContext, AT_TTicket theTicket, TM_TProxy theProxy) throws FastTrackException {
        // Always throws, so this handler never runs a task itself.
        throw FastTrackException.createException(theJID, "Synchronous execution not supported", null);
    }

    // ------------------- Ejb Pass Trough ------------------------------------

    public void ejbCreate()
            throws CreateException {
        try {
            // A failure here becomes a CreateException carrying only the message, so the container
            // cannot create the bean and the cause's stack trace is lost.
            iConfiguration = ConfigurationService.getService();
        } catch (Exception anException) {
            throw new CreateException(anException.getMessage());
        }
    }

    public void ejbPostCreate()
            throws CreateException {
    }

    public void ejbRemove() {
    }

    public void ejbPassivate() {
    }

    public void ejbActivate() {
    }

    public void setSessionContext(SessionContext theContext) {
        iSessionContext = theContext;
    }

    protected SessionContext getSessionContext() {
        return iSessionContext;
    }
}
