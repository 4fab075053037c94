/*
 * Holds the persistent state of a history element: jid, element id, element type and integer
 * status, with an optional TaskHistory link. Each lifecycle step is reported to UpdateInfo.
 * ejbCreate fills the plain fields and a UID-based id. The five-argument post-create attaches the
 * task history before notifying. Post-create, store and remove record, keyed by jid, a
 * HistoryElementValueObject snapshot with the created id, a fresh snapshot, or the removed id
 * tagged "HistoryElement". Each then calls a notifyInfo hook that subclasses can override.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;

public abstract class HistoryElementBean implements HistoryElement,
        javax.ejb.EntityBean {
    private javax.ejb.EntityContext iEntityContext;

    public HistoryElementBean() {
    }

    public abstract String getId();

    public abstract void setId(String pId);

    public abstract String getJid();

    public abstract void setJid(String pJid);

    public abstract String getElementId();

    public abstract void setElementId(String pElementId);

    public abstract String getElementType();

    public abstract void setElementType(String pElementType);

    public abstract Integer getStatus();

    public abstract void setStatus(Integer pStatus);

    public abstract TaskHistory getTheTaskHistory();

    public abstract void setTheTaskHistory(TaskHistory pTheTaskHistory);

    /**
     * Task comments are not assigned by either create path.
     */
    public abstract java.util.Collection getTheTaskComment();

    public abstract void setTheTaskComment(java.util.Collection pTheTaskComment);

    /**
     * Returns null, as container-managed beans do, leaving the primary key to the container to
     * build from the fields set here.
     */
    public String ejbCreate(String jid, String elementId, String elementType, Integer status)
            throws javax.ejb.CreateException {
        setJid(jid);
        setElementId(elementId);
        setElementType(elementType);
        setStatus(status);
        setId(new java.rmi.server.UID().toString());
        return null;
    }

    public void ejbPostCreate(String jid, String elementId, String elementType, Integer status)
            throws javax.ejb.CreateException {
        notifyCreate();
    }

    /**
     * theTaskHistory is deliberately unused here, since a relation cannot be set before the entity
     * exists. The matching ejbPostCreate applies it.
     */
    public String ejbCreate(String jid, String elementId, String elementType, Integer status, TaskHistory theTaskHistory)
            throws javax.ejb.CreateException {
        setJid(jid);
        setElementId(elementId);
        setElementType(elementType);
        setStatus(status);
        setId(new java.rmi.server.UID().toString());
        return null;
    }

    /**
     * The TaskHistory is set before notifyCreate so that the snapshot is built with the link
     * already present.
     */
    public void ejbPostCreate(String jid, String elementId, String elementType, Integer status, TaskHistory theTaskHistory)
            throws javax.ejb.CreateException {
        setTheTaskHistory(theTaskHistory);
        notifyCreate();
    }

    public void setEntityContext(javax.ejb.EntityContext aContext) {
        iEntityContext = aContext;
    }

    public void unsetEntityContext() {
        iEntityContext = null;
    }

    public void ejbRemove() throws javax.ejb.RemoveException {
        notifyRemove();
    }

    public void ejbLoad() {
    }

    /**
     * For a HistoryElementBeanCMP, the Impl layer empties notifyInfoUpdate, so each store adds
     * only the value-object snapshot.
     */
    public void ejbStore() {
        notifyUpdate();
    }

    public void ejbPassivate() {
    }

    public void ejbActivate() {
    }

    public void notifyCreate() {
        UpdateInfo.addUpdatedElement(this.getJid(), new HistoryElementValueObject(this));
        UpdateInfo.addCreatedId(this.getJid(), this.getId());
        notifyInfoCreate();
    }

    public void notifyUpdate() {
        UpdateInfo.addUpdatedElement(this.getJid(), new HistoryElementValueObject(this));
        notifyInfoUpdate();
    }

    /**
     * For HistoryElementBeanImpl subclasses notifyInfoRemove does nothing, so only addRemovedId
     * takes effect on removal.
     */
    public void notifyRemove() {
        UpdateInfo.addRemovedId(this.getJid(), this.getId(), "HistoryElement");
        notifyInfoRemove();
    }

    public void notifyInfoCreate() {
        UpdateInfo.addCreate(this.getJid(), "HistoryElement", getId());
    }

    public void notifyInfoUpdate() {
        UpdateInfo.addUpdate(this.getJid(), "HistoryElement", getId());
    }

    public void notifyInfoRemove() {
        UpdateInfo.addRemove(this.getJid(), "HistoryElement", getId());
    }
}
