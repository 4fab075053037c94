/*
 * Local home of the serialization toolbox. SerializationToolBoxServiceUtil.getLocalHome returns it
 * unnarrowed from JNDI_NAME, and create() yields a SerializationToolBoxServiceLocal.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface SerializationToolBoxServiceLocalHome extends EJBLocalHome {

	public static final String COMP_NAME="java:comp/env/ejb/SerializationToolBoxServiceLocal";

	public static final String JNDI_NAME="com.dorviza.print.fasttrack.server.session.warehouse/SerializationToolBoxService/LocalHome";

	public SerializationToolBoxServiceLocal create() throws CreateException;

}
