package com.dorviza.print.fasttrack.server.session.task.controller;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * Local home for the auto-impose controller: create() returns the local view, JNDI_NAME is
 * resolved by getLocalHome, and COMP_NAME is the java:comp/env name.
 */
public interface AutoImposeControllerServiceLocalHome extends EJBLocalHome {
  public static final String COMP_NAME = "java:comp/env/ejb/AutoImposeControllerServiceLocal";
  public static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.controller/AutoImposeControllerService/LocalHome";

  public AutoImposeControllerServiceLocal create() throws CreateException;
}
