/*
 * Fetches the ExposedPlateLocalHome from JNDI, passing a null Hashtable so the default environment
 * applies.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class ExposedPlateUtil {
   private static Object lookupHome( Hashtable h , String name , Class clazz ) throws NamingException {
      InitialContext ic = new InitialContext( h );
      try {
         Object objref = ic.lookup( name );
         // This checks whether the Class object Remote.class is an instance of clazz. For the
         // local home it is not, so the object is returned without narrowing.
         if( !clazz.isInstance( Remote.class ) )
            return objref;
         else
            return PortableRemoteObject.narrow( objref , clazz );
      }
      finally {
         ic.close();
      }
   }

   public static ExposedPlateLocalHome getLocalHome() throws NamingException {
      return (ExposedPlateLocalHome) lookupHome( null , ExposedPlateLocalHome.JNDI_NAME , ExposedPlateLocalHome.class );
   }
}
