package com.dorviza.print.fasttrack.server.session.task.handler;

/**
 * Local Home interface for Enterprise Bean: NormalizeHandlerService
 */
public interface NormalizeHandlerServiceLocalHome extends javax.ejb.EJBLocalHome {

   /**
    * Component-scoped name of the local reference. It works only from a component that declares
    * it.
    */
   String COMP_NAME = "java:comp/env/ejb/NormalizeHandlerServiceLocal";
   /**
    * Global local-home name that NormalizeHandlerServiceUtil.getLocalHome looks up.
    */
   String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.handler/NormalizeHandlerService/LocalHome";

	/**
	 * Creates a default instance of Session Bean: NormalizeHandlerService
	 */
	public NormalizeHandlerServiceLocal create()
		throws javax.ejb.CreateException;
}
