/*
 * Declares the local EJB view of a page assignment: ids, a blank flag, its page slot layers and
 * one page, plus create, update and remove notify hooks with Info variants.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.util.Collection;

import javax.ejb.EJBLocalObject;

public interface PageAssignment extends EJBLocalObject {
  String getId();
  void setId(String v);

  String getJid();
  void setJid(String v);

  boolean getBlank();
  void setBlank(boolean v);

  Collection getThePageSlotLayer();
  void setThePageSlotLayer(Collection v);

  Page getThePage();
  void setThePage(Page v);

  void notifyCreate();
  void notifyUpdate();
  void notifyRemove();
  void notifyInfoCreate();
  void notifyInfoUpdate();
  void notifyInfoRemove();
}
