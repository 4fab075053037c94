/*
 * Local home of the proof status retriever bean. create() yields ProofStatusRetrieverServiceLocal
 * without RemoteException, and JNDI_NAME is the name ProofStatusRetrieverServiceUtil.getLocalHome
 * looks up.
 */
package com.dorviza.print.fasttrack.server.session.retriever;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface ProofStatusRetrieverServiceLocalHome extends EJBLocalHome {

    public final static String COMP_NAME = "java:comp/env/ejb/ProofStatusRetrieverServiceLocal";
    public final static String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.retriever/ProofStatusRetrieverService/LocalHome";  

    public ProofStatusRetrieverServiceLocal create() throws CreateException;        
}
