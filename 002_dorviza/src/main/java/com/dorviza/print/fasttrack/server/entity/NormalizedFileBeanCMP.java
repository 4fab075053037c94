/*
 * Persistence layer over NormalizedFileBeanImpl; its seven lifecycle callbacks each forward
 * unchanged to the superclass. The id and jid fields are redeclared abstract for the container to
 * implement. Removing a super call would skip the superclass handling of that callback.
 */
package com.dorviza.print.fasttrack.server.entity;

import javax.ejb.EntityBean;

public abstract class NormalizedFileBeanCMP
	extends NormalizedFileBeanImpl
	implements EntityBean
{

	//
	//	Bean management of CMP
	//
	
	public void ejbLoad() {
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
	public abstract void setId(String id);
	public abstract String getJid();
	public abstract void setJid(String jid);

	
}
