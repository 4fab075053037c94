// Stand-in for the task framework's ticket converter (TGFS_ITicketConverter): converts a saved ticket of one task to its current form, or answers null when it needs none.
package com.barco.bg.core.server.ui.tgf;

import com.barco.bg.core.server.ticket.AT_TTicket;

public interface TGFS_ITicketConverter
{
	public String getTaskName();

	public AT_TTicket ConvertTicket(AT_TTicket pTicket);
}
