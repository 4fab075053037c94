/*
 * In-JVM view of the job parameter bean, with the same per-job string parameter operations as the
 * remote view but without RemoteException. It adds getJobParameterLocal, which returns the
 * JobParameter entity rather than its string value.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import com.dorviza.print.fasttrack.server.entity.JobParameter;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

import java.util.Hashtable;

import javax.ejb.EJBLocalObject;

/**
 * Local interface for JobParameterManagerService.
 * 
 */
public interface JobParameterManagerServiceLocal extends EJBLocalObject {

    public abstract String getJobParameter(String jobId, String paramName) throws FastTrackException;

    public abstract String getJobParameter(String jobId, String paramName, String defaultValue) throws FastTrackException;

    public abstract Hashtable getJobParameters(String jobId) throws FastTrackException;

    public abstract boolean hasJobParameter(String jobId, String paramName) throws FastTrackException;

    /**
     * Local only, since JobParameter comes from the entity package and is not exposed remotely.
     */
    public abstract JobParameter getJobParameterLocal(String jobId, String paramName) throws FastTrackException;

    public abstract void setJobParameter(String jobId, String paramName, String paramValue) throws FastTrackException;

    public abstract void removeJobParameter(String jobId, String paramName) throws FastTrackException;

    /**
     * Removes the whole set of parameters for jobId in one call.
     */
    public abstract void removeJobParameters(String jobId) throws FastTrackException;

}
