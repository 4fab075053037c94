/*
 * Holds a locked snapshot of one print group: its id, jid, index, name, work method and
 * description, plus only the key of its imposition. Related objects are fetched on demand through
 * the shared `model` context inherited from ValueObject. The constructor and updateData are the
 * only places that write fields, because every store setter throws while locked() is true.
 * Relation setters throw. The collection getters wrap the ids that model.getReferences lists under
 * this group's id. setReferences and unsetReferences add or remove this group's id under its
 * imposition's "TheImposition_ThePrintGroup" link.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

public class PrintGroupValueObject extends ValueObject implements PrintGroup {

/**
 * Copies every scalar field from any PrintGroup implementation but keeps only the imposition's id,
 * not the object. lock() has to come last because the store setters used above throw once locked()
 * is true.
 */
public PrintGroupValueObject(PrintGroup object) {
	this.setId(object.getId());
	this.setJid(object.getJid());
	this.setPrintGroupIndex(object.getPrintGroupIndex());
	this.setName(object.getName());
	this.setWorkMethod(object.getWorkMethod());
	this.setDescription(object.getDescription());
	// TheImposition
	if (object.getTheImposition() != null) {
	 this.setTheImpositionFk(object.getTheImposition().getId());
	}
	this.lock();
}

	/**
	 * @clientMethod
	 */
	public Imposition getTheImposition() {		
		// A failed model lookup becomes an unchecked "model inconsistency" error, so only a
		// missing imposition key returns null.
		if (getTheImpositionFk() != null) {
			try {
				return model.getImpositionElement(getTheImpositionFk());
			} catch (Exception e) {
				throw new RuntimeException("model inconsistency", e);
			}
		}
		return null;
	}
	
	/**
	 * @valueObjectMethod
	 */
	public ImpositionValueObject getTheImposition_() {
		// The cast assumes the model returns ImpositionValueObject instances. A null from
		// getTheImposition passes through as null.
		return (ImpositionValueObject)getTheImposition();
	}
	
	/**
	 * @notSupportedMethod
	 */
	public void setTheImposition(Imposition theImposition) {
		// The imposition link on this object can only change through setTheImpositionFk or
		// updateData.
		throw new RuntimeException("Operation not allowed");
	}
	
	
		
	/**
	 * @clientMethod
	 */
	public java.util.Collection getTheSheet() {
		// Builds a new view on every call from the ids the model lists under this print group's id
		// and the "ThePrintGroup_TheSheet" link.
		return new SheetValueObject.Collection(model.getReferences(this.getId(), "ThePrintGroup_TheSheet"), this.model);
	}
	
	/**
	 * @valueObjectMethod
	 */
	public SheetValueObject.Collection getTheSheet_() {
		return (SheetValueObject.Collection)getTheSheet();
	}
	
	/**
	 * @notSupportedMethod
	 */
	public void setTheSheet(java.util.Collection theSheet) {
		throw new RuntimeException("Operation not allowed");
	}
	
	
	
		
	/**
	 * @clientMethod
	 */
	public java.util.Collection getTheSection() {
		// Same pattern as getTheSheet, read through the "ThePrintGroup_TheSection" link.
		return new SectionValueObject.Collection(model.getReferences(this.getId(), "ThePrintGroup_TheSection"), this.model);
	}
	
	/**
	 * @valueObjectMethod
	 */
	public SectionValueObject.Collection getTheSection_() {
		return (SectionValueObject.Collection)getTheSection();
	}
	
	/**
	 * @notSupportedMethod
	 */
	public void setTheSection(java.util.Collection theSection) {
		throw new RuntimeException("Operation not allowed");
	}
	
	
	
		
	/**
	 * @clientMethod
	 */
	public java.util.Collection getTheSignature() {
		// Same pattern as getTheSheet, read through the "ThePrintGroup_TheSignature" link.
		return new SignatureValueObject.Collection(model.getReferences(this.getId(), "ThePrintGroup_TheSignature"), this.model);
	}
	
	/**
	 * @valueObjectMethod
	 */
	public SignatureValueObject.Collection getTheSignature_() {
		return (SignatureValueObject.Collection)getTheSignature();
	}
	
	/**
	 * @notSupportedMethod
	 */
	public void setTheSignature(java.util.Collection theSignature) {
		throw new RuntimeException("Operation not allowed");
	}
	
	
	
		
	/**
	 * @clientMethod
	 */
	public java.util.Collection getTheComment() {
		// Same pattern as getTheSheet, read through the "ThePrintGroup_TheComment" link.
		return new CommentValueObject.Collection(model.getReferences(this.getId(), "ThePrintGroup_TheComment"), this.model);
	}
	
	/**
	 * @valueObjectMethod
	 */
	public CommentValueObject.Collection getTheComment_() {
		return (CommentValueObject.Collection)getTheComment();
	}
	
	/**
	 * @notSupportedMethod
	 */
	public void setTheComment(java.util.Collection theComment) {
		throw new RuntimeException("Operation not allowed");
	}
	
	
	
	/**
	 * Nothing happens when there is no imposition key. Call this while the key still names the old
	 * imposition; if the key changes first, the removal targets the wrong entry.
	 */
	public void unsetReferences() {
		if (getTheImpositionFk() != null) {
			this.model.unsetReference(getTheImpositionFk(), "TheImposition_ThePrintGroup", getId());
		}
	}

	/**
	 * Adds this id under the current imposition key. Calling unsetReferences, then changing the
	 * key, then calling this moves the group from one imposition to another.
	 */
	public void setReferences() {
		if (getTheImpositionFk() != null) {
			this.model.setReference(getTheImpositionFk(), "TheImposition_ThePrintGroup", getId());
		}
	}

	public String getInfoElementType() {
		return "PrintGroup";
	}

	/**
	 * Unlocks, copies every field including the imposition key from another PrintGroupValueObject,
	 * then relocks. Any other ValueObject type fails at the cast with ClassCastException. The
	 * model links are not touched, so the caller must call unsetReferences and setReferences if
	 * needed.
	 */
	public void updateData(ValueObject o) {
		this.unlock();
		final PrintGroupValueObject object = (PrintGroupValueObject)o;
		// id
		this.setId(object.getId());
		// jid
		this.setJid(object.getJid());
		// printGroupIndex
		this.setPrintGroupIndex(object.getPrintGroupIndex());
		// name
		this.setName(object.getName());
		// workMethod
		this.setWorkMethod(object.getWorkMethod());
		// description
		this.setDescription(object.getDescription());
		// Foreign keys for TheImposition
		this.setTheImpositionFk(object.getTheImpositionFk());
		this.lock();
	}


	
	
	
	
		
	/**
	 * Primary key. equals and hashCode use only this field, so it must be non-null before the
	 * object is compared or put in a hash collection.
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
		// Every store setter has this guard, so outside the constructor and updateData the fields
		// are fixed.
		if (locked()) throw new RuntimeException("Operation not allowed");
		this.id = id;
	}
		
	
	
		
	private String jid;
	
	/**
	 * @clientMethod
	 */
	public String getJid() {
		return this.jid;
	}
	/**
	 * @storeMethod
	 */
	public void setJid(String jid) {
		if (locked()) throw new RuntimeException("Operation not allowed");
		this.jid = jid;
	}
		
	
	
		
	private int printGroupIndex;
	
	/**
	 * @clientMethod
	 */
	public int getPrintGroupIndex() {
		return this.printGroupIndex;
	}
	/**
	 * @storeMethod
	 */
	public void setPrintGroupIndex(int printGroupIndex) {
		if (locked()) throw new RuntimeException("Operation not allowed");
		this.printGroupIndex = printGroupIndex;
	}
		
	
	
		
	private String name;
	
	/**
	 * @clientMethod
	 */
	public String getName() {
		return this.name;
	}
	/**
	 * @storeMethod
	 */
	public void setName(String name) {
		if (locked()) throw new RuntimeException("Operation not allowed");
		this.name = name;
	}
		
	
	
		
	private int workMethod;
	
	/**
	 * @clientMethod
	 */
	public int getWorkMethod() {
		return this.workMethod;
	}
	/**
	 * @storeMethod
	 */
	public void setWorkMethod(int workMethod) {
		if (locked()) throw new RuntimeException("Operation not allowed");
		this.workMethod = workMethod;
	}
		
	
	
		
	private String description;
	
	/**
	 * @clientMethod
	 */
	public String getDescription() {
		return this.description;
	}
	/**
	 * @storeMethod
	 */
	public void setDescription(String description) {
		if (locked()) throw new RuntimeException("Operation not allowed");
		this.description = description;
	}
		
	
	
		
	/**
	 * Holds only the imposition's key. Its setter has no lock check, so it can be changed on a
	 * locked object.
	 */
	private String theImpositionFk;
	
	public String getTheImpositionFk() {
		return this.theImpositionFk;
	}

	public void setTheImpositionFk(String theImpositionFk) {
		this.theImpositionFk = theImpositionFk;
	}
	
		
		
	/**
	 * @clientMethod
	 */
	public boolean equals(Object object) {	
		// Objects are equal when their ids match, whatever the other fields hold. A null id on
		// this side throws NullPointerException.
		if (object == null || !(object instanceof PrintGroupValueObject)) return false;
		final PrintGroupValueObject o = (PrintGroupValueObject)object;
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
		// Prints the imposition key instead of calling getTheImposition, so building the string
		// needs no model lookup.
		return "PrintGroup" +
		"{id=" + getId() + 
		";jid=" + getJid() + 
		";printGroupIndex=" + getPrintGroupIndex() + 
		";name=" + getName() + 
		";workMethod=" + getWorkMethod() + 
		";description=" + getDescription() + 
		";TheImposition=" + getTheImpositionFk() + 
		";}";
	}



/**
 * Wraps an iterator of ids and loads each print group from the model when next() is called. A
 * failed lookup surfaces during iteration as an unchecked "model inconsistency" error.
 */
public static class Iterator extends ValueObject.Iterator {

	public Iterator(java.util.Iterator ids, FastTrackContext m) {
		super(ids, m);
	}

	public Object next() {
		try {
			return this.model.getPrintGroupElement((String)ids.next());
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
		return "PrintGroup";
	}
	
	/**
	 * Returns a new collection in comparator order and leaves this one unchanged. Copying into the
	 * Vector walks the iterator, so the comparator sees loaded elements; each slot is then
	 * replaced by its id, which is what a Collection holds. Example: ids ["p2","p1"] load groups
	 * with printGroupIndex 2 and 1; an index comparator reorders them, and the result holds
	 * ["p1","p2"].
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
	 * Clears destCollection, fills it with the ids of the PrintGroupValueObject elements in
	 * srcCollection, and wraps it. A null source gives an empty collection; elements of any other
	 * type fail at the cast.
	 */
	public static Collection create(java.util.Collection srcCollection, java.util.Collection destCollection, FastTrackContext m) {
		destCollection.clear();
		if (srcCollection != null) {
			for (java.util.Iterator i = srcCollection.iterator(); i.hasNext();) {
				destCollection.add(((PrintGroupValueObject)i.next()).getId());
			}
		}
		return new Collection(destCollection, m);
	}
}


}
