/*
 * Local home of the plate mapping bean. PlateMappingManagerServiceUtil.getLocalHome finds it by
 * JNDI_NAME without narrowing, and create() yields the in-JVM PlateMappingManagerServiceLocal.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface PlateMappingManagerServiceLocalHome extends EJBLocalHome {

	public static final String COMP_NAME="java:comp/env/ejb/PlateMappingManagerServiceLocal";

	public static final String JNDI_NAME="com.dorviza.print.fasttrack.server.session.warehouse/PlateMappingManagerService/LocalHome";

	public PlateMappingManagerServiceLocal create() throws CreateException;
}
