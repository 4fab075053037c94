/*
 * Declares the local home for ProofPage beans: two create forms, finders by jid, by pid, by a
 * generic query and by the String primary key, and the names the home is bound under.
 */
package com.dorviza.print.fasttrack.server.entity;

/**
 * ProofPage local home interface.
 */
public interface ProofPageLocalHome extends javax.ejb.EJBLocalHome {
  //
  // Constants
  //
  public final static String COMP_NAME = "java:comp/env/ejb/ProofPageLocal";
  /**
   * ProofPageUtil.getLocalHome looks up this global name rather than COMP_NAME, using an
   * InitialContext built with a null environment.
   */
  public final static String JNDI_NAME = "com.dorviza.print.fasttrack.server.entity/ProofPage/LocalHome";
  //
  // Create methods
  //
  public ProofPage create(
    java.lang.String jid,
    java.lang.String pid,
    java.lang.String smartId,
    double verticalCenter,
    double horizontalCenter
  )  throws javax.ejb.CreateException;
  
  /**
   * Same as the first create but also links the three related objects; neither form takes an id.
   */
  public ProofPage create(
    java.lang.String jid,
    java.lang.String pid,
    java.lang.String smartId,
    double verticalCenter,
    double horizontalCenter,
    PageSlotLayer thePageSlotLayer,
    Page thePage,
    ProofFileSet theProofFileSet
  )  throws javax.ejb.CreateException;
  
  //
  // Finder methods
  //
  public java.util.Collection findAll() throws javax.ejb.FinderException;
  
  public java.util.Collection findByJid(java.lang.String jid) throws javax.ejb.FinderException;
  
  public java.util.Collection findByPid(java.lang.String pid) throws javax.ejb.FinderException;
  
  public java.util.Collection findGeneric(String where, Object[] params) throws javax.ejb.FinderException;
  
  public ProofPage findByPrimaryKey(java.lang.String pk) throws javax.ejb.FinderException;
}
