/*
 * Holds a read-only snapshot of a Plate. The constructor copies the scalar attributes, turns each
 * related entity into its id, and then locks, so the scalar setters throw. Relation getters
 * resolve those ids lazily through the shared model and return null when the id is absent or the
 * lookup fails, while every relation setter throws. The nested Collection and Iterator keep only
 * ids and resolve each one through the model as iteration proceeds. setReferences and
 * unsetReferences add or remove this plate's id on the reverse side of its separation, flat and
 * sheet-side links, and updateData refreshes the snapshot in place.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Collections;
import java.util.Comparator;

public class PlateValueObject extends ValueObject implements Plate {

    /**
     * Each to-many relation is stored as a new LinkedList of the related ids, so later additions
     * to src's collections don't reach this snapshot. A null relation leaves its key field null
     * rather than empty.
     */
    public PlateValueObject(Plate src) {
        setId(src.getId());
        setJid(src.getJid());
        setPid(src.getPid());
        setJdfSeparationName(src.getJdfSeparationName());
        setNrPlannedCopies(src.getNrPlannedCopies());
        if (src.getTheSeparation() != null) {
            final java.util.Collection theSeparationFks = new java.util.LinkedList();
            for (Separation elm : (java.util.Collection<Separation>) src.getTheSeparation()) {
                theSeparationFks.add(elm.getId());
            }
            setTheSeparationFks(theSeparationFks);
        }
        if (src.getTheInk() != null) {
            setTheInkFk(src.getTheInk().getId());
        }
        if (src.getTheFlat() != null) {
            final java.util.Collection theFlatFks = new java.util.LinkedList();
            for (Flat elm : (java.util.Collection<Flat>) src.getTheFlat()) {
                theFlatFks.add(elm.getId());
            }
            setTheFlatFks(theFlatFks);
        }
        if (src.getTheSheetSide() != null) {
            setTheSheetSideFk(src.getTheSheetSide().getId());
        }
        if (src.getApprovalStatus() != null) {
            setApprovalStatusFk(src.getApprovalStatus().getId());
        }
        if (src.getTaskStatus() != null) {
            setTaskStatusFk(src.getTaskStatus().getId());
        }
        if (src.getRealizedBy() != null) {
            setRealizedByFk(src.getRealizedBy().getId());
        }
        if (src.getPlannedBy() != null) {
            setPlannedByFk(src.getPlannedBy().getId());
        }
        if (src.getPreview() != null) {
            setPreviewFk(src.getPreview().getId());
        }
        // This has to come last: once locked, setId and the other scalar setters throw, whereas
        // the foreign-key setters don't check the lock.
        lock();
    }

    /**
     * An ids-only view of plates. Elements are fetched from the model each time the collection is
     * iterated, so size and order follow the ids collection it was built on.
     */
    public static class Collection extends ValueObject.Collection {

        public Collection(java.util.Collection ids, FastTrackContext model) {
            super(ids, model);
        }

        public java.util.Iterator iterator() {
            return new PlateValueObject.Iterator(ids.iterator(), model);
        }

        public String getElementType() {
            return "Plate";
        }

        /**
         * Copying into the Vector iterates this collection, which resolves every id to its value
         * object. After sorting, each slot is swapped back to its id so the result is id-backed
         * again. For example, ids [p2, p1], where the comparator orders p1 before p2, give a new
         * Collection over [p1, p2], and the receiver is left unchanged.
         */
        public PlateValueObject.Collection sort(Comparator comparator) {
            java.util.Vector cp = new java.util.Vector((java.util.Collection) this);
            Collections.sort(cp, comparator);
            for (int i = 0; i < cp.size(); i++) {
                Object elm = cp.get(i);
                elm = ((ValueObject) elm).getId();
                cp.set(i, elm);
            }
            return new PlateValueObject.Collection(cp, model);
        }

        /**
         * The caller's ids collection is cleared, refilled with the ids of src, and becomes the
         * backing store of the returned Collection, so it is shared rather than copied. A null src
         * yields an empty collection.
         */
        public static PlateValueObject.Collection create(java.util.Collection src, java.util.Collection ids, FastTrackContext model) {
            ids.clear();
            if (src != null) {
                for (PlateValueObject elm : (java.util.Collection<PlateValueObject>) src) {
                    String id = elm.getId();
                    ids.add(id);
                }
            }
            return new PlateValueObject.Collection(ids, model);
        }

    }

    public static class Iterator extends ValueObject.Iterator {

        public Iterator(java.util.Iterator ids, FastTrackContext model) {
            super(ids, model);
        }

        /**
         * Any lookup failure, including a missing id or a non-String element, becomes an unchecked
         * exception instead of being skipped.
         */
        public Object next() {
            try {
                return model.getPlateElement((String) ids.next());
            } catch (Exception ex) {
                throw new RuntimeException("model inconsistency", ex);
            }
        }
    }

    /**
     * Reads the relation from the model's reference table under this plate's id, not from
     * theSeparationFks. The result depends on what the model holds at call time rather than on the
     * ids copied in the constructor.
     */
    public java.util.Collection getTheSeparation() {
        return new SeparationValueObject.Collection(model.getReferences(getId(), "ThePlate_TheSeparation"), model);
    }

    public SeparationValueObject.Collection getTheSeparation_() {
        return (SeparationValueObject.Collection) getTheSeparation();
    }

    /**
     * Relations are read-only here regardless of the lock. Within this class, the stored ids
     * change only through the constructor, updateData or the Fk setters.
     */
    public void setTheSeparation(java.util.Collection theSeparation) {
        throw new RuntimeException("Operation not allowed");
    }

    /**
     * Any exception from the model lookup is swallowed and reported as null, so a null result
     * doesn't distinguish an absent link from a failed lookup. The other single-valued getters
     * below behave the same way.
     */
    public Ink getTheInk() {
        if (getTheInkFk() == null) {
            return null;
        }
        try {
            return model.getInkElement(getTheInkFk());
        } catch (Exception ex) {
            return null;
        }
    }

    public InkValueObject getTheInk_() {
        return (InkValueObject) getTheInk();
    }

    public void setTheInk(Ink theInk) {
        throw new RuntimeException("Operation not allowed");
    }

    public java.util.Collection getTheFlat() {
        return new FlatValueObject.Collection(model.getReferences(getId(), "ThePlate_TheFlat"), model);
    }

    public FlatValueObject.Collection getTheFlat_() {
        return (FlatValueObject.Collection) getTheFlat();
    }

    public void setTheFlat(java.util.Collection theFlat) {
        throw new RuntimeException("Operation not allowed");
    }

    public SheetSide getTheSheetSide() {
        if (getTheSheetSideFk() == null) {
            return null;
        }
        try {
            return model.getSheetSideElement(getTheSheetSideFk());
        } catch (Exception ex) {
            return null;
        }
    }

    public SheetSideValueObject getTheSheetSide_() {
        return (SheetSideValueObject) getTheSheetSide();
    }

    public void setTheSheetSide(SheetSide theSheetSide) {
        throw new RuntimeException("Operation not allowed");
    }

    public CachedStatus getApprovalStatus() {
        if (getApprovalStatusFk() == null) {
            return null;
        }
        try {
            return model.getCachedStatusElement(getApprovalStatusFk());
        } catch (Exception ex) {
            return null;
        }
    }

    public CachedStatusValueObject getApprovalStatus_() {
        return (CachedStatusValueObject) getApprovalStatus();
    }

    public void setApprovalStatus(CachedStatus approvalStatus) {
        throw new RuntimeException("Operation not allowed");
    }

    public CachedStatus getTaskStatus() {
        if (getTaskStatusFk() == null) {
            return null;
        }
        try {
            return model.getCachedStatusElement(getTaskStatusFk());
        } catch (Exception ex) {
            return null;
        }
    }

    public CachedStatusValueObject getTaskStatus_() {
        return (CachedStatusValueObject) getTaskStatus();
    }

    public void setTaskStatus(CachedStatus taskStatus) {
        throw new RuntimeException("Operation not allowed");
    }

    /**
     * Unlike the other relations, ripped plates have no stored id field and the constructor copies
     * nothing for them; the collection comes only from the model's references.
     */
    public java.util.Collection getTheRippedPlate() {
        return new RippedPlateValueObject.Collection(model.getReferences(getId(), "ThePlate_TheRippedPlate"), model);
    }

    public RippedPlateValueObject.Collection getTheRippedPlate_() {
        return (RippedPlateValueObject.Collection) getTheRippedPlate();
    }

    public void setTheRippedPlate(java.util.Collection theRippedPlate) {
        throw new RuntimeException("Operation not allowed");
    }

    /**
     * RealizedBy and PlannedBy point at other plates and resolve through the same getPlateElement
     * lookup that the Iterator uses.
     */
    public Plate getRealizedBy() {
        if (getRealizedByFk() == null) {
            return null;
        }
        try {
            return model.getPlateElement(getRealizedByFk());
        } catch (Exception ex) {
            return null;
        }
    }

    public PlateValueObject getRealizedBy_() {
        return (PlateValueObject) getRealizedBy();
    }

    public void setRealizedBy(Plate realizedBy) {
        throw new RuntimeException("Operation not allowed");
    }

    public Plate getPlannedBy() {
        if (getPlannedByFk() == null) {
            return null;
        }
        try {
            return model.getPlateElement(getPlannedByFk());
        } catch (Exception ex) {
            return null;
        }
    }

    public PlateValueObject getPlannedBy_() {
        return (PlateValueObject) getPlannedBy();
    }

    public void setPlannedBy(Plate plannedBy) {
        throw new RuntimeException("Operation not allowed");
    }

    public RippedPlate getPreview() {
        if (getPreviewFk() == null) {
            return null;
        }
        try {
            return model.getRippedPlateElement(getPreviewFk());
        } catch (Exception ex) {
            return null;
        }
    }

    public RippedPlateValueObject getPreview_() {
        return (RippedPlateValueObject) getPreview();
    }

    public void setPreview(RippedPlate preview) {
        throw new RuntimeException("Operation not allowed");
    }

    /**
     * Removes this plate's id from the reverse side of the separation, flat and sheet-side links
     * only; the ink, status, realizedBy, plannedBy and preview ids get no reverse entry here. It
     * works from the ids currently stored, so clearing the old links means calling it before
     * updateData replaces them.
     */
    public void unsetReferences() {
        if (getTheSeparationFks() != null) {
            for (String pk : (java.util.Collection<String>) getTheSeparationFks()) {
                model.unsetReference(pk, "TheSeparation_ThePlate", getId());
            }
        }
        if (getTheFlatFks() != null) {
            for (String pk : (java.util.Collection<String>) getTheFlatFks()) {
                model.unsetReference(pk, "TheFlat_ThePlate", getId());
            }
        }
        if (getTheSheetSideFk() != null) {
            model.unsetReference(getTheSheetSideFk(), "TheSheetSide_ThePlate", getId());
        }
    }

    /**
     * Mirrors unsetReferences: for each stored separation and flat id, and for the sheet-side id,
     * it records this plate's id under the matching reverse relation name.
     */
    public void setReferences() {
        if (getTheSeparationFks() != null) {
            for (String pk : (java.util.Collection<String>) getTheSeparationFks()) {
                model.setReference(pk, "TheSeparation_ThePlate", getId());
            }
        }
        if (getTheFlatFks() != null) {
            for (String pk : (java.util.Collection<String>) getTheFlatFks()) {
                model.setReference(pk, "TheFlat_ThePlate", getId());
            }
        }
        if (getTheSheetSideFk() != null) {
            model.setReference(getTheSheetSideFk(), "TheSheetSide_ThePlate", getId());
        }
    }


    /**
     * Return the model info element's type name.
     */
    public String getInfoElementType() {
        return "Plate";
    }


    /**
     * The cast throws ClassCastException for any other ValueObject type. Unlock has to come first
     * because the scalar setters throw while locked, and the lock is restored at the end. The key
     * collections are assigned by reference, so this object then shares them with voData.
     */
    public void updateData(ValueObject voData) {
        unlock();
        PlateValueObject obj = (PlateValueObject) voData;
        setId(obj.getId());
        setJid(obj.getJid());
        setPid(obj.getPid());
        setJdfSeparationName(obj.getJdfSeparationName());
        setNrPlannedCopies(obj.getNrPlannedCopies());

        setTheSeparationFks(obj.getTheSeparationFks());
        setTheInkFk(obj.getTheInkFk());
        setTheFlatFks(obj.getTheFlatFks());
        setTheSheetSideFk(obj.getTheSheetSideFk());
        setApprovalStatusFk(obj.getApprovalStatusFk());
        setTaskStatusFk(obj.getTaskStatusFk());
        setRealizedByFk(obj.getRealizedByFk());
        setPlannedByFk(obj.getPlannedByFk());
        setPreviewFk(obj.getPreviewFk());
        lock();
    }



    private String id;
    private String jid;
    private String pid;
    private String jdfSeparationName;
    private int nrPlannedCopies;
    /**
     * Ids of the related separations. This is null when the source had no collection, which
     * setReferences and unsetReferences treat as having no links.
     */
    private java.util.Collection theSeparationFks;
    private String theInkFk;
    private java.util.Collection theFlatFks;
    private String theSheetSideFk;
    private String approvalStatusFk;
    private String taskStatusFk;
    private String realizedByFk;
    private String plannedByFk;
    private String previewFk;


    public String getId() {
        return id;
    }
    public void setId(String id) {
        if (locked())
            throw new RuntimeException("Operation not allowed");
        this.id = id;
    }

    public String getJid() {
        return jid;
    }
    public void setJid(String jid) {
        if (locked())
            throw new RuntimeException("Operation not allowed");
        this.jid = jid;
    }

    public String getPid() {
        return pid;
    }
    public void setPid(String pid) {
        if (locked())
            throw new RuntimeException("Operation not allowed");
        this.pid = pid;
    }

    public String getJdfSeparationName() {
        return jdfSeparationName;
    }
    public void setJdfSeparationName(String jdfSeparationName) {
        if (locked())
            throw new RuntimeException("Operation not allowed");
        this.jdfSeparationName = jdfSeparationName;
    }

    public int getNrPlannedCopies() {
        return nrPlannedCopies;
    }
    public void setNrPlannedCopies(int nrPlannedCopies) {
        if (locked())
            throw new RuntimeException("Operation not allowed");
        this.nrPlannedCopies = nrPlannedCopies;
    }

    public java.util.Collection getTheSeparationFks() {
        return theSeparationFks;
    }
    public void setTheSeparationFks(java.util.Collection theSeparationFks) {
        this.theSeparationFks = theSeparationFks;
    }

    public String getTheInkFk() {
        return theInkFk;
    }
    public void setTheInkFk(String theInkFk) {
        this.theInkFk = theInkFk;
    }

    public java.util.Collection getTheFlatFks() {
        return theFlatFks;
    }
    public void setTheFlatFks(java.util.Collection theFlatFks) {
        this.theFlatFks = theFlatFks;
    }

    public String getTheSheetSideFk() {
        return theSheetSideFk;
    }
    public void setTheSheetSideFk(String theSheetSideFk) {
        this.theSheetSideFk = theSheetSideFk;
    }

    public String getApprovalStatusFk() {
        return approvalStatusFk;
    }
    public void setApprovalStatusFk(String approvalStatusFk) {
        this.approvalStatusFk = approvalStatusFk;
    }

    public String getTaskStatusFk() {
        return taskStatusFk;
    }
    public void setTaskStatusFk(String taskStatusFk) {
        this.taskStatusFk = taskStatusFk;
    }

    public String getRealizedByFk() {
        return realizedByFk;
    }
    public void setRealizedByFk(String realizedByFk) {
        this.realizedByFk = realizedByFk;
    }

    public String getPlannedByFk() {
        return plannedByFk;
    }
    public void setPlannedByFk(String plannedByFk) {
        this.plannedByFk = plannedByFk;
    }

    public String getPreviewFk() {
        return previewFk;
    }
    public void setPreviewFk(String previewFk) {
        this.previewFk = previewFk;
    }

    /**
     * Identity is the id alone. Both equals and hashCode call methods on getId() directly, so this
     * object's id must be non-null.
     */
    public boolean equals(Object other) {
        if (other == null || !(other instanceof PlateValueObject))
            return false;
        PlateValueObject obj = (PlateValueObject) other;
        return getId().equals(obj.getId());
    }

    public int hashCode() {
        return getId().hashCode();
    }

    /**
     * Prints the stored ids of related entities rather than the resolved objects, so it never
     * calls the model.
     */
    public String toString() {
        return "Plate{"
                + "id=" + getId() + ";"
                + "jid=" + getJid() + ";"
                + "pid=" + getPid() + ";"
                + "jdfSeparationName=" + getJdfSeparationName() + ";"
                + "nrPlannedCopies=" + getNrPlannedCopies() + ";"
                + "TheSeparation=" + getTheSeparationFks() + ";"
                + "TheInk=" + getTheInkFk() + ";"
                + "TheFlat=" + getTheFlatFks() + ";"
                + "TheSheetSide=" + getTheSheetSideFk() + ";"
                + "ApprovalStatus=" + getApprovalStatusFk() + ";"
                + "TaskStatus=" + getTaskStatusFk() + ";"
                + "RealizedBy=" + getRealizedByFk() + ";"
                + "PlannedBy=" + getPlannedByFk() + ";"
                + "Preview=" + getPreviewFk() + ";"
                + "}";
    }

}
