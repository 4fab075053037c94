/*
 * Offers, prepares and expands four page proof and export tasks for a job's selected elements, as
 * an EJB session bean. getTaskCategories and getTask both turn any selection that is not of type
 * NormalizedFile into pages, then resolve pages to normalized files and file URLs through the
 * LookupMgr services. getTask builds a Task whose variant carries either AllPages true, or a map
 * from file URL to page names together with a page list or page range. createTickets accepts only
 * a Task that names this controller's home, reads that variant back and emits one FastTrackTicket
 * per input file with its page elements attached. isProof chooses between the Proof and Export
 * output folders and between the Proof and Task ticket kinds.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.entity.NormalizedFileUtil;
import com.dorviza.print.fasttrack.server.entity.Page;
import com.dorviza.print.fasttrack.server.interfaces.ElementSelection;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackTicket;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackToolBox;
import com.dorviza.print.fasttrack.server.interfaces.JobLogEvent;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.interfaces.Task;
import com.dorviza.print.fasttrack.server.interfaces.TaskCategory;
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

public class PageProofControllerServiceBean implements SessionBean{
    protected Logger logger = Logger.getLogger( ImposeProofControllerService.class.getName());

    private ConfigurationServiceMBean iConfiguration = null;
    
    /**
     * Set by the container through setSessionContext and handed back by getSessionContext.
     */
    protected SessionContext iSessionContext = null;

    /**
     * Each of these getters returns a fixed ticket task name, which is compared with TaskName() of
     * tickets and handed to getChainedTicket; the throws clause is only in the signature, since
     * the bodies just return literals.
     */
    private String getPdfProofTicket() throws Exception 
    {
        return "batchbrix.pdfout";
    }

    private String getPsProofTicket() throws Exception 
    {
        return "batchbrix.psout";
    }

    private String getFripProofTicket() throws Exception 
    {
        return "fripproof.Proofer_Output.grx";
    }

    private String getFripApprovalTicket() throws Exception 
    {
        return "fastripapproval.approval.grx";
    }

    /**
     * This name is not in the page proof list, so it is never offered or controlled here; isProof
     * alone uses it, to mark tickets whose output goes to the Proof folder.
     */
    private String getAdd2ProofsTicket() throws Exception 
    {
        return "ADD2PROOFVIEW";
    }

    /**
     * Builds a new Vector on each call, in the order PDF, PostScript, proof, approval; it serves
     * as the search list for getChainedTicket and as the set of controlled task names.
     */
    private Vector getPageProofTickets() throws Exception 
    {
        Vector rc = new Vector();
        rc.add (getPdfProofTicket());
        rc.add (getPsProofTicket());
        rc.add (getFripProofTicket());
        rc.add (getFripApprovalTicket());
        return rc;
    }

    /**
     * Creates the parameter table for every selection-to-Page conversion in getTaskCategories and
     * getTask; its only key, ForbiddenConversions, lists four conversion names for the entity
     * convertor.
     */
    private Hashtable getConversionParameters() throws Exception
    {
        Hashtable rc = new Hashtable (2);
        Vector forbiddenConversions = new Vector();
        forbiddenConversions.addElement ("Page2ProofPage");
        forbiddenConversions.addElement ("PageSlotLayer2ProofPage");
        forbiddenConversions.addElement ("Separation2PageSlotLayer");
        forbiddenConversions.addElement ("ImpositionLayer2PageSlotLayer");
        rc.put ("ForbiddenConversions", forbiddenConversions);
        return rc;
    }

    /**
     * Returns a list of names of tasks this controller can handle.
     */
    public Set getControlledTaskNames (String jobURI)
        throws FastTrackException
    {
        try {
            // The HashSet drops the list order; duplicates cannot occur because the four names
            // differ.
            HashSet rc = new HashSet();
            rc.addAll (getPageProofTickets());
            return rc;
        } catch (Exception e) {
            // Any failure is rethrown as a FastTrackException tagged with the job URI.
            throw FastTrackException.createException 
                (jobURI, 
                 "Unable to retrieve content proof task names",
                 e);
        }
    }

    /**
    * Returns the task categories this controller offers for the selected elements.
    * @param jobURI The job the file belongs to.
    * @param activeElements The set of selected elements
    * @return A collection of task categories, or null if this controller does not want to be used, or if no task category can handle the selected elements.
    */
    public Collection getTaskCategories (String jobURI, ElementSelection activeElements)
    throws FastTrackException
    {
        try {
            // The selection type decides the resolution path below: NormalizedFile ids are
            // resolved to file URLs directly, while every other type is first converted to page
            // ids.
            String type = activeElements.getElementType();
            Collection urls = activeElements.getElementIds();
    
            // to or from page slot layer is not done
            if (! type.equals ("NormalizedFile")) {
                // convert the selection to pages
                urls = 
                    LookupMgr.getEntityConvertorLocal().convert(jobURI, urls, type, "Page", getConversionParameters());     
                // After conversion the type is forced to Page, so only the NormalizedFile and Page
                // branches below can be reached.
                type = "Page";
            }
    
            // Returning null tells the caller that this controller does not apply, for example
            // when the conversion yields no pages.
            if (urls == null || urls.size() == 0) 
                return null;
    
            // ok becomes true on the first element that resolves to a file URL, and the loop then
            // stops; one resolvable element is enough to offer every category.
            boolean ok = false;
            if (type.equals ("NormalizedFile")) {
                Iterator j = urls.iterator();
                while (j.hasNext()) {
                    String url = (String) j.next();
                    if (LookupMgr.getFileManagerLocal().getUrl (jobURI, url) == null) 
                        continue;
                    ok = true;
                    break;
                }                    
            }    
            else if (type.equals ("Page")) 
            {
                Iterator j = urls.iterator();
                while (j.hasNext()) {
                    String pageId = (String) j.next();
                    // A page counts only when it maps to a normalized file id and that id has a
                    // file URL; pages that fail either lookup are skipped.
                    String normId = LookupMgr.getPageStatusRetrieverLocal().getNormalizedFile(jobURI, pageId);                     
                    if (normId == null) 
                        continue;
                    if (LookupMgr.getFileManagerLocal().getUrl (jobURI, normId) == null) 
                        continue;
                    ok = true;
                    break;
                }
            }
            if (! ok) 
                return null;
            // The four categories share this controller's home name and are listed as approval,
            // proof, PostScript, PDF.
            Vector rc = new Vector(4);
            rc.addElement (new TaskCategory ( getFripApprovalTicket(), "com.dorviza.print.fasttrack.server.session.task.controller/PageProofControllerService/Home"));        
            rc.addElement (new TaskCategory ( getFripProofTicket(), "com.dorviza.print.fasttrack.server.session.task.controller/PageProofControllerService/Home"));
            rc.addElement (new TaskCategory ( getPsProofTicket(), "com.dorviza.print.fasttrack.server.session.task.controller/PageProofControllerService/Home"));
            rc.addElement (new TaskCategory (getPdfProofTicket(), "com.dorviza.print.fasttrack.server.session.task.controller/PageProofControllerService/Home"));
            return rc;
        } catch (Exception e) {
            // The message includes the original selection ids and type, not the converted ones.
            throw FastTrackException.createException 
                (jobURI, 
                 "Unable to retireve contnent proof tasks for ids " + activeElements.getElementIds() + " of type " + activeElements.getElementType(), 
                 e);
        }
    }


    /**
     * Decides if this controller could handle the specified ticket.
     * @param jobURI the job the task will execute in
     * @param ticket The task ticket to check if it can be controlled
     * @return true if the controller can control this task.
     */
    public boolean canControl (String jobURI, AT_TTicket ticket)
        throws FastTrackException
    {
        try {
            // True when getChainedTicket returns a ticket for one of the four page proof names;
            // any failure is wrapped with the job URI.
            return (FastTrackToolBox.getChainedTicket (ticket, getPageProofTickets()) != null);
        } catch (Exception e) {
            throw FastTrackException.createException 
                (jobURI, 
                 "Unable to check normalization controller", 
                 e);
        }
    }


    /**
     * Retrieve a Task object that contains a task ticket and files to apply it on,
     * fully set up for further execution or viewing.
     * @param jobURI the job the selected elements belong to
     * @param activeElements the set of selected elements to apply the task to
     * @param category The category to show the ticket in.
     * @param ticketName The ticket name to get the task for (used for the detailed view).
     * @return A task object or null, if no task could be found for this ticket or file url.
     **/
    public Task getTask (String jobURI, ElementSelection activeElements, 
            TaskCategory category, String ticketName)
        throws FastTrackException
    {
        try {
            // Loads the application ticket by name; an unknown name gives null rather than an
            // exception.
            AT_TTicket task = LookupMgr.getTaskRetrieverLocal().loadApplicationTicket (jobURI, ticketName);
            if (task == null) 
                return null; 
                
            // ticket is the chained proof ticket found inside task; the outputs, parameters and
            // merge page selections below are set on it before the Task is built from task.
            AT_TTicket ticket = FastTrackToolBox.getChainedTicket (task, getPageProofTickets());
            if (ticket == null) 
                return null;        
    
            String type = activeElements.getElementType();
            Collection urls = activeElements.getElementIds();
    
            // to or from page slot layer is not done
            if (! type.equals ("NormalizedFile")) {
                // convert the selection to pages
                urls = 
                    LookupMgr.getEntityConvertorLocal().convert(jobURI, urls, type, "Page", getConversionParameters());     
                type = "Page";
            }
                
            if (urls == null || urls.size() == 0) 
                return null;
    
    
            // Whole-file path: every id that resolves to a URL becomes one input, and AllPages
            // true makes createTickets emit one ticket per URL covering all pages of that file.
            if (type.equals ("NormalizedFile")) {
                Vector list = new Vector();
                for (Iterator j = urls.iterator(); j.hasNext(); ) {
                    String url = (String) j.next();
                    BG_TURL tasktur = LookupMgr.getFileManagerLocal().getUrl (jobURI, url);
                    if (tasktur != null) {
                        list.addElement (tasktur);
                    }
                }
                if (list.size() > 0) {
                    Hashtable variant = new Hashtable();
                    variant.put ("AllPages", Boolean.TRUE);
    
                    // The device name is copied into the variant only when the ticket has a
                    // non-empty one, so createTickets can tell a preset device from one it must
                    // fill in.
                    if (ticket.DeviceName() != null 
                    && ticket.DeviceName().length() > 0) {
                        variant.put ("DeviceName", ticket.DeviceName());
                    }
                    // Output location is the job's Proof folder when isProof holds and its Export
                    // folder otherwise; the file part is the input file placeholder with no page
                    // suffix.
                    FastTrackToolBox.patchOutputs 
                        (ticket, 
                        (isProof (ticket) ? "<joburl/>/Proof" : "<joburl/>/Export"), 
                        "< file/>");
                    return new Task (list, task, "com.dorviza.print.fasttrack.server.session.task.controller/PageProofControllerService/Home", variant);
                } 
                else 
                    return null;
            } 
            else if (type.equals ("Page")) 
            {
                // create map of normalized files to page numbers to process
                Hashtable normalizedFiles = new Hashtable();
                // normalizedFiles maps each file URL to the normalized page names selected in it,
                // while list keeps each URL once in first-seen order; for pages p1 and p2 of file
                // A and p3 of file B, the map holds A to [p1 name, p2 name] and B to [p3 name],
                // and list holds [A, B].
                Vector list = new Vector();
                for (Iterator j = urls.iterator(); j.hasNext(); ) {
                    String pageId = (String) j.next();
                    String normId = LookupMgr.getPageStatusRetrieverLocal().getNormalizedFile(jobURI, pageId);                     
                    if (normId == null) 
                        continue;
                    BG_TURL tasktur = LookupMgr.getFileManagerLocal().getUrl (jobURI, normId);
                    if (tasktur == null) 
                        continue;
                    String normName = LookupMgr.getPageStatusRetrieverLocal().getNormalizedPageName(jobURI, pageId);    
                    Vector pageNumbers = (Vector) normalizedFiles.get(tasktur);
                    if (pageNumbers == null) {
                        pageNumbers = new Vector();
                        normalizedFiles.put(tasktur, pageNumbers);
                        list.addElement (tasktur);
                    }
                    pageNumbers.addElement(normName);
                }
                
                //we only handle one normalized file!
                if (normalizedFiles.size() <= 0) {
                	// A selection in which no page resolves to a file URL gives no task.
                	return null;
                }

                // create page accepted by psout
                Hashtable variant = new Hashtable();
                // Both page list and page range come from the first vector that the Hashtable
                // enumeration yields, which is the only one when all pages share a file;
                // createTickets later recomputes these per file from Inputs.
                String pagelist = LookupMgr.getPageManagerLocal().pageNumbers2pagelist (jobURI, (Vector) normalizedFiles.elements().nextElement());
                
                Vector pageRange = LookupMgr.getPageManagerLocal().pageNumbers2pageRange (jobURI, (Vector) normalizedFiles.elements().nextElement());
    
                // fill in inputs according to the ticket
                if (ticket.TaskName().equals (getPdfProofTicket())) {
                    variant.put ("Inputs", normalizedFiles);
    				variant.put("pagelist", pagelist);
    		        variant.put ("AllPages", Boolean.FALSE);
                    if (! ticket.Parameters().containsKey ("PSOptions")) {
                        ticket.Parameters().put ("PSOptions", new Hashtable());
                    }
                    ((Hashtable)ticket.Parameters().get ("PSOptions")).put ("pagelist", pagelist);    
                } 
                else if (ticket.TaskName().equals (getPsProofTicket())) {
                    variant.put ("Inputs", normalizedFiles);
    				variant.put("pagelist", pagelist);
    		        variant.put ("AllPages", Boolean.FALSE);
                    if (! ticket.Parameters().containsKey ("PSOptions")) {
                        ticket.Parameters().put ("PSOptions", new Hashtable());
                    }
                    ((Hashtable)ticket.Parameters().get ("PSOptions")).put ("pagelist", pagelist);    
                } 
                else if (ticket.TaskName().equals (getFripProofTicket())) 
                {
                    variant.put ("Inputs", normalizedFiles);
    				variant.put("pagerange", pageRange);
    		        variant.put ("AllPages", Boolean.FALSE); 
    
                    // pre-fill in page selection
                    for (Enumeration h = ticket.SequenceTickets().elements(); h.hasMoreElements(); ) {
                        AT_TTicket subTicket = (AT_TTicket) h.nextElement();    
                        if (subTicket.TaskName().equals("merge")) {
        				    subTicket.Parameters().put("PageSelection", pageRange);
                        }

                    }
                    // As in the whole-file path, a non-empty device name is kept in the variant so
                    // that createTickets does not look one up.
                    if (ticket.DeviceName() != null 
                    && ticket.DeviceName().length() > 0) {
                        variant.put ("DeviceName", ticket.DeviceName());
                    }
                } 
                else if (ticket.TaskName().equals (getFripApprovalTicket())) 
                {
                    variant.put ("Inputs", normalizedFiles);
    				variant.put("pagerange", pageRange);
    		        variant.put ("AllPages", Boolean.FALSE); 
    
                    // pre-fill in page selection
                    for (Enumeration h = ticket.SequenceTickets().elements(); h.hasMoreElements(); ) {
                        AT_TTicket subTicket = (AT_TTicket) h.nextElement();    
                        if (subTicket.TaskName().equals("merge")) {
        				    subTicket.Parameters().put("PageSelection", pageRange);
                        }
                    }
                    if (ticket.DeviceName() != null 
                    && ticket.DeviceName().length() > 0) {
                        variant.put ("DeviceName", ticket.DeviceName());
                    }
                } 
                else {
                        // Any other chained task name yields no task, after a warning.
                        logger.warn ("Something went wrong:" + ticket.TaskName() + " is not a content proof task.");
                        return null;
                }
    
                // The output name gets a suffix built by pageRangeToString from the page range, so
                // files are named after the pages they hold.
                FastTrackToolBox.patchOutputs 
                    (ticket, 
                    (isProof (ticket) ? "<joburl/>/Proof" : "<joburl/>/Export"), 
                    "< file/>" + FastTrackToolBox.pageRangeToString("_p", pageRange));
    
                return new Task (list, task, "com.dorviza.print.fasttrack.server.session.task.controller/PageProofControllerService/Home", variant);
            } 
            else {
                return null;
            }
        } catch (Exception e) {
            throw FastTrackException.createException 
                (jobURI, 
                 "Unable to retireve approval task for ticket '" + ticketName +"'", 
                 e);
        }
   }

    /**
     * Converts a normalized file id into its page ids, with null conversion parameters so that no
     * forbidden list applies, and adds them as Page elements; a null id or an empty conversion
     * adds nothing.
     */
    private void addNormalizedFile (String jobURI, FastTrackTicket ticket, String normalizedFile) throws Exception
    {
        if (normalizedFile == null) 
            return;
        Collection col = LookupMgr.getEntityConvertorLocal().convert (
            jobURI, normalizedFile, "NormalizedFile", "Page", null);        
            if (col != null && !col.isEmpty()) {
                ticket.addElements ("Page", col);
            }
    }

    private void addPage (String jobURI, FastTrackTicket ticket, String page) throws Exception
    {
        // Adds one page id as a Page element; it is called for each page that passes the page name
        // filter in createTickets.
        ticket.addElement ("Page", page);
    }

    /**
     * Returns true when the ticket's own task name is the add-to-proofs name, or when any
     * AT_TTicket among the values of its ticket chain satisfies this same test recursively; null
     * entries and values of other types are ignored.
     */
    private boolean isProof (AT_TTicket ticket) throws Exception
    {
        if (getAdd2ProofsTicket().equals (ticket.TaskName())) {
            return true;        
        }    
            
        Hashtable chain = ticket.TicketChain();
        if (chain == null || chain.isEmpty()) {
            return false;
        }
        for (Enumeration e = chain.elements(); e.hasMoreElements(); ) 
        {
            Object chained = e.nextElement();
            if (chained == null) 
                continue;
            if (!(chained instanceof AT_TTicket))
                continue;
    
            if (! isProof ((AT_TTicket) chained))
                continue;
            return true;
        }
        return false;
    }


    /**
    * Create all tickets that need to be send for execution when a Task is submitted
    * @param jobURI the job the selected elements belong to
    * @param task the task to create the tickets for
    * @return A list of ordered tickets collections that need to be submitted for execution.
    * The list contain the tickets in a suggested order for execution.
    **/
    public Collection createTickets (String jobURI, Task task)
        throws FastTrackException
    {
        try {
            // A null task yields null; a task built for another controller is refused by comparing
            // its home name.
            if (task == null)
                return null;
            if (! task.getController().equals ("com.dorviza.print.fasttrack.server.session.task.controller/PageProofControllerService/Home"))
                throw new FastTrackException ("Wrong task controller.");
            // The chained proof ticket of the stored ticket supplies the task name that selects
            // the branches below; if none is found, no tickets are made.
            AT_TTicket ticket = FastTrackToolBox.getChainedTicket (task.getTicket(), getPageProofTickets());
            if (ticket == null)
                return null;

            Hashtable inputs = null;
            FastTrackTicket template = null;
        
            Hashtable variant = task.getVariant();
            String tasktype = ticket.TaskName();
            Vector tickets = new Vector();
            // getTask puts AllPages into every variant it returns; a missing key or a non-Boolean
            // value fails here and is wrapped by the catch below.
            if (((Boolean) variant.get (("AllPages"))).booleanValue()) 
            {
                //1 ticket per input file.
                for (Enumeration i = task.getInputFiles().elements(); i.hasMoreElements(); ) {
                    BG_TURL urltur = (BG_TURL) i.nextElement();

                    // Each input file gets its own FastTrackTicket holding a fresh ticket from
                    // task.createTicket(), so edits to tick2 stay in that file's copy.
                    template = new FastTrackTicket (isProof (ticket) ? "Proof" : "Task");
                    template.setTicket (task.createTicket());
                    AT_TTicket tick2 = FastTrackToolBox.getChainedTicket (template.getTicket(), getPageProofTickets());
        
                    Vector txlist = new Vector();
                    txlist.addElement (urltur);
                    template.getTicket().SetInputs (txlist);
                    // Only the proof and approval tickets need a device: it is taken from the
                    // variant when present, and otherwise the task retriever fills in the device
                    // and configuration.
                    if (tasktype.equals (getFripProofTicket())
                    || tasktype.equals (getFripApprovalTicket())) 
                    {
                        if (variant.containsKey ("DeviceName")) 
                            tick2.SetDeviceName ((String) variant.get ("DeviceName"));
                        else {
                            LookupMgr.getTaskRetrieverLocal().fillDeviceAndConfiguration (jobURI, tick2);
                        }
                        // page selection does not need to set for fripview
                    } 
                    // The normalized file's pages are attached as elements; when the URL maps to
                    // no normalized file, the ticket keeps its input but gets no page elements.
                    String normId = LookupMgr.getFileManagerLocal().getNormalizedFile (jobURI, urltur);
                    if (normId != null) 
                        addNormalizedFile (jobURI, template, normId);
                    tickets.addElement (template);
                }
            } 
            else 
            {
                // Page path: Inputs is the URL-to-page-names map from getTask, and pagelist and
                // pagerange are the values getTask computed for the first file in that map.
                inputs = (Hashtable) variant.get ("Inputs");
    			String pagelist = (String) variant.get("pagelist");
    			Vector pagerange = (Vector) variant.get("pagerange");
    
            // pagesChanged records whether the user edited the page selection after getTask. For
            // PDF and PostScript it is checked only when there is exactly one input file; for
            // example, a variant page list of 1-3 against an edited PSOptions page list of 2 sets
            // it.
            boolean pagesChanged = false;
            if (tasktype.equals (getPdfProofTicket())
            || tasktype.equals (getPsProofTicket())) {
                if (! task.getParameters().containsKey ("PSOptions")) {
                    task.getParameters().put ("PSOptions", new Hashtable());
                }
                if (task.getInputFiles().size() == 1) {
                    Hashtable psOptions = (Hashtable) task.getParameters().get ("PSOptions");
                    if (psOptions.containsKey ("pagelist") 
                    && psOptions.get ("pagelist").equals (pagelist)) 
                    {
                        pagesChanged = false;
                    } 
                    else {
                        pagesChanged = true;
                    }
                }
            } 
            else if (tasktype.equals (getFripProofTicket())
            || tasktype.equals (getFripApprovalTicket())) {
                    // For proof and approval, a merge sub-ticket in the task parameters'
                    // SequenceTickets with no PageSelection, or whose selection expands to other
                    // page numbers than the variant's page range, counts as a change.
                    for (Enumeration h = ((Vector) task.getParameters().get ("SequenceTickets")).elements(); h.hasMoreElements(); ) {
                    AT_TTicket subticket = (AT_TTicket) h.nextElement();        
                    if (subticket.TaskName().equals ("merge")) {
                        Vector pageSelection = (Vector) subticket.Parameters().get ("PageSelection");
                        if (pageSelection == null) 
                            pagesChanged = true;
                        else if (! LookupMgr.getPageManagerLocal().pageRange2pageNumbers(jobURI, pageSelection).equals (LookupMgr.getPageManagerLocal().pageRange2pageNumbers(jobURI, pagerange))) 
                            pagesChanged = true;
                    }
                }
            }
            if (pagesChanged) {
                logger.trace ("Page selection was changed.");
            }
                // check new page selection
                for (Enumeration b = inputs.keys(); b.hasMoreElements(); ) 
                {
                    // Each URL in Inputs becomes one ticket, with its page list and page range
                    // recomputed from that file's own page names.
                    BG_TURL urltur = (BG_TURL) b.nextElement();
                    logger.trace ("inputFile:"+urltur);
                    Vector pageNumbers = (Vector) inputs.get (urltur);
                    logger.trace ("pageNumbers:"+pageNumbers);
                    String pagelistBuf = LookupMgr.getPageManagerLocal().pageNumbers2pagelist (jobURI, pageNumbers);
                    logger.trace ("pagelist:"+pagelistBuf);
                    Vector pagerangeBuf = LookupMgr.getPageManagerLocal().pageNumbers2pageRange (jobURI, pageNumbers);
                    logger.trace ("pageRange:"+pagerangeBuf);
                
                    // Each file gets a fresh ticket copy, and params starts as the parameter table
                    // of that copy's chained proof ticket.
                    template = new FastTrackTicket (isProof (ticket) ? "Proof" : "Task");
                    template.setTicket (task.createTicket());
                    AT_TTicket tick2 = FastTrackToolBox.getChainedTicket (template.getTicket(), getPageProofTickets());
    
                    Hashtable params = tick2.Parameters();
    
    					Vector tmpVals = new Vector();
                    tmpVals.addElement (urltur);
                    template.getTicket().SetInputs (tmpVals);
    
                    // Unchanged: the per-file page list is written into the copy's PSOptions.
                    // Changed: the page list already in the copy, which is the user's edit, is
                    // kept and converted to page numbers; when it is absent, pageNumbers becomes
                    // null and the whole file is attached below.
                    if (tasktype.equals (getPdfProofTicket())
    				|| tasktype.equals (getPsProofTicket())) 
                    {
                        if (! params.containsKey ("PSOptions")) {
                            params.put ("PSOptions", new Hashtable());
                        }
                        if (! pagesChanged) {
                            ((Hashtable) params.get ("PSOptions")).put ("pagelist", pagelistBuf); 
                        } 
                        else {
                            String ticketPagelist = null;
                            if (params.containsKey ("PSOptions")) {
                                if (((Hashtable)params.get ("PSOptions")).get ("pagelist") instanceof String)
                                    ticketPagelist = (String) ((Hashtable)params.get ("PSOptions")).get ("pagelist");
                            }
                            if (ticketPagelist != null) 
                                pageNumbers = LookupMgr.getPageManagerLocal().pagelist2pageNumbers (jobURI, ticketPagelist);
                            else
                                pageNumbers = null;
                        }
                    } 
                    else if (tasktype.equals (getFripProofTicket())
    				|| tasktype.equals (getFripApprovalTicket()))
                    {
                        // The device is taken from the variant when present, and otherwise filled
                        // in by the task retriever, the same as in the whole-file path.
                        if (variant.containsKey ("DeviceName")) 
                            tick2.SetDeviceName ((String) variant.get ("DeviceName"));
                        else {
                            LookupMgr.getTaskRetrieverLocal().fillDeviceAndConfiguration (jobURI, tick2);
                        }
        
                    // update page selection for merge
                    for (Enumeration h = tick2.SequenceTickets().elements(); 
                         h.hasMoreElements(); ) 
                    {
                        // Unchanged: each merge sub-ticket gets this file's page range. Changed:
                        // the range already in the copy is read back and expanded to page numbers;
                        // a missing range leaves pageNumbers null, meaning all pages.
                        AT_TTicket subticket = (AT_TTicket) h.nextElement();
                        if (subticket.TaskName().equals ("merge")) {
    					    if (! pagesChanged) {
                                params = subticket.Parameters();
                                params.put ("PageSelection", pagerangeBuf);
    					    } 
                            else {
                                pagerangeBuf = (Vector) subticket.Parameters().get ("PageSelection");
                                pageNumbers = null;
                                    if (pagerangeBuf != null) 
                                        pageNumbers = LookupMgr.getPageManagerLocal().pageRange2pageNumbers (jobURI, pagerangeBuf);
                            }
                        }
                    }
                }
                    // Pages are attached only when the URL maps to a normalized file; without one,
                    // the ticket carries just its input.
                    String normId = LookupMgr.getFileManagerLocal().getNormalizedFile (jobURI, urltur);
                    if (normId != null) 
                    {
                        if (pagesChanged) {
                            logger.trace ("pageNumbers="+pageNumbers+" (was "+pagelist+")");
                        }
                        if (pageNumbers != null) {
                            // With a page number list, only pages whose normalized page name
                            // occurs in it are added; for example, the names 2 and 3 against a
                            // file with pages 1 to 4 add pages 2 and 3 only.
                            Collection col = NormalizedFileUtil.getLocalHome().findByPrimaryKey(normId).getThePage();
                            for (Iterator k = col.iterator(); 
                                 k.hasNext(); ) 
                            {
                                Page page = (Page) k.next();
                                if (pageNumbers != null) {
                                    if (pageNumbers.indexOf (page.getNormalizedPageName()) < 0) 
                                        continue;
                                }
                                addPage (jobURI, template, page.getId());
                            }
                        } 
                        else {
                            // A null list means that no page restriction is known, so every page
                            // of the normalized file is added.
                            addNormalizedFile (jobURI, template, normId);
                        }
                    }
                    // Tickets are collected in the order of the Inputs enumeration, one per file.
                    tickets.addElement (template);
                }
            }
            return tickets;
        } catch (Throwable t) {
            // Any Throwable is logged to the job's own logger and then rethrown as a
            // FastTrackException.
            Logger.getLogger (JobLogEvent.getLoggerName (jobURI)).error ("Unable to create tickets for task " + task, t);
            throw FastTrackException.createException ("Could not create ticket(s).", t);
        }
    }
    
    
    /**
     * The lifecycle callbacks are empty, so the bean sets up nothing on create, activation or
     * removal.
     */
    public void ejbCreate () throws CreateException {
    	 
    }
    public void ejbPostCreate () throws CreateException {
         
    }
    public void ejbRemove()
    {
    }
    
    public void ejbPassivate() 
    {
    }
    public void ejbActivate() 
    {
    }
    public void setSessionContext (SessionContext context) {
    	// Keeps the container-supplied context for getSessionContext.
    	iSessionContext = context;
    }
    protected SessionContext getSessionContext() {
    	return iSessionContext;
    }    
}
