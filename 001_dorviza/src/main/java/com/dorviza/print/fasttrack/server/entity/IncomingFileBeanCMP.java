/*
 * Container-managed persistence layer for the incoming-file entity. Each lifecycle callback only
 * passes straight to the superclass, so the update and remove notices queued by IncomingFileBean
 * on store and remove still go out.
 */
package com.dorviza.print.fasttrack.server.entity;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class IncomingFileBeanCMP
    extends IncomingFileBeanImpl
    implements EntityBean
{
    public IncomingFileBeanCMP()
    {
    }

    public void ejbLoad()
    {
        super.ejbLoad();
    }

    /**
     * The super call keeps the update notice that IncomingFileBean.ejbStore queues on every store;
     * a body without it would queue nothing.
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


    /**
     * The abstract accessors are restated for the container to implement as persistent fields.
     */
    public abstract String getId();
    public abstract void setId(String pId);

    public abstract String getJid();
    public abstract void setJid(String pJid);


    // default attributes
    public abstract String getPid();
    public abstract void setPid(String pPid);

}
