/*
 * Local home for book entities. A book can be created with or without an Imposition. Finders look
 * up books by primary key, all rows, jid, name within a jid, jid with imposition id and book
 * index, or a free condition.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface BookLocalHome extends EJBLocalHome
{
  /**
   * COMP_NAME is the component-environment name. BookUtil looks the home up under the global
   * JNDI_NAME instead.
   */
  String COMP_NAME="java:comp/env/ejb/BookLocal";
  String JNDI_NAME="com.dorviza.print.fasttrack.server.entity/Book/LocalHome";
  
  Book create(String jid, String bookName, String comment, double vTrim, double hTrim, int impositionIndex, String pageAssignmentRegExp, Integer pageAssignmentOffset)
    throws CreateException;

  Book create(String jid, String bookName, String comment, double vTrim, double hTrim, int impositionIndex, String pageAssignmentRegExp, Integer pageAssignmentOffset, Imposition theImposition)
    throws CreateException;

  Collection findAll()
    throws FinderException;

  Collection findByJid(String jid)
    throws FinderException;

  /**
   * This finder takes the jid as well as the book name.
   */
  Collection findByBookName(String jid, String bookName)
    throws FinderException;

  Collection findByJidImpositionIdBookIndex(String jid, String impositionId, int bookIndex)
    throws FinderException;

  Collection findGeneric(String condition, Object[] params)
    throws FinderException;

  Book findByPrimaryKey(String key)
    throws FinderException;

}
