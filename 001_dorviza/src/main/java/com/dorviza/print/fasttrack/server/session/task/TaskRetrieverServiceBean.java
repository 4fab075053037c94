/*
 * A stateless session bean that loads application tickets from the ticket server or the job
 * server, and asks the task controllers listed in the configuration server for task names,
 * categories, tasks and tickets. Every method reads servers through iConfiguration, which
 * ejbCreate must set first. Controllers are reached by reflection: a JNDI lookup gives a home
 * object, its no-argument create() gives the controller, and the named business method is then
 * invoked. Failures become FastTrackExceptions, and most paths also mark the container transaction
 * for rollback through the stored session context. fillDeviceAndConfiguration instead changes the
 * ticket in place, picking a device of the task's class and a RIP configuration.
 */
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
 * The TaskRetrieverService manages the tickets in the Ticket Server associated
 * with a job.
 * 
 */
public class TaskRetrieverServiceBean implements SessionBean {

    /**
     * The logger is named after the TaskRetrieverService interface, not this bean class, so log
     * output appears under that name.
     */
    protected Logger logger = Logger.getLogger(TaskRetrieverService.class.getName());

    /**
     * Null until ejbCreate runs; every business method dereferences it.
     */
    private ConfigurationServiceMBean iConfiguration = null;

    /**
     * Stored by setSessionContext and used to mark the current transaction rollback-only when a
     * call fails.
     */
    protected SessionContext iSessionContext = null;

    /**
     * Load the ticket from the server.
     */
    public AT_TTicket loadApplicationTicket(String userName, String path) throws FastTrackException {
        try {
            AT_TTicket atTicket = null;
            if (path.startsWith("jft://")) {
                int startUID = "jft://".length();
                int endUID = path.indexOf('/', startUID);
                userName = path.substring(startUID, endUID);
                String ticketName = path.substring(endUID + 1);
                atTicket = iConfiguration.getJobServer().LoadJobTicket(userName, ticketName);
                if (atTicket != null) {
                    // Inputs and outputs are emptied on every returned ticket, so callers never
                    // see the ones it was stored with.
                    atTicket.Inputs().clear();
                    atTicket.Outputs().clear();
                    atTicket.SetName(path);
                }
            } else {
                // Any other path is passed unchanged to the ticket server. A null result is
                // returned as null, not treated as an error.
                atTicket = iConfiguration.getTicketServer().Load(path);
                if (atTicket != null) {
                    atTicket.Inputs().clear();
                    atTicket.Outputs().clear();
                }
            }
            return atTicket;
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(userName, "Could not load application ticket", e, getSessionContext());
        }
    }

    /**
     * Returns a hashtable where the keys are the names of the tickets and the
     * values are the tickets, both from the ticket server path and from the
     * job tickets matching that path.
     */
    public Hashtable getAvailableApplicationTickets(String userName, String path) throws FastTrackException {
        try {
            logger.debug("getAvailableApplicationTickets(jobId=" + userName + ", path=" + path + ")");
            Hashtable results = new Hashtable();

            BG_TList list = null;
            // A failed listing is logged and replaced by an empty list, so job tickets are still
            // collected. A failure while loading one listed ticket is not caught here and aborts
            // the whole call.
            try {
                list = iConfiguration.getTicketServer().TicketsAt(path);
            } catch (BG_EException be) {
                logger.error("Unable to read application tickets at path '" + path + "'.");
                list = new BG_TList();
            }
            Enumeration enumeration = list.elements();
            while (enumeration.hasMoreElements()) {
                String ticketName = (String) enumeration.nextElement();
                AT_TTicket ticket = iConfiguration.getTicketServer().Load(path + "/" + ticketName);
                if (ticket != null) {
                    ticket.Inputs().clear();
                    ticket.Outputs().clear();
                    // Ticket-server entries are keyed by "<path>/<name>", which
                    // loadApplicationTicket can load again directly.
                    results.put(path + "/" + ticketName, ticket);
                }
            }

            Hashtable jobTickets = iConfiguration.getJobServer().GetJobTickets(userName, null);
            // No job tickets means only the ticket-server results are returned.
            if (jobTickets == null) {
                return results;
            }
            enumeration = jobTickets.keys();
            while (enumeration.hasMoreElements()) {
                String ticketName = (String) enumeration.nextElement();
                String ticketPath = (String) jobTickets.get(ticketName);
                // A job ticket matches when its stored path equals path or starts with path plus
                // ";". For path "A/B", "A/B" and "A/B;x" match but "A/BC" does not.
                if (ticketPath.equals(path) || ticketPath.startsWith(path + ";")) {
                    AT_TTicket ticket = iConfiguration.getJobServer().LoadJobTicket(userName, ticketName);
                    if (ticket != null) {
                        ticket.Inputs().clear();
                        ticket.Outputs().clear();
                        results.put("jft://" + userName + "/" + ticketName, ticket);
                    }
                }
            }
            return results;
        } catch (Exception e) {
            // Unlike the other methods, this failure path does not mark the transaction for
            // rollback.
            throw FastTrackException.createException(userName, "Unable to load application ticket.", e);
        }
    }

    /**
     * This method retrieves the JNDI names of the available task controllers
     * from the configuration server. Each of these names can be looked up
     * using a JNDI lookup.
     */
    public java.util.Collection getAvailableTaskControllers(String userName) throws FastTrackException {
        try {
            // Each child of this configuration tree is expected to hold a controller's JNDI name
            // as its data.
            Object controllerList = iConfiguration.getConfigServer().Get("FastTrack/Tasks/Controllers");
            Vector vControllers = new Vector();
            if ((controllerList != null) && (controllerList instanceof BG_TTree)) {
                BG_TTree tControllers = (BG_TTree) controllerList;
                String[] childControllers = tControllers.GetChildrenList();
                for (int i = 0; i < childControllers.length; i++) {
                    Object object = tControllers.GetDataOfChild(childControllers[i], '/');
                    logger.debug("  " + childControllers[i] + "..." + object);
                    // Null or non-string child data is skipped silently. A missing or non-tree
                    // node gives an empty Vector, not an error.
                    if ((object != null) && (object instanceof String)) {
                        vControllers.addElement(object);
                    }
                }
            }
            return vControllers;
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(userName, "Could not retrieve available task controllers.", e,
                    getSessionContext());
        }
    }

    public Set getControlledTaskNames(String userName) throws FastTrackException {
        try {
            InitialContext initial = new InitialContext();

            // Step 1: get a list of available task controllers

            Collection controllerList = getAvailableTaskControllers(userName);
            // An empty controller list is an error here; it is thrown, caught by the handler
            // below, and rethrown with rollback.
            if (controllerList == null || controllerList.size() == 0) {
                throw new FastTrackException("No task controllers available.");
            }

            // Names from all controllers are merged into one set, so a name reported by several
            // controllers appears once.
            HashSet result = new HashSet();

            // Step 2: for each of the controllers, lookup the
            // "getControlledTaskNames" method and call it

            Iterator ri = controllerList.iterator();
            while (ri.hasNext()) {
                String node = (String) ri.next();
                // Lookup, create or invoke failing for any single controller aborts the whole
                // call, unlike getTaskCategories, which only logs a failed getTaskCategories
                // invocation.
                Object taskControllerReference = initial.lookup(node);
                Method method = taskControllerReference.getClass().getMethod("create");
                Object taskController = method.invoke(taskControllerReference);
                Method controlledMethod = taskController.getClass().getMethod("getControlledTaskNames", String.class);
                Set taskNames = (Set) controlledMethod.invoke(taskController, userName);
                logger.debug("getControlledTaskNames(" + taskController + ")=" + taskNames);
                // A controller that returns null adds nothing instead of failing.
                if (taskNames != null) {
                    result.addAll(taskNames);
                }
            }
            return result;
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(userName, "Unable to retrieve all controlled tasks.", e, getSessionContext());
        }
    }

    /**
     * Create the application tickets.
     */
    public java.util.Collection createTickets(String userName, Task task) throws FastTrackException {
        try {
            InitialContext initial = new InitialContext();

            // Step 1: lookup the "createTickets" method and call it

            if (task.getController() == null) {
                // Only the controller named by the task is used; the configured controller list is
                // not consulted.
                throw new FastTrackException("No task controller.");
            }

            Vector ticketList = new Vector();
            Object taskControllerReference = initial.lookup(task.getController());
            Method method = taskControllerReference.getClass().getMethod("create");
            Object taskController = method.invoke(taskControllerReference);
            // The controller must expose createTickets(String, Task) with exactly these parameter
            // types, or getMethod throws and the call fails with rollback.
            Method createMethod = taskController.getClass().getMethod("createTickets", String.class, Task.class);
            Collection result = (Collection) createMethod.invoke(taskController, userName, task);

            if (result != null) {
                Iterator it = result.iterator();
                while (it.hasNext()) {
                    // Each returned element must be a FastTrackTicket; any other type throws
                    // ClassCastException, which the generic handler below wraps.
                    FastTrackTicket ftt = (FastTrackTicket) it.next();
                    // The job ID is set only when userName is given; otherwise the controller's
                    // value stays.
                    if (userName != null) {
                        ftt.getTicket().SetJID(userName);
                    }
                    // Every created ticket's user info is overwritten with the same fixed
                    // BG_TUserInfo, whatever the controller put there.
                    ftt.getTicket().SetUserName(new BG_TUserInfo("digi", "localhost", "", ""));
                    ticketList.addElement(ftt);
                }
            }

            return ticketList;
        } catch (InvocationTargetException ite) {
            // this is the wrapper for the exception that was thrown by the
            // invoked method
            getSessionContext().setRollbackOnly();
            // The controller's own exception is reported rather than the reflective wrapper when a
            // cause exists.
            Throwable cause = ite.getCause();
            if (cause != null) {
                throw FastTrackException.createException(userName, "Unable to create ticket(s).", cause);
            }
            throw FastTrackException.createException(userName, "Unable to create ticket(s).", ite);
        } catch (Exception e) {
            getSessionContext().setRollbackOnly();
            throw FastTrackException.createException(userName, "Unable to create ticket(s).", e);
        }
    }

    /**
     * Retrieves all the task categories. Different implementations of the Task
     * Controller might return different categories, depending on the type of
     * elements in the selection.
     */
    public java.util.Collection getTaskCategories(String sessionID, ElementSelection selection) throws FastTrackException {
        try {
            logger.debug("Getting task categories for selection: " + FastTrackToolBox.toString(selection));

            // An incomplete selection returns null rather than throwing, so callers must handle a
            // null collection.
            if ((selection == null) || (selection.getElementIds() == null) || selection.getElementIds().isEmpty()
                    || (selection.getJobId() == null) || (selection.getElementType() == null)) {
                return null;
            }

            // Step 1: get a list of available task controllers

            Collection controllerList = getAvailableTaskControllers(sessionID);
            if (controllerList == null || controllerList.size() == 0) {
                throw new FastTrackException("No task controllers available.");
            }

            HashSet result = new HashSet();

            // Step 2: for each of the controllers, lookup the
            // "getTaskCategories" method and call it

            InitialContext initial = new InitialContext();
            Iterator it = controllerList.iterator();
            while (it.hasNext()) {
                String node = (String) it.next();
                Object taskControllerReference = initial.lookup(node);
                Method method = taskControllerReference.getClass().getMethod("create");
                Object taskController = method.invoke(taskControllerReference);
                Method categoryMethod = taskController.getClass().getMethod("getTaskCategories", String.class, ElementSelection.class);
                // Only the invocation of getTaskCategories is guarded: a controller that throws
                // there is logged and skipped while the others still contribute. Lookup and create
                // failures above it still abort the whole call.
                try {
                    Collection taskCategories = (Collection) categoryMethod.invoke(taskController, sessionID, selection);
                    if (taskCategories != null) {
                        result.addAll(taskCategories);
                    }
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                }
            }

            logger.debug("TaskCategories: " + FastTrackToolBox.toString(result));

            return result;
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(sessionID, "Unable to retrieve task categories", e, getSessionContext());
        }
    }

    /**
     * Retrieves a task with the given name.
     */
    public Task getTask(String sessionID, ElementSelection selection, TaskCategory category, String taskName) throws FastTrackException {
        try {
            if ((selection == null) || (selection.getElementIds() == null) || selection.getElementIds().isEmpty()
                    || (selection.getJobId() == null) || (selection.getElementType() == null) || (category == null)
                    || (category.getTaskName() == null) || taskName == null) {
                return null;
            }

            // With no controller named in the category, a dummy controller is used. Its JNDI name
            // comes from the "DummyController" configuration property, with the given name as the
            // default.
            if (category.getController() == null) {
                /* dummy controller */
                Object dummy = new InitialContext().lookup(iConfiguration.getPropertyJndi("DummyController",
                        "com.dorviza.print.fasttrack.server.session.task.controller/DummyControllerService/Home"));
                Object dummycontroller = dummy.getClass().getMethod("create", (Class[]) null).invoke(dummy, (Object[]) null);

                return (Task) dummycontroller
                        .getClass()
                        .getMethod("getTask", String.class, ElementSelection.class, TaskCategory.class, String.class)
                        .invoke(dummycontroller, sessionID, selection, category, taskName);
            }

            // The controller list is fetched only to fail when none are configured; the task
            // itself comes from the category's own controller.
            Collection controllerList = getAvailableTaskControllers(sessionID);
            if (controllerList == null || controllerList.size() == 0) {
                throw new FastTrackException("No task controllers available.");
            }
            Object taskControllerReference = new InitialContext().lookup(category.getController());
            Method method1 = taskControllerReference.getClass().getMethod("create", (Class[]) null);
            Object taskController = method1.invoke(taskControllerReference, (Object[]) null);
            Method taskNameMethod = taskController.getClass().getMethod("getTask", String.class, ElementSelection.class, TaskCategory.class,
                    String.class);

            return (Task) taskNameMethod.invoke(taskController, sessionID, selection, category, taskName);

        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(sessionID, "Unable to retrieve task named '" + taskName + "'.", e,
                    getSessionContext());
        }
    }

    public void fillDeviceAndConfiguration(String sessionID, AT_TTicket ticket) throws FastTrackException {
        try {
            logger.debug("fillDeviceAndConfiguration(" + ticket.TaskName() + ")");
            // The task instance's configuration node names the device class. A missing node or
            // child makes a cast or call fail, which the outer handler only logs.
            BG_TTree ti = (BG_TTree) iConfiguration.getConfigServer().Get("Tasks/Instances/" + ticket.TaskName());
            String deviceClass = (String) ti.GetDataOfChild("DeviceClass", '/');
            logger.debug("  DeviceClass:" + deviceClass);
            BG_TTree devices = (BG_TTree) iConfiguration.getConfigServer().Get("Devices/Instances");
            String deviceName = null;
            String className = null;
            String[] names = devices.GetChildrenList();
            String presetDeviceName = ticket.DeviceName();
            // Devices are scanned from the end of the child list backwards, so the last listed
            // device of the right class is tried first.
            for (int i = names.length - 1; i >= 0; --i) {
                className = (String) devices.GetChild(names[i]).GetDataOfChild("Class", '/');
                if ((className != null) && (className.equals(deviceClass))) {
                    deviceName = names[i];
                    logger.debug("  DeviceName:" + deviceName);
                    // A preset device name limits the choice to that device; a null or empty
                    // preset accepts any device of the class.
                    if ((presetDeviceName == null) || (presetDeviceName.length() <= 0) || (presetDeviceName.equals(deviceName))) {
                        ticket.SetDeviceName(deviceName);

                        try {
                            // If this device's configuration cannot be read, only a debug message
                            // is logged. The device name set above stays until a later
                            // candidate of the class is tried.
                            BG_TTree config = (BG_TTree) iConfiguration.getConfigServer().Get("Devices/Instances/" + deviceName + "/Rip/Config/Config");
                            logger.debug("    Get('Devices/Instances/" + deviceName + "/Rip/Config/Config')=" + config);
                            String[] configurations = config.GetChildrenList();
                            if (configurations != null) {
                                // The last configuration child is chosen. With configurations
                                // ["c1", "c2"], "c2" is used.
                                int index = configurations.length - 1;
                                if (index >= 0) {
                                    String configName = configurations[index];
                                    logger.debug("  Configuration:" + configName);
                                    Iterator it = ticket.SequenceTickets().iterator();
                                    while (it.hasNext()) {
                                        AT_TTicket st = (AT_TTicket) it.next();
                                        // Only "merge" sequence tickets whose "Conf" parameter is
                                        // missing or empty get the configuration; an existing
                                        // non-empty value is kept.
                                        if ("merge".equals(st.TaskName())) {
                                            if (!st.Parameters().containsKey("Conf") || (st.Parameters().get("Conf").toString().length() == 0)) {
                                                st.Parameters().put("Conf", configName);
                                            }
                                        }
                                    }
                                    // Stops at the first matching device whose configuration list
                                    // is readable and not empty. A device with an empty list falls
                                    // through to the next candidate.
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            logger.debug("  Device " + deviceName + " not available.");
                        }
                    }
                }
            }
            // Reached when no device of the class matched, or none had a usable configuration. The
            // ticket may still carry a device name set in the loop.
            logger.info("Device and/or configuration not filled.");
        } catch (Exception e) {
            // Failures are logged and not rethrown, so callers cannot tell from the call whether
            // the ticket was filled.
            logger.error("fillDeviceAndConfiguration failed", e);
        }
    }

    // ----------------------------------------------------------------------
    //
    // Life cycle methods
    //
    // ----------------------------------------------------------------------

    public void ejbCreate() throws javax.ejb.CreateException {
        logger.debug("An instance of task retriever service created.");
        try {
            // Without the configuration service the bean cannot work, so a failure here raises
            // CreateException and the container does not use the instance.
            iConfiguration = ConfigurationService.getService();
        } catch (Exception e) {
            logger.error("Unable to initialize task retriever service", e);
            throw new javax.ejb.CreateException("Unable to initialize task retriever service");
        }
    }

    public void ejbPostCreate() throws javax.ejb.CreateException {
    }

    public void ejbRemove() {
    }

    public void ejbPassivate() {
    }

    public void ejbActivate() {
    }

    public void setSessionContext(SessionContext sessioncontext) {
        iSessionContext = sessioncontext;
    }

    protected SessionContext getSessionContext() {
        return iSessionContext;
    }
}
