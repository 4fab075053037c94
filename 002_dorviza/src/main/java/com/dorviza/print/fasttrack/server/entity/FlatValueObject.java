/*
 * Holds a locked snapshot of a flat element: its id, job id and JDF part version, plus the ids of
 * its plates, sheet side and imposition layer. Related elements are resolved through the inherited
 * model on demand. setReferences and unsetReferences add or remove reverse links from each
 * referenced plate, sheet side and layer back to this flat. Attribute setters throw once lock()
 * has run, so the copy constructor and updateData write before locking. The nested Collection
 * holds flat ids, and its Iterator resolves them through the model.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.Vector;

public class FlatValueObject extends ValueObject implements Flat
{

	/* local copy of data */

	private String id;

	private String jid;

	private String jdfPartVersion;

	/* references to other elements */

	private java.util.Collection thePlateFks;

	private String theSheetSideFk;

	private String theImpositionLayerFk;

	/* copy constructor */

	public FlatValueObject(Flat copyFrom)
	{

		setId(copyFrom.getId());
		setJid(copyFrom.getJid());
		setJdfPartVersion(copyFrom.getJdfPartVersion());

		if (copyFrom.getThePlate() != null)
		{
			// Plate ids are collected in the source's iteration order. If the source's plate
			// collection is null, thePlateFks stays null, and the reference methods then skip
			// plates.
			LinkedList list = new LinkedList();
			for (java.util.Iterator it = copyFrom.getThePlate().iterator(); it.hasNext();)
			{
				Plate element = (Plate) it.next();
				list.add(element.getId());
			}
			setThePlateFks(list);
		}
		if (copyFrom.getTheSheetSide() != null)
		{
			setTheSheetSideFk(copyFrom.getTheSheetSide().getId());
		}
		if (copyFrom.getTheImpositionLayer() != null)
		{
			setTheImpositionLayerFk(copyFrom.getTheImpositionLayer().getId());
		}

		// Attribute setters throw after this point, which is why every write above comes first.
		lock();
	}

	public java.util.Collection getThePlate()
	{
		// This reads plate ids from the model's reference table and does not use thePlateFks
		// captured at copy time.
		return new PlateValueObject.Collection(model.getReferences(getId(), "TheFlat_ThePlate"), model);
	}

	public PlateValueObject.Collection getThePlate_()
	{
		return (PlateValueObject.Collection) getThePlate();
	}

	public void setThePlate(java.util.Collection value)
	{
		throw new RuntimeException("Operation not allowed");
	}

	public SheetSide getTheSheetSide()
	{
		try
		{
			// A null key yields null, and any exception from the model is swallowed so that an
			// unresolved id also yields null.
			if (getTheSheetSideFk() != null)
				return model.getSheetSideElement(getTheSheetSideFk());
			else return null;
		}
		catch (Exception e)
		{
			// bad backreferences must be cut off!
			return null;
		}
	}

	public SheetSideValueObject getTheSheetSide_()
	{
		return (SheetSideValueObject) getTheSheetSide();
	}

	public void setTheSheetSide(SheetSide value)
	{
		throw new RuntimeException("Operation not allowed");
	}

	public ImpositionLayer getTheImpositionLayer()
	{
		try
		{
			if (getTheImpositionLayerFk() != null)
				return model.getImpositionLayerElement(getTheImpositionLayerFk());
			else return null;
		}
		catch (Exception e)
		{
			// bad backreferences must be cut off!
			return null;
		}
	}

	public ImpositionLayerValueObject getTheImpositionLayer_()
	{
		return (ImpositionLayerValueObject) getTheImpositionLayer();
	}

	public void setTheImpositionLayer(ImpositionLayer value)
	{
		throw new RuntimeException("Operation not allowed");
	}

	/* reference management */

	public void unsetReferences()
	{
		// For each referenced plate, sheet side and layer, the link back to this flat's id is
		// removed. It works from the current foreign keys, so only links they name are touched.
		if (getThePlateFks() != null)
		{
			for (java.util.Iterator it = getThePlateFks().iterator(); it.hasNext();)
			{
				String alreadyThere = (String) it.next();
				model.unsetReference(alreadyThere, "ThePlate_TheFlat", this.getId());
			};
		}
		if (getTheSheetSideFk() != null)
		{
			model.unsetReference(getTheSheetSideFk(), "TheSheetSide_TheFlat", this.getId());
		}
		if (getTheImpositionLayerFk() != null)
		{
			model.unsetReference(getTheImpositionLayerFk(), "TheImpositionLayer_TheFlat", this.getId());
		}
	}

	/**
	 * This mirrors unsetReferences but adds the links. For example, plate ids [p1, p2] with a
	 * sheet side key give two ThePlate_TheFlat links and one TheSheetSide_TheFlat link, each
	 * pointing at this id.
	 */
	public void setReferences()
	{
		if (getThePlateFks() != null)
		{
			for (java.util.Iterator it = getThePlateFks().iterator(); it.hasNext();)
			{
				String alreadyThere = (String) it.next();
				model.setReference(alreadyThere, "ThePlate_TheFlat", this.getId());
			};
		}
		if (getTheSheetSideFk() != null)
		{
			model.setReference(getTheSheetSideFk(), "TheSheetSide_TheFlat", this.getId());
		}
		if (getTheImpositionLayerFk() != null)
		{
			model.setReference(getTheImpositionLayerFk(), "TheImpositionLayer_TheFlat", this.getId());
		}
	}

	public String getInfoElementType()
	{
		return "Flat";
	}

	/* update from copy */

	public void updateData(ValueObject ta)
	{
		unlock(); // allow write access

		// If ta is another element type, ClassCastException is raised here before any field
		// changes.
		FlatValueObject t = (FlatValueObject) ta;

		// copy element data
		this.setId(t.getId());
		this.setJid(t.getJid());
		this.setJdfPartVersion(t.getJdfPartVersion());

		// update foreign keys
		this.setThePlateFks(t.getThePlateFks());
		this.setTheSheetSideFk(t.getTheSheetSideFk());
		this.setTheImpositionLayerFk(t.getTheImpositionLayerFk());

		lock(); // revert to read-only mode
	}

	/* local attribute getters and setters */

	public String getId()
	{
		return this.id;
	}

	public void setId(String aVal)
	{
		if (locked()) throw new RuntimeException("Operation not allowed");
		this.id = aVal;
	}

	public String getJid()
	{
		return this.jid;
	}

	public void setJid(String aVal)
	{
		if (locked()) throw new RuntimeException("Operation not allowed");
		this.jid = aVal;
	}

	public String getJdfPartVersion()
	{
		return this.jdfPartVersion;
	}

	public void setJdfPartVersion(String aVal)
	{
		if (locked()) throw new RuntimeException("Operation not allowed");
		this.jdfPartVersion = aVal;
	}

	public java.util.Collection getThePlateFks()
	{
		return this.thePlateFks;
	}

	public void setThePlateFks(java.util.Collection aVal)
	{
		// The given collection itself is stored, so after updateData this object and its source
		// share one plate id list.
		this.thePlateFks = aVal;
	}

	public String getTheSheetSideFk()
	{
		return this.theSheetSideFk;
	}

	public void setTheSheetSideFk(String aVal)
	{
		this.theSheetSideFk = aVal;
	}

	public String getTheImpositionLayerFk()
	{
		return this.theImpositionLayerFk;
	}

	public void setTheImpositionLayerFk(String aVal)
	{
		this.theImpositionLayerFk = aVal;
	}

	/* equals and hashcode */

	public boolean equals(Object o)
	{
		if (o == null || !(o instanceof FlatValueObject)) return false;
		FlatValueObject c = (FlatValueObject) o;
		// Equality rests on the id alone; a null id throws NullPointerException here and in
		// hashCode.
		return this.getId().equals(c.getId());
	}

	public int hashCode()
	{
		return this.getId().hashCode();
	}

	/* standard toString method */

	public String toString()
	{
		// The plate ids print through the stored collection's own toString, or as null when no
		// plate ids were captured.
		return "Flat{id=" + this.getId() + ";jid=" + this.getJid() + ";jdfPartVersion=" + this.getJdfPartVersion()
				+ ";ThePlate=" + this.getThePlateFks() + ";TheSheetSide=" + this.getTheSheetSideFk()
				+ ";TheImpositionLayer=" + this.getTheImpositionLayerFk() + ";}";
	}

	/** Inner class Collection */

	public static class Collection extends ValueObject.Collection
	{
		public Collection(java.util.Collection aCollection, FastTrackContext model)
		{
			super(aCollection, model);
		}

		public java.util.Iterator iterator()
		{
			return new FlatValueObject.Iterator(this.ids.iterator(), this.model);
		}

		public String getElementType()
		{
			return "Flat";
		}

		public FlatValueObject.Collection sort(Comparator c)
		{
			// The elements are sorted as resolved value objects, so the comparator compares flats
			// and not ids.
			Vector vectorToSort = new Vector(this);
			Collections.sort(vectorToSort, c);
			for (int i = 0; i < vectorToSort.size(); ++i)
			{
				// Each sorted element is swapped back to its id, because the returned Collection
				// is built from ids.
				vectorToSort.set(i, ((ValueObject) vectorToSort.get(i)).getId());
			};
			return new FlatValueObject.Collection(vectorToSort, this.model);
		}

		public static FlatValueObject.Collection create(java.util.Collection sourceVO, java.util.Collection ret, FastTrackContext model)
		{
			// The caller's ret is cleared and reused as the id store. A null sourceVO yields an
			// empty collection, and each source element must be a FlatValueObject.
			ret.clear();
			if (sourceVO != null)
			{
				for (java.util.Iterator it = sourceVO.iterator(); it.hasNext();)
				{
					FlatValueObject hfvo = (FlatValueObject) it.next();
					ret.add(hfvo.getId());
				}
			}
			return new FlatValueObject.Collection(ret, model);
		}
	}

	/** Inner class FlatValueObject.Iterator */

	public static class Iterator extends ValueObject.Iterator
	{
		public Iterator(java.util.Iterator aIterator, FastTrackContext model)
		{
			super(aIterator, model);
		}

		public Object next()
		{
			try
			{
				// Any exception from the model lookup becomes a RuntimeException wrapping the
				// cause, instead of the null that the relation getters return.
				return model.getFlatElement((String) ids.next());
			}
			catch (Exception e)
			{
				throw new RuntimeException("model inconsistency", e);
			}
		}
	}

}
