package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;

import java.rmi.server.UID;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * This class implements a trackable entity bean. Creations,
 * modifications and deletions are sent to all subscribers that are
 * interested in this data (by jid).
 *
 **/
public abstract class JobParameterBean
    implements JobParameter, EntityBean
{
    private EntityContext iEntityContext;


    public abstract String getId();

    public abstract void setId(String pId);


    public abstract String getJid();

    public abstract void setJid(String pJid);


    // default attributes
    public abstract String getName();

    public abstract void setName(String pName);


    public abstract byte[] getValue();

    public abstract void setValue(byte[] pValue);


    public JobParameterBean()
    {
    }


    /**
     * Creates a new entity in the database
     *
     */
    public String ejbCreate(
    	String pJid,
		String pName,
		byte[] pValue)
        throws CreateException
    {
        setJid(pJid);
        setName( pName);
        setValue( pValue);
        // The id is a new java.rmi.server.UID string, unique on the host, and is set after jid,
        // name and value.
        setId( (new UID()).toString() );
        // Under CMP this must be null, and the container derives the key from the persistent
        // fields.
        return null;
    }

    public void ejbPostCreate(
    	String pJid,
		String pName,
		byte[] pValue)
        throws CreateException
    {
    	// This goes through JobParameterBeanImpl, so nothing is queued when jid is null.
    	this.notifyCreate();
    }

    public void setEntityContext(EntityContext pEntityContext)
    {
        this.iEntityContext = pEntityContext;
    }


    public void unsetEntityContext()
    {
        iEntityContext = null;
    }


    public void ejbRemove()
        throws RemoveException
    {
        // This is queued before the row goes, and it is skipped when jid is null.
        this.notifyRemove();
    }


    public void ejbLoad()
    {
    }


    public void ejbStore()
    {
        // Each store with a non-null jid is reported as an update, whether or not a field changed.
        this.notifyUpdate();
    }


    public void ejbPassivate()
    {
    }


    public void ejbActivate()
    {
    }


    /*
     * Send data about this new bean to all subscribers that are
     * interested
     */
    public void notifyCreate()
    {
        UpdateInfo.addUpdatedElement(this.getJid(),new JobParameterValueObject(this));
        UpdateInfo.addCreatedId(this.getJid(), this.getId());
        // JobParameterBeanImpl keeps this typed event, and it is reached only when jid is set.
        this.notifyInfoCreate();
    }


    /*
     * Send data about this updated bean to all subscribers that are
     * interested.
     */
    public void notifyUpdate()
    {
        UpdateInfo.addUpdatedElement(this.getJid(),new JobParameterValueObject(this));
        this.notifyInfoUpdate();
    }


    /*
     * Send data about this removed bean to all subscribers that are
     * interested.
     */
    public void notifyRemove()
    {
        // A removal sends the ids and the type name "JobParameter", with no value object.
        UpdateInfo.addRemovedId(this.getJid(), this.getId(), "JobParameter");
        this.notifyInfoRemove();
    }


    public void notifyInfoCreate()
    {
        UpdateInfo.addCreate(this.getJid(), "JobParameter", getId());
    }


    public void notifyInfoUpdate()
    {
        UpdateInfo.addUpdate(this.getJid(), "JobParameter", getId());
    }


    public void notifyInfoRemove()
    {
        UpdateInfo.addRemove(this.getJid(), "JobParameter", getId());
    }


}
