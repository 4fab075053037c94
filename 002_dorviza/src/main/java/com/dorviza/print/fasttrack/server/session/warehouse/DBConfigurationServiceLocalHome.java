/*
 * Local home returning DBConfigurationServiceLocal; create() can throw only CreateException.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface DBConfigurationServiceLocalHome extends EJBLocalHome
{
	public static final String COMP_NAME = "java:comp/env/ejb/DBConfigurationServiceLocal";
	/**
	 * Looked up by DBConfigurationServiceUtil.getLocalHome().
	 */
	public static final String JNDI_NAME  = "com.dorviza.print.fasttrack.server.session.warehouse/DBConfigurationService/LocalHome";
	
	public DBConfigurationServiceLocal create() throws CreateException;
}
