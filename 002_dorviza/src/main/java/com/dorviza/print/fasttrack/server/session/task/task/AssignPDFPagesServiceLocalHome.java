/*
 * Local home of the PDF-page assignment bean, which getLocalHome finds under JNDI_NAME and whose
 * create returns an AssignPDFPagesServiceLocal.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface AssignPDFPagesServiceLocalHome extends EJBLocalHome {

  String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.task/AssignPDFPagesService/LocalHome";

  String COMP_NAME = "java:comp/env/ejb/AssignPDFPagesServiceLocal";

  AssignPDFPagesServiceLocal create() throws CreateException;

}
