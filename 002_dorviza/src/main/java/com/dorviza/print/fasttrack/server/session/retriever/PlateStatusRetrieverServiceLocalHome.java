/*
 * Local home of the plate status retriever session bean. create() yields the in-process
 * PlateStatusRetrieverServiceLocal view, and the two constants name where that home is bound.
 */
package com.dorviza.print.fasttrack.server.session.retriever;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface PlateStatusRetrieverServiceLocalHome extends EJBLocalHome {

    public final static String COMP_NAME = "java:comp/env/ejb/PlateStatusRetrieverServiceLocal";
    public final static String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.retriever/PlateStatusRetrieverService/LocalHome";  

    public PlateStatusRetrieverServiceLocal create() throws CreateException;        

}
