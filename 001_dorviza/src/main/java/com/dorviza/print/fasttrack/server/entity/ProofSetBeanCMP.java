/*
 * Forms the outermost layer of the ProofSet bean chain. ProofSetBeanImpl adds nothing, so every
 * forwarded callback lands in ProofSetBean, where ejbStore and ejbRemove emit the update and
 * remove notifications and the other callbacks are empty. The persistent field accessors are
 * redeclared abstract for the container to implement.
 */
package com.dorviza.print.fasttrack.server.entity;

public abstract class ProofSetBeanCMP
    extends com.dorviza.print.fasttrack.server.entity.ProofSetBeanImpl
    implements javax.ejb.EntityBean {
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

    public void setEntityContext(javax.ejb.EntityContext iEntityContext) {
        super.setEntityContext(iEntityContext);
    }

    public void unsetEntityContext() {
        super.unsetEntityContext();
    }

    /**
     * Leads to ProofSetBean.notifyRemove, which records the removed id under the jid.
     */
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

    public abstract java.lang.String getBatchId();
    public abstract void setBatchId(java.lang.String batchId);

    public abstract java.lang.String getProofName();
    public abstract void setProofName(java.lang.String proofName);

    public abstract java.lang.String getImpSmartId();
    public abstract void setImpSmartId(java.lang.String impSmartId);

    /**
     * Set from the ejbCreate argument; ejbStore does not change it.
     */
    public abstract java.util.Date getLastModified();
    public abstract void setLastModified(java.util.Date lastModified);

}
