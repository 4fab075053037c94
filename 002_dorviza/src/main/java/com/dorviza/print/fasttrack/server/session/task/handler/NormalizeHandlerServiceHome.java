package com.dorviza.print.fasttrack.server.session.task.handler;

/**
 * Home interface for Enterprise Bean: NormalizeHandlerService
 */
public interface NormalizeHandlerServiceHome extends javax.ejb.EJBHome {

   /**
    * Resolves only inside a component that declares this EJB reference.
    */
   String COMP_NAME = "java:comp/env/ejb/NormalizeHandlerService";
   /**
    * Global name that NormalizeHandlerServiceUtil.getHome looks up. It must match the name the
    * home is deployed under.
    */
   String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.handler/NormalizeHandlerService/Home";

	/**
	 * Creates a default instance of Session Bean: NormalizeHandlerService
	 */
	public com.dorviza.print.fasttrack.server.session.task.handler.NormalizeHandlerService create()
		throws javax.ejb.CreateException, java.rmi.RemoteException;
}
