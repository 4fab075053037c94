/*
 * Local home for CreateRunListControllerServiceLocal, resolved by
 * CreateRunListControllerServiceUtil.getLocalHome under JNDI_NAME.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * Local EJB home interface.
 */

public interface CreateRunListControllerServiceLocalHome extends EJBLocalHome {
    public static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.controller/CreateRunListControllerService/LocalHome";
    /**
     * A java:comp/env name resolves only inside a component's own naming environment, unlike the
     * global JNDI_NAME.
     */
    public static final String COMP_NAME = "java:comp/env/ejb/CreateRunListControllerServiceLocal";
    public CreateRunListControllerServiceLocal create() throws CreateException;
}
