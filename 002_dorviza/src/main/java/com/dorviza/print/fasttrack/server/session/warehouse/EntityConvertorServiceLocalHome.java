/*
 * Local home returning EntityConvertorServiceLocal for in-process callers.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface EntityConvertorServiceLocalHome extends EJBLocalHome
{
	public static final String COMP_NAME = "java:comp/env/ejb/EntityConvertorServiceLocal";
	/**
	 * Name fetched by EntityConvertorServiceUtil.getLocalHome().
	 */
	public static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.warehouse/EntityConvertorService/LocalHome";
	public EntityConvertorServiceLocal create() throws CreateException;
}
