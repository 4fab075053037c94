/*
 * Local home of the ImposeProofControllerService bean. In-JVM callers find it under JNDI_NAME, or
 * COMP_NAME in their environment, and call create() to get an ImposeProofControllerServiceLocal
 * reference.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface ImposeProofControllerServiceLocalHome extends EJBLocalHome {
  public static final String COMP_NAME = "java:comp/env/ejb/ImposeProofControllerServiceLocal";
  
  public static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.controller/ImposeProofControllerService/LocalHome";
  
  public ImposeProofControllerServiceLocal create() throws CreateException;
}
