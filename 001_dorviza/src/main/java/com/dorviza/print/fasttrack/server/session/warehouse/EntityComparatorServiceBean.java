package com.dorviza.print.fasttrack.server.session.warehouse;

import com.dorviza.print.fasttrack.server.jobmodel.ServerContext;
import com.dorviza.print.fasttrack.server.lib.EntityComparatorLib;

import java.util.Comparator;
import java.util.Hashtable;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.jboss.logging.Logger;

/**
 * EJB class that compares two entities based on its keys and following a given
 * strategy.
 * 
 */
public class EntityComparatorServiceBean implements SessionBean {

    /**
     * The bean keeps no state besides the session context, so any instance can serve any call.
     */
    protected Logger logger = Logger
            .getLogger(EntityComparatorServiceBean.class.getName());

    protected SessionContext iSessionContext = null;

    /**
     * Default constructor.
     */
    public EntityComparatorServiceBean() {
    }

    /**
     * Gets the comparator.
     * 
     * @param context
     *            the server context name
     * @param entityName
     *            the entity name
     * @param ascend
     *            the ascend
     * @param keys
     *            the keys
     * @return the comparator
     */
    public Comparator getComparatorLocal(String context, String entityName,
            boolean ascend, Hashtable keys) {

        // A new ServerContext is built from the context name on each call. Key handling, entity
        // lookup and sort direction are left to EntityComparatorLib.
        return EntityComparatorLib.getComparator(new ServerContext(context),
                entityName, ascend, keys);
    }

    /**
     * Ejb post create.
     * 
     * @throws CreateException
     *             the create exception
     */
    public void ejbPostCreate() throws CreateException {
    }

    /**
     * Ejb remove.
     */
    public void ejbRemove() {
    }

    /**
     * Ejb passivate.
     */
    public void ejbPassivate() {
    }

    /**
     * Ejb activate.
     */
    public void ejbActivate() {
    }

    /**
     * Sets the session context.
     * 
     * @param ctxt
     *            the new session context
     */
    public void setSessionContext(SessionContext ctxt) {
        this.iSessionContext = ctxt;
    }

    /**
     * Gets the session context.
     * 
     * @return the session context
     */
    protected SessionContext getSessionContext() {
        // Null until the container has called setSessionContext.
        return iSessionContext;
    }

    /**
     * Ejb create.
     * 
     * @throws CreateException
     *             the create exception
     */
    public void ejbCreate() throws CreateException {
    }

}
