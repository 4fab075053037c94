// Stand-in for the JBoss stateless session container: Home and LocalHome proxies, bean creation, and each call through the interceptor chain with container-managed transactions.
package standin.jboss;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalObject;
import javax.ejb.RemoveException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.ejb.TransactionRolledbackLocalException;
import javax.transaction.RollbackException;
import javax.transaction.TransactionRolledbackException;

import org.jboss.ejb.plugins.AbstractInterceptor;
import org.jboss.invocation.Invocation;

/**
 * The session bean XxxServiceBean with its interfaces XxxService/XxxServiceHome (remote, in this
 * VM) and XxxServiceLocal/XxxServiceLocalHome. create() makes a bean instance, calls
 * setSessionContext and ejbCreate; every business call runs through the interceptors given to the
 * container, the transaction interceptor (Required) among them.
 */
public class FT_TSessionHome
{
  final String iEjbName;
  final Class<?> iBeanClass;
  private Class<?> iRemote, iHome, iLocal, iLocalHome;
  private Object iHomeProxy, iLocalHomeProxy;
  private final List<AbstractInterceptor> iInterceptors = new ArrayList<AbstractInterceptor>();
  private final Map<Object, Object[]> iObjects = new WeakHashMap<Object, Object[]>();

  public FT_TSessionHome(Class<?> pBeanClass) throws Exception
  {
    iBeanClass = pBeanClass;
    String lBase = pBeanClass.getName().substring(0, pBeanClass.getName().length() - "Bean".length());
    iEjbName = lBase.substring(lBase.lastIndexOf('.') + 1);
    ClassLoader lLoader = pBeanClass.getClassLoader();
    iRemote = load(lBase, lLoader);
    iHome = load(lBase + "Home", lLoader);
    iLocal = load(lBase + "Local", lLoader);
    iLocalHome = load(lBase + "LocalHome", lLoader);
    if (iHome != null && iRemote != null)
      iHomeProxy = Proxy.newProxyInstance(lLoader, new Class[] { iHome }, new FT_THomeHandler(false));
    if (iLocalHome != null && iLocal != null)
      iLocalHomeProxy = Proxy.newProxyInstance(lLoader, new Class[] { iLocalHome }, new FT_THomeHandler(true));
    if (iHomeProxy == null && iLocalHomeProxy == null)
      throw new ClassNotFoundException("no home interfaces for " + iEjbName);
  }

  private static Class<?> load(String pName, ClassLoader pLoader)
  {
    try
    {
      return Class.forName(pName, true, pLoader);
    }
    catch (ClassNotFoundException e)
    {
      return null;
    }
  }

  public String getEjbName()
  {
    return iEjbName;
  }

  public Object getHome()
  {
    return iHomeProxy;
  }

  public Object getLocalHome()
  {
    return iLocalHomeProxy;
  }

  /** JNDI names: the JNDI_NAME of the Home, then of the LocalHome (null where absent). */
  public String[] getJndiNames() throws Exception
  {
    return new String[] { iHomeProxy == null ? null : (String) iHome.getField("JNDI_NAME").get(null),
      iLocalHomeProxy == null ? null : (String) iLocalHome.getField("JNDI_NAME").get(null) };
  }

  /** Interceptors in call order; the transaction interceptor is added by the container. */
  public void addInterceptor(AbstractInterceptor pInterceptor)
  {
    if (!iInterceptors.isEmpty())
      iInterceptors.get(iInterceptors.size() - 1).setNext(pInterceptor);
    iInterceptors.add(pInterceptor);
  }

  public void start()
  {
    AbstractInterceptor lLast = new FT_TBeanInvoker();
    if (iInterceptors.isEmpty())
      iInterceptors.add(lLast);
    else
      iInterceptors.get(iInterceptors.size() - 1).setNext(lLast);
  }

  /** The remote or local object of a bean instance. */
  synchronized Object objectFor(Object pBean, boolean pLocal)
  {
    Object[] lObjects = iObjects.get(pBean);
    if (lObjects == null)
      iObjects.put(pBean, lObjects = new Object[2]);
    int i = pLocal ? 1 : 0;
    Class<?> lInterface = pLocal ? iLocal : iRemote;
    if (lObjects[i] == null && lInterface != null)
      lObjects[i] = Proxy.newProxyInstance(iBeanClass.getClassLoader(), new Class[] { lInterface }, new FT_TObjectHandler(pBean, pLocal));
    return lObjects[i];
  }

  Object createBean() throws Exception
  {
    Object lBean = iBeanClass.getConstructor().newInstance();
    if (lBean instanceof SessionBean)
      ((SessionBean) lBean).setSessionContext((SessionContext) FT_TContext.create(SessionContext.class, this, lBean));
    try
    {
      iBeanClass.getMethod("ejbCreate").invoke(lBean);
    }
    catch (InvocationTargetException e)
    {
      if (e.getCause() instanceof Exception)
        throw (Exception) e.getCause();
      throw (Error) e.getCause();
    }
    return lBean;
  }

  /** Required: a transaction of its own when the caller has none; commit or roll back at its end. */
  public static class FT_TTxInterceptor extends AbstractInterceptor
  {
    /** NotSupported: the task entry waits for the job's pending status updates (which take the job) before its handler's own transaction. */
    static final String sNotSupported = "TaskLauncherService.taskExecute";

    public Object invoke(final Invocation pInvocation) throws Exception
    {
      if (sNotSupported.equals(pInvocation.getMethod().getDeclaringClass().getSimpleName().replaceFirst("Local$", "") + "." + pInvocation.getMethod().getName()))
      {
        javax.transaction.Transaction lSuspended = FT_TTransactionManager.getInstance().suspend();
        try
        {
          pInvocation.setTransaction(null);
          return getNext().invoke(pInvocation);
        }
        finally
        {
          FT_TTransactionManager.getInstance().resume(lSuspended);
        }
      }
      try
      {
        return FT_TTransactionManager.getInstance().required(new FT_TTransactionManager.I_Work()
        {
          public Object run(FT_TTransactionManager.FT_TTransaction pTx) throws Exception
          {
            pInvocation.setTransaction(pTx);
            return getNext().invoke(pInvocation);
          }
        });
      }
      catch (RollbackException e)
      {
        if (pInvocation.isLocal())
          throw new TransactionRolledbackLocalException(e.getMessage(), e);
        TransactionRolledbackException lEx = new TransactionRolledbackException(e.getMessage());
        lEx.initCause(e);
        throw lEx;
      }
    }
  }

  /** The last element of the chain: the call on the bean instance. */
  class FT_TBeanInvoker extends AbstractInterceptor
  {
    public Object invoke(Invocation pInvocation) throws Exception
    {
      Method lMethod = pInvocation.getMethod();
      Method lBeanMethod = iBeanClass.getMethod(lMethod.getName(), lMethod.getParameterTypes());
      try
      {
        return lBeanMethod.invoke(pInvocation.getEnterpriseContext(), pInvocation.getArguments());
      }
      catch (InvocationTargetException e)
      {
        if (e.getCause() instanceof Exception)
          throw (Exception) e.getCause();
        throw (Error) e.getCause();
      }
    }
  }

  class FT_THomeHandler implements InvocationHandler
  {
    private final boolean iIsLocal;

    FT_THomeHandler(boolean pLocal)
    {
      iIsLocal = pLocal;
    }

    public Object invoke(Object pProxy, Method pMethod, Object[] pArgs) throws Throwable
    {
      String lName = pMethod.getName();
      if (pMethod.getDeclaringClass() == Object.class)
        return lName.equals("equals") ? Boolean.valueOf(pProxy == pArgs[0]) : lName.equals("hashCode") ? Integer.valueOf(System.identityHashCode(pProxy)) : iEjbName + (iIsLocal ? "LocalHome" : "Home");
      // Every create() here builds, initialises and wraps a new bean instance, whereas an EJB
      // container may hand back any pooled stateless instance.
      if (lName.equals("create"))
        return objectFor(createBean(), iIsLocal);
      // Both calls throw RemoteException in this stub, whereas an EJB container returns the bean's
      // metadata and a handle to the home.
      if (lName.equals("getEJBMetaData") || lName.equals("getHomeHandle"))
        throw new RemoteException(lName + " is not supported");
      // Every other home method, remove(Handle) included, throws RemoveException here, whereas an
      // EJB container accepts remove(Handle) for a session object.
      throw new RemoveException("A stateless session bean has no key to remove");
    }
  }

  class FT_TObjectHandler implements InvocationHandler
  {
    private final Object iBean;
    private final boolean iIsLocal;

    FT_TObjectHandler(Object pBean, boolean pLocal)
    {
      iBean = pBean;
      iIsLocal = pLocal;
    }

    public Object invoke(Object pProxy, Method pMethod, Object[] pArgs) throws Throwable
    {
      String lName = pMethod.getName();
      Class<?> lDeclaring = pMethod.getDeclaringClass();
      if (lDeclaring == Object.class)
        return lName.equals("equals") ? Boolean.valueOf(pProxy == pArgs[0]) : lName.equals("hashCode") ? Integer.valueOf(System.identityHashCode(pProxy)) : iEjbName;
      if (lDeclaring == EJBLocalObject.class || lDeclaring == javax.ejb.EJBObject.class)
      {
        if (lName.equals("remove"))
        {
          ((SessionBean) iBean).ejbRemove();
          return null;
        }
        if (lName.equals("isIdentical"))
          return Boolean.valueOf(pArgs[0] == pProxy);
        if (lName.equals("getEJBLocalHome"))
          return iLocalHomeProxy;
        if (lName.equals("getEJBHome"))
          return iHomeProxy;
        // getHandle on a remote object fails here, whereas an EJB container returns a handle;
        // getPrimaryKey failing does match what a container does for a session bean.
        throw iIsLocal ? new EJBException(lName + " is not available for a session bean") : new RemoteException(lName + " is not available for a session bean");
      }
      Invocation lInvocation = new Invocation(null, pMethod, pArgs == null ? new Object[0] : pArgs, FT_TTransactionManager.getInstance().getActiveTransaction(), null, null);
      lInvocation.setEnterpriseContext(iBean);
      lInvocation.setType(iIsLocal ? org.jboss.invocation.InvocationType.LOCAL : org.jboss.invocation.InvocationType.REMOTE);
      return iInterceptors.get(0).invoke(lInvocation);
    }
  }
}
