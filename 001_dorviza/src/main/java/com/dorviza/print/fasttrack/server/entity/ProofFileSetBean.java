package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;

import java.rmi.server.UID;
import java.util.Date;

import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * CMP entity bean for the ProofFileSet entity.
 */
public abstract class ProofFileSetBean implements ProofFileSet, javax.ejb.EntityBean {

    /**
     * The Persistence context.
     */
    private javax.ejb.EntityContext iEntityContext;

    ////////////////////////////////////////////////////
    // cmp getters and setters
    ////////////////////////////////////////////////////

    /**
     * get the id for the ProofFileSet entity.
     * @return the value of id
     */
    public abstract String getId();

    /**
     * set the id for the ProofFileSet entity.
     * @param id the new value for the id.
     */
    public abstract void setId(String id);

    /**
     * get the JID for the ProofFileSet entity.
     * @return the value of the JID
     */
    public abstract String getJid();

    /**
     * set the JID for the ProofFileSet entity.
     * @param jid the new value for the JID
     */
    public abstract void setJid(String jid);

    /**
     * get the PID for the ProofFileSet entity.
     * @return the value of the PID
     */
    public abstract String getPid();

    /**
     * set the PID for the ProofFileSet entity.
     * @param pid the new value for the PID
     */
    public abstract void setPid(String pid);

    /**
     * get the pageIndexInProofFile for the ProofFileSet entity.
     * @return the value of pageIndexInProofFile
     */
    public abstract int getPageIndexInProofFile();

    /**
     * set the pageIndexInProofFile for the ProofFileSet entity.
     * @param pageIndexInProofFile the pageIndexInProofFile value
     */
    public abstract void setPageIndexInProofFile(int pageIndexInProofFile);

    /**
     * get the pageIndexInThumbnailFile for the ProofFileSet entity.
     * @return the value of pageIndexInThumbnailFile
     */
    public abstract int getPageIndexInThumbnailFile();

    /**
     * set the pageIndexInThumbnailFile for the ProofFileSet entity.
     * @param pageIndexInThumbnailFile the pageIndexInThumbnailFile value
     */
    public abstract void setPageIndexInThumbnailFile(int pageIndexInThumbnailFile);

    /**
     * get the status for the ProofFileSet entity.
     * @return the value of status
     */
    public abstract int getStatus();

    /**
     * set the status for the ProofFileSet entity.
     * @param status the new status value
     */
    public abstract void setStatus(int status);

    /**
     * get the statusComment for the ProofFileSet entity.
     * @return the value of statusComment
     */
    public abstract String getStatusComment();

    /**
     * set the statusComment for the ProofFileSet entity.
     * @param statusComment the new value for statusComment
     */
    public abstract void setStatusComment(String statusComment);

    /**
     * get the statusDate for the ProofFileSet entity.
     * @return the value of statusDate
     */
    public abstract Date getStatusDate();

    /**
     * set the statusDate for the ProofFileSet entity.
     * @param statusDate the new value for statusDate
     */
    public abstract void setStatusDate(Date statusDate);

    /**
     * get the statusUserId for the ProofFileSet entity.
     * @return the value of statusUserId
     */
    public abstract String getStatusUserId();

    /**
     * set the statusUserId for the ProofFileSet entity.
     * @param statusUserId the new value for statusUserId
     */
    public abstract void setStatusUserId(String statusUserId);

    /**
     * get the VSize for the ProofFileSet entity.
     * @return the value of VSize
     */
    public abstract Double getVSize();

    /**
     * set the VSize for the ProofFileSet entity.
     * @param vSize the VSize value
     */
    public abstract void setVSize(Double vSize);

    /**
     * get the HSize for the ProofFileSet entity.
     * @return the value of HSize
     */
    public abstract Double getHSize();

    /**
     * set the HSize for the ProofFileSet entity.
     * @param hSize the HSize value
     */
    public abstract void setHSize(Double hSize);

    /**
     * get the nrPages for the ProofFileSet entity.
     * @return the value of nrPages
     */
    public abstract Integer getNrPages();

    /**
     * set the nrPages for the ProofFileSet entity.
     * @param nrPages the nrPages value
     */
    public abstract void setNrPages(Integer nrPages);


    ////////////////////////////////////////////////////
    // cmr getters and setters
    ////////////////////////////////////////////////////

    /**
     * get the approvalStatus for the ProofFileSet entity.
     * @return the value of the approvalStatus
     */
    public abstract com.dorviza.print.fasttrack.server.entity.CachedStatus getApprovalStatus();

    /**
     * set the approvalStatus for the ProofFileSet entity.
     * @param approvalStatus the approvalStatus value
     */
    public abstract void setApprovalStatus(com.dorviza.print.fasttrack.server.entity.CachedStatus approvalStatus);

    /**
     * get the taskStatus for the ProofFileSet entity.
     * @return the value of the taskStatus
     */
    public abstract com.dorviza.print.fasttrack.server.entity.CachedStatus getTaskStatus();

    /**
     * set the taskStatus for the ProofFileSet entity.
     * @param taskStatus the taskStatus value
     */
    public abstract void setTaskStatus(com.dorviza.print.fasttrack.server.entity.CachedStatus taskStatus);

    /**
     * get the theFileProxy for the ProofFileSet entity.
     * @return the value of the theFileProxy
     */
    public abstract com.dorviza.print.fasttrack.server.entity.FileProxy getTheFileProxy();

    /**
     * set the theFileProxy for the ProofFileSet entity.
     * @param theFileProxy the theFileProxy value
     */
    public abstract void setTheFileProxy(com.dorviza.print.fasttrack.server.entity.FileProxy theFileProxy);

    /**
     * get the theProofPage for the ProofFileSet entity.
     * @return the value of the theProofPage
     */
    public abstract java.util.Collection getTheProofPage();

    /**
     * set the theProofPage for the ProofFileSet entity.
     * @param theProofPage the theProofPage value
     */
    public abstract void setTheProofPage(java.util.Collection theProofPage);

    /**
     * get the thumbNailProxy for the ProofFileSet entity.
     * @return the value of the thumbNailProxy
     */
    public abstract com.dorviza.print.fasttrack.server.entity.FileProxy getThumbNailProxy();

    /**
     * set the thumbNailProxy for the ProofFileSet entity.
     * @param thumbNailProxy the thumbNailProxy value
     */
    public abstract void setThumbNailProxy(com.dorviza.print.fasttrack.server.entity.FileProxy thumbNailProxy);

    /**
     * get the descriptionProxy for the ProofFileSet entity.
     * @return the value of the descriptionProxy
     */
    public abstract com.dorviza.print.fasttrack.server.entity.FileProxy getDescriptionProxy();

    /**
     * set the descriptionProxy for the ProofFileSet entity.
     * @param descriptionProxy the descriptionProxy value
     */
    public abstract void setDescriptionProxy(com.dorviza.print.fasttrack.server.entity.FileProxy descriptionProxy);

    /**
     * get the theProofSet for the ProofFileSet entity.
     * @return the value of the theProofSet
     */
    public abstract com.dorviza.print.fasttrack.server.entity.ProofSet getTheProofSet();

    /**
     * set the theProofSet for the ProofFileSet entity.
     * @param theProofSet the theProofSet value
     */
    public abstract void setTheProofSet(com.dorviza.print.fasttrack.server.entity.ProofSet theProofSet);


    /////////////////////////////////////////////////////
    // EJB creates
    /////////////////////////////////////////////////////

    /**
     * Creates a new CMP entity bean instance to persist in the database does not have
     * any relationships and leaves them <code> null </code> .
     * @param jid
     * @param pid
     * @param pageIndexInProofFile
     * @param pageIndexInThumbnailFile
     * @param status
     * @param statusComment
     * @param statusDate
     * @param statusUserId
     * @param vSize
     * @param hSize
     * @param nrPages
     */
    public java.lang.String ejbCreate(
        String jid,
        String pid,
        int pageIndexInProofFile,
        int pageIndexInThumbnailFile,
        int status,
        String statusComment,
        Date statusDate,
        String statusUserId,
        Double vSize,
        Double hSize,
        Integer nrPages
    ) throws javax.ejb.CreateException {
        // Only CMP fields are set here. Relationship fields may not be touched until
        // ejbPostCreate, when the entity has its identity, so this overload leaves every
        // relationship null. Null object arguments are stored as given, and the int fields get no
        // range check.
        setJid(jid);
        setPid(pid);
        setPageIndexInProofFile(pageIndexInProofFile);
        setPageIndexInThumbnailFile(pageIndexInThumbnailFile);
        setStatus(status);
        setStatusComment(statusComment);
        setStatusDate(statusDate);
        setStatusUserId(statusUserId);
        setVSize(vSize);
        setHSize(hSize);
        setNrPages(nrPages);

        // set the generated id
        setId(new UID().toString());
        // return 'null' as stated in the ejb spec
        return null;
    }

    /**
     * Runs after ejbCreate has set the id. notifyCreate belongs here and not in ejbCreate because
     * it reads getId(), and the override in ProofFileSetBeanImpl assigns relationship fields. No
     * status relation is set at this point, so that override creates both.
     */
    public void ejbPostCreate(
        String jid,
        String pid,
        int pageIndexInProofFile,
        int pageIndexInThumbnailFile,
        int status,
        String statusComment,
        Date statusDate,
        String statusUserId,
        Double vSize,
        Double hSize,
        Integer nrPages
    ) throws javax.ejb.CreateException {
        // notify the observer
        notifyCreate();
    }

    /**
     * Creates a new CMP entity bean with relationships.
     * @param jid
     * @param pid
     * @param pageIndexInProofFile
     * @param pageIndexInThumbnailFile
     * @param status
     * @param statusComment
     * @param statusDate
     * @param statusUserId
     * @param vSize
     * @param hSize
     * @param nrPages
     * @param approvalStatus
     * @param taskStatus
     * @param theFileProxy
     * @param thumbNailProxy
     * @param descriptionProxy
     * @param theProofSet
     */
    public java.lang.String ejbCreate(
        String jid,
        String pid,
        int pageIndexInProofFile,
        int pageIndexInThumbnailFile,
        int status,
        String statusComment,
        Date statusDate,
        String statusUserId,
        Double vSize,
        Double hSize,
        Integer nrPages,
        com.dorviza.print.fasttrack.server.entity.CachedStatus approvalStatus,
        com.dorviza.print.fasttrack.server.entity.CachedStatus taskStatus,
        com.dorviza.print.fasttrack.server.entity.FileProxy theFileProxy,
        com.dorviza.print.fasttrack.server.entity.FileProxy thumbNailProxy,
        com.dorviza.print.fasttrack.server.entity.FileProxy descriptionProxy,
        com.dorviza.print.fasttrack.server.entity.ProofSet theProofSet
    ) throws javax.ejb.CreateException {
        // The fields are handled the same way as in the relationship-free overload. The
        // relationship arguments are only accepted here so the signature matches ejbPostCreate,
        // which applies them.
        setJid(jid);
        setPid(pid);
        setPageIndexInProofFile(pageIndexInProofFile);
        setPageIndexInThumbnailFile(pageIndexInThumbnailFile);
        setStatus(status);
        setStatusComment(statusComment);
        setStatusDate(statusDate);
        setStatusUserId(statusUserId);
        setVSize(vSize);
        setHSize(hSize);
        setNrPages(nrPages);

        // set the generated id
        setId(new UID().toString());
        // return 'null' as stated in the ejb spec
        return null;
    }



    /**
     * Must keep exactly the same parameter list as the matching ejbCreate. Any relationship
     * argument may be null. A null approvalStatus or taskStatus is filled in by the status-cache
     * check in notifyCreate.
     */
    public void ejbPostCreate(
        String jid,
        String pid,
        int pageIndexInProofFile,
        int pageIndexInThumbnailFile,
        int status,
        String statusComment,
        Date statusDate,
        String statusUserId,
        Double vSize,
        Double hSize,
        Integer nrPages,
        com.dorviza.print.fasttrack.server.entity.CachedStatus approvalStatus,
        com.dorviza.print.fasttrack.server.entity.CachedStatus taskStatus,
        com.dorviza.print.fasttrack.server.entity.FileProxy theFileProxy,
        com.dorviza.print.fasttrack.server.entity.FileProxy thumbNailProxy,
        com.dorviza.print.fasttrack.server.entity.FileProxy descriptionProxy,
        com.dorviza.print.fasttrack.server.entity.ProofSet theProofSet
    ) throws javax.ejb.CreateException {
        // Relationships are assigned before notifyCreate so the recorded value object and the
        // status-cache check see them. In the other order, the check would create a new pair of
        // statuses, and these setters would then overwrite it.
        setApprovalStatus(approvalStatus);
        setTaskStatus(taskStatus);
        setTheFileProxy(theFileProxy);
        setThumbNailProxy(thumbNailProxy);
        setDescriptionProxy(descriptionProxy);
        setTheProofSet(theProofSet);

        // notify the observer
        notifyCreate();
    }


    ////////////////////////////////////////////////////
    // various ejb callbacks
    ////////////////////////////////////////////////////

    /**
     * Set the entity context for this entity bean.
     * @param iEntityContext
     */
    public void setEntityContext(EntityContext iEntityContext) {
        // The context is held from here until unsetEntityContext and is null outside that span.
        this.iEntityContext = iEntityContext;
    }

    /**
     * Unset the entity context for this entity bean.
     */
    public void unsetEntityContext() {
        this.iEntityContext = null;
    }

    /**
     * The container calls this before the row is deleted, so getJid() and getId() still hold this
     * entity's values when the removal is recorded.
     */
    public void ejbRemove() throws RemoveException {
        notifyRemove();
    }

    /**
     * Nothing to load here because all state lives in container-managed fields.
     */
    public void ejbLoad() {

    }

    /**
     * Every call queues one update notification, with no check that any field actually changed.
     */
    public void ejbStore() {
        notifyUpdate();
    }

    /**
     * Passivation and activation need no work, since the only non-persistent state is the entity
     * context.
     */
    public void ejbPassivate() {

    }

    public void ejbActivate() {

    }

    /**
     * Override this to provide additional processing during 'notifyCreate'.
     * The method ejbPostCreate() invokes this.
     */
    public void notifyCreate() {
        // The value object is built from this bean as it stands now, keyed by getJid(). The
        // created id is recorded next, and the info hook runs last.
        UpdateInfo.addUpdatedElement(this.getJid(), new ProofFileSetValueObject(this));
        UpdateInfo.addCreatedId(this.getJid(), this.getId());
        // In the deployed class this is ProofFileSetBean's own hook, because ProofFileSetBeanImpl
        // does not override notifyInfoCreate.
        notifyInfoCreate();
     }

    /**
     * Override this to provide additional processing during 'notifyUpdate'.
     * The method ejbStore() invokes this.
     */
    public void notifyUpdate() {
        // Records the same kind of snapshot as on create, but no created id. The info hook is
        // overridden in ProofFileSetBeanImpl, which also invalidates the status cache and requeues
        // this set.
        UpdateInfo.addUpdatedElement(this.getJid(), new ProofFileSetValueObject(this));
        notifyInfoUpdate();
    }

    /**
     * Override this to provide additional processing during 'notifyRemove'.
     * The method ejbRemove() invokes this.
     */
    public void notifyRemove() {
        // Removal records only the ids, not a value object. The literal "ProofFileSet" is used by
        // every notification for this entity, so keep all of them identical.
        UpdateInfo.addRemovedId(this.getJid(), this.getId(), "ProofFileSet");
        notifyInfoRemove();
     }

    public void notifyInfoCreate() {
        UpdateInfo.addCreate(this.getJid(), "ProofFileSet", this.getId());
    }

    /**
     * Kept separate from notifyUpdate so a subclass can replace only this record. ProofPage
     * entities also call it through their relationship to this set.
     */
    public void notifyInfoUpdate() {
        UpdateInfo.addUpdate(this.getJid(), "ProofFileSet", this.getId());
    }

    public void notifyInfoRemove() {
        UpdateInfo.addRemove(this.getJid(), "ProofFileSet", this.getId());
    }
}
