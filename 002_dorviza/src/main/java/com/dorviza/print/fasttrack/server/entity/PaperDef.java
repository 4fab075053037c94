/*
 * Declares the local EJB view of a paper definition: identifying ids, five double-valued
 * measurements and a link to one Sheet, each with a getter and setter. The notify methods come in
 * two groups of three, create, update and remove, one plain and one Info-suffixed. What they do is
 * left to the implementing bean.
 */
package com.dorviza.print.fasttrack.server.entity;

import javax.ejb.EJBLocalObject;

public interface PaperDef extends EJBLocalObject
{
    public String getId();

    public void setId(String id);

    public String getJid();

    public void setJid(String jid);

    public String getPid();

    public void setPid(String pid);

    public double getWidth();

    public void setWidth(double width);

    public double getHeight();

    public void setHeight(double height);

    public double getPapertx();

    public void setPapertx(double papertx);

    public double getPaperty();

    public void setPaperty(double paperty);

    public double getGripper();

    public void setGripper(double gripper);

    public Sheet getTheSheet();

    public void setTheSheet(Sheet theSheet);

    public abstract void notifyCreate();
    public abstract void notifyUpdate();
    public abstract void notifyRemove();

    public abstract void notifyInfoCreate();
    public abstract void notifyInfoUpdate();
    public abstract void notifyInfoRemove();
}
