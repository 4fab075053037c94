/*
 * Fetches the FileProxyLocalHome from JNDI with a default InitialContext. The context is closed in
 * the finally block whether or not the lookup succeeds.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class FileProxyUtil {
   private static Object lookupHome( Hashtable h , String name , Class clazz ) throws NamingException {
      InitialContext ic = new InitialContext( h );
      try {
         Object objref = ic.lookup( name );
         // For FileProxyLocalHome, the Class object Remote.class is not an instance of clazz, so
         // the object is returned unnarrowed.
         if( !clazz.isInstance( Remote.class ) )
            return objref;
         else
            return PortableRemoteObject.narrow( objref , clazz );
      }
      finally {
         ic.close();
      }
   }

   public static FileProxyLocalHome getLocalHome() throws NamingException {
      return (FileProxyLocalHome) lookupHome( null , FileProxyLocalHome.JNDI_NAME , FileProxyLocalHome.class );
   }
}
