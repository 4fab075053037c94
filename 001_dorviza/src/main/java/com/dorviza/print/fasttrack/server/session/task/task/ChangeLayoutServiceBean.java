/*
 * Applies a new work method to the print groups selected by a task ticket and reshapes their
 * sheets to match. taskExecute hands the ticket to changeLayout on a newly created local instance
 * of this bean, which resolves the input URLs to print groups and walks each group's sheets. For
 * each sheet, the front side's plates are stored in the shared context as a plate set before a
 * MechanicalSheet adjusts the sheet. The ticket's inputs are passed on unchanged as outputs.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.entity.PrintGroup;
import com.dorviza.print.fasttrack.server.entity.Sheet;
import com.dorviza.print.fasttrack.server.entity.SheetSide;
import com.dorviza.print.fasttrack.server.interfaces.ElementSelection;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.ticketparameters.ChangeLayoutTicketParameters;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;
import com.dorviza.print.fasttrack.server.lib.EntityConvertorLib;
import com.dorviza.print.fasttrack.server.lib.PlateSet;
import com.dorviza.print.fasttrack.server.lib.Uri;
import com.dorviza.print.fasttrack.server.lib.mechanical.MechanicalSheet;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.RemoveException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

/**
 * Session Bean implementation class ChangeLayout
 */
public class ChangeLayoutServiceBean implements SessionBean {
	private static final long serialVersionUID = 1L;
	protected Logger logger = Logger.getLogger(ChangeLayoutService.class.getName());
	protected SessionContext iSessionContext = null;

	public void taskStarted(String jobid, AT_TTicket Ticket) throws FastTrackException {
		logger.info("task started in ChangeLayout");
	}

	public boolean taskFinished(String jobid, AT_TTicket Ticket, boolean jobExecutionFinished) throws FastTrackException {
		logger.info("task finished in ChangeLayout");
		if (jobExecutionFinished)
			logger.info("chain finished");
		else
			logger.info("chain not finished");

		return jobExecutionFinished;
	}

	public void taskInit(String jobid, AT_TTicket Ticket, TM_TProxy TaskProxy) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException {
	}

	/**
	 * Turns the ticket's input URLs into an element selection, keeps only its PrintGroup elements,
	 * loads them as entities and converts each one in turn with the same parsed parameters.
	 */
	public void changeLayout(String jobId, FastTrackContext context, AT_TTicket Ticket) throws Exception {
		ElementSelection selection = Uri.ConvertURLs2Selection(context, Ticket.Inputs());
		ChangeLayoutTicketParameters parameters = new ChangeLayoutTicketParameters(Ticket.Parameters(), context);
		Iterator pgit = EntityConvertorLib.loadEntitiesLocal(context, "PrintGroup",
				selection.getElementsOfType(context, "PrintGroup")).iterator();
		while (pgit.hasNext()) {
			changeLayout(context, (PrintGroup) pgit.next(), parameters);
		}
	}

	/**
	 * The work runs through a bean created from the local home rather than a direct call on this
	 * instance; once it returns without throwing, the outputs are a copy of the inputs, so the
	 * next task sees the same URLs.
	 */
	public AT_TTicket taskExecute(String jobId, FastTrackContext context, AT_TTicket Ticket, TM_TProxy cb) throws Exception {

		ChangeLayoutServiceUtil.getLocalHome().create().changeLayout(jobId, context, Ticket);
		
		Vector outputs = new Vector();
		outputs.addAll(Ticket.Inputs());
		Ticket.SetOutputs(outputs);
		return Ticket;
	}

	private void changeLayout(FastTrackContext context, PrintGroup pg, ChangeLayoutTicketParameters parameters) throws FastTrackException, EJBException, CreateException, NamingException,
			RemoveException {
		
		Collection<Sheet> sheets = pg.getTheSheet();
		Iterator<Sheet> sit = sheets.iterator();
		// The old work method is read before any sheet is touched, because every sheet adjustment
		// is given this value as its starting point and the group only receives the new method
		// after all its sheets are done.
		int from = pg.getWorkMethod();
		while (sit.hasNext()) {
			Sheet sheet = sit.next();
			changeLayout(context, sheet, parameters, from);
		}

		pg.setWorkMethod(parameters.getWorkMethod());
	}

	private void changeLayout(FastTrackContext gccontext, Sheet sheet, ChangeLayoutTicketParameters parameters, int from) throws FastTrackException, EJBException, CreateException, NamingException,
			RemoveException {

		// Only front sides feed the context: if a sheet has several front sides the last one found
		// wins, and a sheet with none leaves whatever plate set an earlier sheet stored.
		Iterator<SheetSide> ss = sheet.getTheSheetSide().iterator();
		while (ss.hasNext()) {
			SheetSide side = ss.next();
			if (side.getSide() == FastTrackConstants.SHEET_SIDE_FRONT) {
				Collection plates = side.getThePlate();
				PlateSet platset = new PlateSet();
				platset.setPlates(plates);
				gccontext.setPlateSet(platset);
			}
		}
		// Runs after the front plates are stored in the context and is given the old work method
		// from the print group together with the new settings from the parameters.
		MechanicalSheet mechanicalSheet = new MechanicalSheet(sheet);
		mechanicalSheet.adjust(parameters, from);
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
