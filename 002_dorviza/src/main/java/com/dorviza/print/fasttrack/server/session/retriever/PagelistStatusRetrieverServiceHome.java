/*
 * Remote home of the pagelist retriever: create() returns a PagelistStatusRetrieverService
 * reference, JNDI_NAME is its global lookup name, and COMP_NAME lies under the caller's
 * java:comp/env.
 */
package com.dorviza.print.fasttrack.server.session.retriever;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface PagelistStatusRetrieverServiceHome extends EJBHome {

  public static final String COMP_NAME = "java:comp/env/ejb/PagelistStatusRetrieverService";
  public static final String JNDI_NAME =
    "com.dorviza.print.fasttrack.server.session.retriever/PagelistStatusRetrieverService/Home";

  public PagelistStatusRetrieverService create() throws CreateException, RemoteException;

}
