/*
 * Declares the local EJB view of a layer: ids, name and integer type, its pages and incoming file,
 * and create, update and remove notify hooks with separate Info variants.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.util.Collection;

import javax.ejb.EJBLocalObject;

public interface Layer extends EJBLocalObject {
  String getId();
  void setId(String v);

  String getJid();
  void setJid(String v);

  String getPid();
  void setPid(String v);

  String getName();
  void setName(String v);

  int getType();
  void setType(int v);

  Collection getThePage();
  void setThePage(Collection v);

  IncomingFile getTheIncomingFile();
  void setTheIncomingFile(IncomingFile v);

  void notifyCreate();
  void notifyUpdate();
  void notifyRemove();
  void notifyInfoCreate();
  void notifyInfoUpdate();
  void notifyInfoRemove();
}
