package com.dorviza.print.fasttrack.server.session.task.task;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * A factory for the FT2PDFService session bean. JNDI_NAME is the global name of this home,
 * COMP_NAME the java:comp/env entry.
 */
public interface FT2PDFServiceHome extends EJBHome
{
    /**
     * FT2PDFServiceUtil looks the remote home up under this name, so it must equal the bound name.
     */
    static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.task/FT2PDFService/Home";

    /**
     * This component-relative name resolves only inside a component that declares this EJB
     * reference.
     */
    static final String COMP_NAME = "java:comp/env/ejb/FT2PDFService";
    
    
    public FT2PDFService create() throws CreateException, RemoteException;
}
