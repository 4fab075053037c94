/*
 * Declares the remote client view of a session bean that maps page-slot layers and plates,
 * including planning-versus-realization matching. Every method takes a session string first and
 * declares FastTrackException and RemoteException. The overload decides the scope: the whole
 * session, a print group and sheet, or one imposition given by id or as an entity.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

import java.rmi.RemoteException;
import java.util.Collection;

import javax.ejb.EJBObject;

public interface PlateMappingManagerService extends EJBObject {
    void mapPageSlotLayers(String sessionId) throws FastTrackException, RemoteException;

    void mapPageSlotLayers(String sessionId, String printGroupId, String sheetId) throws FastTrackException, RemoteException;

    void mapPageSlotLayersImposition(String sessionId, String idImposition) throws FastTrackException, RemoteException;

    /**
     * Takes the same arguments as mapPageSlotLayersImposition; the Async name does not change the
     * void signature.
     */
    void mapPageSlotLayersImpositionAsync(String sessionId, String idImposition) throws FastTrackException, RemoteException;

    /**
     * Takes an Imposition entity over the remote interface, instead of an idImposition string.
     */
    void mapPageSlotLayersImpositionLocal(String sessionId, Imposition imposition) throws FastTrackException, RemoteException;

    void doPlanningVsRealizationPlateMapping(String sessionId) throws FastTrackException, RemoteException;

    /**
     * The print-group form returns a boolean and the session-wide form above returns nothing; the
     * reverse-direction mapping just below exists only per print group.
     */
    boolean doPlanningVsRealizationPlateMapping(String sessionId, String printGroupId) throws FastTrackException, RemoteException;

    boolean doRealizationVsPlanningPlateMapping(String sessionId, String printGroupId) throws FastTrackException, RemoteException;

    boolean matchInks(String sessionId, String idPlate, String idSeparation, String idPlatePlanning) throws FastTrackException, RemoteException;

    void unmapPlate(String sessionId, String plateId, boolean unmapSeparationLayers) throws FastTrackException, RemoteException;

    /**
     * Collection form of unmapPlate with the same unmapSeparationLayers flag.
     */
    void unmapPlates(String sessionId, Collection plateIds, boolean unmapSeparationLayers) throws FastTrackException, RemoteException;

    void mapPlates(String session, String id1, String id2, boolean resetExisting) throws FastTrackException, RemoteException;

    boolean arePlatesOfSameSheet(String sessionId, String plate1, String plate2) throws FastTrackException, RemoteException;
}
