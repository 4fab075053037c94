// Stand-in for the task framework's ticket task formatter (TGFS_TTicketTaskNameFormatter): the localized name of a ticket's task.
package com.barco.bg.core.server.ui.tgf;

public class TGFS_TTicketTaskNameFormatter
{
	public String getString(TGFS_ITicketProxy pTicket)
	{
		String lTask = pTicket.getTask() != null ? pTicket.getTask().getID() : TGFS_TTicket.TaskNameFromTicketName(pTicket.getName());
		return TGFS_TTicketSelectionModel.GetLocalizedTaskName(lTask);
	}
}
