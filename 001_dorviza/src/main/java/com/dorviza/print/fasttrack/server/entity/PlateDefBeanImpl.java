package com.dorviza.print.fasttrack.server.entity;

import javax.ejb.EntityBean;

/**
 * This class is the abstract base class for the implementations
 * of the entity bean.
 */
public abstract
    class PlateDefBeanImpl extends PlateDefBean
    implements EntityBean {

/* ------------------------------------------------------------ */

// Utility methods override

    public void notifyUpdate() {

        // The plate's own update is recorded first, then its sheet's. With no sheet, only the
        // plate is recorded.
        super.notifyUpdate();

        // Also notify without using persistence
        // on the dependant elements.

        if (null != getTheSheet()) {
            getTheSheet().notifyUpdate();
        }
    }

/* ------------------------------------------------------------ */

// notifyInfo(Create|Update|Remove) override

    // No info notifications are sent from this implementation.

    public void notifyInfoCreate() {

    }

    public void notifyInfoUpdate() {

    }

    public void notifyInfoRemove() {

    }

}
