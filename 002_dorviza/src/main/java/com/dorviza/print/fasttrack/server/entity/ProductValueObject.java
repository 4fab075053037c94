/*
 * Holds a read-only copy of a product's id, name, customer and description, copied from any
 * Product and then locked so that each setter throws. Related product usages and parts are not
 * stored in the copy. Each call asks the shared model (the inherited FastTrackContext) for the ids
 * referenced under a relation name and wraps them in that type's collection. The nested Iterator
 * and Collection carry ids together with the model, and they turn each id into a product only when
 * iteration reaches it. updateData changes a copy by unlocking it, overwriting every field from
 * another copy and locking it again.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * This class represents a data element as a locked value object.
 */

public class ProductValueObject
	extends ValueObject
	implements com.dorviza.print.fasttrack.server.entity.Product
{
	/**
	 * Identifier of the product.
	 */
	private String id;
	/**
	 * Given name of the product.
	 */
	private String name;
	/**
	 * The customer of the product.
	 */
	private String customer;
	/**
	 * The description of the product.
	 */
	private String description;
	
	/**
	 * Copies the data of the given product and locks the copy.
	 */
	public ProductValueObject(Product element)
	{
		// Fields are set before lock() because each setter throws once the object is locked;
		// calling lock() earlier would make the constructor fail.
		setId(element.getId());
		setName(element.getName());
		setCustomer(element.getCustomer());
		setDescription(element.getDescription());
		lock();
	}

	/**
	 * The product usages associated with this product.
	 */
	public java.util.Collection getTheProductUsage()
	{
		// Built fresh on each call from the ids the model returns for this product's id under
		// "Product_TheProductUsage"; nothing is cached in this object.
		return new ProductUsageValueObject.Collection(
			model.getReferences(getId(), "Product_TheProductUsage"), model);
	}
	public ProductUsageValueObject.Collection getTheProductUsage_()
	{
		// Narrows the result of getTheProductUsage, which always returns this collection type.
		return (ProductUsageValueObject.Collection) getTheProductUsage();
	}
	public void setTheProductUsage(java.util.Collection theProductUsage)
	{
		// Relations cannot be replaced through the copy; this throws whatever the lock state.
		throw new RuntimeException("Operation not allowed");
	}
	
	/**
	 * The product parts of this product.
	 */
	public java.util.Collection getTheProductPart()
	{
		return new ProductPartValueObject.Collection(
			model.getReferences(getId(), "Product_TheProductPart"), model);
	}
	public ProductPartValueObject.Collection getTheProductPart_()
	{
		return (ProductPartValueObject.Collection) getTheProductPart();
	}
	public void setTheProductPart(java.util.Collection theProductPart)
	{
		throw new RuntimeException("Operation not allowed");
	}

	/**
	 * Empty because a product keeps no foreign-key fields to register with the model, unlike
	 * ProofFileSetValueObject.
	 */
	public void unsetReferences()
	{
	}
	
	public void setReferences()
	{
	}
	
	public java.lang.String getInfoElementType()
	{
		return "Product";
	}
	
	public void updateData(ValueObject vo)
	{
		// Unlocking first is required, since every setter below throws while locked; the cast
		// throws ClassCastException if vo is not a ProductValueObject.
		unlock();
		ProductValueObject data = (ProductValueObject) vo;
		setId(data.getId());
		setName(data.getName());
		setCustomer(data.getCustomer());
		setDescription(data.getDescription());
		lock();
	}
	
	public String getId()
	{
		return id;
	}
	public void setId(String id)
	{
		// The same guard is in every setter, so in this class writes succeed only inside the
		// constructor and updateData, between their unlock and lock calls.
		if(locked())
		{
			throw new RuntimeException("Operation not allowed");
		}
		this.id = id;
	}
	public String getName()
	{
		return name;
	}
	public void setName(String name)
	{
		if(locked())
		{
			throw new RuntimeException("Operation not allowed");
		}
		this.name = name;
	}
	public String getCustomer()
	{
		return customer;
	}
	public void setCustomer(String customer)
	{
		if(locked())
		{
			throw new RuntimeException("Operation not allowed");
		}
		this.customer = customer;
	}
	public String getDescription()
	{
		return description;
	}
	public void setDescription(String description)
	{
		if(locked())
		{
			throw new RuntimeException("Operation not allowed");
		}
		this.description = description;
	}
	
	public boolean equals(Object o)
	{
		// Identity is the id alone, so two copies with the same id but different names are equal;
		// a null id on this object throws NullPointerException.
		if(o == null || !(o instanceof ProductValueObject))
		{
			return false;
		}
		ProductValueObject that = (ProductValueObject) o;
		return getId().equals(that.getId());
	}

	public int hashCode()
	{
		// Matches equals because both use only the id; a null id throws here too.
		return getId().hashCode();
	}

	public String toString()
	{
		return "Product" +
				"{id=" + getId() +
				";name=" + getName() +
				";customer=" + getCustomer() +
				";description=" + getDescription() +
				";}";
	}
	
	public static class Iterator
		extends ValueObject.Iterator
	{
		public Iterator(java.util.Iterator _toBeWrapped, FastTrackContext _model)
		{
			super(_toBeWrapped, _model);
		}
		
		/**
		 * Resolves each id through the model as it is reached; an id the model cannot resolve
		 * surfaces as a RuntimeException "model inconsistency" that wraps the cause.
		 */
		public Object next()
		{
			try
			{
				return model.getProductElement((String) ids.next());
			}
			catch(Exception e)
			{
				throw new RuntimeException("model inconsistency", e);
			}
		}
	}
	
	public static class Collection
		extends ValueObject.Collection
	{
		public Collection(java.util.Collection _ids, FastTrackContext _model)
		{
			super(_ids, _model);
		}

		public java.util.Iterator iterator()
		{
			return new ProductValueObject.Iterator(ids.iterator(), model);
		}
	
		public String getElementType()
		{
			return "Product";
		}
		
		/**
		 * The comparator sees resolved products, since each element is afterwards cast to
		 * ValueObject; the loop then replaces each element in place with its id so the result is
		 * again an id-backed Collection. Ids [b, a] whose products compare a before b give a
		 * Collection over [a, b].
		 */
		public Collection sort(Comparator cmp)
		{
			Vector col = new Vector(this);
			Collections.sort(col, cmp);
			for(int i = 0; i < col.size(); i++)
			{
				Object element = col.get(i);
				col.set(i, ((ValueObject) element).getId());
			}
			return new Collection(col, model);
		}
		
		public static Collection create(java.util.Collection source, java.util.Collection names, FastTrackContext model)
		{
			// names is cleared, refilled with the ids of source and used to build the result; a
			// null source yields an empty collection, and any element that is not a
			// ProductValueObject fails the cast.
			names.clear();
			if(source != null)
			{
				for(java.util.Iterator i = source.iterator(); i.hasNext();)
				{
					ProductValueObject disposable = (ProductValueObject) i.next();
					names.add(disposable.getId());
				}
			}
			return new Collection(names, model);
		}
	}
}
