/*
 * Local view of the change-layout bean. It restates the three TaskHandler steps and adds
 * changeLayout, which callers in the same JVM can invoke without RMI.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;
import com.dorviza.print.fasttrack.server.session.task.handler.TaskHandler;

import javax.ejb.EJBLocalObject;

public interface ChangeLayoutServiceLocal extends EJBLocalObject, TaskHandler {

    /**
     * This may throw FastTrackException, which callers of this type must handle.
     */
    @Override
    void taskInit(String jobId, AT_TTicket ticket, TM_TProxy tmProxy) throws FastTrackException;

    /**
     * This extra entry point sits beside the overridden steps. Unlike taskExecute it takes no
     * task-manager proxy and returns nothing, and it may throw any Exception.
     */
    void changeLayout(String jobId, FastTrackContext fastTrackContext, AT_TTicket jobTicket) throws Exception;

    @Override
    AT_TTicket taskExecute(String jobId, FastTrackContext fastTrackContext, AT_TTicket jobTicket, TM_TProxy tmProxy)
            throws Exception;

    @Override
    boolean taskFinished(String jobId, AT_TTicket ticket, boolean fatal) throws FastTrackException;

}
