/*
 * Keeps a running summary of load events for the monitored nodes, queues and per-application user
 * counts, and reports changes to one summary listener and up to two sample listeners. Producers
 * call handleEvent, which updates the counters and the cached TNode, TQueue and TAEUsr lists
 * inside synchronized(this). It then hands a change tag, and sometimes a sample timestamp, to the
 * TDispatcher queue. The dispatcher thread turns each tag into a listener callback and each
 * timestamp into a TSample snapshot, which is taken under the same lock. A TChecker thread marks
 * nodes as stale once their load reports stop, and the caller must call timerReset once a minute
 * to roll the per-minute counters. setListener starts both threads; until it is called, events
 * only update state.
 */
package com.dorviza.server.load.utl;

import com.barco.bg.core.server.bgtypes.BG_TUInt32;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class handles a summary of the overall load state of the loadable nodes which are monitored by this instance.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public final class LD_TSummary implements LD_IEventListener
{
    private static Logger sLogger = LoggerFactory.getLogger(LD_TSummary.class);

    // Change tags queued by handleEvent and mapped to listener callbacks in TDispatcher.run. sWNC2
    // triggers both the nodes callback and the running-tasks callback. They are compared with
    // equals, so the values only need to differ from each other.
    private static final String sWNC = "wnc";
    private static final String sWNC2 = "wnc2";
    private static final String sWQC = "wqc";
    private static final String sWUC = "wuc";
    private static final String sWRTC = "wrtc";
    private static final String sWCTC = "wctc";


    // Orders queues by name with the case-sensitive String.compareTo. getCreateQueue matches names
    // ignoring case, so lookups do not depend on this order; it only fixes the order in which
    // samples list the queues. equals is plain identity.
    private static class TQComparator implements Comparator<TQueue> {
        @Override public boolean equals(Object obj) {return this == obj; }
        @Override public int compare(TQueue big, TQueue sml)  { return big.iNam.compareTo(sml.iNam); }
    }

    // Orders nodes by iNam with the same case-sensitive rule, which fixes the node order in every
    // sample.
    private static class TNComparator implements Comparator<TNode> {
        @Override public boolean equals(Object obj) { return this == obj; }
        @Override public int compare(TNode big, TNode sml)  { return big.iNam.compareTo(sml.iNam); }
    }

    // Orders per-application user entries by the raw iApp name, not the cleaned one, again
    // case-sensitive.
    private static class TUComparator implements Comparator<TAEUsr> {
        @Override public boolean equals(Object obj) { return this == obj; }
        @Override public int compare(TAEUsr big, TAEUsr sml)  { return big.iApp.compareTo(sml.iApp); }
    }

/*
-----------------------------------------------------------------------------

              fields

-----------------------------------------------------------------------------
*/

    public long iSince;

    // Tasks running now across all nodes. Each task-started event adds one and each task-ended
    // event removes one. A reset-done event recomputes it as the sum of the per-node task counts.
    BG_TUInt32 iNumberTasksRunning = new BG_TUInt32(0);
    // Highest iNumberTasksRunning seen since iSince. Only task-started events raise it, and only a
    // hard reset clears it.
    long iNumberTasksRunningPeak;

    // Set only by its own license event, from the event's iCPU value. The four concurrent-task
    // limits below are set the same way from their own event types, and each change queues sWCTC.
    BG_TUInt32 iLicFlbspilot = new BG_TUInt32(0); // reported as MaxConnections

    BG_TUInt32 iLicFlconctasks = new BG_TUInt32(0); // license limit of Concurrent Tasks
    BG_TUInt32 iTMFlconctasks = new BG_TUInt32(0); // overall pool limit of Concurrent Tasks
    BG_TUInt32 iQFlconctasks = new BG_TUInt32(0); // queue limit of Concurrent Tasks
    BG_TUInt32 iSDQFlconctasks = new BG_TUInt32(0); // special queue limit of Concurrent Tasks

    // Engine settings copied from the map carried by a workflow-manager configuration event.
    // iWFMgrEngineSince holds that map's date formatted as yyyy-MM-dd HH:mm:ss, and stays null
    // while no event has supplied one.
    BG_TUInt32 iWFMgrEngineThreads = new BG_TUInt32(0);
    BG_TUInt32 iWFMgrEngineWFCache = new BG_TUInt32(0);
    BG_TUInt32 iWFMgrDBAccessLvl = new BG_TUInt32(0);
    String iWFMgrEngineSince;

    // Taken from the time of a queue-entry-added or task-created event, or from the wall clock
    // when that event time is null.
    long iTimeLastTaskSubmitted; // last time in milliseconds when a Task has been submitted
    // Only task-created events raise this and the per-minute stream counter. Queue-entry-added
    // events change queue lengths only.
    long iNumberTasksSubmitted; // total number of tasks submitted since iSince
    // Holds iNumberTasksSubmittedSR as it stood at the last timerReset, so it describes the
    // previous whole minute, not the one in progress.
    long iNumberTasksSubmittedPM; // number of tasks submitted Per Minute
    long iNumberTasksSubmittedPMPeak; // peak nbr tasks submitted Per Minute
    // Every minute, including the first, starts from 0.
    long iNumberTasksSubmittedSR = 0; // (internal) stream rate, the number of tasks submitted since the last timerReset
    // Raised on each task-ended event together with iNumberTasksFinishedSR, whether or not the
    // event carries a duration.
    long iNumberTasksFinished; // total number of tasks that Ended since iSince
    long iNumberTasksFinishedPM; // number of tasks finished Per Minute
    long iNumberTasksFinishedPMPeak; // peak nbr tasks finished Per Minute
    // Starts from 0, like iNumberTasksSubmittedSR.
    long iNumberTasksFinishedSR = 0; // (internal) stream rate, the number of tasks finished since the last timerReset

    // Time and duration of the latest task end, kept separately for each outcome. The event's
    // iLoad carries the duration, and a negative value means failure; it is stored here as a
    // positive number.
    long iTimeLastTaskEndedOk;
    long iTimeLastTaskEndedFailed;
    long iDurationLastTaskEndedOk;
    long iDurationLastTaskEndedFailed;

    // Both are set by the oldest-waiting-queue-entry event: the sampled time from the event time
    // and the waiting value from the number it carries. The waiting value starts at -1 before any
    // such event and becomes 0 after a hard reset.
    long iTimeOldestNonStartedTaskSampled;
    long iTimeOldestNonStartedTaskWaiting = -1;
    // Workflow waiting and running counts. Initialisation events set them outright, later events
    // add deltas, and each count is floored at 0. The peaks only rise until a hard reset.
    long iNumberNonTopWFWaiting;
    long iNumberNonTopWFWaitingPeak;
    long iNumberTopWFWaiting;
    long iNumberTopWFWaitingPeak;
    long iNumberTopWFRunning;
    long iNumberTopWFRunningPeak;

    // This class does not count these three workflow event figures itself. They are copied from
    // the three-element array of a monitoring-info event.
    long iNumberWFEventsTotal;
    long iNumberWFEventsSubmittedPM; // number of WFEvents submitted Per Minute
    long iNumberWFEventsSubmittedPMPeak; // peak nbr WFEvents submitted Per Minute

    // taken from the queue system stopped/started events
    String iQueueSystemStoppedReason;

    // Each list is re-sorted by name after every insertion. They are read and written only under
    // the LD_TSummary monitor, which handleEvent, TChecker and the TSample constructor all take.
    ArrayList<TQueue> iQueues; // contains TQueue instances
    ArrayList<TNode> iNodes; // contains TNode instances
    ArrayList<TAEUsr> iAEUsrs; // contains TAEUsr instances

    // Null until setListener is called. Its callbacks run on the dispatcher thread, not on the
    // thread that called handleEvent.
    LD_ISummaryListener iListener;
    // Both threads exist only after setListener has been given a non-null listener. While
    // iDispatcher is null, handleEvent queues nothing, not even sample timestamps.
    TDispatcher iDispatcher;
    TChecker iChecker;
    // Created in the constructor, so sample listeners can register before a summary listener
    // exists. Samples are only produced once a dispatcher is running.
    TSampler iSampler;

/*
-----------------------------------------------------------------------------

              constructors and setters/inits

-----------------------------------------------------------------------------
*/

    /**
     * Basic constructor. Call setListener to start processing with a Listener
     */
    public LD_TSummary()
    {
        // Start of the counting period used by the totals and peaks. A hard reset moves it to the
        // reset time.
        iSince = System.currentTimeMillis();
        // create arrays used to cache information
        iQueues = new ArrayList<TQueue>(15);
        iNodes = new ArrayList<TNode>(15);
        iAEUsrs = new ArrayList<TAEUsr>(10);

        // Sample grid of 1000 ms: at most one snapshot per second of event time, and only while a
        // sample listener is registered.
        iSampler = new TSampler(1000);

    }

/*
-----------------------------------------------------------------------------

               Setter and getter functions

-----------------------------------------------------------------------------
 */

    /**
     * calling this method starts asynchronous processing
     * @param vListener The object that must be informed of any change of the variables. When there's no listener,
     *                  make sure to pass a null, this way the event queue will stop processing events.
     */
    public void setListener(LD_ISummaryListener vListener)
    {
        // A non-null listener starts a new dispatcher and a new checker. A null one stops the
        // existing pair, but iDispatcher keeps its reference, so later Submit calls are dropped
        // because that dispatcher's flag is cleared.
        iListener = vListener;
        if (iListener != null) {
            iDispatcher = new TDispatcher("TSummary-Dispatcher");
            iDispatcher.Start();
            iChecker = new TChecker("TSummary-Checker");
            iChecker.Start();
        } else {
            if (iDispatcher != null){
                // The dispatcher leaves its loop after its current poll, within 3 s. The checker's
                // Stop also wakes its 8 s wait, so it ends at once.
                iDispatcher.Stop();
                iChecker.Stop();
            }
        }
    }

/*
-----------------------------------------------------------------------------

                functions related to Shadow Sampling

-----------------------------------------------------------------------------
 */

    /**
     * add a listener for receiving asynchronous samples.
     * <br>A maximum of 2 listeners is supported atm.
     * @throws ArrayIndexOutOfBoundsException when there are already too many listeners.
     * @param listener the sample listener
     */
    public void addSampleListener(LD_ISummarySampleListener listener)
    {
        // Fills the first free slot of two and throws when both are taken. When no sampling cursor
        // is set yet, it also anchors the sample grid at the current time.
        iSampler.addSampleListener(listener);
    }

    /**
     * remove the listener
     * @param listener the sample listener to be removed.
     */
    @SuppressWarnings("unused")
    public void removeSampleListener(LD_ISummarySampleListener listener)
    {
            // If the listener sits in the first slot, the second moves down; the second slot is
            // then cleared. When no listener remains, the cursor resets so the next add re-anchors
            // the grid.
            iSampler.removeSampleListener(listener);
    }

    /**
     * remove the listeners
     */
    public void stopSampling()
    {
            // Clears both slots and the cursor, so the next listener added starts a new grid at
            // its own add time.
            iSampler.removeSampleListeners();
    }

    /**
     * calling this generates a sample.
     * @return the sample as a JSON object node
     */
    public JsonNode getSample(ObjectMapper mapper)
    {
        // Builds the snapshot on the caller's thread under the summary lock, apart from the
        // sampler and the dispatcher, and converts it at once to JSON with the given mapper.
        return new TSample(System.currentTimeMillis(),this).asJson(mapper);
    }

    // The same snapshot as an object, for code in this package that reads its fields directly.
    TSample getSample()
    {
        return new TSample(System.currentTimeMillis(),this);
    }

/*
-----------------------------------------------------------------------------

                  primary use functions-PM

-----------------------------------------------------------------------------
 */

    /**
     * Must be called by the caller exactly once per minute. Not at an interval,
     * but at a fixed time instance (like 00 seconds)
     */
    public void timerReset()
    {
        // Rolls the stream counters into the per-minute values. For example, 42 submissions since
        // the previous call become iNumberTasksSubmittedPM = 42, and the stream count restarts at
        // 0. A call at any other moment would make the PM values cover a span other than one
        // minute.
        iNumberTasksSubmittedPM = iNumberTasksSubmittedSR;
        iNumberTasksSubmittedSR = 0;
        iNumberTasksFinishedPM = iNumberTasksFinishedSR;
        iNumberTasksFinishedSR = 0;

        // Each completed minute is compared with the peak. Minutes of 42, 57 and then 30
        // submissions leave the submitted peak at 57.
        if (iNumberTasksSubmittedPM > iNumberTasksSubmittedPMPeak) {
            iNumberTasksSubmittedPMPeak = iNumberTasksSubmittedPM;
        }
        if (iNumberTasksFinishedPM > iNumberTasksFinishedPMPeak) {
            iNumberTasksFinishedPMPeak = iNumberTasksFinishedPM;
        }
        // Queues a running-tasks callback so the listener reads the fresh per-minute values.
        if (iDispatcher != null){
            iDispatcher.Submit(sWRTC); // whenRunningTasksChanged()
        }
    }

    // With vHard false (a sync event), it clears only the per-item peaks and totals on queues,
    // nodes and users. With vHard true (a reset event), it also restarts iSince and clears the
    // global times, totals and peaks. Current values such as running tasks, queue lengths,
    // workflow counts and the per-minute figures survive both kinds.
    private void reset(boolean vHard)
    {
        sLogger.info("reset (sync only={})", !vHard);
        for (TQueue aQueue : iQueues) {
            aQueue.reset();
        }
        for (TNode aNode : iNodes) {
            aNode.reset();
        }
        for (TAEUsr aUSR : iAEUsrs) {
            aUSR.reset();
        }

        // The hard part leaves the live counts alone, so the summary keeps reflecting work that is
        // still in progress.
        if (vHard){
            iSince = System.currentTimeMillis();
            iTimeLastTaskSubmitted = 0;
            iTimeLastTaskEndedOk = 0;
            iTimeLastTaskEndedFailed = 0;
            iDurationLastTaskEndedOk = 0;
            iDurationLastTaskEndedFailed = 0;
            iTimeOldestNonStartedTaskSampled = 0;
            iTimeOldestNonStartedTaskWaiting = 0;
            iNumberTasksSubmitted = 0;
            iNumberTasksFinished = 0;
            iNumberWFEventsTotal = 0;
            iNumberTasksRunningPeak = 0;
            iNumberTasksSubmittedPMPeak = 0;
            iNumberTasksFinishedPMPeak = 0;
            iNumberNonTopWFWaitingPeak = 0;
            iNumberTopWFWaitingPeak = 0;
            iNumberTopWFRunningPeak = 0;
            iQueueSystemStoppedReason = null;
        }

    }

/*
-----------------------------------------------------------------------------

               PROCESSING of Events / Monitoring Info

-----------------------------------------------------------------------------
 *
(non-Javadoc)
@see    LD_IEventListener#handleEvent(LD_TEvent)
 */

    @Override
    public void handleEvent(LD_TEvent theEvent)
    {
        // Stays null for events that need no callback: the oldest waiting entry, workflow-manager
        // configuration, reset, sync, an empty refused set and unknown types. Submit then drops
        // it, because ArrayBlockingQueue.offer rejects null with an exception that Submit
        // swallows.
        String aEventStrApp = null;
        // Every state change happens inside this lock, so TChecker and snapshots see whole
        // updates. Queuing happens after the lock is released, so a full dispatcher queue blocks
        // only the caller.
        synchronized (this) {
        // A plain load report copies time, CPU, load and threshold onto the node. That time is
        // what TChecker tests against its 40 s limit.
        if (theEvent.isLoad()) { // Load from assistant arrived
            TNode aNode = getCreateNode(theEvent.getHost());
            aEventStrApp = sWNC;
            aNode.iTime = theEvent.iTime;
            aNode.iCPU = theEvent.iCPU;
            aNode.iLoad = theEvent.iLoad;
            aNode.iThreshold = theEvent.iThreshold;
        } else if (theEvent.isLoadEx()) { // Load from assistant arrived, extended data
            TNode aNode = getCreateNode(theEvent.getHost());
            aEventStrApp = sWNC;
            aNode.iBaseLoad = theEvent.iCPU;
            aNode.iDQTasksMax.setValue(theEvent.iLoad.longValue());
        } else if (theEvent.isTaskStarted()) { // Assistant bumped a task
            TNode aNode = getCreateNode(theEvent.getHost());
            aEventStrApp = sWNC2;
            aNode.increment(); // increment will handle iTasksPeak
            iNumberTasksRunning.increment(1);
            if (iNumberTasksRunning.Value() > iNumberTasksRunningPeak) {
                iNumberTasksRunningPeak = iNumberTasksRunning.Value();
            }

        } else if (theEvent.isTaskEnded()) { // Assistant is finished
            ++iNumberTasksFinished;
            ++iNumberTasksFinishedSR;
            TNode aNode = getCreateNode(theEvent.getHost());
            aEventStrApp = sWNC2;
            // Per-node and global counts are lowered without a floor. A later reset-done event
            // rebuilds the global count from these per-node values.
            aNode.iTasks.increment(-1);
            iNumberTasksRunning.increment(-1);
            if (theEvent.iLoad != null) {
                long aDuration = theEvent.iLoad.longValue();
                // For example, iLoad -1500 records a failure lasting 1500, while 0 or any positive
                // value counts as a success of that length.
                if (aDuration < 0) { // failed
                    iTimeLastTaskEndedFailed = theEvent.iTime;
                    iDurationLastTaskEndedFailed = (0 - aDuration);
                } else {             // succeeded
                    iTimeLastTaskEndedOk = theEvent.iTime;
                    iDurationLastTaskEndedOk = aDuration;
                }
            }
        } else if (theEvent.isQueueEntryAdded() || theEvent.isTaskCreated()) { // QueueEntry created per Queue
            // Both kinds of event lengthen the queue and update the last-submitted time, but only
            // task-created counts toward the submitted totals.
            if (theEvent.isTaskCreated()) {
                ++iNumberTasksSubmitted;
                ++iNumberTasksSubmittedSR;
            }
            TQueue aQueue = getCreateQueue(theEvent.getQueue());
            aEventStrApp = sWQC;
            aQueue.iLength.increment(1);
            // The maximum tracks the longest length seen. Lengths of 3, 4 and then 2 leave it at 4
            // until a reset or an entries-per-queue event.
            if (aQueue.iLength.longValue() > aQueue.iMaxLength.longValue()) {
                aQueue.iMaxLength.setValue(aQueue.iLength.longValue());
            }
            iTimeLastTaskSubmitted = theEvent.iTime != null ? theEvent.iTime : System.currentTimeMillis();
        } else if (theEvent.isQueueEntryRemoved() || theEvent.isTaskRemoved()) { // QueueEntry removed per Queue
            // Removal shortens the queue without a floor and leaves its maximum as it is.
            TQueue aQueue = getCreateQueue(theEvent.getQueue());
            aEventStrApp = sWQC;
            aQueue.iLength.increment(-1);
        } else if (theEvent.isNonTopWFInitialisation()) {
            // For the workflow events the event's iTime field carries a count or a delta, not a
            // timestamp. Initialisation replaces the waiting count and leaves the peak alone.
            iNumberNonTopWFWaiting = theEvent.iTime;
            aEventStrApp = sWNC2;
        } else if (theEvent.isNonTopWFWaiting()) {
            iNumberNonTopWFWaiting += theEvent.iTime;
            aEventStrApp = sWNC2;
            // For example, waiting 2 with delta -3 gives -1, which is floored to 0. Delta +4 from
            // 2 gives 6, which raises the peak if it was lower.
            if (iNumberNonTopWFWaiting < 0) {
                iNumberNonTopWFWaiting = 0;
            } else if (iNumberNonTopWFWaiting > iNumberNonTopWFWaitingPeak) {
                iNumberNonTopWFWaitingPeak = iNumberNonTopWFWaiting;
            }
        } else if (theEvent.isTopWFInitialisation()) {
            // Sets the waiting count from iTime and the running count from the number in obj1.
            // Neither peak is touched.
            iNumberTopWFWaiting = theEvent.iTime;
            aEventStrApp = sWNC2;
            iNumberTopWFRunning = ((Number)theEvent.getObj1()).longValue();
        } else if (theEvent.isTopWFCanceledBS()) {
            // A cancel before start removes exactly one waiting workflow, floored at 0.
            iNumberTopWFWaiting -= 1;
            aEventStrApp = sWNC2;
            if (iNumberTopWFWaiting < 0) {
                iNumberTopWFWaiting = 0;
            }
        } else if (theEvent.isTopWFWaiting()) {
            iNumberTopWFWaiting += theEvent.iTime;
            aEventStrApp = sWNC2;
            if (iNumberTopWFWaiting < 0) {
                iNumberTopWFWaiting = 0;
            } else if (iNumberTopWFWaiting > iNumberTopWFWaitingPeak) {
                iNumberTopWFWaitingPeak = iNumberTopWFWaiting;
            }
            // A negative delta is treated as workflows moving from waiting to running. Running
            // rises by exactly one whatever the size of the delta, so a delta of -2 still adds
            // only 1.
            if (theEvent.iTime < 0) {
                iNumberTopWFRunning += 1;
                if (iNumberTopWFRunning > iNumberTopWFRunningPeak) {
                    iNumberTopWFRunningPeak = iNumberTopWFRunning;
                }
            }
        } else if (theEvent.isTopWFFinished()) {
            // One finished workflow lowers the running count by one, floored at 0.
            iNumberTopWFRunning -= 1;
            aEventStrApp = sWNC2;
            if (iNumberTopWFRunning < 0) {
                iNumberTopWFRunning = 0;
            }
        } else if (theEvent.isMonitoringInfo1()) {
            Number[] aValues = (Number[])theEvent.getObj1(); // 0:total, 1:PM, 2:PM-Peak
            aEventStrApp = sWNC2;
            // The three values replace the fields as given, peak included; no peak is computed
            // here.
            iNumberWFEventsTotal = aValues[0].longValue();
            iNumberWFEventsSubmittedPM = aValues[1].longValue();
            iNumberWFEventsSubmittedPMPeak = aValues[2].longValue();
        } else if (theEvent.isQueueSystemStopped() || theEvent.isQueueSystemStarted()) {
            // Stopped and started events both store the event's queue field. A started event
            // therefore overwrites the stored reason with whatever that field carries.
            iQueueSystemStoppedReason = theEvent.getQueue();
            aEventStrApp = sWQC;
        } else if (theEvent.isNesterStarted()) {
            TNode aNode = getCreateNode(theEvent.getHost());
            aEventStrApp = sWNC;
            // Nester sessions are counted apart from tasks. An end lowers the live count and
            // raises the running total; viewer sessions below follow the same pattern.
            aNode.iNestSessions.increment(1); // not counted in Tasks!!
        } else if (theEvent.isNesterEnded()) {
            TNode aNode = getCreateNode(theEvent.getHost());
            aEventStrApp = sWNC;
            aNode.iNestSessions.increment(-1);
            aNode.iTotalNestSessions.increment(1);
        } else if (theEvent.isViewerStarted()) {
            TNode aNode = getCreateNode(theEvent.getHost());
            aEventStrApp = sWNC;
            aNode.iViewSessions.increment(1);
        } else if (theEvent.isViewerEnded()) {
            TNode aNode = getCreateNode(theEvent.getHost());
            aEventStrApp = sWNC;
            aNode.iViewSessions.increment(-1);
            aNode.iTotalViewSessions.increment(1);
        } else if (theEvent.isTasksPerNode()) {
            // The per-node snapshot events overwrite the live count with the event's iCPU instead
            // of adding to it. Peaks and totals are left as they were.
            TNode aNode = getCreateNode(theEvent.getHost());
            aEventStrApp = sWNC;
            aNode.iTasks.setValue(theEvent.iCPU.longValue());
        } else if (theEvent.isNestersPerNode()) {
            TNode aNode = getCreateNode(theEvent.getHost());
            aEventStrApp = sWNC;
            aNode.iNestSessions.setValue(theEvent.iCPU.longValue());
        } else if (theEvent.isEntriesPerQueue()) {
            // A full count sets the length and also drops the maximum to that length. For example,
            // a length of 2 after a maximum of 9 leaves both at 2.
            TQueue aQueue = getCreateQueue(theEvent.getQueue());
            aEventStrApp = sWQC;
            aQueue.iLength.setValue(theEvent.iCPU.longValue());
            aQueue.iMaxLength.setValue(aQueue.iLength.longValue());
        } else if (theEvent.isQueueRunLimitChanged()) {
            // A changed run limit is stored as given. The dynamic-load event forces 0, which
            // setRunLimit renders as dynamic.
            TQueue aQueue = getCreateQueue(theEvent.getQueue());
            aEventStrApp = sWQC;
            aQueue.setRunLimit(theEvent.iCPU.longValue());
        } else if (theEvent.isQueueDynamicLoad()) {
            TQueue aQueue = getCreateQueue(theEvent.getQueue());
            aEventStrApp = sWQC;
            aQueue.setRunLimit(0);
        } else if (theEvent.isQueueRatioChanged()) {
            TQueue aQueue = getCreateQueue(theEvent.getQueue());
            aEventStrApp = sWQC;
            // setRatio keeps the value only when it is a String; anything else clears the ratio.
            aQueue.setRatio(theEvent.getObj1());
        } else if (theEvent.isOldestWaitingQueueEntry()) {
            // The event time and the waiting value are stored together; no callback tag is set.
            iTimeOldestNonStartedTaskSampled = theEvent.iTime;
            iTimeOldestNonStartedTaskWaiting = ((Number)theEvent.getObj1()).longValue();
        } else if (theEvent.isClearAEUsers()) {
            // Clearing keeps every entry in the list with a count of 0, and each keeps its
            // maximum.
            aEventStrApp = sWUC;
            for (TAEUsr aUsr : iAEUsrs) {
                aUsr.iNbr.setValue(0);
            }
        } else if (theEvent.isAEUsersPerApp()) {
            aEventStrApp = sWUC;
            // 1. clear existing counts
            for (TAEUsr aUsr : iAEUsrs) {
                aUsr.iNbr.setValue(0);
            }
            // 2. create and set new counts
            Map vUserCounts = (Map)theEvent.getObj1();
            // Keys are cast to String and values to Number. A null map only zeroes the counts.
            Set aSet = vUserCounts != null ? vUserCounts.keySet() : null;
            if (aSet != null){
                for (Object aApp : aSet) {
                    Number aNbr = (Number)vUserCounts.get(aApp);
                    TAEUsr aUsr = getCreateAEUsr((String)aApp);
                    aUsr.iNbr.setValue(aNbr.longValue());
                    if (aUsr.iNbr.longValue() > aUsr.iMax.longValue()) {
                        aUsr.iMax.setValue(aUsr.iNbr.longValue());
                    }
                }
            }
        } else if (theEvent.isLicFlbspilot()) {
            iLicFlbspilot.setValue(theEvent.iCPU.longValue());
            aEventStrApp = sWCTC;
        } else if (theEvent.isLicFlconctasks()) {
            iLicFlconctasks.setValue(theEvent.iCPU.longValue());
            aEventStrApp = sWCTC;
        } else if (theEvent.isTMFlconctasks()) {
            iTMFlconctasks.setValue(theEvent.iCPU.longValue());
            aEventStrApp = sWCTC;
        } else if (theEvent.isQFlconctasks()) {
            iQFlconctasks.setValue(theEvent.iCPU.longValue());
            aEventStrApp = sWCTC;
        } else if (theEvent.isSDQFlconctasks()) {
            iSDQFlconctasks.setValue(theEvent.iCPU.longValue());
            aEventStrApp = sWCTC;
        } else if (theEvent.isWFMgrCfg()) {
            Map aCfg = (Map)theEvent.getObj1();
            // Threads and access level are read unconditionally. The cache size and the start date
            // are applied only when present, otherwise they keep their earlier values.
            iWFMgrEngineThreads.setValue(((Number)aCfg.get("wfengine.threads")).intValue());
            iWFMgrDBAccessLvl.setValue(((Number)aCfg.get("db.accesslvl")).intValue());
            Number aWFCache = (Number)aCfg.get("wfengine.wfcache");
            if (aWFCache != null){
                iWFMgrEngineWFCache.setValue(aWFCache.intValue());
            }
            Date aSince = (Date)aCfg.get("wfengine.since");
            if (aSince != null){
                // Each event formats with its own SimpleDateFormat instance in the default time
                // zone.
                iWFMgrEngineSince = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(aSince);
            }

        } else if (theEvent.isPotentialAssistant()) {
            // Registers the host as a node and changes nothing else. It appears in samples with
            // default values until a load report arrives.
            getCreateNode(theEvent.getHost());
            aEventStrApp = sWNC;
        } else if (theEvent.isRefusedAssistants()) {
            // Every named assistant is flagged as refused, and created first if it is new. Nothing
            // in this class ever clears the flag.
            Set aAssistants = (Set)theEvent.getObj1();
            for (Object aaAssistant : aAssistants) {
                TNode aNode = getCreateNode((String)aaAssistant);
                aEventStrApp = sWNC;
                aNode.iRefused = true;
            }
        } else if (theEvent.isResetDone()) {
            // Rebuilds the global running count as the sum of per-node tasks, so nodes with 2, 0
            // and 3 give 5. The running peak is left unchanged.
            iNumberTasksRunning.setValue(0);
            aEventStrApp = sWNC2;
            for (TNode aNode : iNodes) {
                iNumberTasksRunning.increment(aNode.iTasks.intValue());
            }
        } else if (theEvent.isReset()) {
            reset(true);
        } else if (theEvent.isSync()) {
            reset(false);
        }
        }

        if (iDispatcher != null){
            // The sample timestamp is queued before the change tag, so the dispatcher builds the
            // snapshot first. The snapshot shows the state at the moment it is dequeued and is
            // labelled with the grid time, not the event time. A result of 0 means no sample is
            // due.
            long aSampleTime = iSampler.takeSampleTime(theEvent.iTime != null ? theEvent.iTime : System.currentTimeMillis());
            if (aSampleTime > 0){
                iDispatcher.Submit(aSampleTime);
            }
            iDispatcher.Submit(aEventStrApp);
        }
    }

    // Case-insensitive linear search. A new queue is appended and the list is re-sorted, so
    // creating a queue costs a sort while a lookup costs a scan.
    private TQueue getCreateQueue(String vQueue)
    {
        for (TQueue aQueue : iQueues) {
            if (aQueue.iNam.equalsIgnoreCase(vQueue)) {
                return aQueue;
            }
        }
        TQueue aQueue = new TQueue(vQueue);
        iQueues.add(aQueue);
        Collections.sort(iQueues, new TQComparator());

        return aQueue;
    }

    // Returns null for a null or empty host and creates no entry. Otherwise it finds or creates
    // the node the same way queues are handled.
    private TNode getCreateNode(String vAssistant)
    {
        if (vAssistant != null && vAssistant.length() > 0) {
            for (TNode aNode : iNodes) {
                if (aNode.iNam.equalsIgnoreCase(vAssistant)) {
                    return aNode;
                }
            }
            TNode aNode = new TNode(vAssistant);
            iNodes.add(aNode);
            Collections.sort(iNodes, new TNComparator());
            return aNode;
        }
        return null;
    }

    // Finds or creates the user entry for an application, matching names ignoring case.
    private TAEUsr getCreateAEUsr(String vApp)
    {
        for (TAEUsr aUsr : iAEUsrs) {
            if (aUsr.iApp.equalsIgnoreCase(vApp)) {
                return aUsr;
            }
        }
        TAEUsr aUsr = new TAEUsr(vApp);
        iAEUsrs.add(aUsr);
        Collections.sort(iAEUsrs, new TUComparator());

        return aUsr;
    }

/*
-----------------------------------------------------------------------------

                  helper classes TQueue / TNode / TAEUsr

-----------------------------------------------------------------------------

$ ---------------------------------------------------------------------------
$ TQueue
$ ---------------------------------------------------------------------------

--------------------------------------------------------------------------- */

    static class TQueue
    {
        /**
         * Name as first seen; later events whose names differ only in case reuse this entry.
         */
        String iNam;
        BG_TUInt32 iLength = new BG_TUInt32(0); // current number of items in the queue
        BG_TUInt32 iMaxLength = new BG_TUInt32(0); // peak number of items in the queue
// run limit <= 0 means dynamic load
        BG_TUInt32 iRunLimit = new BG_TUInt32(0);
        /**
         * Display form of the run limit, recomputed by every setRunLimit call.
         */
        String iRunLimitS;
        String iRatio;

        /**
         * A new queue starts with run limit 0, so it shows as dynamic, or as empty for the queue
         * named TASKS.
         */
        private TQueue(String vNam)
        {
            iNam = vNam;
            setRunLimit(0);
        }

        private void setRunLimit(long vRunLimit)
        {
            iRunLimit.setValue(vRunLimit);
            // For example, 5 gives "5". Zero or less gives "" for a queue named TASKS in any case,
            // and "Dynamic" for any other queue.
            iRunLimitS = (vRunLimit <= 0) ? (("TASKS".equalsIgnoreCase(iNam))? "" : "Dynamic") : Long.toString(vRunLimit);
        }

        private void setRatio(Object vRatios)
        {
            iRatio = null;
            if (vRatios != null && (vRatios instanceof String)){
                iRatio = (String)vRatios;
            }
        }

        /**
         * Clears only the peak, and keeps the live length, run limit and ratio.
         */
        private void reset()
        {
            iMaxLength.setValue(0);
        }
    }

    // Plain copy of one queue taken for a TSample. It exports the numeric run limit, not the
    // display string.
    public static class TQueueSample
    {
        static final String sRatioNone = "-";

        public String iNam;
        public long iLength; // current number of items in the queue
        long iMaxLength; // peak number of items in the queue
// <= 0 => dynamic
        long iRunLimit;
// null is written as "-"
        String iRatio;

        private TQueueSample(TQueue vQueue){
            iNam = vQueue.iNam;
            iLength = vQueue.iLength.longValue();
            iMaxLength = vQueue.iMaxLength.longValue();
            iRunLimit = vQueue.iRunLimit.longValue();
            iRatio = vQueue.iRatio;
        }

        /**
         * Writes the queue into the given JSON object under fixed keys. Consumers read these
         * names, so renaming them changes the output format.
         */
        void fillNode(ObjectNode vNode)
        {
            vNode.put("Name", iNam);
            vNode.put("Length", iLength);
            vNode.put("MaxLength", iMaxLength);
            vNode.put("RunLimit", iRunLimit);
            vNode.put("Ratio", iRatio == null ? sRatioNone : iRatio);
        }

    }

/*
$ ---------------------------------------------------------------------------
$ TNode
$ ---------------------------------------------------------------------------

on this level we cache states for the assistants

--------------------------------------------------------------------------- */

    static class TNode
    {
        /**
         * Assistant host name as first seen; matching is case-insensitive.
         */
        String iNam;
// collector listener properties
        boolean iReceivingLoad = true;
        /**
         * iReceivingLoad is maintained by TChecker; iRefused is set only by a refused-assistants
         * event.
         */
        boolean iRefused = false;

        /**
         * Both come from extended load reports.
         */
        BG_TUInt32 iDQTasksMax = new BG_TUInt32(0);
        Double iBaseLoad = 0.0;

// collector meta properties, state dependent
        Long iTime = 0L;
        /**
         * Time of the last plain load report. It is 0 for a node created by any other event, so
         * TChecker marks that node stale on its next pass. CPU, load and threshold start at -1
         * until a report arrives.
         */
        Double iCPU = -1.0;
        Double iLoad = -1.0;
        Double iThreshold = -1.0;

        /**
         * Live counts and their cumulative totals. TChecker zeroes the live counts of stale nodes,
         * and reset clears the peak and the totals.
         */
        BG_TUInt32 iTasks = new BG_TUInt32(0);
        BG_TUInt32 iTasksPeak = new BG_TUInt32(0); // peak value significant in the context of iSince
        BG_TUInt32 iTotalTasks = new BG_TUInt32(0);
        BG_TUInt32 iNestSessions = new BG_TUInt32(0);
        BG_TUInt32 iTotalNestSessions = new BG_TUInt32(0);
        BG_TUInt32 iViewSessions = new BG_TUInt32(0);
        BG_TUInt32 iTotalViewSessions = new BG_TUInt32(0);


        private TNode(String vNam)
        {
            iNam= vNam;
        }

        /**
         * Adds one running task and one to the total, and raises the peak when the live count
         * passes it.
         */
        private void increment()
        {
            iTasks.increment(1);
            iTotalTasks.increment(1);
            if(iTasks.Value() > iTasksPeak.Value()){
                iTasksPeak.setValue(iTasks.Value());
            }
        }

        /**
         * Clears only the peak and the totals; live counts are kept.
         */
        private void reset()
        {
            iTasksPeak.setValue(0);
            iTotalTasks.setValue(0);
            iTotalNestSessions.setValue(0L);
            iTotalViewSessions.setValue(0L);
        }
    }

    // Plain copy of one node taken for a TSample. iReceivingLoad and iBaseLoad are not copied.
    public static class TNodeSample
    {
        String iNam;
// collector listener properties
        boolean iRefused = false;

// collector meta properties, state dependent
        long iTime = 0L;
        Double iCPU = -1.0;
        Double iLoad = -1.0;
        Double iThreshold = -1.0;

        long iTasks;
        long iTasksPeak; // peak value significant in the context of iSince
        int iDQTasksMax;
        long iTotalTasks;
        public long iNestSessions;
        long iTotalNestSessions;
        public long iViewSessions;
        long iTotalViewSessions;

        private TNodeSample(TNode vNode)
        {
            iNam = vNode.iNam;
            iRefused = vNode.iRefused;

            iTime = vNode.iTime;
            iCPU = vNode.iCPU;
            iLoad = vNode.iLoad;
            iThreshold = vNode.iThreshold;

            iTasks = vNode.iTasks.longValue();
            iTasksPeak = vNode.iTasksPeak.longValue();
            iDQTasksMax = vNode.iDQTasksMax.intValue();
            iTotalTasks = vNode.iTotalTasks.longValue();
            iNestSessions = vNode.iNestSessions.longValue();
            iTotalNestSessions = vNode.iTotalNestSessions.longValue();
            iViewSessions = vNode.iViewSessions.longValue();
            iTotalViewSessions = vNode.iTotalViewSessions.longValue();
        }

        /**
         * Time is written as the raw millisecond value of the node's last load report.
         */
        void fillNode(ObjectNode vNode)
        {
            vNode.put("Name", iNam);
            vNode.put("Refused", iRefused);
            vNode.put("Time", iTime);
            vNode.put("DQTasksMax", iDQTasksMax);
            vNode.put("CPU", iCPU);
            vNode.put("Load", iLoad);
            vNode.put("Threshold", iThreshold);
            vNode.put("Tasks", iTasks);
            vNode.put("TasksPeak", iTasksPeak);
            vNode.put("TotalTasks", iTotalTasks);
            vNode.put("NestSessions", iNestSessions);
            vNode.put("TotalNestSessions", iTotalNestSessions);
            vNode.put("ViewSessions", iViewSessions);
            vNode.put("TotalViewSessions", iTotalViewSessions);
        }

    }

/*
$ ---------------------------------------------------------------------------
$ TAEUsr - the number of users per Application
$ ---------------------------------------------------------------------------

--------------------------------------------------------------------------- */

    static class TAEUsr
    {
        /**
         * iApp is the lookup key; iAppCleaned is the name used in samples.
         */
        String iApp;
        String iAppCleaned;
        BG_TUInt32 iNbr = new BG_TUInt32(0);
        BG_TUInt32 iMax = new BG_TUInt32(0);

        /**
         * The cleaned name replaces commas and newlines with underscores. For example, "a,b\nc"
         * becomes "a_b_c".
         */
        private TAEUsr(String vApp)
        {
            iApp = vApp;
            iAppCleaned = iApp.replace(',', '_');
            iAppCleaned = iAppCleaned.replace('\n','_');
        }

        /**
         * Package-level constructor that starts with the given count and maximum instead of zero.
         */
        TAEUsr(String vApp, int vNbr, int vMax)
        {
            this(vApp);
            iNbr = new BG_TUInt32(vNbr);
            iMax = new BG_TUInt32(vMax);
        }

        /**
         * Clears only the maximum; the current count is kept.
         */
        private void reset()
        {
            iMax.setValue(0);
        }

    }

    // Copy of one user entry. iApp holds the cleaned name, not the lookup key.
    public static class TAEUsrSample
    {
        public String iApp;
        public long iNbr;
        @SuppressWarnings("unused")
        long iMax;

        private TAEUsrSample(TAEUsr vUsr)
        {
            iApp = vUsr.iAppCleaned;
            iNbr = vUsr.iNbr.longValue();
            iMax = vUsr.iMax.longValue();
        }

        /**
         * Reuses the Length and MaxLength keys of the queue format for the count and the maximum.
         */
        void fillNode(ObjectNode vNode)
        {
            vNode.put("App", iApp);
            vNode.put("Length", iNbr);
            vNode.put("MaxLength", iMax);
        }

    }


/*
$ ---------------------------------------------------------------------------
$ TDispatcher
$ ---------------------------------------------------------------------------

--------------------------------------------------------------------------- */

    private class TDispatcher implements Runnable
    {

        private String iName; // thread name
        /**
         * Carries change tags as Strings and sample timestamps as Longs, and is drained by run.
         */
        private ArrayBlockingQueue<Object> iQueue;
        private Thread iThread;
        /**
         * Cleared by Stop and checked by Submit and by the run loop.
         */
        private boolean iContinue;

        private TDispatcher(String vName)
        {
            iContinue = true;
            iName = vName;
            // With room for 50 items, a lagging dispatcher makes Submit block its caller for up to
            // 10 s per item, then log the failure and drop that item.
            iQueue = new ArrayBlockingQueue<Object>(50); // 50 items capacity
        }

        void Submit(Object vString)
        {
            // Holding the queue's monitor during offer makes concurrent submitters wait behind one
            // blocked offer. After Stop, items are dropped silently.
            synchronized(iQueue) {
                if (iContinue) {
                    try {
                        if (!iQueue.offer(vString, 10, TimeUnit.SECONDS)) { // waits up to 10s for free space
                            sLogger.error("Problem adding into queue.");
                        }
                    }

                    catch (Exception ignore) {
                    }
                }
            }
        }

        void Start()
        {
            // Starts at most one thread, and only before Stop. It is a daemon thread, so it does
            // not keep the JVM running.
            if (iContinue && iThread == null) {
                iThread = new Thread(this, iName);
                iThread.setDaemon(true);
                iThread.start();
            }
        }

        void Stop()
        {
            iContinue = false;
            // The thread will be aware of it within 3s
        }

        @Override
        public void run()
        {
            // The 3 s poll timeout is what lets the loop notice Stop when no items arrive.
            while(iContinue){
                try {
                    String aPoll = null;
                    Object aObj = iQueue.poll(3, TimeUnit.SECONDS);
                    if (aObj != null){
                        if (sWNC.equals(aObj)){ // whenNodesChanged()
                            iListener.whenNodesChanged(LD_TSummary.this);
                        } else if (sWNC2.equals(aObj)){ // whenNodesChanged() + whenRunningTasksChanged()
                            iListener.whenNodesChanged(LD_TSummary.this);
                            iListener.whenRunningTasksChanged(LD_TSummary.this);
                        } else if (sWQC.equals(aObj)){ // whenQueuesChanged()
                            iListener.whenQueuesChanged(LD_TSummary.this);
                        } else if (sWUC.equals(aObj)){ // whenUsersChanged()
                            iListener.whenUsersChanged(LD_TSummary.this);
                        } else if (sWRTC.equals(aObj)){ // whenRunningTasksChanged()
                            iListener.whenRunningTasksChanged(LD_TSummary.this);
                        } else if (sWCTC.equals(aObj)){ // whenConcurrentTasksChanged()
                            iListener.whenConcurrentTasksChanged(LD_TSummary.this);
                        } else {
                            // we'll receive here only some Long - a TimeStamp!
                            long aTime = ((Number)aObj).longValue();
                            iSampler.whenSampleGenerated(new TSample(aTime,LD_TSummary.this));
                        }
                    }
                } catch (Exception e) {
                    // A failing callback or cast is logged, and the loop carries on with the next
                    // item.
                    sLogger.error("Problem processing summary-changed event.",e);
                }
            }
            // Clearing the reference lets Start create a thread again only if the flag were still
            // set, which Stop prevents.
            iThread = null;
            sLogger.info("TDispatcher stopped.");
        }
    }

/*
-----------------------------------------------------------------------------
 */

    private class TChecker implements Runnable
    {
        private String iName; // thread name
        private Thread iThread;
        private boolean iContinue;
        /**
         * Value written into the CPU and load of a stale node.
         */
        private Double iNoLoad = 100.0;

        /**
         * Monitor for the timed wait; Stop notifies it so the thread does not sleep out the full 8
         * s.
         */
        private Object iSync = new Object();

        private TChecker(String vName)
        {
            iContinue = true;
            iName = vName;
        }

        void Stop()
        {
            // The flag is cleared before the notify, so the woken thread sees it and skips the
            // scan.
            iContinue = false;
            synchronized(iSync){
                iSync.notifyAll();
            }
        }

        void Start()
        {
            if (iContinue && iThread == null) {
                iThread = new Thread(this, iName);
                iThread.setDaemon(true);
                iThread.start();
            }
        }

        public void run()
        {
            long aTime;
            while(iContinue){
                try {
                    synchronized(iSync){
                        // The wait can also end early on a notify or a spurious wakeup, in which
                        // case the scan just runs sooner.
                        iSync.wait(8000);
                    }
                    if (iContinue){
                        aTime = System.currentTimeMillis();
                        synchronized (LD_TSummary.this) {
                        for (TNode aNode : iNodes) {
                            // For example, at now = 100000, a node last reported at 55000 is 45000
                            // ms old, more than 40000, so it is marked stale. One reported at
                            // 70000 is marked as receiving. Stale nodes keep their peaks and
                            // totals, and only their live counts are zeroed.
                            if ((aTime - aNode.iTime) > 40000L){ //NO_MONITORING
                                aNode.iReceivingLoad = false;
                                aNode.iCPU = iNoLoad;
                                aNode.iLoad = iNoLoad;
                                aNode.iTasks.setValue(0);
                                aNode.iNestSessions.setValue(0);
                                aNode.iViewSessions.setValue(0);
                            } else {
                                aNode.iReceivingLoad = true;
                            }
                        }
                        }
                    }
                } catch (Exception e) {
                    sLogger.error("Problem.",e);
                }
            }
            iThread = null;
            sLogger.info("TChecker stopped.");
        }
    }


/*
$ ---------------------------------------------------------------------------
$ TSample - just a snapshot of the summary info
$ ---------------------------------------------------------------------------

--------------------------------------------------------------------------- */

    public static class TSample
    {
        /**
         * Grid time from the sampler, or the wall clock when built through getSample.
         */
        public long iSampledAt;

        long iSince;

        long iTimeLastTaskSubmitted;
        long iNumberTasksRunning;
        long iNumberTasksRunningPeak;
        long iNumberTasksSubmitted;
        long iNumberTasksSubmittedPM;
        long iNumberTasksSubmittedPMPeak;
        long iNumberTasksFinished;
        long iNumberTasksFinishedPM;
        long iNumberTasksFinishedPMPeak;

        long iLicFlbspilot; // reported as MaxConnections

        long iLicFlconctasks; // license limit of Concurrent Tasks
        long iTMFlconctasks; // overall pool limit of Concurrent Tasks
        long iQFlconctasks; // queue limit of Concurrent Tasks
        long iSDQFlconctasks; // special queue limit of Concurrent Tasks

        int iWFMgrEngineThreads;
        int iWFMgrEngineWFCache;
        int iWFMgrDBAccessLvl;
        String iWFMgrEngineSince;

        long iTimeLastTaskEndedOk;
        long iTimeLastTaskEndedFailed;
        long iDurationLastTaskEndedOk;
        long iDurationLastTaskEndedFailed;
        long iNumberNonTopWFWaiting;
        long iNumberNonTopWFWaitingPeak;
        long iNumberTopWFWaiting;
        long iNumberTopWFWaitingPeak;
        long iNumberTopWFRunning;
        long iNumberTopWFRunningPeak;
        long iNumberWFEventsTotal;
        long iNumberWFEventsSubmittedPM; // number of WFEvents submitted Per Minute
        long iNumberWFEventsSubmittedPMPeak; // peak nbr WFEvents submitted Per Minute

        public long iTimeOldestNonStartedTaskSampled;
        public long iTimeOldestNonStartedTaskWaiting;

        public ArrayList<TQueueSample> iQueues;
        public ArrayList<TNodeSample> iNodes;
        public ArrayList<TAEUsrSample> iAEUsrs;

        /**
         * Copies every field and list under the owner's monitor, so a snapshot never mixes values
         * from before and after one handleEvent update.
         */
        private TSample(long vSampledAt, LD_TSummary vOwner)
        {
            iSampledAt = vSampledAt;
            synchronized (vOwner) {

            iSince = vOwner.iSince;
            iTimeLastTaskSubmitted = vOwner.iTimeLastTaskSubmitted;
            iTimeLastTaskEndedOk = vOwner.iTimeLastTaskEndedOk;
            iDurationLastTaskEndedOk = vOwner.iDurationLastTaskEndedOk;
            iTimeLastTaskEndedFailed = vOwner.iTimeLastTaskEndedFailed;
            iDurationLastTaskEndedFailed = vOwner.iDurationLastTaskEndedFailed;
            iTimeOldestNonStartedTaskSampled = vOwner.iTimeOldestNonStartedTaskSampled;
            iTimeOldestNonStartedTaskWaiting = vOwner.iTimeOldestNonStartedTaskWaiting;

            iNumberTasksRunning = vOwner.iNumberTasksRunning.longValue();
            iNumberTasksRunningPeak = vOwner.iNumberTasksRunningPeak;
            iNumberTasksSubmitted = vOwner.iNumberTasksSubmitted;
            iNumberTasksSubmittedPM = vOwner.iNumberTasksSubmittedPM;
            iNumberTasksSubmittedPMPeak = vOwner.iNumberTasksSubmittedPMPeak;
            iNumberTasksFinished = vOwner.iNumberTasksFinished;
            iNumberTasksFinishedPM = vOwner.iNumberTasksFinishedPM;
            iNumberTasksFinishedPMPeak = vOwner.iNumberTasksFinishedPMPeak;

            iNumberNonTopWFWaiting = vOwner.iNumberNonTopWFWaiting;
            iNumberNonTopWFWaitingPeak = vOwner.iNumberNonTopWFWaitingPeak;
            iNumberTopWFWaiting = vOwner.iNumberTopWFWaiting;
            iNumberTopWFWaitingPeak = vOwner.iNumberTopWFWaitingPeak;
            iNumberTopWFRunning = vOwner.iNumberTopWFRunning;
            iNumberTopWFRunningPeak = vOwner.iNumberTopWFRunningPeak;

            iNumberWFEventsTotal = vOwner.iNumberWFEventsTotal;
            iNumberWFEventsSubmittedPM = vOwner.iNumberWFEventsSubmittedPM; // number of WFEvents submitted Per Minute
            iNumberWFEventsSubmittedPMPeak = vOwner.iNumberWFEventsSubmittedPMPeak; // peak nbr WFEvents submitted Per Minute


            iLicFlbspilot = vOwner.iLicFlbspilot.longValue();
            iLicFlconctasks = vOwner.iLicFlconctasks.longValue();
            iTMFlconctasks = vOwner.iTMFlconctasks.longValue();
            iQFlconctasks = vOwner.iQFlconctasks.longValue();
            iSDQFlconctasks = vOwner.iSDQFlconctasks.longValue();

            iWFMgrEngineSince = vOwner.iWFMgrEngineSince;
            iWFMgrEngineThreads = vOwner.iWFMgrEngineThreads.intValue();
            iWFMgrEngineWFCache = vOwner.iWFMgrEngineWFCache.intValue();
            iWFMgrDBAccessLvl = vOwner.iWFMgrDBAccessLvl.intValue();

            // Each list is sized one above the owner's current count.
            iQueues = new ArrayList<TQueueSample>(vOwner.iQueues.size()+1);
            iNodes = new ArrayList<TNodeSample>(vOwner.iNodes.size()+1);
            iAEUsrs = new ArrayList<TAEUsrSample>(vOwner.iAEUsrs.size()+1);

            for (TNode aNode : vOwner.iNodes) {
                iNodes.add(new TNodeSample(aNode));
            }
            for (TQueue aQueue : vOwner.iQueues) {
                iQueues.add(new TQueueSample(aQueue));
            }
            for (TAEUsr aUsr: vOwner.iAEUsrs) {
                iAEUsrs.add(new TAEUsrSample(aUsr));
            }
            }
        }

        /**
         * Builds one JSON object: the scalar fields first, then the Queues, Nodes and Connections
         * arrays in the owner's sorted order. Users appear under Connections, and iLicFlbspilot
         * under MaxConnections.
         */
        private JsonNode asJson(ObjectMapper vMapper)
        {
            ObjectNode aNode = vMapper.createObjectNode();

            aNode.put("TimeStamp", iSampledAt);
            aNode.put("Since", iSince);

            aNode.put("TimeLastTaskSubmitted", iTimeLastTaskSubmitted);
            aNode.put("TimeLastTaskEndedOk", iTimeLastTaskEndedOk);
            aNode.put("DurationLastTaskEndedOk", iDurationLastTaskEndedOk);
            aNode.put("TimeLastTaskEndedFailed", iTimeLastTaskEndedFailed);
            aNode.put("TimeOldestNonStartedTaskSampled", iTimeOldestNonStartedTaskSampled);
            aNode.put("TimeOldestNonStartedTaskWaiting", iTimeOldestNonStartedTaskWaiting);
            aNode.put("DurationLastTaskEndedFailed", iDurationLastTaskEndedFailed);

            aNode.put("NumberOfRunningTasks", iNumberTasksRunning);
            aNode.put("NumberOfSubmittedTasks", iNumberTasksSubmitted);
            aNode.put("NumberOfSubmittedTasksPM", iNumberTasksSubmittedPM);
            aNode.put("NumberOfSubmittedTasksPMPeak", iNumberTasksSubmittedPMPeak);
            aNode.put("NumberOfFinishedTasks", iNumberTasksFinished);
            aNode.put("NumberOfFinishedTasksPM", iNumberTasksFinishedPM);
            aNode.put("NumberOfFinishedTasksPMPeak", iNumberTasksFinishedPMPeak);

            aNode.put("NumberOfNonTopWFsWaiting", iNumberNonTopWFWaiting);
            aNode.put("NumberOfNonTopWFsWaitingPeak", iNumberNonTopWFWaitingPeak);
            aNode.put("NumberOfTopWFsWaiting", iNumberTopWFWaiting);
            aNode.put("NumberOfTopWFsWaitingPeak", iNumberTopWFWaitingPeak);
            aNode.put("NumberOfTopWFsRunning", iNumberTopWFRunning);
            aNode.put("NumberOfTopWFsRunningPeak", iNumberTopWFRunningPeak);

            aNode.put("NumberWFEventsTotal", iNumberWFEventsTotal);
            aNode.put("NumberWFEventsSubmittedPM", iNumberWFEventsSubmittedPM);
            aNode.put("NumberWFEventsSubmittedPMPeak", iNumberWFEventsSubmittedPMPeak);

            aNode.put("MaxConnections", iLicFlbspilot);
            aNode.put("ConcurrentTasks-License", iLicFlconctasks);
            aNode.put("ConcurrentTasks-OverallLimit", iTMFlconctasks);
            aNode.put("ConcurrentTasks-QueueLimit", iQFlconctasks);
            aNode.put("ConcurrentTasks-AssDQueLimit", iSDQFlconctasks);

            aNode.put("WFMgr-EngineThreads", iWFMgrEngineThreads);
            aNode.put("WFMgr-EngineWFCache", iWFMgrEngineWFCache);
            aNode.put("WFMgr-DBAccessLvl", iWFMgrDBAccessLvl);
            aNode.put("WFMgr-Since", iWFMgrEngineSince);

            ArrayNode aQAN = aNode.putArray("Queues");
            for (TQueueSample aQueue : iQueues) {
                aQueue.fillNode(aQAN.addObject());
            }

            ArrayNode aNAN = aNode.putArray("Nodes");
            for (TNodeSample aNd : iNodes) {
                aNd.fillNode(aNAN.addObject());
            }

            ArrayNode aUAN = aNode.putArray("Connections");
            for (TAEUsrSample aUsr : iAEUsrs) {
                aUsr.fillNode(aUAN.addObject());
            }

            return aNode;
        }

    }

/*
$ ---------------------------------------------------------------------------
$ The Sampler
$
$ Receives TSample instances and forwards them to the Listener
$ ---------------------------------------------------------------------------
*/

    private class TSampler
    {

        /**
         * Two fixed slots; the first is always filled before the second.
         */
        LD_ISummarySampleListener iSampleListeners[];
        /**
         * iTim1 is the anchor time set when a listener is added, iInterval is the grid step, and
         * iNxt is the next due grid time, with 0 meaning not yet started.
         */
        long iTim1;
        long iInterval;
        long iNxt;

        TSampler(long vInterval)
        {
            iNxt = 0;
            iInterval = vInterval;
            iSampleListeners = new LD_ISummarySampleListener[2];
        }

        void addSampleListener(LD_ISummarySampleListener vListener)
        {
            // Fills the first free slot, so a third add throws until a slot is freed.
            if (iSampleListeners[0] == null){
                iSampleListeners[0] = vListener;
            } else if (iSampleListeners[1] == null){
                iSampleListeners[1] = vListener;
            } else {
                throw new ArrayIndexOutOfBoundsException("max 2 listeners supported");
            }

            // Anchors only while the cursor is unset. A re-add after all listeners were removed
            // therefore starts a new grid.
            if (iNxt == 0) {
                iTim1 = System.currentTimeMillis();
            }
        }

        void removeSampleListener(LD_ISummarySampleListener vListener)
        {
            if (iSampleListeners[0] == vListener){
                iSampleListeners[0] = iSampleListeners[1];
            }
            iSampleListeners[1] = null;

            // With no listener left, the cursor resets, so the next add re-anchors the grid.
            if (iSampleListeners[0] == null){
                iNxt = 0;
            }
        }

        void removeSampleListeners()
        {
            for (int ix = 0; ix<iSampleListeners.length; ix++){
                iSampleListeners[ix] = null;
            }
            iNxt = 0;
        }

        /**
         * Returns the sample time to record, or 0 for no sample. Example with the anchor at 10000
         * and the interval at 1000: an event at 12500 returns 10000 and moves the cursor to 13000.
         * An event at 12800 then returns 0. An event at 16200 returns 13000 and moves the cursor
         * to 17000, so 14000 to 16000 are never sampled. An event exactly at the cursor returns it
         * and advances the cursor by one interval, so a second event at that time returns 0. At most one
         * sample is requested per event.
         */
        long takeSampleTime(long vTime)
        {
            if (iSampleListeners[0] == null) {
                return 0; // no listener, no sample
            } else if (vTime < iNxt) {
                return 0; // this event is still "before"
            }

            // On the first due event the cursor jumps to the anchor, which can lie before the
            // event time.
            if (iNxt <= 0 ) {
                iNxt = iTim1; // move the "anchor" at the first occasion
            }
            long aReturn = iNxt;
            // After a long gap the loop steps once per missed interval. An hour without events at
            // 1000 ms means 3600 steps, and only one sample is returned.
            while (iNxt <= vTime) {
                // advance the cursor with n * iInterval
                iNxt += iInterval;
            }
            return aReturn;
        }

        void whenSampleGenerated(TSample vSample) {
            // Each slot is read once into a local, so a listener removed between the null check
            // and the call is still called, never a null.
            LD_ISummarySampleListener aListener0 = iSampleListeners[0];
            LD_ISummarySampleListener aListener1 = iSampleListeners[1];
            if (aListener0 != null){
                aListener0.whenNewSample(vSample);
            }
            if (aListener1 != null){
                aListener1.whenNewSample(vSample);
            }
        }
    }

}
