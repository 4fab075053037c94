/*
 * Local EJB home for paper definitions. It creates one from its ids and measurements, with or
 * without its Sheet. It finds them by primary key, by jid, or by a caller-supplied where clause
 * with parameters. COMP_NAME is the component-environment reference, and JNDI_NAME is the global
 * name that PaperDefUtil looks up.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface PaperDefLocalHome extends EJBLocalHome
{
    public static final String COMP_NAME = "java:comp/env/ejb/PaperDefLocal";
    public static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.entity/PaperDef/LocalHome";

    public PaperDef create(String jid, String pid, double width, double height, double papertx, double paperty, double gripper)
        throws CreateException;

    public PaperDef create(String jid, String pid, double width, double height, double papertx, double paperty, double gripper, Sheet theSheet)
        throws CreateException;

    public PaperDef findByPrimaryKey(String id)
        throws FinderException;

    public Collection findByJid(String jid)
        throws FinderException;

    public Collection findGeneric(String where, Object[] params)
        throws FinderException;
}
