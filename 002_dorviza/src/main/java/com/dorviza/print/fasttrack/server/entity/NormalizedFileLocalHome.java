/*
 * Local EJB home for normalized files: creates one from a job id and used-inks flag, optionally
 * with a file proxy, and finds them by primary key, job id, a generic query or all.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface NormalizedFileLocalHome extends EJBLocalHome {
  public static final String COMP_NAME = "java:comp/env/ejb/NormalizedFileLocal";
  /**
   * NormalizedFileUtil.getLocalHome looks the home up under this name.
   */
  public static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.entity/NormalizedFile/LocalHome";

  public NormalizedFile create(String jid, Boolean usedInks) throws CreateException;

  public NormalizedFile create(String jid, Boolean usedInks, FileProxy theFileProxy) throws CreateException;

  public Collection findAll() throws FinderException;

  public Collection findByJid(String jid) throws FinderException;

  public Collection findGeneric(String where, Object[] params) throws FinderException;

  public NormalizedFile findByPrimaryKey(String id) throws FinderException;
}
