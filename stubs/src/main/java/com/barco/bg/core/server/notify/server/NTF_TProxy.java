// Stand-in for the notify server proxy (NTF_TProxy): hands out upload links that copy files into a destination folder on this machine (its BG_TURL's local name).
package com.barco.bg.core.server.notify.server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Observer;

import com.barco.bg.core.server.bgtypes.BG_TURL;

public class NTF_TProxy
{
	private static Object sCallBackEventPoint;
	private final String iHost;

	public NTF_TProxy(String pHost)
	{
		iHost = pHost;
	}

	public String GetHost()
	{
		return iHost;
	}

	/** Where the server's alerts go (the listening point of an alert handler). */
	public static void SetCBvE(Object pListeningPoint)
	{
		sCallBackEventPoint = pListeningPoint;
	}

	public static Object GetCBvE()
	{
		return sCallBackEventPoint;
	}

	public NTF_IUploadLink GetUploadLink(Observer pMonitor)
	{
		return new Link(pMonitor);
	}

	private static class Link implements NTF_IUploadLink
	{
		private final Observer iMonitor;
		private String iUserId;
		private volatile boolean iCancelled = false;
		private boolean iClosed = false;

		Link(Observer pMonitor)
		{
			iMonitor = pMonitor;
			tell(sStateConnected);
		}

		private void tell(Object pMessage)
		{
			if (iMonitor != null)
				iMonitor.update(null, pMessage);
		}

		public void SetUserId(String pUserId)
		{
			iUserId = pUserId;
		}

		public Observer GetMonitor()
		{
			return iMonitor;
		}

		public void Cancel()
		{
			iCancelled = true;
		}

		public int PushFile(File pFile, BG_TURL pDestFolder)
		{
			if (iClosed)
			{
				tell(sErrIsClosed);
				return 0;
			}
			return push(pFile, new File(pDestFolder.LocalName()));
		}

		private int push(File pFile, File pDestFolder)
		{
			if (iCancelled)
				return 0;
			if (pFile == null || !pFile.exists() || !pFile.canRead())
			{
				tell(new Object[] { sErrSourceUnAccessible, pFile });
				return 0;
			}
			File lTarget = new File(pDestFolder, pFile.getName());
			if (pFile.isDirectory())
			{
				tell(new Object[] { sStateDirUploading, pFile });
				if (!lTarget.isDirectory() && !lTarget.mkdirs())
				{
					tell(new Object[] { sErrUploading, pFile });
					return 0;
				}
				tell(new Object[] { sStateMkdired, pFile });
				int lCount = 0;
				File[] lChildren = pFile.listFiles();
				if (lChildren != null)
					for (File lChild : lChildren)
						lCount += push(lChild, lTarget);
				tell(new Object[] { sStateDirUploaded, pFile, "" });
				return lCount;
			}
			tell(new Object[] { sStateUploading, pFile });
			try
			{
				pDestFolder.mkdirs();
				Files.copy(pFile.toPath(), lTarget.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
			}
			catch (IOException e)
			{
				tell(new Object[] { sErrUplSrvExc, pFile });
				tell(e);
				return 0;
			}
			tell(new Object[] { sStateUploaded, pFile, " (" + lTarget.length() + " bytes)" });
			return 1;
		}

		public void Close()
		{
			if (iClosed)
			{
				tell(sErrIsClosed);
				return;
			}
			tell(sStateClosing);
			iClosed = true;
			tell(sStateClosed);
			tell(sStateCompleted);
		}
	}
}
