package com.dorviza.print.fasttrack.server.entity;

import java.util.Collection;

import javax.ejb.EJBLocalObject;

/**
 * The Incoming file basic object
 *
 */
public interface IncomingFile extends EJBLocalObject {
    /**
     * @return the primary key
     */
    public java.lang.String getId();

    /**
     * set the primary key
     *
     * @param id the new value
     */
    public void setId(java.lang.String id);

    /**
     * @return the jid
     */
    public java.lang.String getJid();

    /**
     * setter for jid
     *
     * @param jid the new value
     */
    public void setJid(java.lang.String jid);

    /**
     * @return the pid
     */
    public java.lang.String getPid();

    /**
     * setter for pid
     *
     * @param pid the new value
     */
    public void setPid(java.lang.String pid);

    /**
     * getter for FileProxy
     *
     * @return the FileProxy
     */
    public FileProxy getTheFileProxy();

    /**
     * setter for FileProxy
     */
    public void setTheFileProxy(FileProxy new_);

    /**
     * getter for Layer
     *
     * @return the Layer
     */
    public Collection getTheLayer();

    /**
     * setter for Layer
     */
    public void setTheLayer(Collection new_);


    // callback methods
    public void notifyCreate();

    /**
     * The notify callbacks come in two sets of create, update and remove: a plain set and an Info
     * set.
     */
    public void notifyUpdate();

    public void notifyRemove();

    public void notifyInfoCreate();

    public void notifyInfoUpdate();

    public void notifyInfoRemove();
}
