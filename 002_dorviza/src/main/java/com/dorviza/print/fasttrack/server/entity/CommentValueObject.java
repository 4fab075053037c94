package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Vector;

/**
 * ValueObject for Comment
 * 
 * 
 */
public class CommentValueObject extends ValueObject implements Comment {

	/* attributes */
	private String id;

	private String jid;

	private int idx;

	private String text;

	private String thePrintGroupFk;

	/**
	 * Stores only the id of the print group, not the group itself. A comment without a group keeps
	 * a null key. lock() is last, so later setters throw.
	 */
	public CommentValueObject(Comment e) {
		setId(e.getId());
		setJid(e.getJid());
		setIdx(e.getIdx());
		setText(e.getText());
		if (e.getThePrintGroup() != null) {
			setThePrintGroupFk(e.getThePrintGroup().getId());
		}
		lock();
	}

	/* associations */
	public PrintGroup getThePrintGroup() {
		// The group is resolved through the model on every call. A null key returns null, and any
		// exception during the lookup becomes an unchecked exception.
		if (getThePrintGroupFk() != null) {
			try {
				return (model.getPrintGroupElement(getThePrintGroupFk()));
			} catch (Exception e) {
				throw new RuntimeException("model inconsistency", e);
			}
		} else {
			return null;
		}
	}

	/**
	 * The cast throws ClassCastException if the model returns a PrintGroup that is not a
	 * PrintGroupValueObject.
	 */
	public PrintGroupValueObject getThePrintGroup_() {
		return (PrintGroupValueObject) getThePrintGroup();
	}

	/**
	 * Always throws. The association can change only through the stored key, for example via
	 * updateData.
	 */
	public void setThePrintGroup(PrintGroup elem) {
		throw new RuntimeException("Operation not allowed");
	}

	/**
	 * Removes this comment's id from the "ThePrintGroup_TheComment" link of its print group in the
	 * model. Without a key it does nothing.
	 */
	public void unsetReferences() {
		if (getThePrintGroupFk() != null)
			model.unsetReference(getThePrintGroupFk(), "ThePrintGroup_TheComment", getId());
	}

	/**
	 * Adds this comment's id under the group's "ThePrintGroup_TheComment" link. This is the
	 * counterpart of unsetReferences.
	 */
	public void setReferences() {
		if (getThePrintGroupFk() != null)
			model.setReference(getThePrintGroupFk(), "ThePrintGroup_TheComment", getId());
	}

	public String getInfoElementType() {
		return "Comment";
	}

	/**
	 * Unlocks, copies all fields including the print group key from o, and relocks. o must be a
	 * CommentValueObject, or the cast throws.
	 */
	public void updateData(ValueObject o) {
		unlock();
		CommentValueObject co = (CommentValueObject) o;
		setId(co.getId());
		setJid(co.getJid());
		setIdx(co.getIdx());
		setText(co.getText());
		setThePrintGroupFk(co.getThePrintGroupFk());
		lock();
	}

	/**
	 * Getter for id.
	 *
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * Setter for id.
	 *
	 * @param id the id to set
	 */
	public void setId(String id) {
		if (locked()) {
			throw new RuntimeException("Operation not allowed");
		}
		this.id = id;
	}
	/**
	 * Getter for jid.
	 *
	 * @return the jid
	 */
	public String getJid() {
		return jid;
	}

	/**
	 * Setter for jid.
	 *
	 * @param jid the jid to set
	 */
	public void setJid(String jid) {
		if (locked()) {
			throw new RuntimeException("Operation not allowed");
		}
		this.jid = jid;
	}
	/**
	 * Getter for idx.
	 *
	 * @return the idx
	 */
	public int getIdx() {
		return idx;
	}

	/**
	 * Setter for idx.
	 *
	 * @param idx the idx to set
	 */
	public void setIdx(int idx) {
		if (locked()) {
			throw new RuntimeException("Operation not allowed");
		}
		this.idx = idx;
	}
	/**
	 * Getter for text.
	 *
	 * @return the text
	 */
	public String getText() {
		return text;
	}

	/**
	 * Setter for text.
	 *
	 * @param text the text to set
	 */
	public void setText(String text) {
		if (locked()) {
			throw new RuntimeException("Operation not allowed");
		}
		this.text = text;
	}
	/**
	 * Getter for thePrintGroupFk.
	 *
	 * @return String
	 */
	public String getThePrintGroupFk() {
		return thePrintGroupFk;
	}

	/**
	 * Setter for thePrintGroupFk.
	 *
	 * @param thePrintGroupFk thePrintGroupFk to set
	 */
	public void setThePrintGroupFk(String thePrintGroupFk) {
		this.thePrintGroupFk = thePrintGroupFk;
	}

	/**
	 * check for equality
	 *
	 * @return boolean
	 */
	public boolean equals(Object other) {
		// Equality and hashCode use only id, so comments with the same id are equal regardless of
		// idx, text or group.
		if ((other == null) || !(other instanceof CommentValueObject))
			return false;
		CommentValueObject oo = (CommentValueObject) other;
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
		// Prints the group key rather than the resolved group, so printing never touches the
		// model.
		StringBuffer sb = new StringBuffer();
		sb.append("Comment{");
		sb.append("id=").append(getId()).append(";");
		sb.append("jid=").append(getJid()).append(";");
		sb.append("idx=").append(getIdx()).append(";");
		sb.append("text=").append(getText()).append(";");
		sb.append("ThePrintGroup=").append(getThePrintGroupFk()).append(";");
		sb.append("}");
		return sb.toString();
	}

	/**
	 * collection class for ValueObject class CommentValueObject.
	 */
	public static class Collection extends com.dorviza.print.fasttrack.server.entity.ValueObject.Collection {

		public Collection(java.util.Collection ids, FastTrackContext model) {
			super(ids, model);
		}

		public java.util.Iterator iterator() {
			return new Iterator(ids.iterator(), model);
		}

		public String getElementType() {
			return "Comment";
		}

		/**
		 * new Vector(this) resolves the ids to CommentValueObjects for cmp. The loop then turns
		 * them back into ids in sorted order.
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
		 * Clears ids, then fills it with the ids of c in order. A null c gives an empty
		 * collection, and non-CommentValueObject elements throw.
		 */
		public static Collection create(java.util.Collection c, java.util.Collection ids, FastTrackContext model) {
			ids.clear();
			if (c != null) {
				for (java.util.Iterator it = c.iterator(); it.hasNext();) {
					CommentValueObject vo = (CommentValueObject) it.next();
					ids.add(vo.getId());
				}
			}

			return new Collection(ids, model);
		}
	}

	/**
	 * java style iterator for ValueObject class CommentValueObject.
	 */
	public static class Iterator extends com.dorviza.print.fasttrack.server.entity.ValueObject.Iterator {

		public Iterator(java.util.Iterator ids, FastTrackContext model) {
			super(ids, model);
		}

		/**
		 * Lookup failures become unchecked exceptions, since Iterator.next cannot throw checked
		 * ones.
		 */
		public Object next() {
			try {
				return model.getCommentElement((String) ids.next());
			} catch (Exception e) {
				throw new RuntimeException("model inconsistency", e);
			}
		}
	}

}
