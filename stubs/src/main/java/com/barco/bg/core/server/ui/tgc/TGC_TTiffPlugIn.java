// Stand-in for the task widgets' TIFF ink plug-in (TGC_TTiffPlugIn): takes the TIFF files of a job; their inks are in a format no served library reads, so it reports the inks named in a sidecar "<file>.inks" text file (one ink per line) when one is there.
package com.barco.bg.core.server.ui.tgc;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class TGC_TTiffPlugIn extends TGC_TInkFilePlugIn
{
	public TGC_TTiffPlugIn()
	{
		super("tif", "tiff");
	}

	void addInks(File pFile, List<String> pInks) throws Exception
	{
		File lSidecar = new File(pFile.getPath() + ".inks");
		if (!lSidecar.isFile())
			return;
		for (String lInk : Files.readAllLines(lSidecar.toPath()))
			if (lInk.trim().length() > 0 && !pInks.contains(lInk.trim()))
				pInks.add(lInk.trim());
	}
}
