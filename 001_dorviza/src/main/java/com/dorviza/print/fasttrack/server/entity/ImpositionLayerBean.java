/*
 * Holds the persistent state of an imposition layer (jid, name, index) with links to its
 * imposition, page slot layers, separations and flats. Lifecycle steps are reported to UpdateInfo.
 * Creation fills the scalar fields and a UID-based id. The four-argument post-create then attaches
 * the imposition. Post-create, store and remove record an ImpositionLayerValueObject snapshot, a
 * created id or a removed id tagged "ImpositionLayer", keyed by jid. Each then calls a notifyInfo
 * hook.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;

public abstract class ImpositionLayerBean implements ImpositionLayer,
        javax.ejb.EntityBean {
    private javax.ejb.EntityContext iEntityContext;

    public ImpositionLayerBean() {
    }

    public abstract String getId();

    public abstract void setId(String pId);

    public abstract String getJid();

    public abstract void setJid(String pJid);

    public abstract String getLayerName();

    public abstract void setLayerName(String pLayerName);

    public abstract int getLayerIndex();

    public abstract void setLayerIndex(int pLayerIndex);

    public abstract Imposition getTheImposition();

    public abstract void setTheImposition(Imposition pTheImposition);

    public abstract java.util.Collection getThePageSlotLayer();

    public abstract void setThePageSlotLayer(java.util.Collection pThePageSlotLayer);

    public abstract java.util.Collection getTheSeparation();

    public abstract void setTheSeparation(java.util.Collection pTheSeparation);

    public abstract java.util.Collection getTheFlat();

    public abstract void setTheFlat(java.util.Collection pTheFlat);

    public String ejbCreate(String jid, String layerName, int layerIndex)
            throws javax.ejb.CreateException {
        setJid(jid);
        setLayerName(layerName);
        setLayerIndex(layerIndex);
        setId(new java.rmi.server.UID().toString());
        return null;
    }

    public void ejbPostCreate(String jid, String layerName, int layerIndex)
            throws javax.ejb.CreateException {
        notifyCreate();
    }

    /**
     * theImposition is left unused here because the relation can only be set once the entity
     * exists. The matching ejbPostCreate applies it.
     */
    public String ejbCreate(String jid, String layerName, int layerIndex, Imposition theImposition)
            throws javax.ejb.CreateException {
        setJid(jid);
        setLayerName(layerName);
        setLayerIndex(layerIndex);
        setId(new java.rmi.server.UID().toString());
        return null;
    }

    /**
     * The imposition is linked before notifyCreate, so the snapshot already sees it.
     */
    public void ejbPostCreate(String jid, String layerName, int layerIndex, Imposition theImposition)
            throws javax.ejb.CreateException {
        setTheImposition(theImposition);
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
     * For ImpositionLayerBeanCMP beans, notifyInfoUpdate is overridden in ImpositionLayerBeanImpl.
     * It calls addUpdate, and only when that returns true does it call notifyInfoUpdate on each
     * Separation of this layer.
     */
    public void ejbStore() {
        notifyUpdate();
    }

    public void ejbPassivate() {
    }

    public void ejbActivate() {
    }

    public void notifyCreate() {
        UpdateInfo.addUpdatedElement(this.getJid(), new ImpositionLayerValueObject(this));
        UpdateInfo.addCreatedId(this.getJid(), this.getId());
        notifyInfoCreate();
    }

    public void notifyUpdate() {
        UpdateInfo.addUpdatedElement(this.getJid(), new ImpositionLayerValueObject(this));
        notifyInfoUpdate();
    }

    /**
     * Removal records the id first, then the removal info. Neither is overridden for
     * ImpositionLayerBeanCMP beans.
     */
    public void notifyRemove() {
        UpdateInfo.addRemovedId(this.getJid(), this.getId(), "ImpositionLayer");
        notifyInfoRemove();
    }

    public void notifyInfoCreate() {
        UpdateInfo.addCreate(this.getJid(), "ImpositionLayer", getId());
    }

    public void notifyInfoUpdate() {
        UpdateInfo.addUpdate(this.getJid(), "ImpositionLayer", getId());
    }

    public void notifyInfoRemove() {
        UpdateInfo.addRemove(this.getJid(), "ImpositionLayer", getId());
    }
}
