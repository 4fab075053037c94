package com.dorviza.print.fasttrack.server.session.task.task;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * A factory for the FastTrack2JDFService session bean. JNDI_NAME is the global name of this home,
 * COMP_NAME the java:comp/env entry.
 */
public interface FastTrack2JDFServiceHome extends EJBHome
{
    /**
     * FastTrack2JDFServiceUtil looks the remote home up under this name, so it has to match the
     * bound name.
     */
    static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.task/FastTrack2JDFService/Home";

    /**
     * This component-relative name resolves only inside a component that declares the EJB
     * reference.
     */
    static final String COMP_NAME = "java:comp/env/ejb/FastTrack2JDFService";
    
    
    public FastTrack2JDFService create() throws CreateException, RemoteException;
}
