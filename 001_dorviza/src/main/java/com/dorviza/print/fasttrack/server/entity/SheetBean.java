/*
 * Defines a persistent sheet entity whose field and relation accessors are abstract, for the
 * container to implement, and whose lifecycle callbacks report creation, store and removal to
 * UpdateInfo under the sheet's jid with the tag Sheet. Creation takes two steps: ejbCreate stores
 * the plain fields and a fresh id, then ejbPostCreate links the print group, paper and plate when
 * they are given and reports the creation.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;

import java.rmi.server.UID;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class SheetBean implements Sheet, EntityBean {

	/**
	 * Context handed in by the container; it is held between setEntityContext and
	 * unsetEntityContext and is null otherwise.
	 */
	private EntityContext iEntityContext;

	public abstract String getId();
	public abstract void setId(String id);

	public abstract String getJid();
	public abstract void setJid(String jid);

	public abstract int getSheetIndex();
	public abstract void setSheetIndex(int sheetIndex);

	public abstract String getSheetName();
	public abstract void setSheetName(String sheetName);

	public abstract String getJdfSheetName();
	public abstract void setJdfSheetName(String jdfSheetName);

	public abstract String getJdfSignatureName();
	public abstract void setJdfSignatureName(String jdfSignatureName);

	public abstract int getWeb();
	public abstract void setWeb(int web);

	public abstract PrintGroup getThePrintGroup();
	public abstract void setThePrintGroup(PrintGroup printGroup);

	public abstract Collection getTheSheetSide();
	public abstract void setTheSheetSide(Collection theSheetSide);

	public abstract PaperDef getThePaperDef();
	public abstract void setThePaperDef(PaperDef paperDef);

	public abstract PlateDef getThePlateDef();
	public abstract void setThePlateDef(PlateDef plateDef);

	/**
	 * Returns null because a container-managed entity's key is read from its persistent id field.
	 * The id is a java.rmi.server.UID string, unique on the host that makes it, and is assigned
	 * after the other fields.
	 */
	public String ejbCreate(String jid, int sheetIndex, String sheetName,
			String jdfSheetName, String jdfSignatureName, int web)
			throws CreateException {
		setJid(jid);
		setSheetIndex(sheetIndex);
		setSheetName(sheetName);
		setJdfSheetName(jdfSheetName);
		setJdfSignatureName(jdfSignatureName);
		setWeb(web);
		
		setId(new UID().toString());

		return null;
	}

	/**
	 * Runs once the entity exists, so the jid and id set in ejbCreate are readable when the
	 * creation is reported.
	 */
	public void ejbPostCreate(String jid, int sheetIndex, String sheetName,
			String jdfSheetName, String jdfSignatureName, int web)
	throws CreateException {
		notifyCreate();
	}

	/**
	 * Stores the same fields as the six-argument form; the three relation arguments are not used
	 * here and are applied in the matching ejbPostCreate.
	 */
	public String ejbCreate(String jid, int sheetIndex, String sheetName,
			String jdfSheetName, String jdfSignatureName, int web,
			PrintGroup printGroup, PaperDef paperDef, PlateDef plateDef)
			throws CreateException {
		setJid(jid);
		setSheetIndex(sheetIndex);
		setSheetName(sheetName);
		setJdfSheetName(jdfSheetName);
		setJdfSignatureName(jdfSignatureName);
		setWeb(web);

		setId(new UID().toString());

		return null;
	}

	public void ejbPostCreate(String jid, int sheetIndex, String sheetName,
			String jdfSheetName, String jdfSignatureName, int web,
			PrintGroup printGroup, PaperDef paperDef, PlateDef plateDef)
	throws CreateException {
		// relations can only be set once the entity exists
		setThePrintGroup(printGroup);
		setThePaperDef(paperDef);
		setThePlateDef(plateDef);
		// Reported only after the relations are set, so the bean handed to the value object
		// already holds them.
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
	 * Called by the container each time it writes the bean's state, so each store is reported as
	 * an update.
	 */
	public void ejbStore() {
		this.notifyUpdate();
	}

	public void ejbPassivate() {
	}

	public void ejbActivate() {
	}

	/**
	 * Adds a value object built from this sheet and its created id under the jid, then the create
	 * entry; notifyUpdate does the same without the created id.
	 */
	public void notifyCreate() {
		UpdateInfo.addUpdatedElement(getJid(), new SheetValueObject(this));
		UpdateInfo.addCreatedId(getJid(), getId());
		this.notifyInfoCreate();
	}

	public void notifyUpdate() {
		UpdateInfo.addUpdatedElement(getJid(), new SheetValueObject(this));
		this.notifyInfoUpdate();
	}

	/**
	 * Removal reports the id with the Sheet tag but no value object.
	 */
	public void notifyRemove() {
		UpdateInfo.addRemovedId(getJid(), getId(), "Sheet");
		this.notifyInfoRemove();
	}

	/**
	 * Each notifyInfo method files one entry keyed by jid, the Sheet tag and the id, as the last
	 * step of the matching notify method.
	 */
	public void notifyInfoCreate() {
		UpdateInfo.addCreate(getJid(), "Sheet", getId());
	}

	public void notifyInfoUpdate() {
		UpdateInfo.addUpdate(getJid(), "Sheet", getId());
	}

	public void notifyInfoRemove() {
		UpdateInfo.addRemove(getJid(), "Sheet", getId());
	}
}
