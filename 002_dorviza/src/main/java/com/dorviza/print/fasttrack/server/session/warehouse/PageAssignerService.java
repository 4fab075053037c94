/*
 * Remote EJB component interface for assigning pages to page slots, unassigning page slots and
 * moving assignments, with each call naming the job by a string. Clients get an instance from
 * PageAssignerServiceHome.create(), and every method declares RemoteException because each call
 * crosses the remote boundary. Methods such as assignLocal, which take Page entities and Hashtable
 * or Set arguments, exist only on PageAssignerServiceLocal.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Vector;

import javax.ejb.EJBObject;

public interface PageAssignerService extends EJBObject
{
   void unassignPageSlot(String jid, String pageSlotName, String layerName, boolean unassign) throws FastTrackException, RemoteException;
   void unassignPageSlot(String jid, String pageSlotName, boolean unassign) throws FastTrackException, RemoteException;
   /**
    * Under remote EJB semantics arguments are serialized, so every element of a Collection or
    * Vector passed here must be serializable.
    */
   void unassignPageSlots(String jid, Collection pageSlotNames, String layerName, boolean unassign)
      throws FastTrackException, RemoteException;
   void unassignPageSlots(String jid, Collection pageSlotNames, boolean unassign)
      throws FastTrackException, RemoteException;
   String assignPage(String jid, String pageName, String pageSlotName, boolean force)
      throws FastTrackException, RemoteException;
   String assignPage(String jid, String pageName, String pageSlotName, Vector layerNames, boolean force)
      throws FastTrackException, RemoteException;
   void assignPageToPageSlots(String jid, String pageName, Collection pageSlotNames, String layerName)
      throws FastTrackException, RemoteException;
   String moveAssignments(String jid, Collection pageSlotNames, String toJobName, boolean forceAssign,
      boolean unassignOld) throws FastTrackException, RemoteException;
   String moveAssignments(String jid, Collection pageSlotNames, String toJobName,
      String layerName, boolean forceAssign, boolean unassignOld) throws FastTrackException, RemoteException;
   /**
    * The six assignPages overloads differ only in parameter count and order. The two six-argument
    * forms take (Collection, String, boolean, ...) and (Collection, boolean, String, ...), so
    * swapped arguments can bind to another overload without a compile error.
    */
   String assignPages(String jobName, Collection layout, String filter, boolean addToHistory)
      throws FastTrackException, RemoteException;
   String assignPages(String jobName, Collection pageNames, String layoutName, boolean addToHistory, boolean unassignOld)
      throws FastTrackException, RemoteException;
   String assignPages(String jobName, Collection layoutNames, String pageName, boolean forceAssign, Vector pageLayers,
      boolean unassignOld) throws FastTrackException, RemoteException;
   String assignPages(String jobName, Collection pageSlotNames, boolean forceAssign, String slotName, boolean addToHistory, boolean unassignOld)
      throws FastTrackException, RemoteException;
   /**
    * These two forms take the layout name before the page collection, and the second adds only
    * useLazyThumbnailing.
    */
   String assignPages(String jobName, String layoutName, Collection pagelists, boolean forceOverWrite, int version,
      String localeLanguageTag) throws FastTrackException, RemoteException;
   String assignPages(String jobName, String layoutName, Collection pagelists, boolean forceOverWrite, int version,
      String localeLanguageTag, boolean useLazyThumbnailing) throws FastTrackException, RemoteException;
   Vector autoAssignPagesForBook(String jid, String url, String destinationSuffix, int version, boolean forceAssign, boolean addToHistory, boolean unassignOld)
      throws FastTrackException, RemoteException;
}
