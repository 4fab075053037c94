package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;

import java.rmi.server.UID;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * Base for the Layer entity. Container callbacks push change records to UpdateInfo, grouped by
 * getJid(). LayerBeanCMP is the concrete class the container extends.
 */
public abstract class LayerBean implements Layer, EntityBean {

	private EntityContext iEntityContext;

	public abstract String getId(); 
	public abstract void setId(String aId); 

	public abstract String getJid();
	public abstract void setJid(String aJid);

	public abstract String getPid();
	public abstract void setPid(String aPid);

	public abstract String getName();
	public abstract void setName(String aName);

	public abstract int getType();
	public abstract void setType(int aType);

	public abstract Collection getThePage(); 
	public abstract void setThePage(Collection aThePage);

	public abstract IncomingFile getTheIncomingFile();
	public abstract void setTheIncomingFile(IncomingFile aTheIncomingFile);


	/**
	 * Sets the persistent fields and a new UID-based id. It returns null because, with
	 * container-managed persistence, the container builds the primary key from the fields.
	 */
	public String ejbCreate( 
		String jid, 	String pid, 	String name, 	int type	) 
	 
		throws CreateException { 
		 setJid( jid );
	 setPid( pid );
	 setName( name );
	 setType( type );
		setId( new UID().toString() ); 
		return null; 
	} 
	 
	public void ejbPostCreate( 
		String jid, 	String pid, 	String name, 	int type	) 
		throws CreateException { 
		 
		// Always add create element to notifier queue after everything has been set up correctly in the transaction cache
		 	notifyCreate(); 
	} 

	/**
	 * The incomingFile argument is not used here. Relationship fields cannot be assigned during
	 * ejbCreate, so the matching ejbPostCreate links it.
	 */
	public String ejbCreate( 
		String jid, 	String pid, 	String name, 	int type, 	IncomingFile incomingFile	) 
	 
		throws CreateException { 
		 setJid( jid );
	 setPid( pid );
	 setName( name );
	 setType( type );
		setId( new UID().toString() ); 
		return null; 
	} 
	 
	public void ejbPostCreate( 
		String jid, 	String pid, 	String name, 	int type, 	IncomingFile incomingFile	) 
		throws CreateException { 
		 
		// Linked before notifyCreate so the value object built there already includes the incoming
		// file.
		setTheIncomingFile( incomingFile );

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
	 * Runs on every container store, so an update is queued each time whether or not a field
	 * changed.
	 */
	public void ejbStore() {
		// Always add store element to notifier queue after everything has been set up correctly in the transaction cache
		 	notifyUpdate(); 
	}
	
	public void ejbPassivate() {}
	
	public void ejbActivate() {}
	
	
	/**
	 * Order: value-object snapshot, then the created id, then the per-type hook. Subclasses
	 * customise the notifyInfo methods, not this one.
	 */
	public void notifyCreate() { 
		UpdateInfo.addUpdatedElement( getJid(), new LayerValueObject( this ) );
	 	UpdateInfo.addCreatedId( getJid(), getId() ); 
		notifyInfoCreate();
	}
	
	public void notifyUpdate() {
		UpdateInfo.addUpdatedElement( getJid(), new LayerValueObject( this ) );
	 	notifyInfoUpdate();
	}
	
	public void notifyRemove() {
	 	// A removal queues only the id and the type name "Layer"; no value object is built.
	 	UpdateInfo.addRemovedId( getJid(), getId(), "Layer" );
		notifyInfoRemove();
	}
	public void notifyInfoCreate() {
		UpdateInfo.addCreate( getJid(), "Layer", getId() );
	}
	public void notifyInfoUpdate() {
		UpdateInfo.addUpdate( getJid(), "Layer", getId() );
	}
	public void notifyInfoRemove() {
		UpdateInfo.addRemove( getJid(), "Layer", getId() );
	} 
	
	
}
