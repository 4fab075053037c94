package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;

import java.rmi.server.UID;
import java.util.Date;

import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * CMP entity bean for the ProofSet entity.
 */
public abstract class ProofSetBean implements ProofSet, javax.ejb.EntityBean {

    /**
     * The Persistence context.
     */
    private javax.ejb.EntityContext iEntityContext;

    ////////////////////////////////////////////////////
    // cmp getters and setters
    ////////////////////////////////////////////////////

    /**
     * get the id for the ProofSet entity.
     * @return the value of id
     */
    public abstract String getId();

    /**
     * set the id for the ProofSet entity.
     * @param id the new value for the id.
     */
    public abstract void setId(String id);

    /**
     * get the JID for the ProofSet entity.
     * @return the value of the JID
     */
    public abstract String getJid();

    /**
     * set the JID for the ProofSet entity.
     * @param jid the new value for the JID
     */
    public abstract void setJid(String jid);

    /**
     * get the PID for the ProofSet entity.
     * @return the value of the PID
     */
    public abstract String getPid();

    /**
     * set the PID for the ProofSet entity.
     * @param pid the new value for the PID
     */
    public abstract void setPid(String pid);

    /**
     * get the batchId for the ProofSet entity.
     * @return the value of batchId
     */
    public abstract String getBatchId();

    /**
     * set the batchId for the ProofSet entity.
     * @param batchId the new batchId value
     */
    public abstract void setBatchId(String batchId);

    /**
     * get the proofName for the ProofSet entity.
     * @return the value of proofName
     */
    public abstract String getProofName();

    /**
     * set the proofName for the ProofSet entity.
     * @param proofName the new value for proofName
     */
    public abstract void setProofName(String proofName);

    /**
     * get the impSmartId for the ProofSet entity.
     * @return the value of impSmartId
     */
    public abstract String getImpSmartId();

    /**
     * set the impSmartId for the ProofSet entity.
     * @param impSmartId the new impSmartId value
     */
    public abstract void setImpSmartId(String impSmartId);

    /**
     * get the lastModified for the ProofSet entity.
     * @return the value of lastModified
     */
    public abstract Date getLastModified();

    /**
     * set the lastModified for the ProofSet entity.
     * @param lastModified the lastModified value
     */
    public abstract void setLastModified(Date lastModified);


    ////////////////////////////////////////////////////
    // cmr getters and setters
    ////////////////////////////////////////////////////

    /**
     * get the impFileProxy for the ProofSet entity.
     * @return the value of the impFileProxy
     */
    public abstract com.dorviza.print.fasttrack.server.entity.FileProxy getImpFileProxy();

    /**
     * set the impFileProxy for the ProofSet entity.
     * @param impFileProxy the impFileProxy value
     */
    public abstract void setImpFileProxy(com.dorviza.print.fasttrack.server.entity.FileProxy impFileProxy);

    /**
     * get the theProofFileSet for the ProofSet entity.
     * @return the value of the theProofFileSet
     */
    public abstract java.util.Collection getTheProofFileSet();

    /**
     * set the theProofFileSet for the ProofSet entity.
     * @param theProofFileSet the theProofFileSet value
     */
    public abstract void setTheProofFileSet(java.util.Collection theProofFileSet);


    /////////////////////////////////////////////////////
    // EJB creates
    /////////////////////////////////////////////////////

    /**
     * Creates a new CMP entity bean instance to persist in the database does not have
     * any relationships and leaves them <code> null </code> .
     * @param jid
     * @param pid
     * @param batchId
     * @param proofName
     * @param impSmartId
     * @param lastModified
     */
    public java.lang.String ejbCreate(
        String jid,
        String pid,
        String batchId,
        String proofName,
        String impSmartId,
        Date lastModified
    ) throws javax.ejb.CreateException {
        // Only CMP fields are set here. The impFileProxy relationship must wait for ejbPostCreate,
        // and the theProofFileSet collection is not set by either create.
        setJid(jid);
        setPid(pid);
        setBatchId(batchId);
        setProofName(proofName);
        setImpSmartId(impSmartId);
        setLastModified(lastModified);

        // set the generated id
        setId(new UID().toString());
        // return 'null' as stated in the ejb spec
        return null;
    }

    /**
     * Runs once the id exists. In this overload impFileProxy stays null.
     */
    public void ejbPostCreate(
        String jid,
        String pid,
        String batchId,
        String proofName,
        String impSmartId,
        Date lastModified
    ) throws javax.ejb.CreateException {
        // notify the observer
        notifyCreate();
    }

    /**
     * Creates a new CMP entity bean with relationships.
     * @param jid
     * @param pid
     * @param batchId
     * @param proofName
     * @param impSmartId
     * @param lastModified
     * @param impFileProxy
     */
    public java.lang.String ejbCreate(
        String jid,
        String pid,
        String batchId,
        String proofName,
        String impSmartId,
        Date lastModified,
        com.dorviza.print.fasttrack.server.entity.FileProxy impFileProxy
    ) throws javax.ejb.CreateException {
        // Same as the relationship-free overload. impFileProxy is only accepted so the signature
        // matches ejbPostCreate.
        setJid(jid);
        setPid(pid);
        setBatchId(batchId);
        setProofName(proofName);
        setImpSmartId(impSmartId);
        setLastModified(lastModified);

        // set the generated id
        setId(new UID().toString());
        // return 'null' as stated in the ejb spec
        return null;
    }



    /**
     * Must keep the same parameter list as the matching ejbCreate. impFileProxy may be null.
     */
    public void ejbPostCreate(
        String jid,
        String pid,
        String batchId,
        String proofName,
        String impSmartId,
        Date lastModified,
        com.dorviza.print.fasttrack.server.entity.FileProxy impFileProxy
    ) throws javax.ejb.CreateException {
        // The link is set before notifyCreate so the recorded value object sees it.
        setImpFileProxy(impFileProxy);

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
        // The context is held from here until unsetEntityContext.
        this.iEntityContext = iEntityContext;
    }

    /**
     * Unset the entity context for this entity bean.
     */
    public void unsetEntityContext() {
        this.iEntityContext = null;
    }

    /**
     * Runs before the row is deleted, so the ids are still readable when the removal is recorded.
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
     * Every call queues an update, with no check that any field changed.
     */
    public void ejbStore() {
        notifyUpdate();
    }

    /**
     * No non-persistent state besides the entity context.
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
        // The snapshot is keyed by getJid(), then the created id is recorded, and the info-create
        // hook runs last.
        UpdateInfo.addUpdatedElement(this.getJid(), new ProofSetValueObject(this));
        UpdateInfo.addCreatedId(this.getJid(), this.getId());
        notifyInfoCreate();
     }

    /**
     * Override this to provide additional processing during 'notifyUpdate'.
     * The method ejbStore() invokes this.
     */
    public void notifyUpdate() {
        UpdateInfo.addUpdatedElement(this.getJid(), new ProofSetValueObject(this));
        notifyInfoUpdate();
    }

    /**
     * Override this to provide additional processing during 'notifyRemove'.
     * The method ejbRemove() invokes this.
     */
    public void notifyRemove() {
        // The literal "ProofSet" must stay identical across all notifications for this entity.
        UpdateInfo.addRemovedId(this.getJid(), this.getId(), "ProofSet");
        notifyInfoRemove();
     }

    public void notifyInfoCreate() {
        UpdateInfo.addCreate(this.getJid(), "ProofSet", this.getId());
    }

    public void notifyInfoUpdate() {
        UpdateInfo.addUpdate(this.getJid(), "ProofSet", this.getId());
    }

    public void notifyInfoRemove() {
        UpdateInfo.addRemove(this.getJid(), "ProofSet", this.getId());
    }
}
