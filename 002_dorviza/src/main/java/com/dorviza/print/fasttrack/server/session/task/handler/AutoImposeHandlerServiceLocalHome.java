/*
 * Local home of the auto-impose handler bean. create() returns an AutoImposeHandlerServiceLocal,
 * and AutoImposeHandlerServiceUtil.getLocalHome() looks this home up under JNDI_NAME.
 */
package com.dorviza.print.fasttrack.server.session.task.handler;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface AutoImposeHandlerServiceLocalHome extends EJBLocalHome {

	String COMP_NAME = "java:comp/env/ejb/AutoImposeHandlerServiceLocal";
	String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.handler/AutoImposeHandlerService/LocalHome";;

    public AutoImposeHandlerServiceLocal create()
    	throws CreateException;

}
