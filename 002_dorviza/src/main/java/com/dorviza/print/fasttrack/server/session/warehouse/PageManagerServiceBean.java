/*
 * Implements a session bean for pages, inks and layers. It asks the file server, reached through
 * the configuration service, for the ink, used-ink and page data of files, and uses the replies to
 * rebuild the ink tables of a normalized file and its pages. It also removes layers together with
 * their pages, creates pages by delegating to PageManager with a new FTDPageInfo for each call,
 * converts between page lists, page numbers and page ranges, and updates page status. The two
 * service references are filled in ejbCreate, and the session context comes from
 * setSessionContext. Both must be set before the query or status methods run, because most
 * failures go through FastTrackException.rollbackAndCreateException with that context. The ink
 * path runs updateInkTable, then updateInkTableLocal, then askFtdForInkInfo, then
 * updateNormalizedInksDo, and finally the plate and use-case managers are notified.
 */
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
 * Container-managed session bean; its only per-instance state is the two service references and
 * the session context, all of which stay null until the container calls ejbCreate and
 * setSessionContext.
 */
public class PageManagerServiceBean implements SessionBean {

    
    /**
     * The logger is registered under the PageManagerService class name rather than this bean's own
     * class, so its output appears in that logging category.
     */
    protected Logger                      logger              = Logger.getLogger(PageManagerService.class.getName());

    /**
     * Supplies the file server proxy used by every FTD query in this bean (ink, used-ink, page and
     * type queries); it is null until ejbCreate succeeds.
     */
    private ConfigurationServiceMBean     iConfiguration      = null;

    public static int                     F_RSP               = 0x200;

    /**
     * Asked for fresh status after updateStatus changes pages and for every slot layer in
     * pushCacheStatusLocal.
     */
    private StatusRetrieverServiceMBean   iStatusRetriever    = null;

    /**
     * Set by the container through setSessionContext and handed to rollbackAndCreateException so a
     * failure can roll back the current transaction.
     */
    protected SessionContext              iSessionContext     = null;

    public PageManagerServiceBean() {
    }

    /** Gets an Integer value from a Hashtable reply to a Query() with a default value */
    private static int getIntFromQuery(Hashtable p_ht, String p_key, int p_default) {
        // The library integer wrappers are tested before the generic Number case, and a missing
        // key gives null, which fails every instanceof test. For example, a BG_TUInt32 holding 12
        // returns 12, while the String "12" or an absent key returns p_default.
        Object t_obj = p_ht.get(p_key);
        if (t_obj instanceof BG_TUInt32) {
            return ((BG_TUInt32) t_obj).intValue();
        } else if (t_obj instanceof BG_TUInt16) {
            return ((BG_TUInt16) t_obj).intValue();
        } else if (t_obj instanceof Integer) {
            return ((Integer) t_obj).intValue();
        } else if (t_obj instanceof Number) {
            return ((Number) t_obj).intValue();
        } else {
            return p_default;
        }
    }

    /**
     * Asks the file server for "Inks" and "PageRanges" together, each mapped to the BG_TAnyNull
     * placeholder, and returns the reply unchanged. p_sessionId takes no part in the query. Any
     * exception is logged as a warning and null is returned, so callers must handle null;
     * updateInkTableLocal treats null as nothing to update.
     */
    public Hashtable askFtdForInkInfo(String p_sessionId, BG_TURL p_url) {
        try {
            // The capacity of 1 is only an initial size; the Hashtable grows to hold both
            // requested keys.
            Hashtable t_queriedData = new Hashtable(1);
            BG_TAnyNull t_anyNull = BG_TAnyNull.sInstance;
            t_queriedData.put("Inks", t_anyNull);
            t_queriedData.put("PageRanges", t_anyNull);

            return iConfiguration.getFileServer().Query(p_url, t_queriedData);
        } catch (Exception e) {
            logger.warn("Unable to retrieve inks from file '" + p_url + "', reason: " + e.getMessage());
            return null;
        }
    }

    /**
     * Requests "UsedInks" with the null placeholder and "UsedInksPages" with an empty Vector.
     * updateNormalizedUsedInksDo reads the reply's "UsedInks" as one Vector of ink names per
     * normalized page index. Failures are logged and turned into a null return, just as for the
     * ink query.
     */
    public Hashtable askFtdForUsedInkInfo(String p_sessionId, BG_TURL p_url) {
        try {
            Hashtable t_queriedData = new Hashtable(1);
            BG_TAnyNull t_anyNull = BG_TAnyNull.sInstance;
            t_queriedData.put("UsedInks", t_anyNull);
            t_queriedData.put("UsedInksPages", new Vector());

            return iConfiguration.getFileServer().Query(p_url, t_queriedData);
        } catch (Exception e) {
            logger.warn("Unable to retrieve inks from file '" + p_url + "', reason: " + e.getMessage());
            return null;
        }
    }

    /**
     * Variant without a session id that requests only "Inks", so the reply carries no page ranges
     * and cannot drive updateNormalizedInksDo's per-page distribution.
     */
    public Hashtable askFtdForInkInfo(BG_TURL p_url) {
        try {
            Hashtable t_queriedData = new Hashtable(1);
            BG_TAnyNull t_anyNull = BG_TAnyNull.sInstance;
            t_queriedData.put("Inks", t_anyNull);

            return iConfiguration.getFileServer().Query(p_url, t_queriedData);
        } catch (Exception e) {
            logger.warn("Unable to retrieve inks from file '" + p_url + "', reason: " + e.getMessage());
            return null;
        }
    }

    /**
     * Takes a local path, converts it with BGTypesNativeProxy.local2url and asks only for "Inks".
     * A failed conversion lands in the same catch block and also yields null.
     */
    public Hashtable askFtdForInkInfo(String p_localUrl) {
        try {
            Hashtable t_queriedData = new Hashtable(1);
            BG_TAnyNull t_anyNull = BG_TAnyNull.sInstance;
            t_queriedData.put("Inks", t_anyNull);

            return iConfiguration.getFileServer().Query(BGTypesNativeProxy.local2url(p_localUrl),
                                                        t_queriedData);
        } catch (Exception e) {
            logger.warn("Unable to retrieve inks from file '" + p_localUrl + "', reason: "
                        + e.getMessage());
            return null;
        }
    }

    /**
     * Returns the value only when it is a Double. An absent key, or a value of another numeric
     * type such as an Integer 150 for "LPI", gives p_default, which the ink parser passes as -1.
     */
    private static double getDouble(Hashtable p_inkProperties, Object p_name, double p_default) {
        Object obj = p_inkProperties.get(p_name);
        if (obj == null || !(obj instanceof Double)) {
            return p_default;
        }
        return ((Double) obj).doubleValue();
    }

    /** Update ink table. Also update page ink tables when page is in AlternateSpot mode */
    public void updateUsedInkTable(String p_sessionId, String p_normalizedFileId) throws Exception {
        // The lookup sits outside the try, so an unknown file id propagates the finder's exception
        // directly instead of going through rollbackAndCreateException.
        NormalizedFile t_normalizedFile = NormalizedFileUtil.getLocalHome()
                .findByPrimaryKey(p_normalizedFileId);
        try {
            // get the ftd data
            Hashtable t_usedInksInfo = askFtdForUsedInkInfo(p_sessionId, new BG_TURL(
                                                                                     t_normalizedFile.getTheFileProxy()
                                                                                                     .getUrl()));
            // setUsedInks(true) runs only when the update returns normally. If the FTD query
            // failed and returned null, updateNormalizedUsedInksDo returns at once, and the flag
            // is still set even though no table changed.
            updateNormalizedUsedInksDo(p_sessionId, t_normalizedFile, t_usedInksInfo);
            t_normalizedFile.setUsedInks(true);
        } catch (Exception e) {
            // Logs the file URL before the rollback exception is built; any failure in the query
            // or the update rolls the whole transaction back.
            logger.error("Error in updating ink table for file "
                         + t_normalizedFile.getTheFileProxy().getUrl());
            throw FastTrackException.rollbackAndCreateException(p_sessionId,
                                                                "Unable to update ink table.", e,
                                                                getSessionContext());
        }
    }

    /** Update ink table. Also update page ink tables when page is in AlternateSpot mode */
    public void updateInkTable(String p_sessionId, String p_normalizedFileId)
                                                                             throws FastTrackException {
        // Resolves the normalized file by id and hands the work to updateInkTableLocal, which
        // wraps its own failures as well.
        try {
            NormalizedFile t_normalizedFile = NormalizedFileUtil.getLocalHome()
                    .findByPrimaryKey(p_normalizedFileId);
            updateInkTableLocal(p_sessionId, t_normalizedFile);
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(p_sessionId,
                                                                "Unable to update ink table.", e,
                                                                getSessionContext());
        }
    }

    /**
     * Tears down a layer. For each of its pages it un-blanks the page assignments and collects
     * their slot layers, removes the page's normalized file when that file has only this page
     * (together with its file proxy), and removes the page's inks and then the page. After the
     * loop the layer is removed and the collected slot layers are passed to the use-case manager.
     * A failure at any step rolls back the whole removal.
     */
    public void removeLayer(String p_sessionId, String p_layerId) throws FastTrackException {
        try {
            Vector t_deletedDelivSeps = new Vector();
            Collection t_pages;
            Layer t_layer = LayerUtil.getLocalHome().findByPrimaryKey(p_layerId);
            // The loop removes each page, so it walks the collection returned by CMR.RWCopy
            // instead of iterating t_layer.getThePage() directly.
            t_pages = CMR.RWCopy(t_layer.getThePage());

            for (Iterator iPages = t_pages.iterator(); iPages.hasNext();) {
                Page t_page = (Page) iPages.next();
                Collection t_pageAss = t_page.getThePageAssignment();
                for (Iterator iPageAssignments = t_pageAss.iterator(); iPageAssignments.hasNext();) {
                    PageAssignment t_pageAssignment = (PageAssignment) iPageAssignments
                            .next();
                    // Every assignment of a page that is about to go is marked not blank before
                    // its slot layers are gathered.
                    t_pageAssignment.setBlank(false);
                    Collection t_slotLayers = t_pageAssignment.getThePageSlotLayer();
                    for (Iterator iSlotLayers = t_slotLayers.iterator(); iSlotLayers.hasNext();) {
                        PageSlotLayer t_slotLayer = (PageSlotLayer) iSlotLayers.next();
                        // Slot layers are collected while the pages still exist, because
                        // updateDeliveredSeparationsLocal receives them only after all pages and
                        // the layer are gone.
                        t_deletedDelivSeps.addElement(t_slotLayer);
                    }
                }

                NormalizedFile t_nrm = t_page.getTheNormalizedFile();
                if (t_nrm != null) {
                    // A size of 1 means this page is the file's only page. A normalized file that
                    // reports two pages at this point is left in place.
                    if (t_nrm.getThePage().size() == 1) {
                        FileProxy t_fileProxy = t_nrm.getTheFileProxy();
                        if (t_fileProxy != null) {
                            // The proxy is unlinked from the normalized file before the file
                            // manager removes it, and both happen before the normalized file
                            // itself is removed.
                            t_fileProxy.setTheNormalizedFile((NormalizedFile) null);
                            LookupMgr.getFileManagerLocal()
                                     .removeFileProxyLocal(p_sessionId, t_fileProxy);
                        }
                        t_nrm.remove();
                    }
                }

                // toArray produces an array, so removing each Ink entity does not change the
                // structure being walked.
                Object[] inks = t_page.getTheInk().toArray();
                for (int i = 0; i < inks.length; i++) {
                    ((Ink) inks[i]).remove();
                }
                t_page.remove();
            }
            // The layer is removed only after all of its pages are gone.
            t_layer.remove();
            // Delivered separations are updated last, with every slot layer collected from all
            // pages of the layer.
            LookupMgr.getUseCaseManagerLocal()
                     .updateDeliveredSeparationsLocal(p_sessionId, t_deletedDelivSeps);
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(p_sessionId,
                                                                "Unable to remove a layer.", e,
                                                                getSessionContext());
        }
    }

    /**
     * Reconciles the file's master ink table and each page's ink table with the "UsedInks" reply,
     * a Vector indexed by normalized page index whose entries are Vectors of original ink names.
     * It only detaches inks from tables or fills empty page tables from existing inks; it never
     * creates or deletes Ink entities.
     */
    private void updateNormalizedUsedInksDo(String p_sessionId, NormalizedFile p_nrm,
                                            Hashtable p_usedInksInfo) throws Exception {
        // The master table is captured as an array before anything changes. Later loops keep using
        // this array even after the master table has been emptied, so empty page tables can still
        // be filled from it.
        Object inkTableNrm[] = p_nrm.getTheInk().toArray();
        Vector v_usedInks = null;
        boolean emptyUsedInkPagesIndexes = false;

        // A null reply (the query failed) or an empty one leaves every table as it was.
        if (p_usedInksInfo == null || p_usedInksInfo.isEmpty()) {
            return;
        }
        // The cast expects "UsedInks" to be present. If the key is absent, v_usedInks is null and
        // the enumeration below throws a NullPointerException, which ends in the caller's
        // rollback.
        v_usedInks = (Vector) p_usedInksInfo.get("UsedInks");
        HashSet t_uniqueUsedInks = new HashSet();
        // Builds the union of ink names over all pages and notes whether any page reports no inks.
        // For example, [["Cyan","Black"], [], ["Black"]] gives the union {Cyan, Black} and sets
        // the empty flag.
        for (Enumeration usedInksPageIndex = v_usedInks.elements(); usedInksPageIndex
                .hasMoreElements();) {
            Vector element = (Vector) usedInksPageIndex.nextElement();
            if (element.isEmpty()) {
                emptyUsedInkPagesIndexes = true;
            } else
                t_uniqueUsedInks.addAll(element);
        }
        // With an empty master table there is nothing to remove, but the per-page pass below still
        // runs.
        if (inkTableNrm.length == 0) {
            logger.debug("empty master ink table detected");
        } else { // ignore empty
            // update (remove unused inks) from master usedinks table
            if (emptyUsedInkPagesIndexes) {
                // When some page reports no used inks, each page whose ink table is empty receives
                // every master ink, and the master table is then replaced by an empty Vector. With
                // four master inks, an empty page gets all four and the file afterwards lists
                // none.
                logger.info("emptying master ink table");
                for (Iterator iPages = p_nrm.getThePage().iterator(); iPages.hasNext();) {
                    Collection t_inks = ((Page) iPages.next()).getTheInk();
                    if (t_inks.isEmpty()) {
                        for (int i = 0; i < inkTableNrm.length; i++) {
                            Ink t_ink = (Ink) inkTableNrm[i];
                            t_inks.add(t_ink);
                        }
                    }
                }
                p_nrm.setTheInk(new Vector());
            } else if (inkTableNrm.length > 0 && inkTableNrm.length < t_uniqueUsedInks.size()) {
                // More distinct used names than master inks is only logged; neither table is
                // changed in this branch.
                logger.error("Used ink table should not be bigger than ink table: "
                             + p_nrm.getTheFileProxy().getUrl());
            } else if (inkTableNrm.length > t_uniqueUsedInks.size()) {
                // Each master ink whose original name is not in the union is detached from the
                // file's table, though the Ink entity itself is kept. Example: master {Cyan,
                // Magenta, Yellow, Black} with union {Cyan, Black} drops Magenta and Yellow. When
                // the sizes are equal nothing happens here.
                for (int i = 0; i < inkTableNrm.length; i++) {
                    Ink t_ink = (Ink) inkTableNrm[i];
                    if (!t_uniqueUsedInks.contains(t_ink.getOriginalName())) {
                        logger.info("removing ink " + t_ink.getOriginalName()
                                    + " from file used inks table ");
                        p_nrm.getTheInk().remove(t_ink);
                    }
                }
            }
        }
        // update(remove unused inks) from page used ink table
        for (Iterator iPages = p_nrm.getThePage().iterator(); iPages.hasNext();) {
            // The page's used names are looked up by its normalized page index. An index at or
            // past the size of v_usedInks throws ArrayIndexOutOfBoundsException, which propagates.
            Page t_page = (Page) iPages.next();
            Vector pageUsedInks = (Vector) v_usedInks.get(t_page.getNormalizedPageIndex());
            Object inkTablePages[] = t_page.getTheInk().toArray();
            // Only the counts are compared. A page holding Cyan and Magenta whose reply says Cyan
            // and Black has equal sizes and is left unchanged.
            if (pageUsedInks.size() == inkTablePages.length) // everything is ok!
                continue;

            // An empty page table is filled from the master snapshot with the inks whose original
            // name the page reports. An exception for one ink is logged at debug level and that
            // ink is skipped.
            if (inkTablePages.length == 0) { // empty page ink table: fill it from the master table
                for (int i = 0; i < inkTableNrm.length; i++) {
                    try {
                        Ink t_ink = (Ink) inkTableNrm[i];
                        if (pageUsedInks.contains(t_ink.getOriginalName())) {
                            t_page.getTheInk().add(t_ink);
                        }
                    } catch (Exception e) {
                        logger.debug("Globally removed ink will never be added locally");
                    }
                }

            } else {
                // Otherwise inks the page no longer reports are detached from its table, walking
                // an array snapshot so the removals do not disturb the loop; missing inks are
                // never added in this branch.
                for (int i = 0; i < inkTablePages.length; i++) {
                    Ink t_ink = (Ink) inkTablePages[i];
                    if (!pageUsedInks.contains(t_ink.getOriginalName())) {
                        logger.info("removing ink " + t_ink.getOriginalName()
                                    + " from page used inks table ");
                        t_page.getTheInk().remove(t_ink);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds all ink entities of a normalized file from an "Inks" and optional "PageRanges"
     * reply. It deletes the existing inks, creates one Ink per entry of "Inks" in reply order,
     * distributes them to pages through the page ranges, and finally sets the file's master table.
     */
    private void updateNormalizedInksDo(String p_sessionId, NormalizedFile p_nrm,
                                        Hashtable p_inkInfo) throws Exception {
        Vector v_inks = null;
        Enumeration e_inks = null, e_samePages = null, e_pageRanges = null;

        /*
         * Remove all existing inks
         */
        Object[] o_inks = p_nrm.getTheInk().toArray();
        // The old inks are deleted before the reply is checked, so calling this with a null or
        // empty reply leaves the file without inks.
        for (int i = 0; i < o_inks.length; i++)
            ((Ink) o_inks[i]).remove();

        // updateInkTableLocal already returns before calling this for a null or empty reply, so
        // from that path this early return is reached only after the deletion on other callers'
        // input.
        if (p_inkInfo == null || p_inkInfo.isEmpty())
            return;

        /*
         * Get the ink list and the optional page ranges
         */
        v_inks = (Vector) p_inkInfo.get("Inks");
        // PageRanges is optional; without it every page gets an empty ink table below.
        Object t_pageRanges = null;
        if (p_inkInfo.containsKey("PageRanges")) { // optional
            t_pageRanges = p_inkInfo.get("PageRanges");
        }
        // With no ink entries the method stops here, after the deletion, without reassigning page
        // or master tables.
        if (v_inks == null || v_inks.isEmpty())
            return;

        /*
         * Get all unique inks
         */
        Vector v_allInk = new Vector(v_inks.size());
        // The order of v_allInk matches the order of "Inks", which matters because the page ranges
        // refer to inks by their 1-based position in this list.
        e_inks = v_inks.elements();
        while (e_inks.hasMoreElements()) {
            // Each element is a property Hashtable. Missing numeric properties become -1 through
            // getDouble, and missing string properties stay null.
            Hashtable t_inkProperties = (Hashtable) e_inks.nextElement();

            String t_color = (String) t_inkProperties.get("Color");
            double t_lpi = getDouble(t_inkProperties, "LPI", -1);
            double t_angle = getDouble(t_inkProperties, "Angle", -1);
            String t_attribute = (String) t_inkProperties.get("Attribute");
            String t_dotshape = (String) t_inkProperties.get("Dotshape");
            String t_type = (String) t_inkProperties.get("Type");
            double t_r = getDouble(t_inkProperties, "R", -1);
            double t_g = getDouble(t_inkProperties, "G", -1);
            double t_b = getDouble(t_inkProperties, "B", -1);
            String t_originalName = (String) t_inkProperties.get("OriginalName");

            // Each Ink is created with the normalized file passed in and a null final argument,
            // and the new entity is kept for assignment to pages.
            Ink t_ink = InkUtil.getLocalHome()
                               .create(p_sessionId, t_color, t_type, t_angle, t_lpi,
                                       t_dotshape, t_attribute, t_r, t_g, t_b, t_originalName,
                                       p_nrm, null);
            v_allInk.addElement(t_ink);
        }

        // Set when any page range lists no inks. The flag changes how full ranges and bad indexes
        // are handled, and it empties the master table at the end.
        Boolean emptyPresent = false;
        // The instanceof test is false for null, so a missing or non-Vector PageRanges value takes
        // the else branch.
        if (t_pageRanges != null && t_pageRanges instanceof Vector) {
            try {
                // One ink Vector per page, indexed by normalized page index. A page whose index is
                // at or past the page count throws ArrayIndexOutOfBoundsException during
                // assignment, which is handled below.
                Vector[] v_pageInks = new Vector[p_nrm.getThePage().size()];
                // List of inks for every page
                for (int i = 0; i < v_pageInks.length; i++) {
                    v_pageInks[i] = new Vector(v_allInk.size());
                }

                // detect empty ink tables
                e_pageRanges = ((Vector) t_pageRanges).elements();
                // The first pass only looks for ranges without ink indexes, because that result
                // must be known before any range is applied in the second pass.
                while (e_pageRanges.hasMoreElements()) {
                    Hashtable t_pageRange = (Hashtable) e_pageRanges.nextElement();
                    Vector pageRangeUsedInkIndexes = (Vector) t_pageRange.get("Inks");
                    if (pageRangeUsedInkIndexes == null || pageRangeUsedInkIndexes.isEmpty()) {
                        emptyPresent = true;
                        logger.info("Empty ink table detected.");
                    }
                }
                // The second pass adds inks to the per-page Vectors of each range; the "Start" and
                // "End" values are treated as 0-based normalized page indexes.
                e_pageRanges = ((Vector) t_pageRanges).elements();
                while (e_pageRanges.hasMoreElements()) {
                    Hashtable t_pageRange = (Hashtable) e_pageRanges.nextElement();
                    // A missing "Start" or "End" causes a NullPointerException, and a non-Number
                    // value causes a ClassCastException; neither is caught by the handler below,
                    // so both reach updateInkTableLocal's rollback.
                    int t_fromPageIndex = ((Number) t_pageRange.get("Start")).intValue();
                    int t_toPageIndex = ((Number) t_pageRange.get("End")).intValue();
                    Vector v_inkIndex = (Vector) t_pageRange.get("Inks");

                    // skip ranges without inks, and ranges with all inks unless an empty table was found
                    if (v_inkIndex == null || v_inkIndex.isEmpty()
                        || (v_inkIndex.size() == v_allInk.size() && !emptyPresent)) {
                        // Example: with four inks, a range listing 1, 2, 3, 4 is skipped when no
                        // range is empty, so its pages end with empty tables; if an empty range
                        // exists, those pages get all four inks.
                        continue;
                    }
                    // A range that passes the filter is applied once for each ink index it lists.
                    e_samePages = v_inkIndex.elements();

                    while (e_samePages.hasMoreElements()) {
                        // Ink indexes in the reply are 1-based: index 1 selects v_allInk element
                        // 0.
                        int t_inkIndex = ((Number) e_samePages.nextElement()).intValue() - 1;
                        // An index past the list is warned about and skipped only when no empty
                        // range was found. With emptyPresent the lookup goes ahead and elementAt
                        // throws ArrayIndexOutOfBoundsException, which the handler below catches;
                        // an index of 0 becomes -1 and is not caught by this size check either.
                        if (v_allInk.size() <= t_inkIndex) {
                            if (!emptyPresent) {
                                logger.warn("There is no ink with index " + t_inkIndex
                                            + " -- FTD might not work properly.");
                                continue;
                            }
                        }
                        // Add the same ink object
                        Ink t_ink = (Ink) v_allInk.elementAt(t_inkIndex);
                        // The range is clamped to the existing pages. With 4 pages, Start -1 and
                        // End 10 cover pages 0 to 3, and a range lying wholly outside adds
                        // nothing.
                        for (int i = Math.max(0, t_fromPageIndex); i <= Math.min(v_pageInks.length - 1,
                                                                                 t_toPageIndex); i++) {
                            // The same Ink entity is added to every page in the range, so pages
                            // share one object per ink of the file.
                            v_pageInks[i].addElement(t_ink);
                        }
                    }
                }

                // Update the pages
                for (Iterator iPages = p_nrm.getThePage().iterator(); iPages.hasNext();) {
                    Page t_page = (Page) iPages.next();
                    // Each page receives the Vector built for its normalized index.
                    t_page.setTheInk(v_pageInks[t_page.getNormalizedPageIndex()]);
                }
            } catch (ArrayIndexOutOfBoundsException e1) {
                // On an invalid range table every page gets an empty ink table, yet the master
                // table is still set after the catch from the emptyPresent flag.
                logger.error("PageRanges table is not valid for file "
                             + p_nrm.getTheFileProxy().getUrl() + " (" + e1.getMessage() + ") !!!");
                logger.error("InkInfo:" + FastTrackToolBox.toString(p_inkInfo));
                for (Iterator iPages = p_nrm.getThePage().iterator(); iPages.hasNext();) {
                    Page t_page = (Page) iPages.next();
                    t_page.setTheInk(new Vector());
                }
            }
        } else {
            // Without a PageRanges Vector every page ends with an empty ink table.
            for (Iterator iPages = p_nrm.getThePage().iterator(); iPages.hasNext();) {
                Page t_page = (Page) iPages.next();
                t_page.setTheInk(new Vector());
            }
        }
        // The master table ends empty when any range listed no inks; otherwise it holds all inks
        // created from this reply.
        if (emptyPresent)
            p_nrm.setTheInk(new Vector());
        else
            p_nrm.setTheInk(v_allInk);
    }

    public void updateInkTableLocal(String p_sessionId, NormalizedFile p_nrm)
                                                                             throws FastTrackException {
        try {
            // A file without a proxy or URL has nothing to query, so its current inks stay
            // untouched.
            if (p_nrm.getTheFileProxy() == null || p_nrm.getTheFileProxy().getUrl() == null) {
                return;
            }
            // The query goes to the proxy's URL with both "Inks" and "PageRanges" so that
            // updateNormalizedInksDo can fill the page tables as well.
            Hashtable t_inkInfo = askFtdForInkInfo(p_sessionId, new BG_TURL(p_nrm.getTheFileProxy()
                                                                                  .getUrl()));
            // askFtdForInkInfo turns query failures into null, so a failed query keeps the
            // existing ink tables instead of wiping them.
            if (t_inkInfo == null || t_inkInfo.isEmpty())
                return;
            updateNormalizedInksDo(p_sessionId, p_nrm, t_inkInfo);

            // The normalized file is converted into its PageSlotLayer descriptors, which are then
            // told about the changed inks.
            Collection t_pageDescs = LookupMgr.getEntityConvertorLocal()
                                              .convertLocal(p_sessionId, p_nrm, "NormalizedFile",
                                                            "PageSlotLayer", null);
            // With no descriptors there is nothing to outdate or update.
            if (t_pageDescs == null || t_pageDescs.isEmpty())
                return;
            // Page content is outdated through the plate manager first, and only then are
            // delivered separations updated asynchronously for the same descriptors.
            LookupMgr.getPlateManagerLocal().outdatePageContentLocal(p_sessionId, t_pageDescs);
            LookupMgr.getUseCaseManagerLocal()
                     .updateDeliveredSeparationsAsyncLocal(p_sessionId, t_pageDescs);
        } catch (Exception e) {
            // The earlier null checks guarantee the proxy and its URL exist here, so the log
            // message can read them.
            logger.error("Error in updating ink table for file "
                         + p_nrm.getTheFileProxy().getUrl());
            throw FastTrackException.rollbackAndCreateException(p_sessionId,
                                                                "Unable to update ink table.", e,
                                                                getSessionContext());
        }
    }

    /**
     * Runs one FTD query for page labels, type, vertical and horizontal size, four margins and
     * "IOB.NrPages", and returns them under "Ftd."-prefixed keys. "Ftd.PageIndex" and
     * "Ftd.PageName" are always present; type, sizes and margins appear only when the reply holds
     * them.
     */
    public Hashtable getFtdPageInfo(String p_sessionId, BG_TURL p_url) throws FastTrackException {
        try {
            Hashtable theHash = new Hashtable();
            logger.debug("FTD on file " + p_url);
            FS_TProxy t_fileServer = iConfiguration.getFileServer();
            Hashtable t_results = null;
            int t_nrPages = 0;
            Vector v_pages = null;

            Hashtable t_dummy1 = new Hashtable();
            BG_TAnyNull t_anyNull = BG_TAnyNull.sInstance;
            t_dummy1.put("Pages", t_anyNull);
            t_dummy1.put("Type", t_anyNull);
            t_dummy1.put("VSize", t_anyNull);
            t_dummy1.put("HSize", t_anyNull);
            t_dummy1.put("TopMargin", t_anyNull);
            t_dummy1.put("BottomMargin", t_anyNull);
            t_dummy1.put("LeftMargin", t_anyNull);
            t_dummy1.put("RightMargin", t_anyNull);
            t_dummy1.put("IOB.NrPages", t_anyNull);
            // A null reply makes the next line throw, which ends in the FastTrackException below.
            t_results = t_fileServer.Query(p_url, t_dummy1);

            String t_type = (String) t_results.get("Type");

            if (t_type != null) {
                theHash.put("Ftd.Type", t_type);
            }
            if (t_results.get("Pages") instanceof Vector) {
                // array of customer page labels. First element is a dummy element! Pages array runs
                // from 1 to nrPages....
                v_pages = (Vector) t_results.get("Pages");
                // The page count is the larger of the label count (the vector size minus its dummy
                // element) and "IOB.NrPages". A Pages vector of 5 with NrPages 6 gives 6 pages;
                // with NrPages 0 it gives 4.
                t_nrPages = Math.max(v_pages.size() - 1,
                                     getIntFromQuery(t_results, "IOB.NrPages", 0));
                // Labels are kept only when they cover every page. In the 6-page example above the
                // 5-element vector is dropped and the names become "1" to "6".
                if (v_pages.size() <= t_nrPages) {
                    v_pages = null;
                }
            } else {
                // Without a Pages vector the count comes solely from "IOB.NrPages", defaulting to
                // 0, and names are generated.
                t_nrPages = getIntFromQuery(t_results, "IOB.NrPages", 0);
                v_pages = null;
            }
            // A page count of 0 yields empty index and name arrays rather than omitting the keys.
            int[] t_pageIndex = new int[t_nrPages];
            String[] t_pageName = new String[t_nrPages];

            if (v_pages != null) {
                logger.trace("  Pages:" + v_pages);
            }
            logger.trace("  IOB.NrPages:" + t_nrPages);

            for (int i = 0; i < t_nrPages; i++) {
                t_pageIndex[i] = i;
                // Labels are read through Number.intValue, so names are integer strings. Labels
                // [x, 3, 4, 5, 6] give "3", "4", "5", "6"; a non-number label throws a
                // ClassCastException and the query fails as a whole.
                t_pageName[i] = String.valueOf(v_pages == null ? i + 1
                                                               : ((Number) v_pages.elementAt(i + 1)).intValue());
            }
            theHash.put("Ftd.PageIndex", t_pageIndex);
            theHash.put("Ftd.PageName", t_pageName);

            // Size and margin values are cast to Double, so a value of another type throws a
            // ClassCastException and ends in the exception below.
            Double t_vSize = (Double) t_results.get("VSize");
            Double t_hSize = (Double) t_results.get("HSize");

            Double t_topMargin = (Double) t_results.get("TopMargin");
            Double t_bottomMargin = (Double) t_results.get("BottomMargin");
            Double t_leftMargin = (Double) t_results.get("LeftMargin");
            Double t_rightMargin = (Double) t_results.get("RightMargin");

            if (t_vSize != null) {
                theHash.put("Ftd.VSize", t_vSize);
            }

            if (t_hSize != null) {
                theHash.put("Ftd.HSize", t_hSize);
            }

            if (t_topMargin != null) {
                theHash.put("Ftd.TopMargin", t_topMargin);
            }
            if (t_bottomMargin != null) {
                theHash.put("Ftd.BottomMargin", t_bottomMargin);
            }
            if (t_leftMargin != null) {
                theHash.put("Ftd.LeftMargin", t_leftMargin);
            }
            if (t_rightMargin != null) {
                theHash.put("Ftd.RightMargin", t_rightMargin);
            }
            return theHash;
        } catch (Exception e) {
            // Unlike most methods here, this builds the FastTrackException directly with a false
            // flag instead of calling rollbackAndCreateException, and the caught exception's
            // message is not included.
            throw new FastTrackException(p_sessionId, "Unable to FTD query a file " + p_url + ".",
                                         false);
        }
    }

    /**
     * This is a __BLOCKING__ call. It creates pages for the files given while the application is
     * blocked.
     */
    public void createPages(String p_sessionId, Collection p_fileDescs) throws FastTrackException {
        // Stays false until block returns, so if block itself throws, the finally block does not
        // unblock.
        boolean isLockedByMe = false;
        try {
            // The message delay is raised to 1000 for the duration of the page creation and reset
            // to 0 in finally, whether or not creation succeeds.
            UpdateInfo.setMaxMessageDelay(1000);

            // block the application while the pages are created
            isLockedByMe = LookupMgr.getSerializationToolBoxLocal().block(p_sessionId);

            // Each descriptor is a Hashtable that must hold "IncomingFile.Url" and
            // "NormalizedFile.Url". A failure for any file rolls back the pages of all files in
            // this call.
            for (Iterator iDescriptors = p_fileDescs.iterator(); iDescriptors.hasNext();) {
                Hashtable t_desc = (Hashtable) iDescriptors.next();

                BG_TURL t_incomingUrl = (BG_TURL) t_desc.get("IncomingFile.Url");
                BG_TURL t_normalizedUrl = (BG_TURL) t_desc.get("NormalizedFile.Url");
                // Creation goes through LookupMgr.getPageManagerLocal() with a single normalized
                // URL, no second URL list, no task history, and both flags set to true.
                LookupMgr.getPageManagerLocal()
                         .createPagesLocal(p_sessionId, t_incomingUrl,
                                           FastTrackToolBox.createSingleton(t_normalizedUrl), null,
                                           null, true, true);

            }
        } catch (Exception t_e) {
            throw FastTrackException.rollbackAndCreateException(p_sessionId,
                                                                "Unable to create pages.", t_e,
                                                                getSessionContext());
        } finally {
            UpdateInfo.setMaxMessageDelay(0);
            // Only a call whose block returned true unblocks the application afterwards.
            if (isLockedByMe) {
                SerializationToolBoxServiceBean.unblockEx(p_sessionId);
            }
        }
    }

    public Collection createPages(String p_sessionId, BG_TURL p_incomingUrl, BG_TURL p_url,
            boolean p_executePreconditions) throws FastTrackException {
        // Wraps the single URL in a singleton Vector and calls createPagesLocal with no second URL
        // list, no task history, and the proper-version flag set to true.
        return createPagesLocal(p_sessionId, p_incomingUrl, FastTrackToolBox.createSingleton(p_url),
                                null, null, p_executePreconditions, true);
    }

    public Collection createPagesLocal(String p_sessionId, BG_TURL p_incomingUrl, Vector p_url,
            Vector p_urlNotFm, TaskHistory p_taskHistory, boolean p_executePreconditions,
            boolean p_isProperVersion) throws FastTrackException {
        try {
            // A new FTDPageInfo is built for every call and passed to PageManager.createPages
            // along with the caller's arguments.
            FTDPageInfo t_ftdCache = new FTDPageInfo(p_sessionId);
            return PageManager.createPages(p_sessionId, p_incomingUrl, p_url, p_urlNotFm,
                                           p_taskHistory, p_executePreconditions,
                                           p_isProperVersion, t_ftdCache, 0, 0);
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(p_sessionId,
                                                                "Unable to create a page structure.",
                                                                e, getSessionContext());
        }
    }

    public void invalidateRelatedProofs(String p_sessionId, Page p_page)
                                                                        throws FastTrackException {
        try {
            // outdate the proof file sets of the page's proofs
            if (!p_page.getTheProofPage().isEmpty()) {
                // Proofs attached directly to the page have their proof file sets outdated first;
                // proofs reached through slot layers are handled in the loop below.
                Collection t_pageProofs = CMR.RWCopy(p_page.getTheProofPage());
                for (Iterator iProofPages = t_pageProofs.iterator(); iProofPages.hasNext();) {
                    ProofPage t_proofPage = (ProofPage) iProofPages.next();
                    LookupMgr.getProofManagerLocal()
                             .outdateProofFileSet(p_sessionId, t_proofPage.getTheProofFileSet());
                }
            }
            // Every slot layer of every assignment is notified of the update and has its own
            // proofs' file sets outdated, so one page change reaches all proofs derived from it.
            for (Iterator iAssignments = p_page.getThePageAssignment().iterator(); iAssignments
                    .hasNext();) {
                PageAssignment t_pageAssignment = (PageAssignment) iAssignments.next();
                for (Iterator t_slotLayers = t_pageAssignment.getThePageSlotLayer().iterator(); t_slotLayers
                        .hasNext();) {
                    PageSlotLayer t_pageDesc = (PageSlotLayer) t_slotLayers.next();
                    t_pageDesc.notifyUpdate();
                    Collection t_pageProofs = CMR.RWCopy(t_pageDesc.getTheProofPage());
                    for (Iterator iProofPages = t_pageProofs.iterator(); iProofPages.hasNext();) {
                        ProofPage t_proofPage = (ProofPage) iProofPages.next();
                        LookupMgr.getProofManagerLocal().outdateProofFileSet(p_sessionId,
                                                                             t_proofPage.getTheProofFileSet());
                    }
                }
            }
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(p_sessionId,
                                                                "Unable to invalidate related proofs.",
                                                                e, getSessionContext());
        }
    }

    public void outdatePageApprovalLocal(String p_sessionId, NormalizedFile p_nrm)
                                                                                  throws FastTrackException {
        try {
            // pages with status 21 or 25 get status 34 (approval outdated)
            for (Iterator iPages = p_nrm.getThePage().iterator(); iPages.hasNext();) {
                Page t_page = (Page) iPages.next();
                // Pages in any other status are left untouched, including their comment and date.
                int t_status = t_page.getStatus();
                if (t_status == FastTrackConstants.STATUS_APPROVAL_OK
                    || t_status == FastTrackConstants.STATUS_APPROVAL_WARNING) {
                    t_page.setStatus(FastTrackConstants.STATUS_APPROVAL_ERROR);
                    t_page.setStatusComment("Page approval is outdated.");
                    // All changed pages get the current time as their status date.
                    t_page.setStatusDate(new Date());
                }
            }
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(p_sessionId,
                                                                "Unable to outdate a page approval.",
                                                                e, getSessionContext());
        }
    }

    public Vector pagelist2pageNumbers(String p_sessionId, String p_pageList)
                                                                             throws FastTrackException {
        try {
            // The work is done by PageLib; this wrapper only adds a server context and the
            // rollback on failure.
            return PageLib.pagelist2pageNumbers(new ServerContext(p_sessionId), p_pageList);
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(p_sessionId,
                                                                "pagelist2pageNumbers failed", e,
                                                                getSessionContext());
        }
    }

    public Vector pagelist2pageRange(String p_sessionId, String p_pl) throws FastTrackException {
        try {
            Vector label_Range_vector = new Vector();
            // A null or empty list yields an empty Vector rather than an error.
            if (p_pl == null || p_pl.length() == 0)
                return label_Range_vector;
            // Parses the comma-separated list into [start, end] pairs of BG_TUInt32. A token that
            // does not parse is dropped without notice: "1-3,5,x,7-" gives [[1,3],[5,5]], and " 5"
            // with a space is also dropped.
            StringTokenizer st1 = new StringTokenizer(p_pl, ",");

            while (st1.hasMoreTokens()) {
                String token = st1.nextToken();
                // indexOf greater than 0 means a leading '-' is not treated as a range separator,
                // so "-5" goes to the single-page branch and parses as -5.
                if (token.indexOf('-') > 0) {
                    try {
                        // No ordering check is made: "5-3" is kept as the pair [5,3].
                        int start = Integer.parseInt(token.substring(0, token.indexOf('-')));
                        int end = Integer.parseInt(token.substring(token.indexOf('-') + 1));
                        Vector range = new Vector();
                        range.addElement(new BG_TUInt32(start));
                        range.addElement(new BG_TUInt32(end));
                        label_Range_vector.addElement(range);
                    } catch (NumberFormatException ex) {
                    }
                } else {
                    try {
                        int pageLabel = Integer.parseInt(token);
                        Vector range = new Vector();
                        range.addElement(new BG_TUInt32(pageLabel));
                        // A single page number becomes a range whose start and end are equal, so
                        // every element of the result has exactly two entries.
                        range.addElement(new BG_TUInt32(pageLabel));
                        label_Range_vector.addElement(range);
                    } catch (NumberFormatException ex) {
                    }
                }
            }
            return label_Range_vector;
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(p_sessionId,
                                                                "pagelist2pageRange failed", e,
                                                                getSessionContext());
        }
    }

    /**
     * pageNumbers2pagelist
     * 
     * @param p_pageNumbers
     *            A Vector with pagenumbers. This Vector will be sorted
     * @throws FastTrackException
     */
    public String pageNumbers2pagelist(String p_sessionId, Vector p_pageNumbers)
                                                                                throws FastTrackException {
        try {
            // The caller's Vector is sorted in place. Two numeric strings compare by value; if
            // either one does not parse, the pair compares as strings, so "5" sorts before "A".
            Collections.sort(p_pageNumbers, new Comparator() {
                public int compare(Object o1, Object o2) {
                    try {
                        return Integer.parseInt(o1.toString()) - Integer.parseInt(o2.toString());
                    } catch (NumberFormatException e) {
                        // no numbers passed, try string compare
                        return (o1.toString().compareTo(o2.toString()));
                    }
                }
            });

            StringBuffer sb = new StringBuffer();

            int start;
            int end;

            start = end = -1;

            for (Iterator i = p_pageNumbers.iterator(); i.hasNext();) {
                // The elements must be Strings; other types pass the sort, which uses toString,
                // but fail this cast and end in the rollback exception.
                String pnString = (String) i.next();
                int pn = -1;

                try {
                    pn = Integer.parseInt(pnString);
                } catch (NumberFormatException e) {
                    // no numbers
                }

                // Trace for ["3","1","2","5","A"]: after sorting, 1, 2 and 3 extend one range; 5
                // closes it by writing "1-3,"; A closes 5 by writing "5," and then appends itself.
                // The result is "1-3,5,A".
                if (start < 0) {
                    // first item
                    start = end = pn;
                } else if ((end + 1) == pn) {
                    // add to current range
                    end = pn;
                } else {
                    // start new range
                    if (end >= 0) {
                        // A range of one page is written without a dash, so 5 alone appears as "5"
                        // rather than "5-5". Duplicates start new ranges, so ["2","2"] gives
                        // "2,2".
                        sb.append(start).append(start < end ? "-" + end : "").append(",");
                    }
                    start = end = pn;
                }

                // did we find a page-number?
                if (pn < 0) {
                    // Non-numeric entries and negative numbers, which also give pn below 0, are
                    // copied verbatim, followed by a comma unless they are the last element.
                    sb.append(pnString).append(i.hasNext() ? "," : "");
                }
            }

            // add last item
            if (end >= 0) {
                // A separating comma is needed only when the buffer already holds text not ending
                // in one. ["4","2","3"] produces "2-4".
                sb.append(sb.length() == 0 || sb.toString().endsWith(",") ? "" : ",").append(start)
                  .append(start < end ? "-" + end : "");
            }
            return sb.toString();
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(p_sessionId,
                                                                "pagelist2pageNumbers failed", e,
                                                                getSessionContext());
        }
    }

    /**
     * pageNumbers2PageRange
     * 
     * @param p_pageNumbers
     *            A Vector with pagenumbers. This Vector will be sorted
     * @return Vector of pageRanges
     * @throws FastTrackException
     */
    public Vector pageNumbers2pageRange(String p_sessionId, Vector p_pageNumbers)
                                                                                 throws FastTrackException {
        try {
            // Sorts the caller's Vector in place with the same mixed numeric and string ordering
            // as pageNumbers2pagelist.
            Collections.sort(p_pageNumbers, new Comparator() {
                public int compare(Object o1, Object o2) {
                    try {
                        return Integer.parseInt(o1.toString()) - Integer.parseInt(o2.toString());
                    } catch (NumberFormatException e) {
                        // no numbers passed, try string compare
                        return (o1.toString().compareTo(o2.toString()));
                    }
                }
            });

            Vector t_rv = new Vector();

            int start;
            int end;

            start = end = -1;

            for (Iterator i = p_pageNumbers.iterator(); i.hasNext();) {
                // toString is used here, so numbers of any type are accepted, unlike the String
                // cast in pageNumbers2pagelist.
                String t_p = i.next().toString();
                int t_intpn = -1;

                try {
                    t_intpn = Integer.parseInt(t_p);
                } catch (NumberFormatException e) {
                    // no numbers
                }

                // Same grouping as pageNumbers2pagelist, but entries that are not numbers, or are
                // negative, only close the current range and are then dropped. ["7","5","6","9"]
                // gives [[5,7],[9,9]].
                if (start < 0) {
                    // first item
                    start = end = t_intpn;
                } else if ((end + 1) == t_intpn) {
                    // add to current range
                    end = t_intpn;
                } else {
                    // start new range
                    if (end >= 0) {
                        // The closed range is stored as a two-element Vector of BG_TUInt32 start
                        // and end.
                        Vector t_range = new Vector();
                        t_range.addElement(new BG_TUInt32(start));
                        t_range.addElement(new BG_TUInt32(end));
                        t_rv.addElement(t_range);
                    }
                    start = end = t_intpn;
                }
            }

            // add last item
            if (end >= 0) {
                Vector t_range = new Vector();
                t_range.addElement(new BG_TUInt32(start));
                t_range.addElement(new BG_TUInt32(end));
                t_rv.addElement(t_range);
            }

            // An empty input, or one with no usable numbers, returns an empty Vector.
            return t_rv;
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(p_sessionId,
                                                                "pageNumbers2pageRange failed", e,
                                                                getSessionContext());
        }
    }

    /**
     * pageRange2pagelist
     * 
     * @param p_pageRanges
     *            Vector of page ranges
     * @throws FastTrackException
     */
    public String pageRange2pagelist(String p_sessionId, Vector p_pageRanges)
                                                                             throws FastTrackException {
        try {
            return PageLib.pageRange2pagelist(new ServerContext(p_sessionId), p_pageRanges);
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(p_sessionId,
                                                                "pageRange2pagelist failed", e,
                                                                getSessionContext());
        }
    }

    /**
     * pageRange2pageNumbers
     * 
     * @param p_pageRanges
     *            Vector of page ranges
     * @throws FastTrackException
     */
    public Vector pageRange2pageNumbers(String p_sessionId, Vector p_pageRanges)
                                                                                throws FastTrackException {
        try {
            // The conversion is done by PageLib; this wrapper only adds the server context and the
            // rollback on failure.
            return PageLib.pageRange2pageNumbers(new ServerContext(p_sessionId), p_pageRanges);
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(p_sessionId,
                                                                "pageRange2pageNumbers failed", e,
                                                                getSessionContext());
        }
    }

    public void setLayerName(String p_sessionId, String p_layerId, String p_name)
                                                                                 throws FastTrackException {
        try {
            // An unknown layer id makes the finder throw, and the transaction is rolled back.
            Layer t_layer = LayerUtil.getLocalHome().findByPrimaryKey(p_layerId);
            t_layer.setName(p_name);
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(p_sessionId,
                                                                "Unable to update a layer.", e,
                                                                getSessionContext());
        }
    }

    // single page variant of updateStatus
    public void updateStatus(String p_sessionId, String p_pageId, int p_status, String p_comment,
            String p_userId) throws FastTrackException {
        // The list holds page ids despite its name, so the batch method below handles the single
        // page.
        LinkedList p_pages = new LinkedList();
        p_pages.add(p_pageId);
        updateStatus(p_sessionId, p_pages, p_status, p_comment, p_userId);
    }

    // update a number of page states at one time
    public void updateStatus(String p_sessionId, Collection p_pageIds, int p_status,
            String p_comment, String p_userId) throws FastTrackException {
        try {
            // One Date is shared by the whole batch, so all pages updated together carry the same
            // status time.
            Date t_statusDate = new Date();
            for (Iterator iPages = p_pageIds.iterator(); iPages.hasNext();) {
                // An unknown id aborts the loop, and the rollback undoes the status changes
                // already made to earlier pages.
                Page t_page = PageUtil.getLocalHome().findByPrimaryKey((String) iPages.next());
                t_page.setStatus(p_status);
                t_page.setStatusComment(p_comment);
                t_page.setStatusDate(t_statusDate);
                t_page.setStatusUserId(p_userId);
            }
            // Status is requested once for the whole id collection, only after every page has been
            // updated.
            iStatusRetriever.askStatus(p_sessionId, "Page", p_pageIds);

        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(p_sessionId,
                                                                "Unable to update a page.", e,
                                                                getSessionContext());
        }
    }

    /*
     * Returns the files whose type matches one of the given file types.
     * 
     * @param theFiles A vector of URLs to files to be filtered.
     * 
     * @param theFilters A list of filetypes to select.
     * 
     * @return A vector with filtered files of type URL
     * 
     * @throws FastTrackException
     */
    public Vector filterFiles(String p_sessionId, Vector theFiles, String[] theFilters)
                                                                                       throws FastTrackException {
        try {
            // A null file list returns null, while an empty list returns an empty Vector.
            if (theFiles == null) {
                return null;
            }
            // Keeps, in input order, the files whose FTD "Type" matches one of the filters,
            // ignoring case. A null filter array throws inside the loop and is wrapped by the
            // catch below.
            Vector filteredFiles = new Vector();
            FS_TProxy t_fileServer = iConfiguration.getFileServer();
            for (Enumeration e_file = theFiles.elements(); e_file.hasMoreElements();) {
                BG_TURL t_file = (BG_TURL) e_file.nextElement();

                // A fresh query Hashtable asking only for "Type" is built for each file.
                Hashtable t_dummy = new Hashtable();
                BG_TAnyNull dummy = BG_TAnyNull.sInstance;
                t_dummy.put("Type", dummy);

                String filetype = null;
                try {
                    // A query failure is logged at debug level only, leaving filetype null so that
                    // file is dropped.
                    Hashtable t_results = t_fileServer.Query(t_file, t_dummy);
                    filetype = (String) t_results.get("Type");
                } catch (Exception e) {
                    logger.debug(e.getMessage());
                }

                if (filetype != null) {
                    boolean isTextFile = true;
                    // isTextFile stays true until some filter matches, and the loop stops at the
                    // first match.
                    for (int i = 0; isTextFile && i < theFilters.length; i++) {
                        if (theFilters[i].equalsIgnoreCase(filetype)) {
                            isTextFile = false;
                        }
                    }

                    if (isTextFile == false) {
                        filteredFiles.addElement(t_file);
                    }
                }
            }
            return filteredFiles;
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(p_sessionId,
                                                                "filterFiles failed", e,
                                                                getSessionContext());
        }
    }

    // Get the page for the given incoming file
    public Page getPageLocal(String sessionID, BG_TURL incomingFileUrl, int checksum,
            String rgb, int flags) throws Exception {
        try {
            // A new FTDPageInfo is created for this lookup and passed with the URL, checksum, rgb
            // string and flags to PageManager.getPage.
            FTDPageInfo t_ftdCache = new FTDPageInfo(sessionID);
            return PageManager.getPage(sessionID, incomingFileUrl, checksum, rgb, flags, t_ftdCache);
        } catch (Exception t_e) {
            throw FastTrackException.rollbackAndCreateException(sessionID,
                                                                "Unable to update a proof name.",
                                                                t_e, getSessionContext());
        }
    }

    public void setProofName(String p_sessionId, String p_proofSetId, String p_proofName)
                                                                                         throws FastTrackException {
        try {
            ProofSet t_proofSet = ProofSetUtil.getLocalHome().findByPrimaryKey(p_proofSetId);
            // A null proof set means there is nothing to rename, so the method returns without
            // error.
            if (t_proofSet == null)
                return;
            t_proofSet.setProofName(p_proofName);
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(p_sessionId,
                                                                "Unable to update a proof name.", e,
                                                                getSessionContext());
        }
    }

    public void pushCacheStatusLocal(String p_sessionId, Page p_page)
                                                                      throws FastTrackException {
        try {
            // Status is requested separately for each slot layer id of each assignment, rather
            // than once for a collection as updateStatus does.
            for (Iterator iAss = p_page.getThePageAssignment().iterator(); iAss.hasNext();) {
                Collection t_pageSlotLayers = ((PageAssignment) iAss.next())
                                                                            .getThePageSlotLayer();
                for (Iterator iPageSl = t_pageSlotLayers.iterator(); iPageSl.hasNext();) {
                    PageSlotLayer t_pageSlotLayer = (PageSlotLayer) iPageSl.next();
                    iStatusRetriever.askStatus(p_sessionId, "PageSlotLayer",
                                               t_pageSlotLayer.getId());
                }
            }
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(p_sessionId,
                                                                "Unable to update a proof status.",
                                                                e, getSessionContext());
        }
    }

    // -------------------------------------------------------
    // Bean management
    //
    // -------------------------------------------------------
    public void ejbCreate() throws javax.ejb.CreateException {
        try {
            // Both services are looked up once per bean instance; a failure becomes a
            // CreateException carrying only the original message.
            iConfiguration = ConfigurationService.getService();
            iStatusRetriever = StatusRetrieverService.getService();
        } catch (Exception t_e) {
            throw new CreateException(t_e.getMessage());
        }
    }

    public void ejbPostCreate() throws javax.ejb.CreateException {

    }

    public void ejbRemove() {
    }

    public void ejbPassivate() {
    }

    public void ejbActivate() {
    }

    public void setSessionContext(SessionContext cntxt) {
        // Stored for getSessionContext, which every rollbackAndCreateException call in this bean
        // uses.
        iSessionContext = cntxt;
    }

    protected SessionContext getSessionContext() {
        return iSessionContext;
    }
}
