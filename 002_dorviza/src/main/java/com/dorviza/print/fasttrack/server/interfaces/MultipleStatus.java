/*
 * Holds one SingleStatus per status type, a normal-flow slot and an approval slot, and presents
 * them as one Status. The constructors always fill both of these slots with non-null entries,
 * routing a single status by the kind of its value, though the setters may later replace or null a
 * slot. Summary getters pick the slot with the higher raw status value. The static max, maxx and
 * combine build a new instance slot by slot from two inputs, each using its own ordering rule, and
 * the date helpers treat null as earlier than any date.
 */
package com.dorviza.print.fasttrack.server.interfaces;

import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

public class MultipleStatus extends Status implements Serializable
{
    /**
     * Slot index used for the normal-flow status by the single-status constructor, and the type
     * that getStatusType reports for the whole container.
     */
    public static final int DEFAULT_STATUSTYPE = 0;
    
    /** Structure holding the different type status types.
     *  The normal flow status is in index 0 and the Approval status is
     *  in index 1.
     */
    private SingleStatus[] iStatuses = null;

    /**
     * Routes one status into its slot and fills the other with a default SingleStatus; a null
     * argument is first replaced by a default status and then routed like any other. When the
     * value counts as both normal and approval, the same object is stored in both slots, so a
     * change made through one slot shows through the other.
     */
    public MultipleStatus(SingleStatus aStatus)
    {
        if (aStatus == null) {
            aStatus = new SingleStatus();
        }
        iStatuses = new SingleStatus[NR_TYPES];
        if (isBothNormalAndApproval(aStatus.getStatus())) {
            iStatuses[DEFAULT_STATUSTYPE] = aStatus;
            iStatuses[TYPE_APPROVAL] = aStatus;
        } else if (isApproval(aStatus.getStatus())) {
            iStatuses[DEFAULT_STATUSTYPE] = new SingleStatus(); 
            iStatuses[TYPE_APPROVAL] = aStatus;
        } else {
            iStatuses[DEFAULT_STATUSTYPE] = aStatus;
            iStatuses[TYPE_APPROVAL] = new SingleStatus();
        }
    }

    /**
     * Takes the entries at the normal and approval indexes, replacing null entries with default
     * statuses; a null array yields two defaults. A non-null array must have elements at both
     * indexes or indexing throws.
     */
    public MultipleStatus(SingleStatus[] aStatuses)
    {
        if (aStatuses == null) {
            aStatuses = new SingleStatus[]{new SingleStatus(), new SingleStatus()};
        }
        iStatuses = new SingleStatus[NR_TYPES];
        iStatuses[TYPE_NORMAL] = aStatuses[TYPE_NORMAL]!=null?aStatuses[TYPE_NORMAL]:new SingleStatus();
        iStatuses[TYPE_APPROVAL] = aStatuses[TYPE_APPROVAL]!=null?aStatuses[TYPE_APPROVAL]:new SingleStatus();
    }

    public MultipleStatus(int aStatus)
    {
        this(new SingleStatus(aStatus));
    }

    /**
     * The array must be non-null and hold a value at each type index; each value becomes a bare
     * SingleStatus without date or comment.
     */
    public MultipleStatus(int[] aStatuses)
    {
        this(new SingleStatus[]{new SingleStatus(aStatuses[TYPE_NORMAL]), new SingleStatus(aStatuses[TYPE_APPROVAL])});
    }

    public MultipleStatus(int aStatus0, int aStatus1)
    {
        this(new SingleStatus[]{new SingleStatus(aStatus0), new SingleStatus(aStatus1)});
    }

    public MultipleStatus(int aStatus, Date aDate, String aComment)
    {
        this(new SingleStatus(aStatus, aDate, aComment));
    }
    
    public MultipleStatus(int aStatus, Date aDate, String aComment, String aUserId)
    {
        this(new SingleStatus(aStatus, aDate, aComment, aUserId));
    }
    
    public MultipleStatus()
    {
        this(new SingleStatus());
    }

    /**
     * Stores the given status as-is, null included, at the type index; an index outside the array
     * throws.
     */
    public void setStatus(int aStatusType, SingleStatus aStatus)
    {
        iStatuses[aStatusType] = aStatus;
    }

    /**
     * Chooses the slot from the status's own getStatusType, so an approval value lands in the
     * approval slot; the argument must not be null.
     */
    public void setStatus(SingleStatus aStatus)
    {
        iStatuses[aStatus.getStatusType()] = aStatus;
    }
    
    public Status getStatus(int aStatusType)
    {
        return iStatuses[aStatusType];
    }
    
    /**
     * Picks the slot with the higher raw status value via SingleStatus.max, not by summary or
     * approval weight, and on a tie the normal slot wins. Example: normal 5 and approval 3 give 5.
     * getComment, getTaskId and getUserId use the same choice, so all four values come from one
     * slot.
     */
    public int getStatus()
    {
        Status lMaxStatus = SingleStatus.max(iStatuses[TYPE_NORMAL],iStatuses[TYPE_APPROVAL]);
        return lMaxStatus.getStatus();
    }
    
    public String getComment()
    {
        Status lMaxStatus = SingleStatus.max(iStatuses[TYPE_NORMAL],iStatuses[TYPE_APPROVAL]);
        return lMaxStatus.getComment();
    }
    
    public String getTaskId()
    {
        Status lMaxStatus = SingleStatus.max(iStatuses[TYPE_NORMAL],iStatuses[TYPE_APPROVAL]);
        return lMaxStatus.getTaskId();
    }
    
    public String getUserId()
    {
        Status lMaxStatus = SingleStatus.max(iStatuses[TYPE_NORMAL],iStatuses[TYPE_APPROVAL]);
        return lMaxStatus.getUserId();
    }
    
    /**
     * Replaces each own slot that is null, or that ranks lower by summary weight through
     * SingleStatus.compareTo, with the other container's slot object; equal weights keep the own
     * status. The other container is only read, and its slot objects become shared with this one.
     */
    public void combineWith(MultipleStatus aStatus)
    {
        for (int i = 0; i < NR_TYPES; i++) {
            SingleStatus iStatus = (SingleStatus)getStatus(i);
            SingleStatus aOtherStatus = (SingleStatus)aStatus.getStatus(i);
            
            if (iStatus == null || iStatus.compareTo(aOtherStatus) < 0) {
                this.setStatus(i, aOtherStatus);
            }
        }
    }
    
    public Status max(Status aStatus)
    {
        return MultipleStatus.max(this, aStatus);
    }
    
    /**
     * Works like max below, except that each slot prefers the status with the later date and falls
     * back to the rank order only when a date is missing or both dates are equal. Both non-null
     * arguments must be MultipleStatus instances or the casts throw.
     */
    public static Status maxx(Status aStatus1, Status aStatus2)
    {
        if (aStatus1 == null) {
            return aStatus2;
        } else if (aStatus2 == null) {
            return aStatus1;
        }
        MultipleStatus aMultipleStatus = new MultipleStatus();
        for (int i = 0; i < NR_TYPES; i++) {
            SingleStatus aStatus11 = (SingleStatus)((MultipleStatus)aStatus1).getStatus(i);
            SingleStatus aStatus21 = (SingleStatus)((MultipleStatus)aStatus2).getStatus(i);
            switch (i)
            {
                case TYPE_NORMAL :
                    aMultipleStatus.setStatus(i, SingleStatus.laterOrMax(aStatus11, aStatus21));
                    break;
                case TYPE_APPROVAL :
                    aMultipleStatus.setStatus(i, SingleStatus.laterOrMaxApproval(aStatus11, aStatus21));
                    break;
                default :
                    aMultipleStatus.setStatus(i,null);
            }
        }
        return aMultipleStatus;
    }
    
    /**
     * Returns a new container without changing either input, while a null argument yields the
     * other argument itself. The normal slot keeps the higher raw status value and the approval
     * slot the higher approval weight; any further slot is set to null.
     */
    public static Status max(Status aStatus1, Status aStatus2)
    {
        if (aStatus1 == null) {
            return aStatus2;
        } else if (aStatus2 == null) {
            return aStatus1;
        }
        MultipleStatus aMultipleStatus = new MultipleStatus();
        for (int i = 0; i < NR_TYPES; i++) {
            SingleStatus aStatus11 = (SingleStatus)((MultipleStatus)aStatus1).getStatus(i);
            SingleStatus aStatus21 = (SingleStatus)((MultipleStatus)aStatus2).getStatus(i);
            switch (i) 
            {
                case TYPE_NORMAL :
                    aMultipleStatus.setStatus(i, SingleStatus.max(aStatus11, aStatus21));
                    break;
                case TYPE_APPROVAL :
                    aMultipleStatus.setStatus(i, SingleStatus.maxApproval(aStatus11, aStatus21));
                    break;
                default :
                    aMultipleStatus.setStatus(i,null);
            }
        }
        return aMultipleStatus;
    }

    public Status combine(Status aStatus)
    {
        return combine(this, (MultipleStatus)aStatus);
    }
    
    /**
     * Builds a new container whose slots take the first argument's status when it is non-null and
     * ranks at least as high by summary weight, otherwise the second's, so ties keep the first.
     * Neither argument may be null.
     */
    public static MultipleStatus combine(MultipleStatus aStatus1, MultipleStatus aStatus2)
    {
        MultipleStatus aMultipleStatus = new MultipleStatus();
        for (int i = 0; i < NR_TYPES; i++) {
            SingleStatus aStatus11 = (SingleStatus)aStatus1.getStatus(i);
            SingleStatus aStatus21 = (SingleStatus)aStatus2.getStatus(i);
            aMultipleStatus.setStatus(i, aStatus11!=null&&aStatus11.compareTo(aStatus21)>=0? aStatus11:aStatus21);
        }
        return aMultipleStatus;
    }

    /**
     * Renders present slots with one-based labels, for example Status{[1]=..., [2]=...}, and skips
     * null slots.
     */
    public String toString()
    {
        StringBuffer aStr = new StringBuffer("Status{");
        
        for (int i = 0; i < iStatuses.length; i++) {
            if (iStatuses[i] != null) {
                if(i!=0) {
                    aStr.append(", [");
                } else {
                    aStr.append("[");
                }
                aStr.append(i+1).append("]=").append(iStatuses[i]);
            }
        }
        aStr.append("}");
        return aStr.toString();
    }

    /**
     * Returns the latest date over all non-null slots. Because compareDates ranks null below any
     * date, the first non-null date replaces the initial null, and the result stays null only when
     * no slot has a date.
     */
    public Date getDate()
    {
        Date aResultDate = null;
        for (int i = 0; i < iStatuses.length; i++) {
            SingleStatus aStatus = iStatuses[i];
            if (aStatus != null) {
                if (MultipleStatus.compareDates(aResultDate, aStatus.getDate()) < 0) {
                    aResultDate = aStatus.getDate();
                }
            }
        }
        return aResultDate;
    }
    
    public void setIsImposition(boolean aFlag)
    {
        for (int i = 0; i < iStatuses.length; i++) {
            SingleStatus aStatus = iStatuses[i];
            if (aStatus != null) {
                aStatus.setIsImposition(aFlag);
            }
        }
    }

    /**
     * Returns false as soon as a slot's own date is earlier than the date at the same index in the
     * argument, with a null own date counting as earlier than any non-null one; a null array
     * returns true. Example: own dates 10 and 20 against 5 and 25 give false at the second slot.
     * The array must be at least as long as the slot array.
     */
    public boolean isOlder(Date[] aOtherDates)
    {
        if (aOtherDates == null) return true;
        for (int i = 0; i < iStatuses.length; i++) {
            SingleStatus aStatus = iStatuses[i];
            if (aStatus != null) {
                if (MultipleStatus.compareDates(aStatus.getDate(), aOtherDates[i]) < 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Null-aware three-way comparison on millisecond times: two nulls are equal, and a null sorts
     * before any date.
     */
    public static int compareDates(Date aDate1, Date aDate2)
    {
        return aDate1 == null ? aDate2 == null ? 0 : -1 : aDate2 == null ? 1
            : aDate1.getTime() < aDate2.getTime() ? -1 : aDate1.getTime() == aDate2.getTime() ? 0 : 1;
    }

    /**
     * Returns the later date and skips a null side; equal times return the first argument.
     */
    public static Date max(Date aDate1, Date aDate2)
    {
        return aDate1 == null ? aDate2 : aDate2 == null ? aDate1 : aDate1.getTime() < aDate2.getTime()
            ? aDate2 : aDate1;
    }

    /**
     * Merges the arrays element by element with max and truncates to the shorter length; a null
     * array returns the other array itself, not a copy.
     */
    public static Date[] max(Date[] aDates1, Date[] aDates2)
    {
        if (aDates1 == null) return aDates2;
        if (aDates2 == null) return aDates1;
        Date[] lRet = new Date[Math.min(aDates1.length, aDates2.length)];
        for (int i = 0; i < lRet.length; i++) {
            lRet[i] = max(aDates1[i], aDates2[i]);
        }
        return lRet;
    }

    public int getStatusType()
    {
        return DEFAULT_STATUSTYPE;
    }

    public boolean isLeaf()
    {
        return false;
    }

    public int[] getStatusTypes()
    {
        return new int[]{TYPE_NORMAL,TYPE_APPROVAL};
    }

    public boolean hasStatusOfType(int aType)
    {
        switch(aType) {
            case TYPE_NORMAL:
                return true;
            case TYPE_APPROVAL:
                return true;
            default:
                return false;
        }
    }

    /**
     * Reads both slots directly, so both must be non-null; a slot set to null through setStatus
     * makes this throw.
     */
    public Date[] getDates()
    {
        Date[] lDates = {iStatuses[TYPE_NORMAL].getDate(), iStatuses[TYPE_APPROVAL].getDate()};
        return lDates;
    }
    
    /**
     * Converts each slot with its own toBG into a Vector in slot order, keeping null slots as null
     * elements.
     */
    public Object toBG()
    {
        Vector lVector = new Vector();
        if (iStatuses != null) {
            for (int i = 0; i < iStatuses.length; i++) {
                lVector.addElement(iStatuses[i]==null?null:iStatuses[i].toBG());
            }
        }
        return lVector;
    }
    
}
