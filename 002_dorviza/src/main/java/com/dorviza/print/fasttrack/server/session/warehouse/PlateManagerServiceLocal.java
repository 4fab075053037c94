/*
 * Declares the local, in-JVM client view of the plate manager session bean, obtained from
 * PlateManagerServiceLocalHome.create(). Its methods declare only FastTrackException, because
 * local EJB calls do not go through RMI, and under EJB rules their arguments are passed by
 * reference. Besides id-based operations that parallel the remote view, it adds methods with a
 * Local suffix that take or return entity objects such as Plate, Separation, Flat, Sheet,
 * Imposition or RippedPlate, or raw collections. Only in-container callers can reach these.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import com.barco.bg.core.server.bgtypes.BG_TUInt32;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.server.entity.Flat;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayer;
import com.dorviza.print.fasttrack.server.entity.Plate;
import com.dorviza.print.fasttrack.server.entity.PrintGroup;
import com.dorviza.print.fasttrack.server.entity.RippedPlate;
import com.dorviza.print.fasttrack.server.entity.Separation;
import com.dorviza.print.fasttrack.server.entity.Sheet;
import com.dorviza.print.fasttrack.server.entity.SheetSide;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

import javax.ejb.EJBLocalObject;

public interface PlateManagerServiceLocal extends EJBLocalObject {
    /**
     * The parameter is named description here, where the remote view calls it desc; the types and
     * order match.
     */
    String createPrintGroup(String sessionId, String jobId, String name, int type, String description) throws FastTrackException;

    void setComments(String sessionId, String id, String[] comments) throws FastTrackException;

    void setPlateDef(String sessionId, String id, String name, BG_TURL url, double width, double height) throws FastTrackException;

    void createSignature(String sessionId, String sheetId, String signatureName, BG_TURL url) throws FastTrackException;

    boolean removeSignatureByUrl(String sessionId, String sheetId, BG_TURL url) throws FastTrackException;

    void removeSignature(String sessionId, String id) throws FastTrackException;

    boolean updateSignature(String sessionId, String id, BG_TURL url, String name) throws FastTrackException;

    /**
     * The seven-argument overload just below adds startPage and endPage to this one.
     */
    void createSection(String sessionId, String printGroupId, String name, int sectionNumber, String description) throws FastTrackException;

    void createSection(String sessionId, String printGroupId, String name, int sectionNumber, String description, int startPage, int endPage) throws FastTrackException;

    boolean removeSectionBySectionNumber(String sessionId, String printGroupId, int sectionNumber) throws FastTrackException;

    boolean removeSectionBySectionId(String sessionId, String printGroupId, String sectionId) throws FastTrackException;

    void removeSection(String sessionId, String id) throws FastTrackException;

    void updateSection(String sessionId, String id, String id1, int newSectionNumber, String newDescription) throws FastTrackException;

    void setPaperDef(String sessionId, String id, String name, double width, double height) throws FastTrackException;

    String createSheet(String sessionId, String printGroupId, String sectionId, String sheetName, String productType, int sheetNumber) throws FastTrackException;

    /**
     * Returns a boolean for a sheetId and side pair; removeSheetSide further down takes one id and
     * returns nothing.
     */
    boolean removeSheetSide(String sessionId, String sheetId, int side) throws FastTrackException;

    String createSheetMark(String sessionId, String sheetSideId, BG_TURL url, int markType, double[] coordinates, int rotation) throws FastTrackException;

    boolean removePageSlotFromSheetSide(String sessionId, String sheetSideId, String pageslotId) throws FastTrackException;

    boolean removeAllPageSlotsFromSheetSide(String sessionId, String sheetSideId) throws FastTrackException;

    String createFlat(String sessionId, String sheetSideId, String name, String description) throws FastTrackException;

    void updateFlat(String sessionId, String flatId, String masterLayerId) throws FastTrackException;

    /**
     * Takes an Imposition entity directly, where updateFlats just below takes a String id.
     */
    void updateFlatsLocal(String sessionId, Imposition imposition) throws FastTrackException;

    void updateFlats(String sessionId, String id) throws FastTrackException;

    Collection createAllFlatsForSheetSide(String sessionId, String sheetSideId) throws FastTrackException;

    String createPlateOfFlats(String sessionId, Collection collection, String name, String description, int markForPlanning) throws FastTrackException;

    String createPlateOfSeparations(String sessionId, Collection collection, String name, String description, int markForPlanning) throws FastTrackException;

    String createPlateOfSeparation(String sessionId, String id) throws FastTrackException;

    /**
     * Unlike the overload above, which returns one String, this one returns a Collection, with
     * mappingCriterium as an extra input.
     */
    Collection createPlateOfSeparation(String sessionId, String id, boolean mappingCriterium) throws FastTrackException;

    void joinSeparationsToPlate(String sessionId, String id, Collection collection, boolean flag) throws FastTrackException;

    void splitSeparationsOfPlate(String sessionId, String id, Collection collection, boolean flag) throws FastTrackException;

    void updateInkOfSeparation(String sessionId, String id, String inkId, String inkName, double density, double solidTintRatio, String inkType, String inkAlias, double[] inkValues) throws FastTrackException;

    void updateInkOfPlate(String sessionId, String id, String inkId, String inkName, double density, double solidTintRatio, String inkType, String inkAlias, double[] inkValues) throws FastTrackException;

    void setSeparationReplacedBy(String sessionId, String id, String id1) throws FastTrackException;

    void updateSeparation(String sessionId, String id, boolean flag) throws FastTrackException;

    /**
     * The collection is named flats here but stays a raw Collection, so its element type is not
     * checked at compile time.
     */
    void updatePlateSetFlats(String sessionId, String id, Collection flats) throws FastTrackException;

    void updatePlateAddFlat(String sessionId, String id, String id1) throws FastTrackException;

    void updatePlateRemoveFlat(String sessionId, String id, String flatId) throws FastTrackException;

    void updatePlateSetSeparations(String sessionId, String id, Collection collection) throws FastTrackException;

    void updatePlateAddSeparation(String sessionId, String id, String id1) throws FastTrackException;

    void updatePlateRemoveSeparation(String sessionId, String id, String id1) throws FastTrackException;

    /**
     * The single-id updateStatus returns a boolean, and the Collection overload just below returns
     * nothing.
     */
    boolean updateStatus(String sessionId, String id, int newStatus, String user, String comments, boolean useProgressTemplate) throws FastTrackException;

    void updateStatus(String sessionId, Collection collection, int newStatus, String user, String comments, boolean useProgressTemplate) throws FastTrackException;

    /**
     * Takes the Separation entity rather than an id, as removeSeparation just below does.
     */
    void removeSeparationLocal(String sessionId, Separation separation) throws FastTrackException;

    void removeSeparation(String sessionId, String id) throws FastTrackException;

    /**
     * Takes a Plate entity and has none of the genos, mapping or cache flags that the
     * five-argument removePlate accepts.
     */
    void removePlateLocal(String sessionId, Plate plate) throws FastTrackException;

    void createPlatesOfSeparations(String sessionId, Collection collection, boolean mappingCriterium) throws FastTrackException;

    void removePlates(String sessionId, Collection collection, boolean removeFromGenos, boolean removeFromMapping, boolean removeFromCache) throws FastTrackException;

    void removePlate(String sessionId, String id) throws FastTrackException;

    void removePlate(String sessionId, String id, boolean removeFromGenos, boolean removeFromMapping, boolean removeFromCache) throws FastTrackException;

    /**
     * removeRippedPlateLocal, removeFlatLocal, removeSheetSideLocal, removeSheetLocal and
     * removePrintGroupLocal each take an entity object, and each sits next to an id-based
     * overload.
     */
    void removeRippedPlateLocal(String sessionId, RippedPlate rippedPlate) throws FastTrackException;

    void removeRippedPlate(String sessionId, String id) throws FastTrackException;

    void removeRippedPlates(String sessionId) throws FastTrackException;

    void removeFlatLocal(String sessionId, Flat flat) throws FastTrackException;

    void removeFlat(String sessionId, String id) throws FastTrackException;

    void removeSheetSideLocal(String sessionId, SheetSide sheetSide) throws FastTrackException;

    void removeSheetSide(String sessionId, String id) throws FastTrackException;

    void removeSheetLocal(String sessionId, Sheet sheet) throws FastTrackException;

    void removeSheet(String sessionId, String id) throws FastTrackException;

    void removePrintGroupLocal(String sessionId, PrintGroup printGroup) throws FastTrackException;

    void removePrintGroup(String sessionId, String id) throws FastTrackException;

    /**
     * The outdate...Local methods are declared only in this interface; each takes an Imposition, a
     * Plate, a Separation or a raw Collection instead of an id.
     */
    void outdateImpositionLocal(String sessionId, Imposition imposition) throws FastTrackException;

    void outdateAssignmentLocal(String sessionId, Collection assignments) throws FastTrackException;

    void outdatePageContentLocal(String sessionId, Collection pcs) throws FastTrackException;

    void outdatePlateInkLocal(String sessionId, Plate plate) throws FastTrackException;

    void outdatePlatePlanningLocal(String sessionId, Plate plate) throws FastTrackException;

    /**
     * Two overloads: this one is keyed by a Separation, the next by a Plate.
     */
    void outdateSeparation2PlateMappingLocal(String sessionId, Separation separation) throws FastTrackException;

    void outdateSeparation2PlateMappingLocal(String sessionId, Plate plate) throws FastTrackException;

    /**
     * Takes the same int outdateReason as outdatePlate just below, but with a Plate entity in
     * place of the id.
     */
    void outdatePlateLocal(String sessionId, Plate plate, int outdateReason) throws FastTrackException;

    void outdatePlate(String sessionId, String id, int outdateReason) throws FastTrackException;

    String generatePlatePid(String sessionId) throws FastTrackException;

    /**
     * Both retrievePlatePid overloads return a single String and take a BG_TUInt32 sheet index
     * instead of a Java int.
     */
    String retrievePlatePid(String sessionId, String impositionId, BG_TUInt32 sheetIndex, String sheetSide, Vector impositionLayers, String separationType, String separationName, String grsTaskId, boolean noInk) throws FastTrackException;

    String retrievePlatePid(String sessionId, String impositionId, BG_TUInt32 sheetIndex, String sheetSide, Vector impositionLayers, Hashtable searchedSeparation, Vector separations) throws FastTrackException;

    /**
     * Declared only here, taking a Plate entity.
     */
    void pushCacheStatusLocal(String sessionId, Plate plate) throws FastTrackException;

    /**
     * Takes an ImpositionLayer and a SheetSide entity, where updateSeparationReadyStatus just
     * below takes two String ids.
     */
    void updateSeparationReadyStatusLocal(String sessionId, ImpositionLayer impositionLayer, SheetSide sheetSide) throws FastTrackException;

    void updateSeparationReadyStatus(String sessionId, String id, String separationId) throws FastTrackException;

    /**
     * hideSeparation takes two ids, while showSeparation takes one; the boolean overloads of each
     * add a flag.
     */
    void hideSeparation(String sessionId, String id, String separation2PlateMappingId) throws FastTrackException;

    void hideSeparation(String sessionId, String id, String id1, boolean flag) throws FastTrackException;

    void hideSeparations(String sessionId, Collection collection, boolean flag) throws FastTrackException;

    void showSeparations(String sessionId, Collection collection, boolean flag) throws FastTrackException;

    void showSeparation(String sessionId, String id) throws FastTrackException;

    void showSeparation(String sessionId, String id, boolean flag) throws FastTrackException;

    int createPlatePreview(String sessionId, String id, boolean isProofPlate) throws FastTrackException;

    String getBarCodeForPlate(String sessionId, String plateId, String type) throws FastTrackException;

    /**
     * Neither bar-code lookup takes a sessionId; a bar code can be a String or an int, and both
     * return a raw Vector.
     */
    Vector getPlateForBarCode(String barCodeStr) throws FastTrackException;

    Vector getPlateForBarCode(int barCode) throws FastTrackException;

    /**
     * Returns the RippedPlate entity itself, while getRippedPlateForBarCode just below returns a
     * String for the same int bar code.
     */
    RippedPlate getRippedPlateForBarCodeLocal(int barCode) throws FastTrackException;

    String getRippedPlateForBarCode(int barCode) throws FastTrackException;

    void removeAllPlateBarCodes(String sessionId) throws FastTrackException;

    /**
     * This variant names the separation and the plate by name, not by id.
     */
    void updateSeparationReadyStatusAsync(String sessionId, String separationName, String plateName) throws FastTrackException;

    /**
     * The int ready mode is read here and written by setPlateReadyMode; no allowed values are
     * declared.
     */
    int getPlateReadyMode(String sessionId) throws FastTrackException;

    void setPlateReadyMode(String sessionId, int readyMode) throws FastTrackException;
}
