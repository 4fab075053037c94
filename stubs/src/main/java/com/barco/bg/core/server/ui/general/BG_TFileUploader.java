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

	/** Copies the files into the destination folder; answers the copies made (a file that fails to copy is left out). */
	public File[] uploadFiles(File[] pFiles)
	{
		File lFolder = FS_TProxy.LocalFile(iDestination);
		lFolder.mkdirs();
		java.util.List<File> lUploaded = new java.util.ArrayList<File>();
		for (File lFile : pFiles)
		{
			File lCopy = new File(lFolder, lFile.getName());
			try
			{
				Files.copy(lFile.toPath(), lCopy.toPath(), StandardCopyOption.REPLACE_EXISTING);
				lUploaded.add(lCopy);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return lUploaded.toArray(new File[0]);
	}
	private boolean iCloseWhenDone;

	/** The copy shows no progress window, so there is none to keep open: the flag is only kept. */
	public void setCloseWhenDone(boolean pClose)
	{
		iCloseWhenDone = pClose;
	}
}
