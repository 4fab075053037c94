/*
 * Declares the remote home whose create() returns a PlateMappingManagerService, naming its JNDI
 * and component-environment entries in the same pattern as PlateManagerServiceHome.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface PlateMappingManagerServiceHome extends EJBHome {
    public static final String COMP_NAME = "java:comp/env/ejb/PlateMappingManagerService";

    public static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.warehouse/PlateMappingManagerService/Home";

    PlateMappingManagerService create() throws CreateException, RemoteException;
}
