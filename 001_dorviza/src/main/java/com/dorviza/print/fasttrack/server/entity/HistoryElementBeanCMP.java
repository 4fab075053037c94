/*
 * Adds a container-managed layer over HistoryElementBeanImpl in which every lifecycle callback
 * delegates to its parent. Creation, storing and removal therefore report snapshots and created or
 * removed ids to UpdateInfo without the notifyInfo entries. The id, jid, element and status
 * accessors are left abstract for the container.
 */
package com.dorviza.print.fasttrack.server.entity;

public abstract class HistoryElementBeanCMP extends HistoryElementBeanImpl implements javax.ejb.EntityBean {
    public HistoryElementBeanCMP() {
        super();
    }

    public void ejbLoad() {
        super.ejbLoad();
    }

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

    /**
     * Reaches HistoryElementBean.ejbRemove, which records the removed id. The removal-info hook is
     * empty in HistoryElementBeanImpl.
     */
    public void ejbRemove() throws javax.ejb.RemoveException {
        super.ejbRemove();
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
}
