/*
 * Turns the three notification hooks into no-ops, so task comments add no create, update or remove
 * info entries.
 */
package com.dorviza.print.fasttrack.server.entity;

public abstract class TaskCommentBeanImpl extends TaskCommentBean
    implements javax.ejb.EntityBean {
  
  public void notifyInfoCreate() {    
    //noop     
  }  // notifyInfoCreate
  
  
  public void notifyInfoUpdate() {    
    //noop
  } // notifyInfoUpdate
  
  
  public void notifyInfoRemove() {    
    //noop
  } // notifyInfoRemove
}
