/*
 * Adds nothing to SectionBean, so sections keep its create, update and remove notifications
 * unchanged.
 */
package com.dorviza.print.fasttrack.server.entity;

public abstract class SectionBeanImpl extends com.dorviza.print.fasttrack.server.entity.SectionBean {

}
