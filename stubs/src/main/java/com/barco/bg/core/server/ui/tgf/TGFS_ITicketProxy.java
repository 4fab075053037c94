// Stand-in for the task framework's ticket proxy (TGFS_ITicketProxy): a ticket the ticket monitor knows, with its task.
package com.barco.bg.core.server.ui.tgf;

public interface TGFS_ITicketProxy
{
	/** The task a ticket is for. */
	public interface TaskInfo
	{
		public String getID();

		public default String getName()
		{
			return TGFS_TTicketSelectionModel.GetLocalizedTaskName(getID());
		}
	}

	public String getName();

	public TaskInfo getTask();

	public boolean isLocked();

	public boolean isDefault();

	/** A ticket in no job folder. */
	public default boolean isGlobal()
	{
		return TGFS_TTicket.JobFolderFromTicketName(getName()) == null;
	}

	/** A ticket of a task chain (a workflow ticket). */
	public default boolean isChain()
	{
		String lTask = getTask() != null ? getTask().getID() : TGFS_TTicket.TaskNameFromTicketName(getName());
		return "swft".equals(lTask);
	}

	/** The full name ("<volume>/<name>") of the ticket the monitor knows under this name. */
	public default String getID()
	{
		for (String lName : TGFS_TTicketMonitor.getRegisteredInstance(null).getTicketNames())
			if (getName().equals(TGFS_TTicket.ShortTicketName(lName)))
				return lName;
		return getName();
	}

	/** A ticket offered to Shuttle users: one with public parameters. */
	public default boolean isPublic()
	{
		com.barco.bg.core.server.ticket.AT_TTicket lTicket = new com.barco.bg.core.server.ticket.AT_TProxy(com.barco.bg.core.server.gen.Finder.Finder.getHost()).Load(getID());
		return lTicket != null && lTicket.PublicParameters() != null && !lTicket.PublicParameters().isEmpty();
	}
}
