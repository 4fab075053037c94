package com.dorviza.print.fasttrack.server.entity;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * COMP_NAME is the component-environment reference. JNDI_NAME is the name that
 * CollateDefinitionUtil.getLocalHome looks up. create takes no id, so the key returned by getId is
 * assigned on creation. findByPrimaryKey expects that String key.
 */
public interface CollateDefinitionLocalHome extends EJBLocalHome {

    /**
     * component name for local home
     */
    public final static String COMP_NAME = "java:comp/env/ejb/CollateDefinitionLocal";

    /**
     * JNDI lookup name
     */
    public final static String JNDI_NAME = "com.dorviza.print.fasttrack.server.entity/CollateDefinition/LocalHome";

    /**
     * 
     * @param jid
     * @param step
     * @param direction
     * @param startMargin
     * @param stopMargin
     * @param pattern
     * @return
     * @throws CreateException
     */
    public CollateDefinition create(String jid, String step, String direction, String startMargin, String stopMargin, String pattern) throws CreateException;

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
    public CollateDefinition findByPrimaryKey(String primaryKey) throws FinderException;
}
