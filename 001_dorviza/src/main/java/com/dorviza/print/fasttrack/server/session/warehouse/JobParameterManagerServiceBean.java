/*
 * Session bean for reading and writing job parameters by job id. Reads go through JobParameterLib
 * with a ServerContext built for the job, while writes and deletes act on JobParameter entities
 * found by getJobParameterLocal or the JobParameterUtil home. Every public method turns any
 * exception into FastTrackException.rollbackAndCreateException, passing the job id, a message that
 * includes the cause's message, and the session context stored by setSessionContext.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import com.dorviza.print.fasttrack.server.entity.JobParameter;
import com.dorviza.print.fasttrack.server.entity.JobParameterUtil;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackToolBox;
import com.dorviza.print.fasttrack.server.jobmodel.ServerContext;
import com.dorviza.print.fasttrack.server.lib.JobParameterLib;

import java.util.Hashtable;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.jboss.logging.Logger;

/**
 * Session bean implementation class <code>JobParameterManagerServiceBean</code>
 *  Manager class of the Job Parameter entity beans.
 */

public class JobParameterManagerServiceBean implements SessionBean {

	protected Logger logger = Logger.getLogger(JobParameterManagerService.class.getName());
	protected SessionContext iSessionContext = null;

	/**
	 * Returns the parameter as a string; what happens when it is absent is decided by
	 * JobParameterLib.getJobParameterAsString.
	 */
	public String getJobParameter(String jobId, String name)
		throws FastTrackException {
		try {
			return JobParameterLib.getJobParameterAsString(new ServerContext(jobId),name);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(
                jobId,
				"Unable to retrieve job parameter "+name+", reason: "+e.getMessage(),
				e,
				getSessionContext());
		}
	}

	/**
	 * Returns defaultValue from the library call when the parameter cannot be supplied, as
	 * JobParameterLib.getJobParameter defines it.
	 */
	public String getJobParameter(String jobId, String name, String defaultValue)
		throws FastTrackException {
		try {
			return JobParameterLib.getJobParameter(new ServerContext(jobId),name,defaultValue);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(
                jobId,
				"Unable to retrieve job parameter "+name+", reason: "+e.getMessage(),
				e,
				getSessionContext());
		}
	}

    /**
     * Returns all parameters of the job as built by JobParameterLib; the key and value types come
     * from that library.
     */
    public Hashtable getJobParameters(String jobId) throws FastTrackException {
        try {
            return JobParameterLib.getJobParameters(new ServerContext(jobId));
        }
        catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(
                jobId,
                "Unable to retrieve job parameters, reason: " + e.getMessage(),
                e,
                getSessionContext());
        }
    }

    /**
     * A lookup failure surfaces as an exception, not as false; the FastTrackException from
     * getJobParameterLocal is wrapped a second time here.
     */
    public boolean hasJobParameter(String jobId, String name)
        throws FastTrackException 
	{
        try {
        	JobParameter parameter = getJobParameterLocal(jobId, name);
          	return parameter != null;
        }
        catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(
                jobId,
                "Unable to check job parameter "+name+", reason: "+e.getMessage(),
                e,
                getSessionContext());
        }
    }

	/**
	 * Returns the entity, or null when the library finds none; setJobParameter, removeJobParameter
	 * and hasJobParameter all rely on that null.
	 */
	public JobParameter getJobParameterLocal(String jobId, String name)
        throws FastTrackException 
	{
        try {
			JobParameter jp =  JobParameterLib.getJobParameter(new ServerContext(jobId),name);
			if (jp == null){
				return null;
			}
			return jp;
        }
        catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(
                jobId,
                "Unable to retrieve job parameter "+name+", reason: "+e.getMessage(),
                e,
                getSessionContext());
        }
    }

	/**
	 * A null value means delete. Absent with a value creates the entity with string2binary(value);
	 * present with a value overwrites it; present with null removes it; absent with null does
	 * nothing.
	 */
	public void setJobParameter(
        String jobId, 
        String name,
        String value)
        throws FastTrackException 
    {
        try {
        	JobParameter parameter = getJobParameterLocal(jobId, name);
        	if (parameter == null) {
        		if (value != null) {
	        		JobParameterUtil.getLocalHome().create(jobId, name, FastTrackToolBox.string2binary(value));
        		}
        	}
        	else {
        		if (value != null) {
		        	parameter.setValue(FastTrackToolBox.string2binary(value));
        		}
        		else {
        			parameter.remove();
        		}
       		}
        }
        catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(
                jobId,
                "Unable to set job parameter "+name+", reason: "+e.getMessage(),
                e,
                getSessionContext());
        }
	}

    /**
     * Removing a parameter that does not exist is a no-op, not an error.
     */
    public void removeJobParameter(String jobId, String name)
        throws FastTrackException 
    {
        try {
        	JobParameter parameter = getJobParameterLocal(jobId, name);
        	if (parameter != null) {
        		parameter.remove();
        	}
        }
        catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(
                jobId,
                "Unable to remove job parameter "+name+", reason: "+e.getMessage(),
                e,
                getSessionContext());
        }
    }

	/**
	 * Removes every parameter the finder returns for the job; an empty result removes nothing.
	 */
	public void removeJobParameters(String jobId)
		throws FastTrackException 
	{
		try {
			for (Iterator i = JobParameterUtil.getLocalHome().findByJobId(jobId).iterator(); i.hasNext(); ) {
				JobParameter jp = (JobParameter) i.next();
				jp.remove();
			}
		}
		catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(
				jobId,
				"Unable to remove job parameters, reason: "+e.getMessage(),
				e,
				getSessionContext());
		}
	}

	/**
	 * The bean keeps no state except the session context, so the lifecycle callbacks have nothing
	 * to set up or release.
	 */
	public void ejbCreate() throws CreateException {
	}

	public void ejbPostCreate() throws CreateException {
	}

	public void ejbRemove() {
	}

	public void ejbPassivate() {
	}

	public void ejbActivate() {
	}

	/**
	 * @see javax.ejb.SessionBean#setSessionContext(SessionContext)
	 */
	public void setSessionContext(SessionContext sessionContext) {
		// Kept for the rollbackAndCreateException calls, so it must be set before any business
		// method fails.
		iSessionContext = sessionContext;
	}

	protected SessionContext getSessionContext() {
		return iSessionContext;
	}

}
