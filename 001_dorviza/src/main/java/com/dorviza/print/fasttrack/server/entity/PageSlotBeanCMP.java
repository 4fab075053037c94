/*
 * Exposes the page slot's persistent fields to the EJB container as abstract accessors and
 * forwards every lifecycle callback to the superclass. PageSlotBeanImpl adds nothing, so each call
 * lands in PageSlotBean. There, ejbStore and ejbRemove report updates and removals to UpdateInfo,
 * and the context methods keep or drop the entity context. ejbLoad, ejbActivate and ejbPassivate
 * do nothing. The field accessors repeat ones PageSlotBean already declares; the relationship
 * accessors are not repeated and are inherited unchanged.
 */
package com.dorviza.print.fasttrack.server.entity;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * This is the bean class for the PageSlotBeanCMP enterprise bean.
 *
 */
public abstract class PageSlotBeanCMP extends PageSlotBeanImpl implements EntityBean {

	/**
	 * Reaches PageSlotBean's empty ejbLoad, so no state is refreshed on load.
	 */
	public void ejbLoad() {
		super.ejbLoad();
	}

	/**
	 * Leads to PageSlotBean.notifyUpdate, which snapshots the slot and queues an update under its
	 * jid; dropping the super call would stop update reporting for every store.
	 */
	public void ejbStore() {
		super.ejbStore();
	}

	/**
	 * Both activation callbacks end in empty methods, so passivating and reactivating an instance
	 * reports nothing.
	 */
	public void ejbActivate() {
		super.ejbActivate();
	}

	public void ejbPassivate() {
		super.ejbPassivate();
	}

	/**
	 * The context ends up in PageSlotBean's private field; this class keeps no copy of its own.
	 */
	public void setEntityContext(EntityContext ctx) {
		super.setEntityContext(ctx);
	}

	public void unsetEntityContext() {
		super.unsetEntityContext();
	}

	/**
	 * Leads to PageSlotBean.notifyRemove, which records the id under the "PageSlot" tag before the
	 * container deletes the entity; a RemoveException propagates to the caller.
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
	 * The same primary-key accessors as in PageSlotBean; the value is the UID string assigned in
	 * PageSlotBean's ejbCreate.
	 */
	public abstract void setId(String value);

	// --------------------------------------------------------------------------------------------------------------------------
	// jid
	public abstract String getJid();

	/**
	 * jid groups every UpdateInfo call made by the inherited notify methods, so it must be
	 * non-null before a store or removal if entries are to be grouped.
	 */
	public abstract void setJid(String value);

	// --------------------------------------------------------------------------------------------------------------------------
	// comment
	public abstract String getComment();

	public abstract void setComment(String value);

	// --------------------------------------------------------------------------------------------------------------------------
	// spreadIndex
	public abstract int getSpreadIndex();

	public abstract void setSpreadIndex(int value);

	// --------------------------------------------------------------------------------------------------------------------------
	// folio
	public abstract String getFolio();

	public abstract void setFolio(String value);

	// --------------------------------------------------------------------------------------------------------------------------
	// pageIndex
	public abstract int getPageIndex();

	public abstract void setPageIndex(int value);

	// --------------------------------------------------------------------------------------------------------------------------
	// vTrim
	public abstract double getVTrim();

	/**
	 * The trim, margin, bleed and art doubles are stored without checks, as in PageSlotBean.
	 */
	public abstract void setVTrim(double value);

	// --------------------------------------------------------------------------------------------------------------------------
	// hTrim
	public abstract double getHTrim();

	public abstract void setHTrim(double value);

	// --------------------------------------------------------------------------------------------------------------------------
	// folioPrefix
	public abstract String getFolioPrefix();

	public abstract void setFolioPrefix(String value);

	// --------------------------------------------------------------------------------------------------------------------------
	// folioSufix
	public abstract String getFolioSufix();

	public abstract void setFolioSufix(String value);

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

	// --------------------------------------------------------------------------------------------------------------------------
	// topBleed
	public abstract double getTopBleed();

	public abstract void setTopBleed(double value);

	// --------------------------------------------------------------------------------------------------------------------------
	// bottomBleed
	public abstract double getBottomBleed();

	public abstract void setBottomBleed(double value);

	// --------------------------------------------------------------------------------------------------------------------------
	// leftBleed
	public abstract double getLeftBleed();

	public abstract void setLeftBleed(double value);

	// --------------------------------------------------------------------------------------------------------------------------
	// rightBleed
	public abstract double getRightBleed();

	public abstract void setRightBleed(double value);

	// --------------------------------------------------------------------------------------------------------------------------
	// topArt
	public abstract double getTopArt();

	public abstract void setTopArt(double value);

	// --------------------------------------------------------------------------------------------------------------------------
	// bottomArt
	public abstract double getBottomArt();

	public abstract void setBottomArt(double value);

	// --------------------------------------------------------------------------------------------------------------------------
	// leftArt
	public abstract double getLeftArt();

	public abstract void setLeftArt(double value);

	// --------------------------------------------------------------------------------------------------------------------------
	// rightArt
	public abstract double getRightArt();

	public abstract void setRightArt(double value);

	// --------------------------------------------------------------------------------------------------------------------------
	// marginBoxMode
	public abstract int getMarginBoxMode();

	/**
	 * The box-mode ints are stored as given; neither this class nor PageSlotBean interprets them.
	 */
	public abstract void setMarginBoxMode(int value);

	// --------------------------------------------------------------------------------------------------------------------------
	// bleedBoxMode
	public abstract int getBleedBoxMode();

	public abstract void setBleedBoxMode(int value);

	// --------------------------------------------------------------------------------------------------------------------------
	// artBoxMode
	public abstract int getArtBoxMode();

	public abstract void setArtBoxMode(int value);

}
