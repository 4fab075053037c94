/*
 * Session bean exposing the static database configuration operations as EJB entry points, each
 * delegating directly to DBConfiguration with no state of its own. ejbCreate fetches the
 * configuration service so that bean creation fails with a CreateException when that lookup
 * throws; the session context is only stored and returned.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import com.dorviza.print.fasttrack.server.services.ConfigurationService;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.jboss.logging.Logger;

/**
 * EJB class that provides entry points to configure the database data source.
 */
public class DBConfigurationServiceBean implements SessionBean
{

    protected Logger logger = Logger.getLogger(FileManagerService.class
            .getName());

    protected SessionContext iSessionContext = null;

    /**
     * Empty constructor, as required by the EJB framework.
     */
    public DBConfigurationServiceBean()
    {
    }

    public void applyCFSDBSettings()
    {
        DBConfiguration.applyCFSDBSettings();
    }

    public void adaptXMLDataSource()
    {
        DBConfiguration.adaptXMLDataSource();
    }

    /**
     * A null or empty server name is treated as localhost.
     */
    public void DBfromEGAppServer(String jbossserver)
    {
        DBConfiguration.DBfromEGAppServer(jbossserver);
    }

    /**
     * Performs either the pending datasource migration or the programmed restart, depending on
     * configuration properties.
     */
    public void fromEgAppServer()
    {
        DBConfiguration.fromEGAppServer();
    }

    public void ejbCreate() throws CreateException
    {
        try
        {
            // The result is discarded; the call only checks that the service is reachable.
            ConfigurationService.getService();

        }
        catch (Exception e)
        {
            throw new CreateException(e.getMessage());
        }
    }

    public void ejbPostCreate() throws CreateException
    {
    }

    public void ejbRemove()
    {
    }

    public void ejbPassivate()
    {
    }

    public void ejbActivate()
    {
    }

    public void setSessionContext(SessionContext ctxt)
    {
        this.iSessionContext = ctxt;
    }

    protected SessionContext getSessionContext()
    {
        return iSessionContext;
    }

}
