/*
 * Local home of the info retriever: create() returns an InfoRetrieverServiceLocal without
 * RemoteException, and JNDI_NAME is the name that InfoRetrieverServiceUtil.getLocalHome looks up.
 */
package com.dorviza.print.fasttrack.server.session.retriever;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface InfoRetrieverServiceLocalHome extends EJBLocalHome {

    public static final String COMP_NAME = "java:comp/env/ejb/InfoRetrieverServiceLocal";
    public static final String JNDI_NAME =
        "com.dorviza.print.fasttrack.server.session.retriever/InfoRetrieverService/LocalHome";

    public InfoRetrieverServiceLocal create() throws CreateException;

}
