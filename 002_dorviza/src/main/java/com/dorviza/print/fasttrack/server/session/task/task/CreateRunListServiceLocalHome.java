/*
 * Local home for the run-list creation bean: looking it up by JNDI_NAME and calling create yields
 * a CreateRunListServiceLocal.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface CreateRunListServiceLocalHome extends EJBLocalHome {

  String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.task/CreateRunListService/LocalHome";

  String COMP_NAME = "java:comp/env/ejb/CreateRunListServiceLocal";

  CreateRunListServiceLocal create() throws CreateException;

}
