package com.dorviza.print.fasttrack.server.jboss;

import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.session.warehouse.SerializationToolBoxServiceBean;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import javax.transaction.Synchronization;
import javax.transaction.Transaction;

import org.jboss.ejb.plugins.AbstractInterceptor;
import org.jboss.invocation.Invocation;
import org.jboss.logging.Logger;

/**
 * Takes care of locking all EJBs and transactions within one job instance
 * to prevent multithreading inside one job.
 */
public class JobSerializationInterceptor extends AbstractInterceptor {
    /**
     * Logger
     */
    private static Logger log = Logger.getLogger(JobSerializationInterceptor.class.getName());

    /**
     * Name of this EJB
     */
    protected String iEjbName;

    /**
     * Per-job lock state, shared under sTxForJob. transactions holds the transactions owning the
     * job. thread is the owning thread. waiting is a FIFO of waiter monitors. timeout of
     * Long.MAX_VALUE means no blocking grace period is pending. Past deadLine, held transactions
     * are demoted to reentrant.
     */
    private class JobInfo {
        HashSet transactions = new LinkedHashSet();
        Thread thread;
        LinkedList waiting = new LinkedList();
        long timeout;
        long deadLine;
        HashSet txThreads;
        public JobInfo() {
            thread = Thread.currentThread();
            timeout = Long.MAX_VALUE;
            // Deadline is 10*60*1000 = 600000 ms after creation and is pushed forward on every
            // registerTx.
            deadLine = System.currentTimeMillis() + TRANSACTION_DEADLINE;
        }
    }

    /**
     * The time a new transaction can block when the transaction is finished
     */
    public static final long TRANSACTION_BLOCKING_TIMEOUT = 10000;

    /**
     * The interval the lock should re-asses if a transaction can start
     */
    public static final long TRANSACTION_WAIT_INTERVAL = 5000;

    /**
     * Maximum time a transaction may wait for the lock before it is restarted
     */
    public static final long TRANSACTION_WAIT_IGNORE = 10000;

    /**
     * Time to wait before generating errors if a blocking transaction is
     * blocking for too long
     */
    public static final long TRANSACTION_DEADLINE = 10*60*1000;

    /**
     * The name of the blocking method. This method will be serialized,
     * but will not hang the transaction which invokes this method, it will only
     * block any transactions started within this method
     */
    public static final String BLOCKING_METHOD = "SerializationToolBoxService.block";

    /**
     * Contains all transactions per job
     */
    private static Hashtable/*<String,JobInfo>*/ sTxForJob = new Hashtable();

    /**
     * Contains all reentrant transactions
     */
    private static HashSet/*Transaction*/ sReentrants = new HashSet();

    /**
     * Entries are either a bean name, which makes every method of that bean reentrant, or
     * "Bean.method" for one method; see isReentrantMethod.
     */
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
        reentrantInclusive.add("InfoRetrieverService");

        reentrantInclusive.add("TaskLauncherService.taskExecute");
        reentrantInclusive.add("TaskLauncherService.executeTask");
        reentrantInclusive.add("TaskLauncherService.initTask");
        reentrantInclusive.add("IMP2WCRSplitterService");
  
        reentrantInclusive.add("FastTrack2PDFService.taskExecute");
        reentrantInclusive.add("FastTrack2JDFService.taskExecute");
        reentrantInclusive.add("RunList2PDFService.taskExecute");

        reentrantInclusive.add("SWFTHandlerService");
    }

    /**
     * Initialize serialization interceptor
     */
    public void create() throws Exception {
        super.start();
        // Used as the prefix of fullMethodName and for bean-level matches in reentrantInclusive.
        this.iEjbName = this.getContainer().getBeanMetaData().getEjbName();
    }

    /**
     * Invoke a method from the server.
     *
     * @param aInvocation the method invocation to perform
     *
     * @return the result of the method invocation
     *
     * @exception Exception an error has occured
     */
    public Object invoke(final Invocation aInvocation) throws Exception {

        // get the method name
        final String methodName = aInvocation.getMethod() == null ? "(null)" : aInvocation.getMethod().getName();
        // Matched against BLOCKING_METHOD and reentrantInclusive, e.g.
        // "SerializationToolBoxService.block".
        final String fullMethodName = this.iEjbName + "." + methodName;

        // get the transaction
        final Transaction tx = aInvocation.getTransaction();

        // ignore if no transaction
        if (tx == null) {

            // invoke the next
            log.trace("No Tx for " + fullMethodName);
            // Calls without a transaction bypass job locking entirely.
            return this.getNext().invoke(aInvocation);
        }

        // check if reentrant
        final boolean reentrant;
        synchronized (sReentrants) {
            reentrant = sReentrants.contains(tx);
        }
        if (reentrant) {

            // invoke the next
            log.trace("Reentrant " + fullMethodName + " in " + tx);
            // Once a transaction is reentrant, every later call in it skips locking until
            // ReentrantSync removes it at completion.
            return this.getNext().invoke(aInvocation);
        }

        // get the job id
        if (aInvocation.getArguments().length == 0 || aInvocation.getArguments()[0] == null || !(aInvocation.getArguments()[0] instanceof String)) {

            // no job id
            log.trace("No job for " + fullMethodName + " in " + tx);
            // A call without a String job id as first argument makes its whole transaction
            // reentrant, so later job calls in it never lock.
            registerRe(tx);
            return this.getNext().invoke(aInvocation);
        }
        final String jobId = (String)aInvocation.getArguments()[0];
        
        Object waiter = null;

        // Fresh monitor per invocation. equals is not overridden, so the waiting queue matches by
        // identity; toString only serves the logs.
        waiter = new Object() {
            public String toString(){
                return fullMethodName;
            }
        };
        // registerTx compares against this; a lock acquired more than TRANSACTION_WAIT_IGNORE
        // (10000 ms) after start throws a restart.
        final long start = System.currentTimeMillis();
        boolean first=true;
        // Holding the waiter monitor across the check and wait means afterCompletion cannot notify
        // between them and lose the wakeup. Lock order is always waiter, then sTxForJob.
        synchronized (waiter){
            while (true){
                synchronized (sTxForJob) {

                    // get the active transactions for this job
                    JobInfo info = (JobInfo)sTxForJob.get(jobId);

                    // if no other transaction reserved this job, we can claim it 
                    // directly.
                    if (info == null) {
                        // Reentrant methods never queue, so they never wait on another thread's
                        // job lock.
                        if (first && isReentrantMethod(aInvocation)){ // never wait on other threads
                            log.trace("Reentrant (NEW) " + fullMethodName + " in " + tx);
                            registerRe(tx);
                            break;
                        } else {
                            // The new JobInfo takes the current thread as owner.
                            info = new JobInfo();
                            log.trace("Registering blocking method " + fullMethodName + " in " + tx);
                            sTxForJob.put(jobId, info);

                            // add the transaction
                            registerTx(jobId, info, tx, start);
                            break;
                        }
                    }

                    // is the transaction in the same thread?
                    if (info.thread.equals(Thread.currentThread())){
                        // check if this is a reentrant call from
                        // a blocking method
                        if (fullMethodName.equals(BLOCKING_METHOD) && info.transactions.contains(tx)) {
                            log.trace("Blocking method is executed within existing transaction, discarding blocking request");
                            // The bean is not invoked; the caller only gets FALSE.
                            return Boolean.FALSE;
                        }

                        // add the transaction
                        registerTx(jobId, info, tx, start);
                        break;
                    }

                    // check for reentrant calls from other threads
                    if (first && isReentrantMethod(aInvocation)){ // never wait on other threads
                        log.trace("Reentrant (NEW) " + fullMethodName + " in " + tx);
                        registerRe(tx);
                        break;
                    }
                    // the transaction is marked for rollback and the thread was
                    // interrupted: restart the transaction
                    else if (tx.getStatus() == javax.transaction.Status.STATUS_MARKED_ROLLBACK && Thread.interrupted()){
                        if (!first) info.waiting.remove(waiter);
                        restart();
                    }

                    // check if self is first in line                    
                    else if (isScheduled(info, tx, waiter, jobId)) {
                        // schedule ourselves
                        registerTx(jobId, info, tx, start);
                        break;
                    } 
                    
                    // we have to wait, register only once
                    if (first){
                        // Enqueue only on the first pass so queue position is kept across wakeups.
                        info.waiting.add(waiter);
                        first=false;
                    } 
                }
                
                // wait until maximal timeout
                try {
                    // Timed wait so deadlines and blocking timeouts get rechecked even if no
                    // notify arrives.
                    waiter.wait(TRANSACTION_WAIT_INTERVAL);
                } catch (InterruptedException ex) {
                    // reset interruption
                    Thread.currentThread().interrupt();

                }
            }
        }
        // invoke the next
        return this.getNext().invoke(aInvocation);
    }

    /**
     * Register a new transaction (job lock)
     *
     * @param aJobId  the job id
     * @param aInfo   the job info
     * @param aTx     the transaction
     * @param aStart  the start time
     */
    private void registerTx(String aJobId, JobInfo aInfo, Transaction aTx, double aStart)
        throws Exception
    {
        // A rollback-only transaction takes no lock and gets no UnlockSync, but the call still
        // proceeds.
        if (aTx.getStatus() == javax.transaction.Status.STATUS_MARKED_ROLLBACK){
            log.debug("Ignoring rollbacked transaction");
        } else {
            // save transaction
            if ((System.currentTimeMillis() - aStart) > TRANSACTION_WAIT_IGNORE) {
                log.warn("Restarting transaction "+System.currentTimeMillis() + " " + aStart + " " + (System.currentTimeMillis() - aStart));
                restart();
            }
            // add returns false for a transaction already held, so each transaction gets one
            // UnlockSync per job.
            if (aInfo.transactions.add(aTx)) {

                // register unlock handler
                aTx.registerSynchronization(new UnlockSync(aJobId, aInfo, aTx));
            }
            aInfo.timeout = Long.MAX_VALUE;
            aInfo.deadLine = System.currentTimeMillis() + TRANSACTION_DEADLINE;
            log.trace("Register transaction thread" + Thread.currentThread().getId());
        }
    }


    private void registerRe(Transaction aTx) throws Exception {
        synchronized (sReentrants) {
            sReentrants.add(aTx);
        }
        aTx.registerSynchronization(new ReentrantSync(aTx));
    }

    /**
     * Always throws; callers never continue past it.
     */
    private void restart() throws FastTrackException {
        throw new FastTrackException("Restart transaction");        
    }

    /**
     * True only when no transaction holds the job (or its deadline passed), no grace period is
     * pending, and the waiter heads the queue or the queue is empty. On success the head is
     * removed and the current thread becomes owner.
     */
    private boolean isScheduled(JobInfo aInfo, Transaction aTx, Object waiter, String aJobId)
        throws Exception
    {
        log.trace("Checking if " + waiter + " is scheduled in job " + aJobId);
        // check if someone is still running a transaction in this job
        if (!aInfo.transactions.isEmpty()){

            // check for dead locks in blocked jobs (default= 10 mins)
            if (System.currentTimeMillis() <= aInfo.deadLine) {
                log.trace("-- no, someone is still running");
                return false;
            }

            // generate an error
            log.warn("Blocking deadline reached for job " + aJobId);

            // set the remaining transactions to non-blocking, which is
            // the least strict action we can take in this case
            Object[] iter = aInfo.transactions.toArray();
            // Each transaction is demoted separately so one failing registration does not stop the
            // rest.
            for (int i = 0; i < iter.length; ++i) {
                try {
                    Transaction tx = (Transaction)iter[i];
                    log.warn("Set transaction to non-blocking (timeout): " + tx);
                    registerRe(tx);
                } catch (Exception e) {
                    log.error(e);
                }
            }
            aInfo.transactions = new HashSet();
            aInfo.timeout = Long.MAX_VALUE;
        }

        // check if there is a blocking transaction in this job
        if (aInfo.timeout == Long.MAX_VALUE || aInfo.timeout < System.currentTimeMillis()) {

            // other transactions are waiting
            if (!aInfo.waiting.isEmpty()) {

                // check if we are first in the waiting list
                if (!aInfo.waiting.getFirst().equals(waiter)) {
                    log.trace("-- no, we are not first in the waiting queue");
                    return false;
                }

                // remove from waiting list
                aInfo.waiting.removeFirst();
            }

            // transaction can proceed
            if (aInfo.timeout != Long.MAX_VALUE) {
                // we were waiting for a blocking method to complete
                aInfo.timeout = Long.MAX_VALUE;
                log.trace("-- yes, timeout expired");
            } else {
                log.trace("-- yes, we are scheduled");
            }
            aInfo.thread = Thread.currentThread();
            return true;
        } else {
            log.trace("-- no, timeout set and not yet expired (someone is blocking?)");
            return false;
        }
    }

    /**
     * Unlock a transaction. Waits for the previous transaction to commit before
     * scheduling the next transaction. A new transaction can only be scheduled
     * if the previous transactions has ended and no other transactions are
     * currently blocked
     */
    private class UnlockSync implements Synchronization {
        
        JobInfo iInfo = null; // Relevant transactions for job
        Transaction iTx = null;
        String iJobId = null;

        private UnlockSync(String aJobId, JobInfo aInfo, Transaction aTx) {
            iInfo = aInfo;
            iJobId = aJobId;
            iTx = aTx;
        }

        public void beforeCompletion() {
        }

        /**
         * Notifying happens after leaving sTxForJob, keeping the lock order used by invoke and
         * avoiding deadlock.
         */
        public void afterCompletion(int status) {
            log.trace("transaction completed (tx:" + iTx + ") in job " + iJobId);
            Object toNotify = null;
            // schedule the next waiting transaction when we are the only transaction left
            // and...
            synchronized (sTxForJob) {
                iInfo.transactions.remove(iTx);
                // Other transactions of this job are still active, so the lock stays held.
                if (!iInfo.transactions.isEmpty()) {
                    if (log.isTraceEnabled()){
                        log.trace("not scheduling, parent transaction not completed");
                        Iterator iter = iInfo.transactions.iterator();
                        while (iter.hasNext()){
                            log.trace("active transaction: " + iter.next());
                        }  
                    }
                    // parent transactions are still running
                } else if (SerializationToolBoxServiceBean.isBlocking()) {
                    // new transactions are blocked
                    // transactions for this job are blocked, 
                    // give some more time before scheduling
                    log.trace("not scheduling, blocking flag is set");
                    // E.g. completion at T lets waiters in from T+10000; they notice it by polling
                    // every TRANSACTION_WAIT_INTERVAL, since nobody is notified here.
                    iInfo.timeout = System.currentTimeMillis() + TRANSACTION_BLOCKING_TIMEOUT;
                } else if (iInfo.waiting.isEmpty()) {
                    // remove everything of this job
                    // no threads are waiting to execute code
                    log.trace("scheduling, but no more transactions in this job");
                    // With the entry gone, the next caller creates a fresh JobInfo and owns the
                    // job at once.
                    sTxForJob.remove(iJobId);
                } else {
                    // notify the next transaction
                    toNotify = iInfo.waiting.getFirst();
                }
            }
            
            if (toNotify != null){
                log.trace("scheduling, wakeup " + toNotify);
                synchronized (toNotify){
                    // Only the queue head is woken; the others keep polling.
                    toNotify.notify();
                }
            }
                
        }
    }

    /**
     * Removes a reentrant transaction from the set of reentrant transactions
     * once it has completed.
     */
    private class ReentrantSync implements Synchronization {
        Transaction iTx = null;
        private ReentrantSync(Transaction aTx) {
            iTx = aTx;
        }
        public void beforeCompletion() {}
        /**
         * Ends reentrant status when the transaction finishes, so the transaction object does not
         * stay in sReentrants.
         */
        public void afterCompletion(int status) {
            synchronized (sReentrants) {
                sReentrants.remove(iTx);
            }
        }
    }

    protected boolean isReentrantMethod(Invocation aInvocation){
        Method method = aInvocation.getMethod();

        // An invocation without a method is never reentrant.
        if (method == null){
            return false;
        }

        if (reentrantInclusive.contains(iEjbName)
            || reentrantInclusive.contains(iEjbName + "." + method.getName())){
                return true;
        }

        return false;
    }
}
