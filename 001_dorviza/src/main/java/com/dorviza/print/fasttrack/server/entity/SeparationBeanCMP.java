package com.dorviza.print.fasttrack.server.entity;

/**
 * Container-facing layer. Every lifecycle method here only delegates to super, so the behaviour
 * comes from SeparationBeanImpl and SeparationBean. The accessors are redeclared abstract for the
 * container to implement.
 */
public abstract class SeparationBeanCMP extends com.dorviza.print.fasttrack.server.entity.SeparationBeanImpl implements javax.ejb.EntityBean {

   /**
    * Loads the entity from the persistent store.
    */
   public void ejbLoad() {
      super.ejbLoad();
   }

   /**
    * Stores the entity to the persistent store.
    */
   public void ejbStore() {
      // Leads to notifyUpdate. That records the separation itself and then one update for each
      // related plate.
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
      // Leads to notifyRemove in SeparationBean: the removed Id plus a remove entry.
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

}
