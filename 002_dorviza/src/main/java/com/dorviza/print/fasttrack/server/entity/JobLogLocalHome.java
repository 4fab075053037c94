/*
 * Declares how JobLog entities are created and found through the EJB local home. create takes
 * every field except the id. The finders return one entry by primary key, or collections for all
 * entries, by job id, or by a caller-supplied condition with parameters. JobLogUtil looks this
 * home up under JNDI_NAME.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.util.Collection;
import java.util.Date;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Local home interface for JobLog.
 */
public interface JobLogLocalHome extends EJBLocalHome {
	public static final String COMP_NAME="java:comp/env/ejb/JobLogLocal";
    public static final String JNDI_NAME="com.dorviza.print.fasttrack.server.entity/JobLog/LocalHome";

    public JobLog create(String jid, String level, Date timeStamp, String text, String sourceClass, String sourceMethod, int sourceLine, byte[] traceLog)  
        throws CreateException;

    public JobLog findByPrimaryKey(java.lang.String id)
        throws FinderException;

    public Collection findAll() 
        throws FinderException;

    public Collection findByJid(java.lang.String jid)
        throws FinderException;

    public Collection findGeneric(String condition, Object[] params)  
        throws FinderException;

}
