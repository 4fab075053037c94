/*
 * Adds a container-managed layer over ImpositionBeanImpl in which each lifecycle callback
 * delegates to its parent unchanged. Since ImpositionBeanImpl adds nothing, every UpdateInfo
 * notification defined in ImpositionBean fires for these beans. That covers creation, store and
 * removal with their info records. The scalar accessors, from id and jid through the lock flag,
 * are left abstract for the container.
 */
package com.dorviza.print.fasttrack.server.entity;

public abstract class ImpositionBeanCMP extends ImpositionBeanImpl implements javax.ejb.EntityBean {
    public ImpositionBeanCMP() {
        super();
    }

    public void ejbLoad() {
        super.ejbLoad();
    }

    /**
     * Reaches ImpositionBean.ejbStore, which records a fresh ImpositionValueObject and an
     * "Imposition" update entry.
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

    /**
     * Leads to both addRemovedId and addRemove, because neither notifyRemove nor notifyInfoRemove
     * is overridden along the chain.
     */
    public void ejbRemove() throws javax.ejb.RemoveException {
        super.ejbRemove();
    }
    public abstract String getId();

    public abstract void setId(String pId);

    public abstract String getJid();

    public abstract void setJid(String pJid);

    public abstract String getPid();

    public abstract void setPid(String pPid);

    public abstract String getImpositionName();

    public abstract void setImpositionName(String pImpositionName);

    public abstract String getComment();

    public abstract void setComment(String pComment);

    public abstract int getUseCase();

    public abstract void setUseCase(int pUseCase);

    public abstract int getType();

    public abstract void setType(int pType);

    public abstract int getMode();

    public abstract void setMode(int pMode);

    public abstract String getTemplateUrl();

    public abstract void setTemplateUrl(String pTemplateUrl);

    public abstract boolean getLocked();

    public abstract void setLocked(boolean pLocked);
}
