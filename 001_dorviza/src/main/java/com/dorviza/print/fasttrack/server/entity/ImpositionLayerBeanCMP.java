/*
 * Adds a container-managed layer over ImpositionLayerBeanImpl in which every lifecycle callback
 * delegates to its parent. Stores therefore still cascade info updates to separations through the
 * Impl override. The id, jid, name and index accessors are left abstract for the container.
 */
package com.dorviza.print.fasttrack.server.entity;

public abstract class ImpositionLayerBeanCMP extends ImpositionLayerBeanImpl implements javax.ejb.EntityBean {
    public ImpositionLayerBeanCMP() {
        super();
    }

    public void ejbLoad() {
        super.ejbLoad();
    }

    /**
     * Reaches ImpositionLayerBean.ejbStore, which takes a snapshot and then runs the
     * separation-propagating notifyInfoUpdate.
     */
    public void ejbStore() {
        super.ejbStore();
    }

    public void ejbActivate() {
        super.ejbActivate();
    }

    public void ejbPassivate() {
        super.ejbPassivate();
    }

    public void setEntityContext(javax.ejb.EntityContext context) {
        super.setEntityContext(context);
    }

    public void unsetEntityContext() {
        super.unsetEntityContext();
    }

    public void ejbRemove() throws javax.ejb.RemoveException {
        super.ejbRemove();
    }

    public abstract String getId();

    public abstract void setId(String pId);

    public abstract String getJid();

    public abstract void setJid(String pJid);

    public abstract String getLayerName();

    public abstract void setLayerName(String pLayerName);

    public abstract int getLayerIndex();

    public abstract void setLayerIndex(int pLayerIndex);
}
