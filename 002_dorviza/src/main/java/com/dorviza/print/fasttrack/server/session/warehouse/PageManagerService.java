/*
 * Remote EJB component interface for the page data of a job. It reads ink and page information
 * from the FTD, updates ink tables, creates pages, and converts page lists, page numbers and page
 * ranges into each other. It also sets layer, proof and cache-status values. Instances come from
 * PageManagerServiceHome.create(), and each method declares RemoteException for the remote call.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.server.entity.NormalizedFile;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

import javax.ejb.EJBObject;

public interface PageManagerService extends EJBObject
{
   /**
    * Unlike most methods here, the ink queries declare no FastTrackException.
    */
   Hashtable askFtdForInkInfo(String jobId, BG_TURL url)
      throws RemoteException;
   Hashtable askFtdForUsedInkInfo(String jobId, BG_TURL url)
      throws RemoteException;
   /**
    * askFtdForInkInfo is overloaded on BG_TURL and String, so a bare null argument is ambiguous
    * and fails to compile; cast it to choose a form.
    */
   Hashtable askFtdForInkInfo(BG_TURL url)
      throws RemoteException;
   Hashtable askFtdForInkInfo(String jobName)
      throws RemoteException;
   /**
    * Both used-ink updates declare plain Exception, so callers must catch or rethrow Exception
    * itself.
    */
   boolean updateUsedInkTableAsync(String jobId, String fileName)
      throws Exception, RemoteException;
   boolean updateUsedInkTable(String jobId, String fileName)
      throws Exception, RemoteException;
   void updateInkTable(String jobId, String fileName)
      throws FastTrackException, RemoteException;
   void removeLayer(String jobId, String layerName)
      throws FastTrackException, RemoteException;
   boolean updateNormalizedUsedInksDo(String jobId, NormalizedFile normalizedFile, Hashtable names)
         throws Exception, RemoteException;
   Hashtable getFtdPageInfo(String jobId, BG_TURL url)
      throws FastTrackException, RemoteException;
   void createPages(String jobId, Collection normalizedFiles)
      throws FastTrackException, RemoteException;
   Collection createPages(String jobId, BG_TURL url, BG_TURL documentBGURL, boolean ftdRead)
      throws FastTrackException, RemoteException;
   /**
    * The six converters cover every ordered pair of three forms: a page list name as a String,
    * page numbers as a Vector and page ranges as a Vector. Both Vectors are raw, so the compiler
    * cannot tell numbers from ranges.
    */
   Vector pagelist2pageNumbers(String jobId, String pageListName)
      throws FastTrackException, RemoteException;
   Vector pagelist2pageRange(String jobId, String pageListName)
      throws FastTrackException, RemoteException;
   String pageNumbers2pagelist(String jobId, Vector pageNumbers)
      throws FastTrackException, RemoteException;
   Vector pageNumbers2pageRange(String jobId, Vector pageNumbers)
      throws FastTrackException, RemoteException;
   String pageRange2pagelist(String jobId, Vector pageRanges)
      throws FastTrackException, RemoteException;
   Vector pageRange2pageNumbers(String jobId, Vector pageRanges)
      throws FastTrackException, RemoteException;
   void setLayerName(String jobId, String sLayer_name, String sSeparation_name)
      throws FastTrackException, RemoteException;
   void updateStatus(String jobId, String page, int cacheStatus, String layerName, String thumbnail)
      throws FastTrackException, RemoteException;
   void updateStatus(String jobId, Collection sourcePages, int cacheStatus, String layerName, String thumbnails)
      throws FastTrackException, RemoteException;
   Vector filterFiles(String jobId, Vector fileNames, String[] allowed)
      throws FastTrackException, RemoteException;
   void setProofName(String jobId, String pageName, String proofName)
      throws FastTrackException, RemoteException;
}
