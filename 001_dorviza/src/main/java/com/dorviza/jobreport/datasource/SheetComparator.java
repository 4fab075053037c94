/*
 * Sorts sheets by ascending sheet index, logging the two indices on each comparison.
 */
package com.dorviza.jobreport.datasource;

import com.dorviza.print.fasttrack.server.entity.Sheet;

import java.util.Comparator;

import org.apache.log4j.Logger;

/**
 * compares sheets based on their sheet index
 */
public class SheetComparator implements Comparator {

    protected static Logger logger = Logger.getLogger(
            SheetComparator.class.getName());

    public static SheetComparator getInstance() {
        return new SheetComparator();
    }

    public int compare(Object a, Object b) {
        Sheet m1 = (Sheet) a;
        Sheet m2 = (Sheet) b;
        logger.info(m2.getSheetIndex() + " " + m1.getSheetIndex());
        // Example: indices 4 and 1 give 3, placing the second sheet first.
        return m1.getSheetIndex() - m2.getSheetIndex();

    }
}
