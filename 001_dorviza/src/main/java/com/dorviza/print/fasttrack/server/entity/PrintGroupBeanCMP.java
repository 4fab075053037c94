package com.dorviza.print.fasttrack.server.entity;

import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * This class is the abstract class for the CMP version of an entity
 * bean. The persistence fields are abstract methods, so they must be
 * declared abstract.
 */
public abstract class PrintGroupBeanCMP
    extends PrintGroupBeanImpl
    implements javax.ejb.EntityBean {

/* ------------------------------------------------------------ */

// abstract values for Persitence fields

    public abstract String getId();

    /**
     * Only the plain fields are redeclared; the imposition and collection relations stay abstract
     * from PrintGroupBean.
     */
    public abstract void setId(String id);

    public abstract String getJid();

    public abstract void setJid(String jid);

    public abstract int getPrintGroupIndex();

    public abstract void setPrintGroupIndex(int printGroupIndex);

    public abstract String getName();

    public abstract void setName(String name);

    public abstract int getWorkMethod();

    public abstract void setWorkMethod(int workMethod);

    public abstract String getDescription();

    public abstract void setDescription(String description);

/* ------------------------------------------------------------ */

// Boilerplate

    public void ejbLoad() {
        // PrintGroupBeanImpl adds nothing, so each of these reaches PrintGroupBean directly, and
        // its store and remove notifications still run.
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
