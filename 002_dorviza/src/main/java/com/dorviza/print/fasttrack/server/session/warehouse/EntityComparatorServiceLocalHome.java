/*
 * Local home whose create() returns EntityComparatorServiceLocal.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface EntityComparatorServiceLocalHome extends EJBLocalHome
{
	public static final String COMP_NAME = "java:comp/env/ejb/EntityComparatorServiceLocal";
	/**
	 * Global name looked up by EntityComparatorServiceUtil.getLocalHome().
	 */
	public static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.warehouse/EntityComparatorService/LocalHome";
	public EntityComparatorServiceLocal create() throws CreateException;
}
