/*
 * Represents one status value together with its task id, date, comment and user id, and supplies
 * the ordering and conversion rules used when statuses are merged. Three orderings exist:
 * compareTo ranks by summary weight, max by raw integer value and maxApproval by approval weight,
 * while laterOrMax and laterOrMaxApproval let a later date win first. executionStatus2Status maps
 * a view name and a task exit code to a status value, and status2task maps a status back to its
 * view name. As a leaf Status it answers getStatus(int) with itself and derives its type from
 * whether its value is an approval status.
 */
package com.dorviza.print.fasttrack.server.interfaces;

import java.io.Serializable;
import java.util.Date;
import java.util.Hashtable;

public class SingleStatus extends Status implements Serializable, Comparable
{

    /**
     * Raw status value. It directly indexes the weight tables in compareTo and maxApproval, so it
     * must stay within their bounds.
     */
    private int iStatus = 0;

    private String iTaskId = null;

    private Date iDate = null;

    private String iComment = null;

    private String iUserId = null;

    public SingleStatus()
    {

    }

    public SingleStatus(int aStatus)
    {
        iStatus = aStatus;
    }

    public SingleStatus(int aStatus, String aTaskId)
    {
        iStatus = aStatus;
        iTaskId = aTaskId;
    }

    public SingleStatus(int aStatus, String aTaskId, Date aDate)
    {
        iStatus = aStatus;
        iTaskId = aTaskId;
        iDate = aDate;
    }

    public SingleStatus(int aStatus, String aTaskId, Date aDate, String aComment)
    {
        iStatus = aStatus;
        iTaskId = aTaskId;
        iDate = aDate;
        iComment = aComment;
    }

    public SingleStatus(int aStatus, Date aDate, String aComment)
    {
        iStatus = aStatus;
        iDate = aDate;
        iComment = aComment;
    }

    public SingleStatus(int aStatus, String aTaskId, Date aDate, String aComment, String aUserId)
    {
        iStatus = aStatus;
        iTaskId = aTaskId;
        iDate = aDate;
        iComment = aComment;
        iUserId = aUserId;
    }
    
    public SingleStatus(int aStatus, Date aDate, String aComment, String aUserId)
    {
        iStatus = aStatus;
        iDate = aDate;
        iComment = aComment;
        iUserId = aUserId;
    }
    
    @Override
    public int getStatus()
    {
        return iStatus;
    }

    @Override
    public String getTaskId()
    {
        return iTaskId;
    }

    @Override
    public Date getDate()
    {
        return iDate;
    }

    @Override
    public String getComment()
    {
        return iComment;
    }

    public void setStatus(int aStatus)
    {
        iStatus = aStatus;
    }
    
    public void setStatus(String iTaskName, int aExecExitCode)
    {
        iStatus = executionStatus2Status(iTaskName, aExecExitCode);
    }
    
    public void setUserId(String aUserId)
    {
        iUserId = aUserId;
    }
    
    @Override
    public String getUserId()
    {
        return iUserId;
    }
    
    /**
     * Ranks by FastTrackConstants.STATUS_SUMMARY_WEIGHT rather than by raw value, after a shortcut
     * that returns 0 for equal values. A null or non-SingleStatus argument is compared as a
     * default status with value 0. Two different values with the same weight also compare as 0.
     */
    @Override
    public int compareTo(Object aStatus)
    {
        SingleStatus aSingleStatus = aStatus!=null && aStatus instanceof SingleStatus ? (SingleStatus)aStatus : new SingleStatus();
        
        if (aSingleStatus.getStatus() == getStatus()) return 0;
        
        int l1 = FastTrackConstants.STATUS_SUMMARY_WEIGHT[getStatus()];
        int l2 = FastTrackConstants.STATUS_SUMMARY_WEIGHT[aSingleStatus.getStatus()];

        return l1<l2 ? -1 : (l1==l2 ? 0 : 1);
    }

    /**
     * Return the later status. But if the dates are equal or missing, return the status with the 
     * highest rank.
     */
    public static SingleStatus laterOrMax(SingleStatus aStatus1, SingleStatus aStatus2)
    {
        int lDatesMark;
        // Short-circuit evaluation lets the assignment to lDatesMark run only after both statuses
        // and both dates are known to be non-null, so the else branch always sees a computed
        // comparison. Example: dates at 100 and 200 ms return the second status, while equal dates
        // fall back to max.
        if (aStatus1 == null || aStatus2 == null || aStatus1.getDate()==null || aStatus2.getDate()==null 
                || (lDatesMark = aStatus1.getDate().compareTo(aStatus2.getDate())) == 0)
            return max(aStatus1, aStatus2);
        else 
            return lDatesMark < 0 ? aStatus2 : aStatus1;
    }

    /**
     * Return the status with the highest status value.
     * For approval statuses use {@link #maxApproval(SingleStatus,SingleStatus)} since the order of approval status
     * is not equal to the status order. 
     */
    public static SingleStatus max(SingleStatus aStatus1, SingleStatus aStatus2)
    {
        // On equal values the first argument is returned. With one null the other argument is
        // returned, and two nulls give null.
        return aStatus1 == null ? aStatus2 : (aStatus2 == null ? aStatus1 : 
            aStatus1.getStatus() < aStatus2.getStatus() ? aStatus2 : aStatus1);
    }

    /**
     * Uses the same date rule as laterOrMax, but the fallback compares approval weights through
     * maxApproval.
     */
    public static SingleStatus laterOrMaxApproval(SingleStatus aStatus1, SingleStatus aStatus2)
    {
        int lDatesMark;
        if (aStatus1 == null || aStatus2 == null || aStatus1.getDate()==null || aStatus2.getDate()==null 
                || (lDatesMark = aStatus1.getDate().compareTo(aStatus2.getDate())) == 0)
                return maxApproval(aStatus1, aStatus2);
        else 
            return lDatesMark < 0 ? aStatus2 : aStatus1;
    }
    
    public static SingleStatus maxApproval(SingleStatus aStatus1, SingleStatus aStatus2)
    {
        // Compares APPROVAL_STATUS_WEIGHT entries indexed by the raw values; ties keep the first
        // argument.
        return aStatus1 == null ? aStatus2 : (aStatus2 == null ? aStatus1 : 
            FastTrackConstants.APPROVAL_STATUS_WEIGHT[aStatus1.getStatus()]
            < FastTrackConstants.APPROVAL_STATUS_WEIGHT[aStatus2.getStatus()] ? aStatus2 : aStatus1);
    }
    
    @Override
    public boolean equals(Object aObj)
    {
        // Equality looks only at the status value and ignores task id, date, comment and user id.
        return aObj != null && aObj instanceof SingleStatus ? ((SingleStatus)aObj).getStatus() == getStatus() : false;
    }

    public static int executionStatus2Status(String viewName, int execStatus)
    {
        return executionStatus2Status(viewName, execStatus, false);
    }
    
    /** Switches approval statuses between their imposition and non-imposition variants.
     */
    public void setIsImposition(boolean isImposition)
    {
        // Each check rewrites an approval value, OK in the first check and running in the second,
        // to the imposition or plain variant chosen by the flag. Any other value is left
        // unchanged.
        if (iStatus == FastTrackConstants.STATUS_IMPOSEPROOF_APPROVAL_OK || iStatus == FastTrackConstants.STATUS_APPROVAL_OK) 
            iStatus = isImposition ? FastTrackConstants.STATUS_IMPOSEPROOF_APPROVAL_OK : FastTrackConstants.STATUS_APPROVAL_OK;
        if (iStatus == FastTrackConstants.STATUS_IMPOSE_APPROVAL_RUNNING || iStatus == FastTrackConstants.STATUS_APPROVAL_RUNNING) 
            iStatus = isImposition ? FastTrackConstants.STATUS_IMPOSE_APPROVAL_RUNNING : FastTrackConstants.STATUS_APPROVAL_RUNNING;
    }

    /** Maps a view name and an execution exit code to a status value.
     */
    public static int executionStatus2Status(String viewName, int execStatus, boolean isImposition)
    {
        // Any negative exit code means no status, whatever the view name. For other codes viewName
        // must be non-null, since equals is called on it.
        if (execStatus < 0)
        {
            return FastTrackConstants.STATUS_NO_STATUS;
        }
        // Only the approval view distinguishes an imposition variant, and only for the OK and
        // running codes.
        if (viewName.equals("Approval"))
        {
            switch (execStatus)
            {
            case FastTrackConstants.TASK_STATUS_OK:
                return isImposition ? FastTrackConstants.STATUS_IMPOSEPROOF_APPROVAL_OK : FastTrackConstants.STATUS_APPROVAL_OK;
            case FastTrackConstants.TASK_STATUS_WARNING:
                return FastTrackConstants.STATUS_APPROVAL_WARNING;
            // A chain failure is reported the same way as an error, and an unrecognized code in
            // any view also maps to that view's error status.
            case FastTrackConstants.TASK_STATUS_CHAINFAILED:
            case FastTrackConstants.TASK_STATUS_ERROR:
                return FastTrackConstants.STATUS_APPROVAL_ERROR;
            case FastTrackConstants.TASK_STATUS_RUNNING:
                return isImposition ? FastTrackConstants.STATUS_IMPOSE_APPROVAL_RUNNING : FastTrackConstants.STATUS_APPROVAL_RUNNING;
            default:
                return FastTrackConstants.STATUS_APPROVAL_ERROR; // uknown error
            }
        }
        else if (viewName.equals("Normalize"))
        {
            switch (execStatus)
            {
            case FastTrackConstants.TASK_STATUS_OK:
                return FastTrackConstants.STATUS_NORMALIZE_OK;
            case FastTrackConstants.TASK_STATUS_WARNING:
                return FastTrackConstants.STATUS_NORMALIZE_WARNING;
            case FastTrackConstants.TASK_STATUS_CHAINFAILED:
            case FastTrackConstants.TASK_STATUS_ERROR:
                return FastTrackConstants.STATUS_NORMALIZE_ERROR;
            case FastTrackConstants.TASK_STATUS_RUNNING:
                return FastTrackConstants.STATUS_NORMALIZE_RUNNING;
            default:
                return FastTrackConstants.STATUS_NORMALIZE_ERROR; // uknown error
            }
        }
        else if (viewName.equals("Preflight"))
        {
            switch (execStatus)
            {
            case FastTrackConstants.TASK_STATUS_OK:
                return FastTrackConstants.STATUS_PREFLIGHT_OK;
            case FastTrackConstants.TASK_STATUS_WARNING:
                return FastTrackConstants.STATUS_PREFLIGHT_WARNING;
            case FastTrackConstants.TASK_STATUS_CHAINFAILED:
            case FastTrackConstants.TASK_STATUS_ERROR:
                return FastTrackConstants.STATUS_PREFLIGHT_ERROR;
            case FastTrackConstants.TASK_STATUS_RUNNING:
                return FastTrackConstants.STATUS_PREFLIGHT_RUNNING;
            default:
                return FastTrackConstants.STATUS_PREFLIGHT_ERROR; // uknown error
            }
        }
        else if (viewName.equals("Proof"))
        {
            switch (execStatus)
            {
            case FastTrackConstants.TASK_STATUS_OK:
                return FastTrackConstants.STATUS_PROOF_OK;
            case FastTrackConstants.TASK_STATUS_WARNING:
                return FastTrackConstants.STATUS_PROOF_WARNING;
            case FastTrackConstants.TASK_STATUS_CHAINFAILED:
            case FastTrackConstants.TASK_STATUS_ERROR:
                return FastTrackConstants.STATUS_PROOF_ERROR;
            case FastTrackConstants.TASK_STATUS_RUNNING:
                return FastTrackConstants.STATUS_PROOF_RUNNING;
            default:
                return FastTrackConstants.STATUS_PROOF_ERROR; // uknown error
            }
        }
        else if (viewName.equals("Task"))
        {
            switch (execStatus)
            {
            case FastTrackConstants.TASK_STATUS_OK:
                return FastTrackConstants.STATUS_TASK_OK;
            case FastTrackConstants.TASK_STATUS_WARNING:
                return FastTrackConstants.STATUS_TASK_WARNING;
            case FastTrackConstants.TASK_STATUS_CHAINFAILED:
            case FastTrackConstants.TASK_STATUS_ERROR:
                return FastTrackConstants.STATUS_TASK_ERROR;
            case FastTrackConstants.TASK_STATUS_RUNNING:
                return FastTrackConstants.STATUS_TASK_RUNNING;
            default:
                return FastTrackConstants.STATUS_TASK_ERROR; // uknown error
            }
        }
        else if (viewName.equals("Rip"))
        {
            switch (execStatus)
            {
            case FastTrackConstants.TASK_STATUS_OK:
                return FastTrackConstants.STATUS_RIP_OK;
            case FastTrackConstants.TASK_STATUS_WARNING:
                return FastTrackConstants.STATUS_RIP_WARNING;
            case FastTrackConstants.TASK_STATUS_CHAINFAILED:
            case FastTrackConstants.TASK_STATUS_ERROR:
                return FastTrackConstants.STATUS_RIP_ERROR;
            case FastTrackConstants.TASK_STATUS_RUNNING:
                return FastTrackConstants.STATUS_RIP_RUNNING;
            default:
                return FastTrackConstants.STATUS_RIP_ERROR; // uknown error
            }
        }
        else if (viewName.equals("Expose"))
        {
            switch (execStatus)
            {
            case FastTrackConstants.TASK_STATUS_OK:
                return FastTrackConstants.STATUS_EXPOSE_OK;
            case FastTrackConstants.TASK_STATUS_WARNING:
                return FastTrackConstants.STATUS_EXPOSE_WARNING;
            case FastTrackConstants.TASK_STATUS_CHAINFAILED:
            case FastTrackConstants.TASK_STATUS_ERROR:
                return FastTrackConstants.STATUS_EXPOSE_ERROR;
            case FastTrackConstants.TASK_STATUS_RUNNING:
                return FastTrackConstants.STATUS_EXPOSE_RUNNING;
            default:
                return FastTrackConstants.STATUS_EXPOSE_ERROR; // uknown error
            }
        }
        else
        {
            // Any view name not matched above uses the same mapping as the Task view.
            switch (execStatus)
            {
            case FastTrackConstants.TASK_STATUS_OK:
                return FastTrackConstants.STATUS_TASK_OK;
            case FastTrackConstants.TASK_STATUS_WARNING:
                return FastTrackConstants.STATUS_TASK_WARNING;
            case FastTrackConstants.TASK_STATUS_CHAINFAILED:
            case FastTrackConstants.TASK_STATUS_ERROR:
                return FastTrackConstants.STATUS_TASK_ERROR;
            case FastTrackConstants.TASK_STATUS_RUNNING:
                return FastTrackConstants.STATUS_TASK_RUNNING;
            default:
                return FastTrackConstants.STATUS_TASK_ERROR; // uknown error
            }
        }
    }

    public static String status2task(int iStatus)
    {
        // Returns the view name whose statuses include the value, using the same names that
        // executionStatus2Status accepts. The last group of statuses and any value not listed
        // return null.
        switch (iStatus)
        {
            case FastTrackConstants.STATUS_IMPOSEPROOF_APPROVAL_OK:
            case FastTrackConstants.STATUS_APPROVAL_OK:
            case FastTrackConstants.STATUS_APPROVAL_WARNING:
            case FastTrackConstants.STATUS_APPROVAL_ERROR:
            case FastTrackConstants.STATUS_IMPOSE_APPROVAL_RUNNING:
            case FastTrackConstants.STATUS_APPROVAL_RUNNING:
                return "Approval";
            case FastTrackConstants.STATUS_NORMALIZE_OK:
            case FastTrackConstants.STATUS_NORMALIZE_WARNING:
            case FastTrackConstants.STATUS_NORMALIZE_RUNNING:
            case FastTrackConstants.STATUS_NORMALIZE_ERROR:
                return "Normalize";
            case FastTrackConstants.STATUS_PREFLIGHT_OK:
            case FastTrackConstants.STATUS_PREFLIGHT_WARNING:
            case FastTrackConstants.STATUS_PREFLIGHT_RUNNING:
            case FastTrackConstants.STATUS_PREFLIGHT_ERROR:
                return "Preflight";
            case FastTrackConstants.STATUS_PROOF_WARNING:
            case FastTrackConstants.STATUS_PROOF_OK:
            case FastTrackConstants.STATUS_PROOF_RUNNING:
            case FastTrackConstants.STATUS_PROOF_ERROR:
                return "Proof";
            case FastTrackConstants.STATUS_TASK_OK:
            case FastTrackConstants.STATUS_TASK_WARNING:
            case FastTrackConstants.STATUS_TASK_ERROR:
            case FastTrackConstants.STATUS_TASK_RUNNING:
                return "Task";
            case FastTrackConstants.STATUS_RIP_WARNING:
            case FastTrackConstants.STATUS_RIP_OK:
            case FastTrackConstants.STATUS_RIP_RUNNING:
            case FastTrackConstants.STATUS_RIP_ERROR:
                return "Rip";
            case FastTrackConstants.STATUS_EXPOSE_WARNING:
            case FastTrackConstants.STATUS_EXPOSE_OK:
            case FastTrackConstants.STATUS_EXPOSE_ERROR:
            case FastTrackConstants.STATUS_EXPOSE_RUNNING:
                return "Expose";
            case FastTrackConstants.STATUS_PLATE_NOT_AVAILABLE:
            case FastTrackConstants.STATUS_PAGE_BLANK:
            case FastTrackConstants.STATUS_WAITING_FOR_RETRIEVAL:
            case FastTrackConstants.STATUS_NO_STATUS:
            case FastTrackConstants.STATUS_PAGESLOT_EMPTY:
            case FastTrackConstants.STATUS_FILE_MISSING:
                //status stands alone
                return null;
        }
        return null;
    }
    
    /**
     * @return Returns the string representation of this SingleStatus.
     */
    @Override
    public String toString()
    {
        // Fields that are null are left out, and the user id is never printed.
        return "SingleStatus{status=" + getStatus() + 
        (getDate()==null?"":", date="+getDate()) + 
        (getTaskId()==null?"":", taskId="+getTaskId()) + 
        (getComment()==null?"":", comment="+getComment()) + "}";
    }
    
    /**
     * A leaf holds only itself, so every type index returns this object.
     */
    @Override
    public Status getStatus(int aStatus)
    {
        return this;
    }

    @Override
    public Status combine(Status aStatus)
    {
        // Returns the higher-ranked status by summary weight, and on a tie the argument is
        // returned. Example: equal weights return aStatus, not this.
        return compareTo(aStatus) <= 0 ? aStatus : this;
    }

    @Override 
    public int getStatusType() 
    {
        // Decides which slot of a MultipleStatus this status occupies when it is routed by
        // MultipleStatus.setStatus(SingleStatus).
        return SingleStatus.isApproval(iStatus) ? TYPE_APPROVAL : TYPE_NORMAL;
    }

    @Override
    public boolean isLeaf()
    {
        return true;
    }

    /**
     * A leaf exposes no type list, and hasStatusOfType reports no sub-status of any type.
     */
    @Override
    public int[] getStatusTypes()
    {
        return null;
    }
    
    @Override
    public boolean hasStatusOfType(int aType) {
        return false;
    }

    public Object clone()
    {
        // Builds a fresh instance from status, task id, date and comment. The user id is not
        // copied, and the Date object is shared with the original.
        return new SingleStatus(iStatus, iTaskId, iDate, iComment);
    }

    public Object toBG()
    {
        // Hashtable rejects null values, so date, comment and task id are added only when present,
        // while status and type are always stored as Integer objects; the user id is not included.
        Hashtable lHashtable = new Hashtable();
        lHashtable.put("Status", new Integer(getStatus()));
        lHashtable.put("Type", new Integer(getStatusType()));
        if (getDate()!=null) lHashtable.put("Date", getDate());
        if (getComment()!=null) lHashtable.put("Comment", getComment());
        if (getTaskId()!=null) lHashtable.put("TaskId", getTaskId());
        return lHashtable;
    }    
    
}
