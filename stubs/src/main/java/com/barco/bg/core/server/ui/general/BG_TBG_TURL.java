// Stand-in for the platform's URL browse settings (BG_TBG_TURL): what a location browser lets the user pick.
package com.barco.bg.core.server.ui.general;

public class BG_TBG_TURL
{
	public enum BrowseMode
	{
		FILES_ONLY, DIRECTORIES_ONLY, FILES_AND_DIRECTORIES
	}
}
