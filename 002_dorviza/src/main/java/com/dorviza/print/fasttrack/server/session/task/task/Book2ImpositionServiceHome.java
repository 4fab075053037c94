/*
 * Remote home of the book-to-imposition bean, found under JNDI_NAME, whose create returns a
 * Book2ImpositionService.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface Book2ImpositionServiceHome extends EJBHome {

  /**
   * The explicit public static final changes nothing, because interface fields and methods carry
   * these modifiers implicitly.
   */
  public static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.task.task/Book2ImpositionService/Home";

  public static final String COMP_NAME = "java:comp/env/ejb/Book2ImpositionService";

  public Book2ImpositionService create() throws CreateException, RemoteException;

}
