/*
 * Defines a persistent sheet side entity holding a side number, a link to its sheet and collection
 * relations to marks, separations, flats, plates and slots. ejbCreate stores the jid, side and a
 * fresh UID id, ejbPostCreate links the sheet when one is given and reports the creation, and the
 * store and remove callbacks report to UpdateInfo under the jid with the SheetSide tag.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;

import java.rmi.server.UID;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class SheetSideBean implements SheetSide, EntityBean {

	private EntityContext iEntityContext;

	public abstract String getId();
	public abstract void setId(String id);

	public abstract String getJid();
	public abstract void setJid(String jid);

	/**
	 * The side is stored as given; ejbCreate accepts any int.
	 */
	public abstract int getSide();
	public abstract void setSide(int side);

	public abstract Sheet getTheSheet();
	public abstract void setTheSheet(Sheet theSheet);

	/**
	 * The create methods here never set the collection relations; they set only the sheet link.
	 */
	public abstract Collection getTheSheetMark();
	public abstract void setTheSheetMark(Collection theSheetMark);

	public abstract Collection getTheSeparation();
	public abstract void setTheSeparation(Collection theSeparation);

	public abstract Collection getTheFlat();
	public abstract void setTheFlat(Collection theFlat);

	public abstract Collection getThePlate();
	public abstract void setThePlate(Collection thePlate);

	public abstract Collection getTheSheetSlot();
	public abstract void setTheSheetSlot(Collection theSheetSlot);

	/**
	 * Returns null, as container-managed entities do; the key is the UID string in the id field.
	 */
	public String ejbCreate(String jid, int side) throws CreateException {
		setJid(jid);
		setSide(side);
		
		setId(new UID().toString());

		return null;
	}

	public void ejbPostCreate(String jid, int side) throws CreateException {
		notifyCreate();
	}

	/**
	 * The sheet argument is not used here; ejbPostCreate applies it once the entity exists.
	 */
	public String ejbCreate(String jid, int side, Sheet theSheet)
		throws CreateException {
		setJid(jid);
		setSide(side);

		setId(new UID().toString());

		return null;
	}

	public void ejbPostCreate(String jid, int side, Sheet theSheet)
		throws CreateException {
		// relations can only be set once the entity exists
		setTheSheet(theSheet);
		// Called after setTheSheet, so the sheet link is in place before the creation is reported.
		notifyCreate();
	}

	public void setEntityContext(EntityContext iEntityContext) {
		this.iEntityContext = iEntityContext;
	}

	public void unsetEntityContext() {
		this.iEntityContext = null;
	}

	public void ejbRemove() throws RemoveException {
		this.notifyRemove();
	}

	public void ejbLoad() {
	}

	/**
	 * Each container store is reported as an update of this side.
	 */
	public void ejbStore() {
		this.notifyUpdate();
	}

	public void ejbPassivate() {
	}

	public void ejbActivate() {
	}

	public void notifyCreate() {
		UpdateInfo.addUpdatedElement(getJid(), new SheetSideValueObject(this));
		UpdateInfo.addCreatedId(getJid(), getId());
		this.notifyInfoCreate();
	}

	public void notifyUpdate() {
		UpdateInfo.addUpdatedElement(getJid(), new SheetSideValueObject(this));
		this.notifyInfoUpdate();
	}

	/**
	 * Removal files the id under the SheetSide tag without a value object.
	 */
	public void notifyRemove() {
		UpdateInfo.addRemovedId(getJid(), getId(), "SheetSide");
		this.notifyInfoRemove();

	}

	public void notifyInfoCreate() {
		UpdateInfo.addCreate(getJid(), "SheetSide", getId());
	}

	public void notifyInfoUpdate() {
		UpdateInfo.addUpdate(getJid(), "SheetSide", getId());
	}

	public void notifyInfoRemove() {
		UpdateInfo.addRemove(getJid(), "SheetSide", getId());
	}
}
