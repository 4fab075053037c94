/*
 * Declares the local EJB view of a signature: string id, jid, pid and url accessors, a PrintGroup
 * reference with getter and setter, and six no-argument notify methods.
 */
package com.dorviza.print.fasttrack.server.entity;

public interface Signature extends javax.ejb.EJBLocalObject
{
    public String getId();

    public void setId(String id);

    public String getJid();

    public void setJid(String jid);

    public String getPid();

    public void setPid(String pid);

    public String getUrl();

    public void setUrl(String url);

    public com.dorviza.print.fasttrack.server.entity.PrintGroup getThePrintGroup();

    public void setThePrintGroup(com.dorviza.print.fasttrack.server.entity.PrintGroup thePrintGroup);

    public void notifyCreate();

    public void notifyUpdate();

    public void notifyRemove();

    public void notifyInfoCreate();

    public void notifyInfoUpdate();

    public void notifyInfoRemove();
}
