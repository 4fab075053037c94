/*
 * Declares the in-process view of the FastTrack2PDFService bean, also typed as a TaskHandler.
 * Besides the task calls it exposes PDF export with a Progress argument and two re-mapping steps,
 * one on a flat-set Vector and one on a PlateSet. None of its methods declares RemoteException.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;
import com.dorviza.print.fasttrack.server.lib.PlateSet;
import com.dorviza.print.fasttrack.server.lib.Progress;
import com.dorviza.print.fasttrack.server.session.task.handler.TaskHandler;

import java.util.Vector;

import javax.ejb.EJBLocalObject;

public interface FastTrack2PDFServiceLocal extends EJBLocalObject, TaskHandler
{
    public void taskStarted(String jobId,AT_TTicket taskTicket, String status) throws FastTrackException;   
    
    public boolean taskFinished(String jobId,AT_TTicket taskTicket, boolean successfull) throws FastTrackException;
        
    /**
     * Returns a raw Vector, so callers must cast its elements themselves.
     */
    public Vector exportPDF(String jobId, FastTrackContext context,AT_TTicket taskTicket,Progress progress) throws Exception;
    
    public AT_TTicket taskExecute(String jobId, FastTrackContext context, AT_TTicket taskTicket, TM_TProxy tmProxy) throws Exception;

    public void taskInit(String jobId, AT_TTicket taskTicket, TM_TProxy tmProxy) throws FastTrackException;    

	/**
	 * Takes one raw Vector of flat sets and returns another, and reports failures only as
	 * FastTrackException.
	 */
	public Vector reMapFlatSets(String jobId, FastTrackContext context, Vector flatSets, AT_TTicket taskTicket) throws FastTrackException;
	
	/**
	 * Works on a single PlateSet. The boolean chooses the flat-output case and the proxy is passed
	 * through, and the method can throw any Exception.
	 */
	public void reMapPlanes(String jobId, FastTrackContext context, PlateSet plateset, TM_TProxy tmProxy, boolean isFLATOutput) throws Exception;
}
