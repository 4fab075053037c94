package com.dorviza.print.fasttrack.server.session.retriever;

import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.Status;

/**
 * Local EJB view of the pagelist status retriever, obtained through
 * PagelistStatusRetrieverServiceLocalHome.create(). Every lookup is scoped by the jobId given as
 * first argument. Methods declare no java.rmi.RemoteException. Collections are raw, so the element
 * type is known only from each method's comment. Not-found is signalled two ways: some methods
 * return null, while the FromPid methods return Config.default_null_id. Compare against the value
 * that method documents.
 */
public interface PagelistStatusRetrieverServiceLocal extends javax.ejb.EJBLocalObject {
	/**
	 * @return Collection of imposition ids
	 */
	public java.util.Collection getImpositions(java.lang.String jobId)
			throws FastTrackException;

	/**
	 * @return Collection of imposition ids
	 */
	public java.util.Collection getImpositionsByPid(java.lang.String jobId,
			java.lang.String pid) throws FastTrackException;

	public java.lang.String suggestNewImpositionName(java.lang.String jobId)
			throws FastTrackException;

	public java.lang.String suggestNewLayerName(java.lang.String jobId,
			java.lang.String impositionId) throws FastTrackException;

	public java.lang.String suggestNewBookName(java.lang.String jobId)
			throws FastTrackException;

	public java.lang.String getImpositionForUrl(java.lang.String jobId,
			java.lang.String url) throws FastTrackException;

	public java.lang.String getImpositionName(java.lang.String jobId,
			java.lang.String impositionId) throws FastTrackException;

	public int getImpositionMode(java.lang.String jobId,
			java.lang.String impositionId) throws FastTrackException;

	public int getImpositionType(java.lang.String jobId,
			java.lang.String impositionId) throws FastTrackException;

	/**
	 * This method declares FastTrackException. getImpositionFile below declares no checked
	 * exception and reports a file not yet available as null, so callers must null-check that one
	 * instead.
	 */
	public com.barco.bg.core.server.bgtypes.BG_TURL getImpositionTemplate(
			java.lang.String jobId, java.lang.String impositionId)
			throws FastTrackException;

	/**
	 * @return null if not yet available
	 */
	public com.barco.bg.core.server.bgtypes.BG_TURL getImpositionFile(
			java.lang.String jobId, java.lang.String impositionId);

	public boolean hasBook(java.lang.String jobId) throws FastTrackException;

	/**
	 * The page assignment regular expression of a book is read together with
	 * getBookPageAssignmentOffset. For an imposition, the same pair comes back as arrays from
	 * getImpositionPageAssignmentRegExp and getImpositionPageAssignmentOffset.
	 */
	public java.lang.String getBookPageAssignmentRegExp(
			java.lang.String jobId, java.lang.String bookId)
			throws FastTrackException;

	public int getBookPageAssignmentOffset(java.lang.String jobId,
			java.lang.String bookId) throws FastTrackException;

	/**
	 * Array counterpart of getBookPageAssignmentRegExp. Callers that pair an entry with
	 * getImpositionPageAssignmentOffset by position depend on both arrays being built for the same
	 * impositionId.
	 */
	public java.lang.String[] getImpositionPageAssignmentRegExp(
			java.lang.String jobId, java.lang.String impositionId)
			throws FastTrackException;

	public int[] getImpositionPageAssignmentOffset(java.lang.String jobId,
			java.lang.String impositionId) throws FastTrackException;

	public int getImpositionIndex(java.lang.String jobId,
			java.lang.String impositionId) throws FastTrackException;

	/**
	 * Each getXOfY method in this group returns the id of the containing entity one level up:
	 * layer to imposition, reader spread to book, page slot to reader spread, page slot layer to
	 * page slot.
	 */
	public java.lang.String getImpositionOfImpositionLayer(
			java.lang.String jobId, java.lang.String impositionlayerId)
			throws FastTrackException;

	public java.lang.String getImpositionOfBook(java.lang.String jobId,
			java.lang.String impositionId) throws FastTrackException;

	public java.lang.String getBookOfReaderSpread(java.lang.String jobId,
			java.lang.String readerspreadId) throws FastTrackException;

	public java.lang.String getReaderSpreadOfPageSlot(java.lang.String jobId,
			java.lang.String pageslotId) throws FastTrackException;

	public java.lang.String getPageSlotOfPageSlotLayer(java.lang.String jobId,
			java.lang.String pageSlotLayerId) throws FastTrackException;

	public java.lang.String getImpositionLayerName(java.lang.String jobId,
			java.lang.String layerId) throws FastTrackException;

	/**
	 * Takes a PageSlotLayer id, unlike getMasterLayer below, which takes a layer id.
	 */
	public boolean isMasterLayer(java.lang.String jobId,
			java.lang.String pageSlotLayerId) throws FastTrackException;

	public java.lang.String getMasterLayer(java.lang.String jobId,
			java.lang.String layerId) throws FastTrackException;

	/**
	 * This method is dangereous, as the actual creation could of the
	 * PageSlotLayer entity could be skipped, if the slot is not in our control
	 * (call this with mind)
	 * 
	 * @param jobId
	 * @param pageSlotId
	 *            DB id of the PageSlot entity to create a PageSlotLayer for
	 * @param layerId
	 *            DB id of the impositionLayer to attach to
	 * @return a business local for PageSlotLayer
	 * @throws FastTrackException
	 */
	public com.dorviza.print.fasttrack.server.entity.PageSlotLayer getPageSlotLayerLocal(
			java.lang.String jobId, java.lang.String pageSlotId,
			java.lang.String layerId) throws FastTrackException;

	/**
	 * This method is dangereous, as the actual creation could of the
	 * PageSlotLayer entity could be skipped, if the slot is not in our control
	 * (call this with mind)
	 * 
	 * @param jobId
	 * @param pageSlot
	 *            plain PageSlot object to use to create a PageSlotLayer for
	 * @param layer
	 *            ImpositionLayer object to attach to
	 * @return a business local for PageSlotLayer
	 * @throws FastTrackException
	 */
	public com.dorviza.print.fasttrack.server.entity.PageSlotLayer getPageSlotLayerLocal(
			java.lang.String jobId,
			com.dorviza.print.fasttrack.server.entity.PageSlot pageSlot,
			com.dorviza.print.fasttrack.server.entity.ImpositionLayer layer)
			throws FastTrackException;

	/**
	 * @return null if given layer is disabled for given pageslot
	 * 
	 */
	public java.lang.String getPageSlotLayer(java.lang.String jobId,
			java.lang.String pageslotId, java.lang.String layerId)
			throws FastTrackException;

	/**
	 * @return null if given layer is the master
	 * 
	 */
	public java.lang.String getMasterSlot(java.lang.String jobId,
			java.lang.String pageSlotId) throws FastTrackException;

	public int getImpositionLayerIndex(java.lang.String jobId,
			java.lang.String layerId) throws FastTrackException;

	/**
	 * @return Config.default_null_id if no imposition was found
	 */
	public java.lang.String getImpositionFromPid(java.lang.String jobId,
			java.lang.String pid) throws FastTrackException;

	/**
	 * @return Config.default_null_id if no imposition was found
	 */
	public java.lang.String getPageSlotLayerFromPid(java.lang.String jobId,
			java.lang.String pid) throws FastTrackException;

	/**
	 * Raw Collection with no element type declared here, so callers cast each element.
	 */
	public java.util.Collection getReaderSpreads(java.lang.String jobId,
			java.lang.String bookId) throws FastTrackException;

	public int getReaderSpreadNumber(java.lang.String jobId,
			java.lang.String readerspreadId) throws FastTrackException;

	public int getReaderSpreadBeginIndex(java.lang.String jobId,
			java.lang.String readerspreadId) throws FastTrackException;

	public int getReaderSpreadEndIndex(java.lang.String jobId,
			java.lang.String readerspreadId) throws FastTrackException;

	/**
	 * @return Collection of PageSlot ids
	 */
	public java.util.Collection getPageSlots(java.lang.String jobId,
			java.lang.String impositionId) throws FastTrackException;

	/**
	 * @return Collection of PageSlot ids
	 */
	public java.util.Collection getPageSlotsOfBook(java.lang.String jobId,
			java.lang.String bookId) throws FastTrackException;

	/**
	 * @return Collection of PageSlotLayer ids
	 */
	public java.util.Collection getPageSlotLayers(java.lang.String jobId,
			java.lang.String pageSlotId, java.lang.String layerId)
			throws FastTrackException;

	public java.lang.String getPageSlotFolio(java.lang.String jobId,
			java.lang.String pageSlotId) throws FastTrackException;

	public java.lang.String getPageSlotFolioPrefix(java.lang.String jobId,
			java.lang.String pageSlotId) throws FastTrackException;

	/**
	 * 
	 * @param jobId
	 * @param pageSlotIds
	 *            a collection of String instances with ids of the PageSlot
	 *            instances
	 * @return a prefix string that is common for all the elements passed in the
	 *         pageSlotIds collection
	 */
	public java.lang.String getPageSlotFolioPrefix(java.lang.String jobId,
			java.util.Collection pageSlotIds) throws FastTrackException;

	/**
	 * @param jobId
	 * @param pageSlotIds
	 *            collection of Strings which contain ids of pageslots to check
	 * @return true if there is only one folio prefix that is used by the pages
	 *         in the collection
	 * @throws FastTrackException
	 */
	public boolean hasSameFolioPrefix(java.lang.String jobId,
			java.util.Collection pageSlotIds) throws FastTrackException;

	public java.lang.String getPageSlotFolioSufix(java.lang.String jobId,
			java.lang.String pageSlotId) throws FastTrackException;

	/**
	 * 
	 * @param jobId
	 * @param pageSlotIds
	 *            a collection of String instances with ids of the PageSlot
	 *            instances
	 * @return a suffix string that is common for all the elements passed in the
	 *         pageSlotIds collection
	 */
	public java.lang.String getPageSlotFolioSufix(java.lang.String jobId,
			java.util.Collection pageSlotIds) throws FastTrackException;

	/**
	 * 
	 * @param jobId
	 * @param pageSlotIds
	 *            collection of Strings which contain ids of pageslots to check
	 * @return true if there is only one folio that is used by the pages in the
	 *         collection
	 * @throws FastTrackException
	 */
	public boolean hasSameFolioSufix(java.lang.String jobId,
			java.util.Collection pageSlotIds) throws FastTrackException;

	/**
	 * Summarises the folios of several page slots as one String. It takes the same collection of
	 * PageSlot id Strings as the Collection overloads of getPageSlotFolioPrefix and
	 * getPageSlotFolioSufix.
	 */
	public java.lang.String getFolioRanges(java.lang.String jobId,
			java.util.Collection pageSlotIds) throws FastTrackException;

	/**
	 * An array is passed by reference, so the implementation can write into its elements. A caller
	 * that wants a Date back must pass an array with at least one element and read it after the
	 * call.
	 */
	public Status getPageSlotLayerSimpleStatusLocal(java.lang.String jobId,
			com.dorviza.print.fasttrack.server.entity.PageSlotLayer pageSlotLayer,
			java.util.Date[] date) throws FastTrackException;

	/**
	 * @return a complex status object of a pageSlotLayer entity
	 */
	public Status getPageSlotLayerStatusLocal(java.lang.String jobId,
			com.dorviza.print.fasttrack.server.entity.PageSlotLayer pageSlotLayer)
			throws FastTrackException;

	public int getPageSlotIndex(java.lang.String jobId,
			java.lang.String pageSlotId) throws FastTrackException;

	public int getBeginIndex(java.lang.String jobId, java.lang.String pageSlotId)
			throws FastTrackException;

	public java.lang.String getPageAssignment(java.lang.String jobId,
			java.lang.String pageSlotId) throws FastTrackException;

	public java.util.Collection getPageAssignments(java.lang.String jobId,
			java.lang.String pageSlotId) throws FastTrackException;

	/**
	 * @return assigned PageSlotLayers of the page assignment assigned by the
	 *         involved pageslot
	 *         if no page is assigned returns null
	 */
	public java.util.Collection getAssignedPageSlotLayers(
			java.lang.String jobId, java.lang.String pageSlotId)
			throws FastTrackException;

	public java.lang.String getAssignedPage(java.lang.String jobId,
			java.lang.String pageSlotId) throws FastTrackException;

	public java.lang.String getAssignedNormalizedFile(java.lang.String jobId,
			java.lang.String pageSlotId) throws FastTrackException;

	public int getAssignedNormalizedPageIndex(java.lang.String jobId,
			java.lang.String pageSlotId) throws FastTrackException;

	public boolean isPageAssignmentBlank(java.lang.String jobId,
			java.lang.String pageSlotId) throws FastTrackException;

	public java.util.BitSet getPageBitInfo(java.lang.String jobId,
			java.lang.String pageSlotId) throws FastTrackException;

	/**
	 * @return int error_codes, status_codes or approval_codes
	 */
	public int checkApproval(java.lang.String jobId,
			java.lang.String pageSlotId)
			throws FastTrackException;

	/**
	 * Boxed Integer rather than int, so the result can be null. Unboxing it without a null check
	 * would throw NullPointerException.
	 */
	public java.lang.Integer getControlledExposureAction(
			java.lang.String jobId, java.lang.String impositionId)
			throws FastTrackException;

	/**
	 * @return true only if no other layer is ctp enabled but the given one
	 */
	public boolean isTheOnlyOneLayer(java.lang.String jobId,
			java.lang.String layerId) throws FastTrackException;

	public boolean isPageSlotLayerReadyLocal(java.lang.String jobId,
			com.dorviza.print.fasttrack.server.entity.PageSlotLayer pageSlotLayer,
			int index) throws FastTrackException;

	/**
	 * java.util.Hashtable cannot hold null keys or values. An absent entry is therefore missing
	 * from the table rather than mapped to null, so test get() for null or use containsKey.
	 */
	public java.util.Hashtable getTemplateInfo(java.lang.String jobId,
			java.lang.String templateId) throws FastTrackException;

	public int checkImposition(java.lang.String jobId,
			java.lang.String impositionId,
			com.barco.bg.core.server.bgtypes.BG_TURL taskTemplate)
			throws FastTrackException;
}
