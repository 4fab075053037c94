/*
 * Declares the local EJB home for incoming-file entities: creation with or without a linked file
 * proxy, plus finders by primary key, all rows, jid, jid and pid, and a caller-supplied where
 * clause with its arguments.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface IncomingFileLocalHome extends EJBLocalHome {
    /**
     * Component-environment reference name; IncomingFileUtil looks up JNDI_NAME instead.
     */
    static final String COMP_NAME = "java:comp/env/ejb/IncomingFileLocal";
    static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.entity/IncomingFile/LocalHome";

    public IncomingFile create(java.lang.String jid, java.lang.String pid)
                     throws CreateException;

    public IncomingFile create(java.lang.String jid, java.lang.String pid, FileProxy theFileProxy)
                     throws CreateException;

    /**
     * Under EJB rules a missing id raises ObjectNotFoundException, a FinderException subtype,
     * while the collection finders return an empty collection.
     */
    public IncomingFile findByPrimaryKey(java.lang.String id)
                                                throws FinderException;
    
    public Collection findAll() throws FinderException;

    public Collection findByJid(java.lang.String jid)
                              throws FinderException;

    public Collection findByJidPid(java.lang.String jid,
                                   java.lang.String pid)
                            throws FinderException;

    public Collection findGeneric(String whereClause, Object[] arguments)
        throws FinderException;
}
