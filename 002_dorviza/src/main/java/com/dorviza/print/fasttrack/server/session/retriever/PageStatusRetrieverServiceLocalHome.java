/*
 * Local home of the page status retriever: create() returns a PageStatusRetrieverServiceLocal
 * without RemoteException, and JNDI_NAME is the name that
 * PageStatusRetrieverServiceUtil.getLocalHome looks up.
 */
package com.dorviza.print.fasttrack.server.session.retriever;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface PageStatusRetrieverServiceLocalHome extends EJBLocalHome {

    public static final String COMP_NAME = "java:comp/env/ejb/PageStatusRetrieverServiceLocal";
    public static final String JNDI_NAME =
        "com.dorviza.print.fasttrack.server.session.retriever/PageStatusRetrieverService/LocalHome";

    public PageStatusRetrieverServiceLocal create() throws CreateException;

}
