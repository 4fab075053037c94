/*
 * Top of the thumbnail bean chain ThumbnailCacheBean → ThumbnailCacheBeanImpl → this class. It
 * redeclares the persistent accessors as abstract for the container to implement and hands each
 * lifecycle callback to the superclass. The creation methods are inherited unchanged.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.util.Date;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class ThumbnailCacheBeanCMP extends ThumbnailCacheBeanImpl
		implements EntityBean {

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
	
	public void ejbLoad() {
		super.ejbLoad();
	}

	public void ejbStore() {
		// Trace: this reaches ThumbnailCacheBean.ejbStore, and its notifyUpdate call dispatches to
		// the empty override in ThumbnailCacheBeanImpl, so a store records nothing in UpdateInfo.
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
		// Ends in ThumbnailCacheBeanImpl.notifyRemove, which records only addRemovedThumbnail(jid,
		// elementId); the base class's id-based removal records are bypassed.
		super.ejbRemove();
	}	
}
