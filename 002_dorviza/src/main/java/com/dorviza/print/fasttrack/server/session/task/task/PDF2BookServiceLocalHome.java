/*
 * Local home of the PDF2Book bean. Its create returns a PDF2BookServiceLocal that works only
 * inside the same application server, and it is found under the LocalHome name below.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * This is the Local home-interface of PDF2Book
 * session bean.
 */
public interface PDF2BookServiceLocalHome extends EJBLocalHome {

	public PDF2BookServiceLocal create() throws CreateException;

	final static String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.task/PDF2BookService/LocalHome";

	final static String COMP_NAME = "java:comp/env/ejb/PDF2BookServiceLocal";
}
