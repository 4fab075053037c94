/*
 * Local home of the fast variants handler bean. create() returns a
 * FastVariantsHandlerServiceLocal, and FastVariantsHandlerServiceUtil.getLocalHome() finds this
 * home under JNDI_NAME.
 */
package com.dorviza.print.fasttrack.server.session.task.handler;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface FastVariantsHandlerServiceLocalHome extends EJBLocalHome {

	String COMP_NAME = "java:comp/env/ejb/FastVariantsHandlerServiceLocal";
	String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.handler/FastVariantsHandlerService/LocalHome";;

    public FastVariantsHandlerServiceLocal create()
    	throws CreateException;

}
