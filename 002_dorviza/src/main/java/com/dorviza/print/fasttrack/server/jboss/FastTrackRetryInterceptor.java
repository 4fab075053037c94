package com.dorviza.print.fasttrack.server.jboss;

import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

import java.rmi.RemoteException;
import java.util.Random;

import javax.ejb.EJBException;

import org.jboss.ejb.plugins.AbstractInterceptor;
import org.jboss.invocation.Invocation;

/**
 * An interceptor that retries transactions if a transaction fails due to a db-error that is the
 * consequence of another (concurrent) transaction (a database deadlock or a failed commit),
 * or if a restart of the transaction was requested.
 *
 */
public class FastTrackRetryInterceptor extends AbstractInterceptor {

    public static int MAX_RETRIES = 3;

    private static Random sRandom = new Random();
    // retriable exception for which no attempts were left, if same (not null) exception is seen again, never retry
    private static ThreadLocal sLastRetry = new ThreadLocal() {
        protected synchronized Object initialValue() {
            return null;
        }
    };

    private static void setLastRetry(Throwable inIfThisExceptionIsNotLast) {
        sLastRetry.set(inIfThisExceptionIsNotLast);
    }

    private static Throwable getLastRetry() {
        return (Throwable) sLastRetry.get();
    }

    /**
     * @param e an exception
     * @return true if the exception contains a fasttrack restart request
     */
    private boolean isRestartRequest(Exception e) {
        // This must be exactly the message thrown by JobSerializationInterceptor.restart(). Any
        // other wording is treated as an ordinary failure.
        return e instanceof FastTrackException && e.getMessage() != null && e.getMessage().equals("Restart transaction");
    }

    /**
     * @param e an exception
     * @return the exception in the chain caused by a deadlock or a failed commit, or null if there is none
     */
    private Throwable isRetryCandidate(Throwable e) {
        // Returns the first exception in the chain whose message matches, not a boolean.
        // String.matches must match the whole message, hence the leading and trailing ".*". Since
        // "." does not match line breaks, a multi-line message never matches.
        for (; e != null; )
            if (e.getMessage() != null &&
                    e.getMessage().matches(".*Transaction \\(Process ID [0-9]*\\) was deadlocked on lock resources with another process and has been chosen as the deadlock victim. Rerun the transaction\\..*")) {
                return e;
            } else if (e.getMessage() != null && e.getMessage().matches(".*Unable to commit.*")) {
                return e;
            }
            else if (e instanceof FastTrackException)
                e = ((FastTrackException) e).getNestedException();
            else if (e instanceof RemoteException)
                e = ((RemoteException) e).detail;
            else if (e instanceof EJBException)
                e = ((EJBException) e).getCausedByException();
            else
                e = e.getCause();
        return null;
    }

    /**
     * Prints the exception and all its nested exceptions
     *
     * @param e the outermost exception
     */
    public void printException(Throwable e) {
        for (; e != null; ) {
            log.debug("-- " + e.getClass() + ": " + e.getMessage());
            if (e instanceof FastTrackException)
                e = ((FastTrackException) e).getNestedException();
            else if (e instanceof RemoteException)
                e = ((RemoteException) e).detail;
            else if (e instanceof EJBException)
                e = ((EJBException) e).getCausedByException();
            else
                e = e.getCause();
        }
    }

    /**
     * Returns if the failed invocation may be retried, throws the exception otherwise
     *
     * @param i       The # of the retry
     * @param lastRun The last exception
     * @return true for a restart request, false if a retry follows after a random delay
     */
    private boolean checkFastTrackRetryable(int i, Exception lastRun) throws Exception {
        // Restart requests are checked first and never count against MAX_RETRIES. They are rerun
        // at once, as often as they are thrown.
        if (isRestartRequest(lastRun)) {
            // no delays for our home-made exception
            log.debug("Transaction restart requested");
            return true;
        }

        Throwable cause = isRetryCandidate(lastRun);
        if (cause == null) {
            log.debug("Not retriable exception " + lastRun.getClass() + " '" + lastRun.getMessage() + "' seen :-(");
            printException(lastRun);
            // Rethrows the original outer exception, not the cause found in the chain.
            throw lastRun;
        } else if (cause.equals(getLastRetry())) {
            // Only retry for the lowest level retriable
            throw lastRun;
        } else if (i + 1 >= MAX_RETRIES) {
            // MAX_RETRIES is 3 and i starts at 1, so the first retriable failure is rerun and the
            // second gives up. A deadlock therefore costs at most two attempts. The cause is then
            // stored for this thread. An enclosing interceptor that sees the same exception object
            // rethrows it instead of rerunning its whole outer call.
            log.warn("No more attempts available for " + lastRun.getClass() + " '" + lastRun.getMessage() + "' :-(");
            printException(lastRun);
            setLastRetry(cause);  // Only retry for the lowest level retriable
            throw lastRun;
        }
        log.info("Retrying tx [" + (i + 1) + "], cause " + cause.getClass() + " '" + cause.getMessage());
        // The random back-off grows with the attempt number. For i = 1 the sleep is 0 to 19 999
        // ms. Spreading the reruns lowers the chance that the same two transactions collide again.
        Thread.sleep(sRandom.nextInt(10 * 1000 * (i + 1)));
        return false;
    }

    /**
     * @see AbstractInterceptor#invokeHome(Invocation)
     */
    public Object invokeHome(Invocation inv) throws Exception {
        if (inv.getTransaction() == null) {
            // Only calls that arrive without a transaction are rerun here. A call inside a
            // caller's transaction passes through once, so any rerun happens at the level that
            // started the transaction.
            for (int i = 1; ; i++) {
                try {
                    return super.invokeHome(inv);
                } catch (Exception ex) {
                    // The return value is ignored because true and false both mean loop again.
                    // Every case that must not be retried leaves by exception.
                    checkFastTrackRetryable(i, ex);
                }
            }
        } else {
            return super.invokeHome(inv);
        }
    }

    /**
     * @see AbstractInterceptor#invoke(Invocation)
     */
    public Object invoke(Invocation inv) throws Exception {
        if (inv.getTransaction() == null) {
            for (int i = 1; ; i++) {
                try {
                    return super.invoke(inv);
                } catch (Exception ex) {
                    checkFastTrackRetryable(i, ex);
                }
            }
        } else {
            return super.invoke(inv);
        }
    }
}
