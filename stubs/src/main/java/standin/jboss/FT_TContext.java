// Stand-in for the JBoss EJB contexts (SessionContext, EntityContext): rollback marks, the bean's own objects and homes.
package standin.jboss;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Properties;

import javax.naming.InitialContext;

/**
 * Answers EJB context calls through a proxy: rollback marks go to the transaction manager, and
 * objects, homes and keys come from the bean's entity or session container.
 */
public class FT_TContext implements InvocationHandler
{
  private final Object iContainer;
  private final Object iBean;

  private FT_TContext(Object pContainer, Object pBean)
  {
    iContainer = pContainer;
    iBean = pBean;
  }

  /** A context of type pType for pBean held by pContainer (an FT_TEntityHome or FT_TSessionHome). */
  public static Object create(Class<?> pType, Object pContainer, Object pBean)
  {
    return Proxy.newProxyInstance(pType.getClassLoader(), new Class[] { pType }, new FT_TContext(pContainer, pBean));
  }

  public Object invoke(Object pProxy, Method pMethod, Object[] pArgs) throws Throwable
  {
    String lName = pMethod.getName();
    FT_TTransactionManager lTm = FT_TTransactionManager.getInstance();
    if (lName.equals("setRollbackOnly"))
    {
      if (lTm.getActiveTransaction() == null)
        throw new IllegalStateException("No transaction");
      lTm.setRollbackOnly();
      return null;
    }
    if (lName.equals("getRollbackOnly"))
    {
      if (lTm.getActiveTransaction() == null)
        throw new IllegalStateException("No transaction");
      return Boolean.valueOf(lTm.getActiveTransaction().isRollbackOnly());
    }
    if (lName.equals("getUserTransaction"))
      return lTm;
    if (lName.equals("getEnvironment"))
      return new Properties();
    if (lName.equals("lookup"))
      return new InitialContext().lookup((String) pArgs[0]);
    // Role checks always answer false here, whereas a real container checks the caller's security
    // roles.
    if (lName.equals("isCallerInRole"))
      return Boolean.FALSE;
    if (lName.equals("getCallerPrincipal"))
      return new java.security.Principal()
      {
        public String getName()
        {
          return System.getProperty("user.name");
        }
      };
    if (iContainer instanceof FT_TEntityHome)
    {
      FT_TEntityHome lHome = (FT_TEntityHome) iContainer;
      String lPk = lHome.primaryKeyOfBean(iBean);
      if (lName.equals("getPrimaryKey"))
        return lPk;
      if (lName.equals("getEJBLocalObject"))
        return lHome.localObject(lPk);
      if (lName.equals("getEJBLocalHome"))
        return lHome.getHome();
    }
    else if (iContainer instanceof FT_TSessionHome)
    {
      FT_TSessionHome lHome = (FT_TSessionHome) iContainer;
      if (lName.equals("getEJBLocalObject"))
        return lHome.objectFor(iBean, true);
      if (lName.equals("getEJBObject"))
        return lHome.objectFor(iBean, false);
      if (lName.equals("getEJBLocalHome"))
        return lHome.getLocalHome();
      if (lName.equals("getEJBHome"))
        return lHome.getHome();
    }
    if (pMethod.getDeclaringClass() == Object.class)
      return lName.equals("equals") ? Boolean.valueOf(pProxy == pArgs[0]) : lName.equals("hashCode") ? Integer.valueOf(System.identityHashCode(pProxy)) : "EJBContext";
    throw new IllegalStateException(lName + " is not available in this container");
  }
}
