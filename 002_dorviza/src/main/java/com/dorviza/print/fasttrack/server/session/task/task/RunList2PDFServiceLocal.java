/*
 * Local, same-JVM view of the RunList2PDF bean, usable as a TaskHandler. Besides the task
 * lifecycle methods, it exposes helper steps for remapping sets and planes, exporting PDF and
 * adding proofs. Several of these take or return raw Vectors with no element type, so callers must
 * know what the implementation puts in them.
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

/**
 * This is the Local interface of RunList2PDF
 * session bean.
 */
public interface RunList2PDFServiceLocal extends EJBLocalObject,TaskHandler  {

	/**
	 * Also declared on the remote view, so this callback can be reached locally or over RMI.
	 */
	public void taskStarted(String uuid, AT_TTicket outgoingTicket, String internalId) throws FastTrackException;

	public boolean taskFinished(String jobId, AT_TTicket ticket, boolean success) throws FastTrackException;

	public void taskInit(String jobId, AT_TTicket outgoingTicket, TM_TProxy proxy) throws FastTrackException;

	/**
	 * Both the sets argument and the result are untyped Vectors.
	 */
	public Vector reMapFlatSets(String jobId, FastTrackContext ftc, Vector sets, AT_TTicket incomingTicket) throws Exception;

	public Vector exportPDF(String jobId, FastTrackContext context, AT_TTicket ticket, Progress runListProgress) throws Exception;

	public AT_TTicket taskExecute(String jobId, FastTrackContext ftc, AT_TTicket incomingTicket, TM_TProxy proxy) throws Exception;

	public void add2Proofs(String jobId, FastTrackContext ftc, Vector proofs, String proofName) throws Exception;

	/**
	 * Unlike the other helpers, this one declares only FastTrackException, so callers need not
	 * catch Exception.
	 */
	public void reMapPlanes(String jobId, FastTrackContext ftc, PlateSet plateSet, TM_TProxy proxy, boolean toConfigurationColors) throws FastTrackException;

}
