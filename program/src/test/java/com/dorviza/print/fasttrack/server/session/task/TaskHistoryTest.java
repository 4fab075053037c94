package com.dorviza.print.fasttrack.server.session.task;

import static org.junit.Assert.*;

import com.barco.bg.core.server.bgtypes.BG_TList;
import com.barco.bg.core.server.bgtypes.BG_TUserInfo;
import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.entity.TaskHistory;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;

import org.junit.BeforeClass;
import org.junit.Test;

/** The task manager's task events, through the event poller and the task launcher, into the job's task history. */
public class TaskHistoryTest {

	@BeforeClass
	public static void startServer() throws Exception {
		FastTrackJobsTest.startServer();
	}

	/** The history of task id of job jid once it holds status, waiting for the events to be handled. */
	static TaskHistory history(String jid, String id, int status) throws Exception {
		for (int i = 0; i < 200; i++, Thread.sleep(100)) {
			TaskHistory th = LookupMgr.getTaskHistoryManagerLocal().getTaskHistoryLocal(jid, id);
			if (th != null && th.getStatus() == status) return th;
		}
		throw new AssertionError("no history of " + id + " with status " + status);
	}

	@Test
	public void preflightOfAnAssignedPdfIsRecordedRunningThenWithItsEndStatus() throws Exception {
		String jid = FastTrackJobsTest.job();
		AT_TTicket t = new AT_TTicket();
		t.SetTaskName("PreflightTask");
		t.SetJID(jid);
		t.SetUserName(new BG_TUserInfo("operator", "localhost", "", ""));
		t.SetInputs(FastTrackJobsTest.assign(jid, 2).Inputs());
		TM_TProxy tm = new TM_TProxy("localhost");
		String id = tm.CreateTask(t, new BG_TList(), false);
		TaskHistory th = history(jid, id, FastTrackConstants.TASK_STATUS_RUNNING);
		assertEquals(3, th.getTheHistoryElement().size());
		tm.CancelTask(id);
		history(jid, id, 4);
	}
}
