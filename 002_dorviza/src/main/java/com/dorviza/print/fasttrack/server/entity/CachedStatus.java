/*
 * Local EJB view of a cached status record: jid, int status, date, comment, task id, validity flag
 * and user id, each with a getter and setter, plus six notify methods for create, update and
 * remove events.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.util.Date;

import javax.ejb.EJBLocalObject;

public interface CachedStatus extends EJBLocalObject
{

 //Properties

  String getId();
  void setId(String value);
  String getJid();
  void setJid(String value);
  int getStatus();
  void setStatus(int value);
  Date getDate();
  void setDate(Date value);
  String getComment();
  void setComment(String value);
  String getTaskId();
  void setTaskId(String value);
  boolean getValid();
  void setValid(boolean value);
  String getUserId();
  void setUserId(String value);

 //Events

  void notifyCreate();
  void notifyUpdate();
  void notifyRemove();
  void notifyInfoCreate();
  void notifyInfoUpdate();
  void notifyInfoRemove();
}
