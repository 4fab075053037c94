/*
 * Remote home of the info retriever: create() returns a remote reference, and JNDI_NAME is the
 * global name that InfoRetrieverServiceUtil looks up.
 */
package com.dorviza.print.fasttrack.server.session.retriever;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface InfoRetrieverServiceHome extends EJBHome {

  public static final String COMP_NAME = "java:comp/env/ejb/InfoRetrieverService";
  public static final String JNDI_NAME =
    "com.dorviza.print.fasttrack.server.session.retriever/InfoRetrieverService/Home";

  public InfoRetrieverService create() throws CreateException, RemoteException;

}
