/*
 * Abstract CMP entity bean for a comment on a task. It stores id, jid, user id, text, time stamp
 * and vertical and horizontal positions, and links to a task history and a history element. The
 * container calls ejbCreate to set the persistent fields with a new UID id, then ejbPostCreate to
 * set relationships and announce the creation. Stores and removal are reported to UpdateInfo under
 * the jid. Each notice records a TaskCommentValueObject or the id and then calls a notifyInfo
 * hook. TaskCommentBeanImpl makes all three hooks no-ops, so for beans built on it only the
 * element and id records are made.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;

import java.rmi.server.UID;
import java.util.Date;

/**
 * EntityBean class for TaskComment
 */
abstract public class TaskCommentBean implements TaskComment, javax.ejb.EntityBean {

  // Begin of CMP-fields

  abstract public String getId();

  abstract public void setId(String pValue);

  abstract public String getJid();

  abstract public void setJid(String pValue);

  abstract public String getUserId();

  abstract public void setUserId(String pValue);

  abstract public String getText();

  abstract public void setText(String pValue);

  abstract public Date getTimeStamp();

  abstract public void setTimeStamp(Date pValue);

  abstract public float getVPos();

  abstract public void setVPos(float pValue);

  abstract public float getHPos();

  abstract public void setHPos(float pValue);

  // End of CMP-fields

  // Begin of CMR

  abstract public TaskHistory getTheTaskHistory();

  abstract public void setTheTaskHistory(TaskHistory pValue);

  abstract public HistoryElement getTheHistoryElement();

  abstract public void setTheHistoryElement(HistoryElement pValue);

  // End of CMR

  // Begin of generated constructors

  public java.lang.String ejbCreate(java.lang.String jid, java.lang.String userId, java.lang.String text, Date timeStamp, float vPos, float hPos) throws javax.ejb.CreateException {
    setJid(jid);
    setUserId(userId);
    setText(text);
    setTimeStamp(timeStamp);
    setVPos(vPos);
    setHPos(hPos);
    // The id is a new UID string rather than anything from the arguments, so two comments with
    // identical text and position still get separate keys.
    setId((new UID()).toString());
    
    return null;
  }

  public void ejbPostCreate(java.lang.String jid, java.lang.String userId, java.lang.String text, Date timeStamp, float vPos, float hPos) throws javax.ejb.CreateException {

    this.notifyCreate();
  }

  /**
   * The task history and history element arguments are not used here, because CMP rules allow
   * relationships to be set only in ejbPostCreate, where they are applied.
   */
  public java.lang.String ejbCreate(java.lang.String jid, java.lang.String userId, java.lang.String text, Date timeStamp, float vPos, float hPos, TaskHistory theTaskHistory, HistoryElement theHistoryElement) throws javax.ejb.CreateException {
    setJid(jid);
    setUserId(userId);
    setText(text);
    setTimeStamp(timeStamp);
    setVPos(vPos);
    setHPos(hPos);

    setId((new UID()).toString());

    return null;
  }

  public void ejbPostCreate(java.lang.String jid, java.lang.String userId, java.lang.String text, Date timeStamp, float vPos, float hPos, TaskHistory theTaskHistory, HistoryElement theHistoryElement) throws javax.ejb.CreateException {

    // Both links are set before notifyCreate, so the creation notice is raised only after the
    // comment is attached.
    setTheTaskHistory(theTaskHistory);

    setTheHistoryElement(theHistoryElement);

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

    this.notifyRemove();
  }

  public void ejbLoad() {
  }

  public void ejbStore() {

    // Called on every container store, so each store adds another update entry.
    this.notifyUpdate();
  }

  public void ejbPassivate() {
  }

  public void ejbActivate() {
  }

//Begin of notification methods
  public void notifyCreate() {
    UpdateInfo.addUpdatedElement(getJid(), new TaskCommentValueObject(this));
    UpdateInfo.addCreatedId(getJid(), getId());
    notifyInfoCreate();
  } //notifyCreate
  
  public void notifyUpdate() {
    UpdateInfo.addUpdatedElement(getJid(), new TaskCommentValueObject(this));
    notifyInfoUpdate();
  } //notifyUpdate
  
  public void notifyRemove() {
    UpdateInfo.addRemovedId(getJid(), getId(), "TaskComment");
    notifyInfoRemove();
  } //notifyRemove
  
  public void notifyInfoCreate() {
    UpdateInfo.addCreate(getJid(), "TaskComment", getId());
  } //notifyInfoCreate
  
  public void notifyInfoUpdate() {
    UpdateInfo.addUpdate(getJid(), "TaskComment", getId());
  } //notifyInfoUpdate
  
  public void notifyInfoRemove() {
    UpdateInfo.addRemove(getJid(), "TaskComment", getId());
  } //notifyInfoRemove
   
  //End of notification methods
  
  private javax.ejb.EntityContext iEntityContext;

  // End of the Entity-bean's lifecycle-methods
}
