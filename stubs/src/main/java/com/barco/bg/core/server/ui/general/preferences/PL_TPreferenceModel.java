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

	/** The user's saved preferences outlive the JVM, as in the user's profile: kept in a file under the user's home. */
	private static java.io.File PreferencesFile()
	{
		return new java.io.File(System.getProperty("user.home"), ".dorviza-standin/preferences.ser");
	}

	{
		if (PreferencesFile().isFile()) {
			try (java.io.ObjectInputStream lIn = new java.io.ObjectInputStream(new java.io.FileInputStream(PreferencesFile()))) {
				iPreferences.putAll((Map<String, Object>) lIn.readObject());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private com.barco.bg.core.server.elm.ELM_TProxy iELMProxy;
	private com.barco.bg.core.server.configserver.CFS_TProxy iCFSProxy;

	public void SetELMProxy(com.barco.bg.core.server.elm.ELM_TProxy pProxy)
	{
		iELMProxy = pProxy;
	}

	public void SetCFSProxy(com.barco.bg.core.server.configserver.CFS_TProxy pProxy)
	{
		iCFSProxy = pProxy;
	}

	/** Sets the preference and saves the user's preferences. */
	public synchronized void SavePreference(Object pUser, String pName, Object pValue) throws Exception
	{
		SetPreference(pUser, pName, pValue);
		PreferencesFile().getParentFile().mkdirs();
		try (java.io.ObjectOutputStream lOut = new java.io.ObjectOutputStream(new java.io.FileOutputStream(PreferencesFile()))) {
			lOut.writeObject(new HashMap<String, Object>(iPreferences));
		}
	}

	/** Shows a unit by its name as the units' combo boxes list them. */
	public static class UnitComboRenderer implements javax.swing.ListCellRenderer
	{
		private final javax.swing.ListCellRenderer iDelegate;

		public UnitComboRenderer(javax.swing.ListCellRenderer pDelegate)
		{
			iDelegate = pDelegate;
		}

		public java.awt.Component getListCellRendererComponent(javax.swing.JList pList, Object pValue, int pIndex, boolean pSelected, boolean pFocus)
		{
			return iDelegate.getListCellRendererComponent(pList, pValue, pIndex, pSelected, pFocus);
		}
	}
}
