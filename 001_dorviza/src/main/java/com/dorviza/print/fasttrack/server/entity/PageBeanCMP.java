/*
 * Declares the page entity's container-managed persistent state as abstract accessor pairs, which
 * the EJB container implements, and forwards every lifecycle callback unchanged to the superclass.
 * PageBeanImpl overrides none of these callbacks, so each call continues to PageBean. The
 * persistent state covers identity, incoming and normalized page names and indexes, a status with
 * its comment, date and user id, two sizes and four margins.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.util.Date;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * This is the bean class for the PageBeanCMP enterprise bean.
 *
 */
public abstract class PageBeanCMP extends PageBeanImpl implements EntityBean {

	/**
	 * Forwarded unchanged; PageBeanImpl has no ejbLoad of its own, so this reaches PageBean's
	 * version.
	 */
	public void ejbLoad() {
		super.ejbLoad();
	}

	/**
	 * Reaches PageBean's ejbStore on each store the container performs; dropping the super call
	 * would skip that logic every time the state is written.
	 */
	public void ejbStore() {
		super.ejbStore();
	}

	public void ejbActivate() {
		super.ejbActivate();
	}

	public void ejbPassivate() {
		super.ejbPassivate();
	}

	/**
	 * The container calls this before any other callback on the instance, and the context is
	 * passed up unchanged.
	 */
	public void setEntityContext(EntityContext ctx) {
		super.setEntityContext(ctx);
	}

	/**
	 * Called before the container discards the instance; passing it up lets the superclass see the
	 * end of the instance's life.
	 */
	public void unsetEntityContext() {
		super.unsetEntityContext();
	}

	/**
	 * Runs before the entity is deleted; a RemoveException thrown by the superclass propagates,
	 * and the container then keeps the entity.
	 */
	public void ejbRemove() throws RemoveException {
		super.ejbRemove();
	}

	//===========================================================================================================================
	// Fields
	//===========================================================================================================================

	// Primary key
	public abstract String getId();

	/**
	 * Primary key field; under container-managed persistence it must be set before ejbCreate
	 * returns and cannot be changed afterwards.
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

	// --------------------------------------------------------------------------------------------------------------------------
	// incomingPageName
	public abstract String getIncomingPageName();

	public abstract void setIncomingPageName(String value);

	// --------------------------------------------------------------------------------------------------------------------------
	// normalizedPageName
	public abstract String getNormalizedPageName();

	public abstract void setNormalizedPageName(String value);

	// --------------------------------------------------------------------------------------------------------------------------
	// incomingPageIndex
	public abstract int getIncomingPageIndex();

	/**
	 * incomingPageIndex and normalizedPageIndex are independent ints; nothing in this class keeps
	 * them in step with the matching page names.
	 */
	public abstract void setIncomingPageIndex(int value);

	// --------------------------------------------------------------------------------------------------------------------------
	// normalizedPageIndex
	public abstract int getNormalizedPageIndex();

	public abstract void setNormalizedPageIndex(int value);

	// --------------------------------------------------------------------------------------------------------------------------
	// status
	public abstract int getStatus();

	public abstract void setStatus(int value);

	// --------------------------------------------------------------------------------------------------------------------------
	// statusComment
	public abstract String getStatusComment();

	public abstract void setStatusComment(String value);

	// --------------------------------------------------------------------------------------------------------------------------
	// statusDate
	public abstract Date getStatusDate();

	public abstract void setStatusDate(Date value);

	// --------------------------------------------------------------------------------------------------------------------------
	// statusUserId
	public abstract String getStatusUserId();

	public abstract void setStatusUserId(String value);

	// --------------------------------------------------------------------------------------------------------------------------
	// vSize
	public abstract double getVSize();

	/**
	 * vSize and hSize, like the four margins below, are plain doubles with no range or sign check
	 * at this level, so zero or negative values are stored as given.
	 */
	public abstract void setVSize(double value);

	// --------------------------------------------------------------------------------------------------------------------------
	// hSize
	public abstract double getHSize();

	public abstract void setHSize(double value);

	// --------------------------------------------------------------------------------------------------------------------------
	// topMargin
	public abstract double getTopMargin();

	public abstract void setTopMargin(double value);

	// --------------------------------------------------------------------------------------------------------------------------
	// bottomMargin
	public abstract double getBottomMargin();

	public abstract void setBottomMargin(double value);

	// --------------------------------------------------------------------------------------------------------------------------
	// leftMargin
	public abstract double getLeftMargin();

	public abstract void setLeftMargin(double value);

	// --------------------------------------------------------------------------------------------------------------------------
	// rightMargin
	public abstract double getRightMargin();

	public abstract void setRightMargin(double value);

}
