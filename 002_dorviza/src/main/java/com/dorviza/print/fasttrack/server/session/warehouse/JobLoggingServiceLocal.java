/*
 * In-JVM view of the job logging bean, with the same add, read and remove operations per job id
 * but without RemoteException.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.JobLogEvent;

import java.util.Collection;

import javax.ejb.EJBLocalObject;

/**
 * Local interface for JobLoggingService.
 * 
 */
public interface JobLoggingServiceLocal extends EJBLocalObject {

    public void addLogEvent(String jobId, JobLogEvent event) throws FastTrackException;

    public Collection getLog(String jobId) throws FastTrackException;

    /**
     * Acts on the whole log of one job, not on single events.
     */
    public void removeLog(String jobId) throws FastTrackException;

}
