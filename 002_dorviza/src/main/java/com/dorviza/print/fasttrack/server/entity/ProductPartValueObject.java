/*
 * Holds a locked snapshot of a product part: its id, usage and the key of its owning product, with
 * related objects loaded on demand from the inherited `model`. Fields are written only in the
 * constructor and updateData, since the store setters throw while locked() is true. The product
 * link is changed through setProductFk. setReferences and unsetReferences record this id under the
 * product key with the "Product_TheProductPart" link. The nested Iterator and Collection turn id
 * collections into loaded ProductPart elements.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

public class ProductPartValueObject extends ValueObject implements ProductPart {

/**
 * Copies id and usage, keeps only the product's id, and locks once the setters are done.
 */
public ProductPartValueObject(ProductPart object) {
	this.setId(object.getId());
	this.setUsage(object.getUsage());
	// Product
	if (object.getProduct() != null) {
	 this.setProductFk(object.getProduct().getId());
	}
	this.lock();
}

	/**
	 * @clientMethod
	 */
	public Product getProduct() {		
		// Any exception from the model lookup is caught and turned into null. A null result can
		// therefore mean either that there is no product key or that the lookup failed.
		if (getProductFk() != null) {
			try {
				return model.getProductElement(getProductFk());
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}
	
	/**
	 * @valueObjectMethod
	 */
	public ProductValueObject getProduct_() {
		// The cast assumes the model returns ProductValueObject instances; null passes through.
		return (ProductValueObject)getProduct();
	}
	
	/**
	 * @notSupportedMethod
	 */
	public void setProduct(Product theProduct) {
		throw new RuntimeException("Operation not allowed");
	}
	
	
	
		
	/**
	 * @clientMethod
	 */
	public java.util.Collection getThePage() {
		// Builds a new view on every call from the ids the model lists under this part's id and
		// the "TheProductPart_ThePage" link.
		return new PageValueObject.Collection(model.getReferences(this.getId(), "TheProductPart_ThePage"), this.model);
	}
	
	/**
	 * @valueObjectMethod
	 */
	public PageValueObject.Collection getThePage_() {
		return (PageValueObject.Collection)getThePage();
	}
	
	/**
	 * @notSupportedMethod
	 */
	public void setThePage(java.util.Collection thePage) {
		throw new RuntimeException("Operation not allowed");
	}
	
	
	
	/**
	 * Does nothing without a product key. Call it before the key changes so that the old product's
	 * entry is the one removed.
	 */
	public void unsetReferences() {
		if (getProductFk() != null) {
			this.model.unsetReference(getProductFk(), "Product_TheProductPart", getId());
		}
	}

	public void setReferences() {
		if (getProductFk() != null) {
			this.model.setReference(getProductFk(), "Product_TheProductPart", getId());
		}
	}

	public String getInfoElementType() {
		return "ProductPart";
	}

	/**
	 * Unlocks, copies id, usage and product key from another ProductPartValueObject, then relocks.
	 * Other types fail at the cast. The model links are left to the caller.
	 */
	public void updateData(ValueObject o) {
		this.unlock();
		final ProductPartValueObject object = (ProductPartValueObject)o;
		// id
		this.setId(object.getId());
		// usage
		this.setUsage(object.getUsage());
		// Foreign keys for Product
		this.setProductFk(object.getProductFk());
		this.lock();
	}


	
	
	
	
		
	/**
	 * Primary key. equals and hashCode depend on it, so it must be non-null before comparing or
	 * hashing.
	 */
	private String id;
	
	/**
	 * @clientMethod
	 */
	public String getId() {
		return this.id;
	}
	/**
	 * @storeMethod
	 */
	public void setId(String id) {
		if (locked()) throw new RuntimeException("Operation not allowed");
		this.id = id;
	}
		
	
	
		
	private int usage;
	
	/**
	 * @clientMethod
	 */
	public int getUsage() {
		return this.usage;
	}
	/**
	 * @storeMethod
	 */
	public void setUsage(int usage) {
		if (locked()) throw new RuntimeException("Operation not allowed");
		this.usage = usage;
	}
		
	
	
		
	/**
	 * Key of the owning product. Its setter has no lock check, so it can change on a locked
	 * object.
	 */
	private String productFk;
	
	public String getProductFk() {
		return this.productFk;
	}

	public void setProductFk(String productFk) {
		this.productFk = productFk;
	}
	
		
		
	/**
	 * @clientMethod
	 */
	public boolean equals(Object object) {	
		// Equality is by id alone. A null id on this side throws NullPointerException.
		if (object == null || !(object instanceof ProductPartValueObject)) return false;
		final ProductPartValueObject o = (ProductPartValueObject)object;
		return this.getId().equals(o.getId());
	}

	/**
	 * @clientMethod
	 */
	public int hashCode() {
		return this.getId().hashCode();
	}
		
	/**
	 * @clientMethod
	 */
	public String toString() {
		return "ProductPart" +
		"{id=" + getId() + 
		";usage=" + getUsage() + 
		";Product=" + getProductFk() + 
		";}";
	}



/**
 * Loads each product part from the model as its id is reached. A lookup failure becomes an
 * unchecked "model inconsistency" error.
 */
public static class Iterator extends ValueObject.Iterator {

	public Iterator(java.util.Iterator ids, FastTrackContext m) {
		super(ids, m);
	}

	public Object next() {
		try {
			return this.model.getProductPartElement((String)ids.next());
		} catch(Exception e) {
			throw new RuntimeException("model inconsistency", e);
		}
	}
}


public static class Collection extends ValueObject.Collection {

	public Collection(java.util.Collection ids, FastTrackContext m) {
		super(ids, m);
	}

	public java.util.Iterator iterator() {
		return new Iterator(this.ids.iterator(), this.model);
	}

	public String getElementType() {
		return "ProductPart";
	}
	
	/**
	 * Sorts the loaded elements in a copy, then swaps each element back to its id for the new
	 * collection, leaving this one unchanged.
	 */
	public Collection sort(java.util.Comparator comparator) {
		java.util.Vector list = new java.util.Vector(this);
		java.util.Collections.sort(list, comparator);
		for (int i = 0; i < list.size(); i++) {
			list.set(i, ((ValueObject)list.get(i)).getId());
		}
		return new Collection(list, this.model);
	}
	
	/**
	 * Clears destCollection and refills it with the ids from srcCollection; a null source yields
	 * an empty collection.
	 */
	public static Collection create(java.util.Collection srcCollection, java.util.Collection destCollection, FastTrackContext m) {
		destCollection.clear();
		if (srcCollection != null) {
			for (java.util.Iterator i = srcCollection.iterator(); i.hasNext();) {
				destCollection.add(((ProductPartValueObject)i.next()).getId());
			}
		}
		return new Collection(destCollection, m);
	}
}


}
