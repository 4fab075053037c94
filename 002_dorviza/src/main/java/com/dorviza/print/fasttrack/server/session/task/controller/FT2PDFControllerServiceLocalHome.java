package com.dorviza.print.fasttrack.server.session.task.controller;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * Local EJB home interface.
 */

public interface FT2PDFControllerServiceLocalHome extends EJBLocalHome {

    // Default JNDI name.
    public static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.controller/FT2PDFControllerService/LocalHome";
    // Local EJB Reference JNDI name.
    public static final String COMP_NAME = "java:comp/env/ejb/FT2PDFControllerServiceLocal";

    /**
     * Returns a local reference, usable only in the same JVM. This home is not Remote, so no
     * narrowing is needed after lookup.
     */
    public FT2PDFControllerServiceLocal create() throws CreateException;
}
