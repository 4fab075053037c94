/*
 * Holds a read-only snapshot of one page assignment: its id, jid, blank flag and the id of its
 * page, copied from a PageAssignment when the object is built. Related objects are not stored.
 * getThePage and getThePageSlotLayer resolve them on each call through the shared model inherited
 * from ValueObject, using the page id or the reference list kept under this assignment's id. After
 * construction the object is locked, so the setters for id, jid and blank throw until updateData
 * unlocks it to copy another snapshot's fields. The nested Collection and Iterator hold only ids
 * and turn them into elements through the model while iterating.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class PageAssignmentValueObject extends ValueObject implements PageAssignment
{
    private String id;
    private String jid;
    private boolean blank;
    private String thePageFk;

    /**
     * Only the page's id is kept, and a null page leaves the foreign key null. lock() comes last
     * because the setters called above refuse to run once the object is locked.
     */
    public PageAssignmentValueObject(PageAssignment pageAssignment)
    {
        setId(pageAssignment.getId());
        setJid(pageAssignment.getJid());
        setBlank(pageAssignment.getBlank());
        if(pageAssignment.getThePage()!=null) {
            setThePageFk(pageAssignment.getThePage().getId());
        }
        lock();
    }

    public java.util.Collection getThePageSlotLayer()
    {
        // A new collection is built on each call from the ids the model lists under this
        // assignment's id for that reference name, so it reflects the model as it is at call time.
        return new PageSlotLayerValueObject.Collection(model.getReferences(getId(),"ThePageAssignment_ThePageSlotLayer"),model);
    }

    public PageSlotLayerValueObject.Collection getThePageSlotLayer_()
    {
        return (PageSlotLayerValueObject.Collection)getThePageSlotLayer();
    }

    /**
     * Links cannot be changed through a value object, so every call throws.
     */
    public void setThePageSlotLayer(java.util.Collection newValue)
    {
        throw new RuntimeException("Operation not allowed");
    }

    public Page getThePage()
    {
        if(getThePageFk()!=null) {
            try {
                // Any failure of the lookup is caught and turned into null. A null result can
                // therefore mean either that no page id is set or that the page could not be
                // resolved.
                return model.getPageElement(getThePageFk());
            }
            catch(Exception e){
                return null;
            }
        }
        return null;
    }

    public PageValueObject getThePage_()
    {
        return (PageValueObject)getThePage();
    }

    public void setThePage(Page newValue)
    {
        throw new RuntimeException("Operation not allowed");
    }

    /**
     * Removes this assignment's id from the page's reference list, and setReferences below adds it
     * back under the same name. Both do nothing when no page id is set.
     */
    public void unsetReferences()
    {
        if(getThePageFk()!=null) {
            model.unsetReference(getThePageFk(),"ThePage_ThePageAssignment",getId());
        }
    }

    public void setReferences()
    {
        if(getThePageFk()!=null) {
            model.setReference(getThePageFk(),"ThePage_ThePageAssignment",getId());
        }
    }

    public String getInfoElementType()
    {
        return "PageAssignment";
    }

    /**
     * Unlocks the object, overwrites every field from elmt, then locks it again. elmt must be a
     * PageAssignmentValueObject, or the cast throws ClassCastException.
     */
    public void updateData(ValueObject elmt)
    {
        unlock();
        PageAssignmentValueObject pageAssignment = (PageAssignmentValueObject) elmt;
        setId(pageAssignment.getId());
        setJid(pageAssignment.getJid());
        setBlank(pageAssignment.getBlank());
        setThePageFk(pageAssignment.getThePageFk());
        lock();
    }

    public String getId()
    {
        return id;
    }

    public void setId(String newValue)
    {
        if(locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        id = newValue;
    }

    public String getJid()
    {
        return jid;
    }

    public void setJid(String newValue)
    {
        if(locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        jid = newValue;
    }

    public boolean getBlank()
    {
        return blank;
    }

    public void setBlank(boolean newValue)
    {
        if(locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        blank = newValue;
    }

    public String getThePageFk()
    {
        return thePageFk;
    }

    /**
     * Unlike the other setters, this one has no lock check, so it works on a locked object too.
     */
    public void setThePageFk(String newValue)
    {
        thePageFk = newValue;
    }

    /**
     * Equality and the hash both use only the id, so two snapshots of the same assignment with
     * different field values compare equal.
     */
    public boolean equals(Object o)
    {
        if(o==null || !(o instanceof PageAssignmentValueObject)) {
            return false;
        }
        PageAssignmentValueObject value = (PageAssignmentValueObject)o;
        return this.getId().equals(value.getId());
    }

    public int hashCode()
    {
        return getId().hashCode();
    }

    public String toString()
    {
        return "PageAssignment{"
                +"id="+getId()+";"
                +"jid="+getJid()+";"
                +"blank="+getBlank()+";"
                +"ThePage="+getThePageFk()+";"
                +"}";
    }

    public static class Collection extends ValueObject.Collection
    {
        public Collection(java.util.Collection ids, FastTrackContext model)
        {
            super(ids,model);
        }

        public java.util.Iterator iterator()
        {
            return new PageAssignmentValueObject.Iterator(ids.iterator(),model);
        }

        public String getElementType()
        {
            return "PageAssignment";
        }

        /**
         * Copying into the Vector iterates this collection, which turns each id into its element.
         * After sorting, each slot is swapped back to its id because the new Collection is built
         * from ids. For example, ids [b, a] whose elements the comparator orders a before b give a
         * new Collection over [a, b].
         */
        public PageAssignmentValueObject.Collection sort(Comparator comparator)
        {
            Vector vector = new Vector(this);
            Collections.sort(vector,comparator);
            for(int i=0;i<vector.size();i++) {
                ValueObject x = (ValueObject)vector.get(i);
                vector.set(i,x.getId());
            }
            return new PageAssignmentValueObject.Collection(vector,model);
        }

        public static PageAssignmentValueObject.Collection create(java.util.Collection values, java.util.Collection ids, FastTrackContext model)
        {
            // The caller's ids collection is emptied and refilled with the ids of the values, then
            // passed to the new Collection. Null values yield an empty one.
            ids.clear();
            if(values!=null) {
                for(java.util.Iterator i=values.iterator(); i.hasNext(); ) {
                    PageAssignmentValueObject value = (PageAssignmentValueObject)i.next();
                    ids.add(value.getId());
                }
            }
            return new PageAssignmentValueObject.Collection(ids,model);
        }
    }

    public static class Iterator extends ValueObject.Iterator
    {
        public Iterator(java.util.Iterator ids, FastTrackContext model)
        {
            super(ids,model);
        }

        public Object next()
        {
            try {
                // A lookup failure for an id is rethrown unchecked as a model inconsistency, since
                // Iterator.next cannot throw checked exceptions.
                return model.getPageAssignmentElement((String)ids.next());
            }
            catch(Exception e) {
                throw new RuntimeException("model inconsistency",e);
            }
        }
    }


}
