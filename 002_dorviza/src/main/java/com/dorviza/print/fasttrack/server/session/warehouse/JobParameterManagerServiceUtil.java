package com.dorviza.print.fasttrack.server.session.warehouse;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 *       JNDI name:
 *            com.dorviza.print.fasttrack.server.session.warehouse/JobParameterManagerService/Home
 */
public class JobParameterManagerServiceUtil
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
      // With a null environment, as getHome() and getLocalHome() pass, InitialContext falls back
      // to the default JNDI settings from system properties and resource files.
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
         // Closing in finally releases the context whether the lookup returns or throws a
         // NamingException, which then propagates unchanged to the caller.
         ctx.close();
      }
   }

   /**
    * Helper method that returns the (remote) home interface for the Bean using the default InitialContext.
    *
    * @return home interface for Bean
    */
   public static JobParameterManagerServiceHome getHome() throws NamingException
   {
      // The name must match the binding of the remote home; if a different type is bound there,
      // this cast throws ClassCastException.
      return (JobParameterManagerServiceHome) lookupHome(null, "com.dorviza.print.fasttrack.server.session.warehouse/JobParameterManagerService/Home", JobParameterManagerServiceHome.class);
   }

   /**
    * Helper method that returns the (remote) home interface for the Bean.
    *
    * @param env An initial context environment to use for looking up the home interface.
    * @return home interface for Bean
    */
   public static JobParameterManagerServiceHome getHome(Hashtable env) throws NamingException
   {
      return (JobParameterManagerServiceHome) lookupHome(env, "com.dorviza.print.fasttrack.server.session.warehouse/JobParameterManagerService/Home", JobParameterManagerServiceHome.class);
   }

   /**
    * Helper method that returns the local home interface for the Bean using the default InitialContext.
    *
    * @return local home interface for Bean
    */
   public static JobParameterManagerServiceLocalHome getLocalHome() throws NamingException
   {
      // There is no environment overload for the local home, so it is always looked up in the
      // default context.
      return (JobParameterManagerServiceLocalHome) lookupHome(null, "com.dorviza.print.fasttrack.server.session.warehouse/JobParameterManagerService/LocalHome", JobParameterManagerServiceLocalHome.class);
   }
}
