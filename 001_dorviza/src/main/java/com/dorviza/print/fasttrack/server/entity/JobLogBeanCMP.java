/*
 * Container-managed persistence layer for the job log entity, built on JobLogBeanImpl. Each
 * callback only calls its superclass version, so the JobLog notices queued in ejbStore and
 * ejbRemove are kept. The abstract accessors are restated for the container to implement as
 * persistent fields.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.util.Date;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class JobLogBeanCMP
    extends JobLogBeanImpl
    implements EntityBean
{
    public JobLogBeanCMP()
    {
    }

    public void ejbLoad()
    {
        super.ejbLoad();
    }

    /**
     * Dropping this super call would silence the update notice on each store.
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
    public abstract String getLevel();
    public abstract void setLevel(String pLevel);


    public abstract Date getTimeStamp();
    public abstract void setTimeStamp(Date pTimeStamp);


    public abstract String getText();
    public abstract void setText(String pText);


    public abstract String getSourceClass();
    public abstract void setSourceClass(String pSourceClass);


    public abstract String getSourceMethod();
    public abstract void setSourceMethod(String pSourceMethod);


    public abstract int getSourceLine();
    public abstract void setSourceLine(int pSourceLine);


    /**
     * The trace log is kept as a byte array, and its contents are not inspected here.
     */
    public abstract byte[] getTraceLog();
    public abstract void setTraceLog(byte[] pTraceLog);

}
