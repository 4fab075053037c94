/*
 * Abstract entity bean that ties a plate id, a task id and an integer barcode to a jid, with
 * container-managed fields behind abstract accessors. ejbCreate stores the arguments and a new UID
 * string as id. ejbPostCreate, ejbStore and ejbRemove report the entity to UpdateInfo. Each notify
 * method records a value-object snapshot or the removed id, then calls the matching notifyInfo
 * hook, which registers a "PlateBarCode" event unless a subclass overrides it.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;

import java.rmi.server.UID;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class PlateBarCodeBean implements EntityBean, PlateBarCode {

    /**
     * The container's context is only stored and cleared in this class; nothing here reads it.
     */
    private javax.ejb.EntityContext iEntityContext;

    public abstract String getId();

    public abstract void setId(String strId);

    public abstract java.lang.String getJid();

    public abstract void setJid(String strJid);

    public abstract String getPlateId();

    public abstract void setPlateId(String strPlateId);

    public abstract String getTaskId();

    public abstract void setTaskId(String strTaskId);

    public abstract int getBarcode();

    public abstract void setBarcode(int iBarcode);

    /**
     * Method ejbCreate
     * @param strJid
     * @throws CreateException
     */
    public java.lang.String ejbCreate(String strJid,
                                      String platestrId,
                                      String taskstrId,
                                      int iBarcode) throws CreateException {
        setJid(strJid);
        setPlateId(platestrId);
        setTaskId(taskstrId);
        // Plate and task are kept as plain id strings rather than relations, so nothing here
        // checks that they refer to existing entities.
        setBarcode(iBarcode);

        setId((new UID()).toString());
        // A container-managed create returns null; the container takes the key from the persistent
        // fields.
        return null;
    }

    /**
     * Method ejbPostCreate
     * @param strJid
     * @throws CreateException
     */
    public void ejbPostCreate(String strJid,
                              String platestrId,
                              String taskstrId,
                              int iBarcode)  throws CreateException {
        // Notification waits for post-create, when the entity exists and its jid and id can be
        // read.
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
        notifyRemove();
        return;
    }

    public void ejbLoad() {
    }

    public void ejbStore() {
        // Each store raises an update notification, so UpdateInfo receives a snapshot of the state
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

    public void notifyCreate() {
        UpdateInfo.addUpdatedElement(getJid(), new PlateBarCodeValueObject(this));
        UpdateInfo.addCreatedId(getJid(), getId());

        notifyInfoCreate();
    }

    public void notifyUpdate() {
        UpdateInfo.addUpdatedElement(getJid(), new PlateBarCodeValueObject(this));

        notifyInfoUpdate();
    }

    public void notifyRemove() {
        // Removal sends only the id with the type name, no snapshot of the fields.
        UpdateInfo.addRemovedId(getJid(), getId(), "PlateBarCode");

        notifyInfoRemove();
    }

    public void notifyInfoCreate() {
        UpdateInfo.addCreate(getJid(), "PlateBarCode", getId());
    }

    public void notifyInfoUpdate() {
        UpdateInfo.addUpdate(getJid(), "PlateBarCode", getId());
    }

    public void notifyInfoRemove() {
        UpdateInfo.addRemove(getJid(), "PlateBarCode", getId());
    }

}
