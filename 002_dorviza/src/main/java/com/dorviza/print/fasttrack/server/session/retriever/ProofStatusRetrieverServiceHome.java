/*
 * Remote home of the proof status retriever bean. create() returns the remote interface and may
 * throw RemoteException, and JNDI_NAME is the name that ProofStatusRetrieverServiceUtil.getHome
 * looks up.
 */
package com.dorviza.print.fasttrack.server.session.retriever;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface ProofStatusRetrieverServiceHome extends EJBHome {

    public final static String COMP_NAME = "java:comp/env/ejb/ProofStatusRetrieverService";
    public final static String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.retriever/ProofStatusRetrieverService/Home";  

    public ProofStatusRetrieverService create() throws CreateException, RemoteException;        
}
