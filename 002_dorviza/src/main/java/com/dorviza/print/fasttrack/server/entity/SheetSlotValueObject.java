/*
 * Holds a locked, read-only snapshot of a sheet slot: id, jid, object index, creep and the ids of
 * its sheet side, transform matrix, imposition layer, section and page slot. Each related object
 * is fetched from the inherited model on demand by its key. setReferences and unsetReferences add
 * or remove this slot's id in the reverse lists of four of those parents. The nested Collection
 * keeps ids and its Iterator resolves them into SheetSlotValueObject instances only as they are
 * walked.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

public class SheetSlotValueObject extends ValueObject implements SheetSlot {
    /**
     * Copies the scalars and, for each related object present, only its id; absent ones leave the
     * key null. Locking last makes the lock-checked setters throw until updateData unlocks.
     */
    public SheetSlotValueObject(SheetSlot data) {
        setId(data.getId());
        setJid(data.getJid());
        setObjectIndex(data.getObjectIndex());
        setCreep(data.getCreep());
        if (data.getTheSheetSide() != null) {
            setTheSheetSideFk(data.getTheSheetSide().getId());
        }
        if (data.getTheTransformMatrix() != null) {
            setTheTransformMatrixFk(data.getTheTransformMatrix().getId());
        }
        if (data.getTheImpositionLayer() != null) {
            setTheImpositionLayerFk(data.getTheImpositionLayer().getId());
        }
        if (data.getTheSection() != null) {
            setTheSectionFk(data.getTheSection().getId());
        }
        if (data.getThePageSlot() != null) {
            setThePageSlotFk(data.getThePageSlot().getId());
        }
        lock();
    }

    /**
     * Null when no key is set and also when the model lookup throws; the other four related
     * getters follow the same rule with their own lookup.
     */
    public com.dorviza.print.fasttrack.server.entity.SheetSide getTheSheetSide() {
        if (getTheSheetSideFk() == null)
            return null;
        try {
            return model.getSheetSideElement(getTheSheetSideFk());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Casts the model result; a SheetSide of another class raises ClassCastException, null passes
     * through.
     */
    public com.dorviza.print.fasttrack.server.entity.SheetSideValueObject getTheSheetSide_() {
        return (com.dorviza.print.fasttrack.server.entity.SheetSideValueObject) getTheSheetSide();
    }

    /**
     * Links are read-only through the object; only the stored key changes them, via updateData or
     * setTheSheetSideFk. All five relation setters throw the same way.
     */
    public void setTheSheetSide(com.dorviza.print.fasttrack.server.entity.SheetSide the) {
        throw new RuntimeException("Operation not allowed");
    }

    public com.dorviza.print.fasttrack.server.entity.TransformMatrix getTheTransformMatrix() {
        if (getTheTransformMatrixFk() == null)
            return null;
        try {
            return model.getTransformMatrixElement(getTheTransformMatrixFk());
        } catch (Exception e) {
            return null;
        }
    }

    public com.dorviza.print.fasttrack.server.entity.TransformMatrixValueObject getTheTransformMatrix_() {
        return (com.dorviza.print.fasttrack.server.entity.TransformMatrixValueObject) getTheTransformMatrix();
    }

    public void setTheTransformMatrix(com.dorviza.print.fasttrack.server.entity.TransformMatrix the) {
        throw new RuntimeException("Operation not allowed");
    }

    public com.dorviza.print.fasttrack.server.entity.ImpositionLayer getTheImpositionLayer() {
        if (getTheImpositionLayerFk() == null)
            return null;
        try {
            return model.getImpositionLayerElement(getTheImpositionLayerFk());
        } catch (Exception e) {
            return null;
        }
    }

    public com.dorviza.print.fasttrack.server.entity.ImpositionLayerValueObject getTheImpositionLayer_() {
        return (com.dorviza.print.fasttrack.server.entity.ImpositionLayerValueObject) getTheImpositionLayer();
    }

    public void setTheImpositionLayer(com.dorviza.print.fasttrack.server.entity.ImpositionLayer the) {
        throw new RuntimeException("Operation not allowed");
    }

    public com.dorviza.print.fasttrack.server.entity.Section getTheSection() {
        if (getTheSectionFk() == null)
            return null;
        try {
            return model.getSectionElement(getTheSectionFk());
        } catch (Exception e) {
            return null;
        }
    }

    public com.dorviza.print.fasttrack.server.entity.SectionValueObject getTheSection_() {
        return (com.dorviza.print.fasttrack.server.entity.SectionValueObject) getTheSection();
    }

    public void setTheSection(com.dorviza.print.fasttrack.server.entity.Section the) {
        throw new RuntimeException("Operation not allowed");
    }

    public com.dorviza.print.fasttrack.server.entity.PageSlot getThePageSlot() {
        if (getThePageSlotFk() == null)
            return null;
        try {
            return model.getPageSlotElement(getThePageSlotFk());
        } catch (Exception e) {
            return null;
        }
    }

    public com.dorviza.print.fasttrack.server.entity.PageSlotValueObject getThePageSlot_() {
        return (com.dorviza.print.fasttrack.server.entity.PageSlotValueObject) getThePageSlot();
    }

    public void setThePageSlot(com.dorviza.print.fasttrack.server.entity.PageSlot the) {
        throw new RuntimeException("Operation not allowed");
    }

    /**
     * Removes this slot's id from each linked parent's named reverse list, with the same keys and
     * names setReferences uses, so it has to run before the keys change. The transform-matrix key
     * is not covered here or in setReferences. With only the section and page slot keys set, two
     * lists are touched and the rest skipped.
     */
    public void unsetReferences() {
        if (getTheSheetSideFk() != null) {
            model.unsetReference(getTheSheetSideFk(), "TheSheetSide_TheSheetSlot", getId());
        }
        if (getTheImpositionLayerFk() != null) {
            model.unsetReference(getTheImpositionLayerFk(), "TheImpositionLayer_TheSheetSlot", getId());
        }
        if (getTheSectionFk() != null) {
            model.unsetReference(getTheSectionFk(), "TheSection_TheSheetSlot", getId());
        }
        if (getThePageSlotFk() != null) {
            model.unsetReference(getThePageSlotFk(), "ThePageSlot_TheSheetSlot", getId());
        }
    }

    /**
     * Adds this slot's id to each linked parent's reverse list, e.g. under the section key's
     * "TheSection_TheSheetSlot"; null keys are skipped.
     */
    public void setReferences() {
        if (getTheSheetSideFk() != null) {
            model.setReference(getTheSheetSideFk(), "TheSheetSide_TheSheetSlot", getId());
        }
        if (getTheImpositionLayerFk() != null) {
            model.setReference(getTheImpositionLayerFk(), "TheImpositionLayer_TheSheetSlot", getId());
        }
        if (getTheSectionFk() != null) {
            model.setReference(getTheSectionFk(), "TheSection_TheSheetSlot", getId());
        }
        if (getThePageSlotFk() != null) {
            model.setReference(getThePageSlotFk(), "ThePageSlot_TheSheetSlot", getId());
        }
    }

    public String getInfoElementType() {
        return "SheetSlot";
    }

    /**
     * Replaces every field and key with those of another SheetSlotValueObject between unlock and
     * lock; a null key in the source clears the link here too. Any other ValueObject type fails
     * the cast.
     */
    public void updateData(ValueObject data) {
        unlock();
        com.dorviza.print.fasttrack.server.entity.SheetSlotValueObject nw = (com.dorviza.print.fasttrack.server.entity.SheetSlotValueObject)data;
        setId(nw.getId());
        setJid(nw.getJid());
        setObjectIndex(nw.getObjectIndex());
        setCreep(nw.getCreep());
        setTheSheetSideFk(nw.getTheSheetSideFk());
        setTheTransformMatrixFk(nw.getTheTransformMatrixFk());
        setTheImpositionLayerFk(nw.getTheImpositionLayerFk());
        setTheSectionFk(nw.getTheSectionFk());
        setThePageSlotFk(nw.getThePageSlotFk());
        lock();
    }

    private String id;
    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        if (locked())
            throw new RuntimeException("Operation not allowed");
        this.id = id;
    }

    private String jid;
    public String getJid() {
        return this.jid;
    }

    public void setJid(String jid) {
        if (locked())
            throw new RuntimeException("Operation not allowed");
        this.jid = jid;
    }

    private int objectIndex;
    public int getObjectIndex() {
        return this.objectIndex;
    }

    public void setObjectIndex(int objectIndex) {
        if (locked())
            throw new RuntimeException("Operation not allowed");
        this.objectIndex = objectIndex;
    }

    private double creep;
    public double getCreep() {
        return this.creep;
    }

    public void setCreep(double creep) {
        if (locked())
            throw new RuntimeException("Operation not allowed");
        this.creep = creep;
    }

    private String theSheetSideFk;
    public String getTheSheetSideFk() {
        return this.theSheetSideFk;
    }

    /**
     * Key setters skip the lock check, so all five keys can change on a locked object.
     */
    public void setTheSheetSideFk(String fk) {
        this.theSheetSideFk = fk;
    }

    private String theTransformMatrixFk;
    public String getTheTransformMatrixFk() {
        return this.theTransformMatrixFk;
    }

    public void setTheTransformMatrixFk(String fk) {
        this.theTransformMatrixFk = fk;
    }

    private String theImpositionLayerFk;
    public String getTheImpositionLayerFk() {
        return this.theImpositionLayerFk;
    }

    public void setTheImpositionLayerFk(String fk) {
        this.theImpositionLayerFk = fk;
    }

    private String theSectionFk;
    public String getTheSectionFk() {
        return this.theSectionFk;
    }

    public void setTheSectionFk(String fk) {
        this.theSectionFk = fk;
    }

    private String thePageSlotFk;
    public String getThePageSlotFk() {
        return this.thePageSlotFk;
    }

    public void setThePageSlotFk(String fk) {
        this.thePageSlotFk = fk;
    }

    /**
     * Equal when ids match, whatever the other fields hold; hashCode hashes the same id so the two
     * agree.
     */
    public boolean equals(Object other) {
        if (other == null || !(other instanceof SheetSlotValueObject))
            return false;
        SheetSlotValueObject o = (SheetSlotValueObject)other;
        return getId().equals(o.getId());
    }

    public int hashCode() {
        return getId().hashCode();
    }

    /**
     * Prints the stored keys rather than resolved objects, so it makes no model lookups.
     */
    public String toString() {
        StringBuffer s = new StringBuffer();
        s.append("SheetSlot");
        s.append("{");
        s.append("id=");
        s.append(getId());
        s.append(";");
        s.append("jid=");
        s.append(getJid());
        s.append(";");
        s.append("objectIndex=");
        s.append(getObjectIndex());
        s.append(";");
        s.append("creep=");
        s.append(getCreep());
        s.append(";");
        s.append("TheSheetSide=");
        s.append(getTheSheetSideFk());
        s.append(";");
        s.append("TheTransformMatrix=");
        s.append(getTheTransformMatrixFk());
        s.append(";");
        s.append("TheImpositionLayer=");
        s.append(getTheImpositionLayerFk());
        s.append(";");
        s.append("TheSection=");
        s.append(getTheSectionFk());
        s.append(";");
        s.append("ThePageSlot=");
        s.append(getThePageSlotFk());
        s.append(";");
        s.append("}");
        return s.toString();
    }

    public static class Iterator extends ValueObject.Iterator {
        public Iterator(java.util.Iterator it, FastTrackContext model) {
            super(it, model);
        }

        /**
         * Looks up the next id in the model; a failing lookup surfaces as a RuntimeException that
         * ends the iteration.
         */
        public Object next() {
            try {
                return model.getSheetSlotElement((String)ids.next());
            } catch (Exception e) {
                throw new RuntimeException("model inconsistency", e);
            }
        }
    }

    public static class Collection extends ValueObject.Collection {
        public Collection(java.util.Collection ids, FastTrackContext model) {
            super(ids, model);
        }

        public java.util.Iterator iterator() {
            return new com.dorviza.print.fasttrack.server.entity.SheetSlotValueObject.Iterator(ids.iterator(), model);
        }

        public String getElementType() {
            return "SheetSlot";
        }

        /**
         * new Vector(this) iterates the collection, so the comparator sorts resolved value
         * objects; each is then swapped back for its id. With ids [k3, k1, k2] whose object
         * indexes are 2, 0, 1 and a comparator on that index, the result holds [k1, k2, k3].
         */
        public com.dorviza.print.fasttrack.server.entity.SheetSlotValueObject.Collection sort(java.util.Comparator comparator) {
            java.util.Vector
                    v = new java.util.Vector(this);
            java.util.Collections.sort(v, comparator);
            for (int i = 0; i < v.size(); i++) {
                v.set(i, ((ValueObject)v.get(i)).getId());
            }
            return new com.dorviza.print.fasttrack.server.entity.SheetSlotValueObject.Collection(v, model);
        }

        /**
         * Clears the caller's ids, adds each given object's id in iteration order and passes that
         * same instance to the new collection; null objects gives an empty collection.
         */
        public static com.dorviza.print.fasttrack.server.entity.SheetSlotValueObject.Collection create
                (java.util.Collection objects, java.util.Collection ids, FastTrackContext model) {
            ids.clear();
            if (objects != null) {
                for (java.util.Iterator it = objects.iterator(); it.hasNext();) {
                    com.dorviza.print.fasttrack.server.entity.SheetSlotValueObject r = (com.dorviza.print.fasttrack.server.entity.SheetSlotValueObject)it.next();
                    ids.add(r.getId());
                }
            }
            return new com.dorviza.print.fasttrack.server.entity.SheetSlotValueObject.Collection(ids, model);
        }
    }
}
