package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;

/**
 * Entity bean for a separation with container-managed persistence. The container implements the
 * abstract accessors. Every create, store and remove is reported to UpdateInfo under the
 * separation's Jid.
 */
public abstract class SeparationBean implements com.dorviza.print.fasttrack.server.entity.Separation, javax.ejb.EntityBean {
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
    * Retrieves the value of the Status property.
    *
    */
   public abstract int getStatus();

   /**
    * Sets the value of the Status property.
    *
    */
   public abstract void setStatus(int aStatus);

   /**
    * Retrieves the value of the Visible property.
    *
    */
   public abstract boolean getVisible();

   /**
    * Sets the value of the Visible property.
    *
    */
   public abstract void setVisible(boolean aVisible);


   /**
    * Retrieves the value of the TheSheetSide property.
    *
    */
   public abstract com.dorviza.print.fasttrack.server.entity.SheetSide getTheSheetSide();
   /**
    * Sets the value of the TheSheetSide property.
    *
    */
   public abstract void setTheSheetSide(com.dorviza.print.fasttrack.server.entity.SheetSide aTheSheetSide);
   /**
    * Retrieves the value of the ThePlate property.
    *
    */
   public abstract java.util.Collection getThePlate();
   /**
    * Sets the value of the ThePlate property.
    *
    */
   public abstract void setThePlate(java.util.Collection aThePlate);
   /**
    * Retrieves the value of the TheImpositionLayer property.
    *
    */
   public abstract com.dorviza.print.fasttrack.server.entity.ImpositionLayer getTheImpositionLayer();
   /**
    * Sets the value of the TheImpositionLayer property.
    *
    */
   public abstract void setTheImpositionLayer(com.dorviza.print.fasttrack.server.entity.ImpositionLayer aTheImpositionLayer);
   /**
    * Retrieves the value of the ReplacedBy property.
    *
    */
   public abstract com.dorviza.print.fasttrack.server.entity.Separation getReplacedBy();
   /**
    * Sets the value of the ReplacedBy property.
    *
    */
   public abstract void setReplacedBy(com.dorviza.print.fasttrack.server.entity.Separation aReplacedBy);
   /**
    * Retrieves the value of the TheInk property.
    *
    */
   public abstract com.dorviza.print.fasttrack.server.entity.Ink getTheInk();
   /**
    * Sets the value of the TheInk property.
    *
    */
   public abstract void setTheInk(com.dorviza.print.fasttrack.server.entity.Ink aTheInk);

   /**
    * Creates a Separation.
    *
    */
   public java.lang.String ejbCreate( String aJid, int aStatus, boolean aVisible)
         throws javax.ejb.CreateException {
      // Persistent fields only. The container builds the primary key from them, which is why this
      // create method returns null. Id must be set before the method returns.
      setJid(aJid);
      setStatus(aStatus);
      setVisible(aVisible);
      // A fresh UID string is generated on every call, so identical arguments still give distinct
      // Ids. A UID is unique only for the host that generated it.
      setId((new java.rmi.server.UID()).toString());
      return null;
   }

   /**
    * Initializes the newly created Separation.
    *
    */
   public void ejbPostCreate( String aJid, int aStatus, boolean aVisible)
         throws javax.ejb.CreateException {
      // Runs after ejbCreate, when the entity has its identity, so the notifications can read the
      // generated Id.
      notifyCreate();
   }


   /**
    * Creates a Separation.
    *
    */
   public java.lang.String ejbCreate( String aJid, int aStatus, boolean aVisible, com.dorviza.print.fasttrack.server.entity.SheetSide aTheSheetSide, com.dorviza.print.fasttrack.server.entity.ImpositionLayer aTheImpositionLayer, com.dorviza.print.fasttrack.server.entity.Separation aReplacedBy, com.dorviza.print.fasttrack.server.entity.Ink aTheInk)
         throws  javax.ejb.CreateException {
      // The four relationship arguments are not stored here. Relationship fields can only be set
      // after creation, in the matching ejbPostCreate.
      setJid(aJid);
      setStatus(aStatus);
      setVisible(aVisible);
      setId((new java.rmi.server.UID()).toString());
      return null;
   }

   /**
    * Initializes the newly created Separation.
    *
    */
   public void ejbPostCreate( String aJid, int aStatus, boolean aVisible, com.dorviza.print.fasttrack.server.entity.SheetSide aTheSheetSide, com.dorviza.print.fasttrack.server.entity.ImpositionLayer aTheImpositionLayer, com.dorviza.print.fasttrack.server.entity.Separation aReplacedBy, com.dorviza.print.fasttrack.server.entity.Ink aTheInk)
         throws  javax.ejb.CreateException {
      // All four relationships are set before notifyCreate so that the value object built there
      // already has them. A null argument is passed straight to its setter.
      setTheSheetSide( aTheSheetSide);
      setTheImpositionLayer( aTheImpositionLayer);
      setReplacedBy( aReplacedBy);
      setTheInk( aTheInk);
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
      // The removal is reported while Jid and Id can still be read.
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
      // each time, and through SeparationBeanImpl each of the separation's plates is notified too.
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
    * Sends the notifyCreate-event: registers this element and its id as
    * created in the update information.
    */
   public void notifyCreate() {
      UpdateInfo.addUpdatedElement(getJid(), new SeparationValueObject(this));
      UpdateInfo.addCreatedId(getJid(), getId());
      notifyInfoCreate();
   }
   /**
    * Sends the notifyUpdate-event: registers this element as updated in the
    * update information.
    */
   public void notifyUpdate() {
      UpdateInfo.addUpdatedElement(getJid(), new SeparationValueObject(this));
      // Overridden in SeparationBeanImpl, which keeps this entry and also notifies the plates.
      notifyInfoUpdate();
   }
   /**
    * Sends the notifyRemove-event: registers the id of this element as
    * removed in the update information.
    */
   public void notifyRemove() {
      UpdateInfo.addRemovedId(getJid(),getId(), "Separation");
      notifyInfoRemove();
   }
   /**
    * Adds the creation of this element to the update information.
    */
   public void notifyInfoCreate() {
      UpdateInfo.addCreate(getJid(),"Separation",getId());
   }
   /**
    * Adds the change of this element to the update information.
    */
   public void notifyInfoUpdate() {
      UpdateInfo.addUpdate(getJid(),"Separation",getId());
   }
   /**
    * Adds the removal of this element to the update information.
    */
   public void notifyInfoRemove() {
      UpdateInfo.addRemove(getJid(),"Separation",getId());
   }

}
