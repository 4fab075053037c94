/*
 * Holds a locked snapshot of one page slot: the constructor copies every scalar field from another
 * PageSlot and keeps the reader spread only as its id. Relations to layers, sheet marks and sheet
 * slots are not stored here but fetched from the FastTrackContext model by this object's id each
 * time they are read. The nested Collection stores ids only, and its Iterator turns each id back
 * into an element through model.getPageSlotElement, so elements are looked up when iterated. Every
 * field setter except setTheReaderSpreadFk throws while locked, so changes go through updateData,
 * which unlocks, copies and relocks.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * Relation setters always throw, so links to other elements can be read here but not replaced
 * through this object.
 */
public class PageSlotValueObject extends ValueObject implements PageSlot {

    /**
     * The only field used by equals and hashCode, so it must be non-null before either is called.
     */
    private String id;
    private String jid;
    private String comment;
    private int spreadIndex;
    private String folio;
    private int pageIndex;
    private double vTrim;
    private double hTrim;
    private String folioPrefix;
    private String folioSufix;
    private double topMargin;
    private double bottomMargin;
    private double leftMargin;
    private double rightMargin;
    private double topBleed;
    private double bottomBleed;
    private double leftBleed;
    private double rightBleed;
    private double topArt;
    private double bottomArt;
    private double leftArt;
    private double rightArt;
    private int marginBoxMode;
    private int bleedBoxMode;
    private int artBoxMode;
    /**
     * Id of the linked reader spread, or null when there is none; the spread itself is looked up
     * in the model on demand.
     */
    private String theReaderSpreadFk;

    /**
     * Backed by a collection of ids handed to the superclass; elements are produced lazily by the
     * Iterator below.
     */
    public static class Collection extends ValueObject.Collection {

        public Collection(java.util.Collection ids, FastTrackContext model) {
            super(ids, model);
        }

        @Override
        public java.util.Iterator iterator() {
            return new Iterator(ids.iterator(), model);
        }

        @Override
        public String getElementType() {
            return "PageSlot";
        }

        /**
         * new Vector(this) walks this collection's iterator, so the comparator sees resolved
         * elements, not ids. After sorting, each slot is overwritten with its element's id, and
         * that same vector backs the returned collection, so it holds ids in sorted order. For
         * example, ids [b, a] whose elements compare with a first come back as [a, b]. This
         * collection itself is not reordered.
         */
        public Collection sort(Comparator comparator) {
            Vector vObjects = new Vector(this);
            Collections.sort(vObjects, comparator);
            for (int i = 0; i < vObjects.size(); ++i) {
                // The cast needs every element returned by the model to be a ValueObject;
                // otherwise a ClassCastException is thrown.
                vObjects.set(i, ((ValueObject) vObjects.get(i)).getId());
            }
            return new Collection(vObjects, model);
        }

        /**
         * The caller's ids collection is cleared and refilled, then used as the backing store, so
         * later changes to it show through the returned collection. A null objects argument yields
         * an empty collection, and any element that is not a PageSlotValueObject throws
         * ClassCastException.
         */
        public static Collection create(java.util.Collection objects, java.util.Collection ids, FastTrackContext model) {
            ids.clear();
            if (objects != null) {
                for (java.util.Iterator it = objects.iterator(); it.hasNext();) {
                    ids.add(((PageSlotValueObject) it.next()).getId());
                }
            }
            return new Collection(ids, model);
        }

    }

    public static class Iterator extends ValueObject.Iterator {

        public Iterator(java.util.Iterator internalIterator, FastTrackContext model) {
            super(internalIterator, model);
        }

        /**
         * An id the model cannot resolve fails here, at iteration time, wrapped as a
         * RuntimeException with the cause kept, rather than when the collection is built.
         */
        @Override
        public Object next() {
            try {
                return model.getPageSlotElement((String) ids.next());
            } catch (Exception e) {
                throw new RuntimeException("model inconsistency", e);
            }

        }
    }

    /**
     * Each setter has to run before lock() at the end, or it would throw. When the source has no
     * reader spread, the foreign key stays null.
     */
    public PageSlotValueObject(PageSlot pageSlot) {
        this.setId(pageSlot.getId());
        this.setJid(pageSlot.getJid());
        this.setComment(pageSlot.getComment());
        this.setSpreadIndex(pageSlot.getSpreadIndex());
        this.setFolio(pageSlot.getFolio());
        this.setPageIndex(pageSlot.getPageIndex());
        this.setVTrim(pageSlot.getVTrim());
        this.setHTrim(pageSlot.getHTrim());
        this.setFolioPrefix(pageSlot.getFolioPrefix());
        this.setFolioSufix(pageSlot.getFolioSufix());
        this.setTopMargin(pageSlot.getTopMargin());
        this.setBottomMargin(pageSlot.getBottomMargin());
        this.setLeftMargin(pageSlot.getLeftMargin());
        this.setRightMargin(pageSlot.getRightMargin());
        this.setTopBleed(pageSlot.getTopBleed());
        this.setBottomBleed(pageSlot.getBottomBleed());
        this.setLeftBleed(pageSlot.getLeftBleed());
        this.setRightBleed(pageSlot.getRightBleed());
        this.setTopArt(pageSlot.getTopArt());
        this.setBottomArt(pageSlot.getBottomArt());
        this.setLeftArt(pageSlot.getLeftArt());
        this.setRightArt(pageSlot.getRightArt());
        this.setMarginBoxMode(pageSlot.getMarginBoxMode());
        this.setBleedBoxMode(pageSlot.getBleedBoxMode());
        this.setArtBoxMode(pageSlot.getArtBoxMode());
        if (pageSlot.getTheReaderSpread() != null) {
            this.setTheReaderSpreadFk(pageSlot.getTheReaderSpread().getId());
        }
        this.lock();
    }

    /**
     * Returns a fresh view on every call, built from the ids the model stores under this slot's id
     * and the relation key, so it reflects the model at the time of the call.
     */
    public java.util.Collection getThePageSlotLayer() {
        return new PageSlotLayerValueObject.Collection(this.model.getReferences(this.getId(), "ThePageSlot_ThePageSlotLayer"), this.model);
    }

    /**
     * The cast matches the type built in getThePageSlotLayer.
     */
    public PageSlotLayerValueObject.Collection getThePageSlotLayer_() {
        return (PageSlotLayerValueObject.Collection) this.getThePageSlotLayer();
    }

    public void setThePageSlotLayer(java.util.Collection pageSlotLayers) {
        throw new RuntimeException("Operation not allowed");
    }

    /**
     * Works like getThePageSlotLayer, with a different relation key and element type.
     */
    public java.util.Collection getTheSheetMark() {
        return new SheetMarkValueObject.Collection(this.model.getReferences(this.getId(), "ThePageSlot_TheSheetMark"), this.model);
    }

    public SheetMarkValueObject.Collection getTheSheetMark_() {
        return (SheetMarkValueObject.Collection) this.getTheSheetMark();
    }

    public void setTheSheetMark(java.util.Collection sheetMarks) {
        throw new RuntimeException("Operation not allowed");
    }

    /**
     * Works like getThePageSlotLayer, reading the sheet slot relation.
     */
    public java.util.Collection getTheSheetSlot() {
        return new SheetSlotValueObject.Collection(this.model.getReferences(this.getId(), "ThePageSlot_TheSheetSlot"), this.model);
    }

    public SheetSlotValueObject.Collection getTheSheetSlot_() {
        return (SheetSlotValueObject.Collection) this.getTheSheetSlot();
    }

    public void setTheSheetSlot(java.util.Collection sheetSlots) {
        throw new RuntimeException("Operation not allowed");
    }

    /**
     * Returns null both when no key is set and when the model lookup throws, so a key the model
     * cannot resolve looks the same as no spread. Collection iteration, by contrast, throws in
     * that case.
     */
    public ReaderSpread getTheReaderSpread() {
        if (this.getTheReaderSpreadFk() != null) {
            try {
                return this.model.getReaderSpreadElement(this.getTheReaderSpreadFk());
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Null passes through the cast. A ReaderSpread of another implementation would throw
     * ClassCastException.
     */
    public ReaderSpreadValueObject getTheReaderSpread_() {
        return (ReaderSpreadValueObject) this.getTheReaderSpread();
    }

    public void setTheReaderSpread(ReaderSpread readerSpread) {
        throw new RuntimeException("Operation not allowed");
    }

    /**
     * Removes this slot's id from the reader spread's "TheReaderSpread_ThePageSlot" list in the
     * model. Nothing happens when no key is set.
     */
    public void unsetReferences() {
        if (this.getTheReaderSpreadFk() != null) {
            this.model.unsetReference(this.getTheReaderSpreadFk(), "TheReaderSpread_ThePageSlot", this.getId());
        }
    }

    /**
     * Adds this slot's id to the reader spread's list under the same relation key used by
     * unsetReferences. updateData calls neither method, so the model's reference entries follow a
     * changed key only when a caller invokes them.
     */
    public void setReferences() {
        if (this.getTheReaderSpreadFk() != null) {
            this.model.setReference(this.getTheReaderSpreadFk(), "TheReaderSpread_ThePageSlot", this.getId());
        }
    }

    @Override
    public String getInfoElementType() {
        return "PageSlot";
    }

    /**
     * The cast runs after unlock(), so passing a value that is not a PageSlotValueObject throws
     * and leaves this object unlocked. Every field, including id and the reader spread key, is
     * overwritten, which can change this object's equals and hashCode identity.
     */
    @Override
    public void updateData(ValueObject data) {
        this.unlock();
        PageSlotValueObject pageSlot = (PageSlotValueObject) data;
        this.setId(pageSlot.getId());
        this.setJid(pageSlot.getJid());
        this.setComment(pageSlot.getComment());
        this.setSpreadIndex(pageSlot.getSpreadIndex());
        this.setFolio(pageSlot.getFolio());
        this.setPageIndex(pageSlot.getPageIndex());
        this.setVTrim(pageSlot.getVTrim());
        this.setHTrim(pageSlot.getHTrim());
        this.setFolioPrefix(pageSlot.getFolioPrefix());
        this.setFolioSufix(pageSlot.getFolioSufix());
        this.setTopMargin(pageSlot.getTopMargin());
        this.setBottomMargin(pageSlot.getBottomMargin());
        this.setLeftMargin(pageSlot.getLeftMargin());
        this.setRightMargin(pageSlot.getRightMargin());
        this.setTopBleed(pageSlot.getTopBleed());
        this.setBottomBleed(pageSlot.getBottomBleed());
        this.setLeftBleed(pageSlot.getLeftBleed());
        this.setRightBleed(pageSlot.getRightBleed());
        this.setTopArt(pageSlot.getTopArt());
        this.setBottomArt(pageSlot.getBottomArt());
        this.setLeftArt(pageSlot.getLeftArt());
        this.setRightArt(pageSlot.getRightArt());
        this.setMarginBoxMode(pageSlot.getMarginBoxMode());
        this.setBleedBoxMode(pageSlot.getBleedBoxMode());
        this.setArtBoxMode(pageSlot.getArtBoxMode());
        // Copies the key directly instead of resolving the spread as the constructor does, so the
        // model is not queried here.
        this.setTheReaderSpreadFk(pageSlot.getTheReaderSpreadFk());
        this.lock();
    }

    public String getId() {
        return this.id;
    }

    /**
     * The lock guard here is repeated in every setter below except setTheReaderSpreadFk. Calling
     * one after the constructor or updateData has locked the object throws RuntimeException.
     */
    public void setId(String id) {
        if (this.locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.id = id;
    }

    public String getJid() {
        return this.jid;
    }

    /**
     * Guarded by the lock like setId.
     */
    public void setJid(String jid) {
        if (this.locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.jid = jid;
    }

    public String getComment() {
        return this.comment;
    }

    public void setComment(String comment) {
        if (this.locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.comment = comment;
    }

    public int getSpreadIndex() {
        return this.spreadIndex;
    }

    public void setSpreadIndex(int spreadIndex) {
        if (this.locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.spreadIndex = spreadIndex;
    }

    public String getFolio() {
        return this.folio;
    }

    public void setFolio(String folio) {
        if (this.locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.folio = folio;
    }

    public int getPageIndex() {
        return this.pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        if (this.locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.pageIndex = pageIndex;
    }

    public double getVTrim() {
        return this.vTrim;
    }

    /**
     * Stored as given, with no range check.
     */
    public void setVTrim(double vTrim) {
        if (this.locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.vTrim = vTrim;
    }

    public double getHTrim() {
        return this.hTrim;
    }

    public void setHTrim(double hTrim) {
        if (this.locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.hTrim = hTrim;
    }

    public String getFolioPrefix() {
        return this.folioPrefix;
    }

    public void setFolioPrefix(String folioPrefix) {
        if (this.locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.folioPrefix = folioPrefix;
    }

    public String getFolioSufix() {
        return this.folioSufix;
    }

    public void setFolioSufix(String folioSufix) {
        if (this.locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.folioSufix = folioSufix;
    }

    public double getTopMargin() {
        return this.topMargin;
    }

    public void setTopMargin(double topMargin) {
        if (this.locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.topMargin = topMargin;
    }

    public double getBottomMargin() {
        return this.bottomMargin;
    }

    public void setBottomMargin(double bottomMargin) {
        if (this.locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.bottomMargin = bottomMargin;
    }

    public double getLeftMargin() {
        return this.leftMargin;
    }

    public void setLeftMargin(double leftMargin) {
        if (this.locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.leftMargin = leftMargin;
    }

    public double getRightMargin() {
        return this.rightMargin;
    }

    public void setRightMargin(double rightMargin) {
        if (this.locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.rightMargin = rightMargin;
    }

    public double getTopBleed() {
        return this.topBleed;
    }

    public void setTopBleed(double topBleed) {
        if (this.locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.topBleed = topBleed;
    }

    public double getBottomBleed() {
        return this.bottomBleed;
    }

    public void setBottomBleed(double bottomBleed) {
        if (this.locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.bottomBleed = bottomBleed;
    }

    public double getLeftBleed() {
        return this.leftBleed;
    }

    public void setLeftBleed(double leftBleed) {
        if (this.locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.leftBleed = leftBleed;
    }

    public double getRightBleed() {
        return this.rightBleed;
    }

    public void setRightBleed(double rightBleed) {
        if (this.locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.rightBleed = rightBleed;
    }

    public double getTopArt() {
        return this.topArt;
    }

    public void setTopArt(double topArt) {
        if (this.locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.topArt = topArt;
    }

    public double getBottomArt() {
        return this.bottomArt;
    }

    public void setBottomArt(double bottomArt) {
        if (this.locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.bottomArt = bottomArt;
    }

    public double getLeftArt() {
        return this.leftArt;
    }

    public void setLeftArt(double leftArt) {
        if (this.locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.leftArt = leftArt;
    }

    public double getRightArt() {
        return this.rightArt;
    }

    public void setRightArt(double rightArt) {
        if (this.locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.rightArt = rightArt;
    }

    public int getMarginBoxMode() {
        return this.marginBoxMode;
    }

    /**
     * Stored as given; the int mode values are not validated here.
     */
    public void setMarginBoxMode(int marginBoxMode) {
        if (this.locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.marginBoxMode = marginBoxMode;
    }

    public int getBleedBoxMode() {
        return this.bleedBoxMode;
    }

    public void setBleedBoxMode(int bleedBoxMode) {
        if (this.locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.bleedBoxMode = bleedBoxMode;
    }

    public int getArtBoxMode() {
        return this.artBoxMode;
    }

    public void setArtBoxMode(int artBoxMode) {
        if (this.locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.artBoxMode = artBoxMode;
    }

    public String getTheReaderSpreadFk() {
        return theReaderSpreadFk;
    }

    /**
     * Has no lock check, so the key can change on a locked object without touching the model's
     * reference lists.
     */
    public void setTheReaderSpreadFk(String theReaderSpreadFk) {
        this.theReaderSpreadFk = theReaderSpreadFk;
    }

    /**
     * Identity is the id alone: two snapshots with the same id but different field values are
     * equal. A null id here throws NullPointerException.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || ((o instanceof PageSlotValueObject) == false)) {
            return false;
        }
        PageSlotValueObject pageSlot = (PageSlotValueObject) o;
        return this.getId().equals(pageSlot.getId());
    }

    /**
     * Consistent with equals because both use only the id. A null id throws NullPointerException.
     */
    @Override
    public int hashCode() {
        return this.getId().hashCode();
    }

    /**
     * Prints the reader spread as its key without querying the model. Each field ends with ";", so
     * the text closes as "...;TheReaderSpread=null;}" when no key is set.
     */
    @Override
    public String toString() {
        return "PageSlot{" +
                "id=" + this.getId() + ";" +
                "jid=" + this.getJid() + ";" +
                "comment=" + this.getComment() + ";" +
                "spreadIndex=" + this.getSpreadIndex() + ";" +
                "folio=" + this.getFolio() + ";" +
                "pageIndex=" + this.getPageIndex() + ";" +
                "vTrim=" + this.getVTrim() + ";" +
                "hTrim=" + this.getHTrim() + ";" +
                "folioPrefix=" + this.getFolioPrefix() + ";" +
                "folioSufix=" + this.getFolioSufix() + ";" +
                "topMargin=" + this.getTopMargin() + ";" +
                "bottomMargin=" + this.getBottomMargin() + ";" +
                "leftMargin=" + this.getLeftMargin() + ";" +
                "rightMargin=" + this.getRightMargin() + ";" +
                "topBleed=" + this.getTopBleed() + ";" +
                "bottomBleed=" + this.getBottomBleed() + ";" +
                "leftBleed=" + this.getLeftBleed() + ";" +
                "rightBleed=" + this.getRightBleed() + ";" +
                "topArt=" + this.getTopArt() + ";" +
                "bottomArt=" + this.getBottomArt() + ";" +
                "leftArt=" + this.getLeftArt() + ";" +
                "rightArt=" + this.getRightArt() + ";" +
                "marginBoxMode=" + this.getMarginBoxMode() + ";" +
                "bleedBoxMode=" + this.getBleedBoxMode() + ";" +
                "artBoxMode=" + this.getArtBoxMode() + ";" +
                "TheReaderSpread=" + this.getTheReaderSpreadFk() + ";" +
                '}';
    }
}
