/*
 * Defines a container-managed entity that records a status for a job: an int status, a date, a
 * comment, a task id, a validity flag and a user id. ejbCreate stores the arguments with a
 * UID-based id, and the lifecycle callbacks report create, store and remove to UpdateInfo under
 * the job id. CachedStatusBeanImpl overrides ejbCreate and all three notifyInfo hooks, so for
 * those instances only the value snapshots and id lists reach UpdateInfo, not the typed
 * CachedStatus entries.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;

import java.util.Date;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class CachedStatusBean implements CachedStatus, EntityBean
{

    private EntityContext iEntityContext;

    public abstract String getId();
    public abstract void setId(String pId);

    public abstract String getJid();
    public abstract void setJid(String pJId);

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

    /**
     * Called through CachedStatusBeanImpl.ejbCreate, which first replaces status with -1 when
     * valid is false: status 3 with valid false is stored as -1, and status 3 with valid true is
     * stored as 3.
     */
    public String ejbCreate(String jid, int status, Date date, String comment, String taskId, boolean valid, String userId) throws CreateException {
        setJid(jid);
        setStatus(status);
        setDate(date);
        setComment(comment);
        setTaskId(taskId);
        setValid(valid);
        setUserId(userId);
        setId(new java.rmi.server.UID().toString());
        return null;
    }

    public void ejbPostCreate(String jid, int status, Date date, String comment, String taskId, boolean valid, String userId) throws CreateException {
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
        notifyUpdate();
    }

    public void ejbPassivate() {
    }

    public void ejbActivate() {
    }

    public void notifyCreate() {
        // This call and addCreatedId still run for cached status; CachedStatusBeanImpl empties
        // only the notifyInfoCreate step that follows them.
        UpdateInfo.addUpdatedElement(getJid(),new CachedStatusValueObject(this));
        UpdateInfo.addCreatedId(getJid(),getId());
        notifyInfoCreate();
    }

    public void notifyUpdate() {
        UpdateInfo.addUpdatedElement(getJid(),new CachedStatusValueObject(this));
        notifyInfoUpdate();
    }

    public void notifyRemove() {
        UpdateInfo.addRemovedId(getJid(),getId(), "CachedStatus");
        notifyInfoRemove();
    }

    /**
     * CachedStatusBeanImpl overrides all three of these hooks with empty bodies, so
     * CachedStatusBeanCMP instances never add these typed entries.
     */
    public void notifyInfoCreate() {
        UpdateInfo.addCreate(getJid(),"CachedStatus",getId());
    }

    public void notifyInfoUpdate() {
        UpdateInfo.addUpdate(getJid(),"CachedStatus",getId());
    }

    public void notifyInfoRemove() {
        UpdateInfo.addRemove(getJid(),"CachedStatus",getId());
    }
}
