package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;

/**
 * Entity bean for a reader spread with container-managed persistence. The container implements the
 * abstract accessors. Every create, store and remove is reported to UpdateInfo under the spread's
 * Jid.
 */
public abstract class ReaderSpreadBean implements com.dorviza.print.fasttrack.server.entity.ReaderSpread, javax.ejb.EntityBean {
   /**
    * The context for persistence-related information and actions.
    */
   private javax.ejb.EntityContext iEntityContext;


   /**
    * Retrieves the value of the Id property.
    *
    */
   public abstract String getId();

   /**
    * Sets the value of the Id property.
    *
    */
   public abstract void setId(String aId);

   /**
    * Retrieves the value of the Jid property.
    *
    */
   public abstract String getJid();

   /**
    * Sets the value of the Jid property.
    *
    */
   public abstract void setJid(String aJid);

   /**
    * Retrieves the value of the SpreadNumber property.
    *
    */
   public abstract int getSpreadNumber();

   /**
    * Sets the value of the SpreadNumber property.
    *
    */
   public abstract void setSpreadNumber(int aSpreadNumber);

   /**
    * Retrieves the value of the BeginIndex property.
    *
    */
   public abstract int getBeginIndex();

   /**
    * Sets the value of the BeginIndex property.
    *
    */
   public abstract void setBeginIndex(int aBeginIndex);


   /**
    * Retrieves the value of the TheBook property.
    *
    */
   public abstract com.dorviza.print.fasttrack.server.entity.Book getTheBook();
   /**
    * Sets the value of the TheBook property.
    *
    */
   public abstract void setTheBook(com.dorviza.print.fasttrack.server.entity.Book aTheBook);
   /**
    * Retrieves the value of the ThePageSlot property.
    *
    */
   public abstract java.util.Collection getThePageSlot();
   /**
    * Sets the value of the ThePageSlot property.
    *
    */
   public abstract void setThePageSlot(java.util.Collection aThePageSlot);

   /**
    * Creates a ReaderSpread.
    *
    */
   public java.lang.String ejbCreate( String aJid, int aSpreadNumber, int aBeginIndex)
         throws javax.ejb.CreateException {
      // Persistent fields only. The container builds the primary key from them, which is why this
      // create method returns null. Id must be set before the method returns.
      setJid(aJid);
      setSpreadNumber(aSpreadNumber);
      setBeginIndex(aBeginIndex);
      // A fresh UID string is generated on every call, so two creates with identical arguments
      // still get different Ids. A UID is unique only for the host that generated it.
      setId((new java.rmi.server.UID()).toString());
      return null;
   }

   /**
    * Initializes the newly created ReaderSpread.
    *
    */
   public void ejbPostCreate( String aJid, int aSpreadNumber, int aBeginIndex)
         throws javax.ejb.CreateException {
      // Runs after ejbCreate, when the entity has its identity, so the notifications can read the
      // generated Id.
      notifyCreate();
   }


   /**
    * Creates a ReaderSpread.
    *
    */
   public java.lang.String ejbCreate( String aJid, int aSpreadNumber, int aBeginIndex, com.dorviza.print.fasttrack.server.entity.Book aTheBook)
         throws  javax.ejb.CreateException {
      // aTheBook is not stored here. Relationship fields can only be set after creation, in the
      // matching ejbPostCreate.
      setJid(aJid);
      setSpreadNumber(aSpreadNumber);
      setBeginIndex(aBeginIndex);
      setId((new java.rmi.server.UID()).toString());
      return null;
   }

   /**
    * Initializes the newly created ReaderSpread.
    *
    */
   public void ejbPostCreate( String aJid, int aSpreadNumber, int aBeginIndex, com.dorviza.print.fasttrack.server.entity.Book aTheBook)
         throws  javax.ejb.CreateException {
      // The book is set before notifyCreate so that the value object built there already has it.
      setTheBook( aTheBook);
      notifyCreate();
   }

   /**
    * Notifies the bean that it is associated with a valid entity context; that
    * is, the bean can access information in its context.
    */
   public void setEntityContext(javax.ejb.EntityContext aEntityContext) {
      iEntityContext = aEntityContext;
   }

   /**
    * Unsets the entity context.
    */
   public void unsetEntityContext() {
      iEntityContext = null;
   }

   /**
    * Removes the entity from the persistent store.
    */
   public void ejbRemove() throws  javax.ejb.RemoveException {
      // The removal is reported while Jid and Id can still be read from the entity.
      notifyRemove();
   }

   /**
    * Loads the entity from the persistent store.
    */
   public void ejbLoad() {
   }

   /**
    * Stores the entity to the persistent store.
    */
   public void ejbStore() {
      // The container calls this at every synchronization with the store. An update is recorded
      // each time, whether or not a field changed.
      notifyUpdate();
   }

   /**
    * Puts the entity bean instance into the pool.
    */
   public void ejbPassivate() {
   }

   /**
    * Gets the entity bean instance from the pool and into a ready state.
    */
   public void ejbActivate() {
   }

   /**
    * The value object and the created Id are registered first, then the notifyInfoCreate hook
    * runs. Subclasses may override that hook to add nothing.
    */
   public void notifyCreate() {
      UpdateInfo.addUpdatedElement(getJid(), new ReaderSpreadValueObject(this));
      UpdateInfo.addCreatedId(getJid(), getId());
      notifyInfoCreate();
   }
   /**
    * Registers a fresh snapshot of this spread, then runs the overridable notifyInfoUpdate hook.
    */
   public void notifyUpdate() {
      UpdateInfo.addUpdatedElement(getJid(), new ReaderSpreadValueObject(this));
      notifyInfoUpdate();
   }
   /**
    * Only the Id and the type name are recorded, with no value object.
    */
   public void notifyRemove() {
      UpdateInfo.addRemovedId(getJid(),getId(), "ReaderSpread");
      notifyInfoRemove();
   }
   public void notifyInfoCreate() {
      UpdateInfo.addCreate(getJid(),"ReaderSpread",getId());
   }
   public void notifyInfoUpdate() {
      UpdateInfo.addUpdate(getJid(),"ReaderSpread",getId());
   }
   public void notifyInfoRemove() {
      UpdateInfo.addRemove(getJid(),"ReaderSpread",getId());
   }

}
