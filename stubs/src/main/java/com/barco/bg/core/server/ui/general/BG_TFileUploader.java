// Stand-in for the platform's file uploader (BG_TFileUploader): copies local files into a folder of the file server (served from this machine's file system).
package com.barco.bg.core.server.ui.general;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.fileserver.FS_TProxy;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class BG_TFileUploader
{
	private final String iHost;
	private BG_TURL iDestination;

	public BG_TFileUploader(Window pOwner, String pHost)
	{
		iHost = pHost;
	}

	public void setDestinationFolder(BG_TURL pFolder)
	{
		iDestination = pFolder;
	}

	/** Copies the files into the destination folder; answers the copies. */
	public File[] uploadFiles(File[] pFiles) throws Exception
	{
		File lFolder = FS_TProxy.LocalFile(iDestination);
		lFolder.mkdirs();
		File[] lUploaded = new File[pFiles.length];
		for (int i = 0; i < pFiles.length; i++)
		{
			lUploaded[i] = new File(lFolder, pFiles[i].getName());
			Files.copy(pFiles[i].toPath(), lUploaded[i].toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return lUploaded;
	}

	private boolean iCloseWhenDone;

	/** The copy shows no progress window, so there is none to keep open: the flag is only kept. */
	public void setCloseWhenDone(boolean pClose)
	{
		iCloseWhenDone = pClose;
	}
}
