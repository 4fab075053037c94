/*
 * Declares the local EJB view of a file proxy within a job. It carries the file's url and type, a
 * timestamp and smartId with a validity flag for each, availability, the time of the last check
 * and an up-to-date marker. It also links an incoming file, a normalized file, a set of proof
 * files and an imposition, and offers markDirty and notify hooks.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.util.Collection;
import java.util.Date;

import javax.ejb.EJBLocalObject;

public interface FileProxy extends EJBLocalObject {

   public String getId();

   public void setId( String id );

   public String getJid();

   public void setJid( String jid );

   public String getUrl();

   public void setUrl( String url );

   public Date getTimeStamp();

   public void setTimeStamp( Date timeStamp );

   public String getSmartId();

   public void setSmartId( String smartId );

   public boolean getAvailable();

   public void setAvailable( boolean available );

   public boolean getTimeStampValid();

   public void setTimeStampValid( boolean timeStampValid );

   public boolean getSmartIdValid();

   public void setSmartIdValid( boolean smartIdValid );

   public Date getLastCheck();

   public void setLastCheck( Date lastCheck );

   public String getFileType();

   public void setFileType( String fileType );

   /**
    * A Boolean object, so besides true and false it can also be null.
    */
   public Boolean getUpToDate();

   public void setUpToDate( Boolean upToDate );

   public IncomingFile getTheIncomingFile();

   public void setTheIncomingFile( IncomingFile theIncomingFile );

   public NormalizedFile getTheNormalizedFile();

   public void setTheNormalizedFile( NormalizedFile theNormalizedFile );

   /**
    * A to-many link: a plain collection rather than a single element.
    */
   public Collection getTheProofFileSet();

   public void setTheProofFileSet( Collection theProofFileSet );

   public Imposition getTheImposition();

   public void setTheImposition( Imposition theImposition );

   public void markDirty();

   public void notifyCreate();

  public void notifyUpdate();

  public void notifyRemove();

  public void notifyInfoCreate();

  public void notifyInfoUpdate();

  public void notifyInfoRemove();
}
