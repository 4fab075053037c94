/*
 * Declares the remote component interface of the plate manager session bean. A client gets it from
 * PlateManagerServiceHome.create() after looking up that home, for example through
 * PlateManagerServiceUtil.getHome(). Every method declares both FastTrackException and
 * RemoteException, so a caller handles failures raised by the bean separately from transport or
 * container failures. Entities are named by String ids, and every method except the three bar-code
 * lookups takes a sessionId first. Collections and Vectors are raw, so the implementation decides
 * their element types, not these signatures.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import com.barco.bg.core.server.bgtypes.BG_TUInt32;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

import javax.ejb.EJBObject;

public interface PlateManagerService extends EJBObject {
    String createPrintGroup(String sessionId, String jobId, String name, int type, String desc) throws FastTrackException, RemoteException;

    void setComments(String sessionId, String id, String[] comments) throws FastTrackException, RemoteException;

    void setPlateDef(String sessionId, String id, String name, BG_TURL url, double width, double height) throws FastTrackException, RemoteException;

    void createSignature(String sessionId, String sheetId, String signatureName, BG_TURL url) throws FastTrackException, RemoteException;

    /**
     * A signature can be removed by sheet and URL, which reports a boolean, or by id alone, which
     * returns nothing.
     */
    boolean removeSignatureByUrl(String sessionId, String sheetId, BG_TURL url) throws FastTrackException, RemoteException;

    void removeSignature(String sessionId, String id) throws FastTrackException, RemoteException;

    /**
     * Takes a new URL and a new name together and reports the outcome as a boolean.
     */
    boolean updateSignature(String sessionId, String id, BG_TURL url, String name) throws FastTrackException, RemoteException;

    void createSection(String sessionId, String printGroupId, String name, int sectionNumber, String desc) throws FastTrackException, RemoteException;

    /**
     * Same as the five-argument createSection, plus startPage and endPage.
     */
    void createSection(String sessionId, String printGroupId, String name, int sectionNumber, String desc, int startPage, int endPage) throws FastTrackException, RemoteException;

    /**
     * A section can be removed in three ways: by number or by id within a print group, both
     * reporting a boolean, or by id alone with no result.
     */
    boolean removeSectionBySectionNumber(String sessionId, String printGroupId, int sectionNumber) throws FastTrackException, RemoteException;

    boolean removeSectionBySectionId(String sessionId, String printGroupId, String sectionId) throws FastTrackException, RemoteException;

    void removeSection(String sessionId, String id) throws FastTrackException, RemoteException;

    /**
     * Takes two ids, id and id1, before the new section number and description; the implementation
     * decides which one names the section.
     */
    void updateSection(String sessionId, String id, String id1, int newSectionNumber, String newDescription) throws FastTrackException, RemoteException;

    void setPaperDef(String sessionId, String id, String name, double width, double height) throws FastTrackException, RemoteException;

    String createSheet(String sessionId, String printGroupId, String sectionId, String sheetName, String productType, int sheetNumber) throws FastTrackException, RemoteException;

    /**
     * The side is an int. removeSheetSide just below takes the same sheetId and side pair and
     * returns a boolean, and the later removeSheetSide takes one id and returns nothing.
     */
    String createSheetSide(String sessionId, String sheetId, int side, boolean flag) throws FastTrackException, RemoteException;

    boolean removeSheetSide(String sessionId, String sheetId, int side) throws FastTrackException, RemoteException;

    /**
     * This signature does not fix the length of the coordinates array; rotation is an int.
     */
    String createSheetMark(String sessionId, String sheetSideId, BG_TURL url, int markType, double[] coordinates, int rotation) throws FastTrackException, RemoteException;

    boolean removePageSlotFromSheetSide(String sessionId, String sheetSideId, String pageslotId) throws FastTrackException, RemoteException;

    boolean removeAllPageSlotsFromSheetSide(String sessionId, String sheetSideId) throws FastTrackException, RemoteException;

    String createFlat(String sessionId, String sheetSideId, String name, String description) throws FastTrackException, RemoteException;

    void updateFlat(String sessionId, String flatId, String masterLayerId) throws FastTrackException, RemoteException;

    void updateFlats(String sessionId, String id) throws FastTrackException, RemoteException;

    /**
     * Returns a raw Collection for a whole sheet side, while createFlat returns a single String.
     */
    Collection createAllFlatsForSheetSide(String sessionId, String sheetSideId) throws FastTrackException, RemoteException;

    /**
     * createPlateOfFlats and createPlateOfSeparations have the same shape: a raw Collection, a
     * name, a description and an int markForPlanning, returning one String.
     */
    String createPlateOfFlats(String sessionId, Collection collection, String name, String description, int markForPlanning) throws FastTrackException, RemoteException;

    String createPlateOfSeparations(String sessionId, Collection collection, String name, String description, int markForPlanning) throws FastTrackException, RemoteException;

    /**
     * This overload takes one separationId and returns a String; the next one adds
     * mappingCriterium and returns a Collection.
     */
    String createPlateOfSeparation(String sessionId, String separationId) throws FastTrackException, RemoteException;

    Collection createPlateOfSeparation(String sessionId, String id, boolean mappingCriterium) throws FastTrackException, RemoteException;

    void joinSeparationsToPlate(String sessionId, String id, Collection collection, boolean flag) throws FastTrackException, RemoteException;

    void splitSeparationsOfPlate(String sessionId, String id, Collection collection, boolean flag) throws FastTrackException, RemoteException;

    /**
     * updateInkOfSeparation and updateInkOfPlate take the same ink fields, and the length of
     * inkValues is not fixed.
     */
    void updateInkOfSeparation(String sessionId, String id, String inkId, String inkName, double density, double solidTintRatio, String inkType, String inkAlias, double[] inkValues) throws FastTrackException, RemoteException;

    void updateInkOfPlate(String sessionId, String id, String inkId, String inkName, double density, double solidTintRatio, String inkType, String inkAlias, double[] inkValues) throws FastTrackException, RemoteException;

    void setSeparationReplacedBy(String sessionId, String id, String id1) throws FastTrackException, RemoteException;

    void updateSeparation(String sessionId, String id, boolean flag) throws FastTrackException, RemoteException;

    /**
     * A plate's flats can be set as a whole collection, added one id at a time, or removed by
     * flatId; separations follow the same set, add and remove pattern.
     */
    void updatePlateSetFlats(String sessionId, String id, Collection collection) throws FastTrackException, RemoteException;

    void updatePlateAddFlat(String sessionId, String id, String id1) throws FastTrackException, RemoteException;

    void updatePlateRemoveFlat(String sessionId, String id, String flatId) throws FastTrackException, RemoteException;

    void updatePlateSetSeparations(String sessionId, String id, Collection collection) throws FastTrackException, RemoteException;

    void updatePlateAddSeparation(String sessionId, String id, String id1) throws FastTrackException, RemoteException;

    void updatePlateRemoveSeparation(String sessionId, String id, String id1) throws FastTrackException, RemoteException;

    /**
     * The single-id form returns a boolean and the Collection form returns nothing, so the batch
     * form gives the caller no per-item result.
     */
    boolean updateStatus(String sessionId, String id, int newStatus, String user, String comments, boolean useProgressTemplate) throws FastTrackException, RemoteException;

    void updateStatus(String sessionId, Collection collection, int newStatus, String user, String comments, boolean useProgressTemplate) throws FastTrackException, RemoteException;

    void removeSeparation(String sessionId, String id) throws FastTrackException, RemoteException;

    void createPlatesOfSeparations(String sessionId, Collection collection, boolean mappingCriterium) throws FastTrackException, RemoteException;

    /**
     * Takes the same three removal flags as the five-argument removePlate, but for a Collection;
     * the two-argument removePlate takes no flags.
     */
    void removePlates(String sessionId, Collection collection, boolean removeFromGenos, boolean removeFromMapping, boolean removeFromCache) throws FastTrackException, RemoteException;

    void removePlate(String sessionId, String id) throws FastTrackException, RemoteException;

    void removePlate(String sessionId, String id, boolean removeFromGenos, boolean removeFromMapping, boolean removeFromCache) throws FastTrackException, RemoteException;

    void removeRippedPlate(String sessionId, String id) throws FastTrackException, RemoteException;

    /**
     * Takes only the sessionId, with no id or collection to narrow which ripped plates are
     * covered.
     */
    void removeRippedPlates(String sessionId) throws FastTrackException, RemoteException;

    void removeFlat(String sessionId, String id) throws FastTrackException, RemoteException;

    void removeSheetSide(String sessionId, String id) throws FastTrackException, RemoteException;

    void removeSheet(String sessionId, String id) throws FastTrackException, RemoteException;

    void removePrintGroup(String sessionId, String id) throws FastTrackException, RemoteException;

    void outdatePlate(String sessionId, String id, int outdateReason) throws FastTrackException, RemoteException;

    /**
     * Needs only the sessionId, while the retrievePlatePid overloads describe the plate by
     * imposition, sheet index, side and layers.
     */
    String generatePlatePid(String sessionId) throws FastTrackException, RemoteException;

    /**
     * The two retrievePlatePid overloads share the first five parameters. This one then takes
     * separationType, separationName, grsTaskId and noInk; the other takes searchedSeparation and
     * separations.
     */
    String retrievePlatePid(String sessionId, String impositionId, BG_TUInt32 sheetIndex, String sheetSide, Vector impositionLayers, String separationType, String separationName, String grsTaskId, boolean noInk) throws FastTrackException, RemoteException;

    String retrievePlatePid(String sessionId, String impositionId, BG_TUInt32 sheetIndex, String sheetSide, Vector impositionLayers, Hashtable searchedSeparation, Vector separations) throws FastTrackException, RemoteException;

    void updateSeparationReadyStatus(String sessionId, String id, String separationId) throws FastTrackException, RemoteException;

    /**
     * hideSeparation takes a second id named separation2PlateMappingId, while showSeparation takes
     * one id; the boolean overloads of each add a flag.
     */
    void hideSeparation(String sessionId, String id, String separation2PlateMappingId) throws FastTrackException, RemoteException;

    void hideSeparation(String sessionId, String id, String id1, boolean flag) throws FastTrackException, RemoteException;

    /**
     * The plural hide and show forms take a raw Collection and a flag and return nothing.
     */
    void hideSeparations(String sessionId, Collection collection, boolean flag) throws FastTrackException, RemoteException;

    void showSeparations(String sessionId, Collection collection, boolean flag) throws FastTrackException, RemoteException;

    void showSeparation(String sessionId, String id) throws FastTrackException, RemoteException;

    void showSeparation(String sessionId, String id, boolean flag) throws FastTrackException, RemoteException;

    /**
     * Returns an int rather than an id string.
     */
    int createPlatePreview(String sessionId, String id, boolean isProofPlate) throws FastTrackException, RemoteException;

    String getBarCodeForPlate(String sessionId, String plateId, String type) throws FastTrackException, RemoteException;

    /**
     * A bar code can be given as a String or as an int, and both forms return a raw Vector.
     */
    Vector getPlateForBarCode(String barCodeStr) throws FastTrackException, RemoteException;

    Vector getPlateForBarCode(int barCode) throws FastTrackException, RemoteException;

    /**
     * Returns a String for a ripped plate, while the plate lookups above return a Vector.
     */
    String getRippedPlateForBarCode(int barCode) throws FastTrackException, RemoteException;

    void removeAllPlateBarCodes(String sessionId) throws FastTrackException, RemoteException;

    /**
     * updateSeparationReadyStatus takes two ids, but this variant names the separation and the
     * plate by their names.
     */
    void updateSeparationReadyStatusAsync(String sessionId, String separationName, String plateName) throws FastTrackException, RemoteException;

    /**
     * The ready mode is a plain int read here and written by setPlateReadyMode; this interface
     * declares none of its allowed values.
     */
    int getPlateReadyMode(String sessionId) throws FastTrackException, RemoteException;

    void setPlateReadyMode(String sessionId, int readyMode) throws FastTrackException, RemoteException;

}
