/*
 * Holds a locked snapshot of one task comment copied from a TaskComment entity, and looks up its
 * two parents on demand through the inherited model. The constructor and updateData copy the
 * fields and then lock, after which the locked setters reject writes. Parent links are kept only
 * as id strings. setReferences and unsetReferences add or drop this comment's id under each
 * parent's id. The nested Collection and Iterator turn lists of comment ids into value objects
 * through the model.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Vector;

public class TaskCommentValueObject extends ValueObject implements TaskComment {

	// 
	// data
	// 

	private String id;
	private String jid;
	private String userId;
	private String text;
	private Date timeStamp;
	private float VPos;
	private float HPos;
	/**
	 * Parent ids rather than objects. A key is null when the source entity had no such parent; the
	 * matching getter then returns null and setReferences skips that parent.
	 */
	private String theTaskHistoryFk;
	private String theHistoryElementFk;

	// 
	// constructor
	// 

	public TaskCommentValueObject(TaskComment __p__) {
		setId(__p__.getId());
		setJid(__p__.getJid());
		setUserId(__p__.getUserId());
		setText(__p__.getText());
		setTimeStamp(__p__.getTimeStamp());
		setVPos(__p__.getVPos());
		setHPos(__p__.getHPos());
		// Only the parent's id is stored, and a missing parent leaves the key null.
		if (__p__.getTheTaskHistory() != null) setTheTaskHistoryFk(__p__.getTheTaskHistory().getId());
		if (__p__.getTheHistoryElement() != null) setTheHistoryElementFk(__p__.getTheHistoryElement().getId());
		// Locks only after every setter has run, because each lock-checking setter throws once
		// locked() is true.
		lock();
	}

	// 
	// context
	// 

	public TaskHistory getTheTaskHistory() {
		// Any failure in the model lookup is caught and returned as null, the same result as
		// having no parent, so callers cannot tell a dangling key from a missing link.
		if (getTheTaskHistoryFk() != null)
			try {
				return model.getTaskHistoryElement(getTheTaskHistoryFk());
			} catch (Exception ex) {
				return null;
			}
		else
			return null;
	}

	public TaskHistoryValueObject getTheTaskHistory_() {
		return (TaskHistoryValueObject) getTheTaskHistory();
	}

	/**
	 * Parents are fixed by the key copied at construction or by updateData; this setter always
	 * throws.
	 */
	public void setTheTaskHistory(TaskHistory newValue) {
		throw new RuntimeException("Operation not allowed");
	}

	public HistoryElement getTheHistoryElement() {
		if (getTheHistoryElementFk() != null)
			try {
				return model.getHistoryElementElement(getTheHistoryElementFk());
			} catch (Exception ex) {
				return null;
			}
		else
			return null;
	}

	public HistoryElementValueObject getTheHistoryElement_() {
		return (HistoryElementValueObject) getTheHistoryElement();
	}

	public void setTheHistoryElement(HistoryElement newValue) {
		throw new RuntimeException("Operation not allowed");
	}

	/**
	 * Drops this comment's id from each parent's relation and skips parents whose key is null. The
	 * relation names must stay identical to those in setReferences.
	 */
	public void unsetReferences() {
		if (getTheTaskHistoryFk() != null) model.unsetReference(getTheTaskHistoryFk(), "TheTaskHistory_TheTaskComment", getId());
		if (getTheHistoryElementFk() != null) model.unsetReference(getTheHistoryElementFk(), "TheHistoryElement_TheTaskComment", getId());
	}

	public void setReferences() {
		// Registers this comment under the parent's id with the same relation name that
		// TaskHistoryValueObject.getTheTaskComment passes to model.getReferences.
		if (getTheTaskHistoryFk() != null) model.setReference(getTheTaskHistoryFk(), "TheTaskHistory_TheTaskComment", getId());
		if (getTheHistoryElementFk() != null) model.setReference(getTheHistoryElementFk(), "TheHistoryElement_TheTaskComment", getId());
	}

	// 
	// data hiding
	// 

	public String getInfoElementType() {
		return "TaskComment";
	}

	public void updateData(ValueObject newValue) {
		// Unlocks first because the setters below throw while locked. The argument must be a
		// TaskCommentValueObject or the cast throws.
		unlock();
		TaskCommentValueObject __n = (TaskCommentValueObject) newValue;
		setId(__n.getId());
		setJid(__n.getJid());
		setUserId(__n.getUserId());
		setText(__n.getText());
		setTimeStamp(__n.getTimeStamp());
		setVPos(__n.getVPos());
		setHPos(__n.getHPos());
		// Unlike the constructor, the parent keys are copied as they are, so a null key on the new
		// value clears the link here.
		setTheTaskHistoryFk(__n.getTheTaskHistoryFk());
		setTheHistoryElementFk(__n.getTheHistoryElementFk());
		lock();
	}

	// 
	// getters & setters
	// 

	public String getId() {
		return id;
	}

	public void setId(String newValue) {
		if (locked()) throw new RuntimeException("Operation not allowed");
		this.id = newValue;
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String newValue) {
		if (locked()) throw new RuntimeException("Operation not allowed");
		this.jid = newValue;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String newValue) {
		if (locked()) throw new RuntimeException("Operation not allowed");
		this.userId = newValue;
	}

	public String getText() {
		return text;
	}

	public void setText(String newValue) {
		if (locked()) throw new RuntimeException("Operation not allowed");
		this.text = newValue;
	}

	public Date getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(Date newValue) {
		if (locked()) throw new RuntimeException("Operation not allowed");
		this.timeStamp = newValue;
	}

	public float getVPos() {
		return VPos;
	}

	public void setVPos(float newValue) {
		if (locked()) throw new RuntimeException("Operation not allowed");
		this.VPos = newValue;
	}

	public float getHPos() {
		return HPos;
	}

	public void setHPos(float newValue) {
		if (locked()) throw new RuntimeException("Operation not allowed");
		this.HPos = newValue;
	}

	public String getTheTaskHistoryFk() {
		return theTaskHistoryFk;
	}

	/**
	 * Has no lock check, unlike the other setters, so a key can be changed after construction.
	 */
	public void setTheTaskHistoryFk(String newValue) {
		this.theTaskHistoryFk = newValue;
	}

	public String getTheHistoryElementFk() {
		return theHistoryElementFk;
	}

	public void setTheHistoryElementFk(String newValue) {
		this.theHistoryElementFk = newValue;
	}

	// 
	// management of Collection
	// 

	public static class Collection extends ValueObject.Collection {
		public Collection(java.util.Collection ids_, FastTrackContext model_) {
			super(ids_, model_);
		}

		public java.util.Iterator iterator() {
			return new Iterator(ids.iterator(), model);
		}

		public String getElementType() {
			return "TaskComment";
		}

		/**
		 * Building the Vector runs this collection's iterator, so every id is resolved to a value
		 * object before the comparator sees it. The sorted objects are then swapped back to ids.
		 * For ids [c2, c1] where the comparator ranks c1 first, the result wraps [c1, c2].
		 */
		public Collection sort(Comparator comp) {
			Vector v = new Vector(this);
			Collections.sort(v, comp);
			for (int i = 0; i < v.size(); i++)
				v.set(i, ((ValueObject) v.get(i)).getId());
			return new Collection(v, model);
		}

		public static Collection create(java.util.Collection newCollection, java.util.Collection oldCollection, FastTrackContext model) {
			// Empties the caller's oldCollection and refills it with the ids of newCollection's
			// elements, which must all be TaskCommentValueObject. A null newCollection leaves it
			// empty.
			oldCollection.clear();
			if (newCollection != null)
				for (java.util.Iterator iter = newCollection.iterator(); iter.hasNext(); )
					oldCollection.add(((TaskCommentValueObject) iter.next()).getId());
			return new Collection(oldCollection, model);
		}
	}

	public static class Iterator extends ValueObject.Iterator {
		public Iterator(java.util.Iterator ids_, FastTrackContext model_) {
			super(ids_, model_);
		}

		public Object next() {
			try {
				// Any failure, including NoSuchElementException from an exhausted id iterator, is
				// rethrown as a RuntimeException labelled model inconsistency.
				return model.getTaskCommentElement((String) ids.next());
			} catch (Exception ex) {
				throw new RuntimeException("model inconsistency", ex);
			}
		}
	}

	// 
	// misc
	// 

	public boolean equals(Object __o__) {
		if (__o__ == null || !(__o__ instanceof TaskCommentValueObject)) return false;
		TaskCommentValueObject __comp__ = (TaskCommentValueObject) __o__;
		// Identity is the id alone, so two snapshots with different text but the same id are
		// equal. A null id makes this throw NullPointerException.
		return getId().equals(__comp__.getId());
	}

	public int hashCode() {
		return getId().hashCode();
	}

	public String toString() {
		// Prints the parent keys without resolving them, so it makes no model lookups.
		return "TaskComment{" +
				"id=" + getId() + ";" +
				"jid=" + getJid() + ";" +
				"userId=" + getUserId() + ";" +
				"text=" + getText() + ";" +
				"timeStamp=" + getTimeStamp() + ";" +
				"VPos=" + getVPos() + ";" +
				"HPos=" + getHPos() + ";" +
				"TheTaskHistory=" + getTheTaskHistoryFk() + ";" +
				"TheHistoryElement=" + getTheHistoryElementFk() + ";" +
				"}";
	}
}
