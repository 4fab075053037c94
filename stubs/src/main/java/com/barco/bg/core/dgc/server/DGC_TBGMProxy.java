// Stand-in for the platform's curve server client (DGC_TBGMProxy, BGM "DGCServer"): lists the curves of a type from the in-process curve store, filled at start from its data file (dgc-curves.txt).
package com.barco.bg.core.dgc.server;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public class DGC_TBGMProxy
{
	/** Curve names by curve type (5: curve strategies). */
	private static final Map<Short, TreeSet<String>> sCurves = new TreeMap<Short, TreeSet<String>>();

	static
	{
		// one curve a line: <type> TAB <name>; # starts a comment
		try (InputStream lIn = DGC_TBGMProxy.class.getResourceAsStream("/standin/services/dgc-curves.txt"))
		{
			BufferedReader lReader = new BufferedReader(new InputStreamReader(lIn, StandardCharsets.UTF_8));
			for (String lLine; (lLine = lReader.readLine()) != null;)
			{
				String[] lFields = lLine.split("\t", 2);
				if (lLine.startsWith("#") || lFields.length < 2)
					continue;
				Short lType = Short.valueOf(lFields[0].trim());
				if (!sCurves.containsKey(lType))
					sCurves.put(lType, new TreeSet<String>());
				sCurves.get(lType).add(lFields[1].trim());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private final String iHost;

	private DGC_TBGMProxy(String pHost)
	{
		iHost = pHost;
	}

	public static DGC_TBGMProxy GetDGCProxy(String pHost) throws Exception
	{
		return new DGC_TBGMProxy(pHost);
	}

	/** The names of the curves of type pType, sorted (the store keeps names only, in no folders: both flags change nothing). */
	public String[] List(short pType, boolean pNamesOnly, boolean pRecursive) throws Exception
	{
		synchronized (sCurves)
		{
			TreeSet<String> lNames = sCurves.get(pType);
			return lNames == null ? new String[0] : lNames.toArray(new String[lNames.size()]);
		}
	}
}
