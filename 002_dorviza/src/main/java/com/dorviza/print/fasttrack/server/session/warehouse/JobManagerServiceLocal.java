/*
 * In-JVM view of the job manager bean. It has the remote operations except loadJob, without
 * RemoteException. It adds a removal overload with a forceChangeRights flag, removeJobdo, and a
 * parameter-apply variant that takes the caller's JobParameterManagerServiceLocal.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

import java.util.Hashtable;
import java.util.Set;

import javax.ejb.EJBLocalObject;

/**
 * Local interface for JobManagerService.
 * 
 */
public interface JobManagerServiceLocal extends EJBLocalObject {

    public abstract void removeJob(String jid) throws FastTrackException;

    /**
     * Same as removeJob(jid) plus the forceChangeRights flag, which the remote interface does not
     * offer.
     */
    public abstract void removeJob(String jid, boolean forceChangeRights) throws FastTrackException;

    /**
     * Has the same signature as the two-argument removeJob; the two are chosen by name.
     */
    public abstract void removeJobdo(String jid, boolean forceChangeRights) throws FastTrackException;

    public abstract void checkDataSource(String jid) throws FastTrackException;

    public abstract Hashtable getTicketsForUpdateImpFiles(String jid) throws FastTrackException;

    public abstract Hashtable updateImpFiles(String jid) throws FastTrackException;

    public abstract void removeInvalidJobs() throws FastTrackException;

    public abstract void moveContainer(BG_TURL src, BG_TURL dst) throws FastTrackException;

    public abstract Set getAllJobIds() throws FastTrackException;

    public abstract void backupJob(String jid, BG_TURL destinationURL) throws FastTrackException;

    public abstract void restoreJob(String jid, BG_TURL sourceURL, BG_TURL destinationURL) throws FastTrackException;

    public abstract void restoreJob(String jid, BG_TURL sourceURL) throws FastTrackException;

    public abstract void handleJobRelocation(String jid, BG_TURL oldLocation, BG_TURL newLocation) throws FastTrackException;

    public abstract Hashtable getDataSourceProperties() throws FastTrackException;

    /**
     * This and the next three methods declare no checked exception, so failures can reach the
     * caller only as unchecked exceptions.
     */
    public abstract void whenTemplApplied(String jid, String templateFilePath);

    public abstract Hashtable getJobParamsToStore(String jid);

    public abstract void applyJobParams(String jid, Hashtable values);

    /**
     * Receives a JobParameterManagerServiceLocal from the caller instead of obtaining one itself;
     * it is available only on the local view.
     */
    public void applyJobParamsLocal(String jid, Hashtable values, JobParameterManagerServiceLocal localService);
    
}
