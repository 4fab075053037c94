/*
 * Normalized-file entity whose only persistent fields are an id and a jid, with links to inks,
 * pages and a single file proxy. Creation assigns a generated id, and the variant that takes a
 * FileProxy attaches it once the entity exists. Create, store and remove each report to UpdateInfo
 * under the jid, with the entity name "NormalizedFile".
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;

public abstract class NormalizedFileBean
	implements NormalizedFile, EntityBean
{

	//
	//	Attributes
	//
	private EntityContext iEntityContext;
	
	//
	//	Getters and setters CMP
	//
	
	public abstract String getId();
	/**
	 * Implemented by the container; id is the key assigned at create, and jid groups every
	 * UpdateInfo call.
	 */
	public abstract void setId(String id);
	public abstract String getJid();
	public abstract void setJid(String jid);

	//
	//	Getters and setters CMR
	//
	
	public abstract java.util.Collection getTheInk();
	/**
	 * theInk and thePage are collection-valued relationships, and theFileProxy is single-valued.
	 */
	public abstract void setTheInk(java.util.Collection theInk);
	public abstract FileProxy getTheFileProxy();
	public abstract void setTheFileProxy(FileProxy theFileProxy);
	public abstract java.util.Collection getThePage();
	public abstract void setThePage(java.util.Collection thePage);
	


	//
	//	CMP ejbCreate
	//
	public String ejbCreate(String jid)
		throws javax.ejb.CreateException 
		{
			
			setJid(jid);
			// The id comes from a fresh UID, unique on the host that makes it. The null return is
			// the CMP create contract, so the container keys on the id field.
			setId(new java.rmi.server.UID().toString());
			return null;
		}
    public void ejbPostCreate(String jid)
    	throws javax.ejb.CreateException {
    		notifyCreate();
    	}
			
	//
	//	CMR ejbCreate
	//
	public String ejbCreate(String jid, FileProxy theFileProxy)
		throws javax.ejb.CreateException 
		{
			
			// theFileProxy is ignored here because a relationship can only be set after the entity
			// is created.
			setJid(jid);
			setId(new java.rmi.server.UID().toString());
			return null;
		}
    public void ejbPostCreate(String jid, FileProxy theFileProxy)
    	throws javax.ejb.CreateException {
    		// The proxy is linked before notifyCreate, so the notification comes after the
    		// attachment.
    		setTheFileProxy(theFileProxy);
    		notifyCreate();
    	}
			

	//
	//	Bean management
	//
	public void setEntityContext(EntityContext entityContext) {
		this.iEntityContext = entityContext;
	}	

	public void unsetEntityContext() {
		this.iEntityContext = null;
	}
		
	public void ejbRemove() throws javax.ejb.RemoveException {
		notifyRemove();
	}
	public void ejbLoad() {}
	/**
	 * Every store the container performs reports an update, whether or not any state changed.
	 */
	public void ejbStore() {
		notifyUpdate();
	}
	public void ejbPassivate() {}
	public void ejbActivate() {}
	
	//
	//	Notification methods
	//
	
   public void notifyCreate(){
   		UpdateInfo.addUpdatedElement(getJid(),new NormalizedFileValueObject(this));
   		UpdateInfo.addCreatedId(getJid(),getId());
		this.notifyInfoCreate();
   	}
   	
   public void notifyUpdate(){
   		UpdateInfo.addUpdatedElement(getJid(),new NormalizedFileValueObject(this));
   		this.notifyInfoUpdate();
   	}
   	
   public void notifyRemove(){
   		// Removal sends the id and entity name only, and no value object.
   		UpdateInfo.addRemovedId(getJid(),getId(),"NormalizedFile");
   		this.notifyInfoRemove();
   	}
   	
   	public void notifyInfoCreate(){
		UpdateInfo.addCreate(getJid(),"NormalizedFile",getId());
	}
	
	public void notifyInfoUpdate(){
		UpdateInfo.addUpdate(getJid(),"NormalizedFile",getId());
	}
	
	public void notifyInfoRemove(){
		UpdateInfo.addRemove(getJid(),"NormalizedFile",getId());
	}

}
