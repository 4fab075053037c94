/*
 * Caches, per file URL within one job, the file proxy and lookups from page index and page name to
 * Page entities, so repeated page resolution does not re-read entity relations. FTDPageInfo holds
 * one FileInfo per BG_TURL, created on first request, and every public method resolves that
 * FileInfo and delegates to it. Normalized lookups read the pages of the proxy's normalized file,
 * incoming lookups read the pages of the incoming file's default layer, and both try the index
 * before the name. update discards the built maps so the next lookup rebuilds them from the
 * entities, and addPage adds a new page to maps already built.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.server.entity.FileProxy;
import com.dorviza.print.fasttrack.server.entity.Layer;
import com.dorviza.print.fasttrack.server.entity.Page;
import com.dorviza.print.fasttrack.server.entity.PageUtil;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;

import java.util.Hashtable;
import java.util.Iterator;

import org.jboss.logging.Logger;

public class FTDPageInfo {
    private static Logger logger = Logger.getLogger(FlatInfo.class.getName());

    /**
     * Job used for every file proxy lookup, page creation and page-info request made by the inner
     * FileInfo objects.
     */
    private String iJobId;
    /**
     * One entry per file URL; entries are never removed, so a FileInfo and its maps live as long
     * as this object.
     */
    private Hashtable<BG_TURL, FileInfo> iFileInfo;

    public FTDPageInfo(String aJobId) {
        iFileInfo = new Hashtable<BG_TURL, FileInfo>();
        iJobId = aJobId;
    }

    public FileProxy getFileProxy(BG_TURL aFile) throws Exception {
        return getFileInfo(aFile).getFileProxy();
    }

    /**
     * Returns null when neither the index nor the name matches a page of the file's normalized
     * file.
     */
    public Page getNormalizedPage(BG_TURL aFile, int aPageIndex, String aPageName)
            throws Exception {
        return getFileInfo(aFile).getNormalized(aPageIndex, aPageName);
    }

    /**
     * With aCreate true, a miss creates and caches a new page on the file's default layer instead
     * of returning null.
     */
    public Page getIncomingPage(BG_TURL aFile, int aPageIndex, String aPageName,
            boolean aCreate) throws Exception {
        return getFileInfo(aFile).getIncoming(aPageIndex, aPageName, aCreate);
    }

    @SuppressWarnings("rawtypes")
    public Hashtable getPageInfo(BG_TURL aFile) throws Exception {
        @SuppressWarnings("unchecked")
        Hashtable result = getFileInfo(aFile).getPageInfo();
        // Returns a copy of the cached table so callers cannot add or remove cache entries;
        // Hashtable.clone is shallow, so keys and values are shared.
        return result == null ? null : (Hashtable) result.clone();
    }

    public void update(BG_TURL aFile) {
        getFileInfo(aFile).update();
    }

    /**
     * A page can belong to two cached files, the normalized file it came from and the incoming
     * file of its layer, so it is registered under each URL that applies.
     */
    public void addPage(Page aPage) throws Exception {
        if (aPage.getTheNormalizedFile() != null)
            getFileInfo(new BG_TURL(aPage.getTheNormalizedFile().getTheFileProxy()
                    .getUrl())).add(aPage);
        if (aPage.getTheLayer() != null)
            getFileInfo(
                    new BG_TURL(aPage.getTheLayer().getTheIncomingFile().getTheFileProxy()
                            .getUrl())).add(aPage);
    }

    /**
     * Creates and stores the FileInfo on first request, so even a lookup that finds nothing leaves
     * an entry behind.
     */
    private FileInfo getFileInfo(BG_TURL aFile) {
        FileInfo result = iFileInfo.get(aFile);
        if (result == null) {
            result = new FileInfo(aFile);
            iFileInfo.put(aFile, result);
        }
        return result;
    }

    /**
     * Holds lazy per-file state: each pair of maps is built on its first lookup and kept until
     * update. The proxy and page info, once obtained, survive update.
     */
    private class FileInfo {
        BG_TURL iFile;
        FileProxy iFileProxy = null;
        Hashtable<Integer, Page> iNormIndex2Page = null;
        Hashtable<String, Page> iNormName2Page = null;
        Hashtable<Integer, Page> iIncIndex2Page = null;
        Hashtable<String, Page> iIncName2Page = null;
        Layer iDefaultLayer = null;
        /**
         * Cleared after a failed page-info request so the page manager is not asked again for this
         * file.
         */
        boolean iAskPageInfo = true;
        Hashtable iPageInfo = null;

        public FileInfo(BG_TURL aFile) {
            iFile = aFile;
        }

        public FileProxy getFileProxy() throws Exception {
            if (iFileProxy == null)
                iFileProxy = LookupMgr.getFileManagerLocal().getFileProxyLocal(iJobId,
                        iFile);
            return iFileProxy;
        }

        public Page getNormalized(int aPageIndex, String aPageName) throws Exception {
            // Both maps are built together from the normalized file's pages; if the proxy has no
            // normalized file they stay empty and every lookup returns null. When two pages share
            // an index or name, the one iterated last wins.
            if (iNormIndex2Page == null) {
                iNormIndex2Page = new Hashtable<Integer, Page>();
                iNormName2Page = new Hashtable<String, Page>();
                if (getFileProxy().getTheNormalizedFile() != null)
                    for (Iterator iter = iFileProxy.getTheNormalizedFile().getThePage()
                            .iterator(); iter.hasNext();) {
                        Page page = (Page) iter.next();
                        iNormIndex2Page.put(new Integer(page.getNormalizedPageIndex()),
                                page);
                        iNormName2Page.put(page.getNormalizedPageName(), page);
                    }

            }
            Page result;
            // A negative index skips the index map, so a request for -1 and A3 can be found only
            // by name.
            if (aPageIndex >= 0) {
                result = iNormIndex2Page.get(new Integer(aPageIndex));
                if (result != null) {
                    logger.trace("      -- page index matched :-)");
                    return result;
                }
            }
            if (aPageName != null) {
                result = iNormName2Page.get(aPageName);
                if (result != null) {
                    logger.trace("      -- page name matched :-)");
                    return result;
                }
            }

            logger.trace(
                    "      -- but neither page index not page name matched :-(   -> null");
            return null;
        }

        public Page getIncoming(int aPageIndex, String aPageName, boolean aCreate)
                throws Exception {
            if (iIncIndex2Page == null) {
                iIncIndex2Page = new Hashtable<Integer, Page>();
                iIncName2Page = new Hashtable<String, Page>();
                for (Iterator iter = getFileProxy().getTheIncomingFile().getTheLayer()
                        .iterator(); iter.hasNext();) {
                    Layer layer = (Layer) iter.next();
                    if (layer.getType() == FastTrackConstants.LAYER_TYPE_DEFAULT) { // layer type 0 is the default layer
                        // Only the first default layer is used; the break stops the scan, so pages
                        // on other layers are never indexed.
                        iDefaultLayer = layer;
                        for (Iterator iterator = layer.getThePage().iterator(); iterator
                                .hasNext();) {
                            Page page = (Page) iterator.next();
                            iIncIndex2Page.put(new Integer(page.getIncomingPageIndex()),
                                    page);
                            iIncName2Page.put(page.getIncomingPageName(), page);
                        }
                        break;
                    }
                }
            }

            // This stays true on later calls when the file had no default layer, because the maps
            // are not rebuilt until update clears them.
            if (iDefaultLayer == null) {
                logger.trace("    -- but it has no default layer :-(   -> null");
                return null;
            }

            Page result;

            if (aPageIndex >= 0) {
                result = iIncIndex2Page.get(new Integer(aPageIndex));
                if (result != null) {
                    logger.trace("      -- page index matched :-)");
                    return result;
                }
            }
            if (aPageName != null) {
                result = iIncName2Page.get(aPageName);
                if (result != null) {
                    logger.trace("      -- page name matched :-)");
                    return result;
                }
            }

            // The new page's incoming name and index are derived from each other: index 0 with no
            // name gives name 1, and name 7 with index -1 gives index 7. Its normalized index is
            // -1 and it has no normalized name.
            if (aCreate) {
                logger.trace(
                        "      -- but neither page index not page name matched -> creating a new (not normalized) page");
                result = PageUtil.getLocalHome().create(          // create a page anyway
                        iJobId,                                   // iJobId
                        null,                                     // iFtdPageId, 
                        aPageName == null ? String.valueOf(aPageIndex + 1) : aPageName, // iIncomingPageName
                        null,                                     // iNormalizedPageName
                        aPageIndex >= 0 ? aPageIndex : Integer.parseInt(aPageName), // iIncomingPageIndex
                        -1,                                       // iNormalizedPageIndex
                        0,                                        // iPageStatus
                        null,                                     // iColorSpaces
                        null,                                     // iSeparations
                        null,                                     // iPrint
                        0.0,                                      // iPageX
                        0.0,                                      // iPageY
                        0.0,                                      // iPageHeight
                        0.0,                                      // iPageWidth
                        0.0,                                      // iTrimX
                        0.0,                                      // iTrimY
                        null,                                     // iTrimPolygon
                        null,                                     // iBleedPolygon
                        null,                                     // iTrapPolygon
                        null,                                     // iFtdAttributes
                        iDefaultLayer);                           // TheLayer
                // Registering the new page makes the next request with the same index or name
                // return it instead of creating another.
                iIncIndex2Page.put(new Integer(result.getIncomingPageIndex()), result);
                iIncName2Page.put(result.getIncomingPageName(), result);
                return result;
            }
            return null;

        }

        public Hashtable getPageInfo() {
            // A null result from the page manager leaves iAskPageInfo set, so the request is
            // repeated on the next call; only an exception stops further requests.
            if (iPageInfo == null && iAskPageInfo) {
                try {
                    iPageInfo = LookupMgr.getPageManagerLocal().getFtdPageInfo(iJobId,
                            iFile);
                } catch (Exception x) {
                    iAskPageInfo = false;
                }
            }
            return iPageInfo;
        }

        public void update() { // drop the cached page lookups so they are rebuilt on next access
            // Resetting iDefaultLayer together with the maps makes getIncoming scan the layers
            // again on its next call.
            iDefaultLayer = null;
            iNormIndex2Page = null;
            iNormName2Page = null;
            iIncIndex2Page = null;
            iIncName2Page = null;
        }

        public void add(Page aPage) // a new page has been added to the file info
        {
            // Maps not yet built are left alone; they are filled from the entities when first
            // needed.
            if (iIncIndex2Page != null) {
                iIncIndex2Page.put(new Integer(aPage.getIncomingPageIndex()), aPage);
                iIncName2Page.put(aPage.getIncomingPageName(), aPage);
            }
            if (iNormIndex2Page != null) {
                iNormIndex2Page.put(new Integer(aPage.getNormalizedPageIndex()), aPage);
                iNormName2Page.put(aPage.getNormalizedPageName(), aPage);
            }
        }

    }
}
