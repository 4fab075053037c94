/*
 * Adds cached-status bookkeeping to the page slot layer entity's create, remove and update
 * notifications. On create it makes sure approval and task CachedStatus entities exist, then
 * queues the layer for status processing. On remove it takes the layer off that queue and hands
 * both statuses to an asynchronous removal queue. On update it invalidates its own statuses and
 * those of the layers it is realized or planned by.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;

import javax.ejb.EntityBean;

import org.jboss.logging.Logger;

public abstract class PageSlotLayerBeanImpl extends PageSlotLayerBean implements EntityBean {

    protected Logger logger = Logger.getLogger(PageSlotLayerBeanImpl.class.getName());

    /**
     * Marks both cached statuses of the given layer invalid; a null status is skipped, and any
     * failure is only logged, so the caller never sees an exception from here.
     */
    private void clearStatusCache(final PageSlotLayer strip) {
        try {
            if (strip.getApprovalStatus() != null) {
                strip.getApprovalStatus().setValid(false);
            }
            if (strip.getTaskStatus() != null) {
                strip.getTaskStatus().setValid(false);
            }
        } catch (Exception e) {
            logger.error("Unable to clear status cache, reason:" + e.getMessage(), e);
        }
    }

    /**
     * Creates a new CachedStatus through the local home for whichever status is still null,
     * passing this layer's jid; a creation error is logged and that status stays null.
     */
    private void checkStatusCache() {
        try {
            if (getApprovalStatus() == null) {
                setApprovalStatus(CachedStatusUtil.getLocalHome().create(getJid(), 0, null, null, null, false, null));
            }
            if (getTaskStatus() == null) {
                setTaskStatus(CachedStatusUtil.getLocalHome().create(getJid(), 0, null, null, null, false, null));
            }
        } catch (Exception e) {
            logger.error("Unable to create status cache, reason:" + e.getMessage(), e);
        }
    }

    /**
     * Statuses are attached before the base notification and the status queue run, so both see a
     * layer whose status references are set unless creation failed.
     */
    public void notifyCreate() {
        checkStatusCache();
        super.notifyCreate();
        UpdateInfo.addToStatusQueue(getJid(), "PageSlotLayer", getId());
    }

    /**
     * Each status is queued for asynchronous removal and then detached, so this layer no longer
     * points at it once the entity itself is removed.
     */
    public void notifyRemove() {
        super.notifyRemove();
        UpdateInfo.removeFromStatusQueue(getJid(), "PageSlotLayer", getId());

        if (getApprovalStatus() != null) {
            UpdateInfo.addToAsyncRemovalQueue(getJid(), getApprovalStatus());
            setApprovalStatus(null);
        }
        if (getTaskStatus() != null) {
            UpdateInfo.addToAsyncRemovalQueue(getJid(), getTaskStatus());
            setTaskStatus(null);
        }
    }

    public void notifyInfoUpdate() {
        super.notifyInfoUpdate();

        clearStatusCache(this);
        UpdateInfo.addToStatusQueue(getJid(), "PageSlotLayer", getId());
        PageSlotLayer layer = getRealizedBy();
        // A linked layer's statuses are invalidated only when addUpdate returns true for its id; a
        // false return leaves its cache as it is.
        if (layer != null && UpdateInfo.addUpdate(getJid(), "PageSlotLayer", layer.getId())) {
            clearStatusCache(layer);
        }
        layer = getPlannedBy();
        if (layer != null && UpdateInfo.addUpdate(getJid(), "PageSlotLayer", layer.getId())) {
            clearStatusCache(layer);
        }
    }
}
