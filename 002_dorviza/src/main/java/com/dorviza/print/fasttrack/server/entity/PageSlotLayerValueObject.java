/*
 * Holds a read-only snapshot of a page slot layer. The snapshot stores its own id, jid and pid,
 * plus seven references kept as id strings rather than objects. Each reference getter resolves its
 * id through the inherited model on demand. The object-typed reference setters all throw, so links
 * change only through the key setters or updateData. setReferences and unsetReferences add or drop
 * back-links in the model for three of those references, and the nested Collection and Iterator
 * keep only ids, turning each into a value object when iterated.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class PageSlotLayerValueObject extends ValueObject implements PageSlotLayer 
{
    private String id;
    private String jid;
    private String pid;
    /**
     * Foreign keys hold the ids of referenced elements and are null when there is no reference;
     * the getters below resolve them lazily.
     */
    private String thePageAssignmentFk;
    private String thePageSlotFk;
    private String theImpositionLayerFk;
    private String approvalStatusFk;
    private String taskStatusFk;
    private String realizedByFk;
    private String plannedByFk;

    /** Create new PageSlotLayerValueObject */
    public PageSlotLayerValueObject(PageSlotLayer src) 
    {
        // Only the id of each referenced object is copied, so a null reference leaves its key
        // null; proof pages are not copied because they are read from the model by this object's
        // id.
        setId(src.getId());
        setJid(src.getJid());
        setPid(src.getPid());
        if (src.getThePageAssignment() != null) { setThePageAssignmentFk(src.getThePageAssignment().getId());}
        if (src.getThePageSlot() != null) { setThePageSlotFk(src.getThePageSlot().getId());}
        if (src.getTheImpositionLayer() != null) { setTheImpositionLayerFk(src.getTheImpositionLayer().getId());}
        if (src.getApprovalStatus() != null) { setApprovalStatusFk(src.getApprovalStatus().getId());}
        if (src.getTaskStatus() != null) { setTaskStatusFk(src.getTaskStatus().getId());}
        if (src.getRealizedBy() != null) { setRealizedByFk(src.getRealizedBy().getId());}
        if (src.getPlannedBy() != null) { setPlannedByFk(src.getPlannedBy().getId());}
        // lock() must come last, because setId, setJid and setPid throw once the object is locked,
        // so the copies above have to run first.
        this.lock();
    }

    /**
     * Resolves the stored key through the model on each call. A null key, or any exception from
     * the lookup, yields null, so callers cannot tell a missing link from a failed lookup. The
     * other single-reference getters follow the same pattern.
     */
    public PageAssignment getThePageAssignment()
    {
        if(getThePageAssignmentFk() != null)
        {
            try { return model.getPageAssignmentElement(getThePageAssignmentFk()); } catch (Exception e) { return null;}
        }
        else
        {
            return null;
        }
    }
    /**
     * Casts the resolved element to the value-object type; a null result passes through the cast
     * unchanged.
     */
    public PageAssignmentValueObject getThePageAssignment_()
    {
        return (PageAssignmentValueObject) getThePageAssignment();
    }

    /**
     * Object setters throw unconditionally, even before lock(); to relink, change the key with
     * setThePageAssignmentFk or replace the snapshot through updateData.
     */
    public void setThePageAssignment(PageAssignment thePageAssignment)
    {
        throw new RuntimeException("Operation not allowed");
    }

    public PageSlot getThePageSlot()
    {
        if(getThePageSlotFk() != null)
        {
            try { return model.getPageSlotElement(getThePageSlotFk()); } catch (Exception e) { return null;}
        }
        else
        {
            return null;
        }
    }
    public PageSlotValueObject getThePageSlot_()
    {
        return (PageSlotValueObject) getThePageSlot();
    }

    public void setThePageSlot(PageSlot thePageSlot)
    {
        throw new RuntimeException("Operation not allowed");
    }

    /**
     * Proof pages are not stored here: each call builds a fresh id-backed collection from the
     * model's reference list for this object's id under the relation name
     * ThePageSlotLayer_TheProofPage.
     */
    public java.util.Collection getTheProofPage()
    {
        return new ProofPageValueObject.Collection(model.getReferences(this.getId(),"ThePageSlotLayer_TheProofPage"),model);
    }

    public ProofPageValueObject.Collection getTheProofPage_()
    {
        return (ProofPageValueObject.Collection) this.getTheProofPage();
    }

    public void setTheProofPage(java.util.Collection theProofPage)
    {
        throw new RuntimeException("Operation not allowed");
    }

    public ImpositionLayer getTheImpositionLayer()
    {
        if(getTheImpositionLayerFk() != null)
        {
            try { return model.getImpositionLayerElement(getTheImpositionLayerFk()); } catch (Exception e) { return null;}
        }
        else
        {
            return null;
        }
    }
    public ImpositionLayerValueObject getTheImpositionLayer_()
    {
        return (ImpositionLayerValueObject) getTheImpositionLayer();
    }

    public void setTheImpositionLayer(ImpositionLayer theImpositionLayer)
    {
        throw new RuntimeException("Operation not allowed");
    }

    public CachedStatus getApprovalStatus()
    {
        if(getApprovalStatusFk() != null)
        {
            try { return model.getCachedStatusElement(getApprovalStatusFk()); } catch (Exception e) { return null;}
        }
        else
        {
            return null;
        }
    }
    public CachedStatusValueObject getApprovalStatus_()
    {
        return (CachedStatusValueObject) getApprovalStatus();
    }

    public void setApprovalStatus(CachedStatus approvalStatus)
    {
        throw new RuntimeException("Operation not allowed");
    }

    public CachedStatus getTaskStatus()
    {
        if(getTaskStatusFk() != null)
        {
            try { return model.getCachedStatusElement(getTaskStatusFk()); } catch (Exception e) { return null;}
        }
        else
        {
            return null;
        }
    }
    public CachedStatusValueObject getTaskStatus_()
    {
        return (CachedStatusValueObject) getTaskStatus();
    }

    public void setTaskStatus(CachedStatus taskStatus)
    {
        throw new RuntimeException("Operation not allowed");
    }

    /**
     * RealizedBy and PlannedBy point at other page slot layers, so they resolve through
     * getPageSlotLayerElement rather than a separate element type.
     */
    public PageSlotLayer getRealizedBy()
    {
        if(getRealizedByFk() != null)
        {
            try { return model.getPageSlotLayerElement(getRealizedByFk()); } catch (Exception e) { return null;}
        }
        else
        {
            return null;
        }
    }
    public PageSlotLayerValueObject getRealizedBy_()
    {
        return (PageSlotLayerValueObject) getRealizedBy();
    }

    public void setRealizedBy(PageSlotLayer instance)
    {
        throw new RuntimeException("Operation not allowed");
    }

    public PageSlotLayer getPlannedBy()
    {
        if(getPlannedByFk() != null)
        {
            try { return model.getPageSlotLayerElement(getPlannedByFk()); } catch (Exception e) { return null;}
        }
        else
        {
            return null;
        }
    }
    public PageSlotLayerValueObject getPlannedBy_()
    {
        return (PageSlotLayerValueObject) getPlannedBy();
    }

    public void setPlannedBy(PageSlotLayer instance)
    {
        throw new RuntimeException("Operation not allowed");
    }

    /**
     * Removes this layer's id from the back-reference lists of the page assignment, page slot and
     * imposition layer it points to. The status, realizedBy and plannedBy keys are not registered
     * in the model here or in setReferences.
     */
    public void unsetReferences()
    {
        if(getThePageAssignmentFk() != null)
        {
            model.unsetReference(getThePageAssignmentFk(),"ThePageAssignment_ThePageSlotLayer",this.getId());
        }
        if(getThePageSlotFk() != null)
        {
            model.unsetReference(getThePageSlotFk(),"ThePageSlot_ThePageSlotLayer",this.getId());
        }
        if(getTheImpositionLayerFk() != null)
        {
            model.unsetReference(getTheImpositionLayerFk(),"TheImpositionLayer_ThePageSlotLayer",this.getId());
        }
    }

    /**
     * Mirrors unsetReferences with the same three relation names, so pairing unsetReferences on
     * the old keys with setReferences on the new keys keeps the back-links in step.
     */
    public void setReferences()
    {
        if(getThePageAssignmentFk() != null)
        {
            model.setReference(getThePageAssignmentFk(),"ThePageAssignment_ThePageSlotLayer",this.getId());
        }
        if(getThePageSlotFk() != null)
        {
            model.setReference(getThePageSlotFk(),"ThePageSlot_ThePageSlotLayer",this.getId());
        }
        if(getTheImpositionLayerFk() != null)
        {
            model.setReference(getTheImpositionLayerFk(),"TheImpositionLayer_ThePageSlotLayer",this.getId());
        }
    }

    public String getInfoElementType() { return "PageSlotLayer"; }

     /**
      * Overwrites every field from src, which must be a PageSlotLayerValueObject or the cast
      * throws ClassCastException. The temporary unlock lets setId, setJid and setPid run, and
      * lock() restores the read-only state; model back-references are left untouched.
      */
     public void updateData(ValueObject src)
     {
         unlock();
         PageSlotLayerValueObject object = (PageSlotLayerValueObject) src;
         setId(object.getId());
         setJid(object.getJid());
         setPid(object.getPid());
         setThePageAssignmentFk(object.getThePageAssignmentFk());
         setThePageSlotFk(object.getThePageSlotFk());
         setTheImpositionLayerFk(object.getTheImpositionLayerFk());
         setApprovalStatusFk(object.getApprovalStatusFk());
         setTaskStatusFk(object.getTaskStatusFk());
         setRealizedByFk(object.getRealizedByFk());
         setPlannedByFk(object.getPlannedByFk());
         lock();
     }

    public String getId(){ return id; }

    /**
     * Guarded by the lock set in the constructor; within this class only updateData reopens it.
     */
    public void setId(String id)
    {
        if(locked()) throw new RuntimeException("Operation not allowed");
        this.id = id;
    }

    public String getJid() { return jid; }

    public void setJid(String jid)
    {
        if(locked()) throw new RuntimeException("Operation not allowed");
        this.jid = jid;
    }

    public String getPid() { return pid; }

    public void setPid(String pid)
    {
        if(locked()) throw new RuntimeException("Operation not allowed");
        this.pid = pid;
    }

    public String getThePageAssignmentFk() { return thePageAssignmentFk; }

    /**
     * Unlike setId, the key setters do not check locked(), so they change links even on a locked
     * object.
     */
    public void setThePageAssignmentFk(String thePageAssignmentFk) { this.thePageAssignmentFk = thePageAssignmentFk; }

    public String getThePageSlotFk() { return thePageSlotFk; }

    public void setThePageSlotFk(String thePageSlotFk) { this.thePageSlotFk = thePageSlotFk; }

    public String getTheImpositionLayerFk() { return theImpositionLayerFk; }

    public void setTheImpositionLayerFk(String theImpositionLayerFk) { this.theImpositionLayerFk = theImpositionLayerFk; }

    public String getApprovalStatusFk() { return approvalStatusFk; }

    public void setApprovalStatusFk(String approvalStatusFk) { this.approvalStatusFk = approvalStatusFk; }

    public String getTaskStatusFk() { return taskStatusFk; }

    public void setTaskStatusFk(String taskStatusFk) { this.taskStatusFk = taskStatusFk; }

    public String getRealizedByFk() { return realizedByFk; }

    public void setRealizedByFk(String realizedByFk) { this.realizedByFk = realizedByFk; }

    public String getPlannedByFk() { return plannedByFk; }

    public void setPlannedByFk(String plannedByFk) { this.plannedByFk = plannedByFk; }

    /**
     * Identity is the id alone, so two snapshots with the same id but different keys compare
     * equal. getId() must be non-null here and in hashCode, or a NullPointerException follows.
     */
    public boolean equals (Object obj)
    {
        if((obj != null) && (obj instanceof PageSlotLayerValueObject))
        {
            PageSlotLayerValueObject tmp = (PageSlotLayerValueObject) obj;
            return getId().equals(tmp.getId());
        }
        else
        {
            return false;
        }
    }

    public int hashCode()
    {
        return getId().hashCode();
    }

    /**
     * Prints the raw key strings rather than resolved objects, so building the text never calls
     * the model.
     */
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("PageSlotLayer{");
        buffer.append("id="+getId()+";");
        buffer.append("jid="+getJid()+";");
        buffer.append("pid="+getPid()+";");
        buffer.append("ThePageAssignment="+getThePageAssignmentFk()+";");
        buffer.append("ThePageSlot="+getThePageSlotFk()+";");
        buffer.append("TheImpositionLayer="+getTheImpositionLayerFk()+";");
        buffer.append("ApprovalStatus="+getApprovalStatusFk()+";");
        buffer.append("TaskStatus="+getTaskStatusFk()+";");
        buffer.append("RealizedBy="+getRealizedByFk()+";");
        buffer.append("PlannedBy="+getPlannedByFk()+";");
        buffer.append("}");
        return buffer.toString();
    }

    /**
     * Holds element ids and resolves them through the model only when iterated.
     */
    public static class Collection extends ValueObject.Collection
    {
        public Collection(java.util.Collection src, FastTrackContext model) 
        {
             super(src,model);
        }

        public java.util.Iterator iterator()
        {
            return new PageSlotLayerValueObject.Iterator(ids.iterator(),this.model);
        }

        public String getElementType()
        {
            return "PageSlotLayer";
        }

        /**
         * Copying into a Vector iterates this collection, so each id is resolved to a value object
         * for the comparator, and the sorted objects are then replaced by their ids in place. For
         * ids [a, b] whose objects the comparator orders b first, the result is a new collection
         * over [b, a].
         */
        public PageSlotLayerValueObject.Collection sort(Comparator comparator)
        {
            Vector id = new Vector(this);
            Collections.sort(id, comparator);
            for (int i = 0; i < id.size(); i++)
            {
                id.set(i,((ValueObject)id.get(i)).getId());
            }
            return new PageSlotLayerValueObject.Collection(id,model);
        }

        /**
         * Clears output, fills it with the ids of input's elements and wraps it; a null input
         * gives an empty collection. Each input element must be a PageSlotLayerValueObject or the
         * cast throws.
         */
        public static PageSlotLayerValueObject.Collection create(java.util.Collection input, java.util.Collection output, FastTrackContext model)
        {
            output.clear();
            if(input != null)
            {
                for (java.util.Iterator ie = input.iterator(); ie.hasNext();)
                {
                    PageSlotLayerValueObject object = (PageSlotLayerValueObject) ie.next();
                    output.add(object.getId());
                }
            }
            return new PageSlotLayerValueObject.Collection(output, model);
        }
    }

    public static class Iterator extends ValueObject.Iterator
    {
        public Iterator(java.util.Iterator src, FastTrackContext model)
        {
            super(src,model);
        }

        /**
         * Unlike the single-reference getters, a failed lookup here is not turned into null but
         * rethrown as a RuntimeException with the cause attached.
         */
        public Object next()
        {
            try  { return model.getPageSlotLayerElement((String) ids.next()); } catch (Exception ex) { throw new RuntimeException("model inconsistency",ex); }
        }
    }
}
