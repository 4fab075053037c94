/*
 * Sorts Match objects by ascending nMisFits, so the match with the fewest misfits comes first, and
 * logs both counts on each comparison.
 */
package com.dorviza.jobreport.datasource;

import java.util.Comparator;

import org.apache.log4j.Logger;

/**
 * compares the number of misfits between two matches.
 *
 * @see Match
 */
public class MatchComparator implements Comparator {

    protected static Logger logger = Logger.getLogger(
            MatchComparator.class.getName());

    public static MatchComparator getInstance() {
        return new MatchComparator();
    }

    public int compare(Object a, Object b) {
        Match m1 = (Match) a;
        Match m2 = (Match) b;
        logger.info(m1.nMisFits() + " " + m2.nMisFits());
        // Example: 2 and 5 misfits give -3.
        return m1.nMisFits() - m2.nMisFits();

    }
}
