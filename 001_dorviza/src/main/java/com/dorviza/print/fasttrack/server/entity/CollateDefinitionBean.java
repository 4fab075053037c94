/*
 * Defines a container-managed entity that holds one collate definition for a job: a step, a
 * direction, start and stop margins and a pattern, all kept as Strings. ejbCreate sets these
 * fields and a UID-based id. ejbPostCreate, ejbStore and ejbRemove then report the entity to
 * UpdateInfo under the job id and the type name CollateDefinition. Each notify method records the
 * snapshot or id first and then calls an overridable notifyInfo hook that adds the typed entry.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class CollateDefinitionBean implements CollateDefinition, EntityBean
{
    private EntityContext iEntityContext;

    public abstract String getId();
    public abstract void setId(String pId);

    public abstract String getJid();
    public abstract void setJid(String pJid);

    public abstract String getStep();
    public abstract void setStep(String pStep);

    public abstract String getDirection();
    public abstract void setDirection(String pDirection);

    public abstract String getStartMargin();
    public abstract void setStartMargin(String pStartMargin);

    public abstract String getStopMargin();
    public abstract void setStopMargin(String pStopMargin);

    public abstract String getPattern();
    public abstract void setPattern(String pPattern);


    public String ejbCreate(String jid, String step, String direction, String startMargin, String stopMargin, String pattern) throws CreateException {

        setJid(jid);
        setStep(step);
        setDirection(direction);
        setStartMargin(startMargin);
        setStopMargin(stopMargin);
        setPattern(pattern);
        // The id is set last, after the fields, and ejbPostCreate relies on it being present when
        // it reports the create.
        setId(new java.rmi.server.UID().toString());
        // Null is the return value container-managed persistence expects; the container builds the
        // key itself.
        return null;
    }


    public void ejbPostCreate(String jid, String step, String direction, String startMargin, String stopMargin, String pattern) throws CreateException {
        notifyCreate();
    }


    public void setEntityContext(EntityContext ctx)
    {
        iEntityContext = ctx;
    }

    public void unsetEntityContext()
    {
        iEntityContext = null;
    }

    public void ejbRemove()throws RemoveException
    {
        notifyRemove();
    }

    public void ejbLoad()
    {
    }

    public void ejbStore()
    {
        // Reports on every store the container runs, without checking which fields changed.
        notifyUpdate();
    }

    public void ejbPassivate()
    {
    }

    public void ejbActivate()
    {
    }

    public void notifyCreate() {
        UpdateInfo.addUpdatedElement(getJid(),new CollateDefinitionValueObject(this));
        UpdateInfo.addCreatedId(getJid(),getId());
        notifyInfoCreate();
    }

    public void notifyUpdate() {
        UpdateInfo.addUpdatedElement(getJid(),new CollateDefinitionValueObject(this));
        notifyInfoUpdate();
    }

    public void notifyRemove() {
        // Removal reports the id and the type name, with no value snapshot.
        UpdateInfo.addRemovedId(getJid(),getId(), "CollateDefinition");
        notifyInfoRemove();
    }

    public void notifyInfoCreate() {
        UpdateInfo.addCreate(getJid(),"CollateDefinition",getId());
    }

    public void notifyInfoUpdate() {
        UpdateInfo.addUpdate(getJid(),"CollateDefinition",getId());
    }

    public void notifyInfoRemove() {
        UpdateInfo.addRemove(getJid(),"CollateDefinition",getId());
    }
}
