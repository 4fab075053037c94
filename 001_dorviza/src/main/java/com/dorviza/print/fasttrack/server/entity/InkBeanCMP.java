/*
 * Container-managed persistence layer for the ink entity, built on InkBeanImpl. Each lifecycle
 * callback only calls its superclass version. As a result, ejbStore and ejbRemove still queue Ink
 * notices through InkBean, while the tagged entries stay silent because of InkBeanImpl's empty
 * hooks. The abstract accessors are restated for the container to implement.
 */
package com.dorviza.print.fasttrack.server.entity;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class InkBeanCMP
    extends InkBeanImpl
    implements EntityBean
{
    public InkBeanCMP()
    {
    }

    public void ejbLoad()
    {
        super.ejbLoad();
    }

    /**
     * The super call produces the update notice on each store.
     */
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

    public void setEntityContext(EntityContext pCtx)
    {
        super.setEntityContext(pCtx);
    }

    public void unsetEntityContext()
    {
        super.unsetEntityContext();
    }

    public void ejbRemove()
        throws RemoveException
    {
        super.ejbRemove();
    }


    public abstract String getId();
    public abstract void setId(String pId);

    public abstract String getJid();
    public abstract void setJid(String pJid);


    // default attributes
    public abstract String getName();
    public abstract void setName(String pName);


    public abstract String getType();
    public abstract void setType(String pType);


    /**
     * The angle and lineature are plain doubles, and this class enforces no range on them.
     */
    public abstract double getAngle();
    public abstract void setAngle(double pAngle);


    public abstract double getLineature();
    public abstract void setLineature(double pLineature);


    public abstract String getDotshape();
    public abstract void setDotshape(String pDotshape);


    public abstract String getAttribute();
    public abstract void setAttribute(String pAttribute);


    /**
     * The R, G and B values pass through unchanged.
     */
    public abstract double getR();
    public abstract void setR(double pR);


    public abstract double getG();
    public abstract void setG(double pG);


    public abstract double getB();
    public abstract void setB(double pB);


    public abstract String getOriginalName();
    public abstract void setOriginalName(String pOriginalName);

}
