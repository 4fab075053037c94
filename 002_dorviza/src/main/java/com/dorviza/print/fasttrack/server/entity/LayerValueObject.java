/*
 * Holds a locked snapshot of a layer's id, job id, pid, name and type, plus only the id of its
 * incoming file, built from any Layer. Related objects are not stored: getThePage asks the shared
 * model for the ids under TheLayer_ThePage, and getTheIncomingFile resolves the stored key through
 * the model. Every relation setter throws. setReferences and unsetReferences add or drop this
 * layer under its file's TheIncomingFile_TheLayer reference. Collection and Iterator store ids and
 * resolve them to layers through the model.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class LayerValueObject extends ValueObject implements Layer {

  public LayerValueObject(Layer layer) {
    setId(layer.getId());
    setJid(layer.getJid());

    setPid(layer.getPid());

    setName(layer.getName());
    setType(layer.getType());

    // Only the file's id is kept; with no incoming file the key stays null and getTheIncomingFile
    // returns null.
    if (layer.getTheIncomingFile() != null)
      setTheIncomingFileFk(layer.getTheIncomingFile().getId());

    lock();
  }

  public java.util.Collection getThePage() {
    // Each call asks the model afresh and wraps the returned ids in a new page collection.
    return new PageValueObject.Collection(model.getReferences(getId(), "TheLayer_ThePage"), model);
  }
  public PageValueObject.Collection getThePage_() {
    return (PageValueObject.Collection) getThePage();
  }
  public void setThePage(java.util.Collection c) { throw new RuntimeException("Operation not allowed"); }

  public IncomingFile getTheIncomingFile() {
    // A lookup that throws is reported as null, the same as a layer with no file, so callers
    // cannot tell the two apart.
    if (getTheIncomingFileFk() != null) {
      try {
        return model.getIncomingFileElement(getTheIncomingFileFk());
      } catch (Exception e) {
        return null;
      }
    } else
      return null;
  }
  public IncomingFileValueObject getTheIncomingFile_() {
    return (IncomingFileValueObject) getTheIncomingFile();
  }
  public void setTheIncomingFile(IncomingFile theIncomingFile) { throw new RuntimeException("Operation not allowed"); }



  /**
   * Drops this layer's id from the file's TheIncomingFile_TheLayer reference, mirroring
   * setReferences; nothing happens when no file is linked.
   */
  public void unsetReferences() {
      if (getTheIncomingFileFk() != null) {
        model.unsetReference(getTheIncomingFileFk(), "TheIncomingFile_TheLayer", getId());
      }
  }

  public void setReferences() {
      if (getTheIncomingFileFk() != null) {
        model.setReference(getTheIncomingFileFk(), "TheIncomingFile_TheLayer", getId());
      }
  }

  public String getInfoElementType() { return "Layer"; }

  public void updateData(ValueObject vo) {
    unlock();
    LayerValueObject layerValueObject = (LayerValueObject) vo;
    setId(layerValueObject.getId());
    setJid(layerValueObject.getJid());

    setPid(layerValueObject.getPid());

    setName(layerValueObject.getName());
    setType(layerValueObject.getType());

    // The key is copied even when null, so an update can clear the link.
    setTheIncomingFileFk(layerValueObject.getTheIncomingFileFk());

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

  private String pid;
  public String getPid() { return pid; }
  public void setPid(String pid) {
    if (locked())
      throw new RuntimeException("Operation not allowed");

    this.pid = pid;
  }

  private String name;
  public String getName() { return name; }
  public void setName(String name) {
    if (locked())
      throw new RuntimeException("Operation not allowed");

    this.name = name;
  }

  private int type;
  public int getType() { return type; }
  public void setType(int type) {
    if (locked())
      throw new RuntimeException("Operation not allowed");

    this.type = type;
  }

  private String theIncomingFileFk;
  public String getTheIncomingFileFk() { return theIncomingFileFk; }
  /**
   * Unlike the other setters this one has no lock check, so the key can change on a locked object.
   */
  public void setTheIncomingFileFk(String theIncomingFileFk) { this.theIncomingFileFk = theIncomingFileFk; }

  /**
   * Equality and hash use the id alone; a null id throws NullPointerException here and in
   * hashCode.
   */
  public boolean equals(Object o) {
    if (o == null)
      return false;
    if (!(o instanceof LayerValueObject))
      return false;

    LayerValueObject that = (LayerValueObject) o;
    return this.getId().equals(that.getId());
  }

  public int hashCode() {
    return this.getId().hashCode();
  }

  public String toString() {
    return   "Layer{"
           + "id=" + getId()
           + ";jid=" + getJid()
           + ";pid=" + getPid()
           + ";name=" + getName()
           + ";type=" + getType()
           + ";TheIncomingFile=" + getTheIncomingFileFk()
           + ";}";
  }

  public static class Collection extends ValueObject.Collection {
    public Collection(java.util.Collection c, FastTrackContext model) {
      super(c, model);
    }

    public java.util.Iterator iterator() {
      return new LayerValueObject.Iterator(ids.iterator(), model);
    }

    public String getElementType() { return "Layer"; }
    
    /**
     * Copying into the Vector resolves elements for the comparator; each is then swapped for its
     * id, so stored ids [b, a], with a ordered first, become [a, b].
     */
    public LayerValueObject.Collection sort(Comparator c) {
      Vector vRet = new Vector(this);
      Collections.sort(vRet, c);
      for (int i = 0; i < vRet.size(); ++i)
        vRet.set(i, ((ValueObject) vRet.get(i)).getId());
      return new LayerValueObject.Collection(vRet, model);
    }

    /**
     * oldData is cleared and refilled with newData's ids, changing the caller's collection; a null
     * newData gives an empty collection.
     */
    public static LayerValueObject.Collection create(java.util.Collection newData, java.util.Collection oldData, FastTrackContext model) {
      oldData.clear();
      if (newData != null) {
        for (java.util.Iterator it = newData.iterator(); it.hasNext();) {
          LayerValueObject layerVoObj = (LayerValueObject) it.next();
          oldData.add(layerVoObj.getId());
        }
      }
      Collection layerVoColl = new LayerValueObject.Collection(oldData, model);

      return layerVoColl;
    }
  }

  public static class Iterator extends ValueObject.Iterator {
    public Iterator(java.util.Iterator it, FastTrackContext model) {
      super(it, model);
    }
    public Object next() {
      try {
        // Any failure to resolve a stored id is rethrown unchecked as a model inconsistency.
        return model.getLayerElement((String) ids.next());
      }
      catch (Exception e) {
        throw new RuntimeException("model inconsistency", e);
      }
    }
  }
}
