/*
 * Creates creep definitions for the elements a ticket selects and turns them into per-sheet-slot
 * creep offsets. taskExecute indexes the job's existing definitions by element id in one
 * Hashtable. createCreepDefinitions and cleanCreepDefinitions keep that table in step with the
 * stored entities as they replace definitions at imposition, print group or sheet slot level. The
 * ids of the affected impositions then drive applyCreep, which walks each imposition's print
 * groups and sheet slots, picks the nearest definition and writes creep per page times a computed
 * amount.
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
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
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

/**
 * Bean implementation class for Enterprise Bean: ApplyCreep
 * 
 */
public class ApplyCreepServiceBean implements SessionBean
{
	private static final long serialVersionUID = 1L;

	protected Logger logger = Logger.getLogger(ApplyCreepService.class.getName());

	protected SessionContext iSessionContext = null;

	public void taskStarted(String pShardId, AT_TTicket pTicket) throws FastTrackException
	{
		logger.info("task started in ApplyCreep");
	}

	/**
	 * Only logs and hands pChainFinished back unchanged.
	 */
	public boolean taskFinished(String pShardId, AT_TTicket pTicket, boolean pChainFinished) throws FastTrackException
	{
		logger.info("task finished in ApplyCreep");
		if (pChainFinished)
			logger.info("chain finished");
		else
			logger.info("chain not finished");

		return pChainFinished;
	}

	/**
	 * Deletes the stored definition of every listed element that has one and drops it from the
	 * table, so the table never points at a removed entity. Ids without a definition are skipped.
	 */
	public void cleanCreepDefinitions(Collection pIds, Hashtable pCreepDefinitions) throws FastTrackException,
			EJBException, RemoveException, NamingException
	{
		for (Iterator i = pIds.iterator(); i.hasNext();)
		{
			String elementId = (String) i.next();
			if (pCreepDefinitions.containsKey(elementId))
			{
				CreepDefinition creepDefinition = (CreepDefinition) pCreepDefinitions.get(elementId);
				CreepDefinitionUtil.getLocalHome().remove(creepDefinition.getPrimaryKey());
				pCreepDefinitions.remove(elementId);
			}
		}
	}

	public void taskInit(String shardId, AT_TTicket pTicket, TM_TProxy proxy) throws FastTrackException
	{
		// do nothing
	}

	/**
	 * Only one level is used, chosen by the first non-empty selection in the order imposition,
	 * plate, page slot layer. For example, a selection holding both an imposition and a plate gets
	 * only an imposition-level definition. Returns the ids of the impositions whose creep must be
	 * recomputed.
	 */
	private HashSet createCreepDefinitions(FastTrackContext pContext, ElementSelection pElementSel,
			CreepTicketParameters pParams, Hashtable pCreepDefinitions) throws Exception
	{
		Hashtable actions = new Hashtable();
		// The same actions table, with an empty AllowedConversions list, is passed to all three
		// getElementsOfType calls.
		actions.put("AllowedConversions", new Vector());

		HashSet creepDefinitionElements;

		Collection impositionIds = pElementSel.getElementsOfType(pContext, "Imposition", actions);
		Collection impositions = EntityConvertorLib.loadEntitiesLocal(pContext, "Imposition",
				impositionIds);

		Collection plateIds = pElementSel.getElementsOfType(pContext, "Plate", actions);
		Collection sideIds = pElementSel.getElementsOfType(pContext, "PageSlotLayer", actions);

		creepDefinitionElements = new HashSet();
		// calculate creep definitions
		if (!impositions.isEmpty())
		{
			for (Iterator j = impositions.iterator(); j.hasNext();)
			{
				Imposition imposition = (Imposition) j.next();
				// remove the creep definitions left on the print groups and
				// sheet slots below the new creep definition.
				Collection printGroupIds = EntityConvertorLib.convert(pContext, imposition.getId(),
						"Imposition", "PrintGroup", new Hashtable());
				// Lower levels take precedence in applyCreep, so leaving their definitions would
				// hide the new imposition-level one.
				cleanCreepDefinitions(printGroupIds, pCreepDefinitions);

				Collection sheetSlotIds = EntityConvertorLib.convert(pContext, imposition.getId(),
						"Imposition", "SheetSlot", new Hashtable());
				cleanCreepDefinitions(sheetSlotIds, pCreepDefinitions);

				createCreepDefinition(pContext, imposition.getId(), "Imposition", pParams, pCreepDefinitions);
			}
			// Selected imposition ids are returned directly, while the plate and side branches map
			// their elements back to impositions.
			creepDefinitionElements.addAll(impositionIds);
		}
		else if (!plateIds.isEmpty())
		{
			Collection printGroupIds = EntityConvertorLib.convert(pContext, plateIds, "Plate",
					"PrintGroup", new Hashtable());
			Set printGroups = EntityConvertorLib.loadEntitiesLocal(pContext, "PrintGroup",
					printGroupIds);
			for (Iterator j = printGroups.iterator(); j.hasNext();)
			{
				PrintGroup printGroup = (PrintGroup) j.next();
				// remove the creep definitions left on the sheet slots below
				// the new creep definition.
				Collection sheetSlotIds = EntityConvertorLib.convert(pContext, printGroup.getId(), "PrintGroup",
						"SheetSlot", new Hashtable());
				cleanCreepDefinitions(sheetSlotIds, pCreepDefinitions);

				createCreepDefinition(pContext, printGroup.getId(), "PrintGroup", pParams, pCreepDefinitions);
			}
			Collection impositionIds1 = EntityConvertorLib.convert(pContext, printGroupIds,
					"PrintGroup", "Imposition", new Hashtable());
			creepDefinitionElements.addAll(impositionIds1);
		}
		else if (!sideIds.isEmpty())
		{
			Collection sheetSlotIds = EntityConvertorLib.convert(pContext, sideIds, "PageSlotLayer",
					"SheetSlot", new Hashtable());
			Collection sheetSlots = EntityConvertorLib.loadEntitiesLocal(pContext, "SheetSlot",
					sheetSlotIds);
			for (Iterator j = sheetSlots.iterator(); j.hasNext();)
			{
				SheetSlot sheetSlot = (SheetSlot) j.next();
				// Sheet slots are the lowest level, so there is nothing beneath them to clean.
				createCreepDefinition(pContext, sheetSlot.getId(), "SheetSlot", pParams, pCreepDefinitions);
			}
			Collection impositionIds1 = EntityConvertorLib.convert(pContext, sheetSlotIds,
					"SheetSlot", "Imposition", new Hashtable());
			creepDefinitionElements.addAll(impositionIds1);
		}
		return creepDefinitionElements;
	}

	/**
	 * Replaces whatever definition is stored for the given id. The old entity is deleted, a new
	 * one is created for the job with the ticket's mode and value, and the table entry is
	 * overwritten. Callers also pass print group and sheet slot ids here.
	 */
	private CreepDefinition createCreepDefinition(FastTrackContext pContext, String pImpositionId,
			String pImpositionType, CreepTicketParameters pParams, Hashtable pCreepDefinitions) throws Exception
	{
		// if already a creep definition exist: remove it
		if (pCreepDefinitions.containsKey(pImpositionId))
		{
			CreepDefinition creepDefinition = (CreepDefinition) pCreepDefinitions.get(pImpositionId);
			CreepDefinitionUtil.getLocalHome().remove(creepDefinition.getPrimaryKey());
			pCreepDefinitions.remove(pImpositionId);
		}

		CreepDefinition creepDefinition = CreepDefinitionUtil.getLocalHome().create(pContext.getJobId(), pImpositionId,
				pImpositionType, pParams.getCreepModeInt(), pParams.getCreepValue(), true);
		pCreepDefinitions.put(pImpositionId, creepDefinition);
		return creepDefinition;
	}

	/**
	 * For each sheet slot, the nearest definition is found by the primary keys of the sheet slot,
	 * its print group and the imposition, and it decides the creep written to that slot.
	 */
	private void applyCreep(FastTrackContext pContext, Imposition pImposition, Hashtable pCreepDefinitions)
			throws Exception
	{
		Collection pg = pImposition.getThePrintGroup();
		Iterator i = pg.iterator();

		// get the creep from the imposition (it could be zero if the creep is
		// set on lower level)
		CreepDefinition imposCreepDefinition = pCreepDefinitions.containsKey(pImposition.getPrimaryKey()) ? (CreepDefinition) pCreepDefinitions
				.get(pImposition.getPrimaryKey())
				: null;

		// get the imposition specific data
		Vector middlePoints = new Vector();

		// get the bookMiddles
		boolean saddleStitched = isSaddleStitched(pContext, pImposition);
		// middlePoints holds each book's reader spread count minus one, at the book's
		// impositionIndex. Vector.add inserts, so each index must not exceed the count already
		// added, or the call throws.
		for (Iterator iMid = pImposition.getTheBook().iterator(); iMid.hasNext();)
		{
			Book book = (Book) iMid.next();
			middlePoints.add(book.getImpositionIndex(), book.getTheReaderSpread().size() - 1);
		}

		// apply to current imposition
		while (i.hasNext())
		{
			PrintGroup printGroup = (PrintGroup) i.next();

			// get the creep from the printgroup (it could be zero if the creep
			// is set on lower level)
			CreepDefinition printGroupCreepDefinition = pCreepDefinitions
					.containsKey(printGroup.getPrimaryKey()) ? (CreepDefinition) pCreepDefinitions.get(printGroup
					.getPrimaryKey()) : null;

			Vector sheetSlotIds = EntityConvertorLib.convert(pContext, printGroup.getId(), "PrintGroup",
					"SheetSlot", new Hashtable());
			Set sheetSlotSet = EntityConvertorLib.loadEntitiesLocal(pContext, "SheetSlot",
					sheetSlotIds);
			// Copied into a Vector so the slots can be sorted and addressed by position j.
			Vector sheetSlots = new Vector(sheetSlotSet);
			// sorting outputs for pagenumber in case of not saddle stitched
			if (!saddleStitched)
			{
				Collections.sort(sheetSlots, new SheetSlotComparator());
			}

			for (int j = 0; j < sheetSlots.size(); j++)
			{
				SheetSlot sheetSlot = (SheetSlot) sheetSlots.get(j);

				// get the creep from a definiton on the current sheetSlot
				CreepDefinition sheetSlotCreepDefinition = pCreepDefinitions.containsKey(sheetSlot.getPrimaryKey()) ? (CreepDefinition) pCreepDefinitions
						.get(sheetSlot.getPrimaryKey())
						: null;

				// Creep: defines where you should get the creep from:
				// 1. sheetslot creep
				// 2. printgroup creep
				// 3. imposition creep
				CreepDefinition creepMode = sheetSlotCreepDefinition;
				if (creepMode == null)
				{
					creepMode = printGroupCreepDefinition;
				}
				if (creepMode == null)
				{
					creepMode = imposCreepDefinition;
				}

				int amount = 0;
				int spread = 0;
				// A definition with mode 0 keeps amount 0, so the slot's creep is written as zero
				// rather than left alone.
				if (creepMode != null && creepMode.getCreepMode() != 0)
				{
					// get the amount relative to the middle value
					Integer midValue = 0;

					PageSlot pageSlot = sheetSlot.getThePageSlot();

					// For saddle stitching, the position is the page index and the middle comes
					// from the page's own book.
					if (saddleStitched)
					{
						spread = pageSlot.getPageIndex();
						Book book = pageSlot.getTheReaderSpread().getTheBook();
						midValue = (Integer) middlePoints.get(book.getImpositionIndex());
					}
					else
					{
						// For perfect binding, several books give no usable middle, so the amount
						// stays 0. With one book, the middle is half the slot count and the
						// position is the slot's place in the page-sorted list.
						if (middlePoints.size() > 1)
						{
							midValue = 0;
							spread = 0;
							logger.warn("No creep calculated for Perfect Bound Multibook job.");
						}
						else
						{
							midValue = sheetSlots.size() / 2;
							spread = j;
						}
					}

					// Mode 1 example with one perfect-bound book, 8 slots and midValue 4:
					// positions 0 to 7 give amounts 0,0,-1,1,-1,1,0,0. The amounts are largest
					// near the middle and negated on even positions.
					if (creepMode.getCreepMode() == 1 && (saddleStitched || middlePoints.size() <= 1))
					{
						if (spread >= midValue)
							amount = (int) Math.round(Math.floor((midValue * 2 - spread - 1) / 2.0D));
						else
							amount = spread / 2;

						if (spread % 2 == 0)
							amount = -amount;
					}
					else if (creepMode.getCreepMode() == 2)
					{
						// Mode 2 with the same 8 slots gives 1,-1,0,0,0,0,1,-1. The amounts are
						// largest at the ends and negated on odd positions; any other mode leaves
						// amount at 0.
						if (spread >= midValue)
							amount = (spread - midValue) / 2;
						else
							amount = (midValue - spread - 1) / 2;

						if (spread % 2 != 0)
							amount = -amount;
					}
				}
				// sheet slots without any creep definition are left unchanged
				if (creepMode != null)
				{
					logger.info("Creep amount for pag " + spread + " to " + amount + " X " + creepMode.getCreepPerPage());
					// For example, creep per page 5 at amount -1 stores -5.
					sheetSlot.setCreep(creepMode.getCreepPerPage() * amount);
				}
			}
		}
	}

	/**
	 * Keys by element id; when two definitions share an id, the later one wins.
	 */
	private Hashtable createHash(Collection creepDefinitions)
	{
		Hashtable creepDefinitionsHashtable = new Hashtable();
		for (Iterator i = creepDefinitions.iterator(); i.hasNext();)
		{
			CreepDefinition creepDefinition = (CreepDefinition) i.next();
			creepDefinitionsHashtable.put(creepDefinition.getElementId(), creepDefinition);
		}
		return creepDefinitionsHashtable;
	}

	// true when the print group holding page index 0 also holds the highest
	// page index of the imposition
	private boolean isSaddleStitched(FastTrackContext pContext, Imposition pImposition)
	{
		int maxPageIndex = 0;
		Iterator i = pImposition.getThePrintGroup().iterator();
		int firstSectionPageIndex = 0;
		// If several print groups hold page 0, the last one iterated decides. If none does, the
		// result is true only when the highest page index is also 0. Example: groups with pages
		// {0,1,14,15} and {2..13} give 15 == 15, true; groups {0..7} and {8..15} give 7 != 15,
		// false.
		while (i.hasNext())
		{
			int firstIndex = 0;
			PrintGroup printGroup = (PrintGroup) i.next();
			Vector pageSlotIds = EntityConvertorLib.convert(pContext, printGroup.getId(), "PrintGroup",
					"PageSlot", new Hashtable());
			Set pageSlotSet = EntityConvertorLib.loadEntitiesLocal(pContext, "PageSlot", pageSlotIds);
			Vector pageSlots = new Vector(pageSlotSet);
			int maxSectionPageIndex = 0;
			for (int j = 0; j < pageSlots.size(); j++)
			{
				PageSlot pageSlot = (PageSlot) pageSlots.get(j);
				int pageIndex = pageSlot.getPageIndex();
				if (pageIndex == 0)
					firstIndex = 1;
				if (pageIndex > maxPageIndex)
					maxPageIndex = pageIndex;
				if (pageIndex > maxSectionPageIndex)
					maxSectionPageIndex = pageIndex;
			}
			if (firstIndex == 1)
				firstSectionPageIndex = maxSectionPageIndex;
		}

		return firstSectionPageIndex == maxPageIndex;
	}

	/**
	 * Creates the creep definitions for the ticket inputs and applies the
	 * creep to the affected impositions.
	 */
	public AT_TTicket taskExecute(String pShardId, FastTrackContext pContext, AT_TTicket pTicket, TM_TProxy pProxy)
			throws FastTrackException
	{
		logger.info("new task execute in ApplyCreep");
		try
		{
			ElementSelection elementSel = Uri.ConvertURLs2Selection(pContext, pTicket.Inputs());
			AT_TTicket ticket = pTicket;

			// create a local object for the parameters
			CreepTicketParameters params = new CreepTicketParameters(pTicket.Parameters());

			// create creep definitions on all if necessary
			Hashtable creepDefinitionsHashtable = createHash(pContext.getCreepDefinitionElements());
			// Must run before the impositions are loaded, because it updates the table that
			// applyCreep reads.
			HashSet creepElemIds = createCreepDefinitions(pContext, elementSel, params, creepDefinitionsHashtable);

			// apply creep to the affected impositions
			Collection impositions = EntityConvertorLib.loadEntitiesLocal(pContext, "Imposition",
					creepElemIds);

			if (!impositions.isEmpty())
			{
				for (Iterator j = impositions.iterator(); j.hasNext();)
				{
					Imposition imposition = (Imposition) j.next();
					applyCreep(pContext, imposition, creepDefinitionsHashtable);
				}
			}

			// register same inputs as outputs
			ticket.SetOutputs(pTicket.Inputs());

			return ticket;
		}
		catch (Exception th)
		{
			// Only Exception is caught here, so an Error propagates without this rollback.
			th.printStackTrace();

			throw FastTrackException.rollbackAndCreateException(pShardId, "ApplyCreep task failed.", th,
					getSessionContext());
		}
	}

	// default Session Bean implementation
	public void ejbCreate() throws CreateException
	{
	}

	public void ejbPostCreate() throws CreateException
	{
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

	public void setSessionContext(SessionContext sc)
	{
		this.iSessionContext = sc;
	}

	protected SessionContext getSessionContext()
	{
		return iSessionContext;
	}

	private static class SheetSlotComparator implements Comparator
	{

		/**
		 * Orders slots by ascending page index. Collections.sort is stable, so equal indices keep
		 * their set-derived order.
		 */
		public int compare(Object obj0, Object obj1)
		{
			SheetSlot slot0 = (SheetSlot) obj0;
			SheetSlot slot1 = (SheetSlot) obj1;

			PageSlot pageslot0 = slot0.getThePageSlot();
			PageSlot pageslot1 = slot1.getThePageSlot();

			return pageslot0.getPageIndex() - pageslot1.getPageIndex();
		}
	}
}
