package com.dorviza.print.fasttrack.server.jboss;

import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.transaction.Synchronization;
import javax.transaction.Transaction;

import org.jboss.ejb.plugins.AbstractInterceptor;
import org.jboss.invocation.Invocation;

/**
 * EJB interceptor uses "task reference" parameter to mark particular transaction as cancellable and
 * provides means to cancel all transactions associated with particular task reference.
 */
public class EjbCancellationInterceptor extends AbstractInterceptor {
  /** Bean name */
  private String iEjbName;

  /**
   * Method to be intercepted to support cancellation. It will be called with single parameter
   * representing the task reference whose transactions should be canceled.
   */
  public static final String CANCEL_METHOD = "SerializationToolBoxService.cancel";

  /**
   * List of cancellable methods (name + parameter position with client handle)
   */
  private static Hashtable sCancelable = new Hashtable ();
  static {
    // The value is the zero-based index of the argument holding the task reference. Calls with
    // fewer arguments are never registered.
    sCancelable.put ("TaskLauncherService." + "initTask", new Integer (1      ));
    sCancelable.put ("TaskLauncherService." + "executeTask", new Integer (1));
  }

  /** Task handle (reference) -> client transactions (one:many) */
  private static Hashtable sGuid2Txs = new Hashtable ();
  /** Client transaction (handle) -> task handle (reference) (many:one) */
  private static Hashtable sTx2Guid = new Hashtable ();
  /** Task handle (reference) -> execution thread (one:one) */
  private static Hashtable sGuid2Thread = new Hashtable ();
  /** Client transaction (handle) -> transaction handle (one:one) */
  private static Hashtable sTx2Handle = new Hashtable ();

  public void create () throws Exception {
    super.start ();
    iEjbName = getContainer().getBeanMetaData ().getEjbName ();
  }

  /**
   * Intercept call. Register transaction as cancellable if necessary.
   */
  public Object invoke (Invocation invocation) throws Exception {
    // The key is bean name plus method name, so CANCEL_METHOD matches only the cancel method of
    // that bean. A null method gives "(null)", which matches no entry.
    String methodName = iEjbName + "." + (invocation.getMethod () == null ? "(null)" : invocation.getMethod ().getName ());
    if (methodName.equals (CANCEL_METHOD)) {
      // A cancel call is answered here and never passed down the chain.
      Object guid = invocation.getArguments () [0];
      return Boolean.valueOf (cancelGuid (guid));
    }

    // add current transaction into cancellable list, when appropriate
    Transaction tx = invocation.getTransaction ();
    Handle handle = null;
    if (tx != null) {
      Integer i = (Integer) sCancelable.get (methodName);
      if (i != null && invocation.getArguments ().length > i.intValue ()) {
        handle =
          addTransaction (tx, invocation.getArguments () [i.intValue ()]);
        // A null handle means the transaction is already registered for this task reference or
        // belongs to another one. Registering the Synchronization only on the first association
        // gives one cleanup per transaction.
        if (handle != null) {
          tx.registerSynchronization (new Sync (tx));
        }
      }
    }

    try {
      return getNext ().invoke (invocation);
    }
    catch (Exception e) {
      // Any failure of a canceled transaction is reported as one "Transaction canceled" exception.
      // Failures of transactions that were not canceled are rethrown unchanged.
      if (handle != null && handle.canceled ()) {
        throw new FastTrackException (null, "Transaction canceled", false);
      }
      throw e;
    }
  }

  /**
   * Transaction handle recording whether a cancellable transaction of certain task reference
   * (parameter of cancellable method) was canceled
   */
  private class Handle {
    private boolean iCancel;

    public Handle () {
      iCancel = false;
    }

    public void cancel () { iCancel = true; }
    public boolean canceled () { return iCancel; }
  }

  /** Called from Transaction when completed. Cleans up Tx-related collections */
  private class Sync implements Synchronization {
    /** Transaction */
    private Transaction iTx;
    /** Construct sync */
    public Sync (Transaction iTx) {
      this.iTx = iTx;
    }

    /** After -> we must remove mapping it from interceptor */
    public void afterCompletion (int status) {
      removeTransaction (iTx);
    }

    public void beforeCompletion () {
    }

  }

  /**
   * Associate cancellable transaction with associated guid + handle
   * @param iTx transaction to associate 
   * @param iGuid GUID to associate with
   * @return transaction handle or null if such transaction is already associated
   */
  private Handle addTransaction (Transaction iTx, Object iGuid) {
    // All four maps are guarded by the sGuid2Txs monitor. Every read or write of any of them must
    // hold it, or the maps drift apart.
    synchronized (sGuid2Txs) {
      Object guid = sTx2Guid.get (iTx);
      if (iGuid.equals (guid)) {
        return null;
      }
      if (guid != null) {
        log.warn ("Single transaction can't be associated with multiple GUIDs");
        return null;
      }
      Handle h = new Handle ();
      LinkedList txs = (LinkedList) sGuid2Txs.get (iGuid);
      if (txs == null) {
        txs = new LinkedList ();
        sGuid2Txs.put (iGuid, txs);
      }
      // The newest transaction goes first, so cancellation marks the newest first.
      txs.addFirst (iTx);
      sTx2Guid.put (iTx, iGuid);
      sTx2Handle.put (iTx, h);
      // Only the thread of the latest registration is kept for a task reference.
      sGuid2Thread.put (iGuid, Thread.currentThread ());
      return h;
    }
  }

  /** Remove transaction association */
  private void removeTransaction (Transaction iTx) {
    synchronized (sGuid2Txs) {
      sTx2Handle.remove (iTx);
      Object guid = sTx2Guid.remove (iTx);
      if (guid != null) {
        LinkedList txs = (LinkedList) sGuid2Txs.get (guid);
        Iterator i = txs.iterator ();
        while (i.hasNext ()) {
          if (iTx.equals (i.next ())) {
            i.remove ();
            break;
          }
        }
        // The task reference and its thread are dropped only when its last transaction completes.
        if (txs.isEmpty ()) {
          sGuid2Txs.remove (guid);
          sGuid2Thread.remove (guid);
        }
      }
    }
  }

  /**
   * Cancel specified task reference
   * @param iGuid guid to cancel
   * @return true, if cancellation succeeded
   */
  private boolean cancelGuid (Object iGuid) {
    synchronized (sGuid2Txs) {
      LinkedList txs = (LinkedList) sGuid2Txs.get (iGuid);
      if (txs != null) {
        int count = 0;
        try {
          for (Iterator i = txs.iterator (); i.hasNext ();) {
            Transaction tx = (Transaction) i.next ();
            // If any step throws, the loop stops, later transactions stay uncanceled and false is
            // returned. The trace shows how many were marked.
            tx.setRollbackOnly ();
            Handle h = (Handle) sTx2Handle.get (tx);
            h.cancel ();
            ++count;
          }
          ((Thread) sGuid2Thread.get (iGuid)).interrupt ();
          return true;
        }
        catch (Exception e) {
          return false;
        }
        finally {
          log.trace ("canceled " + count + " transactions " +
            "(out of " + txs.size() + ")");
        }
      }
    }
    // An unknown task reference, or one whose transactions have all completed, yields false.
    return false;
  }

}
