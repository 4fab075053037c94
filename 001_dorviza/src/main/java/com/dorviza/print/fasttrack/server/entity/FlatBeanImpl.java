package com.dorviza.print.fasttrack.server.entity;

/**
 * Create and store still record the value object and created id, but no create or update info
 * entries.
 */
public abstract class FlatBeanImpl extends FlatBean implements javax.ejb.EntityBean {
    public FlatBeanImpl() {
        super();
    }

    /**
     * Aucune notification à la suppression. On ne fait rien.
     */
    public void notifyRemove() {
    }

    public void notifyInfoCreate() {
    }

    public void notifyInfoUpdate() {
    }
}
