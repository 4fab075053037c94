/*
 * Gives the container the cached-status entity to implement: it extends CachedStatusBeanImpl,
 * re-declares the eight persistent-field accessor pairs as abstract, and forwards every lifecycle
 * call to super. Because it sits below CachedStatusBeanImpl, every create goes through the -1
 * status rule and the empty notifyInfo hooks.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.util.Date;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class CachedStatusBeanCMP extends CachedStatusBeanImpl
    implements EntityBean
{

    public void ejbLoad()
    {
        super.ejbLoad();
    }

    public void ejbStore()
    {
        // Forwards to CachedStatusBean.ejbStore, which records the update snapshot in UpdateInfo.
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
        super.ejbRemove();
    }

    public abstract String getId();
    public abstract void setId(String id);

    public abstract String getJid();
    public abstract void setJid(String jid);

    public abstract int getStatus();
    public abstract void setStatus(int pStatus);

    public abstract Date getDate();
    public abstract void setDate(Date pDate);

    public abstract String getComment();
    public abstract void setComment(String pComment);

    public abstract String getTaskId();
    public abstract void setTaskId(String pTaskId);

    public abstract boolean getValid();
    public abstract void setValid(boolean pValid);


    public abstract String getUserId();
    public abstract void setUserId(String pUserId);

}
