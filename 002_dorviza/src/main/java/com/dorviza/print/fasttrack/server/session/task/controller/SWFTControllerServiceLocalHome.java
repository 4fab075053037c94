/*
 * Local home of the SWFT controller bean. create() returns an SWFTControllerServiceLocal, and
 * JNDI_NAME is what SWFTControllerServiceUtil.getLocalHome resolves.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface SWFTControllerServiceLocalHome
        extends EJBLocalHome {
    /**
     * This name is relative to the caller's java:comp/env context.
     */
    public static final String COMP_NAME = "java:comp/env/ejb/SWFTControllerServiceLocal";
    public static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.controller/SWFTControllerService/LocalHome";

    public SWFTControllerServiceLocal create() throws CreateException;
}
