package com.dorviza.print.fasttrack.server.jboss;

import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.session.warehouse.SerializationToolBoxServiceBean;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.Transaction;

import org.jboss.ejb.plugins.AbstractInterceptor;
import org.jboss.invocation.Invocation;
import org.jboss.logging.Logger;

/**
 * This interceptor serializes transactional session bean calls per job: a call whose first argument is a job id
 * waits until the other transactions of that job have completed, unless it is made from the running thread
 * or the method is flagged as reentrant.
 *
 */
public class JobSerializationInterceptor extends AbstractInterceptor {

    private static Logger log = Logger.getLogger(JobSerializationInterceptor.class.getName());
    protected String iEjbName;

    // Grace period before scheduling next session, needed so a blocking session can do some more work
    public static final long TRANSACTION_BLOCKING_TIMEOUT = 10 * 1000;
    // Time until next check if another session can be scheduled
    public static final long TRANSACTION_WAIT_INTERVAL = 5 * 1000;
    // if waiting transactions how long before they too can be scheduled
    public static final long TRANSACTION_WAIT_IGNORE = 10 * 1000;
    // Time in ms after which the running transactions of a job are rolled back when others are waiting
    public static final long TRANSACTION_DEADLINE = 10 * 60 * 1000;
    // Name of the block method in the serialization tool box
    public static final String BLOCKING_METHOD = "SerializationToolBoxService.block";

    /**
     * Maps a job id to its JobInfo. Every read or change of the map is made while holding its
     * monitor.
     */
    private static Hashtable sTxForJob = new Hashtable();
    private static HashSet sReentrants = new HashSet();

    // Beans and bean methods that may run reentrant while another transaction holds the job
    static HashSet reentrantInclusive = new HashSet();

    static {
        reentrantInclusive.add("SerializationToolBoxService.executeReentrant");
        reentrantInclusive.add("PlateManagerService.getBarCodeForPlate");
        reentrantInclusive.add("PageStatusRetrieverService.getAllPagesInfo");
        reentrantInclusive.add("PagelistStatusRetrieverService.getImpositions");
        reentrantInclusive.add("PageStatusRetrieverService.getPageInfo");
        reentrantInclusive.add("PagelistStatusRetrieverService.suggestNewImpositionName");
        reentrantInclusive.add("PagelistStatusRetrieverService.suggestNewBookName");
        reentrantInclusive.add("UseCaseManagerService.retrieveJobInks");
        reentrantInclusive.add("UseCaseManagerService.getUseCase");
        reentrantInclusive.add("UseCaseManagerService.getVariantInk");
        reentrantInclusive.add("JobParameterManagerService.getJobParameter");
        reentrantInclusive.add("PageStatusRetrieverService.getPageStatusLocal");
        reentrantInclusive.add("PagelistStatusRetrieverService.getPageSlotLayerStatusLocal");
        reentrantInclusive.add("PlateStatusRetrieverService.getPlateStatusLocal");
        reentrantInclusive.add("ProofStatusRetrieverService.getProofFileSetStatusLocal");
        reentrantInclusive.add("JobLoggingService.addLogEvent");
        reentrantInclusive.add("PagelistManagerService.getTicketsForUpdateImpFile");
        reentrantInclusive.add("PagelistManagerService.setImpositionFile");
        reentrantInclusive.add("PagelistManagerService.setImpositionUpToDate");
        reentrantInclusive.add("JobManagerService.getTicketsForUpdateImpFiles");
        reentrantInclusive.add("FileManagerService.getUrl");
        reentrantInclusive.add("FileManagerService.getJobIdFromUrl");
        reentrantInclusive.add("TaskRetrieverService.getControlledTaskNames");
        reentrantInclusive.add("TaskLauncherService.launchSdbSync");
        reentrantInclusive.add("TaskRetrieverService.getTaskCategories");
        reentrantInclusive.add("PagelistManagerService.debugUpdateImpFileStatusToString");
        reentrantInclusive.add("TaskLauncherService.launchTickets");
        reentrantInclusive.add("JobManagerService.removeJob");
        reentrantInclusive.add("JobManagerService.getJobParamsToStore");
        reentrantInclusive.add("ThumbnailRetrieverService");
        reentrantInclusive.add("ThumbnailProxyService");
        reentrantInclusive.add("EntityConvertorService");
        reentrantInclusive.add("UpdateEventPublisherService");
        reentrantInclusive.add("IMP2WCRSplitterService");
        reentrantInclusive.add("FastTrack2PDFService");
        reentrantInclusive.add("JobReportService");
        reentrantInclusive.add("FastTrack2JDFService");
        reentrantInclusive.add("SelectionConverterService");
        reentrantInclusive.add("SWFTHandlerService");

    }

    /**
     * Starts the interceptor and remembers the name of the intercepted bean
     *
     * @throws Exception when starting fails
     */
    public void create() throws Exception {
        super.start();
        // The bean name prefixes every key looked up in reentrantInclusive and compared with
        // BLOCKING_METHOD.
        iEjbName = getContainer().getBeanMetaData().getEjbName();
    }// create


    /*
    * Intercept session beans and decides which one can run
    *
    * - Stores the list of job specific session beans
    *
    */
    public Object invoke(Invocation inv) throws Exception {
        // Get invoked method
        String lMethodName = inv.getMethod() == null ? "(null)" : inv.getMethod().getName();
        // The key has the form "EjbName.method" and is compared with BLOCKING_METHOD. A null
        // method gives "EjbName.(null)".
        final String fullMethodName = iEjbName + "." + lMethodName;

        // Get current transaction
        Transaction tx = inv.getTransaction();

        // Let non-transactional calls proceed
        if (tx == null) {
            log.trace("No Tx for " + fullMethodName);
            return getNext().invoke(inv);
        }

        // Special case 1: if transaction is reentrant, continue also
        //  but beware, these transactions are not scheduled so if
        //  someone else in the meantime is scheduled, they won't be waiting for this thread
        boolean lReentrant;
        synchronized (sReentrants) {
            lReentrant = sReentrants.contains(tx);
        }
        if (lReentrant) {
            log.trace("Reentrant " + fullMethodName + " in " + tx);
            return getNext().invoke(inv);
        }

        // No job id as first argument, let the invocation proceed as reentrant
        if (inv.getArguments().length == 0 || inv.getArguments()[0] == null || !(inv.getArguments()[0] instanceof String)) {
            log.trace("No job for " + fullMethodName + " in " + tx);
            // The whole transaction is marked reentrant. Later calls in it skip scheduling even
            // when they carry a job id.
            registerRe(tx);
            return getNext().invoke(inv);
        }

        String jobId = (String) inv.getArguments()[0];

        {
            Object lTmp1 = null;
            // This object is both the caller's entry in the job's waiting queue and the monitor it
            // waits on. Its toString only names the method in trace output.
            final Object lTmp2 = new Object() {
                public String toString() {
                    return fullMethodName;
                }
            };
            long lStart = System.currentTimeMillis();
            JobInfo lInfo;
            boolean lNotInWaitingQueue = true;
            // The waiter's own monitor is held for the whole loop and released only inside wait.
            // So the notify from UnlockSync cannot slip in between the scheduling check and the
            // wait. Locks are taken as waiter monitor then sTxForJob. UnlockSync releases
            // sTxForJob before taking a waiter monitor, so the two never deadlock.
            synchronized (lTmp2) {
                for (; ; ) {
                    synchronized (sTxForJob) {
                        lInfo = (JobInfo) sTxForJob.get(jobId);
                        if (lInfo == null) {
                            // There are no waiting sessions, so caller may proceed with transaction run
                            //  unless it is reentrant
                            if (lNotInWaitingQueue && isReentrantMethod(inv)) {
                                // Reentrant methods get this shortcut only before they are queued.
                                // Once queued, the call waits its turn like any other.
                                log.trace("Reentrant (NEW) " + fullMethodName + " in " + tx);
                                registerRe(tx);
                                break;
                            }
                            lInfo = new JobInfo();
                            log.trace("Registering blocking method " + fullMethodName + " in " + tx);
                            sTxForJob.put(jobId, lInfo);
                            registerTx(jobId, lInfo, tx, lStart);
                            break;
                        } else if (lInfo.thread.equals(Thread.currentThread())) {
                            // Someone in the current thread is running, which means we're reentrant,
                            // so we're allowed to run
                            if (!fullMethodName.equals(BLOCKING_METHOD) || !lInfo.transactions.contains(tx)) {
                                // A nested call from the owning thread joins the running set
                                // without queuing. Only a block call from a transaction already
                                // registered in the job is refused. It returns Boolean.FALSE
                                // without reaching the bean.
                                registerTx(jobId, lInfo, tx, lStart);
                                break;
                            }
                            // We are blocking from within an active transaction, so this request makes no sense...
                            log.trace("Blocking method is executed within existing transaction, discarding blocking request");
                            return Boolean.FALSE;
                        } else if (lNotInWaitingQueue && isReentrantMethod(inv)) {
                            //someone else running, and the caller is reentrant, see if that's possible
                            log.trace("Reentrant (NEW) " + fullMethodName + " in " + tx);
                            registerRe(tx);
                            break;
                        } else if (tx.getStatus() == Status.STATUS_MARKED_ROLLBACK && Thread.interrupted()) {
                            // A waiter whose transaction is marked rollback-only and whose wait
                            // was interrupted leaves the queue and restarts. Thread.interrupted()
                            // is evaluated only when the status matches, so otherwise the flag is
                            // kept.
                            if (!lNotInWaitingQueue) {
                                // todo: doublecheck if this is safe
                                // If we are/were in the waiting queue and get marked for rollback,
                                //  accept the recipe. (otherwise we get blocked forever
                                //  and an employer might not be happy with that...)
                                lInfo.waiting.remove(lTmp2);
                            }
                            restart();
                        }

                        // Check if we can use this transaction
                        if (isScheduled(lInfo, tx, lTmp2, jobId)) {
                            registerTx(jobId, lInfo, tx, lStart);
                            break;
                        }
                        // A caller is queued once only, so later passes keep its original
                        // position.
                        if (lNotInWaitingQueue) {
                            // todo Possible other optimizations: we can group non-mutators to run concurrently
                            lInfo.waiting.add(lTmp2);
                            lNotInWaitingQueue = false;
                        }
                    }
                    try {
                        // The timed wait also acts as polling. When a job ends under the blocking
                        // flag nobody is notified. Waiters then notice the grace timeout expiring
                        // or the deadline passing only on their next 5 s wake-up.
                        lTmp2.wait(TRANSACTION_WAIT_INTERVAL);
                    } catch (InterruptedException e) {
                        // The flag is restored so the marked-for-rollback branch can see it on the
                        // next pass. Thread.interrupted() there clears it again.
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }
        return getNext().invoke(inv);
    }

    private void registerTx(final String jobId, JobInfo info, Transaction tx, double pStart) throws Exception {
        // A caller that waited more than 10 s since lStart is restarted instead of run. So is one
        // already marked for rollback. FastTrackRetryInterceptor reruns restart requests without
        // delay.
        if (tx.getStatus() == Status.STATUS_MARKED_ROLLBACK || (System.currentTimeMillis() - pStart) > TRANSACTION_BLOCKING_TIMEOUT) {
            restart();
        }
        // Set.add returns true only the first time. So each transaction gets exactly one
        // UnlockSync per job, however many calls it makes.
        if (info.transactions.add(tx)) {
            tx.registerSynchronization(new UnlockSync(jobId, info, tx));
        }
        info.timeout = Long.MAX_VALUE;
        // Every registration moves the deadline 600 000 ms (10 minutes) ahead. It therefore counts
        // from the job's latest registered call.
        info.deadLine = System.currentTimeMillis() + TRANSACTION_DEADLINE;
        info.txThreads.add(Thread.currentThread());
        log.trace("Register transaction thread" + Thread.currentThread().getId());
    }

    private void registerRe(Transaction pTx) throws Exception {
        synchronized (sReentrants) {
            sReentrants.add(pTx);
        }
        pTx.registerSynchronization(new ReentrantSync(pTx));
    }

    /**
     * Kick out of queue and try again
     *
     * @throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException
     *          always
     */
    private void restart() throws FastTrackException {
        //todo: make generic method for throwing restart transaction exception
        throw new FastTrackException("Restart transaction");
    }

    /**
     * Checks if waiter is scheduled to run
     *
     * @param info
     * @param tx
     * @param waiter
     * @return true if waiter is scheduled to run
     * @throws Exception
     */
    private boolean isScheduled(JobInfo info, Transaction tx, Object waiter, String pJobId) throws Exception {
        log.trace("Checking if " + waiter + " is scheduled in job " + pJobId);
        // if there are still transactions running (and there may be a timeout) don't continue
        if (!info.transactions.isEmpty()) {
            // Once the deadline has passed, the running transactions are marked rollback-only and
            // forgotten so the waiter can be scheduled. Their UnlockSync later removes them from
            // an already cleared set.
            if (System.currentTimeMillis() > info.deadLine) {
                // Abort the running transaction if deadline is elapsed-.
                for (Iterator activeTx = info.transactions.iterator(); activeTx.hasNext(); ) {
                    try {
                        ((Transaction) activeTx.next()).setRollbackOnly();
                        log.warn("Transaction timeout in serializer, removing transaction");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                info.transactions.clear();
                for (Iterator lThread = info.txThreads.iterator(); lThread.hasNext(); ) {
                    try {
                        Thread aThread = (Thread) lThread.next();
                        // just ignore the transaction, the event is already processed anyway
                        log.warn("Transaction for thread: " + aThread.getId() + " was stopped. This thread is ignored");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                info.txThreads.clear();
            } else {
                // All active transactions should finish first before a new one starts
                log.trace("-- no, someone is still running");
                return false;
            }
        }
        // if timeout set and not expired, don't continue (someone else who was in this queue before is still cleaning up or busy?)
        if ((info.timeout != Long.MAX_VALUE) && (info.timeout >= System.currentTimeMillis())) {
            log.trace("-- no, timeout set and not yet expired (someone is blocking?)");
            return false;
        }
        // if waiting queue is not empty, and we are not first, then we can't get scheduled
        if (!info.waiting.isEmpty()) {
            // when all active transactions are done, let the first inserted transaction start
            if (!info.waiting.getFirst().equals(waiter)) {
                // The queue is first in, first out: only its head may proceed, which matches
                // UnlockSync notifying only the head. A caller that is not queued yet is scheduled
                // directly only when the queue is empty.
                log.trace("-- no, we are not first in the waiting queue");
                return false;
            }
            // we are first, leave the waiting queue
            info.waiting.removeFirst();
        }
        // Long.MAX_VALUE means no grace period is pending. Any other value is the end of a grace
        // period set by UnlockSync under the blocking flag.
        if (info.timeout != Long.MAX_VALUE) {
            info.timeout = Long.MAX_VALUE;
            log.trace("-- yes, timeout expired");
        } else {
            log.trace("-- yes, we are scheduled");
        }
        // This thread now owns the job. Its nested calls take the same-thread branch and do not
        // queue.
        info.thread = Thread.currentThread();
        return true;
    }

    /**
     * Checks if the method is flagged as 'reentrant'
     *
     * @param inv Invocation to check
     * @return true if method is reentrant
     */
    protected boolean isReentrantMethod(Invocation inv) {
        Method lMethod = inv.getMethod();

        // Without a method there is no name to look up, so the call is never treated as reentrant.
        if (lMethod == null)
            return false;
        // An entry is either a whole bean name, covering all its methods, or "Bean.method".
        return reentrantInclusive.contains(iEjbName) || reentrantInclusive.contains(iEjbName + "." + lMethod.getName());
    }

    private class ReentrantSync implements Synchronization {
        Transaction iTx = null;

        private ReentrantSync(Transaction iTx) {
            this.iTx = iTx;
        }

        public void beforeCompletion() {
        }

        public void afterCompletion(int status) {
            // Keeps sReentrants from holding completed transactions.
            synchronized (sReentrants) {
                sReentrants.remove(iTx);
            }
        }

    }

    /**
     * Synchronization for removing the transaction from other transaction in a job
     */
    private class UnlockSync implements Synchronization {
        JobInfo iInfo = null;
        Transaction iTx = null;
        String iJobId = null;

        private UnlockSync(String pJobId, JobInfo pInfo, Transaction pTx) {
            iInfo = pInfo;
            iJobId = pJobId;
            iTx = pTx;
        }

        public void beforeCompletion() {
        }

        public void afterCompletion(int status) {
            log.trace("transaction completed (tx:" + iTx + ") in job " + iJobId);
            Object nextWaiter = null;
            synchronized (sTxForJob) {
                // Scheduling happens only when the job's last transaction ends. With the blocking
                // flag set, a 10 s grace timeout holds off the waiters. With no waiters the job
                // entry is dropped. Otherwise the head of the queue is woken.
                iInfo.transactions.remove(iTx);

                if (!iInfo.transactions.isEmpty()) {
                    // if there still transaction running, don't schedule.
                    if (log.isTraceEnabled()) {
                        log.trace("not scheduling, parent transaction not completed");
                        for (Iterator activeTx = iInfo.transactions.iterator(); activeTx.hasNext(); ) {
                            log.trace("active transaction: " + activeTx.next());
                        }
                    }
                } else if (SerializationToolBoxServiceBean.isBlocking()) {
                    // blocking flag set, don't schedule, but put in grace timeout
                    log.trace("not scheduling, blocking flag is set");
                    iInfo.timeout = System.currentTimeMillis() + TRANSACTION_BLOCKING_TIMEOUT;
                } else if (iInfo.waiting.isEmpty()) {
                    // No more waiting items, nothing to schedule
                    log.trace("scheduling, but no more transactions in this job");
                    sTxForJob.remove(iJobId);
                } else {
                    nextWaiter = iInfo.waiting.getFirst();
                }
            }
            // The next waiter is woken up outside the lock on the job table
            if (nextWaiter != null) {
                log.trace("scheduling, wakeup " + nextWaiter);
                // Notified outside the sTxForJob lock because the waiter holds its own monitor
                // while taking sTxForJob. Taking them in reverse order here could deadlock.
                synchronized (nextWaiter) {
                    nextWaiter.notify();
                }
            }
        }
    }

    /**
     * JobInfo storage class
     */
    private class JobInfo {
        /**
         * Running transactions of the job. Insertion order only affects log output.
         */
        HashSet transactions = new LinkedHashSet();
        Thread thread;
        /**
         * Queue of waiter monitors; the head runs next.
         */
        LinkedList waiting;
        long timeout;
        long deadLine;

        HashSet txThreads = new LinkedHashSet();

        public JobInfo() {
            waiting = new LinkedList();
            // The creating thread owns the job from the start, so its nested calls do not queue.
            thread = Thread.currentThread();
            timeout = Long.MAX_VALUE;
            deadLine = System.currentTimeMillis() + TRANSACTION_DEADLINE;
        }
    }

}// JobSerializationInterceptor
