// Stand-in for the task widgets' location select provider (TGC_TLocationSelectProvider): lets a field pick a file or folder location.
package com.barco.bg.core.server.ui.tgc;

public class TGC_TLocationSelectProvider
{
	private final boolean iFolders;

	public TGC_TLocationSelectProvider(boolean pFolders)
	{
		iFolders = pFolders;
	}
}
