package com.dorviza.print.fasttrack.server.session.task.controller;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * Local EJB home interface.
 */

public interface Book2ImpositionControllerServiceLocalHome extends EJBLocalHome {

    // Default JNDI name.
    public static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.controller/Book2ImpositionControllerService/LocalHome";
    // Local EJB Reference JNDI name.
    public static final String COMP_NAME = "java:comp/env/ejb/Book2ImpositionControllerServiceLocal";

    /**
     * This home does not extend Remote, so the Util lookup returns it without PortableRemoteObject
     * narrowing.
     */
    public Book2ImpositionControllerServiceLocal create() throws CreateException;
}
