/*
 * Creates a new AETaskExecutor for each ticket, ignoring the ticket, and when notified with a
 * BGM_TServer calls its AddTrustedForConn with null and "TaskManager".
 */
package com.dorviza.print.fasttrack.server.services;

import com.barco.bg.core.server.bgmware.BGM_TServer;
import com.barco.bg.core.server.taskwrapper.TW_ITaskFactory;
import com.barco.bg.core.server.ticket.AT_TTicket;

import java.util.Observable;
import java.util.Observer;

public class AETaskFactory implements TW_ITaskFactory, Observer {

	public void update(Observable o, Object arg) {
		if (arg instanceof BGM_TServer) {
			((BGM_TServer)arg).AddTrustedForConn(null, "TaskManager");
		}
	}

	@Override
	public AETaskExecutor CreateTask(AT_TTicket ticket) throws Exception {
		return new AETaskExecutor();
	}
}
