package com.dorviza.print.fasttrack.server.entity;

/**
 * Container-facing layer. Every lifecycle method here only delegates to super, so the behaviour
 * comes from ReaderSpreadBeanImpl and ReaderSpreadBean. The accessors are redeclared abstract for
 * the container to implement.
 */
public abstract class ReaderSpreadBeanCMP extends com.dorviza.print.fasttrack.server.entity.ReaderSpreadBeanImpl implements javax.ejb.EntityBean {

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
      // Leads to notifyUpdate in ReaderSpreadBean. Through the override in ReaderSpreadBeanImpl,
      // that also notifies the page slots.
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

}
