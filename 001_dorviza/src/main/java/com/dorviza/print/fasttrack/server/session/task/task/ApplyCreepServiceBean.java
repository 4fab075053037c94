/*
 * Applies creep to the impositions named by a task ticket; creep is a value per sheet slot equal
 * to creep per page times a signed position count. The work runs in two stages that share one
 * hashtable of creep definitions. taskExecute fills the table from the job's existing definitions.
 * createCreepDefinitions then replaces definitions at the level of the selected elements and
 * returns the impositions to recompute. applyCreep walks each imposition's print groups and sheet
 * slots, picks the most specific definition and writes the creep into each slot. The ticket's
 * outputs are set to its inputs.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.entity.Book;
import com.dorviza.print.fasttrack.server.entity.CreepDefinition;
import com.dorviza.print.fasttrack.server.entity.CreepDefinitionUtil;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.PageSlot;
import com.dorviza.print.fasttrack.server.entity.PrintGroup;
import com.dorviza.print.fasttrack.server.entity.SheetSlot;
import com.dorviza.print.fasttrack.server.interfaces.ElementSelection;
import com.dorviza.print.fasttrack.server.interfaces.ticketparameters.CreepTicketParameters;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;
import com.dorviza.print.fasttrack.server.lib.EntityConvertorLib;
import com.dorviza.print.fasttrack.server.lib.Uri;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.RemoveException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

public class ApplyCreepServiceBean implements SessionBean {
    private static final long serialVersionUID = 1L;

    protected Logger logger = Logger.getLogger(ApplyCreepService.class.getName());

    protected SessionContext iSessionContext = null;

    public void taskStarted(String shardId, AT_TTicket ticket) {
        logger.info("task started in ApplyCreep");
    }

    public boolean taskFinished(String shardId, AT_TTicket ticket, boolean chaindone) {
        logger.info("task finished in ApplyCreep");
        if (chaindone) {
        	logger.info("chain finished");
        } else {
        	logger.info("chain not finished");        	
        }
        // Returns chaindone unchanged, so completion of the chain is decided only by the caller's
        // flag.
        return chaindone;
    }
    
    /**
     * Deletes the stored definition for each uri found in the table and also drops its entry,
     * keeping the table in step with the store. Uris without an entry are skipped.
     */
    public void cleanCreepDefinitions(Collection uris, Hashtable creepDefinitionHash) throws EJBException, RemoveException, NamingException {
		for (String uri : (Collection<String>) uris) {
			if (creepDefinitionHash.containsKey(uri)) {
				CreepDefinition def= (CreepDefinition) creepDefinitionHash.get(uri);
				CreepDefinitionUtil.getLocalHome().remove(def.getPrimaryKey());
				creepDefinitionHash.remove(uri);
			}
    	}
    }

    public void taskInit(String shardId, AT_TTicket ticket, TM_TProxy taskProxy) {
    }

    /**
     * Only the first non-empty kind of selection is used, tried in the order impositions, plates,
     * page slot layers. Returns the ids of the impositions whose creep must be recomputed.
     */
    private HashSet<String> createCreepDefinitions(FastTrackContext context, ElementSelection selection, CreepTicketParameters creepParameters, Hashtable creepDefinitions) throws Exception {
    	
    	Hashtable params = new Hashtable();
		params.put("AllowedConversions", new Vector());
		
		HashSet<String> creepUris = new HashSet<String>();
		// impositions:
		Collection<String> jobUris = selection.getElementsOfType(context, "Imposition", params);
		Collection<Imposition> jobs = EntityConvertorLib.loadEntitiesLocal(context, "Imposition", jobUris);
		// plates:
		Collection<String> plateUris = selection.getElementsOfType(context, "Plate", params);
		// page slot layers:
		Collection<String> pageSlotLayerUris = selection.getElementsOfType(context, "PageSlotLayer", params);
		if (!jobs.isEmpty()) {
			Iterator<Imposition> it = jobs.iterator();
			while (it.hasNext()) {
				Imposition job = it.next();
				// printgroups
				Collection<String> printgroupuris = EntityConvertorLib.convert(context, job.getId(), "Imposition", "PrintGroup",	new Hashtable());
				// Lower-level definitions are removed before the imposition one is created;
				// otherwise print group or sheet slot definitions would override it in applyCreep,
				// which prefers the most specific level.
				this.cleanCreepDefinitions(printgroupuris, creepDefinitions);
				Collection<String> pageSloturis = EntityConvertorLib.convert(context, job.getId(), "Imposition", "SheetSlot",	new Hashtable());
				this.cleanCreepDefinitions(pageSloturis, creepDefinitions);
				this.createCreepDefinition(context, job.getId(), "Imposition", creepParameters, creepDefinitions);
			}
			creepUris.addAll(jobUris);
		} else if (!plateUris.isEmpty()) {
			// printgroups
			Collection<String> printgroupuris = EntityConvertorLib.convert(context, plateUris, "Plate", "PrintGroup",	new Hashtable());
			Set<PrintGroup> printgroups = EntityConvertorLib.loadEntitiesLocal(context, "PrintGroup", printgroupuris);
			Iterator<PrintGroup> itPrintgroups = printgroups.iterator();
			while (itPrintgroups.hasNext()) {
				PrintGroup printgroup = itPrintgroups.next();
				// sheet slots
				Collection<String> pageSloturis = EntityConvertorLib.convert(context, printgroup.getId(), "PrintGroup", "SheetSlot",	new Hashtable());
				// Only sheet slot definitions under the print group are cleared. The imposition's
				// own definition stays and ranks below the new print group definition.
				this.cleanCreepDefinitions(pageSloturis, creepDefinitions);
				this.createCreepDefinition(context, printgroup.getId(), "PrintGroup", creepParameters, creepDefinitions);
			}
			// The affected impositions are found by converting the print groups back up to their
			// imposition.
			creepUris.addAll(EntityConvertorLib.convert(context, printgroupuris, "PrintGroup", "Imposition", new Hashtable()));
		} else if (!pageSlotLayerUris.isEmpty()) {
			Collection<String> pagesloturis = EntityConvertorLib.convert(context, pageSlotLayerUris, "PageSlotLayer", "SheetSlot", new Hashtable());
			Set<SheetSlot> pageslots = EntityConvertorLib.loadEntitiesLocal(context, "SheetSlot", pagesloturis);
			Iterator<SheetSlot> sheetslot = pageslots.iterator();
			while (sheetslot.hasNext()) {
				SheetSlot pageSheetSlot = sheetslot.next(); 
				// Other levels need no cleanup here, because a sheet slot definition already wins
				// over print group and imposition definitions in applyCreep.
				this.createCreepDefinition(context, pageSheetSlot.getId(), "SheetSlot", creepParameters, creepDefinitions);
			}
			creepUris.addAll(EntityConvertorLib.convert(context, pagesloturis, "SheetSlot", "Imposition", new Hashtable()));
		}
    	return creepUris;

    }

    private CreepDefinition createCreepDefinition(FastTrackContext context, String uri, String nodeType, CreepTicketParameters creepParameters, Hashtable creepDefinitions) throws Exception {
    	// Any existing definition for the element is deleted first, so each element holds at most
    	// one definition, both in the table and in the store.
    	if (creepDefinitions.containsKey(uri)) {
			CreepDefinition def= (CreepDefinition) creepDefinitions.get(uri);
			CreepDefinitionUtil.getLocalHome().remove(def.getPrimaryKey());
			creepDefinitions.remove(uri);
    	}
    	CreepDefinition def= CreepDefinitionUtil.getLocalHome().create(context.getJobId(), uri, nodeType, creepParameters.getCreepModeInt(), creepParameters.getCreepValue(), true);
    	creepDefinitions.put(uri, def);
    	return def;
    }

    /**
     * Each sheet slot uses its own definition, else its print group's, else the imposition's.
     * Slots with none keep their current creep.
     */
    private void applyCreep(FastTrackContext context, Imposition job, Hashtable creepDefinitions) throws Exception {
    	Iterator<PrintGroup> pgIt = job.getThePrintGroup().iterator();
    	
    	CreepDefinition jobCreep = creepDefinitions.containsKey(job.getPrimaryKey()) ? (CreepDefinition) creepDefinitions.get(job.getPrimaryKey()) : null;
    	// per book (imposition index): index of its last reader spread
    	Vector<Integer> pageIndexMiddles = new Vector<Integer>();
    	// perfectBound holds the result of isSaddleStitched. When it is true, positions come from
    	// page indices within each book; otherwise they come from the slot order inside the print
    	// group.
    	boolean perfectBound = isSaddleStitched(context,job);
    	Iterator<Book> bIt = job.getTheBook().iterator();
    	while (bIt.hasNext()) {
    		Book book = bIt.next();
    		// Vector.add(index, value) inserts, so each book's imposition index must be no greater
    		// than the number of entries already added. The stored value is the last reader spread
    		// index; for example, 5 spreads give 4.
    		pageIndexMiddles.add(book.getImpositionIndex(),book.getTheReaderSpread().size()-1);
    	}
    	while (pgIt.hasNext()) {
    		PrintGroup printgroup = pgIt.next();
    		CreepDefinition printgroupCreep = creepDefinitions.containsKey(printgroup.getPrimaryKey()) ? (CreepDefinition) creepDefinitions.get(printgroup.getPrimaryKey()) : null;
        	Set<SheetSlot> pageSheetSlots = EntityConvertorLib.loadEntitiesLocal(context, "SheetSlot", EntityConvertorLib.convert(context, printgroup.getId(), "PrintGroup", "SheetSlot", new Hashtable()));
        	Vector<SheetSlot> slotsInPrintGroup = new Vector<SheetSlot>(pageSheetSlots);
        	// Sorting by page index lets the loop position i below serve as the page position
        	// within the print group.
        	if (!perfectBound)
        		Collections.sort(slotsInPrintGroup, new SheetSlotComparator());
        	for(int i =0; i< slotsInPrintGroup.size(); i++ ) {
        		SheetSlot pageSheetSlot = slotsInPrintGroup.get(i);
        		CreepDefinition pageSlotCreep = creepDefinitions.containsKey(pageSheetSlot.getPrimaryKey()) ? (CreepDefinition) creepDefinitions.get(pageSheetSlot.getPrimaryKey()) : null;
        		int creepPos = 0;
        		CreepDefinition appliedcreep = null;
        		if (pageSlotCreep != null)
        			appliedcreep = pageSlotCreep;
        		else if (printgroupCreep != null)
        			appliedcreep = printgroupCreep;
        		else if (jobCreep != null)
        			appliedcreep = jobCreep;
        		
        		if (appliedcreep == null) {
        			continue;
        		}

        		int index = 0;
        		// Mode 0 leaves index and creepPos at 0, so the slot's creep is set to 0. The same
        		// holds for any mode other than 1 and 2.
        		if (appliedcreep.getCreepMode() != 0) {
        			PageSlot pageSlot =  pageSheetSlot.getThePageSlot();

        			// When running saddlestitched, index to use is pagenumber of page slot
        			// when running perfect bind, use index in sheetslot 0..1..N in printgroup
        			int pageIndexMiddle = 0;
        			if (perfectBound) {
        				index = pageSlot.getPageIndex();
        				int bookpos2 = pageSlot.getTheReaderSpread().getTheBook().getImpositionIndex();
        				pageIndexMiddle = pageIndexMiddles.get(bookpos2);
        			} else {
        				// With more than one book, index and middle are both forced to 0. This
        				// gives creepPos 0 in mode 2, and the condition below skips mode 1.
        				if (pageIndexMiddles.size() > 1) {
        					logger.warn("No creep calculated for Perfect Bound Multibook job.");
        					index = 0;
        					pageIndexMiddle = 0;
        				} else {
        					index = i;
        					// For example, 8 slots give a middle of 4.
        					pageIndexMiddle = slotsInPrintGroup.size()/2;
        				}
        			}
        			if (appliedcreep.getCreepMode() == 1 && (perfectBound || pageIndexMiddles.size() <= 1)) {
        				// last page gets 0 creep
        				if (index >= pageIndexMiddle) {
        					// Mode 1 with middle 4: index 5 gives floor((8-5-1)/2.0)=1; index 4
        					// gives floor(1.5)=1; index 7 gives 0. Below the middle, index 3 gives
        					// 3/2=1 and index 0 gives 0.
        					creepPos = (int) Math.round(Math.floor(((2*pageIndexMiddle)-index-1)/2.0));
        				} else {
        					// first page gets 0 creep
        					creepPos = index / 2;
        				}
        				// Even indices are negated, so index 4 ends at -1 while index 5 and index
        				// 3 stay at 1.
        				if (index%2 == 0) {
        					creepPos *= -1;
        				}
        			} else if (appliedcreep.getCreepMode() == 2) {
        				if (index >= pageIndexMiddle) {
        					// Mode 2 with middle 4: index 6 gives (6-4)/2=1 and stays positive
        					// because 6 is even. Index 1 gives (4-1-1)/2=1 and is negated to -1
        					// because 1 is odd. Indices 3 and 4 both give 0.
        					creepPos = (index - pageIndexMiddle) / 2;
        				} else {
        					creepPos = (pageIndexMiddle - index - 1) / 2;
        				}

        				if (index%2 != 0) {
        					creepPos *= -1;
        				}
        			}
        		}


                logger.info("Creep amount for pag " + index + " to " + creepPos + " X "
                		+ appliedcreep.getCreepPerPage());
                
            	// The count multiplies the definition's creep per page, so a count of 0 resets the
            	// slot's creep to 0.
            	pageSheetSlot.setCreep(appliedcreep.getCreepPerPage() * creepPos);
             }
    	}    	
    }
    
    /**
     * When two definitions share an element id, the later one replaces the earlier one in the
     * table.
     */
    private Hashtable createHash(Collection creepDefinitions) {
    	Iterator it = creepDefinitions.iterator();
    	Hashtable hash = new Hashtable();
    	while (it.hasNext()) {
    		CreepDefinition creep = (CreepDefinition) it.next();
    		hash.put(creep.getElementId(), creep);
    	}
    	return hash;
    }

	// true when the print group holding page 0 also reaches the highest page index of the job
	private boolean isSaddleStitched(FastTrackContext context, Imposition job) {
		// lastPage is the highest page index over all print groups, and zeroGroupLast is the
		// highest index within the last group seen that holds page 0. Groups {0,1,6,7} and
		// {2,3,4,5} give 7 and 7, so the result is true; groups {0..3} and {4..7} give 3 and 7, so
		// it is false. A job with no page slots gives 0 == 0, so it is true.
		Iterator<PrintGroup> pgIt = job.getThePrintGroup().iterator();
    	int lastPage = 0;
    	int zeroGroupLast = 0;
    	while (pgIt.hasNext()) {
    		boolean hasPageZero = false;
	        PrintGroup printgroup = pgIt.next();
    		Collection<String> pageSlotUris= EntityConvertorLib.convert(context, printgroup.getId(), "PrintGroup", "PageSlot", new Hashtable());
    		Vector<PageSlot> pageslotsPg = new Vector<PageSlot>(EntityConvertorLib.loadEntitiesLocal(context, "PageSlot", pageSlotUris));
    		int realLast = 0;
    		for (int i=0; i < pageslotsPg.size(); i++) {
    			int pageNr = pageslotsPg.get(i).getPageIndex();
    			if (pageNr == 0) {
    				hasPageZero = true;
    			}
    			if (pageNr > lastPage) {
    				lastPage = pageNr;
    			}
    			if (pageNr > realLast) {
    				realLast = pageNr;
    			}
    		}
    		if (hasPageZero) {
    			zeroGroupLast = realLast;
    		}
    	}
		return zeroGroupLast == lastPage;
	}

    public AT_TTicket taskExecute(String shardId, FastTrackContext context, AT_TTicket ticket, TM_TProxy taskProxy) throws Exception
    {
		logger.info("new task execute in ApplyCreep");

        Vector<String> uris = ticket.Inputs();
        ElementSelection selection= Uri.ConvertURLs2Selection(context, uris);
        CreepTicketParameters creepParameters = new CreepTicketParameters(ticket.Parameters(), context);
        // Hashtable of all existing creep definitions of the job, keyed by element id
        Hashtable creepDefinitions = createHash(context.getCreepDefinitionElements());
        // Must run after the table is built, because it deletes and replaces entries in that same
        // table, and applyCreep then reads the updated entries.
        HashSet<String> creepUris = createCreepDefinitions(context, selection, creepParameters, creepDefinitions);
        // Only the impositions returned by the selection step are recomputed, each one once
        // because their ids come from a set.
        Collection<Imposition> jobSlots= EntityConvertorLib.loadEntitiesLocal(context, "Imposition", creepUris);
        if (!jobSlots.isEmpty()) {
        	Iterator<Imposition> it = jobSlots.iterator();
        	while (it.hasNext()) {
        		Imposition job = it.next();
        		this.applyCreep(context, job, creepDefinitions);
        	}
        }
		Vector<String> outputs = new Vector<String>();
		// Outputs repeat the input URIs; the creep is written onto the sheet slot entities rather
		// than returned.
		outputs.addAll(uris);
		ticket.SetOutputs(outputs);
		return ticket;
    }


    public void ejbCreate() throws CreateException {
    }

    public void ejbPostCreate() throws CreateException {
    }

    public void ejbRemove() {
    }

    public void ejbPassivate() {
    }

    public void ejbActivate() {
    }

    public void setSessionContext(SessionContext ctx) {
        iSessionContext = ctx;
    }

    protected SessionContext getSessionContext() {
        return iSessionContext;
    }

    private static class SheetSlotComparator implements Comparator {

    	/**
    	 * Orders sheet slots by the ascending page index of their page slot, so both slots must
    	 * have a page slot.
    	 */
    	public int compare(Object o1, Object o2) {
    		SheetSlot slot1 = (SheetSlot) o1;
    		SheetSlot slot2 = (SheetSlot) o2;
    		PageSlot pageSlot1 = slot1.getThePageSlot();
    		PageSlot pageSlot2 = slot2.getThePageSlot();

    		return pageSlot1.getPageIndex() - pageSlot2.getPageIndex();
    	}
    }

}
