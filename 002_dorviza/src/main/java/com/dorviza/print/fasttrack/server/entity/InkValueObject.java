/*
 * Holds a detached, lockable copy of one ink entity. It keeps plain fields for the ink's screening
 * and colour data, and foreign-key ids for its pages, normalized file and imposition instead of
 * entity references. The constructor and updateData copy every element and then lock the object;
 * after that each element setter throws, but the foreign-key setters stay writable. Related
 * objects are resolved on demand through model, and setReferences and unsetReferences write or
 * remove the reverse links in that model. The nested Collection holds only ids, and its Iterator
 * turns each id into an element through the model as it is reached.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Represents Ink entity.  
 * @model.interface
 * @model.value.object bean-name="InkValueObject" entity-bean-ref="Ink"
 */
public class InkValueObject extends ValueObject implements Ink {

    /**
     * @model.element
     */
    private String id;
    /**
     * @model.element
     */
    private String jid;
    /**
     * @model.element
     */
    private String name;
    /**
     * @model.element
     */
    private String type;
    /**
     * @model.element
     */
    private double angle;
    /**
     * @model.element
     */
    private double lineature;
    /**
     * @model.element
     */
    private String dotshape;
    /**
     * @model.element
     */
    private String attribute;
    /**
     * @model.element
     */
    private double r;
    /**
     * @model.element
     */
    private double g;
    /**
     * @model.element
     */
    private double b;
    /**
     * @model.element
     */
    private String originalName;
    /**
     * @model.element
     */
    private java.util.Collection thePageFks;
    /**
     * @model.element
     */
    private String theNormalizedFileFk;
    /**
     * @model.element
     */
    private String theImpositionFk;
    
    /**
     * Copies each scalar element from the entity through its setter, which works only because the
     * object is still unlocked here.
     */
    public InkValueObject(Ink entity) {
        setId(entity.getId());
        setJid(entity.getJid());
        setName(entity.getName());
        setType(entity.getType());
        setAngle(entity.getAngle());
        setLineature(entity.getLineature());
        setDotshape(entity.getDotshape());
        setAttribute(entity.getAttribute());
        setR(entity.getR());
        setG(entity.getG());
        setB(entity.getB());
        setOriginalName(entity.getOriginalName());
    
        // Only page ids are kept, not the Page objects. If the entity has no page collection,
        // thePageFks stays null rather than empty, and the reference methods then skip pages.
        // Example: pages with ids p1 and p2 give thePageFks [p1, p2] in iteration order.
        if (entity.getThePage() != null) {
            java.util.Collection list = new LinkedList();
            for (java.util.Iterator it = entity.getThePage().iterator(); it.hasNext();) {
                Page elem = (Page) it.next();
                list.add(elem.getId());
            }
            setThePageFks(list);
        }

        // A missing normalized file or imposition leaves the matching foreign key null, which the
        // getters below turn into a null result.
        if (entity.getTheNormalizedFile() != null) {
            setTheNormalizedFileFk(entity.getTheNormalizedFile().getId());
        }

        if (entity.getTheImposition() != null) {
            setTheImpositionFk(entity.getTheImposition().getId());
        }

        // Must stay last, because every element setter above checks locked() and locking earlier
        // would make the constructor throw.
        lock();
    }
    


    /**
     * @see com.dorviza.print.fasttrack.server.entity.Ink#getThePage()
     * @model.field-getter transient="true"
     */
    public java.util.Collection getThePage() {
        // Reads the page ids from the model under relation TheInk_ThePage on every call, not from
        // thePageFks. The result can therefore differ from the ids captured at construction, and a
        // new id-backed collection is built each time.
        return new PageValueObject.Collection(model.getReferences(getId(), "TheInk_ThePage"), model);     
    }
    /**
     * @model.field-getter transient="true"
     */
    public PageValueObject.Collection getThePage_() {
        // The cast always succeeds because getThePage always builds a PageValueObject.Collection.
        return (PageValueObject.Collection)getThePage();
    }

    /**
     * Sets Page collection. 
     * @see com.dorviza.print.fasttrack.server.entity.Ink
     * @model.field-setter transient="true"
     */
    public void setThePage(java.util.Collection entityCol) {
        // Always throws, whether locked or not; the page id list can be replaced only through
        // setThePageFks.
        throw new RuntimeException("Operation not allowed");
    }


    /**
     * @see com.dorviza.print.fasttrack.server.entity.Ink#getTheNormalizedFile()
     * @model.field-getter transient="true"
     */
    public NormalizedFile getTheNormalizedFile() {
        // Returns null both when no key is stored and when the model lookup throws any exception,
        // so callers cannot tell a missing link from a failed lookup.
        if (getTheNormalizedFileFk() != null) {
            try {
                return (model.getNormalizedFileElement(getTheNormalizedFileFk()));
            } 
            catch(Exception e) {
                return null;
            }
        } 
        else { 
            return null;
        }
    }
    /**
     * @model.field-getter transient="true"
     */
    public NormalizedFileValueObject getTheNormalizedFile_() {
        // Throws ClassCastException if the model returns a NormalizedFile that is not a
        // NormalizedFileValueObject.
        return (NormalizedFileValueObject)getTheNormalizedFile();
    }    
    /** 
     * @see com.dorviza.print.fasttrack.server.entity.Ink
     * @model.field-setter transient="true"
     */
    public void setTheNormalizedFile(NormalizedFile entity) {
        // Always throws; this link is held only as theNormalizedFileFk.
        throw new RuntimeException("Operation not allowed");
    }




    /**
     * @see com.dorviza.print.fasttrack.server.entity.Ink#getTheImposition()
     * @model.field-getter transient="true"
     */
    public Imposition getTheImposition() {
        // Same rule as getTheNormalizedFile: the result is null when no key is stored and when the
        // lookup throws any exception.
        if (getTheImpositionFk() != null) {
            try {
                return (model.getImpositionElement(getTheImpositionFk()));
            } 
            catch(Exception e) {
                return null;
            }
        } 
        else { 
            return null;
        }
    }
    /**
     * @model.field-getter transient="true"
     */
    public ImpositionValueObject getTheImposition_() {
        return (ImpositionValueObject)getTheImposition();
    }    
    /** 
     * @see com.dorviza.print.fasttrack.server.entity.Ink
     * @model.field-setter transient="true"
     */
    public void setTheImposition(Imposition entity) {
        // Always throws; this link is held only as theImpositionFk.
        throw new RuntimeException("Operation not allowed");
    }





    /**
     * For each stored foreign key, calls model.unsetReference with the related id, the relation
     * name seen from that side, and this ink's id. Null keys are skipped, so an ink with no links
     * makes no model calls.
     */
    public void unsetReferences() {
        if (getThePageFks() != null) {
            for (java.util.Iterator it = getThePageFks().iterator(); it.hasNext();) {
                String fk = (String)it.next();
                model.unsetReference(fk, "ThePage_TheInk", getId());
            }
        }

        if (getTheNormalizedFileFk() != null) {
            model.unsetReference(getTheNormalizedFileFk(), "TheNormalizedFile_TheInk", getId());
        }

        if (getTheImpositionFk() != null) {
            model.unsetReference(getTheImpositionFk(), "TheImposition_jobInks", getId());
        }
    }


    /**
     * Mirrors unsetReferences with the same relation names, so a link set here can be removed
     * there; the names must stay in step between the two methods. Example: thePageFks [p1, p2]
     * gives two calls, (p1, ThePage_TheInk, id) and (p2, ThePage_TheInk, id).
     */
    public void setReferences() {
        if (getThePageFks() != null) {
            for (java.util.Iterator it = getThePageFks().iterator(); it.hasNext();) {
                String fk = (String)it.next();
                model.setReference(fk, "ThePage_TheInk", getId());
            }
        }

        if (getTheNormalizedFileFk() != null) {
            model.setReference(getTheNormalizedFileFk(), "TheNormalizedFile_TheInk", getId());
        }

        if (getTheImpositionFk() != null) {
            model.setReference(getTheImpositionFk(), "TheImposition_jobInks", getId());
        }
    }
    

    /**
     * Returns the same type name that Collection.getElementType reports.
     */
    public String getInfoElementType() {
        return "Ink";
    }

    /**
     * Overwrites every element and foreign key from another ink value object between unlock() and
     * lock(), because the element setters refuse writes while locked. The cast comes after
     * unlock(), so any other ValueObject type throws ClassCastException and leaves this object
     * unlocked.
     */
    public void updateData(ValueObject vo) {
        unlock();
        InkValueObject newVO = (InkValueObject)vo;
        setId(newVO.getId());
        setJid(newVO.getJid());
        setName(newVO.getName());
        setType(newVO.getType());
        setAngle(newVO.getAngle());
        setLineature(newVO.getLineature());
        setDotshape(newVO.getDotshape());
        setAttribute(newVO.getAttribute());
        setR(newVO.getR());
        setG(newVO.getG());
        setB(newVO.getB());
        setOriginalName(newVO.getOriginalName());
        // Stores the other object's page id collection itself, so both objects then share one
        // collection.
        setThePageFks(newVO.getThePageFks());
        setTheNormalizedFileFk(newVO.getTheNormalizedFileFk());
        setTheImpositionFk(newVO.getTheImpositionFk());
        lock();
    }
	
	/**
	 * @see com.dorviza.print.fasttrack.server.entity.Ink#getId()
	 * @model.field-getter transient="false" type="String"
	 */
	public String getId() {
	    return id;
	}

	/**
	 * @see com.dorviza.print.fasttrack.server.entity.Ink
	 * @model.field-setter transient="false" type="String"
	 */
	public void setId(String fieldValue) {
        // Every element setter has this guard, so writes succeed only between unlock() and lock(),
        // as in the constructor and updateData.
        if (locked()) {
            throw new RuntimeException("Operation not allowed");
        }
	    id = fieldValue;
	}
	
	/**
	 * @see com.dorviza.print.fasttrack.server.entity.Ink#getJid()
	 * @model.field-getter transient="false" type="String"
	 */
	public String getJid() {
	    return jid;
	}

	/**
	 * @see com.dorviza.print.fasttrack.server.entity.Ink
	 * @model.field-setter transient="false" type="String"
	 */
	public void setJid(String fieldValue) {
        if (locked()) {
            throw new RuntimeException("Operation not allowed");
        }
	    jid = fieldValue;
	}
	
	/**
	 * @see com.dorviza.print.fasttrack.server.entity.Ink#getName()
	 * @model.field-getter transient="false" type="String"
	 */
	public String getName() {
	    return name;
	}

	/**
	 * @see com.dorviza.print.fasttrack.server.entity.Ink
	 * @model.field-setter transient="false" type="String"
	 */
	public void setName(String fieldValue) {
        if (locked()) {
            throw new RuntimeException("Operation not allowed");
        }
	    name = fieldValue;
	}
	
	/**
	 * @see com.dorviza.print.fasttrack.server.entity.Ink#getType()
	 * @model.field-getter transient="false" type="String"
	 */
	public String getType() {
	    return type;
	}

	/**
	 * @see com.dorviza.print.fasttrack.server.entity.Ink
	 * @model.field-setter transient="false" type="String"
	 */
	public void setType(String fieldValue) {
        if (locked()) {
            throw new RuntimeException("Operation not allowed");
        }
	    type = fieldValue;
	}
	
	/**
	 * @see com.dorviza.print.fasttrack.server.entity.Ink#getAngle()
	 * @model.field-getter transient="false" type="double"
	 */
	public double getAngle() {
	    return angle;
	}

	/**
	 * @see com.dorviza.print.fasttrack.server.entity.Ink
	 * @model.field-setter transient="false" type="double"
	 */
	public void setAngle(double fieldValue) {
        if (locked()) {
            throw new RuntimeException("Operation not allowed");
        }
	    angle = fieldValue;
	}
	
	/**
	 * @see com.dorviza.print.fasttrack.server.entity.Ink#getLineature()
	 * @model.field-getter transient="false" type="double"
	 */
	public double getLineature() {
	    return lineature;
	}

	/**
	 * @see com.dorviza.print.fasttrack.server.entity.Ink
	 * @model.field-setter transient="false" type="double"
	 */
	public void setLineature(double fieldValue) {
        if (locked()) {
            throw new RuntimeException("Operation not allowed");
        }
	    lineature = fieldValue;
	}
	
	/**
	 * @see com.dorviza.print.fasttrack.server.entity.Ink#getDotshape()
	 * @model.field-getter transient="false" type="String"
	 */
	public String getDotshape() {
	    return dotshape;
	}

	/**
	 * @see com.dorviza.print.fasttrack.server.entity.Ink
	 * @model.field-setter transient="false" type="String"
	 */
	public void setDotshape(String fieldValue) {
        if (locked()) {
            throw new RuntimeException("Operation not allowed");
        }
	    dotshape = fieldValue;
	}
	
	/**
	 * @see com.dorviza.print.fasttrack.server.entity.Ink#getAttribute()
	 * @model.field-getter transient="false" type="String"
	 */
	public String getAttribute() {
	    return attribute;
	}

	/**
	 * @see com.dorviza.print.fasttrack.server.entity.Ink
	 * @model.field-setter transient="false" type="String"
	 */
	public void setAttribute(String fieldValue) {
        if (locked()) {
            throw new RuntimeException("Operation not allowed");
        }
	    attribute = fieldValue;
	}
	
	/**
	 * @see com.dorviza.print.fasttrack.server.entity.Ink#getR()
	 * @model.field-getter transient="false" type="double"
	 */
	public double getR() {
	    return r;
	}

	/**
	 * @see com.dorviza.print.fasttrack.server.entity.Ink
	 * @model.field-setter transient="false" type="double"
	 */
	public void setR(double fieldValue) {
        if (locked()) {
            throw new RuntimeException("Operation not allowed");
        }
	    r = fieldValue;
	}
	
	/**
	 * @see com.dorviza.print.fasttrack.server.entity.Ink#getG()
	 * @model.field-getter transient="false" type="double"
	 */
	public double getG() {
	    return g;
	}

	/**
	 * @see com.dorviza.print.fasttrack.server.entity.Ink
	 * @model.field-setter transient="false" type="double"
	 */
	public void setG(double fieldValue) {
        if (locked()) {
            throw new RuntimeException("Operation not allowed");
        }
	    g = fieldValue;
	}
	
	/**
	 * @see com.dorviza.print.fasttrack.server.entity.Ink#getB()
	 * @model.field-getter transient="false" type="double"
	 */
	public double getB() {
	    return b;
	}

	/**
	 * @see com.dorviza.print.fasttrack.server.entity.Ink
	 * @model.field-setter transient="false" type="double"
	 */
	public void setB(double fieldValue) {
        if (locked()) {
            throw new RuntimeException("Operation not allowed");
        }
	    b = fieldValue;
	}
	
	/**
	 * @see com.dorviza.print.fasttrack.server.entity.Ink#getOriginalName()
	 * @model.field-getter transient="false" type="String"
	 */
	public String getOriginalName() {
	    return originalName;
	}

	/**
	 * @see com.dorviza.print.fasttrack.server.entity.Ink
	 * @model.field-setter transient="false" type="String"
	 */
	public void setOriginalName(String fieldValue) {
        if (locked()) {
            throw new RuntimeException("Operation not allowed");
        }
	    originalName = fieldValue;
	}
	
    /**
     * @model.field-getter transient="true"
     * @associates com.dorviza.print.fasttrack.server.entity.PageValueObject
	 */
    public java.util.Collection getThePageFks() {
        return thePageFks;
    }

    /**
     * Unlike the element setters, this has no locked() check, so page keys can be replaced on a
     * locked object. The collection is stored by reference.
     */
    public void setThePageFks(java.util.Collection fieldValue) {
        thePageFks = fieldValue;
    }


    /**
     * @model.field-getter transient="true" type="String"
     */
    public String getTheNormalizedFileFk() {
        return theNormalizedFileFk;
    }

    /**
     * Also unguarded, like the other foreign-key setters, so the key can change after lock().
     */
    public void setTheNormalizedFileFk(String fieldValue) {
        theNormalizedFileFk = fieldValue;
    }


    /**
     * @model.field-getter transient="true" type="String"
     */
    public String getTheImpositionFk() {
        return theImpositionFk;
    }

    public void setTheImpositionFk(String fieldValue) {
        theImpositionFk = fieldValue;
    }

    /**
     * Identity rests on id alone, so two copies of one ink with different field values are equal.
     * This object's id must be non-null, or getId().equals throws NullPointerException.
     */
    public boolean equals(Object o) {
        if (o == null || !(o instanceof InkValueObject)) {
            return false;
        }
        
        InkValueObject obj = (InkValueObject)o;
        return getId().equals(obj.getId());
    }
    
    /**
     * Hashes only the id to stay consistent with equals; a null id throws NullPointerException.
     */
    public int hashCode() {
        return getId().hashCode();
    }

    /**
     * Prints the foreign keys, not resolved objects, so it makes no model calls; the page list
     * appears through its own toString, or as null.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("Ink{").append("id=").append(getId()).append(";");
        buf.append("jid=").append(getJid()).append(";");
        buf.append("name=").append(getName()).append(";");
        buf.append("type=").append(getType()).append(";");
        buf.append("angle=").append(getAngle()).append(";");
        buf.append("lineature=").append(getLineature()).append(";");
        buf.append("dotshape=").append(getDotshape()).append(";");
        buf.append("attribute=").append(getAttribute()).append(";");
        buf.append("r=").append(getR()).append(";");
        buf.append("g=").append(getG()).append(";");
        buf.append("b=").append(getB()).append(";");
        buf.append("originalName=").append(getOriginalName()).append(";");
        buf.append("ThePage=").append(getThePageFks()).append(";");
        buf.append("TheNormalizedFile=").append(getTheNormalizedFileFk()).append(";");
        buf.append("TheImposition=").append(getTheImpositionFk()).append(";}");
        return buf.toString();
    }
    
    
    
    
    
    /**
     * @model.interface
     * @model.value.object.collection bean-name="InkSafeValueObjectCollection" value-object-ref="InkSafeValueObject"
     */
    public static class Collection extends ValueObject.Collection {

        public Collection(java.util.Collection ids, FastTrackContext model) { 
            super(ids, model);
        }

        /**
         * Each call wraps a fresh iterator over the stored ids, so every pass looks the elements
         * up again in model.
         */
        public java.util.Iterator iterator() {
            return new Iterator(ids.iterator(), model);
        }

        public String getElementType() {
            return "Ink";
        }
        
        /**
         * Loads every element through iterator() into a Vector, sorts the elements with the
         * comparator, then replaces each element with its id in place. It wraps the sorted ids in
         * a new collection and leaves this one unchanged. Example: ids [a, b, c] whose elements
         * sort as c, a, b give a new collection over [c, a, b].
         */
        public Collection sort(Comparator comp) {
            Vector list = new Vector(this);            
            Collections.sort(list, comp);
            for(int i=0; i<list.size(); i++) {
                list.set(i, ((ValueObject)list.get(i)).getId());
            }
            return new Collection(list, model);
        }

        /**
         * Clears the caller's ids collection, refills it with each value object's id in iteration
         * order, and wraps that same collection, so later changes to ids show in the result. A
         * null valueObjects yields an empty collection. An element that is not an InkValueObject
         * throws ClassCastException after ids has already been cleared.
         */
        public static Collection create(java.util.Collection valueObjects, java.util.Collection ids, FastTrackContext model) {
            ids.clear();
            if (valueObjects != null) {
                for (java.util.Iterator it = valueObjects.iterator(); it.hasNext();) {
                    InkValueObject vo = (InkValueObject)it.next();
                    ids.add(vo.getId());
                }
            }
            return new Collection(ids, model);
        }

    }
    


    
    /**
     * Converts a sequence of ids into ink elements one at a time through model.getInkElement.
     */
    public static class Iterator extends ValueObject.Iterator {

        public Iterator(java.util.Iterator idIterator, FastTrackContext model) {
            super(idIterator, model);
        }

        /**
         * Every exception is rethrown as a RuntimeException with the message "model inconsistency"
         * and the original cause. This includes lookup failures and the NoSuchElementException
         * from reading past the last id.
         */
        public Object next() {
            try {
                return model.getInkElement((String)ids.next());
            } 
            catch(Exception e) {
                throw new RuntimeException("model inconsistency", e);
            }
        }
    }

}
