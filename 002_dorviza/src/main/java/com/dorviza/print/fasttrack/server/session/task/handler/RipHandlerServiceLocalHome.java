/*
 * Local home of the rip handler bean. Its create yields a RipHandlerServiceLocal, and JNDI_NAME
 * matches the LocalHome name used by RipHandlerServiceUtil.getLocalHome.
 */
package com.dorviza.print.fasttrack.server.session.task.handler;

public interface RipHandlerServiceLocalHome extends javax.ejb.EJBLocalHome {
    static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.handler/RipHandlerService/LocalHome";
    static final String COMP_NAME = "java:comp/env/ejb/RipHandlerServiceLocal";

    RipHandlerServiceLocal create() throws javax.ejb.CreateException;
}
