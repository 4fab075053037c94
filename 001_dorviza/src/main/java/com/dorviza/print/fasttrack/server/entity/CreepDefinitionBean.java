/*
 * Container-managed entity for a creep definition under a parent jid, holding an element id and
 * type, an int mode, a per-page amount and a per-sheet flag. It has no relationships, so a single
 * create pair fills the fields, assigns a UID key and reports the creation. Stores and removals
 * are reported to the static UpdateInfo registry under the jid. CreepDefinitionBeanImpl adds
 * nothing, so the notifyInfo methods here are the ones that run.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;

import java.rmi.server.UID;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;

/**
 * Bean implementation class for Enterprise Bean: CreepDefinition
 */
public abstract class CreepDefinitionBean implements CreepDefinition, EntityBean {
	/**
	 * Held between setEntityContext and unsetEntityContext.
	 */
	private EntityContext iEntityContext;
	//PK Field Getters and Setters
	public abstract String getId();
	public abstract void setId(String pId);
	
	//Parent Element Getters and Setters
	public abstract String getJid();
	public abstract void setJid(String pJid);
	
	//CMP Field Getters and Setters
	public abstract String getElementId();
	public abstract void setElementId(String pElementId);
	
	//CMP Field Getters and Setters
	public abstract String getElementType();
	public abstract void setElementType(String pElementType);
	
	//CMP Field Getters and Setters
	public abstract int getCreepMode();
	public abstract void setCreepMode(int pCreepMode);
	
	//CMP Field Getters and Setters
	public abstract Double getCreepPerPage();
	/**
	 * A Double rather than a double, so this field can hold null while the mode and the per-sheet
	 * flag cannot.
	 */
	public abstract void setCreepPerPage(Double pCreepPerPage);
	
	//CMP Field Getters and Setters
	public abstract boolean getCreepPerSheet();
	public abstract void setCreepPerSheet(boolean pCreepPerSheet);
	
	/**
	* ejbCreate: without relationships
	*/
	public java.lang.String ejbCreate(
		String pJid,
		String pElementId,
		String pElementType,
		int pCreepMode,
		Double pCreepPerPage,
		boolean pCreepPerSheet
		)
		throws javax.ejb.CreateException {
		setJid(pJid);
		setElementId(pElementId);
		setElementType(pElementType);
		setCreepMode(pCreepMode);
		setCreepPerPage(pCreepPerPage);
		setCreepPerSheet(pCreepPerSheet);
		// The key comes from a fresh UID string, never from the caller; the null return leaves the
		// key to the container, as CMP requires.
		setId(new UID().toString());
		return null;
	}
	
	/**
	* ejbPostCreate: without relationships
	*/
	public void ejbPostCreate(
		String pJid,
		String pElementId,
		String pElementType,
		int pCreepMode,
		Double pCreepPerPage,
		boolean pCreepPerSheet
		)
		throws javax.ejb.CreateException {
		// Reporting waits for post-create so that every field and the key are already set when the
		// value object is built.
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
		// Each container store records an update, whether or not a field changed.
		notifyUpdate();		
	}
	
	public void ejbPassivate() {
	}
	
	public void ejbActivate() {
	}
	
	public void notifyCreate() {
		UpdateInfo.addUpdatedElement(getJid(), new CreepDefinitionValueObject(this));
		UpdateInfo.addCreatedId(getJid(), getId());
		notifyInfoCreate();
	}
	
	public void notifyUpdate() {
		UpdateInfo.addUpdatedElement(getJid(), new CreepDefinitionValueObject(this));
		notifyInfoUpdate();
	}
	
	public void notifyRemove() {
		UpdateInfo.addRemovedId(getJid(), getId(), "CreepDefinition");
		notifyInfoRemove();
	}
	
	public void notifyInfoCreate() {
		// The type label "Comment" in the other entities is "CreepDefinition" here, which tells
		// the records apart under the same jid.
		UpdateInfo.addCreate(getJid(), "CreepDefinition", getId());
	}
	
	public void notifyInfoUpdate() {
		UpdateInfo.addUpdate(getJid(), "CreepDefinition", getId());	
	}
	
	public void notifyInfoRemove() {
		UpdateInfo.addRemove(getJid(), "CreepDefinition", getId());
	}
}
