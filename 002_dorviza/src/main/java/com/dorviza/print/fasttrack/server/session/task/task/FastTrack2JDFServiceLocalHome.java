/*
 * Factory for the in-process FastTrack2JDFService bean. FastTrack2JDFServiceUtil.getLocalHome
 * looks up JNDI_NAME, and COMP_NAME names the java:comp/env reference.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface FastTrack2JDFServiceLocalHome extends EJBLocalHome
{
    final static String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.task/FastTrack2JDFService/LocalHome";
    
    final static String COMP_NAME = "java:comp/env/ejb/FastTrack2JDFServiceLocal";
    
    public FastTrack2JDFServiceLocal create() throws CreateException;   
}
