package com.dorviza.print.fasttrack.server.session.warehouse;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 *       JNDI name:
 *            com.dorviza.print.fasttrack.server.session.warehouse/PageAssignerService/Home
 */
public class PageAssignerServiceUtil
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
      // A null env, as getHome() and getLocalHome() pass, makes InitialContext use the default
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
         // The context is closed on both paths, so a failed lookup does not leave it open before
         // the NamingException reaches the caller.
         ctx.close();
      }
   }

   /**
    * Helper method that returns the (remote) home interface for the Bean using the default InitialContext.
    *
    * @return home interface for Bean
    */
   public static PageAssignerServiceHome getHome() throws NamingException
   {
      return (PageAssignerServiceHome) lookupHome(null, "com.dorviza.print.fasttrack.server.session.warehouse/PageAssignerService/Home", PageAssignerServiceHome.class);
   }

   /**
    * Helper method that returns the (remote) home interface for the Bean.
    *
    * @param env An initial context environment to use for looking up the home interface.
    * @return home interface for Bean
    */
   public static PageAssignerServiceHome getHome(Hashtable env) throws NamingException
   {
      // The env overload lets a client point at another naming server; a missing binding surfaces
      // as NamingException.
      return (PageAssignerServiceHome) lookupHome(env, "com.dorviza.print.fasttrack.server.session.warehouse/PageAssignerService/Home", PageAssignerServiceHome.class);
   }

   /**
    * Helper method that returns the local home interface for the Bean using the default InitialContext.
    *
    * @return local home interface for Bean
    */
   public static PageAssignerServiceLocalHome getLocalHome() throws NamingException
   {
      // The local home only ever comes from the default context; a bound object of another type
      // makes the cast throw ClassCastException.
      return (PageAssignerServiceLocalHome) lookupHome(null, "com.dorviza.print.fasttrack.server.session.warehouse/PageAssignerService/LocalHome", PageAssignerServiceLocalHome.class);
   }
}
