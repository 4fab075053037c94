/*
 * Gives the container the collate definition entity to implement: it extends
 * CollateDefinitionBeanImpl, re-declares the seven persistent-field accessor pairs as abstract so
 * they can be generated, and forwards every lifecycle call to super, so CollateDefinitionBean's
 * reporting to UpdateInfo stays in force.
 */
package com.dorviza.print.fasttrack.server.entity;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class CollateDefinitionBeanCMP extends CollateDefinitionBeanImpl
    implements EntityBean
{

    public void ejbLoad()
    {
        super.ejbLoad();
    }

    public void ejbStore()
    {
        super.ejbStore();
    }

    public void ejbActivate()
    {
        super.ejbActivate();
    }

    public void ejbPassivate()
    {
        super.ejbPassivate();
    }

    public void setEntityContext(EntityContext ctx)
    {
        super.setEntityContext(ctx);
    }

    public void unsetEntityContext()
    {
        super.unsetEntityContext();
    }

    public void ejbRemove() throws RemoveException
    {
        // Without this super call, UpdateInfo would not learn that the collate definition was
        // removed.
        super.ejbRemove();
    }

    public abstract String getId();
    public abstract void setId(String id);

    public abstract String getJid();
    public abstract void setJid(String jid);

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

}
