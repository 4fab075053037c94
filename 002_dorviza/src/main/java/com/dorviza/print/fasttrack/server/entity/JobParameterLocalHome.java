/*
 * Declares how job parameters are created and found through the EJB local home; each parameter is
 * a named byte array value belonging to a job. The finders return one parameter by primary key, or
 * collections by job id, by name, by job id and name together, or by a caller-supplied condition
 * with parameters. JobParameterUtil looks this home up under JNDI_NAME.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Local home for JobParameter
 */
public interface JobParameterLocalHome extends EJBLocalHome {
	public static final String COMP_NAME="java:comp/env/ejb/JobParameterLocal";
    public static final String JNDI_NAME="com.dorviza.print.fasttrack.server.entity/JobParameter/LocalHome";

    public JobParameter create(String jid, String name, byte[] value)  
        throws CreateException;

    public JobParameter findByPrimaryKey(java.lang.String id)
        throws FinderException;
    
    public Collection findByJobId(java.lang.String jobId)
        throws FinderException;

    public Collection findByName(java.lang.String name)
        throws FinderException;

    public Collection findGeneric(String condition, Object[] params)  
        throws FinderException;

    public Collection findByJidName(java.lang.String jid, String name) 
    throws FinderException;
    

}
