// Stand-in for the task framework's ticket pick dialog (TGFS_TTicketPickDialog): lets the user pick one of the monitor's tickets in the given volumes; answers its full name or null.
package com.barco.bg.core.server.ui.tgf;

import com.barco.bg.core.server.ui.general.BG_TJFRef;

import java.awt.Window;
import java.util.Vector;

import javax.swing.JOptionPane;

public class TGFS_TTicketPickDialog
{
	public static String PickTicket(Window pOwner, String pTitle, BG_TJFRef pJobFolder, Object pFilter, Vector<String> pVolumes, boolean pShowPublic, boolean pShowJob, boolean pAllowNone, boolean pMultiple)
	{
		Vector<String> lChoices = new Vector<String>();
		for (String lName : TGFS_TTicketMonitor.getRegisteredInstance(null).getTicketNames())
		{
			int lSlash = lName.indexOf('/');
			String lVolume = lSlash > 0 ? lName.substring(0, lSlash) : "";
			if (pVolumes == null || pVolumes.isEmpty() || pVolumes.contains(lVolume))
				lChoices.add(lName);
		}
		if (lChoices.isEmpty())
		{
			JOptionPane.showMessageDialog(pOwner, "No tickets", pTitle, JOptionPane.INFORMATION_MESSAGE);
			return null;
		}
		return (String) JOptionPane.showInputDialog(pOwner, pTitle, pTitle, JOptionPane.PLAIN_MESSAGE, null, lChoices.toArray(), lChoices.get(0));
	}
}
