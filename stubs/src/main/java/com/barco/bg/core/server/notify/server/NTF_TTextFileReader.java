// Stand-in for the notify server's text file reader (NTF_TTextFileReader): reads a text file given by its BG_TURL (its local name on this machine) in a charset.
package com.barco.bg.core.server.notify.server;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.barco.bg.core.server.bgtypes.BG_TURL;

public class NTF_TTextFileReader
{
	/** The file read as UTF-8. */
	public static String readTextFile(String pHost, BG_TURL pURL) throws IOException
	{
		return readTextFile(pHost, pURL, StandardCharsets.UTF_8.name());
	}

	public static String readTextFile(String pHost, BG_TURL pURL, String pEncoding) throws IOException
	{
		byte[] bytes = Files.readAllBytes(Paths.get(pURL.LocalName()));
		String text = new String(bytes, Charset.forName(pEncoding));
		if (text.startsWith("\uFEFF"))
			text = text.substring(1);
		return text;
	}
}
