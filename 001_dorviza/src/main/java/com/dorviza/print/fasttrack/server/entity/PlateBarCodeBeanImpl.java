/*
 * Empties the three info hooks, so plate barcodes record snapshots and ids in UpdateInfo but
 * register no create, update or remove events.
 */
package com.dorviza.print.fasttrack.server.entity;

import javax.ejb.EntityBean;

public abstract class PlateBarCodeBeanImpl extends PlateBarCodeBean implements EntityBean {

    public void notifyInfoCreate() {
    }

    public void notifyInfoUpdate() {
    }

    public void notifyInfoRemove() {
    }

}
