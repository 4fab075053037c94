/*
 * Declares the local home for ProofSet beans: two create forms, finders by jid, pid, batchId, a
 * generic query and the String primary key, and the names the home is bound under.
 */
package com.dorviza.print.fasttrack.server.entity;

/**
 * ProofSet local home interface.
 */
public interface ProofSetLocalHome extends javax.ejb.EJBLocalHome {
  //
  // Constants
  //
  public final static String COMP_NAME = "java:comp/env/ejb/ProofSetLocal";
  /**
   * ProofSetUtil.getLocalHome looks up this global name, not COMP_NAME, and casts the result
   * directly to this interface.
   */
  public final static String JNDI_NAME = "com.dorviza.print.fasttrack.server.entity/ProofSet/LocalHome";
  //
  // Create methods
  //
  public ProofSet create(
    java.lang.String jid,
    java.lang.String pid,
    java.lang.String batchId,
    java.lang.String proofName,
    java.lang.String impSmartId,
    java.util.Date lastModified
  )  throws javax.ejb.CreateException;
  
  /**
   * Only this create takes the FileProxy. Neither create takes the ProofFileSet
   * collection.
   */
  public ProofSet create(
    java.lang.String jid,
    java.lang.String pid,
    java.lang.String batchId,
    java.lang.String proofName,
    java.lang.String impSmartId,
    java.util.Date lastModified,
    FileProxy impFileProxy
  )  throws javax.ejb.CreateException;
  
  //
  // Finder methods
  //
  public java.util.Collection findAll() throws javax.ejb.FinderException;
  
  public java.util.Collection findByJid(java.lang.String jid) throws javax.ejb.FinderException;
  
  public java.util.Collection findByPid(java.lang.String pid) throws javax.ejb.FinderException;
  
  /**
   * Returns a Collection, so more than one set may share a batchId.
   */
  public java.util.Collection findByBatchId(java.lang.String batchId) throws javax.ejb.FinderException;
  
  public java.util.Collection findGeneric(String where, Object[] params) throws javax.ejb.FinderException;
  
  /**
   * The key is a String, matching ProofSet.getId.
   */
  public ProofSet findByPrimaryKey(java.lang.String pk) throws javax.ejb.FinderException;
}
