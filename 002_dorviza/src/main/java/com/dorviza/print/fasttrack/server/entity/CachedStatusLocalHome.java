/*
 * Local home for cached status entities. create takes every property except the id. The finders
 * look up an entity by primary key, by jid, or by a condition the caller supplies with its
 * parameters.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.util.Collection;
import java.util.Date;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface CachedStatusLocalHome extends EJBLocalHome
{
  String COMP_NAME="java:comp/env/ejb/CachedStatusLocal";
  String JNDI_NAME="com.dorviza.print.fasttrack.server.entity/CachedStatus/LocalHome";
  
  CachedStatus create(String jid, int status, Date date, String comment, String taskId, boolean valid, String userId)
    throws CreateException;

  Collection findByJid(String jid)
    throws FinderException;

  Collection findGeneric(String condition, Object[] params)
    throws FinderException;

  CachedStatus findByPrimaryKey(String key)
    throws FinderException;

}
