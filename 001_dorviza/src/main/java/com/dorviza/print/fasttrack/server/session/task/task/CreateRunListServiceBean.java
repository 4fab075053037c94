/*
 * Creates a new run list, stored as a book, from ticket parameters and hands it on as a single
 * output URL. taskExecute first checks page count and trim sizes, then removes same-named books of
 * this job whose imposition has no file proxy, creates the book through the page list manager,
 * fills in missing folios on its page slots and finally publishes a dummy file URL for the book.
 * The ticket's input URLs are not used to build the book.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.entity.Book;
import com.dorviza.print.fasttrack.server.entity.BookUtil;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.PageSlot;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.interfaces.TaskError;
import com.dorviza.print.fasttrack.server.interfaces.ticketparameters.CreateRunListTicketParameters;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;
import com.dorviza.print.fasttrack.server.lib.Uri;
import com.dorviza.print.fasttrack.server.session.warehouse.EntityConvertorServiceLocal;
import com.dorviza.print.fasttrack.server.session.warehouse.FileManagerService;
import com.dorviza.print.fasttrack.server.session.warehouse.FileManagerServiceUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

/**
 * Session Bean implementation class CreateRunList
 */
public class CreateRunListServiceBean implements SessionBean {
	protected Logger logger = Logger.getLogger(CreateRunListServiceBean.class.getName());
	protected SessionContext iSessionContext = null;

	public AT_TTicket taskExecute(String jobId, FastTrackContext context, AT_TTicket Ticket, TM_TProxy cb)
			throws Exception {
		CreateRunListTicketParameters parameters = new CreateRunListTicketParameters(Ticket.Parameters(), context);

		// Rejects a page count of zero or less and any trim size below 0.001, so a trim of 0 fails
		// while 0.001 passes; each failure throws a TaskError before anything in the job is
		// changed.
		if (parameters.getPageCount() <= 0)
			throw new TaskError("No number of pages specified.");
		if (parameters.getTrimH() < 0.001)
			throw new TaskError("No horizontal size specified.");
		if (parameters.getTrimV() < 0.001)
			throw new TaskError("No vertical size specified.");
		Vector outputs = new Vector();

		Vector Inputs = Ticket.Inputs();

		String name = parameters.getOutputNameResolved();

		// Every book of the job is scanned by name, so several same-named books can each be
		// removed; books whose imposition has a file proxy stay in place and the new book is still
		// created alongside them.
		for (Object object : BookUtil.getLocalHome().findByJid(jobId)) {
			Book book = (Book) object;
			if (book.getBookName().equals(name)) {
				Imposition imposition = book.getTheImposition();
				if (imposition.getTheFileProxy() == null) {
					try {
						// remove book without proxy
						LookupMgr.getPagelistManagerLocal().removeImposition(jobId, imposition.getId());
					} catch (Exception e) {
						logger.error(e.getMessage(), e);
						// A failed removal does not stop the task: it logs, sets task state 1 on
						// the context and goes on to create the new book.
						context.setTaskState(1);
						logger.warn("Failed to remove existing RunList " + name);
					}
				}
			}
		}

		// The returned book id is used both for the output URL and for the folio pass that
		// follows.
		String bookId = LookupMgr.getPagelistManagerLocal().createBook(context, parameters);
		BG_TURL url = createUrl(context, bookId);

		forceFolios(jobId,bookId);

		outputs.add(url);

		// With the book URL added, outputs holds one element here, and the execution status is set
		// to 0.
		if (outputs.size() > 0) {
			Ticket.SetExecutionStatus(0);
		} else {
			Ticket.SetExecutionStatus(3);
			logger.error("No page info found in " + Inputs.iterator().next());
		}
		Ticket.SetOutputs(outputs);
		return Ticket;
	}

	private void forceFolios(String jobId,String runlistId) throws NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException, CreateException, NamingException, FastTrackException {
		// Folios may be missing the Folio number itself. So we add it if missing

		EntityConvertorServiceLocal ents = LookupMgr.getEntityConvertorLocal();
		// Converts the book id into the ids of its PageSlot elements and loads those entities, so
		// only slots of this one book are changed.
		Set slotsSet = ents.loadEntitiesLocal(jobId, "PageSlot", ents.convert(jobId, runlistId, "Book", "PageSlot", new Hashtable()));
		Iterator it = slotsSet.iterator();
		while (it.hasNext()) {
			PageSlot obj = (PageSlot) it.next();
			String folio = obj.getFolio();
			// A null or empty folio becomes the one-based page position: pageIndex 0 gives "1",
			// pageIndex 4 gives "5"; folios that are already set are kept.
			if (folio == null || folio.isEmpty()) {
				obj.setFolio(String.valueOf(obj.getPageIndex() + 1));
			}
		}

	}

	private BG_TURL createUrl(FastTrackContext context, String id) throws FinderException, NamingException, UnsupportedEncodingException, RemoteException, Exception, FastTrackException,
			CreateException {
		// The URL is built from the context's job id and the FTBook type; the dummy file is
		// created only if none exists yet, so repeated runs reuse it.
		Uri uri = new Uri(context.getJobId(), "FTBook", id);
		FileManagerService fileManager = FileManagerServiceUtil.getHome().create();
		fileManager.createDummyFileIfNotExists(context, uri);
		return uri.getDummyFileUrl(context);
	}

	public void taskStarted(String jobid, AT_TTicket Ticket) {
		logger.info("task started in CreateRunList");
	}

	public boolean taskFinished(String jobid, AT_TTicket Ticket, boolean jobExecutionFinished) {
		logger.info("task finished in CreateRunList");
		if (jobExecutionFinished)
			logger.info("chain finished");
		else
			logger.info("chain not finished");
		return jobExecutionFinished;
	}

	public void taskInit(String jobid, AT_TTicket Ticket, TM_TProxy TaskProxy) {
	}

	/**
	 * @ejb.create-method
	 */
	public void ejbCreate() throws CreateException {
	}

	public void ejbPostCreate() throws CreateException {
	}

	public void ejbRemove() {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	public void setSessionContext(SessionContext ctx) {
		iSessionContext = ctx;
	}

	protected SessionContext getSessionContext() {
		return iSessionContext;
	}
}
