/*
 * Factory for the in-process FastTrack2PDFService bean. FastTrack2PDFServiceUtil.getLocalHome
 * resolves JNDI_NAME, and COMP_NAME is the java:comp/env reference name.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface FastTrack2PDFServiceLocalHome extends EJBLocalHome
{
    final static String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.task/FastTrack2PDFService/LocalHome";
    
    final static String COMP_NAME = "java:comp/env/ejb/FastTrack2PDFServiceLocal";
    
    public FastTrack2PDFServiceLocal create() throws CreateException;   
}
