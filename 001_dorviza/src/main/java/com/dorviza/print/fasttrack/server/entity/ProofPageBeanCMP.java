/*
 * Forms the outermost layer of the ProofPage bean chain. Each lifecycle callback forwards to super
 * and reaches ProofPageBean through ProofPageBeanImpl, whose info overrides route update notices
 * to related entities. The persistent field accessors are redeclared abstract for the container,
 * while the relationship accessors stay as in ProofPageBean.
 */
package com.dorviza.print.fasttrack.server.entity;

public abstract class ProofPageBeanCMP
    extends com.dorviza.print.fasttrack.server.entity.ProofPageBeanImpl
    implements javax.ejb.EntityBean {
    public void ejbLoad() {
        super.ejbLoad();
    }

    /**
     * Through ProofPageBean.notifyUpdate, this records the page and then forwards an info update
     * to each related entity that is set.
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

    public void setEntityContext(javax.ejb.EntityContext iEntityContext) {
        super.setEntityContext(iEntityContext);
    }

    public void unsetEntityContext() {
        super.unsetEntityContext();
    }

    public void ejbRemove() throws javax.ejb.RemoveException {
        super.ejbRemove();
    }

    /**
     * The CMP attributes
     */
    public abstract java.lang.String getId();
    public abstract void setId(java.lang.String id);

    public abstract java.lang.String getJid();
    public abstract void setJid(java.lang.String jid);

    public abstract java.lang.String getPid();
    public abstract void setPid(java.lang.String pid);

    public abstract java.lang.String getSmartId();
    public abstract void setSmartId(java.lang.String smartId);

    public abstract double getVerticalCenter();
    public abstract void setVerticalCenter(double verticalCenter);

    public abstract double getHorizontalCenter();
    public abstract void setHorizontalCenter(double horizontalCenter);

}
