package com.dorviza.print.fasttrack.server.session.task;

import com.barco.bg.core.server.bgtypes.BG_TList;
import com.barco.bg.core.server.bgtypes.BG_TUserInfo;
import com.dorviza.print.fasttrack.server.entity.HistoryElement;
import com.dorviza.print.fasttrack.server.entity.HistoryElementUtil;
import com.dorviza.print.fasttrack.server.entity.TaskComment;
import com.dorviza.print.fasttrack.server.entity.TaskCommentUtil;
import com.dorviza.print.fasttrack.server.entity.TaskHistory;
import com.dorviza.print.fasttrack.server.entity.TaskHistoryUtil;
import com.dorviza.print.fasttrack.server.interfaces.ExecutionStatus;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.interfaces.MultipleStatus;
import com.dorviza.print.fasttrack.server.interfaces.SingleStatus;
import com.dorviza.print.fasttrack.server.interfaces.Status;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;
import com.dorviza.print.fasttrack.server.jobmodel.ServerContext;
import com.dorviza.print.fasttrack.server.lib.ProofLib;
import com.dorviza.print.fasttrack.server.lib.task.TaskLib;
import com.dorviza.print.fasttrack.server.services.ConfigurationService;
import com.dorviza.print.fasttrack.server.services.ConfigurationServiceMBean;
import com.dorviza.print.fasttrack.server.services.StatusRetrieverService;
import com.dorviza.print.fasttrack.server.services.StatusRetrieverServiceMBean;

import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.jboss.logging.Logger;

/**
 * Manages creation and search of task history.<br>
 * 
 * @ejb:bean name="fasttrack/session/TaskHistoryManagerService"
 *           view-type="service-endpoint"
 *           description="TaskHistoryManager is a stateless session bean able to store the history of a taskeach task in order to check that it has already been executed."
 *           transaction-type="Container"
 *           display-name="TaskHistoryManagerService"
 * @ejb:transaction type="Required"
 */
public class TaskHistoryManagerServiceBean
implements SessionBean
{
    /**
     * Logger.
     */
    protected Logger logger = Logger.getLogger(TaskHistoryManagerService.class.getName());
    /**
     * The Configuration service instance.
     */
    private ConfigurationServiceMBean iConfiguration = null;
    /**
    * The StatusRetriever service instance
    */
    private StatusRetrieverServiceMBean iStatusRetriever = null;

    /**
     * "SessionContext" that can be used to access information
     * about the environment.<br>
     */
    protected SessionContext iSessionContext = null;

    /**
     * Creates a "TaskHistory" with the given characteristics.<br>
     * @param jid        The Job Identifier to attach to this task history.
     * @param taskName   The name of the task.
     * @param taskId     The identifier of the task.
     * @param status     The status of the task.
     * @param userInfo   The user which runs the task.
     *
     * @ejb:interface-method
     */
    public TaskHistory addTaskLocal(String jid, String taskName, String taskId, int status, BG_TUserInfo userInfo)
    throws FastTrackException
    {
        try {
            return TaskHistoryUtil.getLocalHome().create(jid, taskName, taskId, new Date(), status, userInfo.toString2());
        } catch (Exception e) {
            // Marking rollback undoes everything else done earlier in the same container-managed
            // transaction.
            getSessionContext().setRollbackOnly();
            throw FastTrackException.createException(jid, "Unable to create a task history for task '"+taskName+"'.", e);
        }
    }

    /**
     * Creates a "TaskHistory" with the given characteristics.<br>
     * @param jid        The Job Identifier to attach to this task history.
     * @param taskName   The name of the task.
     * @param taskId     The identifier of the task.
     * @param status     The status of the task.
     * @param userInfo   The user which runs the task.
     *
     * @ejb:interface-method
     */
    public String addTask(String jid, String taskName, String taskId, int status, BG_TUserInfo userInfo)
    throws FastTrackException
    {
        try {
            // This returns the id instead of the local entity. Failures inside addTaskLocal have
            // already marked rollback before reaching this handler.
            return addTaskLocal(jid, taskName, taskId, status, userInfo).getId();
        } catch (Exception e) {
            getSessionContext().setRollbackOnly();
            throw FastTrackException.createException(jid, "Unable to create a task history for task '"+taskName+"'.", e);
        }
    }

    /**
     * Returns the name of a "TaskHistory" stored with this id.<br>
     * @param jid            The Job Identifier to attach to this task history.
     * @param historyId      The history id.
     *
     * @ejb:interface-method
     */
    public String getTaskName(String jid, String historyId)
    throws FastTrackException
    {
        try {
            return TaskHistoryUtil.getLocalHome().findByPrimaryKey(historyId).getTaskName();
        } catch (Exception e) {
            throw FastTrackException.createException(jid, "Unable to retrieve task name.", e);
        }
    }

    /**
     * Changes the name of a "TaskHistory".<br>
     * @param jid            The Job Identifier to attach to this task history.
     * @param historyId      The history id.
     * @param taskName       The name of the task.
     *
     * @ejb:interface-method
     */
    public void setTaskName(String jid, String historyId, String taskName)
    throws FastTrackException
    {
        try {
            TaskHistoryUtil.getLocalHome().findByPrimaryKey(historyId).setTaskName(taskName);
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(jid, "Unable to change task name.", e, getSessionContext());
        }
    }

    /**
     * Creates a "HistoryElement". By the way, this transaction executes a next status request to the
     * StatusRetrieverService.<br>
     * @param jid            The Job Identifier to attach to this task history.
     * @param historyId      The history id.
     * @param elementType    The type of the element.
     * @param elementId      The id of this element.
     *
     * @ejb:interface-method
     */
    public void addElement(String jid, String historyId, String elementType, String elementId)
    throws FastTrackException
    {
        try {
            // A null history id is ignored without error.
            if (historyId == null) return;

            // An element already attached to this history is a no-op and sends no status request.
            if (!HistoryElementUtil.getLocalHome().findByElementIdHistoryId(elementId, historyId).isEmpty()) return;

            TaskHistory th = TaskHistoryUtil.getLocalHome().findByPrimaryKey(historyId);
            HistoryElementUtil.getLocalHome().create(jid, elementId, elementType, null, th);
            // The status request is made after the element is created, inside the same
            // transaction.
            iStatusRetriever.askStatus(jid, elementType, elementId);
        } catch (Exception e) {
            getSessionContext().setRollbackOnly();
            throw FastTrackException.createException(jid, "Unable to add an element of type '"+elementType+"' to a task history.", e);
        }
    }

    /**
     * Returns elements for a type and a task name.<br>
     * @param jid            The Job Identifier to attach to this task history.
     * @param taskName       The name of the task.
     * @param elementType    The type of the element.
     * @return A Vector of Strings : element ids <br>
     * @throws FastTrackException
     *
     * @ejb:interface-method
     */
    public Vector getElementsOfTaskAndType(String jid, String taskName, String elementType)
    throws FastTrackException
    {
        try {
            TaskHistory taskHistory = getTaskHistoryLocal(jid, taskName);
            // No history for the task gives null, not an empty vector. A null elementType returns
            // ids of every type.
            if (taskHistory == null) return null;

            Vector res = new Vector();

            Collection c = taskHistory.getTheHistoryElement();
            Iterator it = c.iterator();
            while(it.hasNext())
            {
                HistoryElement he = (HistoryElement)it.next();
                if (elementType == null) res.add(he.getElementId());
                else if (elementType.equals(he.getElementType())) res.add(he.getElementId());
            }
            return res;
        } catch (Exception e) {
            getSessionContext().setRollbackOnly();
            throw FastTrackException.createException(jid, "Unable to retrieve elements of type '"+elementType+"' and task '"+taskName+"' from task history.", e);
        }
    }

    /**
     * Creates several "HistoryElement". By the way, this transaction executes an additional status
     * request to the StatusRetrieverService.<br>
     * @param jid            The Job Identifier to attach to this task history.
     * @param taskHistory    The task history to attach elements to.
     * @param elementType    The type of the element.
     * @param elementIds     The id of this element.
     * @param checkExisting  Check if the history already exists.
     *
     * @ejb:interface-method
     */
    public void addElementsLocal(String jid, TaskHistory taskHistory, String elementType, Collection elementIds, boolean checkExisting)
    throws FastTrackException
    {
        try {
            // A null history is ignored. A null elementIds collection fails and marks rollback.
            if (taskHistory == null) return;

            for (Iterator i=elementIds.iterator(); i.hasNext();) {
                String elementId = (String)i.next();
                // Callers that have just created the history pass checkExisting false, which skips
                // one finder call per id.
                if (checkExisting && !HistoryElementUtil.getLocalHome().findByElementIdHistoryId(elementId, taskHistory.getId()).isEmpty()) continue;

                HistoryElementUtil.getLocalHome().create(jid, elementId, elementType, null, taskHistory);
            }
            // One status request covers the whole collection, including ids skipped because they
            // were already attached.
            iStatusRetriever.askStatus(jid, elementType, elementIds);
        } catch (Exception e) {
            getSessionContext().setRollbackOnly();
            throw FastTrackException.createException(jid, "Unable to add an element of type '"+elementType+"' to a task history.", e);
        }
    }

    /**
     * Creates several "HistoryElement". By the way, this transaction executes an additional status
     * request to the StatusRetrieverService.<br>
     * @param jid            The Job Identifier to attach to this task history.
     * @param historyId      The history id.
     * @param elementType    The type of the element.
     * @param elementIds     The id of this element.
     *
     * @ejb:interface-method
     */
    public void addElements(String jid, String historyId, String elementType, Collection elementIds)
    throws FastTrackException
    {
        try {
            if (historyId == null) return;

            addElementsLocal(jid, TaskHistoryUtil.getLocalHome().findByPrimaryKey(historyId), elementType, elementIds, true);
        } catch (Exception e) {
            throw FastTrackException.createException(jid, "Unable to add an element of type '"+elementType+"' to a task history.", e);
        }
    }

    /**
     * Changes the status of a "TaskHistory".<br>
     * @param jid        The Job Identifier to attach to this task history.
     * @param taskHistory The task history which is changed.
     * @param status     The new status of the task.
     *
     * @ejb:interface-method
     */
    public void updateStatusLocal(String jid, TaskHistory taskHistory, int status)
    throws FastTrackException
    {
        try {
            // Setting the same status again changes nothing, neither the timestamp nor any status
            // request. A change stamps the current time and asks status for every attached
            // element.
            if (taskHistory.getStatus() != status)
            {
                taskHistory.setTimeStamp(new Date());
                taskHistory.setStatus(status);
                for (Iterator i=taskHistory.getTheHistoryElement().iterator(); i.hasNext(); ) {
                    HistoryElement he = (HistoryElement)i.next();
                    iStatusRetriever.askStatus(he.getJid(), he.getElementType(), he.getElementId());
                }
            }
        } catch (Exception e) {
            getSessionContext().setRollbackOnly();
            throw FastTrackException.createException(jid, "Unable to update status of a task.", e);
        }
    }

    /**
     * Changes the status of a "TaskHistory".<br>
     * @param jid            The Job Identifier to attach to this task history.
     * @param historyId      The history id which is changed.
     * @param status         The new status of the task.
     *
     * @ejb:interface-method
     */
    public void updateStatus(String jid, String historyId, int status)
    throws FastTrackException
    {
        try {
            updateStatusLocal(jid, TaskHistoryUtil.getLocalHome().findByPrimaryKey(historyId), status);
        } catch (Exception e) {
            throw FastTrackException.createException(jid, "Unable to update status of a task.", e);
        }
    }

    /**
     * Changes the status of a "HistoryElement".<br>
     * @param jid        The Job Identifier to attach to this task history.
     * @param historyId  The id of the task history.
     * @param elementId  The id of the element which status is modified.
     * @param status     The new status of the task.
     *
     * @ejb:interface-method
     */
    public void updateStatus(String jid, String historyId, String elementId, int status)
    throws FastTrackException
    {
        try {
            HistoryElement he = null;
            // Only the first element matching both ids is updated, and no match is a no-op.
            for (Iterator i=HistoryElementUtil.getLocalHome().findByElementIdHistoryId(elementId, historyId).iterator(); i.hasNext(); ) {
                he = (HistoryElement)i.next();
                break;
            }
            if (he != null) he.setStatus(new Integer(status));
        } catch (Exception e) {
            throw FastTrackException.createException(jid, "Unable to update status of an element.", e);
        }
    }

    /**
     * Returns the "TaskHistory" matching the given name and identifier. If no "TaskHistory" exists
     * for a given name, this method returns null.<br>
     * @param jid        The Job Identifier to attach to this task history.
     * @param taskName   The name of the task to match.
     * @return The "TaskHistory".<br>
     * @throws FastTrackException
     *
     * @ejb:interface-method
     */
    public TaskHistory getTaskHistoryLocal(String jid, String taskName)
    throws FastTrackException
    {
        try {
            return getTaskHistoryLocal(jid, taskName, null);
        } catch (Exception e) {
            throw FastTrackException.createException(jid, "Unable to retrieve task history for task '"+taskName+"'.", e);
        }
    }

    /**
     * Returns the "TaskHistory" matching the given name and identifier. If no "TaskHistory" exists
     * for a given name, this method returns null.
     * Only tasks which are parents of the mainHistory are taken into account.
     * @param jid        The Job Identifier to attach to this task history.
     * @param taskName   The name of the task to match.
     * @param mainTaskHistories The collection of Strings which are taskNames of the parents.
     * @return The "TaskHistory".<br>
     * @throws FastTrackException
     *
     * @ejb:interface-method
     */
    public TaskHistory getTaskHistoryLocal(String jid, String taskName, Collection mainTaskHistories)
    throws FastTrackException
    {
        try {
            if (mainTaskHistories != null)
            {
                // mainTaskHistories holds task names. The task manager is consulted only when it
                // is given, and its "TaskName" entry, not taskName itself, is compared against the
                // collection.
                Hashtable taskInfo = iConfiguration.getTaskManager().GetTaskInfo(taskName);
                if (!mainTaskHistories.contains(taskInfo.get("TaskName")))
                {
                    BG_TList parents = (BG_TList)taskInfo.get("Parents");
                    // A task outside the main names that has no parents yields null here, even if
                    // it has a history of its own.
                    if ((parents == null) || parents.isEmpty()) return null;

                    // Parents are searched depth first, and the first parent that resolves to a
                    // history wins.
                    for (Enumeration e=parents.elements(); e.hasMoreElements();)
                    {
                        String parentTaskName = (String)e.nextElement();
                        // The recursive call turns a parent's missing history into null through
                        // its own FinderException handler, so the loop moves on to the next
                        // parent.
                        TaskHistory th = getTaskHistoryLocal(jid, parentTaskName, mainTaskHistories);
                        if (th != null) return th;
                    }
                    // No parent has a history: the task's own history is not taken into account
                    return null;
                }
            }
            // The task name is used directly as the primary key. A missing history raises
            // FinderException, which is turned into null rather than an error.
            return TaskHistoryUtil.getLocalHome().findByPrimaryKey(taskName);
        } catch (FinderException fe) {
            return null;
        } catch (Exception e) {
            throw FastTrackException.createException(jid, "Unable to retrieve task history for task '"+taskName+"'.", e);
        }
    }

    /**
     * Returns the "ExecutionStatus" of the "TaskHistory" with the given identifier.<br>
     * @param jid            The Job Identifier to attach to this task history.
     * @param historyId      The id of the task history.
     * @return The "ExecutionStatus".<br>
     * @throws FastTrackException
     *
     * @ejb:interface-method
     */
    public ExecutionStatus getExecutionStatus(String jid, String historyId)
    throws FastTrackException
    {
        try {
            TaskHistory task = TaskHistoryUtil.getLocalHome().findByPrimaryKey(historyId);
            // The user id reported is that of the last comment, or the history's own user id when
            // there is no comment.
            TaskComment tc = TaskLib.getLastComment(new ServerContext(jid), task, null);
            return new ExecutionStatus(task.getTaskName(), task.getStatus(), task.getTaskId(),
                    task.getTimeStamp(), tc==null ? null : tc.getText(), tc!=null ? tc.getUserId() : task.getUserId());
        } catch (Exception e) {
            throw FastTrackException.createException(jid, "Unable to retrieve an execution status.", e);
        }
    }

    /**
     * Returns an "ExecutionStatus" for an element type, element id, and task name.<br>
     * An ExecutionStatus is computed on the last comment of the given task.<br>
     * The modification date is the last execution of t task - not the last modification date of the task comment.<br>
     * @param jid        The Job Identifier to attach to this task history.
     * @param taskName   The name of the task.
     * @param elementType The type of the element.
     * @param maxAge     The oldest accepted execution date, or null.
     * @return The "ExecutionStatus".<br>
     * @throws FastTrackException
     *
     * @ejb:interface-method
     */
    public ExecutionStatus getLastExecutionStatus(String jid, String taskName, String elementType, Date maxAge)
    throws FastTrackException
    {
        // A null task name becomes an empty array, which selects the finder over all tasks.
        return getLastExecutionStatus(jid, taskName==null ? new String[0] : new String[] { taskName }, elementType, maxAge);
    }

    /**
     * Returns an "ExecutionStatus" for an element type, element id, and task name.<br>
     * An ExecutionStatus is computed on the last comment of the given task.<br>
     * The modification date is the last execution of t task - not the last modification date of the task comment.<br>
     * @param jid        The Job Identifier to attach to this task history.
     * @param taskNames   The names of the tasks.
     * @param elementType The type of the element.
     * @param maxAge     The oldest accepted execution date, or null.
     * @return The "ExecutionStatus".<br>
     * @throws FastTrackException
     */
    private ExecutionStatus getLastExecutionStatus(String jid, String[] taskNames, String elementType, Date maxAge)
    throws FastTrackException
    {
        try {
            TaskHistory bestTH = null;
            HistoryElement bestHE = null;
            // A null array is treated like an empty one.
            int nbTaskNames = taskNames==null ? 0 : taskNames.length;

            // The finder always takes eight task names, so unused slots repeat the first name and
            // add nothing to the match. For {"Proof", "Task"} it receives "Proof", "Task", then
            // "Proof" six more times. Names past the eighth are ignored. No names selects the
            // unfiltered finder, and one name selects the single-task finder. The elementType
            // argument is passed as the finder's first argument, and the compute methods in this
            // class pass an element id there.
            Collection coll = nbTaskNames==0 ? HistoryElementUtil.getLocalHome().findLatestAll(elementType) :
                                nbTaskNames==1  ? HistoryElementUtil.getLocalHome().findLatestTask(elementType, taskNames[0]) :
                                HistoryElementUtil.getLocalHome().findLatestMultipleTasks(elementType,
                                        taskNames[0],
                                        nbTaskNames >= 2 ? taskNames[1] : taskNames[0],
                                        nbTaskNames >= 3 ? taskNames[2] : taskNames[0],
                                        nbTaskNames >= 4 ? taskNames[3] : taskNames[0],
                                        nbTaskNames >= 5 ? taskNames[4] : taskNames[0],
                                        nbTaskNames >= 6 ? taskNames[5] : taskNames[0],
                                        nbTaskNames >= 7 ? taskNames[6] : taskNames[0],
                                        nbTaskNames >= 8 ? taskNames[7] : taskNames[0]);
            for (Iterator i=coll.iterator(); i.hasNext(); )
            {
                HistoryElement he = (HistoryElement)i.next();
                // A null maxAge accepts any date. Otherwise the history's timestamp must be at or
                // after maxAge, to the millisecond.
                if ((maxAge == null) || (he.getTheTaskHistory().getTimeStamp().getTime() >= maxAge.getTime()))
                {
                    bestTH = he.getTheTaskHistory();
                    bestHE = he;
                }
                // Only the first element returned is examined. If its history is older than maxAge
                // the result is null, and later entries are not tried as a fallback.
                break;
            }
            if (bestTH == null) return null;
            TaskComment tc = TaskLib.getLastComment(new ServerContext(jid), bestTH, bestHE);
            return new ExecutionStatus(bestTH.getTaskName(), (bestHE==null) ||
                    (bestHE.getStatus()==null) ? bestTH.getStatus() : bestHE.getStatus().intValue(),
                    bestTH.getTaskId(), bestTH.getTimeStamp(), tc==null ? null : tc.getText(), tc!=null ? tc.getUserId() : bestTH.getUserId());
        } catch (FinderException e) {
            return null;
        } catch (Exception e) {
            throw FastTrackException.createException(jid, "Unable to retrieve last execution status for an element.", e);
        }
    }

    /**
     * Returns an "ExecutionStatus" for an element type, element id, and task name.<br>
     * An ExecutionStatus is computed on all comments of the given task.<br>
     * The modification date is the worst last execution of t task - not one last modification date of one task comment.<br>
     * @param jid        The Job Identifier to attach to this task history.
     * @param taskName   The name of the task.
     * @param elementType The type of the element.
     * @param maxAge     The date limit of the searched history, or null.
     * @return The "ExecutionStatus".<br>
     * @throws FastTrackException
     *
     * @ejb:interface-method
     */
    public ExecutionStatus getWorstExecutionStatus(String jid, String taskName, String elementType, Date maxAge)
    throws FastTrackException
    {
        try {
            TaskHistory bestTH = null;
            HistoryElement bestHE = null;

            // The first pass takes the first history returned by the worst-history finders. A null
            // maxAge selects the unbounded finders; otherwise the "Older" variants receive maxAge
            // as their limit. A null taskName searches all tasks.
            Collection coll =
                maxAge==null ?
                    (taskName==null ? HistoryElementUtil.getLocalHome().findWorstAll(elementType) :
                        HistoryElementUtil.getLocalHome().findWorstTask(elementType, taskName))
                :
                    (taskName==null ? HistoryElementUtil.getLocalHome().findOlderWorstAll(elementType, maxAge) :
                        HistoryElementUtil.getLocalHome().findOlderWorstTask(elementType, taskName, maxAge));
            for (Iterator i=coll.iterator(); i.hasNext(); )
            {
                HistoryElement he = (HistoryElement)i.next();
                bestTH = he.getTheTaskHistory();
                bestHE = he;
                break;
            }
            // The second pass looks at element-level statuses, filtered the same way as the first
            // pass by task name and maxAge.
            coll =
                maxAge==null ?
                    (taskName==null ? HistoryElementUtil.getLocalHome().findWorstElementAll(elementType) :
                        HistoryElementUtil.getLocalHome().findWorstElementTask(elementType, taskName))
                :
                    (taskName==null ? HistoryElementUtil.getLocalHome().findOlderWorstElementAll(elementType, maxAge) :
                        HistoryElementUtil.getLocalHome().findOlderWorstElementTask(elementType, taskName, maxAge));
            for (Iterator i=coll.iterator(); i.hasNext(); )
            {
                HistoryElement he = (HistoryElement)i.next();
                // An element-level result replaces the history-level one only when its element
                // status is strictly greater than that history's status. When the first pass found
                // nothing, the first element here is taken as it is.
                if (bestTH == null || bestTH.getStatus() < he.getStatus().intValue())
                {
                    bestTH = he.getTheTaskHistory();
                    bestHE = he;
                }
                break;
            }
            if (bestTH == null) return null;
            TaskComment tc = TaskLib.getLastComment(new ServerContext(jid), bestTH, bestHE);
            // The reported status is the element's own status when it has one, otherwise the
            // status of its task history. The user id comes from the last comment, or from the
            // history when there is no comment.
            return new ExecutionStatus(bestTH.getTaskName(), (bestHE==null) ||
                    (bestHE.getStatus()==null) ? bestTH.getStatus() : bestHE.getStatus().intValue(),
                    bestTH.getTaskId(), bestTH.getTimeStamp(), tc==null ? null : tc.getText(), tc!=null ? tc.getUserId() : bestTH.getUserId());
        } catch (FinderException e) {
            return null;
        } catch (Exception e) {
            throw FastTrackException.createException(jid, "Unable to retrieve worst execution status for an element.", e);
        }
    }

    /**
     * Returns the modification date for a "TaskHistory".<br>
     * @param jid        The Job Identifier to attach to this task history.
     * @param taskId     The identifier of the task to check.
     * @return The modification date.<br>
     * @throws FastTrackException
     *
     * @ejb:interface-method
     */
    public Date getTimeStamp(String jid, String taskId)
    throws FastTrackException
    {
        try {
            return TaskHistoryUtil.getLocalHome().findByPrimaryKey(taskId).getTimeStamp();
        } catch (Exception e) {
            throw FastTrackException.createException(jid, "Unable to retrieve timestamp of a task history.", e);
        }
    }

    /**
     * Returns the modification date for an element.<br>
     * @param jid        The Job Identifier to attach to this task history.
     * @param elementType The type of the element.
     * @param elementId  The identifier of the element
     * @return The modification date.<br>
     * @throws FastTrackException
     *
     * @ejb:interface-method
     */
    public Date getTimeStamp(String jid, String elementType, String elementId)
    throws FastTrackException
    {
        try {
            TaskHistory bestTH = null;

            // elementId is passed as the finder's first argument, the same position the status
            // methods use for their element argument. Only the first result's history timestamp is
            // returned, and no match gives null.
            Collection coll = elementType==null ? HistoryElementUtil.getLocalHome().findLatestAll(elementId) :
                        HistoryElementUtil.getLocalHome().findLatestTask(elementId, elementType);
            for (Iterator i=coll.iterator(); i.hasNext(); )
            {
                HistoryElement he = (HistoryElement)i.next();
                bestTH = he.getTheTaskHistory();
                break;
            }
            return bestTH==null ? null : bestTH.getTimeStamp();
        } catch (FinderException e) {
            return null;
        } catch (Exception e) {
            throw FastTrackException.createException(jid, "Unable to retrieve timestamp of an element.", e);
        }
    }

    /**
     * Removes the history for a "Job"<br>
     * @param jid        The Job Identifier of the job to remove the history for
     *
     * @ejb:interface-method
     */
    public void removeHistoryForJob(String jid)
    throws FastTrackException
    {
        try {
            // The histories are copied to an array so the loop walks a fixed snapshot while they
            // are removed.
            Object[] ths = TaskHistoryUtil.getLocalHome().findByJid(jid).toArray();
            for (int i=0; i<ths.length; i++) {
                // No status requests are sent while a whole job's history is removed.
                removeTaskLocal(jid, (TaskHistory)ths[i], false);
            }
        }
       catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(jid, "Unable to remove history.", e, getSessionContext());
        }
    }

    /**
     * Removes the history for a taskHistories.<br>
     * @param jid        The Job Identifier to attach to this task history.
     * @param taskHistory The task history to remove.
     * @param sendAStatusRequest A boolean to indicate if the status of the observers of the elements
     * have to be updated
     *
     * @ejb:interface-method
     */
    public void removeTaskLocal(String jid, TaskHistory taskHistory, boolean sendAStatusRequest)
    throws FastTrackException
    {
        try {
            if (FastTrackContext.isJob(jid))
            {
                // Relationship collections are copied to arrays before removing, so removals do
                // not alter the collection being walked. Comments go before their element, and
                // elements before their history, so children are removed before the entity holding
                // them.
                Object[] hes = taskHistory.getTheHistoryElement().toArray();
                for (int i=0; i<hes.length; i++) {
                    HistoryElement he = (HistoryElement)hes[i];

                    if (sendAStatusRequest) iStatusRetriever.askStatus(he.getJid(), he.getElementType(), he.getElementId());

                    Object[] tcs = he.getTheTaskComment().toArray();
                    for (int j=0; j<tcs.length; j++)
                        ((TaskComment)tcs[j]).remove();

                    he.remove();
                }
                Object[] tcs = taskHistory.getTheTaskComment().toArray();
                for (int j=0; j<tcs.length; j++)
                    ((TaskComment)tcs[j]).remove();

                taskHistory.remove();
            }
            else
            {
                // For a jid that is not a job, only the job named by the history's own jid is
                // removed, through the job manager. No history entity is removed by this method in
                // that case, and a null jid on the history makes it a no-op.
                String jid2 = taskHistory.getJid();
                if (jid2 != null) LookupMgr.getJobManagerLocal().removeJob(jid2);
            }
        }
        catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(jid, "Unable to remove history for a task.", e, getSessionContext());
        }
    }

    /**
     * Removes the history for a collection of taskHistories.<br>
     * @param jid        The Job Identifier to attach to this task history.
     * @param taskHistories The collection of task history ids to remove.
     * @param sendAStatusRequest A boolean to indicate if the status of the observers of the elements
     * have to be updated
     *
     * @ejb:interface-method
     */
    public void removeTasks(String jid, Collection taskHistories, boolean sendAStatusRequest)
    throws FastTrackException
    {
        try {
            for (Iterator i=taskHistories.iterator(); i.hasNext(); ) {
                String taskHistoryId = (String)i.next();
                // A missing id raises FinderException, and the rollback then also undoes the
                // removals already done for earlier ids.
                TaskHistory th = TaskHistoryUtil.getLocalHome().findByPrimaryKey(taskHistoryId);
                Object[] hes = th.getTheHistoryElement().toArray();
                for (int j=0; j<hes.length; j++) {
                    HistoryElement he = (HistoryElement)hes[j];
                    if (sendAStatusRequest) iStatusRetriever.askStatus(he.getJid(), he.getElementType(), he.getElementId());

                    Object[] tcs = he.getTheTaskComment().toArray();
                    for (int k=0; k<tcs.length; k++)
                        ((TaskComment)tcs[k]).remove();
                    
                    he.remove();
                }
                Object[] tcs = th.getTheTaskComment().toArray();
                for (int k=0; k<tcs.length; k++)
                    ((TaskComment)tcs[k]).remove();
                
                th.remove();
            }
        }
        catch (Exception e) {
            getSessionContext().setRollbackOnly();
            throw FastTrackException.createException(jid, "Unable to remove history for a task.", e);
        }
    }

    /**
     * Removes the history for a file.
     * @param jid        The Job Identifier to attach to this task history.
     * @param elementId  The id of the element to remove.
     * @param validTaskNames The name of tasks.
     * @param sendAStatusRequest A boolean to indicate if the status of the observers of the elements
     * have to be updated
     *
     * @ejb:interface-method
     */
    public void removeTasks(String jid, String elementId, Collection validTaskNames, boolean sendAStatusRequest)
    throws FastTrackException
    {
        try
        {
            Vector historyIds = new Vector();
            for (Iterator i=HistoryElementUtil.getLocalHome().findByElementId(elementId).iterator(); i.hasNext(); )
            {
                HistoryElement he = (HistoryElement)i.next();
                String theHistoryId = he.getTheTaskHistory()==null ? null : he.getTheTaskHistory().getId();
                // Elements without a task history are skipped, and a null validTaskNames accepts
                // every task name. The whole history is removed below, including its other
                // elements.
                if ((theHistoryId != null) && (validTaskNames == null || validTaskNames.contains(he.getTheTaskHistory().getTaskName())))
                {
                    // The same element id can appear several times under one history. Each history
                    // id is collected once, so removeTasks never looks up a history it has already
                    // removed.
                    if (!historyIds.contains(theHistoryId)) historyIds.addElement(theHistoryId);
                }
            }
            removeTasks(jid, historyIds, sendAStatusRequest);
        } catch (Exception e) {
            getSessionContext().setRollbackOnly();
            throw FastTrackException.createException(jid, "Unable to remove history for a task.", e);
        }
    }

    /**
     * Removes the history for a collection of elements. It is the same as calling multiple time
     * removeHistory(jid, element) for each element in the collection.<br>
     * @param jid        The Job Identifier to attach to this task history.
     * @param ids The collection of element ids to remove history for.<br>
     *
     * @ejb:interface-method
     */
    public void removeHistory(String jid, Collection ids)
    throws FastTrackException
    {
        try {
            // A null or empty collection removes nothing. All removals share one transaction, so a
            // failure on any id rolls back all of them.
            if ((ids == null) || ids.isEmpty()) return;
            for (Iterator i=ids.iterator(); i.hasNext(); ) {
                removeHistory(jid, (String)i.next());
            }
        } catch (Exception e) {
            getSessionContext().setRollbackOnly();
            throw FastTrackException.createException(jid, "Unable to remove history for a task.", e);
        }
    }

    /**
     * Removes the history for an element.
     * @param jid        The Job Identifier to attach to this task history.
     * @param elementId  The id of the element to remove.
     *
     * @ejb:interface-method
     */
    public void removeHistory(String jid, String elementId)
    throws FastTrackException
    {
        removeHistory(jid, elementId, null);
    }

    /**
     * Removes the history for an element.
     * @param jid        The Job Identifier to attach to this task history.
     * @param elementId  The id of the elements to remove.
     * @param taskName   The name of the task to restrict the removal to, or null for all tasks.
     *
     * @ejb:interface-method
     */
    public void removeHistory(String jid, String elementId, String taskName)
    throws FastTrackException
    {
        try
        {
            Object[] hes = HistoryElementUtil.getLocalHome().findByElementId(elementId).toArray();
            for (int i=0; i<hes.length; i++) {
                HistoryElement he = (HistoryElement)hes[i];
                TaskHistory th = he.getTheTaskHistory();
                if (taskName == null || taskName.equals(th.getTaskName()))
                {
                    Object[] tcs = he.getTheTaskComment().toArray();
                    for (int j=0; j<tcs.length; j++)
                        ((TaskComment)tcs[j]).remove();
                    
                    he.remove();
                    // Only this element's entries are removed. Their task history goes, with its
                    // comments, once no element is left in it. A null taskName removes the entries
                    // under every task.
                    if (th.getTheHistoryElement().isEmpty())
                    {
                        Object[] sa = th.getTheTaskComment().toArray();
                        for (int j=0; j<sa.length; j++)
                            ((TaskComment)sa[j]).remove();
        
                        th.remove();
                    }
                }
            }
        }
        catch (Exception e) {
            getSessionContext().setRollbackOnly();
            throw FastTrackException.createException(jid, "Unable to remove history for a task.", e);
        }
    }

    /**
     * Computes the status of a ProofFileSet.
     * @param jid        The Job Identifier.
     * @param elementId  The id of the ProofFileSet.
     * @param times the status min and max times.
     * @return The status.
     * @throws FastTrackException
     *
     * @ejb:interface-method
     */
    public Status computeStatusOnProofFileSet(String jid, String elementId, Date[] times)
    throws FastTrackException
    {
        // A null times array means no age limit for either lookup.
        if (times == null) times = new Date[] { null, null };
        try
        {
            // times[1] limits the worst Approval status and times[0] limits the last Proof or Task
            // status. A null result from max becomes an empty MultipleStatus, so the loop below
            // can call getStatus.
            Status status = MultipleStatus.max(
              new MultipleStatus(getWorstExecutionStatus(jid, "Approval", elementId, times[1])),
              new MultipleStatus(getLastExecutionStatus(jid, new String[] { "Proof", "Task" }, elementId, times[0]))
            );
            if (status == null) status = new MultipleStatus();

            // Check for imposition
            for (int i=0; i<Status.NR_TYPES; i++)
            {
                // Only a slot whose status is exactly 21 is examined. It becomes 22 when an
                // Approval history of this element also holds a ProofFileSet that the proof status
                // retriever reports as an imposition. The casts require the status to be a
                // MultipleStatus made of SingleStatus slots.
                if ((status.getStatus(i) != null) && (status.getStatus(i).getStatus() == FastTrackConstants.STATUS_APPROVAL_OK))
                {
                    Iterator it = HistoryElementUtil.getLocalHome().findByElementIdTaskName(elementId, "Approval").iterator();
                    while(it.hasNext())
                    {
                        for (Iterator i2=((HistoryElement)it.next()).getTheTaskHistory().getTheHistoryElement().iterator(); i2.hasNext(); )
                        {
                            HistoryElement he = (HistoryElement)i2.next();
                            // Only the first ProofFileSet of each Approval history is checked,
                            // whatever its result.
                            if (he.getElementType().equals("ProofFileSet"))
                            {
                                if (LookupMgr.getProofStatusRetrieverLocal().isImposition(jid, he.getElementId()))
                                    ((SingleStatus)((MultipleStatus)status).getStatus(i)).setStatus(FastTrackConstants.STATUS_IMPOSEPROOF_APPROVAL_OK);
                                break;
                            }
                        }
                    }
                }
            }

            return status;
        }
        catch (Exception e) {
            throw FastTrackException.createException(jid, "Unable to compute status for an element.", e);
        }
    }

    /**
     * Computes the status of an exposed plate.
     * @param jid        The Job Identifier.
     * @param elementId  The id of the plate.
     * @param times the status min and max times.
     * @return The status.
     * @throws FastTrackException
     *
     * @ejb:interface-method
     */
    public Status computeStatusOnExposedPlate(String jid, String elementId, Date[] times)
    throws FastTrackException
    {
        if (times == null) times = new Date[] { null, null };
        try
        {
            // Only times[0] is used, as the lower limit for the last Rip execution.
            return new MultipleStatus(getLastExecutionStatus(jid, "Rip", elementId, times[0]));
        }
        catch (Exception e) {
            throw FastTrackException.createException(jid, "Unable to compute status for an element.", e);
        }
    }

    /**
     * Computes the status of a Page.
     * @param jid        The Job Identifier.
     * @param elementId  The id of the element.
     * @param times       The status min and max times.
     * @return The status.
     * @throws FastTrackException
     *
     * @ejb:interface-method
     */
    public Status computeStatusOnPage(String jid, String elementId, Date[] times)
    throws FastTrackException
    {
        if (times == null) times = new Date[] { null, null };
        try
        {
            // The four names fill the first four finder slots, and the remaining four repeat
            // "Preflight".
            return new MultipleStatus(getLastExecutionStatus(jid, new String[] { "Preflight", "Normalize", "Proof", "Task" }, elementId, times[0]));
        }
        catch (Exception e) {
            throw FastTrackException.createException(jid, "Unable to compute status for an element.", e);
        }
    }

    /**
     * Computes the status of a PageSlotLayer.
     * @param jid        The Job Identifier.
     * @param elementId  The id of the element.
     * @param times       The status min and max times.
     * @return The status.
     * @throws FastTrackException
     *
     * @ejb:interface-method
     */
    public Status computeStatusOnPageSlotLayer(String jid, String elementId, Date[] times)
    throws FastTrackException
    {
        if (times == null) times = new Date[] { null, null };
        try
        {
            // The two names fill two finder slots, and the other six repeat "Proof".
            return new MultipleStatus(getLastExecutionStatus(jid, new String[] { "Proof", "Task" }, elementId, times[0]));
        }
        catch (Exception e) {
            throw FastTrackException.createException(jid, "Unable to compute status for an element.", e);
        }
    }

    /**
     * Computes the status of an element.
     * @param jid           The Job Identifier.
     * @param elementId     The id of the element.
     * @param times   The times to consider in the history.
     * @return The status.
     * @throws FastTrackException
     *
     * @ejb:interface-method
     */
    public Status computeStatus(String jid, String elementId, Date[] times)
    throws FastTrackException
    {
        if (times == null) times = new Date[] { null, null };
        try
        {
            // One ServerContext is built and reused for every imposition lookup below.
            ServerContext ctx = new ServerContext(jid);
            // times[0] limits the last execution of the listed tasks and times[1] limits the worst
            // Approval status. The six names fill six of the eight finder slots, and the last two
            // repeat "Normalize".
            Status status = MultipleStatus.max(
              new MultipleStatus(getLastExecutionStatus(jid, new String[] { "Normalize", "Proof", "Preflight", "Rip", "Expose", "Task" }, elementId, times[0])),
              new MultipleStatus(getWorstExecutionStatus(jid, "Approval", elementId, times[1]))
            );
            if (status == null) status = new MultipleStatus();

            // Check for imposition
            for (int i=0; i<Status.NR_TYPES; i++)
            {
                if ((status.getStatus(i) != null) && (status.getStatus(i).getStatus() == FastTrackConstants.STATUS_APPROVAL_OK))
                {
                    Iterator it = HistoryElementUtil.getLocalHome().findByElementIdTaskName(elementId, "Approval").iterator();
                    while(it.hasNext())
                    {
                        for (Iterator i2=((HistoryElement)it.next()).getTheTaskHistory().getTheHistoryElement().iterator(); i2.hasNext(); )
                        {
                            HistoryElement he = (HistoryElement)i2.next();
                            if (he.getElementType().equals("ProofFileSet"))
                            {
                                // This is the same 21-to-22 rule as in
                                // computeStatusOnProofFileSet. Here the imposition test goes
                                // through ProofLib, on the proof set of the ProofFileSet element
                                // read through the job's ServerContext.
                                if (ProofLib.isImposition(ctx, ctx.getProofFileSetElement(he.getElementId()).getTheProofSet()))
                                    ((SingleStatus)((MultipleStatus)status).getStatus(i)).setStatus(FastTrackConstants.STATUS_IMPOSEPROOF_APPROVAL_OK);
                                break;
                            }
                        }
                    }
                }
            }

            return status;
        }
        catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(jid, "Unable to compute status for an element.", e, getSessionContext());
        }
    }

    /**
     * Adds a comment for a "TaskHistory".<br>
     * @param jid        The Job Identifier to attach to this task history.
     * @param taskHistory The task history.
     * @param comment    The text of the comment.
     * @param userInfo The user who adds the comment.
     * @param vpos The vertical position of the comment on the page.
     * @param hpos The horizontal position of the comment on the page.
     *
     * @ejb:interface-method
     */
    public void addCommentLocal(String jid, TaskHistory taskHistory, String comment, BG_TUserInfo userInfo, float vpos, float hpos)
    throws FastTrackException
    {
        try {
            // A null task history is a no-op, and a null userInfo stores a null user id.
            if (taskHistory == null) return;

            TaskComment tcr = TaskCommentUtil.getLocalHome().create(jid, userInfo == null ? null : userInfo.toString2(), comment, new Date(), vpos, hpos);

            // The relationship collection is copied, extended and set back as a whole rather than
            // changed in place.
            Vector newComments = new Vector(taskHistory.getTheTaskComment());
            newComments.addElement(tcr);
            taskHistory.setTheTaskComment(newComments);
        } catch (Exception e) {
            getSessionContext().setRollbackOnly();
            throw FastTrackException.createException(jid, "Unable to add a coment to a task history.", e);
        }
    }

    /**
     * Adds a comment for a "HistoryElement".<br>
     * @param jid        The Job Identifier to attach to this task history.
     * @param historyElement The element.
     * @param comment    The text of the comment.
     * @param userInfo The user who adds the comment.
     * @param vpos The vertical position of the comment on the page.
     * @param hpos The horizontal position of the comment on the page.
     * @param date The date of the comment.
     *
     * @ejb:interface-method
     */
    public void addCommentLocal(String jid, HistoryElement historyElement, String comment, BG_TUserInfo userInfo, float vpos, float hpos, Date date)
    throws FastTrackException
    {
        try {
            if (historyElement == null) return;

            // The given date is stored as it is, with no substitution of the current time.
            TaskComment tcr = TaskCommentUtil.getLocalHome().create(jid, userInfo == null ? null : userInfo.toString2(), comment, date, vpos, hpos);

            Vector newComments = new Vector(historyElement.getTheTaskComment());
            newComments.addElement(tcr);
            historyElement.setTheTaskComment(newComments);
        } catch (Exception e) {
            getSessionContext().setRollbackOnly();
            throw FastTrackException.createException(jid, "Unable to add a coment to a task history.", e);
        }
    }

    /**
     * Adds a comment for a "HistoryElement".<br>
     * @param jid        The Job Identifier to attach to this task history.
     * @param historyElement The element.
     * @param comment    The text of the comment.
     * @param userInfo The user who adds the comment.
     * @param vpos The vertical position of the comment on the page.
     * @param hpos The horizontal position of the comment on the page.
     *
     * @ejb:interface-method
     */
    public void addCommentLocal(String jid, HistoryElement historyElement, String comment, BG_TUserInfo userInfo, float vpos, float hpos)
    throws FastTrackException
    {
        try {
            if (historyElement == null) return;

            TaskComment tcr = TaskCommentUtil.getLocalHome().create(jid, userInfo == null ? null : userInfo.toString2(), comment, new Date(), vpos, hpos);

            Vector newComments = new Vector(historyElement.getTheTaskComment());
            newComments.addElement(tcr);
            historyElement.setTheTaskComment(newComments);
        } catch (Exception e) {
            getSessionContext().setRollbackOnly();
            throw FastTrackException.createException(jid, "Unable to add a coment to a task history.", e);
        }
    }

    /**
     * Adds a comment for a "TaskHistory".<br>
     * @param jid        The Job Identifier to attach to this task history.
     * @param taskHistoryId      The based history id.
     * @param comment    The text of the comment.
     * @param userInfo The user who adds the comment.
     *
     * @ejb:interface-method
     */
    public void addComment(String jid, String taskHistoryId, String comment, BG_TUserInfo userInfo, float vpos, float hpos)
    throws FastTrackException
    {
        try {
            addCommentLocal(jid, TaskHistoryUtil.getLocalHome().findByPrimaryKey(taskHistoryId), comment, userInfo, vpos, hpos);
        } catch (Exception e) {
            getSessionContext().setRollbackOnly();
            throw FastTrackException.createException(jid, "Unable to add a coment to a task history.", e);
        }
    }

    /**
     * Adds a comment for an element on an task history.<br>
     * @param jid        The Job Identifier to attach to this task history.
     * @param taskHistoryId      The based history id.
     * @param elementId  The based element id.
     * @param comment    The text of the comment.
     * @param userInfo The user who adds the comment.
     *
     * @ejb:interface-method
     */
    public void addCommentToElement(String jid, String taskHistoryId, String elementId, String comment, BG_TUserInfo userInfo, float vpos, float hpos)
    throws FastTrackException
    {
        try {
            HistoryElement he = null;
            // Only the first matching element gets the comment. With no match he stays null and
            // addCommentLocal returns without doing anything.
            for (Iterator i=HistoryElementUtil.getLocalHome().findByElementIdHistoryId(elementId, taskHistoryId).iterator(); i.hasNext(); ) {
                he = (HistoryElement)i.next();
                break;
            }
            addCommentLocal(jid, he, comment, userInfo, vpos, hpos);
        } catch (Exception e) {
            getSessionContext().setRollbackOnly();
            throw FastTrackException.createException(jid, "Unable to add a coment to a task history.", e);
        }
    }


    /**
     * Adds a comment for an element on an task history.<br>
     * @param jid        The Job Identifier to attach to this task history.
     * @param taskHistoryId      The based history id.
     * @param elementId  The based element id.
     * @param comment    The text of the comment.
     * @param userInfo The user who adds the comment.
     * @param vpos The vertical position.
     * @param hpos The horizontal position.
     * @param date The date of the comment.
     *
     * @ejb:interface-method
     */
    public void addCommentToElement(String jid, String taskHistoryId, String elementId, String comment, BG_TUserInfo userInfo, float vpos, float hpos, Date date)
    throws FastTrackException
    {
        try {
            HistoryElement he = null;
            // Same first-match rule, but the caller's date is stored on the comment instead of the
            // current time.
            for (Iterator i=HistoryElementUtil.getLocalHome().findByElementIdHistoryId(elementId, taskHistoryId).iterator(); i.hasNext(); ) {
                he = (HistoryElement)i.next();
                break;
            }
            addCommentLocal(jid, he, comment, userInfo, vpos, hpos, date);
        } catch (Exception e) {
            getSessionContext().setRollbackOnly();
            throw FastTrackException.createException(jid, "Unable to add a coment to a task history.", e);
        }
    }

    /**
     * Returns a vector containing all the coments of a "TaskHistory".<br>
     * @param jid        The Job Identifier to attach to this task history.
     * @param taskHistoryId The task history id for which the comments are returned.
     * @return A hastable containing the keys : "TaskHistoryId", "UserId", "Text", "TimeStamp", "VPos", "HPos".<br>
     *
     * @ejb:interface-method
     */
    public Collection getComments(String jid, String taskHistoryId)
    throws FastTrackException
    {
        try {
            TaskHistory th = TaskHistoryUtil.getLocalHome().findByPrimaryKey(taskHistoryId);

            Vector v = new Vector();
            for (Iterator i=th.getTheTaskComment().iterator(); i.hasNext();) {
                TaskComment tc = (TaskComment)i.next();
                Hashtable comment = new Hashtable();
                comment.put("TaskHistoryId", th.getId());
                // Hashtable rejects null values, so Text and UserId are left out when null instead
                // of being stored.
                if (tc.getText() != null)   comment.put("Text", tc.getText());
                if (tc.getUserId() != null)   comment.put("UserId", tc.getUserId());
                comment.put("TimeStamp", tc.getTimeStamp());
                comment.put("VPos", new Float(tc.getVPos()));
                comment.put("HPos", new Float(tc.getHPos()));
                v.addElement(comment);
            }
            return v;
        } catch (Exception e) {
            throw FastTrackException.createException(jid, "Unable to retrieve comments for a task history.", e);
        }
    }

    /**
     * Returns the last coment of a "TaskHistory".<br>
     * @param jid        The Job Identifier to attach to this task history.
     * @param taskHistoryId The task history id for which the comments are returned.
     * @return A hastable containing the keys : "TaskHistoryId", "UserId", "Text", "TimeStamp", "VPos", "HPos".<br>
     *
     * @ejb:interface-method
     */
    public Hashtable getLastComment(String jid, String taskHistoryId)
    throws FastTrackException
    {
        try {
            TaskHistory th = TaskHistoryUtil.getLocalHome().findByPrimaryKey(taskHistoryId);

            TaskComment lastComment = null;
            for (Iterator i=th.getTheTaskComment().iterator(); i.hasNext();) {
                TaskComment tc = (TaskComment)i.next();
                // Only a strictly newer timestamp replaces the current pick, so among equal
                // timestamps the first one iterated is kept.
                if ((lastComment == null) || (lastComment.getTimeStamp().getTime() < tc.getTimeStamp().getTime()))
                    lastComment = tc;
            }
            // A history without comments gives null rather than an empty table.
            if (lastComment == null) return null;

            Hashtable comment = new Hashtable();
            comment.put("TaskHistoryId", th.getId());
            if (lastComment.getText() != null)   comment.put("Text", lastComment.getText());
            if (lastComment.getUserId() != null)   comment.put("UserId", lastComment.getUserId());
            comment.put("TimeStamp", lastComment.getTimeStamp());
            comment.put("VPos", new Float(lastComment.getVPos()));
            comment.put("HPos", new Float(lastComment.getHPos()));
            return comment;
        } catch (Exception e) {
            throw FastTrackException.createException(jid, "Unable to retrieve a last comment for a task history.", e);
        }
    }

    /**
     * Creates OR updates a "TaskHistory" with the given characteristics.<br>
     * @param jid        The Job Identifier to attach to this task history.
     * @param taskName   The name of the task.
     * @param taskId     The identifier of the task.
     * @param status     The status of the task.
     * @param userInfo   The user which runs the task.
     *
     * @ejb:interface-method
     */
    public TaskHistory addOrUpdateTaskLocal(String jid, String taskName, String taskId, int status, BG_TUserInfo userInfo)
    throws FastTrackException
    {
        try {
            // The task name is the lookup key. A missing history is created with the given status,
            // and an existing one only has its status updated.
            TaskHistory th = getTaskHistoryLocal(jid, taskName);
            if (th == null)
                th = addTaskLocal(jid, taskName, taskId, status, userInfo);
            else
                updateStatusLocal(jid, th, status);

            return th;
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(jid, "Unable to update task history.", e, getSessionContext());
        }
    }

    /**
     * Creates OR updates a "TaskHistory" with the given characteristics.<br>
     * @param jid        The Job Identifier to attach to this task history.
     * @param taskName   The name of the task.
     * @param taskId     The identifier of the task.
     * @param status     The status of the task.
     * @param userInfo   The user which runs the task.
     * @param elementIds The ids of elements to tie to a task history.
     * @param elementType The type of elements.
     *
     * @ejb:interface-method
     */
    public void addOrUpdateTaskLocal(String jid, String taskName, String taskId, int status, BG_TUserInfo userInfo, Collection elementIds, String elementType)
    throws FastTrackException
    {
        try {
           // An empty collection creates or updates nothing, not even the task history. A null
           // collection fails and rolls back.
           if (!elementIds.isEmpty())
           {
                TaskHistory theTH = getTaskHistoryLocal(jid, taskName);
                // A new history has no elements yet, so duplicates are not checked. An existing
                // one has its status updated before elements are added with the duplicate check.
                if (theTH == null)
                    addElementsLocal(jid, addTaskLocal(jid, taskName, taskId, status, userInfo), elementType, elementIds, false);
                else
                {
                    updateStatusLocal(jid, theTH, status);
                    addElementsLocal(jid, theTH, elementType, elementIds, true);
                }
            }
        }
       catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(jid, "Unable to update task history or its elements.", e, getSessionContext());
        }
    }

    /**
     * Creates "TaskHistory"es with the given characteristics.
     * This transaction tie element Ids to the task history.<br>
     * @param jid        The Job Identifier to attach to this task history.
     * @param taskName   The name of the task.
     * @param taskId     The identifier of the task.
     * @param status     The status of the task.
     * @param userInfo   The user which runs the task.<br>
     * @param elementIds The ids of elements to tie to a task history.
     * @param elementType The type of elements.
     *
     * @ejb:interface-method
     */
    public void addTaskLocal(String jid, String taskName, String taskId, int status, BG_TUserInfo userInfo, Collection elementIds, String elementType)
    throws FastTrackException
    {
        try {
           // This always creates a new history without looking for an existing one. An empty
           // collection creates nothing.
           if (!elementIds.isEmpty())
               addElementsLocal(jid, addTaskLocal(jid, taskName, taskId, status, userInfo), elementType, elementIds, false);
        }
       catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(jid, "Unable to update task history or its elements.", e, getSessionContext());
        }
    }


    public void ejbCreate()
    throws CreateException
    {
        try {
            // Both services are fetched once per bean instance. A failure makes bean creation
            // fail, carrying only the original message.
            iConfiguration = ConfigurationService.getService();
            iStatusRetriever = StatusRetrieverService.getService();
        } catch (Exception e) {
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

    public void setSessionContext(SessionContext ctx)
    {
        this.iSessionContext = ctx;
    }

    protected SessionContext getSessionContext()
    {
        return iSessionContext;
    }

}
