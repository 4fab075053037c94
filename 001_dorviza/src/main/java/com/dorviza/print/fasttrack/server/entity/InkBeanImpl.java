/*
 * Silences the Ink-tagged entries, while notifyCreate, notifyUpdate and notifyRemove still queue
 * their other UpdateInfo data.
 */
package com.dorviza.print.fasttrack.server.entity;

import javax.ejb.EntityBean;

public abstract class InkBeanImpl
    extends InkBean
    implements EntityBean
{
    public void notifyInfoCreate()
    {
    }


    public void notifyInfoUpdate()
    {
    }


    public void notifyInfoRemove()
    {
    }
}
