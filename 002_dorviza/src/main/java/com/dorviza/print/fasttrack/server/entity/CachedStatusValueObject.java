package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Date;
import java.util.Vector;

/**
 * ValueObject for Cached status value
 * 
 * 
 */
public class CachedStatusValueObject extends ValueObject implements CachedStatus{

	/* attributes */
	private String id;

	private String jid;

	private int status;

	private Date date;

	private String comment;

	private String taskId;

	private boolean valid;

	private String userId;

	/**
	 * Copies every field from the source through the setters, which accept writes only while
	 * unlocked. lock() must stay last: after it, every setter throws RuntimeException, so the
	 * snapshot is read-only.
	 */
	public CachedStatusValueObject(CachedStatus cachedStatus) {
		setId(cachedStatus.getId());
		setJid(cachedStatus.getJid());
		setStatus(cachedStatus.getStatus());
		setDate(cachedStatus.getDate());
		setComment(cachedStatus.getComment());
		setTaskId(cachedStatus.getTaskId());
		setValid(cachedStatus.getValid());
		setUserId(cachedStatus.getUserId());
		lock();
	}

	/**
	 * This type holds no association keys, so there is nothing to register with or remove from the
	 * model.
	 */
	public void unsetReferences() {
	}

	public void setReferences() {
	}

	/**
	 * Same type name that Collection.getElementType returns.
	 */
	public String getInfoElementType() {
		return "CachedStatus";
	}

	/**
	 * The only way to change a locked instance. It unlocks, overwrites all fields from o, and
	 * locks again. o must be a CachedStatusValueObject, or the cast throws ClassCastException.
	 */
	public void updateData(ValueObject o) {
		unlock();
		CachedStatusValueObject co = (CachedStatusValueObject) o;
		setId(co.getId());
		setJid(co.getJid());
		setStatus(co.getStatus());
		setDate(co.getDate());
		setComment(co.getComment());
		setTaskId(co.getTaskId());
		setValid(co.getValid());
		setUserId(co.getUserId());
		lock();
	}

	/** Getter for id.
	 *
	 *
	 * @return String
	 */
	public String getId() {
		return id;
	}

	/** Setter for id.
	 *
	 *
	 * @param id id to set
	 */
	public void setId(String id) {
		// Every setter has this guard, so writes succeed only inside the constructor or
		// updateData.
		if (locked()) {
			throw new RuntimeException("Operation not allowed");
		}
		this.id = id;
	}
	/** Getter for jid.
	 *
	 *
	 * @return String
	 */
	public String getJid() {
		return jid;
	}

	/** Setter for jid.
	 *
	 *
	 * @param jid jid to set
	 */
	public void setJid(String jid) {
		if (locked()) {
			throw new RuntimeException("Operation not allowed");
		}
		this.jid = jid;
	}
	/** Getter for status.
	 *
	 *
	 * @return int
	 */
	public int getStatus() {
		return status;
	}

	/** Setter for status.
	 *
	 *
	 * @param status status to set
	 */
	public void setStatus(int status) {
		if (locked()) {
			throw new RuntimeException("Operation not allowed");
		}
		this.status = status;
	}
	/** Getter for date.
	 *
	 *
	 * @return Date
	 */
	public Date getDate() {
		return date;
	}

	/** Setter for date.
	 *
	 *
	 * @param date date to set
	 */
	public void setDate(Date date) {
		if (locked()) {
			throw new RuntimeException("Operation not allowed");
		}
		this.date = date;
	}
	/** Getter for comment.
	 *
	 *
	 * @return String
	 */
	public String getComment() {
		return comment;
	}

	/** Setter for comment.
	 *
	 *
	 * @param comment comment to set
	 */
	public void setComment(String comment) {
		if (locked()) {
			throw new RuntimeException("Operation not allowed");
		}
		this.comment = comment;
	}
	/** Getter for taskId.
	 *
	 *
	 * @return String
	 */
	public String getTaskId() {
		return taskId;
	}

	/** Setter for taskId.
	 *
	 *
	 * @param taskId taskId to set
	 */
	public void setTaskId(String taskId) {
		if (locked()) {
			throw new RuntimeException("Operation not allowed");
		}
		this.taskId = taskId;
	}
	/** Getter for valid.
	 *
	 *
	 * @return boolean
	 */
	public boolean getValid() {
		return valid;
	}

	/** Setter for valid.
	 *
	 *
	 * @param valid valid to set
	 */
	public void setValid(boolean valid) {
		if (locked()) {
			throw new RuntimeException("Operation not allowed");
		}
		this.valid = valid;
	}
	/** Getter for userId.
	 *
	 *
	 * @return String
	 */
	public String getUserId() {
		return userId;
	}

	/** Setter for userId.
	 *
	 *
	 * @param userId userId to set
	 */
	public void setUserId(String userId) {
		if (locked()) {
			throw new RuntimeException("Operation not allowed");
		}
		this.userId = userId;
	}

	/**
	 * check for equality
	 *
	 * @return boolean
	 */
	public boolean equals(Object other) {
		// Equality and hashCode use id alone. Two snapshots of the same id are equal even if
		// status, date or comment differ, so a newer snapshot replaces an older one in sets and
		// maps.
		if ((other == null) || !(other instanceof CachedStatusValueObject)) return false;
		CachedStatusValueObject oo = (CachedStatusValueObject) other;
		return (getId().equals(oo.getId()));
	}

	/**
	 * compute hashcode value
	 *
	 * @return int
	 */
	public int hashCode() {
		return getId().hashCode();
	}

	/**
	 * string representation
	 *
	 * @return String
	 */
	public String toString() {
		// Prints every field, with null fields shown as "null".
		StringBuffer sb = new StringBuffer();
		sb.append("CachedStatus{");
		sb.append("id=").append(getId()).append(";");
		sb.append("jid=").append(getJid()).append(";");
		sb.append("status=").append(getStatus()).append(";");
		sb.append("date=").append(getDate()).append(";");
		sb.append("comment=").append(getComment()).append(";");
		sb.append("taskId=").append(getTaskId()).append(";");
		sb.append("valid=").append(getValid()).append(";");
		sb.append("userId=").append(getUserId()).append(";");
		sb.append("}");
		return sb.toString();
	}

	/**
	 * collection class for ValueObject class CachedStatusValueObject.
	 */
	public static class Collection extends com.dorviza.print.fasttrack.server.entity.ValueObject.Collection {

		/**
		 * Holds ids only. Elements become value objects through the model when they are iterated.
		 */
		public Collection(java.util.Collection ids, FastTrackContext model) {
			super(ids, model);
		}

		/**
		 * Each next() on this iterator looks up one id in the model.
		 */
		public java.util.Iterator iterator() {
			return new Iterator(ids.iterator(), model);
		}

		public String getElementType() {
			return "CachedStatus";
		}

		/**
		 * new Vector(this) iterates this collection, so cmp compares resolved value objects, not
		 * ids. The loop then turns each sorted object back into its id. For example, ids [b, a]
		 * resolve to objects, sort to [A, B], and come back as ids [a, b].
		 */
		public Collection sort(java.util.Comparator cmp) {
			Vector ids = new Vector(this);
			java.util.Collections.sort(ids, cmp);
			for (int i = 0; i < ids.size(); i++) {
				ids.set(i, ((ValueObject) ids.get(i)).getId());
			}
			return new Collection(ids, model);
		}

		/**
		 * Clears ids and refills it with the ids of c, in c's iteration order, then builds the
		 * collection from ids. A null c gives an empty collection. Every element of c must be a
		 * CachedStatusValueObject, or the cast throws ClassCastException.
		 */
		public static Collection create(java.util.Collection c, java.util.Collection ids, FastTrackContext model) {
			ids.clear();
			if (c != null) {
				for (java.util.Iterator it = c.iterator(); it.hasNext(); ) {
					CachedStatusValueObject vo = (CachedStatusValueObject) it.next();
					ids.add(vo.getId());
				}
			}

			return new Collection(ids, model);
		}
	}

	/**
	 * java style iterator for ValueObject class CachedStatusValueObject.
	 */
	public static class Iterator extends com.dorviza.print.fasttrack.server.entity.ValueObject.Iterator {

		public Iterator(java.util.Iterator ids, FastTrackContext model) {
			super(ids, model);
		}

		/**
		 * Iterator.next cannot throw checked exceptions, so any lookup failure for an id is
		 * rethrown unchecked, with the cause kept.
		 */
		public Object next() {
			try {
				return model.getCachedStatusElement((String) ids.next());
			} catch (Exception e) {
				throw new RuntimeException("model inconsistency", e);
			}
		}
	}
}
