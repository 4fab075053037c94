// Stand-in for the platform's file downloader (BG_TFileDownloader): copies a file the file server serves (from this machine's file system) into a local folder, in the background.
package com.barco.bg.core.server.ui.general;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.fileserver.FS_TProxy;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class BG_TFileDownloader
{
	private final String iHost;
	private File iDestination;

	public BG_TFileDownloader(Window pOwner, String pHost)
	{
		iHost = pHost;
	}

	public void setDestinationFolder(File pFolder)
	{
		iDestination = pFolder;
	}

	/** Starts copying the file into the destination folder (a resource URL names a file of the share "aeresource"); answers at once. */
	public Thread downloadFileAsync(final BG_TURL pUrl)
	{
		Thread lThread = new Thread("download " + pUrl)
		{
			public void run()
			{
				try
				{
					File lSource = pUrl.toString().startsWith("aeresource:")
						? new File(BG_TURL.FolderForShareName("aeresource"), pUrl.GetPath())
						: FS_TProxy.LocalFile(pUrl);
					iDestination.mkdirs();
					Files.copy(lSource.toPath(), new File(iDestination, lSource.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		};
		lThread.start();
		return lThread;
	}
}
