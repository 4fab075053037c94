package com.dorviza.server.sendtoae.clt;

import java.util.Hashtable;
import java.util.function.Function;

/**
 * Brings the options of older send-to-AE tickets up to date: those named the AE server by the host
 * it runs on, the current ones by its configured name.
 */
public class Migrator
{
	private static final String sServerOption = "AESERVER";

	private final Hashtable iOptions;

	public Migrator(Hashtable aOptions)
	{
		iOptions = aOptions;
	}

	/** Replaces an AE server given by host by the server name aFindServerByHost gives for it. */
	public void migrate(Function<String, String> aFindServerByHost)
	{
		Object lServer = iOptions.get(sServerOption);
		if (lServer instanceof String && !((String) lServer).isEmpty())
		{
			String lName = aFindServerByHost.apply((String) lServer);
			if (lName != null)
				iOptions.put(sServerOption, lName);
		}
	}
}
