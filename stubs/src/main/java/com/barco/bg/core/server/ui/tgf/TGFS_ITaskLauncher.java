// Stand-in for the task framework's task launcher (TGFS_ITaskLauncher): what a new-task frame calls to launch its ticket; answers the task id.
package com.barco.bg.core.server.ui.tgf;

import java.util.Hashtable;

import com.barco.bg.core.server.bgtypes.BG_TList;
import com.barco.bg.core.server.ticket.AT_TTicket;

public interface TGFS_ITaskLauncher
{
	String LaunchTask(AT_TTicket pTicket, BG_TList pInputFiles, boolean pExclusive, String pGroup, Hashtable pOutputs) throws Exception;
}
