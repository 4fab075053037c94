package com.dorviza.print.fasttrack.server.entity;

/**
 * Implementation class for SheetSide entity-bean
 */
public abstract class SheetSideBeanImpl extends SheetSideBean {
}
