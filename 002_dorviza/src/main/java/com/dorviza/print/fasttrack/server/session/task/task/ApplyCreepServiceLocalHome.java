/*
 * Local home of the apply-creep bean, which getLocalHome finds under JNDI_NAME and whose create
 * returns an ApplyCreepServiceLocal.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface ApplyCreepServiceLocalHome extends EJBLocalHome {

  String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.task/ApplyCreepService/LocalHome";

  String COMP_NAME = "java:comp/env/ejb/ApplyCreepServiceLocal";

  ApplyCreepServiceLocal create() throws CreateException;

}
