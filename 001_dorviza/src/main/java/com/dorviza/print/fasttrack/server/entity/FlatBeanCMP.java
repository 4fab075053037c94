/*
 * Adds a container-managed layer over FlatBeanImpl in which each lifecycle callback delegates
 * straight to its parent. Creation, storing and removal therefore keep FlatBean's UpdateInfo
 * reporting as FlatBeanImpl trims it. The id, jid and part-version accessors stay abstract for the
 * container to implement.
 */
package com.dorviza.print.fasttrack.server.entity;

public abstract class FlatBeanCMP extends FlatBeanImpl implements javax.ejb.EntityBean {

    public FlatBeanCMP() {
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

    public void ejbRemove() throws javax.ejb.RemoveException {
        super.ejbRemove();
    }
    public abstract String getId();

    public abstract void setId(String pId);

    public abstract String getJid();

    public abstract void setJid(String pJid);

    public abstract String getJdfPartVersion();

    public abstract void setJdfPartVersion(String pJdfPartVersion);
}
