package com.dorviza.print.fasttrack.server.entity;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * 
 * Home interface for  local home access.
 * 
 * 
 */
public interface CreepDefinitionLocalHome extends EJBLocalHome {

	/**
	 * component name for local home
	 */
	public final static String COMP_NAME = "java:comp/env/ejb/CreepDefinitionLocal";

	/**
	 * JNDI lookup name
	 */
	public final static String JNDI_NAME = "com.dorviza.print.fasttrack.server.entity/CreepDefinition/LocalHome";

	/**
	 * 
	 * @param jid
	 * @param elementId
	 * @param elementType
	 * @param creepMode
	 * @param creepPerPage
	 * @param creepPerSheet
	 * @return
	 * @throws CreateException
	 */
	public CreepDefinition create(String jid, String elementId, String elementType, int creepMode, Double creepPerPage, boolean creepPerSheet) throws CreateException;

	/**
	 * 
	 * @param elementId
	 * @return
	 * @throws FinderException
	 */
	public Collection findByElementId(String elementId) throws FinderException;

	/**
	 * 
	 * @param jid
	 * @return
	 * @throws FinderException
	 */
	public Collection findByJid(String jid) throws FinderException;

  /**
   *
   * @param sql
   * @param args
   * @return
   * @throws FinderException
   */
  public Collection findGeneric(String sql, Object[] args) throws FinderException;

  /**
	 * 
	 * @param primaryKey
	 * @return
	 * @throws FinderException
	 */
	public CreepDefinition findByPrimaryKey(String primaryKey) throws FinderException;
}
