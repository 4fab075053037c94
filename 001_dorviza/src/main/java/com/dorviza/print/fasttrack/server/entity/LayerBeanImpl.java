/*
 * Adds nothing to LayerBean, so its notification hooks apply unchanged.
 */
package com.dorviza.print.fasttrack.server.entity;

public abstract class LayerBeanImpl extends LayerBean {


}
