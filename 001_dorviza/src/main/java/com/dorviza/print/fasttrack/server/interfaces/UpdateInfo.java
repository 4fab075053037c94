/*
 * Collects, per transaction and per job id, what the code changes about a job and acts on it when
 * the transaction ends. This covers updated value objects, created and removed ids,
 * create/update/remove sets per entity, automation plugins per status, status callback elements
 * and entities to remove later. Static methods reach the job's instance through getUpdate and a
 * TransactionLocal table, so each transaction keeps its own data. beforeCompletion runs the
 * listeners and calls notifyInfoUpdate on queued entities. afterCompletion sends each job's update
 * message and schedules removals only on commit, then informs the listeners for any outcome.
 */
package com.dorviza.print.fasttrack.server.interfaces;

import com.dorviza.print.fasttrack.server.entity.ValueObject;
import com.dorviza.print.fasttrack.server.services.StatusRetrieverService;
import com.dorviza.print.fasttrack.server.services.UpdateDispatcherService;

import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Map;

import javax.ejb.EJBLocalObject;
import javax.transaction.Synchronization;

import org.jboss.logging.Logger;
import org.jboss.tm.TransactionLocal;

public class UpdateInfo
{
    private static Logger logger = Logger.getLogger(UpdateInfo.class.getName());
    /**
     * Shared by all threads and transactions; each registered listener is called from both
     * completion methods until removed.
     */
    public static HashSet<Synchronization> sSyncListeners = new HashSet<Synchronization>();
    
    /**
     * Per-thread delay in milliseconds sent with update messages; it is 0 for each thread until
     * setMaxMessageDelay is called.
     */
    private static ThreadLocal/*<Long>*/ sUpdateMessageDelay = new ThreadLocal()
    {
        protected synchronized Object initialValue() {
            return new Long(0l);
        }
    };
    
    /**
     * Per-thread current job id, null by default; while it is null afterCompletion does nothing.
     */
    private static ThreadLocal/*<String>*/ sJobId = new ThreadLocal()
    {
        protected synchronized Object initialValue() 
        {
            return null;            
        }
    };
    
    /**
     * Per-transaction table from job id to that job's UpdateInfo, filled lazily by getUpdate.
     */
    private static TransactionLocal sTransactionInfo = new TransactionLocal()
    {
        protected synchronized Object initialValue()
        {
            // keys are Strings (jobIds), values are UpdateInfos
            return new Hashtable/*<String, UpdateInfo>*/();
        }
    };

    /**
     * Per-transaction table of entities to notify in beforeCompletion; keyed by primary key, so
     * adding the same entity twice keeps one entry, the later object.
     */
    private static TransactionLocal sIndirectQueue = new TransactionLocal()
    {
        protected synchronized Object initialValue()
        {
            // keys are PKs, values are EJBLocalObjects
            return new Hashtable/*<Object, EJBLocalObject>*/();
        }
    };    

    public static void setMaxMessageDelay(long delay)
    {
        sUpdateMessageDelay.set(new Long(delay));
    }
    
    public static long getMaxMessageDelay()
    {
        return ((Long)sUpdateMessageDelay.get()).longValue();
    }

    public static String getJobId()
    {
        return (String)sJobId.get();
    }
    
    public static void setJobId(String jobId)
    {
        sJobId.set(jobId);
    }

    // return a hashtable with:
    // keys: String (jobIds)
    // values: UpdateInfo
    private static Hashtable/*<String, UpdateInfo>*/ getTransactionInfo()
    {
        return (Hashtable/*<String, UpdateInfo>*/)sTransactionInfo.get();
    }
    
    // return a hashtable with:
    // keys: Object (primary keys)
    // values: EJBLocalObject
    private static Hashtable/*<Object, EJBLocalObject>*/ getIndirectQueue()
    {
        return (Hashtable/*<Object, EJBLocalObject>*/)sIndirectQueue.get();
    }

    public static void addToIndirectQueue(EJBLocalObject elem)
    {
        getIndirectQueue().put(elem.getPrimaryKey(), elem);
    }

    /**
     * One plugin-name set per automation status, indexed by status; a status outside 0 to
     * NUMBER_OF_AUTOMATIONS-1 throws ArrayIndexOutOfBoundsException in addAutomation. The
     * constructor fills each slot, so no set is null.
     */
    @SuppressWarnings("unchecked")
    private HashSet/*<String>*/[] iAutomation = new HashSet[FastTrackConstants.NUMBER_OF_AUTOMATIONS];
    public UpdateInfo()
    {
        for (int i = 0; i < FastTrackConstants.NUMBER_OF_AUTOMATIONS; ++i)
            iAutomation[i] = new HashSet/*<String> - plugin list*/();
    }

    // On commit, dispatches the collected updates and queued removals for every modified job
    @SuppressWarnings("unchecked")
    public static void afterCompletion(final int status)
    {
        // Only this thread's job id is checked, yet past it the loop handles every job in the
        // transaction table; when it is null the listeners are skipped too.
        if (getJobId() == null)
            return;

        if (status == javax.transaction.Status.STATUS_COMMITTED)
        {
            logger.trace("Transaction commited.");

            for (Map.Entry entry : (java.util.Set<Map.Entry>)getTransactionInfo().entrySet())
            {
                String jobId = (String)entry.getKey();
                UpdateInfo updateInfo = (UpdateInfo)entry.getValue();
                
                logger.trace("Job " + jobId + " has been modified by this transaction");

                // History removal and sending both depend on a non-empty update message; the
                // entity removal below is checked on its own.
                if (!updateInfo.iUpdateMessage.isEmpty())
                {
                    if (!updateInfo.iUpdateMessage.getRemoved().isEmpty())
                        try
                        {
                            // require async removal of task history elements
                            StatusRetrieverService service = StatusRetrieverService.getService();
                            // HistoryRemovalCQE copies the key set into an array at once, so the
                            // callback works on a snapshot of the removed ids.
                            service.askCallback(jobId, new HistoryRemovalCQE(jobId, updateInfo.iUpdateMessage.getRemoved().keySet()));
                        }
                        catch (Exception ex)
                        {
                            logger.error("Unable to remove history elements, reason: " + ex.getMessage());
                        }

                    // The current thread's delay applies to every job's message in this loop.
                    long delay = getMaxMessageDelay();
                    logger.trace("Update messages will be sent with " + delay + "ms delay");
                    
                    try
                    {
                        UpdateDispatcherService service = UpdateDispatcherService.getService();
                        service.sendUpdateMessage(jobId, updateInfo.iUpdateMessage, updateInfo.iUpdateInfo, delay);
                    }
                    catch (Exception ex)
                    {
                        logger.error("Unable to send updates, reason: " + ex.getMessage());
                    }
                }
                if (!updateInfo.iAsyncRemovalQueue.isEmpty())
                {                    
                    try
                    {
                        StatusRetrieverService service = StatusRetrieverService.getService();                    
                        service.askCallback(jobId, new EntityRemovalCQE(jobId, updateInfo.iAsyncRemovalQueue));                    
                    }
                    catch (Exception ex)
                    {
                        logger.error("Unable to remove entities, reason: " + ex.getMessage());
                    }
                }
            }
        }
        else
            logger.trace("TRANSACTION NOT COMMITED!");

        // Listeners run after the job work, for committed and rolled-back transactions alike; a
        // failing one is logged and the rest still run.
        for(Synchronization listener : sSyncListeners)
        {
            try
            {
                listener.afterCompletion(status);
            }
            catch (Exception ex) // cannot propagate here, anyway ...
            {
                logger.error(ex.getMessage(), ex);
            }
        }

    }

    public static void beforeCompletion() 
    {
        for(Synchronization listener : sSyncListeners)
        {
            // Unlike afterCompletion, exceptions here are not caught, so a failing listener stops
            // the loop before any entity is notified.
            listener.beforeCompletion();
        }
        
        for (Object value : getIndirectQueue().values())
        {
            EJBLocalObject elem = (EJBLocalObject)value;
            try
            {
                // notifyInfoUpdate is found as a public no-argument method on the runtime class; a
                // missing method or an exception thrown inside it arrives as a checked exception
                // and is rethrown wrapped in RuntimeException.
                elem.getClass().getMethod("notifyInfoUpdate").invoke(elem);
            }
            catch (RuntimeException ex)
            {
                throw ex;
            }
            catch (Exception ex)
            {
                throw new RuntimeException(ex);
            }
        }
    }
    
    public static void addSyncListener(Synchronization sync)
    {
        sSyncListeners.add(sync);
    }

    public static void removeSyncListener(Synchronization sync)
    {
        sSyncListeners.remove(sync);
    }

    private static UpdateInfo getUpdate(String jobId)
    {
        // For example addAutomation(null, ...) records nothing that getAutomations can see.
        if (jobId == null) // no job: changes go to a throwaway instance
            return new UpdateInfo();

        UpdateInfo info = (UpdateInfo)getTransactionInfo().get(jobId);

        if (info == null)
        {
            info = new UpdateInfo();
            getTransactionInfo().put(jobId, info);
        }

        return info;
    }

    public static void addToAsyncRemovalQueue(String jobId, EJBLocalObject elem)
    {
        UpdateInfo info = getUpdate(jobId);
        info.iAsyncRemovalQueue.add(elem);
    }

    public static void addToStatusQueue(String jobId, String clazz, String id)
    {
        getUpdate(jobId).iStatusQueue.add(new StatusRetrieverService.QueueElement(jobId, clazz, id));
    }

    public static void removeFromStatusQueue(String jobId, String clazz, String id)
    {
        // Removing a newly built element only finds the queued one if QueueElement's equals and
        // hashCode compare by field values.
        getUpdate(jobId).iStatusQueue.remove(new StatusRetrieverService.QueueElement(jobId, clazz, id));
    }

    public static void addToStatusQueue(String jobId, StatusRetrieverService.CallbackQueueElement elem)
    {
        getUpdate(jobId).iStatusQueue.add(elem);
    }
    
    public static void addRemovedThumbnail(String jobId, String thumbnailId)
    {
        getUpdate(jobId).iUpdateMessage.getRemovedThumbnails().add(thumbnailId);
    }
    
    public static void addAutomation(String jobId, int status, String plugin)
    {
        getUpdate(jobId).iAutomation[status].add(plugin);
    }
    
    public static void addAutomation(String jobId, int status, Collection<String> plugins)
    {
        getUpdate(jobId).iAutomation[status].addAll(plugins);
    }
    
    private boolean hasAutomation()
    {
        for (int status = 0; status < FastTrackConstants.NUMBER_OF_AUTOMATIONS; ++status)
            if (!iAutomation[status].isEmpty())
                return true;
        
        return false;
    }
    
    @SuppressWarnings("unchecked")
    public static Hashtable<String, HashSet<String>[]> getAutomations()
    {
        // The live iAutomation arrays are stored, not copies, so later additions in this
        // transaction show in the result; jobs whose sets are all empty are left out.
        Hashtable/*<String, HashSet<String>[]*/ automations = new Hashtable();
        
        for (Map.Entry entry : (java.util.Set<Map.Entry>)getTransactionInfo().entrySet())
        {
            UpdateInfo updates = (UpdateInfo)entry.getValue();
            if (!updates.hasAutomation())
                continue;

            automations.put(entry.getKey(), updates.iAutomation);
        }

        return automations;
    }

    @SuppressWarnings("unchecked")
    public static Hashtable<String, Collection> getStatusQueues()
    {
        Hashtable/*<String, Collection<StatusRetrieverService.CallbackQueueElement>*/ queues = new Hashtable();
        
        for (Map.Entry entry : (java.util.Set<Map.Entry>)getTransactionInfo().entrySet())
        {
            UpdateInfo updates = (UpdateInfo)entry.getValue();
            if (updates.iStatusQueue.isEmpty())
                continue;
            
            // The job's own LinkedHashSet is handed out, in insertion order and holding each equal
            // element once.
            queues.put(entry.getKey(), updates.iStatusQueue);
        }
        
        return queues;
    }

    private static class HistoryRemovalCQE implements StatusRetrieverService.CallbackQueueElement
    {
        private String iJobId;
        private String[/*ids*/] iIds;

        @SuppressWarnings("unchecked")
        public HistoryRemovalCQE(String jobId, Collection/*<String>*/ ids)
        {
            iJobId = jobId;
            // Copying into an array here means later changes to the source collection do not reach
            // proceed.
            iIds = (String[])ids.toArray(new String[0]);
        }

        public void proceed()
        {
            // Each id is removed through executeReentrant keyed by the job id; a failure inside or
            // around it is logged and the next id is still tried.
            for (int i = 0; i < iIds.length; ++i)
            {
                // The anonymous Runnable can only read final locals, hence the copy of i.
                final int finalI = i;
                try
                {
                    LookupMgr.getSerializationToolBoxLocal().executeReentrant(iJobId,
                        new Runnable()
                        {
                            public void run()
                            {
                                try
                                {
                                LookupMgr.getTaskHistoryManagerLocal().removeHistory(iJobId, iIds[finalI]);
                                }
                                catch (Exception ex)
                                {
                                logger.warn("Unable to remove history, orphans possibly created (inner)");
                                }
                            }
                        });
                }
                catch (Exception ex)
                {
                    logger.warn("Unable to remove history, orphans possibly created (outer)");
                }
            }
        }
    }

    private static class EntityRemovalCQE implements StatusRetrieverService.CallbackQueueElement
    {
        private String iJobId;
        private EJBLocalObject[/*entities*/] iEntities;

        @SuppressWarnings("unchecked")
        public EntityRemovalCQE(String jobId, Collection/*<EJBLocalObject>*/ entities)
        {
            iJobId = jobId;
            iEntities = (EJBLocalObject[])entities.toArray(new EJBLocalObject[0]);
        }

        /**
         * Same pattern as HistoryRemovalCQE.proceed, calling remove on each entity of the snapshot
         * taken in the constructor.
         */
        public void proceed()
        {
            for (int i = 0; i < iEntities.length; ++i)
            {
                final int finalI = i;
                    {
                        try
                        {
                            LookupMgr.getSerializationToolBoxLocal().executeReentrant(iJobId,
                                new Runnable()
                                {
                                    public void run()
                                    {
                                        try
                                        {
                                        iEntities[finalI].remove();
                                        }
                                        catch (Exception ex)
                                        {
                                        logger.warn("Unable to remove entity, orphan possibly created (inner)");
                                        }
                                    }
                                });
                        }
                        catch (Exception ex)
                        {
                            logger.warn("Unable to remove entity, orphan possibly created (outer)");
                        }
                    }
            }
        }
    }
    
    
    /**
     * Entities removed after commit through EntityRemovalCQE; as a HashSet it keeps one entry per
     * equal entity.
     */
    private HashSet/*<EJBLocalObject>*/ iAsyncRemovalQueue = new HashSet();
    private LinkedHashSet/*<StatusRetrieverService.CallbackQueueElement>*/ iStatusQueue = new LinkedHashSet();
    private UpdateMessage iUpdateMessage = new UpdateMessage();
    /**
     * Nested table entity name -> operation type ('Create', 'Update' or 'Remove') -> set of ids,
     * built by addOp and pruned by remOp.
     */
    @SuppressWarnings("unchecked")
    private Hashtable/*<String, Hashtable<String,Collection<String>>> (EntityName)(OpType)(Ids)*/ iUpdateInfo = new Hashtable();

    public static void addUpdatedElement(String jobId, ValueObject value)
    {
        // A later update with the same id replaces the earlier value object.
        getUpdate(jobId).iUpdateMessage.getUpdates().put(value.getId(), value);
    }

    public static void addCreatedId(String jobId, String id)
    {
        getUpdate(jobId).iUpdateMessage.getCreated().add(id);
    }

    @SuppressWarnings("unchecked")
    public static void addRemovedId(String jobId, String id, String clazz)
    {
        // The indirect-queue removal below keeps a removed entity from being notified in
        // beforeCompletion; it only matches an entry whose primary key equals the id.
        UpdateMessage msg = getUpdate(jobId).iUpdateMessage;
        // Remove element from indirect queue
        getIndirectQueue().remove(id);
        
        // Because || short-circuits, the created set is only touched when the id was in updates.
        // An id both updated and created here is dropped from both and not reported as removed;
        // any other id goes into the removed map with its class.
        if ((msg.getUpdates().remove(id) == null) || !msg.getCreated().remove(id))
            msg.getRemoved().put(id, clazz);
    }

    public static void addCreate(String jobId, String entityName, String id)
    {
        UpdateInfo info = getUpdate(jobId);
        @SuppressWarnings("unchecked")
        Hashtable/*<String, Hashtable<String,Collection<String>>>*/ updateInfo = info.iUpdateInfo;
        addOp(updateInfo, entityName, "Create", id);
    }

    public static boolean addUpdate(String jobId, String entityName, String id)
    {
        UpdateInfo info = getUpdate(jobId);
        @SuppressWarnings("unchecked")
        Hashtable/*<String, Hashtable<String,Collection<String>>>*/ updateInfo = info.iUpdateInfo;
        
        // An id already created or removed in this transaction gets no 'Update' and the call
        // returns false; addCreate then addUpdate for 'X' leaves only 'Create' for 'X'.
        if (!isOp(updateInfo, entityName, "Create", id) && (!isOp(updateInfo, entityName, "Remove", id)))
        {
            addOp(updateInfo, entityName, "Update", id);
            return true;
        }
        else
            return false;
    }

    @SuppressWarnings("unchecked")
    public static void addRemove(String jobId, String entityName, String id)
    {
        UpdateInfo info = getUpdate(jobId);
        Hashtable/*<String, Hashtable<String,Collection<String>>>*/ updateInfo = info.iUpdateInfo;
        
        // Any pending update is dropped first; a create in the same transaction cancels out, so
        // addCreate then addRemove for 'X' leaves no operation for 'X'.
        remOp(updateInfo, entityName, "Update", id);
        if (isOp(updateInfo, entityName, "Create", id))
            remOp(updateInfo, entityName, "Create", id);
        else
            addOp(updateInfo, entityName, "Remove", id);
    }

    @SuppressWarnings("unchecked")
    private static void addOp(Hashtable/*<String, Hashtable<String,Collection<String>>>*/ updateInfo,
        String entityName, String opType, String id)
    {
        // Tables are created on first use, so updateInfo only holds entity names that ever
        // received an operation.
        Hashtable/*<String, Collection<String>>*/ entityOps = (Hashtable)updateInfo.get(entityName);
        if (entityOps == null)
        {
            entityOps = new Hashtable();
            updateInfo.put(entityName, entityOps);
        }

        HashSet/*<String>*/ opElements = (HashSet)entityOps.get(opType);
        if (opElements == null)
        {
            opElements = new HashSet();
            entityOps.put(opType, opElements);
        }

        opElements.add(id);
        logger.trace("addOp(ejbName = " + entityName + ", key = " + opType + ", id = " + id + ") finished.");        
    }

    @SuppressWarnings("unchecked")
    private static boolean isOp(Hashtable updateInfo, String entityName, String opType, String id)
    {
        Hashtable entityOps = (Hashtable)updateInfo.get(entityName);
        if (entityOps == null)
            return false;

        HashSet opElements = (HashSet)entityOps.get(opType);
        if (opElements == null)
            return false;

        return opElements.contains(id);
    }

    @SuppressWarnings("unchecked")
    private static void remOp(Hashtable updateInfo, String entityName, String opType, String id)
    {
        Hashtable entityOps = (Hashtable)updateInfo.get(entityName);
        if (entityOps == null)
            return;

        HashSet opElements = (HashSet)entityOps.get(opType);
        if (opElements == null)
            return;

        opElements.remove(id);

        // Empty operation sets are dropped so isOp sees no stale entries, but the entity's table
        // stays even when it becomes empty.
        if (opElements.isEmpty())
            entityOps.remove(opType);
    }
}
