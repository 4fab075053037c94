package com.dorviza.print.fasttrack.server.session.warehouse;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 *       JNDI name:
 *            com.dorviza.print.fasttrack.server.session.warehouse/PageManagerService/Home
 */
public class PageManagerServiceUtil
{
   /**
    * Helper method that looks up a home interface in the specified environment and narrows it to the specified class.
    *
    * @param env environment to perform lookup in
    * @param jndiName name of home to look up
    * @param narrowTo class to narrow the looked up home interface to
    * @return narrowed home interface
    */
   private static Object lookupHome(Hashtable env, String jndiName, Class narrowTo) throws NamingException
   {
      // Passing null, as getHome() and getLocalHome() do, makes InitialContext read the default
      // JNDI configuration.
      InitialContext ctx = new InitialContext(env);
      try
      {
         Object objRef = ctx.lookup(jndiName);

         if (Remote.class.isAssignableFrom(narrowTo))
         {
            return PortableRemoteObject.narrow(objRef, narrowTo);
         }
         else
         {
            return objRef;
         }
      }
      finally
      {
         // Closing in finally releases the context on success and when lookup throws
         // NamingException.
         ctx.close();
      }
   }

   /**
    * Helper method that returns the (remote) home interface for the Bean using the default InitialContext.
    *
    * @return home interface for Bean
    */
   public static PageManagerServiceHome getHome() throws NamingException
   {
      return (PageManagerServiceHome) lookupHome(null, "com.dorviza.print.fasttrack.server.session.warehouse/PageManagerService/Home", PageManagerServiceHome.class);
   }

   /**
    * Helper method that returns the (remote) home interface for the Bean.
    *
    * @param env An initial context environment to use for looking up the home interface.
    * @return home interface for Bean
    */
   public static PageManagerServiceHome getHome(Hashtable env) throws NamingException
   {
      // The env overload lets a client look up the remote home on another naming server; a missing
      // binding surfaces as NamingException.
      return (PageManagerServiceHome) lookupHome(env, "com.dorviza.print.fasttrack.server.session.warehouse/PageManagerService/Home", PageManagerServiceHome.class);
   }

   /**
    * Helper method that returns the local home interface for the Bean using the default InitialContext.
    *
    * @return local home interface for Bean
    */
   public static PageManagerServiceLocalHome getLocalHome() throws NamingException
   {
      // The local home only ever comes from the default context; a bound object of another type
      // makes the cast throw ClassCastException.
      return (PageManagerServiceLocalHome) lookupHome(null, "com.dorviza.print.fasttrack.server.session.warehouse/PageManagerService/LocalHome", PageManagerServiceLocalHome.class);
   }
}
