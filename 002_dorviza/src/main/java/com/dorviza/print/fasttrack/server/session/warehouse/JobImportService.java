package com.dorviza.print.fasttrack.server.session.warehouse;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

import org.dom4j.Element;

/**
 * Business methods related to the import of jobs.
 * 
 */
public interface JobImportService extends EJBObject {

    /**
     * Imports a job directory into the warehouse.
     * 
     * @param jdfName
     *            The JDF name of the job to import.
     * @param sourceURL
     *            The source URL of the job to import.
     * @param params
     *            An element containing job parameters to use at import.
     * @throws FastTrackException
     *             If an error occurs that is worse than just a warning.
     * @throws RemoteException
     *             Doesn't happen from within an ejb but required for the interface.
     */
    public abstract void importJob(String jdfName, BG_TURL sourceURL, Element params) throws FastTrackException, RemoteException;

    /**
     * Imports a job directory into the warehouse.
     * 
     * @param jdfName
     *            The JDF name of the job to import.
     * @param sourceURL
     *            The source URL of the job to import.
     * @param params
     *            An element containing job parameters to use at import.
     * @throws FastTrackException
     *             If an error occurs that is worse than just a warning.
     * @throws RemoteException
     *             Doesn't happen from within an ejb but required for the interface.
     */
    public void importJobV1(String jdfName, BG_TURL sourceURL, Element params) throws FastTrackException, RemoteException;

    /**
     * Imports a job directory into the warehouse.
     * 
     * @param jdfName
     *            The JDF name of the job to import.
     * @param sourceURL
     *            The source URL of the job to import.
     * @param targetURL
     *            The target path to import to.
     * @throws FastTrackException
     *             If an error occurs that is worse than just a warning.
     * @throws RemoteException
     *             Doesn't happen from within an ejb but required for the interface.
     */
    public void importJob(String jdfName, BG_TURL sourceURL, BG_TURL targetURL) throws FastTrackException, RemoteException;

    /**
     * Imports all jobs in the directory at the specified URL.
     * 
     * @param sourceURL
     *            The URL specifying where the jobs reside.
     * @throws FastTrackException
     *             If an error occurs.
     * @throws RemoteException
     *             Doesn't happen from within an ejb but required for the interface.
     */
    public abstract void importAllJobs(BG_TURL sourceURL) throws FastTrackException, RemoteException;

}
