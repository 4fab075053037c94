/*
 * Local home of the controller: create() returns the local view, JNDI_NAME is the global name
 * getLocalHome resolves, and COMP_NAME is the java:comp/env entry.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface ApplyCreepControllerServiceLocalHome extends EJBLocalHome {
  public static final String COMP_NAME = "java:comp/env/ejb/ApplyCreepControllerServiceLocal";
  public static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.controller/ApplyCreepControllerService/LocalHome";

  public ApplyCreepControllerServiceLocal create() throws CreateException;
}
