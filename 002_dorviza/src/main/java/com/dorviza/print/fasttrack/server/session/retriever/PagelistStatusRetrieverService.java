/*
 * Declares the remote calls for the imposition structure of a job. Apart from a few BG_TURL and
 * Collection arguments, elements are passed as Strings, and the single-element getters return
 * Strings. Lookups can therefore be chained upward: getPageSlotOfPageSlotLayer,
 * getReaderSpreadOfPageSlot, getBookOfReaderSpread and getImpositionOfBook. Listing calls return
 * raw Collections whose element type the signatures leave open.
 */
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
 * layers and page assignments. Each call names the job by its id, and each can fail with
 * RemoteException.
 */
public interface PagelistStatusRetrieverService extends EJBObject {
  public abstract Collection getImpositions(String jid) throws FastTrackException, RemoteException;

  /**
   * Takes a filter string besides the job id and returns a raw Collection, like getImpositions.
   */
  public abstract Collection getImpositionsByPid(String jid, String filter) throws FastTrackException, RemoteException;

  /**
   * suggestNewImpositionName, suggestNewLayerName and suggestNewBookName each return one proposed
   * name as a String; only the layer variant also takes an incoming page name.
   */
  public abstract String suggestNewImpositionName(String jobId) throws FastTrackException, RemoteException;

  public abstract String suggestNewLayerName(String jobId, String incomingPageName) throws FastTrackException, RemoteException;

  public abstract String suggestNewBookName(String jobId) throws FastTrackException, RemoteException;

  public abstract String getImpositionForUrl(String jobId, String imposition) throws FastTrackException, RemoteException;

  public abstract String getImpositionName(String jobId, String imposition) throws FastTrackException, RemoteException;

  /**
   * getImpositionMode and getImpositionType share one argument list and both return an int, so the
   * compiler cannot catch a call to the wrong one.
   */
  public abstract int getImpositionMode(String jobId, String imposition) throws FastTrackException, RemoteException;

  public abstract int getImpositionType(String jobId, String imposition) throws FastTrackException, RemoteException;

  public abstract BG_TURL getImpositionTemplate(String jobId, String imposition) throws FastTrackException, RemoteException;

  /**
   * Takes the template as a String, while getImpositionTemplate above returns a BG_TURL. It
   * declares only RemoteException, so callers need no FastTrackException handler for it.
   */
  public abstract BG_TURL getImpositionFile(String jobId, String template) throws RemoteException;

  public abstract Collection getBooks(String jobId, String imposition) throws FastTrackException, RemoteException;

  /**
   * Takes no imposition or book argument, only the jobId.
   */
  public abstract boolean hasBook(String jobId) throws FastTrackException, RemoteException;

  public abstract Collection getImpositionLayers(String jobId, String book) throws FastTrackException, RemoteException;

  /**
   * The Book calls take an imposition and return one regular expression and one offset, while the
   * Imposition calls at the next lines take a book and return a String array and an int array.
   */
  public abstract String getBookPageAssignmentRegExp(String jobId, String imposition) throws FastTrackException, RemoteException;

  public abstract int getBookPageAssignmentOffset(String jobId, String imposition) throws FastTrackException, RemoteException;

  public abstract String[] getImpositionPageAssignmentRegExp(String jobId, String book) throws FastTrackException, RemoteException;

  public abstract int[] getImpositionPageAssignmentOffset(String jobId, String book) throws FastTrackException, RemoteException;

  public abstract int getImpositionIndex(String jobId, String eImposition) throws FastTrackException, RemoteException;

  public abstract String getImpositionOfImpositionLayer(String jobId, String impositionLayer) throws FastTrackException, RemoteException;

  public abstract String getImpositionOfBook(String jobId, String book) throws FastTrackException, RemoteException;

  public abstract String getBookOfReaderSpread(String jobId, String eReaderSpread) throws FastTrackException, RemoteException;

  public abstract String getReaderSpreadOfPageSlot(String jobId, String eixPageSlot) throws FastTrackException, RemoteException;

  public abstract String getPageSlotOfPageSlotLayer(String jobId, String ePageSlotLayer) throws FastTrackException, RemoteException;

  public abstract String getImpositionLayerName(String jobId, String eImpositionLayer) throws FastTrackException, RemoteException;

  /**
   * isMasterLayer takes one eImpositionLayer and returns a boolean, while getMasterLayer takes a
   * whole imposition and returns a String.
   */
  public abstract boolean isMasterLayer(String jobId, String eImpositionLayer) throws FastTrackException, RemoteException;

  public abstract String getMasterLayer(String jobId, String imposition) throws FastTrackException, RemoteException;

  public abstract String getPageSlotLayer(String jobId, String imposition, String layerName) throws FastTrackException, RemoteException;

  public abstract String getMasterSlot(String jobId, String pageSlotLayer) throws FastTrackException, RemoteException;

  public abstract int getImpositionLayerIndex(String jobId, String eImpositionLayer) throws FastTrackException, RemoteException;

  public abstract String getImpositionFromPid(String jobId, String pid) throws FastTrackException, RemoteException;

  public abstract String getPageSlotLayerFromPid(String jobId, String pid) throws FastTrackException, RemoteException;

  public abstract Collection getReaderSpreads(String jobId, String book) throws FastTrackException, RemoteException;

  public abstract int getReaderSpreadNumber(String jobId, String readerSpread) throws FastTrackException, RemoteException;

  public abstract int getReaderSpreadBeginIndex(String jobId, String eReaderSpread) throws FastTrackException, RemoteException;

  public abstract int getReaderSpreadEndIndex(String jobId, String eReaderSpread) throws FastTrackException, RemoteException;

  /**
   * getPageSlots takes a reader spread and getPageSlotsOfBook takes a book, and both return raw
   * Collections; getPageSlotLayers adds a what string to the page slot.
   */
  public abstract Collection getPageSlots(String jobId, String readerSpread) throws FastTrackException, RemoteException;

  public abstract Collection getPageSlotsOfBook(String jobId, String book) throws FastTrackException, RemoteException;

  public abstract Collection getPageSlotLayers(String jobId, String pageSlot, String what) throws FastTrackException, RemoteException;

  /**
   * Folio calls come in pairs: a single eixPageSlot gives one prefix or suffix String, and a
   * Collection gives one String for the group. hasSameFolioPrefix and hasSameFolioSufix return a
   * boolean for the same kind of Collection.
   */
  public abstract String getPageSlotFolio(String jobId, String eixPageSlot) throws FastTrackException, RemoteException;

  public abstract String getPageSlotFolioPrefix(String jobId, String eixPageSlot) throws FastTrackException, RemoteException;

  public abstract String getPageSlotFolioPrefix(String jobId, Collection eixPageSlots) throws FastTrackException, RemoteException;

  public abstract boolean hasSameFolioPrefix(String jobId, Collection eixPageSlots) throws FastTrackException, RemoteException;

  public abstract String getPageSlotFolioSufix(String jobId, String eixPageSlot) throws FastTrackException, RemoteException;

  public abstract String getPageSlotFolioSufix(String jobId, Collection eixPageSlots) throws FastTrackException, RemoteException;

  public abstract boolean hasSameFolioSufix(String jobId, Collection eixPageSlots) throws FastTrackException, RemoteException;

  public abstract String getFolioRanges(String jobId, Collection eixPageSlots) throws FastTrackException, RemoteException;

  public abstract int getPageSlotIndex(String jobId, String eixPageSlot) throws FastTrackException, RemoteException;

  /**
   * getBeginIndex, getPageAssignment and getPageAssignments all take a sumPageSlotLayers string;
   * the first returns an int, the second one String and the third a raw Collection.
   */
  public abstract int getBeginIndex(String jobId, String sumPageSlotLayers) throws FastTrackException, RemoteException;

  public abstract String getPageAssignment(String jobId, String sumPageSlotLayers) throws FastTrackException, RemoteException;

  public abstract Collection getPageAssignments(String jobId, String sumPageSlotLayers) throws FastTrackException, RemoteException;

  /**
   * The getAssigned calls and isPageAssignmentBlank all take one eixPageAssignment and differ only
   * in result: Collection, String, String, int and boolean.
   */
  public abstract Collection getAssignedPageSlotLayers(String jobId, String eixPageAssignment) throws FastTrackException, RemoteException;

  public abstract String getAssignedPage(String jobId, String eixPageAssignment) throws FastTrackException, RemoteException;

  public abstract String getAssignedNormalizedFile(String jobId, String eixPageAssignment) throws FastTrackException, RemoteException;

  public abstract int getAssignedNormalizedPageIndex(String jobId, String eixPageAssignment) throws FastTrackException, RemoteException;

  public abstract boolean isPageAssignmentBlank(String jobId, String eixPageAssignment) throws FastTrackException, RemoteException;

  /**
   * Takes the imposition as impositionName, while most calls here take an imposition element
   * String, and returns a java.util.BitSet.
   */
  public abstract BitSet getPageBitInfo(String jobId, String impositionName) throws FastTrackException, RemoteException;

  /**
   * checkApproval and getControlledExposureAction both take an eSheet; the first returns an int
   * and the second a boxed Integer.
   */
  public abstract int checkApproval(String jobId, String eSheet) throws FastTrackException, RemoteException;

  public abstract Integer getControlledExposureAction(String jobId, String eSheet) throws FastTrackException, RemoteException;

  /**
   * Takes the template as a BG_TURL, while getTemplateInfo below takes templateUrl as a String, so
   * callers holding one form must convert it for the other.
   */
  public abstract int checkImposition(String jobId, String imposition, BG_TURL templateUrl) throws FastTrackException, RemoteException;

  public abstract boolean isTheOnlyOneLayer(String jobId, String imposition) throws FastTrackException, RemoteException;

  public abstract Hashtable getTemplateInfo(String jobId, String templateUrl) throws FastTrackException, RemoteException;

}
