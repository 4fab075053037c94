package com.dorviza.print.fasttrack.server.session.task.controller;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * Local home of the approval controller: create() gives the local view, getLocalHome looks it up
 * by JNDI_NAME, and COMP_NAME is the java:comp/env path.
 */
public interface ApprovalControllerServiceLocalHome extends EJBLocalHome {
  public static final String COMP_NAME = "java:comp/env/ejb/ApprovalControllerServiceLocal";
  public static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.controller/ApprovalControllerService/LocalHome";

  public ApprovalControllerServiceLocal create() throws CreateException;
}
