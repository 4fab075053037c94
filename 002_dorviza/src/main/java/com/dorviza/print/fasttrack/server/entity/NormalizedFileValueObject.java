/*
 * Holds a locked snapshot of a normalized file's id, job id and used-inks flag, plus only the id
 * of its file proxy, built from any NormalizedFile. Inks and pages are not stored: each getter
 * asks the shared model for the ids under TheNormalizedFile_TheInk or TheNormalizedFile_ThePage
 * and wraps them in a new typed collection. The file proxy is resolved from its stored key on each
 * call. All relation setters throw. Collection and Iterator keep ids and resolve them to
 * normalized files through the model.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class NormalizedFileValueObject extends ValueObject implements NormalizedFile {

  public NormalizedFileValueObject(NormalizedFile normalizedFile) {
    setId(normalizedFile.getId());
    setJid(normalizedFile.getJid());

    setUsedInks(normalizedFile.getUsedInks());

    // Only the proxy's id is kept; with no proxy the key stays null and getTheFileProxy returns
    // null.
    if (normalizedFile.getTheFileProxy() != null)
      setTheFileProxyFk(normalizedFile.getTheFileProxy().getId());

    lock();
  }

  /**
   * Each call asks the model afresh for ink ids and wraps them in a new collection.
   */
  public java.util.Collection getTheInk() {
    return new InkValueObject.Collection(model.getReferences(getId(), "TheNormalizedFile_TheInk"), model);
  }
  public InkValueObject.Collection getTheInk_() {
    return (InkValueObject.Collection) getTheInk();
  }
  public void setTheInk(java.util.Collection c) { throw new RuntimeException("Operation not allowed"); }

  /**
   * A lookup that throws yields null, the same as having no proxy, so callers cannot tell the two
   * apart.
   */
  public FileProxy getTheFileProxy() {
    if (getTheFileProxyFk() != null) {
      try {
        return model.getFileProxyElement(getTheFileProxyFk());
      } catch (Exception e) {
        return null;
      }
    } else
      return null;
  }
  public FileProxyValueObject getTheFileProxy_() {
    return (FileProxyValueObject) getTheFileProxy();
  }
  public void setTheFileProxy(FileProxy theFileProxy) { throw new RuntimeException("Operation not allowed"); }

  public java.util.Collection getThePage() {
    return new PageValueObject.Collection(model.getReferences(getId(), "TheNormalizedFile_ThePage"), model);
  }
  public PageValueObject.Collection getThePage_() {
    return (PageValueObject.Collection) getThePage();
  }
  public void setThePage(java.util.Collection c) { throw new RuntimeException("Operation not allowed"); }



  /**
   * No-op: unlike the layer snapshot, this one registers nothing with the model for its file proxy
   * link.
   */
  public void unsetReferences() {
  }

  public void setReferences() {
  }

  public String getInfoElementType() { return "NormalizedFile"; }

  /**
   * vo must be a NormalizedFileValueObject or the cast throws; the unlock comes first because the
   * locked setters throw.
   */
  public void updateData(ValueObject vo) {
    unlock();
    NormalizedFileValueObject normalizedFileValueObject = (NormalizedFileValueObject) vo;
    setId(normalizedFileValueObject.getId());
    setJid(normalizedFileValueObject.getJid());

    setUsedInks(normalizedFileValueObject.getUsedInks());

    // The proxy key is copied even when null, so an update can clear the link.
    setTheFileProxyFk(normalizedFileValueObject.getTheFileProxyFk());

    lock();
  }

  private String id;
  public String getId() { return id; }
  public void setId(String id) {
    if (locked())
      throw new RuntimeException("Operation not allowed");

    this.id = id;
  }

  private String jid;
  public String getJid() { return jid; }
  public void setJid(String jid) {
    if (locked())
      throw new RuntimeException("Operation not allowed");

    this.jid = jid;
  }

  private Boolean usedInks;
  public Boolean getUsedInks() { return usedInks; }
  public void setUsedInks(Boolean usedInks) {
    if (locked())
      throw new RuntimeException("Operation not allowed");

    this.usedInks = usedInks;
  }

  private String theFileProxyFk;
  public String getTheFileProxyFk() { return theFileProxyFk; }
  /**
   * This setter has no lock check, so the key can change on a locked object.
   */
  public void setTheFileProxyFk(String theFileProxyFk) { this.theFileProxyFk = theFileProxyFk; }

  /**
   * Equality and hash use the id alone; a null id throws NullPointerException here and in
   * hashCode.
   */
  public boolean equals(Object o) {
    if (o == null)
      return false;
    if (!(o instanceof NormalizedFileValueObject))
      return false;

    NormalizedFileValueObject that = (NormalizedFileValueObject) o;
    return this.getId().equals(that.getId());
  }

  public int hashCode() {
    return this.getId().hashCode();
  }

  public String toString() {
    return   "NormalizedFile{"
           + "id=" + getId()
           + ";jid=" + getJid()
           + ";usedInks=" + getUsedInks()
           + ";TheFileProxy=" + getTheFileProxyFk()
           + ";}";
  }

  public static class Collection extends ValueObject.Collection {
    public Collection(java.util.Collection c, FastTrackContext model) {
      super(c, model);
    }

    public java.util.Iterator iterator() {
      return new NormalizedFileValueObject.Iterator(ids.iterator(), model);
    }

    public String getElementType() { return "NormalizedFile"; }
    
    /**
     * The Vector copy resolves elements for the comparator; each is then swapped for its id, so
     * stored ids [b, a], with a ordered first, become [a, b].
     */
    public NormalizedFileValueObject.Collection sort(Comparator c) {
      Vector vRet = new Vector(this);
      Collections.sort(vRet, c);
      for (int i = 0; i < vRet.size(); ++i)
        vRet.set(i, ((ValueObject) vRet.get(i)).getId());
      return new NormalizedFileValueObject.Collection(vRet, model);
    }

    /**
     * oldData is cleared and refilled with newData's ids, changing the caller's collection; a null
     * newData gives an empty collection.
     */
    public static NormalizedFileValueObject.Collection create(java.util.Collection newData, java.util.Collection oldData, FastTrackContext model) {
      oldData.clear();
      if (newData != null) {
        for (java.util.Iterator it = newData.iterator(); it.hasNext();) {
          NormalizedFileValueObject normalizedFileVoObj = (NormalizedFileValueObject) it.next();
          oldData.add(normalizedFileVoObj.getId());
        }
      }
      Collection normalizedFileVoColl = new NormalizedFileValueObject.Collection(oldData, model);

      return normalizedFileVoColl;
    }
  }

  public static class Iterator extends ValueObject.Iterator {
    public Iterator(java.util.Iterator it, FastTrackContext model) {
      super(it, model);
    }
    public Object next() {
      try {
        // Any failure to resolve a stored id is rethrown unchecked as a model inconsistency.
        return model.getNormalizedFileElement((String) ids.next());
      }
      catch (Exception e) {
        throw new RuntimeException("model inconsistency", e);
      }
    }
  }
}
