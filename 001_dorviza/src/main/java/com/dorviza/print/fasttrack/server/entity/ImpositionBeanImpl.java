/*
 * Adds nothing to ImpositionBean, so every notification hook runs as defined there.
 */
package com.dorviza.print.fasttrack.server.entity;

public abstract class ImpositionBeanImpl extends ImpositionBean {
    public ImpositionBeanImpl() {
        super();
    }

}
