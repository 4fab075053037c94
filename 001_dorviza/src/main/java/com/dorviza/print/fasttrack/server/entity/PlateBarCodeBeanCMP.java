/*
 * Container-facing layer of the plate barcode entity: each lifecycle callback passes straight up
 * to PlateBarCodeBeanImpl and PlateBarCodeBean, and the persistent accessors are declared abstract
 * again so the container supplies their storage.
 */
package com.dorviza.print.fasttrack.server.entity;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class PlateBarCodeBeanCMP extends PlateBarCodeBeanImpl implements EntityBean {

    /**
     * Constructor for PlateBarCodeBeanCMP.
     */
    public PlateBarCodeBeanCMP() {
        super();
    }

    public void ejbLoad() {
        super.ejbLoad();
    }

    public void ejbStore() {
        // Ends in PlateBarCodeBean.notifyUpdate, whose info hook is empty in PlateBarCodeBeanImpl.
        super.ejbStore();
    }

    public void ejbActivate() {
        super.ejbActivate();
    }

    public void ejbPassivate() {
        super.ejbPassivate();
    }

    public void setEntityContext(EntityContext context) {
        super.setEntityContext(context);
    }

    public void unsetEntityContext() {
        super.unsetEntityContext();
    }

    public void ejbRemove() throws RemoveException {
        // Ends in PlateBarCodeBean.ejbRemove, which reports the removed id before deletion.
        super.ejbRemove();
    }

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

}
