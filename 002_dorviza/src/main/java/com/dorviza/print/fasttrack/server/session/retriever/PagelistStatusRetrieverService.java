package com.dorviza.print.fasttrack.server.session.retriever;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

import java.rmi.RemoteException;
import java.util.BitSet;
import java.util.Collection;
import java.util.Hashtable;

import javax.ejb.EJBObject;

/**
 * Remote view of the pagelist retriever. It covers impositions, books, reader spreads, page slots,
 * layers and page assignments. Each call names the client by clientId, and each can fail with
 * RemoteException.
 */
public interface PagelistStatusRetrieverService extends EJBObject {
  public abstract Collection getImpositions(String clientId) throws FastTrackException, RemoteException;

  public abstract Collection getImpositionsByPid(String clientId, String filter) throws FastTrackException, RemoteException;

  public abstract String suggestNewImpositionName(String clientId) throws FastTrackException, RemoteException;

  public abstract String suggestNewLayerName(String clientId, String incomingPageName) throws FastTrackException, RemoteException;

  public abstract String suggestNewBookName(String clientId) throws FastTrackException, RemoteException;

  public abstract String getImpositionForUrl(String clientId, String imposition) throws FastTrackException, RemoteException;

  public abstract String getImpositionName(String clientId, String imposition) throws FastTrackException, RemoteException;

  public abstract int getImpositionMode(String clientId, String imposition) throws FastTrackException, RemoteException;

  public abstract int getImpositionType(String clientId, String imposition) throws FastTrackException, RemoteException;

  public abstract BG_TURL getImpositionTemplate(String clientId, String imposition) throws FastTrackException, RemoteException;

  /**
   * This is the only method here that declares no FastTrackException, so callers only have to
   * handle RemoteException around it.
   */
  public abstract BG_TURL getImpositionFile(String clientId, String template) throws RemoteException;

  public abstract Collection getBooks(String clientId, String imposition) throws FastTrackException, RemoteException;

  /**
   * Takes no imposition or book argument, only the clientId.
   */
  public abstract boolean hasBook(String clientId) throws FastTrackException, RemoteException;

  public abstract Collection getImpositionLayers(String clientId, String book) throws FastTrackException, RemoteException;

  public abstract String getBookPageAssignmentRegExp(String clientId, String imposition) throws FastTrackException, RemoteException;

  public abstract int getBookPageAssignmentOffset(String clientId, String imposition) throws FastTrackException, RemoteException;

  public abstract String[] getImpositionPageAssignmentRegExp(String clientId, String book) throws FastTrackException, RemoteException;

  public abstract int[] getImpositionPageAssignmentOffset(String clientId, String book) throws FastTrackException, RemoteException;

  public abstract int getImpositionIndex(String clientId, String eImposition) throws FastTrackException, RemoteException;

  public abstract String getImpositionOfImpositionLayer(String clientId, String impositionLayer) throws FastTrackException, RemoteException;

  public abstract String getImpositionOfBook(String clientId, String book) throws FastTrackException, RemoteException;

  public abstract String getBookOfReaderSpread(String clientId, String eReaderSpread) throws FastTrackException, RemoteException;

  public abstract String getReaderSpreadOfPageSlot(String clientId, String eixPageSlot) throws FastTrackException, RemoteException;

  public abstract String getPageSlotOfPageSlotLayer(String clientId, String ePageSlotLayer) throws FastTrackException, RemoteException;

  public abstract String getImpositionLayerName(String clientId, String eImpositionLayer) throws FastTrackException, RemoteException;

  public abstract boolean isMasterLayer(String clientId, String eImpositionLayer) throws FastTrackException, RemoteException;

  public abstract String getMasterLayer(String clientId, String imposition) throws FastTrackException, RemoteException;

  public abstract String getPageSlotLayer(String clientId, String imposition, String layerName) throws FastTrackException, RemoteException;

  public abstract String getMasterSlot(String clientId, String pageSlotLayer) throws FastTrackException, RemoteException;

  public abstract int getImpositionLayerIndex(String clientId, String eImpositionLayer) throws FastTrackException, RemoteException;

  public abstract String getImpositionFromPid(String clientId, String pid) throws FastTrackException, RemoteException;

  public abstract String getPageSlotLayerFromPid(String clientId, String pid) throws FastTrackException, RemoteException;

  public abstract Collection getReaderSpreads(String clientId, String book) throws FastTrackException, RemoteException;

  public abstract int getReaderSpreadNumber(String clientId, String readerSpread) throws FastTrackException, RemoteException;

  public abstract int getReaderSpreadBeginIndex(String clientId, String eReaderSpread) throws FastTrackException, RemoteException;

  public abstract int getReaderSpreadEndIndex(String clientId, String eReaderSpread) throws FastTrackException, RemoteException;

  public abstract Collection getPageSlots(String clientId, String readerSpread) throws FastTrackException, RemoteException;

  public abstract Collection getPageSlotsOfBook(String clientId, String book) throws FastTrackException, RemoteException;

  public abstract Collection getPageSlotLayers(String clientId, String pageSlot, String what) throws FastTrackException, RemoteException;

  public abstract String getPageSlotFolio(String clientId, String eixPageSlot) throws FastTrackException, RemoteException;

  public abstract String getPageSlotFolioPrefix(String clientId, String eixPageSlot) throws FastTrackException, RemoteException;

  /**
   * Overload for a whole collection of page slots, next to the single-slot form above.
   */
  public abstract String getPageSlotFolioPrefix(String clientId, Collection eixPageSlots) throws FastTrackException, RemoteException;

  public abstract boolean hasSameFolioPrefix(String clientId, Collection eixPageSlots) throws FastTrackException, RemoteException;

  /**
   * getPageSlotFolioSufix and hasSameFolioSufix keep this spelling. Callers must use the names
   * exactly as written.
   */
  public abstract String getPageSlotFolioSufix(String clientId, String eixPageSlot) throws FastTrackException, RemoteException;

  public abstract String getPageSlotFolioSufix(String clientId, Collection eixPageSlots) throws FastTrackException, RemoteException;

  public abstract boolean hasSameFolioSufix(String clientId, Collection eixPageSlots) throws FastTrackException, RemoteException;

  public abstract String getFolioRanges(String clientId, Collection eixPageSlots) throws FastTrackException, RemoteException;

  public abstract int getPageSlotIndex(String clientId, String eixPageSlot) throws FastTrackException, RemoteException;

  public abstract int getBeginIndex(String clientId, String sumPageSlotLayers) throws FastTrackException, RemoteException;

  public abstract String getPageAssignment(String clientId, String sumPageSlotLayers) throws FastTrackException, RemoteException;

  public abstract Collection getPageAssignments(String clientId, String sumPageSlotLayers) throws FastTrackException, RemoteException;

  public abstract Collection getAssignedPageSlotLayers(String clientId, String eixPageAssignment) throws FastTrackException, RemoteException;

  public abstract String getAssignedPage(String clientId, String eixPageAssignment) throws FastTrackException, RemoteException;

  public abstract String getAssignedNormalizedFile(String clientId, String eixPageAssignment) throws FastTrackException, RemoteException;

  public abstract int getAssignedNormalizedPageIndex(String clientId, String eixPageAssignment) throws FastTrackException, RemoteException;

  public abstract boolean isPageAssignmentBlank(String clientId, String eixPageAssignment) throws FastTrackException, RemoteException;

  /**
   * Returns a BitSet. It is a mutable object, so a caller that changes it changes its own copy of
   * the result.
   */
  public abstract BitSet getPageBitInfo(String clientId, String impositionName) throws FastTrackException, RemoteException;

  /**
   * Takes an eSheet. The checkApproval on the page status retriever has the same name but takes an
   * abstract layer name instead, so the argument meaning differs between the two.
   */
  public abstract int checkApproval(String clientId, String eSheet) throws FastTrackException, RemoteException;

  /**
   * Returns a boxed Integer. Assigning a null result to an int throws NullPointerException.
   */
  public abstract Integer getControlledExposureAction(String clientId, String eSheet) throws FastTrackException, RemoteException;

  /**
   * Takes the template as a BG_TURL, the same type getImpositionTemplate returns.
   */
  public abstract int checkImposition(String clientId, String imposition, BG_TURL templateUrl) throws FastTrackException, RemoteException;

  public abstract boolean isTheOnlyOneLayer(String clientId, String imposition) throws FastTrackException, RemoteException;

  /**
   * Takes templateUrl as a String, whereas checkImposition takes a BG_TURL, so callers must
   * convert between the two types.
   */
  public abstract Hashtable getTemplateInfo(String clientId, String templateUrl) throws FastTrackException, RemoteException;

}
