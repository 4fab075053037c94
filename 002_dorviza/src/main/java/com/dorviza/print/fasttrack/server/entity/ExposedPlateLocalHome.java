/*
 * Declares the local EJB home for exposed plates, with two create forms and finders by job id, by
 * a free condition with parameter values, and by primary key. It is bound under the JNDI_NAME that
 * ExposedPlateUtil looks up.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.util.Collection;
import java.util.Date;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface ExposedPlateLocalHome extends EJBLocalHome {
   public final static String COMP_NAME = "java:comp/env/ejb/ExposedPlateLocal";
   public final static String JNDI_NAME = "com.dorviza.print.fasttrack.server.entity/ExposedPlate/LocalHome";

   /**
    * The second form also links a ripped plate at creation.
    */
   public ExposedPlate create( java.lang.String jid , int status , java.lang.String comment , Date date , java.lang.String userId )

      throws CreateException;

   public ExposedPlate create( java.lang.String jid , int status , java.lang.String comment , Date date , java.lang.String userId , RippedPlate theRippedPlate )

      throws CreateException;

   public Collection findByJid( String jid )

      throws FinderException;

   /**
    * Takes a condition string plus the values for its parameters and returns the matching plates
    * as a collection.
    */
   public Collection findGeneric( java.lang.String condition , java.lang.Object[] parameterValues )

      throws FinderException;

   public ExposedPlate findByPrimaryKey( String pk )

      throws FinderException;
}
