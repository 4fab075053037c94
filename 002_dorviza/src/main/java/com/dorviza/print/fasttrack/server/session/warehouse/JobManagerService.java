/*
 * Remote view of the job manager bean for warehouse jobs, addressed by job id. It covers loading,
 * removal and validation of jobs, moving and relocating storage, backup and restore through
 * BG_TURL locations, and reading and applying stored job parameters. Results come back as untyped
 * Collection, Hashtable or Set values.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Set;

import javax.ejb.EJBObject;

/**
 * Business methods related to jobs in the warehouse.
 * 
 */
public interface JobManagerService extends EJBObject {

    /**
     * Offered remotely only; JobManagerServiceLocal has no loadJob.
     */
    public abstract Collection loadJob(String jid) throws FastTrackException, RemoteException;

    public abstract void removeJob(String jid) throws FastTrackException, RemoteException;

    public abstract void checkDataSource(String jid) throws FastTrackException, RemoteException;

    public abstract Hashtable getTicketsForUpdateImpFiles(String jid) throws FastTrackException, RemoteException;

    /**
     * Shares its jid argument and Hashtable result type with getTicketsForUpdateImpFiles above.
     */
    public abstract Hashtable updateImpFiles(String jid) throws FastTrackException, RemoteException;

    public abstract void removeInvalidJobs() throws FastTrackException, RemoteException;

    public abstract void moveContainer(BG_TURL src, BG_TURL dst) throws FastTrackException, RemoteException;

    public abstract Set getAllJobIds() throws FastTrackException, RemoteException;

    public abstract void backupJob(String jid, BG_TURL destinationURL) throws FastTrackException, RemoteException;

    /**
     * The two-argument overload below leaves out the destination URL.
     */
    public abstract void restoreJob(String jid, BG_TURL sourceURL, BG_TURL destinationURL) throws FastTrackException, RemoteException;

    public abstract void restoreJob(String jid, BG_TURL sourceURL) throws FastTrackException, RemoteException;

    public abstract void handleJobRelocation(String jid, BG_TURL oldLocation, BG_TURL newLocation) throws FastTrackException, RemoteException;

    public abstract Hashtable getDataSourceProperties() throws FastTrackException, RemoteException;

    /**
     * This and the next two methods declare no FastTrackException, so only RemoteException reaches
     * remote callers.
     */
    public abstract void whenTemplApplied(String jid, String templateFilePath) throws RemoteException;

    public abstract Hashtable getJobParamsToStore(String jid) throws RemoteException;

    /**
     * values is a Hashtable, the same type getJobParamsToStore returns, so one call's result can
     * be passed to the other.
     */
    public abstract void applyJobParams(String jid, Hashtable values) throws RemoteException;

}
