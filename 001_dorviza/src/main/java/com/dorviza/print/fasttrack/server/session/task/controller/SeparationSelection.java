/*
 * Holds a logger, a configuration MBean and a session context, set once by the constructor. Each
 * is exposed as a public, reassignable field; the class has no behaviour beyond carrying these
 * three references together.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import com.dorviza.print.fasttrack.server.services.ConfigurationServiceMBean;

import javax.ejb.SessionContext;

import org.jboss.logging.Logger;

public class SeparationSelection {
    public Logger logger;

    public ConfigurationServiceMBean iConfiguration;

    public SessionContext iSessionContext;

    public SeparationSelection(Logger pLogger, ConfigurationServiceMBean pConfiguration, SessionContext pSessionContext) {
        logger = pLogger;
        iConfiguration = pConfiguration;
        iSessionContext = pSessionContext;
    }
}
