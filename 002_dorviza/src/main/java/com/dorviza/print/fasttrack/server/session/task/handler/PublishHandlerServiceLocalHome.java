/*
 * Local home of the publish handler bean. Its create returns the in-process
 * PublishHandlerServiceLocal, and JNDI_NAME matches the LocalHome name that
 * PublishHandlerServiceUtil.getLocalHome looks up.
 */
package com.dorviza.print.fasttrack.server.session.task.handler;

public interface PublishHandlerServiceLocalHome extends javax.ejb.EJBLocalHome {
    static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.handler/PublishHandlerService/LocalHome";
    static final String COMP_NAME = "java:comp/env/ejb/PublishHandlerServiceLocal";

    PublishHandlerServiceLocal create() throws javax.ejb.CreateException;
}
