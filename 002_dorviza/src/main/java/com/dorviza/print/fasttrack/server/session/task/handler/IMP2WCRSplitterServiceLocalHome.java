package com.dorviza.print.fasttrack.server.session.task.handler;

/**
 * Local Home interface for Enterprise Bean: IMP2WCRSplitterService
 */
public interface IMP2WCRSplitterServiceLocalHome extends javax.ejb.EJBLocalHome {

   /**
    * Component-scoped name of the local reference. It works only from a component that declares
    * it.
    */
   String COMP_NAME = "java:comp/env/ejb/IMP2WCRSplitterServiceLocal";
   /**
    * Global local-home name that IMP2WCRSplitterServiceUtil.getLocalHome looks up.
    */
   String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.handler/IMP2WCRSplitterService/LocalHome";

	/**
	 * Creates a default instance of Session Bean: IMP2WCRSplitterService
	 */
	public IMP2WCRSplitterServiceLocal create()
		throws javax.ejb.CreateException;
}
