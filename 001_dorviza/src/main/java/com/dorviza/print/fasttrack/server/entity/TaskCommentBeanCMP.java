/*
 * Outermost task-comment bean layer. Each lifecycle callback forwards through TaskCommentBeanImpl
 * to TaskCommentBean, so creation, store and removal still record element and id entries in
 * UpdateInfo. The seven persistent fields, including the time stamp and the float positions, are
 * redeclared as abstract accessors for the container to implement.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.util.Date;

/**
 * EntityBean class for TaskComment
 */
public abstract class TaskCommentBeanCMP extends TaskCommentBeanImpl
    implements javax.ejb.EntityBean {

  // Begin of generated entity-bean-methods

  public void ejbLoad() {
    super.ejbLoad();
  }

  public void ejbStore() {
    // Goes through TaskCommentBeanImpl to TaskCommentBean.ejbStore, which records the updated
    // element while the Impl's notifyInfoUpdate adds nothing.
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

  public abstract String getUserId();

  public abstract void setUserId(String pValue);

  public abstract String getText();

  public abstract void setText(String pValue);

  public abstract Date getTimeStamp();

  public abstract void setTimeStamp(Date pValue);

  public abstract float getVPos();

  public abstract void setVPos(float pValue);

  public abstract float getHPos();

  public abstract void setHPos(float pValue);

  // End of CMP-fields
}
