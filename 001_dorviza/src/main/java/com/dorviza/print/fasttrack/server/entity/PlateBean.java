package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;

import java.rmi.server.UID;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * Entity bean for a plate: CMP fields, relations to flats, separations, ink, sheet side, preview
 * and ripped plates, the plates that realize or plan it, and two cached statuses.
 */
public abstract class PlateBean implements EntityBean, Plate {

    private javax.ejb.EntityContext iEntityContext;

    /**
     * Method getId
     */
    public abstract java.lang.String getId();

    /**
     * @param strId
     */
    public abstract void setId(String strId);

    /**
     * Method getJid
     */
    public abstract java.lang.String getJid();

    /**
     * @param strParent
     */
    public abstract void setJid(String strParent);

    /**
     * Method getPid
     */
    public abstract java.lang.String getPid();

    /**
     * @param strPid
     */
    public abstract void setPid(String strPid);

    /**
     * Method getJdfSeparationName
     */
    public abstract java.lang.String getJdfSeparationName();

    /**
     * @param strJdfName
     */
    public abstract void setJdfSeparationName(String strJdfName);

    /**
     * Method getNrPlannedCopies
     */
    public abstract int getNrPlannedCopies();

    /**
     * @param iNrPlannedCopies
     */
    public abstract void setNrPlannedCopies(int iNrPlannedCopies);

    /**
     * CMR for flats to which this plate belongs
     * @return theFlat
     */
    public abstract Collection getTheFlat();

    /**
     * @param theFlat
     */
    public abstract void setTheFlat(Collection theFlat);

    /**
     * CMR for separation entries to which this plate is assigned
     * @return the Separation entities
     */
    public abstract Collection getTheSeparation();

    /**
     * Method setTheSeparation()
     * @param theSeparation
     */
    public abstract void setTheSeparation(Collection theSeparation);

    /**
     * CMR for ink which this plate has
     * @return theInk
     */
    public abstract Ink getTheInk();

    /**
     * @param theInk
     */
    public abstract void setTheInk(Ink theInk);

    /**
     * CMR for sheet side to which this plate belongs
     * @return theSheetSide
     */
    public abstract SheetSide getTheSheetSide();

    /**
     * @param sheetside
     */
    public abstract void setTheSheetSide(SheetSide sheetside);

    /**
     * CMR for layout preview information to which this plate belongs
     * @return preview
     */
    public abstract RippedPlate getPreview();

    /**
     * @param preview
     */
    public abstract void setPreview(RippedPlate preview);

    /**
     * Approval status
     */
    public abstract CachedStatus getApprovalStatus();

    /**
     * @param approvalStatus
     */
    public abstract void setApprovalStatus(CachedStatus approvalStatus);

    /**
     * Task status
     */
    public abstract CachedStatus getTaskStatus();

    /**
     * @param taskStatus
     */
    public abstract void setTaskStatus(CachedStatus taskStatus);

    /**
     * CMR for Ripped Output plates that realize this entry.
     */
    public abstract Collection getTheRippedPlate();

    public abstract void setTheRippedPlate(Collection theRippedPlate);

    /**
     * Realized by a Plate entry
     */
    public abstract Plate getRealizedBy();

    /**
     * @param realizedBy
     */
    public abstract void setRealizedBy(Plate realizedBy);

    /**
     * Planned by a Plate entry
     */
    public abstract Plate getPlannedBy();

    /**
     * @param plannedBy
     */
    public abstract void setPlannedBy(Plate plannedBy);

    /**
     * Method ejbCreate
     * @param strJid
     * @param strPid
     * @param strPlateNameJDF
     * @param iNrPlannedCopies
     * @throws CreateException
     */
    public java.lang.String ejbCreate(String strJid, String strPid, String strPlateNameJDF, int iNrPlannedCopies)
            throws CreateException {
        // Only the plain CMP fields are set; this create sets no relation.
        setJid(strJid);
        setPid(strPid);
        setJdfSeparationName(strPlateNameJDF);
        setNrPlannedCopies(iNrPlannedCopies);

        // The id is a fresh UID string; the null return is the CMP convention.
        setId((new UID()).toString());

        return null;
    }

    /**
     * Method ejbPostCreate
     * @param strJid
     * @param strPid
     * @param strPlateNameJDF
     * @param iNrPlannedCopies
     * @throws CreateException
     */
    public void ejbPostCreate(String strJid, String strPid, String strPlateNameJDF, int iNrPlannedCopies)
            throws CreateException {

        // No statuses are passed here, so PlateBeanImpl.checkStatusCache creates both during
        // notifyCreate.
        notifyCreate();
    }

    /**
     * The relation arguments are not used here, because CMR fields may only be set in
     * ejbPostCreate, once the entity has an identity.
     */
    public java.lang.String ejbCreate(String strJid, String strPid, String strPlateNameJDF, int iNrPlannedCopies,
                                      Ink ink, SheetSide side, CachedStatus approvalStatus, CachedStatus taskStatus, Plate realizedBy,
                                      Plate plannedBy, RippedPlate preview)
            throws CreateException {
        setJid(strJid);
        setPid(strPid);
        setJdfSeparationName(strPlateNameJDF);
        setNrPlannedCopies(iNrPlannedCopies);

        setId((new UID()).toString());

        return null;
    }

    /**
     * Method ejbPostCreate
     * @param strJid
     * @param strPid
     * @param strPlateNameJDF
     * @param iNrPlannedCopies
     * @param ink
     * @param side
     * @param plannedBy
     * @param preview
     * @throws CreateException
     */
    public void ejbPostCreate(String strJid, String strPid, String strPlateNameJDF, int iNrPlannedCopies,
                              Ink ink, SheetSide side, CachedStatus approvalStatus, CachedStatus taskStatus, Plate realizedBy,
                              Plate plannedBy, RippedPlate preview)
            throws CreateException {
        // A null argument leaves that relation empty. Null statuses are later filled in by
        // checkStatusCache within PlateBeanImpl.notifyCreate.
        setTheInk(ink);
        setTheSheetSide(side);
        setApprovalStatus(approvalStatus);
        setTaskStatus(taskStatus);
        setRealizedBy(realizedBy);
        setPlannedBy(plannedBy);
        setPreview(preview);

        // Runs only after every relation is set, so notifications see the full state.
        notifyCreate();
    }

    /**
     * Method setEntityContext
     * @param context
     */
    public void setEntityContext(EntityContext context) {
        iEntityContext = context;
    }

    /**
     * Method unsetEntityContext
     */
    public void unsetEntityContext() {
        iEntityContext = null;
    }

    /**
     * Method ejbRemove
     * @throws RemoveException
     */
    public void ejbRemove() throws RemoveException {
        // Notifies before the container removes the entity, so getJid and getId still return the
        // stored values.
        notifyRemove();
        return;
    }

    public void ejbLoad() {
    }

    /**
     * Tell UpdateInfo that this "object" is updated
     */
    public void ejbStore() {
        // Every store reports the plate as updated, whether or not a field changed.
        notifyUpdate();
    }

    /**
     * @see javax.ejb.EntityBean#ejbPassivate()
     */
    public void ejbPassivate() {
    }

    /**
     * @see javax.ejb.EntityBean#ejbActivate()
     */
    public void ejbActivate() {
    }

    /**
     * Order: value object, created id, then the overridable notifyInfoCreate hook.
     */
    public void notifyCreate() {
        UpdateInfo.addUpdatedElement(getJid(), new PlateValueObject(this));
        UpdateInfo.addCreatedId(getJid(), getId());

        notifyInfoCreate();
    }

    public void notifyUpdate() {
        UpdateInfo.addUpdatedElement(getJid(), new PlateValueObject(this));

        notifyInfoUpdate();
    }

    public void notifyRemove() {
        UpdateInfo.addRemovedId(getJid(), getId(), "Plate");

        notifyInfoRemove();
    }

    public void notifyInfoCreate() {
        UpdateInfo.addCreate(getJid(), "Plate", getId());
    }

    public void notifyInfoUpdate() {
        UpdateInfo.addUpdate(getJid(), "Plate", getId());
    }

    public void notifyInfoRemove() {
        UpdateInfo.addRemove(getJid(), "Plate", getId());
    }

}
