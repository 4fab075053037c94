/*
 * Holds a read-only copy of one imposition layer. The constructor copies the fields from any
 * ImpositionLayer and then locks; updateData is the only path here that unlocks, replaces every
 * field and relocks. The parent imposition is kept as its id and resolved through the shared model
 * on demand, while page slot layers, separations and flats are read from the model's reference
 * lists for this layer's id. The nested Collection stores ids and its Iterator loads each element
 * from the model, raising an exception when a lookup fails.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * VO Java class for Bean: ImpositionLayer.
 * 
 */

public class ImpositionLayerValueObject extends ValueObject implements ImpositionLayer
{
    //******************************************************************************************************************
    // Field members.
    //******************************************************************************************************************

    private String        id;
    /**
     * Job id copied from the source layer.
     */
    private String        jid;
    private String        layerName;
    /**
     * Primitive field, so an unset index reads as 0 rather than null.
     */
    private int           layerIndex;
    /**
     * Id of the parent imposition, or null when the layer has none; read by the foreign-key getter
     * and by both reference methods.
     */
    private String        theImpositionFk;

    //******************************************************************************************************************
    // Constructor.
    //******************************************************************************************************************

    public ImpositionLayerValueObject(ImpositionLayer valueObject)
    {
        // All copying happens before lock(), since the guarded setters throw once the object is
        // locked.
        setId( valueObject.getId() );
        setJid( valueObject.getJid() );
        setLayerName( valueObject.getLayerName() );
        setLayerIndex( valueObject.getLayerIndex() );
        // Only the parent's id is taken; a missing parent leaves the key null.
        if (valueObject.getTheImposition() != null) {
            setTheImpositionFk( valueObject.getTheImposition().getId() );
        }
        lock();
    }

	//******************************************************************************************************************
	// Foreign key getters.
	//******************************************************************************************************************

    public Imposition getTheImposition() {
        // A fresh model lookup on every call, so repeated calls can return different objects if
        // the model changes.
        if (getTheImpositionFk() != null) {
            try {
                // A lookup failure throws, so null means only that there is no foreign key.
                return model.getImpositionElement( getTheImpositionFk() );
            } catch (Exception e) {
                throw new java.lang.RuntimeException("model inconsistency", e);
            }
        } else {
            return null;
        }
    }

    /**
     * ClassCastException results if the model returns an Imposition that is not an
     * ImpositionValueObject.
     */
    public ImpositionValueObject getTheImposition_() {
        return (ImpositionValueObject)getTheImposition();
    }

    public void setTheImposition(Imposition theImposition) {
        // The parent link is held only by the foreign-key field, so this setter always refuses.
        throw new java.lang.RuntimeException("Operation not allowed");
    }

    public java.util.Collection getThePageSlotLayer() {
        // Asks the model for the ids stored under this layer's id and the named relation, then
        // wraps them in a page slot layer collection over the same model.
        return new PageSlotLayerValueObject.Collection(model.getReferences( getId() , "TheImpositionLayer_ThePageSlotLayer") , model);
    }

    public PageSlotLayerValueObject.Collection getThePageSlotLayer_() {
        return (PageSlotLayerValueObject.Collection)getThePageSlotLayer();
    }

    public void setThePageSlotLayer(java.util.Collection thePageSlotLayer) {
        throw new java.lang.RuntimeException("Operation not allowed");
    }

    public java.util.Collection getTheSeparation() {
        // Same lookup pattern as above, with the separation relation name.
        return new SeparationValueObject.Collection(model.getReferences( getId() , "TheImpositionLayer_TheSeparation") , model);
    }

    public SeparationValueObject.Collection getTheSeparation_() {
        return (SeparationValueObject.Collection)getTheSeparation();
    }

    public void setTheSeparation(java.util.Collection theSeparation) {
        throw new java.lang.RuntimeException("Operation not allowed");
    }

    public java.util.Collection getTheFlat() {
        // Same lookup pattern, with the flat relation name.
        return new FlatValueObject.Collection(model.getReferences( getId() , "TheImpositionLayer_TheFlat") , model);
    }

    public FlatValueObject.Collection getTheFlat_() {
        return (FlatValueObject.Collection)getTheFlat();
    }

    public void setTheFlat(java.util.Collection theFlat) {
        throw new java.lang.RuntimeException("Operation not allowed");
    }

    //******************************************************************************************************************
	// DB managing.
	//******************************************************************************************************************
    
    public void unsetReferences() {
        if (getTheImpositionFk() != null) {
            // Removes this layer's id from the parent imposition's reference list; skipped when no
            // parent key is set.
            model.unsetReference( getTheImpositionFk() , "TheImposition_TheImpositionLayer" , getId() );
        }
    }

    public void setReferences() {
        if (getTheImpositionFk() != null) {
            // Registers this layer under the same relation name that unsetReferences removes it
            // from.
            model.setReference( getTheImpositionFk() , "TheImposition_TheImpositionLayer" , getId() );
        }
    }

	//******************************************************************************************************************
	// Operations.
	//******************************************************************************************************************

	public String getInfoElementType() {
		return "ImpositionLayer";
	}

	public void updateData(ValueObject valueObject)
	{
        // Must unlock before the setters run, because each guarded setter throws while locked; the
        // cast raises ClassCastException for other value object types.
        unlock();
        ImpositionLayerValueObject vo = (ImpositionLayerValueObject)valueObject;

        setId( vo.getId() );
        setJid( vo.getJid() );
        setLayerName( vo.getLayerName() );
        setLayerIndex( vo.getLayerIndex() );
        // Copies the key even when it is null, so a parent link from the earlier data is dropped.
        setTheImpositionFk( vo.getTheImpositionFk() );
        lock();
	}
	
	//******************************************************************************************************************
	// Getters/setters.
	//******************************************************************************************************************
	
    public String getId() {
        return id;
    }

    public void setId(String id) {
        // Every field setter uses this guard, so a locked copy rejects changes until updateData
        // unlocks it.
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

    public String getLayerName() {
        return layerName;
    }

    public void setLayerName(String layerName) {
        if (locked()) {
            throw new java.lang.RuntimeException("Operation not allowed");
        }
        this.layerName = layerName;
    }

    public int getLayerIndex() {
        return layerIndex;
    }

    public void setLayerIndex(int layerIndex) {
        if (locked()) {
            throw new java.lang.RuntimeException("Operation not allowed");
        }
        this.layerIndex = layerIndex;
    }

	//******************************************************************************************************************
	// FKetter/fksetters.
	//******************************************************************************************************************
	
    public String getTheImpositionFk() {
        return theImpositionFk;
    }

    public void setTheImpositionFk(String theImpositionFk) {
        // No lock check here, so the parent key stays changeable on a locked object.
        this.theImpositionFk = theImpositionFk;
    }

	//******************************************************************************************************************
	// Equals/toString.
	//******************************************************************************************************************

    public boolean equals(Object obj) {
    	if ((obj == null) || !(obj instanceof ImpositionLayerValueObject)) {
    		return false;
    	} else {
    		ImpositionLayerValueObject vo = (ImpositionLayerValueObject)obj;
    		// Two layers are equal exactly when their ids match; a null id makes equals and
    		// hashCode throw NullPointerException.
    		return getId().equals( vo.getId() );
    	}
    }

    public int hashCode() {
        return getId().hashCode();
    }

	public String toString()
	{
		// Shows the parent's key rather than the parent itself, so printing never triggers a model
		// lookup.
		return "ImpositionLayer" + "{" + 
		        "id=" + getId() + ";" +
		        "jid=" + getJid() + ";" +
		        "layerName=" + getLayerName() + ";" +
		        "layerIndex=" + getLayerIndex() + ";" +
		        "TheImposition=" + getTheImpositionFk() + ";" +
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
            // Each call walks the stored ids again, and each id is turned into a layer only when
            // next() reaches it.
            return new ImpositionLayerValueObject.Iterator(ids.iterator(), model);
        }
        public String getElementType() {
            return "ImpositionLayer";
        }

        public ImpositionLayerValueObject.Collection sort( Comparator comparator)
        {
            // Building the Vector runs this collection's iterator, so the comparator compares
            // loaded layers; for example, ids [y, x] load as [Y, X] and sort to [X, Y].
            Vector tempCollection = new Vector (this);
            Collections.sort(tempCollection, comparator);
            for (int i = 0; i < tempCollection.size(); i++) {
                // Each sorted layer is put back as its id before the new Collection is built; [X,
                // Y] becomes [x, y].
                tempCollection.set(i, ((ValueObject)tempCollection.get( i)).getId ());
            }
            return new ImpositionLayerValueObject.Collection(tempCollection, model);
        }

        public static ImpositionLayerValueObject.Collection create(java.util.Collection dataObjects, java.util.Collection ids, FastTrackContext context)
        {
            // The passed ids collection is cleared and refilled from the layers, then handed to
            // the new Collection; a null dataObjects gives an empty one.
            ids.clear();
            if (dataObjects != null) {
                java.util.Iterator iter = dataObjects.iterator();
                while (iter.hasNext()) {
                    // Elements of any other type stop the loop with ClassCastException.
                    com.dorviza.print.fasttrack.server.entity.ImpositionLayerValueObject object = (com.dorviza.print.fasttrack.server.entity.ImpositionLayerValueObject)iter.next();
                    ids.add(object.getId());
                }
            }
            return new ImpositionLayerValueObject.Collection(ids, context);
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
                // A failed lookup, or a call past the last id, becomes a RuntimeException carrying
                // the cause.
                return model.getImpositionLayerElement((String)ids.next());
            } catch (Exception e) {
                throw new java.lang.RuntimeException("model inconsistency", e);
            }
        }
    }

}
