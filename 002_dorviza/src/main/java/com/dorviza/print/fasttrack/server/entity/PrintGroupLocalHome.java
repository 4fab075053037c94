/*
 * Home interface for creating PrintGroup local objects and finding them by id, by jid or through
 * findGeneric. PrintGroupUtil obtains it by looking up JNDI_NAME.
 */
package com.dorviza.print.fasttrack.server.entity;

public interface PrintGroupLocalHome extends javax.ejb.EJBLocalHome {

    public static final String COMP_NAME = "java:comp/env/ejb/PrintGroupLocal";

    public static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.entity/PrintGroup/LocalHome";

    public PrintGroup create(String jid, int printGroupIndex, String name, int workMethod, String description)
        throws javax.ejb.CreateException;

    /**
     * Same as the first create, but also sets the Imposition link.
     */
    public PrintGroup create(String jid, int printGroupIndex, String name, int workMethod, String description, Imposition theImposition)
        throws javax.ejb.CreateException;

    /**
     * Returns a raw Collection, so callers cast each element to PrintGroup.
     */
    public java.util.Collection findByJid(String jid) throws javax.ejb.FinderException;

    public java.util.Collection findGeneric(String sql, Object[] params) throws javax.ejb.FinderException;

    public PrintGroup findByPrimaryKey(String id) throws javax.ejb.FinderException;

}
