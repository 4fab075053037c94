package com.dorviza.server.load.utl;

import static org.junit.Assert.*;

import java.util.Collections;
import java.util.Date;

import org.junit.Test;

public class LD_TSummaryTest
{
	private static LD_TEvent ended(String aHost, long aDuration)
	{
		LD_TEvent e = new LD_TEvent(Long.valueOf(1000), LD_TEvent.sTaskEnded, aHost);
		e.iLoad = (double)aDuration;
		return e;
	}

	/** the node/queue/user bookkeeping of handleEvent, including the "rd" recount and the signed durations */
	@Test
	public void eventsUpdateCounters()
	{
		LD_TSummary s = new LD_TSummary();
		s.handleEvent(new LD_TEvent(Long.valueOf(1), LD_TEvent.sTaskStarted, "n1"));
		s.handleEvent(new LD_TEvent(Long.valueOf(2), LD_TEvent.sTaskStarted, "N1"));
		s.handleEvent(ended("n1", -1500));
		assertEquals(1, s.iNodes.size());
		assertEquals(1, s.iNodes.get(0).iTasks.longValue());
		assertEquals(2, s.iNodes.get(0).iTasksPeak.longValue());
		assertEquals(1500, s.iDurationLastTaskEndedFailed);
		assertEquals(0, s.iDurationLastTaskEndedOk);

		// a full count replaces the drifted per-node value, "rd" rebuilds the global running count
		s.handleEvent(new LD_TEvent(3L, LD_TEvent.sTasksPerNode, "n1", 4));
		s.handleEvent(new LD_TEvent(3L, LD_TEvent.sResetDone, null));
		assertEquals(4, s.iNumberTasksRunning.longValue());

		s.handleEvent(new LD_TEvent(LD_TEvent.sTaskCreated, "q", new Date(5)));
		s.handleEvent(new LD_TEvent(LD_TEvent.sTaskCreated, "Q", new Date(6)));
		s.handleEvent(new LD_TEvent(LD_TEvent.sQueueEntryRemoved, "q", new Date(7)));
		assertEquals(1, s.iQueues.get(0).iLength.longValue());
		assertEquals(2, s.iQueues.get(0).iMaxLength.longValue());
		assertEquals(2, s.iNumberTasksSubmitted);
		s.handleEvent(new LD_TEvent(8L, LD_TEvent.sEntriesPerQueue, "q", 0));
		assertEquals(0, s.iQueues.get(0).iMaxLength.longValue());

		s.handleEvent(new LD_TEvent(9L, LD_TEvent.sAEUsersPerApp, Collections.singletonMap("Pilot", 3)));
		s.handleEvent(new LD_TEvent(9L, LD_TEvent.sAEUsersPerApp, Collections.singletonMap("Shuttle", 1)));
		assertEquals(0, s.iAEUsrs.get(0).iNbr.longValue());
		assertEquals(3, s.iAEUsrs.get(0).iMax.longValue());

		// sync clears peaks only, reset also the totals
		s.handleEvent(new LD_TEvent(10L, LD_TEvent.sSync, null));
		assertEquals(0, s.iNodes.get(0).iTasksPeak.longValue());
		assertEquals(2, s.iNumberTasksSubmitted);
		s.handleEvent(new LD_TEvent(11L, LD_TEvent.sReset, null));
		assertEquals(0, s.iNumberTasksSubmitted);
		assertEquals(0, s.iTimeOldestNonStartedTaskWaiting);
	}

	/** workflow counters: deltas clamp at 0 and one running workflow per leaving event */
	@Test
	public void workflowCounters()
	{
		LD_TSummary s = new LD_TSummary();
		s.handleEvent(new LD_TEvent(2L, LD_TEvent.sTopWFWaiting, "x"));
		s.handleEvent(new LD_TEvent(-3L, LD_TEvent.sTopWFWaiting, "x"));
		assertEquals(0, s.iNumberTopWFWaiting);
		assertEquals(1, s.iNumberTopWFRunning);
		assertEquals(2, s.iNumberTopWFWaitingPeak);
		s.handleEvent(new LD_TEvent(1L, LD_TEvent.sTopWFFinished, "x"));
		s.handleEvent(new LD_TEvent(1L, LD_TEvent.sTopWFFinished, "x"));
		assertEquals(0, s.iNumberTopWFRunning);
	}

	/** a stored event log line comes back with its type, upper-cased host and count */
	@Test
	public void eventRoundTripsThroughJson() throws Exception
	{
		LD_TEvent e = new LD_TEvent(7L, LD_TEvent.sEntriesPerQueue, "tasks", 3);
		LD_TEvent back = LD_TEvent.parseJson(new com.fasterxml.jackson.databind.ObjectMapper(), e.toJson(new StringBuilder()));
		assertTrue(back.isEntriesPerQueue());
		assertEquals("TASKS", back.getQueue());
		assertEquals(3.0, back.iCPU, 0.0);
	}

	/** the first minute's rates count the tasks of that minute, from zero */
	@Test
	public void firstMinuteRatesStartFromZero()
	{
		LD_TSummary s = new LD_TSummary();
		s.handleEvent(new LD_TEvent(LD_TEvent.sTaskCreated, "q", new Date(5)));
		s.handleEvent(ended("n1", 200));
		s.timerReset();
		assertEquals(1, s.iNumberTasksSubmittedPM);
		assertEquals(1, s.iNumberTasksFinishedPM);
	}
}
