package com.dorviza.print.fasttrack.server.entity;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class PageUtil
{
  /**
   * Looks up the home under jndiName. The context is closed on every path, even if the lookup
   * throws.
   */
  private static Object lookupHome( Hashtable env, String jndiName, Class homeClass ) throws javax.naming.NamingException
  {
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

  public static PageLocalHome getLocalHome() throws NamingException
  {
    return (PageLocalHome)lookupHome(null, PageLocalHome.JNDI_NAME, PageLocalHome.class);
  }
}
