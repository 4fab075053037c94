/*
 * Passes each paper definition update on to its owning sheet when there is one, and empties the
 * three info hooks so no "PaperDef" create, update or remove events are registered.
 */
package com.dorviza.print.fasttrack.server.entity;

import javax.ejb.EntityBean;

public abstract class PaperDefBeanImpl extends PaperDefBean implements EntityBean {

    public void notifyUpdate() {
        super.notifyUpdate();

        if (getTheSheet() != null) {
            getTheSheet().notifyUpdate();
        }
    }

    public void notifyInfoCreate() {
    }

    public void notifyInfoUpdate() {
    }

    public void notifyInfoRemove() {
    }

}
