package com.dorviza.enterprise.client.pilot.plugins.productview;

import com.dorviza.enterprise.product.part.BSPart;

import java.beans.PropertyChangeSupport;

/**
 * Model for the type of view in the middle of the product view
 * 
 * Extends PropertyChangeSupport to update different subscribers when the
 * slot view type changes.
 */
public class ViewTypeModel extends PropertyChangeSupport
{

    private static final String sSlotViewProp = "SlotView";
    private static final String sReloadProp = "Reload";
    private static final String sConfigProp = "Config";

	/** Large thumbs view */
	public static final String	sSlotViewLargeThumbs	= "SV_LargeThumbs";
	/** small thumbs view */
	public static final String	sSlotViewThumbs			= "SV_Thumbs";
	/** Table view */
	public static final String	sSlotViewTable			= "SV_Table";

	/** Current status type as one of the SV_xxx codes above */
	private String iCurrStatusType;
	
	private static ViewTypeModel sInstance;
	
	public static ViewTypeModel getInstance(){
		if(sInstance==null){
			synchronized(ViewTypeModel.class){
				if(sInstance==null){
					sInstance=new ViewTypeModel();
				}
			}
		}
		return sInstance;
	}
	
	/**
     * @return the name of the property listened to
     */
    public static String getPropertyName() {
    	return sSlotViewProp;
    }
    
	public ViewTypeModel(){
		// Events carry this fresh object as their source, not the model, so listeners cannot find
		// the model through getSource.
		super(new Object());
	}

	/** @return Current view type. Never null. */
	public String getCurrStatusType()
	{
		// Before any type is set, or after it is set to null, this reports small thumbs.
		return iCurrStatusType == null ? sSlotViewThumbs : iCurrStatusType;
	}

	/** Set the current slot view type. */
	public void setCurrStatusType( String type )
	{
		iCurrStatusType = type;
	}

	/** Return true if small thumbs slot view type. */
	public boolean isSlotViewThumbs()
	{
		return getCurrStatusType().equals( sSlotViewThumbs );
	}

	/** Return true if large thumbs slot view type. */
	public boolean isSlotViewLargeThumbs()
	{
		return getCurrStatusType().equals( sSlotViewLargeThumbs );
	}

	/** Return true if table slot view type. */
	public boolean isSlotViewTable()
	{
		return getCurrStatusType().equals( sSlotViewTable );
	}
	
 	/** The type of status has changed */
	public void currStatusTypeChanged( String newType )
	{
		String type = getCurrStatusType();

		// If we already have it nothing at all to do
		if( type.equals( newType ) )
		{
			return;
		}

		// Actually mark the change, this must be done before
		// the notifications are sent out.
		String oldType = getCurrStatusType();
		setCurrStatusType(newType);
		
		// Uses the same name as sSlotViewProp, so listeners registered for getPropertyName receive
		// it.
		firePropertyChange( "SlotView", oldType, iCurrStatusType );
	}
	
	/**
	 * Reset the part status cache and notify the listeners to refresh
	 */
	public void refresh()
    {
        BSPart.resetStatusCache();
		// The old value is null so that the event is always delivered; the new value is the
		// actual current type.
		firePropertyChange( "SlotView", null, getCurrStatusType() );
    }
	
	/**
	 * Notify the registered listeners that the current model must be reloaded
	 */
	public void reload()
    {
		// Null old and new values are always delivered, because PropertyChangeSupport suppresses
		// only equal non-null values.
		firePropertyChange( sReloadProp, null, null );
    }

    /**
     * Notify the registered listeners that the user whishes to show the app's configuration
     */
    public void showConfig()
    {
        firePropertyChange( sConfigProp, null, null );
    }

}
