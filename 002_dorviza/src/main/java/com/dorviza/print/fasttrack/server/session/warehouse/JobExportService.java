/*
 * Remote view of the job export bean, which turns warehouse jobs into dom4j XML. One job or every
 * job can be exported, either returned as a Document, added under a caller's element or written to
 * a BG_TURL location.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Business methods related to the export of jobs.
 * 
 */
public interface JobExportService extends EJBObject {

    /**
     * Returns nothing, so the caller reads the result from the parent element it passed in.
     */
    public void exportJob(String jobId, Element parent) throws FastTrackException, RemoteException;

    public Document exportJob(String jobId) throws FastTrackException, RemoteException;

    public void exportJob(String jobId, BG_TURL url) throws FastTrackException, RemoteException;

    /**
     * Document form of the whole-warehouse export; its URL overload below writes to a location
     * instead.
     */
    public Document exportAllJobs() throws FastTrackException, RemoteException;

    public void exportAllJobs(BG_TURL url) throws FastTrackException, RemoteException;

}
