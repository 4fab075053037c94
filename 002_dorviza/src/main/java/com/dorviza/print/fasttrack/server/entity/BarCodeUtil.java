/*
 * Looks up the bar code local home under BarCodeLocalHome.JNDI_NAME through a new InitialContext
 * on each call. getLocalHome passes a null environment, so the default settings apply.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class BarCodeUtil
{
  private static Object lookupHome( Hashtable env, String jndiName, Class homeClass ) throws javax.naming.NamingException
  {
    // The context is closed in the finally block, so it is released even when the lookup throws
    // NamingException.
    InitialContext ctx=new InitialContext(env);
    try
    {
      Object home=ctx.lookup(jndiName);
      if( ! homeClass.isInstance(Remote.class) )
      {
        return home;
      }
      else
      {
        return PortableRemoteObject.narrow(home, homeClass);
      }
    }
    finally
    {
      ctx.close();
    }
  }

  public static BarCodeLocalHome getLocalHome() throws NamingException
  {
    return (BarCodeLocalHome)lookupHome(null, BarCodeLocalHome.JNDI_NAME, BarCodeLocalHome.class);
  }
}
