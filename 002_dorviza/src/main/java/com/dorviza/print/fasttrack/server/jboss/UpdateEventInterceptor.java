/*
 * A JBoss EJB interceptor that runs before each call is passed to the next interceptor. It stores
 * a first argument that is a String of exactly 36 characters as the job id in UpdateInfo, and it
 * hooks the call's transaction so that UpdateInfo's completion methods run when the transaction
 * ends.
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

public class UpdateEventInterceptor extends AbstractInterceptor
{
    /**
     * Holds the transactions that already have a hook, so each transaction gets only one.
     */
    private static Set registered = Collections.synchronizedSet(new HashSet());
    
    @Override
    public Object invoke(Invocation invocation) throws Exception {
        if (invocation.getArguments().length > 0 && (invocation.getArguments()[0] instanceof String) && (((String)invocation.getArguments()[0]).length() == 36)) {
            UpdateInfo.setJobId((String)invocation.getArguments()[0]);
        }
        // Constructing UpdateInfoSync registers the hook and adds the transaction to registered,
        // so later calls in the same transaction skip this step.
        if (invocation.getTransaction() != null && !registered.contains(invocation.getTransaction())) new UpdateInfoSync(invocation.getTransaction());
        return getNext().invoke(invocation);
    }

    private class UpdateInfoSync implements Synchronization {
        private Transaction tx;
        public UpdateInfoSync (Transaction tx) throws Exception {
            this.tx = tx;
            tx.registerSynchronization(this);
            registered.add(tx);
        }
        public void beforeCompletion() { UpdateInfo.beforeCompletion(); }
        /**
         * Removing the finished transaction stops registered from growing.
         */
        public void afterCompletion(int status) { UpdateInfo.afterCompletion(status); registered.remove (tx);}
    }
}
