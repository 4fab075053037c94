/*
 * Local EJB view of a bar code record: a getter and setter for each string property, plus six
 * notify methods for create, update and remove events. BarCodeValueObject implements the same
 * interface as a locked in-memory copy.
 */
package com.dorviza.print.fasttrack.server.entity;

import javax.ejb.EJBLocalObject;

public interface BarCode extends EJBLocalObject
{

 //Properties

  String getId();
  void setId(String value);
  String getJid();
  void setJid(String value);
  String getTypeOfBarcode();
  void setTypeOfBarcode(String value);
  String getContent2();
  void setContent2(String value);
  String getBarWidthReduction();
  void setBarWidthReduction(String value);
  String getRatio();
  void setRatio(String value);
  String getNarrowBar();
  void setNarrowBar(String value);
  String getLightMarginIndicator();
  void setLightMarginIndicator(String value);
  String getMagnification();
  void setMagnification(String value);

 //Events

  void notifyCreate();
  void notifyUpdate();
  void notifyRemove();
  void notifyInfoCreate();
  void notifyInfoUpdate();
  void notifyInfoRemove();
}
