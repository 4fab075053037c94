/*
 * Base for serializable value objects that each have a string id and can be bound to a
 * FastTrackContext. Subclasses supply the id, the info element type, data copying and reference
 * wiring. update() runs these in the order unset references, copy data, set references, and
 * handles references only while a model is set. The nested Collection stores element ids rather
 * than objects and turns each ValueObject argument into its id. The nested Iterator walks an id
 * iterator and leaves next() to subclasses, which hold the model to resolve ids.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.io.Serializable;
import java.lang.reflect.Array;

import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;

public abstract class ValueObject implements Serializable {
    public static final String ILLEGAL_OPERATION = "Operation not allowed";

    public static interface Matcher {
        public boolean match(Object element);
    }

    /**
     * hasNext and remove act directly on the id iterator, so remove deletes the id from the
     * collection being iterated; a subclass must supply next().
     */
    public static abstract class Iterator implements java.util.Iterator {
        protected java.util.Iterator ids;
        protected FastTrackContext model;

        public Iterator(java.util.Iterator ids, FastTrackContext model) {
            this.ids = ids;
            this.model = model;
        }

        public boolean hasNext() {
            return ids.hasNext();
        }

        public void remove() {
            ids.remove();
        }
    }

    /**
     * Single-element methods need ValueObject arguments and bulk methods need
     * ValueObject.Collection arguments, or the casts throw ClassCastException; iterator() is left
     * to subclasses.
     */
    public static abstract class Collection implements java.util.Collection {
        protected java.util.Collection ids;
        protected FastTrackContext model;

        public Collection(java.util.Collection ids, FastTrackContext model) {
            this.ids = ids;
            this.model = model;
        }

        public java.util.Collection getId() {
            return ids;
        }

        public abstract String getElementType();

        public String getJobId() {
            return model.getJobId();
        }

        public int size() {
            return getId().size();
        }

        public boolean isEmpty() {
            return getId().isEmpty();
        }

        public boolean contains(Object o) {
            return getId().contains(((ValueObject) o).getId());
        }


        public Object[] toArray() {
            return this.toArray(new Object[0]);
        }


        /**
         * Elements are copied through iterator(), so the subclass's iteration decides what is
         * returned. Example: with size 2 and a 5-slot array, slots 0 and 1 are filled and slot 2
         * is set to null; with a 0-slot array, a new 2-slot array of the same component type is
         * returned.
         */
        public Object[] toArray(Object[] a) {
            int size = size();
            if (a.length < size)
                a = (Object[]) Array.newInstance(a.getClass().getComponentType(), size);

            int i = 0;
            for (java.util.Iterator iL = this.iterator(); iL.hasNext(); )
                a[i++] = iL.next();

            if (i < a.length) a[i] = null;

            return a;
        }

        public boolean add(Object o) {
            return getId().add(((ValueObject) o).getId());
        }

        public boolean remove(Object o) {
            return getId().remove(((ValueObject) o).getId());
        }

        public boolean containsAll(java.util.Collection c) {
            return getId().containsAll(((Collection) c).getId());
        }

        public boolean addAll(java.util.Collection c) {
            return getId().addAll(((Collection) c).getId());
        }

        public boolean removeAll(java.util.Collection c) {
            return getId().removeAll(((Collection) c).getId());
        }

        public boolean retainAll(java.util.Collection c) {
            return getId().retainAll(((Collection) c).getId());
        }

        public void clear() {
            getId().clear();
        }
    }
    private boolean locked = false;
    /**
     * Transient, so a deserialized object has no model until setModel is called; until then update
     * skips reference handling and isBound returns false.
     */
    protected transient FastTrackContext model;

    public void setModel(FastTrackContext model) {
        this.model = model;
    }

    public void lock() {
        locked = true;
    }

    public void unlock() {
        locked = false;
    }

    public boolean locked() {
        return locked;
    }

    public abstract String getId();

    public abstract void updateData(ValueObject aImporter);

    public abstract String getInfoElementType();

    public abstract void setReferences();

    public abstract void unsetReferences();

    /**
     * References are removed before the data changes and rebuilt afterwards, so links follow the
     * new data; with no model, neither step runs.
     */
    public void update(ValueObject aImporter) {
        if (model != null)
            unsetReferences();
        updateData(aImporter);
        if (model != null)
            setReferences();
    }

    public FastTrackContext getModel() {
        return model;
    }

    /**
     * True only when the model's lookup by id and info element type returns this exact instance; a
     * copy with the same id, a missing model or a FinderException all give false.
     */
    public boolean isBound() {
        try {
            return model != null ? model.getElement(getId(), getInfoElementType()) == this : false;
        } catch (FinderException fe) {
            return false;
        }
    }


    public void notifyCreate() {
    }

    public void notifyUpdate() {
    }

    public void notifyRemove() {
    }

    public void notifyInfoCreate() {
    }

    public void notifyInfoUpdate() {
    }

    public void notifyInfoRemove() {
    }

    public EJBLocalHome getEJBLocalHome() {
        return null;
    }

    public Object getPrimaryKey() {
        return getId();
    }

    public boolean isIdentical(EJBLocalObject o) {
        return this == o;
    }

    /**
     * Always throws, so a value object can never be removed this way.
     */
    public void remove() {
        throw new RuntimeException(ILLEGAL_OPERATION);
    }
}
