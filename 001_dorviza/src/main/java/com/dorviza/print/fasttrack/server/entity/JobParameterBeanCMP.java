/*
 * Container-managed persistence layer for job parameters, built on JobParameterBeanImpl. Each
 * callback forwards to its superclass, so store and remove pass through the jid check before any
 * notice is queued. The name and byte-array value accessors are restated for the container.
 */
package com.dorviza.print.fasttrack.server.entity;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class JobParameterBeanCMP
    extends JobParameterBeanImpl
    implements EntityBean
{
    public JobParameterBeanCMP()
    {
    }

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


    /**
     * The value is raw bytes, and no encoding is assumed here.
     */
    public abstract byte[] getValue();
    public abstract void setValue(byte[] pValue);

}
