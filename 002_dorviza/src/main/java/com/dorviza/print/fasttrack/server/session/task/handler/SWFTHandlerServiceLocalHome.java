/*
 * Local home of the SWFT handler bean. Its create yields an SWFTHandlerServiceLocal, and JNDI_NAME
 * equals the LocalHome name SWFTHandlerServiceUtil.getLocalHome resolves.
 */
package com.dorviza.print.fasttrack.server.session.task.handler;

public interface SWFTHandlerServiceLocalHome extends javax.ejb.EJBLocalHome {
    static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.handler/SWFTHandlerService/LocalHome";
    static final String COMP_NAME = "java:comp/env/ejb/SWFTHandlerServiceLocal";

    SWFTHandlerServiceLocal create() throws javax.ejb.CreateException;
}
