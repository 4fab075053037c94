/*
 * Read-only copy of a Book entity. It keeps its imposition as a foreign-key id and leaves its
 * reader spreads to the FastTrackContext model's reference lists. The constructor and updateData
 * copy every property and then lock, so the plain setters throw afterwards. The relation getters
 * resolve ids through the model on each call, and the relation setters always throw. setReferences
 * and unsetReferences add or remove this book's id in the imposition's "TheImposition_TheBook"
 * list. The nested Collection and Iterator hold ids and fetch Book elements from the model while
 * iterating.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

public class BookValueObject extends ValueObject implements Book
{
  private String id;
  private String jid;
  private String bookName;
  private String comment;
  private double vTrim;
  private double hTrim;
  private int impositionIndex;
  private String pageAssignmentRegExp;
  private Integer pageAssignmentOffset;
  /**
   * Id of the related Imposition, or null when there is none. The relation getter and both
   * reference methods key off this value.
   */
  private String theImpositionFk;

  /**
   * The foreign key is set only when the source has an imposition; otherwise it stays null.
   */
  public BookValueObject(Book pr)
  {
    setId(pr.getId());
    setJid(pr.getJid());
    setBookName(pr.getBookName());
    setComment(pr.getComment());
    setVTrim(pr.getVTrim());
    setHTrim(pr.getHTrim());
    setImpositionIndex(pr.getImpositionIndex());
    setPageAssignmentRegExp(pr.getPageAssignmentRegExp());
    setPageAssignmentOffset(pr.getPageAssignmentOffset());
    if (pr.getTheImposition() != null)
    {
      setTheImpositionFk(pr.getTheImposition().getId());
    }
    lock();
  }

  /**
   * Builds a new id collection on every call from the model's "TheBook_TheReaderSpread" references
   * for this book's id, so each call queries the model again.
   */
  public java.util.Collection getTheReaderSpread() {
    return new ReaderSpreadValueObject.Collection(model.getReferences(getId(), "TheBook_TheReaderSpread"), model);
  }
  public ReaderSpreadValueObject.Collection getTheReaderSpread_()
  {
    return (ReaderSpreadValueObject.Collection)getTheReaderSpread();
  }
  /**
   * Relations cannot be assigned through the value object; both relation setters always throw.
   */
  public void setTheReaderSpread(java.util.Collection value)
  {
    throw new RuntimeException("Operation not allowed");
  }

  /**
   * Any exception from the model lookup is swallowed and returned as null. A key the model cannot
   * resolve therefore looks the same as having no imposition.
   */
  public Imposition getTheImposition()
  {
    if (getTheImpositionFk()!=null)
    {
      try
      {
        return (model.getImpositionElement(getTheImpositionFk()));
      }
      catch (Exception ex)
      {
        return null;
      }
    }
    else
    return null;
  }
  public ImpositionValueObject getTheImposition_()
  {
    return (ImpositionValueObject)getTheImposition();
  }
  public void setTheImposition(Imposition value)
  {
    throw new RuntimeException("Operation not allowed");
  }

  /**
   * Removes this book's id from the imposition's list in the model and does nothing when the key
   * is null. setReferences below does the matching add.
   */
  public void unsetReferences()
  {
    if (getTheImpositionFk()!=null)
    {
      model.unsetReference(getTheImpositionFk(), "TheImposition_TheBook", getId());
    }
  }

  public void setReferences()
  {
    if (getTheImpositionFk()!=null)
    {
      model.setReference(getTheImpositionFk(), "TheImposition_TheBook", getId());
    }
  }

  public String getInfoElementType() { return "Book"; }

  /**
   * Also copies the imposition key, so the relation follows the other object. The model's reverse
   * list is not touched here; only unsetReferences and setReferences change it.
   */
  public void updateData(ValueObject other)
  {
    unlock();
    BookValueObject otherVO=(BookValueObject)other;
    setId(otherVO.getId());
    setJid(otherVO.getJid());
    setBookName(otherVO.getBookName());
    setComment(otherVO.getComment());
    setVTrim(otherVO.getVTrim());
    setHTrim(otherVO.getHTrim());
    setImpositionIndex(otherVO.getImpositionIndex());
    setPageAssignmentRegExp(otherVO.getPageAssignmentRegExp());
    setPageAssignmentOffset(otherVO.getPageAssignmentOffset());
    setTheImpositionFk(otherVO.getTheImpositionFk());
    lock();
  }

  public String getId()
  {
    return id;
  }

  public void setId(String newVal)
  {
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

  public String getBookName()
  {
    return bookName;
  }

  public void setBookName(String newVal)
  {
    if(locked())
      throw new RuntimeException("Operation not allowed");
    bookName=newVal;
  }

  public String getComment()
  {
    return comment;
  }

  public void setComment(String newVal)
  {
    if(locked())
      throw new RuntimeException("Operation not allowed");
    comment=newVal;
  }

  public double getVTrim()
  {
    return vTrim;
  }

  public void setVTrim(double newVal)
  {
    if(locked())
      throw new RuntimeException("Operation not allowed");
    vTrim=newVal;
  }

  public double getHTrim()
  {
    return hTrim;
  }

  public void setHTrim(double newVal)
  {
    if(locked())
      throw new RuntimeException("Operation not allowed");
    hTrim=newVal;
  }

  public int getImpositionIndex()
  {
    return impositionIndex;
  }

  public void setImpositionIndex(int newVal)
  {
    if(locked())
      throw new RuntimeException("Operation not allowed");
    impositionIndex=newVal;
  }

  public String getPageAssignmentRegExp()
  {
    return pageAssignmentRegExp;
  }

  public void setPageAssignmentRegExp(String newVal)
  {
    if(locked())
      throw new RuntimeException("Operation not allowed");
    pageAssignmentRegExp=newVal;
  }

  public Integer getPageAssignmentOffset()
  {
    return pageAssignmentOffset;
  }

  public void setPageAssignmentOffset(Integer newVal)
  {
    if(locked())
      throw new RuntimeException("Operation not allowed");
    pageAssignmentOffset=newVal;
  }

  public String getTheImpositionFk()
  {
    return theImpositionFk;
  }

  /**
   * This setter has no lock check, so the key can change even while the object is locked.
   */
  public void setTheImpositionFk(String newVal)
  {
    theImpositionFk=newVal;
  }

  /**
   * Equality and hashCode depend on the id only.
   */
  public boolean equals(Object obj)
  {
    if(obj==null || !(obj instanceof BookValueObject))
      return false;

    BookValueObject vo=(BookValueObject)obj;
    return getId().equals(vo.getId());
  }

  public int hashCode()
  {
    return getId().hashCode();
  }

  /**
   * Prints the raw imposition key under "TheImposition" instead of resolving the element, so no
   * model call is made.
   */
  public String toString()
  {
    return new StringBuilder("Book")
      .append("{")
      .append("id=").append(getId())
      .append(";jid=").append(getJid())
      .append(";bookName=").append(getBookName())
      .append(";comment=").append(getComment())
      .append(";vTrim=").append(getVTrim())
      .append(";hTrim=").append(getHTrim())
      .append(";impositionIndex=").append(getImpositionIndex())
      .append(";pageAssignmentRegExp=").append(getPageAssignmentRegExp())
      .append(";pageAssignmentOffset=").append(getPageAssignmentOffset())
      .append(";TheImposition=").append(getTheImpositionFk())
      .append(";}")
      .toString();
  }

  public static class Collection extends ValueObject.Collection
  {
    public Collection(java.util.Collection ids, FastTrackContext model) { super(ids, model); }
    public Iterator iterator()
    {
      return new Iterator(ids.iterator(), model);
    }
    public String getElementType() { return "Book"; }
    /**
     * Resolves each id to its Book through the iterator, sorts the Books with the comparator, then
     * maps them back to ids in the new order. For example, ids [b, a] sorted by id become [a, b].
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
     * Clears the caller's ids collection and refills it with each data element's id, using it as
     * the new Collection's storage. Null data gives an empty collection.
     */
    public static Collection create(java.util.Collection data, java.util.Collection ids, FastTrackContext model)
    {
      ids.clear();
      if (data!=null)
      {
        for(java.util.Iterator i=data.iterator(); i.hasNext(); )
        {
          BookValueObject newElem=(BookValueObject)i.next();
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
            // A failure to resolve an id surfaces as an unchecked RuntimeException that carries
            // the cause.
            try { return model.getBookElement((String)ids.next()); }
                catch(Exception ex) { throw new RuntimeException("model inconsistency", ex); }
        }
    }}
