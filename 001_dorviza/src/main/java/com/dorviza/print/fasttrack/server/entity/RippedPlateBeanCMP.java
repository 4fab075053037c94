package com.dorviza.print.fasttrack.server.entity;

/**
 * Container-facing layer. Every lifecycle method here only delegates to super, so the behaviour
 * comes from RippedPlateBeanImpl and RippedPlateBean. The accessors are redeclared abstract for
 * the container to implement.
 */
public abstract class RippedPlateBeanCMP extends com.dorviza.print.fasttrack.server.entity.RippedPlateBeanImpl implements javax.ejb.EntityBean {

   /**
    * Loads the entity from the persistent store.
    */
   public void ejbLoad() {
      // ejbLoad is empty in RippedPlateBean, so loading triggers no notification.
      super.ejbLoad();
   }

   /**
    * Stores the entity to the persistent store.
    */
   public void ejbStore() {
      // Leads to notifyUpdate. Because the update hook is overridden empty, only the value object
      // is registered.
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
      // Leads to notifyRemove. Because the remove hook is overridden empty, only the removed Id is
      // recorded.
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

}
