// Part of the stand-in for the task widgets' ink table: a plug-in that reads the inks of one kind of file.
package com.barco.bg.core.server.ui.tgc;

import java.io.File;
import java.util.List;

abstract class TGC_TInkFilePlugIn
{
	private final String[] iExtensions;

	TGC_TInkFilePlugIn(String... pExtensions)
	{
		iExtensions = pExtensions;
	}

	boolean accepts(File pFile)
	{
		String lName = pFile.getName().toLowerCase();
		for (String lExtension : iExtensions)
			if (lName.endsWith("." + lExtension))
				return true;
		return false;
	}

	/** Adds the ink names the file uses. */
	abstract void addInks(File pFile, List<String> pInks) throws Exception;
}
