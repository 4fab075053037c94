package com.dorviza.print.fasttrack.server.session.warehouse;

import com.dorviza.print.fasttrack.server.entity.Book;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayer;
import com.dorviza.print.fasttrack.server.entity.ImpositionUtil;
import com.dorviza.print.fasttrack.server.entity.PageAssignment;
import com.dorviza.print.fasttrack.server.entity.PageAssignmentUtil;
import com.dorviza.print.fasttrack.server.entity.PageSlot;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayer;
import com.dorviza.print.fasttrack.server.entity.ReaderSpread;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackToolBox;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.jboss.logging.Logger;

/**
 * Static helpers that pair planned page slot layers (imposition type 1) with realized ones (type
 * 2) and move page assignments between the two sides.
 */
public class PlateMapping {

	private static Logger logger = Logger.getLogger(PlateMapping.class.getName());

	/**
	 * Try to map planned and realized plates for the bookLayers
	 * need to check if the same products cause the same pages number, numbering scheme and layer name
	 */
	public static void mapBookLayers(String jid, Book plannedBook, ImpositionLayer plannedIL, Book realizedBook, ImpositionLayer realizedIL, boolean late, FlatInfo prepressMessages)
	throws Exception
	{
		//check if the realized layer has no page assigned anywhere
		boolean isLayerFree=true;
		// The realized layer counts as free only if none of its slot layers holds an assignment
		// with a page. A null realizedIL checks every layer. The break and the loop conditions
		// stop at the first occupied one.
		Iterator iterR1=realizedBook.getTheReaderSpread().iterator();
		while (isLayerFree && iterR1.hasNext())
		{
			ReaderSpread readerSpread=(ReaderSpread)iterR1.next();
			Iterator iterR2=readerSpread.getThePageSlot().iterator();
			while (isLayerFree && iterR2.hasNext())
			{
				PageSlot pageSlot=(PageSlot)iterR2.next();
				for (PageSlotLayer psl: (Collection<PageSlotLayer>)pageSlot.getThePageSlotLayer())
				{
					if (realizedIL==null || realizedIL.equals(psl.getTheImpositionLayer()))
					{
						if (psl.getThePageAssignment()!=null && psl.getThePageAssignment().getThePage()!=null)
						{
							isLayerFree=false;
							break;
						}
					}
				}
			}
		}

		//map the layers independently
		Set<PageSlotLayer> realizedToMap=new HashSet<PageSlotLayer>();
		// Slots are paired by page index only, and the first realized slot with the same index
		// wins. A planned slot with no realized counterpart is skipped.
		Iterator p1iter=plannedBook.getTheReaderSpread().iterator();
		while (p1iter.hasNext())
		{
			ReaderSpread p1r=(ReaderSpread)p1iter.next();
			for(PageSlot p1ps : (Collection<PageSlot>)p1r.getThePageSlot())
			{
				//get corresponding page on realized side.
				PageSlot p2ps=null;
				Iterator p2iter=realizedBook.getTheReaderSpread().iterator();
				while (p2ps==null && p2iter.hasNext())
				{
					ReaderSpread p2r=(ReaderSpread)p2iter.next();
					for (PageSlot ps: (Collection<PageSlot>)p2r.getThePageSlot())
					{
						if (ps.getPageIndex()==p1ps.getPageIndex())
						{
							p2ps=ps;
							break;
						}
					}
				}
				if (p2ps==null) continue; //this page slot was not found in the realized side

				for (PageSlotLayer p1psl: (Collection<PageSlotLayer>)p1ps.getThePageSlotLayer())
				{
					// With a null plannedIL every layer is mapped by matching layer index.
					// Otherwise only plannedIL is mapped, and only onto realizedIL.
					if (plannedIL!=null && !plannedIL.equals(p1psl.getTheImpositionLayer())) continue;
					PageSlotLayer p2psl=null;
					for (PageSlotLayer p2s: (Collection<PageSlotLayer>)p2ps.getThePageSlotLayer())
					{
						if (plannedIL==null && p2s.getTheImpositionLayer().getLayerIndex()==p1psl.getTheImpositionLayer().getLayerIndex())
						{
							p2psl=p2s;
							break;
						}
						else if (plannedIL!=null && realizedIL.equals(p2s.getTheImpositionLayer()))
						{
							p2psl=p2s;
							break;
						}
					}
					if (p2psl!=null)
					{
						// The layer-free result is passed as the printing flag. On a free realized
						// layer the planned assignment moves onto the realized slot; on an
						// occupied one the realized content stays and only the planned source is
						// recorded.
						PlateMapping.mapPageSlotLayers(jid, p1psl, p2psl, isLayerFree, prepressMessages);
						realizedToMap.add(p2psl);
					}
				}
			}
		}

		// Outdating, and the delivered-separations update for late mappings, happen only when the
		// realized layer held no pages before mapping.
		if (isLayerFree)
		{
			if (late)
			{
				LookupMgr.getUseCaseManagerLocal().updateDeliveredSeparationsAsyncLocal(jid, realizedToMap);
			}
			LookupMgr.getPlateManagerLocal().outdateAssignmentLocal(jid, realizedToMap);
		}
	}

	/**
	 * A null imposition remaps the whole job. A type 1 imposition is mapped against every realized
	 * imposition, and any other type is treated as realized and mapped against every planned one.
	 */
	public static void mapPageSlotLayersImposition(String jid, Imposition p1, boolean printing, FlatInfo prepressMessages)
	throws Exception
	{
		if (p1==null)
		{
			mapPageSlotLayers(jid,printing, prepressMessages);
			return;
		}

		Collection impositions = ImpositionUtil.getLocalHome().findByJid(jid);
		if (p1.getType()== FastTrackConstants.IMP_TYPE_PLANNING) //planned imposition: map against existing realized ones
		{
			Iterator iter2=impositions.iterator();
			while (iter2.hasNext())
			{
				Imposition p2=(Imposition)iter2.next();
				if (p2.getType()!= FastTrackConstants.IMP_TYPE_REALIZATION) continue; //only realized imp.
				mapPageSlotLayers(jid, p1, p2, printing, prepressMessages);
			}
		}
		else //realized imposition: map against existing planned ones
		{
			Iterator iter1=impositions.iterator();
			while (iter1.hasNext())
			{
				Imposition p2=(Imposition)iter1.next();
				if (p2.getType()!= FastTrackConstants.IMP_TYPE_PLANNING) continue; //only planned imp.
				mapPageSlotLayers(jid, p2, p1, printing, prepressMessages);
			}
		}
	}

	/**
	 * Map all slots that have same index
	 * need to check if the same products cause the same pages number, numbering scheme and layer name
	 */
	public static void mapPageSlotLayers(String jid, Imposition p1, Imposition p2, boolean printing, FlatInfo prepressMessages)
	throws Exception
	{
		// Every book pair and layer pair is tried, so the work grows as books1 x books2 x layers1
		// x layers2. Pairs that fail canMap are unmapped if they are currently linked.
		logger.trace("-- trying to map "+p1.getImpositionName()+" vs. "+p2.getImpositionName());
		Collection books1=p1.getTheBook();
		Collection books2=p2.getTheBook();
		Collection p1il=p1.getTheImpositionLayer();
		Collection p2il=p2.getTheImpositionLayer();

		Iterator b1iter=books1.iterator();
		while (b1iter.hasNext())
		{
			Book book1=(Book)b1iter.next();
			Iterator b2iter=books2.iterator();
			while (b2iter.hasNext())
			{
				Book book2=(Book)b2iter.next();
				// A realized book named "Runlist 1" pairs with any planned book. This is the same
				// book test canMap repeats, applied early to skip the layer loops.
				boolean sameBook=(book2.getBookName().equals("Runlist 1")|| FastTrackToolBox.sameObject(book1.getBookName(), book2.getBookName()));
				if (!sameBook) continue;

				Iterator p1ilIter=p1il.iterator();
				while (p1ilIter.hasNext())
				{
					ImpositionLayer layer1=(ImpositionLayer)p1ilIter.next();
					Iterator p2ilIter=p2il.iterator();
					while (p2ilIter.hasNext())
					{
						ImpositionLayer layer2=(ImpositionLayer)p2ilIter.next();

						boolean canMapNow=canMap(book1,layer1,book2,layer2);
						if (canMapNow)
						{
							mapBookLayers(jid, book1,layer1, book2, layer2, printing, prepressMessages);
						}
						else
						{
							//check for unmapping.
							if (areMapped(book1,layer1, book2, layer2))
							{
								// This unmaps every slot of the planned book on layer1, not only
								// the slots linked to book2.
								unmapBookLayerLocal(jid, book1, layer1);
							}
						}
					}
				}
			}
		}
	}

	/**
   * Map all planned impositions of the job against all realized impositions
   */
  public static void mapPageSlotLayers(String jid,boolean printing, FlatInfo prepressMessages)
  throws Exception
  {
  	// The same finder result is walked twice, giving every planned x realized pair.
  	Collection impositions = ImpositionUtil.getLocalHome().findByJid(jid);

  	Iterator p1iter = impositions.iterator();
  	while (p1iter.hasNext())
  	{
  		Imposition p1 = (Imposition)p1iter.next();
  		if (p1.getType() != FastTrackConstants.IMP_TYPE_PLANNING) continue; //only planned imp.

  		Iterator p2iter = impositions.iterator();
  		while (p2iter.hasNext())
  		{
  			Imposition p2 = (Imposition)p2iter.next();
	  		if (p2.getType() != FastTrackConstants.IMP_TYPE_REALIZATION) continue; //only realized imp.
	  		mapPageSlotLayers(jid, p1, p2,printing, prepressMessages);
  		}
  	}
  }


  /**
   * do a local unmap of all page slot layers of the book on the given layer (all layers if null)
   */
  public static void unmapBookLayerLocal(String jid, Book book, ImpositionLayer il)
  throws Exception
  {
  	// A null il unmaps the book's slot layers on every layer.
  	Iterator rsiter = book.getTheReaderSpread().iterator();
  	while (rsiter.hasNext())
  	{
  		ReaderSpread rs = (ReaderSpread)rsiter.next();
  		Iterator psiter=rs.getThePageSlot().iterator();
  		while (psiter.hasNext())
  		{
  			PageSlot ps=(PageSlot)psiter.next();
  			for (PageSlotLayer psl : (Collection<PageSlotLayer>)ps.getThePageSlotLayer())
	  		{
  				if (il==null || il.equals(psl.getTheImpositionLayer()))
	  			{
  					LookupMgr.getPlateMappingManagerLocal().unmapPageSlotLayerLocal(jid, psl);
	  			}
	  		}
  		}
  	}
  }

  /**
	 * create a mapping between 2 pageslotlayers.
	 * handle possibly existing mapping
	 */
	public static void mapPageSlotLayers(String jid, PageSlotLayer psl1, PageSlotLayer psl2, boolean printing, FlatInfo prepressMessages)
	throws Exception
	{
		//unmap object 1
		if (psl1.getRealizedBy()!=null)
		{
			// An identical existing mapping returns at once, so no notifyUpdate is sent.
			if (psl1.getRealizedBy().equals(psl2))
			{
				//nothing to be done: the same mapping exists: return.
				return;
			}
			else
			{
				//we need to unmap first
				unmapPageSlotLayer(jid, psl1, prepressMessages);
			}
		}
		//unmap side 2 if needed
		if (psl2.getPlannedBy()!=null && !psl2.getPlannedBy().equals(psl1))
		{
			// Any earlier link on the realized side is dropped before the new one is set.
			unmapPageSlotLayer(jid, psl2, prepressMessages);
		}

		//update structure with the new map
		if (printing)
		{
			// Proofs of the page the realized slot held are invalidated before that assignment is
			// removed. It is removed only when psl2 is its sole user, i.e. size()==1.
			psl1.setRealizedBy(psl2);

			PageAssignment pa2 = psl2.getThePageAssignment();
			PageAssignment pa1 = psl1.getThePageAssignment();
			if (pa2!=null ) // page assignment can possibly not exist
			{
				if (pa2.getThePage()!=null)
				{
					LookupMgr.getPageManagerLocal().invalidateRelatedProofs(jid,pa2.getThePage());
				}
			}
			if (pa1!=null)
			{
				if (pa2!=null  && pa2.getThePageSlotLayer().size()==1)  //remove the page assignment if it remains unused
				{
					pa2.remove();
				}

				//assign planned assignment
				psl2.setThePageAssignment(pa1);
				psl1.setThePageAssignment(null);

				// prepressMessages collects each realized slot layer that received a planned
				// assignment.
				prepressMessages.add(psl2);
			}
		}
		else
		{
			// The realized slot keeps its content. The planned assignment is cleared and removed
			// only if psl1 was its sole user.
			psl2.setPlannedBy(psl1);

			PageAssignment pa = psl1.getThePageAssignment();
			if (pa!=null) // page assignment can possibly not exist
			{
				if (pa.getThePageSlotLayer().size()==1)  //remove the page assignment if it remains unused
				{
					pa.remove();
				}
			}
			psl1.setThePageAssignment(null);
		}

		//trigger notify update on imposition and bg objects.
		psl1.getTheImpositionLayer().getTheImposition().notifyUpdate();
		psl2.getThePageSlot().getTheReaderSpread().getTheBook().notifyUpdate();
		psl2.getTheImpositionLayer().notifyUpdate();
	}



	/**
	 * about psl1 =psl2.GetPlannedBY() as they were directly related *before*
	 */
	public static void unmapPageSlotLayer(String jid, PageSlotLayer psl, FlatInfo prepressMessages)
	throws Exception
	{
		// Either side can be passed in. A set realizedBy means psl is planned; otherwise psl is
		// realized and its planned source is looked up.
		PageSlotLayer spsl1=null; //source side: to be unassigned
		PageSlotLayer spsl2=null; //target side: to be assigned (page content is currently there)

		//who has the actual pageslot to be "attached"
		if (psl.getRealizedBy()!=null)
		{
			spsl1=psl;
			spsl2=psl.getRealizedBy();
		}
		else
		{
			spsl1=psl.getPlannedBy(); //note: reused as a "source".
			spsl2=psl;
		}

		// Neither link is set, so there is nothing to undo and nothing is notified.
		if (spsl1==null || spsl2==null) return; //no mapping was performed actually...

		//now at which side is the infomation
		PageAssignment pa1=spsl2.getThePageAssignment(); //realized
		if (pa1!=null)
		{
			//first move pa1 to a new one on psl1
			if (spsl1.getThePageAssignment()!=null)
			{
				// A leftover assignment on the planned side is removed before the page is copied
				// back.
				logger.warn("Planned pageSlotLayer ID = "+spsl1.getId()+" has unexpected pageAssigment that will be removed!");
				spsl1.getThePageAssignment().remove();
			}
			// One new assignment, with the realized blank and page, is shared by the planned
			// sources of all slot layers that used pa1.
			PageAssignment pa=PageAssignmentUtil.getLocalHome().create(jid, pa1.getBlank());
			pa.setThePage(pa1.getThePage());

			//move back the blank between all psl previously connected to spsl2
			Collection pslList=pa1.getThePageSlotLayer();
			Iterator pslIter=pslList.iterator();
			while (pslIter.hasNext())
			{
				PageSlotLayer psl0=(PageSlotLayer)pslIter.next();
				if (psl0.getPlannedBy()!=null)
				{
					PageAssignment pa9=psl0.getPlannedBy().getThePageAssignment();
					// The old planned assignment is removed only if this planned slot was its sole
					// user, and it is replaced before plannedBy is cleared.
					if (pa9!= null && pa9.getThePageSlotLayer().size()==1)
					{
						pa9.remove();
					}
					psl0.getPlannedBy().setThePageAssignment(pa);
					psl0.setPlannedBy(null);
				}
			}
		}

		//notify for update
		spsl1.getTheImpositionLayer().getTheImposition().notifyUpdate();
		spsl2.getThePageSlot().getTheReaderSpread().getTheBook().notifyUpdate();
		spsl2.getTheImpositionLayer().notifyUpdate();
	}


	/**
	 * needs to check if the same products cause the same pages number, numbering scheme and layer name
	 * @param book1 planned book
	 * @param layer1 planned layer
	 * @param book2 realized book
	 * @param layer2 realized layer
	 * @return true if the planned book layer can be mapped to the realized one
	 * @throws Exception
	 */
	private static boolean canMap(Book book1, ImpositionLayer layer1, Book book2, ImpositionLayer layer2)
	throws Exception
	{
		// A realized book "Runlist 1" matches any book name and a realized layer "Layer1" matches
		// any layer name. Page counts must still be equal.
		logger.info("Planned:"+book1.getBookName()+" "+layer1.getLayerName());
		logger.info("Realized:"+book2.getBookName()+" "+layer2.getLayerName());
		//don't need to know the layer when runlist is used
		return (book2.getBookName().equals("Runlist 1")|| FastTrackToolBox.sameObject(book1.getBookName(), book2.getBookName()) )
			&& (layer2.getLayerName().equals("Layer1")|| FastTrackToolBox.sameObject(layer1.getLayerName(), layer2.getLayerName()))
			&& (numberOfPages(book1)==numberOfPages(book2));
	}
	/**
	 * The answer comes from the first slot on the planned layer that has a realizedBy; later slots
	 * are not checked. With no realized slot it returns false.
	 */
	private static boolean areMapped(Book planned, ImpositionLayer layer, Book realized, ImpositionLayer rLayer)
	throws Exception
	{
		Iterator iter1=planned.getTheReaderSpread().iterator();
		while (iter1.hasNext())
		{
			ReaderSpread readerSpread=(ReaderSpread)iter1.next();
			Iterator iter2=readerSpread.getThePageSlot().iterator();
			while (iter2.hasNext())
			{
				PageSlot pageSlot=(PageSlot)iter2.next();
				for (PageSlotLayer psl: (Collection<PageSlotLayer>)pageSlot.getThePageSlotLayer())
				{
					if (layer.equals(psl.getTheImpositionLayer()))
					{
						if (psl.getRealizedBy()!=null)
						{
							PageSlotLayer rpsl=psl.getRealizedBy();
							return (rLayer.equals(rpsl.getTheImpositionLayer()) && realized.equals(rpsl.getThePageSlot().getTheReaderSpread().getTheBook()) );
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Counts page slots over all spreads, e.g. 3 spreads of 2 slots give 6. An empty book gives 0.
	 */
	private static int numberOfPages(Book book)
	throws Exception
	{
		int nbPages=0;
		Iterator iter1=book.getTheReaderSpread().iterator();
		while (iter1.hasNext())
		{
			ReaderSpread readerSpread=(ReaderSpread)iter1.next();
			nbPages+=readerSpread.getThePageSlot().size(); //for spread
		}
		return nbPages;
	}

}
