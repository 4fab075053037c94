package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;

/**
 * Entity bean for a ripped plate with container-managed persistence. The container implements the
 * abstract accessors. Every create, store and remove is reported to UpdateInfo under the plate's
 * Jid.
 */
public abstract class RippedPlateBean implements com.dorviza.print.fasttrack.server.entity.RippedPlate, javax.ejb.EntityBean {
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
    * Retrieves the value of the Pid property.
    *
    */
   public abstract String getPid();

   /**
    * Sets the value of the Pid property.
    *
    */
   public abstract void setPid(String aPid);

   /**
    * Retrieves the value of the TaskId property.
    *
    */
   public abstract String getTaskId();

   /**
    * Sets the value of the TaskId property.
    *
    */
   public abstract void setTaskId(String aTaskId);

   /**
    * Retrieves the value of the Created property.
    *
    */
   public abstract java.util.Date getCreated();

   /**
    * Sets the value of the Created property.
    *
    */
   public abstract void setCreated(java.util.Date aCreated);

   /**
    * Retrieves the value of the Changed property.
    *
    */
   public abstract int getChanged();

   /**
    * Sets the value of the Changed property.
    *
    */
   public abstract void setChanged(int aChanged);

   /**
    * Retrieves the value of the PageIndex property.
    *
    */
   public abstract int getPageIndex();

   /**
    * Sets the value of the PageIndex property.
    *
    */
   public abstract void setPageIndex(int aPageIndex);


   /**
    * Retrieves the value of the ThePlate property.
    *
    */
   public abstract com.dorviza.print.fasttrack.server.entity.Plate getThePlate();
   /**
    * Sets the value of the ThePlate property.
    *
    */
   public abstract void setThePlate(com.dorviza.print.fasttrack.server.entity.Plate aThePlate);
   /**
    * Retrieves the value of the TheFileProxy property.
    *
    */
   public abstract com.dorviza.print.fasttrack.server.entity.FileProxy getTheFileProxy();
   /**
    * Sets the value of the TheFileProxy property.
    *
    */
   public abstract void setTheFileProxy(com.dorviza.print.fasttrack.server.entity.FileProxy aTheFileProxy);
   /**
    * Retrieves the value of the TheExposedPlate property.
    *
    */
   public abstract java.util.Collection getTheExposedPlate();
   /**
    * Sets the value of the TheExposedPlate property.
    *
    */
   public abstract void setTheExposedPlate(java.util.Collection aTheExposedPlate);

   /**
    * Creates a RippedPlate.
    *
    */
   public java.lang.String ejbCreate( String aJid, String aPid, String aTaskId, java.util.Date aCreated, int aChanged, int aPageIndex)
         throws javax.ejb.CreateException {
      // Persistent fields only. The container builds the primary key from them, which is why this
      // create method returns null. Id must be set before the method returns.
      setJid(aJid);
      setPid(aPid);
      setTaskId(aTaskId);
      setCreated(aCreated);
      setChanged(aChanged);
      setPageIndex(aPageIndex);
      // A fresh UID string is generated on every call, so identical arguments still give distinct
      // Ids. A UID is unique only for the host that generated it.
      setId((new java.rmi.server.UID()).toString());
      return null;
   }

   /**
    * Initializes the newly created RippedPlate.
    *
    */
   public void ejbPostCreate( String aJid, String aPid, String aTaskId, java.util.Date aCreated, int aChanged, int aPageIndex)
         throws javax.ejb.CreateException {
      // Runs after ejbCreate, when the entity has its identity, so the notifications can read the
      // generated Id.
      notifyCreate();
   }


   /**
    * Creates a RippedPlate.
    *
    */
   public java.lang.String ejbCreate( String aJid, String aPid, String aTaskId, java.util.Date aCreated, int aChanged, int aPageIndex, com.dorviza.print.fasttrack.server.entity.Plate aThePlate, com.dorviza.print.fasttrack.server.entity.FileProxy aTheFileProxy)
         throws  javax.ejb.CreateException {
      // aThePlate and aTheFileProxy are not stored here. Relationship fields can only be set after
      // creation, in the matching ejbPostCreate.
      setJid(aJid);
      setPid(aPid);
      setTaskId(aTaskId);
      setCreated(aCreated);
      setChanged(aChanged);
      setPageIndex(aPageIndex);
      setId((new java.rmi.server.UID()).toString());
      return null;
   }

   /**
    * Initializes the newly created RippedPlate.
    *
    */
   public void ejbPostCreate( String aJid, String aPid, String aTaskId, java.util.Date aCreated, int aChanged, int aPageIndex, com.dorviza.print.fasttrack.server.entity.Plate aThePlate, com.dorviza.print.fasttrack.server.entity.FileProxy aTheFileProxy)
         throws  javax.ejb.CreateException {
      // Both relationships are set before notifyCreate so that the value object built there
      // already has them.
      setThePlate( aThePlate);
      setTheFileProxy( aTheFileProxy);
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
    * Sends the notifyCreate-event: registers this element and its id as
    * created in the update information.
    */
   public void notifyCreate() {
      UpdateInfo.addUpdatedElement(getJid(), new RippedPlateValueObject(this));
      UpdateInfo.addCreatedId(getJid(), getId());
      // Hook that subclasses may override. RippedPlateBeanImpl overrides it to add nothing.
      notifyInfoCreate();
   }
   /**
    * Sends the notifyUpdate-event: registers this element as updated in the
    * update information.
    */
   public void notifyUpdate() {
      UpdateInfo.addUpdatedElement(getJid(), new RippedPlateValueObject(this));
      // Hook that subclasses may override. RippedPlateBeanImpl overrides it to add nothing.
      notifyInfoUpdate();
   }
   /**
    * Sends the notifyRemove-event: registers the id of this element as
    * removed in the update information.
    */
   public void notifyRemove() {
      UpdateInfo.addRemovedId(getJid(),getId(), "RippedPlate");
      // Hook that subclasses may override. RippedPlateBeanImpl overrides it to add nothing.
      notifyInfoRemove();
   }
   /**
    * Adds the creation of this element to the update information.
    */
   public void notifyInfoCreate() {
      UpdateInfo.addCreate(getJid(),"RippedPlate",getId());
   }
   /**
    * Adds the change of this element to the update information.
    */
   public void notifyInfoUpdate() {
      UpdateInfo.addUpdate(getJid(),"RippedPlate",getId());
   }
   /**
    * Adds the removal of this element to the update information.
    */
   public void notifyInfoRemove() {
      UpdateInfo.addRemove(getJid(),"RippedPlate",getId());
   }

}
