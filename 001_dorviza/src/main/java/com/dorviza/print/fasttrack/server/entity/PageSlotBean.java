/*
 * Defines a page slot entity with container-managed persistence. The container implements the
 * abstract accessors; the bean fills fields on create and reports lifecycle events. Each create,
 * store and remove callback goes through a notify method that records the change with UpdateInfo
 * under the slot's jid. A change is recorded once as a PageSlotValueObject snapshot or a removed
 * id, and once as a create, update or remove entry tagged "PageSlot". Creation always assigns a
 * fresh UID as the key, and the reader-spread link is attached only in ejbPostCreate.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;

import java.rmi.server.UID;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * This is the bean class for the PageSlotBean enterprise bean.
 *
 */
public abstract class PageSlotBean implements PageSlot, EntityBean {

	//===========================================================================================================================
	// Fields
	//===========================================================================================================================

	// Primary key
	public abstract String getId();

	/**
	 * Primary key; the container reads it when ejbCreate returns, so it must be set by then and it
	 * is not reassigned later.
	 */
	public abstract void setId(String value);

	// --------------------------------------------------------------------------------------------------------------------------
	// jid
	public abstract String getJid();

	/**
	 * Every UpdateInfo call in this class is grouped under this value, so it must be set before
	 * any notify method runs; a null jid is passed on as it is.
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

	/**
	 * folio, folioPrefix and folioSufix are stored as three separate fields; no code in this class
	 * joins them.
	 */
	public abstract void setFolio(String value);

	// --------------------------------------------------------------------------------------------------------------------------
	// pageIndex
	public abstract int getPageIndex();

	public abstract void setPageIndex(int value);

	// --------------------------------------------------------------------------------------------------------------------------
	// vTrim
	public abstract double getVTrim();

	/**
	 * vTrim and hTrim, like the margin, bleed and art values below, are stored exactly as given,
	 * with no range or sign check.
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
	 * The three box-mode ints are stored as given; this class gives them no meaning.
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

	//===========================================================================================================================
	// Relationships
	//===========================================================================================================================

	public abstract Collection getThePageSlotLayer();

	/**
	 * None of the create paths in this class assigns these relationship collections.
	 */
	public abstract void setThePageSlotLayer(Collection value);

	public abstract Collection getTheSheetMark();

	public abstract void setTheSheetMark(Collection value);

	public abstract Collection getTheSheetSlot();

	public abstract void setTheSheetSlot(Collection value);

	/**
	 * Single-valued link to the slot's ReaderSpread; only the second create path sets it, so slots
	 * made through the first path start without a spread.
	 */
	public abstract ReaderSpread getTheReaderSpread();

	public abstract void setTheReaderSpread(ReaderSpread value);

	//===========================================================================================================================
	// Business methods
	//===========================================================================================================================

	public String ejbCreate(String jid, String comment, int spreadIndex, String folio, int pageIndex, double vTrim, double hTrim,
			String folioPrefix, String folioSufix, double topMargin, double bottomMargin, double leftMargin, double rightMargin,
			double topBleed, double bottomBleed, double leftBleed, double rightBleed, double topArt, double bottomArt, double leftArt,
			double rightArt, int marginBoxMode, int bleedBoxMode, int artBoxMode) throws CreateException {
		// Copies all 24 arguments into their CMP fields; none is checked, so nulls and any numeric
		// values are stored unchanged.
		setJid(jid);
		setComment(comment);
		setSpreadIndex(spreadIndex);
		setFolio(folio);
		setPageIndex(pageIndex);
		setVTrim(vTrim);
		setHTrim(hTrim);
		setFolioPrefix(folioPrefix);
		setFolioSufix(folioSufix);
		setTopMargin(topMargin);
		setBottomMargin(bottomMargin);
		setLeftMargin(leftMargin);
		setRightMargin(rightMargin);
		setTopBleed(topBleed);
		setBottomBleed(bottomBleed);
		setLeftBleed(leftBleed);
		setRightBleed(rightBleed);
		setTopArt(topArt);
		setBottomArt(bottomArt);
		setLeftArt(leftArt);
		setRightArt(rightArt);
		setMarginBoxMode(marginBoxMode);
		setBleedBoxMode(bleedBoxMode);
		setArtBoxMode(artBoxMode);
		// A new java.rmi.server.UID string, unique on the host that generates it, so two slots
		// created from identical arguments still get two distinct keys.
		setId(new UID().toString());
		// A container-managed ejbCreate returns null; the container takes the key from the id
		// field set just above.
		return null;
	}

	public void ejbPostCreate(String jid, String comment, int spreadIndex, String folio, int pageIndex, double vTrim, double hTrim,
			String folioPrefix, String folioSufix, double topMargin, double bottomMargin, double leftMargin, double rightMargin,
			double topBleed, double bottomBleed, double leftBleed, double rightBleed, double topArt, double bottomArt, double leftArt,
			double rightArt, int marginBoxMode, int bleedBoxMode, int artBoxMode) throws CreateException {
		// Runs after the container has inserted the entity, so the id that notifyCreate reports is
		// the stored key.
		notifyCreate();
	}

	public String ejbCreate(String jid, String comment, int spreadIndex, String folio, int pageIndex, double vTrim, double hTrim,
			String folioPrefix, String folioSufix, double topMargin, double bottomMargin, double leftMargin, double rightMargin,
			double topBleed, double bottomBleed, double leftBleed, double rightBleed, double topArt, double bottomArt, double leftArt,
			double rightArt, int marginBoxMode, int bleedBoxMode, int artBoxMode, ReaderSpread readerspread) throws CreateException {
		// Same field assignments as the first create path; the readerspread argument is not used
		// here and is attached in ejbPostCreate instead.
		setJid(jid);
		setComment(comment);
		setSpreadIndex(spreadIndex);
		setFolio(folio);
		setPageIndex(pageIndex);
		setVTrim(vTrim);
		setHTrim(hTrim);
		setFolioPrefix(folioPrefix);
		setFolioSufix(folioSufix);
		setTopMargin(topMargin);
		setBottomMargin(bottomMargin);
		setLeftMargin(leftMargin);
		setRightMargin(rightMargin);
		setTopBleed(topBleed);
		setBottomBleed(bottomBleed);
		setLeftBleed(leftBleed);
		setRightBleed(rightBleed);
		setTopArt(topArt);
		setBottomArt(bottomArt);
		setLeftArt(leftArt);
		setRightArt(rightArt);
		setMarginBoxMode(marginBoxMode);
		setBleedBoxMode(bleedBoxMode);
		setArtBoxMode(artBoxMode);
		setId(new UID().toString());
		return null;
	}

	public void ejbPostCreate(String jid, String comment, int spreadIndex, String folio, int pageIndex, double vTrim, double hTrim,
			String folioPrefix, String folioSufix, double topMargin, double bottomMargin, double leftMargin, double rightMargin,
			double topBleed, double bottomBleed, double leftBleed, double rightBleed, double topArt, double bottomArt, double leftArt,
			double rightArt, int marginBoxMode, int bleedBoxMode, int artBoxMode, ReaderSpread readerspread) throws CreateException {
		// relationships can only be set once the entity exists
		setTheReaderSpread(readerspread);
		// Placed after setTheReaderSpread, so the link is already in place when notifyCreate
		// builds its snapshot of the slot.
		notifyCreate();
	}

	private EntityContext iEntityContext;

	public void setEntityContext(EntityContext sessionContext) {
		iEntityContext = sessionContext;
	}

	public void unsetEntityContext() {
		iEntityContext = null;
	}

	public void ejbRemove() throws RemoveException {
		// The removal is reported before the container deletes the entity, while getJid and getId
		// still return the slot's values.
		notifyRemove();
	}

	/**
	 * Nothing to refresh here, because all state lives in container-managed fields.
	 */
	public void ejbLoad() {
	}

	public void ejbStore() {
		// Every store callback from the container reports the slot as updated, with a fresh
		// snapshot, through notifyUpdate.
		notifyUpdate();
	}

	public void ejbPassivate() {
	}

	public void ejbActivate() {
	}

	/**
	 * A create is reported three ways: a value-object snapshot, the created id, and a "PageSlot"
	 * create entry. An update skips the id, and a remove skips the snapshot.
	 */
	public void notifyCreate() {
		UpdateInfo.addUpdatedElement(getJid(), new com.dorviza.print.fasttrack.server.entity.PageSlotValueObject(this));
		UpdateInfo.addCreatedId(getJid(), getId());
		notifyInfoCreate();
	}

	public void notifyUpdate() {
		// A new snapshot is built on each call, so UpdateInfo receives the field values as they
		// are at this store.
		UpdateInfo.addUpdatedElement(getJid(), new com.dorviza.print.fasttrack.server.entity.PageSlotValueObject(this));
		notifyInfoUpdate();
	}

	public void notifyRemove() {
		// On removal only the id and the "PageSlot" type tag are recorded, with no value object.
		UpdateInfo.addRemovedId(getJid(), getId(), "PageSlot");
		notifyInfoRemove();
	}

	/**
	 * The "PageSlot" tag appears in four UpdateInfo calls in this class and must stay identical in
	 * all of them so the entries match.
	 */
	public void notifyInfoCreate() {
		UpdateInfo.addCreate(getJid(), "PageSlot", getId());
	}

	public void notifyInfoUpdate() {
		UpdateInfo.addUpdate(getJid(), "PageSlot", getId());
	}

	public void notifyInfoRemove() {
		UpdateInfo.addRemove(getJid(), "PageSlot", getId());
	}
}
