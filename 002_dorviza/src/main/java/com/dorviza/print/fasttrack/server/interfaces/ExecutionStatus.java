package com.dorviza.print.fasttrack.server.interfaces;

import java.util.Date;
import java.util.Hashtable;

/**
 * This object contains a status and an execution status.
 * Depending on the place in the actual chain either one or the other has been set.
 */
public class ExecutionStatus extends SingleStatus {
    /**
     * Every constructor overwrites this initial value.
     */
    private int iExecutionStatus = 11;
    private String iTaskName = null;

    /**
     * Create an execution status based on an execution status and a task name
     *
     * @param aTaskName        Name of the applicable task (if any)
     * @param aExecutionStatus Extra execution status.
     */
    public ExecutionStatus(String aTaskName, int aExecutionStatus) {
        iTaskName = aTaskName;
        iExecutionStatus = aExecutionStatus;
        setStatus(aTaskName, aExecutionStatus);
    }

    /**
     * Create an execution status based on a status and an execution status and a task name.
     *
     * @param aTaskName        Name of the applicable task (if any)
     * @param aExecutionStatus Extra execution status.
     * @param aId              Id identifying where this status is for (e.g. a JobId).
     */
    public ExecutionStatus(String aTaskName, int aExecutionStatus, String aId) {
        // Each constructor passes a status of 0 to SingleStatus, then calls setStatus with the
        // task name and execution status.
        super(0, aId);
        iTaskName = aTaskName;
        iExecutionStatus = aExecutionStatus;
        setStatus(aTaskName, aExecutionStatus);
    }

    /**
     * Create an execution status based on a status and an execution status and a task name.
     *
     * @param aTaskName        Name of the applicable task (if any)
     * @param aExecutionStatus Extra execution status.
     * @param aId              Id identifying where this status is for (e.g. a JobId).
     */
    public ExecutionStatus(String aTaskName, int aExecutionStatus, String aId, Date aDate) {
        super(0, aId, aDate);
        iTaskName = aTaskName;
        iExecutionStatus = aExecutionStatus;
        setStatus(aTaskName, aExecutionStatus);
    }

    /**
     * Create an execution status based on a status and an execution status and a task name.
     *
     * @param aTaskName        Name of the applicable task (if any)
     * @param aExecutionStatus Extra execution status.
     * @param aId              Id identifying where this status is for (e.g. a JobId).
     * @param aDate            Denotes when this status was set
     * @param aComment         A comment.
     */
    public ExecutionStatus(String aTaskName, int aExecutionStatus, String aId, Date aDate, String aComment) {
        super(0, aId, aDate, aComment);
        iTaskName = aTaskName;
        iExecutionStatus = aExecutionStatus;
        setStatus(aTaskName, aExecutionStatus);
    }

    /**
     * Create an execution status based on a status and an execution status and a task name.
     *
     * @param aTaskName        Name of the applicable task (if any)
     * @param aExecutionStatus Extra execution status.
     * @param aId              Id identifying where this status is for (e.g. a JobId).
     * @param aDate            Denotes when this status was set
     * @param aComment         A comment.
     */
    public ExecutionStatus(String aTaskName, int aExecutionStatus, String aId, Date aDate, String aComment, String aDetail) {
        // aDetail is handed to SingleStatus only; this class keeps no copy of it.
        super(0, aId, aDate, aComment, aDetail);
        iTaskName = aTaskName;
        iExecutionStatus = aExecutionStatus;
        setStatus(aTaskName, aExecutionStatus);
    }

    /**
     * Create an execution status based on a status and an execution status and a task name.
     *
     * @param aTaskName        Name of the applicable task (if any)
     * @param aExecutionStatus Extra execution status.
     * @param aDate            Denotes when this status was set
     * @param aId              Id identifying where this status is for (e.g. a JobId).
     */
    public ExecutionStatus(String aTaskName, int aExecutionStatus, Date aDate, String aId) {
        // Date comes before id here, unlike the (id, date) overload. Swapping the arguments
        // selects the other constructor.
        super(0, aDate, aId);
        iTaskName = aTaskName;
        iExecutionStatus = aExecutionStatus;
        setStatus(aTaskName, aExecutionStatus);
    }

    /**
     * Get the extra execution status (if any) of this status
     *
     * @return The extra execution status.
     */
    public int getExecutionStatus() {
        return iExecutionStatus;
    }

    /**
     * Get the task name related with this status (if applicable).
     *
     * @return The task name (optional).
     */
    public String getTaskName() {
        return iTaskName;
    }

    /**
     * Fields that are null are left out of the text.
     */
    public String toString() {
        return ("ExecutionStatus{" +
                "status=" + getStatus() +
                ", executionStatus=" + getExecutionStatus() +
                (getTaskName() == null ? "" : ", taskName=" + getTaskName()) +
                (getDate() == null ? "" : ", date=" + getDate()) +
                (getTaskId() == null ? "" : ", taskId=" + getTaskId()) +
                (getComment() == null ? "" : ", comment=" + getComment()) +
                "}");
    }

    /**
     * The new instance is built from the task name, execution status, task id, date, comment and
     * detail (the user id SingleStatus keeps).
     */
    public Object clone() {
        return new ExecutionStatus(iTaskName, iExecutionStatus,
                getTaskId(),
                getDate(),
                getComment(),
                getUserId());
    }

    /**
     * Extends the parent's table. TaskName is added only when set because Hashtable rejects null
     * values; ExecutionStatus is boxed as an Integer.
     */
    public Object toBG() {
        // add execution status and task name to hashtable
        Hashtable s = (Hashtable) super.toBG();
        if (getTaskName() != null) s.put("TaskName", getTaskName());
        s.put("ExecutionStatus", new Integer(getExecutionStatus()));
        return s;
    }
}
