/*
 * Declares the local EJB view of that crosspoint, which is also typed as a StatusEntity. It
 * carries jid and pid, single links to a page assignment, page slot and imposition layer, a
 * collection of proof pages, approval and task statuses as CachedStatus values, and notification
 * hooks.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.util.Collection;

import javax.ejb.EJBLocalObject;

/**
 *
 * PageSlotLayer represents crosspoint between page and layer.
 * It is also used to remember approval status of page
**/
public interface PageSlotLayer extends EJBLocalObject,StatusEntity
{
    String getId();

    void setId(String v);
    String getJid();

    void setJid(String v);
    String getPid();

    void setPid(String v);
    PageAssignment getThePageAssignment();

    void setThePageAssignment(PageAssignment v);

    PageSlot getThePageSlot();

    void setThePageSlot(PageSlot v);

    Collection getTheProofPage();

    void setTheProofPage(Collection v);

    ImpositionLayer getTheImpositionLayer();

    void setTheImpositionLayer(ImpositionLayer v);

    CachedStatus getApprovalStatus();

    void setApprovalStatus(CachedStatus v);

    CachedStatus getTaskStatus();

    void setTaskStatus(CachedStatus v);

    /**
     * RealizedBy and PlannedBy point to other entities of this same PageSlotLayer type.
     */
    PageSlotLayer getRealizedBy();

    void setRealizedBy(PageSlotLayer v);

    PageSlotLayer getPlannedBy();

    void setPlannedBy(PageSlotLayer v);

    void notifyCreate();
    void notifyUpdate();
    void notifyRemove();
    void notifyInfoCreate();
    void notifyInfoUpdate();
    void notifyInfoRemove();

}
