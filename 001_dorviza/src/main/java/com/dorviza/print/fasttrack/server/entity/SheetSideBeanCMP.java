/*
 * Sheet-side bean layer where each container lifecycle callback is passed straight to the
 * superclass chain through SheetSideBeanImpl. The id, jid and side persistent fields are declared
 * as abstract accessors, which the EJB container implements for container-managed persistence. No
 * state is held here; all persistence goes through those container-built accessors.
 */
package com.dorviza.print.fasttrack.server.entity;

/**
 * EntityBean class for SheetSide
 */
public abstract class SheetSideBeanCMP extends SheetSideBeanImpl
    implements javax.ejb.EntityBean {

  // Begin of generated entity-bean-methods

  public void ejbLoad() {
    super.ejbLoad();
  }

  public void ejbStore() {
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

  public abstract int getSide();

  public abstract void setSide(int pValue);

  // End of CMP-fields
}
