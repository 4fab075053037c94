package com.dorviza.print.fasttrack.server.entity;

import java.util.Date;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * Bean implementation class for Entity Bean: FileProxy
 */
public abstract class FileProxyBeanCMP extends FileProxyBeanImpl implements EntityBean {
  
  /**
   * @see javax.ejb.EntityBean#ejbLoad()
   */
  public void ejbLoad() {
    // Reaches FileProxyBeanImpl.ejbLoad, which snapshots the loaded state for later change
    // detection.
    super.ejbLoad();
  }
  
  /**
   * @see javax.ejb.EntityBean#ejbStore()
   */
  public void ejbStore() {
    // Reaches FileProxyBeanImpl.ejbStore. The change check runs against the previous snapshot, and
    // only then is the snapshot refreshed.
    super.ejbStore();
  }
  
  /**
   * @see javax.ejb.EntityBean#ejbActivate()
   */
  public void ejbActivate() {
    // This only forwards to the superclass. Neither layer does any work on activation.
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
    // Reaches FileProxyBean.ejbRemove, which records the removed id. No remove INFO is sent.
    super.ejbRemove();
  }
  
  //PK Field Getters and Setters
  public abstract String getId();
  /**
   * The accessors stay abstract for the container to implement. The relationship accessors and
   * markDirty are not redeclared and stay as declared in FileProxyBean.
   */
  public abstract void setId(String pId);
  
  //Parent Element Getters and Setters
  public abstract String getJid();
  public abstract void setJid(String pJid);
	
  //CMP Field Getters and Setters
  public abstract String getUrl();
  public abstract void setUrl(String pUrl);
  
  //CMP Field Getters and Setters
  public abstract Date getTimeStamp();
  public abstract void setTimeStamp(Date pTimeStamp);
  
  //CMP Field Getters and Setters
  public abstract String getSmartId();
  public abstract void setSmartId(String pSmartId);
  
  //CMP Field Getters and Setters
  public abstract boolean getAvailable();
  public abstract void setAvailable(boolean pAvailable);
  
  //CMP Field Getters and Setters
  public abstract boolean getTimeStampValid();
  public abstract void setTimeStampValid(boolean pTimeStampValid);
  
  //CMP Field Getters and Setters
  public abstract boolean getSmartIdValid();
  public abstract void setSmartIdValid(boolean pSmartIdValid);
  
  //CMP Field Getters and Setters
  public abstract Date getLastCheck();
  public abstract void setLastCheck(Date pLastCheck);
  
  //CMP Field Getters and Setters
  public abstract String getFileType();
  public abstract void setFileType(String pFileType);
  
  //CMP Field Getters and Setters
  public abstract Boolean getUpToDate();
  public abstract void setUpToDate(Boolean pUpToDate);
  
}
