/*
 * Remote home for FT2PDFControllerService under JNDI_NAME. As an EJBHome it is Remote, so a lookup
 * must narrow it with PortableRemoteObject, as the Util classes in this package do for their
 * homes.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Remote EJB home interface.
 */

public interface FT2PDFControllerServiceHome extends EJBHome {

    /**
     * Default JNDI name
     */
    public final static String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.controller/FT2PDFControllerService/Home";
    /**
     * Local EJB Reference JNDI name
     */
    public final static String COMP_NAME = "java:comp/env/ejb/FT2PDFControllerService";

    public FT2PDFControllerService create() throws CreateException, RemoteException;
}
