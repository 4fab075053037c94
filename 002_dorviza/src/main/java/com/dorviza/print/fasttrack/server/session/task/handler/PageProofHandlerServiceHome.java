package com.dorviza.print.fasttrack.server.session.task.handler;

/**
 * Home interface for Enterprise Bean: PageProofHandlerService
 */
public interface PageProofHandlerServiceHome extends javax.ejb.EJBHome {

   /**
    * Resolves only inside a component that declares this EJB reference.
    */
   String COMP_NAME = "java:comp/env/ejb/PageProofHandlerService";
   /**
    * Global name that a home lookup must use. It must match the name the home is deployed under.
    */
   String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.handler/PageProofHandlerService/Home";

	/**
	 * Creates a default instance of Session Bean: PageProofHandlerService
	 */
	public com.dorviza.print.fasttrack.server.session.task.handler.PageProofHandlerService create()
		throws javax.ejb.CreateException, java.rmi.RemoteException;
}
