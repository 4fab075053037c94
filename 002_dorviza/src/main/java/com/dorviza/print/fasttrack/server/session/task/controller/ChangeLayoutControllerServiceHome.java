/*
 * Remote home for ChangeLayoutControllerService. ChangeLayoutControllerServiceUtil.getHome looks
 * it up under JNDI_NAME, with default or caller-supplied context properties, and narrows the
 * result with PortableRemoteObject since EJBHome extends Remote.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Remote EJB home interface.
 */

public interface ChangeLayoutControllerServiceHome extends EJBHome {

    /**
     * Default JNDI name
     */
    public final static String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.controller/ChangeLayoutControllerService/Home";
    /**
     * Local EJB Reference JNDI name
     */
    public final static String COMP_NAME = "java:comp/env/ejb/ChangeLayoutControllerService";

    public ChangeLayoutControllerService create() throws CreateException, RemoteException;
}
