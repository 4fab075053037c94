/*
 * Records, for each transaction and job id, which entities were created, updated or removed, and
 * then sends that record out after commit. Per-thread values hold a message delay and the current
 * job id. Per-transaction tables map job ids to UpdateInfo records and primary keys to entity
 * objects. The static add and remove methods reach the current record through getUpdate.
 * beforeCompletion runs the registered listeners and notifies queued entities, and afterCompletion
 * dispatches updates and queues deferred history and entity removals when the transaction has
 * committed.
 */
package com.dorviza.print.fasttrack.server.interfaces;

import com.dorviza.print.fasttrack.server.entity.ValueObject;
import com.dorviza.print.fasttrack.server.services.StatusRetrieverService;
import com.dorviza.print.fasttrack.server.services.StatusRetrieverService.CallbackQueueElement;
import com.dorviza.print.fasttrack.server.services.StatusRetrieverService.QueueElement;
import com.dorviza.print.fasttrack.server.services.UpdateDispatcherService;

import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;

import javax.ejb.EJBLocalObject;
import javax.transaction.Status;
import javax.transaction.Synchronization;

import org.jboss.logging.Logger;
import org.jboss.tm.TransactionLocal;

public class UpdateInfo {
	private static Logger logger = Logger.getLogger(UpdateInfo.class.getName());

	/**
	 * One set shared by every thread and transaction; beforeCompletion and afterCompletion call
	 * each registered listener.
	 */
	public static HashSet<Synchronization> sSyncListeners = new HashSet<Synchronization>();

	/**
	 * Per-thread delay in milliseconds, 0 until setMaxMessageDelay is called; afterCompletion
	 * passes it to sendUpdateMessage.
	 */
	private static ThreadLocal sUpdateMessageDelay = new ThreadLocal() {
		protected synchronized Object initialValue() {
			return new Long(0);
		}
	};

	/**
	 * Per-thread job id, null until setJobId; afterCompletion does nothing at all unless this
	 * holds a 36-character string.
	 */
	private static ThreadLocal sJobId = new ThreadLocal() {
		protected synchronized Object initialValue() {
			return null;
		}
	};

	/**
	 * Per-transaction map from job id to its UpdateInfo, filled lazily by getUpdate and read by
	 * afterCompletion, getAutomations and getStatusQueues.
	 */
	private static TransactionLocal sTransactionInfo = new TransactionLocal() {
		protected synchronized Object initialValue() {
			return new Hashtable();
		}
	};

	/**
	 * Per-transaction map from primary key to entity object, whose values beforeCompletion
	 * notifies.
	 */
	private static TransactionLocal sIndirectQueue = new TransactionLocal() {
		protected synchronized Object initialValue() {
			return new Hashtable();
		}
	};

	public static void setMaxMessageDelay(long delay) {
		sUpdateMessageDelay.set(new Long(delay));
	}

	public static long getMaxMessageDelay() {
		return ((Long) sUpdateMessageDelay.get()).longValue();
	}

	public static String getJobId() {
		return (String) sJobId.get();
	}

	public static void setJobId(String jobId) {
		sJobId.set(jobId);
	}

	private static Hashtable getTransactionInfo() {
		return (Hashtable) sTransactionInfo.get();
	}

	private static Hashtable getIndirectQueue() {
		return (Hashtable) sIndirectQueue.get();
	}

	/**
	 * Keyed by primary key, so queuing the same entity twice keeps one entry, the later object
	 * replacing the earlier.
	 */
	public static void addToIndirectQueue(EJBLocalObject e) {
		getIndirectQueue().put(e.getPrimaryKey(), e);
	}

	/**
	 * Entities whose removal is deferred until after commit, when EntityRemovalCQE removes them.
	 */
	private HashSet iAsyncRemovalQueue = new HashSet();

	private UpdateMessage iUpdateMessage = new UpdateMessage();
	/**
	 * Nested map of EJB name to operation name ("Create", "Update" or "Remove") to a set of ids,
	 * kept by addOp, isOp and remOp.
	 */
	private Hashtable iUpdateInfo = new Hashtable();
	/**
	 * Insertion-ordered and free of duplicates, so repeated queuing of an equal element keeps its
	 * first position.
	 */
	private LinkedHashSet iStatusQueue = new LinkedHashSet();
	private HashSet[] iAutomation = new HashSet[FastTrackConstants.NUMBER_OF_AUTOMATIONS];

	/**
	 * Every automation slot gets its own set so the addAutomation methods and hasAutomation never
	 * meet a null slot.
	 */
	public UpdateInfo() {
		for (int i = 0; i < FastTrackConstants.NUMBER_OF_AUTOMATIONS; i++) {
			iAutomation[i] = new HashSet();
		}
	}

	public static void afterCompletion(int status) {
		if (getJobId() != null && getJobId().length() == 36) // only for 36-character job ids
		{

			if (status == Status.STATUS_COMMITTED) {
				logger.trace("Transaction commited.");

				// Each job touched in this transaction is handled in turn, and a failure in one
				// step is logged without stopping later steps or jobs.
				Hashtable iTransactionInfo = getTransactionInfo();
				Iterator it = iTransactionInfo.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry e = (Map.Entry) it.next();
					String jobId = (String) e.getKey();
					UpdateInfo info = (UpdateInfo) e.getValue();

					logger.trace("Job " + jobId + " has been modified by this transaction");

					// An empty message skips history removal and dispatch, but queued entity
					// removals below still run.
					if (!info.iUpdateMessage.isEmpty()) {

						// remove history of removed entries
						if (!info.iUpdateMessage.getRemoved().isEmpty()) {
							try {
								// The removed ids are snapshotted into a HistoryRemovalCQE, whose
								// proceed later deletes their history under the job id.
								StatusRetrieverService.getService().askCallback(
									jobId,
									new HistoryRemovalCQE(jobId, info.iUpdateMessage.getRemoved().keySet()));
							} catch (Exception ex) {
								logger.error("Unable to remove history elements, reason: " + ex.getMessage());
							}
						}

						// Send update messages
						long msgDelay = getMaxMessageDelay();
						logger.trace("Update messages will be sent with " + msgDelay + "ms delay");
						try {
							UpdateDispatcherService.getService().
								sendUpdateMessage(jobId, info.iUpdateMessage, info.iUpdateInfo, msgDelay);
						} catch (Exception ex) {
							logger.error("Unable to send updates, reason: " + ex.getMessage());
						}
					}

					// Clean up removed entities
					if (!info.iAsyncRemovalQueue.isEmpty()) {
						try {
							// Entities queued by addToAsyncRemovalQueue are removed in a callback
							// rather than inside the finished transaction.
							StatusRetrieverService.getService().askCallback(
								jobId,
								new EntityRemovalCQE(jobId, info.iAsyncRemovalQueue));
						} catch (Exception ex) {
							logger.error("Unable to remove entities, reason: " + ex.getMessage());
						}
					}

				}
			} 
			else {
				logger.trace("TRANSACTION NOT COMMITED!");
			}

			// Listeners get afterCompletion whether or not the transaction committed, and each
			// listener's exception is logged so the rest still run.
			Iterator iter = sSyncListeners.iterator();
			while (iter.hasNext()) {
				Synchronization sync = (Synchronization) iter.next();
				try {
					sync.afterCompletion(status);
				}
				catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Unlike afterCompletion, this has no job id check, and an exception from any listener or
	 * entity propagates and stops the remaining notifications.
	 */
	public static void beforeCompletion() {
		Iterator iter = sSyncListeners.iterator();
		while (iter.hasNext()) {
			Synchronization sync = (Synchronization) iter.next();
			sync.beforeCompletion();
		}

		// notify indirectly updated entity beans of their own update
		Iterator it = getIndirectQueue().values().iterator();
		while (it.hasNext()) {
			EJBLocalObject item = (EJBLocalObject) it.next();
			try {
				// Looked up by reflection on each object; a missing method or a checked failure
				// becomes a RuntimeException, while unchecked ones are rethrown unchanged.
				item.getClass().getMethod("notifyInfoUpdate").invoke(item);
			}
			catch (RuntimeException ex) {
				throw ex;
			}
			catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		}

	}

	public static void addSyncListener(Synchronization l) {
		sSyncListeners.add(l);
	}

	public static void removeSyncListener(Synchronization l) {
		sSyncListeners.remove(l);
	}

	/**
	 * A null job id yields a fresh record that is never stored, so anything added under null is
	 * discarded; a non-null id gets the same record for the whole transaction.
	 */
	private static UpdateInfo getUpdate(String jobId) {
		if (jobId == null) {
			return new UpdateInfo();
		}

		UpdateInfo result = (UpdateInfo) getTransactionInfo().get(jobId);
		if (result == null) {
			result = new UpdateInfo();
			getTransactionInfo().put(jobId, result);
		}
		return result;
	}

	public static void addToAsyncRemovalQueue(String jobId, EJBLocalObject e) {
		getUpdate(jobId).iAsyncRemovalQueue.add(e);
	}

	public static void addToStatusQueue(String jobId, String ejbName, String id) {
		QueueElement e = new QueueElement(jobId, ejbName, id);
		getUpdate(jobId).iStatusQueue.add(e);
	}

	/**
	 * Builds a new element from the same three values and removes whatever the set treats as equal
	 * to it.
	 */
	public static void removeFromStatusQueue(String jobId, String ejbName, String id) {
		QueueElement e = new QueueElement(jobId, ejbName, id);
		getUpdate(jobId).iStatusQueue.remove(e);
	}

	public static void addToStatusQueue(String jobId, CallbackQueueElement e) {
		getUpdate(jobId).iStatusQueue.add(e);
	}

	public static void addRemovedThumbnail(String jobId, String thumbId) {
		getUpdate(jobId).iUpdateMessage.getRemovedThumbnails().add(thumbId);
	}

	/**
	 * The index must lie from 0 to NUMBER_OF_AUTOMATIONS minus 1, otherwise the array access
	 * throws.
	 */
	public static void addAutomation(String previous, int index, String next) {
		getUpdate(previous).iAutomation[index].add(next);
	}

	public static void addAutomation(String previous, int index, Collection<String> nextTasks) {
		getUpdate(previous).iAutomation[index].addAll(nextTasks);
	}

	private boolean hasAutomation() {
		for (int i = 0; i < FastTrackConstants.NUMBER_OF_AUTOMATIONS; i++) {
			if (!iAutomation[i].isEmpty()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Jobs with no automation in any slot are left out, and the returned arrays are the live ones
	 * held by each record.
	 */
	public static Hashtable<String, HashSet<String>[]> getAutomations() {
		Hashtable result = new Hashtable();

		Hashtable iTransactionInfo = getTransactionInfo();
		Iterator e = iTransactionInfo.entrySet().iterator();
		while (e.hasNext()) {
			Map.Entry entry = (Map.Entry) e.next();
			UpdateInfo info = (UpdateInfo) entry.getValue();

			if (info.hasAutomation()) {
				result.put(entry.getKey(), info.iAutomation);
			}
		}
		return result;
	}

	/**
	 * Only non-empty queues are returned, and they are the live sets, so changes to them alter the
	 * pending record.
	 */
	public static Hashtable<String, Collection> getStatusQueues() {
		Hashtable result = new Hashtable();

		Hashtable iTransactionInfo = getTransactionInfo();
		Iterator e = iTransactionInfo.entrySet().iterator();
		while (e.hasNext()) {
			Map.Entry entry = (Map.Entry) e.next();
			UpdateInfo info = (UpdateInfo) entry.getValue();

			if (!info.iStatusQueue.isEmpty()) {
				result.put(entry.getKey(), info.iStatusQueue);
			}
		}
		return result;
	}

	public static void addUpdatedElement(String jobId, ValueObject vo) {
		// Keyed by the value object's id, so a later update of the same id replaces the earlier
		// one.
		getUpdate(jobId).iUpdateMessage.getUpdates().put(vo.getId(), vo);
	}

	public static void addCreatedId(String jobId, String id) {
		getUpdate(jobId).iUpdateMessage.getCreated().add(id);
	}

	public static void addRemovedId(String jobId, String id, String on) {
		UpdateMessage msg = getUpdate(jobId).iUpdateMessage;
		// The entity stops being notified in beforeCompletion only when its primary key equals
		// this id.
		getIndirectQueue().remove(id);
		// Any pending update for the id is dropped. A removal is left out of the message when the
		// id was created in this transaction. Example: created, optionally updated, then removed,
		// gives nothing.
		msg.getUpdates().remove(id);
		if (!msg.getCreated().remove(id)) {
			msg.getRemoved().put(id, on);
		}
	}

	public static void addCreate(String jobId, String ejbName, String id) {
		addOp(getUpdate(jobId).iUpdateInfo, ejbName, "Create", id);
	}

	/**
	 * Returns false and records nothing when the id was already created or removed in this
	 * transaction; example: addCreate then addUpdate for "A" returns false and leaves just Create.
	 */
	public static boolean addUpdate(String jobId, String ejbName, String id) {
		Hashtable info = getUpdate(jobId).iUpdateInfo;
		if (isOp(info, ejbName, "Create", id)
			|| isOp(info, ejbName, "Remove", id)) {
			return false;
		}
		else {
			addOp(info, ejbName, "Update", id);
			return true;
		}
	}

	/**
	 * A pending Update is dropped first; a Create from the same transaction cancels out, so
	 * addCreate then addRemove for "A" leaves no operation for "A".
	 */
	public static void addRemove(String jobId, String ejbName, String id) {
		Hashtable info = getUpdate(jobId).iUpdateInfo;
		remOp(info, ejbName, "Update", id);
		if (isOp(info, ejbName, "Create", id)) {
			remOp(info, ejbName, "Create", id);
		}
		else {
			addOp(info, ejbName, "Remove", id);
		}
	}

	/**
	 * Creates the per-EJB table and the per-operation set on first use.
	 */
	private static void addOp(Hashtable info, String ejbName, String key, String id) {
		Hashtable byEjb = (Hashtable) info.get(ejbName);
		if (byEjb == null) {
			byEjb = new Hashtable();
			info.put(ejbName, byEjb);
		}

		HashSet mod = (HashSet) byEjb.get(key);
		if (mod == null) {
			mod = new HashSet();
			byEjb.put(key, mod);
		}

		mod.add(id);
		logger.trace(
			"addOp(ejbName = " + ejbName + ", key = " + key + ", id = " + id + ") finished.");
	}

	private static boolean isOp(Hashtable info, String ejbName, String key, String id) {
		Hashtable byEjb = (Hashtable) info.get(ejbName);
		if (byEjb == null) {
			return false;
		}

		HashSet mod = (HashSet) byEjb.get(key);
		if (mod == null) {
			return false;
		}

		return mod.contains(id);
	}

	/**
	 * An operation set that becomes empty is dropped, but the per-EJB table stays even when empty.
	 */
	private static void remOp(Hashtable info, String ejbName, String key, String id) {
		Hashtable byEjb = (Hashtable) info.get(ejbName);
		if (byEjb == null) {
			return;
		}

		HashSet mod = (HashSet) byEjb.get(key);
		if (mod != null) {
			mod.remove(id);
			if (mod.isEmpty()) {
				byEjb.remove(key);
			}
		}
	}

	/**
	 * Removes the given entities one by one later, each under the job id through executeReentrant.
	 */
	private static class EntityRemovalCQE implements CallbackQueueElement {
		private String iJobId = null;
		private EJBLocalObject[] iEntities = null;

		public EntityRemovalCQE(String jobId, Collection<EJBLocalObject> entities) {
			iJobId = jobId;
			// Copied into an array when created, so later changes to the source collection are not
			// seen by proceed.
			iEntities = entities.toArray(new EJBLocalObject[0]);
		}

		public void proceed() {
			for (int i = 0; i < iEntities.length; i++) {
				final int j = i;
				// Failures in either the call or the removal itself are only logged, and the loop
				// goes on to the next entity.
				try {
					LookupMgr.getSerializationToolBoxLocal().executeReentrant(
						iJobId,
						new Runnable() {
							public void run() {
								try { iEntities[j].remove(); }
								catch (Exception ex) { logger.warn("Unable to remove entity, orphan possibly created (inner)"); }
							}
						});
				}
				catch (Exception ex) {
					logger.warn("Unable to remove entity, orphan possibly created (outer)");
				}
			}
		}
	}

	/**
	 * Deletes the task history for each removed id later, one id at a time under the job id,
	 * logging failures and continuing.
	 */
	private static class HistoryRemovalCQE implements CallbackQueueElement {
		private String iJobId = null;
		private String[] iIds = null;

		public HistoryRemovalCQE(String jobId, Collection<String> ids) {
			iJobId = jobId;
			iIds = ids.toArray(new String[0]);
		}

		public void proceed() {
			for (int i = 0; i < iIds.length; i++) {
				final int j = i;
				try {
					LookupMgr.getSerializationToolBoxLocal().executeReentrant(
						iJobId,
						new Runnable() {
							public void run() {
								try { LookupMgr.getTaskHistoryManagerLocal().removeHistory(iJobId, iIds[j]); }
								catch (Exception ex) { logger.warn("Unable to remove history, orphans possibly created (inner)"); }
							}
						});
				}
				catch (Exception ex) {
					logger.warn("Unable to remove history, orphans possibly created (outer)");
				}
			}
		}
	}
}
