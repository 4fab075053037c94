// Stand-in for the platform's marks server client (MARKS_TProxy): the marks of a kind ("PDF", "PDFDMK") are the files in that folder of the marks share; the share's folder is the setting bg.share.bg_data_marks, else <user.home>/bg_shares/bg_data_marks.
package com.barco.bg.core.marks.server;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MARKS_TProxy
{
	private final String iHost;

	public MARKS_TProxy(String pHost)
	{
		iHost = pHost;
	}

	private static File Folder(String pKind)
	{
		String lShare = System.getProperty("bg.share.bg_data_marks");
		File lRoot = lShare != null ? new File(lShare) : new File(new File(System.getProperty("user.home"), "bg_shares"), "bg_data_marks");
		return new File(lRoot, pKind);
	}

	/** The names of the marks of that kind; none when the folder does not exist. */
	public String[] List(String pKind) throws Exception
	{
		List<String> lNames = new ArrayList<String>();
		File[] lFiles = Folder(pKind).listFiles();
		if (lFiles != null)
		{
			for (File lFile : lFiles)
				if (lFile.isFile())
					lNames.add(lFile.getName());
		}
		return lNames.toArray(new String[lNames.size()]);
	}

	public void CancelConnection()
	{
	}
}
