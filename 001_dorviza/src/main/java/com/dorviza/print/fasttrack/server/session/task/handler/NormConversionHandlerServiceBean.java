/*
 * Records task history for format-conversion tasks and, when a conversion finishes, points the
 * file proxies of normalized files at the converted output. On start it logs a running "Normalize"
 * task covering the pages derived from the ticket inputs. On finish it pairs inputs with outputs,
 * repoints the proxies and then updates or creates the task history for the affected pages. The
 * configuration service fetched in ejbCreate decides which conversion direction is ignored, and
 * every failure is turned into a FastTrackException that rolls back through the stored session
 * context.
 */
package com.dorviza.print.fasttrack.server.session.task.handler;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.entity.FileProxy;
import com.dorviza.print.fasttrack.server.entity.FileProxyUtil;
import com.dorviza.print.fasttrack.server.entity.NormalizedFile;
import com.dorviza.print.fasttrack.server.entity.Page;
import com.dorviza.print.fasttrack.server.entity.TaskHistory;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;
import com.dorviza.print.fasttrack.server.jobmodel.ServerContext;
import com.dorviza.print.fasttrack.server.lib.task.TaskLib;
import com.dorviza.print.fasttrack.server.services.ConfigurationService;
import com.dorviza.print.fasttrack.server.services.ConfigurationServiceMBean;

import java.util.Collection;
import java.util.HashSet;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.jboss.logging.Logger;

public class NormConversionHandlerServiceBean implements SessionBean {
	protected Logger 				logger				= Logger.getLogger(NormConversionHandlerService.class.getName());
	/**
	 * Set only in ejbCreate; taskFinished dereferences it, so the container must create the bean
	 * before any finish event arrives.
	 */
	private ConfigurationServiceMBean iConfiguration	= null;
    protected SessionContext		iSessionContext		= null;
	
	public void taskStarted(String jid, AT_TTicket ticket) throws FastTrackException {
		try {
	    	HashSet<String> pageIds = TaskLib.getPageIds(new ServerContext(jid), ticket.Inputs());
	    	
	    	// The page ids are attached when the history entry is created, so no separate
	    	// addElementsLocal call is needed here.
	    	LookupMgr.getTaskHistoryManagerLocal().addTaskLocal(jid, ticket.TaskID(), "Normalize", FastTrackConstants.TASK_STATUS_RUNNING, ticket.UserName(), pageIds, "Page");
		}catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to handle conversion event.", e, getSessionContext());
		}
	}

	public boolean taskFinished(String jid, AT_TTicket ticket, boolean exception) throws FastTrackException {
		try {
			HashSet<String> pageIds = new HashSet<String>();
			
			// skip the conversion towards the format that is not used in the configured native format mode
			if (iConfiguration.getNativeFormatMode(jid) == 2 && ticket.TaskName().equals("batchbrix.pdfnative2grs")) {
				return true;
			} else if (iConfiguration.getNativeFormatMode(jid) == 1 && ticket.TaskName().equals("batchbrix.grs2pdfnative")) {
				return true;
			}
			
			// Inputs and outputs are paired by index; with 3 inputs and 2 outputs only the first
			// two pairs are processed and the third input is ignored.
			for (int i=0; i<Math.min(ticket.Inputs().size(), ticket.Outputs().size()); i++) {
				BG_TURL inputUrl = (BG_TURL) ticket.Inputs().elementAt(i);
				BG_TURL outputUrl = (BG_TURL) ticket.Outputs().elementAt(i);
	
				LookupMgr.getFileManagerLocal().updateFileProxy(jid, outputUrl);
	
				// Every proxy of this job with the input URL is visited and saved, but only those
				// backed by a normalized file are repointed and contribute page ids.
				for (FileProxy inFile : (Collection<FileProxy>) FileProxyUtil.getLocalHome().findByJidUrl(jid, inputUrl.toString())) {
					NormalizedFile normalizedFile = inFile.getTheNormalizedFile();
					if (normalizedFile != null) {
						// point the file proxy to the converted output location
						inFile.setUrl(outputUrl.toString());
	
						for (Page page : (Collection<Page>) normalizedFile.getThePage()) {
							pageIds.add(page.getId());
						}
					}
					LookupMgr.getFileManagerLocal().updateFileProxyLocal(jid, inFile);
				}
			}
			
			// When no normalized file was found, the task history is left untouched.
			if (!pageIds.isEmpty()) {
				TaskHistory theTaskHistory = LookupMgr.getTaskHistoryManagerLocal().getTaskHistoryLocal(jid, ticket.TaskID());
				if (theTaskHistory == null) {
					// if no task history found, create one.
					TaskHistory taskHistory = LookupMgr.getTaskHistoryManagerLocal().addTaskLocal(jid, ticket.TaskID(), "Task", ticket.ExecutionStatus(), ticket.UserName());
					LookupMgr.getTaskHistoryManagerLocal().addElementsLocal(jid, taskHistory, "Page", pageIds, false);
				} else {
					//otherwise: update status of the task handled.
					LookupMgr.getTaskHistoryManagerLocal().updateStatusLocal(jid, theTaskHistory, ticket.ExecutionStatus());
				}
			}
		}catch (Throwable e) {
				// Throwable is caught so that errors, not only exceptions, also roll back the
				// transaction.
				throw FastTrackException.rollbackAndCreateException(jid, "Unable to handle conversion event.", e, getSessionContext());
		}
		return true;
	}

	public void taskInit(java.lang.String ftjid, AT_TTicket ticket, TM_TProxy taskProxy) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException {
	}

	public AT_TTicket taskExecute(String ftjid, FastTrackContext context, AT_TTicket ticket, TM_TProxy taskProxy) throws FastTrackException {
        // Always throws, so this handler only reacts to asynchronous start and finish events.
        throw FastTrackException.createException(ftjid, "Synchronous execution not supported", null);
	}
	
	public void ejbCreate() throws CreateException {
		try {
			iConfiguration = ConfigurationService.getService();
		} catch (Exception e) {
			// Only the message of the cause is kept in the CreateException.
			throw new CreateException(e.getMessage());
		}
	}
	
	public void ejbPostCreate() throws CreateException {
	}
	
	public void ejbRemove(){
  	}

	public void ejbPassivate(){
	}
	
	public void ejbActivate(){
	}
	
	public void setSessionContext(SessionContext aContext) {
		iSessionContext = aContext;
	}

	/**
	 * Passed to rollbackAndCreateException so that failures mark the container transaction for
	 * rollback.
	 */
	protected SessionContext getSessionContext() {
		return iSessionContext;
	}
}
