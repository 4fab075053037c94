/*
 * Empty hooks drop the JobLog-tagged entries, leaving the value-object and id notices from
 * JobLogBean.
 */
package com.dorviza.print.fasttrack.server.entity;

import javax.ejb.EntityBean;

public abstract class JobLogBeanImpl
    extends JobLogBean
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
