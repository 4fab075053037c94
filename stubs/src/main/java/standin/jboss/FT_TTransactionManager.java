// Stand-in for the JBoss transaction manager: a simple in-VM JTA manager, one database connection per transaction.
package standin.jboss;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.InvalidTransactionException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.UserTransaction;
import javax.transaction.xa.XAResource;

import org.jboss.tm.TransactionLocal;
import org.jboss.tm.TransactionLocalDelegate;

/**
 * Keeps the transaction of each thread. A transaction owns one connection of the database, its
 * Synchronizations, the entity instances it touched (stored before commit) and the values of the
 * TransactionLocals, which stay readable until every afterCompletion has run.
 */
public class FT_TTransactionManager implements TransactionManager, UserTransaction, TransactionLocalDelegate
{
  /** Called before the synchronizations when a transaction is about to commit. */
  public interface I_StoreHook
  {
    void beforeCompletion(FT_TTransaction pTx) throws Exception;
  }

  private static FT_TTransactionManager sInstance = new FT_TTransactionManager();
  private final ThreadLocal<FT_TTransaction> iCurrent = new ThreadLocal<FT_TTransaction>();
  private FT_TDataSource iDataSource;
  private int iTimeout;

  public static FT_TTransactionManager getInstance()
  {
    return sInstance;
  }

  public void setDataSource(FT_TDataSource pDataSource)
  {
    iDataSource = pDataSource;
  }

  public FT_TDataSource getDataSource()
  {
    return iDataSource;
  }

  public void begin() throws NotSupportedException, SystemException
  {
    if (iCurrent.get() != null)
      throw new NotSupportedException("Nested transactions are not supported");
    iCurrent.set(new FT_TTransaction());
  }

  public FT_TTransaction getTransaction()
  {
    return iCurrent.get();
  }

  /** The transaction a call joins: the thread's, unless it has completed (afterCompletion runs). */
  public FT_TTransaction getActiveTransaction()
  {
    FT_TTransaction lTx = iCurrent.get();
    return lTx != null && lTx.isActive() ? lTx : null;
  }

  /** Runs pWork in the active transaction, or in a new one committed at its end (Required). */
  public Object required(I_Work pWork) throws Exception
  {
    if (getActiveTransaction() != null)
      return pWork.run(getActiveTransaction());
    FT_TTransaction lSuspended = (FT_TTransaction) suspend();
    begin();
    FT_TTransaction lTx = iCurrent.get();
    try
    {
      Object lResult;
      try
      {
        lResult = pWork.run(lTx);
      }
      catch (Exception e)
      {
        // a system exception or a rollback mark rolls back; an application exception commits
        if (e instanceof RuntimeException || e instanceof java.rmi.RemoteException || lTx.isRollbackOnly())
          lTx.rollback();
        else
          lTx.commit();
        throw e;
      }
      catch (Error e)
      {
        lTx.rollback();
        throw e;
      }
      if (lTx.isRollbackOnly())
        lTx.rollback();
      else
        lTx.commit();
      return lResult;
    }
    finally
    {
      if (lSuspended != null)
        iCurrent.set(lSuspended);
    }
  }

  /** Work run by required(). */
  public interface I_Work
  {
    Object run(FT_TTransaction pTx) throws Exception;
  }

  public int getStatus()
  {
    FT_TTransaction lTx = iCurrent.get();
    return lTx == null ? Status.STATUS_NO_TRANSACTION : lTx.getStatus();
  }

  public void commit() throws RollbackException, HeuristicMixedException, HeuristicRollbackException, SystemException
  {
    FT_TTransaction lTx = iCurrent.get();
    if (lTx == null)
      throw new IllegalStateException("No transaction");
    lTx.commit();
  }

  public void rollback() throws SystemException
  {
    FT_TTransaction lTx = iCurrent.get();
    if (lTx == null)
      throw new IllegalStateException("No transaction");
    lTx.rollback();
  }

  public void setRollbackOnly()
  {
    FT_TTransaction lTx = iCurrent.get();
    if (lTx == null)
      throw new IllegalStateException("No transaction");
    lTx.setRollbackOnly();
  }

  public void setTransactionTimeout(int pSeconds)
  {
    // The timeout is stored but never read, so no transaction of this stub ever times out, unlike
    // JTA, where it applies to the transactions begun afterwards.
    iTimeout = pSeconds;
  }

  public Transaction suspend()
  {
    FT_TTransaction lTx = iCurrent.get();
    iCurrent.remove();
    return lTx;
  }

  public void resume(Transaction pTx) throws InvalidTransactionException
  {
    if (pTx != null && !(pTx instanceof FT_TTransaction))
      throw new InvalidTransactionException("Foreign transaction");
    // A transaction the thread already has is silently replaced here, whereas JTA's resume throws
    // IllegalStateException when the thread is already associated with another transaction.
    if (pTx == null)
      iCurrent.remove();
    else
      iCurrent.set((FT_TTransaction) pTx);
  }

  // TransactionLocalDelegate: the values live in the transaction itself

  public Object getValue(TransactionLocal pLocal, Transaction pTx)
  {
    return ((FT_TTransaction) pTx).iLocals.get(pLocal);
  }

  public void storeValue(TransactionLocal pLocal, Transaction pTx, Object pValue)
  {
    ((FT_TTransaction) pTx).iLocals.put(pLocal, pValue);
  }

  public boolean containsValue(TransactionLocal pLocal, Transaction pTx)
  {
    return ((FT_TTransaction) pTx).iLocals.containsKey(pLocal);
  }

  public void lock(TransactionLocal pLocal, Transaction pTx)
  {
  }

  public void unlock(TransactionLocal pLocal, Transaction pTx)
  {
  }

  /** One transaction: its connection, synchronizations, touched entities and locals. */
  public class FT_TTransaction implements Transaction
  {
    private int iStatus = Status.STATUS_ACTIVE;
    private Connection iConnection;
    private final List<Synchronization> iSyncs = new ArrayList<Synchronization>();
    private final List<I_StoreHook> iHooks = new ArrayList<I_StoreHook>();
    final Map<Object, Object> iLocals = new HashMap<Object, Object>();
    private final Map<Object, Object> iAttributes = new HashMap<Object, Object>();

    public Connection getConnection() throws SQLException
    {
      if (iConnection == null)
      {
        iConnection = iDataSource.openConnection();
        iConnection.setAutoCommit(false);
      }
      return iConnection;
    }

    /** Per-transaction values of the container (entities enlisted, ...). */
    public Map<Object, Object> getAttributes()
    {
      return iAttributes;
    }

    public void addStoreHook(I_StoreHook pHook)
    {
      if (!iHooks.contains(pHook))
        iHooks.add(pHook);
    }

    public int getStatus()
    {
      return iStatus;
    }

    boolean isActive()
    {
      return iStatus == Status.STATUS_ACTIVE || iStatus == Status.STATUS_MARKED_ROLLBACK || iStatus == Status.STATUS_PREPARING;
    }

    public boolean isRollbackOnly()
    {
      return iStatus == Status.STATUS_MARKED_ROLLBACK;
    }

    public void setRollbackOnly()
    {
      // Only an ACTIVE transaction gets marked, so a call made while commit runs the hooks and
      // beforeCompletion (status PREPARING) does nothing here, whereas JTA lets beforeCompletion
      // mark the transaction so that the commit rolls back.
      if (iStatus == Status.STATUS_ACTIVE)
        iStatus = Status.STATUS_MARKED_ROLLBACK;
    }

    public boolean enlistResource(XAResource pResource)
    {
      // No XAResource is ever enlisted, and false is returned, unlike JTA, where enlisting
      // associates the resource with the transaction.
      return false;
    }

    public boolean delistResource(XAResource pResource, int pFlag)
    {
      return false;
    }

    public void registerSynchronization(Synchronization pSync) throws RollbackException
    {
      // A completed transaction (COMMITTED or ROLLEDBACK) still accepts synchronizations here,
      // where JTA throws IllegalStateException for a transaction that is prepared or inactive.
      if (iStatus == Status.STATUS_MARKED_ROLLBACK)
        throw new RollbackException("Transaction marked for rollback");
      iSyncs.add(pSync);
    }

    public void commit() throws RollbackException, HeuristicMixedException, HeuristicRollbackException, SystemException
    {
      if (iStatus == Status.STATUS_MARKED_ROLLBACK)
      {
        rollback();
        throw new RollbackException("Transaction marked for rollback");
      }
      iStatus = Status.STATUS_PREPARING;
      try
      {
        // the entities are stored first; a hook may touch more entities, so loop by index
        for (int i = 0; i < iHooks.size(); i++)
          iHooks.get(i).beforeCompletion(this);
        for (int i = 0; i < iSyncs.size(); i++)
          iSyncs.get(i).beforeCompletion();
        if (iStatus == Status.STATUS_MARKED_ROLLBACK)
          throw new IllegalStateException("marked for rollback before completion");
        if (iConnection != null)
          iConnection.commit();
      }
      catch (Throwable e)
      {
        iStatus = Status.STATUS_MARKED_ROLLBACK;
        rollback();
        RollbackException lEx = new RollbackException("Unable to commit: " + e);
        lEx.initCause(e);
        throw lEx;
      }
      finish(Status.STATUS_COMMITTED);
    }

    public void rollback() throws SystemException
    {
      // Rolling back a completed transaction runs finish again and calls every afterCompletion a
      // second time, whereas JTA throws IllegalStateException.
      try
      {
        if (iConnection != null)
          iConnection.rollback();
      }
      catch (SQLException e)
      {
        SystemException lEx = new SystemException(e.getMessage());
        lEx.initCause(e);
        throw lEx;
      }
      finally
      {
        finish(Status.STATUS_ROLLEDBACK);
      }
    }

    private void finish(int pStatus)
    {
      iStatus = pStatus;
      try
      {
        if (iConnection != null)
          iConnection.close();
      }
      catch (SQLException e)
      {
      }
      iConnection = null;
      // the thread keeps the transaction during afterCompletion, so TransactionLocal still answers
      FT_TTransaction lPrevious = iCurrent.get();
      iCurrent.set(this);
      try
      {
        for (int i = 0; i < iSyncs.size(); i++)
        {
          try
          {
            iSyncs.get(i).afterCompletion(pStatus);
          }
          catch (Throwable e)
          {
            FT_TContainer.log("afterCompletion failed: " + e);
          }
        }
      }
      finally
      {
        if (lPrevious == null || lPrevious == this)
          iCurrent.remove();
        else
          iCurrent.set(lPrevious);
        iLocals.clear();
      }
    }
  }
}
