package com.dorviza.print.fasttrack.server.session.retriever;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.server.entity.IncomingFile;
import com.dorviza.print.fasttrack.server.entity.Layer;
import com.dorviza.print.fasttrack.server.entity.NormalizedFile;
import com.dorviza.print.fasttrack.server.entity.Page;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.Status;

import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;

import javax.ejb.EJBLocalObject;

/**
 * Local view. It adds the *Local variants, which take the entity objects IncomingFile, Layer,
 * NormalizedFile and Page directly. It also adds isPageReadyLocal. None of these exist on the
 * remote view, so remote callers must work through names and keys.
 */
public interface PageStatusRetrieverServiceLocal extends EJBLocalObject {
    public abstract Hashtable getAllPagesInfoLocal(String clientId, IncomingFile f) throws FastTrackException;

    public abstract Hashtable getAllPagesInfo(String clientId, String layer) throws FastTrackException;

    public abstract Hashtable getAllPagesInfo(String clientId) throws FastTrackException;

    public abstract Collection getIncomingFiles(String clientId) throws FastTrackException;

    public abstract Collection getLayers(String clientId, String incomingPageName) throws FastTrackException;

    public abstract Collection getNormalizedFiles(String clientId) throws FastTrackException;

    public abstract Hashtable getIncomingFileInfoLocal(String clientId, IncomingFile f) throws FastTrackException;

    public abstract Hashtable getIncomingFileInfo(String clientId, String name) throws FastTrackException;

    public abstract String getFirstPageForIncomingFile(String clientId, String name) throws FastTrackException;

    public abstract Integer getNrPagesForIncomingFile(String clientId, String name) throws FastTrackException;

    public abstract Hashtable getNormalizedFileInfoLocal(String clientId, NormalizedFile f) throws FastTrackException;

    public abstract Hashtable getNormalizedFileInfo(String clientId, String name) throws FastTrackException;

    /**
     * Takes a Layer entity, whereas getLayerInfo just below takes the layer as a String.
     */
    public abstract Hashtable getLayerInfoLocal(String clientId, Layer layer, boolean recurse) throws FastTrackException;

    public abstract Hashtable getLayerInfo(String clientId, String layer, boolean recurse) throws FastTrackException;

    public abstract String getFileName(String clientId, String incomingPageName) throws FastTrackException;

    public abstract BG_TURL getUrl(String clientId, String incomingPageName) throws FastTrackException;

    /**
     * modifTime is the only array parameter here. Java passes the array reference, so any element
     * the bean sets is visible to the caller after the call returns.
     */
    public abstract Status getPageSimpleStatusLocal(String clientId, Page p, Date[] modifTime) throws FastTrackException;

    /**
     * Has only clientId and the Page, with no Date array, unlike getPageSimpleStatusLocal above.
     */
    public abstract Status getPageStatusLocal(String clientId, Page p) throws FastTrackException;

    public abstract Collection getPages(String clientId, String keyNameString) throws FastTrackException;

    public abstract Status getProperStatus(String clientId, String incomingPageName) throws FastTrackException;

    /**
     * As in getPageInfo, the three booleans are recurse, checkIsReady and checkCS, in that order.
     * Swapped arguments still compile.
     */
    public abstract Hashtable getPageInfoLocal(String clientId, Page p, boolean recurse, boolean checkIsReady, boolean checkCS) throws FastTrackException;

    public abstract Hashtable getPageInfo(String clientId, String incomingPageName, boolean recurse, boolean checkIsReady, boolean checkCS) throws FastTrackException;

    public abstract String getLayerName(String clientId, String layer) throws FastTrackException;

    public abstract int getLayerType(String clientId, String incomingPageName) throws FastTrackException;

    public abstract String getLayer(String clientId, String keyNameString) throws FastTrackException;

    public abstract String getNormalizedFile(String clientId, String keyNameString) throws FastTrackException;

    public abstract String getIncomingPageName(String clientId, String keyNameString) throws FastTrackException;

    public abstract String getNormalizedPageName(String clientId, String keyNameString) throws FastTrackException;

    public abstract String getIncomingFile(String clientId, String keyNameString) throws FastTrackException;

    public abstract String getMasterNormalizedFile(String clientId, String keyNameString) throws FastTrackException;

    public abstract String getDefaultNormalizedFile(String clientId, String keyNameString) throws FastTrackException;

    public abstract int checkApproval(String clientId, String abstractLayerName) throws FastTrackException;

    public abstract String getPageFromPid(String clientId, String pid) throws FastTrackException;

    public abstract String getIncomingFileFromPid(String clientId, String pid) throws FastTrackException;

    // Page readiness
    public abstract boolean isPageReadyLocal(String clientId, Page p) throws FastTrackException;
}
