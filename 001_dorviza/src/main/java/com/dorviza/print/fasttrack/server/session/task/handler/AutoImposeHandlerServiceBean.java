/*
 * Tracks auto-imposition tasks in the job's task history and applies their results to the
 * imposition. On start, a running "Task" history is created once per job and task, holding the
 * page slot layers converted from the imposition named by the ticket's FastTrack.ImpositionId
 * parameter. On finish, the first output becomes the imposition file. The finished page width and
 * height from the ticket are then copied to every book of the imposition unless the template trim
 * is requested. Tickets without an imposition id are ignored, and failures are rolled back through
 * the session context.
 */
package com.dorviza.print.fasttrack.server.session.task.handler;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.entity.Book;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionUtil;
import com.dorviza.print.fasttrack.server.entity.TaskHistory;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.jboss.logging.Logger;

public class AutoImposeHandlerServiceBean implements SessionBean {
	protected Logger logger = Logger.getLogger(AutoImposeHandlerService.class
			.getName());
	protected SessionContext iSessionContext = null;

	public void taskStarted(String jid, AT_TTicket ticket)
			throws FastTrackException {
		try {
			TaskHistory th = LookupMgr.getTaskHistoryManagerLocal()
					.getTaskHistoryLocal(jid, ticket.TaskID());
			// An existing history, or a missing imposition id below, ends the event without adding
			// anything.
			if (th != null) {
				return;
			}

			String impositionId = (String) ticket.Parameters().get(
					"FastTrack.ImpositionId");
			if (impositionId == null) {
				return;
			}
			th = LookupMgr.getTaskHistoryManagerLocal().addTaskLocal(jid,
					ticket.TaskID(), "Task", FastTrackConstants.TASK_STATUS_RUNNING,
					ticket.UserName());

			LookupMgr.getTaskHistoryManagerLocal().addElementsLocal(
					jid,
					th,
					"PageSlotLayer",
					LookupMgr.getEntityConvertorLocal().convert(jid,
							impositionId, "Imposition", "PageSlotLayer", null),
					false);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid,
					"Unable to handle auto impose event.", e,
					this.getSessionContext());
		}
	}

	/**
	 * Returns true whenever no exception occurs; inPartial plays no role.
	 */
	public boolean taskFinished(String jid, AT_TTicket ticket,
			boolean inPartial) throws FastTrackException {
		try {
			String impositionId = (String) ticket.Parameters().get(
					"FastTrack.ImpositionId");
			if (impositionId == null) {
				return true;
			}
			Boolean changeWidth = true;
			Boolean changeHeight = true;
			// Imposition type 1 ends handling here, before the output file or the trim sizes are
			// touched.
			int impoType = LookupMgr.getPagelistStatusRetrieverLocal()
					.getImpositionType(jid, impositionId);
			if (impoType == 1) {
				return true;
			}
			// Only the first output is used as the imposition file.
			if ((ticket.Outputs() != null) && !ticket.Outputs().isEmpty()) {
				LookupMgr.getPagelistManagerLocal().setImpositionFile(jid,
						impositionId, (BG_TURL) ticket.Outputs().elementAt(0),
						true);
			}

			// first determine what to test
			if (ticket.Parameters().containsKey("UseTemplateTrimWidth")) {
				// A nonzero UseTemplateTrimWidth keeps the books' own width; zero or an absent key
				// allows the change. The value must be a Number.
				int iVal = ((Number) ticket.Parameters().get(
						"UseTemplateTrimWidth")).intValue();
				changeWidth = iVal != 0 ? false : true;
			}
			if (ticket.Parameters().containsKey("UseTemplateTrimHeight")) {
				int iVal = ((Number) ticket.Parameters().get(
						"UseTemplateTrimHeight")).intValue();
				changeHeight = iVal != 0 ? false : true;
			}
			// Without a finished width or height in the parameters, that dimension is never
			// changed, whatever the template flags say.
			if (!ticket.Parameters().containsKey("FinishedPageWidth")) {
				changeWidth = false;
			}
			if (!ticket.Parameters().containsKey("FinishedPageHeight")) {
				changeHeight = false;
			}

			if (!changeHeight && !changeWidth) {
				return true;
			}
			
			Imposition imposition = ImpositionUtil.getLocalHome().findByPrimaryKey(impositionId);
			
			Vector bookIds = new Vector();
			Collection col = imposition.getTheBook();
			Iterator it = col.iterator();
			while (it.hasNext()) {
				Book currentBook = (Book) it.next();
				bookIds.addElement(currentBook.getId());
				if (changeWidth) {
					// The parameter is divided by 10000 before it is stored; for example, 2100000
					// becomes 210.0.
					currentBook.setHTrim(((Number) ticket.Parameters().get("FinishedPageWidth")).doubleValue() / 10000);
				}
				if (changeHeight) {
					currentBook.setVTrim(((Number) ticket.Parameters().get("FinishedPageHeight")).doubleValue() / 10000);
				}
			}

			return true;
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid,
					"Unable to handle auto impose event.", e,
					this.getSessionContext());
		}
	}

	public void taskInit(String jid, AT_TTicket ticket, TM_TProxy proxy)
			throws FastTrackException {
	}

	public AT_TTicket taskExecute(String jid, FastTrackContext context,
			AT_TTicket ticket, TM_TProxy proxy) throws FastTrackException {
		throw FastTrackException.createException(jid,
				"Synchronous execution not supported", null);
	}

	public void ejbCreate() throws CreateException {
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
	 * Stored for rollbackAndCreateException in the catch blocks.
	 */
	public void setSessionContext(SessionContext sc) {
		iSessionContext = sc;
	}

	protected SessionContext getSessionContext() {
		return iSessionContext;
	}

}
