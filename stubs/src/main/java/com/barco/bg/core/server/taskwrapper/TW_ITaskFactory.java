// Stand-in for the platform's task wrapper factory (TW_ITaskFactory): makes the task object that executes one ticket.
package com.barco.bg.core.server.taskwrapper;

import com.barco.bg.core.server.ticket.AT_TTicket;

public interface TW_ITaskFactory
{
  TW_TTask CreateTask(AT_TTicket pTicket) throws Exception;
}
