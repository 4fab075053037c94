/*
 * Defines the ProductUsage container-managed entity: a jid, a link time, and an optional link to a
 * Product. Creation stores jid, linkTime and a UID key in ejbCreate. The three-argument
 * post-create sets the product, then records creation in UpdateInfo under jid. Unlike ProductPart,
 * the record key is the usage's own jid field, not the product's id, so it does not depend on the
 * product link being set. Container stores and removals log updates and removals through the same
 * methods.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;

import java.rmi.server.UID;
import java.util.Date;

import javax.ejb.CreateException;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract
    class ProductUsageBean
    implements ProductUsage, javax.ejb.EntityBean {

/* ------------------------------------------------------------ */

// abstract values

    public abstract String getId();

    public abstract void setId(String id);

    public abstract String getJid();

    public abstract void setJid(String jid);

    /**
     * linkTime is a java.util.Date stored as passed; this class does not check it or default it.
     */
    public abstract Date getLinkTime();

    public abstract void setLinkTime(Date date);

    /**
     * The product link is set only from the three-argument post-create; the notify methods never
     * read it.
     */
    public abstract Product getProduct();

    public abstract void setProduct(Product product);

/* ------------------------------------------------------------ */

// Create methods

    public String ejbCreate(
                                 String              jid
                               , Date                linkTime
                           )
         throws CreateException {

        // jid and linkTime are copied unchanged, so a null jid leads to UpdateInfo records keyed
        // by null.
        setJid(jid);
        setLinkTime(linkTime);

        // Each usage gets a new java.rmi.server.UID key, so linking the same product twice creates
        // two separate entities.
        setId(new UID().toString());

        return null;
    }

    public void ejbPostCreate(
                                   String              jid
                                 , Date                linkTime
                             )
         throws CreateException {

        // Creation can be recorded without a product, because the key comes from the stored jid.
        notifyCreate();
    }

    /**
     * The product argument is applied only in the matching ejbPostCreate, after the entity has its
     * identity.
     */
    public String ejbCreate(
                                 String              jid
                               , Date                linkTime
                               , Product             product
                           )
         throws CreateException {

        setJid(jid);
        setLinkTime(linkTime);

        setId(new UID().toString());

        return null;
    }

    public void ejbPostCreate(
                                   String              jid
                                 , Date                linkTime
                                 , Product             product
                             )
         throws CreateException {

        // The product is assigned before notifyCreate, so the link is in place when creation is
        // recorded.
        setProduct(product);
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

        // The removal is logged first, while jid and id are still readable.
        notifyRemove();
    }

    public void ejbLoad() {
    }

    public void ejbStore() {

        // Every container store queues an update under jid, whether or not a field changed.
        notifyUpdate();
    }

    public void ejbPassivate() {
    }

    public void ejbActivate() {
    }

/* ------------------------------------------------------------ */

// Utility methods

    public void notifyCreate() {
        // Order: a snapshot, then the created id, then the info record, all under the usage's jid.
        UpdateInfo.addUpdatedElement(getJid(), new ProductUsageValueObject(this));
        UpdateInfo.addCreatedId(getJid(), getId());
        notifyInfoCreate();
    }

    public void notifyUpdate() {
        UpdateInfo.addUpdatedElement(getJid(), new ProductUsageValueObject(this));
        notifyInfoUpdate();
    }

    public void notifyRemove() {
        // "ProductUsage" tags the removed id's kind; ProductUsageBeanImpl keeps the info hooks
        // active, so an info removal record follows.
        UpdateInfo.addRemovedId(getJid(), getId(), "ProductUsage");
        notifyInfoRemove();
    }

    public void notifyInfoCreate() {
        UpdateInfo.addCreate(getJid(), "ProductUsage", getId());
    }

    public void notifyInfoUpdate() {
        UpdateInfo.addUpdate(getJid(), "ProductUsage", getId());
    }

    public void notifyInfoRemove() {
        UpdateInfo.addRemove(getJid(), "ProductUsage", getId());
    }

        }
