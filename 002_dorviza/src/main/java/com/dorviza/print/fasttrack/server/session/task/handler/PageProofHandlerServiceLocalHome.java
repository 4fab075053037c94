package com.dorviza.print.fasttrack.server.session.task.handler;

/**
 * Local Home interface for Enterprise Bean: PageProofHandlerService
 */
public interface PageProofHandlerServiceLocalHome extends javax.ejb.EJBLocalHome {

   /**
    * Component-scoped name of the local reference. It works only from a component that declares
    * it.
    */
   String COMP_NAME = "java:comp/env/ejb/PageProofHandlerServiceLocal";
   /**
    * Global local-home name. It must match the name the local home is deployed under.
    */
   String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.handler/PageProofHandlerService/LocalHome";

	/**
	 * Creates a default instance of Session Bean: PageProofHandlerService
	 */
	public PageProofHandlerServiceLocal create()
		throws javax.ejb.CreateException;
}
