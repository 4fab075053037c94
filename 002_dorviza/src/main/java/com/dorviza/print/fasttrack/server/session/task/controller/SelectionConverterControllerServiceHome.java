/*
 * Remote home of the selection-converter controller bean. create() returns a
 * SelectionConverterControllerService, and JNDI_NAME is the global name used by
 * SelectionConverterControllerServiceUtil.getHome.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface SelectionConverterControllerServiceHome extends EJBHome {
    /**
     * This component-scoped name is resolved inside a caller's java:comp/env.
     */
    public static final String COMP_NAME = "java:comp/env/ejb/SelectionConverterControllerService";
    public static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.controller/SelectionConverterControllerService/Home";

    public SelectionConverterControllerService create()
            throws CreateException, RemoteException;
}
