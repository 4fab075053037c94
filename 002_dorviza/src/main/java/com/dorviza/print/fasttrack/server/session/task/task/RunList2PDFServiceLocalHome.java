/*
 * Local home of the RunList2PDF bean. Its create returns a RunList2PDFServiceLocal, reachable only
 * from the same application server through the LocalHome name below.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * This is the Local home-interface of RunList2PDF
 * session bean.
 */
public interface RunList2PDFServiceLocalHome extends EJBLocalHome {

	public RunList2PDFServiceLocal create() throws CreateException;

	final static String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.task/RunList2PDFService/LocalHome";

	final static String COMP_NAME = "java:comp/env/ejb/RunList2PDFServiceLocal";
}
