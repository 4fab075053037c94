/*
 * Local home of the Rip controller; create() gives the local view and can fail only with
 * CreateException, and getLocalHome looks it up by JNDI_NAME.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface RipControllerServiceLocalHome extends EJBLocalHome
{
	static final String COMP_NAME = "java:comp/env/ejb/RipControllerServiceLocal";
	static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.controller/RipControllerService/LocalHome";

	RipControllerServiceLocal create() throws CreateException;
}
