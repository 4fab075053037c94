// Stand-in for the Pilot client's event handler base (PL_IHandler): receives client (CE) and event-broker (EB) events of its frame.
package com.barco.bg.core.server.ui.pilot2.eb;

import java.util.Hashtable;

public abstract class PL_IHandler
{
	private Hashtable<?,?> iFilter;

	public PL_IHandler()
	{
		this(null);
	}

	public PL_IHandler(Hashtable<?,?> pFilter)
	{
		iFilter = pFilter;
	}

	public Hashtable<?,?> GetFilter()
	{
		return iFilter;
	}

	public abstract void HandleCEEvent(Hashtable<?,?> pEvent);

	public abstract void HandleEBEvent(Hashtable<?,?> pEvent);
}
