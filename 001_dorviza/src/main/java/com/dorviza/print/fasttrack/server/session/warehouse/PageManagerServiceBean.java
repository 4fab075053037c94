package com.dorviza.print.fasttrack.server.session.warehouse;

import com.barco.bg.core.server.bgtypes.BG_TAnyNull;
import com.barco.bg.core.server.bgtypes.BG_TUInt16;
import com.barco.bg.core.server.bgtypes.BG_TUInt32;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.fileserver.FS_TProxy;
import com.dorviza.print.fasttrack.server.entity.FileProxy;
import com.dorviza.print.fasttrack.server.entity.Ink;
import com.dorviza.print.fasttrack.server.entity.InkUtil;
import com.dorviza.print.fasttrack.server.entity.Layer;
import com.dorviza.print.fasttrack.server.entity.LayerUtil;
import com.dorviza.print.fasttrack.server.entity.NormalizedFile;
import com.dorviza.print.fasttrack.server.entity.NormalizedFileUtil;
import com.dorviza.print.fasttrack.server.entity.Page;
import com.dorviza.print.fasttrack.server.entity.PageAssignment;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayer;
import com.dorviza.print.fasttrack.server.entity.PageUtil;
import com.dorviza.print.fasttrack.server.entity.ProofPage;
import com.dorviza.print.fasttrack.server.entity.ProofSet;
import com.dorviza.print.fasttrack.server.entity.ProofSetUtil;
import com.dorviza.print.fasttrack.server.entity.TaskHistory;
import com.dorviza.print.fasttrack.server.interfaces.BGTypesNativeProxy;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackToolBox;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;
import com.dorviza.print.fasttrack.server.jboss.CMR;
import com.dorviza.print.fasttrack.server.jobmodel.ServerContext;
import com.dorviza.print.fasttrack.server.lib.PageLib;
import com.dorviza.print.fasttrack.server.services.ConfigurationService;
import com.dorviza.print.fasttrack.server.services.ConfigurationServiceMBean;
import com.dorviza.print.fasttrack.server.services.StatusRetrieverService;
import com.dorviza.print.fasttrack.server.services.StatusRetrieverServiceMBean;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.jboss.logging.Logger;

/**
 * EJBean supporting internal storage management.
 */

public class PageManagerServiceBean implements SessionBean {

	protected Logger logger = Logger.getLogger(PageManagerService.class.getName());

	private ConfigurationServiceMBean iConfiguration = null;

	public static int F_RSP = 0x200;

	private StatusRetrieverServiceMBean iStatusRetriever = null;

	/** Session context */
	protected SessionContext iSessionContext = null;

	/**
	 * Extracts an int value from a Hashtable with Integer or Number values.
	 * 
	 * @param aHashtable
	 * @param aKey
	 * @param aDefaultValue
	 * @return
	 */
	private static int getIntFromQuery(Hashtable aHashtable, String aKey, int aDefaultValue) {
		Object lValue = aHashtable.get(aKey);
		// The BG integer types are tested before the generic Number case. A missing key or any
		// other value type yields aDefaultValue.
		if (lValue instanceof BG_TUInt32)
			return ((BG_TUInt32) lValue).intValue();
		else if (lValue instanceof BG_TUInt16)
			return ((BG_TUInt16) lValue).intValue();
		else if (lValue instanceof Integer)
			return ((Integer) lValue) .intValue();
		else if (lValue instanceof Number)
			return ((Number) lValue).intValue();
		else
			return aDefaultValue;
	}

	/**
	 * Queries the file server for the inks and page ranges of a normalized file.
	 * 
	 * @param aJobId
	 * @param aCleanNormalizedUrl
	 * @return the query result, or null if the query failed
	 */
	public Hashtable askFtdForInkInfo(String aJobId, BG_TURL aCleanNormalizedUrl) {
		try {
			Hashtable lQuery = new Hashtable(1);
			lQuery.put("Inks", BG_TAnyNull.sInstance);
			lQuery.put("PageRanges", BG_TAnyNull.sInstance);
			// A query failure is logged and reported as null instead of being thrown.
			return iConfiguration.getFileServer().Query(aCleanNormalizedUrl, lQuery);
		}
		catch (Exception lExc) {
			logger.warn("Unable to retrieve inks from file '" + aCleanNormalizedUrl + "', reason: " + lExc.getMessage());
			return null;
		}
	}

	/**
	 * Requests the used inks per page. Like the other queries, it returns null when the query
	 * fails.
	 */
	public Hashtable askFtdForUsedInkInfo(String aJobId, BG_TURL aCleanNormalizedUrl) {
		try {
			Hashtable lQuery = new Hashtable(1);
			lQuery.put("UsedInks", BG_TAnyNull.sInstance);
			lQuery.put("UsedInksPages", new Vector());
			return iConfiguration.getFileServer().Query(aCleanNormalizedUrl, lQuery);
		}
		catch (Exception lExc) {
			logger.warn("Unable to retrieve inks from file '" + aCleanNormalizedUrl + "', reason: " + lExc.getMessage());
			return null;
		}
	}

	/**
	 * Queries the file server for the inks of a normalized file.
	 * 
	 * @param aCleanNormalizedUrl
	 * @return the query result, or null if the query failed
	 */
	public Hashtable askFtdForInkInfo(BG_TURL aCleanNormalizedUrl) {
		try {
			Hashtable lQuery = new Hashtable(1);
			lQuery.put("Inks", BG_TAnyNull.sInstance);
			return iConfiguration.getFileServer().Query(aCleanNormalizedUrl, lQuery);
		}
		catch (Exception lExc) {
			logger.warn("Unable to retrieve inks from file '" + aCleanNormalizedUrl + "', reason: " + lExc.getMessage());
			return null;
		}
	}

	public Hashtable askFtdForInkInfo(String aNormalizedFilePath) {
		try {
			Hashtable lQuery = new Hashtable(1);
			lQuery.put("Inks", BG_TAnyNull.sInstance);
			return iConfiguration.getFileServer().Query(BGTypesNativeProxy.local2url(aNormalizedFilePath), lQuery);
		}
		catch (Exception lExc) {
			logger.warn("Unable to retrieve inks from file '" + aNormalizedFilePath + "', reason: " + lExc.getMessage());
			return null;
		}
	}

	private static double getDouble(Hashtable aInfo, Object aKey, double aDefaultValue) {
		Object lValue = aInfo.get(aKey);
		// Only Double values are accepted. Other numeric types, such as Float or Integer, fall
		// back to aDefaultValue.
		return lValue != null && lValue instanceof Double? ((Double)lValue).doubleValue() : aDefaultValue;
	}

	/**
	 * Asynchronous ink table updater.
	 * <p>
	 * Schedules the used ink table update as a callback.
	 * 
	 * @param aJobId
	 * @param aFileId
	 * @return always false
	 * @throws Exception
	 */

	public boolean updateUsedInkTableAsync(String aJobId, String aFileId) throws Exception {
		try {
			StatusRetrieverService.getService().askCallback(aJobId, new UpdateUsedInkTableCQE(aJobId, aFileId));
		}
		catch (Exception lExc) {
			logger.error("Error in async updating ink table for file with ID " + aFileId);
			throw FastTrackException.rollbackAndCreateException(aJobId, "Unable to update ink table.", lExc, getSessionContext());
		}
		// The update only runs later through the callback queue, so there is no result to report
		// here.
		return false;
	}

	public boolean updateUsedInkTable(String aJobId, String aFileId) throws Exception {
		NormalizedFile lNormalizedFile = NormalizedFileUtil.getLocalHome().findByPrimaryKey(aFileId);
		try {
			// A true result marks the file as done. A false result means the change limit was
			// reached, so the flag is cleared and the same update is queued again.
			if (updateNormalizedUsedInksDo(aJobId, lNormalizedFile, askFtdForUsedInkInfo(aJobId, new BG_TURL(lNormalizedFile.getTheFileProxy().getUrl())))) {
				lNormalizedFile.setUsedInks(true);
				return true;
			}
			lNormalizedFile.setUsedInks(false);
			logger.info("Rescheduling ink update for: " + lNormalizedFile.getTheFileProxy().getUrl());
			StatusRetrieverService.getService().askCallback(aJobId, new UpdateUsedInkTableCQE(aJobId, lNormalizedFile.getId()));
			return false;
		}
		catch (Exception lExc) {
			logger.error("Error in updating ink table for file " + lNormalizedFile.getTheFileProxy().getUrl(), lExc);
			throw FastTrackException.rollbackAndCreateException(aJobId, "Unable to update ink table.", lExc, getSessionContext());
		}
	}
	
	/**
	 * Updates the page ink table and propagates the ink table modification to
	 * other modules.
	 * 
	 * @param aJobId
	 * @param aFileId
	 */
	public void updateInkTable(String aJobId, String aFileId) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException {
		try {
			updateInkTableLocal(aJobId, NormalizedFileUtil.getLocalHome().findByPrimaryKey(aFileId));
		}
		catch (Exception lExc) {
			throw FastTrackException.rollbackAndCreateException(aJobId, "Unable to update ink table.", lExc, getSessionContext());
		}
	}
	
	/**
	 * Removes a layer together with its pages, inks and normalized files that
	 * are no longer used, and updates the delivered separations.
	 * 
	 * @param aJobId
	 * @param aLayerId
	 */
	public void removeLayer(String aJobId, String aLayerId) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException {
		try {
			Vector lUnoutdatablePageSlotLayers = new Vector();
			Layer lLayer = LayerUtil.getLocalHome().findByPrimaryKey(aLayerId);
			// Pages, normalized files and inks are removed inside this loop. The layer itself is
			// removed only after all its pages are gone.
			Collection lPages = CMR.RWCopy(lLayer.getThePage());
			for (Iterator lPageIt = lPages.iterator(); lPageIt.hasNext();) {
				Page lPage = (Page) lPageIt.next();
				for (Iterator lPageAssignmentIt = lPage.getThePageAssignment().iterator(); lPageAssignmentIt.hasNext();) {
					PageAssignment lPageAssignment = (PageAssignment) lPageAssignmentIt.next();
					// Blank page slot layers can be immediatly outdated
					lPageAssignment.setBlank(false);
					for (Iterator lPageSlotLayerIt = lPageAssignment.getThePageSlotLayer().iterator(); lPageSlotLayerIt.hasNext();) {
						PageSlotLayer lPageSlotLayer = (PageSlotLayer) lPageSlotLayerIt.next();
						// Slot layers are collected before their pages are removed, so delivered
						// separations can be updated once at the end.
						lUnoutdatablePageSlotLayers.addElement(lPageSlotLayer);
					}
				}
				NormalizedFile lNormalizedFile = lPage.getTheNormalizedFile();
				if (lNormalizedFile != null) {
					// The normalized file is removed only when this page is its last user. Its
					// file proxy is detached and removed first.
					if (lNormalizedFile.getThePage().size() == 1) {
						// remove normalized file
						FileProxy lFileProxy = lNormalizedFile.getTheFileProxy();
						if (lFileProxy != null) {
							// unlink incoming & normalized file
							lFileProxy.setTheNormalizedFile(null);
							// Remove the filecache
							LookupMgr.getFileManagerLocal().removeFileProxyLocal(aJobId, lFileProxy);
						}
						// remove normalized file
						lNormalizedFile.remove();
					}
				}
				// remove inks
				Object[] lInks = lPage.getTheInk().toArray();
				for (int i = 0; i < lInks.length; i++) {
					Ink lInk = (Ink) lInks[i];
					lInk.remove();
				}
				lPage.remove();
			}
			lLayer.remove();
			LookupMgr.getUseCaseManagerLocal().updateDeliveredSeparationsLocal(aJobId, lUnoutdatablePageSlotLayers);
		}
		catch (Exception lExc) {
			throw FastTrackException.rollbackAndCreateException(aJobId, "Unable to remove a layer.", lExc, getSessionContext());
		}
	}
	
	
	/**
	 * Returns true when the file is finished, including when there is no usable query result.
	 * Returns false when more than 500 entity changes were made, and the caller then schedules
	 * another pass for the same file.
	 */
	public boolean updateNormalizedUsedInksDo(String aJobId, NormalizedFile lNormalizedFile, Hashtable lInkInfos) throws Exception {
		Object[] lPageInkArray = lNormalizedFile.getTheInk().toArray();
		if (lInkInfos == null || lInkInfos.isEmpty()) {
			return true;		// bad file?
		}
		else {
			// UsedInks holds one Vector of ink original names per normalized page, indexed by the
			// page's normalized index.
			Vector lUsedInkInfos = (Vector) lInkInfos.get("UsedInks");
			HashSet lUsedInksSet = new HashSet();
			boolean lEmpty = false;
			int lNbChanges = 0;
			for (Enumeration e = lUsedInkInfos.elements(); e.hasMoreElements();) {
				Vector lPageUsedInks = (Vector)e.nextElement();
				if (lPageUsedInks.isEmpty()) {
					// A single page with no used inks is enough to switch the file to page-local
					// inks in the branch below.
					lEmpty = true;
				}
				else {
					lUsedInksSet.addAll(lPageUsedInks);
				}
			}

			if(lPageInkArray.length == 0) {
				// This normalized file was initially not legal
				logger.info("empty master ink table detected");
			}
			else if (lEmpty) {
				logger.debug("Making all inks local to empty master ink table");
				for (Iterator lPagesIt = lNormalizedFile.getThePage().iterator(); lPagesIt.hasNext();) {
					Page lPage = (Page)lPagesIt.next();
					// move inks to the page, on non-obediant pages
					if(lPage.getTheInk().isEmpty()) {
						for(int i = 0; i < lPageInkArray.length; i++) {
							Ink lFileInk = (Ink)lPageInkArray[i];
							lPage.getTheInk().add(lFileInk);
							lNbChanges++;
						}
					}
					// Stops once the change count passes 500; the master table is not emptied in
					// that case.
					if (lNbChanges > 500) {
						return false;
					}
				}
				logger.info("Emptying master ink table");
				lNormalizedFile.setTheInk(new Vector());
			}
			else if( lPageInkArray.length > 0 && lPageInkArray.length < lUsedInksSet.size()) {
				logger.error("Used ink table should not be bigger than ink table: " + lNormalizedFile.getTheFileProxy().getUrl());
			}
			else if(lPageInkArray.length > lUsedInksSet.size()) {
				// filter ink table
				for(int i = 0; i < lPageInkArray.length; i++) {
					Ink lFileInk = (Ink)lPageInkArray[i];
					// Inks are matched to the used ink names by original name, not by entity
					// identity.
					if(!lUsedInksSet.contains(lFileInk.getOriginalName())) {
						logger.debug("removing ink " + lFileInk.getOriginalName() + " from file used inks table ");
						lNormalizedFile.getTheInk().remove(lFileInk);
						lNbChanges++;
					}
				}
			}

			for (Iterator lPagesIt = lNormalizedFile.getThePage().iterator(); lPagesIt.hasNext();) {
				logger.debug("checking " + lNbChanges);
				// The limit is checked before each page, so a pass can end part way through the
				// page list.
				if (lNbChanges > 500) {
					return false;
				}
				Page lPage = (Page)lPagesIt.next();
				int lPageOrder = lPage.getNormalizedPageIndex();

				// Throwing here reaches updateUsedInkTable, which rolls back the transaction
				// rather than rescheduling.
				if(lPageOrder >= lUsedInkInfos.size()) {
					logger.warn("Excluding unused inks stopped since number of InkInfosPerPage is lower than number of pages");
					throw new Exception("MaxPages in CFS /Servers/PDFFileInfoServer/Properties/MAXPAGES is too low.  Please increase to the max amount of pages you expect to process.");
				}
				Vector lUsedInkNames = (Vector) lUsedInkInfos.get(lPageOrder);
				// A null entry for a page skips that page. An empty entry does not.
				if(lUsedInkNames == null) {
					logger.warn("Excluding unused inks skipped for page " + lPageOrder);
					continue;
				}

				Object[] lInks = lPage.getTheInk().toArray();

				// Pages whose ink count already equals the used name count are left untouched,
				// even if the names differ.
				if(lUsedInkNames.size() != lInks.length) {
					// An empty page ink table is filled from the file table with only the inks
					// this page uses.
					if(lInks.length == 0) {
						// but used ink names are not groupped by page
						for(int j = 0; j < lPageInkArray.length; j++) {
							try { // if the used ink table only contains globally removed inks much of this wil raise an exception
								Ink lFileInk = (Ink)lPageInkArray[j];
								if(lUsedInkNames.contains(lFileInk.getOriginalName())) {
									lPage.getTheInk().add(lFileInk);
									lNbChanges++;
								}
							}
							catch(Exception lExc) {
								logger.debug("Globally removed ink will never be added locally");
							}
						}
					}
					else {
						// filter ink table per page ink table
						for(int i = 0; i < lInks.length; i++) {
							Ink lFileInk = (Ink)lInks[i];
							if(!lUsedInkNames.contains(lFileInk.getOriginalName())) {
								logger.debug("removing ink " + lFileInk.getOriginalName() + " from page used inks table ");
								lPage.getTheInk().remove(lFileInk);
								lNbChanges++;
							}
						}
					}
				}
			}

			return true;
		}
	}
	
	
	/**
	 * Updates the normalized file ink table and related structures and
	 * re-adjusts ink table of normalized pages by looking at pagerange results.
	 * 
	 * @param aJobId
	 *            the job ID we currently work on
	 * @param aLocalNormalizedFile
	 *            the file we wish to synchronize
	 * @param aInkInfos
	 *            a CFS query result
	 * @throws Exception
	 */
	private void updateNormalizedInksDo(String aJobId, NormalizedFile aLocalNormalizedFile, Hashtable aInkInfos) throws Exception {

		// clear old inks

		Object[] lInks = aLocalNormalizedFile.getTheInk().toArray();
		// The old Ink entities are removed before the query result is checked. A null or empty
		// result therefore leaves the file with no inks rather than its previous ones.
		for (int lInkIndex = 0; lInkIndex < lInks.length; lInkIndex++) {
			Ink lInk = (Ink) lInks[lInkIndex];
			lInk.remove();
		}

		// query new ink list

		if (aInkInfos == null || aInkInfos.isEmpty()) {
			return;
		}
		Vector lInkInfos = (Vector) aInkInfos.get("Inks");
		Object lPageRanges = null;
		if (aInkInfos.containsKey("PageRanges")) {
			lPageRanges = aInkInfos.get("PageRanges");
		}
		if (lInkInfos == null || lInkInfos.isEmpty()) {
			return; // if inktable is actually empty, we don't need to do
					// anything
		}
		Vector lFileInks = new Vector(lInkInfos.size());

		// Build new ink table.

		for (Enumeration e = lInkInfos.elements(); e.hasMoreElements();) {
			Hashtable lInkInfo = (Hashtable) e.nextElement();

			String lColor = (String) lInkInfo.get("Color");
			double lLpi = getDouble(lInkInfo, "LPI", -1);
			double lAngle = getDouble(lInkInfo, "Angle", -1);
			String lAttribute = (String) lInkInfo.get("Attribute");
			String lDotShape = (String) lInkInfo.get("Dotshape");
			String lType = (String) lInkInfo.get("Type");
			double lR = getDouble(lInkInfo, "R", -1);
			double lG = getDouble(lInkInfo, "G", -1);
			double lB = getDouble(lInkInfo, "B", -1);
			String lOriginalName = (String) lInkInfo.get("OriginalName");

			Ink lInk = InkUtil.getLocalHome().create(aJobId, lColor, lType, lAngle, lLpi, lDotShape, lAttribute, lR, lG, lB, lOriginalName, aLocalNormalizedFile,
					null);
			lFileInks.addElement(lInk);
		}

		// Reset page ink table

		boolean lAllInksEmpty = false;
		if (lPageRanges != null && lPageRanges instanceof Vector) {
			try {
				// Create for each page a new vector which will contain the
				// inks of that page

				Vector[] lLocalPageInkArray = new Vector[aLocalNormalizedFile.getThePage().size()];
				for (int i = 0; i < lLocalPageInkArray.length; i++) {
					lLocalPageInkArray[i] = new Vector(lFileInks.size());
				}

				// Traverse local page ranges which were received during the FTD
				// query

				// check if some pages are not obedient

				for (Enumeration e = ((Vector)lPageRanges).elements(); e.hasMoreElements();) {
					Hashtable lPageRange = (Hashtable) e.nextElement();
					// check empty ink table
					Vector lInkIndexes = (Vector) lPageRange.get("Inks");
					if(lInkIndexes == null || lInkIndexes.isEmpty()) {
						lAllInksEmpty = true;
						logger.info("Empty ink table detected.");
					}
				}

				// now we can process local ink with or without exceptions
				for (Enumeration e = ((Vector)lPageRanges).elements(); e.hasMoreElements();) {
					Hashtable lPageRange = (Hashtable) e.nextElement();
					int lStartPage = ((Number) lPageRange.get("Start")).intValue(); // inclusive
					int lEndPage = ((Number) lPageRange.get("End")).intValue(); // inclusive
					Vector lInkIndexes = (Vector) lPageRange.get("Inks");

					// avoid ghost entries
					if (lInkIndexes != null && (lInkIndexes.size() != lFileInks.size() || lAllInksEmpty)) {
						if(lInkIndexes != null && !lInkIndexes.isEmpty()) {
							for (Enumeration e2 = lInkIndexes.elements(); e2.hasMoreElements();) {
								// Ink indexes from the query are one based. For example, index 3
								// selects lFileInks.elementAt(2).
								int lIndex = ((Number) e2.nextElement()).intValue() - 1; // is one based
								// and add the inks to the page
								if(lFileInks.size() > lIndex || lAllInksEmpty) { // deal with ghosts

									Ink localInk = (Ink)lFileInks.elementAt(lIndex);

									// Puts inks to the pages concerned by the page range

									for (int i = Math.max(0, lStartPage); i <= Math.min(lLocalPageInkArray.length - 1, lEndPage); ++i) {
										lLocalPageInkArray[i].addElement(localInk);
									}
								}
								else {
									logger.warn("There is no ink with index " + lIndex + " -- FTD might not work properly.");
								}
							}
						}
					}
				}
				// relink inks locally
				for (Iterator lPagesIt = aLocalNormalizedFile.getThePage().iterator(); lPagesIt.hasNext();) {
					Page lPage = (Page) lPagesIt.next();
					// A page's normalized index must be below the file's page count, because the
					// array was sized from getThePage().size().
					lPage.setTheInk(lLocalPageInkArray[lPage.getNormalizedPageIndex()]);
				}
			}
			catch (ArrayIndexOutOfBoundsException e) {
				logger.error(
						"PageRanges table is not valid for file "
								+ aLocalNormalizedFile.getTheFileProxy().getUrl() + " (" + e.getMessage() + ") !!!");
				logger.error("InkInfo:" + FastTrackToolBox.toString(aInkInfos));
				// Set empty page ink table
				for (Iterator lPagesIt = aLocalNormalizedFile.getThePage().iterator(); lPagesIt.hasNext();) {
					Page lPage = (Page) lPagesIt.next();
					lPage.setTheInk(new Vector());
				}
			}
		}
		else {
			// Set empty page ink table
			for (Iterator lPagesIt = aLocalNormalizedFile.getThePage().iterator(); lPagesIt.hasNext();) {
				Page lPage = (Page) lPagesIt.next();
				lPage.setTheInk(new Vector());
			}
		}

		// If any range reported no inks, the file-level table is left empty and the inks created
		// above are reachable only through the pages that received them.
		if (lAllInksEmpty) {
			aLocalNormalizedFile.setTheInk(new Vector());
		}
		else {
			aLocalNormalizedFile.setTheInk(lFileInks);
		}
	}
	
	/**
	 * Updates a normalized file with new ink information.
	 * 
	 * @param aJobId
	 *            the job ID we currently work on
	 * @param aNormalizedFile
	 *            the NormalizedFile object being synchronized
	 * @throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException
	 */
	public void updateInkTableLocal(String aJobId, NormalizedFile aNormalizedFile) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException {
		try {
			// A file without a proxy or URL is skipped without touching its inks.
			if (aNormalizedFile.getTheFileProxy() == null || aNormalizedFile.getTheFileProxy().getUrl() == null) {
				return;
			}
			Hashtable lInkInfo = askFtdForInkInfo(aJobId, new BG_TURL(aNormalizedFile.getTheFileProxy().getUrl()));

			// A failed query returns here before updateNormalizedInksDo, so in that case the
			// existing inks are kept.
			if(lInkInfo == null || lInkInfo.isEmpty()) {
				// skip file
				return;
			}

			updateNormalizedInksDo(aJobId, aNormalizedFile, lInkInfo);
			// propagate to layers
			Collection lInkUpdatedPageSlotLayers = LookupMgr.getEntityConvertorLocal().convertLocal(
					aJobId, aNormalizedFile, "NormalizedFile", "PageSlotLayer", null);
			// Dependants are notified only when the normalized file maps to at least one
			// PageSlotLayer.
			if (lInkUpdatedPageSlotLayers != null && !lInkUpdatedPageSlotLayers.isEmpty()) {
				// outdate small proofs
				LookupMgr.getPlateManagerLocal().outdatePageContentLocal(aJobId, lInkUpdatedPageSlotLayers);
				// make sure delivered separations are updated
				LookupMgr.getUseCaseManagerLocal()
						.updateDeliveredSeparationsAsyncLocal(aJobId, lInkUpdatedPageSlotLayers);
			}
		}
		catch (Exception lExc) {
			logger.error("Error in updating ink table for file " + aNormalizedFile.getTheFileProxy().getUrl());
			throw FastTrackException.rollbackAndCreateException(aJobId, "Unable to update ink table.", lExc, getSessionContext());
		}
	}
	
	/**
	 * Queries the file server for the page information (type, page names,
	 * sizes and margins) of a file.
	 * 
	 * @throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException
	 */

	public Hashtable getFtdPageInfo(String aJobId, BG_TURL aIncomingUrl) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException {
		try {

			Hashtable lProperties = new Hashtable();

			logger.debug("FTD on file " + aIncomingUrl);
			FS_TProxy lFileServer = iConfiguration.getFileServer();
			int lNrPages = 0;
			Vector lPages = null;
			Hashtable lQuery = new Hashtable();
			lQuery.put("Pages", BG_TAnyNull.sInstance);
			lQuery.put("Type", BG_TAnyNull.sInstance);
			lQuery.put("VSize", BG_TAnyNull.sInstance);
			lQuery.put("HSize", BG_TAnyNull.sInstance);
			lQuery.put("TopMargin", BG_TAnyNull.sInstance);
			lQuery.put("BottomMargin", BG_TAnyNull.sInstance);
			lQuery.put("LeftMargin", BG_TAnyNull.sInstance);
			lQuery.put("RightMargin", BG_TAnyNull.sInstance);
			lQuery.put("IOB.NrPages", BG_TAnyNull.sInstance);

			Hashtable lInfo = lFileServer.Query(aIncomingUrl, lQuery);
			String lType = (String) lInfo.get("Type");
			if (lType != null) {
				lProperties.put("Ftd.Type", lType);
			}

			if (lInfo.get("Pages") instanceof Vector) {
				lPages = (Vector) lInfo.get("Pages");
				// Element 0 of Pages is not a page, so size minus one is the page count it lists.
				// When IOB.NrPages is larger, that count wins and Pages is dropped. Example: Pages
				// of size 5 with IOB.NrPages 10 gives 10 pages named "1" to "10". Pages of size 5
				// with IOB.NrPages 4 gives 4 pages named from elements 1 to 4.
				lNrPages = Math.max(lPages.size() - 1, getIntFromQuery(lInfo, "IOB.NrPages", 0));
				if (lPages.size() <= lNrPages) {
					lPages = null; // pages list is a range list (even number of
									// elements and 0-based (element 0 is
									// useless))
				}
			}
			else {
				lNrPages = getIntFromQuery(lInfo, "IOB.NrPages", 0);
			}

			// build page indices

			int[] lPageIndices = new int[lNrPages];
			String[] lPageNames = new String[lNrPages];

			// set page numbers

			if (lPages != null)
				logger.trace("  Pages:" + lPages);
			logger.trace("  IOB.NrPages:" + lNrPages);
			for (int i = 0; i < lNrPages; ++i) {
				lPageIndices[i] = i;
				// With a page list, names come from elements 1..lNrPages. Without one, names are
				// the one-based position, so index 0 is named "1".
				lPageNames[i] = String.valueOf(lPages == null ? i + 1 : ((Number) lPages.elementAt(i + 1)).intValue());
			}

			// return page name and index lists
			lProperties.put("Ftd.PageIndex", lPageIndices);
			lProperties.put("Ftd.PageName", lPageNames);
			Double lVSize = (Double) lInfo.get("VSize");
			Double lHSize = (Double) lInfo.get("HSize");
			Double lTopMargin = (Double) lInfo.get("TopMargin");
			Double lBottomMargin = (Double) lInfo.get("BottomMargin");
			Double lLeftMargin = (Double) lInfo.get("LeftMargin");
			Double lRightMargin = (Double) lInfo.get("RightMargin");
			if (lVSize != null) {
				lProperties.put("Ftd.VSize", lVSize);
			}
			if (lHSize != null) {
				lProperties.put("Ftd.HSize", lHSize);
			}
			if (lTopMargin != null) {
				lProperties.put("Ftd.TopMargin", lTopMargin);
			}
			if (lBottomMargin != null) {
				lProperties.put("Ftd.BottomMargin", lBottomMargin);
			}
			if (lLeftMargin != null) {
				lProperties.put("Ftd.LeftMargin", lLeftMargin);
			}
			if (lRightMargin != null) {
				lProperties.put("Ftd.RightMargin", lRightMargin);
			}
			return lProperties;
		}
		catch (Exception lExc) {
			// Failures are wrapped with FastTrackException directly rather than through
			// rollbackAndCreateException.
			throw new FastTrackException(aJobId, "Unable to FTD query a file " + aIncomingUrl + ".", false);
		}
	}
	
	/**
	 * Creates a list of pages. Connects one normalized file with zero or more
	 * incoming files.
	 * 
	 * @throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException
	 */

	public void createPages(final String aJobId, Collection aCreatePages) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException {
		boolean lLocked = false;
		try {
			// The message delay is raised for the whole batch and set back to 0 when the batch
			// ends.
			UpdateInfo.setMaxMessageDelay(1000);
			// The job lock is released in finally, and only if block actually granted it.
			lLocked = LookupMgr.getSerializationToolBoxLocal().block(aJobId);
			for (Iterator i = aCreatePages.iterator(); i.hasNext();) {
				Hashtable lJob = (Hashtable) i.next();
				BG_TURL lIncomingFileUrl = (BG_TURL) lJob.get("IncomingFile.Url");
				BG_TURL lNormalizedFileUrl = (BG_TURL) lJob.get("NormalizedFile.Url");
				LookupMgr.getPageManagerLocal().createPagesLocal(aJobId, lIncomingFileUrl,
						FastTrackToolBox.createSingleton(lNormalizedFileUrl), null, null, true, true);
			}
		}
		catch (Exception lExc) {
			throw FastTrackException.rollbackAndCreateException(aJobId, "Unable to create pages.", lExc, getSessionContext());
		}
		finally {
			UpdateInfo.setMaxMessageDelay(0);
			if (lLocked) {
				SerializationToolBoxServiceBean.unblockEx(aJobId);
			}
		}
	}
	
	/**
	 * Creates a list of pages. Connects one normalized file with zero or more
	 * incoming files.
	 * 
	 * @param aJobId
	 * @param aIncomingUrl
	 * @param aNormalizedUrl
	 * @param aCreateHierarchy
	 * @return List of created pages
	 * @throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException
	 */
	public Collection createPages(final String aJobId, BG_TURL aIncomingUrl, BG_TURL aNormalizedUrl, boolean aCreateHierarchy)
			throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException {
		return createPagesLocal(aJobId, aIncomingUrl, FastTrackToolBox.createSingleton(aNormalizedUrl), null, null, aCreateHierarchy,
				true);
	}
	
	/**
	 * Creates a list of pages. Connects one normalized file with zero or more
	 * incoming files.
	 * 
	 * @param aIncomingUrls
	 * @param aNormalizedUrls
	 * @param aCreateHierarchy
	 * @return List of created pages
	 * @throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException
	 */

	public Collection createPagesLocal(String aJobId, final BG_TURL aIncomingUrl, final Vector aNormalizedUrls, final Vector aCreatedLayers,
			final TaskHistory aStep, final boolean aCreateHierarchy, boolean aReportStatus) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException {

		try {
			return PageManager.createPages(aJobId, aIncomingUrl, aNormalizedUrls, aCreatedLayers, aStep, aCreateHierarchy, aReportStatus,
					new FTDPageInfo(aJobId), 0, 0);
		}
		catch (Exception lExc) {
			throw FastTrackException.rollbackAndCreateException(aJobId, "Unable to create a page structure.", lExc, getSessionContext());
		}
	}

	/**
	 * Invalidate related proofs.
	 * 
	 * @param aJobId
	 * @param aPage
	 * @throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException
	 */

	public void invalidateRelatedProofs(String aJobId, Page aPage) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException {
		try {
			// Proofs are outdated both for proof pages linked directly to the page and for those
			// linked to each of its slot layers. The same proof file set can therefore be outdated
			// more than once.
			if (!aPage.getTheProofPage().isEmpty()) {
				Collection lProofPages = CMR.RWCopy(aPage.getTheProofPage());
				
				for (Iterator k = lProofPages.iterator(); k.hasNext();) {
					ProofPage lProofPage = (ProofPage) k.next();
					LookupMgr.getProofManagerLocal().outdateProofFileSet(aJobId, lProofPage.getTheProofFileSet());
				}
			}
			for (Iterator i = aPage.getThePageAssignment().iterator(); i.hasNext();) {
				PageAssignment lPageAssignment = (PageAssignment) i.next();
				for (Iterator j = lPageAssignment.getThePageSlotLayer().iterator(); j.hasNext();) {
					PageSlotLayer lPageSlotLayer = (PageSlotLayer) j.next();
					lPageSlotLayer.notifyUpdate();

					Collection lProofPages = CMR.RWCopy(lPageSlotLayer.getTheProofPage());
					for (Iterator k = lProofPages.iterator(); k.hasNext();) {
						ProofPage lProofPage = (ProofPage) k.next();
						LookupMgr.getProofManagerLocal().outdateProofFileSet(aJobId, lProofPage.getTheProofFileSet());
					}
				}
			}
		}
		catch (Exception lExc) {
			throw FastTrackException.rollbackAndCreateException(aJobId, "Unable to invalidate related proofs.", lExc, getSessionContext());
		}
	}
	
	/**
	 * Invalidate approvals of all affected pages.
	 * 
	 * Only pages with status 21 or 25 are set to status 34.
	 * 
	 * @param aJobId
	 * @param aFile
	 * @throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException
	 */
	public void outdatePageApprovalLocal(String aJobId, NormalizedFile aFile) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException {
		try {
			// change the status of all pages that use the file
			for (Iterator lPageIt = aFile.getThePage().iterator(); lPageIt.hasNext();) {
				Page lPage = (Page) lPageIt.next();
				int lPageStatus = lPage.getStatus();
				if (lPageStatus == FastTrackConstants.STATUS_APPROVAL_OK || lPageStatus == FastTrackConstants.STATUS_APPROVAL_WARNING) {
					lPage.setStatus(FastTrackConstants.STATUS_APPROVAL_ERROR);
					lPage.setStatusComment("Page approval is outdated.");
					lPage.setStatusDate(new Date());
				}
			}
		}
		catch (Exception lExc) {
			throw FastTrackException.rollbackAndCreateException(aJobId, "Unable to outdate a page approval.", lExc, getSessionContext());
		}
	}
	
	/**
	 * Converts a page list to a page number vector.
	 */
	public Vector pagelist2pageNumbers(String aJobId, String aPageList) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException {
		try {
			return PageLib.pagelist2pageNumbers(new ServerContext(aJobId), aPageList);
		}
		catch (Exception lExc) {
			throw FastTrackException.rollbackAndCreateException(aJobId, "pagelist2pageNumbers failed", lExc, getSessionContext());
		}
	}

	/**
	 * Converts a page list to a page range vector.
	 */
	public Vector pagelist2pageRange(String aJobId, String aPageList) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException {
		try {
			Vector lPageRange = new Vector();
			// Null or empty input gives an empty Vector, not an error.
			if (aPageList == null || aPageList.length() == 0) {
				return lPageRange;
			}
			StringTokenizer lTokenizer = new StringTokenizer(aPageList, ",");
			while (lTokenizer.hasMoreTokens()) {
				String lToken = lTokenizer.nextToken();
				// Tokens are split on commas. For example, "1-3,5" gives [[1,3],[5,5]]. A dash at
				// position 0 is not treated as a range separator. Tokens that do not parse are
				// dropped silently.
				if (lToken.indexOf('-') > 0) {
					try {
						int lStart = Integer.parseInt(lToken.substring(0, lToken.indexOf('-')));
						int lEnd = Integer.parseInt(lToken.substring(lToken.indexOf('-') + 1));
						Vector lRange = new Vector();
						lRange.addElement(new BG_TUInt32(lStart));
						lRange.addElement(new BG_TUInt32(lEnd));
						lPageRange.addElement(lRange);
					}
					catch (NumberFormatException nfe) {
					}
				}
				else {
					try {
						int n = Integer.parseInt(lToken);
						Vector lRange = new Vector();
						lRange.addElement(new BG_TUInt32(n));
						lRange.addElement(new BG_TUInt32(n));
						lPageRange.addElement(lRange);
					}
					catch (NumberFormatException nfe) {
					}
				}
			}
			return lPageRange;
		}
		catch (Exception lExc) {
			throw FastTrackException.rollbackAndCreateException(aJobId, "pagelist2pageRange failed", lExc, getSessionContext());
		}
	}
	
	/**
	 * Converts a page number vector to a page list.
	 */
	public String pageNumbers2pagelist(String aJobId, Vector aPageNumbers) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException {

		try {

			// Sorts the caller's Vector in place. Numeric strings compare by value, and anything
			// else compares as text.
			Collections.sort(aPageNumbers, new Comparator() {
				public int compare(Object aO1, Object aO2) {
					try {
						return Integer.parseInt(aO1.toString()) - Integer.parseInt(aO2.toString());
					}
					catch (NumberFormatException e) {
						return (aO1.toString()).compareTo(aO2.toString());
					}
				}
			});

			StringBuffer lPageRangeList = new StringBuffer();
			int lFirstPage = -1;
			int lLastPage = -1;
			for (Iterator i = aPageNumbers.iterator(); i.hasNext();) {
				// Elements must be Strings here, whereas pageNumbers2pageRange accepts any object
				// through toString().
				String lPageNumber = (String) i.next();
				int lPage = -1;
				try {
					lPage = Integer.parseInt(lPageNumber);
				}
				catch (NumberFormatException nfe) {
				} // non-numbered pages are non-mergeable
				// A non-numeric entry resets lFirstPage to -1, so the next number starts a new
				// range. Example: "1","2","3","5","A" gives "1-3,5,A".
				if (lFirstPage < 0) {
					lLastPage = lPage;
					lFirstPage = lPage;
				}
				else if (lLastPage + 1 == lPage) {
					lLastPage = lPage;
				}
				else {
					if (lLastPage >= 0) {
						lPageRangeList.append(lFirstPage).append(lFirstPage < lLastPage ? "-" + lLastPage : "").append(",");
					}
					lLastPage = lPage;
					lFirstPage = lPage;
				}
				// Non-numeric page numbers are written as they are and never merged into a range.
				if (lPage < 0) {
					lPageRangeList.append(lPageNumber).append(i.hasNext() ? "," : "");
				}
			}
			if (lLastPage >= 0) {
				lPageRangeList.append(lPageRangeList.length() == 0 || lPageRangeList.toString().endsWith(",") ? "" : ",").append(lFirstPage).append(
						lFirstPage < lLastPage ? "-" + lLastPage : "");
			}

			return lPageRangeList.toString();
		}
		catch (Exception lExc) {
			throw FastTrackException.rollbackAndCreateException(aJobId, "pagelist2pageNumbers failed", lExc, getSessionContext());
		}
	}

	/**
	 * Converts a page number vector to a page range vector.
	 */
	public Vector pageNumbers2pageRange(String aJobId, Vector aPageNumbers) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException {
		try {

			Collections.sort(aPageNumbers, new Comparator() {
				public int compare(Object aO1, Object aO2) {
					try {
						return Integer.parseInt(aO1.toString()) - Integer.parseInt(aO2.toString());
					}
					catch (NumberFormatException e) {
						return (aO1.toString()).compareTo(aO2.toString());
					}
				}
			});

			Vector lPageRange = new Vector();

			int lFirstPage = -1;
			int lLastPage = -1;
			// Non-numeric entries are dropped from the result. Example: "1","2","4","X" gives
			// [[1,2],[4,4]].
			for (Iterator i = aPageNumbers.iterator(); i.hasNext();) {
				String lPageNumber = i.next().toString();
				int lPage = -1;
				try {
					lPage = Integer.parseInt(lPageNumber);
				}
				catch (NumberFormatException nfe) {
				} // non-numbered pages are non-mergeable
				if (lFirstPage < 0) {
					lLastPage = lPage;
					lFirstPage = lPage;
				}
				else if (lLastPage + 1 == lPage) {
					lLastPage = lPage;
				}
				else {
					if (lLastPage >= 0) {
						Vector lRange = new Vector();
						lRange.addElement(new BG_TUInt32(lFirstPage));
						lRange.addElement(new BG_TUInt32(lLastPage));
						lPageRange.addElement(lRange);
					}
					lLastPage = lPage;
					lFirstPage = lPage;
				}
			}
			if (lLastPage >= 0) {
				Vector lRange = new Vector();
				lRange.addElement(new BG_TUInt32(lFirstPage));
				lRange.addElement(new BG_TUInt32(lLastPage));
				lPageRange.addElement(lRange);
			}

			return lPageRange;
		}
		catch (Exception lExc) {
			throw FastTrackException.rollbackAndCreateException(aJobId, "pageNumbers2pageRange failed", lExc, getSessionContext());
		}
	}
	
	/**
	 * Converts a page range vector to a page list.
	 */
	public String pageRange2pagelist(String aJobId, Vector aPageRange) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException {
		try {
			return PageLib.pageRange2pagelist(new ServerContext(aJobId), aPageRange);
		}
		catch (Exception lExc) {
			throw FastTrackException.rollbackAndCreateException(aJobId, "pageRange2pagelist failed", lExc, getSessionContext());
		}
	}
	
	/**
	 * Converts a page range vector to a page number vector.
	 */
	public Vector pageRange2pageNumbers(String aJobId, Vector aPageRange) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException {

		try {
			return PageLib.pageRange2pageNumbers(new ServerContext(aJobId), aPageRange);

		}
		catch (Exception lExc) {
			throw FastTrackException.rollbackAndCreateException(aJobId, "pageRange2pageNumbers failed", lExc, getSessionContext());
		}
	}

	/**
	 * Sets the name of a layer.
	 * 
	 * @param aJobId
	 *            the job ID we currently work on.
	 * @param aLayerId
	 *            the layer to be renamed.
	 */
	public void setLayerName(String aJobId, String aLayerId, String aName) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException {
		try {
			LayerUtil.getLocalHome().findByPrimaryKey(aLayerId).setName(aName);
		}
		catch (Exception lExc) {
			throw FastTrackException.rollbackAndCreateException(aJobId, "Unable to update a layer.", lExc, getSessionContext());
		}
	}
	/**
	 * aUserId is not required.
	 * 
	 * @param aJobId
	 * @param aPageId
	 * @param aStatus
	 * @param aStatusComment
	 * @param aUserId
	 * @throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException
	 */
	public void updateStatus(String aJobId, String aPageId, int aStatus, String aStatusComment, String aUserId)
			throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException {
		LinkedList lList = new LinkedList();
		lList.add(aPageId);
		updateStatus(aJobId, lList, aStatus, aStatusComment, aUserId);
	}
	
	public void updateStatus(String aJobId, Collection aPageId, int aStatus, String aStatusComment, String aUserId)
			throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException {

		try {
			// One timestamp is shared by every page in the call.
			Date lDate = new Date();
			for (Iterator i = aPageId.iterator(); i.hasNext();) {
				String lId = (String) i.next();
				Page lPage = PageUtil.getLocalHome().findByPrimaryKey(lId);
				lPage.setStatus(aStatus);
				lPage.setStatusComment(aStatusComment);
				lPage.setStatusDate(lDate);
				lPage.setStatusUserId(aUserId);
			}

			// Push status update delayed
			iStatusRetriever.askStatus(aJobId, "Page", aPageId);
		}
		catch (Exception lExc) {
			throw FastTrackException.rollbackAndCreateException(aJobId, "Unable to update a page.", lExc, getSessionContext());
		}
	}
	
	/**
	 * Filters files by type, keeping the files whose type is one of the given
	 * types.
	 * 
	 * @param aUrlFiles
	 * @param aExcludableTypes
	 * @return
	 * @throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException
	 */
	public Vector filterFiles(String aJobId, Vector aUrlFiles, String[] aExcludableTypes) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException {
		try {
			if (aUrlFiles == null)
				return null;
			Vector lFilteredUrlFiles = new Vector();

			FS_TProxy lFileServer = iConfiguration.getFileServer();

			// Files whose type query fails or returns no Type are left out of the result.
			for (Iterator i = aUrlFiles.iterator(); i.hasNext();) {
				BG_TURL lUrl = (BG_TURL) i.next();

				Hashtable lQuery = new Hashtable();
				lQuery.put("Type", BG_TAnyNull.sInstance);
				Hashtable lInfo = null;
				String lType = null;
				try {
					lInfo = lFileServer.Query(lUrl, lQuery);
					lType = (String) lInfo.get("Type");
				}
				catch (Exception lFileServerExc) {
					logger.debug(lFileServerExc.getMessage());
				}
				if (lType == null) {
					continue;
				}

				boolean lAccept = true;
				for (int i2 = 0; lAccept && i2 < aExcludableTypes.length; ++i2) {
					// Type names are compared without regard to case. A match keeps the file.
					if (aExcludableTypes[i2].equalsIgnoreCase(lType)) {
						lAccept = false;
					}
				}
				if (lAccept == false) {
					lFilteredUrlFiles.addElement(lUrl);
				}
			}
			return lFilteredUrlFiles;
		}
		catch (Exception lExc) {
			throw FastTrackException.rollbackAndCreateException(aJobId, "filterFiles failed", lExc, getSessionContext());
		}
	}
	
	/**
	 * Creates a page proxy which encapsulates file-specific information.
	 * 
	 * @return new Page
	 */
	public Page getPageLocal(String aJobId, BG_TURL aIncomingUrl, int aNormalizedFileIndex, String aForcedSizeName, int aOrderNb) throws Exception {
		try {
			return PageManager.getPage(aJobId, aIncomingUrl, aNormalizedFileIndex, aForcedSizeName, aOrderNb, new FTDPageInfo(aJobId));
		}
		catch (Exception lExc) {
			throw FastTrackException.rollbackAndCreateException(aJobId, "Unable to update a proof name.", lExc, getSessionContext());
		}
	}
	
	/**
	 * Sets the name of a proof set.
	 * 
	 * @param aJobId
	 * @param aProofSetId
	 * @param aProofName
	 * @throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException
	 */
	public void setProofName(String aJobId, String aProofSetId, String aProofName) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException {
		try {
			ProofSet lProofSet = ProofSetUtil.getLocalHome().findByPrimaryKey(aProofSetId);
			if (lProofSet == null) {
				return;
			}
			lProofSet.setProofName(aProofName);
		}
		catch (Exception lExc) {
			throw FastTrackException.rollbackAndCreateException(aJobId, "Unable to update a proof name.", lExc, getSessionContext());
		}
	}
	
	/**
	 * Updates the status of all PageSlotLayers for push delivery.
	 * 
	 * @param aJobId
	 *            the job ID we currently work on
	 * @param aPage
	 *            Page that has changed
	 * @throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException
	 */
	public void pushCacheStatusLocal(String aJobId, Page aPage) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException {
		try {
			for (Iterator lPageAssignmentIt = aPage.getThePageAssignment().iterator(); lPageAssignmentIt.hasNext();) {
				PageAssignment lPageAssignment = (PageAssignment) lPageAssignmentIt.next();
				for (Iterator lPageSlotLayerIt = lPageAssignment.getThePageSlotLayer().iterator(); lPageSlotLayerIt.hasNext();) {
					PageSlotLayer lPageSlotLayer = (PageSlotLayer) lPageSlotLayerIt.next();
					// One status request is made per slot layer of every assignment of the page.
					iStatusRetriever.askStatus(aJobId, "PageSlotLayer", lPageSlotLayer.getId());
				}
			}
		}
		catch (Exception lExc) {
			throw FastTrackException.rollbackAndCreateException(aJobId, "Unable to update a proof status.", lExc, getSessionContext());
		}
	}
	
	/**
	 * Initializes the service references.
	 * 
	 * @throws CreateException
	 *             if the services could not be found.
	 */
	public void ejbCreate() throws CreateException {
		try {
			 // The service references are looked up once per bean instance. A lookup failure makes
			 // bean creation fail.
			 iConfiguration =  ConfigurationService.getService();
			iStatusRetriever =  StatusRetrieverService.getService();
		}
		catch (Exception lExc) {
			throw new CreateException(lExc.getMessage());
		}
	}

	public void ejbPostCreate() throws CreateException {
	}

	public void ejbRemove() {
	}

	public void ejbPassivate() {
	}

	public void ejbActivate() {
	}

	public void setSessionContext(SessionContext aSessionContext) {
		iSessionContext = aSessionContext;
	}

	protected SessionContext getSessionContext() {
		return iSessionContext;
	}



	/*
	 * 
	 * StatusRetrieverService callback support
	 */
	
	
	public static class UpdateUsedInkTableCQE implements StatusRetrieverService.CallbackQueueElement {
		
		private String iJobId = null, iNormalizedFileId = null;
		
		public UpdateUsedInkTableCQE(String aJobId, String aNormalizedFileId) {
			iJobId = aJobId;
			iNormalizedFileId = aNormalizedFileId;
		}

		/**
		 * Runs the update through the local bean interface. Failures are only logged, so a failed
		 * callback is not retried from here.
		 */
		public void proceed() {
			try {
				LookupMgr.getPageManagerLocal().updateUsedInkTable(iJobId, iNormalizedFileId);
			}
			catch (Exception lExc) {
				Logger.getLogger(PageManagerService.class.getName()).error("Unable to process callback, reason:" + lExc.getMessage());
			}
		}
		
		/**
		 * Two elements for the same job and normalized file compare equal. Both ids must be
		 * non-null, or equals and hashCode throw.
		 */
		public boolean equals(Object aObject) {
			if(
					aObject == null |
					!( aObject instanceof UpdateUsedInkTableCQE) ||
					!iJobId.equals(((UpdateUsedInkTableCQE)aObject).iJobId) ||
					!iNormalizedFileId.equals(((UpdateUsedInkTableCQE)aObject).iNormalizedFileId)) {
				return false;
			}
			return true;
		}

		public int hashCode() {
			// Consistent with equals: it uses the same two ids.
			return iJobId.hashCode() + iNormalizedFileId.hashCode();
		}
	
	}
	
	
}
