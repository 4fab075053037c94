/*
 * Declares the local EJB view of a page that is also a StatusEntity: ids, names and indexes in the
 * incoming and normalized files, a status with comment, date and user id, sizes and four margins,
 * and links to inks, two cached statuses, product part, normalized file, proof pages, page
 * assignments and layer, plus notify hooks.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.util.Collection;
import java.util.Date;

import javax.ejb.EJBLocalObject;

public interface Page extends EJBLocalObject, StatusEntity {
  String getId();
  void setId(String v);

  String getJid();
  void setJid(String v);

  String getPid();
  void setPid(String v);

  String getIncomingPageName();
  void setIncomingPageName(String v);

  String getNormalizedPageName();
  void setNormalizedPageName(String v);

  /**
   * Incoming and normalized positions are kept as separate indexes and names.
   */
  int getIncomingPageIndex();
  void setIncomingPageIndex(int v);

  int getNormalizedPageIndex();
  void setNormalizedPageIndex(int v);

  int getStatus();
  void setStatus(int v);

  String getStatusComment();
  void setStatusComment(String v);

  Date getStatusDate();
  void setStatusDate(Date v);

  String getStatusUserId();
  void setStatusUserId(String v);

  /**
   * Sizes and margins are plain doubles with no unit fixed by this interface.
   */
  double getVSize();
  void setVSize(double v);

  double getHSize();
  void setHSize(double v);

  double getTopMargin();
  void setTopMargin(double v);

  double getBottomMargin();
  void setBottomMargin(double v);

  double getLeftMargin();
  void setLeftMargin(double v);

  double getRightMargin();
  void setRightMargin(double v);

  Collection getTheInk();
  void setTheInk(Collection v);

  CachedStatus getTaskStatus();
  void setTaskStatus(CachedStatus v);

  CachedStatus getApprovalStatus();
  void setApprovalStatus(CachedStatus v);

  ProductPart getTheProductPart();
  void setTheProductPart(ProductPart v);

  NormalizedFile getTheNormalizedFile();
  void setTheNormalizedFile(NormalizedFile v);

  Collection getTheProofPage();
  void setTheProofPage(Collection v);

  Collection getThePageAssignment();
  void setThePageAssignment(Collection v);

  Layer getTheLayer();
  void setTheLayer(Layer v);

  void notifyCreate();
  void notifyUpdate();
  void notifyRemove();
  void notifyInfoCreate();
  void notifyInfoUpdate();
  void notifyInfoRemove();
}
