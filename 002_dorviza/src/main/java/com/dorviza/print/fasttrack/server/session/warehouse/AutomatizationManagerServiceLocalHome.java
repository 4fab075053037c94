/*
 * Local home whose create() returns the in-process interface, so callers skip RMI and the checked
 * RemoteException.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface AutomatizationManagerServiceLocalHome extends EJBLocalHome
{
	public static final String COMP_NAME = "java:comp/env/ejb/AutomatizationManagerServiceLocal";
	/**
	 * Global name that AutomatizationManagerServiceUtil.getLocalHome() looks up.
	 */
	public static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.warehouse/AutomatizationManagerService/LocalHome";
	public AutomatizationManagerServiceLocal create() throws CreateException;
}
