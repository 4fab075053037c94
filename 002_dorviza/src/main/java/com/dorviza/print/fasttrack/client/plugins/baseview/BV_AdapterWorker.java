/*
 * Runs a daemon thread that applies queued change sets to a table adapter one at a time, in
 * arrival order, through updateCache. Any Exception on that path, including the interrupt raised
 * by resync, drops all pending requests and calls recreateCache instead. The rebuild repeats while
 * resyncs keep interrupting it, and afterwards threads blocked in resyncAndWait are woken. enqueue
 * is the producer side and shares the queue monitor with run.
 */
package com.dorviza.print.fasttrack.client.plugins.baseview;

import com.dorviza.print.fasttrack.client.JobModel.JM_Log;

import java.util.Hashtable;
import java.util.LinkedList;

public class BV_AdapterWorker extends Thread {
    private BV_TableAdapter iTarget;
    private LinkedList<Request> iQueue;
    // true if a resync is requested
    private volatile boolean iInterrupted = false;
    // true if the thread must stop
    private volatile boolean iStop = false;
    /**
     * Monitor on which resyncAndWait blocks; run notifies it after each full rebuild.
     */
    private Object iSync = new Object();

    public BV_AdapterWorker(BV_TableAdapter aAdapter) {
        iTarget = aAdapter;
        iQueue = new LinkedList<>();

        setDaemon(true);
        setName("Worker-" + iTarget.getClass().getSimpleName());
    }

    public void stopThread() {
        iStop = true;
        interrupt();
    }

    @Override
    public void run() {
        Request lRequest;
        // iStop is only checked at the top of each pass; the interrupt from stopThread can wake a
        // waiting worker, which then runs the rebuild in the catch block before this check ends
        // the loop.
        while (!iStop) {
            try {
                synchronized (iQueue) {
                    if (iQueue.isEmpty()) {
                        // wait releases the queue lock so enqueue can add and notify; an interrupt
                        // here throws InterruptedException and leads to the rebuild below.
                        iQueue.wait();
                    }
                    lRequest = iQueue.removeFirst();
                }

                // Runs outside the queue lock, so enqueue is not blocked while a cache update is
                // in progress.
                iTarget.updateCache(lRequest.iCreated, lRequest.iUpdated, lRequest.iRemoved, lRequest.iClosure, lRequest.iVersion);

                // An interrupt only throws when the thread blocks, so the flag set by resync makes
                // a resync that arrives during updateCache still lead to a rebuild.
                if (iInterrupted) {
                    throw new InterruptedException();
                }
            } catch (Exception e) {
                // UnsupportedException and interrupts are expected ways into the rebuild and are
                // not logged; any other exception is logged at debug level first.
                if (!(e instanceof BV_AdapterWorker.UnsupportedException) &&
                    !(e instanceof InterruptedException)) {
                    JM_Log.debug(getName() + " " + e.getMessage(), e);
                }

                // reset
                boolean lInterrupted = false;
                // A resync during recreateCache sets lInterrupted, so another rebuild starts
                // rather than the resync being lost.
                do {
                    lInterrupted = false;
                    iInterrupted = false;

                    // empty the update queue and force a full-rebuild
                    synchronized (iQueue) {
                        // Pending incremental requests are discarded; only requests enqueued after
                        // this point are applied after the rebuild.
                        iQueue.clear();
                    }

                    try {
                        JM_Log.debug("full cache rebuild in " + getName());

                        iTarget.recreateCache();

                        if (iInterrupted) {
                            throw new InterruptedException();
                        }
                    } catch (InterruptedException ex) {
                        // Other rebuild failures are logged and end the loop without a retry.
                        lInterrupted = true;
                    } catch (Exception ex) {
                        JM_Log.error(ex.getMessage(), ex);
                    }
                } while (lInterrupted);

                // wake-up all waiting threads
                synchronized (iSync) {
                    // Notified after every rebuild, whatever triggered it, so resyncAndWait also
                    // returns after a rebuild caused by a failed update.
                    iSync.notifyAll();
                }
            }
        }
    }

    public void resync() {
        JM_Log.debug("resync " + getName());

        iInterrupted = true;
        // The interrupt breaks the worker out of a queue wait; the flag covers the case where it
        // is busy in updateCache or recreateCache.
        interrupt();
    }

    public void resyncAndWait() throws InterruptedException {
        // resync runs while holding iSync, and run needs that monitor for notifyAll, so the
        // notification cannot happen before this thread is waiting.
        synchronized (iSync) {
            resync();
            iSync.wait();
        }
    }

    public void enqueue(Hashtable aCreated, Hashtable aUpdated, Hashtable aRemoved, Hashtable aClosure, int version) {
        JM_Log.debug("request enqueued in " + getName());
        Request lRequest = new Request(aCreated, aUpdated, aRemoved, aClosure, version);
        synchronized (iQueue) {
            iQueue.add(lRequest);
            // Wakes the worker if it is blocked on an empty queue.
            iQueue.notify();
        }
    }

    /**
     * The run loop treats this like an interrupt: it triggers a full rebuild without being logged.
     */
    public static class UnsupportedException extends Exception {
        public UnsupportedException() {
            super("Unsupported");
        }
    }

    /**
     * One change set as passed to enqueue; the four tables and the version are handed unchanged to
     * updateCache.
     */
    private static class Request {
        public Hashtable iCreated;
        public Hashtable iUpdated;
        public Hashtable iRemoved;
        public Hashtable iClosure;
        public int iVersion;

        public Request(Hashtable aCreated, Hashtable aUpdated, Hashtable aRemoved, Hashtable aClosure, int aVersion) {
            iCreated = aCreated;
            iUpdated = aUpdated;
            iRemoved = aRemoved;
            iClosure = aClosure;
            iVersion = aVersion;
        }
    }
}
