package com.dorviza.print.fasttrack.server.entity;

/**
 * This class is the abstract base class for the implementations
 * of the entity bean.
 */
public abstract
    class PrintGroupBeanImpl extends PrintGroupBean {

/* ------------------------------------------------------------ */
}
