package com.dorviza.print.fasttrack.server.entity;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * The first create leaves the comment without a print group, and the second attaches one.
 * findByJid returns a Collection that may be empty. findByPrimaryKey takes the String key returned
 * by getId.
 */
public interface CommentLocalHome extends EJBLocalHome {

    /**
     * component name for local home
     */
    public final static String COMP_NAME = "java:comp/env/ejb/CommentLocal";

    /**
     * JNDI lookup name
     */
    public final static String JNDI_NAME = "com.dorviza.print.fasttrack.server.entity/Comment/LocalHome";

    /**
     * 
     * @param jid
     * @param idx
     * @param text
     * @return
     * @throws CreateException
     */
    public Comment create(String jid, int idx, String text) throws CreateException;

    /**
     * 
     * @param jid
     * @param idx
     * @param text
     * @param thePrintGroup
     * @return
     * @throws CreateException
     */
    public Comment create(String jid, int idx, String text, PrintGroup thePrintGroup) throws CreateException;

    /**
     * 
     * @param jid
     * @return
     * @throws FinderException
     */
    public Collection findByJid(String jid) throws FinderException;

    /**
     * 
     * @param sql
     * @param args
     * @return
     * @throws FinderException
     */
    public Collection findGeneric(String sql, Object[] args) throws FinderException;

    /**
     * 
     * @param primaryKey
     * @return
     * @throws FinderException
     */
    public Comment findByPrimaryKey(String primaryKey) throws FinderException;
}
