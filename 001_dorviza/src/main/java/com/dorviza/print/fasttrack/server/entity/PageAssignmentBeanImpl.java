package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;

import java.util.Iterator;

import javax.ejb.EntityBean;

public abstract class PageAssignmentBeanImpl extends PageAssignmentBean implements EntityBean {


	public void notifyInfoCreate() {
	}

	/**
	 * The assignment itself gets no addUpdate entry. Only the linked page, when present, and each
	 * linked slot layer are marked.
	 */
	public void notifyInfoUpdate() {
		if( getThePage() != null ) {
			getThePage().notifyInfoUpdate();
		}
		
		// Lees alle linken en vul de notificaties aan
		for( Iterator iter = getThePageSlotLayer().iterator(); iter.hasNext(); ) {
			( (PageSlotLayer)iter.next() ).notifyInfoUpdate();
		}
	}

	public void notifyInfoRemove() {
	}

	/**
	 * Runs from ejbRemove while the links can still be read. The linked page and every slot layer
	 * go on the status queue after the removal record.
	 */
	public void notifyRemove() {
		super.notifyRemove();
		
		// Als er een pagina gekoppeld is aan deze slot config, dan komt deze in de statusqueue
		if( getThePage() != null ) {
			UpdateInfo.addToStatusQueue( getJid(), "Page", getThePage().getId() );
		}
		
		Iterator iter = getThePageSlotLayer().iterator();
		while( iter.hasNext() ) {
			UpdateInfo.addToStatusQueue( getJid(), "PageSlotLayer", ( (PageSlotLayer)iter.next() ).getId() );
		}
		
	}
	
}
