package com.dorviza.print.fasttrack.client.JobModel;

import EDU.oswego.cs.dl.util.concurrent.ReentrantWriterPreferenceReadWriteLock;
import EDU.oswego.cs.dl.util.concurrent.Sync;

import com.barco.bg.core.color.cms.javaproxy.CMS_TProxy;
import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.configserver.CFS_TProxy;
import com.barco.bg.core.server.elm.job.J_TJobParamWrapper;
import com.barco.bg.core.server.elm.job.J_TJobWrapper;
import com.barco.bg.core.server.elm.job.J_TProxy;
import com.barco.bg.core.server.fileserver.FS_TProxy;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.client.JobModel.Thumbnails.ThumbnailListener;
import com.dorviza.print.fasttrack.client.JobModel.Thumbnails.ThumbnailProxy;
import com.dorviza.print.fasttrack.client.task.TaskLauncherClient;
import com.dorviza.print.fasttrack.server.entity.BarCode;
import com.dorviza.print.fasttrack.server.entity.BarCodeValueObject;
import com.dorviza.print.fasttrack.server.entity.Book;
import com.dorviza.print.fasttrack.server.entity.BookValueObject;
import com.dorviza.print.fasttrack.server.entity.CachedStatus;
import com.dorviza.print.fasttrack.server.entity.CachedStatusValueObject;
import com.dorviza.print.fasttrack.server.entity.CollateDefinition;
import com.dorviza.print.fasttrack.server.entity.CollateDefinitionValueObject;
import com.dorviza.print.fasttrack.server.entity.Comment;
import com.dorviza.print.fasttrack.server.entity.CommentValueObject;
import com.dorviza.print.fasttrack.server.entity.CreepDefinition;
import com.dorviza.print.fasttrack.server.entity.CreepDefinitionValueObject;
import com.dorviza.print.fasttrack.server.entity.ExposedPlate;
import com.dorviza.print.fasttrack.server.entity.ExposedPlateValueObject;
import com.dorviza.print.fasttrack.server.entity.FileProxy;
import com.dorviza.print.fasttrack.server.entity.FileProxyValueObject;
import com.dorviza.print.fasttrack.server.entity.Flat;
import com.dorviza.print.fasttrack.server.entity.FlatValueObject;
import com.dorviza.print.fasttrack.server.entity.HistoryElement;
import com.dorviza.print.fasttrack.server.entity.HistoryElementValueObject;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayer;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayerValueObject;
import com.dorviza.print.fasttrack.server.entity.ImpositionValueObject;
import com.dorviza.print.fasttrack.server.entity.IncomingFile;
import com.dorviza.print.fasttrack.server.entity.IncomingFileValueObject;
import com.dorviza.print.fasttrack.server.entity.Ink;
import com.dorviza.print.fasttrack.server.entity.InkValueObject;
import com.dorviza.print.fasttrack.server.entity.JobLog;
import com.dorviza.print.fasttrack.server.entity.JobLogValueObject;
import com.dorviza.print.fasttrack.server.entity.JobParameter;
import com.dorviza.print.fasttrack.server.entity.JobParameterValueObject;
import com.dorviza.print.fasttrack.server.entity.Layer;
import com.dorviza.print.fasttrack.server.entity.LayerValueObject;
import com.dorviza.print.fasttrack.server.entity.NormalizedFile;
import com.dorviza.print.fasttrack.server.entity.NormalizedFileValueObject;
import com.dorviza.print.fasttrack.server.entity.Page;
import com.dorviza.print.fasttrack.server.entity.PageAssignment;
import com.dorviza.print.fasttrack.server.entity.PageAssignmentValueObject;
import com.dorviza.print.fasttrack.server.entity.PageSlot;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayer;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayerValueObject;
import com.dorviza.print.fasttrack.server.entity.PageSlotValueObject;
import com.dorviza.print.fasttrack.server.entity.PageValueObject;
import com.dorviza.print.fasttrack.server.entity.PaperDef;
import com.dorviza.print.fasttrack.server.entity.PaperDefValueObject;
import com.dorviza.print.fasttrack.server.entity.Plate;
import com.dorviza.print.fasttrack.server.entity.PlateBarCode;
import com.dorviza.print.fasttrack.server.entity.PlateBarCodeValueObject;
import com.dorviza.print.fasttrack.server.entity.PlateDef;
import com.dorviza.print.fasttrack.server.entity.PlateDefValueObject;
import com.dorviza.print.fasttrack.server.entity.PlateValueObject;
import com.dorviza.print.fasttrack.server.entity.PrintGroup;
import com.dorviza.print.fasttrack.server.entity.PrintGroupValueObject;
import com.dorviza.print.fasttrack.server.entity.Product;
import com.dorviza.print.fasttrack.server.entity.ProductPart;
import com.dorviza.print.fasttrack.server.entity.ProductPartValueObject;
import com.dorviza.print.fasttrack.server.entity.ProductUsage;
import com.dorviza.print.fasttrack.server.entity.ProductUsageValueObject;
import com.dorviza.print.fasttrack.server.entity.ProductValueObject;
import com.dorviza.print.fasttrack.server.entity.ProofFileSet;
import com.dorviza.print.fasttrack.server.entity.ProofFileSetValueObject;
import com.dorviza.print.fasttrack.server.entity.ProofPage;
import com.dorviza.print.fasttrack.server.entity.ProofPageValueObject;
import com.dorviza.print.fasttrack.server.entity.ProofSet;
import com.dorviza.print.fasttrack.server.entity.ProofSetValueObject;
import com.dorviza.print.fasttrack.server.entity.ReaderSpread;
import com.dorviza.print.fasttrack.server.entity.ReaderSpreadValueObject;
import com.dorviza.print.fasttrack.server.entity.RippedPlate;
import com.dorviza.print.fasttrack.server.entity.RippedPlateValueObject;
import com.dorviza.print.fasttrack.server.entity.Section;
import com.dorviza.print.fasttrack.server.entity.SectionValueObject;
import com.dorviza.print.fasttrack.server.entity.Separation;
import com.dorviza.print.fasttrack.server.entity.SeparationValueObject;
import com.dorviza.print.fasttrack.server.entity.Sheet;
import com.dorviza.print.fasttrack.server.entity.SheetMark;
import com.dorviza.print.fasttrack.server.entity.SheetMarkValueObject;
import com.dorviza.print.fasttrack.server.entity.SheetSide;
import com.dorviza.print.fasttrack.server.entity.SheetSideValueObject;
import com.dorviza.print.fasttrack.server.entity.SheetSlot;
import com.dorviza.print.fasttrack.server.entity.SheetSlotValueObject;
import com.dorviza.print.fasttrack.server.entity.SheetValueObject;
import com.dorviza.print.fasttrack.server.entity.Signature;
import com.dorviza.print.fasttrack.server.entity.SignatureValueObject;
import com.dorviza.print.fasttrack.server.entity.TaskComment;
import com.dorviza.print.fasttrack.server.entity.TaskCommentValueObject;
import com.dorviza.print.fasttrack.server.entity.TaskHistory;
import com.dorviza.print.fasttrack.server.entity.TaskHistoryValueObject;
import com.dorviza.print.fasttrack.server.entity.ThumbnailCache;
import com.dorviza.print.fasttrack.server.entity.ThumbnailCacheValueObject;
import com.dorviza.print.fasttrack.server.entity.TransformMatrix;
import com.dorviza.print.fasttrack.server.entity.TransformMatrixValueObject;
import com.dorviza.print.fasttrack.server.entity.ValueObject;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackRuntimeException;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackToolBox;
import com.dorviza.print.fasttrack.server.interfaces.MultipleStatus;
import com.dorviza.print.fasttrack.server.interfaces.Status;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;
import com.dorviza.print.fasttrack.server.lib.PlateLib;
import com.dorviza.print.fasttrack.server.lib.PlateSet;
import com.dorviza.print.fasttrack.server.session.warehouse.ProductManagerService;
import com.dorviza.print.fasttrack.server.session.warehouse.ProductManagerServiceUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;

import javax.ejb.FinderException;
import javax.jms.JMSException;
import javax.jms.MessageListener;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Aggregates objects stored in the database into plain java classes, this is an
 * all-in-one solution
 */
public class JM_Client extends FastTrackContext {
    protected ReentrantWriterPreferenceReadWriteLock iLock = new ReentrantWriterPreferenceReadWriteLock();
    /** Synchronization debugging enabled/disabled */
    protected static final boolean DEBUG_SYNCHRONIZATION = true;

    /** All possible element types */

    public static final String[] cElementTypes = { "Book", "CachedStatus", "Comment", "ExposedPlate", "FileProxy",
            "Flat", "HistoryElement", "Imposition", "ImpositionLayer", "IncomingFile", "Ink", "JobLog", "JobParameter",
            "Layer", "NormalizedFile", "PageAssignment", "Page", "PageSlot", "PageSlotLayer", "PaperDef",
            "PlateBarCode", "Plate", "PlateDef", "PrintGroup", "Product", "ProductPart", "ProductUsage", "ProofFileSet",
            "ProofPage", "ProofSet", "ReaderSpread", "RippedPlate", "Section", "Separation", "Sheet", "SheetMark",
            "SheetSide", "SheetSlot", "Signature", "TaskComment", "TaskHistory", "ThumbnailCache", "TransformMatrix",
            "CreepDefinition", "BarCode", "CollateDefinition" };

    /**
     * Data is nested structured as follows <br>
     * Hashtable, keyed on element type to a Hashtable, keyed on id to a
     * ValueObject (use getId to get the id)
     */
    protected Hashtable<String, Hashtable<String, ValueObject>> iElements;

    /**
     * Keeps track of the number of objects in the model, keyed on type
     */
    protected Hashtable<String, MutableInteger> iElementCount;

    /**
     * Keeps track of the number of pages
     */
    protected MutableInteger iPageCount;

    /**
     * Keeps track of the number of incoming files
     */
    protected MutableInteger iIncomingFileCount;

    /**
     * Version number of the model, is incremented for each write lock.
     */
    protected int iVersion;

    /**
     * References to other objects, key=[id of element] value = [HashTable,
     * keyed on type] +-> [type] = HashSet + [id of referenced element]
     */
    protected Hashtable iRefs;

    /**
     * Map from statuscache id's to the elements owning them
     */
    protected Hashtable<String, ValueObject> iStatusCache;

    /**
     * Set of used approvalstatus id's
     */
    protected HashSet<String> iStatusCacheApproval;

    /**
     * Listeners that have to be informed on changes (on commit)
     */
    protected LinkedHashSet<JM_SyncListener> iSyncListeners;

    /**
     * Listeners that have to be informed on new feedback
     */
    protected LinkedHashSet<JM_FeedbackListener> iFeedbackListeners;

    /**
     * List of ids that have been updated (id string)
     */
    protected HashSet<String> iUpdates;

    /**
     * List of ids that have been created (id string)
     */
    protected HashSet<String> iCreates;

    /**
     * List of ids that have been removed (id string->type)
     */
    protected Hashtable iRemoves;

    /**
     * All the elements that qualify for the closure module notification
     */
    protected Hashtable iClosure;

    /**
     * Keeps track of the id-to-type mapping, key(id)=value(type)
     */
    protected Hashtable<String, String> iTypeCache;

    /**
     * Keeps track of the active feedback items key(id of element)=value(List
     * of [Object - owner, String - message])
     */
    protected Hashtable<String, LinkedList<Object[]>> iMultiFeedback;

    /**
     * Keeps track of elements that are being added/modified by the client. This
     * serves as visual feedback to the user that an action has already been
     * initiated
     */
    protected Collection<JM_ElementInCreation> iElementsInCreation;

    /**
     * List of statuses for each element for approval status and normal status
     */
    protected Hashtable<Object, JM_MaxStatus[]> iMaxStatus;

    /** Current JobID */
    protected String iJobId = "";

    /** Proxy for getting thumbnails from the server */
    protected ThumbnailProxy iThumbnailProxy;

    /**
     * Topic used by the client to listen to any changes on the server
     */
    private static final String sUpdateEventsTopic = "topic/updateEventsTopic";

    /**
     * Subscribes to the messages that have been issued on the update topic
     */
    private TopicSubscriber iUpdateSubscriber = null;

    /**
     * Session that owns the update subscriber
     */
    private TopicSession iUpdateSession = null;

    /**
     * Keeps track if we have a valid JMS connection
     */
    private boolean iJMSStarted = false;

    /**
     * The message listener is used to receive callbacks so that we can stop the
     * connection anywhere
     */
    protected MessageListener iUpdateMsgListener = null;

    /**
     * Jndi context for communication with the server (stored for resetMessages)
     */
    protected InitialContext iInitContext = null;

    /**
     * JMS Connection is stored for resetMessages
     */
    protected TopicConnection iTopicConnection = null;

    /**
     * Elements to be re-imported by cleanUp
     */
    protected Hashtable iClean = new Hashtable();

    /** Fileserver manipulators */
    private FS_TProxy fsProxy;

    /** Read lock counting */
    private static ThreadLocal<Hashtable<String, Integer>> sReadLock = new ThreadLocal<Hashtable<String, Integer>>() {
        // The ThreadLocal is static, so one table per thread is shared by every JM_Client
        // instance. The job id key keeps their counts apart.
        @Override
        protected synchronized Hashtable<String, Integer> initialValue() {
            return new Hashtable<String, Integer>();
        }
    };

    /** Write lock counting */
    private static ThreadLocal<Hashtable<String, Integer>> sWriteLock = new ThreadLocal<Hashtable<String, Integer>>() {
        @Override
        protected synchronized Hashtable<String, Integer> initialValue() {
            return new Hashtable<String, Integer>();
        }
    };

    public AT_TTicket getTicket() {
        // This class keeps no ticket. It always returns null, and setTicket ignores its argument.
        return null;
    }

    public void setTicket(AT_TTicket pTicket) {
    }

    public FS_TProxy getFileServerProxy() {
        return Finder.getFileServer();
    }

    /**
     * Returns the file server proxy, created on demand
     */
    public FS_TProxy getFsProxy() {
        // Created on first use. If creation fails, the stack trace is printed and null is
        // returned, and the next call tries again.
        if (fsProxy == null) {
            try {
                fsProxy = getFileServerProxy();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return fsProxy;
    }

    /**
     * Constructor
     */
    public JM_Client(String pJobId) {
        iVersion = 0;

        iJobId = pJobId;
        iThumbnailProxy = new ThumbnailProxy(iJobId);

        // Create the hashes for the references
        iRefs = new Hashtable();

        // Create & populate the element store
        iElements = new Hashtable<String, Hashtable<String, ValueObject>>();
        iElementCount = new Hashtable<String, MutableInteger>();
        for (int lCurrentPos = 0; lCurrentPos < cElementTypes.length; lCurrentPos++) {
            // Every type in cElementTypes starts with an empty table and a count of 0. A type
            // missing from the list has no table.
            iElements.put(cElementTypes[lCurrentPos], new Hashtable<String, ValueObject>());
            iElementCount.put(cElementTypes[lCurrentPos], new MutableInteger(0));
        }
        // The same MutableInteger object as the "Page" entry in iElementCount. Changes made by
        // importElement and removeElement show up here without extra bookkeeping.
        iPageCount = iElementCount.get("Page");
        iIncomingFileCount = iElementCount.get("IncomingFile");

        // Backlink for statuscaches
        iStatusCache = new Hashtable<String, ValueObject>();
        iStatusCacheApproval = new HashSet<String>();

        iSyncListeners = new LinkedHashSet<JM_SyncListener>();
        iFeedbackListeners = new LinkedHashSet<JM_FeedbackListener>();
        iUpdates = new HashSet();
        iCreates = new HashSet();
        iRemoves = new Hashtable();
        iClosure = new Hashtable();
        iTypeCache = new Hashtable<String, String>();
        iMultiFeedback = new Hashtable<String, LinkedList<Object[]>>();
        iElementsInCreation = new LinkedList<JM_ElementInCreation>();
        iMaxStatus = new Hashtable<Object, JM_MaxStatus[]>();
    }

    /**
     * Subscribes to the topic that contains events updating each element in a
     * job (and the job itself) based on the jobid a filter is applied to the
     * topic so as to receive only one job.
     */
    private void startJMS() throws NamingException, JMSException {
        // Does nothing while a subscriber exists, so calling it again from resetMessages does not
        // subscribe twice.
        if (iUpdateSubscriber != null) {
            return;
        }

        JM_Log.debug("starting messaging for job " + iJobId);

        // Lookup for the connection
        Object lUpdateConnection = null;

        Topic lUpdateTopic;
        try {
            // On a failed lookup, the manager connection is restarted and the lookup is retried
            // once. A second failure propagates to the caller.
            lUpdateTopic = (Topic) iInitContext.lookup(sUpdateEventsTopic);
        } catch (Exception e) {
            e.printStackTrace();
            JM_Log.warn("Connection restarting");
            JM_Manager.getInstance().startConnection();
            JM_Log.warn("Connection restarted");
            lUpdateTopic = (Topic) iInitContext.lookup(sUpdateEventsTopic);
        }

        // The session that will get the messages
        TopicSession lUpdateSession = iTopicConnection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
        iUpdateSession = lUpdateSession;

        // Subscribe to the topic on only the jid
        String lUpdateSelector = "JID='" + iJobId + "'";
        // The selector passes only messages whose JID property equals this job id and whose UPDATE
        // or SDB property is true. The last argument is noLocal, so messages published on this
        // same connection are not delivered here.
        iUpdateSubscriber = lUpdateSession.createSubscriber(lUpdateTopic, lUpdateSelector + " AND (UPDATE OR SDB)",
                true);

        // Set the message listener
        if (iUpdateMsgListener != null) {
            // Applies a listener that setMsgListener stored before the subscriber existed.
            iUpdateSubscriber.setMessageListener(iUpdateMsgListener);
        }

        // Start the thumbnail messages
        iThumbnailProxy.start();
        JM_Log.debug("Message system was succesfuly started");
        // Set only after the subscriber and thumbnail messages have started. If any step above
        // throws, it keeps its previous value.
        iJMSStarted = true;
    }

    /**
     * Stops the JMS subscriber
     */
    private void stopJMS() throws JMSException {
        JM_Log.debug("stop messaging for job " + iJobId);

        // Stop JMS connection
        try {
            // Stop the normal topics
            if (iUpdateSubscriber != null) {
                iUpdateSubscriber.close();
            }

            // Stop the thumbnail messages
            iThumbnailProxy.close();
        } finally {
            // Cleared even when close() throws, so the next startJMS subscribes again.
            iUpdateSubscriber = null;
            if (iUpdateSession != null) {
                TopicSession lSession = iUpdateSession;
                iUpdateSession = null;
                lSession.close();
            }
        }
    }

    /**
     * Creates the needed session bean and returns all the elements related to
     * the current job
     */
    protected LinkedList<ValueObject> loadJob() throws Exception {
        // Creates the session bean and loads every element of the job. No model lock is needed
        // because the model is not touched yet.
        ProductManagerService lSession = ProductManagerServiceUtil.getHome().create();
        LinkedList<ValueObject> lProductList = new LinkedList<ValueObject>();
        synchronized (lProductList) {
            lProductList.addAll(lSession.loadProduct(iJobId));
        }

        return lProductList;
    }

    /**
     * Initialize the database from the facade server, all this communication is
     * cached before noticing any updates, before loading itself to the model
     * 
     * @param pInitContext
     *            Jndi context for communication with the server
     * @param pTopicConnection
     *            JMS topic connection to the server
     * @param pCreations
     *            Collection of [JM_ElementInCreation] set, used for feedback on
     *            server side evaluation. The elements corresponding to this job
     *            ID are being transferred to the model.
     */
    public void initJob(InitialContext pInitContext, TopicConnection pTopicConnection,
            Hashtable<String, Collection<JM_ElementInCreation>> pCreations) throws Exception {
        iInitContext = pInitContext;
        iTopicConnection = pTopicConnection;

        // Subscribe to listen to events for this job
        startJMS();

        // Get the data of the job (lock not needed)
        LinkedList lProductList = loadJob();

        // Import all the data into the model
        try {
            lockWrite();
            // importElement will generate some updates
            for (final ValueObject lElement : (LinkedList<ValueObject>) lProductList) {
                // The first pass only imports, so every element and reference is in the model
                // before any status parent is resolved. processStatus relies on the backlinks that
                // importElement fills in through statusCache.
                importElement(lElement);
            }

            // All references have been filled in so it's safe to process the
            // statuscache initialisation
            // A cachedstatus can be registered that way with any object
            for (final ValueObject lElement : (LinkedList<ValueObject>) lProductList) {
                if (lElement.getInfoElementType().equals("CachedStatus")) {
                    processStatus(getCachedStatusElement_(lElement.getId()), true);
                }
            }

            // pCreations is shared by all jobs, so it is read under its own monitor. Only the
            // entry for this job id is copied into the model.
            synchronized (pCreations) {
                Collection lEList = pCreations.get(iJobId);
                if (lEList != null) {
                    getElementsInCreation().addAll(lEList);
                }
            }
        } finally {
            // Take the read lock before giving up the write lock. This downgrades the lock, so no
            // other writer can change the model between the import and the commit below. commit
            // and fireSync then run under this read lock.
            lockRead();
            unlockWrite();
        }

        try {
            // Commit to notify the world
            commit();
        } finally {
            // Releases the read lock taken in the finally block above, even when commit or a sync
            // listener throws.
            unlockRead();
        }
    }

    /**
     * Add additional feedback elements
     * 
     * @param pElements
     *            List of [JM_ElementInCreation]
     */
    public void initFeedback(Collection<JM_ElementInCreation> pElements) {
        if (pElements == null) {
            return;
        }

        try {
            // Adds the pending creations under the write lock.
            lockWrite();

            iElementsInCreation.addAll(pElements);
        } finally {
            unlockWrite();
        }
    }

    /**
     * Resets/starts JMS. JMS has been stopped when the job was closed use the
     * old connection (no new connection values)
     * 
     * @param pInitContext
     *            Jndi context for communication with the server
     * @param pTopicConnection
     *            JMS topic connection to the server
     */
    public boolean resetMessages(InitialContext pInitContext, TopicConnection pTopicConnection) throws JMSException,
            NamingException {
        iInitContext = pInitContext;
        iTopicConnection = pTopicConnection;

        // When servicing, messaging is started and its state returned. Otherwise messaging is
        // stopped and the result is always true.
        if (TaskLauncherClient.isServicing()) {
            startJMS();
            return iJMSStarted;
        } else {
            stopJMS();
            return true;
        }
    }

    /**
     * Set a message listener and start listening to the jms
     */
    public void setMsgListener(MessageListener pListener) throws JMSException {
        iUpdateMsgListener = pListener;

        // Without a subscriber the listener is only stored. startJMS attaches it later.
        if (iUpdateSubscriber == null) {
            return;
        }

        iUpdateSubscriber.setMessageListener(pListener);
    }

    /**
     * Releases the job, stops JMS
     */
    public void releaseJob() throws JMSException {
        stopJMS();
    }

    /**
     * Aquires the lock, and makes sure it's retrieved even if the thread is
     * locked on an interrupted flag
     * 
     * @param pLock
     *            Lock to acquire
     */
    private void acquire(Sync pLock) {
        // Clears the interrupt flag first so acquire() does not fail at once on an already
        // interrupted thread. The loop retries until the lock is held, and the flag is set again
        // afterwards so callers still see the interrupt.
        boolean lInterrupted = Thread.interrupted();
        while (true) {
            try {
                pLock.acquire();
                break;
            } catch (InterruptedException lInter) {
                lInterrupted = true;
            }
        }
        if (lInterrupted) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Releases the lock
     * 
     * @param pLock
     *            Lock to release
     */
    private void release(Sync pLock) {
        pLock.release();
    }

    /**
     * Increases a specific lock
     * 
     * @param pCounter
     *            Counter to increase
     */
    private void incLock(ThreadLocal<Hashtable<String, Integer>> pCounter) {
        // A missing count starts at 0, so the first lock on a job stores 1. Counts are per thread
        // and keyed by job id, so one thread holding locks on several models keeps a separate
        // count for each.
        Integer lLockCount = pCounter.get().get(iJobId);
        if (lLockCount == null) {
            lLockCount = 0;
        }

        Integer lNewLockCount = lLockCount + 1;
        pCounter.get().put(iJobId, lNewLockCount);
    }

    /**
     * Decreases a specific lock
     * 
     * @param pCounter
     *            Counter to decrease
     */
    private void decLock(ThreadLocal<Hashtable<String, Integer>> pCounter) {
        // Must follow an incLock for the same job id on the same thread. If no count was ever
        // stored, unboxing null throws a NullPointerException.
        Integer lNewLockCount = pCounter.get().get(iJobId) - 1;
        pCounter.get().put(iJobId, lNewLockCount);
    }

    /**
     * Checks if a specific lock is taken
     * 
     * @param pCounter
     *            Counter status
     */
    private boolean hasLock(ThreadLocal<Hashtable<String, Integer>> pCounter) {
        Integer lLockCount = pCounter.get().get(iJobId);
        // A count of 0, left after balanced lock and unlock calls, means not held, the same as no
        // entry.
        return lLockCount != null && lLockCount > 0;
    }

    /**
     * Checks if current thread has a readlock
     * 
     * @return true if so
     */
    protected boolean hasReadLock() {
        return hasLock(sReadLock);
    }

    /**
     * Checks if current thread has a writelock
     * 
     * @return true if so
     */
    protected boolean hasWriteLock() {
        return hasLock(sWriteLock);
    }

    /**
     * Acquires a readlock
     */
    public void lockRead() {
        incLock(sReadLock);
        acquire(iLock.readLock());
    }

    /**
     * Releases a readlock
     */
    public void unlockRead() {
        decLock(sReadLock);
        release(iLock.readLock());
    }

    /**
     * Acquires a writelock
     */
    public void lockWrite() {

        // Only logged with a stack trace. The method then still goes on to wait for the write
        // lock.
        if (hasLock(sReadLock)) {
            JM_Log.error("**************************************************************************************");
            JM_Log.error("* Thread holding readlock asks for write lock, this is not permitted                 *");
            JM_Log.error("**************************************************************************************");
            try {
                throw new Exception("possible deadlock situation here");
            } catch (Exception e1) {
                JM_Log.error(e1.getMessage(), e1);
            }
        }

        // The counter goes up before the wait, so hasWriteLock is already true while this thread
        // is still blocked below.
        incLock(sWriteLock);
        int lNAttempts = 0;
        while (true) {
            try {
                lNAttempts++;
                // Waits at most 10 ms per attempt and retries forever. Interrupts are swallowed,
                // so this never gives up. Three timed-out attempts followed by a success give
                // lNAttempts = 4, and only counts above 1 are logged.
                if (iLock.writeLock().attempt(10)) {
                    break;
                }
            } catch (InterruptedException pEx) {
            }
        }
        if (lNAttempts > 1) {
            JM_Log.debug("needed " + lNAttempts + " attempts to get the write lock");
        }

        // Raised once per lockWrite after the lock is held, nested calls included. It is the
        // version passed to sync listeners.
        iVersion++;
    }

    /**
     * Releases the writelock
     */
    public void unlockWrite() {
        decLock(sWriteLock);
        release(iLock.writeLock());
    }

    /**
     * Hook for checking the ownership of a lock, does nothing
     */
    public static void checkSynchronizationNative(Sync pLock) {
    }

    /**
     * Checks if current thread owns a writelock
     */
    void checkSynchronizationWrite() {
        // DEBUG_SYNCHRONIZATION is a compile-time true constant, so these checks always run.
        if (!DEBUG_SYNCHRONIZATION) {
            return;
        }

        // A missing write lock is only logged with a stack trace. The exception is thrown and
        // caught just to capture that trace, and the modification still goes ahead.
        if (!hasLock(sWriteLock)) {
            JM_Log.error("**************************************************************************************");
            JM_Log.error("* No writelock on modify, this is not permitted                                      *");
            JM_Log.error("**************************************************************************************");
            try {
                throw new Exception("possible race situation here");
            } catch (Exception e1) {
                JM_Log.error(e1.getMessage(), e1);
            }
        }
        checkSynchronizationNative(iLock.writeLock());
    }

    /**
     * Checks if current thread owns a readlock
     */
    void checkSynchronization() {
        if (!DEBUG_SYNCHRONIZATION) {
            return;
        }

        // Either lock counts as permission to read, since a write holder may read too.
        if (!hasLock(sReadLock) && !hasLock(sWriteLock)) {
            JM_Log.error("**************************************************************************************");
            JM_Log.error("* No readlock on model access, this is not permitted                                 *");
            JM_Log.error("**************************************************************************************");
            try {
                throw new Exception("possible race situation here");
            } catch (Exception e1) {
                JM_Log.error(e1.getMessage(), e1);
            }
        }

        checkSynchronizationNative(iLock.readLock());
    }

    /**
     * Gets the job id (name)
     */
    @Override
    public String getJobId() {
        return iJobId;
    }

    /**
     * Sets the jobid, this can only be called the first time (the model is
     * empty)
     */
    public void setJobID(String pJobId) {
        // Lock counters and the thumbnail proxy are keyed by the job id they were given. Changing
        // the id while this thread holds a lock makes the next unlock look under the new id.
        iJobId = pJobId;
    }

    /**
     * Returns the job wrapper
     */
    public J_TJobWrapper getJob() {
        J_TProxy lServerProxy = getJobServerProxy();
        J_TJobWrapper lWrapper = null;
        try {
            // Returns null when the job server call fails.
            lWrapper = lServerProxy.GetJobByIDOrName(iJobId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lWrapper;
    }

    /**
     * Returns the job parameters
     */
    public J_TJobParamWrapper[] getJobParameters() {
        J_TProxy lServerProxy = getJobServerProxy();
        J_TJobParamWrapper[] lJobParamWrappers = null;
        try {
            // Returns null when the job server call fails.
            lJobParamWrappers = lServerProxy.GetJobParameters(iJobId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lJobParamWrappers;
    }

    public int getVersion() {
        return iVersion;
    }

    public ThumbnailProxy getThumbnailProxy(String pProductId) {
        return getThumbnailProxy();
    }

    /**
     * Returns the thumbnail proxy
     */
    protected ThumbnailProxy getThumbnailProxy() {
        return iThumbnailProxy;
    }

    /**
     * Clears the local thumbnailcache
     * 
     * @param pUrl
     *            Urls of the images to clear, collection of [String] or null to
     *            clear all
     */
    public void clearThumbnailCache(Collection pUrl) {
        iThumbnailProxy.clearCache(pUrl);
    }

    /**
     * Adds a thumbnail listener to receive callbacks of new images
     */
    public synchronized void addThumbnailListener(ThumbnailListener pListener) {
        iThumbnailProxy.addThumbnailListener(pListener);
    }

    /**
     * Removes a thumbnail listener
     */
    public synchronized void removeThumbnailListener(ThumbnailListener pListener) {
        iThumbnailProxy.removeThumbnailListener(pListener);
    }

    /**
     * Adds a new listener of type JobModel. It will be informed of changes.
     * 
     * @param pListener
     *            Listener to inform
     */
    public void addSyncListener(JM_SyncListener pListener) {
        try {
            lockWrite();
            iSyncListeners.add(pListener);
        } finally {
            unlockWrite();
        }
    }

    /**
     * Removes a listener previously registered
     * 
     * @param pListener
     *            Listener to remove
     */
    public void removeSyncListener(JM_SyncListener pListener) {
        try {
            lockWrite();
            iSyncListeners.remove(pListener);
        } finally {
            unlockWrite();
        }
    }

    /**
     * Adds a new listener of type FeedbackModel. It will be informed of new
     * feedback.
     * 
     * @param pListener
     *            Listener to inform
     */
    public void addFeedbackListener(JM_FeedbackListener pListener) {
        synchronized (iFeedbackListeners) {
            iFeedbackListeners.add(pListener);
        }
    }

    /**
     * Removes a listener previously registered
     * 
     * @param pListener
     *            Listener to remove
     */
    public void removeFeedbackListener(JM_FeedbackListener pListener) {
        synchronized (iFeedbackListeners) {
            iFeedbackListeners.remove(pListener);
        }
    }

    /**
     * Processes all element in creation, this effectively links the creation
     * event with the newly created element
     */
    private void processElementsInCreation() {
        synchronized (iElementsInCreation) {
            Iterator<JM_ElementInCreation> lIte = iElementsInCreation.iterator();
            // Links each pending creation that has no element id yet to the first newly created
            // element it matches. The labelled continue stops the scan after that first match.
            iterator: while (lIte.hasNext()) {
                JM_ElementInCreation lElement = lIte.next();
                if (lElement.getElementId() != null) {
                    continue;
                }
                Iterator lIte2 = iCreates.iterator();
                while (lIte2.hasNext()) {
                    String lId = (String) lIte2.next();
                    // getElementType returns null for ids missing from iTypeCache. getElement then
                    // throws FinderException, which is logged, and the scan moves on.
                    String lType = getElementType(lId);

                    try {
                        if (lElement.matches(getElement(lId, lType))) {
                            // A kept entry gets a "Created" feedback item owned by this model.
                            // removeCreating removes it again using that owner. Auto-remove
                            // entries leave the pending list at once.
                            if (!lElement.isAutoRemove()) {
                                addFeedbackItem(lId, "PageView.Impositions.Table.Action.Created", this);
                                lElement.setElementId(lId);
                            } else {
                                lIte.remove();
                            }
                            // The creation object itself, not an element id, is recorded as
                            // removed. It reaches listeners in the removed group under its element
                            // type.
                            iRemoves.put(lElement, lElement.getElementType());
                            continue iterator;
                        }
                    } catch (FinderException lEx) {
                        JM_Log.error(lEx.getMessage(), lEx);
                    }
                }
            }
        }
    }

    /**
     * Adds a new feedback item to the specified element. It displays a
     * background-color to users of the model
     * 
     * @param pId
     *            ID of the element being evaluated
     * @param pMessage
     *            Message
     * @param pListener
     *            Identification of the listener (tells who will receive the
     *            message)
     */
    private void addFeedbackItem(String pId, String pMessage, Object pListener) {
        // Each element keeps a list of [owner, message] pairs in insertion order, so several
        // owners can give feedback on one element.
        LinkedList lListeners = iMultiFeedback.get(pId);

        if (lListeners == null) {
            // create new collection
            lListeners = new LinkedList();
            iMultiFeedback.put(pId, lListeners);
        }
        lListeners.add(new Object[] { pListener, pMessage });
    }

    /**
     * Removes an item from the feedback list
     * 
     * @param pId
     *            ID of the element being evaluated
     * @param pListener
     *            Identification of the listener (tells who will receive the
     *            message)
     */
    private void removeFeedbackItem(String pId, Object pListener) {
        LinkedList pListeners = iMultiFeedback.get(pId);
        if (pListeners != null) {
            Iterator lIte = pListeners.iterator();
            while (lIte.hasNext()) {
                Object[] lItem = (Object[]) lIte.next();
                // Owners are compared by identity, and only the first item of that owner is
                // removed.
                if (lItem[0] == pListener) {
                    lIte.remove();
                    return;
                }
            }
        }
        // Reached only when no matching item was found.
        JM_Log.warn("trying to remove non-existing feedback: element=" + pId + " owner=" + pListener);
    }

    /**
     * Returns the first feedback message of an element
     * 
     * @param pId
     *            ID of the element being evaluated
     * @param pListener
     *            Owner of the feedback item, or null for any owner
     * @return Message, or null if there is none
     */
    private String getFeedbackItem(String pId, Object pListener) {
        LinkedList pListeners = iMultiFeedback.get(pId);
        if (pListeners != null) {
            // Loop through all listeners for this element, to find the first
            // matching one
            Iterator lIte = pListeners.iterator();
            while (lIte.hasNext()) {
                Object[] lItem = (Object[]) lIte.next();
                // A null owner matches any item, so getFeedback returns the oldest message on the
                // element.
                if ((pListener == null) || (lItem[0] == pListener)) {
                    return (String) lItem[1];
                }
            }
        }
        return null;
    }

    /**
     * Adds an item to a hashset (key is hashset), creates an HashSet if not
     * existing
     * 
     * @param pHash
     *            Hashtable in which to insert
     * @param pKey
     *            Main key
     * @param pValue
     *            Value to put in the collection
     * @return true if inserted
     */
    public static boolean putHashSet(Hashtable pHash, Object pKey, Object pValue) {
        // Returns false when the value was already in the set. addToClosureSingle relies on this
        // to visit each element only once.
        HashSet lSet = (HashSet) pHash.get(pKey);
        if (lSet == null) {
            lSet = new HashSet();
            pHash.put(pKey, lSet);
        }
        return lSet.add(pValue);
    }

    /**
     * Creates a hash with all the types of the elements
     * 
     * @param pCollection
     *            Contains list of id (String) that should be grouped on type
     * @return Hashtable, keyed to each type that's in the collection, type is a
     *         hashset that contain ids or <b>*</b> for all
     */
    private Hashtable groupIdsByType(Collection pCollection) {
        Hashtable lElements = new Hashtable();
        Iterator lIte = pCollection.iterator();
        while (lIte.hasNext()) {
            String lId = (String) lIte.next();
            // Each id goes under its own type and under "*". For example, ids p1 and p2 of type
            // Page and s1 of type Sheet give {Page:{p1,p2}, Sheet:{s1}, *:{p1,p2,s1}}.
            putHashSet(lElements, getElementType(lId), lId);
            putHashSet(lElements, "*", lId);
        }
        return lElements;
    }

    /**
     * Creates a hash with all the types of the elements
     * 
     * @param pCollection
     *            Contains list of id (used to uniqueify)->type (String)
     *            that should be grouped on type
     * @return Hashtable, keyed to each type that's in the collection, type is a
     *         hashset that contain ids or <b>*</b> for all
     */
    private Hashtable groupIdsByType(Hashtable pCollection) {
        Hashtable lElements = new Hashtable();
        Iterator lIte = pCollection.entrySet().iterator();
        while (lIte.hasNext()) {
            Map.Entry lEntry = (Map.Entry) lIte.next();
            Object lId = lEntry.getKey();
            putHashSet(lElements, (String) lEntry.getValue(), lId);
            putHashSet(lElements, "*", lId);
        }
        return lElements;
    }

    /**
     * Commits. The client is notified that all data has been processed. The
     * persistent layer is <b>not</b> sollicited for this, everything's already
     * properly linked
     */
    public void commit() {
        // Eliminate the non-needed create/update messages
        iUpdates.removeAll(iRemoves.keySet());
        // Order matters. Ids that were removed are dropped from the creates and updates first, and
        // only then are creates dropped from updates. An element created and then updated in one
        // batch is reported only as created. One created and then removed is reported only as
        // removed.
        iCreates.removeAll(iRemoves.keySet());
        iUpdates.removeAll(iCreates);

        // This must run after iCreates is filtered and before the removes are grouped, because it
        // adds the matched creation entries to iRemoves. Listeners therefore see them as removed
        // in this same commit.
        processElementsInCreation();

        // Now convert the hashset's to hashtable, keyed to each type
        Hashtable lAdded = groupIdsByType(iCreates); // Created
        Hashtable lUpdated = groupIdsByType(iUpdates); // Updated
        // Removed ids are no longer in iTypeCache, so they go through the Hashtable overload,
        // which carries the type stored with each id.
        Hashtable lRemoved = groupIdsByType(iRemoves); // Removed
        if (JM_Log.isDebug()) {
            JM_Log.debug("commit: closure=" + iClosure.keySet());
        }

        // Inform the sync-listeners
        fireSync(lAdded, lUpdated, lRemoved, iClosure);

        // Clear collections used
        iUpdates.clear();
        iRemoves.clear();
        iCreates.clear();
        // A new table is used instead of clear(), so the closure table just handed to the
        // listeners keeps its contents. The other three were copied into new tables by
        // groupIdsByType, so clearing them does not affect listeners.
        iClosure = new Hashtable();
    }

    /**
     * Inform all the sync-listeners
     * 
     * @param pAdded
     *            Hashtable, keyed to each type that's in the collection, type
     *            is a hashset that contain ids or <b>*</b> for all
     * @param pUpdated
     *            Hashtable, keyed to each type that's in the collection, type
     *            is a hashset that contain ids or <b>*</b> for all
     * @param pRemoved
     *            Hashtable, keyed to each type that's in the collection, type
     *            is a hashset that contain ids or <b>*</b> for all
     * @param pClosure
     *            Hashtable, keyed to each type that's in the collection that has
     *            been linked somehow to modifications made, type is a hashset
     *            that contain ids or <b>*</b> for all
     */
    public void fireSync(Hashtable pAdded, Hashtable pUpdated, Hashtable pRemoved, Hashtable pClosure) {
        try {
            // The read lock is reentrant, so this also works when called from commit under the
            // downgraded lock. Listeners run on this thread while it holds a read lock, so a
            // listener that asks for the write lock triggers the deadlock report in lockWrite.
            lockRead();
            Iterator lIte = iSyncListeners.iterator();
            while (lIte.hasNext()) {
                JM_SyncListener lListener = (JM_SyncListener) lIte.next();
                // iVersion tells listeners which write section produced this batch. It was raised
                // once for each lockWrite, including nested ones.
                lListener.onSync(this, pAdded, pUpdated, pRemoved, pClosure, iVersion);
            }
        } finally {
            unlockRead();
        }
    }

    /**
     * Inform all the FeedbackListeners to come and collect changes made.
     */
    public void fireFeedback() {
        // Feedback listeners are guarded by their own monitor, not the model lock. A listener must
        // not add or remove feedback listeners from onFeedback, because the set is being iterated
        // here.
        synchronized (iFeedbackListeners) {
            Iterator lIte = iFeedbackListeners.iterator();
            while (lIte.hasNext()) {
                JM_FeedbackListener lListener = (JM_FeedbackListener) lIte.next();
                lListener.onFeedback();
            }
        }
    }

    /**
     * Adds a new feedback item to the model, along with it an object
     * identification. This is used to position a msg onto a specific element
     * 
     * @param pFeedback
     *            The feedback to add (key = elementId, value = msg)
     * @param pOwner
     *            The owner of these feedback items
     */
    public void addFeedback(Hashtable<String, String> pFeedback, Object pOwner) {
        // All feedback data is guarded by the iElementsInCreation monitor instead of the model
        // lock, so feedback can be changed without holding a model lock. Listeners are notified
        // after the monitor is released.
        synchronized (iElementsInCreation) {
            Iterator lIte = pFeedback.entrySet().iterator();
            while (lIte.hasNext()) {
                Map.Entry lEntry = (Map.Entry) lIte.next();
                addFeedbackItem((String) lEntry.getKey(), (String) lEntry.getValue(), pOwner);
            }
        }
        fireFeedback();
    }

    /**
     * Removes a feedback item, base on the elementId & owner
     * 
     * @param pIds
     *            The ids of the elements to remove [String] elementId
     * @param pOwner
     *            The owner on which to set the feedback message
     */
    public void removeFeedback(Collection<String> pIds, Object pOwner) {
        synchronized (iElementsInCreation) {
            Iterator lIte = pIds.iterator();
            while (lIte.hasNext()) {
                String lId = (String) lIte.next();
                removeFeedbackItem(lId, pOwner);
            }
        }
        fireFeedback();
    }

    /**
     * Return the feedback (if any) active on this element (implementors must
     * not surround by global lock) /!\ You have to locally lock in your own
     * code
     * 
     * @param pId
     *            id of the element to check
     * @return Feedback message, or null if there is none
     */
    public String getFeedback(String pId) {
        // Uses only the iElementsInCreation monitor, so callers need no model lock.
        synchronized (iElementsInCreation) {
            return getFeedbackItem(pId, null);
        }
    }

    /**
     * Same as {@link #getFeedback(String)} but extra formatting is applied. This
     * is used to include the msg directly into the html page
     */
    public String getFeedbackString(String pId) {
        String lFeedback = getFeedback(pId);
        // Gives a leading space before the translated text, or an empty string when there is no
        // feedback, so the result can be appended as is.
        return (lFeedback != null) ? " " + Loc.translate(lFeedback) : "";
    }

    /**
     * Add creating element(s)
     * 
     * @param pElements
     *            [JM_ElementInCreation]
     */
    public void addCreating(Collection<JM_ElementInCreation> pElements) {
        synchronized (iElementsInCreation) {
            iElementsInCreation.addAll(pElements);
        }
        fireFeedback();
    }

    /**
     * Add creating element
     */
    public void addCreating(JM_ElementInCreation pElements) {
        LinkedList lList = new LinkedList();
        lList.add(pElements);
        addCreating(lList);
    }

    /**
     * Remove creating element(s) from the collection
     */
    public void removeCreating(Collection<JM_ElementInCreation> pElements) {
        synchronized (iElementsInCreation) {
            // Dropping a creation also drops the "Created" feedback item that
            // processElementsInCreation added with this model as owner.
            iElementsInCreation.removeAll(pElements);

            Iterator<JM_ElementInCreation> lIte = pElements.iterator();
            while (lIte.hasNext()) {
                JM_ElementInCreation lCreating = lIte.next();
                if (lCreating.getElementId() != null) {
                    removeFeedbackItem(lCreating.getElementId(), this);
                }
            }
        }
        fireFeedback();
    }

    /**
     * Removes creating element
     */
    public void removeCreating(JM_ElementInCreation pElements) {
        LinkedList lList = new LinkedList();
        lList.add(pElements);
        removeCreating(lList);
    }

    /**
     * Returns the creating collection
     */
    public Collection<JM_ElementInCreation> getElementsInCreation() {
        // Unlike the other creation accessors, this needs a model lock. The returned collection is
        // the live list.
        checkSynchronization();
        return iElementsInCreation;
    }

    /**
     * Returns true if ID is in a job
     * 
     * @param pId
     */
    public boolean isInProductJob(String pId) {
        try {
            // Any failure, including an unknown id, gives false. isInProductJob(ValueObject)
            // always returns false in this class, so every overload returns false here.
            return isInProductJob(getElement(pId));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns if true if the element (ID/type) is in a job
     * 
     * @param pId
     * @param pType
     * @return If true, then element is in a job, otherwise not.
     */
    public boolean isInProductJob(String pId, String pType) {
        try {
            return isInProductJob(getElement(pId, pType));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns if the object is part of a job
     * 
     * @param pElement
     * @return If true, then element is in a job, otherwise not
     */
    public boolean isInProductJob(ValueObject pElement) {
        // only job-edition in this class
        return false;
    }

    /**
     * Gets an element, throws an exception if the object isn't found
     * 
     * @param pId
     *            id of the element to retrieve
     * @return the element
     */
    public ValueObject getElement(String pId) throws FinderException {
        return getElement(pId, getElementType(pId));
    }

    /**
     * Gets an element (without any round-trip to the persistence layer),
     * throws an exception if the object isn't found
     * 
     * @param pId
     *            id of the element to retrieve
     * @param pType
     *            type of element to be retrieved
     */
    public ValueObject getElement(String pId, String pType) throws FinderException {
        checkSynchronization();
        ValueObject lElement;
        try {
            // A type with no table, including a null type from an unknown id, causes a
            // NullPointerException that is reported as a FinderException. A known type without the
            // id gives the second message below.
            lElement = iElements.get(pType).get(pId);
        } catch (Exception lEx) {
            throw new FinderException("Error while finding " + pId + " (" + pType + ")");
        }
        if (lElement == null) {
            throw new FinderException(pId + " (" + pType + ")");
        }
        return lElement;
    }

    /**
     * Return all the ids of all elements coming from a specific table
     */
    public Collection<String> getElements(String pType) {
        checkSynchronization();
        // Returns the live key view of the type table, not a copy. It changes as elements are
        // imported or removed, so iterate it only while holding a lock. An unknown type throws a
        // NullPointerException here.
        return (iElements.get(pType)).keySet();
    }

    public Book getBookElement(String pId) throws FinderException {
        return (Book) getElement(pId, "Book");
    }

    public CachedStatus getCachedStatusElement(String pId) throws FinderException {
        return (CachedStatus) getElement(pId, "CachedStatus");
    }

    public CachedStatusValueObject getCachedStatusElement_(String pId) throws FinderException {
        return (CachedStatusValueObject) getCachedStatusElement(pId);
    }

    public Comment getCommentElement(String pId) throws FinderException {
        return (Comment) getElement(pId, "Comment");
    }

    public ExposedPlate getExposedPlateElement(String pId) throws FinderException {
        return (ExposedPlate) getElement(pId, "ExposedPlate");
    }

    public FileProxy getFileProxyElement(String pId) throws FinderException {
        return (FileProxy) getElement(pId, "FileProxy");
    }

    public Flat getFlatElement(String pId) throws FinderException {
        return (Flat) getElement(pId, "Flat");
    }

    public HistoryElement getHistoryElementElement(String pId) throws FinderException {
        return (HistoryElement) getElement(pId, "HistoryElement");
    }

    public Imposition getImpositionElement(String pId) throws FinderException {
        return (Imposition) getElement(pId, "Imposition");
    }

    public CreepDefinition getCreepDefinitionElement(String pId) throws FinderException {
        // A ClassCastException is thrown when the stored element is not a CreepDefinition.
        return (CreepDefinition) (Object) getElement(pId, "CreepDefinition");
    }

    public CollateDefinition getCollateDefinitionElement(String pId) throws FinderException {
        return (CollateDefinition) (Object) getElement(pId, "CollateDefinition");
    }

    public ImpositionLayer getImpositionLayerElement(String pId) throws FinderException {
        return (ImpositionLayer) getElement(pId, "ImpositionLayer");
    }

    public IncomingFile getIncomingFileElement(String pId) throws FinderException {
        return (IncomingFile) getElement(pId, "IncomingFile");
    }

    public IncomingFileValueObject getIncomingFileElement_(String pId) throws FinderException {
        return (IncomingFileValueObject) getIncomingFileElement(pId);
    }

    public Ink getInkElement(String pId) throws FinderException {
        return (Ink) getElement(pId, "Ink");
    }

    public JobLog getJobLogElement(String pId) throws FinderException {
        return (JobLog) (Object) getElement(pId, "JobLog");
    }

    public JobParameter getJobParameterElement(String pId) throws FinderException {
        return (JobParameter) (Object) getElement(pId, "JobParameter");
    }

    public Layer getLayerElement(String pId) throws FinderException {
        return (Layer) getElement(pId, "Layer");
    }

    public NormalizedFile getNormalizedFileElement(String pId) throws FinderException {
        return (NormalizedFile) getElement(pId, "NormalizedFile");
    }

    public PageAssignment getPageAssignmentElement(String pId) throws FinderException {
        return (PageAssignment) getElement(pId, "PageAssignment");
    }

    public Page getPageElement(String pId) throws FinderException {
        return (Page) getElement(pId, "Page");
    }

    public PageSlot getPageSlotElement(String pId) throws FinderException {
        return (PageSlot) getElement(pId, "PageSlot");
    }

    public PageSlotLayer getPageSlotLayerElement(String pId) throws FinderException {
        return (PageSlotLayer) getElement(pId, "PageSlotLayer");
    }

    public PageSlotLayerValueObject getPageSlotLayerElement_(String pId) throws FinderException {
        return (PageSlotLayerValueObject) getPageSlotLayerElement(pId);
    }

    public PaperDef getPaperDefElement(String pId) throws FinderException {
        return (PaperDef) getElement(pId, "PaperDef");
    }

    public PlateBarCode getPlateBarCodeElement(String pId) throws FinderException {
        return (PlateBarCode) getElement(pId, "PlateBarCode");
    }

    public Plate getPlateElement(String pId) throws FinderException {
        return (Plate) getElement(pId, "Plate");
    }

    public PlateDef getPlateDefElement(String pId) throws FinderException {
        return (PlateDef) getElement(pId, "PlateDef");
    }

    public PrintGroup getPrintGroupElement(String pId) throws FinderException {
        return (PrintGroup) getElement(pId, "PrintGroup");
    }

    public ProofFileSet getProofFileSetElement(String pId) throws FinderException {
        return (ProofFileSet) getElement(pId, "ProofFileSet");
    }

    public ProofPage getProofPageElement(String pId) throws FinderException {
        return (ProofPage) getElement(pId, "ProofPage");
    }

    public ProofSet getProofSetElement(String pId) throws FinderException {
        return (ProofSet) getElement(pId, "ProofSet");
    }

    public ReaderSpread getReaderSpreadElement(String pId) throws FinderException {
        return (ReaderSpread) getElement(pId, "ReaderSpread");
    }

    public RippedPlate getRippedPlateElement(String pId) throws FinderException {
        return (RippedPlate) getElement(pId, "RippedPlate");
    }

    public Section getSectionElement(String pId) throws FinderException {
        return (Section) getElement(pId, "Section");
    }

    public Separation getSeparationElement(String pId) throws FinderException {
        return (Separation) getElement(pId, "Separation");
    }

    public Sheet getSheetElement(String pId) throws FinderException {
        return (Sheet) getElement(pId, "Sheet");
    }

    public SheetMark getSheetMarkElement(String pId) throws FinderException {
        return (SheetMark) (Object) getElement(pId, "SheetMark");
    }

    public BarCode getBarCodeElement(String pId) throws FinderException {
        return (BarCode) (Object) getElement(pId, "BarCode");
    }

    public SheetSide getSheetSideElement(String pId) throws FinderException {
        return (SheetSide) getElement(pId, "SheetSide");
    }

    public SheetSlot getSheetSlotElement(String pId) throws FinderException {
        return (SheetSlot) getElement(pId, "SheetSlot");
    }

    public Signature getSignatureElement(String pId) throws FinderException {
        return (Signature) getElement(pId, "Signature");
    }

    public TaskComment getTaskCommentElement(String pId) throws FinderException {
        return (TaskComment) getElement(pId, "TaskComment");
    }

    public TaskHistory getTaskHistoryElement(String pId) throws FinderException {
        return (TaskHistory) getElement(pId, "TaskHistory");
    }

    public ThumbnailCache getThumbnailCacheElement(String pId) throws FinderException {
        return (ThumbnailCache) (Object) getElement(pId, "ThumbnailCache");
    }

    public TransformMatrix getTransformMatrixElement(String pId) throws FinderException {
        return (TransformMatrix) (Object) getElement(pId, "TransformMatrix");
    }

    public Product getProductElement(String pId) throws FinderException {
        return (Product) (Object) getElement(pId, "Product");
    }

    public ProductPart getProductPartElement(String pId) throws FinderException {
        return (ProductPart) (Object) getElement(pId, "ProductPart");
    }

    public ProductUsage getProductUsageElement(String pId) throws FinderException {
        return (ProductUsage) (Object) getElement(pId, "ProductUsage");
    }

    /**
     * Return all the ids of all Book elements
     */
    public Collection<Book> getBookElements() {
        // The typed collection is built on the live id view together with this model, so its
        // contents follow later changes to the model.
        return new BookValueObject.Collection(getElements("Book"), this);
    }

    /**
     * Return all ValueObjects of all Book elements
     */
    public BookValueObject.Collection getBookElements_() {
        // Only valid while getBookElements keeps returning a BookValueObject.Collection, otherwise
        // the cast fails at runtime. The other methods ending in an underscore rely on the same
        // thing.
        return (BookValueObject.Collection) (Object) getBookElements();
    }

    /**
     * Return all the ids of all CachedStatus elements
     */
    public Collection<CachedStatus> getCachedStatusElements() {
        return new CachedStatusValueObject.Collection(getElements("CachedStatus"), this);
    }

    /**
     * Return all the ids of all Comment elements
     */
    public Collection<Comment> getCommentElements() {
        return new CommentValueObject.Collection(getElements("Comment"), this);
    }

    /**
     * Return all the ids of all ExposedPlate elements
     */
    public Collection<ExposedPlate> getExposedPlateElements() {
        return new ExposedPlateValueObject.Collection(getElements("ExposedPlate"), this);
    }

    /**
     * Return all the ids of all FileProxy elements
     */
    public Collection<FileProxy> getFileProxyElements() {
        return new FileProxyValueObject.Collection(getElements("FileProxy"), this);
    }

    /**
     * Return all the ids of all Flat elements
     */
    public Collection<Flat> getFlatElements() {
        return new FlatValueObject.Collection(getElements("Flat"), this);
    }

    /**
     * Return all the ids of all HistoryElement elements
     */
    public Collection<HistoryElement> getHistoryElementElements() {
        return new HistoryElementValueObject.Collection(getElements("HistoryElement"), this);
    }

    /**
     * Return all the ids of all Imposition elements
     */
    public Collection<Imposition> getImpositionElements() {
        return new ImpositionValueObject.Collection(getElements("Imposition"), this);
    }

    /**
     * Return all ValueObjects of all Imposition elements
     */
    public ImpositionValueObject.Collection getImpositionElements_() {
        return (ImpositionValueObject.Collection) (Object) getImpositionElements();
    }

    /**
     * Return all the ids of all ImpositionLayer elements
     */
    public Collection<ImpositionLayer> getImpositionLayerElements() {
        return new ImpositionLayerValueObject.Collection(getElements("ImpositionLayer"), this);
    }

    /**
     * Return all the ids of all IncomingFile elements
     */
    public Collection<IncomingFile> getIncomingFileElements() {
        return new IncomingFileValueObject.Collection(getElements("IncomingFile"), this);
    }

    /**
     * Return all the ValueObjects of all IncomingFile elements
     */
    public IncomingFileValueObject.Collection getIncomingFileElements_() {
        return (IncomingFileValueObject.Collection) (Object) getIncomingFileElements();
    }

    /**
     * Return all the ids of all Ink elements
     */
    public Collection<Ink> getInkElements() {
        return new InkValueObject.Collection(getElements("Ink"), this);
    }

    /**
     * Return all the ids of all JobLog elements
     */
    public Collection<JobLog> getJobLogElements() {
        return new JobLogValueObject.Collection(getElements("JobLog"), this);
    }

    /**
     * Return all the ids of all JobParameter elements
     */
    public Collection<JobParameter> getJobParameterElements() {
        return new JobParameterValueObject.Collection(getElements("JobParameter"), this);
    }

    /**
     * Return all the ids of all Layer elements
     */
    public Collection<Layer> getLayerElements() {
        return new LayerValueObject.Collection(getElements("Layer"), this);
    }

    /**
     * Return all the ids of all NormalizedFile elements
     */
    public Collection<NormalizedFile> getNormalizedFileElements() {
        return new NormalizedFileValueObject.Collection(getElements("NormalizedFile"), this);
    }

    /**
     * Return all the ids of all PageAssignment elements
     */
    public Collection<PageAssignment> getPageAssignmentElements() {
        return new PageAssignmentValueObject.Collection(getElements("PageAssignment"), this);
    }

    /**
     * Return all the ids of all Page elements
     */
    public Collection<Page> getPageElements() {
        return new PageValueObject.Collection(getElements("Page"), this);
    }

    /**
     * Return all the ValueObject s of all Page elements
     */
    public PageValueObject.Collection getPageElements_() {
        return (PageValueObject.Collection) (Object) getPageElements();
    }

    /**
     * Return all the ids of all PageSlot elements
     */
    public Collection<PageSlot> getPageSlotElements() {
        return new PageSlotValueObject.Collection(getElements("PageSlot"), this);
    }

    /**
     * Return all the ids of all PageSlotLayer elements
     */
    public Collection<PageSlotLayer> getPageSlotLayerElements() {
        return new PageSlotLayerValueObject.Collection(getElements("PageSlotLayer"), this);
    }

    /**
     * Return all the ids of all PaperDef elements
     */
    public Collection<PaperDef> getPaperDefElements() {
        return new PaperDefValueObject.Collection(getElements("PaperDef"), this);
    }

    /**
     * Return all the ids of all PlateBarCode elements
     */
    public Collection<PlateBarCode> getPlateBarCodeElements() {
        return new PlateBarCodeValueObject.Collection(getElements("PlateBarCode"), this);
    }

    /**
     * Return all the ids of all Plate elements
     */
    public Collection<Plate> getPlateElements() {
        return new PlateValueObject.Collection(getElements("Plate"), this);
    }

    /**
     * Return all the ids of all PlateDef elements
     */
    public Collection<PlateDef> getPlateDefElements() {
        return new PlateDefValueObject.Collection(getElements("PlateDef"), this);
    }

    /**
     * Return all the ids of all PrintGroup elements
     */
    public Collection<PrintGroup> getPrintGroupElements() {
        return new PrintGroupValueObject.Collection(getElements("PrintGroup"), this);
    }

    /**
     * Return all the ids of all ProofFileSet elements
     */
    public Collection<ProofFileSet> getProofFileSetElements() {
        return new ProofFileSetValueObject.Collection(getElements("ProofFileSet"), this);
    }

    /**
     * Return all the ids of all ProofPage elements
     */
    public Collection<ProofPage> getProofPageElements() {
        return new ProofPageValueObject.Collection(getElements("ProofPage"), this);
    }

    /**
     * Return all the ids of all ProofSet elements
     */
    public Collection<ProofSet> getProofSetElements() {
        return new ProofSetValueObject.Collection(getElements("ProofSet"), this);
    }

    /**
     * Return all the ValueObject s of all ProofSet elements
     */
    public ProofSetValueObject.Collection getProofSetElements_() {
        return (ProofSetValueObject.Collection) (Object) getProofSetElements();
    }

    /**
     * Return all the ids of all ReaderSpread elements
     */
    public Collection<ReaderSpread> getReaderSpreadElements() {
        return new ReaderSpreadValueObject.Collection(getElements("ReaderSpread"), this);
    }

    /**
     * Return all the ids of all RippedPlate elements
     */
    public Collection<RippedPlate> getRippedPlateElements() {
        return new RippedPlateValueObject.Collection(getElements("RippedPlate"), this);
    }

    /**
     * Return all the ids of all Section elements
     */
    public Collection<Section> getSectionElements() {
        return new SectionValueObject.Collection(getElements("Section"), this);
    }

    /**
     * Return all the ids of all Separation elements
     */
    public Collection<Separation> getSeparationElements() {
        return new SeparationValueObject.Collection(getElements("Separation"), this);
    }

    /**
     * Return all the ids of all Sheet elements
     */
    public Collection<Sheet> getSheetElements() {
        return new SheetValueObject.Collection(getElements("Sheet"), this);
    }

    /**
     * Return all the ids of all SheetMark elements
     */
    public Collection<SheetMark> getSheetMarkElements() {
        return new SheetMarkValueObject.Collection(getElements("SheetMark"), this);
    }

    /**
     * Return all the ids of all BarCode elements
     */
    public Collection<BarCode> getBarCodeElements() {
        return new BarCodeValueObject.Collection(getElements("BarCode"), this);
    }

    /**
     * Return all the ids of all SheetSide elements
     */
    public Collection<SheetSide> getSheetSideElements() {
        return new SheetSideValueObject.Collection(getElements("SheetSide"), this);
    }

    /**
     * Return all the ids of all SheetSlot elements
     */
    public Collection<SheetSlot> getSheetSlotElements() {
        return new SheetSlotValueObject.Collection(getElements("SheetSlot"), this);
    }

    /**
     * Return all the ids of all Signature elements
     */
    public Collection<Signature> getSignatureElements() {
        return new SignatureValueObject.Collection(getElements("Signature"), this);
    }

    /**
     * Return all the ids of all TaskComment elements
     */
    public Collection<TaskComment> getTaskCommentElements() {
        return new TaskCommentValueObject.Collection(getElements("TaskComment"), this);
    }

    /**
     * Return all the ids of all TaskHistory elements
     */
    public Collection<TaskHistory> getTaskHistoryElements() {
        return new TaskHistoryValueObject.Collection(getElements("TaskHistory"), this);
    }

    /**
     * Return all the ids of all ThumbnailCache elements
     */
    public Collection<ThumbnailCache> getThumbnailCacheElements() {
        return new ThumbnailCacheValueObject.Collection(getElements("ThumbnailCache"), this);
    }

    /**
     * Return all the ids of all TransformMatrix elements
     */
    public Collection<TransformMatrix> getTransformMatrixElements() {
        return new TransformMatrixValueObject.Collection(getElements("TransformMatrix"), this);
    }

    public Collection<CreepDefinition> getCreepDefinitionElements() {
        return new CreepDefinitionValueObject.Collection(getElements("CreepDefinition"), this);
    }

    public Collection<CollateDefinition> getCollateDefinitionElements() {
        return new CollateDefinitionValueObject.Collection(getElements("CollateDefinition"), this);
    }

    /**
     * Return all the ids of all Product elements
     */
    public Collection<Product> getProductElements() {
        return new ProductValueObject.Collection(getElements("Product"), this);
    }

    /**
     * Return all the ids of all ProductPart elements
     */
    public Collection<ProductPart> getProductPartElements() {
        return new ProductPartValueObject.Collection(getElements("ProductPart"), this);
    }

    /**
     * Return all the ids of all ProductUsage elements
     */
    public Collection<ProductUsage> getProductUsageElements() {
        return new ProductUsageValueObject.Collection(getElements("ProductUsage"), this);
    }

    /**
     * Adds an element to the data structure, an element with the same id must
     * be removed before, use only if absolutely needed, use importElement for
     * initializing
     * 
     * @param pId
     *            Id of entry to modify
     * @param pVo
     *            Vo to add
     */
    public void addElement(String pId, final ValueObject pVo) throws RuntimeException {
        checkSynchronizationWrite();
        String lType = pVo.getInfoElementType();
        // The type must be one of cElementTypes, or there is no table and lElementsOfType is null. Unlike
        // importElement, this does not record a create, fill iTypeCache or update the counts.
        Hashtable lElementsOfType = iElements.get(lType);
        if (lElementsOfType.containsKey(pId)) {
            throw new RuntimeException("element already exists");
        }

        // The element is stored and bound to this model before its references are registered.
        lElementsOfType.put(pId, pVo);

        // Make sure the element's link to this model
        pVo.setModel(this);

        // Make sure any references are in the model
        pVo.setReferences();
    }

    public int getPageCount() {
        checkSynchronization();
        return iPageCount.get();
    }

    public int getIncomingFileCount() {
        checkSynchronization();
        return iIncomingFileCount.get();
    }

    /**
     * Removes an element from the data structure
     */
    public void removeElement(String pId, String pType) {
        checkSynchronizationWrite();

        try {
            // References are unset while the element is still in the model. Its type is kept in
            // iRemoves because the iTypeCache entry goes away here.
            ValueObject lElement = getElement(pId, pType);
            lElement.unsetReferences();
            iElements.get(pType).remove(pId);
            iRemoves.put(pId, pType);
            iTypeCache.remove(pId);
            // Drops the status backlinks owned by this element so getStatusParent no longer finds
            // it.
            statusCache(lElement, false);
            iElementCount.get(pType).add(-1);
        } catch (FinderException lEx) {
            // An element that is not in the model only causes a log entry, and nothing is recorded
            // as removed.
            JM_Log.error(lEx.getMessage(), lEx);
        }
    }

    /**
     * Returns the element owning a status entry
     * 
     * @param pValue
     * @return the parent linked to this status entry
     */
    public ValueObject getStatusParent(CachedStatusValueObject pValue) {
        checkSynchronization();
        return iStatusCache.get(pValue.getId());
    }

    /**
     * Add an element to the model.
     * 
     * @param pNewVo
     *            Element to import
     */
    public ValueObject importElement(ValueObject pNewVo) {
        checkSynchronizationWrite();

        ValueObject lOldVo = null;
        try {
            lOldVo = getElement(pNewVo.getId(), pNewVo.getInfoElementType());

            // Specific behavior, update original page assignemnt parent when
            // pageassignment has another page
            if ((Object) lOldVo instanceof PageAssignmentValueObject) {
                PageAssignmentValueObject lOldPAVo = (PageAssignmentValueObject) (Object) lOldVo;
                PageAssignmentValueObject lNewPAvo = (PageAssignmentValueObject) (Object) pNewVo;
                // When a page assignment moves to another page, the page it left is marked updated
                // so its view is refreshed. Only the old page id is added here.
                if ((lOldPAVo.getThePageFk() != null) && (!lOldPAVo.getThePageFk().equals(lNewPAvo.getThePageFk()))) {
                    iUpdates.add(lOldPAVo.getThePageFk());
                }
            }

            // Status backlinks are removed using the old foreign keys before update() overwrites
            // them, and added again with the new ones further down. For example, an approval key
            // that changes from a to b removes a and registers b.
            statusCache(lOldVo, false);
            lOldVo.update(pNewVo);

            // Inform the world
            iUpdates.add(lOldVo.getId());

        } catch (FinderException lEx) {
            // Nope, couldn't find it, create a new element instead
            addElement(pNewVo.getId(), pNewVo);
            lOldVo = pNewVo;

            iCreates.add(lOldVo.getId());
            iTypeCache.put(lOldVo.getId(), lOldVo.getInfoElementType());
            iElementCount.get(lOldVo.getInfoElementType()).add(1);
        }

        // Runs for both paths, so the status backlinks always match the current foreign keys.
        statusCache(lOldVo, true);

        return lOldVo;
    }

    /**
     * Set any status cache information for this entry. A valid status actually
     * has an entry in the cache, if removed, it is not valid anymore, if
     * modified it actually has to change (like onObjectCreated etc.) basically,
     * only one of the properties is processed
     * 
     * @param pStatus
     *            The status element to remove/add
     * @param pAdded
     *            true if we have to add it, otherwise remove
     */
    public void processStatus(CachedStatusValueObject pStatus, boolean pAdded) {
        // The status id must already be registered by statusCache, which is why initJob handles
        // statuses in a second pass. With no parent, getStatusRoots returns an empty list and
        // nothing changes.
        ValueObject lEl = getStatusParent(pStatus);

        Collection lIds = getStatusRoots(lEl);

        // Check which type it is aprov. status or not
        boolean lApproval = iStatusCacheApproval.contains(pStatus.getId());

        // Loop through the list and add it to all the roots
        Iterator lIte = lIds.iterator();
        while (lIte.hasNext()) {
            String lId = (String) lIte.next();
            if (pAdded) {
                // The owning element is the key inside JM_MaxStatus, so each parent contributes at
                // most one status to each root.
                addMaxStatus(lId, lEl, pStatus.getStatus(), lApproval);
            } else {
                removeMaxStatus(lId, lEl, lApproval);
            }
        }
    }

    /**
     * Processes a product usage, does nothing in this class
     * 
     * @param pProductUsage
     *            The product usage to remove/add
     * @param pAdded
     *            true if we have to add it, otherwise remove
     */
    public void processProduct(ProductUsageValueObject pProductUsage, boolean pAdded) throws Exception {
    }

    /**
     * Returns the references if available, if non, empty collection string
     * ["*"]=*, ["Page"]=[(list of page-id's)]
     */
    public Collection getReferences(String pId, String pType) {
        checkSynchronization();

        LinkedList lOut = new LinkedList();
        // Returns a copy. An id or type with no references gives an empty list, never null.
        Hashtable lTab = (Hashtable) iRefs.get(pId);
        if (lTab == null) {
            return lOut;
        }
        HashSet lSet = (HashSet) lTab.get(pType);
        if (lSet == null) {
            return lOut;
        }
        lOut.addAll(lSet);
        return lOut;
    }

    /**
     * Set a direct element reference
     * 
     * @param pFrom
     *            Id of the element that has a reference to pTo
     * @param pType
     *            Type of the element to create a bond on
     * @param pTo
     *            Id destination of the reference
     */
    public void setReference(String pFrom, String pType, String pTo) {
        checkSynchronizationWrite();

        Hashtable lTable = (Hashtable) iRefs.get(pFrom);
        if (lTable == null) {
            lTable = new Hashtable();
            iRefs.put(pFrom, lTable);
        }
        HashSet lList = (HashSet) lTable.get(pType);
        if (lList == null) {
            lList = new HashSet();
            lTable.put(pType, lList);
        }
        lList.add(pTo);
    }

    /**
     * Remove a (possible) direct element reference
     * 
     * @param pFrom
     *            Id of the element that has a reference to pTo
     * @param pType
     *            Type of the element to create a bond on
     * @param pTo
     *            Id destination of the reference
     */
    public void unsetReference(String pFrom, String pType, String pTo) {
        checkSynchronizationWrite();

        // Requires an earlier setReference from pFrom, otherwise the lookup throws a
        // NullPointerException. Removing a target that is not in the set does nothing.
        HashSet lList = (HashSet) ((Hashtable) iRefs.get(pFrom)).get(pType);
        lList.remove(pTo);
    }

    /**
     * Do caching for statuscache check type seek for parent entry create a list
     * of object id's in status & store invalidated status id's
     */
    private void statusCache(ValueObject pElement, boolean pAdd) {
        checkSynchronizationWrite();

        // Get the status object
        String lStatusAp = null;
        String lStatus = null;
        // Only these four element types carry status keys. Other elements leave both keys null and
        // nothing changes.
        if (pElement instanceof PageSlotLayerValueObject) {
            lStatusAp = ((PageSlotLayerValueObject) pElement).getApprovalStatusFk();
            lStatus = ((PageSlotLayerValueObject) pElement).getTaskStatusFk();
        } else if (pElement instanceof PageValueObject) {
            lStatusAp = ((PageValueObject) pElement).getApprovalStatusFk();
            lStatus = ((PageValueObject) pElement).getTaskStatusFk();
        } else if (pElement instanceof ProofFileSetValueObject) {
            lStatusAp = ((ProofFileSetValueObject) pElement).getApprovalStatusFk();
            lStatus = ((ProofFileSetValueObject) pElement).getTaskStatusFk();
        } else if (pElement instanceof PlateValueObject) {
            lStatusAp = ((PlateValueObject) pElement).getApprovalStatusFk();
            lStatus = ((PlateValueObject) pElement).getTaskStatusFk();
        }

        // If looking for approvalstatus, it is nullable!

        // Add it to the list of statuses that are processed, and the value
        // object
        if (lStatusAp != null) {
            if (pAdd) {
                iStatusCache.put(lStatusAp, pElement);
                // Approval keys are also kept in iStatusCacheApproval. processStatus uses that set
                // to choose between the approval slot and the normal slot.
                iStatusCacheApproval.add(lStatusAp);
            } else {
                iStatusCache.remove(lStatusAp);
                iStatusCacheApproval.remove(lStatusAp);
            }
        }

        if (lStatus != null) {
            if (pAdd) {
                iStatusCache.put(lStatus, pElement);
            } else {
                iStatusCache.remove(lStatus);
            }
        }

    }

    /**
     * Convert a BG url to a filename
     */
    public static String urlToFileName(String pUrl) {
        try {
            // When the string cannot be parsed as a URL, it is returned unchanged.
            return (new BG_TURL(pUrl)).FileName();
        } catch (Exception e) {
        }
        return pUrl;
    }

    /**
     * Returns the PageSlotLayers that belong to a certain book
     */
    public PageSlotLayerValueObject.Collection getPageSlotLayerByBook(BookValueObject pBook) {
        checkSynchronization();
        // A set, so a layer reached through more than one slot is listed once.
        HashSet lIds = new HashSet();
        Collection lRes = pBook.getTheReaderSpread();
        Iterator lIte = lRes.iterator();
        while (lIte.hasNext()) {
            ReaderSpreadValueObject lSpread = (ReaderSpreadValueObject) lIte.next();

            Iterator lIte2 = ((Collection) lSpread.getThePageSlot_()).iterator();
            while (lIte2.hasNext()) {
                PageSlotValueObject lSlot = (PageSlotValueObject) lIte2.next();
                lIds.addAll(lSlot.getThePageSlotLayer_().getId());
            }
        }
        return new PageSlotLayerValueObject.Collection(lIds, this);
    }

    /**
     * Returns amount of (ordered) plates
     */
    public int getNrPlatesOrdered() {
        Collection lRes = getPlateElements();
        Iterator lIte = lRes.iterator();
        int lRet = 0;
        while (lIte.hasNext()) {
            Plate lPlate = (Plate) lIte.next();
            // A plate counts as ordered when it has at least one planned copy.
            if (lPlate.getNrPlannedCopies() > 0) {
                lRet++;
            }
        }
        return lRet;
    }

    /**
     * Returns amount of approved plates
     */
    public int getNrPlatesApproved() {
        Collection lRes = getPlateElements();
        Iterator lIte = lRes.iterator();
        int lRet = 0;
        while (lIte.hasNext()) {
            Plate lPlate = (Plate) lIte.next();
            CachedStatus lStatus = lPlate.getApprovalStatus();
            // Plates with no approval status, or an invalid one, never count. Only the status
            // values 21 and 25 count.
            if ((lStatus != null) && lStatus.getValid()
                    && ((lStatus.getStatus() == FastTrackConstants.STATUS_PLATE_APPROVAL_OK) || (lStatus.getStatus() == FastTrackConstants.STATUS_PLATE_APPROVAL_WARNING))) {
                lRet++;
            }
        }
        return lRet;
    }

    /**
     * Returns amount of rejected plates
     */
    public int getNrPlatesRejected() {
        Collection lRes = getPlateElements();
        Iterator lIte = lRes.iterator();
        int lRet = 0;
        while (lIte.hasNext()) {
            Plate lPlate = (Plate) lIte.next();
            CachedStatus lStatus = lPlate.getApprovalStatus();
            // Only the status value 34 counts, and only on a valid status.
            if ((lStatus != null) && lStatus.getValid() && (lStatus.getStatus() == FastTrackConstants.STATUS_PLATE_APPROVAL_ERROR)) {
                lRet++;
            }
        }
        return lRet;
    }

    /**
     * Returns true if any separations are not visible
     */
    public boolean isAnySeparationHidden() {
        Iterator lIte = getSeparationElements().iterator();
        while (lIte.hasNext()) {
            Separation lSep = (Separation) lIte.next();
            if (!lSep.getVisible()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if any plates are not visible
     */
    public boolean isAnyPlateHidden() {
        Iterator lIte = getPlateElements().iterator();
        while (lIte.hasNext()) {
            Plate lPlate = (Plate) lIte.next();
            // The first hidden plate ends the scan.
            if (!isPlateVisible(lPlate)) {
                return true;
            }
        }
        return false;
    }

    public Collection filter(Collection pCollection, ValueObject.Matcher pMatcher) {
        // Keeps the iteration order of the input and returns a new list.
        LinkedList pMatched = new LinkedList();
        Iterator lIte = pCollection.iterator();
        while (lIte.hasNext()) {
            ValueObject lVo = (ValueObject) lIte.next();
            if (pMatcher.match(lVo)) {
                pMatched.add(lVo);
            }
        }
        return pMatched;
    }

    private class CommentComparator implements Comparator {
        public int compare(Object pObj1, Object pObj2) {
            TaskComment lC1 = (TaskComment) pObj1;
            TaskComment lC2 = (TaskComment) pObj2;

            // Sorts by time stamp. A null time stamp causes a NullPointerException.
            return lC1.getTimeStamp().compareTo(lC2.getTimeStamp());
        }
    }

    /**
     * If two collections have same elements (having hashcode-identical)
     */
    public boolean intersect(Collection pA, HashSet pB) {
        // Returns early when either side is empty. Otherwise membership is tested through the
        // HashSet, so equals and hashCode decide the match.
        if (pA.isEmpty() || pB.isEmpty()) {
            return false;
        }

        Iterator lIte = pA.iterator();
        while (lIte.hasNext()) {
            Object lElement = lIte.next();
            if (pB.contains(lElement)) {
                return true;
            }
        }
        return false;
    }

    public Collection findJobParameterByJidName(final String pJobId, final String pName) {
        Collection lRespect = getJobParameterElements();
        return filter(lRespect, new ValueObject.Matcher() {
            public boolean match(Object pCandidate) {
                JobParameterValueObject lJp = (JobParameterValueObject) pCandidate;

                if (!FastTrackToolBox.sameObject(lJp.getJid(), pJobId)) {
                    return false;
                }

                if (!lJp.getName().equals(pName)) {
                    return false;
                }

                return true;
            }
        });
    }

    public Collection findSeparationByPageSlotLayerId(String pPageSlotLayerId) throws FinderException {
        final PageSlotLayerValueObject pPageSlotLayer = (PageSlotLayerValueObject) getPageSlotLayerElement(
                pPageSlotLayerId);
        // These are the sheet slots that hold this layer's page slot.
        final HashSet<String> lList = new HashSet<>(pPageSlotLayer.getThePageSlot_().getTheSheetSlot_().getId());
        Collection lRespect = pPageSlotLayer.getTheImpositionLayer_().getTheSeparation_();
        return filter(lRespect, new ValueObject.Matcher() {
            public boolean match(Object pContext) {
                SeparationValueObject lSep = (SeparationValueObject) pContext;

                // Needed sheetslots are available?
                if (!intersect(lSep.getTheSheetSide_().getTheSheetSlot_().getId(), lList)) {
                    return false;
                }

                return true;
            }
        });
    }

    public Collection findPageSlotLayerBySeparationId(String pSeparationId) throws FinderException {
        final SeparationValueObject pSeparation = (SeparationValueObject) getSeparationElement(pSeparationId);
        final HashSet lList = new HashSet(pSeparation.getTheSheetSide_().getTheSheetSlot_().getId());
        Collection lRespect = pSeparation.getTheImpositionLayer_().getThePageSlotLayer_();
        return filter(lRespect, new ValueObject.Matcher() {
            public boolean match(Object pCand) {
                PageSlotLayerValueObject lCand = (PageSlotLayerValueObject) pCand;

                if (!intersect(lCand.getThePageSlot_().getTheSheetSlot_().getId(), lList)) {
                    return false;
                }

                return true;
            }
        });
    }

    public Collection findPageSlotLayerBySheetSideIdImpositionLayerId(final String pSheetSideId,
            final String pImpositionLayerId) throws FinderException {
        Collection lRespect = getPageSlotLayerElements();
        return filter(lRespect, new ValueObject.Matcher() {
            // Built once when the matcher is created, so an unknown sheet side fails before any
            // layer is checked.
            HashSet lList = new HashSet(((SheetSideValueObject) getSheetSideElement(pSheetSideId))
                    .getTheSheetSlot_().getId());

            public boolean match(Object pVoX) {
                PageSlotLayerValueObject pVo = (PageSlotLayerValueObject) pVoX;

                if (!pVo.getTheImpositionLayer().getId().equals(pImpositionLayerId)) {
                    return false;
                }

                if (!intersect(pVo.getThePageSlot_().getTheSheetSlot_().getId(), lList)) {
                    return false;
                }

                return true;
            }
        });
    }

    public PageSlotLayer findPageSlotLayerByPageSlotIdImpositionLayerId(String pPageSlotId,
            final String pImpositionLayerId) {
        PageSlot lPageSlot = getPageSlotElementEx(pPageSlotId);
        Collection lRespect = lPageSlot.getThePageSlotLayer();
        Collection lPageSlotLayers = filter(lRespect, new ValueObject.Matcher() {
            public boolean match(Object pVoX) {
                PageSlotLayerValueObject pVo = (PageSlotLayerValueObject) pVoX;

                if (!pVo.getTheImpositionLayer().getId().equals(pImpositionLayerId)) {
                    return false;
                }

                return true;
            }
        });

        // Exactly one layer must match. Zero or several matches throw a runtime exception wrapping
        // a FinderException.
        if (lPageSlotLayers.size() != 1) {
            throw new FastTrackRuntimeException(new FinderException());
        }

        return (PageSlotLayer) lPageSlotLayers.iterator().next();
    }

    public Collection findFileProxyByJidUrl(String pJobId, final String pUrl) {
        Collection lRespect = getFileProxyElements();
        return filter(lRespect, new ValueObject.Matcher() {
            public boolean match(Object pVoX) {
                FileProxy pVo = (FileProxy) pVoX;

                if (!pVo.getUrl().equals(pUrl)) {
                    return false;
                }

                return true;
            }
        });
    }

    public Collection findPlateBarCodeByJidPlateIdTaskId(final String pJobId, final String pPlateId,
            final String pTaskId) {
        Collection lRespect = getPlateBarCodeElements();
        return filter(lRespect, new ValueObject.Matcher() {
            public boolean match(Object pVoX) {
                PlateBarCode pVo = (PlateBarCode) pVoX;

                // Plate bar codes with any of these fields null never match, instead of throwing.
                if ((pVo.getJid() == null) || (pVo.getPlateId() == null) || (pVo.getTaskId() == null)) {
                    return false;
                }

                if (pVo.getJid().equals(pJobId) && pVo.getPlateId().equals(pPlateId)
                        && pVo.getTaskId().equals(pTaskId)) {
                    return true;
                }

                return false;
            }
        });
    }

    public Collection findLastCommentTask(String pTaskId) throws FinderException {
        LinkedList lRet = new LinkedList();
        TaskHistory pTask = getTaskHistoryElement(pTaskId);
        // Collections.max throws NoSuchElementException when the task has no comments. With equal
        // time stamps, any one of the latest comments may be returned.
        TaskComment lMax = (TaskComment) Collections.max(pTask.getTheTaskComment(), new CommentComparator());
        lRet.add(lMax);
        return lRet;
    }

    public Collection findLastCommentElement(String pElementId) throws FinderException {
        LinkedList lRet = new LinkedList();
        HistoryElement pHis = getHistoryElementElement(pElementId);
        TaskComment lMax = (TaskComment) Collections.max(pHis.getTheTaskComment(), new CommentComparator());
        lRet.add(lMax);
        return lRet;
    }

    public Collection findHistoryElementByElementIdTaskName(final String pElementId, final String pTaskName) {
        Collection lRespect = getHistoryElementElements();
        return filter(lRespect, new ValueObject.Matcher() {
            public boolean match(Object pVoX) {
                HistoryElement pVo = (HistoryElement) pVoX;

                if (!pVo.getElementId().equals(pElementId)) {
                    return false;
                }

                if (!pVo.getTheTaskHistory().getTaskName().equals(pTaskName)) {
                    return false;
                }

                return true;
            }
        });
    }

    public Collection findRippedPlateByJidPid(String pJobId, final String pPid) {
        Collection lRespect = getRippedPlateElements();
        return filter(lRespect, new ValueObject.Matcher() {
            public boolean match(Object pVoX) {
                RippedPlate pVo = (RippedPlate) pVoX;

                if (!pVo.getJid().equals(pJobId)) {
                    return false;
                }

                if (!pVo.getPid().equals(pPid)) {
                    return false;
                }

                return true;
            }
        });
    }

    public Collection findRippedPlateByJidPidTaskId(String pJobId, final String pPid, final String pTaskId) {
        Collection lRespect = getRippedPlateElements();
        return filter(lRespect, new ValueObject.Matcher() {
            public boolean match(Object pVoX) {
                RippedPlate pVo = (RippedPlate) pVoX;

                if (!pVo.getJid().equals(pJobId)) {
                    return false;
                }

                if (!pVo.getPid().equals(pPid)) {
                    return false;
                }

                if (!pVo.getTaskId().equals(pTaskId)) {
                    return false;
                }

                return true;
            }
        });
    }

    public Collection findPlateByJidPid(String pJobId, final String pPid) {
        Collection lRespect = getPlateElements();
        return filter(lRespect, new ValueObject.Matcher() {
            public boolean match(Object pVoX) {
                Plate pVo = (Plate) pVoX;

                if (!pVo.getJid().equals(pJobId)) {
                    return false;
                }

                if (!pVo.getPid().equals(pPid)) {
                    return false;
                }

                return true;
            }
        });
    }

    public Collection findImpositionByImpositionName(String pJobId, final String pImpositionName) {
        Collection lRespect = getImpositionElements();
        return filter(lRespect, new ValueObject.Matcher() {
            public boolean match(Object pVoX) {
                Imposition pVo = (Imposition) pVoX;

                if (!pVo.getJid().equals(pJobId)) {
                    return false;
                }

                if (!pVo.getImpositionName().equals(pImpositionName)) {
                    return false;
                }

                return true;
            }
        });
    }

    public Collection findPageSlotByJidBookId(String pJobId, String pBookId) throws FinderException {
        Vector lVec = new Vector();
        Collection lRS = getBookElement(pBookId).getTheReaderSpread();

        Iterator lIte = lRS.iterator();
        while (lIte.hasNext()) {
            ReaderSpread lRSX = (ReaderSpread) lIte.next();
            lVec.addAll(lRSX.getThePageSlot());
        }

        java.util.Collections.sort(lVec, new Comparator() {
            public int compare(Object pVOX, Object pVOY) {
                PageSlot lVOX = (PageSlot) pVOX;
                PageSlot lVOY = (PageSlot) pVOY;

                // Subtraction comparator. Page indexes 3 and 7 give -4, so 3 sorts first. This
                // only stays correct while the difference fits in an int.
                return lVOX.getPageIndex() - lVOY.getPageIndex();
            }
        });

        return lVec;
    }

    public Collection findPageSlotByJidBookIdNoSort(String pJobId, String pBookId) throws FinderException {
        Vector lVec = new Vector();
        Collection lRS = getBookElement(pBookId).getTheReaderSpread();

        Iterator lIte = lRS.iterator();
        while (lIte.hasNext()) {
            ReaderSpread lRSX = (ReaderSpread) lIte.next();
            // Pages are listed per reader spread in the order the book returns them, with no
            // sorting.
            lVec.addAll(lRSX.getThePageSlot());
        }

        return lVec;
    }

    public Collection findFlatBySeparation(String pJobId, String pBookId) throws FinderException {
        Vector lVec = new Vector();
        Collection lRS = getBookElement(pBookId).getTheReaderSpread();

        Iterator lIte = lRS.iterator();
        while (lIte.hasNext()) {
            ReaderSpread lRSX = (ReaderSpread) lIte.next();
            lVec.addAll(lRSX.getThePageSlot());
        }

        return lVec;
    }

    public boolean isPlateVisible(Plate pPlate) {
        try {
            // A plate is visible when any of these holds. If a check throws, the error is logged
            // and the plate is treated as hidden.
            return ((pPlate.getNrPlannedCopies() > 0) || (pPlate.getPlannedBy() != null)
                    || !PlateLib.isPlateCompleteAndNormalized(this, pPlate)
                    || PlateLib.isPlateDelivered(this, pPlate));
        } catch (Exception e) {
            JM_Log.error(e.getMessage(), e);
        }
        return false;
    }

    /**
     * Re-imports any elements that were marked as cleanable
     */
    public void cleanUp() {
        Iterator lIte = iClean.keySet().iterator();
        while (lIte.hasNext()) {
            // importElement needs the write lock, so the caller must hold it. The table is emptied
            // only after every entry has been imported.
            importElement((ValueObject) iClean.get(lIte.next()));
        }
        iClean.clear();
    }

    public CFS_TProxy getCfsProxy() {
        return Finder.getConfigServer();
    }

    public CMS_TProxy getCmsProxy() {
        return Finder.getCMSServer();
    }

    public J_TProxy getJobServerProxy() {
        return Finder.getJobServer();
    }

    /**
     * Return the specific type of this element ID
     */
    public String getElementType(String pId) {
        // Returns null for ids that were never imported or were already removed.
        return iTypeCache.get(pId);
    }

    /**
     * Adds a status element to the end statuses.
     * 
     * @param pElement
     *            Element to add
     * @param pListener
     *            Listener that added this status
     * @param pStatus
     *            Status of this element
     * @param pIsApproval
     *            True if it is an approvalstatus, otherwise an ordinary one
     */
    public void addMaxStatus(Object pElement, Object pListener, int pStatus, boolean pIsApproval) {
        JM_MaxStatus[] lStatus = iMaxStatus.get(pElement);
        if (lStatus == null) {
            // Created when first needed. Slot 0 holds normal statuses, and slot 1 holds approval
            // statuses with the summary weight.
            lStatus = new JM_MaxStatus[2];
            lStatus[0] = new JM_MaxStatus(null);
            lStatus[1] = new JM_MaxStatus(FastTrackConstants.STATUS_SUMMARY_WEIGHT);
            iMaxStatus.put(pElement, lStatus);
        }
        lStatus[pIsApproval ? 1 : 0].addElement(pListener, pStatus);
    }

    /**
     * Removes an element to the end statuses.
     * 
     * @param pElement
     *            Element to remove
     * @param pListener
     *            Listener that added this status
     * @param pIsApproval
     *            Type of status to remove
     */
    public void removeMaxStatus(Object pElement, Object pListener, boolean pIsApproval) {
        JM_MaxStatus[] lStatus = iMaxStatus.get(pElement);
        if (lStatus != null) {
            lStatus[pIsApproval ? 1 : 0].removeElement(pListener);
        }
    }

    /**
     * Returns the maximum status for this element
     * 
     * @param pElement
     *            Element to get status from
     */
    public MultipleStatus getMaxStatus(Object pElement) {
        // TODO: Maybe it might be an idea to force a lock when processing
        // this
        JM_MaxStatus[] lStatus = iMaxStatus.get(pElement);
        if (lStatus == null) {
            // An element that never received a status gives NO_STATUS.
            return (MultipleStatus) Status.NO_STATUS;
        }
        return new MultipleStatus(lStatus[0].get(), lStatus[1].get());
    }

    /**
     * Tries to find the parent entries needed & creates a collection for all
     * statuses needed.
     * 
     * @param pElement
     *            Element that tracks a status
     * @return Elements to act on
     */
    public Collection getStatusRoots(ValueObject pElement) {
        LinkedList lIds = new LinkedList();
        // Roots are defined as the elements that can possibly hold the
        // end-status, this list should be kept as short as possible

        if (pElement instanceof PageSlotLayerValueObject) {
            // Roots are where end statuses collect. A page slot layer feeds its book and its
            // imposition layer, a page feeds its layer, and a proof file set feeds its proof set.
            // Plates carry status keys but have no roots here, so they add nothing to any maximum
            // status.
            PageSlotLayerValueObject lPS2 = (PageSlotLayerValueObject) pElement;
            lIds.add(lPS2.getThePageSlot().getTheReaderSpread().getTheBook().getId());
            lIds.add(lPS2.getTheImpositionLayer().getId());
        } else if (pElement instanceof PageValueObject) {
            lIds.add(((PageValueObject) pElement).getTheLayer().getId());
        } else if (pElement instanceof ProofFileSetValueObject) {
            lIds.add(((ProofFileSetValueObject) pElement).getTheProofSet().getId());
        }
        return lIds;
    }

    /**
     * Adds an element to the closure determined by the supertype (and id)
     * 
     * @param pElement
     *            Element to keep track off
     * @return true if it was able to add it
     */
    private boolean addToClosureSingle(ValueObject pElement) {
        if (pElement == null) {
            return false;
        }
        // Stops when the element is already in the closure, which ends the recursion even when
        // relations lead back to elements visited before.
        if (!putHashSet(iClosure, pElement.getInfoElementType(), pElement.getId())) {
            return false;
        }
        putHashSet(iClosure, "*", pElement.getId());
        return true;
    }

    /**
     * Add elements to the closure, this is :<br>
     * * Element itself (use importElement to do this) * Elements that can
     * possibly update elements above in the hierarchical model * Other
     * sideffects, changing the content, creation in here while executing
     * 
     * @param pStack
     *            ValueObject.Collection to keep track off
     */
    public void addToClosure(ValueObject.Collection pStack) {
        Iterator lIte = pStack.iterator();
        while (lIte.hasNext()) {
            ValueObject lElement = (ValueObject) lIte.next();
            addToClosure(lElement);
        }
    }

    /**
     * Adds an element and the elements related to it to the closure
     * 
     * @param pElement
     *            Element to keep track off
     */
    public void addToClosure(ValueObject pElement) {
        if (!addToClosureSingle(pElement)) {
            return;
        }

        if ((Object) pElement instanceof PageAssignmentValueObject) {
            PageAssignmentValueObject lPage = (PageAssignmentValueObject) (Object) pElement;
            addToClosure(lPage.getThePage_());
            addToClosure(lPage.getThePageSlotLayer_());
        } else if ((Object) pElement instanceof CachedStatusValueObject) {
            // A status whose parent is unknown yields null, which addToClosureSingle ignores.
            addToClosure(getStatusParent((CachedStatusValueObject) (Object) pElement));
        } else if (pElement instanceof PlateValueObject) {
            PlateValueObject lPlate = (PlateValueObject) pElement;
            // The related plates are added only by themselves, without following their own
            // relations.
            addToClosureSingle(lPlate.getRealizedBy_());
            addToClosureSingle(lPlate.getPlannedBy_());
        } else if (pElement instanceof SeparationValueObject) {
            SeparationValueObject lSep = (SeparationValueObject) pElement;
            addToClosureSingle(lSep.getReplacedBy_());
        } else if (pElement instanceof PageSlotLayerValueObject) {
            PageSlotValueObject lPS = ((PageSlotLayerValueObject) pElement).getThePageSlot_();

            addToClosure(lPS.getTheReaderSpread_().getTheBook_());
            addToClosure(((PageSlotLayerValueObject) pElement).getTheImpositionLayer_());
        } else if (pElement instanceof PageValueObject) {
            addToClosure(((PageValueObject) pElement).getTheLayer_());
        } else if (pElement instanceof LayerValueObject) {
            addToClosure(((LayerValueObject) pElement).getTheIncomingFile_());
        } else if ((Object) pElement instanceof PageSlotValueObject) {
            PageSlotValueObject lPS = (PageSlotValueObject) (Object) pElement;
            addToClosure(lPS.getThePageSlotLayer_());
        }
    }

    /**
     * Verifies if an element is in the current model
     * 
     * @param pElement
     *            Element to check
     * @return true if belongs to model
     */
    public boolean isElementInModel(ValueObject pElement) {
        // Membership is by identity of the model object.
        return (JM_Client) pElement.getModel() == this;
    }

    /**
     * Checks if the element is part of this data structure
     */
    public void checkElementWithException(ValueObject pElement, boolean pSync) throws Exception {
        if (!isElementInModel(pElement)) {
            throw new Exception("Element " + pElement + " not bound to " + this + " (model mismatch)");
        }

        try {
            if (pSync) {
                // When pSync is true this takes its own read lock. checkElementsWithException
                // passes false because its caller must already hold a lock.
                lockRead();
            }
            if (!pElement.isBound()) {
                throw new Exception("Element " + pElement + " not bound to " + this + " (not bound)");
            }
        } finally {
            if (pSync) {
                unlockRead();
            }
        }
    }

    /**
     * Checks if the elements are part of this data structure
     */
    public void checkElementsWithException(ValueObject.Collection[] pElements) throws Exception {
        checkSynchronization();

        if (pElements == null) {
            return;
        }
        for (int lPos = 0; lPos < pElements.length; lPos++) {
            Iterator lIte2 = pElements[lPos].iterator();
            while (lIte2.hasNext()) {
                ValueObject lElement = (ValueObject) lIte2.next();
                checkElementWithException(lElement, false);
            }
        }
    }

    /**
     * Create a new empty collection of a specified type
     * 
     * @param pType
     *            Type of collection (example: Layer)
     * @param pDest
     *            Collection to copy data into (null to instantiate a new one)
     */
    public ValueObject.Collection createEmptyCollection(String pType, Collection pDest) {
        return createCollection(null, pType, pDest);
    }

    /**
     * Create a new collection of a specified type, using a specified source
     * 
     * @param pSource
     *            Source collection (can be null)
     * @param pType
     *            Type of collection (example: Layer)
     * @param pDest
     *            Collection to copy data into (null to instantiate a new one),
     *            can be the same as pSource
     */
    public ValueObject.Collection createCollection(Collection pSource, String pType, Collection pDest) {
        try {
            // The class name is built from the type. "Layer", for example, gives
            // LayerValueObject$Collection in the entity package, whose static create(source, dest,
            // context) is called. An unknown type or a failure inside create reaches the caller
            // wrapped in a RuntimeException.
            return (ValueObject.Collection) Class.forName("com.dorviza.print.fasttrack.server.entity." + pType + "ValueObject$Collection")
                    .getMethod("create", Collection.class, Collection.class, FastTrackContext.class)
                    .invoke(null, pSource, pDest, this);
        } catch (Exception e) {
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new RuntimeException(e);
        }
    }

    public boolean getValid(CachedStatus pStatus) {
        // Any non-null status counts as valid here.
        return pStatus != null;
    }

    public PlateSet getPlateSet() {
        return null;
    }

    public void setPlateSet(PlateSet pPlateSet) {
    }

    /**
     * Not synchronized. Counts change only through importElement and removeElement, which check
     * for the write lock.
     */
    private static class MutableInteger {
        private int iValue;

        public MutableInteger(int pValue) {
            iValue = pValue;
        }

        public int get() {
            return iValue;
        }

        public void add(int pValue) {
            iValue += pValue;
        }
    }

}
