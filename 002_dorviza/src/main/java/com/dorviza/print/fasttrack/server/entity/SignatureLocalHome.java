/*
 * Declares the local home for Signature entities: the JNDI and java:comp/env names, two create
 * methods taking jid, pid and url with an optional PrintGroup, and finders by jid, by primary key
 * and by a generic where-clause.
 */
package com.dorviza.print.fasttrack.server.entity;

import javax.ejb.FinderException;

public interface SignatureLocalHome extends javax.ejb.EJBLocalHome
{
    public static final java.lang.String COMP_NAME = "java:comp/env/ejb/SignatureLocal";

    public static final java.lang.String JNDI_NAME = "com.dorviza.print.fasttrack.server.entity/Signature/LocalHome";

    public com.dorviza.print.fasttrack.server.entity.Signature create(java.lang.String jid, java.lang.String pid, java.lang.String url) throws javax.ejb.CreateException;

    public com.dorviza.print.fasttrack.server.entity.Signature create(java.lang.String jid, java.lang.String pid, java.lang.String url, com.dorviza.print.fasttrack.server.entity.PrintGroup thePrintGroup) throws javax.ejb.CreateException;

    public java.util.Collection findByJid(java.lang.String jid) throws javax.ejb.FinderException;

    /**
     * Takes the sqlWhereClause text together with an Object array of arguments and returns a
     * Collection, so zero or more signatures may match.
     */
    public java.util.Collection findGeneric(String sqlWhereClause, Object[] args) throws FinderException;

    public com.dorviza.print.fasttrack.server.entity.Signature findByPrimaryKey(java.lang.String id) throws javax.ejb.FinderException;
}
