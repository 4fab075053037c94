/*
 * Factory for the in-process JDF2FastTrackService bean. JDF2FastTrackServiceUtil.getLocalHome
 * looks up JNDI_NAME, and COMP_NAME is the component-environment reference.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface JDF2FastTrackServiceLocalHome extends EJBLocalHome
{
    final static String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.task/JDF2FastTrackService/LocalHome";
    
    final static String COMP_NAME = "java:comp/env/ejb/JDF2FastTrackServiceLocal";
    
    public JDF2FastTrackServiceLocal create() throws CreateException;   
}
