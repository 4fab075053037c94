/*
 * Detached copy of a BarCode entity that is read-only after construction. The constructor copies
 * every property and then locks. Setters throw while the object is locked. updateData unlocks,
 * copies from another instance and locks again. The nested Collection holds only ids and resolves
 * each one through the FastTrackContext model while iterating. Equality and hashing depend on the
 * id alone.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

public class BarCodeValueObject extends ValueObject implements BarCode
{
  private String id;
  private String jid;
  private String typeOfBarcode;
  private String content2;
  private String barWidthReduction;
  private String ratio;
  private String narrowBar;
  private String lightMarginIndicator;
  private String magnification;

  /**
   * The properties are copied through the setters before lock() runs, because each setter throws
   * once the object is locked.
   */
  public BarCodeValueObject(BarCode pr)
  {
    setId(pr.getId());
    setJid(pr.getJid());
    setTypeOfBarcode(pr.getTypeOfBarcode());
    setContent2(pr.getContent2());
    setBarWidthReduction(pr.getBarWidthReduction());
    setRatio(pr.getRatio());
    setNarrowBar(pr.getNarrowBar());
    setLightMarginIndicator(pr.getLightMarginIndicator());
    setMagnification(pr.getMagnification());
    lock();
  }

  /**
   * BarCode has no relations, so unsetReferences and setReferences have nothing to register with
   * the model.
   */
  public void unsetReferences()
  {
  }

  public void setReferences()
  {
  }

  public String getInfoElementType() { return "BarCode"; }

  /**
   * Replaces every property, including the id, with the other object's values, so afterwards this
   * object equals other. The argument must be a BarCodeValueObject, or the cast throws
   * ClassCastException.
   */
  public void updateData(ValueObject other)
  {
    unlock();
    BarCodeValueObject otherVO=(BarCodeValueObject)other;
    setId(otherVO.getId());
    setJid(otherVO.getJid());
    setTypeOfBarcode(otherVO.getTypeOfBarcode());
    setContent2(otherVO.getContent2());
    setBarWidthReduction(otherVO.getBarWidthReduction());
    setRatio(otherVO.getRatio());
    setNarrowBar(otherVO.getNarrowBar());
    setLightMarginIndicator(otherVO.getLightMarginIndicator());
    setMagnification(otherVO.getMagnification());
    lock();
  }

  public String getId()
  {
    return id;
  }

  public void setId(String newVal)
  {
    // Every setter uses this guard, so values change only inside the constructor or updateData.
    if(locked())
      throw new RuntimeException("Operation not allowed");
    id=newVal;
  }

  public String getJid()
  {
    return jid;
  }

  public void setJid(String newVal)
  {
    if(locked())
      throw new RuntimeException("Operation not allowed");
    jid=newVal;
  }

  public String getTypeOfBarcode()
  {
    return typeOfBarcode;
  }

  public void setTypeOfBarcode(String newVal)
  {
    if(locked())
      throw new RuntimeException("Operation not allowed");
    typeOfBarcode=newVal;
  }

  public String getContent2()
  {
    return content2;
  }

  public void setContent2(String newVal)
  {
    if(locked())
      throw new RuntimeException("Operation not allowed");
    content2=newVal;
  }

  public String getBarWidthReduction()
  {
    return barWidthReduction;
  }

  public void setBarWidthReduction(String newVal)
  {
    if(locked())
      throw new RuntimeException("Operation not allowed");
    barWidthReduction=newVal;
  }

  public String getRatio()
  {
    return ratio;
  }

  public void setRatio(String newVal)
  {
    if(locked())
      throw new RuntimeException("Operation not allowed");
    ratio=newVal;
  }

  public String getNarrowBar()
  {
    return narrowBar;
  }

  public void setNarrowBar(String newVal)
  {
    if(locked())
      throw new RuntimeException("Operation not allowed");
    narrowBar=newVal;
  }

  public String getLightMarginIndicator()
  {
    return lightMarginIndicator;
  }

  public void setLightMarginIndicator(String newVal)
  {
    if(locked())
      throw new RuntimeException("Operation not allowed");
    lightMarginIndicator=newVal;
  }

  public String getMagnification()
  {
    return magnification;
  }

  public void setMagnification(String newVal)
  {
    if(locked())
      throw new RuntimeException("Operation not allowed");
    magnification=newVal;
  }

  /**
   * Two value objects with the same id but different field values compare equal. hashCode uses the
   * same id, so equal objects hash alike.
   */
  public boolean equals(Object obj)
  {
    if(obj==null || !(obj instanceof BarCodeValueObject))
      return false;

    BarCodeValueObject vo=(BarCodeValueObject)obj;
    return getId().equals(vo.getId());
  }

  public int hashCode()
  {
    return getId().hashCode();
  }

  public String toString()
  {
    return new StringBuilder("BarCode")
      .append("{")
      .append("id=").append(getId())
      .append(";jid=").append(getJid())
      .append(";typeOfBarcode=").append(getTypeOfBarcode())
      .append(";content2=").append(getContent2())
      .append(";barWidthReduction=").append(getBarWidthReduction())
      .append(";ratio=").append(getRatio())
      .append(";narrowBar=").append(getNarrowBar())
      .append(";lightMarginIndicator=").append(getLightMarginIndicator())
      .append(";magnification=").append(getMagnification())
      .append(";}")
      .toString();
  }

  /**
   * Stores element ids, not value objects. The iterator turns each id into the model's BarCode
   * element.
   */
  public static class Collection extends ValueObject.Collection
  {
    public Collection(java.util.Collection ids, FastTrackContext model) { super(ids, model); }
    public Iterator iterator()
    {
      return new Iterator(ids.iterator(), model);
    }
    public String getElementType() { return "BarCode"; }
    /**
     * new Vector(this) walks the iterator, so each id is resolved to its element before sorting.
     * The loop then maps the sorted elements back to ids. For example, ids [b, a] with a
     * comparator on id are fetched, sorted as a, b, and returned as ids [a, b] with the same
     * model.
     */
    public Collection sort(java.util.Comparator c)
    {
      java.util.List        l=new java.util.Vector(this);
      java.util.Collections.sort(l, c);
      for (int i=0; i<l.size(); i++)
        l.set(i, ((ValueObject)l.get(i)).getId());
      return new Collection(l, this.model);
    }
    /**
     * Clears the caller's ids collection and refills it with each data element's id, in iteration
     * order. That collection becomes the new Collection's storage. Null data yields an empty
     * collection.
     */
    public static Collection create(java.util.Collection data, java.util.Collection ids, FastTrackContext model)
    {
      ids.clear();
      if (data!=null)
      {
        for(java.util.Iterator i=data.iterator(); i.hasNext(); )
        {
          BarCodeValueObject newElem=(BarCodeValueObject)i.next();
          ids.add(newElem.getId());
        }
      }
      return new Collection(ids, model);
    }
  }

    public static class Iterator extends ValueObject.Iterator
    {
        public Iterator(java.util.Iterator id, FastTrackContext model) { super(id, model);}

        public Object
        next()
        {
            // Any exception raised while resolving an id is rethrown as an unchecked
            // RuntimeException with the cause attached.
            try { return model.getBarCodeElement((String)ids.next()); }
                catch(Exception ex) { throw new RuntimeException("model inconsistency", ex); }
        }
    }}
