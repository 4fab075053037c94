/*
 * Holds the persistent state of an imposition and tracks each container lifecycle step in
 * UpdateInfo under its jid. The state covers names, comment, integer use case, type and mode,
 * template URL and a lock flag. It also has a file proxy, a variant ink and several collection
 * relations. Both create paths fill the plain fields and a UID-based id. The eleven-argument
 * post-create then links the file proxy and variant ink. Post-create, store and remove each add an
 * UpdateInfo record tagged "Imposition", then call the matching notifyInfo hook.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;

public abstract class ImpositionBean implements Imposition, javax.ejb.EntityBean {
    private javax.ejb.EntityContext iEntityContext;

    public ImpositionBean() {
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

    public abstract FileProxy getTheFileProxy();

    public abstract void setTheFileProxy(FileProxy pFileProxy);

    /**
     * The collection-valued relations here (print groups, layers, job inks, sheet marks, books)
     * are not assigned by either create path.
     */
    public abstract java.util.Collection getThePrintGroup();

    public abstract void setThePrintGroup(java.util.Collection pThePrintGroup);

    public abstract java.util.Collection getTheImpositionLayer();

    public abstract void setTheImpositionLayer(java.util.Collection pImpositionLayer);

    public abstract Ink getVariantInk();

    public abstract void setVariantInk(Ink pInk);

    public abstract java.util.Collection getJobInks();

    public abstract void setJobInks(java.util.Collection pJobInks);

    public abstract java.util.Collection getTheSheetMark();

    public abstract void setTheSheetMark(java.util.Collection pSheetMark);

    public abstract java.util.Collection getTheBook();

    public abstract void setTheBook(java.util.Collection pBook);

    /**
     * Stores every argument in its CMP field before assigning the generated id. Returns null so
     * the container builds the primary key itself.
     */
    public String ejbCreate(String jid, String pid, String impositionName, String comment, int useCase, int type, int mode, String templateUrl, boolean locked)
            throws javax.ejb.CreateException {
        setJid(jid);
        setPid(pid);
        setImpositionName(impositionName);
        setComment(comment);
        setUseCase(useCase);
        setType(type);
        setMode(mode);
        setTemplateUrl(templateUrl);
        setLocked(locked);
        setId(new java.rmi.server.UID().toString());
        return null;
    }

    public void ejbPostCreate(String jid, String pid, String impositionName, String comment, int useCase, int type, int mode, String templateUrl, boolean locked)
            throws javax.ejb.CreateException {
        notifyCreate();
    }

    /**
     * theFileProxy and variantInk are not used here, because relations may only be set after the
     * entity exists. The matching ejbPostCreate applies them.
     */
    public String ejbCreate(String jid, String pid, String impositionName, String comment, int useCase, int type, int mode, String templateUrl, boolean locked, com.dorviza.print.fasttrack.server.entity.FileProxy theFileProxy, com.dorviza.print.fasttrack.server.entity.Ink variantInk)
            throws javax.ejb.CreateException {
        setJid(jid);
        setPid(pid);
        setImpositionName(impositionName);
        setComment(comment);
        setUseCase(useCase);
        setType(type);
        setMode(mode);
        setTemplateUrl(templateUrl);
        setLocked(locked);
        setId(new java.rmi.server.UID().toString());
        return null;
    }

    /**
     * Links the file proxy and variant ink first, so the ImpositionValueObject built by
     * notifyCreate sees both relations.
     */
    public void ejbPostCreate(String jid, String pid, String impositionName, String comment, int useCase, int type, int mode, String templateUrl, boolean locked, com.dorviza.print.fasttrack.server.entity.FileProxy theFileProxy, com.dorviza.print.fasttrack.server.entity.Ink variantInk)
            throws javax.ejb.CreateException {
        setTheFileProxy(theFileProxy);
        setVariantInk(variantInk);
        notifyCreate();
    }

    public void setEntityContext(javax.ejb.EntityContext aContext) {
        iEntityContext = aContext;
    }

    public void unsetEntityContext() {
        iEntityContext = null;
    }

    public void ejbRemove() throws javax.ejb.RemoveException {
        notifyRemove();
    }

    public void ejbLoad() {
    }

    /**
     * ImpositionBeanImpl overrides nothing. For an ImpositionBeanCMP, each store therefore adds
     * both the snapshot and an addUpdate entry.
     */
    public void ejbStore() {
        notifyUpdate();
    }

    public void ejbPassivate() {
    }

    public void ejbActivate() {
    }

    /**
     * Records the snapshot before the created id, then the creation info. Both post-create
     * variants end here.
     */
    public void notifyCreate() {
        UpdateInfo.addUpdatedElement(this.getJid(), new ImpositionValueObject(this));
        UpdateInfo.addCreatedId(this.getJid(), this.getId());
        notifyInfoCreate();
    }

    public void notifyUpdate() {
        UpdateInfo.addUpdatedElement(this.getJid(), new ImpositionValueObject(this));
        notifyInfoUpdate();
    }

    /**
     * Trace for an ImpositionBeanCMP: ejbRemove passes through ImpositionBeanImpl to this method.
     * It calls addRemovedId(jid, id, "Imposition") and then addRemove(jid, "Imposition", id).
     */
    public void notifyRemove() {
        UpdateInfo.addRemovedId(this.getJid(), this.getId(), "Imposition");
        notifyInfoRemove();
    }

    public void notifyInfoCreate() {
        UpdateInfo.addCreate(this.getJid(), "Imposition", getId());
    }

    public void notifyInfoUpdate() {
        UpdateInfo.addUpdate(this.getJid(), "Imposition", getId());
    }

    public void notifyInfoRemove() {
        UpdateInfo.addRemove(this.getJid(), "Imposition", getId());
    }
}
