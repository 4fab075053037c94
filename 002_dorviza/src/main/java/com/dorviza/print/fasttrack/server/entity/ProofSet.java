/*
 * Declares the local EJB view of a ProofSet record: string id, jid, pid, batchId, proofName and
 * impSmartId, a lastModified date, one link to a FileProxy, a collection of ProofFileSet objects,
 * and six no-argument notify hooks.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.util.Collection;

/**
 * ProofSet local interface.
 */
public interface ProofSet extends javax.ejb.EJBLocalObject {
  
  public java.lang.String getId();
  
  public void setId(java.lang.String id);
  
  public java.lang.String getJid();
  
  public void setJid(java.lang.String jid);
  
  public java.lang.String getPid();
  
  public void setPid(java.lang.String pid);
  
  public java.lang.String getBatchId();
  
  public void setBatchId(java.lang.String batchId);
  
  public java.lang.String getProofName();
  
  public void setProofName(java.lang.String proofName);
  
  public java.lang.String getImpSmartId();
  
  public void setImpSmartId(java.lang.String impSmartId);
  
  public java.util.Date getLastModified();
  
  public void setLastModified(java.util.Date lastModified);
  
  /**
   * ProofSetValueObject resolves this from a stored id, returning null when unset or when the
   * lookup fails.
   */
  public FileProxy getImpFileProxy();

  public void setImpFileProxy(FileProxy impFileProxy);
  
  /**
   * Untyped Collection; in ProofSetValueObject it is rebuilt from model references on every call
   * and its setter throws.
   */
  public Collection getTheProofFileSet();

  public void setTheProofFileSet(Collection theProofFileSet);
  
  public void notifyCreate();
  
  public void notifyUpdate();
  
  public void notifyRemove();
  
  public void notifyInfoCreate();
  
  public void notifyInfoUpdate();
  
  public void notifyInfoRemove();
}
