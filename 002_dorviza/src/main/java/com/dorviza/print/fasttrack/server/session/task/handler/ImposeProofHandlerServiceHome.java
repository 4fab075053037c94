package com.dorviza.print.fasttrack.server.session.task.handler;

/**
 * Home interface for Enterprise Bean: ImposeProofHandlerService
 */
public interface ImposeProofHandlerServiceHome extends javax.ejb.EJBHome {

   /**
    * Resolves only inside a component that declares this EJB reference.
    */
   String COMP_NAME = "java:comp/env/ejb/ImposeProofHandlerService";
   /**
    * Global name that ImposeProofHandlerServiceUtil.getHome looks up. It must match the name the
    * home is deployed under.
    */
   String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.handler/ImposeProofHandlerService/Home";

	/**
	 * Creates a default instance of Session Bean: ImposeProofHandlerService
	 */
	public com.dorviza.print.fasttrack.server.session.task.handler.ImposeProofHandlerService create()
		throws javax.ejb.CreateException, java.rmi.RemoteException;
}
