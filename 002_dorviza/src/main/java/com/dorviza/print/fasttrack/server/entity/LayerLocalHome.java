/*
 * Local EJB home for layers: creates one from job id, pid, name and type, and finds layers by
 * primary key, job id, pid, job id with name, a generic query, or all.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface LayerLocalHome extends EJBLocalHome {
  public static final String COMP_NAME = "java:comp/env/ejb/LayerLocal";
  /**
   * LayerUtil.getLocalHome looks the home up under JNDI_NAME.
   */
  public static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.entity/Layer/LocalHome";

  public Layer create(String jid, String pid, String name, int type) throws CreateException;

  /**
   * This overload also links the new layer to an incoming file at creation.
   */
  public Layer create(String jid, String pid, String name, int type, IncomingFile theIncomingFile) throws CreateException;

  public Collection findAll() throws FinderException;

  public Collection findByJid(String jid) throws FinderException;

  public Collection findByPid(String pid) throws FinderException;

  public Collection findByJidName(String jid, String name) throws FinderException;

  public Collection findGeneric(String where, Object[] params) throws FinderException;

  public Layer findByPrimaryKey(String id) throws FinderException;
}
