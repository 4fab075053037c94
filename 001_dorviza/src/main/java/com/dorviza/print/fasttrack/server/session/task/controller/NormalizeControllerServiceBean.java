package com.dorviza.print.fasttrack.server.session.task.controller;

import com.barco.bg.core.server.bgtypes.BG_TUInt32;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.entity.FileProxy;
import com.dorviza.print.fasttrack.server.entity.FileProxyUtil;
import com.dorviza.print.fasttrack.server.entity.IncomingFile;
import com.dorviza.print.fasttrack.server.entity.IncomingFileUtil;
import com.dorviza.print.fasttrack.server.entity.Page;
import com.dorviza.print.fasttrack.server.entity.PageUtil;
import com.dorviza.print.fasttrack.server.interfaces.ElementSelection;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackTicket;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackToolBox;
import com.dorviza.print.fasttrack.server.interfaces.JobLogEvent;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.interfaces.Task;
import com.dorviza.print.fasttrack.server.interfaces.TaskCategory;
import com.dorviza.print.fasttrack.server.services.ConfigurationService;
import com.dorviza.print.fasttrack.server.services.ConfigurationServiceMBean;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.jboss.logging.Logger;

/**
 * Task controller for normalization tasks on incoming files and pages.
 */
public class NormalizeControllerServiceBean implements SessionBean {

    protected Logger logger = Logger.getLogger(NormalizeControllerService.class.getName());

    private ConfigurationServiceMBean iConfiguration = null;

    protected SessionContext iSessionContext = null;

    /**
     * The property "NormalizationTicket" (default "batchbrix.psin") is used as the controlled task
     * name, as the key for finding the chained ticket, and as the path segment of the default
     * ticket URL. Changing it changes all three together. It is read on every call.
     */
    private String getNormalizeTicketPath() throws Exception {
        return iConfiguration.getPropertyString("NormalizationTicket", "batchbrix.psin");
    }

    /**
     * Conversion parameters for mapping a selection to pages. The entity convertor is told not to
     * use the "PageAssignment2Page" and "ProofPage2Page" paths.
     */
    private Hashtable getConversionParameters() throws Exception {
        Hashtable parameters = new Hashtable(2);
        Vector forbiddenConversions = new Vector();
        forbiddenConversions.addElement("PageAssignment2Page");
        forbiddenConversions.addElement("ProofPage2Page");

        parameters.put("ForbiddenConversions", forbiddenConversions);

        return parameters;
    }

    /**
     * Get the list of tasks controlled by this controller
     *
     * @param iJobId the id of the job to work on
     * @return the set of task names
     * @throws FastTrackException
     */
    public Set getControlledTaskNames(String iJobId) throws FastTrackException {
        // Returns a one-element set holding the normalization ticket path. A configuration failure
        // surfaces as a FastTrackException tied to the job.
        try {
            Set nameSet = new HashSet();
            nameSet.add(getNormalizeTicketPath());
            return nameSet;
        } catch (Exception e) {
            throw FastTrackException.createException(iJobId, "Unable to retrieve normalization task names", e);
        }
    }

    /**
     * Get the set of task categories for a set of elements
     *
     * @param iJobId the id of the job to work on
     * @param iSelection a selection of job elements
     * @return the collection of fastTrackTaskCategory of controlled tasks
     * @throws FastTrackException
     */
    public Collection getTaskCategories(String iJobId, ElementSelection iSelection) throws FastTrackException {
        // Offers the normalization category when at least one selected element resolves to a file
        // whose type is known and is neither "GRS" nor "PDFSC". Returns null otherwise, including
        // for an empty selection.
        try {
            String lElementType = iSelection.getElementType();
            Collection lElementIds = iSelection.getElementIds();

            // Any element type other than incoming files is converted to pages first. The same
            // conversion runs in getTask, so the category check and the task agree on which
            // elements qualify.
            if(!lElementType.equals("IncomingFile")) {
                lElementIds = LookupMgr.getEntityConvertorLocal().convert(iJobId, lElementIds, lElementType, "Page", getConversionParameters());
                lElementType = "Page";
            }
            if(lElementIds == null || lElementIds.size() == 0) {
                return null;
            }

            if(lElementType.equals("IncomingFile")) {
                // The first eligible file is enough. Ids without a file proxy are skipped rather
                // than failing the check.
                for(Iterator it = lElementIds.iterator(); it.hasNext();) {
                    FileProxy lFileProxy = LookupMgr.getFileManagerLocal().getFileProxyLocal(iJobId, (String) it.next());
                    if(lFileProxy == null) {
                        continue;
                    }
                    String lFileType = LookupMgr.getFileManagerLocal().getFileTypeLocal(iJobId, lFileProxy);
                    if(lFileType != null && !"GRS".equals(lFileType) && !"PDFSC".equals(lFileType)) {
                        Vector zResult = new Vector(1);
                        zResult.addElement(new TaskCategory(getNormalizeTicketPath(), "com.dorviza.print.fasttrack.server.session.task.controller/NormalizeControllerService/Home"));
                        return zResult;
                    }
                }
            } else if(lElementType.equals("Page")) {
                for(Iterator it = lElementIds.iterator(); it.hasNext();) {
                    // A page reaches its incoming file through its layer. Pages with no incoming
                    // file are skipped.
                    String lIncomingFileId = LookupMgr.getPageStatusRetrieverLocal().getIncomingFile(iJobId, LookupMgr.getPageStatusRetrieverLocal().getLayer(iJobId, (String) it.next()));
                    if(lIncomingFileId == null) {
                        continue;
                    }
                    FileProxy lFileProxy = LookupMgr.getFileManagerLocal().getFileProxyLocal(iJobId, lIncomingFileId);
                    if(lFileProxy == null) {
                        continue;
                    }
                    String lFileType = LookupMgr.getFileManagerLocal().getFileTypeLocal(iJobId, lFileProxy);
                    if(lFileType != null && !"GRS".equals(lFileType) && !"PDFSC".equals(lFileType)) {
                        Vector zResult = new Vector(1);
                        zResult.addElement(new TaskCategory(getNormalizeTicketPath(), "com.dorviza.print.fasttrack.server.session.task.controller/NormalizeControllerService/Home"));
                        return zResult;
                    }
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            throw FastTrackException.createException(iJobId, "Unable to retireve approval tasks for ids " + iSelection.getElementIds() + " of type " + iSelection.getElementType(), e);
        }
        return null;
    }

    /**
     * Check if the implementor can handle a producer ticket
     *
     * @param iJobId the id of the job to work on
     * @param iProducerTicket the ticket to be handled
     * @return true if the controller can handle the ticket
     * @throws FastTrackException
     */
    public boolean canControl(String iJobId, AT_TTicket iProducerTicket) throws FastTrackException {
        try {
            return FastTrackToolBox.getChainedTicket(iProducerTicket, getNormalizeTicketPath()) != null;
        } catch (Exception e) {
            throw FastTrackException.createException(iJobId, "Unable to check normalization controller", e);
        }
    }

    /**
     * Create a task for a given selection, restricted to a given category and having
     * some options
     *
     * @param iJobId the id of the job to work on
     * @param iSelection a selection of job elements
     * @param iCategory the category to assign to the task
     * @param iTicketName the ticket to be associated with controlled transform units
     * @return a normalisation task
     * @throws FastTrackException
     */
    public Task getTask(String iJobId, ElementSelection iSelection, TaskCategory iCategory,
            String iTicketName) throws FastTrackException {

        // Builds a task only if the application ticket loads and chains the normalization ticket.
        // Returns null if either is missing, if the selection yields no pages, or if no eligible
        // file remains.
        try {
            AT_TTicket zTicket = LookupMgr.getTaskRetrieverLocal().loadApplicationTicket(iJobId, iTicketName);
            if(zTicket == null) {
                return null;
            }
            AT_TTicket zChainedTicket = FastTrackToolBox.getChainedTicket(zTicket, getNormalizeTicketPath());
            if(zChainedTicket == null) {
                return null;
            }

            String lElementType = iSelection.getElementType();
            Collection lElementIds = iSelection.getElementIds();

            if(!lElementType.equals("IncomingFile")) {
                lElementIds = LookupMgr.getEntityConvertorLocal().convert(iJobId, lElementIds, lElementType, "Page", getConversionParameters());
                lElementType = "Page";
            }
            if(lElementIds == null || lElementIds.size() == 0) {
                return null;
            }

            if(lElementType.equals("IncomingFile")) {
                Vector zInputFiles = new Vector();
                for(Iterator it = lElementIds.iterator(); it.hasNext();) {
                    FileProxy lFileProxy = LookupMgr.getFileManagerLocal().getFileProxyLocal(iJobId, (String) it.next());
                    if(lFileProxy == null) {
                        continue;
                    }
                    String lFileType = LookupMgr.getFileManagerLocal().getFileTypeLocal(iJobId, lFileProxy);
                    // GRS and PDFSC files, and files of unknown type, are left out, the same
                    // filter as in getTaskCategories.
                    if(lFileType != null && !"GRS".equals(lFileType) && !"PDFSC".equals(lFileType)) {
                        zInputFiles.addElement(new BG_TURL(lFileProxy.getUrl()));
                    }
                }
                // Everything is allright
                if(zInputFiles.size() > 0) {
                    
                    // A variant with "AllPages" true selects the whole-file branch of
                    // createTickets. The chained ticket is set to AllPages=1 and its outputs are
                    // patched once here, for every file of the task.
                    Hashtable zVariant = new Hashtable();
                    zVariant.put("AllPages", Boolean.TRUE);
                    zChainedTicket.Parameters().put("AllPages", new BG_TUInt32(1L));
                    FastTrackToolBox.patchOutputs(zChainedTicket, "<joburl/>/Scope", "< file/>");

                    return new Task(zInputFiles, zTicket, "com.dorviza.print.fasttrack.server.session.task.controller/NormalizeControllerService/Home", zVariant);
                }
                // Otherwise do not insert the task.
            } else if(lElementType.equals("Page")) {
                // zFilesAndPages maps each input file URL to the page numbers selected in it.
                // zInputFiles holds each URL once, in the order first seen.
                Hashtable zFilesAndPages = new Hashtable();
                Vector zInputFiles = new Vector();

                for(Iterator it = lElementIds.iterator(); it.hasNext();) {
                    String lPageId = (String) it.next();
                    String lIncomingFileId = LookupMgr.getPageStatusRetrieverLocal().getIncomingFile(iJobId, LookupMgr.getPageStatusRetrieverLocal().getLayer(iJobId, lPageId));
                    if(lIncomingFileId == null) {
                        continue;
                    }
                    FileProxy lFileProxy = LookupMgr.getFileManagerLocal().getFileProxyLocal(iJobId, lIncomingFileId);
                    if(lFileProxy == null) {
                        continue;
                    }
                    String lFileType = LookupMgr.getFileManagerLocal().getFileTypeLocal(iJobId, lFileProxy);
                    if(lFileType != null && !"GRS".equals(lFileType) && !"PDFSC".equals(lFileType)) {
                        // Page numbers are one-based strings, so incoming page index 0 becomes
                        // "1". createTickets compares these strings with
                        // Page.getIncomingPageIndex()+1, so both must use the same numbering.
                        String lPageNumber = String.valueOf(PageUtil.getLocalHome().findByPrimaryKey(lPageId).getIncomingPageIndex()+1);
                        if(lPageNumber == null) {
                            continue;
                        }

                        BG_TURL lUrl = new BG_TURL(lFileProxy.getUrl());
                        // Grouping relies on BG_TURL equality. Pages of one file share a vector
                        // only when their URLs compare equal.
                        Vector zPages = (Vector) zFilesAndPages.get(lUrl);
                        if(zPages == null) {
                            zPages = new Vector();
                            zFilesAndPages.put(lUrl, zPages);
                            zInputFiles.addElement(lUrl);
                        }
                        zPages.addElement(lPageNumber);
                    }
                }

                // Everything is allright
                if(zFilesAndPages.size() > 0) {
                    // "AllPages" false tells createTickets to read the per-file page lists from
                    // "Inputs". The output name pattern is left null here because createTickets
                    // sets it per file once the page range is known.
                    Hashtable zVariant = new Hashtable();
                    zVariant.put("Inputs", zFilesAndPages);
                    zVariant.put("AllPages", Boolean.FALSE);
                    FastTrackToolBox.patchOutputs(zChainedTicket, "<joburl/>/Scope", null);
                    return new Task(zInputFiles, zTicket, "com.dorviza.print.fasttrack.server.session.task.controller/NormalizeControllerService/Home", zVariant);
                }
                // Otherwise do not insert the task.
            }

            return null;
        } catch (Exception e) {
            throw FastTrackException.createException(iJobId, "Unable to retireve normalization task for ticket '" + iTicketName + "'", e);
        }
    }

    /**
     * Create a set of tickets from a task
     *
     * @param iJobId the id of the job to work on
     * @param iTask the task to create a ticket for
     * @return the created tickets
     * @throws FastTrackException
     */
    public Collection createTickets(String iJobId, Task iTask) throws FastTrackException {

        // Creates one "Normalize" ticket per input file. A null task yields null, and a task built
        // by another controller is rejected. The variant must hold "AllPages" as a Boolean. A
        // missing or wrong value fails in the unboxing below and is rethrown as
        // FastTrackException.
        try {
            if(iTask == null) {
                return null;
            }

            if(!iTask.getController().equals("com.dorviza.print.fasttrack.server.session.task.controller/NormalizeControllerService/Home")) {
                throw new FastTrackException("Wrong task controller.");
            }

            Hashtable zVariant = iTask.getVariant();
            Vector zResult = new Vector();

            // Whole-file mode: each ticket takes one input file and carries that incoming file and
            // all of its pages as elements.
            if(((Boolean) zVariant.get("AllPages")).booleanValue()) {
                for(Enumeration e = iTask.getInputFiles().elements(); e.hasMoreElements();) {
                    BG_TURL lInputFile = (BG_TURL) e.nextElement();
                    FastTrackTicket lFastTrackTicket = new FastTrackTicket("Normalize");
                    lFastTrackTicket.setTicket(iTask.createTicket());

                    // Set the inputs to the current input file only
                    Vector lInputs = new Vector();
                    lInputs.addElement(lInputFile);
                    lFastTrackTicket.getTicket().SetInputs(lInputs);

                    // Add the element to the ticket.
                    String lIncomingFileId = LookupMgr.getFileManagerLocal().getIncomingFile(iJobId, lInputFile);
                    if(lIncomingFileId != null) {
                        lFastTrackTicket.addElement("IncomingFile", lIncomingFileId);
                        Vector lPageIds = LookupMgr.getEntityConvertorLocal().convert(iJobId, lIncomingFileId, "IncomingFile", "Page", null);
                        if(lPageIds != null) {
                            lFastTrackTicket.addElements("Page", lPageIds);
                        }
                    }

                    // Add the ticket to the result
                    zResult.addElement(lFastTrackTicket);
                }
            } else {
                // Page mode: one ticket per key of the "Inputs" map built by getTask. Tickets
                // follow Hashtable key order, not selection order.
                Hashtable lFilesAndPages = (Hashtable) zVariant.get("Inputs");
                for(Enumeration e = lFilesAndPages.keys(); e.hasMoreElements();) {
                    BG_TURL lInputFile = (BG_TURL) e.nextElement();
                    Vector lPageNumbers = (Vector) lFilesAndPages.get(lInputFile);
                    FastTrackTicket lFastTrackTicket = new FastTrackTicket("Normalize");
                    lFastTrackTicket.setTicket(iTask.createTicket());

                    // Set the inputs to the current input file only
                    Vector lInputs = new Vector();
                    lInputs.addElement(lInputFile);
                    lFastTrackTicket.getTicket().SetInputs(lInputs);

                    // Set the pages
                    AT_TTicket lTicket = FastTrackToolBox.getChainedTicket(lFastTrackTicket.getTicket(), getNormalizeTicketPath());
                    if(lTicket != null) {
                        Hashtable lParams = lTicket.Parameters();
                        Vector lRange = LookupMgr.getPageManagerLocal().pageNumbers2pageRange(iJobId, lPageNumbers);
                        lParams.put("PageRange", lRange);
                        lParams.put("AllPages", new BG_TUInt32(0L));
                        FastTrackToolBox.patchOutputs(lTicket, null, "< file/>" + FastTrackToolBox.pageRangeToString("_p",lRange));
                    } else {
                        // No normalization ticket in the chain: do not filter the pages
                        lPageNumbers = null;
                    }

                    // Add the element to the ticket.
                    String lIncomingFileId = LookupMgr.getFileManagerLocal().getIncomingFile(iJobId, lInputFile);
                    if(lIncomingFileId != null) {
                        lFastTrackTicket.addElement("IncomingFile", lIncomingFileId);
                        IncomingFile lIncomingFile = IncomingFileUtil.getLocalHome().findByPrimaryKey(lIncomingFileId);
                        Collection lPageIds = LookupMgr.getEntityConvertorLocal().convertLocal(iJobId, lIncomingFile, "IncomingFile", "Page", null);
                        if(lPageIds != null && !lPageIds.isEmpty()) {
                            Iterator it = lPageIds.iterator();
                            while(it.hasNext()) {
                                Page lPage = (Page)it.next();
                                // Page elements are limited to the requested numbers by matching
                                // one-based incoming page indexes against them. With lPageNumbers null, every
                                // page of the file is added.
                                if((lPageNumbers == null) || lPageNumbers.contains(String.valueOf(lPage.getIncomingPageIndex()+1))) {
                                    lFastTrackTicket.addElement("Page", lPage.getId());
                                }
                            }
                        }
                    }

                    // Add the ticket to the result
                    zResult.addElement(lFastTrackTicket);
                }
            }
            return zResult;
        } catch(Throwable e) {
            // Any Throwable, including cast errors from a malformed variant, is logged to the
            // job's log and rethrown as FastTrackException.
            Logger.getLogger(JobLogEvent.getLoggerName(iJobId)).error("Unable to create tickets for task " + iTask, e);
            throw FastTrackException.createException("Could not create ticket(s).", e);
        }
    }

    /**
     * creates a task and launches it. To be called from the outside.
     *
     * @param iJobId the id of the job to work on
     * @param iFile the file to convert
     * @return 0 on success, 1 if no job was found, 2 if no ticket was found, 3 on other errors
     * @throws FastTrackException
     */
    public int executeJobDefault(String iJobId, BG_TURL iFile) throws FastTrackException {
        return executeJobDefault(iJobId, iFile, null);
    }

    /**
     * creates a task and launches it. To be called from the outside.
     *
     * @param iJobId the id of the job to work on
     * @param iFile the file to convert
     * @param iTicket the ticket to use
     * @return 0 on success, 1 if no job was found, 2 if no ticket was found, 3 on other errors
     * @throws FastTrackException
     */
    public int executeJobDefault(String iJobId, BG_TURL iFile, String iTicket) throws FastTrackException {
        // Failures are reported only through the documented return codes. Every Throwable ends as
        // 3, so callers must check the value.
        try {
            // Without a job id, the job server is asked which job contains the file. If no id can
            // be found, 1 is returned before any ticket is loaded.
            if(iJobId == null) {
                Vector vsJob = iConfiguration.getJobServer().InsideJob(iFile, true);
                if((vsJob != null) && (vsJob.size() > 2)) {
                    iJobId = (String) vsJob.elementAt(2);
                }
                if(iJobId == null) {
                    return 1;
                }
            }

            // Get the normalization application ticket
            AT_TTicket zAppTicket = null;
            // An explicit ticket name takes precedence over the job's default normalization ticket
            // at its jft URL. If that load yields null, the relative "<path>/Default" is tried
            // once before returning 2.
            if(iTicket != null) {
                zAppTicket = LookupMgr.getTaskRetrieverLocal().loadApplicationTicket(iJobId, iTicket);
            } else {
                zAppTicket = LookupMgr.getTaskRetrieverLocal().loadApplicationTicket(iJobId,
                        "jft://" + iJobId + "/" + getNormalizeTicketPath() + "/Default");
            }
            if(zAppTicket == null)  {
                //retry with a relative path
                logger.trace("Unable to load ticket '" + ((iTicket != null) ? iTicket : "jft://" + iJobId + "/" + getNormalizeTicketPath() + "/Default")  + "', trying the default one ...");
                zAppTicket = LookupMgr.getTaskRetrieverLocal().loadApplicationTicket(iJobId, getNormalizeTicketPath() + "/Default");
                if (zAppTicket == null) {
                    logger.warn("Unable to retrieve ticket '" + getNormalizeTicketPath() + "/Default'");
                    return 2;
                }
            }

            // Create the Normalization ticket
            FastTrackTicket lFastTrackTicket = new FastTrackTicket("Normalize");
            // Inputs are replaced so the launched ticket processes only iFile. The job id is set
            // explicitly for the launch.
            lFastTrackTicket.setTicket(new AT_TTicket(zAppTicket, true));
            lFastTrackTicket.getTicket().Inputs().clear();
            lFastTrackTicket.getTicket().Inputs().addElement(iFile);
            lFastTrackTicket.getTicket().SetJID(iJobId);

            // Add the incoming file and all its pages as elements of the ticket.
            Collection lFileProxies = FileProxyUtil.getLocalHome().findByJidUrl(iJobId, iFile.toString());
            for(Iterator it = lFileProxies.iterator(); it.hasNext();) {
                FileProxy lFileProxy = (FileProxy) it.next();
                if(lFileProxy.getTheIncomingFile() == null) {
                    continue;
                }
                lFastTrackTicket.addElement("IncomingFile", lFileProxy.getTheIncomingFile().getId());
                Collection lPageIds = LookupMgr.getEntityConvertorLocal().convert(iJobId, lFileProxy.getTheIncomingFile().getId(), "IncomingFile", "Page", new Hashtable());
                if(lPageIds != null && !lPageIds.isEmpty()) {
                    lFastTrackTicket.addElements("Page", lPageIds);
                }
            }
            // Launch the ticket
            Vector zTickets = new Vector();
            zTickets.addElement(lFastTrackTicket);
            LookupMgr.getTaskLauncherLocal().launchTickets(iJobId, zTickets, null);
            return 0;
        } catch (Throwable t) {
            // Without a job id there is no job log to write to, so 3 is returned without logging.
            if(iJobId != null) {
                Logger.getLogger(JobLogEvent.getLoggerName(iJobId)).error("Unable to execute job default normalization tasks for file "+iFile, t);
            }
            return 3;
        }
    }

    public void ejbCreate() throws CreateException {
        try {
            // Every call that reads the ticket path needs this configuration service. A failure to
            // obtain it aborts creation, keeping only the message.
            iConfiguration = ConfigurationService.getService();
        } catch (Exception e) {
            throw new CreateException(e.getMessage());
        }
    }

    public void ejbPostCreate() throws CreateException {
    }

    public void ejbRemove() {
    }

    public void ejbPassivate() {
    }

    public void ejbActivate() {
    }

    public void setSessionContext(SessionContext aCtx) {
        iSessionContext = aCtx;
    }

    protected SessionContext getSessionContext() {
        return iSessionContext;
    }
}
