/*
 * Abstract entity bean for a paper definition whose persistent fields (jid, pid, width, height,
 * papertx, paperty, gripper and the owning sheet) live behind abstract accessors for the container
 * to implement. Creation stores the arguments and assigns a new UID string as id. Post-create,
 * each store and removal report the entity to UpdateInfo under its jid. Each notify method records
 * a value-object snapshot or the removed id, then calls the matching notifyInfo hook, which
 * registers a "PaperDef" create, update or remove event unless a subclass overrides it.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;

import java.rmi.server.UID;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class PaperDefBean implements PaperDef, EntityBean {

    /**
     * The container's context is only stored and cleared in this class; nothing here reads it.
     */
    private javax.ejb.EntityContext iEntityContext;

    /**
     * Method getId
     */
    public abstract java.lang.String getId();

    /**
     * @param strId
     */
    public abstract void setId(String strId);

    /**
     * Method getJid
     */
    public abstract java.lang.String getJid();

    /**
     * @param strJid
     */
    public abstract void setJid(String strJid);

    /**
     * Method getPid
     */
    public abstract java.lang.String getPid();

    /**
     * @param strPid
     */
    public abstract void setPid(String strPid);

    /**
     * Method getWidth
     */
    public abstract double getWidth();

    /**
     * @param dWidth
     */
    public abstract void setWidth(double dWidth);

    /**
     * Method getHeight
     */
    public abstract double getHeight();

    /**
     * @param dHeight
     */
    public abstract void setHeight(double dHeight);

    /**
     * Method getPapertx
     */
    public abstract double getPapertx();

    /**
     * @param papertx
     */
    public abstract void setPapertx(double papertx);

    /**
     * Method getPaperty
     */
    public abstract double getPaperty();

    /**
     * @param paperty
     */
    public abstract void setPaperty(double paperty);

    /**
     * Method getGripper
     */
    public abstract double getGripper();

    /**
     * @param gripper
     */
    public abstract void setGripper(double gripper);

    /**
     * CMR for a sheet to which this paperdef belongs
     */
    public abstract Sheet getTheSheet();

    /**
     * @param sheet
     */
    public abstract void setTheSheet(Sheet sheet);

    /**
     * Method ejbCreate
     * @param strJid
     * @param strPid
     * @throws CreateException
     */
    public java.lang.String ejbCreate(String strJid, String strPid, double width, double height, double papertx,
                                      double paperty, double gripper) throws CreateException {
        setJid(strJid);
        setPid(strPid);
        setWidth(width);
        setHeight(height);
        setPapertx(papertx);
        setPaperty(paperty);
        setGripper(gripper);
        // The id is a new java.rmi.server.UID string, unique with respect to the host that
        // generated it, so each create gets a distinct key.
        setId((new UID()).toString());
        // A container-managed create returns null; the container takes the key from the persistent
        // fields set above.
        return null;
    }

    /**
     * Method ejbPostCreate
     * @param strJid
     * @param strPid
     * @throws CreateException
     */
    public void ejbPostCreate(String strJid, String strPid, double width, double height, double papertx,
                              double paperty, double gripper) throws CreateException {

        // Notification waits for post-create, when the entity exists, so getJid and getId return
        // the values set in ejbCreate.
        notifyCreate();
    }

    /**
     * Same field setup as the seven-argument create; the sheet is not linked here, because
     * container-managed relations may only be assigned in ejbPostCreate.
     */
    public java.lang.String ejbCreate(String strJid, String strPid, double width, double height, double papertx,
                                      double paperty, double gripper, Sheet theSheet) throws CreateException {
        setJid(strJid);
        setPid(strPid);
        setWidth(width);
        setHeight(height);
        setPapertx(papertx);
        setPaperty(paperty);
        setGripper(gripper);
        setId((new UID()).toString());
        return null;
    }

    /**
     * Method ejbPostCreate
     */
    public void ejbPostCreate(String strJid, String strPid, double width, double height, double papertx,
                              double paperty, double gripper, Sheet theSheet) throws CreateException {
        // The sheet is linked before notifyCreate, so the notification runs with the relation
        // already in place.
        setTheSheet(theSheet);
        notifyCreate();
    }

    /**
     * Method setEntityContext
     * @param context
     */
    public void setEntityContext(EntityContext context) {
        iEntityContext = context;
    }

    /**
     * Method unsetEntityContext
     */
    public void unsetEntityContext() {
        iEntityContext = null;
    }

    /**
     * Method ejbRemove
     * @throws RemoveException
     */
    public void ejbRemove() throws RemoveException {
        // Removal is reported while jid and id can still be read, before the container deletes the
        // entity.
        notifyRemove();
        return;
    }

    public void ejbLoad() {
    }

    public void ejbStore() {
        // Each store raises an update notification, so UpdateInfo gets a snapshot of the state
        // being written.
        notifyUpdate();
    }

    /**
     * @see javax.ejb.EntityBean#ejbPassivate()
     */
    public void ejbPassivate() {
    }

    /**
     * @see javax.ejb.EntityBean#ejbActivate()
     */
    public void ejbActivate() {
    }

    /**
     * Records a value-object snapshot and the new id before the info hook; PaperDefBeanImpl
     * overrides the hook with an empty body.
     */
    public void notifyCreate() {
        UpdateInfo.addUpdatedElement(getJid(), new PaperDefValueObject(this));
        UpdateInfo.addCreatedId(getJid(), getId());

        notifyInfoCreate();
    }

    public void notifyUpdate() {
        UpdateInfo.addUpdatedElement(getJid(), new PaperDefValueObject(this));

        notifyInfoUpdate();
    }

    /**
     * Removal sends only the id and the type name, with no snapshot of the fields.
     */
    public void notifyRemove() {
        UpdateInfo.addRemovedId(getJid(), getId(), "PaperDef");

        notifyInfoRemove();
    }

    public void notifyInfoCreate() {
        UpdateInfo.addCreate(getJid(), "PaperDef", getId());
    }

    public void notifyInfoUpdate() {
        UpdateInfo.addUpdate(getJid(), "PaperDef", getId());
    }

    public void notifyInfoRemove() {
        UpdateInfo.addRemove(getJid(), "PaperDef", getId());
    }

}
