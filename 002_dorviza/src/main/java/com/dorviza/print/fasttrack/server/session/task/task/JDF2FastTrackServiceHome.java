package com.dorviza.print.fasttrack.server.session.task.task;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * A factory for the JDF2FastTrackService session bean. JNDI_NAME is the global name of this home,
 * COMP_NAME the java:comp/env entry.
 */
public interface JDF2FastTrackServiceHome extends EJBHome
{
    /**
     * JDF2FastTrackServiceUtil looks the remote home up under this name, so it must equal the
     * bound name.
     */
    static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.task/JDF2FastTrackService/Home";

    /**
     * This component-relative name resolves only inside a component declaring this EJB reference.
     */
    static final String COMP_NAME = "java:comp/env/ejb/JDF2FastTrackService";
    
    
    public JDF2FastTrackService create() throws CreateException, RemoteException;
}
