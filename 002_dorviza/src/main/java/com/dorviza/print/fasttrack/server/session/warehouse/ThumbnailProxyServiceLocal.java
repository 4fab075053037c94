package com.dorviza.print.fasttrack.server.session.warehouse;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.Thumbnail;

import javax.ejb.EJBLocalObject;

/**
 * A high level proxy service allowing to request thumbnails. The service can schedule asynchronous tasks to fetch the
 * thumbnail from the warehouse.
 *
 */
public interface ThumbnailProxyServiceLocal extends EJBLocalObject {

    /**
     * Get the minimal thumbnail height currently used by FastTrack.
     *
     */
    public int getMinimalThumbnailHeight(String jid) throws FastTrackException;

    /**
     * Get the maximum thumbnail height currently allowed to be requested by FastTrack.
     *
     */
    public int getHeightLimit(String jid) throws FastTrackException;

    /**
     * Get default thumbnail height.
     *
     */
    public int getDefaultHeight(String jid) throws FastTrackException;

    /**
     * Get the maximum scale factor currently allowed to be requested by FastTrack.
     *
     */
    public double getFactorLimit(String jid) throws FastTrackException;

    /**
     * Request a cached version of a thumbnail. The returned thumbnail can be null.
     *
     */
    public Thumbnail getCachedThumbnail(String jid,String aHost, BG_TURL aTUrl, int aPageIndex, int aHeight)
            throws FastTrackException;

    /**
     * Get the thumbnail image of a page in a TURL with a specified height.
     *
     */
    public Thumbnail getThumbnail(String jid, String aHost, BG_TURL aTUrl, int aPageIndex, int aPreferredHeight,
            int aThumbnailAspectRatio,String aReason) throws FastTrackException;

    /**
     * Get the thumbnail image of a page in a TURL at a specified resolution.
     *
     */
    public Thumbnail getThumbnail(String jid,String aHost, BG_TURL aTUrl, int aPageIndex, double aResolution,
            String aReason) throws FastTrackException;

    /**
     *Async method to retrieve a thumbnail for a TURL with a specified height.
     *
     */
    public void retrieveThumbnailAsync(String jid, String aHost, BG_TURL aTUrl, int aPageIndex, int aPreferredHeight,
            int aThumbnailAspectRatio,String aReason) throws FastTrackException;

    /**
     * Async method to retrieve a thumbnail for a TURL at a specified resolution.
     */
    public void retrieveThumbnailAsync(String jid, String aHost, BG_TURL aTUrl, int aPageIndex, double aResolution,
            String aReason) throws FastTrackException;

    /**
     * Cancel all pending async request for a particular Host.
     *
     */
    public void cancelRequests(String jid, String aHost) throws FastTrackException;

    /**
     * Store the thumbnail in the cache.
     *
     */
    public void storeThumbnail(String jid,Thumbnail aThumbnail,boolean aForceUpdate) throws FastTrackException;

    /**
     * Removes the thumbnail with specified parameters from the cache.
     *
     */
    public void removeThumbnail(String jid, String aTUrl, int aMinimalHeight) throws FastTrackException;
}
