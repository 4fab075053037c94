// Stand-in for the Pilot's user preferences (PL_TPreferenceModel): per-user preferences kept in memory; a preference never set has the platform's default (DIST_UNIT mm, DIST_PREC 2, RESOLUTION_UNIT ppi).
package com.barco.bg.core.server.ui.general.preferences;

import java.util.HashMap;
import java.util.Map;

public class PL_TPreferenceModel
{
	private static final PL_TPreferenceModel sInstance = new PL_TPreferenceModel();
	private static final Map<String, Object> sDefaults = new HashMap<String, Object>();

	static
	{
		sDefaults.put("DIST_UNIT", "mm");
		sDefaults.put("DIST_PREC", Integer.valueOf(2));
		sDefaults.put("RESOLUTION_UNIT", "ppi");
	}

	private final Map<String, Object> iPreferences = new HashMap<String, Object>();

	public static PL_TPreferenceModel getInstance()
	{
		return sInstance;
	}

	private static String key(Object pUser, String pName)
	{
		return String.valueOf(pUser) + "/" + pName;
	}

	public synchronized Object GetPreference(Object pUser, String pName)
	{
		Object lValue = iPreferences.get(key(pUser, pName));
		return lValue != null ? lValue : sDefaults.get(pName);
	}

	public synchronized void SetPreference(Object pUser, String pName, Object pValue)
	{
		iPreferences.put(key(pUser, pName), pValue);
	}

	private final java.util.List<PL_IPreferenceListener> iListeners = new java.util.concurrent.CopyOnWriteArrayList<PL_IPreferenceListener>();

	public void addPreferenceListener(PL_IPreferenceListener pListener)
	{
		iListeners.add(pListener);
	}

	public void removePreferenceListener(PL_IPreferenceListener pListener)
	{
		iListeners.remove(pListener);
	}

	static
	{
		// the Pilot's defaults for showing default tickets and bold ticket names in task menus
		sDefaults.put("SHOW_DEFTIC", Boolean.TRUE);
		sDefaults.put("UseBoldTicNames", Boolean.FALSE);
	}
}
