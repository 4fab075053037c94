/*
 * Passes each container callback up through PageAssignmentBeanImpl to PageAssignmentBean. Removal
 * therefore runs the overriding notifyRemove, which also puts the linked page and every linked
 * slot layer on the status queue. The abstract accessors for the persistent fields id, jid and
 * blank are declared again here.
 */
package com.dorviza.print.fasttrack.server.entity;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class PageAssignmentBeanCMP extends PageAssignmentBeanImpl implements EntityBean {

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

	public void setEntityContext( EntityContext ctx ) {
		super.setEntityContext( ctx );
	}

	public void unsetEntityContext() {
		super.unsetEntityContext();
	}

	public void ejbRemove() throws RemoveException {
		super.ejbRemove();
	}

	// All CMP fields
	
	public abstract String getId(); 
	public abstract void setId(String value); 
	 
	public abstract String getJid(); 
	public abstract void setJid(String value); 
	 
	public abstract boolean getBlank(); 
	public abstract void setBlank(boolean value); 
	
}
