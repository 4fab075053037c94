/*
 * Local EJB home for page assignments: creates one from a job id and blank flag, optionally with
 * its page, and finds them by primary key, job id, a generic query or all.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface PageAssignmentLocalHome extends EJBLocalHome {
  /**
   * COMP_NAME lies in the component's java:comp/env namespace; JNDI_NAME is a name outside it.
   */
  public static final String COMP_NAME = "java:comp/env/ejb/PageAssignmentLocal";
  public static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.entity/PageAssignment/LocalHome";

  public PageAssignment create(String jid, boolean blank) throws CreateException;

  public PageAssignment create(String jid, boolean blank, Page thePage) throws CreateException;

  public Collection findAll() throws FinderException;

  public Collection findByJid(String jid) throws FinderException;

  public Collection findGeneric(String where, Object[] params) throws FinderException;

  public PageAssignment findByPrimaryKey(String id) throws FinderException;
}
