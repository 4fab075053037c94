package com.dorviza.jobreport.datasource;

import com.dorviza.print.fasttrack.server.entity.Page;
import com.dorviza.print.fasttrack.server.entity.PageAssignment;
import com.dorviza.print.fasttrack.server.entity.PageSlot;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayer;

/**
 * a page slot layer together with the page assigned to it; the misfits are the
 * sizes (width, height) in which the page differs from the trim of its slot.
 *
 * @see MatchComparator
 */
public class Match {

    /** sizes closer than this (in points) fit */
    public static final double sTolerance = 0.5;

    private PageSlotLayer iSlotLayer;
    private Page iPage;

    public Match(PageSlotLayer pSlotLayer) {
        iSlotLayer = pSlotLayer;
        PageAssignment assignment = pSlotLayer.getThePageAssignment();
        if (assignment != null && !assignment.getBlank())
            iPage = assignment.getThePage();
    }

    public PageSlotLayer getSlotLayer() {
        return iSlotLayer;
    }

    /** the assigned page, null when the slot is empty or blank */
    public Page getPage() {
        return iPage;
    }

    /** number of misfitting sizes, 0 for an empty slot */
    public int nMisFits() {
        if (iPage == null)
            return 0;
        PageSlot slot = iSlotLayer.getThePageSlot();
        int misFits = 0;
        if (Math.abs(iPage.getHSize() - slot.getHTrim()) > sTolerance)
            misFits++;
        if (Math.abs(iPage.getVSize() - slot.getVTrim()) > sTolerance)
            misFits++;
        return misFits;
    }
}
