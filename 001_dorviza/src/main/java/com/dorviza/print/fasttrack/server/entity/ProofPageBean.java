package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;

import java.rmi.server.UID;

import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * CMP entity bean for the ProofPage entity.
 */
public abstract class ProofPageBean implements ProofPage, javax.ejb.EntityBean {

    /**
     * The Persistence context.
     */
    private javax.ejb.EntityContext iEntityContext;

    ////////////////////////////////////////////////////
    // cmp getters and setters
    ////////////////////////////////////////////////////

    /**
     * get the id for the ProofPage entity.
     * @return the value of id
     */
    public abstract String getId();

    /**
     * set the id for the ProofPage entity.
     * @param id the new value for the id.
     */
    public abstract void setId(String id);

    /**
     * get the JID for the ProofPage entity.
     * @return the value of the JID
     */
    public abstract String getJid();

    /**
     * set the JID for the ProofPage entity.
     * @param jid the new value for the JID
     */
    public abstract void setJid(String jid);

    /**
     * get the PID for the ProofPage entity.
     * @return the value of the PID
     */
    public abstract String getPid();

    /**
     * set the PID for the ProofPage entity.
     * @param pid the new value for the PID
     */
    public abstract void setPid(String pid);

    /**
     * get the smartId for the ProofPage entity.
     * @return the value of smartId
     */
    public abstract String getSmartId();

    /**
     * set the smartId for the ProofPage entity.
     * @param smartId the smartId value
     */
    public abstract void setSmartId(String smartId);

    /**
     * get the verticalCenter for the ProofPage entity.
     * @return the value of verticalCenter
     */
    public abstract double getVerticalCenter();

    /**
     * set the verticalCenter for the ProofPage entity.
     * @param verticalCenter the verticalCenter value
     */
    public abstract void setVerticalCenter(double verticalCenter);

    /**
     * get the horizontalCenter for the ProofPage entity.
     * @return the value of horizontalCenter
     */
    public abstract double getHorizontalCenter();

    /**
     * set the horizontalCenter for the ProofPage entity.
     * @param horizontalCenter the horizontalCenter value
     */
    public abstract void setHorizontalCenter(double horizontalCenter);


    ////////////////////////////////////////////////////
    // cmr getters and setters
    ////////////////////////////////////////////////////

    /**
     * get the thePageSlotLayer for the ProofPage entity.
     * @return the value of the thePageSlotLayer
     */
    public abstract com.dorviza.print.fasttrack.server.entity.PageSlotLayer getThePageSlotLayer();

    /**
     * set the thePageSlotLayer for the ProofPage entity.
     * @param thePageSlotLayer the thePageSlotLayer value
     */
    public abstract void setThePageSlotLayer(com.dorviza.print.fasttrack.server.entity.PageSlotLayer thePageSlotLayer);

    /**
     * get the thePage for the ProofPage entity.
     * @return the value of the thePage
     */
    public abstract com.dorviza.print.fasttrack.server.entity.Page getThePage();

    /**
     * set the thePage for the ProofPage entity.
     * @param thePage the thePage value
     */
    public abstract void setThePage(com.dorviza.print.fasttrack.server.entity.Page thePage);

    /**
     * get the theProofFileSet for the ProofPage entity.
     * @return the value of the theProofFileSet
     */
    public abstract com.dorviza.print.fasttrack.server.entity.ProofFileSet getTheProofFileSet();

    /**
     * set the theProofFileSet for the ProofPage entity.
     * @param theProofFileSet the theProofFileSet value
     */
    public abstract void setTheProofFileSet(com.dorviza.print.fasttrack.server.entity.ProofFileSet theProofFileSet);


    /////////////////////////////////////////////////////
    // EJB creates
    /////////////////////////////////////////////////////

    /**
     * Creates a new CMP entity bean instance to persist in the database does not have
     * any relationships and leaves them <code> null </code> .
     * @param jid
     * @param pid
     * @param smartId
     * @param verticalCenter
     * @param horizontalCenter
     */
    public java.lang.String ejbCreate(
        String jid,
        String pid,
        String smartId,
        double verticalCenter,
        double horizontalCenter
    ) throws javax.ejb.CreateException {
        // Only CMP fields are set here; relationships must wait for ejbPostCreate. The doubles are
        // stored as given, with no range or NaN check.
        setJid(jid);
        setPid(pid);
        setSmartId(smartId);
        setVerticalCenter(verticalCenter);
        setHorizontalCenter(horizontalCenter);

        // set the generated id
        setId(new UID().toString());
        // return 'null' as stated in the ejb spec
        return null;
    }

    /**
     * Runs once the id exists. With this overload all three relationships are null, so the
     * forwarding in ProofPageBeanImpl reaches no related entity.
     */
    public void ejbPostCreate(
        String jid,
        String pid,
        String smartId,
        double verticalCenter,
        double horizontalCenter
    ) throws javax.ejb.CreateException {
        // notify the observer
        notifyCreate();
    }

    /**
     * Creates a new CMP entity bean with relationships.
     * @param jid
     * @param pid
     * @param smartId
     * @param verticalCenter
     * @param horizontalCenter
     * @param thePageSlotLayer
     * @param thePage
     * @param theProofFileSet
     */
    public java.lang.String ejbCreate(
        String jid,
        String pid,
        String smartId,
        double verticalCenter,
        double horizontalCenter,
        com.dorviza.print.fasttrack.server.entity.PageSlotLayer thePageSlotLayer,
        com.dorviza.print.fasttrack.server.entity.Page thePage,
        com.dorviza.print.fasttrack.server.entity.ProofFileSet theProofFileSet
    ) throws javax.ejb.CreateException {
        // Same as the relationship-free overload. The relationship arguments are only accepted so
        // the signature matches ejbPostCreate.
        setJid(jid);
        setPid(pid);
        setSmartId(smartId);
        setVerticalCenter(verticalCenter);
        setHorizontalCenter(horizontalCenter);

        // set the generated id
        setId(new UID().toString());
        // return 'null' as stated in the ejb spec
        return null;
    }



    /**
     * Must keep the same parameter list as the matching ejbCreate. Any of the relationship
     * arguments may be null.
     */
    public void ejbPostCreate(
        String jid,
        String pid,
        String smartId,
        double verticalCenter,
        double horizontalCenter,
        com.dorviza.print.fasttrack.server.entity.PageSlotLayer thePageSlotLayer,
        com.dorviza.print.fasttrack.server.entity.Page thePage,
        com.dorviza.print.fasttrack.server.entity.ProofFileSet theProofFileSet
    ) throws javax.ejb.CreateException {
        // Links are set before notifyCreate, so forwarded info notifications can reach the related
        // entities.
        setThePageSlotLayer(thePageSlotLayer);
        setThePage(thePage);
        setTheProofFileSet(theProofFileSet);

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
     * Runs before the row is deleted, while the relationships are still set, so the forwarded
     * notifications still reach the page's related entities.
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
     * Every store records a page snapshot and, through ProofPageBeanImpl, an update on each linked
     * entity, even when nothing changed.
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
        // The snapshot is keyed by getJid(), then the created id is recorded. The info hook that
        // follows does nothing in ProofPageBeanImpl.
        UpdateInfo.addUpdatedElement(this.getJid(), new ProofPageValueObject(this));
        UpdateInfo.addCreatedId(this.getJid(), this.getId());
        notifyInfoCreate();
     }

    /**
     * Override this to provide additional processing during 'notifyUpdate'.
     * The method ejbStore() invokes this.
     */
    public void notifyUpdate() {
        // The info hook below is replaced in ProofPageBeanImpl, so no ProofPage update record is
        // made; the linked entities record updates instead.
        UpdateInfo.addUpdatedElement(this.getJid(), new ProofPageValueObject(this));
        notifyInfoUpdate();
    }

    /**
     * Override this to provide additional processing during 'notifyRemove'.
     * The method ejbRemove() invokes this.
     */
    public void notifyRemove() {
        // The removed id is recorded under the literal "ProofPage". Keep it identical to the
        // literal used by the other notifications.
        UpdateInfo.addRemovedId(this.getJid(), this.getId(), "ProofPage");
        notifyInfoRemove();
     }

    /**
     * These info hooks are all overridden in ProofPageBeanImpl, so in the deployed class none of
     * these records is written.
     */
    public void notifyInfoCreate() {
        UpdateInfo.addCreate(this.getJid(), "ProofPage", this.getId());
    }

    public void notifyInfoUpdate() {
        UpdateInfo.addUpdate(this.getJid(), "ProofPage", this.getId());
    }

    public void notifyInfoRemove() {
        UpdateInfo.addRemove(this.getJid(), "ProofPage", this.getId());
    }
}
