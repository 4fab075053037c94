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

	public static String PickTicket(Window pOwner, String pTitle, BG_TJFRef pJobFolder, Object pFilter, Vector pTaskNames)
	{
		return PickTicket(pOwner, pTitle, pJobFolder, pFilter, pTaskNames, true, true, true, false);
	}

	/** What the user chose in OpenOrLaunchTicket: the ticket and whether to open, submit or launch it. */
	public static class Choice
	{
		public enum Option { OPEN, SUBMIT, LAUNCH }

		private final String iTicketName;
		private final Option iOption;

		public Choice(String pTicketName, Option pOption)
		{
			iTicketName = pTicketName;
			iOption = pOption;
		}

		public String getTicketName()
		{
			return iTicketName;
		}

		public Option getOption()
		{
			return iOption;
		}
	}

	/** Picks a ticket as PickTicket does, then asks whether to open it, submit it or launch it at once; null when cancelled. */
	public static Choice OpenOrLaunchTicket(Window pOwner, String pTitle, BG_TJFRef pJobFolder, Object pFilter, Vector pTaskNames, boolean pShowPublic, boolean pShowJob, boolean pAllowNone, boolean pMultiple)
	{
		String lTicket = PickTicket(pOwner, pTitle, pJobFolder, pFilter, pTaskNames, pShowPublic, pShowJob, pAllowNone, pMultiple);
		if (lTicket == null)
			return null;
		Object[] lOptions = { "Open", "Submit", "Launch" };
		int lAnswer = JOptionPane.showOptionDialog(pOwner, lTicket, pTitle, JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, lOptions, lOptions[0]);
		if (lAnswer < 0)
			return null;
		return new Choice(lTicket, Choice.Option.values()[lAnswer]);
	}
}
