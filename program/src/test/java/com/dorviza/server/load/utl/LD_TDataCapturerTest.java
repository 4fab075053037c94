/*
 * Starts the platform once, then checks three paths. A capturer polling localhost feeds an
 * LD_TSummary through its listener. The load server proxy adds and removes disabled task classes.
 * A sign-in wait worker stops polling once cancelled. queue finds a summary queue by name,
 * ignoring case.
 */
package com.dorviza.server.load.utl;

import static org.junit.Assert.*;

import com.barco.bg.core.server.bgmware.BGM_TClient;
import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.server.auth.clt.A_TProxy;
import com.dorviza.server.load.srv.LD_TProxy;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingWorker;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.platform.PF_TPlatform;

public class LD_TDataCapturerTest
{
	/**
	 * This runs once before the class, so all tests share the started platform.
	 */
	@BeforeClass
	public static void platform() throws Exception
	{
		PF_TPlatform.Start();
	}

	private static LD_TSummary.TQueue queue(LD_TSummary aSummary, String aName)
	{
		for (LD_TSummary.TQueue q : aSummary.iQueues)
			if (q.iNam.equalsIgnoreCase(aName))
				return q;
		return null;
	}

	/** a signed-in monitor and a launched task reach the summary through the capturer */
	@Test
	public void launchedTaskAndUserReachSummary() throws Exception
	{
		A_TProxy aa = new A_TProxy("localhost", false);
		// A login result without a user entry would mean the sign-in failed.
		assertNotNull(aa.login("admin", "admin".toCharArray()).get("user"));
		aa.setApplicationName("Load Monitor");

		LD_TSummary summary = new LD_TSummary();
		LD_TDataCapturer capturer = new LD_TDataCapturer("localhost");
		// The summary must be registered before the first poll so it receives that poll's events.
		capturer.addEventListener(summary);
		capturer.setUserInfoProvider(new LD_TDefaultUserInfoProvider(aa));
		capturer.poll();
		assertFalse(summary.iNodes.isEmpty());
		// The tasks already waiting are recorded first, so later checks compare against this
		// baseline.
		long waiting = queue(summary, "TASKS").iLength.longValue();
		assertEquals(Long.valueOf(1), Long.valueOf(summary.iAEUsrs.get(0).iNbr.longValue()));

		AT_TTicket ticket = new AT_TTicket();
		ticket.SetTaskName("standin_other_product_task");
		// Creating one task should raise both the TASKS queue length and the submitted total by
		// one on the next poll.
		new TM_TProxy("localhost").CreateTask(ticket, null, false);
		capturer.poll();
		assertEquals(waiting + 1, queue(summary, "TASKS").iLength.longValue());
		assertEquals(1, summary.iNumberTasksSubmitted);

		// Reset with true clears the submitted total but keeps the queue length, as the next two
		// assertions show.
		capturer.Reset(true);
		assertEquals(0, summary.iNumberTasksSubmitted);
		assertEquals(waiting + 1, queue(summary, "TASKS").iLength.longValue());
		aa.logout();
	}

	/** disabling a task class and enabling it again through the load server proxy */
	@Test
	public void disableAndEnableTaskClass() throws Exception
	{
		LD_TProxy proxy = new LD_TProxy("localhost");
		assertEquals(1, proxy.addDisabledClasses(Arrays.asList("ripping")));
		// Adding a class that is already disabled returns 0, so the result counts only newly added
		// classes.
		assertEquals(0, proxy.addDisabledClasses(Arrays.asList("ripping")));
		assertEquals(Collections.singletonList("ripping"), proxy.listDisabledClasses());
		assertEquals(1, proxy.removeDisabledClasses(Arrays.asList("ripping")));
		assertTrue(proxy.listDisabledClasses().isEmpty());
	}

	/** the sign-in dialog's SSO logon wait, cancelled as its progress dialog's Cancel does, stops polling */
	@Test(timeout = 10000)
	public void cancelledLogonWaitStopsPolling() throws Exception
	{
		AtomicInteger waits = new AtomicInteger();
		// The anonymous client counts each GetIdentification call, giving the number of polling
		// rounds.
		A_TProxy aa = new A_TProxy(new BGM_TClient("localhost", "AAServer") {
			public String GetIdentification() { waits.incrementAndGet(); return super.GetIdentification(); }
		}, false);
		// The nested worker class is looked up by its binary name, and its constructor is made
		// accessible before use.
		Constructor<?> c = Class.forName(LD_TSelectServer.class.getName() + "$TStartSessionActivator")
			.getDeclaredConstructor(A_TProxy.class, String.class, String.class, String.class);
		c.setAccessible(true);
		SwingWorker<?, ?> wait = (SwingWorker<?, ?>)c.newInstance(aa, "okta", "state", "localhost");
		wait.execute();
		// Waits for the first poll so the cancel reaches a running worker. The 10 s test timeout
		// bounds this wait.
		while (waits.get() == 0)
			Thread.sleep(10);
		wait.cancel(true);
		// Half a second leaves time for another poll. The count staying at 1 shows that polling
		// stopped.
		Thread.sleep(500);
		assertEquals(1, waits.get());
	}
}
