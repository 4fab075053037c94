/*
 * Holds a read-only snapshot of one CollateDefinition's fields, copied in from any
 * CollateDefinition when the object is built. Every setter throws once locked() is true, so the
 * fields can change only inside the constructor or updateData, each of which unlocks or starts
 * unlocked, copies, and then calls lock(). The nested Collection stores only ids plus a
 * FastTrackContext, and its Iterator turns each id back into an element through the model when
 * next() is called. Equality and hashing use the id alone.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Vector;

/**
 * ValueObject for CollateDefinition
 * 
 * 
 */
public class CollateDefinitionValueObject extends ValueObject implements CollateDefinition {

    /* attributes */
    private String id;

    private String jid;

    private String step;

    private String direction;

    private String startMargin;

    private String stopMargin;

    private String pattern;

    /**
     * Each field is copied through its setter, so all the copying has to finish before lock()
     * runs, or the setters would throw.
     */
    public CollateDefinitionValueObject(CollateDefinition collateDefinition) {
        setId(collateDefinition.getId());
        setJid(collateDefinition.getJid());
        setStep(collateDefinition.getStep());
        setDirection(collateDefinition.getDirection());
        setStartMargin(collateDefinition.getStartMargin());
        setStopMargin(collateDefinition.getStopMargin());
        setPattern(collateDefinition.getPattern());
        lock();
    }

    /**
     * The shown fields include no references to other elements, so there are no model references
     * to register or remove.
     */
    @Override
    public void unsetReferences() {
    }

    @Override
    public void setReferences() {
    }

    @Override
    public String getInfoElementType() {
        return "CollateDefinition";
    }

    @Override
    public void updateData(ValueObject o) {
        // Unlocking comes first because each setter below rejects writes while locked() is true;
        // the final lock() restores the read-only state.
        unlock();
        // The argument must be a CollateDefinitionValueObject; any other ValueObject fails this
        // cast with a ClassCastException.
        CollateDefinitionValueObject co = (CollateDefinitionValueObject) o;
        setId(co.getId());
        setJid(co.getJid());
        setStep(co.getStep());
        setDirection(co.getDirection());
        setStartMargin(co.getStartMargin());
        setStopMargin(co.getStopMargin());
        setPattern(co.getPattern());
        lock();
    }

    /** Getter for id.
     *
     *
     * @return String
     */
    @Override
    public String getId() {
        return id;
    }

    /** Setter for id.
     *
     *
     * @param id id to set
     */
    @Override
    public void setId(String id) {
        // This same guard is repeated in every setter of this class, which is what keeps the
        // snapshot read-only after construction.
        if (locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.id = id;
    }
    /** Getter for jid.
     *
     *
     * @return String
     */
    @Override
    public String getJid() {
        return jid;
    }

    /** Setter for jid.
     *
     *
     * @param jid jid to set
     */
    @Override
    public void setJid(String jid) {
        if (locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.jid = jid;
    }
    /** Getter for step.
     *
     *
     * @return String
     */
    @Override
    public String getStep() {
        return step;
    }

    /** Setter for step.
     *
     *
     * @param step step to set
     */
    @Override
    public void setStep(String step) {
        if (locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.step = step;
    }
    /** Getter for direction.
     *
     *
     * @return String
     */
    @Override
    public String getDirection() {
        return direction;
    }

    /** Setter for direction.
     *
     *
     * @param direction direction to set
     */
    @Override
    public void setDirection(String direction) {
        if (locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.direction = direction;
    }
    /** Getter for startMargin.
     *
     *
     * @return String
     */
    @Override
    public String getStartMargin() {
        return startMargin;
    }

    /** Setter for startMargin.
     *
     *
     * @param startMargin startMargin to set
     */
    @Override
    public void setStartMargin(String startMargin) {
        if (locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.startMargin = startMargin;
    }
    /** Getter for stopMargin.
     *
     *
     * @return String
     */
    @Override
    public String getStopMargin() {
        return stopMargin;
    }

    /** Setter for stopMargin.
     *
     *
     * @param stopMargin stopMargin to set
     */
    @Override
    public void setStopMargin(String stopMargin) {
        if (locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.stopMargin = stopMargin;
    }
    /** Getter for pattern.
     *
     *
     * @return String
     */
    @Override
    public String getPattern() {
        return pattern;
    }

    /** Setter for pattern.
     *
     *
     * @param pattern pattern to set
     */
    @Override
    public void setPattern(String pattern) {
        if (locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.pattern = pattern;
    }

    /**
     * check for equality
     *
     * @return boolean
     */
    @Override
    public boolean equals(Object other) {
        // Two objects are equal when their ids match, whatever their other fields hold, so an
        // updated snapshot still equals the older copy with the same id.
        if ((other == null) || !(other instanceof CollateDefinitionValueObject))
            return false;
        CollateDefinitionValueObject oo = (CollateDefinitionValueObject) other;
        // The id must be non-null here, since equals is called on it directly; hashCode depends on
        // it in the same way.
        return (getId().equals(oo.getId()));
    }

    /**
     * compute hashcode value
     *
     * @return int
     */
    @Override
    public int hashCode() {
        return getId().hashCode();
    }

    /**
     * string representation
     *
     * @return String
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("CollateDefinition{");
        sb.append("id=").append(getId()).append(";");
        sb.append("jid=").append(getJid()).append(";");
        sb.append("step=").append(getStep()).append(";");
        sb.append("direction=").append(getDirection()).append(";");
        sb.append("startMargin=").append(getStartMargin()).append(";");
        sb.append("stopMargin=").append(getStopMargin()).append(";");
        sb.append("pattern=").append(getPattern()).append(";");
        sb.append("}");
        return sb.toString();
    }

    /**
     * collection class for ValueObject class CollateDefinitionValueObject.
     */
    public static class Collection extends com.dorviza.print.fasttrack.server.entity.ValueObject.Collection {

        public Collection(java.util.Collection ids, FastTrackContext model) {
            super(ids, model);
        }

        @Override
        public java.util.Iterator iterator() {
            // Only ids are stored, so elements are resolved lazily through the model each time the
            // returned iterator is advanced.
            return new Iterator(ids.iterator(), model);
        }

        @Override
        public String getElementType() {
            return "CollateDefinition";
        }

        public Collection sort(java.util.Comparator cmp) {
            // The Vector is filled from this collection's elements, so the comparator compares
            // elements rather than raw ids.
            Vector ids = new Vector(this);
            java.util.Collections.sort(ids, cmp);
            for (int i = 0; i < ids.size(); i++) {
                // Once sorted, each element is replaced by its id so the new Collection again
                // holds ids only. For example, elements with ids "b" and "a" sorted by a
                // comparator on id become the id list "a", "b".
                ids.set(i, ((ValueObject) ids.get(i)).getId());
            }
            return new Collection(ids, model);
        }

        public static Collection create(java.util.Collection c, java.util.Collection ids, FastTrackContext model) {
            // The caller's ids collection is emptied before it is filled, so anything it held is
            // lost; a null c leaves it empty and gives an empty Collection.
            ids.clear();
            if (c != null) {
                for (java.util.Iterator it = c.iterator(); it.hasNext();) {
                    // Every element of c must be a CollateDefinitionValueObject, or this cast
                    // throws a ClassCastException.
                    CollateDefinitionValueObject vo = (CollateDefinitionValueObject) it.next();
                    ids.add(vo.getId());
                }
            }

            return new Collection(ids, model);
        }
    }

    /**
     * java style iterator for ValueObject class CollateDefinitionValueObject.
     */
    public static class Iterator extends com.dorviza.print.fasttrack.server.entity.ValueObject.Iterator {

        public Iterator(java.util.Iterator ids, FastTrackContext model) {
            super(ids, model);
        }

        @Override
        public Object next() {
            try {
                // Each stored id is looked up as a CollateDefinition element in the model on every
                // call to next().
                return model.getCollateDefinitionElement((String) ids.next());
            } catch (Exception e) {
                // Any exception inside the try, whether from the model lookup or from advancing
                // the id iterator, is rethrown unchecked with the original as its cause.
                throw new RuntimeException("model inconsistency", e);
            }
        }
    }
}
