/*
 * Holds a locked snapshot of a job parameter's id, job id, name and raw byte value, copied from
 * any JobParameter. Setters work only while unlocked, so the constructor and updateData unlock,
 * copy and lock again. Collection stores ids, and its Iterator turns each id back into an element
 * through the shared FastTrackContext model on every next call.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class JobParameterValueObject extends ValueObject implements JobParameter {

  public JobParameterValueObject(JobParameter jobParameter) {
    setId(jobParameter.getId());
    setJid(jobParameter.getJid());

    setName(jobParameter.getName());
    setValue(jobParameter.getValue());

    // Locking last makes any later setter call throw until something unlocks the object, as
    // updateData does.
    lock();
  }

  public void unsetReferences() {}

  public void setReferences() {}

  public String getInfoElementType() { return "JobParameter"; }

  /**
   * vo must be a JobParameterValueObject or the cast throws ClassCastException; the unlock must
   * come first because each setter throws while locked.
   */
  public void updateData(ValueObject vo) {
    unlock();
    JobParameterValueObject jobParameterValueObject = (JobParameterValueObject) vo;
    setId(jobParameterValueObject.getId());
    setJid(jobParameterValueObject.getJid());

    setName(jobParameterValueObject.getName());
    setValue(jobParameterValueObject.getValue());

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

  private String name;
  public String getName() { return name; }
  public void setName(String name) {
    if (locked())
      throw new RuntimeException("Operation not allowed");

    this.name = name;
  }

  private byte[] value;
  public byte[] getValue() { return value; }
  public void setValue(byte[] value) {
    if (locked())
      throw new RuntimeException("Operation not allowed");

    this.value = value;
  }

  /**
   * Equality and hash use the id alone, so copies with the same id but different values are equal;
   * a null id throws NullPointerException here and in hashCode.
   */
  public boolean equals(Object o) {
    if (o == null)
      return false;
    if (!(o instanceof JobParameterValueObject))
      return false;

    JobParameterValueObject that = (JobParameterValueObject) o;
    return this.getId().equals(that.getId());
  }

  public int hashCode() {
    return this.getId().hashCode();
  }

  public String toString() {
    return   "JobParameter{"
           + "id=" + getId()
           + ";jid=" + getJid()
           + ";name=" + getName()
           + ";value=" + getValue()
           + ";}";
  }

  public static class Collection extends ValueObject.Collection {
    public Collection(java.util.Collection c, FastTrackContext model) {
      super(c, model);
    }

    public java.util.Iterator iterator() {
      return new JobParameterValueObject.Iterator(ids.iterator(), model);
    }

    public String getElementType() { return "JobParameter"; }
    
    /**
     * Copying this into a Vector runs the iterator, so the comparator sees resolved elements; each
     * is then replaced by its id to build the new collection. For stored ids [b, a], where c
     * orders a before b, the result holds [a, b].
     */
    public JobParameterValueObject.Collection sort(Comparator c) {
      Vector vRet = new Vector(this);
      Collections.sort(vRet, c);
      for (int i = 0; i < vRet.size(); ++i)
        vRet.set(i, ((ValueObject) vRet.get(i)).getId());
      return new JobParameterValueObject.Collection(vRet, model);
    }

    /**
     * oldData is cleared and refilled with the ids of newData's elements, so the caller's
     * collection changes; a null newData gives an empty collection.
     */
    public static JobParameterValueObject.Collection create(java.util.Collection newData, java.util.Collection oldData, FastTrackContext model) {
      oldData.clear();
      if (newData != null) {
        for (java.util.Iterator it = newData.iterator(); it.hasNext();) {
          JobParameterValueObject jobParameterVoObj = (JobParameterValueObject) it.next();
          oldData.add(jobParameterVoObj.getId());
        }
      }
      Collection jobParameterVoColl = new JobParameterValueObject.Collection(oldData, model);

      return jobParameterVoColl;
    }
  }

  public static class Iterator extends ValueObject.Iterator {
    public Iterator(java.util.Iterator it, FastTrackContext model) {
      super(it, model);
    }
    public Object next() {
      try {
        // An id the model cannot resolve, or any other lookup failure, becomes an unchecked
        // model-inconsistency error rather than a skipped entry.
        return model.getJobParameterElement((String) ids.next());
      }
      catch (Exception e) {
        throw new RuntimeException("model inconsistency", e);
      }
    }
  }
}
