/*
 * Defines the PrintGroup container-managed entity: a jid, an int index, a name, an int workMethod
 * and a description. It links to one Imposition and to collections of sheets, sections, signatures
 * and comments. As with the other entities, ejbCreate stores the fields and a new UID key, and
 * ejbPostCreate sets the single Imposition link and then records creation in UpdateInfo under jid.
 * Container stores and removals queue update and removal records through the same notify methods.
 * PrintGroupBeanImpl adds nothing, so the notifyInfo hooks here stay active.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;

import java.rmi.server.UID;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * Abstract because the container implements the accessors; the four Collection-typed pairs are
 * relationship sets that no create method here fills.
 */
public abstract
    class PrintGroupBean
    implements PrintGroup, javax.ejb.EntityBean {

/* ------------------------------------------------------------ */

// abstract values

    public abstract String getId();

    public abstract void setId(String id);

    public abstract String getJid();

    public abstract void setJid(String jid);

    /**
     * The index and workMethod are stored as raw ints with no range or uniqueness check;
     * duplicates within one jid are not rejected here.
     */
    public abstract int getPrintGroupIndex();

    public abstract void setPrintGroupIndex(int printGroupIndex);

    public abstract String getName();

    public abstract void setName(String name);

    public abstract int getWorkMethod();

    public abstract void setWorkMethod(int workMethod);

    public abstract String getDescription();

    public abstract void setDescription(String description);

    /**
     * This single Imposition link is the only relationship a create method sets; it is set in the
     * six-argument post-create.
     */
    public abstract Imposition getTheImposition();

    public abstract void setTheImposition(Imposition imposition);

    /**
     * These collections are raw, untyped Collections; callers cast their elements, and adding or
     * removing members goes through the container's relationship handling, not through methods
     * here.
     */
    public abstract Collection getTheSheet();

    public abstract void setTheSheet(Collection sheets);

    public abstract Collection getTheSection();

    public abstract void setTheSection(Collection sections);

    public abstract Collection getTheSignature();

    public abstract void setTheSignature(Collection signatures);

    public abstract Collection getTheComment();

    public abstract void setTheComment(Collection c);

/* ------------------------------------------------------------ */

// Create methods

    public String ejbCreate(
                                 String              jid
                               , int                 printGroupIndex
                               , String              name
                               , int                 workMethod
                               , String              description
                           )
         throws CreateException {

        // The arguments are copied as given; a null name or description is stored as null.
        setJid(jid);
        setPrintGroupIndex(printGroupIndex);
        setName(name);
        setWorkMethod(workMethod);
        setDescription(description);

        // The key comes from java.rmi.server.UID, so callers cannot choose the id; two groups with
        // identical fields still get different keys.
        setId(new UID().toString());

        // Null tells the container to read the primary key from the id field, per the CMP
        // convention.
        return null;
    }

    public void ejbPostCreate(
                                   String              jid
                                 , int                 printGroupIndex
                                 , String              name
                                 , int                 workMethod
                                 , String              description
                             )
         throws CreateException {

        // Creation is recorded only after ejbCreate returns, so the snapshot sees the assigned id.
        notifyCreate();
    }

    /**
     * The imposition argument is ignored at this stage; the matching ejbPostCreate assigns it.
     */
    public String ejbCreate(
                                 String              jid
                               , int                 printGroupIndex
                               , String              name
                               , int                 workMethod
                               , String              description
                               , Imposition          imposition
                           )
         throws CreateException {

        setJid(jid);
        setPrintGroupIndex(printGroupIndex);
        setName(name);
        setWorkMethod(workMethod);
        setDescription(description);

        setId(new UID().toString());

        return null;
    }

    public void ejbPostCreate(
                                   String              jid
                                 , int                 printGroupIndex
                                 , String              name
                                 , int                 workMethod
                                 , String              description
                                 , Imposition          imposition
                             )
         throws CreateException {

        // This must stay in post-create and before notifyCreate, so the relationship exists when
        // creation is recorded.
        setTheImposition(imposition);

        notifyCreate();
    }

/* ------------------------------------------------------------ */

// Boilerplate

    private EntityContext iEntityContext;

    public void setEntityContext(EntityContext entityContext) {

        // The container hands in the context once per instance; unsetEntityContext clears it.
        iEntityContext = entityContext;
    }

    public void unsetEntityContext() {

        iEntityContext = null;
    }

    public void ejbRemove()
         throws RemoveException {

        // The removal is logged first, while the entity's fields are still readable.
        notifyRemove();
    }

    public void ejbLoad() {
    }

    public void ejbStore() {

        // Every container store queues a fresh snapshot, even when nothing changed since the last
        // one.
        notifyUpdate();
    }

    public void ejbPassivate() {
    }

    public void ejbActivate() {
    }

/* ------------------------------------------------------------ */

// Utility methods

    public void notifyCreate() {

        // Creation adds three entries in order: a full snapshot, the new id under the same jid,
        // then the info record.
        UpdateInfo.addUpdatedElement(getJid(), new PrintGroupValueObject(this));
        UpdateInfo.addCreatedId(getJid(), getId());
        notifyInfoCreate();
    }

    public void notifyUpdate() {

        UpdateInfo.addUpdatedElement(getJid(), new PrintGroupValueObject(this));
        notifyInfoUpdate();
    }

    public void notifyRemove() {

        // "PrintGroup" is passed as the kind, so readers of the removal log can tell which entity
        // type the id belonged to.
        UpdateInfo.addRemovedId(getJid(), getId(), "PrintGroup");
        notifyInfoRemove();
    }

    public void notifyInfoCreate() {
        // Unlike PlateDef, no subclass here empties this hook, so every create, update and removal
        // also produces an info record.
        UpdateInfo.addCreate(getJid(), "PrintGroup", getId());
    }

    public void notifyInfoUpdate() {
        UpdateInfo.addUpdate(getJid(), "PrintGroup", getId());
    }

    public void notifyInfoRemove() {
        UpdateInfo.addRemove(getJid(), "PrintGroup", getId());
    }

        }
