/*
 * Replaces the base notification hooks: create and remove add no info entry, while an update entry
 * is passed on to every linked page.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.util.Iterator;

import javax.ejb.EntityBean;

public abstract class NormalizedFileBeanImpl extends NormalizedFileBean implements EntityBean {


	public void notifyInfoCreate() {
	}

	public void notifyInfoUpdate() {
		// Lees alle linken en vul de notificaties aan
		for( Iterator iter = getThePage().iterator(); iter.hasNext(); ) {
			( (Page)iter.next() ).notifyInfoUpdate();
		}
	}
	public void notifyInfoRemove() {
	}
	
}
