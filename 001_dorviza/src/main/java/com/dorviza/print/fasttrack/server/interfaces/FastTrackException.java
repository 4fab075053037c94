/*
 * Application exception that carries an optional job id and writes a debug entry to that job's
 * logger when it is created with one. It walks its cause chain through RemoteException,
 * EJBException and nested FastTrackException wrappers. isRollBack uses that walk to detect a
 * rollback or deadlock underneath, and the printers then add a ' (ROLLBACK)' marker. The
 * createException helpers avoid re-wrapping an exception that is already a FastTrackException.
 */
package com.dorviza.print.fasttrack.server.interfaces;

import java.io.PrintWriter;
import java.rmi.RemoteException;

import javax.ejb.EJBContext;
import javax.ejb.EJBException;
import javax.ejb.TransactionRolledbackLocalException;
import javax.transaction.TransactionRolledbackException;

import org.apache.log4j.Logger;
import org.jboss.util.deadlock.ApplicationDeadlockException;

public class FastTrackException extends Exception
{
	private String iJobId;
	
	public FastTrackException(String message)
	{
		this(null, message, null, true);
	}
	public FastTrackException(String message, boolean forceLogging)
	{
		this(null, message, null, forceLogging);
	}
	public FastTrackException(String jobId, String message)
	{
		this(jobId, message, null, true);
	}
	public FastTrackException(String jobId, String message, boolean forceLogging)
	{
		this(jobId, message, null, forceLogging);
	}
	public FastTrackException(String message, Throwable cause)
	{
		this(null, message, cause, true);
	}
	public FastTrackException(String message, Throwable cause, boolean forceLogging)
	{
		this(null, message, cause, forceLogging);
	}
	public FastTrackException(String jobId, String message, Throwable cause)
	{
		this(jobId, message, cause, true);
	}
	/**
	 * All other constructors end here, with forceLogging true unless given. With forceLogging the
	 * debug entry carries the cause, or this exception when there is none, so a stack trace is
	 * logged; without it only the message is logged. A null job id skips logging.
	 */
	public FastTrackException(String jobId, String message, Throwable cause, boolean forceLogging)
	{
		super(message, cause);
		iJobId = jobId;
		if (iJobId != null)
		    Logger.getLogger(JobLogEvent.getLoggerName(iJobId)).debug(
		            message, forceLogging ? (cause == null ? this : cause) : null);
	}
	
	public String getJobId()
	{
		return iJobId;
	}
	
	public Throwable getNestedException()
	{
		return getCause();
	}
	
	public void printStackTrace(Logger logger)
	{
		logger.error(getMessage() + (isRollBack() ? " (ROLLBACK)" : ""), this);
		if (getCause() != null)
			logger.error("Nested exception is:", getCause());
	}
	
	public void printStackTrace()
	{		
	    // System.err is a PrintStream, so this resolves to the inherited PrintStream overload, not
	    // the PrintWriter override below.
	    printStackTrace(System.err);
	}
	public void printStackTrace(PrintWriter ps)
	{
        ps.println(getMessage() + (isRollBack() ? " (ROLLBACK)" : ""));
        super.printStackTrace(ps);
        if (getCause() != null)
        {
            ps.println("Nested exception is:\n");
            getCause().printStackTrace(ps);
        }
	}
	
	public boolean isRollBack()
	{
		// The walk starts at the cause, so an exception without one is never a rollback; any type
		// outside the listed wrappers ends it with false.
		Throwable nestedException = getCause();
		while (nestedException != null)
		{
            // TransactionRolledbackLocalException is itself an EJBException and
            // TransactionRolledbackException a RemoteException, so this test must come before the
            // unwrapping branches or those causes would be stepped past instead of detected.
            if (nestedException instanceof ApplicationDeadlockException ||
            	nestedException instanceof TransactionRolledbackLocalException ||
            	nestedException instanceof TransactionRolledbackException)
                return true;
            else if (nestedException instanceof java.rmi.RemoteException)
            	nestedException = ((java.rmi.RemoteException)nestedException).getCause();
            else if (nestedException instanceof javax.ejb.EJBException)
            	nestedException = ((javax.ejb.EJBException)nestedException).getCausedByException();
            else if (nestedException instanceof FastTrackException)
            	nestedException = ((FastTrackException)nestedException).getNestedException();
            else
            	return false;
		}
		return false;
	}

	public Throwable lastNestedException()
	{
		// Returns the deepest exception reachable through the same wrapper types; with no cause
		// the answer is this exception, otherwise the first non-wrapper met.
		Throwable lastNestedException = null;
		Throwable nestedException = getCause();
		lastNestedException = this;
		while (nestedException != null)
		{
			lastNestedException = nestedException;
            if (nestedException instanceof java.rmi.RemoteException)
            	nestedException = ((java.rmi.RemoteException)nestedException).detail;
            else if (nestedException instanceof javax.ejb.EJBException)
            	nestedException = ((javax.ejb.EJBException)nestedException).getCausedByException();
            else if (nestedException instanceof FastTrackException)
            	nestedException = ((FastTrackException)nestedException).getNestedException();
            else
            	return lastNestedException;
		}
		return lastNestedException;
	}
	
	public static FastTrackException createException(String jobId, String message, Throwable cause)
	{
		// An existing FastTrackException is returned as is, keeping its own job id and message and
		// ignoring the ones passed here.
		if (cause != null && cause instanceof FastTrackException)
			return (FastTrackException)cause;
		else if (cause != null && cause instanceof TransactionRolledbackLocalException)
		{
			// A container rollback wrapper around a FastTrackException is unwrapped the same way.
			Exception ex = ((TransactionRolledbackLocalException)cause).getCausedByException();
			if (ex != null && ex instanceof FastTrackException)
				return (FastTrackException)ex;
		}
		return new FastTrackException(jobId, message, cause);
	}
	
	public static FastTrackException createException(String message, Throwable cause)
	{
		return createException(null, message, cause);
	}
	
	public static FastTrackException rollbackAndCreateException(String jobId, String message, Throwable cause, EJBContext context)
	{
		try
		{
			// setRollbackOnly throws IllegalStateException when the container does not allow the
			// call here; it is ignored so the exception is still built.
			context.setRollbackOnly();
		}
		catch (IllegalStateException ex) {}

		return createException(jobId, message, cause);
	}
}
