/*
 * Forwards each lifecycle callback unchanged to PageSlotLayerBeanImpl and redeclares the id, jid
 * and pid accessors as abstract for the container to implement; the relationship accessors are not
 * redeclared.
 */
package com.dorviza.print.fasttrack.server.entity;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * This is the bean class for the PageSlotLayerBeanCMP enterprise bean.
 *
 */
public abstract class PageSlotLayerBeanCMP extends PageSlotLayerBeanImpl implements EntityBean {

	public void ejbLoad() {
		super.ejbLoad();
	}

	public void ejbStore() {
		// Runs whatever ejbStore the superclass chain provides on every store; dropping the call
		// would bypass it.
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
		// A RemoveException from the superclass propagates, and the container then keeps the
		// entity.
		super.ejbRemove();
	}

	//===========================================================================================================================
	// Fields
	//===========================================================================================================================

	// Primary key
	public abstract String getId();

	/**
	 * Primary key accessor; its value must be set before ejbCreate returns and stays fixed
	 * afterwards.
	 */
	public abstract void setId(String value);

	// --------------------------------------------------------------------------------------------------------------------------
	// jid
	public abstract String getJid();

	public abstract void setJid(String value);

	// --------------------------------------------------------------------------------------------------------------------------
	// pid
	public abstract String getPid();

	public abstract void setPid(String value);

}
