/*
 * Abstract EJB 2.x container-managed entity bean holding one cached thumbnail for a jid: image
 * bytes, width and height, real sizes, maximum sizes, page index, timestamp, element id and url.
 * The container implements the abstract accessors, calls ejbCreate then ejbPostCreate on creation,
 * ejbStore on save and ejbRemove on delete. Each of those hooks calls a notify method that records
 * the change in the static UpdateInfo registry under the jid. Subclasses can override the notify
 * methods to change what gets recorded.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;

import java.rmi.server.UID;
import java.util.Date;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class ThumbnailCacheBean implements ThumbnailCache, EntityBean {

	/**
	 * Holds the container's context between setEntityContext and unsetEntityContext.
	 */
	private EntityContext iEntityContext;

	public abstract String getId();
	public abstract void setId(String colId);

	public abstract String getJid();
	public abstract void setJid(String colJid);

	public abstract String getUrl();
	public abstract void setUrl(String colUrl);

	public abstract int getWidth();
	public abstract void setWidth(int colWidth);

	public abstract int getHeight();
	public abstract void setHeight(int colHeight);

	public abstract int getPageIndex();
	public abstract void setPageIndex(int colPageIndex);

	public abstract Date getTimeStamp();
	public abstract void setTimeStamp(Date colTimeStamp);

	public abstract byte[] getImage();
	public abstract void setImage(byte[] colImage);
	
	public abstract double getRealWidth();
	public abstract void setRealWidth(double colRealWidth);
	
	public abstract double getRealHeight();
	public abstract void setRealHeight(double colRealHeight);

	public abstract int getMaxWidth();
	public abstract void setMaxWidth(int colMaxWidth);
	
	public abstract int getMaxHeight();
	public abstract void setMaxHeight(int colMaxHeight);
	
	public abstract String getElementId();
	public abstract void setElementId(String key);
	
	/**
	 * Copies every argument into its persistent field, then gives the entity a fresh id from
	 * java.rmi.server.UID, which is unique on the host that generates it. The id must be set here
	 * because the notifications in ejbPostCreate read getId(). Returning null follows the CMP rule
	 * that the container builds the primary key itself.
	 */
	public String ejbCreate(String jid, String url, int width, int height, int pageIndex, Date timeStamp, byte[] image, double realWidth, double realHeight, int maxWidth, int maxHeight, String elementId)
			throws CreateException		{

		setJid(jid);
		setUrl(url);
		setWidth(width);
		setHeight(height);
		setPageIndex(pageIndex);
		setTimeStamp(timeStamp);
		setImage(image);
		setRealWidth(realWidth);
		setRealHeight(realHeight);
		setMaxWidth(maxWidth);
		setMaxHeight(maxHeight);
		setElementId(elementId);
		setId(new UID().toString());
		return null;
	}

	public void ejbPostCreate(String jid, String url, int width, int height, int pageIndex, Date timeStamp, byte[] image, double realWidth, double realHeight, int maxWidth, int maxHeight, String elementId)
		throws CreateException
	{
		// Notification waits until post-create, when the entity has its identity and every field,
		// including the id, is set.
		notifyCreate();		
	}

	public void setEntityContext(EntityContext ctx) {
		iEntityContext = ctx;
	}

	public void unsetEntityContext() {
		iEntityContext = null;		
	}

	public void ejbRemove()throws RemoveException {
		notifyRemove();		
	}

	public void ejbLoad() {
	}

	public void ejbStore() {
		// Runs on every container store, so each persisted change is reported through
		// notifyUpdate.
		notifyUpdate();
	}

	public void ejbPassivate() {
	}

	public void ejbActivate() {
	}

	public void notifyCreate() {
		UpdateInfo.addUpdatedElement(getJid(), new ThumbnailCacheValueObject(this));
		UpdateInfo.addCreatedId(getJid(), getId());
		notifyInfoCreate();	
	}

	public void notifyUpdate() {
		UpdateInfo.addUpdatedElement(getJid(), new ThumbnailCacheValueObject(this));
		notifyInfoUpdate();
	}

	public void notifyRemove() {
		UpdateInfo.addRemovedId(getJid(), getId(), "ThumbnailCache");
		notifyInfoRemove();	
	}
	
	public void notifyInfoCreate() {
		UpdateInfo.addCreate(getJid(), "ThumbnailCache", this.getId());
	}

	public void notifyInfoUpdate() {
		UpdateInfo.addUpdate(getJid(), "ThumbnailCache", this.getId());
	}

	public void notifyInfoRemove() {
		UpdateInfo.addRemove(getJid(), "ThumbnailCache", this.getId());
	}

}
