/*
 * Remote view of the job parameter bean, which keeps named string parameters per job id.
 * Parameters can be read singly or all at once, tested for presence, set, and removed singly or
 * all for one job.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

import java.rmi.RemoteException;
import java.util.Hashtable;

import javax.ejb.EJBObject;

/**
 * Business methods related to the management of job parameters.
 * 
 */
public interface JobParameterManagerService extends EJBObject {

    public abstract String getJobParameter(String jobId, String paramName) throws FastTrackException, RemoteException;

    /**
     * The defaultValue overload lets callers skip a separate hasJobParameter check.
     */
    public abstract String getJobParameter(String jobId, String paramName, String defaultValue) throws FastTrackException, RemoteException;

    /**
     * Returns every parameter of one job in an untyped Hashtable.
     */
    public abstract Hashtable getJobParameters(String jobId) throws FastTrackException, RemoteException;

    public abstract boolean hasJobParameter(String jobId, String paramName) throws FastTrackException, RemoteException;

    public abstract void setJobParameter(String jobId, String paramName, String paramValue) throws FastTrackException, RemoteException;

    public abstract void removeJobParameter(String jobId, String paramName) throws FastTrackException, RemoteException;

    /**
     * Clears every parameter of the job, where removeJobParameter drops a single name.
     */
    public abstract void removeJobParameters(String jobId) throws FastTrackException, RemoteException;

}
