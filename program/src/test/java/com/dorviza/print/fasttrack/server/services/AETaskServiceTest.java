/*
 * Maps the task jdf2fasttrack to the service's handler in the config server and creates two tasks.
 * It then starts the service and checks that only the mapped task completes, with that handler and
 * the executor's message.
 */
package com.dorviza.print.fasttrack.server.services;

import static org.junit.Assert.*;

import com.barco.bg.core.server.bgtypes.BG_TList;
import com.barco.bg.core.server.configserver.CFS_TProxy;
import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;

import org.junit.Test;

/** The task manager hands a FastTrack ticket to the executor AETaskService registers; other tasks stay launched. */
public class AETaskServiceTest {

	@Test
	public void launchedTicketReachesTheRegisteredExecutor() throws Exception {
		new CFS_TProxy("localhost").SetAt(TM_TProxy.sHandlersPath + "/jdf2fasttrack", AETaskService.TASKHANDLER_NAME);
		TM_TProxy tm = new TM_TProxy("localhost");
		AT_TTicket ticket = new AT_TTicket();
		ticket.SetTaskName("jdf2fasttrack");
		// Both tasks are created before the service starts, so the service has to take up a task
		// that is already waiting.
		String id = tm.CreateTask(ticket, new BG_TList(), false);
		AT_TTicket other = new AT_TTicket();
		other.SetTaskName("PDFNORMALIZE");
		String otherId = tm.CreateTask(other, new BG_TList(), false);

		new AETaskService().start();

		// Waits up to 20 s for the mapped task to complete.
		assertTrue(tm.WaitForTask(id, 20000));
		assertEquals(AETaskService.TASKHANDLER_NAME, tm.GetTaskInfo(id).get("Handler"));
		// the executor's own first message
		assertTrue(tm.GetTaskInfo(id).get("Messages").toString().contains("Looking up application server"));
		// A short 200 ms wait, in which the unmapped task is expected not to finish.
		assertFalse(tm.WaitForTask(otherId, 200));
	}
}
