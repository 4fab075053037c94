/*
 * Defines a container-managed entity that holds barcode settings for one job id, with every field
 * stored as a String. The container supplies the abstract accessors. ejbCreate sets the fields and
 * a generated id, and the lifecycle callbacks then report each create, store and remove to the
 * static UpdateInfo registry, keyed by the job id. Each notify method records the change itself
 * and then calls a notifyInfo hook, which adds an entry under the type name BarCode; subclasses
 * may override those hooks.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class BarCodeBean implements BarCode, EntityBean {

    /**
     * Holds the context from setEntityContext until unsetEntityContext, and is null outside that
     * span.
     */
    private EntityContext iEntityContext;

    public abstract String getId();
    public abstract void setId(String pJobOID);

    public abstract String getJid();
    public abstract void setJid(String pJobId);

    public abstract String getTypeOfBarcode();
    public abstract void setTypeOfBarcode(String typeOfBarcode);

    public abstract String getContent2();
    public abstract void setContent2(String content2);

    public abstract String getBarWidthReduction();
    public abstract void setBarWidthReduction(String barWidthReduction);

    public abstract String getRatio();
    public abstract void setRatio(String ratio);

    public abstract String getNarrowBar();
    public abstract void setNarrowBar(String narrowBar);

    public abstract String getLightMarginIndicator();
    public abstract void setLightMarginIndicator(String lightMarginIndicator);

    public abstract String getMagnification();
    public abstract void setMagnification(String magnification);

    public String ejbCreate(String jid, String typeOfBarcode, String content2, String barWidthReduction, String ratio, String narrowBar, String lightMarginIndicator, String magnification) throws CreateException {
        setJid(jid);
        setTypeOfBarcode(typeOfBarcode);
        setContent2(content2);
        setBarWidthReduction(barWidthReduction);
        setRatio(ratio);
        setNarrowBar(narrowBar);
        setLightMarginIndicator(lightMarginIndicator);
        setMagnification(magnification);
        // The id is a java.rmi.server.UID string, unique on the generating host, and is assigned
        // after the other fields; it is the value later passed to UpdateInfo as this entity's id.
        setId(new java.rmi.server.UID().toString());
        // Container-managed persistence expects null from ejbCreate; the container takes the key
        // from the fields just set.
        return null;
    }

    public void ejbPostCreate(String jid, String typeOfBarcode, String content2, String barWidthReduction, String ratio, String narrowBar, String lightMarginIndicator, String magnification) throws CreateException {
        // Reporting waits until ejbPostCreate, when the entity exists and getId already returns
        // the generated id.
        notifyCreate();
    }

    public void setEntityContext(EntityContext ctx) {
        iEntityContext = ctx;
    }

    public void unsetEntityContext() {
        iEntityContext = null;
    }

    public void ejbRemove()throws RemoveException {
        notifyRemove();
    }

    public void ejbLoad() {
    }

    public void ejbStore() {
        // Runs on every store the container performs and records an update without checking which
        // fields changed.
        notifyUpdate();
    }

    public void ejbPassivate() {
    }

    public void ejbActivate() {
    }

    public void notifyCreate() {
        // In each notify method the snapshot or id goes into UpdateInfo first, and the notifyInfo
        // hook then adds the typed entry, so an override of the hook removes only that typed
        // entry.
        UpdateInfo.addUpdatedElement(getJid(),new BarCodeValueObject(this));
        UpdateInfo.addCreatedId(getJid(),getId());
        notifyInfoCreate();
    }

    public void notifyUpdate() {
        UpdateInfo.addUpdatedElement(getJid(),new BarCodeValueObject(this));
        notifyInfoUpdate();
    }

    public void notifyRemove() {
        UpdateInfo.addRemovedId(getJid(),getId(), "BarCode");
        notifyInfoRemove();
    }

    public void notifyInfoCreate() {
        UpdateInfo.addCreate(getJid(),"BarCode",getId());
    }

    public void notifyInfoUpdate() {
        UpdateInfo.addUpdate(getJid(),"BarCode",getId());
    }

    public void notifyInfoRemove() {
        UpdateInfo.addRemove(getJid(),"BarCode",getId());
    }
}
