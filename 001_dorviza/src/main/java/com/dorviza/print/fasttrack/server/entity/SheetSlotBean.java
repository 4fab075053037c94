/*
 * Abstract CMP entity bean for a sheet slot that stores id, jid, object index and creep. It links
 * to a sheet side, transform matrix, imposition layer, section and page slot. The container calls
 * ejbCreate to fill the persistent fields, then ejbPostCreate to set relationships and announce
 * the creation. ejbStore and ejbRemove announce updates and removals to UpdateInfo, keyed by jid.
 * Each announcement records a SheetSlotValueObject or the id, then calls a notifyInfo hook that
 * subclasses may replace, as SheetSlotBeanImpl does.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;

import java.rmi.server.UID;

/**
 * EntityBean class for SheetSlot
 */
abstract public class SheetSlotBean implements SheetSlot, javax.ejb.EntityBean {

  // Begin of CMP-fields

  abstract public String getId();

  abstract public void setId(String pValue);

  abstract public String getJid();

  abstract public void setJid(String pValue);

  abstract public int getObjectIndex();

  abstract public void setObjectIndex(int pValue);

  abstract public double getCreep();

  abstract public void setCreep(double pValue);

  // End of CMP-fields

  // Begin of CMR

  abstract public SheetSide getTheSheetSide();

  abstract public void setTheSheetSide(SheetSide pValue);

  abstract public TransformMatrix getTheTransformMatrix();

  abstract public void setTheTransformMatrix(TransformMatrix pValue);

  abstract public ImpositionLayer getTheImpositionLayer();

  abstract public void setTheImpositionLayer(ImpositionLayer pValue);

  abstract public Section getTheSection();

  abstract public void setTheSection(Section pValue);

  abstract public PageSlot getThePageSlot();

  abstract public void setThePageSlot(PageSlot pValue);

  // End of CMR

  // Begin of generated constructors

  public java.lang.String ejbCreate(java.lang.String jid, int objectIndex, double creep) throws javax.ejb.CreateException {
    setJid(jid);
    setObjectIndex(objectIndex);

    setCreep(creep);

    // A fresh java.rmi.server.UID string becomes the id. Returning null follows the CMP rule that
    // the container takes the primary key from the persistent fields.
    setId((new UID()).toString());
    
    return null;
  }

  public void ejbPostCreate(java.lang.String jid, int objectIndex, double creep) throws javax.ejb.CreateException {

    this.notifyCreate();
  }

  /**
   * The related beans are accepted but not used here, because CMP relationship fields may only be
   * assigned once the entity exists. Only the persistent fields are set, and the links follow in
   * the matching ejbPostCreate.
   */
  public java.lang.String ejbCreate(java.lang.String jid, int objectIndex, double creep, SheetSide theSheetSide, TransformMatrix theTransformMatrix, ImpositionLayer theImpositionLayer, Section theSection, PageSlot thePageSlot) throws javax.ejb.CreateException {
    setJid(jid);
    setObjectIndex(objectIndex);

    setCreep(creep);

    setId((new UID()).toString());

    return null;
  }

  public void ejbPostCreate(java.lang.String jid, int objectIndex, double creep, SheetSide theSheetSide, TransformMatrix theTransformMatrix, ImpositionLayer theImpositionLayer, Section theSection, PageSlot thePageSlot) throws javax.ejb.CreateException {

    // Relationships are set before notifyCreate, so anything read through this bean during the
    // creation notice already sees them.
    setTheSheetSide(theSheetSide);

    setTheTransformMatrix(theTransformMatrix);

    setTheImpositionLayer(theImpositionLayer);

    setTheSection(theSection);

    setThePageSlot(thePageSlot);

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

    // Runs before the container deletes the entity, so getJid and getId still return the values
    // being removed.
    this.notifyRemove();
  }

  public void ejbLoad() {
  }

  public void ejbStore() {

    // Every container store adds an update entry for this jid, not only explicit edits.
    this.notifyUpdate();
  }

  public void ejbPassivate() {
  }

  public void ejbActivate() {
  }

//Begin of notification methods
  public void notifyCreate() {
    // The bean is first copied into a value object, then its id is recorded as created, then the
    // hook runs. A subclass override of notifyInfoCreate changes only that last step.
    UpdateInfo.addUpdatedElement(getJid(), new SheetSlotValueObject(this));
    UpdateInfo.addCreatedId(getJid(), getId());
    notifyInfoCreate();
  } //notifyCreate
  
  public void notifyUpdate() {
    UpdateInfo.addUpdatedElement(getJid(), new SheetSlotValueObject(this));
    notifyInfoUpdate();
  } //notifyUpdate
  
  public void notifyRemove() {
    UpdateInfo.addRemovedId(getJid(), getId(), "SheetSlot");
    notifyInfoRemove();
  } //notifyRemove
  
  public void notifyInfoCreate() {
    UpdateInfo.addCreate(getJid(), "SheetSlot", getId());
  } //notifyInfoCreate
  
  public void notifyInfoUpdate() {
    UpdateInfo.addUpdate(getJid(), "SheetSlot", getId());
  } //notifyInfoUpdate
  
  public void notifyInfoRemove() {
    UpdateInfo.addRemove(getJid(), "SheetSlot", getId());
  } //notifyInfoRemove
   
  //End of notification methods
  
  private javax.ejb.EntityContext iEntityContext;

  // End of the Entity-bean's lifecycle-methods
}
