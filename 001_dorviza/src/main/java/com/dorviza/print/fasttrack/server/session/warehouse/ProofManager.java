package com.dorviza.print.fasttrack.server.session.warehouse;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.server.entity.CachedStatusUtil;
import com.dorviza.print.fasttrack.server.entity.FileProxy;
import com.dorviza.print.fasttrack.server.entity.FileProxyUtil;
import com.dorviza.print.fasttrack.server.entity.NormalizedFile;
import com.dorviza.print.fasttrack.server.entity.Page;
import com.dorviza.print.fasttrack.server.entity.PageAssignment;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayer;
import com.dorviza.print.fasttrack.server.entity.ProofFileSet;
import com.dorviza.print.fasttrack.server.entity.ProofFileSetUtil;
import com.dorviza.print.fasttrack.server.entity.ProofPage;
import com.dorviza.print.fasttrack.server.entity.ProofPageUtil;
import com.dorviza.print.fasttrack.server.entity.ProofSet;
import com.dorviza.print.fasttrack.server.entity.ProofSetUtil;
import com.dorviza.print.fasttrack.server.entity.TaskHistory;
import com.dorviza.print.fasttrack.server.interfaces.JobLogEvent;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;

import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.jboss.logging.Logger;

/**
 * Static helpers that create and remove proof entities. Every method passes exceptions on to its
 * caller, and ProofManagerServiceBean turns them into a rollback.
 */
public class ProofManager {

	private static Logger logger = Logger.getLogger(ProofManager.class.getName());

	/**
	 * Creates a new ProofSet.
	 * 
	 */
	public static ProofSet createProofSet(String jid, String name, String comment, BG_TURL impNr) throws Exception {

		// The smart id and the imposition file proxy are looked up only when impNr is given;
		// otherwise both stay null.
		ProofSet lPS = ProofSetUtil.getLocalHome().create(jid, name, null, comment,
				impNr == null ? null : LookupMgr.getFileManagerLocal().askFtdForSmartId(jid, impNr), new Date());
		if (impNr != null) {
			lPS.setImpFileProxy(LookupMgr.getFileManagerLocal().getFileProxyLocal(jid, impNr));
		}
		return lPS;
	}

	/**
	 * Create a ProofFileSet for the specified ProofSet.
	 * 
	 */
	public static ProofFileSet createProofFileSet(String jid, ProofSet thePS, String name, BG_TURL outFile, int nn_pages,
			BG_TURL thumbFile, int nn_minPage, BG_TURL description) throws Exception {

		// Each proof file set gets two new CachedStatus entities of its own. The proxy of outFile
		// becomes its main file proxy.
		ProofFileSet lPFS = ProofFileSetUtil.getLocalHome().create(jid, name, nn_pages, nn_minPage, 0, null, null,
				null, null, null, new Integer(0), CachedStatusUtil.getLocalHome().create(jid, 0, null, null, null, false, null),
				CachedStatusUtil.getLocalHome().create(jid, 0, null, null, null, false, null),
				LookupMgr.getFileManagerLocal().getFileProxyLocal(jid, outFile), null, null, thePS);

		if (thumbFile != null) {
			// Get the page manager to analyse this fileProxy.
			Hashtable lTable = LookupMgr.getPageManagerLocal().getFtdPageInfo(jid, thumbFile);
			if (lTable != null) {
				// Sizes come from the FTD info of the thumbnail file. If that info is null, the
				// sizes stay unset; if a key is missing, the size is set to null.
				lPFS.setVSize((Double) lTable.get("Ftd.VSize"));
				lPFS.setHSize((Double) lTable.get("Ftd.HSize"));
			}

			FileProxy Fproxy = LookupMgr.getFileManagerLocal().getFileProxyLocal(thePS.getJid(), thumbFile);
			lPFS.setThumbNailProxy(Fproxy);

			// clear existing thumbnails.
			if (Fproxy != null) {
				LookupMgr.getThumbnailProxyLocal().removeThumbnail(thePS.getJid(), Fproxy.getUrl(), -1);
			}
		}
		if (description != null) {
			lPFS.setDescriptionProxy(LookupMgr.getFileManagerLocal().getFileProxyLocal(thePS.getJid(), description));
		}

		return lPFS;
	}

	/**
	 * Remove a proof (ProofSet) together with all child objects. Reference
	 * count model applies. Thumbnails that are not used anymore are removed
	 * as well.
	 * 
	 */
	public static void removeProof(String jid, ProofSet theProof) throws Exception {

		LookupMgr.getTaskHistoryManagerLocal().removeTasks(jid, theProof.getId(), null, false);

		// The relation collections are copied to arrays first, because removing an entity changes
		// the collection that holds it.
		Object lArray[] = theProof.getTheProofFileSet().toArray();
		for (int i = 0; i < lArray.length; i++) {
			ProofFileSet lPFS = (ProofFileSet) lArray[i];
			Object lArray2[] = lPFS.getTheProofPage().toArray();
			for (int j = 0; j < lArray2.length; j++) {
				ProofPage lPP = (ProofPage) lArray2[j];
				lPP.remove();
			}
			FileProxy fp = lPFS.getTheFileProxy();
			// The main proxy is removed only when no normalized or incoming file uses it and this
			// file set is its only user (size 1). Proxies shared with other file sets survive.
			if (fp != null && fp.getTheNormalizedFile() == null && fp.getTheIncomingFile() == null
					&& fp.getTheProofFileSet().size() == 1) {
				fp.remove();
			}

			// delete the thumbnails from the device.
			if (lPFS.getThumbNailProxy() != null && lPFS.getThumbNailProxy().getTheNormalizedFile() == null
					&& lPFS.getThumbNailProxy().getTheIncomingFile() == null) {
				// The stored thumbnail is deleted before the proxy, because its jid and URL are
				// read from that proxy.
				if (lPFS.getThumbNailProxy().getUrl() != null) {
					LookupMgr.getThumbnailProxyLocal().removeThumbnail(lPFS.getThumbNailProxy().getJid(),
							lPFS.getThumbNailProxy().getUrl(), -1);
				}
				lPFS.getThumbNailProxy().remove();
			}

			// Same ownership rule as the thumbnail proxy, but nothing is deleted on the device.
			if (lPFS.getDescriptionProxy() != null && lPFS.getDescriptionProxy().getTheNormalizedFile() == null
					&& lPFS.getDescriptionProxy().getTheIncomingFile() == null) {
				lPFS.getDescriptionProxy().remove();
			}

			lPFS.remove();
		}
		theProof.remove();
	}

	/**
	 * Create a content proof for the provided proof set
	 * 
	 * @param aJid
	 *            job id.
	 * @param aName
	 *            name of the proof set.
	 * @param iFile
	 *            input (page-based) file.
	 * @param oFile
	 *            output (image-based) file.
	 * @param aRangeString
	 *            page range in by normalized page names.
	 * @param aHistoryItem
	 *            history of the output generation to log add actions.
	 * @param aProofSet
	 *            proof set if null a new one will be created.
	 */
	public static ProofSet createContentProof(String aJid, String aName, BG_TURL iFile, BG_TURL oFile, String aRangeString,
			TaskHistory aHistoryItem, ProofSet aProofSet) throws Exception {
		// Find the normalized file of the input file
		Iterator lFileProxies = FileProxyUtil.getLocalHome().findByJidUrl(aJid, iFile.toString()).iterator();
		// The first proxy for the URL that has a normalized file wins. Without one, nothing is
		// created and aProofSet is returned as given, possibly null.
		NormalizedFile lNF = null;
		while (lFileProxies.hasNext()) {
			FileProxy lFP = (FileProxy) lFileProxies.next();
			if (lFP.getTheNormalizedFile() != null) {
				lNF = lFP.getTheNormalizedFile();
				break;
			}
		}
		if (lNF == null) {
			logger.error("ProofManager: File " + iFile + " unknown.");
			return aProofSet;
		}

		/* Ask FTD for the smart id of the input file. */
		String lSignaStationSmartId = LookupMgr.getFileManagerLocal().askFtdForSmartId(aJid, iFile);

		// A null or empty range means every page of the input file.
		boolean lAllPages = (aRangeString == null || aRangeString.length() == 0);
		Vector lPages = lAllPages ? null : LookupMgr.getPageManagerLocal().pagelist2pageNumbers(aJid, aRangeString);

		String lOutNames[] = null;
		if (oFile != null) {
			// If there are no pages in the output, complain in the logs. 
			lOutNames = (String[]) LookupMgr.getPageManagerLocal().getFtdPageInfo(aJid, oFile).get("Ftd.PageName");
			if (lOutNames == null || lOutNames.length == 0) {
				logger.warn("ProofManager: Output file " + oFile
						+ " does not contain any pages or FTD have failed on it.");
				if (aJid != null) {
					Logger.getLogger(JobLogEvent.getLoggerName(aJid)).warn(
							"ProofManager: Output file " + oFile + " does not contain any pages or FTD have failed on it.");				
				}
			}
		}
		if (lAllPages) { // If only the input file was provided calculate from the DB existing output pages
			// This only warns. Processing continues with more output pages than the input has
			// recorded.
			if (oFile != null && lOutNames != null && lOutNames.length > LookupMgr.getPageStatusRetrieverLocal().getPages(aJid, lNF.getId()).size()) {
				// If there are more pages in the ouput, complain in the logs. 
				logger.warn("ProofManager: Output file " + oFile
						+ " contain unexpected number of pages " + lOutNames.length 
						+ " > " +LookupMgr.getPageStatusRetrieverLocal().getPages(aJid, lNF.getId()).size());
				if (aJid != null) {
					Logger.getLogger(JobLogEvent.getLoggerName(aJid)).warn(
							"ProofManager: Output file " + oFile
									+ " contain unexpected number of pages " + lOutNames.length 
									+ " > " + LookupMgr.getPageStatusRetrieverLocal().getPages(aJid, lNF.getId()).size());				
				}
			}
		}
		if (lAllPages) {
			String lInNames[] = (String[]) LookupMgr.getPageManagerLocal().getFtdPageInfo(aJid, iFile).get("Ftd.PageName");
			if (lInNames == null || lInNames.length == 0) {
				logger.warn("ProofManager: Input file " + iFile
						+ " does not contain any pages or FTD have failed on it.");
				if (aJid != null) {
					Logger.getLogger(JobLogEvent.getLoggerName(aJid)).warn(
							"ProofManager: Input file " + iFile + " does not contain any pages or FTD have failed on it.");
				}
			}
			// use all input page names as the range.
			lPages = new Vector();
			// If FTD returned no input names, the range stays empty and no proof page is created.
			for (int i = 0; lInNames != null && i < lInNames.length; i++) {
				lPages.addElement(lInNames[i]);
			}
		} else {
			if (lOutNames != null && lOutNames.length > lPages.size()) {
				// If there are more pages in the ouput, complain in the logs. 
				logger.warn("ProofManager: Output file " + oFile
						+ " contain unexpected number of pages " + lOutNames.length 
						+ " > " +lPages.size());
				if (aJid != null) {
					Logger.getLogger(JobLogEvent.getLoggerName(aJid)).warn(
							"ProofManager: Output file " + oFile
									+ " contain unexpected number of pages " + lOutNames.length 
									+ " > " +lPages.size());				
				}
			}
		}
		ProofSet lPS = aProofSet;
		if (lPS == null) {
			lPS = ProofSetUtil.getLocalHome().create(aJid, null, null, aName, null, new Date());
		}

		HashSet lTrackingList = new HashSet();
		
		// iterate trough the input pages and add and create ProofPages.
		Iterator it2 = lNF.getThePage().iterator();
		while (it2.hasNext()) {
			Page lPage = (Page) it2.next();
			String lNormName = lPage.getNormalizedPageName();
			Integer lCorrectIndex = null;
			// With an output file, an input page whose normalized name is not among the output
			// names is skipped. Its position in lOutNames becomes the page index of the file set:
			// output names [B, A] give page A the index 1.
			if (lOutNames != null) {
				boolean lFound = false;
				int lNewIndex = 0;
				for (; lNewIndex < lOutNames.length; lNewIndex++) {
					if (lOutNames[lNewIndex].equals(lNormName)) {
						lFound = true;
						break;
					}
				}
				if (!lFound) {
					// cannot find the input page name for the output name - skip the page
					continue;
				}
				lCorrectIndex = new Integer(lNewIndex);
			}

			// Without an output file, the index is the page's position in the range instead.
			if (lPages.indexOf(lPage.getNormalizedPageName()) >= 0) {
				// Found matching page - create ProofPage
				ProofPage lPP = ProofPageUtil.getLocalHome().create(aJid, null, lSignaStationSmartId, 0, 0);
				lPP.setThePage(lPage);
									
				// One file set is created per matched page, with nrPages 1. Page sizes of zero or
				// less are stored as null.
				ProofFileSet lPFS = ProofFileSetUtil.getLocalHome().create(aJid, null,
						lCorrectIndex != null ? lCorrectIndex.intValue() : lPages.indexOf(lNormName),
								lPage.getNormalizedPageIndex(), 0, null, null, null,
								lPage.getVSize() > 0 ? new Double(lPage.getVSize()) : null, lPage.getHSize() > 0 ? new Double(
										lPage.getHSize()) : null, new Integer(1));
				// The collected ids are added to the history item once, after the loop.
				lTrackingList.add(lPFS.getId());
				
				if (oFile != null) {
					lPFS.setTheFileProxy(LookupMgr.getFileManagerLocal().getFileProxyLocal(aJid, oFile));
				}

				// share the thumbnail with the one that make the pdf file.
				FileProxy lFP = lPage.getTheNormalizedFile().getTheFileProxy();
				if (lFP != null) {
					lPFS.setThumbNailProxy(lFP);
				}
				lPP.setTheProofFileSet(lPFS);
				lPFS.setTheProofSet(lPS);
				
			}
		}
		if (aHistoryItem != null)
			LookupMgr.getTaskHistoryManagerLocal().addElementsLocal(aJid, aHistoryItem, "ProofFileSet", lTrackingList, false);
		return lPS;
	}

	/**
	 * Creates a proof page for a page slot layer and resolves the smart id of the page assigned to
	 * it. smartIds caches lookups by page URL across calls. A non-null aSmartId is used directly
	 * and replaces the cache entry. With no resolvable page URL, aSmartId is used as given and the
	 * cache is untouched.
	 */
	public static ProofPage createProofPageForPageSlot(String jid, ProofFileSet proofFileSet, String aProofName, PageSlotLayer thePageSlotLayer,
			double bottom, double left, Hashtable smartIds, String aSmartId) throws Exception {
		String lPageUrl = null;
		if (thePageSlotLayer != null) {
			PageAssignment lPA = thePageSlotLayer.getThePageAssignment();
			if (lPA != null) {
				Page lPage = lPA.getThePage();
				if (lPage != null) {
					NormalizedFile lNF = lPage.getTheNormalizedFile();
					if (lNF != null) {
						// The normalized file must have a file proxy here, since it is
						// dereferenced unchecked.
						lPageUrl = lNF.getTheFileProxy().getUrl();
					}
				}
			}
		}
		BG_TURL lPageUrlObj = (lPageUrl == null) ? null : new BG_TURL(lPageUrl);

		String lSmartId = aSmartId;
		if (lPageUrlObj != null) {
			if (aSmartId == null) {
				// cached smart ids; an empty string marks a url without smart id
				lSmartId = (String) smartIds.get(lPageUrlObj);
				if (lSmartId == null) {
					lSmartId = LookupMgr.getFileManagerLocal().askFtdForSmartId(jid, lPageUrlObj);
					// A failed lookup is cached as "" so the same URL is not asked again.
					smartIds.put(lPageUrlObj, lSmartId != null ? lSmartId : "");
				} else {
					if ("".equals(lSmartId))
						lSmartId = null;
				}
			} else {
				lSmartId = aSmartId;
				// Stored so later calls for this URL without an explicit id reuse it.
				smartIds.put(lPageUrlObj, lSmartId);
			}
		}
		return ProofPageUtil.getLocalHome().create(jid, aProofName, lSmartId, bottom, left, thePageSlotLayer, null, proofFileSet);
	}

}
