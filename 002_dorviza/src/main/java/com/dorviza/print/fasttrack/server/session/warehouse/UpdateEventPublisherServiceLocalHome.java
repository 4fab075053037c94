package com.dorviza.print.fasttrack.server.session.warehouse;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * Local home interface.
 */
public interface UpdateEventPublisherServiceLocalHome extends EJBLocalHome {

	/**
	 * JNDI Lookup name.
	 */
	String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.warehouse/UpdateEventPublisherService/LocalHome";

	/**
	 * JNDI Name for ejb-ref element.
	 */
	String COMP_NAME = "java:comp/env/ejb/UpdateEventPublisherServiceLocal";

	/**
	 * Standard local create method.
	 * 
	 * @return the local EJB Object
	 * @throws CreateException
	 */
	UpdateEventPublisherServiceLocal create() throws CreateException;
}
