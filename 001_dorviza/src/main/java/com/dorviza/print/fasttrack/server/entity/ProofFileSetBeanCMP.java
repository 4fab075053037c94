/*
 * Forms the outermost layer of the ProofFileSet bean chain. ProofFileSetBean holds the create and
 * notification logic, ProofFileSetBeanImpl adds status-cache handling, and this class forwards
 * every lifecycle callback to super so both layers run. It redeclares the persistent field
 * accessors as abstract for the container to implement, while the relationship accessors stay as
 * declared in ProofFileSetBean.
 */
package com.dorviza.print.fasttrack.server.entity;

public abstract class ProofFileSetBeanCMP
    extends com.dorviza.print.fasttrack.server.entity.ProofFileSetBeanImpl
    implements javax.ejb.EntityBean {
    public void ejbLoad() {
        super.ejbLoad();
    }

    /**
     * Reaches ProofFileSetBean.ejbStore, which calls notifyUpdate; through the override in
     * ProofFileSetBeanImpl, this invalidates both cached statuses and puts this set on the status
     * queue.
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

    /**
     * Leads to ProofFileSetBeanImpl.notifyRemove, which queues the cached statuses for removal and
     * detaches them.
     */
    public void ejbRemove() throws javax.ejb.RemoveException {
        super.ejbRemove();
    }

    /**
     * The CMP attributes
     */
    public abstract java.lang.String getId();
    /**
     * Set once in ejbCreate from a new UID string.
     */
    public abstract void setId(java.lang.String id);

    public abstract java.lang.String getJid();
    public abstract void setJid(java.lang.String jid);

    public abstract java.lang.String getPid();
    public abstract void setPid(java.lang.String pid);

    public abstract int getPageIndexInProofFile();
    public abstract void setPageIndexInProofFile(int pageIndexInProofFile);

    public abstract int getPageIndexInThumbnailFile();
    public abstract void setPageIndexInThumbnailFile(int pageIndexInThumbnailFile);

    public abstract int getStatus();
    public abstract void setStatus(int status);

    public abstract java.lang.String getStatusComment();
    public abstract void setStatusComment(java.lang.String statusComment);

    public abstract java.util.Date getStatusDate();
    public abstract void setStatusDate(java.util.Date statusDate);

    public abstract java.lang.String getStatusUserId();
    public abstract void setStatusUserId(java.lang.String statusUserId);

    public abstract java.lang.Double getVSize();
    public abstract void setVSize(java.lang.Double vSize);

    public abstract java.lang.Double getHSize();
    public abstract void setHSize(java.lang.Double hSize);

    public abstract java.lang.Integer getNrPages();
    public abstract void setNrPages(java.lang.Integer nrPages);


}
