// Stand-in for the task framework's ticket names (TGFS_TTicket): full ticket names are "<volume>/<name>", task tickets "<task>:<name>".
package com.barco.bg.core.server.ui.tgf;

public class TGFS_TTicket
{
	/** The name without its volume. */
	public static String ShortTicketName(String pFullName)
	{
		if (pFullName == null)
			return null;
		int lSlash = pFullName.lastIndexOf('/');
		return lSlash >= 0 ? pFullName.substring(lSlash + 1) : pFullName;
	}

	public static String MakeFullTicketName(String pVolume, String pName)
	{
		return pVolume + "/" + pName;
	}

	/** The task of a ticket name "<volume>/<task>:<name>"; null when it names none. */
	public static String TaskNameFromTicketName(String pFullName)
	{
		String lShort = ShortTicketName(pFullName);
		int lColon = lShort == null ? -1 : lShort.indexOf(':');
		return lColon > 0 ? lShort.substring(0, lColon) : null;
	}

	/** The job folder (job id) of a job ticket "jft://<job>/<task>:<name>"; null for a global ticket. */
	public static String JobFolderFromTicketName(String pFullName)
	{
		if (pFullName == null || !pFullName.startsWith("jft://"))
			return null;
		int lSlash = pFullName.lastIndexOf('/');
		return lSlash > "jft://".length() ? pFullName.substring("jft://".length(), lSlash) : null;
	}

	/** True for a task's default ticket "<task>:default". */
	public static boolean IsDefaultTicketName(String pFullName)
	{
		String lShort = ShortTicketName(pFullName);
		int lColon = lShort == null ? -1 : lShort.indexOf(':');
		return lColon >= 0 && "default".equalsIgnoreCase(lShort.substring(lColon + 1));
	}

	/** The name "<volume>/<task>:<name>" of a task's ticket; a null volume is the local one. */
	public static String MakeFullTicketName(String pVolume, String pTaskName, String pName)
	{
		return MakeFullTicketName(pVolume == null ? TGF_TTicketEditor.sVolume : pVolume, pTaskName + ":" + pName);
	}
}
