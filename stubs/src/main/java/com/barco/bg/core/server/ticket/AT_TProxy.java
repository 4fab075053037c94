// Stand-in for the platform's ticket server proxy: one in-process store of tickets by path ("folder/name") per JVM.
package com.barco.bg.core.server.ticket;

import com.barco.bg.core.server.bgtypes.BG_EException;
import com.barco.bg.core.server.bgtypes.BG_EHRSyntaxError;
import com.barco.bg.core.server.bgtypes.BG_THumanReadableInputStream;
import com.barco.bg.core.server.bgtypes.BG_TList;

import java.util.Map;
import java.util.TreeMap;

public class AT_TProxy
{
	private static final Map<String, AT_TTicket> sTickets = new TreeMap<String, AT_TTicket>();

	private final String iHost;

	public AT_TProxy(String pHost)
	{
		iHost = pHost;
	}

	public String GetHost()
	{
		return iHost;
	}

	public void CancelConnection()
	{
	}

	private static String Clean(String pPath)
	{
		String lPath = pPath.replace('\\', '/');
		while (lPath.startsWith("/"))
			lPath = lPath.substring(1);
		while (lPath.endsWith("/"))
			lPath = lPath.substring(0, lPath.length() - 1);
		return lPath;
	}

	/** Stores a copy of pTicket under pPath. */
	public void Save(String pPath, AT_TTicket pTicket)
	{
		synchronized (sTickets)
		{
			sTickets.put(Clean(pPath), new AT_TTicket(pTicket, true));
		}
	}

	/** A copy of the ticket stored under pPath (a task's default ticket, "<task>/Default", ships as standin/tickets/<task>/Default.properties), null when none is. */
	public AT_TTicket Load(String pPath)
	{
		synchronized (sTickets)
		{
			AT_TTicket lTicket = sTickets.get(Clean(pPath));
			if (lTicket == null && Clean(pPath).endsWith("/Default"))
				lTicket = Shipped(Clean(pPath));
			return lTicket == null ? null : new AT_TTicket(lTicket, true);
		}
	}

	/** The default ticket shipped with a task: its options (a value in the platform's text form, such as "bool false" or "vector { }", as that value, any other as text), stored once read. */
	private static AT_TTicket Shipped(String pPath)
	{
		try (java.io.InputStream lIn = AT_TProxy.class.getResourceAsStream("/standin/tickets/" + pPath + ".properties"))
		{
			if (lIn == null)
				return null;
			java.util.Properties lOptions = new java.util.Properties();
			lOptions.load(lIn);
			AT_TTicket lTicket = new AT_TTicket();
			for (String lName : lOptions.stringPropertyNames())
				lTicket.Parameters().put(lName, Value(lOptions.getProperty(lName)));
			sTickets.put(pPath, lTicket);
			return lTicket;
		}
		catch (java.io.IOException e)
		{
			return null;
		}
	}

	private static Object Value(String pText)
	{
		try
		{
			return new BG_THumanReadableInputStream(new java.io.StringReader(pText)).ReadObject();
		}
		catch (java.io.IOException | BG_EHRSyntaxError e)
		{
			return pText;
		}
	}

	/** The names of the tickets stored directly in folder pPath. */
	public BG_TList TicketsAt(String pPath) throws BG_EException
	{
		String lPrefix = Clean(pPath) + "/";
		BG_TList lNames = new BG_TList();
		synchronized (sTickets)
		{
			for (String lPath : sTickets.keySet())
				if (lPath.startsWith(lPrefix) && lPath.indexOf('/', lPrefix.length()) < 0)
					lNames.add(lPath.substring(lPrefix.length()));
		}
		return lNames;
	}
}
