package com.dorviza.print.fasttrack.server.session.task.handler;

/**
 * Local Home interface for Enterprise Bean: ImposeProofHandlerService
 */
public interface ImposeProofHandlerServiceLocalHome extends javax.ejb.EJBLocalHome {

   /**
    * Component-scoped name of the local reference. It works only from a component that declares
    * it.
    */
   String COMP_NAME = "java:comp/env/ejb/ImposeProofHandlerServiceLocal";
   /**
    * Global local-home name that ImposeProofHandlerServiceUtil.getLocalHome looks up.
    */
   String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.handler/ImposeProofHandlerService/LocalHome";

	/**
	 * Creates a default instance of Session Bean: ImposeProofHandlerService
	 */
	public ImposeProofHandlerServiceLocal create()
		throws javax.ejb.CreateException;
}
