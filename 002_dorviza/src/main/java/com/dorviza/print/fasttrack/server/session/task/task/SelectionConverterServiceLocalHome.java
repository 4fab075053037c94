/*
 * Local home of the SelectionConverter bean. Its create yields a SelectionConverterServiceLocal,
 * usable only within the same application server and found under the LocalHome name.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * This is the Local home-interface of SelectionConverter
 * session bean.
 */
public interface SelectionConverterServiceLocalHome extends EJBLocalHome {

	public SelectionConverterServiceLocal create() throws CreateException;

	final static String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.task/SelectionConverterService/LocalHome";

	final static String COMP_NAME = "java:comp/env/ejb/SelectionConverterServiceLocal";
}
