/*
 * Computes element status asynchronously after a transaction commits, using one background worker
 * per job. askStatus and askCallback only record requests in UpdateInfo's per-job status queues.
 * Because the service is registered as a transaction Synchronization in start, afterCompletion
 * hands each job's queued collection to that job's RetrieverThread on commit, creating the worker
 * if none exists or the existing one has retired. Each worker drains a duplicate-free,
 * insertion-ordered queue: it runs callbacks directly and sends status elements, after a short
 * delay, to getStatus, which dispatches by type to one of four retriever beans created in start. A
 * worker left idle for sIdleInterval stops and removes itself from iQueues, while stop, abort and
 * flush act on the live workers; getService finds the registered instance through an MBean proxy
 * named by OBJECT_NAME.
 */
package com.dorviza.print.fasttrack.server.services;

import com.dorviza.print.fasttrack.server.entity.PageSlotLayerUtil;
import com.dorviza.print.fasttrack.server.entity.PageUtil;
import com.dorviza.print.fasttrack.server.entity.PlateUtil;
import com.dorviza.print.fasttrack.server.entity.ProofFileSetUtil;
import com.dorviza.print.fasttrack.server.entity.ProofPageUtil;
import com.dorviza.print.fasttrack.server.interfaces.Status;
import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;
import com.dorviza.print.fasttrack.server.session.retriever.PageStatusRetrieverServiceLocal;
import com.dorviza.print.fasttrack.server.session.retriever.PageStatusRetrieverServiceUtil;
import com.dorviza.print.fasttrack.server.session.retriever.PagelistStatusRetrieverServiceLocal;
import com.dorviza.print.fasttrack.server.session.retriever.PagelistStatusRetrieverServiceUtil;
import com.dorviza.print.fasttrack.server.session.retriever.PlateStatusRetrieverServiceLocal;
import com.dorviza.print.fasttrack.server.session.retriever.PlateStatusRetrieverServiceUtil;
import com.dorviza.print.fasttrack.server.session.retriever.ProofStatusRetrieverServiceLocal;
import com.dorviza.print.fasttrack.server.session.retriever.ProofStatusRetrieverServiceUtil;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.transaction.Synchronization;

import org.jboss.logging.Logger;
import org.jboss.mx.util.MBeanProxy;

public class StatusRetrieverService implements StatusRetrieverServiceMBean,Synchronization {
    protected static final Logger logger = Logger.getLogger(StatusRetrieverService.class.getName());

    /**
     * Passed to UpdateInfo.setMaxMessageDelay while a worker is running; the worker resets it to 0
     * when it exits.
     */
    private static final int sMaxDelay = 500;
    /**
     * Minimum time in milliseconds between enqueueing a status element and computing its status.
     */
    private static final int sMinDelay = 100;
    /**
     * Milliseconds a worker may wait on an empty queue before stopping itself; isRetired uses the
     * same limit.
     */
    private static final int sIdleInterval = 60000;

    /**
     * Work item that the job's worker runs by calling proceed instead of computing a status; it is
     * queued through askCallback.
     */
    public static interface CallbackQueueElement {
        void proceed();
    }

    /**
     * One requested status computation; equality covers job, type and id only, so the worker's
     * LinkedHashSet drops a request that is already pending.
     */
    public static class QueueElement {
        private String iJobId = null;
        private String iElementType = null;
        private String iElementId = null;
        private long iTimestamp;

        public QueueElement(String aJobId, String aElementType, String aElementId) {
            iJobId = aJobId;
            iElementType = aElementType;
            iElementId = aElementId;
            // -1 means no due time, so sleep computes a negative wait and returns at once.
            iTimestamp = -1;
        }

        public String getJobId() {
            return iJobId;
        }

        public String getElementId() {
            return iElementId;
        }

        public String getElementType() {
            return iElementType;
        }

        public boolean equals(Object e) {
            boolean result = true;

            if (e == null | (!(e instanceof QueueElement)))
                return false;

            QueueElement ie = (QueueElement)e;

            result = result & (getJobId() == null ? ie.getJobId() == null : getJobId().equals(ie.getJobId()));
            result = result & (getElementType() == null ? ie.getElementType() == null : getElementType().equals(ie.getElementType()));
            result = result & (getElementId() == null ? ie.getElementId() == null : getElementId().equals(ie.getElementId()));

            return result;
        }

        /**
         * Sums the three field hashes, matching equals; the timestamp is excluded, as it is in
         * equals.
         */
        public int hashCode() {
            int result = 0;

            result += (iJobId != null ? iJobId.hashCode() : 0);
            result += (iElementType != null ? iElementType.hashCode() : 0);
            result += (iElementId != null ? iElementId.hashCode() : 0);

            return result;
        }

        public void setDelay(long aMilis) {
            iTimestamp = System.currentTimeMillis() + aMilis;
        }

        /**
         * Blocks until the due time set by setDelay; an interrupt from stopThread surfaces here as
         * InterruptedException and ends the worker loop.
         */
        public void sleep() throws InterruptedException {
            long d = iTimestamp - System.currentTimeMillis();
            if (d>0) {
                logger.trace("Status computation delayed for " + d + "ms");
                Thread.sleep(d);
            }
        }
    }

    /**
     * Inner class so it can call the enclosing service's getStatus and removeWorker. iQueue also
     * serves as the lock guarding iQueue, iTimestamp and iBusy.
     */
    public class RetrieverThread extends Thread {
        private String iJobId;
        private LinkedHashSet iQueue;
        /**
         * Start of the current idle period; remaining counts down from here.
         */
        private long iTimestamp;
        private boolean iBusy;
        /**
         * Volatile because stopThread sets it from another thread while run reads it.
         */
        volatile boolean iStop = false;

        /**
         * Sets the flag before interrupting, so the catch in the wait loop sees iStop true and
         * rethrows instead of waiting again.
         */
        public void stopThread() {
            iStop = true;
            if (this.isAlive()) {
                this.interrupt();
            }
        }

        public RetrieverThread(String aJobId) {
            super();
            iJobId = aJobId;
            iQueue = new LinkedHashSet();
            iTimestamp = System.currentTimeMillis();
        }

        /**
         * Caller must hold the iQueue lock; for example, a timestamp set 10000 ms ago leaves 60000
         * - 10000 = 50000 ms.
         */
        private long remaining() {
            assert (Thread.holdsLock(iQueue));
            return (sIdleInterval - (System.currentTimeMillis()-iTimestamp));
        }

        /**
         * Retired means not busy and idle past the interval; otherwise the call resets the idle
         * clock, giving the worker a fresh interval to receive the elements getOrCreateWorker is
         * about to enqueue.
         */
        public boolean isRetired() {
            synchronized (iQueue) {
                if (!iBusy && remaining()<=0) {
                    return true;
                }
                else {
                    iTimestamp = System.currentTimeMillis();
                    return false;
                }
            }
        }

        public boolean isBusy() {
            synchronized (iQueue) {
                return iBusy;
            }
        }

        /**
         * Adds only elements not already pending, so a duplicate keeps its original position and
         * due time. Each new QueueElement is given a due time sMinDelay from now, while callbacks
         * get no delay. The passed collection is emptied afterwards.
         */
        public void enqueue(Collection c) {
            synchronized (iQueue) {
                for (Iterator it = c.iterator();it.hasNext();) {
                    Object o = it.next();
                    if (!iQueue.contains(o)) {
                        if (o instanceof QueueElement) {
                            ((QueueElement)o).setDelay(sMinDelay);
                        }
                        iQueue.add(o);
                    }
                }
                // Wakes the worker if it is blocked in iQueue.wait.
                iQueue.notifyAll();
            }
            c.clear(); // don't interleave with synchronization on iQueue!
        }

        public void run() {
            try {
                logger.debug("Retriever thread for job " + iJobId + " started.");
                UpdateInfo.setMaxMessageDelay(sMaxDelay);
                while (true) {
                    Object e = null;
                    synchronized (iQueue) {
                        // Restarts the idle clock on every pass, so idle time counts from the end
                        // of the last processed element.
                        iTimestamp = System.currentTimeMillis();
                        iBusy = false;
                        // wait for idle time, but don't react to interruption unless iStop==true
                        while (iQueue.isEmpty()) {
                            try {
                                long r = remaining();
                                if (r>0) {
                                    // Waking from a notify or a timeout loops back to re-check the
                                    // queue and the remaining time.
                                    iQueue.wait(r);
                                }
                                else {
                                    // The idle interval ran out with nothing queued, so the worker
                                    // marks itself stopped and leaves by the same path as
                                    // stopThread.
                                    iStop = true;
                                    throw new InterruptedException();
                                }
                            }
                            catch (InterruptedException ie) {
                                if (iStop)
                                    throw ie;
                            }
                        }
                        // Catches a stop request that arrived while the queue was not empty; the
                        // remaining elements are not processed.
                        if (iStop)
                            throw new InterruptedException();
                        // Takes the oldest pending element, because LinkedHashSet iterates in
                        // insertion order.
                        Iterator it = iQueue.iterator();
                        e = it.next();
                        it.remove();
                        // Set under the same lock as the removal, so isRetired and isBusy never
                        // see the worker as idle while it holds an element.
                        iBusy = true;
                    }
                    // The element is processed outside the lock, so enqueue is not blocked during
                    // slow status lookups.
                    if (e instanceof CallbackQueueElement) {
                        ((CallbackQueueElement)e).proceed();
                    }
                    else {
                        StatusRetrieverService.QueueElement qe = (QueueElement)e;
                        qe.sleep();
                        try {
                            long start = System.currentTimeMillis();
                            // The result is only logged; getStatus itself catches lookup failures
                            // and returns null.
                            Status status = StatusRetrieverService.this.getStatus(qe.getJobId(), qe.getElementType(), qe.getElementId());
                            logger.trace("  status for "+qe.getElementType()+" "+qe.getElementId()+" is "+status);
                            logger.trace("  -- "+qe.getElementType()+" status retrieved in " + (System.currentTimeMillis()-start) + " ms");
                        }
                        catch (Exception exc) {
                            // stop if this was an Interrupted exception, otherwise log and continue
                            if (exc instanceof InterruptedException)
                                throw exc;
                            logger.warn("Unable to retrieve status: "+exc.getMessage());
                        }
                    }
                }
            }
            catch (InterruptedException exc) {
                logger.debug("Retriever thread for job " + iJobId + " stopped.");
            }
            catch (Exception e) {
                logger.error("Retriever thread for job " + iJobId + " stopped due to the error:" + e.getMessage(), e);
            }
            // Runs after either kind of exit. removeWorker checks identity because
            // getOrCreateWorker may already have registered a replacement for this job.
            removeWorker(iJobId, this);
            UpdateInfo.setMaxMessageDelay(0);
        }
    }

    /**
     * Maps job id to its worker. Compound check-then-act steps synchronize on this table.
     */
    private Hashtable<String,RetrieverThread> iQueues = new Hashtable<String,RetrieverThread>();

    private PageStatusRetrieverServiceLocal iPageStatusRetriever = null;
    private PagelistStatusRetrieverServiceLocal iPagelistStatusRetriever = null;
    private ProofStatusRetrieverServiceLocal iProofStatusRetriever = null;
    private PlateStatusRetrieverServiceLocal iPlateStatusRetriever = null;

    /**
     * Sets the static OBJECT_NAME that getService relies on, so it stays null until an instance
     * has been constructed.
     */
    public StatusRetrieverService() {
        try {
            OBJECT_NAME = new ObjectName("fasttrack:service=StatusRetrieverService");
        } catch (Exception e) {
            logger.error("Unable to create object name.",e);
        }
    }

    /**
     * Unregisters first so later commits no longer reach afterCompletion. Each worker is only
     * signalled here and exits on its own; its removeWorker call then finds the map already
     * cleared.
     */
    public void stop() throws RemoteException {
    	try {
    		UpdateInfo.removeSyncListener(this);
	        synchronized (iQueues) {
	            for (java.util.Iterator i = iQueues.values().iterator();i.hasNext();) {
                    RetrieverThread t = (RetrieverThread)i.next();
                    t.stopThread();
                }
                iQueues.clear();
            }
            logger.debug("Status retriever service stopped.");
    	}
    	catch (Exception ex) {
    		logger.error("Unable to stop status retriever.",ex);
    	}
    }

    /**
     * Creates the four beans used by getStatus. If any creation throws, the exception is logged
     * and the remaining beans and the sync listener are never set up.
     */
    public void start() throws RemoteException {
        try {
            iPageStatusRetriever = PageStatusRetrieverServiceUtil.getLocalHome().create();
            iPagelistStatusRetriever = PagelistStatusRetrieverServiceUtil.getLocalHome().create();
            iProofStatusRetriever = ProofStatusRetrieverServiceUtil.getLocalHome().create();
            iPlateStatusRetriever = PlateStatusRetrieverServiceUtil.getLocalHome().create();

            logger.debug("Status retriever service started.");
        	
            // Registered last so afterCompletion never dispatches work before the retriever beans
            // exist.
            UpdateInfo.addSyncListener(this); // after initialization, before any status can be asked
        }
        catch (Exception e) {
    		logger.error("Unable to start status retriever.",e);
        }
    }
    
    /**
     * Dispatches on the type string, loads the entity by primary key and passes it to the matching
     * retriever. A ProofPage is resolved to its ProofFileSet, so the set's status is computed.
     * Unknown types return null, and so does any exception, such as a missing entity; exceptions
     * are logged as warnings rather than thrown.
     */
    public Status getStatus(String aJobId, String aElementType, String aElementId) throws RemoteException {
        try {
            logger.trace("Getting "+aElementType+" status for "+aElementId);
            if ("Page".equals(aElementType)) {
                return iPageStatusRetriever.getPageStatusLocal(aJobId, PageUtil.getLocalHome().findByPrimaryKey(aElementId));
            }
            else if ("PageSlotLayer".equals(aElementType)) {
                return iPagelistStatusRetriever.getPageSlotLayerStatusLocal(aJobId, PageSlotLayerUtil.getLocalHome().findByPrimaryKey(aElementId));
            }
            else if ("Plate".equals(aElementType)) {
                return iPlateStatusRetriever.getPlateStatusLocal(aJobId,  PlateUtil.getLocalHome().findByPrimaryKey(aElementId));
            }
            else if ("ProofFileSet".equals(aElementType)) {
                return iProofStatusRetriever.getProofFileSetStatusLocal(aJobId, ProofFileSetUtil.getLocalHome().findByPrimaryKey(aElementId), null);
            }
            else if ("ProofPage".equals(aElementType)) {
            	return iProofStatusRetriever.getProofFileSetStatusLocal(aJobId, ProofPageUtil.getLocalHome().findByPrimaryKey(aElementId).getTheProofFileSet(), null);
            }
        }
        catch (Exception e) {
            logger.warn("Unable to retrieve status for " + aElementType + " (id=" + aElementId + ")"
            		+ ", reason:"+e.getMessage());
        }
        return null;
    }

    /**
     * Only records the request in UpdateInfo's per-job queue; nothing is computed until
     * afterCompletion hands that queue to a worker.
     */
    private void askStatusNoCheck(String aJobId, String aElementType, String aElementId) throws RemoteException {
        UpdateInfo.addToStatusQueue(aJobId, aElementType, aElementId);
    }

	public void beforeCompletion() {}

    /**
     * Control has returned to the caller of a user transaction 
     * (javax.transaction.UserTransaction). Typically happens after
     * a transaction commit.
     * 
     * @param aStatus transaction status
     * @see javax.transaction.Synchronization#afterCompletion(int)
     */
	public void afterCompletion(int aStatus) {
		// For any status other than committed, the queued requests are not dispatched here.
		if (aStatus == javax.transaction.Status.STATUS_COMMITTED) {
			for (Iterator it = UpdateInfo.getStatusQueues().entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry)it.next();
				// Gets one worker per job key; enqueue then empties that job's collection inside
				// UpdateInfo.
				RetrieverThread rt = getOrCreateWorker((String)e.getKey());
				rt.enqueue((Collection)e.getValue());
			}
		}
	}

	/**
	 * Holding the iQueues lock keeps two concurrent commits from starting two workers for one job.
	 * A retired worker is replaced and left to exit by itself. The new thread runs as a
	 * minimum-priority daemon, so it does not keep the JVM alive.
	 */
	private RetrieverThread getOrCreateWorker(String aJobId) {
		synchronized (iQueues) {
			RetrieverThread t = iQueues.get(aJobId);
			if (t == null || t.isRetired()) {
				t = new RetrieverThread(aJobId);
				t.setPriority(Thread.MIN_PRIORITY);
				t.setDaemon(true);
				t.start();
				iQueues.put(aJobId, t);
			}
            return t;
        }
	}
	
	private void removeWorker(String aJobId, RetrieverThread aThread) {
		synchronized (iQueues) {
			if (iQueues.get(aJobId) == aThread)
				iQueues.remove(aJobId);
		}
	}
	
	/**
	 * Polls every 10 seconds while the job's worker is busy and returns at once if there is no
	 * worker. isBusy is also false briefly at the top of each loop pass, so queued elements may
	 * remain when this returns.
	 */
	public void flush(String aJobId) {
		try {
			RetrieverThread rt = iQueues.get(aJobId);
			while (rt != null && rt.isBusy()) {
				Thread.sleep(10000); // sleep until worker is done
			}
		} catch (InterruptedException e) {
			logger.warn("Caught Exception while flushing.");
			e.printStackTrace();
			// Restores the interrupt flag cleared by the caught InterruptedException.
			Thread.currentThread().interrupt();
		}
	}

    /**
     * The callback is queued the same way as status requests and runs on the job's worker, in
     * order with them, after commit.
     */
    public void askCallback(String aJobId, StatusRetrieverService.CallbackQueueElement aElement) throws RemoteException {
        UpdateInfo.addToStatusQueue(aJobId, aElement);
    }
    
    /**
     * Computes the status of the specified object asynchronously, 
     * once the transaction has been committed,
     * avoiding duplicate status computation in response to dependent status changes.
     * 
     * @param aJobId the job to which status has been modified
     * @param aElementType the type of the modified status-aware entity
     * @param aElementId id of the modified status-aware entity
     * @throws RemoteException 
     */
    public void askStatus(String aJobId, String aElementType, String aElementId) throws RemoteException {
        // Only these four types are queued and anything else is silently ignored, including
        // ProofPage even though getStatus handles it.
        if (!("Page".equals(aElementType) ||
                "PageSlotLayer".equals(aElementType) ||
                "Plate".equals(aElementType) ||
                "ProofFileSet".equals(aElementType))) {
            return;
        }
        askStatusNoCheck(aJobId, aElementType, aElementId);
    }

	/**
	 * Bulk variant -- items have to be of type {@link java.lang.String}
	 * These are considered ID's of aElementType-type objects 
	 * 
	 * @param aJobId the job to which status has been modified
     * @param aElementType the type of the modified status-aware entity
	 * @param aElementCollection collection of ID's of aElementType instances
	 * @throws RemoteException
	 */
    public void askStatus(String aJobId, String aElementType, Collection aElementCollection) throws RemoteException {
        if (!("Page".equals(aElementType) ||
                "PageSlotLayer".equals(aElementType) ||
                "Plate".equals(aElementType) ||
                "ProofFileSet".equals(aElementType))) {
            return;
        }
        // A null or empty collection is a no-op.
        if (aElementCollection == null || aElementCollection.isEmpty())
        	return;
        for (Iterator it = aElementCollection.iterator(); it.hasNext(); ) {
        	// Each item is cast to String, so a non-String item throws ClassCastException after
        	// the earlier items have already been queued.
        	askStatusNoCheck(aJobId, aElementType, (String)it.next());
        }
    }
    
    /**
     * Stops the job's worker and drops its pending elements. The worker removes its own map entry
     * when it exits.
     */
    public void abort(String aJobId) {
        synchronized (iQueues) {
            RetrieverThread rt = iQueues.get(aJobId);
            if (rt != null)
                rt.stopThread();
        }
    }
    
    /**
     * Returns an instance of the status retriever service that is registered with the JBoss server
     * in which the caller is running.
     * 
     * @return proxy for the status retriever service
     * @throws RemoteException if the service could not be located
     */
    public static StatusRetrieverServiceMBean getService() throws RemoteException {
        try {
            // Uses the first MBean server found. An empty list throws an exception that is
            // rethrown as RemoteException below.
            List l = MBeanServerFactory.findMBeanServer(null);
            MBeanServer s = (MBeanServer)l.get(0);
            return (StatusRetrieverServiceMBean)MBeanProxy.get(StatusRetrieverServiceMBean.class, 
                                                      OBJECT_NAME,
                                                      s);
        } catch (Exception e) {
           if (e instanceof RemoteException)
               throw (RemoteException)e;
           throw new RemoteException("Unable to locate status retriever service",e);
        }
    }

    /**
     * Assigned by the constructor; getService passes it as the proxy's object name.
     */
    public static ObjectName OBJECT_NAME=null;
}
