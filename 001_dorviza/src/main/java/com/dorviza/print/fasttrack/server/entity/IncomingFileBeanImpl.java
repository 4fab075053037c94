/*
 * Adds nothing to IncomingFileBean, so all three notifyInfo hooks keep sending.
 */
package com.dorviza.print.fasttrack.server.entity;

public abstract class IncomingFileBeanImpl
    extends IncomingFileBean
{
    public IncomingFileBeanImpl()
    {
    }
}
