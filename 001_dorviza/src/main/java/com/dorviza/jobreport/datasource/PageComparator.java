/*
 * Orders page slot layers by one packed long key built from the imposition position, the book's
 * imposition index, the layer index and the page index. The constructor maps each imposition id to
 * its position in the given collection, and compare ranks two layers by the difference of their
 * keys.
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
 * compares page slot layers according to the position of their imposition
 * in the given collection, the imposition index of their book, their
 * layer index and their page index.
 */
public class PageComparator implements Comparator {

    Hashtable impIds = new Hashtable();
    protected static Logger logger = Logger.getLogger(
            PageComparator.class.getName());

    /**
     * Positions count from 0 in iteration order, and a repeated id keeps its last position.
     */
    public PageComparator(Collection impositions) {
        Iterator i = impositions.iterator();
        for (int j = 0; j < impositions.size(); j++) {
            Imposition imp = (Imposition) i.next();
            impIds.put(imp.getId(), j);
        }
    }

    private long index(PageSlotLayer psl) {
        int pageSlotIndex = psl.getThePageSlot().getPageIndex();
        int layerIndex = psl.getTheImpositionLayer().getLayerIndex();
        int readerSpreadIndex = psl.getThePageSlot().getTheReaderSpread()
                .getTheBook().getImpositionIndex();
        String id = psl.getTheImpositionLayer().getTheImposition().getId();
        Integer impIndex = (Integer) impIds.get(id);
        // A layer whose imposition is not in the collection has no imposition term, so it ranks as
        // if at position 0.
        if (impIndex == null)
            return pageSlotIndex +
                    10000 * (layerIndex +
                             100 * (readerSpreadIndex));
        else
            return pageSlotIndex +
                   10000L * (layerIndex +
                            100L * (readerSpreadIndex +
                                   100L * (impIndex.intValue())));
    }

    public int compare(Object obj, Object obj1) {
        PageSlotLayer psl1 = (PageSlotLayer) obj;
        PageSlotLayer psl2 = (PageSlotLayer) obj1;
        long d = index(psl1) - index(psl2);
        // Only the sign of the long difference is returned, because casting it to int could flip
        // the order.
        return d < 0 ? -1 : (d > 0 ? 1 : 0);
    }
}
