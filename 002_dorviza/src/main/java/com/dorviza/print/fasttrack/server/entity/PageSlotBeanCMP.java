/*
 * Page-slot persistence layer over PageSlotBeanImpl. Each of the seven lifecycle callbacks
 * forwards straight to the superclass, and the nine persistent fields are redeclared abstract so
 * the container can generate their accessors.
 */
package com.dorviza.print.fasttrack.server.entity;

import javax.ejb.EntityBean;

public abstract class PageSlotBeanCMP
	extends PageSlotBeanImpl
	implements EntityBean
{

	//
	//	Bean management of CMP
	//
	
	public void ejbLoad() {
		// Only delegates; if the super call were dropped from any of these overrides, the
		// superclass handling of that callback would be lost.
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
	 * Each get/set pair names one persistent field, and the container implements it, from id and
	 * jid through the folio prefix and suffix.
	 */
	public abstract void setId(String id);
	public abstract String getJid();
	public abstract void setJid(String jid);
	public abstract String getComment();
	public abstract void setComment(String comment);
	public abstract int getSpreadIndex();
	public abstract void setSpreadIndex(int spreadIndex);
	public abstract String getFolio();
	public abstract void setFolio(String folio);
	public abstract int getPageIndex();
	public abstract void setPageIndex(int pageIndex);
	public abstract double getVTrim();
	public abstract void setVTrim(double vTrim);
	public abstract double getHTrim();
	public abstract void setHTrim(double hTrim);
	public abstract String getFolioPrefix();
	public abstract void setFolioPrefix(String folioPrefix);
	public abstract String getFolioSufix();
	public abstract void setFolioSufix(String folioSufix);

	
}
