/*
 * Defines a container-managed entity for a book within a job: a name, a comment, vertical and
 * horizontal trim, an imposition index, a page-assignment pattern and offset, and two
 * relationships, a collection of reader spreads and a single imposition. There are two create
 * paths. Both set the plain fields and a UID-based id, and the longer one also links an Imposition
 * in ejbPostCreate. After creation, and on each store and remove, the bean reports to UpdateInfo
 * under the job id and the type name Book, through the same notify and notifyInfo chain as the
 * other entities here.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class BookBean implements Book, EntityBean
{

    private EntityContext iEntityContext;

    public abstract String getId();
    public abstract void setId(String pId);

    public abstract String getJid();
    public abstract void setJid(String pJId);

    public abstract String getBookName();
    public abstract void setBookName(String bookname);

    public abstract String getComment();
    public abstract void setComment(String comment);

    public abstract double getVTrim();
    public abstract void setVTrim(double vtrim);

    public abstract double getHTrim();
    public abstract void setHTrim(double htrim);


    public abstract int getImpositionIndex();
    public abstract void setImpositionIndex(int impositionIndex);


    public abstract String getPageAssignmentRegExp();
    public abstract void setPageAssignmentRegExp(String pageAssignmentRegExp);

    /**
     * This is an Integer rather than an int, so it can hold null; ejbCreate stores whatever value
     * the caller passes.
     */
    public abstract Integer getPageAssignmentOffset();
    public abstract void setPageAssignmentOffset(Integer pageAssignmentOffset);

    /**
     * The container manages these relationship accessors; neither ejbCreate path touches the
     * reader spreads, so a new book starts with an empty collection unless something sets it
     * later.
     */
    public abstract Collection getTheReaderSpread();
    public abstract void setTheReaderSpread(Collection theReaderSpread);



    public abstract Imposition getTheImposition();
    public abstract void setTheImposition(Imposition theImposition);



    /**
     * Used when no Imposition is given, so theImposition stays unset for the new book.
     */
    public String ejbCreate(String jid, String bookname, String comment, double vtrim, double htrim, int impositionIndex, String pageAssignmentRegExp, Integer pageAssignmentOffset) throws CreateException {
        setJid(jid);
        setBookName(bookname);
        setComment(comment);
        setVTrim(vtrim);
        setHTrim(htrim);
        setImpositionIndex(impositionIndex);
        setPageAssignmentRegExp(pageAssignmentRegExp);
        setPageAssignmentOffset(pageAssignmentOffset);
        setId(new java.rmi.server.UID().toString());
        return null;
    }

    public void ejbPostCreate(String jid, String bookname, String comment, double vtrim, double htrim, int impositionIndex, String pageAssignmentRegExp, Integer pageAssignmentOffset) throws CreateException {
        notifyCreate();
    }

    /**
     * Sets the same plain fields and id as the shorter overload; theImposition is not used here
     * and is applied only in the matching ejbPostCreate.
     */
    public String ejbCreate(String jid, String bookname, String comment, double vtrim, double htrim, int impositionIndex, String pageAssignmentRegExp, Integer pageAssignmentOffset, Imposition theImposition) throws CreateException {
        setJid(jid);
        setBookName(bookname);
        setComment(comment);
        setVTrim(vtrim);
        setHTrim(htrim);
        setImpositionIndex(impositionIndex);
        setPageAssignmentRegExp(pageAssignmentRegExp);
        setPageAssignmentOffset(pageAssignmentOffset);
        setId(new java.rmi.server.UID().toString());
        return null;
    }

    public void ejbPostCreate(String jid, String bookname, String comment, double vtrim, double htrim, int impositionIndex, String pageAssignmentRegExp, Integer pageAssignmentOffset, Imposition theImposition) throws CreateException {
        // relations can only be set once the entity exists
        setTheImposition(theImposition);
        // Runs after the relation is set, so the BookValueObject built in notifyCreate comes from
        // a bean that already has its imposition.
        notifyCreate();
    }

    public void setEntityContext(EntityContext ctx) {
        iEntityContext = ctx;
    }

    public void unsetEntityContext() {
        iEntityContext = null;
    }

    public void ejbRemove()throws RemoveException {
        notifyRemove();
    }

    public void ejbLoad() {
    }

    public void ejbStore() {
        // Every store the container performs is reported as an update for this book, whether or
        // not a field changed.
        notifyUpdate();
    }

    public void ejbPassivate() {
    }

    public void ejbActivate() {
    }

    public void notifyCreate() {
        UpdateInfo.addUpdatedElement(getJid(),new BookValueObject(this));
        UpdateInfo.addCreatedId(getJid(),getId());
        notifyInfoCreate();
    }

    public void notifyUpdate() {
        UpdateInfo.addUpdatedElement(getJid(),new BookValueObject(this));
        notifyInfoUpdate();
    }

    public void notifyRemove() {
        // Removal reports only the id and the type name, with no value snapshot.
        UpdateInfo.addRemovedId(getJid(),getId(), "Book");
        notifyInfoRemove();
    }

    public void notifyInfoCreate() {
        UpdateInfo.addCreate(getJid(),"Book",getId());
    }

    public void notifyInfoUpdate() {
        UpdateInfo.addUpdate(getJid(),"Book",getId());
    }

    public void notifyInfoRemove() {
        UpdateInfo.addRemove(getJid(),"Book",getId());
    }
}
