/*
 * Keeps the two CachedStatus relations of a ProofFileSet in step with its notifications. Create
 * makes sure both exist, each info update marks them invalid, and remove queues them for
 * asynchronous removal and detaches them. Create and update also put the set on the status queue,
 * and remove takes it off.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;

import org.jboss.logging.Logger;

/**
 * Adds cached status handling to the ProofFileSetBean notifications.
 */
public abstract class ProofFileSetBeanImpl extends ProofFileSetBean
        implements javax.ejb.EntityBean {

    /** logger */
    protected Logger logger = Logger.getLogger(ProofFileSetBean.class.getName());

    private void clearStatusCache() {
        try {
            if (this.getApprovalStatus() != null) {
                this.getApprovalStatus().setValid(false);
            }
            if (this.getTaskStatus() != null) {
                this.getTaskStatus().setValid(false);
            }
        } catch (Exception e) {
            logger.error("Unable to clear status cache, reason:" + e.getMessage(), e);
        }
    }

    /**
     * Creates only the statuses that are missing, so ones passed to the relationship create are
     * kept; a failed create is logged and the notification still proceeds.
     */
    private void checkStatusCache() {
        try {
            if (this.getApprovalStatus() == null) {
                this.setApprovalStatus(CachedStatusUtil.getLocalHome().create(this.getJid(), 0, null, null, null, false, null));
            }
            if (this.getTaskStatus() == null) {
                this.setTaskStatus(CachedStatusUtil.getLocalHome().create(this.getJid(), 0, null, null, null, false, null));
            }
        } catch (Exception e) {
            logger.error("Unable to create status cache, reason:" + e.getMessage(), e);
        }
    }

    public void notifyCreate() {
        // Runs before super.notifyCreate so both statuses exist when the created element is
        // recorded.
        checkStatusCache();
        super.notifyCreate();
        UpdateInfo.addToStatusQueue(this.getJid(), "ProofFileSet", this.getId());
    }

    public void notifyRemove() {
        super.notifyRemove();
        UpdateInfo.removeFromStatusQueue(this.getJid(), "ProofFileSet", this.getId());
        if (this.getApprovalStatus() != null) {
            UpdateInfo.addToAsyncRemovalQueue(this.getJid(), this.getApprovalStatus());
            this.setApprovalStatus(null);
        }
        // Each status is queued before its relation is cleared to null, so the queue still
        // receives the status object.
        if (this.getTaskStatus() != null) {
            UpdateInfo.addToAsyncRemovalQueue(this.getJid(), this.getTaskStatus());
            this.setTaskStatus(null);
        }
    }

    public void notifyInfoUpdate() {
        super.notifyInfoUpdate();
        clearStatusCache();
        UpdateInfo.addToStatusQueue(this.getJid(), "ProofFileSet", this.getId());
    }


}
