/*
 * Outermost signature bean layer. Each lifecycle callback forwards through the empty
 * SignatureBeanImpl to SignatureBean, so its notifications on create, store and remove still fire.
 * The id, jid, pid and url persistent fields are redeclared as abstract accessors for the
 * container to implement.
 */
package com.dorviza.print.fasttrack.server.entity;

/**
 * EntityBean class for Signature
 */
public abstract class SignatureBeanCMP extends SignatureBeanImpl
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
    // Ends in SignatureBean.ejbRemove, which records the removal before the entity is gone.
    super.ejbRemove();
  }

  // End of generated entity-bean-methods

  // Begin of CMP-fields

  public abstract String getId();

  public abstract void setId(String pValue);

  public abstract String getJid();

  public abstract void setJid(String pValue);

  public abstract String getPid();

  public abstract void setPid(String pValue);

  public abstract String getUrl();

  public abstract void setUrl(String pValue);

  // End of CMP-fields
}
