/*
 * Local home for the apply-marks bean, which getLocalHome finds under JNDI_NAME and whose create
 * returns an ApplyMarksServiceLocal.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface ApplyMarksServiceLocalHome extends EJBLocalHome {

  String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.task/ApplyMarksService/LocalHome";

  String COMP_NAME = "java:comp/env/ejb/ApplyMarksServiceLocal";

  ApplyMarksServiceLocal create() throws CreateException;

}
