/*
 * Session bean that controls the "batchbrix.autoimp" task for exactly one selected imposition.
 * getTaskCategories and getTask accept a selection only if it resolves to a single Imposition.
 * getTask builds a Task whose input is that imposition's JDF and puts the imposition ids in the
 * variant under "Impositions". createTickets reads those ids back and, for each one, exports a JDF
 * (copying and re-exporting the imposition when a different output name is requested) and returns
 * one FastTrackTicket. getDefault and executeDefault instead start from the "/Default" application
 * ticket and report failures as integer codes. The configuration service is set in ejbCreate, and
 * getTask, createTickets and getDefault all reach the job server through it.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import com.barco.bg.core.server.bgtypes.BG_TUInt32;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.entity.Book;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionUtil;
import com.dorviza.print.fasttrack.server.interfaces.ElementSelection;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackTicket;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackToolBox;
import com.dorviza.print.fasttrack.server.interfaces.JobLogEvent;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.interfaces.Task;
import com.dorviza.print.fasttrack.server.interfaces.TaskCategory;
import com.dorviza.print.fasttrack.server.jobmodel.ServerContext;
import com.dorviza.print.fasttrack.server.services.ConfigurationService;
import com.dorviza.print.fasttrack.server.services.ConfigurationServiceMBean;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

/**
 * Task controller for the auto impose task.
 */
public class AutoImposeControllerServiceBean implements SessionBean {

    /**
     * Logger.
     */
    protected Logger logger = Logger.getLogger(AutoImposeControllerService.class.getName());

    // reference to services
    private ConfigurationServiceMBean iConfiguration = null;

    /**
     * Reference to session context.
     */
    protected SessionContext iSessionContext = null;

    /**
     * Return ticket path.
     *
     * @throws Exception
     */
    private String getTicketPath() throws Exception {
        // One value serves as the only controlled task name, as the key for finding the chained
        // part ticket, and as the prefix of the "<path>/Default" ticket that getDefault loads.
        return "batchbrix.autoimp";
    }

    /**
     * Implements TaskControllerService/getConvertionParameters.
     * <ul>
     * <li><code>forbidden entity type conversions</code>:
     * the entity type conversions that should not happen for this task.
     * </li>
     * </ul>
     */
    public Hashtable getConversionParameters() throws Exception {
        // getTaskCategories and getTask pass the map built here to selection.getElementsOfType
        // when resolving the selection to Imposition elements.
        Hashtable lReturn = new Hashtable(2);

        Vector lForbiddenConversions = new Vector();
        // Each entry names a source-to-Imposition or source-to-Book conversion that the selection
        // lookup must not use; all are stored under the single key "ForbiddenConversions".
        lForbiddenConversions.addElement("PrintGroup2Imposition");
        lForbiddenConversions.addElement("ImpositionLayer2Imposition");
        lForbiddenConversions.addElement("ReaderSpread2Book");
        lReturn.put("ForbiddenConversions", lForbiddenConversions);

        return lReturn;
    }

    /**
     * Implements TaskControllerService/getControlledTaskNames.
     */
    public Set getControlledTaskNames(String jid) throws FastTrackException {
        try {
            HashSet lReturn = new HashSet();
            // The set always holds exactly one name, the ticket path.
            lReturn.add(getTicketPath());

            return lReturn;
        }
        catch (Exception e) {
            throw FastTrackException.createException(jid, "Unable to retrieve controlled task names", e);
        }
    }

    /**
     * Implements TaskControllerService/getTaskCategories.
     */
    public Collection getTaskCategories(String jid, ElementSelection selection) throws FastTrackException {
        try {
            // The element type is "Imposition", so whatever was selected must resolve to
            // impositions under the conversion parameters above.
            Collection lImpos = selection.getElementsOfType("Imposition", getConversionParameters());

            // Any count other than one (for example two selected impositions) gives null instead
            // of a category, so this task is offered only for a single imposition.
            if ((lImpos == null) || (lImpos.size() != 1)) {
                return null;
            }
            Vector lReturn = new Vector(1);

            // This home name must match the one passed to the Task in getTask.
            lReturn.addElement(new TaskCategory(getTicketPath(),
                    "com.dorviza.print.fasttrack.server.session.task.controller/AutoImposeControllerService/Home"));
            return lReturn;
        }
        catch (Exception e) {
            throw FastTrackException.createException(jid, "Unable to retireve autoimpose tasks for ids "
                    + selection.getElementIds() + " of type " + selection.getElementType(), e);
        }
    }

    /**
     * Implements TaskControllerService/canControl.
     */
    public boolean canControl(String jid, AT_TTicket ticket) throws FastTrackException {
        // This controller never claims an arbitrary ticket.
        return false;
    }

    /**
     * Implements TaskControllerService/getTask.
     */
    public Task getTask(String jid, ElementSelection selection, TaskCategory taskCategory, String ticketName)
            throws FastTrackException {
        try {
            // The ticket is loaded by the caller-supplied name; if it is missing, no task is
            // returned.
            AT_TTicket ticket = LookupMgr.getTaskRetrieverLocal().loadApplicationTicket(jid, ticketName);

            if (ticket == null) {
                return null;
            }

            // get the chained ticket
            AT_TTicket lPartTicket = FastTrackToolBox.getChainedTicket(ticket, getTicketPath());

            // The same single-imposition rule as in getTaskCategories is applied again, since the
            // selection may have changed between the two calls.
            Collection lImpos = selection.getElementsOfType("Imposition", getConversionParameters());

            if ((lImpos == null) || (lImpos.size() != 1)) {
                return null;
            }
            // The job folder is looked up by the selection's job id, not by jid, and it depends on
            // iConfiguration having been set in ejbCreate.
            BG_TURL lJobFolder = iConfiguration.getJobServer().GetJob(selection.getJobId()).getUrl();

            if (lJobFolder == null) {
                return null;
            }
            Vector lInputs = new Vector();
            // Exactly one element is present here, so the first id is the imposition.
            String lID = (String) lImpos.iterator().next();
            String lImpName = LookupMgr.getPagelistStatusRetrieverLocal().getImpositionName(jid, lID);
            BG_TURL lExpImpos = LookupMgr.getPagelistStatusRetrieverLocal().getImpositionFile(jid, lID);

            // If the imposition has an exported file at folder P with file part F, the input is
            // P/F.jdf; without one, it is the job folder plus the imposition name plus ".jdf", for
            // example <jobFolder>/Cover.jdf for an imposition named Cover.
            lInputs.add(new BG_TURL((lExpImpos == null) ? lJobFolder : lExpImpos.Parent(), ((lExpImpos == null) ? lImpName
                    : lExpImpos.FilePart()) + ".jdf"));

            Hashtable lVariant = new Hashtable();

            // The id collection travels to createTickets through the variant, and createTickets
            // iterates it under the same key.
            lVariant.put("Impositions", lImpos);

            // The template is set only when the imposition has an exported file and the loaded
            // ticket has a part chained under the ticket path.
            if ((lExpImpos != null) && (lPartTicket != null)) {
                lPartTicket.Parameters().put("Template", lExpImpos);
            }

            if (lPartTicket != null) {
                // IMP2FT is set on the chained part even when there is no exported file;
                // createTickets sets it again on each ticket it creates.
                lPartTicket.Parameters().put("IMP2FT", Boolean.TRUE);
            }

            // The ticket's task info gets the imposition name as its OutputName before the Task is
            // built from that ticket.
            ticket.TaskInfo().put("OutputName", lImpName);
            return new Task(lInputs, ticket,
                    "com.dorviza.print.fasttrack.server.session.task.controller/AutoImposeControllerService/Home", lVariant);
        }
        catch (Exception e) {
            throw FastTrackException.createException(jid, "Unable to retireve autoimpose task for ticket '" + ticketName + "'", e);
        }
    }

    /**
     * Import the exported imposition JDF as a new imposition.
     *
     * @param aJid String
     * @param aTargetFolderURL BG_TURL of the exported imposition JDF
     * @param aImpositionId String
     * @return String id of the new imposition
     * @throws FastTrackException
     * @throws NamingException
     * @throws CreateException
     * @throws NoSuchFieldException
     * @throws IllegalArgumentException
     * @throws SecurityException
     * @throws FinderException
     * @throws NoSuchMethodException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */

    private String copyImposition(String aJid, BG_TURL aTargetFolderURL, String aImpositionId) throws FastTrackException,
            SecurityException, IllegalArgumentException, NoSuchFieldException, CreateException, NamingException,
            IllegalAccessException, NoSuchMethodException, InvocationTargetException, FinderException {

        // Looks up the source imposition, imports the JDF at aTargetFolderURL as a new imposition
        // in the same job using the first book's vertical and horizontal trim, and returns the
        // first id the importer reports.
        Imposition lImpositon = ImpositionUtil.getLocalHome().findByPrimaryKey(aImpositionId);
        // An imposition with no book makes next() throw NoSuchElementException, which is unchecked
        // and escapes this method.
        Book lBook = (Book) (lImpositon.getTheBook().iterator().next());
        ServerContext lServerContext = new ServerContext(aJid);

        Vector lNewImprositions = (Vector) LookupMgr.getImportJDFImpositionLocal().importImposition(aJid, lServerContext,
                aTargetFolderURL, null, lBook.getVTrim(), lBook.getHTrim());
        // An empty result vector makes firstElement throw NoSuchElementException.
        String lNewImprositionId = (String) lNewImprositions.firstElement();

        logger.debug("Copied imposition to ID:" + lNewImprositionId);

        return lNewImprositionId;
    }

    /**
     * Implements TaskControllerService/createTickets.
     */
    public Collection createTickets(String jid, Task task) throws FastTrackException {
        try {
            // check job(folder)
            if (jid == null) {
                // A null job id or a missing job folder gives null rather than an empty
                // collection.
                return null;
            }
            BG_TURL lJobFolder = iConfiguration.getJobServer().GetJob(jid).getUrl();

            if (lJobFolder == null) {
                return null;
            }
            // check impositions
            Collection lImpositions = (Collection) task.getVariant().get("Impositions");

            // The ids come only from the variant that getTask filled; if the key is missing or
            // empty, no tickets are made.
            if ((lImpositions == null) || (lImpositions.isEmpty())) {
                return null;
            }

            Vector lReturn = new Vector();
            Iterator lTicketIt = lImpositions.iterator();

            while (lTicketIt.hasNext()) {
                String lId = (String) lTicketIt.next();
                String lImpName = LookupMgr.getPagelistStatusRetrieverLocal().getImpositionName(jid, lId);

                FastTrackTicket lTicket = new FastTrackTicket("Task");

                // Each imposition gets its own wrapper around a ticket obtained from
                // task.createTicket().
                lTicket.setTicket(task.createTicket());
                // change the input URL
                BG_TURL lExpImpos = LookupMgr.getPagelistStatusRetrieverLocal().getImpositionFile(jid, lId);
                // The input URL follows the same rule as in getTask, so the path it builds is the
                // one that getTask advertised.
                BG_TURL lInputURL = new BG_TURL((lExpImpos == null) ? lJobFolder : lExpImpos.Parent(),
                        ((lExpImpos == null) ? lImpName : lExpImpos.FilePart()) + ".jdf");
                // The imposition is exported to that JDF first, so the file exists before the
                // ticket's input points at it.
                LookupMgr.getExportJDFImpositionLocal().exportImposition(jid, lInputURL, lId, true);

                String lOutputName = task.getTicket().OutputName();
                // rename imposition before call imp2ft
                if ((lOutputName != null) && (!lOutputName.isEmpty()) && (!lOutputName.equalsIgnoreCase(lImpName))
                        && (lExpImpos != null)) {
                    // From here on, lId is the copy's id, so the chained parameters and the
                    // element selection below refer to the new imposition.
                    lId = copyImposition(jid, lInputURL, lId);

                    // update input URL
                    lInputURL = new BG_TURL((lExpImpos == null) ? lJobFolder : lExpImpos.Parent(), lOutputName + ".jdf");
                    // The copy is exported to P/<outputName>.jdf, and that file becomes the
                    // ticket's single input.
                    LookupMgr.getExportJDFImpositionLocal().exportImposition(jid, lInputURL, lId, true);
                }
                // Any inputs that came from the task are discarded; each ticket has exactly one
                // JDF input.
                lTicket.getTicket().Inputs().clear();
                lTicket.getTicket().Inputs().addElement(lInputURL);
                // change the ticket parameters
                AT_TTicket lPartTicket = FastTrackToolBox.getChainedTicket(lTicket.getTicket(), getTicketPath());
                if (lPartTicket != null) {
                    // Only the chained part ticket receives the imposition id, its type and the
                    // IMP2FT flag; if there is no chained part, none of these are set.
                    lPartTicket.Parameters().put("FastTrack.ImpositionId", lId);
                    lPartTicket.Parameters().put(
                            "FastTrack.ImpositionType",
                            new Integer(LookupMgr.getPagelistStatusRetrieverLocal().getImpositionType(jid, lId)));
                    lPartTicket.Parameters().put("IMP2FT", Boolean.TRUE);
                }
                // add imposition to the elementselection
                Vector lIds = new Vector();

                lIds.addElement(lId);
                Hashtable lParams = new Hashtable();
                // The imposition is converted to its page slot layers with an empty parameter map.
                Collection lPageSlots = LookupMgr.getEntityConvertorLocal().convert(jid, lIds, "Imposition", "PageSlotLayer",
                        lParams);

                // If the conversion yields no page slot layers, the selection falls back to the
                // imposition itself; otherwise only the layers are listed, not the imposition.
                if ((lPageSlots == null) || (lPageSlots.isEmpty())) {
                    lTicket.addElement("Imposition", lId);
                }
                else {
                    lTicket.addElements("PageSlotLayer", lPageSlots);
                }

                lReturn.addElement(lTicket);
            }
            return lReturn;
        }
        catch (Exception e) {
            throw FastTrackException.createException(jid, "Unable to create tickets for task " + task, e);
        }
    }

    /**
     * Run default task with specific parameters.
     *
     * @param aJid String
     * @param aImposID String
     * @param aTemplateURL BG_TURL
     * @param aKeepTemplateName boolean
     * @param aUseFinishedPageInfo boolean
     * @return int
     * @throws FastTrackException
     */
    public int executeDefault(String aJid, String aImposID, BG_TURL aTemplateURL, boolean aKeepTemplateName,
            boolean aUseFinishedPageInfo) throws FastTrackException {
        try {
            // getDefault signals failure by returning an Integer code (1, 2, 3, 4 or 8), which is
            // passed straight back to the caller.
            Object lObj = getDefault(aJid, aImposID, aTemplateURL, aKeepTemplateName, aUseFinishedPageInfo);

            if (lObj instanceof Integer) {
                return ((Integer) lObj).intValue();
            }
            // Any result that is not an Integer is the FastTrackTicket built by getDefault.
            FastTrackTicket lTicket = (FastTrackTicket) lObj;

            if (aJid == null) {
                // A null job id falls back to the JID that getDefault set on the ticket.
                aJid = lTicket.getTicket().JID();
            }
            // The launch is asynchronous, so a return of 0 only means the ticket was handed to the
            // launcher, not that the task finished.
            LookupMgr.getTaskLauncherLocal().launchTicketAsync(aJid, lTicket);
        }
        catch (Exception e) {
            // Exceptions are written to the job log only when a job id is known; either way the
            // result is 8.
            if (aJid != null) {
                Logger.getLogger(JobLogEvent.getLoggerName(aJid)).error(
                        "Unable to execute a default imp2ft on imposition with id " + aImposID, e);
            }
            return 8;
        }
        return 0;
    }

    /**
     * Fills the ticket params and files meta data with the (finished page) page size info.
     *
     * @param aTicket AT_TTicket
     * @param aHashMap Hashtable
     * @param aBook Book
     */
    private void putFinishedPageInfo(AT_TTicket aTicket, Hashtable aHashMap, Book aBook) {
        // Nothing is written unless both trims are positive; in that case the UseTemplateTrim
        // flags are left unset as well.
        double lVtrim = aBook.getVTrim();
        double lHtrim = aBook.getHTrim();

        if (!((lVtrim > 0.0) && (lHtrim > 0.0))) {
            return;
        }

        // Trims are multiplied by 10000 and truncated to int; for example, a vertical trim of
        // 297.5 gives 2975000.
        aTicket.Parameters().put("FinishedPageHeight", new BG_TUInt32((int) (lVtrim * 10000.0)));
        aTicket.Parameters().put("FinishedPageWidth", new BG_TUInt32((int) (lHtrim * 10000.0)));
        // These flags are set to 0 here, whereas getDefault sets them to 1 when finished page info
        // is not used.
        aTicket.Parameters().put("UseTemplateTrimHeight", new Integer(0));
        aTicket.Parameters().put("UseTemplateTrimWidth", new Integer(0));

        // The map is optional, and getDefault passes null.
        if (aHashMap != null) {
            aHashMap.put("FinishedPageHeight", new BG_TUInt32((int) (lVtrim * 10000.0)));
            aHashMap.put("FinishedPageWidth", new BG_TUInt32((int) (lHtrim * 10000.0)));
        }
    }

    /**
     * Return the default task for given imposition without executing this task.
     *
     * @param aJid the job id
     * @param aImposID the imposition id
     * @param aTemplateURL the template url
     * @param aKeepTemplateName whether the template name is kept
     * @param aUseFinishedPageInfo whether the finished page size of the book is used
     * @return the ticket to execute as a FastTrackTicket object. On failure an Integer with the failure code is returned.
     * @throws FastTrackException
     */
    public Object getDefault(String aJid, String aImposID, BG_TURL aTemplateURL, boolean aKeepTemplateName,
            boolean aUseFinishedPageInfo) throws FastTrackException {
        logger.trace("getDefault(" + aImposID + "," + aTemplateURL + ")");
        try {
            Imposition lImpos = null;

            try {
                // An unknown imposition id gives result code 1.
                lImpos = ImpositionUtil.getLocalHome().findByPrimaryKey(aImposID);
            }
            catch (FinderException f) {
                return new Integer(1);
            }
            if (aJid == null) {
                // When no job id is given, the imposition's own job id is used for every later
                // lookup.
                aJid = lImpos.getJid();
            }
            // find the default ticket
            AT_TTicket lTicket = LookupMgr.getTaskRetrieverLocal().loadApplicationTicket(aJid,
                    getTicketPath() + "/Default");
            // A missing "<path>/Default" ticket gives result code 4.
            if (lTicket == null) {
                logger.warn("Unable to retrieve ticket '" + getTicketPath() + "/Default'");
                return new Integer(4);
            }
            // export imposition to JDF
            BG_TURL lJobFolder = null;

            try {
                // A failure to resolve the job folder is only logged here; the null check below
                // turns it into result code 2.
                lJobFolder = iConfiguration.getJobServer().GetJob(aJid).getUrl();
            }
            catch (Exception e) {
                Logger.getLogger(JobLogEvent.getLoggerName(aJid)).error("Unable to retrieve job folder for '" + aJid + "'.", e);
            }

            if (lJobFolder == null) {
                return new Integer(2);
            }

            // The imposition URL is its file proxy's URL if it has one, otherwise the job folder
            // plus the imposition name; the JDF is placed beside it with ".jdf" appended to the
            // file part.
            BG_TURL lImpURL = ((lImpos.getTheFileProxy() == null) ? new BG_TURL(lJobFolder, lImpos.getImpositionName())
                    : new BG_TURL(lImpos.getTheFileProxy().getUrl()));
            BG_TURL lJDFImpURL = new BG_TURL(lImpURL.Parent(), lImpURL.FilePart() + ".jdf");

            try {
                // An export failure gives result code 3.
                LookupMgr.getExportJDFImpositionLocal().exportImposition(aJid, lJDFImpURL, lImpos.getId(), true);
            }
            catch (Exception e) {
                Logger.getLogger(JobLogEvent.getLoggerName(aJid)).error("Unable to export imposition.'", e);
                return new Integer(3);
            }

            // Finished page info is used only when the caller asks for it and the imposition has
            // exactly one book; otherwise the template's trim is requested.
            if ((aUseFinishedPageInfo) && (lImpos.getTheBook().size() == 1)) {
                Book lBook = (Book) (lImpos.getTheBook().iterator().next());

                putFinishedPageInfo(lTicket, null, lBook);
            }
            else {
                // otherwise set trim height and width to template trim size
                lTicket.Parameters().put("UseTemplateTrimHeight", new Integer(1));
                lTicket.Parameters().put("UseTemplateTrimWidth", new Integer(1));
            }
            // is there already a template?
            if (aTemplateURL != null) {
                // An explicit template URL takes precedence over the imposition's own file; if
                // neither exists, no Template parameter is set.
                lTicket.Parameters().put("Template", aTemplateURL);
            }
            else {
                if ((lImpos.getTheFileProxy() != null) && (lImpos.getTheFileProxy().getUrl() != null)) {
                    lTicket.Parameters().put("Template", new BG_TURL(lImpos.getTheFileProxy().getUrl()));
                }
            }

            lTicket.Parameters().put("FastTrack.ImpositionId", lImpos.getId());
            lTicket.Parameters().put("IMP2FT", Boolean.TRUE);
            lTicket.Parameters().put("KeepTemplateName", new Boolean(aKeepTemplateName));
            lTicket.Parameters().put("AddBlanks", Boolean.FALSE);
            // The imposition file is recorded as lImpURL, the same URL used below for the output
            // folder and name.
            LookupMgr.getPagelistManagerLocal().setImpositionFile(aJid, lImpos.getId(), lImpURL, true);

            FastTrackTicket lFTTicket = new FastTrackTicket("Task");

            // The parameters written above go onto the loaded default ticket, which is then
            // wrapped into a new AT_TTicket for the FastTrackTicket.
            lFTTicket.setTicket(new AT_TTicket(lTicket, true));
            lFTTicket.getTicket().Inputs().clear();
            // The exported JDF is the only input, and the output goes to the imposition's own
            // folder under its file part.
            lFTTicket.getTicket().Inputs().addElement(lJDFImpURL);
            lFTTicket.getTicket().SetJID(aJid);
            lFTTicket.getTicket().SetOutputDir(lImpURL.Parent());
            lFTTicket.getTicket().SetOutputName(lImpURL.FilePart());

            // specify in the element selection the imposition and also the
            // page slot layers on that imposition.
            if (lImpos != null) {
                Vector lIds = new Vector(1);

                lIds.addElement(lImpos.getId());

                // Unlike createTickets, the selection here always includes the imposition, and it
                // also includes any page slot layers that the conversion returns.
                Vector lPageSlots = LookupMgr.getEntityConvertorLocal().convert(aJid, lIds, "Imposition", "PageSlotLayer",
                        new Hashtable());

                lFTTicket.addElement("Imposition", lImpos.getId());
                if (lPageSlots != null) {
                    lFTTicket.addElements("PageSlotLayer", lPageSlots);
                }
            }
            return lFTTicket;
        }
        catch (Exception e) {
            // Any other failure is logged to the job log and falls through to result code 8.
            Logger.getLogger(JobLogEvent.getLoggerName(aJid)).error(
                    "Unable to execute a default imp2ft on imposition with id " + aImposID, e);
        }
        return new Integer(8);
    }

    /**
     * EJB create callback.
     *
     * @throws CreateException
     */
    public void ejbCreate() throws CreateException {
        try {
            // Every later use of iConfiguration depends on this lookup; if it fails, bean creation
            // fails with the cause's message.
            iConfiguration = ConfigurationService.getService();
        }
        catch (Exception e) {
            throw new CreateException(e.getMessage());
        }
    }

    /**
     * EJB post create callback.
     */
    public void ejbPostCreate() throws CreateException {
    }

    /**
     * @see javax.ejb.SessionBean#ejbRemove()
     */
    public void ejbRemove() {
    }

    /**
     * @see javax.ejb.SessionBean#ejbPassivate()
     */
    public void ejbPassivate() {
    }

    /**
     * @see javax.ejb.SessionBean#ejbActivate()
     */
    public void ejbActivate() {
    }

    /**
     * @see javax.ejb.SessionBean#setSessionContext(SessionContext)
     */
    public void setSessionContext(SessionContext aContext) {
        // The context is only stored; nothing in this class reads it except getSessionContext.
        iSessionContext = aContext;
    }

    /**
     * Return reference to session context.
     *
     * @return Reference to session context.
     */
    protected SessionContext getSessionContext() {
        return iSessionContext;
    };
}
