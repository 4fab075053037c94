// Stand-in for the task widgets' custom setting file provider (TGC_TCustomSettingFileDataProvider): the setting files (by name, without extension) in a folder of a data share; a share's folder is the setting bg.share.<share>, else <user.home>/bg_shares/<share>.
package com.barco.bg.core.server.ui.tgc;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.fileserver.FS_TProxy;
import com.barco.bg.core.server.templatenames.T_TName;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

public class TGC_TCustomSettingFileDataProvider extends TGC_TSmartCombo.TAbstractDataProvider
{
	private final File iFolder;
	private final String iExtension;
	private final boolean iAllowNone;

	public TGC_TCustomSettingFileDataProvider(String pShare, String pSubFolder, String pExtension, T_TName pTemplate)
	{
		this(pShare, pSubFolder, pExtension, pTemplate, false);
	}

	/** pAllowNone: an empty value ("none") is among the choices. */
	public TGC_TCustomSettingFileDataProvider(String pShare, String pSubFolder, String pExtension, T_TName pTemplate, boolean pAllowNone)
	{
		iFolder = new File(ShareFolder(pShare), pSubFolder);
		iExtension = pExtension;
		iAllowNone = pAllowNone;
	}

	static File ShareFolder(String pShare)
	{
		String lFolder = System.getProperty("bg.share." + pShare);
		return lFolder != null ? new File(lFolder) : new File(new File(System.getProperty("user.home"), "bg_shares"), pShare);
	}

	public BG_TURL getFolderURL()
	{
		return FS_TProxy.Url(iFolder);
	}

	File getFolder()
	{
		return iFolder;
	}

	/** The URL of the setting file of that name. */
	public BG_TURL getURL(String pName)
	{
		return pName == null || pName.length() == 0 ? null : FS_TProxy.Url(new File(iFolder, pName + iExtension));
	}

	String getExtension()
	{
		return iExtension;
	}

	public Vector<?> getChoices(boolean pRefresh)
	{
		Vector<String> lNames = new Vector<String>();
		if (iAllowNone)
			lNames.add("");
		File[] lFiles = iFolder.listFiles();
		if (lFiles != null)
		{
			Arrays.sort(lFiles);
			for (File lFile : lFiles)
			{
				if (lFile.isFile() && lFile.getName().toLowerCase().endsWith(iExtension.toLowerCase()))
					lNames.add(lFile.getName().substring(0, lFile.getName().length() - iExtension.length()));
			}
		}
		return lNames;
	}
}
