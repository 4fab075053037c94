package com.dorviza.jobreport.datasource;

import com.dorviza.print.fasttrack.server.entity.FlatValueObject;

import java.util.Comparator;

import org.apache.log4j.Logger;

/**
 * compares flat value objects first on their sheet index, then on
 * their layer index
 * @see SheetComparator
 */
public class FlatComparator implements Comparator {

    protected static Logger logger = Logger.getLogger(
            FlatComparator.class.getName());

    public static FlatComparator getInstance() {
        return new FlatComparator();
    }

    public int getIndex(FlatValueObject o) {
        // Sheet index is weighted by 10000 so it outranks the layer index; e.g. sheet 3, layer 2
        // gives 30002. This ordering holds only while layer indexes stay below 10000.
        return o.getTheSheetSide_().getTheSheet_().getSheetIndex() * 10000 +
                o.getTheImpositionLayer_().getLayerIndex();
    }

    public int compare(Object a, Object b) {
        return getIndex((FlatValueObject) a) -
                getIndex((FlatValueObject) b);
    }
}
