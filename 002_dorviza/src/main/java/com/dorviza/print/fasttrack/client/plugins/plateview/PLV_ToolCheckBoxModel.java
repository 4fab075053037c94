/*
 * Keeps one boolean status, read at construction from stored configuration with a default of true.
 * The status is written back on change and announced to property-change listeners.
 */
package com.dorviza.print.fasttrack.client.plugins.plateview;

import com.dorviza.print.fasttrack.client.plugins.baseview.BV_MainPanel;

import java.beans.PropertyChangeSupport;

public class PLV_ToolCheckBoxModel extends PropertyChangeSupport{

	private String sCfsKey = "PlateView.Hidden";
	private String sProp = "PFP_PropHidden";
	public static final String sPlates = "Plates";
	public static final String sSeparations = "Separations";
	private boolean iCurrStatus;
	
	public String getPropertyName(){
		return sProp;
	}

	public PLV_ToolCheckBoxModel(String pCfsKey) {
		// The event source is a fresh Object, not this model.
		super(new Object());
		// For example, key "Plates" gives configuration key "PlateView.HiddenPlates" and property
		// "PFP_PropHiddenPlates".
		sCfsKey = sCfsKey + pCfsKey;
		sProp = sProp + pCfsKey;
		iCurrStatus = BV_MainPanel.getBoolCfsProperty(sCfsKey, true);
	}

	public boolean getCurrStatus() {
		return iCurrStatus;
	}

	/**
	 * Persists the value without firing an event; only currStatusChanged notifies listeners.
	 */
	public void setCurrStatus(boolean pValue) {
		iCurrStatus = pValue;
		BV_MainPanel.setBoolCfsProperty(sCfsKey, iCurrStatus);
	}

	public boolean isChecked() {
		return iCurrStatus;
	}

	public void currStatusChanged(boolean pNewStatus) {
		// An unchanged value causes neither a write nor an event.
		if (iCurrStatus == pNewStatus)
			return;
		boolean lOldValue = iCurrStatus;
		setCurrStatus(pNewStatus);
		firePropertyChange(sProp, lOldValue, iCurrStatus);
	}
}
