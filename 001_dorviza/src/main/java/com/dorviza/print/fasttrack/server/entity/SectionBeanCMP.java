package com.dorviza.print.fasttrack.server.entity;

/**
 * Container-facing layer. Every lifecycle method here only delegates to super. SectionBeanImpl
 * adds nothing, so the behaviour is that of SectionBean. The accessors are redeclared abstract for
 * the container to implement.
 */
public abstract class SectionBeanCMP extends com.dorviza.print.fasttrack.server.entity.SectionBeanImpl implements javax.ejb.EntityBean {

   /**
    * Loads the entity from the persistent store.
    */
   public void ejbLoad() {
      // ejbLoad is empty in SectionBean, so loading triggers no notification.
      super.ejbLoad();
   }

   /**
    * Stores the entity to the persistent store.
    */
   public void ejbStore() {
      // Leads to notifyUpdate in SectionBean: a value object plus an update entry.
      super.ejbStore();
   }

   /**
    * Gets the entity bean instance from the pool and into a ready state.
    */
   public void ejbActivate() {
      super.ejbActivate();
   }

   /**
    * Puts the entity bean instance into the pool.
    */
   public void ejbPassivate() {
      super.ejbPassivate();
   }

   /**
    * Notifies the bean that it is associated with a valid entity context; that
    * is, the bean can access information in its context.
    */
   public void setEntityContext(javax.ejb.EntityContext aEntityContext) {
      super.setEntityContext(aEntityContext);
   }

   /**
    * Unsets the entity context.
    */
   public void unsetEntityContext() {
      super.unsetEntityContext();
   }

   /**
    * Removes the entity from the persistent store.
    */
   public void ejbRemove() throws javax.ejb.RemoveException {
      // Leads to notifyRemove in SectionBean: the removed Id plus a remove entry.
      super.ejbRemove();
   }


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

}
