// Stand-in for the task framework's ticket monitor (TGFS_TTicketMonitor): the saved tickets the client knows, by full name "<volume>/<name>", read from the ticket server (AT_TProxy); the ticket editor registers each ticket it saves.
package com.barco.bg.core.server.ui.tgf;

import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.ticket.AT_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class TGFS_TTicketMonitor
{
	private static final TGFS_TTicketMonitor sShared = new TGFS_TTicketMonitor();

	private final Set<String> iNames = new LinkedHashSet<String>();

	private static class TicketProxy implements TGFS_ITicketProxy
	{
		private final String iName;
		private final String iTask;

		TicketProxy(String pName, String pTask)
		{
			iName = pName;
			iTask = pTask;
		}

		public String getName()
		{
			return iName;
		}

		public TaskInfo getTask()
		{
			return new TaskInfo()
			{
				public String getID()
				{
					return iTask;
				}
			};
		}

		public boolean isLocked()
		{
			return false;
		}

		public boolean isDefault()
		{
			return "Default".equals(iName);
		}
	}

	/** The monitor of the tickets reached through the given proxy provider or resource container (all share the client's ticket server). */
	public static TGFS_TTicketMonitor getRegisteredInstance(Object pProvider)
	{
		return sShared;
	}

	/** Makes a ticket saved on the ticket server known under its full name. */
	public synchronized void registerTicket(String pFullName)
	{
		iNames.add(pFullName);
	}

	/** The ticket of that full name on the ticket server; null when there is none. */
	public synchronized TGFS_ITicketProxy getTicketProxy(String pFullName)
	{
		AT_TTicket lTicket = new AT_TProxy(Finder.getHost()).Load(pFullName);
		return lTicket == null ? null : new TicketProxy(TGFS_TTicket.ShortTicketName(pFullName), lTicket.TaskName());
	}

	/** The known tickets still on the ticket server. */
	public synchronized Collection<TGFS_ITicketProxy> getGlobalTickets()
	{
		Collection<TGFS_ITicketProxy> lTickets = new ArrayList<TGFS_ITicketProxy>();
		for (String lName : iNames)
		{
			TGFS_ITicketProxy lProxy = getTicketProxy(lName);
			if (lProxy != null)
				lTickets.add(lProxy);
		}
		return lTickets;
	}

	synchronized Collection<String> getTicketNames()
	{
		return new ArrayList<String>(iNames);
	}

	/** Told when a known ticket is added, changed or removed. */
	public interface TicketListener
	{
		void ticketAdded(TicketEvent pEvent);

		void ticketUpdated(TicketEvent pEvent);

		void ticketRemoved(TicketEvent pEvent);
	}

	public static class TicketEvent extends java.util.EventObject
	{
		private final TGFS_ITicketProxy iTicket;
		private final TGFS_ITicketProxy iOldTicket;

		public TicketEvent(Object pSource, TGFS_ITicketProxy pTicket, TGFS_ITicketProxy pOldTicket)
		{
			super(pSource);
			iTicket = pTicket;
			iOldTicket = pOldTicket;
		}

		public TGFS_ITicketProxy getTicket()
		{
			return iTicket;
		}

		public TGFS_ITicketProxy getOldTicket()
		{
			return iOldTicket;
		}
	}

	private final java.util.List<TicketListener> iListeners = new java.util.concurrent.CopyOnWriteArrayList<TicketListener>();

	public void addTicketListener(TicketListener pListener)
	{
		iListeners.add(pListener);
	}

	public void removeTicketListener(TicketListener pListener)
	{
		iListeners.remove(pListener);
	}
}
