/*
 * Container-managed entity for a comment that belongs to a parent jid and holds an int index, a
 * text and an optional PrintGroup relationship. The container implements the abstract accessors;
 * ejbCreate fills the fields and a fresh UID key, then ejbPostCreate links the PrintGroup and
 * reports the creation. Each creation, store and removal is reported to the static UpdateInfo
 * registry under the jid. CommentBeanImpl replaces the three notifyInfo hooks with empty bodies.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;

import java.rmi.server.UID;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;

/**
 * Bean implementation class for Enterprise Bean: Comment
 */
public abstract class CommentBean implements Comment, EntityBean {
	/**
	 * Set and cleared only by the container through setEntityContext and unsetEntityContext.
	 */
	private EntityContext iEntityContext;
	//PK Field Getters and Setters
	public abstract String getId();
	public abstract void setId(String pId);
	
	//Parent Element Getters and Setters
	public abstract String getJid();
	public abstract void setJid(String pJid);
	
	//CMP Field Getters and Setters
	public abstract int getIdx();
	public abstract void setIdx(int pIdx);
	
	//CMP Field Getters and Setters
	public abstract String getText();
	public abstract void setText(String pText);
	
	//Relationship Getters and Setters
	public abstract PrintGroup getThePrintGroup();
	public abstract void setThePrintGroup(PrintGroup pThePrintGroup);
	
	/**
	* ejbCreate: without relationships
	*/
	public java.lang.String ejbCreate(
		String pJid,
		int pIdx,
		String pText
		)
		throws javax.ejb.CreateException {
		setJid(pJid);
		setIdx(pIdx);
		setText(pText);
		// The key is a new java.rmi.server.UID string, so callers never pass an id; returning null
		// is the CMP convention that leaves the key to the container.
		setId(new UID().toString());
		return null;
	}
	
	/**
	* ejbPostCreate: without relationships
	*/
	public void ejbPostCreate(
		String pJid,
		int pIdx,
		String pText
		)
		throws javax.ejb.CreateException {
		notifyCreate();
	}
	
	/**
	* ejbCreate: with the related PrintGroup
	*/
	public java.lang.String ejbCreate(
		String pJid,
		int pIdx,
		String pText, 
		PrintGroup pPrintGroup
		)
		throws javax.ejb.CreateException {
		setJid(pJid);
		setIdx(pIdx);
		setText(pText);
		setId(new UID().toString());
		return null;
	}
	
	/**
	* ejbPostCreate: with the related PrintGroup
	*/
	public void ejbPostCreate(
		String pJid,
		int pIdx,
		String pText, 
		PrintGroup pPrintGroup
		)
		throws javax.ejb.CreateException {
		// A relationship field may only be set once ejbCreate has given the entity its identity,
		// so the PrintGroup is linked here, before the creation is reported.
		setThePrintGroup(pPrintGroup);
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
		// Runs on every container store, so an update is recorded each time state is written, even
		// when no field changed.
		notifyUpdate();		
	}
	
	public void ejbPassivate() {
	}
	
	public void ejbActivate() {
	}
	
	public void notifyCreate() {
		UpdateInfo.addUpdatedElement(getJid(), new CommentValueObject(this));
		UpdateInfo.addCreatedId(getJid(), getId());
		notifyInfoCreate();
	}
	
	public void notifyUpdate() {
		UpdateInfo.addUpdatedElement(getJid(), new CommentValueObject(this));
		notifyInfoUpdate();
	}
	
	public void notifyRemove() {
		// The id and fields are still readable here because ejbRemove runs before the container
		// deletes the state.
		UpdateInfo.addRemovedId(getJid(), getId(), "Comment");
		notifyInfoRemove();
	}
	
	public void notifyInfoCreate() {
		UpdateInfo.addCreate(getJid(), "Comment", getId());
	}
	
	public void notifyInfoUpdate() {
		UpdateInfo.addUpdate(getJid(), "Comment", getId());	
	}
	
	public void notifyInfoRemove() {
		UpdateInfo.addRemove(getJid(), "Comment", getId());
	}
}
