package com.dorviza.print.fasttrack.server.session.task.handler;

/**
 * Home interface for Enterprise Bean: NormConversionHandlerService
 */
public interface NormConversionHandlerServiceHome extends javax.ejb.EJBHome {

   /**
    * Resolves only inside a component that declares this EJB reference.
    */
   String COMP_NAME = "java:comp/env/ejb/NormConversionHandlerService";
   /**
    * Global name that NormConversionHandlerServiceUtil.getHome looks up. It must match the name
    * the home is deployed under.
    */
   String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.handler/NormConversionHandlerService/Home";

	/**
	 * Creates a default instance of Session Bean: NormConversionHandlerService
	 */
	public com.dorviza.print.fasttrack.server.session.task.handler.NormConversionHandlerService create()
		throws javax.ejb.CreateException, java.rmi.RemoteException;
}
