/*
 * Ink bean layer over InkBeanImpl for container-managed persistence. Each of the seven lifecycle
 * callbacks forwards unchanged to the superclass, and the persistent fields are redeclared
 * abstract so the container can implement them.
 */
package com.dorviza.print.fasttrack.server.entity;

import javax.ejb.EntityBean;

public abstract class InkBeanCMP
	extends InkBeanImpl
	implements EntityBean
{

	//
	//	Bean management of CMP
	//
	
	public void ejbLoad() {
		// Only delegates; if the super call were dropped from any of these overrides, the
		// superclass handling of that callback would no longer run.
		super.ejbLoad();
	}
	public void ejbStore() {
		super.ejbStore();
	}
	public void ejbActivate() {
		super.ejbActivate();
	}
	public void ejbPassivate() {
		super.ejbPassivate();
	}
	public void setEntityContext(javax.ejb.EntityContext context) {
		super.setEntityContext(context);
	}
	public void unsetEntityContext() {
		super.unsetEntityContext();
	}
	public void ejbRemove() throws javax.ejb.RemoveException {
		super.ejbRemove();
	}
	
	//
	//	Getters and setters CMP
	//
	
	public abstract String getId();
	/**
	 * The container implements these abstract accessors, and each get/set pair names one
	 * persistent field, from id and jid through the colour components r, g and b.
	 */
	public abstract void setId(String id);
	public abstract String getJid();
	public abstract void setJid(String jid);
	public abstract String getName();
	public abstract void setName(String name);
	public abstract String getType();
	public abstract void setType(String type);
	public abstract double getAngle();
	public abstract void setAngle(double angle);
	public abstract double getLineature();
	public abstract void setLineature(double lineature);
	public abstract String getDotshape();
	public abstract void setDotshape(String dotshape);
	public abstract String getAttribute();
	public abstract void setAttribute(String attribute);
	public abstract double getR();
	public abstract void setR(double r);
	public abstract double getG();
	public abstract void setG(double g);
	public abstract double getB();
	public abstract void setB(double b);

	
}
