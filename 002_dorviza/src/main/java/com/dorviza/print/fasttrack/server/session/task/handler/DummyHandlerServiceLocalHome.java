/*
 * Local home of the dummy handler bean. create() returns a DummyHandlerServiceLocal, found through
 * DummyHandlerServiceUtil.getLocalHome() under JNDI_NAME.
 */
package com.dorviza.print.fasttrack.server.session.task.handler;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface DummyHandlerServiceLocalHome extends EJBLocalHome {

	String COMP_NAME = "java:comp/env/ejb/DummyHandlerServiceLocal";
	String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.handler/DummyHandlerService/LocalHome";;

    public DummyHandlerServiceLocal create()
    	throws CreateException;

}
