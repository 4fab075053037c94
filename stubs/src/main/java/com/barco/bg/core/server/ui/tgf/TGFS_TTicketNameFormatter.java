// Stand-in for the task framework's ticket name formatter (TGFS_TTicketNameFormatter): the name a ticket is shown under (its short name).
package com.barco.bg.core.server.ui.tgf;

public class TGFS_TTicketNameFormatter
{
	public String getString(TGFS_ITicketProxy pTicket)
	{
		return TGFS_TTicket.ShortTicketName(pTicket.getName());
	}
}
