/*
 * Sorts page slot layers into PageSets keyed by imposition layer name joined with book name. Each
 * set is created the first time its key appears, and the sets are returned in imposition order.
 * Both addPages variants end in addPage; the id variant first looks each slot up in the context.
 */
package com.dorviza.print.fasttrack.server.lib;

import com.dorviza.print.fasttrack.server.entity.Book;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayer;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.ejb.FinderException;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

public class PageSetSet {
    protected static Logger logger = Logger.getLogger(PlateSet.class.getName());
	private Hashtable pageSets = new Hashtable();

	public PageSetSet() {
	}
	
	public void addPages(Collection pageslots)
	{
		Iterator iter = pageslots.iterator();
		while (iter.hasNext()) {
			PageSlotLayer pslot = (PageSlotLayer) iter.next();
			addPage(pslot);
		}
	}
	
	/**
	 * A failed lookup throws out of the loop, and slots added before it stay in their sets.
	 */
	public void addPages(FastTrackContext context, Collection pageslotIds) throws FinderException, NamingException
	{
		Iterator iter = pageslotIds.iterator();
		while (iter.hasNext()) {
			String pslotId = (String) iter.next();
			PageSlotLayer pslot = context.getPageSlotLayerElement(pslotId);
			addPage(pslot);
		}
	}

	/**
	 * The book is reached through the slot's reader spread. The first slot seen for a key fixes
	 * that set's layer and book.
	 */
	public void addPage(PageSlotLayer pslot) {
		Book theBook = pslot.getThePageSlot().getTheReaderSpread().getTheBook();
		String key = pslot.getTheImpositionLayer().getLayerName()+theBook.getBookName();
		if (!pageSets.containsKey(key))
		{
			pageSets.put(key,new PageSet(pslot.getTheImpositionLayer(),theBook));
		}
		((PageSet)pageSets.get(key)).addPage(pslot);
		logger.debug("added page to:"+pageSets.get(key).toString());
	}
	
	public List getVariants()
	{
		ArrayList a = new ArrayList(pageSets.values());
		
		Collections.sort(a,new Comparator(){
			public int compare(Object o1, Object o2) {
				PageSet s1 = (PageSet)o1;
				PageSet s2 = (PageSet)o2;
				// The book's imposition index weighs 100000 times as much as the layer index. So
				// book 2 with layer 3 gives 200003 and sorts before book 3 with layer 0 at 300000.
				int v1 = (s1.getImpositionLayer().getLayerIndex() + s1.getBook().getImpositionIndex()*100000) ;
				int v2 = (s2.getImpositionLayer().getLayerIndex() + s2.getBook().getImpositionIndex()*100000) ;
				return v1-v2;}}
		);
		return a;
	}
	

}// end PageSetSet
