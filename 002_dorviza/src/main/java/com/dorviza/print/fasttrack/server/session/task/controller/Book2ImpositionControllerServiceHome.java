/*
 * Remote home for Book2ImpositionControllerService instances. Book2ImpositionControllerServiceUtil
 * looks it up under JNDI_NAME and narrows it with PortableRemoteObject, because EJBHome extends
 * Remote.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Remote EJB home interface.
 */

public interface Book2ImpositionControllerServiceHome extends EJBHome {

    /**
     * Default JNDI name
     */
    public final static String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.controller/Book2ImpositionControllerService/Home";
    /**
     * Local EJB Reference JNDI name
     */
    public final static String COMP_NAME = "java:comp/env/ejb/Book2ImpositionControllerService";

    /**
     * Returns a remote component reference. A container failure to produce one surfaces as
     * CreateException, and a transport failure as RemoteException.
     */
    public Book2ImpositionControllerService create() throws CreateException, RemoteException;
}
