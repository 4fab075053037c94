package com.dorviza.print.fasttrack.server.services;

import com.barco.bg.core.io.dim.server.DIM_TProxy;
import com.barco.bg.core.server.bgtypes.BG_TDataBlock;
import com.barco.bg.core.server.bgtypes.BG_TUInt32;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.server.interfaces.AbstractJmsConnectionManager;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.Thumbnail;
import com.dorviza.print.fasttrack.server.session.warehouse.ThumbnailProxyServiceLocal;
import com.dorviza.print.fasttrack.server.session.warehouse.ThumbnailProxyServiceUtil;

import java.net.SocketTimeoutException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.InvalidDestinationException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.naming.InitialContext;

import org.jboss.logging.Logger;
import org.jboss.mx.util.MBeanProxy;

/**
 * Mbean: Provides an accessor to a queue managing thumbnail retrieval.
 */
public class ThumbnailRetrieverService implements ThumbnailRetrieverServiceMBean {

	/**
	 * JbossLogger
	 */
	protected final static Logger logger = Logger.getLogger(ThumbnailRetrieverService.class.getName());

	/**
	 * Number of thumbnail retriever threads
	 */
	protected final static int sNumberOfThreads = 1;

	protected final static String sProxyName = "FileServer_ft";

	/**
	 * Used to create unique retriever thread ids
	 */
	private static int iLastId = 0;

	/**
	 * The managed threads. Vector of RetrieverThread
	 */
	private Vector iRetrieverThreads = new Vector();

	/**
	 * Pending ThumbnailRequest objects, oldest first. This Vector is also the lock and monitor
	 * shared by askThumbnail, cancelRequests and the threads.
	 */
	private Vector iThumbnailRequests = new Vector();

	private ThumbnailRequestsQueueConnectionManager iQueueMgr = null;

	public static ObjectName OBJECT_NAME = null;


	/**
	 * Creates a new ThumbnailRetrieverService instance
	 */
	public ThumbnailRetrieverService() {
		try {
			// Static, and set by every instance. getService relies on a service having been
			// created first.
			OBJECT_NAME = new ObjectName("fasttrack:service=ThumbnailRetrieverService");
		}
		catch (Exception e) {
			logger.error("Unable to create objec name.", e);
		}
	}


	/**
	 * Failures are logged and not thrown, so the service stays deployed without retriever threads.
	 */
	public void start() throws RemoteException {
		try {
			// initializes the connection manager
			iQueueMgr = new ThumbnailRequestsQueueConnectionManager();
			iQueueMgr.start();
			logger.debug("Thumbnail retriever service started.");
		}
		catch (Exception e) {
			logger.error("Unable to start thumbnail retriever.", e);
		}
	}

	/**
	 * Performs required cleanup to allow clean system shutdown.
	 */
	public void stop() throws RemoteException {
		try {
			// If start failed, iQueueMgr may be null. The exception is then logged like any other.
			iQueueMgr.stop();
			logger.debug("Thumbnail retriever service stopped.");
		}
		catch (Exception e) {
			logger.error("Unable to stop thumbnail retriever.", e);
		}
	}

	/**
	 * @see ThumbnailRetrieverServiceMBean#cancelRequests(String)
	 */
	public void cancelRequests(String forUser) throws RemoteException {
		// A null user cancels nothing.
		if (forUser == null)
			return;
		// Only pending requests are removed. A request a thread has already taken is still
		// answered.
		synchronized (iThumbnailRequests) {
			// removes the pending requests of the given queue; requests already
			// being processed by the threads are still answered
			Iterator ir = iThumbnailRequests.iterator();
			while (ir.hasNext()) {
				ThumbnailRequest r = (ThumbnailRequest) ir.next();
				if (forUser.equals(r.getQueueName())) {
					logger.trace("Canceled request for thumbnail: " + r);
					ir.remove();
				}
			}
		}
	}

	/**
	 * @see ThumbnailRetrieverServiceMBean#askThumbnail(ThumbnailRequest request)
	 */
	public void askThumbnail(ThumbnailRequest request) throws RemoteException {

		synchronized (iThumbnailRequests) {
			logger.trace("Added request for thumbnail: " + request);
			// Vector.add always returns true, so notify always runs. Duplicate requests are queued
			// as well.
			if (iThumbnailRequests.add(request)) {
				iThumbnailRequests.notify();
			}
		}
	}

	/**
	 * Helper method, adds a null thumbnail to the collection. Used when an error occurred while asking for thumbnail
	 * and others.
	 */
	private void addNullThumbnail(Collection thumbnails, ThumbnailRequest request, Double docHeightMM,
			ThumbnailProxyServiceLocal thumbProxy) throws FastTrackException {
		if (request.getHeight() < 0) {
			if (docHeightMM != null) {
				// The cast truncates. For example, factor 2.0 and a height of 148.5 mm give 297.
				request.setHeight((int) (request.getFactor() * docHeightMM));
			}
			// at any rate, it cannot be smaller than the minimal thumbnail height
			request.setHeight(Math.max(thumbProxy.getMinimalThumbnailHeight(request.getJobId()), request.getHeight()));
		}
		Thumbnail t = Thumbnail.createNullThumbnail(request.getElementId(), request.getFile(), request.getPageIndex(), request
				.getHeight(), true);
		thumbnails.add(t);
		thumbProxy.storeThumbnail(request.getJobId(), t, false);
	}

	/**
	 * Return a reference to the service
	 */
	public static ThumbnailRetrieverServiceMBean getService() throws RemoteException {
		try {
			// Uses the first MBean server found. When there is none, the exception is wrapped in a
			// RemoteException below.
			MBeanServer server = MBeanServerFactory.findMBeanServer(null).get(0);
			return (ThumbnailRetrieverServiceMBean) MBeanProxy.get(ThumbnailRetrieverServiceMBean.class, OBJECT_NAME,
					server);
		}
		catch (Exception e) {
			if (e instanceof RemoteException) {
				throw (RemoteException) e;
			}
			else {
				throw new RemoteException("Unable to locate status retriever service", e);
			}
		}
	}

	/**
	 * This class is used to retrieve a specific thumbnail.
	 */
	public static class ThumbnailRequest {

		/**
		 * The id of the job this element belongs to.
		 */
		private String iJobId = null;

		/**
		 * The id of the element belonging to the job and being retrieved.
		 */
		private String iElementId = null;

		/**
		 * The JMS queue the answer is sent to, also the key used by cancelRequests.
		 */
		private String iQueueName = null;

		/**
		 * The file from which we are retrieving the thumbnail.
		 */
		private BG_TURL iFile = null;

		/**
		 * The page index of the thumbnail.
		 */
		private int iPageIndex = -1;

		/**
		 * The desired height in px.
		 */
		private int iHeight = 0;

		/**
		 * The approximate size for the images to be returned
		 */
		private double iFactor = 0;

		/**
		 * When set, thumbnails go through the cache and every page of the file is fetched at once.
		 */
		private boolean iStore = false;


		/**
		 * Creates a new thumbnail request
		 */
		public ThumbnailRequest(String jobId, String elementId, String queueName, BG_TURL file, int pageIndex, int height,
				double factor, boolean store) {
			iJobId = jobId;
			iElementId = elementId;
			iQueueName = queueName;
			iFile = file;
			iPageIndex = pageIndex;
			iHeight = height;
			iFactor = factor;
			iStore = store;
		}

		/**
		 * Creates a copy of the given request for another page index
		 */
		public ThumbnailRequest(ThumbnailRequest old, int pageIndex) {
			// Same file, queue, size and store flag as the given request, for another page.
			this(old.iJobId, old.iElementId, old.iQueueName, old.iFile, pageIndex, old.iHeight, old.iFactor, old.iStore);
		}

		public String toString() {
			// Job and element ids are left out, and height and factor appear only when they are
			// used.
			return iFile + "?pageIndex=" + iPageIndex + (iHeight >= 0 ? "&height=" + iHeight : "") + (iFactor > 0 ? "&factor=" + iFactor : "") + "&store=" + iStore + "&queue=" + iQueueName;
		}

		public int hashCode() {
			// Consistent with equals, since every field compared there feeds this string.
			return this.toString().hashCode();
		}

		public boolean equals(Object o) {
			if (o == null || !(o instanceof ThumbnailRequest)) {
				return false;
			}
			ThumbnailRequest req = ((ThumbnailRequest) o);
			// Both requests need a non-null file and queue name.
			if (!req.iFile.equals(iFile)) {
				return false;
			}
			if (req.iPageIndex != iPageIndex) {
				return false;
			}
			if (req.iHeight != iHeight) {
				return false;
			}
			if (req.iFactor != iFactor) {
				return false;
			}
			if (req.iStore != iStore) {
				return false;
			}
			if (!req.iQueueName.equals(iQueueName)) {
				return false;
			}
			return true;
		}

		/**
		 * Used to get all thumbnails from a file while eliminating processing other thumbnails.
		 */
		public boolean equals(ThumbnailRequest req, int pageIndex) {
			if (!req.iFile.equals(iFile)) {
				return false;
			}
			if (pageIndex != iPageIndex) {
				return false;
			}
			// if there are several requests that only differ from height, we assume we have to take the maximum height, so
			// we keep the original request
			if (iHeight >= 0 && req.iHeight != iHeight) {
				return false;
			}
			if (req.iFactor != iFactor) {
				return false;
			}
			if (req.iStore != iStore) {
				return false;
			}
			if (!req.iQueueName.equals(iQueueName)) {
				return false;
			}
			return true;
		}

		/**
		 * Method getJobId.
		 * 
		 * @return String
		 */
		public String getJobId() {
			return iJobId;
		}

		/**
		 * Method getElementId.
		 * 
		 * @return String
		 */
		public String getElementId() {
			return iElementId;
		}

		/**
		 * Method getQueueName.
		 * 
		 * @return String
		 */
		public String getQueueName() {
			return iQueueName;
		}

		/**
		 * Method getFile.
		 * 
		 * @return BG_TURL
		 */
		public BG_TURL getFile() {
			return iFile;
		}

		/**
		 * Method getPageIndex.
		 * 
		 * @return int
		 */
		public int getPageIndex() {
			return iPageIndex;
		}

		public int getHeight() {
			return iHeight;
		}

		public void setHeight(int height) {
			iHeight = height;
		}

		public double getFactor() {
			return iFactor;
		}

		public boolean getStore() {
			return iStore;
		}

	}

	/**
	 * Thread that ask for thumbnails to DIM
	 */
	public class RetrieverThread extends Thread {

		private int iId = 0;

		/**
		 * Volatile because stopThread writes it from another thread.
		 */
		private volatile boolean iStop = false;

		private QueueSession iQueueSession = null;


		public RetrieverThread() {
			super();
			iId = ++ThumbnailRetrieverService.iLastId;
		}

		public void stopThread() {
			this.iStop = true;
			if (this.isAlive())
				this.interrupt();
		}

		public int getRetrieverId() {
			return iId;
		}


		public void run() {

			try {
				ConfigurationServiceMBean proxyService = ConfigurationService.getService();
				ThumbnailProxyServiceLocal thumbnailProxy = ThumbnailProxyServiceUtil.getLocalHome().create();
				// One session per thread, non-transacted and auto-acknowledged.
				iQueueSession = iQueueMgr.getConnection().createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
				logger.debug("Retriever thread #" + this.getRetrieverId() + " started.");
				while (true) {
					ThumbnailRequest req = null;
					logger.trace(Integer.toString(iThumbnailRequests.size()) + "pending requests in the que");
					synchronized (iThumbnailRequests) {
						try {
							if (iThumbnailRequests.isEmpty()) {
								// Waits only when the queue is empty. A wake-up can still find it
								// empty, so the check below is repeated and a null request just
								// loops back here.
								iThumbnailRequests.wait();
							}
						}
						catch (InterruptedException e) {
							// An interrupt that does not come from stopThread is ignored and the
							// loop carries on.
							if (iStop) {
								// deliberately stopped.
								throw e;
							}
						}
						if (!iThumbnailRequests.isEmpty()) {
							Iterator ir = iThumbnailRequests.iterator();
							// Takes the oldest request first, so requests are served in arrival
							// order.
							req = (ThumbnailRequest) ir.next();
							iThumbnailRequests.remove(req);
						}
					}
					// if request is null (could have been answered meanwhile), we continue waiting.
					if (req == null)
						continue;

					logger.trace("Processing request for thumbnail: " + req);
					Double docHeight = null;

					Object icons = null;
					java.util.Vector thumbnails = null;
					boolean stored = true; // false when the requested thumbnail was not found in the cache
					try {

						Queue queue = iQueueSession.createQueue(req.getQueueName());
						// When no queue is available, the request is dropped without an answer.
						if (queue == null) {
							continue;
						}
						QueueSender queueSender = iQueueSession.createSender(queue);

						// tries the local cache first
						if (req.getStore()) {
							// we will get the maximum size we have, no size is specified
							Thumbnail th = thumbnailProxy.getCachedThumbnail(req.getJobId(), req.getElementId(), req
									.getFile(), req.getPageIndex(), -1);
							if (th != null) {
								logger.trace("  -- requested thumbnail is already in the cache");
								docHeight = new Double(th.getImageHeight());
								Double docWidth = new Double(th.getImageWidth());
								// With a negative height, the wanted height comes from the factor
								// and the cached image height, but never below the job minimum.
								// For example, factor 0.5 and an image height of 300 give 150,
								// unless the minimum is larger.
								int wantedHeight = (req.getHeight() < 0 ? Math.max(thumbnailProxy
										.getMinimalThumbnailHeight(req.getJobId()), (int) (req.getFactor() * th
										.getImageHeight())) : req.getHeight());
								// A cached thumbnail that is too small but has data falls through
								// to a new DIM request. A cached null thumbnail is reused whatever
								// its size.
								if (th.getHeight() < wantedHeight) {
									// the cached thumbnail is too small, so we will ask again for a new one.
									if (th.getData() == null) {
										// unless it is a cached null thumbnail
										logger.trace("    -- null thumbnail found in cache.");
										thumbnails = new java.util.Vector(1);
										thumbnails.add(th);
									}
									else
										logger.trace("    -- The thumbnail is too small, we will ask it again");
								}
								else {
									// we WILL NOT have to ask DIM for this thumbnail
									if (th.getHeight() > wantedHeight) {
										// ... unless we need to scale down.
										th.setHeigh(wantedHeight);
									}
									thumbnails = new java.util.Vector(1);
									thumbnails.add(th);
								}
							}
							else {
								// we will have to ask DIM for this thumbnail...
								stored = false;
							}
						}
						if (thumbnails == null) {
							try {
								thumbnails = new java.util.Vector();
								Hashtable parameters = new Hashtable();
								parameters.put("Icon_ResolutionUnits", "MM");
								parameters.put("Icon_Type", "PNG");
								if (req.getStore()) {
									// With store set, every page comes back in one answer, and the
									// icon index in the loop below is then taken as the page
									// index.
									parameters.put("Icon", new Integer(-1)); // DIM magic value for "all thumbnails"
								}
								else {
									parameters.put("Icon", new BG_TUInt32(req.getPageIndex()));
								}

								if (req.getHeight() < 0) {
									// DIM decides the thumbnail size based on the factor
									parameters.put("Icon_Resolution", new Double(req.getFactor()));
								}
								else {
									parameters.put("Icon_VSize", new BG_TUInt32(req.getHeight()));
								}
								logger.trace("    -- asking DIM for the thumbnail...");
								logger.trace("    -- query: " + parameters);
								Hashtable dimAnswer;
								dimAnswer = ((com.barco.bg.core.io.dim.server.DIM_TProxy) proxyService
										.getProxy(com.barco.bg.core.io.dim.server.DIM_TProxy.class)).GetIcon(req.getFile(),
										parameters);


								logger.trace("    -- DIM answer recieved");
								docHeight = (Double) dimAnswer.get("VSize");
								Double docWidth = (Double) dimAnswer.get("HSize");
								// Each sum is assigned only when all of its parts are present. If
								// a margin is missing, the size without margins is kept.
								try {
									// the document size includes the margins
									docHeight = new Double(docHeight.doubleValue() + ((Double) dimAnswer.get("BottomMargin")).doubleValue() + ((Double) dimAnswer
											.get("TopMargin")).doubleValue());
									docWidth = new Double(docWidth.doubleValue() + ((Double) dimAnswer.get("LeftMargin")).doubleValue() + ((Double) dimAnswer
											.get("RightMargin")).doubleValue());

								}
								catch (Exception e) {
									logger.warn("Could not find margin info in DIM result");
								}

								logger.trace("    -- size: " + docWidth + " x " + docHeight);
								icons = dimAnswer.get("Icon");

								// The height is fixed only after DIM answers, so the thumbnails
								// built below carry a pixel height. For example, factor 2.0 and a
								// document height of 150 give 300.
								if (req.getHeight() < 0 && docHeight != null) {
									// derive the height in px from the factor and the document height
									req.setHeight((int) (req.getFactor() * docHeight.doubleValue()));
								}

								if (icons != null && icons instanceof java.util.Vector && !((java.util.Vector) icons).isEmpty()) {
									java.util.Vector icons2 = (java.util.Vector) icons;
									logger.trace("    -- recieved " + icons2.size() + " icons");
									for (int i = 0; i < icons2.size(); i++) {
										Object o = icons2.get(i);

										// Without store, DIM returns only the requested page, so
										// every icon belongs to that page.
										int iPageIndex = req.getStore() ? i : req.getPageIndex();
										ThumbnailRequest originalReq = null;
										if (iPageIndex == req.getPageIndex()) {
											originalReq = req;
										}
										else {
											synchronized (iThumbnailRequests) {
												Iterator ir = iThumbnailRequests.iterator();
												while (ir.hasNext()) {
													ThumbnailRequest aReq = (ThumbnailRequest) ir.next();
													// Job and element ids are not compared, so one
													// answer can satisfy a pending request from another
													// element that shows the same page.
													if (aReq.equals(req, iPageIndex)) {
														// a pending request for the same file and page index
														// is answered now and removed from the queue
														originalReq = aReq;
														ir.remove();
														break;
													}
												}
											}
											// A request with a negative page index takes every
											// returned page, as a copy carrying that page's index.
											if (originalReq == null && req.getPageIndex() < 0) {
												// all pages were requested, so this page is answered as well
												originalReq = new ThumbnailRequest(req, iPageIndex);
											}
										}

										if (originalReq != null) {
											logger.trace("  -- " + ((originalReq == req) ? "" : "also ") + "answering " + originalReq);
										}
										// With store set, pages that no request asked for are
										// still built so they can be cached, but they are not
										// sent.
										if (originalReq != null || req.getStore()) {

											if (o != null && o instanceof Hashtable) {
												Hashtable icon = (Hashtable) o;
												int nCols = ((BG_TUInt32) icon.get("Columns")).intValue();
												int nRows = ((BG_TUInt32) icon.get("Rows")).intValue();
												int origCols = ((BG_TUInt32) icon.get("OriginalColumns")).intValue();
												int origRows = ((BG_TUInt32) icon.get("OriginalRows")).intValue();
												boolean isPng = "PNG".equals(icon.get("Type"));
												logger.trace("    -- original icon size: " + origCols + " x " + origRows);
												logger.trace("    -- new icon size: " + nCols + " x " + nRows);
												byte[] iconData = ((BG_TDataBlock) icon
														.get("Data")).GetData();
												Thumbnail th = null;
												if (isPng) {
													th = new Thumbnail(originalReq != null ? originalReq.getElementId() : null, req
															.getFile(), iPageIndex, req.getHeight(), iconData, nCols, nRows, true, (req
															.getJobId() != null && iconData != null && req.getStore()), (docWidth == null ? 0 : docWidth.doubleValue()),
															(docHeight == null ? 0 : docHeight.doubleValue()));
												}
												else {
													th = Thumbnail.createThumbnail(originalReq != null ? originalReq.getElementId() : null, req.getFile(), iPageIndex, req
															.getHeight(), nCols, nRows, iconData, "PNG", true, (req.getJobId() != null && iconData != null && req.getStore()), (docWidth == null ? 0
															: docWidth.doubleValue()), (docHeight == null ? 0 : docHeight.doubleValue()));

												}
												if (origRows < nRows) {
													// DIM did not return a thumbnail of requested size because the original is
													// smaller; we keep with the original size
													th.setMaxSize(origCols, origRows);
												}
												logger.trace("    -- thumbnail [" + i + "] created (" + nCols + "x" + nRows + " pixs)");

												// Only thumbnails with data, a job id and the store
												// flag go to the cache. The stored flag is false
												// when the lookup above missed.
												if (req.getJobId() != null && th.getData() != null && req.getStore()) {
													thumbnailProxy.storeThumbnail(req.getJobId(), th, stored);
													logger.trace("    -- thumbnail [" + i + "] stored");
												}
												if (originalReq != null) {
													thumbnails.add(th);
												}
											}
											else {
												logger.trace("    -- unknown thumbnail [" + i + "] format, it is " + o);
												if (originalReq != null) {
													// A null thumbnail still answers the requester and
													// is also put in the cache.
													addNullThumbnail(thumbnails, originalReq, docHeight, thumbnailProxy);
												}
											}
										}
									}
								}
								else {
									logger.trace("  -- answer: " + dimAnswer);
									logger.warn("Unable to retrieve thumbnail for request " + req);
									addNullThumbnail(thumbnails, req, docHeight, thumbnailProxy);
								}
							}
							catch (Exception e) {
								if (e instanceof InterruptedException) {
									// deliberately stopped
									throw e;
								}
								else {
									// on a proxy timeout the DIM proxy is closed so the next
									// try will be made with a new DIM proxy
									if (e instanceof SocketTimeoutException) {
										// Errors while closing are ignored, because the request is
										// answered with a null thumbnail below either way.
										try {
											proxyService.closeProxy(DIM_TProxy.class);
										}
										catch (Exception exp) {
										}
									}

									logger.error("Unable to retrieve thumbnail for request " + req, e);
									addNullThumbnail(thumbnails, req, docHeight, thumbnailProxy);
								}
							}
						}

						try {
							ObjectMessage msgObj = iQueueSession.createObjectMessage();
							// When there is nothing to answer, no message is sent for this request.
							if (thumbnails == null || thumbnails.isEmpty()) {
								continue;
							}
							msgObj.setObject(thumbnails);
							// Non-persistent messages with the default time to live. Thumbnails are
							// not kept across a broker restart.
							queueSender.send(msgObj, DeliveryMode.NON_PERSISTENT, Message.DEFAULT_PRIORITY, Message.DEFAULT_TIME_TO_LIVE);
						}
						finally {
							queueSender.close();
						}
						logger.trace("Thumbnail(s) sent (#" + this.getRetrieverId() + "): " + thumbnails.size() + " icons");
					}
					catch (InvalidDestinationException e) {
						// The requester's queue no longer exists, so the answer is dropped.
						logger.trace("Unable to send thumbnail for request " + req + " -- destination is no longer valid.");
					}
					catch (Exception e) {
						if (e instanceof InterruptedException) {
							// deliberately stopped
							throw e;
						}
						else {
							logger.warn("Unable to send thumbnail for request " + req + " -- " + e.getMessage());
							e.printStackTrace();
						}
					}
				}
			}
			catch (javax.jms.IllegalStateException e) {
				// jms session closed.
				logger.warn("Retriever thread #" + this.getRetrieverId() + " stopped (reason:" + e.getMessage() + ").");
			}
			catch (InterruptedException e) {
				// deliberately stopped
				logger.warn("Retriever thread #" + this.getRetrieverId() + " stopped (reason:" + e.getMessage() + ").");
			}
			catch (Exception e) {
				// Any other exception ends the thread, and the loop is not entered again.
				logger.error("Retriever thread #" + this.getRetrieverId() + " failed (reason:" + e.getMessage() + ").",
						e);
			}
			logger.trace("Retriever thread #" + this.getRetrieverId() + " is dead.");
		}
	}

	/**
	 * Class managing connection to the thumbnail requests queue
	 */
	private class ThumbnailRequestsQueueConnectionManager extends AbstractJmsConnectionManager {
		/**
		 * The connection used by the retriever threads to send thumbnails
		 */
		private QueueConnection iQueueConnection = null;


		/**
		 * Open connection and launch the retriever threads
		 */
		protected Connection openJmsConnection() throws Exception {
			InitialContext ctx = new InitialContext();
			// The factory name comes from the configuration, with XAConnectionFactory as the
			// default.
			iQueueConnection = ((QueueConnectionFactory) ctx.lookup(ConfigurationService.getService().getPropertyJndi(
					"ThumbnailRequestsConnectionFactory", "XAConnectionFactory"))).createQueueConnection();

			// launch the retriever threads
			for (int i = 0; i < ThumbnailRetrieverService.sNumberOfThreads; i++) {
				// The threads start before the connection is started. iQueueConnection is already
				// set, so run can create its session, and sending does not need a started
				// connection.
				RetrieverThread thread = new RetrieverThread();
				// Lowest priority, so thumbnail work yields to other server threads.
				thread.setPriority(Thread.MIN_PRIORITY);
				thread.start();
				iRetrieverThreads.addElement(thread);
			}
			iQueueConnection.start();
			return iQueueConnection;
		}

		public QueueConnection getConnection() {
			return iQueueConnection;
		}

		/**
		 * Close connection and stop the retriever threads
		 */
		protected void closeJmsConnection() throws Exception {
			// stopThread sets the flag and interrupts each thread. A waiting thread leaves through
			// InterruptedException, and a busy one hits IllegalStateException once the connection
			// below is closed. The threads are not joined.
			Enumeration eThreads = iRetrieverThreads.elements();

			while (eThreads.hasMoreElements()) {
				((RetrieverThread) eThreads.nextElement()).stopThread();
			}

			// Cleared so a later openJmsConnection starts from an empty list.
			iRetrieverThreads.clear();
			iQueueConnection.close();
		}
	}
}
