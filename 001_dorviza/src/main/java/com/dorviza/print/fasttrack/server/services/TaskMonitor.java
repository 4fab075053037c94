package com.dorviza.print.fasttrack.server.services;

/**
 * Callbacks of a task registered with EventPollerService.addTaskMonitor: the poller calls them
 * with the task id when the task manager reports the task started, executed or finished.
 */
public interface TaskMonitor {

	public void taskStarted(String aTaskID);

	public void taskExecuted(String aTaskID);

	public void taskFinished(String aTaskID);
}
