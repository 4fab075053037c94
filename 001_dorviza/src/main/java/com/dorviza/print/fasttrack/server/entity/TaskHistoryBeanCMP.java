/*
 * Outermost task-history bean layer. Each lifecycle callback forwards through TaskHistoryBeanImpl
 * to TaskHistoryBean, so creation, stores and removal still record element and id entries. The
 * persistent fields, including status and time stamp, are redeclared as abstract accessors for the
 * container to implement.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.util.Date;

/**
 * EntityBean class for TaskHistory
 */
public abstract class TaskHistoryBeanCMP extends TaskHistoryBeanImpl
    implements javax.ejb.EntityBean {

  // Begin of generated entity-bean-methods

  public void ejbLoad() {
    super.ejbLoad();
  }

  public void ejbStore() {
    // Ends in TaskHistoryBean.ejbStore, which records a TaskHistoryValueObject for the jid while
    // the Impl's update hook adds nothing.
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

  public abstract String getTaskId();

  public abstract void setTaskId(String pValue);

  public abstract String getTaskName();

  public abstract void setTaskName(String pValue);

  public abstract Date getTimeStamp();

  public abstract void setTimeStamp(Date pValue);

  public abstract int getStatus();

  public abstract void setStatus(int pValue);

  public abstract String getUserId();

  public abstract void setUserId(String pValue);

  // End of CMP-fields
}
