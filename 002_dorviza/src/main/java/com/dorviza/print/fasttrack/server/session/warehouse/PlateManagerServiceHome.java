/*
 * Declares the remote home whose create() returns a PlateManagerService; PlateManagerServiceUtil
 * looks it up under JNDI_NAME, while COMP_NAME gives the component-environment name.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface PlateManagerServiceHome extends EJBHome {
    public static final String COMP_NAME = "java:comp/env/ejb/PlateManagerService";

    public static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.warehouse/PlateManagerService/Home";

    PlateManagerService create() throws CreateException, RemoteException;
}
