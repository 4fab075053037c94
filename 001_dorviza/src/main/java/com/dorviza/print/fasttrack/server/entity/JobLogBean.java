/*
 * Abstract persistent entity for one job log entry: level, time stamp, text, source location and a
 * raw trace byte array, grouped by jid. ejbCreate copies the arguments and assigns a UID-based id,
 * and ejbPostCreate then queues the create notice. The container's store and remove callbacks
 * queue update and remove notices through UpdateInfo. Each notice ends with an overridable hook
 * that adds an entry tagged JobLog.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;

import java.rmi.server.UID;
import java.util.Date;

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
public abstract class JobLogBean
    implements JobLog, EntityBean
{
    private EntityContext iEntityContext;


    public abstract String getId();

    public abstract void setId(String pId);


    public abstract String getJid();

    public abstract void setJid(String pJid);


    // default attributes
    public abstract String getLevel();

    public abstract void setLevel(String pLevel);


    /**
     * ejbCreate passes the date on as given, so a null time stamp is not replaced.
     */
    public abstract Date getTimeStamp();

    public abstract void setTimeStamp(Date pTimeStamp);


    public abstract String getText();

    public abstract void setText(String pText);


    public abstract String getSourceClass();

    public abstract void setSourceClass(String pSourceClass);


    public abstract String getSourceMethod();

    public abstract void setSourceMethod(String pSourceMethod);


    public abstract int getSourceLine();

    public abstract void setSourceLine(int pSourceLine);


    /**
     * ejbCreate hands the setter the same array reference that the caller passed in.
     */
    public abstract byte[] getTraceLog();

    public abstract void setTraceLog(byte[] pTraceLog);


    public JobLogBean()
    {
    }


    /**
     * Creates a new entity in the database
     *
     */
    public String ejbCreate(
    	String pJid,
		String pLevel,
		java.util.Date pTimeStamp,
		String pText,
		String pSourceClass,
		String pSourceMethod,
		int pSourceLine,
		byte[] pTraceLog)
        throws CreateException
    {
        setJid(pJid);
        setLevel( pLevel);
        setTimeStamp( pTimeStamp);
        setText( pText);
        setSourceClass( pSourceClass);
        setSourceMethod( pSourceMethod);
        setSourceLine( pSourceLine);
        setTraceLog( pTraceLog);
        // The id never comes from the arguments, so two entries with identical text and time stamp
        // still get distinct keys.
        setId( (new UID()).toString() );
        return null;
    }

    public void ejbPostCreate(
    	String pJid,
		String pLevel,
		java.util.Date pTimeStamp,
		String pText,
		String pSourceClass,
		String pSourceMethod,
		int pSourceLine,
		byte[] pTraceLog)
        throws CreateException
    {
    	// The create notice waits until ejbPostCreate, when the id set in ejbCreate can be read.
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
        // Queues the remove notice before the entity is gone, while its jid and id are still
        // readable.
        this.notifyRemove();
    }


    public void ejbLoad()
    {
    }


    public void ejbStore()
    {
        // Every container store queues an update notice, even if nothing changed.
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
        // Sends the value object, records the id under the jid, then calls the hook that
        // JobLogBeanImpl empties.
        UpdateInfo.addUpdatedElement(this.getJid(),new JobLogValueObject(this));
        UpdateInfo.addCreatedId(this.getJid(), this.getId());
        this.notifyInfoCreate();
    }


    /*
     * Send data about this updated bean to all subscribers that are
     * interested.
     */
    public void notifyUpdate()
    {
        UpdateInfo.addUpdatedElement(this.getJid(),new JobLogValueObject(this));
        this.notifyInfoUpdate();
    }


    /*
     * Send data about this removed bean to all subscribers that are
     * interested.
     */
    public void notifyRemove()
    {
        UpdateInfo.addRemovedId(this.getJid(), this.getId(), "JobLog");
        this.notifyInfoRemove();
    }


    public void notifyInfoCreate()
    {
        // Tags the entry with the type name JobLog and this entry's id.
        UpdateInfo.addCreate(this.getJid(), "JobLog", getId());
    }


    public void notifyInfoUpdate()
    {
        UpdateInfo.addUpdate(this.getJid(), "JobLog", getId());
    }


    public void notifyInfoRemove()
    {
        UpdateInfo.addRemove(this.getJid(), "JobLog", getId());
    }


}
