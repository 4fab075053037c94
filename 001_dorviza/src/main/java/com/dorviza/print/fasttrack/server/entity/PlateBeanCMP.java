/*
 * Container-facing layer of the plate entity. Every lifecycle callback passes straight up to
 * PlateBeanImpl and PlateBean, so their notification and status-cache logic is what runs. The
 * simple persistent accessors are declared abstract again for the container to implement.
 */
package com.dorviza.print.fasttrack.server.entity;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class PlateBeanCMP extends PlateBeanImpl implements EntityBean {

    /**
     * Constructor for PlateBeanCMP.
     */
    public PlateBeanCMP() {
        super();
    }

    public void ejbLoad() {
        // Loading does nothing anywhere along the chain.
        super.ejbLoad();
    }

    public void ejbStore() {
        // Ends in PlateBean.notifyUpdate, whose info hook PlateBeanImpl extends to invalidate the
        // plate's cached statuses and queue it for status processing.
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
        // Ends in PlateBean.ejbRemove; PlateBeanImpl's notifyRemove then also queues the cached
        // statuses for asynchronous removal.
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
     * @param strParent
     */
    public abstract void setJid(String strParent);

    /**
     * Method getPid
     */
    public abstract java.lang.String getPid();

    /**
     * @param strPid
     */
    public abstract void setPid(String strPid);

    /**
     * Method getJdfSeparationName
     */
    public abstract java.lang.String getJdfSeparationName();

    /**
     * @param strJdfName
     */
    public abstract void setJdfSeparationName(String strJdfName);

    /**
     * Method getNrPlannedCopies
     */
    public abstract int getNrPlannedCopies();

    /**
     * @param iNrPlannedCopies
     */
    public abstract void setNrPlannedCopies(int iNrPlannedCopies);

}
