/*
 * Declares the local view of the page status retriever. It holds every call of
 * PageStatusRetrieverService without RemoteException, plus methods whose names end in Local and
 * that take entity objects such as IncomingFile, NormalizedFile, Layer or Page instead of name
 * strings. Those entity methods have no remote counterpart, so remote callers have only the
 * string-keyed calls.
 */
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

public interface PageStatusRetrieverServiceLocal extends EJBLocalObject {
    /**
     * Takes an IncomingFile entity, while the string overloads of getAllPagesInfo below take a
     * layer name or nothing.
     */
    public abstract Hashtable getAllPagesInfoLocal(String jid, IncomingFile f) throws FastTrackException;

    public abstract Hashtable getAllPagesInfo(String jid, String layer) throws FastTrackException;

    public abstract Hashtable getAllPagesInfo(String jid) throws FastTrackException;

    /**
     * getIncomingFiles and getNormalizedFiles take only the job id, while getLayers also takes an
     * incoming page name; all three return raw Collections.
     */
    public abstract Collection getIncomingFiles(String jid) throws FastTrackException;

    public abstract Collection getLayers(String jid, String incomingPageName) throws FastTrackException;

    public abstract Collection getNormalizedFiles(String jid) throws FastTrackException;

    /**
     * getIncomingFileInfoLocal, getNormalizedFileInfoLocal and getLayerInfoLocal each sit just
     * before the string-keyed call of the same name without the Local suffix; the layer pair
     * shares the recurse flag.
     */
    public abstract Hashtable getIncomingFileInfoLocal(String jid, IncomingFile f) throws FastTrackException;

    public abstract Hashtable getIncomingFileInfo(String jid, String name) throws FastTrackException;

    public abstract String getFirstPageForIncomingFile(String jid, String name) throws FastTrackException;

    public abstract Integer getNrPagesForIncomingFile(String jid, String name) throws FastTrackException;

    public abstract Hashtable getNormalizedFileInfoLocal(String jid, NormalizedFile f) throws FastTrackException;

    public abstract Hashtable getNormalizedFileInfo(String jid, String name) throws FastTrackException;

    public abstract Hashtable getLayerInfoLocal(String jid, Layer layer, boolean recurse) throws FastTrackException;

    public abstract Hashtable getLayerInfo(String jid, String layer, boolean recurse) throws FastTrackException;

    public abstract String getFileName(String jid, String incomingPageName) throws FastTrackException;

    public abstract BG_TURL getUrl(String jid, String incomingPageName) throws FastTrackException;

    /**
     * Returns the same Status type as getPageStatusLocal and getProperStatus, but it also takes a
     * Date array named modifTime.
     */
    public abstract Status getPageSimpleStatusLocal(String jid, Page p, Date[] modifTime) throws FastTrackException;

    /**
     * Has only jid and the Page, with no Date array, unlike getPageSimpleStatusLocal above.
     */
    public abstract Status getPageStatusLocal(String jid, Page p) throws FastTrackException;

    public abstract Collection getPages(String jid, String keyNameString) throws FastTrackException;

    public abstract Status getProperStatus(String jid, String incomingPageName) throws FastTrackException;

    /**
     * Takes the same three boolean flags, in the same order, as the string-keyed getPageInfo that
     * follows, so a change to either flag list should be mirrored in the other.
     */
    public abstract Hashtable getPageInfoLocal(String jid, Page p, boolean recurse, boolean checkIsReady, boolean checkCS) throws FastTrackException;

    public abstract Hashtable getPageInfo(String jid, String incomingPageName, boolean recurse, boolean checkIsReady, boolean checkCS) throws FastTrackException;

    public abstract String getLayerName(String jid, String layer) throws FastTrackException;

    /**
     * Returns a primitive int, so unlike the Integer of getNrPagesForIncomingFile it can never be
     * null.
     */
    public abstract int getLayerType(String jid, String incomingPageName) throws FastTrackException;

    public abstract String getLayer(String jid, String keyNameString) throws FastTrackException;

    public abstract String getNormalizedFile(String jid, String keyNameString) throws FastTrackException;

    public abstract String getIncomingPageName(String jid, String keyNameString) throws FastTrackException;

    public abstract String getNormalizedPageName(String jid, String keyNameString) throws FastTrackException;

    public abstract String getIncomingFile(String jid, String keyNameString) throws FastTrackException;

    public abstract String getMasterNormalizedFile(String jid, String keyNameString) throws FastTrackException;

    public abstract String getDefaultNormalizedFile(String jid, String keyNameString) throws FastTrackException;

    /**
     * The layer is given here as the abstractLayerName string, and the result is an int, as in the
     * remote view.
     */
    public abstract int checkApproval(String jid, String abstractLayerName) throws FastTrackException;

    public abstract String getPageFromPid(String jid, String pid) throws FastTrackException;

    public abstract String getIncomingFileFromPid(String jid, String pid) throws FastTrackException;

    // Page readiness
    public abstract boolean isPageReadyLocal(String jid, Page p) throws FastTrackException;
}
