// Stand-in for the Pilot's smart name save step (PL_TSNSaveDialog): saves a smart name through the smart name service, asking before it replaces one of the same name.
package com.barco.bg.core.server.ui.pilot2.plugins.smartnames;

import java.awt.Component;

import javax.swing.JOptionPane;

public class PL_TSNSaveDialog
{
	private PL_TSNSaveDialog()
	{
	}

	/** Whether the name was saved. */
	public static boolean save(Component pParent, PL_TSNName pName, PL_TSNProxy pProxy)
	{
		try
		{
			if (pProxy.getDefinition(pName.getCategory(), pName.getName()) != null
				&& JOptionPane.showConfirmDialog(pParent, "Replace the smart name \"" + pName.getName() + "\" of " + pName.getCategory() + "?", "Save Smart Name",
					JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
				return false;
			pProxy.save(pName);
			JOptionPane.showMessageDialog(pParent, "Smart name \"" + pName.getName() + "\" saved in " + pName.getCategory() + ".");
			return true;
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(pParent, String.valueOf(e), "Save Smart Name", JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}
}
