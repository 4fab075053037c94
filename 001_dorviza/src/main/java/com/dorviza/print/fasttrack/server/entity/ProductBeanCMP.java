package com.dorviza.print.fasttrack.server.entity;

import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * This class is the abstract class for the CMP version of an entity
 * bean. The persistence fields are abstract methods, so they must be
 * declared abstract.
 */
public abstract class ProductBeanCMP
    extends ProductBeanImpl
    implements javax.ejb.EntityBean {

/* ------------------------------------------------------------ */

// abstract values for Persitence fields

    public abstract String getId();

    /**
     * The usage and part relations are not redeclared; they stay abstract from ProductBean.
     */
    public abstract void setId(String string);

    public abstract String getName();

    public abstract void setName(String string);

    public abstract String getCustomer();

    public abstract void setCustomer(String string);

    public abstract String getDescription();

    public abstract void setDescription(String string);

/* ------------------------------------------------------------ */

// Boilerplate

    public void ejbLoad() {
        // ProductBeanImpl adds nothing, so these reach ProductBean, whose store and remove
        // notifications still run.
        super.ejbLoad();
    }

    public void ejbStore() {
        super.ejbStore();
    }

    public void ejbActivate() {
        super.ejbActivate();
    }

    public void ejbPassivate() {
        super.ejbPassivate();
    }

    public void setEntityContext(EntityContext context) {
        super.setEntityContext(context);
    }

    public void unsetEntityContext() {
        super.unsetEntityContext();
    }

    public void ejbRemove()
         throws RemoveException {
        super.ejbRemove();
    }

        }
