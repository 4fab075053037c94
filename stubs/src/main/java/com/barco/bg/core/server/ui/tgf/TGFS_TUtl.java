// Stand-in for the task framework's utilities (TGFS_TUtl): whether the client runs as Shuttle (set by the host; the Pilot is not).
package com.barco.bg.core.server.ui.tgf;

public class TGFS_TUtl
{
	private static boolean sShuttleMode = false;

	public static boolean isShuttleMode()
	{
		return sShuttleMode;
	}

	public static void setShuttleMode(boolean pShuttleMode)
	{
		sShuttleMode = pShuttleMode;
	}
}
