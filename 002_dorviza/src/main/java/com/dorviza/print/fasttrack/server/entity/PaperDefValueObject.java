/*
 * Keeps a read-only snapshot of a PaperDef. The constructor copies every scalar field, stores only
 * the id of the related sheet, and then locks the object so that the checked setters throw. The
 * sheet is fetched through the inherited model when it is asked for, and updateData replaces the
 * whole snapshot from another instance. The nested Collection holds ids only, and its Iterator
 * turns each id back into an element through the model on every walk.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class PaperDefValueObject extends ValueObject implements PaperDef
{

	private String id;
	private String jid;
	private String pid;
	private double width;
	private double height;
	private double papertx;
	private double paperty;
	private double gripper;

	/**
	 * Id of the related sheet, or null when the source had none; no Sheet object is kept.
	 */
	private String theSheetFk;

	public PaperDefValueObject(PaperDef e)
	{

		setId(e.getId());
		setJid(e.getJid());
		setPid(e.getPid());
		setWidth(e.getWidth());
		setHeight(e.getHeight());
		setPapertx(e.getPapertx());
		setPaperty(e.getPaperty());
		setGripper(e.getGripper());

		if (e.getTheSheet() != null)
			setTheSheetFk(e.getTheSheet().getId());

		// Must come after the setters above, which check locked() and would otherwise throw.
		lock();
	}

	public Sheet getTheSheet()
	{
		// Null comes back both when no sheet id is stored and when the model lookup throws, so
		// callers cannot tell the two cases apart.
		if (getTheSheetFk() != null)
		{
			try
			{
				return model.getSheetElement(getTheSheetFk());
			}
			catch (Exception e)
			{
				return null;
			}
		}
		else
		{
			return null;
		}

	}

	public SheetValueObject getTheSheet_()
	{
		// The cast succeeds only if the model returns a SheetValueObject; a null sheet passes
		// through as null.
		return (SheetValueObject) getTheSheet();
	}

	public void setTheSheet(Sheet theSheet)
	{
		throw new RuntimeException("Operation not allowed");
	}

	public void unsetReferences()
	{
	}

	public void setReferences()
	{
	}

	public String getInfoElementType()
	{
		return "PaperDef";
	}

	/**
	 * vo must be a PaperDefValueObject; the cast follows unlock(), so a wrong type throws
	 * ClassCastException before any field is overwritten.
	 */
	public void updateData(com.dorviza.print.fasttrack.server.entity.ValueObject vo)
	{
		unlock();
		PaperDefValueObject data = (PaperDefValueObject) vo;

		setId(data.getId());
		setJid(data.getJid());
		setPid(data.getPid());
		setWidth(data.getWidth());
		setHeight(data.getHeight());
		setPapertx(data.getPapertx());
		setPaperty(data.getPaperty());
		setGripper(data.getGripper());
		setTheSheetFk(data.getTheSheetFk());

		lock();
	}

	public String getId()
	{
		return this.id;
	}

	public void setId(String id)
	{
		if (locked())
			throw new RuntimeException("Operation not allowed");
		this.id = id;
	}

	public String getJid()
	{
		return this.jid;
	}

	public void setJid(String jid)
	{
		if (locked())
			throw new RuntimeException("Operation not allowed");
		this.jid = jid;
	}

	public String getPid()
	{
		return this.pid;
	}

	public void setPid(String pid)
	{
		if (locked())
			throw new RuntimeException("Operation not allowed");
		this.pid = pid;
	}

	public double getWidth()
	{
		return this.width;
	}

	public void setWidth(double width)
	{
		if (locked())
			throw new RuntimeException("Operation not allowed");
		this.width = width;
	}

	public double getHeight()
	{
		return this.height;
	}

	public void setHeight(double height)
	{
		if (locked())
			throw new RuntimeException("Operation not allowed");
		this.height = height;
	}

	public double getPapertx()
	{
		return this.papertx;
	}

	public void setPapertx(double papertx)
	{
		if (locked())
			throw new RuntimeException("Operation not allowed");
		this.papertx = papertx;
	}

	public double getPaperty()
	{
		return this.paperty;
	}

	public void setPaperty(double paperty)
	{
		if (locked())
			throw new RuntimeException("Operation not allowed");
		this.paperty = paperty;
	}

	public double getGripper()
	{
		return this.gripper;
	}

	public void setGripper(double gripper)
	{
		if (locked())
			throw new RuntimeException("Operation not allowed");
		this.gripper = gripper;
	}

	public String getTheSheetFk()
	{
		return theSheetFk;
	}

	/**
	 * This setter skips the locked() check, so the sheet id can be replaced on a locked object.
	 */
	public void setTheSheetFk(String theSheetFk)
	{
		this.theSheetFk = theSheetFk;
	}

	/**
	 * Equality and hashCode rest on the id alone, so snapshots of one entity taken at different
	 * times are equal; this object's id must be non-null.
	 */
	public boolean equals(Object o)
	{
		if ((o == null) || (!(o instanceof PaperDefValueObject)))
		{
			return false;
		}
		else
		{
			PaperDefValueObject other = (PaperDefValueObject) o;
			return getId().equals(other.getId());
		}
	}

	public int hashCode()
	{
		return getId().hashCode();
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("PaperDef");
		sb.append("{id=").append(getId());
		sb.append(";jid=").append(getJid());
		sb.append(";pid=").append(getPid());
		sb.append(";width=").append(getWidth());
		sb.append(";height=").append(getHeight());
		sb.append(";papertx=").append(getPapertx());
		sb.append(";paperty=").append(getPaperty());
		sb.append(";gripper=").append(getGripper());
		sb.append(";TheSheet=").append(getTheSheetFk());
		sb.append(";}");

		return sb.toString();
	}

	public static class Collection extends ValueObject.Collection
	{

		public Collection(java.util.Collection ids, FastTrackContext model)
		{
			super(ids, model);
		}

		public java.util.Iterator iterator()
		{
			return new PaperDefValueObject.Iterator(ids.iterator(), model);
		}

		public String getElementType()
		{
			return "PaperDef";
		}

		/**
		 * new Vector(this) walks the collection, so every id is resolved into its element and the
		 * comparator sees full objects; the sorted elements are then replaced by their ids. For
		 * ids [b, a] whose elements compare a before b, the result is a new Collection over [a,
		 * b].
		 */
		public Collection sort(Comparator c)
		{
			Vector v = new Vector(this);
			Collections.sort(v, c);
			for (int i = 0; i < v.size(); i++)
			{
				v.set(i, ((ValueObject) v.get(i)).getId());
			}

			return new Collection(v, model);
		}

		/**
		 * The caller's ids collection is cleared and filled in place with each value's id in
		 * iteration order; with null values the Collection is built over the now empty ids.
		 */
		public static Collection create(java.util.Collection values, java.util.Collection ids, FastTrackContext model)
		{
			ids.clear();
			if (values != null)
			{
				for (java.util.Iterator it = values.iterator(); it.hasNext();)
				{
					PaperDefValueObject e = (PaperDefValueObject) it.next();
					ids.add(e.getId());
				}
			}

			return new Collection(ids, model);
		}

	}

	public static class Iterator extends ValueObject.Iterator
	{

		public Iterator(java.util.Iterator ids, FastTrackContext model)
		{
			super(ids, model);
		}

		/**
		 * Any failure to fetch the element for the next id is rethrown unchecked, keeping the
		 * original exception as its cause.
		 */
		public Object next()
		{
			try
			{
				return model.getPaperDefElement((String) ids.next());
			}
			catch (Exception e)
			{
				throw new RuntimeException("model inconsistency", e);
			}

		}

	}

}
