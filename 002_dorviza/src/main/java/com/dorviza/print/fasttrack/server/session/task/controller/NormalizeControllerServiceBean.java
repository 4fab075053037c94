/*
 * Session bean acting as the normalization task controller: it decides whether a selection of
 * incoming files or pages can be normalized, builds a Task naming the file URLs and pages to
 * process, and turns that Task into one ticket per file. Selections of any other element type are
 * first converted to Page ids, and files whose type is GRS or PDFSC are skipped. getTask stores in
 * the task variant either AllPages TRUE, meaning whole files, or AllPages FALSE plus an Inputs
 * table from file URL to page-number strings, and createTickets reads back exactly those keys.
 * executeJobDefault separately launches one normalize ticket for a single file URL, resolving the
 * job id and the ticket through fallbacks. Every method that reads the ticket path needs
 * iConfiguration, which only ejbCreate sets.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import com.barco.bg.core.server.bgtypes.BG_TUInt32;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.entity.FileProxy;
import com.dorviza.print.fasttrack.server.entity.FileProxyUtil;
import com.dorviza.print.fasttrack.server.entity.IncomingFile;
import com.dorviza.print.fasttrack.server.entity.IncomingFileUtil;
import com.dorviza.print.fasttrack.server.entity.Page;
import com.dorviza.print.fasttrack.server.entity.PageUtil;
import com.dorviza.print.fasttrack.server.interfaces.ElementSelection;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackTicket;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackToolBox;
import com.dorviza.print.fasttrack.server.interfaces.JobLogEvent;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.interfaces.Task;
import com.dorviza.print.fasttrack.server.interfaces.TaskCategory;
import com.dorviza.print.fasttrack.server.services.ConfigurationService;
import com.dorviza.print.fasttrack.server.services.ConfigurationServiceMBean;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.jboss.logging.Logger;

public class NormalizeControllerServiceBean implements SessionBean
{
	/**
	 * Null until ejbCreate runs; every ticket-path lookup and the inside-job check go through it.
	 */
	private ConfigurationServiceMBean iConfiguration = null;
	protected SessionContext iSessionContext = null;

	/**
	 * Named after the NormalizeControllerService class rather than this bean; per-job errors go
	 * instead to loggers named by JobLogEvent.getLoggerName.
	 */
	protected Logger logger = Logger.getLogger(NormalizeControllerService.class.getName());

	/**
	 * Property NormalizationTicket, defaulting to "batchbrix.psin"; the same value is the
	 * controlled task name, the chained-ticket key and the prefix of the default ticket paths.
	 */
	private String getNormalizeTicketPath() throws Exception
	{
		return (iConfiguration.getPropertyString("NormalizationTicket", "batchbrix.psin"));
	}

	/**
	 * Built fresh on each call and passed to every selection-to-Page conversion in this class,
	 * with two conversion names under the ForbiddenConversions key.
	 */
	private Hashtable getConversionParameters() throws Exception
	{
		Hashtable conversionParams = new Hashtable(2);
		Vector forbiddenConversions = new Vector();
		forbiddenConversions.addElement("PageAssignment2Page");
		forbiddenConversions.addElement("ProofPage2Page");
		conversionParams.put("ForbiddenConversions", forbiddenConversions);
		return conversionParams;
	}

	/**
	 * @return Set
	 * @param JID String
	 */
	public Set getControlledTaskNames(String JID) throws FastTrackException
	{
		try
		{
			Set result = new HashSet();
			result.add(getNormalizeTicketPath());
			return result;
		}
		catch (Exception e)
		{
			throw FastTrackException.createException(JID, "Unable to retrieve normalization task names", e);
		}
	}

	/**
	 * @param JID String
	 */
	public Collection getTaskCategories(String JID, ElementSelection controllerSelection)
			throws FastTrackException
	{
		// Returns a one-item category list as soon as any selected element leads to an acceptable
		// file, otherwise null. For example, with three pages where the first page's file is GRS
		// and the second's is of another type, the second page yields the category and the third
		// is never examined.
		try
		{
			String elementType = controllerSelection.getElementType();
			Collection oids = controllerSelection.getElementIds();

			if (!elementType.equals("IncomingFile"))
			{
				oids = LookupMgr.getEntityConvertorLocal().convert(
						JID,
						oids,
						elementType,
						"Page",
						getConversionParameters());
				elementType = "Page";
			}

			// A null or empty result, including after conversion, means there is nothing to
			// normalize, so the method answers null rather than an empty list.
			if (oids == null || oids.size() == 0) return null;

			if (elementType.equals("IncomingFile"))
			{
				Iterator iterator = oids.iterator();
				String oid;
				String fileType;
				while (iterator.hasNext())
				{
					oid = (String) iterator.next();
					FileProxy fp = LookupMgr.getFileManagerLocal().getFileProxyLocal(JID, oid);
					// Elements with no file proxy, no file type, or type GRS or PDFSC are skipped
					// rather than failing; the loop moves on to the next id.
					if (fp == null) continue;
					fileType = LookupMgr.getFileManagerLocal().getFileTypeLocal(JID, fp);
					if (fileType == null) continue;
					if ("GRS".equals(fileType) || "PDFSC".equals(fileType)) continue;

					// found it

					Vector categories = new Vector(1);
					// The category pairs the ticket path with this controller's home name, the
					// same string createTickets later checks.
					categories.addElement(new TaskCategory(
							getNormalizeTicketPath(),
							"com.dorviza.print.fasttrack.server.session.task.controller/NormalizeControllerService/Home"));
					return (categories);
				}
			}
			else if (elementType.equals("Page"))
			{
				Iterator iterator = oids.iterator();
				String oid;
				String IncFileOid;
				String fileType;
				while (iterator.hasNext())
				{
					oid = (String) iterator.next();
					// A page reaches its incoming file through its layer; pages with no incoming
					// file are skipped.
					IncFileOid = LookupMgr.getPageStatusRetrieverLocal().getIncomingFile(
							JID,
							LookupMgr.getPageStatusRetrieverLocal().getLayer(JID, oid));
					if (IncFileOid == null) continue;

					FileProxy fp = LookupMgr.getFileManagerLocal().getFileProxyLocal(JID, IncFileOid);
					if (fp == null) continue;

					fileType = LookupMgr.getFileManagerLocal().getFileTypeLocal(JID, fp);
					if (fileType == null) continue;
					if ("GRS".equals(fileType) || "PDFSC".equals(fileType)) continue;

					// found it

					Vector categories = new Vector(1);
					categories.addElement(new TaskCategory(
							getNormalizeTicketPath(),
							"com.dorviza.print.fasttrack.server.session.task.controller/NormalizeControllerService/Home"));
					return (categories);
				}
			}
		}
		catch (Exception e)
		{
			// Wraps any failure from conversion or lookups; the message quotes the original
			// selection, not the converted ids.
			throw FastTrackException.createException(
					JID,
					"Unable to retireve approval tasks for ids "
							+ controllerSelection.getElementIds()
							+ " of type "
							+ controllerSelection.getElementType(),
					e);
		}
		// After conversion the type is always IncomingFile or Page, so this is reached only when
		// every element was skipped.
		return null;
	}

	/**
	 * @param JID String
	 */
	public boolean canControl(String JID, AT_TTicket controllerTicket) throws FastTrackException
	{
		try
		{
			// True only when the ticket carries a chained ticket under the normalization path.
			return FastTrackToolBox.getChainedTicket(controllerTicket, getNormalizeTicketPath()) != null;
		}
		catch (Exception e)
		{
			throw FastTrackException.createException(JID, "Unable to check normalization controller", e);
		}
	}

	/**
	 * @return Task
	 * @param JID String
	 */
	public Task getTask(
			String JID,
			ElementSelection controllerSelection,
			TaskCategory category,
			String taskTicketPath) throws FastTrackException
	{
		try
		{
			// Both the controller ticket and its chained normalization ticket must exist, else
			// null. The selection is then filtered as in getTaskCategories, but all acceptable
			// elements are collected, not just the first.
			AT_TTicket controllerTicket = LookupMgr.getTaskRetrieverLocal().loadApplicationTicket(
					JID,
					taskTicketPath);
			if (controllerTicket == null) return null;

			AT_TTicket chainedTicket = FastTrackToolBox.getChainedTicket(controllerTicket, getNormalizeTicketPath());
			if (chainedTicket == null) return null;

			String elementType = controllerSelection.getElementType();
			Collection oids = controllerSelection.getElementIds();

			if (!elementType.equals("IncomingFile"))
			{
				oids = LookupMgr.getEntityConvertorLocal().convert(
						JID,
						oids,
						elementType,
						"Page",
						getConversionParameters());
				elementType = "Page";
			}

			if (oids == null || oids.size() == 0) return null;

			if (elementType.equals("IncomingFile"))
			{
				Vector incomingFileOids = new Vector();
				Iterator iterator = oids.iterator();
				String oid;
				String fileType;
				while (iterator.hasNext())
				{
					oid = (String) iterator.next();
					FileProxy fp = LookupMgr.getFileManagerLocal().getFileProxyLocal(JID, oid);
					if (fp == null) continue;
					fileType = LookupMgr.getFileManagerLocal().getFileTypeLocal(JID, fp);
					if (fileType == null) continue;
					if ("GRS".equals(fileType) || "PDFSC".equals(fileType)) continue;

					// found it

					incomingFileOids.addElement(new BG_TURL(fp.getUrl()));
				}

				// No acceptable file among the ids gives null rather than an empty task.
				if (incomingFileOids.size() <= 0) return null;

				// Tell the ticket to process all pages ...
				Hashtable params = new Hashtable();
				// The variant flag makes createTickets build one whole-file ticket per URL; the
				// chained ticket separately gets AllPages as BG_TUInt32 1.
				params.put("AllPages", Boolean.TRUE);
				chainedTicket.Parameters().put("AllPages", new BG_TUInt32(1L));
				// The Page branch patches the same outputs but passes null for the scope value.
				FastTrackToolBox.patchOutputs(chainedTicket, "<joburl/>/Scope", "< file/>");

				return new Task(
						incomingFileOids,
						controllerTicket,
						"com.dorviza.print.fasttrack.server.session.task.controller/NormalizeControllerService/Home",
						params);
			}
			else if (elementType.equals("Page"))
			{
				Hashtable fileUrlOids = new Hashtable();
				Vector fileUrls = new Vector();
				Iterator iterator = oids.iterator();
				String oid;
				String IncFileOid;
				String fileType;
				while (iterator.hasNext())
				{
					oid = (String) iterator.next();
					IncFileOid = LookupMgr.getPageStatusRetrieverLocal().getIncomingFile(
							JID,
							LookupMgr.getPageStatusRetrieverLocal().getLayer(JID, oid));
					if (IncFileOid == null) continue;

					FileProxy fp = LookupMgr.getFileManagerLocal().getFileProxyLocal(JID, IncFileOid);
					if (fp == null) continue;

					fileType = LookupMgr.getFileManagerLocal().getFileTypeLocal(JID, fp);
					if (fileType == null) continue;
					if ("GRS".equals(fileType) || "PDFSC".equals(fileType)) continue;

					// found it

					String incomingPageNumber =
							String.valueOf(PageUtil.getLocalHome().findByPrimaryKey(oid).getIncomingPageIndex() + 1);
					if (incomingPageNumber == null) continue;
					BG_TURL url = new BG_TURL(fp.getUrl());
					// Pages are grouped per file URL, and fileUrls keeps first-seen order. Each
					// page number is its incoming page index plus one, as a string: pages with
					// indices 0 and 2 in file A and index 1 in file B give {A: ["1","3"], B:
					// ["2"]} and fileUrls [A, B].
					Vector pageNumbers = (Vector) fileUrlOids.get(url);
					if (pageNumbers == null)
					{
						fileUrlOids.put(url, pageNumbers = new Vector());
						fileUrls.addElement(url);
					}
					pageNumbers.addElement(incomingPageNumber);
				}

				if (fileUrlOids.size() <= 0) return null;

				// Tell the ticket to process specific pages ...
				Hashtable params = new Hashtable();
				// createTickets walks this table's keys, so Inputs must hold a Vector of
				// page-number strings for each URL.
				params.put("Inputs", fileUrlOids);
				params.put("AllPages", Boolean.FALSE);
				FastTrackToolBox.patchOutputs(chainedTicket, "<joburl/>/Scope", null);

				return new Task(
						fileUrls,
						controllerTicket,
						"com.dorviza.print.fasttrack.server.session.task.controller/NormalizeControllerService/Home",
						params);
			}
		}
		catch (Exception e)
		{
			throw FastTrackException.createException(
					JID,
					"Unable to retireve normalization task for ticket '" + taskTicketPath + "'",
					e);
		}
		return null;
	}

	public Collection createTickets(String JID, Task createTicketsTask) throws FastTrackException
	{
		try
		{
			// A null task gives null. A task built for another controller home name is rejected,
			// and the catch below rewraps that rejection.
			if (createTicketsTask == null) return null;
			if (!createTicketsTask.getController().equals(
					"com.dorviza.print.fasttrack.server.session.task.controller/NormalizeControllerService/Home"))
					throw new FastTrackException("Wrong task controller.");

			Hashtable kv = createTicketsTask.getVariant();

			Vector resultTickets = new Vector();
			Enumeration enumeration;
			BG_TURL url;
			FastTrackTicket ticket;
			AT_TTicket chainedTicket;
			String incomingFileOid;
			// The variant must contain AllPages; without it the cast or unboxing throws and the
			// catch turns that into a FastTrackException.
			if (((Boolean) kv.get("AllPages")).booleanValue())
			{
				enumeration = createTicketsTask.getInputFiles().elements();
				while (enumeration.hasMoreElements())
				{
					url = (BG_TURL) enumeration.nextElement();
					ticket = new FastTrackTicket("Normalize");
					// Each ticket gets its own ticket from createTicket, whose inputs are then
					// replaced by just this one URL.
					ticket.setTicket(createTicketsTask.createTicket());
					Vector newInputs = new Vector();
					newInputs.addElement(url);
					ticket.getTicket().SetInputs(newInputs);

					// When the URL maps to an incoming file, the ticket is tagged with it and all
					// its pages; otherwise the ticket is still returned, with no elements.
					incomingFileOid = LookupMgr.getFileManagerLocal().getIncomingFile(JID, url);
					if (incomingFileOid != null)
					{
						ticket.addElement("IncomingFile", incomingFileOid);
						// add all Page elements as well
						Vector oids = LookupMgr.getEntityConvertorLocal().convert(
								JID,
								incomingFileOid,
								"IncomingFile",
								"Page",
								null);
						if (oids != null) ticket.addElements("Page", oids);
					}
					resultTickets.addElement(ticket);
				}
			}
			else
			{
				Hashtable fileUrlPageNumbers = (Hashtable) kv.get("Inputs");
				// Hashtable key order is unspecified, so the tickets need not follow the fileUrls
				// order kept in the task.
				enumeration = fileUrlPageNumbers.keys();
				while (enumeration.hasMoreElements())
				{
					url = (BG_TURL) enumeration.nextElement();
					Vector pageNumbers = (Vector) fileUrlPageNumbers.get(url);

					ticket = new FastTrackTicket("Normalize");
					ticket.setTicket(createTicketsTask.createTicket());
					Vector newInputs = new Vector();
					newInputs.addElement(url);
					ticket.getTicket().SetInputs(newInputs);
					// Looked up on the new ticket so the page-range edits below land in this copy.
					chainedTicket = FastTrackToolBox.getChainedTicket(ticket.getTicket(), getNormalizeTicketPath());

					if (chainedTicket != null)
					{
						Hashtable params = chainedTicket.Parameters();
						// The page manager turns the number strings into a range, which is stored
						// as PageRange with AllPages 0, and its "_p" string is appended to the
						// output name.
						Vector pageRange =
								LookupMgr.getPageManagerLocal().pageNumbers2pageRange(JID, pageNumbers);
						params.put("PageRange", pageRange);
						params.put("AllPages", new BG_TUInt32(0L));
						FastTrackToolBox.patchOutputs(
								chainedTicket,
								null,
								"< file/>" + FastTrackToolBox.pageRangeToString("_p", pageRange));
					}
					else
					{
						// With no chained ticket no range is applied, so clearing pageNumbers
						// makes the loop below attach every page of the file.
						pageNumbers = null;
					}

					incomingFileOid = LookupMgr.getFileManagerLocal().getIncomingFile(JID, url);
					if (incomingFileOid != null)
					{
						ticket.addElement("IncomingFile", incomingFileOid);
						// add all Page elements which match our page range as well
						IncomingFile inFileBean =
								IncomingFileUtil.getLocalHome().findByPrimaryKey(incomingFileOid);
						Collection beans =
								LookupMgr.getEntityConvertorLocal().convertLocal(
										JID,
										inFileBean,
										"IncomingFile",
										"Page",
										null);
						if (beans != null && !beans.isEmpty())
						{
							Iterator iter = beans.iterator();
							while (iter.hasNext())
							{
								// A page is kept only if its index plus one, as a string, is among
								// the requested numbers: requested ["1","3"] with page indices 0,
								// 1 and 2 keeps indices 0 and 2.
								Page pageBean = (Page) iter.next();
								if (pageNumbers == null)
									ticket.addElement("Page", pageBean.getId());
								else if (pageNumbers.contains(String.valueOf(pageBean.getIncomingPageIndex() + 1)))
									ticket.addElement("Page", pageBean.getId());
							}
						}
					}
					resultTickets.addElement(ticket);
				}
			}

			return resultTickets;
		}
		catch (Throwable ex)
		{
			// Any Throwable is logged to the job's logger, then rethrown without the job id.
			Logger.getLogger(JobLogEvent.getLoggerName(JID)).error(
					"Unable to create tickets for task " + createTicketsTask,
					ex);
			throw FastTrackException.createException("Could not create ticket(s).", ex);
		}
	}

	public int executeJobDefault(String JID, BG_TURL fileUrl) throws FastTrackException
	{
		// A null ticket path selects the default ticket path.
		return executeJobDefault(JID, fileUrl, null);
	}

	/**
	 * @param JID
	 * @param fileUrl
	 * @return int
	 * @throws FastTrackException
	 */
	public int executeJobDefault(String JID, BG_TURL fileUrl, String ticketPath)
			throws FastTrackException
	{
		// Returns 0 when successful
		//		 1 when called as an inside job
		//		 2 when default normalize ticket cannot be found
		//		 3 when an error occurred
		try
		{
			if (JID == null)
			{
				// Without a JID, the job server is asked about fileUrl; the third element of its
				// reply, if present, becomes the JID.
				Vector ci = iConfiguration.getJobServer().InsideJob(fileUrl, true);
				if (ci != null && ci.size() > 2) JID = (String) ci.elementAt(2);
				if (JID == null) return 1;
			}

			// Retrieve ticket
			AT_TTicket normalizeTicket = null;
			if (ticketPath != null)
				normalizeTicket = LookupMgr.getTaskRetrieverLocal().loadApplicationTicket(JID, ticketPath);
			else
				normalizeTicket =
						LookupMgr.getTaskRetrieverLocal().loadApplicationTicket(
								JID,
								"jft://" + JID + "/" + getNormalizeTicketPath() + "/Default");
			if (normalizeTicket == null)
			{
				logger.trace("Unable to load ticket '"
						+ (ticketPath != null ? ticketPath : "jft://"
								+ JID
								+ "/"
								+ getNormalizeTicketPath()
								+ "/Default") + "', trying the default one ...");
				normalizeTicket =
						LookupMgr.getTaskRetrieverLocal().loadApplicationTicket(
								JID,
								getNormalizeTicketPath() + "/Default");
				if (normalizeTicket == null)
				{
					logger.warn("Unable to retrieve ticket '" + getNormalizeTicketPath() + "/Default" + "'");
					return 2;
				}
			}

			// Prepare a ticket for our target file

			FastTrackTicket ticket = new FastTrackTicket("Normalize");
			// The launched ticket is a new AT_TTicket built from the loaded one. Its inputs are
			// reduced to fileUrl alone and it is stamped with the JID.
			ticket.setTicket(new AT_TTicket(normalizeTicket, true));
			ticket.getTicket().Inputs().clear();
			ticket.getTicket().Inputs().addElement(fileUrl);
			ticket.getTicket().SetJID(JID);

			// Find the matching IncomingFiles

			Collection fileProxies = FileProxyUtil.getLocalHome().findByJidUrl(JID, fileUrl.toString());
			Iterator iter = fileProxies.iterator();
			FileProxy fileProxy;
			Collection oids;
			while (iter.hasNext())
			{
				fileProxy = (FileProxy) iter.next();
				if (fileProxy.getTheIncomingFile() == null) continue;
				ticket.addElement("IncomingFile", fileProxy.getTheIncomingFile().getId());
				// add all Page elements as well
				oids =
						LookupMgr.getEntityConvertorLocal().convert(
								JID,
								fileProxy.getTheIncomingFile().getId(),
								"IncomingFile",
								"Page",
								new Hashtable());
				if (oids != null && !oids.isEmpty()) ticket.addElements("Page", oids);
			}

			// Launch the task
			Vector tickets = new Vector();
			tickets.addElement(ticket);
			// Exactly one ticket is launched; any failure here yields 3.
			LookupMgr.getTaskLauncherLocal().launchTickets(JID, tickets, null);
		}
		catch (Throwable t)
		{
			// A JID resolved from the inside job above is used here too; with no JID the error
			// goes unlogged but 3 is still returned.
			if (JID != null)
				Logger.getLogger(JobLogEvent.getLoggerName(JID)).error(
						"Unable to execute job default normalization tasks for file " + fileUrl,
						t);
			return 3;
		}
		return 0;
	}

	public void ejbCreate() throws CreateException
	{
		try
		{
			// A lookup failure becomes a CreateException carrying only the message.
			iConfiguration = ConfigurationService.getService();
		}
		catch (Exception e)
		{
			throw new CreateException(e.getMessage());
		}
	}

	public void ejbPostCreate() throws CreateException
	{}

	public void ejbRemove()
	{}

	public void ejbPassivate()
	{}

	public void ejbActivate()
	{}

	public void setSessionContext(SessionContext cntx)
	{
		// Stored for subclasses, which read it through getSessionContext.
		iSessionContext = cntx;
	}

	protected SessionContext getSessionContext()
	{
		return iSessionContext;
	}
}
