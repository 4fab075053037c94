/*
 * Local home of the FastVariantsControllerService bean. In-JVM callers find it under JNDI_NAME, or
 * COMP_NAME in their environment, and call create() to get a FastVariantsControllerServiceLocal
 * reference.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface FastVariantsControllerServiceLocalHome extends EJBLocalHome {
  public static final String COMP_NAME = "java:comp/env/ejb/FastVariantsControllerServiceLocal";
  
  public static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.controller/FastVariantsControllerService/LocalHome";
  
  public FastVariantsControllerServiceLocal create() throws CreateException;
}
