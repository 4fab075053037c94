package com.dorviza.print.fasttrack.server.session.task.task;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * A factory for the FastTrack2PDFService session bean. JNDI_NAME is the global name of this home,
 * COMP_NAME the java:comp/env entry.
 */
public interface FastTrack2PDFServiceHome extends EJBHome
{
    /**
     * FastTrack2PDFServiceUtil looks the remote home up under this name, so it must stay equal to
     * the bound name.
     */
    static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.task/FastTrack2PDFService/Home";

    /**
     * This component-relative name resolves only inside a component declaring this EJB reference.
     */
    static final String COMP_NAME = "java:comp/env/ejb/FastTrack2PDFService";
    
    
    public FastTrack2PDFService create() throws CreateException, RemoteException;
}
