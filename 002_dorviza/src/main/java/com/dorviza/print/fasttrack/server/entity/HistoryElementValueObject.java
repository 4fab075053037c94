/*
 * Holds a read-only copy of one history element. The constructor copies every field from any
 * HistoryElement and then locks, after which the guarded setters throw until updateData unlocks,
 * overwrites and relocks. The parent task history is kept only as its id and is resolved through
 * the shared model each time it is asked for. Child task comments come from the model's reference
 * lists keyed by this element's id. The nested Collection holds ids, and its Iterator turns each
 * id back into an element through the model.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * VO Java class for Bean: HistoryElement.
 * 
 */

public class HistoryElementValueObject extends ValueObject implements HistoryElement
{
    //******************************************************************************************************************
    // Field members.
    //******************************************************************************************************************

    private String        id;
    private String        jid;
    private String        elementId;
    private String        elementType;
    private Integer       status;
    /**
     * Id of the parent task history, or null when there is none; its setter is the only one here
     * without a lock check.
     */
    private String        theTaskHistoryFk;

    //******************************************************************************************************************
    // Constructor.
    //******************************************************************************************************************

    public HistoryElementValueObject(HistoryElement valueObject)
    {
        // These setters must run before lock(), because each guarded setter throws once locked()
        // is true.
        setId( valueObject.getId() );
        setJid( valueObject.getJid() );
        setElementId( valueObject.getElementId() );
        setElementType( valueObject.getElementType() );
        setStatus( valueObject.getStatus() );
        // Only the parent's id is stored; with no parent the key stays null, which the foreign-key
        // getter and the reference methods read as "no link".
        if (valueObject.getTheTaskHistory() != null) {
            setTheTaskHistoryFk( valueObject.getTheTaskHistory().getId() );
        }
        lock();
    }

	//******************************************************************************************************************
	// Foreign key getters.
	//******************************************************************************************************************

    public TaskHistory getTheTaskHistory() {
        // Resolves the key through the model on every call, so the result reflects the model at
        // that moment rather than a copy taken at construction.
        if (getTheTaskHistoryFk() != null) {
            try {
                return model.getTaskHistoryElement( getTheTaskHistoryFk() );
            } catch (Exception e) {
                // A failed lookup also yields null, so a null result does not by itself show that
                // no key is set.
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * The cast throws ClassCastException if the model hands back a TaskHistory that is not a
     * TaskHistoryValueObject.
     */
    public TaskHistoryValueObject getTheTaskHistory_() {
        return (TaskHistoryValueObject)getTheTaskHistory();
    }

    public void setTheTaskHistory(TaskHistory theTaskHistory) {
        // The link lives only in the foreign-key field, which has its own setter, so the
        // object-typed setter always refuses.
        throw new java.lang.RuntimeException("Operation not allowed");
    }

    public java.util.Collection getTheTaskComment() {
        // Asks the model for the ids stored under this element's id and the relation name, and
        // wraps them in a TaskCommentValueObject.Collection bound to the same model.
        return new TaskCommentValueObject.Collection(model.getReferences( getId() , "TheHistoryElement_TheTaskComment") , model);
    }

    public TaskCommentValueObject.Collection getTheTaskComment_() {
        return (TaskCommentValueObject.Collection)getTheTaskComment();
    }

    public void setTheTaskComment(java.util.Collection theTaskComment) {
        throw new java.lang.RuntimeException("Operation not allowed");
    }

    //******************************************************************************************************************
	// DB managing.
	//******************************************************************************************************************
    
    public void unsetReferences() {
        // Removes this id from the parent's reference list; the relation name pairs parent with
        // child, and a null key means there is nothing to remove.
        if (getTheTaskHistoryFk() != null) {
            model.unsetReference( getTheTaskHistoryFk() , "TheTaskHistory_TheHistoryElement" , getId() );
        }
    }

    public void setReferences() {
        if (getTheTaskHistoryFk() != null) {
            // Uses the same relation name as unsetReferences, so the id added here is the one
            // removed there.
            model.setReference( getTheTaskHistoryFk() , "TheTaskHistory_TheHistoryElement" , getId() );
        }
    }

	//******************************************************************************************************************
	// Operations.
	//******************************************************************************************************************

	public String getInfoElementType() {
		return "HistoryElement";
	}

	public void updateData(ValueObject valueObject)
	{
        // Unlocking must come first, since every guarded setter below throws while locked; the
        // cast raises ClassCastException for any other value object type.
        unlock();
        HistoryElementValueObject vo = (HistoryElementValueObject)valueObject;

        setId( vo.getId() );
        setJid( vo.getJid() );
        setElementId( vo.getElementId() );
        setElementType( vo.getElementType() );
        setStatus( vo.getStatus() );
        // Unlike the constructor, this copies the key even when it is null, so a link from the
        // earlier data is cleared.
        setTheTaskHistoryFk( vo.getTheTaskHistoryFk() );
        lock();
	}
	
	//******************************************************************************************************************
	// Getters/setters.
	//******************************************************************************************************************
	
    public String getId() {
        return id;
    }

    public void setId(String id) {
        // Same guard in every field setter: changes go through only while the object is unlocked,
        // as inside the constructor and updateData.
        if (locked()) {
            throw new java.lang.RuntimeException("Operation not allowed");
        }
        this.id = id;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        if (locked()) {
            throw new java.lang.RuntimeException("Operation not allowed");
        }
        this.jid = jid;
    }

    public String getElementId() {
        return elementId;
    }

    public void setElementId(String elementId) {
        if (locked()) {
            throw new java.lang.RuntimeException("Operation not allowed");
        }
        this.elementId = elementId;
    }

    public String getElementType() {
        return elementType;
    }

    public void setElementType(String elementType) {
        if (locked()) {
            throw new java.lang.RuntimeException("Operation not allowed");
        }
        this.elementType = elementType;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        if (locked()) {
            throw new java.lang.RuntimeException("Operation not allowed");
        }
        this.status = status;
    }

	//******************************************************************************************************************
	// FKetter/fksetters.
	//******************************************************************************************************************
	
    public String getTheTaskHistoryFk() {
        return theTaskHistoryFk;
    }

    public void setTheTaskHistoryFk(String theTaskHistoryFk) {
        // No lock check, so this key can be changed on a locked object.
        this.theTaskHistoryFk = theTaskHistoryFk;
    }

	//******************************************************************************************************************
	// Equals/toString.
	//******************************************************************************************************************

    public boolean equals(Object obj) {
    	if ((obj == null) || !(obj instanceof HistoryElementValueObject)) {
    		return false;
    	} else {
    		HistoryElementValueObject vo = (HistoryElementValueObject)obj;
    		// Identity rests on the id alone; a null id makes equals and hashCode throw
    		// NullPointerException.
    		return getId().equals( vo.getId() );
    	}
    }

    public int hashCode() {
        return getId().hashCode();
    }

	public String toString()
	{
		// Prints the parent's key, not the resolved parent, so no model lookup happens here.
		return "HistoryElement" + "{" + 
		        "id=" + getId() + ";" +
		        "jid=" + getJid() + ";" +
		        "elementId=" + getElementId() + ";" +
		        "elementType=" + getElementType() + ";" +
		        "status=" + getStatus() + ";" +
		        "TheTaskHistory=" + getTheTaskHistoryFk() + ";" +
		        "}";
	}

	//******************************************************************************************************************
	// VO collection class.
	//******************************************************************************************************************

    public static class Collection extends com.dorviza.print.fasttrack.server.entity.ValueObject.Collection {
        public Collection(java.util.Collection s, FastTrackContext context) {
            super(s, context);
        }
        public java.util.Iterator iterator() {
            // Each call starts a fresh pass over the stored ids, and each id becomes an element
            // only when next() reaches it.
            return new HistoryElementValueObject.Iterator(ids.iterator(), model);
        }
        public String getElementType() {
            return "HistoryElement";
        }

        public HistoryElementValueObject.Collection sort( Comparator comparator)
        {
            // Copying through this collection's iterator loads full elements, so the comparator
            // sees value objects; for example, stored ids [b, a] become elements [B, A], then sort
            // to [A, B].
            Vector tempCollection = new Vector (this);
            Collections.sort(tempCollection, comparator);
            for (int i = 0; i < tempCollection.size(); i++) {
                // Each sorted element is replaced by its id, because the new Collection is built
                // from ids; [A, B] becomes [a, b].
                tempCollection.set(i, ((ValueObject)tempCollection.get( i)).getId ());
            }
            return new HistoryElementValueObject.Collection(tempCollection, model);
        }

        public static HistoryElementValueObject.Collection create(java.util.Collection dataObjects, java.util.Collection ids, FastTrackContext context)
        {
            // The caller's ids collection is emptied and refilled, then passed to the new
            // Collection; a null dataObjects yields an empty result.
            ids.clear();
            if (dataObjects != null) {
                java.util.Iterator iter = dataObjects.iterator();
                while (iter.hasNext()) {
                    // Any element that is not a HistoryElementValueObject stops the loop with
                    // ClassCastException.
                    com.dorviza.print.fasttrack.server.entity.HistoryElementValueObject object = (com.dorviza.print.fasttrack.server.entity.HistoryElementValueObject)iter.next();
                    ids.add(object.getId());
                }
            }
            return new HistoryElementValueObject.Collection(ids, context);
        }
    }

	//******************************************************************************************************************
	// VO iterator class.
	//******************************************************************************************************************

    public static class Iterator extends com.dorviza.print.fasttrack.server.entity.ValueObject.Iterator {
        public Iterator(java.util.Iterator ids, FastTrackContext context) {
            super(ids, context);
        }

        public Object next() {
            try {
                // Any failure, including running past the last id, surfaces as a RuntimeException
                // wrapping the cause.
                return model.getHistoryElementElement((String)ids.next());
            } catch (Exception e) {
                throw new java.lang.RuntimeException("model inconsistency", e);
            }
        }
    }

}
