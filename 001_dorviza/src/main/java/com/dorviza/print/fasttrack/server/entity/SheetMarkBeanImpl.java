/*
 * Turns off all change reporting for sheet marks by overriding each notify and notifyInfo method
 * with an empty body.
 */
package com.dorviza.print.fasttrack.server.entity;

import javax.ejb.EntityBean;

/**
 * Sheet marks do not report their changes to UpdateInfo.
 */
public abstract class SheetMarkBeanImpl extends SheetMarkBean implements
		EntityBean {
	public SheetMarkBeanImpl(){}
	 
	
	public void notifyInfoCreate() {
	}
	
	public void notifyInfoUpdate() {
	}
	
	public void notifyInfoRemove() {
	}


	 /**
	  * Overriding the notify methods, not only the notifyInfo ones, also drops the value object
	  * and id entries.
	  */
	 public void notifyRemove() {
		
	}
	 public void notifyCreate()	
	 {
	 }
	 public void notifyUpdate() 
	 {
	 }
}
