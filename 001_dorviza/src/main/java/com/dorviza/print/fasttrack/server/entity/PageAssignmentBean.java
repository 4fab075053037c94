package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;

import java.rmi.server.UID;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * Base for the PageAssignment entity. Callbacks queue UpdateInfo records grouped by getJid().
 * PageAssignmentBeanImpl replaces the hooks and extends removal.
 */
public abstract class PageAssignmentBean implements PageAssignment, EntityBean {

	private EntityContext iEntityContext;

	public abstract String getId(); 
	public abstract void setId(String aId); 

	public abstract String getJid();
	public abstract void setJid(String aJid);

	public abstract boolean getBlank();
	public abstract void setBlank(boolean aBlank);

	public abstract Collection getThePageSlotLayer(); 
	public abstract void setThePageSlotLayer(Collection aThePageSlotLayer);

	public abstract Page getThePage();
	public abstract void setThePage(Page aThePage);

	/**
	 * Returns null as container-managed persistence requires. The UID-based id is set last, before
	 * the container reads the key.
	 */
	public String ejbCreate( String jid, boolean blank ) throws CreateException { 
		 
		setJid( jid );
		 
		setBlank( blank );
		 
		setId( new UID().toString() ); 
		return null; 
	} 
	 
	public void ejbPostCreate( String jid, boolean blank ) throws CreateException { 
		 
		// Always add create element to notifier queue after everything has been set up correctly in the transaction cache
		 	notifyCreate(); 
	} 

	/**
	 * The page argument is ignored here because relationship fields cannot be set during
	 * ejbCreate. The matching ejbPostCreate links it.
	 */
	public String ejbCreate( String jid, boolean blank, Page page ) throws CreateException { 
		 
		setJid( jid );
		 
		setBlank( blank );
		 
		setId( new UID().toString() ); 
		return null; 
	} 
	 
	public void ejbPostCreate( String jid, boolean blank, Page page ) throws CreateException { 
		 
		// Linked before notifyCreate so the snapshot already carries the page.
		setThePage( page );

		// Always add create element to notifier queue after everything has been set up correctly in the transaction cache
		 	notifyCreate(); 
	}

	public void setEntityContext( EntityContext ctx ) {
		iEntityContext = ctx;
	}

	public void unsetEntityContext() {
		iEntityContext = null;
	}

	public void ejbRemove() throws RemoveException {
		// Always add remove element to notifier queue after everything has been set up correctly in the transaction cache
		 	notifyRemove(); 
	}

	public void ejbLoad() {
	}
	
	/**
	 * Each store queues a snapshot and, through the subclass hook, updates for the linked page and
	 * slot layers.
	 */
	public void ejbStore() {
		// Always add store element to notifier queue after everything has been set up correctly in the transaction cache
		 	notifyUpdate(); 
	}
	
	public void ejbPassivate() {}
	
	public void ejbActivate() {}
	
	
	/**
	 * Value object first, then the created id, then the hook. PageAssignmentBeanImpl empties the
	 * hook, so no addCreate is recorded.
	 */
	public void notifyCreate() { 
		UpdateInfo.addUpdatedElement( getJid(), new PageAssignmentValueObject( this ) );
	 	UpdateInfo.addCreatedId( getJid(), getId() ); 
		notifyInfoCreate();
	}
	
	public void notifyUpdate() {
		UpdateInfo.addUpdatedElement( getJid(), new PageAssignmentValueObject( this ) );
	 	notifyInfoUpdate();
	}
	
	public void notifyRemove() {
	 	UpdateInfo.addRemovedId( getJid(), getId(), "PageAssignment" );
		notifyInfoRemove();
	}
	public void notifyInfoCreate() {
		UpdateInfo.addCreate( getJid(), "PageAssignment", getId() );
	}
	public void notifyInfoUpdate() {
		UpdateInfo.addUpdate( getJid(), "PageAssignment", getId() );
	}
	public void notifyInfoRemove() {
		UpdateInfo.addRemove( getJid(), "PageAssignment", getId() );
	} 
	
	
}
