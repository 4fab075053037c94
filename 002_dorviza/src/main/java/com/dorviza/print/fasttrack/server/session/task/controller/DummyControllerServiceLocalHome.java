package com.dorviza.print.fasttrack.server.session.task.controller;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * Local EJB home interface.
 */

public interface DummyControllerServiceLocalHome extends EJBLocalHome {

    // Default JNDI name.
    public static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.controller/DummyControllerService/LocalHome";
    // Local EJB Reference JNDI name.
    public static final String COMP_NAME = "java:comp/env/ejb/DummyControllerServiceLocal";

    /**
     * Returns a local reference, which is usable only in the same JVM as the bean.
     */
    public DummyControllerServiceLocal create() throws CreateException;
}
