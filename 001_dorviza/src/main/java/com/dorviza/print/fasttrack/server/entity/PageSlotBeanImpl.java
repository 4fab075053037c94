package com.dorviza.print.fasttrack.server.entity;

/**
 * This is the bean class for the PageSlotBeanImpl enterprise bean.
 *
 */
public abstract class PageSlotBeanImpl extends PageSlotBean {
}
