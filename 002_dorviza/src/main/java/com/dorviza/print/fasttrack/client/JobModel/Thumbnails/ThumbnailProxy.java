/*
 * Keeps a per-job client-side cache of page thumbnails and fetches missing or too-small ones from
 * the server asynchronously. getThumbnail answers at once from the cache or with a placeholder,
 * and queues a request on a worker thread, which passes it to the manager's thumbnail proxy along
 * with the name of a JMS temporary queue. Replies arriving on that queue go to MessageHandler,
 * which stores them in the cache and then notifies the registered listeners. start() must run
 * first: while there is no temporary queue, no request is queued. close() drops the queue, asks
 * the server to cancel pending requests for it and stops the worker.
 */
package com.dorviza.print.fasttrack.client.JobModel.Thumbnails;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.dorviza.print.fasttrack.client.JobModel.JM_Log;
import com.dorviza.print.fasttrack.client.JobModel.JM_Manager;
import com.dorviza.print.fasttrack.server.interfaces.SoftCache;
import com.dorviza.print.fasttrack.server.interfaces.Thumbnail;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Vector;

import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;
import javax.jms.TemporaryQueue;
import javax.naming.InitialContext;

public class ThumbnailProxy {

    /**
     * Height given to a placeholder when the caller passes -1 as minimum height.
     */
    public static final int DEFAULT_THUMBNAIL_HEIGHT = 64;

    /**
     * Keyed by element id; also the lock that getThumbnail, clearCache and MessageHandler take
     * around lookups and stores.
     */
    private SoftCache iThumbnailCache = new SoftCache();
    private QueueConnection iQueueConnection = null;
    private QueueSession iQueueSession = null;
    private QueueReceiver iQueueReceiver = null;
    /**
     * Null while disconnected; getThumbnail then returns what it has without queuing a request.
     */
    private TemporaryQueue iTemporaryQueue = null;
    private String iJobId;

    private LinkedHashSet<ThumbnailListener> iThumbnailListeners = new LinkedHashSet<ThumbnailListener>();

    /**
     * Replaced by close() and read by getThumbnail without the instance lock, hence volatile.
     */
    private volatile RetrieverThread iWorker = null;
    private MessageHandler iMessageHandler = new MessageHandler();

    // shared  by all clients
    private static String sJBossServer = "localhost";

    static {
        // Host of the config server; if the lookup throws, the error is logged and "localhost" is
        // kept.
        try {
            sJBossServer = Finder.getConfigServer().GetHost();
            JM_Log.info("JBossServer:" + sJBossServer);
        } catch (Exception e) {
            JM_Log.error(e.getMessage(), e);
        }

        // These are JVM-wide system properties, so they set where every no-argument InitialContext
        // in the process looks, including the one in connect().
        System.setProperty("java.naming.factory.initial", "org.jnp.interfaces.NamingContextFactory");
        System.setProperty("java.naming.factory.url.pkgs", "org.jboss.naming:org.jnp.interfaces");
        System.setProperty("java.naming.provider.url", sJBossServer);
    }

    /**
     * The worker runs from construction on, but it only receives requests once start() has
     * connected a temporary queue.
     */
    public ThumbnailProxy(String aJobId) {
        iJobId = aJobId;
        iWorker = new RetrieverThread();
        iWorker.start();
    }

    /**
     * The worker is started only when still NEW, which is the case after close() replaced it; a
     * second start() therefore neither restarts a running thread nor reconnects, as connect()
     * returns early when already connected.
     */
    public synchronized void start() {
        iThumbnailCache.stop();
        if (iWorker.getState() == Thread.State.NEW)
            iWorker.start();
        connect();
    }

    /**
     * Disconnect comes first so pending requests are cancelled under the current queue name. The
     * fresh, unstarted worker lets a later start() run again; requests still queued in the old
     * worker are dropped with it.
     */
    public synchronized void close() {
        disconnect();
        iWorker.interrupt();
        iWorker = new RetrieverThread();
    }

    /**
     * Clears the cached thumbnails of the given elements.
     *
     * @param anElementIds  a collection of element IDs for which the thumbnails must be cleared
     */
    public void clearCache(Collection<String> anElementIds) {
        // Empty input returns before logging or locking; removed entries make the next
        // getThumbnail ask the server again.
        if (anElementIds.isEmpty())
            return;

        JM_Log.debug("thumbnails invalidated: " + anElementIds);
        synchronized (iThumbnailCache) {
            for (String elementId : anElementIds)
                iThumbnailCache.remove(elementId);
        }
    }

    /**
     * Never queues a request and returns null when nothing is cached. For a different height it
     * returns a new Thumbnail with the same data and flags and only the height changed, leaving
     * the cache untouched.
     */
    public Thumbnail getThumbnail(String anElementId, int aHeight) {
        // first look in the cache.
        Thumbnail thumbnail = getCachedThumbnail(anElementId);
        if (thumbnail == null)
            return null;

        // do we have the right height ?
        if (aHeight == thumbnail.getHeight())
            return thumbnail;

        // if not, clone it.
        return new Thumbnail(thumbnail.getElementId(), thumbnail.getFileUrl(), thumbnail.getPageIndex(), aHeight, thumbnail.getData(), thumbnail.getRealWidth(), thumbnail.getRealHeight(), thumbnail.isDefinite(), thumbnail.isSaved(), thumbnail.getImageWidth(), thumbnail.getImageHeight());
    }

    /**
     * Returns the best cached thumbnail, a placeholder, or null, and queues a server request when
     * the cached one is missing or not good enough. A zoomFactor above zero measures quality
     * against real size times the factor; otherwise aMinHeight is compared with the cached height.
     */
    public Thumbnail getThumbnail(String anElementId, BG_TURL aFileUrl, int aPageIndex, int aMinHeight,  double zoomFactor) {
        synchronized (iThumbnailCache) {
            boolean useHeight = zoomFactor <= 0;
            Thumbnail thumbnail = null;
            try {
                JM_Log.debug("getThumbnail(" + anElementId + "," + aFileUrl + "?page=" + aPageIndex + (useHeight ? "&height=" + aMinHeight : "&factor=" + zoomFactor) + ")");

                boolean hasThumbnail = true;
                // Read once so the null checks and the queue name used below stay consistent even
                // if disconnect() clears the field meanwhile.
                TemporaryQueue temporaryQueue = iTemporaryQueue;

                // first look in the cache.
                thumbnail = getCachedThumbnail(anElementId);

                if (thumbnail == null) {
                    // ok not available over here. Create an intermediate thumbnail and return that, while
                    // the server is asked for the real thumbnail
                    thumbnail = Thumbnail.createNullThumbnail(anElementId, aFileUrl, aPageIndex, (aMinHeight != -1 ? aMinHeight : DEFAULT_THUMBNAIL_HEIGHT), false);
                    // Caching the placeholder only when connected lets later calls find an entry
                    // while the request is pending; when disconnected nothing is cached and
                    // nothing is requested.
                    if (temporaryQueue != null)
                        cacheThumbnail(thumbnail);

                    // the thumbnail is not available.
                    hasThumbnail = false;
                    JM_Log.debug("  not cached, using placeholder and trying to retrieve");
                } else {
                    // Any thumbnail we receive here will be the best
                    // available in the cache for this element. Check if a thumbnail
                    // is available at all. If not, we won't ask again.
                    if (thumbnail.isDefinite() && thumbnail.getData() == null) {
                        JM_Log.debug("  thumbnail has no image");
                        return null;
                    }

                    // we have something, but is it the best we can find?
                    if (!useHeight) {
                        // Example: image height 100, real height 200, factor 0.5 gives 101 >= 100,
                        // so the cached one is kept; factor 0.6 gives 101 >= 120, so a better one
                        // is requested. No file, a negative page or missing data also keep the
                        // cached entry.
                        hasThumbnail = (aFileUrl == null || aPageIndex < 0 || (thumbnail.getImageHeight() + 1.0 >= thumbnail.getRealHeight() * zoomFactor) || thumbnail.getData() == null);
                    } else {
                        // Example: cached height 64 and aMinHeight 128 trigger a new request; a
                        // minimum of 64 or less keeps the cached one.
                        if (aFileUrl != null && aPageIndex >= 0 && aMinHeight > thumbnail.getHeight())
                            hasThumbnail = false;
                    }
                    if (!hasThumbnail) {
                        JM_Log.debug("  cached, but not definitive, trying to retrieve");
                        System.out.println(" thumbnail.getImageHeight+1.0" + thumbnail.getImageHeight() +"1.0 >= " + thumbnail.getRealHeight() * zoomFactor);
                        System.out.println(" RealHeight" + thumbnail.getRealHeight());
                        System.out.println(" ImageHeight" + thumbnail.getImageHeight());
                        System.out.println(" check :" + (thumbnail.getImageHeight() + 1.0 >= thumbnail.getRealHeight() * zoomFactor));
                    } else
                        JM_Log.debug("  cached");
                }

                // ask the worker thread to retrieve the thumbnail. If we already have one 'best effort'
                // the caller can request it immediately at his discretion.
                if (!hasThumbnail && temporaryQueue == null)
                    return thumbnail;
                // The reply is sent to this temporary queue and reaches MessageHandler.
                if (!hasThumbnail)
                    iWorker.addRequest(new RetrieverRequest(iJobId, anElementId, aFileUrl, aPageIndex, aMinHeight, zoomFactor,  temporaryQueue.getQueueName()));

                // if a thumbnail was found in the cache and it is being retrieved again,
                // lower it to be no longer definite.
                if (thumbnail.isDefinite() && !hasThumbnail) {
                    Thumbnail degrade = new Thumbnail(thumbnail.getElementId(), thumbnail.getFileUrl(), thumbnail.getPageIndex(), thumbnail.getHeight(), thumbnail.getData(), thumbnail.getRealWidth(),
                            thumbnail.getRealHeight(), false, thumbnail.isSaved(), thumbnail.getImageWidth(), thumbnail.getImageHeight());
                    cacheThumbnail(degrade);
                    thumbnail = degrade;
                }

                return thumbnail;
            } catch (Exception e) {
                // Any failure is logged and reported to the caller as null.
                JM_Log.error(e.getMessage(), e);
                return null;
            }
        }
    }

    /**
     * Both locks are taken, but listenerSnapshot only needs the set's own lock, so notification
     * does not wait for the instance lock.
     */
    public synchronized void addThumbnailListener(ThumbnailListener aListener) {
        synchronized (iThumbnailListeners) {
            iThumbnailListeners.add(aListener);
        }
    }

    public synchronized void removeThumbnailListener(ThumbnailListener aListener) {
        synchronized (iThumbnailListeners) {
            iThumbnailListeners.remove(aListener);
        }
    }

    /**
     * Listeners are called on a copy outside the lock, so a listener may add or remove listeners
     * while being notified.
     */
    private ThumbnailListener[] listenerSnapshot() {
        synchronized (iThumbnailListeners) {
            return iThumbnailListeners.toArray(new ThumbnailListener[0]);
        }
    }

    /**
     * Returns the live set, not a copy, so it reflects later add and remove calls.
     */
    public synchronized LinkedHashSet<ThumbnailListener> getThumbnailListeners() {
        return iThumbnailListeners;
    }

    /**
     * Returns at once when already connected; otherwise builds connection, session, temporary
     * queue and receiver through JNDI.
     */
    private synchronized boolean connect() {
        try {
            if (iQueueConnection != null)
                return true;

            InitialContext ctx = new InitialContext();
            QueueConnectionFactory qcf = (QueueConnectionFactory) ctx.lookup("XAConnectionFactory");

            iQueueConnection = qcf.createQueueConnection();
            iQueueSession = iQueueConnection.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);
            iTemporaryQueue = iQueueSession.createTemporaryQueue();
            iQueueReceiver = iQueueSession.createReceiver(iTemporaryQueue);
            // The handler is attached before the connection starts, so delivery only begins once
            // it is in place.
            iQueueReceiver.setMessageListener(iMessageHandler);
            JM_Log.debug("connected (QueueName=" + iTemporaryQueue.getQueueName() + ")");
            iQueueConnection.start();
            return true;
        } catch (Exception e) {
            JM_Log.error("Unable to create temporary queue:" + e.getMessage(), e);
            // On failure any partly built connection is closed and every field reset, so the next
            // start() retries from scratch.
            try {
                if (iQueueConnection != null)
                    iQueueConnection.close();
            } catch (Exception ce) {
                JM_Log.error(ce.getMessage(), ce);
            }
            iQueueConnection = null;
            iQueueSession = null;
            iQueueReceiver = null;
            iTemporaryQueue = null;
            return false;
        }
    }

    private synchronized boolean disconnect() {
        try {
            if (iQueueConnection == null)
                return true;

            JM_Log.debug("disconnect (QueueName=" + iTemporaryQueue.getQueueName() + ")");
            try {
                iQueueReceiver.close();
                // Pending server requests for this queue are cancelled by its name before the
                // queue is deleted.
                JM_Manager.getInstance().getThumbnailProxy().cancelRequests(iJobId, iTemporaryQueue.getQueueName());
                iTemporaryQueue.delete();
            } catch (Exception e) {
                JM_Log.error("Unable to delete temporary queue:" + e.getMessage(), e);
            }
            iQueueSession.close();
            iQueueConnection.close();
            return true;
        } catch (Exception e) {
            JM_Log.error("Unable to dispose temporary queue:" + e.getMessage(), e);
            return false;
        } finally {
            // Runs even when closing fails, so the proxy always ends up disconnected and a later
            // connect() builds a new connection.
            iQueueConnection = null;
            iQueueSession = null;
            iQueueReceiver = null;
            iTemporaryQueue = null;
        }
    }

    /**
     * A null id returns null without touching the cache.
     */
    private Thumbnail getCachedThumbnail(String anElementId) {
        return (anElementId == null ? null : (Thumbnail) iThumbnailCache.get(anElementId));
    }

    /**
     * Entries without an element id are not stored; a stored thumbnail replaces any earlier one
     * for that element.
     */
    private void cacheThumbnail(Thumbnail aThumbnail) {
        JM_Log.debug("cacheThumbnail(" + aThumbnail.getElementId() + "," + aThumbnail.getFileUrl() + "?page=" + aThumbnail.getPageIndex() + ")");
        if (aThumbnail != null && aThumbnail.getElementId() != null)
            iThumbnailCache.put(aThumbnail.getElementId(), aThumbnail);
    }

    // Message handler used to process the objects
    // retrieved in the jms-queue iQueueReceiver.
    private class MessageHandler implements MessageListener {
        /**
         * Runs on the JMS delivery thread and accepts either one Thumbnail or a Vector of them;
         * errors are logged, not thrown.
         */
        public void onMessage(Message aMessage) {
            try {
                if (aMessage == null || !(aMessage instanceof ObjectMessage))
                    return;

                Serializable data = ((ObjectMessage) aMessage).getObject();
                if (data == null)
                    return;

                if (data instanceof Thumbnail) {
                    Thumbnail thumbnail = (Thumbnail) data;

                    if (thumbnail != null) {
                        JM_Log.debug("thumbnail arrived " + thumbnail.getFileUrl() + "?pageIndex=" + thumbnail.getPageIndex() + " (id=" + thumbnail.getElementId() + ", height=" + thumbnail.getHeight() + ", definitive=" + thumbnail.isDefinite() + ", saved=" + thumbnail.isSaved() + ")");
                        // The cache lock is released before listeners run, so slow listeners do
                        // not block getThumbnail.
                        synchronized (iThumbnailCache) {
                            cacheThumbnail(thumbnail);
                        }
                        for (ThumbnailListener listener : listenerSnapshot()) {
                            listener.thumbnailArrived(thumbnail);
                        }
                    }
                } else if (data instanceof Vector) {
                    Vector<Thumbnail> vector = (Vector<Thumbnail>) data;
                    for (Thumbnail thumbnail : vector) {
                        JM_Log.debug("thumbnail arrived " + thumbnail.getFileUrl() + "?pageIndex=" + thumbnail.getPageIndex() + " (id=" + thumbnail.getElementId() + ", height=" + thumbnail.getHeight() + ", definitive=" + thumbnail.isDefinite() + ", saved=" + thumbnail.isSaved() + ")");
                        synchronized (iThumbnailCache) {
                            cacheThumbnail(thumbnail);
                        }
                    }

                    // Listeners are notified only after the whole batch is cached, so each of them
                    // can already find every thumbnail of the batch.
                    for (Thumbnail thumbnail : vector) {
                        for (ThumbnailListener listener : listenerSnapshot()) {
                            listener.thumbnailArrived(thumbnail);
                        }
                    }
                } else {
                    // Payloads of any other type are logged and ignored.
                    JM_Log.error("unknown message " + data + " received");
                }
            } catch (Exception e) {
                JM_Log.error(e.getMessage(), e);
            }
        }

    }


    /**
     * Worker thread that passes the queued thumbnail requests on to the server.
     */

    private class RetrieverThread extends Thread {

        /**
         * FIFO of pending requests, guarded by its own monitor.
         */
        private LinkedList<RetrieverRequest> queue = new LinkedList<RetrieverRequest>();

        public RetrieverThread() {
            super("Worker-ThumbnailRetriever");
        }

        /**
         * notify wakes the worker if it is waiting on an empty queue.
         */
        public void addRequest(RetrieverRequest aRequest) {
            synchronized (queue) {
                queue.add(aRequest);
                queue.notify();
            }
        }

        /**
         * An interrupt that arrives while a request is being sent leaves the flag set, so the next
         * wait() throws and the thread ends; any other exception is logged and the loop goes on.
         */
        public void run() {
            while (true) {
                try {
                    while (true) {
                        RetrieverRequest request;
                        synchronized (queue) {
                            if (queue.isEmpty())
                                queue.wait();
                            // The server call is then chosen as in getThumbnail: a positive zoom
                            // factor takes the factor-based call, else a positive height the height-based one.
                            request = queue.removeFirst();
                        }

                        // Request for page thumbnail
                        if (request.height > 0 && request.factor <= 0)
                            JM_Manager.getInstance().getThumbnailProxy().retrieveThumbnailAsync(request.jobId, request.elementId, request.file, request.pageIndex, request.height, 1, request.queueName);
                        else
                            JM_Manager.getInstance().getThumbnailProxy().retrieveThumbnailAsync(request.jobId, request.elementId, request.file, request.pageIndex, request.factor,  request.queueName);
                    }
                } catch (InterruptedException e) {
                    // An interrupt, sent by close(), ends the thread.
                    JM_Log.debug("Interrupted");
                    return;
                } catch (Exception e) {
                    JM_Log.debug(e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Holds the arguments of one getThumbnail call plus the temporary queue name to which the
     * server sends its reply.
     */
    private static class RetrieverRequest {
        public String jobId;
        public String elementId;
        public BG_TURL file;
        public int pageIndex;
        public int height;
        public double factor;
        public String queueName;

        public RetrieverRequest(String jobId, String elementId, BG_TURL file, int pageIndex, int height, double factor,  String queueName) {
            this.jobId = jobId;
            this.elementId = elementId;
            this.file = file;
            this.pageIndex = pageIndex;
            this.height = height;
            this.queueName = queueName;
            this.factor = factor;
        }
    }
}
