/*
 * Local EJB view of the page-manager bean for callers in the same container. It repeats the remote
 * operations without RemoteException and adds methods taking Page and TaskHistory entities, which
 * the remote interface never uses. Local calls pass arguments by reference, so the bean receives
 * the caller's own objects. Instances come from PageManagerServiceLocalHome.create().
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.server.entity.NormalizedFile;
import com.dorviza.print.fasttrack.server.entity.Page;
import com.dorviza.print.fasttrack.server.entity.TaskHistory;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

import javax.ejb.EJBLocalObject;

public interface PageManagerServiceLocal extends EJBLocalObject
{
   /**
    * These four ink queries declare no checked exceptions, so only unchecked exceptions can leave
    * them.
    */
   Hashtable askFtdForInkInfo(String jobId, BG_TURL url);
   Hashtable askFtdForUsedInkInfo(String jobId, BG_TURL url);
   Hashtable askFtdForInkInfo(BG_TURL url);
   Hashtable askFtdForInkInfo(String jobName);
   boolean updateUsedInkTableAsync(String jobId, String fileName) throws Exception;
   boolean updateUsedInkTable(String jobId, String fileName) throws Exception;
   void updateInkTable(String jobId, String fileName) throws FastTrackException;
   void removeLayer(String jobId, String layerName) throws FastTrackException;
   boolean updateNormalizedUsedInksDo(String jobId, NormalizedFile normalizedFile, Hashtable names)
      throws Exception;
   /**
    * updateInkTableLocal takes a NormalizedFile entity, whereas updateInkTable identifies the file
    * by name.
    */
   void updateInkTableLocal(String jobId, NormalizedFile normalizedFile) throws FastTrackException;

   /**
    * <p>Get Page Information from the FTD
    *
    * @param jobId String
    * @param url BG_TURL
    * @return Hashtable with the page information
    * @throws FastTrackException If an error occurs
    */
   Hashtable getFtdPageInfo(String jobId, BG_TURL url) throws FastTrackException;

   void createPages(String jobId, Collection normalizedFiles) throws FastTrackException;

   /**
    * The remote createPages form taking two BG_TURLs has no counterpart here. Local callers use
    * createPagesLocal instead, which also takes two timer Vectors, a parent TaskHistory and a
    * sendNotifications flag.
    */
   Collection createPagesLocal(String jobId, BG_TURL url, Vector initialTimer, Vector externalTimer,
      TaskHistory parent, boolean ftdRead, boolean sendNotifications)
      throws FastTrackException;

   void invalidateRelatedProofs(String jobId, Page page)
      throws FastTrackException;
   void outdatePageApprovalLocal(String jobId, NormalizedFile normalizedFile)
      throws FastTrackException;

   Vector pagelist2pageNumbers(String jobId, String pageListName) throws FastTrackException;
   Vector pagelist2pageRange(String jobId, String sPageName) throws FastTrackException;
   String pageNumbers2pagelist(String jobId, Vector pageNumbers) throws FastTrackException;
   Vector pageNumbers2pageRange(String jobId, Vector pageNumbers) throws FastTrackException;
   String pageRange2pagelist(String jobId, Vector pageRanges) throws FastTrackException;
   Vector pageRange2pageNumbers(String jobId, Vector pageRanges) throws FastTrackException;

   void setLayerName(String jobId, String sLayer_name, String sSeparation_name) throws FastTrackException;

   void updateStatus(String jobId, String pageName, int cacheStatus, String scopeOfWork, String currentVersion) throws FastTrackException;
   void updateStatus(String jobId, Collection pageNames, int cacheStatus, String scopeOfWork, String currentVersion) throws FastTrackException;

   Vector filterFiles(String jobId, Vector fileNames, String[] allowed) throws FastTrackException;
   
   /**
    * getPageLocal declares plain Exception, so callers must handle Exception itself, not only
    * FastTrackException.
    */
   Page getPageLocal(String jobId, BG_TURL pageBGURL, int pageNumber, String pagelistName, int version)
      throws Exception;
   void setProofName(String jobId, String pageName, String proofName)
      throws FastTrackException;

   void pushCacheStatusLocal(String jobId, Page page) throws FastTrackException;
}
