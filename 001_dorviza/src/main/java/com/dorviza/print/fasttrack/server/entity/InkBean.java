/*
 * Abstract persistent entity for an ink, holding screening and colour values plus links to a
 * normalized file and an imposition, grouped by jid. Creation runs in two steps: ejbCreate copies
 * the attributes and assigns a new UID-based id, then ejbPostCreate sets any relationships and
 * queues a create notice. After that, the container's store and remove callbacks queue update and
 * remove notices through UpdateInfo. Each notice ends with an overridable hook that adds an entry
 * tagged Ink, which InkBeanImpl replaces with empty bodies.
 */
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
public abstract class InkBean
    implements Ink, EntityBean
{
    /**
     * Holds the container context from setEntityContext until unsetEntityContext sets it back to
     * null.
     */
    private EntityContext iEntityContext;


    public abstract String getId();

    public abstract void setId(String pId);


    /**
     * Every UpdateInfo call in this class takes this jid as its first argument, so the jid decides
     * which subscribers receive the notice.
     */
    public abstract String getJid();

    public abstract void setJid(String pJid);


    // default attributes
    public abstract String getName();

    public abstract void setName(String pName);


    public abstract String getType();

    public abstract void setType(String pType);


    public abstract double getAngle();

    public abstract void setAngle(double pAngle);


    public abstract double getLineature();

    public abstract void setLineature(double pLineature);


    public abstract String getDotshape();

    public abstract void setDotshape(String pDotshape);


    public abstract String getAttribute();

    public abstract void setAttribute(String pAttribute);


    /**
     * The colour components are stored as plain doubles, and no range is checked here.
     */
    public abstract double getR();

    public abstract void setR(double pR);


    public abstract double getG();

    public abstract void setG(double pG);


    public abstract double getB();

    public abstract void setB(double pB);


    public abstract String getOriginalName();

    public abstract void setOriginalName(String pOriginalName);


    // references to other beans
    public abstract NormalizedFile getTheNormalizedFile();

    public abstract void setTheNormalizedFile(NormalizedFile pFile);


    public abstract Imposition getTheImposition();

    public abstract void setTheImposition(Imposition pImposition);


    // collections of beans
    public abstract Collection getThePage();

    /**
     * Neither create path fills this collection.
     */
    public abstract void setThePage(Collection pInkCol);



    public InkBean()
    {
    }


    /**
     * Creates a new entity in the database
     *
     */
    public String ejbCreate(
    	String pJid,
        String pName,
        String pType,
        double pAngle,
        double pLineature,
        String pDotshape,
        String pAttribute,
        double pR,
        double pG,
        double pB,
        String pOriginalName)
        throws CreateException
    {
        // The attributes are copied one-to-one from the arguments with no validation, so null
        // strings are stored as given.
        this.setJid(pJid);
        this.setName(pName);
        this.setType(pType);
        this.setAngle(pAngle);
        this.setLineature(pLineature);
        this.setDotshape(pDotshape);
        this.setAttribute(pAttribute);
        this.setR(pR);
        this.setG(pG);
        this.setB(pB);
        this.setOriginalName(pOriginalName);
        // The id is set last from a fresh java.rmi.server.UID and never from the arguments. It
        // must be in place before ejbPostCreate, because notifyCreate reads getId.
        setId( (new UID()).toString() );
        // With container-managed persistence the container takes the key from the persisted id
        // field, not from this null return.
        return null;
    }


    public void ejbPostCreate(
    	String pJid,
        String pName,
        String pType,
        double pAngle,
        double pLineature,
        String pDotshape,
        String pAttribute,
        double pR,
        double pG,
        double pB,
        String pOriginalName)
        throws CreateException
    {

    	// At this point the entity exists, so the notice carries the final id and attributes.
    	this.notifyCreate();
    }


    /**
     * Creates a new entity in the database
     *
     */
    public String ejbCreate(
    	String pJid,
        String pName,
        String pType,
        double pAngle,
        double pLineature,
        String pDotshape,
        String pAttribute,
        double pR,
        double pG,
        double pB,
        String pOriginalName,
        NormalizedFile pFile,
        Imposition pImposition)
        throws CreateException
    {
        // This step does not use pFile and pImposition. Container-managed relationships cannot be
        // assigned during ejbCreate, so ejbPostCreate sets them.
        this.setJid(pJid);
        this.setName(pName);
        this.setType(pType);
        this.setAngle(pAngle);
        this.setLineature(pLineature);
        this.setDotshape(pDotshape);
        this.setAttribute(pAttribute);
        this.setR(pR);
        this.setG(pG);
        this.setB(pB);
        this.setOriginalName(pOriginalName);
        setId( (new UID()).toString() );
        return null;
    }


    public void ejbPostCreate(
    	String pJid,
        String pName,
        String pType,
        double pAngle,
        double pLineature,
        String pDotshape,
        String pAttribute,
        double pR,
        double pG,
        double pB,
        String pOriginalName,
        NormalizedFile pFile,
        Imposition pImposition)
        throws CreateException
    {
        // The relationships are set before notifyCreate so that they are in place when the value
        // object is built from this bean.
        setTheNormalizedFile(pFile);
        setTheImposition(pImposition);
    	this.notifyCreate();
    }


    public void setEntityContext( EntityContext pEntityContext)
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
        // The remove notice is queued while getJid and getId are still readable.
        this.notifyRemove();
    }


    public void ejbLoad()
    {
    }


    public void ejbStore()
    {
        // The container calls this on each store, so an update notice is queued whether or not any
        // attribute changed.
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
        // The full state goes out first as a value object, then the new id is recorded under the
        // jid, then comes the tagged create entry. With InkBeanImpl that last step does nothing.
        UpdateInfo.addUpdatedElement(this.getJid(),new InkValueObject(this));
        UpdateInfo.addCreatedId(this.getJid(), this.getId());
        this.notifyInfoCreate();
    }


    /*
     * Send data about this updated bean to all subscribers that are
     * interested.
     */
    public void notifyUpdate()
    {
        UpdateInfo.addUpdatedElement(this.getJid(),new InkValueObject(this));
        this.notifyInfoUpdate();
    }


    /*
     * Send data about this removed bean to all subscribers that are
     * interested.
     */
    public void notifyRemove()
    {
        // Removal passes only the jid, the id and the type name, with no value object.
        UpdateInfo.addRemovedId(this.getJid(), this.getId(), "Ink");
        this.notifyInfoRemove();
    }


    public void notifyInfoCreate()
    {
        // InkBeanImpl overrides this hook and the two below with empty bodies.
        UpdateInfo.addCreate(this.getJid(), "Ink", getId());
    }


    public void notifyInfoUpdate()
    {
        UpdateInfo.addUpdate(this.getJid(), "Ink", getId());
    }


    public void notifyInfoRemove()
    {
        UpdateInfo.addRemove(this.getJid(), "Ink", getId());
    }
}
