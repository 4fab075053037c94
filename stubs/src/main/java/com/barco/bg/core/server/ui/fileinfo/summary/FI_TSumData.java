// Stand-in for the file info summary of several files (FI_TSumData): how many files and folders, their total size and the newest date, read from the file server.
package com.barco.bg.core.server.ui.fileinfo.summary;

import java.text.DateFormat;
import java.util.Date;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.fileserver.FS_TProxy;
import com.barco.bg.core.server.ui.fileinfo.FI_IData;

public class FI_TSumData implements FI_IData
{
	private int iFiles, iFolders, iMissing;
	private long iSize;
	private Date iNewest;

	public FI_TSumData(BG_TURL[] pUrls, FS_TProxy pFileServer)
	{
		for (BG_TURL lUrl : pUrls)
		{
			try
			{
				BG_TFileInfo lInfo = pFileServer.GetFileInfo(lUrl);
				if ("Folder".equals(lInfo.GetFileType()))
					iFolders++;
				else
					iFiles++;
				iSize += lInfo.GetSize();
				if (lInfo.GetModificationTime() != null && (iNewest == null || lInfo.GetModificationTime().after(iNewest)))
					iNewest = lInfo.GetModificationTime();
			}
			catch (Exception e)
			{
				iMissing++;
			}
		}
	}

	public String GetTitle()
	{
		return "Summary";
	}

	public String[][] GetRows()
	{
		return new String[][] {
			{ "Files", String.valueOf(iFiles) },
			{ "Folders", String.valueOf(iFolders) },
			{ "Not found", String.valueOf(iMissing) },
			{ "Total size", iSize + " bytes" },
			{ "Newest", iNewest == null ? "" : DateFormat.getDateTimeInstance().format(iNewest) } };
	}
}
