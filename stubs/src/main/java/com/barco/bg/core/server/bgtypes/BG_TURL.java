// Stand-in for the platform's file URL type (BG_TURL): scheme://host/path, path hex-escaped in the string form, mapped to local files.
package com.barco.bg.core.server.bgtypes;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

public class BG_TURL implements Serializable, Comparable<BG_TURL>
{
	private static final long serialVersionUID = 1L;

	/** How a file chooser on URLs browses. */
	public enum BrowseMode { FILES_ONLY, DIRECTORIES_ONLY, FILES_AND_DIRECTORIES }

	private static final String sSafe = "-_.~/!$&'()*+,;=:@";
	private static String sLocalHost;

	private final String iScheme;
	private final String iHost;
	/** Decoded path, always starting with '/', no trailing '/' except the root; empty in the empty URL. */
	private final String iPath;

	/** Parses the escaped form scheme://host/path ("" is the empty URL, whose LocalName is ""); IllegalArgumentException where it is no such URL. */
	public BG_TURL(String pURL)
	{
		this(pURL, true);
	}

	/** The URL of pRelative (unescaped, '/'-separated, may hold . and ..) under pBase. */
	public BG_TURL(BG_TURL pBase, String pRelative)
	{
		iScheme = pBase.iScheme;
		iHost = pBase.iHost;
		iPath = Normalize(pBase.iPath + "/" + pRelative);
	}

	private BG_TURL(String pURL, boolean pEscaped)
	{
		if (pURL == null)
			throw new IllegalArgumentException("null URL");
		if (pURL.length() == 0)
		{
			iScheme = iHost = iPath = "";
			return;
		}
		int lPos = pURL.indexOf("://");
		if (lPos <= 0)
			throw new IllegalArgumentException("Not a URL: " + pURL);
		iScheme = pURL.substring(0, lPos);
		String lRest = pURL.substring(lPos + 3);
		int lSlash = lRest.indexOf('/');
		iHost = lSlash < 0 ? lRest : lRest.substring(0, lSlash);
		String lPath = lSlash < 0 ? "/" : lRest.substring(lSlash);
		iPath = Normalize(pEscaped ? FromHex(lPath, false) : lPath);
	}

	private static String Normalize(String pPath)
	{
		java.util.ArrayList<String> lParts = new java.util.ArrayList<String>();
		for (String lPart : pPath.replace('\\', '/').split("/"))
		{
			if (lPart.length() == 0 || lPart.equals("."))
				continue;
			if (lPart.equals(".."))
			{
				if (!lParts.isEmpty())
					lParts.remove(lParts.size() - 1);
				continue;
			}
			lParts.add(lPart);
		}
		if (lParts.isEmpty())
			return "/";
		StringBuilder lBuf = new StringBuilder();
		for (String lPart : lParts)
			lBuf.append('/').append(lPart);
		return lBuf.toString();
	}

	/** Parses the unescaped form scheme://host/path. */
	public static BG_TURL FromString2(String pURL)
	{
		return new BG_TURL(pURL, false);
	}

	/** The URL of a local file or folder name. */
	public static BG_TURL LocalToBG_TURL(String pLocalName)
	{
		String lName = pLocalName;
		if (lName.startsWith("file:"))
			lName = new File(URI.create(lName)).getPath();
		if (lName.startsWith("//") || lName.startsWith("\\\\"))
			return FromString2("file:" + lName.replace('\\', '/'));
		return FromString2("file://" + LocalHost() + "/" + new File(lName).getAbsolutePath().replace('\\', '/'));
	}

	/** The local folder that holds the files of the share pShareName (bg.share.<name>, else a folder of that name in the temp folder). */
	public static String FolderForShareName(String pShareName)
	{
		String lFolder = System.getProperty("bg.share." + pShareName);
		if (lFolder == null)
			lFolder = new File(System.getProperty("java.io.tmpdir"), pShareName).getPath();
		new File(lFolder).mkdirs();
		return lFolder;
	}

	/** %XX-escapes every character that may not stand in a URL path (UTF-8). */
	public static String ToHex(String pText)
	{
		StringBuilder lBuf = new StringBuilder();
		for (byte lByte : pText.getBytes(StandardCharsets.UTF_8))
		{
			int lChar = lByte & 0xFF;
			if ((lChar >= 'a' && lChar <= 'z') || (lChar >= 'A' && lChar <= 'Z') || (lChar >= '0' && lChar <= '9')
					|| sSafe.indexOf(lChar) >= 0)
				lBuf.append((char) lChar);
			else
				lBuf.append('%').append(Character.toUpperCase(Character.forDigit(lChar >> 4, 16)))
						.append(Character.toUpperCase(Character.forDigit(lChar & 15, 16)));
		}
		return lBuf.toString();
	}

	/** Undoes the %XX escapes (UTF-8); pLenient keeps a malformed escape as it is, else it throws IllegalArgumentException. */
	public static String FromHex(String pText, boolean pLenient)
	{
		ByteArrayOutputStream lBytes = new ByteArrayOutputStream();
		byte[] lIn = pText.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < lIn.length; i++)
		{
			if (lIn[i] == '%')
			{
				int lHigh = i + 1 < lIn.length ? Character.digit(lIn[i + 1], 16) : -1;
				int lLow = i + 2 < lIn.length ? Character.digit(lIn[i + 2], 16) : -1;
				if (lHigh >= 0 && lLow >= 0)
				{
					lBytes.write(lHigh * 16 + lLow);
					i += 2;
					continue;
				}
				if (!pLenient)
					throw new IllegalArgumentException("Bad escape in " + pText);
			}
			lBytes.write(lIn[i]);
		}
		return new String(lBytes.toByteArray(), StandardCharsets.UTF_8);
	}

	private static synchronized String LocalHost()
	{
		if (sLocalHost == null)
		{
			try
			{
				sLocalHost = InetAddress.getLocalHost().getHostName();
			}
			catch (Exception e)
			{
				sLocalHost = "localhost";
			}
		}
		return sLocalHost;
	}

	private boolean IsLocal()
	{
		return iHost.length() == 0 || iHost.equals(".") || iHost.equalsIgnoreCase("localhost") || iHost.equalsIgnoreCase(LocalHost());
	}

	/** The host name without a port ("http://vm:8083/" gives "vm"). */
	public String GetHost()
	{
		int lColon = iHost.indexOf(':');
		return lColon > 0 ? iHost.substring(0, lColon) : iHost;
	}

	/** The decoded path, starting with '/'. */
	public String GetPath()
	{
		return iPath;
	}

	/** The decoded path of the folder holding this file, ending with '/'. */
	public String PathName()
	{
		int lPos = iPath.lastIndexOf('/');
		return iPath.substring(0, lPos + 1);
	}

	/** The last name of the path, with its extension. */
	public String FilePart()
	{
		return iPath.substring(iPath.lastIndexOf('/') + 1);
	}

	/** The name of the file, with its extension. */
	public String FileName()
	{
		return FilePart();
	}

	/** The extension with its dot (".pdf"), "" where the name has none. */
	public String Extension()
	{
		String lName = FilePart();
		int lPos = lName.lastIndexOf('.');
		return lPos < 0 ? "" : lName.substring(lPos);
	}

	public BG_TURL Parent()
	{
		return new BG_TURL(this, "..");
	}

	public BG_TURL Child(String pName)
	{
		return new BG_TURL(this, pName);
	}

	/** The name of the file on this machine; a file of another host by its UNC name. */
	public String LocalName()
	{
		return LocalName(!IsLocal());
	}

	public String LocalName(boolean pUNC)
	{
		return pUNC ? "//" + iHost + iPath : new File(iPath).getPath();
	}

	public URI ToURI()
	{
		return new File(LocalName()).toURI();
	}

	/** The unescaped form. */
	public String toString2()
	{
		return iScheme + "://" + iHost + iPath;
	}

	@Override
	public String toString()
	{
		return iScheme + "://" + iHost + ToHex(iPath);
	}

	@Override
	public boolean equals(Object pOther)
	{
		return pOther instanceof BG_TURL && toString().equals(pOther.toString());
	}

	@Override
	public int hashCode()
	{
		return toString().hashCode();
	}

	public int compareTo(BG_TURL pOther)
	{
		return toString().compareTo(pOther.toString());
	}
}
