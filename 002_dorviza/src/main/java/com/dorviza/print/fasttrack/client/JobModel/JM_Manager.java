/*
 * Keeps the client-side registry of job models shared by UI frames, loads each model on a
 * background thread and keeps it current from JMS topic messages. Frames register through addFrame
 * and pick a job through setJob; each loaded model is reference counted by the frames that show
 * it, and removeJob releases it when the count reaches zero. One lazily started topic connection
 * and initial context serve every model, and MessageHandler routes incoming messages to
 * handleUpdateMessage or handleSdbMessage, which import changes under the model's locks and wake
 * threads blocked in waitSync. Remote service stubs are created on first use under one lock and
 * are all dropped when the server stops.
 */
package com.dorviza.print.fasttrack.client.JobModel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.ui.pilot2.PL_IFrameContext;
import com.barco.bg.core.server.ui.pilot2.PL_TFrame;
import com.dorviza.print.fasttrack.client.task.ExceptionHandler;
import com.dorviza.print.fasttrack.client.task.FastTrackServerListener;
import com.dorviza.print.fasttrack.client.task.FastTrackServerNotifier;
import com.dorviza.print.fasttrack.client.task.TaskLauncherClient;
import com.dorviza.print.fasttrack.server.entity.CachedStatusValueObject;
import com.dorviza.print.fasttrack.server.entity.FileProxy;
import com.dorviza.print.fasttrack.server.entity.ProductUsageValueObject;
import com.dorviza.print.fasttrack.server.entity.ValueObject;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.SdbMessage;
import com.dorviza.print.fasttrack.server.interfaces.UpdateMessage;
import com.dorviza.print.fasttrack.server.session.io.ImportJDFImpositionService;
import com.dorviza.print.fasttrack.server.session.io.ImportJDFImpositionServiceUtil;
import com.dorviza.print.fasttrack.server.session.task.TaskLauncherService;
import com.dorviza.print.fasttrack.server.session.task.TaskLauncherServiceUtil;
import com.dorviza.print.fasttrack.server.session.task.TaskRetrieverService;
import com.dorviza.print.fasttrack.server.session.task.TaskRetrieverServiceUtil;
import com.dorviza.print.fasttrack.server.session.task.controller.AutoImposeControllerService;
import com.dorviza.print.fasttrack.server.session.task.controller.AutoImposeControllerServiceUtil;
import com.dorviza.print.fasttrack.server.session.warehouse.EntityConvertorService;
import com.dorviza.print.fasttrack.server.session.warehouse.EntityConvertorServiceUtil;
import com.dorviza.print.fasttrack.server.session.warehouse.FileManagerService;
import com.dorviza.print.fasttrack.server.session.warehouse.FileManagerServiceUtil;
import com.dorviza.print.fasttrack.server.session.warehouse.JobParameterManagerService;
import com.dorviza.print.fasttrack.server.session.warehouse.JobParameterManagerServiceUtil;
import com.dorviza.print.fasttrack.server.session.warehouse.PageAssignerService;
import com.dorviza.print.fasttrack.server.session.warehouse.PageAssignerServiceUtil;
import com.dorviza.print.fasttrack.server.session.warehouse.PageManagerService;
import com.dorviza.print.fasttrack.server.session.warehouse.PageManagerServiceUtil;
import com.dorviza.print.fasttrack.server.session.warehouse.PagelistManagerService;
import com.dorviza.print.fasttrack.server.session.warehouse.PagelistManagerServiceUtil;
import com.dorviza.print.fasttrack.server.session.warehouse.PlateManagerService;
import com.dorviza.print.fasttrack.server.session.warehouse.PlateManagerServiceUtil;
import com.dorviza.print.fasttrack.server.session.warehouse.PlateMappingManagerService;
import com.dorviza.print.fasttrack.server.session.warehouse.PlateMappingManagerServiceUtil;
import com.dorviza.print.fasttrack.server.session.warehouse.ProductManagerService;
import com.dorviza.print.fasttrack.server.session.warehouse.ProductManagerServiceUtil;
import com.dorviza.print.fasttrack.server.session.warehouse.ProofManagerService;
import com.dorviza.print.fasttrack.server.session.warehouse.ProofManagerServiceUtil;
import com.dorviza.print.fasttrack.server.session.warehouse.SerializationToolBoxService;
import com.dorviza.print.fasttrack.server.session.warehouse.SerializationToolBoxServiceUtil;
import com.dorviza.print.fasttrack.server.session.warehouse.ThumbnailProxyService;
import com.dorviza.print.fasttrack.server.session.warehouse.ThumbnailProxyServiceUtil;
import com.dorviza.print.fasttrack.server.session.warehouse.UseCaseManagerService;
import com.dorviza.print.fasttrack.server.session.warehouse.UseCaseManagerServiceUtil;

import java.io.Serializable;
import java.rmi.dgc.VMID;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Vector;

import javax.ejb.FinderException;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.naming.CommunicationException;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.swing.JFrame;

/** A Singleton class to hold and manage all Job Models registered through
 *  control registration and communicate with the server
 *
 */
public class JM_Manager implements FastTrackServerListener
{
    /**
     * Upper bound in milliseconds for one waitSync call: 30000 ms, so a caller blocks at most 30
     * seconds when no checkpoint arrives.
     */
    public static final int      sSyncTimeout        = 30000;

    /**
     * Volatile is what makes the double-checked test in getInstance correct: a thread that reads a
     * non-null value also sees the constructed object.
     */
    private static volatile JM_Manager sInstance     = null;

    /**
     * One monitor object per job id, created by getMessagingLock and never removed. The loader
     * thread in setJob and handleUpdateMessage both synchronize on it, which keeps update handling
     * for a job behind that job's initialization.
     */
    private static Hashtable<String, Object> sMessagingLocks = new Hashtable<String, Object>();

    /**
     * JNDI name that startConnection looks up to get the TopicConnectionFactory.
     */
    private static final String  sConnectionFactory  = "XAConnectionFactory";

    // data members for the TopicSubscriber/TopicSession
    private InitialContext       iInitContext        = null;
    /**
     * Shared by every job model; null before startConnection succeeds and again after
     * closeTopicConnection.
     */
    private TopicConnection      iTopicConnection    = null;
    /**
     * One TaskLauncherClient per frame, created on demand by getTaskLauncherClient and also
     * registered as a job listener; removeFrame unregisters and drops it.
     */
    private Hashtable<PL_TFrame, TaskLauncherClient> iTaskLauncherClients = new Hashtable<PL_TFrame, TaskLauncherClient>();

    /**
     * A single listener instance that setJob attaches to every loaded job model, created on first
     * use by getUpdateMsgListener.
     */
    private MessageHandler       iUpdateMsgListener  = null;

    // service references
    private EntityConvertorService iEntityConvertor         = null;
    private TaskRetrieverService iTaskRetriever             = null;
    private PlateManagerService  iPlateManager              = null;
    private FileManagerService   iFileManager               = null;
    private PagelistManagerService iPagelistManager         = null;
    private ProofManagerService  iProofManager              = null;
    private PageManagerService   iPageManager               = null;
    private ProductManagerService iProductManager           = null;
    private PageAssignerService  iPageAssigner              = null;
    private TaskLauncherService  iTaskLauncher              = null;
    private UseCaseManagerService iUseCaseManager           = null;
    private PlateMappingManagerService iPlateMappingManager = null;
    private JobParameterManagerService iJobParemeterManager = null;
    private AutoImposeControllerService iAutoImposeController = null;
    private ThumbnailProxyService iThumbnailProxyService    = null;
    private ImportJDFImpositionService iImportJDFImposition = null;
    private SerializationToolBoxService iToolBox            = null;
    /**
     * Every service getter holds this lock while it checks and creates its stub, and flushServices
     * holds it while it clears them, so a stub is never half created while it is being reset.
     */
    private Object               iServiceLock               = new Object();

    /**
     * Written by setServerStarted; isServerStarted also requires TaskLauncherClient.isServicing()
     * to be true.
     */
    private boolean              iServerStarted             = false;

    /**
     * Fully loaded models keyed by job id. An entry appears only after a background load in setJob
     * succeeds, and removeJob deletes it when the model's counter drops to zero.
     */
    private Hashtable<String, JM_ClientMaster> iJobModels   = new Hashtable<String, JM_ClientMaster>();
    /**
     * Per-frame state: its context, the job it currently shows and how many addFrame calls are
     * still unmatched.
     */
    private Hashtable<PL_TFrame, JobFrame> iFrames          = new Hashtable<PL_TFrame, JobFrame>();
    /**
     * Frames waiting for a model that is still loading, each mapped to the job id it asked for.
     * The map is also the monitor for the hand-off between setJob and the loader thread.
     */
    private Hashtable<PL_TFrame, String> iWaitingFrames     = new Hashtable<PL_TFrame, String>();
    /**
     * Receives events through fireJobChanged; every access synchronizes on the list itself.
     */
    private LinkedList<JM_JobListener> iJobListeners        = new LinkedList<JM_JobListener>();
    /**
     * Elements in creation per job id. They are kept whether or not the job is loaded, and setJob
     * passes this map to initJob so a model loaded later starts with the pending entries.
     */
    private Hashtable<String, Collection<JM_ElementInCreation>> iFeedback = 
                                                                  new Hashtable<String, Collection<JM_ElementInCreation>>();
    /**
     * Pending sync tokens. Key and value are the same VMID, so handleUpdateMessage can look up a
     * checkpoint and get back the exact object that waitSync waits on.
     */
    private Hashtable<VMID, VMID> iSyncWait                 = new Hashtable<VMID, VMID>();
    
    /**
     * Lazily creates the shared instance with double-checked locking on the class monitor. Because
     * the constructor is public, other instances can still be made, and each of them registers
     * itself with FastTrackServerNotifier.
     */
    public static JM_Manager getInstance()
    {
        if (sInstance == null)
        {
            synchronized(JM_Manager.class)
            {
                if (sInstance == null)
                {
                    sInstance = new JM_Manager();
                }    
            }
        }
        return sInstance;
    }
    
    /**
     * Check if the "flfasttrackcp" license is active
     * 
     * @return checking result
     */
    static public boolean isLicenseCP()
    {
        // A failure to reach the logon server or to query the license is logged, and the method
        // returns false instead of throwing.
        try {
            return Finder.getLogonServer().FlexInfo("flfasttrackcp");
        }
        catch (Exception e) {
            JM_Log.error(e.getMessage(), e);
        }
        return false;
    }

    /**
     * Check if the "flfasttrackpack" license is active
     * 
     * @return checking result
     */
    static public boolean isLicensePack()
    {
        // Same contract as isLicenseCP: any exception is logged and turned into false.
        try {
            return Finder.getLogonServer().FlexInfo("flfasttrackpack");
        }
        catch (Exception e) {
            JM_Log.error(e.getMessage(), e);
        }
        return false;
    }

    /** Create a JM_Manager, for singleton pattern
     * 
     */
    public JM_Manager()
    {
        // Registration makes serverStarted and serverStopped below run on server state changes,
        // which keep the started flag, the JMS connection and the service stubs in step.
        FastTrackServerNotifier.getInstance().addListener(this);
    }
    
    /**
     * 
     * Update feedback and dispatch this change to registered job model.
     * 
     * @param pJobId ID of underlying job model
     * @param pFeedbackList feedback list to add
     */
    public void addCreating(String pJobId, Collection<JM_ElementInCreation> pFeedbackList)
    {
        // The stored collection is changed under iFeedback's lock, but the job model is told
        // outside it. When the job is not loaded, only the stored list changes, and the model
        // receives the list later through initJob. The list is a LinkedList, so adding the same
        // element twice keeps both copies.
        synchronized(iFeedback)
        {
            Collection<JM_ElementInCreation> collection = iFeedback.get(pJobId);
            if (collection == null)
            {
                collection = new LinkedList<JM_ElementInCreation>();
                iFeedback.put(pJobId, collection);
            }            
            collection.addAll(pFeedbackList);
        }
        JM_ClientMaster jobModel = getJobModel(pJobId);
        if (jobModel != null)
            jobModel.addCreating(pFeedbackList);
    }

    /**
     * 
     * Update feedback and dispatch this change to registered job model.
     * 
     * @param pJobId ID of underlying job model
     * @param pFeedback feedback to add
     */
    public void addCreating(String pJobId, JM_ElementInCreation pFeedback)    
    {
        // Wraps the single element in a list so the bulk overload does the storing and the
        // dispatch.
        Collection<JM_ElementInCreation> list = new LinkedList<JM_ElementInCreation>();
        list.add(pFeedback);
        addCreating(pJobId, list);
    }
    
    /** Remove feedback
     * 
     * @param pJobId ID of underlying job model
     * @param pFeedbackList feedback list to remove
     */
    public void removeCreating (String pJobId, Collection<JM_ElementInCreation> pFeedbackList)
    {
        synchronized(iFeedback)
        {
            // Requires an earlier addCreating for pJobId: for an unknown job, get returns null and
            // this line throws NullPointerException. A list that has been emptied stays in the
            // map.
            iFeedback.get(pJobId).removeAll(pFeedbackList);
        }
        JM_ClientMaster jobModel = getJobModel(pJobId);
        if (jobModel != null)
            jobModel.removeCreating(pFeedbackList);
    }

    /**
     * 
     * Update feedback and dispatch this change to registered job model.
     * 
     * @param pJobId ID of underlying job model
     * @param pFeedback feedback to remove
     */
    public void removeCreating (String pJobId, JM_ElementInCreation pFeedback)
    {
        // Wraps the single element so the bulk overload removes it from both the stored list and
        // the job model.
        Collection<JM_ElementInCreation> list = new LinkedList<JM_ElementInCreation>();
        list.add(pFeedback);
        removeCreating(pJobId, list);
    }
    
    /** Get feedback list for given job id
     * 
     * @param pJobId job id
     * @return feedback list
     */
    public Collection<JM_ElementInCreation> getCreating(String pJobId)
    {
        // Returns a copy, so callers can iterate without holding iFeedback and are not affected by
        // later changes. An unknown job id gives an empty list.
        LinkedList<JM_ElementInCreation> list = new LinkedList<JM_ElementInCreation>();
        synchronized(iFeedback)
        {
            Collection<JM_ElementInCreation> collection = iFeedback.get(pJobId);
            if (collection != null)
                list.addAll(collection);
        }
        return list;
    }

    /*
     * Job listeners
     */

    /**
     * Register a job listener
     * 
     * @param pJobListener job listener
     */
    public void addJobListener(JM_JobListener pJobListener)
    {
        synchronized (iJobListeners)
        {
            // Duplicates are allowed: a listener added twice receives each event twice.
            iJobListeners.add(pJobListener);
        }
    }

    /**
     * UnRegister a job listener
     * 
     * @param pJobListener job listener
     */
    public void removeJobListener(JM_JobListener pJobListener)
    {
        synchronized (iJobListeners)
        {
            // LinkedList.remove drops only the first equal entry, so a listener added twice needs
            // two calls.
            iJobListeners.remove(pJobListener);
        }
    }

    /*
     * Frames methods
     */

    public synchronized void addFrame(PL_IFrameContext pContext, PL_TFrame pFrame)
    {
        // The same frame may be added several times. Each call increments its counter, and
        // removeFrame must be called as often before the frame and its job reference are released.
        // For example, two addFrame calls and then two removeFrame calls leave counters 1, 2, 1,
        // 0.
        JobFrame jobFrame = null;
        if (!iFrames.containsKey(pFrame))
        {
            jobFrame = new JobFrame(pContext);
            iFrames.put(pFrame, jobFrame);
        }
        else
        {
            jobFrame = iFrames.get(pFrame);
            // Later registrations must pass a context equal to the first one; otherwise the
            // counter is left unchanged and a RuntimeException is thrown.
            if (!pContext.equals(jobFrame.getFrameContext()))
                throw new RuntimeException("Context frame is different then the previous one.");
        }
        jobFrame.incCounter();
    }

    /**
     * Undoes one addFrame and throws for a frame that was never added. The frame's
     * TaskLauncherClient is dropped on every call, even when the counter stays above zero, and a
     * later getTaskLauncherClient creates a fresh one. Lock order here is this object, then
     * iTaskLauncherClients, then iJobListeners.
     */
    public synchronized void removeFrame(PL_TFrame pFrame)
    {
        if (!iFrames.containsKey(pFrame))
            throw new RuntimeException("Inconsistence in frame hastable."); //$NON-NLS-1$

        synchronized(iTaskLauncherClients)
        {
            TaskLauncherClient taskLauncherClient = iTaskLauncherClients.get(pFrame);
            if (taskLauncherClient != null)
            {
                removeJobListener(taskLauncherClient);
                iTaskLauncherClients.remove(pFrame);
            }
        }
        JobFrame jobFrame = iFrames.get(pFrame);
        
        // The frame entry goes away only when the counter reaches zero, and then removeJob
        // releases this frame's reference on its job model.
        if (jobFrame.decCounter() == 0)
        {
            String jobId = jobFrame.getJobId();
            iFrames.remove(pFrame);            
            removeJob(pFrame, jobId);
        }
    }
    
    public boolean isServerStarted() 
    { 
        // Both conditions must hold: the flag set through setServerStarted and TaskLauncherClient
        // reporting that it is servicing.
        return iServerStarted && TaskLauncherClient.isServicing(); 
    }
    
    public void setServerStarted(boolean pServerStarted) { iServerStarted = pServerStarted; }

    /** Retrieve task client from the frame parameter
     * 
     * @param pFrame frame parameter
     * @return task launcher
     */
    public TaskLauncherClient getTaskLauncherClient(PL_TFrame pFrame)
    {
        // Get-or-create under the map's lock, so concurrent callers for one frame share one
        // client. A new client is added to iJobListeners while the map lock is held, so it
        // receives jobChanged events from the start.
        TaskLauncherClient result = null;
        synchronized (iTaskLauncherClients)
        {
            result = iTaskLauncherClients.get(pFrame);
            if (result == null)
            {
                result = new TaskLauncherClient(pFrame);
                addJobListener(result);
                iTaskLauncherClients.put(pFrame, result);
            }
        }
        return result;
    }

    public String getJobId(final JFrame pFrame)
    {
        // Returns null for a null frame, for a frame never registered with addFrame, and for a
        // frame with no job selected or whose job is still loading.
        if (pFrame == null)
            return null;

        JobFrame jobFrame = iFrames.get(pFrame);
        if (jobFrame == null)
            return null;
        return jobFrame.getJobId();
    }

    public PL_IFrameContext getFrameContext(JFrame pFrame)
    {
        // Requires a registered frame; an unknown frame makes get return null and this line throws
        // NullPointerException.
        JobFrame jobFrame = iFrames.get(pFrame);
        return jobFrame.getFrameContext();
    }

    public PL_TFrame[] getFrames(String jobId)
    {
        // A null jobId matches frames that show no job; otherwise the match uses equals. Unlike
        // addFrame and removeFrame, this method runs without synchronizing on this object.
        Vector<PL_TFrame> frames = new Vector<PL_TFrame>();
        for (PL_TFrame frame : iFrames.keySet())
        {
            JobFrame jobFrame = iFrames.get(frame);
            String frameJobId = jobFrame.getJobId();
            if (jobId == null && frameJobId == null)
                frames.add(frame);
            if (jobId != null && jobId.equals(frameJobId))
                frames.add(frame);
        }
        return frames.toArray(new PL_TFrame[frames.size()]);
    }

    /*
     * Job Model methods
     */
    
    /**
     * Get job model for given frame
     * 
     * @param pFrame frame
     * @return client model of the job
     */
    public JM_ClientMaster getJobModel(final JFrame pFrame)
    {
        // Resolves the frame to its job id first, so an unregistered frame or one with no job
        // yields null.
        return getJobModel(getJobId(pFrame));
    }
    
    /** Get job model using its id
     * 
     * @param pJobId job id
     * @return client model of the job
     */
    public JM_ClientMaster getJobModel(final String pJobId)
    {
        JM_ClientMaster jobModel = null;

        // Only models already in iJobModels are returned; a job that is still loading gives null.
        if (pJobId == null)
            return jobModel;

        jobModel = iJobModels.get(pJobId);
        return jobModel;
    }

    /**
     * Three paths, chosen by whether the job's model is already loaded. If it is, the frame
     * switches to it or, for the same job, refreshes its subscription. With no model and a null
     * id, the frame only releases its old job. Otherwise the frame is queued in iWaitingFrames
     * and, unless another frame already started loading that job, a background thread loads it.
     * Requires a frame registered through addFrame.
     */
    public void setJob(PL_TFrame pFrame, final String pJobId)
    {
        JobFrame jobFrame = iFrames.get(pFrame);
        String oldJobId = jobFrame.getJobId();
        JM_Log.debug("switching to job " + pJobId + " in frame " + pFrame);

        JM_ClientMaster jobModel = null;

        if (pJobId != null)
            jobModel = iJobModels.get(pJobId);

        // Loaded-model path; any stale waiting entry for this frame is cleared first.
        if (jobModel != null)
        {
            boolean notify = false;
            iWaitingFrames.remove(pFrame);
            // Switching to another loaded job: the frame is counted on the new model before the
            // old reference is released, so the new model is already held when removeJob runs.
            if (!pJobId.equals(oldJobId))
            { // after this, job model is stable until frame counter reaches
                // zero
                jobFrame.setJobId(pJobId);
                jobModel.incCounter();
                if (oldJobId != null)
                {
                    removeJob(pFrame, oldJobId);
                }
            }
            else
            {
                // Same job chosen again: resetMessages rebinds the model to the current context
                // and connection. When it returns true, the frame's task launcher client is marked
                // dirty so it refreshes its selection.
                try
                {
                    notify = jobModel.resetMessages(getInitialContext(),getTopicConnection());
                    setServerStarted(true);
                }
                catch (Exception e)
                {
                    ExceptionHandler.handleException(pFrame, e);
                }
                if (notify)
                {
                    getTaskLauncherClient(pFrame).selectionDirty();
                }
            }
            // Listeners receive the same model as both old and new; notify is true only after a
            // successful reset that reported a change.
            fireJobChanged(pFrame, jobModel, jobModel, notify);
            return;
        }

        // we do not have a job model
        if (oldJobId != null)
        {
            removeJob(pFrame, oldJobId);
            oldJobId = null;
        }

        // A null id only detaches the frame, and no listener event is fired on this path.
        if (pJobId == null)
            return;

        // wait registration process
        synchronized (iWaitingFrames)
        {
            // The frame already waits for this job, so nothing is queued twice.
            if (iWaitingFrames.containsKey(pFrame) && iWaitingFrames.get(pFrame).equals(pJobId))
            {
                return;
            }
            else if (iWaitingFrames.containsValue(pJobId))
            {
                // we have several waiting frames
                iWaitingFrames.put(pFrame, pJobId);
                // Another frame already started loading this job: this frame joins the queue, and
                // the thread that is already running will register it when the load ends. No
                // second loader is started.
                jobFrame.setJobId(null);
                if (oldJobId != null)
                {
                    removeJob(pFrame, oldJobId);
                }
                // Here jobModel is null, so listeners get null as both old and new model, with
                // detect false.
                fireJobChanged(pFrame, jobModel, null, false);
                return;
            }

            JM_Log.debug("job " + pJobId + " is not loaded yet, we will load it now");

            // First frame to request this job: its waiting entry is written before the loader
            // starts, so the loader always finds at least this frame unless it switches away.
            iWaitingFrames.put(pFrame, pJobId);
        }

        // Detect is true to tell listeners that a load has begun; the new model is still null.
        fireJobChanged(pFrame, jobModel, null, true);

        // The load runs off the calling thread, so setJob returns at once, and listeners are told
        // again once the model is ready.
        new Thread()
        {
            @Override
            public void run()
            {
                // Each load attempt builds its own model, which becomes shared only when it is put
                // into iJobModels below.
                JM_ClientMaster theModel = new JM_ClientMaster(pJobId);

                try
                {
                    // synchronize messaging to make sure we will not miss any
                    // messages
                    // we don't want to message to be processed while we are
                    // subcribring
                    synchronized (JM_Manager.this.getMessagingLock(pJobId))
                    {
                        // While this lock is held, handleUpdateMessage for the same job stops at
                        // its empty synchronized block until the subscription and the listener are
                        // in place. Passing iFeedback lets the new model start with elements
                        // already in creation.
                        theModel.initJob(JM_Manager.this.getInitialContext(),
                                        JM_Manager.this.getTopicConnection(),iFeedback);
                        theModel.setMsgListener(getUpdateMsgListener());
                    }
                    setServerStarted(true);
                }
                catch (CommunicationException e)
                {
                    // A CommunicationException drops the model without a report. The frames
                    // waiting for this job are still taken off the queue below, but they get no
                    // model and no event.
                    theModel = null;
                }                    
                catch (Exception e)
                {
                    // Other load failures are reported against the frame that started the load,
                    // and then handled the same way as a communication failure.
                    ExceptionHandler.handleException(pFrame, e);
                    theModel = null;
                }

                // The hand-off runs under iWaitingFrames' lock so it cannot interleave with setJob
                // queuing or dequeuing frames on other threads.
                synchronized (iWaitingFrames)
                {
                    // If no frame is still waiting for this job, because they all switched away
                    // while it loaded, the new model is released and not registered.
                    if (!iWaitingFrames.containsValue(pJobId))
                    {
                        if (theModel != null)
                        {
                            try
                            {
                                // A release failure here is only logged, since no frame is waiting
                                // to receive an error.
                                theModel.releaseJob();
                            }
                            catch (Exception e)
                            {
                                JM_Log.error(e.getMessage(), e);
                            }
                        }
                        return;
                    }

                    if (theModel != null)
                    {
                        // The model is published before the waiting frames are counted on it, so
                        // getJobModel already finds it while the listeners run.
                        iJobModels.put(pJobId, theModel);
                    }

                    // Removal goes through the iterator, which is how a Hashtable key set can be
                    // changed while it is being traversed.
                    for (Iterator<PL_TFrame> it = iWaitingFrames.keySet().iterator(); it.hasNext();)
                    {
                        PL_TFrame frame = it.next();
                        if (iWaitingFrames.get(frame).equals(pJobId))
                        {
                            it.remove();
                            // After a failed load, the frames just leave the queue and keep a null
                            // job id.
                            if (theModel == null)
                                continue;

                            JobFrame jobFrame = iFrames.get(frame);
                            jobFrame.setJobId(pJobId);

                            theModel.incCounter(); // after this, job model is
                                                    // stable until frame
                                                    // counter reaches zero

                            getTaskLauncherClient(frame).updateSelection(null);
                            // The launcher's selection is cleared before it refreshes the job, so
                            // no selection from the previous job carries over.
                            getTaskLauncherClient(frame).updateJob();

                            // The old model is null because this frame had no model while it
                            // waited.
                            fireJobChanged(frame, null, theModel, false);
                        }
                    }
                }
            }
        }.start();
    }

    /*
     * Service methods
     */

    public void startConnection() throws NamingException, JMSException
    {
        // A connection is opened only if TaskLauncherClient has never attempted initialization or
        // is servicing now. Otherwise both fields keep their current values, which may be null.
        if (!TaskLauncherClient.wasInitAttempted() || TaskLauncherClient.isServicing())
        {
            System.out.println("Starting JMS Connection");
            iInitContext = new InitialContext();
            iTopicConnection = ((TopicConnectionFactory)iInitContext.lookup(sConnectionFactory)).createTopicConnection();
            // Connection failures then reach ToppicConnectionExceptionHandler, which rebuilds the
            // connection and resubscribes every frame.
            iTopicConnection.setExceptionListener(new ToppicConnectionExceptionHandler());
            // Messages are delivered to listeners only after start; until then, subscriptions made
            // on this connection receive nothing.
            iTopicConnection.start();
            System.out.println("JMS Connection started");
        }
    }

    public void closeTopicConnection() throws JMSException
    {
        if (iTopicConnection != null)
        {
            System.out.println("Stopping JMS Connection");
            // The exception listener is detached first, so nothing reported for this connection
            // after this point starts a reconnection.
            iTopicConnection.setExceptionListener(null);
            iTopicConnection.close();
            iTopicConnection = null;
            System.out.println("JMS Connection stopped");
        }
    }

    /**
     * Pattern shared by every service getter below: the stub is created through its home's
     * create() on first use, cached until flushServices clears it, and any failure is wrapped in a
     * FastTrackException. Creation happens while iServiceLock is held, so concurrent first callers
     * wait, and only one stub is made.
     */
    public EntityConvertorService getEntityConvertor() throws FastTrackException
    {
        try
        {
            synchronized (iServiceLock)
            {
                if (iEntityConvertor == null)
                    iEntityConvertor = EntityConvertorServiceUtil.getHome().create();
                return iEntityConvertor;
            }
        }
        catch (Exception e)
        {
            throw FastTrackException.createException("Unable to get EntityConvertor", e);
        }
    }

    public TaskRetrieverService getTaskRetriever() throws FastTrackException
    {
        try
        {
            synchronized (iServiceLock)
            {
                if (iTaskRetriever == null)
                    iTaskRetriever = TaskRetrieverServiceUtil.getHome().create();
                return iTaskRetriever;
            }
        }
        catch (Exception e)
        {
            throw FastTrackException.createException("Unable to get TaskRetriever", e);
        }
    }

    public PlateManagerService getPlateManager() throws FastTrackException
    {
        try
        {
            synchronized (iServiceLock)
            {
                if (iPlateManager == null)
                {
                    iPlateManager = PlateManagerServiceUtil.getHome().create();
                }
                return iPlateManager;
            }
        }
        catch (Exception e)
        {
            throw FastTrackException.createException("Unable to get PlateManager", e);
        }
    }
    
    public JobParameterManagerService getJobParemeterManager() throws FastTrackException
    {
        try
        {
            synchronized (iServiceLock)
            {
                if (iJobParemeterManager == null)
                {
                    iJobParemeterManager = JobParameterManagerServiceUtil.getHome().create();
                }
                return iJobParemeterManager;
            }
        }
        catch (Exception e)
        {
            throw FastTrackException.createException("Unable to get JobParameterManager", e);
        }
    }
    
    public PageAssignerService getPageAssigner() throws FastTrackException
    {
        try
        {
            synchronized (iServiceLock)
            {
                if (iPageAssigner == null)
                {
                    iPageAssigner = PageAssignerServiceUtil.getHome().create();
                }
                return iPageAssigner;
            }
        }
        catch (Exception e)
        {
            throw FastTrackException.createException("Unable to get PageAssigner", e);
        }
    }

    /**
     * Declared to throw Exception, but the body throws only the wrapped FastTrackException, as the
     * other getters do.
     */
    public FileManagerService getFileManager() throws Exception
    {
        try
        {
            synchronized (iServiceLock)
            {
                if (iFileManager == null)
                {
                    iFileManager = FileManagerServiceUtil.getHome().create();
                }
                return iFileManager;
            }
        }
        catch (Exception e)
        {
            throw FastTrackException.createException("Unable to get FileManager", e);
        }
    }

    public PagelistManagerService getPagelistManager() throws FastTrackException
    {
        try
        {
            synchronized (iServiceLock)
            {
                if (iPagelistManager == null)
                {
                    iPagelistManager = PagelistManagerServiceUtil.getHome().create();
                }
                return iPagelistManager;
            }
        }
        catch (Exception e)
        {
            throw FastTrackException.createException("Unable to get PagelistManager", e);
        }
    }

    public PageManagerService getPageManager() throws FastTrackException
    {
        try
        {
            synchronized (iServiceLock)
            {
                if (iPageManager == null)
                {
                    iPageManager = PageManagerServiceUtil.getHome().create();
                }
                return iPageManager;
            }
        }
        catch (Exception e)
        {
            throw FastTrackException.createException("Unable to get PageManager", e);
        }
    }

    public ProductManagerService getProductManager() throws FastTrackException
    {
        try
        {
            synchronized (iServiceLock)
            {
                if (iProductManager == null)
                {
                    iProductManager = ProductManagerServiceUtil.getHome().create();
                }
                return iProductManager;
            }
        }
        catch (Exception e)
        {
            throw FastTrackException.createException("Unable to get PageManager", e);
        }
    }

    public PlateMappingManagerService getPlateMappingManager() throws FastTrackException
    {
        try
        {
            synchronized (iServiceLock)
            {
                if (iPlateMappingManager == null)
                {
                    iPlateMappingManager = PlateMappingManagerServiceUtil.getHome().create();
                }
                return iPlateMappingManager;
            }
        }
        catch (Exception e)
        {
            throw FastTrackException.createException("Unable to get PlateMappingManager", e);
        }
    }

    public ProofManagerService getProofManager() throws FastTrackException
    {
        try
        {
            synchronized (iServiceLock)
            {
                if (iProofManager == null)
                    iProofManager = ProofManagerServiceUtil.getHome().create();
                return iProofManager;
            }
        }
        catch (Exception e)
        {
            throw FastTrackException.createException("Unable to get ProofManager", e);
        }
    }

    public TaskLauncherService getTaskLauncher() throws FastTrackException
    {
        try
        {
            synchronized (iServiceLock)
            {
                if (iTaskLauncher == null)
                    iTaskLauncher = TaskLauncherServiceUtil.getHome().create();
                return iTaskLauncher;
            }
        }
        catch (Exception e)
        {
            throw FastTrackException.createException("Unable to get ProofManager", e);
        }
    }

    /**
     * Like getFileManager, the signature is broader than what the body throws.
     */
    public UseCaseManagerService getUseCaseManager() throws Exception
    {
        try
        {
            synchronized (iServiceLock)
            {
                if (iUseCaseManager == null)
                {
                    iUseCaseManager = UseCaseManagerServiceUtil.getHome().create();
                }
                return iUseCaseManager;
            }
        }
        catch (Exception e)
        {
            throw FastTrackException.createException("Unable to get UseCaseManager", e);
        }
    }
    
    public ImportJDFImpositionService getImportJDFImposition() throws FastTrackException
    {
        try
        {
            synchronized (iServiceLock)
            {
                if (iImportJDFImposition == null)
                    iImportJDFImposition = ImportJDFImpositionServiceUtil.getHome().create();
                return iImportJDFImposition;
            }
        }
        catch (Exception e)
        {
            throw FastTrackException.createException("Unable to get ImportJDFImposition", e);
        }
    }
    
    public AutoImposeControllerService getAutoImposeController() throws FastTrackException
    {
        try
        {
            synchronized (iServiceLock)
            {
                if (iAutoImposeController == null)
                    iAutoImposeController = AutoImposeControllerServiceUtil.getHome().create();
                return iAutoImposeController;
            }
        }
        catch (Exception e)
        {
            throw FastTrackException.createException("Unable to get AutoImposeController", e);
        }
    }
    
    public ThumbnailProxyService getThumbnailProxy() throws FastTrackException
    {
        try
        {
            synchronized (iServiceLock)
            {
                if (iThumbnailProxyService == null)
                    iThumbnailProxyService = ThumbnailProxyServiceUtil.getHome().create();
                return iThumbnailProxyService;
            }
        }
        catch (Exception e)
        {
            throw FastTrackException.createException("Unable to get ThumbnailProxy", e);
        }
    }
    
    public SerializationToolBoxService getSerializationToolBox() throws FastTrackException
    {
        try
        {
            synchronized (iServiceLock)
            {
                if (iToolBox == null)
                    iToolBox = SerializationToolBoxServiceUtil.getHome().create();
                return iToolBox;
            }
        }
        catch (Exception e)
        {
            throw FastTrackException.createException("Unable to get ProofManager", e);
        }
    }
    
    /** Match given urls with those in filemanager, including those on feedback
     * 
     * @param pJobId Job id
     * @param pUrls url list
     * @return result of matching
     * @throws Exception If a error occurred
     */
    @SuppressWarnings("unchecked")
    public LinkedHashSet<BG_TURL> matchFileProxyUrls(String pJobId, LinkedHashSet<BG_TURL> pUrls) throws Exception
    {
        // Check local data cache first, to avoid round-trip
        JM_ClientMaster jobModel = getJobModel(pJobId); 
        // Two sources: a loaded model is checked locally under its read lock, and for a job that
        // is not loaded the file manager service is asked. In both cases, URLs of elements in
        // creation are added afterwards.
        LinkedHashSet<BG_TURL> list; 
        if (jobModel != null)
        {
            jobModel.lockRead();
            try
            {
                list = new LinkedHashSet<BG_TURL>();
                Collection<FileProxy> proxies = jobModel.getFileProxyElements();
                for (FileProxy ptr : proxies)
                {
                    // Each proxy URL is wrapped as a BG_TURL, so the membership test and the set
                    // use BG_TURL's equality.
                    BG_TURL url = new BG_TURL(ptr.getUrl());
                    if (pUrls.contains(url))
                        list.add(url);
                }
            }
            finally
            {
                jobModel.unlockRead();
            }
        }
        else 
        {
            // The unchecked cast relies on the service returning a LinkedHashSet of BG_TURL.
            list = (LinkedHashSet<BG_TURL>) getFileManager().matchFileProxyUrls(pJobId, pUrls);
        }
        
        // Add urls in creation
        Collection<JM_ElementInCreation>  collection = getCreating(pJobId);
        // In-creation URLs are added whether or not they appear in pUrls. Only the imposition and
        // incoming-file kinds add anything, and the set keeps one copy of each URL in insertion
        // order.
        for (JM_ElementInCreation fc : collection)
        {
            if (fc instanceof JM_ImpositionInCreation)
                list.add(((JM_ImpositionInCreation)fc).getImpositionUrl());
            else if (fc instanceof JM_FileInCreation)
                list.add(((JM_FileInCreation)fc).getIncomingFileUrl());
        }

        return list;
    }
    
    /** Synchronize with data model. Calling this method will 
     * wait until the model is synchronous or time out occurs. 
     * 
     * @param pJobId job id
     */
    public void waitSync(final String pJobId)
    {
        // The token is put in iSyncWait before the sync request is sent, so a checkpoint that
        // arrives quickly still finds it. The caller holds uid's monitor while it starts the
        // thread, and wait() releases it, so notifyAll can only run once the caller is actually
        // waiting.
        final VMID uid = new VMID();
        iSyncWait.put(uid, uid);
        synchronized (uid)
        {
            Thread thread = new Thread(new Runnable(){
                public void run()
                {
                    try
                    {
                        // Sends the token with the sync request; handleUpdateMessage wakes this
                        // wait when an update arrives that lists uid among its checkpoints.
                        getSerializationToolBox().sync(pJobId, uid);
                    }
                    catch (Exception e)
                    {
                        JM_Log.error("synchronization failed");
                        // On failure, the waiter is woken and the token removed at once, so
                        // waitSync returns early without logging a timeout.
                        synchronized (uid)
                        {
                            uid.notifyAll();
                            iSyncWait.remove(uid);
                        }
                    }
                }
            });
            thread.start();
            long startTime = System.currentTimeMillis();
            long currentTime;
            // The loop ends when the token is gone or the time is up, so spurious wakeups and
            // interrupts just cause another wait. The remaining time is always at least 1 ms here;
            // for example, after 12000 ms it waits at most 18000 ms more.
            while ((currentTime = System.currentTimeMillis())-startTime < sSyncTimeout &&
                    iSyncWait.containsKey(uid))
            {
                try
                {
                        uid.wait(sSyncTimeout-(currentTime-startTime));
                } catch (InterruptedException e)
                {
                }
            }
            // A token still present means nothing answered in time. Removing it also means a late
            // checkpoint finds no entry.
            if (iSyncWait.remove(uid) != null)
                JM_Log.warn("synchronization timeout");
        }
    }
    
    // /////////////////////////////////////////////////////////////////////////////
    // FastTrackServerListener methods
    // /////////////////////////////////////////////////////////////////////////////

    public void serverStarted()
    {
        // The flag changes only; the connection is opened lazily by the next getTopicConnection or
        // getInitialContext.
        setServerStarted(true);        
    }

    public void serverStopped()
    {
        // Teardown order: flag, connection, naming context, stubs. Each failure is logged, so the
        // later steps still run.
        setServerStarted(false);
        try
        {
            closeTopicConnection();
        }
        catch (JMSException e)
        {
            JM_Log.error(e.getMessage(), e);
        }
        try
        {
            if (iInitContext != null)
            {
                iInitContext.close();
                iInitContext = null;
            }
        }
        catch (NamingException e)
        {
            JM_Log.error(e.getMessage(), e);
        }
        // Clearing the stubs makes the next getter call create fresh ones against the restarted
        // server.
        flushServices();
    }

    public void flushServices()
    {
        // Every cached stub is cleared in one critical section, so no getter sees a partial reset.
        synchronized (iServiceLock)
        {
            iEntityConvertor = null;
            iTaskRetriever = null;
            iPlateManager = null;
            iFileManager = null;
            iPagelistManager = null;
            iProofManager = null;
            iPageManager = null;
            iProductManager = null;
            iPageAssigner = null;
            iTaskLauncher = null;
            iUseCaseManager = null;
            iPlateMappingManager = null;
            iJobParemeterManager = null;
            iAutoImposeController = null;
            iThumbnailProxyService = null;
            iImportJDFImposition = null;
            iToolBox = null;
        }
    }
    
    // /////////////////////////////////////////////////////////////////////////////
    // Private methods
    // /////////////////////////////////////////////////////////////////////////////

    private Object getMessagingLock(String pJobId)
    {
        // Get-or-create keyed by job id. The same object comes back for a job each time, which is
        // what lets the loader thread and handleUpdateMessage serialize on it. Entries are never
        // removed, so one object stays for each job id ever seen.
        if (!sMessagingLocks.containsKey(pJobId))
        {
            sMessagingLocks.put(pJobId, new Object());
        }
        return sMessagingLocks.get(pJobId);
    }

    /**
     * Releases one frame's reference. A null id or a job that is not loaded is ignored. At zero,
     * the model is released, any error is reported against pFrame, and the model is removed from
     * iJobModels even if the release failed.
     */
    private synchronized void removeJob(PL_TFrame pFrame, String pJobId)
    {
        if (pJobId == null)
            return;
        JM_ClientMaster jobModel = iJobModels.get(pJobId);
        if (jobModel == null)
            return;

        if (jobModel.decCounter() == 0)
        {
            try
            {
                jobModel.releaseJob();
            }
            catch (Exception e)
            {
                ExceptionHandler.handleException(pFrame, e);
            }
            iJobModels.remove(pJobId);
        }
    }

    /**
     * Listeners run on the caller's thread while iJobListeners is locked. An event is dropped when
     * the frame now shows a job other than the new model's; for example, a frame that switched to
     * job B while job A loaded gets no event for A.
     */
    private void fireJobChanged(PL_TFrame pFrame, JM_ClientMaster pOldJobModel, JM_ClientMaster pJobModel, boolean pDetect)
    {
        synchronized (iJobListeners)
        {
            String confirmJobId = getJobId(pFrame);
            if (confirmJobId != null && pJobModel != null)
                if (!confirmJobId.equals(pJobModel.getJobId()))
                    return;

            for (JM_JobListener l : iJobListeners)
            {
                l.jobChanged(pFrame, pOldJobModel, pJobModel, pDetect);
            }
        }
    }

    /**
     * @return the iUpdateMsgListener
     */
    private MessageHandler getUpdateMsgListener()
    {
        // Created on first use without locking; every model registered through setJob shares this
        // instance.
        if (iUpdateMsgListener == null)
            iUpdateMsgListener = new MessageHandler();
        return iUpdateMsgListener;
    }

    /**
     * @return the iTopicConnection
     */
    private TopicConnection getTopicConnection() throws NamingException, JMSException
    {
        // startConnection may skip opening a connection, in which case this still returns null.
        if (iTopicConnection == null)
            startConnection();
            
        return iTopicConnection;
    }

    /**
     * @return the iInitContext
     */
    private InitialContext getInitialContext() throws NamingException, JMSException
    {
        // The test is on the connection, not the context, because startConnection assigns both
        // together.
        if (iTopicConnection == null)
            startConnection();
            
        return iInitContext;
    }

    // should be called in a separate thread, not inside jms message
    private void resetTopicConnection() throws JMSException, NamingException
    {
        // Tears everything down, then retries every 2000 ms with no limit until both getters
        // return without throwing.
        serverStopped();
        while (true)
        {
            try
            {
                getInitialContext();
                getTopicConnection();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                try
                {
                    Thread.sleep(2000);
                }
                catch (InterruptedException e1)
                {
                    e1.printStackTrace();
                }
                continue;
            }
            break;
        }
        // Marks the server started once connection setup has returned without an exception.
        serverStarted();

        // For each frame, setJob(frame, null) releases its reference but leaves its job id in
        // place. If the model survived, the counter is raised back and setJob with the same id
        // rebinds its messaging through resetMessages. If the count hit zero, the model was
        // removed and the second setJob reloads it in the background.
        for (PL_TFrame frame : iFrames.keySet())
        {
            setJob(frame, null);
            JM_ClientMaster jobModel = getJobModel(frame);
            if (jobModel != null)
                jobModel.incCounter();
            setJob(frame, getJobId(frame));
        }
    }

    /**
     * Sync-state messages only change feedback text on the job's imposition elements; a job that
     * is not loaded is ignored.
     */
    private void handleSdbMessage(String pJobId, SdbMessage pMessage)
    {
        JM_ClientMaster jobModel = getJobModel(pJobId);
        if (jobModel == null)
        {
            JM_Log.debug("job " + pJobId + " is no more, no action taken");
            return;
        }

        // A started message gives the localized text; any other task type gives null, which means
        // the feedback is removed.
        String feedback = pMessage.getTaskType() == FastTrackConstants.SDB_TYPE_STARTED ? Loc
                .translate("PageView.ImpositionView.Imposition.Synchro")
                : null;

        @SuppressWarnings("unchecked")
        Collection<String> collection = (Collection<String>) pMessage.getElements().get("Imposition");
        // Only the "Imposition" entry of the message is used; without it, nothing changes.
        if (collection != null)
        {
            Hashtable<String, String> hb = new Hashtable<String, String>();
            if (feedback != null)
            {
                for (String id : collection)
                {
                    hb.put(id, feedback);
                }
                jobModel.addFeedback(hb, JM_Manager.this);
            }
            else
            {
                jobModel.removeFeedback(collection, JM_Manager.this);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void handleUpdateMessage(String pJobId, UpdateMessage pUpdate)
    {
        // Acts as a barrier: if a loader is still initializing this job under the same lock, the
        // update waits until that is done. The lock is not held for the rest of the update.
        synchronized (getMessagingLock(pJobId))
        {
            // we do this to ensure that we don't miss any messages while
            // initializing a JobModel
        }

        Hashtable<String, ValueObject> updates = pUpdate.getUpdates();
        Hashtable<String, String> removals = pUpdate.getRemoved();

        // pJobId may name a product sub-job; in that case, the first loaded master that returns a
        // sub-model for it receives the whole update.
        JM_Client jobModel = iJobModels.get(pJobId);
        if (jobModel == null)
        {
            boolean found = false;
            for (Iterator<JM_ClientMaster> iter = iJobModels.values().iterator(); iter.hasNext();)
            {
                JM_ClientMaster clientMaster = iter.next();
                JM_Client subModel = clientMaster.getProductJobModel(pJobId);
                if (subModel != null)
                {
                    jobModel = clientMaster;
                    found = true;
                    break;
                }
            }
            if (!found)
            {
                JM_Log.debug("job " + pJobId + " is no more");
                return;
            }
        }
        
        // Removed thumbnails are dropped from the cache before the write lock is taken.
        jobModel.clearThumbnailCache(pUpdate.getRemovedThumbnails());

        // We should :
        //  - lock the datamodel against any other modification happening
        //    between the beginning of the update closure (importation)
        //    and the end of the local update propagation
        //  - lock the datamodel against read operations *only* between 
        //    the end of the update closure and the beginning of the
        //    UI optimized update.
        //  In that way, the read operations done between the importation of 
        //  the closure and its propagation will happen after
        //  the propagation, hence will return up-to-date results as opposed
        //  to what would happen otherwise (making a read operation on a entity
        //  before the update of this very entity could create outward
        //  inconsistencies and generate funky racing conditions).
        long timeBeforeClosure = 0;
        long timeAfterClosure = 0;
        try
        {
            // Five passes in order: collect the existing elements that will be updated, then the
            // ones that will be removed, applying the old status and product effects with false;
            // import the updates; delete the removals; then re-read the updated elements and apply
            // their new effects with true.
            jobModel.lockWrite();
            timeBeforeClosure = System.currentTimeMillis();
            jobModel.cleanUp();

            // the order of these calls has been critically chosen
            for (Iterator<String> iter = updates.keySet().iterator(); iter.hasNext();)
            {
                String id = iter.next();
                ValueObject updateVo = updates.get(id);
                try
                {
                    // Looked up with the incoming type; a FinderException means the element is new
                    // locally, so it is skipped.
                    ValueObject vo = jobModel.getElement(id, updateVo.getInfoElementType());
                    jobModel.addToClosure(vo);
                }
                catch (FinderException e)
                {
                    // element is not known locally yet, nothing to add
                }
            }            
            for (Iterator<String> iter = removals.keySet().iterator(); iter.hasNext();)
            {
                String id = iter.next();
                String elemType = removals.get(id);
                try
                {
                    ValueObject vo = jobModel.getElement(id, elemType);
                    jobModel.addToClosure(vo);
                    // Note: we should only do this if the removed status change
                    // is actually a metadata one
                    if (elemType.equals("CachedStatus"))
                        jobModel.processStatus((CachedStatusValueObject) vo, false);
                    // and special case for products
                    if (elemType.equals("ProductUsage"))
                        jobModel.processProduct((ProductUsageValueObject) vo, false);
                }
                catch (FinderException e)
                {
                    // cannot be metadata element, so vo properties cannot have
                    // changed; in addition, element should be dirty unless it
                    // was removed!!!
                }
                catch (Exception e)
                {
                    // Any other failure is reported to every frame currently showing pJobId, and
                    // processing goes on with the next removal.
                    PL_TFrame[] frames = getFrames(pJobId);
                    for (PL_TFrame frame : frames)
                    {
                        ExceptionHandler.handleException(frame, e);
                    }
                }
            }

            for (Iterator<String> iter = updates.keySet().iterator(); iter.hasNext();)
            {
                ValueObject updateVo = updates.get(iter.next());
                // Updates are imported only after both closure passes, so the closure was
                // collected from the state before the update.
                jobModel.importElement(updateVo);
            }

            for (Iterator<String> iter = removals.keySet().iterator(); iter.hasNext();)
            {
                String id = iter.next();
                String elemType = removals.get(id);
                // Removals are applied after the imports, once the updated elements are in place.
                jobModel.removeElement(id, elemType);
            }
           
            // propagate the status
            for (Iterator<String> iter = updates.keySet().iterator(); iter.hasNext();)
            {
                String id = iter.next();
                ValueObject updateVo = updates.get(id);
                try
                {
                    // Re-read after the import, so processStatus and processProduct see the new
                    // values.
                    ValueObject vo = jobModel.getElement(updateVo.getId(), updateVo.getInfoElementType());
                    // need to check type of vo because in very rare cases, the
                    // element is not of the same type as it was when it was added
                    // to the updates, so we get a class cast exception
                    String type = vo.getInfoElementType();
                    jobModel.addToClosure(vo);
                    if (type.equals("CachedStatus"))
                        jobModel.processStatus((CachedStatusValueObject) vo, true);
                    // and special case for products
                    if (type.equals("ProductUsage"))
                        jobModel.processProduct((ProductUsageValueObject) vo, true);
                }
                catch (Exception e)
                {
                    // A failure on one element is logged, and the other elements are still
                    // processed.
                    JM_Log.error(e.getMessage(), e);
                }
            }
            
            // A non-zero value marks that every pass completed. If an exception left this at 0, no
            // read lock is taken and the exception propagates, so the checkpoints and commit below
            // are skipped.
            timeAfterClosure = System.currentTimeMillis();
        }
        finally
        {
            // When the closure completed, the read lock is taken before the write lock is released,
            // so no other writer can slip in between the import and commit. Readers stay blocked
            // until commit has finished under the read lock.
            if (timeAfterClosure != 0)
                jobModel.lockRead();
            // The write lock is always released, even when a pass threw.
            jobModel.unlockWrite();
        }
        
        // Checkpoints are handled after the import but before commit. A woken waitSync caller that
        // reads the model will block until commit releases the read lock.
        for (Iterator<?> iter = pUpdate.getCheckpoints().iterator(); iter.hasNext();)
        {
            Object checkpoint = iter.next();
            // The checkpoint is found by VMID equality, and get returns the very object that
            // waitSync synchronizes on.
            VMID uid = iSyncWait.get(checkpoint);
            if (uid != null)
            {
                synchronized (uid)
                {
                    uid.notifyAll();
                    iSyncWait.remove(uid);
                }
            }
        }

        try
        {
            JM_Log.debug("Data model has been locked for " + (timeAfterClosure - timeBeforeClosure) + "ms");
            JM_Log.debug("Update received ");
            // commit runs under the read lock taken in the finally block above, and that lock is
            // released even if commit throws.
            jobModel.commit();
        }
        finally
        {
            jobModel.unlockRead();
        }
    }

    // /////////////////////////////////////////////////////////////////////////////
    // Inner classes
    // /////////////////////////////////////////////////////////////////////////////

    private class JobFrame
    {
        /**
         * Null while the frame shows no job, and also while the job it requested is still loading.
         */
        private String            iJobId;
        private PL_IFrameContext  iFrameContext;
        /**
         * Number of addFrame calls not yet matched by removeFrame; only those synchronized methods
         * change it.
         */
        private int               iViewCounter;

        public JobFrame(PL_IFrameContext pCx)
        {
            iFrameContext = pCx;
            iViewCounter = 0;
            iJobId = null;
        }

        public int incCounter()
        {
            return ++iViewCounter;
        }

        public int decCounter()
        {
            return --iViewCounter;
        }

        public String getJobId()
        {
            return iJobId;
        }

        public void setJobId(String pJobId)
        {
            iJobId = pJobId;
        }

        public PL_IFrameContext getFrameContext()
        {
            return iFrameContext;
        }
    }

    private class MessageHandler implements MessageListener
    {
        @Override
        public void onMessage(Message pMessage)
        {
            try
            {
                // A message that is not an ObjectMessage fails this cast and is logged by the
                // generic handler below. The "JID" property may carry the id of a product sub-job,
                // which handleUpdateMessage resolves to its master.
                ObjectMessage om = (ObjectMessage) pMessage;
                Serializable msg = om.getObject();
                String jobId = om.getStringProperty("JID");
                // Runs on the JMS delivery thread, so the locking, imports and commit of an update
                // all take place there.
                if (msg instanceof SdbMessage)
                    handleSdbMessage(jobId, (SdbMessage) msg);
                else if (msg instanceof UpdateMessage)
                    handleUpdateMessage(jobId, (UpdateMessage) msg);
                else
                    JM_Log.error("Unknown message type received: " + msg.getClass().getSimpleName());
            }
            catch (JMSException e)
            {
                JM_Log.error("JMSException in onMessage(): ", e);
            }
            catch (Exception e)
            {
                JM_Log.error("Exception in onMessage(): ", e);
            }
        }
    }

    /**
     * JMS calls this listener when the topic connection fails. It calls resetTopicConnection on
     * that same thread, which stays blocked until a new connection and context are obtained and
     * every frame has been resubscribed.
     */
    private class ToppicConnectionExceptionHandler implements ExceptionListener
    {
        @Override
        public void onException(JMSException pE)
        {
            JM_Log.error("JMSException in onException(): ", pE);
            try
            {
                resetTopicConnection();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
