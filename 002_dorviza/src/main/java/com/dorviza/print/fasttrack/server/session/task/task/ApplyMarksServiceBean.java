/*
 * Runs the ApplyMarks task as a stateless EJB session bean: it turns each mark definition in the
 * task ticket into new SheetMark entities and attaches them to impositions, sheet sides, page
 * slots and sections. taskExecute picks one of two paths. If the inputs hold no Imposition, it
 * works on the selected plates (as sheet sides) and page slots and their sections. Otherwise it
 * works on each selected imposition and, in incremental mode, on its sub-elements that already
 * carry marks. In non-incremental mode the cleanMarks overloads remove existing marks before new
 * ones are added. Sections are built from print groups when none exist, and any failure is
 * rethrown through FastTrackException.rollbackAndCreateException using the stored session context.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.entity.BarCode;
import com.dorviza.print.fasttrack.server.entity.BarCodeUtil;
import com.dorviza.print.fasttrack.server.entity.CollateDefinition;
import com.dorviza.print.fasttrack.server.entity.CollateDefinitionUtil;
import com.dorviza.print.fasttrack.server.entity.FileProxy;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.PageSlot;
import com.dorviza.print.fasttrack.server.entity.PrintGroup;
import com.dorviza.print.fasttrack.server.entity.Section;
import com.dorviza.print.fasttrack.server.entity.SectionUtil;
import com.dorviza.print.fasttrack.server.entity.SheetMark;
import com.dorviza.print.fasttrack.server.entity.SheetMarkUtil;
import com.dorviza.print.fasttrack.server.entity.SheetSide;
import com.dorviza.print.fasttrack.server.entity.SheetSlot;
import com.dorviza.print.fasttrack.server.interfaces.ElementSelection;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.interfaces.TaskError;
import com.dorviza.print.fasttrack.server.interfaces.ticketparameters.ApplyMarksTicketParameters;
import com.dorviza.print.fasttrack.server.interfaces.ticketparameters.MarkTicketParameters;
import com.dorviza.print.fasttrack.server.jboss.CMR;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;
import com.dorviza.print.fasttrack.server.lib.EntityConvertorLib;
import com.dorviza.print.fasttrack.server.lib.PathFinder;
import com.dorviza.print.fasttrack.server.lib.Uri;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.RemoveException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

public class ApplyMarksServiceBean implements SessionBean {

    private static final long serialVersionUID = 1;
    protected Logger logger = Logger.getLogger(ApplyMarksService.class.getName());
    /**
     * Set by the container through setSessionContext; taskExecute passes it to
     * rollbackAndCreateException when the task fails.
     */
    protected SessionContext iSessionContext = null;


    /**
     * Only logs; no state is prepared before taskExecute.
     */
    public void taskStarted(String taskName, AT_TTicket parameters) throws FastTrackException {
        logger.info("task started in ApplyMarks");
    }

    /**
     * Logs which way the chain ended and returns intermediateFinished unchanged, so the caller's
     * flag decides whether the chain counts as finished.
     */
    public boolean taskFinished(String taskName, AT_TTicket parameters, boolean intermediateFinished) throws FastTrackException {
        logger.info("task finished in ApplyMarks");
        if (intermediateFinished)
            logger.info("chain finished");
        else 
            logger.info("chain not finished");
        return intermediateFinished;
    }

    /**
     * No initialisation is needed; every input taskExecute uses comes from its own arguments.
     */
    public void taskInit(String taskName, AT_TTicket parameters, TM_TProxy taskProxy) throws FastTrackException {
    }

    /**
     * Removes the marks attached directly to the imposition, then those of every sheet side and
     * page slot reached by converting the imposition id. Section marks are not removed by this
     * method.
     */
    public void cleanMarks(FastTrackContext context, Imposition imposition) throws FastTrackException, EJBException, RemoveException, NamingException {
        // Iterates over the collection returned by CMR.RWCopy instead of the relationship
        // collection itself, because each remove changes that relationship while the loop runs.
        for(SheetMark sheetMark:(Collection<SheetMark>) (Collection) CMR.RWCopy(imposition.getTheSheetMark())) {
            SheetMarkUtil.getLocalHome().remove(sheetMark.getPrimaryKey());
        }
        Iterator it;
        // convert maps the imposition id to the ids of its SheetSide entities, and
        // loadEntitiesLocal turns those ids into local entity objects; the PageSlot pass below
        // follows the same two steps.
        it = EntityConvertorLib.loadEntitiesLocal(context, "SheetSide",EntityConvertorLib.convert(context, imposition.getId(),"Imposition","SheetSide",new Hashtable())).iterator();
        while (it.hasNext()) {
            cleanMarks(context, (SheetSide)it.next());
        }
        it = EntityConvertorLib.loadEntitiesLocal(context, "PageSlot",EntityConvertorLib.convert(context, imposition.getId(),"Imposition","PageSlot",new Hashtable())).iterator();
        while (it.hasNext()) {
            cleanMarks(context, (PageSlot)it.next());
        }
    }

    /**
     * Removes every SheetMark attached to one sheet side; the parameter is a SheetSide despite its
     * name.
     */
    private void cleanMarks(FastTrackContext context, SheetSide imposition) throws FastTrackException, EJBException, RemoveException, NamingException {
        for(SheetMark sheetMark:(Collection<SheetMark>) (Collection) CMR.RWCopy(imposition.getTheSheetMark())) {
            SheetMarkUtil.getLocalHome().remove(sheetMark.getPrimaryKey());
        }
    }

    private void cleanMarks(FastTrackContext context, PageSlot pageSlot) throws FastTrackException, EJBException, RemoveException, NamingException {
        for(SheetMark sheetMark:(Collection<SheetMark>) (Collection) CMR.RWCopy(pageSlot.getTheSheetMark())) {
            SheetMarkUtil.getLocalHome().remove(sheetMark.getPrimaryKey());
        }
    }

    /**
     * Called only from the element-level path of taskExecute, which cleans sections one by one.
     */
    private void cleanMarks(FastTrackContext context, Section section) throws FastTrackException, EJBException, RemoveException, NamingException {
    	for(SheetMark sheetMark:(Collection<SheetMark>) (Collection) CMR.RWCopy(section.getTheSheetMark())) {
    		SheetMarkUtil.getLocalHome().remove(sheetMark.getPrimaryKey());
    	}
    }

    /**
     * Creates one SheetMark from one mark definition; markIX is the definition's position in the
     * ticket's full markDefinitions list and is stored with the mark. Optional CollateDefinition,
     * FileProxy and BarCode entities are created or looked up first and linked into the new mark.
     */
    private SheetMark getSheetMark(FastTrackContext context, MarkTicketParameters markDef, int markIX) throws FastTrackException, CreateException, NamingException {
        FileProxy fileProxy=null;
        BarCode barCode=null;
        String cp=markDef.getUseCollationResolved();
        CollateDefinition collateDefinition=null;
        // Collation is used only when the resolved flag is exactly "1"; null or any other value
        // leaves collateDefinition null. This entity is created outside the try block, so its
        // CreateException reaches the caller unwrapped.
        if ("1".equals(cp)) {
            collateDefinition=CollateDefinitionUtil.getLocalHome().create(
                    context.getJobId()
                    ,markDef.getStepResolved()
                    ,markDef.getDirectionResolved()
                    ,markDef.getOffsetTopResolved()
                    ,markDef.getOffsetBottomResolved()
                    ,markDef.getCollationPatternResolved()
            );
        }   
        try {                       	
            // Types other than IMAGE and BARCODE get neither a file proxy nor a barcode, and both
            // arguments stay null in the create call.
            if(markDef.getType().equals("IMAGE")) {
                // The content is escaped and turned into a file URL, then looked up in the job's
                // file manager; any lookup failure becomes a TaskError that names the URL.
                BG_TURL turl=PathFinder.JDFFileSpecURL2File(PathFinder.escape(markDef.getContentResolved()));
                try {
                    fileProxy=LookupMgr.getFileManagerLocal().getFileProxyLocal(context.getJobId(),turl);
                } catch (Exception x) {
                    throw new TaskError("Could not find file for mark: "+turl);
                }
            }
            if(markDef.getType().equals("BARCODE")) {
                barCode=BarCodeUtil.getLocalHome().create
                (context.getJobId()
                        ,markDef.getTypeOfBarcodeResolved()
                        ,markDef.getContent2Resolved()
                        ,markDef.getBarWidthReductionResolved()
                        ,markDef.getRatioResolved()
                        ,markDef.getNarrowBarResolved()
                        ,markDef.getLightMarginIndicatorResolved()
                        ,markDef.getMagnificationResolved()
                );
            }        
            // The getBitMask, getOffsetValue, getWeightValue and getLengthValue values are
            // unboxed, so a null there throws and ends in the generic catch below.
            return SheetMarkUtil.getLocalHome().create(
                    context.getJobId()
                    ,markIX
                    ,0
                    ,markDef.getOrd()
                    ,markDef.getType()
                    ,markDef.getBitMask().intValue()
                    ,markDef.getOffsetValue().doubleValue()
                    ,markDef.getWeightValue().doubleValue()
                    ,markDef.getLengthValue().doubleValue()
                    ,markDef.getForeGroundColorResolved()
                    ,markDef.getBackGroundColorResolved()
                    ,markDef.getContentResolved()
                    ,markDef.getOffsetVResolved()
                    ,markDef.getOffsetHResolved()
                    ,markDef.getAnchorResolved()
                    ,markDef.getOrientationResolved()
                    ,markDef.getReferenceRectangleResolved()
                    ,markDef.getFontSizeResolved()
                    ,markDef.getInsetLeft()
                    ,markDef.getInsetBottom()
                    ,markDef.getInsetRight()
                    ,markDef.getInsetTop()
                    ,markDef.getVSizeResolved()
                    ,markDef.getHSizeResolved()
                    ,markDef.getVSizeModeResolved()
                    ,markDef.getHSizeModeResolved()
                    ,markDef.getHorizontalAlignmentResolved()
                    ,markDef.getClipOnResolved()
                    ,markDef.getPart()
                    ,markDef.getForeGroundOpacityResolved()
                    ,markDef.getBackGroundOpacityResolved()
                    ,markDef.getTextOrientationResolved()
                    ,fileProxy
                    ,null
                    ,null
                    ,collateDefinition
                    ,barCode);
        } catch (TaskError x) {
            // TaskError is rethrown as it is, so the message naming the missing image file is not
            // replaced by the generic one below.
            throw x;
        } catch (Exception x) {
            // Every other failure, including a null mark type, is printed and replaced by a
            // FastTrackException that does not carry the cause.
            x.printStackTrace();
            throw new FastTrackException("Could not create sheetmark");
        }
    }

    /**
     * This function generates the mark_slots for all marks that must be applied in every page position
     */

    private Vector getPageMarks(FastTrackContext context,ApplyMarksTicketParameters ticketParameters, Imposition imposition)  throws TaskError, CreateException, NamingException, FastTrackException {
        // In incremental mode a full set of page marks is created for each of the imposition's
        // page slots that already has marks, then one more set for the imposition itself. Example:
        // 2 page-mark definitions and 3 page slots, 2 of them marked, give 2*2 + 2 = 6 new marks
        // in the returned vector.
        Vector v=new Vector();
        Vector defs=ticketParameters.markDefinitions();
        if (ticketParameters.isIncremental()) { 
            Collection pageSlots = EntityConvertorLib.loadEntitiesLocal(context, "PageSlot",EntityConvertorLib.convert(context,imposition.getId(),"Imposition","PageSlot",new Hashtable()));
            Iterator i = pageSlots.iterator();
            while (i.hasNext()) {
                PageSlot slot = (PageSlot) i.next();
                if (!slot.getTheSheetMark().isEmpty()) {
                    Vector pageMarks = getPageMarks(context,ticketParameters, slot);
                    v.addAll(pageMarks);
                }
            }
        }
        // ix counts over all definitions, not only page marks, so each mark keeps its definition's
        // position: for definitions [sheet, page, page] the page marks get indexes 1 and 2.
        for (int ix=0;ix < defs.size();ix++) {
            MarkTicketParameters markDef=(MarkTicketParameters)defs.get(ix);
            if (markDef.isPageMark()) {
                v.add(getSheetMark(context,markDef,ix));
            }
        }
        return v;
    }

    /**
     * Same scheme as getPageMarks(Imposition), but for section-mark definitions and the
     * imposition's sections. The local named pageMarks holds section marks.
     */
    private Vector getSectionMarks(FastTrackContext context,ApplyMarksTicketParameters ticketParameters, Imposition imposition)  throws TaskError, CreateException, NamingException, FastTrackException {
        Vector v=new Vector();
        Vector defs=ticketParameters.markDefinitions();
        if (ticketParameters.isIncremental()) {
        	Collection sections = EntityConvertorLib.loadEntitiesLocal(context, "Section",EntityConvertorLib.convert(context,imposition.getId(),"Imposition","Section",new Hashtable()));
        	Iterator i = sections.iterator();
        	while (i.hasNext()) {
        		Section section = (Section) i.next();
        		if (!section.getTheSheetMark().isEmpty()) {
        			Vector pageMarks = getSectionMarks(context,ticketParameters, section);
        			v.addAll(pageMarks);
        		}
        	}
        }
        for (int ix=0;ix < defs.size();ix++) {
            MarkTicketParameters markDef=(MarkTicketParameters)defs.get(ix);
            if (markDef.isSectionMark()) {
                v.add(getSheetMark(context,markDef,ix));
            }
        }
        return v;
    }

    /**
     * Generate marks which need to be places per page position 
     */
    private Vector getPageMarks( FastTrackContext context,  ApplyMarksTicketParameters ticketParameters,PageSlot slot) throws CreateException, NamingException, FastTrackException {
        // Creates one new SheetMark for each page-mark definition and returns them; the caller
        // attaches them to the page slot's relationship.
        Vector v=new Vector();
        Vector defs=ticketParameters.markDefinitions();
        for (int ix=0;ix < defs.size();ix++) {
            MarkTicketParameters markDef=(MarkTicketParameters)defs.get(ix);
            if (markDef.isPageMark()) {
                v.add(getSheetMark(context,markDef,ix));
            }
        }
        return v;
    }

    /**
     * Creates one new SheetMark for each section-mark definition; the caller attaches them to the
     * section.
     */
    private Vector getSectionMarks( FastTrackContext context,  ApplyMarksTicketParameters ticketParameters,Section section) throws CreateException, NamingException, FastTrackException {
    	Vector v=new Vector();
    	Vector defs=ticketParameters.markDefinitions();
    	for (int ix=0;ix < defs.size();ix++) {
    		MarkTicketParameters markDef=(MarkTicketParameters)defs.get(ix);
    		if (markDef.isSectionMark()) {
    			v.add(getSheetMark(context,markDef,ix));
    		}
    	}
    	return v;
    }

    /**
     * Generate the mark slots for all marks that must be placed in every masterposition
     */
    private Vector getSheetMarks( FastTrackContext context,ApplyMarksTicketParameters ticketParameters, Imposition imposition)  throws CreateException, NamingException, FastTrackException {
        // Same scheme as getPageMarks(Imposition), but for sheet-mark definitions; sheet sides
        // that already carry marks contribute one extra set each in incremental mode.
        Vector v=new Vector();
        Vector defs=ticketParameters.markDefinitions();
        if (ticketParameters.isIncremental()) {
            Collection sheetSides = EntityConvertorLib.loadEntitiesLocal(context, "SheetSide",EntityConvertorLib.convert(context,imposition.getId(),"Imposition","SheetSide",new Hashtable()));
            Iterator i = sheetSides.iterator();
            while (i.hasNext()) {
                SheetSide sheetSide = (SheetSide) i.next();
                if (!sheetSide.getTheSheetMark().isEmpty()) {
                    Vector sheetMarks = getSheetMarks(context, ticketParameters, sheetSide);
                    v.addAll(sheetMarks);
                }

            }
        }
        for (int ix=0;ix < defs.size();ix++) {
            MarkTicketParameters markDef=(MarkTicketParameters)defs.get(ix);
            if (markDef.isSheetMark()) {
                v.add(getSheetMark(context,markDef,ix));
            }
        }
        return v;
    }


    /**
     * Creates one new SheetMark for each sheet-mark definition; taskExecute adds them to the sheet
     * side's relationship.
     */
    private Vector getSheetMarks(FastTrackContext context,ApplyMarksTicketParameters ticketParameters, SheetSide sheetSide) throws CreateException, NamingException, FastTrackException {
        Vector v=new Vector();
        Vector defs=ticketParameters.markDefinitions();

        for (int ix=0;ix < defs.size();ix++) {
            MarkTicketParameters markDef=(MarkTicketParameters)defs.get(ix);
            if (markDef.isSheetMark()) {
                v.add(getSheetMark(context,markDef,ix));
            }
        }
        return v;
    }






    /**
     * Entry point of the task. Both paths read each element's mark collection, add the new marks,
     * and write the collection back through the setter. On success the ticket is returned with its
     * inputs as outputs; on any exception the transaction is rolled back.
     */
    public AT_TTicket taskExecute(String taskName, FastTrackContext context, AT_TTicket ticket, TM_TProxy taskProxy) throws FastTrackException {

        logger.info("new task execute in ApplyMarks");
        try {
            // Resolves the ticket's input URLs into a selection that can be queried by element
            // type.
            ElementSelection inputElements=Uri.ConvertURLs2Selection(context,ticket.Inputs());
            // The result is the same ticket object, not a copy; only its outputs are changed
            // before it is returned.
            AT_TTicket resultTicket=ticket;
            ApplyMarksTicketParameters ticketParameters=new ApplyMarksTicketParameters(ticket.Parameters());
            Collection imposition=new Vector();
            // imposition stays an empty Vector when no Imposition is selected, which sends control
            // into the element-level branch below.
            if (inputElements.hasElementsOfType("Imposition")) {
                imposition=inputElements.getElementsOfType("Imposition");
            }
            context.getCfsProxy();
            // Element-level path: plates are handled as their sheet sides, selected page slots
            // directly, and the sections those page slots belong to.
            if (imposition.isEmpty()) {       
                // we have elements on the level of plates...

                Vector sheetSides = EntityConvertorLib.convert(context,inputElements.getElementsOfType("Plate"),"Plate","SheetSide",new Hashtable());
                Collection pageSlots = inputElements.getElementsOfType("PageSlot");
                // If the selected page slots belong to no section yet, sections are built for
                // their impositions, and the section ids returned by createSections are used
                // instead.
                Collection sections = EntityConvertorLib.convertLocal(context, pageSlots, "PageSlot", "Section", new Hashtable());
                if (sections.isEmpty()) {
                    // new section creation, we will pass the pageslots on the Imposition level, they will be automatically converted...
                    sections = createSections(context, EntityConvertorLib.convertLocal(context, pageSlots, "PageSlot", "Imposition", new Hashtable()));
                }
                Collection piSheetSides = EntityConvertorLib.loadEntitiesLocal(context, "SheetSide", sheetSides);               
                Collection piPageSlots = EntityConvertorLib.loadEntitiesLocal(context, "PageSlot", pageSlots);
                Collection piSections =   EntityConvertorLib.loadEntitiesLocal(context, "Section", sections);
                Iterator i = piSheetSides.iterator();
                while (i.hasNext()) {
                    SheetSide sheetSide = (SheetSide) i.next();
                    // Non-incremental runs clear each element's marks first. Incremental runs on
                    // this path add marks to every selected element, whether or not it already has
                    // marks.
                    if (!ticketParameters.isIncremental()) {
                        cleanMarks(context, sheetSide);                	
                    }
                    Collection marks = sheetSide.getTheSheetMark();
                    marks.addAll(getSheetMarks(context, ticketParameters, sheetSide));
                    sheetSide.setTheSheetMark(marks);
                }
                i = piPageSlots.iterator();
                while (i.hasNext()) {
                    PageSlot pageSlot = (PageSlot) i.next();
                    if (!ticketParameters.isIncremental()) {
                        cleanMarks(context, pageSlot);                	
                    }
                    Collection marks = pageSlot.getTheSheetMark();
                    marks.addAll(getPageMarks(context, ticketParameters, pageSlot));
                    pageSlot.setTheSheetMark(marks);
                }
                i = piSections.iterator();
                while (i.hasNext()) {
                    Section section = (Section) i.next();
                    if (!ticketParameters.isIncremental()) {
                        cleanMarks(context, section);                	
                    }
                    Collection marks = section.getTheSheetMark();
                    marks.addAll(getSectionMarks(context, ticketParameters, section));
                    section.setTheSheetMark(marks);
                }
            } else {
                // Imposition-level path: the selected impositions are loaded and each one is
                // processed in turn.
                Collection inputImpositions = EntityConvertorLib.loadEntitiesLocal(context, "Imposition", imposition);
                if (!inputImpositions.isEmpty()) {
                    // Sections are created only when none of the selected impositions has any
                    // section; if at least one has sections, none are created.
                    if (EntityConvertorLib.convertLocal(context,imposition, "Imposition", "Section", new Hashtable()).isEmpty()) {
                        // no sections yet: create them from the print groups
                        createSections(context,imposition);
                    }   
                    Iterator i = inputImpositions.iterator();
                    while (i.hasNext()) {
                        Imposition imp = (Imposition) i.next();
                        // Non-incremental: cleanMarks removes the marks of the imposition, its
                        // sheet sides and its page slots, but not of its sections. Incremental:
                        // only sub-elements that already carry marks receive new ones.
                        if (!ticketParameters.isIncremental()) {
                            cleanMarks(context, imp);                	
                        } else {
                            // incremental: add the new marks to elements that already carry marks
                            Vector sheetSideVector = EntityConvertorLib.convert(context,imp.getId(),"Imposition","SheetSide",new Hashtable());
                            Vector ps = EntityConvertorLib.convert(context,imp.getId(),"Imposition","PageSlot",new Hashtable());
                            Vector sect = EntityConvertorLib.convert(context,imp.getId(),"Imposition","Section",new Hashtable());                   
                            Collection sheetSides = EntityConvertorLib.loadEntitiesLocal(context, "SheetSide", sheetSideVector);
                            Collection sections=EntityConvertorLib.loadEntitiesLocal(context, "Section", sect);
                            Collection pageSlots = EntityConvertorLib.loadEntitiesLocal(context, "PageSlot",ps);
                            Iterator e = sheetSides.iterator();
                            while (e.hasNext()) {
                                SheetSide sheetSide = (SheetSide) e.next();
                                Collection slots = sheetSide.getTheSheetMark();
                                if (!slots.isEmpty()) {
                                    slots.addAll(getSheetMarks(context, ticketParameters, sheetSide));
                                    sheetSide.setTheSheetMark(slots);
                                }
                            }
                            e = pageSlots.iterator();
                            while (e.hasNext()) {
                                PageSlot pageSlot = (PageSlot) e.next();
                                Collection slots = pageSlot.getTheSheetMark();
                                if (!slots.isEmpty()) {
                                    slots.addAll(getPageMarks(context, ticketParameters, pageSlot));
                                    pageSlot.setTheSheetMark(slots);
                                }
                            }
                            e = sections.iterator();
                            while (e.hasNext()) {
                                Section section = (Section) e.next();
                                Collection slots = section.getTheSheetMark();
                                if (!slots.isEmpty()) {
                                    slots.addAll(getSectionMarks(context, ticketParameters, section));
                                    section.setTheSheetMark(slots);
                                }
                            }
                        }
                        // Every imposition receives the marks built by the three imposition-level
                        // methods in both modes. In incremental mode those methods also create
                        // extra sets for already-marked sub-elements, and these sets go into the
                        // imposition's collection as well.
                        Collection marks = imp.getTheSheetMark();
                        marks.addAll(getPageMarks(context, ticketParameters, imp));
                        marks.addAll(getSheetMarks(context, ticketParameters, imp));
                        marks.addAll(getSectionMarks(context, ticketParameters, imp));
                        imp.setTheSheetMark(marks);
                    }
                }   
            }    
            // The outputs are set to the inputs, so the next task receives the same element
            // selection.
            resultTicket.SetOutputs(ticket.Inputs());
            return resultTicket;

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including TaskError, is printed and wrapped with the task name; the
            // session context lets the wrapper roll back the marks and sections created so far.
            throw FastTrackException.rollbackAndCreateException(taskName,"ApplyMarks task failed.",e,getSessionContext());
        }
    }

    /**
     * Builds sections for every imposition in the id collection, then converts the same ids to
     * Section ids, so the returned collection includes the sections just created.
     */
    private Collection createSections(FastTrackContext context, Collection imposition) throws Exception {
        Collection l = EntityConvertorLib.loadEntitiesLocal(context, "Imposition", imposition);
        if (!l.isEmpty()) {
            Iterator i = l.iterator();
            while (i.hasNext()) {
                createSections(context,(Imposition)i.next());
            }
        }
        return EntityConvertorLib.convert(context, imposition,"Imposition","Section",new Hashtable());
    }

    /**
     * Gives the converter a ForbiddenConversions list that bars the PrintGroup2Section,
     * Section2SheetSlot, Section2PrintGroup and SheetSlot2Section conversions. createSections uses
     * it so that sheet slots are reached from a print group without passing through a Section.
     */
    private Hashtable getConversionParameters() throws Exception{
        Hashtable cp=new Hashtable(2);
        Vector forbid=new Vector();
        forbid.addElement("PrintGroup2Section");
        forbid.addElement("Section2SheetSlot");
        forbid.addElement("Section2PrintGroup");
        forbid.addElement("SheetSlot2Section");
        cp.put("ForbiddenConversions",forbid);
        return cp;
    }

    /**
     * Creates one Section per print group of the imposition, numbered printGroupIndex + 1. It
     * links every sheet slot of that print group to the section and records the range of pages
     * those slots hold.
     */
    private void createSections(FastTrackContext context, Imposition imposition) throws Exception {
        Collection printGroups = imposition.getThePrintGroup();
        for (Object printGroup1 : printGroups) {
            PrintGroup printGroup = (PrintGroup) printGroup1;
            Collection sheetSlots = EntityConvertorLib.loadEntitiesLocal(context, "SheetSlot", EntityConvertorLib.convert(context, printGroup.getId(), "PrintGroup", "SheetSlot", getConversionParameters()));
            // The section must exist before the loop, because each sheet slot is linked to it with
            // setTheSection.
            Section section = SectionUtil.getLocalHome().create(context.getJobId(), null, printGroup.getPrintGroupIndex() + 1, null,0,0, printGroup);
            Iterator it;
            it = sheetSlots.iterator();
            // Page numbers are 1-based page indexes: slots with page indexes 4, 5 and 7 give
            // firstPage 5 and lastPage 8. A print group with no sheet slots keeps the start
            // values, so firstPage is 1000000 and lastPage is 0.
            int minPage = 1000000;
            int maxPage = 0;

            while (it.hasNext()) {
                SheetSlot sheetSlot = (SheetSlot) it.next();
                sheetSlot.setTheSection(section);

                minPage = Math.min(minPage, sheetSlot.getThePageSlot().getPageIndex() + 1);
                maxPage = Math.max(maxPage, sheetSlot.getThePageSlot().getPageIndex() + 1);
            }
            section.setFirstPage(minPage);
            section.setLastPage(maxPage);
        }
    }

    /**
     * Container callback; the stored context is what getSessionContext returns to taskExecute's
     * error handling.
     */
    public void setSessionContext(SessionContext sc) {
        iSessionContext = sc;
    }

    protected SessionContext getSessionContext() {
        return iSessionContext;
    }

    /**
     * The lifecycle callbacks below are empty because the bean keeps no resources between calls
     * beyond the session context.
     */
    public void ejbCreate() throws javax.ejb.CreateException {
    }

    public void ejbPostCreate() throws javax.ejb.CreateException {
    }

    public void ejbRemove() {
    }

    public void ejbPassivate() {
    }

    public void ejbActivate() {
    }


}
