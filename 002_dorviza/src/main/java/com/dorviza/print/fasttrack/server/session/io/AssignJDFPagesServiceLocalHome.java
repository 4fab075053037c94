/*
 * Local EJB home whose create() returns AssignJDFPagesServiceLocal.
 * AssignJDFPagesServiceUtil.getLocalHome() resolves it through JNDI_NAME.
 */
package com.dorviza.print.fasttrack.server.session.io;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface AssignJDFPagesServiceLocalHome extends EJBLocalHome
{
	public final static String COMP_NAME = "java:comp/env/ejb/AssignJDFPagesServiceLocal";
	public final static String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.io/AssignJDFPagesService/LocalHome";

	public AssignJDFPagesServiceLocal create() throws CreateException;
}
