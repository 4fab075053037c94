// Stand-in for the generic chooser's file resource (FileResource): a file or folder given by its URL.
package com.barco.bg.core.server.ui.GenChooser;

import com.barco.bg.core.server.bgtypes.BG_TURL;

public class FileResource implements IResource
{
	private final BG_TURL iUrl;
	private final boolean iDirectory;

	public FileResource(BG_TURL pUrl)
	{
		this(pUrl, pUrl != null && new java.io.File(pUrl.LocalName()).isDirectory());
	}

	public FileResource(BG_TURL pUrl, boolean pDirectory)
	{
		iUrl = pUrl;
		iDirectory = pDirectory;
	}

	public BG_TURL getURL()
	{
		return iUrl;
	}

	public String getName()
	{
		if (iDisplayName != null)
			return iDisplayName;
		return iUrl == null ? "" : iUrl.FileName();
	}

	public boolean isDirectory()
	{
		return iDirectory;
	}

	public String toString()
	{
		return getName();
	}

	private String iDisplayName;
	private String iStatus;

	/** A root (a server's share) shown under its own name, with its state. */
	public FileResource(String pName, BG_TURL pUrl, String pStatus)
	{
		this(pUrl, true);
		iDisplayName = pName;
		iStatus = pStatus;
	}

	public String getStatus()
	{
		return iStatus;
	}

	/** A file or folder described by the file server. */
	public FileResource(com.barco.bg.core.server.bgtypes.BG_TFileInfo pInfo)
	{
		this(pInfo.GetURL(), "FOLDER".equals(pInfo.GetFileType()));
	}
}
