/*
 * Keeps a locked copy of a PlateDef. The constructor takes the id, jid, pid, url, width and
 * height, remembers the related sheet only by its id, and locks so that the checked setters refuse
 * changes. getTheSheet looks the sheet up through the inherited model each time it is called. The
 * nested Collection stores ids and hands them to its Iterator, which fetches the matching element
 * for each id.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class PlateDefValueObject extends ValueObject implements PlateDef
{

	private String id;
	private String jid;
	private String pid;
	private String url;
	private double width;
	private double height;

	/**
	 * Sheet foreign key; stays null when the source PlateDef had no sheet.
	 */
	private String theSheetFk;

	public PlateDefValueObject(PlateDef e)
	{

		setId(e.getId());
		setJid(e.getJid());
		setPid(e.getPid());
		setUrl(e.getUrl());
		setWidth(e.getWidth());
		setHeight(e.getHeight());

		// Only the sheet's id is copied; a null sheet leaves theSheetFk unset.
		if (e.getTheSheet() != null)
			setTheSheetFk(e.getTheSheet().getId());

		lock();
	}

	public Sheet getTheSheet()
	{
		// Every call goes to the model again; a missing id and a failed lookup both give null,
		// since any exception is swallowed.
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
		return (SheetValueObject) getTheSheet();
	}

	public void setTheSheet(Sheet theSheet)
	{
		// Always refuses; the sheet link changes only through updateData or setTheSheetFk.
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
		return "PlateDef";
	}

	/**
	 * Refreshes every field, the sheet id included, from vo while unlocked, then locks again; a vo
	 * of another type fails the cast before anything is copied.
	 */
	public void updateData(com.dorviza.print.fasttrack.server.entity.ValueObject vo)
	{
		unlock();
		PlateDefValueObject data = (PlateDefValueObject) vo;

		setId(data.getId());
		setJid(data.getJid());
		setPid(data.getPid());
		setUrl(data.getUrl());
		setWidth(data.getWidth());
		setHeight(data.getHeight());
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

	public String getUrl()
	{
		return this.url;
	}

	public void setUrl(String url)
	{
		if (locked())
			throw new RuntimeException("Operation not allowed");
		this.url = url;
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

	public String getTheSheetFk()
	{
		return theSheetFk;
	}

	/**
	 * Not guarded by locked(), unlike the setters for the scalar fields.
	 */
	public void setTheSheetFk(String theSheetFk)
	{
		this.theSheetFk = theSheetFk;
	}

	/**
	 * Identity is the id only; url, size and sheet are ignored, and hashCode needs a non-null id.
	 */
	public boolean equals(Object o)
	{
		if ((o == null) || (!(o instanceof PlateDefValueObject)))
		{
			return false;
		}
		else
		{
			PlateDefValueObject other = (PlateDefValueObject) o;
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
		sb.append("PlateDef");
		sb.append("{id=").append(getId());
		sb.append(";jid=").append(getJid());
		sb.append(";pid=").append(getPid());
		sb.append(";url=").append(getUrl());
		sb.append(";width=").append(getWidth());
		sb.append(";height=").append(getHeight());
		// Shows the stored sheet id, so no model lookup is made.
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
			return new PlateDefValueObject.Iterator(ids.iterator(), model);
		}

		public String getElementType()
		{
			return "PlateDef";
		}

		/**
		 * Resolves each id into its element via new Vector(this), sorts by c, then writes each
		 * element's id back. A comparator that cannot handle these elements throws from
		 * Collections.sort.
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
		 * Empties the caller's ids and refills it from values; null values give an empty
		 * Collection.
		 */
		public static Collection create(java.util.Collection values, java.util.Collection ids, FastTrackContext model)
		{
			ids.clear();
			if (values != null)
			{
				for (java.util.Iterator it = values.iterator(); it.hasNext();)
				{
					PlateDefValueObject e = (PlateDefValueObject) it.next();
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

		public Object next()
		{
			try
			{
				// A lookup that throws is rethrown as a RuntimeException wrapping the cause.
				return model.getPlateDefElement((String) ids.next());
			}
			catch (Exception e)
			{
				throw new RuntimeException("model inconsistency", e);
			}

		}

	}

}
