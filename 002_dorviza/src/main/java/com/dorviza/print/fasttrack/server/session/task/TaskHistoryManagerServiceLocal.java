package com.dorviza.print.fasttrack.server.session.task;

import com.barco.bg.core.server.bgtypes.BG_TUserInfo;
import com.dorviza.print.fasttrack.server.entity.HistoryElement;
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
public interface TaskHistoryManagerServiceLocal extends javax.ejb.EJBLocalObject {
	/**
	 * Returns the TaskHistory entity. addTask below has the same parameters but returns a String.
	 */
	TaskHistory addTaskLocal(String jobId, String taskType, String deviceType, int jobStatus, BG_TUserInfo user) throws FastTrackException;

	String addTask(String jobId, String taskType, String deviceType, int jobStatus, BG_TUserInfo user) throws FastTrackException;

	String getTaskName(String jobId, String taskId) throws FastTrackException;

	void setTaskName(String jobId, String taskId, String taskName) throws FastTrackException;

	void addElement(String jobId, String taskId, String elementType, String elementId) throws FastTrackException;

	Vector getElementsOfTaskAndType(String jobId, String taskId, String elementType) throws FastTrackException;

	/**
	 * Takes the TaskHistory entity instead of a task id. The createEntries flag does not exist on
	 * addElements.
	 */
	void addElementsLocal(String jobId, TaskHistory taskHistory, String elementType, Collection elementIds, boolean createEntries) throws FastTrackException;

	void addElements(String jobId, String taskId, String elementType, Collection elementIds) throws FastTrackException;

	/**
	 * Takes the TaskHistory entity instead of a task id, unlike the updateStatus overloads below.
	 */
	void updateStatusLocal(String jobId, TaskHistory taskHistory, int jobStatus) throws FastTrackException;

	void updateStatus(String jobId, String taskId, int jobStatus) throws FastTrackException;

	void updateStatus(String jobId, String taskId, String elementId, int jobStatus) throws FastTrackException;

	/**
	 * This overload without elementIds exists only on the local interface.
	 */
	TaskHistory getTaskHistoryLocal(String jobId, String taskId) throws FastTrackException;

	TaskHistory getTaskHistoryLocal(String jobId, String taskId, Collection elementIds) throws FastTrackException;

	ExecutionStatus getExecutionStatus(String jobId, String taskId) throws FastTrackException;

	/**
	 * Takes a task name (null for all tasks), not a task id, after the jobId. A null maxAge sets no
	 * date limit.
	 */
	ExecutionStatus getLastExecutionStatus(String jobId, String taskName, String elementId, Date maxAge) throws FastTrackException;

	ExecutionStatus getWorstExecutionStatus(String jobId, String taskName, String elementId, Date maxAge) throws FastTrackException;

	Date getTimeStamp(String jobId, String taskId) throws FastTrackException;

	Date getTimeStamp(String jobId, String taskId, String elementId) throws FastTrackException;

	void removeHistoryForJob(String jobId) throws FastTrackException;

	/**
	 * Removes one TaskHistory entity, while removeTasks takes a Collection of ids.
	 */
	void removeTaskLocal(String jobId, TaskHistory taskHistory, boolean overrule) throws FastTrackException;

	void removeTasks(String jobId, Collection taskIds, boolean overrule) throws FastTrackException;

	void removeTasks(String jobId, String elementType, Collection taskIds, boolean overrule) throws FastTrackException;

	/**
	 * The remote interface names this Collection taskIds. Arguments bind by position, so the name
	 * does not change which method is called.
	 */
	void removeHistory(String jobId, Collection elementIds) throws FastTrackException;

	void removeHistory(String jobId, String elementId) throws FastTrackException;

	/**
	 * The order is jobId, elementId, taskId.
	 */
	void removeHistory(String jobId, String elementId, String taskId) throws FastTrackException;

	/**
	 * The computeStatusOn methods all take jobId, then the id of the element.
	 */
	Status computeStatusOnProofFileSet(String jobId, String elementId, java.util.Date[] dateRange) throws FastTrackException;

	Status computeStatusOnExposedPlate(String jobId, String elementId, java.util.Date[] dateRange) throws FastTrackException;

	Status computeStatusOnPage(String jobId, String elementId, java.util.Date[] dateRange) throws FastTrackException;

	Status computeStatusOnPageSlotLayer(String jobId, String elementId, java.util.Date[] dateRange) throws FastTrackException;

	/**
	 * Takes the same arguments as the computeStatusOn methods.
	 */
	Status computeStatus(String jobId, String elementId, java.util.Date[] dateRange) throws FastTrackException;

	/**
	 * The addCommentLocal overloads are chosen by the type of the second parameter, TaskHistory or
	 * HistoryElement. For HistoryElement, a commentDate may also be passed.
	 */
	void addCommentLocal(String jobId, TaskHistory taskHistory, String comment, BG_TUserInfo user, float x, float y) throws FastTrackException;

	void addCommentLocal(String jobId, HistoryElement historyDetail, String comment, BG_TUserInfo user, float x, float y, java.util.Date commentDate) throws FastTrackException;

	void addCommentLocal(String jobId, HistoryElement historyDetail, String comment, BG_TUserInfo user, float x, float y) throws FastTrackException;

	/**
	 * The remote interface names the second parameter elementId, not topicId. Both are Strings in
	 * the same position.
	 */
	void addComment(String jobId, String topicId, String comment, BG_TUserInfo user, float x, float y) throws FastTrackException;

	void addCommentToElement(String jobId, String taskId, String elementType, String elementId, BG_TUserInfo user, float x, float y) throws FastTrackException;

	void addCommentToElement(String jobId, String taskId, String elementType, String elementId, BG_TUserInfo user, float x, float y, Date commentDate) throws FastTrackException;

	Collection getComments(String jobId, String topicId) throws FastTrackException;

	Hashtable getLastComment(String jobId, String elementId) throws FastTrackException;

	/**
	 * Adds a status task execution status
	 * If there is already execution history for this task,
	 * the status IS UPDATED.
	 * @param status
	 * @throws FastTrackException
	 */
	TaskHistory addOrUpdateTaskLocal(String jobId, String taskType, String deviceType, int status,
																   BG_TUserInfo user) throws FastTrackException;

	/**
	 * Adds or update a task execution status for some elements
	 * See for more details the add(s) / update(s) methods.
	 * @param jobId
	 * @param taskType
	 * @param deviceType
	 * @param status
	 * @param user
	 * @param elementIds
	 * @param elementType
	 * @throws FastTrackException
	 */
	void addOrUpdateTaskLocal(String jobId, String taskType, String deviceType, int status,
													BG_TUserInfo user, Collection elementIds, String elementType) throws FastTrackException;

	/**
	 * Adds a status task execution status. There should not be an earlier history entry with similar state,
	 * but this is not checked! Use with care.
	 * @param status
	 * @throws FastTrackException
	 */
	void addTaskLocal(String jobId, String taskType, String deviceType, int status,
										BG_TUserInfo user, Collection elementIds, String elementType) throws FastTrackException;
}
