// Stand-in for the file info data of one file (FI_TData): name, folder, type, size and date read from the file server; a missing file throws BG_ECouldNotGetFileInfo.
package com.barco.bg.core.server.ui.fileinfo.def;

import java.text.DateFormat;

import com.barco.bg.core.color.cms.javaproxy.CMS_TProxy;
import com.barco.bg.core.server.bgtypes.BG_EException;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.fileserver.FS_TProxy;
import com.barco.bg.core.server.ui.fileinfo.FI_IData;

public class FI_TData implements FI_IData
{
	private final BG_TURL iUrl;
	private final BG_TFileInfo iInfo;

	public FI_TData(BG_TURL pUrl, FS_TProxy pFileServer, CMS_TProxy pColorServer) throws BG_EException
	{
		iUrl = pUrl;
		try
		{
			iInfo = pFileServer.GetFileInfo(pUrl);
		}
		catch (Exception e)
		{
			throw new BG_EException("BG_ECouldNotGetFileInfo", e.getMessage(), e);
		}
	}

	public String GetTitle()
	{
		return iUrl.FileName();
	}

	public String[][] GetRows()
	{
		return new String[][] {
			{ "Name", iUrl.FileName() },
			{ "Folder", iUrl.Parent() == null ? "" : iUrl.Parent().toString2() },
			{ "Type", String.valueOf(iInfo.GetFileType()) },
			{ "Size", iInfo.GetSize() + " bytes" },
			{ "Modified", iInfo.GetModificationTime() == null ? "" : DateFormat.getDateTimeInstance().format(iInfo.GetModificationTime()) } };
	}
}
