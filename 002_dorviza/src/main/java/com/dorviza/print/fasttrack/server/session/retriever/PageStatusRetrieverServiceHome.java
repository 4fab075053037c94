/*
 * Remote home of the page status retriever: create() returns a PageStatusRetrieverService
 * reference, and JNDI_NAME is the global name that PageStatusRetrieverServiceUtil looks up.
 */
package com.dorviza.print.fasttrack.server.session.retriever;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface PageStatusRetrieverServiceHome extends EJBHome {

  public static final String COMP_NAME = "java:comp/env/ejb/PageStatusRetrieverService";
  public static final String JNDI_NAME =
    "com.dorviza.print.fasttrack.server.session.retriever/PageStatusRetrieverService/Home";

  public PageStatusRetrieverService create() throws CreateException, RemoteException;

}
