/*
 * Replaces the sheet slot's notification hooks: creation and removal add nothing, and an update is
 * passed on to the related sheet side when one is set.
 */
package com.dorviza.print.fasttrack.server.entity;

public abstract class SheetSlotBeanImpl extends SheetSlotBean
    implements javax.ejb.EntityBean {

  	public void notifyInfoCreate() {
  	} // notifyInfoCreate
  	
  	
  	public void notifyInfoUpdate() {
  		if (getTheSheetSide() != null) {
  			getTheSheetSide().notifyInfoUpdate();
  		}
  	} // notifyInfoUpdate
  	
  	
  	public void notifyInfoRemove() {
  	} // notifyInfoRemove
}
