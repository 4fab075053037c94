/*
 * Local home of the Imp2FasttrackControllerService bean. In-JVM callers find it under JNDI_NAME,
 * or COMP_NAME in their environment, and call create() to get an
 * Imp2FasttrackControllerServiceLocal reference.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface Imp2FasttrackControllerServiceLocalHome extends EJBLocalHome {
  public static final String COMP_NAME = "java:comp/env/ejb/Imp2FasttrackControllerServiceLocal";
  
  public static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.controller/Imp2FasttrackControllerService/LocalHome";
  
  public Imp2FasttrackControllerServiceLocal create() throws CreateException;
}
