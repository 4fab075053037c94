package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;

import java.rmi.server.UID;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * Base for the NormalizedFile entity. Callbacks queue UpdateInfo records grouped by getJid().
 * NormalizedFileBeanImpl replaces the notifyInfo hooks.
 */
public abstract class NormalizedFileBean implements NormalizedFile, EntityBean {

	private EntityContext iEntityContext;

	public abstract String getId(); 
	public abstract void setId(String aId); 

	public abstract String getJid();
	public abstract void setJid(String aJid);

	public abstract Boolean getUsedInks();
	public abstract void setUsedInks(Boolean aUsedInks);

	public abstract Collection getTheInk(); 
	public abstract void setTheInk(Collection aTheInk);

	public abstract FileProxy getTheFileProxy();
	public abstract void setTheFileProxy(FileProxy aTheFileProxy);

	public abstract Collection getThePage(); 
	public abstract void setThePage(Collection aThePage);

	/**
	 * Returns null as container-managed persistence requires; the key comes from the id set below.
	 */
	public String ejbCreate( String jid, Boolean usedInks ) throws CreateException { 
		 
		setJid( jid );
		 
		setUsedInks( usedInks );
		 
		setId( new UID().toString() ); 
		return null; 
	} 
	 
	public void ejbPostCreate( String jid, Boolean usedInks ) throws CreateException { 
		 
		// Always add create element to notifier queue after everything has been set up correctly in the transaction cache
		 	notifyCreate(); 
	} 

	/**
	 * fileProxy is ignored here. Relationship fields can only be set in the matching
	 * ejbPostCreate.
	 */
	public String ejbCreate( String jid, Boolean usedInks, FileProxy fileProxy ) throws CreateException { 
		 
		setJid( jid );
		 
		setUsedInks( usedInks );
		 
		setId( new UID().toString() ); 
		return null; 
	} 
	 
	public void ejbPostCreate( String jid, Boolean usedInks, FileProxy fileProxy ) throws CreateException { 
		 
		// Linked before notifyCreate so the snapshot includes the file proxy.
		setTheFileProxy( fileProxy );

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
	 * Each store queues a snapshot. Through the subclass hook, it also queues an update for every
	 * linked page.
	 */
	public void ejbStore() {
		// Always add store element to notifier queue after everything has been set up correctly in the transaction cache
		 	notifyUpdate(); 
	}
	
	public void ejbPassivate() {}
	
	public void ejbActivate() {}
	
	
	/**
	 * NormalizedFileBeanImpl empties notifyInfoCreate, so creation records only the value object
	 * and the created id, with no addCreate.
	 */
	public void notifyCreate() { 
		UpdateInfo.addUpdatedElement( getJid(), new NormalizedFileValueObject( this ) );
	 	UpdateInfo.addCreatedId( getJid(), getId() ); 
		notifyInfoCreate();
	}
	
	public void notifyUpdate() {
		UpdateInfo.addUpdatedElement( getJid(), new NormalizedFileValueObject( this ) );
	 	notifyInfoUpdate();
	}
	
	public void notifyRemove() {
	 	UpdateInfo.addRemovedId( getJid(), getId(), "NormalizedFile" );
		notifyInfoRemove();
	}
	public void notifyInfoCreate() {
		UpdateInfo.addCreate( getJid(), "NormalizedFile", getId() );
	}
	public void notifyInfoUpdate() {
		UpdateInfo.addUpdate( getJid(), "NormalizedFile", getId() );
	}
	public void notifyInfoRemove() {
		UpdateInfo.addRemove( getJid(), "NormalizedFile", getId() );
	} 
	
	
}
