/*
 * Starts the Shuttle server and reads its database statistics through SH_TProxy, expecting zero
 * jobs and zero queues. It then shuts the server down and expects the next call to fail to
 * connect.
 */
package com.dorviza.server.shuttle.clt;

import static org.junit.Assert.*;

import com.barco.bg.core.server.bgtypes.BG_TUInt32;
import com.barco.bg.core.server.gen.Finder.Finder;

import java.util.Hashtable;

import org.junit.Test;

import standin.shuttle.SH_TShuttleServer;

/** The Shuttle server client: statistics from the running server; after ShutDown it is gone. */
public class SH_TProxyTest
{
	@Test
	public void statisticsThenShutDown() throws Exception
	{
		SH_TShuttleServer.Start();
		SH_TProxy lProxy = new SH_TProxy(Finder.getHost(), 120000);
		Hashtable lStats = lProxy.getDatabaseStatistics();
		assertEquals(0, ((BG_TUInt32) lStats.get("NumberOfJobs")).intValue());
		assertEquals(0, ((BG_TUInt32) lStats.get("NumberOfQueues")).intValue());
		lProxy.ShutDown();
		// After ShutDown the same proxy must fail with ConnectException; any other exception fails
		// the test.
		try {
			lProxy.getDatabaseStatistics();
			fail("server still answers after ShutDown");
		} catch (java.net.ConnectException e) {
			// stopped
		}
	}
}
