/*
 * Handles the publish task: composes a JDF for the job and uploads it through WebConnection with
 * the PublishPagelist sub-ticket. taskExecute returns an empty ticket with status 0 when the
 * previous task's results carry a DefaultOutputContext. Otherwise it creates a temporary .jdf in
 * the job folder's tmpgrs directory, lets the Add2ProofView handler fill it, and on success calls
 * publishDo through the local bean interface. publishDo marks whether the upload is for PDF
 * proofing, tries to attach a plate set from the first PageInfo entry to the job context, and sets
 * status 3 when the upload fails. taskStarted separately records impose proofs in the task
 * history.
 */
package com.dorviza.print.fasttrack.server.session.task.handler;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayerUtil;
import com.dorviza.print.fasttrack.server.entity.TaskHistory;
import com.dorviza.print.fasttrack.server.interfaces.BGTypesNativeProxy;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;
import com.dorviza.print.fasttrack.server.lib.PlateSet;
import com.dorviza.print.fasttrack.server.services.ConfigurationService;
import com.dorviza.print.fasttrack.server.services.ConfigurationServiceMBean;
import com.dorviza.print.fasttrack.server.session.io.WebConnection;
import com.dorviza.print.fasttrack.server.session.task.TaskHistoryManager;

import java.io.File;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

public class PublishHandlerServiceBean implements javax.ejb.SessionBean {

	/**
	 * Adds a Proof history entry once per task id, and only when the impose proof controller
	 * returns a non-empty set for the ticket; the last argument tells whether the entry's task id
	 * differs from the ticket's.
	 */
	public void taskStarted(String theJobId, AT_TTicket theTicket) throws FastTrackException {
		logger.debug("task started as proof in PublishHandler");

		try {
			// nothing to do if the task is already in the history
			TaskHistory th = LookupMgr.getTaskHistoryManagerLocal().getTaskHistoryLocal(theJobId, theTicket.TaskID());
			if (th != null)
				return;
			
			HashSet set = LookupMgr.getImposeProofControllerLocal().checkTicket(theJobId, theTicket);
			if (set != null && !set.isEmpty()) {
				th = TaskHistoryManager.addTaskHistory(theJobId, theTicket, "Proof");
				LookupMgr.getTaskHistoryManagerLocal().addElementsLocal(
					theJobId,
					th,
					"PageSlotLayer",
					set,
					!th.getTaskId().equals(theTicket.TaskID()));
			}
		} catch (Throwable e) {
			// Even a Throwable that is not an Exception is caught, rolled back and rethrown as
			// FastTrackException.
			throw FastTrackException.rollbackAndCreateException(theJobId, "Unable to handle impose proof event.", e, getSessionContext());
		}
	}

	public boolean taskFinished(String theJobId, AT_TTicket theTicket, boolean forProof)
		throws FastTrackException {
		// Always reports the task as finished, whatever forProof says.
		return true;
	}

	public void taskInit(String theJobId, AT_TTicket theTicket, TM_TProxy theProxy) throws FastTrackException {
	}

	public AT_TTicket publishDo(String theJobId, FastTrackContext theJobContext, AT_TTicket theTicket, BG_TURL theJdf, boolean theMailingFlag) throws Exception {
		// The sub-ticket is found by a depth-first search of the ticket tree; without it nothing
		// is uploaded and the ticket is returned unchanged.
		AT_TTicket _ticket = this.getSubTicket(theTicket, "PublishPagelist");
		
		if (null == _ticket) {
			logger.warn("Could not find PublishPagelist ticket");
		}
		else {
			logger.warn("PublishPagelist ticket found");
			try {
				Hashtable parameters = theTicket.Parameters();
				// The flag is stored in the outer ticket's parameter table and written back before
				// the upload.
				parameters.put("isPDFProofing", theMailingFlag);
				theTicket.SetParameters(parameters);
				
				// A failed plate set lookup is only logged; the upload still runs without the
				// plate set for smartname resolving.
				try {
					PlateSet plateSet = getPageContext(theTicket.Results(), theJobContext);
					theJobContext.setPlateSet(plateSet);
				} catch (Exception e) {
					logger.error("Could not set context for smartname resolving.");
					logger.error(e);
				}
				
				WebConnection.uploadJDF(theJobId, theJobContext, theJdf, _ticket);
			}
			catch (Exception e) {
				logger.error("upload to webcenter failed");
				logger.error(e);
				// On a failed upload the returned ticket carries status 3 and no exception reaches
				// the caller.
				theTicket.SetExecutionStatus(3);
			}
		}
		
		return theTicket;
	}

	public AT_TTicket taskExecute(
		String theJobId,
		FastTrackContext theJobContext,
		AT_TTicket theTicket,
		TM_TProxy theProxy)
		throws FastTrackException {
			
		try {
			AT_TTicket jdfTicket = null;
			BG_TURL jdf = null;
			
			Hashtable resultsNextTask = (Hashtable) theTicket.TaskInfo().get("ResultsFromPreviousTask");
			
			// When the previous task produced a DefaultOutputContext, no JDF is built and a new
			// ticket with status 0 is returned.
			if (resultsNextTask != null && resultsNextTask.containsKey("DefaultOutputContext")) {
				
				jdfTicket = new AT_TTicket();
				jdfTicket.SetExecutionStatus(0);
			} else {
				// Compose the JDF in a temporary folder of the job folder
				try {
					// the job folder is taken from the context
					BG_TURL jobFolder = null;
					// If the context yields no root, the job folder is taken two Parent() steps up
					// from the first input.
					try {
						jobFolder = theJobContext.getRoot();
					} catch (Exception e) {
						// fall back to the grandparent of the first input
						jobFolder = ((BG_TURL) theTicket.Inputs().get(0)).Parent().Parent();
					}
				
					File jobFile = new File(jobFolder.ToURI());
					File jdfFolder = new File(jobFile, "tmpgrs");
					// mkdir creates only the last folder level; createTempFile picks a unique
					// publish*.jdf name, so runs sharing the folder get separate files.
					if (!jdfFolder.exists()) jdfFolder.mkdir();
					File jdfFile = File.createTempFile("publish", ".jdf", jdfFolder);
					
					jdf = BGTypesNativeProxy.local2url(jdfFile.getAbsolutePath());
					logger.debug("absolute path:"+jdfFile.getAbsolutePath());
					logger.debug("jdfurl:"+jdf.toString());
				} catch (Exception e) {
					logger.error("Could not find JobFolder.");
					throw FastTrackException.rollbackAndCreateException(theJobId, "ft2wcr task failed.", e, getSessionContext());
				}
				
				// The Add2ProofView handler fills the JDF at the given URL and returns the ticket
				// whose status decides what follows.
				jdfTicket = LookupMgr.getAdd2ProofViewHandlerLocal().taskExecute(theJobId, theJobContext, theTicket, theProxy, jdf);
				
				// Publishing runs only when that ticket reports status 0; otherwise it is returned
				// as is.
				if (jdfTicket.ExecutionStatus() == 0) {
					Boolean downloadProofing = false;
					
					// PDFFORDOWNLOAD in the previous results turns on the isPDFProofing flag.
					if (resultsNextTask != null && resultsNextTask.containsKey("PDFFORDOWNLOAD")) {
						downloadProofing = true;
					}
							
					// Called through the local interface rather than directly on this bean, so the
					// call passes through the container.
					jdfTicket = LookupMgr.getPublishHandlerLocal().publishDo(theJobId, theJobContext, jdfTicket, jdf, downloadProofing);
				}
			}
			
			return jdfTicket;
			
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(theJobId, "PublishPagelist task failed.", e, getSessionContext());
		}
	}
	
	/**
	 * Returns the first ticket in the ticket tree (depth first) with the given task name.
	 *
	 * @param theTicket
	 * @param theTask
	 * @return the matching ticket or null
	 * @throws Exception
	 */
	private AT_TTicket getSubTicket(AT_TTicket theTicket, String theTask) throws Exception
	{
		// Checks the ticket itself before its sequence tickets, recursing into each in order and
		// returning the first match.
		if (theTicket.TaskName().equals(theTask))
			return theTicket;

		for (Enumeration en = theTicket.SequenceTickets().elements(); en.hasMoreElements(); ) {
			AT_TTicket t = this.getSubTicket((AT_TTicket)en.nextElement(), theTask);
			if (t != null)
				return t;
		}

		return null;
	}
	
	/**
	 * Expects Results to hold a PageInfo vector whose first entry is itself a vector with the page
	 * slot layer's primary key at index 2; a missing or empty vector throws, which publishDo only
	 * logs.
	 */
	private PlateSet getPageContext(Hashtable resultFromPreviousTask, FastTrackContext theJobContext) throws FinderException, NamingException {
		PlateSet plateSet = new PlateSet();
		Vector _pageInfo = (Vector)resultFromPreviousTask.get("PageInfo");
		String id = (String)((Vector) _pageInfo.firstElement()).get(2);
		
		plateSet.setPageSlotLayer(PageSlotLayerUtil.getLocalHome().findByPrimaryKey(id));
		
		return plateSet;
	}

    public void ejbCreate() throws CreateException {
		try {
			// The configuration service is fetched once per bean instance; a failure fails bean
			// creation with the cause's message.
			iConfiguration = ConfigurationService.getService();
		} catch (Exception e) {
			throw new CreateException(e.getMessage());
		}
    }

    public void ejbPostCreate() throws CreateException {
    }

    public void ejbRemove() {
    }

    public void ejbPassivate() {
    }

    public void ejbActivate() {
    }

    /**
     * The session context
     */
    protected SessionContext iSessionContext = null;

    /**
     * Kept so that taskStarted and taskExecute can roll back the container transaction on failure.
     */
    public void setSessionContext(SessionContext sc) {
        iSessionContext = sc;
    }

    protected javax.ejb.SessionContext getSessionContext() {
        return iSessionContext;
    }

    /**
     * Commons logger.
     */
    protected Logger logger = Logger.getLogger(PublishHandlerService.class.getName());

	private ConfigurationServiceMBean iConfiguration = null;
 }
