package com.dorviza.print.fasttrack.server.entity;

import java.util.Date;

import javax.ejb.CreateException;

public abstract class CachedStatusBeanImpl extends CachedStatusBean
{

    /**
     * The caller's status is dropped for invalid entries. For example, status 3 with valid false
     * is stored as -1. The post-create notification still comes from CachedStatusBean.
     */
    public String ejbCreate(String jid, int status, Date date, String comment, String taskId, boolean valid, String userId) throws CreateException {
        // invalid entries are stored with status -1
        if (!valid)
            status = -1;
        return super.ejbCreate(jid, status, date, comment, taskId, valid, userId);
    }

    public void notifyInfoCreate() {
        // don't generate updateinfo for cached status
    }


    public void notifyInfoUpdate() {
        // don't generate updateinfo for cached status
    }

    public void notifyInfoRemove() {
        // don't generate updateinfo for cached status
    }

}
