/*
 * Offers the automatic imposition ticket as a controlled task, but only when a selection resolves
 * to exactly one imposition. getTaskCategories and getTask check the selection, load the named
 * ticket and fill in inputs, template and output name. createTickets then exports each imposition
 * to a JDF file and builds one FastTrackTicket per imposition. It first copies the imposition
 * under the ticket's output name when that name differs from the imposition's own. getDefault
 * builds a ready-to-launch ticket from the stored Default ticket for one imposition id, reporting
 * failures as Integer codes, and executeDefault launches it asynchronously. The configuration
 * service set in ejbCreate supplies the job server behind every job folder lookup, so ejbCreate
 * must succeed before any other method runs.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import com.barco.bg.core.server.bgtypes.BG_TUInt32;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.entity.Book;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionUtil;
import com.dorviza.print.fasttrack.server.interfaces.ElementSelection;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackTicket;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackToolBox;
import com.dorviza.print.fasttrack.server.interfaces.JobLogEvent;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.interfaces.Task;
import com.dorviza.print.fasttrack.server.interfaces.TaskCategory;
import com.dorviza.print.fasttrack.server.jobmodel.ServerContext;
import com.dorviza.print.fasttrack.server.services.ConfigurationService;
import com.dorviza.print.fasttrack.server.services.ConfigurationServiceMBean;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.HashSet;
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
 * Offers the auto impose (imp2ft) ticket as a controlled task for a single
 * selected imposition and creates or launches the corresponding tickets.
 */
public class AutoImposeControllerServiceBean implements SessionBean {
	/**
	 * The logger is named after the service interface class rather than this bean class.
	 */
	protected org.jboss.logging.Logger logger = org.jboss.logging.Logger.getLogger(AutoImposeControllerService.class
			.getName());
	/**
	 * Set only in ejbCreate; getTask, createTickets and getDefault use it to reach the job server
	 * and read the job's folder URL.
	 */
	private ConfigurationServiceMBean iConfiguration = null;

	/**
	 * Stored by the container through setSessionContext and returned by getSessionContext.
	 */
	protected SessionContext iSessionContext = null;

	/**
	 * Fixed path of the controlled ticket; getDefault appends "/Default" to it, and the same path
	 * selects the chained ticket inside a loaded ticket.
	 */
	private String getTicketPath() throws Exception {
		return "batchbrix.autoimp";
	}

	/**
	 * @ejb.interface-method
	 */
	public Hashtable getConversionParameters() throws Exception {
		// The three conversion names are stored under ForbiddenConversions, and this table is
		// passed to every getElementsOfType call in this bean.
		Hashtable result = new Hashtable(2);
		Vector v = new Vector();
		v.addElement("PrintGroup2Imposition");
		v.addElement("ImpositionLayer2Imposition");
		v.addElement("ReaderSpread2Book");
		result.put("ForbiddenConversions", v);
		return result;
	}

	/**
	 * @ejb.interface-method
	 */
	public Set getControlledTaskNames(String jobId) throws FastTrackException {
		try {
			// Exactly one task name is reported, the ticket path.
			HashSet result = new HashSet();
			result.add(getTicketPath());
			return result;
		} catch (Exception e) {
			throw FastTrackException.createException(jobId,
					"Unable to retrieve controlled task names", e);
		}
	}

	/**
	 * @ejb.interface-method
	 */
	public Collection getTaskCategories(String jobId,
			ElementSelection selection) throws FastTrackException {
		try {
			Collection _ids = selection.getElementsOfType(
					"Imposition", getConversionParameters());
			// A category is offered only for exactly one imposition; a null result, zero or
			// several impositions give null rather than an empty collection.
			if ((_ids == null) || (_ids.size() != 1))
				return null;
			Vector result = new Vector(1);
			// The second argument names this service's home, so the category leads back to this
			// bean.
			result
					.addElement(new TaskCategory(
							getTicketPath(),
							"com.dorviza.print.fasttrack.server.session.task.controller/AutoImposeControllerService/Home"));
			return result;
		} catch (Exception e) {
			throw FastTrackException.createException(jobId,
					"Unable to retireve autoimpose tasks for ids "
							+ selection.getElementIds() + " of type "
							+ selection.getElementType(), e);
		}
	}

	/**
	 * @ejb.interface-method
	 */
	public boolean canControl(String jobId, AT_TTicket ticket)
			throws FastTrackException {
		// No existing ticket is ever claimed, whatever it contains.
		return false;
	}

	/**
	 * @ejb.interface-method
	 */
	public Task getTask(String jobId, ElementSelection selection,
			TaskCategory category, String ticketName)
			throws FastTrackException {
		try {
			// Get ticket
			AT_TTicket ticket = LookupMgr.getTaskRetrieverLocal()
					.loadApplicationTicket(jobId, ticketName);
			// A missing application ticket yields null instead of an exception.
			if (ticket == null) {
				return null;
			}
			// The chained ticket may be null; each later change to it is guarded, so the task is
			// still built without it.
			AT_TTicket chainedTicket = FastTrackToolBox.getChainedTicket(
					ticket, getTicketPath());
			// Get impositions
			Collection _impositions = selection.getElementsOfType(
					"Imposition", getConversionParameters());
			// Same single-imposition rule as getTaskCategories, checked again on the selection
			// passed here.
			if ((_impositions == null) || (_impositions.size() != 1)) {
				return null;
			}
			// Get Job Url
			BG_TURL jobUrl = iConfiguration.getJobServer().GetJob(
					selection.getJobId()).getUrl();
			if (jobUrl == null) {
				return null;
			}
			Vector inputs = new Vector();
			String _impositionId = (String) _impositions.iterator().next();
			String _name = LookupMgr.getPagelistStatusRetrieverLocal()
					.getImpositionName(jobId, _impositionId);
			BG_TURL _impoFile = LookupMgr.getPagelistStatusRetrieverLocal()
					.getImpositionFile(jobId, _impositionId);
			// With a stored imposition file, the input is its file part plus ".jdf" in the same
			// folder; without one, the imposition name plus ".jdf" in the job folder. Example: no
			// file and name "Sig1" gives "Sig1.jdf" in the job folder.
			inputs.add(new BG_TURL(_impoFile == null ? jobUrl : _impoFile
					.Parent(), (_impoFile == null ? _name : _impoFile
					.FilePart())
					+ ".jdf"));
			Hashtable parameters = new Hashtable();
			// createTickets reads this collection back from the task's variant under the same key.
			parameters.put("Impositions", _impositions);
			// The template is set only when the imposition already has a file.
			if ((_impoFile != null) && (chainedTicket != null)) {
				chainedTicket.Parameters().put("Template", _impoFile);
			}
			if (chainedTicket != null) {
				chainedTicket.Parameters().put("IMP2FT", Boolean.TRUE);
			}
			// createTickets compares this output name with each imposition's name to decide
			// whether to copy the imposition.
			ticket.TaskInfo().put("OutputName", _name);
			return new Task(
					inputs,
					ticket,
					"com.dorviza.print.fasttrack.server.session.task.controller/AutoImposeControllerService/Home",
					parameters);
		} catch (Exception e) {
			throw FastTrackException.createException(jobId,
					"Unable to retireve autoimpose task for ticket '"
							+ ticketName + "'", e);
		}
	}

	/**
	 * Re-imports an exported JDF as a new imposition, using the trims of the first book linked to
	 * the original. An imposition without a book makes iterator().next() throw
	 * NoSuchElementException.
	 */
	private String copyImposition(String jobId, BG_TURL jdf, String impositionId)
			throws FastTrackException, SecurityException,
			IllegalArgumentException, NoSuchFieldException, CreateException,
			NamingException, IllegalAccessException, NoSuchMethodException,
			InvocationTargetException, FinderException {
		Book book = (Book) ImpositionUtil.getLocalHome()
				.findByPrimaryKey(impositionId).getTheBook().iterator().next();
		ServerContext scontext = new ServerContext(jobId);
		Vector newImpoIds = (Vector) LookupMgr.getImportJDFImpositionLocal()
				.importImposition(jobId, scontext, jdf, null,
						book.getVTrim(), book.getHTrim());
		// Only the first id returned by the import is used.
		String newImpoId = (String) newImpoIds.firstElement();
		logger.debug("Copied imposition to ID:" + newImpoId);
		return newImpoId;
	}

	/**
	 * @throws FastTrackException
	 * @ejb.interface-method
	 */
	public Collection createTickets(String jobId, Task task)
			throws FastTrackException {
		try {
			// A null job id returns null without contacting the job server.
			if (jobId == null) {
				return null;
			}
			// Get Job Url
			BG_TURL jobUrl = iConfiguration.getJobServer().GetJob(jobId)
					.getUrl();
			if (jobUrl == null) {
				return null;
			}
			Collection impositions = (Collection) task.getVariant().get(
					"Impositions");
			// Null or empty impositions give null, not an empty collection.
			if ((impositions == null) || impositions.isEmpty()) {
				return null;
			}
			Vector result = new Vector();
			Iterator i = impositions.iterator();
			// Each imposition gets its own FastTrackTicket holding a ticket from
			// task.createTicket().
			while (i.hasNext()) {
				String impositionId = (String) i.next();
				String name = LookupMgr.getPagelistStatusRetrieverLocal()
						.getImpositionName(jobId, impositionId);
				FastTrackTicket fttick = new FastTrackTicket("Task");
				fttick.setTicket(task.createTicket());
				BG_TURL impoFile = LookupMgr.getPagelistStatusRetrieverLocal()
						.getImpositionFile(jobId, impositionId);
				// Same JDF location rule as in getTask.
				BG_TURL impoJDF = new BG_TURL(impoFile == null ? jobUrl
						: impoFile.Parent(), (impoFile == null ? name : impoFile
						.FilePart())
						+ ".jdf");
				// Exported before the output-name check so that copyImposition can import from
				// this file.
				LookupMgr.getExportJDFImpositionLocal().exportImposition(jobId,
						impoJDF, impositionId, true);
				String outputName = task.getTicket().OutputName();
				// A copy is made only when the output name is set and differs, ignoring case, from
				// the imposition name. Example: output "Cover" and name "cover" means no copy;
				// output "Back" and name "cover" exports a new imposition as "Back.jdf". Without a
				// stored file the original JDF is kept.
				if ((outputName != null) && (!outputName.isEmpty())
						&& (!outputName.equalsIgnoreCase(name))) {
					if (impoFile != null) {
						// From here impositionId names the copy, so the chained ticket parameters
						// and the conversion below refer to the copy.
						impositionId = copyImposition(jobId, impoJDF,
								impositionId);
						impoJDF = new BG_TURL(impoFile == null ? jobUrl
								: impoFile.Parent(), outputName + ".jdf");
						LookupMgr.getExportJDFImpositionLocal()
								.exportImposition(jobId, impoJDF, impositionId,
										true);
					}
				}
				// The inputs are cleared so the ticket carries exactly one input, the JDF chosen
				// above.
				fttick.getTicket().Inputs().clear();
				fttick.getTicket().Inputs().addElement(impoJDF);
				AT_TTicket chainedTicket = FastTrackToolBox.getChainedTicket(
						fttick.getTicket(), getTicketPath());
				if (chainedTicket != null) {
					chainedTicket.Parameters().put("FastTrack.ImpositionId",
							impositionId);
					chainedTicket.Parameters().put(
							"FastTrack.ImpositionType",
							new Integer(LookupMgr
									.getPagelistStatusRetrieverLocal()
									.getImpositionType(jobId, impositionId)));
					chainedTicket.Parameters().put("IMP2FT", Boolean.TRUE);
				}
				Vector convertTargetIds = new Vector();
				convertTargetIds.addElement(impositionId);
				Hashtable parameters = new Hashtable();
				Collection c = LookupMgr.getEntityConvertorLocal().convert(
						jobId, convertTargetIds, "Imposition",
						"PageSlotLayer", parameters);
				// Falls back to the imposition itself when conversion to PageSlotLayer returns
				// null or nothing.
				if ((c != null) && (!c.isEmpty())) {
					fttick.addElements("PageSlotLayer", c);
				} else {
					fttick.addElement("Imposition",
							impositionId);
				}
				result.addElement(fttick);
			}
			return result;
		} catch (Exception e) {
			throw FastTrackException.createException(jobId,
					"Unable to create tickets for task " + task, e);
		}
	}

	/**
	 * @ejb.interface-method
	 */
	public int executeDefault(String jobId, String impositionId,
			BG_TURL templateUrl, boolean keepPRODsName, boolean applyTrim)
			throws FastTrackException {
		try {
			// getDefault returns either an Integer code, which is passed through unchanged, or a
			// FastTrackTicket.
			Object result = getDefault(jobId, impositionId, templateUrl,
					keepPRODsName, applyTrim);
			if (result instanceof Integer) {
				return ((Integer) result).intValue();
			}
			FastTrackTicket ftTicket = (FastTrackTicket) result;
			// A missing job id is taken from the ticket, which getDefault filled in with SetJID.
			if (jobId == null) {
				jobId = ftTicket.getTicket().JID();
			}
			// The launch is asynchronous, so 0 means the ticket was launched, not that it
			// finished.
			LookupMgr.getTaskLauncherLocal().launchTicketAsync(jobId, ftTicket);
			return 0;
		} catch (Exception e) {
			// Without a job id there is no job log to write to, so only code 8 is returned.
			if (jobId != null) {
				org.jboss.logging.Logger.getLogger(
						JobLogEvent.getLoggerName(jobId)).error(
						"Unable to execute a default imp2ft on imposition with id "
								+ impositionId, e);
			}
			return 8;
		}
	}

	/**
	 * Writes the finished page size only when both trims are positive; otherwise the ticket is
	 * left as loaded, including its UseTemplateTrim flags. Trims are scaled by 10000 and
	 * truncated: vTrim 29.7 gives 297000. A null previewTicket skips the second copy, as
	 * getDefault passes.
	 */
	private void putFinishedPageInfo(AT_TTicket ticket, Hashtable previewTicket,
			Book book) {
		double vTrim = book.getVTrim();
		double hTrim = book.getHTrim();
		if ((vTrim > 0) && (hTrim > 0)) {
			ticket.Parameters().put("FinishedPageHeight",
					new BG_TUInt32((int) (vTrim * 10000.0)));
			ticket.Parameters().put("FinishedPageWidth",
					new BG_TUInt32((int) (hTrim * 10000.0)));
			// Flags are set to 0 alongside an explicit size; getDefault sets them to 1 when no
			// trim is applied.
			ticket.Parameters().put("UseTemplateTrimHeight",
					new Integer(0));
			ticket.Parameters().put("UseTemplateTrimWidth",
					new Integer(0));

			if (previewTicket != null) {
				previewTicket.put("FinishedPageHeight",
						new BG_TUInt32((int) (vTrim * 10000.0)));
				previewTicket.put("FinishedPageWidth",
						new BG_TUInt32((int) (hTrim * 10000.0)));
			}
		}
	}

	/**
	 * @ejb.interface-method
	 */
	public Object getDefault(String jobId, String impositionId,
			BG_TURL templateUrl, boolean keepPRODsName, boolean applyTrim)
			throws FastTrackException {
		try {
			logger.trace("getDefault(" + impositionId + "," + templateUrl + ")");
			Object result = null;
			Imposition _imposition = null;
			try {
				_imposition = ImpositionUtil.getLocalHome().findByPrimaryKey(
						impositionId);
			} catch (FinderException e) {
				// Result codes: 1 unknown imposition, 4 missing Default ticket, 2 no job folder, 3
				// export failure, 8 any other exception; otherwise a FastTrackTicket.
				return new Integer(1);
			}
			if (jobId == null) {
				// A null job id is taken from the imposition itself.
				jobId = _imposition.getJid();
			}
			// Get ticket
			AT_TTicket ticket = LookupMgr.getTaskRetrieverLocal()
					.loadApplicationTicket(jobId, getTicketPath() + "/Default");
			if (ticket == null) {
				logger.warn("Unable to retrieve ticket '" + getTicketPath()
						+ "/Default" + "'");
				return new Integer(4);
			}
			// Get Job Url
			BG_TURL jobUrl = null;
			// A lookup failure is logged to the job log and handled like a null URL, giving code
			// 2.
			try {
				jobUrl = iConfiguration.getJobServer()
						.GetJob(jobId).getUrl();
			} catch (Exception e) {
				org.jboss.logging.Logger.getLogger(
						JobLogEvent.getLoggerName(jobId)).error(
						"Unable to retrieve job folder for '" + jobId + "'.", e);
			}
			if (jobUrl == null) {
				return new Integer(2);
			}
			// The imposition file is the URL of its file proxy or, without a proxy, the imposition
			// name in the job folder; the JDF goes beside it with ".jdf" appended.
			BG_TURL impoFileUrl = (_imposition.getTheFileProxy() == null) ? new BG_TURL(
					jobUrl, _imposition.getImpositionName())
					: new BG_TURL(_imposition.getTheFileProxy().getUrl());
			BG_TURL impoJDF = new BG_TURL(impoFileUrl.Parent(), impoFileUrl
					.FilePart()
					+ ".jdf");
			try {
				LookupMgr.getExportJDFImpositionLocal().exportImposition(jobId,
						impoJDF, _imposition.getId(), true);
			} catch (Exception e) {
				org.jboss.logging.Logger.getLogger(
						JobLogEvent.getLoggerName(jobId)).error(
						"Unable to export imposition.'", e);
				return new Integer(3);
			}
			// Trim is applied only when requested and the imposition has exactly one book;
			// otherwise the template trims are used.
			if (applyTrim &&  (_imposition.getTheBook().size() == 1)) {
				putFinishedPageInfo(ticket, null, (Book) _imposition
					.getTheBook().iterator().next());
			} else {
				ticket.Parameters().put("UseTemplateTrimHeight",
						new Integer(1));
				ticket.Parameters().put("UseTemplateTrimWidth",
						new Integer(1));	
			}
			// An explicit template URL takes precedence over the imposition's own file.
			if (templateUrl != null) {
				ticket.Parameters().put("Template", templateUrl);
			} else if ((_imposition.getTheFileProxy() != null)
					&& (_imposition.getTheFileProxy().getUrl() != null)) {
				ticket.Parameters().put("Template",
						new BG_TURL(_imposition.getTheFileProxy().getUrl()));
			}
			ticket.Parameters().put("FastTrack.ImpositionId",
					_imposition.getId());
			ticket.Parameters().put("IMP2FT", Boolean.TRUE);
			ticket.Parameters().put("KeepTemplateName",
					new Boolean(keepPRODsName));
			ticket.Parameters().put("AddBlanks", Boolean.FALSE);
			// Records impoFileUrl as the imposition's file before the ticket is built.
			LookupMgr.getPagelistManagerLocal().setImpositionFile(jobId,
					_imposition.getId(), impoFileUrl, true);
			FastTrackTicket fttick = new FastTrackTicket("Task");
			// The launched ticket gets one JDF input, the job id, and an output folder and name
			// taken from the imposition file, so output lands beside that file.
			fttick.setTicket(new AT_TTicket(ticket, true));
			fttick.getTicket().Inputs().clear();
			fttick.getTicket().Inputs().addElement(impoJDF);
			fttick.getTicket().SetJID(jobId);
			fttick.getTicket().SetOutputDir(impoFileUrl.Parent());
			fttick.getTicket().SetOutputName(impoFileUrl.FilePart());
			if (_imposition != null) {
				Vector convertTargetIds = new Vector(1);
				convertTargetIds.addElement(_imposition.getId());
				Hashtable parameters = new Hashtable();
				Collection c = LookupMgr.getEntityConvertorLocal().convert(
						jobId, convertTargetIds, "Imposition",
						"PageSlotLayer", parameters);
				// Unlike createTickets, the imposition is always added, and page slot layers are
				// added as well when conversion returns a collection.
				fttick.addElement("Imposition", _imposition
						.getId());
				if (c != null) {
					fttick.addElements("PageSlotLayer", c);
				}
			}
			return fttick;
		} catch (Exception e) {
			org.jboss.logging.Logger.getLogger(
					JobLogEvent.getLoggerName(jobId)).error(
					"Unable to execute a default imp2ft on imposition with id "
							+ impositionId, e);
			return new Integer(8);
		}

	}

	/**
	 * @throws javax.ejb.CreateException
	 * @ejb.create-method
	 */
	public void ejbCreate() throws CreateException {
		try {
			// Fetched once per bean instance; a failure becomes a CreateException carrying only
			// the message, so the bean is not created.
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
	 * @see javax.ejb.SessionBean#setSessionContext(javax.ejb.SessionContext)
	 */
	public void setSessionContext(SessionContext context) {
		this.iSessionContext = context;
	}

	protected SessionContext getSessionContext() {
		return iSessionContext;
	}
}
