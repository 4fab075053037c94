package com.dorviza.print.fasttrack.server.jboss;

import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

import java.rmi.RemoteException;
import java.util.Random;

import javax.ejb.EJBException;

import org.jboss.ejb.plugins.AbstractInterceptor;
import org.jboss.invocation.Invocation;
import org.jboss.logging.Logger;

/**
 * EJB interceptor retrying calls without transaction that failed because of a database deadlock,
 * a commit failure or an explicit restart request
 */
public class FastTrackRetryInterceptor  extends AbstractInterceptor
{

  protected Logger log = Logger.getLogger(FastTrackRetryInterceptor.class.getName ());

  /** Maximum count of retries */
  public static int MAX_RETRIES = 3;

  /** Random to generate sleep interval */
  private static Random sRandom = new Random ();

  /** Last retry exception set for this thread */
  private static ThreadLocal sLastRetry = new ThreadLocal () {
        protected synchronized Object initialValue () {
          return null;
        }
  };

  private static void setLastRetry (Throwable iLastRetry)
  {
    sLastRetry.set (iLastRetry);
  }

  private static Throwable getLastRetry ()
  {
    return (Throwable) sLastRetry.get ();
  }

  private boolean isRestartRequest (Exception e) {
    return (e instanceof FastTrackException)
            && e.getMessage () != null
            && e.getMessage ().equals ("Restart transaction");
  }

  /**
   * The whole cause chain is searched, following each type's own nested accessor. A change in the
   * wording of the database message stops those retries.
   */
  private Throwable isRetryCandidate (Throwable iE) {
    Throwable e = iE;
    while (e != null) {
      if (e.getMessage () != null) {
        if (e.getMessage ().matches (
                ".*Transaction \\(Process ID [0-9]*\\) was deadlocked on lock resources " +
                "with another process and has been chosen as the deadlock victim. Rerun the transaction\\..*"))
        {
          return e;
        }
        if (e.getMessage ().matches (".*Unable to commit.*")) {
          return e;
        }
      }
      if (e instanceof FastTrackException) {
         e = ((FastTrackException) e).getNestedException ();
      }
      else if (e instanceof RemoteException) {
        e = ((RemoteException) e).detail;
      }
      else if (e instanceof EJBException) {
        e = ((EJBException) e).getCausedByException ();
      }
      else {
        e = e.getCause ();
      }
    }
    return null;
  }

  /** Diagnostic */
  public void printException (Throwable iE) {
    Throwable e = iE;
    while (e != null) {
      log.debug ("-- " + e.getClass () + ": " + e.getMessage ());
      if (e instanceof FastTrackException) {
         e = ((FastTrackException) e).getNestedException ();
      }
      else if (e instanceof RemoteException) {
        e = ((RemoteException) e).detail;
      }
      else if (e instanceof EJBException) {
        e = ((EJBException) e).getCausedByException ();
      }
      else {
        e = e.getCause ();
      }
    }
  }

  private boolean checkFastTrackRetryable (int i, Exception iE)
      throws Exception
  {
    Exception e = iE;
    if (isRestartRequest (e)) {
      log.debug ("Transaction restart requested");
      // Restart requests return before the count check, so they are retried without limit.
      return true; // restart transaction
    }

     // check, whether exception can be retried (i.e. contains known data integrity violation)
    Throwable retriable = isRetryCandidate (e);
    if (retriable == null) {
      log.debug ("Not retriable exception " + e.getClass () + " '" + e.getMessage () + "' seen :-(");
      printException (e);
      throw e;
    }

    // is this usual exception or exception just retried?
    if (retriable.equals (getLastRetry ())) {
      throw e;
    }

    // is this last retry iteration?
    if (i >= MAX_RETRIES) {
      log.warn ("No more attempts available for " + e.getClass () +
        " '" + e.getMessage () + "' :-(");
      printException (e);
      // store as last retry
      setLastRetry (retriable);
      // rethrow
      throw e;
    }

    log.info ("Retrying tx [" + (i + 1) + "], cause " +
      retriable.getClass () + " '" + retriable.getMessage ());
    // wait for random time
    Thread.sleep (sRandom.nextInt (10000 * (i + 1)));

    return false;
  }

  /**
   * Catch database deadlock exception (MSSQL) and retry the transaction
   */
  public Object invokeHome(Invocation mi) throws Exception
  {
    // Only calls without a transaction are retried. Inside a transaction, the failure goes to the
    // transaction's owner.
    if (mi.getTransaction() == null)
    {
      for (int i = 0; ; ++i) {
        try {
          return super.invokeHome (mi);
        } catch (Exception e) {
          checkFastTrackRetryable (i, e);
        }
      }
    } else {
      return super.invokeHome (mi);
    }
  }

  /**
   * Catch database deadlock exception (MSSQL) and retry the transaction
   */
  public Object invoke(Invocation mi) throws Exception
  {
    if (mi.getTransaction() == null)
    {
      for (int i = 0; ; ++i) {
        try {
          return super.invoke (mi);
        } catch (Exception e) {
          checkFastTrackRetryable (i, e);
        }
      }
    } else {
      return super.invoke (mi);
    }
  }

}
