/*
 * Sorts PageSlotLayer objects by one numeric key built from where each layer's imposition sits in
 * the constructor's collection, then its book's imposition index, layer index and page index. The
 * constructor records each imposition id's position, which index consults on every compare.
 */
package com.dorviza.jobreport.datasource;

import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayer;

import java.util.Collection;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Class to sort pages in order they appear in the impositions collection.
 */
public class PageComparator implements Comparator {
    /**
     * Maps imposition id to its zero-based position; a repeated id keeps its later position.
     */
    Hashtable impIds = new Hashtable();
    protected static Logger logger = Logger.getLogger(PageComparator.class.getName());

    public PageComparator(Collection impositions) {

        Iterator it = impositions.iterator();
        for (int i = 0; i < impositions.size(); i++) {
            Imposition ip = (Imposition) it.next();
            impIds.put(ip.getId(), i);
        }
    }

    // Combines imposition position, imposition index, layer and page into one sort key.
    private long index(PageSlotLayer psl) {

        int page = psl.getThePageSlot().getPageIndex();
        int layer = psl.getTheImpositionLayer().getLayerIndex();
        int spread = psl.getThePageSlot().getTheReaderSpread().getTheBook().getImpositionIndex();
        String iid = psl.getTheImpositionLayer().getTheImposition().getId();
        Integer iIdx = (Integer) impIds.get(iid);
        if (iIdx == null) {
            // Unknown impositions use int arithmetic; page 3, layer 2, spread 1 gives 3 +
            // 10000*(2+100*1) = 1020003.
            return page + 10000 * (layer + 100 * (spread));
        } else {
            // With position 1 the same values give 3 + 10000*(2+100*(1+100)) = 101020003.
            return page + 10000L * (layer + 100L * (spread + 100L * iIdx.intValue()));
        }

    }


    public int compare(Object obj, Object obj1) {
        PageSlotLayer psl0 = (PageSlotLayer) obj;
        PageSlotLayer psl1 = (PageSlotLayer) obj1;
        long d = index(psl0) - index(psl1);
        // Reduces the long difference to its sign so it is never truncated to int.
        return d < 0 ? -1 : (d > 0 ? 1 : 0);

    }
}
