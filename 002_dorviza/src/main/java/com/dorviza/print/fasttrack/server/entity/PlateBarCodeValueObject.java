/*
 * Holds a read-only copy of a PlateBarCode record. The constructor copies its five fields and then
 * locks, after which each setter throws. The record has no relations, so both reference hooks are
 * empty. Nothing is fetched from the model except by the nested Iterator, which resolves each id
 * stored in the nested Collection into an element every time the collection is walked.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class PlateBarCodeValueObject extends ValueObject implements PlateBarCode
{

	private String id;
	private String jid;
	private String plateId;
	private String taskId;
	private int barcode;

	public PlateBarCodeValueObject(PlateBarCode e)
	{

		setId(e.getId());
		setJid(e.getJid());
		setPlateId(e.getPlateId());
		setTaskId(e.getTaskId());
		setBarcode(e.getBarcode());

		// Taken after all setters have run; calling a setter after this point throws.
		lock();
	}

	public void unsetReferences()
	{
	}

	public void setReferences()
	{
	}

	public String getInfoElementType()
	{
		return "PlateBarCode";
	}

	/**
	 * Overwrites all five fields from vo between unlock() and lock(). vo must be a
	 * PlateBarCodeValueObject; the cast runs before any field changes, so a wrong type throws
	 * ClassCastException first.
	 */
	public void updateData(com.dorviza.print.fasttrack.server.entity.ValueObject vo)
	{
		unlock();
		PlateBarCodeValueObject data = (PlateBarCodeValueObject) vo;

		setId(data.getId());
		setJid(data.getJid());
		setPlateId(data.getPlateId());
		setTaskId(data.getTaskId());
		setBarcode(data.getBarcode());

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

	public String getPlateId()
	{
		return this.plateId;
	}

	public void setPlateId(String plateId)
	{
		if (locked())
			throw new RuntimeException("Operation not allowed");
		this.plateId = plateId;
	}

	public String getTaskId()
	{
		return this.taskId;
	}

	public void setTaskId(String taskId)
	{
		if (locked())
			throw new RuntimeException("Operation not allowed");
		this.taskId = taskId;
	}

	public int getBarcode()
	{
		return this.barcode;
	}

	public void setBarcode(int barcode)
	{
		if (locked())
			throw new RuntimeException("Operation not allowed");
		this.barcode = barcode;
	}

	/**
	 * Two copies are equal when their ids match, whatever their barcode or task id; hashCode
	 * follows the same id and needs it non-null.
	 */
	public boolean equals(Object o)
	{
		if ((o == null) || (!(o instanceof PlateBarCodeValueObject)))
		{
			return false;
		}
		else
		{
			PlateBarCodeValueObject other = (PlateBarCodeValueObject) o;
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
		sb.append("PlateBarCode");
		sb.append("{id=").append(getId());
		sb.append(";jid=").append(getJid());
		sb.append(";plateId=").append(getPlateId());
		sb.append(";taskId=").append(getTaskId());
		sb.append(";barcode=").append(getBarcode());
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
			return new PlateBarCodeValueObject.Iterator(ids.iterator(), model);
		}

		public String getElementType()
		{
			return "PlateBarCode";
		}

		/**
		 * Sorting needs whole elements, so the collection is copied into a Vector, which resolves
		 * the ids, ordered by c, and turned back into ids. This collection keeps its old order,
		 * and a new one is returned.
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
		 * Empties the given ids collection, fills it from the values, and wraps it; a null values
		 * argument leaves ids empty.
		 */
		public static Collection create(java.util.Collection values, java.util.Collection ids, FastTrackContext model)
		{
			ids.clear();
			if (values != null)
			{
				for (java.util.Iterator it = values.iterator(); it.hasNext();)
				{
					PlateBarCodeValueObject e = (PlateBarCodeValueObject) it.next();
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
		 * An id the model cannot resolve surfaces as an unchecked exception with the original
		 * failure attached, not as null.
		 */
		public Object next()
		{
			try
			{
				return model.getPlateBarCodeElement((String) ids.next());
			}
			catch (Exception e)
			{
				throw new RuntimeException("model inconsistency", e);
			}

		}

	}

}
