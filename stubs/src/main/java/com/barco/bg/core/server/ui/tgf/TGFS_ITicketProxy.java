// Stand-in for the task framework's ticket proxy (TGFS_ITicketProxy): a ticket the ticket monitor knows, with its task.
package com.barco.bg.core.server.ui.tgf;

public interface TGFS_ITicketProxy
{
	/** The task a ticket is for. */
	public interface TaskInfo
	{
		public String getID();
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
}
