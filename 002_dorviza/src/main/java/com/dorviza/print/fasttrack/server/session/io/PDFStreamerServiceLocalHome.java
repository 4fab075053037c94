/*
 * Local EJB home whose create() returns PDFStreamerServiceLocal. JNDI_NAME is its global name
 * beside the remote Home.
 */
package com.dorviza.print.fasttrack.server.session.io;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface PDFStreamerServiceLocalHome extends EJBLocalHome
{
	public final static String COMP_NAME = "java:comp/env/ejb/PDFStreamerServiceLocal";
	public final static String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.io/PDFStreamerService/LocalHome";

	public PDFStreamerServiceLocal create() throws CreateException;
}
