/*
 * Holds a locked, in-memory snapshot of one ProofSet: scalar fields and a Date are copied, and the
 * single ImpFileProxy link is kept as an id string. The ProofFileSet side is never stored;
 * getTheProofFileSet builds it on each call from the references the model keeps under this set's
 * id. setReferences and unsetReferences write or remove only the ImpFileProxy relation, and
 * updateData unlocks, copies every field from another snapshot and locks again.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Date;

/**
 * Server-side value-object implementation of ProofSet.
 */
public class ProofSetValueObject extends ValueObject implements ProofSet { 
  //
  // Constructor
  //
  public ProofSetValueObject (ProofSet proofSet) { 
    // Setters run before lock(), which must stay last or the guarded setters would throw.
    setId(proofSet.getId());
    setJid(proofSet.getJid());
    setPid(proofSet.getPid());
    setBatchId(proofSet.getBatchId());
    setProofName(proofSet.getProofName());
    setImpSmartId(proofSet.getImpSmartId());
    // setLastModified keeps the given Date reference without copying it.
    setLastModified(proofSet.getLastModified());
    // A missing proxy leaves the id null, which makes getImpFileProxy return null.
    if (proofSet.getImpFileProxy() != null) {
      setImpFileProxyFk(proofSet.getImpFileProxy().getId());
    }
    lock();
  }
  
  /**
   * @return Returns the addressed ImpFileProxy object.
   */
  public FileProxy getImpFileProxy() { 
    // An unset id and any exception from the lookup both give null.
    if (getImpFileProxyFk() != null) {
      try {
        return model.getFileProxyElement(getImpFileProxyFk());
      } catch (Exception e) {
        return null;
      }
    } else {
      return null;
    }
  }
  
  public FileProxyValueObject getImpFileProxy_() {
    // A non-null result of another FileProxy class makes this cast throw ClassCastException.
    return (FileProxyValueObject) getImpFileProxy();
  }
  
  /**
   * Set a new ImpFileProxy object - note, this will always result in an exception.
   */
  public void setImpFileProxy(FileProxy theNewImpFileProxy) {
    throw new RuntimeException("Operation not allowed");
  }
  
  /**
   * @return Returns the addressed TheProofFileSet collection.
   */
  public java.util.Collection getTheProofFileSet() { 
    // Built anew on each call from the ids the model lists for this set under the relation name,
    // so it reflects the model at call time; nothing in this class adds to that relation.
    return new ProofFileSetValueObject.Collection(
    model.getReferences(getId(), "TheProofSet_TheProofFileSet"),
    model
    );
  }
  
  public ProofFileSetValueObject.Collection getTheProofFileSet_() {
    // The cast always succeeds, since getTheProofFileSet always builds this type.
    return (ProofFileSetValueObject.Collection)getTheProofFileSet();
  }
  
  /**
   * Set a new TheProofFileSet collection - note, this will always result in an exception.
   */
  public void setTheProofFileSet(java.util.Collection theNewTheProofFileSet) {
    throw new RuntimeException("Operation not allowed");
  }
  
  /**
   * Only ImpFileProxy is handled; the proxy's id is the key and this set's id the value.
   */
  public void unsetReferences() {
    if (getImpFileProxyFk() != null) {
      model.unsetReference(getImpFileProxyFk(), "ImpFileProxy_TheProofSet", getId());
    }
  }
  
  public void setReferences() {
    if (getImpFileProxyFk() != null) {
      model.setReference(getImpFileProxyFk(), "ImpFileProxy_TheProofSet", getId());
    }
    
  }
  
  public String getInfoElementType() { 
    return "ProofSet";
  }
  
  public void updateData(ValueObject newData) {
    unlock();
    // newData must be a ProofSetValueObject or the cast throws; the model's references are left as
    // they were.
    ProofSetValueObject newProofSet = (ProofSetValueObject)newData;
    setId(newProofSet.getId());
    setJid(newProofSet.getJid());
    setPid(newProofSet.getPid());
    setBatchId(newProofSet.getBatchId());
    setProofName(newProofSet.getProofName());
    setImpSmartId(newProofSet.getImpSmartId());
    setLastModified(newProofSet.getLastModified());
    // Copied even when null, so unlike the constructor this can clear the link.
    setImpFileProxyFk(newProofSet.getImpFileProxyFk());
    lock();
  }
  
  //
  // Properties
  //
  public String getId() { 
    return id;
  }
  
  public void setId(String newId) { 
    // Shared guard: on a locked snapshot every scalar setter throws RuntimeException.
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
  public String getBatchId() { 
    return batchId;
  }
  
  public void setBatchId(String newBatchId) { 
    if (locked()) {
      throw new RuntimeException("Operation not allowed");
    }
    this.batchId = newBatchId;
  }
  public String getProofName() { 
    return proofName;
  }
  
  public void setProofName(String newProofName) { 
    if (locked()) {
      throw new RuntimeException("Operation not allowed");
    }
    this.proofName = newProofName;
  }
  public String getImpSmartId() { 
    return impSmartId;
  }
  
  public void setImpSmartId(String newImpSmartId) { 
    if (locked()) {
      throw new RuntimeException("Operation not allowed");
    }
    this.impSmartId = newImpSmartId;
  }
  public Date getLastModified() { 
    return lastModified;
  }
  
  public void setLastModified(Date newLastModified) { 
    if (locked()) {
      throw new RuntimeException("Operation not allowed");
    }
    this.lastModified = newLastModified;
  }
  public String getImpFileProxyFk() { 
    return impFileProxyFk;
  }
  
  /**
   * No locked() check here, so the link id can change on a locked snapshot.
   */
  public void setImpFileProxyFk(String theNewImpFileProxyFk) { 
    this.impFileProxyFk = theNewImpFileProxyFk;
  }
  
  //
  // Inherited from java.lang.Object
  //
  public boolean equals(Object o) {
    // Equality and hashCode use id alone, so this object's id must be non-null.
    if ((o != null) && (o instanceof ProofSetValueObject)) {
      ProofSetValueObject proofSet = (ProofSetValueObject) o;
      return (getId().equals(proofSet.getId()));
    } else {
      return false;
    }
  }
  
  public int hashCode() {
    return getId().hashCode();
  }
  
  public String toString() {
    // The link is shown as its id and lastModified through Date.toString, so no model lookup
    // happens.
    StringBuffer buffer = new StringBuffer("ProofSet");
    buffer.append("{id=").append(getId());
    buffer.append(";jid=").append(getJid());
    buffer.append(";pid=").append(getPid());
    buffer.append(";batchId=").append(getBatchId());
    buffer.append(";proofName=").append(getProofName());
    buffer.append(";impSmartId=").append(getImpSmartId());
    buffer.append(";lastModified=").append(getLastModified());
    buffer.append(";ImpFileProxy=").append(getImpFileProxyFk());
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
        // Resolves each id as it is read; any failure surfaces as RuntimeException "model
        // inconsistency".
        return model.getProofSetElement((String)ids.next());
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
      return new ProofSetValueObject.Iterator(ids.iterator(), model);
    }
    
    public String getElementType() {
      return "ProofSet";
    }
    
    public ProofSetValueObject.Collection sort(java.util.Comparator c) {
      // The ValueObject cast below needs resolved elements in the copy; c orders those, then ids
      // replace them.
      java.util.Vector tmp = new java.util.Vector(this);
      java.util.Collections.sort(tmp,c);
      for (int i=0;i<tmp.size();i++) {
        tmp.set(i,((ValueObject)tmp.get(i)).getId());
      }
      return new ProofSetValueObject.Collection(tmp,model);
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
    static public ProofSetValueObject.Collection create(
	java.util.Collection values,
	java.util.Collection idCollection, 
	FastTrackContext model){
      
      // Prior contents of idCollection are lost; null values gives an empty collection, and any
      // element that is not a ProofSetValueObject throws ClassCastException.
      idCollection.clear();
      if (values != null) {
        java.util.Iterator i = values.iterator();
        while(i.hasNext()) {
          idCollection.add(((ProofSetValueObject)i.next()).getId());
        }
      }
      return new ProofSetValueObject.Collection(idCollection, model);
    }
  }
  
  //
  // Fields
  //
  private String id;
  private String jid;
  private String pid;
  private String batchId;
  private String proofName;
  private String impSmartId;
  private Date lastModified;
  /**
   * Id of the linked FileProxy; null means no link.
   */
  private String impFileProxyFk;
}
