/*
 * Local home of the Add2ProofView handler bean. create() returns an
 * Add2ProofViewHandlerServiceLocal, and Add2ProofViewHandlerServiceUtil.getLocalHome() finds this
 * home under JNDI_NAME.
 */
package com.dorviza.print.fasttrack.server.session.task.handler;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface Add2ProofViewHandlerServiceLocalHome extends EJBLocalHome {

	String COMP_NAME = "java:comp/env/ejb/Add2ProofViewHandlerServiceLocal";
	String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.handler/Add2ProofViewHandlerService/LocalHome";;

    public Add2ProofViewHandlerServiceLocal create()
    	throws CreateException;

}
