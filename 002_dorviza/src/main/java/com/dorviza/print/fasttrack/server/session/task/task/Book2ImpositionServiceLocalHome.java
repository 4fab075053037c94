/*
 * Local home of the book-to-imposition bean: getLocalHome finds it under JNDI_NAME, and create
 * returns a Book2ImpositionServiceLocal.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface Book2ImpositionServiceLocalHome extends EJBLocalHome {

  String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.task/Book2ImpositionService/LocalHome";

  String COMP_NAME = "java:comp/env/ejb/Book2ImpositionServiceLocal";

  Book2ImpositionServiceLocal create() throws CreateException;

}
