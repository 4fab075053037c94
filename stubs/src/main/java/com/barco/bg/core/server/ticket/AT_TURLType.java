// Stand-in for the platform's URL ticket parameter type: a file or folder location.
package com.barco.bg.core.server.ticket;

import java.io.Serializable;

public class AT_TURLType implements AT_ITypeInfo, Serializable
{
	private static final long serialVersionUID = 1L;

	private final boolean iSmart;
	private final String[] iExtensions;
	private final boolean iFile;

	/** pFile false: the URL names a folder. pExtensions null: any file. */
	public AT_TURLType(boolean pSmart, String[] pExtensions, boolean pFile)
	{
		iSmart = pSmart;
		iExtensions = pExtensions;
		iFile = pFile;
	}

	public boolean isSmart()
	{
		return iSmart;
	}

	public String[] getExtensions()
	{
		return iExtensions;
	}

	public boolean isFile()
	{
		return iFile;
	}
}
