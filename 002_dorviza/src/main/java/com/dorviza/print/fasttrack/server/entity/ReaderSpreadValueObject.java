/*
 * Holds a locked, read-only snapshot of a ReaderSpread. The constructor copies the plain fields
 * and the book's id from any ReaderSpread, then locks the object so the guarded setters throw.
 * Related objects are not stored. The book is resolved by its foreign key through the inherited
 * model on each call, and page slots come from the model's reference list for this id.
 * setReferences and unsetReferences add and drop this spread's id in the book's back-reference
 * list, and the nested Collection and Iterator carry ids that become ReaderSpreads as they are
 * iterated.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class ReaderSpreadValueObject extends ValueObject implements ReaderSpread {
	private String id;
	private String jid;
	private int spreadNumber;
	private int beginIndex;
	/**
	 * Holds only the book's id; it stays null when the source had no book, and getTheBook then
	 * returns null.
	 */
	private String theBookFk;
	
	public ReaderSpreadValueObject(ReaderSpread e) {
		super();

		this.setId(e.getId());
		this.setJid(e.getJid());
		this.setSpreadNumber(e.getSpreadNumber());
		this.setBeginIndex(e.getBeginIndex());
		if (e.getTheBook() != null) {
			this.setTheBookFk(e.getTheBook().getId());
		}
		// Locking comes last so the guarded setters above can run during construction; after this
		// they throw.
		this.lock();
	}
	
	/**
	 * Resolves the book through the model on every call. Null means no foreign key; a lookup that
	 * throws is raised as an unchecked "model inconsistency" error.
	 */
	public Book getTheBook() {
		if (this.getTheBookFk() != null){
			try {
				return model.getBookElement(this.getTheBookFk());
			} catch (Exception e) {
				throw new RuntimeException("model inconsistency", e);
			}
		} else {
			return null;
		}
	}

	/**
	 * Casts getTheBook's result, so a Book from the model that is not a BookValueObject raises
	 * ClassCastException.
	 */
	public BookValueObject getTheBook_() {
		return (BookValueObject)this.getTheBook();
	}
	
	/**
	 * Relations cannot be set on the snapshot; the book link changes only through setTheBookFk or
	 * updateData.
	 */
	public void setTheBook(Book arg) {
		throw new RuntimeException("Operation not allowed");
	}
		
	/**
	 * Builds a fresh collection on every call from the ids the model lists under this spread's id
	 * for the page-slot relation, so it reflects the model at call time.
	 */
	public java.util.Collection getThePageSlot() {
		return new PageSlotValueObject.Collection(model.getReferences(this.getId(),"TheReaderSpread_ThePageSlot"), model);
	}

	public PageSlotValueObject.Collection getThePageSlot_() {
		return (PageSlotValueObject.Collection)this.getThePageSlot();
	}

	public void setThePageSlot(java.util.Collection arg) {
		throw new RuntimeException("Operation not allowed");
	}
	
	
	/**
	 * Removes this spread's id from the book's back-reference list using the current theBookFk, so
	 * call it before that key changes or the old book keeps the entry.
	 */
	public void unsetReferences(){
		if (this.getTheBookFk() != null){
			model.unsetReference(this.getTheBookFk(), "TheBook_TheReaderSpread", this.getId());
		}
	}
	
	/**
	 * Uses the same relation key as unsetReferences, so the two undo each other; a null key
	 * registers nothing.
	 */
	public void setReferences() {
		if (this.getTheBookFk() != null){
			model.setReference(this.getTheBookFk(), "TheBook_TheReaderSpread", this.getId());
		}
	}
	
	
  public String getInfoElementType() {
    return "ReaderSpread";
  }
  /**
   * Overwrites every field, id included, from a delta of the same class, and unlocks only for the
   * copy; any other ValueObject type fails the cast.
   */
  public void updateData(ValueObject vo) {
    this.unlock();
    ReaderSpreadValueObject delta = (ReaderSpreadValueObject)vo;
    this.setId(delta.getId());
    this.setJid(delta.getJid());
    this.setSpreadNumber(delta.getSpreadNumber());
    this.setBeginIndex(delta.getBeginIndex());
    this.setTheBookFk(delta.getTheBookFk());
    this.lock();
  }


    public String getId() {
          return id;
    }
    public void setId(String arg) {
    if (this.locked()) {throw new RuntimeException("Operation not allowed");}
          this.id = arg;
    }
    public String getJid() {
          return jid;
    }
    public void setJid(String arg) {
    if (this.locked()) {throw new RuntimeException("Operation not allowed");}
          this.jid = arg;
    }
    public int getSpreadNumber() {
          return spreadNumber;
    }
    public void setSpreadNumber(int arg) {
    if (this.locked()) {throw new RuntimeException("Operation not allowed");}
          this.spreadNumber = arg;
    }
    public int getBeginIndex() {
          return beginIndex;
    }
    public void setBeginIndex(int arg) {
    if (this.locked()) {throw new RuntimeException("Operation not allowed");}
          this.beginIndex = arg;
    }

    public String getTheBookFk() {
          return theBookFk;
    }
    /**
     * Unlike the other setters, this one skips the lock check, so the foreign key stays writable
     * on a locked object.
     */
    public void setTheBookFk(String arg) {
          this.theBookFk = arg;
    }

	/**
	 * Equality and hash use the id alone, so snapshots with the same id but different fields are
	 * equal; both need a non-null id.
	 */
	public boolean equals(Object other) {
		if (other == null || !(other instanceof ReaderSpreadValueObject)) {
			return false;
		}
		ReaderSpreadValueObject v = (ReaderSpreadValueObject)other;
		return this.getId().equals(v.getId());
	}
	public int hashCode() {
		return this.getId().hashCode();		
	}
	/**
	 * Prints the book's foreign key instead of resolving it, so no model lookup happens.
	 */
	public String toString() {
		return 	"ReaderSpread{"+
				"id="+this.getId()+
				";jid="+this.getJid()+
				";spreadNumber="+this.getSpreadNumber()+
				";beginIndex="+this.getBeginIndex()+
				";TheBook="+this.getTheBookFk()+
				";}";
	}

	public static class Collection 
		extends ValueObject.Collection {

		public Collection(java.util.Collection idSet, FastTrackContext model) {
			super(idSet, model);
		}

		public java.util.Iterator iterator() {
			return new ReaderSpreadValueObject.Iterator(ids.iterator(), model);
		}

  public String getElementType() {
    return "ReaderSpread";
  }

  /**
   * Sorts the elements, then swaps each one back to its id so the result is again an id
   * collection. For example, spreads a and b with spreadNumbers 2 and 1, sorted by spreadNumber,
   * give ids b, a.
   */
  public ReaderSpreadValueObject.Collection sort(Comparator comparator) {
    Vector v = new Vector(this);
    Collections.sort(v, comparator);

    for (int i=0; i<v.size(); i++)
      v.set(i, ((ValueObject)v.get(i)).getId());
            
    return new ReaderSpreadValueObject.Collection(v, model);  
  }

		/**
		 * Clears the caller's idSet, refills it with the ids of data and wraps that same set; null
		 * data gives an empty collection, and duplicates follow idSet's own rules.
		 */
		public static ReaderSpreadValueObject.Collection create(java.util.Collection data, java.util.Collection idSet, FastTrackContext model) {
			idSet.clear();
    if (data != null)
      for (java.util.Iterator i = data.iterator(); i.hasNext(); )
        idSet.add(((ReaderSpreadValueObject)i.next()).getId());
			return new ReaderSpreadValueObject.Collection(idSet, model);
		}

	}

	public static class Iterator 
		extends ValueObject.Iterator {

		public Iterator(java.util.Iterator it, FastTrackContext model) {
			super(it, model);
		}

		/**
		 * Lookup failures are raised as unchecked "model inconsistency" errors, as in getTheBook.
		 */
		public Object next() {
			// Calling next past the end also lands in the catch, so running out of ids surfaces as
			// a model inconsistency and not as NoSuchElementException.
			try {
				return model.getReaderSpreadElement((String)ids.next());
			} catch (Exception e) {
				throw new RuntimeException("model inconsistency", e);
			}
		}

	}

}
