/*
 * Remote view of the job logging bean, keyed by job id: events are added one at a time, read back
 * as a collection and removed together.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.JobLogEvent;

import java.rmi.RemoteException;
import java.util.Collection;

import javax.ejb.EJBObject;

/**
 * Business methods related to a job's log.
 * 
 */
public interface JobLoggingService extends EJBObject {

    public void addLogEvent(String jobId, JobLogEvent event) throws FastTrackException, RemoteException;

    /**
     * The returned Collection is untyped, so callers cast its elements themselves.
     */
    public Collection getLog(String jobId) throws FastTrackException, RemoteException;

    public void removeLog(String jobId) throws FastTrackException, RemoteException;

}
