/*
 * Container-facing layer of the paper definition entity. Every lifecycle callback passes straight
 * up the chain to PaperDefBeanImpl and PaperDefBean, so the notification behaviour of those
 * classes is what runs. The persistent accessors are declared abstract again, leaving their
 * storage to the container.
 */
package com.dorviza.print.fasttrack.server.entity;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class PaperDefBeanCMP extends PaperDefBeanImpl implements EntityBean {

    /**
     * Method PaperDefBeanCMP.
     */
    public PaperDefBeanCMP() {
        super();
    }

    /**
     * Loading does nothing anywhere along the chain.
     */
    public void ejbLoad() {
        super.ejbLoad();
    }

    public void ejbStore() {
        // Ends in PaperDefBean.notifyUpdate, which PaperDefBeanImpl extends so the owning sheet is
        // notified as well.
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
        // Ends in PaperDefBean.ejbRemove, which reports the removed id to UpdateInfo before the
        // entity is deleted.
        super.ejbRemove();
    }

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

}
