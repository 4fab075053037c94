/*
 * Holds a detached, read-mostly snapshot of a page. The constructor copies every scalar property
 * from a Page, replaces each related object with its id, and then locks the object. Related
 * objects are not stored here. The relation getters look them up on demand through the shared
 * model, either by those ids or by named reference lists keyed on this page's id. setReferences
 * and unsetReferences add or withdraw the reverse links in the model, and updateData overwrites
 * the whole snapshot from another instance. The nested Collection and Iterator carry page ids and
 * resolve them to pages one at a time.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.Vector;

public class PageValueObject extends ValueObject implements Page
{
    private String id;
    private String jid;
    private String pid;
    private String incomingPageName;
    private String normalizedPageName;
    private int incomingPageIndex;
    private int normalizedPageIndex;
    private int status;
    private String statusComment;
    private Date statusDate;
    private String statusUserId;
    private double vSize;
    private double hSize;
    private double topMargin;
    private double bottomMargin;
    private double leftMargin;
    private double rightMargin;
    /**
     * Ids of the related inks, gathered by the constructor. It stays null when the source page
     * returned no ink collection, and set/unsetReferences then skip inks entirely.
     */
    private java.util.Collection theInkFks;
    /**
     * Foreign-key ids for the single-valued relations. Each is null when the source relation was
     * null, and the matching getter then returns null without calling the model.
     */
    private String taskStatusFk;
    private String approvalStatusFk;
    private String theProductPartFk;
    private String theNormalizedFileFk;
    private String theLayerFk;

    /**
     * Scalar setters run before lock(), because once the object is locked they throw. The
     * foreign-key fields are filled through their own setters, which have no lock check.
     */
    public PageValueObject(Page entity)
    {
        setId(entity.getId());
        setJid(entity.getJid());
        setPid(entity.getPid());
        setIncomingPageName(entity.getIncomingPageName());
        setNormalizedPageName(entity.getNormalizedPageName());
        setIncomingPageIndex(entity.getIncomingPageIndex());
        setNormalizedPageIndex(entity.getNormalizedPageIndex());
        setStatus(entity.getStatus());
        setStatusComment(entity.getStatusComment());
        setStatusDate(entity.getStatusDate());
        setStatusUserId(entity.getStatusUserId());
        setVSize(entity.getVSize());
        setHSize(entity.getHSize());
        setTopMargin(entity.getTopMargin());
        setBottomMargin(entity.getBottomMargin());
        setLeftMargin(entity.getLeftMargin());
        setRightMargin(entity.getRightMargin());
        // Each Ink is reduced to its id. An empty ink collection gives an empty list, not null.
        if (entity.getTheInk() != null)
        {
            LinkedList fks = new LinkedList();
            java.util.Iterator it = entity.getTheInk().iterator();
            while (it.hasNext())
            {
                Ink e = (Ink) it.next();
                fks.add(e.getId());
            }
            setTheInkFks(fks);
        }
        if (entity.getTaskStatus() != null)
        {
            setTaskStatusFk(entity.getTaskStatus().getId());
        }
        if (entity.getApprovalStatus() != null)
        {
            setApprovalStatusFk(entity.getApprovalStatus().getId());
        }
        if (entity.getTheProductPart() != null)
        {
            setTheProductPartFk(entity.getTheProductPart().getId());
        }
        if (entity.getTheNormalizedFile() != null)
        {
            setTheNormalizedFileFk(entity.getTheNormalizedFile().getId());
        }
        if (entity.getTheLayer() != null)
        {
            setTheLayerFk(entity.getTheLayer().getId());
        }
        // From here on every scalar setter throws until updateData unlocks the object.
        lock();
    }

    /**
     * Reads the ink links from the model's ThePage_TheInk reference list for this id, not from
     * theInkFks, so the two can differ. The ids are wrapped as an InkValueObject.Collection.
     */
    public java.util.Collection getTheInk()
    {
        return new InkValueObject.Collection(model.getReferences(getId(), "ThePage_TheInk"), model);
    }

    public InkValueObject.Collection getTheInk_()
    {
        return (InkValueObject.Collection) getTheInk();
    }

    /**
     * All relation setters throw. Relations change only through the foreign-key setters or
     * updateData.
     */
    public void setTheInk(java.util.Collection theInk)
    {
        throw new RuntimeException("Operation not allowed");
    }

    /**
     * Looks the status up by id in the model on every call. Any lookup failure is swallowed and
     * reported as null, so a null result can mean either no key or an id the model could not
     * resolve.
     */
    public CachedStatus getTaskStatus()
    {
        if (getTaskStatusFk() != null)
        {
            try
            {
                return model.getCachedStatusElement(getTaskStatusFk());
            }
            catch (Exception e)
            {
                return null;
            }
        }
        else
            return null;
    }

    /**
     * Casts whatever the model returned; a null result passes through the cast unchanged.
     */
    public CachedStatusValueObject getTaskStatus_()
    {
        return (CachedStatusValueObject) getTaskStatus();
    }

    public void setTaskStatus(CachedStatus taskStatus)
    {
        throw new RuntimeException("Operation not allowed");
    }

    /**
     * Same lookup-and-swallow pattern as getTaskStatus, using the approval status key.
     */
    public CachedStatus getApprovalStatus()
    {
        if (getApprovalStatusFk() != null)
        {
            try
            {
                return model.getCachedStatusElement(getApprovalStatusFk());
            }
            catch (Exception e)
            {
                return null;
            }
        }
        else
            return null;
    }

    public CachedStatusValueObject getApprovalStatus_()
    {
        return (CachedStatusValueObject) getApprovalStatus();
    }

    public void setApprovalStatus(CachedStatus approvalStatus)
    {
        throw new RuntimeException("Operation not allowed");
    }

    /**
     * Resolves the product part by its stored id; any lookup error becomes null.
     */
    public ProductPart getTheProductPart()
    {
        if (getTheProductPartFk() != null)
        {
            try
            {
                return model.getProductPartElement(getTheProductPartFk());
            }
            catch (Exception e)
            {
                return null;
            }
        }
        else
            return null;
    }

    public ProductPartValueObject getTheProductPart_()
    {
        return (ProductPartValueObject) getTheProductPart();
    }

    public void setTheProductPart(ProductPart theProductPart)
    {
        throw new RuntimeException("Operation not allowed");
    }

    public NormalizedFile getTheNormalizedFile()
    {
        if (getTheNormalizedFileFk() != null)
        {
            try
            {
                return model.getNormalizedFileElement(getTheNormalizedFileFk());
            }
            catch (Exception e)
            {
                return null;
            }
        }
        else
            return null;
    }

    public NormalizedFileValueObject getTheNormalizedFile_()
    {
        return (NormalizedFileValueObject) getTheNormalizedFile();
    }

    public void setTheNormalizedFile(NormalizedFile theNormalizedFile)
    {
        throw new RuntimeException("Operation not allowed");
    }

    /**
     * Works like getTheInk, but no foreign keys are kept for proof pages, so setReferences and
     * unsetReferences leave this relation alone.
     */
    public java.util.Collection getTheProofPage()
    {
        return new ProofPageValueObject.Collection(model.getReferences(getId(), "ThePage_TheProofPage"), model);
    }

    public ProofPageValueObject.Collection getTheProofPage_()
    {
        return (ProofPageValueObject.Collection) getTheProofPage();
    }

    public void setTheProofPage(java.util.Collection theProofPage)
    {
        throw new RuntimeException("Operation not allowed");
    }

    /**
     * Page assignments likewise exist only as the model's ThePage_ThePageAssignment reference list
     * for this id.
     */
    public java.util.Collection getThePageAssignment()
    {
        return new PageAssignmentValueObject.Collection(model.getReferences(getId(), "ThePage_ThePageAssignment"), model);
    }

    public PageAssignmentValueObject.Collection getThePageAssignment_()
    {
        return (PageAssignmentValueObject.Collection) getThePageAssignment();
    }

    public void setThePageAssignment(java.util.Collection thePageAssignment)
    {
        throw new RuntimeException("Operation not allowed");
    }

    public Layer getTheLayer()
    {
        if (getTheLayerFk() != null)
        {
            try
            {
                return model.getLayerElement(getTheLayerFk());
            }
            catch (Exception e)
            {
                return null;
            }
        }
        else
            return null;
    }

    public LayerValueObject getTheLayer_()
    {
        return (LayerValueObject) getTheLayer();
    }

    public void setTheLayer(Layer theLayer)
    {
        throw new RuntimeException("Operation not allowed");
    }

    /**
     * Removes this page's id from the reverse reference list of each linked ink, product part,
     * normalized file and layer. Task and approval status are not touched, so those relations get
     * no reverse link here. It uses the foreign keys currently stored, so it must run before they
     * are replaced, or the old links stay in the model.
     */
    public void unsetReferences()
    {
        if (getTheInkFks() != null)
        {
            java.util.Iterator it = getTheInkFks().iterator();
            while (it.hasNext())
            {
                String fk = (String) it.next();
                model.unsetReference(fk, "TheInk_ThePage", getId());
            }
        }
        if (getTheProductPartFk() != null)
        {
            model.unsetReference(getTheProductPartFk(), "TheProductPart_ThePage", getId());
        }
        if (getTheNormalizedFileFk() != null)
        {
            model.unsetReference(getTheNormalizedFileFk(), "TheNormalizedFile_ThePage", getId());
        }
        if (getTheLayerFk() != null)
        {
            model.unsetReference(getTheLayerFk(), "TheLayer_ThePage", getId());
        }
    }

    /**
     * Mirror of unsetReferences: it registers this page's id under each linked object using the
     * same reference names. Calling unsetReferences, then updateData, then setReferences moves the
     * links to the new keys.
     */
    public void setReferences()
    {
        if (getTheInkFks() != null)
        {
            java.util.Iterator it = getTheInkFks().iterator();
            while (it.hasNext())
            {
                // theInkFks is assumed to hold String ids, which is what the constructor stores;
                // any other element type throws ClassCastException here.
                String fk = (String) it.next();
                model.setReference(fk, "TheInk_ThePage", getId());
            }
        }
        if (getTheProductPartFk() != null)
        {
            model.setReference(getTheProductPartFk(), "TheProductPart_ThePage", getId());
        }
        if (getTheNormalizedFileFk() != null)
        {
            model.setReference(getTheNormalizedFileFk(), "TheNormalizedFile_ThePage", getId());
        }
        if (getTheLayerFk() != null)
        {
            model.setReference(getTheLayerFk(), "TheLayer_ThePage", getId());
        }
    }

    public String getInfoElementType()
    {
        return "Page";
    }

    /**
     * Replaces every field with the values of vo, which must be a PageValueObject. unlock() has to
     * come first, or every scalar setter throws. The ink id collection is shared with vo rather
     * than copied, since only the reference is assigned.
     */
    public void updateData(ValueObject vo)
    {
        unlock();
        PageValueObject e = (PageValueObject) vo;
        setId(e.getId());
        setJid(e.getJid());
        setPid(e.getPid());
        setIncomingPageName(e.getIncomingPageName());
        setNormalizedPageName(e.getNormalizedPageName());
        setIncomingPageIndex(e.getIncomingPageIndex());
        setNormalizedPageIndex(e.getNormalizedPageIndex());
        setStatus(e.getStatus());
        setStatusComment(e.getStatusComment());
        setStatusDate(e.getStatusDate());
        setStatusUserId(e.getStatusUserId());
        setVSize(e.getVSize());
        setHSize(e.getHSize());
        setTopMargin(e.getTopMargin());
        setBottomMargin(e.getBottomMargin());
        setLeftMargin(e.getLeftMargin());
        setRightMargin(e.getRightMargin());
        setTheInkFks(e.getTheInkFks());
        setTaskStatusFk(e.getTaskStatusFk());
        setApprovalStatusFk(e.getApprovalStatusFk());
        setTheProductPartFk(e.getTheProductPartFk());
        setTheNormalizedFileFk(e.getTheNormalizedFileFk());
        setTheLayerFk(e.getTheLayerFk());
        lock();
    }

    public String getId()
    {
        return id;
    }

    /**
     * All scalar setters share this guard. They succeed only while the object is unlocked, as it
     * is inside the constructor and updateData.
     */
    public void setId(String id)
    {
        if (locked())
        {
            throw new RuntimeException("Operation not allowed");
        }
        this.id = id;
    }

    public String getJid()
    {
        return jid;
    }

    public void setJid(String jid)
    {
        if (locked())
        {
            throw new RuntimeException("Operation not allowed");
        }
        this.jid = jid;
    }

    public String getPid()
    {
        return pid;
    }

    public void setPid(String pid)
    {
        if (locked())
        {
            throw new RuntimeException("Operation not allowed");
        }
        this.pid = pid;
    }

    public String getIncomingPageName()
    {
        return incomingPageName;
    }

    public void setIncomingPageName(String incomingPageName)
    {
        if (locked())
        {
            throw new RuntimeException("Operation not allowed");
        }
        this.incomingPageName = incomingPageName;
    }

    public String getNormalizedPageName()
    {
        return normalizedPageName;
    }

    public void setNormalizedPageName(String normalizedPageName)
    {
        if (locked())
        {
            throw new RuntimeException("Operation not allowed");
        }
        this.normalizedPageName = normalizedPageName;
    }

    public int getIncomingPageIndex()
    {
        return incomingPageIndex;
    }

    public void setIncomingPageIndex(int incomingPageIndex)
    {
        if (locked())
        {
            throw new RuntimeException("Operation not allowed");
        }
        this.incomingPageIndex = incomingPageIndex;
    }

    public int getNormalizedPageIndex()
    {
        return normalizedPageIndex;
    }

    public void setNormalizedPageIndex(int normalizedPageIndex)
    {
        if (locked())
        {
            throw new RuntimeException("Operation not allowed");
        }
        this.normalizedPageIndex = normalizedPageIndex;
    }

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        if (locked())
        {
            throw new RuntimeException("Operation not allowed");
        }
        this.status = status;
    }

    public String getStatusComment()
    {
        return statusComment;
    }

    public void setStatusComment(String statusComment)
    {
        if (locked())
        {
            throw new RuntimeException("Operation not allowed");
        }
        this.statusComment = statusComment;
    }

    public Date getStatusDate()
    {
        return statusDate;
    }

    public void setStatusDate(Date statusDate)
    {
        if (locked())
        {
            throw new RuntimeException("Operation not allowed");
        }
        this.statusDate = statusDate;
    }

    public String getStatusUserId()
    {
        return statusUserId;
    }

    public void setStatusUserId(String statusUserId)
    {
        if (locked())
        {
            throw new RuntimeException("Operation not allowed");
        }
        this.statusUserId = statusUserId;
    }

    public double getVSize()
    {
        return vSize;
    }

    public void setVSize(double vSize)
    {
        if (locked())
        {
            throw new RuntimeException("Operation not allowed");
        }
        this.vSize = vSize;
    }

    public double getHSize()
    {
        return hSize;
    }

    public void setHSize(double hSize)
    {
        if (locked())
        {
            throw new RuntimeException("Operation not allowed");
        }
        this.hSize = hSize;
    }

    public double getTopMargin()
    {
        return topMargin;
    }

    public void setTopMargin(double topMargin)
    {
        if (locked())
        {
            throw new RuntimeException("Operation not allowed");
        }
        this.topMargin = topMargin;
    }

    public double getBottomMargin()
    {
        return bottomMargin;
    }

    public void setBottomMargin(double bottomMargin)
    {
        if (locked())
        {
            throw new RuntimeException("Operation not allowed");
        }
        this.bottomMargin = bottomMargin;
    }

    public double getLeftMargin()
    {
        return leftMargin;
    }

    public void setLeftMargin(double leftMargin)
    {
        if (locked())
        {
            throw new RuntimeException("Operation not allowed");
        }
        this.leftMargin = leftMargin;
    }

    public double getRightMargin()
    {
        return rightMargin;
    }

    public void setRightMargin(double rightMargin)
    {
        if (locked())
        {
            throw new RuntimeException("Operation not allowed");
        }
        this.rightMargin = rightMargin;
    }

    public java.util.Collection getTheInkFks()
    {
        return theInkFks;
    }

    /**
     * Unlike the scalar setters, these have no lock check and work on a locked object. The
     * relation getters and set/unsetReferences read whatever is stored here.
     */
    public void setTheInkFks(java.util.Collection theInkFks)
    {
        this.theInkFks = theInkFks;
    }

    public String getTaskStatusFk()
    {
        return taskStatusFk;
    }

    public void setTaskStatusFk(String taskStatusFk)
    {
        this.taskStatusFk = taskStatusFk;
    }

    public String getApprovalStatusFk()
    {
        return approvalStatusFk;
    }

    public void setApprovalStatusFk(String approvalStatusFk)
    {
        this.approvalStatusFk = approvalStatusFk;
    }

    public String getTheProductPartFk()
    {
        return theProductPartFk;
    }

    public void setTheProductPartFk(String theProductPartFk)
    {
        this.theProductPartFk = theProductPartFk;
    }

    public String getTheNormalizedFileFk()
    {
        return theNormalizedFileFk;
    }

    public void setTheNormalizedFileFk(String theNormalizedFileFk)
    {
        this.theNormalizedFileFk = theNormalizedFileFk;
    }

    public String getTheLayerFk()
    {
        return theLayerFk;
    }

    public void setTheLayerFk(String theLayerFk)
    {
        this.theLayerFk = theLayerFk;
    }

    /**
     * Identity is the id alone: two snapshots of the same page with different field values are
     * equal. getId() must be non-null on this object, or a NullPointerException follows.
     */
    public boolean equals(Object o)
    {
        if (o == null || !(o instanceof PageValueObject))
        {
            return false;
        }
        PageValueObject pk = (PageValueObject) o;
        return getId().equals(pk.getId());
    }

    /**
     * Matches equals by hashing only the id, so it also requires a non-null id.
     */
    public int hashCode()
    {
        return getId().hashCode();
    }

    /**
     * Relations print as their stored ids, not as resolved objects, so building the string never
     * consults the model.
     */
    public String toString()
    {
        return "Page"
            + "{"
            +
            "id=" + getId() + ";"
            +
            "jid=" + getJid() + ";"
            +
            "pid=" + getPid() + ";"
            +
            "incomingPageName=" + getIncomingPageName() + ";"
            +
            "normalizedPageName=" + getNormalizedPageName() + ";"
            +
            "incomingPageIndex=" + getIncomingPageIndex() + ";"
            +
            "normalizedPageIndex=" + getNormalizedPageIndex() + ";"
            +
            "status=" + getStatus() + ";"
            +
            "statusComment=" + getStatusComment() + ";"
            +
            "statusDate=" + getStatusDate() + ";"
            +
            "statusUserId=" + getStatusUserId() + ";"
            +
            "vSize=" + getVSize() + ";"
            +
            "hSize=" + getHSize() + ";"
            +
            "topMargin=" + getTopMargin() + ";"
            +
            "bottomMargin=" + getBottomMargin() + ";"
            +
            "leftMargin=" + getLeftMargin() + ";"
            +
            "rightMargin=" + getRightMargin() + ";"
            +
            "TheInk=" + getTheInkFks() + ";"
            +
            "TaskStatus=" + getTaskStatusFk() + ";"
            +
            "ApprovalStatus=" + getApprovalStatusFk() + ";"
            +
            "TheProductPart=" + getTheProductPartFk() + ";"
            +
            "TheNormalizedFile=" + getTheNormalizedFileFk() + ";"
            +
            "TheLayer=" + getTheLayerFk() + ";"
            +
            "}";
    }

    /**
     * A collection of page ids presented as pages. The ids passed in are kept, and each one is
     * resolved through the model only as it is iterated.
     */
    public static class Collection extends ValueObject.Collection
    {
        public Collection(java.util.Collection _ids, FastTrackContext _model)
        {
            super(_ids, _model);
        }

        public java.util.Iterator iterator()
        {
            return new Iterator(ids.iterator(), model);
        }

        public String getElementType()
        {
            return "Page";
        }

        /**
         * new Vector(this) iterates the collection, resolving every id to its page. The pages are
         * then sorted with c and each slot is swapped back to its id. Example: ids [b, a] whose
         * pages order a before b under c give a new Collection over [a, b], and this collection is
         * left unchanged. An id that cannot be resolved aborts the sort with the iterator's
         * RuntimeException.
         */
        public Collection sort(Comparator c)
        {
            Vector vo = new Vector(this);
            Collections.sort(vo, c);
            for(int i=0; i<vo.size(); i++)
            {
                vo.set(i, ((ValueObject) vo.get(i)).getId());
            }
            return new Collection(vo, model);
        }

        /**
         * Clears out, fills it with the id of each element of collection, and wraps out itself, so
         * later changes to out show in the result. A null collection yields an empty result, and
         * every element must be a PageValueObject.
         */
        public static Collection create(java.util.Collection collection, java.util.Collection out, FastTrackContext _model)
        {
            out.clear();
            if (collection != null)
            {
                java.util.Iterator it = collection.iterator();
                while (it.hasNext())
                {
                    PageValueObject e = (PageValueObject) it.next();
                    out.add(e.getId());
                }
            }
            return new Collection(out, _model);
        }
    }

    /**
     * Turns an iterator over ids into an iterator over pages; next resolves each id through the
     * model.
     */
    public static class Iterator extends ValueObject.Iterator
    {
        public Iterator(java.util.Iterator _it, FastTrackContext _model)
        {
            super(_it, _model);
        }

        /**
         * An id the model cannot resolve is rethrown unchecked as a model inconsistency, keeping
         * the cause. Code iterating a Collection therefore sees a RuntimeException rather than a
         * checked one.
         */
        public Object next()
        {
            try
            {
                return model.getPageElement((String) ids.next());
            }
            catch (Exception e)
            {
                throw new RuntimeException("model inconsistency", e);
            }
        }
    }
}
