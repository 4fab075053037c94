/*
 * Outermost sheet-slot bean layer. Every lifecycle callback forwards to super and reaches
 * SheetSlotBean through SheetSlotBeanImpl, so stores and removals still raise notifications. The
 * persistent fields are redeclared as abstract accessors for the container to implement.
 */
package com.dorviza.print.fasttrack.server.entity;

/**
 * EntityBean class for SheetSlot
 */
public abstract class SheetSlotBeanCMP extends SheetSlotBeanImpl
    implements javax.ejb.EntityBean {

  // Begin of generated entity-bean-methods

  public void ejbLoad() {
    super.ejbLoad();
  }

  public void ejbStore() {
    // Reaches SheetSlotBean.ejbStore, which calls notifyUpdate and through it SheetSlotBeanImpl's
    // notifyInfoUpdate.
    super.ejbStore();
  }

  public void ejbActivate() {
    super.ejbActivate();
  }

  public void ejbPassivate() {
    super.ejbPassivate();
  }

  public void setEntityContext(javax.ejb.EntityContext pContext) {
    super.setEntityContext(pContext);
  }

  public void unsetEntityContext() {
    super.unsetEntityContext();
  }

  public void ejbRemove() throws javax.ejb.RemoveException {
    super.ejbRemove();
  }

  // End of generated entity-bean-methods

  // Begin of CMP-fields

  public abstract String getId();

  public abstract void setId(String pValue);

  public abstract String getJid();

  public abstract void setJid(String pValue);

  public abstract int getObjectIndex();

  public abstract void setObjectIndex(int pValue);

  public abstract double getCreep();

  public abstract void setCreep(double pValue);

  // End of CMP-fields
}
