/*
 * Holds a locked, read-only snapshot of a sheet side: its id, jid, side value and the id of its
 * parent sheet, copied from any SheetSide at construction. Related objects are not stored; each
 * getter resolves them on demand through the inherited model, the parent by its key and the child
 * sets (marks, separations, flats, plates, slots) through named reference lists. setReferences and
 * unsetReferences keep the parent's reverse list in step with the key. The nested Collection holds
 * ids and its Iterator turns them into value objects only as they are walked.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

public class SheetSideValueObject extends ValueObject implements SheetSide {
    /**
     * Copies each scalar and only the parent sheet's id, which stays null when the source has no
     * sheet, then locks, so setId, setJid or setSide throw until updateData unlocks.
     */
    public SheetSideValueObject(SheetSide data) {
        setId(data.getId());
        setJid(data.getJid());
        setSide(data.getSide());
        if (data.getTheSheet() != null) {
            setTheSheetFk(data.getTheSheet().getId());
        }
        lock();
    }

    /**
     * Returns null both when no sheet key is set and when the model lookup throws, so callers
     * cannot tell a missing link from a failed lookup.
     */
    public com.dorviza.print.fasttrack.server.entity.Sheet getTheSheet() {
        if (getTheSheetFk() == null)
            return null;
        try {
            return model.getSheetElement(getTheSheetFk());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Casts the model's result to the concrete value class; a Sheet of another class raises
     * ClassCastException, while null passes through.
     */
    public com.dorviza.print.fasttrack.server.entity.SheetValueObject getTheSheet_() {
        return (com.dorviza.print.fasttrack.server.entity.SheetValueObject) getTheSheet();
    }

    /**
     * Links cannot be changed through the object; the link lives only in theSheetFk, which
     * updateData or setTheSheetFk replace.
     */
    public void setTheSheet(com.dorviza.print.fasttrack.server.entity.Sheet the) {
        throw new RuntimeException("Operation not allowed");
    }

    /**
     * Builds a new collection on every call from the ids the model lists under this side's id and
     * the relation name, so it reflects the model at call time and each element is looked up only
     * when iterated; the other child getters below work the same way with their own relation
     * names.
     */
    public java.util.Collection getTheSheetMark() {
        return (new com.dorviza.print.fasttrack.server.entity.SheetMarkValueObject.Collection
                (model.getReferences
                        (getId(), "TheSheetSide_TheSheetMark"),
                        model));
    }

    public com.dorviza.print.fasttrack.server.entity.SheetMarkValueObject.Collection getTheSheetMark_() {
        return (com.dorviza.print.fasttrack.server.entity.SheetMarkValueObject.Collection) getTheSheetMark();
    }

    public void setTheSheetMark(java.util.Collection the) {
        throw new RuntimeException("Operation not allowed");
    }

    public java.util.Collection getTheSeparation() {
        return (new com.dorviza.print.fasttrack.server.entity.SeparationValueObject.Collection
                (model.getReferences
                        (getId(), "TheSheetSide_TheSeparation"),
                        model));
    }

    public com.dorviza.print.fasttrack.server.entity.SeparationValueObject.Collection getTheSeparation_() {
        return (com.dorviza.print.fasttrack.server.entity.SeparationValueObject.Collection) getTheSeparation();
    }

    public void setTheSeparation(java.util.Collection the) {
        throw new RuntimeException("Operation not allowed");
    }

    public java.util.Collection getTheFlat() {
        return (new com.dorviza.print.fasttrack.server.entity.FlatValueObject.Collection
                (model.getReferences
                        (getId(), "TheSheetSide_TheFlat"),
                        model));
    }

    public com.dorviza.print.fasttrack.server.entity.FlatValueObject.Collection getTheFlat_() {
        return (com.dorviza.print.fasttrack.server.entity.FlatValueObject.Collection) getTheFlat();
    }

    public void setTheFlat(java.util.Collection the) {
        throw new RuntimeException("Operation not allowed");
    }

    public java.util.Collection getThePlate() {
        return (new com.dorviza.print.fasttrack.server.entity.PlateValueObject.Collection
                (model.getReferences
                        (getId(), "TheSheetSide_ThePlate"),
                        model));
    }

    public com.dorviza.print.fasttrack.server.entity.PlateValueObject.Collection getThePlate_() {
        return (com.dorviza.print.fasttrack.server.entity.PlateValueObject.Collection) getThePlate();
    }

    public void setThePlate(java.util.Collection the) {
        throw new RuntimeException("Operation not allowed");
    }

    public java.util.Collection getTheSheetSlot() {
        return (new com.dorviza.print.fasttrack.server.entity.SheetSlotValueObject.Collection
                (model.getReferences
                        (getId(), "TheSheetSide_TheSheetSlot"),
                        model));
    }

    public com.dorviza.print.fasttrack.server.entity.SheetSlotValueObject.Collection getTheSheetSlot_() {
        return (com.dorviza.print.fasttrack.server.entity.SheetSlotValueObject.Collection) getTheSheetSlot();
    }

    public void setTheSheetSlot(java.util.Collection the) {
        throw new RuntimeException("Operation not allowed");
    }

    /**
     * Removes this side's id from the parent's "TheSheet_TheSheetSide" list with the same key and
     * name setReferences uses, so it must run while theSheetFk still holds the old key; with no
     * parent it does nothing.
     */
    public void unsetReferences() {
        if (getTheSheetFk() != null) {
            model.unsetReference(getTheSheetFk(), "TheSheet_TheSheetSide", getId());
        }
    }

    public void setReferences() {
        if (getTheSheetFk() != null) {
            model.setReference(getTheSheetFk(), "TheSheet_TheSheetSide", getId());
        }
    }

    public String getInfoElementType() {
        return "SheetSide";
    }

    /**
     * Copies every field, including the parent key, from another SheetSideValueObject between
     * unlock and lock; any other ValueObject type fails the cast.
     */
    public void updateData(ValueObject data) {
        unlock();
        com.dorviza.print.fasttrack.server.entity.SheetSideValueObject nw = (com.dorviza.print.fasttrack.server.entity.SheetSideValueObject)data;
        setId(nw.getId());
        setJid(nw.getJid());
        setSide(nw.getSide());
        setTheSheetFk(nw.getTheSheetFk());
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

    private int side;
    public int getSide() {
        return this.side;
    }

    public void setSide(int side) {
        if (locked())
            throw new RuntimeException("Operation not allowed");
        this.side = side;
    }

    private String theSheetFk;
    public String getTheSheetFk() {
        return this.theSheetFk;
    }

    /**
     * Unlike the scalar setters this does not check the lock, so the key can change on a locked
     * object.
     */
    public void setTheSheetFk(String fk) {
        this.theSheetFk = fk;
    }

    /**
     * Equality and hashCode use only the id, so two snapshots of the same side with different
     * fields are equal.
     */
    public boolean equals(Object other) {
        if (other == null || !(other instanceof SheetSideValueObject))
            return false;
        SheetSideValueObject o = (SheetSideValueObject)other;
        return getId().equals(o.getId());
    }

    public int hashCode() {
        return getId().hashCode();
    }

    public String toString() {
        StringBuffer s = new StringBuffer();
        s.append("SheetSide");
        s.append("{");
        s.append("id=");
        s.append(getId());
        s.append(";");
        s.append("jid=");
        s.append(getJid());
        s.append(";");
        s.append("side=");
        s.append(getSide());
        s.append(";");
        s.append("TheSheet=");
        s.append(getTheSheetFk());
        s.append(";");
        s.append("}");
        return s.toString();
    }

    public static class Iterator extends ValueObject.Iterator {
        public Iterator(java.util.Iterator it, FastTrackContext model) {
            super(it, model);
        }

        /**
         * Resolves the next id through the model; any lookup failure becomes a RuntimeException,
         * so an id without an element stops the iteration.
         */
        public Object next() {
            try {
                return model.getSheetSideElement((String)ids.next());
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
            return new com.dorviza.print.fasttrack.server.entity.SheetSideValueObject.Iterator(ids.iterator(), model);
        }

        public String getElementType() {
            return "SheetSide";
        }

        /**
         * new Vector(this) iterates the collection, so the comparator sorts resolved value
         * objects; each slot is then replaced by its id and a new id-backed collection is
         * returned, e.g. ids [s2, s1] whose sides compare s1 first come back as [s1, s2].
         */
        public com.dorviza.print.fasttrack.server.entity.SheetSideValueObject.Collection sort(java.util.Comparator comparator) {
            java.util.Vector
                    v = new java.util.Vector(this);
            java.util.Collections.sort(v, comparator);
            for (int i = 0; i < v.size(); i++) {
                v.set(i, ((ValueObject)v.get(i)).getId());
            }
            return new com.dorviza.print.fasttrack.server.entity.SheetSideValueObject.Collection(v, model);
        }

        /**
         * Clears the caller's ids collection, adds each object's id and passes that same instance
         * to the new collection; null objects gives an empty one, and elements that are not
         * SheetSideValueObject fail the cast.
         */
        public static com.dorviza.print.fasttrack.server.entity.SheetSideValueObject.Collection create
                (java.util.Collection objects, java.util.Collection ids, FastTrackContext model) {
            ids.clear();
            if (objects != null) {
                for (java.util.Iterator it = objects.iterator(); it.hasNext();) {
                    com.dorviza.print.fasttrack.server.entity.SheetSideValueObject r = (com.dorviza.print.fasttrack.server.entity.SheetSideValueObject)it.next();
                    ids.add(r.getId());
                }
            }
            return new com.dorviza.print.fasttrack.server.entity.SheetSideValueObject.Collection(ids, model);
        }
    }
}
