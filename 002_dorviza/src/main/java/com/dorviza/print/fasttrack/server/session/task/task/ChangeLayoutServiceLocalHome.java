/*
 * Local home of the change-layout bean, which getLocalHome finds under JNDI_NAME and whose create
 * returns a ChangeLayoutServiceLocal.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface ChangeLayoutServiceLocalHome extends EJBLocalHome {

  String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.task/ChangeLayoutService/LocalHome";

  String COMP_NAME = "java:comp/env/ejb/ChangeLayoutServiceLocal";

  ChangeLayoutServiceLocal create() throws CreateException;

}
