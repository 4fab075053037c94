/*
 * Abstract CMP entity bean for a signature, holding id, jid, pid and url with an optional link to
 * a print group. ejbCreate fills the persistent fields and a new UID id. ejbPostCreate sets the
 * print group where given and then announces the creation. SignatureBeanImpl adds nothing, so the
 * notifyInfo methods here are the ones in effect for SignatureBeanCMP. Each create, store and
 * remove therefore also records an entry tagged Signature.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;

import java.rmi.server.UID;

/**
 * EntityBean class for Signature
 */
abstract public class SignatureBean implements Signature, javax.ejb.EntityBean {

  // Begin of CMP-fields

  abstract public String getId();

  abstract public void setId(String pValue);

  abstract public String getJid();

  abstract public void setJid(String pValue);

  abstract public String getPid();

  abstract public void setPid(String pValue);

  abstract public String getUrl();

  abstract public void setUrl(String pValue);

  // End of CMP-fields

  // Begin of CMR

  abstract public PrintGroup getThePrintGroup();

  abstract public void setThePrintGroup(PrintGroup pValue);

  // End of CMR

  // Begin of generated constructors

  public java.lang.String ejbCreate(java.lang.String jid, java.lang.String pid, java.lang.String url) throws javax.ejb.CreateException {
    setJid(jid);
    setPid(pid);
    setUrl(url);
    // The id comes from a new UID. Returning null below is the CMP convention: the container
    // builds the primary key from the persistent fields.
    setId((new UID()).toString());
    
    return null;
  }

  public void ejbPostCreate(java.lang.String jid, java.lang.String pid, java.lang.String url) throws javax.ejb.CreateException {

    this.notifyCreate();
  }

  /**
   * The print group argument is not used here, because relationship fields can only be set once
   * the entity exists, in the matching ejbPostCreate.
   */
  public java.lang.String ejbCreate(java.lang.String jid, java.lang.String pid, java.lang.String url, PrintGroup thePrintGroup) throws javax.ejb.CreateException {
    setJid(jid);
    setPid(pid);
    setUrl(url);

    setId((new UID()).toString());

    return null;
  }

  public void ejbPostCreate(java.lang.String jid, java.lang.String pid, java.lang.String url, PrintGroup thePrintGroup) throws javax.ejb.CreateException {

    setThePrintGroup(thePrintGroup);

    this.notifyCreate();
  }

  // End of generated constructors

  // Begin of the Entity-bean's lifecycle-methods

  public void setEntityContext(javax.ejb.EntityContext pContext) {

    iEntityContext = pContext;
  }

  public void unsetEntityContext() {

    iEntityContext = null;
  }

  public void ejbRemove() throws javax.ejb.RemoveException {

    // Announces the removal while id and jid are still readable, before the container deletes the
    // entity.
    this.notifyRemove();
  }

  public void ejbLoad() {
  }

  public void ejbStore() {

    // Runs on each container store, so updates are reported per store, not per setter call.
    this.notifyUpdate();
  }

  public void ejbPassivate() {
  }

  public void ejbActivate() {
  }

//Begin of notification methods
  public void notifyCreate() {
    UpdateInfo.addUpdatedElement(getJid(), new SignatureValueObject(this));
    UpdateInfo.addCreatedId(getJid(), getId());
    notifyInfoCreate();
  } //notifyCreate
  
  public void notifyUpdate() {
    UpdateInfo.addUpdatedElement(getJid(), new SignatureValueObject(this));
    notifyInfoUpdate();
  } //notifyUpdate
  
  public void notifyRemove() {
    UpdateInfo.addRemovedId(getJid(), getId(), "Signature");
    notifyInfoRemove();
  } //notifyRemove
  
  public void notifyInfoCreate() {
    UpdateInfo.addCreate(getJid(), "Signature", getId());
  } //notifyInfoCreate
  
  public void notifyInfoUpdate() {
    UpdateInfo.addUpdate(getJid(), "Signature", getId());
  } //notifyInfoUpdate
  
  public void notifyInfoRemove() {
    UpdateInfo.addRemove(getJid(), "Signature", getId());
  } //notifyInfoRemove
   
  //End of notification methods
  
  private javax.ejb.EntityContext iEntityContext;

  // End of the Entity-bean's lifecycle-methods
}
