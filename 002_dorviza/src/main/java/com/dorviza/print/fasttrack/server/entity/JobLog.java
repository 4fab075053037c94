package com.dorviza.print.fasttrack.server.entity;

import java.util.Date;

import javax.ejb.EJBLocalObject;

/**
 * Local interface for JobLog.
 * 
 * @model.interface
 * @model.ejb visibility="local"
 */
public interface JobLog extends EJBLocalObject {

//----------------------------------------------------------------------------
//                                                               business data
//----------------------------------------------------------------------------

    /**
     * Returns value of id element
     * @ejb.interface-method view-type="local"
     */
    public String getId();

    /**
     * Sets value to id element
     * @ejb.interface-method view-type="local"
     */
    public void setId(String id);

    /**
     * Returns value of jid element
     * @ejb.interface-method view-type="local"
     */
    public String getJid();

    /**
     * Sets value to jid element
     * @ejb.interface-method view-type="local"
     */
    public void setJid(String jid);

    /**
     * Returns value of level element
     * @ejb.interface-method view-type="local"
     */
    public String getLevel();

    /**
     * Sets value to level element
     * @ejb.interface-method view-type="local"
     */
    public void setLevel(String level);

    /**
     * Returns value of timeStamp element
     * @ejb.interface-method view-type="local"
     */
    public Date getTimeStamp();

    /**
     * Sets value to timeStamp element
     * @ejb.interface-method view-type="local"
     */
    public void setTimeStamp(Date timeStamp);

    /**
     * Returns value of text element
     * @ejb.interface-method view-type="local"
     */
    public String getText();

    /**
     * Sets value to text element
     * @ejb.interface-method view-type="local"
     */
    public void setText(String text);

    /**
     * Returns value of sourceClass element
     * @ejb.interface-method view-type="local"
     */
    public String getSourceClass();

    /**
     * Sets value to sourceClass element
     * @ejb.interface-method view-type="local"
     */
    public void setSourceClass(String sourceClass);

    /**
     * Returns value of sourceMethod element
     * @ejb.interface-method view-type="local"
     */
    public String getSourceMethod();

    /**
     * Sets value to sourceMethod element
     * @ejb.interface-method view-type="local"
     */
    public void setSourceMethod(String sourceMethod);

    /**
     * Returns value of sourceLine element
     * @ejb.interface-method view-type="local"
     */
    public int getSourceLine();

    /**
     * Sets value to sourceLine element
     * @ejb.interface-method view-type="local"
     */
    public void setSourceLine(int sourceLine);

    /**
     * Returns value of traceLog element
     * @ejb.interface-method view-type="local"
     */
    public byte[] getTraceLog();

    /**
     * Sets value to traceLog element
     * @ejb.interface-method view-type="local"
     */
    public void setTraceLog(byte[] traceLog);

    /**
     * Notify JobLog changes.
     * @ejb.interface-method view-type="pojo"
     * @model.operation transient="true"
     */
    public void notifyCreate();
    
    /**
     * Notify JobLog changes.
     * @ejb.interface-method view-type="pojo"
     * @model.operation transient="true"
     */
    public void notifyUpdate();
    
    /**
     * Notify JobLog changes.
     * @ejb.interface-method view-type="pojo"
     * @model.operation transient="true"
     */
    public void notifyRemove();

    /**
     * Notify JobLog+Info changes.
     * @ejb.interface-method view-type="pojo"
     * @model.operation transient="true"
     */
    public void notifyInfoCreate();
    
    /**
     * Notify JobLog+Info changes.
     * @ejb.interface-method view-type="pojo"
     * @model.operation transient="true"
     */
    public void notifyInfoUpdate();
    
    /**
     * Notify JobLog+Info changes.
     * @ejb.interface-method view-type="pojo"
     * @model.operation transient="true"
     */
    public void notifyInfoRemove();

}
