/*
 * Launches tasks through the task-manager proxy with tickets named Brochure. It then builds the
 * task monitor on the event thread, points it at the host's proxies and updates it. One test
 * checks that only the signed-in user's task is counted and that a file-name predicate narrows the
 * list to zero tasks. Another launches a task on hold with a registered handler and releases it
 * from the monitor's task menu. The last checks that the default table's eight columns show the
 * task's own values.
 */
package com.dorviza.server.shuttle.appl;

import static org.junit.Assert.*;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TList;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.bgtypes.BG_TUserInfo;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.Security.Authentication.UserInfo.UserInfo;
import com.barco.bg.core.server.ui.pilot2.fw.PL_TProxyProvider;
import com.dorviza.core.predicate.BG_TComparisonPredicate;
import com.dorviza.core.predicate.BG_TStringRule;

import java.util.Vector;
import javax.swing.Action;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The task monitor lists the signed-in user's tasks only (user column), then narrows them by a predicate. */
public class SH_TTaskMonitorTest
{
	/**
	 * Launches a task that is not held, with the default task type, for the given user and file.
	 */
	private static String launch(String pUser, String pFile) throws Exception
	{
		return launch(pUser, pFile, "swft", false);
	}

	/**
	 * Sets task type, name, user and a single input URL under /tmp, creates the task (held when
	 * pHold is true) and returns its id.
	 */
	private static String launch(String pUser, String pFile, String pTask, boolean pHold) throws Exception
	{
		AT_TTicket lTicket = new AT_TTicket();
		lTicket.SetTaskName(pTask);
		lTicket.SetName("Brochure");
		lTicket.SetUserName(new BG_TUserInfo(pUser, "tmt", null, null));
		Vector<Object> lInputs = new Vector<Object>();
		lInputs.add(BG_TURL.LocalToBG_TURL("/tmp/" + pFile));
		lTicket.SetInputs(lInputs);
		return new TM_TProxy(Finder.getHost()).CreateTask(lTicket, new BG_TList(), pHold);
	}

	@Test
	public void userTasksThenPredicate() throws Exception
	{
		// The user is signed in before launching, and only this user's task is expected in the
		// monitor.
		UserInfo.SetUser(new BG_TUserInfo("anna", "tmt", null, null), null, null);
		launch("anna", "anna.pdf");
		launch("bert", "bert.pdf");
		final SH_TTaskMonitor[] lMonitor = new SH_TTaskMonitor[1];
		SwingUtilities.invokeAndWait(() -> {
			lMonitor[0] = new SH_TTaskMonitor();
			lMonitor[0].setProxyProvider(new PL_TProxyProvider(Finder.getHost()));
			lMonitor[0].update();
		});
		// One task counted means the other user's task was left out.
		assertEquals(Loc.translate("s.tm.status.onetask"), lMonitor[0].getStatus());

		// Only the other user's file name contains the text, and that task is not listed, so zero
		// tasks are expected.
		lMonitor[0].setPredicate(new BG_TComparisonPredicate("FileName", new BG_TStringRule(BG_TStringRule.Operator.CONTAINS, "bert")));
		// the debounced predicate reaches the table on the event thread
		String lFiltered = Loc.translate("s.tm.status.multipletasks", Integer.valueOf(0));
		// Polls up to 100 times every 50 ms for the status, then flushes the event queue before
		// the final check.
		for (int lTry = 0; lTry < 100 && !lFiltered.equals(lMonitor[0].getStatus()); lTry++)
			Thread.sleep(50);
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(lFiltered, lMonitor[0].getStatus());
	}

	/** A task launched on hold waits until the monitor's release action, then runs through its handler. */
	@Test
	public void heldTaskRunsOnRelease() throws Exception
	{
		UserInfo.SetUser(new BG_TUserInfo("hank", "tmt", null, null), null, null);
		// The handler returns 0 at once, and the config entry maps the shuttlehold task type to
		// it.
		TM_TProxy.RegisterHandler("ShuttleHold", (id, t) -> 0);
		Finder.getConfigServer().SetAt(TM_TProxy.sHandlersPath + "/shuttlehold", "ShuttleHold");
		String lId = launch("hank", "held.pdf", "shuttlehold", true);
		TM_TProxy lTM = new TM_TProxy(Finder.getHost());
		// The held task must not complete within this short wait.
		assertFalse(lTM.WaitForTask(lId, 300));
		SwingUtilities.invokeAndWait(() -> {
			SH_TTaskMonitor lMonitor = new SH_TTaskMonitor();
			lMonitor.setProxyProvider(new PL_TProxyProvider(Finder.getHost()));
			lMonitor.update();
			// The task is selected first because the release action works on the monitor's
			// selection.
			lMonitor.selectTask(lId);
			((Action) lMonitor.getTaskMenuActions().get("release")).actionPerformed(null);
		});
		assertTrue(lTM.WaitForTask(lId, 5000));
		// The execution status is expected to equal the 0 that the handler returns.
		assertEquals(0, lTM.GetTaskTicket(lId).ExecutionStatus());
	}

	/** The default layout (the stage among its eight columns) shows the task's own values. */
	@Test
	public void defaultColumnsShowTheTask() throws Exception
	{
		UserInfo.SetUser(new BG_TUserInfo("cora", "tmt", null, null), null, null);
		String lId = launch("cora", "cora.pdf");
		final JTable[] lTable = new JTable[1];
		SwingUtilities.invokeAndWait(() -> {
			SH_TTaskMonitor lMonitor = new SH_TTaskMonitor();
			lMonitor.setProxyProvider(new PL_TProxyProvider(Finder.getHost()));
			lMonitor.update();
			// The task table is the view of the scroll pane at child 0 of the monitor.
			lTable[0] = (JTable) ((JScrollPane) lMonitor.getComponent(0)).getViewport().getView();
		});
		assertEquals(8, lTable[0].getColumnCount());
		Vector<Object> lRow = new Vector<Object>();
		for (int i = 0; i < 8; i++)
			lRow.add(lTable[0].getColumnName(i) + "=" + lTable[0].getValueAt(0, i));
		// The stage is read from the task manager because it depends on how far the task has run.
		String lStage = String.valueOf(new TM_TProxy(Finder.getHost()).GetTaskInfo(lId).get("Stage"));
		// The user column is expected to show the domain and a backslash before the user name.
		assertTrue(lRow.toString(), lRow.containsAll(java.util.Arrays.asList("TicketName=Brochure", "UserName=tmt\\cora", "FileName=cora.pdf", "Stage=" + lStage)));
	}
}
