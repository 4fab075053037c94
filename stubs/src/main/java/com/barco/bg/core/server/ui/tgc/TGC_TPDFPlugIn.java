// Stand-in for the task widgets' PDF ink plug-in (TGC_TPDFPlugIn): the process inks and separation names a PDF file's colour spaces use.
package com.barco.bg.core.server.ui.tgc;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TGC_TPDFPlugIn extends TGC_TInkFilePlugIn
{
	private static final Pattern sSeparation = Pattern.compile("/Separation\\s*/((?:[^\\s/\\[\\]()<>{}%#]|#[0-9A-Fa-f]{2})+)");

	public TGC_TPDFPlugIn()
	{
		super("pdf", "ai");
	}

	void addInks(File pFile, List<String> pInks) throws Exception
	{
		String lContent = new String(Files.readAllBytes(pFile.toPath()), StandardCharsets.ISO_8859_1);
		if (lContent.contains("/DeviceCMYK"))
		{
			for (String lProcess : new String[] { "C", "M", "Y", "K" })
				if (!pInks.contains(lProcess))
					pInks.add(lProcess);
		}
		Matcher lMatcher = sSeparation.matcher(lContent);
		while (lMatcher.find())
		{
			String lName = decode(lMatcher.group(1));
			if (!lName.equals("All") && !lName.equals("None") && !pInks.contains(lName))
				pInks.add(lName);
		}
	}

	/** PDF names write special characters as #xx. */
	private static String decode(String pName)
	{
		StringBuilder lName = new StringBuilder();
		for (int i = 0; i < pName.length(); i++)
		{
			char c = pName.charAt(i);
			if (c == '#' && i + 2 < pName.length())
			{
				lName.append((char) Integer.parseInt(pName.substring(i + 1, i + 3), 16));
				i += 2;
			}
			else
				lName.append(c);
		}
		return lName.toString();
	}
}
