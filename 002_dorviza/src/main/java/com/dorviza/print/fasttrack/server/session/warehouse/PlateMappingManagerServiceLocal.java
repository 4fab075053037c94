package com.dorviza.print.fasttrack.server.session.warehouse;

import com.dorviza.print.fasttrack.server.entity.Book;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayer;
import com.dorviza.print.fasttrack.server.entity.Ink;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayer;
import com.dorviza.print.fasttrack.server.entity.Plate;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

import java.util.Collection;

import javax.ejb.EJBLocalObject;

/**
 * Local EJB view: callers in the same JVM pass entity objects by reference, and no method declares
 * RemoteException. The first String of every method is the job (session) ID.
 */
public interface PlateMappingManagerServiceLocal extends EJBLocalObject {
   /**
    * Remove from the PageSlotLayer any mapping information that is linking it to
    * a PlateInkLayer.
    *
    * @param jobId - The ID of the job to use
    * @param psl - the <code>PageSlotLayer</code> whose link should be removed
    *
    * @throws FastTrackException
    */
   void unmapPageSlotLayerLocal(String jobId, PageSlotLayer psl) throws FastTrackException;

   /**
    * Map a PageSlotLayer to a PlateInkLayer
    *
    * @param jobId - The ID of the job to use
    * @param psl1 - The <code>PageSlotLayer</code> to map. May be null if the
    * PageSlotLayer of the PlateInkLayer mapped to psl2 have to be removed.
    * @param psl2 - The <code>PageSlotLayer</code> to map to
    * @param withdraw - Specifies whether all previously mapped
    * PageSlotLayers should be withdrawn
    *
    * @throws FastTrackException
    */
   void mapPageSlotLayersLocal(String jobId, PageSlotLayer psl1, PageSlotLayer psl2, boolean withdraw) throws FastTrackException;

   /**
    * Remove from the Book any mapping information that is linking it to
    * an ImpositionLayer.
    *
    * @param jobId - The ID of the job to use
    * @param b - the <code>Book</code> whose reference to an
    * ImpositionLayer should be removed
    *
    * @param il - the <code>ImpositionLayer</code> whose reference to a Book
    * should be removed
    */
   void unmapBookLayerLocal(String jobId, Book b, ImpositionLayer il) throws FastTrackException;

   /**
    * Map a Book to an ImpositionLayer
    *
    * @param jobId - The ID of the job to use
    * @param b1 - The <code>Book</code> to map. May be null if the PageSlotLayer of
    * the ImpositionLayer mapped to b2 have to be removed.
    *
    * @param il1 - The <code>ImpositionLayer</code> to map to
    *
    * @param b2 - The <code>Book</code> to map. May be null if the PageSlotLayer of
    * the ImpositionLayer mapped to b1 have to be removed.
    *
    * @param il2 - The <code>ImpositionLayer</code> to map to
    *
    * @throws FastTrackException
    */
   void mapBookLayersLocal(String jobId, Book b1, ImpositionLayer il1, Book b2, ImpositionLayer il2) throws FastTrackException;

   /**
    * Overloads the PageSlotLayer variant above with a source and a target Imposition; the
    * differing arity keeps null arguments from being ambiguous.
    */
   void mapPageSlotLayersLocal(String jobId, Imposition sourceImposition, Imposition targetImposition) throws FastTrackException;

   void mapPageSlotLayers(String sid) throws FastTrackException;

   /**
    * Takes two String ids in place of entities; the one-argument overload takes only the session
    * ID.
    */
   void mapPageSlotLayers(String jobId, String aId1, String aId2) throws FastTrackException;

   void mapPageSlotLayersImposition(java.lang.String sid,java.lang.String id) throws FastTrackException;

   void mapPageSlotLayersImpositionAsync(java.lang.String sid,java.lang.String id) throws FastTrackException;

   void mapPageSlotLayersImpositionLocal(java.lang.String sid,Imposition i) throws FastTrackException;

   /**
    * Only this overload returns void; the plate-specific ones report a boolean.
    */
   void doPlanningVsRealizationPlateMapping(java.lang.String jobId) throws FastTrackException;

   boolean doPlanningVsRealizationPlateMappingLocal(java.lang.String jobId,Plate aPrinted) throws FastTrackException;

   boolean doPlanningVsRealizationPlateMapping(java.lang.String jobId,java.lang.String aPrintedId) throws FastTrackException;

   /**
    * Same pairing as above: the Local form takes the Plate entity, the other its String id.
    */
   boolean doRealizationVsPlanningPlateMappingLocal(java.lang.String jobId, Plate aPrinted) throws FastTrackException;

   boolean doRealizationVsPlanningPlateMapping(java.lang.String jobId,java.lang.String aPrintedId) throws FastTrackException;

   Plate findPlannedPlateLocal(java.lang.String sessionId, Plate p) throws FastTrackException;

   Plate findUnplannedPlateLocal(java.lang.String sessionId, Plate p) throws FastTrackException;

   /**
    * Matches by Ink entity; matchInks below identifies the ink by plate position id and sheet name
    * instead.
    */
   boolean matchInksLocal(java.lang.String sessionId, java.lang.String aPrintedPlateId, Ink ink) throws FastTrackException;

   boolean matchInks(java.lang.String sessionId, java.lang.String aPrintedPlateId, java.lang.String aPlatePositionId, java.lang.String aSheetName) throws FastTrackException;

   void unmapPlate(java.lang.String sessionId, java.lang.String aPlateId, boolean aAutoUnlock) throws FastTrackException;

   /**
    * plateIds is a raw Collection, so the signature does not fix its element type.
    */
   void unmapPlates(java.lang.String sessionId, java.util.Collection plateIds, boolean autoUnlock) throws FastTrackException;

   Plate findPlannedPlateByExample(java.lang.String sessionId, Plate aSearchPlate, Plate aPrintedPlate, Plate aPlannedPlate) throws FastTrackException;

   /**
    * aId1 and aId2 are the ids of the two plates to map, in either order; the bean puts the
    * planned one first.
    */
   void mapPlates(java.lang.String sessionId, java.lang.String aId1, java.lang.String aId2, boolean withdraw) throws FastTrackException;

   boolean arePlatesOfSameSheet(java.lang.String jobId, java.lang.String aId1, java.lang.String aId2) throws FastTrackException;

}
