/*
 * Holds a locked, detached copy of a creep definition, taken from any CreepDefinition: its ids,
 * element reference, mode, per-page creep amount and per-sheet flag. The constructor and
 * updateData copy every field through the setters and then call lock(), after which any setter
 * throws "Operation not allowed". Equality and hashing rest on the id alone. The nested Collection
 * keeps only ids. Its Iterator resolves each id through the shared FastTrackContext model as it is
 * read, so every element read goes back to the model.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class CreepDefinitionValueObject extends ValueObject implements CreepDefinition {
   private String id;
   private String jid;
   private String elementId;
   private String elementType;
   private int creepMode; 
   /**
    * Boxed Double, so it may be null; toString then prints "null" for it.
    */
   private Double creepPerPage;
   private boolean creepPerSheet;

   /**
    * lock() must come last, because each setter throws once locked() is true. Moving it earlier
    * would make the next setter fail.
    */
   public CreepDefinitionValueObject( CreepDefinition ro ) {
      setId( ro.getId() );
      setJid( ro.getJid() );
      setElementId( ro.getElementId() );
      setElementType( ro.getElementType() );
      setCreepMode( ro.getCreepMode() );
      setCreepPerPage( ro.getCreepPerPage() );
      setCreepPerSheet( ro.getCreepPerSheet() );
      lock();
   }

   /**
    * No reference to another element is held, so there is nothing to register with the model or
    * remove from it.
    */
   public void unsetReferences() {
   }

   public void setReferences() {
   }
   
   public String getInfoElementType() {
      return "CreepDefinition";
   }


   /**
    * Overwrites every field, the id included, and then relocks. data must be a
    * CreepDefinitionValueObject or the cast throws ClassCastException. Because the id can change,
    * hashCode can change too, so an instance held in a hash-based set would no longer be found
    * under its old hash.
    */
   public void updateData(ValueObject data) {
      unlock();
      CreepDefinitionValueObject ro = (CreepDefinitionValueObject) data;
      setId( ro.getId() );
      setJid( ro.getJid() );
      setElementId( ro.getElementId() );
      setElementType( ro.getElementType() );
      setCreepMode( ro.getCreepMode() );
      setCreepPerPage( ro.getCreepPerPage() );
      setCreepPerSheet( ro.getCreepPerSheet() );
      lock();
   }

   public String getId() {
      return id;
   }

   public void setId( String id ) {
      // The same guard sits in every setter, so values change only between an unlock() and the
      // next lock().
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

   public String getElementId() {
      return elementId;
   }

   public void setElementId( String elementId ) {
      if ( locked() ) throw new RuntimeException( "Operation not allowed" );
      this.elementId = elementId;
   }

   public String getElementType() {
      return elementType;
   }

   public void setElementType( String elementType ) {
      if ( locked() ) throw new RuntimeException( "Operation not allowed" );
      this.elementType = elementType;
   }

   public int getCreepMode() {
      return creepMode;
   }

   public void setCreepMode(int creepMode) {
      if ( locked() ) throw new RuntimeException( "Operation not allowed" );
      this.creepMode = creepMode;
   }

   public Double getCreepPerPage() {
      return creepPerPage;
   }

   public void setCreepPerPage(Double creepPerPage) {
      if ( locked() ) throw new RuntimeException( "Operation not allowed" );
      this.creepPerPage = creepPerPage;
   }

   public boolean getCreepPerSheet() {
      return creepPerSheet;
   }

   public void setCreepPerSheet(boolean creepPerSheet) {
      if ( locked() ) throw new RuntimeException( "Operation not allowed" );
      this.creepPerSheet = creepPerSheet;
   }

   /**
    * Two instances are equal when their ids match, whatever their other fields hold. A null id on
    * this side throws NullPointerException, and an object of any other class is never equal.
    */
   public boolean equals( Object other ) {
      if ( ( other != null ) &&
            ( other instanceof CreepDefinitionValueObject ) ) {
         CreepDefinitionValueObject ro = ( CreepDefinitionValueObject ) other;
         return getId().equals( ro.getId() );
      } else return false;
   }

   /**
    * Kept consistent with equals by hashing the id only; a null id throws NullPointerException.
    */
   public int hashCode() {
      return getId().hashCode();
   }

   public String toString() {
      StringBuffer sb = new StringBuffer();
      sb.append( "CreepDefinition{" );
      sb.append( "id=" ).append( getId() ).append( ";" );
      sb.append( "jid=" ).append( getJid() ).append( ";" );
      sb.append( "elementId=" ).append( getElementId() ).append( ";" );
      sb.append( "elementType=" ).append( getElementType() ).append( ";" );
      sb.append( "creepMode=" ).append( getCreepMode() ).append( ";" );
      sb.append( "creepPerPage=" ).append( getCreepPerPage() ).append( ";" );
      sb.append( "creepPerSheet=" ).append( getCreepPerSheet() ).append( ";" );
      sb.append( "}" );
      return sb.toString();
   }

   public static class Collection extends ValueObject.Collection {
      public Collection( java.util.Collection ids, FastTrackContext model ) {
         super( ids, model );
      }

      public java.util.Iterator iterator() {
         return new CreepDefinitionValueObject.Iterator( ids.iterator(), model );
      }

      public String getElementType() {
         return "CreepDefinition";
      }

      /**
       * Copying into a Vector pulls resolved elements, which the loop casts to ValueObject. The
       * comparator orders them, and then each slot is replaced by its element's id, so the result
       * again holds ids. Example: elements with ids "b" and "a", sorted by id, give a new
       * collection over ["a", "b"]. This collection is left unchanged.
       */
      public CreepDefinitionValueObject.Collection  sort( Comparator comparator ) {
         Vector tmp = new Vector( this );
         Collections.sort( tmp, comparator );
         for ( int i = 0; i < tmp.size(); i++ )
            tmp.set( i, ( (ValueObject) tmp.get( i ) ).getId() );
         return new CreepDefinitionValueObject.Collection( tmp, model );
      }

      /**
       * Clears the caller's ids collection, then fills it with the ids of c in c's iteration
       * order, so anything ids held before is lost. A null c gives an empty collection. Every
       * element of c must be a CreepDefinitionValueObject or the cast throws.
       */
      public static CreepDefinitionValueObject.Collection create( java.util.Collection c, java.util.Collection ids, FastTrackContext context ) {
         ids.clear();
         if ( c != null ) {
            for ( java.util.Iterator it = c.iterator(); it.hasNext(); ) {
               ids.add( ( (CreepDefinitionValueObject) it.next() ).getId() );
            }
         }
         return new CreepDefinitionValueObject.Collection( ids, context );
      }
   }

   public static class Iterator extends ValueObject.Iterator {
      public Iterator( java.util.Iterator i, FastTrackContext context ) {
         super( i, context );
      }

      /**
       * Each call looks up the next id in the model. Any exception from that lookup is rethrown
       * unchecked as "model inconsistency" with the cause attached, so callers iterating need not
       * handle checked exceptions.
       */
      public Object next() {
         try {
            return model.getCreepDefinitionElement( (String) ids.next() );
         }
         catch ( Exception e ) {
            throw new RuntimeException( "model inconsistency", e );
         }
      }
   }

}
