/*
 * Turns an incoming print file into page records for a job, linking each page to an incoming file,
 * a default "original" layer and, where one exists, a normalized file and page index. getPage
 * resolves a single page through FTDPageInfo and falls back on createPages when the file is known
 * to FTD but not yet registered. createPages does the bulk work: it loads existing file proxies,
 * gathers page indices and names through the private getPageInfo overloads, pairs picked incoming
 * pages with normalized pages, then either creates new pages or updates and retires existing ones.
 * Afterwards it triggers auto-assignment, ink table updates and page-delivered automation, using
 * getOrCreateProductPart to attach a product part per usage code.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.server.entity.FileProxy;
import com.dorviza.print.fasttrack.server.entity.FileProxyUtil;
import com.dorviza.print.fasttrack.server.entity.IncomingFile;
import com.dorviza.print.fasttrack.server.entity.IncomingFileUtil;
import com.dorviza.print.fasttrack.server.entity.Layer;
import com.dorviza.print.fasttrack.server.entity.LayerUtil;
import com.dorviza.print.fasttrack.server.entity.NormalizedFile;
import com.dorviza.print.fasttrack.server.entity.NormalizedFileUtil;
import com.dorviza.print.fasttrack.server.entity.Page;
import com.dorviza.print.fasttrack.server.entity.PageAssignment;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayer;
import com.dorviza.print.fasttrack.server.entity.PageUtil;
import com.dorviza.print.fasttrack.server.entity.Product;
import com.dorviza.print.fasttrack.server.entity.ProductPart;
import com.dorviza.print.fasttrack.server.entity.ProductPartUtil;
import com.dorviza.print.fasttrack.server.entity.ProductUtil;
import com.dorviza.print.fasttrack.server.entity.TaskHistory;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;
import com.dorviza.print.fasttrack.server.jobmodel.ServerContext;
import com.dorviza.print.fasttrack.server.lib.PdfPageLabel;
import com.dorviza.print.fasttrack.server.session.task.TaskHistoryManager;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.RandomAccessFileOrArray;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.jboss.logging.Logger;

public class PageManager {

	private static Logger logger = Logger.getLogger(PageManager.class.getName());

	/**
	 * Either a non-negative pageIndex or a non-null pageName must be given. An already registered
	 * normalized file is preferred over an incoming one, and only when neither exists is the file
	 * registered here before the page is read back from ftdPageInfo.
	 */
	public static Page getPage(String jid, BG_TURL turl, int pageIndex, String pageName, int insertionFilter, FTDPageInfo ftdPageInfo) throws Exception
	{
		logger.trace("-- get page (file=" + turl + ", pageIndex=" + pageIndex + ", pageName=" + pageName + ")");
		if (pageName == null && pageIndex < 0) {
			logger.trace("  -- both page index and page name not valid -> null");
			return null;
		}

		// The proxy must be non-null, since both of its links are read below without a check.
		FileProxy fileProxy = ftdPageInfo.getFileProxy(turl);

		if (fileProxy.getTheNormalizedFile() != null) {
			logger.trace("  -- normalized file located");
			return ftdPageInfo.getNormalizedPage(turl, pageIndex, pageName);
		}

		if (fileProxy.getTheIncomingFile() != null) {
			logger.trace("  -- incoming file located");
			return ftdPageInfo.getIncomingPage(turl, pageIndex, pageName, true);
		}

		logger.trace("  -- neither normalized nor incoming file located");
		Hashtable info = ftdPageInfo.getPageInfo(turl);
		if (info != null) {
			String type = (String) info.get("Ftd.Type");
			logger.trace("    -- file is of type " + type);
			boolean normalized = false;
			// insertionFilter decides which FTD types count as already normalized. Any other
			// filter value leaves normalized false, so the file falls through to the page-count
			// check below.
			switch (insertionFilter) {
			case 0: // any
				normalized = "PDFSC".equals(type) || "GRS".equals(type);
				break;
			case 1: // contone
				normalized = "GRS".equals(type);
				break;
			case 2: // separations
				normalized = "PDFSC".equals(type);
				break;
			}
			// The file's own URL is passed as its normalized file list, so createPages pairs each
			// incoming page with the same page of the same file. callAutoAssign set to true keeps
			// createPages from returning early when no incoming proxy exists yet.
			if (normalized) {
				logger.trace("    -- file is normalized -> inserting to FastTrack");
				Vector collection = new Vector();
				collection.add(turl);
				createPages(jid, turl, collection, null, null, false, true, ftdPageInfo, 0, 0);
				return ftdPageInfo.getNormalizedPage(turl, pageIndex, pageName);
			}
			// A file that is not normalized but has a known page count is still registered. With
			// page-delivered automation on, the list stays empty, so pages get no normalized file
			// unless getPageInfo in createPages adds the file based on its FTD type. Otherwise the
			// file is also used as its own normalized file.
			int[] pi = (int[]) info.get("Ftd.PageIndex");
			if (pi != null && pi.length > 0) {
				logger.trace("    -- file is NOT normalized, but it has known number of pages -> inserting to FastTrack");
				Vector collection = new Vector();
				if (!AutomatizationManager.isPageDeliveredAutomationEnabled(new ServerContext(jid)))
					collection.add(turl);
				createPages(jid, turl, collection, null, null, false, true, ftdPageInfo, 0, 0);
				return ftdPageInfo.getIncomingPage(turl, pageIndex, pageName, true);
			}

			logger.trace("      -- file is NOT normalized, number of pages is unknown -> null");
			return null;
		}

		logger.trace("    -- ftd failed -> creating just the requested page (from incoming file)");
		// Without FTD info the page count is unknown, so only the requested page is created, on a
		// fresh incoming file and "original" layer.
		IncomingFile ifl = IncomingFileUtil.getLocalHome().create(jid,null,fileProxy);
		Layer original = LayerUtil.getLocalHome().create(jid,null,"original",FastTrackConstants.LAYER_TYPE_DEFAULT,ifl);
		// Example: pageIndex 2 with no name gives name "3" and index 2. pageIndex -1 with name "7"
		// gives name "7" and index 7. A non-numeric name with a negative index makes
		// Integer.parseInt throw NumberFormatException.
		Page page = PageUtil.getLocalHome().create(jid,null,pageName==null ? String.valueOf(pageIndex+1) : pageName,null,
				pageIndex>=0 ? pageIndex : Integer.parseInt(pageName),
				-1,
				FastTrackConstants.STATUS_NO_STATUS,
				null,null,null,
				0.0,0.0,0.0,0.0,0.0,0.0,
				null,null,null,
				null,original);

		ftdPageInfo.update(turl);
		return page;
	}


	/**
	 * Returns the normalized file for a URL, creating the entity when the proxy has none. The
	 * second table is checked first: a hit means the URL was already handled, so the proxy is only
	 * re-created through the file manager and its current normalized file returned. Otherwise the
	 * proxy comes from the first table or from the file manager (and is cached in the first
	 * table), then recorded in the second. createPages passes its all-proxies table first and its
	 * normalized-proxies table second.
	 */
	private static NormalizedFile createNormalizedFile(String jid, BG_TURL ttl, Hashtable nfCache, Hashtable fileProxies, Boolean ftdPreflight) throws Exception
	{
		FileProxy fp = (FileProxy) fileProxies.get(ttl);
		if (fp != null) {
			LookupMgr.getFileManagerLocal().reCreateProxyLocal(jid,fp);
			return fp.getTheNormalizedFile();
		}
		fp = (FileProxy) nfCache.get(ttl);
		if (fp == null) {
			fp = LookupMgr.getFileManagerLocal().getFileProxyLocal(jid, ttl);
			nfCache.put(ttl, fp);
		}
		fileProxies.put(ttl, fp);
		return fp.getTheNormalizedFile()==null ? NormalizedFileUtil.getLocalHome().create(jid, ftdPreflight, fp) : fp.getTheNormalizedFile();
	}

	/**
	 * Same lookup pattern as createNormalizedFile. createPages passes all proxies first and
	 * incoming proxies second, and loadFileProxies has already filled the latter, so an already
	 * registered incoming file takes the first branch.
	 */
	private static IncomingFile createIncomingFile(String jid, BG_TURL ttl, Hashtable ifCache, Hashtable fileProxies) throws Exception
	{
		FileProxy fp = (FileProxy) fileProxies.get(ttl);
		if (fp != null) {
			LookupMgr.getFileManagerLocal().reCreateProxyLocal(jid,fp);
			return fp.getTheIncomingFile();
		}
		fp = (FileProxy) ifCache.get(ttl);
		if (fp == null) {
			fp = LookupMgr.getFileManagerLocal().getFileProxyLocal(jid, ttl);
			ifCache.put(ttl, fp);
		}
		fileProxies.put(ttl, fp);
		return fp.getTheIncomingFile()==null ? IncomingFileUtil.getLocalHome().create(jid,null,fp) : fp.getTheIncomingFile();
	}

	@SuppressWarnings("unchecked")
	private static void loadFileProxies(String jid, BG_TURL ttl, Hashtable fileProxies, Hashtable incomingFiles, Hashtable normalizedFiles) throws Exception {
		//find existing file proxy, matching input file
		//a file may be registered both as IncomingFile and NormalizedFile
		Collection pfs = FileProxyUtil.getLocalHome().findByJidUrl(jid, ttl.toString());
		// Only a warning is logged; every duplicate is still processed by the loop.
		if (pfs.size() > 1) logger.warn("There are two or more file proxies with the same URL " + ttl.toString());
		for (Iterator b=pfs.iterator(); b.hasNext();) {
			FileProxy pf = (FileProxy) b.next();
			try {
				IncomingFile in = pf.getTheIncomingFile();
				if (in != null) incomingFiles.put(new BG_TURL(pf.getUrl()), pf);
			}
			catch (Exception e) { //ignore
			}
			try {
				NormalizedFile nf = pf.getTheNormalizedFile();
				if (nf != null) normalizedFiles.put(new BG_TURL(pf.getUrl()), pf);
			}
			catch (Exception e) { //ignore
			}
			fileProxies.put(new BG_TURL(pf.getUrl()), pf);
		}

	}

	//pageList: vector of page numbers to pick, null for all pages
	//normalizedTTLs: URLs of the normalized files
	//pages are created with all details at once
	@SuppressWarnings("unchecked")
	public static Collection createPages(String jid, BG_TURL ttl, Vector normalizedTTLs, Vector pageList, TaskHistory task, boolean allowShortcut, boolean callAutoAssign, FTDPageInfo ftdPageInfo, int prodPartUsage, int optionalPageIndex) throws Exception
	{
		// Returns the ids of pages created or, when pages for the file already exist, of pages
		// created and updated. It returns an empty vector when no incoming proxy exists and
		// callAutoAssign is false, or when existing pages are refreshed without normalized files.
		// createNeedsPreflight is passed to each new normalized file and is cleared only when the
		// incoming file is used as its own normalized file. A non-null normalizedTTLs is the
		// caller's own vector, and both this method and getPageInfo may append to it.
		boolean createNeedsPreflight = true;

		if (normalizedTTLs == null) normalizedTTLs = new Vector();
		logger.trace("createPages(" + jid + "," + ttl + "," + normalizedTTLs + "," + pageList + ")");
		// With no normalized URLs, the shortcut allowed and page-delivered automation off, the
		// incoming file is treated as its own normalized file. Every page then gets a normalized
		// file, and no preflight is requested.
		if (normalizedTTLs.isEmpty() && allowShortcut && !LookupMgr.getAutomatizationManagerLocal().isPageDeliveredAutomationEnabled(jid)) {
			logger.debug("shortcutting non-normalized pages to normalized");
			normalizedTTLs.add(ttl);
			createNeedsPreflight = false;
		}

		if (ttl == null) throw new FastTrackException(jid, "Unsupported: Incoming file is null.");

		Hashtable fileProxies = new Hashtable();
		Hashtable incomingFiles = new Hashtable();
		Hashtable normalizedFiles = new Hashtable();

		loadFileProxies(jid, ttl, fileProxies, incomingFiles, normalizedFiles);

		// Without a registered incoming proxy, pages are only created when callAutoAssign is true.
		// Otherwise nothing is stored.
		if (!incomingFiles.containsKey(ttl) && !callAutoAssign) return new Vector();
		if (normalizedTTLs.isEmpty() && incomingFiles.containsKey(ttl) && allowShortcut && !LookupMgr.getAutomatizationManagerLocal().isPageDeliveredAutomationEnabled(jid)) {
			logger.debug("shortcutting non-normalized pages to normalized");
			normalizedTTLs.add(ttl);
			normalizedFiles.putAll(incomingFiles);
			createNeedsPreflight = false;
		}

		// getPageInfo may append ttl to normalizedTTLs when FTD reports PDFSC or GRS, and it may
		// substitute synthesized indices when FTD has none.
		Hashtable info = getPageInfo(jid, ttl, pageList, normalizedTTLs, ftdPageInfo);
		int indeces[] = ttl==null ? null : (int[])info.get("Ftd.PageIndex");
		String names[] = null;
		// Page labels are read from the PDF with iText. When the file has no labels or cannot be
		// read as a PDF, the FTD page names are used, and the reader is closed in either case.
		if (ttl != null) {
			PdfReader reader = null;
			try {
				RandomAccessFileOrArray ra = new RandomAccessFileOrArray(ttl.LocalName());
				reader = new PdfReader(ra, null);
				names = PdfPageLabel.getPageLabels(reader);
				if (names == null) names = (String[]) info.get("Ftd.PageName");
			}
			catch (Exception e) {
				logger.warn("Failed to retrieve page labels for " + ttl.LocalName() + " falling back on file info.");
				names = (String[]) info.get("Ftd.PageName");
			}
			finally {
				if (reader != null) reader.close();
			}
		}
		int n = indeces==null ? 0 : indeces.length;
		Vector picks = new Vector();
		Vector pickNames = new Vector();
		// Picks are the incoming indices whose page number appears in pageList as a string. FTD
		// indices are compared as index+1, but synthesized ones are compared as they are, because
		// getPageInfo built them from the pageList numbers. Example: FTD indices 0,1,2 with
		// pageList ["2"] pick index 1, while synthesized 5,6 from ["5","6"] pick both. names needs
		// an entry for each index.
		for (int i=0; i<n; i++) {
			// pick pages in pagelist
			if (pageList==null || pageList.contains(String.valueOf(info.containsKey("PageManager.Synthesized") ? indeces[i] : indeces[i]+1))) {
				picks.addElement(new Integer(indeces[i]));
				pickNames.addElement(names[i]);
			}
		}
		Vector normalizedPickIndices = new Vector();
		Vector normalizedPickNames = new Vector();
		Hashtable normalizedLookup = new Hashtable();
		HashSet toPreflight = new HashSet();
		// j counts picks across all normalized files, so pairing runs in order. Example: picks
		// 0,1,2 with normalized files A (2 pages) and B (2 pages) map 0 and 1 to A's pages and 2
		// to B's first page, leaving B's second page unused. normalizedLookup maps each pick index
		// to its normalized file.
		int j = 0;
		for (Enumeration a=normalizedTTLs.elements(); a.hasMoreElements();) {
			BG_TURL ttl2 = (BG_TURL) a.nextElement();
			NormalizedFile normalizedFile = createNormalizedFile(jid, ttl2, fileProxies, normalizedFiles, createNeedsPreflight);
			// The incoming file's info table is reused when it is also the normalized file, since
			// getPageInfo may have merged normalized sizes into it.
			Hashtable info2 = ttl.equals(ttl2) ? info : ftdPageInfo.getPageInfo(ttl2);
			int[] normIndeces = info2==null ? null : (int[])info2.get("Ftd.PageIndex");
			String[] normNames = info2==null ? null : (String[])info2.get("Ftd.PageName");
			int m = normIndeces==null ? 0 : normIndeces.length;
			for (int i=0; i<m && j<picks.size(); i++,j++) {
				normalizedPickIndices.addElement(new Integer(normIndeces[i]));
				normalizedPickNames.addElement(normNames[i]);
				normalizedLookup.put(picks.elementAt(j), normalizedFile);
				logger.trace(picks.elementAt(j)+" -> "+normalizedFile.getTheFileProxy().getUrl());
			}
			if (normalizedFile != null) toPreflight.add(normalizedFile);
		}
		// A mismatch is only logged. The loops below pair at most the shorter of the two lists.
		if (!normalizedPickIndices.isEmpty() && picks.size() != normalizedPickIndices.size()) {
			logger.warn("Different number of pages between incoming and normalized file (incoming: "+picks.size()+", normalized: "+normalizedPickIndices.size()+").");
		}

		IncomingFile incomingFile = createIncomingFile(jid, ttl, fileProxies, incomingFiles);

		if (task != null) {
			TaskHistoryManager.addHistoryElement(jid,task,"IncomingFile",incomingFile.getId(),true);
		}

		// Pages hang off the incoming file's first layer of the default type, and an "original"
		// layer is created when none exists.
		Layer original = null;
		for (Iterator it = incomingFile.getTheLayer().iterator(); it.hasNext();) {
			Layer lb = (Layer)it.next();
			if (lb.getType() == FastTrackConstants.LAYER_TYPE_DEFAULT) {
				original = lb;
				break;
			}
		}
		if (original == null) {
			original = LayerUtil.getLocalHome().create(jid,"","original",FastTrackConstants.LAYER_TYPE_DEFAULT,incomingFile);
		}

		Vector pKeys = new Vector();
		Vector normalizedPKeys = new Vector();
		// Existing pages on that layer are split into two groups: pKeys, whose incoming file URL
		// equals ttl, and normalizedPKeys, whose normalized file URL is one of normalizedTTLs. A
		// page can be in both groups. Entries left in these vectors after matching are retired
		// further down.
		for (Iterator a=original.getThePage().iterator(); a.hasNext();) {
			Page p = (Page)a.next();
			String cand = p.getTheLayer().getTheIncomingFile()!=null && p.getTheLayer().getTheIncomingFile().getTheFileProxy() != null 
					? p.getTheLayer().getTheIncomingFile().getTheFileProxy().getUrl() 
							: null;
					String candNorm = p.getTheNormalizedFile()!=null && p.getTheNormalizedFile().getTheFileProxy() != null
							? p.getTheNormalizedFile().getTheFileProxy().getUrl()
									: null;
					if (cand != null && ttl != null && new BG_TURL(cand).equals(ttl)) {
						pKeys.addElement(p);
					}
					for (Enumeration b=normalizedTTLs.elements(); b.hasMoreElements(); ) {
						BG_TURL ttl1 = (BG_TURL) b.nextElement();
						if (candNorm != null && ttl1 != null && new BG_TURL(candNorm).equals(ttl1))
							normalizedPKeys.addElement(p);
					}
		}
		boolean hasIncomingPages = pKeys.size() > 0;
		boolean hasNormalizedPages = normalizedPKeys.size() > 0;
		if (hasIncomingPages || hasNormalizedPages) {
			// With no normalized files, nothing is created. Each existing incoming page among the
			// picks has its status reset, its sizes refreshed when FTD knows them and its proofs
			// invalidated. The empty return tells the caller that no page was created.
			if (normalizedTTLs.size() == 0) {
				// no normalized files: mark the picked existing pages and invalidate their proofs
				Object pps[] = pKeys.toArray();
				Vector toReturn = new Vector();
				for (int k=0; k<pps.length; k++) {
					Page pK = (Page)pps[k];
					if (picks.indexOf(new Integer(pK.getIncomingPageIndex())) >= 0) {
						logger.trace("Page "+pK.getIncomingPageName()+" - "+pK.getNormalizedPageName()+" deleted.");	
						toReturn.addElement(((Page)pps[k]).getId());
						((Page)pps[k]).setStatus(FastTrackConstants.STATUS_NO_STATUS);
						Double vsize = (Double)info.get("Ftd.VSize");
						Double hsize = (Double)info.get("Ftd.HSize");
						if (vsize != null) pK.setVSize(vsize);
						if (hsize != null) pK.setHSize(hsize);
						LookupMgr.getPageManagerLocal().invalidateRelatedProofs(jid, pK);
					}
				}
	          for (Iterator it2=toPreflight.iterator(); it2.hasNext();) {
	            NormalizedFile nf2 = (NormalizedFile) it2.next();
	            LookupMgr.getPageManagerLocal().updateInkTableLocal(jid,nf2);
	          }
				return new Vector();
			}
			Vector toReturn = new Vector();//created pages
			Vector deleted = new Vector();//deleted pages
			Vector all = new Vector();//created and updated pages
			Vector normStatic = new Vector();
			Vector normDynamic = new Vector();
			HashSet changedAssigns = new HashSet();
			Set dirtyImpoLayers = new HashSet();
			// Each pair of an incoming pick and a normalized page either creates a page or updates
			// the existing page with the same incoming index. Sizes and margins default to 0.0
			// when FTD gives none.
			for (int j2=0; j2<Math.min(picks.size(), normalizedPickIndices.size()); j2++) {
				int p_pageIndex = ((Integer)picks.elementAt(j2)).intValue();
				int p_normPageIndex = ((Integer)normalizedPickIndices.elementAt(j2)).intValue();
				String p_pageName = (String)pickNames.elementAt(j2);
				String p_normPageName = (String)normalizedPickNames.elementAt(j2);
				Double vsize = (Double)info.get("Ftd.VSize");
				Double hsize = (Double)info.get("Ftd.HSize");
				Double topm = (Double)info.get("Ftd.TopMargin");
				Double botm = (Double)info.get("Ftd.BottomMargin");
				Double leftm = (Double)info.get("Ftd.LeftMargin");
				Double rightm = (Double)info.get("Ftd.RightMargin");
				Page pK = null;
				for (Iterator np=pKeys.iterator(); pK==null && np.hasNext();) {
					Page trialPK = (Page)np.next();
					if (trialPK.getIncomingPageIndex() == p_pageIndex) pK = trialPK;
				}
				if (pK == null) {
					NormalizedFile nFile = (NormalizedFile) normalizedLookup.get(new Integer(p_pageIndex));
					Page newPage = null;
					// A product part goes only to the page at optionalPageIndex, or to every page
					// when that index is negative. With prodPartUsage 0 the part is null.
					ProductPart ppl = (optionalPageIndex < 0 || optionalPageIndex == p_pageIndex)
							? getOrCreateProductPart(jid, prodPartUsage, true)
									: null;
							newPage = PageUtil.getLocalHome().create(
									jid, //jid
									"", //pid
									p_pageName, //incomingPageName
									p_normPageName, //normalizedPageName
									p_pageIndex, //incomingPageIndex
									p_normPageIndex, //normalizedPageIndex
									FastTrackConstants.STATUS_NO_STATUS, //status
									null, //statusComment,
									null, //statusDate,
									null, //statusUserId,
									vsize!=null ? vsize.doubleValue() : 0.0,//vSize,
											hsize!=null ? hsize.doubleValue() : 0.0,//hSize,
													topm!=null ? topm.doubleValue() : 0.0, //topMargin,
															botm!=null ? botm.doubleValue() : 0.0, //bottomMargin,
															leftm!=null ? leftm.doubleValue() : 0.0, //leftMargin,
																	rightm!=null ? rightm.doubleValue() : 0.0, //rightMargin,
																			null, //taskStatus,
																			null, //approvalStatus,
																			ppl, //productPart
																			nFile, //normalizedFile
																			original); //layer
									ftdPageInfo.addPage(newPage);
									toReturn.addElement(newPage.getId());
									all.addElement(newPage.getId());
									// normDynamic collects pages without a normalized file, and
									// only these feed the page-delivered automation at the end.
									if (nFile == null)
										normDynamic.add(newPage.getId());
									else
										normStatic.add(newPage.getId());
									logger.trace("Page "+p_pageName+" - "+p_normPageName+" created.");	
									if (task != null) TaskHistoryManager.addHistoryElement(jid, task, "Page", newPage.getId(), false);
				} else {
					// The usage check keeps an existing product part from being replaced by null,
					// since getOrCreateProductPart returns null for usage 0.
					if ((optionalPageIndex<0 || optionalPageIndex==pK.getIncomingPageIndex()) && prodPartUsage != 0) {
						ProductPart ppl = getOrCreateProductPart(jid, prodPartUsage, true);
						pK.setTheProductPart(ppl);
					}
					pK.setTheLayer(original);
					NormalizedFile nFile = (NormalizedFile) normalizedLookup.get(new Integer(p_pageIndex));
					pK.setTheNormalizedFile(nFile);
					pK.setNormalizedPageIndex(p_normPageIndex);
					pK.setNormalizedPageName(p_normPageName);
					pK.setIncomingPageName(p_pageName);
					pK.setVSize(vsize!=null ? vsize.doubleValue() : 0.0);
          pK.setHSize(hsize!=null ? hsize.doubleValue() : 0.0);
					if (task != null) TaskHistoryManager.addHistoryElement(jid,task,"Page",pK.getId(),true);
					all.addElement(pK.getId());
					if (nFile == null)
						normDynamic.add(pK.getId());
					else
						normStatic.add(pK.getId());
					// Removing the matched page from both vectors leaves only unmatched pages for
					// the retirement loops below.
					pKeys.removeElement(pK);
					if (normalizedPKeys.indexOf(pK) >= 0) {
						normalizedPKeys.removeElement(pK);
					}
					pK.setStatus(FastTrackConstants.STATUS_NO_STATUS);
					if (vsize!=null) pK.setVSize(vsize);
					if (hsize!=null) pK.setHSize(hsize);
					LookupMgr.getPageManagerLocal().invalidateRelatedProofs(jid, pK);
					logger.trace("Page "+p_pageName+" - "+p_normPageName+" updated.");	

					// Slot layers of every assignment of an updated page are collected so their
					// delivered separations are recomputed at the end, unless automation takes
					// over.
					for (Iterator ait=pK.getThePageAssignment().iterator(); ait.hasNext();) {
						PageAssignment pa = (PageAssignment) ait.next();
						for (Iterator psit=pa.getThePageSlotLayer().iterator(); psit.hasNext();) {
							dirtyImpoLayers.add((PageSlotLayer)psit.next());
						}
					}

					// The new normalized file needs PDF imposition mode when its type starts with
					// "PDF" in any case, and GRS otherwise. For the first assignment whose
					// imposition, read through its first slot layer, has a known but different
					// mode, the page is detached and the slot layers are kept for outdating.
					// Because of the break, at most one assignment per page is detached.
					if (nFile != null && nFile.getTheFileProxy() != null && ! pK.getThePageAssignment().isEmpty()) {
						String thisNormType = nFile.getTheFileProxy().getFileType();
						int neededMode = (thisNormType!=null && thisNormType.toUpperCase().startsWith("PDF")) ? FastTrackConstants.IMP_MODE_PDF : FastTrackConstants.IMP_MODE_GRS;	
						for (Iterator ait=pK.getThePageAssignment().iterator(); ait.hasNext();) {
							PageAssignment pa = (PageAssignment) ait.next();
							if (pa.getThePageSlotLayer().isEmpty()) continue;
							PageSlotLayer psl1 = (PageSlotLayer)pa.getThePageSlotLayer().iterator().next();
							int i1Mode = psl1.getTheImpositionLayer().getTheImposition().getMode();
							if (i1Mode != FastTrackConstants.IMP_MODE_UNKNOWN && i1Mode!=neededMode) {
								pa.setThePage(null);
								pa.setBlank(false);
								changedAssigns.addAll(pa.getThePageSlotLayer());
								break;
							} //we removed the connection between the page and the assignment which can no longer be used
						}
					}
				}
			}
			// All detached assignments are outdated in one call after the loop.
			if (!changedAssigns.isEmpty()) {
				LookupMgr.getPlateManagerLocal().outdateAssignmentLocal(jid, changedAssigns);
			}

			// Existing incoming pages that were picked but not re-matched are retired: status
			// reset, sizes refreshed, proofs invalidated and slot layers marked dirty. Dropping
			// them from normalizedPKeys keeps the next loop from handling them twice. Unpicked
			// pages are left untouched.
			Object pps[] = pKeys.toArray();
			for (int k=0; k<pps.length; k++) {
        Page pK = (Page)pps[k];
        if (picks.indexOf(new Integer(pK.getIncomingPageIndex())) >= 0) {
					if (normalizedPKeys.indexOf(pps[k]) >= 0) {
						normalizedPKeys.removeElement(pps[k]);
					}
					logger.trace("Page "+pK.getIncomingPageName()+" - "+pK.getNormalizedPageName()+" deleted.");	
					deleted.addElement(pK.getId());
				
					for (Iterator ait=pK.getThePageAssignment().iterator(); ait.hasNext();) {
						PageAssignment pa = (PageAssignment) ait.next();
						for (Iterator psit=pa.getThePageSlotLayer().iterator(); psit.hasNext();) {
							dirtyImpoLayers.add((PageSlotLayer)psit.next());
						}
					}
				
					pK.setStatus(FastTrackConstants.STATUS_NO_STATUS);
					Double vsize = (Double)info.get("Ftd.VSize");
					Double hsize = (Double)info.get("Ftd.HSize");
					if (vsize != null) pK.setVSize(vsize);
					if (hsize != null) pK.setHSize(hsize);
					LookupMgr.getPageManagerLocal().invalidateRelatedProofs(jid, pK);
				}
			}

			// Pages still pointing at one of the normalized files but not re-matched are retired
			// the same way, whether picked or not. Their slot layers are not marked dirty.
			Object npps[] = normalizedPKeys.toArray();
			for (int k=0; k<npps.length; k++) {
				logger.trace("Page "+((Page)npps[k]).getIncomingPageName()+" - "+((Page)npps[k]).getNormalizedPageName()+" deleted.");	
				deleted.addElement(((Page)npps[k]).getId());
				((Page)npps[k]).setStatus(FastTrackConstants.STATUS_NO_STATUS);
				Double vsize = (Double)info.get("Ftd.VSize");
				Double hsize = (Double)info.get("Ftd.HSize");
				if (vsize != null) ((Page)npps[k]).setVSize(vsize);
				if (hsize != null) ((Page)npps[k]).setHSize(hsize);
				LookupMgr.getPageManagerLocal().invalidateRelatedProofs(jid, (Page)npps[k]);
			}

			// Removes every normalized file of the job that has no pages left. Its proxy is
			// deleted when it has no incoming file; otherwise the proxy is only unlinked, so the
			// incoming side survives. An exception ends the whole cleanup and is logged.
			try {
				Object normalizedFilesFound[] = NormalizedFileUtil.getLocalHome().findByJid(jid).toArray();
				for (int f=0; f<normalizedFilesFound.length; f++) {
					NormalizedFile nf2 = (NormalizedFile)normalizedFilesFound[f];
					if (nf2.getThePage().size() == 0) {
						logger.info("removing normalized file"+nf2.getTheFileProxy().getUrl());
						if (nf2.getTheFileProxy().getTheIncomingFile() == null) {
							logger.debug("removing file proxy");
							nf2.getTheFileProxy().remove();
						} else {
							logger.debug("keeping file proxy");
							nf2.getTheFileProxy().setTheNormalizedFile(null);
						}
						nf2.remove();
					}
				}
			}
			catch (Exception e) {
				logger.warn("failed to clean up normalized file with no normalized pages");
			}
			if (incomingFile != null) {
				LookupMgr.getPageAssignerLocal().autoAssignPagesForFileLocal(jid, incomingFile, PageAssigner.autoAssignmentReplaces(new ServerContext(jid)), true, false);
			}
			for (Iterator it2=toPreflight.iterator(); it2.hasNext();) {
				NormalizedFile nf2 = (NormalizedFile) it2.next();
				LookupMgr.getPageManagerLocal().updateInkTableLocal(jid,nf2);
			}
			// With the shortcut allowed, dynamic pages present and page-delivered automation on,
			// the automation is queued for those pages. Otherwise the dirty slot layers are handed
			// to the separation update.
			if (allowShortcut && !normDynamic.isEmpty() && LookupMgr.getAutomatizationManagerLocal().isPageDeliveredAutomationEnabled(jid)) {
        UpdateInfo.addAutomation(jid,FastTrackConstants.AUTO_PAGE_DELIVERED,normDynamic);
			} else {
				LookupMgr.getUseCaseManagerLocal().updateDeliveredSeparationsLocal(jid, dirtyImpoLayers);
			}
			return all;
		}
		// no existing pages for this file: create all picked pages
		Vector toReturn = new Vector();
		Vector normStatic = new Vector();
		Vector normDynamic = new Vector();
		if (incomingFile != null) {
			// Without normalized pages every pick becomes a page, with normalized index -1 and no
			// normalized name. Otherwise only as many picks as there are normalized pages are
			// used: 3 picks and 2 normalized pages create 2 pages.
			for (int k=0; k<(normalizedPickIndices.isEmpty() ? picks.size() : Math.min(picks.size(), normalizedPickIndices.size())); k++) {
				int p_pageIndex = ((Integer)picks.elementAt(k)).intValue();
				int p_normPageIndex = normalizedPickIndices.isEmpty() ? -1 : ((Integer)normalizedPickIndices.elementAt(k)).intValue();
				String p_pageName = (String)pickNames.elementAt(k);
				String p_normPageName = normalizedPickNames.isEmpty() ? null : (String)normalizedPickNames.elementAt(k);
				Double vsize = (Double)info.get("Ftd.VSize");
				Double hsize = (Double)info.get("Ftd.HSize");
				Double topm = (Double)info.get("Ftd.TopMargin");
				Double botm = (Double)info.get("Ftd.BottomMargin");
				Double leftm = (Double)info.get("Ftd.LeftMargin");
				Double rightm = (Double)info.get("Ftd.RightMargin");
				NormalizedFile nFile = (NormalizedFile) normalizedLookup.get(new Integer(p_pageIndex));
				ProductPart ppl = (optionalPageIndex < 0 || optionalPageIndex == p_pageIndex)
						? getOrCreateProductPart(jid, prodPartUsage, true)
						: null;
				Page newPage = PageUtil.getLocalHome().create(
						jid, //jid
						"", //pid
						p_pageName, //incomingPageName
						p_normPageName, //normalizedPageName
						p_pageIndex, //incomingPageIndex
						p_normPageIndex, //normalizedPageIndex
						FastTrackConstants.STATUS_NO_STATUS, //status
						null, //statusComment,
						null, //statusDate,
						null, //statusUserId,
						vsize!=null ? vsize.doubleValue() : 0.0, //vSize,
						hsize!=null ? hsize.doubleValue() : 0.0, //hSize,
						topm!=null ? topm.doubleValue() : 0.0, //topMargin,
						botm!=null ? botm.doubleValue() : 0.0, //bottomMargin,
						leftm!=null ? leftm.doubleValue() : 0.0, //leftMargin,
						rightm!=null ? rightm.doubleValue() : 0.0, //rightMargin,
						null, //taskStatus,
						null, //approvalStatus,
						ppl, //productPart
						nFile, //normalizedFile
						original); //layer
				ftdPageInfo.addPage(newPage);
				toReturn.addElement(newPage.getId());
				if (nFile == null)
					normDynamic.add(newPage.getId());
				else
					normStatic.add(newPage.getId());
				logger.trace("Page "+p_pageName+" - "+p_normPageName+" created.");
				if (task != null) TaskHistoryManager.addHistoryElement(jid, task, "Page", newPage.getId(), false);
			}
			LookupMgr.getPageAssignerLocal().autoAssignPagesForFileLocal(jid, incomingFile, PageAssigner.autoAssignmentReplaces(new ServerContext(jid)), true, false);
		}
		for (Iterator it2=toPreflight.iterator(); it2.hasNext();) {
			NormalizedFile nf2 = (NormalizedFile) it2.next();
			LookupMgr.getPageManagerLocal().updateInkTableLocal(jid,nf2);
		}
		// When the shortcut is allowed and automation is on, a file that produced no pages and no
		// normalized mapping queues file-delivered automation. Pages without a normalized file
		// queue page-delivered automation.
		if (allowShortcut) {
			if (incomingFile != null && toReturn.isEmpty() && normalizedLookup.isEmpty() && LookupMgr.getAutomatizationManagerLocal().isPageDeliveredAutomationEnabled(jid)) {
				UpdateInfo.addAutomation(jid,FastTrackConstants.AUTO_FILE_DELIVERED,incomingFile.getId());
			}
			if (!normDynamic.isEmpty() && LookupMgr.getAutomatizationManagerLocal().isPageDeliveredAutomationEnabled(jid)) {
				UpdateInfo.addAutomation(jid,FastTrackConstants.AUTO_PAGE_DELIVERED,normDynamic);
			}
		}
		return toReturn;
	}

	/**
	 * Builds page info when FTD has none. Each of the nrPages entries takes the numeric pageList
	 * entry at that position, or the previous index plus one once the list runs out. A non-numeric
	 * entry gets the next index and keeps its text as its name. Example: ["3","A","7"] with
	 * nrPages 4 gives indices 3,4,7,8 and names "3","A","7","8". The Synthesized flag tells
	 * createPages that these indices are already page numbers.
	 */
	private static Hashtable getPageInfo(String jid, Vector pageList, int nrPages) {
		logger.trace("    getPageInfo(pagelist="+pageList+", nrPages="+nrPages+")");
		int lastSeen = 0;
		String[] names = new String[nrPages];
		int[] indeces = new int[nrPages];
		for (int i=0; i<indeces.length; i++) {
			try {
				int j = pageList!=null && i<pageList.size() ? Integer.parseInt(pageList.elementAt(i).toString()) : lastSeen + 1;
				indeces[i] = j;
				names[i] = String.valueOf(j);
				lastSeen = j;
				logger.trace("      "+(i+1)+". page has index "+indeces[i]+" and name "+names[i]+"  (a)");
			} catch (NumberFormatException nfe) {
				indeces[i] = ++lastSeen;
				names[i] = pageList.elementAt(i).toString();
				logger.trace("      "+(i+1)+". page has index "+indeces[i]+" and name "+names[i]+"  (b)");
			}
		}
		Hashtable pageInfo = new Hashtable();
		pageInfo.put("Ftd.PageIndex", indeces);
		pageInfo.put("Ftd.PageName", names);
		pageInfo.put("PageManager.Synthesized", Boolean.TRUE);
		return pageInfo;
	}

	/**
	 * If no normalized files were given and FTD reports PDFSC or GRS, the file is appended to
	 * normalizedFiles, which is the caller's vector. With normalized files, the sizes of the first
	 * one replace the FTD sizes. Any exception, including the one a null info causes at info.get,
	 * is swallowed and leaves info as it stood.
	 */
	private static Hashtable getPageInfo(String jid, BG_TURL file, Vector pageList, Vector normalizedFiles, FTDPageInfo ftdPageInfo) throws Exception {
		logger.trace("getPageInfo(file="+file+",pagelist="+pageList+", normalizedFiles="+normalizedFiles+")");
		Hashtable info = null;
		try {
			info = ftdPageInfo.getPageInfo(file);
			if (normalizedFiles.isEmpty()) {
				String type = (String) info.get("Ftd.Type");
				if ("PDFSC".equals(type) || "GRS".equals(type)) {
					logger.debug("Importing "+file+" as normalized (overriding input parameters)");
					normalizedFiles.add(file);
				}
			}
			if (!normalizedFiles.isEmpty()) {
				try {
					Double[] dims = LookupMgr.getFileManagerLocal().askFtdForSize(jid, (BG_TURL)normalizedFiles.firstElement());
					if (dims[0] != null) info.put("Ftd.VSize", dims[0]);
					if (dims[1] != null) info.put("Ftd.HSize", dims[1]);
				} catch (Exception sizeE) {
					//swallow, but log!
					logger.error("Failed to get page sizes for normalized file.");
				}
			}

			logger.trace("  FTD("+file+"): "+info);
		} catch (Exception te) {
			//swallow
		}
		// This fallback runs when FTD gave no info or no pages. It sums the page counts of all
		// normalized files, taking sizes from the first file that reports both. Example: files
		// with 2 and 3 pages give 5 synthesized pages. With no count at all, the pageList size is
		// used. Errors while reading normalized files keep the count reached so far.
		if (info == null ||
				((int[])info.get("Ftd.PageIndex")).length == 0) {
			int nSpreads = 0;
			Double vsize = null;
			Double hsize = null;
			try {
				for (Enumeration a=normalizedFiles.elements(); a.hasMoreElements(); ) {
					BG_TURL ttl = (BG_TURL) a.nextElement();
					Hashtable v = ftdPageInfo.getPageInfo(ttl);
					if (v != null && (vsize == null || hsize == null) && v.containsKey("Ftd.VSize") && v.containsKey("Ftd.HSize")){
						vsize = (Double)v.get("Ftd.VSize");
						hsize = (Double)v.get("Ftd.HSize");
					} 
					logger.trace("  FTD("+ttl+"): "+v);
					int[] pi = v==null ? null : (int[])v.get("Ftd.PageIndex");
					if (pi != null) nSpreads += pi.length;
				}
			} catch (Exception ex) {
				//swallow!!!
			}
			if (nSpreads==0) nSpreads = pageList==null ? 0 : pageList.size();
			info = getPageInfo(jid, pageList, nSpreads);
			if (vsize != null) info.put("Ftd.VSize", vsize);
			if (hsize != null) info.put("Ftd.HSize", hsize);
		}
		logger.trace("  RET: "+info);
		return info;
	}

	/**
	 * Returns the first part of the job's product with this usage, creating one when none exists
	 * and doCreate is true. Usage 0 returns null without loading the product. The product is found
	 * with the job id as its primary key.
	 */
	static ProductPart getOrCreateProductPart (String jid, int usage, boolean doCreate) throws Exception
	{
		ProductPart ret = null;
		if (usage != 0) {
			Product prod = ProductUtil.getLocalHome().findByPrimaryKey(jid);
			for (Iterator it = prod.getTheProductPart().iterator(); it.hasNext() && ret==null; ) {
				ProductPart ppl0 = (ProductPart) it.next();
				if (ppl0.getUsage() == usage) ret = ppl0;
			}
			if (ret == null && doCreate) {
				logger.trace("creating new product part");
				ret = ProductPartUtil.getLocalHome().create(usage,prod);
			}
		}
		return ret;
	}
}
