package com.dorviza.print.fasttrack.server.session.warehouse;

import com.dorviza.print.fasttrack.server.entity.Book;
import com.dorviza.print.fasttrack.server.entity.IncomingFile;
import com.dorviza.print.fasttrack.server.entity.Page;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayer;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import javax.ejb.EJBLocalObject;

/**
 * Local view of the page assigner. Its methods throw no RemoteException, arguments are passed by
 * reference, and only this view accepts entity arguments such as Page, PageSlotLayer, IncomingFile
 * and Book.
 */
public interface PageAssignerServiceLocal extends EJBLocalObject
{
   /**
    * @param jid Name of the FastTrack job
    * @param sourcePage Source Page to assign
    * @param scale Scale Factor
    * @param orientation Orientation
    * @param pagePositionInfos List of PagePositionInfos
    * @param force Force assignment
    * @param pageSlotFileRefs List of PageSlotFileRefs
    * @param exceptions Table of occurred exceptions
    * @param pageName2pageSlotLayers HashTable of pageName and List of PageSlotLayers
    * @param modifiedPageSlotNames Set of modified page slot names
    * @param modifiedLayerNames Set of modified layer names
    * @return assigned pages Count
    * @throws FastTrackException If an error occurs
    */
   public int assignLocal(String jid, Page sourcePage, double scale, int orientation, Vector pagePositionInfos, boolean force,
      Vector pageSlotFileRefs, Hashtable exceptions, Hashtable pageName2pageSlotLayers, Set modifiedPageSlotNames, Set modifiedLayerNames) throws FastTrackException;
   /**
    * Because local calls pass arguments by reference, the exceptions table,
    * pageNames2pageSlotLayers and the two name sets passed in are the caller's own objects.
    * Anything the bean puts in them is visible after return. This overload adds
    * useLazyThumbnailing as its last argument.
    */
   public int assignLocal(String jid, Page page, double scale, int orientation, Vector pageLayers, boolean forceAssign, Vector pageSlotFileRefs, Hashtable exceptions, Hashtable pageNames2pageSlotLayers, Set dirtyPageSlotNames, Set dirtyLayerNames, boolean useLazyThumbnailing) throws FastTrackException;

   void unassignPageSlot(String jid, String pageSlotName, String layerName, boolean unassign) throws FastTrackException;
   void unassignPageSlot(String jid, String pageSlotName, boolean unassign) throws FastTrackException;
   void unassignPageSlots(String jid, Collection pageSlotNames, String layerName, boolean unassign) throws FastTrackException;
   void unassignPageSlots(String jid, Collection pageSlotNames, boolean unassign)  throws FastTrackException;
   /**
    * unassignPageSlotsLocal has no remote counterpart, so remote clients cannot reach it.
    */
   void unassignPageSlotsLocal(String jid, Collection pageSlotNames, boolean unassign)throws FastTrackException;

   String assignPage(String jid, String pageName, String pageSlotName, boolean force) throws FastTrackException;
   String assignPage(String jid, String pageName, String pageSlotName, Vector layers, boolean force) throws FastTrackException;
   /**
    * The second argument is a Page entity, not a name, so the caller must already hold the loaded
    * page.
    */
   void assignPageToPageSlotLayersLocal(String jid, Page pageName, Collection pageSlotLayerNames)
      throws FastTrackException;
   void assignPageToPageSlots(String jid, String pageName, Collection pageSlotNames, String layerName)
      throws FastTrackException;

   String moveAssignments(String jid, Collection pageSlotNames, String targetpdfName, boolean forceAssign, boolean unassignOld)throws FastTrackException;
   String moveAssignments(String jid, Collection pageSlotNames, String targetpdfName, String layerName, boolean forceAssign, boolean unassignOld)
      throws FastTrackException;
   /**
    * updateCTM declares no checked exception, unlike its neighbours, so callers have no
    * FastTrackException to handle here.
    */
   void updateCTM(String jid, Set updatedPageSlotNames);

   String assignPages(String jobName, Collection pageSlotName, String pageName, boolean addToHistory)
      throws FastTrackException;
   String assignPages(String jobName, Collection pages, String pageSlotName, boolean addToHistory, boolean unassignOld)
      throws FastTrackException;
   String assignPages(String jobName, Collection layers, String pageName, boolean forceAssign, Vector pageLayers, boolean unassignOld)
      throws FastTrackException;
   String assignPages(String jobName, Collection pageSlotNames, boolean forceAssign, String pageName, boolean addToHistory, boolean unassignOld)
      throws FastTrackException;
   /**
    * Here the int and String arguments are named orientation and licenderStr, while the remote
    * counterpart names them version and localeLanguageTag. Only position and type tie the two
    * views together.
    */
   String assignPages(String jobName, String layoutName, Collection pages, boolean forceOverWrite, int orientation, String licenderStr)
      throws FastTrackException;
   String assignPages(String jobName, String layoutName, Collection pages, boolean forceOverWrite, int orientation, String licenderStr, boolean useLazyThumbnailing)
      throws FastTrackException;

   /**
    * @param jid input String
    * @param orientation input int
    * @param sourcePagePositionInfos input Collection
    * @param forceAssign input boolean
    * @param scaleFactor input double
    * @param pageSlotFileRefs input Vector
    * @param pageLayerNames input Vector
    * @param pageSlotLayerNames input Hashtable
    * @param pageNumbers2ImageIndexMap input Hashtable
    * @throws FastTrackException If an error occurs
    */
   void prepareAssignPagesLocal(String jid, int orientation, Collection sourcePagePositionInfos,
                                boolean forceAssign, double scaleFactor, Vector pageSlotFileRefs,
                                Vector pageLayerNames, Hashtable pageSlotLayerNames,
                                Hashtable pageNumbers2ImageIndexMap)
      throws FastTrackException;

   /**
    * <p>Assigns pages to a PageSlotLayer.
    *
    * @param jid the job name
    *
    * @param pages the collection of pages to assign
    *
    * @param addAssignedPageToHistory whether the page history is updated
    *
    * @param pageSlotLayer the page slot layer to assign on
    *
    * @param unassignOld whether old assignments are removed
    *
    * @param pageSlotLayers cached page slot layers
    *
    * @return the new PageSlotLayer assignment
    *
    * @throws FastTrackException If an error occurs during the assignment
    */
   PageSlotLayer assignPagesLocal(String jid, Collection pages, boolean addAssignedPageToHistory, PageSlotLayer pageSlotLayer, boolean unassignOld, Vector pageSlotLayers)
      throws FastTrackException;

   /**
    * Takes the same arguments as the overload above, plus a trailing useLazyThumbnailing flag.
    */
   PageSlotLayer assignPagesLocal(String jid, Collection pages, boolean addAssignedPageToHistory, PageSlotLayer pageSlotLayer, boolean unassignOld, Vector pageSlotLayers, boolean useLazyThumbnailing)
      throws FastTrackException;

   Vector autoAssignPagesForBook(String jid, String url, String destinationSuffix, int version, boolean forceAssign, boolean addToHistory, boolean unassignOld)
      throws FastTrackException;

   /**
    * getPagesForAutoAssignment declares no checked exception and returns an array of Vectors, not
    * a single Vector.
    */
   Vector[] getPagesForAutoAssignment(String jid, IncomingFile layout);
   Vector autoAssignPagesLocal(String jid, Vector jpdfs, IncomingFile incomingFile, Book globalEntity, Hashtable pageLayerInfos, String jobPropertyNamePrefixLocal)
      throws FastTrackException;

   Vector autoAssignPagesForFileLocal(String jid, IncomingFile layout, boolean forceAssign, boolean addToHistory, boolean unassignOld)
      throws FastTrackException;
}
