/*
 * Local EJB view of a book: string, double, int and Integer properties, its set of reader spreads,
 * its single imposition, and six notify methods for create, update and remove events.
 * BookValueObject implements it as a read-only copy.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.util.Collection;

import javax.ejb.EJBLocalObject;

public interface Book extends EJBLocalObject
{

 //Properties

  String getId();
  void setId(String value);
  String getJid();
  void setJid(String value);
  String getBookName();
  void setBookName(String value);
  String getComment();
  void setComment(String value);
  double getVTrim();
  void setVTrim(double value);
  double getHTrim();
  void setHTrim(double value);
  int getImpositionIndex();
  void setImpositionIndex(int value);
  String getPageAssignmentRegExp();
  void setPageAssignmentRegExp(String value);
  /**
   * The offset is an Integer rather than an int, so it can be null.
   */
  Integer getPageAssignmentOffset();
  void setPageAssignmentOffset(Integer value);
 //Relations

  Collection getTheReaderSpread();
  void setTheReaderSpread(Collection value);
  Imposition getTheImposition();
  void setTheImposition(Imposition value);

 //Events

  void notifyCreate();
  void notifyUpdate();
  void notifyRemove();
  void notifyInfoCreate();
  void notifyInfoUpdate();
  void notifyInfoRemove();
}
