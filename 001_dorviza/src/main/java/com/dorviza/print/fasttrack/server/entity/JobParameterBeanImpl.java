/*
 * Wraps each notify method in a jid check. A parameter with a null jid queues nothing on create,
 * store or remove, while one with a jid such as J1 goes through JobParameterBean as usual.
 */
package com.dorviza.print.fasttrack.server.entity;

import javax.ejb.EntityBean;

public abstract class JobParameterBeanImpl
    extends JobParameterBean
    implements EntityBean
{
	/*
	 * Notifications are only sent when a jid is set.
	 */

    public void notifyCreate()
    {
    	if( this.getJid() != null)
    	{
        	super.notifyCreate();
    	}
    }


    public void notifyUpdate()
    {
    	if( this.getJid() != null)
    	{
        	super.notifyUpdate();
    	}
    }


    public void notifyRemove()
    {
    	if( this.getJid() != null)
    	{
        	super.notifyRemove();
    	}
    }
}
