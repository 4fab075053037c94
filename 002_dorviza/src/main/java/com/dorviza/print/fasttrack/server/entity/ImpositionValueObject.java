/*
 * Holds a read-only, in-memory copy of an imposition. The constructor and updateData copy the
 * plain fields, store each one-to-one link only as a foreign-key id, and then lock the object so
 * the guarded setters reject later changes. Linked objects are resolved on demand through the
 * shared FastTrackContext model. Single links are fetched by their stored id. Multi-valued links
 * are fetched as id lists under a relation key and wrapped in typed Collection views. The nested
 * Collection keeps only ids, and its Iterator turns each id back into an element, so sorting and
 * create both convert between elements and ids.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * Every association setter here throws, so links change only through the two Fk setters or
 * updateData.
 */
public class ImpositionValueObject extends ValueObject  implements Imposition {
    /**
     * vo constructor
     * @param _finderResult the imposition to copy
     */
    public ImpositionValueObject(Imposition _finderResult) {
        // These setters run before lock() at the end, because the guarded setters throw once
        // locked() reports true.
        this.setId(_finderResult.getId());
        this.setJid(_finderResult.getJid());
        this.setPid(_finderResult.getPid());
        this.setImpositionName(_finderResult.getImpositionName());
        this.setComment(_finderResult.getComment());
        this.setUseCase(_finderResult.getUseCase());
        this.setType(_finderResult.getType());
        this.setMode(_finderResult.getMode());
        this.setTemplateUrl(_finderResult.getTemplateUrl());
        this.setLocked(_finderResult.getLocked());
        // Only the linked file proxy's id is kept. With no link the FK stays null, which
        // getTheFileProxy later reports as null.
        if (_finderResult.getTheFileProxy() != null) {
            this.setTheFileProxyFk(_finderResult.getTheFileProxy().getId());
        }
        if (_finderResult.getVariantInk() != null) {
            this.setVariantInkFk(_finderResult.getVariantInk().getId());
        }
        // Locks once all fields are copied; updateData has to unlock again before it can reuse the
        // guarded setters.
        this.lock();
    }

    /**
     * getter theFileProxy
     * @return the result
     */
    public FileProxy getTheFileProxy() {
        // A null FK means there is no link, so no model lookup is made.
        if (this.getTheFileProxyFk() == null) {
            return null;
        }
        // Any lookup exception is swallowed, so a null result can mean either no link or a failed
        // lookup of the stored id.
        try {
            return model.getFileProxyElement(this.getTheFileProxyFk());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * getter theFileProxy for value objects
     * @return the proxy
     */
    public FileProxyValueObject getTheFileProxy_() {
        // The cast passes null through, but throws ClassCastException if the model returns a
        // FileProxy that is not a FileProxyValueObject.
        return (FileProxyValueObject)this.getTheFileProxy();
    }

    /**
     * setter theFileProxy 
     * @param _new the new value
     */
    public void setTheFileProxy(FileProxy _new) {
        // The association is read-only on the value object; set the link with setTheFileProxyFk or
        // updateData instead.
        throw new RuntimeException("Operation not allowed");
    }

    /**
     * getter thePrintGroup
     * @return the collection
     */
    public java.util.Collection getThePrintGroup() {
        // Builds a fresh view on each call from the ids the model lists under this imposition's id
        // and the relation key. Elements are resolved only while iterating.
        return new PrintGroupValueObject.Collection(model.getReferences(this.getId(), "TheImposition_ThePrintGroup"), model);
    }

    /**
     * getter thePrintGroup for value objects
     * @return the collection
     */
    public PrintGroupValueObject.Collection getThePrintGroup_() {
        // The cast cannot fail, since getThePrintGroup always returns a
        // PrintGroupValueObject.Collection.
        return (PrintGroupValueObject.Collection)this.getThePrintGroup();
    }

    /**
     * setter thePrintGroup 
     * @param _new the new value
     */
    public void setThePrintGroup(java.util.Collection _new) {
        throw new RuntimeException("Operation not allowed");
    }

    /**
     * getter theImpositionLayer
     * @return the collection
     */
    public java.util.Collection getTheImpositionLayer() {
        // Follows the same pattern as getThePrintGroup with the layer relation key, and queries
        // the model again on each call.
        return new ImpositionLayerValueObject.Collection(model.getReferences(this.getId(), "TheImposition_TheImpositionLayer"), model);
    }

    /**
     * getter theImpositionLayer for value objects
     * @return the collection
     */
    public ImpositionLayerValueObject.Collection getTheImpositionLayer_() {
        return (ImpositionLayerValueObject.Collection)this.getTheImpositionLayer();
    }

    /**
     * setter theImpositionLayer 
     * @param _new the new value
     */
    public void setTheImpositionLayer(java.util.Collection _new) {
        throw new RuntimeException("Operation not allowed");
    }

    /**
     * getter variantInk
     * @return the result
     */
    public Ink getVariantInk() {
        // Uses the same null-FK and exception-to-null handling as getTheFileProxy, but goes
        // through the model's ink lookup.
        if (this.getVariantInkFk() == null) {
            return null;
        }
        try {
            return model.getInkElement(this.getVariantInkFk());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * getter variantInk for value objects
     * @return the Ink
     */
    public InkValueObject getVariantInk_() {
        return (InkValueObject)this.getVariantInk();
    }

    /**
     * setter variantInk 
     * @param _new the new value
     */
    public void setVariantInk(Ink _new) {
        throw new RuntimeException("Operation not allowed");
    }

    /**
     * getter jobInks
     * @return the collection
     */
    public java.util.Collection getJobInks() {
        // jobInks is a multi-valued ink link held by the model, separate from the single
        // variantInk FK kept on this object.
        return new InkValueObject.Collection(model.getReferences(this.getId(), "TheImposition_jobInks"), model);
    }

    /**
     * getter jobInks for value objects
     * @return the collection
     */
    public InkValueObject.Collection getJobInks_() {
        return (InkValueObject.Collection)this.getJobInks();
    }

    /**
     * setter jobInks 
     * @param _new the new value
     */
    public void setJobInks(java.util.Collection _new) {
        throw new RuntimeException("Operation not allowed");
    }

    /**
     * getter theSheetMark
     * @return the collection
     */
    public java.util.Collection getTheSheetMark() {
        // Follows the same id-list pattern as the other collection getters, under the sheet-mark
        // relation key.
        return new SheetMarkValueObject.Collection(model.getReferences(this.getId(), "TheImposition_TheSheetMark"), model);
    }

    /**
     * getter theSheetMark for value objects
     * @return the collection
     */
    public SheetMarkValueObject.Collection getTheSheetMark_() {
        return (SheetMarkValueObject.Collection)this.getTheSheetMark();
    }

    /**
     * setter theSheetMark 
     * @param _new the new value
     */
    public void setTheSheetMark(java.util.Collection _new) {
        throw new RuntimeException("Operation not allowed");
    }

    /**
     * getter theBook
     * @return the collection
     */
    public java.util.Collection getTheBook() {
        // Follows the same id-list pattern, under the book relation key.
        return new BookValueObject.Collection(model.getReferences(this.getId(), "TheImposition_TheBook"), model);
    }

    /**
     * getter theBook for value objects
     * @return the collection
     */
    public BookValueObject.Collection getTheBook_() {
        return (BookValueObject.Collection)this.getTheBook();
    }

    /**
     * setter theBook 
     * @param _new the new value
     */
    public void setTheBook(java.util.Collection _new) {
        throw new RuntimeException("Operation not allowed");
    }

    /* unset field references forinverted lookup removal */
    public void unsetReferences() {
    }
    /* set field references for inverted lookup */
    public void setReferences() {
    }


    
    /**
     * getter for name of info element type
     */
    public String getInfoElementType() {
        // Returns the type name of this element, the same string the nested Collection reports
        // from getElementType.
        return "Imposition";
    }
    
    /**
     * update fields with values of source VO
     * @param source
     */
    public void updateData(ValueObject source) {
        // Unlocks first because the guarded setters would otherwise throw; the lock() at the end
        // restores the read-only state.
        this.unlock();
    	// Throws ClassCastException when source is any other ValueObject type.
    	ImpositionValueObject _source = (ImpositionValueObject)source;
        // The id is overwritten too, which changes what equals and hashCode return for this
        // object.
        this.setId(_source.getId());
        this.setJid(_source.getJid());
        this.setPid(_source.getPid());
        this.setImpositionName(_source.getImpositionName());
        this.setComment(_source.getComment());
        this.setUseCase(_source.getUseCase());
        this.setType(_source.getType());
        this.setMode(_source.getMode());
        this.setTemplateUrl(_source.getTemplateUrl());
        this.setLocked(_source.getLocked());
        // Copies the FK ids directly, unlike the constructor, which reads them from the resolved
        // linked objects, so no model lookup happens here.
        this.setTheFileProxyFk(_source.getTheFileProxyFk());
        this.setVariantInkFk(_source.getVariantInkFk());
        this.lock();
    }

    //*********************************************************************************
    //*  inner classes *****************
    //*********************************************************************************

    public static class Iterator extends ValueObject.Iterator {
        public Iterator(java.util.Iterator _ids, FastTrackContext _model) {
            super(_ids, _model);
        }

        public Object next() {
            try {
                // Turns the next id into an element through the model. Any failure becomes an
                // unchecked "model inconsistency" exception that carries the cause, since
                // Iterator.next cannot throw checked exceptions.
                return model.getImpositionElement((String)ids.next());
            } catch (Exception e) {
                throw new RuntimeException("model inconsistency", e);
            }
        }
    }

    public static class Collection extends ValueObject.Collection {
        public Collection(java.util.Collection _ids, FastTrackContext _model) {
            super(_ids, _model);
        }

        public java.util.Iterator iterator() {
            // Each call wraps a new iterator over the stored ids, so elements are fetched from the
            // model while iterating.
            return new ImpositionValueObject.Iterator(ids.iterator(), model);
        }

        public String getElementType() {
            return ("Imposition");
        }

        public ImpositionValueObject.Collection sort(Comparator _comp) {
            // Copying the collection into a Vector iterates it, so every id is resolved to its
            // element before sorting, and the comparator receives elements, not ids.
            Vector v = new Vector(ImpositionValueObject.Collection.this);
            Collections.sort(v, _comp);
            for (int i = 0; i < v.size(); i++) {
                // Replaces each sorted element with its id so the new Collection holds ids again.
                // For example, ids [a, b] whose elements the comparator orders b first end up as
                // [b, a].
                v.set(i, ((ValueObject)v.get(i)).getId());
            }
            return new ImpositionValueObject.Collection(v, model);
        }
        
        /**
         * This method creates a new collection of value objects.
         * Only ids are stored within the collection.
         * @param coll the collection of value objects to render read-only
         * @param ids the collection to fill with the ids
         * @param model the model to work with
         */
        public static ImpositionValueObject.Collection create(java.util.Collection coll, java.util.Collection ids, FastTrackContext model) {
            // Clears the caller's ids collection first, so anything already in it is dropped. A
            // null coll yields an empty result.
            ids.clear();
            if (coll != null) for (java.util.Iterator i = coll.iterator(); i.hasNext();) {
                // Every element of coll must be an ImpositionValueObject, otherwise this cast
                // throws ClassCastException.
                ImpositionValueObject vo = (ImpositionValueObject)i.next();
                ids.add(vo.getId());
            }
            return new ImpositionValueObject.Collection(ids, model);
        }
    }

 
    //*********************************************************************************
    //*  attributes ********************
    //*********************************************************************************
    // field attributes
    private String id;
    private String jid;
    private String pid;
    private String impositionName;
    private String comment;
    private int useCase;
    private int type;
    private int mode;
    private String templateUrl;
    /**
     * A data attribute copied from the source and printed by toString; it is separate from the
     * lock()/locked() state that guards the setters.
     */
    private boolean locked;
    // association (1-1) attributes
    private String theFileProxyFk;
    private String variantInkFk;

    //*********************************************************************************
    //*  accessors *********************
    //*********************************************************************************

    // field accessors
    public String getId() {
        return this.id;
    }

    public void setId(String _new) {
        // The same guard is repeated in every field setter below. The two FK setters have no such
        // check, so they also run on a locked object.
        if (this.locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.id = _new;
    }
    public String getJid() {
        return this.jid;
    }

    public void setJid(String _new) {
        if (this.locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.jid = _new;
    }
    public String getPid() {
        return this.pid;
    }

    public void setPid(String _new) {
        if (this.locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.pid = _new;
    }
    public String getImpositionName() {
        return this.impositionName;
    }

    public void setImpositionName(String _new) {
        if (this.locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.impositionName = _new;
    }
    public String getComment() {
        return this.comment;
    }

    public void setComment(String _new) {
        if (this.locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.comment = _new;
    }
    public int getUseCase() {
        return this.useCase;
    }

    public void setUseCase(int _new) {
        if (this.locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.useCase = _new;
    }
    public int getType() {
        return this.type;
    }

    public void setType(int _new) {
        if (this.locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.type = _new;
    }
    public int getMode() {
        return this.mode;
    }

    public void setMode(int _new) {
        if (this.locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.mode = _new;
    }
    public String getTemplateUrl() {
        return this.templateUrl;
    }

    public void setTemplateUrl(String _new) {
        if (this.locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.templateUrl = _new;
    }
    public boolean getLocked() {
        return this.locked;
    }

    public void setLocked(boolean _new) {
        // Tests the object's lock state, not the locked field, so it throws while the object is
        // locked whatever the field holds.
        if (this.locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.locked = _new;
    }

    // association (1-1) accessors
    public String getTheFileProxyFk() {
        return this.theFileProxyFk;
    }

    public void setTheFileProxyFk(String _new) {
        this.theFileProxyFk = _new;
    }
    public String getVariantInkFk() {
        return this.variantInkFk;
    }

    public void setVariantInkFk(String _new) {
        this.variantInkFk = _new;
    }


    //*********************************************************************************
    //*  more methods ******************
    //*********************************************************************************
    /**
     * equals based on id
     * @param o the object to compare
     * @return the result of comparison
     */
    public boolean equals(Object o) {
        // Only another ImpositionValueObject can compare equal.
        if ((o == null) || !(o instanceof ImpositionValueObject)) {
            return false;
        }
        ImpositionValueObject vo = (ImpositionValueObject) o;
        // Equality is by id alone. The id must be non-null here, or getId().equals throws
        // NullPointerException.
        return this.getId().equals(vo.getId());
    }

    /**
     * generate hashcode for id attribute
     */
    public int hashCode() {
        // Matches equals, so two objects with the same id hash alike. A null id throws here as
        // well.
        return this.getId().hashCode();
    }

    /**
     * nice to string
     * @return the generated string
     */
    public String toString() {
        // Prints the link FKs rather than the resolved objects, so toString makes no model
        // lookups.
        StringBuffer buf = new StringBuffer();
        buf.append("Imposition{");
        buf.append("id=").append(this.getId());
        buf.append(";jid=").append(this.getJid());
        buf.append(";pid=").append(this.getPid());
        buf.append(";impositionName=").append(this.getImpositionName());
        buf.append(";comment=").append(this.getComment());
        buf.append(";useCase=").append(this.getUseCase());
        buf.append(";type=").append(this.getType());
        buf.append(";mode=").append(this.getMode());
        buf.append(";templateUrl=").append(this.getTemplateUrl());
        buf.append(";locked=").append(this.getLocked());
        buf.append(";TheFileProxy=").append(this.getTheFileProxyFk());
        buf.append(";VariantInk=").append(this.getVariantInkFk());
        buf.append(";}");
        return buf.toString();
    }
}
