/*
 * Holds a detached, lockable snapshot of one sheet mark. Every scalar field of a SheetMark is
 * copied in, and each of its five related objects is kept only as an id string (the Fk fields).
 * Each getter call turns that id back into an object through the shared model. The constructor and
 * updateData fill the fields while the object is unlocked and lock it at the end, after which the
 * guarded setters throw. Collection and Iterator make a list of sheet-mark ids behave like a list
 * of value objects by resolving each id through the model as it is iterated. setReferences and
 * unsetReferences add or withdraw this mark's id on the related FileProxy and ImpositionLayer
 * records in the model.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class SheetMarkValueObject extends ValueObject implements SheetMark {
    
    /**
     * Copies from any SheetMark implementation. Related objects are read once through the source's
     * getters and only their ids are kept. A null relation leaves its Fk field null, so the
     * matching getTheX later returns null without touching the model.
     */
    public SheetMarkValueObject(SheetMark unit) {
        setId(unit.getId());
        setJid(unit.getJid());
        setMarkIndex(unit.getMarkIndex());
        setPageIndex(unit.getPageIndex());
        setObjectIndex(unit.getObjectIndex());
        setType(unit.getType());
        setBitField(unit.getBitField());
        setOffset(unit.getOffset());
        setWeight(unit.getWeight());
        setLength(unit.getLength());
        setForeGroundColor(unit.getForeGroundColor());
        setBackGroundColor(unit.getBackGroundColor());
        setContent(unit.getContent());
        setOffsetV(unit.getOffsetV());
        setOffsetH(unit.getOffsetH());
        setAnchor(unit.getAnchor());
        setOrientation(unit.getOrientation());
        setReferenceRectangle(unit.getReferenceRectangle());
        setFontSize(unit.getFontSize());
        setInsetLeft(unit.getInsetLeft());
        setInsetBottom(unit.getInsetBottom());
        setInsetRight(unit.getInsetRight());
        setInsetTop(unit.getInsetTop());
        setVSize(unit.getVSize());
        setHSize(unit.getHSize());
        setVSizeMode(unit.getVSizeMode());
        setHSizeMode(unit.getHSizeMode());
        setHorizontalAlignment(unit.getHorizontalAlignment());
        setClipOn(unit.getClipOn());
        setPart(unit.getPart());
        setForeGroundIntensity(unit.getForeGroundIntensity());
        setBackGroundIntensity(unit.getBackGroundIntensity());
        setTextOrientation(unit.getTextOrientation());
        if(unit.getTheFileProxy() != null) {
            setTheFileProxyFk(unit.getTheFileProxy().getId());
        }
        if(unit.getTheTransformMatrix() != null) {
            setTheTransformMatrixFk(unit.getTheTransformMatrix().getId());
        }
        if(unit.getTheImpositionLayer() != null) {
            setTheImpositionLayerFk(unit.getTheImpositionLayer().getId());
        }
        if(unit.getTheCollateDefinition() != null) {
            setTheCollateDefinitionFk(unit.getTheCollateDefinition().getId());
        }
        if(unit.getTheBarCode() != null) {
            setTheBarCodeFk(unit.getTheBarCode().getId());
        }
        // Locking must come last because every scalar setter above checks locked() and would throw
        // if it ran after this call; the Fk setters do no such check.
        this.lock();
    }
    
    /**
     * A collection of sheet-mark ids that callers see as sheet-mark value objects; the ids and the
     * model come from the ValueObject.Collection base.
     */
    public static class Collection extends ValueObject.Collection {
        public Collection(java.util.Collection ids, FastTrackContext model) {
            super(ids, model);
        }
        /**
         * Each call hands out a fresh iterator over the id collection, so objects are fetched from
         * the model lazily, one per next().
         */
        public java.util.Iterator iterator() {
            return new SheetMarkValueObject.Iterator(ids.iterator(), model);
        }
        public String getElementType() {
            return "SheetMark";
        }
        /**
         * Returns a new collection rather than reordering this one. The copy is filled by
         * iterating this collection, so it holds resolved value objects the comparator can
         * inspect. After sorting, each slot is swapped back to its id, because the new Collection
         * is built from ids. Example: ids [m2, m1] resolving to marks with markIndex 5 and 3,
         * sorted by markIndex, give a collection over [m1, m2].
         */
        public Collection sort(Comparator c) {
            Vector copy = new Vector(this);
            Collections.sort(copy, c);
            for(int i = 0; i < copy.size(); i++) {
                copy.set(i, ((ValueObject)copy.get(i)).getId());
            }
            return new SheetMarkValueObject.Collection(copy, model);
        }
        /**
         * Builds a Collection from value objects by storing their ids in the caller-supplied
         * result. A null list yields an empty collection. Every element of a non-null list must be
         * a SheetMarkValueObject, or the cast throws ClassCastException.
         */
        public static Collection create(java.util.Collection list, java.util.Collection result, FastTrackContext model) {
            // Clearing first means any earlier contents of a reused result collection are lost, so
            // it holds only ids taken from list.
            result.clear();
            if(list != null) {
                java.util.Iterator i = list.iterator();
                while(i.hasNext()) {
                    SheetMarkValueObject vo = (SheetMarkValueObject)i.next();
                    result.add(vo.getId());
                }
            }
            return new SheetMarkValueObject.Collection(result, model);
        }
        
    }
    
    /**
     * Walks the underlying id iterator and resolves each id to a sheet-mark element through the
     * model.
     */
    public static class Iterator extends ValueObject.Iterator {
        public Iterator(java.util.Iterator i, FastTrackContext model) {
            super(i, model);
        }
        /**
         * A failure to resolve an id, such as one the model no longer knows, is rethrown unchecked
         * as a model inconsistency with the cause attached, because next() cannot declare checked
         * exceptions.
         */
        public Object next() {
            try {
                return model.getSheetMarkElement((String)ids.next());
            } catch(Exception e) {
                throw new RuntimeException("model inconsistency", e);
            }
        }
    }
    
    
    /**
     * Resolves the stored id through the model on every call; nothing is cached. A null id and a
     * failed lookup both give null, so callers cannot tell a missing relation from a lookup error.
     */
    public FileProxy getTheFileProxy() {
        if(getTheFileProxyFk() != null) {
            try {
                return model.getFileProxyElement(getTheFileProxyFk());
            } catch(Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }
    
    /**
     * Same lookup, cast to the value-object type: null passes through, and a FileProxy of another
     * implementation throws ClassCastException.
     */
    public FileProxyValueObject getTheFileProxy_() {
        return (FileProxyValueObject) getTheFileProxy();
    }
    
    
    
    
    /**
     * Relations change only through the Fk setters, so assigning an object here always throws.
     */
    public void setTheFileProxy(FileProxy theFileProxy) {
        throw new RuntimeException(
                "Operation not allowed");
    }
    
    
    
    /**
     * Returns null when no transform-matrix id is stored or when the model lookup throws.
     */
    public TransformMatrix getTheTransformMatrix() {
        if(getTheTransformMatrixFk() != null) {
            try {
                return model.getTransformMatrixElement(getTheTransformMatrixFk());
            } catch(Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }
    
    public TransformMatrixValueObject getTheTransformMatrix_() {
        return (TransformMatrixValueObject) getTheTransformMatrix();
    }
    
    
    
    
    public void setTheTransformMatrix(TransformMatrix theTransformMatrix) {
        throw new RuntimeException(
                "Operation not allowed");
    }
    
    
    
    /**
     * Same on-demand lookup; the impositionlayer id is also the one registered by setReferences.
     */
    public ImpositionLayer getTheImpositionLayer() {
        if(getTheImpositionLayerFk() != null) {
            try {
                return model.getImpositionLayerElement(getTheImpositionLayerFk());
            } catch(Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }
    
    public ImpositionLayerValueObject getTheImpositionLayer_() {
        return (ImpositionLayerValueObject) getTheImpositionLayer();
    }
    
    
    
    
    public void setTheImpositionLayer(ImpositionLayer theImpositionLayer) {
        throw new RuntimeException(
                "Operation not allowed");
    }
    
    
    
    /**
     * Null for an absent collate-definition id or a lookup that throws.
     */
    public CollateDefinition getTheCollateDefinition() {
        if(getTheCollateDefinitionFk() != null) {
            try {
                return model.getCollateDefinitionElement(getTheCollateDefinitionFk());
            } catch(Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }
    
    public CollateDefinitionValueObject getTheCollateDefinition_() {
        return (CollateDefinitionValueObject) getTheCollateDefinition();
    }
    
    
    
    
    public void setTheCollateDefinition(CollateDefinition theCollateDefinition) {
        throw new RuntimeException(
                "Operation not allowed");
    }
    
    
    
    /**
     * Null for an absent bar-code id or a lookup that throws.
     */
    public BarCode getTheBarCode() {
        if(getTheBarCodeFk() != null) {
            try {
                return model.getBarCodeElement(getTheBarCodeFk());
            } catch(Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }
    
    public BarCodeValueObject getTheBarCode_() {
        return (BarCodeValueObject) getTheBarCode();
    }
    
    
    
    
    public void setTheBarCode(BarCode theBarCode) {
        throw new RuntimeException(
                "Operation not allowed");
    }

    
    /**
     * Withdraws this mark's id from the named back-reference on its FileProxy and ImpositionLayer
     * in the model, skipping any Fk that is null. The transform matrix, collate definition and bar
     * code relations are not handled here or in setReferences.
     */
    public void unsetReferences() {
        if(getTheFileProxyFk() != null) {
            model.unsetReference(getTheFileProxyFk(),
                    "TheFileProxy_TheSheetMark",
                    getId());
        }
        if(getTheImpositionLayerFk() != null) {
            model.unsetReference(getTheImpositionLayerFk(),
                    "TheImpositionLayer_TheSheetMark",
                    getId());
        }
    }
    
    
    /**
     * Counterpart of unsetReferences, registering this mark's id under the same two relation
     * names. Both read the current Fk fields, so if an Fk changes between the two calls,
     * unsetReferences acts on the new id rather than the one registered.
     */
    public void setReferences() {
        if(getTheFileProxyFk() != null) {
            model.setReference(getTheFileProxyFk(),
                    "TheFileProxy_TheSheetMark",
                    getId());
        }
        if(getTheImpositionLayerFk() != null) {
            model.setReference(getTheImpositionLayerFk(),
                    "TheImpositionLayer_TheSheetMark",
                    getId());
        }
    }
    
    
    
    
    /**
     * Same type name as Collection.getElementType returns.
     */
    public String getInfoElementType() {
        return "SheetMark";
    }
    
    
    /**
     * Overwrites this object in place with every field of vo, including the id and Fk ids, so
     * afterwards it equals vo and hashes the same. Unlocking first is needed because the scalar
     * setters reject a locked object. If vo is not a SheetMarkValueObject, the cast throws after
     * the unlock and the object stays unlocked.
     */
    public void updateData(ValueObject vo) {
        this.unlock();
        
        SheetMarkValueObject object = (SheetMarkValueObject) vo;
        setId(object.getId());
        setJid(object.getJid());
        setMarkIndex(object.getMarkIndex());
        setPageIndex(object.getPageIndex());
        setObjectIndex(object.getObjectIndex());
        setType(object.getType());
        setBitField(object.getBitField());
        setOffset(object.getOffset());
        setWeight(object.getWeight());
        setLength(object.getLength());
        setForeGroundColor(object.getForeGroundColor());
        setBackGroundColor(object.getBackGroundColor());
        setContent(object.getContent());
        setOffsetV(object.getOffsetV());
        setOffsetH(object.getOffsetH());
        setAnchor(object.getAnchor());
        setOrientation(object.getOrientation());
        setReferenceRectangle(object.getReferenceRectangle());
        setFontSize(object.getFontSize());
        setInsetLeft(object.getInsetLeft());
        setInsetBottom(object.getInsetBottom());
        setInsetRight(object.getInsetRight());
        setInsetTop(object.getInsetTop());
        setVSize(object.getVSize());
        setHSize(object.getHSize());
        setVSizeMode(object.getVSizeMode());
        setHSizeMode(object.getHSizeMode());
        setHorizontalAlignment(object.getHorizontalAlignment());
        setClipOn(object.getClipOn());
        setPart(object.getPart());
        setForeGroundIntensity(object.getForeGroundIntensity());
        setBackGroundIntensity(object.getBackGroundIntensity());
        setTextOrientation(object.getTextOrientation());
        // Fk ids are copied as they are, nulls included, so a relation absent in vo is cleared
        // here too, and unlike the constructor no related object is read.
        setTheFileProxyFk(object.getTheFileProxyFk());
        setTheTransformMatrixFk(object.getTheTransformMatrixFk());
        setTheImpositionLayerFk(object.getTheImpositionLayerFk());
        setTheCollateDefinitionFk(object.getTheCollateDefinitionFk());
        setTheBarCodeFk(object.getTheBarCodeFk());
        // Relocks so the guarded setters reject changes to the refreshed snapshot again.
        this.lock();
    }
    
    
    
    /**
     * The id is what equals and hashCode compare, and it is the key Collection stores in place of
     * the object.
     */
    private String id;
    public String getId() {
        return id;
    }
    
    /**
     * Every scalar setter uses this guard: once the object is locked, assignments throw
     * RuntimeException. A locked snapshot changes its scalar fields only after unlock(), as
     * updateData does.
     */
    public void setId(String id) {
        if(locked())
            throw new RuntimeException(
                    "Operation not allowed");
        this.id = id;
    }
    private String jid;
    public String getJid() {
        return jid;
    }
    
    public void setJid(String jid) {
        if(locked())
            throw new RuntimeException(
                    "Operation not allowed");
        this.jid = jid;
    }
    private int markIndex;
    public int getMarkIndex() {
        return markIndex;
    }
    
    public void setMarkIndex(int markIndex) {
        if(locked())
            throw new RuntimeException(
                    "Operation not allowed");
        this.markIndex = markIndex;
    }
    private int pageIndex;
    public int getPageIndex() {
        return pageIndex;
    }
    
    public void setPageIndex(int pageIndex) {
        if(locked())
            throw new RuntimeException(
                    "Operation not allowed");
        this.pageIndex = pageIndex;
    }
    private int objectIndex;
    public int getObjectIndex() {
        return objectIndex;
    }
    
    public void setObjectIndex(int objectIndex) {
        if(locked())
            throw new RuntimeException(
                    "Operation not allowed");
        this.objectIndex = objectIndex;
    }
    private String type;
    public String getType() {
        return type;
    }
    
    public void setType(String type) {
        if(locked())
            throw new RuntimeException(
                    "Operation not allowed");
        this.type = type;
    }
    private int bitField;
    public int getBitField() {
        return bitField;
    }
    
    public void setBitField(int bitField) {
        if(locked())
            throw new RuntimeException(
                    "Operation not allowed");
        this.bitField = bitField;
    }
    private double offset;
    public double getOffset() {
        return offset;
    }
    
    public void setOffset(double offset) {
        if(locked())
            throw new RuntimeException(
                    "Operation not allowed");
        this.offset = offset;
    }
    private double weight;
    public double getWeight() {
        return weight;
    }
    
    public void setWeight(double weight) {
        if(locked())
            throw new RuntimeException(
                    "Operation not allowed");
        this.weight = weight;
    }
    private double length;
    public double getLength() {
        return length;
    }
    
    public void setLength(double length) {
        if(locked())
            throw new RuntimeException(
                    "Operation not allowed");
        this.length = length;
    }
    private String foreGroundColor;
    public String getForeGroundColor() {
        return foreGroundColor;
    }
    
    public void setForeGroundColor(String foreGroundColor) {
        if(locked())
            throw new RuntimeException(
                    "Operation not allowed");
        this.foreGroundColor = foreGroundColor;
    }
    private String backGroundColor;
    public String getBackGroundColor() {
        return backGroundColor;
    }
    
    public void setBackGroundColor(String backGroundColor) {
        if(locked())
            throw new RuntimeException(
                    "Operation not allowed");
        this.backGroundColor = backGroundColor;
    }
    private String content;
    public String getContent() {
        return content;
    }
    
    public void setContent(String content) {
        if(locked())
            throw new RuntimeException(
                    "Operation not allowed");
        this.content = content;
    }
    private String offsetV;
    public String getOffsetV() {
        return offsetV;
    }
    
    public void setOffsetV(String offsetV) {
        if(locked())
            throw new RuntimeException(
                    "Operation not allowed");
        this.offsetV = offsetV;
    }
    private String offsetH;
    public String getOffsetH() {
        return offsetH;
    }
    
    public void setOffsetH(String offsetH) {
        if(locked())
            throw new RuntimeException(
                    "Operation not allowed");
        this.offsetH = offsetH;
    }
    private String anchor;
    public String getAnchor() {
        return anchor;
    }
    
    public void setAnchor(String anchor) {
        if(locked())
            throw new RuntimeException(
                    "Operation not allowed");
        this.anchor = anchor;
    }
    private String orientation;
    public String getOrientation() {
        return orientation;
    }
    
    public void setOrientation(String orientation) {
        if(locked())
            throw new RuntimeException(
                    "Operation not allowed");
        this.orientation = orientation;
    }
    private String referenceRectangle;
    public String getReferenceRectangle() {
        return referenceRectangle;
    }
    
    public void setReferenceRectangle(String referenceRectangle) {
        if(locked())
            throw new RuntimeException(
                    "Operation not allowed");
        this.referenceRectangle = referenceRectangle;
    }
    private String fontSize;
    public String getFontSize() {
        return fontSize;
    }
    
    public void setFontSize(String fontSize) {
        if(locked())
            throw new RuntimeException(
                    "Operation not allowed");
        this.fontSize = fontSize;
    }
    private String insetLeft;
    public String getInsetLeft() {
        return insetLeft;
    }
    
    public void setInsetLeft(String insetLeft) {
        if(locked())
            throw new RuntimeException(
                    "Operation not allowed");
        this.insetLeft = insetLeft;
    }
    private String insetBottom;
    public String getInsetBottom() {
        return insetBottom;
    }
    
    public void setInsetBottom(String insetBottom) {
        if(locked())
            throw new RuntimeException(
                    "Operation not allowed");
        this.insetBottom = insetBottom;
    }
    private String insetRight;
    public String getInsetRight() {
        return insetRight;
    }
    
    public void setInsetRight(String insetRight) {
        if(locked())
            throw new RuntimeException(
                    "Operation not allowed");
        this.insetRight = insetRight;
    }
    private String insetTop;
    public String getInsetTop() {
        return insetTop;
    }
    
    public void setInsetTop(String insetTop) {
        if(locked())
            throw new RuntimeException(
                    "Operation not allowed");
        this.insetTop = insetTop;
    }
    private String vSize;
    public String getVSize() {
        return vSize;
    }
    
    public void setVSize(String vSize) {
        if(locked())
            throw new RuntimeException(
                    "Operation not allowed");
        this.vSize = vSize;
    }
    private String hSize;
    public String getHSize() {
        return hSize;
    }
    
    public void setHSize(String hSize) {
        if(locked())
            throw new RuntimeException(
                    "Operation not allowed");
        this.hSize = hSize;
    }
    private String vSizeMode;
    public String getVSizeMode() {
        return vSizeMode;
    }
    
    public void setVSizeMode(String vSizeMode) {
        if(locked())
            throw new RuntimeException(
                    "Operation not allowed");
        this.vSizeMode = vSizeMode;
    }
    private String hSizeMode;
    public String getHSizeMode() {
        return hSizeMode;
    }
    
    public void setHSizeMode(String hSizeMode) {
        if(locked())
            throw new RuntimeException(
                    "Operation not allowed");
        this.hSizeMode = hSizeMode;
    }
    private String horizontalAlignment;
    public String getHorizontalAlignment() {
        return horizontalAlignment;
    }
    
    public void setHorizontalAlignment(String horizontalAlignment) {
        if(locked())
            throw new RuntimeException(
                    "Operation not allowed");
        this.horizontalAlignment = horizontalAlignment;
    }
    private String clipOn;
    public String getClipOn() {
        return clipOn;
    }
    
    public void setClipOn(String clipOn) {
        if(locked())
            throw new RuntimeException(
                    "Operation not allowed");
        this.clipOn = clipOn;
    }
    private String part;
    public String getPart() {
        return part;
    }
    
    public void setPart(String part) {
        if(locked())
            throw new RuntimeException(
                    "Operation not allowed");
        this.part = part;
    }
    private String foreGroundIntensity;
    public String getForeGroundIntensity() {
        return foreGroundIntensity;
    }
    
    public void setForeGroundIntensity(String foreGroundIntensity) {
        if(locked())
            throw new RuntimeException(
                    "Operation not allowed");
        this.foreGroundIntensity = foreGroundIntensity;
    }
    private String backGroundIntensity;
    public String getBackGroundIntensity() {
        return backGroundIntensity;
    }
    
    public void setBackGroundIntensity(String backGroundIntensity) {
        if(locked())
            throw new RuntimeException(
                    "Operation not allowed");
        this.backGroundIntensity = backGroundIntensity;
    }
    private String textOrientation;
    public String getTextOrientation() {
        return textOrientation;
    }
    
    public void setTextOrientation(String textOrientation) {
        if(locked())
            throw new RuntimeException(
                    "Operation not allowed");
        this.textOrientation = textOrientation;
    }
    
    
    /**
     * The five Fk fields hold ids of related objects, which getTheX resolves through the model on
     * demand. Their setters have no lock check, so these ids stay assignable on a locked object.
     */
    private String theFileProxyFk;
    public String getTheFileProxyFk() {
        return theFileProxyFk;
    }
    public void setTheFileProxyFk(String theFileProxyFk) {
        this.theFileProxyFk = theFileProxyFk;
    }
    
    
    private String theTransformMatrixFk;
    public String getTheTransformMatrixFk() {
        return theTransformMatrixFk;
    }
    public void setTheTransformMatrixFk(String theTransformMatrixFk) {
        this.theTransformMatrixFk = theTransformMatrixFk;
    }
    
    
    private String theImpositionLayerFk;
    public String getTheImpositionLayerFk() {
        return theImpositionLayerFk;
    }
    public void setTheImpositionLayerFk(String theImpositionLayerFk) {
        this.theImpositionLayerFk = theImpositionLayerFk;
    }
    
    
    private String theCollateDefinitionFk;
    public String getTheCollateDefinitionFk() {
        return theCollateDefinitionFk;
    }
    public void setTheCollateDefinitionFk(String theCollateDefinitionFk) {
        this.theCollateDefinitionFk = theCollateDefinitionFk;
    }
    
    
    private String theBarCodeFk;
    public String getTheBarCodeFk() {
        return theBarCodeFk;
    }
    public void setTheBarCodeFk(String theBarCodeFk) {
        this.theBarCodeFk = theBarCodeFk;
    }
    
    /* The value object is identified by its id only */
    public boolean equals(Object o) {
        if(o == null) return false;
        // Because of the type check, another SheetMark implementation with the same id is never
        // equal to this value object.
        if(!(o instanceof SheetMarkValueObject)) return false;
        SheetMarkValueObject obj = (SheetMarkValueObject) o;
        // This object's id must be non-null or this throws NullPointerException; a null id on obj
        // just gives false.
        return (getId().equals(obj.getId()));
    }
    
    /**
     * Matches equals, since equal ids give equal hashes; it also throws NullPointerException when
     * the id is null.
     */
    public int hashCode() {
        return getId().hashCode();
    }
    
    /**
     * Prints the raw Fk ids rather than resolved objects, so building the string never queries the
     * model.
     */
    public String toString() {
        return("SheetMark{id=" + getId() +
                ";jid=" + getJid() +
                ";markIndex=" + getMarkIndex() +
                ";pageIndex=" + getPageIndex() +
                ";objectIndex=" + getObjectIndex() +
                ";type=" + getType() +
                ";bitField=" + getBitField() +
                ";offset=" + getOffset() +
                ";weight=" + getWeight() +
                ";length=" + getLength() +
                ";foreGroundColor=" + getForeGroundColor() +
                ";backGroundColor=" + getBackGroundColor() +
                ";content=" + getContent() +
                ";offsetV=" + getOffsetV() +
                ";offsetH=" + getOffsetH() +
                ";anchor=" + getAnchor() +
                ";orientation=" + getOrientation() +
                ";referenceRectangle=" + getReferenceRectangle() +
                ";fontSize=" + getFontSize() +
                ";insetLeft=" + getInsetLeft() +
                ";insetBottom=" + getInsetBottom() +
                ";insetRight=" + getInsetRight() +
                ";insetTop=" + getInsetTop() +
                ";vSize=" + getVSize() +
                ";hSize=" + getHSize() +
                ";vSizeMode=" + getVSizeMode() +
                ";hSizeMode=" + getHSizeMode() +
                ";horizontalAlignment=" + getHorizontalAlignment() +
                ";clipOn=" + getClipOn() +
                ";part=" + getPart() +
                ";foreGroundIntensity=" + getForeGroundIntensity() +
                ";backGroundIntensity=" + getBackGroundIntensity() +
                ";textOrientation=" + getTextOrientation() +
                ";TheFileProxy=" + getTheFileProxyFk() +
                ";TheTransformMatrix=" + getTheTransformMatrixFk() +
                ";TheImpositionLayer=" + getTheImpositionLayerFk() +
                ";TheCollateDefinition=" + getTheCollateDefinitionFk() +
                ";TheBarCode=" + getTheBarCodeFk() +
                ";}");
    }
    
}
