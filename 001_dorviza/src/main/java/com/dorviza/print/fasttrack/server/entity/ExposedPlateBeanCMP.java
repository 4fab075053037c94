package com.dorviza.print.fasttrack.server.entity;

import java.util.Date;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * Bean implementation class for Entity Bean: ExposedPlate
 */
public abstract class ExposedPlateBeanCMP extends ExposedPlateBeanImpl implements EntityBean {
  
  /**
   * @see javax.ejb.EntityBean#ejbLoad()
   */
  public void ejbLoad() {
    // Each lifecycle method only forwards to the superclass, so the notifications in
    // ExposedPlateBean still run.
    super.ejbLoad();
  }
  
  /**
   * @see javax.ejb.EntityBean#ejbStore()
   */
  public void ejbStore() {
    // Reaches ExposedPlateBean.ejbStore, which reports every store as an update.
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
    // Reaches ExposedPlateBean.ejbRemove, which reports the removal first.
    super.ejbRemove();
  }
  
  //PK Field Getters and Setters
  public abstract String getId();
  /**
   * The accessors stay abstract for the container to implement. getTheRippedPlate and its setter
   * are not redeclared and remain those of ExposedPlateBean.
   */
  public abstract void setId(String pId);
  
  //Parent Element Getters and Setters
  public abstract String getJid();
  public abstract void setJid(String pJid);
	
  //CMP Field Getters and Setters
  public abstract int getStatus();
  public abstract void setStatus(int pStatus);
  
  //CMP Field Getters and Setters
  public abstract String getComment();
  public abstract void setComment(String pComment);
  
  //CMP Field Getters and Setters
  public abstract Date getDate();
  public abstract void setDate(Date pDate);
  
  //CMP Field Getters and Setters
  public abstract String getUserId();
  public abstract void setUserId(String pUserId);
  
}
