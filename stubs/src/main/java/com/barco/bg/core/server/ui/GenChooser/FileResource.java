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
}
