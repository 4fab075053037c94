/*
 * Container-managed entity for a status entry under a parent jid, holding an int status, a
 * comment, a date and a user id, with an optional RippedPlate relationship. Both create pairs set
 * the same fields and a fresh UID key. Only the second post-create step links the RippedPlate,
 * because relationships cannot be set during ejbCreate. After that, creation, each store and
 * removal are all reported to the static UpdateInfo registry under the jid. ExposedPlateBeanImpl
 * adds nothing, so every hook here runs as written.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;

import java.rmi.server.UID;
import java.util.Date;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;

/**
 * Bean implementation class for Enterprise Bean: ExposedPlate
 */
public abstract class ExposedPlateBean implements ExposedPlate, EntityBean {
	/**
	 * Assigned by setEntityContext and set to null by unsetEntityContext.
	 */
	private EntityContext iEntityContext;
	//PK Field Getters and Setters
	public abstract String getId();
	public abstract void setId(String pId);
	
	//Parent Element Getters and Setters
	public abstract String getJid();
	public abstract void setJid(String pJid);
	
	//CMP Field Getters and Setters
	public abstract int getStatus();
	public abstract void setStatus(int pStatus);
	
	//CMP Field Getters and Setters
	public abstract String getComment();
	public abstract void setComment(String pComment);
	
	//CMP Field Getters and Setters
	public abstract Date getDate();
	/**
	 * The date is stored as given: ejbCreate never fills in the current time, so a null argument
	 * stays null.
	 */
	public abstract void setDate(Date pDate);
	
	//CMP Field Getters and Setters
	public abstract String getUserId();
	public abstract void setUserId(String pUserId);
	
	//Relationship Getters and Setters
	public abstract RippedPlate getTheRippedPlate();
	public abstract void setTheRippedPlate(RippedPlate pTheRippedPlate);
	
	/**
	* ejbCreate: without relationships
	*/
	public java.lang.String ejbCreate(
		String pJid,
		int pStatus,
		String pComment,
		Date pDate,
		String pUserId
		)
		throws javax.ejb.CreateException {
		setJid(pJid);
		setStatus(pStatus);
		setComment(pComment);
		setDate(pDate);
		setUserId(pUserId);
		// The id is generated here, never passed in; ejbCreate returns null because the container
		// takes the key from the CMP fields.
		setId(new UID().toString());
		return null;
	}
	
	/**
	* ejbPostCreate: without relationships
	*/
	public void ejbPostCreate(
		String pJid,
		int pStatus,
		String pComment,
		Date pDate,
		String pUserId
		)
		throws javax.ejb.CreateException {
		notifyCreate();
	}
	
	/**
	* ejbCreate: with the related RippedPlate
	*/
	public java.lang.String ejbCreate(
		String pJid,
		int pStatus,
		String pComment,
		Date pDate,
		String pUserId, 
		RippedPlate pRippedPlate
		)
		throws javax.ejb.CreateException {
		setJid(pJid);
		setStatus(pStatus);
		setComment(pComment);
		setDate(pDate);
		setUserId(pUserId);
		setId(new UID().toString());
		return null;
	}
	
	/**
	* ejbPostCreate: with the related RippedPlate
	*/
	public void ejbPostCreate(
		String pJid,
		int pStatus,
		String pComment,
		Date pDate,
		String pUserId, 
		RippedPlate pRippedPlate
		)
		throws javax.ejb.CreateException {
		// The RippedPlate is linked before notifyCreate, so the relationship is in place when the
		// creation is reported.
		setTheRippedPlate(pRippedPlate);
		notifyCreate();
	}
	
	public void setEntityContext(EntityContext pContext) {
		iEntityContext = pContext;
	}
	
	public void unsetEntityContext() {
		iEntityContext = null;
	}
	
	public void ejbRemove() throws javax.ejb.RemoveException {
		notifyRemove();
	}
	
	public void ejbLoad() {
	}
	
	public void ejbStore() {
		// Called on every container store, so an update snapshot is recorded even when nothing
		// changed.
		notifyUpdate();		
	}
	
	public void ejbPassivate() {
	}
	
	public void ejbActivate() {
	}
	
	public void notifyCreate() {
		UpdateInfo.addUpdatedElement(getJid(), new ExposedPlateValueObject(this));
		UpdateInfo.addCreatedId(getJid(), getId());
		notifyInfoCreate();
	}
	
	public void notifyUpdate() {
		UpdateInfo.addUpdatedElement(getJid(), new ExposedPlateValueObject(this));
		notifyInfoUpdate();
	}
	
	public void notifyRemove() {
		// Only the parent jid, id and type label are passed for a removal; unlike create and
		// update, no value object is built.
		UpdateInfo.addRemovedId(getJid(), getId(), "ExposedPlate");
		notifyInfoRemove();
	}
	
	public void notifyInfoCreate() {
		// The label "ExposedPlate" identifies this entity type in the create, update and remove
		// records.
		UpdateInfo.addCreate(getJid(), "ExposedPlate", getId());
	}
	
	public void notifyInfoUpdate() {
		UpdateInfo.addUpdate(getJid(), "ExposedPlate", getId());	
	}
	
	public void notifyInfoRemove() {
		UpdateInfo.addRemove(getJid(), "ExposedPlate", getId());
	}
}
