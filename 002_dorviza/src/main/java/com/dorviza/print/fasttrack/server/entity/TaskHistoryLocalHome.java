/*
 * Declares the EJB local home for task history records. It has one create method that takes every
 * field except the id, several finders that return collections, and a lookup by string primary
 * key.
 */
package com.dorviza.print.fasttrack.server.entity;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface TaskHistoryLocalHome extends EJBLocalHome {
	public static final String COMP_NAME = "java:comp/env/ejb/TaskHistoryLocal";
	/**
	 * The global name that TaskHistoryUtil.getLocalHome passes to the JNDI lookup.
	 */
	public static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.entity/TaskHistory/LocalHome";
	public TaskHistory create(java.lang.String jid, java.lang.String taskId, java.lang.String taskName, java.util.Date timeStamp, int status, java.lang.String userId) throws CreateException;

	public java.util.Collection findByJid(java.lang.String jid) throws FinderException;

	public java.util.Collection findByTaskNameSheetSideImpositionLayer(java.lang.String taskName, java.lang.String sheetSide, java.lang.String impositionLayer) throws FinderException;

	public java.util.Collection findByTaskNameImpositionLayer(java.lang.String taskName, java.lang.String impositionLayer) throws FinderException;

	/**
	 * Takes a query string and an array of argument values instead of fixed parameters.
	 */
	public java.util.Collection findGeneric(java.lang.String sql, java.lang.Object[] values) throws FinderException;

	public TaskHistory findByPrimaryKey(java.lang.String key) throws FinderException;
}
