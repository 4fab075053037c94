/*
 * Local home of the normalize controller; create() returns the local view without RemoteException,
 * and NormalizeControllerServiceUtil.getLocalHome resolves it through JNDI_NAME.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface NormalizeControllerServiceLocalHome extends EJBLocalHome
{
	static final String COMP_NAME = "java:comp/env/ejb/NormalizeControllerServiceLocal";
	static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.controller/NormalizeControllerService/LocalHome";

	NormalizeControllerServiceLocal create() throws CreateException;
}
