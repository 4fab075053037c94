/*
 * Declares the remote calls of the page status retriever, which read page, layer, incoming file
 * and normalized file data for one job. Items are named by strings, and results come back as
 * Strings, ints, raw Collections or raw Hashtables whose element types the signatures leave open.
 * PageStatusRetrieverServiceLocal has the same calls without RemoteException and adds calls that
 * take entity objects.
 */
package com.dorviza.print.fasttrack.server.session.retriever;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.Status;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Hashtable;

import javax.ejb.EJBObject;

/**
 * Remote view of the page status retriever. Each method takes the job id first, and each can fail
 * with FastTrackException or RemoteException.
 */
public interface PageStatusRetrieverService extends EJBObject {
  /**
   * Two overloads: one narrowed by a layer string, and one taking only the job id.
   */
  public abstract Hashtable getAllPagesInfo(String jid, String layer) throws FastTrackException, RemoteException;

  public abstract Hashtable getAllPagesInfo(String jid) throws FastTrackException, RemoteException;

  /**
   * getIncomingFiles and getNormalizedFiles take only the job id, while getLayers also takes an
   * incoming page name; all three return raw Collections.
   */
  public abstract Collection getIncomingFiles(String jid) throws FastTrackException, RemoteException;

  public abstract Collection getLayers(String jid, String incomingPageName) throws FastTrackException, RemoteException;

  public abstract Collection getNormalizedFiles(String jid) throws FastTrackException, RemoteException;

  public abstract Hashtable getIncomingFileInfo(String jid, String name) throws FastTrackException, RemoteException;

  /**
   * getFirstPageForIncomingFile and getNrPagesForIncomingFile both find an incoming file by name;
   * the count comes back as a boxed Integer rather than an int.
   */
  public abstract String getFirstPageForIncomingFile(String jid, String name) throws FastTrackException, RemoteException;

  public abstract Integer getNrPagesForIncomingFile(String jid, String name) throws FastTrackException, RemoteException;

  public abstract Hashtable getNormalizedFileInfo(String jid, String name) throws FastTrackException, RemoteException;

  /**
   * getPageInfo below takes recurse too, together with checkIsReady and checkCS, in that order.
   */
  public abstract Hashtable getLayerInfo(String jid, String layer, boolean recurse) throws FastTrackException, RemoteException;

  public abstract String getFileName(String jid, String incomingPageName) throws FastTrackException, RemoteException;

  /**
   * Returns a BG_TURL, while getFileName above returns a String; both are keyed by the incoming
   * page name.
   */
  public abstract BG_TURL getUrl(String jid, String incomingPageName) throws FastTrackException, RemoteException;

  /**
   * getPages and every getter from getLayer to getDefaultNormalizedFile share the (jid,
   * keyNameString) arguments. Only getPages returns a Collection; the others return a single
   * String.
   */
  public abstract Collection getPages(String jid, String keyNameString) throws FastTrackException, RemoteException;

  public abstract Status getProperStatus(String jid, String incomingPageName) throws FastTrackException, RemoteException;

  public abstract Hashtable getPageInfo(String jid, String incomingPageName, boolean recurse, boolean checkIsReady, boolean checkCS) throws FastTrackException,
    RemoteException;

  public abstract String getLayerName(String jid, String layer) throws FastTrackException, RemoteException;

  public abstract int getLayerType(String jid, String incomingPageName) throws FastTrackException, RemoteException;

  public abstract String getLayer(String jid, String keyNameString) throws FastTrackException, RemoteException;

  public abstract String getNormalizedFile(String jid, String keyNameString) throws FastTrackException, RemoteException;

  public abstract String getIncomingPageName(String jid, String keyNameString) throws FastTrackException, RemoteException;

  public abstract String getNormalizedPageName(String jid, String keyNameString) throws FastTrackException, RemoteException;

  public abstract String getIncomingFile(String jid, String keyNameString) throws FastTrackException, RemoteException;

  public abstract String getMasterNormalizedFile(String jid, String keyNameString) throws FastTrackException, RemoteException;

  public abstract String getDefaultNormalizedFile(String jid, String keyNameString) throws FastTrackException, RemoteException;

  public abstract int checkApproval(String jid, String abstractLayerName) throws FastTrackException, RemoteException;

  /**
   * getPageFromPid and getIncomingFileFromPid start from a pid instead of a name and return a
   * String.
   */
  public abstract String getPageFromPid(String jid, String pid) throws FastTrackException, RemoteException;

  public abstract String getIncomingFileFromPid(String jid, String pid) throws FastTrackException, RemoteException;

}
