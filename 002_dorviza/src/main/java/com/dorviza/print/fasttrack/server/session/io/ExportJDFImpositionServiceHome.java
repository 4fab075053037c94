/*
 * Remote EJB home for ExportJDFImpositionService. create() gives a bean reference, and
 * ExportJDFImpositionServiceUtil finds this home under JNDI_NAME.
 */
package com.dorviza.print.fasttrack.server.session.io;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface ExportJDFImpositionServiceHome extends EJBHome
{
	public final static String COMP_NAME = "java:comp/env/ejb/ExportJDFImpositionService";
	public final static String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.io/ExportJDFImpositionService/Home";

	public ExportJDFImpositionService create() throws CreateException, RemoteException;
}
