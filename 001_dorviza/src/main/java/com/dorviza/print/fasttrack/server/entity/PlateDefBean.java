/*
 * Defines the PlateDef container-managed entity: a jid, a pid, a url, a width and a height, plus
 * an optional Sheet link. Each create path stores the fields and a fresh UID in ejbCreate, then
 * ejbPostCreate sets the Sheet link and queues a creation record in UpdateInfo, keyed by jid.
 * Container callbacks feed the same log: every ejbStore queues an update and ejbRemove queues a
 * removal. PlateDefBeanImpl overrides notifyUpdate to also notify the sheet, and makes the three
 * notifyInfo hooks do nothing.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;

import java.rmi.server.UID;

import javax.ejb.CreateException;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * Abstract because the container supplies the bodies of the accessor pairs below; the class only
 * adds creation logic and change recording.
 */
public abstract
    class PlateDefBean
    implements PlateDef, javax.ejb.EntityBean {

/* ------------------------------------------------------------ */

// abstract values

    public abstract String getId();

    public abstract void setId(String id);

    public abstract String getJid();

    public abstract void setJid(String jid);

    public abstract String getPid();

    public abstract void setPid(String pid);

    public abstract String getUrl();

    public abstract void setUrl(String url);

    /**
     * Width and height are plain doubles with no range check, so zero or negative values are
     * stored as given.
     */
    public abstract double getWidth();

    public abstract void setWidth(double width);

    public abstract double getHeight();

    public abstract void setHeight(double height);

    /**
     * The Sheet link is assigned only from ejbPostCreate, since an entity relationship cannot be
     * set before the entity has its identity in the container.
     */
    public abstract Sheet getTheSheet();

    public abstract void setTheSheet(Sheet sheet);

/* ------------------------------------------------------------ */

// Create methods

    public String ejbCreate(
                                 String              jid
                               , String              pid
                               , String              url
                               , double              width
                               , double              height
                           )
         throws CreateException {

        // The arguments are copied unchanged, with no validation; null strings are stored as null.
        setJid(jid);
        setPid(pid);
        setUrl(url);
        setWidth(width);
        setHeight(height);

        // The primary key is generated here, never by the caller: a java.rmi.server.UID string,
        // unique on the host that generated it.
        setId(new UID().toString());

        // Returning null follows the CMP convention: the container takes the key from the id field
        // set just above.
        return null;
    }

    public void ejbPostCreate(
                                   String              jid
                                 , String              pid
                                 , String              url
                                 , double              width
                                 , double              height
                             )
         throws CreateException {

        // Recording creation in post-create means the id and every field are already in place when
        // notifyCreate reads them.
        notifyCreate();
    }

    /**
     * The sheet argument is not used at this stage; the matching ejbPostCreate, which gets the
     * same arguments, applies it.
     */
    public String ejbCreate(
                                 String              jid
                               , String              pid
                               , String              url
                               , double              width
                               , double              height
                               , Sheet               sheet
                           )
         throws CreateException {

        setJid(jid);
        setPid(pid);
        setUrl(url);
        setWidth(width);
        setHeight(height);

        setId(new UID().toString());

        return null;
    }

    public void ejbPostCreate(
                                   String              jid
                                 , String              pid
                                 , String              url
                                 , double              width
                                 , double              height
                                 , Sheet               sheet
                             )
         throws CreateException {

        // The link is set before notifyCreate, so the sheet is attached when creation is recorded.
        setTheSheet(sheet);

        notifyCreate();
    }

/* ------------------------------------------------------------ */

// Boilerplate

    private EntityContext iEntityContext;

    public void setEntityContext(EntityContext entityContext) {

        // The context is kept while the instance is pooled and cleared again in
        // unsetEntityContext.
        iEntityContext = entityContext;
    }

    public void unsetEntityContext() {

        iEntityContext = null;
    }

    public void ejbRemove()
         throws RemoveException {

        // The removal is queued while getJid and getId can still be read, before the container
        // deletes the entity.
        notifyRemove();
    }

    public void ejbLoad() {
    }

    public void ejbStore() {

        // This runs on every store the container makes, so each store queues an update whether or
        // not a field changed.
        notifyUpdate();
    }

    public void ejbPassivate() {
    }

    public void ejbActivate() {
    }

/* ------------------------------------------------------------ */

// Utility methods

    public void notifyCreate() {

        // Steps run in order: a snapshot under jid, then the new id, then the info hook.
        // Overriding notifyInfoCreate changes only the last step.
        UpdateInfo.addUpdatedElement(getJid(), new PlateDefValueObject(this));
        UpdateInfo.addCreatedId(getJid(), getId());
        notifyInfoCreate();
    }

    public void notifyUpdate() {

        UpdateInfo.addUpdatedElement(getJid(), new PlateDefValueObject(this));
        notifyInfoUpdate();
    }

    public void notifyRemove() {

        // A removal records only the id and the type tag, not a snapshot, since the state is going
        // away.
        UpdateInfo.addRemovedId(getJid(), getId(), "PlateDef");
        notifyInfoRemove();
    }

    public void notifyInfoCreate() {
        // The literal "PlateDef" tags the record with this entity's kind. The other entities pass
        // their own names here.
        UpdateInfo.addCreate(getJid(), "PlateDef", getId());
    }

    public void notifyInfoUpdate() {
        UpdateInfo.addUpdate(getJid(), "PlateDef", getId());
    }

    public void notifyInfoRemove() {
        UpdateInfo.addRemove(getJid(), "PlateDef", getId());
    }

        }
