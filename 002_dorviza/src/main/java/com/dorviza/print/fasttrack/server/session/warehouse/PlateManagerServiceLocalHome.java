/*
 * Declares the local home whose create() returns a PlateManagerServiceLocal without any
 * RemoteException; PlateManagerServiceUtil.getLocalHome finds it under JNDI_NAME.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface PlateManagerServiceLocalHome extends EJBLocalHome {
    public static final String COMP_NAME = "java:comp/env/ejb/PlateManagerServiceLocal";

    public static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.warehouse/PlateManagerService/LocalHome";

    PlateManagerServiceLocal create() throws CreateException;
}
