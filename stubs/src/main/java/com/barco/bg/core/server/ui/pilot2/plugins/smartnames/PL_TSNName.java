// Stand-in for the Pilot's smart name record (PL_TSNName): a smart name's category, name and definition.
package com.barco.bg.core.server.ui.pilot2.plugins.smartnames;

import java.util.Hashtable;

public class PL_TSNName
{
	private final String iCategory;
	private final boolean iLocal;
	private final String iName;
	private final Hashtable<String, Object> iDefinition;

	/** pLocal: kept in the job rather than on the server. */
	public PL_TSNName(String pCategory, boolean pLocal, String pName, Hashtable<String, Object> pDefinition)
	{
		iCategory = pCategory;
		iLocal = pLocal;
		iName = pName;
		iDefinition = pDefinition;
	}

	public String getCategory()
	{
		return iCategory;
	}

	public boolean isLocal()
	{
		return iLocal;
	}

	public String getName()
	{
		return iName;
	}

	public Hashtable<String, Object> getDefinition()
	{
		return iDefinition;
	}
}
