/*
 * Puts the first String argument of each EJB call into UpdateInfo as the job id. For each
 * transaction not yet in a shared set, it also registers a Synchronization that passes the
 * transaction's before- and after-completion callbacks on to UpdateInfo. The set entry is removed
 * when that transaction completes.
 */
package com.dorviza.print.fasttrack.server.jboss;

import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.transaction.Synchronization;
import javax.transaction.Transaction;

import org.jboss.ejb.plugins.AbstractInterceptor;
import org.jboss.invocation.Invocation;

/**
 * Interceptor that passes the job id to UpdateInfo and hooks UpdateInfo
 * into the completion of each transaction
 */
public class UpdateEventInterceptor extends AbstractInterceptor {

    /**
     * Transactions that already carry an UpdateInfoSync; static and shared by every interceptor
     * instance, so it is wrapped as synchronized.
     */
    private static Set registered = Collections.synchronizedSet(new HashSet());

    /**
     * @see org.jboss.ejb.plugins.AbstractInterceptor#invoke(org.jboss.invocation.Invocation)
     */
    public Object invoke(Invocation aInvocation) throws Exception {

        // the first String argument is taken as the job id
        if (aInvocation.getArguments().length>0 && aInvocation.getArguments()[0] instanceof String){
            String jobId = (String)aInvocation.getArguments()[0];
            UpdateInfo.setJobId((String)aInvocation.getArguments()[0]);
        }
        if (aInvocation.getTransaction()!=null 
            && !registered.contains(aInvocation.getTransaction())){
            // The constructor registers the hook and records the transaction itself, so the object
            // need not be kept.
            new UpdateInfoSync(aInvocation.getTransaction());
        }
        return getNext().invoke(aInvocation);
    }

    private class UpdateInfoSync implements Synchronization{
        
        private Transaction tx;

        public UpdateInfoSync(Transaction aTx) throws Exception{
            tx = aTx;
            // Registering before adding to the set means a failed registration leaves the
            // transaction unrecorded, so a later call can try again.
            aTx.registerSynchronization(this);
            registered.add(tx);
        }

        public void beforeCompletion() {
            UpdateInfo.beforeCompletion();
        }

        public void afterCompletion(int status) {
            UpdateInfo.afterCompletion(status);
            // Removal on completion stops the set from holding finished transactions.
            registered.remove(tx);
        }
        
    }
}
