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

    public abstract void removeJob(String jdfName) throws FastTrackException;

    /**
     * Overload with a forceChangeRights flag; the remote interface offers only the one-argument
     * removeJob.
     */
    public abstract void removeJob(String jdfName, boolean forceChangeRights) throws FastTrackException;

    public abstract void removeJobdo(String jdfName, boolean forceChangeRights) throws FastTrackException;

    public abstract void checkDataSource(String jdfName) throws FastTrackException;

    public abstract Hashtable getTicketsForUpdateImpFiles(String jdfName) throws FastTrackException;

    public abstract Hashtable updateImpFiles(String jdfName) throws FastTrackException;

    public abstract void removeInvalidJobs() throws FastTrackException;

    public abstract void moveContainer(BG_TURL src, BG_TURL dst) throws FastTrackException;

    public abstract Set getAllJobIds() throws FastTrackException;

    public abstract void backupJob(String jdfName, BG_TURL destinationURL) throws FastTrackException;

    public abstract void restoreJob(String jdfName, BG_TURL sourceURL, BG_TURL destinationURL) throws FastTrackException;

    public abstract void restoreJob(String jdfName, BG_TURL sourceURL) throws FastTrackException;

    public abstract void handleJobRelocation(String jdfName, BG_TURL oldLocation, BG_TURL newLocation) throws FastTrackException;

    public abstract Hashtable getDataSourceProperties() throws FastTrackException;

    /**
     * These methods declare no checked exceptions, so failures surface only as unchecked
     * exceptions.
     */
    public abstract void whenTemplApplied(String jdfId, String templateFilePath);

    public abstract Hashtable getJobParamsToStore(String valuesCleanString);

    public abstract void applyJobParams(String jdfId, Hashtable values);

    /**
     * Only on the local view: the caller supplies its own JobParameterManagerServiceLocal, and a
     * local reference cannot cross a remote call.
     */
    public void applyJobParamsLocal(String jdfId, Hashtable values, JobParameterManagerServiceLocal localService);
    
}
