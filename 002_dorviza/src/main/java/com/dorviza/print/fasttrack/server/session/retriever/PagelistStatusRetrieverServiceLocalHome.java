/*
 * Local home of the pagelist status retriever; create() returns a
 * PagelistStatusRetrieverServiceLocal without any RMI.
 */
package com.dorviza.print.fasttrack.server.session.retriever;

public interface PagelistStatusRetrieverServiceLocalHome extends javax.ejb.EJBLocalHome {

	public static final String COMP_NAME = "java:comp/env/ejb/PagelistStatusRetrieverServiceLocal";

	/**
	 * PagelistStatusRetrieverServiceUtil.getLocalHome looks the home up under this global name.
	 */
	public static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.retriever/PagelistStatusRetrieverService/LocalHome";

	public PagelistStatusRetrieverServiceLocal create() throws javax.ejb.CreateException;
}
