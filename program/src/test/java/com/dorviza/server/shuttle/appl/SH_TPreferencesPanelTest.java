/*
 * Builds the preferences panel for a user, changes the unit combo and the launch-dialog checkbox,
 * saves, and checks the preference model. It then changes both preferences directly in the model
 * and saves again. The model's values must survive that second save, so the panel may write only
 * what changed in it. user.home points at a fresh temporary folder for the run and is restored
 * afterwards.
 */
package com.dorviza.server.shuttle.appl;

import static org.junit.Assert.*;

import com.barco.bg.core.server.bgtypes.BG_TUserInfo;
import com.barco.bg.core.server.ui.general.preferences.PL_TPreferenceModel;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;

import org.junit.Test;

/** Preferences: a changed unit and launch-dialog choice are saved; a later save without changes writes neither again. */
public class SH_TPreferencesPanelTest
{
	/**
	 * Searches depth first and returns the first component of the class, or null.
	 */
	private static <T> T find(Container pIn, Class<T> pClass)
	{
		for (Component lChild : pIn.getComponents()) {
			if (pClass.isInstance(lChild))
				return pClass.cast(lChild);
			if (lChild instanceof Container) {
				T lFound = find((Container) lChild, pClass);
				if (lFound != null)
					return lFound;
			}
		}
		return null;
	}

	@Test
	public void saveOnlyWhatChanged() throws Exception
	{
		String lHome = System.getProperty("user.home");
		// Anything kept under the user's home goes to a temporary folder for this run.
		System.setProperty("user.home", Files.createTempDirectory("prefs").toString());
		try {
			check();
		} finally {
			// Restored in finally even when a check fails.
			System.setProperty("user.home", lHome);
		}
	}

	private void check() throws Exception
	{
		BG_TUserInfo lUser = new BG_TUserInfo("carl", "tmt", null, null);
		SH_TPreferencesPanel lPanel = new SH_TPreferencesPanel(lUser);
		// The first combo box in the tree is taken as the unit selector.
		find(lPanel, JComboBox.class).setSelectedItem("in");
		JCheckBox lAlways = find(lPanel, JCheckBox.class);
		// doClick toggles the box, so the expected value is read back from it rather than assumed.
		lAlways.doClick();
		lPanel.savePreferences();
		PL_TPreferenceModel lModel = PL_TPreferenceModel.getInstance();
		assertEquals("in", lModel.GetPreference(lUser, "DIST_UNIT"));
		assertEquals(Boolean.valueOf(lAlways.isSelected()), lModel.GetPreference(lUser, "AlwaysShowTaskLaunchDialog"));

		lModel.SetPreference(lUser, "DIST_UNIT", "cm");
		// The value is not a Boolean; it only marks something the panel did not write, so its
		// survival shows the panel left it alone.
		lModel.SetPreference(lUser, "AlwaysShowTaskLaunchDialog", "elsewhere");
		lPanel.savePreferences();
		assertEquals("cm", lModel.GetPreference(lUser, "DIST_UNIT"));
		assertEquals("elsewhere", lModel.GetPreference(lUser, "AlwaysShowTaskLaunchDialog"));
	}
}
