package com.dorviza.print.fasttrack.client.plugins.pageview;

import java.beans.PropertyChangeSupport;

/**
 * Holds the current page list view type, thumbnails or table, and notifies listeners when it
 * changes.
 */
public class ISP_PageListTypeModel extends PropertyChangeSupport
{
	/**
	 * Property name to get the property name needed for listening.
	 */
	public static String getPropertyName(){return sSlotViewProp;}
	/**
	 * Internal propertyname.
	 */
	public static final String sSlotViewProp = "SlotView";

	/**
	 * Constant for representing the status type "SV_Thumbs".
	 */
	public static final String sSlotViewThumbs = "SV_Thumbs";

	/**
	 * Constant for representing the status type "SV_Table".
	 */
	public static final String sSlotViewTable = "SV_Table";
	
	/**
	 * Internal var to keep actual slotview type.
	 */
	private String iCurrStatusType = sSlotViewThumbs;


	/**
	 * Singleton
	 */
	private static ISP_PageListTypeModel sInstance = null;

	/**
	 * Get instance
	 * @return ISP_PageListTypeModel singleton
	 */
	public static ISP_PageListTypeModel getInstance()
	{
		// Lazy creation with a second check inside the lock, so only one instance is made and the
		// lock is taken only while it is missing.
		if (sInstance == null)
		{
			synchronized (ISP_PageListTypeModel.class)
			{
				if (sInstance == null)
				{
					sInstance = new ISP_PageListTypeModel();
				}
			}
		}		
		return sInstance;
	}	

	/**
	 * Create new ISP_PageListTypeModel with the thumbnail view as default.
	 */
	public ISP_PageListTypeModel()
	{	
		// The new Object is the source of fired events, not this model.
		super(new Object());		
	}

	public String getCurrStatusType()
	{
		return iCurrStatusType;
	}

	public void setCurrStatusType(String aSlotViewType)
	{
		// Sets the value without notifying listeners. currStatusTypeChanged is the way to fire an
		// event.
		iCurrStatusType = aSlotViewType;
	}
	
	public boolean isSlotViewThumbs()
	{
		return iCurrStatusType.equals(sSlotViewThumbs);
	}
	public boolean isSlotViewTable()
	{
		return iCurrStatusType.equals(sSlotViewTable);
	}
		
	
	public void currStatusTypeChanged(String aStatusType)
	{
		String lStatusCurrentStatus = iCurrStatusType;
		
		// Setting the same type again fires nothing.
		if (lStatusCurrentStatus.equals(aStatusType)) return; // This SlotViewType is already set, no further actions.

		setCurrStatusType(aStatusType);
		
		// Listeners receive the old and new type under the "SlotView" property.
		firePropertyChange(sSlotViewProp, lStatusCurrentStatus, iCurrStatusType);
	}

}
