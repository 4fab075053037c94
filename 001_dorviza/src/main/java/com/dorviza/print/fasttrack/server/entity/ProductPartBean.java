/*
 * Defines the ProductPart container-managed entity: an int usage, an optional link to its Product,
 * and a collection of pages. It has no jid field. A private getJid returns the linked product's
 * id, so every UpdateInfo record for a part is filed under its product. Creation stores usage and
 * a UID key; the two-argument post-create sets the product and then records creation. Stores and
 * removals log through the same notify methods.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;

import java.rmi.server.UID;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract
    class ProductPartBean
    implements ProductPart, javax.ejb.EntityBean {

/* ------------------------------------------------------------ */

// abstract values

    public abstract String getId();

    public abstract void setId(String id);

    /**
     * Usage is a raw int with no range check.
     */
    public abstract int getUsage();

    public abstract void setUsage(int usage);

    /**
     * The product link is set only in the two-argument post-create. getJid depends on it.
     */
    public abstract Product getProduct();

    public abstract void setProduct(Product product);

    public abstract Collection getThePage();

    public abstract void setThePage(Collection page);

/* ------------------------------------------------------------ */

// Create methods

    public String ejbCreate(
                                 int                 usage
                           )
         throws CreateException {

        // Only usage is stored at this stage; the product, if given, comes later.
        setUsage(usage);

        // The key is a java.rmi.server.UID string made here, so it is unique on the generating
        // host.
        setId(new UID().toString());

        return null;
    }

    public void ejbPostCreate(
                                   int                 usage
                             )
         throws CreateException {

        // notifyCreate calls getJid, which reads the product link, so a product must be reachable
        // by this point.
        notifyCreate();
    }

    public String ejbCreate(
                                 int                 usage
                               , Product             product
                           )
         throws CreateException {

        // The product argument is ignored at this stage; the matching post-create assigns it.
        setUsage(usage);

        setId(new UID().toString());

        return null;
    }

    public void ejbPostCreate(
                                   int                 usage
                                 , Product             product
                             )
         throws CreateException {

        // The product is set before notifyCreate, so getJid can resolve the product's id as the
        // key.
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

        notifyRemove();
    }

    public void ejbLoad() {
    }

    public void ejbStore() {

        notifyUpdate();
    }

    public void ejbPassivate() {
    }

    public void ejbActivate() {
    }

/* ------------------------------------------------------------ */

// Utility methods

    private String getJid() {
        // Parts are grouped under their product's id. A null product makes this throw
        // NullPointerException, which fails any notify call.
        return getProduct().getId();
    }

    public void notifyCreate() {
        // The snapshot and the created id go under the product's id, so changes to a part show up
        // alongside its product.
        UpdateInfo.addUpdatedElement(getJid(), new ProductPartValueObject(this));
        UpdateInfo.addCreatedId(getJid(), getId());
        notifyInfoCreate();
    }

    public void notifyUpdate() {
        UpdateInfo.addUpdatedElement(getJid(), new ProductPartValueObject(this));
        notifyInfoUpdate();
    }

    public void notifyRemove() {
        // "ProductPart" names the kind of the removed id, filed under the owning product's id.
        UpdateInfo.addRemovedId(getJid(), getId(), "ProductPart");
        notifyInfoRemove();
    }

    public void notifyInfoCreate() {
        UpdateInfo.addCreate(getJid(), "ProductPart", getId());
    }

    public void notifyInfoUpdate() {
        UpdateInfo.addUpdate(getJid(), "ProductPart", getId());
    }

    public void notifyInfoRemove() {
        UpdateInfo.addRemove(getJid(), "ProductPart", getId());
    }

        }
