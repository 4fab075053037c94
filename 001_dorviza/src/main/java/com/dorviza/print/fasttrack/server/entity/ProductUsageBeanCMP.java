package com.dorviza.print.fasttrack.server.entity;

import java.util.Date;

import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * This class is the abstract class for the CMP version of an entity
 * bean. The persistence fields are abstract methods, so they must be
 * declared abstract.
 */
public abstract class ProductUsageBeanCMP
    extends ProductUsageBeanImpl
    implements javax.ejb.EntityBean {

/* ------------------------------------------------------------ */

// abstract values for Persitence fields

    public abstract String getId();

    /**
     * The product relation is not redeclared; it stays abstract from ProductUsageBean.
     */
    public abstract void setId(String id);

    public abstract String getJid();

    public abstract void setJid(String jid);

    public abstract Date getLinkTime();

    public abstract void setLinkTime(Date date);

/* ------------------------------------------------------------ */

// Boilerplate

    public void ejbLoad() {
        // ProductUsageBeanImpl adds nothing, so these reach ProductUsageBean, whose store and
        // remove notifications still run.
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
