package com.dorviza.server.softwareupdate.clientapps;

/**
 * The client applications the server can hand out updates for.
 */
public enum SU_TClientApp
{
	SHUTTLE("shuttle");

	private final String iFolderName;

	SU_TClientApp(String pFolderName)
	{
		iFolderName = pFolderName;
	}

	/** Name of the folder the application's files are installed in. */
	public String getFolderName()
	{
		return iFolderName;
	}
}// EO SU_TClientApp
