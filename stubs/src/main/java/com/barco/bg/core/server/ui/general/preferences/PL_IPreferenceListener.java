// Stand-in for the Pilot's preference listener (PL_IPreferenceListener): told when a user preference changes.
package com.barco.bg.core.server.ui.general.preferences;

public interface PL_IPreferenceListener
{
	void preferenceChanged(String pName, Object pOldValue, Object pNewValue);
}
