/*
 * Entity bean for a page whose persistent fields and relations are abstract accessors that the
 * container implements. Creation runs in two steps: ejbCreate fills the plain fields and a fresh
 * UID as the key, then ejbPostCreate sets any relations and queues the notifications. Each
 * lifecycle event feeds UpdateInfo under the page's jid: creation and every store add a
 * PageValueObject snapshot, creation and removal also record the id, and a notifyInfo hook adds an
 * entry typed "Page" that subclasses may replace. ejbLoad, ejbActivate and ejbPassivate do
 * nothing.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;

import java.rmi.server.UID;
import java.util.Collection;
import java.util.Date;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class PageBean implements Page, EntityBean {

	/**
	 * The container hands this context in through setEntityContext and clears it in
	 * unsetEntityContext; nothing in this class reads it.
	 */
	private EntityContext iEntityContext;

	public abstract String getId(); 
	public abstract void setId(String aId); 

	public abstract String getJid();
	public abstract void setJid(String aJid);

	public abstract String getPid();
	public abstract void setPid(String aPid);

	public abstract String getIncomingPageName();
	public abstract void setIncomingPageName(String aIncomingPageName);

	public abstract String getNormalizedPageName();
	public abstract void setNormalizedPageName(String aNormalizedPageName);

	public abstract int getIncomingPageIndex();
	public abstract void setIncomingPageIndex(int aIncomingPageIndex);

	public abstract int getNormalizedPageIndex();
	public abstract void setNormalizedPageIndex(int aNormalizedPageIndex);

	public abstract int getStatus();
	public abstract void setStatus(int aStatus);

	public abstract String getStatusComment();
	public abstract void setStatusComment(String aStatusComment);

	public abstract Date getStatusDate();
	public abstract void setStatusDate(Date aStatusDate);

	public abstract String getStatusUserId();
	public abstract void setStatusUserId(String aStatusUserId);

	public abstract double getVSize();
	public abstract void setVSize(double aVSize);

	public abstract double getHSize();
	public abstract void setHSize(double aHSize);

	public abstract double getTopMargin();
	public abstract void setTopMargin(double aTopMargin);

	public abstract double getBottomMargin();
	public abstract void setBottomMargin(double aBottomMargin);

	public abstract double getLeftMargin();
	public abstract void setLeftMargin(double aLeftMargin);

	public abstract double getRightMargin();
	public abstract void setRightMargin(double aRightMargin);

	/**
	 * Container-managed relations, with collections for the many side and single references for
	 * the one side. Under EJB 2.x CMP rules these cannot be set in ejbCreate, which is why the
	 * overload that takes related beans assigns them in ejbPostCreate.
	 */
	public abstract Collection getTheInk(); 
	public abstract void setTheInk(Collection aTheInk);

	public abstract CachedStatus getTaskStatus();
	public abstract void setTaskStatus(CachedStatus aTaskStatus);

	public abstract CachedStatus getApprovalStatus();
	public abstract void setApprovalStatus(CachedStatus aApprovalStatus);

	public abstract ProductPart getTheProductPart();
	public abstract void setTheProductPart(ProductPart aTheProductPart);

	public abstract NormalizedFile getTheNormalizedFile();
	public abstract void setTheNormalizedFile(NormalizedFile aTheNormalizedFile);

	public abstract Collection getTheProofPage(); 
	public abstract void setTheProofPage(Collection aTheProofPage);

	public abstract Collection getThePageAssignment(); 
	public abstract void setThePageAssignment(Collection aThePageAssignment);

	public abstract Layer getTheLayer();
	public abstract void setTheLayer(Layer aTheLayer);

	/**
	 * Stores the sixteen plain values in parameter order and takes the key from a new
	 * java.rmi.server.UID string. It returns null, as CMP entity beans do for ejbCreate.
	 */
	public String ejbCreate( 
		String jid, 	String pid, 	String incomingPageName, 	String normalizedPageName, 	int incomingPageIndex, 	int normalizedPageIndex, 	int status, 	String statusComment, 	Date statusDate, 	String statusUserId, 	double vSize, 	double hSize, 	double topMargin, 	double bottomMargin, 	double leftMargin, 	double rightMargin	) 
	 
		throws CreateException { 
		 setJid( jid );
	 setPid( pid );
	 setIncomingPageName( incomingPageName );
	 setNormalizedPageName( normalizedPageName );
	 setIncomingPageIndex( incomingPageIndex );
	 setNormalizedPageIndex( normalizedPageIndex );
	 setStatus( status );
	 setStatusComment( statusComment );
	 setStatusDate( statusDate );
	 setStatusUserId( statusUserId );
	 setVSize( vSize );
	 setHSize( hSize );
	 setTopMargin( topMargin );
	 setBottomMargin( bottomMargin );
	 setLeftMargin( leftMargin );
	 setRightMargin( rightMargin );
		// The id must be set here so that getId already returns it when ejbPostCreate queues the
		// notifications.
		setId( new UID().toString() ); 
		return null; 
	} 
	 
	/**
	 * The container calls this after ejbCreate with the same arguments. Because this overload sets
	 * no relations, it only queues the create notification.
	 */
	public void ejbPostCreate( 
		String jid, 	String pid, 	String incomingPageName, 	String normalizedPageName, 	int incomingPageIndex, 	int normalizedPageIndex, 	int status, 	String statusComment, 	Date statusDate, 	String statusUserId, 	double vSize, 	double hSize, 	double topMargin, 	double bottomMargin, 	double leftMargin, 	double rightMargin	) 
		throws CreateException { 
		 
		// Always add create element to notifier queue after everything has been set up correctly in the transaction cache
		 	notifyCreate(); 
	} 

	/**
	 * Stores the same plain fields as the first ejbCreate and ignores the five related-bean
	 * arguments, which the matching ejbPostCreate applies.
	 */
	public String ejbCreate( 
		String jid, 	String pid, 	String incomingPageName, 	String normalizedPageName, 	int incomingPageIndex, 	int normalizedPageIndex, 	int status, 	String statusComment, 	Date statusDate, 	String statusUserId, 	double vSize, 	double hSize, 	double topMargin, 	double bottomMargin, 	double leftMargin, 	double rightMargin, 	CachedStatus taskStatus, 	CachedStatus approvalStatus, 	ProductPart productPart, 	NormalizedFile normalizedFile, 	Layer layer	) 
	 
		throws CreateException { 
		 setJid( jid );
	 setPid( pid );
	 setIncomingPageName( incomingPageName );
	 setNormalizedPageName( normalizedPageName );
	 setIncomingPageIndex( incomingPageIndex );
	 setNormalizedPageIndex( normalizedPageIndex );
	 setStatus( status );
	 setStatusComment( statusComment );
	 setStatusDate( statusDate );
	 setStatusUserId( statusUserId );
	 setVSize( vSize );
	 setHSize( hSize );
	 setTopMargin( topMargin );
	 setBottomMargin( bottomMargin );
	 setLeftMargin( leftMargin );
	 setRightMargin( rightMargin );
		setId( new UID().toString() ); 
		return null; 
	} 
	 
	public void ejbPostCreate( 
		String jid, 	String pid, 	String incomingPageName, 	String normalizedPageName, 	int incomingPageIndex, 	int normalizedPageIndex, 	int status, 	String statusComment, 	Date statusDate, 	String statusUserId, 	double vSize, 	double hSize, 	double topMargin, 	double bottomMargin, 	double leftMargin, 	double rightMargin, 	CachedStatus taskStatus, 	CachedStatus approvalStatus, 	ProductPart productPart, 	NormalizedFile normalizedFile, 	Layer layer	) 
		throws CreateException { 
		 
		// The relations are assigned before notifyCreate, so the notifications run with the linked
		// beans already in place.
		setTaskStatus( taskStatus );

		setApprovalStatus( approvalStatus );

		setTheProductPart( productPart );

		setTheNormalizedFile( normalizedFile );

		setTheLayer( layer );

		// Always add create element to notifier queue after everything has been set up correctly in the transaction cache
		 	notifyCreate(); 
	}

	public void setEntityContext( EntityContext ctx ) {
		iEntityContext = ctx;
	}

	public void unsetEntityContext() {
		iEntityContext = null;
	}

	/**
	 * Queues the removal while the bean still holds its stored values, so getJid and getId still
	 * return them.
	 */
	public void ejbRemove() throws RemoveException {
		// Always add remove element to notifier queue after everything has been set up correctly in the transaction cache
		 	notifyRemove(); 
	}

	public void ejbLoad() {
	}
	
	/**
	 * Runs each time the container synchronizes the bean to storage, and every call queues a full
	 * snapshot plus an update entry.
	 */
	public void ejbStore() {
		// Always add store element to notifier queue after everything has been set up correctly in the transaction cache
		 	notifyUpdate(); 
	}
	
	public void ejbPassivate() {}
	
	public void ejbActivate() {}
	
	
	/**
	 * The steps go in this order: the snapshot, then the created id, then the type-specific hook.
	 * For jid "J1", each of the three lands under "J1".
	 */
	public void notifyCreate() { 
		UpdateInfo.addUpdatedElement( getJid(), new PageValueObject( this ) );
	 	UpdateInfo.addCreatedId( getJid(), getId() ); 
		notifyInfoCreate();
	}
	
	/**
	 * Unlike notifyCreate, this records no id, only the fresh snapshot and the update hook.
	 */
	public void notifyUpdate() {
		UpdateInfo.addUpdatedElement( getJid(), new PageValueObject( this ) );
	 	notifyInfoUpdate();
	}
	
	/**
	 * Removal queues no snapshot, only the id with type "Page" and the remove hook.
	 */
	public void notifyRemove() {
	 	UpdateInfo.addRemovedId( getJid(), getId(), "Page" );
		notifyInfoRemove();
	}
	/**
	 * Subclasses can replace these hooks. NormalizedFileBeanImpl and PageAssignmentBeanImpl call
	 * notifyInfoUpdate on linked pages, so a change to either also lists those pages as updated.
	 */
	public void notifyInfoCreate() {
		UpdateInfo.addCreate( getJid(), "Page", getId() );
	}
	public void notifyInfoUpdate() {
		UpdateInfo.addUpdate( getJid(), "Page", getId() );
	}
	public void notifyInfoRemove() {
		UpdateInfo.addRemove( getJid(), "Page", getId() );
	} 
	
	
}
