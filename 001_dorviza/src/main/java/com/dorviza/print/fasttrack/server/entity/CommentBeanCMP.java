package com.dorviza.print.fasttrack.server.entity;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * Bean implementation class for Entity Bean: Comment
 */
public abstract class CommentBeanCMP extends CommentBeanImpl implements EntityBean {
  
  /**
   * @see javax.ejb.EntityBean#ejbLoad()
   */
  public void ejbLoad() {
    // Each lifecycle method only forwards to the superclass, so the notifications in CommentBean
    // still run.
    super.ejbLoad();
  }
  
  /**
   * @see javax.ejb.EntityBean#ejbStore()
   */
  public void ejbStore() {
    // Reaches CommentBean.ejbStore, which reports every store as an update.
    super.ejbStore();
  }
  
  /**
   * @see javax.ejb.EntityBean#ejbActivate()
   */
  public void ejbActivate() {
    super.ejbActivate();
  }
  
  /**
   * @see javax.ejb.EntityBean#ejbPassivate()
   */
  public void ejbPassivate() {
    super.ejbPassivate();
  }
  
  /**
   * @see javax.ejb.EntityBean#setEntityContext(javax.ejb.EntityContext ctx)
   */  
  public void setEntityContext(EntityContext context) {
    super.setEntityContext(context);
  }
  
  /**
   * @see javax.ejb.EntityBean#unsetEntityContext()
   */  
  public void unsetEntityContext() {
    super.unsetEntityContext();
  }
  
  /**
   * @see javax.ejb.EntityBean#ejbRemove()
   */  
  public void ejbRemove() throws RemoveException { 
    // Reaches CommentBean.ejbRemove, which reports the removal first.
    super.ejbRemove();
  }
  
  //PK Field Getters and Setters
  public abstract String getId();
  /**
   * The accessors stay abstract for the container to implement. The relationship accessors are not
   * redeclared and remain those of CommentBean.
   */
  public abstract void setId(String pId);
  
  //Parent Element Getters and Setters
  public abstract String getJid();
  public abstract void setJid(String pJid);
	
  //CMP Field Getters and Setters
  public abstract int getIdx();
  public abstract void setIdx(int pIdx);
  
  //CMP Field Getters and Setters
  public abstract String getText();
  public abstract void setText(String pText);
  
}
