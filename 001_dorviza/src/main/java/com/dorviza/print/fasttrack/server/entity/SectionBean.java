package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;

/**
 * Entity bean for a section with container-managed persistence. The container implements the
 * abstract accessors. Every create, store and remove is reported to UpdateInfo under the section's
 * Jid.
 */
public abstract class SectionBean implements com.dorviza.print.fasttrack.server.entity.Section, javax.ejb.EntityBean {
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
    * Retrieves the value of the SectionNumber property.
    *
    */
   public abstract int getSectionNumber();

   /**
    * Sets the value of the SectionNumber property.
    *
    */
   public abstract void setSectionNumber(int aSectionNumber);

   /**
    * Retrieves the value of the SectionId property.
    *
    */
   public abstract String getSectionId();

   /**
    * Sets the value of the SectionId property.
    *
    */
   public abstract void setSectionId(String aSectionId);

   /**
    * Retrieves the value of the FirstPage property.
    *
    */
   public abstract int getFirstPage();

   /**
    * Sets the value of the FirstPage property.
    *
    */
   public abstract void setFirstPage(int aFirstPage);

   /**
    * Retrieves the value of the LastPage property.
    *
    */
   public abstract int getLastPage();

   /**
    * Sets the value of the LastPage property.
    *
    */
   public abstract void setLastPage(int aLastPage);


   /**
    * Retrieves the value of the ThePrintGroup property.
    *
    */
   public abstract com.dorviza.print.fasttrack.server.entity.PrintGroup getThePrintGroup();
   /**
    * Sets the value of the ThePrintGroup property.
    *
    */
   public abstract void setThePrintGroup(com.dorviza.print.fasttrack.server.entity.PrintGroup aThePrintGroup);
   /**
    * Retrieves the value of the TheSheetMark property.
    *
    */
   public abstract java.util.Collection getTheSheetMark();
   /**
    * Sets the value of the TheSheetMark property.
    *
    */
   public abstract void setTheSheetMark(java.util.Collection aTheSheetMark);

   /**
    * Creates a Section.
    *
    */
   public java.lang.String ejbCreate( String aJid, String aPid, int aSectionNumber, String aSectionId, int aFirstPage, int aLastPage)
         throws javax.ejb.CreateException {
      // Persistent fields only. The container builds the primary key from them, which is why this
      // create method returns null. FirstPage and LastPage are stored as given, without checking
      // their order.
      setJid(aJid);
      setPid(aPid);
      setSectionNumber(aSectionNumber);
      setSectionId(aSectionId);
      setFirstPage(aFirstPage);
      setLastPage(aLastPage);
      // A fresh UID string is generated on every call, so identical arguments still give distinct
      // Ids. A UID is unique only for the host that generated it.
      setId((new java.rmi.server.UID()).toString());
      return null;
   }

   /**
    * Initializes the newly created Section.
    *
    */
   public void ejbPostCreate( String aJid, String aPid, int aSectionNumber, String aSectionId, int aFirstPage, int aLastPage)
         throws javax.ejb.CreateException {
      // Runs after ejbCreate, when the entity has its identity, so the notifications can read the
      // generated Id.
      notifyCreate();
   }


   /**
    * Creates a Section.
    *
    */
   public java.lang.String ejbCreate( String aJid, String aPid, int aSectionNumber, String aSectionId, int aFirstPage, int aLastPage, com.dorviza.print.fasttrack.server.entity.PrintGroup aThePrintGroup)
         throws  javax.ejb.CreateException {
      // aThePrintGroup is not stored here. Relationship fields can only be set after creation, in
      // the matching ejbPostCreate.
      setJid(aJid);
      setPid(aPid);
      setSectionNumber(aSectionNumber);
      setSectionId(aSectionId);
      setFirstPage(aFirstPage);
      setLastPage(aLastPage);
      setId((new java.rmi.server.UID()).toString());
      return null;
   }

   /**
    * Initializes the newly created Section.
    *
    */
   public void ejbPostCreate( String aJid, String aPid, int aSectionNumber, String aSectionId, int aFirstPage, int aLastPage, com.dorviza.print.fasttrack.server.entity.PrintGroup aThePrintGroup)
         throws  javax.ejb.CreateException {
      // The print group is set before notifyCreate so that the value object built there already
      // has it.
      setThePrintGroup( aThePrintGroup);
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
      UpdateInfo.addUpdatedElement(getJid(), new SectionValueObject(this));
      UpdateInfo.addCreatedId(getJid(), getId());
      // SectionBeanImpl does not override this hook, so a section always records its own addCreate
      // entry.
      notifyInfoCreate();
   }
   /**
    * Sends the notifyUpdate-event: registers this element as updated in the
    * update information.
    */
   public void notifyUpdate() {
      UpdateInfo.addUpdatedElement(getJid(), new SectionValueObject(this));
      // Not overridden, so every store also records addUpdate for the section.
      notifyInfoUpdate();
   }
   /**
    * Sends the notifyRemove-event: registers the id of this element as
    * removed in the update information.
    */
   public void notifyRemove() {
      UpdateInfo.addRemovedId(getJid(),getId(), "Section");
      // Not overridden, so every removal also records addRemove for the section.
      notifyInfoRemove();
   }
   /**
    * Adds the creation of this element to the update information.
    */
   public void notifyInfoCreate() {
      UpdateInfo.addCreate(getJid(),"Section",getId());
   }
   /**
    * Adds the change of this element to the update information.
    */
   public void notifyInfoUpdate() {
      UpdateInfo.addUpdate(getJid(),"Section",getId());
   }
   /**
    * Adds the removal of this element to the update information.
    */
   public void notifyInfoRemove() {
      UpdateInfo.addRemove(getJid(),"Section",getId());
   }

}
