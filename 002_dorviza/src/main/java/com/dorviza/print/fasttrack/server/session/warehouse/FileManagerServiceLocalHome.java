/*
 * Local home for the file manager session bean; its create method gives an in-JVM
 * FileManagerServiceLocal, with no RemoteException to handle.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * Local home interface for FileManagerService.
 * 
 */
public interface FileManagerServiceLocalHome extends EJBLocalHome {
    public static final String COMP_NAME = "java:comp/env/ejb/FileManagerServiceLocal";
    /**
     * FileManagerServiceUtil.getLocalHome looks up this global name, while COMP_NAME is the path
     * under the component's own environment.
     */
    public static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.warehouse/FileManagerService/LocalHome";

    public FileManagerServiceLocal create() throws CreateException;

}
