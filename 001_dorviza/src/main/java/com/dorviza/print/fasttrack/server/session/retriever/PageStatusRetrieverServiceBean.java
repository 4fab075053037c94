/*
 * Session bean that answers read-only queries about one job's incoming files, layers, normalized
 * files and pages, plus the combined processing and approval status of a page. Callers pass a job
 * id (jid) with either entity primary keys or local entity objects. Methods either find the
 * entities through their local homes and hand them to PageLib with a ServerContext built from jid,
 * or walk the entity relationships themselves to collect ids. Status methods merge a page's stored
 * status, task-history results, proof file set status and page slot layer status through
 * MultipleStatus. Every public method catches any exception and throws the result of
 * FastTrackException.rollbackAndCreateException, using the session context the container sets
 * through setSessionContext.
 */
package com.dorviza.print.fasttrack.server.session.retriever;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.server.entity.FileProxy;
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
import com.dorviza.print.fasttrack.server.entity.ProofFileSet;
import com.dorviza.print.fasttrack.server.entity.ProofPage;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.interfaces.MultipleStatus;
import com.dorviza.print.fasttrack.server.interfaces.SingleStatus;
import com.dorviza.print.fasttrack.server.interfaces.Status;
import com.dorviza.print.fasttrack.server.jboss.CMR;
import com.dorviza.print.fasttrack.server.jobmodel.ServerContext;
import com.dorviza.print.fasttrack.server.lib.PageLib;

import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.ejb.FinderException;
import javax.ejb.SessionContext;

import org.jboss.logging.Logger;

/** The pageStatusRetriever service.
  */
public class PageStatusRetrieverServiceBean implements javax.ejb.SessionBean {
	/** The logger. */
	protected Logger logger = Logger.getLogger(PageStatusRetrieverService.class.getName());
	/** The session context. */
	protected SessionContext iSessionContext = null;

	/** Returns a table with global information. */
	public Hashtable getAllPagesInfoLocal(String jid, IncomingFile af) throws FastTrackException {
		// Works on an entity the caller already holds, so no finder runs here; the String-id
		// overload resolves the id and then calls this method.
		try {
			// A new ServerContext is built from jid on every call; the bean keeps no job state
			// between calls.
			return PageLib.getAllPagesInfo(new ServerContext(jid), af);
		} catch (Exception e) {
			// Any exception, checked or unchecked, is handed to rollbackAndCreateException
			// together with the session context, and the returned exception is thrown. The same
			// pattern closes every public method below.
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve global info.", e, getSessionContext());
		}
	}

	/** Returns a table with global information. */
	public Hashtable getAllPagesInfo(String jid, String afId) throws FastTrackException {
		try {
			// findByPrimaryKey fails with a FinderException for an unknown id, which lands in the
			// catch below. A FastTrackException thrown by the local method is also an Exception,
			// so it is caught here and goes through rollbackAndCreateException a second time.
			return getAllPagesInfoLocal(jid, IncomingFileUtil.getLocalHome().findByPrimaryKey(afId));
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve global info.", e, getSessionContext());
		}
	}

	/** Returns a table with global information. */
	public Hashtable getAllPagesInfo(String jid) throws FastTrackException {
		try {
			// Job-wide variant. No incoming file narrows the query, so PageLib works from the
			// ServerContext alone.
			return PageLib.getAllPagesInfo(new ServerContext(jid));
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve global info.", e, getSessionContext());
		}
	}

	/** Returns a collection of incoming file ids. */
	public Collection getIncomingFiles(String jid) throws FastTrackException {
		try {
			// Only ids are collected, not entity objects. The order is whatever the finder's
			// collection yields, and a job with no incoming files gives an empty Vector.
			Vector afIds = new Vector();
			for (Iterator i = IncomingFileUtil.getLocalHome().findByJid(jid).iterator(); i.hasNext();) {
				IncomingFile af = (IncomingFile) i.next();
				afIds.addElement(af.getId());
			}
			return afIds;
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve incoming files.", e, getSessionContext());
		}
	}

	/** Returns a collection of layer ids. */
	public Collection getLayers(String jid, String afId) throws FastTrackException {
		try {
			// An unknown afId raises a FinderException here and is reported as a layer failure.
			IncomingFile af = IncomingFileUtil.getLocalHome().findByPrimaryKey(afId);
			Vector lIds = new Vector();
			// The result holds one id per layer related to the incoming file, in relationship
			// iteration order.
			for (Iterator i = af.getTheLayer().iterator(); i.hasNext();) {
				Layer l = (Layer) i.next();
				lIds.addElement(l.getId());
			}
			return lIds;
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve layers.", e, getSessionContext());
		}
	}

	/** Returns a collection of normalized file ids. */
	public Collection getNormalizedFiles(String jid) throws FastTrackException {
		try {
			Vector nfIds = new Vector();
			// Same id-collecting pattern as getIncomingFiles, but it uses the normalized-file
			// finder.
			for (Iterator i = NormalizedFileUtil.getLocalHome().findByJid(jid).iterator(); i.hasNext();) {
				NormalizedFile nf = (NormalizedFile) i.next();
				nfIds.addElement(nf.getId());
			}
			return nfIds;
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve normalized files.", e, getSessionContext());
		}
	}

	/** Returns a table with incoming file information. */
	public Hashtable getIncomingFileInfoLocal(String jid, IncomingFile af) throws FastTrackException {
		try {
			// PageLib receives the resolved entity itself, not its id.
			return PageLib.getIncomingFileInfo(new ServerContext(jid), af);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve incoming file info.", e, getSessionContext());
		}
	}
	
	/** Returns a table with incoming file information. */
	public Hashtable getIncomingFileInfo(String jid, String afId) throws FastTrackException {
		try {
			// Resolves afId and delegates, so an unknown id and a PageLib failure both end in the
			// same message.
			return getIncomingFileInfoLocal(jid, IncomingFileUtil.getLocalHome().findByPrimaryKey(afId));
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve incoming file info.", e, getSessionContext());
		}
	}
	
	/** Returns the id of the first page for an incoming file. */
	public String getFirstPageForIncomingFile(String jid, String afId) throws FastTrackException {
		try {
			IncomingFile af = IncomingFileUtil.getLocalHome().findByPrimaryKey(afId);
			// PageLib decides which page counts as first. A null page is passed on as a null id,
			// not as an error.
			Page p = PageLib.getFirstPageForIncomingFile(new ServerContext(jid), af);
			return p == null ? null : p.getId();
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve first page for an incoming file.", e, getSessionContext());
		}
	}
	
	/** Returns the number of pages for an incoming file. */
	public Integer getNrPagesForIncomingFile(String jid, String afId) throws FastTrackException {
		try {
			IncomingFile af = IncomingFileUtil.getLocalHome().findByPrimaryKey(afId);
			// Guard for a null entity; the result is then 0 pages.
			if (af == null) return new Integer(0);
			Layer defaultLayer = null;
			// Scans every layer and keeps the last one whose type is LAYER_TYPE_DEFAULT. With two
			// default layers, the later one in iteration order is counted.
			for (Iterator i = af.getTheLayer().iterator(); i.hasNext(); ) {
				Layer layer = (Layer) i.next();
				// Type 0 is the default layer.
				if (layer.getType() == FastTrackConstants.LAYER_TYPE_DEFAULT) {
					defaultLayer = layer;
				}
			}
			// An incoming file without a default layer reports 0 pages instead of failing.
			if (defaultLayer == null) return new Integer(0);
			// The count is the size of the default layer's page relationship only. Pages in other
			// layers, such as a master layer, are not added.
			return new Integer(defaultLayer.getThePage().size());
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve number of pages for an incoming file.", e, getSessionContext());
		}
	}
	
	/** Returns a table with normalized file information. */
	public Hashtable getNormalizedFileInfoLocal(String jid, NormalizedFile nf) throws FastTrackException {
		try {
			// Delegates with the normalized file entity. The String-id overload below resolves the
			// id first.
			return PageLib.getNormalizedFileInfo(new ServerContext(jid), nf);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve normalized file info.", e, getSessionContext());
		}
	}
	
	/** Returns a table with normalized file information. */
	public Hashtable getNormalizedFileInfo(String jid, String nfId) throws FastTrackException {
		try {
			// An unknown nfId fails in findByPrimaryKey and is reported with the same message as a
			// PageLib failure.
			return getNormalizedFileInfoLocal(jid, NormalizedFileUtil.getLocalHome().findByPrimaryKey(nfId));
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve normalized file info.", e, getSessionContext());
		}
	}

	/** Returns a table with layer information. */
	public Hashtable getLayerInfoLocal(String jid, Layer l, boolean advanced) throws FastTrackException {
		try {
			// The advanced flag is passed unchanged to PageLib, which decides how much detail the
			// table holds.
			return PageLib.getLayerInfo(new ServerContext(jid), l, advanced);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve layer info.", e, getSessionContext());
		}
	}
	
	/** Returns a table with layer information. */
	public Hashtable getLayerInfo(String jid, String lId, boolean advanced) throws FastTrackException {
		try {
			// Resolves lId through the layer home and delegates to the local variant.
			return getLayerInfoLocal(jid, LayerUtil.getLocalHome().findByPrimaryKey(lId), advanced);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve layer info.", e, getSessionContext());
		}
	}

	/** Returns the file name of the underlying file proxy. */
	public String getFileName(String jid, String afId) throws FastTrackException {
		try {
			// The id may belong to an incoming file or to a normalized file, because getUrl tries
			// both. The name comes from BG_TURL.FileName on the returned URL.
			return getUrl(jid, afId).FileName();
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve file name.", e, getSessionContext());
		}
	}
	
	/** Returns the url of the underlying file proxy. */
	public BG_TURL getUrl(String jid, String afId) throws FastTrackException {
		try {
			// Only the id is logged, at debug level.
			logger.debug("getUrl(" + afId + ")");
			FileProxy fp = null;
			// Tries the id as an incoming file first.
			try {
				IncomingFile af = IncomingFileUtil.getLocalHome().findByPrimaryKey(afId);
				fp = af.getTheFileProxy();
			} catch (FinderException e) {
				NormalizedFile nf = NormalizedFileUtil.getLocalHome().findByPrimaryKey(afId);
				fp = nf.getTheFileProxy();
			}
			// An entity without a file proxy yields null. Otherwise the stored URL string is
			// wrapped in a BG_TURL.
			return fp == null ? null : new BG_TURL(fp.getUrl());
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve url for file " + afId + ".", e, getSessionContext());
		}
	}
	
	/** Returns the simple status of the page. */
	public Status getPageSimpleStatusLocal(String jid, Page p, Date[] beginDates) throws FastTrackException {
		try {
			// Keeps the page's stored status only when it is not STATUS_NO_STATUS and either no
			// beginDates were given or beginDates[1] compares below the status date. Otherwise it
			// starts from an empty MultipleStatus. A non-null beginDates array must therefore have
			// at least two elements.
			Status sts =
				p.getStatus() != FastTrackConstants.STATUS_NO_STATUS &&
				(beginDates == null || MultipleStatus.compareDates(beginDates[1], p.getStatusDate()) < 0)
				? new MultipleStatus(p.getStatus(), p.getStatusDate(), p.getStatusComment(), p.getStatusUserId())
				: new MultipleStatus();
			/* If page is not fit for processing, send missing graphics file (status 51). */
			if (p.getTheNormalizedFile() == null || p.getTheNormalizedFile().getTheFileProxy() == null || !p.getTheNormalizedFile().getTheFileProxy().getAvailable())
				sts = new MultipleStatus(FastTrackConstants.STATUS_FILE_MISSING);

			// Get latest execution status.
			beginDates = MultipleStatus.max(beginDates, ((MultipleStatus) sts).getDates());
			// Folds in the status that the task history manager computes for this page id since
			// the merged begin dates.
			sts = MultipleStatus.max(sts, LookupMgr.getTaskHistoryManagerLocal().
					computeStatusOnPage(jid, p.getId(), beginDates));

			// Get recursive proof status.
			for (Iterator i = CMR.RWCopy(p.getTheProofPage()).iterator(); i.hasNext();) {
				ProofPage pp = (ProofPage) i.next();
			
				// Each iteration widens sts. An empty proof page relationship leaves the page and
				// task-history status as the result.
				sts = MultipleStatus.maxx(sts, LookupMgr.getProofStatusRetrieverLocal().
						getProofFileSetStatusLocal(jid, pp.getTheProofFileSet(), beginDates));
			}
			return sts;
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve page status for page " + p.getId() + ".", e, getSessionContext());
		}
	}

	/**
	 * Returns the status of the page including its page slot layers, and updates the cached status.
	 */
	public Status getPageStatusLocal(String jid, Page p) throws FastTrackException {
		try {
			// Null beginDates means the page's stored status is kept whatever its date, as long as
			// it is not STATUS_NO_STATUS.
			Status sts = getPageSimpleStatusLocal(jid, p, null);
			Date[] beginDates = null;

			// Begin dates for the slot-layer queries come from the page's own stored status. They
			// stay null when the page has none, so each slot layer is then judged without a date
			// bound.
			if (p.getStatus() != FastTrackConstants.STATUS_NO_STATUS) {
				beginDates = new MultipleStatus(p.getStatus(), p.getStatusDate(), p.getStatusComment()).getDates();
			}
			// Walks every page assignment and every page slot layer under it, folding each slot
			// layer's simple status into sts with maxx.
			for (Iterator i = p.getThePageAssignment().iterator(); i.hasNext();) {
				PageAssignment pa = (PageAssignment) i.next();
				for (Iterator j = pa.getThePageSlotLayer().iterator(); j.hasNext();) {
					PageSlotLayer psl = (PageSlotLayer) j.next();
					sts = MultipleStatus.maxx(sts, LookupMgr.getPagelistStatusRetrieverLocal().
							getPageSlotLayerSimpleStatusLocal(jid, psl, beginDates));
				}
			}
			// setCachedStatus returns a boolean array. Only when its first element is true is the
			// page pushed through the page manager, so a write-back happens only when that flag is
			// set.
			if (PagelistStatusRetrieverServiceBean.setCachedStatus(jid, p, sts)[0])
				LookupMgr.getPageManagerLocal().pushCacheStatusLocal(jid, p);
			return sts;
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve page status for page " + p.getId() + ".", e, getSessionContext());
		}
	}

	/** Returns the id's of the pages of the layer, incoming file or normalized file. */
	public Collection getPages(String jid, String id) throws FastTrackException {
		// The id is tried as a layer, then as an incoming file, then as a normalized file. The
		// first kind that matches decides which pages are returned.
		try {
			logger.debug("getPages(" + id + ")");
			Collection ids = new Vector();
			try {
				Layer l = LayerUtil.getLocalHome().findByPrimaryKey(id);
				// jid is replaced by the entity's own jid. Later failures are then reported under
				// the job the entity belongs to, not the jid the caller passed.
				jid = l.getJid();
				for (Iterator i = l.getThePage().iterator(); i.hasNext();) {
					Page p = (Page) i.next();
					ids.add(p.getId());
				}
			} catch (FinderException e) {
				try {
					// For an incoming file, pages from all of its layers are collected one layer
					// after another.
					IncomingFile af = IncomingFileUtil.getLocalHome().findByPrimaryKey(id);
					jid = af.getJid();
					for (Iterator i = af.getTheLayer().iterator(); i.hasNext();) {
						for (Iterator j = ((Layer) i.next()).getThePage().iterator(); j.hasNext();) {
							Page p = (Page) j.next();
							ids.add(p.getId());
						}
					}
				} catch (FinderException e3) {
					// If this last lookup also fails, its FinderException reaches the outer catch.
					// The message does not say which kind of id was tried.
					NormalizedFile nf = NormalizedFileUtil.getLocalHome().findByPrimaryKey(id);
					jid = nf.getJid();
					for (Iterator i = nf.getThePage().iterator(); i.hasNext();) {
						Page p = (Page) i.next();
						ids.add(p.getId());
					}
				}
			}
			return ids;
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve pages.", e, getSessionContext());
		}
	}
	
	/** Returns the proper status of the page. */
	public Status getProperStatus(String jid, String pId) throws FastTrackException {
		try {
			// Resolves pId and lets PageLib compute the status. An unknown page id fails in the
			// finder.
			return PageLib.getProperStatus(new ServerContext(jid), PageUtil.getLocalHome().findByPrimaryKey(pId));
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve proper page status.", e, getSessionContext());
		}
	}
	
	/** Returns a table with page information. */
	public Hashtable getPageInfoLocal(String jid, Page p, boolean advanced, boolean includeDetails,
			boolean calculateProperStatus) throws FastTrackException {
		try {
			// The three flags pass unchanged to PageLib. This message omits the page id, unlike
			// the String overload below.
			return PageLib.getPageInfo(new ServerContext(jid), p, advanced, includeDetails, calculateProperStatus);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve page info for page", e, getSessionContext());
		}
	}
	
	/** Returns a table with page information. */
	public Hashtable getPageInfo(String jid, String pId, boolean advanced, boolean includeDetails,
			boolean calculateProperStatus) throws FastTrackException {
		try {
			// Resolves pId, then delegates to the local variant with the same flags.
			return getPageInfoLocal(jid, PageUtil.getLocalHome().findByPrimaryKey(pId), advanced, 
					includeDetails, calculateProperStatus);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve page info for page " + pId + ".", e, getSessionContext());
		}
	}

	/** Get layer name. */
	public String getLayerName(String jid, String lId) throws FastTrackException {
		try {
			Layer l = LayerUtil.getLocalHome().findByPrimaryKey(lId);
			// Null guard for the found layer; a missing id already fails inside findByPrimaryKey.
			return l == null ? null : l.getName();
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve layer name", e, getSessionContext());
		}
	}

	/** Get layer type. */
	public int getLayerType(String jid, String lId) throws FastTrackException {
		try {
			Layer l = LayerUtil.getLocalHome().findByPrimaryKey(lId);
			// Falls back to 0 when the found layer is null. Otherwise it returns the stored layer
			// type.
			return l == null ? 0 : l.getType();
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve layer type", e, getSessionContext());
		}
	}
	
	/** Get layer of page. */
	public String getLayer(String jid, String pId) throws FastTrackException {
		try {
			// Chained navigation. A page without a layer raises an exception that is reported as
			// "Unable to retrieve layer".
			return PageUtil.getLocalHome().findByPrimaryKey(pId).getTheLayer().getId();
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve layer", e, getSessionContext());
		}
	}

	/** Get normalized file of page. */
	public String getNormalizedFile(String jid, String pId) throws FastTrackException {
		try {
			Page p = PageUtil.getLocalHome().findByPrimaryKey(pId);
			// Returns null for a page not linked to a normalized file.
			return p.getTheNormalizedFile() == null ? null : p.getTheNormalizedFile().getId();
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve normalized file", e, getSessionContext());
		}
	}

	/** Get incoming page name of page. */
	public String getIncomingPageName(String jid, String pId) throws FastTrackException {
		try {
			Page p = PageUtil.getLocalHome().findByPrimaryKey(pId);
			// Returns the stored incoming page name as is, which may be null.
			return p.getIncomingPageName();
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve page", e, getSessionContext());
		}
	}

	/** Get normalized page name of page. */
	public String getNormalizedPageName(String jid, String pId) throws FastTrackException {
		try {
			Page p = PageUtil.getLocalHome().findByPrimaryKey(pId);
			// Returns the stored normalized page name as is.
			return p.getNormalizedPageName();
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve page", e, getSessionContext());
		}
	}
	
	/** Get incoming file of layer. */
	public String getIncomingFile(String jid, String lId) throws FastTrackException {
		try {
			// Navigates layer to its incoming file. A layer without one fails inside the try and
			// is reported.
			return LayerUtil.getLocalHome().findByPrimaryKey(lId).getTheIncomingFile().getId();
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve incoming file", e, getSessionContext());
		}
	}

	/** Get master of normalized file. */
	public String getMasterNormalizedFile(String jid, String nfId) throws FastTrackException {
		try {
			NormalizedFile nf = NormalizedFileUtil.getLocalHome().findByPrimaryKey(nfId);
			// A normalized file linked to no page has no master and yields null.
			if (nf.getThePage().isEmpty()) return null;
			// Find an arbitrary page the file links to.
			Page p = (Page) nf.getThePage().iterator().next();
			if (p == null) return null;
			// Retrieve that page's layer and incoming file.
			Layer l = p.getTheLayer();
			if (l == null) return null;
			// Type 1 is the master layer.
			if (l.getType() == FastTrackConstants.LAYER_TYPE_MASTER) return nfId;
			IncomingFile af = l.getTheIncomingFile();
			if (af == null) return null;
			// Find corresponding page in the master layer.
			for (Iterator i = af.getTheLayer().iterator(); i.hasNext(); ) {
				l = (Layer) i.next();
				if (l.getType() == FastTrackConstants.LAYER_TYPE_MASTER) {
					for (Iterator j = l.getThePage().iterator(); j.hasNext(); ) {
						Page mp = (Page) j.next();
						// The first matching page in iteration order wins. Without a match in any
						// master layer, the method ends with null.
						if (mp.getIncomingPageIndex() == p.getIncomingPageIndex()) return mp.getTheNormalizedFile().getId();
					}
				}
			}
			return null;
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve master file.", e, getSessionContext());
		}
	}

	/** Get default of normalized file. */
	public String getDefaultNormalizedFile(String jid, String nfId) throws FastTrackException {
		try {
			// Mirror of getMasterNormalizedFile that targets LAYER_TYPE_DEFAULT instead of
			// LAYER_TYPE_MASTER. An empty page relationship yields null.
			NormalizedFile nf = NormalizedFileUtil.getLocalHome().findByPrimaryKey(nfId);
			if (nf.getThePage().isEmpty()) return null;
			// Find an arbitrary page the file links to.
			Page p = (Page) nf.getThePage().iterator().next();
			if (p == null) return null;
			// Retrieve that page's layer and incoming file.
			Layer l = p.getTheLayer();
			if (l == null) return null;
			// Type 0 is the default layer.
			if (l.getType() == FastTrackConstants.LAYER_TYPE_DEFAULT) return nfId;
			IncomingFile af = l.getTheIncomingFile();
			if (af == null) return null;
			// Find corresponding page in the default layer.
			for (Iterator i = af.getTheLayer().iterator(); i.hasNext(); ) {
				l = (Layer) i.next();
				if (l.getType() == FastTrackConstants.LAYER_TYPE_DEFAULT) {
					for (Iterator j = l.getThePage().iterator(); j.hasNext(); ) {
						Page mp = (Page) j.next();
						if (mp.getIncomingPageIndex() == p.getIncomingPageIndex()) return mp.getTheNormalizedFile().getId();
					}
				}
			}
			return null;
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve default file.", e, getSessionContext());
		}
	}
	
	/** Maps the approval status of a proof page to an approval code. */
	private int proofPage2approvalStatus(String jid, ProofPage pp) throws Exception {
		// Starts from the proof file set's stored status, or an empty status when it has none.
		// Throws raw exceptions, so the public caller supplies the wrapping.
		Status sts = pp.getTheProofFileSet().getStatus() != FastTrackConstants.STATUS_NO_STATUS
			? new MultipleStatus(pp.getTheProofFileSet().getStatus(), pp.getTheProofFileSet().getStatusDate(), pp.getTheProofFileSet().getStatusComment(), pp.getTheProofFileSet().getStatusUserId())
			: new MultipleStatus();
		// Get latest execution status.
		sts = MultipleStatus.max(sts, new MultipleStatus(
				LookupMgr.getTaskHistoryManagerLocal().getWorstExecutionStatus(jid, 
				"Approval", pp.getId(), sts.getDate())));
		// Without an approval component, the proof page counts as having no proof.
		if (sts.getStatus(Status.TYPE_APPROVAL) == null)
			return FastTrackConstants.APPROVAL_STATUS_NO_PROOF;
		// Maps the four approval statuses to their approval codes one to one. Any other approval
		// value also falls back to APPROVAL_STATUS_NO_PROOF.
		switch (sts.getStatus(Status.TYPE_APPROVAL).getStatus()) {
		case FastTrackConstants.STATUS_APPROVAL_OK:
			return FastTrackConstants.APPROVAL_STATUS_CONTENT_OK;
		case FastTrackConstants.STATUS_APPROVAL_WARNING:
			return FastTrackConstants.APPROVAL_STATUS_CONTENT_WARNING;
		case FastTrackConstants.STATUS_APPROVAL_ERROR:
			return FastTrackConstants.APPROVAL_STATUS_CONTENT_ERROR;
		case FastTrackConstants.STATUS_APPROVAL_RUNNING:
			return FastTrackConstants.APPROVAL_STATUS_CONTENT_RUNNING;
		default:
			return FastTrackConstants.APPROVAL_STATUS_NO_PROOF;
		}
	}
	
	/** Maps the approval status of a page to an approval code. */
	private int page2approvalStatus(String jid, Page p) throws Exception {
		// Reports a missing page only when a normalized file exists but its proxy is absent or
		// unavailable. A page with no normalized file at all goes on to the status checks, unlike
		// getPageSimpleStatusLocal, which treats that as a missing file.
		if (p.getTheNormalizedFile() != null && (p.getTheNormalizedFile().getTheFileProxy() == null || !p.getTheNormalizedFile().getTheFileProxy().getAvailable())) 
			return FastTrackConstants.APPROVAL_STATUS_PAGE_MISSING;

		// Same stored-status-plus-task-history merge as proofPage2approvalStatus, but keyed on the
		// page id.
		Status sts = 
			p.getStatus() != FastTrackConstants.STATUS_NO_STATUS
			? new MultipleStatus(p.getStatus(), p.getStatusDate(), p.getStatusComment(), p.getStatusUserId())
			: new MultipleStatus();
		// Get latest execution status.
		sts = MultipleStatus.max(sts, new MultipleStatus(
				LookupMgr.getTaskHistoryManagerLocal().getWorstExecutionStatus(jid, 
						"Approval", p.getId(), sts.getDate())));
		if (sts.getStatus(Status.TYPE_APPROVAL) == null)
			return FastTrackConstants.APPROVAL_STATUS_NO_PROOF;
		// Same mapping as for proof pages, so page codes and proof codes can be compared directly.
		switch (sts.getStatus(Status.TYPE_APPROVAL).getStatus()) {
		case FastTrackConstants.STATUS_APPROVAL_OK:
			return FastTrackConstants.APPROVAL_STATUS_CONTENT_OK;
		case FastTrackConstants.STATUS_APPROVAL_WARNING:
			return FastTrackConstants.APPROVAL_STATUS_CONTENT_WARNING;
		case FastTrackConstants.STATUS_APPROVAL_ERROR:
			return FastTrackConstants.APPROVAL_STATUS_CONTENT_ERROR;
		case FastTrackConstants.STATUS_APPROVAL_RUNNING:
			return FastTrackConstants.APPROVAL_STATUS_CONTENT_RUNNING;
		default:
			return FastTrackConstants.APPROVAL_STATUS_NO_PROOF;
		}
	}
	
	/** Returns the highest approval code of the page and of its proof pages. */
	public int checkApproval(String jid, String pId) throws FastTrackException {
		// An unknown pId fails in the finder and is reported with the page id.
		try {
			Page p = PageUtil.getLocalHome().findByPrimaryKey(pId);
			// The page's own code is the starting value.
			int sts = page2approvalStatus(jid, p);
			// Each directly linked proof page can raise the result. Math.max keeps the numerically
			// largest code, so the numeric values of the APPROVAL_STATUS constants decide which
			// outcome wins.
			for (Iterator i = p.getTheProofPage().iterator(); i.hasNext(); ) {
				ProofPage pp = (ProofPage) i.next();
				sts = Math.max(sts, proofPage2approvalStatus(jid, pp));
			}
			// Proof pages reached through page assignments and their page slot layers are folded
			// into the same maximum.
			for (Iterator i = p.getThePageAssignment().iterator(); i.hasNext(); ) {
				PageAssignment pa = (PageAssignment) i.next();
				for (Iterator j = pa.getThePageSlotLayer().iterator(); j.hasNext(); ) {
					PageSlotLayer psl = (PageSlotLayer) j.next();
					for (Iterator k = psl.getTheProofPage().iterator(); k.hasNext(); ) {
						ProofPage pp = (ProofPage) k.next();
						sts = Math.max(sts, proofPage2approvalStatus(jid, pp));
					}
				}
			}
			return sts;
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to check approval for page " + pId + ".", e, getSessionContext());
		}
	}
	
	/** Get page given a Pid. */
	public String getPageFromPid(String jid, String pId) throws FastTrackException {
		try {
			// Returns the first page the finder yields for this jid and pid, or null when none
			// matches.
			Collection ps = PageUtil.getLocalHome().findByJidPid(jid, pId);
			return ps.isEmpty() ? null : ((Page) ps.iterator().next()).getId();
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to locate a page.", e, getSessionContext());
		}
	}

	/** Get incoming file given a Pid. */
	public String getIncomingFileFromPid(String jid, String afId) throws FastTrackException {
		try {
			// The afId parameter is passed to findByJidPid as the pid. Only the first incoming
			// file found is returned.
			Collection afs = IncomingFileUtil.getLocalHome().findByJidPid(jid, afId);
			return afs.isEmpty() ? null : ((IncomingFile) afs.iterator().next()).getId();
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to locate a incoming file.", e, getSessionContext());
		}
	}

	/**
	 * Is the page ready?
	 */
	public boolean isPageReadyLocal(String jid, Page p) throws FastTrackException {
		try {
			// Starts from the page's own stored status as a single status, with its date, comment
			// and user id.
			SingleStatus sts = new SingleStatus(p.getStatus(), p.getStatusDate(), p.getStatusComment(), p.getStatusUserId());

			for (Iterator i = p.getTheProofPage().iterator(); i.hasNext(); ) {
				// Each proof page contributes its proof file set. A set's status is merged only
				// when it has a status and compareDates(page date, set date) is greater than 0.
				ProofFileSet pfs = ((ProofPage) i.next()).getTheProofFileSet();
				if (pfs.getStatus() != FastTrackConstants.STATUS_NO_STATUS && MultipleStatus.compareDates(p.getStatusDate(), pfs.getStatusDate()) > 0)
					sts = SingleStatus.maxApproval(sts, new SingleStatus(pfs.getStatus(), pfs.getStatusDate(), pfs.getStatusComment(), pfs.getStatusUserId()));
				// The same set status is also merged when the task history holds any "Approval"
				// execution for the set id since the page's status date. Both conditions can merge
				// it within one iteration.
				if (LookupMgr.getTaskHistoryManagerLocal().getWorstExecutionStatus(jid, "Approval", pfs.getId(), p.getStatusDate()) != null)
					sts = SingleStatus.maxApproval(sts, new SingleStatus(pfs.getStatus(), pfs.getStatusDate(), pfs.getStatusComment(), pfs.getStatusUserId()));
			}
			
			// The page is ready only when the merged status is STATUS_APPROVAL_OK or
			// STATUS_APPROVAL_WARNING. Any other value, including no status, gives false.
			return sts.getStatus() == FastTrackConstants.STATUS_APPROVAL_OK || sts.getStatus() == FastTrackConstants.STATUS_APPROVAL_WARNING;
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to compute page ready info.", e, getSessionContext());
		}
	}
	
	/** {@inheritDoc} */
	public void ejbCreate() throws javax.ejb.CreateException {}
	/** {@inheritDoc} */
	public void ejbPostCreate() throws javax.ejb.CreateException {}
	/** {@inheritDoc} */
	public void ejbRemove() {}
	/** {@inheritDoc} */
	public void ejbPassivate() {}
	/** {@inheritDoc} */
	public void ejbActivate() {}
	
	/** {@inheritDoc} */
	public void setSessionContext(SessionContext sessionContext) {
		// The container supplies this context. Every catch block reads it back through
		// getSessionContext.
		iSessionContext = sessionContext;
	}
	
	/** Gets the session context. */
	protected SessionContext getSessionContext() { return iSessionContext; }
}
