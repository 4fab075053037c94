/*
 * Empties the three notifyInfo hooks of HistoryElementBean, so its beans report only snapshots and
 * created or removed ids.
 */
package com.dorviza.print.fasttrack.server.entity;

public abstract class HistoryElementBeanImpl extends HistoryElementBean implements javax.ejb.EntityBean {
    public HistoryElementBeanImpl() {
        super();
    }

    public void notifyInfoCreate() {
    }

    public void notifyInfoUpdate() {
    }

    public void notifyInfoRemove() {
    }
}
