package com.dorviza.print.fasttrack.server.entity;

import javax.ejb.EJBLocalObject;

/**
 * Generic persistent parameter for job.
 * 
 * @model.interface
 * @model.ejb visibility="local"
 */
public interface JobParameter extends EJBLocalObject {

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
     * Returns value of name element
     * @ejb.interface-method view-type="local"
     */
    public String getName();

    /**
     * Sets value to name element
     * @ejb.interface-method view-type="local"
     */
    public void setName(String name);

    /**
     * Returns value of value element
     * @ejb.interface-method view-type="local"
     */
    public byte[] getValue();

    /**
     * Sets value to value element
     * @ejb.interface-method view-type="local"
     */
    public void setValue(byte[] value);

    /**
     * Notify JobParameter changes.
     * @ejb.interface-method view-type="pojo"
     * @model.operation transient="true"
     */
    public void notifyCreate();
    
    /**
     * Notify JobParameter changes.
     * @ejb.interface-method view-type="pojo"
     * @model.operation transient="true"
     */
    public void notifyUpdate();
    
    /**
     * Notify JobParameter changes.
     * @ejb.interface-method view-type="pojo"
     * @model.operation transient="true"
     */
    public void notifyRemove();

    /**
     * Notify JobParameter+Info changes.
     * @ejb.interface-method view-type="pojo"
     * @model.operation transient="true"
     */
    public void notifyInfoCreate();
    
    /**
     * Notify JobParameter+Info changes.
     * @ejb.interface-method view-type="pojo"
     * @model.operation transient="true"
     */
    public void notifyInfoUpdate();
    
    /**
     * Notify JobParameter+Info changes.
     * @ejb.interface-method view-type="pojo"
     * @model.operation transient="true"
     */
    public void notifyInfoRemove();

}
