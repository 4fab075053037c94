/*
 * Local home of the pagelist manager session bean, found under its own JNDI_NAME or COMP_NAME;
 * create returns the in-process interface and throws no RemoteException.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface PagelistManagerServiceLocalHome extends EJBLocalHome {
    /** JNDI global name of component. */
    public static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.warehouse/PagelistManagerService/LocalHome";
    
    /** Reference name of component's home. */
    public static final String COMP_NAME = "java:comp/env/ejb/PagelistManagerServiceLocal";
    
    public PagelistManagerServiceLocal create() throws CreateException;
    
}
