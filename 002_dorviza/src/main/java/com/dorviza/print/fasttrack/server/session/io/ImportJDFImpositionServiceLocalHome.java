/*
 * Local EJB home returning ImportJDFImpositionServiceLocal from create().
 * ImportJDFImpositionServiceUtil.getLocalHome() resolves it under JNDI_NAME.
 */
package com.dorviza.print.fasttrack.server.session.io;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface ImportJDFImpositionServiceLocalHome extends EJBLocalHome
{
	public final static String COMP_NAME = "java:comp/env/ejb/ImportJDFImpositionServiceLocal";
	public final static String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.io/ImportJDFImpositionService/LocalHome";

	public ImportJDFImpositionServiceLocal create() throws CreateException;
}
