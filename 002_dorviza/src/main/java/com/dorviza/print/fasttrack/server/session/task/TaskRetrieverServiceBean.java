package com.dorviza.print.fasttrack.server.session.task;

import com.barco.bg.core.server.bgtypes.BG_EException;
import com.barco.bg.core.server.bgtypes.BG_TList;
import com.barco.bg.core.server.bgtypes.BG_TTree;
import com.barco.bg.core.server.bgtypes.BG_TUserInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.interfaces.ElementSelection;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackTicket;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackToolBox;
import com.dorviza.print.fasttrack.server.interfaces.Task;
import com.dorviza.print.fasttrack.server.interfaces.TaskCategory;
import com.dorviza.print.fasttrack.server.services.ConfigurationService;
import com.dorviza.print.fasttrack.server.services.ConfigurationServiceMBean;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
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
import javax.naming.InitialContext;

import org.jboss.logging.Logger;

/**
 * Implementation of the task retriever service.
 */
public class TaskRetrieverServiceBean implements SessionBean {

	/**
	 * Logger
	 */
	protected Logger logger = Logger.getLogger(TaskRetrieverService.class
			.getName());

	/**
	 * Configuration service
	 */
	private ConfigurationServiceMBean iConfiguration = null;

	/**
	 * Session context
	 */
	protected SessionContext iSessionContext = null;

	/**
	 * <p>
	 * Returns the ticket located in the given path.
	 * </p>
	 * 
	 * @param aJobId
	 *            job identifier.
	 * @param ticketName
	 *            The ticket name. Job ticket must be preceded with jft://<Job
	 *            Id>/
	 * @return Application ticket.
	 * @throws FastTrackException
	 *             In case of error.
	 */
	public AT_TTicket loadApplicationTicket(String aJobId,
			final String ticketName) throws FastTrackException {
		try {
			if (ticketName.startsWith("jft://")) {
				int idx = ticketName.indexOf('/', "jft://".length());
				aJobId = ticketName.substring("jft://".length(), idx);
				String ticketPath = ticketName.substring(idx + 1);
				final AT_TTicket ticket = iConfiguration.getJobServer()
						.LoadJobTicket(aJobId, ticketPath);
				if (ticket != null) {
					// Inputs and outputs are cleared on the returned ticket. Only job tickets are
					// renamed to their jft name.
					ticket.Inputs().clear();
					ticket.Outputs().clear();
					ticket.SetName(ticketName);
				}
				return ticket;
			} else {
				final AT_TTicket ticket = iConfiguration.getTicketServer()
						.Load(ticketName);
				if (ticket != null) {
					ticket.Inputs().clear();
					ticket.Outputs().clear();
				}
				return ticket;
			}
		} catch (Exception ex) {
			throw FastTrackException.rollbackAndCreateException(aJobId,
					"Could not load application ticket", ex,
					getSessionContext());
		}
	}

	/**
	 * <p>
	 * Returns the available tickets in the given path. All sub-paths are
	 * ignored.
	 * </p>
	 * 
	 * @param aJobId
	 *            The job identifier
	 * @param path
	 *            Path containing tickets to be retrieved.
	 * @return Tickets found at location (path, aJobId) mapped onto their full
	 *         path (job ticket path is prefixed with jft://<Job Id>/).
	 * @throws FastTrackException
	 *             In case of error.
	 */
	public Hashtable getAvailableApplicationTickets(final String aJobId,
			final String path) throws FastTrackException {
		try {
			logger.debug("getAvailableApplicationTickets(jobId=" + aJobId
					+ ", path=" + path + ")");
			final Hashtable result = new Hashtable();
			// Retrieve application tickets.
			BG_TList tickets;
			try {
				tickets = iConfiguration.getTicketServer().TicketsAt(path);
			} catch (BG_EException iIgnore) {
				logger.error("Unable to read application tickets at path '"
						+ path + "'.");
				tickets = new BG_TList();
			}
			for (Enumeration e = tickets.elements(); e.hasMoreElements();) {
				final String tname = (String) e.nextElement();
				final AT_TTicket ticket = iConfiguration.getTicketServer()
						.Load(path + "/" + tname);
				if (ticket != null) {
					ticket.Inputs().clear();
					ticket.Outputs().clear();
					result.put(path + "/" + tname, ticket);
				}
			}
			// Retrieve job tickets.
			Hashtable jts = iConfiguration.getJobServer().GetJobTickets(aJobId,
					null);
			if (jts != null) {
				for (Enumeration e = jts.keys(); e.hasMoreElements();) {
					final String tname = (String) e.nextElement();
					final String tpath = (String) jts.get(tname);
					// A job ticket matches when its path equals the given path or starts with it
					// followed by ";". For example, path "A" matches "A" and "A;B" but not "AB".
					if (tpath.equals(path) || tpath.startsWith(path + ";")) {
						final AT_TTicket ticket = iConfiguration
								.getJobServer().LoadJobTicket(aJobId, tname);
						if (ticket != null) {
							ticket.Inputs().clear();
							ticket.Outputs().clear();
							// Job tickets are keyed with the jft prefix and application tickets by
							// "path/name", which keeps the two sources apart in one table.
							result.put("jft://" + aJobId + "/" + tname, ticket);
						}
					}
				}
			}
			return result;
		} catch (Exception ex) {
			throw FastTrackException.createException(aJobId,
					"Unable to load application ticket.", ex);
		}
	}

	/**
	 * <p>
	 * Returns the task controller instances.
	 * </p>
	 * 
	 * @return The task controller instances.
	 * @param aJobId
	 *            The job identifier
	 * @throws FastTrackException
	 *             In case of an error.
	 */
	public Collection getAvailableTaskControllers(final String aJobId)
			throws FastTrackException {
		try {
			Object obj = iConfiguration.getConfigServer().Get(
					"FastTrack/Tasks/Controllers");
			Vector result = new Vector();
			// A missing or non-tree node gives an empty collection. Only String children are kept,
			// and callers use them as names to look up.
			if (obj != null && obj instanceof BG_TTree) {
				BG_TTree tree = (BG_TTree) obj;
				String[] children = tree.GetChildrenList();
				for (int i = 0; i < children.length; ++i) {
					String name = children[i];
					obj = tree.GetDataOfChild(name, '/');
					logger.debug("  " + name + "..." + obj);
					if (obj != null && obj instanceof String) {
						result.addElement(obj);
					}
				}
			}
			return result;
		} catch (Exception ex) {
			throw FastTrackException
					.rollbackAndCreateException(aJobId,
							"Could not retrieve available task controllers.",
							ex, getSessionContext());
		}
	}

	/**
	 * <p>
	 * Retrieves the name of all controlled tasks.
	 * </p>
	 * 
	 * @param aJobId
	 *            The job identifier
	 * @return Set of controlled task names.
	 * @throws FastTrackException
	 *             In case of an error.
	 */
	public Set getControlledTaskNames(final String aJobId)
			throws FastTrackException {
		try {
			final InitialContext ctx = new InitialContext();
			Collection cntrs = getAvailableTaskControllers(aJobId);
			if (cntrs == null || cntrs.size() == 0) {
				throw new FastTrackException("No task controllers available.");
			}
			Set result = new HashSet();
			// Each controller is a home looked up by name. Both create and the controller method
			// are called by reflection, so a controller only needs methods with these names and
			// parameter types. A failure in any controller aborts the whole call.
			for (Iterator ti = cntrs.iterator(); ti.hasNext();) {
				final String cname = (String) ti.next();
				final Object home = ctx.lookup(cname);
				final Object cntr = home.getClass().getMethod("create")
						.invoke(home);
				final Set names = (Set) cntr.getClass()
						.getMethod("getControlledTaskNames",
								new Class[] { String.class }).invoke(cntr,
								new Object[] { aJobId });
				logger.debug("getControlledTaskNames(" + cntr + ")=" + names);
				if (names != null) {
					result.addAll(names);
				}
			}
			return result;
		} catch (Exception ex) {
			throw FastTrackException.rollbackAndCreateException(aJobId,
					"Unable to retrieve all controlled tasks.", ex,
					getSessionContext());
		}
	}

	/**
	 * <p>
	 * Creates the tickets required for the given task.
	 * </p>
	 * 
	 * @param aJobId
	 *            The job identifier
	 * @param task
	 *            The task
	 * @return Tickets associated with task as FastTrackTicket instances.
	 * @throws FastTrackException
	 *             In case of error.
	 */
	public Collection createTickets(final String aJobId, final Task task)
			throws FastTrackException {
		try {
			final InitialContext ctx = new InitialContext();
			if (task.getController() == null) {
				throw new FastTrackException("No task controller.");
			}
			final Vector result = new Vector();
			// Get task controller.
			final Object home = ctx.lookup(task.getController());
			final Object cntr = home.getClass().getMethod("create").invoke(
					home);
			// delegate the task
			final Collection ftts = (Collection) cntr.getClass().getMethod(
					"createTickets",
					new Class[] { String.class, Task.class }).invoke(cntr,
					new Object[] { aJobId, task });
			if (ftts != null) {
				for (Iterator it = ftts.iterator(); it.hasNext();) {
					final FastTrackTicket ftt = (FastTrackTicket) it.next();
					// Each returned ticket gets the job id, when one is given, and the same fixed
					// user info.
					if (aJobId != null)
						ftt.getTicket().SetJID(aJobId);
					// modify ticket for job and user
					BG_TUserInfo tmp;
					
					tmp = new BG_TUserInfo("digi", "localhost", "", "");
					ftt.getTicket().SetUserName(tmp);
					result.addElement(ftt);
				}
			}
			return result;
		} catch (InvocationTargetException iEx) {
			getSessionContext().setRollbackOnly();
			Throwable ex = iEx.getCause();
			if (ex == null) {
				throw FastTrackException.createException(aJobId,
						"Unable to create ticket(s).", iEx);
			} else {
				throw FastTrackException.createException(aJobId,
						"Unable to create ticket(s).", ex);
			}
		} catch (Exception ex) {
			getSessionContext().setRollbackOnly();
			throw FastTrackException.createException(aJobId,
					"Unable to create ticket(s).", ex);
		}
	}

	/**
	 * <p>
	 * Returns the list of task categories applicable for the given selection.
	 * </p>
	 * 
	 * @param aJobId
	 *            The job identifier
	 * @param aSelection
	 *            The currently selected pages.
	 * @return List of task categories.
	 * @throws FastTrackException
	 *             In case of an error.
	 */
	public Collection getTaskCategories(final String aJobId,
			final ElementSelection aSelection) throws FastTrackException {
		try {
			logger.debug("Getting task categories for selection: "
					+ FastTrackToolBox.toString(aSelection));
			// An incomplete selection yields null, not an empty set.
			if (aSelection == null || aSelection.getElementIds() == null
					|| aSelection.getElementIds().isEmpty()
					|| aSelection.getJobId() == null
					|| aSelection.getElementType() == null) {
				return null;
			}
			final Collection cntrs = getAvailableTaskControllers(aJobId);
			if (cntrs == null || cntrs.size() == 0) {
				throw new FastTrackException("No task controllers available.");
			}
			final Set result = new HashSet();
			InitialContext ctx = new InitialContext();
			for (final Iterator tci = cntrs.iterator(); tci.hasNext();) {
				final String cname = (String) tci.next();
				final Object home = ctx.lookup(cname);
				final Object cntr = home.getClass().getMethod("create").invoke(
						home);
				Method m = cntr.getClass().getMethod("getTaskCategories",
						new Class[] { String.class, ElementSelection.class });
				// Only the invocation is guarded here, so a failing controller is logged and
				// skipped. getMethod runs outside this try, and a NoSuchMethodException from it
				// fails the whole call.
				try {
					Collection tcat = (Collection) m.invoke(cntr, new Object[] {
							aJobId, aSelection });
					if (tcat != null) {
						result.addAll(tcat);
					}
				} catch (Exception iIgnore) {
					// Task controller does/may not support getTaskCategories.
					logger.error(iIgnore.getMessage(), iIgnore);
				}
			}
			logger.debug("TaskCategories: " + FastTrackToolBox.toString(result));
			return result;
		} catch (Exception ex) {
			throw FastTrackException.rollbackAndCreateException(aJobId,
					"Unable to retrieve task categories", ex,
					getSessionContext());
		}
	}

	/**
	 * <p>
	 * Returns the named task which is applicable for the given selection.
	 * </p>
	 * 
	 * @param aJobId
	 *            The job identifier
	 * @param aSelection
	 *            The currently selected pages.
	 * @param aCategory
	 *            The category the task is a member of.
	 * @param aTaskName
	 *            The name of the task to retrieve.
	 * @return The task.
	 * @throws FastTrackException
	 *             In case of an error.
	 */
	public Task getTask(final String aJobId, final ElementSelection aSelection,
			final TaskCategory aCategory, final String aTaskName)
			throws FastTrackException {
		try {
			if (aSelection == null || aSelection.getElementIds() == null
					|| aSelection.getElementIds().isEmpty()
					|| aSelection.getJobId() == null
					|| aSelection.getElementType() == null || aCategory == null
					|| aCategory.getTaskName() == null || aTaskName == null) {
				return null;
			}
			// With no controller on the category, the task comes from the controller found through
			// the DummyController property.
			if (aCategory.getController() == null) { // Use dummy task
														// controller to create
														// generic tasks.
				InitialContext ctx = new InitialContext();
				Object home = ctx
						.lookup(iConfiguration
								.getPropertyJndi(
										"DummyController",
										"com.dorviza.print.fasttrack.server.session.task.controller/DummyControllerService/Home"));
				Object cntr = home.getClass().getMethod("create")
						.invoke(home);
				final Task task = (Task) cntr
						.getClass()
						.getMethod(
								"getTask",
								new Class[] { String.class, ElementSelection.class, TaskCategory.class, String.class })
						.invoke(
								cntr,
								new Object[] { aJobId, aSelection, aCategory, aTaskName });
				return task;
			} else { // Task must be handled by one of the controllers.
				// The list is only checked for being non-empty. The task comes from the category's
				// own controller, whether or not that controller is in the list.
				final Collection cntrs = getAvailableTaskControllers(aJobId);
				if (cntrs == null || cntrs.size() == 0) {
					throw new FastTrackException(
							"No task controllers available.");
				}
				final InitialContext ctx = new InitialContext();
				final Object home = ctx.lookup(aCategory.getController());
				final Object cntr = home.getClass().getMethod("create")
						.invoke(home);
				final Task task = (Task) cntr
						.getClass()
						.getMethod(
								"getTask",
								new Class[] { String.class, ElementSelection.class, TaskCategory.class, String.class })
						.invoke(
								cntr,
								new Object[] { aJobId, aSelection, aCategory, aTaskName });
				return task;
			}
		} catch (Exception ex) {
			throw FastTrackException.rollbackAndCreateException(aJobId,
					"Unable to retrieve task named '" + aTaskName + "'.", ex,
					getSessionContext());
		}
	}

	/**
	 * <p>
	 * Fills in the device name and configuration name to the given ticket.
	 * </p>
	 * 
	 * @param aJobId
	 *            job identifier.
	 * @param aTicket
	 *            The ticket (could be sequence).
	 * @throws FastTrackException
	 *             In case of an error.
	 */
	public void fillDeviceAndConfiguration(String aJobId, AT_TTicket aTicket)
			throws FastTrackException {
		try {
			logger.debug("fillDeviceAndConfiguration(" + aTicket.TaskName()
					+ ")");
			// Get task instance
			BG_TTree task = (BG_TTree) iConfiguration.getConfigServer().Get(
					"Tasks/Instances/" + aTicket.TaskName());
			// Get device class
			String deviceClass = (String) task.GetDataOfChild("DeviceClass", '/');
			logger.debug("  DeviceClass:" + deviceClass);
			// Get device instances
			BG_TTree devices = (BG_TTree) iConfiguration
					.getConfigServer().Get("Devices/Instances");
			String[] children = devices.GetChildrenList();
			String deviceName = null;
			String presetDeviceName = aTicket.DeviceName();
			// Devices are scanned from the last child to the first, so among several devices of
			// the class the last one listed is tried first.
			for (int i = children.length - 1; i >= 0; --i) {
				// Analyse each device instance and locate the one with the
				// correct device type.
				BG_TTree device = devices.GetChild(children[i]);
				String devClassName = (String) device.GetDataOfChild("Class", '/');
				if (devClassName != null && devClassName.equals(deviceClass)) {
					deviceName = children[i];
					logger.debug("  DeviceName:" + deviceName);
					// A device name already on the ticket is kept. Otherwise each device
					// found of the right class is set in turn.
					if (presetDeviceName ==null || presetDeviceName.length()<=0 || presetDeviceName.equals(deviceName)) {
						aTicket.SetDeviceName(deviceName);
						// Try to get device configuration
						try {

							// The configuration is the last child of the device's
							// Rip/Config/Config node. A missing node throws and is caught below.
							// An empty one falls through to the next device, and the device name
							// stays set.
							BG_TTree config = (BG_TTree) iConfiguration
									.getConfigServer()
									.Get(
											"Devices/Instances/"
													+ deviceName + "/Rip/Config/Config");
							logger
									.debug("    Get('Devices/Instances/"
											+ deviceName
											+ "/Rip/Config/Config"
											+ "')=" + config);
							String[] configChildren = config
									.GetChildrenList();
							if (configChildren!=null) {
								int idx = configChildren.length - 1;
								if (idx >= 0) {
									String configName = configChildren[idx];
									logger
											.debug("  Configuration:"
													+ configName);
									// Walk through the ticket tree and configure where appropriate.
									Vector tickets = aTicket.SequenceTickets();
									for (Iterator ti=tickets.iterator();ti.hasNext();) {
										AT_TTicket t = (AT_TTicket)ti.next();
										// Only merge steps whose Conf is missing or empty get the
										// configuration. Values that are already set are kept.
										if ("merge".equals(t.TaskName()) && (!t.Parameters().containsKey("Conf") || t.Parameters().get("Conf").toString().length()==0)) {
											t.Parameters().put("Conf",configName);
										}
									}
									// Stops at the first device that yields a configuration.
									return;
								}
							}
						} catch (Exception iIgnore) {
							// device or configuration not available - get next
							// device instance as fallback...
							logger.debug("  Device " + deviceName + " not available.");
						}
					}
				}
			}
			logger.info("Device and/or configuration not filled.");
		} catch (Exception iIgnore) {
			logger.error("fillDeviceAndConfiguration failed",iIgnore);
		}
	}

	/**
	 * Create method called by the EJB container just after the instance is
	 * created.
	 * 
	 * @exception CreateException
	 *                In case of an error.
	 */
	public void ejbCreate() throws CreateException {
		logger.debug("An instance of task retriever service created.");
		try {
			// The configuration service is fetched once per bean instance. A failure aborts
			// creation.
			iConfiguration = ConfigurationService.getService();
		} catch (Exception ex) {
			logger.error("Unable to initialize task retriever service", ex);
			throw new CreateException("Unable to initialize task retriever service");
		}
	}

	/**
	 * Returns the session context.
	 * 
	 * @return The session context.
	 */
	protected SessionContext getSessionContext() {
		return iSessionContext;
	}

	/**
	 * Empty container callback method.
	 * 
	 * @exception CreateException
	 *                Declared by the container contract.
	 */
	public void ejbPostCreate() throws CreateException {
	}

	/**
	 * Empty container callback method.
	 */
	public void ejbRemove() {
	}

	/**
	 * Empty container callback method.
	 */
	public void ejbPassivate() {
	}

	/**
	 * Empty container callback method.
	 */
	public void ejbActivate() {
	}

	/**
	 * Sets the session context.
	 * 
	 * @param sc
	 *            The session context
	 */
	public void setSessionContext(SessionContext sc) {
		iSessionContext = sc;
	}
}
