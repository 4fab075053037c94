/*
 * Remote home of the SWFT controller bean. create() yields a remote SWFTControllerService, and
 * JNDI_NAME is the global name that SWFTControllerServiceUtil.getHome looks up.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface SWFTControllerServiceHome extends EJBHome {
    public static final String COMP_NAME = "java:comp/env/ejb/SWFTControllerService";
    public static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.controller/SWFTControllerService/Home";

    public SWFTControllerService create()
            throws CreateException, RemoteException;
}
