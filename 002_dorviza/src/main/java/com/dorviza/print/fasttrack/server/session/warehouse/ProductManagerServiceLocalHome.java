/*
 * Local home whose JNDI_NAME ProductManagerServiceUtil.getLocalHome uses. create() returns a
 * ProductManagerServiceLocal, and COMP_NAME is the java:comp/env reference path.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface ProductManagerServiceLocalHome extends EJBLocalHome {

	public static final String COMP_NAME="java:comp/env/ejb/ProductManagerServiceLocal";

	public static final String JNDI_NAME="com.dorviza.print.fasttrack.server.session.warehouse/ProductManagerService/LocalHome";

	public ProductManagerServiceLocal create() throws CreateException;
}
