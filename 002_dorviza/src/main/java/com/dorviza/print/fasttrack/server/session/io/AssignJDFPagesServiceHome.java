/*
 * Remote EJB home for AssignJDFPagesService. create() yields a bean reference, and
 * AssignJDFPagesServiceUtil finds this home under JNDI_NAME.
 */
package com.dorviza.print.fasttrack.server.session.io;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface AssignJDFPagesServiceHome extends EJBHome
{
	public final static String COMP_NAME = "java:comp/env/ejb/AssignJDFPagesService";
	public final static String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.io/AssignJDFPagesService/Home";

	public AssignJDFPagesService create() throws CreateException, RemoteException;
}
