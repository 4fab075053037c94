/*
 * Declares the local EJB view of a task comment: string id, jid, userId and text, a Date
 * timestamp, float vPos and hPos, links to a TaskHistory and a HistoryElement, and six no-argument
 * notify methods.
 */
package com.dorviza.print.fasttrack.server.entity;

public interface TaskComment extends javax.ejb.EJBLocalObject
{
    public java.lang.String getId();

    public void setId(java.lang.String id);

    public java.lang.String getJid();

    public void setJid(java.lang.String jid);

    public java.lang.String getUserId();

    public void setUserId(java.lang.String userId);

    public java.lang.String getText();

    public void setText(java.lang.String text);

    public java.util.Date getTimeStamp();

    public void setTimeStamp(java.util.Date timeStamp);

    /**
     * vPos and hPos are plain floats; nothing in this interface fixes their range or unit.
     */
    public float getVPos();

    public void setVPos(float vPos);

    public float getHPos();

    public void setHPos(float hPos);

    public com.dorviza.print.fasttrack.server.entity.TaskHistory getTheTaskHistory();

    public void setTheTaskHistory(com.dorviza.print.fasttrack.server.entity.TaskHistory theTaskHistory);

    public com.dorviza.print.fasttrack.server.entity.HistoryElement getTheHistoryElement();

    public void setTheHistoryElement(com.dorviza.print.fasttrack.server.entity.HistoryElement theHistoryElement);

    public void notifyCreate();

    public void notifyUpdate();

    public void notifyRemove();

    public void notifyInfoCreate();

    public void notifyInfoUpdate();

    public void notifyInfoRemove();
}
