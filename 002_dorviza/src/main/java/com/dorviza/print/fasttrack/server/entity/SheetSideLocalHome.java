/*
 * Local EJB home for SheetSide, with create variants that take the parent Sheet or leave it out,
 * and finders by primary key, by jid, and by generic column and value criteria.
 */
package com.dorviza.print.fasttrack.server.entity;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface SheetSideLocalHome extends EJBLocalHome {

    public SheetSide create(String jid, int side)
            throws CreateException;
    
    public SheetSide create(String jid, int side, Sheet theSheet)
            throws CreateException;
    
    public java.util.Collection findByJid(String jid)
            throws FinderException;
    
    public java.util.Collection findGeneric(String columns, Object[] values)
            throws FinderException;
    
    
    
    public SheetSide findByPrimaryKey(String id)
            throws FinderException;
    
    /**
     * JNDI_NAME is the name SheetSideUtil.getLocalHome looks up.
     */
    public final static String COMP_NAME = "java:comp/env/ejb/SheetSideLocal";
    public final static String JNDI_NAME = "com.dorviza.print.fasttrack.server.entity/SheetSide/LocalHome";
    
}
