/*
 * Declares the local EJB view of a ReaderSpread record: id and jid strings, int spreadNumber and
 * beginIndex, one link to a Book, a collection of PageSlot objects, and six no-argument notify
 * hooks.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.util.Collection;

/**
 * ReaderSpread local interface.
 */
public interface ReaderSpread extends javax.ejb.EJBLocalObject {
  
  public java.lang.String getId();
  
  public void setId(java.lang.String id);
  
  public java.lang.String getJid();
  
  public void setJid(java.lang.String jid);
  
  public int getSpreadNumber();
  
  public void setSpreadNumber(int spreadNumber);
  
  public int getBeginIndex();
  
  public void setBeginIndex(int beginIndex);
  
  public Book getTheBook();

  public void setTheBook(Book theBook);
  
  /**
   * Returned as an untyped Collection, unlike the single Book link.
   */
  public Collection getThePageSlot();

  public void setThePageSlot(Collection thePageSlot);
  
  public void notifyCreate();
  
  public void notifyUpdate();
  
  public void notifyRemove();
  
  public void notifyInfoCreate();
  
  public void notifyInfoUpdate();
  
  public void notifyInfoRemove();
}
