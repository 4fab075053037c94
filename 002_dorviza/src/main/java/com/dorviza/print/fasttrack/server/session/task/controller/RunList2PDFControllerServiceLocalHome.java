/*
 * Local home of the RunList2PDF controller bean. create() returns an in-process handle, and the
 * two constants give its component-environment name and its global JNDI name.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface RunList2PDFControllerServiceLocalHome
        extends EJBLocalHome {
    public static final String COMP_NAME = "java:comp/env/ejb/RunList2PDFControllerServiceLocal";
    public static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.controller/RunList2PDFControllerService/LocalHome";

    public RunList2PDFControllerServiceLocal create() throws CreateException;
}
