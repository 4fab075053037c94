/*
 * Declares the local EJB view of a ProofPage record: string id, jid, pid and smartId, two double
 * center values, single links to a PageSlotLayer, a Page and a ProofFileSet, and six no-argument
 * notify hooks. ProofPageValueObject implements it for server-side snapshots, where the link
 * setters throw and the link getters resolve stored ids.
 */
package com.dorviza.print.fasttrack.server.entity;

/**
 * ProofPage local interface.
 */
public interface ProofPage extends javax.ejb.EJBLocalObject {
  
  public java.lang.String getId();
  
  public void setId(java.lang.String id);
  
  public java.lang.String getJid();
  
  public void setJid(java.lang.String jid);
  
  public java.lang.String getPid();
  
  public void setPid(java.lang.String pid);
  
  public java.lang.String getSmartId();
  
  public void setSmartId(java.lang.String smartId);
  
  public double getVerticalCenter();
  
  public void setVerticalCenter(double verticalCenter);
  
  public double getHorizontalCenter();
  
  public void setHorizontalCenter(double horizontalCenter);
  
  public PageSlotLayer getThePageSlotLayer();

  public void setThePageSlotLayer(PageSlotLayer thePageSlotLayer);
  
  public Page getThePage();

  public void setThePage(Page thePage);
  
  public ProofFileSet getTheProofFileSet();

  public void setTheProofFileSet(ProofFileSet theProofFileSet);
  
  
  public void notifyCreate();
  
  public void notifyUpdate();
  
  public void notifyRemove();
  
  public void notifyInfoCreate();
  
  public void notifyInfoUpdate();
  
  public void notifyInfoRemove();
}
