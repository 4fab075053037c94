/*
 * Remote home of the plate status retriever; create() can fail with RemoteException as well as
 * CreateException.
 */
package com.dorviza.print.fasttrack.server.session.retriever;

public interface PlateStatusRetrieverServiceHome extends javax.ejb.EJBHome {

	public static final String COMP_NAME = "java:comp/env/ejb/PlateStatusRetrieverService";

	public static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.retriever/PlateStatusRetrieverService/Home";

	public PlateStatusRetrieverService create() throws javax.ejb.CreateException,
			java.rmi.RemoteException;
}
