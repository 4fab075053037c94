package com.dorviza.print.fasttrack.server.session.task.handler;

import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

/**
 * The local handler interfaces extend this one, so handlers found by local lookup can all be
 * driven through it. The remote views do not extend it and expose only some of its methods.
 * taskExecute declares Exception, so implementing interfaces may narrow it, as the local views do
 * to FastTrackException.
 */
public interface TaskHandler {
    /**
     * Called when a job task will go into running state in the database
     * @param taskId queue entry unique-id
     * @param ticket info about the job
     * @throws FastTrackException something went wrong during execution
     */
    public void taskStarted(String taskId, AT_TTicket ticket)
        throws FastTrackException;

    /**
     * Called when a job task was finished (executed) and will be pushed out of the db
     * @param taskId queue entry unique-id
     * @param ticket info about the job
     * @param status status of task
     * @return job status has been updated by method
     * @throws FastTrackException something went wrong during execution
     */
    public boolean taskFinished(String taskId, AT_TTicket ticket, boolean status)
        throws FastTrackException;

    /**
     * Synchronously called when a job task will be executed (ran)
     * @param taskId queue entry unique-id
     * @param ticket info about the job
     * @param provider data about the current processor
     * @throws FastTrackException something went wrong during execution
     */
    public void taskInit(String taskId, AT_TTicket ticket, TM_TProxy provider)
        throws FastTrackException;

    /**
     * Synchronously called when a job task will be executed (ran)
     * @param taskId queue entry unique-id
     * @param job the actual job info
     * @param ticket info about the job
     * @param provider data about the current processor
     * @return newly created ticket
     * @throws Exception something went wrong during execution
     */
    public AT_TTicket taskExecute(String taskId, FastTrackContext job, AT_TTicket ticket, TM_TProxy provider) 
        throws Exception;

}
