/*
 * Declares the local home for ReaderSpread beans: two create forms, finders by jid, by jid with
 * book id and spread number, by a generic query and by the String primary key, plus its binding
 * names.
 */
package com.dorviza.print.fasttrack.server.entity;

/**
 * ReaderSpread local home interface.
 */
public interface ReaderSpreadLocalHome extends javax.ejb.EJBLocalHome {
  //
  // Constants
  //
  public final static String COMP_NAME = "java:comp/env/ejb/ReaderSpreadLocal";
  /**
   * ReaderSpreadUtil.getLocalHome looks up this global name, not COMP_NAME.
   */
  public final static String JNDI_NAME = "com.dorviza.print.fasttrack.server.entity/ReaderSpread/LocalHome";
  //
  // Create methods
  //
  public ReaderSpread create(
    java.lang.String jid,
    int spreadNumber,
    int beginIndex
  )  throws javax.ejb.CreateException;
  
  /**
   * Only this form links a Book at creation.
   */
  public ReaderSpread create(
    java.lang.String jid,
    int spreadNumber,
    int beginIndex,
    Book theBook
  )  throws javax.ejb.CreateException;
  
  //
  // Finder methods
  //
  public java.util.Collection findAll() throws javax.ejb.FinderException;
  
  public java.util.Collection findByJid(java.lang.String jid) throws javax.ejb.FinderException;
  
  /**
   * Returns a Collection rather than one spread, so the three keys need not pick out a single
   * record.
   */
  public java.util.Collection findByJidBookIdSpreadNumber(java.lang.String jid, java.lang.String bookId, int spreadNumber) throws javax.ejb.FinderException;
  
  public java.util.Collection findGeneric(String where, Object[] params) throws javax.ejb.FinderException;
  
  public ReaderSpread findByPrimaryKey(java.lang.String pk) throws javax.ejb.FinderException;
}
