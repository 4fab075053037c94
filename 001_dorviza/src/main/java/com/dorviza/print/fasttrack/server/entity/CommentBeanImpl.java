package com.dorviza.print.fasttrack.server.entity;

import javax.ejb.EntityBean;

/**
 * Bean implementation class for Entity Bean: Comment
 */
public abstract class CommentBeanImpl extends CommentBean implements EntityBean{
  
  /**
   * These empty overrides mean a Comment sends no create, update or remove INFO, only the other
   * UpdateInfo records.
   */
  public void notifyInfoCreate() {
  }
  
  public void notifyInfoUpdate() {
  }
  
  public void notifyInfoRemove() {
  }
}
