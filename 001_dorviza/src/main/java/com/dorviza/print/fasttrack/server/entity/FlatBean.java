/*
 * Holds the persistent fields of a Flat entity and reports its container lifecycle to UpdateInfo,
 * keyed by the jid. Creation sets the jid, the part version and a UID-based id. The four-argument
 * form also attaches a sheet side and an imposition layer in post-create. Post-create, store and
 * remove push records to UpdateInfo: a FlatValueObject snapshot with the created id, a fresh
 * snapshot, or the removed id tagged "Flat". Each then calls a notifyInfo hook that subclasses may
 * empty.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;

public abstract class FlatBean implements Flat, javax.ejb.EntityBean {
    private javax.ejb.EntityContext iEntityContext;

    public FlatBean() {
    }

    public abstract String getId();

    public abstract void setId(String pId);

    public abstract String getJid();

    public abstract void setJid(String pJid);

    public abstract String getJdfPartVersion();

    public abstract void setJdfPartVersion(String pJdfPartVersion);

    /**
     * The plate collection is not assigned by either create path.
     */
    public abstract java.util.Collection getThePlate();

    public abstract void setThePlate(java.util.Collection pThePlate);

    public abstract SheetSide getTheSheetSide();

    public abstract void setTheSheetSide(SheetSide pTheSheetSide);

    public abstract ImpositionLayer getTheImpositionLayer();

    public abstract void setTheImpositionLayer(ImpositionLayer pTheImpositionLayer);

    /**
     * Returns null because, under container-managed persistence, the container takes the primary
     * key from the CMP fields set here. A UID string is unique among those generated on the same
     * host.
     */
    public String ejbCreate(String jid, String jdfPartVersion)
            throws javax.ejb.CreateException {
        setJid(jid);
        setJdfPartVersion(jdfPartVersion);
        setId(new java.rmi.server.UID().toString());
        return null;
    }

    public void ejbPostCreate(String jid, String jdfPartVersion)
            throws javax.ejb.CreateException {
        notifyCreate();
    }

    public String ejbCreate(String jid, String jdfPartVersion, SheetSide theSheetSide, ImpositionLayer theImpositionLayer)
            throws javax.ejb.CreateException {
        setJid(jid);
        setJdfPartVersion(jdfPartVersion);
        setId(new java.rmi.server.UID().toString());
        return null;
    }

    /**
     * Relations are set here rather than in ejbCreate because EJB 2.x allows container-managed
     * relations only once the entity exists. notifyCreate runs after them, so the snapshot is
     * built with the relations in place.
     */
    public void ejbPostCreate(String jid, String jdfPartVersion, SheetSide theSheetSide, ImpositionLayer theImpositionLayer)
            throws javax.ejb.CreateException {
        setTheSheetSide(theSheetSide);
        setTheImpositionLayer(theImpositionLayer);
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
     * Through FlatBeanCMP, FlatBeanImpl empties notifyInfoUpdate, so a store then adds only the
     * FlatValueObject snapshot.
     */
    public void ejbStore() {
        notifyUpdate();
    }

    public void ejbPassivate() {
    }

    public void ejbActivate() {
    }

    public void notifyCreate() {
        UpdateInfo.addUpdatedElement(this.getJid(), new FlatValueObject(this));
        UpdateInfo.addCreatedId(this.getJid(), this.getId());
        notifyInfoCreate();
    }

    public void notifyUpdate() {
        UpdateInfo.addUpdatedElement(this.getJid(), new FlatValueObject(this));
        notifyInfoUpdate();
    }

    /**
     * FlatBeanImpl overrides this with an empty body, so removing a FlatBeanCMP records neither
     * the removed id nor the removal info.
     */
    public void notifyRemove() {
        UpdateInfo.addRemovedId(this.getJid(), this.getId(), "Flat");
        notifyInfoRemove();
    }

    public void notifyInfoCreate() {
        UpdateInfo.addCreate(this.getJid(), "Flat", getId());
    }

    public void notifyInfoUpdate() {
        UpdateInfo.addUpdate(this.getJid(), "Flat", getId());
    }

    public void notifyInfoRemove() {
        UpdateInfo.addRemove(this.getJid(), "Flat", getId());
    }
}
