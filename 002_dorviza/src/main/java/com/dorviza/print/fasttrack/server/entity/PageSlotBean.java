/*
 * Page-slot entity holding spread and page indices, a folio with separate prefix and suffix,
 * vertical and horizontal trims, and a comment. It links to page-slot layers, sheet marks, sheet
 * slots and one reader spread. The create pairs set these fields and a generated id, and the
 * reader-spread variant links the spread after the entity exists. Create, store and remove each
 * notify UpdateInfo under the jid with the entity name "PageSlot".
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;

public abstract class PageSlotBean 
	implements PageSlot, EntityBean
{

	//
	//	Attributes
	//
	private EntityContext iEntityContext;
	
	//
	//	Getters and setters CMP
	//
	
	public abstract String getId();
	/**
	 * Implemented by the container; id is the generated key, and jid groups every notification.
	 */
	public abstract void setId(String id);
	public abstract String getJid();
	public abstract void setJid(String jid);
	public abstract String getComment();
	public abstract void setComment(String comment);
	/**
	 * spreadIndex and pageIndex are plain ints with no bounds check, so negative values are stored
	 * as given.
	 */
	public abstract int getSpreadIndex();
	public abstract void setSpreadIndex(int spreadIndex);
	public abstract String getFolio();
	public abstract void setFolio(String folio);
	public abstract int getPageIndex();
	public abstract void setPageIndex(int pageIndex);
	/**
	 * vTrim and hTrim are persisted exactly as passed; this class fixes no unit or range for them.
	 */
	public abstract double getVTrim();
	public abstract void setVTrim(double vTrim);
	public abstract double getHTrim();
	public abstract void setHTrim(double hTrim);
	/**
	 * The folio is held as text, and its prefix and suffix are kept in separate fields rather than
	 * merged into it.
	 */
	public abstract String getFolioPrefix();
	public abstract void setFolioPrefix(String folioPrefix);
	public abstract String getFolioSufix();
	public abstract void setFolioSufix(String folioSufix);
	//	Relations:
	public abstract java.util.Collection getThePageSlotLayer();
	/**
	 * Three collection-valued links plus one single-valued ReaderSpread, all maintained by the
	 * container.
	 */
	public abstract void setThePageSlotLayer(java.util.Collection thePageSlotLayer);
	public abstract java.util.Collection getTheSheetMark();
	public abstract void setTheSheetMark(java.util.Collection theSheetMark);
	public abstract java.util.Collection getTheSheetSlot();
	public abstract void setTheSheetSlot(java.util.Collection theSheetSlot);
	public abstract ReaderSpread getTheReaderSpread();
	public abstract void setTheReaderSpread(ReaderSpread theReaderSpread);

	
	
	//
	//	CMP ejbCreate
	//
	public String ejbCreate(String jid, String comment, int spreadIndex, String folio, int pageIndex, double vTrim, double hTrim, String folioPrefix, String folioSufix)
		throws javax.ejb.CreateException 
		{
			
			// The nine fields are set in parameter order with no validation.
			setJid(jid);
			setComment(comment);
			setSpreadIndex(spreadIndex);
			setFolio(folio);
			setPageIndex(pageIndex);
			setVTrim(vTrim);
			setHTrim(hTrim);
			setFolioPrefix(folioPrefix);
			setFolioSufix(folioSufix);
			// The UID id is set last. The null return follows the CMP create contract, and the
			// container keys the row on the id field.
			setId(new java.rmi.server.UID().toString());
			return null;
		}
    /**
     * Runs once the entity exists, so notifyCreate sees the assigned id.
     */
    public void ejbPostCreate(String jid, String comment, int spreadIndex, String folio, int pageIndex, double vTrim, double hTrim, String folioPrefix, String folioSufix)
    	throws javax.ejb.CreateException {
    		notifyCreate();
    	}
			
	//
	//	CMR ejbCreate
	//
	public String ejbCreate(String jid, String comment, int spreadIndex, String folio, int pageIndex, double vTrim, double hTrim, String folioPrefix, String folioSufix, ReaderSpread theReaderSpread)
		throws javax.ejb.CreateException 
		{
			
			// theReaderSpread is left for ejbPostCreate, because a relationship can only be set
			// after creation.
			setJid(jid);
			setComment(comment);
			setSpreadIndex(spreadIndex);
			setFolio(folio);
			setPageIndex(pageIndex);
			setVTrim(vTrim);
			setHTrim(hTrim);
			setFolioPrefix(folioPrefix);
			setFolioSufix(folioSufix);
			setId(new java.rmi.server.UID().toString());
			return null;
		}
    public void ejbPostCreate(String jid, String comment, int spreadIndex, String folio, int pageIndex, double vTrim, double hTrim, String folioPrefix, String folioSufix, ReaderSpread theReaderSpread)
    	throws javax.ejb.CreateException {
    		// The spread is linked before notifyCreate builds its value object.
    		setTheReaderSpread(theReaderSpread);
    		notifyCreate();
    	}
			

	//
	//	Bean management
	//
	public void setEntityContext(EntityContext entityContext) {
		this.iEntityContext = entityContext;
	}	

	public void unsetEntityContext() {
		this.iEntityContext = null;
	}
		
	/**
	 * Reports the removal while id and jid are still readable.
	 */
	public void ejbRemove() throws javax.ejb.RemoveException {
		notifyRemove();
	}
	public void ejbLoad() {}
	/**
	 * Each container store produces an update notification, whether or not a field changed.
	 */
	public void ejbStore() {
		notifyUpdate();
	}
	public void ejbPassivate() {}
	public void ejbActivate() {}
	
	//
	//	Notification methods
	//
	
   public void notifyCreate(){
   		// Create reports in this order: value object, created id, then the generic create record.
   		UpdateInfo.addUpdatedElement(getJid(),new PageSlotValueObject(this));
   		UpdateInfo.addCreatedId(getJid(),getId());
		this.notifyInfoCreate();
   	}
   	
   public void notifyUpdate(){
   		UpdateInfo.addUpdatedElement(getJid(),new PageSlotValueObject(this));
   		this.notifyInfoUpdate();
   	}
   	
   public void notifyRemove(){
   		// Removal sends only the id and entity name, with no value object.
   		UpdateInfo.addRemovedId(getJid(),getId(),"PageSlot");
   		this.notifyInfoRemove();
   	}
   	
   	/**
   	 * The fixed name "PageSlot" goes with each generic create, update and remove record.
   	 */
   	public void notifyInfoCreate(){
		UpdateInfo.addCreate(getJid(),"PageSlot",getId());
	}
	
	public void notifyInfoUpdate(){
		UpdateInfo.addUpdate(getJid(),"PageSlot",getId());
	}
	
	public void notifyInfoRemove(){
		UpdateInfo.addRemove(getJid(),"PageSlot",getId());
	}

}
