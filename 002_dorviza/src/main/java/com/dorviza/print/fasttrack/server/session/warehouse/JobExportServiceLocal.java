/*
 * In-JVM view of the job export bean, with the same operations as JobExportService but without
 * RemoteException.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

import javax.ejb.EJBLocalObject;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Local interface for JobExportService.
 * 
 */
public interface JobExportServiceLocal extends EJBLocalObject {

    /**
     * Local calls pass arguments by reference, so the caller's parent element is used as is, not
     * copied.
     */
    public void exportJob(String jobId, Element parent) throws FastTrackException;

    public Document exportJob(String jobId) throws FastTrackException;

    /**
     * A failed export surfaces only as FastTrackException on this interface.
     */
    public void exportJob(String jobId, BG_TURL url) throws FastTrackException;

    public Document exportAllJobs() throws FastTrackException;

    public void exportAllJobs(BG_TURL url) throws FastTrackException;

}
