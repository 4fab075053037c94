// Stand-in for the task launcher's launch options (TGFS_ITaskLaunchOptionsModel): what the launcher knows about the launch a model's TicketsToLaunch is asked for.
package com.barco.bg.core.server.ui.tgf;

import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ticket.AT_TTicket;

public interface TGFS_ITaskLaunchOptionsModel
{
	public void SetLaunchOption(String pName, Object pValue);

	public Object GetLaunchOption(String pName);

	public T_TName GetTName();

	public String GetJID();

	public AT_TTicket M1();
}
