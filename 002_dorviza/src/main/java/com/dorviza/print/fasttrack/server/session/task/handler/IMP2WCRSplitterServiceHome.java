package com.dorviza.print.fasttrack.server.session.task.handler;

/**
 * Home interface for Enterprise Bean: IMP2WCRSplitterService
 */
public interface IMP2WCRSplitterServiceHome extends javax.ejb.EJBHome {

   /**
    * Resolves only inside a component that declares this EJB reference.
    */
   String COMP_NAME = "java:comp/env/ejb/IMP2WCRSplitterService";
   /**
    * Global name that IMP2WCRSplitterServiceUtil.getHome looks up. It must match the name the home
    * is deployed under.
    */
   String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.handler/IMP2WCRSplitterService/Home";

	/**
	 * Creates a default instance of Session Bean: IMP2WCRSplitterService
	 */
	public com.dorviza.print.fasttrack.server.session.task.handler.IMP2WCRSplitterService create()
		throws javax.ejb.CreateException, java.rmi.RemoteException;
}
