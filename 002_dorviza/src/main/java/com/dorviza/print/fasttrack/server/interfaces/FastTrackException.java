/*
 * Checked exception that can carry a job id and a cause, with helpers that inspect the cause
 * chain. Every constructor delegates to the four-argument one, where stack traces are shown by
 * default. When a job id is given, the message is logged at debug level to that job's logger.
 * isRollBack and lastNestedException walk the chain through RemoteException, EJBException and
 * nested FastTrackException links. The static factories reuse an existing FastTrackException
 * instead of wrapping it again.
 */
package com.dorviza.print.fasttrack.server.interfaces;

import java.io.PrintWriter;
import java.rmi.RemoteException;

import javax.ejb.EJBContext;
import javax.ejb.EJBException;
import javax.ejb.TransactionRolledbackLocalException;
import javax.transaction.TransactionRolledbackException;

import org.jboss.logging.Logger;
import org.jboss.util.deadlock.ApplicationDeadlockException;

public class FastTrackException extends Exception {

    private String iJobId;

    public FastTrackException(String aMessage) {
        this(null, aMessage, null, true);
    }

    public FastTrackException(String aMessage, boolean aShowStacktrace) {
        this(null, aMessage, null, aShowStacktrace);
    }

    public FastTrackException(String aJobId, String aMessage) {
        this(aJobId, aMessage, null, true);
    }

    public FastTrackException(String aJobId, String aMessage, boolean aShowStackTrace) {
        this(aJobId, aMessage, null, aShowStackTrace);
    }

    public FastTrackException(String aMessage, Throwable aThrowable) {
        this(null, aMessage, aThrowable, true);
    }


    public FastTrackException(String aMessage, Throwable aThrowable, boolean aShowStackTrace) {
        this(null, aMessage, aThrowable, aShowStackTrace);
    }

    public FastTrackException(String aJobId, String aMessage, Throwable aThrowable) {
        this(aJobId, aMessage, aThrowable, true);
    }

    public FastTrackException(String aJobId, String aMessage, Throwable aThrowable, boolean aShowStackTrace) {
        super(aMessage, aThrowable);

        iJobId = aJobId;
        if (iJobId != null) {
            Logger l = Logger.getLogger(JobLogEvent.getLoggerName(iJobId));
            // When aShowStackTrace is set, the logged throwable is the cause, or this exception if
            // there is none; otherwise only the message is logged.
            l.debug(aMessage, aShowStackTrace ? (aThrowable == null ? this : aThrowable) : null);
        }

    }

    public String getJobId() {
        return iJobId;
    }

    public Throwable getNestedException() {
        return getCause();
    }

    public void printStackTrace(Logger aLogger) {
        aLogger.error(getMessage() + (isRollBack() ? " (ROLLBACK)" : ""), this);
        if (getCause() != null) {
            aLogger.error("Nested exception is:", getCause());
        }
    }

    /**
     * System.err is a PrintStream, so this uses the inherited PrintStream overload rather than the
     * PrintWriter one below, and prints no ROLLBACK marker.
     */
    public void printStackTrace() {
        printStackTrace(System.err);
    }

    public void printStackTrace(PrintWriter aPrintWriter) {
        aPrintWriter.println(getMessage() + (isRollBack() ? " (ROLLBACK)" : ""));
        super.printStackTrace(aPrintWriter);
        if (getCause() != null) {
            aPrintWriter.println("Nested exception is:\n");
            getCause().printStackTrace(aPrintWriter);
        }
    }


    /**
     * Starts at the cause, not at this exception, and stops at the first link that is neither a
     * rollback type nor one of the three wrapper types. Example: a cause EJBException wrapping a
     * TransactionRolledbackException gives true, while a cause IOException gives false.
     */
    public boolean isRollBack() {
        Throwable t = getCause();
        while (t != null) {
            if (t instanceof ApplicationDeadlockException) return true;
            if (t instanceof TransactionRolledbackLocalException) return true;
            if (t instanceof TransactionRolledbackException) return true;
            if (t instanceof RemoteException) t = ((RemoteException) t).getCause();
            else if (t instanceof EJBException) t = ((EJBException) t).getCausedByException();
            else if (t instanceof FastTrackException)
                t = ((FastTrackException) t).getNestedException();
            else break;
        }
        return false;
    }

    /**
     * Returns the deepest throwable reachable through wrapper links, or this exception when there
     * is no cause. Example: a cause EJBException wrapping a SQLException returns the SQLException.
     * Unlike isRollBack, a RemoteException is followed through its detail field.
     */
    public Throwable lastNestedException() {
        Throwable t = getCause();
        Throwable last = this;
        while (t != null) {
            last = t;
            if (t instanceof RemoteException) t = ((RemoteException) t).detail;
            else if (t instanceof EJBException) t = ((EJBException) t).getCausedByException();
            else if (t instanceof FastTrackException)
                t = ((FastTrackException) t).getNestedException();
            else break;
        }
        return last;
    }

    /**
     * An existing FastTrackException is returned unchanged and aJobId and aMessage are dropped, so
     * it is neither wrapped nor logged again; only a newly built instance is logged.
     */
    public static FastTrackException createException(String aJobId, String aMessage, Throwable aThrowable) {
        if (aThrowable != null && aThrowable instanceof FastTrackException)
            return (FastTrackException) aThrowable;

        // When the rollback wraps a FastTrackException, that inner exception is returned instead
        // of a new wrapper.
        if (aThrowable != null && aThrowable instanceof TransactionRolledbackLocalException) {
            Exception e = ((TransactionRolledbackLocalException) aThrowable).getCausedByException();
            if (e != null && e instanceof FastTrackException)
                return (FastTrackException) e;
        }

        return new FastTrackException(aJobId, aMessage, aThrowable);
    }

    public static FastTrackException createException(String aMessage, Throwable aThrowable) {
        return createException(null, aMessage, aThrowable);
    }

    public static FastTrackException rollbackAndCreateException(String aJobId, String aMessage, Throwable aThrowable, EJBContext aContext)   {
        try {
            // An IllegalStateException from setRollbackOnly is ignored, so the exception is still
            // created when the context refuses the call.
            aContext.setRollbackOnly();
        } catch (IllegalStateException ex) {

        }
        return createException(aJobId, aMessage, aThrowable);
    }
}
