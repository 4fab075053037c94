// Stand-in for the platform's file description (BG_TFileInfo): URL, file type (upper-case extension, "FOLDER" for a folder), size, modification time.
package com.barco.bg.core.server.bgtypes;

import java.util.Date;

public class BG_TFileInfo implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;

	private final BG_TURL iURL;
	private final String iFileType;
	private final long iSize;
	private final Date iModificationTime;

	public BG_TFileInfo(BG_TURL pURL, String pFileType, long pSize, Date pModificationTime)
	{
		iURL = pURL;
		iFileType = pFileType;
		iSize = pSize;
		iModificationTime = pModificationTime;
	}

	public BG_TFileInfo(BG_TURL pURL, boolean pFolder, long pSize, Date pModificationTime)
	{
		this(pURL, pFolder ? "FOLDER" : pURL.Extension().length() > 1 ? pURL.Extension().substring(1).toUpperCase() : "", pSize, pModificationTime);
	}

	public BG_TURL GetURL()
	{
		return iURL;
	}

	public String GetFileType()
	{
		return iFileType;
	}

	public long GetSize()
	{
		return iSize;
	}

	public Date GetModificationTime()
	{
		return iModificationTime;
	}

	@Override
	public String toString()
	{
		return iURL + " (" + iFileType + ")";
	}
}
