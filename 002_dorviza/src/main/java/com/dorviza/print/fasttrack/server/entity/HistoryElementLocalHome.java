/*
 * Declares the local home for history records. Its finders are keyed by job id or by element id,
 * and many narrow further by a task name or a history id. What each Latest, Worst or Older finder
 * selects is set by the EJB query bound to it, not by this interface. findByElementIdHistoryId is
 * the only finder that ties records to a specific history id. The second create links the record
 * to its task history at creation time.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Finders return collections. Only findByPrimaryKey returns a single element. The second create
 * also takes a task history. findLatestMultipleTasks always takes
 * exactly eight task names. The Older finders also take a start time. findGeneric takes a clause
 * string with its parameter array.
 */
public interface HistoryElementLocalHome extends EJBLocalHome
{
	/** create method */
	public HistoryElement create(java.lang.String jid, java.lang.String elementId, java.lang.String elementType,
			java.lang.Integer status) throws CreateException;

	/** create method with cmr fields */
	public HistoryElement create(java.lang.String jid, java.lang.String elementId, java.lang.String elementType,
			java.lang.Integer status, TaskHistory theTaskHistory) throws CreateException;

	/** findByElementId */
	public Collection findByElementId(java.lang.String elementId) throws FinderException;

	/** findByJid */
	public Collection findByJid(java.lang.String jid) throws FinderException;

    /** findLatestTask */
    public Collection findLatestTask(java.lang.String jid, java.lang.String taskName) throws FinderException;
    
    /** findWorstTask */
    public Collection findWorstTask(java.lang.String jid, java.lang.String taskName) throws FinderException;

	/** findByElementIdTaskName */
	public Collection findByElementIdTaskName(java.lang.String elementId, java.lang.String taskName) throws FinderException;

	/** findByElementIdHistoryId */
	public Collection findByElementIdHistoryId(java.lang.String elementId, java.lang.String historyId) throws FinderException;

    /** findLatestAll */
    public Collection findLatestAll(java.lang.String jid) throws FinderException;
    
    /** findWorstAll */
    public Collection findWorstAll(java.lang.String jid) throws FinderException;
    
    /** findWorstElementAll */
    public Collection findWorstElementAll(java.lang.String elementId) throws FinderException;
    
    /** findWorstElementTask */
    public Collection findWorstElementTask(java.lang.String elementId, java.lang.String taskName)  throws FinderException;
    
    /** findOlderWorstAll */
    public Collection findOlderWorstAll(java.lang.String jid, java.util.Date startTime) throws FinderException;
    
    /** findOlderWorstTask */
    public Collection findOlderWorstTask(java.lang.String jid, java.lang.String taskName, java.util.Date startTime) throws FinderException;
    
    /** findOlderWorstElementAll */
    public Collection findOlderWorstElementAll(java.lang.String elementId, java.util.Date startTime) throws FinderException;
    
    /** findOlderWorstElementTask */
    public Collection findOlderWorstElementTask(java.lang.String elementId, java.lang.String taskName, java.util.Date startTime) throws FinderException;
    
    /** findLatestMultipleTasks */
    public Collection findLatestMultipleTasks(java.lang.String jid, java.lang.String taskName1, java.lang.String taskName2, java.lang.String taskName3, java.lang.String taskName4, java.lang.String taskName5, java.lang.String taskName6, java.lang.String taskName7, java.lang.String taskName8) throws FinderException;
    
	/** generic finder */
	public Collection findGeneric(java.lang.String theClause, java.lang.Object[] params) throws FinderException;

	/** findByPrimaryKey method */
	public HistoryElement findByPrimaryKey(java.lang.String id) throws FinderException;

	/**
	 * This name lives in the component environment under java:comp/env, so it resolves only inside
	 * a component that declares the ejb/HistoryElementLocal reference.
	 */
	public String COMP_NAME = "java:comp/env/ejb/HistoryElementLocal";

	/**
	 * This is the global JNDI name for the home, in the same form as the FlatLocalHome constant
	 * that FlatUtil passes to its lookup.
	 */
	public String JNDI_NAME = "com.dorviza.print.fasttrack.server.entity/HistoryElement/LocalHome";
}
