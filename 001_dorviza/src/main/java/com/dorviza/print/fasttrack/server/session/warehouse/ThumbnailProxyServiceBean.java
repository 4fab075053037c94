package com.dorviza.print.fasttrack.server.session.warehouse;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.server.entity.ThumbnailCache;
import com.dorviza.print.fasttrack.server.entity.ThumbnailCacheUtil;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.Thumbnail;
import com.dorviza.print.fasttrack.server.services.ConfigurationService;
import com.dorviza.print.fasttrack.server.services.ConfigurationServiceMBean;
import com.dorviza.print.fasttrack.server.services.ThumbnailRetrieverService;
import com.dorviza.print.fasttrack.server.services.ThumbnailRetrieverServiceMBean;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

/**
 * Implements the ThumbnailProxyService interface
 * 
 */

public class ThumbnailProxyServiceBean implements SessionBean
{   
	protected Logger                                 logger            = Logger.getLogger(ThumbnailProxyService.class.getName());
	private ConfigurationServiceMBean                iConfiguration    = null;
	private ThumbnailRetrieverServiceMBean           iThumbnailRetriever = null;
	protected SessionContext                         iSessionContext   = null;

	/**
	 * Returns the minimal height of thumbnails.
	 */
	public int getMinimalThumbnailHeight(String aJid) throws FastTrackException {
		    try {
		    	// Falls back to 32 when the property is not set.
		    	return iConfiguration.getPropertyInt("ThumbnailCache.MinimalHeight", 32); 
		    }
		    catch (Exception e) {
		        // Any failure, including a malformed property, rolls back the caller's transaction
		        // and is rethrown as a FastTrackException.
		        throw FastTrackException.rollbackAndCreateException(aJid, e.getMessage(), e, getSessionContext());
		    }
	}

    /**
     * Returns the maximal height of a thumbnail to load synchronously.
     */
    public int getHeightLimit(String aJid) throws FastTrackException {
                try {
                    return iConfiguration.getPropertyInt("ThumbnailCache.HeightLimit", 200);
                }
                catch (Exception e) {
                    throw FastTrackException.rollbackAndCreateException(aJid, e.getMessage(), e, getSessionContext());
                }
    }

    /**
     * Returns the default height of a thumbnail.
     */
    public int getDefaultHeight(String aJid) throws FastTrackException {
                try {
                    return iConfiguration.getPropertyInt("ThumbnailCache.DefaultHeight", 64);
                }
                catch (Exception e) {
                    throw FastTrackException.rollbackAndCreateException(aJid, e.getMessage(), e, getSessionContext());
                }
    }

    /**
     * Returns the maximal factor of a thumbnail size to load synchronously.
     */
    public double getFactorLimit(String aJid) throws FastTrackException {
                try {
                    return iConfiguration.getPropertyDouble("ThumbnailCache.FactorLimit", 0.5);
                }
                catch (Exception e) {
                    throw FastTrackException.rollbackAndCreateException(aJid, e.getMessage(), e, getSessionContext());
                }
    }

    /**
     * Returns preview from the cache.
	 * The previews with height less than aHeight are considered as not suitable.
	 * The caller should request a new retrieval then.
	 * A negative aHeight is replaced by the height of the cached preview.
     * Disregards the state of cache, returns the preview from cache immediately .
     */
    public Thumbnail getCachedThumbnail(String aJid, String aElementId, BG_TURL aUrl, int aIndex, int aHeight) throws FastTrackException {
        try {
            ThumbnailCache cache = null;
            logger.trace("  -- checking thumbnail cache for file "+aUrl+"?pageIndex="+aIndex+
                         "&height="+aHeight);
                         
            // Get cached info on the source
            Collection infos = fetchThumbnailFromDb(aJid, aElementId, aUrl.toString(), aIndex);
            // Only the first matching entry is used; any further matches are ignored.
            if (!infos.isEmpty()) {
                cache = (ThumbnailCache) infos.iterator().next();
                logger.trace("  -- a thumbnail exists");
                // Back-fills the element id on an entry found by URL and page, so later lookups by
                // element id alone can find it. An existing element id is never overwritten.
                if (aElementId != null && cache.getElementId() == null) {
                	cache.setElementId(aElementId);
                }
            }

            // There is no thumbnail available in the cache
            if (cache == null) {
                logger.trace("  -- thumbnail not cached :-(");
                return null;
            }

            // Return a null thumbnail
            else if (cache.getImage() == null) {
                logger.trace("null thumbnail found in cache");
                return Thumbnail.createNullThumbnail(aElementId, aUrl, aIndex, aHeight, true);
            }

            // The cached thumbnail is too small
            else if (cache.getHeight()<aHeight) {
            	logger.trace("  -- but it is too small ("+cache.getHeight()+"<"+aHeight+") :-(");
            	return null;
            }
            else {
                	logger.trace("  -- succeeded :-)");
                	// The requested height is aHeight when it is zero or more, otherwise the
                	// cached height.
                	return (new Thumbnail(aElementId, 
                		                  aUrl, 
                		                  aIndex, 
                		                  (aHeight>=0?aHeight:cache.getHeight()), 
                		                  cache.getImage(), 
                		                  cache.getWidth(), 
                		                  cache.getHeight(), 
                		                  true, true,
                		                  cache.getRealWidth(),
                		                  cache.getRealHeight(),
                		                  cache.getMaxWidth(),
                		                  cache.getMaxHeight()));
            }
        }
        catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(aJid, "Unable to retrieve cached thumbnail for a file " + aUrl + ".", e, getSessionContext());
        }
    }

    /**
     * Returns the thumbnail of the given height of the specified file.
     * Attempts to provide the requested thumbnail height as long as possible.
     * Comstructs a smaller thumbnail if it is impossible to construct the requested one in a short time.
     */
    public Thumbnail getThumbnail(String aJid, String aElementId, BG_TURL aUrl, int aPageIndex, int aHeight, int aMultiplier, String aQueue) throws FastTrackException {
        try {
        	ThumbnailCache cache = null;
                         
            // Get cached info on the source
            Collection infos = fetchThumbnailFromDb(aJid, aElementId, aUrl.toString(), aPageIndex);
            if (!infos.isEmpty()) {
                cache = (ThumbnailCache) infos.iterator().next();
                logger.trace("  -- a thumbnail exists");
            }

            if (cache != null) {
            	// The target is aHeight*aMultiplier, e.g. 64*2 = 128. A cached height of 128 or
            	// more satisfies the request.
            	if (cache.getHeight()>=aHeight*aMultiplier) {
                    // Return a smaller thumbnail
                    return new Thumbnail(aElementId, 
                                         aUrl, 
                                         aPageIndex, 
                                         aHeight*aMultiplier, 
                                         cache.getImage(), 
                                         cache.getWidth(), 
                                         cache.getHeight(), 
                                         true, 
                                         true,
                                         cache.getRealWidth(),
                                         cache.getRealHeight(),
                                         cache.getMaxWidth(),
                                         cache.getMaxHeight());
                }
                else {
                	// A larger image is queued first, then the smaller cached one is returned at
                	// once. This return differs from the one above only in its eighth argument,
                	// false.
                	retrieveThumbnailAsync(aJid, aElementId, aUrl, aPageIndex, aHeight, aMultiplier, aQueue);
                	// Return a smaller thumbnail
                	return new Thumbnail(aElementId, 
                                         aUrl, 
                                         aPageIndex, 
                                         aHeight*aMultiplier, 
                                         cache.getImage(), 
                                         cache.getWidth(), 
                                         cache.getHeight(), 
                                         false, 
                                         true,
                                         cache.getRealWidth(),
                                         cache.getRealHeight(),
                                         cache.getMaxWidth(),
                                         cache.getMaxHeight());
                }
            }
            else {
            	// No a smaller thumbnail, null thumbnail taken
                retrieveThumbnailAsync(aJid, aElementId, aUrl, aPageIndex, aHeight, aMultiplier, aQueue);
                // With no cache entry, retrieval is queued and a null thumbnail at the target
                // height is returned with its flag false.
                return (Thumbnail.createNullThumbnail(aElementId, aUrl, aPageIndex, aHeight*aMultiplier, false));								
            }
        }
        catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(aJid, "Unable to retrieve thumbnail for a file " + aUrl + ".", e, getSessionContext());
        }
    }

    /**
     * Returns the thumbnail of the specified size of the specified file.
     * Attempts to provide the requested thumbnail size as long as possible.
     * Comstructs a smaller thumbnail if it is impossible to construct the requested one in a short time.
     */
    public Thumbnail getThumbnail(String aJid, String aElementId, BG_TURL aUrl, int aPageIndex, double aFactor, String aQueue) throws FastTrackException {
        try {
        	ThumbnailCache cache = null;
                         
            // Get cached info on the source
            Collection infos = fetchThumbnailFromDb(aJid, aElementId, aUrl.toString(), aPageIndex);
            if (!infos.isEmpty()) {
                cache = (ThumbnailCache) infos.iterator().next();
                logger.trace("  -- a thumbnail exists");
            }

            if (cache != null) {
            	if (cache.getImage()==null) {
	                logger.trace("null thumbnail found in cache");
	                // The null-image case returns before any factor arithmetic, using the cached
	                // height.
	                return Thumbnail.createNullThumbnail(aElementId, aUrl, aPageIndex, cache.getHeight(), true);
            	}
            	
            	// The target is the real height scaled by aFactor, truncated, but never below the
            	// minimal height. For example, real height 1000 and factor 0.05 give 50. Factor
            	// 0.02 gives 20, which is raised to 32 with the default minimum.
            	int height = Math.max(getMinimalThumbnailHeight(aJid), (int) (cache.getRealHeight()*aFactor));
            	
            	if (cache.getHeight()>=height) {
                    // Return a smaller thumbnail
                    return new Thumbnail(aElementId, 
                                         aUrl, 
                                         aPageIndex, 
                                         height, 
                                         cache.getImage(), 
                                         cache.getWidth(), 
                                         cache.getHeight(), 
                                         true, 
                                         true,
                                         cache.getRealWidth(),
                                         cache.getRealHeight(),
                                         cache.getMaxWidth(),
                                         cache.getMaxHeight());
                }
                else {
                	retrieveThumbnailAsync(aJid, aElementId, aUrl, aPageIndex, aFactor, aQueue);
                	// Return a smaller thumbnail
                	return new Thumbnail(aElementId, 
                                         aUrl, 
                                         aPageIndex, 
                                         height, 
                                         cache.getImage(), 
                                         cache.getWidth(), 
                                         cache.getHeight(), 
                                         false, 
                                         true,
                                         cache.getRealWidth(),
                                         cache.getRealHeight(),
                                         cache.getMaxWidth(),
                                         cache.getMaxHeight());
                }
            }
            else {
            	// No a smaller thumbnail, null thumbnail taken
                retrieveThumbnailAsync(aJid, aElementId, aUrl, aPageIndex, aFactor, aQueue);
                // No real height is known without a cache entry, so the configured default height
                // (64 if unset) is used.
                return (Thumbnail.createNullThumbnail(aElementId, aUrl, aPageIndex, getDefaultHeight(aJid), false));								
            }
        }
        catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(aJid, "Unable to retrieve thumbnail for a file " + aUrl + ".", e, getSessionContext());
        }
    }

    /**
     * Picks the finder by which keys are present: both keys, element id only, or URL and page
     * only. With neither key it returns an empty list, so callers can test isEmpty directly.
     * Callers pass aUrl.toString(), so a null BG_TURL fails before this and becomes a
     * FastTrackException.
     */
    private Collection fetchThumbnailFromDb(String aJid, String aElementId, String aUrl, int aPageIndex) throws NamingException, FinderException {
        Collection infos = null;
        if (aElementId != null && aUrl != null) {
            infos = ThumbnailCacheUtil.getLocalHome().findByJidElementIdOrUrlPageIndexEx(aJid, aElementId, aUrl, aPageIndex);
        } else {
            if (aElementId != null) {
                infos = ThumbnailCacheUtil.getLocalHome().findByJidElementId(aJid, aElementId);
            } else {
                if (aUrl != null) {
                    infos = ThumbnailCacheUtil.getLocalHome().findByJidUrlPageIndexEx(aJid, aUrl, aPageIndex);
                } else {
                    infos = new LinkedList();
                }
            }
        }
        return infos;
    }

    /**
     * Asynchronously retrieves the thumbnail of the given height.
     */
    public void retrieveThumbnailAsync(String aJid, String aElementId, BG_TURL aUrl, int aPageIndex, int aHeight, int aMultiplier, String aQueue) throws FastTrackException {
        try {
            // The logged height is the multiplied one that is actually requested.
            logger.trace("retrieveThumbnailAsync("+aUrl+"?pageIndex="+aPageIndex+"&height="+(aHeight*aMultiplier)+")");
            // A null queue makes this a silent no-op. No request is sent and no error is raised.
            if (aQueue==null) {
                return; // Queue is not available, just return
            }
            
    		// The special requests are processed immediately and synchronously
    		iThumbnailRetriever.askThumbnail(new ThumbnailRetrieverService.ThumbnailRequest(
    				aJid, aElementId, aQueue, aUrl, aPageIndex, aHeight*aMultiplier, 0.0, 
    				aHeight*aMultiplier<=getHeightLimit(aJid)));
    	}
        catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(aJid, "Unable to send a request for a thumbnail of file " + aUrl + ".", e, getSessionContext());
        }
    }

    /**
     * Asynchronously retrieves the thumbnail of the given size.
     */
    public void retrieveThumbnailAsync(String aJid, String aElementId, BG_TURL aUrl, int aPageIndex, double aFactor, String aQueue) throws FastTrackException {
        try {
            logger.trace("retrieveThumbnailAsync("+aUrl+"?pageIndex="+aPageIndex+"&factor="+aFactor+")");
            if (aQueue==null) {
                return; // Queue is not available, just return
            }
            
    		// The special requests are processed immediately and synchronously
    		iThumbnailRetriever.askThumbnail(new ThumbnailRetrieverService.ThumbnailRequest(
    				aJid, aElementId, aQueue, aUrl, aPageIndex, -1, aFactor, 
    				aFactor<=getFactorLimit(aJid)));
    	}
        catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(aJid, "Unable to send a request for a thumbnail of file " + aUrl + ".", e, getSessionContext());
        }
    }

    /**
     * Cancels all the thumbnail retrieval requests for the specified queue.
     */
    public void cancelRequests(String aJid, String aQueue) throws FastTrackException {
        try {
            logger.trace("cancelRequests("+aQueue+")");
            // A null queue makes this a silent no-op.
            if (aQueue==null) {
                return; // Queue is not available, just return
            }
            
        	iThumbnailRetriever.cancelRequests(aQueue);
    	}
        catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(aJid, "Unable to cancel thumbnail requests for queue "+aQueue+".", e, getSessionContext());
        }
    }

    /**
     * Stores the thumbnail in cache.
     * If an existing cache entry is found, it is updated; otherwise a new entry is created.
     * 
     * @param aThumbnail       [in] the thumbnail to store
     * @param aUseElementId    [in] true - look for an existing entry by the element id (or by the file url
     *                         if there is no element id), false - always create a new entry
     */
    public void storeThumbnail(String aJid, Thumbnail aThumbnail, boolean aUseElementId) throws FastTrackException {
        try {
            ThumbnailCache cache = null;
            
            // When aUseElementId is false, no lookup is done and a new entry is always created.
            // Matching entries can therefore pile up, and readers use only the first.
            if (aUseElementId) {
                if (aThumbnail.getElementId() != null) {
                    Iterator it = ThumbnailCacheUtil.getLocalHome().findByJidElementId(aJid, aThumbnail.getElementId()).iterator();
                    if (it.hasNext())
                        cache = (ThumbnailCache)it.next();
                }
                else {
                    // Without an element id, the match is by file URL and page index.
                    Iterator it = ThumbnailCacheUtil.getLocalHome().findByJidUrlPageIndexEx(aJid, aThumbnail.getFileUrl().toString(), aThumbnail.getPageIndex()).iterator();
                    if (it.hasNext())
                        cache = (ThumbnailCache)it.next();
                }
            }
            if (cache != null) {
                // The cache height and width come from the thumbnail's real height and width. The
                // cache's real width and height come from the image width and height. The create
                // call below uses the same mapping, so keep the two in step.
                cache.setHeight(aThumbnail.getRealHeight());
                cache.setWidth(aThumbnail.getRealWidth());
                cache.setImage(aThumbnail.getData());
                // The timestamp is refreshed on every update. The element id of an existing entry
                // is left unchanged.
                cache.setTimeStamp(new Date());
                cache.setRealWidth(aThumbnail.getImageWidth());
                cache.setRealHeight(aThumbnail.getImageHeight());
                cache.setMaxWidth(aThumbnail.getMaxWidth());
                cache.setMaxHeight(aThumbnail.getMaxHeight());
            }
            else {
                ThumbnailCacheUtil.getLocalHome().create(aJid, aThumbnail.getFileUrl().toString(), aThumbnail.getRealWidth(), aThumbnail.getRealHeight(), aThumbnail.getPageIndex(), new Date(), aThumbnail.getData(), aThumbnail.getImageWidth(), aThumbnail.getImageHeight(), aThumbnail.getMaxWidth(), aThumbnail.getMaxHeight(), aThumbnail.getElementId());
            }
        }
        catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(aJid, "Unable to store a thumbnail.", e, getSessionContext());
        }
    }
    
    /**
        Removes the cached thumbnails for the specified URL (the thumbnails may correspond to the 
        different pages) or for all the job items.
        Does nothing is cache does not contain such information  
    */
    public void removeThumbnail(String aJid, String aUrl, int aIndex) throws FastTrackException {
        try {
            Collection items= null; 
            // A null aJid leaves items null, so nothing is removed. A null aUrl removes every
            // entry of the job. A negative aIndex removes all pages of the URL.
            if (aJid != null) {
                if (aUrl != null) {
                    if (aIndex >= 0) {
                        items = ThumbnailCacheUtil.getLocalHome().findByJidUrlPageIndexEx(aJid, aUrl, aIndex);
                    }
                    else
                        items = ThumbnailCacheUtil.getLocalHome().findByJidUrlEx(aJid, aUrl);
                }
                else
                    items = ThumbnailCacheUtil.getLocalHome().findByJidEx(aJid);
            }
            
            if (items != null && !items.isEmpty()) {
                // Iterates over an array copy, so removing entities does not alter the collection
                // being walked.
                Object [] infos= items.toArray();
                for (int i=0; i<infos.length; ++i) {
                    ThumbnailCache obj= (ThumbnailCache)infos[i];
                    // Remove the cached info
                    obj.remove();
                }
            }
        }
        catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(aJid, "Unable to remove thumbnail(s) for " + (aUrl == null ? "a job" : "for file '" + aUrl + "'") + ".", e, getSessionContext());
        }
    }


    /**
     * Service references are looked up once per bean instance. A failure becomes a
     * CreateException, so the instance is never used.
     */
    public void ejbCreate() throws CreateException {
        try {
        	iConfiguration = ConfigurationService.getService();
            iThumbnailRetriever = ThumbnailRetrieverService.getService();
          }
        catch (Exception e) {
            logger.error("Unable to initialize thumbnail proxy service", e);
            throw new CreateException("Unable to initialize thumbnail proxy service");
        }
    }

    public void ejbPostCreate() throws CreateException {
    }

    public void ejbRemove() {
    }

    public void ejbPassivate() {
    }

    public void ejbActivate() {
    }

    public void setSessionContext(SessionContext ctx) {
        iSessionContext = ctx;
    }
    
    protected SessionContext getSessionContext() {
        return iSessionContext;
    }
}
