/*
 * Local home of the JobReportControllerService bean. In-JVM callers find it under JNDI_NAME, or
 * COMP_NAME in their environment, and call create() to get a JobReportControllerServiceLocal
 * reference.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface JobReportControllerServiceLocalHome extends EJBLocalHome {
  public static final String COMP_NAME = "java:comp/env/ejb/JobReportControllerServiceLocal";
  
  public static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.controller/JobReportControllerService/LocalHome";
  
  public JobReportControllerServiceLocal create() throws CreateException;
}
