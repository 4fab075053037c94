package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;

import java.rmi.server.UID;
import java.util.Collection;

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
public abstract class IncomingFileBean
    implements IncomingFile, EntityBean
{
    private EntityContext iEntityContext;


    public abstract String getId();

    public abstract void setId(String pId);


    public abstract String getJid();

    public abstract void setJid(String pJid);


    // default attribute
    public abstract String getPid();

    public abstract void setPid(String pPid);


    // references to other beans
    public abstract FileProxy getTheFileProxy();

    public abstract void setTheFileProxy(FileProxy pFile);



    // collections of beans
    public abstract Collection getTheLayer();

    public abstract void setTheLayer(Collection pIncomingFileCol);



    public IncomingFileBean()
    {
    }

    /**
     * Creates a new entity in the database
     *
     */
    public String ejbCreate(
    	String pJid,
    	String pPid)
        throws CreateException
    {
        setJid(pJid);
        setPid(pPid);
        // Each new row gets a fresh java.rmi.server.UID string as its id, unique on the host that
        // made it. It is set after jid and pid.
        setId( (new UID()).toString() );
        // Under CMP, ejbCreate returns null and the container takes the key from the persistent
        // fields set above.
        return null;
    }

    public void ejbPostCreate(
    	String pJid,
    	String pPid)
        throws CreateException
    {
	// This runs after the row exists, so subscribers hear of it with its final id.
	this.notifyCreate();
    }


    /**
     * Creates a new entity in the database
     *
     */
    public String ejbCreate(
    	String pJid,
    	String pPid,
        FileProxy pProxy)
        throws CreateException
    {
        setJid(pJid);
        setPid(pPid);
        setId( (new UID()).toString() );
        return null;
    }

    public void ejbPostCreate(
    	String pJid,
    	String pPid,
        FileProxy pProxy)
        throws CreateException
    {
        // CMP relationship fields may not be set in ejbCreate, so the proxy is linked here.
        // notifyCreate comes after the link.
        setTheFileProxy(pProxy);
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
        // This is queued before the row goes, while jid and id can still be read.
        this.notifyRemove();
    }


    public void ejbLoad()
    {
    }


    public void ejbStore()
    {
        // Every store the container performs is reported as an update, whether or not a field
        // changed.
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
        // The order is the value object, then the new id, then the typed create event, all keyed
        // by jid.
        UpdateInfo.addUpdatedElement(this.getJid(),new IncomingFileValueObject(this));
        UpdateInfo.addCreatedId(this.getJid(), this.getId());
        // IncomingFileBeanImpl keeps this event, while the Ink and JobLog Impl classes empty it.
        this.notifyInfoCreate();
    }


    /*
     * Send data about this updated bean to all subscribers that are
     * interested.
     */
    public void notifyUpdate()
    {
        UpdateInfo.addUpdatedElement(this.getJid(),new IncomingFileValueObject(this));
        this.notifyInfoUpdate();
    }


    /*
     * Send data about this removed bean to all subscribers that are
     * interested.
     */
    public void notifyRemove()
    {
        // A removal sends only the ids and the type name, with no value object.
        UpdateInfo.addRemovedId(this.getJid(), this.getId(), "IncomingFile");
        this.notifyInfoRemove();
    }


    public void notifyInfoCreate()
    {
        UpdateInfo.addCreate(this.getJid(), "IncomingFile", getId());
    }


    public void notifyInfoUpdate()
    {
        UpdateInfo.addUpdate(this.getJid(), "IncomingFile", getId());
    }


    public void notifyInfoRemove()
    {
        UpdateInfo.addRemove(this.getJid(), "IncomingFile", getId());
    }
}
