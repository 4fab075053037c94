/*
 * Adds nothing, so SheetBean's change reporting applies unchanged.
 */
package com.dorviza.print.fasttrack.server.entity;

public abstract class SheetBeanImpl extends SheetBean 
{
}
