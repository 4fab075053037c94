/*
 * Abstract EJB 2.x container-managed entity bean storing one transform for a jid: six values a, b,
 * c, d, tx and ty, a matching set of trim values, vertical and horizontal trim, four clip bounds,
 * two clip path strings and an optional link to a next TransformMatrix. The container calls one of
 * the two ejbCreate/ejbPostCreate pairs on creation, ejbStore on save and ejbRemove on delete.
 * Each hook calls a notify method that records the change in the static UpdateInfo registry under
 * the jid. That notify method then calls the matching notifyInfo method, which subclasses can
 * override.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;

import java.rmi.server.UID;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class TransformMatrixBean implements TransformMatrix, EntityBean {

	/**
	 * Holds the container's context between setEntityContext and unsetEntityContext.
	 */
	private EntityContext iEntityContext;

	public abstract String getId();
	public abstract void setId(String colId);

	public abstract String getJid();
	public abstract void setJid(String colJid);

	public abstract double getA();
	public abstract void setA(double colA);

	public abstract double getB();
	public abstract void setB(double colB);

	public abstract double getC();
	public abstract void setC(double colC);

	public abstract double getD();
	public abstract void setD(double colD);

	public abstract double getTx();
	public abstract void setTx(double colTx);

	public abstract double getTy();
	public abstract void setTy(double colTy);

	public abstract String getSourceClipPath();
	public abstract void setSourceClipPath(String colSource);

	public abstract String getClipPath();
	public abstract void setClipPath(String colClipPath);
	
	public abstract double getTrima();
	public abstract void setTrima(double a);

	public abstract double getTrimb();
	public abstract void setTrimb(double b);

	public abstract double getTrimc();
	public abstract void setTrimc(double c);

	public abstract double getTrimd();
	public abstract void setTrimd(double d);

	public abstract double getTrimtx();
	public abstract void setTrimtx(double tx);

	public abstract double getTrimty();
	public abstract void setTrimty(double ty);

	public abstract double getVTrim();
	public abstract void setVTrim(double vTrim);
	
	public abstract double getHTrim();
	public abstract void setHTrim(double hTrim);
	
	public abstract double getClipl();
	public abstract void setClipl(double clipl);
	
	public abstract double getClipb();
	public abstract void setClipb(double clipb);
	
	public abstract double getClipr();
	public abstract void setClipr(double clipr);
	
	public abstract double getClipt();
	public abstract void setClipt(double clipt);
	
	public abstract TransformMatrix getNext();
	public abstract void setNext(TransformMatrix theNext);
	
	/**
	 * Copies the arguments into persistent fields (atrim to Trima, VCtrim to VTrim, HCtrim to
	 * HTrim and so on). The UID-based id is assigned last, and the post-create notifications read
	 * it. Returns null because under CMP the container forms the primary key; next stays unset
	 * with this overload.
	 */
	public String ejbCreate(String jid, double a, double b, double c, double d, double tx, double ty, String sourceClipPath, String clipPath, double atrim, double btrim, double ctrim, double dtrim, double txtrim, double tytrim, double VCtrim, double HCtrim, double clipl, double clipb, double clipr, double clipt)
			throws CreateException		{

		setJid(jid);
		setA(a);
		setB(b);
		setC(c);
		setD(d);
		setTx(tx);
		setTy(ty);
		setSourceClipPath(sourceClipPath);
		setClipPath(clipPath);
		setTrima(atrim);
		setTrimb(btrim);
		setTrimc(ctrim);
		setTrimd(dtrim);
		setTrimtx(txtrim);
		setTrimty(tytrim);
		setVTrim(VCtrim);
		setHTrim(HCtrim);
		setClipl(clipl);
		setClipb(clipb);
		setClipr(clipr);
		setClipt(clipt);
		setId(new UID().toString());
		return null;
	}
	
	public void ejbPostCreate(String jid, double a, double b, double c, double d, double tx, double ty, String sourceClipPath, String clipPath, double atrim, double btrim, double ctrim, double dtrim, double txtrim, double tytrim, double VCtrim, double HCtrim, double clipl, double clipb, double clipr, double clipt) throws CreateException
	{
		// Reports creation only once the entity exists, after ejbCreate has set every field and
		// the id.
		notifyCreate();		
	}

	/**
	 * Same field setup as the overload above. next is not used here because an EJB 2.x
	 * relationship field may not be set before ejbPostCreate.
	 */
	public String ejbCreate(String jid, double a, double b, double c, double d, double tx, double ty, String sourceClipPath, String clipPath, double atrim, double btrim, double ctrim, double dtrim, double txtrim, double tytrim, double VCtrim, double HCtrim, double clipl, double clipb, double clipr, double clipt, TransformMatrix next)
	throws CreateException		{

	setJid(jid);
	setA(a);
	setB(b);
	setC(c);
	setD(d);
	setTx(tx);
	setTy(ty);
	setSourceClipPath(sourceClipPath);
	setClipPath(clipPath);
	setTrima(atrim);
	setTrimb(btrim);
	setTrimc(ctrim);
	setTrimd(dtrim);
	setTrimtx(txtrim);
	setTrimty(tytrim);
	setVTrim(VCtrim);
	setHTrim(HCtrim);
	setClipl(clipl);
	setClipb(clipb);
	setClipr(clipr);
	setClipt(clipt);
	setId(new UID().toString());
	return null;
	}
	
	public void ejbPostCreate(String jid, double a, double b, double c, double d, double tx, double ty, String sourceClipPath, String clipPath, double atrim, double btrim, double ctrim, double dtrim, double txtrim, double tytrim, double VCtrim, double HCtrim, double clipl, double clipb, double clipr, double clipt, TransformMatrix next) throws CreateException
	{
		// Linking before notifyCreate means every field, next included, is in place when the value
		// object is built.
		setNext(next);
		notifyCreate();		
	}


	public void setEntityContext(EntityContext ctx) {
		iEntityContext = ctx;
	}

	public void unsetEntityContext() {
		iEntityContext = null;		
	}

	public void ejbRemove()throws RemoveException {
		notifyRemove();		
	}

	public void ejbLoad() {
	}

	public void ejbStore() {
		// Every container store reports the current state through notifyUpdate.
		notifyUpdate();
	}

	public void ejbPassivate() {
	}

	public void ejbActivate() {
	}

	public void notifyCreate() {
		// Records a TransformMatrixValueObject built from this bean and the new id under the jid,
		// then adds the create entry through notifyInfoCreate.
		UpdateInfo.addUpdatedElement(getJid(), new TransformMatrixValueObject(this));
		UpdateInfo.addCreatedId(getJid(), getId());
		notifyInfoCreate();	
	}

	public void notifyUpdate() {
		UpdateInfo.addUpdatedElement(getJid(), new TransformMatrixValueObject(this));
		notifyInfoUpdate();
	}

	public void notifyRemove() {
		// Removal is recorded by id and the type name "TransformMatrix" rather than by a value
		// object.
		UpdateInfo.addRemovedId(getJid(), getId(), "TransformMatrix");
		notifyInfoRemove();	
	}
	
	public void notifyInfoCreate() {
		UpdateInfo.addCreate(getJid(), "TransformMatrix", this.getId());
	}

	public void notifyInfoUpdate() {
		UpdateInfo.addUpdate(getJid(), "TransformMatrix", this.getId());
	}

	public void notifyInfoRemove() {
		UpdateInfo.addRemove(getJid(), "TransformMatrix", this.getId());
	}

}
