package com.dorviza.print.fasttrack.server.entity;

import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * This class is the abstract class for the CMP version of an entity
 * bean. The persistence fields are abstract methods, so they must be
 * declared abstract.
 */
public abstract class PlateDefBeanCMP
    extends PlateDefBeanImpl
    implements javax.ejb.EntityBean {

/* ------------------------------------------------------------ */

// abstract values for Persitence fields

    public abstract String getId();

    /**
     * The sheet relation is not redeclared here; it stays abstract from PlateDefBean.
     */
    public abstract void setId(String id);

    public abstract String getJid();

    public abstract void setJid(String jid);

    public abstract String getPid();

    public abstract void setPid(String pid);

    public abstract String getUrl();

    public abstract void setUrl(String url);

    public abstract double getWidth();

    public abstract void setWidth(double width);

    public abstract double getHeight();

    public abstract void setHeight(double height);

/* ------------------------------------------------------------ */

// Boilerplate

    public void ejbLoad() {
        // These lifecycle methods only delegate to super, so the update in ejbStore and the
        // removal in ejbRemove are still reported.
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
