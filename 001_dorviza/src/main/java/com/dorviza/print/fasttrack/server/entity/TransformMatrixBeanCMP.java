/*
 * Top of the transform bean chain TransformMatrixBean → TransformMatrixBeanImpl → this class. It
 * redeclares the persistent accessors as abstract for the container and hands every lifecycle
 * callback to the superclass. getNext and setNext are not redeclared, so they stay the abstract
 * ones from TransformMatrixBean. The creation methods are inherited.
 */
package com.dorviza.print.fasttrack.server.entity;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class TransformMatrixBeanCMP extends TransformMatrixBeanImpl
		implements EntityBean {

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
	
	public void ejbLoad() {
		super.ejbLoad();
	}

	public void ejbStore() {
		// Trace: super.ejbStore reaches TransformMatrixBean.ejbStore, whose notifyUpdate records
		// addUpdatedElement for the jid. Its notifyInfoUpdate call then lands on the empty
		// override in TransformMatrixBeanImpl, so no update entry is added.
		super.ejbStore();
	}

	public void ejbActivate() {
		super.ejbActivate();
	}

	public void ejbPassivate() {
		super.ejbPassivate();
	}

	public void setEntityContext(EntityContext ctx) {
		super.setEntityContext(ctx);		
	}

	public void unsetEntityContext() {
		super.unsetEntityContext();
	}

	public void ejbRemove() throws RemoveException {
		// Ends in TransformMatrixBean.notifyRemove, which records addRemovedId with type
		// "TransformMatrix"; the following notifyInfoRemove step is empty in
		// TransformMatrixBeanImpl.
		super.ejbRemove();
	}	
}
