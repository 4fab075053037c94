package com.dorviza.print.fasttrack.server.session.task;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TList;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.bgtypes.BG_TUserInfo;
import com.barco.bg.core.server.elm.job.J_TJobWrapper;
import com.barco.bg.core.server.elm.job.J_TProxy;
import com.barco.bg.core.server.logonsrv.Logon_TProxy;
import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.entity.TaskHistory;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackTicket;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackToolBox;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.interfaces.SdbMessage;
import com.dorviza.print.fasttrack.server.interfaces.Task;
import com.dorviza.print.fasttrack.server.interfaces.TaskError;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;
import com.dorviza.print.fasttrack.server.services.ConfigurationService;
import com.dorviza.print.fasttrack.server.services.ConfigurationServiceMBean;
import com.dorviza.print.fasttrack.server.services.DefaultTaskMonitor;
import com.dorviza.print.fasttrack.server.services.EventPollerService;
import com.dorviza.print.fasttrack.server.services.EventPollerServiceMBean;
import com.dorviza.print.fasttrack.server.services.StatusRetrieverService;
import com.dorviza.print.fasttrack.server.services.TaskLoggingAppender;
import com.dorviza.print.fasttrack.server.session.task.handler.TaskHandler;

import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.InitialContext;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.jboss.logging.Logger;

/**
 * TaskLauncherServiceBean is a service bean wrapping several operations to execute FastTrack tasks.
 */
public class TaskLauncherServiceBean implements SessionBean {

    protected Logger logger = Logger.getLogger(TaskLauncherService.class.getName());

    private ConfigurationServiceMBean iConfiguration = null;

    private EventPollerServiceMBean iEventPoller = null;

    protected SessionContext iSessionContext = null;

    /**
     * Execute a list of tickets with the default priority.

     * @param WFID The WorkFlowInstance ID
     * @param tasks the tasks/tickets to execute.
     * @param user the user to be stamped on the tickets, or null
     * @return TaskID's
     * @throws FastTrackException If something goes wrong
     */
    public Collection launchTickets(String WFID, Collection tasks, BG_TUserInfo user) throws FastTrackException {
    	// Defaults: priority 0, not on hold, no annotation.
    	return launchTickets(WFID, tasks, user, 0, false, null);
    }
    
    /**
     * Fills the ticket's user only when it has none. The fallback order is the job's actor, then
     * the first BG admin, then the first BG user, then "admin" on the BackStage server. Any
     * exception is only logged, so the ticket may still have no user afterwards.
     */
    private void checkUser(String WFID, AT_TTicket ticket) {
         try {
	    	String jobID = null; 
	    	// Only a job WFID is looked up on the job server. For other workflow IDs the search
	    	// goes straight to the logon server.
	    	if (FastTrackContext.isJob(WFID)) {
	    		jobID = WFID;
	    	}
			if (ticket.UserName() == null) {
                logger.trace("User not filled");
                String actor = null;
                if (jobID != null) {
    				J_TJobWrapper jobWrapper = iConfiguration.getJobServer().GetJob(jobID);
    				actor = jobWrapper == null ? null : jobWrapper.getActor();
    				logger.trace("  -- actor is " + actor);
                }
         		if (actor != null) {
         			ticket.SetUserName(BG_TUserInfo.FromString(actor));
                    logger.trace("  -- filled user " + ticket.UserName());
         		} else {
                    logger.trace("  -- trying logon server");
         			Logon_TProxy logonServer = iConfiguration.getLogonServer();
                    BG_TList admins = logonServer.GetBGAdmins();
                    logger.trace("  -- admins = " + admins);
                    if (admins != null && admins.size() > 0) {
                    	ticket.SetUserName((BG_TUserInfo) admins.firstElement());
                    } else {
                        BG_TList users = logonServer.GetBGUsers();
                        logger.trace("  -- users = " + users);
                        if (users != null && users.size() > 0) {
                        	ticket.SetUserName((BG_TUserInfo) users.firstElement());
                        } else {
                            logger.trace("  -- trying adim@" + iConfiguration.getBackStageServer());
                            ticket.SetUserName(new BG_TUserInfo("admin", iConfiguration.getBackStageServer(), null, null));
                        }
                    }
         		}
			}
		} catch (Exception e) {
			logger.error("Unable to find a user", e );
		}
    }

    /**
     * Copies job data onto the ticket only when WFID is a job. Null job fields are skipped so
     * existing ticket values are kept, and a failure is logged, not thrown.
     */
    private void fillJobInfo(String WFID, AT_TTicket ticket) {
    	if (FastTrackContext.isJob(WFID)) {
    		try {
    			ticket.SetJID(WFID);
	    		J_TJobWrapper jobInfo = iConfiguration.getJobServer().GetJob(WFID);
	    		if (jobInfo.getUrl() != null) {
	    			ticket.SetJobFolderURL(jobInfo.getUrl());
	    		}
	    		if (jobInfo.getOrderId() != null) {
	    			ticket.SetOrderId(jobInfo.getOrderId());
	    		}
	    		if (jobInfo.getName() != null) {
	    			ticket.SetJobName(jobInfo.getName());
	    		}
	    		if (jobInfo.getSubOrderId() != null) {
	    			ticket.SetSubOrderId(jobInfo.getSubOrderId());
	    		}
			} catch (Exception e) {
				logger.error("Unable to fill job info", e);
			}
    	}
    }

    
    /** Execute a ticket synchronously and returns the resulting ticket
     * @param WFID the Workflow ID
     * @param ticket the FastTrack ticket to execute
     * @return BG ticket
     * @throws FastTrackException If something goes wrong
     */

    public AT_TTicket launchTicketSyncToTicket(String WFID, FastTrackTicket ticket) throws FastTrackException {
    	try {
    		ticket.getTicket();
    		Collection ids = LookupMgr.getTaskLauncherLocal().launchTickets(WFID, FastTrackToolBox.createVector(ticket), null,
    				127, false, null);
    		// One ticket is passed, so the first ID is the task. If the ticket was skipped the
    		// iterator throws and the exception is wrapped below.
    		String taskId = (String) ids.iterator().next();
    		// send start event
    		LookupMgr.getUpdateEventPublisherLocal().sendSdbMessage(WFID,
	                new SdbMessage(ticket.getTaskName(), FastTrackConstants.SDB_TYPE_STARTED , ticket.getRelatedElements()));
    		TM_TProxy taskManager = ConfigurationService.getService().getTaskManager();
    		AT_TTicket result = null;
    		try {
    			taskManager.WaitForTask(taskId);
    			result = taskManager.GetTaskTicket(taskId);
    		} finally {
    			// The wait connection is cancelled even when waiting or reading the ticket fails.
    			taskManager.CancelConnection();
    		}
	        // Execution status 0 is sent as event 1, 1 as 2, and any other value as 3. The start
	        // event sent earlier uses 0.
	        LookupMgr.getUpdateEventPublisherLocal().sendSdbMessage(WFID,
	                new SdbMessage(ticket.getTaskName(), result.ExecutionStatus() == FastTrackConstants.TASK_STATUS_OK ? FastTrackConstants.SDB_TYPE_OK : 
	                	(result.ExecutionStatus() == FastTrackConstants.TASK_STATUS_WARNING ? FastTrackConstants.SDB_TYPE_WARNING : FastTrackConstants.SDB_TYPE_ERROR)
	                		, ticket.getRelatedElements()));
    		return result;
    	} catch (Exception e) {
    		throw FastTrackException.createException(WFID, "Unable to execute ticket", e);
    	}
    }

    /** Execute a ticket synchronously and returns the resulting execution status
     * @param WFID the Workflow ID
     * @param ticket the FastTrack ticket to execute
     * @return the execution status of the task
     * @throws FastTrackException If something goes wrong
     */

    public int launchTicketSync(String WFID, FastTrackTicket ticket) throws FastTrackException {
    	try {
    		Collection ids = LookupMgr.getTaskLauncherLocal().launchTickets(WFID, FastTrackToolBox.createVector(ticket), null,
    				127, false, null);
    		String taskId = (String) ids.iterator().next();
    		// send start event
    		LookupMgr.getUpdateEventPublisherLocal().sendSdbMessage(WFID,
	                new SdbMessage(ticket.getTaskName(), FastTrackConstants.SDB_TYPE_STARTED , ticket.getRelatedElements()));
    		TM_TProxy taskManager = ConfigurationService.getService().getTaskManager();
    		int result;
    		try {
    			taskManager.WaitForTask(taskId);
    			result = taskManager.GetTaskTicket(taskId).ExecutionStatus();
    		} finally {
    			taskManager.CancelConnection();
    		}
	        LookupMgr.getUpdateEventPublisherLocal().sendSdbMessage(WFID,
	                new SdbMessage(ticket.getTaskName(), result == FastTrackConstants.TASK_STATUS_OK ? FastTrackConstants.SDB_TYPE_OK : 
	                	(result == FastTrackConstants.TASK_STATUS_WARNING ? FastTrackConstants.SDB_TYPE_WARNING : FastTrackConstants.SDB_TYPE_ERROR)
	                		, ticket.getRelatedElements()));
    		return result;
    	} catch (Exception e) {
    		throw FastTrackException.createException(WFID, "Unable to execute ticket", e);
    	}
    }

    /** Execute a ticket synchronously, waiting a limited time, and returns the resulting execution status
     * @param WFID the Workflow ID
     * @param ticket the FastTrack ticket to execute
     * @return the execution status of the task
     * @throws FastTrackException If something goes wrong
     */

    public int launchTicketSyncTransaction(String WFID, FastTrackTicket ticket) throws FastTrackException {
    	try {
    		Collection ids = LookupMgr.getTaskLauncherLocal().launchTickets(WFID, FastTrackToolBox.createVector(ticket), null,
    				127, false, null);
    		String taskId = (String) ids.iterator().next();
    		// send start event
    		LookupMgr.getUpdateEventPublisherLocal().sendSdbMessage(WFID,
	                new SdbMessage(ticket.getTaskName(), FastTrackConstants.SDB_TYPE_STARTED , ticket.getRelatedElements()));
    		TM_TProxy taskManager = ConfigurationService.getService().getTaskManager();
    		int result;
    		try {
    			// Unlike launchTicketSync, the wait here is bounded. The ticket is read whether or
    			// not the task has finished.
    			taskManager.WaitForTask(taskId, 100000);
    			result = taskManager.GetTaskTicket(taskId).ExecutionStatus();
    		} finally {
    			taskManager.CancelConnection();
    		}
	        LookupMgr.getUpdateEventPublisherLocal().sendSdbMessage(WFID,
	                new SdbMessage(ticket.getTaskName(), result == FastTrackConstants.TASK_STATUS_OK ? FastTrackConstants.SDB_TYPE_OK : 
	                	(result == FastTrackConstants.TASK_STATUS_WARNING ? FastTrackConstants.SDB_TYPE_WARNING : FastTrackConstants.SDB_TYPE_ERROR)
	                		, ticket.getRelatedElements()));
    		return result;
    	} catch (Exception e) {
    		throw FastTrackException.createException(WFID, "Unable to execute ticket", e);
    	}
    }

    /** 
     * Execute a ticket asynchronously. The task is created on hold and released afterwards.
     * 
     * @param WFID the Workflow ID
     * @param ticket the FastTrack ticket that will be executed
     * @return the TaskID of the ticket that will be executed
     * @throws FastTrackException If something goes wrong
     */
    public String launchTicketAsync(String WFID, FastTrackTicket ticket) throws FastTrackException {
    	// Priority 0 creates the task on hold, and it is released after its monitor is registered.
    	return launchTicketAsyncDo(WFID, ticket, 0);
    }
	
    /** 
     * Execute a ticket asynchronously with immediate execution.
     * 
     * @param WFID the Workflow ID
     * @param ticket the FastTrack ticket that will be executed
     * @return the TaskID of the ticket that will be executed
     * @throws FastTrackException If something goes wrong
     */
     public String launchTicketAsyncImmediate(String WFID, FastTrackTicket ticket) throws FastTrackException {
     	// Priority 127 creates the task runnable at once, so no release step follows.
     	return launchTicketAsyncDo(WFID, ticket, 127);
	}

    private String launchTicketAsyncDo(final String WFID, final FastTrackTicket ticket, int priority) throws FastTrackException {
        try {
        	// Hold is derived from the priority: 127 creates the task runnable at once, and any
        	// other value creates it on hold so launchTicketAsyncDo can release it after the
        	// monitor is attached.
        	Collection ids = LookupMgr.getTaskLauncherLocal().launchTickets(WFID, FastTrackToolBox.createVector(ticket), null, priority, 
        			priority != 127, null);
    		String taskId = (String) ids.iterator().next();
    		// register a monitor that publishes the start and finish events
    		iEventPoller.addTaskMonitor(taskId, new DefaultTaskMonitor(false) {
				public void taskStartedImpl(String id) {
					try {
	        	        LookupMgr.getUpdateEventPublisherLocal().sendSdbMessage(WFID,
	        	                new SdbMessage(ticket.getTaskName(), FastTrackConstants.SDB_TYPE_STARTED , ticket.getRelatedElements()));
					} catch (Exception e) {
						// Failures while publishing events are only logged, so a monitor callback
						// never throws back into the poller.
						logger.error(e.getMessage());
					}
				}
				public void taskFinishedImpl(String id) {
					try {
						// The finish event reads the final status from the task manager, not from
						// the ticket passed in, which holds the state at launch.
						TM_TProxy taskManager = iConfiguration.getTaskManager();
						int result = taskManager.GetTaskTicket(id).ExecutionStatus();
				        LookupMgr.getUpdateEventPublisherLocal().sendSdbMessage(WFID,
				                new SdbMessage(ticket.getTaskName(), result == FastTrackConstants.TASK_STATUS_OK ? FastTrackConstants.SDB_TYPE_OK : 
				                	(result == FastTrackConstants.TASK_STATUS_WARNING ? FastTrackConstants.SDB_TYPE_WARNING : FastTrackConstants.SDB_TYPE_ERROR)
				                		, ticket.getRelatedElements()));
					} catch (Exception e) {
						logger.error(e.getMessage());
					}
				}
    		});

    		// The task was created on hold whenever priority is not 127, so it is released only
    		// after the monitor above is registered and cannot start before the monitor exists.
    		if (priority != 127) {
    			iConfiguration.getTaskManager().ReleaseTask(taskId);
    		}
    		
			return taskId;
    	} catch (Exception e) {
    		// Any failure, including a failed release, marks the transaction for rollback.
    		throw FastTrackException.rollbackAndCreateException(WFID, "Unable to execute ticket", e, getSessionContext());
    	}
    }

    /**
     * Waits for a TaskHistory to be updated
     * @param jobID the ID of the enclosing job
     * @param taskId The task ID or handler
     * @param timeout max timeout in milliseconds
     * @return The status of the TaskHistory, or -1 if there is none
     * @throws FastTrackException If something goes wrong
     */
    public int waitForTaskHandler(final String jobID, String taskId, long timeout) throws FastTrackException {
    	try {
	    	// A fresh local object serves as the lock, so only this call and its monitor wait on
	    	// it.
	    	final HashSet lock = new HashSet();
	    	synchronized (lock) {
	    		// register event poller
				final DefaultTaskMonitor monitor = new DefaultTaskMonitor(true) {
	    			public void taskFinishedImpl(String id) {
	    				FastTrackToolBox.signal(lock);
	    			}
	    		};
	    		// The monitor is registered before the history is read, so a task that finishes
	    		// between the read and the wait still reaches the monitor.
	    		iEventPoller.addTaskMonitor(taskId, monitor);
	    		TaskHistory taskHistory;
	    		try {
	    		// get task history
	    		taskHistory = LookupMgr.getTaskHistoryManagerLocal().getTaskHistoryLocal(jobID, taskId);
	    		// if missing or still running, then wait for event
	    		if (taskHistory == null || taskHistory.getStatus() == FastTrackConstants.TASK_STATUS_RUNNING) { 
	    			if (!FastTrackToolBox.sleep(timeout, lock)) {
	    				logger.debug("waitForTaskHandler timed out");
	    			}
		    		// get task history again
		    		taskHistory = LookupMgr.getTaskHistoryManagerLocal().getTaskHistoryLocal(jobID, taskId);
	    		}
	    		} finally {
				// unregister event poller
	    		iEventPoller.removeTaskMonitor(taskId, monitor);
	    		}
	    		// get status and return
	    		if (taskHistory == null) {
	    			logger.debug("history for task " + taskId + "was null");
	    		} else {
	    			logger.debug("history status for task " + taskId + "=" + Integer.toString(taskHistory.getStatus()));
	    		}
	    		// Returns -1 when no history exists even after the wait. A timed-out wait returns
	    		// whatever status the second read gives, which may still be 256.
	    		return taskHistory == null ? FastTrackConstants.TASK_STATUS_NO_STATUS : taskHistory.getStatus();
	    	}
    	} catch (Exception e) {
    		throw FastTrackException.rollbackAndCreateException(jobID, "Unable to wait for task handler", e, getSessionContext());
    	}
    }
   
    /**
     * Execute a list of BG tickets.
     * @param WFID The Workflow ID
     * @param tasks The BG tickets to be executed
     * @param user  The Username to be stamped on the BG ticket.
     * @param type Choose between one of the URGENCY types of BackGround Task Manager
     * @param hold if the tasks must be set on hold
     * @param annotation to be added to the tasks
     * @return The task ID's
     * @throws FastTrackException If something goes wrong
     */
    public Collection launchTickets(String WFID, Collection tasks, BG_TUserInfo user, int type, 
    		boolean hold, String annotation) throws FastTrackException {
        try {
            TM_TProxy taskManager = iConfiguration.getTaskManager();
            Vector taskIDs = new Vector();
            Iterator it = tasks.iterator();
            while (it.hasNext()) {
            	Object o = it.next();
            	// Null entries are skipped, and entries of unknown type are logged and skipped.
            	// The returned IDs can therefore be fewer than the inputs; they keep the input
            	// order.
            	if (o == null) {
            		continue;
            	}
                if (o instanceof AT_TTicket) {
                	AT_TTicket ticket = (AT_TTicket) o;
                    
                    // assign output dir
                    try {
                    	// For plain BG tickets the output dir is always overwritten: the parent of
                    	// the first input, or else the job folder. A failure only warns and the
                    	// launch continues.
                    	if (!ticket.Inputs().isEmpty()) {
                    		ticket.SetOutputDir(((BG_TURL) ticket.Inputs().firstElement()).Parent());
                    	} else if (ticket.JID() != null) {
            				J_TJobWrapper job = iConfiguration.getJobServer().GetJob(ticket.JID());
                            ticket.SetOutputDir(job.getUrl());
                    	}
                    } catch (Exception e) {
                    	logger.warn("Unable to assign output dir.", e);
                    }

            		// An explicit user replaces any user already on the ticket. checkUser then
            		// only fills a user that is still missing.
            		if (user != null) {
                        ticket.SetUserName(user);
                    }
                    
	        		checkUser(WFID, ticket);
	                
	        		fillJobInfo(WFID, ticket);
	        		
	                logger.debug("Going to execute:" + ticket.TaskName() + " on " + ticket.Inputs() + (ticket.UserName() == null ? "" : " (user " + ticket.UserName() + ")" ));
	                ticket.SetPriority(type);
	                ticket.SetSourceType("FastTrack");
	                logger.trace("Ticket to execute:" + FastTrackToolBox.toString(ticket));
	                String taskID = taskManager.CreateTask(ticket, new BG_TList(), hold);
	                // Annotations are applied only when non-null and non-empty.
	                if (annotation != null && annotation.length() > 0) {
	                	taskManager.SetAnnotation(taskID, annotation);
	                }
	                taskIDs.addElement(taskID);

                } else if (o instanceof FastTrackTicket) {
                    FastTrackTicket ticket = (FastTrackTicket) o;
                    
                    if (WFID == null) {
                    	// When WFID is null, the first FastTrackTicket's job ID is taken, and that
                    	// value is then reused for every later entry and for the rollback message.
                    	WFID = ticket.getTicket().JID();
                    }
                    
                    // assign output dir
                    try {
                    	// For FastTrack tickets an output dir that is already set and non-empty is
                    	// kept.
                    	if (ticket.getTicket().OutputDir() == null || ticket.getTicket().OutputDir().toString().length() == 0) {
                        	if (!ticket.getTicket().Inputs().isEmpty()) {
                                logger.trace("Setting output dir to " + ((BG_TURL) ticket.getTicket().Inputs().firstElement()).Parent());
                        		ticket.getTicket().SetOutputDir(((BG_TURL) ticket.getTicket().Inputs().firstElement()).Parent());
                        	} else if (ticket.getTicket().JID() != null) {
                				J_TProxy jobServer = iConfiguration.getJobServer();
                                logger.trace("Setting output dir to " + jobServer.GetJob(ticket.getTicket().JID()).getUrl());
                                ticket.getTicket().SetOutputDir(jobServer.GetJob(ticket.getTicket().JID()).getUrl());
                        	}
                    	}
                    } catch (Exception e) {
                    	logger.warn("Unable to assign output dir.", e);
                    }
                    
                    if (user != null) {
                        ticket.getTicket().SetUserName(user);
                    }

            		checkUser(WFID, ticket.getTicket());
                    
	        		fillJobInfo(WFID, ticket.getTicket());
					
	                logger.debug("Going to execute:" + ticket.getTicket().TaskName() + " on " + ticket.getTicket().Inputs() + (ticket.getTicket().UserName() == null ? "" : " (user " + ticket.getTicket().UserName().toString2() + ")" ));
	                ticket.getTicket().SetPriority(type);
	                ticket.getTicket().SetSourceType("FastTrack");
	                logger.trace("Ticket to execute:" + FastTrackToolBox.toString(ticket.getTicket()));
	                BG_TList orders = new BG_TList();
	                if (ticket.getParent() != null) {
	                    // The parent task, when present, is passed to CreateTask as the ordering
	                    // list for this task.
	                    orders.addElement(ticket.getParent());
	                    logger.trace("Parent task:" + ticket.getParent());
	                }
	                AT_TTicket orderedTicket = ticket.getTicket();
	                // orderedTicket is the same object as ticket.getTicket(), so FastTrackTicket
	                // entries are created with priority 127 whatever type was passed.
	                orderedTicket.SetPriority(127);
	                String taskID = taskManager.CreateTask(orderedTicket, orders, hold);
	                if (annotation != null && annotation.length() > 0) {
	                	taskManager.SetAnnotation(taskID, annotation);
	                }
	                logger.debug("Related elements: " + FastTrackToolBox.toString(ticket.getRelatedElements()));
	                taskIDs.addElement(taskID);

                } else {
                    logger.error("Unknown ticket to execute " + o + ".");
                }            
            }
            return taskIDs;
        } catch (Exception e) {
        	throw FastTrackException.rollbackAndCreateException(WFID, "Unable to launch ticket(s).", e, getSessionContext());
        }
    }

    /**
     * Execute tasks.
     * @param WFID The Workflow ID
     * @param task the task to create the tickets from
     * @param user the user to be stamped on the tickets, or null
     * @return The task ID's
     * @throws FastTrackException If something goes wrong
     */
    public Collection launch(String WFID, Task task, BG_TUserInfo user) throws FastTrackException {
    	// Defaults: priority 0, not on hold, no annotation.
    	return launch(WFID, task, user, 0, false, null);
    }

    /**
     * Execute tasks.
     * @param WFID The Workflow ID
     * @param task the task to create the tickets from
     * @param user the user to be stamped on the tickets, or null
     * @param priority of the tasks
     * @param hold if the tasks must be set on hold
     * @param annotation to be added to the task
     * @return The task ID's
     * @throws FastTrackException If something goes wrong
     */
    public Collection launch(String WFID, Task task, BG_TUserInfo user, int priority, boolean hold, String annotation) throws FastTrackException {
        try {
            // create tickets
            Collection tickets = LookupMgr.getTaskRetrieverLocal().createTickets(WFID, task);
            // send tickets
            return launchTickets(WFID, tickets, user, priority, hold, annotation);
        } catch (Exception e) {
        	// Marks rollback before wrapping, so a failure in ticket creation also rolls back the
        	// transaction.
        	getSessionContext().setRollbackOnly();
            throw FastTrackException.createException(WFID, "Unable to execute a task.", e);
        }
    }

    
    public boolean taskFinished(String WFID, AT_TTicket ticket, Hashtable handlers, boolean executeHandler) throws FastTrackException {
    	try {
	    	logger.debug("************** Task finished (id: " + ticket.ShortTaskID() + ", ticket: " + ticket.TaskName() + ") **************");        
	    	// nothing to do when the ticket has no job
	    	if (ticket.JID() == null) {
	    		return false;
	    	}
	        
	    	// find handler name in hashtable
	        String handlerName = (String) handlers.get(ticket.TaskName());
	        boolean result = false;
	        if (handlerName != null) {
	            // The handler name is a JNDI name. The looked-up object's no-argument create() is
	            // called through reflection to obtain the TaskHandler.
	            Object object = new InitialContext().lookup(handlerName);
	            TaskHandler handler = (TaskHandler) object.getClass().getMethod("create").invoke(object);
	            // The handler receives the ticket's job ID, not the WFID argument.
	            result = handler.taskFinished(ticket.JID(), ticket, executeHandler);
	        } else {
	        	// Task names with no configured handler go to the dummy handler, so every event is
	        	// still passed on.
	        	result = LookupMgr.getDummyHandlerLocal().taskFinished(ticket.JID(), ticket, executeHandler);
	        }
	        // History status is updated only when the handler was asked to execute, and only if a
	        // history entry exists.
	        if (executeHandler) {
	        	TaskHistory taskHistory = LookupMgr.getTaskHistoryManagerLocal().getTaskHistoryLocal(ticket.JID(), ticket.TaskID());
	        	if ( taskHistory != null) {
	        		LookupMgr.getTaskHistoryManagerLocal().updateStatusLocal(ticket.JID(), taskHistory, ticket.ExecutionStatus());
	        	}
	        }

	        return result;
    	} catch (Exception e) {
    		throw FastTrackException.createException(
    			ticket.JID(), "Unable to handle an event, reason: " + e.getMessage(), e);
    	}
    }
    
    /**
     * Update TM_TTicket informations
     * @param WFID the Workflow ID
     * @param taskID ID of the task to be updated.
     * @param status The status info of the task, ignored when negative.
     * @param handlers All handlers belonging to the given tasks. @see Task
     * @param run true if the task must be executed, false if not
     * @return the result of the task handler, false if no ticket was found.
     * @throws FastTrackException
     */
    public boolean taskFinished(String WFID, String taskID, int status, Hashtable handlers, boolean run) throws FastTrackException {
    	try {
	        AT_TTicket ticket = iConfiguration.getTaskManager().GetTaskTicket(taskID);
	       
	        if (ticket == null) {
	        	return false;
	        }
	       
	        // A negative status leaves the ticket's own execution status untouched.
	        if (status >= 0) {
	        	ticket.SetExecutionStatus(status);
	        }
	        return taskFinished(WFID, ticket, handlers, run);
    	} catch (Exception e) {
    		throw FastTrackException.createException(
    			"Unable to handle an event, reason: " + e.getMessage(), e);
    	}
    }

    /**
     * @param WFID the Workflow ID
     * @param ticket the BG ticket of the started task
     * @param handlers All handlers belonging to the given tasks. @see Task
     * @throws FastTrackException
     */
    public void taskStarted(String WFID, AT_TTicket ticket, Hashtable handlers) throws FastTrackException {
    	try {
            // An existing TaskHistory marks the start as already handled, so repeated start events
            // do not invoke the handler twice. This check uses the WFID as passed, before any
            // derivation below.
            if (LookupMgr.getTaskHistoryManagerLocal().getTaskHistoryLocal(WFID, ticket.TaskID()) != null) {
            	logger.debug("TaskHistory " + ticket.TaskID() + " already exists (taskStarted not invoked)");
                return;
            }
    		logger.debug("************** Task started (id: " + ticket.ShortTaskID() + ", ticket: " + ticket.TaskName() + ") **************");
            // get Workflow ID when it is null, and when the ticket will not be swft...
            if (WFID == null) {
            	// With no WFID only tasks whose name starts with "swft" proceed, and they take
            	// their workflow ID from the ticket itself.
            	if (!ticket.TaskName().startsWith("swft")) {
            		return;
            	} else {
            		WFID = ticket.GetWFID();
            	}
            }
	        
	        // find handler name in hashtable
	        String handlerName = (String) handlers.get(ticket.TaskName());
	        
	        if (handlerName != null) {
	            Object object = new InitialContext().lookup(handlerName);
	            TaskHandler handler = (TaskHandler) object.getClass().getMethod("create").invoke(object);
	            handler.taskStarted(WFID, ticket);
	        } else {
            	LookupMgr.getDummyHandlerLocal().taskStarted(WFID, ticket);
	        }
    	} catch (Exception e) {
    		throw FastTrackException.createException(
    			WFID, "Unable to handle an event, reason: " + e.getMessage(), e);
    	}
    }

    /**
     * @param WFID the Workflow ID
     * @param taskID ID of the task to be started
     * @param handlers All handlers belonging to the given tasks. @see Task
     * @throws FastTrackException
     */
    public void taskStarted(String WFID, String taskID, Hashtable handlers) throws FastTrackException {
    	try {
	        AT_TTicket ticket = iConfiguration.getTaskManager().GetTaskTicket(taskID);
	       
	        if (ticket != null) {
		        taskStarted(WFID, ticket, handlers);
	        }
    	} catch (Exception e) {
    		throw FastTrackException.createException(
    			"Unable to handle an event, reason: " + e.getMessage(), e);
    	}
    }
    
    /**
     * Executes a FastTrack task, using Background's dispatcher/worker systems, but using
     * a task handler to execute a task.
     * @param WFID the Workflow ID
     * @param context the FastTrackContext of the task
     * @param ticket the BG ticket to execute
     * @param data the attachment data
     * @return the BG ticket after executing.
     */
    public AT_TTicket taskExecute(String WFID, FastTrackContext context, AT_TTicket ticket, Object data) throws FastTrackException {
    	try {
    		// The services are fetched here when still null, so execution does not depend on
    		// ejbCreate having set them.
    		if (iConfiguration == null) {
    			iConfiguration = ConfigurationService.getService();
    		}
    		if (iEventPoller == null) {
    			iEventPoller = EventPollerService.getService();
    		}
    		
    		// The per-task appender is attached before the handler runs and removed in the finally
    		// block, so log output of one task does not go to another task's log.
    		TaskLoggingAppender tla = addTaskLogging(ticket.TaskID(), iConfiguration.getBackStageServer(), iConfiguration.getPropertyString("TaskLogging"));
    		try {
	    		// find handler
	    		String handlerName = (String) iEventPoller.getHandlers().get(ticket.TaskName());
	    		if (handlerName == null) {
	    			throw new Exception("No handler configured for task: " + ticket.TaskName());
	    		}
	    		
	    		// locate handler
	    		Object object = new InitialContext().lookup(handlerName);
	    		TaskHandler handler = (TaskHandler) object.getClass().getMethod("create").invoke(object);
				
	    		TM_TProxy taskManager = iConfiguration.getTaskManager();
	    		
	    		// Wait for the async events to get in
	    		state(taskManager, ticket, "Waiting for Async update");
				logger.info("Waiting for Async update");
				// Pending status updates for the workflow are flushed before the handler runs.
				StatusRetrieverService.getService().flush(WFID);
	    		logger.info("Async update done");
	    		state(taskManager, ticket, "Async update done");
	    		
	    		// launch on ejb - in init and execute, the task will set its state
	    		AT_TTicket ticket2 = LookupMgr.getTaskLauncherLocal().executeTask(WFID, context, data, ticket, taskManager, handler);

				// start listener again
				EventPollerService.getService().startEbListener();
				return ticket2;
	    	} catch (TaskError e) {
	    		// A TaskError ends the task with status 3 and returns the ticket instead of
	    		// throwing, so the caller still gets a result.
	    		ticket.SetExecutionStatus(3);
	    		context.log(logger, Level.ERROR, e.getMessage(), e.getParameter(), e.getParameter2());
		    	
	            return ticket;
	    	} catch (FastTrackException e) {
	            ticket.SetExecutionStatus(3);
	            logger.error("TASK ENDED IN ERROR: " + e.getMessage());
            	System.out.print(ticket.toString());
	            logger.error(e.getMessage(), e);
	            return ticket;
	    	} finally {
	    		removeTaskLogging(tla);
	    	}
    	} catch (Exception e) {
    		// Other exceptions also set status 3 but are rethrown, unlike the two branches above.
    		ticket.SetExecutionStatus(3);
            logger.error("TASK ENDED IN ERROR: " + e.getMessage());
        	System.out.print(ticket.toString());
    		logger.error(e.getMessage(), e);
    		throw new FastTrackException(e.getMessage());
    	}
    }
    
    /**
     * Initializes a task through its handler.
     */
    public void initTask(String WFID, Object data, AT_TTicket ticket, TM_TProxy taskManager, TaskHandler handler) throws FastTrackException {
        try {
        	// Any exception from the handler's init marks the transaction for rollback.
        	handler.taskInit(WFID, ticket, taskManager);
        } catch (Exception e) {
            // DB Transaction is set to rollback in following call
    		throw FastTrackException.rollbackAndCreateException(WFID, e.getMessage(), e, getSessionContext());
    	}
    }

    /**
     * Stage updates are best effort. Failures are logged and ignored so they never abort the task.
     */
    private void state(TM_TProxy proxy, AT_TTicket ticket, String message) {
    	try {
    		logger.debug(ticket.TaskID() + ":" + ticket.TaskName() + message);
    		proxy.SetStage(ticket.TaskID(), Loc.translate(message));
    	} catch (Exception e2) {
    		logger.warn("ignore exception while sending TASK_STATUS_RUNNING to task manager.");
    	}
    }
    
    /**
     * Initializes AND executes a task. This method does automatically update task status.
     */
        public AT_TTicket executeTask(String WFID, FastTrackContext context, Object data, AT_TTicket ticket, TM_TProxy taskManager, TaskHandler handler) throws FastTrackException {
        String ctxWFID = WFID;
    	try {
    		state(taskManager, ticket, "Initializing Local Launcher");
            // Init goes through the local interface so its rollback handling applies before the
            // task state is set to running.
            LookupMgr.getTaskLauncherLocal().initTask(WFID, data, ticket, taskManager, handler);
            state(taskManager, ticket, "Running");
            // From here on the shard ID is used, so a failure in initTask is reported against WFID
            // and a later failure against the shard ID.
            ctxWFID = context.getShardId();
            // Without a job and without an SWFT ID the handler is not run. Task state 2 is
            // recorded and the error is logged through the context.
            if (context.getJobId() == null && ticket.GetSWFTID() == null) {
            	context.setTaskState(2);
            	context.log(logger, Level.ERROR, "ft_task.no.workflow.or.job.context");
            } else {
                ticket = handler.taskExecute(ctxWFID, context, ticket, taskManager);
            }
            // A positive task state set by the handler or above overrides the ticket's execution
            // status. Zero or less leaves the status as the handler returned it.
            if (context.getTaskState().intValue() > 0) {
            	ticket.SetExecutionStatus(context.getTaskState());
            }
            return ticket;
    	} catch (Exception e) {
    		// DB Transaction is set to rollback in following call
    		throw FastTrackException.rollbackAndCreateException(ctxWFID, e.getMessage(), e, getSessionContext());
    	}
    }
    
    private TaskLoggingAppender addTaskLogging(String TaskID, String localHost, String level) {
    	// "OFF", in any case, disables task logging and returns null, which removeTaskLogging
    	// accepts.
    	if ("OFF".equalsIgnoreCase(level)) {
    		return null;
    	}
    	
		TaskLoggingAppender tla = new TaskLoggingAppender();
		// An unrecognised level string falls back to ERROR.
		tla.setThreshold(Level.toLevel(level, Level.ERROR));
		tla.setHost(localHost);
		tla.setTaskId(TaskID);
		tla.activateOptions();
		// The same three logger names must be used in removeTaskLogging, or the appender stays
		// attached after the task.
		LogManager.getLogger("com.dorviza.print.fasttrack.server.session").addAppender(tla);
		LogManager.getLogger("com.dorviza.print.fasttrack.server.handler").addAppender(tla);
		LogManager.getLogger("com.dorviza.print.fasttrack.server.lib").addAppender(tla);
		return tla;
    }
    
    private void removeTaskLogging(TaskLoggingAppender tla) {
    	if (tla == null) {
    		return;
    	}
    	LogManager.getLogger("com.dorviza.print.fasttrack.server.session").removeAppender(tla);
    	LogManager.getLogger("com.dorviza.print.fasttrack.server.handler").removeAppender(tla);
    	LogManager.getLogger("com.dorviza.print.fasttrack.server.lib").removeAppender(tla);
    	// Closed only after it is detached from all three loggers.
    	tla.close();
    }
    /**
     * Both services are required. Every failure, including the two CreateExceptions thrown here,
     * is logged and rethrown as one generic CreateException.
     */
    public void ejbCreate() throws CreateException {
    	try {
    		iConfiguration = ConfigurationService.getService();
    		if (iConfiguration == null) {
    			throw new CreateException("Unable to get configuration service");
    		}
    		iEventPoller = EventPollerService.getService();
    		if (iEventPoller == null) {
    			throw new CreateException("Unable to get eventpoller service");
    		}
    	} catch (Exception e) {
    		logger.error("Unable to initialize task launcher service", e);
    		throw new CreateException("Unable to initialize task launcher service");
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

    public void setSessionContext(SessionContext s) {
        iSessionContext = s;
    }

    protected SessionContext getSessionContext() {
        return iSessionContext;
    }
}
