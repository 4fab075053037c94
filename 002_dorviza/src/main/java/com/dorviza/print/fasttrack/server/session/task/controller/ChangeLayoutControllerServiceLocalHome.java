/*
 * Local home for ChangeLayoutControllerServiceLocal, looked up by
 * ChangeLayoutControllerServiceUtil.getLocalHome.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * Local EJB home interface.
 */

public interface ChangeLayoutControllerServiceLocalHome extends EJBLocalHome {

    /**
     * EJBLocalHome is not Remote, so the Util lookup under this name returns the object without
     * PortableRemoteObject narrowing.
     */
    public static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.controller/ChangeLayoutControllerService/LocalHome";
    public static final String COMP_NAME = "java:comp/env/ejb/ChangeLayoutControllerServiceLocal";

    public ChangeLayoutControllerServiceLocal create() throws CreateException;
}
