/*
 * Holds a locked snapshot of one task history record copied from a TaskHistory entity. Its child
 * history elements and task comments are fetched on demand from the inherited model using this
 * record's id. The constructor and updateData copy the scalar fields and then lock, and every
 * setter throws while locked. The nested Collection and Iterator wrap lists of ids and resolve
 * each id through the model as it is visited.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Vector;

public class TaskHistoryValueObject extends ValueObject implements TaskHistory {

	// 
	// data
	// 

	private String id;
	private String jid;
	private String taskId;
	private String taskName;
	private Date timeStamp;
	private int status;
	private String userId;

	// 
	// constructor
	// 

	public TaskHistoryValueObject(TaskHistory __p__) {
		setId(__p__.getId());
		setJid(__p__.getJid());
		setTaskId(__p__.getTaskId());
		setTaskName(__p__.getTaskName());
		setTimeStamp(__p__.getTimeStamp());
		setStatus(__p__.getStatus());
		setUserId(__p__.getUserId());
		// From here on each setter throws, except while updateData has the object unlocked.
		lock();
	}

	// 
	// context
	// 

	public java.util.Collection getTheHistoryElement() {
		// Rebuilt from the model's reference list on each call rather than stored in a field.
		return new HistoryElementValueObject.Collection(model.getReferences(getId(), "TheTaskHistory_TheHistoryElement"), model);
	}

	public HistoryElementValueObject.Collection getTheHistoryElement_() {
		return (HistoryElementValueObject.Collection) getTheHistoryElement();
	}

	public void setTheHistoryElement(java.util.Collection newValue) {
		throw new RuntimeException("Operation not allowed");
	}

	public java.util.Collection getTheTaskComment() {
		// Reads the ids that TaskCommentValueObject.setReferences registers under this record's id
		// with the same relation name.
		return new TaskCommentValueObject.Collection(model.getReferences(getId(), "TheTaskHistory_TheTaskComment"), model);
	}

	public TaskCommentValueObject.Collection getTheTaskComment_() {
		return (TaskCommentValueObject.Collection) getTheTaskComment();
	}

	/**
	 * Always throws; comment links are recorded by TaskCommentValueObject.setReferences instead.
	 */
	public void setTheTaskComment(java.util.Collection newValue) {
		throw new RuntimeException("Operation not allowed");
	}

	/**
	 * Empty because this record keeps no parent key. Links to it are registered and dropped by
	 * child objects such as TaskCommentValueObject.
	 */
	public void unsetReferences() {
	}

	public void setReferences() {
	}

	// 
	// data hiding
	// 

	public String getInfoElementType() {
		return "TaskHistory";
	}

	public void updateData(ValueObject newValue) {
		// Unlocks because the setters throw while locked. An argument that is not a
		// TaskHistoryValueObject fails the cast.
		unlock();
		TaskHistoryValueObject __n = (TaskHistoryValueObject) newValue;
		setId(__n.getId());
		setJid(__n.getJid());
		setTaskId(__n.getTaskId());
		setTaskName(__n.getTaskName());
		setTimeStamp(__n.getTimeStamp());
		setStatus(__n.getStatus());
		setUserId(__n.getUserId());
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

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String newValue) {
		if (locked()) throw new RuntimeException("Operation not allowed");
		this.taskId = newValue;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String newValue) {
		if (locked()) throw new RuntimeException("Operation not allowed");
		this.taskName = newValue;
	}

	public Date getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(Date newValue) {
		if (locked()) throw new RuntimeException("Operation not allowed");
		this.timeStamp = newValue;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int newValue) {
		if (locked()) throw new RuntimeException("Operation not allowed");
		this.status = newValue;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String newValue) {
		if (locked()) throw new RuntimeException("Operation not allowed");
		this.userId = newValue;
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
			return "TaskHistory";
		}

		/**
		 * Building the Vector resolves every id through the iterator. The comparator then orders
		 * the value objects, and each is swapped back to its id, so the result is again a
		 * collection of ids.
		 */
		public Collection sort(Comparator comp) {
			Vector v = new Vector(this);
			Collections.sort(v, comp);
			for (int i = 0; i < v.size(); i++)
				v.set(i, ((ValueObject) v.get(i)).getId());
			return new Collection(v, model);
		}

		public static Collection create(java.util.Collection newCollection, java.util.Collection oldCollection, FastTrackContext model) {
			// Clears the caller's oldCollection and refills it with ids taken from newCollection,
			// whose elements must be TaskHistoryValueObject. A null newCollection leaves it empty.
			oldCollection.clear();
			if (newCollection != null)
				for (java.util.Iterator iter = newCollection.iterator(); iter.hasNext(); )
					oldCollection.add(((TaskHistoryValueObject) iter.next()).getId());
			return new Collection(oldCollection, model);
		}
	}

	public static class Iterator extends ValueObject.Iterator {
		public Iterator(java.util.Iterator ids_, FastTrackContext model_) {
			super(ids_, model_);
		}

		public Object next() {
			try {
				// Any lookup failure, or an exhausted id iterator, is rethrown as a
				// RuntimeException labelled model inconsistency.
				return model.getTaskHistoryElement((String) ids.next());
			} catch (Exception ex) {
				throw new RuntimeException("model inconsistency", ex);
			}
		}
	}

	// 
	// misc
	// 

	public boolean equals(Object __o__) {
		if (__o__ == null || !(__o__ instanceof TaskHistoryValueObject)) return false;
		TaskHistoryValueObject __comp__ = (TaskHistoryValueObject) __o__;
		// Equality and the hash use only the id, which must not be null.
		return getId().equals(__comp__.getId());
	}

	public int hashCode() {
		return getId().hashCode();
	}

	public String toString() {
		return "TaskHistory{" +
				"id=" + getId() + ";" +
				"jid=" + getJid() + ";" +
				"taskId=" + getTaskId() + ";" +
				"taskName=" + getTaskName() + ";" +
				"timeStamp=" + getTimeStamp() + ";" +
				"status=" + getStatus() + ";" +
				"userId=" + getUserId() + ";" +
				"}";
	}
}
