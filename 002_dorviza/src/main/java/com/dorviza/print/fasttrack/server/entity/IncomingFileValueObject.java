package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * Read-only snapshot of an IncomingFile. The file proxy is held as an id and resolved through the
 * model, and the layers are looked up by relation name.
 */
public class IncomingFileValueObject extends ValueObject  implements IncomingFile {
    /**
     * vo constructor
     * @param _finderResult the incoming file to copy
     */
    public IncomingFileValueObject(IncomingFile _finderResult) {
        this.setId(_finderResult.getId());
        this.setJid(_finderResult.getJid());
        this.setPid(_finderResult.getPid());
        // Without a file proxy, theFileProxyFk stays null and getTheFileProxy returns null.
        if (_finderResult.getTheFileProxy() != null) {
            this.setTheFileProxyFk(_finderResult.getTheFileProxy().getId());
        }
        // Must follow every field setter, since id, jid and pid reject writes once locked.
        this.lock();
    }

    /**
     * getter theFileProxy
     * @return the result
     */
    public FileProxy getTheFileProxy() {
        if (this.getTheFileProxyFk() == null) {
            return null;
        }
        // Lookup exceptions are swallowed, so null also covers a reference the model cannot
        // resolve.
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
        return (FileProxyValueObject)this.getTheFileProxy();
    }

    /**
     * setter theFileProxy 
     * @param _new the new value
     */
    public void setTheFileProxy(FileProxy _new) {
        // Associations cannot be set on the value object; only the Fk id may be changed.
        throw new RuntimeException("Operation not allowed");
    }

    /**
     * getter theLayer
     * @return the collection
     */
    public java.util.Collection getTheLayer() {
        // Each call builds a fresh id-backed view from the model; the relation name must match the
        // stored reference name.
        return new LayerValueObject.Collection(model.getReferences(this.getId(), "TheIncomingFile_TheLayer"), model);
    }

    /**
     * getter theLayer for value objects
     * @return the collection
     */
    public LayerValueObject.Collection getTheLayer_() {
        return (LayerValueObject.Collection)this.getTheLayer();
    }

    /**
     * setter theLayer 
     * @param _new the new value
     */
    public void setTheLayer(java.util.Collection _new) {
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
        return "IncomingFile";
    }
    
    /**
     * update fields with values of source VO
     * @param source
     */
    public void updateData(ValueObject source) {
        // Unlock before copying, because the field setters throw while locked; lock again at the
        // end.
        this.unlock();
    	IncomingFileValueObject _source = (IncomingFileValueObject)source;
        this.setId(_source.getId());
        this.setJid(_source.getJid());
        this.setPid(_source.getPid());
        this.setTheFileProxyFk(_source.getTheFileProxyFk());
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
                // A missing element is thrown as "model inconsistency" instead of being skipped or
                // returned as null.
                return model.getIncomingFileElement((String)ids.next());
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
            return new IncomingFileValueObject.Iterator(ids.iterator(), model);
        }

        public String getElementType() {
            return ("IncomingFile");
        }

        public IncomingFileValueObject.Collection sort(Comparator _comp) {
            // Copying into the Vector resolves each id to its value object so the comparator can
            // compare them.
            Vector v = new Vector(IncomingFileValueObject.Collection.this);
            Collections.sort(v, _comp);
            for (int i = 0; i < v.size(); i++) {
                // Swap the sorted objects back for their ids, since the new collection stores ids
                // only.
                v.set(i, ((ValueObject)v.get(i)).getId());
            }
            return new IncomingFileValueObject.Collection(v, model);
        }
        
        /**
         * This method creates a new collection of value objects.
         * Only ids are stored within the collection.
         * @param coll the collection of value objects to render read-only
         * @param ids the collection to fill with the ids
         * @param model the model to work with
         */
        public static IncomingFileValueObject.Collection create(java.util.Collection coll, java.util.Collection ids, FastTrackContext model) {
            // Clears the caller's ids collection before filling it. A null coll gives an empty
            // collection, and a non-IncomingFileValueObject element throws ClassCastException.
            ids.clear();
            if (coll != null) for (java.util.Iterator i = coll.iterator(); i.hasNext();) {
                IncomingFileValueObject vo = (IncomingFileValueObject)i.next();
                ids.add(vo.getId());
            }
            return new IncomingFileValueObject.Collection(ids, model);
        }
    }

 
    //*********************************************************************************
    //*  attributes ********************
    //*********************************************************************************
    // field attributes
    private String id;
    private String jid;
    private String pid;
    // association (1-1) attributes
    private String theFileProxyFk;

    //*********************************************************************************
    //*  accessors *********************
    //*********************************************************************************

    // field accessors
    public String getId() {
        return this.id;
    }

    public void setId(String _new) {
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

    // association (1-1) accessors
    public String getTheFileProxyFk() {
        return this.theFileProxyFk;
    }

    public void setTheFileProxyFk(String _new) {
        // No lock check, so the Fk can change after lock().
        this.theFileProxyFk = _new;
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
        if ((o == null) || !(o instanceof IncomingFileValueObject)) {
            return false;
        }
        IncomingFileValueObject vo = (IncomingFileValueObject) o;
        // Equality and hashCode use only the id, and both need a non-null id.
        return this.getId().equals(vo.getId());
    }

    /**
     * generate hashcode for id attribute
     */
    public int hashCode() {
        return this.getId().hashCode();
    }

    /**
     * nice to string
     * @return the generated string
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("IncomingFile{");
        buf.append("id=").append(this.getId());
        buf.append(";jid=").append(this.getJid());
        buf.append(";pid=").append(this.getPid());
        buf.append(";TheFileProxy=").append(this.getTheFileProxyFk());
        buf.append(";}");
        return buf.toString();
    }
}
