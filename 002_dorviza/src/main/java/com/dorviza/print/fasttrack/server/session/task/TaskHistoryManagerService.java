package com.dorviza.print.fasttrack.server.session.task;

import com.barco.bg.core.server.bgtypes.BG_TUserInfo;
import com.dorviza.print.fasttrack.server.entity.TaskHistory;
import com.dorviza.print.fasttrack.server.interfaces.ExecutionStatus;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.Status;

import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 *         Task history manager
 */
public interface TaskHistoryManagerService extends javax.ejb.EJBObject
{
	/**
	 * The remote variant returns a String, while the local interface's addTaskLocal with the same
	 * parameters returns the TaskHistory entity itself.
	 */
	public String addTask(String jobId, String taskType, String deviceType, int jobStatus, BG_TUserInfo user)
		throws FastTrackException,
					 java.rmi.RemoteException;

	public String getTaskName(String jobId, String taskId)
		throws FastTrackException,
					 java.rmi.RemoteException;

	public void setTaskName(String jobId, String taskId, String taskName)
		throws FastTrackException,
					 java.rmi.RemoteException;

	public void addElement(String jobId, String taskId, String elementType, String elementId)
		throws FastTrackException,
					 java.rmi.RemoteException;

	/**
	 * The result is a raw Vector, so callers must cast each entry themselves.
	 */
	public Vector getElementsOfTaskAndType(String jobId, String taskId, String elementType)
								 throws FastTrackException,
													java.rmi.RemoteException;

	/**
	 * Adds a collection of element ids of the same type. has only to be used in case of tasks.
	 * @param taskId
	 * @param elementType
	 */
	public void addElements(String jobId, String taskId, String elementType, Collection elementIds)
		throws FastTrackException,
					 java.rmi.RemoteException;

	/**
	 * This overload updates the whole task; the overload taking an elementId updates the status of
	 * one element only.
	 */
	public void updateStatus(String jobId, String taskId, int jobStatus)
		throws FastTrackException,
					 java.rmi.RemoteException;

	/**
	 * A given task has an element id assigned to it. Still execution status for that element. (e.g. because of preflight).
	 */
	public void updateStatus(String jobId, String taskId, String elementId, int jobStatus)
		throws FastTrackException,
					 java.rmi.RemoteException;

	/**
	 * This is the only getTaskHistoryLocal on the remote interface; the local interface also has
	 * an overload without elementIds.
	 */
	public TaskHistory getTaskHistoryLocal(String jobId, String taskId, Collection elementIds)
		throws FastTrackException,
					 java.rmi.RemoteException;

	public ExecutionStatus getExecutionStatus(String jobId, String taskId)
		throws FastTrackException,
					 java.rmi.RemoteException;

	/**
	 * Takes a task name (null for all tasks), not a task id, after the jobId. A null maxAge sets no
	 * date limit.
	 */
	public ExecutionStatus getLastExecutionStatus(String jobId, String taskName, String elementId, Date maxAge)
		throws FastTrackException,
					 java.rmi.RemoteException;

	/**
	 * Takes the same arguments as getLastExecutionStatus.
	 */
	public ExecutionStatus getWorstExecutionStatus(String jobId, String taskName, String elementId, Date maxAge)
		throws FastTrackException,
					 java.rmi.RemoteException;

	public Date getTimeStamp(String jobId, String taskId)
		throws FastTrackException,
					 java.rmi.RemoteException;

	/**
	 * The elementId overload narrows the timestamp lookup to one element of the task.
	 */
	public Date getTimeStamp(String jobId, String taskId, String elementId)
		throws FastTrackException,
					 java.rmi.RemoteException;

	/**
	 * Removes the history of the given job
	 * @param jobId the job Id
	 */
	public void removeHistoryForJob(String jobId)
		throws FastTrackException,
					 java.rmi.RemoteException;

	/**
	 * Removes the given tasks from the given job
	 * @param jobId the job Id
	 * @param taskIds the task ids
	 */
	public void removeTasks(String jobId, Collection taskIds, boolean overrule)
		throws FastTrackException,
					 java.rmi.RemoteException;

	/**
	 * Same as the overload above, but with an added elementType.
	 */
	public void removeTasks(String jobId, String elementType, Collection taskIds, boolean overrule)
		throws FastTrackException,
					 java.rmi.RemoteException;

	/**
	 * Removes the history of the given tasks from the given job
	 * @param jobId the job Id
	 * @param taskIds the task ids
	 */
	public void removeHistory(String jobId, Collection taskIds)
		throws FastTrackException,
					 java.rmi.RemoteException;

	/**
	 * removeHistory(String, String) and removeHistory(String, Collection) differ only in the
	 * second parameter's type. Passing a single id as a String selects this one.
	 */
	public void removeHistory(String jobId, String elementId)
		throws FastTrackException,
					 java.rmi.RemoteException;

	/**
	 * The order here is jobId, elementId, taskId, so elementId comes before taskId.
	 */
	public void removeHistory(String jobId, String elementId, String taskId)
		throws FastTrackException,
					 java.rmi.RemoteException;

	/**
	 * Takes jobId, then the id of the element. The dateRange is passed as an array of Dates.
	 */
	public Status computeStatusOnProofFileSet(String jobId, String elementId, java.util.Date[] dateRange)
		throws FastTrackException,
					 java.rmi.RemoteException;

	public Status computeStatusOnExposedPlate(String jobId, String elementId, java.util.Date[] dateRange)
		throws FastTrackException,
					 java.rmi.RemoteException;

	public Status computeStatusOnPage(String jobId, String elementId, java.util.Date[] dateRange)
		throws FastTrackException,
					 java.rmi.RemoteException;

	public Status computeStatusOnPageSlotLayer(String jobId, String elementId, java.util.Date[] dateRange)
		throws FastTrackException,
					 java.rmi.RemoteException;

	/**
	 * Takes the same arguments as the computeStatusOn methods.
	 */
	public Status computeStatus(String jobId, String elementId, java.util.Date[] dateRange)
		throws FastTrackException,
					 java.rmi.RemoteException;

	public void addComment(String jobId, String elementId, String comment, BG_TUserInfo user, float x, float y) throws FastTrackException, java.rmi.RemoteException;

	/**
	 * This overload takes no comment text, unlike addComment.
	 */
	public void addCommentToElement(String jobId, String taskId, String elementType, String elementId, BG_TUserInfo user,
		float x, float y) throws FastTrackException,
					 java.rmi.RemoteException;

	/**
	 * Same as the overload above, plus an explicit commentDate.
	 */
	public void addCommentToElement(String jobId, String taskId, String elementType, String elementId, BG_TUserInfo user,
		float x, float y, Date commentDate) throws FastTrackException,
					 java.rmi.RemoteException;

	public Collection getComments(String jobId, String topicId) throws FastTrackException, java.rmi.RemoteException;

	/**
	 * The result is a raw Hashtable, so callers must cast keys and values themselves.
	 */
	public Hashtable getLastComment(String jobId, String elementId) throws FastTrackException, java.rmi.RemoteException;
}
