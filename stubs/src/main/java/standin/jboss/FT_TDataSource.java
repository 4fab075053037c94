// Stand-in for the JBoss DataSource java:MSSQLDS: an embedded H2 database; inside a transaction it hands out that transaction's connection.
package standin.jboss;

import java.io.PrintWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

public class FT_TDataSource implements DataSource
{
  private final String iUrl;

  /** pName names the in-memory database; unquoted names are folded to lower case like the tables. */
  public FT_TDataSource(String pName)
  {
    iUrl = "jdbc:h2:mem:" + pName + ";DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE";
  }

  Connection openConnection() throws SQLException
  {
    return DriverManager.getConnection(iUrl, "sa", "");
  }

  /** The connection of the current transaction (closing it leaves it open), else a new one. */
  public Connection getConnection() throws SQLException
  {
    FT_TTransactionManager.FT_TTransaction lTx = FT_TTransactionManager.getInstance().getActiveTransaction();
    if (lTx == null)
      return openConnection();
    final Connection lConnection = lTx.getConnection();
    return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class[] { Connection.class }, new InvocationHandler()
    {
      public Object invoke(Object pProxy, Method pMethod, Object[] pArgs) throws Throwable
      {
        String lName = pMethod.getName();
        if (lName.equals("close") || lName.equals("commit") || lName.equals("setAutoCommit"))
          return null;
        if (lName.equals("isClosed"))
          return Boolean.FALSE;
        try
        {
          return pMethod.invoke(lConnection, pArgs);
        }
        catch (InvocationTargetException e)
        {
          throw e.getCause();
        }
      }
    });
  }

  public Connection getConnection(String pUser, String pPassword) throws SQLException
  {
    return getConnection();
  }

  public PrintWriter getLogWriter()
  {
    return null;
  }

  public void setLogWriter(PrintWriter pOut)
  {
  }

  public void setLoginTimeout(int pSeconds)
  {
  }

  public int getLoginTimeout()
  {
    return 0;
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException();
  }

  public <T> T unwrap(Class<T> pClass) throws SQLException
  {
    throw new SQLException("not a wrapper");
  }

  public boolean isWrapperFor(Class<?> pClass)
  {
    return false;
  }
}
