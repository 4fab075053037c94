package com.dorviza.print.fasttrack.server.session.warehouse;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.Thumbnail;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * A high level proxy service allowing to request thumbnails. The service can schedule asynchronous tasks to fetch the
 * thumbnail from the warehouse.
 *
 */
public interface ThumbnailProxyService extends EJBObject {

    /**
     * Get the minimal thumbnail height currently used by FastTrack.
     *
     */
    int getMinimalThumbnailHeight(String jid) throws FastTrackException, java.rmi.RemoteException;

    /**
     * Get the maximum thumbnail height currently allowed to be requested by FastTrack.
     *
     */
    int getHeightLimit(String jid) throws FastTrackException, java.rmi.RemoteException;

    /**
     * Get default thumbnail height.
     *
     */
    int getDefaultHeight(String jid) throws FastTrackException, java.rmi.RemoteException;

    /**
     * Get the maximum scale factor currently allowed to be requested by FastTrack.
     *
     */
    double getFactorLimit(String jid) throws FastTrackException, java.rmi.RemoteException;

    /**
     * Request a cached version of a thumbnail. The returned thumbnail can be null.
     *
     */
    Thumbnail getCachedThumbnail(String jid, String aHost, BG_TURL aTUrl, int aPage, int aHeight) throws FastTrackException,
            java.rmi.RemoteException;

    /**
     * Get the thumbnail image of a page in a TURL with a specified height.
     *
     */
    Thumbnail getThumbnail(String jid,String aHost,BG_TURL aTUrl,int aPage,int aPreferredHeight,int aThumbNailAspectRatio,String aReason) throws FastTrackException,
            java.rmi.RemoteException;

    /**
     * Get the thumbnail image of a page in a TURL at a specified resolution.
     *
     */
    Thumbnail getThumbnail(String jid,String aHost,BG_TURL aTUrl,int aPage,double aResolution,String aReason) throws FastTrackException,
            java.rmi.RemoteException;

    /**
     *Async method to retrieve a thumbnail for a TURL with a specified height.
     *
     */
    void retrieveThumbnailAsync(String jid,String aHost, BG_TURL aTUrl, int aPage, int aPreferredHeight,
            int aThumbNailAspectRatio, String aReason) throws FastTrackException, java.rmi.RemoteException;

    /**
     * Async method to retrieve a thumbnail for a TURL at a specified resolution.
     */
    void retrieveThumbnailAsync(String jid,String aHost, BG_TURL aTUrl, int aPage, double aResolution,
            String aReason) throws FastTrackException, java.rmi.RemoteException;

    /**
     * Cancel all pending async request for a particular Host.
     *
     */
    void cancelRequests(String jid, String aHost) throws FastTrackException, java.rmi.RemoteException;

    /**
     * Store the thumbnail in the cache.
     *
     */
    void storeThumbnail(String jid,Thumbnail aThumbnail, boolean aForceFlush) throws FastTrackException, java.rmi.RemoteException;

    /**
     * Removes the thumbnail with specified parameters from the cache.
     *
     */
    void removeThumbnail(String jid,String aTurl, int aHeight) throws FastTrackException, java.rmi.RemoteException;
}
