/*
 * Remote EJB home of the pagelist manager session bean: clients find it under JNDI_NAME or
 * COMP_NAME and call create, which may throw CreateException or RemoteException.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface PagelistManagerServiceHome extends EJBHome {
    /** JNDI global name of component. */
    public static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.warehouse/PagelistManagerService/Home";
    
    /** Reference name of component's home. */
    public static final String COMP_NAME = "java:comp/env/ejb/PagelistManagerService";
    
    public PagelistManagerService create() throws CreateException,RemoteException;
    
}
