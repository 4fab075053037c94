package com.dorviza.print.fasttrack.server.entity;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * Bean implementation class for Entity Bean: CreepDefinition
 */
public abstract class CreepDefinitionBeanCMP extends CreepDefinitionBeanImpl implements EntityBean {
  
  /**
   * @see javax.ejb.EntityBean#ejbLoad()
   */
  public void ejbLoad() {
    // The lifecycle methods only forward to the superclass, so the notifications in
    // CreepDefinitionBean still run.
    super.ejbLoad();
  }
  
  /**
   * @see javax.ejb.EntityBean#ejbStore()
   */
  public void ejbStore() {
    // Reaches CreepDefinitionBean.ejbStore. The Impl layer in between adds nothing, so every store
    // is reported as an update.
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
    // Reaches CreepDefinitionBean.ejbRemove, which reports the removal before the entity goes.
    super.ejbRemove();
  }
  
  //PK Field Getters and Setters
  public abstract String getId();
  /**
   * The accessors stay abstract for the container to implement as persistent fields. creepPerPage
   * is a Double and may be null.
   */
  public abstract void setId(String pId);
  
  //Parent Element Getters and Setters
  public abstract String getJid();
  public abstract void setJid(String pJid);
	
  //CMP Field Getters and Setters
  public abstract String getElementId();
  public abstract void setElementId(String pElementId);
  
  //CMP Field Getters and Setters
  public abstract String getElementType();
  public abstract void setElementType(String pElementType);
  
  //CMP Field Getters and Setters
  public abstract int getCreepMode();
  public abstract void setCreepMode(int pCreepMode);
  
  //CMP Field Getters and Setters
  public abstract Double getCreepPerPage();
  public abstract void setCreepPerPage(Double pCreepPerPage);
  
  //CMP Field Getters and Setters
  public abstract boolean getCreepPerSheet();
  public abstract void setCreepPerSheet(boolean pCreepPerSheet);
  
}
