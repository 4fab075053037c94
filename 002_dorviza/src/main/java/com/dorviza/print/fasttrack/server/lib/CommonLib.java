package com.dorviza.print.fasttrack.server.lib;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import com.dorviza.print.fasttrack.server.entity.CachedStatus;
import com.dorviza.print.fasttrack.server.entity.StatusEntity;
import com.dorviza.print.fasttrack.server.interfaces.MultipleStatus;
import com.dorviza.print.fasttrack.server.interfaces.SingleStatus;
import com.dorviza.print.fasttrack.server.interfaces.Status;
import com.dorviza.print.fasttrack.server.interfaces.UnifiedInk;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

/**
 * Helpers shared by the server and the client: the cached status of an entity, and the
 * conversions between ink dictionaries and UnifiedInks.
 */
public class CommonLib {

	/**
	 * The entity's cached task status in slot TYPE_NORMAL and its cached approval status in slot
	 * TYPE_APPROVAL, the reverse of what the status retrievers store. A missing or invalid cached
	 * status leaves its slot at status 0.
	 */
	public static MultipleStatus getCachedStatus(FastTrackContext pContext, StatusEntity pEntity) {
		MultipleStatus lStatus = new MultipleStatus();
		CachedStatus lTask = pEntity.getTaskStatus();
		if (lTask != null && pContext.getValid(lTask))
			lStatus.setStatus(Status.TYPE_NORMAL, toSingleStatus(lTask));
		CachedStatus lApproval = pEntity.getApprovalStatus();
		if (lApproval != null && pContext.getValid(lApproval))
			lStatus.setStatus(Status.TYPE_APPROVAL, toSingleStatus(lApproval));
		return lStatus;
	}

	private static SingleStatus toSingleStatus(CachedStatus pCached) {
		return new SingleStatus(pCached.getStatus(), pCached.getTaskId(), pCached.getDate(), pCached.getComment(),
				pCached.getUserId());
	}

	/**
	 * An ink selection (a Vector of entries, each a Vector of ink dictionaries) as the same
	 * structure of UnifiedInks.
	 */
	public static Vector dict2unified(Vector pSelection, boolean pCompleteUnification) {
		Vector lResult = new Vector();
		for (Iterator lI = pSelection.iterator(); lI.hasNext();) {
			Vector lEntry = new Vector();
			for (Iterator lJ = ((Collection) lI.next()).iterator(); lJ.hasNext();)
				lEntry.add(new UnifiedInk((Hashtable) lJ.next(), pCompleteUnification));
			lResult.add(lEntry);
		}
		return lResult;
	}

	/**
	 * The reverse of dict2unified.
	 */
	public static Vector unified2dict(Vector pSelection) {
		Vector lResult = new Vector();
		for (Iterator lI = pSelection.iterator(); lI.hasNext();)
			lResult.add(inks2dict((Collection) lI.next()));
		return lResult;
	}

	/**
	 * UnifiedInks as a Vector of ink dictionaries.
	 */
	public static Vector inks2dict(Collection pInks) {
		Vector lResult = new Vector();
		for (Iterator lI = pInks.iterator(); lI.hasNext();)
			lResult.add(((UnifiedInk) lI.next()).toDict());
		return lResult;
	}

	/**
	 * Ink dictionaries as a Vector of UnifiedInks.
	 */
	public static Vector dict2inks(Vector pDicts) {
		Vector lResult = new Vector();
		for (Iterator lI = pDicts.iterator(); lI.hasNext();)
			lResult.add(new UnifiedInk((Hashtable) lI.next()));
		return lResult;
	}
}
