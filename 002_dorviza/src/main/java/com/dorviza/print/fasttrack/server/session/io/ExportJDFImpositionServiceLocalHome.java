/*
 * Local EJB home returning ExportJDFImpositionServiceLocal from create().
 * ExportJDFImpositionServiceUtil.getLocalHome() finds it under JNDI_NAME, the LocalHome entry
 * beside the remote Home.
 */
package com.dorviza.print.fasttrack.server.session.io;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface ExportJDFImpositionServiceLocalHome extends EJBLocalHome
{
	public final static String COMP_NAME = "java:comp/env/ejb/ExportJDFImpositionServiceLocal";
	public final static String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.io/ExportJDFImpositionService/LocalHome";

	public ExportJDFImpositionServiceLocal create() throws CreateException;
}
