/*
 * Factory for the in-process FT2PDFService bean. FT2PDFServiceUtil.getLocalHome looks up
 * JNDI_NAME, while COMP_NAME is the component-environment reference.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface FT2PDFServiceLocalHome extends EJBLocalHome
{
    final static String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.task/FT2PDFService/LocalHome";
    
    final static String COMP_NAME = "java:comp/env/ejb/FT2PDFServiceLocal";
    
    public FT2PDFServiceLocal create() throws CreateException;   
}
