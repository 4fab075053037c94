/*
 * Abstract CMP entity bean for the history of one task. It holds jid, task id, task name, time
 * stamp, status and user id, plus collections of history elements and task comments, and reports
 * creation, stores and removal to UpdateInfo under its jid. Unlike the sibling beans, it has one
 * create form and takes its id from the task id instead of a new UID. Neither collection is filled
 * at creation. TaskHistoryBeanImpl makes the notifyInfo hooks no-ops, so only the element and id
 * records reach UpdateInfo.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;

import java.util.Collection;
import java.util.Date;

/**
 * EntityBean class for TaskHistory
 */
abstract public class TaskHistoryBean implements TaskHistory, javax.ejb.EntityBean {

  // Begin of CMP-fields

  abstract public String getId();

  abstract public void setId(String pValue);

  abstract public String getJid();

  abstract public void setJid(String pValue);

  abstract public String getTaskId();

  abstract public void setTaskId(String pValue);

  abstract public String getTaskName();

  abstract public void setTaskName(String pValue);

  abstract public Date getTimeStamp();

  abstract public void setTimeStamp(Date pValue);

  abstract public int getStatus();

  abstract public void setStatus(int pValue);

  abstract public String getUserId();

  abstract public void setUserId(String pValue);

  // End of CMP-fields

  // Begin of CMR

  abstract public Collection getTheHistoryElement();

  abstract public void setTheHistoryElement(Collection pValue);

  abstract public Collection getTheTaskComment();

  abstract public void setTheTaskComment(Collection pValue);

  // End of CMR

  // Begin of generated constructors

  public java.lang.String ejbCreate(java.lang.String jid, java.lang.String taskId, java.lang.String taskName, Date timeStamp, int status, java.lang.String userId) throws javax.ejb.CreateException {
    setJid(jid);
    setTaskId(taskId);
    setTaskName(taskName);
    setTimeStamp(timeStamp);
    setStatus(status);
    setUserId(userId);
    // The primary key is the task id itself, so there can be at most one history per task id.
    // Creating another with the same taskId clashes with the existing key instead of adding a
    // second entity.
    setId(taskId);
    
    return null;
  }

  /**
   * Sets no relationships, so the creation notice goes out with only the persistent fields filled.
   */
  public void ejbPostCreate(java.lang.String jid, java.lang.String taskId, java.lang.String taskName, Date timeStamp, int status, java.lang.String userId) throws javax.ejb.CreateException {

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

    // Reports the removal under the task id, since id and task id hold the same value.
    this.notifyRemove();
  }

  public void ejbLoad() {
  }

  public void ejbStore() {

    this.notifyUpdate();
  }

  public void ejbPassivate() {
  }

  public void ejbActivate() {
  }

//Begin of notification methods
  public void notifyCreate() {
    UpdateInfo.addUpdatedElement(getJid(), new TaskHistoryValueObject(this));
    UpdateInfo.addCreatedId(getJid(), getId());
    notifyInfoCreate();
  } //notifyCreate
  
  public void notifyUpdate() {
    UpdateInfo.addUpdatedElement(getJid(), new TaskHistoryValueObject(this));
    notifyInfoUpdate();
  } //notifyUpdate
  
  public void notifyRemove() {
    UpdateInfo.addRemovedId(getJid(), getId(), "TaskHistory");
    notifyInfoRemove();
  } //notifyRemove
  
  public void notifyInfoCreate() {
    UpdateInfo.addCreate(getJid(), "TaskHistory", getId());
  } //notifyInfoCreate
  
  public void notifyInfoUpdate() {
    UpdateInfo.addUpdate(getJid(), "TaskHistory", getId());
  } //notifyInfoUpdate
  
  public void notifyInfoRemove() {
    UpdateInfo.addRemove(getJid(), "TaskHistory", getId());
  } //notifyInfoRemove
   
  //End of notification methods
  
  private javax.ejb.EntityContext iEntityContext;

  // End of the Entity-bean's lifecycle-methods
}
