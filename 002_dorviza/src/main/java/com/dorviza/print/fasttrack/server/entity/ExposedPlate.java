package com.dorviza.print.fasttrack.server.entity;

import java.util.Date;

import javax.ejb.EJBLocalObject;

/**
 * Local entity view of an exposed plate. The notify methods come in create, update and remove
 * triples, one set for the element and one for its info.
 */
public interface ExposedPlate extends EJBLocalObject {

   public String getId();

   public void setId( String id );

   //
   // Jobid of the layout
   //
   public String getJid();

   public void setJid( String jid );

   public int getStatus();

   public void setStatus( int status );

   //
   // A comment indicating why the status has been entered
   //
   public String getComment();

   public void setComment( String comment );

   //
   // Date and time of the latest update of this field
   //
   public Date getDate();

   public void setDate( Date date );

   //
   // Indicator who entered this field
   //                   
   public String getUserId();

   public void setUserId( String uid );

   public RippedPlate getTheRippedPlate();

   public void setTheRippedPlate( RippedPlate theRippedPlate );

   public void notifyCreate();

  public void notifyUpdate();

  public void notifyRemove();

  public void notifyInfoCreate();

  public void notifyInfoUpdate();

  public void notifyInfoRemove();
}
