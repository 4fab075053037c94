/*
 * Holds a locked, in-memory snapshot of one ProofPage whose scalar fields are copied and whose
 * three related objects are kept only as id strings. The link getters turn those ids back into
 * objects through the inherited model, while setReferences and unsetReferences write or remove
 * this page's id under a named relation on each linked object. updateData replaces the fields by
 * unlocking, copying every field from another snapshot, then locking again. The nested Iterator
 * and Collection hold ids and resolve each one to a ProofPage element through the model as it is
 * read.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

/**
 * Server-side value-object implementation of ProofPage.
 */
public class ProofPageValueObject extends ValueObject implements ProofPage { 
  //
  // Constructor
  //
  public ProofPageValueObject (ProofPage proofPage) { 
    // All scalar setters run before lock(); once locked they throw, so lock() must stay last.
    setId(proofPage.getId());
    setJid(proofPage.getJid());
    setPid(proofPage.getPid());
    setSmartId(proofPage.getSmartId());
    setVerticalCenter(proofPage.getVerticalCenter());
    setHorizontalCenter(proofPage.getHorizontalCenter());
    // A missing related object leaves its id field null rather than failing, and a null id later
    // makes the matching getter return null.
    if (proofPage.getThePageSlotLayer() != null) {
      setThePageSlotLayerFk(proofPage.getThePageSlotLayer().getId());
    }
    if (proofPage.getThePage() != null) {
      setThePageFk(proofPage.getThePage().getId());
    }
    if (proofPage.getTheProofFileSet() != null) {
      setTheProofFileSetFk(proofPage.getTheProofFileSet().getId());
    }
    lock();
  }
  
  /**
   * @return Returns the addressed PageSlotLayer object.
   */
  public PageSlotLayer getThePageSlotLayer() { 
    // A null id and any exception from the model lookup both give null, so callers cannot tell an
    // absent link from a failed lookup.
    if (getThePageSlotLayerFk() != null) {
      try {
        return model.getPageSlotLayerElement(getThePageSlotLayerFk());
      } catch (Exception e) {
        return null;
      }
    } else {
      return null;
    }
  }
  
  public PageSlotLayerValueObject getThePageSlotLayer_() {
    // The cast throws ClassCastException if the model hands back a PageSlotLayer of another class;
    // a null result passes through.
    return (PageSlotLayerValueObject) getThePageSlotLayer();
  }
  
  /**
   * Set a new PageSlotLayer object - note, this will always result in an exception.
   */
  public void setThePageSlotLayer(PageSlotLayer theNewPageSlotLayer) {
    // Links change only through the id fields, via updateData or the public Fk setters.
    throw new RuntimeException("Operation not allowed");
  }
  
  /**
   * @return Returns the addressed Page object.
   */
  public Page getThePage() { 
    if (getThePageFk() != null) {
      try {
        return model.getPageElement(getThePageFk());
      } catch (Exception e) {
        return null;
      }
    } else {
      return null;
    }
  }
  
  public PageValueObject getThePage_() {
    return (PageValueObject) getThePage();
  }
  
  /**
   * Set a new Page object - note, this will always result in an exception.
   */
  public void setThePage(Page theNewPage) {
    throw new RuntimeException("Operation not allowed");
  }
  
  /**
   * @return Returns the addressed ProofFileSet object.
   */
  public ProofFileSet getTheProofFileSet() { 
    if (getTheProofFileSetFk() != null) {
      try {
        return model.getProofFileSetElement(getTheProofFileSetFk());
      } catch (Exception e) {
        return null;
      }
    } else {
      return null;
    }
  }
  
  public ProofFileSetValueObject getTheProofFileSet_() {
    return (ProofFileSetValueObject) getTheProofFileSet();
  }
  
  /**
   * Set a new ProofFileSet object - note, this will always result in an exception.
   */
  public void setTheProofFileSet(ProofFileSet theNewProofFileSet) {
    throw new RuntimeException("Operation not allowed");
  }
  
  /**
   * Removes this page's id from the relation stored under each linked object's id; links whose id
   * is null are skipped.
   */
  public void unsetReferences() {
    if (getThePageSlotLayerFk() != null) {
      model.unsetReference(getThePageSlotLayerFk(), "ThePageSlotLayer_TheProofPage", getId());
    }
    if (getThePageFk() != null) {
      model.unsetReference(getThePageFk(), "ThePage_TheProofPage", getId());
    }
    if (getTheProofFileSetFk() != null) {
      model.unsetReference(getTheProofFileSetFk(), "TheProofFileSet_TheProofPage", getId());
    }
  }
  
  /**
   * Mirror of unsetReferences: the related object's id is the key and this page's id the value,
   * the same key-and-relation shape that ProofSetValueObject.getTheProofFileSet reads back with
   * model.getReferences.
   */
  public void setReferences() {
    if (getThePageSlotLayerFk() != null) {
      model.setReference(getThePageSlotLayerFk(), "ThePageSlotLayer_TheProofPage", getId());
    }
    if (getThePageFk() != null) {
      model.setReference(getThePageFk(), "ThePage_TheProofPage", getId());
    }
    if (getTheProofFileSetFk() != null) {
      model.setReference(getTheProofFileSetFk(), "TheProofFileSet_TheProofPage", getId());
    }
    
  }
  
  public String getInfoElementType() { 
    return "ProofPage";
  }
  
  /**
   * Leaves the model's reverse references as they are, so a changed link id is not registered
   * until setReferences runs.
   */
  public void updateData(ValueObject newData) {
    unlock();
    // newData must be a ProofPageValueObject; otherwise the cast throws ClassCastException.
    ProofPageValueObject newProofPage = (ProofPageValueObject)newData;
    setId(newProofPage.getId());
    setJid(newProofPage.getJid());
    setPid(newProofPage.getPid());
    setSmartId(newProofPage.getSmartId());
    setVerticalCenter(newProofPage.getVerticalCenter());
    setHorizontalCenter(newProofPage.getHorizontalCenter());
    // The three link ids are copied even when null, so unlike the constructor this can clear a
    // link.
    setThePageSlotLayerFk(newProofPage.getThePageSlotLayerFk());
    setThePageFk(newProofPage.getThePageFk());
    setTheProofFileSetFk(newProofPage.getTheProofFileSetFk());
    lock();
  }
  
  //
  // Properties
  //
  public String getId() { 
    return id;
  }
  
  public void setId(String newId) { 
    // Scalar setters share this guard, so on a locked snapshot they throw RuntimeException; the
    // constructor and updateData set fields before calling lock().
    if (locked()) {
      throw new RuntimeException("Operation not allowed");
    }
    this.id = newId;
  }
  public String getJid() { 
    return jid;
  }
  
  public void setJid(String newJid) { 
    if (locked()) {
      throw new RuntimeException("Operation not allowed");
    }
    this.jid = newJid;
  }
  public String getPid() { 
    return pid;
  }
  
  public void setPid(String newPid) { 
    if (locked()) {
      throw new RuntimeException("Operation not allowed");
    }
    this.pid = newPid;
  }
  public String getSmartId() { 
    return smartId;
  }
  
  public void setSmartId(String newSmartId) { 
    if (locked()) {
      throw new RuntimeException("Operation not allowed");
    }
    this.smartId = newSmartId;
  }
  public double getVerticalCenter() { 
    return verticalCenter;
  }
  
  public void setVerticalCenter(double newVerticalCenter) { 
    if (locked()) {
      throw new RuntimeException("Operation not allowed");
    }
    this.verticalCenter = newVerticalCenter;
  }
  public double getHorizontalCenter() { 
    return horizontalCenter;
  }
  
  public void setHorizontalCenter(double newHorizontalCenter) { 
    if (locked()) {
      throw new RuntimeException("Operation not allowed");
    }
    this.horizontalCenter = newHorizontalCenter;
  }
  public String getThePageSlotLayerFk() { 
    return thePageSlotLayerFk;
  }
  
  /**
   * The link id setters carry no locked() check, so a locked snapshot can still be relinked; the
   * model's reverse references are not updated by this.
   */
  public void setThePageSlotLayerFk(String theNewPageSlotLayerFk) { 
    this.thePageSlotLayerFk = theNewPageSlotLayerFk;
  }
  public String getThePageFk() { 
    return thePageFk;
  }
  
  public void setThePageFk(String theNewPageFk) { 
    this.thePageFk = theNewPageFk;
  }
  public String getTheProofFileSetFk() { 
    return theProofFileSetFk;
  }
  
  public void setTheProofFileSetFk(String theNewProofFileSetFk) { 
    this.theProofFileSetFk = theNewProofFileSetFk;
  }
  
  //
  // Inherited from java.lang.Object
  //
  public boolean equals(Object o) {
    // Equality rests on id alone; the instanceof test already rejects null, and this object's id
    // must be non-null or getId().equals throws.
    if ((o != null) && (o instanceof ProofPageValueObject)) {
      ProofPageValueObject proofPage = (ProofPageValueObject) o;
      return (getId().equals(proofPage.getId()));
    } else {
      return false;
    }
  }
  
  public int hashCode() {
    // Consistent with equals, which compares id only; a null id throws NullPointerException.
    return getId().hashCode();
  }
  
  public String toString() {
    // Prints the link ids rather than resolved objects, so no model lookup happens, for example
    // ProofPage{id=p1;jid=j1;...;verticalCenter=0.0;...;ThePage=null;...;}.
    StringBuffer buffer = new StringBuffer("ProofPage");
    buffer.append("{id=").append(getId());
    buffer.append(";jid=").append(getJid());
    buffer.append(";pid=").append(getPid());
    buffer.append(";smartId=").append(getSmartId());
    buffer.append(";verticalCenter=").append(getVerticalCenter());
    buffer.append(";horizontalCenter=").append(getHorizontalCenter());
    buffer.append(";ThePageSlotLayer=").append(getThePageSlotLayerFk());
    buffer.append(";ThePage=").append(getThePageFk());
    buffer.append(";TheProofFileSet=").append(getTheProofFileSetFk());
    buffer.append(";}");
    return buffer.toString();
  }
  
  //
  // Iterator inner-class
  //
  public static class Iterator extends ValueObject.Iterator {
    public Iterator (java.util.Iterator idIterator, FastTrackContext model) {
      super( idIterator, model);
    }
    public Object next() {
      try {
        // Each id is resolved as it is read; a failed lookup, including a non-String id, throws
        // RuntimeException "model inconsistency" instead of yielding null as the link getters do.
        return model.getProofPageElement((String)ids.next());
      }
      catch (Exception e) { throw new RuntimeException("model inconsistency", e); }
    }
    
  }
  
  //
  // Collection inner-class
  //
  public static class Collection extends ValueObject.Collection {
    public Collection (java.util.Collection idCollection, FastTrackContext model) {
      super( idCollection, model);
    }
    
    public java.util.Iterator iterator() {
      return new ProofPageValueObject.Iterator(ids.iterator(), model);
    }
    
    public String getElementType() {
      return "ProofPage";
    }
    
    public ProofPageValueObject.Collection sort(java.util.Comparator c) {
      // The loop casts each copied element to ValueObject, so the copy holds resolved objects that
      // c compares; their ids then replace them so the returned Collection holds ids like this
      // one.
      java.util.Vector tmp = new java.util.Vector(this);
      java.util.Collections.sort(tmp,c);
      for (int i=0;i<tmp.size();i++) {
        tmp.set(i,((ValueObject)tmp.get(i)).getId());
      }
      return new ProofPageValueObject.Collection(tmp,model);
    }
    
    /**
     * Helper method to create a collection from values.
     * The ids are dumped in idCollection, which is cleared first.
     * @param values collection from which you want to get the value objects ids.
     * @param idCollection collection that will be returned by the value object
     * which only cares about ids. It must have been instantiated by the caller.
     * @param model model the collection is associated to.
     * @return a VO collection containing value objects ids.
     */
    static public ProofPageValueObject.Collection create(
	java.util.Collection values,
	java.util.Collection idCollection, 
	FastTrackContext model){
      
      // Clearing first means any ids already in idCollection are lost; null values yields an empty
      // collection.
      idCollection.clear();
      if (values != null) {
        java.util.Iterator i = values.iterator();
        while(i.hasNext()) {
          // Each element must be a ProofPageValueObject, else ClassCastException; duplicates are
          // kept or dropped according to idCollection's own type.
          idCollection.add(((ProofPageValueObject)i.next()).getId());
        }
      }
      return new ProofPageValueObject.Collection(idCollection, model);
    }
  }
  
  //
  // Fields
  //
  private String id;
  private String jid;
  private String pid;
  private String smartId;
  private double verticalCenter;
  private double horizontalCenter;
  /**
   * Ids of the linked PageSlotLayer, Page and ProofFileSet; null means no link.
   */
  private String thePageSlotLayerFk;
  private String thePageFk;
  private String theProofFileSetFk;
}
