// Stand-in for the task framework's public parameter history (TGFS_TPublicParametersHistory): the last ticket submitted per ticket name and job, kept in memory for this client.
package com.barco.bg.core.server.ui.tgf;

import java.util.HashMap;
import java.util.Map;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.general.BG_TJFRef;

public class TGFS_TPublicParametersHistory
{
	private static final Map<String, AT_TTicket> sHistory = new HashMap<String, AT_TTicket>();

	public TGFS_TPublicParametersHistory(Object pProxyProvider)
	{
	}

	private static String key(BG_TJFRef pJob, String pTicketName)
	{
		return (pJob == null || pJob.GetUrl() == null ? "" : pJob.GetUrl().toString()) + "|" + pTicketName;
	}

	public AT_TTicket getTicketFromHistory(BG_TJFRef pJob, BG_TFileInfo[] pInputs, String pTicketName, Object pFilter)
	{
		synchronized (sHistory)
		{
			return sHistory.get(key(pJob, pTicketName));
		}
	}

	public void addTicketToHistory(BG_TJFRef pJob, String pTicketName, AT_TTicket pTicket)
	{
		synchronized (sHistory)
		{
			sHistory.put(key(pJob, pTicketName), new AT_TTicket(pTicket, true));
		}
	}
}
