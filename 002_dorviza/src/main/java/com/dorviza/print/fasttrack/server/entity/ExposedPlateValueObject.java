/*
 * Holds a locked, detached copy of an exposed plate, taken from any ExposedPlate: its job id,
 * status, comment, date and user id. Setters throw after lock(). The ripped plate is kept only as
 * its id in theRippedPlateFk and is resolved through the shared model on each getTheRippedPlate
 * call. setReferences and unsetReferences add or drop this plate's id under that ripped plate in
 * the model's "TheRippedPlate_TheExposedPlate" relation. Equality uses the id only, and the nested
 * Collection and Iterator store ids and resolve them on read.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Vector;

public class ExposedPlateValueObject extends ValueObject implements ExposedPlate {
   private String id;
   private String jid;
   private int status;
   private String comment;
   private Date date;
   private String userId;
   /**
    * Only the id of the linked ripped plate is stored here; null means there is no link.
    */
   private String theRippedPlateFk;

   public ExposedPlateValueObject( ExposedPlate ro ) {
      setId( ro.getId() );
      setJid( ro.getJid() );
      setStatus( ro.getStatus() );
      setComment( ro.getComment() );
      setDate( ro.getDate() );
      setUserId( ro.getUserId() );
      // A source plate without a ripped plate leaves the key null rather than failing.
      if ( ro.getTheRippedPlate() != null ) {
         setTheRippedPlateFk( ro.getTheRippedPlate().getId() );
      }
      lock();
   }

   /**
    * Returns null both when no key is set and when the model lookup throws, so a caller cannot
    * tell a missing link from a failed lookup.
    */
   public RippedPlate getTheRippedPlate() {
      if ( getTheRippedPlateFk() != null ) {
         try {
            return model.getRippedPlateElement( getTheRippedPlateFk() );
         }
         catch ( Exception e ) {
            return null;
         }
      } else {
         return null;
      }

   }

   /**
    * Casts the resolved plate to RippedPlateValueObject; a null result passes through the cast as
    * null.
    */
   public RippedPlateValueObject getTheRippedPlate_() {
      return (RippedPlateValueObject) getTheRippedPlate();
   }

   /**
    * Always throws. The link comes only from the source plate's key, copied in the constructor or
    * in updateData.
    */
   public void setTheRippedPlate( RippedPlate theRippedPlate ) {
      throw new RuntimeException( "Operation not allowed" );
   }

   /**
    * With no key this does nothing. Otherwise it asks the model to drop this plate's id from the
    * ripped plate's relation.
    */
   public void unsetReferences() {
      if ( getTheRippedPlateFk() != null )
         model.unsetReference( getTheRippedPlateFk(), "TheRippedPlate_TheExposedPlate", getId() );
   }

   /**
    * The counterpart of unsetReferences: it adds this plate's id to the same relation, again only
    * when a key is set.
    */
   public void setReferences() {
      if ( getTheRippedPlateFk() != null )
         model.setReference( getTheRippedPlateFk(), "TheRippedPlate_TheExposedPlate", getId() );
   }
   
   public String getInfoElementType() {
      return "ExposedPlate";
   }

   /**
    * Also copies the ripped-plate key, so a later getTheRippedPlate may resolve a different plate.
    * The relation that setReferences registered in the model is not touched here.
    */
   public void updateData(ValueObject data) {
      unlock();
      ExposedPlateValueObject ro = (ExposedPlateValueObject) data;
      setId( ro.getId() );
      setJid( ro.getJid() );
      setStatus( ro.getStatus() );
      setComment( ro.getComment() );
      setDate( ro.getDate() );
      setUserId( ro.getUserId() );
      setTheRippedPlateFk( ro.getTheRippedPlateFk() );
      lock();
   }

   public String getId() {
      return id;
   }

   public void setId( String id ) {
      if ( locked() ) throw new RuntimeException( "Operation not allowed" );
      this.id = id;
   }

   public String getJid() {
      return jid;
   }

   public void setJid( String jid ) {
      if ( locked() ) throw new RuntimeException( "Operation not allowed" );
      this.jid = jid;
   }

   public int getStatus() {
      return status;
   }

   public void setStatus( int status ) {
      if ( locked() ) throw new RuntimeException( "Operation not allowed" );
      this.status = status;
   }

   public String getComment() {
      return comment;
   }

   public void setComment( String comment ) {
      if ( locked() ) throw new RuntimeException( "Operation not allowed" );
      this.comment = comment;
   }

   public Date getDate() {
      return date;
   }

   public void setDate( Date date ) {
      if ( locked() ) throw new RuntimeException( "Operation not allowed" );
      this.date = date;
   }

   public String getUserId() {
      return userId;
   }

   public void setUserId( String userId ) {
      if ( locked() ) throw new RuntimeException( "Operation not allowed" );
      this.userId = userId;
   }

   public String getTheRippedPlateFk() {
      return theRippedPlateFk;
   }

   public void setTheRippedPlateFk( String theRippedPlate ) {
      this.theRippedPlateFk = theRippedPlate;
   }

   /**
    * Equal when the ids match; a null id on this side throws NullPointerException.
    */
   public boolean equals( Object other ) {
      if ( ( other != null ) &&
            ( other instanceof ExposedPlateValueObject ) ) {
         ExposedPlateValueObject ro = ( ExposedPlateValueObject ) other;
         return getId().equals( ro.getId() );
      } else return false;
   }

   public int hashCode() {
      return getId().hashCode();
   }

   public String toString() {
      StringBuffer sb = new StringBuffer();
      sb.append( "ExposedPlate{" );
      sb.append( "id=" ).append( getId() ).append( ";" );
      sb.append( "jid=" ).append( getJid() ).append( ";" );
      sb.append( "status=" ).append( getStatus() ).append( ";" );
      sb.append( "comment=" ).append( getComment() ).append( ";" );
      sb.append( "date=" ).append( getDate() ).append( ";" );
      sb.append( "userId=" ).append( getUserId() ).append( ";" );
      // Prints the stored key rather than the resolved plate, so building the string does no model
      // lookup.
      sb.append( "TheRippedPlate=" ).append( getTheRippedPlateFk() ).append( ";" );
      sb.append( "}" );
      return sb.toString();
   }

   public static class Collection extends ValueObject.Collection {
      public Collection( java.util.Collection ids, FastTrackContext model ) {
         super( ids, model );
      }

      public java.util.Iterator iterator() {
         return new ExposedPlateValueObject.Iterator( ids.iterator(), model );
      }

      public String getElementType() {
         return "ExposedPlate";
      }

      /**
       * Resolves the elements into a Vector, sorts them with the comparator, then swaps each one
       * back to its id, producing a new id-backed collection.
       */
      public ExposedPlateValueObject.Collection  sort( Comparator comparator ) {
         Vector tmp = new Vector( this );
         Collections.sort( tmp, comparator );
         for ( int i = 0; i < tmp.size(); i++ )
            tmp.set( i, ( (ValueObject) tmp.get( i ) ).getId() );
         return new ExposedPlateValueObject.Collection( tmp, model );
      }

      /**
       * Clears and refills the caller's ids from c. A null c gives an empty collection, and any
       * element that is not an ExposedPlateValueObject throws.
       */
      public static ExposedPlateValueObject.Collection create( java.util.Collection c, java.util.Collection ids, FastTrackContext context ) {
         ids.clear();
         if ( c != null ) {
            for ( java.util.Iterator it = c.iterator(); it.hasNext(); ) {
               ids.add( ( (ExposedPlateValueObject) it.next() ).getId() );
            }
         }
         return new ExposedPlateValueObject.Collection( ids, context );
      }
   }

   public static class Iterator extends ValueObject.Iterator {
      public Iterator( java.util.Iterator i, FastTrackContext context ) {
         super( i, context );
      }

      /**
       * Resolves the next id through the model and wraps any lookup failure in an unchecked "model
       * inconsistency" exception.
       */
      public Object next() {
         try {
            return model.getExposedPlateElement( (String) ids.next() );
         }
         catch ( Exception e ) {
            throw new RuntimeException( "model inconsistency", e );
         }
      }
   }

}
