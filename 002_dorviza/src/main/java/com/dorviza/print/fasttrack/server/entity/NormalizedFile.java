/*
 * Declares the local EJB view of a normalized file: ids, a nullable used-inks flag, its inks, file
 * proxy and pages, and create, update and remove notify hooks with Info variants.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.util.Collection;

import javax.ejb.EJBLocalObject;

public interface NormalizedFile extends EJBLocalObject {
  String getId();
  void setId(String v);

  String getJid();
  void setJid(String v);

  Boolean getUsedInks();
  void setUsedInks(Boolean v);

  Collection getTheInk();
  void setTheInk(Collection v);

  FileProxy getTheFileProxy();
  void setTheFileProxy(FileProxy v);

  Collection getThePage();
  void setThePage(Collection v);

  void notifyCreate();
  void notifyUpdate();
  void notifyRemove();
  void notifyInfoCreate();
  void notifyInfoUpdate();
  void notifyInfoRemove();
}
