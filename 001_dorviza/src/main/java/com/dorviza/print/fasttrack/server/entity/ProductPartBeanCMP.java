package com.dorviza.print.fasttrack.server.entity;

import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * This class is the abstract class for the CMP version of an entity
 * bean. The persistence fields are abstract methods, so they must be
 * declared abstract.
 */
public abstract class ProductPartBeanCMP
    extends ProductPartBeanImpl
    implements javax.ejb.EntityBean {

/* ------------------------------------------------------------ */

// abstract values for Persitence fields

    public abstract String getId();

    /**
     * Only id and usage are redeclared; the product and page relations stay abstract from
     * ProductPartBean.
     */
    public abstract void setId(String id);

    public abstract int getUsage();

    public abstract void setUsage(int usage);

/* ------------------------------------------------------------ */

// Boilerplate

    public void ejbLoad() {
        // ProductPartBeanImpl adds nothing, so these reach ProductPartBean and its notifications
        // still run.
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
