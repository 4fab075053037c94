/*
 * Adds cached-status bookkeeping to the plate entity's notifications. On create it makes sure
 * approval and task statuses exist and queues the plate for status processing. On remove it
 * dequeues the plate and hands both statuses to an asynchronous removal queue. On update it
 * invalidates both statuses and queues the plate again.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;

import javax.ejb.EntityBean;

import org.jboss.logging.Logger;

public abstract class PlateBeanImpl extends PlateBean implements EntityBean {

    /**
     * The logger is named after PlateBean rather than this class.
     */
    protected Logger logger = Logger.getLogger(PlateBean.class.getName());

    /**
     * A null status is skipped, and any failure is only logged, so an update notification never
     * fails here.
     */
    private void clearStatusCache() {
        try {
            if (getApprovalStatus() != null) {
                getApprovalStatus().setValid(false);
            }
            if (getTaskStatus() != null) {
                getTaskStatus().setValid(false);
            }
        } catch (Exception e) {
            logger.error("Unable to clear status cache, reason:" + e.getMessage(), e);
        }
    }

    /**
     * Fills only the statuses that are still null, so statuses passed to the longer PlateBean
     * create are kept; an error is logged and leaves that status null.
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
     * Statuses are attached before the base notification and the status queue run.
     */
    public void notifyCreate() {
        checkStatusCache();
        super.notifyCreate();
        UpdateInfo.addToStatusQueue(getJid(), "Plate", getId());
    }

    /**
     * Each status is queued for asynchronous removal and then detached, so the plate no longer
     * references it when removed.
     */
    public void notifyRemove() {
        super.notifyRemove();
        UpdateInfo.removeFromStatusQueue(getJid(), "Plate", getId());

        if (getApprovalStatus() != null) {
            UpdateInfo.addToAsyncRemovalQueue(getJid(), getApprovalStatus());
            setApprovalStatus(null);
        }
        if (getTaskStatus() != null) {
            UpdateInfo.addToAsyncRemovalQueue(getJid(), getTaskStatus());
            setTaskStatus(null);
        }
    }

    /**
     * Invalidating the statuses before queuing the plate means status processing starts from
     * statuses marked invalid.
     */
    public void notifyInfoUpdate() {
        super.notifyInfoUpdate();

        clearStatusCache();
        UpdateInfo.addToStatusQueue(getJid(), "Plate", getId());
    }

}
