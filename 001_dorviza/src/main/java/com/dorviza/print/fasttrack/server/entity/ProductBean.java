/*
 * Defines the Product container-managed entity: a name, a customer and a description, with
 * relationship collections of product usages and product parts. There is no jid field, so a
 * private getJid returns the product's own id, and every UpdateInfo record for a product is keyed
 * by that id. Creation stores the fields and a UID key, then post-create records it. Container
 * stores and removals log updates and removals the same way.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;

import java.rmi.server.UID;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * Abstract so the container can supply the accessor bodies; ProductBeanImpl adds nothing.
 */
public abstract
    class ProductBean
    implements Product, javax.ejb.EntityBean {

/* ------------------------------------------------------------ */

// abstract values

    public abstract String getId();

    public abstract void setId(String string);

    public abstract String getName();

    public abstract void setName(String string);

    public abstract String getCustomer();

    public abstract void setCustomer(String string);

    public abstract String getDescription();

    public abstract void setDescription(String string);

    /**
     * These usage and part collections are never filled by create methods here; the related beans
     * point back through their own product links.
     */
    public abstract Collection getTheProductUsage();

    public abstract void setTheProductUsage(Collection productUsages);

    public abstract Collection getTheProductPart();

    public abstract void setTheProductPart(Collection productParts);

/* ------------------------------------------------------------ */

// Create methods

    public String ejbCreate(
                                 String              name
                               , String              customer
                               , String              description
                           )
         throws CreateException {

        // The values are copied as given; there is no check for a null or duplicate name or
        // customer.
        setName(name);
        setCustomer(customer);
        setDescription(description);

        // The key comes from java.rmi.server.UID. Because getJid returns this id, the same string
        // also becomes the key for UpdateInfo records.
        setId(new UID().toString());

        return null;
    }

    public void ejbPostCreate(
                                   String              name
                                 , String              customer
                                 , String              description
                             )
         throws CreateException {

        // The only create path takes no relationships, so post-create just records creation.
        notifyCreate();
    }

/* ------------------------------------------------------------ */

// Boilerplate

    private EntityContext iEntityContext;

    public void setEntityContext(EntityContext entityContext) {

        iEntityContext = entityContext;
    }

    public void unsetEntityContext() {

        iEntityContext = null;
    }

    public void ejbRemove()
         throws RemoveException {

        // The removal is logged before the container deletes the product, while the id can still
        // be read.
        notifyRemove();
    }

    public void ejbLoad() {
    }

    public void ejbStore() {

        // Each container store queues an update snapshot, whether or not a field changed.
        notifyUpdate();
    }

    public void ejbPassivate() {
    }

    public void ejbActivate() {
    }

/* ------------------------------------------------------------ */

// Utility methods

    private String getJid() {
        /*
         * Most classes have a getJid() API-method but
         * this object does not, so we use the Id
         */
        return getId();
    }

    public void notifyCreate() {
        // Here getJid and getId return the same string, so the snapshot and the created id are
        // both filed under the product's own id.
        UpdateInfo.addUpdatedElement(getJid(), new ProductValueObject(this));
        UpdateInfo.addCreatedId(getJid(), getId());
        notifyInfoCreate();
    }

    public void notifyUpdate() {
        UpdateInfo.addUpdatedElement(getJid(), new ProductValueObject(this));
        notifyInfoUpdate();
    }

    public void notifyRemove() {
        // "Product" tags the removed id with its entity kind.
        UpdateInfo.addRemovedId(getJid(), getId(), "Product");
        notifyInfoRemove();
    }

    public void notifyInfoCreate() {
        // The info hook stays active, because ProductBeanImpl does not override it.
        UpdateInfo.addCreate(getJid(), "Product", getId());
    }

    public void notifyInfoUpdate() {
        UpdateInfo.addUpdate(getJid(), "Product", getId());
    }

    public void notifyInfoRemove() {
        UpdateInfo.addRemove(getJid(), "Product", getId());
    }

        }
