package com.dorviza.print.fasttrack.server.session.task.handler;

/**
 * Local Home interface for Enterprise Bean: NormConversionHandlerService
 */
public interface NormConversionHandlerServiceLocalHome extends javax.ejb.EJBLocalHome {

   /**
    * Component-scoped name of the local reference. It works only from a component that declares
    * it.
    */
   String COMP_NAME = "java:comp/env/ejb/NormConversionHandlerServiceLocal";
   /**
    * Global local-home name that NormConversionHandlerServiceUtil.getLocalHome looks up.
    */
   String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.handler/NormConversionHandlerService/LocalHome";

	/**
	 * Creates a default instance of Session Bean: NormConversionHandlerService
	 */
	public NormConversionHandlerServiceLocal create()
		throws javax.ejb.CreateException;
}
