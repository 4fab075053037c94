/*
 * Decides which processing tasks can run on a selection of job elements, then turns a selection
 * into a task and a task into one or more processing tickets. getTaskCategories offers one
 * category for each entry of the private ticket table when at least one selected element of a
 * matching input type has a file with a URL. getTask loads the application ticket and then does
 * one of three things: it reuses the selection's files, it hands the work to a chain of other
 * controllers, or it gathers input URLs together with a "variant" table that maps each URL back to
 * element ids. createTickets reads that variant back and builds either one ticket holding all
 * inputs or one ticket per input file, attaching the related element ids and the page selection.
 * The variant keys ("NormalizedFile", "IncomingFile", "Imposition", "ProofFileSet", "Plate",
 * "File2Page", "Pagelist", "TaskName") are the contract between getTask and createTickets, so both
 * sides must change together.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.entity.FileProxy;
import com.dorviza.print.fasttrack.server.entity.FileProxyUtil;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionUtil;
import com.dorviza.print.fasttrack.server.entity.IncomingFile;
import com.dorviza.print.fasttrack.server.entity.IncomingFileUtil;
import com.dorviza.print.fasttrack.server.entity.NormalizedFile;
import com.dorviza.print.fasttrack.server.entity.NormalizedFileUtil;
import com.dorviza.print.fasttrack.server.entity.Page;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayer;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayerUtil;
import com.dorviza.print.fasttrack.server.entity.PageUtil;
import com.dorviza.print.fasttrack.server.entity.ProofFileSet;
import com.dorviza.print.fasttrack.server.entity.ProofFileSetUtil;
import com.dorviza.print.fasttrack.server.entity.RippedPlate;
import com.dorviza.print.fasttrack.server.entity.RippedPlateUtil;
import com.dorviza.print.fasttrack.server.interfaces.ElementSelection;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackTicket;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackToolBox;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.interfaces.Task;
import com.dorviza.print.fasttrack.server.interfaces.TaskCategory;
import com.dorviza.print.fasttrack.server.session.warehouse.EntityConvertorServiceUtil;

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
 * SessionBean implementation class DummyControllerService
 */
public class DummyControllerServiceBean implements SessionBean 
{
	/**
	 * Named after the DummyControllerService interface; in the shown code it is used only for the
	 * page-selection trace and warning messages in createTickets.
	 */
	protected Logger logger = Logger.getLogger(DummyControllerService.class.getName());

    /**
	 * Default constructor. 
	 */
	public DummyControllerServiceBean() 
	{
	}

	/**
	 * The single source of the preflight ticket name: it is both the value stored under the
	 * "Preflight" key in getTickets and the chained-ticket name searched for by isPreflight, so
	 * changing it here keeps both in step.
	 */
	private String getPreflightTicket() throws Exception {
        String ticketName = "PreflightTask";
        
        return ticketName;
	}
	
    /**
     * The single source of the proof ticket name: it is both the value stored under "Add2Proofs"
     * in getTickets and the chained-ticket name searched for by isProof.
     */
    private String getAdd2ProofsTicket() throws Exception {
        String ticketName = "ADD2PROOFVIEW";
        
        return ticketName;
    }
    
    /**
     * Builds a new table on every call. Its keys are what getInputTypes, getConversionParameters
     * and allowsMultipleInput receive; its values are the ticket names compared with
     * ticket.TaskName() and used as category names. Hashtable enumeration order is unspecified, so
     * the scans in getTaskCategories and getTask visit the entries in no fixed order.
     */
    private Hashtable getTickets() throws Exception {
        Hashtable tickets = new Hashtable();
        
        tickets.put("Fork","forkTask");
        tickets.put("Checkpoint","checkpoint");
        tickets.put("Preflight",getPreflightTicket());
        tickets.put("Add2Proofs",getAdd2ProofsTicket());
        
        return tickets;
    }

	/**
	 * Returns an empty table, created with initial capacity 2, for any key. That table is passed
	 * as the parameters argument of every getElementsOfType call made for that key.
	 */
	public Hashtable getConversionParameters(String taskKey) throws Exception {
	    Hashtable params = new Hashtable(2);        

        return params;
	}
	
	/**
	 * Only "AutoImpose" yields NormalizedFile; every other key, including all four keys from
	 * getTickets, yields a single "IncomingFile". As a result, only the IncomingFile branches of
	 * the type loops run for the table's entries. A null taskKey throws NullPointerException here.
	 */
	public Vector getInputTypes(String taskKey) throws Exception {
	    Vector types = new Vector();

	    if (taskKey.equals("AutoImpose")) {
            types.addElement("NormalizedFile");
	    }
        else {
            types.addElement("IncomingFile");
        }
	    
	    return types;
	}
	
	/**
	 * Null-safe, and true only for "Add2Proofs" or "batchbrix.autoimp". createTickets passes the
	 * variant's "TaskName", which is null for tasks built on the controller-less path of getTask,
	 * so those tasks always get one ticket per file.
	 */
	public boolean allowsMultipleInput(String taskKey) throws Exception {
	    return ((taskKey!=null)&&(taskKey.equals("Add2Proofs")||taskKey.equals("batchbrix.autoimp")));
	}

    /** 
     * @see DummyControllerService#getControlledTaskNames(String)
     */
	public Set getControlledTaskNames(String jobId) throws FastTrackException {
		// Collects the table's values rather than its keys, so the result is {"forkTask",
		// "checkpoint", "PreflightTask", "ADD2PROOFVIEW"}. The HashSet merges duplicate values.
		// Any failure is rethrown wrapped with the job id.
		try {
		    HashSet taskNames = new HashSet();
		    Enumeration tickets = getTickets().elements();
		    
		    while (tickets.hasMoreElements()) 
		      taskNames.add(tickets.nextElement());
		      
		    return taskNames;
		}
		catch (Exception e) {
		    throw FastTrackException.createException(jobId,"Unable to retrieve task names",e);
		}
	}

	/** 
	 * @see DummyControllerService#getTaskCategories(String, ElementSelection)
	 */
	public Collection getTaskCategories(String jobId, ElementSelection elements) throws FastTrackException {
		// For each table key that has input types, tries those types in list order until one
		// selected element of that type has a usable file. It then adds one category named after
		// the table value that points at this bean's home name. The result is empty when nothing
		// matches.
		try {
		    //If tasks are identified then execute them
		    HashSet tasks = new HashSet();

            // Only the keys of this table are scanned; the value is looked up later, and only for
            // keys whose input types are non-empty.
            Hashtable tickets = getTickets();
            Enumeration e = tickets.keys();

            while (e.hasMoreElements()) {
                String ticketName = (String)e.nextElement();

                // Worked example: key "Preflight" gives ["IncomingFile"], so for this entry the
                // only branch tried below is the IncomingFile one, and the category is named
                // "PreflightTask" if it matches.
                Vector inputTypes = getInputTypes(ticketName);

                if ((inputTypes!=null)&&!inputTypes.isEmpty()) {
                    String taskName = (String)tickets.get(ticketName);
                    
                        
                    // Shared by the type loop and every element loop below: the first qualifying
                    // element stops all of them, because one hit is enough to offer the category.
                    boolean found = false;
				    Hashtable parameters;

                    parameters = getConversionParameters(ticketName);

                    Iterator types = inputTypes.iterator();

                    while (types.hasNext()&&!found) {
                        String type = (String)types.next();

                        // A selected normalized file counts only if it has a file proxy and that
                        // proxy has a URL.
                        if ("NormalizedFile".equals(type)) {
                            Collection raw = elements.getElementsOfType("NormalizedFile", parameters);

                            if ((raw!=null)&&!raw.isEmpty()) {
                                Iterator list = raw.iterator();

                                while (list.hasNext()&&!found) {
                                    String identifier = (String)list.next();

                                    NormalizedFile file;
                                    // Finder failures for an unknown id are not caught per
                                    // element; they abort the whole method and surface as the
                                    // wrapped exception.
                                    file = NormalizedFileUtil.getLocalHome().findByPrimaryKey(identifier);
                                    
                                    FileProxy proxy = file.getTheFileProxy();

									if (proxy!=null && proxy.getUrl()!=null) {
										// atleast one ref to physical file available
                                        found = true;
									} else
									{
										// no ref to physical file available...
										// ignore this normalizedFile as a possible input
									}
                                }
                            }
                        }
						else if ("Page".equals(type)) {
						    // Pages are checked through their normalized file, because the page
						    // itself carries no file proxy.
						    Collection raw = elements.getElementsOfType("Page", parameters);

							if ((raw!=null)&&!raw.isEmpty()) {
								Iterator list = raw.iterator();

								while (list.hasNext()&&!found) {
									String identifier = (String)list.next();

									Page page;
									page = PageUtil.getLocalHome().findByPrimaryKey(identifier);

                                    // Three conditions must all hold for a page to count: it links
                                    // to a normalized file, it has a normalized page name, and
                                    // that file's proxy has a URL.
                                    NormalizedFile file = page.getTheNormalizedFile(); 
                                                                           
                                    if (file!=null) {
                                        // ensure that the page ref to a normalizedFile is actually filled-in as well
                                        // (page can be created and commit occured, but still normalization
                                        // taken place [this ref is created by normalization]
                                        String normName = page.getNormalizedPageName();
	                                    if (normName!=null) {
	                                        FileProxy proxy = file.getTheFileProxy();
	                                        
											if (proxy!=null && proxy.getUrl()!=null) {
										        // atleast one ref to physical file available
												
												// TODO: if multiple physical files, files are created and calculated multiple times, ... !!!!!
												
												
												
										        found = true;
												
												// TODO: find the devices data, taking into account the current page normalizedFile...
												// can be a problem if multiple normalizedFile's !! must be able to match subset OK !
												
												
												
											} else
											{
												// no ref to physical file available...
												// ignore this normalizedFile as a possible input
											}
	                                    }
									}
								}
							}
						}
                        else if ("PageSlot".equals(type)) {
                            // The "PageSlot" input type reads PageSlotLayer ids, and each slot is
                            // then followed to its assigned page.
                            Collection raw = elements.getElementsOfType("PageSlotLayer", parameters);

                            if ((raw!=null)&&!raw.isEmpty()) {
                                Iterator list = raw.iterator();

                                while (list.hasNext()&&!found) {
                                    String identifier = (String)list.next();

                                    PageSlotLayer slot;
                                    slot = PageSlotLayerUtil.getLocalHome().findByPrimaryKey(identifier);
                                    
                                    // A slot with no page assignment, or an assignment with no
                                    // page, yields null here instead of throwing.
                                    Page page = (slot.getThePageAssignment()==null ? null : slot.getThePageAssignment().getThePage());
                                    
                                    // A slot without a page is skipped; found is left unchanged,
                                    // so the loop moves on to the next slot.
                                    if (page==null) continue;

                                    NormalizedFile file = page.getTheNormalizedFile(); 
                                                                           
                                    if (file!=null) {
                                        // ensure that the page ref to a normalizedFile is actually filled-in as well
                                        // (page can be created and commit occured, but still normalization
                                        // taken place [this ref is created by normalization]
                                        String normName = page.getNormalizedPageName();
	                                    if (normName!=null) {
	                                        FileProxy proxy = file.getTheFileProxy();
	                                        
											if (proxy!=null && proxy.getUrl()!=null) {
										        // atleast one ref to physical file available
										        found = true;
											} else
											{
												// no ref to physical file available...
												// ignore this normalizedFile as a possible input
											}
	                                    }
									}
                                }
                            }
                        }
						else if ("NormalizedFile.Pdfsc".equals(type)) {
						    // Same as the NormalizedFile check, but the proxy's file type must
						    // also equal "PDFSC", ignoring case; a proxy with a URL but another
						    // type does not count.
						    Collection raw = elements.getElementsOfType("NormalizedFile", parameters);

							if ((raw!=null)&&!raw.isEmpty()) {
								Iterator list = raw.iterator();

								while (list.hasNext()&&!found) {
									String identifier = (String)list.next();

									NormalizedFile file;
									file = NormalizedFileUtil.getLocalHome().findByPrimaryKey(identifier);
								
									FileProxy proxy = file.getTheFileProxy();
									
									if (proxy!=null && proxy.getUrl()!=null) {
										if ("PDFSC".equalsIgnoreCase(proxy.getFileType()))
										{
											// atleast one ref to physical file available
											found = true;
										}
									}
								}
							}
						}
                        else if ("IncomingFile".equals(type)) {
						    // Incoming files qualify on the proxy-with-URL rule alone.
						    Collection raw = elements.getElementsOfType("IncomingFile", parameters);

							if ((raw!=null)&&!raw.isEmpty()) {
								Iterator list = raw.iterator();

								while (list.hasNext()&&!found) {
									String identifier = (String)list.next();

									IncomingFile file;
									file = IncomingFileUtil.getLocalHome().findByPrimaryKey(identifier);
									FileProxy proxy = file.getTheFileProxy();
									
									if (proxy!=null && proxy.getUrl()!=null) {
										// atleast one ref to physical file available
										found = true;
									}
								}
							}
						}
                        else if ("ImpFile".equals(type)) {
						    // The "ImpFile" input type reads Imposition elements and applies the
						    // proxy-with-URL rule.
						    Collection raw = elements.getElementsOfType("Imposition", parameters);

							if ((raw!=null)&&!raw.isEmpty()) {
								Iterator list = raw.iterator();

								while (list.hasNext()&&!found) {
									String identifier = (String)list.next();

									Imposition file;
									file = ImpositionUtil.getLocalHome().findByPrimaryKey(identifier);
									FileProxy proxy = file.getTheFileProxy();
									
									if (proxy!=null && proxy.getUrl()!=null) {
										// atleast one ref to physical file available
										found = true;
									}
								}
							}
						}
						else if ("ProofFile".equals(type)) {
                            // The "ProofFile" input type reads ProofFileSet elements and applies
                            // the proxy-with-URL rule.
                            Collection raw = elements.getElementsOfType("ProofFileSet", parameters);

                            if ((raw!=null)&&!raw.isEmpty()) {
                                Iterator list = raw.iterator();

                                while (list.hasNext()&&!found) {
                                    String identifier = (String)list.next();

                                    ProofFileSet set = ProofFileSetUtil.getLocalHome().findByPrimaryKey(identifier);

                                    FileProxy proxy = set.getTheFileProxy();

									if (proxy!=null && proxy.getUrl()!=null) {
										// atleast one ref to physical file available
                                        found = true;
									}
                                }
                            }
                        }
                        else if ("PlateFile".equals(type)) {
                            // Unlike the other types, a ripped plate qualifies as soon as it has a
                            // proxy; the proxy's URL is not checked here.
                            Collection raw = elements.getElementsOfType("RippedPlate", parameters);

                            if ((raw!=null)&&!raw.isEmpty()) {
                                Iterator list = raw.iterator();

                                while (list.hasNext()&&!found) {
                                    String identifier = (String)list.next();

                                    RippedPlate ripped;
                                    ripped = RippedPlateUtil.getLocalHome().findByPrimaryKey(identifier);
                                    
                                    FileProxy proxy = ripped.getTheFileProxy();
                                    if (proxy!=null) {
                                        found = true;
                                    }
                                }
                            }
                        }
                        else if ("PlateFile.Tiff".equals(type)) {
                            Collection raw = elements.getElementsOfType("RippedPlate", parameters);

                            if ((raw!=null)&&!raw.isEmpty()) {
                                Iterator list = raw.iterator();
                                // Compared ignoring case, so a proxy type of "TIFF" or "Tiff" also
                                // matches; the URL is not checked.
                                String neededFileType = "tiff";
                                
                                while (list.hasNext()&&!found) {
                                    String identifier = (String)list.next();

                                    RippedPlate ripped;
                                    ripped = RippedPlateUtil.getLocalHome().findByPrimaryKey(identifier);
                                    
                                    FileProxy proxy = ripped.getTheFileProxy();
                                    if (proxy!=null) {
	                                    if (neededFileType.equalsIgnoreCase(proxy.getFileType())) 
	                                    {
	                                        found = true;
	                                    }
                                    }
                                }
                            }
                        }
                        else if ("PlateFile.Gri".equals(type)) {
                            Collection raw = elements.getElementsOfType("RippedPlate", parameters);

                            if ((raw!=null)&&!raw.isEmpty()) {
                                Iterator list = raw.iterator();
                                // Compared ignoring case against "gri"; as with tiff, only the
                                // proxy's file type matters, not its URL.
                                String neededFileType = "gri";
                                
                                while (list.hasNext()&&!found) {
                                    String identifier = (String)list.next();

                                    RippedPlate ripped;
                                    ripped = RippedPlateUtil.getLocalHome().findByPrimaryKey(identifier);
                                    
                                    FileProxy proxy = ripped.getTheFileProxy();
                                    if (proxy!=null) {
	                                    if (neededFileType.equalsIgnoreCase(proxy.getFileType())) 
	                                    {
	                                        found = true;
	                                    }
                                    }
                                }
                            }
                        }
					}

				    // The second argument is this bean's home name, the same string getTask stores
				    // in the Tasks it builds itself. At most one category is added per table key.
				    if (found) {
                        TaskCategory newCat = new TaskCategory(taskName, "com.dorviza.print.fasttrack.server.session.task.controller/DummyControllerService/Home");
					    tasks.add(newCat);
				    }
                }
            }

	    return tasks;
		}
		catch (Exception e) {
		    // Every exception from the scan, including finder failures, is wrapped with the job id
		    // and the selection's ids and type.
		    throw FastTrackException.createException(jobId,"Unable to retireve tasks for ids " + elements.getElementIds() + " of type " + elements.getElementType(),e);
		}
	}
	

    /**
     * True when a ticket named by getPreflightTicket is chained under the given ticket. Any
     * exception during the lookup yields false instead of propagating.
     */
    public boolean isPreflight(AT_TTicket ticket) {
        try {
            AT_TTicket preFlightTicket = FastTrackToolBox.getChainedTicket(ticket, getPreflightTicket());
            
            return (preFlightTicket!=null);
        }
        catch (Exception ex) {
            return false;
        }
    }

    /**
     * True when a ticket named by getAdd2ProofsTicket is chained under the given ticket; as with
     * isPreflight, any exception yields false.
     */
    public boolean isProof(AT_TTicket ticket) {
        try {
            AT_TTicket proofTicket = FastTrackToolBox.getChainedTicket(ticket, getAdd2ProofsTicket());
            
            return (proofTicket!=null);
        }
        catch (Exception ex) {
            return false;
        }
    }

    /**
     * Preflight is tested first, so a ticket that chains both names is labelled "Preflight".
     * createTickets uses this label as the name of each ticket it builds.
     */
    public String getTaskName(AT_TTicket ticket) {
        if (isPreflight(ticket)) {
            return "Preflight";
        }

        if (isProof(ticket)) {
            return "Proof";
        }

        return "Task";
    }

    /**
     * This bean never claims an application ticket through canControl.
     */
    public boolean canControl(String jobId, AT_TTicket ticket) throws FastTrackException {
        return false;
    }

    /**
     * Loads the selection's Page entities through the entity convertor and follows each page to
     * its layer, then to the layer's incoming file, then to that file's proxy URL. The HashSet
     * merges pages from the same file whenever the created URLs compare equal. A null anywhere
     * along that chain throws, and getTask wraps the exception.
     */
    private HashSet expandPagesToFiles(ElementSelection selection) throws Exception {
        HashSet files = new HashSet();
        Collection pages = selection.getElementsOfType("Page",new Hashtable());
        // A new convertor session bean is created through its local home on every call.
        Collection convertedPages = EntityConvertorServiceUtil.getLocalHome().create().loadEntitiesLocal(selection.getJobId(),"Page",pages);

        Iterator pagesIterator = convertedPages.iterator(); 

        while (pagesIterator.hasNext()) {
            Page page = (Page)pagesIterator.next();

            files.add( FastTrackToolBox.createUrl(page.getTheLayer().getTheIncomingFile().getTheFileProxy().getUrl()) );
        }

        return files;
    }

    /** 
     * @see DummyControllerService#getTask(String, ElementSelection, TaskCategory, String)
     */
    public Task getTask(String jobId, ElementSelection elements, TaskCategory category, String ticketName) throws FastTrackException {
        // Returns null when the ticket is unknown or no input can be found. Otherwise it builds
        // the Task from one of three paths: the category without a controller, the first delegate
        // controller that produces a task, or this bean's own scan of the ticket table.
        try {
            AT_TTicket ticket = LookupMgr.getTaskRetrieverLocal().loadApplicationTicket(jobId, ticketName);

            // A missing application ticket means no task, and no delegate is consulted.
            if (ticket==null) return null;

            // A category without a controller stands for an application ticket that is used
            // directly. Inputs come either from the explicit file selection or from the selected
            // pages.
            if (category.getController()==null) {
                //This is a special case:
                //  * no specific controller given
                //  * -> means application ticket is already available

                // If the selection is based on FileProxies simply reuse them as input, otherwise expand pages to FileProxies
                if (elements.getFileSelection()==null) {
                    // Only used when there is no file selection; each page contributes its
                    // incoming file's URL.
                    HashSet files = expandPagesToFiles(elements);

                    if (files.size()>0) {
                        // The empty variant carries no element tables and no "TaskName".
                        // createTickets therefore builds one ticket per file with no element links
                        // and no page correction.
                        return new Task(new Vector(files), ticket,"com.dorviza.print.fasttrack.server.session.task.controller/DummyControllerService/Home",new Hashtable());
                    }
                    else {
                        return null;
                    }
                }
                else {
                    //Get element to file mapping
                    Hashtable files = new Hashtable();

                    //Copy urls
                    Vector urls = (elements.getFileSelection() instanceof Vector ? (Vector)elements.getFileSelection() : new Vector(elements.getFileSelection()));
                    // File URLs and element ids are paired by position. Example: with 3 URLs and 2
                    // ids, only the first two URLs are mapped, but all 3 still become task inputs.
                    Vector ids = (elements.getElementIds() instanceof Vector ? (Vector)elements.getElementIds() : new Vector(elements.getElementIds()));

                    for ( int i=0; i<Math.min(urls.size(), ids.size()); i++ ) {
                        // Hashtable rejects null keys and values, so a null URL or id in the
                        // paired range throws here and is wrapped below.
                        files.put(urls.elementAt(i), ids.elementAt(i));
                    }

                    //Register mapping in variant
                    Hashtable variant = new Hashtable();
                    // The mapping is stored under the selection's element type. createTickets
                    // reads only the "NormalizedFile", "IncomingFile", "Imposition",
                    // "ProofFileSet" and "Plate" tables, so mappings under any other type name do
                    // not reach the tickets.
                    variant.put(elements.getElementType(), files);

                    return new Task(urls, ticket,"com.dorviza.print.fasttrack.server.session.task.controller/DummyControllerService/Home",variant);
                }
            }
            else {
                // Delegates are asked in a fixed order: normalize, fast variants, impose proof,
                // page proof, rip, approval. The first one that claims the ticket and returns a
                // non-null task wins; a claiming delegate that returns null lets the next one try.
                if (LookupMgr.getNormalizeControllerLocal().canControl(jobId,ticket)) {

                    Task task = LookupMgr.getNormalizeControllerLocal().getTask(jobId, elements, category, ticketName);

                    if (task!=null) return task;
                }

                if (LookupMgr.getFastVariantsControllerLocal().canControl(jobId,ticket)) {

                    Task task = LookupMgr.getFastVariantsControllerLocal().getTask(jobId, elements, category, ticketName);

                    if (task!=null) return task;
                }

                if (LookupMgr.getImposeProofControllerLocal().canControl(jobId,ticket)) {

                    Task task = LookupMgr.getImposeProofControllerLocal().getTask(jobId, elements, category, ticketName);

                    if (task!=null) return task;
                }

                if (LookupMgr.getPageProofControllerLocal().canControl(jobId,ticket)) {

                    Task task = LookupMgr.getPageProofControllerLocal().getTask(jobId, elements, category, ticketName);

                    if (task!=null) return task;
                }

                if (LookupMgr.getRipControllerLocal().canControl(jobId,ticket)) {

                    Task task = LookupMgr.getRipControllerLocal().getTask(jobId, elements, category, ticketName);

                    if (task!=null) return task;
                }

                if (LookupMgr.getApprovalControllerLocal().canControl(jobId,ticket)) {

                    Task task = LookupMgr.getApprovalControllerLocal().getTask(jobId, elements, category, ticketName);

                    if (task!=null) return task;
                }

                //fall back naar standaard file met juiste input type: (: bvb convert to PDFSC)
                if (!"PageSlotLayer".equals(elements.getElementType()) &&
                    !"Book".equals(elements.getElementType()) &&
                    !"ImpositionLayer".equals(elements.getElementType()) &&
                    !"Plate".equals(elements.getElementType()) &&
                    "Separation".equals(elements.getElementType()))
                {
                }

                // Fallback: this bean builds the task itself for the table entry whose value
                // equals the ticket's TaskName. From here on the ticketName parameter is reused
                // for table values, so the catch message reports the last value examined.
                Hashtable tickets = getTickets();

                Enumeration e = tickets.keys();

                while (e.hasMoreElements()) {
                    String typeName = (String)e.nextElement();
                    Vector inputTypes = getInputTypes(typeName);

                    if ((inputTypes!=null)&& !inputTypes.isEmpty()) {
                        ticketName = (String)tickets.get(typeName);

						// Example: a ticket whose TaskName is "PreflightTask" matches only the key
						// "Preflight"; every other entry is skipped.
						if (!ticketName.equals(ticket.TaskName())) {
							continue;
						}

                        // Per-entry accumulators: urls become the task inputs, and variant records
                        // where each URL came from so that createTickets can link the elements
                        // back.
                        Hashtable parameters = getConversionParameters(typeName);
                        Vector urls = new Vector();
                        Hashtable variant = new Hashtable();

                        // Stores the table key, not the ticket name; createTickets passes this key
                        // to allowsMultipleInput.
                        variant.put("TaskName", typeName);

                        Iterator types = inputTypes.iterator();

                        // Unlike getTaskCategories, this loop does not stop at the first hit.
                        // Every usable element of every input type is added to the same urls list
                        // and variant.
                        while (types.hasNext()) {
                            String type = (String)types.next();

                            if ("NormalizedFile".equals(type)) {
                                Collection raw = elements.getElementsOfType("NormalizedFile", parameters);

                                if ((raw!=null)&&!raw.isEmpty()) {
                                    Iterator list = raw.iterator();

                                    while (list.hasNext()) {
                                        String identifier = (String)list.next();

                                        NormalizedFile file = NormalizedFileUtil.getLocalHome().findByPrimaryKey(identifier);

                                        FileProxy proxy = file.getTheFileProxy();

                                        // Same acceptance rule as in getTaskCategories, but here
                                        // every accepted file is turned into an input URL.
                                        if (proxy!=null && proxy.getUrl()!=null) {
                                            BG_TURL url = new BG_TURL(proxy.getUrl());
                                            urls.addElement(url);

                                            // The "NormalizedFile" sub-table maps URL to entity id
                                            // and is created on first use. The Pdfsc and Grs
                                            // branches write to the same sub-table, so a repeated
                                            // URL keeps only the last id stored for it.
                                            Hashtable files = (Hashtable)variant.get("NormalizedFile");
                                            if (files==null) {
                                                files = new Hashtable();
                                                variant.put("NormalizedFile", files);
                                            }

                                            files.put(url,file.getId());
                                        }
                                        else {
                                            // no ref to physical file available...
                                            // ignore this normalizedFile as a possible input
                                        }
                                    }
                                }
                            }
                            else if ("Page".equals(type) || "PageSlot".equals(type)) {
                                // "File2Page" is built once. If both Page and PageSlot appear
                                // among the input types, only the first one processed fills it.
                                if (variant.containsKey("File2Page")) {
                                    continue;
                                }

                                Collection pages;
                                if ("Page".equals(type)) {
                                    pages = elements.getElementsOfType("Page", parameters);
                                }
                                else {
                                    Collection slots = elements.getElementsOfType("PageSlotLayer", parameters);

                                    // Slot ids are converted into page ids, with a null parameter
                                    // table, so the loop below handles both types the same way.
                                    pages = LookupMgr.getEntityConvertorLocal().convert(jobId, slots,
                                                "PageSlotLayer", "Page",null);
                                }

                                if ((pages!=null)&&!pages.isEmpty()) {
                                    // The first usable page's file becomes the main file; only its
                                    // page names end up in "Pagelist".
                                    BG_TURL mainUrl = null;
                                    Hashtable pagelists = new Hashtable();

                                    Iterator list = pages.iterator();

                                    while (list.hasNext()) {
                                        String identifier = (String)list.next();

                                        Page page = PageUtil.getLocalHome().findByPrimaryKey(identifier);

                                        NormalizedFile file = page.getTheNormalizedFile();
                                        if (file!=null) {
                                            // ensure that the page ref to a normalizedFile is actually filled-in as well
                                            // (page can be created and commit occured, but still normalization
                                            // taken place [this ref is created by normalization]
                                            String normName = page.getNormalizedPageName();
                                            if (normName!=null) {
                                                FileProxy proxy = file.getTheFileProxy();

                                                if (proxy!=null && proxy.getUrl()!=null) {
                                                    BG_TURL url = new BG_TURL(proxy.getUrl());

                                                    if (mainUrl==null) {
                                                        mainUrl = url;
                                                    }

                                                    // Groups normalized page names by file URL, and a
                                                    // URL is added to the inputs only the first time it
                                                    // is seen. Example: pages n1 and n2 in file A and n3
                                                    // in file B give pagelists {A:[n1,n2], B:[n3]}, urls
                                                    // [A,B] and mainUrl A.
                                                    Vector pageNames = (Vector)pagelists.get(url);
                                                    if (pageNames==null) {
                                                        pageNames = new Vector();
                                                        pagelists.put(url, pageNames);
                                                        urls.addElement(url);
                                                    }
                                                    // The normalized page name, not the page id, is
                                                    // recorded. createTickets compares these names with
                                                    // each page's normalized name.
                                                    pageNames.addElement(page.getNormalizedPageName());
                                                }
                                                else {
                                                    // no ref to physical file available...
                                                    // ignore this normalizedFile as a possible input
                                                }
                                            }
                                            else {
                                                // no normalized pages available yet in this file...
                                                // ignore this normalizedFile as a possible input

                                                // TODO: qqq !! should just add only those pages for which normalization IS available ?!
                                            }
                                        }
                                    }

                                    // With no usable page, neither "File2Page" nor "Pagelist" is
                                    // stored, and the loop moves on to the next input type.
                                    if (mainUrl==null) {
                                        continue;
                                    }

                                    variant.put("File2Page", pagelists);
                                    // The main file's page names are turned into one page-list
                                    // value. createTickets compares that value with the ticket's
                                    // current selection to detect changes.
                                    variant.put("Pagelist", LookupMgr.getPageManagerLocal().pageNumbers2pagelist(jobId,
                                                                    (Vector)pagelists.get(mainUrl)));
                                }
                            }
                            else if ("NormalizedFile.Pdfsc".equals(type)) {
                                // Same as the NormalizedFile branch, except that only proxies
                                // whose file type equals "PDFSC", ignoring case, become inputs.
                                Collection raw = elements.getElementsOfType("NormalizedFile", parameters);

                                if ((raw!=null)&&!raw.isEmpty()) {
                                    Iterator list = raw.iterator();

                                    while (list.hasNext()) {
                                        String identifier = (String)list.next();

                                        NormalizedFile file;
                                        file = NormalizedFileUtil.getLocalHome().findByPrimaryKey(identifier);

                                        FileProxy proxy = file.getTheFileProxy();

                                        if (proxy!=null && proxy.getUrl()!=null) {
                                            if ("PDFSC".equalsIgnoreCase(proxy.getFileType()))
                                            {
                                                BG_TURL url = new BG_TURL(proxy.getUrl());
                                                urls.addElement(url);

                                                Hashtable files = (Hashtable)variant.get("NormalizedFile");
                                                if (files==null) {
                                                    files = new Hashtable();
                                                    variant.put("NormalizedFile", files);
                                                }

                                                files.put(url,file.getId());
                                            }
                                        }
                                        else {
                                            // no ref to physical file available...
                                            // ignore this normalizedFile as a possible input
                                        }
                                    }
                                }
                            }
                            else if ("NormalizedFile.Grs".equals(type)) {
                                // Same as the Pdfsc branch, but filtered on file type "GRS",
                                // ignoring case; matches go into the shared "NormalizedFile"
                                // sub-table.
                                Collection raw = elements.getElementsOfType("NormalizedFile", parameters);

                                if ((raw!=null)&&!raw.isEmpty()) {
                                    Iterator list = raw.iterator();

                                    while (list.hasNext()) {
                                        String identifier = (String)list.next();

                                        NormalizedFile file;
                                        file = NormalizedFileUtil.getLocalHome().findByPrimaryKey(identifier);

                                        FileProxy proxy = file.getTheFileProxy();

                                        if (proxy!=null && proxy.getUrl()!=null) {
                                            if ("GRS".equalsIgnoreCase(proxy.getFileType()))
                                            {
                                                BG_TURL url = new BG_TURL(proxy.getUrl());
                                                urls.addElement(url);

                                                Hashtable files = (Hashtable)variant.get("NormalizedFile");
                                                if (files==null) {
                                                    files = new Hashtable();
                                                    variant.put("NormalizedFile", files);
                                                }

                                                files.put(url,file.getId());
                                            }
                                        }
                                        else {
                                            // no ref to physical file available...
                                            // ignore this normalizedFile as a possible input
                                        }
                                    }
                                }
                            }
                            else if ("IncomingFile".equals(type)) {
                                // Incoming files are mapped URL to id under "IncomingFile";
                                // createTickets also turns these ids into page links.
                                Collection raw = elements.getElementsOfType("IncomingFile", parameters);

                                if ((raw!=null)&&!raw.isEmpty()) {
                                    Iterator list = raw.iterator();

                                    while (list.hasNext()) {
                                        String identifier = (String)list.next();

                                        IncomingFile file = IncomingFileUtil.getLocalHome().findByPrimaryKey(identifier);
                                        FileProxy proxy = file.getTheFileProxy();

                                        if (proxy!=null && proxy.getUrl()!=null) {
                                            BG_TURL url = new BG_TURL(proxy.getUrl());
                                            urls.addElement(url);

                                            Hashtable files = (Hashtable)variant.get("IncomingFile");
                                            if (files==null) {
                                                files = new Hashtable();
                                                variant.put("IncomingFile", files);
                                            }

                                            files.put(url,file.getId());
                                        }
                                        else {
                                            // no ref to physical file available...
                                            // ignore this normalizedFile as a possible input
                                        }
                                    }
                                }
                            }
                            else if ("ImpFile".equals(type)) {
                                // Impositions are mapped URL to id under "Imposition";
                                // createTickets turns them into PageSlotLayer links.
                                Collection raw = elements.getElementsOfType("Imposition", parameters);

                                if ((raw!=null)&&!raw.isEmpty()) {
                                    Iterator list = raw.iterator();

                                    while (list.hasNext()) {
                                        String identifier = (String)list.next();

                                        Imposition file = ImpositionUtil.getLocalHome().findByPrimaryKey(identifier);
                                        FileProxy proxy = file.getTheFileProxy();

                                        if (proxy!=null && proxy.getUrl()!=null) {
                                            BG_TURL url = new BG_TURL(proxy.getUrl());
                                            urls.addElement(url);

                                            Hashtable files = (Hashtable)variant.get("Imposition");
                                            if (files==null) {
                                                files = new Hashtable();
                                                variant.put("Imposition", files);
                                            }

                                            files.put(url,file.getId());
                                        }
                                        else {
                                            // no ref to physical file available...
                                            // ignore this file as a possible input
                                        }
                                    }
                                }
                            }
                            else if ("ProofFile".equals(type)) {
                                Collection raw = elements.getElementsOfType("ProofFileSet", parameters);

                                if ((raw!=null)&&!raw.isEmpty()) {
                                    Iterator list = raw.iterator();

                                    while (list.hasNext()) {
                                        String identifier = (String)list.next();

                                        ProofFileSet set = ProofFileSetUtil.getLocalHome().findByPrimaryKey(identifier);
                                        FileProxy proxy = set.getTheFileProxy();

                                        if (proxy!=null && proxy.getUrl()!=null) {
                                            BG_TURL url = new BG_TURL(proxy.getUrl());

                                            // A URL already present in urls, from this branch or
                                            // an earlier one, is skipped entirely, so only the
                                            // first proof set reaching that URL records anything
                                            // for it.
                                            if ((url!=null)&&!urls.contains(url)) {
                                                urls.addElement(url);

                                                Hashtable files = (Hashtable)variant.get("ProofFileSet");
                                                if (files==null) {
                                                    files = new Hashtable();
                                                    variant.put("ProofFileSet", files);
                                                }

                                                // Each URL maps to a set of proof file set ids, not
                                                // to a single id, because createTickets adds whole
                                                // collections from this table.
                                                HashSet proofFileSet = (HashSet)files.get(url);
                                                if (proofFileSet==null) {
                                                    proofFileSet = new HashSet();
                                                    files.put(url,proofFileSet);
                                                }

                                                // Collects the ids of every proof file set linked to
                                                // the proxy, not only the selected one, so a shared
                                                // file pulls all of its sets into the ticket.
                                                Collection proofFileSetIds = proxy.getTheProofFileSet();
                                                Iterator proofFileSetIdsIt = proofFileSetIds.iterator();

                                                while (proofFileSetIdsIt.hasNext()) {
                                                    ProofFileSet fileSet = (ProofFileSet)proofFileSetIdsIt.next();
                                                    proofFileSet.add(fileSet.getId());
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            else if ("PlateFile".equals(type)) {
                                Collection raw = elements.getElementsOfType("RippedPlate", parameters);

                                if ((raw!=null)&&!raw.isEmpty()) {
                                    Iterator list = raw.iterator();

                                    while (list.hasNext()) {
                                        String identifier = (String)list.next();

                                        RippedPlate ripped = RippedPlateUtil.getLocalHome().findByPrimaryKey(identifier);

                                        // A ripped plate without a proxy is skipped; the proxy is
                                        // then fetched again for use below.
                                        if (ripped.getTheFileProxy()==null) continue;

                                        FileProxy proxy = ripped.getTheFileProxy();

                                        if (proxy.getUrl()!=null) {
                                            BG_TURL url = new BG_TURL(proxy.getUrl());

                                            if ((url!=null)&&!urls.contains(url)) {
                                                urls.addElement(url);

                                                Hashtable files = (Hashtable)variant.get("Plate");
                                                if (files==null) {
                                                    files = new Hashtable();
                                                    variant.put("Plate", files);
                                                }

                                                // The id stored is that of the plate owning the
                                                // ripped plate, which is why the sub-table is keyed
                                                // "Plate".
                                                files.put(url,ripped.getThePlate().getId());
                                            }
                                        }
                                    }
                                }
                            }
                            else if ("PlateFile.Tiff".equals(type)) {
                                // Same as the PlateFile branch, but a proxy qualifies only if its
                                // file type equals "tiff", ignoring case, and it has a URL.
                                Collection raw = elements.getElementsOfType("RippedPlate", parameters);

                                if ((raw!=null)&&!raw.isEmpty()) {
                                    Iterator list = raw.iterator();

                                    while (list.hasNext()) {
                                        String identifier = (String)list.next();

                                        RippedPlate ripped = RippedPlateUtil.getLocalHome().findByPrimaryKey(identifier);

                                        if (ripped.getTheFileProxy()==null) continue;

                                        FileProxy proxy = ripped.getTheFileProxy();
                                        String neededFileType = "tiff";
                                            
                                        if (proxy.getUrl()!=null &&  neededFileType.equalsIgnoreCase(proxy.getFileType())) {
                                            BG_TURL url = new BG_TURL(proxy.getUrl());

                                            if ((url!=null)&&!urls.contains(url)) {
                                                urls.addElement(url);

                                                Hashtable files = (Hashtable)variant.get("Plate");
                                                if (files==null) {
                                                    files = new Hashtable();
                                                    variant.put("Plate", files);
                                                }

                                                files.put(url,ripped.getThePlate().getId());
                                            }
                                        }
                                    }
                                }
                            }
                            else if ("PlateFile.Gri".equals(type)) {
                                // Same as the PlateFile branch, but a proxy qualifies only if its
                                // file type equals "gri", ignoring case, and it has a URL.
                                Collection raw = elements.getElementsOfType("RippedPlate", parameters);

                                if ((raw!=null)&&!raw.isEmpty()) {
                                    Iterator list = raw.iterator();

                                    while (list.hasNext()) {
                                        String identifier = (String)list.next();

                                        RippedPlate ripped = RippedPlateUtil.getLocalHome().findByPrimaryKey(identifier);

                                        if (ripped.getTheFileProxy()==null) continue;

                                        FileProxy proxy = ripped.getTheFileProxy();
                                        String neededFileType = "gri";
                                            
                                        if (proxy.getUrl()!=null &&  neededFileType.equalsIgnoreCase(proxy.getFileType())) {
                                            BG_TURL url = new BG_TURL(proxy.getUrl());

                                            if ((url!=null)&&!urls.contains(url)) {
                                                urls.addElement(url);

                                                Hashtable files = (Hashtable)variant.get("Plate");
                                                if (files==null) {
                                                    files = new Hashtable();
                                                    variant.put("Plate", files);
                                                }

                                                files.put(url,ripped.getThePlate().getId());
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // The matching entry's task is returned as soon as it has at least one
                        // URL. With no URLs the scan continues, and null is returned if no later
                        // entry matches.
                        if (!urls.isEmpty()) {
                            return new Task(urls, ticket,"com.dorviza.print.fasttrack.server.session.task.controller/DummyControllerService/Home",variant);
                        }
                    }
                }

                return null;
            }
        }
        catch (Exception e) {
            // Finder, convertor and page-manager failures in any path are all wrapped here with
            // the job id.
            throw FastTrackException.createException(jobId,"Unable to retireve task for ticket '" + ticketName + "'",e);
        }
    }

    /** 
     * @see DummyControllerService#createTickets(String, Task)
     */
    public Collection createTickets(String jobId, Task task) throws FastTrackException {
        // Builds tickets from a Task, normally one produced by getTask: a single ticket when the
        // variant's TaskName allows multiple input, otherwise one ticket per input file. Each
        // ticket is linked to the element ids recorded in the variant and gets its device and
        // configuration filled in.
        try {
            Vector tickets = new Vector();

            // Each of these is null when getTask did not record that kind of input, and every use
            // below checks for null first.
            Hashtable nfFiles = (Hashtable)task.getVariant().get("NormalizedFile");
            Hashtable inFiles = (Hashtable)task.getVariant().get("IncomingFile");
            Hashtable impFiles = (Hashtable)task.getVariant().get("Imposition");
            Hashtable pSets = (Hashtable)task.getVariant().get("ProofFileSet");
            Hashtable plates = (Hashtable)task.getVariant().get("Plate");
            Hashtable file2Page = (Hashtable)task.getVariant().get("File2Page");
            String pagelist = (String)task.getVariant().get("Pagelist");

            String taskName = (String)task.getVariant().get("TaskName");
            if (allowsMultipleInput(taskName)) { //Controllers can have only one input or multiple ..., here we only support creation of one ticket with multiple input..
                // One ticket for the whole task, labelled Preflight, Proof or Task according to
                // the application ticket.
                FastTrackTicket ftTicket = new FastTrackTicket(getTaskName(task.getTicket()));

                ftTicket.setTicket(task.createTicket());
                // The single ticket receives every input file of the task at once.
                ftTicket.getTicket().SetInputs(task.getInputFiles());

                //Collect all elements...
                if (nfFiles!=null) {
                    // Normalized file ids are expanded into both their pages and their incoming
                    // files, so the ticket links to the whole chain.
                    Collection elements = LookupMgr.getEntityConvertorLocal().convert(jobId,
                                            nfFiles.values(), "NormalizedFile", "Page",new Hashtable());
                    ftTicket.addElements("Page", elements);

                    elements = LookupMgr.getEntityConvertorLocal().convert(jobId,
                                            nfFiles.values(), "NormalizedFile", "IncomingFile",new Hashtable());
                    ftTicket.addElements("IncomingFile", elements);
                }

                if (inFiles!=null) {
                    Collection elements = LookupMgr.getEntityConvertorLocal().convert(jobId,
                                            inFiles.values(), "IncomingFile", "Page",new Hashtable());
                    ftTicket.addElements("Page", elements);

                    // The incoming file ids themselves are linked, in addition to the pages
                    // converted from them.
                    ftTicket.addElements("IncomingFile", inFiles.values());
                }

                if (impFiles!=null) {
                    Collection elements = LookupMgr.getEntityConvertorLocal().convert(jobId,
                                            impFiles.values(), "Imposition", "PageSlotLayer",new Hashtable());
                    ftTicket.addElements("PageSlotLayer", elements);

                    // Imposition ids are linked directly, together with the PageSlotLayers
                    // converted from them.
                    ftTicket.addElements("Imposition", impFiles.values());
                }

                // Each value is the set of proof file set ids recorded per URL in getTask, so
                // whole collections are added.
                if (pSets!=null) {
                    Enumeration e = pSets.elements();
                    while (e.hasMoreElements()) {
                        ftTicket.addElements("ProofFileSet", (Collection)e.nextElement());
                    }
                }

                if (plates!=null) {
                    ftTicket.addElements("Plate", plates.values());
                }

                // Page handling runs only for tasks whose inputs came from pages or page slots,
                // because only that branch of getTask stores both entries.
                if (file2Page!=null && pagelist!=null) {

	                // Set the pages which need to be normalized
	                AT_TTicket ticket = ftTicket.getTicket();

		    String pageSelectionType;
		    Object pageSelection;
		    Vector pages = null;

		    // With the type fixed to "PageRange", a Vector PageSelection parameter on the new
		    // ticket is converted by the page manager into page numbers. Any other value leaves
		    // pages null, and then no page is filtered out.
		    pageSelectionType = "PageRange";
		    pageSelection = ticket.Parameters().get("PageSelection");

		    if ("PageRange".equals(pageSelectionType))
		    {
			    if ((pageSelection != null) && (pageSelection instanceof Vector))
			    {
				    pages = LookupMgr.getPageManagerLocal().pageRange2pageNumbers(jobId,(Vector)pageSelection);
			    }
		    }
		    else if ("Pagelist".equals(pageSelectionType))
		    {
			    if ((pageSelection != null) && (pageSelection instanceof String))
			    {
				    pages = LookupMgr.getPageManagerLocal().pagelist2pageNumbers(jobId,(String)pageSelection);
			    }
		    }
		    else
		    {
			    if ((pageSelection != null) && (pageSelection instanceof Vector))
			    {
				    pages = ((Vector) pageSelection);
			    }
		    }

		    // Logged at trace level only, so the chosen pages can be checked without affecting the
		    // tickets.
		    logger.trace("-- pages: " + pages);

	                    Vector inputs = task.getInputFiles();
	                    Iterator files = inputs.iterator();
						BG_TURL inputFile;
						
	                    while (files.hasNext()) 
	                    {
							inputFile = (BG_TURL)files.next();
							
	                        // Every proxy registered for this job and URL is visited, but only
	                        // proxies linked to a normalized file contribute pages.
	                        Collection fileProxies = FileProxyUtil.getLocalHome().findByJidUrl(jobId,inputFile.toString());
	
	                        Iterator fileProxiesIt = fileProxies.iterator();
	                        while (fileProxiesIt.hasNext()) {
	                            FileProxy proxy = ((FileProxy)fileProxiesIt.next());
	                            NormalizedFile normFile = proxy.getTheNormalizedFile(); 
	                            
	                            if (normFile==null) continue;
	                            
	                            Collection pgs = normFile.getThePage();
	                            Iterator pgsIt = pgs.iterator();
	                            while (pgsIt.hasNext()) 
	                            {
	                                Page page = (Page)pgsIt.next();
	    							
	    							// The filter compares normalized page names; with pages null,
	    							// every page of the file is linked.
	    							if (pages!=null && !pages.contains(page.getNormalizedPageName())) {
	    								//When pages are specified, we only keep the ones that will be normalized...
	    								continue;
	    							}
	    							
	                                // page found... now check if in our input files...
	                                ftTicket.addElement("Page",page.getId());
	                            }
	                        }
	                    }

	                } // if file2Page...
					
	            // Called after all inputs and elements are set, just before the ticket is added to
	            // the result.
	            LookupMgr.getTaskRetrieverLocal().fillDeviceAndConfiguration(jobId, ftTicket.getTicket());

                tickets.addElement(ftTicket);
            }
            else {
                // One ticket per input file; the element tables are looked up by that file's URL.
                Vector files = task.getInputFiles();
                Iterator it = files.iterator();
                while (it.hasNext()) {
                    BG_TURL file = (BG_TURL)it.next();
                    FastTrackTicket ftTicket = new FastTrackTicket(getTaskName(task.getTicket()));

                    ftTicket.setTicket(task.createTicket());

                    //We only set one file per ticket...
                    ftTicket.getTicket().Inputs().clear();
                    ftTicket.getTicket().Inputs().addElement(file);

                    //TODO: these lookups should be replaced with a single one. But how does it help?
                    //Add element to ticket
                    if (nfFiles!=null && nfFiles.containsKey(file)) {
                        String interMediateKey = (String)nfFiles.get(file);

                        Collection elements = LookupMgr.getEntityConvertorLocal().convert(jobId,
                                                interMediateKey, "NormalizedFile", "Page",new Hashtable());
                        ftTicket.addElements("Page", elements);

                        elements = LookupMgr.getEntityConvertorLocal().convert(jobId,
                                                interMediateKey, "NormalizedFile", "IncomingFile",new Hashtable());
                        ftTicket.addElements("IncomingFile", elements);
                    }

                    if (inFiles!=null && inFiles.containsKey(file)) {
                        String interMediateKey = (String)inFiles.get(file);

                        Collection elements = LookupMgr.getEntityConvertorLocal().convert(jobId,
                                                interMediateKey, "IncomingFile", "Page",new Hashtable());
                        ftTicket.addElements("Page", elements);

                        // The incoming file id is linked directly, together with the pages
                        // converted from it.
                        ftTicket.addElement("IncomingFile", interMediateKey);
                    }

                    if (impFiles!=null && impFiles.containsKey(file)) {
                        String interMediateKey = (String)impFiles.get(file);

                        Collection elements = LookupMgr.getEntityConvertorLocal().convert(jobId,
                                                interMediateKey, "Imposition", "PageSlotLayer",new Hashtable());
                        ftTicket.addElements("PageSlotLayer", elements);
                    }

                    //When there are proofs get identifier and add it to ticket
                    if (pSets!=null && pSets.containsKey(file)) {
                        // The value is the set of proof file set ids recorded for this URL.
                        ftTicket.addElements("ProofFileSet",(Collection) pSets.get(file));
                    }

                    //Add plate
                    if (plates!=null && plates.containsKey(file)) {
                        // The value is the owning plate's id, as stored by the plate branches of
                        // getTask.
                        ftTicket.addElement("Plate",(String) plates.get(file));
                    }

                    // Corrects the page selection for this one file. The default is the file's own
                    // pages from "File2Page"; if the ticket's selection no longer matches the
                    // recorded "Pagelist", the ticket's selection is used instead.
                    if (file2Page!=null && pagelist!=null) {

                        // Correct the pages for the current file

                        AT_TTicket atTicket = task.getTicket();

                        // base pages/selection off the one in the ticket.
                        String pageSelectionType = "PageRange";
                        String pageSelectionParam = "PageSelection";
                        // Read from the task's application ticket, whose selection is what
                        // "Pagelist" was compared against; the result is written into the new
                        // per-file ticket further down.
                        Object pageSelectionValue = atTicket.Parameters().get(pageSelectionParam);

                        // These are normalized page names recorded by getTask for this file; a
                        // file not in the table gives null.
                        Vector pages = (Vector)file2Page.get(file); // these are NORMALIZED page names.

                        // Example: if Pagelist is "1-4" and the ticket's range converts to "1-4",
                        // this file keeps its own pages. If it converts to "1-2", a warning is
                        // logged and the pages of the new range replace this file's pages. If
                        // there is no Vector selection at all, pages becomes null.
                        if ("PageRange".equals(pageSelectionType)) {
                            // when a ticket has PageSelection = 'Range' but no Ids known yet... do nothing...
                            if  (((pageSelectionValue == null) || !(pageSelectionValue instanceof Vector)) ||
                                 !pagelist.equals(LookupMgr.getPageManagerLocal().pageRange2pagelist(jobId,(Vector)pageSelectionValue)))
                            {
                                // selection has changed via the UI... -> use the new selection !

                                logger.warn("PageSelection changed: " + pagelist + " versus " + pageSelectionValue);
                                pages = ((pageSelectionValue != null) && (pageSelectionValue instanceof Vector)) ?
                                        LookupMgr.getPageManagerLocal().pageRange2pageNumbers(jobId,(Vector)pageSelectionValue) :
                                        null;
                            }
                        }
                        else if ("Pagelist".equals(pageSelectionType)) {
                            // when a ticket has PageSelection = 'Pagelist' but no Ids known yet... do nothing...
                            if  (!pagelist.equals(pageSelectionValue))
                            {
                                // selection has changed via the UI... -> use the new selection !

                                logger.warn("PageSelection changed: " + pagelist + " versus " + pageSelectionValue);
                                // In this branch a String selection is compared directly with
                                // Pagelist; on a mismatch the string is parsed into page numbers,
                                // or pages becomes null for a non-string value.
                                pages = ((pageSelectionValue != null) && (pageSelectionValue instanceof String)) ?
                                        LookupMgr.getPageManagerLocal().pagelist2pageNumbers(jobId,(String)pageSelectionValue) :
                                        null;
                            }
                        }
                        else {
                            // when a ticket has PageSelection = '[Ids]' but no Ids known yet... do nothing...
                            if ( ((pageSelectionValue == null) || !(pageSelectionValue instanceof Vector))  ||
                                 !pagelist.equals(LookupMgr.getPageManagerLocal().pageNumbers2pagelist(jobId,(Vector)pageSelectionValue)) )
                            {
                                // selection has changed via the UI... -> use the new selection !

                                logger.warn("PageSelection changed: " + pagelist + " versus " + pageSelectionValue);
                                // In this branch the Vector itself is the list of page numbers; it
                                // is compared through its page-list form and used as it stands on
                                // a mismatch.
                                pages = ((pageSelectionValue != null) && (pageSelectionValue instanceof Vector)) ?
                                    (Vector)pageSelectionValue :
                                    null;
                            }
                        }

                        logger.trace("-- file: " + file);
                        logger.trace("-- pages: " + pages);

                        // From here the new ticket is updated. A null pages value leaves its
                        // PageSelection parameter as createTicket set it.
                        atTicket = ftTicket.getTicket();
                        if ("PageRange".equals(pageSelectionType)) {
                            if (pages!=null) {
                                // The chosen pages are turned back into a range so the parameter
                                // keeps the same form it was read in.
                                atTicket.Parameters().put(pageSelectionParam,
                                        LookupMgr.getPageManagerLocal().pageNumbers2pageRange(jobId,pages));
                            }
                        }
                        else if ("Pagelist".equals(pageSelectionType)) {
                            if (pages!=null) {
                                atTicket.Parameters().put(pageSelectionParam,
                                        LookupMgr.getPageManagerLocal().pageNumbers2pagelist(jobId,pages));
                            }
                        }
                        else {
                            if (pages!=null) {
                                atTicket.Parameters().put(pageSelectionParam, pages);
                            }
                        }

                        // For task manager: add links to the pages for the selected files/pages.
                        Collection fileProxies = FileProxyUtil.getLocalHome().findByJidUrl(jobId,file.toString());

                        // Same page linking as in the single-ticket path, but the filter uses this
                        // file's corrected pages.
                        Iterator fileProxiesIt = fileProxies.iterator();
                        while (fileProxiesIt.hasNext()) {
                            FileProxy proxy = ((FileProxy)fileProxiesIt.next());
                            NormalizedFile normFile = proxy.getTheNormalizedFile();

                            if (normFile==null) continue;

                            Collection pgs = normFile.getThePage();
                            Iterator pgsIt = pgs.iterator();
                            while (pgsIt.hasNext()) {
                                Page page = (Page)pgsIt.next();

                                // Pages of this file that fall outside the selection are not
                                // linked to the ticket.
                                if (pages!=null && !pages.contains(page.getNormalizedPageName())) {
                                    //When pages are specified, we only keep the ones that will be normalized...
                                    continue;
                                }

                                // page found... now check if in our input files...
                                ftTicket.addElement("Page",page.getId());
                            }
                        }
                    }

                    // Called once per ticket, after its input, elements and page selection are
                    // final.
                    LookupMgr.getTaskRetrieverLocal().fillDeviceAndConfiguration(jobId, ftTicket.getTicket());

                    tickets.addElement(ftTicket);
                }
            }

            // The result is empty when the task has no input files and does not allow multiple
            // input.
            return tickets;
        }
        catch (Exception e) {
            // Any failure aborts the whole call, so no partial list of tickets is returned.
            throw FastTrackException.createException(jobId,"Unable to create tickets for task " + task,e);
        }
    }

    /**
     * No setup is needed because the bean keeps no per-client state beyond the session context.
     */
    public void ejbCreate() throws CreateException {
    }

    public void ejbPostCreate() throws CreateException {
    }

    /**
     * @see SessionBean#ejbRemove()
     */
    public void ejbRemove() {
    }

    /**
     * @see SessionBean#ejbPassivate()
     */
    public void ejbPassivate() {
    }

    /**
     * @see SessionBean#ejbActivate()
     */
    public void ejbActivate() {
    }

    /**
     * Set by the container through setSessionContext and returned by getSessionContext.
     */
    protected SessionContext iSessionContext = null;

    /**
     * @see SessionBean#setSessionContext(SessionContext)
     */
    public void setSessionContext(SessionContext context) {
        this.iSessionContext = context;
    }

    protected SessionContext getSessionContext() {
        return iSessionContext;
    }
}
