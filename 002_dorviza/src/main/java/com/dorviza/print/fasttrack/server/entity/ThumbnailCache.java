/*
 * Declares the EJB local view of a cached thumbnail record. It has get/set pairs for the jid, url,
 * page index, integer width, height and their max values, double real width and height, timestamp,
 * element id and image bytes, plus create, update and remove notification hooks.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.util.Date;

import javax.ejb.EJBLocalObject;

public interface ThumbnailCache extends EJBLocalObject {
	public String getId();

	public void setId(String newValue);

	public String getJid();

	public void setJid(String newValue);

	public String getUrl();

	public void setUrl(String newValue);

	public int getWidth();

	public void setWidth(int newValue);

	public int getHeight();

	public void setHeight(int newValue);

	public int getPageIndex();

	public void setPageIndex(int newValue);

	public Date getTimeStamp();

	public void setTimeStamp(Date newValue);

	/**
	 * Image data is passed as a plain byte array in both directions.
	 */
	public byte[] getImage();

	public void setImage(byte[] newValue);

	public double getRealWidth();

	public void setRealWidth(double newValue);

	public double getRealHeight();

	public void setRealHeight(double newValue);

	public int getMaxWidth();

	public void setMaxWidth(int newValue);

	public int getMaxHeight();

	public void setMaxHeight(int newValue);

	public String getElementId();

	public void setElementId(String newValue);

	public void notifyCreate();

	public void notifyUpdate();

	public void notifyRemove();

	public void notifyInfoCreate();

	public void notifyInfoUpdate();

	public void notifyInfoRemove();
}
