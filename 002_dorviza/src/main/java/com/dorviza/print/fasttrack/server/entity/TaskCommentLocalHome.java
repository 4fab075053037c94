/*
 * Declares how TaskComment entities are created and found through the local home. It has two
 * create methods, the longer one also linking a TaskHistory and a HistoryElement. It also has
 * finders by jid, by a task id, by an element id, by primary key, and by a generic where-clause.
 */
package com.dorviza.print.fasttrack.server.entity;

import javax.ejb.FinderException;

/**
 * Local home for TaskComment, bound under JNDI_NAME. The create methods take vPos before hPos.
 */
public interface TaskCommentLocalHome extends javax.ejb.EJBLocalHome
{
    public static final java.lang.String COMP_NAME = "java:comp/env/ejb/TaskCommentLocal";

    public static final java.lang.String JNDI_NAME = "com.dorviza.print.fasttrack.server.entity/TaskComment/LocalHome";

    public com.dorviza.print.fasttrack.server.entity.TaskComment create(java.lang.String jid, java.lang.String userId, java.lang.String text, java.util.Date timeStamp, float vPos, float hPos) throws javax.ejb.CreateException;

    /**
     * Takes the same leading arguments as the shorter create, with the two links appended at the
     * end.
     */
    public com.dorviza.print.fasttrack.server.entity.TaskComment create(java.lang.String jid, java.lang.String userId, java.lang.String text, java.util.Date timeStamp, float vPos, float hPos, com.dorviza.print.fasttrack.server.entity.TaskHistory theTaskHistory, com.dorviza.print.fasttrack.server.entity.HistoryElement theHistoryElement) throws javax.ejb.CreateException;

    public java.util.Collection findByJid(java.lang.String jid) throws javax.ejb.FinderException;

    /**
     * Finder keyed by a task id string; it returns a Collection, so zero or more comments may come
     * back.
     */
    public java.util.Collection findLastCommentTask(java.lang.String taskId) throws javax.ejb.FinderException;

    public java.util.Collection findLastCommentElement(java.lang.String elementId) throws javax.ejb.FinderException;

    /**
     * Takes the sqlWhereClause text and its arguments as an Object array.
     */
    public java.util.Collection findGeneric(String sqlWhereClause, Object[] args) throws FinderException;

    public com.dorviza.print.fasttrack.server.entity.TaskComment findByPrimaryKey(java.lang.String id) throws javax.ejb.FinderException;
}
